/*
 * Receives one of three outcomes, each carrying a message string.
 */
package app.tracking;

public interface StatusCallback {
    void onResult(String message);
    void onFailure(String message);
    void onCancel(String message);
}
