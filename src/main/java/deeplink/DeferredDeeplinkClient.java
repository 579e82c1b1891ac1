/*
 * Turns a deferred-deeplink server response into one listener callback, each with the HTTP status
 * code: success with the non-empty "deeplink" string, or failure otherwise.
 */
package deeplink;

import io.selvedex.sdk.utils.CommonUtils;
import network.DeferredDeeplinkApi;

import org.json.JSONObject;

/**
 * Reads the deferred deeplink server answer, {"deeplink": "..."}, and hands the link or the
 * failure to the listener.
 */
public class DeferredDeeplinkClient {
    public final DeferredDeeplinkApi.DeferredDeeplinkListener listener;

    public DeferredDeeplinkClient(DeferredDeeplinkApi.DeferredDeeplinkListener listener) {
        this.listener = listener;
    }

    public void process(DeferredDeeplinkApi.Response response) {
        String deeplink = null;
        if (response.isSuccessful()) {
            try {
                // An unparsable body or an absent key leaves deeplink null, and an empty string
                // also counts as failure.
                deeplink = new JSONObject(response.body).optString("deeplink", null);
            } catch (Exception ignored) {
            }
        }
        if (CommonUtils.isNullOrEmpty(deeplink)) listener.onDeferredDeeplinkFailure(response.code);
        else listener.onDeferredDeeplinkSuccess(deeplink, response.code);
    }
}
