/*
 * Runs the editing screen for a multi-page long sticker. Each entry of the static
 * mPageListTemplate vector is one page, shown in a ViewPager and in a horizontal thumbnail strip.
 * The user fills photo frames, changes a page's design, copies pages and sets a count per page.
 * Photo choice and photo editing go out through startActivityForResult and come back in
 * onActivityResult, which stores the file in the current page's mPhotoList and re-renders that
 * page's preview PNG in an AsyncTask. The photo, design and copy paths all act on the page at
 * curPageIndex, so that index must point at the intended page before they run. Saving requires the
 * summed page counts to reach GlobalConst.LONGSTICKER_MAX_COUNT and every frame to hold a photo,
 * then adds mCurSticker to the cart.
 */
package fenralix.app.longsticker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.Confirm5Dlg;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.StickerPhotoEditActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.HorizontalListView.OnScrollStateChangedListener;
import fenralix.app.utils.HorizontalListView.OnScrollStateChangedListener.ScrollState;
import fenralix.app.utils.Utils;

/**
 * Registers itself as the click handler for its buttons and as the pager's page-change listener;
 * onTouch returns false, so touches reaching it are never consumed.
 */
public class LongStickerEditActivity extends BaseFragmentActivity implements OnClickListener, OnTouchListener, OnPageChangeListener {

    /**
     * Request code for StickerPhotoEditActivity; onActivityResult uses it to replace the photo in
     * frame selectedPhoto of the current page.
     */
    public static int REQ_CODE_EDIT_PHOTO = 0x11;
    /**
     * Request code for PortOnePhotoSelectActivity; onActivityResult uses it to put the chosen file
     * into frame selectedPhoto, padding the list if needed.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;

    /**
     * Static, so pages and their photos outlive this screen. It must be filled before the activity
     * starts, because initActivity and the layout handler read it immediately, including get(0).
     */
    public static Vector<LongStickerPageTemplate> mPageListTemplate;

    /**
     * Read from the "LongSticker" extra and cast without a null check. It is the object written to
     * the cart, and a design change on page 0 updates its book content.
     */
    LongStickerProductInfo mCurSticker;

    public ViewPager viewPager;
    /**
     * Page shown in the pager and highlighted in the strip. It survives re-creation through the
     * "curPageIndex" bundle key.
     */
    int curPageIndex = 0;
    /**
     * Built with a fixed page count, so it is rebuilt whenever a page is added or removed.
     */
    LongStickerPageAdapter pagerAdapter;

    private TextView txtSelectedNo;

    private LinearLayout layoutNewCard;
    private HorizontalListView listBottom;
    /**
     * Created in initAdapter. changePage calls notifyDataSetChanged on it, so changePage only
     * works after the handler has built the adapters.
     */
    ThumbAdapter thumbAdapter;

    public boolean btnGoEnable = true;

    /**
     * Index of the frame within the current page. It is set by changePhoto or editPhoto and read
     * again when the launched activity returns.
     */
    private int selectedPhoto;

    /**
     * Sum of mCount over all pages. It is recomputed in initAdapter and changePage and compared
     * with LONGSTICKER_MAX_COUNT to gate saving, page copying and the plus button.
     */
    private int totalCount = 0;

    /**
     * Taken from the "fromcart" extra. It decides where cancelling leads and marks every page
     * preview as already saved.
     */
    boolean fromCart;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The pages are made with this screen and the static page list, so the fragments saved
        // before a re-creation are not restored: the pager makes its pages anew, on the page it
        // was on.
        super.onCreate(null);
        // Only the page index is restored from the bundle; everything else is rebuilt from the
        // intent and the static list.
        if( savedInstanceState != null )
            curPageIndex = savedInstanceState.getInt("curPageIndex");

        setContentView(R.layout.activity_longsticker_edit);

        initActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curPageIndex", curPageIndex);
    }

    @Override
    public void onTrimMemory(int level)
    {
        // Auto-save runs only when the UI becomes hidden and the "edit_auto_save_check" preference
        // is on, which it is by default.
        if( level == TRIM_MEMORY_UI_HIDDEN )
        {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            if( pref.getBoolean("edit_auto_save_check", true) == true )
            {
                // The same shortage check as the next button: below the maximum count a toast is
                // shown instead of saving.
                if( totalCount < GlobalConst.LONGSTICKER_MAX_COUNT )
                    Toast.makeText(this, "페이지가 부족합니다.\n" + GlobalConst.LONGSTICKER_MAX_COUNT + "페이지를 모두 채워주세요.", Toast.LENGTH_SHORT).show();
                else
                    new TaskSaveCard().execute();
            }
        }
    }

    private void initActivity() {

        mCurSticker = (LongStickerProductInfo) getIntent().getSerializableExtra("LongSticker");
        fromCart = getIntent().getBooleanExtra("fromcart", false);

        // Setting isPreviewSaved on every page makes the first later re-render of each page call
        // newPreviewFile. It then writes to a fresh file name instead of the page's current one.
        if( fromCart )
        {
            for( int i = 0; i < mPageListTemplate.size(); i++ )
                mPageListTemplate.get(i).isPreviewSaved = true;
        }

        // An empty design content falls back to the first design's book_content, so m_DesignList
        // must hold at least one entry.
        if( mCurSticker.m_sDesign_BookContent.equals("") == true )
            mCurSticker.m_sDesign_BookContent = mCurSticker.m_DesignList.get(0).book_content;

        txtSelectedNo = (TextView) findViewById(R.id.txtSelectedNo);
        layoutNewCard = (LinearLayout) findViewById(R.id.layoutNewCard);
        listBottom = (HorizontalListView) findViewById(R.id.listBottom);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        findViewById(R.id.imagePrev).setOnClickListener(this);
        findViewById(R.id.imageNext).setOnClickListener(this);

        findViewById(R.id.imagePrevPage).setOnClickListener(this);
        findViewById(R.id.imageNextPage).setOnClickListener(this);
        findViewById(R.id.layoutNewCard).setOnClickListener(this);
        findViewById(R.id.imageDesignChange).setOnClickListener(this);
        findViewById(R.id.imagePaperChange).setOnClickListener(this);

        // The page arrows get a different icon at the first and last page. changePage repeats this
        // check after every move.
        if( curPageIndex == 0 )
            ((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
        else
            ((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);

        if( curPageIndex == mPageListTemplate.size() - 1 )
            ((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
        else
            ((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);

        // Starts the layout poll in mHandler. The adapters do not exist until that poll succeeds.
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    // Waits until the pager is laid out, then fits it to the container height keeping the page ratio
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Until the pager has a non-zero size, the handler re-posts itself every 100 ms and
            // returns.
            if (viewPager.getWidth() <= 0 || viewPager.getHeight() <= 0) {
                LongStickerEditActivity.this.mHandler.sendEmptyMessageDelayed(0, 100);
                return;
            }

            // The viewer height is the container height minus this converted dip margin.
            int nPageMarginUpDown = Utils.convertDipToPixels(LongStickerEditActivity.this, 60 + 15 + 15);
            View container = LongStickerEditActivity.this.findViewById(R.id.layoutContainer);
            int containerHeight = container.getHeight();

            int nViewerHeight = containerHeight - nPageMarginUpDown;

            int nViewerHeightFit = nViewerHeight;
            // The width follows the width-to-height ratio of page 0, so every page is shown at
            // that page's proportions.
            int nViewerWidthFit = (int) (nViewerHeight / mPageListTemplate.get(0).getPageHeight() * mPageListTemplate.get(0).getPageWidth());
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            param.width = nViewerWidthFit;
            param.height = nViewerHeightFit;
            viewPager.setLayoutParams(param);

            // The adapters are built only now, after the pager has its final size.
            initAdapter();
        }
    };

    @Override
    public void onClick(View v) {

        // Every click first broadcasts the popup-dismiss action, whichever button was pressed.
        dismissPopup();

        switch (v.getId()) {

            case R.id.imagePrev:
                onBackPressed();
                break;
            case R.id.imagePrevPage:
                // At the first page the previous arrow does nothing.
                if( curPageIndex == 0 )
                {
                    return;
                }
                curPageIndex = curPageIndex - 1;
                changePage(false);
                break;
            case R.id.imageNextPage:
                // At the last page the next arrow does nothing.
                if( curPageIndex == mPageListTemplate.size() - 1 )
                {
                    return;
                }
                curPageIndex = curPageIndex + 1;
                changePage(false);
                break;
            case R.id.imageNext:

                // Saving is refused while the summed count is below the maximum; the plus button
                // keeps the sum from going above it.
                if( totalCount < GlobalConst.LONGSTICKER_MAX_COUNT )
                {
                    new AlertDlg(LongStickerEditActivity.this, "페이지가 부족합니다.\n" + GlobalConst.LONGSTICKER_MAX_COUNT + "페이지를 모두 채워주세요.").show();
                    return;
                }
                else
                    new TaskSaveCard().execute();

                break;

            case R.id.layoutNewCard:
                // Appends a copy of the current page's design with empty frames.
                new AddNewCardTask().execute();
                break;
            case R.id.imageDesignChange :
                // When the dialog closes with mIsDirty set, its layout xml and book content are
                // applied to the current page by ChangeDesignTask.
                LongStickerDesignChangeDlg dlg = new LongStickerDesignChangeDlg(this);
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        LongStickerDesignChangeDlg dlg = (LongStickerDesignChangeDlg) dialog;
                        if( dlg.mIsDirty )
                        {
                            ChangeDesignTask task = new ChangeDesignTask();
                            task.newXml = dlg.layoutXml;
                            task.bookContent = dlg.bookContent;
                            task.execute();
                        }
                    }
                });
                dlg.show();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipe path: the pager is already on the page, so changePage(true) neither moves it again
        // nor scrolls the strip.
        curPageIndex = position;
        changePage(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private void initAdapter() {

        // The adapter receives this screen and the pager along with the page count taken now.
        pagerAdapter = new LongStickerPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), LongStickerEditActivity.this,
                viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(LongStickerEditActivity.this);
        viewPager.setCurrentItem(curPageIndex);

        thumbAdapter = new ThumbAdapter(this);
        listBottom.setAdapter(thumbAdapter);

        // When the strip stops scrolling it is invalidated so that it redraws.
        listBottom.setOnScrollStateChangedListener(new OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    listBottom.invalidate();
                }
            }
        });

        // For example, pages with counts 2 and 3 give 5. If 5 equals the maximum, the add-page
        // button is hidden.
        totalCount = 0;
        for( int i = 0; i < mPageListTemplate.size(); i++ )
        {
            LongStickerPageTemplate data = mPageListTemplate.get(i);
            totalCount += data.mCount;
        }

        txtSelectedNo.setText(String.valueOf(totalCount));

        if( totalCount == GlobalConst.LONGSTICKER_MAX_COUNT )
            layoutNewCard.setVisibility(View.GONE);
        else
            layoutNewCard.setVisibility(View.VISIBLE);


    }

    /**
     * Syncs every view with curPageIndex. fromPageSelect is true when the pager or the list
     * already reflects the change, and false when the pager must still be moved.
     */
    private void changePage(boolean fromPageSelect) {

        // Button and thumbnail clicks move the pager with animation; a swipe has already moved it.
        if (!fromPageSelect)
            viewPager.setCurrentItem(curPageIndex, true);

        if( curPageIndex == 0 )
            ((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
        else
            ((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);

        if( curPageIndex == mPageListTemplate.size() - 1 )
            ((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
        else
            ((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);

        // Same sum as in initAdapter, redone because counts, pages or the index may have changed.
        totalCount = 0;
        for( int i = 0; i < mPageListTemplate.size(); i++ )
        {
            LongStickerPageTemplate data = mPageListTemplate.get(i);
            totalCount += data.mCount;
        }

        txtSelectedNo.setText(String.valueOf(totalCount));

        if( totalCount == GlobalConst.LONGSTICKER_MAX_COUNT )
            layoutNewCard.setVisibility(View.GONE);
        else
            layoutNewCard.setVisibility(View.VISIBLE);

        // Redraws the strip so that the highlight and counts follow the new state.
        thumbAdapter.notifyDataSetChanged();

        if (!fromPageSelect)
            listBottom.scrollTo(Utils.convertDipToPixels(this, 120) * curPageIndex);

        dismissPopup();
    }

    /**
     * Opens the photo picker for frame position of the current page. The minimum pixel size is
     * derived from the page and frame sizes against the product size, so the picker can enforce
     * it.
     */
    public void changePhoto(int position)
    {

        selectedPhoto = position;

        LongStickerPageTemplate data = mPageListTemplate.get(curPageIndex);

        int nMinWidth = GlobalFunction.getLimitWidthPX(150, data.getPageWidth(), data.getPageHeight(), GlobalConst.LONGSTICKER_PRODUCT_SIZE,
                data.mListImageFrame.get(selectedPhoto).width, data.mListImageFrame.get(selectedPhoto).height,
                GlobalConst.LONGSTICKER_PRODUCT_SIZE);

        int nMinHeight = GlobalFunction.getLimitHeightPX(150, data.getPageWidth(), data.getPageHeight(), GlobalConst.LONGSTICKER_PRODUCT_SIZE,
                data.mListImageFrame.get(selectedPhoto).width, data.mListImageFrame.get(selectedPhoto).height,
                GlobalConst.LONGSTICKER_PRODUCT_SIZE);

        // The shared selection set is emptied before the picker opens.
        PhotoImageContents.selectedThumbIds.clear();

        Intent intent = new Intent(this, PortOnePhotoSelectActivity.class);
        intent.putExtra("ALLOW", true);
        intent.putExtra("MIN_WIDTH", nMinWidth);
        intent.putExtra("MIN_HEIGHT", nMinHeight);
        startActivityForResult(intent, REQ_CODE_SEL_PHOTO);
    }

    /**
     * Opens the photo editor on the photo already in frame position. mPhotoList.get needs that
     * index to exist. The frame rectangle and minimum sizes are passed along.
     */
    public void editPhoto(int position)
    {

        selectedPhoto = position;

        LongStickerPageTemplate data = mPageListTemplate.get(curPageIndex);

        int nMinWidth = GlobalFunction.getLimitWidthPX(150, data.getPageWidth(), data.getPageHeight(), GlobalConst.LONGSTICKER_PRODUCT_SIZE,
                data.mListImageFrame.get(selectedPhoto).width, data.mListImageFrame.get(selectedPhoto).height,
                GlobalConst.LONGSTICKER_PRODUCT_SIZE);

        int nMinHeight = GlobalFunction.getLimitHeightPX(150, data.getPageWidth(), data.getPageHeight(), GlobalConst.LONGSTICKER_PRODUCT_SIZE,
                data.mListImageFrame.get(selectedPhoto).width, data.mListImageFrame.get(selectedPhoto).height,
                GlobalConst.LONGSTICKER_PRODUCT_SIZE);

        Intent intent = new Intent(this, StickerPhotoEditActivity.class);
        intent.putExtra("STICKER_FILE", data.mPhotoList.get(selectedPhoto));
        intent.putExtra("FRAME_LEFT", data.mListImageFrame.get(selectedPhoto).x);
        intent.putExtra("FRAME_TOP", data.mListImageFrame.get(selectedPhoto).y);
        intent.putExtra("FRAME_WIDTH", data.mListImageFrame.get(selectedPhoto).width);
        intent.putExtra("FRAME_HEIGHT", data.mListImageFrame.get(selectedPhoto).height);
        intent.putExtra("MIN_WIDTH", nMinWidth);
        intent.putExtra("MIN_HEIGHT", nMinHeight);
        intent.putExtra("IMAGE_MODE", 1);
        startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
    }


    /**
     * Sends the dismiss action through LocalBroadcastManager, which delivers it only within this
     * app's process.
     */
    private void dismissPopup() {
        LocalBroadcastManager.getInstance(LongStickerEditActivity.this).sendBroadcast(new Intent(GlobalConst.LONGSTICKER_POPUP_DISMISS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, which may carry no Intent, are ignored.
        if( resultCode != RESULT_OK )
            return;

        if( requestCode == REQ_CODE_SEL_PHOTO )
        {
            // The picked file is converted into a DicaBookFile, with the rotation read from the
            // file's EXIF data.
            ImageFile file = (ImageFile) data.getSerializableExtra("SelFile");
            if( file == null )
                return;

            LongStickerPageTemplate pagedata = mPageListTemplate.get(curPageIndex);

            DicaBookFile newFile = new DicaBookFile();
            newFile.m_nThumbId = file.m_nThumbId;
            newFile.m_strFilePath = file.m_strFilePath;
            newFile.m_nRotation = Utils.GetExifOrientation(file.m_strFilePath);
            newFile.m_Width = file.mWidth;
            newFile.m_Height = file.mHeight;

            // If the slot exists it is replaced; otherwise nulls pad the list up to selectedPhoto.
            // With size 1 and selectedPhoto 3, nulls go to 1 and 2 and the file to 3.
            if( pagedata.mPhotoList.size() > selectedPhoto )
                pagedata.mPhotoList.set(selectedPhoto, newFile);
            else
            {
                for( int i = 0; i < selectedPhoto; i++ )
                {
                    if( i >= pagedata.mPhotoList.size() )
                        pagedata.mPhotoList.add(null);
                }
                pagedata.mPhotoList.add(newFile);
            }

            // Re-renders the current page's preview so that the pager and thumbnails show the new
            // photo.
            new RefreshPageTask().execute();
        }
        else if( requestCode == REQ_CODE_EDIT_PHOTO )
        {
            DicaBookFile file = (DicaBookFile) data.getSerializableExtra("STICKER_FILE");
            if( file == null )
                return;

            LongStickerPageTemplate pagedata = mPageListTemplate.get(curPageIndex);
            // set needs an existing index, which editPhoto already required.
            pagedata.mPhotoList.set(selectedPhoto, file);
            new RefreshPageTask().execute();
        }
    }

    @Override
    public void onBackPressed() {

        String strMsg;
        // The message differs only in the destination named; the dialog buttons are yes and no.
        if( fromCart )
            strMsg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        else
            strMsg = "편집을 취소하고\n메인페이지로 이동하시겠습니까?";

        Confirm2Dlg dlg = new Confirm2Dlg(this, strMsg, "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Only a confirmed dialog leaves the screen: to the cart when opened from there,
                // otherwise to design selection. Both finish without an animation.
                if( ((Confirm2Dlg)dialog).mIsDirty )
                {
                    if( fromCart )
                    {
                        Intent intent = new Intent(LongStickerEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);
                    }
                    else
                    {
                        Intent intent = new Intent(LongStickerEditActivity.this, LongStickerDesignSelectActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);
                        // Only the design-selection path empties the shared photo selection.
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }

    /**
     * Renders the current page at scale 2 off the UI thread, writes it as the page's preview PNG,
     * and then redraws the pager and the strip. waitDlg blocks the screen meanwhile.
     */
    private class RefreshPageTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            if( waitDlg != null && waitDlg.isShowing() == false )
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            LongStickerPageTemplate pagedata = mPageListTemplate.get(curPageIndex);

            try {

                float fPreviewScale = 2;
                Bitmap image = GlobalFunction.getLongStickerPage(LongStickerEditActivity.this, pagedata, fPreviewScale, false);

                // If the preview was marked saved, a new file name is taken first and the flag
                // cleared, so later refreshes overwrite this new file.
                if( pagedata.isPreviewSaved == true )
                {
                    pagedata.newPreviewFile();
                    pagedata.isPreviewSaved = false;
                }

                File previewfile = new File(String.format("%s%s", GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR, pagedata.mPreviewFileName ));
                FileOutputStream out = new FileOutputStream( previewfile );
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                image.recycle();
                out.flush();
                out.close();

                if( image != null )
                    image.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if( waitDlg != null && waitDlg.isShowing() == true )
                waitDlg.dismiss();

            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * newXml and bookContent must be set before execute; the task applies them to the page at
     * curPageIndex.
     */
    private class ChangeDesignTask extends AsyncTask<Void, Void, Void>
    {
        public String newXml;
        public String bookContent;

        @Override
        protected void onPreExecute()
        {
            if( waitDlg != null && waitDlg.isShowing() == false )
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            LongStickerPageTemplate pagedata = mPageListTemplate.get(curPageIndex);

            // Only a design change on page 0 updates the product's book content.
            if( curPageIndex == 0 )
                mCurSticker.m_sDesign_BookContent = bookContent;

            pagedata.layoutXml = newXml;
            String layoutXml = pagedata.layoutXml;
            // The layout file is downloaded into the local xml directory when absent. This happens
            // before initPageTemplate runs on the page.
            File tempFile = new File(GlobalConst.LOCAL_LONGSTICKER_XML_DIR + layoutXml);
            if (!tempFile.exists())
            {
                Utils.downloadFile(Utils.getServer(LongStickerEditActivity.this) + "/download/longsticker_s1/xml/" + layoutXml, GlobalConst.LOCAL_LONGSTICKER_XML_DIR + layoutXml);
            }

            pagedata.initPageTemplate(LongStickerEditActivity.this);

            // The photo list is matched to the new frame count. With 4 frames and 2 photos, 2
            // nulls are added; with 2 frames and 3 photos, the last photo is dropped.
            if( pagedata.mListImageFrame.size() > pagedata.mPhotoList.size() )
            {
                int nAddCount = pagedata.mListImageFrame.size() - pagedata.mPhotoList.size();
                for( int i = 0; i < nAddCount; i++ )
                {
                    pagedata.mPhotoList.add(null);
                }
            }
            else if( pagedata.mPhotoList.size() > pagedata.mListImageFrame.size() )
            {
                int nRemoveCount = pagedata.mPhotoList.size() - pagedata.mListImageFrame.size();
                for( int i = 0; i < nRemoveCount; i++ )
                {
                    pagedata.mPhotoList.remove(pagedata.mPhotoList.size() - 1);
                }
            }

            // Every kept photo gets mIsEdited cleared, since it now sits in a frame of the new
            // layout.
            for( int i = 0; i < pagedata.mPhotoList.size(); i++ )
            {
                DicaBookFile file = pagedata.mPhotoList.get(i);
                if( file != null )
                    file.mIsEdited = false;
            }

            String mBackgroundFile = pagedata.mBackgroundFile;
            // The background and each icon file are downloaded when missing, before the page is
            // rendered below.
            File f = new File(GlobalConst.LOCAL_LONGSTICKER_BACKGROUND_DIR + mBackgroundFile);
            if( !f.exists() )
            {
                Utils.downloadFile("" + Utils.getServer(LongStickerEditActivity.this) + "/download/longsticker_s1/background/" + mBackgroundFile, GlobalConst.LOCAL_LONGSTICKER_BACKGROUND_DIR + mBackgroundFile);
            }

            for( int i = 0; i < pagedata.mListIconFrame.size(); i++ )
            {
                String strFileName = pagedata.mListIconFrame.get(i).filename;
                f = new File(GlobalConst.LOCAL_LONGSTICKER_ICON_DIR + strFileName);
                if( !f.exists() )
                {
                    Utils.downloadFile("" + Utils.getServer(LongStickerEditActivity.this) + "/download/longsticker_s1/icon/" + strFileName, GlobalConst.LOCAL_LONGSTICKER_ICON_DIR + strFileName);
                }
            }

            try {

                float fPreviewScale = 2;
                // Same preview rendering as RefreshPageTask, now with the new design.
                Bitmap image = GlobalFunction.getLongStickerPage(LongStickerEditActivity.this, pagedata, fPreviewScale, false);

                if( pagedata.isPreviewSaved == true )
                {
                    pagedata.newPreviewFile();
                    pagedata.isPreviewSaved = false;
                }

                File previewfile = new File(String.format("%s%s", GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR, pagedata.mPreviewFileName ));
                FileOutputStream out = new FileOutputStream( previewfile );
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                image.recycle();
                out.flush();
                out.close();

                if( image != null )
                    image.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if( waitDlg != null && waitDlg.isShowing() == true )
                waitDlg.dismiss();

            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Validates every page, writes a representative image and adds the sticker to the cart. On a
     * blank frame it returns before the database write. ret is false, and blankIndex is the first
     * page that failed. When the image cannot be written, failed is true and no row is added.
     */
    private class TaskSaveCard extends AsyncTask<Void, Void, Void>
    {
        /**
         * Written in doInBackground and read in onPostExecute to choose which dialog to show.
         */
        boolean ret = true;
        boolean failed = false;
        int blankIndex = 0;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if( waitDlg != null && waitDlg.isShowing() == false )
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {

                // A page is blank when its photo count differs from its frame count or any slot is
                // null. The first such page stops the loop.
                for( int i = 0; i < mPageListTemplate.size(); i++ )
                {
                    LongStickerPageTemplate pageTemplate = mPageListTemplate.get(i);
                    if( pageTemplate.mListImageFrame.size() != pageTemplate.mPhotoList.size() )
                    {
                        ret = false;
                        blankIndex = i;
                        return null;
                    }
                    for( int k = 0; k < pageTemplate.mPhotoList.size(); k++ )
                    {
                        if( pageTemplate.mPhotoList.get(k) == null )
                        {
                            ret = false;
                            blankIndex = i;
                            return null;
                        }
                    }
                    // Each page that passes is marked saved, so the next edit of that page writes
                    // a new preview file.
                    pageTemplate.isPreviewSaved = true;
                }

                float fPreviewScale = 2;
                // The representative image is page 0 rendered with the last flag true. It is saved
                // under the delegate path prefix plus the book number and ".png".
                Bitmap image = GlobalFunction.getLongStickerPage(LongStickerEditActivity.this, mPageListTemplate.get(0), fPreviewScale, true);
                File previewfile = new File( String.format("%s%s.png", GlobalConst.LONGSTICKER_DELEGATE_PATH_PREFIX, String.valueOf(mCurSticker.m_nBookNo)) );
                FileOutputStream out = new FileOutputStream( previewfile );
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                image.recycle();
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }

            // Reached only when validation passes and the representative image was written.
            DbAdapter dba = new DbAdapter(LongStickerEditActivity.this);
            dba.open();
            dba.addLongStickerCart(mCurSticker);
            dba.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            if( waitDlg != null && waitDlg.isShowing() == true )
                waitDlg.dismiss();

            // A cancelled task shows no further dialog.
            if ( isCancelled() )
                return;

            // A write failure shows a save-failed alert and nothing else.
            if( failed )
            {
                new AlertDlg(LongStickerEditActivity.this, "저장에 실패했습니다.").show();
                return;
            }

            if( ret == false )  // 빈 사진틀이 있다.
            {
                // Confirming moves to the first blank page; declining shows an alert asking to
                // fill every frame.
                Confirm2Dlg dlg = new Confirm2Dlg(LongStickerEditActivity.this, "빈 사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if( ((Confirm2Dlg)dialog).mIsDirty == true )
                        {
                            curPageIndex = blankIndex;
                            changePage(false);
                        }
                        else
                        {
                            new AlertDlg(LongStickerEditActivity.this, "빈 사진틀을 모두 채워주세요.\n편집에 사용한 사진을 휴대폰에서 삭제\n하면 빈 사진틀로 인식됩니다.").show();
                        }

                    }
                });
            }
            else
            {
                // Confirming goes to the cart and finishes this screen; declining stays in the
                // editor.
                Confirm5Dlg dlg = new Confirm5Dlg(LongStickerEditActivity.this, "저장되었습니다.\n장바구니로 이동할까요?", "이동합니다", "계속 편집합니다");
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if( ((Confirm5Dlg)dialog).mIsDirty == true )
                        {
                            Intent intent = new Intent(LongStickerEditActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0,0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Appends a copy of the current page with every frame empty, writes its preview, and moves the
     * pager to it.
     */
    private class AddNewCardTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {

            if( waitDlg != null && waitDlg.isShowing() == false )
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // A local sum, separate from the field, recomputed here so that a full sticker adds no
            // page.
            int totalCount = 0;
            for( int i = 0; i < mPageListTemplate.size(); i++ )
            {
                LongStickerPageTemplate data = mPageListTemplate.get(i);
                totalCount += data.mCount;
            }

            if( totalCount == GlobalConst.LONGSTICKER_MAX_COUNT )
                return null;

            int pageindex = curPageIndex;
            LongStickerPageTemplate oldData = mPageListTemplate.get(pageindex);
            // The clone keeps the current page's design. Its photo list is reset to one null per
            // frame before initPageTemplate runs.
            LongStickerPageTemplate data = oldData.clonePageTemplate();
            data.mPhotoList.clear();
            for( int i = 0; i < data.mListImageFrame.size(); i++ )
                data.mPhotoList.add(null);

            data.initPageTemplate(LongStickerEditActivity.this);

            // The new page is appended after the last page, whichever page was copied.
            mPageListTemplate.add(data);

            try {
                float fPreviewScale = 2;
                Bitmap image = GlobalFunction.getLongStickerPage(LongStickerEditActivity.this, data, fPreviewScale, false);

                // A freshly cloned page follows the same preview-file rule as RefreshPageTask.
                if( data.isPreviewSaved == true )
                {
                    data.newPreviewFile();
                    data.isPreviewSaved = false;
                }

                File previewfile = new File(String.format("%s%s", GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR, data.mPreviewFileName ));
                FileOutputStream out = new FileOutputStream( previewfile );
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                image.recycle();
                out.flush();
                out.close();

                if( image != null )
                    image.recycle();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The index moves to the new last page. When nothing was added, it stays unchanged.
            curPageIndex = mPageListTemplate.size() - 1;

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if( waitDlg != null && waitDlg.isShowing() == true )
                waitDlg.dismiss();

            // The adapter is rebuilt because its page count is fixed at construction.
            // changePage(false) then moves the pager, recomputes counts and scrolls the strip.
            pagerAdapter = new LongStickerPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), LongStickerEditActivity.this, viewPager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(LongStickerEditActivity.this);
            viewPager.setCurrentItem(curPageIndex);

            changePage(false);
        }
    }

    /**
     * Shows one row per page, with its preview, count and remove, minus and plus buttons. Each
     * button's tag holds the row position, which the click handlers read back.
     */
    public class ThumbAdapter extends BaseAdapter {

        private Context mContext;

        public ThumbAdapter() {}

        public ThumbAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return mPageListTemplate.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_longsticker_data, null);

            LongStickerPageTemplate data = mPageListTemplate.get(position);

            ((ImageView) convertView.findViewById(R.id.imageThumbBack)).setImageBitmap( Utils.getSafeDecodeBitmap(GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR + data.mPreviewFileName, 256) );

            // The row of the current page shows the selection background.
            if (position == curPageIndex)
                convertView.findViewById(R.id.imageSelectedBack).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.imageSelectedBack).setVisibility(View.GONE);

            // Tapping a thumbnail other than the current one makes it current and moves the pager.
            convertView.findViewById(R.id.imageThumbBack).setTag(position);
            convertView.findViewById(R.id.imageThumbBack).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    int nPos = (Integer) v.getTag();

                    if( nPos == curPageIndex )
                        return;

                    curPageIndex = nPos;
                    changePage(false);
                }
            });

            ((TextView)convertView.findViewById(R.id.txtCount)).setText(String.valueOf(data.mCount));

            convertView.findViewById(R.id.imageRemove).setTag(position);
            convertView.findViewById(R.id.imageRemove).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (Integer) v.getTag();

                    // Removal is refused while only one page remains and the position is below 2.
                    if( pos < 2 && mPageListTemplate.size() == 1 )
                    {
                        Toast.makeText(LongStickerEditActivity.this, "기본 페이지로 삭제하실수 없습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A position beyond the list is ignored.
                    if( pos > (mPageListTemplate.size() - 1))
                        return;

                    mPageListTemplate.remove(pos);
                    // After the page is removed, its count is taken from the old adapter and a new
                    // adapter is built below.
                    pagerAdapter.mPageCount--;

                    // Removing the current page makes page 0 current.
                    if( curPageIndex == pos )
                        curPageIndex = 0;

                    pagerAdapter = new LongStickerPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), LongStickerEditActivity.this, viewPager);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOnPageChangeListener(LongStickerEditActivity.this);
                    viewPager.setCurrentItem(curPageIndex);

                    // The pager was already set just above, so changePage(true) only refreshes
                    // counts and the strip.
                    changePage(true);
                }
            });

            convertView.findViewById(R.id.imageMinus).setTag(position);
            convertView.findViewById(R.id.imageMinus).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (Integer) v.getTag();

                    LongStickerPageTemplate data = mPageListTemplate.get(pos);
                    // A page's count never goes below 1.
                    if( data.mCount == 1 )
                        return;

                    data.mCount--;
                    changePage(true);

                }
            });

            convertView.findViewById(R.id.imagePlus).setTag(position);
            convertView.findViewById(R.id.imagePlus).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (Integer) v.getTag();

                    // The plus button checks the field sum from the last changePage, so the total
                    // cannot pass the maximum.
                    if( totalCount == GlobalConst.LONGSTICKER_MAX_COUNT )
                    {
                        Toast.makeText(LongStickerEditActivity.this, "더 이상 페이지를 추가할수 없습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    LongStickerPageTemplate data = mPageListTemplate.get(pos);
                    data.mCount++;
                    changePage(true);
                }
            });

            return convertView;
        }
    }
}
