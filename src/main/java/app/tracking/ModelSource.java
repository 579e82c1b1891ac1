package app.tracking;

import io.selvedex.sdk.domain.model.PropertyModel;

import java.util.HashMap;

public interface ModelSource {
    PropertyModel getModel();

    /**
     * Returns a fresh model with a null first argument and an empty map on every call.
     */
    class DefaultModelSource implements ModelSource {
        @Override
        public PropertyModel getModel() {
            return new PropertyModel(null, new HashMap<>());
        }
    }
}
