/*
 * Lets the user fill the photo slots of one single-page product (xbanner, tumbler, mugCup or
 * photobtn, chosen by the intent's product_name) from the phone gallery or from one of four SNS
 * sources, then opens that product's editor. initProduct sets IMG_COUNT, one row of slot flags in
 * select_Image_status and each slot's minimum size in MinWidHet. GalleryList and the SNS buttons
 * fill m_arrFileIndexs, and makeImageData turns it into the rows of data that showGridView draws.
 * Every pick or removal must update PhotoImageContents.selectedThumbIds, the slot flag and the
 * file's selected count together. onNext gathers the picks and DownloadImage fetches missing SNS
 * originals before the editor opens.
 */
package fenralix.app.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerDuplicationActivity;
import fenralix.app.gallery.MinWidthHeightInfo;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.mugcup.MugCupDesignSelectActivity;
import fenralix.app.mugcup.MugCupEditActivity;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photobtn.PhotoBtnDesignSelectActivity;
import fenralix.app.photobtn.PhotoBtnEditActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.tumbler.TumblerDesignSelectActivity;
import fenralix.app.tumbler.TumblerEditActivity;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;
import fenralix.app.xbanner.XbannerDesignSelectActivity;
import fenralix.app.xbanner.XbannerEditActivity;

/**
 * One onClick switch serves the title, back, next, clear, sort, preview toggle and SNS source
 * buttons, because the activity registers itself as their click listener in onCreate.
 */
public class SinglePageSelectImageActivity extends GalleryBaseActivity implements View.OnClickListener
{
	/**
	 * initProduct sets only the field that matches mProductName and leaves the other three null,
	 * so every product-specific branch below tests mProductName before it touches one of them.
	 */
	private XbannerPhotoInfo mCurXbanner;
    private TumblerInfo mTumbler;
    private MugCupInfo mCurMugInfo;
    private PhotoBtnPhotoInfo mPhotoBtn;
	/**
	 * Source indexes. They are used as m_nFromSNS values and as indexes into
	 * PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR. Phone is 0, and much of the code
	 * tests the literal 0 instead of SNS_PHONE, so the value must stay 0.
	 */
	private int SNS_PHONE=0;
    private int SNS_KAKAO=1;
    private int SNS_GOOGLE=2;
    private int SNS_FACEBOOK=3;
    private int SNS_INSTAGRAM=4;
    
    /**
     * Request code for the zoom viewer opened by a long press; onActivityResult reads the viewer's
     * slot flags back only for this code.
     */
    private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;
    
    /**
     * Request codes for the four login activities. On RESULT_OK, onActivityResult maps each one
     * back to its source and shows that source's photos.
     */
    private int RESULT_CODE_FOR_SNS_KAKAO = 21;
    private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
    private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
    private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;
    
    /**
     * The source shown in the grid. It decides whether a photo row's getData() indexes
     * GalleryContents.galleryFiles (0) or the SNSFiles vector of PhotoImageContents.SNS at this
     * index.
     */
    int m_nFromSNS = 0;
    
    /**
     * Flat adapter list. For the gallery it holds a type-1 header row followed by the type-2 photo
     * rows of that date. A photo row's getData() indexes the current source's file list, and its
     * headerIndex is the position of its header in this same list.
     */
    List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
    
    LinearLayout layoutSNSBottom;
    LinearLayout layoutBottom, mSelPhotoList;
    RelativeLayout layoutSubPhone, layoutImage, btnUpDownPreview, layoutPreview;
    ScrollView galleryList;
	GridView ImageGrid;
    LinearLayout layoutLoading;
    RelativeLayout layoutNewLoading;
    LinearLayout layoutList;
    TextView txtDetailTitle;
    
    RecyclerView mRecyclerView;
    private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
    
	GalleryContents.GalleryDir m_curDir;
	int m_nSelCntInCurFolder;
	
	/**
	 * A negative value means all photos; otherwise it is a GalleryDir id. It survives GalleryList
	 * rebuilds, so the same folder is clicked again after a reload.
	 */
	int m_nSelectedDirId;
	
	ImageView imgView;
	/**
	 * Index of the chosen sort order. The dialog offers two labels, so it yields 0 (newest first)
	 * or 1 (oldest first); makeImageData also handles 2 and any other value by sorting on the date
	 * string.
	 */
	int m_nSortType = 0;
	String m_lstSortType[] = new String[]{"생성일 최신순", "생성일 오래된순"};
	/**
	 * Number of files that onSelect and selAllFiles walk. It is set from the current folder or the
	 * SNS image count just before a walk starts.
	 */
	public int nFileCntInDir;
	
	/**
	 * Indexes of the files shown for the current folder or SNS source. For the gallery they are
	 * reordered by makeImageData's sort, and the grid follows that order.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();
	/**
	 * Number of photo slots. At 1 the screen switches to single-pick mode: header taps are ignored
	 * and the first accepted pick calls onNext at once.
	 */
	int IMG_COUNT;
	
	/**
	 * True shows the rendered preview panel; false shows the bottom strip of picked thumbnails.
	 * Selection handlers refresh only the one that is visible.
	 */
	boolean UpDownStatus = true;
	
	/**
	 * Minimum pixel width and height for each page and slot. initProduct adds a single row, so
	 * lookups always use page 0.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();

	public boolean Dlg_flag = false;
    public boolean ALL_Apply = false;
    public boolean Allow = false;
    /**
     * Cursor of onSelect's walk through the current source; the dismiss listener of
     * PhotoLowDimensionDlg reads and advances it.
     */
    public int no = 0;

    /**
     * Cleared while a DownloadThumbnail runs, so grid taps and close taps are ignored until the
     * thumbnail is on disk.
     */
    private boolean OnTouch = true;

    /**
     * Makes the first GalleryList build click the all-photos row automatically. After that the row
     * matching m_nSelectedDirId is clicked instead.
     */
    public boolean isFirst = true;

    /**
     * True while the folder and SNS chooser is open. A title or phone-button tap checks it to
     * decide between opening the chooser and closing it.
     */
    public boolean isFolder = false;
    /**
     * Set by a pinned-header click so that the next long press on a photo row is swallowed;
     * onItemLongClick clears it.
     */
    public boolean isHeaderClicked = false;
    /**
     * The header whose photos a day selection is picking, and how many of its photos are left.
     * selectAllPhotoOfDay takes them from the front of dataList.
     */
    private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;
    private int m_nDayPhotoCount = 0;
    /**
     * During a day selection, true accepts photos below the slot minimum as low-resolution picks
     * without asking. In onSelect it hands the walk over to selAllFiles.
     */
    public boolean ALL_SKIP = false;

    /**
     * Each flag lets makeImageData reset a source's selected counts to 0 only the first time that
     * source's grid is built, so later rebuilds keep the counts.
     */
    private boolean isFirstGalleryLoad = true;
    private boolean isFirstKakaoLoad = true;
    private boolean isFirstGoogleLoad = true;
    private boolean isFirstFacebookLoad = true;
    private boolean isFirstInstagramLoad = true;

    /**
     * onCreate's handler chain already loads the gallery, so the first onResume only clears this
     * flag and skips the reload.
     */
    private boolean mFirstLoad = true;
    /**
     * showGridView runs after every change, so this flag keeps the Instagram scroll listener from
     * being added more than once.
     */
    private boolean mScrollListenerAdded = false;
    private String mProductName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below. initProduct runs next because the
		// IMG_COUNT test and the first preview need its slot data.
		setContentView(R.layout.layout_gallery);

		//from intent
		initProduct();

		// A title tap toggles the folder and SNS chooser through onClick.
		txtDetailTitle = findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);
		// Only one page exists, so the page labels and the previous and next page arrows are
		// hidden.
		findViewById(R.id.txtLeftPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtRightPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoPrevPage).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);
		layoutList = findViewById(R.id.layoutList);
		layoutLoading = findViewById(R.id.layoutLoading);
		layoutNewLoading = findViewById(R.id.layoutNewLoading);
		layoutSNSBottom = findViewById(R.id.layoutSNSBottom);
		layoutBottom = findViewById(R.id.layoutBottom);
		mSelPhotoList = findViewById(R.id.selPhotoList);
		galleryList = findViewById(R.id.GalleryList);
		ImageGrid = findViewById(R.id.ImageGrid);
		layoutSubPhone = findViewById(R.id.layoutSubPhone);
		mRecyclerView = findViewById(R.id.recyclerView);

		layoutImage = findViewById(R.id.layoutImage);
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

		layoutPreview = findViewById(R.id.layoutPreview);
		layoutPreview.setVisibility(View.GONE);

		btnUpDownPreview = findViewById(R.id.btnUpDownPreview);
		btnUpDownPreview.setVisibility(View.GONE);
		btnUpDownPreview.setOnClickListener(this);

		// One slot needs neither a next button nor a strip of picks. With more slots the gallery
		// panels give way to imgView, which showPreviewImage fills.
		if (IMG_COUNT <= 1)
		{
			findViewById(R.id.btnNext).setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.gallery).setVisibility(View.GONE);
			findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE);
			findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
			imgView = findViewById(R.id.imgView);
			imgView.setVisibility(View.VISIBLE);
		}

		// The first call creates the adapter, listeners and header decoration over the still empty
		// data list; showSelInfo sets the counter to 0 of IMG_COUNT.
		showGridView();
		showSelInfo();

		// The chooser stays closed and the loading layout stays up until mGetWidHandler has built
		// the grid.
		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);
		layoutImage.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);

		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

		// Starts the load chain: mLoadPhotoHandler waits, then mGetWidHandler waits for layout,
		// then the gallery list is built. The animation started on the next line runs until
		// mGetWidHandler removes its messages.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);
	}
	
	// waits until the image layout has been measured, then loads the gallery
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int width = 0;
			width = layoutImage.getWidth();
			// Before the first layout pass the width is 0, so the check is retried every 50 ms
			// until the view has been measured.
			if(width <= 0)
			{
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else
			{
				// reLoadGallery refreshes the gallery data, and GalleryList then clicks the
				// all-photos row, which builds the grid through makeImageData.
				reLoadGallery();
				GalleryList();
				// Removing the pending message stops the loading animation before its layout is
				// hidden.
				mloadingImageHandler.removeMessages(0);
				layoutLoading.setVisibility(View.GONE);
				gotoHelpActivity();
			}
			return true;
		}
	});
	
	/**
	 * Polls every 50 ms until mLoadCount equals count, then starts mGetWidHandler, so the grid is
	 * built only after that match and after layout.
	 */
	private final Handler mLoadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(mLoadCount != count)
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			else
			{
				mGetWidHandler.sendEmptyMessage(0);
			}
			return true;
		}
	});

	/**
	 * Reads product_name (it must be present, since equals is called on it) and the serialized
	 * product under its own key. It sets IMG_COUNT to the product's photo count and builds one row
	 * of IMG_COUNT false slot flags and one row of minimum sizes, slot i using frame i. arrFrame
	 * therefore needs at least IMG_COUNT entries. An unknown name leaves IMG_COUNT 0 and both rows
	 * empty.
	 */
	private void initProduct(){
		mProductName = getIntent().getStringExtra("product_name");

		ArrayList<Boolean> temp = new ArrayList<>();
		ArrayList<MinWidthHeightInfo> tempWidHeight = new ArrayList<>();

		if(mProductName.equals("xbanner")){
			mCurXbanner = (XbannerPhotoInfo)getIntent().getSerializableExtra("xbanner");
			IMG_COUNT = mCurXbanner.m_nPhotoCnt;
			for (int i = 0; i < IMG_COUNT; i++)
			{
				temp.add(false);

				// Slot i's minimum width and height in pixels come from GlobalFunction, given the
				// product size, frame i's size and the design's book_size. The same pattern
				// repeats for every product.
				int nMinWidth = GlobalFunction.getLimitWidthPX(150, mCurXbanner.getWidth(), mCurXbanner.getHeight(), mCurXbanner.m_Design.book_size, mCurXbanner.arrFrame.get(i).getWidth(), mCurXbanner.arrFrame.get(i).getHeight(), mCurXbanner.m_Design.book_size);
				int nMinHeight = GlobalFunction.getLimitHeightPX(150, mCurXbanner.getWidth(), mCurXbanner.getHeight(), mCurXbanner.m_Design.book_size, mCurXbanner.arrFrame.get(i).getWidth(), mCurXbanner.arrFrame.get(i).getHeight(), mCurXbanner.m_Design.book_size);

				MinWidthHeightInfo info = new MinWidthHeightInfo();
				info.MinWidth = nMinWidth;
				info.MinHeight = nMinHeight;
				tempWidHeight.add(info);
			}

		}
		else if(mProductName.equals("tumbler")){
			mTumbler = (TumblerInfo)getIntent().getSerializableExtra("tumbler");
			IMG_COUNT= mTumbler.m_nPhotoCnt;

			for (int i = 0; i < IMG_COUNT; i++)
			{
				temp.add(false);

				int nMinWidth = GlobalFunction.getLimitWidthPX(150, mTumbler.getWidth(), mTumbler.getHeight(), mTumbler.m_Design.book_size, mTumbler.arrFrame.get(i).getWidth(), mTumbler.arrFrame.get(i).getHeight(), mTumbler.m_Design.book_size);
				int nMinHeight = GlobalFunction.getLimitHeightPX(150, mTumbler.getWidth(), mTumbler.getHeight(), mTumbler.m_Design.book_size, mTumbler.arrFrame.get(i).getWidth(), mTumbler.arrFrame.get(i).getHeight(), mTumbler.m_Design.book_size);

				MinWidthHeightInfo info = new MinWidthHeightInfo();
				info.MinWidth = nMinWidth;
				info.MinHeight = nMinHeight;
				tempWidHeight.add(info);
			}
		}
		else if(mProductName.equals("mugCup")){
			mCurMugInfo = (MugCupInfo)getIntent().getSerializableExtra("mugCup");
			IMG_COUNT = mCurMugInfo.m_nPhotoCnt;
			for (int i = 0; i < IMG_COUNT; i++)
			{
				temp.add(false);
				int nMinWidth = GlobalFunction.getLimitWidthPX(150, mCurMugInfo.getWidth(), mCurMugInfo.getHeight(), mCurMugInfo.m_Design.book_size, mCurMugInfo.arrFrame.get(i).getWidth(), mCurMugInfo.arrFrame.get(i).getHeight(), mCurMugInfo.m_Design.book_size);
				int nMinHeight = GlobalFunction.getLimitHeightPX(150, mCurMugInfo.getWidth(), mCurMugInfo.getHeight(), mCurMugInfo.m_Design.book_size, mCurMugInfo.arrFrame.get(i).getWidth(), mCurMugInfo.arrFrame.get(i).getHeight(), mCurMugInfo.m_Design.book_size);

				MinWidthHeightInfo info = new MinWidthHeightInfo();
				info.MinWidth = nMinWidth;
				info.MinHeight = nMinHeight;
				tempWidHeight.add(info);
			}
		}
		else if(mProductName.equals("photobtn")){
			mPhotoBtn = (PhotoBtnPhotoInfo) getIntent().getSerializableExtra("photobtn");
			IMG_COUNT = mPhotoBtn.m_nPhotoCnt;
			for (int i = 0; i < IMG_COUNT; i++)
			{
				temp.add(false);

				int nMinWidth = GlobalFunction.getLimitWidthPX(150, mPhotoBtn.getWidth(), mPhotoBtn.getHeight(), mPhotoBtn.m_Design.book_size, mPhotoBtn.arrFrame.get(i).getWidth(), mPhotoBtn.arrFrame.get(i).getHeight(), mPhotoBtn.m_Design.book_size);
				int nMinHeight = GlobalFunction.getLimitHeightPX(150, mPhotoBtn.getWidth(), mPhotoBtn.getHeight(), mPhotoBtn.m_Design.book_size, mPhotoBtn.arrFrame.get(i).getWidth(), mPhotoBtn.arrFrame.get(i).getHeight(), mPhotoBtn.m_Design.book_size);

				MinWidthHeightInfo info = new MinWidthHeightInfo();
				info.MinWidth = nMinWidth;
				info.MinHeight = nMinHeight;
				tempWidHeight.add(info);
			}
		}

		// A single page row is added, so every slot position used by the selection code has page
		// 0.
		select_Image_status.add(temp);
		MinWidHet.add(tempWidHeight);

		// Caches the Instagram SNS file vector. Any exception here is printed and ignored, so
		// startup goes on without it.
		try {
			snsInstagramImageFileVector = PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first call builds the adapter, the item click handling, the pinned header decoration and
	 * the scroll listener. Later calls only notify the adapter. Either way the preview is rebuilt
	 * when IMG_COUNT > 1, so every selection change calls this to redraw check marks and the
	 * preview.
	 */
	private void showGridView() {
		if (mAdapter == null) {
			mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {
				@Override
				protected void addItemTypes() {
					// Item type 1 is a date header and type 2 a photo. The numbers match the type
					// argument that makeImageData passes to PinnedHeaderEntity.
					addItemType(1, R.layout.item_pinned_header);
					addItemType(2, R.layout.item_duplication_data);
				}

				@Override
				protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Integer> entity) {
					switch (helper.getItemViewType()) {
						case 1:
						    // With a single slot, header taps are ignored, so the header's
						    // all-select mark is hidden.
						    if(IMG_COUNT == 1){
							    helper.getView(R.id.imgAll).setVisibility(View.GONE);
                            }else {
								if (entity.isAllSelect()) {
									helper.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
								} else {
									helper.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
								}
							}
							helper.setText(R.id.txt_header, entity.getPinnedHeaderName());
							break;
						case 2:
							// The row's data indexes the list of the source in m_nFromSNS, so the
							// same number means a different file in each source.
							int nIdxInArr = entity.getData();
							String imageUrl;
							// A probe SelThumb with the current source and this file's thumbnail
							// id; a non-negative getContains result means the photo is picked, and
							// the cell shows the close and fill overlays.
							PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
							thumb.Type = m_nFromSNS;
							GalleryContents.GalleryFile file = null;
							SNSContents.SNSImageFile snsfile = null;
							if (m_nFromSNS == 0)
							{
								file = GalleryContents.galleryFiles.elementAt(nIdxInArr);
								imageUrl = "file://"+file.m_strFullPath;
								thumb.ThumbIds = file.m_lThumbnailId;
							}
							else
							{
								snsfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdxInArr);
								imageUrl = snsfile.m_strSmallUrl;
								thumb.ThumbIds = snsfile.m_lThumbnailId;
							}

							if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumb) >=0)
							{
								helper.setVisible(R.id.iv_close, true);
								helper.setVisible(R.id.iv_fill, true);
								if(m_nFromSNS == 0)
								{
									// When the same photo fills more than one slot, the count
									// badge shows "+n"; for example a photo picked twice shows
									// "+2". A single pick hides the badge.
									if (file.m_nSelectedCount > 1)
                                    {
                                        helper.setVisible(R.id.iv_close, true);
                                        helper.setText(R.id.tv_count, "+"+file.m_nSelectedCount);
                                    }
                                    else
                                        helper.setVisible(R.id.tv_count, false);
                                }
								else
                                {
                                    if (snsfile.m_nSelectedCount > 1)
                                    {
                                        helper.setVisible(R.id.iv_close, true);
                                        helper.setText(R.id.tv_count, "+"+snsfile.m_nSelectedCount);
                                    }
                                    else
                                        helper.setVisible(R.id.tv_count, false);
                                }
							}
							else
							{
								helper.setVisible(R.id.iv_close, false);
								helper.setVisible(R.id.tv_count, false);
								helper.setVisible(R.id.iv_fill, false);
							}
							// Clicks on the close icon go to onItemChildClick instead of
							// onItemClick.
							helper.addOnClickListener(R.id.iv_close);
							imageLoader.displayImage(imageUrl,  (ImageView) helper.getView(R.id.iv_animal),
									options, null);
							break;
					}
				}
			};

			// Three photos per row in a vertical grid.
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
			mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
				}

				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemClick(adapter, view, position);
					int viewType = mAdapter.getItemViewType(position);
					// A header tap is ignored with one slot; otherwise clickHeader handles it.
					if (viewType == 1) {
						if(IMG_COUNT==1)
							return;

						clickHeader(position);
						return;
					}

					if (viewType != 2)
						return;

					int nIdxInArr = mAdapter.getData().get(position).getData();

					// Ignored while a thumbnail download is running.
					if(!OnTouch)
						return;

					GalleryContents.GalleryFile file = null;
					SNSContents.SNSImageFile snsfile = null;
					PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
					selectedId.Type = m_nFromSNS;
					if (m_nFromSNS == 0)
					{
						file = GalleryContents.galleryFiles.elementAt(nIdxInArr);
						selectedId.ThumbIds = file.m_lThumbnailId;
					}
					else
					{
						snsfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdxInArr);
						selectedId.ThumbIds = snsfile.m_lThumbnailId;
					}

					// With every slot filled, a tap only shows an alert that asks for IMG_COUNT
					// photos.
					if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
					{
						ShowAlertDialog(IMG_COUNT+"장의 사진을 선택해 주십시오.");
						return;
					}

					int nWid = 0, nHig = 0;
					String nExt = "";
					String strFilePath = null, strOriginUrl = null;
					long fileSize = 0;

					if (selectedId.Type == 0)
					{
						// Gallery files with unknown dimensions have their size and photo date
						// read from the file here, before the checks use them.
						if (file.m_nWidth == 0 || file.m_nHeight == 0)
						{
							file.setImageSizeFromFile();
							file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
						}

						nWid = file.m_nWidth;
						nHig = file.m_nHeight;
						nExt = file.m_strFileExtension;
						strFilePath = file.m_strFullPath;
						strOriginUrl = file.m_strFullPath;
						fileSize = file.m_lSize;
					}
					else
					{
						nWid = snsfile.m_nWidth;
						nHig = snsfile.m_nHeight;
						nExt = snsfile.m_strFileExtension;
						// SNS picks are later stored under this local path in the source's folder;
						// the preview reads the thumbnail written next to it with the "_.jpg"
						// suffix.
						strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type] + snsfile.m_strName;
						strOriginUrl = snsfile.m_strOriginalUrl;

						// Downloads the small image to path + "_.jpg" so the preview can draw it.
						// The task locks touches until it ends.
						DownloadThumbnail task = new DownloadThumbnail(snsfile.m_strSmallUrl, strFilePath + "_.jpg");
						task.execute();

						// SNS files have no known size, so a fixed 30 MiB (31,457,280 bytes) is
						// used. It is not greater than the limit below, so the size check always
						// passes for them.
						fileSize = 30 * 1024 * 1024;
					}

					// A negative width or height turns the extension into UNKNOWN, so the photo
					// fails the format test and goes to the dialog.
					if (nWid < 0 || nHig < 0)
						nExt = "UNKNOWN";

					// Finds the first false slot flag. With one row this gives page 0 and the
					// lowest free slot; for example flags [true, false, false] give slot 1.
					boolean bStop = false;
					int nPg = 0, nIm = 0;
					for (int i = 0; i < select_Image_status.size(); i++)
					{
						for (int j = 0; j < select_Image_status.get(i).size(); j++)
						{
							if (select_Image_status.get(i).get(j) == false)
							{
								nPg = i;
								nIm = j;
								bStop = true;
								break;
							}
						}

						if (bStop)
							break;
					}

					// The minimum size of the slot the photo would fill; a portrait photo is not
					// rotated before it is compared.
					int Min_Width = MinWidHet.get(nPg).get(nIm).MinWidth;
					int Min_Height = MinWidHet.get(nPg).get(nIm).MinHeight;

					PhotoCheckDlg dlg = new PhotoCheckDlg(SinglePageSelectImageActivity.this);
					dlg.ALLOW_LOW = false;

					if (selectedId.Type == 0)
						dlg.mFromSNS = false;
					else
						dlg.mFromSNS = true;

					dlg.recommand_width = Min_Width;
					dlg.recommand_height = Min_Height;
					dlg.photo_width = nWid;
					dlg.photo_height = nHig;

					// Final copies let the dismiss listener use the file and slot chosen before
					// the dialog opened.
					final GalleryContents.GalleryFile finalFile = file;
					final SNSContents.SNSImageFile finalSnsfile = snsfile;
					final int finalNPg = nPg;
					final int finalNIm = nIm;


					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							PhotoCheckDlg dlg = (PhotoCheckDlg) dialogInterface;

							// A dirty dismiss picks the photo anyway, marked IsLow, into the slot
							// computed before the dialog.
							if (dlg.mIsDirty) {
								if (selectedId.Type == 0){
									finalFile.m_bSelected = true;
									finalFile.m_nSelectedCount+=1;
								}
								else{
									finalSnsfile.m_bSelected = true;
									finalSnsfile.m_nSelectedCount+=1;
								}

								selectedId.PageNo = finalNPg;
								selectedId.ImageNo = finalNIm;
								selectedId.IsLow = true;
								PhotoImageContents.selectedThumbIds.add(selectedId);
								select_Image_status.get(finalNPg).set(finalNIm, true);

								// In single-pick mode the first accepted photo goes straight to
								// onNext without redrawing the grid.
								if (IMG_COUNT == 1) {
									if (PhotoImageContents.selectedThumbIds.size() == 1) {
										onNext();
										return;
									}
								}

								// Recomputes the all-selected mark of the tapped photo's date
								// header.
								checkAllSelected(data.get(position).headerIndex);

								showGridView();
								if (!UpDownStatus)
									showSelInfo();
							}
						}
					});

					// The extension is compared in lower case, so JPG and Jpeg pass as well. Any
					// other extension takes the last branch with reason PNG.
					if (nExt.toLowerCase().equals("jpg")
							|| nExt.toLowerCase().equals("jpeg")
							|| nExt.toLowerCase().equals("png")
							|| nExt.toLowerCase().equals("heic")
							|| nExt.toLowerCase().equals("heif")) {
						// Either side above 13000 px is refused with reason HIGH; exactly 13000
						// passes.
						if (nWid > 13000 || nHig > 13000)
						{
							dlg.mSelThumsArray.add(strOriginUrl);
							dlg.mSelReasons.add("HIGH");

							dlg.selectOneMode = true;
							dlg.show();
							return;
						}

						// Only gallery files can reach this with more than 31,457,280 bytes; they
						// get reason SIZE.
						if (fileSize > 30 * 1024 * 1024) {
							dlg.mSelThumsArray.add(strOriginUrl);
							dlg.mSelReasons.add("SIZE");

							dlg.selectOneMode = true;
							dlg.show();
							return;
						}

						// Both sides must reach the slot minimum. For example, with a minimum of
						// 1000 x 800 a photo of 1200 x 800 is picked, while one of 1200 x 799 goes
						// to the dialog with reason LOW.
						if (nWid >= Min_Width && nHig >= Min_Height) {
							if (selectedId.Type == 0){
                                file.m_bSelected = true;
                                file.m_nSelectedCount+=1;
                            }
							else{
                                snsfile.m_bSelected = true;
                                snsfile.m_nSelectedCount+=1;
                            }
							selectedId.PageNo = nPg;
							selectedId.ImageNo = nIm;
							selectedId.IsLow = false;
							PhotoImageContents.selectedThumbIds.add(selectedId);
							select_Image_status.get(nPg).set(nIm, true);

							if (IMG_COUNT == 1) {
								if (PhotoImageContents.selectedThumbIds.size() == 1) {
									onNext();
									return;
								}
							}

							checkAllSelected(data.get(position).headerIndex);

							showGridView();

							// showGridView has already redrawn the preview, so the strip is
							// refreshed only while it is the visible panel.
							if (UpDownStatus)
								return;

							showSelInfo();
							return;
						} else {
							// Low-resolution photos are not picked here; PhotoCheckDlg's dismiss
							// listener decides.
							dlg.mSelThumsArray.add(strOriginUrl);
							dlg.mSelReasons.add("LOW");

							dlg.selectOneMode = true;
							dlg.show();
						}
					} else {
						// Photos with an extension outside the list go to the dialog with reason
						// PNG.
						dlg.mSelThumsArray.add(strOriginUrl);
						dlg.mSelReasons.add("PNG");

						dlg.selectOneMode = true;
						dlg.show();
					}
				}

				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemLongClick(adapter, view, position);
					if (mAdapter.getItemViewType(position) != 2)
						return;

					// A pinned-header click is followed by this event; the flag swallows it once
					// and is cleared.
					if (isHeaderClicked) {
						isHeaderClicked = false;
						return;
					}

					// For gallery files the size and date are filled in before the viewer opens,
					// the same way as in onItemClick.
					int nIdxInArr = mAdapter.getData().get(position).getData();
					PhotoImageContents.SelThumb seletedID = new PhotoImageContents.SelThumb();
					if (m_nFromSNS == 0)
					{
						GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(nIdxInArr);
						seletedID.ThumbIds = file.m_lThumbnailId;
						if(seletedID.Type == 0)
						{
							if(file.m_nWidth == 0 || file.m_nHeight == 0)
							{
								file.setImageSizeFromFile();
								file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
							}
						}
					}

					Intent intent = new Intent(SinglePageSelectImageActivity.this, ImageZoomViewerDuplicationActivity.class);
					intent.putExtra("FromSNS", m_nFromSNS);
					intent.putExtra("IMG_COUNT", IMG_COUNT);
					// The slot flags and minimum sizes go into the intent as serialized extras.
					intent.putExtra("ImageList", m_arrFileIndexs);
					intent.putExtra("SelectStatus", select_Image_status);
					intent.putExtra("MinWidHet", MinWidHet);
					intent.putExtra("Sel", nIdxInArr);
					intent.putExtra("ALLOW_EXCEPTION", false);
					startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);

				}

				@Override
				public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemChildClick(adapter, view, position);
					if (view.getId() == R.id.iv_close) {
						int nIdxInArr = mAdapter.getData().get(position).getData();

						if(!OnTouch)
							return;

						GalleryContents.GalleryFile file = null;
						SNSContents.SNSImageFile snsfile = null;
						PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
						thumb.Type = m_nFromSNS;
						if (m_nFromSNS == 0)
						{
							file = GalleryContents.galleryFiles.elementAt(nIdxInArr);
							thumb.ThumbIds = file.m_lThumbnailId;
						}
						else
						{
							snsfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdxInArr);
							thumb.ThumbIds = snsfile.m_lThumbnailId;
						}

						// getLastContains is the counterpart of RemoveLast below, so the SelThumb
						// that is read and the one that is removed are the same entry.
						int idx = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds, thumb);
						PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(idx);
						if(selThumb.Type == 0){
							file.m_nSelectedCount--;
							if(file.m_nSelectedCount == 0)
								file.m_bSelected = false;
						}
						else {
							snsfile.m_nSelectedCount--;
							if(snsfile.m_nSelectedCount == 0)
								snsfile.m_bSelected = false;
						}

						PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, selThumb);
						select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);

						// The photo's date header may no longer be fully selected, so its mark is
						// recomputed.
						checkAllSelected(data.get(position).headerIndex);

						showGridView();
						if (!UpDownStatus)
							showSelInfo();
					}
				}
			});

			// Clicks on the header pinned at the top reach here instead of onItemClick; the third
			// argument is used as the header's position in data.
			OnHeaderClickListener listener = new OnHeaderClickListener() {

				@Override
				public void onHeaderClick(View view, int i, int i1) {
					if(IMG_COUNT==1)
						return;

					// Marks the click so that the long press following it is ignored.
					isHeaderClicked = true;
					clickHeader(i1);
				}

				@Override
				public void onHeaderLongClick(View view, int i, int i1) {
				}
			};

			// Rows of item type 1 are pinned at the top while their photos scroll; the divider is
			// turned off.
			mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration.Builder(1)
					.setDividerId(R.drawable.divider)
					.enableDivider(false)
					.setHeaderClickListener(listener)
					.create());

			mRecyclerView.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
		}

		// The preview exists only in multi-slot mode, where imgView was made visible in onCreate.
		if (IMG_COUNT > 1)
			showPreviewImage();

		// Added once, because this method runs after every selection change.
		if (!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When the grid cannot scroll further down and Instagram is shown with more than
				// 23 photos, the saved session is read and the next batch is requested. For
				// example, 24 loaded photos call readMoreInstagramImages(24).
				if(!recyclerView.canScrollVertically(1))
				{
					if(m_nFromSNS == SNS_INSTAGRAM){
						if(m_arrFileIndexs.size() > 23)
						{
							SharedPreferences preferences2 = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
							m_InstagramSession = preferences2.getString("account_instagram_session", "");
							readMoreInstagramImages(m_arrFileIndexs.size());
						}
					}
				}
			}
		});
		}
	}


	/**
	 * Raises the cap to the current count plus 100, so 24 loaded photos give limitCnt 124. A new
	 * download starts only while loadingFlag shows none running; otherwise the running task takes
	 * the raised cap.
	 */
	private void readMoreInstagramImages(int index){
		limitCnt = index + 100;
		if(!loadingFlag)
		{
			InstagramDownloadTask instagramDownloadTask = new InstagramDownloadTask();
			instagramDownloadTask.execute();
		}
	}

	/**
	 * Rebuilds data from m_arrFileIndexs. Gallery indexes are sorted first; a header row starts
	 * whenever the date string changes, each photo row records its header, and each header's
	 * all-selected mark is refreshed. SNS sources get photo rows only, with no headers. The method
	 * then redraws the grid and sets the panels from UpDownStatus and IMG_COUNT.
	 */
	private void makeImageData(final int nSortType) {
        data.clear();
        if (m_nFromSNS == 0) {
            // Type 0 compares o2 against o1, so the newest m_lCreateDate comes first; type 1 keeps
            // the natural order, oldest first.
            if (nSortType == 0) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(o2);
                        GalleryContents.GalleryFile file2 = GalleryContents.galleryFiles.elementAt(o1);
                        return file1.m_lCreateDate.compareTo(file2.m_lCreateDate);
                    }
                });
            } else if (nSortType == 1) {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(o1);
                        GalleryContents.GalleryFile file2 = GalleryContents.galleryFiles.elementAt(o2);
                        return file1.m_lCreateDate.compareTo(file2.m_lCreateDate);
                    }
                });

            }
            else if (nSortType == 2) {
                // The remaining types sort on the m_strCreateDate strings, so their order is text
                // order, not numeric.
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(o2);
                        GalleryContents.GalleryFile file2 = GalleryContents.galleryFiles.elementAt(o1);
                        return file1.m_strCreateDate.compareTo(file2.m_strCreateDate);
                    }
                });
            }
            else {
                Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        GalleryContents.GalleryFile file1 = GalleryContents.galleryFiles.elementAt(o1);
                        GalleryContents.GalleryFile file2 = GalleryContents.galleryFiles.elementAt(o2);
                        return file1.m_strCreateDate.compareTo(file2.m_strCreateDate);
                    }
                });
            }

            PinnedHeaderEntity<Integer> selHeader = null;
            // "-1" matches no date string, so the first file always starts a header.
            String _strDate = "-1";
            String strTopDate = "";
            // buf holds the year of the last labelled header. It starts at 0, so the first header
            // shows its year, and a header in the same year as the one before it drops the year.
            int buf = 0, selHeaderIdx = -1;

            for (int i = 0; i < m_arrFileIndexs.size(); i++) {
                // On the first gallery build every shown file's selected count is reset to 0.
                if(isFirstGalleryLoad)
                    GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nSelectedCount = 0;

                String strDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;
                if (!_strDate.equals(strDate)) {
                    // Empty dates and the epoch date "1970.1.1" keep this fallback label.
                    strTopDate = "촬영일 없음";
                    if (!strDate.equals("") && !strDate.equals("1970.1.1"))
                    {
                        // Dates are split on dots, or on dashes when that gives fewer than three
                        // parts. With fewer than three parts the fallback label stays; non-numeric
                        // parts make Integer.valueOf throw.
                        String[] arrDate = strDate.split("\\.");
                        if(arrDate.length < 3)
                            arrDate = strDate.split("-");
                        if(arrDate.length >= 3) {
							int year = Integer.valueOf(arrDate[0]);
							int month = Integer.valueOf(arrDate[1]);
							int day = Integer.valueOf(arrDate[2]);
							String week_day = GlobalFunction.DayofDate(year, month, day) + "요일";
							// The weekday comes from GlobalFunction.DayofDate for the parsed year,
							// month and day.
							if (buf == year) strTopDate = String.format("%d월 %d일 %s", month, day, week_day);
							else
								strTopDate = String.format("%d년 %d월 %d일 %s", year, month, day, week_day);
							buf = year;
						}
					}
					_strDate = strDate;

					// Today's and yesterday's date strings replace the formatted label.
					if(strDate.equals(GlobalFunction.getTodayStr()))
						strTopDate = "오늘";
					else if(strDate.equals(GlobalFunction.getYesterdayStr()))
						strTopDate = "어제";

					// The previous header's dataList is complete at this point, so its
					// all-selected mark can be computed.
					if (selHeaderIdx != -1)
						checkAllSelected(selHeaderIdx);

					// Header rows carry data 0 and type 1; their photo rows follow directly, which
					// clickHeader relies on when it reads position + i.
					selHeader = new PinnedHeaderEntity<>(0, 1, strTopDate);
					data.add(selHeader);

					selHeaderIdx = data.size() - 1;
				}

				// The photo row keeps the index of its header, and the file remembers its row in
				// m_nGridPosition for showSelInfo.
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, strTopDate, selHeaderIdx));
				GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size() - 1;
				// strTopDate is never null here, so every photo row is added to its header's
				// dataList.
				if (strTopDate != null)
					selHeader.dataList.add(data.size() - 1);
			}
			// The last header never meets a date change, so its mark is computed after the loop.
			if (selHeaderIdx != -1)
				checkAllSelected(selHeaderIdx);
			isFirstGalleryLoad = false;
		}
		else{
            // SNS callers fill m_arrFileIndexs with 0..n-1 in order, so index i and
            // m_arrFileIndexs.get(i) name the same file when counts are reset here.
            for (int i = 0; i < m_arrFileIndexs.size(); i++) {

                if(isFirstKakaoLoad && m_nFromSNS == SNS_KAKAO)
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                else if(isFirstGoogleLoad && m_nFromSNS == SNS_GOOGLE)
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                else if(isFirstFacebookLoad && m_nFromSNS == SNS_FACEBOOK)
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
                else if(isFirstInstagramLoad && m_nFromSNS == SNS_INSTAGRAM)
                    PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i).m_nSelectedCount = 0;

                // SNS rows are built without a header index, and no header rows are added.
                data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, ""));
            }
            // After the first build of a source, its selected counts are no longer reset.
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

		// Preview mode shows the rendered product and hides the strip; strip mode does the reverse
		// and refreshes the strip.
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

		// Single-pick mode hides both panels and the toggle, whatever UpDownStatus says.
		if (IMG_COUNT == 1)
		{
			layoutPreview.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			btnUpDownPreview.setVisibility(View.GONE);
		}

	}

    /**
     * Rebuilds the folder chooser: row 0 is all photos with the total count, then one row per
     * GalleryDir with its own count and cover. Clicking a row or its cover selects that folder,
     * fills m_arrFileIndexs with the matching gallery indexes, switches to the phone source and
     * calls makeImageData. One row is clicked during the build, so calling this also rebuilds the
     * grid.
     */
    private void GalleryList()
    {
        layoutList.removeAllViews();

        int i, n = GalleryContents.galleryDirs.size();
        LayoutInflater baseLayout = LayoutInflater.from(this);

        int nFolderID;
        // n + 1 rows: the all-photos row plus one per folder.
        for (i=0; i<n+1; i++)
        {
            View listLayout = baseLayout.inflate(R.layout.selgallery_item, null);
            if (i==0)
            {
                nFolderID = -1;
                ((TextView)listLayout.findViewById(R.id.txtGalleryName)).setText("모든 사진");
                ((TextView)listLayout.findViewById(R.id.txtTotalCount)).setText(GalleryContents.galleryFiles.size()+"장");
                // The all-photos cover is the first folder's main thumbnail. A failing lookup or
                // display is caught, so the row just keeps no cover.
                if(GalleryContents.galleryDirs.size()>0)
                {
                    GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
                    try {
                    	String imageUrl = "file://"+GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
						imageLoader.displayImage(imageUrl,  (ImageView)listLayout.findViewById(R.id.imgGalleryPhoto),
								options, null);
                    }catch (Exception e) {

                    }catch (OutOfMemoryError e){
						e.printStackTrace();
					}
                }
            }
            else{
                GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i-1);
                nFolderID = dir.m_nId;
                ((TextView)listLayout.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
                ((TextView)listLayout.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt+"장");
                try {
					String imageUrl = "file://"+GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
					imageLoader.displayImage(imageUrl, ((ImageView)listLayout.findViewById(R.id.imgGalleryPhoto)),
							options, null);

                }catch (Exception e) {

                }catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
            }


            // The row's tag holds its folder id, -1 for all photos; the click handler reads it
            // back.
            listLayout.setTag(nFolderID);
            listLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both click handlers below carry the same logic; a change to one must be made
                    // in the other.
                    m_nSelectedDirId = (Integer)view.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    // A non-negative id selects one folder. An id that is no longer found closes
                    // the chooser but leaves the grid and the title unchanged.
                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);

                        if (m_curDir == null)
                            return;

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else
                    {
                        txtDetailTitle.setText("모든 사진");
                    }

                    // All photos takes every gallery index; a folder takes only files whose
                    // m_nDirId matches.
                    m_arrFileIndexs.clear();
                    int n = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < n; i++)
                    {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (file.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }

                    // Choosing a folder always returns to the phone source and closes the chooser
                    // state.
                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    // The grid jumps back to the top before the new rows are built.
                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // The cover image gets the same tag and handler, so a tap on the picture acts like a
            // tap on the row.
            listLayout.findViewById(R.id.imgGalleryPhoto).setTag(nFolderID);
            listLayout.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_nSelectedDirId = (Integer) view.getTag();
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    if (m_nSelectedDirId >= 0) {
                        m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);

                        if (m_curDir == null)
                            return;

                        m_nSelCntInCurFolder = 0;
                        txtDetailTitle.setText(m_curDir.m_strName);
                    }
                    else
                    {
                        txtDetailTitle.setText("모든 사진");
                    }

                    m_arrFileIndexs.clear();
                    int n = GalleryContents.galleryFiles.size();
                    for (int i = 0; i < n; i++)
                    {
                        GalleryContents.GalleryFile file = GalleryContents.galleryFiles.elementAt(i);
                        if (m_nSelectedDirId < 0)
                            m_arrFileIndexs.add(i);
                        else if (file.m_nDirId == m_nSelectedDirId)
                            m_arrFileIndexs.add(i);
                    }

                    isFolder = false;
                    m_nFromSNS = SNS_PHONE;

                    mRecyclerView.scrollToPosition(0);
                    makeImageData(m_nSortType);
                }
            });

            // The first build, or a negative selected id, clicks row 0. Otherwise the row whose id
            // equals the kept m_nSelectedDirId is clicked, so a reload keeps the chosen folder. If
            // no row matches, nothing is clicked.
            if((isFirst == true || m_nSelectedDirId < 0) && i == 0)
            {
                listLayout.callOnClick();
                isFirst = false;
            }
            else if(nFolderID == m_nSelectedDirId)
                listLayout.callOnClick();

            // The last row hides its splitter line.
            if(i==n)
                listLayout.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
            // -1 and -2 are the layout constants for match parent width and wrap content height.
            layoutList.addView(listLayout, -1, -2);
        }
    }

    /**
     * Builds one entry per slot (null when empty) from the pick whose ImageNo equals the slot,
     * renders the product with those photos through the matching static renderer, and shows the
     * result in imgView with 35 dp padding on both sides.
     */
    private void showPreviewImage()
    {
        ArrayList<ImageFile> vtFiles = new ArrayList<>();

        vtFiles.clear();

        // Slot flags come from page row 0, the only row initProduct creates.
        for (int i=0; i<IMG_COUNT; i++)
        {
            if(select_Image_status.get(0).get(i) == false)
            {
                vtFiles.add(null);
                continue;
            }

            PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();

            // The pick whose ImageNo is this slot is looked up; every accepted pick sets both the
            // flag and the entry, so a true flag has a matching entry.
            for (int j=0; j<PhotoImageContents.selectedThumbIds.size(); j++)
            {
                thumb = PhotoImageContents.selectedThumbIds.get(j);
                if (thumb.ImageNo == i)
                    break;
            }

            ImageFile file = new ImageFile();

            // Low-resolution picks keep their IsLow mark in the ImageFile.
            file.mIsLow = thumb.IsLow;

            // Gallery picks are found by thumbnail id and get their rotation and size read now;
            // SNS picks point at the local path, and the renderers add the "_.jpg" thumbnail
            // suffix.
            if (thumb.Type == 0)
            {
                GalleryContents.GalleryFile gallFile = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
                file.setLocalPath(gallFile.m_strFullPath);
                file.m_nThumbId = gallFile.m_lThumbnailId;
                file.m_bSNS = false;

                file.setInitRotationAndImageSize();

                vtFiles.add(file);
            }
            else
            {
                // An SNS thumbnail id is its index in the source list; an id beyond the list adds
                // no entry for this slot.
                if (PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.size() <= thumb.ThumbIds.intValue())
                    continue;

                SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
                file.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + snsFile.m_strName);
                file.m_nThumbId = snsFile.m_lThumbnailId;
                file.m_bSNS = true;

                vtFiles.add(file);
            }
        }

        // An unknown product name leaves bitmap null, and the view keeps its previous image.
        Bitmap bitmap = null;
        if(mProductName.equals("xbanner"))
        {
            bitmap = getXbannerBitmap(mCurXbanner, vtFiles, true);
        }
        else if(mProductName.equals("tumbler"))
        {
            bitmap = getTumblerBitmap(mTumbler, vtFiles, true);
        }
        else if(mProductName.equals("mugCup"))
        {
            bitmap = getMugCupBitmap(mCurMugInfo, vtFiles, true);
        }
        else if(mProductName.equals("photobtn"))
        {
            bitmap = getPhotoBtnBitmap(mPhotoBtn, vtFiles, true);
        }

        // The renderers return null after an error, and a null or recycled result is not shown.
        if (bitmap != null && !bitmap.isRecycled())
        {
            imgView.setImageBitmap(bitmap);
        }

        // Set each time, so the view keeps the bitmap's aspect ratio and has 35 dp of side
        // padding.
        imgView.setAdjustViewBounds(true);
        int padding = Utils.convertDipToPixels(this, 35.0f);
        imgView.setPadding(padding, 0, padding, 0);
    }

	@Override
	public void onClick(View v) {
        int i;
		switch (v.getId())
		{
            // Clear all: every picked file's count and flag return to 0 and false, every slot is
            // freed, every header loses its mark, the skip flags are reset and the pick list is
            // emptied.
            case R.id.btnAllRemoveSelected:
                for (PhotoImageContents.SelThumb thumb : PhotoImageContents.selectedThumbIds){
                    if (thumb.Type == 0) {
                        GalleryContents.GalleryFile _file = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
                        _file.m_bSelected = false;
                        _file.m_nSelectedCount = 0;
                    }
                    else{
                        SNSContents.SNSImageFile _file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.elementAt(thumb.ThumbIds.intValue());
                        _file.m_bSelected = false;
                        _file.m_nSelectedCount = 0;
                    }
                }
                // Frees slots 0..IMG_COUNT-1 of the single page row.
                for (i = 0; i < IMG_COUNT; i++){
                    select_Image_status.get(0).set(i, false);
                }
                for (i = 0; i < data.size(); i++){
                    if(data.get(i).isAllSelect())
                        data.get(i).setAllSelect(false);
                }
                ALL_SKIP = false;
                ALL_Apply = false;
                Allow = false;
                PhotoImageContents.selectedThumbIds.clear();
                showSelInfo();
                showGridView();
                break;
            // Counts the files of the current source, then starts onSelect's walk at file 0 with
            // ALL_SKIP off, so each failing photo asks through a dialog.
            case R.id.btnAllSelect:
                if(m_nFromSNS != 0)
                    nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
                else {
                    if (m_nSelectedDirId < 0)
                        nFileCntInDir = GalleryContents.galleryFiles.size();
                    else
                        nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
                }

                ALL_SKIP = false;
                onSelect(0);
                break;
            case R.id.btnBack:
                onBackPressed();

                break;
            // Next requires exactly IMG_COUNT picks; otherwise a confirmation dialog names the
            // count.
            case R.id.btnNext:
                if(PhotoImageContents.selectedThumbIds.size() != IMG_COUNT){
                    ConfirmDlg dlg = new ConfirmDlg(this, IMG_COUNT+"장을 선택해 주십시오.");
                    dlg.show();
                    return;
                }

                onNext();

                break;
            // The four SNS branches share one pattern: with Image_count 0 the login activity opens
            // and the result is handled in onActivityResult; otherwise the source is shown with
            // indexes 0..n-1 in list order.
            case R.id.btnSNSFacebook:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0){
                    startActivityForResult(new Intent(this, FacebookLoginActivity.class),
                            RESULT_CODE_FOR_SNS_FACEBOOK);
                    overridePendingTransition(0, 0);
                }
                else{
                    m_nFromSNS = SNS_FACEBOOK;
                    txtDetailTitle.setText("페이스북");
                    layoutImage.setVisibility(View.VISIBLE);
                    // Sorting applies only to gallery files, so the sort control is hidden for SNS
                    // sources.
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++)
                        m_arrFileIndexs.add(k);
                    makeImageData(0);
                }

                break;
            // Google follows the same pattern as Facebook above.
            case R.id.btnSNSGoogle:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0)
                {
                    startActivityForResult(new Intent(this, GoogleSignInActivity.class),
                            RESULT_CODE_FOR_SNS_GOOGLE);
                    overridePendingTransition(0, 0);
                }
                else{
                    m_nFromSNS = SNS_GOOGLE;
                    txtDetailTitle.setText("구글드라이브");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++)
                        m_arrFileIndexs.add(k);
                    makeImageData(0);
                }

                break;
            // Instagram follows the same pattern; loading more photos happens later through the
            // scroll listener.
            case R.id.btnSNSInstagram:
            	isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0)
                {
                    startActivityForResult(new Intent(this, InstagramLoginActivity.class),
                            RESULT_CODE_FOR_SNS_INSTAGRAM);
                    overridePendingTransition(0, 0);
                }
                else{
                    m_nFromSNS = SNS_INSTAGRAM;
                    txtDetailTitle.setText("인스타그램");
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++)
                        m_arrFileIndexs.add(k);

                    makeImageData(0);
                }
            	
                break;
            // Kakao follows the same pattern.
            case R.id.btnSNSKakao:
                isFolder = false;
                if(PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0)
                {
                    startActivityForResult(new Intent(this, KakaoLoginActivity.class),
                            RESULT_CODE_FOR_SNS_KAKAO);
                    overridePendingTransition(0, 0);
                }
                else{
                    m_nFromSNS = SNS_KAKAO;
                    txtDetailTitle.setText("카카오스토리");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                    layoutImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSortType).setVisibility(View.GONE);
                    layoutSubPhone.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.GONE);

                    m_arrFileIndexs.clear();
                    for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++)
                        m_arrFileIndexs.add(k);

                    makeImageData(0);
                }

                break;
            // The phone button and the title share one toggle.
            case R.id.btnSNSPhone:
            case R.id.txtDetailTitle:
                // While the chooser is open, a tap closes it and shows the current source again:
                // the gallery through GalleryList, which clicks the kept folder, and an SNS source
                // by clicking its button again.
                if(isFolder)
                {
                    isFolder = false;

                    if(m_nFromSNS == SNS_PHONE)
                        GalleryList();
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
                else {
                    // While closed, a tap opens the chooser and hides the grid, preview and
                    // toggle; isFolder records that state.
                    layoutSubPhone.setVisibility(View.VISIBLE);
                    txtDetailTitle.setText("모든 사진");
                    ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
                    btnUpDownPreview.setVisibility(View.GONE);
                    layoutPreview.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.GONE);
                    layoutSNSBottom.setVisibility(View.VISIBLE);
                    isFolder = true;
                }

                break;
            // Swaps between the preview panel and the strip of picks; the strip is refreshed when
            // it appears.
            case R.id.btnUpDownPreview:

                if (UpDownStatus)
                {
                    layoutPreview.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_down);

                    UpDownStatus = false;
                    showSelInfo();
                }
                else
                {
                    layoutPreview.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.GONE);
                    btnUpDownPreview.setBackgroundResource(R.drawable.btn_up);
                    UpDownStatus = true;
                }
                break;
            // The chosen list position becomes the sort type and the gallery rows are rebuilt.
            case R.id.txtSortType://sorting
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                alertDlg.setTitle("정렬방식선택");
                alertDlg.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        m_nSortType = i;
                        makeImageData(m_nSortType);
                    }
                });
                alertDlg.create().show();
                break;
		}
	}
	
    /**
     * Shows "picked / IMG_COUNT" in two colors, creates the strip adapter on first use, refreshes
     * it, and 300 ms later scrolls the strip 80 dp per pick, past its end. For example, 3 picks
     * scroll 240 dp.
     */
    private void showSelInfo()
    {
        final HorizontalListView HorzList = (HorizontalListView)findViewById(R.id.selPhotoListView);
        // Returns early when the layout lacks the counter view.
        if (findViewById(R.id.txtSelInfo) == null
                || PhotoImageContents.selectedThumbIds == null)
            return;

        ((TextView)findViewById(R.id.txtSelInfo)).setText(Html.fromHtml("<font color='#ffc73c'>"+PhotoImageContents.selectedThumbIds.size()+"</font>장 / <font color='#ffffff'>"+IMG_COUNT+"</font>장"));

        // The strip listener is created once; each tapped item carries its SelThumb as its view
        // tag.
        if (mSelectedPhotoAdapter == null)
        {
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A strip tap removes that exact entry with Remove, not the last pick of the
                    // same photo as the grid's close icon does, and frees its slot.
                    PhotoImageContents.SelThumb thumb = (PhotoImageContents.SelThumb)view.getTag();
                    PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, thumb);
                    // The slot is freed on page row 0, the only row.
                    select_Image_status.get(0).set(thumb.ImageNo, false);

                    if (thumb.Type == 0)
                    {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
						file.m_nSelectedCount -= 1;
						if(file.m_nSelectedCount == 0)
							file.m_bSelected = false;

                        // m_nGridPosition, set in makeImageData, locates the photo's header in
                        // data, while the grid still shows that photo there.
                        int nPos = file.m_nGridPosition;
                        if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
                                && GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == file)
                            checkAllSelected(data.get(nPos).headerIndex);
                    }
                    else{
                        // SNS grids have no headers, so only the file's count and flag are
                        // updated.
                        SNSContents.SNSImageFile _file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.get(thumb.ThumbIds.intValue());
						_file.m_nSelectedCount -= 1;
						if(_file.m_nSelectedCount == 0)
							_file.m_bSelected = false;
					}

					showGridView();
					showSelInfo();
				}
			};
			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, listener, options, imageLoader);
			HorzList.setAdapter(mSelectedPhotoAdapter);
		}

        // The adapter is notified on every call so the strip follows the pick list.
        mSelectedPhotoAdapter.notifyDataSetChanged();

        // The delay lets the strip lay out its new items before it is scrolled.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                HorzList.scrollTo(Utils.convertDipToPixels(SinglePageSelectImageActivity.this, 80) * PhotoImageContents.selectedThumbIds.size());
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, 300);
    }
    
    
	/**
	 * Walks the first nFileCntInDir files of the current source and silently picks each one that
	 * is not yet picked, has an allowed extension, reaches the free slot's minimum, has no side
	 * over 13000 px and is at most 30 MiB. Failing photos are skipped with no dialog. The walk
	 * stops once every slot is filled.
	 */
	private void selAllFiles()
	{
		// SNS sources use the source's Image_count; the gallery uses all files or the folder's
		// count.
		if(m_nFromSNS != 0)
	        nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		else {
			if (m_nSelectedDirId < 0)
				nFileCntInDir = GalleryContents.galleryFiles.size();
			else
				nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
		}
		for(int i = 0; i < nFileCntInDir; i++)
		{
            // Stops as soon as the pick list holds IMG_COUNT entries.
            if(PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) 
            {
                break;
            }

			PhotoImageContents.SelThumb temp = new PhotoImageContents.SelThumb();
			int nWidth = 0, nHeight = 0;
			String t = "";
			long fileSize = 0;
            SNSContents.SNSImageFile _file = null;
            GalleryContents.GalleryFile file = null;
			// Gallery files are taken in display order through m_arrFileIndexs; SNS files by raw
			// index i.
			if(m_nFromSNS == 0)
			{
                file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i));
				nWidth = file.m_nWidth;
				nHeight = file.m_nHeight;
				temp.Type = 0;
				temp.ThumbIds = file.m_lThumbnailId;
				t = file.m_strFileExtension;
				fileSize = file.m_lSize;
			}
			else
			{
                _file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(i);
				nWidth = _file.m_nWidth;
				nHeight = _file.m_nHeight;
				temp.Type = m_nFromSNS;
				temp.ThumbIds = _file.m_lThumbnailId;
				t = _file.m_strFileExtension;
				fileSize = 30 * 1024*1024;
			}

			// Lowest free slot on page 0. When none is free the loop leaves slot 0, but the size
			// check at the top has already ended the walk.
			int nPg = 0, nIm = 0;
			for(int j = 0; j < IMG_COUNT; j++)
			{
				if(select_Image_status.get(0).get(j) == false)
				{
					nPg = 0;
					nIm = j;
					break;
				}
			}
			int nW = MinWidHet.get(nPg).get(nIm).MinWidth;
			int nH = MinWidHet.get(nPg).get(nIm).MinHeight;

			// Photos already in the pick list are skipped, though their header mark is still
			// refreshed.
			if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, temp))
			{
				// The sides are swapped so the shorter one is compared with the minimum width; for
				// example 4000 x 3000 is checked as 3000 x 4000.
				if(nWidth > nHeight)
				{
					int temp_val = nHeight;
					nHeight = nWidth;
					nWidth = temp_val;
				}
				if(nWidth >= nW && nHeight >= nH)
				{
					if(t.toLowerCase().equals("jpg")
							|| t.toLowerCase().equals("jpeg")
							|| t.toLowerCase().equals("png")
							|| t.toLowerCase().equals("heic")
							|| t.toLowerCase().equals("heif")){

						// Both limits are inclusive: 13000 px and 31,457,280 bytes are still
						// accepted.
						if(nWidth <= 13000 && nHeight <= 13000) {
							if (fileSize <= 30 * 1024 * 1024) {
								// temp is added before its ImageNo is set; it is the same object,
								// so the stored entry gets the slot too.
								PhotoImageContents.selectedThumbIds.add(temp);
								temp.ImageNo = nIm;
								select_Image_status.get(nPg).set(nIm, true);
								if(m_nFromSNS == 0){
                                    file.m_bSelected = true;
                                    file.m_nSelectedCount+=1;
                                }
                                else{
                                    _file.m_bSelected = true;
                                    _file.m_nSelectedCount+=1;
                                }
							}
						}
					}
				} 
			}
            // Refreshes the header of file i's row, found through getPositionOfEntity.
            checkAllSelected(data.get(getPositionOfEntity(i)).headerIndex);
		}
		// Only the strip is refreshed; the caller redraws the grid and preview.
		showSelInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
		{
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM)
			{
				// In single-pick mode one pick made in the viewer goes straight to onNext.
				if(IMG_COUNT == 1){
					if(PhotoImageContents.selectedThumbIds.size() == 1){
						onNext();
						return;
					}
				}
                // The viewer's slot flags replace the local list as a whole.
                select_Image_status = (ArrayList<ArrayList<Boolean>>) data.getSerializableExtra("SelectStatus");
				showGridView();

				if (!UpDownStatus)
					showSelInfo();

                // gridArray lists the grid rows whose header marks need recomputing after the
                // viewer's changes.
                ArrayList<Integer> gridArray = (ArrayList<Integer>) data.getSerializableExtra("gridArray");
				for(int i = 0; i < gridArray.size(); i++) {
                    PinnedHeaderEntity<Integer> item = mAdapter.getData().get(gridArray.get(i));
                    checkAllSelected(item.headerIndex);
                }
			}
            else if(requestCode == RESULT_CODE_FOR_SNS_KAKAO)
            {
                m_nFromSNS = SNS_KAKAO;
                txtDetailTitle.setText("카카오스토리");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();

                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);

                makeImageData(0);
            }
            else if(requestCode == RESULT_CODE_FOR_SNS_GOOGLE)
            {
                m_nFromSNS = SNS_GOOGLE;
                txtDetailTitle.setText("구글드라이브");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();

                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);

                makeImageData(0);
            }
            else if(requestCode == RESULT_CODE_FOR_SNS_FACEBOOK)
            {
                m_nFromSNS = SNS_FACEBOOK;
                txtDetailTitle.setText("페이스북");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();

                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);

                makeImageData(0);
            }
            else if(requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM)
            {
                m_nFromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                m_arrFileIndexs.clear();

                for (int i = 0; i < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); i++)
                    m_arrFileIndexs.add(i);

                makeImageData(0);
            }
		}
	}

	//==================================
    // from next btn of title
    //==================================
    void onNext() {
        // Gathers SNS originals missing on disk as parallel URL and path lists. It then appends
        // one ImageFile per pick to the product's m_vtPhotoFiles, slot by slot from 0 to
        // IMG_COUNT-1, so the list follows slot order whatever order the picks were made in.
        // DownloadImage fetches the missing files and opens the editor.
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();

		for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
			PhotoImageContents.SelThumb thumbInfo = PhotoImageContents.selectedThumbIds.get(j);
			if (thumbInfo.Type != 0) {
				SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(thumbInfo.Type).SNSFiles.elementAt(thumbInfo.ThumbIds.intValue());

				File fileTemp = new File(GlobalConst.PHOTO_FROM_SNS_DIR[thumbInfo.Type] + file.m_strName);
				// Only SNS picks whose local file is absent are downloaded; gallery picks are
				// already local.
				if (!FileManager.isFileExist(fileTemp)) {
					urls.add(file.m_strOriginalUrl);
					files.add(GlobalConst.PHOTO_FROM_SNS_DIR[thumbInfo.Type] + file.m_strName);
				}
			}
		}

        // Scanning slots outside and picks inside puts slot 0's photo first; for example picks
        // made for slots 2, 0, 1 are appended as 0, 1, 2.
        for (int i = 0; i < IMG_COUNT; i++) {
            for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
                PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(j);
                if (thumb.ImageNo == i) {
                    ImageFile img = new ImageFile();
                    if (thumb.Type == 0) {
						GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
						img.m_nThumbId = file.m_lThumbnailId;
						img.m_strFilePath = file.m_strFullPath;
						// Gallery rotation is read from the file's EXIF, and a missing size is
						// read from the file before it is copied.
						img.m_nRotation = Utils.GetExifOrientation(file.m_strFullPath);

						if(file.m_nWidth == 0 || file.m_nHeight == 0) {
							file.setImageSizeFromFile();
							file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
						}

						img.mWidth = file.m_nWidth;
						img.mHeight = file.m_nHeight;
                    }
                    else {
						SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.get(thumb.ThumbIds.intValue());
						img.m_nThumbId = file.m_lThumbnailId;
						img.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + file.m_strName;
						// SNS picks keep the size known from the source list.
						img.m_nRotation = Utils.GetExifOrientation(file.m_strOriginalUrl);
						img.mWidth = file.m_nWidth;
						img.mHeight = file.m_nHeight;
					}

                    // The photo goes into the files list of the product named by mProductName.
                    if(mProductName.equals("xbanner"))
                        mCurXbanner.m_vtPhotoFiles.add(img);
					else if(mProductName.equals("tumbler"))
						mTumbler.m_vtPhotoFiles.add(img);
					else if(mProductName.equals("mugCup"))
						mCurMugInfo.m_vtPhotoFiles.add(img);
					else if(mProductName.equals("photobtn"))
						mPhotoBtn.m_vtPhotoFiles.add(img);
                }
            }
        }

		// URLs and paths were added in pairs, so both lists have the same length and order.
		DownloadImage downImage = new DownloadImage();

        downImage.url_List = urls;
        downImage.filePath = files;
        downImage.execute();
    }

	@Override
	public void onBackPressed() {
        final Confirm2Dlg dlg = new Confirm2Dlg(this,
                "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dlg.mIsDirty) {
                    isLoading = false;
                    Intent intent = null;
                    if(mProductName.equals("xbanner")){
                        intent = new Intent(SinglePageSelectImageActivity.this, XbannerDesignSelectActivity.class);
					}
					else if(mProductName.equals("tumbler")){
						intent = new Intent(SinglePageSelectImageActivity.this, TumblerDesignSelectActivity.class);
					}
                    else if(mProductName.equals("mugCup")){
                        intent = new Intent(SinglePageSelectImageActivity.this, MugCupDesignSelectActivity.class);
                    }
					else if(mProductName.equals("photobtn")){
						intent = new Intent(SinglePageSelectImageActivity.this, PhotoBtnDesignSelectActivity.class);
					}

					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
					// The pick list is emptied after the new screen starts, so the next selection
					// begins empty.
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mFirstLoad) {
            if(reLoadGallery())
            {
                GalleryList();
            }
		}
        else
            mFirstLoad = false;
    }

    /**
     * Picks the photos of mSelectedHeaderEntity from the front. The next row is dataList[size -
     * m_nDayPhotoCount]; with 5 photos, count 5 gives row 0 and count 2 gives row 3. Photos
     * already picked, with another extension, over 13000 px, or gallery files over 30 MiB are
     * skipped. Without ALL_SKIP photos below the slot minimum are skipped as well; with it they
     * are picked. Each photo consumes one count, and the loop ends at count 0 or when all slots
     * are filled.
     */
    private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
        if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
            return;

        // Every path through the body lowers m_nDayPhotoCount or breaks, so the loop always ends.
        while (true) {
            if (m_nDayPhotoCount <= 0)
                break;

            // dataList holds grid row positions; the row's data is the file index in the current
            // source.
            int idx = mSelectedHeaderEntity.dataList.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
            int nIdxInArr = mAdapter.getData().get(idx).getData();
            PhotoImageContents.SelThumb seletedID = new PhotoImageContents.SelThumb();
            seletedID.Type = m_nFromSNS;
            GalleryContents.GalleryFile file = null;
            SNSContents.SNSImageFile snsFile = null;
            if (m_nFromSNS == 0) {
                file = GalleryContents.galleryFiles.elementAt(nIdxInArr);
                seletedID.ThumbIds = file.m_lThumbnailId;
            }else{
                snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdxInArr);
                seletedID.ThumbIds = snsFile.m_lThumbnailId;
            }

            // A photo that is already picked only consumes its count in the else branch at the
            // bottom.
            int nIdx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, seletedID);
            if (nIdx < 0) {
                int nWid = 0, nHig = 0;
                String nExt = "";
                String strPath = null, strOriginal = null;
                if (seletedID.Type == 0) {
                    if (file.m_nWidth == 0 || file.m_nHeight == 0) {
                        file.setImageSizeFromFile();
                        file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                    }

                    nWid = file.m_nWidth;
                    nHig = file.m_nHeight;
                    nExt = file.m_strFileExtension;
                    strPath = file.m_strFullPath;
                    strOriginal = file.m_strFullPath;
                }
				else {
                    nWid = snsFile.m_nWidth;
                    nHig = snsFile.m_nHeight;
                    nExt = snsFile.m_strFileExtension;
                    strPath = GlobalConst.PHOTO_FROM_SNS_DIR[seletedID.Type] + snsFile.m_strName;
                    strOriginal = snsFile.m_strOriginalUrl;

                    DownloadThumbnail task = new DownloadThumbnail(snsFile.m_strSmallUrl, strPath + "_.jpg");
                    task.execute();
                }
                // Negative dimensions make the extension UNKNOWN, so the photo is skipped in both
                // modes.
                if (nWid < 0 || nHig < 0)
                    nExt = "UNKNOWN";

                // First free slot, searched the same way as in onItemClick.
                boolean bStop = false;
                int nPg = 0, nIm = 0;
                for (int i = 0; i < select_Image_status.size(); i++) {
                    for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                        if (select_Image_status.get(i).get(j) == false) {
                            nPg = i;
                            nIm = j;
                            bStop = true;
                            break;
                        }
                    }

                    if (bStop)
                        break;
                }

                int Min_Width = MinWidHet.get(nPg).get(nIm).MinWidth;
                int Min_Height = MinWidHet.get(nPg).get(nIm).MinHeight;

                // ALL_SKIP accepts photos below the slot minimum and marks them IsLow; only the
                // format, the 13000 px limit and the gallery size limit still exclude photos.
                if (ALL_SKIP) {
                    if (nExt.toLowerCase().equals("jpg")
                            || nExt.toLowerCase().equals("jpeg")
                            || nExt.toLowerCase().equals("png")
                            || nExt.toLowerCase().equals("heic")
                            || nExt.toLowerCase().equals("heif")) {
                        if (nWid > 13000 || nHig > 13000) {
                            m_nDayPhotoCount--;
                            continue;
                        } else if (seletedID.Type == 0 && file.m_lSize > 30 * 1024 * 1024) {

                            m_nDayPhotoCount--;
                            continue;
                        } else {
                            // Both the file's count and flag are set before the entry is stored,
                            // keeping the three selection records in step.
                            if (seletedID.Type == 0){
								file.m_bSelected = true;
								file.m_nSelectedCount+=1;
							}
							else{
								snsFile.m_bSelected = true;
								snsFile.m_nSelectedCount+=1;
							}

                            if (nWid < Min_Width || nHig < Min_Height) {
                                seletedID.IsLow = true;
                            }

                            // The entry records its page and slot so removal can free them later.
                            seletedID.PageNo = nPg;
                            seletedID.ImageNo = nIm;
                            PhotoImageContents.selectedThumbIds.add(seletedID);
                            select_Image_status.get(nPg).set(nIm, true);

                            m_nDayPhotoCount--;

                            // Stops early when the last slot has just been filled; the remaining
                            // count stays as it is.
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                break;
                            }
                        }
                    } else {
                        m_nDayPhotoCount--;
                        continue;
                    }
                }
                else {
                    // Without ALL_SKIP the same format and limit checks run, and photos below the
                    // minimum are skipped instead of being marked.
                    if (nExt.toLowerCase().equals("jpg")
                            || nExt.toLowerCase().equals("jpeg")
                            || nExt.toLowerCase().equals("png")
                            || nExt.toLowerCase().equals("heic")
                            || nExt.toLowerCase().equals("heif")) {


                        if (nWid > 13000 || nHig > 13000) {

                            m_nDayPhotoCount--;
                            continue;
                        }

                        if (seletedID.Type == 0 && file.m_lSize > 30 * 1024 * 1024) {

                            m_nDayPhotoCount--;
                            continue;
                        }

                        // Both sides must reach the slot minimum, with no orientation swap.
                        if (nWid >= Min_Width && nHig >= Min_Height) {
                            if (seletedID.Type == 0){
								file.m_bSelected = true;
								file.m_nSelectedCount+=1;
							}
							else {
								snsFile.m_bSelected = true;
								snsFile.m_nSelectedCount+=1;
							}

                            if (nWid < Min_Width || nHig < Min_Height) {
                                seletedID.IsLow = true;
                            }

                            seletedID.PageNo = nPg;
                            seletedID.ImageNo = nIm;
                            PhotoImageContents.selectedThumbIds.add(seletedID);
                            select_Image_status.get(nPg).set(nIm, true);

                            m_nDayPhotoCount--;

                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                break;
                            }
                        } else {

                            m_nDayPhotoCount--;
                            continue;
                        }
                    } else {

                        m_nDayPhotoCount--;
                        continue;
                    }
                }
            }
            else
            {
                // Already picked: the photo only consumes its count.
                m_nDayPhotoCount--;
            }
        }

        return;
    }

    /**
     * Runs the day selection on the UI thread in onPostExecute, after an empty background step,
     * with the loading animation shown around it. When the count reaches 0 or the slots are full
     * it clears ALL_SKIP and refreshes the header, grid and strip.
     */
    private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {

        private PhotoCheckDlg photoCheckDlg;

        @Override
        protected void onPreExecute() {
            // Shows the loading layout and starts its animation; onPostExecute hides it again.
            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);

            photoCheckDlg = new PhotoCheckDlg(SinglePageSelectImageActivity.this);
            photoCheckDlg.mFromSNS = false;
            photoCheckDlg.galleryFile = null;

            // If the dialog is dismissed dirty, its galleryFile is picked into the first free slot
            // as IsLow, and ALL_Select sets ALL_SKIP for the rest of the day. Either way one photo
            // is consumed and a new task continues the day.
            photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialogInterface;
                    if (dlg.mIsDirty) {
                        int nPg = 0, nIm = 0;
                        boolean bStop = false;
                        for (int i = 0; i < select_Image_status.size(); i++) {
                            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                                if (select_Image_status.get(i).get(j) == false) {
                                    nPg = i;
                                    nIm = j;
                                    bStop = true;
                                    break;
                                }
                            }

                            if (bStop)
                                break;
                        }
                        // The file's count and flag are updated together with the new entry and
                        // its slot flag.
                        dlg.galleryFile.m_bSelected = true;
						dlg.galleryFile.m_nSelectedCount+=1;

                        PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
                        thumb.Type = m_nFromSNS;
                        thumb.ThumbIds = dlg.galleryFile.m_lThumbnailId;
                        thumb.IsLow = true;
                        thumb.PageNo = nPg;
                        thumb.ImageNo = nIm;
                        PhotoImageContents.selectedThumbIds.add(thumb);
                        select_Image_status.get(nPg).set(nIm, true);

                        if (dlg.ALL_Select) {
                            ALL_SKIP = true;
                        } else {
                            ALL_SKIP = false;
                        }
                    }

                    // The dialog's photo is consumed whether or not it was accepted.
                    m_nDayPhotoCount--;
                    new SelectAllPhotoOfDayTask().execute();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Selection runs first; the dialog is shown afterwards only when a galleryFile has
            // been set on it.
            selectAllPhotoOfDay(photoCheckDlg);
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            if (photoCheckDlg.galleryFile != null)
                photoCheckDlg.show();

            // Finishing refreshes the header of the day's first photo row, the grid and the strip.
            if (m_nDayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ALL_SKIP = false;

                checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
                showGridView();
                showSelInfo();
            }
        }
    }

	/**
	 * Downloads each url_List entry to the path at the same index on a background thread and
	 * counts the successes. The pick list is copied in onPreExecute and restored in onPostExecute.
	 * When every download succeeded, the product's editor opens with the product info and this
	 * screen finishes; otherwise a toast asks the user to try again and the screen stays.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void> {
        public ArrayList<String> filePath = new ArrayList<>();
        public ArrayList<String> url_List = new ArrayList<>();
        private ArrayList<PhotoImageContents.SelThumb> ImageList = new ArrayList<>();
        public int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the picks before the download starts; onPostExecute restores the pick list
            // from this copy.
            for (PhotoImageContents.SelThumb select : PhotoImageContents.selectedThumbIds) {
                ImageList.add(select);
            }
            success = 0;
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Paths and URLs are read by the same index, so the two lists must be filled in pairs.
            for (int i = 0; i < filePath.size(); i++) {
                DownloadFromUrl(url_List.get(i), filePath.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Failed downloads are logged, and the screen stays open instead of opening the editor.
            if (success != filePath.size())
                Log.e("TEST", "Kakao file importing error.");
            // The loading layout is hidden and its animation stopped whether or not the downloads
            // succeeded.
            if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            mloadingImageHandler.removeMessages(0);
            // The pick list is rebuilt from the copy, in the same order.
            PhotoImageContents.selectedThumbIds.clear();

            for (PhotoImageContents.SelThumb select : ImageList) {
                PhotoImageContents.selectedThumbIds.add(select);
            }
            // With 3 files and 2 successes the toast is shown and the editor is not opened; with
            // no files to download, 0 equals 0 and the editor opens.
            if (success != filePath.size()) {
                Toast.makeText(SinglePageSelectImageActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = null;
            // Each product opens its own editor and passes its info under that editor's extra key.
            if(mProductName.equals("xbanner")) {
                intent = new Intent(SinglePageSelectImageActivity.this, XbannerEditActivity.class);
                intent.putExtra("Xbanner", mCurXbanner);
            }
			else if(mProductName.equals("tumbler")) {
				intent = new Intent(SinglePageSelectImageActivity.this, TumblerEditActivity.class);
				intent.putExtra("tumbler", mTumbler);
			}
            else if(mProductName.equals("mugCup")) {
                intent = new Intent(SinglePageSelectImageActivity.this, MugCupEditActivity.class);
                intent.putExtra("MugCup", mCurMugInfo);
            }
			else if(mProductName.equals("photobtn")) {
				intent = new Intent(SinglePageSelectImageActivity.this, PhotoBtnEditActivity.class);
				intent.putExtra("photoBtn", mPhotoBtn);
			}

            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }

        /**
         * Reads the whole response one byte at a time into a growing buffer, then writes it to the
         * path in one go. success rises only when both the read and the write finish; an
         * IOException, including a malformed URL, is printed and leaves the count unchanged.
         */
        public void DownloadFromUrl(String url, String path) {
            try {
                URL url2 = new URL(url);
                File file = new File(path);
                long startTime = System.currentTimeMillis();

                // The connection's input stream is closed through the buffered stream in the outer
                // finally, even when writing fails.
                InputStream is = url2.openConnection().getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                try {
                    // 50 is only the starting capacity; the buffer grows as bytes are appended.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    // The file is written only after the full response has been read, and the
                    // stream is closed even when the write fails.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(baf.toByteArray());
                    } finally {
                        fos.close();
                    }
                    success++;
                } finally {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Returns the data row of the file at position idx of m_arrFileIndexs by scanning photo rows
	 * for the same file index. A file that is not found gives 0, which is the first header row of
	 * a gallery grid. The scan is linear in the size of data.
	 */
	private int getPositionOfEntity(int idx) {
		int nPos = 0;

		// Header rows are skipped, so only photo rows are compared.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getItemType() == 2) {
				if (m_arrFileIndexs.get(idx).equals(data.get(i).getData())) {
					nPos = i;
					break;
				}
			}
		}

		return nPos;
	}
	
	/**
	 * Marks the header at headerIdx as all-selected only when every photo in its dataList is in
	 * the pick list; the scan stops at the first unpicked one. An empty dataList ends with i == 0
	 * == size and is marked selected. headerIdx must be a header row's position.
	 */
	private void checkAllSelected(int headerIdx) {
        PinnedHeaderEntity<Integer> headerEntity = data.get(headerIdx);
        int i = 0;
        // Each dataList entry is a row position in data, and that row's data indexes the current
        // source.
        for (i = 0; i < headerEntity.dataList.size(); i++) {
            int nIdxInFiles = data.get(headerEntity.dataList.get(i)).getData();

            PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
            thumb.Type = m_nFromSNS;

            if (m_nFromSNS == 0)
                thumb.ThumbIds = GalleryContents.galleryFiles.elementAt(nIdxInFiles).m_lThumbnailId;
            else
                thumb.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdxInFiles).m_lThumbnailId;

            // The probe uses the current source, so a pick made from another source never counts
            // as a match.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumb) < 0)
                break;
        }

        // i equals the size only when the loop ran to the end without meeting an unpicked photo.
        if (i == headerEntity.dataList.size())
            headerEntity.setAllSelect(true);
        else
            headerEntity.setAllSelect(false);
    }

    /**
     * A tap on a fully selected header unpicks all its photos; any other tap starts a day
     * selection of its photos, unless the slots are full. The header's photo rows must directly
     * follow it, as makeImageData lays them out.
     */
    private void clickHeader(int position) {
        PinnedHeaderEntity<Integer> headerEntity = mAdapter.getData().get(position);
        // A header without photos ignores the tap.
        if (headerEntity.dataList.size() == 0)
            return;

        // The mark is cleared first, then each photo loses every one of its picks.
        if (headerEntity.isAllSelect()) {
            headerEntity.setAllSelect(false);

            GalleryContents.GalleryFile _file = null;
            SNSContents.SNSImageFile _snsFile = null;
            // Rows position + 1 to position + size are the header's photos.
            for (int i = 1; i <= headerEntity.dataList.size(); i++) {
                int nIdxInFiles = mAdapter.getData().get(position + i).getData();
                PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
                thumb.Type = m_nFromSNS;
                int selCnt = 0;

                if (m_nFromSNS == 0) {
                    _file = GalleryContents.galleryFiles.elementAt(nIdxInFiles);
                    selCnt = _file.m_nSelectedCount;
                    thumb.ThumbIds = _file.m_lThumbnailId;
                }
                else {
                    _snsFile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(nIdxInFiles);
                    selCnt = _snsFile.m_nSelectedCount;
                    thumb.ThumbIds = _snsFile.m_lThumbnailId;
                }

                // Unpicked photos are left alone.
                int idx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumb);
                if (idx >= 0)
                {
                    PhotoImageContents.SelThumb _thumb = PhotoImageContents.selectedThumbIds.get(idx);
                    // Removes as many entries as the file's selected count; for example a photo
                    // filling two slots is removed twice and both slots are freed. The loop stops
                    // early once no entry is left.
                    for (int j = 0; j < selCnt; j++){
                        idx = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, thumb);
                        if (idx < 0)
                            break;
                        _thumb = PhotoImageContents.selectedThumbIds.get(idx);
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, _thumb);
                        select_Image_status.get(_thumb.PageNo).set(_thumb.ImageNo, false);
                    }

                    // After its entries are gone the file's count and flag are reset directly.
                    if (_thumb.Type == 0){
                        _file.m_bSelected = false;
                        _file.m_nSelectedCount = 0;
                    }
                    else{
                        _snsFile.m_bSelected = false;
                        _snsFile.m_nSelectedCount = 0;
                    }

                    // The grid and the visible panel are refreshed after each unpicked photo, and
                    // the grid once more after the loop.
                    showGridView();

                    if (UpDownStatus)
                        showPreviewImage();
                    else
                        showSelInfo();
                }
            }

            showGridView();
        }
        else {
            // A full pick list shows the alert that names IMG_COUNT and starts nothing.
            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                return;
            }

            if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT
                    || headerEntity.dataList.size() == 0) {
                return;
            }
            // The header and its photo count drive selectAllPhotoOfDay, which takes the photos
            // from the front.
            mSelectedHeaderEntity = headerEntity;
            m_nDayPhotoCount = headerEntity.dataList.size();

            SelectAllPhotoOfDayTask task = new SelectAllPhotoOfDayTask();
            task.execute();
        }
    }
	
	/**
	 * Recursive walk that fills slots with file no onward of the current source. A photo that
	 * passes every check is picked and the walk moves on to the next; an already picked photo is
	 * skipped. The first failing photo opens PhotoLowDimensionDlg, whose dismissal continues at no
	 * + 1 unless it is dirty. The walk ends when no reaches nFileCntInDir or every slot is filled;
	 * with ALL_SKIP set, selAllFiles finishes it.
	 */
	private void onSelect(int _no){
        no = _no;
		// The end condition refreshes the grid and the visible panel; onSelect(0) with 0 files
		// stops here.
		if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT){
            showGridView();
            if (UpDownStatus)
                showPreviewImage();
            else
                showSelInfo();
			return;
        }

        // The dialog's skip-all choice hands the rest to selAllFiles, which skips failing photos
        // silently, and then clears the flag.
        if(ALL_SKIP){
            selAllFiles();
            showGridView();
            if (UpDownStatus)
                showPreviewImage();
            else
                showSelInfo();
            ALL_SKIP = false;
            return;
        }

        PhotoImageContents.SelThumb seletedID = new PhotoImageContents.SelThumb();

        int nWid = 0, nHig = 0;
        String nExt = "",strPath = null;
        long fileSize = 0;
        GalleryContents.GalleryFile file = null;
        SNSContents.SNSImageFile _file = null;
        // Gallery files follow display order through m_arrFileIndexs and have missing dimensions
        // read from the file; SNS files are taken by raw index.
        if (m_nFromSNS == 0) {
            file = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(no));
            seletedID.ThumbIds = file.m_lThumbnailId;
            seletedID.Type = 0;
            if (seletedID.Type == 0)
            {
                if (file.m_nWidth == 0 || file.m_nHeight == 0)
                {
                    file.setImageSizeFromFile();
                    file.m_strPhotoDate = GlobalFunction.getPhotoDate(file.m_strFullPath);
                }

                nWid = file.m_nWidth;
                nHig = file.m_nHeight;
                nExt = file.m_strFileExtension;
                strPath = file.m_strFullPath;
                fileSize = file.m_lSize;
            }
        }
		else {
            _file = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(no);
            seletedID.ThumbIds = _file.m_lThumbnailId;
            seletedID.Type = m_nFromSNS;
            nWid = _file.m_nWidth;
            nHig = _file.m_nHeight;
            nExt = _file.m_strFileExtension;
            strPath = GlobalConst.PHOTO_FROM_SNS_DIR[seletedID.Type] + _file.m_strName;
            // SNS files have no known size, so the fixed 30 MiB always passes the size check.
            fileSize = 30 * 1024*1024;
        }

        // First free slot, searched the same way as in the other selection paths.
        boolean bStop = false;
        int nPg = 0, nIm = 0;
        for (int i = 0; i < select_Image_status.size(); i++) {
            for (int j = 0; j < select_Image_status.get(i).size(); j++) {
                if (select_Image_status.get(i).get(j) == false) {
                    nPg = i;
                    nIm = j;
                    bStop = true;
                    break;
                }
            }

            if (bStop)
                break;
        }

        int Min_Width = MinWidHet.get(nPg).get(nIm).MinWidth;
        int Min_Height = MinWidHet.get(nPg).get(nIm).MinHeight;

        // The dialog is created up front but shown only when a reason has been added.
        final PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);
        if (seletedID.Type == 0) {
            dlg.mFromSNS = false;
        }
        else {
            dlg.mFromSNS = true;
        }

        // Photos already picked skip straight to the next file in the else branch below.
        if(!PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, seletedID))
        {
            // The shorter side is compared with the minimum width; 4000 x 3000 is checked as 3000
            // x 4000.
            if (nWid > nHig) {
                int temp = nHig;
                nHig = nWid;
                nWid = temp;
            }
            // Any extension outside the list gets reason PNG.
            if (!(nExt.toLowerCase().equals("jpg")
                    || nExt.toLowerCase().equals("jpeg")
                    || nExt.toLowerCase().equals("png")
                    || nExt.toLowerCase().equals("heic")
                    || nExt.toLowerCase().equals("heif"))) {

                dlg.mSelThumsArray.add(strPath);
                dlg.mSelReasons.add("PNG");
            }else {
                // This walk checks the minimum before the upper limits, so a photo that is too
                // small is reported as LOW even if it is also over 31,457,280 bytes.
                if (nWid < Min_Width || nHig < Min_Height) {
                    dlg.mSelThumsArray.add(strPath);
                    dlg.mSelReasons.add("LOW");

                } else if (nWid > 13000 || nHig > 13000) {
                    dlg.mSelThumsArray.add(strPath);
                    dlg.mSelReasons.add("HIGH");
                } else if (fileSize > 30 * 1024 * 1024) {

                    dlg.mSelThumsArray.add(strPath);
                    dlg.mSelReasons.add("SIZE");
                }
				else{
				    // The file's count and flag, the entry and the slot flag are set together.
				    if (seletedID.Type == 0){
						file.m_bSelected = true;
						file.m_nSelectedCount+=1;
					}
				    else{
				        _file.m_bSelected = true;
                        _file.m_nSelectedCount+=1;
                    }
					seletedID.PageNo = nPg;
					seletedID.ImageNo = nIm;
					PhotoImageContents.selectedThumbIds.add(seletedID);
					select_Image_status.get(nPg).set(nIm, true);

					// Refreshes the header of the just-picked photo's row.
					checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);

                    // Recurses for the next file; each accepted photo adds one nested call until
                    // the walk ends.
                    no++;
                    if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                        ALL_SKIP = false;

                        showGridView();
                        if (UpDownStatus)
                            showPreviewImage();
                        else
                            showSelInfo();
                    } else {
                        onSelect(no);
                    }
                    return;
				}
            }
        }
        else {
            no++;
            if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                ALL_SKIP = false;

                showGridView();
                if (UpDownStatus)
                    showPreviewImage();
                else
                    showSelInfo();
            }
            else
            {
            	checkAllSelected(data.get(getPositionOfEntity(no - 1)).headerIndex);
                onSelect(no);
            }
            return;
        }


        // Every branch that did not return added a reason, so reaching here means the dialog is
        // needed.
        if (dlg.mSelThumsArray.size() > 0) {
            Dlg_flag = true;
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PhotoLowDimensionDlg dlg = (PhotoLowDimensionDlg) dialogInterface;

                    // A dirty dismiss stops the walk at this photo.
                    if(dlg.mIsDirty)
                        return;

                    // The current file's header is refreshed before the cursor advances.
                    checkAllSelected(data.get(getPositionOfEntity(no)).headerIndex);

                    no = no+1;
                    // The dialog's skip-all choice sets ALL_SKIP, so the next onSelect call lets
                    // selAllFiles finish.
                    if (dlg.mAllSkip)
                        ALL_SKIP = true;
                    else
                        ALL_SKIP = false;

                    if (no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
                        ALL_SKIP = false;

                        showGridView();
                        if (UpDownStatus)
                            showPreviewImage();
                        else
                            showSelInfo();
                    }
                    else {
                        onSelect(no);
                    }
                }
            });
        }
    }

    /**
     * Fetches photos through InstagramRequest with the saved session. It first reads media_count
     * from /me, then requests pages of /me/media (100 per page) and follows paging.next,
     * collecting each image's URL, size, date and id into the activity's parallel lists. It stops
     * at limitCnt photos, at media_count, or when no next page exists. onPostExecute rebuilds the
     * Instagram file list from those lists and redraws the grid.
     */
    public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {

        /**
         * The dialog is shown while the fetch runs and dismissed in onPostExecute.
         */
        public LoadingDialog m_dlgWait = null;
		public boolean instagramStatus = true;

        @Override
        protected void onPreExecute() {
			// Set before the fetch, so readMoreInstagramImages starts no second task until
			// onPostExecute clears it.
			loadingFlag = true;
			try {
				m_dlgWait = new LoadingDialog(SinglePageSelectImageActivity.this);
				m_dlgWait.show();
			}catch (Exception e) {

			}
        }

        @Override
        protected Long doInBackground(URL... params) {
        	int sum = 0;
        	String response="";
        	JSONObject jsonObject;
			JSONArray jsonArray;
			boolean hasNext = false;
        	
        	try {
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				InstagramRequest request = new InstagramRequest(m_InstagramSession);
				//------------get total media count-------------//
				pairList.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
				// /me supplies the total media count that bounds the paging loop.
				response = request.createRequest("GET", "/me", pairList);
				if(!response.equals(""))
				{
					jsonObject = (JSONObject) new JSONTokener(response).nextValue();
					String id="";
					if(jsonObject.has("id")){
						id = jsonObject.getString("id");
					}
					if(jsonObject.has("media_count")){
						sum = jsonObject.getInt("media_count");
					}	
				}
				
				
				//-------------get photo files info--------------//
				pairList.clear();
				// Each page request asks for up to 100 items and includes the children of album
				// posts.
				pairList.add(new BasicNameValuePair("limit", String.valueOf(100)));
				pairList.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
				request = new InstagramRequest(m_InstagramSession);
				response = request.createRequest("GET", "/me/media", pairList);
				// Line breaks are removed before the response is parsed.
				response = response.replace("\n", "").replace("\r", "");
				do {
					if(!response.equals(""))
					{
						response = response.replace("\n", "").replace("\r", "");
						JSONObject object = null;
						
						try{
							// A response that is not a JSON object marks the fetch as failed;
							// onPostExecute then shows a message and finishes the activity.
							jsonObject = (JSONObject) new JSONTokener(response).nextValue();
						}catch(Exception e){
							jsonObject = null;
							instagramStatus = false;
						}

						JSONObject jsPaging = null;
						// An object without paging throws and ends the whole fetch through the
						// outer catch, which also marks it failed.
						if(jsonObject!=null)
							jsPaging = jsonObject.getJSONObject("paging");

						// The next page is requested before this page's items are processed;
						// response then holds it for the next pass of the loop.
						if(jsPaging!=null && jsPaging.has("next")){
							hasNext = true;
							String strUrl = jsPaging.getString("next");
							response = Utils.getHttp(SinglePageSelectImageActivity.this, strUrl);
						}
						else
							hasNext = false;

						// nSize stays 0 when the page could not be parsed, so no items are read
						// from it.
						int nSize = 0;
						if(jsonObject!=null) {
							jsonArray = jsonObject.getJSONArray("data");
							nSize = jsonArray.length();
						}
						else
							jsonArray = null;

						// Adding stops at limitCnt even in the middle of a page; with the starting
						// cap of 96, only 96 of a first page of 100 are kept.
						if (photoList.size() < limitCnt && jsonArray != null) {
							for (int i = 0; i < nSize  && photoList.size() < limitCnt; i++) {
								// Every run starts again from the first page. An id or URL already
								// listed is therefore skipped.
								String bufID = jsonArray.getJSONObject(i).getString("id");
								if (idList.contains(bufID))
									continue;
								String media_url = "";
								int height = 0;
								int width = 0;
								String time_stamp = "";
								String id = "";
								object = jsonArray.getJSONObject(i);
								// Only IMAGE items and the image children of CAROUSEL_ALBUM items
								// are collected; other media types are ignored.
								if (object.getString("media_type").equals("IMAGE")) {
									media_url = object.getString("media_url");
									if(photoList.contains(media_url))
										continue;
									photoList.add(media_url);
									// Each image's header is read only to learn its width and
									// height.
									int[] imageSize = readImageSize(media_url);
									width = imageSize[0];
									widthList.add(width);
									height = imageSize[1];
									heightList.add(height);
									photothumb_List.add(media_url);
									time_stamp = object.getString("timestamp");
									// The timestamp is parsed with a numeric zone offset and
									// rewritten as year.month.day with dots.
									Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(time_stamp);
									SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy.MM.dd");
									time_stamp = newDateFormat.format(date);
									photoDateList.add(time_stamp);
									id = object.getString("id");
									idList.add(id);
								} else if (object.getString("media_type").equals("CAROUSEL_ALBUM")) {
									time_stamp = object.getString("timestamp");
									Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(time_stamp);
									SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy.MM.dd");
									time_stamp = newDateFormat.format(date);

									// Album children are stored as separate photos sharing the
									// album's date. Each image child's id is the album id plus "_"
									// and the child index.
									String buf_id = object.getString("id");
									// Only children whose media_type is IMAGE are added, and each
									// child still counts against limitCnt.
									if (object.has("children")) {
										JSONObject children_object = object.getJSONObject("children");
										JSONArray children_data_array = children_object.getJSONArray("data");
										int children_len = children_data_array.length();
										// The loop stops at limitCnt or at the media count;
										// hasNext false also ends it.
										for (int j = 0; j < children_len && photoList.size() < limitCnt; j++) {
											JSONObject children = children_data_array.getJSONObject(j);
											id = children.getString("id");
											if (children.getString("media_type").equals("IMAGE")) {
												media_url = children.getString("media_url");
												if (photoList.contains(media_url))
													continue;
												photoList.add(media_url);
												int[] imageSize = readImageSize(media_url);
												width = imageSize[0];
												widthList.add(width);
												height = imageSize[1];
												heightList.add(height);
												photothumb_List.add(media_url);
												photoDateList.add(time_stamp);
												idList.add(buf_id + "_" + j);
											}
										}
									}
								}
							}
						}
					}
					else
						hasNext = false;
				}while(photoList.size() < limitCnt && (photoList.size()<sum && hasNext==true));
				
			} catch (Exception e) {
                instagramStatus = false;
				e.printStackTrace();
			}
			
            return (long) 0;
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
            	if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }

                // A failed fetch shows a login problem message and finishes the activity.
                if (!instagramStatus) {
                	Toast.makeText(SinglePageSelectImageActivity.this,
                            "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

				// photoList is created with the activity and never set to null in this class, so
				// the else branch runs.
				if(photoList == null)
				{
					Log.d("Instagram", "No Photos Available");
				}
				else{
					// The list is rebuilt from scratch from the parallel lists, and each file's
					// thumbnail id equals its index. This is what lets
					// SNSFiles.elementAt(ThumbIds) elsewhere find the same file.
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();
					for(int i=0; i<photoList.size(); i++)
					{
						Log.d("Instagram", "URL:" + photoList.get(i));
						SNSContents.SNSImageFile file = new SNSContents.SNSImageFile();
						// Both the original and the smaller URLs are the same media URL.
						file.m_lThumbnailId = i;
						file.m_sId = idList.get(i);
						file.m_strOriginalUrl = photoList.get(i);
						file.m_strMediumUrl = photothumb_List.get(i);
						file.m_strSmallUrl = photothumb_List.get(i);
						String[] str_buff = file.m_strOriginalUrl.split("\\?");
						// The local name is the URL without its query, minus the first seven
						// characters, with slashes turned into underscores; for an https URL the
						// slash before the host stays and becomes a leading underscore.
						file.m_strName = str_buff[0].substring(7).replace("/","_");
						str_buff = file.m_strOriginalUrl.split("\\?");
						// The extension is the text after the last dot of the URL's path part.
						file.m_strFileExtension = str_buff[0].substring(str_buff[0].lastIndexOf(".") + 1);
						file.m_nWidth = widthList.get(i);
						file.m_nHeight = heightList.get(i);
						file.m_strTakenDate = photoDateList.get(i);

						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(file);
					}

					// The shown indexes are refilled 0..n-1 and the grid is rebuilt.
					m_arrFileIndexs.clear();
					for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++)
						m_arrFileIndexs.add(k);
					makeImageData(0);
					// The flag is cleared only on this successful path.
					loadingFlag = false;

				}
            } catch (Exception e) {
            	
            }
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
        	
        }
    }

    /**
     * Cap on the number of Instagram photos kept. It starts at 96 and each request for more raises
     * it to the current count plus 100.
     */
    int limitCnt = 96;
    /**
     * True while an Instagram fetch is in progress.
     */
    Boolean loadingFlag = false;
    /**
     * Session read from shared preferences before each request for more photos.
     */
    String m_InstagramSession = "";
    /**
     * Parallel lists: index i of each describes the same photo. They are kept across fetches so
     * that known ids and URLs are skipped when paging starts again from the first page.
     */
    ArrayList<String> idList = new ArrayList<>();
	ArrayList<String> photoList = new ArrayList<>();
    ArrayList<String> photothumb_List = new ArrayList<>();
    ArrayList<String> photoDateList = new ArrayList<>();
	ArrayList<Integer> heightList = new ArrayList<>();
	ArrayList<Integer> widthList = new ArrayList<>();
    Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<>();

	/**
	 * Renders an xbanner preview on a canvas the product's size plus an 8 px border on every side,
	 * filled grey. Each frame i is drawn at its position shifted by 8 px, as light grey when slot
	 * i is empty or as the photo's crop scaled into the frame. bApply recomputes rotation, size
	 * and crop for the frame first. Returns null after an out-of-memory error or any exception.
	 */
	public static Bitmap getXbannerBitmap(XbannerPhotoInfo bannerInfo, ArrayList<ImageFile> arrImageFiles, boolean bApply) {
        Bitmap bitmapRet;
        MyPaint paint = new MyPaint();

        try {
            float btw = 8;
            float bth = 8;

            // A product 400 px wide gives a 416 px canvas.
            float width = (bannerInfo.getWidth() + btw + btw) * 1.0f;
            float height = (bannerInfo.getHeight() + bth + bth) * 1.0f;

            Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            bitmapRet = bitmap;
            Canvas canvas = new Canvas(bitmap);
            Paint paintt = new Paint();

            // The grey fill is what shows behind frames and around them.
            int color = Color.parseColor("#b3b3b3");
            paintt.setColor(color);
            canvas.drawRect(0, 0, width, height, paintt);

            for (int i=0; i<bannerInfo.arrFrame.size(); i++) {
                float leftX = (bannerInfo.arrFrame.get(i).getX()+btw) * 1.0f;
                float topY = (bannerInfo.arrFrame.get(i).getY()+bth) * 1.0f;
                float curWidth = bannerInfo.arrFrame.get(i).getWidth() * 1.0f;
                float curHeight = bannerInfo.arrFrame.get(i).getHeight() * 1.0f;

                // A frame wider or taller than the product is clamped to the product size.
                if(curWidth>bannerInfo.getWidth()*1.0f)
                    curWidth=bannerInfo.getWidth()*1.0f;
                if(curHeight>bannerInfo.getHeight()*1.0f)
                    curHeight=bannerInfo.getHeight()*1.0f;

                ImageFile file = arrImageFiles.get(i);

                // An empty slot is drawn as a light grey rectangle.
                if (file == null) {
                    color = Color.parseColor("#e6e6e6");
                    paintt.setColor(color);
                    canvas.drawRect((int) leftX, (int) topY, (int) (leftX + curWidth), (int) (topY + curHeight), paintt);
                } else {
                    // SNS photos are drawn from the downloaded "_.jpg" thumbnail; the suffix is
                    // appended to the ImageFile's own path.
                    if(file.m_bSNS)
                        file.m_strFilePath = file.m_strFilePath + "_.jpg";
                    File _file = new File(file.m_strFilePath);

                    // A file not yet on disk, such as a thumbnail still downloading, leaves the
                    // frame showing the grey background.
                    if (_file.exists()) {
                        if(bApply){
                            file.setInitRotationAndImageSize();
                            file.setCropRect(bannerInfo.arrFrame.get(i).getWidth(), bannerInfo.arrFrame.get(i).getHeight());
                        }

                        // The photo is decoded reduced and rotated through Utils with a limit of
                        // 128; a failed decode leaves the frame grey.
                        Bitmap imageBitmap = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 128, file.getRotation());
                        if (imageBitmap == null)
                            continue;
                        // The crop is in full-size pixels, so it is scaled by the decoded width
                        // over the full width. For example, 500 decoded over 4000 full gives
                        // 0.125, and a crop left of 800 becomes x = 100.
                        float scale = (float) imageBitmap.getWidth() / file.getRWidth();

                        int x = (int) (file.mCropLeft * scale);
                        int y = (int) (file.mCropTop * scale);
                        int w = (int) ((file.mCropRight - file.mCropLeft) * scale);
                        int h = (int) ((file.mCropBottom - file.mCropTop) * scale);

                        // The source rectangle is clamped to the decoded bitmap, so rounding
                        // cannot read past its edges.
                        if (x < 0)
                            x = 0;
                        if (y < 0)
                            y = 0;

                        // Width and height are cut so the rectangle ends at the bitmap's right and
                        // bottom edges.
                        if (x + w > imageBitmap.getWidth())
                            w = imageBitmap.getWidth() - x;
                        if (y + h > imageBitmap.getHeight())
                            h = imageBitmap.getHeight() - y;

                        if (imageBitmap != null) {
                            canvas.drawBitmap(imageBitmap, new Rect(x, y, x + w, y + h),
                                    new Rect((int) leftX, (int) topY, (int) (leftX + curWidth), (int) (topY + curHeight)), paint);
                            imageBitmap.recycle();
                        }
                    }
                }
            }
        }catch (OutOfMemoryError oe){
            bitmapRet = null;
			oe.printStackTrace();

        }catch (Exception e){
            bitmapRet = null;
            e.printStackTrace();
        }

        return bitmapRet;
    }

	/**
	 * Renders a tumbler preview at the product's size with no border. Layers are drawn in order:
	 * grey fill, deco_low icons, the photo frames (which may be rotated or elliptical), deco_high
	 * icons, and finally the tumbler mask stretched over the whole canvas. Returns null after an
	 * out-of-memory error or any exception.
	 */
	public static Bitmap getTumblerBitmap(TumblerInfo tumblerInfo, ArrayList<ImageFile> arrImageFiles, boolean bApply) {
        Bitmap bitmapRet;
        MyPaint paint = new MyPaint();

        try{

            // Unlike the xbanner and mug previews, the canvas has no border offset.
            float width = tumblerInfo.getWidth() * 1.0f;
            float height = tumblerInfo.getHeight() * 1.0f;

            Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            bitmapRet = bitmap;
            Canvas canvas = new Canvas(bitmap);

            Paint tmpPaint = new Paint();
            int color = Color.parseColor("#b3b3b3");
            tmpPaint.setColor(color);
            canvas.drawRect(0, 0, width, height, tmpPaint);

            // decorations drawn below the photos
            for(int c=0; c<tumblerInfo.getIconArray().size(); c++){
                TumblerInfo.IconInfo item = tumblerInfo.getIconArray().get(c);
                if(item.getId().equals("deco_low")){
                    float leftX = item.getX() * 1.0f;
                    float topY = item.getY() * 1.0f;
                    float curWidth = item.getWidth() * 1.0f;
                    float curHeight = item.getHeight() * 1.0f;

                    // A rotated icon is turned about its own centre between save and restore, so
                    // later layers are not rotated.
                    if(item.getAngle()!=0) {
                        canvas.save();
                        canvas.rotate(item.getAngle(), leftX + curWidth / 2, topY + curHeight / 2);
                    }

                    Bitmap imageBitmap = Utils.getSafeDecodeBitmap(item.getIconPath(), 512);
                    if (imageBitmap != null) {
                        canvas.drawBitmap(imageBitmap, new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()),
                                new Rect((int)leftX, (int)topY, (int)(leftX + curWidth), (int)(topY + curHeight)), paint);
                        imageBitmap.recycle();
                    }

                    if(item.getAngle()!=0) {
                        canvas.restore();
                    }

                }
            }

            // Frames are drawn between the two decoration passes, so deco_high icons cover the
            // photos.
            for(int d=0; d<tumblerInfo.arrFrame.size(); d++)
            {
                float leftX = tumblerInfo.arrFrame.get(d).getX() * 1.0f;
                float topY = tumblerInfo.arrFrame.get(d).getY() * 1.0f;
                float curWidth = tumblerInfo.arrFrame.get(d).getWidth() * 1.0f;
                float curHeight = tumblerInfo.arrFrame.get(d).getHeight() * 1.0f;

                // Every path through a rotated frame, including the failed decode below, must call
                // restore once to balance this save.
                if(tumblerInfo.arrFrame.get(d).getAngle()!=0) {
                    canvas.save();
                    canvas.rotate(tumblerInfo.arrFrame.get(d).getAngle(),leftX+curWidth/2, topY+curHeight/2);
                }

                if(curWidth>tumblerInfo.getWidth()*1.0f)
                    curWidth=tumblerInfo.getWidth()*1.0f;
                if(curHeight>tumblerInfo.getHeight()*1.0f)
                    curHeight=tumblerInfo.getHeight()*1.0f;

                ImageFile file = arrImageFiles.get(d);

                if(file==null)
                {
                    color = Color.parseColor("#b3b3b3");
                    tmpPaint.setColor(color);

                    // An empty frame is drawn as a grey shape with a lighter shape 1 px inside it,
                    // so a thin grey outline shows.
                    if(tumblerInfo.arrFrame.get(d).getType().equals("ellipse"))
                        canvas.drawCircle(leftX+curWidth/2, topY+curHeight/2, curWidth/2, tmpPaint);
                    else
                        canvas.drawRect((int)leftX, (int)topY, (int)(leftX+curWidth), (int)(topY+curHeight), tmpPaint);

                    color = Color.parseColor("#e6e6e6");
                    tmpPaint.setColor(color);

                    if(tumblerInfo.arrFrame.get(d).getType().equals("ellipse"))
                        canvas.drawCircle(leftX+curWidth/2, topY+curHeight/2, curWidth/2-1, tmpPaint);
                    else
                        canvas.drawRect((int)leftX+1, (int)topY+1, (int)(leftX+curWidth)-2, (int)(topY+curHeight)-2, tmpPaint);

                    if(tumblerInfo.arrFrame.get(d).getAngle()!=0) {
                        canvas.restore();
                    }
                }
                else{
                    if(file.m_bSNS)
                        file.m_strFilePath = file.m_strFilePath + "_.jpg";
                    File _file = new File(file.m_strFilePath);

                    if(_file.exists()) {
                        if(bApply){
                            file.setInitRotationAndImageSize();
                            file.setCropRect(tumblerInfo.arrFrame.get(d).getWidth(), tumblerInfo.arrFrame.get(d).getHeight());
                        }

                        Bitmap imageBitmap = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 512, file.getRotation());
                        // A failed decode restores the canvas before skipping, to keep save and
                        // restore balanced.
                        if (imageBitmap == null) {
                            if(tumblerInfo.arrFrame.get(d).getAngle()!=0)
                                canvas.restore();
                            continue;
                        }
                        float scale = (float)imageBitmap.getWidth() / file.getRWidth();

                        int x = (int)(file.mCropLeft * scale);
                        int y = (int)(file.mCropTop * scale);
                        int w = (int)((file.mCropRight - file.mCropLeft) * scale);
                        int h = (int)((file.mCropBottom - file.mCropTop) * scale);

                        if(x<0)
                            x=0;
                        if(y<0)
                            y=0;

                        if (x + w > imageBitmap.getWidth())
                            w = imageBitmap.getWidth() - x;
                        if (y + h > imageBitmap.getHeight())
                            h = imageBitmap.getHeight() - y;

                        if (imageBitmap != null) {
                            Rect srcRect = new Rect(x, y, x + w, y + h);
                            Rect destRect = new Rect((int)leftX, (int)topY, (int)(leftX+curWidth), (int)(topY+curHeight));

                            // An ellipse frame is drawn through a circle mask: the circle is
                            // painted on a transparent bitmap, and SRC_IN keeps only the photo
                            // pixels inside it.
                            if(tumblerInfo.arrFrame.get(d).getType().equals("ellipse")) {
                                // clip the photo to a circle
                                int iW = (int)curWidth;
                                int iH = (int)curHeight;
                                // The radius comes from the width alone, by integer division; a
                                // width of 201 gives a radius of 100.
                                float radius = iW / 2;
                                Bitmap output = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
                                Canvas canvas1 = new Canvas(output);
                                Paint paintt = new Paint();
                                Rect rect = new Rect(0, 0, iW, iH);

                                paintt.setAntiAlias(true);
                                canvas1.drawARGB(0,0,0,0);
                                canvas1.drawCircle((int)radius,(int)radius,(int)radius,paintt);

                                paintt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                canvas1.drawBitmap(imageBitmap, srcRect, rect, paintt);
                                // The masked bitmap is copied into the frame and then recycled.
                                canvas.drawBitmap(output, rect, destRect, paint);
                                output.recycle();
                            }
                            else{
                                canvas.drawBitmap(imageBitmap, srcRect, destRect, paint);
                            }
                            imageBitmap.recycle();
                        }
                    }

                    if(tumblerInfo.arrFrame.get(d).getAngle()!=0) {
                        canvas.restore();
                    }
                }
            }

            // decorations drawn above the photos
            for(int c=0; c<tumblerInfo.getIconArray().size(); c++){
                TumblerInfo.IconInfo item = tumblerInfo.getIconArray().get(c);
                if(item.getId().equals("deco_high")){
                    float leftX = item.getX() * 1.0f;
                    float topY = item.getY() * 1.0f;
                    float curWidth = item.getWidth() * 1.0f;
                    float curHeight = item.getHeight() * 1.0f;

                    if(item.getAngle()!=0) {
                        canvas.save();
                        canvas.rotate(item.getAngle(), leftX + curWidth / 2, topY + curHeight / 2);
                    }

                    Bitmap imageBitmap = Utils.getSafeDecodeBitmap(item.getIconPath(), 512);
                    if (imageBitmap != null) {
                        canvas.drawBitmap(imageBitmap, new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()),
                                new Rect((int)leftX, (int)topY, (int)(leftX + curWidth), (int)(topY + curHeight)), paint);
                        imageBitmap.recycle();
                    }

                    if(item.getAngle()!=0) {
                        canvas.restore();
                    }

                }
            }

            // The mask is drawn last, scaled to the full canvas, so it covers everything drawn
            // before.
            Bitmap bmp = Utils.getSafeDecodeBitmap(GlobalConst.TUMBLER_MASK_FILE, 512);
            Rect dst = new Rect(0, 0, (int) width, (int) height);
            canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst, null);

        }catch (OutOfMemoryError oe){
            bitmapRet = null;
			oe.printStackTrace();

        }catch (Exception e){
            bitmapRet = null;
            e.printStackTrace();
        }

        return bitmapRet;
    }

	/**
	 * Renders a mug preview the same way as the xbanner: an 8 px grey border, frames shifted by 8
	 * px, light grey empty slots, cropped photos. Returns null after an out-of-memory error or any
	 * exception.
	 */
	public static Bitmap getMugCupBitmap(MugCupInfo bannerInfo, ArrayList<ImageFile> arrImageFiles, boolean bApply) {
        Bitmap bitmapRet;
        MyPaint paint = new MyPaint();

        try {
            float btw = 8;
            float bth = 8;

            // A product 300 px tall gives a 316 px canvas.
            float width = (bannerInfo.getWidth() + btw + btw) * 1.0f;
            float height = (bannerInfo.getHeight() + bth + bth) * 1.0f;

            Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            bitmapRet = bitmap;
            Canvas canvas = new Canvas(bitmap);
            Paint paintt = new Paint();

            int color = Color.parseColor("#b3b3b3");
            paintt.setColor(color);
            canvas.drawRect(0, 0, width, height, paintt);

            for (int i = 0; i < bannerInfo.arrFrame.size(); i++) {
                float leftX = (bannerInfo.arrFrame.get(i).getX()+btw) * 1.0f;
                float topY = (bannerInfo.arrFrame.get(i).getY()+bth) * 1.0f;
                float curWidth = bannerInfo.arrFrame.get(i).getWidth() * 1.0f;
                float curHeight = bannerInfo.arrFrame.get(i).getHeight() * 1.0f;

                if(curWidth>bannerInfo.getWidth()*1.0f)
                    curWidth=bannerInfo.getWidth()*1.0f;
                if(curHeight>bannerInfo.getHeight()*1.0f)
                    curHeight=bannerInfo.getHeight()*1.0f;

                ImageFile file = arrImageFiles.get(i);

                if (file == null) {
                    color = Color.parseColor("#e6e6e6");
                    paintt.setColor(color);
                    canvas.drawRect((int) leftX, (int) topY, (int) (leftX + curWidth), (int) (topY + curHeight), paintt);
                } else {
                    if(file.m_bSNS)
                        file.m_strFilePath = file.m_strFilePath + "_.jpg";
                    File _file = new File(file.m_strFilePath);

                    if (_file.exists()) {
                        if(bApply){
                            file.setInitRotationAndImageSize();
                            file.setCropRect(bannerInfo.arrFrame.get(i).getWidth(), bannerInfo.arrFrame.get(i).getHeight());
                        }

                        Bitmap imageBitmap = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 128, file.getRotation());
                        if (imageBitmap == null)
                            continue;
                        float scale = (float) imageBitmap.getWidth() / file.getRWidth();

                        int x = (int) (file.mCropLeft * scale);
                        int y = (int) (file.mCropTop * scale);
                        int w = (int) ((file.mCropRight - file.mCropLeft) * scale);
                        int h = (int) ((file.mCropBottom - file.mCropTop) * scale);

                        if (x < 0)
                            x = 0;
                        if (y < 0)
                            y = 0;

                        if (x + w > imageBitmap.getWidth())
                            w = imageBitmap.getWidth() - x;
                        if (y + h > imageBitmap.getHeight())
                            h = imageBitmap.getHeight() - y;

                        if (imageBitmap != null) {
                            canvas.drawBitmap(imageBitmap, new Rect(x, y, x + w, y + h),
                                    new Rect((int) leftX, (int) topY, (int) (leftX + curWidth), (int) (topY + curHeight)), paint);
                            imageBitmap.recycle();
                        }
                    }
                }
            }
        }catch (OutOfMemoryError oe){
            bitmapRet = null;
            oe.printStackTrace();

        }catch (Exception e){
            bitmapRet = null;
            e.printStackTrace();
        }

        return bitmapRet;
    }

	/**
	 * Renders a photo button preview at twice the product's size. Frames and icons have their
	 * positions and sizes doubled, empty slots get a grey outline, and icons are drawn over the
	 * photos last. Returns null after an out-of-memory error or any exception.
	 */
	public static Bitmap getPhotoBtnBitmap(PhotoBtnPhotoInfo compactInfo, ArrayList<ImageFile> arrImageFiles, boolean bApply) {
        Bitmap bitmapRet = null;
        MyPaint paint = new MyPaint();

        try{

            // A 300 x 300 product gives a 600 x 600 canvas.
            float width = (compactInfo.getWidth()) * 2.0f;
            float height = (compactInfo.getHeight()) * 2.0f;

            Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            bitmapRet = bitmap;
            Canvas canvas = new Canvas(bitmap);

            Paint tmpPaint = new Paint();
            int color = Color.parseColor("#b3b3b3");
            tmpPaint.setColor(color);
            canvas.drawRect(0, 0, width, height, tmpPaint);

            for(int i=0; i<compactInfo.arrFrame.size(); i++)
            {
                // Frame coordinates are doubled to match the canvas.
                float leftX = compactInfo.arrFrame.get(i).getX() * 2.0f;
                float topY = compactInfo.arrFrame.get(i).getY() * 2.0f;
                float curWidth = compactInfo.arrFrame.get(i).getWidth() * 2.0f;
                float curHeight = compactInfo.arrFrame.get(i).getHeight() * 2.0f;

                // Doubled frame sizes are clamped to the doubled product size.
                if(curWidth>compactInfo.getWidth()*2.0f)
                    curWidth=compactInfo.getWidth()*2.0f;
                if(curHeight>compactInfo.getHeight()*2.0f)
                    curHeight=compactInfo.getHeight()*2.0f;

                ImageFile file = arrImageFiles.get(i);

                // An empty frame is drawn as a grey rectangle with a lighter one inset by 1 px,
                // which leaves a thin outline.
                if(file==null)
                {
                    int left = (int) leftX;
                    int top = (int) topY;
                    int right = (int) (leftX + curWidth);
                    int bottom = (int) (topY + curHeight);

                    color = Color.parseColor("#b3b3b3");
                    tmpPaint.setColor(color);
                    canvas.drawRect(left, top, right, bottom, tmpPaint);

                    color = Color.parseColor("#e6e6e6");
                    tmpPaint.setColor(color);
                    canvas.drawRect(left+1, top+1, right-2, bottom-2, tmpPaint);
                }
                else{
                    if(file.m_bSNS)
                        file.m_strFilePath = file.m_strFilePath + "_.jpg";
                    File _file = new File(file.m_strFilePath);

                    if(_file.exists()) {
                        if(bApply){
                            file.setInitRotationAndImageSize();
                            file.setCropRect(compactInfo.arrFrame.get(i).getWidth(), compactInfo.arrFrame.get(i).getHeight());
                        }

                        Bitmap imageBitmap = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 128, file.getRotation());
                        if (imageBitmap == null)
                            continue;
                        float scale = (float)imageBitmap.getWidth() / file.getRWidth();

                        int x = (int)(file.mCropLeft * scale);
                        int y = (int)(file.mCropTop * scale);
                        int w = (int)((file.mCropRight - file.mCropLeft) * scale);
                        int h = (int)((file.mCropBottom - file.mCropTop) * scale);

                        if(x<0)
                            x=0;
                        if(y<0)
                            y=0;

                        if (x + w > imageBitmap.getWidth())
                            w = imageBitmap.getWidth() - x;
                        if (y + h > imageBitmap.getHeight())
                            h = imageBitmap.getHeight() - y;

                        if (imageBitmap != null) {
                            int left = (int)leftX;
                            int top = (int)topY;
                            int right = (int)(leftX+curWidth);
                            int bottom = (int)(topY+curHeight);
                            canvas.drawBitmap(imageBitmap, new Rect(x, y, x + w, y + h),
                                    new Rect(left, top, right, bottom), paint);
                            imageBitmap.recycle();
                        }
                    }
                }
            }

            // Icons are drawn after every frame, so they cover the photos.
            for(int i=0; i<compactInfo.getIconArray().size(); i++)
            {
                PhotoBtnPhotoInfo.IconInfo iconInfo = compactInfo.getIconArray().get(i);
                float leftX = iconInfo.getX() * 2.0f;
                float topY = iconInfo.getY() * 2.0f;
                float curWidth = iconInfo.getWidth() * 2.0f;
                float curHeight = iconInfo.getHeight() * 2.0f;

                Bitmap imageBitmap = Utils.getSafeDecodeBitmap(iconInfo.getIconPath(), 512);
                if (imageBitmap != null) {
                    canvas.drawBitmap(imageBitmap, new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()),
                            new Rect((int)leftX, (int)topY, (int)(leftX + curWidth), (int)(topY + curHeight)), paint);
                    imageBitmap.recycle();
                }
            }

        }catch (OutOfMemoryError oe){
            bitmapRet = null;
            oe.printStackTrace();

        }catch (Exception e){
            bitmapRet = null;
            e.printStackTrace();
        }

        return bitmapRet;
    }

    /**
     * Downloads one small image to filePath unless the file already exists. The applying animation
     * runs and grid taps are blocked through OnTouch until it ends; then the preview or the strip
     * is redrawn so the new photo shows.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success;

        /**
         * The file path is the SNS local path plus "_.jpg", the name the renderers read.
         */
        public DownloadThumbnail(String _imageUrl, String _filePath) {
            imageUrl = _imageUrl;
            filePath = _filePath;
        }

        @Override
        protected void onPreExecute() {
            // The applying layout and animation are shown, and touches are blocked until
            // onPostExecute.
            success = 0;
            if(findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            mApplyingImageHandler.sendEmptyMessage(0);
            OnTouch = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // An existing file is not downloaded again; a failure is printed and the task
                // still finishes normally.
                if (!new File(filePath).exists()) {
					Utils.downloadImage_with_Get(imageUrl, filePath);

                    Thread.sleep(100);
                }

            } catch (Exception e) {

				e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
			if(findViewById(R.id.applyLayout) != null)
				findViewById(R.id.applyLayout).setVisibility(View.GONE);
            mApplyingImageHandler.removeMessages(0);
            // Only multi-slot mode has a preview or strip to refresh.
            if (IMG_COUNT > 1)
            {
                if (UpDownStatus)
                    showPreviewImage();
                else
                    showSelInfo();
            }
            // Touches are accepted again only after the redraw.
            OnTouch = true;
        }

    }

    /**
     * Cycles imgApplying through twelve frames, one every 100 ms, by sending itself a new message
     * each time. removeMessages(0) stops the cycle by removing the pending message; a missing view
     * also stops it, because nothing is sent again.
     */
    private Handler mApplyingImageHandler = new Handler() {

        // The frame counter persists across messages. It becomes 1 on the first message, so the
        // second frame shows first, and after 11 it wraps to 0.
        int i = 0;

        @Override
        public void handleMessage(android.os.Message msg) {

            if(findViewById(R.id.imgApplying) == null)
                return;

            i++;
            if (i == 12)
                i = 0;

            switch (i) {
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
                default:
                    break;
            }

            // The handler reschedules itself; whoever starts it must remove message 0 to stop the
            // animation.
            mApplyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
