/*
 * Shows a swipeable full-screen gallery of photos, taken either from the local gallery or from one
 * SNS source, and lets the user select or deselect each one for printing. onCreate reads the
 * intent extras, finds the starting position and binds ZoomFilpImageAdapter to the
 * OneFlingGallery. getView loads each photo through Picasso and wires a select button whose
 * handler updates the shared PhotoImageContents.selectedThumbIds list. Photos that fail format,
 * size or resolution checks go through PhotoCheckDlg, and the selection is committed on its
 * dismissal. In page-product mode, per-page slot flags are filled in and handed back to the caller
 * when the screen closes.
 */
package fenralix.app.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.PhotoCheckDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class ImageZoomViewerAiroActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gallery position currently shown; kept in step with swipes by the selection listener and
     * with the Prev and Next buttons by onClick.
     */
    int m_nCurPos = 0;
    /**
     * 0 selects local gallery files; any other value is used as an index into
     * PhotoImageContents.SNS and GlobalConst.PHOTO_FROM_SNS_DIR.
     */
    int m_nFromSNS;
    /**
     * Maximum number of selections; 0 means no limit is enforced.
     */
    int IMG_COUNT = 0;
    /**
     * Indices into GalleryContents.galleryFiles or into the chosen SNS file vector, in display
     * order.
     */
    ArrayList<Integer> m_arrFileIndexs = new ArrayList<>();
    /**
     * Per-page list of slot flags, where true means the slot already holds a photo; a null value
     * here puts the screen in default (non page-product) mode.
     */
    public ArrayList<ArrayList<Boolean>> select_Image_status = new ArrayList<>();
    /**
     * Minimum width and height per page slot, laid out parallel to select_Image_status.
     */
    public ArrayList<ArrayList<MinWidthHeightInfo>> MinWidHet = new ArrayList<>();
    /**
     * Thresholds used in default mode, compared against the photo after its shorter side has been
     * placed in width.
     */
    private int MIN_WIDTH = 0;
    private int MIN_HEIGHT = 0;
    /**
     * File index to open on, matched against m_arrFileIndexs in onCreate.
     */
    int id;

    private OneFlingGallery mGallery;
    ZoomFilpImageAdapter mAdapter;

    boolean m_bPageProduct = false;
    /**
     * Passed to PhotoCheckDlg as ALLOW_LOW; defaults to true when the extra is missing.
     */
    boolean m_bAllowException = true;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_image_zoom_airo_viewer);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setGravity(Gravity.CENTER);

        m_nFromSNS = getIntent().getIntExtra("FromSNS", 0);
        IMG_COUNT = getIntent().getIntExtra("IMG_COUNT", 0);
        m_arrFileIndexs = (ArrayList<Integer>)getIntent().getSerializableExtra("ImageList");
        select_Image_status = (ArrayList<ArrayList<Boolean>>) getIntent().getSerializableExtra("SelectStatus");
        // The presence of the SelectStatus extra alone decides the mode, so callers that want page
        // slots filled must send it.
        if (select_Image_status == null) {
            m_bPageProduct = false;
        } else {
            m_bPageProduct = true;
        }

        MinWidHet = (ArrayList<ArrayList<MinWidthHeightInfo>>)getIntent().getSerializableExtra("MinWidHet");
        id = getIntent().getIntExtra("Sel", 0);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
        m_bAllowException = getIntent().getBooleanExtra("ALLOW_EXCEPTION", true);;

        // Turns the requested file index into a gallery position; if no entry matches, the viewer
        // opens at position 0.
        for (int i=0;i<m_arrFileIndexs.size();i++) {
            if (id == m_arrFileIndexs.get(i)) {
                m_nCurPos = i;
                break;
            }
        }

        // initView must run first because it assigns mGallery, which setGalleryAdapter and
        // setChangeGallery both use.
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
        // Keeps m_nCurPos in step when the user swipes, and hides Prev at position 0 and Next at
        // the last position, so the buttons never step outside the list.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                m_nCurPos = position;
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                findViewById(R.id.btnGoPrev).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNext).setVisibility(View.VISIBLE);
                if (position == 0) {
                    findViewById(R.id.btnGoPrev).setVisibility(View.GONE);
                }
                if (position == m_arrFileIndexs.size() - 1) {
                    findViewById(R.id.btnGoNext).setVisibility(View.GONE);
                }
                // Rebinds the visible items so that the selection state in the button and the
                // overlay reflects the shared list after a page change.
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Moves the gallery and refreshes the items; does nothing until initView has created mGallery.
     */
    private void setChangeGallery(int aCurPos){
        if (mGallery != null) {
            mGallery.setSelection(aCurPos);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls, such as the one after a
     * thumbnail download, only refresh it.
     */
    private void setGalleryAdapter(){
        if (mAdapter == null) {
            mAdapter = new ZoomFilpImageAdapter(this, m_arrFileIndexs);
            mGallery.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // In page-product mode, the updated slot flags go back to the caller; selectedThumbIds is
        // a static shared list and needs no return.
        if (m_bPageProduct) {
            Intent i = new Intent();
            i.putExtra("SelectStatus", select_Image_status);
            setResult(RESULT_OK, i);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                onBackPressed();
                break;

            case R.id.btnGoPrev:
                // Relies on the Prev button being hidden at position 0, so the position does not
                // go below zero.
                m_nCurPos--;
                setChangeGallery(m_nCurPos);
                break;

            case R.id.btnGoNext:
                m_nCurPos++;
                setChangeGallery(m_nCurPos);
                break;
        }
    }

    /**
     * Scales each loaded bitmap to a width of 300 dp while keeping its aspect ratio, for example
     * 1200x900 with a target of 900 px gives a height of 900/1200*900 = 675.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            int desiredWidth = GlobalFunction.dip2px(ImageZoomViewerAiroActivity.this, 300);

            int targetHeight = (int) ((float) desiredWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, targetHeight, false);
            // Picasso expects a transformation to recycle its input when it returns a new bitmap;
            // the same instance must not be recycled because it is the one returned.
            if (result != source) {
                source.recycle();
            }

            return result;
        }

        // A constant key, so every image processed by this transformation shares one cache
        // identity.
        @Override public String key() {return "transformation" + " desiredWidth";}
    };

    /**
     * Builds one page per file index, reading the selection state from
     * PhotoImageContents.selectedThumbIds on each bind.
     */
    public class ZoomFilpImageAdapter extends BaseAdapter {
        private Context context;
        private ImageLoader imageLoader;

        private DisplayImageOptions options;
        private ArrayList<Integer> arrImage = null;
        private int MARGIN = 0;

        public ZoomFilpImageAdapter(Context context, ArrayList<Integer> arrImage) {
            this.imageLoader = ImageLoader.getInstance();
            this.context = context;
            this.arrImage = arrImage;

            // Display options disable memory and disk caching and downsample by powers of two;
            // they become the defaults of the global ImageLoader configured below.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.stub)
                    .showImageForEmptyUri(R.drawable.no_image_camera)
                    .showImageOnFail(R.drawable.no_image_camera)
                    .cacheInMemory(false).cacheOnDisc(false)
                    .considerExifParams(true).resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new SimpleBitmapDisplayer())
                    .handler(new Handler()).build();

            // Configures the ImageLoader singleton with a weak-reference memory cache and a 100 MB
            // disk cache each time an adapter is created.
            imageLoader.init(new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build());

            // Converts 18 dp to pixels for the current screen density.
            MARGIN = Utils.convertDipToPixels(context, 18);
        }

        @Override
        public int getCount() {
            return arrImage.size();
        }

        @Override
        public Object getItem(int position) {
            return arrImage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is passed in, so every field below must be reset
            // on each bind.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_zoom_image, null);
            }
            String thumburl;

            // Identifies the photo by source type and thumbnail id, the same key the click handler
            // uses to look up and remove selections.
            SelThumb _thumb = new SelThumb();
            _thumb.Type = m_nFromSNS;
            if (m_nFromSNS == 0) {
                GalleryContents.GalleryFile galleryItem = GalleryContents.galleryFiles.elementAt(arrImage.get(position));
                thumburl = "file://" + galleryItem.m_strFullPath;
                _thumb.ThumbIds = galleryItem.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile snsItem = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(arrImage.get(position));
                thumburl = snsItem.m_strOriginalUrl;
                _thumb.ThumbIds = snsItem.m_lThumbnailId;
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            Picasso.get()
                    .load(thumburl)
                    .transform(transformation)
                    .into(imageView);

            final Button btn = (Button)convertView.findViewById(R.id.bv_select);
            // getContains gives the index of a match in the shared list, or a negative value when
            // the photo is not selected.
            int sel = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, _thumb);
            // Selected photos show the fill and close overlays and a red button labelled to
            // cancel; unselected ones hide the overlays and show a purple select button.
            if (sel >= 0) {
                convertView.findViewById(R.id.iv_fill).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                btn.setBackgroundResource(R.drawable.btn_red_radius);
                btn.setText("선택취소");
            } else {
                convertView.findViewById(R.id.iv_fill).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_close).setVisibility(View.GONE);
                btn.setBackgroundResource(R.drawable.btn_purple_radius);
                btn.setText("사진선택");
            }

            // The position is stored on the button because recycled views are rebound, so the
            // handler reads the position of the latest bind and not the one that was captured.
            btn.setTag(position);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = (int)v.getTag();
                    String full_path;
                    final SelThumb selected_thumb = new SelThumb();
                    selected_thumb.Type = m_nFromSNS;
                    GalleryContents.GalleryFile image_File;
                    SNSContents.SNSImageFile Image_File;
                    int m_nWidth = 0;
                    int m_nHeight = 0;
                    String FileExt = "";
                    long dwFileSize = 0;
                    if (m_nFromSNS == 0) {
                        image_File= GalleryContents.galleryFiles.elementAt(m_arrFileIndexs.get(pos));
                        Image_File = null;
                        selected_thumb.ThumbIds = image_File.m_lThumbnailId;
                    } else {
                        image_File= null;
                        Image_File = PhotoImageContents.SNS.elementAt(m_nFromSNS).SNSFiles.elementAt(m_arrFileIndexs.get(pos));
                        selected_thumb.ThumbIds = Image_File.m_lThumbnailId;
                    }

                    // A second tap on a selected photo removes it; otherwise the photo goes
                    // through the checks and may be added.
                    int sel = PhotoImageContents.getContains(PhotoImageContents.selectedThumbIds, selected_thumb);
                    if (sel >= 0) {
                        SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(sel);
                        PhotoImageContents.Remove(PhotoImageContents.selectedThumbIds, selThumb);
                        if (m_bPageProduct == true) {
                            if (selThumb.Type == 0) {
                                image_File.m_bSelected = false;
                            } else {
                                Image_File.m_bSelected = false;
                            }
                            // Frees the page slot recorded in the removed entry, so the next
                            // selection can reuse it.
                            select_Image_status.get(selThumb.PageNo).set(selThumb.ImageNo, false);
                        }
                    } else {
                        if (selected_thumb.Type == 0) {
                            // Reads the size and photo date from the file only when they are not
                            // yet known.
                            if ((image_File.m_nWidth == 0) || (image_File.m_nHeight == 0)) {
                                image_File.setImageSizeFromFile();
                                image_File.m_strPhotoDate = GlobalFunction.getPhotoDate(image_File.m_strFullPath);
                            }
                            m_nWidth = image_File.m_nWidth;
                            m_nHeight = image_File.m_nHeight;
                            FileExt = image_File.m_strFileExtension;
                            full_path = image_File.m_strFullPath;
                            full_path = image_File.m_strFullPath;
                            dwFileSize = image_File.m_lSize;
                        } else {
                            m_nWidth = Image_File.m_nWidth;
                            m_nHeight = Image_File.m_nHeight;
                            FileExt = Image_File.m_strFileExtension;
                            String thumb_url = GlobalConst.PHOTO_FROM_SNS_DIR[selected_thumb.Type] + Image_File.m_strName;
                            full_path = Image_File.m_strOriginalUrl;
                            // Starts a background download of the SNS small image into the local
                            // SNS folder; the selection logic carries on without waiting for it to
                            // finish.
                            DownloadThumbnail mTask = new DownloadThumbnail(Image_File.m_strSmallUrl, thumb_url+"_.jpg");
                            mTask.execute();
                            // SNS items get exactly the SIZE threshold, and since that check uses
                            // a strict greater-than, they never trigger the SIZE reason.
                            dwFileSize = 31457280;
                        }
                        // A negative dimension marks the format as UNKNOWN, which then fails the
                        // extension check below and shows the PNG reason.
                        if (m_nWidth < 0 || m_nHeight < 0) {
                            FileExt = "UNKNOWN";
                        }

                        // Once the count reaches IMG_COUNT, an alert asks for that number of
                        // photos and nothing is added; a limit of 0 skips this check.
                        if (IMG_COUNT != 0) {
                            if (PhotoImageContents.selectedThumbIds.size() == IMG_COUNT) {
                                ShowAlertDialog(IMG_COUNT + "장의 사진을 선택해 주십시오.");
                                return;
                            }
                        }

                        if (m_bPageProduct == true) {
                            boolean isFound = false;
                            int page_no = 0, image_no = 0;

                            // Scans pages in order and slots within each page for the first empty
                            // slot; if every slot is filled, page 0 and slot 0 are used.
                            for (int k=0;k<select_Image_status.size();k++) {
                                for (int n=0;n<select_Image_status.get(k).size();n++) {
                                    if (select_Image_status.get(k).get(n) == false) {
                                        page_no = k; image_no = n;
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (isFound) {
                                    break;
                                }
                            }
                            final int finalPageNo = page_no;
                            final int finalImageNo = image_no;

                            int width = MinWidHet.get(page_no).get(image_no).MinWidth;
                            int height = MinWidHet.get(page_no).get(image_no).MinHeight;

                            PhotoCheckDlg checkDlg = new PhotoCheckDlg(ImageZoomViewerAiroActivity.this);
                            if (selected_thumb.Type == 0 ) {
                                checkDlg.mFromSNS = false;
                            } else {
                                checkDlg.mFromSNS = true;
                            }
                            checkDlg.recommand_width = width;
                            checkDlg.recommand_height = height;
                            checkDlg.photo_width = m_nWidth;
                            checkDlg.photo_height = m_nHeight;
                            checkDlg.ALLOW_LOW = m_bAllowException;
                            final GalleryContents.GalleryFile finalGalleryFile = image_File;
                            final SNSContents.SNSImageFile finalImage_File = Image_File;
                            // The photo is committed only if the dialog reports mIsDirty, and it
                            // is then flagged as low quality; either way the list is refreshed.
                            checkDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                    if (dlg.mIsDirty == true) {
                                        if (selected_thumb.Type == 0) {
                                            finalGalleryFile.m_bSelected = true;
                                        } else {
                                            finalImage_File.m_bSelected = true;
                                        }

                                        selected_thumb.PageNo = finalPageNo;
                                        selected_thumb.ImageNo = finalImageNo;
                                        selected_thumb.IsLow = true;
                                        PhotoImageContents.selectedThumbIds.add(selected_thumb);

                                        select_Image_status.get(finalPageNo).set(finalImageNo, true);
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            // Only the first failing check is reported, in this order: unsupported
                            // extension, either side above 13000, file size over the limit, then
                            // either side below the minimum for the slot.
                            if (!(FileExt.toLowerCase().equals("jpg")) && !(FileExt.toLowerCase().equals("jpeg")) &&!(FileExt.toLowerCase().equals("png")) &&!(FileExt.toLowerCase().equals("heic")) &&!(FileExt.toLowerCase().equals("heif"))) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("PNG");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else if (m_nWidth > 13000 || m_nHeight > 13000) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("HIGH");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else if (dwFileSize > 31457280) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("SIZE");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else if (m_nWidth < width || m_nHeight < height) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("LOW");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            }

                            // Every check passed, so the photo takes the free slot directly with
                            // IsLow set to false.
                            if (selected_thumb.Type == 0) {
                                image_File.m_bSelected = true;
                            } else {
                                Image_File.m_bSelected = true;
                            }
                            selected_thumb.PageNo = page_no;
                            selected_thumb.ImageNo = image_no;
                            selected_thumb.IsLow = false;
                            PhotoImageContents.selectedThumbIds.add(selected_thumb);

                            select_Image_status.get(page_no).set(image_no, true);
                        } else { //디폴트인경우
                            // Puts the shorter side into width, for example 4000x3000 becomes
                            // 3000x4000, so the photo's orientation does not matter against
                            // MIN_WIDTH and MIN_HEIGHT.
                            if (m_nWidth > m_nHeight) {
                                int tmp = m_nWidth;
                                m_nWidth = m_nHeight;
                                m_nHeight = tmp;
                            }
                            final SelThumb thumb = selected_thumb;
                            PhotoCheckDlg checkDlg = new PhotoCheckDlg(ImageZoomViewerAiroActivity.this);
                            if (thumb.Type == 0 ) {
                                checkDlg.mFromSNS = false;
                            } else {
                                checkDlg.mFromSNS = true;
                            }
                            checkDlg.recommand_width = MIN_WIDTH;
                            checkDlg.recommand_height = MIN_HEIGHT;
                            checkDlg.photo_width = m_nWidth;
                            checkDlg.photo_height = m_nHeight;
                            checkDlg.ALLOW_LOW = m_bAllowException;
                            final GalleryContents.GalleryFile finalGalleryFile = image_File;
                            final SNSContents.SNSImageFile finalImage_File = Image_File;
                            checkDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoCheckDlg dlg = (PhotoCheckDlg) dialog;
                                    // Unlike the page-product listener, this one refreshes the
                                    // list only when the photo was accepted.
                                    if (dlg.mIsDirty == true) {
                                        if (thumb.Type == 0) {
                                            finalGalleryFile.m_bSelected = true;
                                        } else {
                                            finalImage_File.m_bSelected = true;
                                        }
                                        thumb.IsLow = true;
                                        PhotoImageContents.selectedThumbIds.add(thumb);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            if (!(FileExt.toLowerCase().equals("jpg")) && !(FileExt.toLowerCase().equals("jpeg")) &&!(FileExt.toLowerCase().equals("png")) &&!(FileExt.toLowerCase().equals("heic")) &&!(FileExt.toLowerCase().equals("heif"))) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("PNG");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else if (m_nWidth > 13000 || m_nHeight > 13000) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("HIGH");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else if (dwFileSize > 31457280) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("SIZE");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else if (m_nWidth < MIN_WIDTH || m_nHeight < MIN_HEIGHT) {
                                checkDlg.mSelThumsArray.add(full_path);
                                checkDlg.mSelReasons.add("LOW");
                                checkDlg.selectOneMode = true;
                                checkDlg.show();
                                return;
                            } else {
                                if (selected_thumb.Type == 0) {
                                    image_File.m_bSelected = true;
                                } else {
                                    Image_File.m_bSelected = true;
                                }
                                PhotoImageContents.selectedThumbIds.add(thumb);
                            }
                        }

                        // Single-photo requests close the viewer as soon as a photo is added
                        // directly; selections made through the dialog return earlier and do not
                        // reach this point.
                        if (IMG_COUNT == 1 && PhotoImageContents.selectedThumbIds.size() == 1) {
                            onBackPressed();
                            return;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Downloads an SNS image to a local path while showing the applyLayout overlay, then refreshes
     * the gallery.
     */
    private class DownloadThumbnail extends AsyncTask<Void, Void, Void> {
        public int success;
        public String imageUrl, filePath;
        public DownloadThumbnail(String aImageUrl, String aFilePath) {
            imageUrl = aImageUrl;
            filePath = aFilePath;
        }

        @Override
        protected void onPreExecute() {
            success = 0;
            if (findViewById(R.id.applyLayout)!=null)
                findViewById(R.id.applyLayout).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            File dstFile = new File(filePath);
            // An existing file at the target path is treated as already downloaded, so repeated
            // selections do not fetch the image again.
            if (!dstFile.exists()) {
                Utils.downloadImage_with_Get(imageUrl, filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Refreshes the adapter through setGalleryAdapter, which only notifies the adapter
            // because it already exists by now.
            setGalleryAdapter();
            if (findViewById(R.id.applyLayout)!=null)
                findViewById(R.id.applyLayout).setVisibility(View.GONE);
            runOnUiThread(new Runnable() {
                public void run() { }
            });
        }
    }
}
