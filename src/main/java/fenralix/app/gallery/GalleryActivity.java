/*
 * Lets the user pick photos for a print product, either from the device gallery or from one of the
 * SNS sources, and then hands the selection on. onCreate reads the product type, builds a
 * page-by-slot grid with minimum sizes, and starts two polling handlers: one waits for the base
 * class to finish loading photos, the other for the layout to be measured, and only then are the
 * folder list and the date-grouped grid filled. The selection lives in the static
 * PhotoImageContents.selectedThumbIds list and is mirrored by each file's m_bSelected and
 * m_nSelectedCount and by the select_Image_status slot flags, so every add or remove has to update
 * all three. A selection is stored per product type through PhotoSelectedDbAdapter and offered
 * back on the next start, and Next downloads any SNS originals not yet on disk before moving on.
 */
package fenralix.app.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.ConfirmPurpleDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoCheckNewDlg;
import fenralix.app.dialog.SortTypeDlg;
import fenralix.app.dialog.TransPhotoCardGuideDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.transparentphotocard.CardMakeProductActivity;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

public class GalleryActivity  extends GalleryBaseActivity implements View.OnClickListener{
	/**
	 * Number of photos the product takes. setMinWidHet sets it to 17 for type 25 and 34 for type
	 * 26 and leaves it at 0 for any other type; it caps the size of selectedThumbIds everywhere
	 * below.
	 */
	int MAX_COUNT;
	GalleryContents.GalleryDir curDir;
	int selCntInCurFolder;
	/**
	 * Folder chosen in the folder list, with -1 meaning all photos; the first galleryList build
	 * clicks row 0 and so sets it to -1.
	 */
	int selectedDirId;
	LinearLayout layoutList, selPhotoList;
	TextView txtDetailTitle;
	
	GridView imageGrid;
	ScrollView galleryList;
	
	RelativeLayout layoutSubPhone,layoutSNSBottom;
	RelativeLayout btnUpDownPreview;
	ImageView imgView;
	LinearLayout layoutBottom;
	RelativeLayout layoutImage;
	RelativeLayout layoutPreview;
	private int pageCount;
	private boolean previewImageVisible;
	/**
	 * Product type from the "TYPE" intent extra, 0 when absent; it picks the slot layout, the next
	 * screen and the database record used for saving.
	 */
	private int productType;
	/**
	 * Page to show after an add: the page of the new photo while that page still has a free slot,
	 * otherwise the page after it.
	 */
	private int selPage;
	
	/**
	 * These values double as indexes into PhotoImageContents.SNS and
	 * GlobalConst.PHOTO_FROM_SNS_DIR and are stored as SelThumb.Type, so Type 0 (SNS_PHONE) marks
	 * a device file and any other value names an SNS source.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO 	= 1;
	private int SNS_GOOGLE	= 2;	
	private int SNS_FACEBOOK= 3;
	private int SNS_INSTAGRAM = 4;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM 		= 10;
	private int RESULT_CODE_FOR_SNS_KAKAO 		= 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE 		= 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK 	= 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM 	= 24;
	private int RESULT_CODE_FOR_HELP_DLG        = 30;
	
	/**
	 * Each flag is cleared after the first grid build for its source; until then makeImageData
	 * zeroes m_nSelectedCount on every listed file, so per-file counts start at zero for this
	 * screen.
	 */
	private boolean isFirstGalleryLoad = true;
	private boolean isFirstKakaoLoad = true;
	private boolean isFirstGoogleLoad = true;
	private boolean isFirstFacebookLoad = true;
	private boolean isFirstInstagramLoad = true;
	
	/**
	 * Source currently shown in the grid, one of the SNS_* values; it decides whether a grid
	 * entry's index points into GalleryContents.galleryFiles or into that source's SNSFiles.
	 */
	int fromSNS = 0;

	/**
	 * Flat list behind the RecyclerView: type 1 entries are date headers and type 2 entries are
	 * photos whose data is an index into the current source; a day's photos directly follow their
	 * header.
	 */
	List<PinnedHeaderEntity<Integer>> mData = new ArrayList<PinnedHeaderEntity<Integer>>();
	int sortType = 0;
	/**
	 * Indexes into the current source's file list in display order; for an SNS source it is simply
	 * 0..n-1.
	 */
	ArrayList<Integer> arrFileIndexs = new ArrayList<Integer>();
	/**
	 * After a change, true refreshes the preview gallery and false refreshes the bottom strip of
	 * selected photos.
	 */
	boolean upDownStatus = true;

	public boolean dlgFlag = false;
	/**
	 * Set from the "apply to all" choice of a PhotoCheckDlg during a select-all; while true,
	 * low-resolution photos are added without asking.
	 */
	public boolean allApply = false;
	public boolean allow = false;
	public int no = 0;
	private boolean onTouch = true;
	public boolean allSkip = false;
	/**
	 * allowLow is passed on to the size dialogs and the zoom viewer, fullPhotoCount makes Next
	 * require exactly MAX_COUNT photos, and allowDuplicate lets one photo fill several slots,
	 * counted in m_nSelectedCount. Both product types set allowLow and allowDuplicate to true.
	 */
	private boolean allowLow = false;
	private boolean fullPhotoCount = false;
	private boolean allowDuplicate = false;
	private int dirPhotoCount = 0;
	private boolean mScrollListenerAdded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// initActivity has to run first: it reads productType and builds select_Image_status and
		// minWidHet, which getSelectedPhotos needs for its database lookup and its slot search.
		initActivity();
		getSelectedPhotos();
	}

	@Override
	public void onTrimMemory(int level){
		// TRIM_MEMORY_UI_HIDDEN arrives when this UI is no longer visible; the selection is then
		// saved if the "edit_auto_save_check" preference is on, which is the default.
		if(level == TRIM_MEMORY_UI_HIDDEN){
			SharedPreferences aSettings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean bAutoSearchSetting = aSettings.getBoolean("edit_auto_save_check", true);
			if (bAutoSearchSetting == true) {
				saveSelectedPhotos();
			}
		}
	}

	/**
	 * Writes the whole static selection list under this productType, so each product keeps a
	 * separate record that getSelectedPhotos reads back.
	 */
	public void saveSelectedPhotos() {
		PhotoSelectedDbAdapter dbManager = new PhotoSelectedDbAdapter(this);
		dbManager.open();
		dbManager.UpdatePhotoSelectedInfo(PhotoImageContents.selectedThumbIds, productType);
		dbManager.close();
	}

	/**
	 * Drops this product's stored record; goNext and a confirmed back press call it.
	 */
	public void deleteSelectedPhotos() {
		PhotoSelectedDbAdapter dbManager = new PhotoSelectedDbAdapter(this);
		dbManager.open();
		dbManager.DeletePhotoSelectedInfo(productType);
		dbManager.close();
	}

	/**
	 * Restores a selection stored by saveSelectedPhotos. It returns at once when nothing is
	 * stored; otherwise it asks with a Confirm2Dlg, and only when the user confirms (mIsDirty)
	 * does it re-add each saved photo that still exists and still passes the checks a fresh pick
	 * would, stopping at MAX_COUNT.
	 */
	public void getSelectedPhotos() {
		final PhotoSelectedDbAdapter dbManager = new PhotoSelectedDbAdapter(this);
		dbManager.open();
		final ArrayList<PhotoImageContents.SelThumb> aryThumbs = dbManager.getPhotoIdList(productType);
		dbManager.close();
		if (aryThumbs.size() == 0)
			return;
		String strMsg = "사진 선택 후 편집하지 않은 내역이 있습니다.\n이전에 선택했었던 사진을 다시 선택할까요?\n단, 이동/삭제된 사진은 제외됩니다.";
		Confirm2Dlg dlg = new Confirm2Dlg(this, strMsg, "예", "아니오");
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Each saved entry is matched again by thumbnail id against the current file
				// lists. The inner loop does not break, so if two files share an id the last one
				// wins, and an entry whose file is gone is skipped.
				if (((Confirm2Dlg) dialog).mIsDirty) {
					try {
						for (int i = 0; i < aryThumbs.size(); i++) {
							PhotoImageContents.SelThumb oldThumb = aryThumbs.get(i);
							PhotoImageContents.SelThumb newThumb = new PhotoImageContents.SelThumb();
							GalleryContents.GalleryFile 	galleryFile = null;
							SNSContents.SNSImageFile	    snsImageFile = null;
							newThumb.Type = oldThumb.Type;
							if (oldThumb.Type == SNS_PHONE){
								for (int j = 0; j < GalleryContents.galleryFiles.size(); j ++){
									if (GalleryContents.galleryFiles.get(j).m_lThumbnailId == oldThumb.ThumbIds){
										galleryFile = GalleryContents.galleryFiles.elementAt(j);
										newThumb.ThumbIds = galleryFile.m_lThumbnailId;
									}
								}
								if (galleryFile == null)
									continue;
							} else {
								// For an SNS entry, the saved Type picks the source vector inside
								// PhotoImageContents.SNS.
								for (int j = 0; j < PhotoImageContents.SNS.elementAt(oldThumb.Type).SNSFiles.size (); j ++){
									if (PhotoImageContents.SNS.elementAt(oldThumb.Type).SNSFiles.get(j).m_lThumbnailId == oldThumb.ThumbIds){
										snsImageFile = PhotoImageContents.SNS.elementAt(oldThumb.Type).SNSFiles.elementAt(j);
										newThumb.ThumbIds = snsImageFile.m_lThumbnailId;
									}
								}
								if (snsImageFile == null)
									continue;
							}

							int imgW;
							int imgH;
							String extesion;
							String filePath;
							long imgSize;
							if (newThumb.Type == SNS_PHONE){

								// A width or height of 0 means the dimensions were never read;
								// they are then read from the file, and the photo date with them.
								if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
									galleryFile.setImageSizeFromFile();
									galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
								}
								imgW = galleryFile.m_nWidth;
								imgH = galleryFile.m_nHeight;
								extesion = galleryFile.m_strFileExtension;
								filePath = galleryFile.m_strFullPath;
								imgSize = galleryFile.m_lSize;
							} else {

								imgW = snsImageFile.m_nWidth;
								imgH = snsImageFile.m_nHeight;
								extesion = snsImageFile.m_strFileExtension;
								filePath = snsImageFile.m_strOriginalUrl;
								// SNS files get exactly 31457280 as their size, so the later
								// imgSize > 31457280L test never rejects them.
								imgSize = 31457280L;
							}
							// A negative dimension turns the extension into "UNKNOWN", and the
							// format test below then rejects the photo.
							if (imgW < 0 || imgH < 0){
								extesion = "UNKNOWN";
							}

							// find the first free slot.
							boolean bIsInsert = true;
							int pageNo = 0;
							int imageNo = 0;

							// Finds the first free slot by walking select_Image_status page by
							// page. For type 25 (17 pages of one slot each) with three photos
							// placed, this yields page 3, slot 0. If every slot is taken, pageNo
							// and imageNo stay 0.
							for(int j = 0; j < select_Image_status.size(); j ++){
								for(int k = 0 ; k < select_Image_status.get(j).size(); k ++){
									if(!select_Image_status.get(j).get(k)){
										pageNo = j;
										imageNo = k;
										bIsInsert = false;
										break;
									}
								}
								if (!bIsInsert)
									break;
							}
							// The minimums come from the first free slot. The photo's shorter side
							// is compared with MinWidth and its longer side with MinHeight, so a
							// 4000x3000 photo is checked as 3000 wide and 4000 high, and
							// orientation does not matter.
							int chkMinWidth 		= getMinWidth();
							int chkMinHeight 		= getMinHeight();
							int tempWidth 			= imgW;
							int tempHeight 			= imgH;
							if (imgW > imgH){
								tempWidth = imgH;
								tempHeight = imgW;
							}

							{
								// check extension.
								if (!(extesion.toLowerCase().equals("jpg") || extesion.toLowerCase().equals("jpeg") || extesion.toLowerCase().equals("png") || extesion.toLowerCase().equals("heic") || extesion.toLowerCase().equals("heif") )){
									// During a restore, a photo is skipped without any message
									// when its extension is not jpg, jpeg, png, heic or heif (in
									// any letter case), when either side is over 13000, or when
									// its size is over the limit.
									continue;
								} else if (tempWidth > 13000 || tempHeight > 13000){
									continue;
								} else if (imgSize > 31457280L){
									continue;
								} 
								// check insert
								if (newThumb.Type == SNS_PHONE){
									galleryFile.m_bSelected = true;
									galleryFile.m_nSelectedCount ++;
								} else {
									snsImageFile.m_bSelected = true;
									snsImageFile.m_nSelectedCount ++;
								}
								newThumb.PageNo = pageNo;
								newThumb.ImageNo = imageNo;
								// A photo below the minimum is still restored, but flagged IsLow.
								if(tempWidth < chkMinWidth || tempHeight < chkMinHeight)
								{
									newThumb.IsLow = true;
								}
								PhotoImageContents.selectedThumbIds.add (newThumb);
								select_Image_status.get(pageNo).set(imageNo, true);

								// check for a blank slot on this page.
								boolean isEmpty = false;
								for (int k = 0 ; k < select_Image_status.get(pageNo).size (); k ++){
									if (!select_Image_status.get(pageNo).get(k)){
										isEmpty = true;
										break;
									}
								}

								// With one slot per page, filling page 3 leaves no free slot
								// there, so selPage becomes 4.
								if(isEmpty)
									selPage = pageNo;
								else
									selPage = pageNo+ 1;
								// Once the product is full, the remaining saved entries are
								// ignored.
								if (PhotoImageContents.selectedThumbIds.size () == MAX_COUNT)
									break;
							}
						}

						// Refreshes either the preview or the selected-photo strip, depending on
						// the view mode.
						if (upDownStatus == true){
							setChangeGallery(selPage);
							setGalleryAdapter();
						} else {
							showSelInfo();
						}

						// Restarts the polling chain: loadPhotoHandler waits for loading, then
						// getWidHandler reloads the gallery, rebuilds the folder list and
						// re-clicks the current folder, so the grid shows the restored marks.
						loadPhotoHandler.sendEmptyMessageDelayed(0, 50);
						mloadingImageHandler.sendEmptyMessage(0);
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		});
		dlg.show();


	}

	/**
	 * True while an InstagramDownloadTask runs, so reaching the bottom of the grid again does not
	 * start a second fetch.
	 */
	Boolean loadingFlag = false;
	String m_InstagramSession = "";
	/**
	 * Parallel lists filled by InstagramDownloadTask, with one image per position across all six.
	 * They live as fields, so each later run appends to them, and the post step rebuilds SNSFiles
	 * from everything collected so far.
	 */
	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<String> photoList = new ArrayList<String>();
	ArrayList<String> photothumb_List = new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	ArrayList<Integer> heightList = new ArrayList<Integer>();
	ArrayList<Integer> widthList = new ArrayList<Integer>();
	Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();
	/**
	 * Upper bound on how many images the Instagram fetch collects; readMoreInstagramImages raises
	 * it to the current count plus 100.
	 */
	int limitCnt = 96;
			
	/*
		Waits until the image layout has been measured, then loads the gallery list.
	*/
	private final Handler getWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message paramAnonymousMessage) {
			// Re-posts itself every 50 ms until layoutImage has a width. After loading, it closes
			// the inherited wait dialog if it is showing and moves on to the help screen or the
			// guide.
			if (layoutImage.getWidth() <= 0){
				getWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				reLoadGallery();
				galleryList();
				if (waitDlg != null) {
					if (waitDlg.isShowing()) {
						waitDlg.dismiss();
					}
				}

				showHelpActivity();
			}
		  return true;
		}
	});

	/**
	 * Polls every 50 ms until mLoadCount equals count (both inherited from GalleryBaseActivity),
	 * then hands over to getWidHandler; initActivity and getSelectedPhotos start this chain.
	 */
	private final Handler loadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message paramAnonymousMessage) {
			if (mLoadCount != count) {
				loadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				getWidHandler.sendEmptyMessage(0);
			}
			return true;
		}
	});

	/**
	 * Handles every button on this screen. Each SNS button opens that source's login screen when
	 * the source has no images yet (Image_count 0), and onActivityResult then opens the grid on
	 * RESULT_OK; otherwise the button switches fromSNS, hides the sort control and lists the
	 * source's files in their stored order.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSNSFacebook:
			isFolder = false;
			if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
                startActivityForResult(new Intent(GalleryActivity.this, FacebookLoginActivity.class), RESULT_CODE_FOR_SNS_FACEBOOK);
                overridePendingTransition(0,0);
                break;
			}
			
			fromSNS = SNS_FACEBOOK;
			txtDetailTitle.setText("페이스북");
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
			layoutSNSBottom.setVisibility(View.GONE);
			
			// arrFileIndexs becomes 0..n-1, so a grid entry's data equals its position in
			// SNSFiles.
			arrFileIndexs.clear();
			for (int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i ++){
				arrFileIndexs.add(i);
			}
			makeImageData(0);

			break;
			
		case R.id.btnSNSGoogle:	
			isFolder = false;		
			if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {

				startActivityForResult(new Intent(GalleryActivity.this, GoogleSignInActivity.class), RESULT_CODE_FOR_SNS_GOOGLE);
                overridePendingTransition(0,0);
				break;
			}
			fromSNS = SNS_GOOGLE;
			txtDetailTitle.setText("구글드라이브");
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
			layoutSNSBottom.setVisibility(View.GONE);
			
			arrFileIndexs.clear();
			for (int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i ++){
				arrFileIndexs.add(i);
			}
			makeImageData(0);
			
			break;
			
		case R.id.btnSNSKakao:
			isFolder = false;
			if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
				startActivityForResult(new Intent(GalleryActivity.this, KakaoLoginActivity.class), RESULT_CODE_FOR_SNS_KAKAO);
                overridePendingTransition(0,0);
				break;
			}

			fromSNS = SNS_KAKAO;
			txtDetailTitle.setText("카카오스토리");
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
			layoutSNSBottom.setVisibility(View.GONE);

			arrFileIndexs.clear();
			for (int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i ++){
				arrFileIndexs.add(i);
			}
			makeImageData(0);
			break;
			
		case R.id.btnSNSInstagram:
			isFolder = false;
			if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
                startActivityForResult(new Intent(GalleryActivity.this, InstagramLoginActivity.class), RESULT_CODE_FOR_SNS_INSTAGRAM);
                overridePendingTransition(0,0);
				break;
			}

			fromSNS = SNS_INSTAGRAM;
			txtDetailTitle.setText("인스타그램");
			layoutImage.setVisibility(View.VISIBLE);
			findViewById(R.id.txtSortType).setVisibility(View.GONE);
			layoutSubPhone.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
			layoutSNSBottom.setVisibility(View.GONE);

			arrFileIndexs.clear();
			for (int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i ++){
				arrFileIndexs.add(i);
			}
			makeImageData(0);
			break;
		case R.id.btnBack:
			onBackPressed();
			break;

		case R.id.btnNext:
			// With fewer than MAX_COUNT photos, Next is blocked by an alert when fullPhotoCount is
			// set, or for type 26 when nothing is chosen. Otherwise a confirmation comes first,
			// followed by the same download-then-goNext step used for a full selection.
			if (PhotoImageContents.selectedThumbIds.size() <  MAX_COUNT){

				if(fullPhotoCount) {
					new AlertDlg(this, MAX_COUNT + "장의 사진을 선택해 주십시오.").show();
				} else {
					if (PhotoImageContents.selectedThumbIds.size () == 0 && productType == 26){
						new AlertDlg(this, "사진을 선택해 주십시오.").show();
						return;
					}
					String strMsg = "사진이 전부 채워지지 않았습니다.\n편집 화면으로 이동하시겠습니까?";
					ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(this, strMsg);
				    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (((ConfirmPurpleDlg) dialog).mIsDirty) {
								// Same check as the full-selection path below: collects the SNS
								// originals that are not on disk yet.
								ArrayList<String> url_List = new ArrayList<String>();
								ArrayList<String> filePath = new ArrayList<String>();
								for(int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i ++){
									PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
									if (selThumb.Type != SNS_PHONE){
										SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt((int)(long)(selThumb.ThumbIds));
										Boolean fileStatus = FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName));
										if (!fileStatus){
											url_List.add(snsImageFile.m_strOriginalUrl);
											filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
										}
									}
								}
								// DownloadImage calls goNext itself, once every listed file has
								// arrived.
								if (url_List.size() > 0) {
									DownloadImage task = new DownloadImage();
									task.url_List = url_List;
									task.filePath = filePath;
									task.execute();
								} else {
									goNext();
								}
							}
						}
					} );
					dlg.show();
				}
				return;
			}

			ArrayList<String> url_List = new ArrayList<String>();
			ArrayList<String> filePath = new ArrayList<String>();
			// For an SNS pick, ThumbIds is used as the position in SNSFiles (the Instagram loader
			// sets m_lThumbnailId to that position). A file already saved under PHOTO_FROM_SNS_DIR
			// for its type with m_strName is not fetched again; the others are downloaded to that
			// path, and the parallel url_List and filePath lists go to DownloadImage.
			for(int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i ++){
				PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
				if (selThumb.Type != SNS_PHONE){
					SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt((int)(long)(selThumb.ThumbIds));
					Boolean fileStatus = FileManager.isFileExist(new File(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName));
					if (!fileStatus){
						url_List.add(snsImageFile.m_strOriginalUrl);
						filePath.add(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName);
					}				
				}
			}
			if (url_List.size() > 0) {
				DownloadImage task = new DownloadImage();
				task.url_List = url_List;
				task.filePath = filePath;
				task.execute();
			} else {
				goNext();
			}

			break;
			
		case R.id.btnAllRemoveSelected:
			// Flags and counts are reset on every selected file first, while selectedThumbIds
			// still lists them. The header check marks, the list itself and every slot flag are
			// cleared after that.
			for (PhotoImageContents.SelThumb selThumb : PhotoImageContents.selectedThumbIds) {
				if (selThumb.Type == SNS_PHONE){
					GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
					galleryFile.m_bSelected = false;
					galleryFile.m_nSelectedCount = 0;
				} else {
					SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt((int)(long)(selThumb.ThumbIds));
					snsImageFile.m_bSelected = false;
					snsImageFile.m_nSelectedCount = 0;
				}
			}
			for (int i = 0; i < mData.size(); i++){
				if(mData.get(i).isAllSelect()){
					mData.get(i).setAllSelect(false);
				}
			}

			PhotoImageContents.selectedThumbIds.clear();
			for (int i = 0; i < select_Image_status.size(); i ++){
				for(int j = 0 ; j< select_Image_status.get(i).size(); j++){
					select_Image_status.get(i).set(j, false);
				}
			}
			showGridView();
			showSelInfo();
			if (previewImageVisible) {
				showPreviewImage();
			}

			break;

		case R.id.btnAllSelect:
			// dirPhotoCount is the number of photos in the current SNS source, in all device
			// photos, or in the chosen folder. The scan starts at the first grid entry, with no
			// current header.
			if (fromSNS != SNS_PHONE){
				dirPhotoCount = PhotoImageContents.SNS.elementAt(fromSNS).Image_count;
			} else {
				if (selectedDirId < 0){
					dirPhotoCount = GalleryContents.galleryFiles.size();
				} else {
					dirPhotoCount = GalleryContents.getFileCntInDir(selectedDirId);
				}
			}
			selectedHeaderIndex = -1;
			selectAllResumeIndex = 0;
			SelectAllPhotoTask selectAllPhotoTask = new SelectAllPhotoTask();
			selectAllPhotoTask.execute();
			break;

		case R.id.btnSNSPhone:
		case R.id.layoutTitle:
			// The title toggles the folder picker. When the picker is open (isFolder), a second
			// tap closes it by replaying the current source: for the device, galleryList rebuilds
			// the list and re-clicks the chosen folder; for an SNS source, that button's handler
			// runs again.
			if(isFolder){
				isFolder = false;
				if (fromSNS == SNS_PHONE){
					galleryList();
				} else if (fromSNS == SNS_KAKAO) {
					onClick(findViewById(R.id.btnSNSKakao));
				} else if (fromSNS == SNS_GOOGLE) {
					onClick(findViewById(R.id.btnSNSGoogle));
				} else if (fromSNS == SNS_FACEBOOK) {
					onClick(findViewById(R.id.btnSNSFacebook));
				} else if (fromSNS == SNS_INSTAGRAM) {
					onClick(findViewById(R.id.btnSNSInstagram));
				}
				break;
			}

			((TextView) findViewById(R.id.txtDetailTitle)).setText("모든 사진");
			// Opening the picker shows the folder list and the SNS buttons and hides the photo
			// grid.
			layoutSubPhone.setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
			layoutImage.setVisibility(View.GONE);
			layoutSNSBottom.setVisibility(View.VISIBLE);
			isFolder = true;
			break;
		case R.id.txtSortType:
			final SortTypeDlg   dlg = new SortTypeDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SortTypeDlg dlg = (SortTypeDlg) dialog;		
					// mSortType of -1 means the dialog closed without a choice; any other value is
					// kept for later folder switches and the grid is rebuilt in that order.
					if (dlg.mSortType != -1){
						sortType = dlg.mSortType;
						makeImageData(sortType);
					}
					

				}
			});	
			dlg.show();
			break;
			
		default:
			break;
		}
	}

	/**
	 * The help activity opens while the "gallery_help" preference is true, which is the default;
	 * onActivityResult then calls showGuideDlg whatever result the help screen returns.
	 */
	private void showHelpActivity() {
		SharedPreferences aSettings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		Boolean show = aSettings.getBoolean("gallery_help", true);
		if (show)
		{
			startActivityForResult(new Intent(getApplicationContext(),GalleryHelpActivity.class), RESULT_CODE_FOR_HELP_DLG);
		}
		else
		{
			showGuideDlg();
		}
	}

	/**
	 * The guide dialog appears for product type 25 only, and only until the
	 * "pref_key_trans_photo_card_guide" preference is true.
	 */
	private void showGuideDlg() {
		if(productType == 25){
			//photo card 가이드 다이얼로그
			SharedPreferences aSettings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean show = aSettings.getBoolean("pref_key_trans_photo_card_guide", false);
			if (!show)
			{
				new TransPhotoCardGuideDlg(this).show();
			}
		}
	}

	/**
	 * Has the same page-by-slot shape as select_Image_status, so a slot's used flag and its
	 * minimum size sit at the same two indexes.
	 */
	public ArrayList<ArrayList<MinWidthHeightInfo>> minWidHet = new ArrayList<ArrayList<MinWidthHeightInfo>>();
	/**
	 * Sets the product's rules and builds one page per photo with a single slot each: 17 pages for
	 * type 25 and 34 for type 26. Every slot gets the same minimum from
	 * GlobalFunction.getLimitWidthPX and getLimitHeightPX. Any other type leaves MAX_COUNT at 0
	 * and adds no pages.
	 */
	private void setMinWidHet() {

		if (productType == 25) {
			allowLow 			= true;
			allowDuplicate 		= true;
			previewImageVisible = false;
			fullPhotoCount 		= false;
			pageCount = 17;
			MAX_COUNT = 17;

			for (int j = 0; j < pageCount; j++) {
				ArrayList<Boolean> pageFlag = new ArrayList< Boolean>();
				ArrayList<MinWidthHeightInfo> minPageFlags = new ArrayList< MinWidthHeightInfo>();
				for (int i = 0; i < 1; i++) {
					MinWidthHeightInfo minInfo = new MinWidthHeightInfo();
					minInfo.MinWidth = GlobalFunction.getLimitWidthPX( 150, 167.0F, 252.0F, "3x5",
							167.0F, 252.0F, "3x5");
					minInfo.MinHeight = GlobalFunction.getLimitHeightPX( 150, 167.0F, 252.0F, "3x5",
							167.0F, 252.0F, "3x5");

					minPageFlags.add(minInfo);
					pageFlag.add(false);
				}
				select_Image_status.add(pageFlag);
				minWidHet.add(minPageFlags);
			}
		} else if (productType == 26) {
			allowLow 			= true;
			allowDuplicate 		= true;

			previewImageVisible = false;
			fullPhotoCount 		= false;
			pageCount = 34;
			MAX_COUNT = 34;
			
			for (int j = 0; j < pageCount; j++) {
				ArrayList<Boolean> pageFlag = new ArrayList< Boolean>();
				ArrayList<MinWidthHeightInfo> minPageFlags = new ArrayList< MinWidthHeightInfo>();
				for (int i = 0; i < 1; i++) {
					MinWidthHeightInfo minInfo = new MinWidthHeightInfo();
					minInfo.MinWidth = GlobalFunction.getLimitWidthPX( 150, 167.0F, 252.0F, "3x5",
							167.0F, 252.0F, "3x5");
					minInfo.MinHeight = GlobalFunction.getLimitHeightPX( 150, 167.0F, 252.0F, "3x5",
							167.0F, 252.0F, "3x5");

					minPageFlags.add(minInfo);
					pageFlag.add(false);
				}
				select_Image_status.add(pageFlag);
				minWidHet.add(minPageFlags);
			}
		}



		((TextView) findViewById(R.id.txtMaxCount)).setText(String.valueOf(MAX_COUNT));
	}
	/**
	 * getPageNo, getImageNo, getMinWidth and getMinHeight all find the first free slot the same
	 * way, page order first and then slot order. When every slot is taken they return 0, which
	 * points at page 0 and gives minimums of 0.
	 */
	private int getPageNo(){
		int pageNo = 0;
		
		for(int i=0;i<select_Image_status.size();i++){
			for(int j=0;j<select_Image_status.get(i).size();j++)
			{
				if(select_Image_status.get(i).get(j) == false)
				{
					pageNo = i;
					return pageNo;
				}
			}
		}
		return 0;
	}
	
	private int getImageNo(){
		int imageNo = 0;
		for(int i=0;i<select_Image_status.size();i++){
			for(int j=0;j<select_Image_status.get(i).size();j++)
			{
				if(select_Image_status.get(i).get(j) == false)
				{
					imageNo = j;
					return imageNo;
				}
			}
		}
		return 0;
	}
	
	private int getMinWidth(){
		int minWidth = 0;
		for(int i=0;i<select_Image_status.size();i++){
			for(int j=0;j<select_Image_status.get(i).size();j++)
			{
				if(select_Image_status.get(i).get(j) == false)
				{
					minWidth = minWidHet.get(i).get(j).MinWidth;
					return minWidth;
				}
			}
		}
		return 0;
	}
	
	private int getMinHeight(){
		int minHeight = 0;
		for(int i=0;i<select_Image_status.size();i++){
			for(int j=0;j<select_Image_status.get(i).size();j++)
			{
				if(select_Image_status.get(i).get(j) == false)
				{
					minHeight = minWidHet.get(i).get(j).MinHeight;
					return minHeight;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Binds the views and click listeners, applies the product rules, and starts the loading
	 * chain. The grid area is made visible at the end, after the first refresh of the grid and the
	 * strip.
	 */
	private void initActivity() {
		productType 			= getIntent().getIntExtra("TYPE", 0);

		txtDetailTitle 		= (TextView) findViewById(R.id.txtDetailTitle);
		layoutList 			= (LinearLayout) findViewById(R.id.layoutList);
		layoutSNSBottom 	= (RelativeLayout) findViewById(R.id.layoutSNSBottom);
		layoutBottom 		= (LinearLayout) findViewById(R.id.layoutBottom);
		selPhotoList 		= (LinearLayout) findViewById(R.id.selPhotoList);
		layoutPreview 		= (RelativeLayout) findViewById(R.id.layoutPreview);
		btnUpDownPreview 	= (RelativeLayout) findViewById(R.id.btnUpDownPreview);
		galleryList 		= (ScrollView) findViewById(R.id.GalleryList);
		imageGrid 			= (GridView) findViewById(R.id.ImageGrid);
		layoutSubPhone 		= (RelativeLayout) findViewById(R.id.layoutSubPhone);
		recyclerView		= (RecyclerView) findViewById(R.id.recyclerView);
		layoutImage			= (RelativeLayout) findViewById(R.id.layoutImage);
		


		findViewById(R.id.btnBack).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnNext).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnAllRemoveSelected).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnAllSelect).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.txtSortType).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnSNSPhone).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.layoutTitle).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnSNSKakao).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnSNSGoogle).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnSNSFacebook).setOnClickListener(GalleryActivity.this);
		findViewById(R.id.btnSNSInstagram).setOnClickListener(GalleryActivity.this);
		btnUpDownPreview.setOnClickListener(GalleryActivity.this);
		
		layoutPreview.setVisibility(View.GONE);
		btnUpDownPreview.setVisibility(View.GONE);
		layoutImage.setVisibility(View.GONE);
		findViewById(R.id.txtLeftPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtRightPageTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoPrevPage).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);
		setMinWidHet();
		
		// With MAX_COUNT of 1 or less, the Next button is hidden; otherwise the gallery and side
		// panels are hidden and imgView is shown.
		if (MAX_COUNT <= 1) {
			findViewById(R.id.btnNext).setVisibility(View.GONE);

		} else {
			findViewById(R.id.gallery).setVisibility(View.GONE);
			findViewById(R.id.layoutLeftPanel).setVisibility(View.GONE); 
			findViewById(R.id.layoutRightPanel).setVisibility(View.GONE);
			imgView = (ImageView) findViewById(R.id.imgView);
			imgView.setVisibility(View.VISIBLE);
		}

		showGridView();
		showSelInfo();
		if (previewImageVisible) {
			showPreviewImage();
		}
		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);
		layoutImage.setVisibility(View.VISIBLE);
		// Starts the polling chain, which ends with getWidHandler building the folder list and the
		// grid.
		loadPhotoHandler.sendEmptyMessageDelayed(0, 50);
	}
	
	
	/**
	 * On the first call, builds the grid adapter, its click handling and the pinned headers; later
	 * calls only notify a data change. In both cases the selected-photo strip is refreshed
	 * afterwards.
	 */
	private void showGridView(){
		if(mAdapter ==  null){
			mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(mData) {
				@Override
				protected void addItemTypes() {
					// Type 1 is a date header and type 2 a photo, matching the type values
					// makeImageData passes when it creates entries.
					addItemType(1, R.layout.item_pinned_header);
					addItemType(2, R.layout.item_gallery_data);
				}

				@Override
				protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {

					switch (holder.getItemViewType()) {
						case 1:
							if(item.isAllSelect()){
								holder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
							}else{
								holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
							}

							holder.setText(R.id.txt_header, item.getPinnedHeaderName());
							break;

						case 2:
							Integer fileIndex = item.getData();
							PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
							selThumb.Type = fromSNS;
							GalleryContents.GalleryFile galleryFile = null;
							SNSContents.SNSImageFile snsImageFile = null;
							String fileUrl = "";
							if (fromSNS == SNS_PHONE){
								galleryFile = GalleryContents.galleryFiles.elementAt(fileIndex);
								fileUrl = "file://" + galleryFile.m_strFullPath;
								selThumb.ThumbIds = galleryFile.m_lThumbnailId;
							} else {

								snsImageFile = PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.elementAt(fileIndex);
								fileUrl = snsImageFile.m_strSmallUrl;
								selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
							}

							// In duplicate mode a selected cell shows the close button and, from
							// two copies upward, a "+N" badge taken from m_nSelectedCount.
							// Single-pick mode shows only a check mark. A negative getContains
							// result is treated as not selected.
							if (allowDuplicate) {
								if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0){
									holder.setVisible(R.id.iv_close, true);
									holder.setVisible(R.id.iv_fill, true);
									holder.setVisible(R.id.tv_count, true);
									if (fromSNS == SNS_PHONE){
										if (galleryFile.m_nSelectedCount > 1) {
											holder.setVisible(R.id.iv_close, true);
											holder.setText(R.id.tv_count, "+" + galleryFile.m_nSelectedCount);
										} else {
											holder.setVisible(R.id.tv_count, false);
										} 
									} else {
										if (snsImageFile.m_nSelectedCount > 1) {
											holder.setVisible(R.id.iv_close, true);
											holder.setVisible(R.id.tv_count, true);
											holder.setText(R.id.tv_count, "+" + snsImageFile.m_nSelectedCount);
										} else {
											holder.setVisible(R.id.tv_count, false);
										} 
									}

								} else {
									holder.setVisible(R.id.iv_close, false);
									holder.setVisible(R.id.tv_count, false);
									holder.setVisible(R.id.iv_fill, false);
								}
								holder.addOnClickListener(R.id.iv_close);
							} else {
								if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0){
									holder.setVisible(R.id.iv_selected, true);
									holder.setVisible(R.id.iv_fill, true);

								} else {
									holder.setVisible(R.id.iv_selected, false);
									holder.setVisible(R.id.iv_fill, false);
								}

							}
							imageLoader.displayImage(fileUrl, (ImageView) holder.getView(R.id.iv_animal), options, null);
					}

				}
			};
			// Three columns, scrolling vertically.
			recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
			recyclerView.addOnItemTouchListener(new OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemClick(adapter, view, position);
					// A tap on a header row toggles the whole day; a tap on a photo adds it or
					// removes it.
					int itemType = adapter.getItemViewType(position);
					switch (itemType){
						case 1:
							clickHeader(position);
							break;
						case 2:
							int fileIndex = mAdapter.getData().get(position).getData();
							PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
							selThumb.Type = fromSNS;
							GalleryContents.GalleryFile galleryFile = null;
							SNSContents.SNSImageFile snsImageFile = null;
							if (fromSNS == SNS_PHONE){
								galleryFile = GalleryContents.galleryFiles.elementAt(fileIndex);
								selThumb.ThumbIds = galleryFile.m_lThumbnailId;
							} else {
								snsImageFile = PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.elementAt(fileIndex);
								selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
							}
							// In duplicate mode isContains is forced to false, so every tap adds
							// another copy. In single-pick mode, a tap on a selected photo removes
							// it.
							boolean isContains = !allowDuplicate && PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, selThumb);
							if (allowDuplicate || !isContains){
								// A full selection blocks any further add.
								if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT){
									ShowAlertDialog(MAX_COUNT + "장의 사진을 선택해 주십시오.");
									return;
								}

								int imgW ;
								int imgH ;
								String extesion ;
								String photoPath;
								long imgSize;
								if (selThumb.Type == SNS_PHONE){
									if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
										galleryFile.setImageSizeFromFile();
										galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
									}
									imgW 		= galleryFile.m_nWidth;
									imgH 		= galleryFile.m_nHeight;
									extesion 	= galleryFile.m_strFileExtension;
									photoPath 	= galleryFile.m_strFullPath;
									imgSize 	= galleryFile.m_lSize;
								} else {

									imgW 		= snsImageFile.m_nWidth;
									imgH 		= snsImageFile.m_nHeight;
									extesion 	= snsImageFile.m_strFileExtension;
									photoPath 	= snsImageFile.m_strOriginalUrl;
									imgSize 	= 31457280L;
								}
								if (imgW < 0 || imgH < 0){
									extesion = "UNKNOWN";
								}

								// 이미지 크기 체크
								final PhotoCheckNewDlg dlg 	= new PhotoCheckNewDlg(GalleryActivity.this);
								// The dialog is told the source and is given the first free slot's
								// minimum as the recommended size.
								if (selThumb.Type == SNS_PHONE)
									dlg.mFromSNS = false;
								else
									dlg.mFromSNS = true;
								dlg.recommand_width = getMinWidth();
								dlg.recommand_height = getMinHeight();

								dlg.photo_width = imgW;
								dlg.photo_height = imgH;
								dlg.ALLOW_LOW = allowLow;

								final GalleryContents.GalleryFile finalGalleryFile = galleryFile;
								final SNSContents.SNSImageFile finalSnsImageFile = snsImageFile;

								// The dialog is built up front but shown only when a check below
								// fails. If the user accepts it (mIsDirty), the photo is added
								// anyway and flagged IsLow, whatever the reason was; with
								// previewImageVisible, selPage is worked out just as in the direct
								// path.
								dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										if (((PhotoCheckNewDlg) dialog).mIsDirty) {
											if (selThumb.Type == SNS_PHONE){
												finalGalleryFile.m_bSelected = true;
												finalGalleryFile.m_nSelectedCount ++;
											} else {
												finalSnsImageFile.m_bSelected = true;
												finalSnsImageFile.m_nSelectedCount ++;
											}
											selThumb.PageNo = getPageNo();
											selThumb.ImageNo = getImageNo();
											selThumb.IsLow = true;
											PhotoImageContents.selectedThumbIds.add (selThumb);
											select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

											if (previewImageVisible) {

												boolean isEmpty = false;
												for (int j = 0; j < select_Image_status.get(selThumb.PageNo).size(); j ++) {
													if (!select_Image_status.get(selThumb.PageNo).get(j)) {
														isEmpty = true;
														break;
													}
												}

												if (isEmpty)
													selPage = selThumb.PageNo;
												else
													selPage = selThumb.PageNo + 1;

												checkAllSelected(mData.get(position).headerIndex);
												showGridView();
												if (upDownStatus) {
													setChangeGallery(selPage);
													setGalleryAdapter();
												} else {
													showSelInfo();
												}

											} else {
												checkAllSelected(mData.get(position).headerIndex);
												showGridView();
											}
										}
									}
								});

								// The checks run in this order: unsupported extension (reason
								// "PNG"), a side over 13000 ("HIGH"), size over 31457280 ("SIZE"),
								// then below the first free slot's minimum ("LOW"). Each failing
								// check shows the dialog and returns, so only a photo that passes
								// all four is added straight away. Here width is compared with
								// width and height with height, without the orientation swap used
								// when restoring.
								if (extesion.toLowerCase().equals("jpg") || extesion.toLowerCase().equals("jpeg") || extesion.toLowerCase().equals("png") || extesion.toLowerCase().equals("heic") || extesion.toLowerCase().equals("heif") ) {

									if (imgW > 13000 || imgH > 13000) {
										dlg.mSelThumsArray.add(photoPath);
										dlg.mSelReasons.add("HIGH");
										dlg.selectOneMode = true;
										dlg.show();
										return;
									} else if (imgSize > 31457280L) {
										dlg.mSelThumsArray.add(photoPath);
										dlg.mSelReasons.add("SIZE");
										dlg.selectOneMode = true;
										dlg.show();
										return;
									} else if (imgW < getMinWidth() || imgH < getMinHeight()) {
										dlg.mSelThumsArray.add(photoPath);
										dlg.mSelReasons.add("LOW");

										dlg.selectOneMode = true;
										dlg.show();
										return;
									}
								} else {
									dlg.mSelThumsArray.add(photoPath);
									dlg.mSelReasons.add("PNG");
									dlg.selectOneMode = true;
									dlg.show();
									return;
								}

								// Direct add: raises the file's count, takes the first free slot
								// and marks it used.
								if (selThumb.Type == SNS_PHONE){
									galleryFile.m_bSelected = true;
									galleryFile.m_nSelectedCount ++;
								} else {
									snsImageFile.m_bSelected = true;
									snsImageFile.m_nSelectedCount ++;
								}

								selThumb.PageNo = getPageNo();
								selThumb.ImageNo = getImageNo();
								PhotoImageContents.selectedThumbIds.add (selThumb);
								select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

								if (previewImageVisible) {

									boolean isEmpty = false;
									for (int j = 0; j < select_Image_status.get(selThumb.PageNo).size(); j ++) {
										if (!select_Image_status.get(selThumb.PageNo).get(j)) {
											isEmpty = true;
											break;
										}
									}

									if (isEmpty)
										selPage = selThumb.PageNo;
									else
										selPage = selThumb.PageNo + 1;

									if (upDownStatus) {
										setChangeGallery(selPage);
										setGalleryAdapter();
									} else {
										showSelInfo();
									}
								}

								checkAllSelected(mData.get(position).headerIndex);
							} else {
								// Single-pick removal clears the file's flag and removes the entry
								// from the selection list.
								if (selThumb.Type == SNS_PHONE){
									galleryFile.m_bSelected = false;
								} else {
									snsImageFile.m_bSelected = false;
								}
								PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
								checkAllSelected(mData.get(position).headerIndex);
							}
							showGridView();
							break;
					}

				}

				@Override
				public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemChildClick(adapter, view, position);
					switch (view.getId()){
						// The close button removes one copy: the last entry for this photo found
						// by getLastContains. It frees that entry's page slot and lowers the
						// count, and m_bSelected is cleared when the count reaches 0.
						case R.id.iv_close:
							int fileIndex = mAdapter.getData().get(position).getData();
							PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
							selThumb.Type = fromSNS;
							GalleryContents.GalleryFile galleryFile = null;
							SNSContents.SNSImageFile snsImageFile = null;
							if (fromSNS == SNS_PHONE){
								galleryFile = GalleryContents.galleryFiles.elementAt(fileIndex);
								selThumb.ThumbIds = galleryFile.m_lThumbnailId;
							} else {
								snsImageFile = PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.elementAt(fileIndex);
								selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
							}

							int selIndex = PhotoImageContents.getLastContains(PhotoImageContents.selectedThumbIds, selThumb);
							PhotoImageContents.SelThumb tempSelThumb = PhotoImageContents.selectedThumbIds.get(selIndex);

							if (fromSNS == SNS_PHONE){
								galleryFile.m_nSelectedCount --;
								if (galleryFile.m_nSelectedCount == 0) {
									galleryFile.m_bSelected = false;
								}
							}
							else{
								snsImageFile.m_nSelectedCount --;
								if (snsImageFile.m_nSelectedCount == 0) {
									snsImageFile.m_bSelected = false;
								}
							}

							PhotoImageContents.RemoveLast (PhotoImageContents.selectedThumbIds, tempSelThumb);
							select_Image_status.get(tempSelThumb.PageNo).set(tempSelThumb.ImageNo, false);

							checkAllSelected(mData.get(position).headerIndex);
							showGridView();
							if (upDownStatus){
								if (previewImageVisible)
								{
									setChangeGallery(tempSelThumb.PageNo);
									setGalleryAdapter();
								}
							} else{
								showSelInfo();
							}
							break;
					}

				}

				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemLongClick(adapter, view, position);
					if(adapter.getItemViewType(position) == 2){
						// A tap on the pinned header sets isHeaderClicked; the next long press on
						// a photo is then ignored once, and the flag is cleared.
						if (isHeaderClicked) {
							isHeaderClicked = false;
							return;
						}

						Intent imageZoomView;
						int fileIndex = mAdapter.getData().get(position).getData();
						PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();

						GalleryContents.GalleryFile 	galleryFile = null;

						if (fromSNS == SNS_PHONE) {
							galleryFile = GalleryContents.galleryFiles.elementAt(fileIndex);
							selThumb.ThumbIds = galleryFile.m_lThumbnailId;

							if (selThumb.Type == SNS_PHONE && (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0)) {
								galleryFile.setImageSizeFromFile();
								galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
							}
						}
						// The duplicate-mode viewer gets the slot flags and the minimum sizes of
						// all slots. The other viewer gets only the first free slot's minimum and
						// allowLow. Both get the current display order and the pressed file's
						// index, and a RESULT_OK return refreshes the grid.
						if (allowDuplicate) {
							imageZoomView = new Intent(GalleryActivity.this, ImageZoomViewerDuplicationActivity.class);

							imageZoomView.putExtra("FromSNS", fromSNS);
							imageZoomView.putExtra("IMG_COUNT", MAX_COUNT);
							imageZoomView.putExtra("ImageList", arrFileIndexs);
							imageZoomView.putExtra("SelectStatus", select_Image_status);
							imageZoomView.putExtra("MinWidHet", minWidHet);
							imageZoomView.putExtra("Sel", fileIndex);
							startActivityForResult(imageZoomView, RESULT_CODE_FOR_IMAGE_ZOOM);
						} else {
							imageZoomView = new Intent(GalleryActivity.this, ImageZoomViewerAiroActivity.class);
							imageZoomView.putExtra("FromSNS", fromSNS);
							imageZoomView.putExtra("ImageList", arrFileIndexs);
							imageZoomView.putExtra("IMG_COUNT", MAX_COUNT);
							imageZoomView.putExtra("Sel", fileIndex);
							imageZoomView.putExtra("MIN_WIDTH", getMinWidth());
							imageZoomView.putExtra("MIN_HEIGHT", getMinHeight());
							imageZoomView.putExtra("ALLOW_EXCEPTION", allowLow);
							startActivityForResult(imageZoomView, RESULT_CODE_FOR_IMAGE_ZOOM);
						}
					}
				}

				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

				}
			});
			OnHeaderClickListener mListener = new OnHeaderClickListener() {

				@Override
				public void onHeaderClick(View view, int section, int index) {
					isHeaderClicked = true;
					clickHeader(index);
				}

				@Override
				public void onHeaderLongClick(View view, int section, int index) {

				}
			};
			// Header rows of type 1 stay pinned at the top while their day scrolls.
			int headerType = 1;
			RecyclerView.ItemDecoration decoration = new PinnedHeaderItemDecoration.Builder(headerType).setDividerId(R.drawable.divider).enableDivider(false)
					.setHeaderClickListener(mListener).create();
			recyclerView.addItemDecoration(decoration);
			recyclerView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		showSelInfo();

		// showGridView runs after every change, so the scroll listener is attached only once,
		// guarded by mScrollListenerAdded.
		if(!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// canScrollVertically(1) returning false means the list is at its bottom. More
				// Instagram images are fetched only when more than 23 are listed, and the stored
				// session is read again each time.
				boolean toBottom = !recyclerView.canScrollVertically(1);
				if (toBottom && fromSNS == SNS_INSTAGRAM && arrFileIndexs.size()>23) {
					SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
					m_InstagramSession = pref.getString("account_instagram_session", "");
					readMoreInstagramImages(arrFileIndexs.size());
				}
			}
		});
		}
	}

	/**
	 * Raises the fetch limit to the current count plus 100, so 96 listed images give 196, and
	 * starts a fetch unless loadingFlag shows one is already running.
	 */
	private void readMoreInstagramImages(int size){
		limitCnt = size +100;
		if(!loadingFlag) {
			new InstagramDownloadTask().execute();
		}
	}

	/*
	  Show the selected photo list
	*/
	private void showSelInfo() {
		
		final HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);
		
		// Returns early when the layout has no txtSelCount view or when there is no selection
		// list.
		if (findViewById(R.id.txtSelCount) == null)
		{	
			return;
		}
		if (PhotoImageContents.selectedThumbIds == null){
			return;
		}
		((TextView) findViewById(R.id.txtSelCount)).setText(String.valueOf(PhotoImageContents.selectedThumbIds.size()));
		
		if(mSelectedPhotoAdapter == null){
			View.OnClickListener mImageDel = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The strip's delete button. In duplicate mode it removes the last copy,
					// lowers the count and frees that copy's slot; in single-pick mode it only
					// clears the file's flag.
					PhotoImageContents.SelThumb tag = (PhotoImageContents.SelThumb) view.getTag();
					if (allowDuplicate) {
						PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, tag);
					} else {
						PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, tag);
					}

					if (tag.Type == SNS_PHONE){
						GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(tag.ThumbIds);
						if (allowDuplicate){
							galleryFile.m_nSelectedCount --;
							if (galleryFile.m_nSelectedCount == 0) {
								galleryFile.m_bSelected = false;
							}

							select_Image_status.get(tag.PageNo).set(tag.ImageNo, false);
						} else {
							galleryFile.m_bSelected = false;
						}
						// The file's grid position leads to its date header, whose check mark is
						// then recomputed, while the grid still shows that photo there.
						if (fromSNS == SNS_PHONE && galleryFile.m_nGridPosition >= 0 && galleryFile.m_nGridPosition < mData.size()
								&& mData.get(galleryFile.m_nGridPosition).getItemType() == 2
								&& GalleryContents.galleryFiles.elementAt(mData.get(galleryFile.m_nGridPosition).getData()) == galleryFile)
							checkAllSelected(mData.get(galleryFile.m_nGridPosition).headerIndex);
					} else {
						// An SNS tag is resolved by using ThumbIds as the position in SNSFiles.
						SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(tag.Type).SNSFiles.get((int)(long)(tag.ThumbIds));
						if (allowDuplicate){
							snsImageFile.m_nSelectedCount --;
							if (snsImageFile.m_nSelectedCount == 0) {
								snsImageFile.m_bSelected = false;
							}
							select_Image_status.get(tag.PageNo).set(tag.ImageNo, false);
						} else {
							snsImageFile.m_bSelected = false;
						}

					}

					showGridView();
					if (upDownStatus){
						if (previewImageVisible)
						{
							setChangeGallery(tag.PageNo);
							setGalleryAdapter();
						}

					} else{
						showSelInfo();
					}
					
				}
			};
			
			mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, mImageDel, options, imageLoader);
			listview.setAdapter(mSelectedPhotoAdapter);
		}

		mSelectedPhotoAdapter.notifyDataSetChanged();

		// Scrolls the strip to its end 300 ms later. Each item counts as 80 dp, so five selected
		// photos scroll by 400 dp worth of pixels.
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message paramAnonymousMessage) {
				listview.scrollTo(Utils.convertDipToPixels(GalleryActivity.this, 80.0F)*PhotoImageContents.selectedThumbIds.size());
			  	return true;
			}
		});
		
		h.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Photos of the chosen day that SelectAllPhotoOfDayTask still has to handle;
	 * selectedHeaderEntity is that day's header.
	 */
	private int dayPhotoCount = 0;
	private PinnedHeaderEntity<Integer>  selectedHeaderEntity;
	/**
	 * Toggles a whole day. If every photo is selected, all are removed; otherwise the unselected
	 * ones are added through SelectAllPhotoOfDayTask.
	 */
	private void clickHeader(int index){
		// Relies on a day's photos directly following their header in mData: the header at index
		// has its photos at index+1 to index+n. Headers exist only in the device view, so
		// galleryFiles is used directly.
		PinnedHeaderEntity<Integer> headerEntity = mAdapter.getData().get(index);
		if(headerEntity.dataList.size() == 0){
			return;
		}
		if(headerEntity.isAllSelect()){
			headerEntity.setAllSelect(false);
			for (int i = 1; i <= headerEntity.dataList.size(); i ++) {
				int fileIndex = mAdapter.getData().get(index+i).getData();
				PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
				selThumb.Type = fromSNS;
				GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(fileIndex);
				selThumb.ThumbIds = galleryFile.m_lThumbnailId;
				int selIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
				// Every copy of the photo is removed, looping until getContains finds none, and
				// its count is reset to 0.
				while (selIndex >= 0){
					PhotoImageContents.SelThumb tempSelThumb = PhotoImageContents.selectedThumbIds.get(selIndex);
					galleryFile.m_bSelected = false;
					galleryFile.m_nSelectedCount = 0;
					if (allowDuplicate) {
						PhotoImageContents.RemoveLast(PhotoImageContents.selectedThumbIds, tempSelThumb);
					} else {
						PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, tempSelThumb);
					}
					selIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
				}
			}
			// The slot flags are rebuilt from scratch, using the PageNo and ImageNo of the
			// selections that remain.
			for(int i=0;i<select_Image_status.size();i++){
				for(int j=0;j<select_Image_status.get(i).size();j++)
				{
					select_Image_status.get(i).set(j, false); 
				}
			}
			for (PhotoImageContents.SelThumb remainThumb : PhotoImageContents.selectedThumbIds) {
				select_Image_status.get(remainThumb.PageNo).set(remainThumb.ImageNo, true);
			}
			showGridView();
		} else {
			selectedHeaderEntity = headerEntity;
			dayPhotoCount = selectedHeaderEntity.dataList.size(); 
			SelectAllPhotoOfDayTask selectAllPhotoOfDayTask = new SelectAllPhotoOfDayTask();
			selectAllPhotoOfDayTask.execute();
		}
	}

	private int selectedHeaderIndex = -1;
	/**
	 * Position in arrFileIndexs where the next select-all run starts.
	 */
	private int selectAllResumeIndex = 0;
	/**
	 * Sets a header's check mark. The scan stops at the first photo of the day that is not
	 * selected, and the header counts as all-selected only if the loop ran to the end. A header
	 * with no photos is therefore marked all-selected.
	 */
	private void checkAllSelected(int baseHeaderIndex) {
		PinnedHeaderEntity<Integer> headerEntity = mData.get(baseHeaderIndex);
		int i;
		for ( i = 0; i < headerEntity.dataList.size(); i ++) {

			int fileIndex = mData.get(headerEntity.dataList.get(i)).getData();

			PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
			selThumb.Type = fromSNS;
			if (fromSNS == SNS_PHONE){
				selThumb.ThumbIds = GalleryContents.galleryFiles.elementAt(fileIndex).m_lThumbnailId;
			}  else {
				selThumb.ThumbIds = PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.elementAt(fileIndex).m_lThumbnailId;
			}

			if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) < 0) {
				break;
			}
		}
		if(i == headerEntity.dataList.size()){
			headerEntity.setAllSelect(true);
		}else{
			headerEntity.setAllSelect(false);
		}
	}
	
	/**
	 * Walks the day forward, using dayPhotoCount as a countdown: with 5 photos and a count of 5 it
	 * takes dataList entry 0, and with a count of 3 it takes entry 2. Photos already selected,
	 * photos that are not jpg, jpeg or png, photos over 13000 on a side and photos over the size
	 * limit are skipped. Unless allApply is set, a low-resolution photo stops the walk and is
	 * loaded into the dialog without lowering the count, and the dialog's handler decides and
	 * moves on.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg photoCheckDlg){
		if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT)
		{
			return;
		}
		int 	imgW 		= 0;
		int 	imgH 		= 0;
		String 	photoPath 	= "";
		String 	extesion 	= "";
		long imgSize;

		while(dayPhotoCount > 0){
			int index = selectedHeaderEntity.dataList.get(selectedHeaderEntity.dataList.size() - dayPhotoCount);
			int fileIndex = mAdapter.getData().get(index).getData();
			PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
			selThumb.Type = fromSNS;
			GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(fileIndex);
			selThumb.ThumbIds = galleryFile.m_lThumbnailId;

			int selIndex = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb);
			if (selIndex >= 0)
			{
				dayPhotoCount --;
				continue;
			}

			if(galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
				galleryFile.setImageSizeFromFile();
				galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
			}
			imgW 		= galleryFile.m_nWidth;
			imgH 		= galleryFile.m_nHeight;
			extesion 	= galleryFile.m_strFileExtension;
			photoPath 	= galleryFile.m_strFullPath;
			imgSize 	= galleryFile.m_lSize;

			if (imgW < 0 || imgH < 0){
				extesion = "UNKNOWN";
			}

			if (!(extesion.toLowerCase().equals("jpg") || extesion.toLowerCase().equals("jpeg") || extesion.toLowerCase().equals("png"))){
				dayPhotoCount --;
				continue;
			} else if (imgW > 13000 || imgH > 13000){
				dayPhotoCount --;
				continue;
			} else if (imgSize > 31457280L){
				dayPhotoCount --;
				continue;
			} else if (!allApply && (imgW < getMinWidth() || imgH < getMinHeight())){

				photoCheckDlg.galleryFile = galleryFile;
				photoCheckDlg.photo_width = imgW;
				photoCheckDlg.photo_height = imgH;
				photoCheckDlg.mSelThumsArray.add(photoPath);
				photoCheckDlg.mSelReasons.add("LOW");
				break;
			}
			galleryFile.m_bSelected = true;
			galleryFile.m_nSelectedCount ++;
			// With allApply set, low-resolution photos are still added, but flagged IsLow.
			if (imgW < getMinWidth() || imgH < getMinHeight())
			{
				selThumb.IsLow = true;
			}
			selThumb.PageNo = getPageNo();
			selThumb.ImageNo = getImageNo();
			PhotoImageContents.selectedThumbIds.add (selThumb);
			select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

			dayPhotoCount --;

			if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT)
			{
				break;
			}
		}
	}

	/**
	 * Selects a day's photos on the main thread in onPostExecute, pausing for a confirmation
	 * dialog at each low-resolution photo.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
		/**
		 * A new dialog is made for every run. galleryFile stays null unless selectAllPhotoOfDay
		 * stopped at a low-resolution photo, and onPostExecute uses that to decide whether to show
		 * the dialog.
		 */
		private PhotoCheckDlg photoCheckDlg;

		@Override
		protected void onPreExecute() {

			if (waitDlg != null) {
				if (!waitDlg.isShowing()) {
					waitDlg.show();
				}
			}

			photoCheckDlg 			= new PhotoCheckDlg(GalleryActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.recommand_width = getMinWidth();
			photoCheckDlg.recommand_height = getMinHeight();
			photoCheckDlg.galleryFile = null;
			photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
							PhotoCheckDlg photoCheckDlg = (PhotoCheckDlg) dialog;
							// Accepting adds the waiting photo flagged IsLow, and "apply to all"
							// (ALL_Select) sets allApply for the rest of the day. Accepted or not,
							// the photo counts as handled, and a new task continues the walk.
							if (photoCheckDlg.mIsDirty) {
								photoCheckDlg.galleryFile.m_bSelected = true;
								if (allowDuplicate) {
									photoCheckDlg.galleryFile.m_nSelectedCount++;
								}

								PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
								selThumb.Type = fromSNS;
								selThumb.ThumbIds = photoCheckDlg.galleryFile.m_lThumbnailId;
								selThumb.IsLow = true;
								selThumb.PageNo = getPageNo();
								selThumb.ImageNo = getImageNo();
								PhotoImageContents.selectedThumbIds.add(selThumb);
								select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

								if (photoCheckDlg.ALL_Select) {
									allApply = true;
								} else {
									allApply = false;
								}
							}
							dayPhotoCount --;

							SelectAllPhotoOfDayTask selectAllPhotoOfDayTask = new SelectAllPhotoOfDayTask();
							selectAllPhotoOfDayTask.execute();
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

			if (waitDlg != null) {
				if (waitDlg.isShowing()) {
					waitDlg.dismiss();
				}
			}

			if (photoCheckDlg.galleryFile != null) {
				photoCheckDlg.show();
			}

			// Cleanup runs only when the day is finished or the product is full, not while the
			// walk is paused at a dialog.
			if(dayPhotoCount == 0 || PhotoImageContents.selectedThumbIds.size() == MAX_COUNT){
				allApply = false;
				checkAllSelected(mData.get(selectedHeaderEntity.dataList.get(0)).headerIndex);
				showGridView();
			}

		}
	}

	/**
	 * Scans arrFileIndexs from selectAllResumeIndex and adds every selectable photo of the current
	 * view until MAX_COUNT is reached. It returns at once when the product is full or when the
	 * selection already holds as many entries as there are device photos.
	 */
	private void selectAllPhoto(PhotoCheckDlg photoCheckDlg){
		int 	imgW 		= 0;
		int 	imgH 		= 0;
		String 	photoPath 	= "";
		String 	extesion 	= "";
		long imgSize;

		if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT || PhotoImageContents.selectedThumbIds.size() == GalleryContents.galleryFiles.size()){
			return;
		}

		for(int i = selectAllResumeIndex; i < arrFileIndexs.size(); i ++){

			if (fromSNS == SNS_PHONE){
				GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(arrFileIndexs.get(i));

				// Device photos: on entering a new day, the previous day's check mark is
				// refreshed; the last day's mark is set by the task's onPostExecute.
				if (selectedHeaderIndex != mData.get(galleryFile.m_nGridPosition).headerIndex){
					if (selectedHeaderIndex != -1 ){
						checkAllSelected(selectedHeaderIndex);
					}
					selectedHeaderIndex = mData.get(galleryFile.m_nGridPosition).headerIndex;
				}

				PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
				selThumb.Type = fromSNS;
				selThumb.ThumbIds = galleryFile.m_lThumbnailId;
				if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0) continue;

				if (galleryFile.m_nWidth == 0 || galleryFile.m_nHeight == 0){
					galleryFile.setImageSizeFromFile();
					galleryFile.m_strPhotoDate = GlobalFunction.getPhotoDate(galleryFile.m_strFullPath);
				}

				int width = galleryFile.m_nWidth;
				int height = galleryFile.m_nHeight;
				photoPath = galleryFile.m_strFullPath;
				extesion = galleryFile.m_strFileExtension;
				imgSize = galleryFile.m_lSize;

				if (width < 0 || height < 0){
					extesion = "UNKNOWN";
				}

				if (!(extesion.toLowerCase().equals("jpg") || extesion.toLowerCase().equals("jpeg") || extesion.toLowerCase().equals("png"))){
					continue;
				} else if (width > 13000 || height > 13000){
					continue;
				} else if (imgSize > 31457280L){
					continue;
				} else if (!allApply && (width < getMinWidth() || height < getMinHeight())){

					photoCheckDlg.galleryFile = galleryFile;
					photoCheckDlg.photo_width = width;
					photoCheckDlg.photo_height = height;
					photoCheckDlg.mSelThumsArray.add(photoPath);
					photoCheckDlg.mSelReasons.add("LOW");
					selectAllResumeIndex = i + 1;
					return;
				}
				galleryFile.m_bSelected = true;
				galleryFile.m_nSelectedCount ++;
				if (width < getMinWidth() || height < getMinHeight())
				{
					selThumb.IsLow = true;
				}
				selThumb.PageNo = getPageNo();
				selThumb.ImageNo = getImageNo();
				PhotoImageContents.selectedThumbIds.add (selThumb);
				select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

				if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT)
				{
					break;
				}
			} else {
				// SNS photos: arrFileIndexs is 0..n-1 here, so i is also the SNSFiles position.
				// Only the format and 13000 checks apply, and low-resolution photos are added
				// flagged IsLow without a dialog.
				SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.get(i);

				PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
				selThumb.Type = fromSNS;
				selThumb.ThumbIds = snsImageFile.m_lThumbnailId;
				if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0) continue;

				int width = snsImageFile.m_nWidth;
				int height = snsImageFile.m_nHeight;
				extesion = snsImageFile.m_strFileExtension;
				photoPath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + snsImageFile.m_strName;

				if (width < 0 || height < 0){
					extesion = "UNKNOWN";
				}

				if (!(extesion.toLowerCase().equals("jpg") || extesion.toLowerCase().equals("jpeg") || extesion.toLowerCase().equals("png"))){
					continue;
				} else if (width > 13000 || height > 13000){
					continue;
				}

				snsImageFile.m_bSelected = true;
				snsImageFile.m_nSelectedCount ++;
				if (width < getMinWidth() || height < getMinHeight())
				{
					selThumb.IsLow = true;
				}
				selThumb.PageNo = getPageNo();
				selThumb.ImageNo = getImageNo();
				PhotoImageContents.selectedThumbIds.add (selThumb);
				select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

				if (PhotoImageContents.selectedThumbIds.size() == MAX_COUNT)
				{
					break;
				}

			}

		}
	}


	/**
	 * Runs selectAllPhoto off the main thread and shows the low-resolution dialog afterwards when
	 * the scan paused. The dialog's handler starts a fresh task, so one select-all can become a
	 * chain of tasks that resume from selectAllResumeIndex.
	 */
	private class SelectAllPhotoTask extends AsyncTask<Void, Void, Void> {
		private PhotoCheckDlg photoCheckDlg;

		@Override
		protected void onPreExecute() {

			if (waitDlg != null) {
				if (!waitDlg.isShowing()) {
					waitDlg.show();
				}
			}

			photoCheckDlg 			= new PhotoCheckDlg(GalleryActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.recommand_width = getMinWidth();
			photoCheckDlg.recommand_height = getMinHeight();
			photoCheckDlg.galleryFile = null;
			photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					PhotoCheckDlg photoCheckDlg = (PhotoCheckDlg) dialog;
					if (photoCheckDlg.mIsDirty) {
						photoCheckDlg.galleryFile.m_bSelected = true;
						photoCheckDlg.galleryFile.m_nSelectedCount++;

						PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
						selThumb.Type = fromSNS;
						selThumb.ThumbIds = photoCheckDlg.galleryFile.m_lThumbnailId;
						selThumb.IsLow = true;
						selThumb.PageNo = getPageNo();
						selThumb.ImageNo = getImageNo();
						PhotoImageContents.selectedThumbIds.add(selThumb);
						select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, true);

						if (photoCheckDlg.ALL_Select) {
							allApply = true;
						} else {
							allApply = false;
						}
					}
					// Restarts the scan after every dialog. selectAllPhoto resumes after the photo
					// just shown, whether it was accepted or declined.
					SelectAllPhotoTask selectAllPhotoTask = new SelectAllPhotoTask();
					selectAllPhotoTask.execute();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads allApply as it was set before this task started; a value the dialog set
			// applies to this whole scan.
			selectAllPhoto(photoCheckDlg);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if (waitDlg != null) {
				if (waitDlg.isShowing()) {
					waitDlg.dismiss();
				}
			}
			if (photoCheckDlg.galleryFile != null) {
				photoCheckDlg.show();
			}

			// allApply lasts for one task: the dialog sets it, the following scan uses it, and it
			// is reset here.
			allApply = false;
			if (fromSNS == SNS_PHONE){
				if (selectedHeaderIndex != -1){
					checkAllSelected(selectedHeaderIndex);
				}
			} else {
				showSelInfo();
			}
			showGridView();
		}
	}
	
	/**
	 * Type 25 opens CardMakeProductActivity and type 26 returns RESULT_OK to the caller, and both
	 * close this screen. The stored selection record is deleted afterwards for every type.
	 */
	private void goNext(){
		if(productType == 25){
			startActivity(new Intent(this, CardMakeProductActivity.class));
			finish();
			overridePendingTransition(0,0);
		}else if(productType == 26){
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0,0);
		}
		deleteSelectedPhotos();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, an SNS login opens that source's grid, just as its button does when images
		// exist, and a zoom result refreshes the grid. The help screen leads to the guide whatever
		// its result; a cancelled login does nothing.
		if (resultCode == RESULT_OK){
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM){
				showGridView();
				return;
			}
			if (requestCode == RESULT_CODE_FOR_SNS_KAKAO){
				fromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				arrFileIndexs.clear();
				for(int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i++) {
					arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
			else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE){
				fromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				arrFileIndexs.clear();
				for(int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i++) {
					arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
			else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK){
				fromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
				layoutSNSBottom.setVisibility(View.GONE);

				arrFileIndexs.clear();
				for(int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i++) {
					arrFileIndexs.add(i);
				}
				makeImageData(0);
			}
            else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM){
                fromSNS = SNS_INSTAGRAM;
                txtDetailTitle.setText("인스타그램");
                layoutImage.setVisibility(View.VISIBLE);
                findViewById(R.id.txtSortType).setVisibility(View.GONE);
                layoutSubPhone.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
                layoutSNSBottom.setVisibility(View.GONE);

                arrFileIndexs.clear();
                for(int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i++) {
                    arrFileIndexs.add(i);
                }
                makeImageData(0);
            }
			else if (requestCode == RESULT_CODE_FOR_HELP_DLG)
			{
				showGuideDlg();
			}
		}
		else{
			if (requestCode != RESULT_CODE_FOR_SNS_KAKAO && requestCode != RESULT_CODE_FOR_SNS_GOOGLE && requestCode != RESULT_CODE_FOR_SNS_FACEBOOK && requestCode != RESULT_CODE_FOR_SNS_INSTAGRAM) {
				if (requestCode == RESULT_CODE_FOR_HELP_DLG)
				{
					showGuideDlg();
				}
			}
		}
		
	}
	

	/**
	 * Rebuilds mData from arrFileIndexs. Device photos are sorted first: 0 is newest first and 1
	 * oldest first by m_lCreateDate, while 2 and any other value sort the m_strCreateDate text
	 * descending and ascending. They are then grouped under a header per run of equal
	 * m_strCreateDate. SNS files are added as photos without headers, in their stored order.
	 */
	private	void	makeImageData(int sortType) {
		mData.clear();
		if (fromSNS == SNS_PHONE){
			if (sortType == 0){
				Collections.sort(arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						return GalleryContents.galleryFiles.elementAt(rhs).m_lCreateDate.compareTo(
								GalleryContents.galleryFiles.elementAt(lhs).m_lCreateDate);
					}
				});
			} else if (sortType == 1){
				Collections.sort(arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						return GalleryContents.galleryFiles.elementAt(lhs).m_lCreateDate.compareTo(
								GalleryContents.galleryFiles.elementAt(rhs).m_lCreateDate);
					}
				});
			} else if (sortType == 2){
				Collections.sort(arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						return GalleryContents.galleryFiles.elementAt(rhs).m_strCreateDate.compareTo(
								GalleryContents.galleryFiles.elementAt(lhs).m_strCreateDate);
					}
				});
			} else {
				Collections.sort(arrFileIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						return GalleryContents.galleryFiles.elementAt(lhs).m_strCreateDate.compareTo(
								GalleryContents.galleryFiles.elementAt(rhs).m_strCreateDate);
					}
				});
			}

			// A header starts whenever a photo's date text differs from the previous photo's;
			// baseInfo starts at "-1" for the first comparison.
			String baseInfo     	= "-1";
			String infoText			= "";
			int	baseYear 			= 0;
			int headerIndex = -1;
			PinnedHeaderEntity<Integer> headerEntity = null;
			for(int i = 0; i < arrFileIndexs.size(); i++) {
				if (isFirstGalleryLoad){
					GalleryContents.galleryFiles.elementAt(arrFileIndexs.get(i)).m_nSelectedCount = 0;
				}
				String	strCreateDate	   		= GalleryContents.galleryFiles.elementAt(arrFileIndexs.get(i)).m_strCreateDate;
				if(!baseInfo.equals(strCreateDate)){
					infoText = "촬영일 없음";
					// Empty dates and "1970.1.1" get the no-date label. Any other text is split on
					// '.' and, if that gives fewer than three parts, on '-'; three parts become
					// year, month and day, with the weekday from GlobalFunction.DayofDate. The
					// year is printed only when it differs from the last printed year, so within
					// one year only the first header shows it.
					if (!strCreateDate.equals("") && !strCreateDate.equals("1970.1.1")) {

						String[] arrDate = strCreateDate.split("\\.");
						if (arrDate.length < 3) {
							arrDate = strCreateDate.split("-");
						}

						if (arrDate.length >= 3) {
							int year = Integer.valueOf(arrDate[0]);
							int month = Integer.valueOf(arrDate[1]);
							int day = Integer.valueOf(arrDate[2]);
							String strDayOfWeek = GlobalFunction.DayofDate(year, month, day) + "요일";
							if (baseYear == year) {
								infoText = String.format("%d월 %d일 %s", month, day, strDayOfWeek);
							} else {
								infoText = String.format("%d년 %d월 %d일 %s", year, month, day, strDayOfWeek);
								baseYear = year;
							}
						}
					}
					// Dates equal to GlobalFunction.getTodayStr() or getYesterdayStr() replace any
					// label with their own.
					if(strCreateDate.equals(GlobalFunction.getTodayStr()))
						infoText = "오늘";
					else  if (strCreateDate.equals(GlobalFunction.getYesterdayStr()))
						infoText = "어제";
					// The previous header gets its check mark before a new header starts; the last
					// header is handled after the loop.
					if(headerIndex != -1 ){
						checkAllSelected(headerIndex);
					}
					headerEntity = new PinnedHeaderEntity<Integer>(0,1,infoText);
					mData.add(headerEntity);
					headerIndex = mData.size()-1;
					baseInfo = strCreateDate;
				}

				 mData.add(new PinnedHeaderEntity<Integer>(arrFileIndexs.get(i),2,infoText,headerIndex));
				 	// Each photo records its mData position in m_nGridPosition, which select-all
				 	// and the strip's delete button use to find its header.
				 	GalleryContents.galleryFiles.elementAt(arrFileIndexs.get(i)).m_nGridPosition = mData.size()-1;
				 if(infoText != null) {
					headerEntity.dataList.add(mData.size() - 1);
				}
			}

			if(headerIndex != -1 ){
				checkAllSelected(headerIndex);
			}
			isFirstGalleryLoad = false;
		}
		else{
			for (int i = 0; i <arrFileIndexs.size();i++){
				if (isFirstKakaoLoad && fromSNS == SNS_KAKAO){
					PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				} else if (isFirstGoogleLoad && fromSNS == SNS_GOOGLE) {
					PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				} else if (isFirstFacebookLoad && fromSNS == SNS_FACEBOOK) {
					PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				} else if (isFirstInstagramLoad && fromSNS == SNS_INSTAGRAM) {
					PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.get(i).m_nSelectedCount = 0;
				}

				mData.add(new PinnedHeaderEntity<Integer>(arrFileIndexs.get(i),2,""));
			}
			if (fromSNS == SNS_KAKAO){
				isFirstKakaoLoad = false;
			} else if (fromSNS == SNS_GOOGLE){
				isFirstGoogleLoad = false;
			} else if (fromSNS == SNS_FACEBOOK){
				isFirstFacebookLoad = false;
			} else if (fromSNS == SNS_INSTAGRAM){
				isFirstInstagramLoad = false;
			}

		}

		showGridView();
		// With the preview enabled, upDownStatus chooses between the preview panel and the bottom
		// strip, and the toggle button's image follows.
		if (previewImageVisible) {
			if (upDownStatus) {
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
		}

	}
	
	@Override
	public void onBackPressed() {

		// Confirming discards the whole selection and its stored record before leaving.
		String strMsg = "\n사진선택을 취소하고 메인으로\n이동하시겠습니까?";
		ConfirmPurpleDlg dlg = new ConfirmPurpleDlg(this, strMsg);

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((ConfirmPurpleDlg)dialog).mIsDirty) {
					isLoading = false;
					finish();
					overridePendingTransition(0, 0);
					PhotoImageContents.selectedThumbIds.clear();
					deleteSelectedPhotos();
				}
			}
		});
		dlg.show();

	}

	private boolean firstLoad = true;
	@Override
	public void onResume()
	{super.onResume();

		// The first onResume comes right after onCreate, whose handler chain does the loading.
		// Later resumes rebuild the folder list when reLoadGallery returns true.
		if(!firstLoad)
		{
			if(reLoadGallery())
				galleryList();
		}
		else
			firstLoad = false;
	}
	
	/**
	 * isFirst makes galleryList auto-click the all-photos row on its first build; isFolder is true
	 * while the folder picker is open.
	 */
	public boolean isFirst = true;
	public boolean isFolder = false;
	public boolean isHeaderClicked = false;
	/**
	 * Rebuilds the folder list: row 0 is all photos (tag -1) with the total count and the first
	 * folder's cover, followed by one row per folder. A row and its thumbnail share the same
	 * handler, which fills arrFileIndexs with all files or with those whose m_nDirId matches,
	 * switches to the device source, scrolls to the top and rebuilds the grid in the current sort
	 * order.
	 */
	private void galleryList(){
		layoutList.removeAllViews();
		int count = GalleryContents.galleryDirs.size();
		LayoutInflater inflater = LayoutInflater.from(GalleryActivity.this);
		for(int i = 0; i < count + 1; i ++){
			View itemView = inflater.inflate(R.layout.selgallery_item, null);
			int idx;
			if(i == 0){
				idx = -1;
				((TextView)itemView.findViewById(R.id.txtGalleryName)).setText("모든 사진");
				((TextView)itemView.findViewById(R.id.txtTotalCount)).setText(String.valueOf(GalleryContents.galleryFiles.size() + "장"));
				
				if(GalleryContents.galleryDirs.size() > 0){
					GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
					String thumb;
					// A failed cover load leaves the thumbnail empty without stopping the list.
					try {
						thumb = "file://"+GalleryContents.
								getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
						imageLoader.displayImage(thumb, (ImageView)itemView.findViewById(R.id.imgGalleryPhoto), options, null);
					} catch( Exception ex){
					} catch (OutOfMemoryError error){
						error.printStackTrace();
					}
						
				}
			}
			else{
				GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
				idx = dir.m_nId;
				((TextView)itemView.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
				((TextView)itemView.findViewById(R.id.txtTotalCount)).setText(String.valueOf(dir.m_nFileCnt + "장"));
				try {
					String thumb = "file://"+GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
					imageLoader.displayImage(thumb, (ImageView)itemView.findViewById(R.id.imgGalleryPhoto), options, null);
				} catch (Exception ex){
				} catch (OutOfMemoryError error){
					error.printStackTrace();
				}
			}
			
			itemView.setTag(idx);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					selectedDirId = (Integer) view.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);
					
					if (selectedDirId >= 0){
						curDir = GalleryContents.getGalleryDirById(selectedDirId);
						// An id with no matching folder stops here, after the visibility changes
						// above.
						if (curDir == null)
							return;
						selCntInCurFolder = 0;
						txtDetailTitle.setText(curDir.m_strName);
					} else
						txtDetailTitle.setText("모든 사진");

					arrFileIndexs.clear();
					int fileCount  = GalleryContents.galleryFiles.size();
					for(int i = 0 ; i < fileCount; i ++){
						GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(i);
						if (selectedDirId < 0){
							arrFileIndexs.add(i);
						}
						else{
							if(galleryFile.m_nDirId == selectedDirId){
								arrFileIndexs.add(i);
							}
						}
					}
					isFolder = false;
					fromSNS = SNS_PHONE;
					recyclerView.scrollToPosition(0);
					makeImageData(sortType);
				}
			});
			itemView.findViewById(R.id.imgGalleryPhoto).setTag(idx);
			itemView.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					selectedDirId = (Integer) view.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView)findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);
					
					if (selectedDirId >= 0){
						curDir = GalleryContents.getGalleryDirById(selectedDirId);
						if (curDir == null)
							return;
						selCntInCurFolder = 0;
						txtDetailTitle.setText(curDir.m_strName);
					} else				
						txtDetailTitle.setText("모든 사진");

					arrFileIndexs.clear();
					int fileCount  = GalleryContents.galleryFiles.size();
					for(int i = 0 ; i < fileCount; i ++){
						GalleryContents.GalleryFile galleryFile = GalleryContents.galleryFiles.elementAt(i);
						if (selectedDirId < 0){
							arrFileIndexs.add(i);
						}
						else{
							if(galleryFile.m_nDirId == selectedDirId){
								arrFileIndexs.add(i);
							}
						}
					}
					isFolder = false;
					fromSNS = SNS_PHONE;
					recyclerView.scrollToPosition(0);
					makeImageData(sortType);
				}
			});
			
			// While building, a row is clicked: row 0 on the first build or when all photos is
			// chosen, otherwise the row of the current folder, so a rebuild restores the grid the
			// user was viewing.
			if((isFirst || selectedDirId < 0) && i == 0){
				itemView.callOnClick();
				isFirst = false;
			}
			else{
				if(idx == selectedDirId)
					itemView.callOnClick();
			}
			// The last row has no splitter below it.
			if(i == count)
				itemView.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);
			layoutList.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}
	
	private void setChangeGallery(int pageNo) {
	}
	
	private void setGalleryAdapter() {
	}
	
	/**
	 * Both are set up on the first showGridView call.
	 */
	RecyclerView recyclerView;
	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	private void showPreviewImage() {

	}
	/**
	 * Fetches the SNS originals in url_List into the matching filePath entries, and calls goNext
	 * only when every file arrived.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void> {
		public int success;
		private String TAG = "DownloadImage";
		public ArrayList<String> filePath = new ArrayList<String>();
		public ArrayList<String> url_List = new ArrayList<String>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			success = 0;
			if (findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			// The inherited mloadingImageHandler is started here and its messages are removed in
			// onPostExecute.
			mloadingImageHandler.sendEmptyMessage(0);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			for (int i = 0; i < filePath.size(); i++)
				DownloadFromUrl(url_List.get(i), filePath.get(i));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed download is logged, and the screen stays open instead of moving on.
			if (success != filePath.size())
				Log.e("TEST", "Kakao file importing error.");
			if (findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);
			if (success != filePath.size()) {
				Toast.makeText(GalleryActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				return;
			}
			try
			{
				goNext();
			}
			catch(OutOfMemoryError e)
			{
				Toast.makeText(GalleryActivity.this, "메모리가 부족하여 정상동작을 진행할수 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Reads the whole response into memory one byte at a time through a BufferedInputStream
		 * into a ByteArrayBuffer that starts at 50 bytes and grows, then writes it to the file in
		 * one call. success rises only when both steps finish; an IOException is printed and that
		 * file is left out.
		 */
		public void DownloadFromUrl(String fromUrl, String fileName) {
			try {
				URL url = new URL(fromUrl);
				File file = new File(fileName);

				long startTime = System.currentTimeMillis();

				InputStream is = url.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				try {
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

				success++;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Collects image URLs, sizes and dates from the Instagram Graph API using the stored session.
	 * On the main thread it then replaces the SNS_INSTAGRAM file list and rebuilds the grid.
	 */
	public class InstagramDownloadTask extends AsyncTask <URL, Integer, Long>
	{
		public boolean instagramStatus = true;
		public LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			loadingFlag = true;

			try {
				m_dlgWait = new LoadingDialog(GalleryActivity.this);
				m_dlgWait.show();
			}
			catch(Exception ex)
			{

			}
		}
		@Override
		protected Long doInBackground(URL... params) {

			String response;
			JSONObject jobj0 = null;
			JSONArray usersArray = null;
			JSONObject paging = null;
			int usersLength;
			JSONObject userObj = null;
			JSONObject userObj2= null;
			JSONObject userObj3= null;
			int usersLength3;
			JSONArray usersArray3= null;
			String mediaId = "";
			int count;
			int res_width;
			int res_height;
			String timeStamp = "";
			try {
				InstagramRequest instagramRequest;

				List<NameValuePair> paramss = new ArrayList<NameValuePair>();
				instagramRequest = new InstagramRequest(m_InstagramSession);
				count = 0;
				paramss.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
				// /me supplies media_count, the total that bounds the paging loop; if the response
				// is empty, count stays 0 and the loop runs only once.
				response = instagramRequest.createRequest("GET", "/me", paramss);
				if (!response.equals("")) {
					jobj0 = (JSONObject) new JSONTokener(response).nextValue();
					if (jobj0.has("id"))
						jobj0.getString("id");
					if (jobj0.has("media_count"))
						count = jobj0.getInt("media_count");
				}

				paramss.clear();
				// Requests pages of up to 100 media, with children included so carousel albums can
				// be unpacked.
				paramss.add(new BasicNameValuePair("limit", String.valueOf(100)));
				paramss.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));

				instagramRequest = new InstagramRequest(m_InstagramSession);
				response = instagramRequest.createRequest("GET", "/me/media", paramss);
				response = response.replace("\n", "").replace("\r", "");
				Boolean next = false;
				do {
					if (!response.equals("")) {
						response = response.replace("\n", "").replace("\r", "");
						jobj0 = null;
						usersArray = null;
						try {
							jobj0 = (JSONObject) new JSONTokener(response).nextValue();
						} catch (Exception ex) {
							instagramStatus = false;
						}
						if (jobj0 != null)
							paging = jobj0.getJSONObject("paging");
						else
							paging = null;
						// The next page is fetched before this page is parsed: jobj0 still holds
						// the current page, and response carries the next page into the following
						// pass.
						if (paging != null && paging.has("next")) {
							next = true;
							String url = paging.getString("next");
							response = Utils.getHttp(GalleryActivity.this, url);
						} else {
							next = false;
						}

						if (jobj0 != null) {
							usersArray = jobj0.getJSONArray("data");
							usersLength = usersArray.length();
						} else
							usersLength = 0;

						// Adding stops once photoList reaches limitCnt, inside carousels too.
						if (photoList.size() < limitCnt && usersArray != null) {
							for (int i = 0; i < usersLength; i++) {
								if (photoList.size() >= limitCnt)
									break;

								mediaId = usersArray.getJSONObject(i).getString("id");
								// A known id or URL is skipped and the scan goes on with the rest of the page.
								if (idList.contains(mediaId))
									continue;
								userObj = usersArray.getJSONObject(i);
								if (userObj.getString("media_type").equals("IMAGE")) {
									String str = userObj.getString("media_url");
									if (photoList.contains(str))
										continue;
									photoList.add(str);
									// Each image's header is read just to learn its width and
									// height.
									int[] imageSize = readImageSize(str);
									res_width = imageSize[0];
									widthList.add(res_width);
									res_height = imageSize[1];
									heightList.add(res_height);
									photothumb_List.add(str);
									timeStamp = userObj.getString("timestamp");
									// The ISO timestamp is reformatted to yyyy.MM.dd and later
									// stored as m_strTakenDate.
									Date date =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
									timeStamp = new SimpleDateFormat("yyyy.MM.dd").format(date);
									photoDateList.add(timeStamp);
									mediaId = userObj.getString("id");
									idList.add(mediaId);
								} else if (userObj.getString("media_type").equals("CAROUSEL_ALBUM")) {
									// Carousel children take the album's timestamp and get the id
									// albumId_childIndex, which keeps them distinct in idList.
									timeStamp = userObj.getString("timestamp");
									Date date =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
									timeStamp = new SimpleDateFormat("yyyy.MM.dd").format(date);
									mediaId = userObj.getString("id");
									if (userObj.has("children")) {
										userObj2 = userObj.getJSONObject("children");
										usersArray3 = userObj2.getJSONArray("data");
										usersLength3 = usersArray3.length();
										for (int j = 0; j < usersLength3; j++) {

											if (photoList.size() >= limitCnt)
												break;
											userObj3 = usersArray3.getJSONObject(j);
											userObj3.getString("id");
											if (userObj3.getString("media_type").equals("IMAGE")) {
												String str = userObj3.getString("media_url");
												if (photoList.contains(str))
													continue;
												photoList.add(str);
												int[] imageSize = readImageSize(str);
												res_width = imageSize[0];
												widthList.add(res_width);
												res_height = imageSize[1];
												heightList.add(res_height);
												photothumb_List.add(str);
												photoDateList.add(timeStamp);
												idList.add(mediaId + "_" + j);

											}

										}
									}
								}
							}
						}

					} else {
						next = false;
					}
				}while (photoList.size() < limitCnt && photoList.size() < count && next);
			} catch (Exception e) {
				instagramStatus = false;
				e.printStackTrace();
			}
			return (long) 0;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {

			try {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				// A failed fetch shows a toast and closes the screen.
				if (!instagramStatus)
				{
					Toast.makeText(GalleryActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				if(photoList == null)
					Log.d("Instagram","No Photos Available");
				else{
					// SNSFiles is rebuilt from all the accumulated lists. m_lThumbnailId is set to
					// the list position, which the rest of the activity relies on when it indexes
					// SNSFiles by ThumbIds.
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

					for(int i = 0;i < photoList.size();i++){

						Log.d("Instagram", "URL:"+ photoList.get(i));
						SNSContents.SNSImageFile item = new SNSContents.SNSImageFile();
						item.m_lThumbnailId = i;
						item.m_sId = idList.get(i);
						item.m_strOriginalUrl = photoList.get(i);
						item.m_strMediumUrl = photothumb_List.get(i);
						item.m_strSmallUrl = photothumb_List.get(i);
						// m_strName is the URL part before '?', with its first seven characters
						// dropped (for an https URL this leaves the slash before the host) and
						// each '/' turned into '_'. The extension is the text after the last '.'
						// of that same part.
						item.m_strName = item.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
						String[] strNameTemp = item.m_strOriginalUrl.split("\\?");
						item.m_strFileExtension = strNameTemp[0].substring(strNameTemp[0].lastIndexOf(".")+1);
						item.m_nWidth = widthList.get(i);
						item.m_nHeight = heightList.get(i);
						item.m_strTakenDate = photoDateList.get(i);
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(item);
					}
					arrFileIndexs.clear();

					// Uses fromSNS, which is SNS_INSTAGRAM when the scroll listener started this
					// task.
					for(int i = 0; i < PhotoImageContents.SNS.elementAt(fromSNS).SNSFiles.size(); i ++){
						arrFileIndexs.add(i);
					}

					makeImageData(0);
					// loadingFlag is cleared only on this success path.
					loadingFlag = false;
				}
			}
			catch(Exception ex)
			{

			}
		}

		@Override
		protected void onCancelled() {
		}

	}
}
