package app.tracking;

import app.config.S3ConfigHandler;
import app.util.DeeplinkUtils;
import data.registry.DataRegistry;

import java.util.Map;

/**
 * Decides whether a deeplink open may be tracked: not while the SDK is paused or the remote config
 * bans deeplink_open, nor for a link without parameters.
 */
public class AnalyticsSender {
    public final DataRegistry storage;

    public AnalyticsSender(DataRegistry storage) {
        this.storage = storage;
    }

    public boolean isBlocked(Map<String, Object> params) {
        return params == null || params.isEmpty() || DeeplinkUtils.isTrackingPaused(storage)
                || S3ConfigHandler.InstanceHolder.INSTANCE.isEventBlocked("deeplink_open", "abx");
    }

    public boolean isFiltered(Map<String, Object> params) {
        return isBlocked(params);
    }
}
