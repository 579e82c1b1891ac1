// Stand-in for the Naver login SDK (com.nhn.android.naverlogin), which the registry does not serve: not the real SDK; no Naver account can sign in here, so login fails and there is no token.
package com.nhn.android.naverlogin;

import android.content.Context;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private String accessToken;
    private String lastErrorCode = "NONE", lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    /** Reports failure to the handler after the caller's current work, as the login screen would on cancel. */
    public void startOauthLoginActivity(Context context, OAuthLoginHandler handler) {
        lastErrorCode = "USER_CANCEL";
        lastErrorDesc = "Naver login is not available";
        handler.sendEmptyMessage(0);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String refreshAccessToken(Context context) {
        return accessToken;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = null;
        return true;
    }

    public String getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    /** Without a valid token the API answers with an authentication error. */
    public String requestApi(Context context, String accessToken, String url) {
        return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
    }
}
