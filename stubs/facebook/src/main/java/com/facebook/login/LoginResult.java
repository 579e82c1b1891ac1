/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. A successful login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken mToken;

    public LoginResult(AccessToken token) {
        mToken = token;
    }

    public AccessToken getAccessToken() {
        return mToken;
    }
}
