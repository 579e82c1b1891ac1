package fenralix.app.newcalendar;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.PhotoLayoutCheckDlg;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.newcalendar.NewCalPageTemplate.TextFrame;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import fenralix.app.newcalendar.newcalendar_s8.CalendarSettingDlg;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarDesignChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarGridChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarLayoutChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarPortraitLayoutChange_S8;
import fenralix.app.newphotobook.DlgInputTextGuide;
import fenralix.app.utils.GlobalFunction;

/**
 * This is the calendar page editor. One OnClickListener handles both the landscape toolbar and the
 * portrait popup menus, and most actions open a dialog and apply its result to the current page
 * when the dialog closes.
 */
public class CalendarEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * This is static, so it is shared by every instance of this activity and outlives any one of
     * them. Every click handler indexes it with mCurPageIndex.
     */
    public static Vector<NewCalPageTemplate> mPageListTemplate;
    NewCalendarInfo mCurCalendar; // 새로운 캘린더 정보
    CalendarStartSettingInfo mStartSetting; // 스타트캘린더 정보
    /**
     * The dismiss listeners read this when they run, not when their dialog opened.
     */
    int mCurPageIndex = 0; // 현재 페이지 인덱스

	/**
	 * The two request codes differ so that a returning result can be matched to the picker or
	 * editor that produced it. They are static and not final, so they must stay distinct if
	 * changed.
	 */
	public static int REQ_CODE_EDIT_PHOTO = 17;
	public static int REQ_CODE_SEL_PHOTO = 15;
    Button btnTextWrite;
    ImageView imgFaceAuto;


    /**
     * These flags gate the portrait menu items. When a flag is false, that item's click returns
     * without closing the menus.
     */
    public boolean mDesignChangeFlag; // 전체 디자인 변경

    public boolean mBackgroundFlag; // 배경 변경
    public boolean mGridChangFlag; // 그리드 변경
    public boolean mLayoutChangeFlag; // 레이아웃 변경
    public boolean mPhotoChangeFlag; // 사진 변경
    public boolean mPhotoEditFlag; // 사진 편집
    public boolean mTextFlag; // 텍스트 입력,변경

	// 페이지 이동 버튼의 연속 입력 막기
    public boolean btnGoEnable = true;
	/**
	 * This Handler is created with the activity, so the delayed reset runs on that thread's looper
	 * and needs no locking against onClick.
	 */
	public Handler goEnable = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btnGoEnable = true;
		}
	};


    /**
     * This is cleared on the first text input, so the help preference is read at most once per
     * activity instance.
     */
    boolean isFirstInputTextStart = true;

    // 디자인, 배경, 그리드, 레이아웃 선택을 위한 변수
    DesignInfo m_DesignInfo; // 디자인 정보
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
    public ViewPager viewPager;

    /* 자동편집 변수 선언 */
    public RelativeLayout mLayoutAutoEditTop;
    /**
     * Both auto-edit flags are cleared together by the stop button, and the top bar is hidden.
     */
    public boolean mAutoEditAllApply = false;
    /**
     * While this is true, onClick ignores every view except btnAutoEditStop.
     */
    public boolean mAutoEditWorking = false;

    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<>(); // 전체 디자인 정보

    /**
     * These are passed to the settings dialog; mBookConfig is replaced only when that dialog asks
     * for re-initialisation.
     */
    ArrayList<BookConfig> aryBookConfig = new ArrayList<>(); // 제품 설정값 리스트
    BookConfig mBookConfig = new BookConfig(); // 현재 사용되는 제품 설정값

	@Override
	public void onClick(View v) {
	    // While auto-edit is running, every click except the stop button is dropped. This means no
	    // dialog, page move or save can start in the middle of a run.
	    if(mAutoEditWorking) {
	        if(v.getId()!=R.id.btnAutoEditStop) return;
        }

		// 선택된 페이지
		NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);

		switch (v.getId()) {
		// This resets both auto-edit flags and hides the top bar, so the other buttons respond
		// again.
		case R.id.btnAutoEditStop: //  자동편집 중지 버튼
            mAutoEditWorking = false;
            mAutoEditAllApply = false;
            mLayoutAutoEditTop.setVisibility(View.GONE);
            break;
		case R.id.btnBack: // 나가기 버튼
			onBackPressed();
			break;

		case R.id.btnBackgroundChange: // 배경변경 버튼
            ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));

            NewCalPageTemplate pageTempBackChange = mPageListTemplate.get(mCurPageIndex);
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                final DlgCalendarBackGroundChange_S8 dlgBackgroundChange  = new DlgCalendarBackGroundChange_S8(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange, "landscape");
                // The dialog receives the activity's own category lists, not copies, so anything
                // it changes in them is seen here too.
                dlgBackgroundChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackgroundChange.getWindow();
                // The dialog is anchored bottom-centre and lifted 40 dp, converted to pixels for
                // the screen density.
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackgroundChange.show();

                dlgBackgroundChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        // An empty mSelectedXml means nothing was picked, and the page is left as
                        // it was with no download. The field must not be null, because equals is
                        // called on it directly.
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        // The listener looks up mCurPageIndex when the dialog closes, not when it
                        // opened. The background therefore goes to whichever page is current at
                        // dismiss time. The same holds for every dismiss listener in this method.
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }
            else {
                // This is the non-S8 path; it mirrors the S8 one with the older dialog class.
                final DlgCalendarBackGroundChange dlgBackgroundChange = new DlgCalendarBackGroundChange(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange, "landscape");
                dlgBackgroundChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackgroundChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackgroundChange.show();

                dlgBackgroundChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }

			break;

        case R.id.btnDesign: // 디자인 변경
            ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#009ce1"));

            // The page is captured for the dialog now. The listener looks the current page up
            // again when it runs.
            NewCalPageTemplate pageTemplate6 = pageTemplate;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {


                final DlgCalendarDesignChange_S8 dlgBackChange = new DlgCalendarDesignChange_S8(CalendarEditActivity.this,
                        mCurCalendar.m_nProductType, pageTemplate6, "landscape");
                dlgBackChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackChange.show();

                dlgBackChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        // An empty layout_xml means the design carries only a background and grid.
                        // If background_xml is empty too, nothing changes. configItemInfo's
                        // strings must not be null.
                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                // In the S8 path the page type comes from the dialog's selection,
                                // and it is set before the background and grid are reset.
                                pageTemplate.mPageType = dlg.mSelType;
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this,strGridFileName);
                                // The download is started before resetLayout, and resetLayout here
                                // receives the empty layout name.
                                new downloadResource().execute();
                                pageTemplate.resetLayout(CalendarEditActivity.this,strLayoutFileName);
                                mHandler.sendEmptyMessage(0);
                            }
                            return;
                        }
                        else {
                            // Same check-then-apply sequence as the layout dialogs, but this one
                            // also resets background and grid.
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.mPageType = dlg.mSelType;
                            // The background is reset here, before the resolution check. It stays
                            // changed even if the user later declines the warning dialog and the
                            // layout is kept.
                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            // This scratch template is built only to read the frame sizes of the
                            // candidate layout. The live page is untouched by it. It takes the
                            // live page's type, product, cover year and month, with false as the
                            // third argument.
                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false, mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            // Current photos are paired with the new layout's frames by index.
                            // Photos past the new frame count are not checked, and empty (null)
                            // slots are skipped.
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                // A photo is flagged when either side is below the minimum. For
                                // example, a 1200x800 photo against a 1000x900 minimum is flagged
                                // for its height.
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    // These five lists are appended together, so index i in each
                                    // describes the same photo. Any new entry must be added to all
                                    // of them.
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            // If any photo is flagged, the layout waits for the warning dialog and
                            // is applied only when mIsDirty is set. If none is flagged, it is
                            // applied at once below.
                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            // This is a shallow copy of the current text frames,
                                            // taken before resetLayout. OnLayoutChange then
                                            // receives the frames that existed under the old
                                            // layout.
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            /* 레이아웃 자동 변환 설정 해제 */
                                            mPageListTemplate.get(mCurPageIndex).isLayoutChange = false;

                                            mPageListTemplate.get(mCurPageIndex).resetLayout(
                                                    CalendarEditActivity.this, strLayoutFileName);
                                            // The grid from the design is applied after the
                                            // layout, and the download afterwards fetches
                                            // resources for the new page.
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                /* 레이아웃 자동 변환 설정 해제 */
                                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        // This runs as soon as the design dialog closes, while a warning dialog
                        // may still be open. The flag is cleared whether or not the layout is
                        // applied later.
                        mGridChangFlag = false;
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
            else {

                // The non-S8 design path does not set the page type from the dialog and posts
                // nothing to mHandler.
                final DlgCalendarDesignChange dlgBackChange = new DlgCalendarDesignChange(
                        CalendarEditActivity.this, mCurCalendar.m_nProductType,
                        pageTemplate6, "landscape");
                dlgBackChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackChange.show();

                dlgBackChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarDesignChange dlg = (DlgCalendarDesignChange) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this, strGridFileName);
                                new downloadResource().execute();
                            }
                            return;
                        }
                        else {
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false, mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            /* 레이아웃 자동 변환 설정 해제 */
                                            mPageListTemplate.get(mCurPageIndex).isLayoutChange = false;
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(
                                                    CalendarEditActivity.this, strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        mGridChangFlag = false;
                    }
                });
            }


            break;

        case R.id.btnGoNextPage: // 다음 페이지로 이동
			// A second tap is blocked until goEnable clears the flag 100 ms later. Every path out
			// of this case after the flag is cleared must post that message, or both page buttons
			// stay dead.
			if (!btnGoEnable) return;
			btnGoEnable = false;

			// On the last page the alert is shown, but the flag is still re-armed so the buttons
			// keep working.
			if (mCurPageIndex == mPageListTemplate.size() - 1) {
				ShowAlertDialog("마지막 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
				return;
			}


			if (mCurPageIndex < mPageListTemplate.size() - 1) {
				// mCurPageIndex is not changed here. The pager moves, and the listeners above read
				// mCurPageIndex only when they run.
				viewPager.setCurrentItem(mCurPageIndex + 1);
			}
			goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
			break;
        case R.id.btnGoPrevPage: // 이전 페이지로 이동
            if (!btnGoEnable)
                return;
            btnGoEnable = false;

            // On the first page the alert is shown and the flag is still re-armed, the same as for
            // the last page.
            if (mCurPageIndex == 0) {
                ShowAlertDialog("첫 페이지 입니다");
                goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
                return;
            }

            if (mCurPageIndex > 0) {
                viewPager.setCurrentItem(mCurPageIndex - 1);
            }
            goEnable.sendEmptyMessageDelayed(0, 100); // 0.1초후에 버튼누를수 있도록 적용
            break;

        case R.id.btnLayout: // 레이아웃 변경
            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));

            NewCalPageTemplate pageTemplate1 = pageTemplate;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {

                // The landscape layout dialog gets the calendar size for this product type so it
                // can size its choices.
                final DlgCalendarLayoutChange_S8 dlgLayoutChange = new DlgCalendarLayoutChange_S8(CalendarEditActivity.this, pageTemplate1,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                Window wndw = dlgLayoutChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgLayoutChange.show();

                dlgLayoutChange
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(
                                    DialogInterface paramInterface) {
                                ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                                DlgCalendarLayoutChange_S8 dlg = (DlgCalendarLayoutChange_S8) paramInterface;
                                String strXmlFileName = dlg.mSelectedXml;
                                // An empty selection leaves the page untouched and skips the flag
                                // at the end of this listener.
                                if (strXmlFileName.equals(""))
                                    return;

                                NewCalPageTemplate pageTemplate = mPageListTemplate
                                        .get(mCurPageIndex);

                                NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                        CalendarEditActivity.this, pageTemplate.mPageType,
                                        false, mCurCalendar.m_Design,
                                        pageTemplate.mProductType, pageTemplate.mCoverYear,
                                        pageTemplate.mCurMonth);
                                temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                                PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                        CalendarEditActivity.this);
                                for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                    if (pageTemplate.mPhotoList.get(n) == null)
                                        continue;

                                    /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                    int imageFrameWidthPX = GlobalFunction
                                            .getLimitWidthPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));
                                    int imageFrameHeightPX = GlobalFunction
                                            .getLimitHeightPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));

                                    int imageWidth = pageTemplate.mPhotoList
                                            .get(n).m_Width;
                                    int imageHeight = pageTemplate.mPhotoList
                                            .get(n).m_Height;
                                    if (imageWidth < imageFrameWidthPX
                                            || imageHeight < imageFrameHeightPX) {
                                        photoDlg.mSelThumsArray
                                                .add(pageTemplate.mPhotoList
                                                        .get(n).m_strFilePath);
                                        photoDlg.photo_width.add(imageWidth);
                                        photoDlg.photo_height.add(imageHeight);
                                        photoDlg.recommand_width.add(imageFrameWidthPX);
                                        photoDlg.recommand_height.add(imageFrameHeightPX);
                                    }
                                }

                                if (photoDlg.mSelThumsArray.size() > 0) {
                                    photoDlg.show();
                                    photoDlg.setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                            if (layoutCheckDlg.mIsDirty) {
                                                ArrayList<TextFrame> textList = new ArrayList<>();
                                                textList.clear();
                                                for (TextFrame textFrame : mPageListTemplate
                                                        .get(mCurPageIndex).mListTextFrame) {
                                                    textList.add(textFrame);
                                                }
                                                // For a layout change, the confirmed path sets
                                                // isLayoutChange to true and the direct path sets
                                                // mIsChangeLayout to true.
                                                mPageListTemplate.get(mCurPageIndex).isLayoutChange = true;
                                                mPageListTemplate.get(mCurPageIndex)
                                                        .resetLayout(
                                                                CalendarEditActivity.this,
                                                                strXmlFileName);
                                                // The grid itself is not replaced. Only its icon
                                                // image is refreshed from the page's current
                                                // gridXml, after the new layout is in place.
                                                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                                CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);
                                                OnLayoutChange(textList,
                                                        mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                                // Layout changes redraw with changeCalendarPage
                                                // instead of starting a resource download.
                                                changeCalendarPage();
                                            }
                                        }
                                    });
                                } else {
                                    ArrayList<TextFrame> textList = new ArrayList<>();
                                    textList.clear();
                                    for (TextFrame textFrame : mPageListTemplate
                                            .get(mCurPageIndex).mListTextFrame) {
                                        textList.add(textFrame);
                                    }
                                    mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                                    mPageListTemplate.get(mCurPageIndex)
                                            .resetLayout(
                                                    CalendarEditActivity.this,
                                                    strXmlFileName);
                                    mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                    CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);

                                    OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                    changeCalendarPage();
                                }
                                // This is set as soon as the layout dialog closes with a choice,
                                // before the user answers any warning dialog.
                                mGridChangFlag = true;
                            }
                        });
            }
            else {
                final DlgCalendarLayoutChange dlgLayoutChange = new DlgCalendarLayoutChange(CalendarEditActivity.this, pageTemplate1,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                Window wndw = dlgLayoutChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgLayoutChange.show();

                dlgLayoutChange
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(
                                    DialogInterface paramInterface) {
                                ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

                                DlgCalendarLayoutChange dlg = (DlgCalendarLayoutChange) paramInterface;
                                String strXmlFileName = dlg.mSelectedXml;
                                if (strXmlFileName.equals(""))
                                    return;

                                NewCalPageTemplate pageTemplate = mPageListTemplate
                                        .get(mCurPageIndex);

                                NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                        CalendarEditActivity.this, pageTemplate.mPageType,
                                        false, mCurCalendar.m_Design,
                                        pageTemplate.mProductType, pageTemplate.mCoverYear,
                                        pageTemplate.mCurMonth);
                                temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                                PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                        CalendarEditActivity.this);
                                for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                    if (pageTemplate.mPhotoList.get(n) == null)
                                        continue;

                                    /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                    int imageFrameWidthPX = GlobalFunction
                                            .getLimitWidthPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));
                                    int imageFrameHeightPX = GlobalFunction
                                            .getLimitHeightPX(
                                                    150,
                                                    temPageTemp
                                                            .getPreviewPageWidth(),
                                                    temPageTemp
                                                            .getPreviewPageHeight(),
                                                    "15x10",
                                                    temPageTemp.mListImageFrame
                                                            .get(n).width,
                                                    temPageTemp.mListImageFrame
                                                            .get(n).height,
                                                    GlobalFunction
                                                            .getNewCalendarSize(mCurCalendar.m_nProductType));

                                    int imageWidth = pageTemplate.mPhotoList
                                            .get(n).m_Width;
                                    int imageHeight = pageTemplate.mPhotoList
                                            .get(n).m_Height;
                                    if (imageWidth < imageFrameWidthPX
                                            || imageHeight < imageFrameHeightPX) {
                                        photoDlg.mSelThumsArray
                                                .add(pageTemplate.mPhotoList
                                                        .get(n).m_strFilePath);
                                        photoDlg.photo_width.add(imageWidth);
                                        photoDlg.photo_height.add(imageHeight);
                                        photoDlg.recommand_width.add(imageFrameWidthPX);
                                        photoDlg.recommand_height.add(imageFrameHeightPX);
                                    }
                                }

                                if (photoDlg.mSelThumsArray.size() > 0) {
                                    photoDlg.show();
                                    photoDlg.setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                            if (layoutCheckDlg.mIsDirty) {
                                                ArrayList<TextFrame> textList = new ArrayList<>();
                                                textList.clear();
                                                for (TextFrame textFrame : mPageListTemplate
                                                        .get(mCurPageIndex).mListTextFrame) {
                                                    textList.add(textFrame);
                                                }
                                                mPageListTemplate.get(mCurPageIndex).isLayoutChange = true;
                                                mPageListTemplate.get(mCurPageIndex)
                                                        .resetLayout(
                                                                CalendarEditActivity.this,
                                                                strXmlFileName);
                                                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                                CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);
					                            OnLayoutChange(textList,
                                                        mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                                changeCalendarPage();
                                            }
                                        }
                                    });
                                } else {
                                    ArrayList<TextFrame> textList = new ArrayList<>();
                                    textList.clear();
                                    for (TextFrame textFrame : mPageListTemplate
                                            .get(mCurPageIndex).mListTextFrame) {
                                        textList.add(textFrame);
                                    }
                                    mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                                    mPageListTemplate.get(mCurPageIndex)
                                            .resetLayout(
                                                    CalendarEditActivity.this,
                                                    strXmlFileName);
                                    mPageListTemplate.get(mCurPageIndex).resetGridIconImage(
		                                    CalendarEditActivity.this,mPageListTemplate.get(mCurPageIndex).gridXml);

                                    OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                    changeCalendarPage();
                                }
                                mGridChangFlag = true;
                            }
                        });
            }
            break;

		case R.id.btnPhotoChange: // 사진변경 버튼
			// 레이아웃에 이미지 프레임이 없다면 선택 불가능
			if (pageTemplate.mListImageFrame.size() == 0)
				break;

			// 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
			if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell
					.intValue() == -1) {
				Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}

			// 프레임이 한개라면 무조건 0번 cell 선택
			if (pageTemplate.mListImageFrame.size() == 1)
				pageTemplate.mSelImageCell = 0;

			/*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
			int imageFrameWidthPX = GlobalFunction
					.getLimitWidthPX(
							150,
							pageTemplate.getPageWidth(),
							pageTemplate.getPageHeight(),
							"15x10",
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).width,
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).height, GlobalFunction
									.getNewCalendarSize(mCurCalendar.m_nProductType));
			int imageFrameHeightPX = GlobalFunction.getLimitHeightPX(
					150,
					pageTemplate.getPageWidth(),
					pageTemplate.getPageHeight(),
					"15x10",
					pageTemplate.mListImageFrame
							.get(pageTemplate.mSelImageCell).width,
					pageTemplate.mListImageFrame
							.get(pageTemplate.mSelImageCell).height, GlobalFunction
							.getNewCalendarSize(mCurCalendar.m_nProductType));

            // The shared static selection is cleared so the picker starts with nothing selected
            // from an earlier visit.
            PhotoImageContents.selectedThumbIds.clear();

			Intent thumb_intent = new Intent(this,
                    LandOnePhotoSelectActivity.class);
            thumb_intent.putExtra("CHANGE_PHOTOBOOK_PHOTO",true);
            thumb_intent.putExtra("MIN_WIDTH", imageFrameWidthPX);
			thumb_intent.putExtra("MIN_HEIGHT", imageFrameHeightPX);
			// Only one picker per click: cases that fail a check leave with break and start
			// nothing.
			startActivityForResult(thumb_intent, REQ_CODE_SEL_PHOTO);

			break;

		case R.id.btnPhotoEdit: // 사진편집 버튼 클릭시

			// 레이아웃에 이미지 프레임이 없다면 선택 불가능
			if (pageTemplate.mListImageFrame.size() == 0)
				break;

			// 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
			if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell
					.intValue() == -1) {
				Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}

			// 프레임이 한개라면 무조건 0번 cell 선택
			if (pageTemplate.mListImageFrame.size() == 1)
				pageTemplate.mSelImageCell = 0;

			// 선택한 칸에 사진이 없다면..
			if (pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell) == null) {
				Toast.makeText(CalendarEditActivity.this, "사진을 입력한후 이용해주세요",
						Toast.LENGTH_LONG).show();
				break;
			}
			/*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
			imageFrameWidthPX = GlobalFunction
					.getLimitWidthPX(
							150,
							pageTemplate.getPageWidth(),
							pageTemplate.getPageHeight(),
							"15x10",
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).width,
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).height, GlobalFunction
									.getNewCalendarSize(mCurCalendar.m_nProductType));
			imageFrameHeightPX = GlobalFunction
					.getLimitHeightPX(
							150,
							pageTemplate.getPageWidth(),
							pageTemplate.getPageHeight(),
							"15x10",
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).width,
							pageTemplate.mListImageFrame
									.get(pageTemplate.mSelImageCell).height, GlobalFunction
									.getNewCalendarSize(mCurCalendar.m_nProductType));


			Intent intent = new Intent(CalendarEditActivity.this,
					CalendarPhotoEditActivity.class);
			// The photo entry and the frame's position and size are sent together. The photo list
			// and the frame list share the index mSelImageCell.
			intent.putExtra("CALENDAR_FILE",
					pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell.intValue()));
			intent.putExtra("FRAME_LEFT",
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).x);
			intent.putExtra("FRAME_TOP",
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).y);
			intent.putExtra("FRAME_WIDTH",
					pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).width);
			intent.putExtra("FRAME_HEIGHT", pageTemplate.mListImageFrame
					.get(pageTemplate.mSelImageCell.intValue()).height);

			// The editor gets the same minimum size as the picker, computed with identical
			// arguments.
			intent.putExtra("MIN_WIDTH", imageFrameWidthPX);
			intent.putExtra("MIN_HEIGHT", imageFrameHeightPX);
			intent.putExtra("IMAGE_MODE", 1);
			startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
			break;

        case R.id.btnSave: // 저장 버튼


            // Only the S8 version checks pages before saving. Other versions save at once.
            if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                int nEmptyPage = -1;
                for (int i = 0; i < mPageListTemplate.size(); i++) {
                    // The search stops at the first page that is not a form and whose type is not
                    // 1. Only that one page is offered, even if more exist.
                    if (mPageListTemplate.get(i).isForm == false && mPageListTemplate.get(i).mPageType != 1) {
                        nEmptyPage = i;
                        break;
                    }
                }
                if (nEmptyPage == -1) {
                    new TaskSaveCalendar().execute();
                } else {
                    Confirm2Dlg dlg = new Confirm2Dlg(CalendarEditActivity.this, "달력폼이 없는 페이지가 존재합니다.\n저장하시겠습니까?", "장바구니 저장",
                            "페이지로 이동");
                    // Copied into a final local so the anonymous listener can capture it.
                    final int empty_page = nEmptyPage;
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                            // mIsDirty selects saving. Any other way of closing the dialog,
                            // including a cancel, moves the pager to the page instead.
                            if (dlg.mIsDirty) {
                                new TaskSaveCalendar().execute();
                            } else {
                                viewPager.setCurrentItem(empty_page);
                            }
                        }

                    });
                    dlg.show();
                }
            }
            else {
                new TaskSaveCalendar().execute();
            }
            break;

		case R.id.btnSetting: // 설정 버튼

			// The dialog receives the activity's own lists and config objects.
			CalendarSettingDlg dlg = new CalendarSettingDlg(
					CalendarEditActivity.this, mStartSetting, aryBookConfig,
					mDesignCategoryInfos, mAllDesignInfos, mBookConfig,
                    mCurCalendar.m_nIsForm, mCurCalendar.m_nPaper, m_DesignInfo,mCurCalendar);
			dlg.show();
			dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CalendarSettingDlg imagedlg = (CalendarSettingDlg) dialog;
                    // Nothing is applied unless mIsDirty is set. The activity then replaces
                    // mCurCalendar with the dialog's object.
                    if (imagedlg.mIsDirty) {
                        mCurCalendar = imagedlg.mCurCalendar;
                        // A full re-initialisation happens only when isInitFlag is set. The
                        // download is started before initCalendar runs, and changeCalendarPage
                        // follows in every dirty case.
                        if(imagedlg.isInitFlag) {
                            mBookConfig = imagedlg.mBookConfig;
                            new downloadResource().execute();
                            initCalendar();
                        }
                        changeCalendarPage(); // 변경된 설정값으로 적용
                    }
                }
            });
            break;
        case R.id.btnTextWrite: // 텍스트 입력

            // The help dialog appears only on the first text input in this activity and only while
            // HELP_WRITETEXT1 is true, which is the default when the key is missing. This code
            // reads the key but never writes it.
            if (isFirstInputTextStart) {
                // 텍스트 입력 도움말
                SharedPreferences prefs_help = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                boolean isFirstTime = prefs_help.getBoolean("HELP_WRITETEXT1", true);
                if (isFirstTime) {
                    DlgInputTextGuide dlgguide = new DlgInputTextGuide(CalendarEditActivity.this);
                    dlgguide.show();
                    dlgguide.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            viewPager.beginFakeDrag();
                            isFirstInputTextStart = false;
                            InputNewTextFont();
                        }
                    });

                    // This returns here so InputNewTextFont runs exactly once, from the dismiss
                    // listener, after the help closes.
                    return;
                }
            }
            // The pager enters a fake drag before text input starts. Clearing the first-time flag
            // means later taps skip the preference read.
            viewPager.beginFakeDrag();
            isFirstInputTextStart = false;
            InputNewTextFont();
			break;
        case R.id.imgFaceAuto: // 자동편집 버튼
            // The auto-edit dialog is opened for this activity, and the click handler returns
            // straight after showing it.
            CalendarPhotoAutoEditDlg autoeditDlg = new CalendarPhotoAutoEditDlg(
                    CalendarEditActivity.this, CalendarEditActivity.this,null, 1);
            autoeditDlg.show();
            break;

        case R.id.layoutBackgroundChange: // 배경변경 버튼
            // A disabled item returns before the popups are closed, so the menu stays open as it
            // was.
            if(!mBackgroundFlag)
                return;

            // Every portrait action first closes both popups and restores both menu icons.
            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            // The S8 test is kept in a local flag that the grid case below reuses.
            boolean bS8 = false;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
                bS8 = true;

            NewCalPageTemplate pageTempBackChange1 = mPageListTemplate.get(mCurPageIndex);
            if (bS8) {
                final DlgCalendarBackGroundChange_S8 dlgBackgroundChange1  = new DlgCalendarBackGroundChange_S8(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange1, "portrait");
                dlgBackgroundChange1.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange1.mDesignByCategory = mDesignByCategory;
                // The portrait dialogs are shown without the bottom placement used for landscape.
                dlgBackgroundChange1.show();

                dlgBackgroundChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }
            else {
                final DlgCalendarBackGroundChange dlgBackgroundChange1 = new DlgCalendarBackGroundChange(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTempBackChange1, "portrait");
                dlgBackgroundChange1.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackgroundChange1.mDesignByCategory = mDesignByCategory;
                dlgBackgroundChange1.show();

                dlgBackgroundChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals("")) {
                            return;
                        }
                        mPageListTemplate.get(mCurPageIndex).resetBackground(CalendarEditActivity.this,strXmlFileName);
                        new downloadResource().execute();
                    }
                });
            }
            break;

        case R.id.layoutChangeMenu: // 변경 메뉴

            // This toggles the change popup. Opening it always closes the photo popup, and its
            // menu icon shows the close icon while it is open.
            if(findViewById(R.id.layoutChangePopup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            }
            else {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_circle_close);
            }
            break;

        case R.id.layoutDesignChange: // 디자인 변경

            if(!mDesignChangeFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            NewCalPageTemplate pageTemplate2 = pageTemplate;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {

                final DlgCalendarDesignChange_S8 dlgBackChange = new DlgCalendarDesignChange_S8(CalendarEditActivity.this,
                        mCurCalendar.m_nProductType, pageTemplate2, "portrait");
                dlgBackChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange.mDesignByCategory = mDesignByCategory;
                Window wndw = dlgBackChange.getWindow();
                wndw.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lpBackground = wndw.getAttributes();
                lpBackground.y = GlobalFunction.dip2px(CalendarEditActivity.this, 40);
                wndw.setAttributes(lpBackground);
                dlgBackChange.show();

                dlgBackChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                // As in the landscape S8 path, the page type is taken from the
                                // dialog before background and grid are reset.
                                pageTemplate.mPageType = dlg.mSelType;
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this,strGridFileName);
                                new downloadResource().execute();
                                // resetLayout runs after the download has started and receives the
                                // empty layout name.
                                pageTemplate.resetLayout(CalendarEditActivity.this,strLayoutFileName);
                                mHandler.sendEmptyMessage(0);
                            }
                            return;
                        }
                        else {
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.mPageType = dlg.mSelType;
                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false, mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            /* 레이아웃 자동 변환 설정 해제 */
                                            mPageListTemplate.get(mCurPageIndex).isLayoutChange = false;
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(
                                                    CalendarEditActivity.this, strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                /* 레이아웃 자동 변환 설정 해제 */
                                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        mGridChangFlag = false;
                        // The S8 design paths post to mHandler after every applied or pending
                        // change; the older paths do not.
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
            else {

                final DlgCalendarDesignChange dlgBackChange2 = new DlgCalendarDesignChange(
                        CalendarEditActivity.this, mCurCalendar.m_nProductType,
                        pageTemplate2, "portrait");
                dlgBackChange2.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgBackChange2.mDesignByCategory = mDesignByCategory;
                dlgBackChange2.show();

                dlgBackChange2.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        // In the older path the page type is left as it is and no message is
                        // posted to mHandler.
                        DlgCalendarDesignChange dlg = (DlgCalendarDesignChange) paramInterface;
                        DesignInfo.ConfigItemInfo configItemInfo = dlg.selectItem;

                        if (configItemInfo == null)
                            return;
                        String strLayoutFileName = configItemInfo.layout_xml;
                        String strGridFileName = configItemInfo.grid_xml;

                        if(strLayoutFileName.equals("")){
                            if(configItemInfo.background_xml.length() > 0){
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                                pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);
                                pageTemplate.resetGrid(CalendarEditActivity.this,configItemInfo.grid_xml);
                                new downloadResource().execute();
                            }
                            return;
                        }
                        else {
                            NewCalPageTemplate pageTemplate = mPageListTemplate
                                    .get(mCurPageIndex);

                            pageTemplate.resetBackground(CalendarEditActivity.this, configItemInfo.background_xml);

                            NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                    CalendarEditActivity.this, pageTemplate.mPageType,
                                    false,mCurCalendar.m_Design,
                                    pageTemplate.mProductType, pageTemplate.mCoverYear,
                                    pageTemplate.mCurMonth);
                            temPageTemp.resetLayout(CalendarEditActivity.this, strLayoutFileName);

                            PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                    CalendarEditActivity.this);
                            for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                                if (pageTemplate.mPhotoList.get(n) == null)
                                    continue;

                                /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                                int imageFrameWidthPX = GlobalFunction
                                        .getLimitWidthPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));
                                int imageFrameHeightPX = GlobalFunction
                                        .getLimitHeightPX(
                                                150,
                                                temPageTemp
                                                        .getPreviewPageWidth(),
                                                temPageTemp
                                                        .getPreviewPageHeight(),
                                                "15x10",
                                                temPageTemp.mListImageFrame
                                                        .get(n).width,
                                                temPageTemp.mListImageFrame
                                                        .get(n).height,
                                                GlobalFunction
                                                        .getNewCalendarSize(mCurCalendar.m_nProductType));

                                int imageWidth = pageTemplate.mPhotoList
                                        .get(n).m_Width;
                                int imageHeight = pageTemplate.mPhotoList
                                        .get(n).m_Height;
                                if (imageWidth < imageFrameWidthPX
                                        || imageHeight < imageFrameHeightPX) {
                                    photoDlg.mSelThumsArray
                                            .add(pageTemplate.mPhotoList
                                                    .get(n).m_strFilePath);
                                    photoDlg.photo_width.add(imageWidth);
                                    photoDlg.photo_height.add(imageHeight);
                                    photoDlg.recommand_width.add(imageFrameWidthPX);
                                    photoDlg.recommand_height.add(imageFrameHeightPX);
                                }
                            }

                            if (photoDlg.mSelThumsArray.size() > 0) {
                                photoDlg.show();
                                photoDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(
                                            DialogInterface dialog) {
                                        PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                        if (layoutCheckDlg.mIsDirty) {
                                            ArrayList<TextFrame> textList = new ArrayList<>();
                                            textList.clear();
                                            for (TextFrame textFrame : mPageListTemplate
                                                    .get(mCurPageIndex).mListTextFrame) {
                                                textList.add(textFrame);
                                            }
                                            // The confirmed path here also sets mIsChangeLayout to
                                            // false, as the direct path below does.
                                            mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;

                                            mPageListTemplate.get(mCurPageIndex)
                                                    .resetLayout(
                                                            CalendarEditActivity.this,
                                                            strLayoutFileName);
                                            mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);
                                            // 레이아웃 변경 여부에 따라 문구 적용
                                            OnLayoutChange(textList,
                                                    mCurPageIndex);
                                            new downloadResource()
                                                    .execute();
                                        }
                                    }
                                });
                            } else {
                                ArrayList<TextFrame> textList = new ArrayList<>();
                                textList.clear();
                                for (TextFrame textFrame : mPageListTemplate
                                        .get(mCurPageIndex).mListTextFrame) {
                                    textList.add(textFrame);
                                }
                                /* 레이아웃 자동 변환 설정 해제 */
                                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;

                                mPageListTemplate.get(mCurPageIndex)
                                        .resetLayout(CalendarEditActivity.this, strLayoutFileName);
                                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditActivity.this, strGridFileName);

                                OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                                new downloadResource().execute();
                            }
                        }
                        // This is cleared when the design dialog closes, before any warning dialog
                        // is answered.
                        mGridChangFlag = false;

                    }
                });
            }
            break;

        case R.id.layoutGridChange: // 그리드 변경

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            bS8 = false;
            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
                bS8 = true;
            // Older versions have no grid dialog, so this click only closes the popups.
            if (bS8) {
                // The dialog gets the page that was current at click time. The listener reads
                // mCurPageIndex again when it runs.
                final DlgCalendarGridChange_S8 dlgGridChange = new DlgCalendarGridChange_S8(CalendarEditActivity.this, mCurCalendar.m_nProductType, pageTemplate, "portrait");
                dlgGridChange.mDesignCategoryInfos = mDesignCategoryInfos;
                dlgGridChange.mDesignByCategory = mDesignByCategory;
                dlgGridChange.show();

                dlgGridChange.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

                        DlgCalendarGridChange_S8 dlg = (DlgCalendarGridChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectGrid;
                        if (strXmlFileName.equals("")) {
                            return;
                        }

                        // With mSelectAll false, only the current page takes the picked grid file
                        // exactly as chosen. Otherwise, every page gets a copy renamed to its own
                        // date.
                        if (dlg.mSelectAll == false) {
                            NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
                            pageTemplate.resetGridFile(CalendarEditActivity.this, strXmlFileName);
                            // The stored name is set after resetGridFile, so mGridFileName always
                            // matches the last file applied to the page.
                            pageTemplate.mGridFileName = strXmlFileName;
                        }
                        else {
                            // 모든 페이지에 그리드 적용
                            for (int i = 0; i < mPageListTemplate.size(); i++) {
                                // This tests the dialog's own page, not page i. When that page has
                                // type 1, every page is skipped and no grid changes at all.
                                if (dlg.mPageTemplate.mPageType == 1)
                                    continue;
                                NewCalPageTemplate pageTemplate = mPageListTemplate.get(i);

                                String strTemp = dlg.mSelectGrid;
                                // The chosen grid name is split on "_" and its last part is taken
                                // as the dated suffix. A name with no "_" yields the whole name as
                                // that part.
                                String strArray[] = strTemp.split("_");
                                String strOldDate = strArray[strArray.length - 1];
                                // Page type 8 gets the year, the zero-padded month and "A". For
                                // example, mCurYear 2025 and mCurMonth 3 give "202503A.png". Type
                                // 9 builds the same pattern with "B".
                                if (pageTemplate.mPageType == 8) {
                                    // replaceAll reads strOldDate as a regular expression. Its "."
                                    // matches any character, and every match anywhere in the name
                                    // is replaced, not only the trailing one.
                                    strTemp = strTemp.replaceAll(strOldDate, String.format("%d%02d%s.png", pageTemplate.mCurYear, pageTemplate.mCurMonth, "A"));
                                }
                                else if (pageTemplate.mPageType == 9) {
                                    strTemp = strTemp.replaceAll(strOldDate, String.format("%d%02d%s.png", pageTemplate.mCurYear, pageTemplate.mCurMonth, "B"));
                                }
                                else if (pageTemplate.mPageType == 3) {
                                    // Page type 3 gets mEpilogYear and "E", so 2025 gives
                                    // "2025E.png". Every other page type keeps the selected name
                                    // unchanged, which includes the page the dialog was opened on.
                                    strTemp = strTemp.replaceAll(strOldDate, String.format("%d%s.png", pageTemplate.mEpilogYear, "E"));
                                }

                                pageTemplate.resetGridFile(CalendarEditActivity.this, strTemp);
                                pageTemplate.mGridFileName = strTemp;
                            }
                        }
                        // The download starts after either branch. This includes the case where
                        // every page was skipped.
                        new downloadResource().execute();
                    }
                });
            }

            break;

		case R.id.layoutLayoutChange: // 레이아웃 변경
            if(!mLayoutChangeFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);


            if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
                // The portrait layout dialog gets the same calendar size that the frame checks
                // use.
                final DlgCalendarPortraitLayoutChange_S8 dlgLayoutChange1 = new DlgCalendarPortraitLayoutChange_S8(CalendarEditActivity.this, pageTemplate,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                dlgLayoutChange1.show();

                dlgLayoutChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(
                            DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                        DlgCalendarPortraitLayoutChange_S8 dlg = (DlgCalendarPortraitLayoutChange_S8) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals(""))
                            return;

                        NewCalPageTemplate pageTemplate = mPageListTemplate
                                .get(mCurPageIndex);

                        NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                CalendarEditActivity.this, pageTemplate.mPageType,
                                false,mCurCalendar.m_Design,
                                pageTemplate.mProductType, pageTemplate.mCoverYear,
                                pageTemplate.mCurMonth);
                        temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                        PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                CalendarEditActivity.this);
                        // The same resolution check as the landscape layout dialogs, run against
                        // the portrait candidate layout.
                        for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                            if (pageTemplate.mPhotoList.get(n) == null)
                                continue;

                            /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                            int imageFrameWidthPX = GlobalFunction
                                    .getLimitWidthPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));
                            int imageFrameHeightPX = GlobalFunction
                                    .getLimitHeightPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));

                            int imageWidth = pageTemplate.mPhotoList
                                    .get(n).m_Width;
                            int imageHeight = pageTemplate.mPhotoList
                                    .get(n).m_Height;
                            if (imageWidth < imageFrameWidthPX
                                    || imageHeight < imageFrameHeightPX) {
                                photoDlg.mSelThumsArray
                                        .add(pageTemplate.mPhotoList
                                                .get(n).m_strFilePath);
                                photoDlg.photo_width.add(imageWidth);
                                photoDlg.photo_height.add(imageHeight);
                                photoDlg.recommand_width.add(imageFrameWidthPX);
                                photoDlg.recommand_height.add(imageFrameHeightPX);
                            }
                        }

                        if (photoDlg.mSelThumsArray.size() > 0) {
                            photoDlg.show();
                            photoDlg.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(
                                        DialogInterface dialog) {
                                    PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                    if (layoutCheckDlg.mIsDirty) {
                                        ArrayList<TextFrame> textList = new ArrayList<>();
                                        textList.clear();
                                        for (TextFrame textFrame : mPageListTemplate
                                                .get(mCurPageIndex).mListTextFrame) {
                                            textList.add(textFrame);
                                        }
                                        // Layout changes in portrait also set the flag to true in
                                        // both the confirmed and the direct path.
                                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditActivity.this, strXmlFileName);
		                                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);
                                        // 레이아웃 변경 여부에 따라 문구 적용
                                        OnLayoutChange(textList,
                                                mCurPageIndex);
                                        changeCalendarPage();
                                    }
                                }
                            });
                        } else {
                            ArrayList<TextFrame> textList = new ArrayList<>();
                            textList.clear();
                            for (TextFrame textFrame : mPageListTemplate
                                    .get(mCurPageIndex).mListTextFrame) {
                                textList.add(textFrame);
                            }
                            mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                            mPageListTemplate.get(mCurPageIndex)
                                    .resetLayout(CalendarEditActivity.this, strXmlFileName);
	                        mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);

                            OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                            changeCalendarPage();
                        }
                        // Set as soon as the portrait layout dialog closes with a choice. The
                        // message to mHandler follows regardless of any pending warning.
                        mGridChangFlag = true;
                        mHandler.sendEmptyMessage(0);
                    }
                });

            }
            else {
                final DlgCalendarPortraitLayoutChange dlgLayoutChange1 = new DlgCalendarPortraitLayoutChange(CalendarEditActivity.this, pageTemplate,GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                dlgLayoutChange1.show();

                dlgLayoutChange1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(
                            DialogInterface paramInterface) {
                        ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                        DlgCalendarPortraitLayoutChange dlg = (DlgCalendarPortraitLayoutChange) paramInterface;
                        String strXmlFileName = dlg.mSelectedXml;
                        if (strXmlFileName.equals(""))
                            return;

                        NewCalPageTemplate pageTemplate = mPageListTemplate
                                .get(mCurPageIndex);

                        NewCalPageTemplate temPageTemp = new NewCalPageTemplate(
                                CalendarEditActivity.this, pageTemplate.mPageType,
                                false,mCurCalendar.m_Design,
                                pageTemplate.mProductType, pageTemplate.mCoverYear,
                                pageTemplate.mCurMonth);
                        temPageTemp.resetLayout(CalendarEditActivity.this, strXmlFileName);

                        PhotoLayoutCheckDlg photoDlg = new PhotoLayoutCheckDlg(
                                CalendarEditActivity.this);
                        for (int n = 0; n < pageTemplate.mPhotoList.size() && n < temPageTemp.mListImageFrame.size(); n++) {
                            if (pageTemplate.mPhotoList.get(n) == null)
                                continue;

                            /**	 * 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 	 */
                            int imageFrameWidthPX = GlobalFunction
                                    .getLimitWidthPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));
                            int imageFrameHeightPX = GlobalFunction
                                    .getLimitHeightPX(
                                            150,
                                            temPageTemp
                                                    .getPreviewPageWidth(),
                                            temPageTemp
                                                    .getPreviewPageHeight(),
                                            "15x10",
                                            temPageTemp.mListImageFrame
                                                    .get(n).width,
                                            temPageTemp.mListImageFrame
                                                    .get(n).height,
                                            GlobalFunction
                                                    .getNewCalendarSize(mCurCalendar.m_nProductType));

                            int imageWidth = pageTemplate.mPhotoList
                                    .get(n).m_Width;
                            int imageHeight = pageTemplate.mPhotoList
                                    .get(n).m_Height;
                            if (imageWidth < imageFrameWidthPX
                                    || imageHeight < imageFrameHeightPX) {
                                photoDlg.mSelThumsArray
                                        .add(pageTemplate.mPhotoList
                                                .get(n).m_strFilePath);
                                photoDlg.photo_width.add(imageWidth);
                                photoDlg.photo_height.add(imageHeight);
                                photoDlg.recommand_width.add(imageFrameWidthPX);
                                photoDlg.recommand_height.add(imageFrameHeightPX);
                            }
                        }

                        if (photoDlg.mSelThumsArray.size() > 0) {
                            photoDlg.show();
                            photoDlg.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(
                                        DialogInterface dialog) {
                                    PhotoLayoutCheckDlg layoutCheckDlg = (PhotoLayoutCheckDlg) dialog;
                                    if (layoutCheckDlg.mIsDirty) {
                                        ArrayList<TextFrame> textList = new ArrayList<>();
                                        textList.clear();
                                        for (TextFrame textFrame : mPageListTemplate
                                                .get(mCurPageIndex).mListTextFrame) {
                                            textList.add(textFrame);
                                        }
                                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditActivity.this, strXmlFileName);
                                        mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);
                                        // 레이아웃 변경 여부에 따라 문구 적용
                                        OnLayoutChange(textList,
                                                mCurPageIndex);
                                        changeCalendarPage();
                                    }
                                }
                            });
                        } else {
                            ArrayList<TextFrame> textList = new ArrayList<>();
                            textList.clear();
                            for (TextFrame textFrame : mPageListTemplate
                                    .get(mCurPageIndex).mListTextFrame) {
                                textList.add(textFrame);
                            }
                            mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;

                            mPageListTemplate.get(mCurPageIndex)
                                    .resetLayout(CalendarEditActivity.this, strXmlFileName);
                            mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditActivity.this, mPageListTemplate.get(mCurPageIndex).gridXml);

                            OnLayoutChange(textList, mCurPageIndex); // 레이아웃 변경 여부에 따라 문구 적용
                            changeCalendarPage();
                        }
                        mGridChangFlag = true;
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
			break;

        case R.id.layoutPhotoChange: // 사진변경

            if(!mPhotoChangeFlag)
                return;

            // 레이아웃에 이미지 프레임이 없다면 선택 불가능
            if (pageTemplate.mListImageFrame.size() != 0) {

                // 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
                if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell.intValue() == -1) {
                    Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                } else {

                    // 프레임이 한개라면 무조건 0번 cell 선택
                    if (pageTemplate.mListImageFrame.size() == 1)
                        pageTemplate.mSelImageCell = 0;

                    /*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
                    int photoWidthPX = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), "15x10",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
                            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    int photoHeightPX = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPageWidth(), pageTemplate.getPageHeight(), "15x10",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).width,
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell).height,
                            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    // The shared static selection is cleared before the portrait picker opens, as
                    // in landscape.
                    PhotoImageContents.selectedThumbIds.clear();
                    thumb_intent = new Intent(
                            CalendarEditActivity.this,
                            PortOnePhotoSelectActivity.class);
                    thumb_intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
                    thumb_intent.putExtra("MIN_WIDTH", photoWidthPX);
                    thumb_intent.putExtra("MIN_HEIGHT", photoHeightPX);
                    startActivityForResult(thumb_intent, REQ_CODE_SEL_PHOTO);
                }
            }
            // The popups close whether or not the picker was started.
            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

            break;

        case R.id.layoutPhotoEdit: // 사진 편집

            if(!mPhotoEditFlag)
                return;

            // 레이아웃에 이미지 프레임이 없다면 선택 불가능
            if (pageTemplate.mListImageFrame.size() != 0) {

                // 레이아웃의 이미지프레임이 두개이상 있고,사진이 선택되지 않았다면..
                if (pageTemplate.mListImageFrame.size() != 1 && pageTemplate.mSelImageCell.intValue() == -1) {
                    Toast.makeText(CalendarEditActivity.this, "사진을 선택해주세요",
                            Toast.LENGTH_LONG).show();
                } else {

                    // 프레임이 한개라면 무조건 0번 cell 선택
                    if (pageTemplate.mListImageFrame.size() == 1)
                        pageTemplate.mSelImageCell = 0;

                    // 선택한 칸에 사진이 없다면..
                    if (pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell) == null) {
                        Toast.makeText(CalendarEditActivity.this, "사진을 입력한후 이용해주세요",
                                Toast.LENGTH_LONG).show();
                        // This break leaves the popups open, unlike the other outcomes of this
                        // case.
                        break;
                    }
                    /*********** 이미지 프레임의 크기를 고려하여 프레임 비율을 고려하여 최적 해상도를 측정 ***********/
                    imageFrameWidthPX = GlobalFunction
                            .getLimitWidthPX(
                                    150,
                                    pageTemplate.getPageWidth(),
                                    pageTemplate.getPageHeight(),
                                    "15x10",
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).width,
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).height, GlobalFunction
                                            .getNewCalendarSize(mCurCalendar.m_nProductType));
                    imageFrameHeightPX = GlobalFunction
                            .getLimitHeightPX(
                                    150,
                                    pageTemplate.getPageWidth(),
                                    pageTemplate.getPageHeight(),
                                    "15x10",
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).width,
                                    pageTemplate.mListImageFrame
                                            .get(pageTemplate.mSelImageCell).height, GlobalFunction
                                            .getNewCalendarSize(mCurCalendar.m_nProductType));

                    // The portrait editor receives the same extras as the landscape one.
                    intent = new Intent(CalendarEditActivity.this,
                            CalendarPortraitPhotoEditActivity.class);

                    intent.putExtra("CALENDAR_FILE",
                            pageTemplate.mPhotoList.get(pageTemplate.mSelImageCell.intValue()));
                    intent.putExtra("FRAME_LEFT",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).x);
                    intent.putExtra("FRAME_TOP",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).y);
                    intent.putExtra("FRAME_WIDTH",
                            pageTemplate.mListImageFrame.get(pageTemplate.mSelImageCell.intValue()).width);
                    intent.putExtra("FRAME_HEIGHT", pageTemplate.mListImageFrame
                            .get(pageTemplate.mSelImageCell.intValue()).height);

                    intent.putExtra("MIN_WIDTH", imageFrameWidthPX);
                    intent.putExtra("MIN_HEIGHT", imageFrameHeightPX);
                    intent.putExtra("IMAGE_MODE", 1);
                    startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
                }
            }

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            break;

        case R.id.layoutPhotoMenu: // 사진 메뉴
            // This toggles the photo popup. Opening it always closes the change popup, and its
            // menu icon shows the close icon while it is open.
            if(findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            }
            else {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
                ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_circle_close);
                ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
            }
            break;

        case R.id.layoutText: // 텍스트

            // Gated by mTextFlag like the other portrait items. The help-then-input sequence is
            // the same as for btnTextWrite.
            if(!mTextFlag)
                return;

            findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
            ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);


            if (isFirstInputTextStart) {
                // 텍스트 입력 도움말
                SharedPreferences prefs_help = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                boolean isFirstTime = prefs_help.getBoolean("HELP_WRITETEXT1", true);
                if (isFirstTime) {
                    DlgInputTextGuide dlgguide = new DlgInputTextGuide(CalendarEditActivity.this);
                    dlgguide.show();
                    dlgguide.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            viewPager.beginFakeDrag();
                            isFirstInputTextStart = false;
                            InputNewTextFont();
                        }
                    });

                    return;
                }
            }
            viewPager.beginFakeDrag();
            isFirstInputTextStart = false;
            InputNewTextFont();
            break;
		}
    }
}
