/*
 * Stores string key-value pairs in an Android SharedPreferences file chosen at construction. The
 * constructor asks findPrefsName for the file name. findPrefsName scans the app's shared_prefs
 * directory. An exact match on the default name wins. Failing that, it takes the first file whose
 * name contains "shared_prefs:" and whose abx_data_registry_v1 entry is non-null. Otherwise it
 * falls back to the default name. put and clear write asynchronously through apply, and get
 * returns null for absent keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import io.selvedex.sdk.component.AbxLog;

import java.io.File;

public class SharedPrefsStore implements PrefsStore {

    public SharedPreferences prefs;
    public Context context;
    public SharedPrefsStore(Context context) {
        this.context = context;
        // context must be assigned first, because findPrefsName reads it.
        String prefName = findPrefsName();
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    // Picks the default prefs file if present, else the first prefs file that holds the data registry
    public final String findPrefsName() {

        String path = context.getApplicationInfo().dataDir + "/shared_prefs/";
        String defaultName = "shared_prefs:io.selvedex";
        AbxLog.d("SharedPreference Path: " + path, true);

        File fp = new File(path);
        // listFiles returns null when the directory is missing or unreadable, which falls through
        // to the default name.
        File[] prefFiles = fp.listFiles();

        if (prefFiles != null && prefFiles.length > 0) {
            AbxLog.d("SharedPreference Size: " + prefFiles.length, true);

            for (File file : prefFiles) {
                if (file.getName().equals(defaultName + ".xml")) {
                    AbxLog.d("Selected fileName: " + file.getName(), true);
                    return defaultName;
                }
            }

            // listFiles order is unspecified, so "first match" depends on the directory listing.
            for (File file : prefFiles) {
                if (file.getName().contains("shared_prefs:")) {
                    AbxLog.d("FileName: " + file.getName(), true);
                    // For example, "shared_prefs:x.xml" becomes "shared_prefs:x", the name
                    // getSharedPreferences expects.
                    String fileName = file.getName().replace(".xml", "");
                    SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    if (sharedPreferences != null) {
                        if (sharedPreferences.getString("abx_data_registry_v1", null) != null) {
                            AbxLog.d("Selected fileName: " + fileName, true);
                            return fileName;
                        }
                    }
                }
            }
        }

        return defaultName;
    }



    @Override
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public String get(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
