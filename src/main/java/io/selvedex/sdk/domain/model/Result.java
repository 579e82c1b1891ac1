package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.IObserver;

/**
 * Outcome of an SDK operation: a Success holding a value or an Error holding an exception. The
 * handlers run at once on the calling thread and return this result for chaining.
 */
public abstract class Result<T> {
    public abstract boolean isSucceeded();

    public Result<T> onSuccess(IObserver<? super T> observer) {
        if (isSucceeded()) observer.update(((Success<T>) this).value);
        return this;
    }

    public Result<T> onFailure(IObserver<? super Exception> observer) {
        if (!isSucceeded()) observer.update(((Error<T>) this).exception);
        return this;
    }

    public Result<T> onComplete(Runnable action) {
        action.run();
        return this;
    }
}
