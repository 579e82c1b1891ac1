package app.tracking;

import app.model.EventPackage;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.model.EventModel;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects the built events and uploads them: when the upload timer fires, when as many events as
 * the count interval have gathered, and at once on flush or when the app goes to the background.
 */
public class ComponentCalls implements IObserver<Void> {
    public final EventQueueManager queueManager;
    public final UploadScheduler scheduler;
    public final Queue<EventModel> events = new ConcurrentLinkedQueue<>();

    public ComponentCalls(EventQueueManager queueManager, UploadScheduler scheduler) {
        this.queueManager = queueManager;
        this.scheduler = scheduler;
    }

    public void collect(EventModel event) {
        events.offer(event);
    }

    /**
     * Moves the collected events into the unsent packages, stores them and sends them all.
     */
    public synchronized void flush() {
        if (!events.isEmpty()) {
            Queue<EventModel> batch = new ConcurrentLinkedQueue<>();
            for (EventModel event; (event = events.poll()) != null; ) batch.offer(event);
            Queue<EventPackage> packages = new ConcurrentLinkedQueue<>(queueManager.pendingPackages);
            packages.offer(new EventPackage(batch));
            queueManager.pendingPackages = queueManager.batchEvents(packages);
        }
        queueManager.saveUnsentPackages();
        queueManager.flushUnsentPackages();
    }

    public void onBackground() {
        flush();
    }

    /**
     * Runs after every controller command: keeps the upload timer running with this as its
     * listener and uploads once the count interval is reached.
     */
    public void scheduleUpload() {
        synchronized (scheduler) {
            if (!scheduler.observers.contains(this)) scheduler.addObserver(this);
        }
        scheduler.startUploadTimer();
        if (events.size() >= scheduler.uploadCountInterval) flush();
    }

    @Override
    public void update(Void tick) {
        flush();
    }
}
