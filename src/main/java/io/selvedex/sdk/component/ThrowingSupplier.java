package io.selvedex.sdk.component;

/**
 * A supplier whose get may fail with E, as the Component getters do.
 */
public interface ThrowingSupplier<T, E extends Exception> {
    T get() throws E;
}
