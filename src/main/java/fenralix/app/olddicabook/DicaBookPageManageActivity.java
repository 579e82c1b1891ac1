/*
 * Lets the user reorder, add and delete the photo-book spreads in the shared list
 * DicaBookEditActivity.mPageListTemplate through a draggable grid of rendered thumbnails. onCreate
 * snapshots that list and each template's photo list, then a chain of handlers waits for the grid
 * to get a width, shows a loading screen, starts one thumbnail task for each template after index
 * 0, and reveals the grid when the last index reports. m_arrArrangedIndex mirrors the grid order
 * and is kept in step by the rearrange, delete and add callbacks. Save returns that list as the
 * new order, while a confirmed back press restores the snapshot and returns RESULT_CANCELED.
 */
package fenralix.app.olddicabook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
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
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.photobook.DlgPhotoManageGuide;
import fenralix.app.utils.GlobalFunction;

public class DicaBookPageManageActivity extends BaseActivity{
	private static final String SCREEN_LABEL = "인화포토북 페이지 순서변경";
	DraggableGridView m_draggableGrid;
	/**
	 * Maps each grid position to a template index. initView fills it with 1..size-1, so template 0
	 * is never shown or moved; add, delete and rearrange edit it so it matches the grid's order.
	 */
	ArrayList<Integer> m_arrArrangedIndex = new ArrayList<Integer>();
	SharedPreferences m_pref;
	Bitmap mBmpCoverShadow, mBmpPageShadow;
	
	/**
	 * Index that the next added template will occupy in mPageListTemplate. It starts at the last
	 * existing index and AddPage increments it before use: with 9 templates it starts at 8, and
	 * the first added page gets 9.
	 */
	int newItemNum;
	
	// Intent data
	DicaBookInfo mCurDicaBook = null;
	
	public Vector<Bitmap> listPageBitmap = new Vector<Bitmap>();
	
	/**
	 * Counter kept in 0..7. AddPage passes it plus one to each new template, then advances it.
	 */
	int m_nPage_order = 0;
		// 백업용
	Vector<DicaBookPageTemplate> backupPageTemplateList = new Vector<DicaBookPageTemplate>();
	/**
	 * The template list holds the same template objects, but each photo list is a separate shallow
	 * copy. Later changes to a template's mPhotoList therefore leave the backup unchanged.
	 */
	ArrayList<ArrayList<DicaBookFile>> backuplstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dicabook_pagemanage);

		m_pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		
		mCurDicaBook = (DicaBookInfo)getIntent().getSerializableExtra("DICABOOK");
		
		// Seeds the counter from the spread count, for example 24 pages gives 12 % 8 = 4.
		m_nPage_order = (mCurDicaBook.m_nPageCnt/2) % 8;
		
		newItemNum = DicaBookEditActivity.mPageListTemplate.size()-1;
		
		// 백업용 카피
		for(int i=0; i<DicaBookEditActivity.mPageListTemplate.size(); i++)
		{
			DicaBookPageTemplate source = DicaBookEditActivity.mPageListTemplate.get(i);
			// Stores the same template object, not a copy, so only the list membership is restored
			// on cancel.
			backupPageTemplateList.add(source);
			
			ArrayList<DicaBookFile> listPhotoFile = new ArrayList<DicaBookFile>(); 
			listPhotoFile.addAll(source.mPhotoList);
			backuplstPhotoFiles.add(listPhotoFile);
		}
		
        m_draggableGrid = (DraggableGridView) findViewById(R.id.dragableGrid);
        m_draggableGrid.m_nProduct = mCurDicaBook.m_nProductType;
		m_draggableGrid.enableStart = 0;
		m_draggableGrid.enableEnd = 0;
		
		DeleteDropZoneView zone = (DeleteDropZoneView) findViewById(R.id.delete_view);
		zone.setBackgroundResource(R.drawable.recycle_bin_btn);
		zone.setHighlightDeleteDrawable(getResources().getDrawable(R.drawable.recycle_bin_btn_h));
	
		m_draggableGrid.setDeleteZone(zone);
		
		// The delete zone stays hidden while the book has 16 pages; AddPage turns it on after any
		// add.
		if (mCurDicaBook.m_nPageCnt != 16)
		 	m_draggableGrid.showDeleteView();
		
		mBmpCoverShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_cover_shadow);
		mBmpPageShadow = BitmapFactory.decodeResource(getResources(), R.drawable.thema_page_shadow);
		setListeners();
		
		// 가이드
        boolean bShowGuide = getSharedPreferences( "fenralix_photo", Activity.MODE_PRIVATE).getBoolean("dicapage_manage_guide", true);
        // The guide appears until a dismissal sets mIsDirty. Both branches end by posting to
        // mGetWidHandler, so grid loading starts only after the guide is closed.
        if (bShowGuide == true) {
        	DlgPhotoManageGuide dlg = new DlgPhotoManageGuide(this, "DicaBook");
        	dlg.show();
        	dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					DlgPhotoManageGuide dlg = (DlgPhotoManageGuide) dialog;
					if (dlg.mIsDirty)
					{
						SharedPreferences.Editor ed = getSharedPreferences( "fenralix_photo", Activity.MODE_PRIVATE).edit();
		        		ed.putBoolean("dicapage_manage_guide", false);
						ed.commit();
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
	 * Re-posts itself every 50 ms until the grid has a positive width, so thumbnails are added
	 * only after layout. It then starts the mShowGridView sequence with message 0.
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
	
	/**
	 * msg.what is the index of the task that just finished, shown as progress against half the
	 * page count, for example "(5/12)" for a 24-page book.
	 */
	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "인화포토북 페이지를 배치하는 중입니다 ";
		
		@Override
		public boolean handleMessage(Message msg) {
			final int pagenum = msg.what;
			runOnUiThread(new Runnable() {
				public void run() {
					if (findViewById(R.id.txtLoading) != null && DicaBookEditActivity.mPageListTemplate != null) {
						((TextView)findViewById(R.id.txtLoading)).setText(strLoading + "("+pagenum+"/"+mCurDicaBook.m_nPageCnt/2+")");
					}											
				}
			});
			
			// Only the task for the last index sends a value equal to the last template index. The
			// grid is therefore revealed when that task reports, whichever tasks are still pending.
			if(msg.what == DicaBookEditActivity.mPageListTemplate.size() - 1) {
				mShowGridView.sendEmptyMessage(2);
			}
			return false;
		}
	});
	
	/**
	 * Message 0 swaps in the loading layout and queues 1. Message 1 builds the grid through
	 * initView. Message 2, sent once the last thumbnail reports, shows the grid again and stops
	 * mloadingImageHandler.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				findViewById(R.id.layoutMain).setVisibility(LinearLayout.GONE);
				findViewById(R.id.layoutLoading).setVisibility(LinearLayout.VISIBLE);
				// Queuing message 1 makes initView run after this callback returns, not inside it.
				mShowGridView.sendEmptyMessage(1);
				mloadingImageHandler.sendEmptyMessage(0);
			} else if (msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				if (findViewById(R.id.layoutMain) != null && findViewById(R.id.layoutLoading) != null) {
					findViewById(R.id.layoutMain).setVisibility(LinearLayout.VISIBLE);
					findViewById(R.id.layoutLoading).setVisibility(LinearLayout.GONE);
					mloadingImageHandler.removeMessages(0);
				}
			}
			return true;
		}
	});
	
	public void initView() {
		// Shows "(0/n)" before any task has reported.
		mShowLoadingNumber.sendEmptyMessage(0);
		
		// Each ImageView is added to the grid at once, and its bitmap arrives later from the task.
		// Appending i in the same loop keeps grid position k tied to template k+1.
		for(int i=1; i<DicaBookEditActivity.mPageListTemplate.size(); i++) {
			ImageView imageView = new ImageView(this);
			m_draggableGrid.addView(imageView);
			new ImageDownloaderTask(imageView, i).execute(DicaBookEditActivity.mPageListTemplate.get(i));
			m_arrArrangedIndex.add(i);
		}
	}
	
	/**
	 * Renders one template thumbnail off the UI thread and sets it into its ImageView. The view is
	 * held weakly, so a pending task does not keep it alive. After setting the image, it reports
	 * its index to mShowLoadingNumber, using the no_image drawable when no bitmap is available.
	 */
	class ImageDownloaderTask extends AsyncTask<DicaBookPageTemplate, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		
		int index;
		
		public ImageDownloaderTask(ImageView imageView, int index) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.index = index;
		}
		
		@Override
		protected Bitmap doInBackground(DicaBookPageTemplate... mArrPageData) {
			Bitmap bitmap = getThumbnail(DicaBookPageManageActivity.this, mArrPageData[0], index);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.no_image));
					}
				}
			}
			mShowLoadingNumber.sendEmptyMessage(index);
		}
	}
	
	/**
	 * Draws the rendered page at rate 4, passing template 0 as well, then adds a strip one quarter
	 * of the page height below it. The strip's upper eighth is light gray and its lower eighth is
	 * darker and inset 5 px on each side. Two-digit page numbers for the spread are drawn in
	 * white. For example, nPage 3 on a 400x200 page gives a 400x250 bitmap with "05" at x 100 and
	 * "06" at x 300, baseline y 246.
	 */
	public Bitmap getThumbnail(Context context, DicaBookPageTemplate pageTemplet, int nPage) {
		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setTextAlign(Align.CENTER);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		paint.setColor(Color.WHITE);
		
		float nSizeRate = 4.0f;
		Bitmap bmp = GlobalFunction.getDicaBookPage(this, mCurDicaBook, pageTemplet, DicaBookEditActivity.mPageListTemplate.get(0), nSizeRate);
		
		// Integer division: a height of 202 gives 202 + 50 = 252.
		Bitmap viewBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight()+bmp.getHeight()/4, Bitmap.Config.ARGB_8888);
		Canvas bckcanvas = new Canvas(viewBitmap);
		
		Drawable bckd = new BitmapDrawable(bmp);
		 bckd.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		 bckd.draw(bckcanvas);
		 
		 Rect rect = new Rect(0, bmp.getHeight(), bmp.getWidth(), bmp.getHeight()+bmp.getHeight()/8);
		 Paint myPaint = new Paint();
		// Used to add a color/shape drawing style
		 myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Color of rectangle
		 myPaint.setColor(Color.rgb(206, 206, 206));
		// Draw rectangle here
		 bckcanvas.drawRect(rect, myPaint);
		  
		  
		  rect = new Rect(5, bmp.getHeight() + + bmp.getHeight()/8, bmp.getWidth()-5, bmp.getHeight()+bmp.getHeight()/4);
		  myPaint = new Paint();
		 // Used to add a color/shape drawing style
		  myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		 // Color of rectangle
		  myPaint.setColor(Color.rgb(171, 171, 171));
		 // Draw rectangle here
		  bckcanvas.drawRect(rect, myPaint);
		 
		  String lstr = String.format("%02d",nPage * 2 - 1);
		   String rstr = String.format("%02d",nPage * 2);
		   
		   // The baseline sits 4 px above the bottom edge so the text stays inside the dark band.
		   bckcanvas.drawText(lstr, bmp.getWidth()/4, bmp.getHeight()+bmp.getHeight()/4 - 4, paint);
		   bckcanvas.drawText(rstr, bmp.getWidth()/4*3, bmp.getHeight()+bmp.getHeight()/4 - 4, paint);
		  
		  // The rendered page is recycled here, so only the composed viewBitmap may be used
		  // afterwards.
		  bmp.recycle();
		  
		  return viewBitmap;
	}
	
	private void setListeners() {
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The add button is visible only below a per-type page cap: 56 pages for types 1, 2 and
		// 9–12, 80 for 3, 4, 7 and 8, and 160 for 22 and 23. Other types keep the layout's own
		// visibility.
		switch (mCurDicaBook.m_nProductType) {
			case 1: case 2: case 9: case 10: case 11: case 12:
				if (mCurDicaBook.m_nPageCnt >= 56) {
					findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
				}
				break;
			case 3: case 4: case 7: case 8:
				if (mCurDicaBook.m_nPageCnt >= 80) {
					findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
				}
				break;
			case 22: case 23:
				if (mCurDicaBook.m_nPageCnt >= 160) {
					findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
				}
				break;
			default: 
				break;
		}
		
		findViewById(R.id.btnAddPage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_pref.getBoolean("dicabook_pageadd_alarm", true)) {
					// Each grid item is two pages, so 20 items show 40P now and 42P after adding.
					// Each price is the base plus (pages − 16) × page price / 2. At 40 pages this
					// is base + 24 × P / 2, using integer division after the multiplication.
					int page1 = (m_arrArrangedIndex.size() * 2);
					int page2 = (m_arrArrangedIndex.size() * 2) + 2;
					
					int to_price = (GlobalFunction.getDicaBookPrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)) + ((page1 -16) * GlobalFunction.getDicaBookPagePrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType) / 2);
					int dest_price = (GlobalFunction.getDicaBookPrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType)) + ((page2 -16) * GlobalFunction.getDicaBookPagePrice(DicaBookPageManageActivity.this, mCurDicaBook.m_nProductType) / 2);
					
					PageAddDelDlg dlg = new PageAddDelDlg(DicaBookPageManageActivity.this,  "페이지를 추가합니다.", page1 + "P", to_price + "원", page2 + "P", dest_price + "원", "적용", "취소", false);
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{ 
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							PageAddDelDlg dlg = (PageAddDelDlg) dialog;
							// Choosing "don't show again" stores false, so later clicks add the
							// page directly. Both that choice and mIsDirty add a page; any other
							// dismissal adds nothing.
							if (dlg.mIsNoShow) {
								SharedPreferences.Editor ed = m_pref.edit();
			            		ed.putBoolean("dicabook_pageadd_alarm", false);
								ed.commit();
								AddPage();
			            	} else if (dlg.mIsDirty) {
								AddPage();
							}
						}
					});
				} else {
					AddPage();
				}
				
			}
		});
		
		((Button)findViewById(R.id.btnSave)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends template indices in their new grid order. Deleted entries are absent, and
				// added pages carry indices at or beyond the original template count.
				intent.putExtra("REORDER_LIST", m_arrArrangedIndex);
				setResult(Activity.RESULT_OK, intent);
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
            public void onRearrange(int oldIndex, int newIndex) {
            	// Removing shifts later items, so newIndex is used as the position in the
            	// shortened list. Moving 0→2 in [1,2,3,4] removes 1, giving [2,3,4], then inserts
            	// it to give [2,3,1,4].
            	if (m_arrArrangedIndex.isEmpty()) return;
            	
            	Integer pageNum = m_arrArrangedIndex.remove(oldIndex);
            	
            	if (oldIndex < newIndex) {
            		m_arrArrangedIndex.add(newIndex, pageNum);
            	} else {
            		m_arrArrangedIndex.add(newIndex, pageNum);
            	}
            }
            
            // An item dropped on the delete zone is removed from the index list. The add button
            // reappears because the count is now below any cap.
            public void onRearrange(boolean bDeleted, int oldIndex) {
            	if (m_arrArrangedIndex.isEmpty()) return;
        		if (bDeleted) {
            		m_pref.getBoolean("dicabook_pagedelete_alarm", true);
	    			findViewById(R.id.btnAddPage).setVisibility(View.VISIBLE);
	    			m_arrArrangedIndex.remove(oldIndex);
            	}
            }
        });
	}
	
	@Override
	public void onBackPressed() {
		// Only on "yes" is the shared template list swapped back to the backup and the book's
		// photo lists restored. Templates appended by AddPage are dropped, because the backup list
		// was built before they were added.
		Confirm2Dlg dlg = new Confirm2Dlg(this, "취소하고 인화포토북 편집으로\n이동하시겠습니까?", "예", "아니오");
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				Confirm2Dlg dlg = (Confirm2Dlg) dialog;
				if (dlg.mIsDirty)
				{
					DicaBookEditActivity.mPageListTemplate = backupPageTemplateList;
					mCurDicaBook.m_lstPhotoFiles = backuplstPhotoFiles;
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * Appends a new template with one null photo per image frame. It adds a matching all-null list
	 * to m_lstPhotoFiles, keeping both lists index-aligned with mPageListTemplate. It then starts
	 * the template's thumbnail task and adds its index to the end of the grid order.
	 */
	void AddPage()
	{
		newItemNum ++;
		
		ImageView imageView = new ImageView(DicaBookPageManageActivity.this);
		m_draggableGrid.addView(imageView);
		
		DicaBookPageTemplate pageTemplet = new DicaBookPageTemplate(DicaBookPageManageActivity.this, 7, mCurDicaBook.m_Design, mCurDicaBook.m_nProductType, m_nPage_order + 1, false, mCurDicaBook.m_nVersion);
		
		ArrayList<DicaBookFile> listPhotoFile = new ArrayList<DicaBookFile>();
		listPhotoFile.clear();
		
		for (int i=0; i<pageTemplet.mListImageFrame.size(); i++) {
			pageTemplet.mPhotoList.add(null);
			listPhotoFile.add(null);
		}
		
		mCurDicaBook.m_lstPhotoFiles.add(listPhotoFile);
		DicaBookEditActivity.mPageListTemplate.add(pageTemplet);
		
		new ImageDownloaderTask(imageView, newItemNum).execute(pageTemplet);
		
		m_arrArrangedIndex.add(newItemNum);
		
		// The increment happens before the modulo, so 7 becomes 8 % 8 = 0.
		m_nPage_order = ++m_nPage_order % 8;
		
		// Caps count grid items, each holding two pages: 28 items are 56 pages and 40 items are 80
		// pages, matching the checks in setListeners. The delete zone is shown after every add,
		// whatever the type.
		switch (mCurDicaBook.m_nProductType)
        {
	        case 1:
	        case 2:
	            if (m_arrArrangedIndex.size() >= 28)
	        		findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
	    		m_draggableGrid.showDeleteView();
	            break;
            case 3:
	        case 4:
	            if (m_arrArrangedIndex.size() >= 40)
	        		findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
	    		m_draggableGrid.showDeleteView();
	            break;
	        case 7:
	        case 8:
	            if (m_arrArrangedIndex.size() >= 40)
	        		findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
	    		m_draggableGrid.showDeleteView();
	            break;
	        case 9:
	        case 10:
	        case 11:
	        case 12:
	            if (m_arrArrangedIndex.size() >= 28)
	        		findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
	    		m_draggableGrid.showDeleteView();
	            break;
            // Types 22 and 23 are limited at 80 items, which is 160 pages.
            case 22:
            case 23:
	            if (m_arrArrangedIndex.size() >= 80)
	        		findViewById(R.id.btnAddPage).setVisibility(View.INVISIBLE);
	    		m_draggableGrid.showDeleteView();
	            break;
	        default:
	        	m_draggableGrid.showDeleteView();
	            break;
        }
		
	}
}
