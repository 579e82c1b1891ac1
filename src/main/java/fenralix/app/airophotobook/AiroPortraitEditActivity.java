/*
 * Shows a finished photobook with a choice of alternative covers, then either saves it to the cart
 * or opens it in the full editor. On creation, TaskLoadData fetches design, category, layout and
 * cover-range data in the background; initView then fills the header, and half a second later
 * mLoadPreview fills a flipper with one image per cover choice and a strip of page images. Swiping
 * the flipper sets mSelectedPosition. Saving, or returning with RESULT_OK from the design update
 * screen, rebuilds page 0 with the chosen cover layout and face-centred crops before
 * TaskSavePhotoBook or TaskGotoEdit runs. The book and its page templates live in static fields
 * that must be assigned before this activity starts, and they are passed on through the next
 * screen's static fields.
 */
package fenralix.app.airophotobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseAppCompactActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newphotobook.BookConfig;
import fenralix.app.newphotobook.NewPhotoBookPageTemplate;
import fenralix.app.newphotobook.PhotoBookDesignServerXML;
import fenralix.app.newphotobook.PhotoBookDesignUpdateActivity;
import fenralix.app.newphotobook.PhotoBookEditActivity;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotobook.PhotoBookSubXmlServer;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.ViewFlipperAction;

public class AiroPortraitEditActivity extends BaseAppCompactActivity implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {
    private LinearLayout mLayoutPreview;
    /**
     * Alternative cover designs from the "CoverList" intent extra; flipper position k (k >= 1)
     * uses entry k - 1, and position 0 keeps the book's existing cover.
     */
    private ArrayList<DesignInfo.ConfigItemInfo> mCoverList;
    /**
     * Book being shown, read by initView, the tasks and the save path, so the caller must set it
     * before this activity is created; it is handed on by reference to the next screens.
     */
    public static PhotoBookInfo mCurPhotoBook = null;
    /**
     * Page templates of the book, with index 0 as the cover; the save and edit paths rewrite entry
     * 0 in place and pass this same vector to PhotoBookEditActivity.
     */
    public static Vector<NewPhotoBookPageTemplate> mPageListTemplate = null;

    ArrayList<BookConfig> mAllBookconfiges = new ArrayList<>();
    ArrayList<CoverRange> mAllCoverRangeInfos;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    /**
     * One list per entry of mDesignCategoryInfos, in the same order, so index i holds the designs
     * of category i; TaskLoadData clears and refills it.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
    LayoutInfo mLayoutInfo;
    private ArrayList<DesignInfo.ConfigItemInfo> mAllServerItems;
    private int CALL_DESIGN_UPDATE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airo_portrait_edit);

        // Views are wired only in initView, which runs from this task's onPostExecute after the
        // background load, so clicks do nothing until loading finishes.
        TaskLoadData taskSave = new TaskLoadData();
        taskSave.execute();
    }

    private void initView() {
        mCoverList = (ArrayList<DesignInfo.ConfigItemInfo>)getIntent().getSerializableExtra("CoverList");
        mLayoutPreview = (LinearLayout)findViewById(R.id.layoutPreview);
        mViewFlipper = findViewById(R.id.flipper);
        findViewById(R.id.imageBack).setOnClickListener(this);
        findViewById(R.id.txtEdit).setOnClickListener(this);
        findViewById(R.id.txtSave).setOnClickListener(this);


        // Header text is built as size, a hard or soft cover label chosen by the product's type
        // code "H", then the page count.
        String sPhotoBookType = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType) + " ";
        if (GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H"))
            sPhotoBookType += "하드커버";
        else
            sPhotoBookType += "소프트커버";

        sPhotoBookType += " | ";
        sPhotoBookType += mCurPhotoBook.m_nPageCnt + "페이지";

        DecimalFormat formatter = new DecimalFormat("#,##0");
        int nPrice = GlobalFunction.getPhotoBookPrice(this, mCurPhotoBook.m_nProductType);
        nPrice +=  GlobalFunction.getPhotoBookPaperPrice(this, mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper);
        // Each two pages beyond 24 add one page-price unit, using integer division; for example,
        // 30 pages give (30 - 24) / 2 = 3 units, and 25 pages give 0.
        nPrice += ((mCurPhotoBook.m_nPageCnt - 24) / 2) * GlobalFunction.getPhotoBookPagePrice(this, mCurPhotoBook.m_nProductType, mCurPhotoBook.m_nPaper);

        ((TextView)findViewById(R.id.txtInfo)).setText(Html.fromHtml("<font color='#ffffff'>"+sPhotoBookType+"</font>"+"  "+"<font color='#ffce29'>"+formatter.format(nPrice) + "원" + "</font>"));
        ((TextView)findViewById(R.id.txtTitle)).setText(mCurPhotoBook.m_sTitle);

        // The flipper and the page strip are filled 500 ms later on this activity's handler, after
        // the header is set.
        mLoadPreview.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.txtEdit:
                // The design update screen gets the same book object through its static field; its
                // result comes back to mStartForResult, which calls getResultProc.
                Intent intent = new Intent(this, PhotoBookDesignUpdateActivity.class);
                PhotoBookDesignUpdateActivity.mCurPhotoBook = mCurPhotoBook;
                intent.putExtra("fromairo", true);
                mStartForResult.launch(intent);
                break;
            case R.id.txtSave:
                // Position 0 keeps the current cover unchanged; any other position replaces page
                // 0's layout, background and photo slots with cover mCoverList[position - 1]
                // before saving.
                if(mSelectedPosition != 0) {
                    // Removing from the front until one item is left keeps only the last photo of
                    // page 0, in both the book's file list and the template's photo list, so the
                    // two stay index-aligned.
                    while (mCurPhotoBook.m_lstPhotoFiles.get(0).size() > 1) {
                        mCurPhotoBook.m_lstPhotoFiles.get(0).remove(0);
                    }
                    while (mPageListTemplate.get(0).mPhotoList.size() > 1) {
                        mPageListTemplate.get(0).mPhotoList.remove(0);
                    }


                    // resetLayout and resetBackground take the XML of the chosen cover;
                    // mListImageFrame and mListTextFrame below describe the new layout.
                    mPageListTemplate.get(0).resetLayout(this, mCoverList.get(mSelectedPosition - 1).layout_xml, mCoverList.get(mSelectedPosition - 1).deco_xml);
                    mPageListTemplate.get(0).resetBackground(this, mCoverList.get(mSelectedPosition - 1).background_xml);
                    for (int k = 0; k < mPageListTemplate.get(0).mListTextFrame.size(); k++) {
                        // Only the first text frame with this id receives the book title; other
                        // text frames keep the text the new layout gave them.
                        if (mPageListTemplate.get(0).mListTextFrame.get(k).id.equals("book_textbox_seneca")) {
                            mPageListTemplate.get(0).mListTextFrame.get(k).text = mCurPhotoBook.m_sTitle;
                            break;
                        }
                    }
                    // add photo files
                    for (int k = 0; k < (mPageListTemplate.get(0).mListImageFrame.size() - 1); k++) {
                        mCurPhotoBook.m_lstPhotoFiles.get(0).add(0, null);
                        mPageListTemplate.get(0).mPhotoList.add(0, null);
                    }

                    // Only the first selected thumbnail on page 0 is re-pointed at that last frame
                    // index, matching where the photo now sits.
                    for(int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                        PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(k);
                        if(thumb.PageNo == 0) {
                            thumb.ImageNo = mPageListTemplate.get(0).mListImageFrame.size() - 1;
                            break;
                        }
                    }

                    final NewPhotoBookPageTemplate _page = mPageListTemplate.get(0);
                    // For each photo with a file path, a crop centred on the mean centre of its
                    // detected faces is fitted to the frame's aspect ratio; photos without faces
                    // are left as they were.
                    for (int _i = 0; _i < _page.mPhotoList.size(); _i++) {
                        PhotoBookFile _photo = _page.mPhotoList.get(_i);
                        if (_photo != null) {
                            if (_photo.m_strFilePath != null && !_photo.m_strFilePath.isEmpty()) {
                                // A rotation of 90 or 270 degrees swaps width and height, so the
                                // crop is computed in the displayed orientation.
                                float _w = _photo.m_nRotation % 180 == 0 ? _photo.m_Width : _photo.m_Height;
                                float _h = _photo.m_nRotation % 180 == 0 ? _photo.m_Height : _photo.m_Width;

                                _photo.mAutoEditInfo.mWidth = _w;
                                _photo.mAutoEditInfo.mHeight = _h;

                                float _centerX = 0;
                                float _centerY = 0;

                                // The face centre is the average of each face rectangle's centre;
                                // for two faces centred at x = 1000 and x = 2000, _centerX is
                                // 1500.
                                if (_photo.mAutoEditInfo.mFaceList.size() > 0) {
                                    for (int _j = 0; _j < _photo.mAutoEditInfo.mFaceList.size(); _j++) {
                                        FaceArea _area = _photo.mAutoEditInfo.mFaceList.get(_j);
                                        float _ffx = _area.left + _area.width / 2.0f;
                                        float _ffy = _area.top + _area.height / 2.0f;

                                        _centerX += _ffx;
                                        _centerY += _ffy;
                                    }

                                    _centerX /= _photo.mAutoEditInfo.mFaceList.size();
                                    _centerY /= _photo.mAutoEditInfo.mFaceList.size();

                                    float _rw = _page.mListImageFrame.get(_i).width;
                                    float _rh = _page.mListImageFrame.get(_i).height;
                                    float _scale = 1.0f;

                                    // When the frame is narrower than the photo, full height is
                                    // kept and the width is cut; otherwise full width is kept and
                                    // the height is cut. For example, a 4000x3000 photo in a
                                    // 300x300 frame keeps height 3000 and a visible width of 3000.
                                    if (_rw / _rh < _w / _h) {
                                        _photo.mAutoEditInfo.mTop = 0;
                                        _photo.mAutoEditInfo.mBottom = _h;
                                        float _visibleW = _rw / _rh * _h;
                                        _photo.mAutoEditInfo.mLeft = _centerX - _visibleW / 2.0f;
                                        _photo.mAutoEditInfo.mRight = _photo.mAutoEditInfo.mLeft + _visibleW;
                                        // The window is shifted back inside the photo; in the
                                        // example, a centre of 3500 gives 2000..5000, which
                                        // exceeds 4000, so it becomes 1000..4000.
                                        if (_photo.mAutoEditInfo.mLeft < 0) {
                                            _photo.mAutoEditInfo.mLeft = 0;
                                            _photo.mAutoEditInfo.mRight = _visibleW;
                                        } else if (_photo.mAutoEditInfo.mRight > _w) {
                                            _photo.mAutoEditInfo.mRight = _w;
                                            _photo.mAutoEditInfo.mLeft = _w - _visibleW;
                                        }

                                        // _scale is photo pixels per frame unit; in the example,
                                        // 3000 / 300 = 10.
                                        _scale = _h / _rh;
                                    } else {
                                        _photo.mAutoEditInfo.mLeft = 0;
                                        _photo.mAutoEditInfo.mRight = _w;
                                        float _visibleH = _w / (_rw / _rh);
                                        _photo.mAutoEditInfo.mTop = _centerY - _visibleH / 2.0f;
                                        _photo.mAutoEditInfo.mBottom = _photo.mAutoEditInfo.mTop + _visibleH;
                                        if (_photo.mAutoEditInfo.mTop < 0) {
                                            _photo.mAutoEditInfo.mTop = 0;
                                            _photo.mAutoEditInfo.mBottom = _visibleH;
                                        } else if (_photo.mAutoEditInfo.mBottom > _h) {
                                            _photo.mAutoEditInfo.mBottom = _h;
                                            _photo.mAutoEditInfo.mTop = _h - _visibleH;
                                        }

                                        _scale = _w / _rw;
                                    }

                                    // The image rectangle extends past the frame by the
                                    // cropped-off margins divided by the scale; in the example,
                                    // left becomes x - 1000 / 10 = x - 100 and right becomes x +
                                    // 300 + 0 / 10.
                                    _photo.mImageLeft = _page.mListImageFrame.get(_i).x - _photo.mAutoEditInfo.mLeft / _scale;
                                    _photo.mImageTop = _page.mListImageFrame.get(_i).y - _photo.mAutoEditInfo.mTop / _scale;
                                    _photo.mImageBottom = _page.mListImageFrame.get(_i).y + _page.mListImageFrame.get(_i).height + (_h - _photo.mAutoEditInfo.mBottom) / _scale;
                                    _photo.mImageRight = _page.mListImageFrame.get(_i).x + _page.mListImageFrame.get(_i).width + (_w - _photo.mAutoEditInfo.mRight) / _scale;

                                    _photo.mIsAutoEdited = true;
                                    _page.mPhotoList.set(_i, _photo);
                                }
                            }
                        }
                    }
                }
                // Saving runs for every position; at position 0 the page templates go to the cart
                // unchanged.
                TaskSavePhotoBook task = new TaskSavePhotoBook();
                task.execute();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The app only finishes when the dialog reports mIsDirty on dismiss; the shared thumbnail
        // selection is then cleared so it does not carry into the next book.
        Confirm2Dlg dlg = new Confirm2Dlg(AiroPortraitEditActivity.this, "편집을 취소하고 메인으로\n이동하시겠습니까?", "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(((Confirm2Dlg)dialog).mIsDirty) {
                    PhotoImageContents.selectedThumbIds.clear();
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });
    }
    private ViewFlipper mViewFlipper;
    private ViewFlipperAction flipperAction;

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the result API requires.
     */
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK){
                        getResultProc();
                    }
                }
            });
    /**
     * Fills the flipper with mCoverList.size() + 1 cover previews named bookNo_cover_i.png, then
     * appends page previews named bookNo_page_i.png to mLayoutPreview; any exception is shown as
     * its stack trace in an alert.
     */
    private Handler mLoadPreview = new Handler() {
        public void handleMessage(Message msg) {
            try {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                String sPath = GlobalConst.PHOTOBOOK_PREVIEW_AIRO_PATH;

                // The flipper is emptied first, so a repeated message does not duplicate cover
                // views; mLayoutPreview is not emptied here.
                mViewFlipper.removeAllViews();

                for(int i = 0; i < mCoverList.size() + 1; i++) {
                    String sCoverImagePath = sPath +mCurPhotoBook.m_nBookNo+ "_cover_" + i + ".png";

                    View coverItem = vi.inflate(R.layout.dicabook_preview_node, null);
                    ImageView imgPreview = (ImageView) coverItem.findViewById(R.id.imgPreview);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imgPreview.setLayoutParams(lp);
                    mViewFlipper.addView(coverItem);

                    // Picasso scales each cover through the width-based transformation below;
                    // setAdjustViewBounds lets the view's height follow the scaled bitmap.
                    Picasso.get()
                            .load("file://" + sCoverImagePath)
                            .transform(transformation)
                            .into(imgPreview);
                    imgPreview.setAdjustViewBounds(true);
                }

                // The swipe handler is attached only after all cover views exist; it reports the
                // new index through onFlipperActionCallback.
                flipperAction = new ViewFlipperAction(AiroPortraitEditActivity.this, mViewFlipper);
                mViewFlipper.setOnTouchListener(flipperAction);

                // Page previews start at index 1 because page 0 is the cover, which is already
                // shown in the flipper.
                for (int i = 1; i < mPageListTemplate.size(); i++) {
                    String sImagePath = "";
                    if (i == 0) {
                        sImagePath = sPath + mCurPhotoBook.m_nBookNo + "_cover_" + i + ".png";
                    }
                    else {
                        sImagePath = sPath + mCurPhotoBook.m_nBookNo + "_page_" + i + ".png";
                    }

                    View previewItem = vi.inflate(R.layout.ai_preview_item, null);
                    ImageView imgPreview = (ImageView) previewItem.findViewById(R.id.imagePreview);
                    imageLoader.displayImage("file://" + sImagePath, imgPreview);
                    mLayoutPreview.addView(previewItem);
                }

            } catch (Exception e) {
                final StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                final String exceptionAsString = sw.toString();

                runOnUiThread(new Runnable() {
                    public void run() {
                        ShowAlertDialog(exceptionAsString);
                    }
                });
            }
        }
    };

    @Override
    public void onFlipperActionCallback(int position) {
        // Highlights the indicator at the flipper's position and dims the rest; only positions 0
        // to 4 match an indicator, so only those can become mSelectedPosition.
        for (int k = 0; k < mImageViewList.length; k++) {
            if (k == position) {
                ((ImageView)findViewById(mImageViewList[k])).setImageResource(R.drawable.icon_yello_circle);
                mSelectedPosition = position;
            } else {
                ((ImageView)findViewById(mImageViewList[k])).setImageResource(R.drawable.icon_purple_circle);
            }
        }
    }
    /**
     * Five indicator dots, so the index range of mImageViewList bounds the selectable cover
     * positions.
     */
    private int[] mImageViewList = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };

    /**
     * 0 means the book's own cover; k means mCoverList entry k - 1.
     */
    private int mSelectedPosition = 0;

    /**
     * Loads server design data off the main thread into this activity's fields, then calls
     * initView from onPostExecute under a non-cancelable loading dialog.
     */
    private class TaskLoadData extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(AiroPortraitEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PhotoBookDesignServerXML designServerXML = new PhotoBookDesignServerXML(AiroPortraitEditActivity.this, mCurPhotoBook.m_nProductType);
            mAllCoverRangeInfos = designServerXML.mAllServerRangeInfos;
            mDesignCategoryInfos = designServerXML.mDesignCategoryInfos;

            mDesignByCategory.clear();

            // Designs are grouped by matching category_code to each category's code; each matched
            // design also gets that category's discount event list.
            for (DesignCategoryInfo designcategory : designServerXML.mDesignCategoryInfos) {
                ArrayList<DesignInfo> itemdesigns = new ArrayList<>();
                for (DesignInfo design : designServerXML.mAllServerDesignInfos) {
                    if (designcategory.code.equals(design.category_code)) {
                        design.categoryDiscountEventList = designcategory.discountEventList;
                        itemdesigns.add(design);
                    }
                }
                mDesignByCategory.add(itemdesigns);
            }
            PhotoBookSubXmlServer ps = new PhotoBookSubXmlServer(AiroPortraitEditActivity.this, mCurPhotoBook.m_nProductType, "11");
            mLayoutInfo = ps.mLayoutInfo;
            // The server items are kept in mAllServerItems; the book configs come from the same
            // design XML object that was created above.
            AiroServerXML airoServerXML = new AiroServerXML(AiroPortraitEditActivity.this, mCurPhotoBook.m_nProductType);
            mAllServerItems = airoServerXML.mAllServerItems;
            mAllBookconfiges = designServerXML.mAllServerBookConfigInfos;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }
            // initView runs before the isCancelled check, so the screen is built even when the
            // task was cancelled.
            initView();
            if(isCancelled()) {
                return;
            }
        }
    }

    /**
     * Renders and writes the cover image, fills in the page size and cover spine offset from the
     * cover ranges, stores the book in the cart database, then opens the cart.
     */
    private class TaskSavePhotoBook extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;
        Bitmap coverBitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(AiroPortraitEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                NewPhotoBookPageTemplate coverTemplate = AiroPortraitEditActivity.mPageListTemplate.get(0);
                // The cover page is rendered at a factor of 2.0 from page template 0; failures
                // while rendering or writing are only printed, and the cart save still goes ahead.
                Bitmap coverPage = GlobalFunction.getNewPhotoBookCoverPage(AiroPortraitEditActivity.this, mCurPhotoBook, coverTemplate, 2.0f);

                // The file name is the collage prefix followed by the book number and ".png", so
                // saving the same book again overwrites its earlier image.
                File mSaveFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(mCurPhotoBook.m_nBookNo)));
                try (FileOutputStream fos = new FileOutputStream(mSaveFile)) {

                    coverPage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    coverPage.recycle();

                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For the range set whose id equals this product's code, the first range entry gives
            // the page size and the base width for the offset.
            for (CoverRange rangeinfo : mAllCoverRangeInfos) {
                if (rangeinfo.id.equals(GlobalFunction.getPhotoBookCode(mCurPhotoBook.m_nProductType))) {
                    int nSize = rangeinfo.rangeInfos.size() -1;
                    float fPreWidth = rangeinfo.rangeInfos.get(0).width;
                    mCurPhotoBook.mPageWidth = fPreWidth;
                    mCurPhotoBook.mPageHeight = rangeinfo.rangeInfos.get(0).height;
                    // Content pages are m_nPageCnt - 2; beyond the last range, the last entry is
                    // used. Otherwise the first entry whose range is at least that count is used;
                    // with ranges 20, 40, 60 and 30 pages, 28 picks the 40 entry, and the offset
                    // is its width minus the first entry's width.
                    if ((mCurPhotoBook.m_nPageCnt - 2) > rangeinfo.rangeInfos.get(nSize).range) {
                        mCurPhotoBook.m_fCoverXDeflection = rangeinfo.rangeInfos.get(nSize).width - fPreWidth;
                        mCurPhotoBook.m_sDeflection = rangeinfo.rangeInfos.get(nSize).img;
                        break;
                    }
                    for (int j = 0; j < rangeinfo.rangeInfos.size(); j++) {
                        if (((mCurPhotoBook.m_nPageCnt - 2) <=  rangeinfo.rangeInfos.get(j).range)) {
                            mCurPhotoBook.m_fCoverXDeflection = rangeinfo.rangeInfos.get(j).width - fPreWidth;
                            mCurPhotoBook.m_sDeflection = rangeinfo.rangeInfos.get(j).img;
                            break;
                        }
                    }
                }
            }

            // The cart entry and the editor share these page templates through
            // PhotoBookEditActivity's static field.
            PhotoBookEditActivity.mPageListTemplate = mPageListTemplate;
            DbAdapter mDbAdapter = new DbAdapter(AiroPortraitEditActivity.this);
            mDbAdapter.open();
            mDbAdapter.addNewPhotoBookCart(mCurPhotoBook);
            mDbAdapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }
            if(isCancelled()) {
                return;
            }
            // The thumbnail selection is cleared only after a save that was not cancelled, before
            // the cart screen replaces this one.
            PhotoImageContents.selectedThumbIds.clear();

            Intent intent = new Intent(AiroPortraitEditActivity.this, CartActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Resolves the cover design for the book in the background, then opens PhotoBookEditActivity
     * with the book and all loaded design data set on its static fields.
     */
    private class TaskGotoEdit extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(AiroPortraitEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For books of this design content, the cover design's items are rebuilt from the
            // server's "cover" items whose sort equals mSelectedPosition + 1, so position 0
            // matches sort "1".
            if (mCurPhotoBook.m_sDesign_BookContent.equals("airo_photobook")) {
                mCurPhotoBook.m_CoverDesign.items.clear();
                AiroServerXML airoServerXML = new AiroServerXML(AiroPortraitEditActivity.this, mCurPhotoBook.m_nProductType);
                airoServerXML.getConfigInfo();
                for (int j = 0; j < airoServerXML.mAllServerItems.size(); j++) {
                    DesignInfo.ConfigItemInfo item = airoServerXML.mAllServerItems.get(j);
                    if (item.type.equals("cover") && item.sort.equals(String.valueOf(mSelectedPosition + 1))) {
                        mCurPhotoBook.m_CoverDesign.items.add(item);
                    }
                }
            } else {
                // Other books take the first server design whose book_content equals the book's
                // cover design content; without a match, m_CoverDesign stays as it was.
                PhotoBookDesignServerXML designServerXML = new PhotoBookDesignServerXML(AiroPortraitEditActivity.this, mCurPhotoBook.m_nProductType);
                for (DesignInfo designInfo : designServerXML.mAllServerDesignInfos) {
                    if (mCurPhotoBook.m_sCoverDesign_BookContent.equals(designInfo.book_content)) {
                        mCurPhotoBook.m_CoverDesign = designInfo;
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }
            if(isCancelled()) {
                return;
            }
            // The editor's static fields are assigned just before the start, so it sees the data
            // loaded by TaskLoadData and the cover chosen here.
            Intent intent = new Intent(AiroPortraitEditActivity.this, PhotoBookEditActivity.class);
            PhotoBookEditActivity.mCurPhotoBook = mCurPhotoBook;
            intent.putExtra("fromcart", false);
            intent.putExtra("isfromairo", true);
            PhotoBookEditActivity.mAllBookconfiges = mAllBookconfiges;
            PhotoBookEditActivity.mAllCoverRangeInfos = mAllCoverRangeInfos;
            PhotoBookEditActivity.mDesignCategoryInfos = mDesignCategoryInfos;
            PhotoBookEditActivity.mDesignByCategory = mDesignByCategory;
            PhotoBookEditActivity.mLayoutInfo = mLayoutInfo;
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs after the design update screen returns RESULT_OK: it hands the page templates to the
     * editor, reapplies the selected cover to page 0 like the save path, and then starts
     * TaskGotoEdit.
     */
    public void getResultProc() {

        PhotoBookEditActivity.mPageListTemplate = mPageListTemplate;

        // Unlike the save path, only the crop rectangle in mAutoEditInfo is set here; the photo's
        // mImage bounds keep their previous values.
        if (mSelectedPosition != 0) {
            while (mCurPhotoBook.m_lstPhotoFiles.get(0).size() > 1) {
                mCurPhotoBook.m_lstPhotoFiles.get(0).remove(0);
            }
            while (mPageListTemplate.get(0).mPhotoList.size() > 1) {
                mPageListTemplate.get(0).mPhotoList.remove(0);
            }

            mPageListTemplate.get(0).resetLayout(this, mCoverList.get(mSelectedPosition - 1).layout_xml, mCoverList.get(mSelectedPosition - 1).deco_xml);
            mPageListTemplate.get(0).resetBackground(this, mCoverList.get(mSelectedPosition - 1).background_xml);
            for (int k = 0; k < mPageListTemplate.get(0).mListTextFrame.size(); k++) {
                if (mPageListTemplate.get(0).mListTextFrame.get(k).id.equals("book_textbox_seneca")) {
                    mPageListTemplate.get(0).mListTextFrame.get(k).text = mCurPhotoBook.m_sTitle;
                    break;
                }
            }
            // add photo files
            for (int k = 0; k < (mPageListTemplate.get(0).mListImageFrame.size() - 1); k++) {
                mCurPhotoBook.m_lstPhotoFiles.get(0).add(0, null);
                mPageListTemplate.get(0).mPhotoList.add(0, null);
            }

            for(int k = 0; k < PhotoImageContents.selectedThumbIds.size(); k++) {
                PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(k);
                if(thumb.PageNo == 0) {
                    thumb.ImageNo = mPageListTemplate.get(0).mListImageFrame.size() - 1;
                    break;
                }
            }

            final NewPhotoBookPageTemplate _page = mPageListTemplate.get(0);
            for (int _i = 0; _i < _page.mPhotoList.size(); _i++) {
                PhotoBookFile _photo = _page.mPhotoList.get(_i);
                if (_photo != null) {
                    if (_photo.m_strFilePath != null && !_photo.m_strFilePath.isEmpty()) {
                        float _w = _photo.m_nRotation % 180 == 0 ? _photo.m_Width : _photo.m_Height;
                        float _h = _photo.m_nRotation % 180 == 0 ? _photo.m_Height : _photo.m_Width;

                        _photo.mAutoEditInfo.mWidth = _w;
                        _photo.mAutoEditInfo.mHeight = _h;

                        float _centerX = 0;
                        float _centerY = 0;

                        if (_photo.mAutoEditInfo.mFaceList.size() > 0) {
                            for (int _j = 0; _j < _photo.mAutoEditInfo.mFaceList.size(); _j++) {
                                FaceArea _area = _photo.mAutoEditInfo.mFaceList.get(_j);
                                float _ffx = _area.left + _area.width / 2.0f;
                                float _ffy = _area.top + _area.height / 2.0f;

                                _centerX += _ffx;
                                _centerY += _ffy;
                            }

                            _centerX /= _photo.mAutoEditInfo.mFaceList.size();
                            _centerY /= _photo.mAutoEditInfo.mFaceList.size();

                            float _rw = _page.mListImageFrame.get(_i).width;
                            float _rh = _page.mListImageFrame.get(_i).height;

                            if (_rw / _rh < _w / _h) {
                                _photo.mAutoEditInfo.mTop = 0;
                                _photo.mAutoEditInfo.mBottom = _h;
                                float _visibleW = _rw / _rh * _h;
                                _photo.mAutoEditInfo.mLeft = _centerX - _visibleW / 2.0f;
                                _photo.mAutoEditInfo.mRight = _photo.mAutoEditInfo.mLeft + _visibleW;
                                if (_photo.mAutoEditInfo.mLeft < 0) {
                                    _photo.mAutoEditInfo.mLeft = 0;
                                    _photo.mAutoEditInfo.mRight = _visibleW;
                                } else if (_photo.mAutoEditInfo.mRight > _w) {
                                    _photo.mAutoEditInfo.mRight = _w;
                                    _photo.mAutoEditInfo.mLeft = _w - _visibleW;
                                }
                            } else {
                                _photo.mAutoEditInfo.mLeft = 0;
                                _photo.mAutoEditInfo.mRight = _w;
                                float _visibleH = _w / (_rw / _rh);
                                _photo.mAutoEditInfo.mTop = _centerY - _visibleH / 2.0f;
                                _photo.mAutoEditInfo.mBottom = _photo.mAutoEditInfo.mTop + _visibleH;
                                if (_photo.mAutoEditInfo.mTop < 0) {
                                    _photo.mAutoEditInfo.mTop = 0;
                                    _photo.mAutoEditInfo.mBottom = _visibleH;
                                } else if (_photo.mAutoEditInfo.mBottom > _h) {
                                    _photo.mAutoEditInfo.mBottom = _h;
                                    _photo.mAutoEditInfo.mTop = _h - _visibleH;
                                }
                            }
                            _photo.mIsAutoEdited = true;
                            _page.mPhotoList.set(_i, _photo);
                        }
                    }
                }
            }
        }
        // TaskGotoEdit starts for every position, including 0, where page 0 is left as it was.
        TaskGotoEdit taskSave = new TaskGotoEdit();
        taskSave.execute();
    }

    /**
     * Scales each cover preview to the screen width minus 10 dp and keeps its aspect ratio.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(AiroPortraitEditActivity.this, 10.0f);

            // The height follows the aspect ratio; for example, a target width of 1050 and a
            // 2100x1500 source give (1050 / 2100) * 1500 = 750.
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // The source is recycled only when a new bitmap was made, because createScaledBitmap
            // can return the source itself when the size is unchanged.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key includes the screen width, so cached results vary with it.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };
}
