/*
 * Bridges JSON action history payloads and the ActionHistoryDbHelper table: insertAll writes each
 * array element as a row marked as server-synced, and clearSynced removes every synced row. Both
 * report through Result, returning Success.empty() or the SQLITE_QUERY_ERROR error instead of
 * throwing.
 */
package action.history;

import app.tracking.Maybe;

import android.content.Context;

import data.registry.DataRegistry;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionHistoryManager {
	public Context context;
	public ActionHistoryDbHelper dbHelper;

	public ActionHistoryManager(Context context, DataRegistry dataRegistry) {
		this.context = context;
        this.dbHelper = new ActionHistoryDbHelper(context);
	}

	/**
	 * A null array is a success that writes nothing. Missing fields fall back to the opt defaults:
	 * empty strings, 0 for timestamp and revision, false for is_read.
	 */
	public Result<Empty> insertAll(@Nullable JSONArray list) {
		Result<Empty> result = Success.empty();
		if (list == null) {
			return result;
		}
        for (int i = 0; i < list.length(); i++) {
            try {
                final var obj = list.getJSONObject(i);
                // isServerSynced is fixed to true, so these rows are among those that
                // getLastServerTimeStamp and deleteHistory consider. An element that is not an
                // object makes getJSONObject throw and ends in the catch below.
                dbHelper.insert(
                        obj.optString("id"),
                        obj.optString("type"),
                        Maybe.of(obj.optJSONObject("contents"))
                                .map(JSONObject::toString)
                                .orElseGet(() -> ""),
                        obj.optLong("timestamp"),
                        obj.optString("campaign_id"),
                        obj.optInt("campaign_revision_no"),
                        obj.optString("step_id"),
                        obj.optString("cycle_time"),
                        obj.optString("action_group"),
                        true,
                        obj.optBoolean("is_read")
                );
            } catch (Exception e) {
				// a failed row is reported, the remaining rows are still inserted
				result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
			}
        }
		return result;
    }

	/**
	 * Deletes only synced rows, so unsynced rows survive. Any exception from opening the database
	 * or deleting becomes the error result.
	 */
	public Result<Empty> clearSynced() {
		try {
			int deletedRowCount = dbHelper.getWritableDatabase()
					.delete(ActionHistoryDbHelper.TABLE_NAME, "IsServerSynced = 1", null);
			AbxLog.d("clearSyncedActionHistoryInLocalDB: Deleted row count = " + deletedRowCount, true);
			return Success.empty();
		} catch (Exception e) {
			return ActionHistoryError.SQLITE_QUERY_ERROR.getError();
		}
	}
}
