/*
 * Collects user property changes in a thread-safe FIFO queue, so callers on any thread can add
 * changes while a consumer drains them in insertion order.
 */
package io.selvedex.sdk.domain.model;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A batch of user property changes, applied in order by Payload.applyChanges.
 */
public class UserEvent {
    public enum ChangeType { SET, UNSET }

    public static class Change {
        public final ChangeType type;
        public final String key;
        public final Object value;

        public Change(ChangeType type, String key, Object value) {
            this.type = type;
            this.key = key;
            this.value = value;
        }
    }

    public final Queue<Change> changes = new ConcurrentLinkedQueue<>();

    /**
     * Each call queues a new change even for a key already queued, so setting one key twice leaves
     * both changes in call order.
     */
    public void set(String key, Object value) {
        changes.offer(new Change(ChangeType.SET, key, value));
    }
}
