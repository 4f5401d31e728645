/*
 * Encrypts and decrypts strings as Base64 text with AES, and each call builds its own Cipher.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's fixed key; the cipher text is Base64. decrypt gives null for null or for
 * text that doesn't decrypt.
 */
public class CryptoUtil {
    private static final SecretKeySpec KEY = new SecretKeySpec("aprotect.cache.k".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            // NO_WRAP keeps the output on one line, and decrypt must use the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher setup errors become unchecked, so callers need no try block; encrypt never
            // returns null.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
