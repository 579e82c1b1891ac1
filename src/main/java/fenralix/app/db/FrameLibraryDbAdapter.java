/*
 * Records a set of liked library ids (flid) in a database file of its own. Each row gets an
 * autoincrement idx, which records the order of insertion. As with the other adapters, open()
 * comes first and dbTestUpgrade() creates the table if it is missing; no rows are seeded.
 * InsertLibraryLikeInfo removes any earlier row for the same flid before inserting, so each flid
 * appears at most once. getLibraryLikeList() returns the ids in insertion order.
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

public class FrameLibraryDbAdapter {

	private static final String TAG = "PhotoFrameDbAdapter";

	private static final String DATABASE_MASTER_TABLE= "sqlite_master";
	private static final String DATABASE_PUBLOGPHOTO="PUBLOGPHOTO_LIBRARYLIKE";

	private static final String DATABASE_LIBRARY_LIKE_TABLE="LIBRARY_LIKE";
	private static final String DATABASE_LIBRARY_LIKE_TABLE_CREATE =
			" create table "+DATABASE_LIBRARY_LIKE_TABLE+" (idx integer primary key autoincrement, flid integer )";

	private static final int DATABASE_VERSION = 1;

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
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_LIBRARY_LIKE_TABLE);
			onCreate(db);
		}
	}

	public FrameLibraryDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public FrameLibraryDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}


	/**
	 * AUTOINCREMENT hands out a larger idx than any used before, so liking an id again moves it to
	 * the end. For example, liking 5, then 9, then 5 lists [9, 5].
	 */
	public void InsertLibraryLikeInfo(int flid) {
		DeleteLibraryLikeInfo(flid);
		ContentValues initialValues = new ContentValues();
		initialValues.put("flid", flid);
		mDb.insert(DATABASE_LIBRARY_LIKE_TABLE, null, initialValues);
	}


	public void DeleteLibraryLikeInfo(int flid) {
		mDb.delete(DATABASE_LIBRARY_LIKE_TABLE, "flid=" +flid, null);
	}


	public ArrayList<Integer> getLibraryLikeList() {
		ArrayList<Integer> list=new ArrayList<Integer>();
		// An empty selection returns every row, ascending idx keeps insertion order, and a table
		// with no rows gives an empty list.
		Cursor mCursor = mDb.query(DATABASE_LIBRARY_LIKE_TABLE,
				new String[] {"flid"}, "", null, null, null, " idx asc");
		if (mCursor != null) {
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				try {
					list.add(mCursor.getInt(mCursor.getColumnIndex("flid")));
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
				new String[] {"name"}, "name='"+DATABASE_LIBRARY_LIKE_TABLE+"'", null, null,null,null,null);
		// Creates an empty table; unlike the frame adapter, nothing is seeded here.
		if (mCursor.getCount() == 0) {
			mDb.execSQL(DATABASE_LIBRARY_LIKE_TABLE_CREATE);
		}
		mCursor.close();
	}
}
