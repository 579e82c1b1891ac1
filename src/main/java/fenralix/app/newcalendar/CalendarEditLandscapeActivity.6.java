package fenralix.app.newcalendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.data.FaceArea;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoAutoEditCompletionDlg;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	
    CalendarStartSettingInfo mStartSetting;
    
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();
	
	String m_sSize = "";
	BookConfig mBookConfig = new BookConfig();

    int mCurPageIndex = 0;
    public static Vector<NewCalPageTemplate> mPageListTemplate;

    public ViewPager viewPager;

    NewCalendarInfo mCurCalendar;

    public RelativeLayout mLayoutAutoEditTop;
    public TextView mTxtAutoEditPage;
    public boolean mAutoEditWorking = false;
    public boolean mAutoEditAllApply = false; // 모두 적용 여부
    public int mCurrentAutoEditPhotoIndex;      // 현재 자동보정 중인 포토의 페이지내 인데스

    public static int ALL_PAGE_APPLY = 1;


    @Override
    public void onPageScrolled(int position, float v, int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }


    /**
     * Computes a crop window in image pixels with the slot's aspect ratio, centred as far as
     * possible on the mean face centre. Null or empty-path files come back unchanged. With no
     * faces the centre stays at 0,0, so the window is pushed to the left or top edge by the clamp
     * below.
     */
    private NewCalendarFile setAutoEditWindow(NewCalendarFile photoFiles, float size_width, float size_height) {
        if(photoFiles == null) {
            return photoFiles;
        }
        if(photoFiles.m_strFilePath == null) {
            return photoFiles;
        }
        if(photoFiles.m_strFilePath.isEmpty()) {
            return photoFiles;
        }
        float centerX = 0f;     // 얼굴 인식 경계표시를 통해 센터 x, y를 찾는다
        float centerY = 0f;
        float w = photoFiles.m_Width;
        float h = photoFiles.m_Height;
        // For 90 or 270 degree rotations the stored width and height are swapped, so the window is
        // built in displayed orientation. Example: a 4000x3000 file at rotation 90 is treated as
        // w=3000, h=4000.
        if(photoFiles.m_nRotation % 180 == 0 ){
            w = photoFiles.m_Width;
            h = photoFiles.m_Height;
        }
        else {
            w = photoFiles.m_Height;
            h = photoFiles.m_Width;
        }

        photoFiles.mAutoEditInfo.mWidth = w;
        photoFiles.mAutoEditInfo.mHeight = h;
        // Each face contributes its box centre. The average is an unweighted mean, so two small
        // faces outweigh one large face.
        if(photoFiles.mAutoEditInfo.mFaceList.size() > 0) {
            float sum_centerX = 0f;
            float sum_centerY = 0f;
            for(int i = 0; i < photoFiles.mAutoEditInfo.mFaceList.size(); i++) {
                FaceArea face = photoFiles.mAutoEditInfo.mFaceList.get(i);
                float faceWidth = face.width;
                float faceHeight = face.height;
                float left = face.left;
                float top = face.top;
                float x = left + (faceWidth / 2f);
                float y = top + (faceHeight / 2f);
                sum_centerX += x;
                sum_centerY += y;

            }
            centerX = sum_centerX / photoFiles.mAutoEditInfo.mFaceList.size();
            centerY = sum_centerY / photoFiles.mAutoEditInfo.mFaceList.size();
        }

        float st_ratio = size_width / size_height;
        float im_ratio = w / h;
        // Image wider than the slot: keep full height and cut the sides. Example: slot 1000x1000
        // (ratio 1), image 4000x3000, faces centred at x=500 gives cw=3000 and left=-1000, which
        // the clamp turns into 0..3000.
        if(st_ratio < im_ratio){
            // 높이는 전체 포함하고 좌우로 자르는 경우
            photoFiles.mAutoEditInfo.mTop = 0f;
            photoFiles.mAutoEditInfo.mBottom = h;

            float cw = h * st_ratio;
            photoFiles.mAutoEditInfo.mLeft = centerX - (cw / 2f);
            photoFiles.mAutoEditInfo.mRight = photoFiles.mAutoEditInfo.mLeft + cw;
            // Shift rather than shrink, so the window always keeps width cw and stays within 0..w.
            if(photoFiles.mAutoEditInfo.mLeft < 0) {
                photoFiles.mAutoEditInfo.mLeft = 0;
                photoFiles.mAutoEditInfo.mRight = cw;
            } else if(photoFiles.mAutoEditInfo.mRight > w) {
                photoFiles.mAutoEditInfo.mRight = w;
                photoFiles.mAutoEditInfo.mLeft = w - cw;
            }
        }
        else {
            // 너비는 전체 포함하고 위 아래로 자르는 경우
            photoFiles.mAutoEditInfo.mLeft = 0f;
            photoFiles.mAutoEditInfo.mRight = w;

            float ch = w / st_ratio;
            photoFiles.mAutoEditInfo.mTop = centerY - (ch / 2f);
            photoFiles.mAutoEditInfo.mBottom = photoFiles.mAutoEditInfo.mTop + ch;
            // Same clamp vertically, keeping the height ch and the window within 0..h.
            if(photoFiles.mAutoEditInfo.mTop < 0) {
                photoFiles.mAutoEditInfo.mTop = 0f;
                photoFiles.mAutoEditInfo.mBottom = ch;
            } else if(photoFiles.mAutoEditInfo.mBottom > h) {
                photoFiles.mAutoEditInfo.mBottom = h;
                photoFiles.mAutoEditInfo.mTop = h - ch;
            }
        }
        return photoFiles;
    }


    /**
     * Marks the current photo as auto-edited only the first time. mIsJustAutoEdited lets
     * applyAutoEdit lengthen its delay. The page's photo list is written back into the calendar at
     * the current page index, and the cell selection is cleared with -1.
     */
    public void confirmAutoEdit() {
        NewCalPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);
        NewCalendarFile photoFile = curTemplate.mPhotoList.get(mCurrentAutoEditPhotoIndex);
        if(photoFile.mIsAutoEdited == false) {
            photoFile.mIsAutoEdited = true;
            photoFile.mIsJustAutoEdited = true;
            curTemplate.mPhotoList.set(mCurrentAutoEditPhotoIndex, photoFile);
            mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, curTemplate.mPhotoList);
            curTemplate.mSelImageCell = -1;
        }
    }

    /**
     * Only photos before mCurrentAutoEditPhotoIndex are counted, and null cells are skipped. The
     * page is redrawn only when at least one of them had a face.
     */
    public void applyAutoEdit() {
        NewCalPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);
        int faceCount = 0;
        int justAutoEditCount = 0;
        for(int i = 0; i < mCurrentAutoEditPhotoIndex; i++){
            NewCalendarFile photoFile = curTemplate.mPhotoList.get(i);
            if(photoFile != null) {
                if(photoFile.mAutoEditInfo.mFaceList.size() > 0) {
                    faceCount += photoFile.mAutoEditInfo.mFaceList.size();
                    if(photoFile.mIsJustAutoEdited) {
                        justAutoEditCount++;
                    }
                }
            }
        }
        if(faceCount > 0) {
            changeCalendarPage();
        }
        // Delay before the next step in ms: 1000 normally, 1500 when a photo was just auto-edited.
        int time = 1000;
        if(justAutoEditCount > 0) {
            time = 1500;
        }
        // Unless both "apply to all" and the working flag are set, the run ends here with the
        // completion dialog.
        if(mAutoEditAllApply != true || mAutoEditWorking != true) {
            showAutoEditCompletionDlg(time);
        }
        else {
            int photoCount = 0;
            // Counts non-empty photos on the remaining pages. When there are none, the run stops
            // instead of stepping through empty pages.
            for(int page = mCurPageIndex + 1; page < mPageListTemplate.size(); page++) {
                curTemplate = mPageListTemplate.get(page);
                for(int i = 0; i < curTemplate.mPhotoList.size(); i++) {
                    NewCalendarFile photoFile = curTemplate.mPhotoList.get(i);
                    if(photoFile != null) {
                        if(!photoFile.m_strFilePath.isEmpty()) {
                            photoCount++;
                        }
                    }
                }
            }
            if(photoCount > 0) {
                final int delay_time = time;
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The flags are read again when the delayed message fires, so clearing
                        // either one meanwhile ends the chain with the completion dialog instead
                        // of moving on.
                        if(mAutoEditAllApply == true && mAutoEditWorking == true) {
                            if(mCurPageIndex < mPageListTemplate.size()-1) {
                                // Advances to the next page, restarts from its first photo, and
                                // shows a 1-based page number before auto-editing that page.
                                mCurPageIndex++;
                                mCurrentAutoEditPhotoIndex = 0;
                                mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex+1));
                                checkAutoEdit(ALL_PAGE_APPLY);
                            }
                            else {
                                showAutoEditCompletionDlg(100);
                            }
                        }
                        else {
                            showAutoEditCompletionDlg(100);
                        }
                    }
                }.sendEmptyMessageDelayed(0, delay_time);
            }
            else {
                showAutoEditCompletionDlg(time);
            }
        }
    }

    /**
     * After the delay, resets both auto-edit flags and hides the top bar before showing the
     * dialog. Every path out of applyAutoEdit ends here.
     */
    private void showAutoEditCompletionDlg(int time) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAutoEditAllApply = false;
                mAutoEditWorking = false;
                mLayoutAutoEditTop.setVisibility(View.GONE);
                PhotoAutoEditCompletionDlg completionDlg = new PhotoAutoEditCompletionDlg(CalendarEditLandscapeActivity.this);
                completionDlg.show();
            }
        }.sendEmptyMessageDelayed(0, time);
    }


    /**
     * Fetches the background and grid images of the current page that are not yet on disk, then
     * redraws the page on the UI thread.
     */
    private class downloadResource extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ( m_dlgWait != null ) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(CalendarEditLandscapeActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String bgPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String gridPath =  GlobalConst.CALENDAR_GRID_PATH;
            GlobalFunction.MakeDirectory(gridPath);

            String bgUrl = null;
            String gridUrl = null;
            // S8 products use the calendar_s9 folders on the server, and all other versions use
            // the 2018 folders. A null version falls to the second branch.
            if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                bgUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/calendar_s9/background/";
                gridUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/calendar_s9/grid/";
            }
            else {
                bgUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/2018_carlendar_s2/background/";
                gridUrl = Utils.getServer(CalendarEditLandscapeActivity.this) + "download/2018_carlendar_s2/grid/";
            }

            // Keeps the index within the template list so the get below does not go past the end.
            if(mCurPageIndex >= mPageListTemplate.size()) {
                mCurPageIndex = mPageListTemplate.size() - 1;
            }

            NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);

            String backgroudFileName = pageTemplate.getBackgroundImageName();
            String backgroundFilePath = bgPath + backgroudFileName;
            File f = new File(backgroundFilePath);
            if (!f.exists()) {
                Utils.downloadFile(bgUrl + backgroudFileName, bgPath + backgroudFileName);
            }

            for(int k=0; k< pageTemplate.mListGridFrame.size(); k++) {
                String gridFileName = pageTemplate.mListGridFrame.get(k).filename;
                f = new File(gridPath + gridFileName);
                if(!f.exists()) {
                    Utils.downloadFile(gridUrl + gridFileName, gridPath + gridFileName);
                }
            }

            // For S8 the barcode named in mBookConfig is downloaded on every run, even if it
            // already exists, and is also recorded on the calendar.
            if(mCurCalendar.m_nProductVersion!=null && mCurCalendar.m_nProductVersion.equals("S8")) {
                // download the barcode into gridPath
                String barcodeUrl = Utils.getServer(getApplicationContext() )+ "download/calendar_s9/download/" + mBookConfig.barcode;
                mCurCalendar.m_nBarcode = mBookConfig.barcode;
                Utils.downloadFile(barcodeUrl, gridPath + mBookConfig.barcode);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // A dismiss that throws IllegalArgumentException is ignored, and the page is still
            // redrawn.
            if ( m_dlgWait != null && m_dlgWait.isShowing() ) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }
            // 화면에 그려준다
            changeCalendarPage();
        }
    }
    
    /**
     * Loads the design list in the background. Only S8 products are handled, so for other versions
     * the lists keep their current contents.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(CalendarEditLandscapeActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }
        @Override
        public void onPostExecute(Void v)
        {
            if (isCancelled() ) {
                return;
            }

            loadingDlg.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {  }
            });
        }

        @Override
        protected Void doInBackground(Void... paramVarArgs)
        {
            if(mCurCalendar.m_nProductVersion!=null && mCurCalendar.m_nProductVersion.equals("S8")){
                CalendarS8_DesignServerXML designXML = new CalendarS8_DesignServerXML(CalendarEditLandscapeActivity.this);
                mStartSetting = designXML.mCalendarStartSettingInfo;
                mAllDesignInfos = designXML.mAllServerDesignInfos;
                aryBookConfig = designXML.mAryBookConfig;
                
                // Both lists are rebuilt, keeping mDesignByCategory parallel to
                // mDesignCategoryInfos: entry i holds the designs of category i.
                mDesignByCategory.clear();
                mDesignCategoryInfos.clear();
                
                for(DesignCategoryInfo designCategoryInfo : designXML.mDesignCategoryInfos) {
                    // Keeps only categories whose size text contains m_sSize. With m_sSize still
                    // "" every category matches.
                    if(designCategoryInfo.size.contains(m_sSize))
                        mDesignCategoryInfos.add(designCategoryInfo);
                }
                
                for(DesignCategoryInfo designCategoryInfo : mDesignCategoryInfos) {
                    ArrayList<DesignInfo> arrayList = new ArrayList<DesignInfo>();
                            
                    for(DesignInfo designInfo : designXML.mAllServerDesignInfos) {
                        if(mCurCalendar.m_nProductVersion!=null && mCurCalendar.m_nProductVersion.equals("S8")){
                            if((designCategoryInfo.code.equals(designInfo.category_code)) && 
                                    (designInfo.book_size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType)))) {
                                for(DesignInfo.DelegateImgInfo delegateImg : designInfo.imgs) {
                                    // m_nProductType - 21 indexes the delegate size table, so
                                    // product types are expected to start at 21 and stay within
                                    // the table. When several images match, the last one wins.
                                    if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegateImg.book_size)) {
                                        designInfo.delegate_img = delegateImg.url;
                                    }
                                }
                                
                                arrayList.add(designInfo);
                            }
                        }else{
                            if((designCategoryInfo.code.equals(designInfo.category_code)) && 
                                    (designInfo.book_size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType)))) {
                                
                                for(DesignInfo.DelegateImgInfo delegateImg : designInfo.imgs) {
                                    if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegateImg.book_size)) {
                                        designInfo.delegate_img = delegateImg.url;
                                    }
                                }
                                arrayList.add(designInfo);
                            }
                        }
                    }
                    mDesignByCategory.add(arrayList);
                }
                getDesignInfo();
                checkBookConfig();
            }
            return null;
        }
    }

    /**
     * Renders a cover image, adds the calendar to the cart table, and then asks where to go next.
     */
    private class TaskSaveCalendar extends AsyncTask<Void, Void, Void>
    {
        Bitmap coverBitmap = null;  // 표지
        Bitmap copy = null;
        LoadingDialog m_dlgWait = null;

        TaskSaveCalendar() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ( m_dlgWait != null ) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(CalendarEditLandscapeActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The first page template is rendered at scale 2 as the cover and saved as a PNG
                // named after the book number. Any failure here is only logged, and the cart row
                // is still written.
                Bitmap coverBitmap = GlobalFunction.getNewCalendarPage(CalendarEditLandscapeActivity.this, mCurCalendar, mPageListTemplate.get(0), 2f);

                String collageImagePath = String.format("%s%s.png",
                        GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,
                        String.valueOf(mCurCalendar.m_nBookNo));
                File collageSaveImage = new File(collageImagePath);
                FileOutputStream fos = new FileOutputStream(collageSaveImage);
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                coverBitmap.recycle();
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            DbAdapter dba = new DbAdapter(CalendarEditLandscapeActivity.this);
            dba.open();

            // add calendar cart to DB
            dba.addNewCalendarCart(mCurCalendar);
            dba.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // The loading dialog is dismissed before the cancel check, so it never stays on screen
            // after a cancelled save.
            if ( m_dlgWait != null && m_dlgWait.isShowing() ) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }

            if (isCancelled())    return;

            CartConfirmDlg confirmDlg = new CartConfirmDlg(CalendarEditLandscapeActivity.this, "장바구니에 저장이 완료되었습니다");
            confirmDlg.show();
            confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    CartConfirmDlg dlg = (CartConfirmDlg)dialogInterface;
                    // When the dialog closes with mIsDirty false, the editor stays open. If a page
                    // of type 1 or 8 has an empty photo cell, the user is offered a jump to the
                    // first such page. Otherwise the cart screen opens and this activity finishes
                    // with no transition animation.
                    if (dlg.mIsDirty == false)	{
                        int empty_page = -1;
                        // check page empty
                        for( int page=0; page<(mPageListTemplate.size()); page++ ) {
                            boolean isEmpty = false;
                            for( int cell=0; cell<mPageListTemplate.get(page).mPhotoList.size(); cell++) {
                                if ( mPageListTemplate.get(page).mPageType == 1 ||
                                     mPageListTemplate.get(page).mPageType == 8 ) {
                                    if ( mPageListTemplate.get(page).mPhotoList.get(cell) == null ) {
                                        isEmpty = true;
                                        break;
                                    }
                                }
                            }
                            if ( isEmpty )  {
                                empty_page = page;
                                break;
                            }
                        }
                        if ( empty_page != -1 ) {

                            Confirm2Dlg confirm2Dlg = new Confirm2Dlg(CalendarEditLandscapeActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
                            // Copied into an effectively final local so the inner listener can
                            // read it.
                            int finalEmpty_page = empty_page;
                            confirm2Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Confirm2Dlg dialog1 = (Confirm2Dlg)dialog;
                                    if ( dialog1.mIsDirty )  {
                                        viewPager.setCurrentItem(finalEmpty_page);
                                    }
                                }
                            });
                            confirm2Dlg.show();
                        }
                        return;
                    }
                    Intent intent = new Intent(CalendarEditLandscapeActivity.this, CartActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }
}
