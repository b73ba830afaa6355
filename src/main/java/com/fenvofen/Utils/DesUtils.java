/*
 * Encrypts a string to lower-case hex and back, with one DES key built in the constructor and a
 * new Cipher for each call. encrypt turns the UTF-8 bytes into padded 8-byte blocks and
 * hex-encodes them through Hex. decrypt parses the hex pairs back into bytes and removes the
 * padding.
 */
package com.fenvofen.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Keeps the user's password unreadable at rest (SharedPreferences and the user table). DES with a
 * fixed built-in key, so the same password always gives the same hex text and decrypt undoes
 * encrypt. The server always receives the plain password.
 */
public class DesUtils {
    private static final String KEY = "fenvofen";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private final SecretKey key;

    public DesUtils() throws Exception {
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A Cipher per call, since one instance may be shared between threads.
     */
    private byte[] run(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    public String encrypt(String plain) throws Exception {
        // Padding rounds the output up to a whole number of 8-byte blocks: a 6-character ASCII
        // password gives 8 bytes (16 hex digits), and an 8-character one gives 16 bytes (32
        // digits).
        return Hex.encodeHexString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Throws for text that encrypt did not make.
     */
    public String decrypt(String cipherText) throws Exception {
        byte[] data = new byte[cipherText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair parses to a value from 0 to 255 and is cast, so "ff" becomes byte -1; a
            // trailing odd digit is dropped by the length / 2 count.
            data[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }
}
