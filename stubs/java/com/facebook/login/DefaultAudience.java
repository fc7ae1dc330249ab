// Stand-in for com.facebook.login.DefaultAudience (Facebook Android SDK 4.x).
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
