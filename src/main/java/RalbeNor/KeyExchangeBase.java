package RalbeNor;

import java.math.BigInteger;

/**
 * Key share of one named group: the public value goes to the peer, the peer's value comes back
 * through setPeerValue, and both sides then read the same shared secret.
 */
abstract class KeyExchangeBase
{
    /** The named group (for ML-KEM the TLS code points 512, 513, 514). */
    protected int groupId;

    public abstract byte[] getPublicValue();

    public abstract byte[] getPublicValueBytes();

    public abstract void setPeerPublicKey(BigInteger peerKey);

    public abstract void setPrivateKey(BigInteger privateKey);

    public abstract void createKeys();

    public abstract byte[] getSharedSecret();

    public abstract byte[] getSharedSecretBytes();

    public abstract void setPeerValue(byte[] value);
}
