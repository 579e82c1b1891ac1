package sdk.controller;

import app.collect.BaseCollector;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tells the initializing controller that one collector has filled the registry; success turns
 * false when the registry lost its app key meanwhile.
 */
public class CollectCallback implements ControllerCollectTask {
    public final InitializingController controller;
    public final BaseCollector collector;
    public final AtomicBoolean success;

    public CollectCallback(InitializingController controller, BaseCollector collector, AtomicBoolean success) {
        this.controller = controller;
        this.collector = collector;
        this.success = success;
    }

    @Override
    public void onCollected() {
        if (collector.store.getString(StorageKey.STRING_APPKEY, null) == null) success.set(false);
        AbxLog.d(collector.getClass().getName() + " collected, success: " + success.get(), true);
    }
}
