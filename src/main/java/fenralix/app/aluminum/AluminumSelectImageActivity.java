/*
 * Lets the user fill the photo slots of one aluminum frame design by picking from the phone
 * gallery or an SNS source in a three-column grid, where phone photos are grouped under pinned
 * date headers. Startup is a chain: onCreate works out a minimum pixel size per slot,
 * mLoadPhotoHandler polls until the gallery load counters agree, mGetWidHandler polls until the
 * image area has a width, and GalleryList then fills the grid through makeImageData and
 * showGridView. Taps, header taps, onSelect and the day task each check format, the 13000-pixel
 * limit, the 30 MB limit and the slot minimum. A photo that passes is added as a SelThumb to the
 * shared PhotoImageContents.selectedThumbIds, and its slot is marked in select_Image_status.
 * onNext turns the slot-ordered picks into currentFrame's photo list, downloads missing SNS
 * originals and opens AluminumEditActivity.
 */
package fenralix.app.aluminum;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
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

import fenralix.app.R;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

public class AluminumSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener
{
	/**
	 * Must be assigned before this activity starts, because onCreate reads the page size and, for
	 * each slot index below IMG_COUNT, an entry of mListImageFrame; showPreviewImage also renders
	 * from it.
	 */
	public static AluminumPageTemplate mPageTemplate;

	ScrollView galleryList;
	GridView ImageGrid;

	TextView txtDetailTitle;
	LinearLayout layoutList;
	LinearLayout layoutLoading;
	RelativeLayout layoutNewLoading;
	RelativeLayout layoutSubPhone;
	LinearLayout layoutSNSBottom;
	LinearLayout layoutBottom;
	RelativeLayout layoutImage;
	LinearLayout mSelPhotoList;

	RecyclerView mRecyclerView;

	RelativeLayout layoutPreview;
	ImageView imgView;
	RelativeLayout btnUpDownPreview;

	/**
	 * Source indexes: 0 is the phone gallery, 1 to 4 index PhotoImageContents.SNS. The same number
	 * is stored as SelThumb.Type and indexes GlobalConst.PHOTO_FROM_SNS_DIR, so a Type of 0 means
	 * a GalleryContents file and any other Type an SNS file.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;

	/**
	 * Request codes for startActivityForResult that onActivityResult branches on. Only the zoom
	 * result reads extras back; the SNS codes just switch the grid to that source after a login.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

	/**
	 * Current source shown in the grid. It decides whether an entity's data value indexes
	 * GalleryContents.galleryFiles or an SNS file vector, so it must change together with
	 * m_arrFileIndexs and a makeImageData call.
	 */
	int m_nFromSNS = 0;

	GalleryContents.GalleryDir m_curDir;
	int m_nSelCntInCurFolder;

	/**
	 * Flat adapter list. Type 1 entries are date headers whose dataList holds the positions of
	 * their photos in this list; type 2 entries hold a file index and the position of their
	 * header. Headers are only built for the phone gallery.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<PinnedHeaderEntity<Integer>>();
	int m_nSortType = 0;
	/**
	 * Labels for the sort dialog; the chosen row index becomes m_nSortType. Index 0 sorts newest
	 * first and 1 oldest first by m_lCreateDate; makeImageData also accepts 2 and 3, which sort by
	 * the date string, but this list offers no rows for them.
	 */
	String[] m_lstSortType = new String[]
			{
					"생성일 최신순",
					"생성일 오래된순",
			};

	int m_nSelectedDirId;
	int IMG_COUNT;

	AluminumFrameInfo currentFrame;
	/**
	 * File indexes of the current source in display order. makeImageData sorts it for the phone
	 * gallery, and onSelect and selAllFiles walk it by position.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();

	/**
	 * True while the rendered frame preview is shown, false while the bottom strip of selected
	 * photos is shown; refreshes after a change go to showPreviewImage or showSelInfo accordingly.
	 */
	boolean UpDownStatus = true;

	/**
	 * Minimum pixel width and height per page and slot, indexed like select_Image_status. onCreate
	 * builds exactly one page, so page index 0 is the only one read.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();

	public boolean Dlg_flag = false;
	public boolean ALL_Apply = false;
	public boolean Allow = false;

	/**
	 * Position in m_arrFileIndexs that the onSelect run is on; the PhotoLowDimensionDlg dismiss
	 * listener reads and advances it to resume the run.
	 */
	public int no = 0;
	/**
	 * Number of list positions onSelect may walk, set by the select-all button and by selAllFiles;
	 * onSelect stops once no reaches it.
	 */
	public int nFileCntInDir;

	/**
	 * False while a DownloadThumbnail task runs; grid taps on photos return early until its
	 * onPostExecute sets it back.
	 */
	private boolean OnTouch = true;

	/**
	 * Cleared after GalleryList auto-clicks the all-photos row the first time; later rebuilds
	 * click the row of m_nSelectedDirId instead.
	 */
	public boolean isFirst = true;

	/**
	 * True while the folder and SNS panel is open; the title and the phone button toggle it.
	 */
	public boolean isFolder = false;
	/**
	 * Set by a pinned header click, so the next photo long click only clears it instead of opening
	 * the zoom viewer.
	 */
	public boolean isHeaderClicked = false;

	/**
	 * showGridView runs after every change; this keeps the Instagram scroll listener from being
	 * added more than once.
	 */
	private boolean mScrollListenerAdded = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_gallery);
		currentFrame = (AluminumFrameInfo) getIntent().getSerializableExtra("AluminumFrame");
		// The frame's slot count. Later code treats 1 specially: picking the only photo goes
		// straight to onNext and headers lose their select-all mark.
		IMG_COUNT = currentFrame.photoCount;

		ArrayList<Boolean> rowList = new ArrayList<Boolean>();
		ArrayList<MinWidthHeightInfo> minList = new ArrayList<MinWidthHeightInfo>();

		for(int i = 0; i < IMG_COUNT; i++) {
			rowList.add(false);

			// The option list is fetched again for each slot. The last option whose bookSize
			// equals the frame size wins; if none matches, strMinSizeInfo stays empty and the
			// substring call below throws StringIndexOutOfBoundsException.
			ArrayList<AluminumOptionInfo> listInfo = AluminumFrameServerXML.getOptionList(this, false);

			String strMinSizeInfo = "";
			for (int a = 0; a < listInfo.size(); a++) {
				if (listInfo.get(a).bookSize.equals(currentFrame.size)) {
					strMinSizeInfo = listInfo.get(a).sizeInfo;
				}
			}

			// Drops the last three characters and splits the rest on x into two millimetre values,
			// so sizeInfo must be a width, an x, a height and a three-character suffix; when the
			// first part reads 200x300, the values are 200 and 300.
			strMinSizeInfo = strMinSizeInfo.substring(0, strMinSizeInfo.length() - 3);

			String[] temp = strMinSizeInfo.split("x");
			float width_mm = Float.parseFloat(temp[0]);
			float Height_mm = Float.parseFloat(temp[1]);

			// Orients the print size to the frame: for direction width the larger value becomes
			// the width, otherwise the smaller one does. A 300 by 200 size on a non-width frame
			// becomes 200 by 300.
			if (currentFrame.direction.equals("width")) {
				if (!(width_mm > Height_mm)) {
					float nTemp = width_mm;
					width_mm = Height_mm;
					Height_mm = nTemp;
				}
			} else {
				if (width_mm > Height_mm) {
					float nTemp = width_mm;
					width_mm = Height_mm;
					Height_mm = nTemp;
				}
			}
			
			// Converts millimetres to inches at 25.4 mm per inch, so 254 by 508 mm gives a string
			// of roughly 10x20.
			String strImageSize_Inch = width_mm / 25.4 +"x"+ Height_mm/ 25.4; // 이미지 사이즈 inch w x h
			
			// The slot minimum is derived from the whole page size, the size of slot i in the
			// template and the print size; the same inches string fills both size arguments, and
			// the width and height calls take identical inputs.
			float mTotalOrigWidth = mPageTemplate.getPageWidth();
        	float mTotalOrigHeight = mPageTemplate.getPageHeight();
			float mFrameW = mPageTemplate.mListImageFrame.get(i).width;
        	float mFrameH = mPageTemplate.mListImageFrame.get(i).height;
			
			int wid_px = GlobalFunction.getLimitWidthPX(150, mTotalOrigWidth,mTotalOrigHeight,strImageSize_Inch , mFrameW,mFrameH, strImageSize_Inch);
			
			int hel_px = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(),strImageSize_Inch , mPageTemplate.mListImageFrame.get(i).width,mPageTemplate.mListImageFrame.get(i).height, strImageSize_Inch);
			MinWidthHeightInfo minWH = new MinWidthHeightInfo();
			minWH.MinWidth = wid_px;
			minWH.MinHeight = hel_px;
			minList.add(minWH);
		}
        
		// One row of IMG_COUNT false flags and one row of minimums are appended. Selection code
		// finds the first false flag and reads the minimum at the same page and slot, so both rows
		// must keep the same length.
		select_Image_status.add(rowList);
		MinWidHet.add(minList);

		txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);

		findViewById(R.id.txtLeftPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtRightPageTitle).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btnGoPrevPage).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);

		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
		layoutNewLoading = (RelativeLayout)findViewById(R.id.layoutNewLoading);
		layoutSNSBottom = (LinearLayout)findViewById(R.id.layoutSNSBottom);
		layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);

		mSelPhotoList = (LinearLayout)findViewById(R.id.selPhotoList);
		galleryList = (ScrollView)findViewById(R.id.GalleryList);
		ImageGrid= (GridView)findViewById(R.id.ImageGrid);
		layoutSubPhone = (RelativeLayout)findViewById(R.id.layoutSubPhone);

		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

		layoutImage = (RelativeLayout)findViewById(R.id.layoutImage);
		layoutImage.setVisibility(View.GONE);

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

		layoutPreview = (RelativeLayout)findViewById(R.id.layoutPreview);
		layoutPreview.setVisibility(View.GONE);

		btnUpDownPreview = (RelativeLayout)findViewById(R.id.btnUpDownPreview);
		btnUpDownPreview.setVisibility(View.GONE);
		btnUpDownPreview.setOnClickListener(this);

		// A one-slot frame needs no Next button because the pick itself calls onNext. Frames with
		// more slots hide the gallery panels and show imgView, which showPreviewImage draws into;
		// imgView is only assigned here, so every preview call is guarded by IMG_COUNT > 1.
		if(IMG_COUNT <= 1) {
			findViewById(R.id.btnNext).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.gallery).setVisibility(View.GONE);
			findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
			findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
			imgView = (ImageView)findViewById(R.id.imgView);
			imgView.setVisibility(View.VISIBLE);
		}

		showGridView();

		showSelInfo();
		
		if(IMG_COUNT > 1)
			showPreviewImage();

		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);

		layoutImage.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);

		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);
		
		// Starts the startup chain after 50 ms and the loading animation at once; mGetWidHandler
		// stops the animation when the gallery list is built.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);

		// Keeps a reference to the Instagram file vector; if the SNS list has no Instagram entry,
		// the exception is printed and the empty vector from the field initialiser stays.
		try {
			snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private int m_nDayPhotoCount = 0;
	public boolean ALL_SKIP = false;
	private boolean mFirstLoad = true;

	Boolean loadingFlag = false;
	String m_InstagramSession = "";
	ArrayList<String> idList = new ArrayList<>();
	ArrayList<String> photoList = new ArrayList<String>();
	ArrayList<String> photothumb_List = new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	ArrayList<Integer> heightList = new ArrayList<>();
	ArrayList<Integer> widthList = new ArrayList<>();

	Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();

	// Waits until the image area has been laid out, then builds the gallery list
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			// Polls every 50 ms because the width stays 0 until the first layout pass. Once it is
			// known, the gallery is reloaded and GalleryList builds the folder rows and
			// auto-clicks one, which fills the grid; only then is the loading view hidden.
			if (layoutImage.getWidth() <= 0)
			{
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else
			{
				reLoadGallery();
				GalleryList();
				mloadingImageHandler.removeMessages(0);
				layoutLoading.setVisibility(View.GONE);
				gotoHelpActivity();
			}
			return true;
		}
	});

	// Waits until all photos of the device gallery have been loaded
	private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			// Re-posts itself every 50 ms until GalleryBaseActivity.mLoadCount equals count, then
			// hands over to mGetWidHandler.
			if (GalleryBaseActivity.mLoadCount != GalleryBaseActivity.count)
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			else
				mGetWidHandler.sendEmptyMessage(0);
			return true;
		}
	});

	/**
	 * Builds the adapter, decoration and click listeners on the first call and only notifies the
	 * adapter afterwards, so it can be called after every selection change. It also redraws the
	 * preview for multi-slot frames.
	 */
	private void showGridView()
	{

		if(mAdapter == null)
		{
			mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

				@Override
				protected void addItemTypes() {
					// These type numbers must match the types given to PinnedHeaderEntity in
					// makeImageData and the 1 passed to PinnedHeaderItemDecoration.Builder.
					addItemType(1, R.layout.item_pinned_header);//add type1
					addItemType(2, R.layout.item_data);//add type2

				}

				@Override
				protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> pinnedHeaderEntity) {
					switch (holder.getItemViewType()) {
						case 1:
							if(IMG_COUNT == 1)
								holder.getView(R.id.imgAll).setVisibility(View.GONE);
							else {
								// The header check mark mirrors isAllSelect, which
								// checkAllSelected keeps current.
								if (pinnedHeaderEntity.isAllSelect())
									holder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
								else
									holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
							}

							holder.setText(R.id.txt_header,pinnedHeaderEntity.getPinnedHeaderName());

							break;
						case 2:

							final int nImageIdx = pinnedHeaderEntity.getData();

							// A probe key of source type and thumbnail id; when getContains finds
							// a selection with the same key, the close and fill overlays are
							// shown.
							PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
							selectedId.Type = m_nFromSNS;

							String url = "";
							// Phone files load from their full path through a file URL, SNS files
							// from their small URL.
							if(m_nFromSNS == 0)
							{
								GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(nImageIdx);
								url = "file://"+file.m_strFullPath;
								selectedId.ThumbIds = file.m_lThumbnailId;
							}
							else
							{
								SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIdx);
								url = file.m_strSmallUrl;
								selectedId.ThumbIds = file.m_lThumbnailId;
							}

							if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) >= 0) {
								holder.setVisible(R.id.iv_close, true);
								holder.setVisible(R.id.iv_fill, true);
							}
							else {
								holder.setVisible(R.id.iv_close, false);
								holder.setVisible(R.id.iv_fill, false);
							}

							imageLoader.displayImage(url
									, ((ImageView) holder.getView(R.id.iv_animal))
									, options, null);

							break;
						default:
							break;
					}
				}
			};
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3,GridLayoutManager.VERTICAL,false));

			mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemClick(adapter, view, position);
					switch (mAdapter.getItemViewType(position)){
						case 2:

							// The file index is read from the entity rather than taken from
							// position, because headers share the position space with photos.
							int nImageIdx = (Integer)((PinnedHeaderEntity)mAdapter.getData().get(position)).getData();

							if(OnTouch == false)
								return;

							PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
							selectedId.Type = m_nFromSNS;

							GalleryContents.GalleryFile galleryFile = null;
							SNSContents.SNSImageFile image_File = null;

							if(m_nFromSNS == 0)
							{
								galleryFile = GalleryContents.galleryFiles.elementAt(nImageIdx);
								selectedId.ThumbIds = galleryFile.m_lThumbnailId;
							}
							else
							{
								image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nImageIdx);
								selectedId.ThumbIds = image_File.m_lThumbnailId;
							}

							// A second tap removes the photo: the stored SelThumb is fetched,
							// because only it carries the PageNo and ImageNo of the slot to free.
							int nSelIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
							if(nSelIdx >= 0)
							{
								selectedId = PhotoImageContents.selectedThumbIds.get(nSelIdx);
								// Only one of galleryFile and image_File is set, matching the
								// current source; the Type test picks that one.
								if(selectedId.Type == 0)
									galleryFile.m_bSelected = false;
								else
									image_File.m_bSelected = false;

								PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedId);
								select_Image_status.get(selectedId.PageNo).set(selectedId.ImageNo, false);

								// For a one-slot frame, onNext runs when exactly one selection
								// remains after the removal.
								if(IMG_COUNT == 1){
									if(PhotoImageContents.selectedThumbIds.size() == 1){
										onNext();
										return;
									}

								}

								// headerIndex is the header position stored in the tapped entity;
								// that header's all-selected mark is recomputed.
								checkAllSelected(data.get(position).headerIndex);

								showGridView();

								// When the selected-photo strip is showing, it is refreshed; the
								// preview was already redrawn by showGridView.
								if(UpDownStatus == false)
									showSelInfo();

								return;
							}

							// Adding is refused once every slot holds a photo; the user must
							// remove one first.
							if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
							{
								ShowAlertDialog(IMG_COUNT+"장의 사진을 선택해 주십시오.");
								return;
							}

							int width = -1, height = -1;
							String strFileExtension = "";
							String strLocalPath = "";
							String strDownloadPath = "";
							// Starts at the 30 MB limit. SNS files are given exactly 30 MB, which
							// passes the strict greater-than check, so the size test can only
							// reject phone files.
							long lFileSize = 30*1024*1024;

							if(selectedId.Type == 0)
							{
								// A width or height of 0 means the size was not read yet; it is
								// read from the file on demand, together with the photo date.
								if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)
								{
									galleryFile.setImageSizeFromFile();
									galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
								}
								width = galleryFile.m_nWidth;
								height = galleryFile.m_nHeight;
								strFileExtension = galleryFile.m_strFileExtension;
								strDownloadPath = galleryFile.m_strFullPath;
								lFileSize = galleryFile.m_lSize;
							}
							else
							{
								width = image_File.m_nWidth;
								height = image_File.m_nHeight;
								strFileExtension = image_File.m_strFileExtension;
								strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type]+image_File.m_strName;
								strDownloadPath = image_File.m_strOriginalUrl;
								// The small image is saved next to the original's local path with
								// a _.jpg suffix, and grid taps are blocked until that download
								// ends.
								new DownloadThumbnail(image_File.m_strSmallUrl, strLocalPath+"_.jpg").execute();
								lFileSize = 30*1024*1024;
							}

							// A negative size turns the extension into UNKNOWN, so the format test
							// below rejects the photo with the PNG reason.
							if(width < 0 || height < 0)
								strFileExtension="UNKNOWN";

							// Finds the first free slot, row by row; isFull here means a free slot
							// was found. If none is found, page 0 and slot 0 are used.
							int page_Num = 0;
							int image_Num = 0;
							boolean isFull = false;
							for(int a = 0; a < select_Image_status.size(); a++)
							{
								for(int b = 0; b < select_Image_status.get(a).size(); b++)
								{
									if(select_Image_status.get(a).get(b) == false)
									{
										page_Num = a;
										image_Num = b;
										isFull = true;
										break;
									}
								}

								if(isFull == true)
									break;
							}

							int minWidth = MinWidHet.get(page_Num).get(image_Num).MinWidth;
							int minHeight = MinWidHet.get(page_Num).get(image_Num).MinHeight;

							// These finals carry the slot and the file into the dismiss listener,
							// which runs only after the dialog closes.
							final int final_page_Num = page_Num;
							final int final_image_Num = image_Num;

							final GalleryContents.GalleryFile final_galleryFile = galleryFile;
							final SNSContents.SNSImageFile final_Image_File = image_File;

							final SelThumb final_selectedId = selectedId;


							final PhotoCheckDlg photoCheckDlg = new PhotoCheckDlg(AluminumSelectImageActivity.this);
							photoCheckDlg.ALLOW_LOW = false;
							if(selectedId.Type == 0)
								photoCheckDlg.mFromSNS = false;
							else
								photoCheckDlg.mFromSNS = true;

							photoCheckDlg.recommand_width = minWidth;
							photoCheckDlg.recommand_height = minHeight;
							photoCheckDlg.photo_width = width;
							photoCheckDlg.photo_height = height;

							// mIsDirty marks that the user accepted the flagged photo; it is then
							// added to the slot chosen above with IsLow set, whatever reason the
							// dialog showed.
							photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									PhotoCheckDlg photoCheckDlg = (PhotoCheckDlg) dialog;
									if (photoCheckDlg.mIsDirty) {
										if (final_selectedId.Type == 0) {
											final_galleryFile.m_bSelected = true;
										} else {
											final_Image_File.m_bSelected = true;
										}

										final_selectedId.PageNo = final_page_Num;
										final_selectedId.ImageNo = final_image_Num;
										final_selectedId.IsLow = true;
										PhotoImageContents.selectedThumbIds.add(final_selectedId);
										select_Image_status.get(final_page_Num).set(final_image_Num, true);

										if(IMG_COUNT == 1){
											if(PhotoImageContents.selectedThumbIds.size() == 1){
												onNext();
												return;
											}

										}

										checkAllSelected(data.get(position).headerIndex);

										showGridView();

										if(UpDownStatus == false)
											showSelInfo();
									}
								}
							});

							// Checks run in this order, and the first failure opens the dialog
							// with one reason: a format other than jpg, jpeg, png, heic or heif
							// gives PNG, a side above 13000 gives HIGH, a size above 30 MB gives
							// SIZE, a side below the slot minimum gives LOW. A 14000 by 9000 jpg
							// stops at HIGH.
							if(!strFileExtension.toLowerCase().equals("jpg") && !strFileExtension.toLowerCase().equals("jpeg") && !strFileExtension.toLowerCase().equals("png") && !strFileExtension.toLowerCase().equals("heic") && !strFileExtension.toLowerCase().equals("heif"))
							{
								photoCheckDlg.mSelThumsArray.add(strDownloadPath);
								photoCheckDlg.mSelReasons.add("PNG");

								photoCheckDlg.selectOneMode = true;
								photoCheckDlg.show();

								return;
							}
							else if(width > 13000 || height > 13000)
							{
								photoCheckDlg.mSelThumsArray.add(strDownloadPath);
								photoCheckDlg.mSelReasons.add("HIGH");

								photoCheckDlg.selectOneMode = true;
								photoCheckDlg.show();
								return;
							}
							else if(lFileSize>30 * 1024 * 1024)
							{
								photoCheckDlg.mSelThumsArray.add(strDownloadPath);
								photoCheckDlg.mSelReasons.add("SIZE");
								photoCheckDlg.selectOneMode = true;
								photoCheckDlg.show();

								return;
							}
							else if(width < minWidth || height < minHeight) {

								photoCheckDlg.mSelThumsArray.add(strDownloadPath);
								photoCheckDlg.mSelReasons.add("LOW");

								photoCheckDlg.selectOneMode = true;
								photoCheckDlg.show();
								return;
							}
							else {

								// Photos that pass every check are added without a dialog and with
								// IsLow false.
								if (selectedId.Type == 0) {
									galleryFile.m_bSelected = true;
								} else {
									image_File.m_bSelected = true;
								}

								selectedId.PageNo = page_Num;
								selectedId.ImageNo = image_Num;
								selectedId.IsLow = false;
								PhotoImageContents.selectedThumbIds.add(selectedId);
								select_Image_status.get(page_Num).set(image_Num, true);
								
								if(IMG_COUNT == 1){
									if(PhotoImageContents.selectedThumbIds.size() == 1){
										onNext();
										return;
									}

								}

								checkAllSelected(data.get(position).headerIndex);

								showGridView();

								if(UpDownStatus == false)
									showSelInfo();

								return;
							}

						// Every path of the photo case returns, so control never falls through
						// into this header case.
						case 1:
							// Single-slot frames ignore header taps, matching the hidden
							// select-all mark.
							if(IMG_COUNT == 1) {
								return;
							}

							clickHeader(position);

							break;
					}
				}

				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemLongClick(adapter, view, position);
					switch (mAdapter.getItemViewType(position)){
						case 2:
							// If a pinned header click set the flag, this long click only clears
							// it; otherwise the zoom viewer opens.
							if (isHeaderClicked == true) {
								isHeaderClicked = false;
							}
							else {

								int nImageIdx = (Integer)((PinnedHeaderEntity)mAdapter.getData().get(position)).getData();

								SelThumb selectedId = new SelThumb();
								if (m_nFromSNS == 0) {
									GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(nImageIdx);
									selectedId.ThumbIds = galleryFile.m_lThumbnailId;

									// The photo's size is read before the zoom viewer gets it, as
									// in the tap path.
									if (selectedId.Type == 0 && (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)) {
										galleryFile.setImageSizeFromFile();
										galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
									}
								}

								// The viewer gets the slot map, the minimums and the current index
								// list; onActivityResult takes back an updated SelectStatus.
								Intent intent = new Intent(AluminumSelectImageActivity.this, ImageZoomViewerActivity.class);
								intent.putExtra("FromSNS", m_nFromSNS);
								intent.putExtra("IMG_COUNT",IMG_COUNT);
								intent.putExtra("ImageList",m_arrFileIndexs);
								intent.putExtra("SelectStatus",select_Image_status);
								intent.putExtra("MinWidHet",MinWidHet);
								intent.putExtra("Sel", nImageIdx);
								intent.putExtra("ALLOW_EXCEPTION",false);

								startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
							}
							break;

						default: break;
					}
				}


				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {}

			});

			OnHeaderClickListener headerClickListener = new OnHeaderClickListener(){

				@Override
				public void onHeaderClick(View view, int i, int i1) {
					// i1 is passed to clickHeader as an adapter position.
					if(IMG_COUNT != 1) {
						isHeaderClicked = true;
						clickHeader(i1);
					}

				}

				@Override
				public void onHeaderLongClick(View view, int i, int i1) {

				}
			};

			// Type 1 items stay pinned at the top while scrolling, and taps on them reach
			// headerClickListener.
			mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
					.setDividerId(R.drawable.divider)
					.enableDivider(false)
					.setHeaderClickListener(headerClickListener)
					.create());
			mRecyclerView.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
		}

		if(IMG_COUNT > 1)
			showPreviewImage();

		if(!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				boolean lastItemVisible = !recyclerView.canScrollVertically(1);

				// Loads more only for Instagram lists of more than 23 photos, once the list cannot
				// scroll further down; the stored session is read again each time.
				if (lastItemVisible && m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
					SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
					m_InstagramSession = prefs.getString("account_instagram_session", "");
					readMoreInstagramImages(m_arrFileIndexs.size());
				}
			}
		});
		}
	}

	/**
	 * Upper bound on the photos InstagramDownloadTask collects; readMoreInstagramImages raises it
	 * to the current count plus 100, so a list of 96 asks for up to 196.
	 */
	int limitCnt = 96;
	private void readMoreInstagramImages(int startNo) {

		limitCnt = startNo+100;
		// loadingFlag is set in onPreExecute and cleared after a successful onPostExecute, so
		// scrolling during a load starts no second task.
		if(!loadingFlag)
			new InstagramDownloadTask().execute();
	}

	/**
	 * Rebuilds data from m_arrFileIndexs. Phone files are sorted by nSortType and put under a new
	 * header each time the create-date string changes; SNS files are listed without headers. It
	 * then refreshes the grid and sets the bottom area by UpDownStatus.
	 */
	private void makeImageData(int nSortType)
	{
		data.clear();

		int nDate=0, nMonth=0, nYear=0;
		String strHeaderName = "";
		String strEntryDate = "-1";
		int nHeaderIndex = -1;
		PinnedHeaderEntity<Integer> pinnedHeaderEntity = null;

		int nLastYear = 0;
		if(m_nFromSNS == SNS_PHONE)
		{
			if(nSortType == 0)
			{
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer integer, Integer integer2) {
						// The arguments are swapped here, which gives newest first; the next
						// comparator is the oldest-first form.
						return GalleryContents.galleryFiles.elementAt(integer2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(integer).m_lCreateDate);
					}
				});
			}
			else if(nSortType == 1)
			{
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer integer, Integer integer2) {
						return GalleryContents.galleryFiles.elementAt(integer).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(integer2).m_lCreateDate);
					}
				});
			}
			else if(nSortType == 2)
			{
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer integer, Integer integer2) {
						return GalleryContents.galleryFiles.elementAt(integer2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(integer).m_strCreateDate);
					}
				});
			}
			else
			{
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer integer, Integer integer2) {
						return GalleryContents.galleryFiles.elementAt(integer).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(integer2).m_strCreateDate);
					}
				});
			}

			// A new header starts whenever the date string differs from the previous photo's, so
			// equal dates form one group only when the sort puts them next to each other.
			for(int a = 0; a < m_arrFileIndexs.size(); a++)
			{
				GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(a));
				String strCreateDate = file.m_strCreateDate;

				if(strEntryDate.equals(strCreateDate) == false)
				{
					// An empty date or 1970.1.1 counts as unknown and gets the no-date label.
					if(strCreateDate.equals("") || strCreateDate.equals("1970.1.1"))
						strHeaderName = "촬영일 없음";
					else
					{
						// Dates are split on dots, then on dashes; if neither gives three parts,
						// year, month and day are cut from fixed positions 0-4, 5-7 and 8-10,
						// which needs a zero-padded year-month-day layout.
						String[] strs = strCreateDate.split("\\.");

						if(strs.length < 3)
							strs = strCreateDate.split("-");


						if(strs.length < 3)
						{
							nYear = Integer.valueOf(strCreateDate.substring(0, 4)).intValue();
							nMonth = Integer.valueOf(strCreateDate.substring(5, 7)).intValue();
							nDate = Integer.valueOf(strCreateDate.substring(8, 10)).intValue();
						}
						else
						{
							nYear = Integer.valueOf(strs[0]).intValue();
							nMonth = Integer.valueOf(strs[1]).intValue();
							nDate = Integer.valueOf(strs[2]).intValue();
						}

						String strDayOfWeek  = GlobalFunction.DayofDate(nYear, nMonth, nDate)+"요일";

						// The year is left out when it equals the previous header's year;
						// nLastYear starts at 0, so the first dated header shows it.
						if(nLastYear==nYear) {
							strHeaderName = String.format("%d월 %d일 %s", nMonth, nDate, strDayOfWeek);
						}
						else {
							strHeaderName = String.format("%d년 %d월 %d일 %s", nYear,nMonth, nDate, strDayOfWeek);
						}
						nLastYear = nYear;
					}
					// Today and yesterday labels replace the formatted date when the string
					// matches GlobalFunction's strings.
					if(strCreateDate.equals(GlobalFunction.getTodayStr()))
						strHeaderName = "오늘";
					else if(strCreateDate.equals(GlobalFunction.getYesterdayStr()))
						strHeaderName = "어제";

					// The previous header's dataList is complete at this point, so its
					// all-selected mark can be computed now.
					if(nHeaderIndex != -1)
					{
						checkAllSelected(nHeaderIndex);
					}

					pinnedHeaderEntity = new PinnedHeaderEntity<Integer>(0,1,strHeaderName);
					data.add(pinnedHeaderEntity);
					nHeaderIndex = data.size()-1;

					strEntryDate = strCreateDate;
				}

				// Each photo entity records its header position, and the gallery file remembers
				// its position in data so the selected-photo strip can later update the right
				// header.
				data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(a),2,strHeaderName,nHeaderIndex));
				GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(a)).m_nGridPosition = data.size()-1;

				if(strHeaderName!=null)
					pinnedHeaderEntity.dataList.add(data.size()-1);
			}
			// The last header is closed after the loop.
			if(nHeaderIndex != -1)
			{
				checkAllSelected(nHeaderIndex);
			}
		}
		else
		{
			for(int a = 0; a < m_arrFileIndexs.size(); a++)
			{

				data.add(new PinnedHeaderEntity<Integer>(m_arrFileIndexs.get(a),2,""));
			}
		}

		showGridView();

		// Restores the bottom area for the current UpDownStatus, since a rebuild can follow a
		// folder panel that hid it.
		if(UpDownStatus)
		{
			layoutPreview.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.GONE);

			btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
			btnUpDownPreview.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.VISIBLE);

			btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
			btnUpDownPreview.setVisibility(View.VISIBLE);

			showSelInfo();
		}

		// One-slot frames show neither the preview nor the strip.
		if(IMG_COUNT == 1)
		{
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the folder panel: row 0 stands for all photos with tag -1, and each other row
	 * carries a GalleryDir id. Clicking a row fills m_arrFileIndexs with the matching file indexes
	 * and calls makeImageData; one row is clicked during the build, so the grid fills at once.
	 */
	private void GalleryList()
	{
		layoutList.removeAllViews();

		int nTotalItemCount = GalleryContents.galleryDirs.size();
		LayoutInflater inflater = LayoutInflater.from(this);

		for (int a = 0; a < nTotalItemCount+1; a++)
		{
			View convertView = inflater.inflate(R.layout.selgallery_item, null);
			int id = -1;

			if (a == 0)
			{
				((TextView) convertView.findViewById(R.id.txtGalleryName)).setText("모든 사진");
				((TextView) convertView.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size()+ "장");

				// The all-photos row shows the main thumbnail of the first folder, when there is
				// one.
				if (GalleryContents.galleryDirs.size() > 0)
				{
					GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
					// A missing file for the thumbnail id or an out-of-memory error leaves the row
					// without a picture but lets the list keep building.
					try
					{
						String strPath = "file://"+GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
						imageLoader.displayImage(strPath, (ImageView)convertView.findViewById(R.id.imgGalleryPhoto), options, null);
					}
					catch (Exception e)
					{

					}
					catch (OutOfMemoryError e)
					{
						e.printStackTrace();
					}
				}

				id = -1;
			}
			else
			{
				GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(a-1);
				id = dir.m_nId;

				((TextView)convertView.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
				((TextView)convertView.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt+"장");

				try
				{
					String strPath = "file://"+GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
					imageLoader.displayImage(strPath, (ImageView)convertView.findViewById(R.id.imgGalleryPhoto), options, null);
				}
				catch (Exception e)
				{

				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}

			convertView.setTag(id);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					m_nSelectedDirId = (Integer)v.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);

					// A negative id means all photos; an unknown folder id ends the click and
					// leaves the grid as it was.
					if (m_nSelectedDirId >= 0)
					{
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						if (m_curDir == null) return;

						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					}
					else
					{
						txtDetailTitle.setText("모든 사진");
					}
					m_arrFileIndexs.clear();

					int nFileCntInDir = 0;
					nFileCntInDir = GalleryContents.galleryFiles.size();

					// Scans every gallery file and keeps those of the chosen folder, or all of
					// them for id -1; the indexes stay in gallery order until makeImageData sorts
					// them.
					for(int a = 0; a < nFileCntInDir; a++) {

						GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(a);

						if (m_nSelectedDirId < 0) {
							m_arrFileIndexs.add(a);
						}
						else if(file.m_nDirId == m_nSelectedDirId) {

							m_arrFileIndexs.add(a);
						}
					}
					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					mRecyclerView.scrollToPosition(0);

					makeImageData(m_nSortType);

				}
			});

			// The thumbnail gets the same tag and handler, so a tap on the picture acts like a tap
			// on the row.
			convertView.findViewById(R.id.imgGalleryPhoto).setTag(id);

			convertView.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					m_nSelectedDirId = (Integer)v.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);

					if (m_nSelectedDirId >= 0)
					{
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						if (m_curDir == null) return;

						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);

					}
					else
					{
						txtDetailTitle.setText("모든 사진");
					}
					m_arrFileIndexs.clear();

					int nFileCntInDir = 0;
					nFileCntInDir = GalleryContents.galleryFiles.size();

					for(int a = 0; a < nFileCntInDir; a++) {

						GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(a);

						if (m_nSelectedDirId < 0) {
							m_arrFileIndexs.add(a);
						}
						else if(file.m_nDirId == m_nSelectedDirId) {
							m_arrFileIndexs.add(a);
						}
					}
					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);

				}
			});

			// Auto-click rule: row 0 is clicked on the first build or when all photos was the last
			// choice; otherwise the row whose id equals m_nSelectedDirId is clicked. Row 0's id is
			// -1, so it never matches a folder id.
			if((isFirst == false && m_nSelectedDirId >= 0) || a != 0)
			{
				if(id == m_nSelectedDirId)
				{
					convertView.callOnClick();
				}
			}
			else
			{
				convertView.callOnClick();
				isFirst = false;
			}

			// The last row hides its splitter.
			if(a == nTotalItemCount)
				convertView.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);


			layoutList.addView(convertView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Draws the frame with the current picks: slot a takes the selection whose ImageNo is a, empty
	 * slots stay null, and GlobalFunction.getAluminumBitmap composes them with the frame file into
	 * imgView.
	 */
	private void showPreviewImage()
	{
		ArrayList<ImageFile> previewImage = new ArrayList<>();
		previewImage.clear();

		ArrayList<SelThumb> selThums = new ArrayList<>();
		selThums.clear();
		// With selections holding ImageNo 0 and 2 in a three-slot frame, the list becomes first
		// pick, null, second pick.
		for(int a = 0; a < IMG_COUNT; a++) {
			boolean isSet = false;
			for(int b = 0; b < PhotoImageContents.selectedThumbIds.size(); b++){
				SelThumb selectedId = PhotoImageContents.selectedThumbIds.get(b);
				if(selectedId.ImageNo == a) {
					selThums.add(selectedId);
					isSet = true;
					break;
				}
			}

			if(isSet == false)
				selThums.add(null);
		}

		for(int a = 0; a < selThums.size(); a++){
			if(selThums.get(a) == null)
				previewImage.add(null);
			else {
				SelThumb selectedId = selThums.get(a);
				ImageFile imgFile = new ImageFile();
				imgFile.mIsLow = selectedId.IsLow;
				if (selectedId.Type == 0) {
					GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(selectedId.ThumbIds);
					imgFile.setLocalPath(file.m_strFullPath);
					imgFile.m_nThumbId = file.m_lThumbnailId;
					imgFile.m_bSNS = false;

					// Phone files get their rotation and size read here; SNS entries only point at
					// the saved local file.
					imgFile.setInitRotationAndImageSize();
				} else {
					// An SNS selection whose thumbnail id does not index the current file list
					// adds no entry.
					if(PhotoImageContents.SNS.elementAt(selectedId.Type).SNSFiles.size() <= selectedId.ThumbIds.intValue())
						continue;
					SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(selectedId.Type).SNSFiles.elementAt(selectedId.ThumbIds.intValue());
					imgFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type]+file.m_strName);
					imgFile.m_nThumbId = file.m_lThumbnailId;
					imgFile.m_bSNS = true;
				}
				previewImage.add(imgFile);
			}
		}

		// The frame image is chosen by the size, type, direction and option of the current frame.
		String frameFile = AluminumFrameServerXML.getFile(currentFrame.size, currentFrame.type, currentFrame.direction, currentFrame.option, this);
		Bitmap bmp = GlobalFunction.getAluminumBitmap(0,this, mPageTemplate, previewImage, frameFile, currentFrame.size);

		// The bitmap is set only when drawing produced one that is not recycled; otherwise the old
		// image stays.
		if (bmp != null && bmp.isRecycled() == false)
			imgView.setImageBitmap(bmp);

		imgView.setAdjustViewBounds(true);
		
		// 35 dp of horizontal padding on each side.
		int margin = Utils.convertDipToPixels(this, 35);
		imgView.setPadding(margin, 0, margin, 0);
	}

	/**
	 * Handles buttons and title taps. Each SNS button either starts a login, when its source has
	 * no images yet, or shows that source's files.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnNext:
				// Next only proceeds with every slot filled.
				if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT)
				{
					new ConfirmDlg(AluminumSelectImageActivity.this, IMG_COUNT+"장을 선택해 주십시오.").show();
					return;
				}
				onNext();
				break;
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnSNSPhone:
			case R.id.txtDetailTitle:
				// With the panel open, the title reopens the current source: GalleryList for the
				// phone, or the matching SNS button handler. With the panel closed, it opens the
				// panel and hides the preview and the grid.
				if(isFolder)
				{
					isFolder = false;
					if(m_nFromSNS == SNS_PHONE)
					{

						GalleryList();
					}
					else if(m_nFromSNS == SNS_KAKAO)
					{
						onClick(findViewById(R.id.btnSNSKakao));

					}
					else if(m_nFromSNS == SNS_GOOGLE)
					{
						onClick(findViewById(R.id.btnSNSGoogle));
					}
					else if(m_nFromSNS == SNS_FACEBOOK)
					{
						onClick(findViewById(R.id.btnSNSFacebook));
					}
					else if(m_nFromSNS == SNS_INSTAGRAM)
					{
						onClick(findViewById(R.id.btnSNSInstagram));
					}
				}
				else
				{
					layoutSubPhone.setVisibility(View.VISIBLE);
					txtDetailTitle.setText("모든 사진");
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);

					btnUpDownPreview.setVisibility(View.GONE);
					layoutPreview.setVisibility(View.GONE);
					layoutImage.setVisibility(View.GONE);
					layoutSNSBottom.setVisibility(View.VISIBLE);
					isFolder = true;
				}
				break;
			case R.id.btnSNSKakao:
				isFolder = false;
				// Image_count 0 means this source has no loaded images, so the login activity
				// opens; onActivityResult then shows the source with the same steps as the else
				// branch.
				if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0)
				{
					startActivityForResult(new Intent(AluminumSelectImageActivity.this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
					overridePendingTransition(0, 0);
				}
				else
				{
					m_nFromSNS = SNS_KAKAO;
					txtDetailTitle.setText("카카오스토리");
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					layoutSNSBottom.setVisibility(View.GONE);

					// SNS files are listed in their stored order; makeImageData does not sort
					// non-phone sources.
					m_arrFileIndexs.clear();
					for(int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++)
					{
						m_arrFileIndexs.add(a);
					}
					makeImageData(0);
				}
				break;
			case R.id.btnSNSGoogle:
				isFolder = false;
				if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0)
				{
					startActivityForResult(new Intent(AluminumSelectImageActivity.this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
					overridePendingTransition(0, 0);
				}
				else
				{
					m_nFromSNS = SNS_GOOGLE;
					txtDetailTitle.setText("구글드라이브");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);

					m_arrFileIndexs.clear();
					for(int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++)
					{
						m_arrFileIndexs.add(a);
					}
					makeImageData(0);
				}
				break;
			case R.id.btnSNSFacebook:
				isFolder = false;
				if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0)
				{
					startActivityForResult(new Intent(AluminumSelectImageActivity.this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
					overridePendingTransition(0, 0);
				}
				else
				{
					m_nFromSNS = SNS_FACEBOOK;
					txtDetailTitle.setText("페이스북");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);

					m_arrFileIndexs.clear();
					for(int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++)
					{
						m_arrFileIndexs.add(a);
					}
					makeImageData(0);
				}
				break;
			case R.id.btnSNSInstagram:
				isFolder = false;
				if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0)
				{
					startActivityForResult(new Intent(AluminumSelectImageActivity.this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
					overridePendingTransition(0, 0);
				}
				else
				{
					m_nFromSNS = SNS_INSTAGRAM;
					txtDetailTitle.setText("인스타그램");
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.GONE);
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutSNSBottom.setVisibility(View.GONE);

					m_arrFileIndexs.clear();
					for(int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++)
					{
						m_arrFileIndexs.add(a);
					}
					makeImageData(0);
				}
				break;
			// Switches between preview and strip and refreshes whichever becomes visible.
			case R.id.btnUpDownPreview:
				if(UpDownStatus == true) {
					layoutPreview.setVisibility(View.GONE);
					layoutBottom.setVisibility(View.VISIBLE);

					btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
					UpDownStatus = false;

					showSelInfo();
				}
				else {
					layoutPreview.setVisibility(View.VISIBLE);
					layoutBottom.setVisibility(View.GONE);

					btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
					UpDownStatus = true;

					showPreviewImage();
				}
				break;
			// Counts the files to walk for the current source or folder, then starts the onSelect
			// run at position 0 with auto-accept off.
			case R.id.btnAllSelect:
				if(m_nFromSNS != SNS_PHONE)
				{
					nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
				}
				else
				{
					if(m_nSelectedDirId < 0)
						nFileCntInDir = GalleryContents.galleryFiles.size();
					else
						nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
				}

				ALL_SKIP = false;
				onSelect(0);

				break;
			case R.id.btnAllRemoveSelected:

				// Clears each picked file's flag, frees the first page's slots and clears all
				// header marks before emptying the shared list; the files can only be reached
				// through the list, so this must run before the clear.
				for(SelThumb tempThum : PhotoImageContents.selectedThumbIds)
				{
					if(tempThum.Type == 0)
					{
						GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(tempThum.ThumbIds);
						file.m_bSelected = false;
					}
					else
					{
						SNSContents.SNSImageFile image_file = PhotoImageContents.SNS.elementAt(tempThum.Type).SNSFiles.elementAt(tempThum.ThumbIds.intValue());
						image_file.m_bSelected = false;
					}
				}
				for(int a = 0; a < IMG_COUNT; a++) {
					select_Image_status.get(0).set(a, false);
				}

				for(int a = 0; a < data.size(); a++){
					if(data.get(a).isAllSelect()){
						data.get(a).setAllSelect(false);
					}
				}

				ALL_SKIP = false;
				ALL_Apply = false;
				Allow = false;

				PhotoImageContents.selectedThumbIds.clear();
				showGridView();
				showSelInfo();


				break;

			// The chosen sort index is kept for later folder clicks and applied at once.
			case R.id.txtSortType:
				AlertDialog.Builder adb = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				adb.setTitle("정렬방식선택");
				adb.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_nSortType = which;
						makeImageData(m_nSortType);
					}
				});
				adb.create().show();
				break;
		}
	}

	/**
	 * Cycles the twelve copying frames every 100 ms until removeMessages(0) is called, and stops
	 * by itself when imgApplying is not in the layout.
	 */
	private Handler mApplyingImageHandler = new Handler()
	{
		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg)
		{
			if (findViewById(R.id.imgApplying) == null) {
				return;
			}
			// The pre-increment makes copying_02 the first frame shown; after copying_12 the index
			// wraps to 0.
			if(++imageIdx == 12)
			{
				imageIdx = 0;
			}

			switch(imageIdx)
			{
				case 0:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_01);
					break;
				case 1:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_02);
					break;
				case 2:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_03);
					break;
				case 3:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_04);
					break;
				case 4:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_05);
					break;
				case 5:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_06);
					break;
				case 6:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_07);
					break;
				case 7:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_08);
					break;
				case 8:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_09);
					break;
				case 9:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_10);
					break;
				case 10:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_11);
					break;
				case 11:
					((ImageView)findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_12);
					break;
			}

			mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * Fetches an SNS small image to a local file while showing the applying animation and blocking
	 * grid taps; the preview is redrawn once the task ends.
	 */
	private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {

		public String filePath;
		public String imageUrl;
		public int success;

		public DownloadThumbnail(String imageUrl, String filePath)
		{
			this.imageUrl = imageUrl;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute()
		{
			success = 0;

			if(findViewById(R.id.applyLayout)!=null) {
				findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
			}
			mApplyingImageHandler.sendEmptyMessage(0);

			OnTouch = false;

		}

		@Override
		protected Void doInBackground(Void... params) {

			File file = new File(filePath);
			// An existing file is reused without downloading.
			if(!file.exists())
			{
				Utils.downloadImage_with_Get(imageUrl, filePath);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(findViewById(R.id.applyLayout)!=null) {
				findViewById(R.id.applyLayout).setVisibility(View.GONE);
			}
			mApplyingImageHandler.removeMessages(0);

			if(IMG_COUNT > 1) {
				showPreviewImage();
			}
			OnTouch = true;

		}
	}

	/**
	 * Updates the count line and the strip of selected photos, and returns before touching the
	 * strip when txtSelInfo is not in the layout. The strip adapter is created once, with a delete
	 * listener that frees a slot.
	 */
	private void showSelInfo()
	{
		final HorizontalListView listview = (HorizontalListView)findViewById(R.id.selPhotoListView);

		if (findViewById(R.id.txtSelInfo) != null && PhotoImageContents.selectedThumbIds != null)
		{
			((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>"+PhotoImageContents.selectedThumbIds.size()+"</font>장 / <font color='#ffffff'>"+IMG_COUNT+"</font>장"));
		}
		else
			return;

		if(mSelectedPhotoAdapter == null)
		{
			View.OnClickListener onDeleteClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					SelThumb tag = (SelThumb)v.getTag();
					// Removes the selection and frees its slot before clearing the file's flag.
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, tag);
					select_Image_status.get(tag.PageNo).set(tag.ImageNo, false);
					
					if(tag.Type == 0)
					{
						GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(tag.ThumbIds);
						file.m_bSelected = false;

						// m_nGridPosition is only trusted when the grid shows the phone gallery
						// and the position is in range, is a photo entity and still points at this
						// same file; after a rebuild for another folder or sort it may point
						// elsewhere.
						if(m_nFromSNS == SNS_PHONE && file.m_nGridPosition >= 0 && file.m_nGridPosition < data.size()
								&& data.get(file.m_nGridPosition).getItemType() == 2
								&& GalleryContents.galleryFiles.elementAt(data.get(file.m_nGridPosition).getData()) == file)
							checkAllSelected(data.get(file.m_nGridPosition).headerIndex);
					}
					else
					{
						PhotoImageContents.SNS.elementAt(tag.Type).SNSFiles.get(tag.ThumbIds.intValue()).m_bSelected = false;
					}

					showGridView();
					showSelInfo();
				}
			};

			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, onDeleteClickListener, options, imageLoader);
			listview.setAdapter(mSelectedPhotoAdapter);
		}
		mSelectedPhotoAdapter.notifyDataSetChanged();

		// 선택한 사진 목록의 끝으로 스크롤
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// Posted after 300 ms so it runs after notifyDataSetChanged; it scrolls 80 dp per
				// selection, so three selections scroll 240 dp converted to pixels.
				listview.scrollTo(Utils.convertDipToPixels(AluminumSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
				return true;
			}
		});

		handler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Fills free slots without dialogs, taking in list order each photo that meets every limit and
	 * skipping the rest. onSelect calls it once the user chose to skip all dialogs.
	 */
	private void selAllFiles()
	{
		if(m_nFromSNS != SNS_PHONE)
		{
			nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		}
		else if(m_nSelectedDirId < 0)
			nFileCntInDir = GalleryContents.galleryFiles.size();
		else
			nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);


		// Stops as soon as every slot is filled.
		for(int a = 0; a < nFileCntInDir; a++)
		{
			if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
				break;

			PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();

			int width = -1, height = -1;
			String strFileExtension = "";
			long lFileSize = 0;

			SNSContents.SNSImageFile imageFile = null;
			GalleryContents.GalleryFile galleryFile = null;
			if(m_nFromSNS == 0) {

				galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(a));
				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}
				width = galleryFile.m_nWidth;
                height = galleryFile.m_nHeight;
				selectedId.Type = 0;
                selectedId.ThumbIds = galleryFile.m_lThumbnailId;
                strFileExtension = galleryFile.m_strFileExtension;

                lFileSize = galleryFile.m_lSize;
			}
			else
			{
				// SNS files are taken by loop position, which equals the file index because
				// m_arrFileIndexs lists SNS files in order.
				imageFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(a);
                width = imageFile.m_nWidth;
                height = imageFile.m_nHeight;
				selectedId.Type = m_nFromSNS;
                selectedId.ThumbIds = imageFile.m_lThumbnailId;
                strFileExtension = imageFile.m_strFileExtension;

                lFileSize = 30 * 1024 * 1024;
			}
			
			int page_Num = 0;
			int image_Num = 0;
			// Only row 0 of the slot map is searched; if no slot is free, image_Num stays 0.
			for(int b = 0; b < IMG_COUNT; b++)
			{
				if(select_Image_status.get(0).get(b) == false)
				{
					image_Num = b;
					break;
				}
			}
			
			int minWidth = MinWidHet.get(page_Num).get(image_Num).MinWidth;
			int minHeight = MinWidHet.get(page_Num).get(image_Num).MinHeight;

			if(PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId) == false)
			{
				// Turns the photo's size to match the slot: when the photo's long side runs the
				// other way from the slot's, width and height are swapped. A 4000 by 3000 photo
				// for a 1200 by 1800 slot is tested as 3000 by 4000.
				if((width > height && minWidth < minHeight) || (width < height && minWidth > minHeight))
				{
					int nTemp = height;
					height = width;
					width = nTemp;
				}
				// Accepts only photos that meet both minimums, have one of the five formats, are
				// at most 13000 pixels a side and at most 30 MB; anything else is skipped without
				// notice.
				if(width >= minWidth && height >= minHeight
						&& (strFileExtension.toLowerCase().equals("jpg") || strFileExtension.toLowerCase().equals("jpeg") || strFileExtension.toLowerCase().equals("png") || strFileExtension.toLowerCase().equals("heic") || strFileExtension.toLowerCase().equals("heif"))
						&& width <= 13000 && height <= 13000 && lFileSize <= 30 * 1024 * 1024)
				{
					selectedId.PageNo = page_Num;
					selectedId.ImageNo = image_Num;

					PhotoImageContents.selectedThumbIds.add(selectedId);
					select_Image_status.get(page_Num).set(image_Num, true);


					if(m_nFromSNS == 0)
					{
						galleryFile.m_bSelected = true;
					}
					else
					{
						imageFile.m_bSelected = true;
					}
				}
			}

			// The header of each scanned photo is refreshed, whether the photo was taken or not.
			checkAllSelected(data.get(getPositionOfEntity(a)).headerIndex);
		}

		showGridView();
		showSelInfo();

	}

	/**
	 * Handles returns from the zoom viewer and the login screens; nothing happens unless the
	 * result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {

				if(IMG_COUNT == 1){
					if(PhotoImageContents.selectedThumbIds.size() == 1){
						onNext();
						return;
					}

				}

				// The slot map sent back by the viewer replaces select_Image_status.
				select_Image_status = (ArrayList) data.getSerializableExtra("SelectStatus");
				showGridView();

				if(UpDownStatus == false)
					showSelInfo();

			} else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				m_nFromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++) {
					m_arrFileIndexs.add(a);
				}
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				m_nFromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++) {
					m_arrFileIndexs.add(a);
				}
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				m_nFromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++) {
					m_arrFileIndexs.add(a);
				}
				makeImageData(0);
			} else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				m_nFromSNS = SNS_INSTAGRAM;
				txtDetailTitle.setText("인스타그램");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++) {
					m_arrFileIndexs.add(a);
				}
				makeImageData(0);
			}
		}
	}

	/**
	 * Builds currentFrame.m_vtPhotoFiles in slot order from the selections and opens the editor,
	 * first downloading the originals of SNS picks that are not saved locally.
	 */
	void onNext()
	{
		ArrayList<String> url_List = new ArrayList<>();
		ArrayList<String> filePath = new ArrayList<>();
		for(int a = 0; a < PhotoImageContents.selectedThumbIds.size(); a++) {
			SelThumb selectedId = PhotoImageContents.selectedThumbIds.get(a);
			if (selectedId.Type != 0) {
				SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(selectedId.Type).SNSFiles.elementAt(selectedId.ThumbIds.intValue());
				
				File tempFile = new File(GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + file.m_strName);
				// Only SNS originals missing on disk are queued; url_List and filePath stay
				// index-aligned for DownloadImage.
				if (!FileManager.isFileExist(tempFile)) {
					url_List.add(file.m_strOriginalUrl);
					filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + file.m_strName);
				}
			}
		}
		
		ArrayList<SelThumb> selThums = new ArrayList<>();
		selThums.clear();
		// Slot a takes the selection with ImageNo a, and a slot without one adds null; the number
		// of slots walked equals the number of selections.
		for(int a = 0; a < PhotoImageContents.selectedThumbIds.size(); a++) {
			boolean isSet = false;
			for(int b = 0; b < PhotoImageContents.selectedThumbIds.size(); b++){
				SelThumb selectedId = PhotoImageContents.selectedThumbIds.get(b);
				if(selectedId.ImageNo == a) {
					selThums.add(selectedId);
					isSet = true;
					break;
				}
			}

			if(isSet == false)
				selThums.add(null);
		}

		for(int a = 0; a < selThums.size(); a++){

			if(selThums.get(a) == null) {
				currentFrame.m_vtPhotoFiles.add(null);
			}
			else {
				ImageFile imgFile = new ImageFile();
				SelThumb selectedId = selThums.get(a);
				if (selectedId.Type == 0) {
					GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(selectedId.ThumbIds);

					imgFile.m_nThumbId = file.m_lThumbnailId;
					imgFile.m_strFilePath = file.m_strFullPath;
					// Phone photos take their EXIF orientation as rotation, and their pixel size
					// is read on demand.
					imgFile.m_nRotation = Utils.GetExifOrientation(file.m_strFullPath);
					if (file.m_nWidth == 0 || file.m_nHeight == 0) {
						file.setImageSizeFromFile();
						file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
					}
					imgFile.mWidth = file.m_nWidth;
					imgFile.mHeight = file.m_nHeight;

				} else {
					SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(selectedId.Type).SNSFiles.get(selectedId.ThumbIds.intValue());

					imgFile.m_nThumbId = file.m_lThumbnailId;
					imgFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + file.m_strName;
					// For SNS photos the rotation is read from the saved file, again after the
					// download when there is one.
					imgFile.m_nRotation = Utils.GetExifOrientation(imgFile.m_strFilePath);
					imgFile.mWidth = file.m_nWidth;
					imgFile.mHeight = file.m_nHeight;
				}

				currentFrame.m_vtPhotoFiles.add(imgFile);
			}
		}
		
		// When downloads are needed, DownloadImage opens the editor after they finish; otherwise
		// the editor opens now.
		if(url_List.size() > 0) {
			DownloadImage downloadImage = new DownloadImage();
			downloadImage.url_List = url_List;
			downloadImage.filePath = filePath;
			
			downloadImage.execute();
		}
		else {
			
			// The editor's static template is set before the activity starts, and this screen
			// finishes.
			AluminumEditActivity.mPageTemplate = currentFrame.initFrame(this);
			Intent intent = new Intent(AluminumSelectImageActivity.this, AluminumEditActivity.class);
			intent.putExtra("AluminumFrame",currentFrame);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Asks before leaving; on yes it returns to the design screen with the frame size and clears
	 * the shared selection list, on no nothing changes.
	 */
	@Override
	public void onBackPressed()
	{
		Confirm2Dlg dlg = new Confirm2Dlg(AluminumSelectImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg = (Confirm2Dlg)dialog;
				if(dlg.mIsDirty)
				{
					isLoading = false;
					Intent intent = new Intent(AluminumSelectImageActivity.this, AluminumFrameDesignSelectActivity.class);
					intent.putExtra("size", currentFrame.size);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});

	}

	/**
	 * Skips the first resume because onCreate's handler chain loads the gallery; later resumes
	 * rebuild the folder list only when reLoadGallery returns true.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if(!mFirstLoad)
		{
			if(reLoadGallery())
				GalleryList();
		}
		else
			mFirstLoad = false;
	}

	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	/**
	 * Header whose photos the day task is filling; set by clickHeader.
	 */
	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
	/**
	 * One step of the header fill. doInBackground does nothing, so the work runs in onPostExecute
	 * on the main thread. Each step makes a new dialog whose dismiss listener starts the next
	 * step, looping until the header's photos or the slots run out.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void>
	{
		private PhotoCheckDlg photoCheckDlg;
		@Override
		protected void onPreExecute() {
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			mloadingImageHandler.sendEmptyMessage(0);

			photoCheckDlg = new PhotoCheckDlg(AluminumSelectImageActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.galleryFile = null;
			photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotoCheckDlg photoCheckDlg = (PhotoCheckDlg) dialog;
					if (photoCheckDlg.mIsDirty) {

						// On accept, the photo goes into the first free slot with IsLow set.
						int page_Num = 0;
						int image_Num = 0;
						boolean isFull = false;
						for(int a = 0; a < select_Image_status.size(); a++)
						{
							for(int b = 0; b < select_Image_status.get(a).size(); b++)
							{
								if(select_Image_status.get(a).get(b) == false)
								{
									page_Num = a;
									image_Num = b;
									isFull = true;
									break;
								}
							}

							if(isFull == true)
								break;
						}
						photoCheckDlg.galleryFile.m_bSelected = true;
						SelThumb selectedId = new SelThumb();
						selectedId.Type = m_nFromSNS;
						selectedId.ThumbIds = photoCheckDlg.galleryFile.m_lThumbnailId;
						selectedId.IsLow = true;
						selectedId.PageNo = page_Num;
						selectedId.ImageNo = image_Num;
						PhotoImageContents.selectedThumbIds.add(selectedId);

						select_Image_status.get(page_Num).set(image_Num, true);

						// Choosing ALL_Select sets ALL_SKIP, so later low photos under this header
						// are taken without a dialog.
						if (photoCheckDlg.ALL_Select == true)
							ALL_SKIP = true;
						else
							ALL_SKIP = false;

					}
					// The queued photo is counted off whether it was accepted or not, then the
					// next step starts.
					m_nDayPhotoCount--;
					new SelectAllPhotoOfDayTask().execute();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			selectAllPhotoOfDay(photoCheckDlg);
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);

			// The dialog shows only when selectAllPhotoOfDay queued a low photo.
			if(photoCheckDlg.galleryFile != null)
				photoCheckDlg.show();

			// When done, the header mark is recomputed through the header of its first photo and
			// the views refresh.
			if(m_nDayPhotoCount == 0 ||
					PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
			{
				ALL_SKIP = false;
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);

				showGridView();
				showSelInfo();
			}
		}
	}


	/**
	 * Downloads sequentially. A failed URL leaves success unchanged, and the screen then stays
	 * open instead of opening the editor.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void> {
		/**
		 * Local targets, index-aligned with url_List; onNext sets both before execute.
		 */
		public ArrayList<String> filePath = new ArrayList<>();
		public ArrayList<String> url_List = new ArrayList<>();
		/**
		 * Number of files written, compared with filePath.size once the loop ends.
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
		protected Void doInBackground(Void... arg0) {
			for(int a = 0; a < filePath.size(); a++) {
				DownloadFromUrl(url_List.get(a), filePath.get(a));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			if (success != filePath.size()) {
				Toast.makeText(AluminumSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				// The frame's photo list is emptied, because onNext appends to it and a retry
				// would otherwise add the photos twice.
				currentFrame.m_vtPhotoFiles.clear();
				return;
			}

			// Only entries whose path was just downloaded get their rotation read again.
			for (ImageFile frameFile : currentFrame.m_vtPhotoFiles) {
				if (frameFile != null && filePath.contains(frameFile.m_strFilePath))
					frameFile.m_nRotation = Utils.GetExifOrientation(frameFile.m_strFilePath);
			}

			AluminumEditActivity.mPageTemplate = currentFrame.initFrame(AluminumSelectImageActivity.this);
			Intent intent = new Intent(AluminumSelectImageActivity.this, AluminumEditActivity.class);
			intent.putExtra("AluminumFrame",currentFrame);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

		public void DownloadFromUrl(String urlStr, String filePath) {

			try {
				URL url = new URL(urlStr);
				File file = new File(filePath);

				InputStream is = url.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				try {
					/**
					 * Read bytes to the Buffer until there is nothing more to read(-1).
					 */
					ByteArrayBuffer baf = new ByteArrayBuffer(50);

					int current = 0;
					// Reads one byte at a time into a buffer that starts at 50 bytes, then writes
					// the whole file at once; success counts a file only after that write ends
					// without an IOException.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(baf.toByteArray());
					} finally {
						fos.close();
					}
					success ++;
				} finally {
					bis.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Collects Instagram image URLs, sizes, dates and ids into the activity's lists, paging
	 * through /me/media until limitCnt, the account's media_count or the last page is reached. It
	 * then rebuilds the Instagram SNS file list from those lists on the main thread.
	 */
	public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long>
	{
		public LoadingDialog m_dlgWait = null;
		/**
		 * Cleared when a page fails to parse or the task throws; onPostExecute then shows a
		 * message and finishes the screen.
		 */
		public boolean instagramStatus = true;
		@Override
		protected void onPreExecute() {
			loadingFlag = true;


			try {
				m_dlgWait = new LoadingDialog(AluminumSelectImageActivity.this);
				m_dlgWait.show();
			} catch (Exception e) {
			}
		}



		@Override
		protected Long doInBackground(URL... params) {

			try {
				int photoCount = 0;
				List<NameValuePair> params_1 = new ArrayList<NameValuePair>();

				InstagramRequest request = new InstagramRequest(m_InstagramSession);
				params_1.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));

				String response_1 = request.createRequest("GET", "/me", params_1);
				JSONObject jsonObj_1 = null;

				// media_count from /me bounds the paging loop; an empty response or a missing
				// field leaves it 0, and then the loop ends after its first pass.
				if (!response_1.equals("")) {
					jsonObj_1 = (JSONObject) new JSONTokener(response_1).nextValue();

					if (jsonObj_1.has("id"))
						jsonObj_1.getString("id");

					if (jsonObj_1.has("media_count"))
						photoCount = jsonObj_1.getInt("media_count");
				}
				params_1.clear();
				// Each page asks for 100 items with image URLs, timestamps and carousel children.
				params_1.add(new BasicNameValuePair("limit", String.valueOf(100)));
				params_1.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

				String response_2 = new InstagramRequest(m_InstagramSession).createRequest("GET", "/me/media", params_1);
				response_2 = response_2.replace("\n", "").replace("\r", "");
				boolean loadNextPage  = false;


				// Repeats while fewer than limitCnt and fewer than media_count photos are
				// collected and a next page exists.
				do {
					if (!response_2.equals("")) {

						response_2 = response_2.replace("\n", "").replace("\r", "");

						JSONObject jsonObj_2 = null;

						try {
							jsonObj_2 = (JSONObject) new JSONTokener(response_2).nextValue();
						}
						catch (Exception e)
						{
							instagramStatus = false;
						}
						

						// The next page is fetched before this page's items are read and becomes
						// the input of the next pass. getJSONObject throws when paging is absent,
						// which ends the task through the outer catch with instagramStatus false.
						JSONObject paging = null;
						if(jsonObj_2 != null)
							paging= jsonObj_2.getJSONObject("paging");

						if(paging!=null && paging.has("next")){
							loadNextPage = true;
							String nextPageUrl = paging.getString("next");
							response_2 = Utils.getHttp(AluminumSelectImageActivity.this, nextPageUrl);
						}
						else
							loadNextPage = false;
						
						int media_count = 0;
						JSONArray jsonArr = null;
						
						if(jsonObj_2 != null) {
							jsonArr = jsonObj_2.getJSONArray("data");
							media_count = jsonArr.length();
						}
						// Items are added until photoList reaches limitCnt; ids already in idList
						// are skipped.
						if (photoList.size() < limitCnt && jsonArr != null) {
							for (int i = 0; i < media_count; i++) {
								String id = "";
								if(photoList.size() >= limitCnt)
									break;

								id = jsonArr.getJSONObject(i).getString("id");

								// An id or URL already collected is skipped. This keeps the
								// "load more" calls from appending duplicates.
								if (idList.contains(id))
									continue;

								JSONObject jsonObj = jsonArr.getJSONObject(i);

								String type = jsonObj.getString("media_type");
								if (type.equals("IMAGE")) {
									String url = jsonObj.getString("media_url");

									if (photoList.contains(url))
										continue;
									photoList.add(url);

									int width = 0, height = 0;
									// Only each image's header is read, to learn its width and
									// height.
									int[] size = readImageSize(url);
									
									width = size[0];
									widthList.add(width);

									height = size[1];
									heightList.add(height);

									photothumb_List.add(url);

									String TimeStamp = jsonObj.getString("timestamp");
									// The timestamp is reformatted to a yyyy.MM.dd string, later
									// stored as m_strTakenDate.
									Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(TimeStamp);
					                String strDate = new SimpleDateFormat("yyyy.MM.dd").format(date);

					                photoDateList.add(strDate);

					                String strID = jsonObj.getString("id");
					                idList.add(strID);
								} else if (type.equals("CAROUSEL_ALBUM")) {

									String TimeStamp = jsonObj.getString("timestamp");
									Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(TimeStamp);
					                String strDate = new SimpleDateFormat("yyyy.MM.dd").format(date);


					                String strID = jsonObj.getString("id");
					                if (jsonObj.has("children")) {
										JSONObject jsonChild = jsonObj.getJSONObject("children");
										JSONArray jsonChildArr = jsonChild.getJSONArray("data");
										
										for(int j = 0; j < jsonChildArr.length(); j++) {

											if(photoList.size() >= limitCnt)
												break;
											
											JSONObject json = jsonChildArr.getJSONObject(j);

											json.getString("id");
											String childType = json.getString("media_type");
											if(childType.equals("IMAGE"))
											{
												String url = json.getString("media_url");

												if (photoList.contains(url))
													continue;

												photoList.add(url);

												int width = 0, height = 0;
												int[] size = readImageSize(url);
												
												width = size[0];
												widthList.add(width);

												height = size[1];
												heightList.add(height);
												
												photothumb_List.add(url);
							                	photoDateList.add(strDate);

							                	// Child entries are keyed by the parent id plus _
							                	// and the child position; the parent id itself is
							                	// not stored, so a repeated carousel is filtered by
							                	// URL instead.
							                	idList.add(strID + "_" + j);
											}
										}
									}

								}
							}

						}
					}
					else
						loadNextPage = false;

				} while (photoList.size() < limitCnt && photoList.size() < photoCount && loadNextPage);
			}
			catch (Exception e) {

				instagramStatus =false;
				
				e.printStackTrace();
			}

			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result)
		{
			try {
				if(m_dlgWait !=null) {
					m_dlgWait.dismiss();
				}

				// On failure the screen closes instead of showing a partial list.
				if(!instagramStatus)
				{
					Toast.makeText(AluminumSelectImageActivity.this,"인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다",Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				if (photoList == null)
					Log.d("Instagram", "No Photos Available");
				else {

					// The lists keep every page loaded so far, so the Instagram file list is
					// rebuilt whole and thumbnail ids are list positions 0 to n-1.
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

					for (int i = 0; i < photoList.size(); i++) {
						Log.d("Instagram", "URL:" + photoList.get(i));
						SNSContents.SNSImageFile file = new SNSContents.SNSImageFile();
						file.m_lThumbnailId = i;
						file.m_sId = idList.get(i);
						file.m_strOriginalUrl = photoList.get(i);
						file.m_strMediumUrl = photothumb_List.get(i);
						file.m_strSmallUrl = photothumb_List.get(i);
						// Local name: the URL without its query, minus its first seven characters,
						// with slashes turned into underscores; the extension is what follows the
						// last dot of that path.
						file.m_strName = file.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
						String[] strs = file.m_strOriginalUrl.split("\\?");
						file.m_strFileExtension = strs[0].substring(strs[0].lastIndexOf(".") + 1);
						file.m_nWidth = widthList.get(i).intValue();
						file.m_nHeight = heightList.get(i).intValue();

						file.m_strTakenDate = photoDateList.get(i);
						
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);
					}

					m_arrFileIndexs.clear();
					// The index list is rebuilt for m_nFromSNS, which is Instagram when more is
					// loaded by scrolling.
					for (int a = 0; a < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); a++) {
						m_arrFileIndexs.add(a);
					}
					makeImageData(0);
					loadingFlag = false;
				}
			}
			catch (Exception e)
			{

			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Runs on the main thread from the task's onPostExecute. It picks photos under mSelectedHeaderEntity until
	 * the slots fill or the header runs out. It stops at the first photo that is valid but below
	 * the slot minimum and hands that photo to photoCheckDlg. The dismiss listener then resumes by
	 * starting a new task.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg photoCheckDlg)
	{
		// Nothing to do when every slot is filled.
		if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
			return;

		while(m_nDayPhotoCount > 0)
		{
			// m_nDayPhotoCount counts the header's photos still to handle, so size minus it walks
			// dataList from the front: with 5 photos, 5 left reads index 0 and 2 left reads index
			// 3.
			int ind = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size()-m_nDayPhotoCount);

			int nFileIndex = mAdapter.getData().get(ind).getData();

			SelThumb selectedId = new PhotoImageContents.SelThumb();

			selectedId.Type = m_nFromSNS;
			GalleryContents.GalleryFile async_file = null;
			SNSContents.SNSImageFile image_file = null;
			if(m_nFromSNS == 0) {
				async_file = GalleryContents.galleryFiles.elementAt(nFileIndex);
				selectedId.ThumbIds = async_file.m_lThumbnailId;
			}
			else
			{
				image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nFileIndex);
				selectedId.ThumbIds = image_file.m_lThumbnailId;
			}

			// Photos already selected are only counted off.
			if(PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) < 0) {

				int width = -1, height = -1;
				String strFileExtension = "UNKNOWN";
				long lFileSize = 0;
				String strLocalPath = "";
				String strDownloadPath = "";

				if(selectedId.Type == 0)
				{
					if(async_file.m_nWidth == 0 || async_file.m_nHeight == 0)
					{
						async_file.setImageSizeFromFile();
						async_file.m_strPhotoDate = GlobalFunction.getPhotoDate(async_file.m_strFullPath);
					}
					width = async_file.m_nWidth;
					height = async_file.m_nHeight;
					strFileExtension = async_file.m_strFileExtension;
					strDownloadPath = async_file.m_strFullPath;
					lFileSize = async_file.m_lSize;
				}
				else
				{
					width = image_file.m_nWidth;
					height = image_file.m_nHeight;
					strFileExtension = image_file.m_strFileExtension;
					strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type]+image_file.m_strName;
					strDownloadPath = image_file.m_strOriginalUrl;
					new DownloadThumbnail(image_file.m_strSmallUrl, strLocalPath+"_.jpg").execute();

					lFileSize = 30 * 1024 * 1024;
				}
			
				if(width < 0 || height < 0)
					strFileExtension = "UNKNOWN";


				int page_Num = 0;
				int image_Num = 0;
				boolean isFull = false;
				for(int a = 0; a < select_Image_status.size(); a++)
				{
					for(int b = 0; b < select_Image_status.get(a).size(); b++)
					{
						if(select_Image_status.get(a).get(b) == false)
						{
							page_Num = a;
							image_Num = b;
							isFull = true;
							break;
						}
					}

					if(isFull == true)
						break;
				}

				int minWidth = MinWidHet.get(page_Num).get(image_Num).MinWidth;
				int minHeight = MinWidHet.get(page_Num).get(image_Num).MinHeight;

				// With ALL_SKIP set, invalid photos are skipped and every valid photo is taken,
				// marked IsLow when below the slot minimum.
				if (ALL_SKIP == true) {
					if (!strFileExtension.toLowerCase().equals("jpg") && !strFileExtension.toLowerCase().equals("jpeg") && !strFileExtension.toLowerCase().equals("png") && !strFileExtension.toLowerCase().equals("heic") && !strFileExtension.toLowerCase().equals("heif") || width > 13000 || height > 13000 || lFileSize > 30 * 1024 * 1024) {

						m_nDayPhotoCount--;

					}
					else {
						if (selectedId.Type == 0) {
							async_file.m_bSelected = true;
						} else {
							image_file.m_bSelected = true;
						}

						if (width < minWidth || height < minHeight) {
							selectedId.IsLow = true;
						}

						selectedId.PageNo = page_Num;
						selectedId.ImageNo = image_Num;

						PhotoImageContents.selectedThumbIds.add(selectedId);
						select_Image_status.get(page_Num).set(image_Num, true);

						m_nDayPhotoCount--;

						if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
							return;
					}
				}
				else{
					// Without it, invalid photos are skipped and photos meeting the minimum are
					// taken. The first valid photo below the minimum stops the walk; its count is
					// taken off in the dialog's dismiss listener, not here.
					if (!strFileExtension.toLowerCase().equals("jpg") && !strFileExtension.toLowerCase().equals("jpeg") && !strFileExtension.toLowerCase().equals("png") && !strFileExtension.toLowerCase().equals("heic") && !strFileExtension.toLowerCase().equals("heif") || width > 13000 || height > 13000 || lFileSize > 30 * 1024 * 1024) {

						m_nDayPhotoCount--;

					} else if (width >= minWidth && height >= minHeight) {

						if (selectedId.Type == 0) {
							async_file.m_bSelected = true;
						} else {
							image_file.m_bSelected = true;
						}

						if (width < minWidth || height < minHeight) {
							selectedId.IsLow = true;
						}

						selectedId.PageNo = page_Num;
						selectedId.ImageNo = image_Num;

						PhotoImageContents.selectedThumbIds.add(selectedId);
						select_Image_status.get(page_Num).set(image_Num, true);

						m_nDayPhotoCount--;

						if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
							return;

					} else {

						// Only the phone file is handed to the dialog, and the task shows the
						// dialog only when this is set.
						photoCheckDlg.galleryFile = async_file;
						photoCheckDlg.recommand_width = minWidth;
						photoCheckDlg.recommand_height = minHeight;
						photoCheckDlg.photo_width = width;
						photoCheckDlg.photo_height = height;
						photoCheckDlg.mSelThumsArray.add(strDownloadPath);
						photoCheckDlg.mSelReasons.add("LOW");


						return;
					}
				}
			}
			else
			{
				m_nDayPhotoCount--;
			}
		}
	}

	/**
	 * Sets a header's all-selected mark: true when every photo in its dataList is in the shared
	 * selection list, false at the first one that is not. A header with no photos is marked true.
	 */
	private void checkAllSelected(int nHeaderPosition){
		PinnedHeaderEntity<Integer> pinnedHeaderEntity = data.get(nHeaderPosition);
		int finded = 0;

		for(finded = 0; finded < pinnedHeaderEntity.dataList.size(); finded++){
			// ind is a file index of the current source; the key uses m_nFromSNS, so it must be
			// the source that built data.
			int ind = data.get(pinnedHeaderEntity.dataList.get(finded)).getData();
			SelThumb selectedId = new PhotoImageContents.SelThumb();
			selectedId.Type = m_nFromSNS;
			if(m_nFromSNS == 0)
				selectedId.ThumbIds = GalleryContents.galleryFiles.elementAt(ind).m_lThumbnailId;
			else
				selectedId.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(ind).m_lThumbnailId;

			if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId) < 0)
				break;
		}

		if (finded == pinnedHeaderEntity.dataList.size())
			pinnedHeaderEntity.setAllSelect(true);
		else
			pinnedHeaderEntity.setAllSelect(false);
	}

	/**
	 * Header tap: a fully selected header has all its photos deselected; otherwise the day task
	 * starts filling free slots from its photos.
	 */
	private void clickHeader(int position){
		PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(position);

		if(pinnedHeaderEntity.dataList.size() == 0)
			return;

		if(pinnedHeaderEntity.isAllSelect() == true)
		{
			pinnedHeaderEntity.setAllSelect(false);
			GalleryContents.GalleryFile file = null;
			SNSContents.SNSImageFile image_file = null;

			// The header's photos sit at position+1 to position+size, because makeImageData adds
			// them straight after their header.
			for(int a = 1; a <= pinnedHeaderEntity.dataList.size();a++){
				int ind = (Integer)((PinnedHeaderEntity)mAdapter.getData().get(position+a)).getData();

				SelThumb selectedId = new PhotoImageContents.SelThumb();
				selectedId.Type = m_nFromSNS;
				if(m_nFromSNS == 0) {
					file = GalleryContents.galleryFiles.elementAt(ind);
					selectedId.ThumbIds = file.m_lThumbnailId;
				}
				else
				{
					image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(ind);
					selectedId.ThumbIds = image_file.m_lThumbnailId;
				}

				int nSelIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
				if(nSelIdx >= 0)
				{
					selectedId = PhotoImageContents.selectedThumbIds.get(nSelIdx);
					if(selectedId.Type == 0)
						file.m_bSelected = false;
					else
						image_file.m_bSelected = false;


					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selectedId);
					select_Image_status.get(selectedId.PageNo).set(selectedId.ImageNo, false);

					// The views refresh after each removal, with the preview or the strip
					// following UpDownStatus.
					showGridView();
					if(UpDownStatus == true)
					{
						showPreviewImage();
					}
					else
						showSelInfo();


				}
			}
			showGridView();
		}
		else
		{
			if(PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
			{
				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
				return;
			}

			if(PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && pinnedHeaderEntity.dataList.size() != 0) {

				// mSelectedHeaderEntity and m_nDayPhotoCount drive the task chain; ALL_SKIP starts
				// off for each header.
				mSelectedHeaderEntity = pinnedHeaderEntity;
				m_nDayPhotoCount = pinnedHeaderEntity.dataList.size();

				ALL_SKIP = false;
				new SelectAllPhotoOfDayTask().execute();

			}
		}

	}

	/**
	 * Finds, by linear search, the data position of the photo entity whose file index equals
	 * m_arrFileIndexs at the given position; returns 0 when no entity matches.
	 */
	private int getPositionOfEntity(int position){
		int retPosition = 0;
		for(int a = 0; a < data.size(); a++) {
			if(data.get(a).getItemType() == 2 && m_arrFileIndexs.get(position).equals(data.get(a).getData())){
				retPosition = a;
				break;
			}
		}

		return retPosition;
	}

	/**
	 * One step of the select-all run over m_arrFileIndexs: the photo at no goes into the first
	 * free slot when it passes every check, and the next position is tried by recursion. The first
	 * failing photo opens PhotoLowDimensionDlg; closing it resumes at the next position, or hands
	 * the rest to selAllFiles when the user chose to skip all.
	 */
	private void onSelect(int no)
	{
		this.no = no;
		// Ends the run when the list or the slots run out.
		if(no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
		{
			showGridView();

			if(UpDownStatus)
				showPreviewImage();
			else
				showSelInfo();
			return;
		}

		// After skip-all, selAllFiles takes the remaining valid photos in one pass and the flag is
		// reset.
		if(ALL_SKIP) {
			selAllFiles();

			showGridView();

			if (UpDownStatus)
				showPreviewImage();
			else
				showSelInfo();

			ALL_SKIP = false;
			return;
		}
		else {
			PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();

			int width = -1, height = -1;
			long lFileSize = 0;
			String strFileExtension = "";
			String strLocalPath = "";
			GalleryContents.GalleryFile galleryFile = null;
			SNSContents.SNSImageFile image_file = null;

			if (m_nFromSNS == 0) {

				galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
				selectedId.ThumbIds = galleryFile.m_lThumbnailId;
				selectedId.Type = 0;

				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}
				width = galleryFile.m_nWidth;
				height = galleryFile.m_nHeight;
				strFileExtension = galleryFile.m_strFileExtension;
				strLocalPath = galleryFile.m_strFullPath;
				lFileSize = galleryFile.m_lSize;
			} else {
				image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
				selectedId.ThumbIds = image_file.m_lThumbnailId;
				selectedId.Type = m_nFromSNS;

				width = image_file.m_nWidth;
				height = image_file.m_nHeight;
				strFileExtension = image_file.m_strFileExtension;
				strLocalPath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + image_file.m_strName;
				lFileSize = 30 * 1024 * 1024;
			}

			int page_Num = 0;
			int image_Num = 0;
			boolean isFull = false;
			for (int a = 0; a < select_Image_status.size(); a++) {
				for (int b = 0; b < select_Image_status.get(a).size(); b++) {
					if (select_Image_status.get(a).get(b) == false) {
						image_Num = b;
						page_Num = a;
						isFull = true;
						break;
					}
				}

				if (isFull == true) {
					break;
				}
			}

			int minWidth = MinWidHet.get(page_Num).get(image_Num).MinWidth;
			int minHeight = MinWidHet.get(page_Num).get(image_Num).MinHeight;

			PhotoLowDimensionDlg photoCheckDlg = new PhotoLowDimensionDlg(AluminumSelectImageActivity.this);
			if (selectedId.Type == 0)
				photoCheckDlg.mFromSNS = false;
			else
				photoCheckDlg.mFromSNS = true;

			if (!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selectedId)) {
				// Here the larger side always goes to height before the minimum test, so 4000 by
				// 3000 is tested as 3000 by 4000.
				if (width > height) {
					int nTemp = height;
					height = width;
					width = nTemp;
				}
				// The order here is format, then below minimum, then above 13000, then above 30
				// MB; a queued reason opens the dialog further down.
				if (!strFileExtension.toLowerCase().equals("jpg") && !strFileExtension.toLowerCase().equals("jpeg") && !strFileExtension.toLowerCase().equals("png") && !strFileExtension.toLowerCase().equals("heic") && !strFileExtension.toLowerCase().equals("heif")) {
					photoCheckDlg.mSelThumsArray.add(strLocalPath);
					photoCheckDlg.mSelReasons.add("PNG");

                }
				else if (width < minWidth || height < minHeight) {
					photoCheckDlg.mSelThumsArray.add(strLocalPath);
					photoCheckDlg.mSelReasons.add("LOW");

				} else if (width > 13000 || height > 13000) {
					photoCheckDlg.mSelThumsArray.add(strLocalPath);
					photoCheckDlg.mSelReasons.add("HIGH");

				} else if (lFileSize > 30 * 1024 * 1024) {
					photoCheckDlg.mSelThumsArray.add(strLocalPath);
					photoCheckDlg.mSelReasons.add("SIZE");

				} else {

					if (selectedId.Type == 0) {
						galleryFile.m_bSelected = true;
					} else {
						image_file.m_bSelected = true;
					}

					selectedId.PageNo = page_Num;
					selectedId.ImageNo = image_Num;
					PhotoImageContents.selectedThumbIds.add(selectedId);
					select_Image_status.get(page_Num).set(image_Num, true);

					checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

					// Advances and recurses, one call level for each accepted photo.
					this.no++;

					if (this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
						ALL_SKIP = false;

						showGridView();

						if (UpDownStatus)
							showPreviewImage();
						else
							showSelInfo();
						return;
					} else {
						onSelect(this.no);
					}
				}
			} else {

				// An already selected photo is passed over and its header refreshed.
				this.no++;

				if (this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
					ALL_SKIP = false;

					showGridView();

					if (UpDownStatus)
						showPreviewImage();
					else
						showSelInfo();
					return;
				} else {

					checkAllSelected(data.get(getPositionOfEntity(this.no-1)).headerIndex);
					onSelect(this.no);
				}
			}

			// The dialog is shown only for a photo that failed a check.
			if (photoCheckDlg.mSelThumsArray.size() > 0) {
				Dlg_flag = true;
				photoCheckDlg.show();
				photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						PhotoLowDimensionDlg photoCheckDlg = (PhotoLowDimensionDlg) dialog;

						// mIsDirty ends the run where it stopped.
						if (photoCheckDlg.mIsDirty)
							return;

						// Otherwise the failed photo is passed over and the run goes on, switching
						// to selAllFiles on the next step when mAllSkip was chosen.
						checkAllSelected(data.get(getPositionOfEntity(AluminumSelectImageActivity.this.no)).headerIndex);

						AluminumSelectImageActivity.this.no++;
						if (photoCheckDlg.mAllSkip)
							ALL_SKIP = true;
						else
							ALL_SKIP = false;

						if (AluminumSelectImageActivity.this.no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT)
							onSelect(AluminumSelectImageActivity.this.no);
						else {
							ALL_SKIP = false;

							showGridView();

							if (UpDownStatus)
								showPreviewImage();
							else
								showSelInfo();
						}
					}
				});
			}
		}

	}
}
