package fenralix.app.newcalendar;

import android.content.DialogInterface;
import android.content.Intent;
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
import fenralix.app.dialog.PhotoLayoutCheckLandscapeDlg;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.newcalendar.newcalendar_s8.BookConfig;
import fenralix.app.newcalendar.newcalendar_s8.CalendarSettingDlg;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarBackGroundChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarDesignChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarGridChange_S8;
import fenralix.app.newcalendar.newcalendar_s8.DlgCalendarLayoutChange_S8;
import fenralix.app.newphotobook.DlgInputTextGuide;
import fenralix.app.utils.GlobalFunction;

/**
 * Edit screen for landscape calendars. It handles every button and popup item, working on the page
 * at mCurPageIndex of the static mPageListTemplate, which all instances share. Most edits open a
 * dialog, and its dismiss handler applies the result.
 */
public class CalendarEditLandscapeActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

  // calendar info
  NewCalendarInfo mCurCalendar;
  // current working page
  int mCurPageIndex = 0;
  // page list
  public static Vector<NewCalPageTemplate> mPageListTemplate;
  /**
   * Request codes for the picker and the editor started below. Results arrive in onActivityResult
   * under these codes, so the two must stay distinct.
   */
  public static int REQ_CODE_SEL_PHOTO = 15;
  public static int REQ_CODE_EDIT_PHOTO = 17;
  CalendarStartSettingInfo mStartSetting;
  DesignInfo m_DesignInfo;
  ImageView imgFaceAuto;

  public RelativeLayout mLayoutAutoEditTop;
  public ViewPager viewPager;

  Button btnTextWrite;

  /**
   * Each of these flags enables one popup item (background, layout, design, photo change, photo
   * edit, text). A click on a disabled item returns without doing anything.
   */
  public boolean mBackgroundFlag;
  public boolean mLayoutChangeFlag;
  public boolean mDesignChangeFlag;
  public boolean mPhotoChangeFlag;
  public boolean mPhotoEditFlag;
  /**
   * Set true after a layout change and false after a design change from the buttons.
   */
  public boolean mGridChangFlag;
  public boolean mTextFlag;

  // 페이지 이동 버튼
  public boolean btnGoEnable = true;

  /**
   * Cleared once text input starts, so the guide is shown at most once per activity instance
   * whatever the preference says.
   */
  boolean isFirstInputTextStart = true;

  // 전체 적용
  public boolean mAutoEditAllApply = false;

  // 자동편집 중인지 체크
  public boolean mAutoEditWorking = false;

  // 전체 설계 정보
  ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
  ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
  ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
  ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();

  // 선택된 설계 정보
  BookConfig mBookConfig = new BookConfig();

  // 버튼 활성화 핸들러
  public Handler goEnable = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      btnGoEnable = true;
    }
  };

  /**
   * onClick
   * view클릭인벤트처리
   */
  @Override
  public void onClick(View v) {

    // 자동편집 중이라면 중지버튼인지 확인 후 중지버튼이 아니면 return
    if (mAutoEditWorking && v.getId() != R.id.btnAutoEditStop)
      return;

    // Fetched before the switch for every button, back and save included. mPageListTemplate must
    // therefore be set, and mCurPageIndex in range, whenever any click arrives.
    NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);

    switch (v.getId()) {

      case R.id.imgFaceAuto:
        new CalendarPhotoAutoEditDlg(this, null, this, 1).show();
        break;

      // Stopping clears both auto-edit flags, so later clicks pass the guard, and hides the
      // auto-edit bar.
      case R.id.btnAutoEditStop:
        mAutoEditWorking = false;
        mAutoEditAllApply = false;
        mLayoutAutoEditTop.setVisibility(View.GONE);

        break;

      case R.id.btnPhotoChange:
        if (template.mListImageFrame.size() == 0)
          break;

        // mSelImageCell of -1 means no frame is selected. With several frames a selection is
        // required. With exactly one frame it is chosen automatically, and the 0 written back
        // stays on the template. With no frames the button does nothing.
        if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
          Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          break;
        } else if (template.mListImageFrame.size() == 1) {
          template.mSelImageCell = 0;
        }

        // Minimum pixel size for the selected frame on this page, passed to the picker as
        // MIN_WIDTH and MIN_HEIGHT. Every limit in this class uses the same fixed arguments 150
        // and "15x10", so change them together.
        int minWidth = GlobalFunction.getLimitWidthPX(150,
            template.getPageWidth(), template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
        int minHeight = GlobalFunction.getLimitHeightPX(150,
            template.getPageWidth(), template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

        // selectedThumbIds is static and shared. It is emptied before the picker starts so it
        // holds no earlier selection.
        PhotoImageContents.selectedThumbIds.clear();
        Intent intent = new Intent(this, LandOnePhotoSelectActivity.class);
        intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
        intent.putExtra("MIN_WIDTH", minWidth);
        intent.putExtra("MIN_HEIGHT", minHeight);
        startActivityForResult(intent, REQ_CODE_SEL_PHOTO);

        break;

      case R.id.btnPhotoEdit:
        if (template.mListImageFrame.size() == 0)
          break;

        if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
          Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          break;
        } else if (template.mListImageFrame.size() == 1) {
          template.mSelImageCell = 0;
        }

        // 이미지가 없다면
        if (template.mPhotoList.get(template.mSelImageCell) == null) {
          Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
          break;
        }

        int mWidth = GlobalFunction.getLimitWidthPX(150,
            template.getPageWidth(), template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
        int mHeight = GlobalFunction.getLimitHeightPX(150, template.getPageWidth(),
            template.getPageHeight(), "15x10",
            template.mListImageFrame.get(template.mSelImageCell).width,
            template.mListImageFrame.get(template.mSelImageCell).height,
            GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

        // The editor receives the photo plus the selected frame's x, y, width and height from the
        // template, along with the minimum size.
        Intent it = new Intent(this, CalendarPhotoEditActivity.class);
        it.putExtra("CALENDAR_FILE", template.mPhotoList.get(template.mSelImageCell));
        it.putExtra("FRAME_LEFT", template.mListImageFrame.get(template.mSelImageCell).x);
        it.putExtra("FRAME_TOP", template.mListImageFrame.get(template.mSelImageCell).y);
        it.putExtra("FRAME_WIDTH", template.mListImageFrame.get(template.mSelImageCell).width);
        it.putExtra("FRAME_HEIGHT", template.mListImageFrame.get(template.mSelImageCell).height);
        it.putExtra("MIN_WIDTH", mWidth);
        it.putExtra("MIN_HEIGHT", mHeight);
        it.putExtra("IMAGE_MODE", 1);
        startActivityForResult(it, REQ_CODE_EDIT_PHOTO);
        break;
      case R.id.btnDesign:
        ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#009ce1"));

        // A null product version is treated as non-S8. Checking for null first keeps equals from
        // throwing.
        if (mCurCalendar.m_nProductVersion == null || !mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarDesignChange change = new DlgCalendarDesignChange(this, mCurCalendar.m_nProductType, template, "landscape");
          change.mDesignCategoryInfos = mDesignCategoryInfos;
          change.mDesignByCategory = mDesignByCategory;
          Window window = change.getWindow();
          // Anchors the dialog at the bottom centre of the window, lifted 40 dp from the bottom
          // edge.
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          change.show();
          change.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarDesignChange dlg = (DlgCalendarDesignChange) dialog;
              DesignInfo.ConfigItemInfo selectItem = dlg.selectItem;
              if (selectItem == null)
                return;

              String layoutXml = selectItem.layout_xml;
              String gridXml = selectItem.grid_xml;

              // An empty layout_xml means the design changes only background and grid. If
              // background_xml is also empty, nothing is applied, the grid included.
              if (layoutXml.equals("")) {
                if (selectItem.background_xml.length() > 0) {
                  // Dismiss handlers read the page at mCurPageIndex at dismissal time, not the
                  // template that was handed to the dialog at click time.
                  NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                  template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);
                  template.resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  new downloadResource().execute();
                }
              } else {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                // 백그라운드 적용
                template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);

                // 임시 포토 페이지 생성 후 사진 재배치
                NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType,
                    false, mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
                pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                // 체크 대화상자
                PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);
                int limitWidth = 0;
                int limitHeight = 0;

                // Photo slot i is checked against new frame i. The loop stops at the shorter list,
                // so photos beyond the new frame count are never checked, and null slots are
                // skipped.
                for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                  if (template.mPhotoList.get(i) != null) {
                    // Limits here use the temporary page's preview width and height. The direct
                    // photo change and edit buttons use getPageWidth and getPageHeight of the real
                    // page instead.
                    limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                        pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    limitHeight = GlobalFunction.getLimitHeightPX(150,
                        pageTemplate.getPreviewPageWidth(), pageTemplate.getPreviewPageHeight(), "15x10",
                        pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                    int width = template.mPhotoList.get(i).m_Width;
                    int height = template.mPhotoList.get(i).m_Height;

                    // A photo is flagged when either side is below its limit. For example,
                    // 1200x800 against limits 1000x900 is flagged for height. The five lists on
                    // dlg2 get one entry per flagged photo and must stay index-aligned.
                    if (width < limitWidth || height < limitHeight) {
                      dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                      dlg2.photo_width.add(width);
                      dlg2.photo_height.add(height);
                      dlg2.recommand_width.add(limitWidth);
                      dlg2.recommand_height.add(limitHeight);
                    }
                  }
                }

                // If any photo is flagged, the new layout is applied only when the user confirms
                // (mIsDirty). With no flagged photos it is applied at once, without asking.
                if (dlg2.mSelThumsArray.size() > 0) {
                  dlg2.show();
                  dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                      if (dlg.mIsDirty) {
                        // save text frame
                        ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                        textList.clear();
                        for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                          textList.add(tFrame);
                        }

                        // Design-change paths set mIsChangeLayout to false, while layout-change
                        // paths set it to true before the same resetLayout call.
                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this,
                            layoutXml);
                        mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this,
                            gridXml);
                        // grid 변경할 경우 텍스트 프레임도 재배치 해야 함
                        OnLayoutChange(textList, mCurPageIndex);
                        new downloadResource().execute();
                      }
                    }
                  });
                } else {
                  // save text frame
                  ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                  textList.clear();
                  for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                    textList.add(tFrame);
                  }

                  mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                  mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                  mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  // grid변경할 경우 텍스트 프레임도 재배치 해야 함
                  OnLayoutChange(textList, mCurPageIndex);

                  new downloadResource().execute();
                }
                // Cleared right after the check dialog is shown, so it is already false while the
                // user has not answered, and stays false if they decline.
                mGridChangFlag = false;
              }
            }
          });
        } else {
          DlgCalendarDesignChange_S8 change = new DlgCalendarDesignChange_S8(this, mCurCalendar.m_nProductType, template, "landscape");
          change.mDesignCategoryInfos = mDesignCategoryInfos;
          change.mDesignByCategory = mDesignByCategory;
          Window window = change.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          change.show();
          change.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnDesign)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) dialog;
              DesignInfo.ConfigItemInfo selectItem = dlg.selectItem;
              if (selectItem == null)
                return;

              String layoutXml = selectItem.layout_xml;
              String gridXml = selectItem.grid_xml;

              if (layoutXml.equals("")) {
                if (selectItem.background_xml.length() > 0) {
                  NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                  // S8 designs can switch the page type, so mPageType is updated from the dialog
                  // before any reset runs.
                  template.mPageType = dlg.mSelType;

                  template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);
                  template.resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  // In the S8 background-only path, resetLayout runs with the empty layoutXml
                  // after the download starts, and message 0 then goes to mHandler. The non-S8
                  // path does neither.
                  new downloadResource().execute();
                  template.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                  mHandler.sendEmptyMessage(0);
                }
              } else {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                // Updated before the temporary page below is built, so that page uses the new
                // type.
                template.mPageType = dlg.mSelType;

                // 백그라운드 적용
                template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);

                // 임시 포토 페이지 생성 후 사진 재배치
                NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                    mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
                pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                // 체크 대화상자
                PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);
                int limitWidth = 0;
                int limitHeight = 0;

                for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                  if (template.mPhotoList.get(i) != null) {
                    limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate
                            .getPreviewPageWidth(),
                        pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                    limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate
                            .getPreviewPageWidth(),
                        pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                        pageTemplate.mListImageFrame.get(i).height,
                        GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                    int width = template.mPhotoList.get(i).m_Width;
                    int height = template.mPhotoList.get(i).m_Height;

                    if (width < limitWidth || height < limitHeight) {
                      dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                      dlg2.photo_width.add(width);
                      dlg2.photo_height.add(height);
                      dlg2.recommand_width.add(limitWidth);
                      dlg2.recommand_height.add(limitHeight);
                    }
                  }
                }

                if (dlg2.mSelThumsArray.size() > 0) {
                  dlg2.show();
                  dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                      if (dlg.mIsDirty) {
                        // save text frame
                        ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                        textList.clear();
                        for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                          textList.add(tFrame);
                        }

                        mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                        mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                        mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                        // grid 변경할 경우 텍스트 프레임도 재배치 해야 함
                        OnLayoutChange(textList, mCurPageIndex);
                        new downloadResource().execute();
                      }
                    }
                  });
                } else {
                  // save text frame
                  ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                  textList.clear();
                  for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                    textList.add(tFrame);
                  }

                  mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = false;
                  mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                  mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                  // grid변경할 경우 텍스트 프레임도 재배치 해야 함
                  OnLayoutChange(textList, mCurPageIndex);

                  new downloadResource().execute();
                }
                mGridChangFlag = false;
                // The S8 path also posts message 0 to mHandler right after clearing
                // mGridChangFlag, again before the check dialog is answered.
                mHandler.sendEmptyMessage(0);
              }
            }
          });
        }
        break;

      case R.id.btnGridChange:
        ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#009ce1"));

        // Only the S8 version has a grid dialog. For any other version this click only recolours
        // the button.
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarGridChange_S8 dlg3 = new DlgCalendarGridChange_S8(this, mCurCalendar.m_nProductType, template, "landscape");
          dlg3.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg3.mDesignByCategory = mDesignByCategory;
          dlg3.show();
          dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnGridChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarGridChange_S8 dlg = (DlgCalendarGridChange_S8) dialog;
              // An empty mSelectGrid means nothing was chosen, so no page changes and no resources
              // are downloaded.
              if (dlg.mSelectGrid.equals(""))
                return;

              // When mSelectAll is false, only the current page changes, and it stores the chosen
              // file name unchanged.
              if (dlg.mSelectAll == false) {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                template.resetGridFile(CalendarEditLandscapeActivity.this, dlg.mSelectGrid);
                template.mGridFileName = dlg.mSelectGrid;
              } else {
                for (int i = 0; i < mPageListTemplate.size(); i++) {
                  // Apply-to-all changes nothing when the dialog's own page is type 1. Otherwise
                  // it touches only pages whose mPageType equals that page's type and leaves other
                  // types as they are.
                  if (dlg.mPageTemplate.mPageType != 1) {
                    NewCalPageTemplate templatePage = mPageListTemplate.get(i);
                    if (templatePage.mPageType == dlg.mPageTemplate.mPageType) {
                      String resFileName = dlg.mSelectGrid;
                      // For "apply to all", the grid file name is retargeted per page. It is split
                      // on '_', and its last token (date part plus extension) is replaced with the
                      // target page's own date. For example, "grid_blue_201901A.png" on a type 8
                      // page with mCurYear 2019 and mCurMonth 3 becomes "grid_blue_201903A.png".
                      // %02d pads the month, so 11 gives "201911A". A name without '_' is its own
                      // last token and is replaced whole.
                      String mDate[] = resFileName.split("_");
                      String oldDateToken = mDate[mDate.length - 1];
                      // Type 8 takes suffix "A" and type 9 takes "B", both with year and month.
                      // Type 3 takes mEpilogYear and "E" only, so 2020 gives "2020E.png". Any
                      // other type keeps the chosen name unchanged. replaceAll uses the old token
                      // as a regular expression and replaces every match in the name, not only the
                      // trailing one.
                      if (dlg.mPageTemplate.mPageType == 8)
                        resFileName = resFileName.replaceAll(oldDateToken,
                            String.format("%d%02d%s.png", templatePage.mCurYear, templatePage.mCurMonth, "A"));
                      else if (dlg.mPageTemplate.mPageType == 9)
                        resFileName = resFileName.replaceAll(oldDateToken,
                            String.format("%d%02d%s.png", templatePage.mCurYear, templatePage.mCurMonth, "B"));
                      else if (dlg.mPageTemplate.mPageType == 3)
                        resFileName = resFileName.replaceAll(oldDateToken,
                            String.format("%d%s.png", templatePage.mEpilogYear, "E"));

                      templatePage.resetGridFile(CalendarEditLandscapeActivity.this, resFileName);
                      templatePage.mGridFileName = resFileName;
                    }
                  }
                }
              }
              // Runs after either branch, even when no page matched the type.
              new downloadResource().execute();
            }
          });
        }
        break;

      case R.id.btnBackgroundChange:
        ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));
        NewCalPageTemplate page = mPageListTemplate.get(mCurPageIndex);

        // flag guards the equals call below against a null version.
        boolean flag = mCurCalendar.m_nProductVersion == null ? false : true;

        if (flag && mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarBackGroundChange_S8 dlg3 = new DlgCalendarBackGroundChange_S8(this, mCurCalendar.m_nProductType, page, "landscape");
          dlg3.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg3.mDesignByCategory = mDesignByCategory;
          Window window = dlg3.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg3.show();
          dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) dialog;
              // An empty mSelectedXml means no background was picked, so the page is left as it
              // was.
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        } else {
          DlgCalendarBackGroundChange dlg = new DlgCalendarBackGroundChange(this, mCurCalendar.m_nProductType, page, "landscape");
          dlg.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg.mDesignByCategory = mDesignByCategory;
          Window window = dlg.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        }
        break;

      case R.id.btnBack:
        onBackPressed();
        break;

      case R.id.btnSetting:

        CalendarSettingDlg dlgCalendar = new CalendarSettingDlg(this, mStartSetting, aryBookConfig, mDesignCategoryInfos,
            mAllDesignInfos, mBookConfig, mCurCalendar.m_nIsForm, mCurCalendar.m_nPaper, m_DesignInfo, mCurCalendar);
        dlgCalendar.show();
        dlgCalendar.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            CalendarSettingDlg dlg = (CalendarSettingDlg) dialog;

            // Nothing changes unless the settings dialog reports mIsDirty. mCurCalendar is
            // replaced before initCalendar and changeCalendarPage run. With isInitFlag set,
            // mBookConfig is also swapped, a resource download starts and the calendar is rebuilt.
            if (dlg.mIsDirty) {
              mCurCalendar = dlg.mCurCalendar;

              if (dlg.isInitFlag) {
                mBookConfig = dlg.mBookConfig;
                new downloadResource().execute();
                initCalendar();
              }

              changeCalendarPage();
            }
          }
        });

        break;

      case R.id.btnGoPrevPage:
        // Navigation is locked on press and unlocked 100 ms later through goEnable, on both
        // branches. Rapid taps therefore move at most one page per 100 ms, and the button never
        // stays locked.
        if (btnGoEnable) {
          btnGoEnable = false;
          if (mCurPageIndex == 0) {
            ShowAlertDialog("첫 페이지 입니다");
            goEnable.sendEmptyMessageDelayed(0, 100);
          } else {
            if (mCurPageIndex > 0) {
              viewPager.setCurrentItem(mCurPageIndex - 1);
            }
            goEnable.sendEmptyMessageDelayed(0, 100);
          }
        }
        break;

      case R.id.btnGoNextPage:
        if (btnGoEnable) {
          btnGoEnable = false;
          // At the last page, only an alert is shown.
          if (mCurPageIndex == mPageListTemplate.size() - 1) {
            ShowAlertDialog("마지막 페이지 입니다");
            goEnable.sendEmptyMessageDelayed(0, 100);
          } else {
            if (mCurPageIndex < mPageListTemplate.size() - 1)
              viewPager.setCurrentItem(mCurPageIndex + 1);
            goEnable.sendEmptyMessageDelayed(0, 100);
          }
        }

        break;

      case R.id.btnLayout:
        ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));

        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          DlgCalendarLayoutChange_S8 dlg = new DlgCalendarLayoutChange_S8(
              this, template, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
          Window window = dlg.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarLayoutChange_S8 dlg = (DlgCalendarLayoutChange_S8) dialog;
              String layoutXml = dlg.mSelectedXml;
              // An empty selection leaves the page, mGridChangFlag and mHandler untouched.
              if (layoutXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              // 임시 포토 페이지 생성 후 사진 재배치
              NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                  mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
              pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              // 체크 대화상자
              PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);

              int limitWidth = 0;
              int limitHeight = 0;
              for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                if (template.mPhotoList.get(i) != null) {
                  limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                  limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                  int width = template.mPhotoList.get(i).m_Width;
                  int height = template.mPhotoList.get(i).m_Height;

                  if (width < limitWidth || height < limitHeight) {
                    dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                    dlg2.photo_width.add(width);
                    dlg2.photo_height.add(height);
                    dlg2.recommand_width.add(limitWidth);
                    dlg2.recommand_height.add(limitHeight);
                  }
                }
              }
              if (dlg2.mSelThumsArray.size() > 0) {
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                    if (dlg.mIsDirty) {
                      // save text frame
                      ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                      textList.clear();
                      for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                        textList.add(tFrame);
                      }

                      // Layout changes mark the page with mIsChangeLayout true and keep its
                      // current grid. They call resetGridIconImage with the page's own gridXml
                      // instead of loading a new grid, and finish with changeCalendarPage rather
                      // than downloadResource.
                      mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                      mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                      mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                          mPageListTemplate.get(mCurPageIndex).gridXml);
                      OnLayoutChange(textList, mCurPageIndex);

                      changeCalendarPage();
                    }
                  }
                });
              } else {
                // save text frame
                ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                textList.clear();
                for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                  textList.add(tFrame);
                }

                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                    mPageListTemplate.get(mCurPageIndex).gridXml);
                OnLayoutChange(textList, mCurPageIndex);

                changeCalendarPage();
              }
              // Set to true right after the check dialog is shown, before the user answers, and
              // whether or not the layout is then applied.
              mGridChangFlag = true;
              mHandler.sendEmptyMessage(0);
            }
          });
        } else {
          DlgCalendarLayoutChange dlg = new DlgCalendarLayoutChange(
              this, template, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
          Window window = dlg.getWindow();
          window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
          WindowManager.LayoutParams lay = window.getAttributes();
          lay.y = GlobalFunction.dip2px(this, 40);
          window.setAttributes(lay);

          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarLayoutChange dlg = (DlgCalendarLayoutChange) dialog;
              String layoutXml = dlg.mSelectedXml;
              if (layoutXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              // 임시 포토 페이지 생성 후 사진 재배치
              NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                  mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
              pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              // 체크 대화상자
              PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);

              int limitWidth = 0;
              int limitHeight = 0;
              for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                if (template.mPhotoList.get(i) != null) {
                  limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                  limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                  int width = template.mPhotoList.get(i).m_Width;
                  int height = template.mPhotoList.get(i).m_Height;

                  if (width < limitWidth || height < limitHeight) {
                    dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                    dlg2.photo_width.add(width);
                    dlg2.photo_height.add(height);
                    dlg2.recommand_width.add(limitWidth);
                    dlg2.recommand_height.add(limitHeight);
                  }
                }
              }
              if (dlg2.mSelThumsArray.size() > 0) {
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                    if (dlg.mIsDirty) {
                      // save text frame
                      ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                      textList.clear();
                      for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                        textList.add(tFrame);
                      }

                      mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                      mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                      mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                          mPageListTemplate.get(mCurPageIndex).gridXml);
                      OnLayoutChange(textList, mCurPageIndex);

                      changeCalendarPage();
                    }
                  }
                });
              } else {
                // save text frame
                ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                textList.clear();
                for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                  textList.add(tFrame);
                }

                mPageListTemplate.get(mCurPageIndex).mIsChangeLayout = true;
                mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                mPageListTemplate.get(mCurPageIndex).resetGridIconImage(CalendarEditLandscapeActivity.this,
                    mPageListTemplate.get(mCurPageIndex).gridXml);
                OnLayoutChange(textList, mCurPageIndex);

                changeCalendarPage();
              }
              mGridChangFlag = true;
              mHandler.sendEmptyMessage(0);
            }
          });
        }
        break;
      case R.id.btnTextWrite:
        // The guide dialog appears only while isFirstInputTextStart is true and the
        // HELP_WRITETEXT1 preference in "fenralix_photo" (default true) is set. This method only
        // reads that preference and never writes it.
        if (isFirstInputTextStart && getSharedPreferences("fenralix_photo", 0).getBoolean("HELP_WRITETEXT1", true)) {
          DlgInputTextGuide dlg2 = new DlgInputTextGuide(this);
          dlg2.show();
          dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // beginFakeDrag puts the pager in fake-drag mode, in which it consumes real touch
              // events. Swipes therefore cannot change page while text is being entered, until
              // endFakeDrag is called.
              viewPager.beginFakeDrag();
              isFirstInputTextStart = false;
              InputNewTextFont();
            }
          });
          // Leaves the case here, so text input starts only from the guide's dismiss handler.
          break;
        } else {
          viewPager.beginFakeDrag();
          isFirstInputTextStart = false;
          InputNewTextFont();
        }
        break;

      case R.id.btnSave:
        // S8 버전일 때 달력폼이 없는 페이지가 있으면 경고 표시
        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          // 빈 페이지 있는지 체크
          int empty_page = -1;
          for (int i = 0; i < mPageListTemplate.size(); i++) {
            // A page counts as empty when isForm is false and its type is not 1. Only the first
            // such index is kept.
            if (!mPageListTemplate.get(i).isForm && mPageListTemplate.get(i).mPageType != 1) {
              empty_page = i;
              break;
            }
          }

          if (empty_page != -1) {
            Confirm2Dlg dlg = new Confirm2Dlg(this,
                "달력폼이 없는 페이지가 존재합니다.\n저장하시겠습니까?",
                "장바구니 저장", "페이지로 이동");
            // Copied to a final local so the anonymous listener can capture it.
            final int page_number = empty_page;
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                // Confirming (mIsDirty) saves anyway; otherwise the pager jumps to the first empty
                // page.
                if (dlg.mIsDirty) {
                  TaskSaveCalendar task = new TaskSaveCalendar();
                  task.execute();
                } else {
                  viewPager.setCurrentItem(page_number);
                }
              }
            });
            dlg.show();

            break;
          } else {
            // S8 calendars with no empty page save straight away, as do all other versions.
            TaskSaveCalendar task = new TaskSaveCalendar();
            task.execute();

            break;
          }
        } else {
          TaskSaveCalendar task = new TaskSaveCalendar();
          task.execute();
        }
        break;

      case R.id.layoutChangeMenu: {
        // The two popups are mutually exclusive: opening one hides the other, and the open one's
        // menu icon becomes ic_circle_close. Tapping the same menu again closes both and restores
        // both icons.
        if (findViewById(R.id.layoutChangePopup).getVisibility() == View.VISIBLE) {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
        } else {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          findViewById(R.id.layoutChangePopup).setVisibility(View.VISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_circle_close);
        }
        break;
      }

      case R.id.layoutPhotoMenu: {
        if (findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE) {
          // Opening either popup hides the other, so the change popup is already hidden whenever
          // the photo popup is visible. Only the photo popup is hidden here.
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
        } else {
          findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
          findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
          ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_circle_close);
          ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);
        }

        break;
      }

      case R.id.layoutText: {
        // Each popup item is gated by its flag. Returning when the flag is false leaves the popups
        // open.
        if (!mTextFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        if (isFirstInputTextStart && getSharedPreferences("fenralix_photo", 0).getBoolean("HELP_WRITETEXT1", true)) {
          DlgInputTextGuide dlg2 = new DlgInputTextGuide(this);
          dlg2.show();
          dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              viewPager.beginFakeDrag();
              isFirstInputTextStart = false;
              InputNewTextFont();
            }
          });
          break;
        } else {
          viewPager.beginFakeDrag();
          isFirstInputTextStart = false;
          InputNewTextFont();
        }

        break;
      }

      case R.id.layoutPhotoChange: {
        if (!mPhotoChangeFlag) return;

        if (template.mListImageFrame.size() != 0) {
          if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
            Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          } else {
            if (template.mListImageFrame.size() == 1) {
              template.mSelImageCell = 0;
            }

            // minWidth and minHeight are declared in the btnPhotoChange case. A switch shares one
            // scope, so they are only assigned here and depend on that declaration staying in
            // place.
            minWidth = GlobalFunction.getLimitWidthPX(150,
                template.getPageWidth(), template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
            minHeight = GlobalFunction.getLimitHeightPX(150,
                template.getPageWidth(), template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

            PhotoImageContents.selectedThumbIds.clear();
            // This popup item opens PortOnePhotoSelectActivity, whereas btnPhotoChange opens
            // LandOnePhotoSelectActivity. Both report back under REQ_CODE_SEL_PHOTO.
            Intent intent2 = new Intent(this, PortOnePhotoSelectActivity.class);
            intent2.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
            intent2.putExtra("MIN_WIDTH", minWidth);
            intent2.putExtra("MIN_HEIGHT", minHeight);
            startActivityForResult(intent2, REQ_CODE_SEL_PHOTO);
          }
        }

        // The popups close whether or not a picker was started.
        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        break;
      }

      case R.id.layoutPhotoEdit: {
        if (!mPhotoEditFlag) return;

        if (template.mListImageFrame.size() != 0) {
          if (template.mListImageFrame.size() != 1 && template.mSelImageCell == -1) {
            Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
          } else {
            if (template.mListImageFrame.size() == 1) {
              template.mSelImageCell = 0;
            }

            // 이미지가 없다면
            if (template.mPhotoList.get(template.mSelImageCell) == null) {
              Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
              // This break skips the popup-closing code below, so the popups stay open after the
              // toast.
              break;
            }

            // mWidth and mHeight are declared in the btnPhotoEdit case and only assigned here, for
            // the same shared-scope reason.
            mWidth = GlobalFunction.getLimitWidthPX(150,
                template.getPageWidth(), template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
            mHeight = GlobalFunction.getLimitHeightPX(150, template.getPageWidth(),
                template.getPageHeight(), "15x10",
                template.mListImageFrame.get(template.mSelImageCell).width,
                template.mListImageFrame.get(template.mSelImageCell).height,
                GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

            // This opens CalendarPortraitPhotoEditActivity, whereas btnPhotoEdit opens
            // CalendarPhotoEditActivity. Both report back under REQ_CODE_EDIT_PHOTO.
            Intent it2 = new Intent(this, CalendarPortraitPhotoEditActivity.class);
            it2.putExtra("CALENDAR_FILE", template.mPhotoList.get(template.mSelImageCell));
            it2.putExtra("FRAME_LEFT", template.mListImageFrame.get(template.mSelImageCell).x);
            it2.putExtra("FRAME_TOP", template.mListImageFrame.get(template.mSelImageCell).y);
            it2.putExtra("FRAME_WIDTH", template.mListImageFrame.get(template.mSelImageCell).width);
            it2.putExtra("FRAME_HEIGHT", template.mListImageFrame.get(template.mSelImageCell).height);
            it2.putExtra("MIN_WIDTH", mWidth);
            it2.putExtra("MIN_HEIGHT", mHeight);
            it2.putExtra("IMAGE_MODE", 1);
            startActivityForResult(it2, REQ_CODE_EDIT_PHOTO);
          }
        }

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        break;
      }

      case R.id.layoutDesignChange: {
        if (!mDesignChangeFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        // Opens the S8 design dialog with "portrait" whatever the product version, and without the
        // bottom anchoring used by btnDesign.
        DlgCalendarDesignChange_S8 change = new DlgCalendarDesignChange_S8(this, mCurCalendar.m_nProductType, template, "portrait");
        change.mDesignCategoryInfos = mDesignCategoryInfos;
        change.mDesignByCategory = mDesignByCategory;
        change.show();
        change.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            DlgCalendarDesignChange_S8 dlg = (DlgCalendarDesignChange_S8) dialog;
            DesignInfo.ConfigItemInfo selectItem = dlg.selectItem;
            if (selectItem == null)
              return;

            String layoutXml = selectItem.layout_xml;
            String gridXml = selectItem.grid_xml;

            if (layoutXml.equals("")) {
              if (selectItem.background_xml.length() > 0) {
                NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);
                template.resetGrid(CalendarEditLandscapeActivity.this, selectItem.grid_xml);
                new downloadResource().execute();
              }
            } else {
              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              // 백그라운드 적용
              template.resetBackground(CalendarEditLandscapeActivity.this, selectItem.background_xml);

              // 임시 포토 페이지 생성 후 사진 재배치
              NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                  mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
              pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              // 체크 대화상자
              PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);
              int limitWidth = 0;
              int limitHeight = 0;

              for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
                if (template.mPhotoList.get(i) != null) {
                  limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate
                          .getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                  limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate
                          .getPreviewPageWidth(),
                      pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                      pageTemplate.mListImageFrame.get(i).height,
                      GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                  int width = template.mPhotoList.get(i).m_Width;
                  int height = template.mPhotoList.get(i).m_Height;

                  if (width < limitWidth || height < limitHeight) {
                    dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                    dlg2.photo_width.add(width);
                    dlg2.photo_height.add(height);
                    dlg2.recommand_width.add(limitWidth);
                    dlg2.recommand_height.add(limitHeight);
                  }
                }
              }

              if (dlg2.mSelThumsArray.size() > 0) {
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                    if (dlg.mIsDirty) {
                      // save text frame
                      ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                      textList.clear();
                      for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                        textList.add(tFrame);
                      }

                      // Unlike btnDesign, this path leaves mIsChangeLayout, mGridChangFlag and
                      // mHandler untouched.
                      mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                      mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                      // grid 변경할 경우 텍스트 프레임도 재배치 해야 함
                      OnLayoutChange(textList, mCurPageIndex);
                      new downloadResource().execute();
                    }
                  }
                });
              } else {
                // save text frame
                ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                textList.clear();
                for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                  textList.add(tFrame);
                }

                mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                mPageListTemplate.get(mCurPageIndex).resetGrid(CalendarEditLandscapeActivity.this, gridXml);
                // grid변경할 경우 텍스트 프레임도 재배치 해야 함
                OnLayoutChange(textList, mCurPageIndex);
                new downloadResource().execute();
              }
            }
          }
        });

        break;
      }

      case R.id.layoutBackgroundChange: {
        if (!mBackgroundFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        if (mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8")) {
          // The popup background dialogs pass "portrait" and are not anchored at the bottom.
          // Otherwise they behave like btnBackgroundChange.
          DlgCalendarBackGroundChange_S8 dlg3 = new DlgCalendarBackGroundChange_S8(this, mCurCalendar.m_nProductType, template, "portrait");
          dlg3.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg3.mDesignByCategory = mDesignByCategory;
          dlg3.show();
          dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange_S8 dlg = (DlgCalendarBackGroundChange_S8) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        } else {
          DlgCalendarBackGroundChange dlg = new DlgCalendarBackGroundChange(this, mCurCalendar.m_nProductType, template, "portrait");
          dlg.mDesignCategoryInfos = mDesignCategoryInfos;
          dlg.mDesignByCategory = mDesignByCategory;
          dlg.show();
          dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              ((Button) findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));

              DlgCalendarBackGroundChange dlg = (DlgCalendarBackGroundChange) dialog;
              if (dlg.mSelectedXml.equals(""))
                return;

              NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
              template.resetBackground(CalendarEditLandscapeActivity.this, dlg.mSelectedXml);

              new downloadResource().execute();
            }
          });
        }
        break;
      }

      case R.id.layoutLayoutChange: {
        if (!mLayoutChangeFlag) return;

        findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.ic_single_photo_change);
        ((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.ic_design_change);

        // Always uses DlgCalendarPortraitLayoutChange, whatever the product version.
        DlgCalendarPortraitLayoutChange dlg = new DlgCalendarPortraitLayoutChange(this, template, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            ((Button) findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));

            DlgCalendarPortraitLayoutChange dlg = (DlgCalendarPortraitLayoutChange) dialog;
            String layoutXml = dlg.mSelectedXml;
            if (layoutXml.equals(""))
              return;

            NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);
            // 임시 포토 페이지 생성 후 사진 재배치
            NewCalPageTemplate pageTemplate = new NewCalPageTemplate(CalendarEditLandscapeActivity.this, template.mPageType, false,
                mCurCalendar.m_Design, template.mProductType, template.mCoverYear, template.mCurMonth);
            pageTemplate.resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
            // 체크 대화상자
            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(CalendarEditLandscapeActivity.this);

            int limitWidth = 0;
            int limitHeight = 0;
            for (int i = 0; i < template.mPhotoList.size() && i < pageTemplate.mListImageFrame.size(); i++) {
              if (template.mPhotoList.get(i) != null) {
                limitWidth = GlobalFunction.getLimitWidthPX(150, pageTemplate.getPreviewPageWidth(),
                    pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                    pageTemplate.mListImageFrame.get(i).height,
                    GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
                limitHeight = GlobalFunction.getLimitHeightPX(150, pageTemplate.getPreviewPageWidth(),
                    pageTemplate.getPreviewPageHeight(), "15x10", pageTemplate.mListImageFrame.get(i).width,
                    pageTemplate.mListImageFrame.get(i).height,
                    GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));

                int width = template.mPhotoList.get(i).m_Width;
                int height = template.mPhotoList.get(i).m_Height;

                if (width < limitWidth || height < limitHeight) {
                  dlg2.mSelThumsArray.add(template.mPhotoList.get(i).m_strFilePath);
                  dlg2.photo_width.add(width);
                  dlg2.photo_height.add(height);
                  dlg2.recommand_width.add(limitWidth);
                  dlg2.recommand_height.add(limitHeight);
                }
              }
            }
            if (dlg2.mSelThumsArray.size() > 0) {
              dlg2.show();
              dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  PhotoLayoutCheckLandscapeDlg dlg = (PhotoLayoutCheckLandscapeDlg) dialog;
                  if (dlg.mIsDirty) {
                    // save text frame
                    ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
                    textList.clear();
                    for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                      textList.add(tFrame);
                    }

                    // Only the layout is reset here; grid and mIsChangeLayout are left as they
                    // are, and changeCalendarPage follows.
                    mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
                    OnLayoutChange(textList, mCurPageIndex);
                    changeCalendarPage();
                  }
                }
              });
            } else {
              // save text frame
              ArrayList<NewCalPageTemplate.TextFrame> textList = new ArrayList<NewCalPageTemplate.TextFrame>();
              textList.clear();
              for (NewCalPageTemplate.TextFrame tFrame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                textList.add(tFrame);
              }

              mPageListTemplate.get(mCurPageIndex).resetLayout(CalendarEditLandscapeActivity.this, layoutXml);
              OnLayoutChange(textList, mCurPageIndex);
              changeCalendarPage();
            }
          }
        });
        break;
      }
    }
  }

}
