package io.selvedex.sdk.domain.model;

/**
 * Where a restartSDK / deleteUserDataAndStopSDK request stands with the server (see
 * DeeplinkUtils.getSyncStatus).
 */
public enum SyncStatus {
    NORMAL, INIT_RESTART_NOT_SYNCED, INIT_RESTART_SYNCED, DELETE_NOT_SYNCED, DELETE_SYNCED
}
