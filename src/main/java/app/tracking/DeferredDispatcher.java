package app.tracking;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the deferred deeplink of a new install to the app's observers on the main thread.
 */
public class DeferredDispatcher {
    public static class Holder {
        public static final DeferredDispatcher INSTANCE = new DeferredDispatcher();
    }

    public final List<IObserver<String>> observers = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
}
