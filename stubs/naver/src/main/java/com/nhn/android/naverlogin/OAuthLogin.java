// Stand-in for the Naver login SDK (com.nhn.android.naverlogin), which the registry does not serve: not the real SDK; the login signs in at Naver's sign-in host (the stand-in server on this machine) the account it holds: a code from its authorize address, traded for the token; API requests carry that token to the host they name.
package com.nhn.android.naverlogin;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OAuthLogin {
    private static final String AUTH = "https://nid.naver.com/oauth2.0/";
    private static final OAuthLogin instance = new OAuthLogin();
    private String clientId = "", clientSecret = "";
    private String accessToken;
    private String lastErrorCode = "NONE", lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /** Signs in on a worker thread, then tells the handler (1 success, 0 failure) as the login screen does on closing. */
    public void startOauthLoginActivity(final Context context, final OAuthLoginHandler handler) {
        new Thread(() -> {
            try {
                String state = UUID.randomUUID().toString(), back = "naver" + context.getPackageName() + "://oauth";
                String page = get(AUTH + "authorize?response_type=code&client_id=" + Uri.encode(clientId) + "&redirect_uri=" + Uri.encode(back) + "&state=" + state);
                Uri to = Uri.parse(page.replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&"));
                if (!state.equals(to.getQueryParameter("state"))) throw new IllegalStateException("sign-in failed: " + page);
                String body = get(AUTH + "token?grant_type=authorization_code&client_id=" + Uri.encode(clientId) + "&client_secret=" + Uri.encode(clientSecret)
                        + "&code=" + Uri.encode(to.getQueryParameter("code")) + "&state=" + state);
                accessToken = new JSONObject(body).getString("access_token");
                lastErrorCode = "NONE";
                lastErrorDesc = "";
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                accessToken = null;
                lastErrorCode = "NETWORK_ERROR";
                lastErrorDesc = e.toString();
                handler.sendEmptyMessage(0);
            }
        }).start();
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

    /** The API's answer (its error answer too) for the token; "" when the host can't be reached. */
    public String requestApi(Context context, String accessToken, String url) {
        try {
            return get(url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(String.valueOf(accessToken)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
