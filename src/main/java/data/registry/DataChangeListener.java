package data.registry;

import model.ConfigValue;

import javax.annotation.Nullable;

@FunctionalInterface
public interface DataChangeListener {
    /**
     * old is null when the key had no previous value.
     */
    void onChanged(@Nullable final ConfigValue old, ConfigValue newItem);
}
