// Stand-in for com.facebook.login.LoginBehavior (Facebook Android SDK 4.x).
package com.facebook.login;

public enum LoginBehavior {
    SSO_WITH_FALLBACK
}
