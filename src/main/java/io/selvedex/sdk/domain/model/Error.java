/*
 * A failed Result holding an exception. of(String) wraps the message in a plain Exception, and
 * isSucceeded always returns false.
 */
package io.selvedex.sdk.domain.model;

public class Error<T> extends Result<T> {
    public final Exception exception;

    public Error(Exception exception) {
        this.exception = exception;
    }

    public static <T> Result<T> of(String message) {
        return new Error<>(new Exception(message));
    }

    public static <T> Result<T> of(Exception exception) {
        return new Error<>(exception);
    }

    @Override
    public boolean isSucceeded() {
        return false;
    }
}
