/*
 * Stores frame records (id, name, update time, version, local flag) in one table inside a database
 * file of their own. Every method works through mDb, so open() must be called first, and close()
 * releases the helper afterwards. The helper's onCreate builds nothing, so dbTestUpgrade() has to
 * run before any read or write. It checks sqlite_master, creates the table if it is missing, and
 * seeds ten built-in frames only when it had to create it. Updates are a delete followed by an
 * insert, and getLocalFrameList() returns every row, newest first.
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
import java.util.Date;

import fenralix.app.data.FrameInfo;

public class FrameDbAdapter {

	private static final String TAG = "PhotoFrameDbAdapter";

	private static final String DATABASE_MASTER_TABLE= "sqlite_master";
	/**
	 * Each adapter in this package passes a different file name to its helper, so each database
	 * keeps its own version number.
	 */
	private static final String DATABASE_PUBLOGPHOTO="PUBLOGPHOTO_PHOTOFRAME";

	private static final String DATABASE_FRAME_TABLE="FRAME_INFO";
	/**
	 * idx comes from the caller rather than an autoincrement, so inserting an idx that already
	 * exists breaks the primary key; SQLiteDatabase.insert then returns -1 and leaves the old row
	 * in place.
	 */
	private static final String DATABASE_FRAME_TABLE_CREATE = 
			" create table "+DATABASE_FRAME_TABLE+" (idx integer primary key, name char(200), updatedate long, version integer, islocal integer default 1 )";

	/**
	 * Raising this makes onUpgrade drop FRAME_INFO on the next open(); the table and its seed
	 * frames come back only when dbTestUpgrade() runs afterwards.
	 */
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
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_FRAME_TABLE);
			// onCreate is empty, so after the drop the database has no frame table until
			// dbTestUpgrade() is called.
			onCreate(db);
		}
	}

	public FrameDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase() creates the file or runs onUpgrade when needed, and throws if the
	 * database cannot be opened.
	 */
	public FrameDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// mDbHelper is only set by open(), so calling close() first throws a NullPointerException.
		mDbHelper.close();
	}
	
	
	/**
	 * islocal is taken from the argument, not from info.islocal, while updatedate is kept as given
	 * in info.
	 */
	public void InsertFrameInfo(FrameInfo info, int islocal) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("idx", info.id);
		initialValues.put("name",info.name);
		initialValues.put("updatedate",info.updatedate);
		initialValues.put("version", info.version);
		initialValues.put("islocal", islocal);
		mDb.insert(DATABASE_FRAME_TABLE, null, initialValues);
	}

	/**
	 * Replaces the row for info.id; if none exists the delete removes nothing and this acts as a
	 * plain insert. updatedate becomes the current time in milliseconds and islocal is forced to
	 * 2, so the updated frame sorts first in getLocalFrameList().
	 */
	public void UpdateFrameInfo(FrameInfo info) {
		DeleteFrameInfo(info.id);
		ContentValues initialValues = new ContentValues();
		initialValues.put("idx", info.id);
		initialValues.put("name",info.name);
		initialValues.put("updatedate",(long)new Date().getTime());
		initialValues.put("version", info.version);
		initialValues.put("islocal", 2);
		mDb.insert(DATABASE_FRAME_TABLE, null, initialValues);
	}
	
	public void DeleteFrameInfo(int id) {
		mDb.delete(DATABASE_FRAME_TABLE, "idx=" +id, null);
	}


	public ArrayList<FrameInfo> getLocalFrameList() {
		ArrayList<FrameInfo> list=new ArrayList<FrameInfo>();
		// An empty selection adds no WHERE clause, so all rows come back, ordered by descending
		// updatedate.
		Cursor mCursor = mDb.query(DATABASE_FRAME_TABLE,
				new String[] {"idx", "name", "updatedate", "version", "islocal"}, "", null, null, null, " updatedate desc");
		if (mCursor != null) {
			// On an empty cursor getCount() is 0, so the loop never reads from the unpositioned
			// cursor.
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				try {
				FrameInfo item=new FrameInfo();
				item.id=(mCursor.getInt(mCursor.getColumnIndex("idx")));
				item.name=(mCursor.getString(mCursor.getColumnIndex("name")));
				item.updatedate=(mCursor.getLong(mCursor.getColumnIndex("updatedate")));
				item.version=(mCursor.getInt(mCursor.getColumnIndex("version")));
				item.islocal=(mCursor.getInt(mCursor.getColumnIndex("islocal")));
				list.add(item);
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
		boolean update=true;
		// sqlite_master holds one row for each schema object, so zero rows here means FRAME_INFO
		// does not exist yet, either on the first run or after onUpgrade dropped it.
		Cursor mCursor = mDb.query(true, DATABASE_MASTER_TABLE,
				new String[] {"name"}, "name='"+DATABASE_FRAME_TABLE+"'", null, null,null,null,null);
		if (mCursor.getCount() == 0) {
			update=false;
			mDb.execSQL(DATABASE_FRAME_TABLE_CREATE);
		}
		mCursor.close();
		// A freshly created table gets the built-in frames.
		if (update==false)
			initFrameInfo();
	}



	/**
	 * Inserts ten fixed frames with version 1 and islocal 1. Their timestamps fall within a few
	 * milliseconds of each other, so updatedate alone does not fix their order among themselves.
	 * Running this again hits the primary keys and adds no rows.
	 */
	public void initFrameInfo() {
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=33;
			newinfo.name="4x6_frame_33";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=24;
			newinfo.name="4x6_frame_24";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=23;
			newinfo.name="4x6_frame_23";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=15;
			newinfo.name="4x6_frame_15";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=10;
			newinfo.name="4x6_frame_10";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=7;
			newinfo.name="4x6_frame_07";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=6;
			newinfo.name="4x6_frame_06";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=4;
			newinfo.name="4x6_frame_04";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=2;
			newinfo.name="4x6_frame_02";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
		{
			FrameInfo newinfo=new FrameInfo();
			newinfo.id=1;
			newinfo.name="4x6_frame_01";	
			newinfo.version=1;
			newinfo.updatedate=new Date().getTime();
			InsertFrameInfo(newinfo, 1);
		}
	}


}
