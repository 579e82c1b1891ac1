/*
 * Pairs a storage registry with an Android context so both pass as one constructor argument.
 */
package app.tracking2;

import android.content.Context;

import data.registry.DataRegistry;

public class InitParams {

    public DataRegistry storage;

    public Context context;

    public InitParams(DataRegistry storage, Context context) {
        this.storage = storage;
        this.context = context;
    }
}
