/*
 * Keeps a SQLite table of calendar theme records (name, path, type, version) and installs the
 * bundled default theme files onto storage. The helper's onCreate is empty, so the table exists
 * only after dbTestUpgrade finds it missing in sqlite_master and creates it. Callers must call
 * open() first, because every other method uses mDb, and should then call dbTestUpgrade before
 * inserting or querying. When dbTestUpgrade creates the table, or when the ADD_CALENDAR_TEMPLATE
 * preference is not yet true, initThemeInfo copies asset folders into
 * GlobalConst.CALENDAR_DOWNLOAD_DIR, inserts two default rows and sets that flag.
 */
package fenralix.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import fenralix.app.data.CalThemeInfo;
import fenralix.app.utils.GlobalConst;

public class CalenarThemeDbAdapter {

    private static final String TAG = "CalendarThemeDbAdapter";

    private static final String DATABASE_MASTER_TABLE = "sqlite_master";
    private static final String DATABASE_CALENDAR_THEME = "PUBLOGPHOTO_CAL_THEME";

    private static final String DATABASE_THEME_TABLE = "CAL_THEME_INFO";
    private static final String DATABASE_THEME_TABLE_CREATE =
            " create table " +DATABASE_THEME_TABLE + " (idx integer primary key autoincrement, name char(200), path char(200), type char(200), version integer  )";

    /**
     * Raising this makes the helper run onUpgrade, which drops the theme table. The next
     * dbTestUpgrade then finds no table, recreates it and runs initThemeInfo, so the assets are
     * copied and the default rows inserted again.
     */
    private static final int DATABASE_VERSION = 2;   //테마버전

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_CALENDAR_THEME, null, DATABASE_VERSION);
        }

        /**
         * Left empty on purpose: table creation happens in dbTestUpgrade, so a fresh database file
         * has no tables until that call.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Only the theme table is dropped. Because onCreate adds nothing, the table stays
            // missing until dbTestUpgrade rebuilds it.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_THEME_TABLE);

            onCreate(db);
        }
    }

 

    private final Context mCtx;

    public CalenarThemeDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the theme database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public CalenarThemeDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // getWritableDatabase opens or creates the database file and runs onCreate or onUpgrade as
        // needed. mDb stays null until this line.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Needs open() first, since mDbHelper is assigned only there.
        mDbHelper.close();
    }

   public void InsertThemeInfo(CalThemeInfo _info){//테이블에 테마 정보를 넣는다.

        ContentValues initialValues = new ContentValues();
        initialValues.put("name",		 	_info.name);
        initialValues.put("path", 			_info.path);
        initialValues.put("version", 		_info.version);
        initialValues.put("type",		    _info.type);

        // SQLite assigns idx through autoincrement. The row id, or -1 on failure, that insert
        // returns is not used.
        mDb.insert(DATABASE_THEME_TABLE, null, initialValues);
    }

    public void UpdateThemeInfo(CalThemeInfo _info){
    	// An update is a delete plus an insert keyed on the (path, type) pair. Every matching row
    	// is removed and one new row gets a fresh idx, so the theme's id changes.
    	DeleteThemeInfo(_info.path, _info.type);

        ContentValues initialValues = new ContentValues();
        initialValues.put("name",		 	_info.name);
        initialValues.put("path", 			_info.path);
        initialValues.put("version", 		_info.version);
        initialValues.put("type",		    _info.type);

        mDb.insert(DATABASE_THEME_TABLE, null, initialValues);
    }


    public void DeleteThemeInfo(String path, String type) { //테마 지우기

        // String.valueOf turns a null argument into the text "null", so a null path or type only
        // matches rows storing that literal text.
        mDb.delete(DATABASE_THEME_TABLE, "path=? and type=?",
                new String[] { String.valueOf(path), String.valueOf(type) });
    }

    public ArrayList<CalThemeInfo> getLocalThemeList(String _type){

    	String where = "type=?";
    	ArrayList<CalThemeInfo> mList = new ArrayList<CalThemeInfo>();

		// Ordering by idx ascending returns themes in insertion order, e.g. the default desk theme
		// before the mini one.
		Cursor mCursor = mDb.query(DATABASE_THEME_TABLE, new String[] {"idx", "name","path","version","type"},where,new String[] { String.valueOf(_type) },null,null," idx asc" );

		if(mCursor!=null) {
			mCursor.moveToFirst();
			// The loop runs getCount times. A row that throws is printed and skipped, and
			// moveToNext below still advances.
			for(int i = 0; i<mCursor.getCount(); i++){
				try{
					CalThemeInfo _info = new CalThemeInfo();
					_info.id 		= mCursor.getInt(mCursor.getColumnIndex("idx"));
					_info.name 		= mCursor.getString(mCursor.getColumnIndex("name"));
					_info.path 		= mCursor.getString(mCursor.getColumnIndex("path"));
                    _info.version 	= mCursor.getInt(mCursor.getColumnIndex("version"));
                    _info.type 		= mCursor.getString(mCursor.getColumnIndex("type"));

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

        boolean isTableCreated = false;

        // Reads sqlite_master to check whether the theme table already exists.
        Cursor c = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" }, "name='" +	DATABASE_THEME_TABLE + "'", null, null, null,null, null);

        if( c.getCount() == 0 ) { // 테이블이 존재하지 않으면 테이블 생성

            mDb.execSQL(DATABASE_THEME_TABLE_CREATE);

            isTableCreated = true;
        }
        c.close();
        if(isTableCreated){    //테마관리 테이블 최초 생성일시 기본 테마정보를 입력합니다. (버전이 업데이트시 예전테마 삭제함)
            initThemeInfo();
        }else{ //혹시 설치 이력을 삭제했을경우 pref의 "ADD_CALENDAR_TEMPLATE=true" 인지 검사하여 등록한적 없으면
            //기본테마정보를 입력합니다.
            SharedPreferences mPref = mCtx.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

            // A missing key reads as false, so a fresh preference file triggers reseeding even
            // when the table already exists.
            boolean bDataInputCheck = mPref.getBoolean("ADD_CALENDAR_TEMPLATE", false);
            if(!bDataInputCheck)
                initThemeInfo();
        }
    }

   /**
    * Nothing here checks for existing rows, so each call adds another copy of both default themes.
    */
   public void initThemeInfo(){

	   //캘린더 기본테마를 복사한다.

	   copyFileOrDir("calendar/desk/animal/xml", GlobalConst.CALENDAR_DOWNLOAD_DIR + "desk/sd_app_animal/xml");//데스크
	   // The mini template goes to mini/mn_app_simple, the folder named by the second row's path
	   // below.
	   copyFileOrDir("calendar/mini/simple/xml", GlobalConst.CALENDAR_DOWNLOAD_DIR + "mini/mn_app_simple/xml");//미니
	   copyFileOrDir("calendar/bg", GlobalConst.CALENDAR_DOWNLOAD_DIR + "bg/");//배경
	   copyFileOrDir("calendar/icon", GlobalConst.CALENDAR_DOWNLOAD_DIR + "icon/");//아이콘

       //예제 캘린더 테마 이름, 타입, 패스, 버전을 입력합니다.

	   CalThemeInfo _info = null;

	   _info = new CalThemeInfo();
	   _info.name = "애니멀 패밀리";
	   _info.type = "desk";
	   // The path values match the folder names the copies above wrote under desk/ and mini/.
	   _info.path  = "sd_app_animal";
	   _info.version  = 2;

	   InsertThemeInfo(_info);

	   _info = new CalThemeInfo();
	   _info.name = "심플 스토리";
	   _info.type = "mini";
	   _info.path  = "mn_app_simple";
	   _info.version  = 2;
       InsertThemeInfo(_info);

       //설치이력이 있기때문에 환경설정에 기록해둔다.
       SharedPreferences mPref = mCtx.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
   	   SharedPreferences.Editor mEdit = mPref.edit();
   	   mEdit.putBoolean("ADD_CALENDAR_TEMPLATE", true);
       // commit writes synchronously; its boolean result is not checked.
       mEdit.commit();
   }

   /**
    * Copies one level of an asset folder: each name from list() is passed to copyFile as a file.
    * Missing destination folders are created first.
    */
   private void copyFileOrDir(String path, String _path) {
	    AssetManager assetManager = mCtx.getAssets();
	    String assets[] = null;
	    try {
	        Log.i("tag", "copyFileOrDir() "+path);
	        assets = assetManager.list(path);
	        Log.i("tag", "path="+_path);

	        File mWorkingPath = new File(_path);
	        //if this directory does not exists, make one.
	        if(!mWorkingPath.exists()){
	              mWorkingPath.mkdirs();
	        }
	        Log.i("tag", "could not create dir "+_path);

	        for (int i = 0; i < assets.length; ++i) {
	            copyFile(path + "/" + assets[i], _path + "/" + assets[i]);
	        }
	    } catch (IOException ex) {
	        Log.e("tag", "I/O Exception", ex);
	    }
	}

   /**
    * Copies a single asset in 1024-byte reads, replacing any existing target file. Errors are
    * logged and not thrown, so copyFileOrDir carries on with the next entry.
    */
   private void copyFile(String filename, String aimFileName) {
	    AssetManager assetManager = mCtx.getAssets();
	    Log.i("tag", "copyFile() "+filename);
	    InputStream in = null;

	    OutputStream out = null;
        BufferedOutputStream bos = null;
        String newFileName = null;
	    try {
	      in = assetManager.open(filename);
	      newFileName = aimFileName;

	      out = new FileOutputStream(newFileName);
	      bos = new BufferedOutputStream(out);
	      byte[] buffer = new byte[1024];
	      int read;
	      while ((read = in.read(buffer)) != -1) {
	    	bos.write(buffer, 0, read);
	      }
	      in.close();
	      if(bos!= null){
              // This flush matters because out is closed before bos below. Bytes still buffered in
              // bos would otherwise be written into a closed stream and lost.
              bos.flush();
          }
	      if(out!=null){
              out.flush();
          }
	    } catch (Exception e) {
	        Log.e("tag", "Exception in copyFile() of "+aimFileName);
	        Log.e("tag", "Exception in copyFile() "+e.toString());
	    }

	    try {
	        if(in!=null){
                in.close();
            }
		} catch (Exception e) {}
	    try {
	        if(out!=null){
                out.close();
            }
		} catch (Exception e) {}
	    try {
	    	if(bos!=null){
                bos.close();
            }
		} catch (Exception e) {}


	}
}
