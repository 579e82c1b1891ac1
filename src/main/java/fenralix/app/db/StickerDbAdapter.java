/*
 * Stores sticker packs in a SQLite database: one STICKER_INFO row per pack and one
 * STICKER_ITEM_INFO row per icon file name, linked by the pack's idx stored in stikeridx. Every
 * method except the constructor needs open() first, because mDb and mDbHelper stay null until
 * then. The helper's onCreate is empty, so the tables exist only after dbTestUpgrade() creates any
 * that are missing and seeds the built-in packs. InsertStickerInfo and UpdateStickerInfo each
 * write the pack row and then its icon rows, and the read methods rebuild StickerInfo objects by
 * running one icon query per pack.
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
import java.util.Vector;

import fenralix.app.data.StickerInfo;

public class StickerDbAdapter
{

	private static final String TAG = "DownloadDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	
	private static final int DATABASE_VERSION = 1;
	
	// local문서에 저장되는 디비 이름이와 구분용으로 사용됨
	private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_STICKER";
	/**
	 * SQLite's own catalog of schema objects, which dbTestUpgrade queries by name to find out
	 * whether each table already exists.
	 */
	private static final String DATABASE_MASTER_TABLE = "sqlite_master";
	
	private static final String DATABASE_STICKER_TABLE = "STICKER_INFO";
	private static final String DATABASE_STICKER_ITEM_TABLE = "STICKER_ITEM_INFO";
	
	/**
	 * idx is supplied by the caller rather than autoincremented, so inserting a pack whose id
	 * already exists violates the primary key; SQLiteDatabase.insert reports that by returning -1
	 * instead of throwing.
	 */
	private static final String DATABASE_STIKER_TABLE_CREATE = " create table STICKER_INFO (idx integer primary key, name char(200), path char(200), updatedate long, version integer, firstfile char(200), islocal integer default 1 )";
	/**
	 * The autoincrement idx records insertion order, which getStickerIconList sorts by to return
	 * icons in the order they were inserted.
	 */
	private static final String DATABASE_STIKER_ITEM_TABLE_CREATE = "create table STICKER_ITEM_INFO (idx integer primary key autoincrement,  stikeridx long,  filename char(255) )";	

	
	/**
	 * Opens the sticker database file at DATABASE_VERSION; it creates no tables itself.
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
		 * Dropping both tables and calling the empty onCreate leaves the database with no sticker
		 * tables, so after a version bump nothing works until dbTestUpgrade recreates them and
		 * reseeds the packs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");								    
			
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_STICKER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_STICKER_ITEM_TABLE);		
			
			onCreate(db);
		}
	}

	public StickerDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Creates the helper and opens the database for writing, which is when onUpgrade can run; it
	 * returns this so a call can be chained onto the constructor.
	 */
	public StickerDbAdapter open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();		
		return this;
	}

	/**
	 * Closes the database opened through the helper, so open() must have been called first.
	 */
	public void close()
	{
		mDbHelper.close();
	}		
	
	//---Sticker 정보 넣기---
	public void InsertStickerInfo(StickerInfo item, int islocal)
	{			
		// The pack row takes islocal from the argument; initStickerInfo passes 1.
		ContentValues initialValues = new ContentValues();			
		initialValues.put("idx", item.id);				
		initialValues.put("name", item.name);		
		initialValues.put("path", item.path);
		initialValues.put("updatedate", item.updatedate);
		initialValues.put("version", item.version);
		initialValues.put("firstfile", item.firstIconName);
		initialValues.put("islocal", islocal);
	
		// If this insert fails, for example on a duplicate idx, it returns -1 without throwing,
		// and the loop below still adds the icon rows.
		mDb.insert(DATABASE_STICKER_TABLE, null, initialValues);		
		
		// Adds one item row per entry in list order, so vtIconList must not be null; an empty list
		// adds no rows.
		int cnt = item.vtIconList.size();
		for(int i=0;i<cnt;i++)
		{
			initialValues = new ContentValues();	
			initialValues.put("stikeridx", item.id);			
			initialValues.put("filename", item.vtIconList.get(i));
			
			mDb.insert(DATABASE_STICKER_ITEM_TABLE, null, initialValues);
		}				
	}	
	
	/**
	 * Replaces a pack by deleting its pack and icon rows and inserting fresh ones. The new
	 * updatedate is the current time, so the pack sorts first in getLocalStickerList, and islocal
	 * is always written as 2.
	 */
	public void UpdateStickerInfo(StickerInfo item)
	{					
		DeleteStickerInfo(item.id);
		
		ContentValues initialValues = new ContentValues();			
		initialValues.put("idx", item.id);				
		initialValues.put("name", item.name);		
		initialValues.put("path", item.path);
		initialValues.put("updatedate", new Date().getTime());		//수정한 시간을 넣어 주어야 한다.
		initialValues.put("version", item.version);
		initialValues.put("firstfile", item.firstIconName);
		initialValues.put("islocal", 2);//update item
		
		mDb.insert(DATABASE_STICKER_TABLE, null, initialValues);		
		
		int cnt = item.vtIconList.size();
		for(int i=0;i<cnt;i++)
		{
			initialValues = new ContentValues();	
			initialValues.put("stikeridx", item.id);			
			initialValues.put("filename", item.vtIconList.get(i));
			
			mDb.insert(DATABASE_STICKER_ITEM_TABLE, null, initialValues);		
		}			
	}	
	
	public void DeleteStickerInfo(int idx)
	{		
		// Both deletes match on the same id, so a pack's row and its icons are removed together;
		// if no rows match, nothing changes.
		mDb.delete(DATABASE_STICKER_TABLE, "idx="+idx, null);
		mDb.delete(DATABASE_STICKER_ITEM_TABLE, "stikeridx="+idx, null);		
	}
	
	/**
	 * Returns every pack, newest updatedate first, each with its icon list loaded by a separate
	 * query. A row that throws while being read is logged and left out, and the cursor still
	 * advances to the next row.
	 */
	public ArrayList<StickerInfo> getLocalStickerList()
	{
		String where = "";		
		Cursor mCursor = null;
		
		ArrayList<StickerInfo> m_vtList = new ArrayList<StickerInfo>();
					
		// The empty selection string adds no WHERE clause, so all rows are returned.
		mCursor = mDb.query(DATABASE_STICKER_TABLE, new String[] {"idx", "name", "path", "updatedate", "version", "firstfile", "islocal"}, where, null, null, null, " updatedate desc");

		if (mCursor != null)
		{
			// With zero rows, moveToFirst fails harmlessly and the loop body never runs, so an
			// empty list is returned.
			mCursor.moveToFirst();
			int mRowCount = mCursor.getCount();

			for (int i = 0; i < mRowCount; i++)
			{
				try
				{
					StickerInfo item = new StickerInfo();
					item.id = mCursor.getInt(mCursor.getColumnIndex("idx"));						
					item.name = mCursor.getString(mCursor.getColumnIndex("name"));					
					item.path = mCursor.getString(mCursor.getColumnIndex("path"));
					item.updatedate = mCursor.getLong(mCursor.getColumnIndex("updatedate"));
					item.version = mCursor.getInt(mCursor.getColumnIndex("version"));
					item.firstIconName = mCursor.getString(mCursor.getColumnIndex("firstfile"));
					item.islocal = mCursor.getInt(mCursor.getColumnIndex("islocal"));
										
					item.vtIconList = getStickerIconList(item.id);
					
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
	 * Returns the icon file names stored for one pack id, in insertion order; an unknown id gives
	 * an empty Vector.
	 */
	public Vector<String> getStickerIconList(int sticker_idx)
	{
		String where = "stikeridx = "+sticker_idx;		
		Cursor mCursor = null;		
		
		Vector<String> m_vtList = new Vector<String>();
							
		mCursor = mDb.query(DATABASE_STICKER_ITEM_TABLE, new String[] {"filename"}, where, null, null, null, " idx asc");					
					
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			int mRowCount = mCursor.getCount();

			for (int i = 0; i < mRowCount; i++)
			{
				try
				{
					String filename = mCursor.getString(mCursor.getColumnIndex("filename"));					
					
					m_vtList.add(filename);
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
	 * Creates whichever sticker table is missing and seeds the built-in packs if either table was
	 * just created. On a first run both queries find nothing, both tables are created, isExist
	 * stays false, and seeding runs. If STICKER_INFO exists but STICKER_ITEM_INFO does not,
	 * isExist is reset to false and seeding still runs.
	 */
	public void dbTestUpgrade()
	{
		boolean isExist = false;

		// The name filter returns one row if the table exists and none otherwise, so the count
		// serves as an existence test.
		Cursor c =
				mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" }, "name=" + "'" + DATABASE_STICKER_TABLE + "'", null,
						null, null, null, null);

		int cnt = c.getCount();
		if (cnt == 0)
		{
			mDb.execSQL(DATABASE_STIKER_TABLE_CREATE);
		}
		else
		{
			isExist = true;
		}
		c.close();	

		c = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" }, "name=" + "'" + DATABASE_STICKER_ITEM_TABLE + "'", null,
				null, null, null, null);

		cnt = c.getCount();
		if (cnt == 0)
		{
			mDb.execSQL(DATABASE_STIKER_ITEM_TABLE_CREATE);
			isExist = false;
		}
		c.close();	
		
		if(isExist == false)		//신규생성이면 초기값을 넣어주어어 한다 - 두개의 테이블 중 하나라도 새로 생성되었으면 초기값을 세팅해주어야 한다.
		{
			initStickerInfo();
		}
	}
	
	/**
	 * Inserts seven built-in packs with ids 1 to 7, each with islocal 1 and version 1. They hold
	 * 5, 5, 5, 5, 7, 8 and 15 icons, and each pack's firstIconName is the first entry in its list.
	 * Each pack reads the clock separately, so later packs get an equal or later updatedate.
	 */
	public void initStickerInfo()
	{
		StickerInfo item = new StickerInfo();	
		item.id = 1;				
		item.name = "곰돌이";
		item.path = "bear";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "bear_01.png";	
		item.vtIconList.add("bear_01.png");
		item.vtIconList.add("bear_02.png");
		item.vtIconList.add("bear_03.png");
		item.vtIconList.add("bear_04.png");
		item.vtIconList.add("bear_05.png");			
		
		InsertStickerInfo(item, 1);
		
		item = new StickerInfo();	
		item.id = 2;				
		item.name = "미니";
		item.path = "mini";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "mini_01.png";	
		item.vtIconList.add("mini_01.png");
		item.vtIconList.add("mini_02.png");
		item.vtIconList.add("mini_03.png");
		item.vtIconList.add("mini_04.png");
		item.vtIconList.add("mini_05.png");			

		InsertStickerInfo(item, 1);		
		
		item = new StickerInfo();	
		item.id = 3;				
		item.name = "손글씨";
		item.path = "handwrite";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "big_text_01_004.png";	
		item.vtIconList.add("big_text_01_004.png");
		item.vtIconList.add("big_text_02_011.png");
		item.vtIconList.add("big_text_02_017.png");
		item.vtIconList.add("txt_02_155.png");
		item.vtIconList.add("txt_02_159.png");			

		InsertStickerInfo(item, 1);

		item = new StickerInfo();	
		item.id = 4;		
		item.name = "제주도여행";
		item.path = "jeju";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "icon_jeju_03.png";	
		item.vtIconList.add("icon_jeju_03.png");
		item.vtIconList.add("icon_jeju_09.png");
		item.vtIconList.add("icon_jeju_11.png");
		item.vtIconList.add("icon_jeju_12.png");
		item.vtIconList.add("icon_jeju_20.png");		

		InsertStickerInfo(item, 1);			
		
		item = new StickerInfo();	
		item.id = 5;		
		item.name = "텍스트";
		item.path = "text";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "acc_029.png";	
		item.vtIconList.add("acc_029.png");
		item.vtIconList.add("acc_031.png");
		item.vtIconList.add("acc_036.png");
		item.vtIconList.add("acc_037.png");
		item.vtIconList.add("acc_070.png");
		item.vtIconList.add("acc_071.png");
		item.vtIconList.add("acc_072.png");		

		InsertStickerInfo(item, 1);	
		
		item = new StickerInfo();	
		item.id = 6;		
		item.name = "패턴";
		item.path = "pattern";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "pattern_01.png";	
		item.vtIconList.add("pattern_01.png");
		item.vtIconList.add("pattern_02.png");
		item.vtIconList.add("pattern_06.png");
		item.vtIconList.add("pattern_10.png");
		item.vtIconList.add("pattern_17.png");
		item.vtIconList.add("pattern_18..png");
		item.vtIconList.add("pattern_22.png");
		item.vtIconList.add("pattern_26.png");		

		InsertStickerInfo(item, 1);	
		
		item = new StickerInfo();	
		item.id = 7;					
		item.name = "퍼블이";
		item.path = "fenralix";
		item.updatedate = new Date().getTime();
		item.version = 1;
		item.firstIconName = "fenralix_001.png";	
		item.vtIconList.add("fenralix_001.png");
		item.vtIconList.add("fenralix_002.png");
		item.vtIconList.add("fenralix_003.png");
		item.vtIconList.add("fenralix_004.png");			
		item.vtIconList.add("fenralix_005.png");			
		item.vtIconList.add("fenralix_006.png");			
		item.vtIconList.add("fenralix_007.png");	
		item.vtIconList.add("fenralix_008.png");	
		item.vtIconList.add("fenralix_009.png");	
		item.vtIconList.add("fenralix_010.png");	
		item.vtIconList.add("fenralix_011.png");	
		item.vtIconList.add("fenralix_012.png");	
		item.vtIconList.add("fenralix_013.png");	
		item.vtIconList.add("fenralix_014.png");	
		item.vtIconList.add("fenralix_015.png");			

		InsertStickerInfo(item, 1);			
		
	}
}
