// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the login (LoginButton) signs in at Kakao's sign-in host (the stand-in server on this machine) the account it holds: a code from its authorize address, traded for the token, kept in the app's preferences as the SDK keeps it.
package com.kakao.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.network.ApiRequest;
import com.kakao.util.exception.KakaoException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session current = new Session();
    private static final String AUTH = "https://kauth.kakao.com/oauth/";
    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens the session from the stored token, telling the callbacks; false when there is none. */
    public boolean checkAndImplicitOpen() {
        if (getAccessToken() == null) return false;
        for (ISessionCallback c : new ArrayList<ISessionCallback>(callbacks)) c.onSessionOpened();
        return true;
    }

    /** The login: the authorize address's code (in the page it goes on from), traded for the token. */
    public void open() {
        final String app = context().getPackageName(), back = "kakao" + app + "://oauth";
        ApiRequest.send(AUTH + "authorize?response_type=code&client_id=" + Uri.encode(app) + "&redirect_uri=" + Uri.encode(back), null, (status, page) -> {
            String code = status == 200 ? Uri.parse(page.replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&")).getQueryParameter("code") : null;
            if (code == null) {
                failed(page);
                return;
            }
            ApiRequest.send(AUTH + "token", "grant_type=authorization_code&client_id=" + Uri.encode(app) + "&redirect_uri=" + Uri.encode(back) + "&code=" + Uri.encode(code), (s, body) -> {
                Object json = ApiRequest.json(body);
                String token = s == 200 && json instanceof JSONObject ? ((JSONObject) json).optString("access_token", null) : null;
                if (token == null) {
                    failed(body);
                    return;
                }
                context().getSharedPreferences("kakao_sdk", Context.MODE_PRIVATE).edit().putString("access_token", token).commit();
                checkAndImplicitOpen();
            });
        });
    }

    private void failed(String why) {
        for (ISessionCallback c : new ArrayList<ISessionCallback>(callbacks)) c.onSessionOpenFailed(new KakaoException(why));
    }

    public String getAccessToken() {
        return context().getSharedPreferences("kakao_sdk", Context.MODE_PRIVATE).getString("access_token", null);
    }

    public void close() {
        context().getSharedPreferences("kakao_sdk", Context.MODE_PRIVATE).edit().remove("access_token").commit();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static Context context() {
        return KakaoSDK.getAdapter().getApplicationConfig().getApplicationContext();
    }
}
