/*
 * Shared plugin registry that is itself a plugin: stop passes to every registered plugin in
 * registration order and skips null entries. Nothing is ever removed, and the same plugin can be
 * registered twice.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry implements Plugin {
    public static class RegistryHolder {
        public static final LifecycleRegistry instance = new LifecycleRegistry();
    }
    public static LifecycleRegistry getInstance() {
        return LifecycleRegistry.RegistryHolder.instance;
    }

    public List<Plugin> listeners;
    public LifecycleRegistry() {
        listeners = new ArrayList<>();
    }

    public void register(Plugin plugin) {
        listeners.add(plugin);
    }

    @Override
    public void stop() {
        for(Plugin plugin : listeners) {
            if (plugin == null)
                continue;

            plugin.stop();
        }
    }
}
