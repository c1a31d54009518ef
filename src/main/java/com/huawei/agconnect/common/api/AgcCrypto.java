/*
 * Implements the datastore Crypto interface with AES-256 in GCM mode. encrypt draws a fresh random
 * IV, encrypts the UTF-8 text and returns Base64 of the IV followed by ciphertext and tag; decrypt
 * splits that same layout apart. Both get the key through key(), which generates it on first use
 * and keeps it Base64-encoded in a private preferences file, so stored values decrypt only while
 * that file keeps the same key.
 */
package com.huawei.agconnect.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.datastore.core.Crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored values with AES-GCM under a random key made once per install.
 */
public class AgcCrypto implements Crypto {
    private static final String KEY_FILE = "com.huawei.agconnect.crypto";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    /**
     * GCM takes a 12-byte IV directly without hashing it; decrypt uses this same constant to find
     * where the ciphertext starts.
     */
    private static final int IV_LENGTH = 12;

    @Override
    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For a 5-byte plaintext GCM gives 5 cipher bytes plus a 16-byte tag, so the buffer
            // holds 12 + 21 = 33 bytes before Base64.
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array(),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Callers of encrypt see a runtime exception on failure, unlike decrypt, which returns
            // null.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    @Override
    public String decrypt(String stored) {
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is the first IV_LENGTH bytes of the decoded value; a value shorter than that
            // throws IllegalArgumentException here and lands in the catch.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.w("AgcCrypto", "stored value cannot be decrypted");
            return null;
        }
    }

    /**
     * Synchronized so that two first calls cannot each generate and store a different key.
     */
    private static synchronized SecretKey key() throws GeneralSecurityException {
        SharedPreferences prefs = AGConnectInstance.getInstance().getContext()
                .getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String encoded = prefs.getString("key", null);
        if (encoded == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            encoded = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before any value encrypted with
            // it can be stored.
            prefs.edit().putString("key", encoded).commit();
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }
}
