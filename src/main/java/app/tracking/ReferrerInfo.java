/*
 * Mutable holder for install referrer results written by InstallReferrerListener. Both timestamps
 * start at -1 and keep it unless the service returns a nonzero value, while referrer and
 * trackingId stay null until they are set.
 */
package app.tracking;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

import io.selvedex.sdk.component.AbxLog;

public class ReferrerInfo {
    public long clickTimestamp;
    public long installTimestamp;
    public String referrer;
    public String trackingId;
    public Context context;

    public ReferrerInfo(Context context) {
        clickTimestamp = -1;
        installTimestamp = -1;
        this.context = context;
    }

    /**
     * Logs the name of each known response code; any other code returns without logging.
     */
    public static void logResponseCode(ReferrerInfo referrer, int responseCode) {
        switch(responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                AbxLog.d("InstallReferrerResponse : SERVICE_DISCONNECTED", true);
                return;
            case InstallReferrerClient.InstallReferrerResponse.OK:
                AbxLog.d("InstallReferrerResponse : OK", true);
                return;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                AbxLog.d("InstallReferrerResponse : SERVICE_UNAVAILABLE", true);
                return;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                AbxLog.d("InstallReferrerResponse : FEATURE_NOT_SUPPORTED", true);
                return;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                AbxLog.d("InstallReferrerResponse : DEVELOPER_ERROR", true);
                return;
            default:
                return;
        }
    }
}
