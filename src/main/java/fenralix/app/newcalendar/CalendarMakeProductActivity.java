/*
 * Runs as a transparent progress screen that prepares a calendar before editing. A background task
 * downloads any SNS photos, filters server design categories and designs to the calendar's size,
 * and downloads missing grid XML files. It builds the page templates and fetches missing
 * background, icon and grid images. It also runs face detection on each page photo. A timer
 * handler animates the progress bar between published steps. When the task finishes, it opens
 * either the portrait or landscape editor, or the design update screen when a cart calendar lacks
 * local resources.
 */
package fenralix.app.newcalendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarMakeProductActivity extends BaseActivity {

    /**
     * Status label, "current/total" counter, progress bar and percent label. The background task
     * updates all of them through onProgressUpdate and the percent handlers.
     */
    TextView txtUpdateName, txtCount, txtPercent;
    ProgressBar mProgressBar;

    /**
     * True when the calendar was opened from the cart. In that case no layout or SNS download
     * lists are read, and resources are checked before any download.
     */
    boolean m_bFrom_Cart = false;

    NewCalendarInfo mCurCalendar;
    LayoutInfo mLayoutInfo;
    /**
     * These default to empty lists and are replaced from the intent only when not from the cart.
     * Entry i of Url_List is saved to entry i of File_Path.
     */
    ArrayList<String> Url_List = new ArrayList<String>();
    ArrayList<String> File_Path = new ArrayList<String>();

    /**
     * Parallel lists: mDesignByCategory.get(i) holds the designs of mDesignCategoryInfos.get(i),
     * both filtered to the calendar size.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    private FaceDetector mFaceDetector;
    /**
     * Set by checkResource when a page file is missing. onPostExecute reads it to route to the
     * design update screen instead of the editor.
     */
    private boolean needUpdate = false;

    MakeProduct makeProduce;

    /**
     * The "Calendar" extra is always required, because its product type chooses the background,
     * sizes and editor class.
     */
    public void onCreate( Bundle icicle ) {
        super.onCreate( icicle );

        mCurCalendar = (NewCalendarInfo) getIntent().getSerializableExtra("Calendar");

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView( R.layout.make_newcalendar );

        m_bFrom_Cart = getIntent().getBooleanExtra("fromcart", false);
        if(!m_bFrom_Cart) {

            mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
            Url_List = (ArrayList<String>) getIntent().getSerializableExtra("Url_List");
            File_Path = (ArrayList<String>) getIntent().getSerializableExtra("File_Path");
        }

        // The portrait product direction gets a different full-screen background from every other
        // direction.
        if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait"))
            findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.design_update_background);
        else
            findViewById(R.id.layoutTotal).setBackgroundResource(R.drawable.make_product_background);

        txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
        txtCount = (TextView) findViewById(R.id.txtCount);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtPercent = (TextView) findViewById(R.id.txtPercent);

        // Configured for single still images, with no tracking across frames and no landmarks. The
        // task releases it in both onPostExecute and onCancelled.
        mFaceDetector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.NO_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        makeProduce = new MakeProduct();
        makeProduce.execute();
    }
    /**
     * Reports progress as (phase, step, total). Phase 0 is the SNS download and the other phases
     * are product building, and the step counter restarts at 1 for each pass. The Handlers are
     * created here, while execute is called from onCreate on the main thread, so their callbacks
     * run on the UI thread even when messages are sent from doInBackground.
     */
    private class MakeProduct extends AsyncTask<Void, Integer, Void> {
        private boolean isSuccessed = false;
        private int nCount = 0;
        private int mCurProgress = 0;
        /**
         * mCurPercent is the value on screen and mLastPercent is the target computed from the
         * latest step.
         */
        private int mCurPercent = 0, mLastPercent = 0;

        private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Copies the animated percent to the bar and label on the UI thread.
                if(msg.what == 0) {
                    mProgressBar.setProgress(mCurPercent);
                    txtPercent.setText(mCurPercent + "%");
                }

                return true;
            }
        });

        private final Handler mTimerHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Moves the shown percent toward the target one point per tick, so the bar climbs
                // smoothly instead of jumping. It never counts down, which is why each phase's
                // first step resets mCurPercent to 0.
                if(mCurPercent < mLastPercent) {
                    mCurPercent ++;
                    mShowPercentHandler.sendEmptyMessage(0);
                }
                mTimerHandler.sendEmptyMessageDelayed(0, 10);

                return true;
            }
        });

        protected void onPreExecute() {
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Starts the animation loop; after this first tick it reschedules itself every 10 ms
            // until onPostExecute or onCancelled removes its messages.
            mTimerHandler.sendEmptyMessageDelayed(0, 3);

            // Only runs for a fresh calendar with SNS photos. This loop is the only place the task
            // polls isCancelled, so a cancel stops downloads between images.
            if(!m_bFrom_Cart && Url_List.size() > 0) {
                nCount = File_Path.size();
                mCurProgress = 0;
                for(int i=0; i<nCount; i++) {

                    publishProgress(0, ++ mCurProgress, nCount);
                    if(isCancelled())
                        return null;
                    Utils.downloadImage_with_Get(Url_List.get(i), File_Path.get(i));
                }
            }

            CalendarDesignServerXML info = new CalendarDesignServerXML(CalendarMakeProductActivity.this);

            mDesignByCategory.clear();
            mDesignCategoryInfos.clear();
            // Keeps a category when its size string contains the calendar's size string.
            for(DesignCategoryInfo category : info.mDesignCategoryInfos) {
                if(category.size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType))) {
                    mDesignCategoryInfos.add(category);
                }
            }

            for(DesignCategoryInfo category : mDesignCategoryInfos) {
                ArrayList<DesignInfo> designInfoByCategory = new ArrayList<DesignInfo>();
                for(DesignInfo design : info.mAllServerDesignInfos) {
                    // A design joins a category when its category code matches and its book_size
                    // contains the calendar size.
                    if(category.code.equals(design.category_code) && design.book_size.contains(
                            GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType))) {
                        for(DesignInfo.DelegateImgInfo delegate : design.imgs) {
                            // Product types are offset by 21 into the delegate size table, so type
                            // 21 reads entry 0. When several images match, the last one wins as
                            // the design's delegate_img.
                            if (GlobalConst.CALENDAR_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(delegate.book_size))
                                design.delegate_img = delegate.url;
                        }
                        designInfoByCategory.add(design);
                    }
                }
                mDesignByCategory.add(designInfoByCategory);
            }

            // checkResource runs only for cart calendars. If any page file is missing, the
            // downloads are skipped and onPostExecute opens the update screen. If everything is
            // present, the task goes on as for a new calendar.
            if( m_bFrom_Cart && checkResource() )
                return null;

            String grid_dir = GlobalConst.CALENDAR_GRID_PATH;
            // Make Directory;
            GlobalFunction.MakeDirectory(grid_dir);

            //Load Grid images;
            int nTotalCount = mCurCalendar.m_Design.items.size();

            mCurProgress = 0;
            for( int i = 0; i< mCurCalendar.m_Design.items.size(); i++) {
                //Download Grid Xml
                String grid_xml_file = mCurCalendar.m_Design.items.get(i).grid_xml;
                File file = new File(grid_dir + grid_xml_file);
                // An empty grid_xml name downloads nothing but still counts as a step, so the
                // counter reaches nTotalCount.
                if( !grid_xml_file.equals("") ) {
                    if( !file.exists() ) {
                        Utils.downloadFile(Utils.getServer(CalendarMakeProductActivity.this) + "download/2018_carlendar_s2/grid/" + grid_xml_file,
                                grid_dir + grid_xml_file);
                    }
                }
                publishProgress(2, ++ mCurProgress, nTotalCount);
            }

            // The templates are stored in a static field that the editor activity reads after this
            // screen finishes. The second argument is true only for a calendar that did not come
            // from the cart.
            CalendarEditActivity.mPageListTemplate = mCurCalendar.initCalendar(CalendarMakeProductActivity.this, m_bFrom_Cart? false: true);

            String background_dir = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String layout_dir = GlobalConst.CALENDAR_LAYOUT_PATH;
            String icon_dir = GlobalConst.CALENDAR_ICON_PATH;

            GlobalFunction.MakeDirectory(background_dir);
            GlobalFunction.MakeDirectory(layout_dir);
            GlobalFunction.MakeDirectory(icon_dir);
            //Load background, icon and grid images and detect faces in photos
            mCurProgress = 0;
            // The total is one background per page plus every icon, grid and photo. For example,
            // 13 pages with 2 icons, 1 grid and 3 photos each give 13 + 26 + 13 + 39 = 91 steps.
            nTotalCount = CalendarEditActivity.mPageListTemplate.size();

            for( int i = 0; i<CalendarEditActivity.mPageListTemplate.size(); i++){

                NewCalPageTemplate page = CalendarEditActivity.mPageListTemplate.get(i);
                nTotalCount += page.mListIconFrame.size();
                nTotalCount += page.mListGridFrame.size();
                nTotalCount += page.mPhotoList.size();
            }

            for( int i = 0; i<CalendarEditActivity.mPageListTemplate.size(); i++){

                NewCalPageTemplate page = CalendarEditActivity.mPageListTemplate.get(i);
                {
                    String fileName = page.getBackgroundImageName();
                    // Each resource is downloaded only when its file is absent, so files cached by
                    // earlier runs are reused.
                    if( !(new File( background_dir + fileName )).exists() )
                        Utils.downloadFile( Utils.getServer(CalendarMakeProductActivity.this) + "download/2018_carlendar_s2/background/" + fileName, background_dir + fileName );
                    publishProgress(1, ++ mCurProgress, nTotalCount);
                }

                for( int k= 0; k<page.mListIconFrame.size(); k++) {
                    String name = page.mListIconFrame.get(k).filename;
                    if( !(new File( icon_dir + name )).exists() )
                        Utils.downloadFile( Utils.getServer(CalendarMakeProductActivity.this) + "download/2018_carlendar_s2/icon/" + name, icon_dir + name );
                    publishProgress(2, ++ mCurProgress, nTotalCount);
                }

                for( int j= 0; j< page.mListGridFrame.size(); j++){

                    String name = page.mListGridFrame.get(j).filename;
                    if( !(new File( grid_dir + name )).exists() )
                        Utils.downloadFile( Utils.getServer(CalendarMakeProductActivity.this) + "download/2018_carlendar_s2/grid/" + name, grid_dir + name );
                    publishProgress(3, ++ mCurProgress, nTotalCount);
                }

                int nImageCount = page.mPhotoList.size();
                for ( int j = 0; j< nImageCount; j++ ){
                    NewCalendarFile file = page.mPhotoList.get(j);

                    // A null file, a null or empty path, or an undecodable bitmap each skip
                    // detection but still publish a step, keeping the count aligned with
                    // nTotalCount.
                    if ( file == null ) {
                        publishProgress(4, ++mCurProgress, nTotalCount);
                        continue;
                    }

                    if ( file.m_strFilePath == null ) {
                        publishProgress(4, ++mCurProgress, nTotalCount);
                        continue;
                    }

                    if ( file.m_strFilePath.isEmpty() ) {
                        publishProgress(4, ++mCurProgress, nTotalCount);
                        continue;
                    }

                    // Detection runs on a reduced decoded copy, so face coordinates must be scaled
                    // back to the photo's real size below.
                    Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate( file.m_strFilePath, 512, file.m_nRotation );
                    if ( bitmap == null ) {
                        publishProgress(4, ++mCurProgress, nTotalCount);
                        continue;
                    }
                    Frame frame = new Frame.Builder().setBitmap( bitmap ).build();
                    SparseArray<Face> arrayFaces = mFaceDetector.detect( frame );

                    //		Get original image size;
                    int realWidth, realHeight;
                    // For 90 or 270 degree rotations the stored width and height are swapped, so
                    // the real size matches the rotated orientation the faces were found in.
                    if ( file.m_nRotation % 180 == 0 ) {
                        realWidth = file.m_Width;
                        realHeight = file.m_Height;
                    } else {
                        realWidth = file.m_Height;
                        realHeight = file.m_Width;
                    }

                    // For example, a real width of 4032 with a decoded width of 504 gives fScale
                    // 8, so a face at x = 50 maps to x = 400.
                    float fScale = realWidth / (float)bitmap.getWidth();

                    // The real size is recorded only when at least one face is found, and new face
                    // areas are appended to any already in the list.
                    if ( arrayFaces.size() > 0 ) {
                        file.mAutoEditInfo.mWidth = realWidth;
                        file.mAutoEditInfo.mHeight = realHeight;

                        for( int k = 0; k < arrayFaces.size(); k ++ ) {
                            Face face = arrayFaces.valueAt(k);
                            float fPosX = fScale * face.getPosition().x;
                            float fPosY = fScale * face.getPosition().y;
                            // A face box can start outside the image, so negative origins are
                            // clamped to the edge. The width and height are left unchanged.
                            if ( fPosX < 0 )
                                fPosX = 0;
                            if ( fPosY < 0 )
                                fPosY = 0;

                            FaceArea faceRectArea = new FaceArea( fPosX, fPosY, fScale * face.getWidth(), fScale * face.getHeight() );
                            file.mAutoEditInfo.mFaceList.add( faceRectArea );
                        }

                        page.mPhotoList.set( j, file );
                    }
                    publishProgress(4, ++mCurProgress, nTotalCount);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute( Void result ) {
            // Stops the animation loop so no more ticks post to a finishing activity.
            mTimerHandler.removeCallbacksAndMessages(null);
            mFaceDetector.release();
            // For a cart calendar with missing files, the calendar goes to the update screen,
            // marked as from the cart.
            if( needUpdate ) {
                Intent intent = new Intent(CalendarMakeProductActivity.this, CalendarDesignUpdateActivity.class);
                intent.putExtra("fromcart", true);

                intent.putExtra("Calendar", mCurCalendar);
                startActivity(intent);

                finish();
                overridePendingTransition( 0, 0 );
            } else  {
                //Start CalendarEditActivity
                mProgressBar.setProgress(100);

                Intent _intent = null;

                // Portrait products open the portrait editor and every other direction opens the
                // landscape editor.
                if(GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait"))
                    _intent = new Intent(CalendarMakeProductActivity.this, CalendarEditActivity.class);
                else
                    _intent = new Intent(CalendarMakeProductActivity.this, CalendarEditLandscapeActivity.class);

                _intent.putExtra("Calendar", mCurCalendar);
                _intent.putExtra("fromcart", m_bFrom_Cart);

                _intent.putExtra("Category", mDesignCategoryInfos);
                _intent.putExtra("DesignByCategory", mDesignByCategory);

                // mLayoutInfo is only read from the intent when not from the cart, so it is only
                // passed on then.
                if(!m_bFrom_Cart)
                    _intent.putExtra("Layout", mLayoutInfo);

                startActivity(_intent);

                finish();
                overridePendingTransition( 0, 0 );
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so the same cleanup is
         * repeated here without starting any activity.
         */
        @Override
        protected void onCancelled( Void result ) {
            mTimerHandler.removeCallbacksAndMessages(null);
            mFaceDetector.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Phase 0 shows the SNS download message, and any other phase shows the product
            // building message.
            if( progress[0] != 0 )
                txtUpdateName.setText( "회원님만의 상품을 만들고 있습니다." );
            else
                txtUpdateName.setText( "SNS이미지를 다운받고 있습니다." );
            // A step of 1 marks a new pass, so the shown percent restarts from 0 because the timer
            // can only count up.
            if( progress[1] == 1 )
                mCurPercent = 0;
            // Integer percent of the pass. For example, step 3 of 8 gives 300 / 8 = 37.
            mLastPercent = progress[1] * 100 / progress[2];
            txtCount.setText(progress[1] + "/" + progress[2]);
            mShowPercentHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation, and acts only when the dismissed dialog has mIsDirty set.
        Confirm2Dlg picker;
        picker = new Confirm2Dlg(this, "상품만들기를 취소하고\n디자인 선택으로 이동하시겠습니까?", "예", "아니오" );
        picker.show();
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg picker = (Confirm2Dlg) dialog;

                if(picker.mIsDirty) {
                    // cancel(false) does not interrupt the running thread. Work stops only at the
                    // next isCancelled check, and onPostExecute is no longer delivered.
                    makeProduce.cancel(false);
                    Intent _intent = new Intent( CalendarMakeProductActivity.this, CalendarDesignSelectActivity.class);
                    _intent.putExtra( "Product", mCurCalendar.m_nProductType );
                    startActivity(_intent);
                    finish();
                    overridePendingTransition( 0, 0 );

                    //Clear Photo Images;
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Checks each saved page for its background and layout files, and its grid file when one is
     * named. It stops at the first missing file and sets needUpdate. Returns needUpdate, so a page
     * with an empty grid name only needs its background and layout present.
     */
    private boolean checkResource() {
        String bkg_dir = GlobalConst.CALENDAR_BACKGROUND_PATH;
        String layer_dir = GlobalConst.CALENDAR_LAYOUT_PATH;
        String grid_dir = GlobalConst.CALENDAR_GRID_PATH;

        for(int i=0; i<mCurCalendar.m_vtPageList.size(); i++) {
            String bkg = mCurCalendar.m_vtPageList.get(i).backgroundXml;

            File file = new File(bkg_dir + bkg);
            if (!file.exists()) {
                needUpdate = true;
                break;
            }

            String layer = mCurCalendar.m_vtPageList.get(i).layoutXml;

            file = new File(layer_dir + layer);
            if (!file.exists()) {
                needUpdate = true;
                break;
            }

            String grid = mCurCalendar.m_vtPageList.get(i).gridXml;
            if(!grid.isEmpty()) {
                file = new File(grid_dir + grid);
                if (!file.exists()) {
                    needUpdate = true;
                    break;
                }
            }
        }

        return needUpdate;

    }
}
