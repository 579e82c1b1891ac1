/*
 * Lets the user reorder, add and delete spreads of a photo book on a draggable grid, then returns
 * the new order of template indices to the caller. The page templates live in
 * DicaBookEditActivity.mPageListTemplate, and onCreate snapshots them and their photo lists so
 * that cancelling can restore them. Startup is chained through handlers: after the optional guide
 * dialog, the grid width is polled, a loading screen appears, initView starts one background
 * thumbnail task per spread, and each finished task reports its index to a counter that finally
 * reveals the grid. m_arrArrangedIndex mirrors the grid's order.
 */
package fenralix.app.dicabook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.ui.dragablegrid.DeleteDropZoneView;
import com.alleno.ui.dragablegrid.DraggableGridView;
import com.alleno.ui.dragablegrid.OnRearrangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.PageAddDelDlg;
import fenralix.app.photobook.DlgPhotoManageGuide;
import fenralix.app.utils.GlobalFunction;

public class DicaBookPageManageActivity extends BaseActivity {
	private final static String SCREEN_LABEL = "인화포토북 페이지 순서변경";
	DraggableGridView m_draggableGrid;
	/**
	 * Template indices in grid order, never including index 0. Save returns this list as
	 * REORDER_LIST.
	 */
	ArrayList<Integer> m_arrArrangedIndex = new ArrayList<Integer>();
	DicaBookInfo mCurDicaBook = null;
	/**
	 * Cycles through 0 to 7 and picks the variant given to each added page template. For example,
	 * a 24-page book gives 12 % 8 = 4, so the first added page gets 5.
	 */
	int m_nPage_order = 0;
	/**
	 * Starts at the last existing template index, so after AddPage increments it, it equals the
	 * position the new template takes when appended.
	 */
	int newItemNum;
	Bitmap mBmpPageShadow, mBmpCoverShadow;
	SharedPreferences m_pref;
	/**
	 * Holds the same template objects as the shared list. Each entry in backuplstPhotoFiles,
	 * however, is a new list, so later edits to a template's mPhotoList do not change the
	 * snapshot.
	 */
	Vector<DicaBookPageTemplate> backupPageTemplateList=new Vector<DicaBookPageTemplate>();
	ArrayList<ArrayList<DicaBookFile>> backuplstPhotoFiles=new ArrayList<ArrayList<DicaBookFile>>();

	// Grid view size calculate initial show handler
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			// The grid has no width until it is laid out, so this retries every 50 ms until it
			// does and then starts the loading sequence.
			if (m_draggableGrid.getWidth() <= 0)
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			else
				mShowGridView.sendEmptyMessage(0);
			return true;
		}
	});
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading="인화포토북 페이지를 배치하는 중입니다 ";
		@Override
		public boolean handleMessage(Message arg0) {
			// what counts finished thumbnails: initView sends 0 and each task sends its index.
			// The total shown is the number of spreads, which is page count / 2.
			final int pagenum=arg0.what;
			DicaBookPageManageActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Skips the update when the layout no longer holds the loading label.
					if(findViewById(R.id.txtLoading)==null)
						return;
					if(DicaBookEditActivity.mPageListTemplate!=null)
						((TextView)findViewById(R.id.txtLoading)).setText(strLoading+"("+pagenum+
								"/"+(mCurDicaBook.m_nPageCnt/2)+")");
				}
			});

			
			// The message whose what equals the last template index reveals the grid.
			if (arg0.what == DicaBookEditActivity.mPageListTemplate.size() - 1)
				mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	private final Handler mShowGridView = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			// what 0 shows the loading screen and queues 1, which builds the grid. 2 swaps back to
			// the main layout and clears pending messages to mloadingImageHandler.
			if (arg0.what==0) {
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
				mShowGridView.sendEmptyMessage(1);
				mloadingImageHandler.sendEmptyMessage(0);
			}else if(arg0.what == 1)
				initView();
			else if(arg0.what == 2 && findViewById(R.id.layoutMain)!=null && findViewById(R.id.layoutLoading)!=null)
			{
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_pagemanage);
		m_pref=getSharedPreferences("fenralix_photo",Context.MODE_PRIVATE);
		mCurDicaBook = (DicaBookInfo) getIntent().getSerializableExtra("DICABOOK");
		m_nPage_order = (mCurDicaBook.m_nPageCnt / 2) % 8;
		newItemNum=DicaBookEditActivity.mPageListTemplate.size()-1;
		for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.size(); i++)
		{
			DicaBookPageTemplate template=DicaBookEditActivity.mPageListTemplate.get(i);
			// The snapshot must be taken before any add or delete touches the shared list.
			backupPageTemplateList.add(DicaBookEditActivity.mPageListTemplate.get(i));
			ArrayList<DicaBookFile> list=new ArrayList<DicaBookFile>();
			list.addAll(template.mPhotoList);
			backuplstPhotoFiles.add(list);
		}
		m_draggableGrid = (DraggableGridView) findViewById(R.id.dragableGrid);
		m_draggableGrid.m_nProduct = mCurDicaBook.m_nProductType;
		m_draggableGrid.enableStart = 0;
		m_draggableGrid.enableEnd = 0;
		DeleteDropZoneView deleteView = (DeleteDropZoneView) findViewById(R.id.delete_view);
		deleteView.setBackgroundResource(R.drawable.recycle_bin_btn);
		deleteView.setHighlightDeleteDrawable(getResources().getDrawable(R.drawable.recycle_bin_btn_h));
		m_draggableGrid.setDeleteZone(deleteView);
		// A 16-page book starts without the delete zone; AddPage shows it once a page is added.
		if (mCurDicaBook.m_nPageCnt != 16)
			m_draggableGrid.showDeleteView();
		// init shaddow bitmap
		mBmpCoverShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_cover_shadow);
		mBmpPageShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_page_shadow);
		setListeners();
		
		SharedPreferences pref=getSharedPreferences("fenralix_photo",Context.MODE_PRIVATE);
		// Defaults to true, so the guide appears until it is dismissed with mIsDirty set, which
		// stores false.
		boolean isNoShow=pref.getBoolean("dicapage_manage_guide", true);
		if (isNoShow)
		{
			DlgPhotoManageGuide dlgMemoGuide=new DlgPhotoManageGuide(DicaBookPageManageActivity.this, "DicaBook");
			dlgMemoGuide.show();
			dlgMemoGuide.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgPhotoManageGuide dlgGuide=(DlgPhotoManageGuide)dialog;
					if (dlgGuide.mIsDirty) {
						SharedPreferences pref=getSharedPreferences("fenralix_photo",Context.MODE_PRIVATE);
						SharedPreferences.Editor edit=pref.edit();
						edit.putBoolean("dicapage_manage_guide", false);
						edit.commit();
					}															
					// In both branches, grid setup waits until the guide is closed.
					mGetWidHandler.sendEmptyMessage(0);
				}
			});
		}
		else			
			mGetWidHandler.sendEmptyMessage(0);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	public void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		// Starts at 1: template 0 gets no grid cell, but it is passed to every thumbnail render as
		// extra input.
		for (int i = 1; i < DicaBookEditActivity.mPageListTemplate.size(); i++) {
			ImageView image = new ImageView(this);
			m_draggableGrid.addView(image);
			ImageDownloaderTask task = new ImageDownloaderTask(image,i);
			// Cells are added in template order, so each grid position and its m_arrArrangedIndex
			// entry start out matching. The thumbnail is rendered off the UI thread.
			task.execute(DicaBookEditActivity.mPageListTemplate.get(i));
			m_arrArrangedIndex.add(i);
		}
	}
	public Bitmap getThumbnail(Context context, DicaBookPageTemplate pageTemplate, int num) {
		Paint textpaint = new Paint();
		textpaint.setStrokeWidth(1.0f);
		textpaint.setTextAlign(Align.CENTER);
		textpaint.setStyle(Style.FILL_AND_STROKE);
		textpaint.setAntiAlias(true);
		textpaint.setTextSize(15.0f);
		textpaint.setColor(Color.WHITE);

		Bitmap bitmapDica = GlobalFunction.getDicaBookPage(DicaBookPageManageActivity.this, mCurDicaBook, pageTemplate,
				DicaBookEditActivity.mPageListTemplate.get(0), 4.0f);
		// The canvas is a quarter taller than the page. A 400 px page gives 500 px, with a light
		// strip from 400 to 450 and a darker strip, inset 5 px on each side, from 450 to 500.
		Bitmap btmapView = Bitmap.createBitmap(bitmapDica.getWidth(), bitmapDica.getHeight() + (bitmapDica.getHeight() / 4),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(btmapView);
		Drawable drawable = new BitmapDrawable(bitmapDica);
		drawable.setBounds(0, 0, bitmapDica.getWidth(), bitmapDica.getHeight());
		drawable.draw(canvas);
		Rect rc1 = new Rect(0, bitmapDica.getHeight(), bitmapDica.getWidth(), bitmapDica.getHeight()
				+ (bitmapDica.getHeight() / 8));
		Paint p = new Paint();
		p.setStyle(Style.FILL_AND_STROKE);
		p.setColor(Color.rgb(206, 206, 206));
		canvas.drawRect(rc1, p);
		Rect rc2 = new Rect(5, bitmapDica.getHeight() + (bitmapDica.getHeight() / 8), bitmapDica.getWidth() - 5,
				bitmapDica.getHeight() + (bitmapDica.getHeight() / 4));
		p = new Paint();
		p.setStyle(Style.FILL_AND_STROKE);
		p.setColor(Color.rgb(171, 171, 171));
		canvas.drawRect(rc2, p);

		// Spread num holds pages 2*num-1 and 2*num, so num 3 is labelled 05 and 06. The labels are
		// centred at a quarter and three quarters of the width, with the baseline 4 px above the
		// bottom.
		String strLeftNum = String.format("%02d", (num - 1) * 2 + 1);
		String strRightNum = String.format("%02d", num * 2);
		canvas.drawText(strLeftNum, bitmapDica.getWidth() / 4, bitmapDica.getHeight() + (bitmapDica.getHeight() / 4) - 4,
				textpaint);
		canvas.drawText(strRightNum, (bitmapDica.getWidth() / 4) * 3, bitmapDica.getHeight() + (bitmapDica.getHeight() / 4) - 4,
				textpaint);
		// The page has already been drawn into btmapView, so its own bitmap is released here.
		bitmapDica.recycle();
		return btmapView;
	}

	private void setListeners() {

		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Add is hidden at 50 pages, and AddPage applies the same cap as 25 spreads.
		if (mCurDicaBook.m_nPageCnt >= 50) {
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btnAddPage).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(m_pref.getBoolean("dicabook_pageadd_alarm",true))
				{
					// The counts come from the grid list rather than m_nPageCnt, so they reflect
					// adds and deletes made in this screen.
					int currPageCnt=m_arrArrangedIndex.size()*2;
					int afterpageCnt=m_arrArrangedIndex.size()*2+2;
					// The price is the base price plus one page price for every two pages over 16.
					// With 10 spreads (20 pages) it is base + 2 page prices, and the 22 pages
					// after adding cost base + 3.
					int currPrice=GlobalFunction.getDicaBookPrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)
							+GlobalFunction.getDicaBookPagePrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)*(currPageCnt-16)/2;
					int afterPrice=GlobalFunction.getDicaBookPrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)
							+GlobalFunction.getDicaBookPagePrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)*(afterpageCnt-16)/2;
					PageAddDelDlg dlg=new PageAddDelDlg(DicaBookPageManageActivity.this, "페이지를 추가합니다.", currPageCnt+"P",currPrice+"원", afterpageCnt+"P", afterPrice+"원", "적용", "취소", false);
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							PageAddDelDlg dlg=(PageAddDelDlg)dialog;
							// Choosing not to be asked again also confirms the add. Otherwise a
							// page is added only when mIsDirty is set.
							if (dlg.mIsNoShow) {
								SharedPreferences.Editor edit=m_pref.edit();
								edit.putBoolean("dicabook_pageadd_alarm", false);
								edit.commit();
								AddPage();
							}else if(dlg.mIsDirty)
								AddPage();
						}
					});
				}
				else {
					AddPage();
				}
			}

		});

		((Button) findViewById(R.id.btnSave)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only the order is returned; AddPage has already appended any new templates to
				// the shared list.
				intent.putExtra("REORDER_LIST", m_arrArrangedIndex);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				if (m_arrArrangedIndex.isEmpty())
					return;
				// Moves the entry so the list keeps the same order as the grid cells.
				Integer newitem = m_arrArrangedIndex.remove(oldIndex);
				if (oldIndex < newIndex) {
					m_arrArrangedIndex.add(newIndex, newitem);
				} else {
					m_arrArrangedIndex.add(newIndex, newitem);
				}
			}

			@Override
			public void onRearrange(boolean isDeleted, int newIndex) {
				if (m_arrArrangedIndex.isEmpty())
					return;
				// Dropping a spread on the delete zone removes its entry from the order, while its
				// template stays in the shared list. Add becomes available again.
				if (isDeleted) {
					m_pref.getBoolean("dicabook_pagedelete_alarm",true);
					findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
					m_arrArrangedIndex.remove(newIndex);
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		Confirm2Dlg dlg=new Confirm2Dlg(DicaBookPageManageActivity.this, "취소하고 인화포토북 편집으로\n이동하시겠습니까?", "예", "아니오");
		dlg.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg=(Confirm2Dlg)dialog;
				// Only a confirmed cancel restores the snapshot. Replacing the static list drops
				// any templates AddPage appended.
				if(dlg.mIsDirty){
					// Restore the page templates and photos saved on entry
					DicaBookEditActivity.mPageListTemplate=backupPageTemplateList;
					mCurDicaBook.m_lstPhotoFiles=backuplstPhotoFiles;
					setResult(RESULT_CANCELED);
					DicaBookPageManageActivity.this.finish();
				}
				
			}
		});
		dlg.show();
	}

	void AddPage() {
		newItemNum = newItemNum + 1;
		ImageView image = new ImageView(DicaBookPageManageActivity.this);
		m_draggableGrid.addView(image);
		// The cycling variant m_nPage_order + 1 always falls between 1 and 8.
		DicaBookPageTemplate mPageTemplate = new DicaBookPageTemplate(DicaBookPageManageActivity.this, 7,
				mCurDicaBook.m_Design, mCurDicaBook.m_nProductType, m_nPage_order + 1, false,mCurDicaBook.m_nVersion);
		ArrayList<DicaBookFile> lstList=new ArrayList<DicaBookFile>();
		lstList.clear();
		// One null slot per image frame, in both the template and the book's photo list, keeps
		// both lists aligned with mListImageFrame.
		for (int i = 0; i < mPageTemplate.mListImageFrame.size(); i++) {
			mPageTemplate.mPhotoList.add(null);
			lstList.add(null);
		}
		mCurDicaBook.m_lstPhotoFiles.add(lstList);
		DicaBookEditActivity.mPageListTemplate.add(mPageTemplate);
		ImageDownloaderTask task = new ImageDownloaderTask(image, newItemNum);
		task.execute(mPageTemplate);
		m_arrArrangedIndex.add(newItemNum);
		m_nPage_order++;
		m_nPage_order = m_nPage_order % 8;
		// 25 spreads is 50 pages, the same limit setListeners checks.
		if (m_arrArrangedIndex.size() >= 25) {
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
		// After an add, the delete zone is shown even for a book that started at 16 pages.
		m_draggableGrid.showDeleteView();
	}
	class ImageDownloaderTask extends AsyncTask<DicaBookPageTemplate, Void, Bitmap> {
		/**
		 * A weak reference, so a pending task does not keep a removed cell alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		int index;

		public ImageDownloaderTask(ImageView imageView, int num) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			index = num;
		}

		@Override
		protected Bitmap doInBackground(DicaBookPageTemplate... params) {
			return getThumbnail(DicaBookPageManageActivity.this, params[0], index);			
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled or failed render shows the no_image placeholder instead.
			if (isCancelled()) {
				bitmap = null;
			}
			 if (imageViewReference != null) {
                 ImageView imageView = imageViewReference.get();
                 if (imageView != null) {
                     if (bitmap != null) {
                         imageView.setImageBitmap(bitmap);
                     } else {
                         Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.no_image);
                         imageView.setImageDrawable(placeholder);
                     }
                 }
             }
			 // Sent even when the view is gone, so the loading count and the grid reveal still
			 // advance.
			 mShowLoadingNumber.sendEmptyMessage(index);
		}
	}
}
