/*
 * Stores action history rows in a local SQLite table through SQLiteOpenHelper, which creates the
 * table on first open and drops and recreates it when the version rises. Rows are written one at a
 * time by insert, replacing any row with the same HistoryId. They are read back by action type as
 * ActionHistory objects, either all at once or as a LIMIT/OFFSET page. The IsServerSynced flag
 * splits the table: deleteHistory and getLastServerTimeStamp look only at synced rows, while
 * deleteOutdated removes only unsynced ones. Each query and write method opens its own database
 * handle from the helper, so no call order is needed beyond construction.
 */
package action.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

public class ActionHistoryDbHelper extends SQLiteOpenHelper {
	public static class AccessToken {
		public AccessToken() {
		}
	}

	public static final String DATABASE_NAME = "ActionHistory.db";
	public static final String TABLE_NAME = "ActionHistory";
	/**
	 * Raising this makes onUpgrade drop the table, so all stored history is lost on that upgrade.
	 */
	public static final int DATABASE_VERSION = 1;
	public AccessToken token = new AccessToken();

	public ActionHistoryDbHelper(@Nullable Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The booleans are stored as SQLite integers 1 and 0, which the query methods read back by
	 * comparing with 1. Because HistoryId is UNIQUE and the conflict mode is CONFLICT_REPLACE,
	 * inserting an existing id deletes the old row and writes the new one instead of failing.
	 */
	public void insert(String id, String type, String contents, long timeStamp, String campaignId,
	                   int revision, String stepId, String cycleTime, String groupCode, boolean isServerSynced, boolean isRead) throws Exception {
		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("HistoryId", id);
		values.put("ActionType", type);
		values.put("Contents", contents);
		values.put("TimeStamp", timeStamp);
		values.put("CampaignId", campaignId);
		values.put("CampaignRevisionNO", revision);
		values.put("StepId", stepId);
		values.put("CycleTime", cycleTime);
		values.put("GroupCode", groupCode);
		values.put("IsServerSynced", isServerSynced);
		values.put("IsRead", isRead);

		// Insert the new row, returning the row id of the new row
		long newRowId = db.insertWithOnConflict(
				TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict reports failure as -1 rather than throwing; turning it into an
		// Exception lets ActionHistoryManager.insertAll mark the batch result as an error.
		if (newRowId == -1) {
			AbxLog.d("Insert to ActionHistoryTable fail", true);
			throw new Exception("Insert to ActionHistoryTable fail");
		} else {
			AbxLog.d("Insert Success, newRowId in ActionHistoryTable : " + newRowId, true);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// HistoryId is the only constrained column, and IsServerSynced and IsRead default to 0
		// when an insert omits them. IF NOT EXISTS keeps a repeated call from failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (HistoryId TEXT UNIQUE, " +
				"ActionType TEXT ,TimeStamp INT, StepId TEXT, " +
				"CycleTime TEXT, Contents TEXT, CampaignRevisionNO" +
				" INT, CampaignId TEXT, GroupCode TEXT, " +
				"IsServerSynced INT DEFAULT 0, IsRead" +
				" INT DEFAULT 0)");
		AbxLog.d(TABLE_NAME + " Database onCreate", true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase discards every row; nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
		AbxLog.d(TABLE_NAME + " Database onUpgrade", true);
	}

	/**
	 * Overriding with an empty body replaces SQLiteOpenHelper's default, which throws on a
	 * downgrade, so opening with a lower version keeps the existing table and its rows.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * offset is used directly as the OFFSET, so it counts rows, not pages. With limit 10 and
	 * offset 20, rows 21-30 are returned. There is no ORDER BY, so rows come back in SQLite's scan order.
	 */
	public List<ActionHistory> queryByTypesPage(int offset, int limit, List<String> types) {
		final String query;
        final SQLiteDatabase database = this.getReadableDatabase();
		// Holds the placeholder list: for types ["A", "B", "C"] the loop builds "?, ?, ?" and
		// fills selectionArgs with A, B, C in the same order, so each value binds to its own
		// placeholder.
		StringBuilder query1 = new StringBuilder();
		List<ActionHistory> list = new ArrayList<>();
		// one bound argument per type instead of quoting the values into the SQL
		String[] selectionArgs = new String[types.size()];
		for (int index = 0; index < types.size(); index++) {
			selectionArgs[index] = String.valueOf(types.get(index));
			query1.append("?");
			if (index < types.size() - 1) {
				query1.append(", ");
			}
		}
		// Only limit and offset are concatenated into the SQL. Both are ints, so no quoting is
		// involved.
		query = "SELECT * FROM " +
				TABLE_NAME +
				" WHERE ActionType" +
				" IN (" + query1.toString() + ") LIMIT " + limit + " OFFSET " + offset;
		AbxLog.d("getActionHistoryQuery: " + query, true);

		// rawQuery binds selectionArgs to the placeholders by position.
		final Cursor cursor = database.rawQuery(query, selectionArgs);

		// try-with-resources on the existing cursor closes it even if building an ActionHistory
		// throws partway through.
		try (cursor) {
			while (cursor.moveToNext()) {
				// Only seven columns are mapped; CampaignId, CampaignRevisionNO, StepId and
				// CycleTime are stored but not read here. getColumnIndex looks each column name up
				// again for every row.
				ActionHistory history = new ActionHistory(
						cursor.getString(cursor.getColumnIndex("HistoryId")),
						cursor.getString(cursor.getColumnIndex("ActionType")),
						cursor.getString(cursor.getColumnIndex("Contents")),
						cursor.getLong(cursor.getColumnIndex("TimeStamp")),
						CommonUtils.convertNullStringToNull(
								cursor.getString(cursor.getColumnIndex("GroupCode"))),
						cursor.getInt(cursor.getColumnIndex("IsServerSynced")) == 1,
						cursor.getInt(cursor.getColumnIndex("IsRead")) == 1);
				list.add(history);
			}
		}

		return list;
	}

	/**
	 * Same filter as queryByTypesPage without LIMIT or OFFSET, so every matching row is loaded
	 * into the list at once.
	 */
	public List<ActionHistory> queryByTypes(List<String> types) {
		String query;
		SQLiteDatabase database = this.getReadableDatabase();
		StringBuilder query1 = new StringBuilder();
		List<ActionHistory> list = new ArrayList<>();

		// one bound argument per type instead of quoting the values into the SQL
		String[] selectionArgs = new String[types.size()];
		for (int index = 0; index < types.size(); ++index) {
			selectionArgs[index] = String.valueOf(types.get(index));
			query1.append("?");
			if (index < types.size() - 1) {
				query1.append(", ");
			}
		}

		query = "SELECT * FROM " +
				TABLE_NAME +
				" WHERE ActionType" +
				" IN (" + query1.toString() + ")";
		AbxLog.d("getActionHistoryQuery: " + query, true);

		try (final var cursor = database.rawQuery(query, selectionArgs)) {
			while (cursor.moveToNext()) {
				ActionHistory history = new ActionHistory(
						cursor.getString(cursor.getColumnIndex("HistoryId")),
						cursor.getString(cursor.getColumnIndex("ActionType")),
						cursor.getString(cursor.getColumnIndex("Contents")),
						cursor.getLong(cursor.getColumnIndex("TimeStamp")),
						CommonUtils.convertNullStringToNull(
								cursor.getString(cursor.getColumnIndex("GroupCode"))),
						cursor.getInt(cursor.getColumnIndex("IsServerSynced")) == 1,
						cursor.getInt(cursor.getColumnIndex("IsRead")) == 1);
				list.add(history);
			}
		}

		return list;
	}

	public void deleteHistory(String historyId, long timeStamp) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A row is removed only when its id, its timestamp and a synced flag of 1 all match; an
		// unsynced row with the same id stays. historyId is bound as an argument, while timeStamp
		// is a long written straight into the clause. The logged count is 0 when nothing matched.
		int rowAffected = db.delete(ActionHistoryDbHelper.TABLE_NAME,
				"HistoryId = ?" +
						" AND TimeStamp = " + timeStamp +
						" AND IsServerSynced = " + 1,
				new String[]{String.valueOf(historyId)});
		AbxLog.d("deleteActionHistory: Deleted row count = " + rowAffected, true);
	}

	public long getLastServerTimeStamp() {
		// AtomicLong serves only as a mutable holder here; the result starts at 0.
		AtomicLong lastServerTimeStamp = new AtomicLong(0);
		SQLiteDatabase database = this.getReadableDatabase();
		// MAX always yields exactly one row, holding NULL when no synced row exists, so
		// moveToFirst always has a row to land on.
		String query = "SELECT MAX(TimeStamp) FROM " + TABLE_NAME + " WHERE IsServerSynced = " + 1;
		AbxLog.d("getLastServerTimeStampQuery: " + query, true);
		try (final var cursor = database.rawQuery(query, null)) {
			if (cursor != null) {
				cursor.moveToFirst();
				lastServerTimeStamp.set(cursor.getLong(0));
			}
		}

		return lastServerTimeStamp.get();
	}

	public void deleteOutdated(long timeStamp) {
		SQLiteDatabase db = this.getWritableDatabase();
        // Removes unsynced rows strictly older than timeStamp; synced rows are kept whatever their
        // age. For timeStamp 1000, an unsynced row at 999 is deleted, one at 1000 is not.
        int rowAffected = db.delete(
                ActionHistoryDbHelper.TABLE_NAME,
                "IsServerSynced = 0" +
                        " AND TimeStamp < " + timeStamp,
                null
        );
        AbxLog.d("deleteOutdatedPushData: Deleted row count = " + rowAffected, true);
    }

}
