// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; one request to Kakao's hosts (the stand-in server on this machine), read on a worker thread, answered on the main thread.
package com.kakao.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ApiRequest {
    public interface Answer {
        void onAnswer(int status, String body);
    }

    /** The body's JSON (an object or an array), or null when it is none. */
    public static Object json(String body) {
        try {
            return new JSONTokener(body).nextValue();
        } catch (Exception e) {
            return null;
        }
    }

    /** GETs the address, or POSTs the form when there is one; status -1 when the host can't be reached. */
    public static void send(final String url, final String form, final Answer answer) {
        new Thread(() -> {
            int status = -1;
            String body = "";
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (form != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = c.getResponseCode();
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                body = e.toString();
            }
            final int s = status;
            final String b = body;
            new Handler(Looper.getMainLooper()).post(() -> answer.onAnswer(s, b));
        }).start();
    }
}
