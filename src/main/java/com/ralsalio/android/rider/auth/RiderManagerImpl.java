/*
 * Keeps the signed-in rider and the API token in LocalStorage under fixed keys. It also keeps the
 * API client and the Crashlytics user details in step with them. Saving a token, or clearing the
 * session, calls RiderApp.configureApiClient after storage changes. Saving a rider sets the
 * Crashlytics id, name and email, and clearSession sets them back to null.
 */
package com.ralsalio.android.rider.auth;

import com.crashlytics.android.Crashlytics;
import com.ralsalio.android.common.helper.LocalStorage;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.RiderApp;

public class RiderManagerImpl implements RiderManager {

  /**
   * Value is {@code "Rider"}
   */
  private static final String KEY_RIDER = "Rider";

  /**
   * Value is {@code "Token"}
   */
  private static final String KEY_TOKEN = "Token";

  /**
   * Fetched once when the class loads, so every instance shares the same storage.
   */
  private static final LocalStorage storage = Graph.currentLocalStorage();


  @Override public Rider getRider() {
    return storage.get(KEY_RIDER, Rider.class);
  }


  @Override public void clearSession() {
    storage.remove(KEY_RIDER);
    storage.remove(KEY_TOKEN);
    // Runs after both removals, so the reconfiguration happens with no token stored.
    RiderApp.configureApiClient();

    Crashlytics.setUserIdentifier(null);
    Crashlytics.setUserName(null);
    Crashlytics.setUserEmail(null);
  }

  @Override public void saveRider(Rider rider) {
    if (rider == null) {
      throw new IllegalArgumentException("Null not acceptable.");
    }
    storage.save(KEY_RIDER, rider);

    Crashlytics.setUserIdentifier(rider.getId());
    // Assumes getFullName() is non-null for any saved rider.
    Crashlytics.setUserName(rider.getFullName().getFormatted());
    Crashlytics.setUserEmail(rider.getEmail());
  }

  @Override public void saveToken(String token) {
    // Stores the token inside a wrapper object, which getToken reads back as the same type; a null
    // token is saved as a wrapper holding null.
    storage.save(KEY_TOKEN, new AccessTokenWrapper(token));
    RiderApp.configureApiClient();
  }

  @Override public String getToken() {
    AccessTokenWrapper wrapper = storage.get(KEY_TOKEN, AccessTokenWrapper.class);
    // Returns null when no token was ever saved or after clearSession.
    return wrapper != null ? wrapper.getToken() : null;
  }


  private static class AccessTokenWrapper {

    String token;

    AccessTokenWrapper(String token) {
      this.token = token;
    }

    String getToken() {
      return token;
    }
  }
}
