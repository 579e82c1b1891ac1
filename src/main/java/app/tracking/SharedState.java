package app.tracking;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether a received push waits to be opened (initially false), plus the push's attributes map,
 * which the constructor does not create.
 */
public class SharedState {

    public static class SharedStateHolder {
        public static final SharedState instance = new SharedState();
    }

    public AtomicBoolean pushOpenPending;
    public Map<String, Object> attributes;

    public SharedState() {
        pushOpenPending = new AtomicBoolean(false);
    }
}
