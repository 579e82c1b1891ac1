/*
 * Runs a throwing supplier and wraps the result in a Maybe; any exception yields EMPTY, and a null
 * result gives an empty Maybe.
 */
package app.tracking;

import io.selvedex.sdk.component.ThrowingSupplier;

public class SafeCall<T, E extends Exception> {

    public static <T, E extends Exception> Maybe<T> runSafely(ThrowingSupplier<T, E> func) {
        try {
            T res = func.get();
            return new Maybe<>(res);
        } catch (Exception e) {
            return (Maybe<T>) Maybe.EMPTY;
        }
    }
}
