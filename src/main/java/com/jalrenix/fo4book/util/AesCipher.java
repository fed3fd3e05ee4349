/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text. Both the key and the IV come from a string resource that is loaded whenever an instance is
 * created, so the app context must exist before construction.
 */
package com.jalrenix.fo4book.util;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipher {
    static String keyText;
    // the key text is (re)loaded for every instance; its first 16 chars serve as the IV
    private String ivText = (keyText = App.getAppContext().getString(R.string.efgh)).substring(0, 16);
    private Key secretKey;

    public AesCipher() throws UnsupportedEncodingException {
        // The key is the first 16 UTF-8 bytes of the key text, which gives AES-128. A shorter text
        // leaves the remaining bytes zero; for example, 12 bytes of text fill positions 0 to 11.
        byte[] keyBytes = new byte[16];
        byte[] bytes = keyText.getBytes("UTF-8");
        int len = bytes.length;
        if (len > keyBytes.length)
            len = keyBytes.length;
        System.arraycopy(bytes, 0, keyBytes, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        secretKey = keySpec;
    }

    public String encrypt(String text) throws NoSuchAlgorithmException, GeneralSecurityException, UnsupportedEncodingException {
        // A new Cipher is created on each call, so one instance can encrypt any number of times.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivText.getBytes()));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        return new String(Base64.encodeBase64(encrypted));
    }
}
