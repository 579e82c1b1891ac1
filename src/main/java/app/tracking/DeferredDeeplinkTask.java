/*
 * A Runnable that gives one stored deeplink to every observer registered on the given dispatcher
 * at the moment it runs, on whichever thread runs it.
 */
package app.tracking;

import io.selvedex.sdk.component.IObserver;

public class DeferredDeeplinkTask implements Runnable {
    public final DeferredDispatcher dispatcher;
    public final String deeplink;

    public DeferredDeeplinkTask(DeferredDispatcher dispatcher, String deeplink) {
        this.dispatcher = dispatcher;
        this.deeplink = deeplink;
    }

    @Override
    public void run() {
        for (IObserver<String> observer : dispatcher.observers) observer.update(deeplink);
    }
}
