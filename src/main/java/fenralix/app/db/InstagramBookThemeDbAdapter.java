/*
 * Caches theme entries (path, type, size, version, hot rank, status, local flag) in a database
 * file of its own. open() must be called first and dbTestUpgrade() then creates the table if it is
 * missing. Because the version is 2, opening a file left at version 1 drops the theme table, and
 * dbTestUpgrade() recreates it empty. Insert takes the local flag from its argument, while Update
 * replaces the row through a delete and an insert that keep the caller's islocal and status. Reads
 * filter by type and sort by ascending hot.
 */
package fenralix.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import fenralix.app.instagrambook.InstagramBookThemeInfo;

public class InstagramBookThemeDbAdapter {
	private static final String TAG = "InstagramBook";

	private static final String DATABASE_MASTER_TABLE= "sqlite_master";
	private static final String DATABASE_PUBLOGPHOTO="PUBLOGPHOTO_THEME";

	
	private static final String DATABASE_INSTAGRAMBOOK_THEME_TABLE="INSTAGRAMBOOK_THEME_INFO";
	/**
	 * status and islocal default to 0, although both insert paths always set them explicitly.
	 */
	private static final String DATABASE_INSTAGRAMBOOK_THEME_TABLE_CREATE = 
			" create table "+DATABASE_INSTAGRAMBOOK_THEME_TABLE+" (idx integer primary key, name char(200), path char(200), type char(200), "
			+ "size float, version integer, hot integer, status integer default 0, islocal integer default 0 )";

	/**
	 * Opening a database at version 1 runs onUpgrade, which drops the theme table; it exists again
	 * only after dbTestUpgrade().
	 */
	private static final int DATABASE_VERSION = 2;

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_PUBLOGPHOTO, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table is created in dbTestUpgrade().
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_INSTAGRAMBOOK_THEME_TABLE);
			onCreate(db);
		}
	}

	public InstagramBookThemeDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public InstagramBookThemeDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * islocal from the argument overrides info.islocal. A duplicate idx makes insert return -1 and
	 * leaves the stored row unchanged.
	 */
	public void InsertInstagramBookThemeInfo(InstagramBookThemeInfo info, int islocal) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("idx", info.id);
		initialValues.put("name",info.name);
		initialValues.put("path", info.path);
		initialValues.put("type",info.type);
		initialValues.put("size", info.size);
		initialValues.put("version", info.version);
		initialValues.put("hot", info.hot);
		initialValues.put("islocal", islocal);
		initialValues.put("status", info.status);
		mDb.insert(DATABASE_INSTAGRAMBOOK_THEME_TABLE, null, initialValues);
	}

	/**
	 * Unlike the frame adapter, no timestamp is set here and the flags are copied from info as
	 * they stand.
	 */
	public void UpdateThemeInfo(InstagramBookThemeInfo info) {
		DeleteThemeInfo(info.id);
		ContentValues initialValues = new ContentValues();
		initialValues.put("idx", info.id);
		initialValues.put("name",info.name);
		initialValues.put("path", info.path);
		initialValues.put("type",info.type);
		initialValues.put("size", info.size);
		initialValues.put("version", info.version);
		initialValues.put("hot", info.hot);
		initialValues.put("islocal", info.islocal);
		initialValues.put("status", info.status);
		mDb.insert(DATABASE_INSTAGRAMBOOK_THEME_TABLE, null, initialValues);
	}
	
	public void DeleteThemeInfo(int id) {
		// The id is quoted as text, but SQLite applies the integer affinity of idx to the literal,
		// so '5' still matches idx 5.
		mDb.delete(DATABASE_INSTAGRAMBOOK_THEME_TABLE, "idx='" +id+"'", null);
	}

	public ArrayList<InstagramBookThemeInfo> getLocalInstagramThemeList(String type) {
		// type is bound as a parameter, so its value is passed as data rather than spliced into
		// the SQL text.
		String QUERYSTRING="type=?";
		
		ArrayList<InstagramBookThemeInfo> list=new ArrayList<InstagramBookThemeInfo>();
		Cursor mCursor = mDb.query(DATABASE_INSTAGRAMBOOK_THEME_TABLE,
				new String[] {"idx", "name", "path", "type", "size", "version", "hot", "status", "islocal"}, 
				QUERYSTRING, new String[] {String.valueOf(type)}, null, null, " hot asc");
		if (mCursor != null) {
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				// getColumnIndex returns -1 for a missing column, and the read that follows then
				// throws; the catch skips that row and the loop continues.
				try {
					InstagramBookThemeInfo item=new InstagramBookThemeInfo();
					item.id=(mCursor.getInt(mCursor.getColumnIndex("idx")));
					item.name=(mCursor.getString(mCursor.getColumnIndex("name")));
					item.path=(mCursor.getString(mCursor.getColumnIndex("path")));
					item.type=(mCursor.getString(mCursor.getColumnIndex("type")));
					item.version=(mCursor.getInt(mCursor.getColumnIndex("version")));
					item.size=(mCursor.getFloat(mCursor.getColumnIndex("size")));
					item.hot=(mCursor.getInt(mCursor.getColumnIndex("hot")));
					item.islocal=(mCursor.getInt(mCursor.getColumnIndex("islocal")));
					item.status=(mCursor.getInt(mCursor.getColumnIndex("status")));
					
					// Checks the type in Java again; a row that fails this check is left out of
					// the list.
					if (type.equals(item.type))	list.add(item);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}

		return list;
	}



	public void dbTestUpgrade () {
		Cursor mCursor = mDb.query(true, DATABASE_MASTER_TABLE,
				new String[] {"name"}, "name='"+DATABASE_INSTAGRAMBOOK_THEME_TABLE+"'", null, null,null,null,null);
		// The table is created empty; themes arrive only through the insert and update methods.
		if (mCursor.getCount() == 0) {
			mDb.execSQL(DATABASE_INSTAGRAMBOOK_THEME_TABLE_CREATE);
		}
		mCursor.close();
	}
}
