/*
 * Encrypts and decrypts upload strings with AES in CBC mode with PKCS5 padding, using a key read
 * from app config. encrypt returns Base64 text of the cipher output, and decrypt reverses that and
 * decodes UTF-8. Both return null on any exception instead of throwing.
 */
package com.brinotor.dataanalytics.util;

import android.util.Base64;

import net.vallara.common.utils.Logger;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static String encrypt(String rawData) {
        Logger.debug("DA_CryptoUtils", "encrypt");
        try {
            String keyStr = com.tormerio.commons.config.AppConfig.getString(null, new String[]{});
            // Key bytes come from the config string in the default charset; AES needs 16, 24 or 32
            // bytes, otherwise init throws and null is returned.
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is one cipher block long, 16 bytes for AES, and decrypt builds the identical
            // IV, which the round trip requires.
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(rawData.getBytes());
            // Base64.DEFAULT inserts a line break every 76 output characters, and that text
            // becomes the request body as is.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception exception) {
            Logger.debug("DA_CryptoUtils", "encrypt exception: " + exception.getMessage());
            return null;
        }
    }

    public static String decrypt(String rawData) {
        Logger.debug("DA_CryptoUtils", "decrypt");
        try {
            String keyStr = com.tormerio.commons.config.AppConfig.getString(null, new String[]{});
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Input must be Base64 in the form encrypt produces; anything else throws and yields
            // null.
            byte[] encryptedData = Base64.decode(rawData.getBytes(), Base64.DEFAULT);
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] original = cipher.doFinal(encryptedData);
            return new String(original, Charset.forName("UTF-8"));
        } catch (Exception exception) {
            Logger.debug("DA_CryptoUtils", "decrypt exception: " + exception.getMessage());
            return null;
        }
    }
}
