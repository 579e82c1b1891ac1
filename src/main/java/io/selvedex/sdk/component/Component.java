/*
 * Declares the accessors that ComponentImpl fills. Because ComponentException is checked, every
 * caller has to handle a missing part at each call. context() and dataRegistry() are short aliases
 * that delegate to getContext and getDataRegistry, so an implementation only overrides the
 * get-prefixed methods.
 */
package io.selvedex.sdk.component;

import android.content.Context;

import app.tracking.ComponentCalls;
import app.tracking.EventSampler;
import app.tracking.Payload;
import app.tracking2.DailyFirstOpenState;
import app.tracking2.DeeplinkHandler;
import app.tracking2.SessionManager;
import data.registry.DataRegistry;

/**
 * The SDK's working parts. A getter throws ComponentException while its part does not exist, that
 * is before start or after the SDK was disabled.
 */
public interface Component {
    class ComponentException extends Exception {
        public ComponentException(String message) {
            super(message);
        }
    }

    Context getContext() throws ComponentException;

    DataRegistry getDataRegistry() throws ComponentException;

    Payload getPayload() throws ComponentException;

    ComponentCalls getComponentCalls() throws ComponentException;

    EventSampler getEventSampler() throws ComponentException;

    SessionManager sessionManager() throws ComponentException;

    DeeplinkHandler deeplinkHandler() throws ComponentException;

    DailyFirstOpenState dailyFirstOpenState() throws ComponentException;

    /**
     * Default aliases route through the get-prefixed methods, so they throw in the same cases.
     */
    default Context context() throws ComponentException {
        return getContext();
    }

    default DataRegistry dataRegistry() throws ComponentException {
        return getDataRegistry();
    }
}
