/*
 * An editing screen for a photo card whose pages sit in the static pageListTemplate list as
 * front/back pairs. A ViewPager shows one page at a time, and a horizontal list below shows one
 * row per pair with preview thumbnails and count controls. Picking or editing a photo goes through
 * other activities, and onActivityResult writes the result into the current page's mPhotoList.
 * Background tasks then redraw that page's preview PNG and refresh both adapters. curPageIndex and
 * totalCount are shared by every handler, and pageListTemplate must be filled before the activity
 * starts, since initActivity already reads its size. Saving needs every frame filled and a total
 * count of 34; it writes the first page's image and adds photoCard to the cart database.
 */
package fenralix.app.photocard;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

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
import fenralix.app.dialog.PhotoCardLayoutDlg;
import fenralix.app.dialog.PhotoCardPaperDlg;
import fenralix.app.dialog.PhotoEditGuideDlg;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.StickerPhotoEditActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

/**
 * onTouch and the unused pager callbacks are empty, so this activity reacts only to clicks and to
 * page selection.
 */
public class PhotoCardEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener
{
    private LinearLayout        layoutNewCard;         // Bottom 카드추가 버턴

	/**
	 * Read from the "card" extra. The paper dialog changes its m_nPaper, its m_nBookNo names the
	 * first-page image TaskSaveCard writes, and the whole object is added to the cart database.
	 */
	private PhotoCard photoCard;
	/**
	 * Frame index on the current page that a pending pick or edit result goes to; it is set just
	 * before startActivityForResult and read back in onActivityResult.
	 */
	private int       selectedPhoto;
	private TextView  txtSelectedNo;
	/**
	 * Bottom strip with one row per front/back pair; ThumbAdapter fills it.
	 */
	private HorizontalListView listBottom;

	/**
	 * True when opened from the cart. It picks the back-button message and target, and makes
	 * initActivity mark every page's preview as saved.
	 */
	boolean fromCart;

	public      ViewPager          viewPager;
	PhotoCardPageAdapter pagerAdapter;
	ThumbAdapter         thumbAdapter;
	/**
	 * Index into pageListTemplate of the page shown. Even indexes are fronts and the following odd
	 * index is the matching back, so pair k holds pages 2k and 2k+1.
	 */
	int curPageIndex = 0;
	public boolean btnGoEnable = true;

	/**
	 * Sum of mCount over every page, front and back both counted. It is recomputed in initAdapter
	 * and changePage, and 34 is the figure that allows saving and hides the add button.
	 */
	private int totalCount = 0;

	/**
	 * Request codes that tell the photo-pick result apart from the photo-edit result in
	 * onActivityResult.
	 */
	public static int REQ_CODE_SEL_PHOTO = 15;
	public static int REQ_CODE_EDIT_PHOTO = 17;

    /**
     * Shared page list that must be filled before this activity starts. Its length is kept even
     * (pages are added and removed two at a time), and the tasks and the adapter all read and
     * change it in place.
     */
    public static Vector<PhotoCardPageTemplate> pageListTemplate;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The pages are made with this screen and the static page list, so the fragments saved
		// before a re-creation are not restored: the pager makes its pages anew, on the page it
		// was on.
		super.onCreate(null);
		// Only the page index survives a re-creation; the page data itself stays in the static
		// list.
		if (savedInstanceState != null)
			curPageIndex = savedInstanceState.getInt("curPageIndex");
		setContentView(R.layout.activity_photo_card_edit);
		initActivity();

		// The guide dialog opens while PHOTOCARD_GUIDE is still true, which is the default for a
		// first run.
		SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		boolean first = sp.getBoolean("PHOTOCARD_GUIDE", true);
		if (first)
		{
			PhotoEditGuideDlg dlg = new PhotoEditGuideDlg(this, 26);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialogInterface)
				{
					PhotoEditGuideDlg my = (PhotoEditGuideDlg)dialogInterface;
					// The flag is cleared only when the guide closes with mIsDirty set, so closing
					// it any other way shows it again next time.
					if (my.mIsDirty == false)
						return;
					SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("PHOTOCARD_GUIDE", false);
					edit.commit();
				}
			});
			dlg.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("curPageIndex", curPageIndex);
	}

	private void initActivity()
	{
		// With fromCart, every page is marked as having a saved preview. The next preview render
		// for each page therefore calls newPreviewFile() and writes to a new file rather than over
		// the one already saved.
		photoCard = (PhotoCard) getIntent().getSerializableExtra("card");
		fromCart = getIntent().getBooleanExtra("fromcart", false);
        if(fromCart)
        	for(int i=0; i<pageListTemplate.size(); i++)
        		pageListTemplate.get(i).isPreviewSaved = true;
		// The views are looked up before the pager is sized, but the adapters are not built until
		// mHandler finds the pager laid out.
		txtSelectedNo        = (TextView) findViewById(R.id.txtSelectedNo);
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

		// 최초위치
		if (curPageIndex == 0)
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
		else
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);
		// The arrow icons turn white at the ends of the list (index 0 for prev, the last index for
		// next) and gray elsewhere; changePage repeats this on every page change.
		if (curPageIndex == pageListTemplate.size() - 1)
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
		else
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);

		// The pager has no size yet during onCreate, so sizing and adapter setup wait for
		// mHandler, which polls every 100 ms.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

    /**
     * Runs on the main thread. It keeps re-posting itself until the pager has a non-zero width and
     * height, then fits the pager into the container at the 167:252 page ratio and builds the
     * adapters.
     */
    public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (viewPager.getWidth() == 0 || viewPager.getHeight() == 0)
				mHandler.sendEmptyMessageDelayed(0, 100);
			else
			{
                // The available height is the container height less 90 dp for the thumb list's
                // padding and margin.
                int listHeight = findViewById(R.id.layoutContainer).getHeight();
                listHeight -= Utils.convertDipToPixels(PhotoCardEditActivity.this, 90); // thumblist의 여백(padding + margin)
                // Example: width 600 px and listHeight 800 px give targetRatio 0.75, which is
                // above 167/252 (about 0.663). The height then limits the size, so h = 800 and w =
                // 800*167/252 = 530. A narrower area uses the full width and derives the height
                // from it instead.
                float thumbRatio = (float) 167 / (float) 252;
                //초기 렌더링 되는 페이지 리스트 하나의 크기를 결정한다.
                float targetRatio = (float) viewPager.getWidth() / (float) listHeight;
                int w, h;
                if (targetRatio > thumbRatio)
                {
                    h = listHeight;
                    w = h * 167 / 252;
                } else
                {
                    w = viewPager.getWidth();
                    h = w * 252 / 167;
                }
				
				// The cast assumes the pager's parent is a LinearLayout; other layout params would
				// throw here.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
				lp.width = w;
				lp.height = h;
				viewPager.setLayoutParams(lp);
				// The adapters are created only after the pager has its final size, so pages are
				// first measured at that size.
				initAdapter();
			}
		}
	};

	@Override
	public void onTrimMemory(int level)
	{
		// TRIM_MEMORY_UI_HIDDEN arrives when the screen leaves the foreground. With
		// "edit_auto_save_check" on (the default is true), the card is saved then, but only when
		// the count is full; otherwise a toast is shown and nothing is saved.
		if (level == TRIM_MEMORY_UI_HIDDEN)
		{
			// auto save
			SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			boolean bCheck = sp.getBoolean("edit_auto_save_check", true);
			if (bCheck)
			{
				if (totalCount < 34)
				{
					Toast.makeText(this, "페이지가 부족합니다.\n34페이지를 모두 채워주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				new TaskSaveCard().execute();
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Every click first broadcasts the popup-dismiss intent, so any open popup closes before
		// the action runs.
		dismissPopup();
		switch (view.getId())
		{
			case R.id.imageNextPage:
			{
				// This is already the last page, so there is nothing to move to.
				if (curPageIndex == pageListTemplate.size() - 1)
					return;

				curPageIndex++;
				changePage(false);
				break;
			}
			case R.id.imageNext:
			{
				// Saving starts only when totalCount has reached 34; a lower total shows an alert
				// instead.
				if (totalCount < 34)
					new AlertDlg(this, "페이지가 부족합니다.\n34페이지를 모두 채워주세요.").show();
				else
					new TaskSaveCard().execute();
				break;
			}
			case R.id.imagePrevPage:
			{
				if (curPageIndex == 0)
					return;

				curPageIndex--;
				changePage(false);
				break;
			}
			case R.id.imagePrev:
			{
				// Goes through the same confirm dialog as the system back key.
				this.onBackPressed();
				break;
			}

			// 추가
            case R.id.layoutNewCard:
			{
				// Adds a new front/back pair copied from the current pair's layouts; the task
				// itself stops when the count is already 34.
				new AddNewCardTask().execute();
				break;
			}

			// 디자인변경
			case R.id.imageDesignChange:
			{
				// The new layout XML reaches ChangeDesignTask only when the dialog closes with
				// mIsDirty set; otherwise the page is left unchanged.
				PhotoCardLayoutDlg dlg = new PhotoCardLayoutDlg(this);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						PhotoCardLayoutDlg my = (PhotoCardLayoutDlg) dialogInterface;
						if (my.mIsDirty == false)
							return;

						ChangeDesignTask task = new ChangeDesignTask();
						task.newXml = my.layoutXml;
						task.execute();
					}
				});
				dlg.show();

				break;
			}

			// 용지변경
			case R.id.imagePaperChange:
			{
				// Only photoCard.m_nPaper changes here; no page is redrawn and no preview is
				// rebuilt.
				PhotoCardPaperDlg dlg = new PhotoCardPaperDlg(this, photoCard.m_nPaper);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						PhotoCardPaperDlg my = (PhotoCardPaperDlg) dialogInterface;
						if (my.mIsDirty == false)
							return;

						photoCard.m_nPaper = my.paperType;
					}
				});
				dlg.show();
				break;
			}
		}
	}

    /**
     * Returning false leaves the touch event unconsumed, so it passes on to normal handling.
     */
    @Override
	public boolean onTouch(View view, MotionEvent event)
	{
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Passing true keeps changePage from calling setCurrentItem again, which would re-enter
		// this callback, and also skips scrolling the thumb list.
		curPageIndex = position;
		changePage(true);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Builds the pager adapter with the current page count, selects curPageIndex (restored after
	 * re-creation), and fills the thumb list. AddNewCardTask and the remove button rebuild the
	 * pager adapter the same way whenever the page count changes.
	 */
	private void initAdapter()
	{
		pagerAdapter = new PhotoCardPageAdapter(getSupportFragmentManager(), pageListTemplate.size(), this, viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(curPageIndex);

		thumbAdapter = new ThumbAdapter(this);
		listBottom.setAdapter(thumbAdapter);
		// The list is redrawn once scrolling stops, which refreshes the thumbnails and the
		// selection marks.
		listBottom.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener()
		{
			@Override
			public void onScrollStateChanged(ScrollState scrollState)
			{
				if (scrollState == ScrollState.SCROLL_STATE_IDLE)
					listBottom.invalidate();
			}
		});

		// The add-card button shows only while the total is not exactly 34.
		totalCount = 0;
		for (int i = 0; i < pageListTemplate.size(); i++)
			totalCount += pageListTemplate.get(i).mCount;
		txtSelectedNo.setText(String.valueOf(totalCount));
        if(totalCount == 34) {
            layoutNewCard.setVisibility(View.GONE);
        }
        else {
            layoutNewCard.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Brings every control in line with curPageIndex: pager position, arrow icons, total count,
	 * add button, thumb rows and list scroll. bFromPager is true when the pager itself has already
	 * moved, so setCurrentItem and the list scroll are both skipped.
	 */
	private void changePage(boolean bFromPager)
	{
		if (bFromPager == false)
			viewPager.setCurrentItem(curPageIndex, true);

		if (curPageIndex == 0)
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
		else
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);
		if (curPageIndex == pageListTemplate.size() - 1)
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
		else
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);

		totalCount = 0;
		for (int i = 0; i < pageListTemplate.size(); i++)
			totalCount += pageListTemplate.get(i).mCount;
		txtSelectedNo.setText(String.valueOf(totalCount));
		if(totalCount == 34) {
			layoutNewCard.setVisibility(View.GONE);
		}
		else {
			layoutNewCard.setVisibility(View.VISIBLE);
		}
		thumbAdapter.notifyDataSetChanged();
		if(bFromPager == false)
			listBottom.scrollTo(Utils.convertDipToPixels(this, 150) * (curPageIndex / 2));
		dismissPopup();
	}

	/**
	 * Opens the photo picker for frame nIndex of the current page. The minimum pixel size comes
	 * from a 150 mm limit, the page size and the frame size, all passed to GlobalFunction with
	 * "3x5". The shared selection is cleared first so the picker starts empty.
	 */
	public void changePhoto(int nIndex)
	{
		selectedPhoto = nIndex;
		PhotoCardPageTemplate template = pageListTemplate.get(curPageIndex);
		int nLimitWMM = 150;		// 최소로 필요한 이미지 폭(출력물 실치수)
		int nLimitHMM = 150;		// 최소로 필요한 이미지 높이(출력물 실치수)
		int nLimitWPX = GlobalFunction.getLimitWidthPX(nLimitWMM,  template.getPageWidth(), template.getPageHeight(), "3x5", template.mListImageFrame.get(nIndex).width, template.mListImageFrame.get(nIndex).height, "3x5");
		int nLimitHPX = GlobalFunction.getLimitHeightPX(nLimitHMM, template.getPageWidth(), template.getPageHeight(), "3x5", template.mListImageFrame.get(nIndex).width, template.mListImageFrame.get(nIndex).height, "3x5");
		PhotoImageContents.selectedThumbIds.clear();

		Intent intent = new Intent(this, PortOnePhotoSelectActivity.class);
		intent.putExtra("ALLOW", true);
		intent.putExtra("MIN_WIDTH", nLimitWPX);
		intent.putExtra("MIN_HEIGHT", nLimitHPX);
		startActivityForResult(intent, REQ_CODE_SEL_PHOTO);
	}

	/**
	 * Opens the editor on the photo already in frame nIndex, so mPhotoList must have an entry at
	 * that index. The frame's position and size go along with the same minimum pixel limits that
	 * changePhoto uses.
	 */
	public void editPhoto(int nIndex)
	{
		selectedPhoto = nIndex;
		PhotoCardPageTemplate template = pageListTemplate.get(curPageIndex);
		int nLimitWMM = 150;		// 최소로 필요한 이미지 폭(출력물 실치수)
		int nLimitHMM = 150;		// 최소로 필요한 이미지 높이(출력물 실치수)
		int nLimitWPX = GlobalFunction.getLimitWidthPX(nLimitWMM,  template.getPageWidth(), template.getPageHeight(), "3x5", template.mListImageFrame.get(nIndex).width, template.mListImageFrame.get(nIndex).height, "3x5");
		int nLimitHPX = GlobalFunction.getLimitHeightPX(nLimitHMM, template.getPageWidth(), template.getPageHeight(), "3x5", template.mListImageFrame.get(nIndex).width, template.mListImageFrame.get(nIndex).height, "3x5");
		Intent intent = new Intent(this, StickerPhotoEditActivity.class);
		intent.putExtra("STICKER_FILE", template.mPhotoList.get(nIndex));

		intent.putExtra("FRAME_LEFT",   template.mListImageFrame.get(nIndex).x);
		intent.putExtra("FRAME_TOP",    template.mListImageFrame.get(nIndex).y);
		intent.putExtra("FRAME_WIDTH",  template.mListImageFrame.get(nIndex).width);
		intent.putExtra("FRAME_HEIGHT", template.mListImageFrame.get(nIndex).height);
		intent.putExtra("MIN_WIDTH", nLimitWPX);
		intent.putExtra("MIN_HEIGHT", nLimitHPX);
		intent.putExtra("IMAGE_MODE", 1);
		startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or edit leaves the page as it was.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == REQ_CODE_SEL_PHOTO)
		{
			ImageFile iFile = (ImageFile)data.getSerializableExtra("SelFile");
			if (iFile == null)
				return;
			PhotoCardPageTemplate template = pageListTemplate.get(curPageIndex);

			DicaBookFile bookFile = new DicaBookFile();
			bookFile.m_nThumbId = iFile.m_nThumbId;
			bookFile.m_strFilePath = iFile.m_strFilePath;
			// The rotation is read from the file's EXIF orientation at the moment the photo is
			// picked.
			bookFile.m_nRotation = Utils.GetExifOrientation(iFile.m_strFilePath);
			bookFile.m_Width = iFile.mWidth;
			bookFile.m_Height = iFile.mHeight;
			// 선택한 사진틀(selectedPhoto) 위치에 사진을 넣는다. 모자란 앞자리는 빈칸(null)으로 채운다.
			if(template.mPhotoList.size() > selectedPhoto)
				template.mPhotoList.set(selectedPhoto, bookFile);
			else
			{
				for(int i = 0; i < selectedPhoto; i++)
					if(i >= template.mPhotoList.size())
						template.mPhotoList.add(null);
				template.mPhotoList.add(bookFile);
			}
			// Only the current page's preview is redrawn, and the adapters are refreshed
			// afterwards on the UI thread.
			RefreshPageTask task = new RefreshPageTask();
			task.execute();
		}
		else if (requestCode == REQ_CODE_EDIT_PHOTO)
		{
			DicaBookFile bFile = (DicaBookFile)data.getSerializableExtra("STICKER_FILE");
			if (bFile == null)
				return;

			// Replaces the entry in place; the frame already held a photo, since editPhoto read it
			// from there.
			pageListTemplate.get(curPageIndex).mPhotoList.set(selectedPhoto, bFile);
			RefreshPageTask task = new RefreshPageTask();
			task.execute();
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app process registered for
	 * "photocard_popup_dismiss" get it.
	 */
	private void dismissPopup()
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("photocard_popup_dismiss"));
	}

	/**
	 * Asks before leaving. The message and the target depend on fromCart, and nothing happens
	 * unless the dialog closes with mIsDirty set.
	 */
	@Override
	public void onBackPressed()
	{
		String err = "편집을 취소하고\n메인페이지로 이동하시겠습니까?";
		if (fromCart)
			err = "편집을 취소하고\n장바구니로 이동하시겠습니까?";

		Confirm2Dlg dlg = new Confirm2Dlg(this, err, "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{
				Confirm2Dlg co2 = (Confirm2Dlg) dialogInterface;
				if (co2.mIsDirty == false)
					return;

				if (fromCart)
				{
					// From the cart, this starts CartActivity again and closes this screen without
					// a transition animation.
					Intent intent = new Intent(PhotoCardEditActivity.this, CartActivity.class);
					startActivity(intent);
					PhotoCardEditActivity.this.finish();
					PhotoCardEditActivity.this.overridePendingTransition(0, 0);
				}
				else
				{
					PhotoCardEditActivity.this.finish();
					PhotoCardEditActivity.this.overridePendingTransition(0, 0);
					// Only the non-cart exit clears the shared photo selection.
					PhotoImageContents.selectedThumbIds.clear();
				}
			}
		});
	}

	// 카드추가
	private class AddNewCardTask extends AsyncTask<Void, Void, Void>
	{
		PhotoCardPageTemplate front, back;

		@Override
		protected void onPreExecute()
		{
			// waitDlg belongs to the base activity; it is shown only when it exists and is not
			// already up.
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			int nTotalCount = 0;
			for (int i = 0; i < pageListTemplate.size(); i++)
				nTotalCount += pageListTemplate.get(i).mCount;
			// At 34 it returns before building pages, so front stays null and onPostExecute adds
			// nothing, though the pager is still rebuilt.
			if (nTotalCount == 34)
				return null;

			// The copy always starts from the front page of the pair. For example, curPageIndex 5
			// gives nFirstPage 4, so pages 4 and 5 are copied.
			int nFirstPage = curPageIndex;
			if (nFirstPage % 2 != 0)
				nFirstPage--;

			// 첫번째
			PhotoCardPageTemplate template = pageListTemplate.get(nFirstPage).clonePageTemplate();
			template.mPhotoList.clear();
			for (int i = 0; i < template.mListImageFrame.size(); i++)
				template.mPhotoList.add(null);
			template.initPageTemplate(PhotoCardEditActivity.this);

			front = template;
			try
			{
				// 첫번째 미리보기만들기
				Bitmap bmpPage = GlobalFunction.getPhotoCardPage(PhotoCardEditActivity.this, template, 2.0f, false);
				// A page whose preview counts as saved gets a new preview file name before being
				// written, so the saved file is not overwritten.
				if (template.isPreviewSaved)
				{
					template.newPreviewFile();
					template.isPreviewSaved = false;
				}
				// A failure while rendering or writing is only printed; the page is still added,
				// but it may have no preview file.
				File file = new File(String.format("%s%s", GlobalConst.PHOTOCARD_PREVIEW_DIR, template.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					bmpPage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmpPage.recycle();
					fos.flush();
				}
				finally
				{
					fos.close();
				}
				if (bmpPage != null)
					bmpPage.recycle();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// 두번째
			template = pageListTemplate.get(nFirstPage + 1).clonePageTemplate();
			template.mPhotoList.clear();
			for (int i = 0; i < template.mListImageFrame.size(); i++)
				template.mPhotoList.add(null);
			template.initPageTemplate(PhotoCardEditActivity.this);

			back = template;
			try
			{
				// 두번째 미리보기만들기
				Bitmap bmpPage = GlobalFunction.getPhotoCardPage(PhotoCardEditActivity.this, template, 2.0f, false);
				if (template.isPreviewSaved)
				{
					template.newPreviewFile();
					template.isPreviewSaved = false;
				}
				File file = new File(String.format("%s%s", GlobalConst.PHOTOCARD_PREVIEW_DIR, template.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					bmpPage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmpPage.recycle();
					fos.flush();
				}
				finally
				{
					fos.close();
				}
				if (bmpPage != null)
					bmpPage.recycle();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();

			// The new pages join the list on the UI thread. Show the new back page, which is the
			// last page.
			if (front != null)
			{
				// The list changes only on the UI thread, after both pages are built, so the
				// adapters never see just half of a pair.
				pageListTemplate.add(front);
				pageListTemplate.add(back);
				// The view jumps to the new back page, which is now the last page.
				curPageIndex = pageListTemplate.size() - 1;
			}

			// A new adapter is made because the page count it was given has changed.
			pagerAdapter = new PhotoCardPageAdapter(getSupportFragmentManager(), pageListTemplate.size(), PhotoCardEditActivity.this, viewPager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(PhotoCardEditActivity.this);
			viewPager.setCurrentItem(curPageIndex);

			changePage(false);
		}
	}

	/**
	 * Switches the current page to the layout in newXml, matches its photo list to the new frame
	 * count, downloads any missing background or icon files, and redraws the page preview.
	 */
	private class ChangeDesignTask extends AsyncTask<Void, Void, Void>
	{
		public String newXml;

		@Override
		protected void onPreExecute()
		{
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			PhotoCardPageTemplate template = pageListTemplate.get(curPageIndex);
			template.layoutXml = newXml;
			template.initPageTemplate(PhotoCardEditActivity.this);
			// Example: 4 frames and 2 photos add 2 nulls, while 1 frame and 3 photos drop the last
			// 2 photos. Photos keep their list position, so photo i lands in frame i of the new
			// layout.
			if (template.mListImageFrame.size() > template.mPhotoList.size())
			{
				int add = template.mListImageFrame.size() - template.mPhotoList.size();
				for (int i=0; i<add; i++)
					template.mPhotoList.add(null);
			}
			else if (template.mPhotoList.size() > template.mListImageFrame.size())
			{
				int remove = template.mPhotoList.size() - template.mListImageFrame.size();
				for (int i=0; i<remove; i++)
					template.mPhotoList.remove(template.mPhotoList.size() - 1);
			}
			for (int i = 0; i < template.mPhotoList.size(); i++)
			{
				DicaBookFile photo = template.mPhotoList.get(i);
				if (photo == null)
					continue;

				// mIsEdited is cleared on each remaining photo, because its frame may now have a
				// different size.
				photo.mIsEdited = false;
			}

			// The background file is downloaded from the app's server into PHOTOCARD_BACK_DIR only
			// when no local copy exists; icons below follow the same rule.
			String background = template.mBackgroundFile;
			File f = new File(GlobalConst.PHOTOCARD_BACK_DIR + background);
			if (f.exists() == false)
			{
				String url = Utils.getServer(PhotoCardEditActivity.this) + "/download/photocard_s1/background/"+ background;
				Utils.downloadFile(url, GlobalConst.PHOTOCARD_BACK_DIR +  background);
			}

			for (int i = 0; i < template.mListIconFrame.size(); i++)
			{
				String icon = template.mListIconFrame.get(i).filename;
				f = new File(GlobalConst.PHOTOCARD_ICON_DIR + icon);
				if (f.exists() == false)
				{
					String url = Utils.getServer(PhotoCardEditActivity.this) + "/download/photocard_s1/icon/"+ icon;
					Utils.downloadFile(url, GlobalConst.PHOTOCARD_ICON_DIR +  icon);
				}
			}

			try
			{
				// 미리보기만들기
				Bitmap bmpPage = GlobalFunction.getPhotoCardPage(PhotoCardEditActivity.this, template, 2.0f, false);
				if (template.isPreviewSaved)
				{
					template.newPreviewFile();
					template.isPreviewSaved = false;
				}
				File file = new File(String.format("%s%s", GlobalConst.PHOTOCARD_PREVIEW_DIR, template.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					bmpPage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmpPage.recycle();
					fos.flush();
				}
				finally
				{
					fos.close();
				}
				if (bmpPage != null)
					bmpPage.recycle();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();

			// Both adapters are notified so the pager page and its thumbnail show the new preview.
			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws the current page's preview PNG after a photo was picked or edited, then refreshes
	 * the pager and thumb list. It reads curPageIndex in the background, so it draws whatever page
	 * is current at that moment.
	 */
	private class RefreshPageTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			PhotoCardPageTemplate template = pageListTemplate.get(curPageIndex);
			try
			{
				// 미리보기만들기
				Bitmap bmpPage = GlobalFunction.getPhotoCardPage(PhotoCardEditActivity.this, template, 2.0f, false);
				if (template.isPreviewSaved)
				{
					template.newPreviewFile();
					template.isPreviewSaved = false;
				}
				File file = new File(String.format("%s%s", GlobalConst.PHOTOCARD_PREVIEW_DIR, template.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					bmpPage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmpPage.recycle();
					fos.flush();
				}
				finally
				{
					fos.close();
				}
				if (bmpPage != null)
					bmpPage.recycle();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();

			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks every page for empty frames, writes the first page's image, and adds photoCard to the
	 * cart database. ret false with nBlankIndex marks the first page that has a gap. saveFailed
	 * marks an exception while checking or writing, and the database step runs only when neither
	 * occurs.
	 */
	private class TaskSaveCard extends AsyncTask<Void, Void, Void>
	{
		boolean ret = true;
		int nBlankIndex = 0;
		boolean saveFailed = false;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				for (int i = 0; i < pageListTemplate.size(); i++)
				{
					// A page whose photo list is shorter or longer than its frame list counts as
					// having a blank frame.
					if (pageListTemplate.get(i).mListImageFrame.size() != pageListTemplate.get(i).mPhotoList.size())
					{
						ret = false;
						nBlankIndex = i;
						return null;
					}

					for (int p = 0; p < pageListTemplate.get(i).mPhotoList.size(); p++)
					{
						if (pageListTemplate.get(i).mPhotoList.get(p) == null)
						{
							ret = false;
							nBlankIndex = i;
							return null;
						}
					}
					// 내용새로이
					pageListTemplate.get(i).isPreviewSaved = true;
				}

				// 첫장 저장
				Bitmap bmp = GlobalFunction.getPhotoCardPage(PhotoCardEditActivity.this, pageListTemplate.get(0), 2.0f, true);
				File f = new File(String.format("%s%s.png", GlobalConst.PHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(photoCard.m_nBookNo)));
				FileOutputStream fos = new FileOutputStream(f);
				try
				{
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmp.recycle();
					fos.flush();
				}
				finally
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				saveFailed = true;
				return null;
			}

			// add DB
			DbAdapter dbAdapter = new DbAdapter(PhotoCardEditActivity.this);
			dbAdapter.open();
			dbAdapter.addPhotoCardCart(photoCard);
			dbAdapter.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();

			// A cancelled task shows no dialog after the wait dialog closes.
			if (isCancelled())
				return;

			if (saveFailed)
			{
				new AlertDlg(PhotoCardEditActivity.this, "저장하지 못했습니다.\n다시 시도해주세요.").show();
				return;
			}

			if (ret == false)
			{
				// The user can jump to the first page with a blank frame. Saying no shows a
				// reminder that deleting a used photo from the phone also leaves its frame blank.
				Confirm2Dlg dlg = new Confirm2Dlg(PhotoCardEditActivity.this, "빈 사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						if (((Confirm2Dlg) dialogInterface).mIsDirty)
						{
							curPageIndex = nBlankIndex;
							changePage(false);
						}
						else
							new AlertDlg(PhotoCardEditActivity.this, "빈 사진틀을 모두 채워주세요.\n편집에 사용한 사진을 휴대폰에서 삭제\n하면 빈 사진틀로 인식됩니다.").show();
					}
				});
			}
			else
			{
				// After a successful save, the user can go to the cart or keep editing; keeping on
				// leaves the screen as it is.
				Confirm5Dlg dlg = new Confirm5Dlg(PhotoCardEditActivity.this, "저장되었습니다.\n장바구니로 이동할까요?", "이동합니다", "계속 편집합니다");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						if (((Confirm5Dlg)dialogInterface).mIsDirty)
						{
							Intent intent = new Intent(PhotoCardEditActivity.this, CartActivity.class);
							startActivity(intent);
							PhotoCardEditActivity.this.finish();
							PhotoCardEditActivity.this.overridePendingTransition(0, 0);
						}
					}
				});
			}
		}
	}

	/**
	 * Feeds the bottom list with one row per front/back pair. The row shows two thumbnails with
	 * selection marks, the pair's count, and remove, minus and plus buttons. Each button keeps the
	 * front-page index in its tag, and each click calls changePage to refresh the screen.
	 */
	public class ThumbAdapter extends BaseAdapter
	{
		private Context mContext;
		public ThumbAdapter() { }
		public ThumbAdapter(Context context)
		{
			this.mContext = context;
		}

		public int getCount()
		{
			// Example: 6 pages give 3 rows. An odd last page would get no row.
			return pageListTemplate.size() / 2;
		}

		public Object getItem(int i)
		{
			return null;
		}

		public long getItemId(int i)
		{
			return 0;
		}

		public View getView(int position, View view, ViewGroup viewGroup)
		{
			// A new row is inflated on every call and the old view is not reused, so each call
			// decodes both previews again, reduced by the 256 argument.
			View row = LayoutInflater.from(mContext).inflate(R.layout.item_photocard_data, null);

			// Row position 2 shows pages 4 (front) and 5 (back).
			int nIndex = position * 2;
			PhotoCardPageTemplate template = pageListTemplate.get(nIndex);
			Bitmap bmp = Utils.getSafeDecodeBitmap(GlobalConst.PHOTOCARD_PREVIEW_DIR + template.mPreviewFileName, 256);
			((ImageView)row.findViewById(R.id.imageThumbFront)).setImageBitmap(bmp);
			if (nIndex == curPageIndex)
				row.findViewById(R.id.imageSelectedFront).setVisibility(View.VISIBLE);
			else
				row.findViewById(R.id.imageSelectedFront).setVisibility(View.GONE);
			row.findViewById(R.id.imageThumbFront).setTag(nIndex);
			row.findViewById(R.id.imageThumbFront).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The tag is read at click time, so the listener goes to the page that this
					// row was built for.
					int nIndex = (int)view.getTag();
					if (nIndex == curPageIndex)
						return;

					curPageIndex = nIndex;
					changePage(false);
				}
			});

			nIndex++;
			template = pageListTemplate.get(nIndex);
			bmp = Utils.getSafeDecodeBitmap(GlobalConst.PHOTOCARD_PREVIEW_DIR + template.mPreviewFileName, 256);
			((ImageView)row.findViewById(R.id.imageThumbBack)).setImageBitmap(bmp);
			if (nIndex == curPageIndex)
				row.findViewById(R.id.imageSelectedBack).setVisibility(View.VISIBLE);
			else
				row.findViewById(R.id.imageSelectedBack).setVisibility(View.GONE);
			row.findViewById(R.id.imageThumbBack).setTag(nIndex);
			row.findViewById(R.id.imageThumbBack).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int nIndex = (int)view.getTag();
					if (nIndex == curPageIndex)
						return;

					curPageIndex = nIndex;
					changePage(false);
				}
			});

			((TextView)row.findViewById(R.id.txtCount)).setText(String.valueOf(pageListTemplate.get(position * 2).mCount));
			row.findViewById(R.id.imageRemove).setTag(position * 2);
			row.findViewById(R.id.imageRemove).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int nIndex = (int)view.getTag();
					// The last remaining pair cannot be removed.
					if ((nIndex < 2) && pageListTemplate.size() == 2)
					{
						Toast.makeText(PhotoCardEditActivity.this, "기본 페이지로 삭제하실수 없습니다.", Toast.LENGTH_SHORT).show(); 
						return;
					}
					if (nIndex > pageListTemplate.size() - 1)
						return;

					// Both calls use the same index: the first removes the front page, and the
					// back page then shifts into that index.
					pageListTemplate.remove(nIndex);
					pageListTemplate.remove(nIndex);
					pagerAdapter.mPageCount -= 2;

					// Example: removing pages 2 and 3 moves a view on page 5 to page 3. A view on
					// either removed page goes back to page 0.
					if (curPageIndex == nIndex || curPageIndex == nIndex + 1)
						curPageIndex = 0;
					else if (curPageIndex > nIndex + 1)
						curPageIndex -= 2;

					pagerAdapter = new PhotoCardPageAdapter(getSupportFragmentManager(), pageListTemplate.size(), PhotoCardEditActivity.this, viewPager);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setOnPageChangeListener(PhotoCardEditActivity.this);
					viewPager.setCurrentItem(curPageIndex);

					// true is passed because setCurrentItem was just called on the new adapter.
					changePage(true);
				}
			});

			row.findViewById(R.id.imageMinus).setTag(position * 2);
			row.findViewById(R.id.imageMinus).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int nIndex = (int)view.getTag();
					// A pair's count never goes below 1.
					if (pageListTemplate.get(nIndex).mCount == 1)
						return;

					pageListTemplate.get(nIndex).mCount--;
					pageListTemplate.get(nIndex + 1).mCount--;

					changePage(true);
				}
			});

			row.findViewById(R.id.imagePlus).setTag(position * 2);
			row.findViewById(R.id.imagePlus).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int nIndex = (int)view.getTag();
					// Both pages of the pair are counted in totalCount, so each press raises the
					// total by 2.
					if (totalCount == 34)
					{
						Toast.makeText(PhotoCardEditActivity.this, "더 이상 페이지를 추가할수 없습니다.", Toast.LENGTH_SHORT).show(); 
						return;
					}

					pageListTemplate.get(nIndex).mCount++;
					pageListTemplate.get(nIndex + 1).mCount++;

					changePage(true);
				}
			});
			return row;
		}
	}
}
