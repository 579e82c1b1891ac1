/*
 * Performs blocking HTTP calls for ApiRequestBuilder requests and reports the outcome three ways:
 * send passes it to an optional listener, execute wraps it in a Result, and fetch posts a
 * DeferredDeeplinkRequest and returns the raw Response. All three go through call, which opens one
 * connection, writes the JSON body, reads the whole reply into a string and disconnects. Any
 * exception there becomes a Response with code -1 and a null body.
 */
package network;

import android.content.Context;

import data.registry.DataRegistry;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DeferredDeeplinkRequest;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an ApiRequestBuilder over HTTP on the calling thread. A 2xx status is success; any other
 * status, or -1 when the server cannot be reached, is failure.
 */
public class DeferredDeeplinkApi {
    /**
     * Plain requests override onSuccess / onFailure; the deferred deeplink callback overrides the
     * deferred variants, which the plain ones forward to.
     */
    public interface DeferredDeeplinkListener {
        /**
         * The plain callbacks forward to the deferred ones, so a listener that overrides only the
         * deferred methods still hears plain results; overriding onSuccess or onFailure stops the
         * forwarding.
         */
        default void onSuccess(String responseText, int status) {
            onDeferredDeeplinkSuccess(responseText, status);
        }

        default void onFailure(int status) {
            onDeferredDeeplinkFailure(status);
        }

        default void onDeferredDeeplinkSuccess(String deeplink, int status) {
        }

        default void onDeferredDeeplinkFailure(int status) {
        }
    }

    public static class Response {
        public final int code;
        public final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /**
         * Only 200 to 299 count; 4xx, 5xx and the -1 of a failed connection are failures.
         */
        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }

    public DeferredDeeplinkListener listener;
    public DataRegistry registry;
    public Context context;

    public DeferredDeeplinkApi() {
    }

    public DeferredDeeplinkApi(DeferredDeeplinkListener listener) {
        this.listener = listener;
    }

    public DeferredDeeplinkApi(DataRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
    }

    public void send(ApiRequestBuilder builder) {
        Response response = call(builder);
        // The request is sent even when no listener is set; its result is then dropped.
        if (listener == null) return;
        if (response.isSuccessful()) listener.onSuccess(response.body, response.code);
        else listener.onFailure(response.code);
    }

    public Result<Response> execute(ApiRequestBuilder builder) {
        Response response = call(builder);
        // On failure the message carries the status and the URL, -1 included when the server was
        // unreachable.
        return response.isSuccessful() ? Success.of(response) : Error.of("HTTP " + response.code + " " + builder.url);
    }

    public Response fetch(DeferredDeeplinkRequest request) {
        // ApiRequestBuilder.build uses only the model, so the null registry and context of the
        // other constructors do not stop this call.
        return call(new ApiRequestBuilder(registry, context).setBody(request));
    }

    public final Response call(ApiRequestBuilder builder) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(builder.url).openConnection();
            // Connect and read each wait at most 10 s; a timeout throws and ends as code -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(builder.method.name());
            // Set before the builder's headers, so a builder header of the same name replaces it.
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // GET never gets a body, because doOutput would make HttpURLConnection send a POST; a
            // null body, left by a failed build, sends no body either.
            if (builder.body != null && builder.method != ApiRequestBuilder.RequestMethod.GET) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(builder.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Above 399 getInputStream throws, so the error stream is read instead; it can be null
            // when the server sends no body, hence the check below.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[4096];
                    // Reads in 4 KB chunks until end of stream, keeping the whole body in memory.
                    for (int n; (n = stream.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
                }
            }
            // A reply with no body gives "" rather than null; only the failure path below returns
            // a null body.
            return new Response(code, buffer.toString("UTF-8"));
        } catch (Exception e) {
            AbxLog.w("API connect failed: " + builder.url + " " + e, true);
            return new Response(-1, null);
        } finally {
            // Runs on every path, the early return and the exception included.
            if (conn != null) conn.disconnect();
        }
    }
}
