/*
 * Runs the photo picker screen, where the user chooses a set number of photos from the phone
 * gallery or from one of four linked SNS sources and hands them back to the caller. The chosen
 * photos live in the shared list PhotoImageContents.selectedThumbIds. Each entry there pairs a
 * source type with a thumbnail id, and the code keeps each gallery or SNS file's own m_bSelected
 * flag in step with that list. makeImageData turns the current source's file indexes in
 * m_arrFileIndexs into the flat data list of date headers and photo cells, and showGridView hands
 * that list to the RecyclerView adapter. Single taps, header taps, the select-all button and the
 * zoom viewer all pass photos through size, format and resolution checks, and a dialog asks the
 * user when a photo falls outside the limits. onNext and onOneClickNext first download any chosen
 * SNS photos not yet on disk, then set the result and finish.
 */
package fenralix.app.photoprint.id;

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

import fenralix.app.R;
import fenralix.app.adapter.SelectedPhotoAdapter;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.dialog.PhotoLowDimensionDlg;
import fenralix.app.facebook.FacebookLoginActivity;
import fenralix.app.gallery.BaseHeaderAdapter;
import fenralix.app.gallery.ImageZoomViewerActivity;
import fenralix.app.gallery.PinnedHeaderEntity;
import fenralix.app.google.GoogleSignInActivity;
import fenralix.app.instagram.InstagramLoginActivity;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.kakao.KakaoLoginActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

/**
 * Acts as its own click listener, so every button wired in onCreate arrives in onClick below,
 * which switches on the view id.
 */
public class SelectMainActivity extends GalleryBaseActivity implements OnClickListener {

	/**
	 * Source ids. Each value is an index into PhotoImageContents.SNS and
	 * GlobalConst.PHOTO_FROM_SNS_DIR, and it is also the Type stored in a SelThumb, so Type 0
	 * always means the phone gallery.
	 */
	private int SNS_PHONE = 0;
	private int SNS_KAKAO = 1;
	private int SNS_GOOGLE = 2;
	private int SNS_FACEBOOK = 3;
	private int SNS_INSTAGRAM = 4;

	/**
	 * Request code for the zoom viewer. The four values below are the request codes of the login
	 * screens, and onActivityResult tells the callers apart by these numbers.
	 */
	private int RESULT_CODE_FOR_IMAGE_ZOOM = 10;

	private int RESULT_CODE_FOR_SNS_KAKAO = 21;
	private int RESULT_CODE_FOR_SNS_GOOGLE = 22;
	private int RESULT_CODE_FOR_SNS_FACEBOOK = 23;
	private int RESULT_CODE_FOR_SNS_INSTAGRAM = 24;

	/**
	 * The source now shown in the grid, one of the SNS_ values. The adapter, makeImageData and
	 * every selection path read it to decide whether a file index points into galleryFiles or into
	 * that source's SNSFiles.
	 */
	int m_nFromSNS = 0;

	GridView ImageGrid;

	TextView txtDetailTitle;
	LinearLayout layoutList;
	ScrollView galleryList;
	LinearLayout mSelPhotoList;

	RelativeLayout layoutSubPhone;
	RelativeLayout layoutImage;

	LinearLayout layoutLoading;
	RelativeLayout layoutNewLoading;

	LinearLayout layoutSNSBottom;
	LinearLayout layoutBottom;

	RecyclerView mRecyclerView;
	/**
	 * Flat adapter list. Type 1 entries are date headers, and each one's dataList holds the
	 * adapter positions of its photos. Type 2 entries carry a file index plus the position of
	 * their header. Only the phone source gets headers.
	 */
	List<PinnedHeaderEntity<Integer>> data = new ArrayList<>();
	private BaseHeaderAdapter<PinnedHeaderEntity<Integer>> mAdapter;
	/**
	 * The header whose day SelectAllPhotoOfDayTask is bulk-selecting. It is kept in a field
	 * because the task starts a fresh copy of itself after each confirmation dialog.
	 */
	private PinnedHeaderEntity<Integer> mSelectedHeaderEntity;

	int m_nSortType = 0;
	/**
	 * Labels offered by the sort picker. The picked position becomes m_nSortType, so the dialog
	 * itself only ever yields 0 or 1.
	 */
	String[] m_lstSortType = { "생성일 최신순", "생성일 오래된순" };

	int m_nSelCntInCurFolder;
	int m_nSelectedDirId;

	GalleryContents.GalleryDir m_curDir;
	public int nFileCntInDir;

	/**
	 * File indexes of the current source in display order. For the phone these index
	 * GalleryContents.galleryFiles and makeImageData sorts them. For an SNS source they run 0 to
	 * n-1 over that source's SNSFiles.
	 */
	ArrayList<Integer> m_arrFileIndexs = new ArrayList<Integer>();

	/**
	 * Defaults used when the caller passes no extra: how many photos must be chosen, and the
	 * minimum width and height a photo needs to pass without a low-resolution prompt.
	 */
	int IMG_COUNT = 1;
	int MIN_WIDTH = 370;
	int MIN_HEIGHT = 760;

	/**
	 * isFirst makes GalleryList open the all-photos row one time on its own. isFolder is true
	 * while the folder and source picker replaces the grid. isHeaderClicked swallows the long
	 * click that can follow a pinned-header tap.
	 */
	public boolean isFirst = true;
	public boolean isFolder = false;
	public boolean isFromQuestion = false;
	public boolean isHeaderClicked = false;
	
	/**
	 * Photos of the chosen day still to examine. selectAllPhotoOfDay counts it down and derives
	 * the next position from it.
	 */
	private int m_nDayPhotoCount = 0;
	
	public boolean Dlg_flag = false;
	
	/**
	 * When set, onSelect hands the rest of the run to selAllFiles, which skips problem photos
	 * without asking, and selectAllPhotoOfDay accepts small photos without a prompt.
	 */
	public boolean ALL_SKIP = false;

	/**
	 * Display position the step-by-step onSelect run has reached. It is a field because the
	 * dialog's dismiss listener carries on from it.
	 */
	public int no = 0;

	public boolean ALLOW_LOW = false;
	
	/**
	 * Lets onResume skip the first resume, since onCreate already starts the load through the
	 * handlers.
	 */
	private boolean mFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gallery);

		// Caller extras override the defaults. ALLOW_LOW decides whether bulk day selection offers
		// small photos for confirmation or drops them.
		IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", IMG_COUNT);
		MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", MIN_WIDTH);
		MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", MIN_HEIGHT);
		isFromQuestion = getIntent().getBooleanExtra("FROM_QUESTION", false);

		ALLOW_LOW = getIntent().getBooleanExtra("ALLOW_LOW", false);

		// Single-photo mode starts from an empty selection, because one accepted photo ends the
		// screen at once.
		if (IMG_COUNT == 1) {
			PhotoImageContents.selectedThumbIds.clear();
		}

		txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setOnClickListener(this);
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
		layoutSNSBottom = (LinearLayout) findViewById(R.id.layoutSNSBottom);
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		mSelPhotoList = (LinearLayout) findViewById(R.id.selPhotoList);
		layoutNewLoading = (RelativeLayout) findViewById(R.id.layoutNewLoading);
		galleryList = (ScrollView) findViewById(R.id.GalleryList);
		ImageGrid = (GridView) findViewById(R.id.ImageGrid);
		layoutSubPhone = (RelativeLayout) findViewById(R.id.layoutSubPhone);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		layoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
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

		// With one photo needed, choosing it returns straight away, so the Next button and the
		// bottom strip of chosen photos are hidden.
		if (IMG_COUNT == 1) {
			findViewById(R.id.btnNext).setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		} else {
			findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
		}

		if (GalleryContents.selectedThumbIds.size() > 0) {
			txtDetailTitle.setText("모든 사진");
		}

		// Builds the adapter over the still-empty data list, so the grid exists before loading
		// finishes.
		showGridView();

		layoutSNSBottom.setVisibility(View.GONE);
		layoutSubPhone.setVisibility(View.GONE);
		layoutImage.setVisibility(View.VISIBLE);

		layoutLoading.setVisibility(View.VISIBLE);

		findViewById(R.id.btnAllSelect).setVisibility(View.GONE);

		// Starts the load chain. mLoadPhotoHandler polls until loading is done, then
		// mGetWidHandler waits for layoutImage to be laid out before filling the folder list.
		mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
		mloadingImageHandler.sendEmptyMessage(0);
	}
	
	private void showGridView() {
		// The adapter, touch listener, pinned-header decoration and grid layout are made only on
		// the first call. Later calls just refresh the rows and the strip of chosen photos.
		if (mAdapter == null) {
			mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Integer>>(data) {

				@Override
				protected void addItemTypes() {
					addItemType(1, R.layout.item_pinned_header);
					addItemType(2, R.layout.item_data);
				}

				@Override
				protected void convert(BaseViewHolder holder, PinnedHeaderEntity<Integer> item) {
					// Header rows show the day name. When more than one photo is wanted, they also
					// show a filled or empty check that mirrors the header's all-select flag.
					switch (holder.getItemViewType()) {
					case 1:
						if (IMG_COUNT == 1) {
							holder.getView(R.id.imgAll).setVisibility(View.GONE);
						} else {
							if (item.isAllSelect()) {
								holder.setImageResource(R.id.imgAll, R.drawable.circle_check_on_new_1);
							} else {
								holder.setImageResource(R.id.imgAll, R.drawable.circle_check_off_new_1);
							}
						}
						holder.setText(R.id.txt_header, item.getPinnedHeaderName());
						break;
					case 2:
						// Photo rows rebuild the same SelThumb key the selection code uses, so the
						// check overlay shows exactly when that source and thumbnail id is found
						// in selectedThumbIds.
						final int index = item.getData();

						PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
						Id.Type = m_nFromSNS;
						String imagePath = "";
						// Phone files load from their local path with a file scheme prefix; SNS
						// files load their small remote URL.
						if (m_nFromSNS == 0) {
							GalleryContents.GalleryFile item1 = GalleryContents.galleryFiles.elementAt(index);
							imagePath = "file://" + item1.m_strFullPath;
							Id.ThumbIds = item1.m_lThumbnailId;
						} else {
							SNSContents.SNSImageFile SNSfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles
									.elementAt(index);
							imagePath = SNSfile.m_strSmallUrl;
							Id.ThumbIds = SNSfile.m_lThumbnailId;
						}

						if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, Id) >= 0) {
							holder.setVisible(R.id.iv_close, true);
							holder.setVisible(R.id.iv_fill, true);
						} else {
							holder.setVisible(R.id.iv_close, false);
							holder.setVisible(R.id.iv_fill, false);
						}

						imageLoader.displayImage(imagePath, (ImageView) holder.getView(R.id.iv_animal), options, null);
						break;
					}
				}
			};

			// Three columns, scrolling vertically.
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
			mRecyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {

				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {

				}

				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemClick(adapter, view, position);

					// A header tap toggles its whole day, except in single-photo mode. A photo tap
					// selects or deselects that one photo.
					int type = mAdapter.getItemViewType(position);
					switch (type) {
					case 1:
						if (IMG_COUNT == 1)
							return;
						clickHeader(position);
						break;
					case 2:
						// The entity's data is an index into galleryFiles or into the current
						// source's SNSFiles, not an adapter position.
						int index = mAdapter.getData().get(position).getData();

						GalleryContents.GalleryFile item = null;
						SNSContents.SNSImageFile SNSfile = null;

						PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
						Id.Type = m_nFromSNS;// 0 - phone, 1 - kakao, 2 -
												// google, 3 - facebook, 4 -
												// instagram
						if (m_nFromSNS == 0) {
							item = GalleryContents.galleryFiles.elementAt(index);
							Id.ThumbIds = item.m_lThumbnailId;
						} else {
							SNSfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
							Id.ThumbIds = SNSfile.m_lThumbnailId;
						}

						// A new pick is refused once the list already holds IMG_COUNT entries.
						// Deselecting is always allowed.
						if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, Id) == false) {
							if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
								ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
								return;
							}

							int m_nWidth;
							int m_nHeight;
							String m_strFileExtension;
							long m_lSize;
							String m_strFullPath;
							String final_mstrFilePath;

							if (Id.Type == 0) {
								// A gallery entry may not know its size yet. A zero side makes it
								// read the size and the photo date from the file first.
								if (item.m_nWidth == 0 || item.m_nHeight == 0) {
									item.setImageSizeFromFile();
									item.m_strPhotoDate = GlobalFunction.getPhotoDate(item.m_strFullPath);
								}
								m_nWidth = item.m_nWidth;
								m_nHeight = item.m_nHeight;
								m_strFileExtension = item.m_strFileExtension;
								m_strFullPath = item.m_strFullPath;
								final_mstrFilePath = item.m_strFullPath;
								m_lSize = item.m_lSize;

								// A negative side marks the size as unreadable. Setting the
								// extension to UNKNOWN sends the photo down the unsupported-format
								// branch below.
								if (item.m_nWidth < 0 || item.m_nHeight < 0)
									m_strFileExtension = "UNKNOWN";
							} else {
								m_nWidth = SNSfile.m_nWidth;
								m_nHeight = SNSfile.m_nHeight;
								m_strFileExtension = SNSfile.m_strFileExtension;
								m_strFullPath = SNSfile.m_strOriginalUrl;
								final_mstrFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[Id.Type] + SNSfile.m_strName;
								// SNS files have no known byte size, so a fixed 30 MB (31,457,280
								// bytes) is used. It equals the limit, so the SIZE check below
								// never trips for them.
								m_lSize = 30 * 1024 * 1024;

								if (m_nWidth < 0 || m_nHeight < 0)
									m_strFileExtension = "UNKNOWN";
							}

							// These final copies let the dismiss listener mark the right file.
							final GalleryContents.GalleryFile finalGalleryFile = item;
							final SNSContents.SNSImageFile finalSnsFile = SNSfile;

							PhotoCheckDlg dlg = new PhotoCheckDlg(SelectMainActivity.this);
							dlg.ALLOW_LOW = ALLOW_LOW;
							if (Id.Type == 0) {
								dlg.mFromSNS = false;
							} else {
								dlg.mFromSNS = true;
							}
							dlg.recommand_width = MIN_WIDTH;
							dlg.recommand_height = MIN_HEIGHT;
							dlg.photo_width = m_nWidth;
							dlg.photo_height = m_nHeight;

							// The check dialog opens only for a problem photo. If it closes with
							// mIsDirty set, the photo is selected anyway, and in single-photo mode
							// the screen returns it at once.
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface d) {
									PhotoCheckDlg dlg = (PhotoCheckDlg) d;
									if (dlg.mIsDirty) {
										if (Id.Type == 0) {
											finalGalleryFile.m_bSelected = true;
										} else {
											finalSnsFile.m_bSelected = true;
										}

										PhotoImageContents.selectedThumbIds.add(Id);
										if (IMG_COUNT == 1) {
											// 하나만 선택하면 되는 경우
											ImageFile imageFile = new ImageFile();
											imageFile.setLocalPath(final_mstrFilePath);
											imageFile.m_nThumbId = Id.ThumbIds;									
											
											imageFile.setInitRotationAndImageSize();
											onOneClickNext(imageFile);
										}
									}
								}
							});

							// Checks run in this order: a side over 13000 px, then over 30 MB,
							// then below the minimum. The first hit shows the dialog with that
							// reason and stops. Sides are not swapped here, so with the default
							// 370 x 760 minimum a 4000 x 500 photo fails on its height of 500 and
							// is shown as LOW.
							if (m_strFileExtension.toLowerCase().equals("jpg")
									|| m_strFileExtension.toLowerCase().equals("jpeg")
									|| m_strFileExtension.toLowerCase().equals("png")
									|| m_strFileExtension.toLowerCase().equals("heic")
									|| m_strFileExtension.toLowerCase().equals("heif")) {
								if (m_nWidth > 13000 || m_nHeight > 13000) {
									dlg.mSelThumsArray.add(m_strFullPath);
									dlg.mSelReasons.add("HIGH");
									dlg.selectOneMode = true;
									dlg.show();
									return;
								}

								if (m_lSize > 30 * 1024 * 1024) {
									dlg.mSelThumsArray.add(m_strFullPath);
									dlg.mSelReasons.add("SIZE");
									dlg.selectOneMode = true;
									dlg.show();
									return;
								}

								if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) {
									// 등록하고자 하는 이미지의 크기가 등록가능한
									// 이미지의 크기보다 작은 경우
									dlg.mSelThumsArray.add(m_strFullPath);
									dlg.mSelReasons.add("LOW");
									dlg.selectOneMode = true;
									dlg.show();
									return;
								} else {
									// A photo that passes every check is selected without a
									// dialog.
									if (Id.Type == 0) {
										item.m_bSelected = true;
									} else {
										SNSfile.m_bSelected = true;
									}

									PhotoImageContents.selectedThumbIds.add(Id);
									if (IMG_COUNT == 1) {
										// 하나만 선택하면 되는 경우
										ImageFile imageFile = new ImageFile();
										imageFile.setLocalPath(final_mstrFilePath);
										imageFile.m_nThumbId = Id.ThumbIds;
										
										imageFile.setInitRotationAndImageSize();
										onOneClickNext(imageFile);
									}
								}
							} else {
								// Any extension other than jpg, jpeg, png, heic or heif, UNKNOWN
								// included, is reported with the reason PNG.
								dlg.mSelThumsArray.add(m_strFullPath);
								dlg.mSelReasons.add("PNG");
								dlg.selectOneMode = true;
								dlg.show();
								return;
							}
						} else {
							if (Id.Type == 0) {
								item.m_bSelected = false;
							} else {
								SNSfile.m_bSelected = false;
							}

							PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, Id);
						}
						// After a change, the photo's header all-select flag is worked out again
						// and the grid is redrawn.
						checkAllSelected(data.get(position).headerIndex);
						showGridView();
						break;
					}
				}

				@Override
				public void onItemLongClick(BaseQuickAdapter adapter, final View view, int position) {
					super.onItemLongClick(adapter, view, position);

					if (mAdapter.getItemViewType(position) != 2) {
						return;
					}

					// A pinned-header tap sets this flag. The long click that may follow on the
					// cell under the header is then used up once, instead of opening the viewer.
					if (isHeaderClicked) {
						isHeaderClicked = false;
						return;
					}

					int index = mAdapter.getData().get(position).getData();

					PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();

					if (m_nFromSNS == 0)// phone
					{
						GalleryContents.GalleryFile item = GalleryContents.galleryFiles.elementAt(index);
						Id.ThumbIds = item.m_lThumbnailId;
						if (Id.Type == 0 && (item.m_nWidth == 0 || item.m_nHeight == 0)) {
							item.setImageSizeFromFile();
							item.m_strPhotoDate = GlobalFunction.getPhotoDate(item.m_strFullPath);
						}
					}
					
					// The zoom viewer gets the whole current index list, the tapped file index and
					// the same limits, so it can page through the photos and select them. Its
					// result comes back in onActivityResult.
					Intent intent = new Intent(SelectMainActivity.this, ImageZoomViewerActivity.class);
					intent.putExtra("FromSNS", m_nFromSNS);
					intent.putExtra("IMG_COUNT", IMG_COUNT);
					intent.putExtra("ImageList", m_arrFileIndexs);
					intent.putExtra("Sel", index);
					intent.putExtra("MIN_WIDTH", MIN_WIDTH);
					intent.putExtra("MIN_HEIGHT", MIN_HEIGHT);
					intent.putExtra("ALLOW_EXCEPTION", ALLOW_LOW);

					startActivityForResult(intent, RESULT_CODE_FOR_IMAGE_ZOOM);
				}
			});

			OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
				@Override
				public void onHeaderClick(View view, int currentPinnedHeaderPosition, int adapterPosition) {
					if (IMG_COUNT == 1)
						return;

					isHeaderClicked = true;
					clickHeader(adapterPosition);
				}

				@Override
				public void onHeaderLongClick(View view, int currentPinnedHeaderPosition, int adapterPosition) {

				}
			};

			mRecyclerView.addItemDecoration(new PinnedHeaderItemDecoration
					.Builder(1)
					.setDividerId(R.drawable.divider)
					.enableDivider(false)
					.setHeaderClickListener(headerClickListener)
					.create());

			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		showSelInfo();

		// The scroll listener is added only once, since showGridView runs after every change.
		if (!mScrollListenerAdded) {
		mScrollListenerAdded = true;
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Reaching the bottom of an Instagram list of more than 23 photos reads the saved
				// session and asks for up to 100 more than are shown.
				if (!recyclerView.canScrollVertically(1)) {
					if (m_nFromSNS == SNS_INSTAGRAM && m_arrFileIndexs.size() > 23) {
						SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
						m_InstagramSession = pref.getString("account_instagram_session", "");

						readMoreInstagramImages(m_arrFileIndexs.size());
					}
				}
			}
		});
		}
		
	}

	/**
	 * limitCnt is the upper bound on Instagram photos to collect, and readMoreInstagramImages
	 * raises it. loadingFlag stops a second task from starting while one runs.
	 */
	int limitCnt = 96;
	Boolean loadingFlag = false;

	String m_InstagramSession = "";
	/**
	 * Parallel lists filled by InstagramDownloadTask: entry k of each one describes the same
	 * photo. They are never cleared, so each task adds to what earlier tasks gathered.
	 */
	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<String> photoList = new ArrayList<String>();
	ArrayList<String> photothumb_List = new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	ArrayList<Integer> heightList = new ArrayList<Integer>();
	ArrayList<Integer> widthList = new ArrayList<Integer>();
	Vector<SNSContents.SNSImageFile> snsInstagramImageFileVector = new Vector<SNSContents.SNSImageFile>();
	private boolean mScrollListenerAdded = false;

	private void readMoreInstagramImages(int size) {
		// For example, with 24 photos shown the bound becomes 124, so the next task collects up to
		// 100 new ones.
		limitCnt = size + 100;

		if (loadingFlag == false) {
			InstagramDownloadTask task = new InstagramDownloadTask();
			task.execute();
		}
	}

	private void makeImageData(int m_nSortType) {
		// data is rebuilt from scratch on every call.
		data.clear();
		if (m_nFromSNS == 0) {
			// The comparators look up galleryFiles through the stored indexes. Newest-first swaps
			// the two arguments.
			if (m_nSortType == 0) {
				// 생성일 최신순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					public int compare(Integer n, Integer m) {
						return GalleryContents.galleryFiles.elementAt(m).m_lCreateDate
								.compareTo(GalleryContents.galleryFiles.elementAt(n).m_lCreateDate);
					}
				});
			} else if (m_nSortType == 1) {
				// 생성일 오래된순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					public int compare(Integer n, Integer m) {
						return GalleryContents.galleryFiles.elementAt(n).m_lCreateDate
								.compareTo(GalleryContents.galleryFiles.elementAt(m).m_lCreateDate);
					}
				});
			} else if (m_nSortType == 2) {
				// 생성일 문자열 기준 최신순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					public int compare(Integer n, Integer m) {
						return GalleryContents.galleryFiles.elementAt(m).m_strCreateDate
								.compareTo(GalleryContents.galleryFiles.elementAt(n).m_strCreateDate);
					}
				});
			} else {
				// 생성일 문자열 기준 오래된순
				Collections.sort(m_arrFileIndexs, new Comparator<Integer>() {

					public int compare(Integer n, Integer m) {
						return GalleryContents.galleryFiles.elementAt(n).m_strCreateDate
								.compareTo(GalleryContents.galleryFiles.elementAt(m).m_strCreateDate);
					}
				});
			}

			// Walks the sorted files and opens a new header each time the date string changes.
			// Photos that share a date therefore sit under one header only when sorting places
			// them next to each other.
			PinnedHeaderEntity aHeader = null;

			String prevDate = "-1", curName = "";
			int header = -1;
			int cYear = 0;

			for (int i = 0; i < m_arrFileIndexs.size(); i++) {
				String cDate = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_strCreateDate;

				if (!prevDate.equals(cDate)) {
					// 헤더 중복됨 표시 안함
					curName = "촬영일 없음";
					// An empty date, or the one placeholder date checked here, keeps the no-date
					// label.
					if (!cDate.equals("") && !cDate.equals("1970.1.1")) {
						// The date splits on dots, or on dashes if dots give fewer than three
						// parts. The year is dropped when it matches the previous header's year,
						// so only the first header of each year shows it; the first header always
						// does, since cYear starts at 0.
						String input[] = cDate.split("\\.");
						if (input.length < 3)
							input = cDate.split("-");

						if (input.length >= 3) {
							int year = Integer.valueOf(input[0]);
							int month = Integer.valueOf(input[1]);
							int day = Integer.valueOf(input[2]);

							curName = GlobalFunction.DayofDate(year, month, day) + "요일";

							if (cYear == year)
								curName = String.format("%d월 %d일 %s", month, day, curName);
							else
								curName = String.format("%d년 %d월 %d일 %s", year, month, day, curName);

							cYear = year;
						}
					}

					// Today and yesterday replace the worked-out label.
					if (cDate.equals(GlobalFunction.getTodayStr()))
						curName = "오늘";
					else if (cDate.equals(GlobalFunction.getYesterdayStr()))
						curName = "어제";

					// The previous header is finished at this point, so its all-select flag is
					// settled before the next header starts. The last header is settled after the
					// loop.
					if (header != -1)
						checkAllSelected(header);

					aHeader = new PinnedHeaderEntity<>(0, 1, curName);
					data.add(aHeader);
					header = data.size() - 1;
					prevDate = cDate;
				}
				// Each photo entity records its header's position. The gallery file also stores
				// its own adapter position in m_nGridPosition, which the strip's remove handler
				// checks before use.
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(i), 2, curName, header));
				GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(i)).m_nGridPosition = data.size()
						- 1;
				if (curName != null) {
					aHeader.dataList.add(data.size() - 1);
				}
			}
			if (header != -1)
				checkAllSelected(header);
		} else {
			// SNS sources get plain photo cells in index order, with no headers.
			for (int v = 0; v < m_arrFileIndexs.size(); v++) {
				data.add(new PinnedHeaderEntity<>(m_arrFileIndexs.get(v), 2, ""));
			}
		}
		showGridView();
	}

	/**
	 * Rebuilds the folder picker. Row 0 is all photos and is tagged -1; rows 1 to size are the
	 * gallery folders, each tagged with its id.
	 */
	private void GalleryList() {
		layoutList.removeAllViews();

		int size = GalleryContents.galleryDirs.size();
		LayoutInflater inflate = LayoutInflater.from(this);

		for (int i = 0; i < size + 1; i++) {
			View convertView = inflate.inflate(R.layout.selgallery_item, null);

			int nDirId = -1;
			if (i == 0) {
				// 모든사진

				((TextView) convertView.findViewById(R.id.txtGalleryName)).setText("모든 사진");
				((TextView) convertView.findViewById(R.id.txtTotalCount))
						.setText(GalleryContents.galleryFiles.size() + "장");
				// The all-photos row borrows the cover of the first folder. Any failure while
				// loading a cover just leaves it blank.
				if (GalleryContents.galleryDirs.size() > 0) {
					GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(0);
					try {
						String imagePath = "file://"
								+ GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
						imageLoader.displayImage(imagePath, (ImageView) convertView.findViewById(R.id.imgGalleryPhoto),
								options, null);
					} catch (OutOfMemoryError ofm) {
						ofm.printStackTrace();
					} catch (Exception ex) {

					}
				}
			} else {
				GalleryContents.GalleryDir dir = GalleryContents.galleryDirs.elementAt(i - 1);
				nDirId = dir.m_nId;

				((TextView) convertView.findViewById(R.id.txtGalleryName)).setText(dir.m_strName);
				((TextView) convertView.findViewById(R.id.txtTotalCount)).setText(dir.m_nFileCnt + "장");

				try {

					String imagePath = "file://"
							+ GalleryContents.getGalleryFileByThumbId(dir.m_lMainThumbnailId).m_strFullPath;
					imageLoader.displayImage(imagePath, (ImageView) convertView.findViewById(R.id.imgGalleryPhoto),
							options, null);

				} catch (OutOfMemoryError ofm) {
					ofm.printStackTrace();
				} catch (Exception ex) {

				}
			}

			// The row and its cover image both carry the folder id and run the same handler. It
			// hides the picker, fills m_arrFileIndexs with every file for a negative id or with
			// that folder's files, switches the source back to the phone and rebuilds the grid
			// from the top.
			convertView.setTag(nDirId);
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();
					layoutSubPhone.setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);
					layoutImage.setVisibility(View.VISIBLE);
					findViewById(R.id.txtSortType).setVisibility(View.VISIBLE);
					layoutSNSBottom.setVisibility(View.GONE);

					if (m_nSelectedDirId >= 0) {
						m_curDir = GalleryContents.getGalleryDirById(m_nSelectedDirId);
						// An unknown folder id leaves the picker hidden but the grid unchanged.
						if (m_curDir == null)
							return;
						m_nSelCntInCurFolder = 0;
						txtDetailTitle.setText(m_curDir.m_strName);
					} else {
						txtDetailTitle.setText("모든 사진");
					}

					m_arrFileIndexs.clear();
					int lcount = GalleryContents.galleryFiles.size();
					for (int x = 0; x < lcount; x++) {
						GalleryContents.GalleryFile p = GalleryContents.galleryFiles.elementAt(x);
						if (m_nSelectedDirId < 0)
							m_arrFileIndexs.add(x);
						else if (p.m_nDirId == m_nSelectedDirId) {
							m_arrFileIndexs.add(x);
						}
					}

					 isFolder = false;
					m_nFromSNS = SNS_PHONE;
					
					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);
				}
			});

			convertView.findViewById(R.id.imgGalleryPhoto).setTag(nDirId);
			convertView.findViewById(R.id.imgGalleryPhoto).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					m_nSelectedDirId = (Integer) v.getTag();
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
					} else {
						txtDetailTitle.setText("모든 사진");
					}

					m_arrFileIndexs.clear();
					int lcount = GalleryContents.galleryFiles.size();
					for (int x = 0; x < lcount; x++) {
						GalleryContents.GalleryFile p = GalleryContents.galleryFiles.elementAt(x);
						if (m_nSelectedDirId < 0)
							m_arrFileIndexs.add(x);
						else if (p.m_nDirId == m_nSelectedDirId)
							m_arrFileIndexs.add(x);
					}

					 isFolder = false;
					m_nFromSNS = SNS_PHONE;
					
					mRecyclerView.scrollToPosition(0);
					makeImageData(m_nSortType);
				}
			});

			// On the first build, or when all photos was the last choice, row 0 is clicked by
			// code. Otherwise the row matching the earlier folder is clicked, so a rebuild keeps
			// the user's folder.
			if ((isFirst == true || m_nSelectedDirId < 0) && i == 0) {
				convertView.callOnClick();
				isFirst = false;
			} else if (nDirId == m_nSelectedDirId)
				convertView.callOnClick();

			// The last row has no separator.
			if (i == size)
				convertView.findViewById(R.id.layoutSplitter).setVisibility(View.GONE);

			layoutList.addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unless the screen was opened from the question flow, Next needs exactly IMG_COUNT
		// photos.
		case R.id.btnNext:
			if (isFromQuestion == false) {
				if (PhotoImageContents.selectedThumbIds.size() == 0) {
					new AlertDlg(this, "사진을 선택해 주십시오.").show();
					return;
				} else if (PhotoImageContents.selectedThumbIds.size() != IMG_COUNT) {
					new AlertDlg(this, IMG_COUNT + "장을 선택해 주십시오.").show();
					return;
				}
			}

			onNext();
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnAllSelect:
			// The select-all count comes from the SNS image count or from the phone folder's file
			// count. onSelect then walks from display position 0.
			if (m_nFromSNS != 0) {
				nFileCntInDir = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
			} else {
				if (m_nSelectedDirId < 0)
					nFileCntInDir = GalleryContents.galleryFiles.size();
				else
					nFileCntInDir = GalleryContents.getFileCntInDir(m_nSelectedDirId);
			}
			
			ALL_SKIP = false;
			onSelect(0);
			break;
		case R.id.btnAllRemoveSelected:
			// Clears each chosen file's own flag before emptying the list, so the grid and the
			// files stay in step.
			for (PhotoImageContents.SelThumb id : PhotoImageContents.selectedThumbIds) {
				if (id.Type == 0) {
					GalleryContents.GalleryFile item = GalleryContents.getGalleryFileByThumbId(id.ThumbIds);
					item.m_bSelected = false;
				} else {
					SNSContents.SNSImageFile item = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles
							.elementAt(id.ThumbIds.intValue());
					item.m_bSelected = false;
				}
			}

			for (int i = 0; i < data.size(); i++) {
				PinnedHeaderEntity item = data.get(i);
				if (item.isAllSelect()) {
					item.setAllSelect(false);
				}
			}

			PhotoImageContents.selectedThumbIds.clear();
			showGridView();
			break;
		case R.id.txtSortType:
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			alt_bld.setTitle("정렬방식선택");
			// The picked position becomes the sort type and the grid is rebuilt.
			alt_bld.setItems(m_lstSortType, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int nSel) {
					m_nSortType = nSel;

					makeImageData(m_nSortType);
				}
			});
			AlertDialog alert = alt_bld.create();
			alert.show();
			break;
		case R.id.btnSNSPhone:
		// The title toggles the folder and source picker. Closing it reopens the current source:
		// for the phone, GalleryList rebuilds and clicks a folder row; for an SNS source, its
		// button handler runs again.
		case R.id.txtDetailTitle:
			if (isFolder == true) {
				isFolder = false;
				if (m_nFromSNS == SNS_PHONE)
					GalleryList();
				else if (m_nFromSNS == SNS_KAKAO) {
					onClick(findViewById(R.id.btnSNSKakao));
				} else if (m_nFromSNS == SNS_GOOGLE) {
					onClick(findViewById(R.id.btnSNSGoogle));
				} else if (m_nFromSNS == SNS_FACEBOOK) {
					onClick(findViewById(R.id.btnSNSFacebook));
				} else if (m_nFromSNS == SNS_INSTAGRAM) {
					onClick(findViewById(R.id.btnSNSInstagram));
				}
			} else {
				((TextView) findViewById(R.id.txtDetailTitle)).setText("모든 사진");
				layoutSubPhone.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_up);
				layoutImage.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.VISIBLE);

				isFolder = true;
			}
			break;
		case R.id.btnSNSKakao: {
			 isFolder = false;
			// An SNS source with no images yet opens its login screen, and onActivityResult
			// handles what comes back. Otherwise the grid switches to that source with all its
			// files in order and the sort control hidden; the three SNS cases below work the same
			// way.
			if (PhotoImageContents.SNS.elementAt(SNS_KAKAO).Image_count == 0) {
				Intent kakao = new Intent(this, KakaoLoginActivity.class);
				startActivityForResult(kakao, RESULT_CODE_FOR_SNS_KAKAO);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
			}
		}
			break;
		case R.id.btnSNSGoogle: {
			 isFolder = false;
			if (PhotoImageContents.SNS.elementAt(SNS_GOOGLE).Image_count == 0) {
				Intent google = new Intent(this, GoogleSignInActivity.class);
				startActivityForResult(google, RESULT_CODE_FOR_SNS_GOOGLE);
				overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
			}
		}
			break;
		case R.id.btnSNSFacebook: {
			 isFolder = false;
			if (PhotoImageContents.SNS.elementAt(SNS_FACEBOOK).Image_count == 0) {
				Intent facebook = new Intent(this, FacebookLoginActivity.class);
				startActivityForResult(facebook, RESULT_CODE_FOR_SNS_FACEBOOK);
				this.overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
			}
		}
			break;
		case R.id.btnSNSInstagram: {
			 isFolder = false;
			if (PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count == 0) {
				Intent instagram = new Intent(this, InstagramLoginActivity.class);
				startActivityForResult(instagram, RESULT_CODE_FOR_SNS_INSTAGRAM);
				this.overridePendingTransition(0, 0);
			} else {
				m_nFromSNS = SNS_INSTAGRAM;
				txtDetailTitle.setText("인스타그램");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Collects the SNS picks whose file is not yet in that source's folder; gallery picks need no
	 * download. If nothing is missing it returns RESULT_OK at once, otherwise DownloadImage
	 * fetches the files.
	 */
	private void onNext() {
		//// 다운로드 필요한 리스트
		ArrayList<String> url_List = new ArrayList<String>();
		ArrayList<String> filePath_List = new ArrayList<String>();

		PhotoImageContents.SelThumb SelId = null;
		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			SelId = PhotoImageContents.selectedThumbIds.get(i);
			File cropphoto = null;
			if (SelId.Type != 0) {
				SNSContents.SNSImageFile SNSfile = PhotoImageContents.SNS.elementAt(SelId.Type).SNSFiles
						.elementAt(SelId.ThumbIds.intValue());
				cropphoto = new File(GlobalConst.PHOTO_FROM_SNS_DIR[SelId.Type] + SNSfile.m_strName);
				if (!FileManager.isFileExist(cropphoto)) {
					url_List.add(SNSfile.m_strOriginalUrl);
					filePath_List.add(GlobalConst.PHOTO_FROM_SNS_DIR[SelId.Type] + SNSfile.m_strName);
				}
			}
		}

		if (url_List.size() > 0) {
			DownloadImage download = new DownloadImage();
			download.url_List = url_List;
			download.filePath = filePath_List;
			download.execute();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Same download step as onNext, except the chosen ImageFile goes into the result as SelFile,
	 * either directly or after DownloadImage.
	 */
	private void onOneClickNext(ImageFile imageFile) {
		//// 다운로드 필요한 리스트
		ArrayList<String> url_List = new ArrayList<String>();
		ArrayList<String> filePath_List = new ArrayList<String>();

		PhotoImageContents.SelThumb SelId = null;
		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			SelId = PhotoImageContents.selectedThumbIds.get(i);
			File cropphoto = null;
			if (SelId.Type != 0) {
				SNSContents.SNSImageFile SNSfile = PhotoImageContents.SNS.elementAt(SelId.Type).SNSFiles
						.elementAt(SelId.ThumbIds.intValue());
				cropphoto = new File(GlobalConst.PHOTO_FROM_SNS_DIR[SelId.Type] + SNSfile.m_strName);
				if (!FileManager.isFileExist(cropphoto)) {
					url_List.add(SNSfile.m_strOriginalUrl);
					filePath_List.add(GlobalConst.PHOTO_FROM_SNS_DIR[SelId.Type] + SNSfile.m_strName);
				}
			}
		}

		if (url_List.size() > 0) {
			DownloadImage download = new DownloadImage();
			download.url_List = url_List;
			download.filePath = filePath_List;
			download.imageFile = imageFile;
			download.execute();
		} else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("SelFile", imageFile);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Updates the label showing chosen against required, such as 2 of 5, and the horizontal strip
	 * of chosen photos.
	 */
	private void showSelInfo() {
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.selPhotoListView);

		if (findViewById(R.id.txtSelInfo) != null) {
			if (PhotoImageContents.selectedThumbIds != null) {
				((TextView) findViewById(R.id.txtSelInfo))
						.setText(Html.fromHtml("<font color='#ffc73c'>" + PhotoImageContents.selectedThumbIds.size()
								+ "</font>" + "장 / <font color='#ffffff'>" + IMG_COUNT + "</font>장"));

				if (mSelectedPhotoAdapter == null) {
					View.OnClickListener listener = new View.OnClickListener() {
						public void onClick(View v) {
							PhotoImageContents.SelThumb id = (PhotoImageContents.SelThumb) v.getTag();

							PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, id);
							if (id.Type == 0) {
								GalleryContents.GalleryFile item = GalleryContents.getGalleryFileByThumbId(id.ThumbIds);
								item.m_bSelected = false;
								// Tapping a photo in the strip deselects it. A phone photo's
								// header is checked again only if its stored grid position still
								// holds that same file, since the grid may now show another folder
								// or source.
								int nPos = item.m_nGridPosition;
								if (m_nFromSNS == SNS_PHONE && nPos >= 0 && nPos < data.size() && data.get(nPos).getItemType() == 2
										&& GalleryContents.galleryFiles.elementAt(data.get(nPos).getData()) == item)
									checkAllSelected(data.get(nPos).headerIndex);
							} else {
								SNSContents.SNSImageFile SNSfile = PhotoImageContents.SNS.elementAt(id.Type).SNSFiles
										.get(id.ThumbIds.intValue());
								SNSfile.m_bSelected = false;
							}

							showGridView();
						}
					};
					mSelectedPhotoAdapter = new SelectedPhotoAdapter(this, listener, options, imageLoader);
					listview.setAdapter(mSelectedPhotoAdapter);
				}
				mSelectedPhotoAdapter.notifyDataSetChanged();
				// After 300 ms the strip scrolls 80 dp per chosen photo, converted to pixels; with
				// 3 photos that is 240 dp.
				@SuppressWarnings("deprecation")
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						listview.scrollTo(Utils.convertDipToPixels(SelectMainActivity.this, 80)
								* PhotoImageContents.selectedThumbIds.size());
						return true;
					}
				});

				handler.sendEmptyMessageDelayed(0, 300);
			}
		}
	}

	/**
	 * Bulk pick without dialogs for the rest of a select-all run. It stops once IMG_COUNT photos
	 * are chosen and silently skips any photo that fails a check.
	 */
	private void selAllFiles() {
		int nCount;
		if (m_nFromSNS != 0) {
			nCount = PhotoImageContents.SNS.elementAt(m_nFromSNS).Image_count;
		} else {
			if (m_nSelectedDirId < 0)
				nCount = GalleryContents.galleryFiles.size();
			else
				nCount = GalleryContents.getFileCntInDir(m_nSelectedDirId);
		}

		for (int k = 0; k < nCount && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT; k++) {
			PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
			GalleryContents.GalleryFile item = null;
			SNSContents.SNSImageFile SNSfile = null;

			int m_nWidth;
			int m_nHeight;
			String m_strFileExtension;
			long m_lSize;

			if (m_nFromSNS == 0) {
				item = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(k));
				if (item.m_nWidth == 0 || item.m_nHeight == 0) {
					item.setImageSizeFromFile();
					item.m_strPhotoDate = GlobalFunction.getPhotoDate(item.m_strFullPath);
				}
				m_nWidth = item.m_nWidth;
				m_nHeight = item.m_nHeight;
				Id.Type = 0;
				Id.ThumbIds = item.m_lThumbnailId;
				m_strFileExtension = item.m_strFileExtension;
				m_lSize = item.m_lSize;
			} else {
				SNSfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(k);
				m_nWidth = SNSfile.m_nWidth;
				m_nHeight = SNSfile.m_nHeight;
				Id.Type = m_nFromSNS;
				Id.ThumbIds = SNSfile.m_lThumbnailId;
				m_strFileExtension = SNSfile.m_strFileExtension;
				m_lSize = 30 * 1024 * 1024;
			}

			// Only photos not already chosen are tested. The sides are swapped so the shorter one
			// meets MIN_WIDTH: a 4000 x 3000 photo is checked as 3000 x 4000 against 370 x 760 and
			// passes.
			if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, Id) == false) {
				// 짧은 변을 너비로 비교
				if (m_nWidth > m_nHeight) {
					int temp = m_nHeight;
					m_nHeight = m_nWidth;
					m_nWidth = temp;
				}

				// A photo is taken only if it meets the minimum, has a supported extension, has no
				// side over 13000 and is at most 30 MB.
				if (m_nWidth >= MIN_WIDTH && m_nHeight >= MIN_HEIGHT
						&& (m_strFileExtension.toLowerCase().equals("jpg")
								|| m_strFileExtension.toLowerCase().equals("jpeg")
								|| m_strFileExtension.toLowerCase().equals("png")
								|| m_strFileExtension.toLowerCase().equals("heic")
								|| m_strFileExtension.toLowerCase().equals("heif"))
						&& m_nWidth <= 13000 && m_nHeight <= 13000 && m_lSize <= 30 * 1024 * 1024) {
					PhotoImageContents.selectedThumbIds.add(Id);
					if (m_nFromSNS == 0) {
						item.m_bSelected = true;
					} else {
						SNSfile.m_bSelected = true;
					}
				}
			}
			// The header of the k-th file in display order is checked again, found through
			// getPositionOfEntity.
			checkAllSelected(data.get(getPositionOfEntity(k)).headerIndex);
		}
		showGridView();
	}

	/**
	 * Retries every 50 ms until layoutImage has a width. It then reloads the gallery, builds the
	 * folder list, stops the loading animation and hides the overlay.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (layoutImage.getWidth() <= 0) {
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
			if (mLoadCount != count) {
				mLoadPhotoHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mGetWidHandler.sendEmptyMessage(0);
			}
			return true;
		}
	});

	/**
	 * Gathers Instagram image URLs, sizes and dates into the parallel lists on a worker thread,
	 * then turns them into SNS files on the main thread.
	 */
	public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
		public LoadingDialog m_dlgWait = null;

		public boolean instagramStatus = true;

		@Override
		protected void onPreExecute() {
			// Set before loading, so readMoreInstagramImages won't start a second task.
			loadingFlag = true;

			try {
				m_dlgWait = new LoadingDialog(SelectMainActivity.this);
				m_dlgWait.show();

			} catch (Exception ex) {
			}
		}

		@Override
		protected Long doInBackground(URL... urls) {
			try {
				String accId = "";
				int media_count = 0;
				List<NameValuePair> listPostCreationParams = new ArrayList<NameValuePair>();
				// The first request reads the account's media count, which caps the paging loop.
				InstagramRequest mInstagramRequest = new InstagramRequest(m_InstagramSession);

				listPostCreationParams.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
				String request = mInstagramRequest.createRequest("GET", "/me", listPostCreationParams);

				if (!request.equals("")) {
					JSONObject result = (JSONObject) new JSONTokener(request).nextValue();

					if (result.has("id")) {
						accId = result.getString("id");
					}

					if (result.has("media_count")) {
						media_count = result.getInt("media_count");
					}

				}

				listPostCreationParams.clear();
				// Pages hold up to 100 items. Only images and the image children of carousels are
				// kept.
				listPostCreationParams.add(new BasicNameValuePair("limit", String.valueOf((100))));
				listPostCreationParams
						.add(new BasicNameValuePair("fields",
								"id,media_type,thumbnail_url,media_url" + ",username,timestamp,"
										+ "children{" + "id," + "media_url," + "media_type}"));

				request = new InstagramRequest(m_InstagramSession).createRequest("GET", "/me/media",
						listPostCreationParams);
				request = request.replace("\n", "").replace("\r", "");
				Boolean more = false;

				// Each pass parses one page. The next page's body is fetched before the current
				// one is read, so request already holds it when the loop repeats. The loop ends
				// once limitCnt photos are in, all media_count items are in, or there is no next
				// link; an empty body ends it too.
				do {
					if (!request.equals("")) {
						request = request.replace("\n", "").replace("\r", "");
						JSONObject result = null;
						JSONArray dataList = null;

						// A body that does not parse marks the task failed, and onPostExecute then
						// closes the screen. The null result gives no paging and no items.
						try {
							result = (JSONObject) new JSONTokener(request).nextValue();
						} catch (Exception ex) {
							instagramStatus = false;
						}

						JSONObject paging = null;

						if (result != null) {
							paging = result.getJSONObject("paging");

						}

						if (paging != null && paging.has("next")) {
							more = true;
							String next = paging.getString("next");

							// 다음 페이지는 다음 반복에서 처리
							request = Utils.getHttp(SelectMainActivity.this, next);
						} else {
							more = false;
						}

						int mediaSize = 0;

						if (result != null) {
							dataList = result.getJSONArray("data");
							mediaSize = dataList.length();
						}

						// Items stop being taken as soon as photoList reaches limitCnt, even
						// partway through a page.
						if (!(photoList.size() >= limitCnt) && dataList != null) {
							for (int i = 0; i < mediaSize; i++) {
								if (photoList.size() >= limitCnt) {
									break;
								}

								String id = dataList.getJSONObject(i).getString("id");
								// An id or URL that was already collected is skipped, and the rest
								// of the current page is still read.
								if (idList.contains(id))
									continue;

								JSONObject dataObject = dataList.getJSONObject(i);
								String media_type = dataObject.getString("media_type");
								if (media_type.equals("IMAGE")) {
									String imageURL = dataObject.getString("media_url");
									if (photoList.contains(imageURL))
										continue;
									// Each accepted image adds to all six lists in the same order,
									// which keeps index k aligned across them.
									photoList.add(imageURL);

									// Only each image's header is read, to learn its width and
									// height.
									int[] bounds = readImageSize(imageURL);

									int nWidth = bounds[0];
									widthList.add(nWidth);

									int nHeight = bounds[1];
									heightList.add(nHeight);

									photothumb_List.add(imageURL);

									String createdTimeString = dataObject.getString("timestamp");
									Date createdTime = null;
									// The timestamp is cut down to a dotted year.month.day string,
									// the same shape that gallery dates take.
									createdTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
											.parse(createdTimeString);

									String photoDate = new SimpleDateFormat("yyyy.MM.dd").format(createdTime);
									photoDateList.add(photoDate);

									
									String id_temp = dataObject.getString("id");
									idList.add(id_temp);
								} else if (media_type.equals("CAROUSEL_ALBUM")) {
									String createdTimeString = dataObject.getString("timestamp");
									Date createdTime = null;
									createdTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
											.parse(createdTimeString);

									String photoDate = new SimpleDateFormat("yyyy.MM.dd").format(createdTime);

									String id_temp = dataObject.getString("id");

									if (dataObject.has("children")) {
										JSONArray subList = dataObject.getJSONObject("children").getJSONArray("data");

										for (int j = 0; j < subList.length(); j++) {
											if (photoList.size() >= limitCnt)
												break;

											JSONObject d = subList.getJSONObject(j);
											d.getString("id");

											String media_type1 = d.getString("media_type");
											if (media_type1.equals("IMAGE")) {
												String imageURL = d.getString("media_url");
												if (photoList.contains(imageURL))
													continue;
												photoList.add(imageURL);

												int[] bounds = readImageSize(imageURL);

												int nWidth = bounds[0];
												widthList.add(nWidth);

												int nHeight = bounds[1];
												heightList.add(nHeight);

												photothumb_List.add(imageURL);

												photoDateList.add(photoDate);

												idList.add(id_temp + "_" + j);
											}
										}
									}
								}
							}
						}
					} else {
						more = false;
					}
				} while (!(photoList.size() >= limitCnt) && (photoList.size() < media_count) && more == true);
			} catch (Exception e) {
				instagramStatus = false;
				e.printStackTrace();
			}

			return 0l;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			try {
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				// A failed load shows a login problem message and closes the screen.
				if (!instagramStatus) {
					Toast.makeText(SelectMainActivity.this,
							"인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();

					finish();
					return;
				}
				if (photoList == null) {
					Log.d("Instagram", "No Photos Available");
				} else {
					// SNSFiles is rebuilt from the full gathered lists, with the list position as
					// the thumbnail id, so an Instagram SelThumb holds that position.
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.clear();
					PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).Image_count = photoList.size();

					for (int k = 0; k < photoList.size(); k++) {
						Log.d("Instagram", "URL:" + photoList.get(k));

						SNSContents.SNSImageFile temp = new SNSContents.SNSImageFile();
						temp.m_lThumbnailId = k;
						
						temp.m_sId = idList.get(k);
						temp.m_strOriginalUrl = photoList.get(k);
						temp.m_strMediumUrl = photothumb_List.get(k);
						temp.m_strSmallUrl = photothumb_List.get(k);
						// The local file name is the URL without its query and without its first
						// seven characters, with slashes turned into underscores. The extension is
						// whatever follows the last dot of that path.
						temp.m_strName = temp.m_strOriginalUrl.split("\\?")[0].substring(7).replace("/", "_");
						String s = temp.m_strOriginalUrl.split("\\?")[0];
						temp.m_strFileExtension = s.substring(s.lastIndexOf(".") + 1);
						temp.m_nWidth = widthList.get(k);
						temp.m_nHeight = heightList.get(k);
						temp.m_strTakenDate = photoDateList.get(k);
						PhotoImageContents.SNS.elementAt(SNS_INSTAGRAM).SNSFiles.add(temp);
					}
					m_arrFileIndexs.clear();
					for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
						m_arrFileIndexs.add(k);
					}

					makeImageData(0);
					// loadingFlag is cleared only here, after the grid has been rebuilt.
					loadingFlag = false;
				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything but RESULT_OK from a login screen only refreshes the grid, and the
		// current source stays unchanged.
		if (resultCode == RESULT_OK) {
			// After the zoom viewer in single-photo mode, a list holding exactly one pick makes
			// the screen return that photo as a direct tap would. Otherwise the grid is only
			// redrawn.
			if (requestCode == RESULT_CODE_FOR_IMAGE_ZOOM) {
				if (IMG_COUNT == 1) {

					if (PhotoImageContents.selectedThumbIds.size() == 1) {
						PhotoImageContents.SelThumb Id = PhotoImageContents.selectedThumbIds.get(0);

						ImageFile imageFile = new ImageFile();
						if (Id.Type == 0) {
							GalleryContents.GalleryFile item = GalleryContents.getGalleryFileByThumbId(Id.ThumbIds);
							imageFile.setLocalPath(item.m_strFullPath);
							imageFile.m_nThumbId = item.m_lThumbnailId;									
						} else {
							SNSContents.SNSImageFile SNSfile = PhotoImageContents.SNS.elementAt(Id.Type).SNSFiles
									.elementAt(Id.ThumbIds.intValue());
							imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[Id.Type] + SNSfile.m_strName);
							imageFile.m_nThumbId = SNSfile.m_lThumbnailId;
						}
						
						imageFile.setInitRotationAndImageSize();
						onOneClickNext(imageFile);
						return;
					}
				}

				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				// A successful login shows that source exactly as its button does once images are
				// loaded.
				m_nFromSNS = SNS_KAKAO;
				txtDetailTitle.setText("카카오스토리");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				m_nFromSNS = SNS_GOOGLE;
				txtDetailTitle.setText("구글드라이브");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				m_nFromSNS = SNS_FACEBOOK;
				txtDetailTitle.setText("페이스북");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				m_nFromSNS = SNS_INSTAGRAM;
				txtDetailTitle.setText("인스타그램");
				((ImageView) findViewById(R.id.imageGallerySelect)).setImageResource(R.drawable.icon_blue_drop_down);

				layoutImage.setVisibility(View.VISIBLE);
				findViewById(R.id.txtSortType).setVisibility(View.GONE);
				layoutSubPhone.setVisibility(View.GONE);
				layoutSNSBottom.setVisibility(View.GONE);

				m_arrFileIndexs.clear();
				for (int k = 0; k < PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.size(); k++) {
					m_arrFileIndexs.add(k);
				}
				makeImageData(0);
				showGridView();
			}
			return;
		} else {
			if (requestCode == RESULT_CODE_FOR_SNS_KAKAO) {
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_GOOGLE) {
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_FACEBOOK) {
				showGridView();
			} else if (requestCode == RESULT_CODE_FOR_SNS_INSTAGRAM) {
				showGridView();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Later resumes rebuild the folder list only when reLoadGallery returns true.
		if (!mFirstLoad) {
			if (reLoadGallery()) {
				GalleryList();
			}
		} else {
			mFirstLoad = false;
		}
	}

	@Override
	public void onBackPressed() {
		// isLoading is cleared before finishing, and the caller gets RESULT_CANCELED with no
		// photos.
		isLoading = false;
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Sets a header's all-select flag to whether every photo under it is in selectedThumbIds,
	 * stopping at the first one missing. For 4 photos with the third not chosen, k stops at 2,
	 * which is not 4, so the flag is cleared. A header with no photos counts as all selected.
	 */
	private void checkAllSelected(int header) {
		PinnedHeaderEntity<Integer> aHeader = data.get(header);
		int k;
		for (k = 0; k < aHeader.dataList.size(); k++) {
			int index = data.get(aHeader.dataList.get(k)).getData();

			PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
			Id.Type = m_nFromSNS;
			if (m_nFromSNS == 0) {
				Id.ThumbIds = GalleryContents.galleryFiles.elementAt(index).m_lThumbnailId;
			} else {
				Id.ThumbIds = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index).m_lThumbnailId;
			}

			if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, Id) < 0)
				break;
		}

		if (k == aHeader.dataList.size()) {
			aHeader.setAllSelect(true);
		} else {
			aHeader.setAllSelect(false);
		}
	}

	/**
	 * Toggles a whole day. Deselecting removes every chosen photo under the header; selecting
	 * starts SelectAllPhotoOfDayTask when there is room left.
	 */
	private void clickHeader(int position) {
		PinnedHeaderEntity<Integer> aHeader = mAdapter.getData().get(position);
		if (aHeader.dataList.size() == 0)
			return;

		GalleryContents.GalleryFile item = null;
		SNSContents.SNSImageFile SNSfile = null;

		if (aHeader.isAllSelect()) {
			// 해당 날짜의 사진 선택 해제
			aHeader.setAllSelect(false);
			// The day's photos are read from the positions right after the header, position+1 up
			// to position+size. This relies on makeImageData placing each header's photos directly
			// after it.
			for (int k = 1; k <= aHeader.dataList.size(); k++) {
				int index = mAdapter.getData().get(position + k).getData();

				PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
				Id.Type = m_nFromSNS;
				if (m_nFromSNS == 0) {
					item = GalleryContents.galleryFiles.elementAt(index);
					Id.ThumbIds = item.m_lThumbnailId;
				} else {
					SNSfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
					Id.ThumbIds = SNSfile.m_lThumbnailId;
				}

				int nPos = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, Id);
				if (nPos >= 0) {
					PhotoImageContents.SelThumb selId = PhotoImageContents.selectedThumbIds.get(nPos);
					if (selId.Type == 0) {
						item.m_bSelected = false;
					} else {
						SNSfile.m_bSelected = false;
					}
					PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selId);
				}
			}
			showGridView();
		} else {
			// With the selection full, the day is not started and the count message is shown.
			if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
				ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
				return;
			}

			if (PhotoImageContents.selectedThumbIds.size() < IMG_COUNT && aHeader.dataList.size() != 0) {
				// 해당 날짜의 사진 전체 선택
				mSelectedHeaderEntity = aHeader;
				m_nDayPhotoCount = aHeader.dataList.size();
				new SelectAllPhotoOfDayTask().execute();
			}
		}
	}

	/**
	 * Finds the adapter position of the photo cell holding the file at display position fileIndex
	 * by a linear scan. It returns 0 when no cell matches.
	 */
	private int getPositionOfEntity(int fileIndex) {
		int position = 0;
		for (int k = 0; k < data.size(); k++) {
			if (data.get(k).getItemType() == 2 && m_arrFileIndexs.get(fileIndex).equals(data.get(k).getData())) {
				position = k;
				break;
			}
		}
		return position;
	}

	/**
	 * Select-all run that examines photos one at a time from display position no. Photos that pass
	 * are selected and photos already chosen are passed over; both move no on and call this method
	 * again, so each call handles one photo. The run ends at nFileCntInDir or once IMG_COUNT are
	 * chosen.
	 */
	private void onSelect(int no) {
		this.no = no;
		if (no < nFileCntInDir && PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
			// Once ALL_SKIP is set, the rest of the run goes to selAllFiles instead of one photo
			// per call.
			if (ALL_SKIP) {
				selAllFiles();
				showGridView();
				showSelInfo();
				ALL_SKIP = false;
				return;
			}

			PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
			GalleryContents.GalleryFile item = null;
			SNSContents.SNSImageFile SNSfile = null;

			int m_nWidth;
			int m_nHeight;
			String m_strFileExtension;
			String m_strFullPath;
			long m_lSize;

			if (m_nFromSNS == 0) {
				item = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(this.no));
				Id.ThumbIds = item.m_lThumbnailId;
				Id.Type = 0;
				if (item.m_nWidth == 0 || item.m_nHeight == 0) {
					item.setImageSizeFromFile();
					item.m_strPhotoDate = GlobalFunction.getPhotoDate(item.m_strFullPath);
				}
				m_nWidth = item.m_nWidth;
				m_nHeight = item.m_nHeight;
				m_strFileExtension = item.m_strFileExtension;
				m_strFullPath = item.m_strFullPath;
				m_lSize = item.m_lSize;
			} else {
				SNSfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.get(this.no);
				Id.ThumbIds = SNSfile.m_lThumbnailId;
				Id.Type = m_nFromSNS;
				m_nWidth = SNSfile.m_nWidth;
				m_nHeight = SNSfile.m_nHeight;
				m_strFileExtension = SNSfile.m_strFileExtension;
				m_strFullPath = GlobalConst.PHOTO_FROM_SNS_DIR[Id.Type] + SNSfile.m_strName;
				m_lSize = 30 * 1024 * 1024;
			}

			PhotoLowDimensionDlg dlg = new PhotoLowDimensionDlg(this);
			if (Id.Type == 0) {
				dlg.mFromSNS = false;
			} else {
				dlg.mFromSNS = true;
			}

			if (PhotoImageContents.Contains(PhotoImageContents.selectedThumbIds, Id) == false) {
				// 짧은 변을 너비로 비교
				if (m_nWidth > m_nHeight) {
					int temp = m_nHeight;
					m_nHeight = m_nWidth;
					m_nWidth = temp;
				}

				// The checks run in this order: unsupported extension, too small, a side over
				// 13000, over 30 MB. Each failure adds a reason, and the dialog below is shown
				// instead of moving on.
				if (!m_strFileExtension.toLowerCase().equals("jpg")
						&& !m_strFileExtension.toLowerCase().equals("jpeg")
						&& !m_strFileExtension.toLowerCase().equals("png")
						&& !m_strFileExtension.toLowerCase().equals("heic")
						&& !m_strFileExtension.toLowerCase().equals("heif")) {
					dlg.mSelThumsArray.add(m_strFullPath);
					dlg.mSelReasons.add("PNG");
				} else if (m_nWidth >= MIN_WIDTH && m_nHeight >= MIN_HEIGHT) {
					if (m_nWidth <= 13000 && m_nHeight <= 13000) {
						if (m_lSize > 30 * 1024 * 1024) {
							dlg.mSelThumsArray.add(m_strFullPath);
							dlg.mSelReasons.add("SIZE");
						} else {
							if (Id.Type == 0) {
								item.m_bSelected = true;
							} else {
								SNSfile.m_bSelected = true;
							}
							PhotoImageContents.selectedThumbIds.add(Id);
							checkAllSelected(data.get(getPositionOfEntity(this.no)).headerIndex);

							if (++this.no >= nFileCntInDir
									|| PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
								ALL_SKIP = false;
								showSelInfo();
								showGridView();
								return;
							}
							onSelect(this.no);
						}
					} else {
						dlg.mSelThumsArray.add(m_strFullPath);
						dlg.mSelReasons.add("HIGH");
					}
				} else {
					dlg.mSelThumsArray.add(m_strFullPath);
					dlg.mSelReasons.add("LOW");
				}
			} else {
				if (++this.no >= nFileCntInDir || PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
					ALL_SKIP = false;
					showSelInfo();
					showGridView();
					return;
				}
				checkAllSelected(data.get(getPositionOfEntity(this.no - 1)).headerIndex);
				onSelect(this.no);
			}

			if (dlg.mSelThumsArray.size() > 0) {
				Dlg_flag = true;
				dlg.show();
				// The dialog's result carries the run on. mIsDirty ends the run; otherwise the run
				// steps past the problem photo, and mAllSkip passes the rest of the run to
				// selAllFiles.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						PhotoLowDimensionDlg lowDlg = (PhotoLowDimensionDlg) d;
						if (lowDlg.mIsDirty)
							return;

						checkAllSelected(data.get(getPositionOfEntity(SelectMainActivity.this.no)).headerIndex);
						SelectMainActivity.this.no++;

						if (lowDlg.mAllSkip) {
							ALL_SKIP = true;
						} else {
							ALL_SKIP = false;
						}

						if (SelectMainActivity.this.no < nFileCntInDir
								&& PhotoImageContents.selectedThumbIds.size() < IMG_COUNT) {
							onSelect(SelectMainActivity.this.no);
						} else {
							ALL_SKIP = false;
							showGridView();
							showSelInfo();
						}
					}
				});
			}
			return;
		}

		showGridView();
		showSelInfo();
	}

	/**
	 * Works through the chosen day's photos in order, reading the next position as dataList[size -
	 * m_nDayPhotoCount]. With 5 photos and a count of 5 it reads entry 0; with a count of 2 it
	 * reads entry 3. Photos already chosen, unsupported or oversized are skipped. Photos that
	 * pass, or any photo when ALL_SKIP is set, are selected.
	 */
	private void selectAllPhotoOfDay(PhotoCheckDlg dlg) {
		if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT)
			return;

		while (m_nDayPhotoCount > 0) {
			if (PhotoImageContents.selectedThumbIds.size() >= IMG_COUNT) {
				m_nDayPhotoCount = 0;
				break;
			}
			int position = mSelectedHeaderEntity.dataList
					.get(mSelectedHeaderEntity.dataList.size() - m_nDayPhotoCount);
			int index = mAdapter.getData().get(position).getData();

			PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
			Id.Type = m_nFromSNS;

			GalleryContents.GalleryFile item = null;
			SNSContents.SNSImageFile SNSfile = null;

			if (m_nFromSNS == 0) {
				item = GalleryContents.galleryFiles.elementAt(index);
				Id.ThumbIds = item.m_lThumbnailId;
			} else {
				SNSfile = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(index);
				Id.ThumbIds = SNSfile.m_lThumbnailId;
			}

			if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, Id) >= 0) {
				m_nDayPhotoCount--;
				continue;
			}

			int m_nWidth;
			int m_nHeight;
			String m_strFileExtension;
			long m_lSize;
			String m_strFullPath;

			if (Id.Type == 0) {
				if (item.m_nWidth == 0 || item.m_nHeight == 0) {
					item.setImageSizeFromFile();
					item.m_strPhotoDate = GlobalFunction.getPhotoDate(item.m_strFullPath);
				}
				m_nWidth = item.m_nWidth;
				m_nHeight = item.m_nHeight;
				m_strFileExtension = item.m_strFileExtension;
				m_strFullPath = item.m_strFullPath;
				m_lSize = item.m_lSize;
			} else {
				m_nWidth = SNSfile.m_nWidth;
				m_nHeight = SNSfile.m_nHeight;
				m_strFileExtension = SNSfile.m_strFileExtension;
				m_strFullPath = SNSfile.m_strOriginalUrl;
				m_lSize = 30 * 1024 * 1024;
			}

			// A negative side becomes UNKNOWN, which the format check below skips.
			if (m_nWidth < 0 || m_nHeight < 0)
				m_strFileExtension = "UNKNOWN";

			// 짧은 변을 너비로 비교
			if (m_nWidth > m_nHeight) {
				int temp = m_nHeight;
				m_nHeight = m_nWidth;
				m_nWidth = temp;
			}

			// 지원하지 않는 형식이거나 너무 큰 사진은 건너뜀
			if (!(m_strFileExtension.toLowerCase().equals("jpg")
					|| m_strFileExtension.toLowerCase().equals("jpeg")
					|| m_strFileExtension.toLowerCase().equals("png")
					|| m_strFileExtension.toLowerCase().equals("heic")
					|| m_strFileExtension.toLowerCase().equals("heif"))
					|| m_nWidth > 13000 || m_nHeight > 13000 || m_lSize > 30 * 1024 * 1024) {
				m_nDayPhotoCount--;
				continue;
			}

			if (ALL_SKIP || (m_nWidth >= MIN_WIDTH && m_nHeight >= MIN_HEIGHT)) {
				if (Id.Type == 0) {
					item.m_bSelected = true;
				} else {
					SNSfile.m_bSelected = true;
				}
				PhotoImageContents.selectedThumbIds.add(Id);
				m_nDayPhotoCount--;
				continue;
			}

			// Without ALLOW_LOW, small photos are dropped. With it, the loop stops here and fills
			// dlg without counting the photo off, and galleryFile becoming non-null tells the task
			// to show the dialog.
			if (!ALLOW_LOW) {
				m_nDayPhotoCount--;
				continue;
			}

			// 해상도가 낮은 사진은 사용자에게 확인
			dlg.galleryFile = item;
			dlg.photo_width = m_nWidth;
			dlg.photo_height = m_nHeight;
			dlg.mSelThumsArray.add(m_strFullPath);
			dlg.mSelReasons.add("LOW");
			break;
		}
	}

	/**
	 * Shows the loading overlay, runs selectAllPhotoOfDay on the main thread after an empty
	 * background step, and shows the check dialog when a small photo is waiting. Closing the
	 * dialog counts that photo off and starts a fresh task, so one day can take several task runs
	 * to finish.
	 */
	private class SelectAllPhotoOfDayTask extends AsyncTask<Void, Void, Void> {
		private PhotoCheckDlg photoCheckDlg;

		@Override
		protected void onPreExecute() {
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			mloadingImageHandler.sendEmptyMessage(0);

			photoCheckDlg = new PhotoCheckDlg(SelectMainActivity.this);
			photoCheckDlg.mFromSNS = false;
			photoCheckDlg.recommand_width = MIN_WIDTH;
			photoCheckDlg.recommand_height = MIN_HEIGHT;
			photoCheckDlg.galleryFile = null;
			photoCheckDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					PhotoCheckDlg dlg = (PhotoCheckDlg) d;
					if (dlg.mIsDirty) {
						// A photo confirmed in the dialog is marked IsLow. ALL_Select sets
						// ALL_SKIP so the rest of the day goes through without prompts.
						dlg.galleryFile.m_bSelected = true;

						PhotoImageContents.SelThumb Id = new PhotoImageContents.SelThumb();
						Id.Type = m_nFromSNS;
						Id.ThumbIds = dlg.galleryFile.m_lThumbnailId;
						Id.IsLow = true;
						PhotoImageContents.selectedThumbIds.add(Id);

						if (dlg.ALL_Select) {
							ALL_SKIP = true;
						} else {
							ALL_SKIP = false;
						}
					}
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

			if (photoCheckDlg.galleryFile != null) {
				photoCheckDlg.show();
			}

			// When the day is done, ALL_SKIP is reset and the day's header is checked again
			// through its first photo.
			if (m_nDayPhotoCount == 0) {
				ALL_SKIP = false;
				checkAllSelected(data.get(mSelectedHeaderEntity.dataList.get(0)).headerIndex);
				showGridView();
			}
		}
	}

	/**
	 * Downloads each URL in url_List to the matching path in filePath on a worker thread. success
	 * counts the files written.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void> {
		private String TAG = "DownloadImage";

		public int success;
		public ArrayList<String> filePath = new ArrayList<String>();
		public ArrayList<String> url_List = new ArrayList<String>();
		private ArrayList<PhotoImageContents.SelThumb> ImageList = new ArrayList<PhotoImageContents.SelThumb>();

		ImageFile imageFile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A copy of the selection is taken before downloading and put back afterwards, so the
			// list handed back holds the same entries.
			for (PhotoImageContents.SelThumb item : PhotoImageContents.selectedThumbIds) {
				ImageList.add(item);
			}
			this.success = 0;

			if (findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

			mloadingImageHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < filePath.size(); i++) {
				DownloadFromUrl(url_List.get(i), filePath.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed download is logged, and the screen stays open instead of finishing.
			if (this.success != filePath.size()) {
				Log.e("TEST", "Kakao file importing error.");
			}

			if (findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);

			mloadingImageHandler.removeMessages(0);

			PhotoImageContents.selectedThumbIds.clear();
			for (PhotoImageContents.SelThumb id : ImageList) {
				PhotoImageContents.selectedThumbIds.add(id);
			}
			// Only when every file was written does the screen set RESULT_OK and finish. The
			// result carries imageFile, which stays null on the multi-photo path from onNext.
			if (this.success != filePath.size()) {
				Toast.makeText(SelectMainActivity.this, "사진을 불러오지 못했습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent returnIntent = new Intent();
			returnIntent.putExtra("SelFile", imageFile);
			setResult(RESULT_OK, returnIntent);
			finish();
		}

		/**
		 * Reads the whole response one byte at a time into a buffer that starts at 50 bytes and
		 * grows, then writes it out in one call. An IOException at any step is printed and success
		 * is not counted for that file.
		 */
		public void DownloadFromUrl(String fileUrl, String localPath) {
			try {
				URL url = new URL(fileUrl);

				File file = new File(localPath);

				long startTime = System.currentTimeMillis();

				URLConnection ucon = url.openConnection();

				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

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

				success++;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
