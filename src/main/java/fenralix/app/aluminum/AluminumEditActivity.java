/*
 * Shows the editing screen for one aluminum frame order: it loads the frame's page template, lays
 * out one tappable view per photo slot over a rendered preview, and lets the user swap or edit
 * slot photos and change the option or layout before saving to the cart. Startup runs as a chain
 * of tasks: TaskDownloadIcon fetches the design and icons, then builds the views, checks the
 * photos and starts TaskSetBitmap to render the preview. Option and layout changes go through
 * TaskChange, then TaskReset, then TaskSetBitmap. All of these read and write the shared
 * currentFrame and the static mPageTemplate. Saving checks that every slot is filled, then writes
 * the frame's photo placement to the database and stores a downscaled PNG preview keyed by the
 * cart index.
 */
package fenralix.app.aluminum;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.bigprint.DesignItem;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.AluminumDesignDlg;
import fenralix.app.dialog.AluminumOptionDlgWithCheck;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.FrameGuideDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class AluminumEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the composed preview bitmap; it is only bound in initView, after TaskDownloadIcon
	 * finishes.
	 */
	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;
	
	/**
	 * The frame being edited, taken from the "AluminumFrame" intent extra; size, type, direction,
	 * option, price and the per-slot photo list are all read from and written back to it.
	 */
	private AluminumFrameInfo currentFrame;
	/**
	 * Static, so it is shared by every instance and set from outside. When the screen is not
	 * opened from the cart, nothing here assigns it before TaskDownloadIcon reads its icon list,
	 * so the caller must have set it first.
	 */
	public static AluminumPageTemplate mPageTemplate;
	private boolean fromCart;
	/**
	 * Cart row index passed to the database on save; 0 until a save or a cart entry supplies one,
	 * and any value above 0 makes setImageList check that the stored photo files still exist.
	 */
	private long m_lCartidx = 0;

	/**
	 * Scale factors from template coordinates to on-screen pixels, recomputed by reset() for the
	 * current size and direction.
	 */
	private float m_nWRate = 1.0f, m_nHRate = 1.0f;
	private static int REQ_CODE_EDIT_IMAGE = 10;
	private static int REQ_CODE_CHANGE_IMAGE = 11;
	/**
	 * Index of the selected photo slot, or -1 when none is selected; the photo picker and editor
	 * results are written into this slot.
	 */
	private int m_nSelImgIdx = -1;

	/**
	 * Reads the frame and its origin from the intent, may show the guide dialog, then starts
	 * TaskDownloadIcon, which builds the views only when it finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aluminum_edit);

		currentFrame = (AluminumFrameInfo) getIntent().getSerializableExtra("AluminumFrame"); 
		fromCart = getIntent().getBooleanExtra("fromcart", false);
		if(fromCart) {
			// A frame opened from the cart carries its cart row in m_nBookNo, so saving updates
			// that row through m_lCartidx.
			m_lCartidx= currentFrame.m_nBookNo;
		}

		// The guide flag defaults to true, so the guide appears until the dialog reports mIsDirty
		// on dismiss and the flag is stored as false.
		SharedPreferences pref = this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		boolean bHelp = pref.getBoolean("HELP_FRMAE_GUIDE",true);
		if(bHelp) {
			FrameGuideDlg dlg=new FrameGuideDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					FrameGuideDlg dlg=(FrameGuideDlg)dialog;

					if(dlg.mIsDirty) {
						SharedPreferences pref = AluminumEditActivity.this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("HELP_FRMAE_GUIDE", false);
						editor.commit();
					}
				}
			});
			dlg.show();
		}
		// Views are not set up here; initView runs in that task's onPostExecute, so nothing may
		// touch ivPhoto or reImageFrame before then.
		new TaskDownloadIcon().execute();
	}

	/**
	 * When the UI is hidden and the auto-save preference is on (true by default), it tries to
	 * save. saveToCart still refuses and shows its toast if any slot is empty.
	 */
	@Override
	public void onTrimMemory(int level) {
		if(level == TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences pref = this.getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean auto = pref.getBoolean("edit_auto_save_check", true);
			if(auto) {
				saveToCart();
			}
		}
	}

	/**
	 * Binds every button to onClick and caches the two views, then lays out the slots with
	 * reset().
	 */
	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.imageOption).setOnClickListener(this);
		findViewById(R.id.imageSave).setOnClickListener(this);
		findViewById(R.id.layoutPhotoChangeMenu).setOnClickListener(this);
		findViewById(R.id.layoutChangeMenu).setOnClickListener(this);
		findViewById(R.id.layoutSaveMenu).setOnClickListener(this);
		findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
		findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);
		reset();
	}

	/**
	 * Fits the frame to the free screen area and places one view per photo slot. Example for
	 * direction "width": pageRatio is 580/820, about 0.707. With a free area of 1000 by 1600 px,
	 * screenRatio is 1.6, which is larger, so the height becomes 1000 × 0.707, about 707 px, and
	 * the width stays 1000. For "A1", m_nWRate is then (1000/820 × 808) divided by the template
	 * page width.
	 */
	private void reset() {
		m_nSelImgIdx = -1;
		setOption();
		// The width leaves 48dp. The height also subtracts the status bar, 180dp and 48dp.
		float screenWidth = (float) Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 48);
		float screenHeight = (float) (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 180)) - Utils.convertDipToPixels(this, 48);
		float pageRatio, screenRatio;
		float frameWidth, frameHeight, border;

		if(currentFrame.direction.equals("width")) {
			frameWidth = 820f;
			frameHeight = 580f;
		} else {
			frameWidth = 580f;
			frameHeight = 820f;
		}
		pageRatio = frameHeight / frameWidth;

		screenRatio = screenHeight / screenWidth;
		float picWidth, picHeight , picX, picY;
		// Keeps the page aspect ratio by shrinking whichever screen side is relatively too long.
		if(screenRatio > pageRatio) {
			screenHeight = screenWidth * pageRatio;
		} else {
			screenWidth = screenHeight / pageRatio;
		}

		// Each size uses its own inner extent and border. Sizes other than "A1" and "A2" use the
		// last branch, with border 12.
		if(currentFrame.size.equals("A1")) {
			if(currentFrame.direction.equals("width")) {
				m_nWRate = (screenWidth / 820f * 808f) / mPageTemplate.getPageWidth();
				m_nHRate = (screenHeight / 580f * 568f) / mPageTemplate.getPageHeight();
			} else {
				m_nWRate = (screenWidth / 580f * 568f) / mPageTemplate.getPageWidth();
				m_nHRate = (screenHeight / 820f * 808f) / mPageTemplate.getPageHeight();
			}
			border = 6;
		} else if(currentFrame.size.equals("A2")) {
			if(currentFrame.direction.equals("width")) {
				m_nWRate = (screenWidth / 820f * 802f) / mPageTemplate.getPageWidth();
				m_nHRate = (screenHeight / 580f * 562f) / mPageTemplate.getPageHeight();
			} else {
				m_nWRate = (screenWidth / 580f * 562f) / mPageTemplate.getPageWidth();
				m_nHRate = (screenHeight / 820f * 802f) / mPageTemplate.getPageHeight();
			}
			border = 9;
		} else {
			if(currentFrame.direction.equals("width")) {
				m_nWRate = (screenWidth / 820f * 796f) / mPageTemplate.getPageWidth();
				m_nHRate = (screenHeight / 580f * 556f) / mPageTemplate.getPageHeight();
			} else {
				m_nWRate = (screenWidth / 580f * 556f) / mPageTemplate.getPageWidth();
				m_nHRate = (screenHeight / 820f * 796f) / mPageTemplate.getPageHeight();
			}
			border = 12;
		}
		// offset of the photo area inside the frame border
		float offsetX = screenWidth / frameWidth * border;
		float offsetY = screenHeight / frameHeight * border;

		RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();
		param.width = (int) screenWidth;
		param.height = (int) screenHeight;
		reFrame.setLayoutParams(param);

		reImageFrame.removeAllViews();
		// A single-slot template gets no tappable slot views; the change and edit buttons then
		// target slot 0 directly.
		if(mPageTemplate.mListImageFrame.size() == 1) {
			return;
		}
		// Each slot's template rectangle is scaled by the rates and shifted by the border offset.
		// Its index is stored as the view tag, so the child order in reImageFrame matches the slot
		// order that setImageSelectState relies on.
		for(int i=0;i<mPageTemplate.mListImageFrame.size();i++) {
			picWidth = mPageTemplate.mListImageFrame.get(i).width * m_nWRate;
			picHeight = mPageTemplate.mListImageFrame.get(i).height * m_nHRate;
			picX = mPageTemplate.mListImageFrame.get(i).x * m_nWRate + offsetX;
			picY = mPageTemplate.mListImageFrame.get(i).y * m_nHRate + offsetY;
			ImageView iv = new ImageView(this);
			reImageFrame.addView(iv);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rp.width = (int) (picWidth);
			rp.height = (int) (picHeight);
			rp.leftMargin = (int) picX;
			rp.topMargin = (int) picY;
			iv.setLayoutParams(rp);
			iv.setTag(i);
			iv.setOnClickListener(onImageLisntener);
		}
	}

	/**
	 * Fills the size, option name, paper suffix and price labels from currentFrame. The paper
	 * label is hidden when the type is "frame", and the price is formatted with grouping
	 * separators.
	 */
	private void setOption() {
		((TextView) findViewById(R.id.txtSize)).setText(currentFrame.size);
		((TextView) findViewById(R.id.txtOption)).setText(" " + AluminumFrameServerXML.getName(currentFrame.size, currentFrame.type, currentFrame.direction, currentFrame.option, this));
		if(currentFrame.type.equals("frame")) {
			findViewById(R.id.txtPaper).setVisibility(View.GONE);
		} else {
			findViewById(R.id.txtPaper).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtPaper)).setText(" / 매트");
		}
		((TextView) findViewById(R.id.txtPrice)).setText(String.format("%,d", currentFrame.price) + "원");
	}

	/**
	 * Routes the back, save/next, option, photo change, photo edit, photo menu and layout buttons;
	 * save and next do the same thing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {	
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.imageSave:
		case R.id.btnNext:
			saveToCart();
			break;
		case R.id.imageOption:
			new TaskChange("option").execute();
			break;
		case R.id.layoutPhotoChange:
			// Both photo actions need a target slot: a single-slot template always uses slot 0,
			// otherwise a slot must already be selected or a short toast is shown and nothing
			// starts.
			if(mPageTemplate.mListImageFrame == null) {
				return;
			}
			if(mPageTemplate.mListImageFrame.size() == 1) {
				m_nSelImgIdx = 0;
			} else {
				if(m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size()) {
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String size = "";
			// No break, so if several options share the current size, the last one's sizeInfo
			// wins.
			ArrayList<AluminumOptionInfo> list = AluminumFrameServerXML.getOptionList(this, false);
			for(int i=0;i<list.size();i++) {
				if(list.get(i).bookSize.equals(currentFrame.size)) {
					size = list.get(i).sizeInfo;
				}
			}
			// Drops the last three characters of sizeInfo, then splits the rest at "x" into two
			// numbers.
			size = size.substring(0, size.length() - 3);
			String[] a = size.split("x");
			float width = Float.parseFloat(a[0]);
			float height = Float.parseFloat(a[1]);

			// Orders the two sides to match the direction. For example, 600 and 400 with direction
			// "height" are swapped to 400 and 600, so that width ≤ height.
			if(currentFrame.direction.equals("width")) {
				if(!(width > height)) {
					float temp = width;
					width = height;
					height = temp;
				}
			} else {
				if(width > height) {
					float temp = width;
					width = height;
					height = temp;
				}
			}
			// Each side is divided by 25.4 and joined as "WxH". The same string is passed to the
			// limit helpers for both size parameters, together with the page size and the selected
			// slot's size.
			String defaultPrintSize = width / 25.4 + "x" + height / 25.4;
			int nMin = 150;
			int nMinWidth = GlobalFunction.getLimitWidthPX(nMin, mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(),defaultPrintSize,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, defaultPrintSize);
			int nMinHeight = GlobalFunction.getLimitHeightPX(nMin, mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(),defaultPrintSize,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, defaultPrintSize);

			// Clears the shared thumbnail selection so the picker starts empty. It asks for
			// exactly one photo and passes the computed minimum pixel size with ALLOW_LOW false.
			PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(this, SelectMainActivity.class);
			intent.putExtra("IMG_COUNT", 1);
			intent.putExtra("CHANGE_PHOTO", true);
			intent.putExtra("MIN_WIDTH", nMinWidth);
			intent.putExtra("MIN_HEIGHT", nMinHeight);
			intent.putExtra("ALLOW_LOW", false);
			startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
			closeMenu();
			break;
		case R.id.layoutPhotoEdit:
			if(mPageTemplate.mListImageFrame == null) {
				return;
			}
			if(mPageTemplate.mListImageFrame.size() == 1) {
				m_nSelImgIdx = 0;
			} else {
				if(m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size()) {
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}


			// Repeats the same size lookup and limit calculation as the change branch, this time
			// for the editor.
			size = "";
			list = AluminumFrameServerXML.getOptionList(this, false);
			for(int i=0;i<list.size();i++) {
				if(list.get(i).bookSize.equals(currentFrame.size)) {
					size = list.get(i).sizeInfo;	
				}
			}
			size = size.substring(0, size.length() - 3);
			String[] b = size.split("x");
			width = Float.parseFloat(b[0]);
			height = Float.parseFloat(b[1]);

			if(currentFrame.direction.equals("width")) {
				if(!(width > height)) {
					float temp = width;
					width = height;
					height = temp;
				}
			} else {
				if(width > height) {
					float temp = width;
					width = height;
					height = temp;
				}
			}
			defaultPrintSize = width / 25.4 + "x" + height / 25.4;
			nMin = 150;
			nMinWidth = GlobalFunction.getLimitWidthPX(nMin, mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(),defaultPrintSize,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, defaultPrintSize);
			nMinHeight = GlobalFunction.getLimitHeightPX(nMin, mPageTemplate.getPageWidth(),mPageTemplate.getPageHeight(),defaultPrintSize,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, defaultPrintSize);

			// Opens the editor on the slot's current photo. This assumes m_vtPhotoFiles has an
			// entry at m_nSelImgIdx.
			intent = new Intent(this, PhotoEditActivity.class);
			intent.putExtra("key_param1", currentFrame.m_vtPhotoFiles.get(m_nSelImgIdx));
			intent.putExtra("MIN_WIDTH", nMinWidth);
			intent.putExtra("MIN_HEIGHT", nMinHeight);
			startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);

			closeMenu();
			break;
		// Toggles the photo popup and swaps the menu icon between its open and closed images.
		case R.id.layoutPhotoChangeMenu:
			if(findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE) {
				findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
			} else {
				findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_close2);
			}
			break;
		case R.id.layoutChangeMenu:
			new TaskChange("layout").execute();
			closeMenu();
			break;
		}
	}

	/**
	 * Handles a tap on a slot view. A slot that already has a photo is only selected or
	 * deselected. An empty slot opens the photo picker at once.
	 */
	View.OnClickListener onImageLisntener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nSelectIndex = (Integer) v.getTag();
			setImageSelectState(nSelectIndex);
			// Indexes past the end of the photo list count as empty slots.
			if(nSelectIndex < currentFrame.m_vtPhotoFiles.size() && currentFrame.m_vtPhotoFiles.get(nSelectIndex) != null) {
				return;
			}
			// A second tap on a selected empty slot would toggle it off; calling again with the
			// index re-selects it so the picker result has a target slot.
			if(m_nSelImgIdx < 0) {
				setImageSelectState(nSelectIndex);
			}
			if(mPageTemplate.mListImageFrame == null) {
				return;
			}
			
			String size = "";
			ArrayList<AluminumOptionInfo> list = AluminumFrameServerXML.getOptionList(AluminumEditActivity.this, false);
			for(int i=0;i<list.size();i++) {
				if(list.get(i).bookSize.equals(currentFrame.size)) {
					size = list.get(i).sizeInfo;
				}
			}
			size = size.substring(0, size.length() -3);
			String[] a = size.split("x");
			
			float width = Float.parseFloat(a[0]);
			float height = Float.parseFloat(a[1]);
			
			if(currentFrame.direction.equals("width")) {
				if(!(width > height)) {
					float temp = width;
					width = height;
					height = temp;
				}
			} else {
				if(width > height) {
					float temp = width;
					width = height;
					height = temp;
				}
			}
			
			String defaultPrintSize = width/25.4 + "x" + height/25.4;
			
			int nMin = 150;
			int minWidth = GlobalFunction.getLimitWidthPX(nMin, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), defaultPrintSize, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, defaultPrintSize);
			int minHeight = GlobalFunction.getLimitHeightPX(nMin, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), defaultPrintSize, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, defaultPrintSize);
			
			PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(AluminumEditActivity.this, SelectMainActivity.class);
			intent.putExtra("IMG_COUNT", 1);
			intent.putExtra("CHANGE_PHOTO", true);
			intent.putExtra("MIN_WIDTH", minWidth);
			intent.putExtra("MIN_HEIGHT", minHeight);
			intent.putExtra("ALLOW_LOW", false);
			startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
		
			closeMenu();
		}
	};

	/**
	 * Tracks whether the slot at m_nSelImgIdx is currently drawn as highlighted, which is what
	 * lets a repeated tap toggle it off.
	 */
	private boolean m_bImageSelect = false;
	/**
	 * Choosing a new index highlights it and un-highlights the rest. Choosing the same index again
	 * clears it and resets the selection to -1. Passing -1, as TaskSetBitmap does, clears every
	 * highlight.
	 */
	private void setImageSelectState(int nSelectIdx) {
		if(nSelectIdx != m_nSelImgIdx) {
			m_bImageSelect = false;
			m_nSelImgIdx = nSelectIdx;
		}
		for(int i=0;i<reImageFrame.getChildCount();i++) {
			if( i == m_nSelImgIdx) {
				if(m_bImageSelect == false) {
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				} else {
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}
			} else {
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
			}
		}
	
	}

	private void closeMenu() {
		findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
		((ImageView) findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.btn_layout_change);
	}

	/**
	 * Prepares the template and its icons off the UI thread. For a cart entry it first finds the
	 * product whose book_content matches and whose first item type matches, attaches that design
	 * and rebuilds mPageTemplate through initFrame.
	 */
	private class TaskDownloadIcon extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			if(fromCart) {
				ArrayList<DesignInfo> designList = AluminumFrameServerXML.getProductList(AluminumEditActivity.this, true);
				for(int i=0;i<designList.size();i++) {
					if(designList.get(i).book_content.equals(currentFrame.bookContent)) {
						if(designList.get(i).items.get(0).type.equals(currentFrame.type)) {
							currentFrame.m_Design = designList.get(i);
							mPageTemplate = currentFrame.initFrame(AluminumEditActivity.this);
							break;
						}
					}
				}
			}
			
			// Downloads only icons that are not already in the local icon directory, from the
			// server's aluminum icon path.
			for(int i=0;i<mPageTemplate.mListIconFrame.size();i++) {
				AluminumPageTemplate.IconFrame iconItem = mPageTemplate.mListIconFrame.get(i);
				
				String to = GlobalConst.ALUMINUM_ICON_DIR + iconItem.filename;
				String from = Utils.getServer(AluminumEditActivity.this) + "/download/aluminum_s1/icon/" + iconItem.filename;
				
				if(!new File(to).exists()) {
					Utils.downloadFile(from, to);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			
			// The wait dialog is dismissed even when cancelled, but view setup and rendering only
			// run for a task that finished normally.
			if(isCancelled()) return;
			
			// The order matters: views and slot layout first, then the photo checks and crop
			// rects, then the preview render that uses them.
			initView();
			setImageList();
			new TaskSetBitmap().execute();
		}
	}
	
	/**
	 * Loads either the product list ("option") or the layout list ("layout") in the background,
	 * then shows the matching chooser. The type string is passed on to TaskReset.
	 */
	private class TaskChange extends AsyncTask<Void, Void, Void> {
		String type = "";
		ArrayList<DesignInfo> designList;
		LinkedHashMap<String, ArrayList<DesignItem>> layoutMap;
		
		public TaskChange(String type) {
			this.type = type;
		}
		@Override
		public void onPreExecute() {
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(type.equals("option")) {
				designList = AluminumFrameServerXML.getProductList(AluminumEditActivity.this, false);
			} else if(type.equals("layout")) {
				layoutMap = AluminumFrameServerXML.getLayoutList(AluminumEditActivity.this, true);
			}
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			if(isCancelled()) return;

			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			if(type.equals("option")) {
				AluminumOptionDlgWithCheck dlg = new AluminumOptionDlgWithCheck(AluminumEditActivity.this);
				dlg.arrOptionList = AluminumFrameServerXML.getOptionList(AluminumEditActivity.this, false);
				dlg.bookContent = currentFrame.bookContent;
				dlg.direction = currentFrame.direction;
				dlg.size = currentFrame.size;
				dlg.option= currentFrame.option;
				dlg.type = currentFrame.type;
				dlg.price = currentFrame.price;
				dlg.aryImageFiles = currentFrame.m_vtPhotoFiles;
				dlg.mListImageFrame = mPageTemplate.mListImageFrame;
				dlg.pageWidth = mPageTemplate.getPageWidth();
				dlg.pageHeight = mPageTemplate.getPageHeight();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AluminumOptionDlgWithCheck dlg = (AluminumOptionDlgWithCheck)dialog;
						if(dlg.mIsDirty) {
							currentFrame.direction = dlg.direction;
							currentFrame.size = dlg.size;
							currentFrame.option = dlg.option;
							currentFrame.type = dlg.type;
							currentFrame.price = dlg.price;
							currentFrame.bookContent = dlg.bookContent;
							// The type passed here is "option", so TaskReset keeps the layout and
							// lays the slots out again for the new size before re-rendering.
							new TaskReset(TaskChange.this.type).execute();
						}
					}
				});
				dlg.show();

				// Docks the option dialog near the bottom: it starts 310dp above the screen bottom
				// and spans the full screen width.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(dlg.getWindow().getAttributes());
				params.x = 0;
				params.y = Utils.getScreenHeight(AluminumEditActivity.this) - Utils.convertDipToPixels(AluminumEditActivity.this, 310);
				params.width = Utils.getScreenWidth(AluminumEditActivity.this);
				dlg.getWindow().setAttributes(params);
			} else {
				AluminumDesignDlg dlg = new AluminumDesignDlg(AluminumEditActivity.this);
				dlg.direction = currentFrame.direction;
				dlg.layoutMap = layoutMap;
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AluminumDesignDlg dlg = (AluminumDesignDlg)dialog;
						if(dlg.mIsDirty) {
							currentFrame.layoutXml = dlg.layoutXml;
							// The new layout name goes on both the frame and its design's first
							// item, so the two stay in step.
							currentFrame.m_Design.items.get(0).layout_xml = dlg.layoutXml;
							new TaskReset(TaskChange.this.type).execute();
						}
					}
				});
				dlg.show();
			}
		}

	}

	/**
	 * Only the "layout" type does background work. Every type then rebuilds the slot views,
	 * recomputes crop rects and renders again.
	 */
	private class TaskReset extends AsyncTask<Void, Void, Void> {
		String type;
		public TaskReset(String type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Downloads the layout XML if it is not cached, then reloads the template slots from
			// it.
			if(type.equals("layout")) {
				String to = GlobalConst.ALUMINUM_LAYOUT_DIR;
				GlobalFunction.MakeDirectory(to);

				String layoutXml = currentFrame.layoutXml;
				if(!new File(to + layoutXml).exists()){
					String from = Utils.getServer(AluminumEditActivity.this) + "/download/aluminum_s1/layout/" + layoutXml;
					Utils.downloadFile(from, to + layoutXml);
				}
				mPageTemplate.resetLayout(AluminumEditActivity.this, currentFrame.layoutXml);
				// Matches the photo list to the new slot count, unless the list is empty. For
				// example, two photos and a four-slot layout give [a, b, null, null]; four photos
				// and two slots remove indices 3 and then 2.
				currentFrame.photoCount = mPageTemplate.mListImageFrame.size();
				if(!currentFrame.m_vtPhotoFiles.isEmpty()) {
					if(currentFrame.photoCount > currentFrame.m_vtPhotoFiles.size()) {
						for(int i=currentFrame.m_vtPhotoFiles.size();i<currentFrame.photoCount;i++) {
							currentFrame.m_vtPhotoFiles.add(null);
						}
					} else if(currentFrame.photoCount < currentFrame.m_vtPhotoFiles.size()) {
						for(int i=currentFrame.m_vtPhotoFiles.size()-1;i>=currentFrame.photoCount;i--) {
							currentFrame.m_vtPhotoFiles.remove(i);
						}
					}
				}

				// Copies each remaining photo into the template's photo list. Null slots are
				// skipped.
				for(ImageFile file : currentFrame.m_vtPhotoFiles) {
					if(file != null) {
						mPageTemplate.mPhotoList.add(file.clonePhotoframe());
					}
				}


				for(int i=0;i<mPageTemplate.mListIconFrame.size();i++) {
					AluminumPageTemplate.IconFrame iconItem = mPageTemplate.mListIconFrame.get(i);

					String to1 = GlobalConst.ALUMINUM_ICON_DIR + iconItem.filename;
					String from1 = Utils.getServer(AluminumEditActivity.this) + "/download/aluminum_s1/icon/" + iconItem.filename;

					if(!new File(to1).exists()) {
						Utils.downloadFile(from1, to1);
					}
				}
			} 
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			// For a new layout or option, rebuild the slot views first, then recompute the crop
			// rects for the new frame sizes.
			reset();
			setRectSelectedImage();
			new TaskSetBitmap().execute();
		}
	}


	/**
	 * Renders the frame skin and slot photos into one bitmap at rate 1 and shows it.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String skin = AluminumFrameServerXML.getFile(currentFrame.size, currentFrame.type, currentFrame.direction, currentFrame.option, AluminumEditActivity.this);
				int rate = 1;
				// Both exceptions and OutOfMemoryError are caught, so a failed render leaves
				// bitmap null and the previous preview stays on screen.
				bitmap = GlobalFunction.getAluminumBitmap(rate, AluminumEditActivity.this, mPageTemplate, currentFrame.m_vtPhotoFiles, skin, currentFrame.size);
			} catch(Exception e) {
				e.printStackTrace();
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			if(bitmap != null && !bitmap.isRecycled()) {
				ivPhoto.setImageBitmap(bitmap);
			}
			// Every render ends with no slot selected and all highlights cleared.
			setImageSelectState(-1);
		}
	}

	/**
	 * A cart entry (index above 0) is checked for photo files that still exist. At the first
	 * missing file it shows an alert and returns, and dismissing the alert goes to the cart and
	 * closes this screen. On this path crop rects are not recomputed. A new frame instead gets
	 * fresh crop rects.
	 */
	private void setImageList() {
		if(m_lCartidx > 0) {
			for(ImageFile file : currentFrame.m_vtPhotoFiles) {
				if(!file.isFileExist()) {
					AlertDlg dlg = new AlertDlg(this, "사용할 이미지가 삭제되었거나 이동되어 사용하실수 없습니다.\n장바구니에 있는 알루미늄 액자를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(AluminumEditActivity.this, CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					dlg.show();
					return;
				}
			}
		} else {
			setRectSelectedImage();
		}
	}
	/**
	 * Loads the gallery list if it is empty. Then it resets rotation, image size and crop rect for
	 * each non-null photo against the slot with the same index, which needs at least as many slots
	 * as photos.
	 */
	private void setRectSelectedImage() {
		if((GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)) {
			GalleryContents.initGalleryList(this);
		}
		for(int i=0;i<currentFrame.m_vtPhotoFiles.size();i++) {
			ImageFile file = currentFrame.m_vtPhotoFiles.get(i);
			if(file != null) {
				file.setInitRotationAndImageSize();
				file.setCropRect(mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height);
			}
		}
	}
	/**
	 * Ignores any result other than RESULT_OK. Both results replace the photo at m_nSelImgIdx, so
	 * that index must still hold the slot chosen before the child activity started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK) return;
		if (requestCode == REQ_CODE_EDIT_IMAGE) {
			ImageFile photo = (ImageFile)data.getSerializableExtra("key_param1");
			if(photo != null) {
				currentFrame.m_vtPhotoFiles.set(m_nSelImgIdx, photo);
				new TaskSetBitmap().execute();
			}
		} else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
			ImageFile selFile = (ImageFile)data.getSerializableExtra("SelFile");
			if(selFile != null) {
				// A newly picked photo gets its rotation and a crop rect for the target slot
				// before it is stored; an edited photo is stored as returned.
				selFile.setInitRotationAndImageSize();
				selFile.setCropRect(mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height);
				currentFrame.m_vtPhotoFiles.set(m_nSelImgIdx, selFile);
				new TaskSetBitmap().execute();
			}
		}
	}

	/**
	 * Asks for confirmation. On yes it returns to the cart, or to design selection with the
	 * current size, and it clears the shared thumbnail selection only in the second case.
	 */
	@Override
	public void onBackPressed() {
		String str = fromCart ? "편집을 취소하고\n장바구니로 이동하시겠습니까?" : "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
		Confirm2Dlg dlg = new Confirm2Dlg(this, str, "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg dlg = (Confirm2Dlg)dialog;
				if(dlg.mIsDirty) {
					if(fromCart) {
						Intent intent = new Intent(AluminumEditActivity.this, CartActivity.class);
						startActivity(intent);
						AluminumEditActivity.this.finish();
						AluminumEditActivity.this.overridePendingTransition(0, 0);
					} else {
						Intent intent = new Intent(AluminumEditActivity.this, AluminumFrameDesignSelectActivity.class);
						intent.putExtra("size", currentFrame.size);
						startActivity(intent);
						AluminumEditActivity.this.finish();
						AluminumEditActivity.this.overridePendingTransition(0, 0);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			}
		});
	}
	
	/**
	 * Saves only when the photo list has one entry per slot and none is null; otherwise it shows a
	 * toast.
	 */
	private void saveToCart() {
		if(currentFrame.m_vtPhotoFiles.size() == mPageTemplate.mListImageFrame.size()) {
			for(int i=0;i<currentFrame.m_vtPhotoFiles.size();i++) {
				if(currentFrame.m_vtPhotoFiles.get(i) == null) {
					Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			new TaskSaveToCart().execute();
		} else {
			Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes the frame to the cart database and then stores a preview image for that cart row.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		public TaskSaveToCart() {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			DbAdapter dbAdapter = new DbAdapter(AluminumEditActivity.this);
			dbAdapter.open();
			
			for(int i=0;i<currentFrame.m_vtPhotoFiles.size();i++) {
				ImageFile file = currentFrame.m_vtPhotoFiles.get(i);
				float rateheight, ratewidth;

				// Converts each crop into the image's full extent in template coordinates. For
				// example, slot x 100 and width 300 with crop 50 to 650 give ratewidth 0.5. The
				// left edge becomes 100 − 50 × 0.5 = 75, and for mWidth 1000 the right edge
				// becomes 75 + 500 = 575.
				ratewidth = mPageTemplate.mListImageFrame.get(i).width / (file.mCropRight - file.mCropLeft);
				rateheight = mPageTemplate.mListImageFrame.get(i).height / (file.mCropBottom - file.mCropTop);

				file.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - file.mCropLeft * ratewidth;
				file.mImageRight = file.mImageLeft + file.mWidth * ratewidth;
				file.mImageTop = mPageTemplate.mListImageFrame.get(i).y - file.mCropTop * rateheight;
				file.mImageBottom = file.mImageTop + file.mHeight * rateheight;
			}
			
			// Keeps the returned index, which names the preview file below and is passed back on
			// the next save.
			m_lCartidx = dbAdapter.addAluminumToCart(m_lCartidx, currentFrame, currentFrame.m_vtPhotoFiles);
			dbAdapter.close();
			try {
				String skin = AluminumFrameServerXML.getFile(currentFrame.size, currentFrame.type, currentFrame.direction, currentFrame.option, AluminumEditActivity.this);
				int rate = 1;
				
				
				Bitmap bitmap = GlobalFunction.getAluminumBitmap(rate, AluminumEditActivity.this, mPageTemplate, currentFrame.m_vtPhotoFiles, skin, currentFrame.size);
				
				int nMaxBitmapWH = 800;
				
				// Downscales the preview so that its longer side is at most 800 px before writing
				// it as a PNG.
				if(Math.max(bitmap.getWidth(), bitmap.getHeight()) > nMaxBitmapWH) {
					bitmap = Utils.zoomBitmapLimitWH(bitmap, nMaxBitmapWH);
				}
			
				// The preview path comes from the cart index, so a failure while writing it is
				// only printed and the database row stays saved.
				String fullskinpath = GlobalFunction.getAluminumSkinByCartIdx(m_lCartidx);
				File skinFile = new File(fullskinpath);
				FileOutputStream out = new FileOutputStream(skinFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			// Confirming the dialog opens the cart and closes this editor; dismissing it any other
			// way keeps the user here.
			if(isCancelled()) return;
			CartConfirmDlg cartDlg = new CartConfirmDlg(AluminumEditActivity.this, "장바구니에 저장이 완료되었습니다");
			cartDlg.show();
			cartDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg cartDlg = (CartConfirmDlg)dialog;
					if(cartDlg.mIsDirty) {						
						Intent intent = new Intent(AluminumEditActivity.this, CartActivity.class);
						startActivity(intent);
						AluminumEditActivity.this.finish();
						AluminumEditActivity.this.overridePendingTransition(0, 0);
					}
				}
			});
		}
	}
}
