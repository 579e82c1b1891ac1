/*
 * Base for collectors that gather values and write them into a shared DataRegistry. The report
 * helpers wrap a value as a string ConfigValue tagged with the runtime subclass name, a priority
 * and a persist flag.
 */
package app.collect;

import data.registry.DataRegistry;
import data.storage.ConfigValue;
import data.storage.StorageKey;

public abstract class BaseCollector {
    public DataRegistry store;


    public BaseCollector(DataRegistry store) {
        this.store = store;
    }


    public abstract void collect();

    public void reportInt(StorageKey key, Integer value, int priority, boolean persist) {
        // A null value throws on toString before anything is stored.
        ConfigValue data = new ConfigValue(key, value.toString(), priority,
            this.getClass().getName(), persist);
        store.putUnit(data);
    }

    public void reportBoolean(StorageKey key, Boolean value, int priority, boolean persist) {
        ConfigValue data = new ConfigValue(key, value.toString(), priority,
            this.getClass().getName(), persist);
        store.putUnit(data);
    }

    public abstract void collect(CollectTask task);

}
