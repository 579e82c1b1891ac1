/*
 * Per-key callback that DataRegistry.putUnit calls with the replaced value, null when none
 * existed, and the accepted new value.
 */
package data.registry;

import data.storage.ConfigValue;

import javax.annotation.Nullable;

@FunctionalInterface
public interface DataChangeListener {
    void onChanged(@Nullable final ConfigValue old, ConfigValue newItem);
}
