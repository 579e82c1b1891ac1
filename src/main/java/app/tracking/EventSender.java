/*
 * Builds one bulk upload request per package and reports the outcome through the callback. The
 * body's JSON puts freshly collected device info under "common" and each event's JSON under
 * "evts". The URL is formatted with the stored app key.
 */
package app.tracking;

import android.content.Context;

import app.api.ApiEndpoints;
import app.collect.DeviceInfoCollector;
import app.model.EventPackage;
import data.registry.DataRegistry;
import data.storage.StorageKey;
import io.selvedex.sdk.domain.model.EventModel;
import network.ApiRequestBuilder;
import network.DeferredDeeplinkApi;
import provider.DeviceInfoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one event package to the bulk event API: {"common": device info, "evts": [events]}.
 */
public class EventSender {
    public final DataRegistry registry;
    public final Context context;
    public final DeviceInfoCollector deviceInfo;

    public EventSender(DataRegistry registry, Context context, DeviceInfoCollector deviceInfo) {
        this.registry = registry;
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * A null package returns without calling the callback. Otherwise exactly one of onSent or
     * onFailed runs for the package.
     */
    public void send(EventPackage eventPackage, SendCallback callback) {
        if (eventPackage == null) return;
        ApiRequestBuilder builder = new ApiRequestBuilder(registry, context).setBody(new ApiRequestBuilder.Body() {
            @Override
            public JSONObject getJson() throws JSONException {
                JSONArray events = new JSONArray();
                for (EventModel event : eventPackage.events) events.put(event.getJson());
                // Device info is collected again each time the body JSON is built, not once per
                // sender.
                return new JSONObject().put("common", new DeviceInfoProvider(registry, context, deviceInfo).createDeviceInfo().getJson()).put("evts", events);
            }

            @Override
            public String getUrl() {
                return String.format(ApiEndpoints.eventBaseUrl_ols, registry.getString(StorageKey.STRING_APPKEY, null));
            }
        });
        // If the builder holds no body, the request is not executed and the package goes to
        // onFailed, which puts it back in the unsent queue.
        if (builder.body != null && new DeferredDeeplinkApi().execute(builder).isSucceeded()) callback.onSent(eventPackage);
        else callback.onFailed(eventPackage);
    }
}
