/*
 * Wraps an analytics SDK behind a small static API. Callers fill AttrModel's JSONObject through
 * chained setAttrs calls and pass it to event, or wrap it in CommonProperties.SignUp for
 * Common.signUp, which posts a "sign_up" event to CoreWrapper. setEventUploadTimeInterval hands
 * CoreWrapper the enum's millisecond value.
 */
package com.igaworks.v2.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.CoreWrapper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's event API of the bundled analytics SDK, handed on to CoreWrapper.
 */
public class AdBrixRm {
    public static class AttrModel {
        public final JSONObject attrs = new JSONObject();

        /**
         * Returns this so calls chain; a put that throws JSONException is logged and skipped, and
         * the attributes added earlier stay in place.
         */
        public AttrModel setAttrs(String key, Object value) {
            try {
                attrs.put(key, value);
            } catch (JSONException e) {
                AbxLog.w("AttrModel: " + key + " is not stored: " + e, false);
            }
            return this;
        }
    }

    public enum CommonSignUpChannel { Google }

    public static class CommonProperties {
        public static class SignUp {
            public AttrModel attrModel = new AttrModel();

            public SignUp setAttrModel(AttrModel attrModel) {
                this.attrModel = attrModel;
                return this;
            }
        }
    }

    public static class Common {
        /**
         * The "sign_up" event with the channel in abx:sign_channel next to the given attributes.
         */
        public static void signUp(CommonSignUpChannel channel, CommonProperties.SignUp properties) {
            // The channel goes in first, so a property also named abx:sign_channel overwrites it
            // in the loop below; properties must be non-null.
            JSONObject params = new AttrModel().setAttrs("abx:sign_channel", channel.name()).attrs;
            try {
                // If one copy throws, the keys not yet copied are dropped, but the event below is
                // still posted with what was copied.
                for (Iterator<String> keys = properties.attrModel.attrs.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, properties.attrModel.attrs.get(key));
                }
            } catch (JSONException e) {
                AbxLog.w("signUp: " + e, false);
            }
            CoreWrapper.postAbxEvent("sign_up", params);
        }
    }

    /**
     * How long events may wait before they are uploaded, in milliseconds.
     */
    public enum SelveDexEventUploadTimeInterval {
        /**
         * 120000 ms, that is two minutes.
         */
        MAX(120000);

        public final int millis;

        SelveDexEventUploadTimeInterval(int millis) {
            this.millis = millis;
        }
    }

    public static void event(String eventName, AttrModel attrModel) {
        // A null model sends a null attribute object rather than an empty one.
        CoreWrapper.event(eventName, attrModel == null ? null : attrModel.attrs);
    }

    public static void setEventUploadTimeInterval(SelveDexEventUploadTimeInterval interval) {
        CoreWrapper.setTimeInterval(interval.millis);
    }
}
