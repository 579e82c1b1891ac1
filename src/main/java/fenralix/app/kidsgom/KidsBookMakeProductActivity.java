/*
 * Shows a progress screen while the design files and photos for a kids book are downloaded, then
 * opens the book editor. onCreate reads the book from the intent and starts a background task. The
 * task fetches the design list, downloads each file that is not yet on disk, builds the book's
 * photo list and its page templates, then fetches the page assets. Its progress fills the bar in
 * two halves: 0 to 50 percent for the first pass and 50 to 100 for the page assets. A main-thread
 * timer moves the shown percent toward that target one step at a time.
 */
package fenralix.app.kidsgom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class KidsBookMakeProductActivity  extends BaseActivity {

	/**
	 * Set from the "fromcart" extra. When true, the book's design is looked up again by content
	 * and its photo list is left as it came in.
	 */
	boolean m_bFrom_Cart = false;
	
	ProgressBar mProgressbar;
	public TextView txtPercentValue;
	
	TaskMakeKidsBook task;
	KidsBookInfo mCurKidsBook;
	
	/**
	 * Only filled when not coming from the cart; it feeds both the download count and the rebuilt
	 * photo list.
	 */
	ArrayList<SNSContents.SNSImageFile> selected_Photo; // 선택한 사진
	
	// Child info 	
	KidsInfo mKidsInfo = new KidsInfo();
	
	/**
	 * Replaced in doInBackground by the server's cover ranges, then passed to the editor.
	 */
	ArrayList<CoverRange> mAllCoverRangeInfos = new ArrayList<CoverRange>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_photobook_make_process);
		
		mCurKidsBook = (KidsBookInfo)getIntent().getSerializableExtra("KIDSBOOK");
		
		m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
		// From the cart, mKidsInfo keeps its empty default and selected_Photo stays null; every
		// later use of them is inside a !m_bFrom_Cart branch.
		if ( m_bFrom_Cart == false ) {
			mKidsInfo = mApp.getKidsInfo();
			selected_Photo = (ArrayList<SNSContents.SNSImageFile>)getIntent().getSerializableExtra("selectList");
		}
		
		TextView txtProduct = (TextView)findViewById(R.id.txtProduct);
		txtProduct.setText("키즈곰곰북");
		
		RelativeLayout mainlay = (RelativeLayout)findViewById(R.id.MainLayout);
		mainlay.setBackgroundResource(R.drawable.kidsbook_making);				
				
		mProgressbar = (ProgressBar)findViewById(R.id.progressBar);
		txtPercentValue = (TextView)findViewById(R.id.txtPercentValue);
		
		// The task and its handlers are created here on the main thread, so handler messages
		// posted from doInBackground run on the UI thread.
		task = new TaskMakeKidsBook();
		task.progressBar = mProgressbar;
		task.execute();
	}
	
	private class TaskMakeKidsBook extends AsyncTask<Void, Integer, Void> {   
		
		public ProgressBar progressBar;
		
		private int  nCount = 0;
    	public int mCurProgress = 0;
    	public int mCurPercent = 0;
    	public int mCurLastPercent = 0;
    	private int mLastPercent = 0;
    	private boolean downloadsuccess = false;

    	public int Max = 0;     	
		
    	/**
    	 * Not read anywhere in this class.
    	 */
    	public float m_fCoverXDdflection = 0;

    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        	progressBar.setProgress(0);
        	// A max of 100 makes the bar's progress value equal the shown percent.
        	progressBar.setMax(100);   
        	        	
        	mCurProgress = 0;
        	mCurLastPercent = 0;
        	mCurPercent = 0;
        }

        @Override
        protected void onPostExecute(Void result) {
        	super.onPostExecute(result);        	
        	
        	// downloadsuccess is set only at the very end of doInBackground. If a page template
        	// fails to initialise, the error dialog is shown instead. A cancelled task runs
        	// onCancelled, not this method.
        	if ( downloadsuccess ) {
        		mCurPercent = 100;
            	mShowPercentHandler.sendEmptyMessage(0 );     	      		     
            	
    			Intent intent = new Intent(KidsBookMakeProductActivity.this, KidsBookEditActivity.class);
    			intent.putExtra("KidsBook", mCurKidsBook);
    			// The cover ranges list is passed as a Serializable extra, because ArrayList is
    			// Serializable.
    			intent.putExtra("CoverRange",  mAllCoverRangeInfos);
    			intent.putExtra("fromcart", m_bFrom_Cart);
    			startActivity(intent);
    			finish();
    			// Passing 0 for both animations switches the screen without a transition.
    			overridePendingTransition(0, 0);	    			
        	}
        	else {
        		AlertDlg dlg = new AlertDlg(KidsBookMakeProductActivity.this, "키즈곰곰북 디자인파일을 찾을수 없습니다.");
        		dlg.show();
        		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
		    			// When the design cannot be built, closing the alert returns the user to
		    			// design selection.
		    			Intent intent = new Intent(KidsBookMakeProductActivity.this, KidsBookDesignSelectActivity.class);	    			
		    			startActivity(intent);
		    			finish();
					}
				});
        	}
        }
        
        @Override    
        protected Void doInBackground(Void... params) {    
            
            // Download Design File
			KidsBookDesignServerXML serverXML = new KidsBookDesignServerXML(KidsBookMakeProductActivity.this);
			// Constructing KidsBookDesignServerXML runs on this background thread, and its lists
			// are read right after.
			mAllCoverRangeInfos = serverXML.mAllServerRangeInfos;
			// Only type "H" books take their edit width and height from the cover range whose id
			// matches the product code. Other types keep the size they already have.
			if( GlobalFunction.getKidsBookType(mCurKidsBook.m_nProductType).equals("H") ) {
				for( CoverRange item : mAllCoverRangeInfos ) {
					if( GlobalFunction.getKidsBookCode(mCurKidsBook.m_nProductType).equals(item.id) ) {
						mCurKidsBook.mEditWidth = item.edit_width;
						mCurKidsBook.mEditHeight = item.edit_height;
						break;
					}
				}
			}
			
			// Max counts the steps of the first pass, four per design item (background, layout,
			// deco, thumbnail). Without the cart, one step is added per selected photo plus one
			// for the profile. For example, 5 items and 10 photos give 20 + 10 + 1 = 31 steps.
			if ( m_bFrom_Cart ) {
				// Design XML 					
				for( DesignInfo item : serverXML.mAllServerDesignInfos ) {
					// The first design whose book_content matches is used. If none matches,
					// m_Design keeps the value it had before.
					if ( mCurKidsBook.m_sDesign_BookContent.equals( item.book_content ) ) {
						mCurKidsBook.m_Design = item;
						break;
					}
				}	
				
				for(DesignInfo.ConfigItemInfo item : mCurKidsBook.m_Design.items) {
		            Max += 4;
		        }				
			}
			else {
	            for(DesignInfo.ConfigItemInfo item : mCurKidsBook.m_Design.items) {
	                Max += 4;
	            }
	            
	            // Original Image: selectList.size()
	            Max += selected_Photo.size();
	            Max += 1; // Profile Image
 			} 
            
			GlobalFunction.MakeDirectory(GlobalConst.KIDSBOOK_IMAGE_PATH);
			GlobalFunction.MakeDirectory(GlobalConst.KIDSBOOK_BACKGROUND_PATH);
			GlobalFunction.MakeDirectory(GlobalConst.KIDSBOOK_LAYOUT_PATH);
			GlobalFunction.MakeDirectory(GlobalConst.KIDSBOOK_DECO_PATH);
			GlobalFunction.MakeDirectory(GlobalConst.KIDSBOOK_PREVIEW_PATH);

			// Base download URL. Each asset kind adds its own subfolder below.
			String url = Utils.getServer(KidsBookMakeProductActivity.this);
			url += "/download/kidsbook/";
			
			mCurPercent = 0;
			mCurProgress = 0;
			// Starts the percent animation with a 3 ms delay. From then on it reschedules itself
			// until it catches up at 100 or the task ends.
			mTimerHandler.sendEmptyMessageDelayed(0, 3); 	            
 	            
            for(DesignInfo.ConfigItemInfo item : mCurKidsBook.m_Design.items) {

            	String strBackgroundFile = item.background_xml;
            	File backgroundFile = new File(GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBackgroundFile);
            	
            	// A file is downloaded only if the name is non-empty, the file is not cached yet,
            	// and the name resolves inside the target folder. Names such as "../x.png" are
            	// refused.
            	if ( strBackgroundFile.equals("") == false && backgroundFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_BACKGROUND_PATH, strBackgroundFile)) {
            		Utils.downloadFile(url + "/background/" + strBackgroundFile, GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBackgroundFile);
            	}           	
            	
            	
        		// Progress is published for each asset even when nothing was downloaded, so the
        		// step count always reaches Max. The cancel check after it lets the back-button
        		// cancel stop between files.
        		publishProgress(1,  ++mCurProgress, Max);
        		if (isCancelled()) {
        			return null;
        		}
            	
            	String strLayoutFile = item.layout_xml;
            	File layoutFile = new File(GlobalConst.KIDSBOOK_LAYOUT_PATH + strLayoutFile);
            	
            	if ( strLayoutFile.equals("") == false && layoutFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_LAYOUT_PATH, strLayoutFile)) {
            		Utils.downloadFile(url + "/layout/" + strLayoutFile, GlobalConst.KIDSBOOK_LAYOUT_PATH + strLayoutFile);
            	}
            	
            	publishProgress(1,  ++mCurProgress, Max);
        		if (isCancelled()) {
        			return null;
        		}

        		String strDecoFile = item.deco_xml;
        		File decoFile = new File(GlobalConst.KIDSBOOK_DECO_PATH + strDecoFile);
            	if ( strDecoFile.equals("") == false && decoFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_DECO_PATH, strDecoFile)) {
            		Utils.downloadFile(url + "/deco/" + strDecoFile, GlobalConst.KIDSBOOK_DECO_PATH + strDecoFile);
            	}

            	publishProgress(1,  ++mCurProgress, Max);
        		if (isCancelled()) {
        			return null;
        		}

        		String strThumbFile = item.thumb;
        		File thumbFile = new File(GlobalConst.KIDSBOOK_PREVIEW_PATH + strThumbFile);
            	if ( strThumbFile.equals("") == false && thumbFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_PREVIEW_PATH, strThumbFile)) {
            		Utils.downloadFile(url + "/preview/" + strThumbFile, GlobalConst.KIDSBOOK_PREVIEW_PATH + strThumbFile);
            	}
           		            	
            	publishProgress(1,  ++mCurProgress, Max);
        		if (isCancelled()) {
        			return null;
        		}
            }
            
            if (!m_bFrom_Cart) {
            	
	            for(int i = 0; i < selected_Photo.size(); i++)
	            {
	            	SNSContents.SNSImageFile Photo = selected_Photo.get(i);
	            	            	
	            	String strPhotoFile = Photo.m_strName;
	            	File photoFile = new File(GlobalConst.KIDSBOOK_IMAGE_PATH + strPhotoFile);

	            	// A photo is fetched from its original URL and saved under its own name in the
	            	// image folder.
	            	if( strPhotoFile.equals("") == false && photoFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_IMAGE_PATH, strPhotoFile)) {
	            		Utils.downloadFile(Photo.m_strOriginalUrl, GlobalConst.KIDSBOOK_IMAGE_PATH + strPhotoFile);
	            	}
	            	
            		publishProgress(1,  ++mCurProgress, Max );
            		if (isCancelled()) {
            			return null;
            		}
	            }
	            
	            // The profile file name is the book number followed by the child key, so book 12
	            // and key 345 give "12345.jpg". m_nSelKid must be a valid index into mChildList.
	            String profileFileName = String.valueOf(""+mCurKidsBook.m_nBookNo+mKidsInfo.mChildList.get(mCurKidsBook.m_nSelKid).mChileKey) + ".jpg";
            	File profileFile = new File(GlobalConst.KIDSBOOK_IMAGE_PATH + profileFileName);
            	
            	// Unlike the other assets there is no exists() check, so the profile image is
            	// downloaded again on each run.
            	if ( profileFileName != null  &&  profileFileName.equals("") == false  && isInsideFolder(GlobalConst.KIDSBOOK_IMAGE_PATH, profileFileName) ) {
            		Utils.downloadFile(mKidsInfo.mChildList.get(mCurKidsBook.m_nSelKid).mChileProfileImage, GlobalConst.KIDSBOOK_IMAGE_PATH + profileFileName);
            	}
        		publishProgress(1,  ++mCurProgress, Max );
        		if (isCancelled()) {
        			return null;
        		}
            	            	      
            	// The rebuilt list always starts with the profile at index 0, or a null
            	// placeholder if its file is missing, followed by the selected photos in selection
            	// order.
            	mCurKidsBook.m_vtPhotoFiles.clear();
            	
            	PhotoBookFile photobookfile = new PhotoBookFile();
            	photobookfile.m_nThumbId = mKidsInfo.mChildList.get(mCurKidsBook.m_nSelKid).mChileKey;
            	photobookfile.m_strFilePath = GlobalConst.KIDSBOOK_IMAGE_PATH + profileFileName;
            	
            	if( profileFile.exists() ) {
            		// The EXIF orientation is read from the saved file so the editor can rotate
            		// the image.
            		photobookfile.m_nRotation = Utils.GetExifOrientation(photobookfile.m_strFilePath);
            		mCurKidsBook.m_vtPhotoFiles.add(photobookfile); 
            	} else {
            		mCurKidsBook.m_vtPhotoFiles.add(null);
            	}

            	for(int i = 0; i < selected_Photo.size(); i++)
	            {
            		SNSContents.SNSImageFile Photo = selected_Photo.get(i);
            	            	            	            	
	            	PhotoBookFile photobookfile2 = new PhotoBookFile();
	            	photobookfile2.m_nThumbId = Photo.m_lThumbnailId;
	            	photobookfile2.m_strFilePath = GlobalConst.KIDSBOOK_IMAGE_PATH + Photo.m_strName;
	        		photobookfile2.m_nRotation = Utils.GetExifOrientation(photobookfile2.m_strFilePath);
	            	photobookfile2.m_strTakenDate = Photo.m_strTakenDate;
	            	// m_sId must be a decimal integer string, or Integer.valueOf throws
	            	// NumberFormatException.
	            	photobookfile2.m_ntype = Integer.valueOf(Photo.m_sId); // type
	            	photobookfile2.m_Ans_Por_ID = Photo.m_Ans_Por_ID;
	            	photobookfile2.m_Title = Photo.m_Title;
	            	photobookfile2.m_Content = Photo.m_Content;
	            	photobookfile2.m_Width = Photo.m_nWidth; // original width
	            	photobookfile2.m_Height = Photo.m_nHeight; // original height
	            	mCurKidsBook.m_vtPhotoFiles.add(photobookfile2);	            	
	            }	            
            }
            
        	// The templates are stored in a static field of the editor activity, which the editor
        	// reads after this screen finishes. If any page fails to initialise, the method
        	// returns with downloadsuccess still false.
        	KidsBookEditActivity.mPageListTemplate = mCurKidsBook.initKidsBook(KidsBookMakeProductActivity.this);        	
        	for(int i = 0; i < KidsBookEditActivity.mPageListTemplate.size(); i++)
        	{
        		if( !KidsBookEditActivity.mPageListTemplate.get(i).isInitSuccess) {
        			downloadsuccess = false;
        			return null;
        		}
        	}
            
            // The second pass restarts the step count so its progress maps onto the 50 to 100
            // percent range.
            mCurProgress = 0;
            nCount = KidsBookEditActivity.mPageListTemplate.size();

        	// nCount counts one background per page, plus four shadow images, plus every
        	// background, layout and deco frame. This matches the number of publishProgress calls
        	// below, so the bar ends exactly at 100.
        	nCount += 4; // Shadow images
        	
        	for(int i = 0; i < KidsBookEditActivity.mPageListTemplate.size(); i++)
        	{
        		KidsBookPageTemplate itemtmp = KidsBookEditActivity.mPageListTemplate.get(i);
        		
        		nCount += itemtmp.mListBackgroundIconFrame.size();
        		nCount += itemtmp.mListLayoutIconFrame.size();
        		nCount += itemtmp.mListDecoIconFrame.size();
        	}        	
        	// Each page first gets its background image, then the files of its three frame lists,
        	// all stored in the deco folder.
        	for(int i = 0; i < KidsBookEditActivity.mPageListTemplate.size(); i++)
        	{
        		KidsBookPageTemplate itemtmp = KidsBookEditActivity.mPageListTemplate.get(i);
    			
        		// Background
        		String strBg = itemtmp.getBackgroundImageName();
        		File backgroundFile = new File(GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBg);
        		if( backgroundFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_BACKGROUND_PATH, strBg)) {
        			Utils.downloadFile(url + "/background/" + strBg, GlobalConst.KIDSBOOK_BACKGROUND_PATH + strBg);
        		}
        		publishProgress(2,  ++mCurProgress, nCount );
        		if (isCancelled()) {
        			return null;
        		}
        		
        		// Background Deco
        		for( int nIdx = 0 ; nIdx < itemtmp.mListBackgroundIconFrame.size() ; nIdx++ ) {
        			String DecoFile = itemtmp.mListBackgroundIconFrame.get(nIdx).filename;
					File decoFile = new File(GlobalConst.KIDSBOOK_DECO_PATH + DecoFile);
	            	if ( decoFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_DECO_PATH, DecoFile)) {
	            		Utils.downloadFile(url + "/deco/" + DecoFile, GlobalConst.KIDSBOOK_DECO_PATH + DecoFile);
	            	}
	            	
	            	publishProgress(2,  ++mCurProgress, nCount );
        			if (isCancelled()) {
        				return null;
            		}
        		}
        		// Layout Deco
        		for( int nIdx = 0 ; nIdx < itemtmp.mListLayoutIconFrame.size() ; nIdx++ ) {
        			String DecoFile = itemtmp.mListLayoutIconFrame.get(nIdx).filename;
					File decoFile = new File(GlobalConst.KIDSBOOK_DECO_PATH + DecoFile);
	            	if ( decoFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_DECO_PATH, DecoFile)) {
	            		Utils.downloadFile(url + "/deco/" + DecoFile, GlobalConst.KIDSBOOK_DECO_PATH + DecoFile);
	            	}
	            	
	            	publishProgress(2,  ++mCurProgress, nCount );
        			if (isCancelled()) {
        				return null;
            		}
        		}
        		// Icon Deco
        		for( int nIdx = 0 ; nIdx < itemtmp.mListDecoIconFrame.size() ; nIdx++ ) {
        			String DecoFile = itemtmp.mListDecoIconFrame.get(nIdx).filename;
					File decoFile = new File(GlobalConst.KIDSBOOK_DECO_PATH + DecoFile);
	            	if ( decoFile.exists() == false && isInsideFolder(GlobalConst.KIDSBOOK_DECO_PATH, DecoFile)) {
	            		Utils.downloadFile(url + "/deco/" + DecoFile, GlobalConst.KIDSBOOK_DECO_PATH + DecoFile);
	            	}
	            	
	            	publishProgress(2,  ++mCurProgress, nCount );
        			if (isCancelled()) {
        				return null;
            		}
        		}
        	}

			GlobalFunction.MakeDirectory(GlobalConst.SHADOW_IMAGE_PATH);

			// The four shadow images use fixed names and their own download path, and they are
			// skipped once present.
			String[] strShadow = {"hard_cover.png", "hard_page.png", "soft_cover.png", "soft_page.png"};		
			for ( int nIdx = 0 ; nIdx < 4 ; nIdx++ ) {
				String shadowFile = strShadow[nIdx];
				File pageFile = new File(GlobalConst.SHADOW_IMAGE_PATH + shadowFile);				
				if ( pageFile.exists() == false ) {
					String strUrl = Utils.getServer(KidsBookMakeProductActivity.this) + "/download/kidsbook/download/" + shadowFile;
					Utils.downloadFile(strUrl, GlobalConst.SHADOW_IMAGE_PATH + shadowFile);
				}
            	
            	publishProgress(2,  ++mCurProgress, nCount );
    			if (isCancelled()) {
    				return null; 
        		}
			}
        	
			// Reached only when every step completed without cancellation.
			downloadsuccess = true;
        	return null;
        }        
        
        /**
         * This handler is created with the task in onCreate, so it runs on the main thread even
         * when started from doInBackground. It moves the shown percent up by one per tick toward
         * the latest target, so the bar climbs smoothly. It stops rescheduling when both values
         * are 100, or once the task is cancelled or finished.
         */
        private final Handler mTimerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if( mCurPercent < mCurLastPercent ) {
					mCurPercent ++;
					mShowPercentHandler.sendEmptyMessage(0 );
				} else {
					if( (mCurPercent == 100 && mCurPercent == mCurLastPercent) || isCancelled() || getStatus() == AsyncTask.Status.FINISHED ) {
						return true;
					}
				}
				mTimerHandler.sendEmptyMessageDelayed(0, 1);
					
				return true;
			}
		});
        
        /**
         * Draws mCurPercent on the bar and the percent label. It is driven both by the timer and
         * by onProgressUpdate.
         */
        private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				if( msg.what == 0 ) {
					progressBar.setProgress(mCurPercent);			
					String percent = String.valueOf(mCurPercent) + "%";
					txtPercentValue.setText(percent );
				}
				return true;
			}
		});
        
        @Override    
        protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);	
			
			// Converts a step count to a target percent with integer division. Phase 1 maps onto 0
			// to 50 and phase 2 onto 50 to 100. For example, (1, 3, 12) gives 50*3/12 = 12, and
			// (2, 6, 12) gives 50 + 25 = 75.
			if ( progress[0] == 1 ) {
				mCurLastPercent = (50*progress[1])/progress[2];
			} else {
				mCurLastPercent = 50 + (50*progress[1])/progress[2];
			}
    		
			// Only the target changes here. The shown value is advanced by mTimerHandler.
			mShowPercentHandler.sendEmptyMessage(0 );
    	}
    	
    }
	
	
	// Checks that base + name resolves to a file inside the folder of base
	private static boolean isInsideFolder(String base, String name) {
		try {
			// Adding "a" and taking the parent gives the canonical folder of base. For example,
			// "/data/bg/" becomes "/data/bg/a" and then "/data/bg". The target is resolved the
			// same way, so ".." segments and symlinks are followed.
			String root = new File(base + "a").getCanonicalFile().getParent();
			String target = new File(base + name).getCanonicalPath();
			// The separator is added before the prefix test, so a sibling folder such as
			// "/data/bgx" does not count as inside "/data/bg".
			return root != null && target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
		} catch (IOException e) {
			// If a path cannot be resolved, the name is treated as outside and nothing is
			// downloaded.
			return false;
		}
	}
	
	// Confirm dialog on back pressed
	@Override
	public void onBackPressed() {
		final ConfirmDlg dlg = new ConfirmDlg(KidsBookMakeProductActivity.this, "취소하고 디자인선택화면으로\n이동하겠습니까?");
		dlg.show();

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ConfirmDlg fdlg = (ConfirmDlg) dialog;
				
				// Only when the dialog's mIsDirty flag is set is the task cancelled and the user
				// sent to design selection. Otherwise the download keeps running.
				if (fdlg.mIsDirty == true) {
					// cancel(true) interrupts the worker thread. The isCancelled checks after each
					// file end doInBackground, and onPostExecute is not called.
					task.cancel(true);
					// Jump to design select activity
					Intent intent = new Intent(KidsBookMakeProductActivity.this, KidsBookDesignSelectActivity.class);		
					startActivity(intent);
					finish();
				}			
			}
		});	
	}
	
}
