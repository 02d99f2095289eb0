/*
 * Three static helpers for an ML-KEM exchange. One side calls generateKeyPair and sends ek, the
 * peer calls encapsulate with it and sends back ct, and the first side calls decapsulate with its
 * dk and ct, after which both hold the same secret. The parameter set is never passed in; it is
 * picked from the key size, the ek length or the ct length.
 */
package RalbeNor;

import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;

/**
 * ML-KEM (FIPS 203) over the Bouncy Castle lightweight API, on raw FIPS 203 encodings
 * (encapsulation key ek, decapsulation key dk, ciphertext ct).
 */
final class MlKem
{
    /**
     * One generator shared by key generation and encapsulation.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Parallel tables: index i of SIZES, EK_LENGTHS and CT_LENGTHS all name PARAMS[i], so a
     * 1184-byte ek or a 1088-byte ct selects ML-KEM-768.
     */
    private static final MLKEMParameters[] PARAMS = { MLKEMParameters.ml_kem_512, MLKEMParameters.ml_kem_768, MLKEMParameters.ml_kem_1024 };
    private static final int[] SIZES = { 512, 768, 1024 };
    private static final int[] EK_LENGTHS = { 800, 1184, 1568 };
    private static final int[] CT_LENGTHS = { 768, 1088, 1568 };

    private MlKem()
    {
    }

    /** Returns {dk, ek} for ML-KEM-512, -768 or -1024. */
    static byte[][] generateKeyPair(int keySize) throws CryptoException
    {
        MLKEMParameters params = select(SIZES, keySize, "key size");
        MLKEMKeyPairGenerator generator = new MLKEMKeyPairGenerator();
        generator.init(new MLKEMKeyGenerationParameters(RANDOM, params));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // Requests the expanded encoding of dk, which is the form decapsulate later decodes with
        // MLKEMPrivateKeyParameters.
        MLKEMPrivateKeyParameters dk = ((MLKEMPrivateKeyParameters) pair.getPrivate()).withPreferredFormat(MLKEMPrivateKeyParameters.EXPANDED_KEY);
        return new byte[][] { dk.getEncoded(), ((MLKEMPublicKeyParameters) pair.getPublic()).getEncoded() };
    }

    /** Encapsulates to the peer's ek; returns {sharedSecret, ct}: the ciphertext goes to the peer, the secret stays. */
    static byte[][] encapsulate(byte[] ek) throws CryptoException
    {
        if (ek == null) throw new CryptoException("No ML-KEM public key to encapsulate to.");
        try
        {
            // The parameter set comes from the ek length alone; an unlisted length fails in select
            // with CryptoException.
            MLKEMPublicKeyParameters key = new MLKEMPublicKeyParameters(select(EK_LENGTHS, ek.length, "public key length"), ek);
            SecretWithEncapsulation result = new MLKEMGenerator(RANDOM).generateEncapsulated(key);
            return new byte[][] { result.getSecret(), result.getEncapsulation() };
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions from the library calls are rethrown as CryptoException, so
            // callers see only that type.
            throw new CryptoException(e);
        }
    }

    /** Recovers the shared secret from the ciphertext with the own dk. */
    static byte[] decapsulate(byte[] dk, byte[] ct) throws CryptoException
    {
        if (ct == null) throw new CryptoException("No ML-KEM ciphertext to decapsulate.");
        try
        {
            // The parameter set is chosen from the ciphertext length, and dk is decoded against
            // it.
            MLKEMPrivateKeyParameters key = new MLKEMPrivateKeyParameters(select(CT_LENGTHS, ct.length, "ciphertext length"), dk);
            return new MLKEMExtractor(key).extractSecret(ct);
        }
        catch (RuntimeException e)
        {
            throw new CryptoException(e);
        }
    }

    /**
     * Finds value by linear search, and the index of the match picks PARAMS; for example keySize
     * 1024 gives ml_kem_1024.
     */
    private static MLKEMParameters select(int[] values, int value, String what) throws CryptoException
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == value) return PARAMS[i];
        }
        throw new CryptoException("Unsupported ML-KEM " + what + ": " + value);
    }
}
