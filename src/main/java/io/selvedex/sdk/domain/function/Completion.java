package io.selvedex.sdk.domain.function;

/**
 * Called once with the outcome of an asynchronous SDK call.
 */
public interface Completion<T> {
    void handle(T result);
}
