/*
 * Edits a diagonal frame order. It builds a page template of photo slots and icons and shows a
 * composed preview bitmap, with a transparent, clickable view over each slot. The user can fill,
 * replace or edit the photo in a slot, change size and options, and save the result to the cart.
 * Setup runs in order: onCreate, then TaskDownloadIcon (template and icon files off the UI
 * thread), then initView, setImageList and TaskSetBitmap, which calls getDiagonalBitmap to render
 * the preview. currentFrame holds the order and its photo list, whose index i belongs to slot i of
 * the static mPageTemplate, and m_nSelImgIdx carries the chosen slot from a tap to
 * onActivityResult. Option changes pass through TaskChange, a dialog and TaskReset, and saving
 * passes through saveToCart and TaskSaveToCart, which writes a database row and a PNG preview
 * named by the returned cart index.
 */
package fenralix.app.diagonal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.DiagonalDesignDlg;
import fenralix.app.dialog.DiagonalOptionDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DiagonalEditActivity extends BaseActivity implements View.OnClickListener 
{ 
	/**
	 * Static, so a template left by an earlier instance stays in place. TaskDownloadIcon builds a
	 * new one only on the cart path with a matching design or when this field is null, and
	 * TaskReset replaces it after each option or layout change.
	 */
	public static DiagonalPageTemplate mPageTemplate=null;
	private boolean fromCart=false;
	/**
	 * Cart row index: 0 until the order is in the cart, taken from m_nBookNo when opened from the
	 * cart, and replaced by the value addDiagonalToCart returns on each save. setImageList uses a
	 * positive value to decide that stored photo files must be checked.
	 */
	private long m_lCartidx = 0;
	/**
	 * Scale from template units to on-screen pixels along x, set in reset from the fitted canvas
	 * and the size's margin; m_nHRate is the same along y.
	 */
	private float m_nWRate = 1.0f;
	private float m_nHRate = 1.0f;
	/**
	 * Index of the selected slot, or -1 for none. setImageSelectState sets and clears it, and the
	 * photo menus and onActivityResult read it to know which slot and which m_vtPhotoFiles entry
	 * to use.
	 */
	private int m_nSelImgIdx = -1;
	/**
	 * True while the selected slot shows the highlighted border, so a second tap on the same slot
	 * turns the highlight and the selection off.
	 */
	private boolean m_bImageSelect = false;
	

	/**
	 * Request codes that tell the editor result apart from the picker result in onActivityResult.
	 */
	private static int REQ_CODE_EDIT_IMAGE    = 10;
	private static int REQ_CODE_CHANGE_IMAGE    = 11;
	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;

	/**
	 * Order being edited, read from the "DiagonalFrame" extra. Its m_vtPhotoFiles lines up index
	 * by index with mPageTemplate.mListImageFrame, and an entry may be null for an empty slot.
	 */
	private DiagonalFrameInfo currentFrame;

	/**
	 * Attached to every slot view built in reset; the view's tag is its slot index.
	 */
	View.OnClickListener onImageLisntener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int clickIndex = (Integer) v.getTag();
			// Selection is updated first, so a tap on a filled slot only toggles its highlight,
			// while a tap on an empty slot also opens the picker.
			setImageSelectState(clickIndex);
			
			// 빈 사진틀이면 사진 선택 화면으로 이동한다.
			if (clickIndex >= currentFrame.m_vtPhotoFiles.size() || currentFrame.m_vtPhotoFiles.get(clickIndex) == null)
			{
				if (mPageTemplate.mListImageFrame == null) return;
				
				String MaxSize = "";
				
				// Takes sizeInfo from the option whose bookSize equals the frame size; with
				// several matches the last one wins, and with none MaxSize stays empty.
				ArrayList<DiagonalOptionInfo> arrOrderOptionList = DiagonalFrameServerXML.getOptionList(DiagonalEditActivity.this,false);
				for(int j=0; j<arrOrderOptionList.size(); j++){
					if(arrOrderOptionList.get(j).bookSize.equals(currentFrame.size)){
						MaxSize = arrOrderOptionList.get(j).sizeInfo;
					}
				}
				// Keeps all but the last three characters and splits on "x". A value shorter than
				// three characters makes substring throw, and one without an "x" gives a
				// one-element array, so mins[1] throws.
				String[] mins = MaxSize.substring(0, MaxSize.length()-3).split("x");
				Float.parseFloat(mins[0]);
				Float.parseFloat(mins[1]);
				
				int nWidth = 0;
				int nHeight = 0;
				
				// In the "width" direction the template is read rotated, so the slot's height
				// becomes the on-screen width and its width the on-screen height; the minimum size
				// sent to the picker follows the on-screen orientation.
				if(currentFrame.direction.equals("width")) {
					nWidth = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
					nHeight = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
				}
				else {
					nWidth = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
					nHeight = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
				}
				
				// Cleared so no earlier thumbnail selection carries into the picker.
				PhotoImageContents.selectedThumbIds.clear();
				Intent i = new Intent(DiagonalEditActivity.this, SelectMainActivity.class);
				i.putExtra("IMG_COUNT", 1);
				i.putExtra("CHANGE_PHOTO", true);
				i.putExtra("MIN_WIDTH", nWidth);
				i.putExtra("MIN_HEIGHT", nHeight);
				i.putExtra("ALLOW_LOW", false);
				
				// The chosen file comes back to onActivityResult under REQ_CODE_CHANGE_IMAGE and
				// is stored at m_nSelImgIdx.
				startActivityForResult(i, REQ_CODE_CHANGE_IMAGE);
				closeMenu();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagonal_edit);	

		// currentFrame is used throughout the class, so this extra is required.
		currentFrame = (DiagonalFrameInfo)getIntent().getSerializableExtra("DiagonalFrame");
		fromCart = getIntent().getBooleanExtra("fromcart", false);
		// From the cart, the stored book number serves as the cart row, so a later save passes
		// that index instead of 0.
		if(fromCart)
			m_lCartidx = currentFrame.m_nBookNo;

		// Views are wired only in this task's onPostExecute, after the template exists, because
		// reset and the slot views depend on mPageTemplate.
		new TaskDownloadIcon().execute();

	}

	 @Override
    public void onTrimMemory(int level) {
    	// TRIM_MEMORY_UI_HIDDEN arrives when the activity's UI leaves the screen. The order is
    	// then saved to the cart if the auto-save preference is on, which defaults to true;
    	// saveToCart still refuses and shows a toast when a slot is empty.
    	if (level == TRIM_MEMORY_UI_HIDDEN) {
    		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        	Boolean isChecked = pref.getBoolean("edit_auto_save_check", true);
        	if(isChecked){
        		saveToCart();
        	}
		}
    } 
	
	
	/**
	 * Runs from TaskDownloadIcon's onPostExecute. It binds the buttons and menu rows to onClick
	 * and then lays out the slots.
	 */
	private void initView()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.imageOption).setOnClickListener(this);
		findViewById(R.id.imageSave).setOnClickListener(this);

		findViewById(R.id.layoutPhotoChangeMenu).setOnClickListener(this);
		findViewById(R.id.layoutChangeMenu).setOnClickListener(this);
		findViewById(R.id.layoutSaveMenu).setOnClickListener(this);
		findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
		findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);

		ivPhoto=(ImageView) findViewById(R.id.ivPhoto);
		reImageFrame=(RelativeLayout) findViewById(R.id.reImageFrame);

		reset();
		
	}

	private void reset(){

		// The slot views are rebuilt below, so an old selection index would point at a view that
		// no longer exists.
		m_nSelImgIdx = -1;
		setOption();

		// Space for the page: screen width less 24dp on each side, and screen height less the
		// status bar, 180dp, and 24dp at top and bottom.
		float nCanvasWidth = Utils.getScreenWidth(this)
				- Utils.convertDipToPixels(this, 24f*2);
		float nCanvasHeight = Utils.getScreenHeight(this)
				- Utils.getStatusBarHeight(this)
				- Utils.convertDipToPixels(this, 180f) - Utils.convertDipToPixels(this, 24f*2);

		float nPageWidth = 0f;
		float nPageHeight = 0f;
		// The reference page is 820 by 580 in the "width" direction and 580 by 820 otherwise; only
		// its ratio and the margin arithmetic below use it.
		if (currentFrame.direction.equals("width"))
		{
			nPageWidth = 820f;
			nPageHeight = 580f;
		}
		else
		{
			nPageWidth = 580f;
			nPageHeight = 820f;
		}

		// 종이판의 화면 비률을 계산한다.
		float fPaperRate = nPageHeight / nPageWidth;
		float fCanvasRate = nCanvasHeight / nCanvasWidth;
		if (fCanvasRate > fPaperRate)
			nCanvasHeight = nCanvasWidth * fPaperRate;
		else
			nCanvasWidth = nCanvasHeight / fPaperRate;

		// Each size has its own margin, and the inner extent is the reference extent less twice
		// that margin, e.g. A1: 820 − 2×12 = 796 and 580 − 24 = 556. The rates map template units
		// onto that inner part of the canvas: a 1032 pixel portrait canvas with a template page
		// 5560 wide gives m_nWRate = 1032/580 × 556 / 5560 ≈ 0.178.
		float nPageMargin = 0f;
		if (currentFrame.size.equals("A1"))
		{
			boolean bDirWidthA1 = currentFrame.direction.equals("width");
			nPageMargin = 12f;
			if (bDirWidthA1)
			{
				m_nWRate = (nCanvasWidth / 820f) * 796f / mPageTemplate.getPageWidth(currentFrame.direction);
				m_nHRate = (nCanvasHeight / 580f) * 556f / mPageTemplate.getPageHeight(currentFrame.direction);
			}
			else
			{
				m_nWRate = (nCanvasWidth / 580f) * 556f / mPageTemplate.getPageWidth(currentFrame.direction);
				m_nHRate = (nCanvasHeight / 820f) * 796f / mPageTemplate.getPageHeight(currentFrame.direction);
			}
		}else if (currentFrame.size.equals("A2"))
		{
			boolean bDirWidthA2 = currentFrame.direction.equals("width");
			nPageMargin = 18f;
			if (bDirWidthA2)
			{
				m_nWRate = (nCanvasWidth / 820f) * 784f / mPageTemplate.getPageWidth(currentFrame.direction);
				m_nHRate = (nCanvasHeight / 580f) * 544f / mPageTemplate.getPageHeight(currentFrame.direction);
			}
			else
			{
				m_nWRate = (nCanvasWidth / 580f) * 544f / mPageTemplate.getPageWidth(currentFrame.direction);
				m_nHRate = (nCanvasHeight / 820f) * 784f / mPageTemplate.getPageHeight(currentFrame.direction);
			}
		}else{
			boolean bDirWidthA3 = currentFrame.direction.equals("width");
			nPageMargin = 24f;
			if (bDirWidthA3)
			{
				m_nWRate = (nCanvasWidth / 820f) * 772f / mPageTemplate.getPageWidth(currentFrame.direction);
				m_nHRate = (nCanvasHeight / 580f) * 532f / mPageTemplate.getPageHeight(currentFrame.direction);
			}
			else
			{
				m_nWRate = (nCanvasWidth / 580f) * 532f / mPageTemplate.getPageWidth(currentFrame.direction);
				m_nHRate = (nCanvasHeight / 820f) * 772f / mPageTemplate.getPageHeight(currentFrame.direction);
			}
		}
		// Margin converted to pixels by the canvas-to-reference ratio; for the 1032 pixel canvas
		// above, 1032/580 × 12 ≈ 21.4 pixels.
		float nPageMarginLeft = nCanvasWidth / nPageWidth * nPageMargin;
		float nPageMarginTop = nCanvasHeight / nPageHeight * nPageMargin;



		// The frame container is given the fitted canvas size.
		RelativeLayout reCanvas = (RelativeLayout) findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) reCanvas.getLayoutParams();
		rlp.width = (int) nCanvasWidth;
		rlp.height = (int) nCanvasHeight;
		reCanvas.setLayoutParams(rlp);


		// 캠퍼스 배경화면에 배치한다.

		reImageFrame.removeAllViews();
		for (int i = 0; i < mPageTemplate.mListImageFrame.size(); i++)
		{
			float realWidth = mPageTemplate.mListImageFrame.get(i).width;
			float realHeight = mPageTemplate.mListImageFrame.get(i).height;
			float realLeft = mPageTemplate.mListImageFrame.get(i).x;
			float realTop = mPageTemplate.mListImageFrame.get(i).y;

			float viewWidth = 0f;
			float viewHeight = 0f;
			float viewLeft = 0f;
			float viewTop = 0f;
			// In the "width" direction x and y, and width and height, are swapped, matching the
			// swap used for minimum sizes and crop rects elsewhere in this class.
			if (currentFrame.direction.equals("width"))

			{
				
				viewWidth = mPageTemplate.mListImageFrame.get(i).height*m_nWRate;
				viewHeight = mPageTemplate.mListImageFrame.get(i).width*m_nHRate;
				viewLeft = mPageTemplate.mListImageFrame.get(i).y*m_nWRate
						+ nPageMarginLeft;
				viewTop = mPageTemplate.mListImageFrame.get(i).x*m_nHRate
						+ nPageMarginTop;	


			} else
			{
				viewWidth = mPageTemplate.mListImageFrame.get(i).width*m_nWRate;
				viewHeight = mPageTemplate.mListImageFrame.get(i).height*m_nHRate;
				viewLeft = mPageTemplate.mListImageFrame.get(i).x*m_nWRate
						+ nPageMarginLeft;
				viewTop = mPageTemplate.mListImageFrame.get(i).y*m_nHRate
						+ nPageMarginTop;
			}
			// The view holds no image; it is only a click target whose background is the selection
			// border. It is added before its layout params are read, since the parent then
			// supplies RelativeLayout.LayoutParams, while before addView getLayoutParams returns
			// null.
			ImageView ivPaperImageFrame = new ImageView(this);
			reImageFrame.addView(ivPaperImageFrame);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivPaperImageFrame.getLayoutParams();
			layoutParams.width = (int) (viewWidth);
			layoutParams.height = (int) (viewHeight);
			layoutParams.leftMargin = (int) viewLeft;
			layoutParams.topMargin = (int) viewTop;

			ivPaperImageFrame.setLayoutParams(layoutParams);
			// The tag is the slot index read back by onImageLisntener.
			ivPaperImageFrame.setTag(i);
			ivPaperImageFrame.setOnClickListener(onImageLisntener);
		}

	}
	/**
	 * Fills the option bar: the size, the name DiagonalFrameServerXML gives for size, type,
	 * direction and option, a paper label hidden for type "frame", and the price with grouping
	 * separators, e.g. 35000 shown as "35,000" plus the currency suffix.
	 */
	private void setOption(){
		String buf = "";
		((TextView) findViewById(R.id.txtSize)).setText(currentFrame.size);
		
		buf = buf+(" "+DiagonalFrameServerXML.getName(currentFrame.size, currentFrame.type, currentFrame.direction,currentFrame.option, this));
		((TextView) findViewById(R.id.txtOption))
		.setText(String.valueOf(buf));
		
		if (currentFrame.type.equals("frame"))
		{
			findViewById(R.id.txtPaper).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.txtPaper).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtPaper)).setText("/ 매트");
		}
		((TextView) findViewById(R.id.txtPrice))
		.setText(String.format("%,d", (int)(currentFrame.price))+"원");
	}


	/**
	 * Next and the save icon both go through saveToCart, which checks that every slot is filled.
	 * The option icon loads the product list in TaskChange before showing the option dialog.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext:
		case R.id.imageSave:
			saveToCart();
			break;
		case R.id.imageOption:
			// 옵션변경
			
			new TaskChange("option").execute();
			break;
		
			
		case R.id.layoutPhotoChangeMenu:
			// 사진 변경
		{
			// With more than one slot a selection is required; with exactly one slot that slot is
			// chosen without a tap.
			if (mPageTemplate.mListImageFrame == null) return;

			if (mPageTemplate.mListImageFrame.size() != 1)
			{
				if (m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size())
				{
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return ;
				}
			} else
				m_nSelImgIdx = 0;
			
			String MaxSize = "";
			
			// Same option lookup as in onImageLisntener, with the same failure when no option
			// matches the frame size.
			ArrayList<DiagonalOptionInfo> arrOrderOptionList = DiagonalFrameServerXML.getOptionList(this,false);
			for(int j=0; j<arrOrderOptionList.size(); j++){
				if(arrOrderOptionList.get(j).bookSize.equals(currentFrame.size)){
					MaxSize = arrOrderOptionList.get(j).sizeInfo;
				}
			}
			String[] mins = MaxSize.substring(0, MaxSize.length()-3).split("x");
			float fWidth = Float.parseFloat(mins[0]);
			float fHeight = Float.parseFloat(mins[1]);
			
			boolean bownWidth = currentFrame.direction.equals("width");
			if(bownWidth){
				fWidth = fHeight;
				fHeight = fWidth;
			}
			
			int nWidth = 0;
			int nHeight = 0;
			
			if(currentFrame.direction.equals("width")) {
				nWidth = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
				nHeight = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
			}
			else {
				nWidth = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
				nHeight = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
			}
			
			
			PhotoImageContents.selectedThumbIds.clear();
			Intent i = new Intent(this, SelectMainActivity.class);
			i.putExtra("IMG_COUNT", 1);
			i.putExtra("CHANGE_PHOTO", true);
	        i.putExtra("MIN_WIDTH", nWidth);
        	i.putExtra("MIN_HEIGHT", nHeight);
        	i.putExtra("ALLOW_LOW", false);
	        // Unlike the empty-slot path, this one also passes the template page size.
	        i.putExtra("pageWidth", mPageTemplate.getPageWidth(currentFrame.direction));
	        i.putExtra("pageHeight", mPageTemplate.getPageHeight(currentFrame.direction));
	        
			startActivityForResult(i, REQ_CODE_CHANGE_IMAGE);
			closeMenu();
		}		

		break;
		case R.id.layoutChangeMenu:
			// 사진 편집
		{
			// Same selection rule as the photo change menu.
			if (mPageTemplate.mListImageFrame == null)
				return;
			if (mPageTemplate.mListImageFrame.size() != 1)
			{
				if (m_nSelImgIdx < 0
						|| m_nSelImgIdx > mPageTemplate.mListImageFrame.size())
				{
					Toast.makeText(this,"사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return ;
				}
			} else
				m_nSelImgIdx = 0;
			
			String MaxSize = "";
			
			ArrayList<DiagonalOptionInfo> arrOrderOptionList = DiagonalFrameServerXML.getOptionList(this,false);
			for(int j=0; j<arrOrderOptionList.size(); j++){
				if(arrOrderOptionList.get(j).bookSize.equals(currentFrame.size)){
					MaxSize = arrOrderOptionList.get(j).sizeInfo;
				}
			}
			String[] mins = MaxSize.substring(0, MaxSize.length()-3).split("x");
			float fWidth = Float.parseFloat(mins[0]);
			float fHeight = Float.parseFloat(mins[1]);
			
			boolean bownWidth = currentFrame.direction.equals("width");
			if(bownWidth){
				fWidth = fHeight;
				fHeight = fWidth;
			}
			
			int nWidth = 0;
			int nHeight = 0;
			
			if(currentFrame.direction.equals("width")) {
				nWidth = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
				nHeight = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
			}
			else {
				nWidth = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
				nHeight = (int)mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
			}
			
			// The editor gets the slot's current ImageFile, the slot position in template units,
			// the template page size and the minimum size. It returns the edited file under the
			// same "key_param1" key, which onActivityResult stores back at m_nSelImgIdx.
			Intent i = new Intent(this, DiagonalPhotoEditActivity.class);
			i.putExtra("key_param1", currentFrame.m_vtPhotoFiles.get(m_nSelImgIdx));
			i.putExtra("FRAME_TYPE", currentFrame.type);
			
			i.putExtra("FRAME_LEFT", mPageTemplate.mListImageFrame.get(m_nSelImgIdx).x);
	        i.putExtra("FRAME_TOP", mPageTemplate.mListImageFrame.get(m_nSelImgIdx).y);
	        i.putExtra("FRAME_WIDTH", mPageTemplate.getPageWidth(currentFrame.direction));
	        i.putExtra("FRAME_HEIGHT", mPageTemplate.getPageHeight(currentFrame.direction));
	        i.putExtra("MIN_WIDTH", nWidth);
	        i.putExtra("MIN_HEIGHT", nHeight);
	        i.putExtra("IMAGE_MODE", 1);
			
			startActivityForResult(i, REQ_CODE_EDIT_IMAGE);
			closeMenu();

		}
		
		break;
		default:
			break;

		}

	}

	private void closeMenu() {
	}
	/**
	 * Tapping a different slot selects and highlights it; tapping the selected slot again clears
	 * the highlight and sets the index to -1. Example: with the index at -1, a tap on slot 2
	 * highlights it, and a second tap on slot 2 leaves every slot plain and the index at -1.
	 * Passing -1, as TaskSetBitmap does, clears any selection.
	 */
	private void setImageSelectState(int clickIndex)
	{
		if (clickIndex != m_nSelImgIdx)
		{
			m_bImageSelect = false;
			m_nSelImgIdx = clickIndex;
		}

		for(int i=0; i<reImageFrame.getChildCount(); i++)
		{
			if (i == m_nSelImgIdx)
			{
				if (m_bImageSelect == false)
				{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				}
				else
				{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}

			}
			else
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);

		}
	}
	

	/**
	 * For a cart order each photo file is checked, and stored crops are kept. The first missing
	 * file shows an alert that, when dismissed, returns to the cart and closes this screen. New
	 * orders instead get their crop rects fitted to the slots.
	 */
	private void setImageList()
	{
		if ( m_lCartidx > 0 )
		{
			for(ImageFile file:currentFrame.m_vtPhotoFiles)
			{
				if(!file.isFileExist())
				{
					AlertDlg dlg = new AlertDlg(this, "사용할 이미지가 삭제되었거나 이동되어 사용하실수 없습니다.\n장바구니에 있는 원목사선 액자를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent i = new Intent(DiagonalEditActivity.this, CartActivity.class);
							startActivity(i);
							finish();
							overridePendingTransition(0, 0);
							
						}
					});
					dlg.show();
					return;
				}
			}
		}else{
			setRectSelectedImage();
		}
	}

	/**
	 * Loads the gallery list when it is empty, then resets rotation and size of each non-null
	 * photo and sets its crop to slot i's size, swapped for the "width" direction. Null entries
	 * stay as empty slots. Photo i goes to slot i, so the photo list must not be longer than the
	 * slot list.
	 */
	private void setRectSelectedImage() 
	{
		if(GalleryContents.galleryFiles==null||GalleryContents.galleryFiles.size()<1)
			GalleryContents.initGalleryList(this);
		for(int i=0; i<currentFrame.m_vtPhotoFiles.size(); i++)
		{
			ImageFile tmpPhotoFrame = currentFrame.m_vtPhotoFiles.get(i);
			if(tmpPhotoFrame!=null)
			{
				tmpPhotoFrame.setInitRotationAndImageSize();
				if (currentFrame.direction.equals("width"))			// 회전한 경우
					tmpPhotoFrame.setCropRect(mPageTemplate.mListImageFrame.get(i).height,
							mPageTemplate.mListImageFrame.get(i).width);
				else
					tmpPhotoFrame.setCropRect(mPageTemplate.mListImageFrame.get(i).width,
							mPageTemplate.mListImageFrame.get(i).height);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results change nothing.
		if ( resultCode != RESULT_OK )
			return;
		
		if ( requestCode == REQ_CODE_EDIT_IMAGE )	
		{			
			ImageFile newFrame = (ImageFile)data.getSerializableExtra("key_param1");
			// A null file leaves the slot and the preview as they were.
			if ( newFrame != null )
			{
				// set needs m_nSelImgIdx inside the photo list, so the list must already hold an
				// entry, even a null one, for that slot.
				currentFrame.m_vtPhotoFiles.set(m_nSelImgIdx, newFrame);
				new TaskSetBitmap().execute();
			}

		} else if ( requestCode == REQ_CODE_CHANGE_IMAGE )
		{
			ImageFile selFile = (ImageFile)data.getSerializableExtra("SelFile");
			if ( selFile != null )
			{
				// A newly picked photo starts from its initial rotation and a crop fitted to the
				// slot before it is stored and rendered.
				selFile.setInitRotationAndImageSize();
				if (currentFrame.direction.equals("width"))			// 회전한 경우
					selFile.setCropRect(mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height,
							mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width);
				else
					selFile.setCropRect(mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
							mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height);
				
				currentFrame.m_vtPhotoFiles.set(m_nSelImgIdx, selFile );
				new TaskSetBitmap().execute();

			}
		}

	}  
	
	
	/**
	 * Back does not close the screen directly. Only when the confirm dialog reports mIsDirty does
	 * the screen go to the cart, or back to design selection for the same size; otherwise nothing
	 * happens.
	 */
	@Override
	public void onBackPressed() 
	{
		String psz = "편집을 취소하고\n";
		psz += fromCart ? "장바구니로 이동하시겠습니까?" : "디자인 선택으로 이동하시겠습니까?";		
		Confirm2Dlg dlg = new Confirm2Dlg(this, psz, "예", "아니오");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((Confirm2Dlg)dialog).mIsDirty)
				{	
					if (fromCart){
						Intent intent = new Intent(DiagonalEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}else{
						Intent intent = new Intent(DiagonalEditActivity.this, DiagonalFrameDesignSelectActivity.class);
						intent.putExtra("size", currentFrame.size);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
						PhotoImageContents.selectedThumbIds.clear();
					}
				}
			}
		});

	}
	
	/**
	 * Builds the template and fetches icon images in the background, then wires the views and
	 * renders the first preview.
	 */
	private class TaskDownloadIcon extends AsyncTask<Void, Void, Void>
	{

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg != null)
				waitDlg.show();
		}
		@Override
		protected Void doInBackground(Void... params) {

			// From the cart, the design is found by book content and the type of its first item,
			// and the template is built from it; the loop stops at the first match.
			if(fromCart){
				ArrayList<DesignInfo> designList = DiagonalFrameServerXML.getProductList(DiagonalEditActivity.this, true);
				for(int i=0; i<designList.size(); i++){
					if(designList.get(i).book_content.equals(currentFrame.bookContent)&&designList.get(i).items.get(0).type.equals(currentFrame.type)){
						currentFrame.m_Design =designList.get(i);
						mPageTemplate = currentFrame.initFrame(DiagonalEditActivity.this);
						break;
					}
				}
			}
			
			// Outside the cart path, or when no design matched, a template already held in the
			// static field is kept.
			if(mPageTemplate==null){
				mPageTemplate = currentFrame.initFrame(DiagonalEditActivity.this);
			}
			
			// Icons are fetched only when the local file is missing, so an existing file is kept
			// as is.
			for(int i=0; i<mPageTemplate.mListIconFrame.size(); i++){
				DiagonalPageTemplate.IconFrame iconFrame = mPageTemplate.mListIconFrame.get(i);
				String sFullPath = GlobalConst.DIAGONAL_ICON_DIR+iconFrame.filename;
				String sRemotePath = Utils.getServer(DiagonalEditActivity.this)+"download/diagonal_s1/icon/"+iconFrame.filename;
				File logFile	= new File(sFullPath);
				if(!logFile.exists())
				{
					Utils.downloadFile(sRemotePath, sFullPath);
				}

			}

		
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (waitDlg != null)
				waitDlg.dismiss();

			// On cancel the views are left unbuilt.
			if (isCancelled())
				return;


			// initView comes first because reset needs the template; setImageList then sets crop
			// rects before TaskSetBitmap draws with them.
			initView();
			setImageList();
			
			new TaskSetBitmap().execute();
			
			
		}
	}
	
	/**
	 * Renders the full-scale preview (mode 1) off the UI thread and shows it.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void>{
		Bitmap bitmap = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg != null)
				waitDlg.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
				// Any exception or OutOfMemoryError is only logged, leaving bitmap null so the old
				// preview stays.
				try{
					// The shadow file name is picked from size, type, direction and option.
					String sShadow = DiagonalFrameServerXML.getFile(currentFrame.size, currentFrame.type, currentFrame.direction,currentFrame.option, DiagonalEditActivity.this);
					bitmap = getDiagonalBitmap(1, DiagonalEditActivity.this, mPageTemplate, currentFrame.m_vtPhotoFiles, sShadow, currentFrame.size, currentFrame.direction);
				}catch(Exception e){
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (waitDlg != null)
				waitDlg.dismiss();
			
			if(bitmap!=null&&!bitmap.isRecycled()){
				ivPhoto.setImageBitmap(bitmap);
			}
			// Clears the slot selection after each render.
			setImageSelectState(-1);
			
		}
	}
	
	
	
	/**
	 * Mode 0 renders at quarter scale with decodes capped at 512 and draws gray placeholders; any
	 * other mode renders at template scale with decodes capped at 1024. Layers go: background,
	 * "low" icons, photos, "high" icons, then in mode 1 a gray border, then the shadow image.
	 * Returns null when drawing throws or runs out of memory.
	 */
	public Bitmap getDiagonalBitmap(int mode, Context ctx, DiagonalPageTemplate pageTemplate, ArrayList<ImageFile> imagefiles, String sShadow, String size, String dir){
		Bitmap bitmap=null;
		// Lowercased because the shadow file is looked up by this name in DIAGONAL_SHADOW_DIR.
		sShadow = sShadow.toLowerCase();
		float mdpi = 1.0f;
		int maxSize = 1024;
		if(mode==0){
			mdpi = 0.25f;
			maxSize = 512;
		}
		
		MyPaint myPaint = new MyPaint();
		
		try{
			float fBookPaddingLeft = 0;
			float fBookPaddingRight = 0;
			float fBookPaddingTop = 0;
			float fBookPaddingBumb = 0;

			// Padding is the size's margin in template units, scaled by the template page over the
			// inner reference extent. Example: A1 landscape with a template page 1592 wide gives
			// 1592/796 × 12 = 24 on each side. Landscape or portrait is decided here by comparing
			// the template's width and height, and any size other than A1, A2 or A3 gets no
			// padding.
			if(size.equals("A1")){
				if( pageTemplate.getPageWidth(currentFrame.direction) > pageTemplate.getPageHeight(currentFrame.direction)){
					fBookPaddingLeft = ( pageTemplate.getPageWidth(currentFrame.direction) / 796f) * 12f;
					fBookPaddingRight = ( pageTemplate.getPageWidth(currentFrame.direction) / 796f) * 12f;
					fBookPaddingTop = ( pageTemplate.getPageHeight(currentFrame.direction) / 556f) * 12f;
					fBookPaddingBumb = ( pageTemplate.getPageHeight(currentFrame.direction) / 556f) * 12f;
				}else{
					fBookPaddingLeft = ( pageTemplate.getPageWidth(currentFrame.direction) / 556f) * 12f;
					fBookPaddingRight = ( pageTemplate.getPageWidth(currentFrame.direction) / 556f) * 12f;
					fBookPaddingTop = ( pageTemplate.getPageHeight(currentFrame.direction) / 796f) * 12f;
					fBookPaddingBumb = ( pageTemplate.getPageHeight(currentFrame.direction) / 796f) * 12f;
				}
			}else if(size.equals("A2")){
				if( pageTemplate.getPageWidth(currentFrame.direction) > pageTemplate.getPageHeight(currentFrame.direction)){
					fBookPaddingLeft = ( pageTemplate.getPageWidth(currentFrame.direction) / 784f) * 18f;
					fBookPaddingRight = ( pageTemplate.getPageWidth(currentFrame.direction) / 784f) * 18f;
					fBookPaddingTop = ( pageTemplate.getPageHeight(currentFrame.direction) / 544f) * 18f;
					fBookPaddingBumb = ( pageTemplate.getPageHeight(currentFrame.direction) / 544f) * 18f;
				}else{
					fBookPaddingLeft = ( pageTemplate.getPageWidth(currentFrame.direction) / 544f) * 18f;
					fBookPaddingRight = ( pageTemplate.getPageWidth(currentFrame.direction) / 544f) * 18f;
					fBookPaddingTop = ( pageTemplate.getPageHeight(currentFrame.direction) / 784f) * 18f;
					fBookPaddingBumb = ( pageTemplate.getPageHeight(currentFrame.direction) / 784f) * 18f;
				}
			}else if(size.equals("A3")){
				if( pageTemplate.getPageWidth(currentFrame.direction) > pageTemplate.getPageHeight(currentFrame.direction)){
					fBookPaddingLeft = ( pageTemplate.getPageWidth(currentFrame.direction) / 772f) * 24f;
					fBookPaddingRight = ( pageTemplate.getPageWidth(currentFrame.direction) / 772f) * 24f;
					fBookPaddingTop = ( pageTemplate.getPageHeight(currentFrame.direction) / 532f) * 24f;
					fBookPaddingBumb = ( pageTemplate.getPageHeight(currentFrame.direction) / 532f) * 24f;
				}else{
					fBookPaddingLeft = ( pageTemplate.getPageWidth(currentFrame.direction) / 532f) * 24f;
					fBookPaddingRight = ( pageTemplate.getPageWidth(currentFrame.direction) / 532f) * 24f;
					fBookPaddingTop = ( pageTemplate.getPageHeight(currentFrame.direction) / 772f) * 24f;
					fBookPaddingBumb = ( pageTemplate.getPageHeight(currentFrame.direction) / 772f) * 24f;
				}
			}
			
			// Bitmap size is the template page plus both paddings, times the scale, e.g. 1592 + 48
			// = 1640, or 410 in mode 0.
			float fPageWidth = ( pageTemplate.getPageWidth(currentFrame.direction) + fBookPaddingLeft + fBookPaddingRight )*mdpi;
			float fPageHeight = ( pageTemplate.getPageHeight(currentFrame.direction) + fBookPaddingTop + fBookPaddingBumb )*mdpi;
			int nPageWidth = (int)fPageWidth;
			int nPageHeight = (int)fPageHeight;

			bitmap = Bitmap.createBitmap(nPageWidth, nPageHeight, Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(bitmap);

			// Paper rectangle in bitmap pixels; icons and photos are placed relative to the
			// padding.
			float fPaperLeft = fBookPaddingLeft*mdpi;
			float fPaperTop = fBookPaddingTop*mdpi;
			float fPaperWidth = pageTemplate.getPageWidth(currentFrame.direction)*mdpi;
			float fPaperHeight = pageTemplate.getPageHeight(currentFrame.direction)*mdpi;

			/** Draws a background image */
			Bitmap bmMatCover = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_BACKGROUND_DIR+pageTemplate.getBackgroundImageName(), maxSize);
			// Stretched to the paper rectangle whatever its own size; a missing file leaves that
			// area transparent.
			if(bmMatCover!=null){
				canvas.drawBitmap(bmMatCover, new Rect(0, 0, bmMatCover.getWidth(), bmMatCover.getHeight()),
						new Rect((int)fPaperLeft, (int)fPaperTop, (int)(fPaperLeft + fPaperWidth), (int)(fPaperTop + fPaperHeight)), myPaint);
				bmMatCover.recycle();
			}
				 
			Paint pTmp = new Paint();
			pTmp.setColor(Color.parseColor("#b3b3b3"));
			if(mode == 0) canvas.drawRect(fPaperLeft, fPaperTop, fPaperLeft + fPaperWidth, fPaperTop + fPaperHeight, pTmp);
			
			// draw low icons -----------------------------------------------
			for (int i = 0; i <  pageTemplate.mListIconFrame.size(); i++)
			{
				DiagonalPageTemplate.IconFrame tmpIconframe =  pageTemplate.mListIconFrame.get(i);
				// Only icons whose id contains "low" are drawn before the photos, so photos cover
				// them; an id containing neither "low" nor "high" is not drawn at all.
				if(tmpIconframe.id.contains("low")){
					float fIconLeft = (float)(tmpIconframe.x + fBookPaddingLeft)*mdpi;
					float fIconTop = (float)(tmpIconframe.y + fBookPaddingTop)*mdpi;
					float fIconWidth = (float)(tmpIconframe.width)*mdpi;
					float fIconHeight = (float)(tmpIconframe.height)*mdpi;

					Bitmap bmIconBg = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_ICON_DIR+tmpIconframe.filename, maxSize);
					if ( bmIconBg == null ) continue;
					Rect srcRt = new Rect(0, 0, bmIconBg.getWidth(), bmIconBg.getHeight());
					Rect desRt = new Rect((int)fIconLeft, (int)fIconTop, (int)(fIconLeft + fIconWidth), (int)(fIconTop + fIconHeight));
					canvas.drawBitmap(bmIconBg, srcRt, desRt, myPaint);
					bmIconBg.recycle();

				}
			}
			
			// draw photo frames -----------------------------------------------
			for(int i=0; i< pageTemplate.mListImageFrame.size(); i++)
			{
				float fFrameWidth=0;
				float fFrameHeight =0;
					// In the "width" direction the slot's height is the drawn width and its width
					// the drawn height.
					if(currentFrame.direction.equals("width")){
					fFrameWidth = pageTemplate.mListImageFrame.get(i).height;
				}else{
					fFrameWidth = pageTemplate.mListImageFrame.get(i).width;
				}
				
				if(currentFrame.direction.equals("width")){
					fFrameHeight = pageTemplate.mListImageFrame.get(i).width;
				}else{
					fFrameHeight = pageTemplate.mListImageFrame.get(i).height;
				}

					float fFrameLeft = 0;
					float fFrameTop = 0;
					float fDrawWidth = 0;
					float fDrawHeight = 0;
				// A negative x makes the slot span the whole paper width, starting at the paper's
				// left edge.
				if(pageTemplate.mListImageFrame.get(i).x< 0)
				{
					fDrawWidth = (float)( pageTemplate.getPageWidth(currentFrame.direction))*mdpi;
					if(pageTemplate.mListImageFrame.get(i).x + fFrameWidth > pageTemplate.getPageWidth(currentFrame.direction)){
						fDrawWidth = (float)( pageTemplate.getPageWidth(currentFrame.direction))*mdpi;
					}
					fFrameLeft = fPaperLeft;
				}else{
					// Otherwise the left comes from y in the "width" direction and from x
					// otherwise, and the width is cut so it ends at the page edge. Example: x 1400
					// and width 400 on a 1592 page draws 192 wide.
					fFrameLeft = (float)((fBookPaddingLeft + (currentFrame.direction.equals("width")?pageTemplate.mListImageFrame.get(i).y:pageTemplate.mListImageFrame.get(i).x)))*mdpi;
					fDrawWidth = fFrameWidth*mdpi;
					if(pageTemplate.mListImageFrame.get(i).x + fFrameWidth > pageTemplate.getPageWidth(currentFrame.direction)){
						fDrawWidth = (float)( pageTemplate.getPageWidth(currentFrame.direction)-pageTemplate.mListImageFrame.get(i).x)*mdpi;
					}
					
				}
				
				// Same rule vertically: a negative y fills the paper height from its top;
				// otherwise the height is cut at the page's bottom edge.
				if(pageTemplate.mListImageFrame.get(i).y< 0)
				{
					fDrawHeight = (float)( pageTemplate.getPageHeight(currentFrame.direction))*mdpi;
					if(pageTemplate.mListImageFrame.get(i).y + fFrameHeight > pageTemplate.getPageHeight(currentFrame.direction)){
						fDrawHeight = (float)( pageTemplate.getPageHeight(currentFrame.direction))*mdpi;
					}
					fFrameTop = fPaperTop;
				}else{
					fFrameTop = (float)((fBookPaddingTop + (currentFrame.direction.equals("width")?pageTemplate.mListImageFrame.get(i).x:pageTemplate.mListImageFrame.get(i).y)))*mdpi;
					fDrawHeight = fFrameHeight*mdpi;
					if(pageTemplate.mListImageFrame.get(i).y + fFrameHeight > pageTemplate.getPageHeight(currentFrame.direction)){
						fDrawHeight = (float)( pageTemplate.getPageHeight(currentFrame.direction)-pageTemplate.mListImageFrame.get(i).y)*mdpi;
					}
					
				}
				
				// Slots beyond the end of the photo list are left as drawn so far, without a
				// placeholder.
				if(i>=imagefiles.size()){
					break;
				}
				
				ImageFile file = imagefiles.get(i);
				// Empty slot: mode 0 draws a gray box with a lighter inset; other modes fill it
				// gray and center the blank image as a square on the shorter side. Example: a 300
				// by 200 slot moves left by 50 and draws 200 by 200.
				if(file==null){
					if(mode==0){
						pTmp.setColor(Color.parseColor("#b3b3b3"));
						canvas.drawRect((int)fFrameLeft, (int)fFrameTop, (int)(fFrameLeft + fDrawWidth), (int)(fFrameTop+fDrawHeight), pTmp);
						pTmp.setColor(Color.parseColor("#e6e6e6"));
						canvas.drawRect((int)(fFrameLeft+1), (int)(fFrameTop+1), (int)(fFrameLeft + fDrawWidth-2), (int)(fFrameTop+fDrawHeight-2), pTmp);
					}else{
						pTmp.setColor(Color.parseColor("#b5b5b5"));
						canvas.drawRect((int)fFrameLeft, (int)fFrameTop, (int)(fFrameLeft + fDrawWidth), (int)(fFrameTop+fDrawHeight), pTmp);
						
						Bitmap bmTmpBlank = Utils.getSafeDecodeBitmapFromRes(ctx, R.drawable.gray_blank_image, 512);
						Rect srcRt = new Rect(0, 0, bmTmpBlank.getWidth(), bmTmpBlank.getHeight());
						if(fDrawWidth > fDrawHeight) {
							fFrameLeft +=  (fDrawWidth - fDrawHeight)/ 2.0f;
							fDrawWidth = fDrawHeight;
						}
						else
							fFrameTop += (fDrawHeight - fDrawWidth)/2.0f;
						Rect desRt = new Rect((int)fFrameLeft, (int)fFrameTop, (int)(fFrameLeft + fDrawWidth), (int)(fFrameTop+fDrawWidth));
						canvas.drawBitmap(bmTmpBlank, srcRt, desRt, myPaint);
						bmTmpBlank.recycle();
					}
					
					continue;
				}
				// SNS photos get "_.jpg" appended to their path, which changes the stored
				// ImageFile itself; the endsWith check keeps the suffix from being added twice.
				if(file.m_bSNS && !file.m_strFilePath.endsWith("_.jpg")){
					file.m_strFilePath = file.m_strFilePath + "_.jpg";
				}
				// A missing file leaves the slot showing only what is already drawn under it.
				File imgFile = new File(file.m_strFilePath);
				if ( !imgFile.exists() )
					continue;
				
				// Mode 0 discards the stored crop and fits a fresh one to the slot.
				if(mode==0) {
					file.setInitRotationAndImageSize();
					file.setCropRect(fFrameWidth, fFrameHeight);
				}
				
				Bitmap bm = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, maxSize, file.getRotation());
				if (bm == null) continue;
				
				// Crop values are in units of the image at width getRWidth, so they are scaled to
				// the decoded bitmap and then clamped to it. Example: a getRWidth of 4000 decoded
				// to 1000 gives 0.25, so a crop left of 800 becomes 200.
				float fImgRatio = (float)bm.getWidth()/file.getRWidth();
				int nLeft = (int) (file.mCropLeft*fImgRatio);
				int nTop = (int) (file.mCropTop*fImgRatio);

				int nWidth = (int) ((file.mCropRight - file.mCropLeft)*fImgRatio);
				int nHeight = (int) ((file.mCropBottom - file.mCropTop)*fImgRatio);
				
				if(nLeft < 0) nLeft = 0;
				if(nTop < 0) nTop = 0;
				if(nLeft+nWidth > bm.getWidth()) nWidth = bm.getWidth()-nLeft;
				if(nTop+nHeight > bm.getHeight()) nHeight = bm.getHeight()-nTop;
				
				if(bm!=null){
					// The crop is stretched into the draw rectangle, so a draw size cut at the
					// page edge also squeezes the photo.
					canvas.drawBitmap(bm, new Rect(nLeft, nTop, nLeft +nWidth, nTop +nHeight) , new Rect((int)fFrameLeft, (int)fFrameTop, (int)(fFrameLeft+fDrawWidth) , (int)(fFrameTop+fDrawHeight)), myPaint);
					bm.recycle();
				}
				
				

			}// end for
			
			
			// "high" icons are drawn after the photos, on top of them.
			for (int i = 0; i <  pageTemplate.mListIconFrame.size(); i++)
			{
				DiagonalPageTemplate.IconFrame tmpIconframe =  pageTemplate.mListIconFrame.get(i);
				if(tmpIconframe.id.contains("high")){
					float fIconLeft = (float)(tmpIconframe.x + fBookPaddingLeft)*mdpi;
					float fIconTop = (float)(tmpIconframe.y + fBookPaddingTop)*mdpi;
					float fIconWidth = (float)(tmpIconframe.width)*mdpi;
					float fIconHeight = (float)(tmpIconframe.height)*mdpi;

					Bitmap bmIconBg = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_ICON_DIR+tmpIconframe.filename, maxSize);
					if ( bmIconBg == null ) continue;
					Rect srcRt = new Rect(0, 0, bmIconBg.getWidth(), bmIconBg.getHeight());
					Rect desRt = new Rect((int)fIconLeft, (int)fIconTop, (int)(fIconLeft + fIconWidth), (int)(fIconTop + fIconHeight));
					canvas.drawBitmap(bmIconBg, srcRt, desRt, myPaint);
					bmIconBg.recycle();
				}
			}
			
			// Copies the paper region out, fills the whole canvas with light gray and draws the
			// copy back, so only the paper keeps drawn content and the padding becomes flat gray.
			// Scale is 1 in this mode, so padding and bitmap pixels agree; the right and bottom
			// edges use the left and top padding, which are equal in every size branch.
			if ( mode == 1 )
			{
				int offsetLeft = (int)fBookPaddingLeft;
				int offsetTop = (int)fBookPaddingTop;
				int offsetW = (int)(fPageWidth - fBookPaddingLeft*2);
				int offsetH = (int)(fPageHeight - fBookPaddingTop*2);
				Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, offsetLeft, offsetTop, offsetW, offsetH);
				
				canvas.drawColor(0xffefefef);
				canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()),
						 		 new Rect(offsetLeft, offsetTop, (int)(fPageWidth - fBookPaddingLeft), (int)(fPageHeight - fBookPaddingTop)), myPaint);
				if ( tmpBitmap != null )
					tmpBitmap.recycle();
			}
			
			// The shadow is stretched over the whole bitmap, padding included, and is skipped when
			// its file is missing.
			Bitmap tmpShadow = Utils.getSafeDecodeBitmap(GlobalConst.DIAGONAL_SHADOW_DIR+sShadow, maxSize);
			if(tmpShadow!=null){
				canvas.drawBitmap(tmpShadow, new Rect(0, 0, tmpShadow.getWidth(), tmpShadow.getHeight()), new Rect(0,0, nPageWidth, nPageHeight), myPaint);//그림자 추가
				tmpShadow.recycle();
			}
			
			return bitmap;
			
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	
	
	
	/**
	 * Applies an option or layout change. For "option" the background step fetches the layout XML
	 * and any missing icons, resets the layout, resizes the photo list and rebuilds the design;
	 * for any type onPostExecute then rebuilds the template, slot views and crops and renders the
	 * preview.
	 */
	private class TaskReset extends AsyncTask<Void, Void, Void>{
		String type = "";
		
		public TaskReset(String type){
			this.type=type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg != null)
				waitDlg.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			if(type.equals("option")){
				String sLocalPath = GlobalConst.DIAGONAL_LAYOUT_DIR;
				GlobalFunction.MakeDirectory(sLocalPath);
				String sLayoutFileName = currentFrame.layoutXml;
				File layoutFile = new File(sLocalPath+sLayoutFileName);
				// The layout file is downloaded only when absent.
				if ( !layoutFile.exists() )
				{
					String sRemotePath = Utils.getServer(DiagonalEditActivity.this)+"download/diagonal_s1/layout/"+sLayoutFileName;
					Utils.downloadFile(sRemotePath, sLocalPath+sLayoutFileName);
				}
				
				mPageTemplate.resetLayout(DiagonalEditActivity.this, currentFrame.layoutXml);
				
				
				// Photo list resized to the new slot count: 2 photos and 3 slots adds one null,
				// and 4 photos and 3 slots removes the one at index 3. An empty list is left as
				// is.
				currentFrame.photoCount = mPageTemplate.mListImageFrame.size();
				if(!currentFrame.m_vtPhotoFiles.isEmpty()){
					if(currentFrame.photoCount > currentFrame.m_vtPhotoFiles.size()){
						for(int i=currentFrame.m_vtPhotoFiles.size(); i<currentFrame.photoCount; i++){
							currentFrame.m_vtPhotoFiles.add(null);
						}
					}else if(currentFrame.photoCount <= currentFrame.m_vtPhotoFiles.size()){
						for(int i = currentFrame.m_vtPhotoFiles.size()-1; i >= currentFrame.photoCount; i--){
							currentFrame.m_vtPhotoFiles.remove(i);
						}
					}
				}
				
				// Each photo's edit info is reset and a clone of each non-null photo goes into
				// mPhotoList.
				mPageTemplate.mPhotoList.clear();
				for (ImageFile tmpFile : currentFrame.m_vtPhotoFiles)
				{
					if (tmpFile == null) continue;
					tmpFile.resetEditInfo();
					mPageTemplate.mPhotoList.add(tmpFile.clonePhotoframe());
				}
				
				for(int i=0; i<mPageTemplate.mListIconFrame.size(); i++){
					DiagonalPageTemplate.IconFrame iconFrame = mPageTemplate.mListIconFrame.get(i);
					String sFullPath = GlobalConst.DIAGONAL_ICON_DIR+iconFrame.filename;
					String sRemotePath = Utils.getServer(DiagonalEditActivity.this)+"download/diagonal_s1/icon/"+iconFrame.filename;
					File logFile	= new File(sFullPath);
					if(!logFile.exists())
					{
						Utils.downloadFile(sRemotePath, sFullPath);
					}

				}
				
				

				// Same design match as in TaskDownloadIcon, rebuilding the template from the
				// matched design.
				ArrayList<DesignInfo> designList = DiagonalFrameServerXML.getProductList(DiagonalEditActivity.this, true);
				for(int i=0; i<designList.size(); i++){
					if(designList.get(i).book_content.equals(currentFrame.bookContent)&&designList.get(i).items.get(0).type.equals(currentFrame.type)){
						currentFrame.m_Design =designList.get(i);
						mPageTemplate = currentFrame.initFrame(DiagonalEditActivity.this);
						break;
					}
				}
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (waitDlg != null)
				waitDlg.dismiss();
			
		
			// Built again here on the UI thread, so this template is the one reset and rendering
			// use; for "layout" this is the only rebuild, since the background step does nothing
			// for that type.
			mPageTemplate = currentFrame.initFrame(DiagonalEditActivity.this);
			// Both branches reset the slots and crops; only option changes also refresh the option
			// bar.
			if(type.equals("layout")){
				reset();
				setRectSelectedImage();
			}else{
				reset();
				setRectSelectedImage();
				setOption();
			}
			
			new TaskSetBitmap().execute();
			
		}
	}
	/**
	 * Loads data for a chooser in the background and then shows it: the option dialog for "option"
	 * and the design dialog for any other type. A dirty result updates currentFrame and starts
	 * TaskReset with the same type.
	 */
	private class TaskChange extends AsyncTask<Void, Void, Void>
	{
		String type = "";
		ArrayList<DesignInfo> designList;
		LinkedHashMap<String, ArrayList<DesignItem>> layoutMap;

		public TaskChange(String type){
			this.type=type;
		}
		@Override
		public void onPreExecute()
		{
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if(type.equals("option")){
				designList = DiagonalFrameServerXML.getProductList(DiagonalEditActivity.this, false);
			}else if(type.equals("layout")){
				layoutMap = DiagonalFrameServerXML.getLayoutList(DiagonalEditActivity.this, true);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			if (isCancelled()) return;
			if (waitDlg != null)
				waitDlg.dismiss();

			if(type.equals("option")){
				// The dialog fields refer to the same photo list and slot list objects this screen
				// uses.
				DiagonalOptionDlg dlg = new DiagonalOptionDlg(DiagonalEditActivity.this);
				dlg.arrOptionList = DiagonalFrameServerXML.getOptionList(DiagonalEditActivity.this,false);
				dlg.bookContent = currentFrame.bookContent;
				dlg.direction = currentFrame.direction;
				dlg.size =currentFrame.size;
				dlg.option =currentFrame.option;
				dlg.type =currentFrame.type;
				dlg.price =currentFrame.price;
				dlg.aryImageFiles = currentFrame.m_vtPhotoFiles;
				dlg.mListImageFrame = mPageTemplate.mListImageFrame;
				dlg.pageWidth = mPageTemplate.getPageWidth(currentFrame.direction);
				dlg.pageHeight = mPageTemplate.getPageHeight(currentFrame.direction);

			
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						DiagonalOptionDlg dlg = (DiagonalOptionDlg)(dialog);
						if(dlg.mIsDirty){
							currentFrame.direction = dlg.direction;
							currentFrame.size =dlg.size;
							currentFrame.option =dlg.option;
							currentFrame.type =dlg.type;
							currentFrame.price =dlg.price;
							
							// The layout file depends only on whether the chosen type is "mat".
							if(dlg.type.equals("mat")){
								currentFrame.layoutXml = "a1_wood_diagona_layout002.xml";
							}else{
								currentFrame.layoutXml = "a1_wood_diagona_layout001.xml";
							}
							
							new TaskReset(TaskChange.this.type).execute();
						}
					}
				});
				dlg.show();
				// Set after show: x 0, y at screen height minus 310dp, and full screen width.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				layoutParams.copyFrom(dlg.getWindow().getAttributes());
				layoutParams.x = 0;
				layoutParams.y = Utils.getScreenHeight(DiagonalEditActivity.this)  - Utils.convertDipToPixels(DiagonalEditActivity.this, 310);
				layoutParams.width = Utils.getScreenWidth(DiagonalEditActivity.this);
				dlg.getWindow().setAttributes(layoutParams);
				
				
			}else{
				
				DiagonalDesignDlg dlg = new DiagonalDesignDlg(DiagonalEditActivity.this);
				dlg.direction=currentFrame.direction;
				dlg.layoutMap=layoutMap;

			
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						DiagonalDesignDlg dlg = (DiagonalDesignDlg)(dialog);
						if(dlg.mIsDirty){
							// The layout choice is stored both on the frame and on the first item
							// of its design.
							currentFrame.layoutXml = dlg.layoutXml;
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
	 * Converts each photo's crop into an image rectangle in template units, stores the order with
	 * addDiagonalToCart, then writes a preview PNG named by the returned cart index. Every photo
	 * must be non-null, which saveToCart checks before starting this task.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DbAdapter dbAdapter = new DbAdapter(DiagonalEditActivity.this);
			dbAdapter.open();
			
			
			for(int i=0; i<currentFrame.m_vtPhotoFiles.size(); i++){
				ImageFile file = currentFrame.m_vtPhotoFiles.get(i);
				float fImgAreaWidth = 0;
				float fImgAreaHeight = 0;
				float fImagePaneWidth = 0f;
				float fImagePaneHeight = 0f;
				float framePaneWidth = 0f;
				float framePaneHeight = 0f;

				if(currentFrame.direction.equals("width")){
					fImgAreaWidth = mPageTemplate.mListImageFrame.get(i).height;
					fImgAreaHeight = mPageTemplate.mListImageFrame.get(i).width;
				}else{
					fImgAreaWidth = mPageTemplate.mListImageFrame.get(i).width;
					fImgAreaHeight = mPageTemplate.mListImageFrame.get(i).height;
				}
				//크롭 영역의 크기
				framePaneWidth = file.mCropRight - file.mCropLeft;
				framePaneHeight = file.mCropBottom - file.mCropTop;


				//크롭 영역 대비 사진틀의 비율
				float fDivRatioW = fImgAreaWidth / framePaneWidth;
				float fDivRatioH = fImgAreaHeight / framePaneHeight;



				//이미지 자체의 크기
				fImagePaneWidth = file.mWidth;
				fImagePaneHeight = file.mHeight;

				// In the "width" direction the image width and height are used unswapped whatever
				// the rotation.
				if(currentFrame.direction.equals("width")){
					file.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - (file.mCropLeft*fDivRatioW);
					file.mImageRight = file.mImageLeft + fImagePaneWidth*fDivRatioW;

					file.mImageTop = mPageTemplate.mListImageFrame.get(i).y - (file.mCropTop*fDivRatioH);
					file.mImageBottom = file.mImageTop + fImagePaneHeight*fDivRatioH;
				}else{
					// m_nRotation % 180 == 0 covers 0 and 180, which keep width and height as they
					// are.
					if(file.m_nRotation % 180 == 0){
						file.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - (file.mCropLeft*fDivRatioW);
						file.mImageRight = file.mImageLeft + fImagePaneWidth*fDivRatioW;

						file.mImageTop = mPageTemplate.mListImageFrame.get(i).y - (file.mCropTop*fDivRatioH);
						file.mImageBottom = file.mImageTop + fImagePaneHeight*fDivRatioH;
					}else{
						// 90도 회전한 경우 가로, 세로를 바꾼다.
						file.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - (file.mCropLeft*fDivRatioW);
						file.mImageRight = file.mImageLeft + fImagePaneHeight*fDivRatioW;

						file.mImageTop = mPageTemplate.mListImageFrame.get(i).y - (file.mCropTop*fDivRatioH);
						file.mImageBottom = file.mImageTop + fImagePaneWidth*fDivRatioH;
					}
				}
			}
			// Passes the current index and keeps the returned one, so the PNG below and any later
			// save use that index.
			m_lCartidx = dbAdapter.addDiagonalToCart(m_lCartidx, currentFrame, currentFrame.m_vtPhotoFiles);
			
			dbAdapter.close();
			
			
			// If getDiagonalBitmap returns null, getWidth throws and the catch below absorbs it,
			// so no PNG is written, while the database row is already stored.
			try
			{			
				
				String sShadow = DiagonalFrameServerXML.getFile(currentFrame.size, currentFrame.type, currentFrame.direction,currentFrame.option, DiagonalEditActivity.this);
				Bitmap bitmap = getDiagonalBitmap(1, DiagonalEditActivity.this, mPageTemplate, currentFrame.m_vtPhotoFiles, sShadow, currentFrame.size, currentFrame.direction);
			
				// Long side capped at 800 pixels before encoding.
				if(Math.max(bitmap.getWidth(), bitmap.getHeight())>800){
					bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
				}
				File outFile = new File(GlobalFunction.getDiagonalSkinByCartIdx(m_lCartidx));
				FileOutputStream fos = new FileOutputStream(outFile);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				
				
				fos.flush();
				fos.close();


			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (waitDlg != null)
				waitDlg.dismiss();

			if (isCancelled())
				return;

			// mIsDirty on the dialog sends the user to the cart; otherwise editing continues.
			CartConfirmDlg dlg = new CartConfirmDlg(DiagonalEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {

					if (((CartConfirmDlg)dialog).mIsDirty)
					{
						Intent i = new Intent(DiagonalEditActivity.this, CartActivity.class);
						startActivity(i);
						finish();
						overridePendingTransition(0, 0);
					}
					
				}
				
			});
			
		}
	}
	
	/**
	 * Saves only when there is one photo per slot and none is null; otherwise the same empty-slot
	 * toast is shown and nothing is written.
	 */
	private void saveToCart(){
		
		if(currentFrame.m_vtPhotoFiles.size() == mPageTemplate.mListImageFrame.size()){
			for(int i=0; i<currentFrame.m_vtPhotoFiles.size(); i++){
				if(currentFrame.m_vtPhotoFiles.get(i)==null){
					Toast.makeText(DiagonalEditActivity.this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			new TaskSaveToCart().execute();
		}else{
			Toast.makeText(DiagonalEditActivity.this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
}
