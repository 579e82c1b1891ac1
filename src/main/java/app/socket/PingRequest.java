/*
 * Turns the digit-coded host into an HTTP URL, posts the payload once with five-second timeouts,
 * and keeps the response status for the caller to read after send returns.
 */
package app.socket;

import io.selvedex.sdk.component.AbxLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One socket ping. The host comes as 17 digits, four 3-digit address parts and a 5-digit port:
 * "12700000000104200" is 127.0.0.1:4200. statusCode is the HTTP status, or -1 when the ping
 * could not be made.
 */
public class PingRequest {
    public final String host;
    public final String payload;
    public int statusCode = -1;

    public PingRequest(String host, String payload) {
        this.host = host;
        this.payload = payload;
    }

    public void send() {
        // A missing host, a host that is not exactly 17 digits or a missing payload sends nothing,
        // and statusCode stays -1.
        if (host == null || !host.matches("\\d{17}") || payload == null) return;
        // Integer.parseInt drops leading zeros, so a part "001" becomes "1" in the address.
        String address = Integer.parseInt(host.substring(0, 3)) + "." + Integer.parseInt(host.substring(3, 6)) + "."
                + Integer.parseInt(host.substring(6, 9)) + "." + Integer.parseInt(host.substring(9, 12));
        HttpURLConnection conn = null;
        try {
            // The last five digits are the port: "04200" becomes 4200.
            conn = (HttpURLConnection) new URL("http://" + address + ":" + Integer.parseInt(host.substring(12)) + "/").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the answer, bounded by the read timeout; a timeout lands
            // in the catch and leaves statusCode at -1.
            statusCode = conn.getResponseCode();
        } catch (Exception e) {
            AbxLog.d("SKB:: ping failed: " + e, true);
        } finally {
            // The connection is closed whether the ping worked or failed.
            if (conn != null) conn.disconnect();
        }
    }
}
