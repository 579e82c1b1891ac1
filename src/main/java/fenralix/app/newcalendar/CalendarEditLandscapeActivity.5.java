package fenralix.app.newcalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.data.FaceArea;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.InputTextPortraitActivity;
import fenralix.app.newphotobook.DlgInputTextBoxGuide;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * 캘린더 편집 화면(가로 레이아웃)
 */
public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * Static, so the page list is shared by every instance of this activity and outlives it.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;
    NewCalendarInfo mCurCalendar;
    int mCurPageIndex = 0;

    boolean isFirstInputTextEnd = true;

    public int mCurrentAutoEditPhotoIndex;
    private FaceDetector mFaceDetector;
    public ViewPager viewPager;

    // 현재 페이지에 새 글상자를 추가하고 글 입력 화면을 연다
    public void InputNewTextFont() {
        NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
        // The index is taken before the add, so it is the appended frame's index. It is sent as
        // "idx" so the result writes into this same frame.
        int nInsertIndex = pageInfo.mListTextFrame.size();
        pageInfo.mListTextFrame.add(pageInfo.NewTextSample.copy());

        NewCalPageTemplate.TextFrame newFrame = pageInfo.mListTextFrame.get(nInsertIndex);

        // 상품 종류별 글상자 좌측, 상단, 우측 여백
        float mTextViewX = -10.0f;
        float mTextViewYTop = 53.6f;
        float mTextViewXRight = 7.1f;

        if (mCurCalendar.m_nProductType == 24) {
            mTextViewX = 0;
            mTextViewYTop = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 23
                || mCurCalendar.m_nProductType == 22) {
            mTextViewX = 6.6f;
            mTextViewYTop = 15.0f;
            mTextViewXRight = 6.6f;
        } else if (mCurCalendar.m_nProductType == 21) {
            mTextViewYTop = 41.4f;
            mTextViewX = 18.5f;
            mTextViewXRight = 18.5f;
        } else if (mCurCalendar.m_nProductType == 27) {
            mTextViewYTop = -9.9f;
            mTextViewX = 18.5f;
            mTextViewXRight = 18.5f;
        } else if (mCurCalendar.m_nProductType == 26) {
            mTextViewX = 0;
            mTextViewYTop = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 28) {
            mTextViewYTop = -28.4f;
            mTextViewX = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 34) {
            mTextViewYTop = 28.3f;
            mTextViewX = 0;
            mTextViewXRight = 0;
        } else if (mCurCalendar.m_nProductType == 30) {
            mTextViewX = 7.1f;
        } else if (mCurCalendar.m_nProductType == 25) {
            mTextViewYTop = 83.0f;
            mTextViewX = 36.9f;
            mTextViewXRight = 36.9f;
        } else if (mCurCalendar.m_nProductType == 29) {
            mTextViewX = 7.1f;
        } else if (mCurCalendar.m_nProductType == 33) {
            mTextViewYTop = 15.0f;
            mTextViewXRight = -10.0f;
        } else {
            mTextViewX = 0;
            mTextViewYTop = 0;
            mTextViewXRight = 0;
        }

        // 45.2 is 22.6 on each side plus the product's own margins. For example, product 21 gives
        // x = 41.1, y = 92.4 and width = page width − 82.2.
        newFrame.x = 22.6f + mTextViewX;
        newFrame.y = mTextViewYTop + 51.0f;
        newFrame.width = pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight);
        newFrame.height = 0.0f;

        // 글상자 기본폭은 길게
        newFrame.mTextWidth = 1;

        Intent intent = null;
        // Any direction other than "portrait" opens the landscape input screen.
        if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
            intent = new Intent(this, InputTextPortraitActivity.class);
        } else {
            intent = new Intent(this, InputTextLandActivity.class);
        }
        intent.putExtra("isWidth", true);
        intent.putExtra("width", 1);
        intent.putExtra("enter", true);
        intent.putExtra("idx", nInsertIndex);
        intent.putExtra("strText", "");
        intent.putExtra("strFont", "nanumgothic");
        intent.putExtra("fontSize", 14);
        intent.putExtra("textAlign", 1);

        int textColor = Color.rgb(0, 0, 0);
        intent.putExtra("fontColor", textColor);
        startActivityForResult(intent, REQ_CODE_INPUT_TEXT);

    }

    /**
     * 레이아웃 변경 시 사진 목록을 이미지 프레임 수에 맞추고 글 정보를 옮겨 담는다
     */
    void OnLayoutChange(ArrayList<NewCalPageTemplate.TextFrame> mlistTextFrame, int curPage) {
        //이미지 프레임 개수와 맞게 포토 리스트 채워줌  (포토가 추가 되었는 상황)
        if (mPageListTemplate.get(curPage).mPhotoList.size() < mPageListTemplate.get(curPage).mListImageFrame.size()) {
            // Both lists are padded with null by the same count, so slot ii keeps lining up with
            // image frame ii.
            int nDiff = mPageListTemplate.get(curPage).mListImageFrame.size() - mPageListTemplate.get(curPage).mPhotoList.size();
            for (int ii = 0; ii < nDiff; ii++) {
                mPageListTemplate.get(curPage).mPhotoList.add(null);
                mCurCalendar.m_lstPhotoFiles.get(curPage).add(null);
            }
        } //이미지 프레임 개수와 맞게 포토 리스트 줄여줌(포토 제거가 되었는 상황)
        else {
            if (mPageListTemplate.get(curPage).mPhotoList.size() > mPageListTemplate.get(curPage).mListImageFrame.size()) {
                // Removes from the end backwards, so removing by index never shifts an entry that
                // is still to be visited.
                for (int ii = mPageListTemplate.get(curPage).mPhotoList.size() - 1; ii >= mPageListTemplate.get(curPage).mListImageFrame.size(); ii--) {

                    if (mPageListTemplate.get(curPage).mPhotoList.size() > ii)
                        mPageListTemplate.get(curPage).mPhotoList.remove(ii);

                    if (mCurCalendar.m_lstPhotoFiles.get(curPage).size() > ii && mCurCalendar.m_lstPhotoFiles.get(curPage).get(ii) != null)
                        mCurCalendar.m_lstPhotoFiles.get(curPage).remove(ii);
                }

            }
        }
        //사진 편집 정보 초기화
        for (int ii = 0; ii < mPageListTemplate.get(curPage).mPhotoList.size(); ii++) {
            if (mPageListTemplate.get(curPage).mPhotoList.get(ii) != null) {
                mPageListTemplate.get(curPage).mPhotoList.get(ii).resetEditInfo();
                if (mCurCalendar.m_lstPhotoFiles.get(curPage).size() > ii && mCurCalendar.m_lstPhotoFiles.get(curPage).get(ii) != null) {
                    mCurCalendar.m_lstPhotoFiles.get(curPage).get(ii).resetEditInfo();
                }
            }
        }


        int count = 0;
        if (mPageListTemplate.get(curPage).mPageType == 1) {

            // Page type 1 takes only content and style from the old frames and keeps the new
            // layout's position and size. Old frames beyond the new count are dropped.
            if (mPageListTemplate.get(curPage).mListTextFrame.size() > 0 &&
                    mlistTextFrame.size() > 0) {
                for (NewCalPageTemplate.TextFrame frm : mPageListTemplate.get(curPage).mListTextFrame) {
                    if (count < mlistTextFrame.size()) {
                        frm.text = mlistTextFrame.get(count).text;
                        frm.colorR = mlistTextFrame.get(count).colorR;
                        frm.colorG = mlistTextFrame.get(count).colorG;
                        frm.colorB = mlistTextFrame.get(count).colorB;
                        frm.mFontName = mlistTextFrame.get(count).mFontName;
                        frm.mFontSize = mlistTextFrame.get(count).mFontSize;
                        frm.mTextAlign = mlistTextFrame.get(count).mTextAlign;
                        frm.groupName = mlistTextFrame.get(count).groupName;
                        frm.mTextKind = mlistTextFrame.get(count).mTextKind;
                        frm.mTextType = mlistTextFrame.get(count).mTextType;
                        frm.mVerticalAlign = mlistTextFrame.get(count).mVerticalAlign;
                        count++;

                    }

                }
            } else {
                //해당 page의 글정보가 없으면 뒤에 그냥 써넣어준다.
                if (mlistTextFrame.size() > 0) {
                    // The old frame objects themselves are appended, with their old geometry.
                    for (NewCalPageTemplate.TextFrame frm2 : mlistTextFrame) {
                        mPageListTemplate.get(curPage).mListTextFrame.add(frm2);
                    }

                }
            }


        } else {
            // Other page types copy geometry as well. Missing frames are appended as copies of
            // NewTextSample, so no old text is lost.
            for (int ii = 0; ii < mlistTextFrame.size(); ii++) {
                if (ii >= mPageListTemplate.get(curPage).mListTextFrame.size()) {
                    mPageListTemplate.get(curPage).mListTextFrame.add(mPageListTemplate.get(curPage).NewTextSample.copy());
                }
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).text = mlistTextFrame.get(ii).text;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).colorR = mlistTextFrame.get(ii).colorR;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).colorG = mlistTextFrame.get(ii).colorG;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).colorB = mlistTextFrame.get(ii).colorB;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mFontName = mlistTextFrame.get(ii).mFontName;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mFontSize = mlistTextFrame.get(ii).mFontSize;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextAlign = mlistTextFrame.get(ii).mTextAlign;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).groupName = mlistTextFrame.get(ii).groupName;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextKind = mlistTextFrame.get(ii).mTextKind;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextType = mlistTextFrame.get(ii).mTextType;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mVerticalAlign = mlistTextFrame.get(ii).mVerticalAlign;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).x = mlistTextFrame.get(ii).x;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).y = mlistTextFrame.get(ii).y;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).width = mlistTextFrame.get(ii).width;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).height = mlistTextFrame.get(ii).height;
                mPageListTemplate.get(curPage).mListTextFrame.get(ii).mTextWidth = mlistTextFrame.get(ii).mTextWidth;
            }
        }


    }

    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_INPUT_TEXT = 21;

    public static int CURRENT_PAGE_APPLY = 0;
    public static int ALL_PAGE_APPLY = 1;
    public boolean mAutoEditConfirmed = false;
    public boolean mAutoEditAllApply = false;
    public boolean mAutoEditWorking = false;
    public RelativeLayout mLayoutAutoEditTop;
    public TextView mTxtAutoEditPage;
    public TextView mTxtAutoEditPageCount;

    @Override
    public void onPageSelected(int position) {
        mCurPageIndex = position;

        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SEL_PHOTO) {
                ImageFile selFile = (ImageFile) data.getSerializableExtra("SelFile");
                if (selFile != null) {
                    NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
                    NewCalendarFile mFile = new NewCalendarFile();
                    mFile.m_nThumbId = selFile.m_nThumbId;
                    mFile.m_strFilePath = selFile.m_strFilePath;
                    mFile.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
                    mFile.m_Width = selFile.mWidth;
                    mFile.m_Height = selFile.mHeight;

                    //---------------------------------------------------------------
                    // 사진의 얼굴을 검출한다.
                    NewCalendarFile faceDetectedFile = detectFace(mFile);
                    // −1 means no cell is selected, and the picked photo is then dropped.
                    // Resetting it afterwards keeps the next result from reusing the cell.
                    if (pageInfo.mSelImageCell != -1) {

                        pageInfo.mPhotoList.set(pageInfo.mSelImageCell, faceDetectedFile);


                        // The calendar's file list for this page now refers to the same list
                        // object as mPhotoList, so later changes through either are seen by both.
                        mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageInfo.mPhotoList);


                        pageInfo.mSelImageCell = -1;


                        changeCalendarPage();
                    }

                }
            }

            else if (requestCode == REQ_CODE_EDIT_PHOTO) {
                NewCalendarFile mFile = (NewCalendarFile) data.getSerializableExtra("CALENDAR_FILE");
                if (mFile != null) {
                    // A manually edited photo no longer counts as auto-edited.
                    mFile.mIsAutoEdited = false;
                    NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);

                    // Requires mSelImageCell to still hold the edited cell. With −1 this set would
                    // throw.
                    pageInfo.mPhotoList.set(pageInfo.mSelImageCell, mFile);

                    mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageInfo.mPhotoList);
                    pageInfo.mSelImageCell = -1;
                    changeCalendarPage();
                }
            }
        }
        // Text results are handled outside the RESULT_OK check, so the input screen must return an
        // Intent with "idx" and "title" even on cancel.
        if (requestCode == REQ_CODE_INPUT_TEXT) {

            if (resultCode == RESULT_OK) {
                NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
                int ind = data.getIntExtra("idx", 0);
                String fr = data.getStringExtra("title");
                // On the first page, text box 0 becomes the calendar title, and any other box
                // there gets mTextType −1.
                if (mCurPageIndex == 0) {
                    if (ind != 0) {
                        pageInfo.mListTextFrame.get(ind).mTextType = -1;
                    } else
                        mCurCalendar.m_sCalendarTitle = fr;
                }
                pageInfo.mListTextFrame.get(ind).text = fr;
                //-- 스타일
                pageInfo.mListTextFrame.get(ind).mFontName = data.getStringExtra("font");
                pageInfo.mListTextFrame.get(ind).mFontSize = data.getIntExtra("size", 10);

                // Alignment 0 or a missing value is centre, 1 is left and anything else is right.
                if (data.getIntExtra("align", 0) == 0)
                    pageInfo.mListTextFrame.get(ind).mTextAlign = Paint.Align.CENTER;
                else if (data.getIntExtra("align", 0) == 1)
                    pageInfo.mListTextFrame.get(ind).mTextAlign = Paint.Align.LEFT;
                else {
                    pageInfo.mListTextFrame.get(ind).mTextAlign = Paint.Align.RIGHT;
                    // Right-aligned text is trimmed, so surrounding spaces do not shift it off the
                    // right edge.
                    pageInfo.mListTextFrame.get(ind).text = fr.trim();
                }

                // A missing color falls back to black. Only the RGB channels are kept.
                pageInfo.mListTextFrame.get(ind).colorR = Color.red(data.getIntExtra("color", Color.BLACK));
                pageInfo.mListTextFrame.get(ind).colorG = Color.green(data.getIntExtra("color", Color.BLACK));
                pageInfo.mListTextFrame.get(ind).colorB = Color.blue(data.getIntExtra("color", Color.BLACK));

                // 상품 종류별 글상자 좌우 여백
                float mTextViewX = 36.9f;
                float mTextViewXRight = 0f;
                if (mCurCalendar.m_nProductType == 24) {
                    mTextViewX = 0;
                }else if (mCurCalendar.m_nProductType == 23
                        || mCurCalendar.m_nProductType == 22){
                    mTextViewX = 6.6f;
                    mTextViewXRight = 6.6f;
                }else if(mCurCalendar.m_nProductType == 21
                         || mCurCalendar.m_nProductType == 27 ){
                    mTextViewX = 18.5f;
                    mTextViewXRight = 18.5f;
                }else if(mCurCalendar.m_nProductType == 26 || mCurCalendar.m_nProductType == 28
                        || mCurCalendar.m_nProductType == 31 || mCurCalendar.m_nProductType == 34){
                    mTextViewX = 0;
                }else if(mCurCalendar.m_nProductType == 30 ){
                    mTextViewX = 7.1f;
                    mTextViewXRight = 7.1f;
                }else if(mCurCalendar.m_nProductType == 25 ){
                    mTextViewXRight = 36.9f;
                }else if(mCurCalendar.m_nProductType == 29 ){
                    mTextViewX = 7.1f;
                    mTextViewXRight = 7.1f;
                }else {
                    mTextViewX = 0;
                }

                //-- 글상자크기 (1:길게, 2:3/4, 3:1/2)
                pageInfo.mListTextFrame.get(ind).mTextWidth = data.getIntExtra("width", 0);
                // Width 1 is full width, 2 is 3/4 and 3 is 1/2. For example, a page width of 300
                // with product 21 gives 217.8, 163.35 or 108.9. Any other value leaves width
                // unchanged.
                if (pageInfo.mListTextFrame.get(ind).mTextWidth == 1) {
                    pageInfo.mListTextFrame.get(ind).width = (float) pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight);

                    if (pageInfo.mProductType == 26 || pageInfo.mProductType == 28) {
                        pageInfo.mListTextFrame.get(ind).width = (float) pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight);
                    }
                } else if (pageInfo.mListTextFrame.get(ind).mTextWidth == 2) {
                    pageInfo.mListTextFrame.get(ind).width = (float) (pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight)) * ((float) 0.75);
                } else if (pageInfo.mListTextFrame.get(ind).mTextWidth == 3) {
                    pageInfo.mListTextFrame.get(ind).width = (float) (pageInfo.getPageWidth() - (mTextViewX + 45.2f + mTextViewXRight)) * ((float) 0.50);
                }


                // The style of a text on a page not of type 1 becomes the default sample on every
                // page, so the next new text box anywhere starts with it.
                if (pageInfo.mPageType != 1) {
                    for (NewCalPageTemplate page : mPageListTemplate) {
                        page.NewTextSample.mFontName = pageInfo.mListTextFrame.get(ind).mFontName;
                        page.NewTextSample.mFontSize = pageInfo.mListTextFrame.get(ind).mFontSize;
                        page.NewTextSample.mTextAlign = pageInfo.mListTextFrame.get(ind).mTextAlign;
                        page.NewTextSample.colorR = pageInfo.mListTextFrame.get(ind).colorR;
                        page.NewTextSample.colorG = pageInfo.mListTextFrame.get(ind).colorG;
                        page.NewTextSample.colorB = pageInfo.mListTextFrame.get(ind).colorB;
                        page.NewTextSample.mTextWidth = pageInfo.mListTextFrame.get(ind).mTextWidth;
                    }

                }

                changeCalendarPage();
                // The guide is shown at most once per activity instance, and only while
                // HELP_WRITETEXT2 is true; a missing key counts as true.
                if (isFirstInputTextEnd && getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("HELP_WRITETEXT2", true)) {
                    DlgInputTextBoxGuide dlg = new DlgInputTextBoxGuide(this);
                    dlg.show();
                    isFirstInputTextEnd = false;

                }
            } else {
                NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
                int ind = data.getIntExtra("idx", 0);
                String fr = data.getStringExtra("title");
                //-- 빈 글은 삭제한다. 단, 커버의 첫번째 글은 지우지 않는다.
                if (fr.length() == 0 && (pageInfo.mPageType != 1 || ind != 0)) {
                    pageInfo.mListTextFrame.remove(ind);
                }
            }
            // Set after every text result, accepted or cancelled.
            CalendarPageFragment.inputFlag = true;
        }
    }



    public void checkAutoEdit(int nApplyAll) {

        if (nApplyAll == CURRENT_PAGE_APPLY) {
            checkOnePageAutoEdit();
        } else if (nApplyAll == ALL_PAGE_APPLY) {
            // In all-pages mode the pager is moved to mCurPageIndex before the page is checked.
            viewPager.setCurrentItem(mCurPageIndex, true);
            checkOnePageAutoEdit();
        }
    }

    public void startAutoEditAllApply() {
        // Restarts from the first page and first photo. The counter reads "/N)" with N pages.
        mCurPageIndex = 0;
        mCurrentAutoEditPhotoIndex = 0;
        mAutoEditAllApply = true;
        mAutoEditWorking = true;
        mTxtAutoEditPageCount.setText("/" + String.valueOf(mPageListTemplate.size())+")");
        mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
        mLayoutAutoEditTop.setVisibility(View.VISIBLE);
        checkAutoEdit(ALL_PAGE_APPLY);
    }

    private void checkOnePageAutoEdit() {
        NewCalPageTemplate pageInfo = mPageListTemplate.get(mCurPageIndex);
        int nPhotoCount = 0;
        for (int ii = 0; ii < pageInfo.mPhotoList.size(); ii++) {
            NewCalendarFile file = pageInfo.mPhotoList.get(ii);
            if (file == null || file.m_strFilePath.isEmpty())
                continue;
            nPhotoCount++;
        }
        if (mAutoEditAllApply) {
            // In all-pages mode only an empty first page stops the run. An empty later page falls
            // through to applyAutoEdit with nothing marked.
            if (mCurPageIndex == 0 && nPhotoCount == 0) {
                mAutoEditAllApply = false;
                mAutoEditWorking = false;
                mLayoutAutoEditTop.setVisibility(View.GONE);
                Toast.makeText(this, "\uc0ac\uc9c4\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (nPhotoCount == 0) {
                mAutoEditWorking = false;
                Toast.makeText(this, "\uc0ac\uc9c4\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Scanning resumes at mCurrentAutoEditPhotoIndex. The index is advanced for every slot,
        // skipped ones included, but not for the photo that opened the dialog, so that photo is
        // checked again on resume.
        for (int ii = mCurrentAutoEditPhotoIndex; ii < pageInfo.mPhotoList.size(); ii++) {
            NewCalendarFile file = pageInfo.mPhotoList.get(ii);
            if (file == null || file.m_strFilePath.isEmpty())
                continue;
            // 이미 수정했거나 자동보정하였거나 얼굴이 없는 사진은 자동보정 하지않는다.
            if (!file.mIsEdited && !file.mIsAutoEdited && file.mAutoEditInfo.mFaceList.size() > 0) {
                setAutoEditWindow(file, pageInfo.mListImageFrame.get(ii).width, pageInfo.mListImageFrame.get(ii).height);
                // Once mAutoEditConfirmed is set, the question is skipped and every eligible photo
                // is auto-edited directly.
                if (!mAutoEditConfirmed) {
                    // 얼굴이 자르는 창의 안쪽에 다 들어 있지 않은 경우에 물어봄
                    boolean bAskAutoEdit = false;
                    for (int jj = 0; jj < file.mAutoEditInfo.mFaceList.size(); jj++) {
                        FaceArea cArea = file.mAutoEditInfo.mFaceList.get(jj);
                        // Asks when any face crosses the crop window on any side. For example,
                        // with mLeft 100 and mRight 400, a face at left 350 with width 80 ends at
                        // 430, which is past 400, so the user is asked.
                        if (cArea.left < file.mAutoEditInfo.mLeft || cArea.left + cArea.width > file.mAutoEditInfo.mRight) {
                            bAskAutoEdit = true;
                            break;
                        }
                        if (cArea.top < file.mAutoEditInfo.mTop || cArea.top + cArea.height > file.mAutoEditInfo.mBottom) {
                            bAskAutoEdit = true;
                            break;
                        }
                    }
                    if (bAskAutoEdit) {
                        // 자동보정하겠는지 물어보는 창 띄움
                        CalendarPhotoAutoEditAlertDlg dlg = new CalendarPhotoAutoEditAlertDlg(this, null, this, file, CURRENT_PAGE_APPLY);
                        dlg.show();
                        return;
                    }
                }
                // 바로 자동보정 적용함
                if (!file.mIsAutoEdited) {
                    file.mIsAutoEdited = true;
                    file.mIsJustAutoEdited = true;
                    pageInfo.mPhotoList.set(ii, file);
                    mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageInfo.mPhotoList);
                    pageInfo.mSelImageCell = -1;
                }
            }
            mCurrentAutoEditPhotoIndex++;
        }
        applyAutoEdit();
    }

    /**
     * 사진에서 얼굴을 검출해 자동보정 정보에 원본 크기 기준의 얼굴 영역을 담는다
     *
     * @param file Photo정보
     */
    private NewCalendarFile detectFace(NewCalendarFile file) {
        // A null file, or one with a null or empty path, is returned unchanged without detection.
        if (file == null)
            return file;
        if (file.m_strFilePath == null)
            return file;
        if (file.m_strFilePath.isEmpty())
            return file;
        Bitmap bmpInput = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 512, file.m_nRotation);
        Frame frame = new Frame.Builder().setBitmap(bmpInput).build();
        SparseArray<Face> faces = mFaceDetector.detect(frame);
        int w, h;
        // With a rotation of 90 or 270 the stored width and height are swapped, so w and h
        // describe the photo as it is displayed, matching the rotated bitmap.
        if (file.m_nRotation % 180 == 0) {
            w = file.m_Width;
            h = file.m_Height;
        } else {
            w = file.m_Height;
            h = file.m_Width;
        }
        // Face positions come back in decoded-bitmap pixels and are scaled to the photo's own
        // size. For example, w = 3000 with a 384-pixel-wide bitmap gives a ratio of 7.8125, so a
        // face at x = 100 maps to 781.25.
        float ratio = (float) w / bmpInput.getWidth();
        // mWidth and mHeight are set only when at least one face is found. Faces are appended to
        // mFaceList, and the same file object is returned.
        if (faces.size() > 0) {
            file.mAutoEditInfo.mWidth = w;
            file.mAutoEditInfo.mHeight = h;
            for (int i = 0; i < faces.size(); i++) {
                Face face = faces.valueAt(i);
                float left = face.getPosition().x * ratio;
                float top = face.getPosition().y * ratio;
                // A face cut by the image edge can report a negative position. It is clamped to 0,
                // but its width and height are kept as reported.
                if (left < 0)
                    left = 0;
                if (top < 0)
                    top = 0;
                FaceArea area = new FaceArea(left, top, face.getWidth() * ratio,
                        face.getHeight() * ratio);
                file.mAutoEditInfo.mFaceList.add(area);
            }
        }
        return file;
    }


}
