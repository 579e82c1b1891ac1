/*
 * Screen for editing a sheet of name stickers, where each design in a shared static template fills
 * some number of slots up to the template's per-page maximum. A ViewPager shows one design per
 * page and a horizontal thumbnail strip mirrors it, both driven by curPageIndex. A scroll picker
 * sets each design's count, and a scaled preview frame redraws every slot. Any page move or edit
 * goes through changePage, which refreshes the arrows, the running total, both adapters and the
 * preview. Saving needs every slot filled; it then opens the preview screen, or, when the screen
 * is hidden with auto-save on, captures the preview and adds a cart entry.
 */
package fenralix.app.namesticker;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.webianks.library.scroll_choice.ScrollChoice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.NameStickerLayoutDlg;
import fenralix.app.dialog.WaitingDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.HorizontalListView;
import fenralix.app.utils.OnTaskCompleted;
import fenralix.app.utils.Utils;

// activity_namesticker_edit.xml
public class NameStickerEditActivity extends BaseFragmentActivity
		implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener, OnTaskCompleted {

	

	/**
	 * Recreated whenever the list of designs changes, because the pager adapter is rebuilt rather
	 * than updated in place.
	 */
	private NameStickerPageAdapter adapter;
	public ViewPager viewPager;
	public ScrollChoice scCount;
	/**
	 * Index into m_listNameSticker shared by the pager, the thumbnails, the count picker and the
	 * page arrows; most handlers set it first and then call changePage.
	 */
	int curPageIndex = 0;
	private HorizontalListView listBottom;
	public ImageView imageWrite;
	public boolean btnGoEnable = true;
	private LinearLayout layoutNewCard;
	
	
	
	private TextView txtSelectedNo;
	/**
	 * Total stickers across all designs, cached from the template's size() in initAdapter and
	 * changePage; saveProc and onTrimMemory compare it with the per-page maximum.
	 */
	private int totalCount = 0;
	
	
	/**
	 * Static so the template outlives this activity; initActivity builds a new template only while
	 * it is null, and onBackPressed nulls it when the user confirms leaving.
	 */
	public static NameStickerEditActivity fa;
	public static NameSticker nameSticker;
	public static NameStickerTemplate m_nameStickerTemplate;
	public static DesignInfo pSelDesign;
	
	private String callActivity;
	boolean fromCart;
	WaitingDlg waitingDlg;
	
	//프리뷰 처리
	private FrameLayout fl;
	private RelativeLayout rl;
	public Bitmap myImage;
	/**
	 * Slot views added to rl by the last preview build, kept so the next build can remove them
	 * before adding new ones.
	 */
	private List<View> previewStickerViews = new ArrayList<View>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published before any view work so code reaching the running screen through fa finds it.
		fa = this;
		setContentView(R.layout.activity_namesticker_edit);
		fromCart = false;
		waitingDlg = new WaitingDlg(this);
		initActivity();
		
		// 프리뷰 처리

		procPreview();
		
	}
	
	
	/**
	 * Must run after initActivity, because initPreviewActivity reads m_nameStickerTemplate and
	 * sizes fl.
	 */
	public void procPreview(){

		rl = (RelativeLayout) findViewById(R.id.rl_preview);
		fl = (FrameLayout) findViewById(R.id.fl_preview);
		
		initPreviewActivity();
	}
	
	
	@Override
	public void onTaskCompleted(){
		((ImageView)findViewById(R.id.iv_preview)).setImageBitmap(myImage);
		rl.invalidate();
		rl.requestLayout();
	}
	
	/**
	 * Rebuilds the whole preview: sizes the frame to the screen, starts a fresh background
	 * download, then lays out one ImageView per sticker slot. It runs again on every
	 * notifyDataSetChanged, so each page change also starts a new download.
	 */
	private void initPreviewActivity() {
		
		int nWidth = getWindowManager().getDefaultDisplay().getWidth();
		float density = getResources().getDisplayMetrics().density;
		
		float scale = 0.9f;
		// Scales the preview so that 0.9 of the screen width fits the base width; on a 1080 px
		// wide screen scale is 0.9 * 1080 / 396.8504, about 2.449.
		scale = scale * (((float)nWidth)/396.8504f);
		
		// With scale about 2.449 the frame becomes 972 by 1388 px, with margins of 61 px on the
		// left and 48 px on top.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(396.8504f * scale), (int)(566.92914f * scale));

		params.leftMargin = (int)(25 * scale);
		params.topMargin = (int)(20 * scale);
		params.rightMargin = 0;
		fl.setLayoutParams(params);

		int width = (int)(m_nameStickerTemplate.getImageWidth()*scale);
		int height = (int)(m_nameStickerTemplate.getImageHeight()*scale);
		
		TaskSetBackgroundPreview taskSetBackgroundPreview = new TaskSetBackgroundPreview(this);
		taskSetBackgroundPreview.execute( Utils.getServer(this) + "download/namesticker_s2/icon/140x200_sticker_index.png" );
		
		int idx = 0;
		
		// Old slot views are removed first; without this each rebuild would stack new images over
		// the previous ones.
		for (View old : previewStickerViews) {
			rl.removeView(old);
		}
		previewStickerViews.clear();
		
		// idx runs across all designs, so with counts [2, 3] the first design fills positions 0
		// and 1 and the second fills positions 2, 3 and 4.
		for( int i = 0; i < m_nameStickerTemplate.m_listNameSticker.size(); i++ ){
			for( int j = 0; j < m_nameStickerTemplate.m_listNameSticker.get(i).m_nCount; j++ ){
				
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				
				lp.leftMargin = (int)(m_nameStickerTemplate.getPosition(idx).x * scale);
				lp.topMargin = (int)(m_nameStickerTemplate.getPosition(idx).y * scale);
				
				
				ImageView iv = new ImageView(this);
				// A design without a preview file still takes its slot, as an empty ImageView.
				if(m_nameStickerTemplate.m_listNameSticker.get(i).m_strPreview != null &&
						!m_nameStickerTemplate.m_listNameSticker.get(i).m_strPreview.equals("")){
					Bitmap bm = BitmapFactory.decodeFile(GlobalConst.NAMESTICKER_PREVIEW_DIR + m_nameStickerTemplate.m_listNameSticker.get(i).m_strPreview);
					iv.setImageBitmap(bm);
					
				}
				
				rl.addView(iv, lp);
				previewStickerViews.add(iv);
				
				
				idx++;
			}
		}
	}

	@Override
	public void onTrimMemory (int level){
		// Fires when the app's UI leaves the screen; the saved setting defaults to true, so
		// auto-save is on unless the user turned it off.
		if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
			SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			boolean 	bAutoSaveEnable = settings.getBoolean("edit_auto_save_check", true);
			if(bAutoSaveEnable){
				// Rebuilds the preview so fl holds the current designs before TaskSaveCard
				// captures it.
				initPreviewActivity();
				
				// An unfilled sheet is not saved; the user only gets a short toast asking to fill
				// every slot.
				if(totalCount < m_nameStickerTemplate.getMaxCountPerPage()){
					Toast.makeText(this, "새 디자인을 추가하거나 수량을 조절하여 " + m_nameStickerTemplate.getMaxCountPerPage() + "개를 모두 편집해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				TaskSaveCard task = new TaskSaveCard();
				task.execute();
			}
		}

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so counts or designs changed in another screen show
		// up; the picker needs curPageIndex to point at an existing design.
		initScrollChoice();
		initAdapter();
	}

	@Override
	public void onDestroy() {
		// Cleared only when it still points here, so a newer instance that already replaced fa
		// keeps its reference.
		if (fa == this)
			fa = null;
		super.onDestroy();
	}

	/**
	 * Fills the count picker with choices from 1 up to the most this design can take without
	 * passing the maximum. With a maximum of 10, a total of 7 and this design at 2, cnt is 10 - 7
	 * + 2 = 5, giving 1 to 5 with the second entry selected.
	 */
	private void initScrollChoice(){
		List<String> data = new ArrayList<String>();
		int cnt = m_nameStickerTemplate.getMaxCountPerPage() - m_nameStickerTemplate.size() + m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).m_nCount;
		
		for(int i=0;i<cnt;i++){
			data.add(i + 1 + "개");
		}
		// The count before editing, restored when the picker is dismissed through the mask or the
		// back key; the exit button keeps the new value.
		backupCount = m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).m_nCount;
		scCount.addItems(data, backupCount - 1);
		scCount.setOnItemSelectedListener(new ScrollChoice.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ScrollChoice scrollChoice, int position, String name) {
				// Writes the choice straight into the template as the user scrolls, so nothing
				// else is needed to commit it.
				m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).m_nCount = position+1;
			}
		});
		
	}
	
	
	
	private void initActivity() {
		// Read on every start, but for a new template only the first design is cloned from it; an
		// existing static template is kept as is.
		nameSticker = (NameSticker) getIntent().getSerializableExtra("namesticker");
		curPageIndex = getIntent().getIntExtra("curPageIndex", 0);

		callActivity = getIntent().getStringExtra("call");
		if (callActivity == null) {
			callActivity = "";
		}
		fromCart = getIntent().getBooleanExtra("fromcart", false);
		
		if (m_nameStickerTemplate == null && !fromCart) {
			m_nameStickerTemplate = new NameStickerTemplate();
			
			// Template 생성
			int price = getIntent().getIntExtra("price", 980);
			String bookSize = getIntent().getStringExtra("book_size");
			
			m_nameStickerTemplate.m_nPrice = price;
			m_nameStickerTemplate.setSizeFromText(bookSize);

			try {
				// Cloned so later edits to the template do not change the object received from the
				// intent.
				m_nameStickerTemplate.append(nameSticker.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

		}else if(fromCart){
			m_nameStickerTemplate = (NameStickerTemplate)getIntent().getSerializableExtra("namestickertemplate");
		}

		((TextView) findViewById(R.id.txtMaxCount)).setText(String.valueOf(m_nameStickerTemplate.getMaxCountPerPage()));
		
		txtSelectedNo = (TextView) findViewById(R.id.txtSelectedNo);
		layoutNewCard = (LinearLayout) findViewById(R.id.layoutNewCard);
		
		listBottom = (HorizontalListView) findViewById(R.id.listBottom);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		scCount = (ScrollChoice) findViewById(R.id.sc_namesticker_count);
		imageWrite = (ImageView) findViewById(R.id.imageWrite);
		
		findViewById(R.id.imagePrev).setOnClickListener(this);
		findViewById(R.id.imageNext).setOnClickListener(this);
		findViewById(R.id.imagePrevPage).setOnClickListener(this);
		findViewById(R.id.imageNextPage).setOnClickListener(this);
		findViewById(R.id.layoutNewCard).setOnClickListener(this);
		findViewById(R.id.imageDesignChange).setOnClickListener(this);
		imageWrite.setOnClickListener(this);
		
		findViewById(R.id.exit_scrollchoice).setOnClickListener(this);
		findViewById(R.id.layout_scrollchoice_mask).setOnClickListener(this);
		
		// The white arrow marks the end of the list and the gray one a page that can still be
		// reached; changePage repeats the same rule.
		if(curPageIndex == 0){
			((ImageView)findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
		}else{
			((ImageView)findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);
		}
		
		if(curPageIndex < m_nameStickerTemplate.m_listNameSticker.size() - 1){
			((ImageView)findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);
		}else{
			((ImageView)findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
		}
		
		// A cart entry first refreshes product, category and background data off the UI thread,
		// and MyAsyncTask builds the adapters only when it finishes.
		if(fromCart){
			new MyAsyncTask().execute();
		}else{
			initAdapter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	/**
	 * Opens the preview screen only when every slot is filled. If some design has no text the user
	 * must confirm ordering it blank, and that path does not pass saveFlag.
	 */
	public void saveProc(Boolean saveFlag){
		
		if(totalCount < m_nameStickerTemplate.getMaxCountPerPage()){
			new AlertDlg(this, "새 디자인을 추가하거나 수량을 조절하여 " + m_nameStickerTemplate.getMaxCountPerPage() + "개를 모두 편집해주세요.").show();
			return;
		}
		
		if(m_nameStickerTemplate.isEmptyPaper()){
			Confirm2Dlg dlg = new Confirm2Dlg(this, "글씨가 없는 네임스티커가 있습니다.\n무지 상태로 주문하시겠습니까?", "예", "아니오");
			dlg.show();
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {	
				@Override
				public void onDismiss(DialogInterface dialog) {
					// mIsDirty is read as the user having picked the confirming button.
					if(((Confirm2Dlg)dialog).mIsDirty) {
						Intent intent = new Intent(NameStickerEditActivity.this, NameStickerPreviewActivity.class);
				        intent.putExtra("namestickertemplate", m_nameStickerTemplate);		                
				        startActivity(intent);
					}
				}
			});
		}else {
			Intent intent = new Intent(this, NameStickerPreviewActivity.class);
	        intent.putExtra("namestickertemplate", m_nameStickerTemplate);
	        intent.putExtra("saveFlag", saveFlag);
	        if(saveFlag){
	        	// With saveFlag the preview starts with FLAG_ACTIVITY_NEW_TASK.
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        }
	        startActivity(intent);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		dismissPopup();
		switch (v.getId()) {
		// Closes the count picker and keeps the chosen count; changePage(true) then refreshes the
		// totals without moving the pager.
		case R.id.exit_scrollchoice:
			findViewById(R.id.layout_scrollchoice_mask).setVisibility(View.GONE);
			findViewById(R.id.layout_scrollchoice).setVisibility(View.GONE);
			changePage(true);
			break;
		case R.id.imageDesignChange:
			NameStickerLayoutDlg dlg = new NameStickerLayoutDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					NameStickerLayoutDlg dlg = (NameStickerLayoutDlg)dialog;
					if(dlg.mIsDirty) {
						// Only the current design's background changes; the pager adapter is
						// rebuilt so its pages pick up the new background.
						m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).m_strBackground = dlg.m_strBackground;
						
						adapter = new NameStickerPageAdapter(getSupportFragmentManager(), NameStickerEditActivity.this);
						viewPager.setAdapter(adapter);
						notifyDataSetChanged();
						
					}
				}
			});
			dlg.show();
			
			break;
		case R.id.imageWrite:
			Intent intent = new Intent(NameStickerEditActivity.this, NameStickerWriteActivity.class);
			intent.putExtra("call", "edit");
			intent.putExtra("curPageIndex", curPageIndex);
			startActivity(intent);
			break;
		case R.id.imagePrev:
			onBackPressed();
			break;
		case R.id.imagePrevPage:
			// Nothing happens at either end of the list, so curPageIndex stays inside the list.
			if (curPageIndex == 0)
				return;
			--curPageIndex;
			changePage(false);
			break;
		case R.id.imageNextPage:
			if ( curPageIndex == m_nameStickerTemplate.m_listNameSticker.size() - 1)
				return;
			++curPageIndex;
			changePage(false);
			break;
		case R.id.imageNext:
			saveProc(false);
			break;
		case R.id.layoutNewCard:
			
			try {
				// When the sheet is already full nothing is appended, yet the adapters are still
				// rebuilt and the last page is shown.
				if (m_nameStickerTemplate.size() >= m_nameStickerTemplate.getMaxCountPerPage()) {

				} else {
					// Keeps the clone source inside the list, and stops when the list is empty and
					// the clamp gives -1.
					if(curPageIndex >= m_nameStickerTemplate.m_listNameSticker.size())
						curPageIndex = m_nameStickerTemplate.m_listNameSticker.size() -1 ;
					
					if(curPageIndex == -1) return;
					
					NameSticker nameSticker = m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).clone(); 
					// A new design starts at one sticker so the total rises by one and stays
					// within the maximum.
					nameSticker.m_nCount = 1;
					m_nameStickerTemplate.append(nameSticker);
				}

				adapter = new NameStickerPageAdapter(getSupportFragmentManager(), this);
				viewPager.setAdapter(adapter);

				thumbAdapter = new ThumbAdapter(this);
				listBottom.setAdapter(thumbAdapter);
				// Jumps to the design just appended, which is always last.
				curPageIndex = m_nameStickerTemplate.m_listNameSticker.size() - 1;

				changePage(false);

			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return;
			}

			break;
		case R.id.layout_scrollchoice_mask:
			findViewById(R.id.layout_scrollchoice_mask).setVisibility(View.GONE);
			findViewById(R.id.layout_scrollchoice).setVisibility(View.GONE);
			// Dismissing through the mask throws away the picker change by restoring the count
			// saved in initScrollChoice.
			m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).m_nCount = backupCount;
			changePage(true);
			break;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs when the user swipes; changePage(true) skips setCurrentItem because the pager is
		// already on this page.
		curPageIndex = position;
		changePage(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	ThumbAdapter thumbAdapter;

	/**
	 * Rebuilds the pager and thumbnail adapters from the static template and restores the visible
	 * page and totals. It is called from initActivity or MyAsyncTask and again from onResume.
	 */
	private void initAdapter() {
		adapter = new NameStickerPageAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(curPageIndex);
		viewPager.setOnPageChangeListener(this);

		// Both this activity and this listener are registered, so each page selection sets
		// curPageIndex and runs changePage twice.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPageIndex = position;
				changePage(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		thumbAdapter = new ThumbAdapter(this);
		listBottom.setAdapter(thumbAdapter);
		listBottom.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
					listBottom.invalidate();
				}
			}
		});
		
		totalCount = m_nameStickerTemplate.size();
		txtSelectedNo.setText(String.valueOf(totalCount));
		// The add button is hidden only when the total equals the maximum exactly.
		if(totalCount == m_nameStickerTemplate.getMaxCountPerPage()){
			layoutNewCard.setVisibility(View.GONE);
		}else{
			layoutNewCard.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Refreshes both adapters and rebuilds the preview; adapter and thumbAdapter must already
	 * exist.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		thumbAdapter.notifyDataSetChanged();
		initPreviewActivity();
	}

	public class ThumbAdapter extends BaseAdapter {
		private Context mContext;

		public ThumbAdapter() {
		}

		public ThumbAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return m_nameStickerTemplate.m_listNameSticker.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on each call and keeps the position in each button's tag, so its
		 * click handler reads the index it was built for.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			View gridView;
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			gridView = inflater.inflate(R.layout.item_namesticker_data, null);
			
			if(m_nameStickerTemplate.m_listNameSticker.get(position).m_strPreview != null &&
					!m_nameStickerTemplate.m_listNameSticker.get(position).m_strPreview.equals("")){
				Bitmap bm = BitmapFactory.decodeFile(GlobalConst.NAMESTICKER_PREVIEW_DIR + m_nameStickerTemplate.m_listNameSticker.get(position).m_strPreview);
				ImageView imageThumbFront = (ImageView) gridView.findViewById(R.id.imageThumbFront);
				imageThumbFront.setImageBitmap(bm);
			}
			
			// Marks the thumbnail of the design now shown in the pager.
			if (position == curPageIndex) {
				gridView.findViewById(R.id.imageSelectedFront).setVisibility(View.VISIBLE);
			} else {
				gridView.findViewById(R.id.imageSelectedFront).setVisibility(View.GONE);
			}

			gridView.findViewById(R.id.imageThumbFront).setTag(position);
			gridView.findViewById(R.id.imageThumbFront).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nIndex = (Integer) v.getTag();
					// Tapping the current thumbnail does nothing.
					if (nIndex == curPageIndex)
						return;

					curPageIndex = nIndex;
					changePage(false);
				}
			});

			((TextView) gridView.findViewById(R.id.txtCount)).setText(String.valueOf(m_nameStickerTemplate.m_listNameSticker.get(position).m_nCount));
			gridView.findViewById(R.id.imageRemove).setTag(position);
			gridView.findViewById(R.id.imageRemove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nIndex = (Integer) v.getTag();
					// Removal is refused when only one design is left, so the template never
					// becomes empty here.
					if (nIndex < 1 && m_nameStickerTemplate.m_listNameSticker.size() == 1) {
						Toast.makeText(NameStickerEditActivity.this, "기본 페이지로 삭제하실수 없습니다.", Toast.LENGTH_SHORT).show();
						return;
					}

					if (nIndex > m_nameStickerTemplate.m_listNameSticker.size() - 1)
						return;

					m_nameStickerTemplate.remove(nIndex);
					
					adapter = new NameStickerPageAdapter(getSupportFragmentManager(), NameStickerEditActivity.this);
					viewPager.setAdapter(adapter);
					viewPager.setOnPageChangeListener(NameStickerEditActivity.this);
					// curPageIndex is left as it was before the removal; setCurrentItem and
					// changePage then show that index in the rebuilt pager.
					viewPager.setCurrentItem(curPageIndex);
					changePage(true);
				}
			});

			gridView.findViewById(R.id.imageMinus).setTag(position);
			gridView.findViewById(R.id.imageMinus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both minus and plus only select this design and open the count picker; the
					// count itself changes through the picker.
					curPageIndex = (Integer) v.getTag();
					
					initScrollChoice();
					findViewById(R.id.layout_scrollchoice).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_scrollchoice_mask).setVisibility(View.VISIBLE);
				}
			});

			gridView.findViewById(R.id.imagePlus).setTag(position);
			gridView.findViewById(R.id.imagePlus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curPageIndex = (Integer) v.getTag();

					initScrollChoice();
					findViewById(R.id.layout_scrollchoice).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_scrollchoice_mask).setVisibility(View.VISIBLE);
				}
			});

			return gridView;
		}
	}

	private int backupCount = 0;

	private void dismissPopup(){
	}
	
	
	/**
	 * Applies curPageIndex to the whole screen. notify is true when the pager itself reported the
	 * change, so it is not moved again; with false the pager animates to the page and the
	 * thumbnail strip scrolls to match.
	 */
	public void changePage(boolean notify) {
		if (!notify)
			viewPager.setCurrentItem(curPageIndex, true);
		
		if(curPageIndex == 0){
			((ImageView)findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_white);
		}else{
			((ImageView)findViewById(R.id.imagePrevPage)).setImageResource(R.drawable.icon_prev_page_gray);
		}
		
		if(curPageIndex == m_nameStickerTemplate.m_listNameSticker.size() - 1){
			((ImageView)findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_white);
		}else{
			((ImageView)findViewById(R.id.imageNextPage)).setImageResource(R.drawable.icon_next_page_gray);
		}
		
		
		
		totalCount = m_nameStickerTemplate.size();
		txtSelectedNo.setText(String.valueOf(totalCount));
		if(totalCount == m_nameStickerTemplate.getMaxCountPerPage()){
			layoutNewCard.setVisibility(View.GONE);
		}else{
			layoutNewCard.setVisibility(View.VISIBLE);
		}
		
		notifyDataSetChanged();
		if (!notify)
			listBottom.scrollTo(Utils.convertDipToPixels(this, 150.0f) * curPageIndex);
		
		dismissPopup();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
        protected void onPreExecute() {
			waitingDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread while waitingDlg is shown; its results are used only by
			// initAdapter in onPostExecute.
			NameStickerServerXML.getProductList(NameStickerEditActivity.this, true);
			NameStickerServerXML.getCategoryList(NameStickerEditActivity.this, true);
			NameStickerServerXML.downloadBackgroundFiles(NameStickerEditActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			waitingDlg.dismiss();
			initAdapter();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// While the count picker is open, back closes it and restores the saved count instead of
		// leaving.
		if(findViewById(R.id.layout_scrollchoice).getVisibility() == View.VISIBLE){
			findViewById(R.id.layout_scrollchoice_mask).setVisibility(View.GONE);
			findViewById(R.id.layout_scrollchoice).setVisibility(View.GONE);
			m_nameStickerTemplate.m_listNameSticker.get(curPageIndex).m_nCount = backupCount;
			return;
		}
		
		String msg = "편집을 취소하고\n사이즈/레이아웃 페이지로 이동하시겠습니까?";
		if( fromCart )
			msg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		
		Confirm2Dlg dlg = new Confirm2Dlg(this, msg, "예", "아니오");
		dlg.show();
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {	
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(((Confirm2Dlg)dialog).mIsDirty) {		
					// Clearing and nulling the static template means the next start builds a fresh
					// template in initActivity.
					m_nameStickerTemplate.m_listNameSticker.clear();
					m_nameStickerTemplate = null;
					// A cart entry opens the cart screen before finishing; otherwise this screen
					// just finishes and returns to the caller.
					if( fromCart ){
						Intent intent = new Intent(NameStickerEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}else{
						finish();
						overridePendingTransition(0, 0);
					}
				}
			}
		});
	}
	
	/**
	 * Saves the sheet as a cart item: onPreExecute captures fl on the UI thread, then
	 * doInBackground scales it, writes it as a PNG and adds the template to the database.
	 */
	private class TaskSaveCard extends  AsyncTask<Void, Void, Void>{
		private Bitmap capture;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if(waitDlg != null && !waitDlg.isShowing()) waitDlg.show();
			try {
				// The preview was just rebuilt and the hidden screen gets no layout pass, so it is
				// laid out here before the capture.
				fl.measure(View.MeasureSpec.makeMeasureSpec(fl.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(fl.getHeight(), View.MeasureSpec.EXACTLY));
				fl.layout(fl.getLeft(), fl.getTop(), fl.getRight(), fl.getBottom());
				fl.setDrawingCacheEnabled(true);
				fl.buildDrawingCache();
				// A copy is taken so the worker thread holds its own bitmap and not the view's
				// drawing cache.
				capture = Bitmap.createBitmap(fl.getDrawingCache());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try {
				
				Bitmap bitmap = capture;
				
				// When the capture failed, capture is null and this throws into the catch below,
				// so no file and no cart entry are made.
				Bitmap b = Bitmap.createScaledBitmap(bitmap, 556, 795, true);
				
					// The file name comes from the template's book number, so saving the same book
					// again writes over the same PNG.
					m_nameStickerTemplate.m_strAllPreview = String.format("%s%s.png", GlobalConst.NAMESTICKER_DELEGATE_PATH_PREFIX, String.valueOf(m_nameStickerTemplate.m_nBookNo));
					m_nameStickerTemplate.m_strAllPreview = m_nameStickerTemplate.m_strAllPreview;
	
					File f = new File(m_nameStickerTemplate.m_strAllPreview);
					
					FileOutputStream fos = new FileOutputStream(f);
					try {
						b.compress(Bitmap.CompressFormat.PNG, 100, fos);
						bitmap.recycle();
						b.recycle();
						fos.flush();
					} finally {
						fos.close();
					}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			// The cart entry is added only when the capture above was written.
			DbAdapter db = new DbAdapter(NameStickerEditActivity.this);
			db.open();
			db.addNameStickerCart(m_nameStickerTemplate);
			db.close();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(waitDlg != null && waitDlg.isShowing()) waitDlg.dismiss();
			
			if(isCancelled()) return;
		}
	}
	
	private class TaskSetBackgroundPreview extends AsyncTask <String, Void, Bitmap>{
		
		private OnTaskCompleted listener;

		public TaskSetBackgroundPreview(OnTaskCompleted listener){
			this.listener = listener;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args){
			try {
				// args[0] is the full address built by initPreviewActivity; any read or decode
				// failure gives null.
				InputStream in = new URL(args[0]).openStream();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					return bitmap;
				} finally {
					in.close();
				}
			}catch( MalformedURLException e ){
				e.printStackTrace();
			}catch( IOException e ){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap){
			super.onPostExecute(bitmap);

			// Stored in the activity field so onTaskCompleted can show it; the listener is the
			// activity passed to the constructor.
			myImage = bitmap;

			listener.onTaskCompleted();
		}
	}
}
