package io.selvedex.sdk.domain.model;

/**
 * The value of a successful result that carries no data.
 */
public final class Empty {
}
