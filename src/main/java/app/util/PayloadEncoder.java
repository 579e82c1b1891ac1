package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class PayloadEncoder {
    /**
     * Base64 of the UTF-8 bytes, on one line, as the socket ping payload carries it.
     */
    public static String encode(String payload) {
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
