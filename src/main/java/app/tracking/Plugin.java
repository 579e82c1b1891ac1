package app.tracking;

/**
 * A running part of the SDK (timer, socket ping) that LifecycleRegistry stops when the SDK is
 * disabled.
 */
public interface Plugin {
    void stop();
}
