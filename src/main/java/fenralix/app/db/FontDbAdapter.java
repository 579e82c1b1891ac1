/*
 * Stores installed font records (idx, name, path, updatedate, version, islocal) in their own
 * SQLite database file. As with the other adapters, onCreate is empty: dbTestUpgrade creates the
 * table, and it seeds two default fonts (ids 1 and 2) only on the call that creates it. open()
 * must come first. Updates delete by idx and reinsert with the current time, and the list is
 * ordered by updatedate descending, so an updated font moves to the top. getFontName answers five
 * fixed paths without touching the database and looks the rest up by path.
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

import fenralix.app.data.FontInfo;

public class FontDbAdapter {

    private static final String TAG = "FontDbAdapter";

    private static final String DATABASE_MASTER_TABLE = "sqlite_master";
    private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_FONT";

    private static final String DATABASE_FONT_TABLE = "FONT_INFO";
    /**
     * idx is a plain integer primary key that callers supply, so inserting an id already present
     * violates the key.
     */
    private static final String DATABASE_FONT_TABLE_CREATE =
        " create table " +DATABASE_FONT_TABLE + " (idx integer primary key, name char(200), path char(200), updatedate long, version integer, islocal integer default 1 )";

    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_PUBLOGPHOTO, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FONT_TABLE);
            onCreate(db);
        }
    }

    private final Context mCtx;

    public FontDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the font database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public FontDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public void InsertFontInfo(FontInfo _info, int _islocal){//테이블에 정보를 넣는다.

        ContentValues initialValues = new ContentValues();

        // The id comes from the caller. If it duplicates an existing idx, insert returns -1 and no
        // row is added; that result is ignored.
        initialValues.put("idx", 			_info.id);
        initialValues.put("name",		 	_info.name);
        initialValues.put("path", 			_info.path);
        initialValues.put("updatedate",	_info.updatedate);
        initialValues.put("version", 		_info.version);
        initialValues.put("islocal", 		_islocal);

        mDb.insert(DATABASE_FONT_TABLE, null, initialValues);
    }

    public void UpdateFontInfo(FontInfo _info){

    	DeleteFontInfo(_info.id);

        ContentValues initialValues = new ContentValues();

        initialValues.put("idx", 			_info.id);
        initialValues.put("name",		 	_info.name);
        initialValues.put("path", 			_info.path);
        // The update stamps the current time in milliseconds, not _info.updatedate, and always
        // stores islocal 2, while seeded rows get 1.
        initialValues.put("updatedate",	new Date().getTime());
        initialValues.put("version", 		_info.version);
        initialValues.put("islocal", 		2);

        mDb.insert(DATABASE_FONT_TABLE, null, initialValues);
    }


    public void DeleteFontInfo(int _id) { 		//폰트 지우기

        // The int id is concatenated directly into the where clause; this deletes at most one row,
        // since idx is the primary key.
        mDb.delete(DATABASE_FONT_TABLE, "idx=" + _id, null);
    }

    public ArrayList<FontInfo> getLocalFontList(){

    	// An empty selection adds no WHERE clause, so every row is read.
    	String where = "";
    	ArrayList<FontInfo> mList = new ArrayList<FontInfo>();

		Cursor mCursor = mDb.query(DATABASE_FONT_TABLE, new String[] {
				"idx", "name","path","updatedate","version","islocal"},where,
				null,null,null," updatedate desc" );

		if(mCursor!=null) {
			mCursor.moveToFirst();
			for(int i = 0; i<mCursor.getCount(); i++){

				try{

					FontInfo _info = new FontInfo();
					_info.id 		= mCursor.getInt(mCursor.getColumnIndex("idx"));

                    // Advances the cursor itself before continue, because the moveToNext at the
                    // loop's end is skipped. The counter still increments, so the loop stays in
                    // step.
                    if(_info.id == 3) {   //idx 3 폰트는 목록에서 제외한다.
                        mCursor.moveToNext();
                        continue;
                    }

					_info.name 		= mCursor.getString(mCursor.getColumnIndex("name"));
					_info.path 		= mCursor.getString(mCursor.getColumnIndex("path"));
					_info.updatedate = mCursor.getLong(mCursor.getColumnIndex("updatedate"));
					_info.version 	= mCursor.getInt(mCursor.getColumnIndex("version"));
					_info.islocal 	= mCursor.getInt(mCursor.getColumnIndex("islocal"));

					mList.add(_info);
				}catch(Exception e){
					e.printStackTrace();
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}

		return mList;
    }

    public String getFontName(String _path){

    	// _path must be non-null. These five paths return fixed names without a query.
    	if(_path.equals("nanumpen"))
    		return "나눔손글씨 펜";
    	else if(_path.equals("gimje"))
    		return "김제시체L";
    	else if(_path.equals("sungdongmyungjo"))
    		return "성동명조 R";
    	else if(_path.equals("seoulnamsan"))
    		return "서울남산체 M";
    	else if(_path.equals("jejuhallasan"))
    		return "제주한라산";

    	String where = "path = ?";
		// If several rows share the path, the most recently updated row's name wins.
		Cursor mCursor = mDb.query(DATABASE_FONT_TABLE, new String[] {
				"name"},where,
				new String[] { _path },null,null,  " updatedate desc" );

		// Returns "" when no row matches. A matching row with a null or empty name returns "나눔고딕".
		String _name = "";

		if(mCursor!=null) {
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				_name 		= mCursor.getString(mCursor.getColumnIndex("name"));

				if(_name == null || _name.equals(""))
					_name = "나눔고딕";

			}
		}

		mCursor.close();

		return _name;

    }

    public void dbTestUpgrade() {

        boolean isTableCreated = false;
        Cursor c = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" }, "name='" +	DATABASE_FONT_TABLE + "'", null, null, null,null, null);

        if( c.getCount() == 0 ) { // 테이블이 존재하지 않으면 테이블 생성
            mDb.execSQL(DATABASE_FONT_TABLE_CREATE);
            isTableCreated = true;

        }
        c.close();

        // Unlike the theme adapter, there is no preference fallback: defaults are inserted only
        // when the table was just created.
        if(isTableCreated) // 테이블을 새로 생성했으면 기본 폰트정보를 입력
            initFontInfo();
    }

    /**
     * Both ids are fixed, so a second call fails both inserts on the primary key. Arial (id 2) is
     * stamped first, so nanumgothic's updatedate is never earlier and it lists first unless the
     * times tie.
     */
    public void initFontInfo(){

    	FontInfo _info = null;

    	_info = new FontInfo();
    	_info.id = 2;
    	_info.name = "Arial";
    	_info.path = "arial";
    	_info.updatedate = new Date().getTime();
    	_info.version = 1;

    	InsertFontInfo(_info, 1);

    	_info = new FontInfo();
    	_info.id = 1;
    	_info.name = "나눔고딕";
    	_info.path = "nanumgothic";
    	_info.updatedate = new Date().getTime();
    	_info.version = 1;

    	InsertFontInfo(_info, 1);

    }

}
