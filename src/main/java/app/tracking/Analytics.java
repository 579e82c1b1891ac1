package app.tracking;

/**
 * Where the SDK reports what it tracked to the app.
 */
public class Analytics {
    public static class DeeplinkAnalytics {
        public static final DeeplinkObservable sender = DeeplinkObservable.Holder.INSTANCE;
    }
}
