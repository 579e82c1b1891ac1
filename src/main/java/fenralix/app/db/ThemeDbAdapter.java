/*
 * Stores theme records in a single THEME_INFO table in a separate SQLite database. After open(),
 * dbTestUpgrade() either creates the table or adds any of the category_code, img_count and
 * islocaltwin columns that an existing table lacks. Updates replace the rows that share a path and
 * type, and reads filter by a numeric type code derived from the book size string returned by
 * GlobalFunction.getPhotoBookSize.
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

import fenralix.app.data.ThemeInfo;
import fenralix.app.utils.GlobalFunction;

public class ThemeDbAdapter
{

	private static final String TAG = "ThemeDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	
	/**
	 * At version 2, onUpgrade drops THEME_INFO for a database at an older version, and
	 * dbTestUpgrade then recreates it empty because initThemeInfo adds no rows.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_THEME";
	private static final String DATABASE_MASTER_TABLE = "sqlite_master";
	private static final String DATABASE_THEME_TABLE = "THEME_INFO";
	
	/**
	 * type holds the size codes 68, 66, 88, 1010 and 1212 that the query methods filter on, and
	 * idx is supplied by the caller.
	 */
	private static final String DATABASE_THEME_TABLE_CREATE = 
			" create table THEME_INFO (idx integer primary key, category_code char(200), name char(200), path char(200), type integer, updatedate long, version integer, hot integer, img_count integer, islocaltwin integer default 1, islocal integer default 1 )";	

	
	/**
	 * Opens the theme database at DATABASE_VERSION; it creates no tables itself.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_PUBLOGPHOTO, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// nothing to do
		}

		/**
		 * After the drop, the empty onCreate leaves no THEME_INFO table until dbTestUpgrade runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");								    
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_THEME_TABLE);
			onCreate(db);
		}
	}

	public ThemeDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Opens the database for writing, which can run onUpgrade, and returns this so a call can be
	 * chained.
	 */
	public ThemeDbAdapter open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();		
		return this;
	}

	public void close()
	{
		mDbHelper.close();
	}		
	
	//---Theme 정보 넣기---
	public void InsertThemeInfo(ThemeInfo item, int islocal)
	{			
		// islocaltwin is not set here, so the new row gets the column default of 1.
		ContentValues initialValues = new ContentValues();			
		initialValues.put("idx", item.id);	
		initialValues.put("category_code", item.category_code);		
		initialValues.put("name", item.name);		
		initialValues.put("path", item.path);
		initialValues.put("updatedate", item.updatedate);
		initialValues.put("version", item.version);
		initialValues.put("islocal", islocal);
		initialValues.put("hot", item.hot);
		initialValues.put("type", item.type);	
		initialValues.put("img_count", item.img_count);
		
		mDb.insert(DATABASE_THEME_TABLE, null, initialValues);		
	}	
	
	/**
	 * Deletes every row with the same path and type, then inserts one row stamped with the current
	 * time. Unlike InsertThemeInfo, it keeps the item's own islocal and islocaltwin values.
	 */
	public void UpdateThemeInfo(ThemeInfo item)
	{
		//기존 정보 삭제
		DeleteThemeInfo(item.path, item.type);
		
		ContentValues initialValues = new ContentValues();			
		initialValues.put("idx", item.id);	
		initialValues.put("category_code", item.category_code);		
		initialValues.put("name", item.name);		
		initialValues.put("path", item.path);
		initialValues.put("updatedate", new Date().getTime());
		initialValues.put("version", item.version);
		initialValues.put("islocal", item.islocal);		//기존 정보를 유지(다운필요 또는 다운중일경우 다운중일경우에 대한 처리가 필요할듯)
		initialValues.put("islocaltwin", item.islocaltwin);
		initialValues.put("hot", item.hot);
		initialValues.put("type", item.type);
		initialValues.put("img_count", item.img_count);
		
		mDb.insert(DATABASE_THEME_TABLE, null, initialValues);		
	}	
	
	public void DeleteThemeInfo(String path, int type)
	{		
		// path is passed as a bound argument, while the integer type is concatenated into the
		// clause.
		mDb.delete(DATABASE_THEME_TABLE, "path=? and type="+type, new String[] {path});		
	}
	
	public void DeleteThemeInfo(String path, int type, int islocal)
	{		
		// Narrower delete that also requires a matching islocal value.
		mDb.delete(DATABASE_THEME_TABLE, "path=? and type="+type+" and islocal="+islocal, new String[] {path});		
	}
	
	/**
	 * Returns the themes whose type matches the size code for the book, newest first. The code is
	 * 88 for "6x6" and "8x8", 1010 for "10x10", 1212 for "12x12" and 68 for any other string, so a
	 * "10x10" book queries type=1010.
	 */
	public ArrayList<ThemeInfo> getLocalThemeList(int nBookType)
	{
		String where;
		String booksiz = GlobalFunction.getPhotoBookSize(nBookType);
		GlobalFunction.getPhotoBookType(nBookType);		
		int size = 68;
		
		if(booksiz.equals("6x6") || booksiz.equals("8x8") || booksiz.equals("10x10") || booksiz.equals("12x12"))
		{
			size = 88;
			if(booksiz.equals("10x10"))
				size = 1010;
			else if(booksiz.equals("12x12"))
				size = 1212;
			
			where = "type=" + size;
		}		
		else
		{
			where = "type=" + size;
		}			
		
		Cursor mCursor = null;
		ArrayList<ThemeInfo> m_vtList = new ArrayList<ThemeInfo>();
		
		// A row that throws while being read is logged and skipped, and an empty cursor yields an
		// empty list.
		mCursor = mDb.query(DATABASE_THEME_TABLE, new String[] {"idx", "category_code", "name", "path", "updatedate", "version", "islocal", "islocaltwin", "hot", "type", "img_count"}, where, null, null, null, " updatedate desc");					
					
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			int mRowCount = mCursor.getCount();

			for (int i = 0; i < mRowCount; i++)
			{
				try
				{
					ThemeInfo item = new ThemeInfo();
					item.id = mCursor.getInt(mCursor.getColumnIndex("idx"));		
					item.category_code = mCursor.getString(mCursor.getColumnIndex("category_code"));										
					item.name = mCursor.getString(mCursor.getColumnIndex("name"));					
					item.path = mCursor.getString(mCursor.getColumnIndex("path"));
					item.updatedate = mCursor.getLong(mCursor.getColumnIndex("updatedate"));
					item.version = mCursor.getInt(mCursor.getColumnIndex("version"));
					item.islocal = mCursor.getInt(mCursor.getColumnIndex("islocal"));
					item.islocaltwin = mCursor.getInt(mCursor.getColumnIndex("islocaltwin"));					
					item.hot = mCursor.getInt(mCursor.getColumnIndex("hot"));
					item.type = mCursor.getInt(mCursor.getColumnIndex("type"));		
					item.img_count = mCursor.getInt(mCursor.getColumnIndex("img_count"));	
										
					m_vtList.add(item);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}				
		return m_vtList;
	}
	
	
	/**
	 * Reports whether any theme with this path exists in the book's group of sizes. For the square
	 * sizes, any of 66, 88, 1010 or 1212 counts, so an "8x8" book finds a theme stored as 1212.
	 * For any other size, only 68 counts.
	 */
	public boolean getLocalThemeList(String path, int nBookType)
	{
		String where;
		String bokSize = GlobalFunction.getPhotoBookSize(nBookType);
		if(bokSize.equals("6x6") || bokSize.equals("8x8") || bokSize.equals("10x10")|| bokSize.equals("12x12"))
		{		
			where = "path=? AND (type=66 OR type=88 OR type=1010 OR type=1212)";
		}
		else
		{
			where = "path=? AND (type=68)";
		}			
		
		Cursor mCursor = null;
		mCursor = mDb.query(DATABASE_THEME_TABLE, new String[] {"idx", "category_code", "name", "path", "updatedate", "version", "islocal", "islocaltwin", "hot", "type", "img_count"}, where, new String[] {path}, null, null, null);					
					
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			boolean found = mCursor.getCount() > 0;
			mCursor.close();
			if(found)
				return true;
		}
		return false;
	}
	
	
	/**
	 * When THEME_INFO is missing, the table is created and initThemeInfo runs. When it exists,
	 * each newer column is checked with GlobalFunction and added with a default if absent, so
	 * older tables gain category_code, img_count and islocaltwin without losing rows.
	 */
	public void dbTestUpgrade()
	{		
		boolean isExist = false;
		
		Cursor c = mDb.query(true, DATABASE_MASTER_TABLE, new String[] {"name"}, "name=" + "'" + DATABASE_THEME_TABLE + "'", null, null, null, null, null);
		
		int cnt = c.getCount();
		if(cnt == 0)
		{	
			mDb.execSQL(DATABASE_THEME_TABLE_CREATE);			
		}
		else
		{	
			android.util.Log.d("TEST", "No Empty Theme Table.");			
			isExist = true;
			
			boolean isCategoryCode = GlobalFunction.existsColumnInTable(mDb, DATABASE_THEME_TABLE, "category_code");					//category code가 있는지 조사
			android.util.Log.d("TEST", "exist="+isCategoryCode);
			if(isCategoryCode == false)		//없다면 추가
				GlobalFunction.addColumnToTable(mDb, DATABASE_THEME_TABLE, "category_code", " char(200) DEFAULT baby");
			
			boolean isImg_count = GlobalFunction.existsColumnInTable(mDb, DATABASE_THEME_TABLE, "img_count");					//imgCount가 있는지 조사
			android.util.Log.d("TEST", "exist="+isImg_count);
			if(isImg_count == false)
				GlobalFunction.addColumnToTable(mDb, DATABASE_THEME_TABLE, "img_count", " integer DEFAULT 0");	
			
			boolean isLocalTwin = GlobalFunction.existsColumnInTable(mDb, DATABASE_THEME_TABLE, "islocaltwin");					//islocaltwin가 있는지 조사
			android.util.Log.d("TEST", "exist="+isLocalTwin);
			if(isLocalTwin == false)
				GlobalFunction.addColumnToTable(mDb, DATABASE_THEME_TABLE, "islocaltwin", " integer DEFAULT 1");
		}
		
		c.close();		
		
		if(isExist == false)		//신규생성이면 초기값을 넣어주어야 한다.
		{
			initThemeInfo();
		}
	}
	
	/**
	 * Has no body, so a newly created theme table starts empty.
	 */
	public void initThemeInfo()
	{
	}
}
