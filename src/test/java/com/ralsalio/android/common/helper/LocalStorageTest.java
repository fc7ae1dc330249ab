/*
 * Checks LocalStorage over SharedPreferences. Values saved before an encryption key is set stay
 * plain. Values saved after it are encrypted, stored under derived keys, and readable by a later
 * LocalStorage built with the same installation id. Every instance here uses the application's
 * default preferences file, so a write or remove through one is seen by the others.
 */
package com.ralsalio.android.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.rider.Graph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void valuesRoundTripEncryptedWithTheInstallationIdNextToPlainOnes() {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = DivvyApiClient.buildGson();
        LocalStorage storage = new LocalStorage(context, gson);
        // This is saved before any key is set, so it is stored plain.
        storage.save("Early", "saved before the key");

        String installationId = Graph.currentEnvironmentManager().getInstallationId();
        // The installation id is 32 lowercase hex digits, the length the key setters accept.
        assertTrue(installationId.matches("[0-9a-f]{32}"));
        // A 31-character key is refused both by the setter and by the constructor.
        assertThrows(IllegalArgumentException.class, () -> storage.setEncryptionKey(installationId.substring(1)));
        assertThrows(IllegalArgumentException.class,
                     () -> new LocalStorage(context, LocalStorage.defaultPrefsName, gson, installationId.substring(1)));
        storage.setEncryptionKey(installationId);
        storage.save("Token", "secret-token");

        SharedPreferences prefs = context.getSharedPreferences(LocalStorage.defaultPrefsName, Context.MODE_PRIVATE);
        // An encrypted value is not stored under its own name.
        assertFalse(prefs.contains("Token"));
        // "Token0" holds the ciphertext as Base64 without line breaks. Decoding it as ISO-8859-1
        // maps each byte to one char, so contains() searches the raw bytes.
        String cipher = new String(Base64.decode(prefs.getString("Token0", ""), Base64.NO_WRAP), StandardCharsets.ISO_8859_1);
        assertFalse(cipher.contains("secret-token"));
        // An encrypted save also writes a second entry with the suffix 1.
        assertTrue(prefs.contains("Token1"));

        assertEquals("secret-token", storage.getString("Token"));
        // The next launch reads it with the same installation id.
        LocalStorage relaunched = new LocalStorage(context, LocalStorage.defaultPrefsName, gson, installationId);
        assertEquals("secret-token", relaunched.getString("Token"));
        // A plain entry stays readable once the key is set, and remove() leaves it alone.
        assertEquals("saved before the key", relaunched.getString("Early"));
        relaunched.remove("Early");
        relaunched.remove("Token");
        // The removal of a plain entry by a keyed instance is ignored, while the encrypted entry
        // is gone for the first instance as well.
        assertEquals("saved before the key", storage.getString("Early"));
        assertNull(storage.getString("Token"));
    }

    @Test
    public void aRemovedValueIsGoneFromAStoreWithoutKey() {
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication(), DivvyApiClient.buildGson());
        storage.save("Token", "plain-token");
        storage.remove("Token");
        // Without a key, remove() clears the plain entry, so the read gives null.
        assertNull(storage.getString("Token"));
    }
}
