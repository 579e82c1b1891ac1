/*
 * Holds a second font catalogue (idcode, code, name, font_file, img_file, version, usefull,
 * islocal) in a separate SQLite database file. Rows are identified by idcode for delete and
 * update. Inserts never set idx, so SQLite assigns it. dbTestUpgrade only creates the table and
 * adds no rows. onCreate is empty, so after open() a caller must run dbTestUpgrade before using
 * the table, including after onUpgrade drops it. getFontName finds a row whose font_file contains
 * the given path and returns that row's code, not its name.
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

import fenralix.app.data.FontInfo;

public class FontDbNewAdapter {

    private static final String TAG = "FontDbNewAdapter";

    private static final String DATABASE_MASTER_TABLE = "sqlite_master";
    private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_FONT_NEW";

    private static final String DATABASE_FONT_NEW_TABLE = "FONT_NEW_INFO";
    /**
     * "if not exists" makes the create statement harmless even if the sqlite_master check in
     * dbTestUpgrade were skipped.
     */
    private static final String DATABASE_FONT_NEW_TABLE_CREATE =
        " create table if not exists " +DATABASE_FONT_NEW_TABLE + " (idx integer primary key, idcode char(200), code char(200), name char(200), font_file char(200), img_file char(200), version integer, usefull integer, islocal integer default 1 )";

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
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FONT_NEW_TABLE);
            onCreate(db);
        }
    }

    private final Context mCtx;

    public FontDbNewAdapter(Context ctx) {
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
    public FontDbNewAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public void InsertFontInfo(FontInfo _info, int _islocal){//테이블에 정보를 넣는다.

        ContentValues initialValues = new ContentValues();

        initialValues.put("code", 			_info.code);
        initialValues.put("idcode",		 	_info.idcode);
        initialValues.put("name", 			_info.name);
        initialValues.put("version", 		_info.version);
        initialValues.put("usefull", 		_info.usefull);
        initialValues.put("font_file",		_info.font_file);
        initialValues.put("img_file",		_info.img_file);
        // SQLite column names are case-insensitive, so "isLocal" still writes the islocal column.
        // The value comes from the parameter, not from _info.
        initialValues.put("isLocal",        _islocal);

        mDb.insert(DATABASE_FONT_NEW_TABLE, null, initialValues);
    }

    public void UpdateFontInfo(FontInfo _info){

    	// Every row with this idcode is removed before one is inserted, so duplicates collapse to
    	// a single row with a new idx. islocal here comes from _info.islocal.
    	DeleteFontInfo(_info.idcode);

        ContentValues initialValues = new ContentValues();

        initialValues.put("code", 			_info.code);
        initialValues.put("idcode",		 	_info.idcode);
        initialValues.put("name", 			_info.name);
        initialValues.put("font_file",		_info.font_file);
        initialValues.put("img_file",		_info.img_file);
        initialValues.put("version", 		_info.version);
        initialValues.put("usefull", 		_info.usefull);

        initialValues.put("islocal", 		_info.islocal);

        mDb.insert(DATABASE_FONT_NEW_TABLE, null, initialValues);
    }


    public void DeleteFontInfo(String _idcode) { 		//폰트 지우기
        try{
            // Exceptions are printed and swallowed. A null idcode becomes the string "null"
            // through String.valueOf.
            mDb.delete(DATABASE_FONT_NEW_TABLE, "idcode=?", new String[] { String.valueOf(_idcode) });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public String getFontName(String _path){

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

    	// instr returns the 1-based position or 0, so any font_file containing _path matches. For
    	// example, "gothic" would match "nanumgothic.ttf".
    	String where = "instr(font_file, ?)";
		// No ORDER BY, so when several rows match, which code comes first is not fixed by the
		// query.
		Cursor mCursor = mDb.query(DATABASE_FONT_NEW_TABLE, new String[] {
				"code"},where,
				new String[] { _path },null,null,  null );

		String _name = "";

		if(mCursor!=null) {
			if(mCursor.getCount() > 0){
				mCursor.moveToFirst();
				_name 		= mCursor.getString(mCursor.getColumnIndex("code"));

				// An empty or null code becomes "나눔고딕". No match at all returns "".
				if(_name == null || _name.equals(""))
					_name = "나눔고딕";

			}
		}

		mCursor.close();

		return _name;

    }

    public ArrayList<FontInfo> getLocalFontList(){

        String where = "";
    	ArrayList<FontInfo> mList = new ArrayList<FontInfo>();

		// The query neither selects idx nor orders rows, so FontInfo.id is never filled here and
		// the list order is whatever SQLite returns.
		Cursor mCursor = mDb.query(DATABASE_FONT_NEW_TABLE, new String[] {
				"code", "idcode","name","version","usefull","font_file","img_file","islocal"},where,
				null,null,null,  null );

		if(mCursor!=null) {
			mCursor.moveToFirst();
			// A row that throws is printed and skipped, and moveToNext still advances to the next
			// row.
			for(int i = 0; i<mCursor.getCount(); i++){

				try{

					FontInfo _info = new FontInfo();

					_info.name 		 = mCursor.getString(mCursor.getColumnIndex("name"));
				    _info.code 		 = mCursor.getString(mCursor.getColumnIndex("code"));
					_info.idcode 		 = mCursor.getString(mCursor.getColumnIndex("idcode"));
					_info.font_file  = mCursor.getString(mCursor.getColumnIndex("font_file"));
					_info.img_file	 = mCursor.getString(mCursor.getColumnIndex("img_file"));
					_info.usefull 	 = mCursor.getInt(mCursor.getColumnIndex("usefull"));
					_info.version 	 = mCursor.getInt(mCursor.getColumnIndex("version"));
					_info.islocal 	 = mCursor.getInt(mCursor.getColumnIndex("islocal"));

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

    public void dbTestUpgrade() {

        // Checks sqlite_master for the table by exact name before running the create statement.
        Cursor c = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" }, "name='" +	DATABASE_FONT_NEW_TABLE + "'", null, null, null,null, null);

        if( c.getCount() == 0 ) { // 테이블이 존재하지 않으면 테이블 생성
            mDb.execSQL(DATABASE_FONT_NEW_TABLE_CREATE);
        }
        c.close();
    }

}
