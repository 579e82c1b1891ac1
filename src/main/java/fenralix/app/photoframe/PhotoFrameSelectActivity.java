/*
 * Lets the user place one image into a photo frame or a mat frame, preview it against every frame
 * of the chosen type and size in a swipeable gallery, and save the result to the cart. onCreate
 * takes the image from one of three sources: an existing cart row (cartidx), a frame-library
 * download (flid), or the first selected thumbnail. Frame data is then loaded in the background,
 * and resetFrameList rebuilds the frame list, names, empty preview slots and adapter. Gallery
 * selection sets mCurPageIndex and mCurFrameInfo, changeSelFrame refreshes labels and mTotalPrice,
 * and TaskSavePrintFrame writes the DB row and the current preview PNG. State is shared through
 * the static mListFrams and flid and through PhotoFrameServerXML, PhotoImageContents and
 * GalleryContents.
 */
package fenralix.app.photoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.FrameLibrary;
import fenralix.app.data.PhotoFrameFile;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmAdvancedDlg;
import fenralix.app.dialog.FrameGuideDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.download.FrameLibraryServerXML;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class PhotoFrameSelectActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes handled in onActivityResult; 12 is sent from the save dialog's make-another
	 * choice, not from a button.
	 */
	static public int REQ_CODE_CHANGE_IMAGE_POSITION = 10;
	static public int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	static public int REQ_CODE_ADD_SAME_PRODUCT = 12;
	
	/**
	 * Frames currently in the gallery; gallery positions, listBitmap slots and mStrFrameNameList
	 * entries share its indexes, and only resetFrameList replaces it, and only with a non-empty
	 * list.
	 */
	public static ArrayList<PhotoFrameInfo> mListFrams;
	/**
	 * A value above 0 means the image comes from the frame library; it adds the library price in
	 * changeSelFrame and is stored with the cart row.
	 */
	public static int flid = 0;
	     
	private OneFlingGallery mGallery;
	PhotoFrameImageAdapter mAdapter;
	/**
	 * One preview slot per frame in mListFrams, each reset to null whenever the image or list
	 * changes; the save task reads the slot at mCurPageIndex.
	 */
	public Vector<Bitmap> listBitmap = new Vector<Bitmap>();
	
	TextView mTxtSelFrame;
	String[] mStrFrameNameList;
	TextView mTxtSelSize;
	String[] mStrSizeList;
	
	PhotoFrameFile mImageFile;
	
	int mCurPageIndex = 0;
	/**
	 * 0 selects the photo-frame sizes and size strings, 1 selects the mat-frame ones.
	 */
	int mFrameType = 0;
	String mCurSize = "4x6";
	
	String mCurFramePath = "";
	PhotoFrameInfo mCurFrameInfo;
	
	/**
	 * 0 means a new cart row; the save task stores the returned row index here, so later saves
	 * from this screen pass the same index again.
	 */
	long cartidx = 0;
	boolean mFromCart = false;
	private String mFrameTypeStr = "frame_photo_make";
	private int mTotalPrice = 0;
	
	/**
	 * When true, a finished library download only swaps the image in the existing adapter instead
	 * of rebuilding the frame list.
	 */
	boolean mChangePhoto = false;
	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);  
	  
	  setContentView(R.layout.photoframe_select);
	  if (getIntent().hasExtra("FRAME_TYPE")) {
		mFrameTypeStr = getIntent().getStringExtra("FRAME_TYPE");
	  }
	  
	  mGallery = (OneFlingGallery) findViewById(R.id.gallery);
	  mGallery.setAlwaysDrawnWithCacheEnabled(true);
	  mTxtSelSize = (TextView) findViewById(R.id.txtSelSize);
	  mTxtSelFrame = (TextView) findViewById(R.id.txtSelFrame);
	  mTxtSelSize.setOnClickListener(this);
	  mTxtSelFrame.setOnClickListener(this);

	  findViewById(R.id.btnSetFrameType0).setOnClickListener(this);
	  findViewById(R.id.btnSetFrameType1).setOnClickListener(this);
	  findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
	  findViewById(R.id.btnGoNextPage).setOnClickListener(this);	  
	  findViewById(R.id.btnBack).setOnClickListener(this);
	  findViewById(R.id.btnChangeImageFile).setOnClickListener(this);
	  findViewById(R.id.btnChangeImagePosition).setOnClickListener(this);
	  findViewById(R.id.btnSaveCart).setOnClickListener(this);
	  findViewById(R.id.btnNext).setOnClickListener(this);
	  findViewById(R.id.btnDetailView).setOnClickListener(this);
	  
	  //사용자 도움말 
	  SharedPreferences preferences = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	  // The guide shows while this preference is true, which is its default, and it is cleared
	  // only when the dialog reports mIsDirty on dismiss.
	  boolean bHelpGuide = preferences.getBoolean("HELP_FRMAE_GUIDE", true);
	  if (bHelpGuide) {
		  FrameGuideDlg dialog = new FrameGuideDlg(PhotoFrameSelectActivity.this);
		  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((FrameGuideDlg)dialog).mIsDirty) {
					SharedPreferences preferences = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		            SharedPreferences.Editor ed = preferences.edit();
		            ed.putBoolean("HELP_FRMAE_GUIDE", false);
		            ed.commit();
				}
			}
		  });
		  dialog.show();
	  }
	  
	  // track the selected frame page
	  mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // setSelection from the arrows, the frame picker and resetFrameList all arrive here, so
          // this is the single place where the current frame and its labels are updated.
          mCurPageIndex = position;
          mCurFrameInfo = mListFrams.get(mCurPageIndex);
          changeSelFrame();
          
          mGallery.clearDisappearingChildren();
    	  mGallery.clearAnimation();
    	  
    	  findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
          findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
          
          // With a single frame both checks match and both arrows are hidden.
          if(mCurPageIndex == 0){
        	  findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
          }
          if (mCurPageIndex == mListFrams.size() - 1){
        	  findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
          }
          
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	   });
	  
	  // Start paths are tried in order: cart row first, then library image, then the selected
	  // thumbnail; each path returns once its loading is started.
	  cartidx = getIntent().getLongExtra("cartidx", 0);
	  flid = getIntent().getIntExtra("flid", 0);
	  
	  if (cartidx > 0) {
		  DbAdapter db = new DbAdapter(PhotoFrameSelectActivity.this);
		  db.open();
		  mImageFile  = db.getPrintFrameFile(cartidx);		  
		  db.close();
		  
		  //정상적으로 로딩이 안되면 다시 편집하게 하자
		  if (!mImageFile.isFileExist()) {
			  AlertDlg dlg = new AlertDlg(PhotoFrameSelectActivity.this,
					"액자에 사용할 이미지가 삭제되었거나 이동되어 액자사진를 사용하실수 없습니다.\n" +
			  		"장바구니에 있는 액자를 삭제하시고 새롭게 편집해 주십시오.");
			  dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				  @Override
				public void onDismiss(DialogInterface dialog) {					  
					  Intent intent = new Intent(PhotoFrameSelectActivity.this, CartActivity.class);
						startActivity(intent);
						finish();					
					  overridePendingTransition(0, 0);
					}			  
			  });
			  dlg.show();
			  return;
		  }		  
		  mImageFile.setImageSize();
		  
		  // The frame id is looked up in the photo list first and then in the mat list, and a
		  // match in the mat list switches the type to mat; the default id is 1 when the extra is
		  // absent.
		  int frameid = getIntent().getIntExtra("frameid", 1);
		  for (int i = 0; i < PhotoFrameServerXML.mFrameList.size(); i++) {
			if (frameid == PhotoFrameServerXML.mFrameList.get(i).id) {
				mCurFrameInfo = PhotoFrameServerXML.mFrameList.get(i);
				break;
			}
		  }		  
		  if (mCurFrameInfo == null) {
			for (int i = 0; i < PhotoFrameServerXML.mMatList.size(); i++) {
			  if (frameid == PhotoFrameServerXML.mMatList.get(i).id) {
					mCurFrameInfo = PhotoFrameServerXML.mMatList.get(i);
					mFrameType = 1;
					break;
				}
			}
		  }		  
		  // Taking the size from the stored frame makes resetFrameList request the list that holds
		  // it, where matching by path restores the same page.
		  mCurSize = mCurFrameInfo.size;
		  new TaskDownloadFrameXml().execute();
		  return; 
	  }
	  
	  if (flid > 0) {
		  new TaskDownloadLibraryImage().execute();
		  return;
	  }
	  
	  
	  // Without a cart row or library id, the first selected thumbnail is used; if there is none,
	  // the screen shows a toast and closes.
	  if (PhotoImageContents.selectedThumbIds.size() == 0) {
		  Toast.makeText(PhotoFrameSelectActivity.this, "액자에 사용할 이미지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
		  finish();
		  return;
	  }
	  
	  // The gallery list is built on demand so the thumb-id lookup below has data to search.
	  if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
		  GalleryContents.initGalleryList(this);
		}	  
	  PhotoImageContents.SelThumb sel = PhotoImageContents.selectedThumbIds.get(0);
	  
	  GalleryContents.GalleryFile  galleryFile = null;
	  mImageFile = new PhotoFrameFile();
	  // Type 0 is a device-gallery image; any other type indexes both PhotoImageContents.SNS and
	  // PHOTO_FROM_SNS_DIR, and ThumbIds is then used as a file position.
	  if (sel.Type == 0) {
		  galleryFile = GalleryContents.getGalleryFileByThumbId(sel.ThumbIds);
		  mImageFile.m_strFilePath = 		galleryFile.m_strFullPath;
		  mImageFile.m_nThumbId = galleryFile.m_lThumbnailId;
	  }
	  else {
		  SNSContents.SNSImageFile snsFile =PhotoImageContents.SNS.elementAt(sel.Type).SNSFiles.elementAt(sel.ThumbIds.intValue());
		  mImageFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[sel.Type] + ""+ snsFile.m_strName;
		  mImageFile.m_nThumbId = snsFile.m_lThumbnailId;
	  }
	  
	  mImageFile.m_nRotation = Utils.GetExifOrientation(mImageFile.m_strFilePath); 
	  mImageFile.setImageSize();
	  
	  if (mFrameTypeStr.equals("frame_photo_make")) {
		  mFrameType = 0;
	  }
	  else if (mFrameTypeStr.equals("frame_mat_make")) {
		  mFrameType = 1;
		  // Mat frames start at 6x8 instead of the 4x6 field default.
		  mCurSize = "6x8"; //기본을 6x8으로 셋팅
	  }
	  
	  // The frame XML is parsed off the UI thread, and the list is built in onPostExecute on the
	  // UI thread.
	  new TaskDownloadFrameXml().execute();
	 }
	
	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			//자동저장이면 장바구니로 저장하자
			SharedPreferences preferences = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean auto_save = preferences.getBoolean("edit_auto_save_check", true);
			// The preference defaults to true, so leaving the screen saves to the cart unless the
			// user turned it off.
			if (auto_save) {
				new TaskSavePrintFrame().execute();
			}
		}		
	}	 

	@Override
	public void onClick(View v) {
		switch(v.getId()) {		
		// Next and Save Cart run the same save; what follows depends on the choice made in the
		// confirm dialog.
		case R.id.btnNext:
		case R.id.btnSaveCart:
			{
				new TaskSavePrintFrame().execute();
				return;
			}
			
		case R.id.btnDetailView: {
			Intent intent = new Intent(this, PhotoFrameDetailViewActivity.class);
			intent.putExtra("FRAME_TYPE", "PhotoFrame");
			intent.putExtra("FRAME_INFO", mCurFrameInfo);
			startActivity(intent);
			return;	
		}
			
		case R.id.btnGoPrevPage:
			// The index is not changed here; setSelection fires the gallery listener, which
			// updates it.
			if (mCurPageIndex > 0)
				mGallery.setSelection(mCurPageIndex - 1, true);
			return;
		case R.id.btnGoNextPage:
			if (mCurPageIndex < mListFrams.size() - 1)
				mGallery.setSelection(mCurPageIndex + 1, true);
			return;
		case R.id.btnSetFrameType0:	
			mFrameType = 0;
			resetFrameList();
			return;			
		case R.id.btnSetFrameType1:	
			mFrameType = 1;
			// These three sizes are replaced by 6x8 before the mat list is requested; larger sizes
			// are kept as they are.
			if (mCurSize.equals("3x5") ||
				mCurSize.equals("4x6") || 
				mCurSize.equals("5x7")) {
				mCurSize = "6x8";
			}
			resetFrameList();
			return;
		case R.id.btnChangeImagePosition:
			Intent intent = new Intent(this, PhotoFramePhotoEditActivity.class);
			intent.putExtra("PHOTO_FILE", mImageFile);
			intent.putExtra("FRAME_INFO", mCurFrameInfo);
			startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE_POSITION);
			return;
		case R.id.btnChangeImageFile:
			// The selection is cleared so the picker starts empty; the new choice comes back
			// through onActivityResult.
			PhotoImageContents.selectedThumbIds.clear();
			intent = new Intent(this, PhotoFrameMainActivity.class);
			intent.putExtra("ChangePhoto", true);
			startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE_FILE);
			return;			
		case R.id.btnBack:
			goBack();
			return;	
		case R.id.txtSelFrame:
			 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		     builder.setTitle("액자 선택");
		     builder.setItems(mStrFrameNameList,new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int pos) {
			     if (pos < mListFrams.size()) {
			    	 mGallery.setSelection(pos);
			     }
			    }
		     });
		      AlertDialog alert = builder.create(); 
		      alert.show();
			 return;
		case R.id.txtSelSize:
			builder = new AlertDialog.Builder(this); 
		     builder.setTitle("사이즈 선택");
		     builder.setItems(mStrSizeList,new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int pos) { 
			    	// A size is applied only if the image is large enough; pos indexes both the
			    	// size strings shown and the size arrays, so both must stay in the same order.
			    	if (CheckImageResolution(mFrameType, pos)) {
				    	 if (mFrameType == 0)
				    		 mCurSize = GlobalConst.PHOTOFRAME_SIZES[pos];
				    	 else 
				    		 mCurSize = GlobalConst.MATFRAME_SIZES[pos];
				    	 
				    	 // Placement edits are dropped because they were made for the previous
				    	 // size.
				    	 mImageFile.resetEditInfo();
				    	 resetFrameList();
			    	}
			    }
		     });
		      alert = builder.create(); 
		      alert.show();
			 return;
		}
	}
	
	/**
	 * Requests the frames for the current type and size and rebuilds names, size strings, preview
	 * slots and adapter, keeping the current frame selected when it is in the new list.
	 */
	public void resetFrameList() {
		ArrayList<PhotoFrameInfo> newList = PhotoFrameServerXML.getPhotoFrameList(mFrameType, mCurSize, this);
		// On a null or empty list, return before the list, names, bitmaps or adapter are touched,
		// with the type and size put back to those of the frames still shown.
		if (newList == null || newList.size() == 0) {
			if (mCurFrameInfo != null) {
				mCurSize = mCurFrameInfo.size;
				mFrameType = PhotoFrameServerXML.mMatList.contains(mCurFrameInfo) ? 1 : 0;
			}
			return;
		}
		mListFrams = newList;
	
		// The page defaults to 0 and moves to the frame whose path matches the current one; if
		// several frames share that path, the last one wins.
		mCurPageIndex = 0;
		
		mStrFrameNameList = new String[mListFrams.size()];
		for (int i = 0; i < mListFrams.size(); i++) {
			mStrFrameNameList[i] = mListFrams.get(i).name;
			
			if (mCurFrameInfo != null) {				
				if (mListFrams.get(i).path.equals(mCurFrameInfo.path)) {
					mCurPageIndex = i;
				}
			}
		}		
		
		if (mFrameType == 1)
			mStrSizeList = GlobalConst.MATFRAME_SIZE_STRS;
		else 
			mStrSizeList = GlobalConst.PHOTOFRAME_SIZE_STRS;
		
		// Old previews are recycled and the vector is refilled with one null per new frame, so its
		// size always matches mListFrams.
		if (listBitmap.size() > 0) {
			for (Bitmap bitmap : listBitmap) {
				if (bitmap != null)
					bitmap.recycle();
			}
			listBitmap.clear();
		}
		
		for (int i = 0; i < mListFrams.size(); i++) {
			listBitmap.add(null);
		}
		
		mAdapter = new PhotoFrameImageAdapter(this, listBitmap, mImageFile);
        mGallery.setAdapter(mAdapter);
		
		// Selecting fires the listener, which calls changeSelFrame for the chosen frame.
		mGallery.setSelection(mCurPageIndex);	
	}
	
	public void changeSelFrame() {
		// The total is rebuilt on every call: the frame price plus the library price when flid is
		// above 0 and that price is positive, e.g. 30000 + 5000 = 35000.
		mTotalPrice = 0;
		String sText = "";
		if (mFrameType == 0) {
			sText = "일반";
		}
		else {
			sText = "매트";
		}
		sText = sText + "-" + mCurFrameInfo.name;
		mTxtSelFrame.setText(sText);
		mTxtSelSize.setText(mCurSize + " inch");
		
		TextView txtOriginalPrice = (TextView) findViewById(R.id.txtOriginalPrice);
		// "%,d" groups thousands, so 30000 is shown as 30,000; the list price is drawn struck
		// through.
		txtOriginalPrice.setText(String.format("%,d", mCurFrameInfo.originalPrice) + "원");
		txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		((TextView)findViewById(R.id.txtSellingPrice)).setText("→" + String.format("%,d", mCurFrameInfo.price)+"원");
		mTotalPrice = mCurFrameInfo.price;
		
		// The tab of the active type is made unclickable and highlighted, and the other tab is
		// made clickable.
		if (mFrameType == 0) {
			((TextView)findViewById(R.id.btnSetFrameType1)).setClickable(true);
			((TextView)findViewById(R.id.btnSetFrameType0)).setClickable(false);
			((TextView)findViewById(R.id.btnSetFrameType0)).setTextColor(Color.parseColor("#FFff5014"));
			((TextView)findViewById(R.id.btnSetFrameType0)).setBackgroundResource(R.drawable.tab_btn);
			((TextView)findViewById(R.id.btnSetFrameType1)).setTextColor(Color.parseColor("#FF000000"));
			((TextView)findViewById(R.id.btnSetFrameType1)).setBackgroundResource(R.drawable.tab_btn_h);
		} else {
			((TextView)findViewById(R.id.btnSetFrameType1)).setClickable(false);
			((TextView)findViewById(R.id.btnSetFrameType0)).setClickable(true);
			((TextView)findViewById(R.id.btnSetFrameType1)).setTextColor(Color.parseColor("#FFff5014"));
			((TextView)findViewById(R.id.btnSetFrameType1)).setBackgroundResource(R.drawable.tab_btn);
			((TextView)findViewById(R.id.btnSetFrameType0)).setTextColor(Color.parseColor("#FF000000"));
			((TextView)findViewById(R.id.btnSetFrameType0)).setBackgroundResource(R.drawable.tab_btn_h);
		}
		
		if (flid > 0) {
			FrameLibrary fl = FrameLibraryServerXML.getFrameFileInfo(flid);
			if (fl != null && fl.price > 0) {
				findViewById(R.id.txtLibraryPrice).setVisibility(View.VISIBLE);
				findViewById(R.id.txtLibraryLabel).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.txtLibraryPrice)).setText(" + " + String.format("%,d", fl.price)+"원");
				mTotalPrice += fl.price;
			}
			else {
				findViewById(R.id.txtLibraryPrice).setVisibility(View.GONE);
				findViewById(R.id.txtLibraryLabel).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.txtLibraryPrice).setVisibility(View.GONE);
			findViewById(R.id.txtLibraryLabel).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	public void goBack() {
		GoMainHome(2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the image and frames unchanged.
		if (resultCode == Activity.RESULT_OK) {			
			if (requestCode == REQ_CODE_CHANGE_IMAGE_POSITION) {
				try {
					// The editor returns the repositioned image; previews are cleared so the
					// adapter renders every frame again with the new placement.
					mImageFile = (PhotoFrameFile) data.getSerializableExtra("PHOTO_FILE");
					
					if (listBitmap.size() > 0) {
						for (Bitmap bitmap : listBitmap) {
							if (bitmap != null)
								bitmap.recycle();
						}
						listBitmap.clear();
					}
					
					for (int i = 0; i < mListFrams.size(); i++) {
						listBitmap.add(null);
					}
					mAdapter.resetImageFile(mImageFile);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			else if (requestCode == REQ_CODE_CHANGE_IMAGE_FILE) {
				// A library id from the picker takes priority: the library image is downloaded and
				// swapped in through the mChangePhoto path.
				flid = data.getIntExtra("flid", 0);
				if (flid > 0) {					
					mChangePhoto = true;
					new TaskDownloadLibraryImage().execute();
				}
				else {
					// An empty selection keeps the current image.
					if (PhotoImageContents.selectedThumbIds.size() == 0) {
						return;
					}
					 PhotoImageContents.SelThumb sel = PhotoImageContents.selectedThumbIds.get(0);
					  GalleryContents.GalleryFile  galleryFile = null;
					  mImageFile = new PhotoFrameFile();
					  if (sel.Type == 0) {
						  galleryFile = GalleryContents.getGalleryFileByThumbId(sel.ThumbIds);
						  mImageFile.m_strFilePath = galleryFile.m_strFullPath; 
						  mImageFile.m_nThumbId = galleryFile.m_lThumbnailId;
					  }
					  else {
						  SNSContents.SNSImageFile snsFile =PhotoImageContents.SNS.elementAt(sel.Type).SNSFiles.elementAt(sel.ThumbIds.intValue());
						  mImageFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[sel.Type] + ""+ snsFile.m_strName;
						  mImageFile.m_nThumbId = snsFile.m_lThumbnailId;
					  }
					  mImageFile.m_nRotation = Utils.GetExifOrientation(mImageFile.m_strFilePath);
					  
					  mImageFile.setImageSize();
					  
					  if (listBitmap.size() > 0) {
							for (Bitmap bitmap : listBitmap) {
								if (bitmap != null)
									bitmap.recycle();
							}
							listBitmap.clear();
						}
						
						for (int i = 0; i < mListFrams.size(); i++) {
							listBitmap.add(null);
						}
						mAdapter.resetImageFile(mImageFile);
				}
				// Refreshed because flid may have changed, which changes the library price and the
				// total.
				changeSelFrame();
			}
			else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
				// Same handling as a changed image file, but reached from the save dialog after
				// cartidx was reset to 0, so the next save creates a new cart row.
				flid = data.getIntExtra("flid", 0);
				if (flid > 0) {					
					mChangePhoto = true;
					new TaskDownloadLibraryImage().execute();
				}
				else {
					if (PhotoImageContents.selectedThumbIds.size() == 0) {
						return;
					}
					 PhotoImageContents.SelThumb sel = PhotoImageContents.selectedThumbIds.get(0);
					  GalleryContents.GalleryFile  galleryFile = null;
					  mImageFile = new PhotoFrameFile();
					  if (sel.Type == 0) {
						  galleryFile = GalleryContents.getGalleryFileByThumbId(sel.ThumbIds);
						  mImageFile.m_strFilePath = galleryFile.m_strFullPath; 
						  mImageFile.m_nThumbId = galleryFile.m_lThumbnailId;
					  }
					  else {
						  SNSContents.SNSImageFile snsFile =PhotoImageContents.SNS.elementAt(sel.Type).SNSFiles.elementAt(sel.ThumbIds.intValue());
						  mImageFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[sel.Type] + ""+ snsFile.m_strName;
						  mImageFile.m_nThumbId = snsFile.m_lThumbnailId;
					  }
					  mImageFile.m_nRotation = Utils.GetExifOrientation(mImageFile.m_strFilePath);
					  
					  mImageFile.setImageSize();
					  
					  if (listBitmap.size() > 0) {
							for (Bitmap bitmap : listBitmap) {
								if (bitmap != null)
									bitmap.recycle();
							}
							listBitmap.clear();
						}
						
						for (int i = 0; i < mListFrams.size(); i++) {
							listBitmap.add(null);
						}
						mAdapter.resetImageFile(mImageFile);
				}
				changeSelFrame();
			}
		}		
	}
	
	/**
	 * Builds PhotoFrameServerXML in the background and then calls resetFrameList on the UI thread.
	 */
	private class TaskDownloadFrameXml extends AsyncTask<Void, Void, Void> {		 
		@Override
		public void onPreExecute() {
		}
		@Override
		public void onPostExecute(Void v) {
			resetFrameList();			
		}
		@Override
		protected Void doInBackground(Void... bookList) {
			new PhotoFrameServerXML(PhotoFrameSelectActivity.this);
			return null;
		}		
	 }
	
	/**
	 * Checks the image against a minimum pixel size for the chosen size position and shows an
	 * alert when it is too small. Example: a 640x480 image becomes 480 wide and 640 high; photo
	 * position 0 needs 400x600 and passes, while position 1 needs 500x700 and fails because 500 >
	 * 480.
	 */
	public boolean CheckImageResolution(int frameType, int position) {
		
		int width = mImageFile.m_Width;
		int height = mImageFile.m_Height;
		// Swapping puts the short side in width, so the check does not depend on orientation.
		if (width > height) {
			int temp = height;
			height = width;
			width = temp;
		}		
		
		// Entries line up by position with the matching size-string arrays; the mat arrays have
		// four entries and the photo arrays seven.
		int[] photo_width = {400, 500, 600, 800, 1100, 1200, 1800};
		int[] photo_height = {600, 700, 800, 1000, 1400, 1700, 2550};		
		int[] mat_width = {600, 800, 1100, 1200};
		int[] mat_height = {800, 1000, 1400, 1700};
		
		int minWidth = 0, minHeight = 0;
		String sizeName = "";
		
		if (frameType == 0) {
			minWidth = photo_width[position];
			minHeight = photo_height[position];
			sizeName = GlobalConst.PHOTOFRAME_SIZE_STRS[position];
		}
		else  {
			minWidth = mat_width[position];
			minHeight = mat_height[position];
			sizeName = GlobalConst.MATFRAME_SIZE_STRS[position];
		}		
		
		if (minWidth > width || minHeight > height) {
			ShowAlertDialog("사진 해상도가 낮아 " +sizeName+" 액자에 사용할수 없습니다.");
			return false;
		}	
		return true;
	}
	
	private class TaskSavePrintFrame extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;	
		@Override protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(PhotoFrameSelectActivity.this);
			m_dlgWait.show();
		}
		
		@Override protected Void doInBackground(Void... params) {
			DbAdapter db = new DbAdapter(PhotoFrameSelectActivity.this);
			db.open();
			// The returned row index is kept so the PNG name and any later save use it.
			cartidx = db.addPrintFrameToCart(cartidx, mCurFrameInfo, mImageFile, flid, mTotalPrice);
			db.close();
			
			try {
				Bitmap b = listBitmap.get(mCurPageIndex);
				// The file name comes from the cart index, so saving the same row again overwrites
				// the same file.
				File file = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "printframe_"+cartidx));
				FileOutputStream fos = new FileOutputStream(file);
				boolean saved = false;
				try {
	  				saved = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
	  				fos.flush();
				} finally {
	  				fos.close();
	  				// A failed compress leaves no partial PNG behind.
	  				if (!saved) file.delete();
				}
	  			
  			  } catch (Exception e) {
  				e.printStackTrace();
  			  }
  			  
			return null;
		}		
		
		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// Cancelling skips the confirm dialog, but the wait dialog is still closed first.
			if (isCancelled()) return;
			CartConfirmAdvancedDlg dialog = new CartConfirmAdvancedDlg(PhotoFrameSelectActivity.this, "장바구니에 저장이 완료되었습니다");
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface loadingDlg) {
					// 0 opens the cart, 2 starts a new frame from the main screen, and 1 picks a
					// new image for another copy of the same product.
					int param = ((CartConfirmAdvancedDlg)loadingDlg).mIsDirty;
					switch(param) {
					case 0: //장바구니 이동
						Intent intent = new Intent(PhotoFrameSelectActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
						break;
					case 2: //새롭게 꾸미기
						intent = new Intent(PhotoFrameSelectActivity.this, PhotoFrameMainActivity.class);
						startActivity(intent);
						
						finish();
						overridePendingTransition(0, 0);
						
						break;
					case 1: //같은 제품 하나 더 만들기
						// Resetting the row index makes the next save add a separate cart entry
						// rather than overwrite this one.
						cartidx = 0;
						intent = new Intent(PhotoFrameSelectActivity.this, PhotoFrameMainActivity.class);
						intent.putExtra("ChangePhoto", true);						
						startActivityForResult(intent, PhotoFrameSelectActivity.REQ_CODE_ADD_SAME_PRODUCT);
						break;
					}					
				}				
			});
		}
	}
	
	/**
	 * Fetches the library entry for flid, downloads its file if it is not stored yet, then
	 * installs it as the frame image.
	 */
	private class TaskDownloadLibraryImage extends AsyncTask<Void, Void, Void> {
		
		LoadingDialog loadingDlg = null;
		FrameLibrary frameLibrary = null;
		 
		@Override
		public void onPreExecute() {			
			loadingDlg = new LoadingDialog(PhotoFrameSelectActivity.this);
			loadingDlg.show();
		}
		@Override
		public void onPostExecute(Void v) {
			if (loadingDlg != null && loadingDlg.isShowing()) loadingDlg.dismiss();
			
			// Without library info the screen cannot continue, so it shows a toast and closes.
			if (frameLibrary == null) {
				Toast.makeText(PhotoFrameSelectActivity.this, "액자에 사용할 이미지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			mImageFile = new PhotoFrameFile();
			// Width and height come from the library metadata instead of setImageSize.
			mImageFile.m_Width = frameLibrary.width;
			mImageFile.m_Height = frameLibrary.height;
			mImageFile.m_strFilePath = GlobalConst.FRAMELIBRARY_DOWNLOAD_DIR + frameLibrary.fileName;
			mImageFile.m_nRotation = Utils.GetExifOrientation(mImageFile.m_strFilePath);
			
			// When replacing the image on a screen that already has frames, only the previews are
			// reset; on first load the frame list is built instead.
			if (mChangePhoto) {
				if (listBitmap.size() > 0) {
					for (Bitmap bitmap : listBitmap) {
						if (bitmap != null)
							bitmap.recycle();
					}
					listBitmap.clear();
				}
				
				for (int i = 0; i < mListFrams.size(); i++) {
					listBitmap.add(null);
				}
				mAdapter.resetImageFile(mImageFile);
			}
			else resetFrameList();
			
		}
		@Override
		protected Void doInBackground(Void... bookList) {		
			
			// The download URL is thumbUrl followed by the file name, and the file is fetched only
			// when it is not already in the local library folder.
			frameLibrary = FrameLibraryServerXML.getFrameFileInfo(flid);
			if (frameLibrary != null) {
				String downUrl = "";
				downUrl = FrameLibraryServerXML.thumbUrl + frameLibrary.fileName;
						
				String localPath = GlobalConst.FRAMELIBRARY_DOWNLOAD_DIR + frameLibrary.fileName;
				if (FileManager.isFileExist(new File(localPath)) == false) {
					Utils.downloadFile(downUrl, localPath);				
				}
			}			
			return null;
		}		
	 }
}
