/*
 * Performs an ML-KEM key exchange in one of two roles, chosen by whether generateKeyPair has run.
 * With a key pair (size set through setKeySize or setGroupId first), getPublicValue returns the
 * own public key, setPeerValue stores the peer's ciphertext, and getSharedSecret decapsulates it.
 * Without one, setPeerValue stores the peer's public key, getPublicValue encapsulates against it
 * and caches the secret in localSecret, and getSharedSecret returns that cached value. In that
 * role, getSharedSecret gives null until getPublicValue has been called.
 */
package RalbeNor;

import java.math.BigInteger;

class KemKeyExchange extends KeyExchangeBase
{
    private int keySize = 0;
    private byte[] privateKey     = null;
    private byte[] publicKey      = null;
    /**
     * Set only in the key-pair role, by setPeerValue, and read by decapsulation in
     * getSharedSecret.
     */
    private byte[] peerCiphertext = null;
    /**
     * Set only in the encapsulating role, by getPublicValue.
     */
    private byte[] localSecret = null;

    /**
     * Returns the own public key when a key pair exists, otherwise
     * encapsulates against the peer's public key.
     */
    @Override
    public byte[] getPublicValue()
    {
        if (hasKeyPair())
        {
            return publicKey;
        }

        try
        {
            // Each call encapsulates afresh and overwrites localSecret, so the ciphertext sent
            // must come from the same call as the secret later returned.
            byte[][] encapsResult = MlKem.encapsulate(publicKey);
            byte[]   sharedSecret = encapsResult[0];
            byte[]   ciphertext   = encapsResult[1];
            this.localSecret      = sharedSecret;
            return ciphertext;
        }
        catch (CryptoException e)
        {
            throw new CodecException(e);
        }
    }

    @Override
    public byte[] getPublicValueBytes()
    {
        return getPublicValue();
    }

    @Override
    public void setPeerPublicKey(BigInteger peerKey)
    {
    }

    @Override
    public void setPrivateKey(BigInteger privateKey)
    {
    }

    @Override
    public void createKeys()
    {
    }

    /**
     * Return the shared secret.
     */
    @Override
    public byte[] getSharedSecret()
    {
        if (hasKeyPair())
        {
            try
            {
                // The peer's ciphertext must have been stored through setPeerValue before this
                // call.
                return MlKem.decapsulate(privateKey, peerCiphertext);
            }
            catch (CryptoException e)
            {
                throw new CodecException(e);
            }
        }
        return localSecret;
    }

    @Override
    public byte[] getSharedSecretBytes()
    {
        return getSharedSecret();
    }

    /**
     * Stores the peer ciphertext when a key pair exists, otherwise the peer public key.
     */
    @Override
    public void setPeerValue(byte[] value)
    {
        if (hasKeyPair())
        {
            peerCiphertext = value;
        }
        else
        {
            publicKey = value;
        }
    }

    public void setKeySize(int keySize)
    {
        this.keySize = keySize;
    }

    public void setGroupId(int groupId)
    {
        // Group ids 512, 513 and 514 select key sizes 512, 768 and 1024. Any other id throws
        // before groupId is changed.
        if (groupId == 512)
        {
            keySize = 512;
        }
        else if (groupId == 513)
        {
            keySize = 768;
        }
        else if (groupId == 514)
        {
            keySize = 1024;
        }
        else
        {
            throw new CodecException("Unknown ML-KEM group id.");
        }
        this.groupId = groupId;
    }

    /**
     * Generate keys.
     */
    public void generateKeyPair()
        throws CryptoException
    {
        // keySize comes from setKeySize or setGroupId. Element 0 of the pair is kept as the
        // private key and element 1 as the public key.
        byte[][] pair = MlKem.generateKeyPair(keySize);
        privateKey = pair[0];
        publicKey  = pair[1];
    }

    /**
     * Return true if a private key has been generated.
     */
    public boolean hasKeyPair()
    {
        return privateKey != null;
    }
}
