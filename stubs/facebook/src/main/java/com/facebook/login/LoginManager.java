/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. A login signs in at www.facebook.com (the stand-in server on this machine) the account it
 * holds: a code from its dialog address, traded at graph.facebook.com for the token; the registered callback
 * hears the outcome.
 */
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        final String app = activity.getPackageName(), back = "fb" + app + "://authorize";
        new Thread(() -> {
            String token = null, why = "";
            try {
                String page = get("https://www.facebook.com/dialog/oauth?response_type=code&client_id=" + Uri.encode(app) + "&redirect_uri=" + Uri.encode(back)
                        + "&scope=" + Uri.encode(TextUtils.join(",", permissions)));
                String code = Uri.parse(page.replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&")).getQueryParameter("code");
                String answer = get("https://graph.facebook.com/oauth/access_token?client_id=" + Uri.encode(app) + "&redirect_uri=" + Uri.encode(back) + "&code=" + Uri.encode(String.valueOf(code)));
                token = new JSONObject(answer).optString("access_token", null);
                why = answer;
            } catch (Exception e) {
                why = e.toString();
            }
            final String t = token, w = why;
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (t != null) callback.onSuccess(new LoginResult(new AccessToken(t)));
                    else callback.onError(new FacebookException(w));
                });
            }
        }).start();
    }

    public void logOut() {
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
