package display;

import app.config.AppLifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether an in-app message is on screen; the same flag the message factories keep in AppLifecycle.
 */
public class DisplayState {
    public static class Holder {
        public static final DisplayState instance = new DisplayState();
    }

    public final AtomicBoolean shown = AppLifecycle.AppLifecycleHolder.ShownState.shown;
}
