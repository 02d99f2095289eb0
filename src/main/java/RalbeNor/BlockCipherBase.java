package RalbeNor;

/**
 * Base of a block cipher that runs only the forward block function (processBlock on block), used
 * in counter mode (RFC 4344): the encrypted counter stream is XORed into the data, so the same
 * call encrypts and decrypts. blockSize, hdrLen and bodyOffset describe the caller's packet layout;
 * counter mode needs none of them.
 */
abstract class BlockCipherBase
{
    protected byte[] block;
    protected boolean keyInitialized;
    protected boolean cipherReady;
    private final byte[] counter;
    private int used;

    protected BlockCipherBase(byte[] iv, int blockLen, int ivLen, int blockSize, int hdrLen, int bodyOffset)
    {
        this.block = new byte[blockLen];
        this.counter = new byte[blockLen];
        System.arraycopy(iv, 0, counter, 0, Math.min(ivLen, blockLen));
        this.used = blockLen;
    }

    /** Encrypts block in place. */
    protected abstract void processBlock() throws Exception;

    /** XORs length bytes of data at offset, in place, with the cipher stream. */
    public void update(byte[] data, int offset, int length)
    {
        if (!keyInitialized || !cipherReady) throw new CodecException("The cipher key is not initialized.");
        for (int i = offset; i < offset + length; i++)
        {
            if (used == block.length)
            {
                System.arraycopy(counter, 0, block, 0, block.length);
                try
                {
                    processBlock();
                }
                catch (Exception e)
                {
                    throw new CodecException(e);
                }
                for (int j = counter.length - 1; j >= 0 && ++counter[j] == 0; j--)
                {
                }
                used = 0;
            }
            data[i] ^= block[used++];
        }
    }
}
