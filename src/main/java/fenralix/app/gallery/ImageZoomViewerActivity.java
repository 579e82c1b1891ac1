/*
 * Shows a full-screen pager over a list of photo indexes, taken either from the device gallery or
 * from one SNS source, and lets the user select or deselect the photo on screen. onCreate reads
 * the intent extras, finds the start position, and then wires the OneFlingGallery to
 * ZoomFilpImageAdapter. Each row's select button checks the photo's format, size and resolution
 * and records accepted picks in the shared PhotoImageContents.selectedThumbIds list. When a
 * SelectStatus grid is passed, page-edit mode is on: each pick fills the first free page slot, and
 * the updated grid is returned to the caller in onBackPressed.
 */
package fenralix.app.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

/**
 * Activity state is filled from intent extras in onCreate and then read by the adapter's click
 * handler, so these fields must be set before the adapter is built.
 */
public class ImageZoomViewerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 means the device gallery; any other value is used as an index into PhotoImageContents.SNS,
     * as the SelThumb Type, and as an index into GlobalConst.PHOTO_FROM_SNS_DIR.
     */
    int m_nFromSNS = 0;

    /**
     * Position inside m_arrFileIndexs, not a file index; the gallery listener and the prev/next
     * buttons both keep it current.
     */
    int m_nCurPos = 0;

    /**
     * Maximum number of selections; 0 means no limit, and 1 makes the screen close after the first
     * direct pick.
     */
    int IMG_COUNT = 0;
    /**
     * Indexes into GalleryContents.galleryFiles or the chosen SNS file list; the caller must
     * supply the ImageList extra, because onCreate reads its size right away.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();

    // 편집된 포토책에서 호출될경우 플랙체크할때는 리스트형태로 해야되게 해준다.
    public ArrayList<ArrayList<Boolean>> select_Image_status = new ArrayList<>();
    /**
     * Parallel to select_Image_status: for each page and slot, the minimum width and height a
     * photo needs to fill that slot.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();
    /**
     * Minimum short-side width used outside page-edit mode; compared after the photo's dimensions
     * are swapped so the width is the smaller one.
     */
    private int MIN_WIDTH = 0;
    /**
     * Minimum long-side height used outside page-edit mode.
     */
    private int MIN_HEIGHT = 0;
    boolean m_bPageProduct = false;     // 페이지 편집모드인가를 결정한다.
    boolean m_bAllowException = true;   // 페이지 편집상태에서 새로 선택하는 사진이 낮은해상도일때 허용해주겠는가를 결정한다.

    private OneFlingGallery mGallery;
    ZoomFilpImageAdapter mAdapter;

    /**
     * The file index the caller wants shown first; onCreate turns it into a list position.
     */
    int id;

    /**
     * Order matters: extras first, because initView and the adapter read the fields, then the
     * views, then the adapter, and only then the initial selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_image_zoom_viewer);
        // A fully transparent window background, together with no title and no close on outside
        // touch, makes the activity behave like a centered modal overlay.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setGravity(Gravity.CENTER);

        m_nFromSNS = getIntent().getIntExtra("FromSNS", 0);
        IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", 0);

        m_arrFileIndexs = (ArrayList<Integer>) getIntent().getSerializableExtra("ImageList");
        select_Image_status = (ArrayList<ArrayList<Boolean>>) getIntent().getSerializableExtra("SelectStatus");

        // Page-edit mode is chosen only by whether the SelectStatus extra is present, not by its
        // contents.
        if(select_Image_status == null) {
            m_bPageProduct = false;
        }
        else{
            m_bPageProduct = true;
        }
        MinWidHet = (ArrayList<ArrayList<MinWidthHeightInfo>>) getIntent().getSerializableExtra("MinWidHet");

        id = getIntent().getIntExtra("Sel", 0);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
        m_bAllowException = getIntent().getBooleanExtra("ALLOW_EXCEPTION", true);
        // Linear search for the start position. For example, ImageList [4, 9, 12] with Sel 9 gives
        // m_nCurPos 1; if Sel is not in the list, the position stays 0.
        for (int i=0; i<m_arrFileIndexs.size(); ++i) {
            if (id == m_arrFileIndexs.get(i)) {
                m_nCurPos = i;
                break;
            }
        }

        initView();
        setGalleryAdapter();
        setChangeGallery(m_nCurPos);
    }

    private void initView() {
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnGoPrev).setOnClickListener(this);
        findViewById(R.id.btnGoNext).setOnClickListener(this);

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        // Runs every time the visible item changes, by fling or by setSelection, and keeps
        // m_nCurPos and the arrow buttons in step with it.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapaterView, View view, int position, long id) {
                m_nCurPos = position;
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                // Both arrows are reset to visible first, so that leaving an edge restores them;
                // with a single photo both end up hidden.
                findViewById(R.id.btnGoPrev).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNext).setVisibility(View.VISIBLE);
                if (position == 0) {
                    findViewById(R.id.btnGoPrev).setVisibility(View.GONE);
                }
                if (position == m_arrFileIndexs.size() - 1) {
                    findViewById(R.id.btnGoNext).setVisibility(View.GONE);
                }

                // Redraws the rows so the selection overlay and button label match the shared
                // selection list.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The null check covers calls made before initView has found the gallery view.
     */
    private void setChangeGallery(int id) {
        if (mGallery != null) {
            mGallery.setSelection(id);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the adapter only once; later calls, such as the one after a thumbnail download, just
     * redraw the existing rows.
     */
    private void setGalleryAdapter() {

        if (mAdapter == null) {
            mAdapter = new ZoomFilpImageAdapter(this, m_arrFileIndexs);
            mGallery.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one page per entry of the index list; each page shows the scaled photo, a selected
     * overlay, and a select/deselect button.
     */
    public class ZoomFilpImageAdapter extends BaseAdapter {
        private Context context;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private ArrayList<Integer> arrImage;
        private int MARGIN = 0;

        /**
         * The array is kept by reference, so it is the same list the activity searches and indexes
         * in its click handler.
         */
        public ZoomFilpImageAdapter(Context c, ArrayList<Integer> arrays) {
            context = c;
            arrImage = arrays;

            // Memory and disc caching are turned off for these display options, and images are
            // subsampled by powers of two to limit bitmap size.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.stub)
                    .showImageForEmptyUri(R.drawable.no_image_camera)
                    .showImageOnFail(R.drawable.no_image_camera)
                    .cacheInMemory(false)
                    .cacheOnDisc(false)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new SimpleBitmapDisplayer())
                    .handler(new Handler())
                    .build();

            // Initialises the global ImageLoader singleton with a weak-reference memory cache and
            // a 100 MB disc cache size limit.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build());
            MARGIN = Utils.convertDipToPixels(context, 18);
        }

        public int getCount() {
            return arrImage.size();
        }

        public Object getItem(int position) {
            return arrImage.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles the passed view when possible, so every field set below must be reset for both
         * the selected and the unselected case.
         */
        public View getView(final int position, View contentView, ViewGroup g) {
            // view 하나 생성
            if (contentView == null) {
                contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_zoom_image, null);
            }

            ImageView iv = (ImageView) contentView.findViewById(R.id.iv_image);

            // This key has the same Type and ThumbIds as the one the click handler builds, which
            // lets getContains find the photo in the shared selection list.
            PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();
            selThumb.Type = m_nFromSNS;

            String strFullPath = "";
            GalleryContents.GalleryFile gi = null;
            SNSContents.SNSImageFile si = null;
            if (m_nFromSNS == 0) {
                gi = GalleryContents.galleryFiles.elementAt(arrImage.get(position));
                strFullPath = "file://" + gi.m_strFullPath;
                selThumb.ThumbIds = gi.m_lThumbnailId;
            } else {
                si = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(arrImage.get(position));
                strFullPath = si.m_strOriginalUrl;
                selThumb.ThumbIds = si.m_lThumbnailId;
            }

            // The photo is decoded through the transformation below, so each page holds a bitmap
            // about 300 dp wide instead of the full-size original.
            Picasso.get()
                    .load(strFullPath)
                    .transform(transformation)
                    .into(iv);

            // bv_select 선택동작 체크
            Button bv_select = (Button) contentView.findViewById(R.id.bv_select);
            GlobalFunction.getImageBounds(((ImageView) contentView.findViewById(R.id.iv_image)));

            new View(context);
            // A non-negative result means the photo is already selected: the fill and close
            // overlays are shown, and the button switches to the deselect label on a dark
            // background.
            if (PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selThumb) >= 0) {
                contentView.findViewById(R.id.iv_fill).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                bv_select.setBackgroundColor(Color.parseColor("#333333"));
                bv_select.setText("선택취소");

            } else {
                contentView.findViewById(R.id.iv_fill).setVisibility(View.GONE);
                contentView.findViewById(R.id.iv_close).setVisibility(View.GONE);
                bv_select.setBackgroundColor(getResources().getColor(R.color.primary_black));
                bv_select.setText("사진선택");
            }
            // The position is stored on the button because recycled rows reuse the button, and the
            // listener must read the row it now shows.
            bv_select.setTag(position);
            bv_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is rebuilt on every getView call and reads the position from
                    // the tag.
                    final int index = (int) v.getTag();

                    GalleryContents.GalleryFile _photo = null;
                    SNSContents.SNSImageFile _sns_photo = null;

                    PhotoImageContents.SelThumb selectedId = new PhotoImageContents.SelThumb();
                    selectedId.Type = m_nFromSNS;
                    if (m_nFromSNS == 0) {
                        _photo = GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(index));
                        selectedId.ThumbIds = _photo.m_lThumbnailId;
                    } else {
                        _sns_photo = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(m_arrFileIndexs.get(index));
                        selectedId.ThumbIds = _sns_photo.m_lThumbnailId;
                    }
                    // found is an index into selectedThumbIds, or negative when the photo is not
                    // selected yet.
                    int found = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selectedId);
                    if (found >= 0) {        // 이미 선택된 사진이다.
                        // 선택취소를 누를때만 리스트형으로 처리하는것이다.
                        PhotoImageContents.SelThumb item = PhotoImageContents.selectedThumbIds.get(found);
                        // Deselect path: remove the stored entry, and in page-edit mode free its
                        // page slot so the next pick can reuse it.
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, item);

                        if (m_bPageProduct) {
                            if (item.Type == 0) {
                                _photo.m_bSelected = false;
                            } else {
                                _sns_photo.m_bSelected = false;
                            }
                            select_Image_status.get(item.PageNo).set(item.ImageNo, false);
                        }

                    } else {
                        int nWidth, nHeight;
                        String strImageType;
                        String strUrl;
                        long lSize;
                        String strPhotoPath;
                        if (selectedId.Type == 0) {
                            // Dimensions are read from the file only when they are still unknown,
                            // so repeated taps do not reread the file.
                            if (_photo.m_nWidth == 0 || _photo.m_nHeight == 0) {
                                _photo.setImageSizeFromFile();
                                _photo.m_strPhotoDate = GlobalFunction.getPhotoDate(_photo.m_strFullPath);
                            }

                            nWidth = _photo.m_nWidth;
                            nHeight = _photo.m_nHeight;
                            strImageType = _photo.m_strFileExtension;
                            strUrl = _photo.m_strFullPath;
                            strPhotoPath = _photo.m_strFullPath;
                            lSize = _photo.m_lSize;
                        } else {
                            nWidth = _sns_photo.m_nWidth;
                            nHeight = _sns_photo.m_nHeight;
                            strImageType = _sns_photo.m_strFileExtension;
                            // The SNS local path is the source's folder plus the file name; the
                            // thumbnail is saved next to it with a "_.jpg" suffix.
                            strUrl = GlobalConst.PHOTO_FROM_SNS_DIR[selectedId.Type];
                            strUrl += _sns_photo.m_strName;

                            strPhotoPath = _sns_photo.m_strOriginalUrl;

                            // The download runs in the background and does not hold up the checks
                            // below.
                            new DownloadThumbnail(_sns_photo.m_strSmallUrl, strUrl + "_.jpg").execute();

                            // SNS photos have no known byte size, so they are given exactly 30 MB
                            // (31457280 bytes), which passes the at-most-30 MB check because it
                            // uses <=.
                            lSize = 30L * 1024 * 1024;
                        }
                        // A negative dimension marks the file as UNKNOWN, so it then fails the
                        // format check and is shown with the "PNG" reason.
                        if (nWidth < 0 || nHeight < 0) {
                            strImageType = "UNKNOWN";
                        }
                        // Once the list already holds IMG_COUNT entries, any new pick is refused
                        // with an alert and nothing changes.
                        if (IMG_COUNT != 0) {
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                return;
                            }
                        }

                        // 페이지편집에서 넘어왔을 경우 페이지의 최소해상도를 고려해야한다.
                        // 검사 내용 : 지원하지 않는 형식, 최대해상도, 30M 초과, 최소해상도 미만
                        if (m_bPageProduct) {
                            int NewPageNo = 0;
                            int NewImageNo = 0;

                            boolean isFound = false;
                            // Scans the pages in order for the first free slot. For example, the
                            // grid [[true, false], [false]] gives page 0, image 1.
                            for(int ip = 0; ip < select_Image_status.size(); ip++) {
                                for(int im = 0; im < select_Image_status.get(ip).size(); im++) {
                                    if(select_Image_status.get(ip).get(im) == false) {
                                        NewPageNo = ip;
                                        NewImageNo = im;
                                        isFound = true;
                                        break;
                                    }
                                }
                                if(isFound) {
                                    break;
                                }
                            }
                            // With every slot filled there is nowhere to place the photo, so the
                            // tap does nothing.
                            if (!isFound) {
                                return;
                            }
                            // The slot's own minimum replaces MIN_WIDTH and MIN_HEIGHT in
                            // page-edit mode, and no width/height swap is done here.
                            int minWid = MinWidHet.get(NewPageNo).get(NewImageNo).MinWidth;
                            int minHet = MinWidHet.get(NewPageNo).get(NewImageNo).MinHeight;

                            PhotoCheckDlg Dlg = new PhotoCheckDlg(ImageZoomViewerActivity.this);
                            Dlg.mFromSNS = selectedId.Type == 0 ? false : true;
                            Dlg.recommand_width = minWid;
                            Dlg.recommand_height = minHet;
                            Dlg.photo_width = nWidth;
                            Dlg.photo_height = nHeight;
                            Dlg.ALLOW_LOW = m_bAllowException;

                            // Copied into effectively final locals so the dismiss listener can
                            // capture them.
                            int finalNewPageNo = NewPageNo;
                            int finalNewImageNo = NewImageNo;

                            final GalleryContents.GalleryFile finalPhoto = _photo;
                            final SNSContents.SNSImageFile finalPhoto1 = _sns_photo;

                            // A failed check only shows the dialog; the photo is committed here,
                            // marked IsLow, and only if the dialog reports mIsDirty. The rows are
                            // redrawn either way.
                            Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // 대화창을 닫을때 선택된 상태라면 아래의 작업을 모두 한다.
                                    if (((PhotoCheckDlg) dialog).mIsDirty) {
                                        if (selectedId.Type == 0) {
                                            finalPhoto.m_bSelected = true;
                                        } else {
                                            finalPhoto1.m_bSelected = true;
                                        }
                                        selectedId.PageNo = finalNewPageNo;
                                        selectedId.ImageNo = finalNewImageNo;
                                        selectedId.IsLow = true;

                                        PhotoImageContents.selectedThumbIds.add(selectedId);
                                        select_Image_status.get(finalNewPageNo).set(finalNewImageNo, true);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                            // The checks run in a fixed order (format, over 13000 px on a side,
                            // over 30 MB, below the slot minimum). The first failure fills the
                            // dialog with one path and a reason code, shows it in single-photo
                            // mode, and returns.
                            if (!(strImageType.toLowerCase().equals("jpg") || strImageType.toLowerCase().equals("jpeg") || strImageType.toLowerCase().equals("png") || strImageType.toLowerCase().equals("heic") || strImageType.toLowerCase().equals("heif"))) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("PNG");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            if (!(nWidth <= 13000 && nHeight <= 13000)) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("HIGH");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            if (!(lSize <= 30L * 1024 * 1024)) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("SIZE");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            if (!(nWidth >= minWid && nHeight >= minHet)) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("LOW");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            // Every check passed, so the photo is committed at once with IsLow
                            // false, and its slot is marked as filled.
                            if (selectedId.Type == 0) {
                                _photo.m_bSelected = true;
                            } else {
                                _sns_photo.m_bSelected = true;
                            }

                            selectedId.PageNo = NewPageNo;
                            selectedId.ImageNo = NewImageNo;
                            selectedId.IsLow = false;

                            PhotoImageContents.selectedThumbIds.add(selectedId);
                            select_Image_status.get(NewPageNo).set(NewImageNo, true);
                        }

                        else {
                            // The dimensions are swapped so nWidth is the shorter side, which
                            // makes the check ignore orientation. For example, 4000x3000 becomes
                            // 3000x4000 and is then tested against MIN_WIDTH and MIN_HEIGHT.
                            if (nWidth > nHeight) {
                                int tmp = nWidth;
                                nWidth = nHeight;
                                nHeight = tmp;
                            }

                            PhotoCheckDlg Dlg = new PhotoCheckDlg(ImageZoomViewerActivity.this);
                            Dlg.mFromSNS = selectedId.Type == 0 ? false : true;
                            Dlg.recommand_width = MIN_WIDTH;
                            Dlg.recommand_height = MIN_HEIGHT;
                            Dlg.photo_width = nWidth;
                            Dlg.photo_height = nHeight;
                            Dlg.ALLOW_LOW = m_bAllowException;

                            // 대화창을 닫을때
                            final GalleryContents.GalleryFile finalPhoto = _photo;
                            final SNSContents.SNSImageFile finalPhoto1 = _sns_photo;

                            // Unlike page-edit mode, no PageNo or ImageNo is set, and the rows are
                            // redrawn only when the dialog accepted the photo.
                            Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // 대화창을 닫을때 선택된 상태라면 아래의 작업을 모두 한다.
                                    if (((PhotoCheckDlg) dialog).mIsDirty) {
                                        if (selectedId.Type == 0) {
                                            finalPhoto.m_bSelected = true;
                                        } else {
                                            finalPhoto1.m_bSelected = true;
                                        }
                                        selectedId.IsLow = true;
                                        PhotoImageContents.selectedThumbIds.add(selectedId);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                            // Same check order and reason codes as in page-edit mode, but the
                            // limits are the activity-wide MIN_WIDTH and MIN_HEIGHT.
                            if (!(strImageType.toLowerCase().equals("jpg") || strImageType.toLowerCase().equals("jpeg") || strImageType.toLowerCase().equals("png") || strImageType.toLowerCase().equals("heic") || strImageType.toLowerCase().equals("heif"))) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("PNG");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            if (!(nWidth <= 13000 && nHeight <= 13000)) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("HIGH");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            if (!(lSize <= 30L * 1024 * 1024)) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("SIZE");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }
                            if (!(nWidth >= MIN_WIDTH && nHeight >= MIN_HEIGHT)) {
                                Dlg.mSelThumsArray.add(strPhotoPath);
                                Dlg.mSelReasons.add("LOW");
                                Dlg.selectOneMode = true;
                                Dlg.show();
                                return;
                            }

                            // Direct commit without a dialog: IsLow keeps whatever value a new
                            // SelThumb starts with.
                            if (selectedId.Type == 0) {
                                _photo.m_bSelected = true;
                            } else {
                                _sns_photo.m_bSelected = true;
                            }

                            PhotoImageContents.selectedThumbIds.add(selectedId);
                        }
                        // Single-photo mode closes the screen as soon as the first photo is
                        // committed directly; picks that go through a dialog return earlier and do
                        // not reach this check.
                        if(IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                            onBackPressed();
                            return;
                        }
                    }
                    // Redraws the rows so the button label and overlays reflect the add or remove.
                    mAdapter.notifyDataSetChanged();
                }
            });


            return contentView;
        }

    }


    /**
     * Scales each loaded bitmap to 300 dp wide and keeps its aspect ratio. For example, if 300 dp
     * is 900 px, a 3000x2000 source becomes 900x600.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = GlobalFunction.dip2px(ImageZoomViewerActivity.this, 300);

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, (int) (((float) targetWidth / source.getWidth()) * source.getHeight()), false);
            // Picasso requires the source to be recycled when a new bitmap is returned, and must
            // not be recycled when the same one comes back.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "transformation" + " desiredWidth";
        }
    };

    /**
     * In page-edit mode the updated slot grid is returned under the same SelectStatus key it
     * arrived with; otherwise only RESULT_OK is set, since selections live in the shared
     * PhotoImageContents list.
     */
    @Override
    public void onBackPressed() {

        if (this.m_bPageProduct) {
            Intent intent = new Intent();
            intent.putExtra("SelectStatus", select_Image_status);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The arrows change m_nCurPos first and then move the gallery there; they are hidden at the
     * ends by the selection listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                onBackPressed();
                break;
            case R.id.btnGoPrev:
                setChangeGallery(--m_nCurPos);
                break;
            case R.id.btnGoNext:
                setChangeGallery(++m_nCurPos);
                break;
        }
    }

    /**
     * Downloads an SNS thumbnail to a local file while a progress layout is shown, then redraws
     * the gallery rows.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public String imageUrl;
        public String filePath;
        public int success = 0;

        public DownloadThumbnail(String imageUrl, String filePath) {
            this.imageUrl = imageUrl;
            this.filePath = filePath;
        }

        /**
         * Runs on the UI thread before the download; applyLayout is shown only if this layout
         * contains it.
         */
        protected void onPreExecute() {
            success = 0;
            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
            }
        }

        protected Void doInBackground(Void... voids) {
            // An existing file is reused, so tapping the same SNS photo again does not download it
            // a second time.
            if (!new File(filePath).exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        /**
         * Runs on the UI thread after the download, so the rows can be redrawn and the overlay
         * hidden directly.
         */
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
            setGalleryAdapter();
            if (findViewById(R.id.applyLayout) != null) {
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

}
