package app.wrapper;

import app.api.ActionApi;

/**
 * Starts what the API runs in the background once the SDK is active: the network watch that
 * drives the socket ping.
 */
public class ApiStarter {
    public final ActionApi api;

    public ApiStarter(ActionApi api) {
        this.api = api;
    }

    public void start() {
        api.registerNetworkCallback();
    }
}
