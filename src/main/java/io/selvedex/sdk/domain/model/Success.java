/*
 * The success side of Result: isSucceeded always returns true, which lets Result.onSuccess cast to
 * this class and read value.
 */
package io.selvedex.sdk.domain.model;

public class Success<T> extends Result<T> {
    public final T value;

    public Success(T value) {
        this.value = value;
    }

    public static <T> Result<T> of(T value) {
        return new Success<>(value);
    }

    public static Result<Empty> empty() {
        return new Success<>(new Empty());
    }

    @Override
    public boolean isSucceeded() {
        return true;
    }
}
