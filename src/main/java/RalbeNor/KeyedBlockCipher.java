package RalbeNor;

/**
 * DES based block cipher that works with three key schedules.
 */
class KeyedBlockCipher extends BlockCipherBase {

    /**
     * Three 32-entry schedules are built; k3 is replaced in the constructor.
     */
    private int k1[] = new int[32]; // key schedules
    private int k2[] = new int[32];
    private int k3[] = new int[32]; // we need an extra key for 3DES

    /**
     * Builds the key schedules from the key.
     */
    KeyedBlockCipher(byte[] key, byte[] iv, int blockSize, int hdrLen, int bodyOffset)
    {
        super(iv, 8, 8, blockSize, hdrLen, bodyOffset);

        DesKeySchedule.expand(key, 0, k1);
        DesKeySchedule.expand(key, 8, k2);

        // Only a 24-byte key gets its own third schedule. Any other length reuses k1, so k1 and k3
        // are then the same array.
        if (key.length == 24)       // do we need to generate key 3?
        {
            k3 = new int[32];
            DesKeySchedule.expand(key, 16, k3);
        } else
        {
            k3 = k1;                // otherwise the first schedule doubles as the third
        }

        // Both flags are set only after every schedule has been expanded.
        keyInitialized = true;
        cipherReady = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        DesEngine.cryptBlock(block, k1, k2, k3);
    }
}
