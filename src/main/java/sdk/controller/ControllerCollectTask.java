/*
 * Extends CollectTask with one callback, onCollected, taking no arguments.
 */
package sdk.controller;

import app.collect.CollectTask;

public interface ControllerCollectTask extends CollectTask {
    void onCollected();
}
