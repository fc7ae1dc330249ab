package com.ralsalio.android.common.helper;

import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. The key is the UTF-8 bytes of the key string, which must be 16, 24 or 32
 * bytes long, otherwise init fails.
 */
public class EncryptionHelper {

    private static final String tag = EncryptionHelper.class.getSimpleName();

    /**
     * @param data the plain text to be encrypted
     * @param key  the encryption key
     * @param iv   the initialization vector used for the encryption
     * @return a {@code byte[][] { data, iv }} pair containing the encrypted data
     * and the initialization vector byte array, or null in case of failure
     */
    public static byte[][] encrypt(String data, String key, byte[] iv) {
        byte[][] result = null;
        try {
            // Key and text use the same charset in both methods, so a value round-trips only with
            // an identical key string.
            Charset charset = Charset.forName("UTF-8");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(charset), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
            byte[] encryptedBytes = cipher.doFinal(data.getBytes(charset));
            result = new byte[][] { encryptedBytes, iv };
        }
        catch (Exception ex) {
            Log.w(tag, "Failed to encrypt data.", ex);
        }
        return result;
    }

    /**
     * @param data the encrypted data
     * @param iv   the initialization vector used for the encryption
     * @param key  the encryption key
     * @return the decrypted data or null in case of failure
     */
    public static String decrypt(byte[] data, byte[] iv, String key) {
        String result = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(charset), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
            // A wrong key or corrupted data can fail the padding check, which yields null.
            result = new String(cipher.doFinal(data), charset);
        }
        catch (Exception ex) {
            Log.w(tag, "Failed to decrypt data.", ex);
        }
        return result;
    }
}
