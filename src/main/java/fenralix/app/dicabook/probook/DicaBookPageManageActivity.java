/*
 * Lets the user reorder, add and remove the inner spreads of a photo book, then hand the new order
 * back to the editor. On creation it backs up the editor's shared static page-template list and
 * each page's photo list. A chain of handlers waits for the grid to be laid out, shows a loading
 * screen, fills the grid with one thumbnail per inner spread through background tasks, and reveals
 * the grid once the highest index reports. m_arrArrangedIndex mirrors the grid order as template
 * indices. Save returns it with RESULT_OK; back or cancel restores the backups and returns
 * RESULT_CANCELED.
 */
package fenralix.app.dicabook.probook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.ui.dragablegrid.DeleteDropZoneView;
import com.alleno.ui.dragablegrid.DraggableGridView;
import com.alleno.ui.dragablegrid.OnRearrangeListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.PageAddDelDlg;
import fenralix.app.dicabook.DicaBookEditActivity;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.photobook.DlgPhotoManageGuide;
import fenralix.app.utils.GlobalFunction;

public class DicaBookPageManageActivity extends BaseActivity {
	
	private static final String SCREEN_LABEL = "인화포토북 페이지 순서변경";

	DraggableGridView m_draggableGrid;
	Bitmap mBmpCoverShadow, mBmpPageShadow;
	
	
	/**
	 * Grid position to template index in DicaBookEditActivity.mPageListTemplate; it is built in
	 * initView, moved by the rearrange listener, extended by AddPage and shrunk on delete.
	 */
	ArrayList<Integer> m_arrArrangedIndex = new ArrayList<Integer>();
	DicaBookInfo mCurDicaBook = null;
	int m_nPage_order = 0;

    SharedPreferences m_pref;
    /**
     * Holds references to the original template objects, while each page's photos are copied into
     * fresh lists so that later edits to a page's mPhotoList do not change the backup.
     */
    Vector<DicaBookPageTemplate> backupPageTemplateList = new Vector<DicaBookPageTemplate>();
    ArrayList<ArrayList<DicaBookFile>> backuplstPhotoFiles= new ArrayList<ArrayList<DicaBookFile>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_pagemanage);
		m_pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		
		Intent intent = getIntent();
		mCurDicaBook = (DicaBookInfo) intent.getSerializableExtra("DICABOOK");
		// Page-design cycle position from the spread count, e.g. 30 pages gives 15 % 8 = 7;
		// AddPage passes this value plus one to the new template and keeps it in 0..7.
		m_nPage_order = mCurDicaBook.m_nPageCnt / 2 % 8;
		// Equals the last template index shown in the grid, because initView skips index 0, index
		// 1 and the final entry. AddPage increments it before inserting at size() - 1, so it
		// always names the newly inserted template.
		newItemNum =  DicaBookEditActivity.mPageListTemplate.size() -2;	
		
		// 취소시 되돌리기 위해 정보들을 백업해둔다. >> 페이지리스트와 각 페이지에 할당된 사진파일 레퍼런스
		for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.size(); i++) {
			DicaBookPageTemplate dicaBookPageTemplate = DicaBookEditActivity.mPageListTemplate.get(i);
			backupPageTemplateList.add(dicaBookPageTemplate);
			ArrayList<DicaBookFile> curBackupPhotoFiles = new ArrayList<DicaBookFile>();
			// Copies the current photo references into a new list, so that adds and removals on
			// the live list leave this backup intact.
			curBackupPhotoFiles.addAll(dicaBookPageTemplate.mPhotoList);
			backuplstPhotoFiles.add(curBackupPhotoFiles);
		}
		
		// init drag gridview
		m_draggableGrid = (DraggableGridView) findViewById(R.id.dragableGrid);
		m_draggableGrid.m_nProduct = mCurDicaBook.m_nProductType;
		if(GlobalFunction.isProBook(mCurDicaBook.m_nProductType))
		{
			m_draggableGrid.limitItem = 14;
		}
		m_draggableGrid.enableStart = 0;	
		m_draggableGrid.enableEnd = 0;
		
		DeleteDropZoneView delete_view = (DeleteDropZoneView) findViewById(R.id.delete_view);
		delete_view.setBackgroundResource(R.drawable.recycle_bin_btn);
		delete_view.setHighlightDeleteDrawable(getResources().getDrawable(R.drawable.recycle_bin_btn_h));
		m_draggableGrid.setDeleteZone(delete_view);
		// The delete drop zone is offered only above 30 pages; AddPage also shows it after any
		// addition.
		if(mCurDicaBook.m_nPageCnt > 30)
		{
			m_draggableGrid.showDeleteView();
		}
		mBmpCoverShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_cover_shadow);
		mBmpPageShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_page_shadow);
		// init listeners
		setListeners();
		
		// 제일 처음 실행한 경우에는 Guide를 보여준다.
		SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		boolean isFirst = pref.getBoolean("dicapage_manage_guide", true);
		// The guide flag is cleared only when the dialog reports mIsDirty. Grid loading starts
		// after the dismissal in either case, so thumbnails are not built behind the guide.
		if (isFirst) {
			DlgPhotoManageGuide guide = new DlgPhotoManageGuide(this, "DicaBook");
			guide.show();
			guide.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (((DlgPhotoManageGuide) dialog).mIsDirty) {
						SharedPreferences.Editor pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE).edit();
						pref.putBoolean("dicapage_manage_guide", false);
						pref.commit();
					}
					mGetWidHandler.sendEmptyMessage(0);
				}
			});
		} else {
			mGetWidHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Polls every 50 ms until the grid has a non-zero width, which means layout has happened, and
	 * then starts the load sequence with message 0.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (m_draggableGrid.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});
	
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "인화포토북 페이지를 배치하는 중입니다 ";
		
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries the number of the page just finished; the label shows it against
			// the spread count, e.g. "(5/15)" for 30 pages.
			final int pagenum = msg.what;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (findViewById(R.id.txtLoading) != null && DicaBookEditActivity.mPageListTemplate != null) {
						if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType)) {
							strLoading = "프로포토북 페이지를 배치하는 중입니다 ";
						}
						((TextView) findViewById(R.id.txtLoading)).setText(strLoading + "(" + pagenum + "/" + mCurDicaBook.m_nPageCnt / 2 + ")");
					}
				}
			});

			// Tasks report index + 1, so the highest grid index (size - 2) reports size - 1 here
			// and triggers the reveal. Other tasks may still be running and fill in their views
			// later. After AddPage the new last index also reaches this value, and it simply
			// re-sends the reveal.
			if (msg.what == DicaBookEditActivity.mPageListTemplate.size() - 1) {
				mShowGridView.sendEmptyMessage(2);
			}
			return false;
		}
	});
	
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
				
		@Override
		public boolean handleMessage(Message msg) {
			// 0 swaps to the loading layout and queues 1, so initView runs in a later message
			// after the visibility change; 2 swaps back and stops the pending loading-image
			// messages.
			if (msg.what == 0) {
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
				mShowGridView.sendEmptyMessage(1);
				mloadingImageHandler.sendEmptyMessage(0);
			} else if (msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				if (findViewById(R.id.layoutMain) != null && findViewById(R.id.layoutLoading) != null) {
					findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutLoading).setVisibility(View.GONE);
					mloadingImageHandler.removeMessages(0);
				}
			}
			return true;
		}
	});
	
	/**
	 * Sends 0 first so the counter reads zero before any task finishes. The loop then adds one
	 * view and one task per inner template, e.g. a list of 17 yields indices 2..15, which is 14
	 * cells.
	 */
	public void initView() {
		mShowLoadingNumber.sendEmptyMessage(0);
		for (int i = 2; i < DicaBookEditActivity.mPageListTemplate.size() - 1; i++) {
			ImageView imageView = new ImageView(this);
			m_draggableGrid.addView(imageView);
			ImageDownloaderTask task = new ImageDownloaderTask(imageView, i);
			task.execute(new DicaBookPageTemplate[] { DicaBookEditActivity.mPageListTemplate.get(i) });		
			
			m_arrArrangedIndex.add(i);
		}
		
	}
	
	int newItemNum;
	// 바깥에서 새로운 넘버를 받아 가지고 있어야 함 
	class ImageDownloaderTask extends AsyncTask<DicaBookPageTemplate, Void, Bitmap> {
		
		/**
		 * Held weakly so that a pending task does not keep a removed view alive; a collected view
		 * is simply skipped.
		 */
		private final WeakReference<ImageView> imageViewReference;
		int index = 0;

		public ImageDownloaderTask(ImageView imageView, int i) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			index = i;
		}

		@Override
		protected Bitmap doInBackground(DicaBookPageTemplate... params) {
			return getThumbnail(DicaBookPageManageActivity.this, params[0], index);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task draws the no_image placeholder instead of its bitmap, but it still
			// reports progress below, so the loading counter keeps advancing.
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
			mShowLoadingNumber.sendEmptyMessage(index + 1);
		}
	}
	
	/**
	 * Renders the page and adds a strip one quarter of its height beneath it. The upper eighth of
	 * the strip is light grey across the full width, and the lower eighth is darker and inset 5 px
	 * on each side. The two page numbers are centred at one quarter and three quarters of the
	 * width. For example, template index 2 is labelled "02" and "03", and index 15 is labelled
	 * "28" and "29". The rendered page bitmap is recycled before returning.
	 */
	public Bitmap getThumbnail(Context context, DicaBookPageTemplate pageTemplateData, int pagecount) {
		Paint textPaint = new Paint();
		textPaint.setStrokeWidth(1);
		textPaint.setTextAlign(Paint.Align.CENTER);// 가운데 정렬
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15.0f);
		textPaint.setColor(Color.WHITE);
		float division = 4.0f;
//	기존 Template File을 받아서 Bitmap으로 그려준다.		
		Bitmap pageBitmap = GlobalFunction.getDicaBookPage(this, mCurDicaBook, pageTemplateData, DicaBookEditActivity.mPageListTemplate.get(0), division);
		int desPageOffset = 5;
		Bitmap resultBitmap = Bitmap.createBitmap(pageBitmap.getWidth(),
				 pageBitmap.getHeight() + pageBitmap.getHeight() / 4,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		
		BitmapDrawable bmpPageDrader = new BitmapDrawable(pageBitmap);
		bmpPageDrader.setBounds(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());
		bmpPageDrader.draw(canvas);

		Rect rectThumb = new Rect(0, pageBitmap.getHeight(), pageBitmap.getWidth(), pageBitmap.getHeight() + pageBitmap.getHeight() / 8);
		Paint localPaint = new Paint();
		localPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		localPaint.setColor(Color.rgb(206, 206, 206));
		canvas.drawRect(rectThumb, localPaint);

		rectThumb = new Rect(desPageOffset, pageBitmap.getHeight() + pageBitmap.getHeight() / 8, pageBitmap.getWidth() - desPageOffset, pageBitmap.getHeight() + pageBitmap.getHeight() / 4);
		localPaint = new Paint();
		localPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		localPaint.setColor(Color.rgb(171, 171, 171));
		canvas.drawRect(rectThumb, localPaint);

		String strPageLeftNumber = String.format("%02d", (pagecount - 1) * 2);
		String strPageRightNumber = String.format("%02d", (pagecount - 1) * 2 + 1);
		canvas.drawText(strPageLeftNumber, pageBitmap.getWidth() / 4, pageBitmap.getHeight() + pageBitmap.getHeight() / 4 - 4, textPaint);
		canvas.drawText(strPageRightNumber, pageBitmap.getWidth() / 4 * 3, pageBitmap.getHeight() + pageBitmap.getHeight() / 4 - 4, textPaint);
		
		pageBitmap.recycle();
		return resultBitmap;
	}
	
	private void setListeners()
	{
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 80 pages is the ceiling, and AddPage enforces the same limit by grid size.
		if(mCurDicaBook.m_nPageCnt >= 80)
		{
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btnAddPage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 페이지 추가 알림을 설정한 경우에는 알림창을 보여준다.
				if (m_pref.getBoolean("dicabook_pageadd_alarm", true)) {
					// Pages are counted as two per spread plus two, e.g. 14 spreads give 30 pages
					// and adding one gives 32. Price is the base price plus the per-spread price
					// for each two pages beyond 30, so 30 pages costs the base price and 32 costs
					// the base plus one page price.
					int nCurPage = m_arrArrangedIndex.size() * 2 + 2;
					int nNewPage = m_arrArrangedIndex.size() * 2 + 2 + 2;
					int nCurPagePrice = GlobalFunction.getDicaBookPrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)
							+ GlobalFunction.getDicaBookPagePrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)
							* (nCurPage - 30) / 2;
					int nNewPagePrice = GlobalFunction.getDicaBookPrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)
							+ GlobalFunction.getDicaBookPagePrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)
							* (nNewPage - 30) / 2;
					DecimalFormat df = new DecimalFormat("#,##0");
					PageAddDelDlg dlg = new PageAddDelDlg(DicaBookPageManageActivity.this, "페이지를 추가합니다.", nCurPage + "P", df.format(nCurPagePrice) + "원", nNewPage + "P", df.format(nNewPagePrice) + "원", "적용", "취소", false);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							PageAddDelDlg payDlg = (PageAddDelDlg) dialog;
							// The "don't show again" choice both disables future prompts and
							// applies the addition; a plain confirmation only applies it.
							if (payDlg.mIsNoShow) {
								SharedPreferences.Editor pref = m_pref.edit();
								pref.putBoolean("dicabook_pageadd_alarm", false);
								pref.commit();
								AddPage();
							} else if (payDlg.mIsDirty){
								AddPage();
							}
						}
					});
				} else {
					AddPage();
				}
			}
		});
		
		Button buttonSave = (Button) findViewById(R.id.btnSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nIntent = new Intent();
				// Only the order list is returned; templates added here already sit in the shared
				// list, and templates deleted here are just missing from this list.
				nIntent.putExtra("REORDER_LIST", m_arrArrangedIndex);
				DicaBookPageManageActivity.this.setResult(RESULT_OK, nIntent);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				if (m_arrArrangedIndex.isEmpty()) {
					return;
				}
				// Moves the entry so that the list stays in step with the grid, e.g. [2,3,4,5]
				// moved from 0 to 2 becomes [3,4,2,5].
				Integer oldVal = m_arrArrangedIndex.remove(oldIndex);
				if (oldIndex < newIndex) {
					m_arrArrangedIndex.add(newIndex, oldVal);
				} else {
					m_arrArrangedIndex.add(newIndex, oldVal);
				}
			}

			@Override
			public void onRearrange(boolean bRemove, int newIndex) {
				if (m_arrArrangedIndex.isEmpty()) {
					return;
				}
				
				// Deleting drops only the grid position's entry; the template stays in the shared
				// list. The add button is shown again because the count has gone down.
				if (bRemove) {
					boolean isShowDelDlg = m_pref.getBoolean("dicabook_pagedelete_alarm", true);
					findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
					
					m_arrArrangedIndex.remove(newIndex);
				}
			
			}
		});
		
	}

	// 현재 Activity가 화면을 눌렀을 때 사용자가 인화북 편집으로 돌아가는 것을 물어본다
	// 복귀시에냬는 데이터를 원래 값으로 되돌려놓고 돌아간다.
	@Override
	public void onBackPressed() {
		String strDicabookName = "인화포토북";
		if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType)) {
			strDicabookName = "프로포토북";
		}
		Confirm2Dlg confirmDlg = new Confirm2Dlg( DicaBookPageManageActivity.this, "취소하고 " + strDicabookName + " 편집으로\n이동하시겠습니까?", "예", "아니오");
		confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg confirmBox = (Confirm2Dlg) dialog;
				if (confirmBox.mIsDirty) {
					// 백업했던 기존의 Template들로 교체
					DicaBookEditActivity.mPageListTemplate = backupPageTemplateList;
					mCurDicaBook.m_lstPhotoFiles = backuplstPhotoFiles;
					
					// 되돌아가더라도 취소로 백업할 수 있게 Result는 CANCEL로 한다.
					DicaBookPageManageActivity.this.setResult(RESULT_CANCELED);
					DicaBookPageManageActivity.this.finish();
				}
			}
		});
		confirmDlg.show();
	}
	
	void AddPage()
	{
		// add view
		
		newItemNum ++;
		ImageView newImageView = new ImageView(DicaBookPageManageActivity.this);
		m_draggableGrid.addView(newImageView);
		// Built with the next design position in the 0..7 cycle. Each image frame gets an empty
		// slot, both in the template and in the parallel photo-file list.
		DicaBookPageTemplate newPageData = new DicaBookPageTemplate(DicaBookPageManageActivity.this, 7, mCurDicaBook.m_Design, mCurDicaBook.m_nProductType, m_nPage_order + 1, false, mCurDicaBook.m_nVersion);	
		ArrayList<DicaBookFile> newPhotoFiles = new ArrayList<DicaBookFile>();
		newPhotoFiles.clear();
		// 새로운 페이지에 들어갈 사진 리스트를 생성
		for (int j = 0; j < newPageData.mListImageFrame.size(); j++) {
			newPageData.mPhotoList.add(null);
			newPhotoFiles.add(null);
		}
		// The photo list is inserted before the template list grows, so both use the same size() -
		// 1 and stay index-aligned. The insertion also keeps the final template last.
		mCurDicaBook.m_lstPhotoFiles.add(DicaBookEditActivity.mPageListTemplate.size() - 1, newPhotoFiles);
		
		DicaBookEditActivity.mPageListTemplate.insertElementAt(newPageData, DicaBookEditActivity.mPageListTemplate.size() - 1);
		
		// draw thumnail now!!!!!!!!!!!!!!!!!!!!
		ImageDownloaderTask task = new ImageDownloaderTask(newImageView, newItemNum);
		task.execute(new DicaBookPageTemplate[] { newPageData });
		m_arrArrangedIndex.add(newItemNum);
		
		// 페이지 디자인 순서 (장수기준)
		m_nPage_order ++;
		m_nPage_order = m_nPage_order % 8;
		
		// 페이지 추가를 너무 많이하면 버튼을 안보이게 한다.
		if(m_arrArrangedIndex.size() >= 39)
		{
			findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
		}
		m_draggableGrid.showDeleteView();
	}

}
