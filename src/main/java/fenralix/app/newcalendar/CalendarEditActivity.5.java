package fenralix.app.newcalendar;

import android.app.Activity;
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
import fenralix.app.newcalendar.NewCalPageTemplate.TextFrame;
import fenralix.app.newphotobook.DlgInputTextBoxGuide;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarEditActivity extends BaseFragmentActivity implements
		View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	public static int REQ_CODE_SEL_PHOTO = 15;
	public static int REQ_CODE_EDIT_PHOTO = 17;
	public static int REQ_CODE_INPUT_TEXT = 21;	
	public static Vector<NewCalPageTemplate> mPageListTemplate; // 페이지 리스트
	int mCurPageIndex = 0; // 현재 페이지
	public ViewPager viewPager;
	public RelativeLayout mLayoutAutoEditTop; // 자동편집 팝업
	public TextView mTxtAutoEditPage, mTxtAutoEditPageCount; // 자동편집 페이지 표시
	NewCalendarInfo mCurCalendar;
	/**
	 * Index into the current page's mPhotoList where auto edit continues.
	 */
	public int mCurrentAutoEditPhotoIndex = 0; // 자동편집 기준 이미지/얼굴
	private FaceDetector mFaceDetector;
	public static int CURRENT_PAGE_APPLY = 0;
	public static int ALL_PAGE_APPLY = 1;
	public boolean mAutoEditConfirmed = false, mAutoEditAllApply = false, mAutoEditWorking = false;
	
	// 최초 입력 여부
	boolean isFirstInputTextEnd = true;
	
	// 현재 페이지에 새 텍스트박스를 추가하고 텍스트 입력 화면을 연다
	public void InputNewTextFont()
	{
		NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
		// The index is taken before the add, so idx points at the new frame. It travels through
		// the "idx" extra and is used again in onActivityResult.
		int idx = curPageTemplate.mListTextFrame.size();
		
		// 새로운 텍스트 프레임 추가
		curPageTemplate.mListTextFrame.add(curPageTemplate.NewTextSample.copy());
		
		TextFrame tf = curPageTemplate.mListTextFrame.get(idx);
		
		// 제품 타입별 여백
		float space_left = 0;
		float space_top = 0;
		float space_right = 0;
		// onActivityResult keeps its own left/right table for recomputing widths. Values changed
		// here are not picked up there.
		if (mCurCalendar.m_nProductType == 24)
		{
			space_left = 0;
			space_top = 0;
			space_right = 0;			
		}
		else if (mCurCalendar.m_nProductType == 23)
		{
			space_left = 6.6f;
			space_top = 15;
			space_right = 6.6f;
		}
		else if (mCurCalendar.m_nProductType == 22)
		{
			space_left = 6.6f;
			space_top = 15;
			space_right = 6.6f;
		}
		else if (mCurCalendar.m_nProductType == 21)
		{
			space_left = 18.5f;
			space_top = 41.4f;
			space_right = 18.5f;
		}
		else if (mCurCalendar.m_nProductType == 27)
		{
			space_left = 18.5f;
			space_top = -9.9f;
			space_right = 18.5f;
		}
		else if (mCurCalendar.m_nProductType == 26)
		{
			space_left = 0;
			space_top = 0;
			space_right = 0;
		}
		else if (mCurCalendar.m_nProductType == 28)
		{
			space_left = 0;
			space_top = -28.4f;
			space_right = 0;
		}
		else if (mCurCalendar.m_nProductType == 31)
		{
			space_left = 0;
			space_top = 28.3f;
			space_right = 0;	
		}
		else if (mCurCalendar.m_nProductType == 34)
		{
			space_left = 0;
			space_top = 28.3f;
			space_right = 0;
		}
		else if (mCurCalendar.m_nProductType == 30)
		{
			space_left = 7.1f;
			space_top = 53.6f;
			space_right = 7.1f;
		}
		else if (mCurCalendar.m_nProductType == 25)
		{
			space_left = 36.9f;
			space_top = 83.0f;
			space_right = 36.9f;
		}
		else if (mCurCalendar.m_nProductType == 29)
		{
			space_left = 7.1f;
			space_top = 53.6f;
			space_right = 7.1f;
		}
		else if (mCurCalendar.m_nProductType == 33)
		{
			space_left = -10;
			space_top = 19.0f;
			space_right = -10;
		}
		else
		{
			space_left = 0;
			space_top = 0;
			space_right = 0;				
		}
		
		if (mCurCalendar.m_nProductType == 33)
		{		
			tf.y = 11.0f;
		}
		else
		{
			tf.y = 51.0f;     // 텍스트 세로 위치		
		}
		// space_top is added to the base y. Type 21 gives 51 + 41.4 = 92.4, type 28 gives 51 -
		// 28.4 = 22.6, and type 33 gives 11 + 19 = 30.
		tf.y += space_top;
		
		// 여백 적용
		tf.x = 22.6f + space_left;   // 텍스트 가로 위치		
		// The 45.2 is twice the 22.6 base inset used for x, so the box stays centred. For type 21
		// on a 600-wide page, x = 41.1 and width = 600 - 82.2 = 517.8. Type 33 uses negative
		// margins, which make the box 20 wider than the base.
		tf.width = (float)(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right)); 	
		tf.height = 0;	
		tf.mTextWidth = 1;
		
		Intent intent;
		if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")){
			intent = new Intent(this, InputTextPortraitActivity.class);
		}else{
			intent = new Intent(this, InputTextLandActivity.class);
		}
		intent.putExtra("isWidth", true);
		// The width mode 1 sent here matches mTextWidth = 1, which onActivityResult treats as full
		// width.
		intent.putExtra("width", 1);		
		intent.putExtra("enter", true);
		intent.putExtra("idx", idx);
		intent.putExtra("strText", "");
		intent.putExtra("strFont", "nanumgothic");
		intent.putExtra("fontSize", 14);
		intent.putExtra("textAlign", 1);
		intent.putExtra("fontColor", Color.rgb(0, 0, 0));
		startActivityForResult(intent, REQ_CODE_INPUT_TEXT);
		
	}
	
	// 레이아웃 변경 시 호출
	void OnLayoutChange(ArrayList<TextFrame> arrTemp, int position) 
	{
		// 변경 전 캘린더 포토 리스트
		int num_photo_old = mPageListTemplate.get(position).mPhotoList.size();
		
		// 변경 후 캘린더 포토 프레임 수
		int num_photo_new = mPageListTemplate.get(position).mListImageFrame.size();
		
		// 포토 리스트에 추가
		if (num_photo_old < num_photo_new)
		{
			// 추가할 수 
			int num_add = mPageListTemplate.get(position).mListImageFrame.size() - mPageListTemplate.get(position).mPhotoList.size();
			// The page photo lists are padded with nulls so each image frame has a slot.
			for (int i=0; i<num_add; i++)
			{
				mPageListTemplate.get(position).mPhotoList.add(null);
				mCurCalendar.m_lstPhotoFiles.get(position).add(null);
			}
		}
		// 기존 리스트에서 삭제
		else if (mPageListTemplate.get(position).mPhotoList.size() > mPageListTemplate.get(position).mListImageFrame.size())
		{
			// 변경 후 이미지 위치 이후의 이미지는 삭제
			for (int i=mPageListTemplate.get(position).mPhotoList.size()-1; i >= mPageListTemplate.get(position).mListImageFrame.size(); i--)
			{
				// The two lists may differ in length, so each removal is bounds-checked
				// separately.
				if (mPageListTemplate.get(position).mPhotoList.size() > i)
				{
					mPageListTemplate.get(position).mPhotoList.remove(i);
				}
				if (mCurCalendar.m_lstPhotoFiles.get(position).size() > i)
				{
					mCurCalendar.m_lstPhotoFiles.get(position).remove(i);
				}
			}
		}
		
		// 사진 편집정보 초기화
		for (int i=0; i<mPageListTemplate.get(position).mPhotoList.size(); i++)
		{
			if (mPageListTemplate.get(position).mPhotoList.get(i) != null)
			{
				mPageListTemplate.get(position).mPhotoList.get(i).resetEditInfo();
				if (mCurCalendar.m_lstPhotoFiles.get(position).size() > i)
				{
					mCurCalendar.m_lstPhotoFiles.get(position).get(i).resetEditInfo();
				}
			}
		}
		
		// 페이지 타입 1: 기존 텍스트 프레임에 내용만 복사
		if (mPageListTemplate.get(position).mPageType == 1)
		{
			int nTextIndex = 0;
			if (mPageListTemplate.get(position).mListTextFrame.size()>0 && arrTemp.size()>0)
			{
				for (TextFrame tf: mPageListTemplate.get(position).mListTextFrame)
				{
					if (nTextIndex < arrTemp.size())
					{
						tf.text = arrTemp.get(nTextIndex).text;
						tf.colorR = arrTemp.get(nTextIndex).colorR;
						tf.colorG = arrTemp.get(nTextIndex).colorG;
						tf.colorB = arrTemp.get(nTextIndex).colorB;
						tf.mFontName = arrTemp.get(nTextIndex).mFontName;
						tf.mFontSize = arrTemp.get(nTextIndex).mFontSize;
						tf.mTextAlign = arrTemp.get(nTextIndex).mTextAlign;
						tf.groupName = arrTemp.get(nTextIndex).groupName;
						tf.mTextKind = arrTemp.get(nTextIndex).mTextKind;
						tf.mTextType = arrTemp.get(nTextIndex).mTextType;		
						tf.mVerticalAlign = arrTemp.get(nTextIndex).mVerticalAlign;
						nTextIndex++;
					}
				}
			}
			// 텍스트 프레임이 없으면 그대로 추가
			else if (arrTemp.size()>0)
			{
				// When the page has no frames, the frames in arrTemp are added as-is, not copied.
				for (TextFrame tf: arrTemp)
				{
					mPageListTemplate.get(position).mListTextFrame.add(tf);
				}
			}
		}
		else
		{
			// Other page types take geometry as well. Frames are created from NewTextSample when
			// there are too few, and existing frames beyond arrTemp's size are kept.
			for (int i=0; i<arrTemp.size(); i++)
			{
				// 텍스트 프레임 복제
				if (i >= mPageListTemplate.get(position).mListTextFrame.size())
				{
					mPageListTemplate.get(position).mListTextFrame.add(mPageListTemplate.get(position).NewTextSample.copy());										
				}
				
				TextFrame tf = mPageListTemplate.get(position).mListTextFrame.get(i);
				tf.text = arrTemp.get(i).text;
				tf.colorR = arrTemp.get(i).colorR;
				tf.colorG = arrTemp.get(i).colorG;
				tf.colorB = arrTemp.get(i).colorB;
				tf.mFontName = arrTemp.get(i).mFontName;
				tf.mFontSize = arrTemp.get(i).mFontSize;
				tf.mTextAlign = arrTemp.get(i).mTextAlign;
				tf.groupName = arrTemp.get(i).groupName;
				tf.mTextKind = arrTemp.get(i).mTextKind;
				tf.mTextType = arrTemp.get(i).mTextType;
				tf.mVerticalAlign = arrTemp.get(i).mVerticalAlign;
				
				tf.x = arrTemp.get(i).x;
				tf.y = arrTemp.get(i).y;
				tf.width = arrTemp.get(i).width;
				tf.height = arrTemp.get(i).height;
				tf.mTextWidth = arrTemp.get(i).mTextWidth;
			}
		}		
	}

	@Override
	public void onPageSelected(int position) {
		// All result handlers edit the page at mCurPageIndex, so this must track the pager.
		mCurPageIndex = position;
		
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CODE_SEL_PHOTO) {
				// 사진선택 창에서 선택된 사진파일 정보를 가져온다
				ImageFile fi = (ImageFile) data.getSerializableExtra("SelFile");

				if (fi != null) {
					// 현재 페이지
					NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

					NewCalendarFile dumFile = new NewCalendarFile();
					dumFile.m_nThumbId = fi.m_nThumbId;
					dumFile.m_strFilePath = fi.m_strFilePath;
					dumFile.m_nRotation = Utils.GetExifOrientation(fi.m_strFilePath);
					dumFile.m_Width = fi.mWidth;
					dumFile.m_Height = fi.mHeight;

					// Faces are detected before the photo is placed, so auto edit can use the face
					// list later.
					dumFile =detectFace(dumFile);

					// The photo is only placed when a cell was selected. The selection is cleared
					// afterwards.
					if (curPageTemplate.mSelImageCell != -1) {
						curPageTemplate.mPhotoList.set(curPageTemplate.mSelImageCell, dumFile);
						// The calendar's page entry is set to the same list object as the
						// template's mPhotoList.
						mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, curPageTemplate.mPhotoList);

						curPageTemplate.mSelImageCell = -1;
						changeCalendarPage();
					}
				}
			}
			else if (requestCode == REQ_CODE_EDIT_PHOTO)
			{
				NewCalendarFile fi = (NewCalendarFile) data
						.getSerializableExtra("CALENDAR_FILE");
				if (fi != null) {
					fi.mIsAutoEdited = false;
					
					// 현재 페이지
					NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

					curPageTemplate.mPhotoList.set(curPageTemplate.mSelImageCell,fi);
					mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, curPageTemplate.mPhotoList);
					
					curPageTemplate.mSelImageCell = -1;
					changeCalendarPage();
				}
			}
		}
		
		if (requestCode == REQ_CODE_INPUT_TEXT)
		{
			if (resultCode == Activity.RESULT_OK) {
				NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
				
				int idx = data.getIntExtra("idx", 0);
				String strTechText = data.getStringExtra("title");
				
				// 캘린더 타이틀 입력 시
				if (mCurPageIndex == 0)
				{
					// On the first page, frame 0 holds the calendar title. Any other frame there
					// gets mTextType -1.
					if (idx != 0) {
						curPageTemplate.mListTextFrame.get(idx).mTextType = -1;
					} else {
						mCurCalendar.m_sCalendarTitle = strTechText;
					}
				}
				
				curPageTemplate.mListTextFrame.get(idx).text = strTechText;
				curPageTemplate.mListTextFrame.get(idx).mFontName = data.getStringExtra("font");
				curPageTemplate.mListTextFrame.get(idx).mFontSize = data.getIntExtra("size", 10);

				// 텍스트 정렬
				if (data.getIntExtra("align", 0) == 0)
				{
					curPageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.CENTER;
				}
				else if (data.getIntExtra("align",0) == 1)
				{
					curPageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.LEFT;
				}
				else
				{
					curPageTemplate.mListTextFrame.get(idx).mTextAlign = Paint.Align.RIGHT;
					curPageTemplate.mListTextFrame.get(idx).text = strTechText.trim();
				}

				// The colour arrives as one packed int, defaulting to black, and is split into its
				// channels.
				curPageTemplate.mListTextFrame.get(idx).colorR = Color.red(data.getIntExtra("color", Color.BLACK));
				curPageTemplate.mListTextFrame.get(idx).colorG = Color.green(data.getIntExtra("color", Color.BLACK));
				curPageTemplate.mListTextFrame.get(idx).colorB = Color.blue(data.getIntExtra("color", Color.BLACK));
								
				float space_left = 0;
				float space_right = 0;
				if (mCurCalendar.m_nProductType == 24)
				{
					space_left = 0;
					space_right = 0;			
				}
				else if (mCurCalendar.m_nProductType == 23)
				{
					space_left = 6.6f;
					space_right = 6.6f;
				}
				else if (mCurCalendar.m_nProductType == 22)
				{
					space_left = 6.6f;
					space_right = 6.6f;
				}
				else if (mCurCalendar.m_nProductType == 21)
				{
					space_left = 18.5f;
					space_right = 18.5f;
				}
				else if (mCurCalendar.m_nProductType == 27)
				{
					space_left = 18.5f;
					space_right = 18.5f;
				}
				else if (mCurCalendar.m_nProductType == 26)
				{
					space_left = 0;
					space_right = 0;
				}
				else if (mCurCalendar.m_nProductType == 28)
				{
					space_left = 0;
					space_right = 0;
				}
				else if (mCurCalendar.m_nProductType == 31)
				{
					space_left = 0;
					space_right = 0;	
				}
				else if (mCurCalendar.m_nProductType == 34)
				{
					space_left = 0;
					space_right = 0;
				}
				else if (mCurCalendar.m_nProductType == 30)
				{
					space_left = 7.1f;
					space_right = 7.1f;
				}
				else if (mCurCalendar.m_nProductType == 25)
				{
					space_left = 36.9f;
					space_right = 36.9f;
				}
				else if (mCurCalendar.m_nProductType == 29)
				{
					space_left = 7.1f;
					space_right = 7.1f;
				}
				else if (mCurCalendar.m_nProductType == 33)
				{
					space_left = 0;
					space_right = 0;
				}
				else
				{
					space_left = 0;
					space_right = 0;				
				}
				
				// 1 means full width, 2 means 75% and 3 means 50% of the margin-adjusted width.
				// Any other value leaves width unchanged. For a 517.8 full width, the results are
				// 388.35 and 258.9.
				curPageTemplate.mListTextFrame.get(idx).mTextWidth = data.getIntExtra("width", 0);
				if (curPageTemplate.mListTextFrame.get(idx).mTextWidth == 1)
				{
					// 여백 적용
					curPageTemplate.mListTextFrame.get(idx).width = 
								(float)(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right));	
		
					if (curPageTemplate.mProductType == 26 || 
										curPageTemplate.mProductType == 28)
					{
						// 페이지 너비에서 좌우 여백을 빼서 너비로 설정
						curPageTemplate.mListTextFrame.get(idx).width = 
								(float)(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right));
					}			     
				}
				else if (curPageTemplate.mListTextFrame.get(idx).mTextWidth == 2)
				{
					// 여백 적용
					curPageTemplate.mListTextFrame.get(idx).width = 
								(float)(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right))*0.75f;					
				}
				else if (curPageTemplate.mListTextFrame.get(idx).mTextWidth == 3)
				{
					// 여백 적용
					curPageTemplate.mListTextFrame.get(idx).width = 
								(float)(curPageTemplate.getPageWidth() - (space_left + 45.2f + space_right))*0.5f;					
				}
				
				// Outside page type 1, the last entered style becomes the NewTextSample of every
				// page. The next text box added anywhere starts with this style.
				if (curPageTemplate.mPageType != 1)
				{
					for (NewCalPageTemplate tmplate: mPageListTemplate)
					{
						tmplate.NewTextSample.mFontName = curPageTemplate.mListTextFrame.get(idx).mFontName;
						tmplate.NewTextSample.mFontSize = curPageTemplate.mListTextFrame.get(idx).mFontSize;
						tmplate.NewTextSample.mTextAlign = curPageTemplate.mListTextFrame.get(idx).mTextAlign;
						tmplate.NewTextSample.colorR = curPageTemplate.mListTextFrame.get(idx).colorR;
						tmplate.NewTextSample.colorG = curPageTemplate.mListTextFrame.get(idx).colorG;
						tmplate.NewTextSample.colorB = curPageTemplate.mListTextFrame.get(idx).colorB;	
						tmplate.NewTextSample.mTextWidth = curPageTemplate.mListTextFrame.get(idx).mTextWidth;	
					}
				}
				
				changeCalendarPage();
				
				// 텍스트 박스 입력 도움말
				if (isFirstInputTextEnd
						&& getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE).getBoolean("HELP_WRITETEXT2", true))
				{
					DlgInputTextBoxGuide dlg = new DlgInputTextBoxGuide(this);
					dlg.show();
					isFirstInputTextEnd = false;
				}
			}
			else
			{
				NewCalPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
				
				int idx = data.getIntExtra("idx", 0);
				String strTechText = data.getStringExtra("title");
				
				// 입력사항이 없을 때 반영
				if (strTechText.length() == 0 && !(curPageTemplate.mPageType == 1 && idx==0))
				{
					curPageTemplate.mListTextFrame.remove(idx);
				}
			}
			
			// 텍스트 입력 완료
			CalendarPageFragment.inputFlag = true;
		}
	}
	
	// 자동편집 시작
	public void checkAutoEdit(int mode) {
		if (mode == CURRENT_PAGE_APPLY) {
			checkOnePageAutoEdit();
		} else if (mode == ALL_PAGE_APPLY) {
			// In all-page mode the pager is moved to the current page first, with animation.
			viewPager.setCurrentItem(mCurPageIndex, true);
			checkOnePageAutoEdit();
		}
	}
	
	// 전체적용 자동편집 시작
	public void startAutoEditAllApply() {
		// All-page auto edit always restarts from the first page and its first photo.
		mCurPageIndex = 0;
		mCurrentAutoEditPhotoIndex = 0;
		mAutoEditAllApply = true;
		mAutoEditWorking = true;
		
		// The page counter shows as "<n>/<total>)", with n in mTxtAutoEditPage.
		mTxtAutoEditPageCount.setText("/" + String.valueOf(mPageListTemplate.size()) + ")");
		mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
		mLayoutAutoEditTop.setVisibility(View.VISIBLE);
		
		checkAutoEdit(ALL_PAGE_APPLY);
	}

	private void checkOnePageAutoEdit() {
		NewCalPageTemplate template;
		NewCalendarFile photo;
		int realPhotoCnt = 0;
		
		template = mPageListTemplate.get(mCurPageIndex);
		
		// 사진 개수 카운트
		for (int i = 0; i < template.mPhotoList.size(); i++) {
			photo = template.mPhotoList.get(i);
			if (photo == null)
				continue;
			if (photo.m_strFilePath.isEmpty())
				continue;
			realPhotoCnt++;
		}
		
		// 자동 편집 - 사진 없을 시 return
		if (mAutoEditAllApply) {
			// In all-page mode, only an empty first page stops the run. Later pages without photos
			// go on to the loop and applyAutoEdit.
			if ((mCurPageIndex == 0) && (realPhotoCnt == 0)) {
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (realPhotoCnt == 0) {
				mAutoEditWorking = false;
				Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		NewCalendarFile autoEditFile = null;
		// The loop resumes from mCurrentAutoEditPhotoIndex, so a run paused by the alert dialog
		// continues where it stopped.
		for (int i = mCurrentAutoEditPhotoIndex; i < template.mPhotoList.size(); i++) {
			// 이미지가 있고 자동편집 되지 않은 경우에만
			autoEditFile = template.mPhotoList.get(i);
			if (autoEditFile == null)
				continue;
			if (autoEditFile.m_strFilePath.isEmpty())
				continue;
			
			// Photos already edited by hand or auto edited are skipped.
			if (autoEditFile.mIsEdited || autoEditFile.mIsAutoEdited) {
				mCurrentAutoEditPhotoIndex++;
				continue;
			}
			
			// 얼굴이 있는 사진만 Target으로 함
			if (autoEditFile.mAutoEditInfo.mFaceList.size() <= 0) {
				mCurrentAutoEditPhotoIndex++;
				continue;
			}
			
			// 사진을 얼굴이 포함되게 편집창 계산
			setAutoEditWindow(autoEditFile, template.mListImageFrame.get(i).width, template.mListImageFrame.get(i).height);
			
			// 얼굴이 편집 영역 밖에 있는지 확인한다
			if (!mAutoEditConfirmed) {
				boolean isOutOfRange = false;
				for (int j = 0; j < autoEditFile.mAutoEditInfo.mFaceList.size(); j++) {
					FaceArea face = autoEditFile.mAutoEditInfo.mFaceList.get(j);
					if ((face.left < autoEditFile.mAutoEditInfo.mLeft)
							|| (face.left + face.width > autoEditFile.mAutoEditInfo.mRight)
							|| (face.top < autoEditFile.mAutoEditInfo.mTop)
							|| (face.top + face.height > autoEditFile.mAutoEditInfo.mBottom)) {
						isOutOfRange = true;
						break;
					}
				}
				
				if (isOutOfRange) {
					CalendarPhotoAutoEditAlertDlg dlg = new CalendarPhotoAutoEditAlertDlg(this, this, null, autoEditFile, CURRENT_PAGE_APPLY);
					dlg.show();
					return;
				}
			}
			
			// The photo is marked auto edited and flagged for this run.
			if (!autoEditFile.mIsAutoEdited) {
				autoEditFile.mIsAutoEdited = true;
				autoEditFile.mIsJustAutoEdited = true; // 플래그로 자동편집 된 것만 적용
				template.mPhotoList.set(i, autoEditFile);
				mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, template.mPhotoList);
				template.mSelImageCell = -1;
			}
			
			mCurrentAutoEditPhotoIndex++;
		}
		
		// This runs once the loop has covered the rest of the page's photos.
		applyAutoEdit();
	}

	////////////////////////////////////////////////
	// Face Detection 관련 함수들
	////////////////////////////////////////////////
	// 얼굴 인식 검색
	private NewCalendarFile detectFace(final NewCalendarFile calFile)
	{
		if (calFile == null)
			return calFile;

		if (calFile.m_strFilePath == null)
			return calFile;

		if (calFile.m_strFilePath.isEmpty())
			return calFile;

		int min_value = 512;

		// 축소된 사진으로 얼굴정보를 얻기 때문에 정보를 보정한다
		// 보정 배율
		float fAdjustScale = 0.0f;

		// 회전방향과 가로세로 픽셀이 맞는지...
		int adjustWidth = calFile.m_Width;
		int adjustHeight = calFile.m_Height;

		Bitmap rawImage = Utils.getSafeDecodeBitmapAndRotate(calFile.m_strFilePath,
				min_value, calFile.m_nRotation);

		Frame frame = new Frame.Builder().setBitmap(rawImage).build();
		SparseArray<Face> facesRaw = mFaceDetector.detect(frame);

		// The decoded bitmap is already rotated, so for 90 or 270 degrees the stored width and
		// height are swapped. For example, 4000x3000 with rotation 90 is treated as 3000 wide.
		if (calFile.m_nRotation % 180 == 0) 	// 회전각에 따라 픽셀정보 교체
		{
			adjustWidth = calFile.m_Width;
			adjustHeight = calFile.m_Height;
		}
		else
		{
			adjustWidth = calFile.m_Height;
			adjustHeight = calFile.m_Width;
		}

		// 보정 배율 = 원사진 사이즈 px / 축소된 사진 사이즈 px
		fAdjustScale = adjustWidth / (float) rawImage.getWidth();

		// mWidth and mHeight are only recorded when at least one face is found. A photo without
		// faces keeps its previous values.
		if (facesRaw.size() > 0)
		{
			// 원본 사진의 width와 height 정보를 저장
			calFile.mAutoEditInfo.mWidth = adjustWidth;
			calFile.mAutoEditInfo.mHeight = adjustHeight;

			for (int i = 0; i < facesRaw.size(); i++)
			{
				Face face = facesRaw.valueAt(i);
				float x = face.getPosition().x * fAdjustScale;
				float y = face.getPosition().y * fAdjustScale;
				float w = face.getWidth() * fAdjustScale;
				float h = face.getHeight() * fAdjustScale;

				// Detected boxes can start outside the bitmap. Only the origin is clamped to 0,
				// and the width and height are kept as detected.
				if(x < 0)
					x = 0;

				if(y < 0)
					y = 0;

				// Faces are appended to the existing list, which is not cleared here.
				calFile.mAutoEditInfo.mFaceList.add(new FaceArea(x, y, w, h));
			}
		}

		return calFile;
	}

}
