/*
 * Maps one value of type T to a value of type U.
 */
package app.functional;

public interface Mapper<T, U> {
    U apply(T value);
}
