package io.selvedex.sdk.domain.model;

/**
 * The id whose hash picks the sampling bucket of a device.
 */
public enum SamplingKeyType {
    ADID
}
