/*
 * Wraps the live property map; getJson builds JSON from it and toModel copies it into a
 * UserPropertyModel snapshot.
 */
package io.selvedex.sdk.domain.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The live user properties, values carrying their type prefix ("string:abc").
 */
public class UserProperties {
    public final Map<String, Object> values;

    public UserProperties(Map<String, Object> values) {
        this.values = values;
    }

    public JSONObject getJson() {
        return new JSONObject(values);
    }

    public UserPropertyModel toModel() {
        Object userId = values.get("user_id");
        // Every "string:" in the id text is removed, so "string:u42" becomes "u42"; the map is
        // copied, so keys added to or removed from values later do not reach the model.
        return new UserPropertyModel(userId == null ? null : String.valueOf(userId).replace("string:", ""), new HashMap<>(values));
    }
}
