package RalbeNor;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES key schedule (FIPS 46-3 PC-1/PC-2): 16 round subkeys as 32 ints, in encryption order.
 * The schedule itself is Bouncy Castle's DESEngine working key.
 */
final class DesKeySchedule extends DESEngine
{
    private static final DesKeySchedule INSTANCE = new DesKeySchedule();

    private DesKeySchedule()
    {
    }

    /** Expands the 8 key bytes at offset into schedule (32 ints). */
    static void expand(byte[] key, int offset, int[] schedule)
    {
        byte[] part = new byte[8];
        System.arraycopy(key, offset, part, 0, 8);
        System.arraycopy(INSTANCE.generateWorkingKey(true, part), 0, schedule, 0, 32);
    }
}
