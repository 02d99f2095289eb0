package RalbeNor;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * Triple DES (TDEA, NIST SP 800-67) EDE on one 8-byte block: encrypt with k1, decrypt with k2,
 * encrypt with k3. Decryption runs the rounds with the subkey pairs in reverse order.
 */
final class DesEngine extends DESEngine
{
    private static final DesEngine INSTANCE = new DesEngine();

    private DesEngine()
    {
    }

    /** Encrypts block (8 bytes) in place. */
    static void cryptBlock(byte[] block, int[] k1, int[] k2, int[] k3)
    {
        INSTANCE.desFunc(k1, block, 0, block, 0);
        INSTANCE.desFunc(reverse(k2), block, 0, block, 0);
        INSTANCE.desFunc(k3, block, 0, block, 0);
    }

    private static int[] reverse(int[] schedule)
    {
        int[] result = new int[32];
        for (int i = 0; i < 16; i++)
        {
            result[2 * i] = schedule[30 - 2 * i];
            result[2 * i + 1] = schedule[31 - 2 * i];
        }
        return result;
    }
}
