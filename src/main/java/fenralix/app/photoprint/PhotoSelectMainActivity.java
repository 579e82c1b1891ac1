package fenralix.app.photoprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.PrintPhoto;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.GalleryContents.GalleryDir;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

public class PhotoSelectMainActivity extends GalleryBaseActivity implements OnClickListener {
	
	/**
	 * Source codes: each value is both an index into PhotoImageContents.SNS and the SelThumb.Type
	 * stored with a selection, so Type 0 always means a GalleryFile and any other Type means an
	 * SNSImageFile of that source.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;

	/**
	 * Request code for the zoom viewer; on RESULT_OK the grid is only redrawn, because the viewer
	 * works on the same shared selection list.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;

	/**
	 * Request codes for the four login screens; onActivityResult switches the grid to the matching
	 * source when one of them returns RESULT_OK.
	 */
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
		
	/**
	 * all Layout
	 */
	RelativeLayout layoutImage;
	RecyclerView mRecyclerView;
	GridView ImageGrid;

	ScrollView galleryList;
	LinearLayout layoutList;
	LinearLayout layoutSNSBottom;
	RelativeLayout layoutSubPhone;
	LinearLayout mSelPhotoList;
	LinearLayout layoutLoading;
	RelativeLayout layoutNewLoading;

	/**
	 * Tag of the folder row last clicked: a gallery directory id, or -1 from the all-photos row,
	 * which means every gallery file is shown.
	 */
	int m_nSelectedDirId;
	TextView txtDetailTitle;
	/**
	 * Number of items the select-all walk in onSelect and the first check loop visit; set by the
	 * btnAllSelect case from the current folder or source count.
	 */
	public int nFileCntInDir;
	/**
	 * Source now shown in the grid (one of the SNS_ values); convert, the click handlers and
	 * checkAllSelected all resolve a file index against galleryFiles when it is 0 and against that
	 * source's SNSFiles otherwise.
	 */
	int m_nFromSNS;	
	GalleryDir m_curDir;		//current gallery dir
	/**
	 * Reset to 0 whenever a folder row is clicked.
	 */
	int m_nSelCntInCurFolder;	//selected photo count in current gallery dir!
		
	/**
	 * Cart data passed in as PRINT_INFO; its photoList is rebuilt on Next and passed on to the
	 * next screen or back to the caller.
	 */
	CartInfo mPrintInfo;					
	/**
	 * Print-size index taken from PRINT_SIZE; it chooses MIN_WIDTH and MIN_HEIGHT in onCreate and
	 * is copied into each PrintPhoto built on Next.
	 */
	private int m_nPrint_size = 0;	
	/**
	 * In add-photo mode, holds the photos that were already in the list so Next can put them back
	 * ahead of the newly picked ones.
	 */
	ArrayList<PrintPhoto> backup_photoList = new ArrayList<PrintPhoto>();
	boolean mFromCart = false;
	boolean m_AddPhoto = false;
	
	/**
	 * Flat list shown by the adapter: header entries (item type 1) each followed by their photo
	 * entries (item type 2). A photo entry's data is an index into galleryFiles or into the
	 * current source's SNSFiles, a header's dataList holds the positions of its photos in this
	 * list, and each photo carries its header's position as headerIndex.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	/**
	 * Header whose photos SelectAllPhotoOfDayTask is working through; m_nDayPhotoCount counts the
	 * photos of it still to visit.
	 */
	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
	/**
	 * Index picked in the sort dialog: 0 sorts by m_lCreateDate newest first and 1 oldest first;
	 * makeImageData also handles 2 and 3, which compare the date strings, although the dialog
	 * lists only two choices.
	 */
	int m_nSortType = 0;	
	String[] m_lstSortType = new String[]{"생성일 최신순", "생성일 오래된순"};
	/**
	 * Indexes of the files in the current folder or source, in display order once makeImageData
	 * has sorted them; the zoom viewer gets this list too.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer> ();
	
	/** minPixels of selected photo */
	private int MIN_WIDTH = 350;
	/**
	 * Because every check swaps the two sides so that width is the shorter one, MIN_WIDTH is the
	 * minimum for the short side and MIN_HEIGHT for the long side; the 350 by 500 defaults stay
	 * only when PRINT_SIZE is outside 0 to 10.
	 */
	private int MIN_HEIGHT = 500;
	
	/**
	 * Set when the low-resolution prompt is shown during the select-all walk.
	 */
	public boolean Dlg_flag = false;
	/**
	 * Filled in by the dismiss listener of the select-all prompt: ALL_Apply makes the next
	 * onSelect call finish the rest in one pass through selAllFiles(Allow), and Allow records
	 * whether the user accepted the low-resolution photo, so later ones are treated the same way.
	 */
	public boolean ALL_Apply = false;
	public boolean Allow = false;
	/**
	 * Position in m_arrFileIndexs that the select-all walk has reached.
	 */
	public int no = 0;
	/**
	 * Makes the first GalleryList run click its first row, which is what fills the grid at
	 * start-up.
	 */
	public boolean isFirst = true;
	
	/** Current Folder or Sub item */
	public boolean isFolder = false;
	/**
	 * Set by a click on the pinned header overlay so that a long click arriving right after it is
	 * ignored once; isFolder, declared above, is true while the folder list is shown in place of
	 * the grid.
	 */
	public boolean isHeaderClicked = false;

	
	/** remaining photo count of the selected day header */
	private int m_nDayPhotoCount = 0;

	/** first load flag*/
	private boolean mFirstLoad = true;

	/*
	 * do Processing after all Thumbnails loading finished
	 */
	private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Polls every 50 ms until mLoadCount equals count, then hands over to mGetWidHandler;
			// both onCreate and a restored selection start this chain.
			if (mLoadCount != count) {
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mGetWidHandler.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	/**
	 * wait until the image layout has a width, then load the gallery
	 */
	private final Handler mGetWidHandler  = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The layout has no width until its first pass, and the gallery must not be loaded
			// before then, so this rechecks every 50 ms.
			if (layoutImage.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				// Reloads the gallery and rebuilds the folder list, whose automatic row click
				// fills the grid, then stops the loading animation and the overlay started in
				// onCreate before calling gotoHelpActivity.
				reLoadGallery();
				GalleryList();

				mloadingImageHandler.removeMessages(0);
				layoutLoading.setVisibility(View.GONE);
				gotoHelpActivity();
			}
			return true;
		}
	});	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_gallery);

		// PRINT_INFO must be present: add-photo mode and Next both use mPrintInfo.photoList
		// directly.
		mPrintInfo = (CartInfo)getIntent().getSerializableExtra("PRINT_INFO");
		mFromCart = getIntent().getBooleanExtra("fromcart", false);
		m_AddPhoto = getIntent().getBooleanExtra("addPhoto", false);
		
		// Maps the print size to the minimum short and long sides in pixels. For size 4 (750 by
		// 1050), a 1000 by 800 photo is swapped to 800 by 1000; its short side passes but its long
		// side is under 1050, so the photo counts as low resolution.
		m_nPrint_size = getIntent().getIntExtra("PRINT_SIZE", 0);
		switch(m_nPrint_size) {
			case 0:
				MIN_WIDTH = 525;
				MIN_HEIGHT = 600;
				break;
			case 1:
				MIN_WIDTH = 525;
				MIN_HEIGHT = 750;
				break;
			case 2:
				MIN_WIDTH = 600;
				MIN_HEIGHT = 900;
				break;	
			case 3:
				MIN_WIDTH = 600;
				MIN_HEIGHT = 900;
				break;
			case 4:
				MIN_WIDTH = 750;
				MIN_HEIGHT = 1050;
				break;
			case 5:
				MIN_WIDTH = 900;
				MIN_HEIGHT = 1200;
				break;
			case 6:
				MIN_WIDTH = 1200;
				MIN_HEIGHT = 1500;
				break;
			case 7:
				MIN_WIDTH = 1500;
				MIN_HEIGHT = 2100;
				break;
			case 8:
				MIN_WIDTH = 1650;
				MIN_HEIGHT = 2100;
				break;
			case 9:
				MIN_WIDTH = 1800;
				MIN_HEIGHT = 2550;
				break;
			case 10:
				MIN_WIDTH = 1275;
				MIN_HEIGHT = 1650;
				break;
		}
		
		// Add-photo mode starts with an empty selection and moves the existing photos into
		// backup_photoList, so that Next builds entries only for the new picks and then appends
		// them after the backup.
		if(m_AddPhoto == true) {
			PhotoImageContents.selectedThumbIds.clear();
			backup_photoList.clear();
			for(PrintPhoto photo : mPrintInfo.photoList) {
				backup_photoList.add(photo);
			}
			mPrintInfo.photoList.clear();
		}
		
		txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
		layoutNewLoading = (RelativeLayout)findViewById(R.id.layoutNewLoading);
		layoutSNSBottom = (LinearLayout)findViewById(R.id.layoutSNSBottom);

		galleryList = (ScrollView)findViewById(R.id.GalleryList);
		layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);
		ImageGrid = (GridView)findViewById(R.id.ImageGrid);

		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

		layoutImage = (RelativeLayout)findViewById(R.id.layoutImage);
		layoutImage.setVisibility(View.GONE);
		findViewById(R.id.layoutPreview).setVisibility(View.GONE);
		findViewById(R.id.btnUpDownPreview).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnAllRemoveSelected).setOnClickListener(this);
		findViewById(R.id.btnAllSelect).setOnClickListener(this);
		findViewById(R.id.txtSortType).setOnClickListener(this);
		
		findViewById(R.id.btnSNSPhone).setOnClickListener(this);
		findViewById(R.id.btnSNSKakao).setOnClickListener(this);
		findViewById(R.id.btnSNSGoogle).setOnClickListener(this);
		findViewById(R.id.btnSNSFacebook).setOnClickListener(this);
		findViewById(R.id.btnSNSInstagram).setOnClickListener(this);

		// The all-photos title is set early when a gallery selection is already present.
		if(GalleryContents.selectedThumbIds.size() > 0) {
			txtDetailTitle.setText("모든 사진");
		}
		
		// Creates the adapter once while data is still empty; later calls only refresh it.
		showGridView();
		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);

		layoutImage.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
		// Starts the polling chain and the loading animation together; mGetWidHandler stops the
		// animation once the grid is loaded.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);
		
		// The offer to restore a saved selection appears only in normal mode, since add-photo mode
		// has just cleared the selection.
		if(m_AddPhoto == false) {
			getSelectedPhotos();
		}
	}

	/**
	 * When the UI is hidden and the auto-save preference is on (it defaults to true), the current
	 * selection is written to slot 0 so that the next visit can offer to restore it.
	 */
	@Override
	public void onTrimMemory(int level) {
		if(level == TRIM_MEMORY_UI_HIDDEN) {			
			Boolean bEditPhotoAutoSave = getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("edit_auto_save_check", true);
			if(bEditPhotoAutoSave) {
				saveSelectedPhotos();
			}
		}
	}
	
	/**
	 * Writes the whole shared selection to database slot 0, the slot getSelectedPhotos reads back
	 * and deleteSelectedPhotos clears.
	 */
	public void saveSelectedPhotos() {
		PhotoSelectedDbAdapter db = new PhotoSelectedDbAdapter(this);
		db.open();
		db.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, 0);
		db.close();	
	}
	
	/**
	 * Clears slot 0; called once the selection has been passed on to the print settings screen or
	 * the user has abandoned it.
	 */
	public void deleteSelectedPhotos() {
		PhotoSelectedDbAdapter db = new PhotoSelectedDbAdapter(this);
		db.open();
		db.DeletePhotoSelectedInfo(0);
		db.close();	
	}
	
	/**
	 * If slot 0 holds saved entries, asks whether to restore them. On yes, each saved id is
	 * matched by thumbnail id against the loaded gallery or source files, ids with no match are
	 * dropped, and the rest pass the usual checks; photos below the minimum are added with IsLow
	 * set instead of prompting. The grid is then rebuilt through the polling chain.
	 */
	public void getSelectedPhotos() {
		PhotoSelectedDbAdapter db = new PhotoSelectedDbAdapter(this);
		db.open();
		
		final ArrayList<SelThumb> aryThumbs = db.getPhotoIdList(0);
		db.close();
		
		if(aryThumbs.size() > 0) {
			final Confirm2Dlg confirmDlg = new Confirm2Dlg(this, 
					"사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.", 
					"예", "아니오");
			confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Confirm2Dlg confirmDlg = (Confirm2Dlg)dialog;
					
					if (confirmDlg.mIsDirty) {
						
						try {
							for(int i=0; i<aryThumbs.size(); i++) {
								
								SelThumb sThumb = aryThumbs.get(i);
								SelThumb sel = new SelThumb();
								
								GalleryFile galleryFile = null;
								SNSImageFile snsFile = null;
								
								sel.Type = sThumb.Type;
								
								// Linear search by thumbnail id; if several files match, the last
								// one found is kept.
								if(sThumb.Type == 0) {
									for(int j=0; j<GalleryContents.galleryFiles.size(); j++) {
										GalleryFile f = GalleryContents.galleryFiles.get(j);
										if(f.m_lThumbnailId == sThumb.ThumbIds) {
											galleryFile = GalleryContents.galleryFiles.elementAt(j);
											sel.ThumbIds = galleryFile.m_lThumbnailId;
										}
									}
									// A saved photo that no longer exists among the loaded files
									// is skipped without any message.
									if(galleryFile == null) {
										continue;
									}
								}
								else {
									for(int k=0; k<PhotoImageContents.SNS.elementAt(sThumb.Type).SNSFiles.size(); k++) {
										SNSImageFile f =  PhotoImageContents.SNS.elementAt(sThumb.Type).SNSFiles.get(k);
										if(f.m_lThumbnailId == sThumb.ThumbIds) {
											snsFile = PhotoImageContents.SNS.elementAt(sThumb.Type).SNSFiles.elementAt(k);
											sel.ThumbIds = snsFile.m_lThumbnailId;
										}
									}
									if(snsFile == null) {
										continue;
									}
								}
		
								// Gallery sizes are read from the file only when the cached width
								// or height is 0, and the photo date is refreshed at the same
								// time.
								int nImageWidth = 0;
								int nImageHeight = 0;
								String strExt = "";
								String strFullPath = "";
								long lFileSize = 0;
								if (sel.Type == 0) {
									if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
										galleryFile.setImageSizeFromFile();
										galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
									}
									nImageWidth = galleryFile.m_nWidth;
									nImageHeight = galleryFile.m_nHeight;
									strExt = galleryFile.m_strFileExtension;
									strFullPath = galleryFile.m_strFullPath;
									lFileSize = galleryFile.m_lSize;
								} else {
									nImageWidth = snsFile.m_nWidth;
									nImageHeight = snsFile.m_nHeight;
									strExt = snsFile.m_strFileExtension;
									String strName = snsFile.m_strOriginalUrl;
									strFullPath = strName;
									// Social images get a byte size of exactly 30 MiB (30 ×
									// 1048576 = 31457280), so the `<= 30 MiB` check below always
									// passes for them.
									lFileSize = 30*1048576;
								}
								
								// A negative dimension forces the extension to UNKNOWN, which
								// fails the format check.
								if (nImageWidth < 0 || nImageHeight < 0) strExt = "UNKNOWN";
								
								// Swaps the sides so that width is the shorter one, as the
								// minimums expect; 4000 by 3000 becomes 3000 by 4000.
								int nTemp = nImageHeight;
								if (nImageWidth > nImageHeight) {
									nImageHeight = nImageWidth;
									nImageWidth = nTemp;
								}
		
								/*
								 * Check Photo File for validate correct and magnitude 
								 */
								if((strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif"))
										&& nImageWidth <= 13000 && nImageHeight <= 13000 && lFileSize <= 30*1048576) {
									// Reached only for jpg, jpeg, png, heic or heif (in any case)
									// with both sides at most 13000 and at most 30 MiB; anything
									// else is left out of the restored selection.
									if (sel.Type == 0) {
										galleryFile.m_bSelected = true;
									} else {
										snsFile.m_bSelected = true;
									}
									
									// Below the minimum the photo is still restored, flagged
									// IsLow, with no prompt.
									if(nImageWidth < MIN_WIDTH || nImageHeight < MIN_HEIGHT) {
										sel.IsLow = true;
									}
									
									PhotoImageContents.selectedThumbIds.add(sel);
								}
							}
							// Refreshes the bottom strip and reruns the polling chain, which
							// reloads the gallery and redraws the grid with the restored picks.
							showSelInfo();
							mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
							mloadingImageHandler.sendEmptyMessage(0);
						}
						catch(Exception e) {
							// An exception ends the restore early; entries added before it stay
							// selected.
							e.printStackTrace();
						}
					}
					
				}
			});
			confirmDlg.show();
		}
	}

	/**
	 * The first call builds the adapter, the three-column layout, the touch listener and the
	 * pinned header decoration; later calls only notify the adapter. Every call refreshes the
	 * bottom strip, and the end-of-list scroll listener is added only once, guarded by
	 * mScrollListenerAdded.
	 */
	private void showGridView() {
		if (mAdapter == null) {
			mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

				@Override
				protected void addItemTypes() {
					// Type 1 is a date header and type 2 a photo; makeImageData uses the same
					// numbers for its entries and PinnedHeaderItemDecoration.Builder(1) pins type
					// 1.
					addItemType(1, R.layout.item_pinned_header);
					addItemType(2, R.layout.item_data);
				}

				@Override
				protected void convert(final BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
					int nItemType = helper.getItemViewType();
					if(nItemType == 1) {
						
						if(item.isAllSelect()) {
							helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
						}
						else {
							helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
						}
						helper.setText(R.id.txt_header, item.getPinnedHeaderName());
					}
					else if(nItemType == 2) {
						int nFileIndex = item.getData().intValue();
				
						SelThumb selThumbID = new SelThumb();
						selThumbID.Type = m_nFromSNS;
						
						SNSImageFile snsFile = null;
						String strUrl = "";
						if(m_nFromSNS == 0) {
							GalleryFile galleryFile	= GalleryContents.galleryFiles.elementAt(nFileIndex);
							strUrl = "file://"+galleryFile.m_strFullPath;
							selThumbID.ThumbIds = galleryFile.m_lThumbnailId;
						} else {
							snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileIndex);
							strUrl = snsFile.m_strSmallUrl;
							selThumbID.ThumbIds = snsFile.m_lThumbnailId;
						}	
						
						// The tick and the fill overlays show when the file is in the shared
						// selection, that is, when getContains returns an index of 0 or more.
						if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumbID)>= 0) {									
							helper.setVisible(R.id.iv_close, true);
							helper.setVisible(R.id.iv_fill, true);
						}
						else {
							helper.setVisible(R.id.iv_close, false);
							helper.setVisible(R.id.iv_fill, false);
						}
						
						imageLoader.displayImage(strUrl, (ImageView)helper.getView(R.id.iv_animal), options, null);
					}
					
				}
				
			};
			// Three columns, vertical scrolling.
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
			mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
					super.onItemClick(adapter, view, position);

					// A tap on a photo toggles it, while a tap on a header row goes to
					// clickHeader.
					int nItemType = mAdapter.getItemViewType(position);
					if(nItemType == 2) {
						int nFileIndex = mAdapter.getData().get(position).getData().intValue();
						
						SelThumb selThumbID = new SelThumb();						
						selThumbID.Type = m_nFromSNS;
						
						GalleryFile galleryFile = null;
						SNSImageFile snsFile = null;
						if(m_nFromSNS == 0) {
							galleryFile	= GalleryContents.galleryFiles.elementAt(nFileIndex);
							selThumbID.ThumbIds = galleryFile.m_lThumbnailId;
						} else {
							snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileIndex);
							selThumbID.ThumbIds = snsFile.m_lThumbnailId;
						}
						
						// Not yet selected: run the checks; already selected: take it out of the
						// selection.
						if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumbID)) {	
							
							int nImageWidth = 0;
							int nImageHeight = 0;
							String strExt = "";
							String strFullPath = "";
							long lFileSize = 0;
							// Gallery sizes are read lazily as in getSelectedPhotos; social images
							// use the URL as the path shown in the dialog and the fixed 30 MiB
							// size.
							if (selThumbID.Type == 0) {
								if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
									galleryFile.setImageSizeFromFile();
									galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
								}
								nImageWidth = galleryFile.m_nWidth;
								nImageHeight = galleryFile.m_nHeight;
								strExt = galleryFile.m_strFileExtension;
								strFullPath = galleryFile.m_strFullPath;
								lFileSize = galleryFile.m_lSize;
							} else {
								nImageWidth = snsFile.m_nWidth;
								nImageHeight = snsFile.m_nHeight;
								strExt = snsFile.m_strFileExtension;
								String strName = GlobalConst.PHOTO_FROM_SNS_DIR[selThumbID.Type] + snsFile.m_strName;
								strFullPath = snsFile.m_strOriginalUrl;
								lFileSize = 30*1048576;
							}
							
							if (nImageWidth < 0 || nImageHeight < 0) strExt = "UNKNOWN";
							
							// Width becomes the short side so it can be compared with MIN_WIDTH.
							int nTemp = nImageHeight;
							if (nImageWidth > nImageHeight) {
								nImageHeight = nImageWidth;
								nImageWidth = nTemp;
							}
	
							/*
							 * Check Photo File for validate correct and magnitude 
							 */
							PhotoCheckDlg photoDlg = new PhotoCheckDlg(PhotoSelectMainActivity.this);
							// The dialog is told whether the photo comes from a social source.
							if(selThumbID.Type == 0) {
								photoDlg.mFromSNS = false;
							}
							else {
								photoDlg.mFromSNS = true;
							}
							// The dialog shows the recommended short and long sides next to the
							// photo's own.
							photoDlg.recommand_width = MIN_WIDTH;
							photoDlg.recommand_height = MIN_HEIGHT;
							photoDlg.photo_width = nImageWidth;
							photoDlg.photo_height = nImageHeight;
						    final GalleryFile finalGalleryFile = galleryFile;
						    final SNSImageFile finalSnsFile = snsFile;
						    // Whatever reason the dialog shows, if it reports mIsDirty on
						    // dismissal the photo is selected with IsLow set, its header's tick is
						    // recalculated and the grid is redrawn.
						    photoDlg.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									PhotoCheckDlg dlgSel = (PhotoCheckDlg)dialog;
									if(dlgSel.mIsDirty) {
										if (selThumbID.Type == 0) {
											finalGalleryFile.m_bSelected = true;
										} else {
											finalSnsFile.m_bSelected = true;
										}
										
										selThumbID.IsLow = true;
										PhotoImageContents.selectedThumbIds.add(selThumbID);	
										
										// position is the tapped entry, and its headerIndex is the
										// position of the header whose tick may change.
										checkAllSelected(data.get(position).headerIndex);
										showGridView();
									}
								}
							});
	
							// The first failing check decides the one reason passed to the dialog:
							// format, then the 13000-pixel ceiling, then the 30 MiB size, then the
							// print minimum. Each branch returns at once, so only the dismiss
							// listener can select the photo.
							if(!strExt.toLowerCase().equals("jpg") && !strExt.toLowerCase().equals("jpeg") && !strExt.toLowerCase().equals("png") && !strExt.toLowerCase().equals("heic") && !strExt.toLowerCase().equals("heif")) {
								photoDlg.mSelThumsArray.add(strFullPath);
								photoDlg.mSelReasons.add("PNG");
								photoDlg.selectOneMode = true;
								photoDlg.show();
								return;
							}	
							else if(nImageHeight > 13000 || nImageWidth > 13000) {
								photoDlg.mSelThumsArray.add(strFullPath);
								photoDlg.mSelReasons.add("HIGH");
								photoDlg.selectOneMode = true;
								photoDlg.show();
								return;
							}	
							else if(lFileSize > 30*1048576) {
								photoDlg.mSelThumsArray.add(strFullPath);
								photoDlg.mSelReasons.add("SIZE");
								photoDlg.selectOneMode = true;
								photoDlg.show();
								return;
							}	
							else if(nImageWidth < MIN_WIDTH || nImageHeight < MIN_HEIGHT) {
								photoDlg.mSelThumsArray.add(strFullPath);
								photoDlg.mSelReasons.add("LOW");
								photoDlg.selectOneMode = true;
								photoDlg.show();
								return;
							}
							else {
								// Passes every check: selected at once without a prompt.
								if (selThumbID.Type == 0) {
									galleryFile.m_bSelected = true;
								} else {
									snsFile.m_bSelected = true;
								}
								PhotoImageContents.selectedThumbIds.add(selThumbID);	
		
								checkAllSelected(data.get(position).headerIndex);
							}
						} else {
							// Deselecting clears the file's flag, removes the matching entry and
							// recalculates the header tick.
							if (selThumbID.Type == 0) {
								galleryFile.m_bSelected = false;
							} else {
								snsFile.m_bSelected = false;
							}
							
							PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumbID);
							checkAllSelected(data.get(position).headerIndex);
						}
						
						// Redraw for the immediate select and deselect paths; the dialog branches
						// returned earlier and redraw from their listener.
						showGridView();
					}
					else if(nItemType == 1) {
						clickHeader(position);
					}
				}

				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemLongClick(adapter, view, position);
					
					// A long click on a photo opens the zoom viewer; long clicks on headers do
					// nothing.
					int nItemType = mAdapter.getItemViewType(position);
					if(nItemType == 2) {
						// Skips one long click that follows a pinned header click and clears the
						// flag.
						if(isHeaderClicked) {
							isHeaderClicked = false;
							return;
						}
						
						int nFileIndex = mAdapter.getData().get(position).getData().intValue();

						SelThumb selThumbID = new SelThumb();
							
						// For gallery photos the pixel size is read before the viewer opens, if it
						// is not cached yet.
						if(m_nFromSNS == 0) {
							GalleryFile galleryFile	= GalleryContents.galleryFiles.elementAt(nFileIndex);
							selThumbID.ThumbIds = galleryFile.m_lThumbnailId;
							
							if (selThumbID.Type == 0) {
								if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
									galleryFile.setImageSizeFromFile();
									galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
								}
							}
						}
						
						// Passes the source, the ordered index list, the tapped file index and the
						// minimums; the result only triggers a redraw.
						Intent intent = new Intent(PhotoSelectMainActivity.this, ImageZoomViewerActivity.class);
						intent.putExtra("FromSNS", m_nFromSNS);
						intent.putExtra("ImageList", m_arrFileIndexs);
						intent.putExtra("Sel", nFileIndex);
						intent.putExtra("MIN_WIDTH", MIN_WIDTH);
						intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);
						startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
					}
				}

				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {}
			});
			
			// A click on the pinned header overlay works like a tap on a header row, and also sets
			// isHeaderClicked.
			OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
				@Override
				public void onHeaderClick(View view, int groupNumber, int position) {
					isHeaderClicked = true;
					clickHeader(position);
				}

				@Override
				public void onHeaderLongClick(View view, int groupNumber, int position) {}
			};

			// Builder(1) pins entries of item type 1, the date headers.
			mRecyclerView.addItemDecoration(
					new PinnedHeaderItemDecoration.Builder(1)
							.setDividerId(R.drawable.divider)
							.enableDivider(false)
							.setHeaderClickListener(headerClickListener)
							.create()
			);

			mRecyclerView.setAdapter(mAdapter);
		}
		else {
			mAdapter.notifyDataSetChanged();
		}

		showSelInfo();
		
		// Added once: when the list can no longer scroll down and the Instagram source shows more
		// than 23 entries, the session is read from preferences and another batch is requested
		// from the current count.
		if(!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (!recyclerView.canScrollVertically(1)) {
					// The 23-entry threshold keeps a short first batch from triggering more
					// requests.
					if(m_nFromSNS==SNS_INSTAGRAM && m_arrFileIndexs.size()>23) {
						SharedPreferences prefSNS = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
						m_InstagramSession = prefSNS.getString("account_instagram_session", "");
						readMoreInstagramImages(m_arrFileIndexs.size());
					}
				}
			}
		});
		}
	}
	
	/**
	 * Raises the cap to the current count plus 100 before checking loadingFlag, so a call made
	 * while a task runs still lifts the limit. For example, 96 entries loaded gives limitCnt 196;
	 * loadingFlag is cleared only at the end of a successful onPostExecute.
	 */
	private void readMoreInstagramImages(int cnt) {
		limitCnt = cnt + 100;
		if(loadingFlag)
			return;
		new InstagramDownloadTask().execute();
	}
	
	/**
	 * Rebuilds data from m_arrFileIndexs. Gallery files are sorted, then grouped by their
	 * m_strCreateDate string under a header each time the string changes; social files become
	 * plain photo entries with no headers. It ends by redrawing through showGridView.
	 */
	private void makeImageData(int nSortType) {
		data.clear();
		
		if (m_nFromSNS == 0) {	
			int prevYear = 0;
			int currYear = 0;
			int currMonth = 0;
			int currDate = 0;
			int prevDicIndex = -1;
			
			// Types 0 and 1 compare m_lCreateDate (0 newest first, because file2 is compared with
			// file1); types 2 and 3 compare the date strings as text.
			if(nSortType == 0) {
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					public int compare(Integer index_1, Integer index_2) {
						GalleryFile file1 = GalleryContents.galleryFiles.elementAt(index_1);
						GalleryFile file2 = GalleryContents.galleryFiles.elementAt(index_2);
						int result = file2.m_lCreateDate.compareTo(file1.m_lCreateDate);
						
						return result; 
					}
				});
			}
			else if(nSortType == 1) {
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					public int compare(Integer index_1, Integer index_2) {
						GalleryFile file1 = GalleryContents.galleryFiles.elementAt(index_1);
						GalleryFile file2 = GalleryContents.galleryFiles.elementAt(index_2);
						int result = file1.m_lCreateDate.compareTo(file2.m_lCreateDate);
						
						return result; 
					}
				});
			}
			else if(nSortType == 2) {
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					public int compare(Integer index_1, Integer index_2) {
						GalleryFile file1 = GalleryContents.galleryFiles.elementAt(index_1);
						GalleryFile file2 = GalleryContents.galleryFiles.elementAt(index_2);
						int result = file2.m_strCreateDate.compareTo(file1.m_strCreateDate);
						
						return result; 
					}
				});
			}	
			else {
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					public int compare(Integer index_1, Integer index_2) {
						GalleryFile file1 = GalleryContents.galleryFiles.elementAt(index_1);
						GalleryFile file2 = GalleryContents.galleryFiles.elementAt(index_2);
						int result = file1.m_strCreateDate.compareTo(file2.m_strCreateDate);
						
						return result; 
					}
				});
			}
			
			PinnedHeaderEntity<Integer> header = null;
			
			// The placeholder "-1" never equals a real date string, so the first file always opens
			// a header.
			String prevDateStr = "-1";
			String dateStr = "";
			for (int i = 0; i < m_arrFileIndexs.size(); i++) {
				int nFileIndex = m_arrFileIndexs.get(i);
				GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nFileIndex);
				
				String currDateStr = galleryFile.m_strCreateDate;
				// A new header starts whenever the date string differs from the previous file's,
				// so a date that shows up again after a different one gets a second header.
				if(!prevDateStr.equals(currDateStr)) {
					// Default label, kept when the date is empty, the epoch placeholder, or does
					// not split into three parts.
					dateStr = "촬영일 없음";
					if(!currDateStr.equals("") && !currDateStr.equals("1970.1.1")) {
						// Accepts year, month and day separated by dots and falls back to hyphens;
						// Integer.valueOf throws on a part that is not a number.
						String tempDateStr[] = currDateStr.split("\\.");
						if(tempDateStr.length < 3)
							tempDateStr = currDateStr.split("-");
						if(tempDateStr.length >= 3) {
							currYear = Integer.valueOf(tempDateStr[0]);
							currMonth = Integer.valueOf(tempDateStr[1]);
							currDate = Integer.valueOf(tempDateStr[2]);
							String strDayofDate = GlobalFunction.DayofDate(currYear, currMonth, currDate) + "요일";
		
							// The year is left out when it equals the previous header's year;
							// since prevYear starts at 0, the first dated header always shows it.
							if (prevYear == currYear) {
								dateStr = String.format("%d월 %d일 %s", 
										currMonth, currDate, strDayofDate);
							} else {
								dateStr = String.format("%d년 %d월 %d일 %s", 
										currYear, currMonth, currDate, strDayofDate);
							}
							prevYear = currYear;
						}
					}
					
					// Today's and yesterday's date strings from GlobalFunction replace the label
					// whatever was built above.
					if(currDateStr.equals(GlobalFunction.getTodayStr())) {
						dateStr = "오늘";
					} else if(currDateStr.equals(GlobalFunction.getYesterdayStr())) {
						dateStr = "어제";
					}
					
					// The previous header's dataList is complete now, so its all-selected tick can
					// be worked out.
					if(prevDicIndex != -1) {
						checkAllSelected(prevDicIndex);
					}
					
					// Header entry: data 0, item type 1, the label as its name.
					header = new PinnedHeaderEntity<>(0, 1, dateStr);
					data.add(header);
					
					// Position of this header in data; the following photo entries store it as
					// their headerIndex.
					prevDicIndex = data.size()-1;
					prevDateStr = currDateStr;
				}
								
				// Photo entry: the file index, item type 2, the day's label, and the header's
				// position.
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, dateStr, prevDicIndex));
				GalleryFile file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
				// Remembers where the file sits in the grid; the bottom strip's remove listener
				// uses it to find the file's header.
				file.m_nGridPosition = data.size()-1;
				
				// Each photo's position goes into its header's dataList, which checkAllSelected
				// and selectAllPhotoOfDay walk and clickHeader uses for its count.
				if(dateStr != null)
					header.dataList.add(data.size()-1);
			}
			// The last header's tick, which the loop never reaches.
			if(prevDicIndex != -1) {
				checkAllSelected(prevDicIndex);
			}
		} else {
			// Social sources get no headers; each file is a type 2 entry with an empty label.
			for (int i = 0; i < m_arrFileIndexs.size(); i++) {
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, ""));
			}
		}

		showGridView();
	}

	/*
	 * Build the list of gallery folders
	 */
	private void GalleryList() {
		// Rebuilds the folder rows: row 0 is the all-photos row tagged -1, then one row per
		// GalleryDir tagged with its id. The row and its cover image run the same click logic,
		// reading the folder from their tag.
		layoutList.removeAllViews();

		int nSize = GalleryContents.galleryDirs.size();

		LayoutInflater inflater = LayoutInflater.from(this);

		// nSize + 1 rows, because row 0 is the extra all-photos row.
		for (int i = 0; i < nSize + 1; i++) {
			View galleryOne = inflater.inflate(R.layout.selgallery_item, null);
		
			int galleryId = -1;
			if (i == 0) {
				TextView txtGalleryName = (TextView)galleryOne.findViewById(R.id.txtGalleryName);
				txtGalleryName.setText("모든 사진");

				txtGalleryName = (TextView)galleryOne.findViewById(R.id.txtTotalCount);
				// The all-photos row counts every gallery file.
				txtGalleryName.setText(GalleryContents.galleryFiles.size() + "장");

				// The all-photos cover reuses the first directory's main thumbnail.
				if (GalleryContents.galleryDirs.size() > 0) {
					GalleryDir dirOne = GalleryContents.galleryDirs.elementAt(0);
					// If the cover cannot be found or loaded the row is still added, just without
					// an image.
					try {
						GalleryFile firstPhotoFile = GalleryContents.getGalleryFileByThumbId(dirOne.m_lMainThumbnailId);
						String strUrl = "file://"+firstPhotoFile.m_strFullPath;
						ImageView imageView = (ImageView)galleryOne.findViewById(R.id.imgGalleryPhoto);
						imageLoader.displayImage(strUrl, imageView, options, null);
					} catch (Exception e) {
						
					}
					catch (OutOfMemoryError e) {
						e.printStackTrace();
					}  
				}
			} else {
				GalleryDir dirOne = GalleryContents.galleryDirs.elementAt(i - 1);
				galleryId = dirOne.m_nId;

				TextView txtGalleryName = (TextView)galleryOne.findViewById(R.id.txtGalleryName);
				txtGalleryName.setText(dirOne.m_strName);

				txtGalleryName = (TextView)galleryOne.findViewById(R.id.txtTotalCount);
				txtGalleryName.setText(dirOne.m_nFileCnt + "장");

				try {
					GalleryFile firstPhotoFile = GalleryContents.getGalleryFileByThumbId(dirOne.m_lMainThumbnailId);
					String strUrl = "file://"+firstPhotoFile.m_strFullPath;
					ImageView imageView = (ImageView)galleryOne.findViewById(R.id.imgGalleryPhoto);
					imageLoader.displayImage(strUrl, imageView, options, null);
				} catch (Exception e) {
					
				}
				catch (OutOfMemoryError e) {
					e.printStackTrace();
				}  
			}
			
			// The tag carries the folder id to the click listener.
			galleryOne.setTag(galleryId);
			// Switches to the grid for this folder: fills m_arrFileIndexs with the indexes of its
			// files (or all files for -1), sets the source to the phone, scrolls to the top and
			// rebuilds with the current sort. An id with no matching folder returns before the
			// list is filled.
			galleryOne.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_nSelectedDirId = (Integer)v.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);
					
					if (m_nSelectedDirId >= 0)
					{
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						if(m_curDir == null) return;
							
						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					}
					else {
						txtDetailTitle.setText("모든 사진");
					}

					// Indexes refer to positions in galleryFiles, which is why galleryFiles must
					// not change between here and makeImageData.
					m_arrFileIndexs.clear();
					int nFileSize = GalleryContents.galleryFiles.size();
					for(int j = 0; j < nFileSize; j++){
						GalleryFile file = GalleryContents.galleryFiles.elementAt(j);
						if(m_nSelectedDirId < 0) {
							m_arrFileIndexs.add(j);
						} else {
							if(file.m_nDirId == m_nSelectedDirId) {
								m_arrFileIndexs.add(j);
							}
						}	
					}
		
					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					mRecyclerView.scrollToPosition(0);
		
					makeImageData(m_nSortType);
				}
			});
			
			galleryOne.findViewById(R.id.imgGalleryPhoto).setTag(galleryId);
			// The cover image handles its own clicks, so it repeats the row's logic rather than
			// leaving the tap to the row.
			galleryOne.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int galleryId = (Integer)v.getTag();
					
					m_nSelectedDirId = (Integer)galleryId;
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);
					
					if (m_nSelectedDirId >= 0)
					{
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						if(m_curDir == null) return;
							
						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					}
					else {
						txtDetailTitle.setText("모든 사진");
					}

					m_arrFileIndexs.clear();
					int nFileSize = GalleryContents.galleryFiles.size();
					for(int j = 0; j < nFileSize; j++){
						GalleryFile file = GalleryContents.galleryFiles.elementAt(j);
						if(m_nSelectedDirId < 0) {
							m_arrFileIndexs.add(j);
						} else {
							if(file.m_nDirId == m_nSelectedDirId) {
								m_arrFileIndexs.add(j);
							}
						}	
					}
		
					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					mRecyclerView.scrollToPosition(0);
		
					makeImageData(m_nSortType);
				}
			});

			// Automatic click: the first run clicks row 0; later runs click row 0 again when the
			// all-photos row was chosen, or the row whose id matches the folder chosen before, so
			// a reload keeps the user in the same folder.
			if (isFirst || (m_nSelectedDirId < 0 && i == 0)) {
				galleryOne.callOnClick();
				isFirst = false;
			} else if (galleryId == m_nSelectedDirId) { 
				galleryOne.callOnClick();
			}
			
			// The last row has no splitter line below it.
			if (i == nSize)
				galleryOne.findViewById(R.id.layoutSplitter).setVisibility(View.GONE); 
			
			layoutList.addView(galleryOne, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}	
	}

	@Override
	public void onClick(View v) {
		// Buttons and the title share this handler; the SNS buttons also call it again to re-enter
		// a source.
		switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnNext:
				// Next needs at least one selected photo.
				if(PhotoImageContents.selectedThumbIds.size() == 0) {
					new AlertDlg(this, "인화할 사진을 선택해 주십시오.").show();
					return;
				}
				
				// Blocks double taps while building or downloading; it is reset only when a
				// download fails and the screen stays open.
				if(saveProcessing)
					return;
				saveProcessing = true;
				
				//Delete is not selected photo
				for(int n=mPrintInfo.photoList.size()-1; n>=0; n--) {
					// Walks backwards so removals do not shift entries not yet visited; existing
					// entries are kept only if their thumbnail id is still selected.
					PrintPhoto photo = mPrintInfo.photoList.get(n);
					
					int bFlag = 0;
					for(int i=0; i<PhotoImageContents.selectedThumbIds.size(); i++) {
						if (PhotoImageContents.selectedThumbIds.get(i).ThumbIds.equals(photo.m_lThumbnailId)) {
							bFlag = 1;
						}
					}
					if(bFlag == 0) {
						mPrintInfo.photoList.remove(photo);
					}
				}
				
				// Add-photo mode: photos that were already in the list come first, followed by
				// those kept above.
				if(m_AddPhoto == true) {
					ArrayList<PrintPhoto> prevPhotoList = new ArrayList<PrintPhoto>();
					prevPhotoList.clear();
					for(PrintPhoto photo : mPrintInfo.photoList) {
						prevPhotoList.add(photo);
					}
					mPrintInfo.photoList.clear();
					
					for(PrintPhoto photo : backup_photoList) {
						mPrintInfo.photoList.add(photo);
					}
					
					for(PrintPhoto photo : prevPhotoList) {
						mPrintInfo.photoList.add(photo);
					}
				}
				
				// Parallel lists of social images not yet on disk: the URL at index i is saved to
				// the path at the same index.
				ArrayList<String> url_List = new ArrayList<String>();
				ArrayList<String> filePath = new ArrayList<String>();
				
				for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
					SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);					
					PrintPhoto photo = new PrintPhoto();
					// A new PrintPhoto is built for every selected entry.
					photo.m_nPrintSize = m_nPrint_size;
					
					if (selThumb.Type == 0) {
						// Gallery photos copy their fields from the GalleryFile and read their
						// pixel size from the file.
						GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
						photo.m_nSNSType = 0;
						photo.m_strName = galleryFile.m_strName;
						photo.m_strFolderName = galleryFile.m_strFolderName;
						photo.m_strFomartedSize = galleryFile.m_strFomartedSize;
						photo.m_strFullPath = galleryFile.m_strFullPath;
						photo.m_lSize = galleryFile.m_lSize;
						photo.m_lThumbnailId = galleryFile.m_lThumbnailId;								
						photo.m_strTakenDate = photo.getTokenDate();
						photo.setImageSizeFromFile();
					}
					else {
						// For social photos ThumbIds is used as the position in SNSFiles; the
						// Instagram loader sets m_lThumbnailId to exactly that position.
						SNSImageFile snsFile 	= PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt((int) (long)selThumb.ThumbIds);
						photo.m_nSNSType 		= selThumb.Type;
						photo.m_strFolderName 	= GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type];
						
						// Google Drive files keep their stored name; others are named after the URL path
						if(selThumb.Type==2) {
							photo.m_strName = snsFile.m_strName;
						}else {
							photo.m_strName = snsFile.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/","_");
						}
						
						photo.m_nWidth = snsFile.m_nWidth;
						photo.m_nHeight = snsFile.m_nHeight;
						// Local path is the source's folder plus that name.
						photo.m_strFullPath = photo.m_strFolderName + photo.m_strName;
						photo.m_lThumbnailId = snsFile.m_lThumbnailId;

						// A missing file is queued for download and its taken date is read later;
						// an existing one gets its taken date now.
						if(!FileManager.isFileExist(new File(photo.m_strFullPath))) {
							url_List.add(snsFile.m_strOriginalUrl);
							filePath.add(photo.m_strFullPath);
						}
						else {
							photo.m_strTakenDate = photo.getTokenDate();
						}
					}
					// Crop rates come from the print size, and the crop coordinates are set from
					// them.
					photo.m_fXRate = GlobalFunction.getImageXRate(photo.m_nPrintSize);
					photo.m_fYRate = GlobalFunction.getImageYRate(photo.m_nPrintSize);
					
					PrintOptionImageUtils.setCropCoordinate(photo);
					
					// Logs each photo's size and EXIF orientation at error level as a diagnostic.
					Log.e("PhotoSelect = " + photo.m_strName, "width = " + photo.m_nWidth);
					Log.e("PhotoSelect = " + photo.m_strName, "height = " + photo.m_nHeight);
					Log.e("PhotoSelect = " + photo.m_strName, "Orientation = " + Utils.GetExifOrientation(photo.m_strFullPath));
					
					PrintOptionImageUtils.setCropCoordinate(photo);	
					
					mPrintInfo.photoList.add(photo);
				}
				
				// With downloads pending, DownloadImage takes over and leaves the screen from
				// onPostExecute; otherwise the screen is left right away.
				if(url_List.size() > 0) {
					DownloadImage imageTask = new DownloadImage();
					imageTask.url_List = url_List;
					imageTask.filePath = filePath;
					imageTask.execute();
				}	
				else {
					try
					{
						// Add-photo mode hands the updated print info back to the caller;
						// otherwise the print settings screen opens and the saved selection in
						// slot 0 is deleted.
						if(m_AddPhoto == true) {
							Intent intent = new Intent();
							intent.putExtra("PRINT_INFO", mPrintInfo);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(0, 0);
						}
						else {
							Intent intent = new Intent(PhotoSelectMainActivity.this, PrintSettingActivity.class);
							intent.putExtra("PRINT_INFO", mPrintInfo);
							intent.putExtra("fromcart", mFromCart);
							startActivity(intent);
						
							finish();
							overridePendingTransition(0, 0);
							
							deleteSelectedPhotos();
						}
					}
					catch (OutOfMemoryError e) { 
						// Running out of memory while passing the print info keeps the user on
						// this screen with a message.
						Toast.makeText(this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show(); 
					}  
				}	
				break;	
			case R.id.txtSortType:
			{
				// The chosen row index becomes m_nSortType and the grid is rebuilt in that order.
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				dlgBuilder.setTitle("정렬방식선택");
				dlgBuilder.setItems(m_lstSortType, new DialogInterface.OnClickListener() {			 
					public void onClick(DialogInterface dialog, int which) {
						m_nSortType = which;
						makeImageData(m_nSortType);
					}
				});
				dlgBuilder.create().show();
			}
			break;
			case R.id.btnAllSelect:
			{
				// The number of items to walk comes from the source: a social source's
				// Image_count, all gallery files, or the file count of the chosen folder.
				if(m_nFromSNS != 0) {
					nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
				} else {
					if (m_nSelectedDirId < 0) {
						nFileCntInDir = GalleryContents.galleryFiles.size();
					} else {
						nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
					}	
				}
				
				PhotoCheckDlg photoDlg = new PhotoCheckDlg(PhotoSelectMainActivity.this);
				// For the gallery, i indexes m_arrFileIndexs; for a social source, i indexes
				// SNSFiles directly.
				for (int i = 0; i < nFileCntInDir; i++) {

					SelThumb selThumbID = new SelThumb();
					GalleryFile galleryFile	= null;
					SNSImageFile snsFile 	= null;
					
					int nImageWidth = 0;
					int nImageHeight = 0;
					long lFileSize = 0;
					String strExt = "";
					String strFullPath = "";
					
					if(m_nFromSNS == 0) {
						galleryFile	= GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));		
						nImageWidth = galleryFile.m_nWidth;
						nImageHeight = galleryFile.m_nHeight;
						selThumbID.Type		=	0;
						selThumbID.ThumbIds =	galleryFile.m_lThumbnailId;
						strExt = galleryFile.m_strFileExtension;
						strFullPath = galleryFile.m_strFullPath;
						lFileSize = galleryFile.m_lSize;
					} else {
						snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);						
						nImageWidth = snsFile.m_nWidth;
						nImageHeight = snsFile.m_nHeight;
						selThumbID.Type		=	m_nFromSNS;
						selThumbID.ThumbIds =	snsFile.m_lThumbnailId;
						strExt = snsFile.m_strFileExtension;
						strFullPath	=	snsFile.m_strOriginalUrl;
						lFileSize = 30*1048576;
					}
					
					if(selThumbID.Type == 0) {
						photoDlg.mFromSNS = false;
					}
					else {
						photoDlg.mFromSNS = true;
					}
					
					// Only unselected files are checked; format, size and byte-limit failures are
					// collected into one dialog, and low resolution is left to onSelect.
					if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumbID)) {
						
						int nTemp = nImageHeight;
						if (nImageWidth > nImageHeight) {
							nImageHeight = nImageWidth;
							nImageWidth = nTemp;
						}
						
						/*
						 * Check Photo File for validate correct and magnitude 
						 */
						if(!strExt.toLowerCase().equals("jpg") && !strExt.toLowerCase().equals("jpeg") && !strExt.toLowerCase().equals("png") && !strExt.toLowerCase().equals("heic") && !strExt.toLowerCase().equals("heif")) {
							photoDlg.mSelThumsArray.add(strFullPath);
							photoDlg.mSelReasons.add("PNG");	
						}	
						else if(nImageHeight > 13000 || nImageWidth > 13000) {
							photoDlg.mSelThumsArray.add(strFullPath);
							photoDlg.mSelReasons.add("HIGH");
						}	
						else if(lFileSize > 30*1048576) {
							photoDlg.mSelThumsArray.add(strFullPath);
							photoDlg.mSelReasons.add("SIZE");
						}	
					}		
				}
				
				// The collected failures are shown if any, and onSelect(0) starts the walk right
				// away without waiting for the dialog.
				if(photoDlg.mSelThumsArray.size() > 0) {
					photoDlg.show();
				}
				onSelect(0);
			}
			break;
			case R.id.btnAllRemoveSelected:
			{
				// Clears each file's flag first; a social entry is found by using ThumbIds as its
				// position in SNSFiles.
				for(SelThumb sel : PhotoImageContents.selectedThumbIds) {
					if(sel.Type == 0) {
						GalleryFile f = GalleryContents.getGalleryFileByThumbId(sel.ThumbIds);
						f.m_bSelected = false;
					}
					else {
						PhotoImageContents.SNS.elementAt(sel.Type).SNSFiles.elementAt((int)(long)sel.ThumbIds).m_bSelected = false;
					}				
				}
				
				// Every header tick is cleared before the selection is emptied.
				for(int i=0; i<data.size(); i++) {
					if(data.get(i).isAllSelect()) {
						data.get(i).setAllSelect(false);
					}
				}
				
				PhotoImageContents.selectedThumbIds.clear();
				showGridView();
			}
			break;
			case R.id.btnSNSPhone:
			case R.id.txtDetailTitle:	
			// While the folder list is open, this returns to the current source: the phone
			// rebuilds the folder list (which re-clicks the current folder) and a social source
			// re-runs its button. Otherwise the grid is hidden and the folder list and source bar
			// are shown.
			if(isFolder) {
				isFolder = false;

				if(m_nFromSNS == SNS_PHONE)
				{
					GalleryList();
				} else if (m_nFromSNS == SNS_KAKAO) {
					onClick(findViewById(R.id.btnSNSKakao));
				} else if (m_nFromSNS == SNS_GOOGLE) {
					onClick(findViewById(R.id.btnSNSGoogle));
				} else if (m_nFromSNS == SNS_FACEBOOK) {
					onClick(findViewById(R.id.btnSNSFacebook));
				} else if (m_nFromSNS == SNS_INSTAGRAM) {
					onClick(findViewById(R.id.btnSNSInstagram));
				}
			} 
			else {
				((TextView)findViewById(R.id.txtDetailTitle)).setText("모든 사진");
			
				layoutSubPhone.setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);

				layoutImage.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.VISIBLE);
				isFolder = true;
			}	
			break;
			case R.id.btnSNSKakao:
				isFolder = false;

				// No images for this source yet (Image_count 0) opens its login screen, and
				// onActivityResult shows the grid when it returns; otherwise the source's files
				// are shown in list order, with the sort button hidden.
				if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
					startActivityForResult(new Intent(PhotoSelectMainActivity.this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
					overridePendingTransition(0, 0);
				} 
				else { 
					m_nFromSNS = SNS_KAKAO;

					((TextView)findViewById(R.id.txtDetailTitle)).setText("카카오스토리");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);
					
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

					layoutSNSBottom.setVisibility(View.GONE);
					
					m_arrFileIndexs.clear();
					for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
						m_arrFileIndexs.add(i);
					}	
					makeImageData(0);
				}	
				break;
			case R.id.btnSNSGoogle:
				isFolder = false;

				// Same pattern as the Kakao branch, for the Google source.
				if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
					startActivityForResult(new Intent(PhotoSelectMainActivity.this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
					overridePendingTransition(0, 0);
				} 
				else {
					m_nFromSNS = SNS_GOOGLE;
					
					((TextView)findViewById(R.id.txtDetailTitle)).setText("구글드라이브");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);

					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

					layoutSNSBottom.setVisibility(View.GONE);
					
					m_arrFileIndexs.clear();
					for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
						m_arrFileIndexs.add(i);
					}	
					makeImageData(0);
				}	
				break;
			case R.id.btnSNSFacebook:
				isFolder = false;

				// Same pattern, for the Facebook source.
				if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
					startActivityForResult(new Intent(PhotoSelectMainActivity.this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
					overridePendingTransition(0, 0);
				} 
				else {
					m_nFromSNS = SNS_FACEBOOK;
					
					((TextView)findViewById(R.id.txtDetailTitle)).setText("페이스북");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);

					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

					layoutSNSBottom.setVisibility(View.GONE);
					
					m_arrFileIndexs.clear();
					for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
						m_arrFileIndexs.add(i);
					}	
					makeImageData(0);
				}	
				break;
			case R.id.btnSNSInstagram:
				isFolder = false;

				// Same pattern, for the Instagram source; scrolling to the end later loads more
				// entries.
				if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
					startActivityForResult(new Intent(PhotoSelectMainActivity.this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
					overridePendingTransition(0, 0);
				} 
				else {
					m_nFromSNS = SNS_INSTAGRAM;
					
					((TextView)findViewById(R.id.txtDetailTitle)).setText("인스타그램");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);

					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

					layoutSNSBottom.setVisibility(View.GONE);
					
					m_arrFileIndexs.clear();
					for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
						m_arrFileIndexs.add(i);
					}	
					makeImageData(0);
				}	
				break;
		}	//end switch()
	}

	/**
	 * Select-all walk over m_arrFileIndexs from position n up to nFileCntInDir, one photo per
	 * call, calling itself for the next one. Invalid photos are skipped, valid ones are added, and
	 * a low-resolution photo is flagged and prompted about, with the walk continuing from the
	 * prompt's dismiss listener. After each step the tick of the previous photo's header is
	 * recalculated.
	 */
	void onSelect(int n) {
		if(n == 0) {
			if(findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			mloadingImageHandler.sendEmptyMessage(0);
		}
		
		no = n;
		PhotoCheckDlg photoDlg = new PhotoCheckDlg(PhotoSelectMainActivity.this);
		// End of the walk: refresh the strip and grid and hide the loading overlay.
		if(no >= nFileCntInDir) {
			showSelInfo();
			showGridView();
			if(findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			return;
		}
		
		// The previous prompt asked to apply its answer to all: selAllFiles handles every
		// remaining unselected file in one pass, taking low-resolution ones only when Allow is
		// true.
		if (ALL_Apply) {
			selAllFiles(Allow);
			showGridView();		
			ALL_Apply = false;
			if(findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			return;
		}

		SelThumb selThumbID = new SelThumb();
		GalleryFile galleryFile	= null;
		SNSImageFile snsFile 	= null;
		
		int nImageWidth = 0;
		int nImageHeight = 0;
		long lFileSize = 0;
		String strExt = "";
		String strFullPath = "";
		
		// Gallery sizes are read lazily; social images take their size from the entry and the
		// fixed 30 MiB byte size.
		if(m_nFromSNS == 0) {
			galleryFile	= GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));

			if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
				galleryFile.setImageSizeFromFile();
				galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
			}
			nImageWidth = galleryFile.m_nWidth;
			nImageHeight = galleryFile.m_nHeight;
			selThumbID.Type		=	0;
			selThumbID.ThumbIds =	galleryFile.m_lThumbnailId;
			strExt = galleryFile.m_strFileExtension;
			strFullPath = galleryFile.m_strFullPath;
			lFileSize = galleryFile.m_lSize;
		} else {
			snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);						
			nImageWidth = snsFile.m_nWidth;
			nImageHeight = snsFile.m_nHeight;
			selThumbID.Type		=	m_nFromSNS;
			selThumbID.ThumbIds =	snsFile.m_lThumbnailId;
			strExt = snsFile.m_strFileExtension;
			// Here the social path shown is the local file path in the source's folder rather than
			// the URL.
			strFullPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumbID.Type] + snsFile.m_strName;
			lFileSize = 30*1048576;
		}

		if(selThumbID.Type == 0) {
			photoDlg.mFromSNS = false;
		}
		else {
			photoDlg.mFromSNS = true;
		}
		
		// Already selected photos go straight to the next position.
		if(PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumbID) == false) {	
			int nTemp = nImageHeight;
			if (nImageWidth > nImageHeight) {
				nImageHeight = nImageWidth;
				nImageWidth = nTemp;
			}

			/*
			 * Check Photo File for validate correct and magnitude 
			 */
			if(!strExt.toLowerCase().equals("jpg") && !strExt.toLowerCase().equals("jpeg") && !strExt.toLowerCase().equals("png") && !strExt.toLowerCase().equals("heic") && !strExt.toLowerCase().equals("heif")) {
				// Wrong format: skipped without a prompt, and the walk moves on.
				no++;
				if(no >= nFileCntInDir) {
					showSelInfo();
					showGridView();
					if(findViewById(R.id.layoutLoading) != null) {
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
					return;
				}
				// no-1 is the photo just handled; getPositionOfEntity finds its entry, and the
				// tick of that entry's header is recalculated.
				checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
				onSelect(no);
			}	
			else if(nImageHeight > 13000 || nImageWidth > 13000) {
				no++;
				if(no >= nFileCntInDir) {
					showSelInfo();
					showGridView();
					if(findViewById(R.id.layoutLoading) != null) {
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
					return;
				}
				checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
				onSelect(no);
			}
			else if(lFileSize > 30*1048576) {
				no++;
				if(no >= nFileCntInDir) {
					showSelInfo();
					showGridView();
					if(findViewById(R.id.layoutLoading) != null) {
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
					return;
				}
				checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
				onSelect(no);
			}
			else if(nImageWidth < MIN_WIDTH || nImageHeight < MIN_HEIGHT) {
				// The file is flagged as selected before the prompt. It joins selectedThumbIds
				// only if the user accepts in the dismiss listener below, which clears the flag
				// on decline.
				if (selThumbID.Type == 0) {
					GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no)).m_bSelected = true;
				} else {
					PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no).m_bSelected = true;
				}	
				
				// Only this branch fills the dialog, so the prompt at the end is always about low
				// resolution.
				photoDlg.recommand_width = MIN_WIDTH;
				photoDlg.recommand_height = MIN_HEIGHT;
				photoDlg.photo_width = nImageWidth;
				photoDlg.photo_height = nImageHeight;				
				photoDlg.mSelThumsArray.add(strFullPath);
				photoDlg.mSelReasons.add("LOW");
			}
			else {
				// Valid and large enough: added with IsLow cleared.
				if (selThumbID.Type == 0) {
					galleryFile.m_bSelected = true;
				} else {
					snsFile.m_bSelected = true;
				}
				selThumbID.IsLow = false;
				PhotoImageContents.selectedThumbIds.add(selThumbID);

				no++;
				if(no >= nFileCntInDir) {
					showSelInfo();
					showGridView();
					if(findViewById(R.id.layoutLoading) != null) {
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
					return;
				}
				checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
				onSelect(no);
			}
		}
		else {
			// Already selected: move on.
			no++;
			if(no >= nFileCntInDir) {
				showSelInfo();
				showGridView();
				if(findViewById(R.id.layoutLoading) != null) {
					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				}
				mloadingImageHandler.removeMessages(0);
				return;
			}	
			checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
			onSelect(no);
		}
		
		// The walk pauses here; the listener attached below resumes it when the dialog closes.
		if(photoDlg.mSelThumsArray.size()>0) {
			Dlg_flag = true;
			photoDlg.show();
			
		    final GalleryFile finalGalleryFile = galleryFile;
		    final SNSImageFile finalSnsFile = snsFile;
			photoDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotoCheckDlg dlgSel = (PhotoCheckDlg)dialog;
					
					// Yes selects the photo with IsLow set and No clears the flag set before the
					// prompt; Allow keeps the answer for a later apply-to-all.
					if(dlgSel.mIsDirty) {
						if (selThumbID.Type == 0) {
							finalGalleryFile.m_bSelected = true;
						} else {
							finalSnsFile.m_bSelected = true;
						}
						
						selThumbID.IsLow = true;
						PhotoImageContents.selectedThumbIds.add(selThumbID);	
						
						Allow = true;
					}
					else {
						if (selThumbID.Type == 0) {
							finalGalleryFile.m_bSelected = false;
						} else {
							finalSnsFile.m_bSelected = false;
						}
						Allow = false;
					}
					
					// ALL_Select on the dialog makes the next onSelect call finish the rest in
					// bulk.
					if(dlgSel.ALL_Select) {
						ALL_Apply = true;
					}
					else {
						ALL_Apply = false;
					}
					
					// Resumes the walk at the next position.
					no++;
					if(no >= nFileCntInDir) {
						showSelInfo();
						showGridView();
						if(findViewById(R.id.layoutLoading) != null) {
							findViewById(R.id.layoutLoading).setVisibility(View.GONE);
						}
						mloadingImageHandler.removeMessages(0);
						
						return;
					}
					checkAllSelected(data.get(getPositionOfEntity(no-1)).headerIndex);
					onSelect(no);
				}
			});
		}
	}
	
	/**
	 * Shows the selected count against the total number of gallery files (the gallery total even
	 * for a social source) and refreshes the horizontal strip of selected photos. The strip's
	 * adapter and its remove listener are made once; each item's tag is the SelThumb to remove.
	 */
	private void showSelInfo() {		
		final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);

		// Skips the refresh when the counter view is absent or the shared list is null.
		if(findViewById(R.id.txtSelInfo) == null || PhotoImageContents.selectedThumbIds == null)
			return;
		
		((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>" +
				PhotoImageContents.selectedThumbIds.size() + 
				"</font>" +
				"장 / " +
				"<font color='#ffffff'>" +
				GalleryContents.galleryFiles.size() +
				"</font>" +
				"장"));
		
		// The listener removes the tapped entry from the selection, clears its file's flag and
		// redraws the grid.
		if (mSelectedPhotoAdapter == null) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelThumb selOne = (SelThumb)v.getTag();
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selOne);
					
					if(selOne.Type == 0) {
						GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selOne.ThumbIds);
						galleryFile.m_bSelected = false;
						int nPos = galleryFile.m_nGridPosition;
						// The header is recalculated only when the grid shows the phone and the
						// remembered grid position still holds a photo entry for this same file,
						// because data may have been rebuilt for a different folder since.
						if(m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
								&& GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == galleryFile)
							checkAllSelected(data.get(nPos).headerIndex);
					}
					else {
						// Social entries are found by using ThumbIds as their position in
						// SNSFiles.
						SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(selOne.Type).SNSFiles.get((int)(long)selOne.ThumbIds);
						snsFile.m_bSelected = false;
					}
					showGridView();
				}
			};

			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, listener, options, imageLoader);
			listview.setAdapter(mSelectedPhotoAdapter);
		}

		mSelectedPhotoAdapter.notifyDataSetChanged();

		// After 300 ms, once the strip has laid out, it scrolls 80 dp per selected item, which
		// brings its end into view.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				listview.scrollTo(Utils.convertDipToPixels(PhotoSelectMainActivity.this, 80.0F) * PhotoImageContents.selectedThumbIds.size());
				return true;
			}
		}).sendEmptyMessageDelayed(0, 300);
	}
	
	/**
	 * Bulk selection over nCnt items: every unselected file of valid format, at most 13000 pixels
	 * on each side and at most 30 MiB is added, and one below the minimum only when bError is
	 * true. With minimums 750 by 1050, an 800 by 1000 photo is skipped for bError false and added
	 * for true. Each item's header tick is recalculated afterwards.
	 */
	private void selAllFiles(boolean bError){
		int nCnt = 0;
		if(m_nFromSNS != 0) {
			nCnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		} else {
			if (m_nSelectedDirId < 0) {
				nCnt = GalleryContents.galleryFiles.size();
			} else {
				nCnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);
			}
		}
		
		// For the gallery, i indexes m_arrFileIndexs; for a social source, i indexes SNSFiles
		// directly.
		for (int i = 0; i < nCnt; i++) {			
			GalleryFile galleryFile	= null;
			SNSImageFile snsFile 	= null;
			
			int nImageWidth, nImageHeight;
			long lFileSize = 0;
			
			SelThumb selThumbID = new SelThumb();
			String strExt = "";
			
			if(m_nFromSNS == 0) {
				galleryFile	= GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));		
				
				nImageWidth = galleryFile.m_nWidth;
				nImageHeight = galleryFile.m_nHeight;
				selThumbID.Type		=	0;
				selThumbID.ThumbIds =	galleryFile.m_lThumbnailId;
				strExt = galleryFile.m_strFileExtension;
				lFileSize = galleryFile.m_lSize;
			} else {
				snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);						
				
				nImageWidth = snsFile.m_nWidth;
				nImageHeight = snsFile.m_nHeight;
				selThumbID.Type		=	m_nFromSNS;
				selThumbID.ThumbIds =	snsFile.m_lThumbnailId;
				strExt = snsFile.m_strFileExtension;
				lFileSize = 30*1048576;
			}
			
			// Already selected files are left as they are.
			if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumbID)) {		
				
				int nTemp = nImageHeight;
				if (nImageWidth > nImageHeight) {
					nImageHeight = nImageWidth;
					nImageWidth = nTemp;
				}
				
				/*
				 * Check Photo File for validate correct and magnitude 
				 */
				if((strExt.toLowerCase().equals("jpg") || strExt.toLowerCase().equals("jpeg") || strExt.toLowerCase().equals("png") || strExt.toLowerCase().equals("heic") || strExt.toLowerCase().equals("heif"))
						&& nImageWidth <= 13000 && nImageHeight <= 13000 && lFileSize <= 30*1048576
						&& (bError || nImageWidth >= MIN_WIDTH && nImageHeight >= MIN_HEIGHT)) {
					// In the condition, && binds tighter than ||, so the minimums are checked only
					// when bError is false.
					PhotoImageContents.selectedThumbIds.add(selThumbID);
					if (m_nFromSNS == 0) {
						galleryFile.m_bSelected = true;
					} else {
						snsFile.m_bSelected = true;
					}
				}
			}
			
			// The tick of this item's header is refreshed after every item, whether or not it was
			// added.
			checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
		}
		
		showGridView();
	}
	
	/**
	 * Acts only on RESULT_OK: the zoom viewer just redraws, and a login screen switches the grid
	 * to its source with all of its files in list order.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Selection changes made in the viewer are already in the shared list; redrawing shows
			// them.
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				m_nFromSNS = SNS_KAKAO;
				((TextView)findViewById(R.id.txtDetailTitle)).setText("카카오스토리");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);

				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutSNSBottom.setVisibility(View.GONE);
				
				m_arrFileIndexs.clear();
				for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
					m_arrFileIndexs.add(i);
				}	
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				m_nFromSNS = SNS_GOOGLE;
				((TextView)findViewById(R.id.txtDetailTitle)).setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);

				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutSNSBottom.setVisibility(View.GONE);
		
				m_arrFileIndexs.clear();
				for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
					m_arrFileIndexs.add(i);
				}	
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				m_nFromSNS = SNS_FACEBOOK;
				((TextView)findViewById(R.id.txtDetailTitle)).setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);

				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutSNSBottom.setVisibility(View.GONE);
		
				m_arrFileIndexs.clear();
				for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
					m_arrFileIndexs.add(i);
				}	
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				m_nFromSNS = SNS_INSTAGRAM;
				((TextView)findViewById(R.id.txtDetailTitle)).setText("인스타그램");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);

				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutSNSBottom.setVisibility(View.GONE);
		
				m_arrFileIndexs.clear();
				for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
					m_arrFileIndexs.add(i);
				}	
				makeImageData(0);
			}
		}
	}
	
	/**
	 * Add-photo mode returns RESULT_CANCELED; when opened from the cart, the cart screen is opened
	 * again; otherwise the user must confirm, and on confirming the screen closes and the saved
	 * selection is deleted.
	 */
	@Override
	public void onBackPressed() {
		// The photos moved into backup_photoList in onCreate are not copied back on this path.
		if(m_AddPhoto == true) {
			isLoading = false;
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(0, 0);
		}
		else if(mFromCart == true){
			isLoading = false;
			Intent intent = new Intent(PhotoSelectMainActivity.this, CartActivity.class);
			startActivity(intent);
			
			finish();
			overridePendingTransition(0, 0);
		}
		else {
			// Only a confirmed dialog (mIsDirty) closes the screen.
			ConfirmDlg exitDlg = new ConfirmDlg(this, "\n사진선택을 취소하고 메인으로\n이동하시겠습니까?");
			exitDlg.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ConfirmDlg confirmdlg = (ConfirmDlg)dialog;
					if(confirmdlg.mIsDirty) {
						isLoading = false;
						finish();
						overridePendingTransition(0, 0);
						deleteSelectedPhotos();
					}
				}
			});
			exitDlg.show();
		}
	}

	/**
	 * The first resume is skipped, because the polling chain from onCreate loads the gallery;
	 * later resumes rebuild the folder list only when reLoadGallery reports true.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (mFirstLoad == false) {
			if (reLoadGallery()) GalleryList();
		}
		else mFirstLoad = false;
	}
			
	/**
	 * Works through mSelectedHeaderEntity's photos, with m_nDayPhotoCount counting those still to
	 * visit, and selects the valid ones. It stops and returns at a low-resolution photo when
	 * ALL_Apply is false, leaving that photo in photoDlg for the task to show; with ALL_Apply,
	 * low-resolution photos are selected without a prompt.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg photoDlg) {
		for(; m_nDayPhotoCount>0;) {
			// The photo to visit is at dataList.size() - m_nDayPhotoCount: with five photos, a
			// count of 5 gives index 0 and a count of 2 gives index 3.
			int position = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
			int nFileIndex = mAdapter.getData().get(position).getData().intValue();
			
			SelThumb selThumb = new SelThumb();
			selThumb.Type = m_nFromSNS;
			
			GalleryFile galleryFile = null;
			SNSImageFile snsFile = null;
			if(m_nFromSNS == 0) {
				galleryFile	= GalleryContents.galleryFiles.elementAt(nFileIndex);
				selThumb.ThumbIds = galleryFile.m_lThumbnailId;
			} else {
				snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileIndex);
				selThumb.ThumbIds = snsFile.m_lThumbnailId;
			}	
			
			// Already selected photos are passed over without being checked.
			if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb)>= 0) {
				m_nDayPhotoCount--;
				continue;
			}
			
			int nImageWidth = 0;
			int nImageHeight = 0;
			String strExt = "";
			String strFullPath = "";
			long lFileSize = 0;
			if (selThumb.Type == 0) {
				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}
				nImageWidth = galleryFile.m_nWidth;
				nImageHeight = galleryFile.m_nHeight;
				strExt = galleryFile.m_strFileExtension;
				strFullPath = galleryFile.m_strFullPath;
				lFileSize = galleryFile.m_lSize;
			} else {
				nImageWidth = snsFile.m_nWidth;
				nImageHeight = snsFile.m_nHeight;
				strExt = snsFile.m_strFileExtension;
				strFullPath = snsFile.m_strOriginalUrl;
				lFileSize = 30*1048576;
			}
			
			// A negative dimension fails the format check below.
			if (nImageWidth < 0 || nImageHeight < 0) strExt = "UNKNOWN";

			int nTemp = nImageHeight;
			if (nImageWidth > nImageHeight) {
				nImageHeight = nImageWidth;
				nImageWidth = nTemp;
			}
		
			// With apply-to-all in effect, the minimum check is skipped.
			if(ALL_Apply) {
				if(!strExt.toLowerCase().equals("jpg") && !strExt.toLowerCase().equals("jpeg") && !strExt.toLowerCase().equals("png") && !strExt.toLowerCase().equals("heic") && !strExt.toLowerCase().equals("heif")) {
					m_nDayPhotoCount--;
					continue;
				}	
				else if(nImageHeight > 13000 || nImageWidth > 13000) {
					m_nDayPhotoCount--;
					continue;
				}	
				else if(lFileSize > 30*1048576) {
					m_nDayPhotoCount--;
					continue;
				}	
				else {
					if (selThumb.Type == 0) {
						galleryFile.m_bSelected = true;
					} else {
						snsFile.m_bSelected = true;
					}
					
					PhotoImageContents.selectedThumbIds.add(selThumb);
					
					m_nDayPhotoCount--;
					continue;
				}	
			}
			else {
				/*
				 * Check Photo File for validate correct and magnitude 
				 */
				if(!strExt.toLowerCase().equals("jpg") && !strExt.toLowerCase().equals("jpeg") && !strExt.toLowerCase().equals("png") && !strExt.toLowerCase().equals("heic") && !strExt.toLowerCase().equals("heif")) {
					m_nDayPhotoCount--;
					continue;
				}	
				else if(nImageHeight > 13000 || nImageWidth > 13000) {
					m_nDayPhotoCount--;
					continue;
				}	
				else if(lFileSize > 30*1048576) {
					m_nDayPhotoCount--;
					continue;
				}	
				else if(nImageWidth < MIN_WIDTH || nImageHeight < MIN_HEIGHT) {
					// Setting galleryFile tells the task's onPostExecute to show the dialog; the
					// count is not decremented here, because the dismiss listener does that.
					photoDlg.galleryFile = galleryFile;
					photoDlg.photo_width = nImageWidth;
					photoDlg.photo_height = nImageHeight;
					photoDlg.mSelThumsArray.add(strFullPath);
					photoDlg.mSelReasons.add("LOW");
					
					return;
				}
				else {
					if (selThumb.Type == 0) {
						galleryFile.m_bSelected = true;
					} else {
						snsFile.m_bSelected = true;
					}
					
					PhotoImageContents.selectedThumbIds.add(selThumb);
					
					m_nDayPhotoCount--;
					continue;
				}	
			}
		}	
	}
	
	/**
	 * Finds the position in data of the first photo entry whose file index equals
	 * m_arrFileIndexs.get(index); returns 0 when no entry matches.
	 */
	private int getPositionOfEntity(int index) {
		int position = 0;
		for(int i=0; i<data.size(); i++) {
			PinnedHeaderEntity<Integer> one = data.get(i);
			if(one.getItemType() == 2) {
				if(m_arrFileIndexs.get(index).equals(one.getData())) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * Ticks the header at position only if every photo listed in its dataList is selected,
	 * stopping at the first one that is not; a header with an empty dataList ends up ticked.
	 */
	private void checkAllSelected(int position) {
		PinnedHeaderEntity<Integer> pinnedOne = data.get(position);
		int i;
		for(i=0; i<pinnedOne.dataList.size(); i++) {
			int n = data.get(pinnedOne.dataList.get(i)).getData();
			SelThumb selThumbID = new SelThumb();
			
			selThumbID.Type = m_nFromSNS;
			if(m_nFromSNS == 0) {
				GalleryFile galleryFile	= GalleryContents.galleryFiles.elementAt(n);
				selThumbID.ThumbIds = galleryFile.m_lThumbnailId;
			}
			else {
				SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(n);
				selThumbID.ThumbIds = snsFile.m_lThumbnailId;
			}
			
			if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumbID) < 0) {
				break;
			}
		}
		
		// The loop reached the end only if no unselected photo was found.
		if(i == pinnedOne.dataList.size()) {
			pinnedOne.setAllSelect(true);
		}
		else {
			pinnedOne.setAllSelect(false);
		}
	}
	
	/**
	 * A ticked header deselects all of its photos; an unticked one starts SelectAllPhotoOfDayTask
	 * to select them. A header with no photos is ignored.
	 */
	private void clickHeader(int position) {
		PinnedHeaderEntity<Integer> pinnedOne = mAdapter.getData().get(position);
		if(pinnedOne.dataList.size() == 0) {
			return;
		}
		
		SNSImageFile snsFile = null;
		// The header's photos are taken as the dataList.size() entries right after it, which is
		// how makeImageData lays them out.
		if(pinnedOne.isAllSelect()) {
			pinnedOne.setAllSelect(false);
			
			GalleryFile galleryFile = null;
			for(int i=1; i<=pinnedOne.dataList.size(); i++) {
				int n = mAdapter.getData().get(position+i).getData();
				SelThumb selThumbID = new SelThumb();
				
				selThumbID.Type = m_nFromSNS;
				if(m_nFromSNS == 0) {
					galleryFile	= GalleryContents.galleryFiles.elementAt(n);
					selThumbID.ThumbIds = galleryFile.m_lThumbnailId;
				}
				else {
					snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(n);
					selThumbID.ThumbIds = snsFile.m_lThumbnailId;
				}
				
				// Only photos found in the selection are removed, each by its matching entry.
				int nPos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumbID);
				if(nPos >=0) {
					SelThumb sel = PhotoImageContents.selectedThumbIds.get(nPos);
					if (sel.Type == 0) {
						galleryFile.m_bSelected = false;
					} else {
						snsFile.m_bSelected = false;
					}
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, sel);
				}
			}
			
			showGridView();
		}
		else {
			// The task reads the header and the count from these fields.
			mSelectedHeaderEntity = pinnedOne;
			m_nDayPhotoCount = pinnedOne.dataList.size();
			new SelectAllPhotoOfDayTask().execute();
		}
	}
	
	/**
	 * Runs nothing in the background: it shows the loading overlay, then runs selectAllPhotoOfDay
	 * on the UI thread in onPostExecute. Each low-resolution prompt restarts the chain through a
	 * new task when dismissed, with a fresh dialog each time.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
		private PhotoCheckDlg photoCheckDlg;

		@Override
		protected void onPreExecute() {
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			mloadingImageHandler.sendEmptyMessage(0);
			
			photoCheckDlg = new PhotoCheckDlg(PhotoSelectMainActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.recommand_width = MIN_WIDTH;
			photoCheckDlg.recommand_height = MIN_HEIGHT;
			// A null galleryFile means no prompt is needed; selectAllPhotoOfDay sets it when it
			// stops at a low-resolution photo.
			photoCheckDlg.galleryFile = null;
			
			photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotoCheckDlg dlgSel = (PhotoCheckDlg)dialog;
					
					// Yes selects the prompted photo with IsLow set, and ALL_Select turns on
					// ALL_Apply so that later photos of the day are not prompted about.
					if(dlgSel.mIsDirty) {
						dlgSel.galleryFile.m_bSelected = true;
						
						SelThumb selThumb = new SelThumb();
						
						selThumb.Type = m_nFromSNS;
						selThumb.ThumbIds = dlgSel.galleryFile.m_lThumbnailId;
						selThumb.IsLow = true;
						PhotoImageContents.selectedThumbIds.add(selThumb);
						
						if(dlgSel.ALL_Select) {
							ALL_Apply = true;
						}
						else {
							ALL_Apply = false;
						}
					}
					
					// Either way the prompted photo counts as visited, and a new task carries on
					// from the next one.
					m_nDayPhotoCount--;
					
					new SelectAllPhotoOfDayTask().execute();
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, since the selection and the adapter are touched there.
			selectAllPhotoOfDay(photoCheckDlg);
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);
			
			if(photoCheckDlg.galleryFile != null) {
				photoCheckDlg.show();
			}
			
			// Only when every photo has been visited is ALL_Apply reset and the header tick and
			// grid refreshed, using the first photo's headerIndex to find the header.
			if(m_nDayPhotoCount == 0) {
				ALL_Apply = false;
				
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
				showGridView();
			}
		}
	}
	
	/**
	 * Downloads the queued SNS images one after another and then goes on to the next screen.
	 * A failed download keeps this screen open, with the print list emptied for another try.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void> {
		private String TAG = "DownloadImage";
	    
		public ArrayList<String> filePath = new ArrayList<String>();
		public ArrayList<String> url_List = new ArrayList<String>();  
		/**
		 * Number of files written; onPostExecute compares it with the queue length to detect a
		 * failure.
		 */
		public int success;
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        success = 0;
	        
	    	if(findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			mloadingImageHandler.sendEmptyMessage(0);
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params) {
	    	// Downloads one at a time; a failed one is not counted and the loop carries on.
	    	for(int n=0; n<filePath.size(); n++) {
	    		DownloadFromUrl(url_List.get(n), filePath.get(n));	
	    	}	
			return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        if(success != filePath.size()) {
	        	Log.e("TEST", "Kakao file importing error.");
	        }
	        
	        if(findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			// On any failure the print list is emptied and saveProcessing reset, so tapping Next
			// again rebuilds it from the selection and retries the downloads.
			if(success != filePath.size()) {
				Toast.makeText(PhotoSelectMainActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				mPrintInfo.photoList.clear();
				saveProcessing = false;
				return;
			}
			
	    	try
			{
	    		// Same continuation as Next when nothing needed downloading.
	    		if(m_AddPhoto == true) {
					Intent intent = new Intent();
					intent.putExtra("PRINT_INFO", mPrintInfo);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);
				}
				else {
					Intent intent = new Intent(PhotoSelectMainActivity.this, PrintSettingActivity.class);
		        	intent.putExtra("PRINT_INFO", mPrintInfo);
		        	intent.putExtra("fromcart", mFromCart);
					startActivity(intent);
				
					finish();
					overridePendingTransition(0, 0);
				}
			}
			catch (OutOfMemoryError e) { 
				Toast.makeText(PhotoSelectMainActivity.this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show(); 
			}  
	    }
	    
	    /**
	     * Reads the whole response one byte at a time into a buffer that starts at 50 bytes and
	     * grows, then writes it to the file in one go. success goes up only after the write
	     * finishes; an IOException is printed and leaves the count unchanged.
	     */
	    public void DownloadFromUrl(String DownloadUrl, String fileName) {
	        try {
	                URL url = new URL(DownloadUrl);
	                File file = new File(fileName);
	                
	                URLConnection ucon = url.openConnection();
	                
	                InputStream is = ucon.getInputStream();
	                BufferedInputStream bis = new BufferedInputStream(is);

	                // The whole image is held in memory before it is written.
	                ByteArrayBuffer baf = new ByteArrayBuffer(50);
	                try {
	                        int current = 0;
	                        while ((current = bis.read()) != -1) {
	                                baf.append((byte) current);
	                        }
	                } finally {
	                        bis.close();
	                }

	                FileOutputStream fos = new FileOutputStream(file);
	                try {
	                        fos.write(baf.toByteArray());
	                } finally {
	                        fos.close();
	                }
	                
	                // Reached only after the file has been written and closed.
	                success++;
	        } 
	        catch (IOException e) {
	                e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Most Instagram photos to collect; starts at 96 and is raised by readMoreInstagramImages.
	 */
	int limitCnt = 96;
	/**
	 * Session read from preferences before each batch and given to InstagramRequest.
	 */
	String m_InstagramSession = "";
	
	/**
	 * Parallel lists in which index i of idList, photoList, photothumb_List, photoDateList,
	 * widthList and heightList describe one photo; they keep growing across batches, and
	 * onPostExecute rebuilds the source's files from all of them.
	 */
	ArrayList<String> idList = new ArrayList<String>();	
	ArrayList<String> photoList = new ArrayList<String>();
	ArrayList<String> photothumb_List = new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	
	ArrayList<Integer> heightList =  new ArrayList<Integer>();
	ArrayList<Integer> widthList =  new ArrayList<Integer>();
    
    Vector<SNSImageFile> snsInstagramImageFileVector 	= new Vector<SNSImageFile>();
    /**
     * Makes sure the end-of-list scroll listener is added only once.
     */
    private boolean mScrollListenerAdded = false;
    
    /**
     * loadingFlag is true while an Instagram batch is loading; saveProcessing is true while Next
     * is running.
     */
    Boolean loadingFlag = false;
    Boolean saveProcessing = false;
    
    /**
     * Reads the account's media_count, then pages through /me/media 100 items at a time,
     * collecting IMAGE items and the IMAGE children of CAROUSEL_ALBUM items while skipping ids and
     * URLs already collected. It stops at limitCnt photos, at media_count photos, or when there is
     * no next page; other media types are left out.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
		public boolean instagramStatus = true;
		public LoadingDialog m_dlgWait = null;
		    	
        @Override
        protected void onPreExecute(){      
        	// Set before the task runs so the scroll listener does not start a second one.
        	loadingFlag = true;
			try
			{
				m_dlgWait = new LoadingDialog(PhotoSelectMainActivity.this);
				m_dlgWait.show();
			} catch (Exception e) {
			}
        }
        
        @Override
        protected Long doInBackground(URL... urls) {    
        	int videoCnt = 0;
        	try {
        		List<NameValuePair> params = new ArrayList<NameValuePair>();
        		InstagramRequest  rq = new InstagramRequest(m_InstagramSession);
        		
        		// get the media count of the account
        		params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
        		// The account request supplies media_count, kept in videoCnt, which bounds the
        		// paging loop.
        		String user = rq.createRequest("GET", "/me", params);
        		
        		// With an empty reply videoCnt stays 0, so the loop below runs only once.
        		if(!user.equals(""))
        		{
        			JSONTokener toke_user = new JSONTokener(user);
        			JSONObject jobjct_user = (JSONObject) toke_user.nextValue();
        			
        			String id = "";
        			if(jobjct_user.has("id")) {
        				id = jobjct_user.getString("id");
        			}
        			
        			if(jobjct_user.has("media_count")) {
        				videoCnt = jobjct_user.getInt("media_count");
        			}
        		}
        		
        		// The same parameter list is reused for the media request.
        		params.clear();
        		params.add(new BasicNameValuePair("limit", String.valueOf(100))); 
        		params.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
        		InstagramRequest rq2 = new InstagramRequest(m_InstagramSession);
        		String strResult = rq2.createRequest("GET", "/me/media", params).replace("\n","").replace("\r","");
            
        		String next = "";
        		// Loops while fewer than limitCnt and fewer than media_count photos are collected
        		// and a next page exists. With limitCnt 96 and media_count 300, a first page
        		// holding 100 images stops at 96 and the loop ends.
        		do {
        			if(!strResult.equals(""))
        			{
        				strResult = strResult.replace("\n","").replace("\r","");

        				JSONTokener toke = null;
        				JSONObject jobjct = null;
        				JSONObject paging = null;
        				// A reply that is not JSON marks the batch as failed, and onPostExecute
        				// then closes the screen.
        				try{
        					toke = new JSONTokener(strResult);
        					jobjct = (JSONObject) toke.nextValue();
        				}
        				catch(Exception e) {
        					instagramStatus = false;
        				}	
        				
        				if(jobjct != null) {
        					// org.json's getJSONObject throws when paging is absent; the outer
        					// catch then marks the batch as failed.
        					paging = jobjct.getJSONObject("paging");
        				}
        				 
        				if(paging!=null && paging.has("next")) 
        				{
        					next = "true";
        					// The next page is fetched now and parsed on the next pass, while this
        					// page's data is still read from jobjct.
        					String nextLink = paging.getString("next");
                        
        					// get the new JSONObject (include pagination object)
        					strResult = Utils.getHttp(PhotoSelectMainActivity.this, nextLink);
        				}
        				else {
        					next = "false";
        				}
        				//Data Array
        				JSONArray freeTypes = null;
        				int nCnt = 0;
        				if(jobjct!=null) {
        					freeTypes = jobjct.getJSONArray("data");
        					nCnt = freeTypes.length();
        				}
        				
        				// Items are read only while the cap has room; the check inside stops
        				// partway through a page.
        				if(photoList.size() < limitCnt && freeTypes != null) {
            				//URLs Array
            				for(int i = 0; i < nCnt; i++)
            				{
            					if(photoList.size() >= limitCnt)
            						break;
            					
            					String id = freeTypes.getJSONObject(i).getString("id"); 		
            					// An id already collected is skipped, and the rest of this page
            					// is still read.
            					if(idList.contains(id)) {
            						continue;
            					}
            					
            					// Plain images use the media URL for both the original and the
            					// thumbnail.
            					if(freeTypes.getJSONObject(i).getString("media_type").equals("IMAGE")) {
            						String url = freeTypes.getJSONObject(i).getString("media_url");
            						if(photoList.contains(url))
            						{
            							continue;
            						}
                    	        
            						photoList.add(url);
            						// Each image's header is read here only to learn its width
            						// and height.
            						int[] imageSize = readImageSize(url);
            						int width = imageSize[0];
            						widthList.add(width);
            						int height = imageSize[1];
            						heightList.add(height);
            						
            						String url_thumb = url;
            						photothumb_List.add(url_thumb);
            						
            						String date = freeTypes.getJSONObject(i).getString("timestamp");
            						// The ISO timestamp with its offset is turned into a dotted
            						// year.month.day string, the form the gallery dates use.
            						Date inDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
            						String outDate = new SimpleDateFormat("yyyy.MM.dd").format(inDate);
            						photoDateList.add(outDate);
            						
            						id = freeTypes.getJSONObject(i).getString("id");
            						idList.add(id);
            					}
            					else if(freeTypes.getJSONObject(i).getString("media_type").equals("CAROUSEL_ALBUM")) {
            						String date = freeTypes.getJSONObject(i).getString("timestamp");
            						Date inDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
            						String outDate = new SimpleDateFormat("yyyy.MM.dd").format(inDate);
            						
            						String niceid = freeTypes.getJSONObject(i).getString("id");
            						
            						// An album without children adds nothing.
            						if(freeTypes.getJSONObject(i).has("children")) {
                						JSONArray children = freeTypes.getJSONObject(i).getJSONObject("children").getJSONArray("data");
            							
            							for(int j = 0; j < children.length(); j++)
            							{
            								if(photoList.size() >= limitCnt)
                    							break;
            								
                        					String cId = children.getJSONObject(j).getString("id"); 	
                        					
            								if(children.getJSONObject(j).getString("media_type").equals("IMAGE")) {
		                						String url = children.getJSONObject(j).getString("media_url");
                            					if(photoList.contains(url))
                            					{
                            						continue;
                            					}
                    	        				photoList.add(url);
                    	        				int[] childSize = readImageSize(url);
                    	        				
                    	        				int width = childSize[0];
                    	        				widthList.add(width);
                    	        				
                    	        				int height = childSize[1];
                    	        				heightList.add(height);
                    	        				
                    	        				String url_thumb = url;
                    	        				
                    	        				photothumb_List.add(url_thumb);
                    	        				
                    	        				photoDateList.add(outDate);
                    	        				
                    	       					// A child's id is the parent id plus '_' plus the
                    	       					// child's position in the album.
                    	       					idList.add(niceid + "_" + j);
                    	    				}	
            							}
            						}
            					}	
            				}
        				}
        			}
        			else {
        				// An empty reply ends paging.
        				next = "false";
        			}
        		} while (photoList.size() < limitCnt && (photoList.size() < videoCnt && next.equals("true")));
        	}
        	catch (Exception e) {
        		// Any error, including a missing field or a date that will not parse, marks the
        		// batch as failed; the lists keep what was added before it.
        		instagramStatus = false;
        		e.printStackTrace();
        	}
        	return 0L;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress){
        	
        }
        
        @Override
        protected void onPostExecute(Long result) { 
        	try
			{
				if(m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				
				// A failed batch shows a message and closes the screen.
				if(!instagramStatus)
				{
					Toast.makeText(PhotoSelectMainActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				
				if(photoList == null){
					Log.d("Instagram", "No Photos Available");
				} else {	
					// The source's file list is rebuilt from every collected photo, and
					// Image_count becomes the total.
					PhotoImageContents.SNS.elementAt(4).SNSFiles.clear();
					PhotoImageContents.SNS.elementAt(4).Image_count = photoList.size();
					for(int i = 0; i<photoList.size(); i++){
						Log.d("Instagram", "URL:"+photoList.get(i));
						
						SNSImageFile snsOne = new SNSImageFile();

						// The thumbnail id is the entry's position, which Next and the remove
						// handlers rely on when they index SNSFiles by ThumbIds.
						snsOne.m_lThumbnailId = i;
						snsOne.m_sId			= idList.get(i);
						snsOne.m_strOriginalUrl = photoList.get(i);
						snsOne.m_strMediumUrl = photothumb_List.get(i);
						snsOne.m_strSmallUrl = photothumb_List.get(i);
						
						// Same file name rule as on Next, so the existence check there finds
						// downloaded files.
						snsOne.m_strName = snsOne.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/","_");
						
						String[] strExt = snsOne.m_strOriginalUrl.split("\\?");
						// Extension is the text after the last '.' before the query; with no dot,
						// lastIndexOf gives -1 and the whole part is used.
						snsOne.m_strFileExtension = strExt[0].substring(strExt[0].lastIndexOf(".") + 1);
		
						snsOne.m_nWidth = widthList.get(i);
						snsOne.m_nHeight = heightList.get(i);
						snsOne.m_strTakenDate = photoDateList.get(i);
		
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(snsOne);
					}
					
					// The grid is refilled from the source in m_nFromSNS, which is the Instagram
					// source when more entries are loaded by scrolling.
					m_arrFileIndexs.clear();
					for(int i=0; i<PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++) {			
						m_arrFileIndexs.add(i);
					}	
					makeImageData(0);			
					
					// Cleared only on this path, allowing the next batch to start.
					loadingFlag = false;
				}
			}
			catch (Exception e) { }
        	
        }
    
    	@Override
    	protected void onCancelled(){
    	}
	}
}
