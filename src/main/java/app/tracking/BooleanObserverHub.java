/*
 * A shared instance, built lazily through its nested holder, of a public list of Boolean observers
 * that callers fill and iterate themselves.
 */
package app.tracking;

import io.selvedex.sdk.component.IObserver;

import java.util.ArrayList;
import java.util.List;

public class BooleanObserverHub {

    public static class ObserverHubHolder {
        public static final BooleanObserverHub instance = new BooleanObserverHub();
    }


    public List<IObserver<Boolean>> observers;

    public BooleanObserverHub() {
        observers = new ArrayList<>();
    }
}
