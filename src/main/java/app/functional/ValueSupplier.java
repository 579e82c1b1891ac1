/*
 * Supplies a value of type T without taking any input.
 */
package app.functional;

public interface ValueSupplier<T> {
    T get();
}
