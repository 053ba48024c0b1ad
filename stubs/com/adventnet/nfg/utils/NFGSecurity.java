/*
 * Stand-in for the agent's security library, which cannot be had here. It holds a cache key made
 * once per run with SecureRandom and encrypts text with AES under a key derived from the one given.
 * The same key and text always give the same ciphertext: the IV is taken from an HMAC of the text.
 */
package com.adventnet.nfg.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NFGSecurity
{
    private static final NFGSecurity INSTANCE = new NFGSecurity();
    private final String cacheKey;

    private NFGSecurity()
    {
        final byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        cacheKey = Base64.getEncoder().encodeToString(key);
    }

    public static NFGSecurity getInstance()
    {
        return INSTANCE;
    }

    public String getCacheEncryptioNKey()
    {
        return cacheKey;
    }

    /**
     * Returns Base64 of the 16-byte IV followed by the AES/CBC ciphertext of text.
     */
    public String encryptWithKey(String key, String text)
    {
        try
        {
            final byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            final byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            final byte[] iv = Arrays.copyOf(mac.doFinal(plain), 16);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            final byte[] encrypted = cipher.doFinal(plain);
            final byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
