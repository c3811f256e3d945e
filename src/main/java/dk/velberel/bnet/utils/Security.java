/*
 * Encrypts text with AES-GCM using one 256-bit key per alias; key() creates that key on the
 * alias's first use, stores it as Base64 in private preferences and reads it back later.
 * encryptString returns Base64 of a fresh IV followed by ciphertext and tag, and decryptString
 * splits that same layout, so both calls must use the same alias.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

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
 * Encrypts short texts (the stored password) with AES-GCM. Each alias has its own random key,
 * kept in the app's private preferences.
 */
public class Security {

    private static final String PREFS = "security_keys";
    /**
     * A new random 12-byte IV is drawn for every encryption, because reusing an IV with the same
     * key breaks GCM.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag: a 5-byte text becomes 12 + 5 + 16 = 33 bytes, or 44 Base64
     * characters.
     */
    private static final int TAG_BITS = 128;

    private static Security instance;

    private final SharedPreferences keyStore;
    private final SecureRandom random = new SecureRandom();

    private Security(Context context) {
        // The application context is used so the single instance never holds on to an Activity.
        keyStore = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their
     * context.
     */
    public static synchronized Security getInstance(Context context) {
        if (instance == null) {
            instance = new Security(context);
        }
        return instance;
    }

    /** plain encrypted with the alias's key, as Base64 text; null for null. */
    public String encryptString(String alias, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(alias), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            ByteBuffer out = ByteBuffer.allocate(iv.length + sealed.length);
            out.put(iv).put(sealed);
            return Base64.encodeToString(out.array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** The text encryptString gave for alias; null for null or a text that does not decrypt. */
    public String decryptString(String alias, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] all = Base64.decode(encrypted, Base64.NO_WRAP);
            // Input no longer than the IV is rejected here; other too-short input fails the tag
            // check in doFinal.
            if (all.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 bytes, where encryptString placed it.
            cipher.init(Cipher.DECRYPT_MODE, key(alias), new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Synchronized so two first calls for one alias cannot make two keys, the second overwriting
     * the key the first already used.
     */
    private synchronized SecretKey key(String alias) throws GeneralSecurityException {
        String stored = keyStore.getString(alias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // commit writes synchronously, so the key is stored before any text encrypted with it is
        // returned.
        keyStore.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
