package com.ralsalio.android.rider.auth;

import android.support.annotation.Nullable;

import com.ralsalio.android.common.model.Rider;

/**
 * Holds the signed-in rider and the API token. clearSession removes both, and getToken and
 * getRider may return null afterwards.
 */
public interface RiderManager {

  /**
   * When invoked, should return a {@link String} representation of the stored auth token.
   *
   * @return API token string
   */
  @Nullable String getToken();

  /**
   * When a new token string value needs to be stored.
   *
   * @param token token string
   */
  void saveToken(String token);

  /**
   * The authenticated rider.
   *
   * @return may be null
   */
  @Nullable Rider getRider();

  /**
   * Save the rider to local storage.
   *
   * @param rider should not be null
   */
  void saveRider(Rider rider);

  /**
   * Clears the current session of all session-specific persisted values (such as Rider and API token).
   */
  void clearSession();
}
