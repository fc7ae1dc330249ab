// Stand-in for the Facebook sign-in service (no real SDK class): the one local account, read from
// facebook-account.properties on the class path (stubs/resources).
package com.facebook;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class LocalFacebookAccount {

    private static final String RESOURCE = "facebook-account.properties";

    private LocalFacebookAccount() {
    }

    /** The account's properties: id, email, first_name, last_name, access_token (optional others). */
    public static Properties load() {
        InputStream in = LocalFacebookAccount.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null && Thread.currentThread().getContextClassLoader() != null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RESOURCE);
        }
        if (in == null) {
            throw new FacebookException(RESOURCE + " is not on the class path");
        }
        Properties properties = new Properties();
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FacebookException("Cannot read " + RESOURCE + ": " + e.getMessage());
        }
        if (properties.getProperty("id") == null) {
            throw new FacebookException(RESOURCE + " has no id");
        }
        return properties;
    }

    /** A token for the account; the token string defaults to "local-facebook-token-<id>". */
    public static AccessToken newAccessToken() {
        Properties account = load();
        String id = account.getProperty("id");
        return new AccessToken(account.getProperty("access_token", "local-facebook-token-" + id), id);
    }
}
