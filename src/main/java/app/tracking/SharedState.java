package app.tracking;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared flag, initially false, plus an attributes map that the constructor does not create.
 */
public class SharedState {

    public static class SharedStateHolder {
        public static final SharedState instance = new SharedState();
    }

    public AtomicBoolean flag;
    public Map<String, Object> attributes;

    public SharedState() {
        flag = new AtomicBoolean(false);
    }
}
