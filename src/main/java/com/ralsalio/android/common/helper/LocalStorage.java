package com.ralsalio.android.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.Gson;

import java.security.SecureRandom;

/**
 * Stores values as JSON in private SharedPreferences. With a key set, each value is encrypted and
 * split over two entries: key + "0" holds the ciphertext and key + "1" the IV, both Base64 without
 * line wraps.
 */
public class LocalStorage {

    public static final String defaultPrefsName = LocalStorage.class.getSimpleName();
    private Context context;
    private String prefsName = defaultPrefsName;
    private Gson gson;
    private String encryptionKey;

    /**
     * A non-empty key is checked as setEncryptionKey() checks it.
     */
    public LocalStorage(Context context, String prefsName, Gson gson, String encryptionKey) {
        this.context = context;
        this.prefsName = prefsName;
        this.gson = gson;
        // A null or empty key keeps the values plain.
        if (encryptionKey != null && !encryptionKey.isEmpty()) {
            setEncryptionKey(encryptionKey);
        }
    }

    public LocalStorage(Context context, Gson gson) {
        this(context, defaultPrefsName, gson, null);
    }

    /**
     * @param encryptionKey the key to be set; must be 32 bytes long
     */
    public void setEncryptionKey(String encryptionKey) {
        // Checks the byte length, not the character count. For example, 32 ASCII characters pass,
        // and so do 16 two-byte characters. A null key throws NullPointerException.
        if (encryptionKey.getBytes().length != 32) {
            throw new IllegalArgumentException("Only 32bytes keys are accepted.");
        }

        this.encryptionKey = encryptionKey;
    }

    /**
     * Stores an object by serializing it as JSON string and storing this string to the app's
     * Shared Preferences with the given key.
     */
    public void save(String key, Object value) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Pins can not be null or empty.");
        }

        if (value == null) {
            throw new IllegalArgumentException("Given object is null. If you want to remove the "
                                               + "object you should use unpin() instead.");
        }

        SharedPreferences preferences =
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String json = gson.toJson(value);
        if (encryptionKey != null && !encryptionKey.isEmpty()) {
            // A fresh random IV on every save means the same value encrypts differently each time.
            // That is why the IV is stored with it.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            byte[][] encrypted = EncryptionHelper.encrypt(json, encryptionKey, iv);
            // If encryption fails, nothing is written, and any earlier value under this key stays
            // in place.
            if (encrypted != null) {
                editor.putString(key + 0, Base64.encodeToString(encrypted[0], Base64.NO_WRAP));
                editor.putString(key + 1, Base64.encodeToString(encrypted[1], Base64.NO_WRAP));
            }
        }
        else {
            // The plain value uses the bare key, which the encrypted entries never touch.
            editor.putString(key, json);
        }

        editor.apply();
    }

    /**
     * Removes the object identified by the given key from Shared Preferences: the encrypted pair,
     * and the plain value too when no key is set.
     */
    public void remove(String key) {
        SharedPreferences preferences =
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Putting null removes an entry. With a key set, only the encrypted pair is cleared; a
        // plain value saved before the key stays.
        editor.putString(key + 0, null);
        editor.putString(key + 1, null);
        if (encryptionKey == null || encryptionKey.isEmpty()) {
            editor.putString(key, null);
        }

        editor.apply();
    }

    @Nullable
    public <E> E get(String key, Class<E> clazz) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                                                               Context.MODE_PRIVATE);
        E result;

        if (encryptionKey != null && !encryptionKey.isEmpty()) {
            String data = prefs.getString(key + 0, null);
            String iv = prefs.getString(key + 1, null);

            if (data != null && iv != null) {
                // If decryption fails, null JSON is passed on and the result is null.
                result = deserialize(EncryptionHelper.decrypt(Base64.decode(data, Base64.NO_WRAP),
                                                              Base64.decode(iv, Base64.NO_WRAP),
                                                              encryptionKey),
                                     clazz);
            }
            else {
                // With a key set but no encrypted pair, the plain entry is read, so values saved
                // before a key was set stay readable.
                result = deserialize(prefs.getString(key, null), clazz);
            }
        }
        else {
            result = deserialize(prefs.getString(key, null), clazz);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private <E> E deserialize(String json, Class<E> clazz) {
        // Only CharSequence or Object pass this test; they get the raw stored JSON text. String
        // does not, so it goes through Gson.
        if (clazz.isAssignableFrom(CharSequence.class)) {
            return (E) json;
        }

        return gson.fromJson(json, clazz);
    }


    /**
     * Retrieves the string value identified by the given key that was previously saved to this
     * store using {@link #save(String, Object)}, or null, if no such key is present.
     */
    @Nullable
    public String getString(String key) {
        // save() stores a String through Gson as a quoted JSON string, and Gson unquotes it here.
        return get(key, String.class);
    }
}
