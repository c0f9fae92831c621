/*
 * Checks the provider's AES and DESede ciphers against SunJCE by encrypting on one side and
 * decrypting on the other with the same fixed keys and inputs. The bytes helper builds all keys
 * and inputs. The run helper splits each provider-side operation into an update of the first 20
 * bytes and a doFinal of the rest, so data buffered across calls is exercised. IVs cross between
 * the providers either as encoded AlgorithmParameters or as IvParameterSpec and GCMParameterSpec.
 * Further tests cover the IV reported after re-initialization, zero-byte padding, GCM with
 * additional data and a bad tag, and rejected keys and padding.
 */
package com.cisco.ciscossl.provider.ciscojce.ciphers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;

/** Cipher AES and DESede of the provider against SunJCE on the same key and input. */
class OpenSSLBlockCipherTest {

    /**
     * 32 bytes make an AES-256 key; 24 bytes make a three-key DESede key.
     */
    private static final Key AES = new SecretKeySpec(bytes(32, 1), "AES");
    private static final Key DESEDE = new SecretKeySpec(bytes(24, 2), "DESede");
    /** No byte is zero; 48 bytes are whole blocks of either cipher. */
    private static final byte[] DATA = bytes(37, 3);
    /**
     * DATA, at 37 bytes, is not a block multiple, so padding modes must add bytes. BLOCKS serves
     * CBC without padding, which needs 3 AES or 6 DESede blocks.
     */
    private static final byte[] BLOCKS = bytes(48, 4);

    @BeforeAll
    static void install() {
        Security.insertProviderAt(new CiscoJCEProvider(), 1);
    }

    /**
     * Each byte is seed + 7 * i with the low bit forced to 1, so none is zero; seed 1 gives 1, 9,
     * 15, 23 (8 | 1 = 9, 22 | 1 = 23), and the cast wraps values above 127.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) ((seed + 7 * i) | 1);
        }
        return b;
    }

    /** Runs data through the cipher in an update and a final step. */
    private static byte[] run(Cipher c, byte[] data) throws Exception {
        // Cipher.update may return null when a block mode holds back input too short to finish a
        // new block, which is why head is checked below.
        byte[] head = c.update(data, 0, 20);
        byte[] tail = c.doFinal(data, 20, data.length - 20);
        // For DATA under AES/CBC/PKCS5Padding, update gives 16 bytes and holds back 4; doFinal
        // gets 17 more, so 21 bytes pad to 32, and the copy and arraycopy join them into 48.
        byte[] all = Arrays.copyOf(head == null ? new byte[0] : head, (head == null ? 0 : head.length) + tail.length);
        System.arraycopy(tail, 0, all, all.length - tail.length, tail.length);
        return all;
    }

    @Test
    void aesAndDesedeAgreeWithSunJCEInBothDirections() throws Exception {
        String[] transformations = {"AES", "AES/CBC/PKCS5Padding", "AES/CBC/NoPadding", "AES/CFB/NoPadding",
                "AES/OFB/NoPadding", "AES/CTR/NoPadding", "DESede", "DESede/CBC/PKCS5Padding",
                "DESede/CBC/NoPadding", "DESede/CFB/NoPadding", "DESede/OFB/NoPadding"};
        for (String t : transformations) {
            Key key = t.startsWith("AES") ? AES : DESEDE;
            String alg = key.getAlgorithm();
            // Transformations without a slash use the provider's default mode, treated here as
            // taking no IV, so SunJCE gets null parameters for them.
            boolean ecb = !t.contains("/");
            // CBC without padding needs block-multiple input, so it gets BLOCKS.
            byte[] data = t.contains("CBC/NoPadding") ? BLOCKS : DATA;

            // here with a generated IV, carried by the parameters, then SunJCE
            Cipher ours = Cipher.getInstance(t, "CiscoJCE");
            // No IV is given, so the provider generates one, which getIV and getParameters must
            // both expose.
            ours.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = run(ours, data);
            Cipher sun = Cipher.getInstance(t, "SunJCE");
            AlgorithmParameters params = AlgorithmParameters.getInstance(alg, "SunJCE");
            // SunJCE parameters are built from the provider's encoding, so the encoding itself
            // must carry the same IV that getIV returns.
            params.init(ours.getParameters().getEncoded());
            assertArrayEquals(ours.getIV(), params.getParameterSpec(IvParameterSpec.class).getIV(), t);
            sun.init(Cipher.DECRYPT_MODE, key, ecb ? null : params);
            assertArrayEquals(data, sun.doFinal(encrypted), t);

            // SunJCE with a given IV, then here with that IV in this provider's parameters
            byte[] iv = bytes(sun.getBlockSize(), 5);
            // The IV has the cipher's block size (16 bytes for AES, 8 for DESede) and is skipped
            // for the default-mode transformations.
            sun.init(Cipher.ENCRYPT_MODE, key, ecb ? null : new IvParameterSpec(iv));
            encrypted = sun.doFinal(data);
            ours = Cipher.getInstance(t, "CiscoJCE");
            params = AlgorithmParameters.getInstance(alg, "CiscoJCE");
            params.init(new IvParameterSpec(iv));
            // The IV reaches the provider through its own AlgorithmParameters rather than a spec,
            // covering that init path.
            ours.init(Cipher.DECRYPT_MODE, key, params);
            assertArrayEquals(data, run(ours, encrypted), t);
        }
    }

    @Test
    void parametersCarryTheIvOfTheLatestInit() throws Exception {
        Cipher ours = Cipher.getInstance("AES/CBC/PKCS5Padding", "CiscoJCE");
        ours.init(Cipher.ENCRYPT_MODE, AES);
        // The second init, with null parameters, replaces the first; getParameters must report the
        // IV that getIV now returns, not the earlier one.
        ours.init(Cipher.ENCRYPT_MODE, AES, (AlgorithmParameters) null);
        assertArrayEquals(ours.getIV(), ours.getParameters().getParameterSpec(IvParameterSpec.class).getIV());
    }

    @Test
    void zeroBytePaddingFillsTheLastBlockWithZeros() throws Exception {
        IvParameterSpec iv = new IvParameterSpec(bytes(16, 6));
        Cipher ours = Cipher.getInstance("AES/CBC/ZeroBytePadding", "CiscoJCE");
        ours.init(Cipher.ENCRYPT_MODE, AES, iv);
        byte[] encrypted = ours.doFinal(DATA);
        Cipher sun = Cipher.getInstance("AES/CBC/NoPadding", "SunJCE");
        sun.init(Cipher.DECRYPT_MODE, AES, iv);
        // 37 bytes padded with zeros to the next 16-byte multiple give 48, so decrypting without
        // padding yields DATA followed by 11 zero bytes.
        assertArrayEquals(Arrays.copyOf(DATA, 48), sun.doFinal(encrypted));

        ours.init(Cipher.DECRYPT_MODE, AES, iv);
        // Decryption drops the trailing zeros, which returns DATA exactly only because DATA ends
        // in a nonzero byte.
        assertArrayEquals(DATA, run(ours, encrypted));
    }

    @Test
    void aesGcmWithAdditionalDataAgreesWithSunJCE() throws Exception {
        byte[] aad = bytes(13, 7);
        Cipher ours = Cipher.getInstance("AES/GCM/NoPadding", "CiscoJCE");
        // Without parameters the provider picks the GCM IV; SunJCE then decrypts with that IV and
        // a 128-bit tag.
        ours.init(Cipher.ENCRYPT_MODE, AES);
        ours.updateAAD(aad);
        byte[] encrypted = run(ours, DATA);
        Cipher sun = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
        sun.init(Cipher.DECRYPT_MODE, AES, new GCMParameterSpec(128, ours.getIV()));
        sun.updateAAD(aad);
        // The ciphertext from run ends with the tag, which SunJCE checks in doFinal.
        assertArrayEquals(DATA, sun.doFinal(encrypted));

        AlgorithmParameterSpec spec = new GCMParameterSpec(128, bytes(12, 8));
        sun.init(Cipher.ENCRYPT_MODE, AES, spec);
        sun.updateAAD(aad);
        encrypted = sun.doFinal(DATA);
        ours = Cipher.getInstance("AES/GCM/NoPadding", "CiscoJCE");
        ours.init(Cipher.DECRYPT_MODE, AES, spec);
        ours.updateAAD(aad);
        assertArrayEquals(DATA, run(ours, encrypted));

        // a tag that does not verify: the native final step fails and doFinal throws
        encrypted[encrypted.length - 1] ^= 1;
        // After its successful doFinal the cipher is ready for the same key and IV again, so only
        // the additional data has to be supplied before the tampered attempt.
        ours.updateAAD(aad);
        // Effectively final copies let the lambda refer to the cipher and the changed array.
        Cipher decrypt = ours;
        byte[] tampered = encrypted;
        assertThrows(BadPaddingException.class, () -> decrypt.doFinal(tampered));
    }

    @Test
    void wrongKeySizeAndBadPaddingFail() throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding", "CiscoJCE");
        // 20 bytes is not an AES key length (16, 24 or 32), so init fails.
        assertThrows(InvalidKeyException.class,
                () -> aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(20, 9), "AES")));
        Cipher desede = Cipher.getInstance("DESede", "CiscoJCE");
        // A 16-byte key is refused; this DESede needs 24 bytes.
        assertThrows(InvalidKeyException.class,
                () -> desede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(16, 9), "DESede")));

        // the last plaintext byte is 0, no PKCS#5 padding: the native final step fails, doFinal throws
        IvParameterSpec iv = new IvParameterSpec(bytes(16, 10));
        Cipher sun = Cipher.getInstance("AES/CBC/NoPadding", "SunJCE");
        sun.init(Cipher.ENCRYPT_MODE, AES, iv);
        // 32 zero bytes decrypt to a last byte of 0, which PKCS#5 padding never ends with, since
        // each pad byte counts 1 up to the block size.
        byte[] encrypted = sun.doFinal(new byte[32]);
        aes.init(Cipher.DECRYPT_MODE, AES, iv);
        assertThrows(BadPaddingException.class, () -> aes.doFinal(encrypted));
    }
}
