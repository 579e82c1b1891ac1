/*
 * Keeps, per product type, a list of selected photo thumbnails in two SQLite tables of the
 * database file named by DATABASE_PUBLOGPHOTO. PHOTOSELECT_INFO holds one marker row per product
 * type; PHOTOSELECT_ID_INFO holds one row per SelThumb with its type, thumbnail id, low flag, page
 * and image numbers. The helper's onCreate creates nothing, so callers must open() and then
 * dbTestUpgrade(), which creates whichever table is missing, before saving or reading. A save
 * replaces the whole list: UpdatePhotoSelectedInfo deletes every row for the product type and
 * reinserts the given list, and getPhotoIdList rebuilds SelThumb objects from the stored rows.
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

import fenralix.app.data.PhotoImageContents;

public class PhotoSelectedDbAdapter {
	
	private static final String TAG = "PhotoSelectedDbAdapter";
	
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    private static final String DATABASE_MASTER_TABLE = "sqlite_master";
    private static final String DATABASE_PHOTOSELECT_TABLE = "PHOTOSELECT_INFO";
    private static final String DATABASE_PHOTOSELECT_TABLE_CREATE = " create table "+DATABASE_PHOTOSELECT_TABLE+" (idx integer primary key, type integer)";
    private static final String DATABASE_PHOTOSELECT_ID_TABLE = "PHOTOSELECT_ID_INFO";
    /**
     * idx autoincrements, so each stored thumbnail gets a fresh key and the same thumbnail can
     * appear in several rows. The declared types long and boolean give NUMERIC affinity in SQLite,
     * which keeps whole numbers as integers, so thumbids reads back intact with getLong and islow
     * as 0 or 1.
     */
    private static final String DATABASE_PHOTOSELECT_ID_TABLE_CREATE = "create table "+DATABASE_PHOTOSELECT_ID_TABLE+" (idx integer primary key autoincrement, "+
		" product_type integer, "+
		" type integer, "+
    	" thumbids long, "+
    	" islow boolean default 0, "+
    	" pageno integer, "+
    	" imageno integer )";
    private static final String DATABASE_PUBLOGPHOTO = "PUBLOGPHOTO_PHOTO";
    
    
    ////////////////////
    
    private static final String KEY_PRODUCT_TYPE = "type";
    
    
    private static final String KEY_PHOTOSELECT_ID_IDX = "idx";
    private static final String KEY_PRODUCT_TYPE_IDX = "product_type";
    private static final String KEY_THUMB_TYPE = "type";
    private static final String KEY_PHOTOID = "thumbids";		//ThumbIds
    private static final String KEY_PHOTOLIST_ISLOW = "islow";
    private static final String KEY_PHOTOLIST_PAGENO = "pageno";
    private static final String KEY_PHOTOLIST_IMAGENO = "imageno";
    
    

    
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    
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
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_PHOTOSELECT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_PHOTOSELECT_ID_TABLE);
            onCreate(db);
        }
    }
    
    
    public PhotoSelectedDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    public PhotoSelectedDbAdapter open() throws SQLException 
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
    
    /**
     * Writes one PHOTOSELECT_INFO row for ProductType, then one PHOTOSELECT_ID_INFO row per list
     * entry in list order; an empty list still writes the marker row. Nothing is removed first, so
     * calling it twice for one product type stores the thumbnails twice; UpdatePhotoSelectedInfo
     * deletes first to avoid that.
     */
    public void InsertPhotoSelectedInfo(ArrayList<PhotoImageContents.SelThumb> photoinfolist, int ProductType)
    {
    	ContentValues ct_values = new ContentValues();
    	ContentValues ht_values;
    	
    	ct_values.put(KEY_PRODUCT_TYPE, ProductType);
    	
    	mDb.insert(DATABASE_PHOTOSELECT_TABLE, null, ct_values);
    	
    	for (int i = 0; i < photoinfolist.size(); i++)
    	{
    		ht_values = new ContentValues();
    		ht_values.put(KEY_PRODUCT_TYPE_IDX, ProductType);
    		ht_values.put(KEY_THUMB_TYPE, photoinfolist.get(i).Type);
    		ht_values.put(KEY_PHOTOID, photoinfolist.get(i).ThumbIds);
    		ht_values.put(KEY_PHOTOLIST_ISLOW, photoinfolist.get(i).IsLow);
    		ht_values.put(KEY_PHOTOLIST_PAGENO, photoinfolist.get(i).PageNo);
    		ht_values.put(KEY_PHOTOLIST_IMAGENO, photoinfolist.get(i).ImageNo);
    		
    		mDb.insert(DATABASE_PHOTOSELECT_ID_TABLE, null, ht_values);
    	}
    }
    
    /**
     * Replaces the stored list: five saved thumbs for product type 2 followed by an update with
     * three leave exactly three thumbnail rows for type 2.
     */
    public void UpdatePhotoSelectedInfo(ArrayList<PhotoImageContents.SelThumb> photoinfolist, int ProductType)
    {
    	DeletePhotoSelectedInfo(ProductType);
    	InsertPhotoSelectedInfo(photoinfolist, ProductType);
    	
    }
    
    /**
     * Clears both tables for this product type only; rows of other product types stay.
     */
    public void DeletePhotoSelectedInfo(int ProductType)
    {
    	mDb.delete(DATABASE_PHOTOSELECT_TABLE, KEY_PRODUCT_TYPE+"="+ProductType, null);
    	mDb.delete(DATABASE_PHOTOSELECT_ID_TABLE, KEY_PRODUCT_TYPE_IDX+"="+ProductType, null);
    }
    

    public ArrayList<PhotoImageContents.SelThumb > getPhotoIdList(int productType)
    {
    	// Only the thumbnail table is read; the marker row in PHOTOSELECT_INFO plays no part in
    	// the result. No ORDER BY is given, so the SQL does not fix the row order.
    	String where = KEY_PRODUCT_TYPE_IDX+" = "+productType;
    	ArrayList<PhotoImageContents.SelThumb > list = new ArrayList<PhotoImageContents.SelThumb >();
		PhotoImageContents.SelThumb selinfo;
		
    	   Cursor cursor = mDb.query (DATABASE_PHOTOSELECT_ID_TABLE, new String[] { 
    			   	KEY_THUMB_TYPE,
    	    		KEY_PHOTOID,
    	    		KEY_PHOTOLIST_ISLOW,
    	    		KEY_PHOTOLIST_PAGENO,
    	    		KEY_PHOTOLIST_IMAGENO,
    	    		},where, null, null, null, null );		
    	   
       		if(cursor != null)
       		{
	       		cursor.moveToFirst();
	       		for (int i=0; i<cursor.getCount(); i++){
	       			try {
	       				selinfo = new PhotoImageContents.SelThumb();
	       				
	       				selinfo.Type = cursor.getInt(cursor.getColumnIndex(KEY_THUMB_TYPE));
	       				selinfo.ThumbIds = cursor.getLong(cursor.getColumnIndex(KEY_PHOTOID));
	       				// islow was written from a boolean as 1 or 0, and any positive value reads
	       				// back as true.
	       				selinfo.IsLow = cursor.getInt(cursor.getColumnIndex(KEY_PHOTOLIST_ISLOW)) > 0 ? true : false;
	       				selinfo.PageNo = cursor.getInt(cursor.getColumnIndex(KEY_PHOTOLIST_PAGENO));
	       				selinfo.ImageNo = cursor.getInt(cursor.getColumnIndex(KEY_PHOTOLIST_IMAGENO));

	       				list.add(selinfo);
	       					
	       			} catch(Exception e) { e.printStackTrace(); }
	  				cursor.moveToNext();
	       		}
	       		
	       		cursor.close();
       		}

    	return list;
    }

    /**
     * Checks each table in sqlite_master separately and creates only the missing ones, so a file
     * holding just one of them gains the other. Existing tables are left as they are, and no
     * columns are added.
     */
    public void dbTestUpgrade()
    {
    	Cursor cursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[] {"name"}, 
    			"name='"+DATABASE_PHOTOSELECT_TABLE+"'", null, null, null, null, null);	
        if( cursor.getCount() == 0 )
            mDb.execSQL(DATABASE_PHOTOSELECT_TABLE_CREATE);
        cursor.close();
    	
    	Cursor cursor2 = mDb.query(true, DATABASE_MASTER_TABLE, new String[] {"name"}, 
    			"name='"+DATABASE_PHOTOSELECT_ID_TABLE+"'", null, null, null, null, null);	
        if( cursor2.getCount() == 0 )
        	mDb.execSQL(DATABASE_PHOTOSELECT_ID_TABLE_CREATE);
              
        cursor2.close();       
    }

 
}
