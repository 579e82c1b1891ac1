/*
 * Sends an HTTP ping carrying a device identifier to a host read from storage. After one
 * successful ping it keeps repeating it with a Timer of PingTasks. The constructor registers with
 * LifecycleRegistry, so a global stop cancels the timer, and a failed ping stops it as well. A
 * stored version number picks the payload format, and the first ping and every repeat rebuild the
 * payload from storage.
 */
package app.tracking;

import app.socket.PingRequest;
import app.socket.SocketClient;
import app.util.DeeplinkUtils;
import app.util.PayloadEncoder;
import data.registry.DataRegistry;
import data.storage.StorageKey;
import io.selvedex.sdk.component.AbxLog;

import java.net.HttpURLConnection;
import java.util.Timer;

import javax.annotation.Nullable;

public class SocketPingManager implements Plugin{
    public DataRegistry storage;
    public SocketClient socketManager;
    @Nullable public Timer pingTimer;

    public SocketPingManager(DataRegistry storage) {
        this.storage = storage;
        LifecycleRegistry.getInstance().register(this);
        socketManager = new SocketClient(storage, new SocketClient.SocketStateListener() {});
    }

    @Override
    public synchronized void stop() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    public final String buildPingPayload() {
        String igawId = storage.getString(StorageKey.STRING_IGAW_ID, null);
        String rawGaid = storage.getString(StorageKey.STRING_GAID, null);
        String rawOSPayload = "\"os\":\"0\",\"ccode\":\"C03000\"";
        int gaidPayloadVersion = storage.getInt(StorageKey.INT_S3_CONFIG_SK_PING_VERSION, -1);

        // Version 0 sends the stored igaw id as it is, possibly null. Version 1 needs a stored
        // GAID and adds the encoded OS fragment after fixed markers. Any other version gives null,
        // including the -1 default when none is stored.
        switch(gaidPayloadVersion) {
            case 0: {
                return igawId;
            }
            case 1: {
                if(rawGaid != null) {
                    String encoded = PayloadEncoder.encode(rawOSPayload);
                    return "0001" + rawGaid + "0036" + encoded;
                }
                return null;
            }
            default: return null;
        }
    }

    public void sendPing() {
        // Returns before any request when the stored settings forbid connecting; nothing is
        // scheduled or cancelled then.
        if(DeeplinkUtils.shouldSkipConnection(storage, () -> {})) {
            AbxLog.d("SKB:: Cannot connect due to gdpr setting || DRState. Cancel repeat.", true);
            return;
        }

        AbxLog.d("SKB:: Wifi is connected!", true);
        String socketHost = storage.getString(StorageKey.STRING_S3_CONFIG_SK_IP_PORT, "12700000000104200");
        PingRequest request = new PingRequest(socketHost, buildPingPayload());

        // In the paused state the request is not sent and no repeat is scheduled.
        if (DeeplinkUtils.isPaused(socketManager.storage)) {
            AbxLog.d("SocketClientManager :: Skip request due to pause state", true);
        } else {
            request.send();
            int statusCode = request.statusCode;
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
                AbxLog.d("SKB:: Connect fail! Cancel repeat!", true);
                stop();
            } else {
                // First request succeeded: repeat the ping periodically
                String pingHost = storage.getString(StorageKey.STRING_S3_CONFIG_SK_IP_PORT, "12700000000104200");
                int pingPeriod = storage.getInt(StorageKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, 300);
                synchronized (this) {
                    if (pingTimer == null) {
                        pingTimer = new Timer();
                    }
                    // Example: the default 300 seconds gives 300000 ms, used both as the delay
                    // before the first repeat and as the period. Each successful call adds another
                    // repeating task to the existing timer.
                    long periodMillis = pingPeriod * 1000;
                    pingTimer.schedule(new PingTask(this, pingHost), periodMillis, periodMillis);
                    AbxLog.d("SKB:: Connect success, ping period " + pingPeriod + "s, start repeat!", true);
                }
            }
        }
    }
}
