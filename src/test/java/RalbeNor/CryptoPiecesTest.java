/*
 * Checks key exchange and cipher classes against each other or against the JDK. Two KemKeyExchange
 * parties must reach one shared secret, KeyedBlockCipher's keystream must match DESede from
 * javax.crypto, and CryptoRsaCipher must route its settings between itself and its delegate.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoPiecesTest
{
    @Test
    void mlKemPartiesAgreeForEachGroup() throws Exception
    {
        // Each row holds a group id, the expected length of the key pair's public value, and the
        // expected length of the value the other side returns.
        int[][] groups = { { 512, 800, 768 }, { 513, 1184, 1088 }, { 514, 1568, 1568 } };
        for (int[] g : groups)
        {
            KemKeyExchange client = new KemKeyExchange();
            client.setGroupId(g[0]);
            client.generateKeyPair();
            byte[] ek = client.getPublicValue();
            KemKeyExchange server = new KemKeyExchange();
            server.setGroupId(g[0]);
            // The server never generates a key pair. Taking the client's value as its peer lets it
            // produce a reply through getPublicValue, and the client then takes that reply as its
            // own peer value.
            server.setPeerValue(ek);
            byte[] ct = server.getPublicValue();
            client.setPeerValue(ct);
            assertEquals(g[1], ek.length);
            assertEquals(g[2], ct.length);
            assertEquals(32, server.getSharedSecret().length);
            assertArrayEquals(server.getSharedSecret(), client.getSharedSecret());
        }
        // Group 515 is refused with a CodecException.
        assertThrows(CodecException.class, () -> new KemKeyExchange().setGroupId(515));
    }

    @Test
    void tripleDesMatchesJdkForThreeAndTwoKeys() throws Exception
    {
        byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };
        byte[] key24 = new byte[24];
        for (int i = 0; i < 24; i++) key24[i] = (byte) (i * 37 + 11);
        for (byte[] key : new byte[][] { key24, Arrays.copyOf(key24, 16) })
        {
            // The JDK needs 24 key bytes, so the 16-byte form is extended with its own first 8
            // bytes as the third key, giving K1 K2 K1.
            byte[] jdkKey = key.length == 24 ? key : concat(key, Arrays.copyOf(key, 8));
            Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jdkKey, "DESede"));
            byte[] expected = jdk.doFinal(iv);

            byte[] stream = new byte[8];
            // Run over zeros, the output is the keystream itself. Its first block must equal the
            // DESede encryption of iv.
            new KeyedBlockCipher(key, iv, 8, 0, 0).update(stream, 0, 8);
            assertArrayEquals(expected, stream);
            jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(jdkKey, "DESede"));
            assertArrayEquals(iv, jdk.doFinal(stream));

            // These 42 bytes span six 8-byte blocks, the last one partial, so keystream beyond the
            // first block is used too.
            byte[] text = "counter mode runs over more than one block".getBytes();
            byte[] data = text.clone();
            new KeyedBlockCipher(key, iv, 8, 0, 0).update(data, 0, data.length);
            assertFalse(Arrays.equals(text, data));
            // A fresh instance with the same key and iv yields the same keystream, and XOR with it
            // a second time restores the text.
            new KeyedBlockCipher(key, iv, 8, 0, 0).update(data, 0, data.length);
            assertArrayEquals(text, data);
        }
    }

    @Test
    void rsaCipherRoutesSettings()
    {
        CryptoRsaCipher cipher = new CryptoRsaCipher(null, null);
        // A Name=Value argument stores the setting and returns an empty string. A bare name reads
        // the setting back, matched without regard to case.
        assertEquals("", cipher.config("UseOAEP=True"));
        assertEquals("True", cipher.config("useoaep"));
        assertEquals("True", cipher.delegate.handleProperty(new StreamProperty("UseOAEP")));
        cipher.config("OAEPRSAHashAlgorithm=SHA256");
        assertEquals("SHA256", cipher.config("OAEPRSAHashAlgorithm"));
        // A selector set reaches the delegate and the base; its read is answered by the delegate.
        cipher.config("UseCryptoAPI=False");
        assertEquals("False", cipher.config("UseCryptoAPI"));
        assertEquals("False", cipher.delegate.handleProperty(new StreamProperty("UseCryptoAPI")));
        // Other settings stay with the base.
        cipher.config("Other=7");
        assertEquals("7", cipher.config("Other"));
        assertEquals("", cipher.delegate.handleProperty(new StreamProperty("Other")));
        // Each of these setters is also passed through to the delegate.
        cipher.setEnabled(false);
        cipher.setAlgorithm("RSA-OAEP");
        cipher.setLegacyMode(true);
        cipher.setOption("x");
        assertFalse(cipher.delegate.isEnabled());
        assertEquals("RSA-OAEP", cipher.delegate.getAlgorithm());
        assertTrue(cipher.delegate.isLegacyMode());
        assertEquals("x", cipher.delegate.getOption());
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
