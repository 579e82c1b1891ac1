/*
 * Supplies a UserPropertyModel; the default builds a new one, with null and an empty map, on every
 * call.
 */
package app.tracking;

import io.selvedex.sdk.domain.model.UserPropertyModel;

import java.util.HashMap;

public interface ModelSource {
    UserPropertyModel getModel();

    class DefaultModelSource implements ModelSource {
        @Override
        public UserPropertyModel getModel() {
            return new UserPropertyModel(null, new HashMap<>());
        }
    }
}
