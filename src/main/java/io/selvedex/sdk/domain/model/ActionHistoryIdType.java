package io.selvedex.sdk.domain.model;

/**
 * Whose action history is asked for: the device (ADID) or the signed-in user.
 */
public enum ActionHistoryIdType {
    ADID, USER_ID
}
