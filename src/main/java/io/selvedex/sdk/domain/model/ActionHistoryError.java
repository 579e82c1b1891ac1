/*
 * Fixed failure kinds of the action history calls, each with readable text.
 */
package io.selvedex.sdk.domain.model;

/**
 * Failures of the action history (push inbox) calls.
 */
public enum ActionHistoryError {
    NO_APPKEY_ERROR("appKey is not set"),
    NULL_ID_ERROR("no id for the requested action history type"),
    NULL_RESPONSE_ERROR("action history server gave no response"),
    NULL_ACTION_HISTORY_API_MODEL_ERROR("action history request could not be built"),
    SQLITE_QUERY_ERROR("action history database query failed"),
    SYNC_SERVER_ERROR("action history could not be fetched from the server"),
    DELETE_REMOTE_DB_FAIL_ERROR("action history could not be deleted on the server");

    public final String message;

    ActionHistoryError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        // For example, SQLITE_QUERY_ERROR gives "SQLITE_QUERY_ERROR: action history database query
        // failed".
        return name() + ": " + message;
    }

    public <T> Result<T> getError() {
        // Wraps that text in a plain Exception inside an Error result.
        return Error.of(getErrorMessage());
    }
}
