package app.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.selvedex.sdk.component.AbxLog;

import java.io.File;

import org.json.JSONObject;

/**
 * The database of SDK version 1 (tables string_store and events), read once to migrate a user
 * who updated from it. db is null when there is no such database.
 */
public class EventDatabase {
    public static final String DATABASE_NAME = "abx_v1.db";
    public final File file;
    public SQLiteDatabase db;

    public EventDatabase(Context context) {
        file = context.getDatabasePath(DATABASE_NAME);
        if (file.exists()) {
            try {
                db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                AbxLog.w("V1 database cannot be opened: " + e, true);
            }
        }
    }

    /**
     * True while the V1 database still holds one of its tables.
     */
    public boolean exists() {
        if (db == null) return false;
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)", new String[]{"string_store", "events"})) {
            return cursor.moveToFirst();
        }
    }

    public String getValue(String key) {
        try (Cursor cursor = db.rawQuery("SELECT value FROM string_store WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            AbxLog.w(String.format("getValue from %s failed: %s", "string_store", e.getMessage()), true);
            return null;
        }
    }

    /**
     * V1 stored each event as the JSON of its event model, which version 2 reads as it is.
     */
    public JSONObject convertLegacyEvent(JSONObject legacyEvent) {
        return legacyEvent;
    }
}
