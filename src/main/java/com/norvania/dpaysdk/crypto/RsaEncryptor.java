/*
 * Builds an RSA public key from hex strings and encrypts one block with PKCS#1 v1.5 padding.
 */
package com.norvania.dpaysdk.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as hex modulus and exponent.
 */
public class RsaEncryptor {

    public static byte[] encrypt(byte[] data, String modulusHex, String exponentHex) throws Exception {
        // Both strings are parsed as base 16, so an exponent of "10001" means 65537.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With PKCS#1 padding the data must be at most the modulus length in bytes minus 11;
        // longer input makes doFinal throw.
        return cipher.doFinal(data);
    }
}
