package app.tracking;

import app.model.EventPackage;
import io.selvedex.sdk.component.AbxLog;

/**
 * Outcome of one bulk upload: a package that failed goes back into the unsent queue.
 */
public class SendCallback {
    public final EventQueueManager queueManager;

    public SendCallback(EventQueueManager queueManager) {
        this.queueManager = queueManager;
    }

    public void onSent(EventPackage eventPackage) {
        AbxLog.d("Sent " + eventPackage.events.size() + " events", true);
        queueManager.saveUnsentPackages();
    }

    public void onFailed(EventPackage eventPackage) {
        AbxLog.w("Sending " + eventPackage.events.size() + " events failed, kept for the next upload", true);
        queueManager.pendingPackages.offer(eventPackage);
        queueManager.saveUnsentPackages();
    }
}
