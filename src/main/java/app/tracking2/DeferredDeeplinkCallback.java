/*
 * Listener for the deferred deeplink request. On success it logs and queues a DeferredDeeplinkTask
 * with the deeplink on the shared dispatcher's handler. On failure it only logs the response code.
 * The constructor ignores its argument.
 */
package app.tracking2;

import app.tracking.DeferredDeeplinkTask;
import app.tracking.DeferredDispatcher;
import network.DeferredDeeplinkApi;
import io.selvedex.sdk.component.AbxLog;

public class DeferredDeeplinkCallback implements DeferredDeeplinkApi.DeferredDeeplinkListener {

    public DeferredDeeplinkCallback(InitParams params) {

    }

    @Override
    public void onDeferredDeeplinkSuccess(String deeplink, int responseCode) {
        AbxLog.d("Terminated FirstOpen", true);
        AbxLog.i("API getDeferredDeeplink connectSuccess !! " + deeplink, true);
        DeferredDispatcher dispatcher = DeferredDispatcher.Holder.INSTANCE;
        // The deeplink is handed to the dispatcher's handler, not processed in this callback.
        dispatcher.handler.post(new DeferredDeeplinkTask(dispatcher, deeplink));
    }

    @Override
    public void onDeferredDeeplinkFailure(int responseCode) {

        AbxLog.d("Terminated FirstOpen", true);

        AbxLog.w("API getDeferredDeeplink connectFail !! ", true);
        AbxLog.d("DeferredDeeplink responseCode : " + responseCode, true);
    }
}
