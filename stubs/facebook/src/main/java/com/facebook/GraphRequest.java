/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. A Graph request goes to graph.facebook.com (the stand-in server on this machine) with the
 * login's token, on a worker thread; its answer comes back on the main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class GraphRequest {
    private final String mPath;
    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, String path, GraphJSONObjectCallback callback) {
        mToken = token;
        mPath = path;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        Uri.Builder url = Uri.parse("https://graph.facebook.com/" + mPath).buildUpon();
        for (String key : mParameters.keySet()) {
            url.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
        }
        url.appendQueryParameter("access_token", mToken.getToken());
        new Thread(() -> {
            JSONObject object = null;
            FacebookException error = null;
            try {
                JSONObject answer = new JSONObject(get(url.toString()));
                if (answer.has("error")) {
                    error = new FacebookException(answer.optJSONObject("error") != null ? answer.getJSONObject("error").optString("message") : answer.optString("error_description"));
                } else {
                    object = answer;
                }
            } catch (Exception e) {
                error = new FacebookException(e.toString());
            }
            final JSONObject o = object;
            final GraphResponse r = new GraphResponse(error);
            new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(o, r));
        }).start();
    }

    /** The answer's body, its error answer too. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
