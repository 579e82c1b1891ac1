package app.wrapper;

import app.api.ActionApi;

/**
 * Sends the GDPR forget-me request again when the server has not confirmed it.
 */
public class ActionHandler {
    public final ActionApi api;

    public ActionHandler(ActionApi api) {
        this.api = api;
    }

    public void handle() {
        api.requestGdprForgetMe();
    }
}
