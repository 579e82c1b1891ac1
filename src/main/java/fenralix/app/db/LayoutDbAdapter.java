/*
 * Keeps photo-layout templates in an SQLite database, with one LAYOUT_INFO row per layout and one
 * LAYOUT_IMAGE_INFO row per frame rectangle, linked through layoutidx. A caller builds the adapter
 * and calls open() to get the writable database held in mDb, which the query and write methods all
 * use. The caller then runs dbTestUpgrade(), because the helper's onCreate creates nothing, so on
 * a fresh database the tables exist only after that check; on first creation it also seeds the
 * built-in templates. Writes go through InsertLayoutInfo, UpdateLayoutInfo (delete then reinsert)
 * and DeleteLayoutInfo. getLocalLayoutList reads layouts newest first and fills each layout's
 * rectangles through getLayoutImageList. No method runs its statements inside a transaction.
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

import fenralix.app.data.LayoutInfo;

/**
 * Thin wrapper around one SQLiteDatabase handle; not static, so each instance opens its own helper
 * and handle and must be closed separately.
 */
public class LayoutDbAdapter {
	
	
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on databases created
	 * at a lower version, which drops both layout tables.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Created in open(); close() dereferences it, so calling close() before open() throws a
	 * NullPointerException.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Null until open() succeeds; every insert, delete and query below goes through this handle.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Kept only so that open() can build the helper later, not at construction time.
	 */
	private final Context mCtx;
	
	private static final String TAG = "LayoutDbAdapter";  
	
	/**
	 * Parent table: one row per layout, keyed by idx, which is the layout id the caller supplies.
	 */
	private static final String DATABASE_LAYOUT_TABLE = "LAYOUT_INFO";
	/**
	 * SQLite's built-in catalog table; dbTestUpgrade queries its name column to see whether a
	 * table exists.
	 */
	private static final String DATABASE_MASTER_TABLE = "sqlite_master";
	/**
	 * Used as the database file name given to the helper, not as a table name.
	 */
	private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_LAYOUT";
	/**
	 * Child table: one row per frame rectangle, with layoutidx pointing at the parent's idx and
	 * its own autoincrement idx.
	 */
	private static final String DATABASE_LAYOUT_IMAGE_IMAGE_TABLE = "LAYOUT_IMAGE_INFO";
	
	
	/**
	 * Opens the database file and handles version changes; table creation is left to dbTestUpgrade
	 * rather than to onCreate.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		// 데이터 베이스 헬퍼 생성자 
		DatabaseHelper(Context context) {
			// A null CursorFactory selects SQLite's default cursor implementation.
			super(context, DATABASE_PUBLOGPHOTO, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is first created and does nothing here, so right after
		 * creation the file holds no layout tables until dbTestUpgrade runs.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		/**
		 * Throws away both layout tables, template rows and user rows alike, instead of migrating
		 * them.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			Log.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			
			// IF EXISTS lets the drop succeed when a table was never created, for example when
			// dbTestUpgrade never ran on this file.
			db.execSQL("DROP TABLE IF EXISTS LAYOUT_INFO");
			db.execSQL("DROP TABLE IF EXISTS LAYOUT_IMAGE_INFO");
			
			// onCreate is empty, so after an upgrade both tables stay missing until the next
			// dbTestUpgrade call recreates them and reseeds the templates.
			onCreate(db);
		}
		
	}
	
	
	/**
	 * Does no database work; nothing is usable until open() is called.
	 */
	public LayoutDbAdapter(Context ctx) {
		mCtx = ctx;
	}
	
	// 데이터 베이스 오픈 
	public LayoutDbAdapter open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on first use, so onCreate or onUpgrade
		// run inside this call; returning this lets a caller chain new
		// LayoutDbAdapter(ctx).open().
		mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
	}
	
	// 데이터 베이스 종료 
	public void close() {
		// Closing the helper closes the database it handed out, so mDb must not be used after
		// this.
		mDbHelper.close();
	}
	
	/**
	 * Writes a layout and its rectangles as separate inserts. The parent row takes idx from
	 * layoutInfo.id; because idx is the primary key, a second insert with the same id fails.
	 * SQLiteDatabase.insert reports that failure by returning -1 rather than throwing, and the
	 * return value is ignored here. The rectangle rows are still written in that case.
	 */
	public void InsertLayoutInfo(LayoutInfo layoutInfo, int islocal) {
		
    	ContentValues contentvalues = new ContentValues();
    	
    	// The caller chooses idx here instead of letting SQLite assign a rowid, so ids have to be
    	// unique across layouts.
    	contentvalues.put("idx", layoutInfo.id);
    	contentvalues.put("name", layoutInfo.name);
    	contentvalues.put("type", layoutInfo.type);
    	// The stored updatedate is whatever the LayoutInfo holds; getLocalLayoutList orders by
    	// this column, so it decides where the layout appears in that list.
    	contentvalues.put("updatedate", layoutInfo.updatedate);
    	contentvalues.put("version", layoutInfo.version);
    	// islocal comes from the argument, not from layoutInfo.islocal; initLayoutInfo passes 1
    	// and UpdateLayoutInfo writes 2.
    	contentvalues.put("islocal", islocal);
    	
    	// Runs outside a transaction, so if a later rectangle insert fails, the parent row is
    	// already committed.
    	mDb.insert(DATABASE_LAYOUT_TABLE, null, contentvalues);
    	
    	// List order matters: each insert gets the next autoincrement idx, and getLayoutImageList
    	// sorts by that idx, so rectangles come back in the order they are listed here. An empty
    	// vtImageList stores a layout with no rectangle rows.
    	for (LayoutInfo.FrameRect rect : layoutInfo.vtImageList) {
    		ContentValues contentvalues2 = new ContentValues();
	    	
	    	// Links the rectangle to its layout; DeleteLayoutInfo and getLayoutImageList find the
	    	// rows by this value.
	    	contentvalues2.put("layoutidx", layoutInfo.id);
	    	contentvalues2.put("left", rect.left);
	    	contentvalues2.put("top", rect.top);
	    	contentvalues2.put("width", rect.width);
	    	contentvalues2.put("height", rect.height);
	    	
	    	mDb.insert(DATABASE_LAYOUT_IMAGE_IMAGE_TABLE, null, contentvalues2);
    	}
    }
	
	/**
	 * Replaces a stored layout by deleting its parent and child rows and then inserting them
	 * again, which also clears out rectangles the new list no longer contains. If layoutInfo.id
	 * was never stored, the delete matches nothing and the call behaves like an insert.
	 */
	public void UpdateLayoutInfo(LayoutInfo layoutInfo) {
		
		// Must run before the insert, or the idx primary key would reject the new parent row; the
		// old rectangle rows would also remain and be read back next to the new ones.
		DeleteLayoutInfo(layoutInfo.id);
		
		ContentValues contentvalues = new ContentValues();
    	
    	contentvalues.put("idx", layoutInfo.id);
    	contentvalues.put("name", layoutInfo.name);
    	contentvalues.put("type", layoutInfo.type);
    	// Stamps the current time in epoch milliseconds instead of layoutInfo.updatedate, so with
    	// getLocalLayoutList's updatedate desc order an edited layout sorts to the top.
    	contentvalues.put("updatedate", new Date().getTime());
    	contentvalues.put("version", layoutInfo.version);
    	// Marks the row as edited through this path; rows written by InsertLayoutInfo carry
    	// whatever value the caller passed instead.
    	contentvalues.put("islocal", 2);
    	
    	// Delete and insert are not wrapped in a transaction, so a failure here leaves the layout
    	// deleted.
    	mDb.insert(DATABASE_LAYOUT_TABLE, null, contentvalues);
    	
    	// Same rectangle write as in InsertLayoutInfo; the new rectangles get fresh autoincrement
    	// idx values higher than the deleted ones, which keeps their list order on read-back.
    	for (LayoutInfo.FrameRect rect : layoutInfo.vtImageList) {
    		ContentValues contentvalues2 = new ContentValues();
	    	
	    	contentvalues2.put("layoutidx", layoutInfo.id);
	    	contentvalues2.put("left", rect.left);
	    	contentvalues2.put("top", rect.top);
	    	contentvalues2.put("width", rect.width);
	    	contentvalues2.put("height", rect.height);
	    	
	    	mDb.insert(DATABASE_LAYOUT_IMAGE_IMAGE_TABLE, null, contentvalues2);
    	}
	}
	
	/**
	 * Deletes a layout's parent row and all of its rectangles; an id that matches nothing deletes
	 * zero rows and raises no error.
	 */
	public void DeleteLayoutInfo(int idx) {
		// The int is concatenated straight into the WHERE clause; since it is a Java int, the
		// clause is always a plain number comparison such as idx=12.
		mDb.delete(DATABASE_LAYOUT_TABLE, "idx=" + idx, null);
		// Removes child rows by layoutidx, so rectangles are deleted even if no parent row exists
		// for that id.
		mDb.delete(DATABASE_LAYOUT_IMAGE_IMAGE_TABLE, "layoutidx=" + idx, null);
	}
	
	/**
	 * Returns stored layouts, newest updatedate first, each with its rectangle list filled in. A
	 * pagetype above zero keeps only rows whose type equals it; zero or a negative value returns
	 * every row. An empty table yields an empty list, never null.
	 */
	public ArrayList<LayoutInfo> getLocalLayoutList(int pagetype) {
		
		String whereClause = "";
		
		// Example: pagetype 3 builds "type = 3", and for the seeded rows that selects the five
		// templates with three rectangles. With pagetype 0 the clause stays empty, and
		// SQLiteDatabase.query then adds no WHERE at all.
		if (pagetype > 0) {
			whereClause = "type = " + pagetype;
		}
		
		ArrayList<LayoutInfo> vtLayoutInfo = new ArrayList<LayoutInfo>();
		
		// The order string sorts by updatedate descending; the leading space is harmless inside
		// the generated ORDER BY clause.
		Cursor c = mDb.query(DATABASE_LAYOUT_TABLE, new String[] { "idx" ,"name", "type", "updatedate", "version", "islocal" }, whereClause, null, null, null, " updatedate desc");

		// Guards only against a null cursor; a cursor with zero rows skips the loop body because
		// getCount() is 0.
		if (c != null) {
			c.moveToFirst();
    		// Iterates by count rather than by moveToNext's return value, so the moveToNext call
    		// at the end of each pass is what advances the row.
    		for (int i = 0; i < c.getCount(); i++) {
    			// The try sits inside the loop, so an exception on one row, from reading a column
    			// or from the nested rectangle query, skips just that layout and the loop still
    			// moves on.
    			try {
    				LayoutInfo layoutInfo = new LayoutInfo();
    				layoutInfo.id = c.getInt(c.getColumnIndex("idx"));
    				layoutInfo.name = c.getString(c.getColumnIndex("name"));
    				layoutInfo.type = c.getInt(c.getColumnIndex("type"));
    				layoutInfo.updatedate = c.getLong(c.getColumnIndex("updatedate"));
    				layoutInfo.version = c.getInt(c.getColumnIndex("version"));
    				layoutInfo.islocal = c.getInt(c.getColumnIndex("islocal"));
    				
    				// Runs a second query on the same mDb while this cursor is still open, one
    				// extra query per layout; with the 40 seeded templates an unfiltered call
    				// issues 41 queries.
    				layoutInfo.vtImageList = getLayoutImageList(layoutInfo.id);
    				vtLayoutInfo.add(layoutInfo);
    				
    			} catch (Exception e) {
    				// The exception is only printed, so the caller gets a shorter list with no
    				// sign that a row was dropped.
    				e.printStackTrace();
    			}
    			// Must run on every pass, including the ones that hit the catch, or the loop would
    			// read the same row again.
    			c.moveToNext();
    		}
    		// Closed inside the null check, after the loop, so the cursor stays open while the
    		// nested rectangle queries run.
    		c.close();
		}
		
		return vtLayoutInfo;
	}
	
	/**
	 * Returns the rectangles stored for one layout id in insertion order; an id with no rows gives
	 * an empty list.
	 */
	public ArrayList<LayoutInfo.FrameRect> getLayoutImageList(int idx) {
		
		// Built from an int, so the clause is always a numeric comparison such as layoutidx = 31.
		String whereClause = "layoutidx = " + idx;
		
		ArrayList<LayoutInfo.FrameRect> vtLayoutInfoImage = new ArrayList<LayoutInfo.FrameRect>();
		
		// Sorting by the autoincrement idx returns rectangles in the order InsertLayoutInfo wrote
		// them, which is the order they had in vtImageList.
		Cursor c = mDb.query(DATABASE_LAYOUT_IMAGE_IMAGE_TABLE, new String[] { "left" ,"top", "width", "height" }, whereClause, null, null, null, " idx asc");
		
		// Same count-driven loop as getLocalLayoutList: moveToFirst, read, then moveToNext at the
		// end of every pass.
		if (c != null) {
			c.moveToFirst();
    		for (int i = 0; i < c.getCount(); i++) {
    			try {
    				// A rectangle whose columns fail to read is skipped by the catch below, so the
    				// list can end up shorter than the stored rows.
    				LayoutInfo.FrameRect rect = new LayoutInfo.FrameRect();
    				rect.left = c.getInt(c.getColumnIndex("left"));
    				rect.top = c.getInt(c.getColumnIndex("top"));
    				rect.width = c.getInt(c.getColumnIndex("width"));
    				rect.height = c.getInt(c.getColumnIndex("height"));
    				vtLayoutInfoImage.add(rect);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			c.moveToNext();
    		}
    		c.close();
		}
		
		return vtLayoutInfoImage;
	}
	
	
	public void dbTestUpgrade() { 
    	// 테이블 만들어 졌는지
    	Cursor cursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[]{ "name"},"name='" + DATABASE_LAYOUT_TABLE + "'", null, null, null, null, null);
    	// Any row with this name in sqlite_master means the table exists; getCount() 0 means it
    	// does not.
    	int iRtnInt = cursor.getCount();
		// Becomes true only when the layout table already existed; it decides whether
		// initLayoutInfo runs at the end.
		boolean bHasTable = false; 
    	
		if(iRtnInt == 0) {
    		// The create statement is a static final field declared further down; that is valid
    		// because static constants are initialized when the class loads, before any instance
    		// method runs.
    		mDb.execSQL(DATABASE_LAYOUT_TABLE_CREATE);
    	}else{
    		// Marks the layout table as already present, which on its own would skip reseeding.
    		bHasTable = true;
    	}
    	cursor.close();

    	// Reuses the same variable for the second lookup; the first cursor was closed just above,
    	// so nothing leaks.
    	cursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[]{ "name"},"name='" + DATABASE_LAYOUT_IMAGE_IMAGE_TABLE + "'", null, null, null, null, null);
    	iRtnInt = cursor.getCount();
   
    	// Creates the image table when missing. Creating it also forces seeding, whatever the
    	// first check found.
    	if(iRtnInt == 0) {
    		mDb.execSQL(DATABASE_LAYOUT_IMAGE_TABLE_CREATE);
    		// Clears the flag set by the layout table check, so a missing image table makes
    		// initLayoutInfo run.
    		bHasTable = false;
    	}
    	cursor.close();
    	
    	// Case trace: first launch, both tables missing, so both are created and the flag stays
    	// false, which seeds; later launches find both tables, so the flag stays true and nothing
    	// is inserted.
    	if (!bHasTable) {
    		// Seeding writes the fixed template ids; it relies on those ids not yet being present,
    		// since idx is a primary key.
    		initLayoutInfo();
    	}
    }
	
	/**
	 * idx integer primary key makes idx the rowid, so InsertLayoutInfo's explicit id becomes the
	 * row key. Under SQLite's type-affinity rules, name char(200) gets text affinity with no
	 * length limit enforced, and updatedate long gets numeric affinity, which stores millisecond
	 * timestamps as integers. The defaults for version and islocal apply only when an insert
	 * leaves the column out, and the inserts in this class always supply both.
	 */
	private static final String DATABASE_LAYOUT_TABLE_CREATE = " create table " + DATABASE_LAYOUT_TABLE + " (" +
    		"idx integer primary key, " +
    		"name char(200), " +
    		"type integer , " +
    		"updatedate long, " +
    		"version integer default 1, " +
    		"islocal integer default 1 " +
    		")";

    /**
     * autoincrement guarantees each new rectangle a higher idx than any used before, even after
     * deletes; that is what lets getLayoutImageList restore list order by sorting on idx.
     */
    private static final String DATABASE_LAYOUT_IMAGE_TABLE_CREATE = "create table " + DATABASE_LAYOUT_IMAGE_IMAGE_TABLE + " (" +
    		"idx integer primary key autoincrement, " + 
    		" layoutidx long, " +
    		" left integer, " +
    		" top integer, " +
    		" width integer, " +
    		" height integer " +
    		")";
    
    
    /**
     * Inserts the 40 built-in templates, five for each type from 1 to 8, all with islocal 1. In
     * every seeded template the type equals its number of rectangles, so getLocalLayoutList(n)
     * returns the five n-frame templates. Each rectangle uses a 1200 by 1800 coordinate space: the
     * edge-to-edge ones reach 0+1200 and 900+900=1800, those inset by 40 end at
     * 40+1120=1160=1200-40, and those inset by 28 end at 28+1144=1172=1200-28. The ids are fixed
     * and not contiguous, and each must stay unique.
     */
    public void initLayoutInfo() {
    	
    	// The seeds never set updatedate or version, so the stored values are whatever a fresh
    	// LayoutInfo holds, and their relative order in getLocalLayoutList follows from that.
    	LayoutInfo layout1 = new LayoutInfo();
    	// id becomes the idx primary key of this template's row; changing it alters which layout
    	// DeleteLayoutInfo and UpdateLayoutInfo address by this number.
    	layout1.id = 1;
    	layout1.type = 1;
    	layout1.name = "layout01_01";
    	LayoutInfo.FrameRect layout1rest1 = new LayoutInfo.FrameRect();
    	layout1rest1.left = 155;
    	layout1rest1.top = 235;
    	layout1rest1.width = 892;
    	// Single frame inset from the edges: it spans x 155 to 155+892=1047 and y 235 to
    	// 235+1330=1565.
    	layout1rest1.height = 1330;
    	layout1.vtImageList.add(layout1rest1);
    	
    	// Each template goes through the same InsertLayoutInfo path callers use, with 1 passed as
    	// islocal.
    	InsertLayoutInfo(layout1, 1);
    	
    	LayoutInfo layout2 = new LayoutInfo();
    	layout2.id = 2;
    	layout2.type = 1;
    	layout2.name = "layout01_02";
    	LayoutInfo.FrameRect layout2rest1 = new LayoutInfo.FrameRect();
    	layout2rest1.left = 97;
    	layout2rest1.top = 108;
    	layout2rest1.width = 1006;
    	layout2rest1.height = 1125;
    	layout2.vtImageList.add(layout2rest1);
    	
    	InsertLayoutInfo(layout2, 1);
    	
    	LayoutInfo layout3 = new LayoutInfo();
    	// Ids jump from 2 to 5 here; only the values themselves matter, as primary keys.
    	layout3.id = 5;
    	layout3.type = 1;
    	layout3.name = "layout01_06";
    	LayoutInfo.FrameRect layout3rest1 = new LayoutInfo.FrameRect();
    	layout3rest1.left = 28;
    	layout3rest1.top = 28;
    	layout3rest1.width = 1144;
    	// Full-width inset frame: 28+1144=1172 across and 28+1772=1800 down, touching the bottom
    	// edge.
    	layout3rest1.height = 1772;
    	layout3.vtImageList.add(layout3rest1);
    	
    	InsertLayoutInfo(layout3, 1);
    	
    	LayoutInfo layout4 = new LayoutInfo();
    	layout4.id = 6;
    	layout4.type = 1;
    	layout4.name = "layout01_07";
    	LayoutInfo.FrameRect layout4rest1 = new LayoutInfo.FrameRect();
    	layout4rest1.left = 0;
    	layout4rest1.top = 0;
    	layout4rest1.width = 1200;
    	// Edge-to-edge frame spanning the full 1200 width and 1363 of the 1800 height from the
    	// top.
    	layout4rest1.height = 1363;
    	layout4.vtImageList.add(layout4rest1);
    	
    	InsertLayoutInfo(layout4, 1);
    	
    	LayoutInfo layout5 = new LayoutInfo();
    	layout5.id = 7;
    	layout5.type = 1;
    	layout5.name = "layout01_08";
    	LayoutInfo.FrameRect layout5rest1 = new LayoutInfo.FrameRect();
    	layout5rest1.left = 0;
    	// Same size as the previous template but moved down: 438+1363=1801, one unit past the 1800
    	// height.
    	layout5rest1.top = 438;
    	layout5rest1.width = 1200;
    	layout5rest1.height = 1363;
    	layout5.vtImageList.add(layout5rest1);
    	
    	InsertLayoutInfo(layout5, 1);

    	//type 2
    	LayoutInfo layout6 = new LayoutInfo();
    	// First two-frame template; from here on the number of rectangles equals the type value.
    	layout6.id = 9;
    	layout6.type = 2;
    	layout6.name = "layout02_01";
    	LayoutInfo.FrameRect layout6rest1 = new LayoutInfo.FrameRect();
    	layout6rest1.left = 40;
    	layout6rest1.top = 40;
    	layout6rest1.width = 1120;
    	layout6rest1.height = 1070;
    	layout6.vtImageList.add(layout6rest1);
    	LayoutInfo.FrameRect layout6rest2 = new LayoutInfo.FrameRect();
    	layout6rest2.left = 40;
    	// Stacked frames with a 40 margin: the first ends at 40+1070=1110, the second starts at
    	// 1148 and ends at 1148+612=1760=1800-40.
    	layout6rest2.top = 1148;
    	layout6rest2.width = 1120;
    	layout6rest2.height = 612;
    	layout6.vtImageList.add(layout6rest2);
    	
    	InsertLayoutInfo(layout6, 1);
    	
    	LayoutInfo layout7 = new LayoutInfo();
    	layout7.id = 10;
    	layout7.type = 2;
    	layout7.name = "layout02_02";
    	LayoutInfo.FrameRect layout7rest1 = new LayoutInfo.FrameRect();
    	layout7rest1.left = 40;
    	layout7rest1.top = 40;
    	layout7rest1.width = 1120;
    	layout7rest1.height = 612;
    	layout7.vtImageList.add(layout7rest1);
    	LayoutInfo.FrameRect layout7rest2 = new LayoutInfo.FrameRect();
    	layout7rest2.left = 40;
    	layout7rest2.top = 692;
    	layout7rest2.width = 1120;
    	// Mirror of the previous template: the short frame 40 to 652 sits above, the tall one 692
    	// to 692+1070=1762 below.
    	layout7rest2.height = 1070;
    	layout7.vtImageList.add(layout7rest2);
    	
    	InsertLayoutInfo(layout7, 1);

    	LayoutInfo layout8 = new LayoutInfo();
    	layout8.id = 11;
    	layout8.type = 2;
    	layout8.name = "layout02_03";
    	LayoutInfo.FrameRect layout8rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout8rest2 = new LayoutInfo.FrameRect();
    	layout8rest1.left = 0;
    	layout8rest1.top = 0;
    	layout8rest1.width = 1200;
    	layout8rest1.height = 900;
    	layout8rest2.left = 0;
    	// Edge-to-edge halves: 0 to 900 and 900 to 1800, each 1200 wide.
    	layout8rest2.top = 900;
    	layout8rest2.width = 1200;
    	layout8rest2.height = 900;
    	layout8.vtImageList.add(layout8rest1);
    	layout8.vtImageList.add(layout8rest2);
    	InsertLayoutInfo(layout8, 1);
    	
    	LayoutInfo layout9 = new LayoutInfo();
    	layout9.id = 12;
    	layout9.type = 2;
    	layout9.name = "layout02_07";
    	LayoutInfo.FrameRect layout9rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout9rest2 = new LayoutInfo.FrameRect();
    	layout9rest1.left = 28;
    	layout9rest1.top = 28;
    	layout9rest1.width = 588;
    	layout9rest1.height = 1744;
    	// Side-by-side columns: 28 to 616 and 614 to 1202, each 588 wide and running from 28 to
    	// 1772 down.
    	layout9rest2.left = 614;
    	layout9rest2.top = 28;
    	layout9rest2.width = 588;
    	layout9rest2.height = 1744;
    	layout9.vtImageList.add(layout9rest1);
    	layout9.vtImageList.add(layout9rest2);
    	InsertLayoutInfo(layout9, 1);

    	LayoutInfo layout10 = new LayoutInfo();
    	layout10.id = 13;
    	layout10.type = 2;
    	layout10.name = "layout02_08";
    	LayoutInfo.FrameRect layout10rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout10rest2 = new LayoutInfo.FrameRect();
    	layout10rest1.left = 40;
    	layout10rest1.top = 40;
    	layout10rest1.width = 1121;
    	layout10rest1.height = 841;
    	layout10rest2.left = 40;
    	// Two 1121-wide frames: 40 to 881 and 920 to 1762, leaving a gap of 39 between them.
    	layout10rest2.top = 920;
    	layout10rest2.width = 1121;
    	layout10rest2.height = 842;
    	layout10.vtImageList.add(layout10rest1);
    	layout10.vtImageList.add(layout10rest2);
    	InsertLayoutInfo(layout10, 1);

    	//type 3
    	LayoutInfo layout11 = new LayoutInfo();
    	// Three-frame group: the rectangle order is the order stored and later read back.
    	layout11.id = 18;
    	layout11.type = 3;
    	layout11.name = "layout03_01";
    	LayoutInfo.FrameRect layout11rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout11rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout11rest3 = new LayoutInfo.FrameRect();
    	layout11rest1.left = 0;
    	layout11rest1.top = 0;
    	layout11rest1.width = 1200;
    	layout11rest1.height = 900;
    	layout11rest2.left = 0;
    	// Top frame spans the full 1200 by 900; the bottom half is split at x 600 into two 600 by
    	// 900 frames.
    	layout11rest2.top = 900;
    	layout11rest2.width = 600;
    	layout11rest2.height = 900;
    	layout11rest3.left = 600;
    	layout11rest3.top = 900;
    	layout11rest3.width = 600;
    	layout11rest3.height = 900;
    	layout11.vtImageList.add(layout11rest1);
    	layout11.vtImageList.add(layout11rest2);
    	layout11.vtImageList.add(layout11rest3);
    	InsertLayoutInfo(layout11, 1);
    	
    	LayoutInfo layout12 = new LayoutInfo();
    	layout12.id = 19;
    	layout12.type = 3;
    	layout12.name = "layout03_08";
    	LayoutInfo.FrameRect layout12rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout12rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout12rest3 = new LayoutInfo.FrameRect();
    	layout12rest1.left = 28;
    	layout12rest1.top = 28;
    	layout12rest1.width = 1144;
    	layout12rest1.height = 1300;
    	layout12rest2.left = 28;
    	// Large top frame from 28 to 1328, then two 558-wide frames from 1356 to 1772, at x 28 and
    	// 614.
    	layout12rest2.top = 1356;
    	layout12rest2.width = 558;
    	layout12rest2.height = 416;
    	layout12rest3.left = 614;
    	layout12rest3.top = 1356;
    	layout12rest3.width = 558;
    	layout12rest3.height = 416;
    	layout12.vtImageList.add(layout12rest1);
    	layout12.vtImageList.add(layout12rest2);
    	layout12.vtImageList.add(layout12rest3);
    	InsertLayoutInfo(layout12, 1);
    	
    	LayoutInfo layout13 = new LayoutInfo();
    	layout13.id = 20;
    	layout13.type = 3;
    	layout13.name = "layout03_10";
    	LayoutInfo.FrameRect layout13rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout13rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout13rest3 = new LayoutInfo.FrameRect();
    	layout13rest1.left = 28;
    	layout13rest1.top = 28;
    	layout13rest1.width = 1144;
    	layout13rest1.height = 562;
    	layout13rest2.left = 28;
    	// Three equal rows, 562 high with 28 between them: tops at 28, 28+562+28=618 and
    	// 618+562+28=1208.
    	layout13rest2.top = 618;
    	layout13rest2.width = 1144;
    	layout13rest2.height = 562;
    	layout13rest3.left = 28;
    	layout13rest3.top = 1208;
    	layout13rest3.width = 1144;
    	layout13rest3.height = 562;
    	layout13.vtImageList.add(layout13rest1);
    	layout13.vtImageList.add(layout13rest2);
    	layout13.vtImageList.add(layout13rest3);
    	InsertLayoutInfo(layout13, 1);
    	
    	LayoutInfo layout14 = new LayoutInfo();
    	layout14.id = 21;
    	layout14.type = 3;
    	layout14.name = "layout03_11";
    	LayoutInfo.FrameRect layout14rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout14rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout14rest3 = new LayoutInfo.FrameRect();
    	layout14rest1.left = 28;
    	layout14rest1.top = 28;
    	layout14rest1.width = 559;
    	layout14rest1.height = 856;
    	layout14rest2.left = 28;
    	layout14rest2.top = 912;
    	layout14rest2.width = 559;
    	layout14rest2.height = 860;
    	// Two stacked frames on the left, 28 to 884 and 912 to 1772, beside a full-height column
    	// at x 615 that is 557 wide.
    	layout14rest3.left = 615;
    	layout14rest3.top = 28;
    	layout14rest3.width = 557;
    	layout14rest3.height = 1744;
    	layout14.vtImageList.add(layout14rest1);
    	layout14.vtImageList.add(layout14rest2);
    	layout14.vtImageList.add(layout14rest3);
    	InsertLayoutInfo(layout14, 1);
    	
    	LayoutInfo layout15 = new LayoutInfo();
    	layout15.id = 22;
    	layout15.type = 3;
    	layout15.name = "layout03_12";
    	LayoutInfo.FrameRect layout15rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout15rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout15rest3 = new LayoutInfo.FrameRect();
    	layout15rest1.left = 28;
    	layout15rest1.top = 28;
    	layout15rest1.width = 1144;
    	layout15rest1.height = 635;
    	layout15rest2.left = 28;
    	// Wide top frame from 28 to 663, then two columns from 691 to 691+1081=1772.
    	layout15rest2.top = 691;
    	layout15rest2.width = 559;
    	layout15rest2.height = 1081;
    	layout15rest3.left = 615;
    	layout15rest3.top = 691;
    	layout15rest3.width = 557;
    	layout15rest3.height = 1081;
    	layout15.vtImageList.add(layout15rest1);
    	layout15.vtImageList.add(layout15rest2);
    	layout15.vtImageList.add(layout15rest3);
    	InsertLayoutInfo(layout15, 1);


    	//type 4
    	LayoutInfo layout19 = new LayoutInfo();
    	// Four-frame group, type 4.
    	layout19.id = 31;
    	layout19.type = 4;
    	layout19.name = "layout04_01";
    	LayoutInfo.FrameRect layout19rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout19rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout19rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout19rest4 = new LayoutInfo.FrameRect();
    	layout19rest1.left = 0;
    	layout19rest1.top = 0;
    	layout19rest1.width = 600;
    	layout19rest1.height = 460;
    	layout19rest2.left = 0;
    	layout19rest2.top = 460;
    	layout19rest2.width = 600;
    	layout19rest2.height = 445;
    	// Upper half: two stacked frames on the left and one 600 by 905 frame on the right; the
    	// lower frame starts at 900 and covers the full width to 1800.
    	layout19rest3.left = 600;
    	layout19rest3.top = 0;
    	layout19rest3.width = 600;
    	layout19rest3.height = 905;
    	layout19rest4.left = 0;
    	layout19rest4.top = 900;
    	layout19rest4.width = 1200;
    	layout19rest4.height = 900;
    	layout19.vtImageList.add(layout19rest1);
    	layout19.vtImageList.add(layout19rest2);
    	layout19.vtImageList.add(layout19rest3);
    	layout19.vtImageList.add(layout19rest4);
    	InsertLayoutInfo(layout19, 1);
    	
    	LayoutInfo layout22 = new LayoutInfo();
    	layout22.id = 32;
    	layout22.type = 4;
    	layout22.name = "layout04_07";
    	LayoutInfo.FrameRect layout22rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout22rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout22rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout22rest4 = new LayoutInfo.FrameRect();
    	layout22rest1.left = 28;
    	layout22rest1.top = 28;
    	layout22rest1.width = 558;
    	layout22rest1.height = 858;
    	// Two-by-two grid of 558 by 858 frames at x 28 and 612, y 28 and 913.
    	layout22rest2.left = 612;
    	layout22rest2.top = 28;
    	layout22rest2.width = 558;
    	layout22rest2.height = 858;
    	layout22rest3.left = 28;
    	layout22rest3.top = 913;
    	layout22rest3.width = 558;
    	layout22rest3.height = 858;
    	layout22rest4.left = 612;
    	layout22rest4.top = 913;
    	layout22rest4.width = 558;
    	layout22rest4.height = 858;
    	layout22.vtImageList.add(layout22rest1);
    	layout22.vtImageList.add(layout22rest2);
    	layout22.vtImageList.add(layout22rest3);
    	layout22.vtImageList.add(layout22rest4);
    	InsertLayoutInfo(layout22, 1);

    	LayoutInfo layout23 = new LayoutInfo();
    	layout23.id = 33;
    	layout23.type = 4;
    	layout23.name = "layout04_08";
    	LayoutInfo.FrameRect layout23rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout23rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout23rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout23rest4 = new LayoutInfo.FrameRect();
    	layout23rest1.left = 28;
    	layout23rest1.top = 28;
    	layout23rest1.width = 558;
    	layout23rest1.height = 1080;
    	// Staggered grid: the left column is tall then short (28 to 1108, 1134 to 1770), the right
    	// column short then tall (28 to 664, 692 to 1772).
    	layout23rest2.left = 616;
    	layout23rest2.top = 28;
    	layout23rest2.width = 558;
    	layout23rest2.height = 636;
    	layout23rest3.left = 28;
    	layout23rest3.top = 1134;
    	layout23rest3.width = 558;
    	layout23rest3.height = 636;
    	layout23rest4.left = 616;
    	layout23rest4.top = 692;
    	layout23rest4.width = 558;
    	layout23rest4.height = 1080;
    	layout23.vtImageList.add(layout23rest1);
    	layout23.vtImageList.add(layout23rest2);
    	layout23.vtImageList.add(layout23rest3);
    	layout23.vtImageList.add(layout23rest4);
    	InsertLayoutInfo(layout23, 1);

    	LayoutInfo layout24 = new LayoutInfo();
    	layout24.id = 34;
    	layout24.type = 4;
    	layout24.name = "layout04_10";
    	LayoutInfo.FrameRect layout24rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout24rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout24rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout24rest4 = new LayoutInfo.FrameRect();
    	layout24rest1.left = 28;
    	layout24rest1.top = 28;
    	layout24rest1.width = 558;
    	layout24rest1.height = 1744;
    	// One full-height left column from 28 to 1772, beside three stacked right frames with tops
    	// at 28, 615 and 1215.
    	layout24rest2.left = 614;
    	layout24rest2.top = 28;
    	layout24rest2.width = 558;
    	layout24rest2.height = 559;
    	layout24rest3.left = 614;
    	layout24rest3.top = 615;
    	layout24rest3.width = 558;
    	layout24rest3.height = 572;
    	layout24rest4.left = 614;
    	layout24rest4.top = 1215;
    	layout24rest4.width = 558;
    	layout24rest4.height = 557;
    	layout24.vtImageList.add(layout24rest1);
    	layout24.vtImageList.add(layout24rest2);
    	layout24.vtImageList.add(layout24rest3);
    	layout24.vtImageList.add(layout24rest4);
    	InsertLayoutInfo(layout24, 1);

    	LayoutInfo layout25 = new LayoutInfo();
    	layout25.id = 35;
    	layout25.type = 4;
    	layout25.name = "layout04_12";
    	LayoutInfo.FrameRect layout25rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout25rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout25rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout25rest4 = new LayoutInfo.FrameRect();
    	layout25rest1.left = 28;
    	layout25rest1.top = 28;
    	layout25rest1.width = 349;
    	layout25rest1.height = 636;
    	// Top row split 349 and 767 wide, 28 to 377 and 405 to 1172; bottom row split 748 and 368,
    	// 28 to 776 and 804 to 1172.
    	layout25rest2.left = 405;
    	layout25rest2.top = 28;
    	layout25rest2.width = 767;
    	layout25rest2.height = 636;
    	layout25rest3.left = 28;
    	layout25rest3.top = 692;
    	layout25rest3.width = 748;
    	layout25rest3.height = 1080;
    	layout25rest4.left = 804;
    	layout25rest4.top = 692;
    	layout25rest4.width = 368;
    	layout25rest4.height = 1080;
    	layout25.vtImageList.add(layout25rest1);
    	layout25.vtImageList.add(layout25rest2);
    	layout25.vtImageList.add(layout25rest3);
    	layout25.vtImageList.add(layout25rest4);
    	InsertLayoutInfo(layout25, 1);
    	

    	//type 5
    	LayoutInfo layout31 = new LayoutInfo();
    	// Five-frame group, type 5.
    	layout31.id = 43;
    	layout31.type = 5;
    	layout31.name = "layout05_01";
    	LayoutInfo.FrameRect layout31rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout31rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout31rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout31rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout31rest5 = new LayoutInfo.FrameRect();
    	layout31rest1.left = 0;
    	layout31rest1.top = 0;
    	layout31rest1.width = 600;
    	layout31rest1.height = 460;
    	layout31rest2.left = 600;
    	layout31rest2.top = 0;
    	layout31rest2.width = 600;
    	layout31rest2.height = 460;
    	// Two-by-two grid in the top half, rows 0 to 460 and 460 to 905, above a full-width 1200
    	// by 900 frame from 900.
    	layout31rest3.left = 0;
    	layout31rest3.top = 460;
    	layout31rest3.width = 600;
    	layout31rest3.height = 445;
    	layout31rest4.left = 600;
    	layout31rest4.top = 460;
    	layout31rest4.width = 600;
    	layout31rest4.height = 445;
    	layout31rest5.left = 0;
    	layout31rest5.top = 900;
    	layout31rest5.width = 1200;
    	layout31rest5.height = 900;
    	layout31.vtImageList.add(layout31rest1);
    	layout31.vtImageList.add(layout31rest2);
    	layout31.vtImageList.add(layout31rest3);
    	layout31.vtImageList.add(layout31rest4);
    	layout31.vtImageList.add(layout31rest5);
    	InsertLayoutInfo(layout31, 1);
    	
    	LayoutInfo layout32 = new LayoutInfo();
    	layout32.id = 44;
    	layout32.type = 5;
    	layout32.name = "layout05_03";
    	LayoutInfo.FrameRect layout32rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout32rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout32rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout32rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout32rest5 = new LayoutInfo.FrameRect();
    	layout32rest1.left = 40;
    	layout32rest1.top = 40;
    	layout32rest1.width = 539;
    	layout32rest1.height = 425;
    	layout32rest2.left = 620;
    	layout32rest2.top = 40;
    	layout32rest2.width = 539;
    	layout32rest2.height = 425;
    	layout32rest3.left = 40;
    	// One full-width middle frame from 507 to 1293, with a pair of 539 by 425 frames above it
    	// and another pair below, from 1335 to 1760.
    	layout32rest3.top = 507;
    	layout32rest3.width = 1120;
    	layout32rest3.height = 786;
    	layout32rest4.left = 40;
    	layout32rest4.top = 1335;
    	layout32rest4.width = 539;
    	layout32rest4.height = 425;
    	layout32rest5.left = 620;
    	layout32rest5.top = 1335;
    	layout32rest5.width = 539;
    	layout32rest5.height = 425;
    	layout32.vtImageList.add(layout32rest1);
    	layout32.vtImageList.add(layout32rest2);
    	layout32.vtImageList.add(layout32rest3);
    	layout32.vtImageList.add(layout32rest4);
    	layout32.vtImageList.add(layout32rest5);
    	InsertLayoutInfo(layout32, 1);
    	
    	LayoutInfo layout33 = new LayoutInfo();
    	layout33.id = 45;
    	layout33.type = 5;
    	layout33.name = "layout05_07";
    	LayoutInfo.FrameRect layout33rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout33rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout33rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout33rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout33rest5 = new LayoutInfo.FrameRect();
    	layout33rest1.left = 40;
    	layout33rest1.top = 40;
    	layout33rest1.width = 759;
    	layout33rest1.height = 623;
    	// Frames of mixed size inside a 40 margin: two 759 by 623 frames at opposite corners, two
    	// 324 by 1059 columns, and a 398 square at 401, 701.
    	layout33rest2.left = 836;
    	layout33rest2.top = 40;
    	layout33rest2.width = 324;
    	layout33rest2.height = 1059;
    	layout33rest3.left = 40;
    	layout33rest3.top = 701;
    	layout33rest3.width = 324;
    	layout33rest3.height = 1059;
    	layout33rest4.left = 401;
    	layout33rest4.top = 701;
    	layout33rest4.width = 398;
    	layout33rest4.height = 398;
    	layout33rest5.left = 401;
    	layout33rest5.top = 1138;
    	layout33rest5.width = 759;
    	layout33rest5.height = 623;
    	layout33.vtImageList.add(layout33rest1);
    	layout33.vtImageList.add(layout33rest2);
    	layout33.vtImageList.add(layout33rest3);
    	layout33.vtImageList.add(layout33rest4);
    	layout33.vtImageList.add(layout33rest5);
    	InsertLayoutInfo(layout33, 1);

    	LayoutInfo layout34 = new LayoutInfo();
    	layout34.id = 46;
    	layout34.type = 5;
    	layout34.name = "layout05_15";
    	LayoutInfo.FrameRect layout34rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout34rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout34rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout34rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout34rest5 = new LayoutInfo.FrameRect();
    	layout34rest1.left = 28;
    	layout34rest1.top = 28;
    	layout34rest1.width = 558;
    	layout34rest1.height = 556;
    	// Left column of three frames with tops at 28, 612 and 1215; right column of two frames,
    	// 28 to 884 and 912 to 1772.
    	layout34rest2.left = 614;
    	layout34rest2.top = 28;
    	layout34rest2.width = 558;
    	layout34rest2.height = 856;
    	layout34rest3.left = 28;
    	layout34rest3.top = 612;
    	layout34rest3.width = 558;
    	layout34rest3.height = 575;
    	layout34rest4.left = 28;
    	layout34rest4.top = 1215;
    	layout34rest4.width = 558;
    	layout34rest4.height = 575;
    	layout34rest5.left = 614;
    	layout34rest5.top = 912;
    	layout34rest5.width = 558;
    	layout34rest5.height = 860;
    	layout34.vtImageList.add(layout34rest1);
    	layout34.vtImageList.add(layout34rest2);
    	layout34.vtImageList.add(layout34rest3);
    	layout34.vtImageList.add(layout34rest4);
    	layout34.vtImageList.add(layout34rest5);
    	InsertLayoutInfo(layout34, 1);

    	LayoutInfo layout35 = new LayoutInfo();
    	layout35.id = 47;
    	layout35.type = 5;
    	layout35.name = "layout05_16";
    	LayoutInfo.FrameRect layout35rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout35rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout35rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout35rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout35rest5 = new LayoutInfo.FrameRect();
    	layout35rest1.left = 28;
    	layout35rest1.top = 28;
    	layout35rest1.width = 398;
    	layout35rest1.height = 556;
    	layout35rest2.left = 454;
    	layout35rest2.top = 28;
    	layout35rest2.width = 718;
    	layout35rest2.height = 556;
    	// Top row 398 and 718 wide; below it a large 748 by 1160 frame beside two stacked 368-wide
    	// frames, 612 to 1182 and 1210 to 1772.
    	layout35rest3.left = 28;
    	layout35rest3.top = 612;
    	layout35rest3.width = 748;
    	layout35rest3.height = 1160;
    	layout35rest4.left = 804;
    	layout35rest4.top = 612;
    	layout35rest4.width = 368;
    	layout35rest4.height = 570;
    	layout35rest5.left = 804;
    	layout35rest5.top = 1210;
    	layout35rest5.width = 368;
    	layout35rest5.height = 562;
    	layout35.vtImageList.add(layout35rest1);
    	layout35.vtImageList.add(layout35rest2);
    	layout35.vtImageList.add(layout35rest3);
    	layout35.vtImageList.add(layout35rest4);
    	layout35.vtImageList.add(layout35rest5);
    	InsertLayoutInfo(layout35, 1);
    	

    	//type 6
    	LayoutInfo layout36 = new LayoutInfo();
    	// Six-frame group, type 6.
    	layout36.id = 59;
    	layout36.type = 6;
    	layout36.name = "layout06_01";
    	LayoutInfo.FrameRect layout36rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout36rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout36rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout36rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout36rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout36rest6 = new LayoutInfo.FrameRect();
    	layout36rest1.left = 0;
    	layout36rest1.top = 0;
    	layout36rest1.width = 600;
    	layout36rest1.height = 600;
    	layout36rest2.left = 600;
    	layout36rest2.top = 0;
    	layout36rest2.width = 600;
    	layout36rest2.height = 600;
    	// Edge-to-edge three-by-two grid of 600 squares: rows start at 0, 600 and 1200, ending at
    	// 1800.
    	layout36rest3.left = 0;
    	layout36rest3.top = 600;
    	layout36rest3.width = 600;
    	layout36rest3.height = 600;
    	layout36rest4.left = 600;
    	layout36rest4.top = 600;
    	layout36rest4.width = 600;
    	layout36rest4.height = 600;
    	layout36rest5.left = 0;
    	layout36rest5.top = 1200;
    	layout36rest5.width = 600;
    	layout36rest5.height = 600;
    	layout36rest6.left = 600;
    	layout36rest6.top = 1200;
    	layout36rest6.width = 600;
    	layout36rest6.height = 600;
    	layout36.vtImageList.add(layout36rest1);
    	layout36.vtImageList.add(layout36rest2);
    	layout36.vtImageList.add(layout36rest3);
    	layout36.vtImageList.add(layout36rest4);
    	layout36.vtImageList.add(layout36rest5);
    	layout36.vtImageList.add(layout36rest6);
    	InsertLayoutInfo(layout36, 1);
    	
    	LayoutInfo layout37 = new LayoutInfo();
    	layout37.id = 60;
    	layout37.type = 6;
    	layout37.name = "layout06_03";
    	LayoutInfo.FrameRect layout37rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout37rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout37rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout37rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout37rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout37rest6 = new LayoutInfo.FrameRect();
    	layout37rest1.left = 40;
    	layout37rest1.top = 40;
    	layout37rest1.width = 705;
    	layout37rest1.height = 548;
    	layout37rest2.left = 789;
    	layout37rest2.top = 40;
    	layout37rest2.width = 371;
    	layout37rest2.height = 548;
    	layout37rest3.left = 40;
    	layout37rest3.top = 626;
    	layout37rest3.width = 540;
    	layout37rest3.height = 548;
    	// Three rows 548 high with tops at 40, 626 and 1212; the middle row splits evenly into two
    	// 540 frames, and the outer rows pair a 705 frame with a 371 one on opposite sides.
    	layout37rest4.left = 620;
    	layout37rest4.top = 626;
    	layout37rest4.width = 540;
    	layout37rest4.height = 548;
    	layout37rest5.left = 40;
    	layout37rest5.top = 1212;
    	layout37rest5.width = 371;
    	layout37rest5.height = 548;
    	layout37rest6.left = 455;
    	layout37rest6.top = 1212;
    	layout37rest6.width = 705;
    	layout37rest6.height = 548;
    	layout37.vtImageList.add(layout37rest1);
    	layout37.vtImageList.add(layout37rest2);
    	layout37.vtImageList.add(layout37rest3);
    	layout37.vtImageList.add(layout37rest4);
    	layout37.vtImageList.add(layout37rest5);
    	layout37.vtImageList.add(layout37rest6);
    	InsertLayoutInfo(layout37, 1);
    	
    	LayoutInfo layout38 = new LayoutInfo();
    	layout38.id = 61;
    	layout38.type = 6;
    	layout38.name = "layout06_07";
    	LayoutInfo.FrameRect layout38rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout38rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout38rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout38rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout38rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout38rest6 = new LayoutInfo.FrameRect();
    	layout38rest1.left = 40;
    	layout38rest1.top = 40;
    	layout38rest1.width = 419;
    	layout38rest1.height = 839;
    	layout38rest2.left = 504;
    	layout38rest2.top = 40;
    	layout38rest2.width = 656;
    	layout38rest2.height = 385;
    	layout38rest3.left = 504;
    	layout38rest3.top = 468;
    	layout38rest3.width = 656;
    	layout38rest3.height = 411;
    	// Point-symmetric arrangement: a tall 419 by 839 frame top left and bottom right, each
    	// beside two stacked 656-wide frames.
    	layout38rest4.left = 40;
    	layout38rest4.top = 921;
    	layout38rest4.width = 656;
    	layout38rest4.height = 385;
    	layout38rest5.left = 40;
    	layout38rest5.top = 1349;
    	layout38rest5.width = 656;
    	layout38rest5.height = 411;
    	layout38rest6.left = 741;
    	layout38rest6.top = 921;
    	layout38rest6.width = 419;
    	layout38rest6.height = 839;
    	layout38.vtImageList.add(layout38rest1);
    	layout38.vtImageList.add(layout38rest2);
    	layout38.vtImageList.add(layout38rest3);
    	layout38.vtImageList.add(layout38rest4);
    	layout38.vtImageList.add(layout38rest5);
    	layout38.vtImageList.add(layout38rest6);
    	InsertLayoutInfo(layout38, 1);

    	LayoutInfo layout39 = new LayoutInfo();
    	layout39.id = 62;
    	layout39.type = 6;
    	layout39.name = "layout06_09";
    	LayoutInfo.FrameRect layout39rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout39rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout39rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout39rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout39rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout39rest6 = new LayoutInfo.FrameRect();
    	layout39rest1.left = 28;
    	layout39rest1.top = 28;
    	layout39rest1.width = 558;
    	layout39rest1.height = 858;
    	layout39rest2.left = 614;
    	layout39rest2.top = 28;
    	layout39rest2.width = 558;
    	layout39rest2.height = 858;
    	// Two 558 by 858 frames on top, then two rows of 558-wide frames, 914 to 1328 and 1356 to
    	// 1772.
    	layout39rest3.left = 28;
    	layout39rest3.top = 914;
    	layout39rest3.width = 558;
    	layout39rest3.height = 414;
    	layout39rest4.left = 614;
    	layout39rest4.top = 914;
    	layout39rest4.width = 558;
    	layout39rest4.height = 414;
    	layout39rest5.left = 28;
    	layout39rest5.top = 1356;
    	layout39rest5.width = 558;
    	layout39rest5.height = 416;
    	layout39rest6.left = 614;
    	layout39rest6.top = 1356;
    	layout39rest6.width = 558;
    	layout39rest6.height = 416;
    	layout39.vtImageList.add(layout39rest1);
    	layout39.vtImageList.add(layout39rest2);
    	layout39.vtImageList.add(layout39rest3);
    	layout39.vtImageList.add(layout39rest4);
    	layout39.vtImageList.add(layout39rest5);
    	layout39.vtImageList.add(layout39rest6);
    	InsertLayoutInfo(layout39, 1);

    	LayoutInfo layout40 = new LayoutInfo();
    	layout40.id = 63;
    	layout40.type = 6;
    	layout40.name = "layout06_10";
    	LayoutInfo.FrameRect layout40rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout40rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout40rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout40rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout40rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout40rest6 = new LayoutInfo.FrameRect();
    	layout40rest1.left = 28;
    	layout40rest1.top = 28;
    	layout40rest1.width = 359;
    	layout40rest1.height = 559;
    	layout40rest2.left = 415;
    	layout40rest2.top = 28;
    	layout40rest2.width = 364;
    	layout40rest2.height = 559;
    	layout40rest3.left = 807;
    	layout40rest3.top = 28;
    	layout40rest3.width = 365;
    	layout40rest3.height = 559;
    	// Three top frames 559 high (28 to 387, 415 to 779, 807 to 1172); below them a large 751
    	// by 1157 frame beside two stacked 365-wide frames.
    	layout40rest4.left = 28;
    	layout40rest4.top = 615;
    	layout40rest4.width = 751;
    	layout40rest4.height = 1157;
    	layout40rest5.left = 807;
    	layout40rest5.top = 615;
    	layout40rest5.width = 365;
    	layout40rest5.height = 561;
    	layout40rest6.left = 807;
    	layout40rest6.top = 1204;
    	layout40rest6.width = 365;
    	layout40rest6.height = 568;
    	layout40.vtImageList.add(layout40rest1);
    	layout40.vtImageList.add(layout40rest2);
    	layout40.vtImageList.add(layout40rest3);
    	layout40.vtImageList.add(layout40rest4);
    	layout40.vtImageList.add(layout40rest5);
    	layout40.vtImageList.add(layout40rest6);
    	InsertLayoutInfo(layout40, 1);
   	

    	//type 7
    	LayoutInfo layout41 = new LayoutInfo();
    	// Seven-frame group, type 7.
    	layout41.id = 69;
    	layout41.type = 7;
    	layout41.name = "layout07_01";
    	LayoutInfo.FrameRect layout41rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout41rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout41rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout41rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout41rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout41rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout41rest7 = new LayoutInfo.FrameRect();
    	layout41rest1.left = 0;
    	layout41rest1.top = 0;
    	layout41rest1.width = 600;
    	layout41rest1.height = 600;
    	layout41rest2.left = 600;
    	layout41rest2.top = 0;
    	layout41rest2.width = 600;
    	layout41rest2.height = 600;
    	layout41rest3.left = 0;
    	layout41rest3.top = 600;
    	layout41rest3.width = 600;
    	layout41rest3.height = 600;
    	layout41rest4.left = 600;
    	layout41rest4.top = 600;
    	layout41rest4.width = 600;
    	layout41rest4.height = 600;
    	// Two rows of 600 squares, then a bottom row split into three 400 by 600 frames at x 0,
    	// 400 and 800.
    	layout41rest5.left = 0;
    	layout41rest5.top = 1200;
    	layout41rest5.width = 400;
    	layout41rest5.height = 600;
    	layout41rest6.left = 400;
    	layout41rest6.top = 1200;
    	layout41rest6.width = 400;
    	layout41rest6.height = 600;
    	layout41rest7.left = 800;
    	layout41rest7.top = 1200;
    	layout41rest7.width = 400;
    	layout41rest7.height = 600;
    	layout41.vtImageList.add(layout41rest1);
    	layout41.vtImageList.add(layout41rest2);
    	layout41.vtImageList.add(layout41rest3);
    	layout41.vtImageList.add(layout41rest4);
    	layout41.vtImageList.add(layout41rest5);
    	layout41.vtImageList.add(layout41rest6);
    	layout41.vtImageList.add(layout41rest7);
    	InsertLayoutInfo(layout41, 1);
    	
    	LayoutInfo layout42 = new LayoutInfo();
    	layout42.id = 70;
    	layout42.type = 7;
    	layout42.name = "layout07_02";
    	LayoutInfo.FrameRect layout42rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout42rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout42rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout42rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout42rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout42rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout42rest7 = new LayoutInfo.FrameRect();
    	layout42rest1.left = 40;
    	layout42rest1.top = 40;
    	layout42rest1.width = 1120;
    	layout42rest1.height = 588;
    	// A full-width 1120 by 588 frame on top, then two rows of three 351 by 527 frames at x 40,
    	// 427 and 811.
    	layout42rest2.left = 40;
    	layout42rest2.top = 667;
    	layout42rest2.width = 351;
    	layout42rest2.height = 527;
    	layout42rest3.left = 427;
    	layout42rest3.top = 667;
    	layout42rest3.width = 351;
    	layout42rest3.height = 527;
    	layout42rest4.left = 811;
    	layout42rest4.top = 667;
    	layout42rest4.width = 351;
    	layout42rest4.height = 527;
    	layout42rest5.left = 40;
    	layout42rest5.top = 1233;
    	layout42rest5.width = 351;
    	layout42rest5.height = 527;
    	layout42rest6.left = 427;
    	layout42rest6.top = 1233;
    	layout42rest6.width = 351;
    	layout42rest6.height = 527;
    	layout42rest7.left = 811;
    	layout42rest7.top = 1233;
    	layout42rest7.width = 351;
    	layout42rest7.height = 527;
    	layout42.vtImageList.add(layout42rest1);
    	layout42.vtImageList.add(layout42rest2);
    	layout42.vtImageList.add(layout42rest3);
    	layout42.vtImageList.add(layout42rest4);
    	layout42.vtImageList.add(layout42rest5);
    	layout42.vtImageList.add(layout42rest6);
    	layout42.vtImageList.add(layout42rest7);
    	InsertLayoutInfo(layout42, 1);
    	
    	LayoutInfo layout43 = new LayoutInfo();
    	layout43.id = 71;
    	layout43.type = 7;
    	layout43.name = "layout07_03";
    	LayoutInfo.FrameRect layout43rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout43rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout43rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout43rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout43rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout43rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout43rest7 = new LayoutInfo.FrameRect();
    	layout43rest1.left = 40;
    	layout43rest1.top = 40;
    	layout43rest1.width = 1120;
    	layout43rest1.height = 839;
    	// Below a full-width top frame, three 347-wide columns whose heights step the other way:
    	// 282 then 562 on the left, 422 then 384 in the middle, 562 then 240 on the right.
    	layout43rest2.left = 40;
    	layout43rest2.top = 920;
    	layout43rest2.width = 347;
    	layout43rest2.height = 282;
    	layout43rest3.left = 424;
    	layout43rest3.top = 920;
    	layout43rest3.width = 347;
    	layout43rest3.height = 422;
    	layout43rest4.left = 813;
    	layout43rest4.top = 920;
    	layout43rest4.width = 347;
    	layout43rest4.height = 562;
    	layout43rest5.left = 40;
    	layout43rest5.top = 1235;
    	layout43rest5.width = 347;
    	layout43rest5.height = 562;
    	layout43rest6.left = 424;
    	layout43rest6.top = 1377;
    	layout43rest6.width = 347;
    	layout43rest6.height = 384;
    	layout43rest7.left = 813;
    	layout43rest7.top = 1520;
    	layout43rest7.width = 347;
    	layout43rest7.height = 240;
    	layout43.vtImageList.add(layout43rest1);
    	layout43.vtImageList.add(layout43rest2);
    	layout43.vtImageList.add(layout43rest3);
    	layout43.vtImageList.add(layout43rest4);
    	layout43.vtImageList.add(layout43rest5);
    	layout43.vtImageList.add(layout43rest6);
    	layout43.vtImageList.add(layout43rest7);
    	InsertLayoutInfo(layout43, 1);
    	
    	LayoutInfo layout44 = new LayoutInfo();
    	layout44.id = 72;
    	layout44.type = 7;
    	layout44.name = "layout07_04";
    	LayoutInfo.FrameRect layout44rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout44rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout44rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout44rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout44rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout44rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout44rest7 = new LayoutInfo.FrameRect();
    	layout44rest1.left = 40;
    	layout44rest1.top = 40;
    	layout44rest1.width = 751;
    	layout44rest1.height = 566;
    	layout44rest2.left = 829;
    	layout44rest2.top = 40;
    	layout44rest2.width = 331;
    	layout44rest2.height = 566;
    	// Three rows, 566, 504 and 566 high, with tops at 40, 648 and 1194; the outer rows pair a
    	// 751 frame with a 331 one on opposite sides.
    	layout44rest3.left = 40;
    	layout44rest3.top = 648;
    	layout44rest3.width = 332;
    	layout44rest3.height = 504;
    	layout44rest4.left = 410;
    	layout44rest4.top = 648;
    	layout44rest4.width = 380;
    	layout44rest4.height = 504;
    	layout44rest5.left = 829;
    	layout44rest5.top = 648;
    	layout44rest5.width = 331;
    	layout44rest5.height = 504;
    	layout44rest6.left = 40;
    	layout44rest6.top = 1194;
    	layout44rest6.width = 331;
    	layout44rest6.height = 566;
    	layout44rest7.left = 410;
    	layout44rest7.top = 1194;
    	layout44rest7.width = 751;
    	layout44rest7.height = 566;
    	layout44.vtImageList.add(layout44rest1);
    	layout44.vtImageList.add(layout44rest2);
    	layout44.vtImageList.add(layout44rest3);
    	layout44.vtImageList.add(layout44rest4);
    	layout44.vtImageList.add(layout44rest5);
    	layout44.vtImageList.add(layout44rest6);
    	layout44.vtImageList.add(layout44rest7);
    	InsertLayoutInfo(layout44, 1);
    	
    	LayoutInfo layout45 = new LayoutInfo();
    	layout45.id = 73;
    	layout45.type = 7;
    	layout45.name = "layout07_09";
    	LayoutInfo.FrameRect layout45rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout45rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout45rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout45rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout45rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout45rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout45rest7 = new LayoutInfo.FrameRect();
    	layout45rest1.left = 28;
    	layout45rest1.top = 28;
    	layout45rest1.width = 371;
    	layout45rest1.height = 562;
    	layout45rest2.left = 427;
    	layout45rest2.top = 28;
    	layout45rest2.width = 354;
    	layout45rest2.height = 857;
    	layout45rest3.left = 809;
    	layout45rest3.top = 28;
    	layout45rest3.width = 363;
    	layout45rest3.height = 857;
    	// Left column of three frames with tops at 28, 618 and 1211; middle and right columns of
    	// two frames each, split at y 885 and 913.
    	layout45rest4.left = 28;
    	layout45rest4.top = 618;
    	layout45rest4.width = 371;
    	layout45rest4.height = 565;
    	layout45rest5.left = 28;
    	layout45rest5.top = 1211;
    	layout45rest5.width = 371;
    	layout45rest5.height = 561;
    	layout45rest6.left = 427;
    	layout45rest6.top = 913;
    	layout45rest6.width = 354;
    	layout45rest6.height = 859;
    	layout45rest7.left = 809;
    	layout45rest7.top = 913;
    	layout45rest7.width = 363;
    	layout45rest7.height = 859;
    	layout45.vtImageList.add(layout45rest1);
    	layout45.vtImageList.add(layout45rest2);
    	layout45.vtImageList.add(layout45rest3);
    	layout45.vtImageList.add(layout45rest4);
    	layout45.vtImageList.add(layout45rest5);
    	layout45.vtImageList.add(layout45rest6);
    	layout45.vtImageList.add(layout45rest7);
    	InsertLayoutInfo(layout45, 1);

    	
    	//type 8
    	LayoutInfo layout46 = new LayoutInfo();
    	// Eight-frame group, type 8.
    	layout46.id = 79;
    	layout46.type = 8;
    	layout46.name = "layout08_01";
    	LayoutInfo.FrameRect layout46rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest7 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout46rest8 = new LayoutInfo.FrameRect();
    	layout46rest1.left = 0;
    	layout46rest1.top = 0;
    	layout46rest1.width = 600;
    	layout46rest1.height = 450;
    	layout46rest2.left = 600;
    	layout46rest2.top = 0;
    	layout46rest2.width = 600;
    	layout46rest2.height = 450;
    	layout46rest3.left = 0;
    	layout46rest3.top = 450;
    	layout46rest3.width = 600;
    	layout46rest3.height = 450;
    	layout46rest4.left = 600;
    	layout46rest4.top = 450;
    	layout46rest4.width = 600;
    	layout46rest4.height = 450;
    	layout46rest5.left = 0;
    	layout46rest5.top = 900;
    	layout46rest5.width = 600;
    	layout46rest5.height = 450;
    	layout46rest6.left = 600;
    	layout46rest6.top = 900;
    	layout46rest6.width = 600;
    	layout46rest6.height = 450;
    	// Edge-to-edge four-by-two grid of 600 by 450 frames: rows start at 0, 450, 900 and 1350,
    	// reaching 1800.
    	layout46rest7.left = 0;
    	layout46rest7.top = 1350;
    	layout46rest7.width = 600;
    	layout46rest7.height = 450;
    	layout46rest8.left = 600;
    	layout46rest8.top = 1350;
    	layout46rest8.width = 600;
    	layout46rest8.height = 450;
    	layout46.vtImageList.add(layout46rest1);
    	layout46.vtImageList.add(layout46rest2);
    	layout46.vtImageList.add(layout46rest3);
    	layout46.vtImageList.add(layout46rest4);
    	layout46.vtImageList.add(layout46rest5);
    	layout46.vtImageList.add(layout46rest6);
    	layout46.vtImageList.add(layout46rest7);
    	layout46.vtImageList.add(layout46rest8);
    	InsertLayoutInfo(layout46, 1);
    	
    	LayoutInfo layout47 = new LayoutInfo();
    	layout47.id = 80;
    	layout47.type = 8;
    	layout47.name = "layout08_02";
    	LayoutInfo.FrameRect layout47rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest7 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout47rest8 = new LayoutInfo.FrameRect();
    	layout47rest1.left = 40;
    	layout47rest1.top = 40;
    	layout47rest1.width = 419;
    	layout47rest1.height = 839;
    	layout47rest2.left = 504;
    	layout47rest2.top = 40;
    	layout47rest2.width = 392;
    	layout47rest2.height = 385;
    	// Adds two frames to the six-frame layout61 pattern by splitting its 656-wide top-right
    	// and bottom-left frames into 392 and 230 pieces: 504+392=896 with the next at 930, and
    	// 40+230=270 with the next at 304.
    	layout47rest3.left = 930;
    	layout47rest3.top = 40;
    	layout47rest3.width = 230;
    	layout47rest3.height = 385;
    	layout47rest4.left = 504;
    	layout47rest4.top = 468;
    	layout47rest4.width = 656;
    	layout47rest4.height = 411;
    	layout47rest5.left = 40;
    	layout47rest5.top = 921;
    	layout47rest5.width = 656;
    	layout47rest5.height = 411;
    	layout47rest6.left = 40;
    	layout47rest6.top = 1376;
    	layout47rest6.width = 230;
    	layout47rest6.height = 385;
    	layout47rest7.left = 304;
    	layout47rest7.top = 1376;
    	layout47rest7.width = 392;
    	layout47rest7.height = 385;
    	layout47rest8.left = 741;
    	layout47rest8.top = 921;
    	layout47rest8.width = 419;
    	layout47rest8.height = 839;
    	layout47.vtImageList.add(layout47rest1);
    	layout47.vtImageList.add(layout47rest2);
    	layout47.vtImageList.add(layout47rest3);
    	layout47.vtImageList.add(layout47rest4);
    	layout47.vtImageList.add(layout47rest5);
    	layout47.vtImageList.add(layout47rest6);
    	layout47.vtImageList.add(layout47rest7);
    	layout47.vtImageList.add(layout47rest8);
    	InsertLayoutInfo(layout47, 1);
    	

    	LayoutInfo layout48 = new LayoutInfo();
    	layout48.id = 81;
    	layout48.type = 8;
    	layout48.name = "layout08_04";
    	LayoutInfo.FrameRect layout48rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest7 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout48rest8 = new LayoutInfo.FrameRect();
    	layout48rest1.left = 40;
    	layout48rest1.top = 40;
    	layout48rest1.width = 1120;
    	layout48rest1.height = 404;
    	layout48rest2.left = 40;
    	layout48rest2.top = 480;
    	layout48rest2.width = 347;
    	layout48rest2.height = 282;
    	// Full-width 1120 by 404 frames at the top and bottom, with three 347-wide columns of two
    	// frames each between y 480 and 1322.
    	layout48rest3.left = 40;
    	layout48rest3.top = 794;
    	layout48rest3.width = 347;
    	layout48rest3.height = 526;
    	layout48rest4.left = 424;
    	layout48rest4.top = 480;
    	layout48rest4.width = 347;
    	layout48rest4.height = 423;
    	layout48rest5.left = 424;
    	layout48rest5.top = 937;
    	layout48rest5.width = 347;
    	layout48rest5.height = 385;
    	layout48rest6.left = 813;
    	layout48rest6.top = 480;
    	layout48rest6.width = 347;
    	layout48rest6.height = 526;
    	layout48rest7.left = 813;
    	layout48rest7.top = 1039;
    	layout48rest7.width = 347;
    	layout48rest7.height = 282;
    	layout48rest8.left = 40;
    	layout48rest8.top = 1356;
    	layout48rest8.width = 1120;
    	layout48rest8.height = 404;
    	layout48.vtImageList.add(layout48rest1);
    	layout48.vtImageList.add(layout48rest2);
    	layout48.vtImageList.add(layout48rest3);
    	layout48.vtImageList.add(layout48rest4);
    	layout48.vtImageList.add(layout48rest5);
    	layout48.vtImageList.add(layout48rest6);
    	layout48.vtImageList.add(layout48rest7);
    	layout48.vtImageList.add(layout48rest8);
    	InsertLayoutInfo(layout48, 1);

    	LayoutInfo layout49 = new LayoutInfo();
    	layout49.id = 82;
    	layout49.type = 8;
    	layout49.name = "layout08_08";
    	LayoutInfo.FrameRect layout49rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest7 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout49rest8 = new LayoutInfo.FrameRect();
    	layout49rest1.left = 28;
    	layout49rest1.top = 28;
    	layout49rest1.width = 351;
    	layout49rest1.height = 563;
    	layout49rest2.left = 28;
    	layout49rest2.top = 619;
    	layout49rest2.width = 351;
    	layout49rest2.height = 568;
    	layout49rest3.left = 28;
    	layout49rest3.top = 1215;
    	layout49rest3.width = 351;
    	layout49rest3.height = 557;
    	// Three columns of widths 351, 369 and 368: the outer ones hold three frames each with
    	// tops at 28, 619 and 1215, and the middle one holds two, 28 to 885 and 913 to 1772.
    	layout49rest4.left = 407;
    	layout49rest4.top = 28;
    	layout49rest4.width = 369;
    	layout49rest4.height = 857;
    	layout49rest5.left = 407;
    	layout49rest5.top = 913;
    	layout49rest5.width = 369;
    	layout49rest5.height = 859;
    	layout49rest6.left = 804;
    	layout49rest6.top = 28;
    	layout49rest6.width = 368;
    	layout49rest6.height = 563;
    	layout49rest7.left = 804;
    	layout49rest7.top = 619;
    	layout49rest7.width = 368;
    	layout49rest7.height = 568;
    	layout49rest8.left = 804;
    	layout49rest8.top = 1215;
    	layout49rest8.width = 368;
    	layout49rest8.height = 557;
    	layout49.vtImageList.add(layout49rest1);
    	layout49.vtImageList.add(layout49rest2);
    	layout49.vtImageList.add(layout49rest3);
    	layout49.vtImageList.add(layout49rest4);
    	layout49.vtImageList.add(layout49rest5);
    	layout49.vtImageList.add(layout49rest6);
    	layout49.vtImageList.add(layout49rest7);
    	layout49.vtImageList.add(layout49rest8);
    	InsertLayoutInfo(layout49, 1);

    	LayoutInfo layout50 = new LayoutInfo();
    	layout50.id = 83;
    	layout50.type = 8;
    	layout50.name = "layout08_10";
    	LayoutInfo.FrameRect layout50rest1 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest2 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest3 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest4 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest5 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest6 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest7 = new LayoutInfo.FrameRect();
    	LayoutInfo.FrameRect layout50rest8 = new LayoutInfo.FrameRect();
    	layout50rest1.left = 28;
    	layout50rest1.top = 28;
    	layout50rest1.width = 351;
    	layout50rest1.height = 635;
    	layout50rest2.left = 28;
    	layout50rest2.top = 691;
    	layout50rest2.width = 351;
    	layout50rest2.height = 1081;
    	layout50rest3.left = 407;
    	layout50rest3.top = 28;
    	layout50rest3.width = 369;
    	layout50rest3.height = 635;
    	layout50rest4.left = 407;
    	layout50rest4.top = 691;
    	layout50rest4.width = 369;
    	layout50rest4.height = 1081;
    	// Right column of four 368 by 415 frames with tops at 28, 471, 914 and 1357, each 443
    	// below the previous; the two left columns split at y 663 and 691.
    	layout50rest5.left = 804;
    	layout50rest5.top = 28;
    	layout50rest5.width = 368;
    	layout50rest5.height = 415;
    	layout50rest6.left = 804;
    	layout50rest6.top = 471;
    	layout50rest6.width = 368;
    	layout50rest6.height = 415;
    	layout50rest7.left = 804;
    	layout50rest7.top = 914;
    	layout50rest7.width = 368;
    	layout50rest7.height = 415;
    	layout50rest8.left = 804;
    	layout50rest8.top = 1357;
    	layout50rest8.width = 368;
    	layout50rest8.height = 415;
    	layout50.vtImageList.add(layout50rest1);
    	layout50.vtImageList.add(layout50rest2);
    	layout50.vtImageList.add(layout50rest3);
    	layout50.vtImageList.add(layout50rest4);
    	layout50.vtImageList.add(layout50rest5);
    	layout50.vtImageList.add(layout50rest6);
    	layout50.vtImageList.add(layout50rest7);
    	layout50.vtImageList.add(layout50rest8);
    	// Last seeded template; together with the four before it, getLocalLayoutList(8) returns
    	// five layouts of eight frames each.
    	InsertLayoutInfo(layout50, 1);
    	
    }
}
