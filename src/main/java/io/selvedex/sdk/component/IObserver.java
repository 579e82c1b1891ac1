package io.selvedex.sdk.component;

/**
 * Receives one value from whatever it is registered with.
 */
public interface IObserver<T> {
    void update(T value);
}
