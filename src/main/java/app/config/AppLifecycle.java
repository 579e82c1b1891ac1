package app.config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide flags of the app and its in-app messages. Several names stand for one flag and
 * share its AtomicBoolean: foreground = inForeground = ShownState.visible, and inAppShown =
 * ShownState.shown (modal and full-screen messages; slide-up ones use inAppMessageShown).
 */
public class AppLifecycle {
    public static class Holder {
        public static final AppLifecycle INSTANCE = new AppLifecycle();
    }

    public static class AppLifecycleHolder {
        public static final AppLifecycle INSTANCE = Holder.INSTANCE;

        public static class ShownState {
            public static final AtomicBoolean shown = new AtomicBoolean(false);
            public static final AtomicBoolean inAppMessageShown = new AtomicBoolean(false);
            public static final AtomicBoolean visible = new AtomicBoolean(false);
            public static final AtomicBoolean restartPending = new AtomicBoolean(false);
        }
    }

    public final AtomicBoolean foreground = AppLifecycleHolder.ShownState.visible;
    public final AtomicBoolean inForeground = foreground;
    public final AtomicBoolean sessionStarted = new AtomicBoolean(false);
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final AtomicBoolean pushOpened = new AtomicBoolean(false);
    public final AtomicBoolean inAppShown = AppLifecycleHolder.ShownState.shown;
}
