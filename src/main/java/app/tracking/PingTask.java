/*
 * One timer run of the repeating ping that SocketPingManager schedules: it sends a PingRequest to
 * the host given at construction. HTTP 200 and 201 are only logged.
 */
package app.tracking;

import app.socket.PingRequest;
import io.selvedex.sdk.component.AbxLog;

import java.net.HttpURLConnection;
import java.util.TimerTask;

/**
 * Repeated ping to host; the request body is rebuilt on every run so stored
 * config changes apply.
 */
public class PingTask extends TimerTask {
    public final SocketPingManager owner;
    public final String host;

    public PingTask(SocketPingManager owner, String host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void run() {
        PingRequest request = new PingRequest(this.host, owner.buildPingPayload());
        request.send();
        if (request.statusCode == HttpURLConnection.HTTP_OK) {
            AbxLog.d("SKB:: Sending igaw_id is complete.", true);
        } else if (request.statusCode == HttpURLConnection.HTTP_CREATED) {
            AbxLog.d("SKB:: Sending igaw_id is skipped.", true);
        } else {
            AbxLog.d("SKB:: Sending igaw_id is failed.", true);
            // Any other status calls the owner's stop, which cancels the whole timer, so no later
            // run happens.
            this.owner.stop();
        }
    }
}
