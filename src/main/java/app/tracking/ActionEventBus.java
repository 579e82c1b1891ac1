/*
 * Sends user actions to observers on the Android main thread. dispatchAction puts its four
 * arguments into a new map, keyed by the parameter names, then posts a task to the main looper
 * that hands that map to each observer in list order. The shared instance is built on first use of
 * the nested holder class.
 */
package app.tracking;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.component.IObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionEventBus {
    public static class ActionBusHolder {
        public static final ActionEventBus instance = new ActionEventBus();
    }

    public List<IObserver<HashMap<String, Object>>> observers;
    public Handler mainHandler;

    public ActionEventBus() {
        observers = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void notifyObservers(HashMap<String, Object> actionPkg) {
        for(IObserver<HashMap<String, Object>> observer : observers) {
            observer.update(actionPkg);
        }
    }

    public void dispatchAction(String actionId, String actionType, String actionArg, boolean isClosed) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("actionId", actionId);
        paramsMap.put("actionType", actionType);
        paramsMap.put("actionArg", actionArg);
        paramsMap.put("isClosed", isClosed);

        // Posting returns at once on any thread, and each dispatch gets its own map, so observers
        // never see a later call's values.
        mainHandler.post(() -> {
            ActionEventBus.this.notifyObservers(paramsMap);
        });
    }
}
