/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. A login's token.
 */
package com.facebook;

public final class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
