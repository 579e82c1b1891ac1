/*
 * Lets the user fill the photo frames of a multi-page print product with pictures from the device
 * gallery or from a connected social photo source, and the same picture may go into several
 * frames. onCreate turns the static page templates into two parallel grids: one filled flag per
 * frame and one minimum pixel size per frame. Every selection path (tap, header tap, select-all,
 * zoom viewer) takes the first unfilled frame in page order and adds a SelThumb carrying its page
 * and frame numbers to the shared PhotoImageContents.selectedThumbIds list. The photo grid, the
 * page preview gallery and the bottom strip all redraw from that list and the filled grid. onNext
 * turns the grid into per-page file lists on the output object and hands off to the product
 * editor. mPageListTemplate must be assigned before this activity starts, because onCreate reads
 * it at once.
 */
package fenralix.app.output;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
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
import java.io.IOException;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenralix.app.R;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.SNSContents;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dicabook.DesignInfo.ConfigItemInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerDuplicationActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.general.LayoutInfo;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.output.designid.DesignIDSelectActivity;
import fenralix.app.output.designid.DesignIdMakeProductActivity;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.GalleryContents.GalleryDir;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

/**
 * Also handles every button click on the screen. Selection state lives in three places that must
 * stay in step: select_Image_status (frame occupancy), PhotoImageContents.selectedThumbIds (one
 * SelThumb per filled frame), and the m_bSelected and m_nSelectedCount fields on each gallery or
 * SNS file. Any code that adds or removes a selection updates all three.
 */
public class OutputSelectDuplicationImageActivity extends GalleryBaseActivity implements OnClickListener{

	/**
	 * Product being filled. It arrives in the launching Intent, its page count and photo count
	 * drive the grids, and onNext writes the chosen files back into it before passing it on.
	 */
	OutputInfo mCurOutput;
	int m_nSelCntInCurFolder;
	LayoutInfo mLayoutInfo;
    /**
     * Number of photos the product needs. Selection paths refuse more once selectedThumbIds
     * reaches this size, and a value of 1 switches to a single-photo flow that jumps to onNext as
     * soon as one photo is chosen.
     */
    int IMG_COUNT;
	private OneFlingGallery mGallery;		
	OutputPreviewPageAdapter mPagerAdapter;
	/**
	 * Static, so the launching screen must fill it before starting this activity. Entry i is the
	 * template of preview page i, and its mListImageFrame order defines the frame numbers used in
	 * SelThumb.ImageNo and in both grids built in onCreate.
	 */
	public static Vector<OutputPageTemplate> mPageListTemplate;	
	
	GridView ImageGrid;
	
	ScrollView galleryList;
		
	RelativeLayout layoutSubPhone;

	LinearLayout layoutList;	
	RelativeLayout layoutImage;
	LinearLayout layoutSNSBottom;
	LinearLayout layoutBottom;
	LinearLayout layoutLoading;
	LinearLayout mSelPhotoList;
	RelativeLayout layoutPreview;
	RelativeLayout btnUpDownPreview;		
	RelativeLayout layoutNewLoading;
	
	TextView txtDetailTitle;
	TextView txtLeftPageTitle;
	TextView txtRightPageTitle;
	
	GalleryContents.GalleryDir m_curDir;
	/**
	 * These indices serve three purposes: values of m_nFromSNS, SelThumb.Type, and positions in
	 * PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR. Zero always means the local
	 * gallery, so every check of the form Type == 0 means "phone photo".
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell a zoom-viewer
	 * return apart from the four login screens.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
	
	/**
	 * Source of the photos shown in the grid now. It decides whether grid entries index
	 * GalleryContents.galleryFiles or the SNSFiles of the matching SNS entry, so it must change
	 * together with m_arrFileIndexs.
	 */
	int m_nFromSNS = SNS_PHONE;
	int m_nSelectedDirId;	

	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	RecyclerView mRecyclerView;
	
	/**
	 * Backing list of the grid adapter. Type 1 entries are date headers and type 2 entries hold a
	 * file index, and makeImageData rebuilds it from scratch on every source, folder or sort
	 * change.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
	/**
	 * Index into m_lstSortType. The sort dialog offers only these two entries, so only 0 and 1
	 * come from the user; makeImageData also handles 2 and 3, which sort by the date string
	 * instead of the date value.
	 */
	int m_nSortType = 0;
	
    String[] m_lstSortType = { "생성일 최신순", "생성일 오래된순" };

	/**
	 * Indices of the files shown in the grid, in display order, into galleryFiles for the phone or
	 * into the current SNS file list. Positions in this list are what onSelect, selAllFiles and
	 * getPositionOfEntity call "no" or "i".
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();
	public int nFileCntInDir;	
	/**
	 * Same shape as select_Image_status. Entry [page][frame] holds the minimum photo width and
	 * height that frame needs, and it is read with the page and frame numbers of the first free
	 * slot each time a photo is checked.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>>MinWidHet=new ArrayList<ArrayList<MinWidthHeightInfo>>();
	/**
	 * True while the page preview is shown and false while the bottom strip of chosen photos is
	 * shown. Each selection change refreshes whichever of the two is visible.
	 */
	boolean UpDownStatus=true;	
	public ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	/**
	 * Preview page currently shown. After each selection it moves to the page of the frame just
	 * filled, or to the next page when that page became full.
	 */
	private int m_nSelPage = 0;
	public int m_nCount=0;
	public boolean Dlg_flag=false;
	public boolean ALL_Apply=false;
	public boolean Allow=false;
	/**
	 * Cursor for the onSelect select-all walk: the position in m_arrFileIndexs about to be
	 * checked. selAllFiles resumes from it once the user ticks "apply to all" in the size dialog.
	 */
	public int no=0;
	/**
	 * Set false while a DownloadThumbnail task runs. Tap and remove handlers return at once while
	 * it is false, so grid taps are ignored until the thumbnail has been fetched.
	 */
	private boolean OnTouch = true;
	public boolean isFirst = true;
	public boolean isFolder = false;
	/**
	 * Set by a pinned-header tap so that the long-click which may follow on the photo under the
	 * header is swallowed once instead of opening the zoom viewer.
	 */
	public boolean isHeaderClicked = false;
	/**
	 * Photos of the chosen date header that have not yet been checked. selectAllPhotoOfDay reads
	 * the next photo as the one this many places from the end of the header's dataList.
	 */
	private int m_nDayPhotoCount = 0;						// SelectAllPhotoOfDayTask
	/**
	 * When true, the day-selection loop adds low-resolution photos without asking. It is set when
	 * the user ticks the apply-to-all option in that flow's size dialog.
	 */
	private boolean ALL_SKIP = false;
	/**
	 * Each first-load flag makes the first makeImageData for its source zero the selected counts
	 * of that source's files, so counts left over from an earlier screen start clean; later
	 * rebuilds keep them.
	 */
	private boolean isFirstGalleryLoad = true;		
	private boolean isFirstKakaoLoad = true;
	private boolean isFirstGoogleLoad = true;
	private boolean isFirstFacebookLoad = true;
	private boolean isFirstInstagramLoad = true;
	private boolean mFirstLoad = true;
	private boolean mScrollListenerAdded = false;
	
	/**
	 * Upper bound on the number of Instagram images collected. readMoreInstagramImages raises it
	 * by 100 when the grid is scrolled to the bottom.
	 */
	int limitCnt = 96;
	/**
	 * True while an InstagramDownloadTask is loading. readMoreInstagramImages uses it to avoid
	 * starting a second task; the task sets it back to false after it has rebuilt the grid.
	 */
	Boolean loadingFlag=false;
	String m_InstagramSession = "";
	/**
	 * Parallel lists filled by InstagramDownloadTask. Index i in each refers to the same image,
	 * and the task's onPostExecute turns each index into one SNSImageFile whose thumbnail id is i.
	 */
	ArrayList<String>idList=new ArrayList<String>();
	ArrayList<String> photoList=new ArrayList<String>();
	ArrayList<String> photothumb_List=new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	ArrayList<Integer>heightList=new ArrayList<Integer>();
	ArrayList<Integer>widthList=new ArrayList<Integer>();
	Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();
	
	/**
	 * Minimum size of the last frame computed in onCreate. SelectAllPhotoOfDayTask passes these to
	 * its dialog as the recommended size.
	 */
	int MIN_WIDTH = 0;
	int MIN_HEIGHT = 0;
		
	/**
	 * Reads the output and layout from the Intent, builds the per-frame grids, wires the views,
	 * and starts the handler chain that waits for the photo scan and the layout before listing
	 * folders.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery);	
		
		mCurOutput = (OutputInfo) getIntent().getSerializableExtra(
				"Output");
		
		mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra(
				"Layout");		
		// One preview page per entry of the output's page list. mPageListTemplate must hold at
		// least this many templates, or the loop below fails.
		m_nCount = mCurOutput.m_vtPageList.size();
		IMG_COUNT = mCurOutput.m_nPhotoCnt;

		// For every page and every frame, adds a false filled flag and the minimum width and
		// height that frame needs. The two grids therefore have identical shapes, and every later
		// [page][frame] lookup depends on that.
		for(int i=0;i<m_nCount;i++)
		{
			ArrayList<Boolean> temp_status=new ArrayList<Boolean>();
			ArrayList<MinWidthHeightInfo> MinWidHet_temp=new ArrayList<MinWidthHeightInfo>();
			OutputPageTemplate pageTemplate = mPageListTemplate.get(i);
			for(int j=0;j<pageTemplate.mListImageFrame.size();j++)
			{
				temp_status.add(false);

				String toPrintText = "";
				
				// The product code picks a fixed print-size text. Product type 22 uses the
				// design's book size with "did" removed instead, and also uses that text as the
				// size code passed below.
				if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
					toPrintText = GlobalFunction.getOutputRealSize(3); 
				}				
				else if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
					toPrintText = GlobalFunction.getOutputRealSize(12); 
				}						
				else if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
					toPrintText = GlobalFunction.getOutputRealSize(21); 
				}	
				else if(mCurOutput.m_nProductType == 22){
					toPrintText = mCurOutput.m_Design.book_size.replaceAll("did", "");
				}
				
				String inputSizeCode = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);
				if(mCurOutput.m_nProductType == 22)
					inputSizeCode = toPrintText;
				
				// GlobalFunction derives the minimum pixel width and height from the page size,
				// the frame size and the print size. The values are also kept in MIN_WIDTH and
				// MIN_HEIGHT, which end up holding those of the last frame.
				MIN_WIDTH=GlobalFunction.getLimitWidthPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), toPrintText,
						pageTemplate.mListImageFrame.get(j).width,pageTemplate.mListImageFrame.get(j).height,inputSizeCode);

				MIN_HEIGHT=GlobalFunction.getLimitHeightPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), toPrintText,
						pageTemplate.mListImageFrame.get(j).width,pageTemplate.mListImageFrame.get(j).height,inputSizeCode);

				MinWidthHeightInfo infoTemp=new MinWidthHeightInfo();
				infoTemp.MinWidth=MIN_WIDTH;
				infoTemp.MinHeight=MIN_HEIGHT;				
				MinWidHet_temp.add(infoTemp);								
			}
			select_Image_status.add(temp_status);		
			MinWidHet.add(MinWidHet_temp);					
		}
		
		txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);
		
		txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
		txtLeftPageTitle.setVisibility(View.GONE);
		txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);		
		
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
		layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
		layoutSNSBottom = (LinearLayout) findViewById(R.id.layoutSNSBottom);
		layoutBottom= (LinearLayout) findViewById(R.id.layoutBottom);
		mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
		galleryList = (ScrollView) findViewById(R.id.GalleryList);
		ImageGrid = (GridView) findViewById(R.id.ImageGrid);	
		layoutSubPhone = (RelativeLayout) findViewById(R.id.layoutSubPhone);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		layoutImage=(RelativeLayout)findViewById(R.id.layoutImage);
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
		
		
		if(GalleryContents.selectedThumbIds.size()>0)
		{
			txtDetailTitle.setText("모든 사진");
		}
				
		layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreview);
		layoutPreview.setVisibility(View.GONE);
		btnUpDownPreview= (RelativeLayout) findViewById(R.id.btnUpDownPreview);
		btnUpDownPreview.setVisibility(View.GONE);				
		btnUpDownPreview.setOnClickListener(this);
		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);
		// Keeps the page title in step with the swiped page and hides the arrow that would go past
		// either end. For example, with 4 pages, position 0 hides the previous arrow and position
		// 3 hides the next arrow.
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();
				setChangeGallery(arg2);		
				
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
				
				
				if(arg2==0)
				{
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				}		
				if(arg2==(m_nCount-1))
				{
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				}											
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		// The grid adapter and preview adapter are created here while data is still empty; the
		// first real content comes from makeImageData after the folder list is built.
		showGridView();
		setGalleryAdapter();
		
		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);
		layoutImage.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

		// Starts the load chain. mLoadPhotoHandler polls every 50 ms until mLoadCount equals
		// count, then mGetWidHandler waits for layoutImage to have a width before loading the
		// gallery and folder list.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);
		
		if(mCurOutput.m_nProductType == 22){
        	txtRightPageTitle.setVisibility(View.INVISIBLE);
        }
	}


	
	/**
	 * Builds the grid adapter, layout manager, click listeners and pinned header decoration on the
	 * first call only. Later calls just call notifyDataSetChanged, so callers use it as "refresh
	 * the grid" after changing selection state.
	 */
	private void showGridView() {
		
		if(mAdapter == null) {

			mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
				
				@Override
				protected void addItemTypes() {
					addItemType(1, R.layout.item_pinned_header);
					addItemType(2, R.layout.item_duplication_data);
				}
				
				@Override
				protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> item) {
										
					int type = helper.getItemViewType();
					switch (type) {
					case 1:
						// With a one-photo product the header check icon is hidden, and header
						// taps are also ignored, because select-all-of-day makes no sense there.
						if (IMG_COUNT == 1) {
							helper.getView(R.id.imgAll).setVisibility(View.GONE);
						} else {
							if (item.isAllSelect())
								helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
							else
								helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
						}

						helper.setText(R.id.txt_header, item.getPinnedHeaderName());
						break;
					case 2:
						// Stores the adapter position on the file so that code holding only the
						// file, such as the bottom-strip remove listener, can find the grid cell
						// and its header.
						int index = helper.getLayoutPosition();
						int position = item.getData();
						String strPath = "";

						SelThumb selThumb = new SelThumb();
						selThumb.Type = m_nFromSNS;
						
						GalleryContents.GalleryFile galleryFile = null;
						SNSImageFile image_file = null;
						
						if (m_nFromSNS == 0) {
							galleryFile = GalleryContents.galleryFiles.elementAt(position);
							galleryFile.m_nGridPosition = index;
							strPath = "file://" + galleryFile.m_strFullPath;
							selThumb.ThumbIds = galleryFile.m_lThumbnailId;
						} else {
							// SNS Thumb images for grid
							image_file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(position);
							image_file.m_nGridPosition = index;
							strPath = image_file.m_strSmallUrl;
							selThumb.ThumbIds = image_file.m_lThumbnailId;
						}
						
						// A photo counts as selected when any SelThumb of the same type and
						// thumbnail id is in the list, whatever frame it fills.
						int nPos = PhotoImageContents.getContains(
								PhotoImageContents.selectedThumbIds, selThumb);
						
						if (nPos >= 0) {

							helper.setVisible(R.id.iv_close, true);
							helper.setVisible(R.id.iv_fill, true);
							helper.setVisible(R.id.tv_count, true);
							
							// The badge shows how many frames use the photo, and only when more
							// than one does. A photo placed in two frames shows "+2"; one placed
							// in a single frame shows just the close and fill marks.
							if(m_nFromSNS == 0) {
								if (galleryFile.m_nSelectedCount > 1) {
	
									helper.setText(R.id.tv_count, "+"
											+ galleryFile.m_nSelectedCount);
								} else
									helper.setVisible(R.id.tv_count, false);
							}
							else {
								if (image_file.m_nSelectedCount > 1) {
	
									helper.setText(R.id.tv_count, "+"
											+ image_file.m_nSelectedCount);
								} else
									helper.setVisible(R.id.tv_count, false);
							}
						} else {
							helper.setVisible(R.id.iv_close, false);
							helper.setVisible(R.id.tv_count, false);
							helper.setVisible(R.id.iv_fill, false);						
						}

						helper.addOnClickListener(R.id.iv_close);
						imageLoader.displayImage(strPath, (ImageView) helper.getView(R.id.iv_animal), options, null);
						break;
				  }
				}
			};

			// Three columns, vertical. The pinned header decoration keeps the current date header
			// stuck to the top while scrolling.
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
			mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
				
				@SuppressWarnings("unused")
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
					super.onItemClick(adapter, view, position);

					// A tap on a header toggles its whole date group. A tap on a photo adds it to
					// the first free frame once it passes the format, size and resolution checks.
					int type = mAdapter.getItemViewType(position);
					switch (type) {
					case 1:
						if (IMG_COUNT != 1)
							clickHeader(position);
						
						break;
					case 2:
												
						int file_id = mAdapter.getData().get(position).getData();
						if (!OnTouch)
							return;
						
						SelThumb selThumb = new SelThumb();
						selThumb.Type = m_nFromSNS;

						final GalleryContents.GalleryFile finalGalleryFile;
						final SNSImageFile finalImage_File;
						String Photo_Path;
						String PhotoOrgPath="";
						int Photo_width=0,Photo_height=0;
						long photo_file_size=0;
						
						if (m_nFromSNS == 0) {

							finalGalleryFile= GalleryContents.galleryFiles.elementAt(file_id);
							finalImage_File=null;
							
							selThumb.ThumbIds = finalGalleryFile.m_lThumbnailId;
						}
						else {
							finalGalleryFile=null;
							finalImage_File =  PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(file_id);							
							selThumb.ThumbIds = finalImage_File.m_lThumbnailId;
						}
						
						// A new selection is refused with an alert when the list already holds
						// IMG_COUNT photos.
						if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
							ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
							return;
						}
						
						if(selThumb.Type == 0)
						{	
							// Width and height are read from the file only when they are still
							// unknown (zero). The photo date is filled in at the same time.
							if (finalGalleryFile.m_nWidth == 0 || finalGalleryFile.m_nHeight == 0) {
								finalGalleryFile.setImageSizeFromFile();
								finalGalleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(finalGalleryFile.m_strFullPath);
							}
							
							Photo_width=finalGalleryFile.m_nWidth;
							Photo_height=finalGalleryFile.m_nHeight;
							Photo_Path=finalGalleryFile.m_strFileExtension;
							PhotoOrgPath=finalGalleryFile.m_strFullPath;
							PhotoOrgPath=finalGalleryFile.m_strFullPath;
							photo_file_size=finalGalleryFile.m_lSize;
							
						}
						else
						{
							Photo_width=finalImage_File.m_nWidth;
							Photo_height=finalImage_File.m_nHeight;
							Photo_Path=finalImage_File.m_strFileExtension;
							// SNS photos are given a nominal size of exactly 30 MB, which passes
							// the later "greater than 30 MB" test, so SNS photos are never
							// rejected for file size.
							photo_file_size=30*1024*1024;
							
							// Starts a download of the small SNS image to the SNS folder with a
							// "_.jpg" suffix. This is the path the preview renderer loads for SNS
							// photos, and grid taps are blocked until it finishes.
							String destName = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type]
									+ finalImage_File.m_strName;
							
							PhotoOrgPath=finalImage_File.m_strOriginalUrl;
							String sUrl = finalImage_File.m_strSmallUrl;
							DownloadThumbnail task = new DownloadThumbnail(
									sUrl, destName + "_.jpg");
							task.execute();							
						}
						
						// A negative width or height makes the format check below treat the photo
						// as an unsupported type.
						if(Photo_width < 0 || Photo_height < 0)
							Photo_Path = "UNKNOWN";
						
						// 비어있는 첫 번째 사진 자리를 찾는다.
						int page_no = 0;
						int image_no = 0;											
						boolean isExit=false;
						// Scans pages in order and frames in order within each page. If no frame
						// is free, page 0 frame 0 is used.
						for (int m = 0; m < select_Image_status.size(); m++) {
							ArrayList<Boolean> st = select_Image_status.get(m);
							for (int k = 0; k < st.size(); k++) {
								boolean included = st.get(k);
								if (!included) {
									page_no = m;
									image_no = k;
									isExit=true;
									break;
								}
							}
							if(isExit==true)
								break;
						}
						final int fPage_no=page_no;
						final int fImage_no=image_no;																		
						
						// The minimum size is that of the frame the photo will go into, so the
						// same photo can pass for one frame and fail for another.
						final int RECOMMAND_WIDTH=MinWidHet.get(fPage_no).get(fImage_no).MinWidth;
						final int RECOMMAND_HEIGHT=MinWidHet.get(fPage_no).get(fImage_no).MinHeight;
						
																												
						final PhotoCheckDlg dlg = new PhotoCheckDlg(
								OutputSelectDuplicationImageActivity.this);
						
						// Postcard, poster and product type 22 let the user accept a
						// low-resolution photo in the dialog; other products only allow the dialog
						// to decline it.
						if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") || 
								GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") ||
								mCurOutput.m_nProductType == 22) {
							dlg.ALLOW_LOW = true;															
						}else {
							dlg.ALLOW_LOW = false;
						}						
						if (selThumb.Type == 0) {
							dlg.mFromSNS = false;
						} else {
							dlg.mFromSNS = true;
						}

						dlg.recommand_width = RECOMMAND_WIDTH;
						dlg.recommand_height = RECOMMAND_HEIGHT;
						dlg.photo_width = Photo_width;
						dlg.photo_height = Photo_height;						
						
						// Runs only when the user confirmed the dialog (mIsDirty). The photo is
						// then committed with IsLow set, which makes the preview draw the
						// low-resolution marker over it.
						dlg.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								if (!((PhotoCheckDlg) arg0).mIsDirty)
									return;
								if (selThumb.Type == 0) {
									finalGalleryFile.m_bSelected = true;
									finalGalleryFile.m_nSelectedCount++;
									
								} else {
									finalImage_File.m_bSelected = true;
									finalImage_File.m_nSelectedCount++;									
								}
								selThumb.PageNo = fPage_no;
								selThumb.ImageNo = fImage_no;								
								selThumb.IsLow = true;
								PhotoImageContents.selectedThumbIds.add(selThumb);
								
								select_Image_status.get(fPage_no).set(fImage_no, true);
								
								boolean more_photo=false;
								for(int k=0;k<select_Image_status.get(fPage_no).size();k++)
								{
									if(select_Image_status.get(fPage_no).get(k)==false)
									{
										more_photo=true;
										break;
									}
								}
								
								// The preview stays on the page if it still has a free frame and
								// moves to the next page otherwise. On the last page
								// setChangeGallery clamps the value back to the last page.
								if(more_photo==true)
									m_nSelPage = fPage_no;
								else
									m_nSelPage = fPage_no + 1;

								// In the one-photo flow the first accepted photo ends the screen
								// at once.
								if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1)
								{
									onNext();
									return;
								}
								
								// The header check mark is recomputed from the header position
								// stored in the tapped entry.
								checkAllSelected(data.get(position).headerIndex);
								showGridView();
								if(UpDownStatus==true)
								{
									setChangeGallery(m_nSelPage);
									setGalleryAdapter();
								}
								else{
									showSelInfo(); 								
								}
							}
						});
						
						// Extensions are compared case-insensitively. Any other type goes straight
						// to the dialog with the "PNG" reason and is never selected without
						// confirmation.
						if (Photo_Path.toLowerCase().equals("jpg")
								|| Photo_Path.toLowerCase().equals("jpeg")
								|| Photo_Path.toLowerCase().equals("png")
								|| Photo_Path.toLowerCase().equals("heic")
								|| Photo_Path.toLowerCase().equals("heif")) {
							
							// Checks run in order: more than 13000 pixels on either side, then
							// more than 30 MB, then below the frame minimum. The first failing
							// check decides the single reason shown in the dialog.
							if (Photo_width > 13000 || Photo_height > 13000) {
								dlg.mSelThumsArray.add(PhotoOrgPath);									
								dlg.mSelReasons.add("HIGH");
								dlg.selectOneMode = true;
								dlg.show();
								return;
							}
							
							if (photo_file_size > 30*1024*1024) {
								dlg.mSelThumsArray.add(PhotoOrgPath);									
								dlg.mSelReasons.add("SIZE");
								dlg.selectOneMode = true;
								dlg.show();
								return;
							}
							
							if (Photo_width < RECOMMAND_WIDTH
									|| Photo_height < RECOMMAND_HEIGHT) {
								dlg.mSelThumsArray.add(PhotoOrgPath);									
								dlg.mSelReasons.add("LOW");
								dlg.selectOneMode = true;
								dlg.show();
								return;
							}
							else
							{								
								if(selThumb.Type == 0)
								{
									finalGalleryFile.m_bSelected = true;									
									finalGalleryFile.m_nSelectedCount++;	
								}
								else
								{
									finalImage_File.m_bSelected = true;
									finalImage_File.m_nSelectedCount++;	
								}								
								selThumb.PageNo = fPage_no;								
								selThumb.ImageNo = fImage_no;
								selThumb.IsLow = false;
								PhotoImageContents.selectedThumbIds.add(selThumb);
								
								select_Image_status.get(fPage_no).set(fImage_no, true);
								boolean more_photo=false;
								for(int k=0;k<select_Image_status.get(fPage_no).size();k++)
								{
									if(select_Image_status.get(fPage_no).get(k)==false)
									{
										more_photo=true;
										break;
									}
								}
								
								if(more_photo==true)
									m_nSelPage = fPage_no;
								else
									m_nSelPage = fPage_no + 1;

								if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1)
								{
									onNext();
									return;
								}
								
								checkAllSelected(data.get(position).headerIndex);
								showGridView();
								if(UpDownStatus==true)
								{
									setChangeGallery(m_nSelPage);
									setGalleryAdapter();
								}
								else{
									showSelInfo(); 								
								}								
							}
						} else {
							dlg.mSelThumsArray.add(PhotoOrgPath);									
							dlg.mSelReasons.add("PNG");
							dlg.selectOneMode = true;
							dlg.show();
							return;
						}
						break;
					}
				}					
				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
					super.onItemLongClick(adapter, view, position);

					int type = mAdapter.getItemViewType(position);
					switch (type) {
					case 1:
						break;
					case 2:
												
						// Swallows the long-click that a pinned-header tap can produce, once, and
						// clears the flag.
						if (isHeaderClicked) {
							isHeaderClicked = false;
							return;
						}
						
						int file_id = mAdapter.getData().get(position).getData();
						SelThumb selThumb = new SelThumb();
						GalleryContents.GalleryFile finalGalleryFile = null;
						if (m_nFromSNS == 0) {
							finalGalleryFile = GalleryContents.galleryFiles.elementAt(file_id);
							selThumb.ThumbIds = finalGalleryFile.m_lThumbnailId;
							if (selThumb.Type == 0 &&(finalGalleryFile.m_nWidth == 0 || finalGalleryFile.m_nHeight == 0)) {
								finalGalleryFile.setImageSizeFromFile();
								finalGalleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(finalGalleryFile.m_strFullPath);
							}
						}
						
						Intent intent = new Intent(OutputSelectDuplicationImageActivity.this, ImageZoomViewerDuplicationActivity.class);
						intent.putExtra("FromSNS", m_nFromSNS);
						intent.putExtra("IMG_COUNT", IMG_COUNT);										
						intent.putExtra("ImageList", m_arrFileIndexs);															
						intent.putExtra("SelectStatus", select_Image_status);
						intent.putExtra("MinWidHet", MinWidHet);
						intent.putExtra("Sel", file_id);
						// ALLOW_EXCEPTION is sent true for postcard and poster products only.
						if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") || 
								GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
							intent.putExtra("ALLOW_EXCEPTION", true);
						}else {
							intent.putExtra("ALLOW_EXCEPTION", false);
						}
						OutputSelectDuplicationImageActivity.this.startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
						
						break;
					}					
				}					
				

				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

				}
					
				// The close mark on a cell removes one selection of that photo, not all of them.
				@Override
				public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
					super.onItemChildClick(adapter, view, position);

					if(view.getId() == R.id.iv_close) {
						int file_id = mAdapter.getData().get(position).getData();
						if (!OnTouch)
							return;
						
						SelThumb selThumb = new SelThumb();
						
						selThumb.Type = m_nFromSNS;
						
						GalleryContents.GalleryFile galleryFile = null;
						SNSImageFile image_file = null;
						
						if (m_nFromSNS == 0) {
							galleryFile = GalleryContents.galleryFiles.elementAt(file_id);
							selThumb.ThumbIds = galleryFile.m_lThumbnailId;
						} else {
							image_file = PhotoImageContents.SNS
									.elementAt(m_nFromSNS).SNSFiles.elementAt(file_id);
							selThumb.ThumbIds = image_file.m_lThumbnailId;
						}

						// getLastContains takes the most recently added SelThumb for the photo, so
						// a photo used in several frames gives up its latest frame first.
						int nPos = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds,
								selThumb);
						// 클릭된 사진의 선택 갯수를 1 감소시킨다.
						SelThumb selthumb = PhotoImageContents.selectedThumbIds
								.get(nPos);
						// The selected count drops by one; only when it reaches zero is the file
						// shown as unselected.
						if (selthumb.Type == 0) {
							galleryFile.m_nSelectedCount--;
							
							// 선택 갯수가 0일때는 선택되지 않은 상태로 회복시킨다.
							if (galleryFile.m_nSelectedCount == 0)
								galleryFile.m_bSelected = false;
						} else {
							image_file.m_nSelectedCount--;

							if (image_file.m_nSelectedCount == 0)
								image_file.m_bSelected = false;
						}

						// 선택된 리스트에서 현재 선택된 사진의 id를 지운다.
						PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selthumb);

						// Frees the frame the removed SelThumb held. The preview then jumps to
						// that page so the user sees the gap.
						select_Image_status.get(selthumb.PageNo).set(selthumb.ImageNo, false);
						checkAllSelected(data.get(position).headerIndex);
						showGridView();
						
						
						if(UpDownStatus==true)
						{
							setChangeGallery(selthumb.PageNo);
							setGalleryAdapter();
						}
						else{
							showSelInfo(); 								
						}
					}
				}});
			
			OnHeaderClickListener item_header_listener = new OnHeaderClickListener() {
									
				@Override
				public void onHeaderLongClick(View header, int position, int headerId) {

				}
				
				@Override
				public void onHeaderClick(View header, int position, int index) {
					
					if(IMG_COUNT != 1){
						isHeaderClicked = true;				
						clickHeader(index);
					}					
				}
			};
			
			// Entries of item type 1 become the pinned headers; the header listener sends taps to
			// clickHeader.
			mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
			.setDividerId(R.drawable.divider)
			.enableDivider(false)
			.setHeaderClickListener(item_header_listener)
			.create());
			
			mRecyclerView.setAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();	
			
		// The scroll listener is added only once, because showGridView is called again after every
		// selection change.
		if(!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		        super.onScrollStateChanged(recyclerView, newState);
		        	
		        if (!recyclerView.canScrollVertically(1)) {

		        	// At the bottom of the grid on Instagram with more than 23 items shown, the
		        	// session is read from preferences and up to 100 more images are requested.
		        	if(m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
		        		SharedPreferences prefs = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
		        		m_InstagramSession = prefs.getString("account_instagram_session", "");
		        		readMoreInstagramImages(m_arrFileIndexs.size());
		        	}
		        }
		    }
		});	
		}
	}
	
	/**
	 * Raises the Instagram image limit to the current count plus 100 and starts a download task
	 * unless one is already loading. For example, with 100 images shown, limitCnt becomes 200 and
	 * the task keeps paging until 200 are collected or the feed ends.
	 */
	private void readMoreInstagramImages(int size) {
		
		/*
		 * 인스타그램을 더 불러온다.
		 * 100장씩..
		 */
		
		limitCnt = size + 100;
		if(loadingFlag == false) {
			InstagramDownloadTask task = new InstagramDownloadTask();
			task.execute();
		}		
	}
	
	/**
	 * Rebuilds the grid entries from m_arrFileIndexs for the current source. Phone photos are
	 * sorted by creation date and grouped under one header per date string. SNS photos form a flat
	 * list without headers. Afterwards it refreshes the grid and the preview or bottom strip, and
	 * hides both for one-photo products.
	 */
	private void makeImageData(int nSortType) {
		
		data.clear();
		int nBasePosition = -1;
		if(m_nFromSNS == 0) {
			
			// Types 0 and 1 sort newest first and oldest first on the date value; types 2 and 3 do
			// the same on the date string.
			if(nSortType == 0) {
				
				// 정렬순서 : 최신순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer s1, Integer s2) {
						return GalleryContents.galleryFiles.elementAt(s2).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s1).m_lCreateDate);
					}
				});
			}
			else if(nSortType == 1) {

				// 정렬순서 : 옛날순서
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer s1, Integer s2) {
						return GalleryContents.galleryFiles.elementAt(s1).m_lCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s2).m_lCreateDate);
					}
				});
			}
			else if(nSortType == 2) {

				// 정렬순서 : 최신순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer s1, Integer s2) {
						return GalleryContents.galleryFiles.elementAt(s2).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s1).m_strCreateDate);
					}
				});
			}
			else {

				// 정렬순서 : 옛날순서
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer s1, Integer s2) {

						return GalleryContents.galleryFiles.elementAt(s1).m_strCreateDate.compareTo(GalleryContents.galleryFiles.elementAt(s2).m_strCreateDate);
					}
				});
			}
			
			// A new header starts whenever a photo's date string differs from the previous
			// photo's, so photos with the same date form one group only because the sort placed
			// them next to each other.
			PinnedHeaderEntity<Integer> headerEntity = null;
			String date = "-1";
			String headerTitle = "";
			int year = 0;
			
			for (int i = 0; i < m_arrFileIndexs.size(); i++) {
				
				// On the first gallery build the selected count of every listed file is reset to
				// zero.
				if(isFirstGalleryLoad) {
					GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nSelectedCount = 0;
				}

				String str = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;

				if (!date.equals(str)) {

					headerTitle = "촬영일 없음";
					
					// An empty date or the epoch date keeps the no-date title. Otherwise the
					// string is split on dots, or on dashes when that gives fewer than three
					// parts, into year, month and day.
					if(!str.equals("") && !str.equals("1970.1.1")) {
						
						String[] sArray = str.split("\\.");
						
						if(sArray.length < 3) {
							sArray = str.split("-");
						}
						
						if(sArray.length >= 3) {
														
							int y = Integer.valueOf(sArray[0]);
							int m = Integer.valueOf(sArray[1]);
							int d = Integer.valueOf(sArray[2]);

							String weekText = GlobalFunction.DayofDate(y, m, d) + "요일";
							// The year is left out of the title when it equals the year of the
							// previous header, so only the first header of each year shows the
							// year.
							headerTitle = (year == y) ? String.format("%d월 %d일 %s", m, d, weekText) : String
									.format("%d년 %d월 %d일 %s", y, m, d, weekText);
							year = y;							
						}
					}

					// Today's and yesterday's dates get special labels in place of the formatted
					// date.
					if (str.equals(GlobalFunction.getTodayStr())) {
						headerTitle = "오늘";
					}
					else if (str.equals(GlobalFunction.getYesterdayStr())) {
						headerTitle = "어제";						
					}

					// Before a new header starts, the check mark of the previous header is
					// computed, because all of its photos are now in place.
					if (nBasePosition != -1) {
						checkAllSelected(nBasePosition);
					}
					
					headerEntity = new PinnedHeaderEntity<>(0, 1, headerTitle);
					data.add(headerEntity);
					nBasePosition = data.size() - 1;
					date = str;
				}
				
				// Each photo entry stores its file index, item type 2, its header title and the
				// position of its header. That header position is what checkAllSelected and the
				// click handlers use.
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, headerTitle, nBasePosition));

				// The file's grid position is refreshed here, because sorting or changing folders
				// moves it.
				GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;

				// The header's dataList holds the data positions of its photos, in order, right
				// after the header. clickHeader and selectAllPhotoOfDay depend on that layout.
				if (headerTitle != null)
					headerEntity.dataList.add(data.size() - 1);
			}
			if (nBasePosition != -1) {
				checkAllSelected(nBasePosition);
			}
			
			isFirstGalleryLoad = false;
		}
		else {
			
			// SNS files are reset by the same index i as the grid entry; this matches because the
			// SNS paths fill m_arrFileIndexs with 0 to n-1 in order.
			for (int i = 0; i < m_arrFileIndexs.size(); i++) {
				if(isFirstKakaoLoad && m_nFromSNS == SNS_KAKAO)
					PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				else if(isFirstGoogleLoad && m_nFromSNS == SNS_GOOGLE)
					PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				else if(isFirstFacebookLoad && m_nFromSNS == SNS_FACEBOOK)
					PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				else if(isFirstInstagramLoad && m_nFromSNS == SNS_INSTAGRAM)
					PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, ""));				
			}
			if(m_nFromSNS == SNS_KAKAO)
				isFirstKakaoLoad = false;
			else if(m_nFromSNS == SNS_GOOGLE)
				isFirstGoogleLoad = false;
			else if(m_nFromSNS == SNS_FACEBOOK)
				isFirstFacebookLoad = false;
			else if(m_nFromSNS == SNS_INSTAGRAM)
				isFirstInstagramLoad = false;
		}

		showGridView();		
		
		if (UpDownStatus == true) {
			layoutPreview.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
			btnUpDownPreview.setVisibility(View.VISIBLE);
			setGalleryAdapter();
		} else {
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.VISIBLE);
			btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
			btnUpDownPreview.setVisibility(View.VISIBLE);
			showSelInfo();
		}
		
		if(IMG_COUNT == 1) {
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setVisibility(View.GONE);
			return;
		}
	}	
					
	/**
	 * Rebuilds the folder picker: row 0 is "all photos" with tag -1, and each later row is one
	 * gallery folder tagged with its id. Tapping a row or its picture lists that folder's files
	 * and rebuilds the grid.
	 */
	private void GalleryList() {
		layoutList.removeAllViews();
		LayoutInflater vi = LayoutInflater.from(this);
		int size = GalleryContents.galleryDirs.size();
		// Loops size + 1 times because row 0 is the extra all-photos row; folder i - 1 is shown in
		// row i.
		for (int i = 0; i < size + 1; i++) {
			View v = vi.inflate(R.layout.selgallery_item, null);

			int dirId = -1;
			// The all-photos row uses the cover of the first folder. Errors while loading any
			// cover picture are ignored so one bad file does not stop the list.
			if (i == 0) {
				((TextView) v.findViewById(R.id.txtGalleryName))
						.setText("모든 사진");
				((TextView) v.findViewById(R.id.txtTotalCount))
						.setText(GalleryContents.galleryFiles.size() + "장");
				if (GalleryContents.galleryDirs.size() > 0) {
					GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
					try {
						String url = "file://"
								+ GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
						imageLoader.displayImage(url,
								(ImageView) v.findViewById(R.id.imgGalleryPhoto),
								options, null);
					} catch (Exception e) {
						
					} catch (OutOfMemoryError e) {
						e.printStackTrace();						
					}

				}
			} else {
				int index = i - 1;
				GalleryDir dir = GalleryContents.galleryDirs.elementAt(index);
				dirId = dir.m_nId;
				((TextView) v.findViewById(R.id.txtGalleryName))
						.setText(dir.m_strName);
				((TextView) v.findViewById(R.id.txtTotalCount))
						.setText(dir.m_nFileCnt + "장");
				try {
					String url = "file://" + GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
					imageLoader.displayImage(url,
							(ImageView) v.findViewById(R.id.imgGalleryPhoto),
							options, null);	
				} catch (Exception e) {
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();						
				}
			}
			// The tag carries the folder id to the click handler, because the listener object is
			// created inside the loop.
			v.setTag(dirId);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imageGallerySelect))
							.setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);

					// A folder id that no longer exists leaves the list unchanged. Otherwise
					// m_arrFileIndexs is refilled with every gallery file, or only those of the
					// chosen folder.
					if (m_nSelectedDirId >= 0) {
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						if (m_curDir == null)
							return;

						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					} else {
						txtDetailTitle.setText("모든 사진");
					}
					m_arrFileIndexs.clear();
					int nFileCnt = GalleryContents.galleryFiles.size();
					for (int j = 0; j < nFileCnt; j++) {
						GalleryFile file = GalleryContents.galleryFiles.elementAt(j);
						if (m_nSelectedDirId < 0)
							m_arrFileIndexs.add(j);
						else if (file.m_nDirId == m_nSelectedDirId)
							m_arrFileIndexs.add(j);
					}
					isFolder = false;
					m_nFromSNS = SNS_PHONE;
					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);
				}
			});
			// The cover picture has its own copy of the row's click handling, with the same folder
			// id as its tag.
			v.findViewById(R.id.imgGalleryPhoto).setTag(dirId);
			v.findViewById(R.id.imgGalleryPhoto).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							m_nSelectedDirId = (Integer) v.getTag();
							layoutSubPhone.setVisibility(View.GONE);
							((ImageView) findViewById(R.id.imageGallerySelect))
									.setImageResource(R.drawable.icon_blue_drop_down);
							layoutImage.setVisibility(View.VISIBLE);
							findViewById(R.id.txtSortType).setVisibility(
									View.VISIBLE);
							layoutSNSBottom.setVisibility(View.GONE);

							if (m_nSelectedDirId >= 0) {
								m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
								if (m_curDir == null)
									return;

								m_nSelCntInCurFolder = 0;
								txtDetailTitle.setText(m_curDir.m_strName);
							} else {
								txtDetailTitle.setText("모든 사진");
							}
							m_arrFileIndexs.clear();
							int nFileCnt = GalleryContents.galleryFiles.size();
							for (int j = 0; j < nFileCnt; j++) {
								GalleryFile file = GalleryContents.galleryFiles.elementAt(j);
								if (m_nSelectedDirId < 0)
									m_arrFileIndexs.add(j);
								else if (file.m_nDirId == m_nSelectedDirId)
									m_arrFileIndexs.add(j);
							}
							isFolder = false;
							m_nFromSNS = SNS_PHONE;
							mRecyclerView.scrollToPosition(0);
							makeImageData(m_nSortType);
						}
					});		
			// On the first build, or when no folder was chosen, row 0 is clicked; otherwise the
			// row of the previously chosen folder is clicked. After a reload the grid therefore
			// shows the same folder again.
			if ((isFirst == true || m_nSelectedDirId < 0) && i == 0) {
				v.callOnClick();
				isFirst = false;
			} else if (dirId == m_nSelectedDirId) {
				v.callOnClick();
			}
			// The splitter is hidden on the last row only.
			if (i == size)
				v.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
			layoutList.addView(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Moves the preview to a page, clamped to the last page, and sets the page title. Pet products
	 * count one page per sheet. Other products count two pages per sheet, front then back. For
	 * example, page 3 gives 3 / 2 + 1 = sheet 2 and, being odd, its back.
	 */
	private void setChangeGallery(int page) 
	{
		if (mGallery != null) {
			if (page > m_nCount - 1)
				page = m_nCount - 1;
			m_nSelPage = page;
			mGallery.setSelection(page);

			if (mCurOutput.m_bPet)
			{
				txtLeftPageTitle.setText("");
				txtRightPageTitle.setText((page + 1) + "장 앞면");
			}
			else
			{
				int nGallRes = page % 2;
				if (nGallRes == 0)
				{
					txtLeftPageTitle.setText("");
					txtRightPageTitle.setText((page / 2 + 1) + "장 앞면");
				}
				else if (nGallRes == 1)
				{
					txtLeftPageTitle.setText("");
					txtRightPageTitle.setText((page / 2 + 1) + "장 뒷면");
				}
			}
		}
	}	
		
	/**
	 * Creates the preview adapter on the first call and only notifies it afterwards, so every
	 * preview page is rendered again from the current selection.
	 */
	private void setGalleryAdapter() {

		if (mPagerAdapter == null) {
			mPagerAdapter = new OutputPreviewPageAdapter(this, mCurOutput);
			mGallery.setAdapter(mPagerAdapter);
		} else
			mPagerAdapter.notifyDataSetChanged();	
	}	
		
	/**
	 * Renders a preview of one page at a quarter of the template size. It fills a grey border and
	 * a white inside, then draws into frame j the photo at photoList index j, or grey when it is
	 * null. For example, a 1200 by 1800 page becomes a 300 by 450 bitmap.
	 */
	public static Bitmap getOutputBitmap(Context context, String sBgUrl, OutputPageTemplate curFrame, ArrayList<ImageFile> photoList, int productCode) 
	{
		float frameWidth = curFrame.getPageWidth();
		float frameHeight = curFrame.getPageHeight();

		Bitmap bitmap = Bitmap.createBitmap((int) (frameWidth * 0.25f),
				(int) (frameHeight * 0.25f), Config.ARGB_8888);
		Canvas cv = new Canvas(bitmap);

		MyPaint paint = new MyPaint();
		float borderPx = 4;
		paint.setColor(Color.parseColor("#dddddd"));
		// The rectangle uses full-size coordinates on the quarter-size bitmap, so the whole canvas
		// turns grey. The white rectangle then leaves a 1 pixel grey border (4 pixels at full
		// size).
		cv.drawRect(0, 0, frameWidth, frameHeight, paint);
		
		paint.setColor(Color.parseColor("#ffffff"));
		cv.drawRect((int) (borderPx * 0.25f), (int) (borderPx * 0.25f), 
				(int) ((frameWidth - borderPx) * 0.25f), (int) ((frameHeight - borderPx) * 0.25f), paint);
		
		// photoList must not hold more entries than the template has frames, because entry j is
		// drawn into frame j.
		for (int j = 0; j < photoList.size(); j++) 
		{
			ImageFile imageFile = photoList.get(j);
			
			OutputPageTemplate.ImageFrame imageFrame = curFrame.mListImageFrame.get(j);

			int nImgLeft = (int) imageFrame.x;
			int nImgTop = (int) imageFrame.y;
			int nImgRight = (int) (imageFrame.x + imageFrame.width);
			int nImgBottom = (int) (imageFrame.y + imageFrame.height);

			// Only the left and top edges are clamped to zero; a frame that runs past the right or
			// bottom is simply clipped by the canvas.
			if (nImgLeft < 0)
				nImgLeft = 0;
			if (nImgTop < 0)
				nImgTop = 0;

			if(imageFile == null) {
				paint.setColor(Color.parseColor("#dddddd"));
				cv.drawRect((int) (nImgLeft * 0.25f), (int) (nImgTop * 0.25f), (int) (nImgRight * 0.25f), (int) (nImgBottom * 0.25f), paint);
			}
			else {
				// sns에서 받은 이미지들은 _.jpg로 저장되므로 imageFile.m_strFilePath에 이름을 붙인다.
				if(imageFile.m_bSNS) {
					// The suffix is appended to the passed ImageFile itself, so each ImageFile
					// must pass through here only once. getView builds new ImageFile objects for
					// every call.
					imageFile.m_strFilePath = imageFile.m_strFilePath + "_.jpg";
				}
				
				// A photo whose file is not on disk yet, such as an SNS image still downloading,
				// leaves the frame white.
				if(new File(imageFile.m_strFilePath).exists()) {
					imageFile.setInitRotationAndImageSize();
					imageFile.setCropRect(imageFrame.width, imageFrame.height);
					Bitmap sbmOrg = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, 256, imageFile.m_nRotation);
					
					if (sbmOrg != null) {
						
						// The crop rectangle is in the photo's rotated full-size pixels. It is
						// scaled by decoded width over full width, then clamped to the decoded
						// bitmap. For example, a 4000 pixel wide photo decoded to 250 pixels gives
						// a scale of 0.0625, so a crop left of 800 becomes 50.
						float prScalef = (float) sbmOrg.getWidth() / (float) imageFile.getRWidth();
						
						int x1 = (int) (imageFile.mCropLeft * prScalef);
						int y1 = (int) (imageFile.mCropTop * prScalef);
						int w1 = (int) ((imageFile.mCropRight - imageFile.mCropLeft) * prScalef);
						int h1 = (int) ((imageFile.mCropBottom - imageFile.mCropTop) * prScalef);

						if (x1 < 0)
							x1 = 0;
						if (y1 < 0)
							y1 = 0;
						if (x1 + w1 > sbmOrg.getWidth()) 
							w1 = sbmOrg.getWidth() - x1;
						if (y1 + h1 > sbmOrg.getHeight()) 
							h1 = sbmOrg.getHeight() - y1;
						
						// A crop that clamps to zero width or height skips the frame, leaving it
						// white.
						if (w1 == 0 || h1 == 0) 
							continue;
						
						Bitmap btCrop = Bitmap.createBitmap(
								w1, h1, Config.ARGB_8888);
						Canvas btCv = new Canvas(btCrop);
						if (sbmOrg != null) {
							btCv.drawBitmap(sbmOrg, new Rect(x1, y1, x1 + w1,
									y1 + h1), new Rect(0, 0, w1, h1), paint);
							sbmOrg.recycle();
						}
						
						if (btCrop != null) {
							Drawable drawImage = new BitmapDrawable(btCrop);
							
							drawImage.setBounds((int) (nImgLeft * 0.25f), (int) (nImgTop * 0.25f), (int) (nImgRight * 0.25f), (int) (nImgBottom * 0.25f));
							drawImage.draw(cv);
							
							btCrop.recycle();
						}
						
						// Low-resolution photos get the warning image centered in the frame as a
						// 150 pixel square at full size. For example, a frame from x = 100 and 400
						// wide gives nXPos = 100 + 200 - 75 = 225, drawn from 56 to 93 on the
						// preview.
						if(imageFile.mIsLow) {
							try {
								
								AssetManager assetManager = context.getAssets();
								BufferedInputStream buf = new BufferedInputStream(assetManager.open("utils/low_dimension_alert.png"));						
							    Drawable d = new BitmapDrawable(buf);							   
							    buf.close();
							    
							    buf = new BufferedInputStream(assetManager.open("utils/low_dimension_alert.png"));
							    Bitmap bSlogan = BitmapFactory.decodeStream(buf);
							    buf.close();
							    if (bSlogan != null) {
									
									int nXPos = nImgLeft + (nImgRight - nImgLeft) / 2 - 75;
									int nYPos = nImgTop + (nImgBottom - nImgTop) / 2 - 75;
									
									d.setBounds((int) (nXPos * 0.25f), (int) (nYPos * 0.25f), (int) ((nXPos + 150) * 0.25f), (int) ((nYPos + 150) * 0.25f));
									d.draw(cv);
									bSlogan.recycle();
								} 
							    
							} catch (IOException e) {
								e.printStackTrace();
							}
						}						
					}							
				}				
			}		
		}
						
		return bitmap;
	}

	/**
	 * Same rendering as getOutputBitmap, for product type 22. It returns null when the template
	 * has no size, and outlines each empty frame with a thin white line one pixel up and to the
	 * left of the grey fill.
	 */
	public static Bitmap getDesignIdBitmap(Context context, String sBgUrl, OutputPageTemplate curFrame, ArrayList<ImageFile> photoList, int productCode) 
	{
		float frameWidth = curFrame.getPageWidth();
		float frameHeight = curFrame.getPageHeight();

		// A zero width or height would make createBitmap fail, so null is returned; getView then
		// leaves the ImageView empty.
		if(frameWidth == 0 || frameHeight == 0)
			return null;

		Bitmap bitmap = Bitmap.createBitmap((int) (frameWidth * 0.25f),
				(int) (frameHeight * 0.25f), Config.ARGB_8888);
		Canvas cv = new Canvas(bitmap);

		MyPaint paint = new MyPaint();
		float borderPx = 4;
		paint.setColor(Color.parseColor("#dddddd"));
		cv.drawRect(0, 0, frameWidth, frameHeight, paint);
		
		paint.setColor(Color.parseColor("#ffffff"));
		cv.drawRect((int) (borderPx * 0.25f), (int) (borderPx * 0.25f), 
				(int) ((frameWidth - borderPx) * 0.25f), (int) ((frameHeight - borderPx) * 0.25f), paint);
		
		for (int j = 0; j < photoList.size(); j++) 
		{
			ImageFile imageFile = photoList.get(j);
			
			OutputPageTemplate.ImageFrame imageFrame = curFrame.mListImageFrame.get(j);

			int nImgLeft = (int) imageFrame.x;
			int nImgTop = (int) imageFrame.y;
			int nImgRight = (int) (imageFrame.x + imageFrame.width);
			int nImgBottom = (int) (imageFrame.y + imageFrame.height);

			if (nImgLeft < 0)
				nImgLeft = 0;
			if (nImgTop < 0)
				nImgTop = 0;

			if(imageFile == null) {
				paint.setColor(Color.parseColor("#dddddd"));
				
				float left = (nImgLeft * 0.25f);
				float top = (nImgTop * 0.25f);
				float right = (nImgRight * 0.25f);
				float bottom = (nImgBottom * 0.25f);
				
				cv.drawRect((int) left, (int) top, (int) right, (int) bottom, paint);

				Rect rect = new Rect((int) (left - 1), (int) (top - 1), (int) (right - 1), (int) (bottom - 1));

				Paint rectPaint = new Paint();
				rectPaint.setStyle(Paint.Style.STROKE);
				rectPaint.setAntiAlias(true);	
				rectPaint.setStrokeWidth(1); 
				rectPaint.setColor(Color.WHITE);
				cv.drawRect(rect, rectPaint);	
			}																		
			else {
				// sns에서 받은 이미지들은 _.jpg로 저장되므로 imageFile.m_strFilePath에 이름을 붙인다.
				if(imageFile.m_bSNS) {
					imageFile.m_strFilePath = imageFile.m_strFilePath + "_.jpg";
				}
								
				if(new File(imageFile.m_strFilePath).exists()) {
					
					imageFile.setInitRotationAndImageSize();
					imageFile.setCropRect(imageFrame.width, imageFrame.height);
					Bitmap sbmOrg = Utils.getSafeDecodeBitmapAndRotate(imageFile.m_strFilePath, 256, imageFile.m_nRotation);
					
					if (sbmOrg != null) {
						
						float prScalef = (float) sbmOrg.getWidth() / (float) imageFile.getRWidth();
						
						int x1 = (int) (imageFile.mCropLeft * prScalef);
						int y1 = (int) (imageFile.mCropTop * prScalef);
						int w1 = (int) ((imageFile.mCropRight - imageFile.mCropLeft) * prScalef);
						int h1 = (int) ((imageFile.mCropBottom - imageFile.mCropTop) * prScalef);

						if (x1 < 0)
							x1 = 0;
						if (y1 < 0)
							y1 = 0;
						if (x1 + w1 > sbmOrg.getWidth()) 
							w1 = sbmOrg.getWidth() - x1;
						if (y1 + h1 > sbmOrg.getHeight()) 
							h1 = sbmOrg.getHeight() - y1;
						
						if (w1 == 0 || h1 == 0) 
							continue;
						
						Bitmap btCrop = Bitmap.createBitmap(w1, h1, Config.ARGB_8888);
						Canvas btCv = new Canvas(btCrop);
						if (sbmOrg != null) {
							btCv.drawBitmap(sbmOrg, new Rect(x1, y1, x1 + w1,
									y1 + h1), new Rect(0, 0, w1, h1), paint);
							sbmOrg.recycle();
						}
						
						if (btCrop != null) {
							
							Drawable drawImage = new BitmapDrawable(btCrop);
							
							drawImage.setBounds((int) (nImgLeft * 0.25f), (int) (nImgTop * 0.25f), (int) (nImgRight * 0.25f), (int) (nImgBottom * 0.25f));
							drawImage.draw(cv);
							
							btCrop.recycle();
						}
						
						if(imageFile.mIsLow) {
							try {
								
								AssetManager assetManager = context.getAssets();
								BufferedInputStream buf = new BufferedInputStream(assetManager.open("utils/low_dimension_alert.png"));						
							    Drawable d = new BitmapDrawable(buf);							   
							    buf.close();
							    
							    buf = new BufferedInputStream(assetManager.open("utils/low_dimension_alert.png"));
							    Bitmap bSlogan = BitmapFactory.decodeStream(buf);
							    buf.close();
							    
							    if (bSlogan != null) {
									
									int nXPos = nImgLeft + (nImgRight - nImgLeft) / 2 - 75;
									int nYPos = nImgTop + (nImgBottom - nImgTop) / 2 - 75;
									
									d.setBounds((int) (nXPos * 0.25f), (int) (nYPos * 0.25f), (int) ((nXPos + 150) * 0.25f), (int) ((nYPos + 150) * 0.25f));
									d.draw(cv);
									bSlogan.recycle();
								} 
							    
							} catch (IOException e) {
								e.printStackTrace();
							}
						}						
					}					
				}
			}							
		}		
		return bitmap;
	}	
	
	/**
	 * Dispatches every click on the screen. The title and phone button toggle the folder and
	 * source list, the SNS buttons log in or list that source, and the rest handle select-all,
	 * paging, the preview toggle, sorting, back, next and clearing all selections.
	 */
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.txtDetailTitle:
		case R.id.btnSNSPhone:
			// While the folder list is open, the same button closes it again by redisplaying the
			// current source. For the phone source that means rebuilding the folder list, which
			// re-clicks the chosen folder.
			if (isFolder) {

				isFolder = false;
				if (m_nFromSNS == SNS_PHONE)
					GalleryList();
				else if (m_nFromSNS == SNS_KAKAO) 
					onClick(findViewById(R.id.btnSNSKakao));
				else if (m_nFromSNS == SNS_GOOGLE) 
					onClick(findViewById(R.id.btnSNSGoogle));
				else if (m_nFromSNS == SNS_FACEBOOK) 
					onClick(findViewById(R.id.btnSNSFacebook));
				else if (m_nFromSNS == SNS_INSTAGRAM) 
					onClick(findViewById(R.id.btnSNSInstagram));
			} else {				
				// Opening the list hides the photo grid and preview and shows the source buttons;
				// isFolder records that the list is open.
				layoutSubPhone.setVisibility(View.VISIBLE);
				txtDetailTitle.setText("모든 사진");
				((ImageView) findViewById(R.id.imageGallerySelect))
						.setImageResource(R.drawable.icon_blue_drop_up);
				btnUpDownPreview.setVisibility(View.GONE);
				layoutPreview.setVisibility(View.GONE);
				layoutImage.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.VISIBLE);
				isFolder = true;
			}
			break;
		case R.id.btnSNSKakao: {
			
			isFolder = false;
			// A source whose image count is zero opens its login screen for a result; otherwise
			// its already loaded files are listed. The Google, Facebook and Instagram cases follow
			// the same pattern.
			if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
				Intent login2 = new Intent(OutputSelectDuplicationImageActivity.this,
						KakaoLoginActivity.class);

				startActivityForResult(login2, RESULT_CODE_FOR_SNS_KAKAO);
				overridePendingTransition(0, 0);
			}
			else {				
				// SNS sources are listed in their stored order with the sort button hidden, and
				// makeImageData(0) builds them as one flat list.
				m_nFromSNS = SNS_KAKAO;

				txtDetailTitle.setText("카카오스토리");
				((ImageView) findViewById(R.id.imageGallerySelect))
				.setImageResource(R.drawable.icon_blue_drop_down);
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);
				
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				
				makeImageData(0);
			}			
		}	
			break;
			
		case R.id.btnSNSGoogle: {
		
			isFolder = false;
			if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
				Intent login2 = new Intent(OutputSelectDuplicationImageActivity.this,
						GoogleSignInActivity.class);

				startActivityForResult(login2, RESULT_CODE_FOR_SNS_GOOGLE);
				overridePendingTransition(0, 0);
			}
			else {				
				m_nFromSNS = SNS_GOOGLE;

				txtDetailTitle.setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
				.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}
				
				makeImageData(0);
			}			
		}			
			break;
			
		case R.id.btnSNSFacebook: {
				
			isFolder = false;
			if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
				Intent login2 = new Intent(OutputSelectDuplicationImageActivity.this,
						FacebookLoginActivity.class);

				startActivityForResult(login2, RESULT_CODE_FOR_SNS_FACEBOOK);
				overridePendingTransition(0, 0);
			}
			else {			
				m_nFromSNS = SNS_FACEBOOK;

				txtDetailTitle.setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
				.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}

				makeImageData(0);
			}			
		}		
			break;
			
		case R.id.btnSNSInstagram: {
			
			isFolder = false;
			if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
				Intent login2 = new Intent(OutputSelectDuplicationImageActivity.this,
						InstagramLoginActivity.class);

				startActivityForResult(login2, RESULT_CODE_FOR_SNS_INSTAGRAM);
				overridePendingTransition(0, 0);				
			}
			else {			
				m_nFromSNS = SNS_INSTAGRAM;

				txtDetailTitle.setText("인스타그램");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
				.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}

				makeImageData(0);
			}			
		}		
			break;
			
		case R.id.btnAllSelect:

			// The select-all button is hidden in onCreate. When used, it first counts the files of
			// the current source or folder, which onSelect later reads as its end.
			if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
				return;
			
			if (m_nFromSNS != 0) 
				nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;				
			else 
				if (m_nSelectedDirId < 0)
					nFileCntInDir = GalleryContents.galleryFiles.size();
				else
					nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);				

			PhotoCheckDlg dlg = new PhotoCheckDlg(this);
			if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") ||
					GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
				dlg.ALLOW_LOW = true;										
			} else {
				dlg.ALLOW_LOW = false;
			}

			// A first pass over all files gathers those with an unsupported type or that are too
			// large into one dialog. The real selection walk is done afterwards by onSelect(0).
			for (int j = 0; j < nFileCntInDir; j++) 
			{
				int photo_width = 0;
				int photo_height = 0;
				String photo_path = "";
				String photo_orgPath = "";
				long photo_file_size = 0;
				SelThumb selThumb = new SelThumb();
				
				if (m_nFromSNS == 0)
				{
					GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(j));
					selThumb.ThumbIds = galleryFile.m_lThumbnailId;
					selThumb.Type = 0;
					photo_width = galleryFile.m_nWidth;
					photo_height = galleryFile.m_nHeight;
					photo_path = galleryFile.m_strFileExtension;
					photo_orgPath = galleryFile.m_strFullPath;
					photo_file_size = galleryFile.m_lSize;
				}
				else 
				{
					SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(j);
					selThumb.ThumbIds = snsFile.m_lThumbnailId;
					selThumb.Type = m_nFromSNS;
					photo_width = snsFile.m_nWidth;
					photo_height = snsFile.m_nHeight;
					photo_path = snsFile.m_strFileExtension;
					// For SNS files the original path is built from the SNS folder and the file
					// name, and the small image is downloaded next to it with the "_.jpg" suffix.
					photo_orgPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsFile.m_strName;
					photo_file_size = 30*1024*1024;
					
					DownloadThumbnail task = new DownloadThumbnail(snsFile.m_strSmallUrl, photo_orgPath + "_.jpg");
					task.execute();
				}
				if (selThumb.Type == 0) {
					dlg.mFromSNS = false;
				} else {
					dlg.mFromSNS = true;
				}
				

				// Photos already selected are skipped, so they are never listed in the problem
				// dialog.
				if (PhotoImageContents.Contains(
						PhotoImageContents.selectedThumbIds, selThumb))
					continue;

				if (photo_path.toLowerCase().equals("jpg")
						|| photo_path.toLowerCase().equals("jpeg")
						|| photo_path.toLowerCase().equals("png")
						|| photo_path.toLowerCase().equals("heic")
						|| photo_path.toLowerCase().equals("heif")) {
					
					if (photo_width > 13000 || photo_height > 13000) {						
						dlg.mSelThumsArray.add(photo_orgPath);
						dlg.mSelReasons.add("HIGH");	
						continue;
					}
					
					if (photo_file_size > 30*1024*1024) {
						dlg.mSelThumsArray.add(photo_orgPath);
						dlg.mSelReasons.add("SIZE");	
						continue;
					}										
					
				} else {
					dlg.mSelThumsArray.add(photo_orgPath);
					dlg.mSelReasons.add("PNG");
					continue;
				}
			}
			
			// The problem dialog is shown only if at least one file failed. onSelect(0) runs
			// straight after in either case, without waiting for the dialog.
			if(dlg.mSelThumsArray.size() > 0) {
				dlg.show();
			}
			
			
			onSelect(0);
			break;
		case R.id.btnGoPrevPage:
			// The paging buttons stay within page 0 and m_nCount - 1.
			if (m_nSelPage > 0) {
				m_nSelPage--;
				setChangeGallery(m_nSelPage);
			}
			break;
		case R.id.btnGoNextPage:
			if (m_nSelPage < m_nCount - 1) {
				m_nSelPage++;
				setChangeGallery(m_nSelPage);
			}
			break;
		case R.id.btnUpDownPreview:
			// Toggles between the page preview and the strip of chosen photos and refreshes
			// whichever becomes visible.
			if (UpDownStatus==true)
			{
				layoutPreview.setVisibility(View.GONE);
				layoutBottom.setVisibility(View.VISIBLE);
				btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);
				UpDownStatus=false;
				showSelInfo();				
			}
			else
			{
				layoutPreview.setVisibility(View.VISIBLE);
				layoutBottom.setVisibility(View.GONE);
				btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
				UpDownStatus=true;
				setGalleryAdapter();
			}							
			break;
			
		case R.id.txtSortType:
			       
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("정렬방식선택");
            builder.setItems(m_lstSortType,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                        	// The chosen position in the dialog becomes the sort type, and the
                        	// grid is rebuilt at once.
                        	m_nSortType = item;
                        	makeImageData(m_nSortType);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();            
			break;

		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext:
			// With fewer photos than required, the user must confirm before moving on; any empty
			// frames are passed on as null entries.
			if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT)
			{
				Confirm2Dlg dlg1 = new Confirm2Dlg(
						OutputSelectDuplicationImageActivity.this,
						"사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?", "예",
						"아니오");
				dlg1.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						if (!((Confirm2Dlg) arg0).mIsDirty)
							return;
						
						onNext();
					}
				});
				dlg1.show();
				return;
			}		
			
			onNext();
			break;
			
		case R.id.btnAllRemoveSelected:

			// Clearing all selections resets the flags and counts of every referenced file. The
			// SNS file is found by using the thumbnail id as its index, which holds because
			// InstagramDownloadTask and the SNS lists number ids from zero.
			for (SelThumb selthumb : PhotoImageContents.selectedThumbIds) {
				if (selthumb.Type == 0) {
					GalleryFile file = GalleryContents.getGalleryFileByThumbId(selthumb.ThumbIds);
					file.m_bSelected = false;
					file.m_nSelectedCount = 0;
				} 
				else {
					SNSImageFile image_File = PhotoImageContents.SNS
							.elementAt(selthumb.Type).SNSFiles.elementAt((int) (long) selthumb.ThumbIds);
					image_File.m_bSelected = false;
					image_File.m_nSelectedCount = 0;
				}
			}						
			for(int i=0;i<select_Image_status.size();i++)
			{
				for(int j=0;j<select_Image_status.get(i).size();j++)
				{
					select_Image_status.get(i).set(j,false);
				}
			}
			
			// All header check marks are cleared, and all apply-to-all flags are reset before the
			// shared list is emptied.
			for(int i = 0; i < data.size(); i++) {
				if(data.get(i).isAllSelect())
					data.get(i).setAllSelect(false);					
			}
			
			ALL_SKIP=false;						
			ALL_Apply=false;
			Allow=false;
			PhotoImageContents.selectedThumbIds.clear();
			showGridView();						
			showSelInfo();
			break;			
		}
	}

	/**
	 * Refreshes the "chosen / required" counter and the horizontal strip of chosen photos. The
	 * strip adapter is created on the first call only. Its remove listener takes one selection
	 * away, frees its frame and refreshes the grid and strip.
	 */
	private void showSelInfo() {
		final HorizontalListView listview = (HorizontalListView)findViewById(R.id.selPhotoListView);
		if (findViewById(R.id.txtSelInfo) == null)
			return;
		if (PhotoImageContents.selectedThumbIds == null)
			return;
		((TextView) findViewById(R.id.txtSelInfo)).setText(Html
				.fromHtml("<font color='#ffc73c'>"
						+ (PhotoImageContents.selectedThumbIds.size()) + "</font>"
						+ "장 / " + "<font color='#ffffff'>"
						+ IMG_COUNT + "</font>장"));
		
		// The strip adapter and its listener are created once and reused; later calls only notify
		// it.
		if(mSelectedPhotoAdapter == null)
		{
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelThumb selThumb = (SelThumb) v.getTag();
					PhotoImageContents.Remove(
							PhotoImageContents.selectedThumbIds,
							selThumb);						
					select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);
									
					if(selThumb.Type==0)
					{
						GalleryFile file=GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
						file.m_nSelectedCount--;											
						if ( file.m_nSelectedCount == 0)
							file.m_bSelected = false;
											
						// Only phone photos refresh their header, found through m_nGridPosition,
						// while the grid still shows that photo there.
						if(m_nFromSNS == SNS_PHONE && file.m_nGridPosition >= 0 && file.m_nGridPosition < data.size()
								&& data.get(file.m_nGridPosition).getItemType() == 2
								&& GalleryContents.galleryFiles.elementAt(data.get(file.m_nGridPosition).getData()) == file)
							checkAllSelected(data.get(file.m_nGridPosition).headerIndex);
					}		
					else
					{
						SNSImageFile sns_selfile= PhotoImageContents.SNS
								.elementAt(selThumb.Type).SNSFiles.get((int) (long) selThumb.ThumbIds);
						sns_selfile.m_nSelectedCount--;
						if (sns_selfile.m_nSelectedCount == 0)
							sns_selfile.m_bSelected = false;
					}
					showGridView();
					showSelInfo();
				}
			};
			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, listener, options, imageLoader);
			listview.setAdapter(mSelectedPhotoAdapter);
		}
		mSelectedPhotoAdapter.notifyDataSetChanged();
		
		// The strip is scrolled after 300 ms so the new item has been laid out. The offset is 80
		// dp per chosen photo, so five photos give 400 dp, which keeps the newest item in view.
		Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				listview.scrollTo(Utils.convertDipToPixels(OutputSelectDuplicationImageActivity.this, 80)*PhotoImageContents.selectedThumbIds.size());		
				return true;
			}
		});
		handler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Used after the user ticks "apply to all" in the onSelect size dialog. Starting at the cursor
	 * no, it adds every remaining file that is not selected, has a supported type, fits 13000
	 * pixels and 30 MB, and either meets the next frame's minimum or allow_low is true. It stops
	 * when the list is full.
	 */
	private void selAllFiles(boolean allow_low) 
	{
		int cnt;

		if (m_nFromSNS != 0) 
			cnt = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;				
		else 
			if (m_nSelectedDirId < 0)
				cnt = GalleryContents.galleryFiles.size();
			else
				cnt = GalleryContents.getFileCntInDir(m_nSelectedDirId);

		// cnt counts files in the whole source or folder, and i indexes m_arrFileIndexs or the SNS
		// file list, so both must describe the same set of files.
		for (int i = no; i < cnt; i++) {
			

			if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT)
				return;

			GalleryFile Smb_file = null;
			SelThumb new_selThumb = new SelThumb();		
			SNSImageFile sns_slectfile = null;
			
			int width=0;
			int height=0;
			String photo_path="";
			long photo_file_size=0;
			
			if (m_nFromSNS == 0) 
			{
				Smb_file= GalleryContents.galleryFiles
						.elementAt(m_arrFileIndexs.get(i));
				if (Smb_file.m_nWidth == 0 || Smb_file.m_nHeight == 0) {
					Smb_file.setImageSizeFromFile();
					Smb_file.m_strPhotoDate = GlobalFunction.getPhotoDate(Smb_file.m_strFullPath);
				}
				width=Smb_file.m_nWidth;
				height=Smb_file.m_nHeight;
				new_selThumb.Type=0;
				new_selThumb.ThumbIds=Smb_file.m_lThumbnailId;
				photo_path=Smb_file.m_strFileExtension;
				photo_file_size=Smb_file.m_lSize;
			}
			else 
			{				
				sns_slectfile = PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.get(i);
				
				width=sns_slectfile.m_nWidth;
				height=sns_slectfile.m_nHeight;
				new_selThumb.Type=m_nFromSNS;
				new_selThumb.ThumbIds=sns_slectfile.m_lThumbnailId;
				photo_path=sns_slectfile.m_strFileExtension;
				photo_file_size=30*1024*1024;
			}
			int page_no = 0;
			int image_no = 0;											
			boolean isExit=false;
			for (int m = 0; m < select_Image_status.size(); m++) {
				ArrayList<Boolean> st = select_Image_status.get(m);
				for (int k = 0; k < st.size(); k++) {
					boolean included = st.get(k);
					if (!included) {
						page_no = m;
						image_no = k;
						isExit=true;
						break;
					}
				}
				if(isExit==true)
					break;
			}
			
			final int RECOMMAND_WIDTH=MinWidHet.get(page_no).get(image_no).MinWidth;
			final int RECOMMAND_HEIGHT=MinWidHet.get(page_no).get(image_no).MinHeight;
			
			// The minimum compared against is that of the next free frame, which moves forward
			// with each photo added.
			if (!PhotoImageContents.Contains(
					PhotoImageContents.selectedThumbIds, new_selThumb)
					&& (photo_path.toLowerCase().equals("jpg")
					|| photo_path.toLowerCase().equals("jpeg")
					|| photo_path.toLowerCase().equals("png") 
					|| photo_path.toLowerCase().equals("heic")
					|| photo_path.toLowerCase().equals("heif"))
					&& width <= 13000 && height <= 13000
					&& photo_file_size <= 30*1024*1024
					&& (allow_low || width >= RECOMMAND_WIDTH && height >= RECOMMAND_HEIGHT)) {
				
				if (m_nFromSNS == 0) 
				{
					Smb_file.m_bSelected = true;
					Smb_file.m_nSelectedCount++;
				}
				else
				{
					sns_slectfile.m_bSelected = true;
					sns_slectfile.m_nSelectedCount++;
				}
				
				new_selThumb.PageNo = page_no;
				new_selThumb.ImageNo = image_no;
				// Photos accepted only because allow_low is true are marked IsLow so the preview
				// shows the warning.
				if (width < RECOMMAND_WIDTH || height < RECOMMAND_HEIGHT)
					new_selThumb.IsLow = true;
				PhotoImageContents.selectedThumbIds.add(new_selThumb);
				
				select_Image_status.get(page_no).set(image_no, true);
				m_nSelPage = page_no;
				setChangeGallery(m_nSelPage);							
			}
			
			// The header of each visited photo is updated whether or not it was added.
			// getPositionOfEntity gives the grid entry for file index i.
			checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
		}
	}	
	
	/**
	 * Handles only RESULT_OK. A zoom-viewer return replaces the frame grid with the viewer's copy
	 * and rechecks the headers it lists. A login return shows that SNS source's files.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
				
				// In the one-photo flow a single selection made in the viewer ends the screen.
				if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1)
				{
					onNext();
					return;
				}
				
				// The viewer's frame grid replaces the local one entirely; selectedThumbIds is
				// shared and already updated by the viewer.
				select_Image_status = (ArrayList<ArrayList<Boolean>>) data
						.getSerializableExtra("SelectStatus");							
				
				showGridView();
								
				if(UpDownStatus == true)
					setGalleryAdapter();
				else
					showSelInfo();
								
				// gridArray holds grid positions whose photos changed; each one's header check
				// mark is recomputed.
				ArrayList<Integer> gridArray = (ArrayList<Integer>) data.getSerializableExtra("gridArray");
				for(int i = 0; i < gridArray.size(); i++) {
					checkAllSelected(mAdapter.getData().get(gridArray.get(i)).headerIndex);
				}
			} 
			else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				
				m_nFromSNS = SNS_KAKAO;

				txtDetailTitle.setText("카카오스토리");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
						.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}

				makeImageData(0);
				return;
			}
			else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
								
				m_nFromSNS = SNS_GOOGLE;

				txtDetailTitle.setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
						.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}

				makeImageData(0);
				return;
			} 
			else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				
				m_nFromSNS = SNS_FACEBOOK;

				txtDetailTitle.setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
						.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}

				makeImageData(0);
				return;
			} 
			else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				
				m_nFromSNS = SNS_INSTAGRAM;

				txtDetailTitle.setText("인스타그램");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(
						View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageGallerySelect))
						.setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);
				m_arrFileIndexs.clear();
				for (int i = 0; i < PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
					m_arrFileIndexs.add(i);
				}

				makeImageData(0);
				return;
			}
		}
	}		
	
	/**
	 * Turns the selections into per-page photo lists on the output and starts the product editor,
	 * or the design editor for product type 22, then finishes this screen. SNS originals not yet
	 * on disk are sent as matching URL and file-path lists to be downloaded by the next screen.
	 */
	void onNext() {
		
		
		ArrayList<String> sns_Url_List = new ArrayList<String>();
		ArrayList<String> sns_File_Path = new ArrayList<String>();
		sns_Url_List.clear();
		sns_File_Path.clear();
		final ArrayList<String> url_List=sns_Url_List; 
		final ArrayList<String> filePath=sns_File_Path; 
				
		// SNS에서 받은 것들중에 로컬에 없는 파일들을 다운로드하도록 하기 위한 준비작업이다.
		for (int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) 
		{
			// Phone photos are skipped; an SNS photo is queued only when its original file is not
			// already in the SNS folder.
			SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(k);
			if (selThumb.Type == 0) {
				continue;
			}

			SNSImageFile tempSnsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt((int) (long) selThumb.ThumbIds);

			String imageFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + tempSnsImageFile.m_strName;
			File f = new File(imageFilePath);
			if (!FileManager.isFileExist(f)) {
				url_List.add(tempSnsImageFile.m_strOriginalUrl);
				filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + tempSnsImageFile.m_strName);
			}
		}		
		
		// The output's photo lists are rebuilt from scratch, one list per page and one entry per
		// frame, so the list index matches the frame order of the template.
		mCurOutput.m_lstPhotoFiles.clear();
		
		// For each filled frame the SelThumb with the same page and frame numbers supplies the
		// file, its EXIF rotation and its size. Empty frames get null.
		for (int i = 0; i < select_Image_status.size(); i++) {
			ArrayList<DicaBookFile> photo_files=new ArrayList<DicaBookFile>();
			photo_files.clear();
			
			for (int j = 0; j < select_Image_status.get(i).size(); j++) {
				DicaBookFile imageFile = new DicaBookFile();
				boolean selected = select_Image_status.get(i).get(j);
				if (selected == true) {
					for (int k = 0; k < PhotoImageContents.selectedThumbIds
							.size(); k++) {
						SelThumb selThumb = PhotoImageContents.selectedThumbIds
								.get(k);
						if (selThumb.PageNo == i
								&& selThumb.ImageNo == j) {
							if (selThumb.Type == 0) {
								GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
								imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
								imageFile.m_strFilePath=galleryFile.m_strFullPath;
								imageFile.m_nRotation=Utils.GetExifOrientation(galleryFile.m_strFullPath);
								
								if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
									galleryFile.setImageSizeFromFile();
									galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
								}
								imageFile.m_Width=galleryFile.m_nWidth;
								imageFile.m_Height=galleryFile.m_nHeight;
								
								
							} else {
								SNSImageFile tempSnsImageFile = PhotoImageContents.SNS
										.elementAt(selThumb.Type).SNSFiles
										.get((int) (long) (selThumb.ThumbIds));
								imageFile.m_nThumbId = tempSnsImageFile.m_lThumbnailId;
								imageFile.m_strFilePath=GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + tempSnsImageFile.m_strName;
								imageFile.m_nRotation=Utils.GetExifOrientation(imageFile.m_strFilePath);
								imageFile.m_Width=tempSnsImageFile.m_nWidth;
								imageFile.m_Height=tempSnsImageFile.m_nHeight;
																
							}
							photo_files.add(imageFile);
							break;
						}
					}
				} else
					photo_files.add(null);
			}
			mCurOutput.m_lstPhotoFiles.add(photo_files);
		}

		Intent intent;
		
		// Product type 22 goes to the design editor and every other product goes to the output
		// editor; both receive the same extras.
		if(mCurOutput.m_nProductType == 22) {
			intent = new Intent(
					OutputSelectDuplicationImageActivity.this,
					DesignIdMakeProductActivity.class);
		}
		else {
			intent = new Intent(
					OutputSelectDuplicationImageActivity.this,
					OutputMakeProductActivity.class);
		}

		intent.putExtra("Output", mCurOutput);
		intent.putExtra("Layout", mLayoutInfo);
		intent.putExtra("Url_List", url_List);
		intent.putExtra("File_Path", filePath);

		OutputSelectDuplicationImageActivity.this.startActivity(intent);
		
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Walks the listed files from index m_nNo for the select-all button. Each call checks one
	 * file, then calls itself for the next, or stops to ask about a low-resolution photo and
	 * resumes from that dialog's dismiss handler. It stops at the end of nFileCntInDir or when
	 * IMG_COUNT photos are chosen, then hides the loading view.
	 */
	void onSelect(int m_nNo) {

		// The loading animation starts only on the first call of a walk.
		if(m_nNo == 0) {

			if (findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			}
			mloadingImageHandler.sendEmptyMessage(0);
		}
		
		PhotoCheckDlg dlg = new PhotoCheckDlg(this);
		
		if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") || 
				GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
			dlg.ALLOW_LOW = true;											 
		} else if(mCurOutput.m_nProductType == 22){
			dlg.ALLOW_LOW = true;
		} else {
			dlg.ALLOW_LOW = false;
		}


		// no is a field so that selAllFiles and the dismiss handler continue from the same place.
		this.no = m_nNo;

		if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {

			showGridView();
			if (UpDownStatus == true)
				setGalleryAdapter();
			else
				showSelInfo();

			if (findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			return;
		}
		
		// After the user ticked "apply to all", the rest of the walk is done in one loop by
		// selAllFiles, using the answer stored in Allow.
		if (ALL_Apply) {

			selAllFiles(Allow);
			showGridView();
			if (UpDownStatus == true)
				setGalleryAdapter();
			else
				showSelInfo();

			if (findViewById(R.id.layoutLoading) != null) {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			}
			mloadingImageHandler.removeMessages(0);
			ALL_Apply = false;
			return;
		}

		int width = 0;
		int height = 0;
		SelThumb thumb = new SelThumb();
		GalleryFile galleryFile = null;
		
		final GalleryFile finalGalleryFile;
		final SNSImageFile finalImage_File;
		String photo_path = "";
		String photo_orgPath = "";
		long photo_file_size = 0;

		final SelThumb thumbID = thumb;
		
		if (m_nFromSNS == 0) 
		{
			galleryFile = GalleryContents.galleryFiles
					.elementAt(m_arrFileIndexs.get(no));
			thumbID.ThumbIds = galleryFile.m_lThumbnailId;
			thumbID.Type = 0;
			if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
				galleryFile.setImageSizeFromFile();
				galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
			}
			width = galleryFile.m_nWidth;
			height = galleryFile.m_nHeight;
			photo_path = galleryFile.m_strFileExtension;
			photo_orgPath = galleryFile.m_strFullPath;
			photo_file_size = galleryFile.m_lSize;

			finalGalleryFile = galleryFile;
			finalImage_File = null;
		}
		else 
		{															
			SNSImageFile image_File = PhotoImageContents.SNS
					.elementAt(m_nFromSNS).SNSFiles.get(no);
			thumbID.ThumbIds = image_File.m_lThumbnailId;
			thumbID.Type = m_nFromSNS;
			width = image_File.m_nWidth;
			height = image_File.m_nHeight;
			photo_path = image_File.m_strFileExtension;

			finalGalleryFile = null;
			finalImage_File=image_File;

			photo_file_size = 30 * 1024 * 1024;
			photo_orgPath = GlobalConst.PHOTO_FROM_SNS_DIR[thumbID.Type] + image_File.m_strName;
		}
		
		if (thumbID.Type == 0) {
			dlg.mFromSNS = false;
		} else {
			dlg.mFromSNS = true;
		}
				
		// The next free frame is found afresh for every file, because each accepted photo fills
		// one.
		int page_no = 0;
		int image_no = 0;																	
		boolean isExit=false;
		for (int m = 0; m < select_Image_status.size(); m++) {
			ArrayList<Boolean> st = select_Image_status.get(m);
			for (int k = 0; k < st.size(); k++) {
				boolean included = st.get(k);
				if (!included) {
					page_no = m;
					image_no = k;
					isExit=true;
					break;
				}
			}
			if(isExit==true)
				break;
		}
		
		final int fPage_no=page_no;
		final int fImage_no=image_no;			
	
		final int RECOMMAND_WIDTH=MinWidHet.get(fPage_no).get(fImage_no).MinWidth;
		final int RECOMMAND_HEIGHT=MinWidHet.get(fPage_no).get(fImage_no).MinHeight;																
				
		// A photo already selected is skipped, not added to a second frame.
		if (PhotoImageContents.Contains(
				PhotoImageContents.selectedThumbIds, thumbID)) {
			
			checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);

			no++;
			if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
				showGridView();
				if (UpDownStatus == true)
					setGalleryAdapter();
				else
					showSelInfo();

				if (findViewById(R.id.layoutLoading) != null) {
					findViewById(R.id.layoutLoading).setVisibility(
							View.GONE);
				}
				mloadingImageHandler.removeMessages(0);
				return;
			}
			
			onSelect(no);
		}
		else {			
			// Unsupported types and oversized photos are skipped quietly, unlike a single tap,
			// which shows a dialog for them.
			if (!(photo_path.toLowerCase().equals("jpg")
					|| photo_path.toLowerCase().equals("jpeg")
					|| photo_path.toLowerCase().equals("png")
					|| photo_path.toLowerCase().equals("heic")
					|| photo_path.toLowerCase().equals("heif"))
					|| width > 13000 || height > 13000 || photo_file_size > 30 * 1024 * 1024) {						
				checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
				
				no++;
				if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
					showSelInfo();
					showGridView();
					setGalleryAdapter();
					
					if (findViewById(R.id.layoutLoading) != null) {
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
					return;
				}
				else {
					onSelect(no);
				}
			}
			else if (width >= RECOMMAND_WIDTH && height >= RECOMMAND_HEIGHT) {

				// A photo meeting the frame minimum is committed without a dialog, and the preview
				// moves to its page.
				if (thumbID.Type == 0) {
					finalGalleryFile.m_bSelected = true;									
					finalGalleryFile.m_nSelectedCount++;	
				} else {
					finalImage_File.m_bSelected = true;
					finalImage_File.m_nSelectedCount++;	
				}
				
				thumbID.PageNo = fPage_no;								
				thumbID.ImageNo = fImage_no;
				thumbID.IsLow = false;
				PhotoImageContents.selectedThumbIds.add(thumbID);
				
				select_Image_status.get(fPage_no).set(fImage_no, true);
				
				m_nSelPage = fPage_no;
				setChangeGallery(m_nSelPage);
										
				checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
				
				no++;
				if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
					showGridView();
					if (UpDownStatus == true)
						setGalleryAdapter();
					else
						showSelInfo();

					if (findViewById(R.id.layoutLoading) != null) {
						findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					}
					mloadingImageHandler.removeMessages(0);
					return;
				}
				
				onSelect(no);
			} 
			else {
				// Below the minimum, the file is marked selected ahead of the answer. The dismiss
				// handler clears the mark again if the user declines.
				if (thumbID.Type == 0) {
					GalleryFile galleryFil = GalleryContents.galleryFiles
							.elementAt(m_arrFileIndexs
									.get(no));
					galleryFil.m_bSelected = true;
				} 
				else {
					SNSImageFile snsFile = PhotoImageContents.SNS
							.elementAt(m_nFromSNS).SNSFiles.get(no);
					snsFile.m_bSelected = true;
				}
				
				if(ALL_Apply==true)
				{
					checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
										
					no++;
					if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
						if (findViewById(R.id.layoutLoading) != null) {
							findViewById(R.id.layoutLoading).setVisibility(View.GONE);
						}
						mloadingImageHandler.removeMessages(0);
					}
					else
					{
						onSelect(no);
					}
				}
				else													
				{
					// The dialog gets the frame's minimum, the photo's size and the frame
					// position, and is shown below once the checks are done.
					dlg.recommand_width = RECOMMAND_WIDTH;
					dlg.recommand_height = RECOMMAND_HEIGHT;
					dlg.photo_width = width;
					dlg.photo_height = height;
					dlg.pageNo = fPage_no;
					dlg.imageNo = fImage_no;							
					dlg.mSelThumsArray.add(photo_orgPath);
					dlg.mSelReasons.add("LOW");
				}						
			}
		}

		if(dlg.mSelThumsArray.size() > 0) {
			Dlg_flag = true;
			dlg.show();
			dlg.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					// A confirmed low photo is committed with IsLow set and Allow becomes true; a
					// declined one frees the frame and clears the mark, and Allow becomes false.
					PhotoCheckDlg dlg = (PhotoCheckDlg) arg0;
					if(dlg.mIsDirty)
					{
						if (thumbID.Type == 0) {
							finalGalleryFile.m_bSelected = true;
							finalGalleryFile.m_nSelectedCount++;									
						} else {
							finalImage_File.m_bSelected = true;
							finalImage_File.m_nSelectedCount++;									
						}
						
						thumbID.PageNo = fPage_no;
						thumbID.ImageNo = fImage_no;
						thumbID.IsLow = true;
						PhotoImageContents.selectedThumbIds.add(thumbID);
													
						select_Image_status.get(fPage_no).set(fImage_no, true);
						m_nSelPage = fPage_no;	
						Allow=true;
					}
					else
					{
						select_Image_status.get(fPage_no).set(fImage_no, false);
						if (thumbID.Type == 0)
							finalGalleryFile.m_bSelected = false;
						else
							finalImage_File.m_bSelected = false;
						Allow=false;
					}
					
					checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);
					no++;
					
					// Ticking "apply to all" makes the next onSelect call hand the rest of the
					// walk to selAllFiles with the same allow answer.
					if (dlg.ALL_Select) {
						ALL_Apply = true;																								
					}
					else
					{
						ALL_Apply = false;
					}
					
					if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT)																				
					{
						onSelect(no);
					}
					else
					{
						showGridView();
						if (UpDownStatus == true)
							setGalleryAdapter();
						else
							showSelInfo();

						if (findViewById(R.id.layoutLoading) != null) {
							findViewById(R.id.layoutLoading)
									.setVisibility(View.GONE);
						}
						mloadingImageHandler.removeMessages(0);							
					}																			
				}
			});				
		}
	}

	@Override
	public void onBackPressed() {

		// Leaving asks for confirmation first. Confirmation opens the design picker for product
		// type 22 or the design selector for other products, then clears all selections.
		Confirm2Dlg dlg1 = new Confirm2Dlg(OutputSelectDuplicationImageActivity.this, "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
		dlg1.show();
		dlg1.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				
				if (!((Confirm2Dlg) arg0).mIsDirty)
					return;
				
				// isLoading is cleared before leaving; the selection list is cleared after finish
				// so the next screen starts empty.
				isLoading=false;			
				if(mCurOutput.m_nProductType == 22) {
					Intent intent1 = new Intent(OutputSelectDuplicationImageActivity.this, DesignIDSelectActivity.class);
					
					String m_strPageSize = getIntent().getStringExtra("Size");
					if( m_strPageSize == null)
						m_strPageSize = "";
					intent1.putExtra("Size", m_strPageSize);
					startActivity(intent1);						
				}
				else {
					Intent intent = new Intent(OutputSelectDuplicationImageActivity.this, OutputDesignSelectActivity.class);
					intent.putExtra("Product", mCurOutput.m_nProductType);
					startActivity(intent);
				}
				
				finish();	
				overridePendingTransition(0, 0);
				PhotoImageContents.selectedThumbIds.clear();
			}
		});		
	}

	/**
	 * The first resume is skipped because onCreate already started loading. On later resumes the
	 * folder list is rebuilt only when reLoadGallery returns true.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!mFirstLoad) {
			if (reLoadGallery())
			{
				GalleryList();
			}
		} else
			mFirstLoad = false;
	}
	
	/**
	 * Selects every photo under one date header, on the main thread in onPostExecute. When a
	 * low-size photo needs confirmation, it stops and shows the dialog. The dismiss handler
	 * records the answer and starts a new task for the remaining photos.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Dialog shown when the day loop stops at a low-resolution photo. Its galleryFile stays
		 * null unless selectAllPhotoOfDay filled it, which is how onPostExecute knows whether to
		 * show it.
		 */
		PhotoCheckDlg _dlg;
		@Override
		protected void onPreExecute() {
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);			
			mloadingImageHandler.sendEmptyMessage(0);
			
			
			_dlg = new PhotoCheckDlg(OutputSelectDuplicationImageActivity.this);

			_dlg.mFromSNS = false;
			_dlg.galleryFile = null;			
			// The recommended size given here is that of the last frame computed in onCreate, not
			// that of the frame the photo will fill.
			_dlg.recommand_width = MIN_WIDTH;
			_dlg.recommand_height = MIN_HEIGHT;
			
			_dlg.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					PhotoCheckDlg dlg = (PhotoCheckDlg) arg0;
					// On confirmation the photo stored in the dialog is committed into the first
					// free frame with IsLow set, and a ticked apply-to-all sets ALL_SKIP for the
					// remaining photos.
					if(dlg.mIsDirty)
					{
						boolean loofstop = false;
						int fPage_no = 0;
						int fImage_no = 0;						
						for (int m = 0; m < select_Image_status.size(); m++) {
							ArrayList<Boolean> st = select_Image_status.get(m);
							for (int k = 0; k < st.size(); k++) {
								boolean included = st.get(k);
								if (!included) {
									fPage_no = m;
									fImage_no = k;
									loofstop = true;
									break;
								}
							}
							if (loofstop)
								break;
						}						
						
						dlg.galleryFile.m_bSelected = true;
						dlg.galleryFile.m_nSelectedCount++;
						
						SelThumb selThumb = new SelThumb();
						selThumb.Type = m_nFromSNS;
						selThumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
						selThumb.IsLow = true;
						selThumb.PageNo = fPage_no;
						selThumb.ImageNo = fImage_no;
						
						PhotoImageContents.selectedThumbIds.add(selThumb);						
						select_Image_status.get(fPage_no).set(fImage_no, true);	
						
						if (dlg.ALL_Select) {
							ALL_SKIP = true;																								
						}
						else
						{
							ALL_SKIP = false;
						}
					}
										
					// Whatever the answer, the photo counts as handled and a new task continues
					// with the rest of the group.
					m_nDayPhotoCount--;		
					SelectAllPhotoOfDayTask task = new SelectAllPhotoOfDayTask();
					task.execute();
				}});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The task does no background work; it only runs selectAllPhotoOfDay on the main
			// thread after the loading view has been shown.
			return null;
		}

		@Override
		protected void onPostExecute(Void ret) {
			selectAllPhotoOfDay(_dlg);
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);
			
			// The dialog is shown only when the loop stopped at a low-resolution photo.
			if(_dlg.galleryFile != null) {
				_dlg.show();
			}
			
			// The group is done when every photo was handled or the list is full; then the header
			// check mark, the grid and the preview are refreshed once.
			if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {	
				
				ALL_SKIP = false;
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
				showGridView();
				
				if (UpDownStatus == true) {
					setChangeGallery(m_nSelPage);
					setGalleryAdapter();

				}
				else {
					showSelInfo();
				}					
			}
		}
	}
	
	/**
	 * Goes through the remaining photos of the chosen date header, adding each one that is not yet
	 * selected and passes the checks. It returns early when the list becomes full, or when a
	 * low-resolution postcard or poster photo needs the dialog. In that case m_nDayPhotoCount is
	 * left for the dismiss handler to decrease.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg _dlg) {

		if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
			return;
		
		// Every path through the loop either decreases m_nDayPhotoCount or returns, so the loop
		// always ends.
		while (m_nDayPhotoCount > 0) {
			
			// Photos are taken in header order by counting from the end. For example, a group of 5
			// with 5 remaining reads entry 0, and with 2 remaining reads entry 3.
			int index = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
			int file_id = (int) mAdapter.getData().get(index).getData();
			
			SelThumb selThumb = new SelThumb();
			selThumb.Type = m_nFromSNS;							

			GalleryContents.GalleryFile galleryFile = null;
			SNSImageFile image_file = null;
			
			if (m_nFromSNS == 0) {
				galleryFile = GalleryContents.galleryFiles.elementAt(file_id);
				selThumb.ThumbIds = galleryFile.m_lThumbnailId;
			} else {															
				image_file = PhotoImageContents.SNS
						.elementAt(m_nFromSNS).SNSFiles.elementAt(file_id);
				selThumb.ThumbIds = image_file.m_lThumbnailId;
			}
			// Photos already selected in any frame are passed over.
			int nPos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
			if (nPos >= 0) {
				
				m_nDayPhotoCount--;							
				continue;
			}
			
			int Photo_width;
			int Photo_height;
			String Photo_Path;
			String PhotoOrgPath;
			long photo_file_size;
			
			if (selThumb.Type == 0) 
			{
				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0) {
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}
				Photo_width = galleryFile.m_nWidth;
				Photo_height = galleryFile.m_nHeight;
				Photo_Path = galleryFile.m_strFileExtension;
				PhotoOrgPath = galleryFile.m_strFullPath;
				PhotoOrgPath = galleryFile.m_strFullPath;
				photo_file_size = galleryFile.m_lSize;
			}
			else 
			{
				Photo_width = image_file.m_nWidth;
				Photo_height = image_file.m_nHeight;
				Photo_Path = image_file.m_strFileExtension;
				// SNS photos get the nominal 30 MB size and a background download of their small
				// image, as on a single tap.
				photo_file_size = 30 * 1024 * 1024;

				String destName = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + image_file.m_strName;

				PhotoOrgPath = image_file.m_strOriginalUrl;
				String sUrl = image_file.m_strSmallUrl;
				DownloadThumbnail task = new DownloadThumbnail(sUrl, destName + "_.jpg");
				task.execute();
			}

			if(Photo_width < 0 || Photo_height < 0)
				Photo_Path = "UNKNOWN";						
			
			int page_no = 0;
			int image_no = 0;																	
			boolean isExit=false;
			for (int m = 0; m < select_Image_status.size(); m++) {
				ArrayList<Boolean> st = select_Image_status.get(m);
				for (int k = 0; k < st.size(); k++) {
					boolean included = st.get(k);
					if (!included) {
						page_no = m;
						image_no = k;
						isExit=true;
						break;
					}
				}
				if(isExit==true)
					break;
			}

			final int RECOMMAND_WIDTH=MinWidHet.get(page_no).get(image_no).MinWidth;
			final int RECOMMAND_HEIGHT=MinWidHet.get(page_no).get(image_no).MinHeight;
														
			// With ALL_SKIP set, unsupported and oversized photos are dropped; low ones are added
			// with IsLow only for postcard and poster and dropped otherwise, with no dialog.
			if (ALL_SKIP) {
				
				if (!(Photo_Path.toLowerCase().equals("jpg")
						|| Photo_Path.toLowerCase().equals("jpeg")
						|| Photo_Path.toLowerCase().equals("png")
						|| Photo_Path.toLowerCase().equals("heic")
						|| Photo_Path.toLowerCase().equals("heif"))
						|| Photo_width > 13000 || Photo_height > 13000 || photo_file_size > 30 * 1024 * 1024) {
					m_nDayPhotoCount--;						
					continue;
				}
				
				// Without postcard or poster, a photo below the frame minimum is dropped.
				if(Photo_width < RECOMMAND_WIDTH
						|| Photo_height < RECOMMAND_HEIGHT) {
					if (!GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") &&
							!GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
						m_nDayPhotoCount--;
						continue;
					}
					selThumb.IsLow = true;
				}					

				if (selThumb.Type == 0) {
					galleryFile.m_bSelected = true;
					galleryFile.m_nSelectedCount++;									
				} else {
					image_file.m_bSelected = true;
					image_file.m_nSelectedCount++;									
				}
				
				selThumb.PageNo = page_no;										
				selThumb.ImageNo = image_no;
				PhotoImageContents.selectedThumbIds.add(selThumb);
				
				select_Image_status.get(page_no).set(image_no, true);	
				
				m_nDayPhotoCount--;							
				
				if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
					return ;
				}
			}
			else
			{
				// Without ALL_SKIP, unsupported and oversized photos are dropped and photos
				// meeting the minimum are added.
				if (!(Photo_Path.toLowerCase().equals("jpg") || Photo_Path.toLowerCase().equals("jpeg")								
						|| Photo_Path.toLowerCase().equals("png") 
						|| Photo_Path.toLowerCase().equals("heic")
						|| Photo_Path.toLowerCase().equals("heif"))
						|| Photo_width > 13000 || Photo_height > 13000 || photo_file_size > 30 * 1024 * 1024) 
				{
					m_nDayPhotoCount--;						
					continue;
				}
				else if (Photo_width >= RECOMMAND_WIDTH && Photo_height >= RECOMMAND_HEIGHT) {
					if (selThumb.Type == 0) {
						galleryFile.m_bSelected = true;
						galleryFile.m_nSelectedCount++;									
					} else {
						image_file.m_bSelected = true;
						image_file.m_nSelectedCount++;									
					}						
					if (Photo_width < RECOMMAND_WIDTH
							|| Photo_height < RECOMMAND_HEIGHT)	{
						selThumb.IsLow = true;
					}						
					selThumb.PageNo = page_no;										
					selThumb.ImageNo = image_no;
					PhotoImageContents.selectedThumbIds.add(selThumb);
					
					select_Image_status.get(page_no).set(image_no, true);	
					
					m_nDayPhotoCount--;							
					
					if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
						return ;
					}																
				}														
				else {
					
					// / Low Dimension
					if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") ||
							GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {										
						
						// A low postcard or poster photo is handed to the dialog and the loop
						// stops. The photo is committed, or not, by the dialog's dismiss handler.
						_dlg.galleryFile = galleryFile;										
						_dlg.photo_width = Photo_width;										
						_dlg.photo_height = Photo_height;																																					
						_dlg.mSelThumsArray.add(PhotoOrgPath);										
						_dlg.mSelReasons.add("LOW");												
						return;																											
					}
					else {
						// Other products drop the low photo without asking.
						m_nDayPhotoCount--;								
					}							
				}
			}
		}
	}
	
	/**
	 * Sets a header's check mark: true only when every photo listed under it is selected in some
	 * frame. A header with no photos counts as fully selected.
	 */
	private void checkAllSelected(int position) {
		
		PinnedHeaderEntity<Integer> headerEntity = data.get(position);
		int file_pos, k = 0;
		// Stops at the first unselected photo, so k equals the list size only when none was
		// missing.
		for (k = 0; k < headerEntity.dataList.size(); k++) {
			
			file_pos = data.get(headerEntity.dataList.get(k)).getData();
			SelThumb selthumb = new SelThumb();
			selthumb.Type = m_nFromSNS;
			if (m_nFromSNS == 0) {
				selthumb.ThumbIds = GalleryContents.galleryFiles.elementAt(file_pos).m_lThumbnailId;
			} else {
				selthumb.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(file_pos).m_lThumbnailId;
			}
			int nPos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selthumb);
			if (nPos < 0)
				break;
		}
		if (k == headerEntity.dataList.size())
			headerEntity.setAllSelect(true);
		else
			headerEntity.setAllSelect(false);
	}
	
	/**
	 * Toggles a whole date group. If all its photos are selected, every selection of each photo is
	 * removed and its frame freed. Otherwise a chain of SelectAllPhotoOfDayTask adds the group's
	 * photos.
	 */
	private void clickHeader(int index) {
		// index is the header's position in the grid data.
		final PinnedHeaderEntity<Integer> pinnedHeaderEntity = mAdapter.getData().get(index);
		int size = pinnedHeaderEntity.dataList.size();
		if (size == 0)
			return;

		SNSImageFile image_file = null;

		// 이미 선택된것들인가를 검사한다.
		if (pinnedHeaderEntity.isAllSelect()) {

			pinnedHeaderEntity.setAllSelect(false);
			GalleryContents.GalleryFile galleryFile = null;
			int file_id = 0;
			// The header's photos are read from the positions right after it, index + 1 to index +
			// size, which relies on makeImageData placing them there.
			for (int i = 1; i <= pinnedHeaderEntity.dataList.size(); i++) {
				file_id = mAdapter.getData().get(index + i).getData();
				SelThumb selThumb = new SelThumb();
				selThumb.Type = m_nFromSNS;
				int m_nSelectedCount = 0;
				if (m_nFromSNS == 0) {
					galleryFile = GalleryContents.galleryFiles.elementAt(file_id);
					m_nSelectedCount = galleryFile.m_nSelectedCount;
					selThumb.ThumbIds = galleryFile.m_lThumbnailId;
				} else {
					image_file = PhotoImageContents.SNS
							.elementAt(m_nFromSNS).SNSFiles.elementAt(file_id);
					m_nSelectedCount = image_file.m_nSelectedCount;
					selThumb.ThumbIds = image_file.m_lThumbnailId;
				}
				int nPos = PhotoImageContents.getContains(
						PhotoImageContents.selectedThumbIds, selThumb);
				if (nPos >= 0) {
					SelThumb selthumb = PhotoImageContents.selectedThumbIds.get(nPos);
					// Removes as many selections of the photo as its selected count says, freeing
					// each frame, so a photo used in two frames leaves both.
					for (int k = 0; k < m_nSelectedCount; k++) {
						nPos = PhotoImageContents.getContains(
								PhotoImageContents.selectedThumbIds, selThumb);
						if (nPos < 0)
							break;
						selthumb= PhotoImageContents.selectedThumbIds.get(nPos);
						PhotoImageContents.Remove(
								PhotoImageContents.selectedThumbIds, selthumb);
						select_Image_status.get(selthumb.PageNo).set(selthumb.ImageNo, false);
					}
					// The photo is then marked unselected with a count of zero, and the preview
					// jumps to the last page freed.
					if (selthumb.Type == 0) {
						galleryFile.m_bSelected = false;
						galleryFile.m_nSelectedCount = 0;										
					} 
					else {
						image_file.m_bSelected = false;
						image_file.m_nSelectedCount = 0;
					}

					if(UpDownStatus==true)
					{
						setChangeGallery(selthumb.PageNo);
						setGalleryAdapter();
					}
					else{
						showSelInfo(); 								
					}
				}
			}
			
			showGridView();
		} 
		else {
			// A full list shows the required-count alert instead of adding the group.
			if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
				return;
			}
			
			if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT || pinnedHeaderEntity.dataList.size() == 0)
				return;
			
			// The group to add and its size are stored for the task chain; each
			// SelectAllPhotoOfDayTask continues from m_nDayPhotoCount.
			mSelectedHeaderEntity = pinnedHeaderEntity;
			m_nDayPhotoCount = pinnedHeaderEntity.dataList.size();
			ALL_SKIP = false;
			
			SelectAllPhotoOfDayTask task = new SelectAllPhotoOfDayTask();
			task.execute();		
		}
	}
	
	/**
	 * Returns the grid data position of the file at index position of m_arrFileIndexs by finding
	 * the first photo entry with that file index. It returns 0 when none matches.
	 */
	private int getPositionOfEntity(int position) {
	
		int nPosition = 0;
		for(int j = 0; j < data.size(); j++) {
			if(data.get(j).getItemType() == 2 &&
					 m_arrFileIndexs.get(position).equals(data.get(j).getData())){
				nPosition = j;
				break;
			}
		}
		
		return nPosition;
	}
	
	/**
	 * Fetches one small SNS image to a local path while showing the applying animation and
	 * blocking grid taps, then refreshes the preview so the image appears in its frame.
	 */
	private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {

		public String imageUrl;
		public String filePath;
		public int success;

		public DownloadThumbnail(String imageUrl, String filePath) {
			this.imageUrl = imageUrl;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			// success is reset here and not changed afterwards.
			success = 0;
			if (findViewById(R.id.applyLayout) != null) {
				findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
			}
			mApplyingImageHandler.sendEmptyMessage(0);
			// Grid taps and close marks are ignored until onPostExecute sets this back to true.
			OnTouch = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(filePath);
			// An image already saved at the path is not downloaded again.
			if (!file.exists()) {
				Utils.downloadImage_with_Get(imageUrl, filePath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// The preview is refreshed so a frame waiting for this file now draws it.
			setGalleryAdapter();
			if (findViewById(R.id.applyLayout) != null) {
				findViewById(R.id.applyLayout).setVisibility(View.GONE);
			}
			mApplyingImageHandler.removeMessages(0);
			OnTouch = true;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});			
		}
	}	
	
	/**
	 * Collects the user's Instagram images through the Graph API, up to limitCnt, into the
	 * parallel lists. It then replaces the Instagram SNS file list with them and rebuilds the
	 * grid.
	 */
	public class InstagramDownloadTask extends
			AsyncTask<URL, Integer, Long> {

		public boolean instagramStatus = true;
		public LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			// Marks loading so readMoreInstagramImages starts no second task; the flag is cleared
			// only after a successful rebuild.
			loadingFlag=true;

			try {
				m_dlgWait = new LoadingDialog(OutputSelectDuplicationImageActivity.this);
				m_dlgWait.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected Long doInBackground(URL... arg0) {
			try {
				// The profile request supplies media_count, which bounds the paging loop below.
				int mediaCount = 0;
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				InstagramRequest meIgRequest = new InstagramRequest(m_InstagramSession);				
				params.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
				// An empty response leaves mediaCount at zero, and the paging loop then stops
				// after the first page.
				String mediaResponse = meIgRequest.createRequest("GET", "/me", params);
				if (!mediaResponse.equals("")) {

					Object json = new JSONTokener(mediaResponse).nextValue();
					JSONObject jsonObject = (JSONObject) json;
					String id = "";

					if (jsonObject.has("id"))
						id = jsonObject.getString("id");
					if (jsonObject.has("media_count"))
						mediaCount = jsonObject.getInt("media_count");
				}
				params.clear();
				// Media are requested 100 per page, with carousel children included so their
				// images can be listed one by one.
				params.add(new BasicNameValuePair("limit",
						String.valueOf(100)));
				params.add(new BasicNameValuePair(
						"fields",
						"id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
				InstagramRequest request1 = new InstagramRequest(
						m_InstagramSession);
				String response1 = request1.createRequest("GET", "/me/media",
						params).replace("\n", "").replace("\r", "");
				String nextCursor = null;
				// Each pass reads the current page and fetches the next one before processing the
				// current page's items. The loop continues while fewer than limitCnt images are
				// held, fewer than mediaCount, and a next link existed.
				do {
					if (!response1.equals("")) {
						response1 = response1.replace("\n", "").replace("\r",
								"");

						JSONObject json2 = null;
						try {
							Object json1 = new JSONTokener(response1)
									.nextValue();
							json2 = (JSONObject) json1;
						} catch (Exception e) {
							instagramStatus = false;
						}
						JSONObject jsonPagingObject = null;
						// A response that is not a JSON object sets instagramStatus false, and
						// onPostExecute then reports a login problem and closes the screen.
						if (json2 != null)
							jsonPagingObject = json2.getJSONObject("paging");
						if (jsonPagingObject != null
								&& jsonPagingObject.has("next")) {
							// nextCursor acts only as a flag that a next page exists; response1
							// now holds that page for the next pass.
							nextCursor = "OK";
							String nextUrl = jsonPagingObject.getString("next");

							response1 = Utils.getHttp(OutputSelectDuplicationImageActivity.this, nextUrl);
						} else {
							nextCursor = null;
						}

						JSONArray jsonArray = null;
						int jsonLen = 0;

						if (json2 != null) {
							jsonArray = json2.getJSONArray("data");
							jsonLen = jsonArray.length();
						}

						// continue inside a do-while goes to the loop condition, which ends the
						// loop once the limit is reached.
						if (photoList.size() >= limitCnt || jsonArray == null)
							continue;

						for (int i = 0; i < jsonLen
								&& photoList.size() < limitCnt; i++) {
							
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Ids are collected so that pages read again after the limit was
							// raised do not add duplicates.
							String id = jsonObject.getString("id");
							// An id or media URL already collected is skipped, and the rest of
							// the current page is still read.
							if (idList.contains(id)) { // 그 아이디에 대한 값이 이미 존재하면
								continue;
							}

							JSONObject jsonObject1 = jsonArray.getJSONObject(i);

							if (jsonObject1.getString("media_type").equals(
									"IMAGE")) {

								String photo = jsonObject1
										.getString("media_url");
								if (photoList.contains(photo)) {
									continue;
								}

								// Width, height, thumbnail URL, date and id are added in the same
								// order as the photo URL, keeping index i aligned in all six
								// lists.
								photoList.add(photo);

								// Each image's header is read just to learn its width and
								// height.
								int[] imageSize = readImageSize(photo);

								int widthA = imageSize[0];
								widthList.add(widthA);

								int heightA = imageSize[1];
								heightList.add(heightA);

								String Medium_size_photo = photo;
								photothumb_List.add(Medium_size_photo);

								String time = jsonObject1.getString("timestamp");
								SimpleDateFormat inputFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ssZ");
								Date pasDate = inputFormat.parse(time);

								SimpleDateFormat outputFormat = new SimpleDateFormat(
										"yyyy.MM.dd");
								String date = outputFormat.format(pasDate);

								photoDateList.add(date);

								String child_id = jsonObject1.getString("id");
								idList.add(child_id);
							} 
							else if (jsonObject1.getString("media_type").equals(
									"CAROUSEL_ALBUM")) {
								// All images of a carousel share its date, and each gets the
								// carousel id with "_" and its child position as its id.
								String time = jsonObject1.getString("timestamp");
								SimpleDateFormat inputFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ssZ");
								Date pasDate = inputFormat.parse(time);

								SimpleDateFormat outputFormat = new SimpleDateFormat(
										"yyyy.MM.dd");
								String date = outputFormat.format(pasDate);

								String child_id = jsonObject1.getString("id");
								if (jsonObject1.has("children")) {
									JSONObject children_obj = jsonObject1
											.getJSONObject("children");
									JSONArray children_dataArray = children_obj
											.getJSONArray("data");
									for (int k = 0; k < children_dataArray
											.length()
											&& photoList.size() < limitCnt; k++) {
										JSONObject childVal = children_dataArray
												.getJSONObject(k);
										childVal.getString("id");
										if (childVal.getString("media_type")
												.equals("IMAGE")) {
											String chi_photo = childVal
													.getString("media_url");
											if (photoList.contains(chi_photo)) {
												continue;
											}
											photoList.add(chi_photo);

											int[] imageSize = readImageSize(chi_photo);

											int widthA = imageSize[0];
											widthList.add(widthA);

											int heightA = imageSize[1];
											heightList.add(heightA);
											photothumb_List.add(chi_photo);
											photoDateList.add(date);
											idList.add(child_id + "_" + k);
										}
									}
								}
							}
						}
					} else {
						nextCursor = null;
					}
				} while (photoList.size() < limitCnt
						&& (photoList.size() < mediaCount && "OK".equals(nextCursor)));
			} catch (Exception e) {
				instagramStatus = false;
				e.printStackTrace();
			}
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		// 인자로는 AsyncTask에서 사용한 3번째 인자가 들어옴
		@Override
		protected void onPostExecute(Long result) {
			try {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				// A failure shows a toast and closes the screen.
				if(instagramStatus == false) {
					Toast.makeText(OutputSelectDuplicationImageActivity.this, "인스타그램 로그인에 문제가 있습니다. " +
							"인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (photoList == null) {
						Log.d("Instagram", "No Photos Available");
					} else {					
						// The Instagram file list is rebuilt from all collected images, not only
						// the new ones. Each file's thumbnail id equals its index, which other
						// code uses directly as an index into SNSFiles.
						PhotoImageContents.SNS
								.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
						for (int i = 0; i < photoList.size(); i++) {
							Log.d("Instagram", "URL:" + photoList.get(i));
							SNSImageFile file = new SNSImageFile();
							file.m_lThumbnailId = i;
							file.m_sId = idList.get(i);
							file.m_strOriginalUrl = photoList.get(i);
							file.m_strMediumUrl = photothumb_List.get(i);
							file.m_strSmallUrl = photothumb_List.get(i);
							// The local file name is the URL before any query string, minus its
							// first seven characters, with slashes replaced by underscores. The
							// extension is the text after the last dot of that same part.
							file.m_strName = file.m_strOriginalUrl
									.split("\\?")[0].substring(7).replace("/",
									"_");
							file.m_strFileExtension = file.m_strOriginalUrl
									.split("\\?")[0].substring(file.m_strOriginalUrl
									.split("\\?")[0].lastIndexOf(".") + 1);
							file.m_nWidth = widthList.get(i);
							file.m_nHeight = heightList.get(i);
							file.m_strTakenDate = photoDateList.get(i);
							PhotoImageContents.SNS
									.elementAt(SNS_INSTAGRAM).SNSFiles
									.add(file);
						}

						// The grid is rebuilt over all SNS files of the current source, in stored
						// order.
						m_arrFileIndexs.clear();
						for (int i = 0; i < PhotoImageContents.SNS
								.elementAt(m_nFromSNS).SNSFiles.size(); i++) {
							m_arrFileIndexs.add(i);
						}

						makeImageData(0);		
						loadingFlag=false;
					}
				}				
			} catch (Exception e) {

			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Re-posts itself every 50 ms until layoutImage has been laid out with a positive width. It
	 * then reloads the gallery, builds the folder list (which clicks the first row and fills the
	 * grid), stops the loading animation and shows help.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int nWidth = layoutImage.getWidth();		
			
			if (nWidth <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				reLoadGallery();
				GalleryList();

				mloadingImageHandler.removeMessages(0);
				layoutLoading.setVisibility(View.GONE);

				gotoHelpActivity();
			}
			return true;
		}

	});	
	
	/**
	 * Polls every 50 ms until mLoadCount equals count, then hands over to mGetWidHandler.
	 */
	private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(mLoadCount != count) {
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			}
			else {
				mGetWidHandler.sendEmptyMessage(0);
			}
			return true;
		}

	});	

    /**
     * Plays a 12-frame animation on imgApplying, one frame every 100 ms, until its messages are
     * removed. Because the index is increased before use, the first message shows the second
     * frame. It stops quietly if the view is absent.
     */
    private Handler mApplyingImageHandler = new Handler() {
    	int imageIdx = 0;
        public void handleMessage(Message msg) {
        	
        	if(findViewById(R.id.imgApplying) == null) {
        		return;
        	} 
        	
    		if(++imageIdx == 12) {
    			imageIdx = 0;
    		}

            switch (imageIdx) {
            case 0:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_01);
                break;
            case 1:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_02);
                break;
            case 2:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_03);
                break;
            case 3:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_04);
                break;
            case 4:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_05);
                break;
            case 5:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_06);
                break;
            case 6:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_07);
                break;
            case 7:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_08);
                break;
            case 8:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_09);
                break;    
            case 9:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_10);
                break;
            case 10:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_11);
                break;
            case 11:
            	((ImageView) findViewById(R.id.imgApplying)).setImageResource(R.drawable.copying_12);
                break;		                
            }
            
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

	/**
	 * Supplies one preview ImageView per page for the swipe gallery. It rebuilds the page bitmap
	 * from the current selections on every getView, so notifyDataSetChanged is enough to show
	 * changes.
	 */
	public class OutputPreviewPageAdapter extends BaseAdapter {

		OutputInfo mPhotoBook;

		private Context context;
		private int MARGIN = 0;

		/**
		 * The 35 dp margin becomes the left and right padding of every page view.
		 */
		public OutputPreviewPageAdapter(Context context, OutputInfo photoBook) {
			this.context = context;
			mPhotoBook = photoBook;
			MARGIN = Utils.convertDipToPixels(context, 35);
		}

		@Override
		public int getCount() {
			return m_nCount;
		}

		@Override
		public Object getItem(int position) {
			return mPageListTemplate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call, so convertView is not reused and each page
			// bitmap is rendered again.
			ImageView imageView = new ImageView(context);

			OutputPageTemplate curTemplate = mPageListTemplate.get(position);
			ArrayList<ImageFile> listImageFiles = new ArrayList<ImageFile>();
			listImageFiles.clear();
			
			ArrayList<SelThumb> listSelThumbid = new ArrayList<PhotoImageContents.SelThumb>();
			listSelThumbid.clear();
			
			// For each frame of the page, the first SelThumb with the same page and frame number
			// is taken, or null when the frame is empty. This list is ordered like the template's
			// frames.
			for (int i = 0; i < curTemplate.mListImageFrame.size(); i++) {

				boolean isExit=false;
				for (int k = 0; k < PhotoImageContents.selectedThumbIds
						.size(); k++) {
					SelThumb selThumb = PhotoImageContents.selectedThumbIds
							.get(k);
					if (selThumb.PageNo == position
							&& selThumb.ImageNo == i) {
						listSelThumbid.add(selThumb);
						isExit=true;
						break;
					}
					
				}
				if(isExit==false)
					listSelThumbid.add(null);
			}

			// Each selection becomes a fresh ImageFile carrying its low flag. Phone photos use
			// their full path; SNS photos use the SNS folder path, to which the renderer adds the
			// "_.jpg" suffix.
			for (int i = 0; i < listSelThumbid.size(); i++) {

				if(listSelThumbid.get(i)==null)
					listImageFiles.add(null);
				else
				{
					SelThumb selThumb = listSelThumbid.get(i);					
					ImageFile imageFile = new ImageFile();
					imageFile.mIsLow = selThumb.IsLow;
					if (selThumb.Type == 0) {
						GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
						imageFile.setLocalPath(galleryFile.m_strFullPath);
						imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
						imageFile.m_bSNS = false;
						
						imageFile.setInitRotationAndImageSize();						
					} else {
						// An SNS thumbnail id at or past the end of the source's file list is
						// passed over instead of read.
						if (PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles
								.size() <= (int) (long) selThumb.ThumbIds)
							continue;
						SNSImageFile image_file = PhotoImageContents.SNS
								.elementAt(selThumb.Type).SNSFiles
								.elementAt((int) (long) selThumb.ThumbIds);
						imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + image_file.m_strName);
						imageFile.m_nThumbId = image_file.m_lThumbnailId;	
						imageFile.m_bSNS = true;
					}
					listImageFiles.add(imageFile);									
				}			
			}
						
			// The loop that follows leaves sBgUrl set to the layout_xml of the last design item,
			// and that value is used for the thumbnail lookup.
			String sBgUrl = mPhotoBook.m_Design.items.get(position).layout_xml;	
			
			int layoutPage = position;

			int remainPage = (layoutPage - 1) % 8;		
			for(int i = 0; i < mCurOutput.m_Design.items.size(); i++) {				
				ConfigItemInfo items = mCurOutput.m_Design.items.get(i);
				sBgUrl = mCurOutput.m_Design.items.get(i).layout_xml;
			}					
										
			Bitmap bitmap = null;
			String sThumbUrl = "";
			boolean selected = false;			
															
			// The first layout item whose xml equals sBgUrl supplies the thumbnail URL passed to
			// the renderer.
			for (int i = 0; i < mLayoutInfo.group.size(); i++) {
				for (int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++) {
					if (mLayoutInfo.group.get(i).items.get(j).xml
							.equals(sBgUrl)) {
						sThumbUrl = mLayoutInfo.group.get(i).items.get(j).thumb;
						selected = true;
						break;
					}
				}
				if (selected)
					break;
			}
						
			// Product type 22 uses the design renderer, which can return null for a zero-size
			// template; a null or recycled bitmap leaves the view empty.
			if(mCurOutput.m_nProductType == 22) 
				bitmap = getDesignIdBitmap(context, sThumbUrl, curTemplate, listImageFiles, mPhotoBook.m_nProductType);			
	        else
				bitmap = getOutputBitmap(context, sThumbUrl, curTemplate, listImageFiles, mPhotoBook.m_nProductType);										    
	                						
			if (bitmap != null && !bitmap.isRecycled())
				imageView.setImageBitmap(bitmap);

			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));

			imageView.setPadding(MARGIN, 0, MARGIN, 0);
						
			return imageView;
		}		
	}
}
