/*
 * Stores theme pack records in one SQLite table, PHOTOPACK_THEME_INFO, inside the database file
 * named by DATABASE_PUBLOGPHOTO, and maps them to and from PhotoPackThemeInfo objects. The open
 * helper creates no tables, so callers must call open() and then dbTestUpgrade() before any
 * insert, delete or query. dbTestUpgrade creates the table on first run or adds columns an older
 * layout lacks. All methods share the mDb handle set by open(). An update is a delete followed by
 * an insert on the idx key, and reads walk a cursor row by row, rebuilding each object from named
 * columns.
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

import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.utils.GlobalFunction;

public class PhotoPackThemeDbAdapter {
	
	private static final String TAG = "PhotoPackThemeDbAdapter";
	
    private DatabaseHelper mDbHelper;
    /**
     * Null until open() runs; every read and write method dereferences it, so calling any of them
     * before open() throws NullPointerException.
     */
    private SQLiteDatabase mDb;
    
    private static final String DATABASE_MASTER_TABLE = "sqlite_master";
    private static final String DATABASE_PHOTOPACK_THEME_TABLE = "PHOTOPACK_THEME_INFO";
    /**
     * Full current layout, run by dbTestUpgrade only when sqlite_master has no table of this name.
     * idx as INTEGER PRIMARY KEY is SQLite's rowid, so no two rows can share an id, and status and
     * islocal default to 0.
     */
    private static final String DATABASE_PHOTOPACK_THEME_TABLE_CREATE = " create table "+DATABASE_PHOTOPACK_THEME_TABLE+" (idx integer primary key, name char(200), path char(200), code char(200), type char(200), cover char(200), version integer, theme_version integer, config_version integer, hot integer, page integer, ic_type integer, status integer default 0, islocal integer default 0 )";
    /**
     * Database file name given to the helper; PhotoSelectedDbAdapter opens a different file name,
     * so the two adapters do not share tables.
     */
    private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_THEME";
    
    
    ////////////////////
    
    private static final String KEY_PACKTHEME_IDX = "idx";
    private static final String KEY_PACKTHEME_NAME = "name";
    private static final String KEY_PACKTHEME_PATH = "path";
    private static final String KEY_PACKTHEME_CODE = "code";
    private static final String KEY_PACKTHEME_TYPE = "type";
    private static final String KEY_PACKTHEME_COVER = "cover";
    private static final String KEY_PACKTHEME_VERSION = "version";
    private static final String KEY_PACKTHEME_THEME_VERSION = "theme_version";
    private static final String KEY_PACKTHEME_CONFIG_VERSION = "config_version";
    private static final String KEY_PACKTHEME_HOT = "hot";
    private static final String KEY_PACKTHEME_PAGE = "page";
    private static final String KEY_PACKTHEME_IC_TYPE = "ic_type";
    private static final String KEY_PACKTHEME_STATUS = "status";
    private static final String KEY_PACKTHEME_IS_LOCAL = "islocal";
    
    

    
    /**
     * If this is raised above the version stored on the device, SQLiteOpenHelper calls onUpgrade
     * during the next open(), which drops the theme table; dbTestUpgrade then rebuilds it empty.
     */
    private static final int DATABASE_VERSION = 2;

    private final Context mCtx;

    
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
        	
            super(context, DATABASE_PUBLOGPHOTO, null, DATABASE_VERSION);
        }

        /**
         * Creates nothing, even for a brand-new database file; table creation is left to
         * dbTestUpgrade, which checks sqlite_master itself.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // All stored themes are lost here, and onCreate adds nothing back, so the table only
            // reappears when dbTestUpgrade runs after open() and finds it missing.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_PHOTOPACK_THEME_TABLE);
            onCreate(db);
        }
    }
    
    
    public PhotoPackThemeDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade as the stored
     * version requires; it throws if the database cannot be opened.
     */
    public PhotoPackThemeDbAdapter open() throws SQLException 
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database opened through the current helper; mDb keeps its reference, so no other
     * method may be called until open() runs again.
     */
    public void close() {
        mDbHelper.close();
    }
    
    /**
     * Adds one row built from every field of toption, except that islocal comes from the argument
     * rather than toption.islocal. Because idx is the primary key, inserting an id already stored
     * fails inside SQLiteDatabase.insert, which logs the error and returns -1 instead of throwing,
     * leaving the old row untouched.
     */
    public void InsertPackThemeInfo(PhotoPackThemeInfo toption, int islocal)
    {
    	ContentValues ct_values = new ContentValues();
    	
    	ct_values.put(KEY_PACKTHEME_IDX, toption.id);
    	ct_values.put(KEY_PACKTHEME_NAME, toption.name);
    	ct_values.put(KEY_PACKTHEME_PATH, toption.path);
    	ct_values.put(KEY_PACKTHEME_CODE, toption.code);
    	ct_values.put(KEY_PACKTHEME_TYPE, toption.type);
    	ct_values.put(KEY_PACKTHEME_COVER, toption.cover);
    	ct_values.put(KEY_PACKTHEME_VERSION, toption.version);
    	ct_values.put(KEY_PACKTHEME_THEME_VERSION, toption.theme_version);
    	ct_values.put(KEY_PACKTHEME_CONFIG_VERSION, toption.config_version);
    	ct_values.put(KEY_PACKTHEME_HOT, toption.hot);
    	ct_values.put(KEY_PACKTHEME_PAGE, toption.page);
    	ct_values.put(KEY_PACKTHEME_IC_TYPE, toption.ic_type);
    	ct_values.put(KEY_PACKTHEME_IS_LOCAL, islocal);
    	ct_values.put(KEY_PACKTHEME_STATUS, toption.status);
    
    	
    	mDb.insert(DATABASE_PHOTOPACK_THEME_TABLE, null, ct_values);
    	
    }
    
    /**
     * Replaces the stored row for toption.id. The delete runs first so the insert cannot clash on
     * the primary key: with id 7 already present, that row is dropped and rewritten with the new
     * values. Unlike InsertPackThemeInfo, islocal is taken from toption.
     */
    public void UpdateThemeInfo(PhotoPackThemeInfo toption)
    {
    	DeletePackThemeInfo(toption.id);
    	ContentValues ct_values = new ContentValues();
    	
    	ct_values.put(KEY_PACKTHEME_IDX, toption.id);
    	ct_values.put(KEY_PACKTHEME_NAME, toption.name);
    	ct_values.put(KEY_PACKTHEME_PATH, toption.path);
    	ct_values.put(KEY_PACKTHEME_CODE, toption.code);
    	ct_values.put(KEY_PACKTHEME_TYPE, toption.type);
    	ct_values.put(KEY_PACKTHEME_COVER, toption.cover);
    	ct_values.put(KEY_PACKTHEME_VERSION, toption.version);
    	ct_values.put(KEY_PACKTHEME_THEME_VERSION, toption.theme_version);
    	ct_values.put(KEY_PACKTHEME_CONFIG_VERSION, toption.config_version);
    	ct_values.put(KEY_PACKTHEME_HOT, toption.hot);
    	ct_values.put(KEY_PACKTHEME_PAGE, toption.page);
    	ct_values.put(KEY_PACKTHEME_IC_TYPE, toption.ic_type);
    	ct_values.put(KEY_PACKTHEME_IS_LOCAL, toption.islocal);
    	ct_values.put(KEY_PACKTHEME_STATUS, toption.status);
    
    	mDb.insert(DATABASE_PHOTOPACK_THEME_TABLE, null, ct_values);
    	
    }
    
    public void DeletePackThemeInfo(int idx)
    {
    	// The id is quoted as text, e.g. idx='7', yet still matches the integer column because
    	// SQLite converts the text by the column's integer affinity before comparing. Deleting an
    	// id that is not stored removes nothing and raises no error.
    	mDb.delete(DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_IDX+"="+"'"+idx+"'", null);
    	
    }
    

    /**
     * Returns every theme whose cover equals the argument and whose ic_type equals ic_type, sorted
     * by hot ascending; the list is empty when none match.
     */
    public ArrayList<PhotoPackThemeInfo> getLocalPackThemeList(int ic_type, String cover)
    {
    	// cover is bound as an argument so quotes in it cannot alter the query
    	String where = KEY_PACKTHEME_COVER+"=?"+" and "+KEY_PACKTHEME_IC_TYPE+"="+"'"+ic_type+"'";
    	// A null cover is bound as the text "null"; if rows with that text exist, cover.equals
    	// then throws inside the try for each of them, so the result stays empty.
    	String[] whereArgs = new String[] { String.valueOf(cover) };
    	ArrayList<PhotoPackThemeInfo> result = new ArrayList<PhotoPackThemeInfo>();
		PhotoPackThemeInfo themeinfo;
		
    	   Cursor cursor = mDb.query (DATABASE_PHOTOPACK_THEME_TABLE, new String[] { 
    			   	KEY_PACKTHEME_IDX,
    	    		KEY_PACKTHEME_NAME,
    	    		KEY_PACKTHEME_PATH,
    	    		KEY_PACKTHEME_CODE,
    	    		KEY_PACKTHEME_TYPE,
    	    		KEY_PACKTHEME_COVER,
    	    		KEY_PACKTHEME_VERSION,
    	    		KEY_PACKTHEME_THEME_VERSION,
    	    		KEY_PACKTHEME_CONFIG_VERSION,
    	    		KEY_PACKTHEME_HOT,
    	    		KEY_PACKTHEME_PAGE,
    	    		KEY_PACKTHEME_IC_TYPE,
    	    		KEY_PACKTHEME_STATUS,
    	    		KEY_PACKTHEME_IS_LOCAL
    	    		}, where, whereArgs, null, null, 
    	    		" "+KEY_PACKTHEME_HOT+" asc");	
       		// The cursor is walked by count: moveToFirst, then one moveToNext per pass, so with
       		// zero rows the loop body never runs and the list stays empty.
       		if(cursor != null)
       		{
	       		cursor.moveToFirst();
	       		for (int i=0; i<cursor.getCount(); i++){
	       			// A failure while reading one row is printed and that row is dropped;
	       			// moveToNext sits outside the try, so the loop still advances to the next row.
	       			try {
	       			themeinfo = new PhotoPackThemeInfo();
	       			
	       			themeinfo.id = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_IDX));
	       			themeinfo.name = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_NAME));
	       			themeinfo.path = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_PATH));
	       			themeinfo.code = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_CODE));
	       			themeinfo.type = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_TYPE));
	       			themeinfo.cover = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_COVER));
	       			themeinfo.version = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_VERSION));
	       			themeinfo.theme_version = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_THEME_VERSION));
	       			themeinfo.config_version = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_CONFIG_VERSION));
	       			themeinfo.hot = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_HOT));
	       			themeinfo.page = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_PAGE));
	       			themeinfo.ic_type = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_IC_TYPE));
	       			themeinfo.islocal = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_IS_LOCAL));
	       			themeinfo.status = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_STATUS));
	       			
	       			// Cover is checked again with String.equals after the SQL filter; a row read
	       			// back with a null cover fails this check.
	       			if(cover.equals(themeinfo.cover))
	       				result.add(themeinfo);
	       			
	       			} catch(Exception e) { e.printStackTrace(); }
	  				cursor.moveToNext();
	       		}
	       		cursor.close();
       		}
    	
    	return result;
    }
    
    
    /**
     * Looks up the row whose idx equals id, and since idx is the primary key at most one matches.
     * On a miss the PhotoPackThemeInfo constructed before the query is returned, so callers get a
     * non-null object with default field values, never null, and must tell a miss apart by its
     * fields.
     */
    public PhotoPackThemeInfo getLocalPackTheme(int id)
    {
    	String where = KEY_PACKTHEME_IDX+"="+"'"+id+"'";
    	PhotoPackThemeInfo result = new PhotoPackThemeInfo();
		PhotoPackThemeInfo themeinfo;
		
    	   Cursor cursor = mDb.query (DATABASE_PHOTOPACK_THEME_TABLE, new String[] { 
    			   	KEY_PACKTHEME_IDX,
    	    		KEY_PACKTHEME_NAME,
    	    		KEY_PACKTHEME_PATH,
    	    		KEY_PACKTHEME_CODE,
    	    		KEY_PACKTHEME_TYPE,
    	    		KEY_PACKTHEME_COVER,
    	    		KEY_PACKTHEME_VERSION,
    	    		KEY_PACKTHEME_THEME_VERSION,
    	    		KEY_PACKTHEME_CONFIG_VERSION,
    	    		KEY_PACKTHEME_HOT,
    	    		KEY_PACKTHEME_PAGE,
    	    		KEY_PACKTHEME_IC_TYPE,
    	    		KEY_PACKTHEME_STATUS,
    	    		KEY_PACKTHEME_IS_LOCAL
    	    		}, where, null, null, null, 
    	    		" "+KEY_PACKTHEME_HOT+" asc");	
       		if(cursor != null)
       		{
	       		cursor.moveToFirst();
	       		for (int i=0; i<cursor.getCount(); i++){
	       			try {
		       			themeinfo = new PhotoPackThemeInfo();
		       			
		       			themeinfo.id = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_IDX));
		       			themeinfo.name = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_NAME));
		       			themeinfo.path = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_PATH));
		       			themeinfo.code = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_CODE));
		       			themeinfo.type = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_TYPE));
		       			themeinfo.cover = cursor.getString(cursor.getColumnIndex(KEY_PACKTHEME_COVER));
		       			themeinfo.version = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_VERSION));
		       			themeinfo.theme_version = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_THEME_VERSION));
		       			themeinfo.config_version = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_CONFIG_VERSION));
		       			themeinfo.hot = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_HOT));
		       			themeinfo.page = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_PAGE));
		       			themeinfo.ic_type = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_IC_TYPE));
		       			themeinfo.islocal = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_IS_LOCAL));
		       			themeinfo.status = cursor.getInt(cursor.getColumnIndex(KEY_PACKTHEME_STATUS));
		       			
		       			// Replaces the placeholder; if reading the row throws, the exception is
		       			// printed and the placeholder is returned instead.
		       			result = themeinfo;
		       			
	       			} catch(Exception e) { e.printStackTrace(); }
	  				cursor.moveToNext();
	       		}
	       		cursor.close();
       		}
    	
    	return result;
    }

    /**
     * Must run after open() and before the other methods, because the helper's onCreate makes no
     * table. New columns are added as integer DEFAULT 0, so rows stored before the column existed
     * read back 0 for it.
     */
    public void dbTestUpgrade()
    {
    	// distinct=true with a filter on the name returns at most one row, so a count of zero
    	// means the table does not exist yet.
    	Cursor cursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[] {"name"}, 
    			"name='"+DATABASE_PHOTOPACK_THEME_TABLE+"'", null, null, null, null, null);	
    	boolean isNoTable = false;
    	
        if( cursor.getCount() == 0 )
        { 
        	mDb.execSQL(DATABASE_PHOTOPACK_THEME_TABLE_CREATE);
        	isNoTable = true;
        }
        else
        {
        	Log.d("TEST","No Empty Theme Table.");
        	boolean exist = false;
        	
        	// The three column checks are independent, so a table lacking only config_version
        	// gains just that column.
        	exist = GlobalFunction.existsColumnInTable(mDb, DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_IC_TYPE);
        	Log.d("TEST","exist="+exist);
        	if( !exist )
        		GlobalFunction.addColumnToTable(mDb, DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_IC_TYPE, " integer DEFAULT 0");
        	

        	exist = GlobalFunction.existsColumnInTable(mDb, DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_THEME_VERSION);
        	Log.d("TEST","exist="+exist);
        	if( !exist )
        		GlobalFunction.addColumnToTable(mDb, DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_THEME_VERSION, " integer DEFAULT 0");
        	
        	exist = GlobalFunction.existsColumnInTable(mDb, DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_CONFIG_VERSION);
        	Log.d("TEST","exist="+exist);
        	if( !exist )
        		GlobalFunction.addColumnToTable(mDb, DATABASE_PHOTOPACK_THEME_TABLE, KEY_PACKTHEME_CONFIG_VERSION, " integer DEFAULT 0");
        	
        	
        }
        
        // Closed on both paths before initThemeInfo runs, so the lookup cursor is not held open
        // during initialization.
        cursor.close();
        
        if( isNoTable )
    	{
    		// 最初に一回だけ初期化
        	initThemeInfo();
    	}
        
    }
    
    
    /**
     * Called by dbTestUpgrade only on the run that creates the table, including after onUpgrade
     * has dropped it, so anything done here happens once per table creation.
     */
    public void initThemeInfo()
    {

    }
    
    

}
