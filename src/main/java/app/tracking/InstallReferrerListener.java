/*
 * Fills a ReferrerInfo from the install referrer service once the client connection is set up,
 * then releases a thread waiting on the CountDownLatch. On a successful setup it reads the
 * referrer string, takes the abx_tid query value out of it, and copies the click and install-begin
 * timestamps. On any other response it only logs the code. Every path through the setup callback
 * ends the client connection and counts the latch down.
 */
package app.tracking;

import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class InstallReferrerListener implements InstallReferrerStateListener {
    public final ReferrerInfo referrerInfo;
    public final InstallReferrerClient client;
    public final CountDownLatch latch;

    public InstallReferrerListener(ReferrerInfo referrerInfo, InstallReferrerClient client, CountDownLatch latch) {
        this.referrerInfo = referrerInfo;
        this.client = client;
        this.latch = latch;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                ReferrerDetails response = this.client.getInstallReferrer();
                if (response != null) {
                    // The referrer is stored even when null or empty; the checks below only guard
                    // the parsing.
                    referrerInfo.referrer = response.getInstallReferrer();

                    // Read abx_tid from the referrer's query string
                    if (!CommonUtils.isNullOrEmpty(referrerInfo.referrer)) {
                        try {
                            // The referrer comes as a bare query string, so a fixed scheme, host
                            // and "?" are put in front to let Uri parse it; trackingId is set only
                            // when abx_tid is present and non-empty.
                            Uri tmpReferrerUri = Uri.parse("http://referrer.example?" + referrerInfo.referrer);
                            String abx_tid = tmpReferrerUri.getQueryParameter("abx_tid");
                            if (!CommonUtils.isNullOrEmpty(abx_tid))
                                referrerInfo.trackingId = abx_tid;
                        } catch (Exception e) {
                            AbxLog.e(Arrays.toString(e.getStackTrace()), true);
                        }
                    }

                    long clickTimestamp = response.getReferrerClickTimestampSeconds();
                    // A zero timestamp is not copied, so the -1 set by the ReferrerInfo
                    // constructor stays.
                    if (clickTimestamp != 0) {
                        referrerInfo.clickTimestamp = clickTimestamp;
                    }

                    long installTimestamp = response.getInstallBeginTimestampSeconds();
                    if (installTimestamp != 0) {
                        referrerInfo.installTimestamp = installTimestamp;
                    }
                }
            } catch (RemoteException e) {
                AbxLog.e(Arrays.toString(e.getStackTrace()), true);
            }

            // These run even after a RemoteException, so the waiting thread is released with
            // whatever fields were filled.
            this.client.endConnection();
            this.latch.countDown();
        } else {
            ReferrerInfo.logResponseCode(this.referrerInfo, responseCode);
            this.client.endConnection();
            this.latch.countDown();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A disconnect logs and releases the latch without ending the connection.
        ReferrerInfo.logResponseCode(this.referrerInfo, InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED);
        this.latch.countDown();
    }
}
