/*
 * Lets the user build a transparent photo card from pages kept in two static fields:
 * transPhotoCard, and pageListTemplate, which must already hold the pages when the screen starts.
 * initActivity wires the buttons and posts a handler message. The handler waits until the pager
 * has a size, fits it to a 167:252 page and builds the pager and thumbnail adapters. Every page
 * move, copy-count change, removal or addition then goes through changePage, which recounts the
 * copies against the 17 limit and redraws the thumbnails. Background tasks re-render page preview
 * PNGs or save the card to the cart, and leaving the screen through a confirmed dialog clears the
 * static state.
 */
package fenralix.app.transparentphotocard;

import android.app.Activity;
import android.content.ComponentCallbacks2;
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
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.TransPhotoCardLayoutDlg;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.StickerPhotoEditActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.Utils;

/**
 * The activity is its own click, touch and page-change listener, and curPageIndex decides which
 * page the pager, the arrow icons and the thumbnail highlight show.
 */
public class CardEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	/**
	 * Index into pageListTemplate of the page on screen; onSaveInstanceState keeps it so a
	 * re-created screen opens on the same page.
	 */
	int curPageIndex = 0;
	CardPageAdapter pagerAdapter;
	ThumbAdapter thumbAdapter;

	private TextView txtSelectedNo;
	private LinearLayout layoutNewCard;
	public ViewPager viewPager;
	private HorizontalListView listBottom;

	/**
	 * Static, so it outlives a re-created activity; initActivity reads the intent extra only while
	 * this is null, and both exit paths set it back to null.
	 */
	public static TransPhotoCard transPhotoCard = null;
	/**
	 * Each entry is one page with its layout, photo list and copy count mCount; initActivity uses
	 * it without a null check, so it must be filled before this screen starts.
	 */
	public static Vector<TransPhotoCardPageTemplate> pageListTemplate = null;

	public boolean btnGoEnable = true;
	/**
	 * Sum of mCount over all pages, recomputed by initAdapter and changePage; saving needs it to
	 * reach 17, and the plus button stops there.
	 */
	private int totalCount = 0;
	/**
	 * The two request codes tell onActivityResult whether a result came from the photo picker or
	 * from the photo editor.
	 */
	public static int REQ_CODE_SEL_PHOTO = 15;
	public static int REQ_CODE_EDIT_PHOTO = 17;
	/**
	 * Frame index on the current page that the next picker or editor result replaces; changePhoto
	 * and editPhoto set it before they launch.
	 */
	private int selectedPhoto;

	/**
	 * Picks the back-confirmation message and whether leaving opens the cart or just finishes.
	 */
	boolean fromCart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are made with this screen and the static card, so the fragments saved before a
		// re-creation are not restored: the pager makes its pages anew, on the page it was on.
		super.onCreate(null);
		if (savedInstanceState != null)
			curPageIndex = savedInstanceState.getInt("curPageIndex");
		setContentView(R.layout.activity_card_edit);
		initActivity();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curPageIndex", curPageIndex);
	}

	@Override
	public void onTrimMemory(int level) {
		// Runs when the whole UI goes to the background; with the auto-save preference on (default
		// true) it either warns or starts the same save as the next button.
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences sf = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
			Boolean isAutoSave = sf.getBoolean("edit_auto_save_check", true);
			if (isAutoSave) {
				// Same 17-copy rule as the next button, but shown as a toast rather than a dialog.
				if (totalCount < 17) {
					Toast.makeText(CardEditActivity.this, "페이지가 부족합니다.\n17장을 모두 채워주세요.", Toast.LENGTH_SHORT)
							.show();
				} else {
					new TaskSaveCard().execute();
				}
			}
		}
	}

	private void initActivity() {
		// Because the card is static, a re-created screen keeps the card it had and ignores the
		// intent extra.
		if (transPhotoCard == null)
			transPhotoCard = (TransPhotoCard) getIntent().getSerializableExtra("card");
		fromCart = getIntent().getBooleanExtra("fromcart", false);
		txtSelectedNo = (TextView) this.findViewById(R.id.txtSelectedNo);
		layoutNewCard = (LinearLayout) findViewById(R.id.layoutNewCard);
		listBottom = (HorizontalListView) findViewById(R.id.listBottom);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(R.id.imagePrev).setOnClickListener(this);
		findViewById(R.id.imageNext).setOnClickListener(this);
		findViewById(R.id.imagePrevPage).setOnClickListener(this);
		findViewById(R.id.imageNextPage).setOnClickListener(this);
		findViewById(R.id.layoutNewCard).setOnClickListener(this);
		findViewById(R.id.imageDesignChange).setOnClickListener(this);

		// The arrow icons mark the ends: with 3 pages, index 0 gives a white previous icon and a
		// gray next icon, and index 2 gives the reverse.
		if (curPageIndex == 0)
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
		else
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);

		if (curPageIndex == pageListTemplate.size() - 1)
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
		else
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);

		// Sizing needs the pager's measured size, which is zero before layout, so the work is
		// posted to mHandler and the adapters are built only there.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void onClick(View v) {
		// Broadcasts the popup-dismiss action first, so an open page popup closes before any
		// button acts.
		dismissPopup();
		switch (v.getId()) {
			case R.id.imagePrev: {
				onBackPressed();
				break;
			}
			case R.id.imageNext: {
				// Saving is refused until the copy counts add up to 17; TaskSaveCard then checks
				// for empty frames on its own.
				if (totalCount < 17)
					new AlertDlg(CardEditActivity.this, "페이지가 부족합니다.\n17장을 모두 채워주세요.").show();
				else
					new TaskSaveCard().execute();
				break;
			}
			case R.id.layoutNewCard: {
				// The 17 limit also caps the page count; at 17 pages the button hides instead of
				// adding another.
				if (pageListTemplate.size() >= 17)
					layoutNewCard.setVisibility(View.GONE);
				else
					new AddNewCardTask().execute();
				break;
			}
			case R.id.imagePrevPage: {
				// The ends are ignored; changePage(false) then moves the pager itself, because the
				// index changed without a swipe.
				if (curPageIndex == 0)
					return;
				curPageIndex--;
				changePage(false);
				break;
			}
			case R.id.imageNextPage: {
				if (curPageIndex == pageListTemplate.size() - 1)
					return;
				curPageIndex++;
				changePage(false);
				break;
			}
			case R.id.imageDesignChange: {
				// If the layout dialog reports a change when it closes, its chosen layout XML is
				// applied to the current page in the background.
				TransPhotoCardLayoutDlg dlg = new TransPhotoCardLayoutDlg(this);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						TransPhotoCardLayoutDlg dlg = (TransPhotoCardLayoutDlg) dialog;
						if (dlg.mIsDirty) {
							ChangeDesignTask changeDesignTask = new ChangeDesignTask();
							changeDesignTask.newXml = dlg.layoutXml;
							changeDesignTask.execute();
						}
					}
				});
				dlg.show();
				break;
			}
		}
	}

	@Override
	public void onPageSelected(int index) {
		// The pager already shows this page after a swipe, so changePage(true) only refreshes the
		// arrows, the counts and the thumbnails.
		curPageIndex = index;
		changePage(true);
	}

	private void initAdapter() {
		// The adapter gets the page count when it is built, so every change to the number of pages
		// builds a new adapter, as the remove and add paths do.
		pagerAdapter = new CardPageAdapter(getSupportFragmentManager(), pageListTemplate.size(), this, viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		viewPager.setCurrentItem(curPageIndex);

		thumbAdapter = new ThumbAdapter(this);
		listBottom.setAdapter(thumbAdapter);

		// Example: pages with counts 5, 6 and 6 give 17, which hides the add-page button.
		totalCount = 0;
		for (int nTmp = 0; nTmp < pageListTemplate.size(); nTmp++)
			totalCount += pageListTemplate.get(nTmp).mCount;
		txtSelectedNo.setText(String.valueOf(totalCount));

		if (totalCount == 17) {
			layoutNewCard.setVisibility(View.GONE);
		} else {
			layoutNewCard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Central refresh after any index or count change; fromSwipe is false when code, not a swipe,
	 * changed curPageIndex, and only then is the pager moved.
	 */
	private void changePage(boolean fromSwipe) {
		if (!fromSwipe)
			viewPager.setCurrentItem(curPageIndex, true);

		if (curPageIndex == 0)
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
		else
			((ImageView) findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);

		if (curPageIndex == pageListTemplate.size() - 1)
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
		else
			((ImageView) findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);

		// Recounting here keeps totalCount current after each plus, minus, remove or add, since
		// each of those ends in changePage.
		totalCount = 0;
		for (int nTmp = 0; nTmp < pageListTemplate.size(); nTmp++)
			totalCount += pageListTemplate.get(nTmp).mCount;
		txtSelectedNo.setText(String.valueOf(totalCount));

		if (totalCount == 17) {
			layoutNewCard.setVisibility(View.GONE);
		} else {
			layoutNewCard.setVisibility(View.VISIBLE);
		}

		thumbAdapter.notifyDataSetChanged();
		// Scrolls 100 dp per page index, so page 3 scrolls by 300 dp converted to pixels.
		listBottom.scrollTo(curPageIndex * Utils.convertDipToPixels(this, 100));
		dismissPopup();
	}

	/**
	 * Builds one thumbnail row per page straight from the static page list and curPageIndex; its
	 * buttons change that list and then call changePage.
	 */
	public class ThumbAdapter extends BaseAdapter {
		private Context mContext;

		public ThumbAdapter() {
		}

		public ThumbAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return pageListTemplate.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and its image is the preview PNG that the render
			// tasks write under the page's preview file name.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_card_data, null);
			TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(position);
			((ImageView) view.findViewById(R.id.imageThumb)).setImageBitmap(Utils.getSafeDecodeBitmap(
					GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR + pageInfo.mPreviewFileName, 256));
			if (position == curPageIndex)
				view.findViewById(R.id.imageSelected).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.imageSelected).setVisibility(View.GONE);
			// Each button keeps its row position in its tag, and the click handler reads it back
			// when the click happens.
			view.findViewById(R.id.imageThumb).setTag(position);
			view.findViewById(R.id.imageThumb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position == curPageIndex)
						return;
					curPageIndex = position;
					changePage(false);
				}
			});
			((TextView) view.findViewById(R.id.txtCount)).setText(String.valueOf(pageInfo.mCount));
			view.findViewById(R.id.imageRemove).setTag(position);
			view.findViewById(R.id.imageRemove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// A card keeps at least one page, so removing the only page is refused with a
					// toast.
					if (position == 0 && pageListTemplate.size() == 1) {
						Toast.makeText(CardEditActivity.this, "기본 페이지로 삭제하실수 없습니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					// Ignores a position that no longer exists because the list shrank before the
					// row was drawn again.
					if (position > pageListTemplate.size() - 1)
						return;
					pageListTemplate.remove(position);
					pagerAdapter.mPageCount--;
					// Removing the shown page jumps to page 0; removing an earlier page shifts the
					// index down so the same page stays shown, e.g. current 3 and removed 1 gives
					// 2.
					if (curPageIndex == position)
						curPageIndex = 0;
					else if (curPageIndex > position)
						curPageIndex--;
					// A new adapter is needed because the page count is fixed when an adapter is
					// built.
					pagerAdapter = new CardPageAdapter(getSupportFragmentManager(), pageListTemplate.size(),
							CardEditActivity.this, viewPager);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setOnPageChangeListener(CardEditActivity.this);
					viewPager.setCurrentItem(curPageIndex);

					changePage(false);
				}
			});
			view.findViewById(R.id.imageMinus).setTag(position);
			view.findViewById(R.id.imageMinus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Each page keeps at least one copy, so minus stops at 1.
					if (pageListTemplate.get(position).mCount <= 1)
						return;
					pageListTemplate.get(position).mCount--;
					// changePage(true) leaves the pager where it is and only recounts and redraws.
					changePage(true);
				}
			});
			view.findViewById(R.id.imagePlus).setTag(position);
			view.findViewById(R.id.imagePlus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Checks the total from the last changePage; since every plus ends in
					// changePage, the total cannot pass 17 this way.
					if (totalCount >= 17) {
						Toast.makeText(CardEditActivity.this, "더 이상 페이지를 추가할수 없습니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					pageListTemplate.get(position).mCount++;
					changePage(true);
				}
			});

			return view;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// wait until the pager has been laid out
			if (viewPager.getWidth() <= 0 || viewPager.getHeight() <= 0) {
				mHandler.sendEmptyMessageDelayed(0, 100);
				return;
			}

			LinearLayout.LayoutParams params = null;
			float scaleX = 0, scaleY = 0;

			scaleX = viewPager.getWidth();
			scaleY = viewPager.getHeight();

			int desiredWidth = 0;
			int desiredHeight = 0;
			// Fits the largest 167:252 box inside the pager. Example: 1000x1200 has rate 0.83,
			// above 0.663, so height stays 1200 and width becomes 1200*167/252 = 795; 600x1200 has
			// rate 0.5, so width stays 600 and height becomes 905, with integer division rounding
			// down.
			float widthHeightRate = scaleX / scaleY;

			float pageRate = 167f / 252f;

			if (widthHeightRate > pageRate) {
				desiredHeight = (int) scaleY;
				desiredWidth = desiredHeight * 167 / 252;
			} else {
				desiredWidth = (int) scaleX;
				desiredHeight = desiredWidth * 252 / 167;
			}
			params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
			params.width = desiredWidth;
			params.height = desiredHeight;
			viewPager.setLayoutParams(params);

			// The retry chain ends here, so the adapters are built once per posted message, after
			// the pager has its size.
			initAdapter();
		}
	};

	/**
	 * Opens the photo picker for one frame of the current page, passing a minimum pixel size
	 * worked out from the page and frame sizes; the picked file arrives in onActivityResult.
	 */
	public void changePhoto(int index) {
		selectedPhoto = index;
		TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(curPageIndex);

		int nWidth = GlobalFunction.getLimitWidthPX(150, pageInfo.getPageWidth(), pageInfo.getPageHeight(), "3x5",
				pageInfo.mListImageFrame.get(index).width, pageInfo.mListImageFrame.get(index).height, "3x5");
		int nHeight = GlobalFunction.getLimitHeightPX(150, pageInfo.getPageWidth(), pageInfo.getPageHeight(), "3x5",
				pageInfo.mListImageFrame.get(index).width, pageInfo.mListImageFrame.get(index).height, "3x5");

		PhotoImageContents.selectedThumbIds.clear();
		Intent intent = new Intent(this, PortOnePhotoSelectActivity.class);
		intent.putExtra("ALLOW", true);
		intent.putExtra("MIN_WIDTH", nWidth);
		intent.putExtra("MIN_HEIGHT", nHeight);
		startActivityForResult(intent, REQ_CODE_SEL_PHOTO);
	}

	/**
	 * Opens the editor on the photo already in the given frame, passing the frame's position and
	 * size and the same minimum size; the edited file comes back in onActivityResult.
	 */
	public void editPhoto(int index) {
		selectedPhoto = index;
		TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(curPageIndex);

		int nWidth = GlobalFunction.getLimitWidthPX(150, pageInfo.getPageWidth(), pageInfo.getPageHeight(), "3x5",
				pageInfo.mListImageFrame.get(index).width, pageInfo.mListImageFrame.get(index).height, "3x5");
		int nHeight = GlobalFunction.getLimitHeightPX(150, pageInfo.getPageWidth(), pageInfo.getPageHeight(), "3x5",
				pageInfo.mListImageFrame.get(index).width, pageInfo.mListImageFrame.get(index).height, "3x5");
		Intent intent = new Intent(this, StickerPhotoEditActivity.class);
		intent.putExtra("STICKER_FILE", pageInfo.mPhotoList.get(index));
		intent.putExtra("FRAME_LEFT", pageInfo.mListImageFrame.get(index).x);
		intent.putExtra("FRAME_TOP", pageInfo.mListImageFrame.get(index).y);
		intent.putExtra("FRAME_WIDTH", pageInfo.mListImageFrame.get(index).width);
		intent.putExtra("FRAME_HEIGHT", pageInfo.mListImageFrame.get(index).height);
		intent.putExtra("MIN_WIDTH", nWidth);
		intent.putExtra("MIN_HEIGHT", nHeight);
		intent.putExtra("IMAGE_MODE", 1);
		startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Applies a new layout XML to the current page in the background: it rebuilds the frames, fits
	 * the photo list to them, downloads missing assets and re-renders the preview.
	 */
	private class ChangeDesignTask extends AsyncTask<Void, Void, Void> {
		public String newXml;

		@Override
		protected void onPreExecute() {
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(curPageIndex);
			pageInfo.layoutXml = newXml;
			pageInfo.initPageTemplate(CardEditActivity.this);

			// Makes the photo list as long as the new frame list: extra frames get null (empty)
			// slots and extra photos are dropped from the end, so 4 photos in a 2-frame layout
			// keep the first 2.
			if (pageInfo.mListImageFrame.size() > pageInfo.mPhotoList.size()) {
				int nDelta = pageInfo.mListImageFrame.size() - pageInfo.mPhotoList.size();
				for (int nIndex = 0; nIndex < nDelta; nIndex++)
					pageInfo.mPhotoList.add(null);
			} else if (pageInfo.mPhotoList.size() > pageInfo.mListImageFrame.size()) {
				int nDelta = pageInfo.mPhotoList.size() - pageInfo.mListImageFrame.size();
				for (int nIndex = 0; nIndex < nDelta; nIndex++)
					pageInfo.mPhotoList.remove(pageInfo.mPhotoList.size() - 1);
			}

			for (int nIndex = 0; nIndex < pageInfo.mPhotoList.size(); nIndex++) {
				if (pageInfo.mPhotoList.get(nIndex) != null)
					pageInfo.mPhotoList.get(nIndex).mIsEdited = false;
			}

			// background
			String imageFile = pageInfo.mBackgroundFile;
			// Assets are cached by file name and downloaded only when the local file is absent.
			File file = new File(GlobalConst.TRANSPHOTOCARD_BACK_DIR + imageFile);
			if (!file.exists())
				Utils.downloadFile(Utils.getServer(CardEditActivity.this)
						+ "/download/transparency_card_s1/background/" + imageFile,
						GlobalConst.TRANSPHOTOCARD_BACK_DIR + imageFile);
			// icon
			for (int nPage = 0; nPage < pageInfo.mListIconFrame.size(); nPage++) {
				imageFile = pageInfo.mListIconFrame.get(nPage).filename;
				file = new File(GlobalConst.TRANSPHOTOCARD_ICON_DIR + imageFile);
				if (!file.exists())
					Utils.downloadFile(
							Utils.getServer(CardEditActivity.this) + "/download/transparency_card_s1/icon/"
									+ imageFile, GlobalConst.TRANSPHOTOCARD_ICON_DIR + imageFile);
			}

			try {
				// Renders the page at scale 4.0 and overwrites its preview PNG, which the
				// thumbnail strip reads.
				Bitmap bmp = GlobalFunction.getTransPhotoCardPage(CardEditActivity.this, pageInfo, 4.0f);
				File f = new File(String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR,
						pageInfo.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(f);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmp.recycle();
					fos.flush();
				} finally {
					fos.close();
				}
				if (bmp != null)
					bmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();
			// The adapters are refreshed on the UI thread, after the preview file has been
			// written.
			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds a page that is a clone of the current page, renders its preview, then appends it and
	 * shows it.
	 */
	private class AddNewCardTask extends AsyncTask<Void, Void, Void> {
		TransPhotoCardPageTemplate pageTemplate;
		TransPhotoCardPageTemplate newTemplate;

		@Override
		protected void onPreExecute() {
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
			// The add button stays disabled until onPostExecute, so a second tap cannot start
			// another copy meanwhile; the source page is read on the UI thread.
			layoutNewCard.setEnabled(false);
			pageTemplate = pageListTemplate.get(curPageIndex);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			newTemplate = pageTemplate.clonePageTemplate();
			newTemplate.initPageTemplate(CardEditActivity.this);
			try {
				Bitmap bmp = GlobalFunction.getTransPhotoCardPage(CardEditActivity.this, newTemplate, 4.0f);
				File f = new File(String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR,
						newTemplate.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(f);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmp.recycle();
					fos.flush();
				} finally {
					fos.close();
				}
				if (bmp != null)
					bmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();

			// The list grows only on the UI thread, once rendering is done, and the new last page
			// becomes the current one.
			pageListTemplate.add(newTemplate);
			curPageIndex = pageListTemplate.size() - 1;

			pagerAdapter = new CardPageAdapter(getSupportFragmentManager(), pageListTemplate.size(), CardEditActivity.this,
					viewPager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(CardEditActivity.this);
			viewPager.setCurrentItem(curPageIndex);
			changePage(false);

			layoutNewCard.setEnabled(true);
		}
	}

	/**
	 * Re-renders the current page's preview after one of its photos was replaced.
	 */
	private class RefreshPageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Bitmap bmp = null;
			TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(curPageIndex);
			try {
				bmp = GlobalFunction.getTransPhotoCardPage(CardEditActivity.this, pageInfo, 4.0f);
				File f = new File(String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR,
						pageInfo.mPreviewFileName));
				FileOutputStream fos = new FileOutputStream(f);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmp.recycle();
					fos.flush();
				} finally {
					fos.close();
				}
				if (bmp != null)
					bmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();
			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
		}
	}

	private class TaskSaveCard extends AsyncTask<Void, Void, Void> {
		/**
		 * ret goes false when any frame is empty and failed goes true when rendering or writing
		 * throws; onPostExecute chooses its message from these two flags.
		 */
		boolean ret = true;
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg != null && !waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Any empty frame on any page stops the save before anything is written.
				for (int nTmp = 0; nTmp < pageListTemplate.size(); nTmp++) {
					for (int nIndex = 0; nIndex < pageListTemplate.get(nTmp).mPhotoList.size(); nIndex++) {
						if (pageListTemplate.get(nTmp).mPhotoList.get(nIndex) == null) {
							ret = false;
							return null;
						}
					}
				}
				// The first page is rendered as the card's image and written as a PNG named by the
				// card's book number.
				Bitmap bmp = GlobalFunction.getTransPhotoCardPage(CardEditActivity.this, pageListTemplate.get(0), 4);

				File photoFile = new File(String.format("%s%s%s", GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX,
						String.valueOf(transPhotoCard.m_nBookNo), ".png"));

				FileOutputStream fos = new FileOutputStream(photoFile);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					bmp.recycle();
					fos.flush();
				} finally {
					fos.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				return null;
			}

			// The card is added to the cart database only when the image above was written.
			DbAdapter db = new DbAdapter(CardEditActivity.this);
			db.open();
			db.addTransPhotoCardCart(transPhotoCard);
			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.dismiss();
			// A cancelled task shows nothing.
			if (isCancelled())
				return;

			if (!ret) {
				new AlertDlg(CardEditActivity.this, "빈사진틀이 있습니다.\n사진을 모두 채워주세요.").show();
				return;
			}

			if (failed) {
				new AlertDlg(CardEditActivity.this, "저장에 실패했습니다.").show();
				return;
			}

			// If the confirm dialog closes with mIsDirty set, the screen opens the cart, finishes
			// and clears the static card state.
			CartConfirmDlg dlg = new CartConfirmDlg(CardEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg dlg = (CartConfirmDlg) dialog;
					if (dlg.mIsDirty) {
						Intent intent = new Intent(CardEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();

						PhotoImageContents.selectedThumbIds.clear();
						// With transPhotoCard null, the next launch reads its card from the intent
						// again.
						transPhotoCard = null;
						pageListTemplate.clear();
						overridePendingTransition(0, 0);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or editor leaves the page unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQ_CODE_SEL_PHOTO) {
			// The picked file becomes a DicaBookFile with its EXIF rotation, replaces the frame at
			// selectedPhoto on the current page, and the page is then re-rendered.
			ImageFile imgFile = (ImageFile) data.getSerializableExtra("SelFile");
			if (imgFile != null) {
				TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(curPageIndex);
				DicaBookFile photoFile = new DicaBookFile();
				photoFile.m_nThumbId = imgFile.m_nThumbId;
				photoFile.m_strFilePath = imgFile.m_strFilePath;
				photoFile.m_nRotation = Utils.GetExifOrientation(imgFile.m_strFilePath);
				photoFile.m_Width = imgFile.mWidth;
				photoFile.m_Height = imgFile.mHeight;

				pageInfo.mPhotoList.set(selectedPhoto, photoFile);

				RefreshPageTask task = new RefreshPageTask();
				task.execute();
			}
		} else if (requestCode == REQ_CODE_EDIT_PHOTO) {
			// The editor returns the edited DicaBookFile, which replaces the frame the same way.
			DicaBookFile srcPhoto = (DicaBookFile) data.getSerializableExtra("STICKER_FILE");
			if (srcPhoto != null) {
				TransPhotoCardPageTemplate pageInfo = pageListTemplate.get(curPageIndex);
				pageInfo.mPhotoList.set(selectedPhoto, srcPhoto);

				RefreshPageTask task = new RefreshPageTask();
				task.execute();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Asks before discarding the edit; only a confirmed dialog (mIsDirty) leaves, going to the
		// cart when the screen was opened from it.
		String message = "";
		if (fromCart)
			message = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		else
			message = "편집을 취소하고\n메인페이지로 이동하시겠습니까?";
		Confirm2Dlg dlg = new Confirm2Dlg(this, message, "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				Confirm2Dlg callDlg = (Confirm2Dlg) dialog;
				if (callDlg.mIsDirty) {
					if (fromCart) {
						Intent intent = new Intent(CardEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					} else {
						finish();
						overridePendingTransition(0, 0);
					}
					// Clears the static state the same way a finished save does.
					PhotoImageContents.selectedThumbIds.clear();
					transPhotoCard = null;
					pageListTemplate.clear();
				}
			}
		});
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
	 * that action get it.
	 */
	private void dismissPopup() {
		Intent intent = new Intent("transphotocard_popup_dismiss");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
