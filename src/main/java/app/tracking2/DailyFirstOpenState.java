/*
 * Holds the mutable state shared with the daily-first-open timer task: storage and API handles,
 * the cached previous date, a lazily loaded send flag and the observer list. It registers itself
 * with the lifecycle registry as a plugin on construction.
 */
package app.tracking2;

import app.api.ActionApi;
import app.tracking.LifecycleRegistry;
import app.tracking.Plugin;
import data.registry.DataRegistry;
import io.selvedex.sdk.component.IObserver;
import app.event.ActionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DailyFirstOpenState implements Plugin {

    public Timer timer;
    public String previousDate = null;
    /**
     * Null means the flag has not yet been read from storage.
     */
    public Boolean sendDailyFirstOpen;
    public DataRegistry storage;
    public ActionApi repository;
    public List<IObserver<ActionEvent>> observers;

    public DailyFirstOpenState(DataRegistry storage, ActionApi repository) {
        this.storage = storage;
        this.repository = repository;
        this.observers = new ArrayList<>();

        LifecycleRegistry.getInstance().register(this);
    }

    @Override
    public void stop() {
        // Nulling after cancel lets a later schedule tell that no timer is live.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
