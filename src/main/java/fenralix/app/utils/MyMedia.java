/*
 * Launches the image picker, the camera and the crop activity, and holds bitmap and MediaStore
 * helpers for their results. The pick and capture starters first check free external space and,
 * when it is short, post THREAD_LACK_MEMORY to the caller's Handler instead of launching anything.
 * Capture and crop both write to capture_temp.jpg under GlobalConst.CACHE_DIR_FULL, so the
 * caller's onActivityResult hands a pick result or a finished shot to cropPhoto and then reads
 * that file. The other helpers look up images by MediaStore row id, decode or resize bitmaps,
 * stack them, and render a View into a scaled bitmap.
 */
package fenralix.app.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MyMedia {

	private final static String TAG = "com.jinda.fenralix.utils.MyMedia";
	
	/**
	 * Threshold for the free-space checks below, in whatever unit Utils.FormatSize2 reports.
	 */
	public final static int MINIMUM_FREE_SIZE = 200;
	
	/**
	 * Request codes given to startActivityForResult; the caller matches them in onActivityResult
	 * to know which step finished.
	 */
	public final static int RECODE_GET_GALLERY_IMAGE 		= 119;
	public final static int RECODE_GET_TAKEPICTURE_IMAGE 	= 120;
	public final static int RECODE_CROP_CALLERY_IMAGE 		= 123;
	public final static int RECODE_CROP_TAKEPICTURE_IMAGE 	= 124;

	/**
	 * Message what values sent to the caller's Handler.
	 */
	public final static int THREAD_FAIL_MEDIA			= 17364;
	public final static int THREAD_LACK_MEMORY			= 17365;
	

	public final static int CROP_MAX_SIZE = 470; 
	public final static int MAIN_PICTURE_WIDTH 	= 290; 
	public final static int MAIN_PICTURE_HEIGHT = 244;

	public final static String TEMP_PICTURE_FILENAME = "photo_temppicture.jpg";


	/**
	 * 이미지를 가져오고 잘라내기 필요한 선언글
	 */
	
	private static Uri mCaptureUri;
	public static final int FROM_CAMERA = 126;
	public static final int FROM_GALLERY = 125;
	

	/**
	 * 갤러리에서 이미지 선택하는 인텐트
	 */
    public static void goGetPicture(Activity activity, Handler mHandler){

        // The string from Utils.FormatSize2 must parse as a plain integer or parseInt throws
        // NumberFormatException; below MINIMUM_FREE_SIZE no activity is started.
        String str = Utils.FormatSize2(Utils.GetAvailableExternalMemorySize());
        int free_size = Integer.parseInt(str);
        if (free_size < MINIMUM_FREE_SIZE) {
        	mHandler.sendEmptyMessage(THREAD_LACK_MEMORY);
        	return;
        }

        // ACTION_PICK on the external images table lets the user choose one existing image.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("return-data", false);
		// The picker may ignore EXTRA_OUTPUT and returns the chosen image's URI in the result's
		// data, which the caller hands on to cropPhoto.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, RECODE_GET_GALLERY_IMAGE);
    }
	
    /**
     * 사진 찍으러 카메라 기능 가져오기 인텐트
     */
    public static void goTakePicture(Activity activity, Handler mHandler){

        String str = Utils.FormatSize2(Utils.GetAvailableExternalMemorySize());
        int free_size = Integer.parseInt(str);
        if (free_size < MINIMUM_FREE_SIZE) {
        	mHandler.sendEmptyMessage(THREAD_LACK_MEMORY);
        	return;
        }
    	
		// With EXTRA_OUTPUT set, the camera saves the shot to the temp file; the caller then
		// passes null to cropPhoto to crop that file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, RECODE_GET_TAKEPICTURE_IMAGE);
    }
    
    public static void cropPhoto(Activity activity, Uri source)
    {
        // source is a gallery pick's URI (the result's data), or null for a camera shot in the
        // temp file. The crop is written to the temp file, so for a shot it overwrites the
        // capture.
        Uri uri = source != null ? source : Uri.fromFile(new File(GlobalConst.CACHE_DIR_FULL+"capture_temp.jpg"));

        // Image capture crop 수행.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        
        // Crop output goes to the same temp file that capture writes, so only the latest result is
        // kept.
        Uri capUri = Uri.fromFile(new File(GlobalConst.CACHE_DIR_FULL+"capture_temp.jpg"));
        
        // 240x400 matches the 3:5 aspect below (both are 80 times the ratio), so with scale and
        // scaleUpIfNeeded the crop is resized to exactly that without distortion.
        intent.putExtra("outputX", 240); // output Image width
        intent.putExtra("outputY", 400); // output Image height
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capUri); // output으로 내보낼 파일 위치
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("aspectX", 3); // intent 실행시 캡쳐 이미지의 Default Width 비율
        intent.putExtra("aspectY", 5); // intent 실행시 캡쳐 이미지의 Default Height 비율

        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true);
        
        // Gallery and camera crops both come back under RECODE_CROP_TAKEPICTURE_IMAGE, so the
        // result handler cannot tell them apart by request code.
        activity.startActivityForResult(intent, RECODE_CROP_TAKEPICTURE_IMAGE);    	
    	
    }
    
    /**
     * True only for MEDIA_MOUNTED; read-only media or no card give false.
     */
    private static boolean isSDCARDMounted(){
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }
    
    /**
     * Same file as cropPhoto's output, so each new capture or crop replaces the previous one.
     */
    private static Uri getTempUri() {
        return Uri.fromFile(new File(GlobalConst.CACHE_DIR_FULL+"capture_temp.jpg"));
    }        
    
    /**
     * Creates photo_temppicture.jpg in the external storage root, a different file from the
     * capture temp. createNewFile leaves an existing file as it is, and the File is returned even
     * if creating it failed, with the error only logged; null when storage is not mounted.
     */
    public static File getTempFile() {
        if (isSDCARDMounted()) {

            File f = new File(Environment.getExternalStorageDirectory(),TEMP_PICTURE_FILENAME);
            try {
                f.createNewFile();
            } catch (IOException e) {             
                Log.e("getTempFileError", e.toString());
            }catch(Exception e){
                Log.e("getTempFileError", e.toString());
            }
            return f;                
        } else {                
            return null;                
        }
    }
    
    /**
     * Deletes the file behind mCaptureUri and clears the field; does nothing while it is null.
     */
    public static void removeTempImage() {
    	if (mCaptureUri != null) {
    		File file = new File(mCaptureUri.getPath());
    		if (file.exists()) file.delete();
    		mCaptureUri = null;
    	}
    }
    
    /**
     * Performs only the free-space check; it launches nothing and reports a shortage through the
     * Handler as the launch methods do.
     */
    public static void setFreeMemory(Activity activity, Handler mHandler){

        String str = Utils.FormatSize2(Utils.GetAvailableExternalMemorySize());
        int free_size = Integer.parseInt(str);
        if (free_size < MINIMUM_FREE_SIZE) {
        	mHandler.sendEmptyMessage(THREAD_LACK_MEMORY);
        	return;
        }
    }
    
    /**
     * 비트맵 사이즈 조절해서 반환 : 사진 가로를 newWidth로 맞춤
     */
	public static final Bitmap getResizedBitmap(Bitmap bm, int newWidth){

		// init variables
		
		int width  = bm.getWidth();
		int height = bm.getHeight();

		// calculate scale
		float scaleWidth, scaleHeight;
		float h = (float)height;
		float w = (float)width;
		float nW = (float)newWidth;

		// 반환할 새로운 matrix 생성 
		Matrix matrix = new Matrix();

		// scaleHeight simplifies to nW/w, so both axes get the same factor and the aspect ratio is
		// kept; e.g. 580x488 with newWidth 290 gives 0.5 on both, a 290x244 result.
		scaleWidth  = (nW/ w);
		scaleHeight = (nW / (w/h)) / h;
		
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// Filter true smooths the scaled pixels.
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		
		return resizedBitmap;
	}
	public static final Matrix mMatrix = new Matrix();
	
	/**
	 * Asks MediaStore for the MINI_KIND thumbnail of the image with this row id, through the
	 * application context's resolver.
	 */
	public static final Bitmap getThumbnailImage(Activity activity, long id){
		
		Context ctx = activity.getApplicationContext();
		ContentResolver crThumb = ctx.getContentResolver(); 

		return MediaStore.Images.Thumbnails.getThumbnail( 
		crThumb, id, MediaStore.Images.Thumbnails.MINI_KIND, null); 
	}
	
	public static final Bitmap getRealImage(Activity activity, long id){
		
		// Null when no row has this id.
		Uri uri = MyMedia.getImageUri(activity, id);
		if (uri == null) return null;
		
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		// Decodes every fourth pixel on each axis, e.g. 2000x1600 becomes 500x400, a sixteenth of
		// the pixels.
		options.inSampleSize = 4;		//1/4로 줄이기
		
		Bitmap bm = null;
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(
					in, null, options);
		} catch (FileNotFoundException e) {
			// A missing file gives null like an unknown id; decodeStream itself returns null for
			// data it cannot decode.
			return null;
		} finally {
			// Closes the stream on every path, including the early null return.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
		
		return bm;
	}

	public static final String getImagePath(Activity activity, long rowId)
	{
		// Initialize
		
		final ContentResolver resolver = activity.getContentResolver();
		final String[] projection = {
				
				MediaStore.Images.Media.DISPLAY_NAME,
	            MediaStore.Images.Media.DATE_TAKEN
		};
		
		// query the database for the record
		
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection
				, "_id=?", new String[]{ String.valueOf(rowId) }
				, projection[1] + " DESC");
		
		if(!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		
		String displayName = "content://media/external/images/media/" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		
		cursor.close();
		
		return displayName;
	}
	
	/**
	 * Stacks the bitmaps top to bottom on a 410-pixel-wide ARGB_8888 canvas with a 10-pixel gap
	 * between neighbours; anything wider is clipped on the right. Heights 100, 200 and 50 give a
	 * 370-pixel canvas (350 plus two gaps) with tops at 0, 110 and 320. The array must hold at
	 * least one bitmap: with none the height comes to -10 and createBitmap throws.
	 */
	public static final Bitmap combineImages(Bitmap[] c) {
	    Bitmap bmOverlay = null ;
	    int width = 410;

	    int totalHeight = 0;
        for (int i = 0; i < c.length; i++) {
            totalHeight += c[i].getHeight();
        }

        int margin = 0;

        margin += 10 * (c.length-1);

	    bmOverlay = Bitmap.createBitmap(width, totalHeight + margin, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);

        margin = 0;
        for (int i = 0; i < c.length; i++) {
        	Bitmap s = c[i];
	        canvas.drawBitmap(s, 0, margin, null);
	        // Advances past this bitmap and one gap; the gap after the last bitmap falls outside
	        // the canvas height.
	        margin += s.getHeight() + 10;
        }

	    return bmOverlay;
	}
	
	public static final Uri getImageUri(Activity activity, long rowId)
	{
		// Initialize
		
		final ContentResolver resolver = activity.getContentResolver();
		final String[] projection = {
				
	            MediaStore.Images.Media._ID, 
	            MediaStore.Images.Media.DATE_TAKEN
		};
		
		// Initialize
		final Uri newuri;
		
		// query the database for the record
		
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection
				, "_id=?", new String[]{ String.valueOf(rowId) }
				, projection[1] + " DESC");
		
		if(!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		
		newuri = Uri.parse("content://media/external/images/media/" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
		Log.i("TAG", "newuri"+"   "+newuri);
		cursor.close();
		
		return newuri;
	}
	
	/**
	 * Renders the view through its drawing cache and scales the result to newWidth by newHeight,
	 * which need not keep the aspect ratio. The cache flag and cache background colour are changed
	 * for the capture and put back before a non-null return.
	 */
	public static final Bitmap getViewBitmap(View listItem, float newWidth, float newHeight) {
		
		//# 현재 뷰에 포커스되어있는 모든 위젯들의 포커스를 해제한다
        listItem.clearFocus();
        //# 눌림 상태를 해제한다.            
        listItem.setPressed(false);

		//# 캐시 허용 여부 저장
        boolean willNotCache = listItem.willNotCacheDrawing();
        listItem.setWillNotCacheDrawing(false);

        // 배경색상을 임시로 제거
        int color = listItem.getDrawingCacheBackgroundColor();
        // A zero background colour gives a transparent cache; when the old colour was non-zero the
        // existing cache was built with it, so it is destroyed to force a rebuild.
        listItem.setDrawingCacheBackgroundColor(0);
        if(color != 0){
             listItem.destroyDrawingCache();
        }
        
        listItem.buildDrawingCache();
        Bitmap cache = listItem.getDrawingCache();
        
        // Null when the view could not be drawn into a cache, for example when it has no size yet.
        if(cache == null) {
        	Log.e(TAG, "failed getViewBitmap(" + listItem + ")", new RuntimeException());
        	return null;
        }

        // The bitmap creates an immutable bitmap from subset of source bitmap, transformed by the optional matrix.
        Log.e("needman_test", String.format("cache: width=%d, height=%d", cache.getWidth(), cache.getHeight()));

        Bitmap bitmap;
        
        Matrix matrix = new Matrix();
        
        float scaleWidth, scaleHeight;
        
		// Factors are target over source per axis, e.g. a 480x800 cache to 240x400 gives 0.5 and
		// 0.5.
		scaleWidth  = newWidth / cache.getWidth();
		scaleHeight = newHeight / cache.getHeight();

		try{
			matrix.setScale(scaleWidth, scaleHeight);
			bitmap = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight(), matrix, true);
		}catch(OutOfMemoryError e){
			bitmap = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight(), matrix, true);
		}
        
        if(bitmap == null) {
        	return null;
        }

        Log.e("needman_test", String.format("bitmap: width=%d, height=%d", bitmap.getWidth(), bitmap.getHeight()));
        // Frees the cache bitmap now that the scaled copy exists, then restores the saved
        // settings.
        listItem.destroyDrawingCache();
       
                //# 캐시 허용 여부 복구
                listItem.setWillNotCacheDrawing(willNotCache);
        //# 배경색상 복구
                listItem.setDrawingCacheBackgroundColor(color);

        return bitmap;
}
	
}
