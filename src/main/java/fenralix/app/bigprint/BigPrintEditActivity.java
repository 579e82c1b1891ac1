/*
 * Drives the editing screen for a single big-print product: it sizes an on-screen preview to the
 * chosen print size and orientation, overlays tappable frame outlines from the page template, and
 * renders the composed page in the background. Photo slots are filled or edited by launching
 * picker and editor screens, whose results come back through onActivityResult and trigger a
 * re-render. Design, background, layout and option changes follow a fixed chain: TaskChange
 * fetches choices, a dialog collects one, TaskReset downloads the needed files and rebuilds the
 * template, then reset and TaskSetBitmap refresh the view. Saving computes each photo's placement,
 * writes a cart row, then stores a downscaled PNG preview named after the returned cart index. The
 * static template, the selected index and the photo list are shared by all of these steps.
 */
package fenralix.app.bigprint;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.BigPrintDesignDlg;
import fenralix.app.dialog.BigPrintOptionDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class BigPrintEditActivity extends BaseActivity implements OnClickListener {

	/**
	 * Product being edited, received as a serialized intent extra; its photo list is indexed in
	 * parallel with the template's image frames.
	 */
	BigPrintInfo currentBigPrint;

	/**
	 * Cart row index; 0 means the print is not yet in the cart, and a positive value makes
	 * setImageList validate files instead of initialising crops and makes saving update that row.
	 */
	private long m_lCartidx = 0;
	boolean m_bFromCart;

	/**
	 * Scale factors from template page units to preview pixels, recomputed by reset whenever the
	 * size, orientation or template changes.
	 */
	private float m_nWRate = 1f, m_nHRate = 1f;
	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;

	/**
	 * Static template shared with other screens; reset reads it without a null check, so it must
	 * already hold a template when onCreate runs.
	 */
	public static BigPrintPageTemplate mPageTemplate = null;
	/**
	 * Index of the highlighted frame, or -1 when none is selected.
	 */
	private int m_nSelImgIdx = -1;
	/**
	 * True while the frame at m_nSelImgIdx shows the highlighted border; a second tap on that
	 * frame clears it and deselects.
	 */
	private boolean m_bImageSelect = false;

	private boolean m_paperType = true;

	/**
	 * Request codes that let onActivityResult tell an edited photo from a newly chosen one.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigprint_edit);

		currentBigPrint = (BigPrintInfo) getIntent().getSerializableExtra("BigPrint");
		// The assignment inside the condition stores the flag and tests it at once; when opened
		// from the cart, the book number doubles as the cart index.
		if( m_bFromCart = getIntent().getBooleanExtra("fromcart", false) )
			m_lCartidx	= currentBigPrint.m_nBookNo;
		initView();

		// Photo crops must be set up before the first render, because TaskSetBitmap draws the
		// photo list as it stands.
		setImageList();

		new TaskSetBitmap().execute();
	}

	@Override
	public void onTrimMemory(int level) {
		// When the UI is hidden the print is saved to the cart automatically unless the preference
		// has been turned off; the default is on.
		if(level == TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			if( pref.getBoolean("edit_auto_save_check", true))
				saveToCart();
		}
	}

	private void initView() {

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.imageSave).setOnClickListener(this);
		findViewById(R.id.layoutPhotoChangeMenu).setOnClickListener(this);
		findViewById(R.id.layoutDesignChangeMenu).setOnClickListener(this);
		findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
		findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);
		findViewById(R.id.layoutDesignChange).setOnClickListener(this);
		findViewById(R.id.layoutBackgroundChange).setOnClickListener(this);
		findViewById(R.id.layoutLayoutChange).setOnClickListener(this);
		findViewById(R.id.imageOption).setOnClickListener(this);

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout)findViewById(R.id.reImageFrame);

		reset();
	}
	/**
	 * Clears the selection, refreshes the option labels, fits the preview frame into the screen
	 * area left after fixed margins, and rebuilds one tappable overlay per template image frame.
	 */
	private void reset() {

		m_nSelImgIdx = -1;


		setOption();

		// Frame 크기 계산
		float nMaxImageWidth = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 48);
		float nMaxImageHeight = (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 180)) - Utils.convertDipToPixels(this, 48);

		// 프리뷰 이미지 폭, 높이조절
		float nImageWidth = 0, nImageHeight = 0;

		// Picks a nominal preview size for each print size and orientation; the long side is
		// always 800, and the short side is 580, 588 or 592 depending on the size.
		if (currentBigPrint.size == 0) {
			if (currentBigPrint.direction.equals("width")) {
				nImageWidth = 800.0f;
				nImageHeight = 580.0f;
			} else {
				nImageWidth = 580.0f;
				nImageHeight = 800.0f;
			}
		} else if (currentBigPrint.size == 1) {
			if (currentBigPrint.direction.equals("width")) {
				nImageWidth = 800.0f;
				nImageHeight = 588.0f;
			} else {
				nImageWidth = 588.0f;
				nImageHeight = 800.0f;
			}
		} else {
			if (currentBigPrint.direction.equals("width")) {
				nImageWidth = 800.0f;
				nImageHeight = 592.0f;
			} else {
				nImageWidth = 592.0f;
				nImageHeight = 800.0f;
			}
		}

		// 화면 비율에 맞춰 프리뷰 크기를 맞춤
		if (nMaxImageHeight/nMaxImageWidth > nImageHeight/nImageWidth) {
			// Fits the nominal aspect inside the available area: for an area of 1032 by 1500 and
			// 800 by 580, 1500/1032 = 1.45 exceeds 0.725, so the width stays 1032 and the height
			// becomes 1032 × 0.725 = 748.2.
			nMaxImageHeight = nMaxImageWidth*(nImageHeight/nImageWidth);
		} else {
			// Otherwise the area is relatively wider than the print, so the height is kept and the
			// width is derived from it.
			nMaxImageWidth = nMaxImageHeight/(nImageHeight/nImageWidth);
		}

		// Offsets that shift the overlays inward from the preview's edge, scaled with the preview;
		// for example 1032/800 × 27 = 34.8 px.
		float ax = 0, ay = 0;

		if (currentBigPrint.size == 0) {
			if (currentBigPrint.direction.equals("width")) {
				// Each rate maps the template page width onto the inner part of the nominal
				// preview: with a width of 1032 it is 1032/800 × 746 divided by the page width,
				// and the height rate is calculated the same way.
				m_nWRate = nMaxImageWidth/800.0f*746.0f/mPageTemplate.getPageWidth();
				m_nHRate = nMaxImageHeight/580.0f*527.0f/mPageTemplate.getPageHeight();
				ax = nMaxImageWidth/nImageWidth*27.0f;
				ay = nMaxImageHeight/nImageHeight*26.5f;
			} else {
				m_nWRate = nMaxImageWidth/580.0f*527.0f/mPageTemplate.getPageWidth();
				m_nHRate = nMaxImageHeight/800.0f*746.0f/mPageTemplate.getPageHeight();
				ax = nMaxImageWidth/nImageWidth*26.5f;
				ay = nMaxImageHeight/nImageHeight*27.0f;
			}
		}else if (currentBigPrint.size == 1) {
			if (currentBigPrint.direction.equals("width")) {
				m_nWRate = nMaxImageWidth/800.0f*716.0f/mPageTemplate.getPageWidth();
				m_nHRate = nMaxImageHeight/588.0f*506.0f/mPageTemplate.getPageHeight();
				ax = nMaxImageWidth/nImageWidth*42.0f;
				ay = nMaxImageHeight/nImageHeight*41.0f;
			} else {
				m_nWRate = nMaxImageWidth/588.0f*506.0f/mPageTemplate.getPageWidth();
				m_nHRate = nMaxImageHeight/800.0f*716.0f/mPageTemplate.getPageHeight();
				ax = nMaxImageWidth/nImageWidth*41.0f;
				ay = nMaxImageHeight/nImageHeight*42.0f;
			}
		}else {
			if (currentBigPrint.direction.equals("width")) {
				m_nWRate = nMaxImageWidth/800.0f*688.0f/mPageTemplate.getPageWidth();
				m_nHRate = nMaxImageHeight/592.0f*484.0f/mPageTemplate.getPageHeight();
				ax = nMaxImageWidth/nImageWidth*56.0f;
				ay = nMaxImageHeight/nImageHeight*54.0f;
			} else {
				m_nWRate = nMaxImageWidth/592.0f*484.0f/mPageTemplate.getPageWidth();
				m_nHRate = nMaxImageHeight/800.0f*688.0f/mPageTemplate.getPageHeight();
				ax = nMaxImageWidth/nImageWidth*54.0f;
				ay = nMaxImageHeight/nImageHeight*56.0f;
			}
		}

		// Frame 크기 변경
		RelativeLayout reFrame = (RelativeLayout)findViewById(R.id.reFrame);
		// Resizes the container that holds both the rendered bitmap and the overlays, so the two
		// share one coordinate space.
		LayoutParams params = (LayoutParams) reFrame.getLayoutParams();
		params.width = (int)nMaxImageWidth;
		params.height = (int)nMaxImageHeight;

		reFrame.setLayoutParams(params);

		// Old overlays are removed first so a layout change does not leave stale tap targets
		// behind.
		reImageFrame.removeAllViews();


		// With a single frame no overlay is added; the photo menu actions then use index 0
		// directly.
		if( mPageTemplate.mListImageFrame.size() == 1 )
		{
			return;
		}
		// 영역을 표시
		for (int i=0; i<mPageTemplate.mListImageFrame.size(); i++)
		{

			//  viewport 를 추가
			float w = mPageTemplate.mListImageFrame.get(i).width*m_nWRate;
			float h = mPageTemplate.mListImageFrame.get(i).height*m_nHRate;
			// Frame coordinates in template units are converted to pixels with the rates and then
			// moved by the edge offsets.
			float x = mPageTemplate.mListImageFrame.get(i).x*m_nWRate + ax;
			float y = mPageTemplate.mListImageFrame.get(i).y*m_nHRate +ay;

			ImageView image = new ImageView(this);

			reImageFrame.addView(image);

			params = (LayoutParams) image.getLayoutParams();
			params.width = (int)w;
			params.height = (int)h;
			params.leftMargin = (int)x;
			params.topMargin = (int)y;

			image.setLayoutParams(params);
			// The tag stores the frame index that onImageLisntener reads back, so the order of the
			// children matches the template's frame order.
			image.setTag( i );
			image.setOnClickListener(onImageLisntener);
		}
	}

	private void setOption() {
		// Maps the paper key returned for the option to its display label, and then fills the
		// size, paper, option name and price labels; the price is shown with grouping separators,
		// so 35000 appears as 35,000.
		HashMap<String,String> paperHash = new HashMap();
		paperHash.put( "paper", "인화지");
		paperHash.put( "canvas", "캔버스");

		((TextView) findViewById(R.id.txtSize)).setText( GlobalFunction.getBigPrintSizeStr(currentBigPrint.size) );
		((TextView) findViewById(R.id.txtPaper)).setText(" / " + paperHash.get(GlobalFunction.getBigPrintPaper(currentBigPrint.option)));
		((TextView) findViewById(R.id.txtOption)).setText(" / "+ BigPrintServerXML.getName(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size), GlobalFunction.getBigPrintPaper(currentBigPrint.option), currentBigPrint.direction, currentBigPrint.option, this) );
		((TextView) findViewById(R.id.txtPrice)).setText(String.format("%,d", currentBigPrint.price) + "원");

	}

	/**
	 * For a print reopened from the cart, every stored photo must still exist on disk; on the
	 * first missing file an alert is shown, and dismissing it returns to the cart and closes this
	 * screen.
	 */
	private void setImageList()
	{
		if( m_lCartidx > 0 )
		{
			for( ImageFile imgFile : currentBigPrint.m_vtPhotoFiles ) {
				if(!imgFile.isFileExist()) {
					AlertDlg alert = new AlertDlg(this, "사용할 이미지가 삭제되었거나 이동되어 사용하실수 없습니다.\n장바구니에 있는 대형출력을 삭제하시고 새롭게 편집해 주십시오.");
					alert.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(BigPrintEditActivity.this, CartActivity.class);
							startActivity(intent);

							finish();

							overridePendingTransition(0, 0);
						}

					});
					alert.show();

					// Returns after the first missing file so only one alert is shown.
					return;
				}
			}
		}else {
			// A new print has fresh photos that still need rotation and an initial crop matched to
			// their frames.
			setRectSelectedImage();
		}
	}


	/**
	 * Loads the gallery list if it is empty, then gives every non-null photo its rotation, pixel
	 * size and a crop rectangle with the aspect of the frame at the same index.
	 */
	private void setRectSelectedImage()
	{
		if( GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)
		{
			GalleryContents.initGalleryList(this);
		}

		for( int i = 0; i < currentBigPrint.m_vtPhotoFiles.size(); i++ )
		{
			ImageFile imgFile = currentBigPrint.m_vtPhotoFiles.get(i);
			if( imgFile != null )
			{
				imgFile.setInitRotationAndImageSize();
				// The crop is computed from the frame size in template units, so the photo list
				// must not be longer than the frame list.
				imgFile.setCropRect( mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height);
			}
		}
	}

	/**
	 * Saves only when every frame has a photo: the list must have one entry per frame and no entry
	 * may be null; otherwise a toast asks the user to fill every frame.
	 */
	private void saveToCart() {
		if( currentBigPrint.m_vtPhotoFiles.size() == mPageTemplate.mListImageFrame.size() )
		{

			for( int i = 0; i < currentBigPrint.m_vtPhotoFiles.size(); i++ )
			{
				if( currentBigPrint.m_vtPhotoFiles.get(i) == null )
				{
					Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			new TaskSaveToCart().execute();
		}
		else
			Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancelled or failed results are ignored. Both request types write into the slot at
	 * m_nSelImgIdx and then re-render.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if( resultCode != RESULT_OK )
			return;

		if( requestCode == REQ_CODE_EDIT_IMAGE )
		{
			ImageFile inFile = (ImageFile) data.getSerializableExtra("key_param1");

			if( inFile != null )
			{
				// The editor returns the same photo with its changes, including any new crop, so
				// it directly replaces the slot.
				currentBigPrint.m_vtPhotoFiles.set(m_nSelImgIdx, inFile);

				new TaskSetBitmap().execute();
			}
		}
		else if( requestCode == REQ_CODE_CHANGE_IMAGE )
		{
			ImageFile inFile = (ImageFile) data.getSerializableExtra("SelFile");

			if( inFile != null )
			{
				inFile.setInitRotationAndImageSize();
				// A newly picked photo gets a crop that fits its frame before it is stored, just
				// as happens when the screen opens.
				inFile.setCropRect(mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height);

				// Pads the list with nulls so that set() can reach a slot beyond the current end,
				// for example index 2 in a list of size 1.
				while( currentBigPrint.m_vtPhotoFiles.size() <= m_nSelImgIdx )
					currentBigPrint.m_vtPhotoFiles.add(null);
				currentBigPrint.m_vtPhotoFiles.set(m_nSelImgIdx, inFile);

				new TaskSetBitmap().execute();
			}
		}
	}

	/**
	 * Asks for confirmation before leaving; the destination depends on whether editing started
	 * from the cart.
	 */
	@Override
	public void onBackPressed() {
		String str;
		if(m_bFromCart)
			str = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		else
			str = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
		Confirm2Dlg dlg = new Confirm2Dlg(this, str, "예", "아니오");
		dlg.show();

		dlg.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// mIsDirty is true only when the user confirmed; any other dismissal leaves the
				// user on this screen.
				if ( ((Confirm2Dlg)dialog).mIsDirty ) {
					if( m_bFromCart )
					{
						Intent intent = new Intent(BigPrintEditActivity.this, CartActivity.class);
						startActivity(intent);

						finish();

						overridePendingTransition(0, 0);
					}
					else
					{
						Intent intent = new Intent(BigPrintEditActivity.this, BigPrintDesignSelectActivity.class);
						// Goes back to design selection with the same product size, and category 0
						// for width orientation or 1 for any other orientation.
						intent.putExtra("Product", currentBigPrint.size);
						if (currentBigPrint.direction.equals("width"))
							intent.putExtra("category", 0);
						else
							intent.putExtra("category", 1);
						startActivity(intent);

						finish();

						overridePendingTransition(0, 0);

						// Clears the shared thumbnail selection so the next picker session starts
						// empty.
						PhotoImageContents.selectedThumbIds.clear();
					}
				}

			}

		});
	}

	/**
	 * Saves the print in the background behind a non-cancellable loading dialog, then offers to go
	 * to the cart.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait != null )
				m_dlgWait.dismiss();

			m_dlgWait = new LoadingDialog(BigPrintEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The database is opened and closed inside the background call, so the insert runs off
			// the UI thread.
			DbAdapter dba = new DbAdapter(BigPrintEditActivity.this);
			dba.open();

			// 사진틀 기준으로 이미지 좌표(left, top, right, bottom) 계산
			for( int i = 0; i < currentBigPrint.m_vtPhotoFiles.size(); i++ )
			{
				ImageFile file = currentBigPrint.m_vtPhotoFiles.get(i);

				float cropW = file.mCropRight- file.mCropLeft;
				float cropH = file.mCropBottom - file.mCropTop;

				// Zoom is frame size divided by crop size; with a frame at x 100 and width 400 and
				// a crop from 50 to 250, zoomH is 2, the image left edge is 100 − 50 × 2 = 0, and
				// an image 1000 wide ends at 2000.
				float zoomH = mPageTemplate.mListImageFrame.get(i).width / cropW;
				float zoomV = mPageTemplate.mListImageFrame.get(i).height / cropH;

				file.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - file.mCropLeft * zoomH;
				file.mImageRight = file.mImageLeft + file.mWidth * zoomH;
				file.mImageTop = mPageTemplate.mListImageFrame.get(i).y - file.mCropTop*zoomV;
				file.mImageBottom = file.mImageTop + file.mHeight * zoomV;
			}

			// The returned index replaces m_lCartidx, so a later save updates the same row instead
			// of adding another.
			m_lCartidx = dba.addBigPrintToCart(m_lCartidx, currentBigPrint, currentBigPrint.m_vtPhotoFiles);

			dba.close();

			try {

				String art = BigPrintServerXML.getFile(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size), GlobalFunction.getBigPrintPaper(currentBigPrint.option), currentBigPrint.direction, currentBigPrint.option, BigPrintEditActivity.this);
				// Renders the page in mode 2 for the cart preview; the on-screen preview uses mode
				// 1.
				Bitmap viewBitmap = GlobalFunction.getBigPrintBitmap(2, BigPrintEditActivity.this, mPageTemplate, currentBigPrint.m_vtPhotoFiles, art, currentBigPrint.option, currentBigPrint.size);

				Bitmap resizeBitmap = null;
				// Limits the longer side to 800 px before saving; smaller bitmaps are written
				// unchanged.
				if( Math.max(viewBitmap.getWidth(), viewBitmap.getHeight()) > 800 )
				{
					resizeBitmap = Utils.zoomBitmapLimitWH(viewBitmap, 800);
				}
				else
					resizeBitmap = viewBitmap;

				// The preview file is named from the cart index, which is why the database insert
				// must happen first.
				File file = new File( GlobalFunction.getBigPrintSkinByCartIdx(m_lCartidx));
				FileOutputStream out = new FileOutputStream(file);
				try {
					resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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

			// The dialog is dismissed and cleared before the result is handled, so it never stays
			// on screen.
			m_dlgWait.dismiss();
			m_dlgWait = null;

			if (isCancelled()) {
				return;
			}

			// Confirming the dialog moves to the cart; any other dismissal keeps the user editing.
			CartConfirmDlg confirm = new CartConfirmDlg(BigPrintEditActivity.this, "장바구니에 저장이 완료되었습니다");
			confirm.show();
			confirm.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if ( ((CartConfirmDlg)dialog).mIsDirty ) {
						Intent intent = new Intent(BigPrintEditActivity.this, CartActivity.class);
						startActivity(intent);

						finish();

						overridePendingTransition(0, 0);
					}
				}

			});

		}
	}

	/**
	 * Renders the current template and photos into one preview bitmap off the UI thread and shows
	 * it when done.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap = null;

		protected void onPreExecute() {
			super.onPreExecute();
			if( waitDlg != null )
				waitDlg.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				String art = BigPrintServerXML.getFile(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size), GlobalFunction.getBigPrintPaper(currentBigPrint.option), currentBigPrint.direction, currentBigPrint.option, BigPrintEditActivity.this);
				// Any exception or out-of-memory error leaves the bitmap null, and the previous
				// preview stays on screen.
				bitmap = GlobalFunction.getBigPrintBitmap(1, BigPrintEditActivity.this, mPageTemplate, currentBigPrint.m_vtPhotoFiles, art, currentBigPrint.option, currentBigPrint.size);


			} catch (Exception e) {

				e.printStackTrace();
			}catch (OutOfMemoryError e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if( waitDlg != null )
				waitDlg.dismiss();

			// A recycled bitmap is never shown.
			if(bitmap != null && !bitmap.isRecycled() )
				ivPhoto.setImageBitmap(bitmap);
		}
	}


	/**
	 * Handles taps on the frame overlays: it toggles the selection and, when the tapped slot is
	 * empty, opens the photo picker for it.
	 */
	OnClickListener onImageLisntener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = (Integer)v.getTag();

			// Toggles the selection; for a frame that was already selected this deselects it and
			// sets the index to -1.
			setImageSelectState(index);

			// 빈사진인 경우 선택하는 경우
			if( index >= currentBigPrint.m_vtPhotoFiles.size() || currentBigPrint.m_vtPhotoFiles.get(index) == null )
			{
				// When the first toggle deselected the frame, a second call selects it again so
				// the picker result has a valid slot.
				if( m_nSelImgIdx < 0 )
					setImageSelectState(index);
				if (mPageTemplate.mListImageFrame == null)
					return;

				// Drops the last three characters of the option's size text and splits the rest on
				// x into two numbers.
				String sizeStr = BigPrintServerXML.arrOptionList.get(currentBigPrint.size).sizeInfo;
				sizeStr = sizeStr.substring( 0, sizeStr.length()-3);
				String sizes[] = sizeStr.split("x");
				float sX = Float.parseFloat(sizes[0]);
				float sY = Float.parseFloat(sizes[1]);

				// Orders the two values to match the orientation: width puts the larger first, and
				// any other direction puts the smaller first.
				if ( currentBigPrint.direction.equals("width") ) {
					if ( !(sX > sY) ) {
						float temp = sX;
						sX = sY;
						sY = temp;
					}
				} else {
					if ( sX > sY ) {
						float temp = sX;
						sX = sY;
						sY = temp;
					}
				}
				// With 200 and 300 in width orientation the values swap, so this produces 300/25.4
				// and 200/25.4, about 11.81x7.87.
				sizeStr = sX/25.4 + "x" + sY/25.4;


				// Minimum photo width and height in pixels for this frame, passed to the picker
				// along with the value 150 and the page and frame sizes.
				int minWidth = GlobalFunction.getLimitWidthPX(150,
						mPageTemplate.getPageWidth(),
						mPageTemplate.getPageHeight(),
						sizeStr,
						mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
						mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

				int minHeight = GlobalFunction.getLimitHeightPX(150,
						mPageTemplate.getPageWidth(),
						mPageTemplate.getPageHeight(),
						sizeStr,
						mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
						mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

				PhotoImageContents.selectedThumbIds.clear();
				Intent intent = new Intent(BigPrintEditActivity.this, SelectMainActivity.class);
				intent.putExtra("IMG_COUNT", 1);
				intent.putExtra("CHANGE_PHOTO", true);
				intent.putExtra("MIN_WIDTH", minWidth);
				intent.putExtra("MIN_HEIGHT", minHeight);
				// The picker also accepts photos below the minimum.
				intent.putExtra("ALLOW_LOW", true);

				BigPrintEditActivity.this.startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);

				closeMenu();

			}
		}
	};

	/**
	 * Updates the selected index and the borders of every overlay; selecting a different index
	 * always highlights it, while selecting the same index again flips between highlighted and
	 * deselected.
	 */
	private void setImageSelectState(int index)
	{
		if(index != m_nSelImgIdx)
		{
			m_bImageSelect = false;
			m_nSelImgIdx = index;
		}

		for( int i = 0; i < reImageFrame.getChildCount(); i++ )
		{
			if( i == m_nSelImgIdx)
			{
				// The flag records whether the selected frame is highlighted, so the same index
				// alternates on each call.
				if( !m_bImageSelect )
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


	@Override
	public void onClick(View v)
	{
		// Routes toolbar, menu and option taps; the change actions run TaskChange with a type
		// string that later decides what TaskReset rebuilds.
		switch(v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;

		case R.id.btnNext:
		case R.id.imageSave:
			saveToCart();
			break;

		case R.id.btnBottomNext:
			saveToCart();
			break;

		case R.id.layoutPhotoEdit:  // 사진편집
		{
			if (mPageTemplate.mListImageFrame == null)
				return;

			// With several frames a selection is required; with a single frame, slot 0 is used
			// without asking.
			if( mPageTemplate.mListImageFrame.size() != 1 )
			{
				if( m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size() )
				{
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
				m_nSelImgIdx = 0;
			// Builds the same size text and minimum dimensions as the empty-frame tap path, so the
			// editor enforces the same limits.
			String sizeStr = BigPrintServerXML.arrOptionList.get(currentBigPrint.size).sizeInfo;
			sizeStr = sizeStr.substring( 0, sizeStr.length()-3);
			String sizes[] = sizeStr.split("x");
			float sX = Float.parseFloat(sizes[0]);
			float sY = Float.parseFloat(sizes[1]);

			if ( currentBigPrint.direction.equals("width") ) {
				if ( !(sX > sY) ) {
					float temp = sX;
					sX = sY;
					sY = temp;
				}
			} else {
				if ( sX > sY ) {
					float temp = sX;
					sX = sY;
					sY = temp;
				}
			}
			sizeStr = sX/25.4 + "x" + sY/25.4;

			int minWidth = GlobalFunction.getLimitWidthPX(150,
					mPageTemplate.getPageWidth(),
					mPageTemplate.getPageHeight(),
					sizeStr,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

			int minHeight = GlobalFunction.getLimitHeightPX(150,
					mPageTemplate.getPageWidth(),
					mPageTemplate.getPageHeight(),
					sizeStr,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

			Intent intent = new Intent(this, PhotoEditActivity.class);
			// Sends the current photo in the selected slot to the editor; the edited photo comes
			// back under the same key.
			intent.putExtra("key_param1", currentBigPrint.m_vtPhotoFiles.get(m_nSelImgIdx));
			intent.putExtra("MIN_WIDTH", minWidth);
			intent.putExtra("MIN_HEIGHT", minHeight);
			startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);

			closeMenu();
		}
			break;

		case R.id.layoutPhotoChange:   //사진변경
		{
			if (mPageTemplate.mListImageFrame == null)
				return;

			// Uses the same selection rule as photo editing, but opens the picker to replace the
			// photo.
			if( mPageTemplate.mListImageFrame.size() != 1 )
			{
				if( m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size() )
				{
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
				m_nSelImgIdx = 0;

			String sizeStr = BigPrintServerXML.arrOptionList.get(currentBigPrint.size).sizeInfo;
			sizeStr = sizeStr.substring( 0, sizeStr.length()-3);
			String sizes[] = sizeStr.split("x");
			float sX = Float.parseFloat(sizes[0]);
			float sY = Float.parseFloat(sizes[1]);

			if ( currentBigPrint.direction.equals("width") ) {
				if ( !(sX > sY) ) {
					float temp = sX;
					sX = sY;
					sY = temp;
				}
			} else {
				if ( sX > sY ) {
					float temp = sX;
					sX = sY;
					sY = temp;
				}
			}
			sizeStr = sX/25.4 + "x" + sY/25.4;

			int minWidth = GlobalFunction.getLimitWidthPX(150,
					mPageTemplate.getPageWidth(),
					mPageTemplate.getPageHeight(),
					sizeStr,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

			int minHeight = GlobalFunction.getLimitHeightPX(150,
					mPageTemplate.getPageWidth(),
					mPageTemplate.getPageHeight(),
					sizeStr,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width,
					mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

			// Clears the shared selection so the picker returns only the newly chosen photo.
			PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(this, SelectMainActivity.class);
			intent.putExtra("IMG_COUNT", 1);
			intent.putExtra("CHANGE_PHOTO", true);
			intent.putExtra("MIN_WIDTH", minWidth);
			intent.putExtra("MIN_HEIGHT", minHeight);
			intent.putExtra("ALLOW_LOW", true);

			startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);

			closeMenu();

		}
			break;

		case R.id.layoutDesignChange:  //  디자인변경
		{
			// After a change is started the popup menus close; results arrive through the dialog
			// that TaskChange opens.
			TaskChange taskChange = new TaskChange("design");
			taskChange.execute();

			closeMenu();
		}
			break;

		case R.id.layoutBackgroundChange:   // 배경화면 변경
		{
			TaskChange taskChange = new TaskChange("background");
			taskChange.execute();

			closeMenu();
		}
			break;

		case R.id.layoutLayoutChange:  //   레이아웃변경
		{
			TaskChange taskChange = new TaskChange("layout");
			taskChange.execute();

			closeMenu();
		}
			break;

		case R.id.imageOption:  //  옵션 변경
		{
			// The option change comes from the toolbar rather than the popups, so no menu is
			// closed here.
			TaskChange taskChange = new TaskChange("option");
			taskChange.execute();
		}
			break;

		case R.id.layoutPhotoChangeMenu:
		{
			// The photo and design popups are mutually exclusive: opening one hides the other and
			// turns its button into a close icon, and tapping again closes both.
			if( findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE  )
			{
				findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);

				((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource( R.drawable.bottom_photo2 );
				((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource( R.drawable.bottom_design2 );
			}
			else
			{
				findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);

				((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource( R.drawable.bottom_close2 );
				((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource( R.drawable.bottom_design2 );
			}

		}
			break;

		case R.id.layoutDesignChangeMenu:
		{
			if( findViewById(R.id.layoutChangePopup).getVisibility() == View.VISIBLE  )
			{
				findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);

				((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource( R.drawable.bottom_photo2 );
				((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource( R.drawable.bottom_design2 );
			}
			else
			{
				findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutChangePopup).setVisibility(View.VISIBLE);

				((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource( R.drawable.bottom_photo2 );
				((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource( R.drawable.bottom_close2 );
			}
		}
			break;
		}
	}


	/**
	 * Loads the choices for one kind of change off the UI thread, then shows a dialog whose
	 * confirmed result starts TaskReset with the same type.
	 */
	private class TaskChange extends AsyncTask<Void, Void, Void>  {
		LoadingDialog m_dlgLoading;
		String type = "";
		/**
		 * Holds only the choices that match the print's orientation.
		 */
		ArrayList<DesignItem> itemList = new ArrayList<DesignItem>();

		public TaskChange(String type) {
			this.type = type;
		}

		@Override
		public void onPreExecute() {
			m_dlgLoading = new LoadingDialog(BigPrintEditActivity.this);
			m_dlgLoading.setCancelable(false);
			m_dlgLoading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Options only need the product list refreshed; the option dialog reads that list
			// itself.
			if (type.equals("option")) {
				BigPrintServerXML.getProductList(BigPrintEditActivity.this);
			} else if (type.equals("design")) {
				BigPrintServerXML.getProductList(BigPrintEditActivity.this);

				// Each design of matching orientation becomes one item built from its first
				// entry's background, layout, decoration and thumbnail.
				for (int i=0; i<BigPrintServerXML.arrDesignList.size(); i++) {
					if (currentBigPrint.direction.equals(BigPrintServerXML.arrDesignList.get(i).direction)) {

						DesignItem item = new DesignItem();
						item.backXml = BigPrintServerXML.arrDesignList.get(i).items.get(0).background_xml;
						item.url = BigPrintServerXML.arrDesignList.get(i).items.get(0).thumb;
						item.direction = currentBigPrint.direction;
						item.bookContent = BigPrintServerXML.arrDesignList.get(i).book_content;
						item.designName = BigPrintServerXML.arrDesignList.get(i).name;
						item.layoutXml = BigPrintServerXML.arrDesignList.get(i).items.get(0).layout_xml;
						item.decoXml = BigPrintServerXML.arrDesignList.get(i).items.get(0).deco_xml;
						itemList.add(item);
					}
				}
			} else if (type.equals("background")) {
				BigPrintServerXML.getBackgroundList(BigPrintEditActivity.this);

				// Any type other than option, design or background is handled as a layout change.
				for (int i=0; i<BigPrintServerXML.backgroundList.size(); i++) {
					if (currentBigPrint.direction.equals(BigPrintServerXML.backgroundList.get(i).direction)) {
						itemList.add(BigPrintServerXML.backgroundList.get(i));
					}
				}
			} else {
				BigPrintServerXML.getLayoutList(BigPrintEditActivity.this);

				for (int i=0; i<BigPrintServerXML.layoutList.size(); i++) {
					if (currentBigPrint.direction.equals(BigPrintServerXML.layoutList.get(i).direction)) {
						itemList.add(BigPrintServerXML.layoutList.get(i));
					}
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled())
				return;

			// The loading dialog closes before the choice dialog opens.
			m_dlgLoading.dismiss();

			if (type.equals("option")) {
				BigPrintOptionDlg dlg = new BigPrintOptionDlg(BigPrintEditActivity.this);
				// The dialog edits a copy, so the current print changes only when the user
				// confirms.
				dlg.currentBigPrint = new BigPrintInfo();
				dlg.currentBigPrint.size = currentBigPrint.size;
				dlg.currentBigPrint.option = currentBigPrint.option;
				dlg.currentBigPrint.price = currentBigPrint.price;
				dlg.currentBigPrint.direction = currentBigPrint.direction;
				dlg.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						BigPrintOptionDlg dlg = (BigPrintOptionDlg) dialog;

						// Only size, option and price are copied back; the direction stays the
						// same.
						if (dlg.mIsDirty){
							currentBigPrint.size = dlg.currentBigPrint.size;
							currentBigPrint.option = dlg.currentBigPrint.option;
							currentBigPrint.price = dlg.currentBigPrint.price;
							TaskReset task = new TaskReset(type);
							task.execute();
						}
					}
				});
				dlg.show();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(dlg.getWindow().getAttributes());
				params.x = 0;
				// Places the option dialog near the bottom of the screen, 310 dp above the bottom
				// edge, at the full screen width.
				params.y = Utils.getScreenHeight(BigPrintEditActivity.this) - Utils.convertDipToPixels(BigPrintEditActivity.this, 310);
				params.width = Utils.getScreenWidth(BigPrintEditActivity.this);
				dlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
			} else {
				BigPrintDesignDlg dlg = new BigPrintDesignDlg(BigPrintEditActivity.this);
				dlg.type = type;
				dlg.itemList = itemList;
				dlg.direction = currentBigPrint.direction;
				dlg.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						BigPrintDesignDlg dlg = (BigPrintDesignDlg) dialog;

						if (dlg.mIsDirty) {
							if (type.equals("design")) {
								currentBigPrint.bookContent = dlg.bookContent;

								for (int i=0; i<BigPrintServerXML.arrDesignList.size(); i++) {
									// The chosen design is looked up by its content key, and its
									// first entry supplies the new layout, background and
									// decoration files.
									if (currentBigPrint.bookContent.equals(BigPrintServerXML.arrDesignList.get(i).book_content)) {
										currentBigPrint.m_Design = BigPrintServerXML.arrDesignList.get(i);
										currentBigPrint.layoutXml = BigPrintServerXML.arrDesignList.get(i).items.get(0).layout_xml;
										currentBigPrint.backXml = BigPrintServerXML.arrDesignList.get(i).items.get(0).background_xml;
										currentBigPrint.decoXml = BigPrintServerXML.arrDesignList.get(i).items.get(0).deco_xml;
										break;
									}
								}
							} else if (type.equals("background")) {
								// Background and layout changes replace only their own file name
								// and keep the rest of the design.
								currentBigPrint.backXml = dlg.backXml;
							} else if (type.equals("layout")) {
								currentBigPrint.layoutXml = dlg.layoutXml;
							}

							TaskReset task = new TaskReset(type);
							task.execute();
						}
					}
				});
				dlg.show();
			}
		}
	}

	/**
	 * Downloads any missing files for the new selection and rebuilds the template in the
	 * background, then re-sizes, re-crops and re-renders on the UI thread.
	 */
	private class TaskReset extends AsyncTask<Void, Void, Void> {
		public TaskReset(String type) {
			super();
			this.type = type;
		}
		String type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( waitDlg != null )
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Option changes need no files or template change; they only reach the refresh in
			// onPostExecute.
			if (!type.equals("option")) {
				String localPath = "";
				String fileName = "";

				// Each file is downloaded from the server path for its kind only when it is not
				// already present locally.
				localPath = GlobalConst.BIGPRINT_BACKGROUND_DIR;
				GlobalFunction.MakeDirectory(localPath);

				fileName = currentBigPrint.backXml;
				File file = new File(localPath + fileName);
				if (!file.exists()) {
					String serverPath = Utils.getServer(BigPrintEditActivity.this) + "/download/bigprint_s2/background/" + fileName;

					Utils.downloadFile(serverPath, localPath + fileName);
				}

				localPath = GlobalConst.BIGPRINT_LAYOUT_DIR;
				GlobalFunction.MakeDirectory(localPath);

				fileName = currentBigPrint.layoutXml;
				file = new File(localPath + fileName);
				if (!file.exists()) {
					String serverPath = Utils.getServer(BigPrintEditActivity.this) + "/download/bigprint_s2/layout/" + fileName;

					Utils.downloadFile(serverPath, localPath + fileName);
				}

				localPath = GlobalConst.BIGPRINT_ICON_DIR;
				GlobalFunction.MakeDirectory(localPath);

				fileName = currentBigPrint.decoXml;
				file = new File(localPath + fileName);
				if (!file.exists()) {
					String serverPath = Utils.getServer(BigPrintEditActivity.this) + "/download/bigprint_s2/icon/" + fileName;

					Utils.downloadFile(serverPath, localPath + fileName);
				}

				// A design change builds a whole new template, while background and layout changes
				// modify the existing one in place.
				if (type.equals("design")) {
					mPageTemplate = currentBigPrint.initBigPrint(BigPrintEditActivity.this);
				} else if (type.equals("background")) {
					mPageTemplate.resetBackground(BigPrintEditActivity.this, currentBigPrint.backXml);
				} else if (type.equals("layout")) {
					mPageTemplate.resetLayout(BigPrintEditActivity.this, currentBigPrint.layoutXml);

					// The layout defines how many photos the print holds, so the count follows the
					// new frame list.
					currentBigPrint.photoCount = mPageTemplate.mListImageFrame.size();

					// 사진수변경시 원본사진파일리스트조정
					if(!currentBigPrint.m_vtPhotoFiles.isEmpty())
					{
						// A layout with more frames adds empty slots, for example going from 2 to
						// 4 frames adds two nulls; one with fewer frames drops photos from the
						// end.
						if(currentBigPrint.photoCount > currentBigPrint.m_vtPhotoFiles.size())  // 증가시
						{
							for(int i = currentBigPrint.m_vtPhotoFiles.size(); i < currentBigPrint.photoCount; i++)
							{
								currentBigPrint.m_vtPhotoFiles.add(null);
							}
						}
						else if(currentBigPrint.photoCount < currentBigPrint.m_vtPhotoFiles.size()) // 감소시
						{
							for(int i = currentBigPrint.m_vtPhotoFiles.size()-1; i >= currentBigPrint.photoCount; i--)
							{
								currentBigPrint.m_vtPhotoFiles.remove(i);
							}
						}
					}

					// The template receives copies of the kept photos; empty slots are skipped.
					for (ImageFile imgFile : currentBigPrint.m_vtPhotoFiles) {
						if (imgFile != null) {
							mPageTemplate.mPhotoList.add(imgFile.clonePhotoframe());
						}
					}
				}

				// The background image and every icon named by the rebuilt template are also
				// fetched when missing, so rendering can find them locally.
				String backImage = mPageTemplate.getBackgroundImageName();
				localPath = GlobalConst.BIGPRINT_BACKGROUND_DIR;
				file = new File(localPath + backImage);
				if (!file.exists()) {
					String serverPath = Utils.getServer(BigPrintEditActivity.this) + "/download/bigprint_s2/background/" + backImage;

					Utils.downloadFile(serverPath, localPath + backImage);
				}

				localPath = GlobalConst.BIGPRINT_ICON_DIR;

				for (int i=0; i<mPageTemplate.mListIconFrame.size(); i++) {
					fileName = mPageTemplate.mListIconFrame.get(i).filename ;
					file = new File(localPath + fileName);
					if (!file.exists()) {
						String serverPath = Utils.getServer(BigPrintEditActivity.this) + "/download/bigprint_s2/icon/" + fileName;

						Utils.downloadFile(serverPath, localPath + fileName);
					}
				}
				for (int i=0; i<mPageTemplate.mListDecoIconFrame.size(); i++) {
					fileName = mPageTemplate.mListDecoIconFrame.get(i).filename ;
					file = new File(localPath + fileName);
					if (!file.exists()) {
						String serverPath = Utils.getServer(BigPrintEditActivity.this) + "/download/bigprint_s2/icon/" + fileName;

						Utils.downloadFile(serverPath, localPath + fileName);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if( waitDlg != null )
				waitDlg.dismiss();

			// A background change keeps the frames, so the overlay rebuild is skipped; every other
			// type recalculates sizes and overlays.
			if (!type.equals("background")) {
				reset();
			}

			// Design and layout changes can change the frame sizes, so crops are recomputed to fit
			// the new frames.
			if ( type.equals("design") || type.equals("layout") ) {
				setRectSelectedImage();
			}

			// The preview is always re-rendered last, after the template and crops are up to date.
			TaskSetBitmap taskSet = new TaskSetBitmap();
			taskSet.execute();
		}
	}

	/**
	 * Hides both popups and restores both menu icons to their closed state.
	 */
	private void closeMenu()
	{
		findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
		findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);

		((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource( R.drawable.bottom_photo2 );
		((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource( R.drawable.bottom_design2 );
	}

}
