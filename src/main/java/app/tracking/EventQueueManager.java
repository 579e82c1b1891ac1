/*
 * Keeps a queue of event packages that still have to be sent, persists it to the config store and
 * replays it. On construction the stored JSON is parsed and rebatched into packages of at most ten
 * events, keeping only the last thousand. saveUnsentPackages writes the current queue back under
 * the same storage key. flushUnsentPackages drains it through the sender, giving each package its
 * own SendCallback.
 */
package app.tracking;

import app.model.EventPackage;
import app.util.DeeplinkUtils;
import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.SyncStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueueManager {
    public EventSender sender;
    public DataRegistry configStore;
    public Queue<EventPackage> pendingPackages;
    public HashSet<String> seenKeys;

    public EventQueueManager(EventSender sender, DataRegistry configStore) {
        // configStore must be set before loadUnsentPackages runs two lines below, because loading
        // reads from it.
        this.configStore = configStore;
        this.sender = sender;
        this.pendingPackages = loadUnsentPackages();
        AbxLog.d("getPreviousPackageQueue : " + pendingPackages.size(), true);
        this.seenKeys = new HashSet<>();
    }

    /**
     * Flattens every event of every package in order, drops from the head until at most 1000
     * remain, then cuts them into new packages of ten. Example: 1005 events lose the first 5 and
     * become 100 full packages; 23 events become packages of 10, 10 and 3; an empty input gives an
     * empty queue.
     */
    public final Queue<EventPackage> batchEvents(Queue<EventPackage> eventPackages) {
        Queue<EventModel> eventQueue = new ConcurrentLinkedQueue<>();
        for(EventPackage package_ : eventPackages) {
            eventQueue.addAll(package_.events);
        }

        // poll removes the head, so the events discarded are the earliest ones in input order.
        while(eventQueue.size() > 1000) {
            eventQueue.poll();
        }

        Queue<EventPackage> dispatchQueue = new ConcurrentLinkedQueue<>();
        Queue<EventModel> currentBatch = new ConcurrentLinkedQueue<>();
        for(EventModel entry : eventQueue) {
            currentBatch.add(entry);
            if (currentBatch.size() == 10) {
                dispatchQueue.add(new EventPackage(currentBatch));
                currentBatch = new ConcurrentLinkedQueue<>();
            }
        }
        // A final batch under ten still becomes a package, since the check above fires only at
        // exactly ten.
        if (!currentBatch.isEmpty()) {
            dispatchQueue.add(new EventPackage(currentBatch));
        }

        return dispatchQueue;
    }

    public final Queue<EventPackage> loadUnsentPackages() {
        JSONArray packageArray = null;

        // A missing key means nothing was saved, and JSON that fails to parse is logged; both
        // cases yield an empty queue.
        String json = configStore.getString(StorageKey.STRING_UNSENT_EVENTPACKAGES, null);
        if(json == null) {
            return new ConcurrentLinkedQueue<>();
        } else {
            try {
                packageArray = new JSONArray(json);
            } catch (JSONException e) {
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
            }
        }

        if(packageArray == null) {
            return new ConcurrentLinkedQueue<>();
        }


        Queue<EventPackage> storedPackages = new ConcurrentLinkedQueue<>();

        // The try wraps the whole loop, so an error stops parsing there but keeps the packages
        // already read; null results from fromJson are skipped.
        try {
            for (int i = 0; i < packageArray.length(); ++i) {
                EventPackage parsedPackage = EventPackage.fromJson(packageArray.getJSONObject(i));
                if (parsedPackage != null) {
                    storedPackages.offer(parsedPackage);
                }
            }
        } catch (Exception e) {
            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
        }

        return batchEvents(storedPackages);
    }

    /**
     * Writes each pending package as an object holding an "eventModels" array, skipping null
     * events and any package that fails to serialize, and overwrites the stored value; the
     * in-memory queue is not changed.
     */
    public void saveUnsentPackages() {
        JSONArray packageArray = new JSONArray();
        for(EventPackage package_ : pendingPackages) {
            try {
                JSONObject packageJson = new JSONObject();
                JSONArray eventArray = new JSONArray();
                for (EventModel event : package_.events) {
                    if (event != null) {
                        eventArray.put(event.getJson());
                    }
                }
                packageJson.put("eventModels", eventArray);
                packageArray.put(packageJson);
            } catch (JSONException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }
        }

        ConfigValue unsentPackages = new ConfigValue(StorageKey.STRING_UNSENT_EVENTPACKAGES, packageArray.toString(), 5, EventQueueManager.class.getName(), true);
        configStore.putUnit(unsentPackages);
    }

    public void flushUnsentPackages() {
        // While the sync status is INIT_RESTART_NOT_SYNCED nothing is sent and the queue stays as
        // it is.
        if(DeeplinkUtils.getSyncStatus(configStore) == SyncStatus.INIT_RESTART_NOT_SYNCED) {
            AbxLog.d("Initializing restart not synced! Cannot send events.", true);
            return;
        }

        // The count is fixed before the loop, so only what was queued at the start is sent;
        // packages added during the loop wait for the next flush.
        final int packageCount = pendingPackages.size();
        for(int i = 0; i < packageCount; ++i) {
            final EventPackage unsent = pendingPackages.poll();
            sender.send(unsent, new SendCallback(this));
        }
    }
}
