package io.selvedex.sdk.domain.model;

import java.util.Map;

/**
 * Snapshot of the user properties; id is the user id or null.
 */
public class UserPropertyModel {
    public final String id;
    public final Map<String, Object> properties;

    public UserPropertyModel(String id, Map<String, Object> properties) {
        this.id = id;
        this.properties = properties;
    }
}
