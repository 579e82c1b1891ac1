/*
 * Holds one shared instance that passes each deeplink to a list of observers. Each track call
 * posts one task to the main looper, and that task calls the observers there in list order.
 */
package app.tracking;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each opened SDK deeplink to the app's observers, on the main thread.
 */
public class DeeplinkObservable {
    public static class Holder {
        public static final DeeplinkObservable INSTANCE = new DeeplinkObservable();
    }

    /**
     * The copy-on-write list lets observers be added or removed while a posted loop is iterating
     * over it.
     */
    public final List<IObserver<String>> observers = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void track(String deeplink) {
        handler.post(() -> {
            for (IObserver<String> observer : observers) observer.update(deeplink);
        });
    }
}
