/*
 * Adds the accessToken and apikey headers to each request. A value that is null or empty is left
 * out, so a request without credentials is sent without those headers.
 */
package com.ralsalio.android.common.api;

import retrofit.RequestInterceptor;

class DivvyRequestInterceptor implements RequestInterceptor {

    private String accessToken;
    private String apiKey;

    public DivvyRequestInterceptor(String accessToken, String apiKey) {
        this.accessToken = accessToken;
        this.apiKey = apiKey;
    }

    @Override
    public void intercept(RequestFacade request) {
        if (accessToken != null && !accessToken.isEmpty()) {
            request.addHeader("accessToken", accessToken);
        }
        if (apiKey != null && !apiKey.isEmpty()) {
            request.addHeader("apikey", apiKey);
        }
    }
}
