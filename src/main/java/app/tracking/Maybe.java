/*
 * Small optional value that is empty when its value is null; of and map return the shared EMPTY
 * instance in that case. map calls the mapper only on a present value and turns a null result into
 * EMPTY, so a chain of maps stops at the first missing step. orElseGet calls its supplier only
 * when the value is empty.
 */
package app.tracking;

import app.functional.Mapper;
import app.functional.ValueSupplier;
import io.selvedex.sdk.component.IObserver;

import java.util.Objects;

public class Maybe<T> {
    public static final Maybe<?> EMPTY = new Maybe<>();
    public final T value;

    public Maybe() {
        this.value = null;
    }

    /**
     * Also accepts null, giving an instance that is not EMPTY but still reports not present.
     */
    public Maybe(T value) {
        this.value = value;
    }

    public static <T> Maybe<T> of(T value) {
        if (value == null) {
            return (Maybe<T>) EMPTY;
        } else {
            return new Maybe<>(value);
        }
    }

    public <U> Maybe<U> map(Mapper<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent())
            return (Maybe<U>) EMPTY;
        else {
            return Maybe.of(mapper.apply(value));
        }
    }

    public boolean isPresent() {
        return value != null;
    }

    public void ifPresent(IObserver<? super T> observer) {
        if (value != null)
            observer.update(value);
    }

    // The SDK calls ifPresent under these two names as well.
    public void observe(IObserver<? super T> observer) { ifPresent(observer); }

    public void then(IObserver<? super T> observer) { ifPresent(observer); }

    public T orElseGet(ValueSupplier<? extends T> supplier) {
        return isPresent() ? value : supplier.get();
    }

    public T orElse(T other) {
        return isPresent() ? value : other;
    }
}
