package com.norvania.dpaysdk.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session cipher: 3DES in CBC mode with PKCS5 padding. The key (24 bytes) and IV (8 bytes) are set
 * by DPaySession.generateKeys and shared by every request and response of the session.
 */
public class CipherUtils {

    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    private static byte[] key;
    private static byte[] iv;

    public static void setKey(byte[] keyBytes) {
        key = keyBytes;
    }

    public static void setIv(byte[] ivBytes) {
        iv = ivBytes;
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doFinal(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
