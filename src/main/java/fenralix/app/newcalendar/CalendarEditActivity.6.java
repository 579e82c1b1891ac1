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

public class CalendarEditActivity extends BaseFragmentActivity implements
		View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener
		{
	public static int ALL_PAGE_APPLY = 1;	
		
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();

	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

	NewCalendarInfo mCurCalendar;
	CalendarStartSettingInfo mStartSetting;

	public ViewPager viewPager;
	
	/**
	 * This is static, so every instance of this activity shares the same page list.
	 */
	static public Vector<NewCalPageTemplate> mPageListTemplate;

	int mCurPageIndex = 0;

	// design template
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();


	
	public RelativeLayout mLayoutAutoEditTop;
	public TextView mTxtAutoEditPage;

	public boolean mAutoEditAllApply = false;
	public boolean mAutoEditWorking = false;
	
	public int mCurrentAutoEditPhotoIndex;
	
	//size 정보
	ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();
	String m_sSize = "";
	BookConfig mBookConfig = new BookConfig();
	
	
	// Fits the crop window to the target ratio, centred on the detected faces
	private NewCalendarFile setAutoEditWindow(NewCalendarFile nf, float nwidth, float nheight)
	{
		if(nf==null)
			return nf;
	
		if(nf.m_strFilePath==null)
			return nf;
	
		if(nf.m_strFilePath.isEmpty())
			return nf;
	
		int SourceWidth = 0;
		int SourceHeight = 0;
	
		// Rotations of 90 or 270 swap the stored size, so the window is computed in the displayed
		// orientation.
		if((nf.m_nRotation % 180) == 0)
		{
			SourceWidth = nf.m_Width;
			SourceHeight = nf.m_Height;
		}
		else
		{
			SourceWidth = nf.m_Height;
			SourceHeight = nf.m_Width;
		}
	
		nf.mAutoEditInfo.mWidth 	= SourceWidth;
		nf.mAutoEditInfo.mHeight 	= SourceHeight;
	
		float fcentx = 0,fcently = 0;
		// The face centres are averaged. Without faces the centre stays at 0,0, which the clamps
		// turn into a left or top aligned crop.
		if(nf.mAutoEditInfo.mFaceList.size()>0)
		{
			float sumX = 0,sumY = 0;
			for(int j=0; j<nf.mAutoEditInfo.mFaceList.size(); j++)
			{
				FaceArea rf = nf.mAutoEditInfo.mFaceList.get(j);
	
				float centx = rf.left + (rf.width /2);
				float centy = rf.top + (rf.height / 2);
	
				sumX += centx;
				sumY += centy;
			}
			fcentx = sumX / nf.mAutoEditInfo.mFaceList.size();
			fcently = sumY / nf.mAutoEditInfo.mFaceList.size();
		}
	
		float targetWidth = nwidth;
		float targetHeight = nheight;
		float targetRatio = targetWidth/targetHeight;
		
		// This is float division, so a zero height gives an infinite or NaN ratio instead of an
		// exception.
		float sourceRatio = (float)SourceWidth/(float)SourceHeight;
		// A source wider than the target keeps its full height and trims the width. Example: a
		// 4000x3000 source into a 1x1 target gives ratio 1 < 1.33, so newWidth is 3000, centred on
		// the faces.
		if (targetRatio < sourceRatio)
		{
			nf.mAutoEditInfo.mTop = 0;
			nf.mAutoEditInfo.mBottom = SourceHeight;
			float newWidth = (float)targetRatio*((float)SourceHeight);
	
			nf.mAutoEditInfo.mLeft = (float) fcentx - (newWidth / 2);
			nf.mAutoEditInfo.mRight = nf.mAutoEditInfo.mLeft + newWidth;
	
			// 좌측 우측 여백 보완
			if (nf.mAutoEditInfo.mLeft < 0)
			{
				// Only one side can overflow because newWidth is below SourceWidth in this branch,
				// so the window is shifted, never shrunk. With no faces the centre is 0, and the
				// window lands at 0 to 3000 in the example.
				nf.mAutoEditInfo.mLeft = 0;
				nf.mAutoEditInfo.mRight = newWidth;
			}
			else if (nf.mAutoEditInfo.mRight > SourceWidth)
			{
				nf.mAutoEditInfo.mRight = SourceWidth;
				nf.mAutoEditInfo.mLeft = SourceWidth - newWidth;
			}
		}
		else
		{
			// A source taller than or equal to the target keeps its full width and trims the
			// height. newHeight never exceeds SourceHeight, so the clamps below only shift the
			// window.
			nf.mAutoEditInfo.mLeft = 0;
			nf.mAutoEditInfo.mRight = SourceWidth;
			float newHeight = ((float)SourceWidth)/targetRatio;
	
			nf.mAutoEditInfo.mTop = (float)fcently-(newHeight / 2);
			nf.mAutoEditInfo.mBottom = nf.mAutoEditInfo.mTop + newHeight;
	
			// 상단 하단 여백 보완
			if (nf.mAutoEditInfo.mTop < 0)
			{
				nf.mAutoEditInfo.mTop = 0;
				nf.mAutoEditInfo.mBottom = newHeight;
			}
			else if (nf.mAutoEditInfo.mBottom > SourceHeight)
			{
				nf.mAutoEditInfo.mBottom = SourceHeight;
				nf.mAutoEditInfo.mTop = SourceHeight - newHeight;
			}
		}
		return nf;
	}
	
	public void confirmAutoEdit()
	{
		NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		NewCalendarFile pageFile = pageTemplate.mPhotoList.get(mCurrentAutoEditPhotoIndex);
		// A photo is marked only once. mIsJustAutoEdited is what applyAutoEdit counts to lengthen
		// its pause.
		if(!pageFile.mIsAutoEdited)
		{
			pageFile.mIsAutoEdited = true;
			pageFile.mIsJustAutoEdited = true;
			
			pageTemplate.mPhotoList.set(mCurrentAutoEditPhotoIndex, pageFile);
			
			// This writes the page's list back at the same index, so m_lstPhotoFiles and
			// mPageListTemplate stay aligned by page.
			mCurCalendar.m_lstPhotoFiles.set(mCurPageIndex, pageTemplate.mPhotoList);
			pageTemplate.mSelImageCell = -1;
		}
	}
	
	public void applyAutoEdit()
	{
		NewCalPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex);
		int totalFaceCount = 0;
		int totalAutoEditted = 0;
		// Only photos before mCurrentAutoEditPhotoIndex are counted, i.e. the ones already handled
		// on this page.
		for(int i=0; i<mCurrentAutoEditPhotoIndex; i++)
		{
			NewCalendarFile pageFile = pageTemplate.mPhotoList.get(i);
			if(pageFile!=null)
			{
				if(pageFile.mAutoEditInfo.mFaceList.size() > 0)
				{
					totalFaceCount += pageFile.mAutoEditInfo.mFaceList.size();
					if(pageFile.mIsJustAutoEdited)
					{
						totalAutoEditted++;
					}
						
				}
			}
		}
		
		if(totalFaceCount > 0)
		{
			changeCalendarPage();
		}
		
		// Pause before moving on: 1000 ms, or 1500 ms when at least one photo was just auto-edited
		// here.
		int nNextPageDelay = 1000;
		if(totalAutoEditted > 0)
			nNextPageDelay = 1500;
			
		if(mAutoEditAllApply && mAutoEditWorking)
		{	
			int nTotalPhotoNum = 0;
			// Any photo on a later page keeps the run going. Empty pages in between are still
			// stepped through one at a time.
			for (int nPage = mCurPageIndex + 1; nPage < mPageListTemplate.size(); nPage++)
			{
				NewCalPageTemplate pageTemplate1 = mPageListTemplate.get(nPage);
				for(int i = 0; i < pageTemplate1.mPhotoList.size(); i++)
				{
					NewCalendarFile pageTemplate2 = pageTemplate1.mPhotoList.get(i);
					if (pageTemplate2 != null && !pageTemplate2.m_strFilePath.isEmpty())
					{
						nTotalPhotoNum++;
					}
				}
			}
			
			if (nTotalPhotoNum > 0)
			{
				// A Handler created this way uses the calling thread's Looper, so this must run on
				// a thread that has one, such as the main thread.
				new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						// The flags are read again when the message fires, since they can be
						// cleared during the delay.
						if(mAutoEditAllApply && mAutoEditWorking)
						{
							if(mCurPageIndex < mPageListTemplate.size()-1)
							{
								mCurPageIndex++;
								mCurrentAutoEditPhotoIndex = 0;
								// The label shows the page number counting from 1.
								mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex+1));
								
								CalendarEditActivity.this.checkAutoEdit(ALL_PAGE_APPLY);
							}
							else
							{
								showAutoEditCompletionDlg(100);
							}
						}
						else
						{
							showAutoEditCompletionDlg(100);
						}
					}
				}.sendEmptyMessageDelayed(0, nNextPageDelay);
			}
			else
			{
				showAutoEditCompletionDlg(nNextPageDelay);
			}
		}
		else
		{
			showAutoEditCompletionDlg(nNextPageDelay);
		}
	}
	
	private void showAutoEditCompletionDlg(int nDelay)
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// This ends any running auto edit before the dialog shows.
				mAutoEditAllApply = false;
				mAutoEditWorking = false;
				mLayoutAutoEditTop.setVisibility(View.GONE);
				
				new PhotoAutoEditCompletionDlg(CalendarEditActivity.this).show();
			}
		}.sendEmptyMessageDelayed(0, nDelay);
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}
	
	private class downloadResource extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(CalendarEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			String strServerBgPath, strServerGridPath;
			String strSaveBgPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
			String strSaveGridPath = GlobalConst.CALENDAR_GRID_PATH;
			GlobalFunction.MakeDirectory(strSaveGridPath);
			
			// Any version other than "S8", including null, uses the older download folders.
			if(mCurCalendar.m_nProductVersion == null || !mCurCalendar.m_nProductVersion.equals("S8"))
			{
				strServerBgPath = Utils.getServer(CalendarEditActivity.this) + "download/2018_carlendar_s2/background/";
				strServerGridPath = Utils.getServer(CalendarEditActivity.this) + "download/2018_carlendar_s2/grid/";
				
			}
			else
			{
				strServerBgPath = Utils.getServer(CalendarEditActivity.this) + "download/calendar_s9/background/";
				strServerGridPath = Utils.getServer(CalendarEditActivity.this) + "download/calendar_s9/grid/";
			}
			
			// This keeps the index inside the template list, so the page fetched below exists.
			if (mCurPageIndex >= mPageListTemplate.size())
			{
				mCurPageIndex = mPageListTemplate.size() - 1;
			}
			NewCalPageTemplate template = mPageListTemplate.get(mCurPageIndex);

			String strBgFileName = template.getBackgroundImageName();
			// Files already on disk are reused and not downloaded again.
			File bgFile = new File(strSaveBgPath + strBgFileName);
			if (!bgFile.exists())
				Utils.downloadFile(strServerBgPath + strBgFileName, strSaveBgPath + strBgFileName);
			
			for (int i = 0; i < template.mListGridFrame.size(); i++)
			{
				String strGridFileName = template.mListGridFrame.get(i).filename;
				bgFile = new File(strSaveGridPath + strGridFileName);
				if (!bgFile.exists())
					Utils.downloadFile(strServerGridPath + strGridFileName, strSaveGridPath + strGridFileName);
			}
			
			// For S8, the barcode file is fetched every time, overwriting any earlier copy, and
			// the calendar takes the barcode of mBookConfig.
			if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
			{	
				String strServerGridUrl = Utils.getServer(getApplicationContext()) + "download/calendar_s9/download/"+mBookConfig.barcode;
				mCurCalendar.m_nBarcode = mBookConfig.barcode;
				Utils.downloadFile(strServerGridUrl,strSaveGridPath+mBookConfig.barcode);
			}
			

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (m_dlgWait != null && m_dlgWait.isShowing())
			{
				// dismiss throws IllegalArgumentException when the dialog's window is gone. It is
				// ignored here so the page still redraws.
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch (java.lang.IllegalArgumentException e)
				{
				}
			}
			
			changeCalendarPage();
		}
	}

	private class TaskSaveCalendar extends AsyncTask<Void, Void, Void>
	{
		Bitmap coverBitmap = null;
		Bitmap copy = null;
		LoadingDialog m_dlgWait = null;

		TaskSaveCalendar()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(CalendarEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				// Product type 33 scales the first page by its width over 519; for example, a
				// width of 1038 gives 2. All other types use a fixed factor of 2.
				if (mCurCalendar.m_nProductType == 33)
				{
					float fPageRatio = mPageListTemplate.get(0).getPageWidth() / 519f;
					Bitmap calendarBitmap = GlobalFunction.getNewCalendarPage(CalendarEditActivity.this, mCurCalendar,
							mPageListTemplate.get(0), fPageRatio);
					
					File cacheFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,
							String.valueOf(mCurCalendar.m_nBookNo)));
					
					FileOutputStream out = new FileOutputStream(cacheFile);
					calendarBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					calendarBitmap.recycle();
					out.flush();
					out.close();					
				}
				else
				{
					Bitmap calendarBitmap = GlobalFunction.getNewCalendarPage(CalendarEditActivity.this, mCurCalendar,
							mPageListTemplate.get(0), 2f);

					File cacheFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX,
							String.valueOf(mCurCalendar.m_nBookNo)));
					FileOutputStream out = new FileOutputStream(cacheFile);
					calendarBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					calendarBitmap.recycle();

					out.flush();
					out.close();
				}			
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// This runs even when rendering failed above, so the cart entry does not depend on the
			// preview image.
			DbAdapter db = new DbAdapter(CalendarEditActivity.this);
			db.open();
			db.addNewCalendarCart(mCurCalendar);
			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (m_dlgWait != null && m_dlgWait.isShowing())
			{
				try
				{
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}
				catch (java.lang.IllegalArgumentException e)
				{
				}
			}

			// This is checked after the wait dialog is closed, so a cancelled task never leaves it
			// on screen.
			if (isCancelled()) return;

			CartConfirmDlg confirmDlg = new CartConfirmDlg(CalendarEditActivity.this,
					"장바구니에 저장이 완료되었습니다");
			confirmDlg.show();
			confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface cartDialog)
				{
					// If mIsDirty is set, the user chose the cart: open it and close this editor
					// without a transition.
					if (((CartConfirmDlg) cartDialog).mIsDirty)
					{
						Intent intent = new Intent(CalendarEditActivity.this, CartActivity.class);
						startActivity(intent);
						CalendarEditActivity.this.finish();
						overridePendingTransition(0, 0);
					}
					else
					{
						int empty_page = -1;

						for (int i = 0; i < mPageListTemplate.size(); i++)
						{
							boolean is_empty_break = false;
							for (int j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++)
							{
								// Only page types 1 and 8 are checked. A null slot there is an
								// empty photo frame, and the first one found ends both loops.
								if ((mPageListTemplate.get(i).mPageType != 1 && mPageListTemplate.get(i).mPageType != 8) || mPageListTemplate.get(i).mPhotoList.get(j) != null)
								{
									continue;
								}

								empty_page = i;
								is_empty_break = true;
								break;
							}
							if (is_empty_break) break;
						}

						if (empty_page != -1)
						{
							// The index is copied into a final local so the inner listener can
							// capture it.
							final int empty_page_copy = empty_page;
							Confirm2Dlg confirmDlg = new Confirm2Dlg(CalendarEditActivity.this,
									"빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
							confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface confirmDialog)
								{
									if (((Confirm2Dlg) confirmDialog).mIsDirty)
									{
										viewPager.setCurrentItem(empty_page_copy);
									}
								}
							});
							confirmDlg.show();
						}
					}
				}
			});

		}
	}


	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog loadingDlg;
		
		@Override
		public void onPreExecute()
		{

			loadingDlg = new LoadingDialog(CalendarEditActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();

		}

		@Override
		public void onPostExecute(Void result)
		{
			if (isCancelled()) return;

			loadingDlg.dismiss();

			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
				}

			});
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			// Designs are loaded only for S8 calendars. For other versions, the lists are left as
			// they were.
			if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
			{
				CalendarS8_DesignServerXML designXML = new CalendarS8_DesignServerXML(CalendarEditActivity.this);
				mStartSetting = designXML.mCalendarStartSettingInfo;
				mAllDesignInfos = designXML.mAllServerDesignInfos;
				aryBookConfig = designXML.mAryBookConfig;

				// Both lists are rebuilt together. mDesignByCategory gets one list per kept
				// category, so its index i matches index i of mDesignCategoryInfos.
				mDesignByCategory.clear();
				mDesignCategoryInfos.clear();
				
				// category
				for (DesignCategoryInfo category : designXML.mDesignCategoryInfos)
				{
					// Only categories whose size list contains the current size string are kept.
					if(category.size.contains(m_sSize))
						mDesignCategoryInfos.add(category);
				}
							

				// design
				for (DesignCategoryInfo category : mDesignCategoryInfos)
				{
					// add category
					ArrayList<DesignInfo> designByCategory = new ArrayList<DesignInfo>();

					// add design
					for (DesignInfo design : designXML.mAllServerDesignInfos)
					{
						
						if(mCurCalendar.m_nProductVersion != null && mCurCalendar.m_nProductVersion.equals("S8"))
						{
							if(category.code.equals(design.category_code) &&
								design.book_size.contains(GlobalFunction.getNewCalendarS8SizeStr(mCurCalendar.m_nProductType)))
							{
								for(DesignInfo.DelegateImgInfo imgInfo : design.imgs)
								{
									// m_nProductType minus 21 indexes the delegate size table, so
									// product types must start at 21. When several images match,
									// the last one wins.
									if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(imgInfo.book_size))
									{
										design.delegate_img = imgInfo.url;
									}
								}
								
								designByCategory.add(design);
							}
						}
						else
						{
							if(category.code.equals(design.category_code) &&
									design.book_size.contains(GlobalFunction.getNewCalendarSizeStr(mCurCalendar.m_nProductType)))
							{
								for(DesignInfo.DelegateImgInfo imgInfo : design.imgs)
								{
									if(GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[mCurCalendar.m_nProductType - 21].equals(imgInfo.book_size))
									{
										design.delegate_img = imgInfo.url;
									}
								}
								
								designByCategory.add(design);
							}
						}
					}

					// add to set
					mDesignByCategory.add(designByCategory);
				}
				
				getDesignInfo();
				checkBookConfig();
			}
			
			
			
			return null;
		}

	}
}
