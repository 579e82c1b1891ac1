/*
 * Shows an Instagram book's page templates in a ViewPager for editing, lets the user replace the
 * photo in one cell, and saves the book to the cart. The page list is a static vector that other
 * code must fill before this activity starts. The book itself arrives as a serializable intent
 * extra, and both are handed to the pager adapter. Each page change posts to a handler that
 * relabels the left and right page titles by page type. Saving first copies each edited frame
 * rectangle into its photo record. A background task then renders a cover PNG and writes the book
 * to the database before offering to open the cart.
 */
package fenralix.app.instagrambook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class InstagramBookCurlActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Request code checked in onActivityResult; a successful result with this code replaces the
	 * photo in the selected cell of the current page.
	 */
	public static int REQ_CODE_SEL_PHOTO = 15;
	public ViewPager viewPager;
	InstagramBookPageAdapter mPagerAdapter;
	int mCurPageIndex = 0;
	/**
	 * Debounce flag for the next and previous buttons. A press clears it and goEnable sets it back
	 * 100 ms later, so a second tap inside that window is ignored.
	 */
	public boolean btnGoEnable = true;
	
	/**
	 * Static and set from outside. It must hold at least one template before this activity starts,
	 * or onCreate leaves at once. Its index matches the pager position.
	 */
	public static Vector<InstagramBookPageTemplate> mPageListTemplate = null;
	int MIN_WIDTH = 250;
	int MIN_HEIGHT = 250;
	/**
	 * Passed on to the cover activity when the user backs out of this screen.
	 */
	boolean m_bFromCart;

	
	public Handler goEnable = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			btnGoEnable = true;
		}
	};
	
	InstagramBook instagramBook;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.snsbookedit);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		instagramBook = (InstagramBook)getIntent().getSerializableExtra("instagrambook");
		m_bFromCart  = getIntent().getBooleanExtra("FromCart", false);

		findViewById(R.id.btnBack).setOnClickListener(this);
		
		findViewById(R.id.btnSave).setOnClickListener(this);
		
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);

		
		// Bails out before building the adapter, since every later step indexes mPageListTemplate
		// and uses instagramBook.
		if(mPageListTemplate==null || mPageListTemplate.size()<1 || instagramBook==null)
		{
			GoMainHome();
			return;
		}
		
		initPhotoBook();
			
		// Clears the stored frame offsets of every non-null photo on entry; the save button writes
		// them back only for frames whose mIsEdited is set.
		for(int i=0;i<mPageListTemplate.size();i++)
		{
			for(int nImageCount=0; nImageCount<mPageListTemplate.get(i).mPhotoList.size(); nImageCount++)
			{
				if(mPageListTemplate.get(i).mPhotoList.get(nImageCount) != null)
				{
					mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameWidth = 0.0f;
					mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameHeight = 0.0f;
					mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameX = 0.0f;
					mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameY = 0.0f;
				}
			}
		}
	}

	private void initPhotoBook() {
		mPagerAdapter = new InstagramBookPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(),
				this, instagramBook, viewPager, false);
		viewPager.setAdapter(mPagerAdapter);
		
		// Routes page changes to onPageSelected, which keeps mCurPageIndex in step with the pager.
		viewPager.setOnPageChangeListener(this);

		// mCurPageIndex is 0 at creation, so the first page is shown.
		viewPager.setCurrentItem(mCurPageIndex);
	}
	private void changePhotoBookPage()
	{
		if(mPagerAdapter!=null)
		{
			// Called after a photo replacement so the adapter picks up the changed book and
			// redraws its pages.
			mPagerAdapter.resetCurPhotoBook(instagramBook);
			mPagerAdapter.notifyDataSetChanged();
		}
	}
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	public void onPageScrollStateChanged(int arg0) {}
	public void onPageSelected(int index) {
		mCurPageIndex = index;
		mHandler.sendEmptyMessage(0);
	}
	

	/**
	 * Sets the page titles by page type. Types 1, 2, 3 and 5 use fixed labels and type 4 keeps the
	 * previous text. Types 6 and 7 number the left page (index - 2) * 2 - 1 and the right page
	 * (index - 2) * 2, so index 5 gives 5 and 6.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			final TextView txtTitle1 = (TextView) findViewById(R.id.txtLeftPageTitle);
			final TextView txtTitle2 = (TextView) findViewById(R.id.txtRightPageTitle);
			if(txtTitle1==null || txtTitle2==null) return;

			txtTitle1.setVisibility(View.VISIBLE);
			txtTitle2.setVisibility(View.VISIBLE);
			switch(mPageListTemplate.get(mCurPageIndex).mPageType){
			case 1:
				txtTitle2.setText("커버-앞");
				txtTitle1.setText("커버-뒤");
				break;
			case 2:
				txtTitle1.setVisibility(View.INVISIBLE);
				txtTitle2.setText("프롤로그");
				break;
			case 3:
				txtTitle2.setVisibility(View.INVISIBLE);
				txtTitle1.setText("에필로그");
				break;
			case 4:
				break;
			case 5:
				txtTitle1.setVisibility(View.INVISIBLE);
				txtTitle2.setText("인덱스");
				break;
			case 6:
				txtTitle1.setText((mCurPageIndex - 1 - 1) * 2 - 1 + "페이지");
				txtTitle2.setVisibility(View.INVISIBLE);
				break;
			case 7:
				txtTitle1.setText((mCurPageIndex - 1 - 1) * 2 - 1 + "페이지");
				txtTitle2.setText((mCurPageIndex - 1 - 1) * 2 + "페이지");
				break;
			}

			// isInavidate is false only while this notifyDataSetChanged call runs.
			mPagerAdapter.isInavidate=false;
			mPagerAdapter.notifyDataSetChanged();
			mPagerAdapter.isInavidate=true;
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnSave:
		{
			// Copies each frame rectangle into the matching photo record. Edited frames supply x,
			// y, width and height, and unedited ones get zeros. mListImageFrame is read at the
			// same index as mPhotoList, so the two lists must line up. The first null photo ends
			// the scan of that page.
			for(int i=0;i<mPageListTemplate.size();i++)
			{
				int nImageCount = 0;
				for(nImageCount=0; nImageCount<mPageListTemplate.get(i).mPhotoList.size(); nImageCount++)
				{
					if(mPageListTemplate.get(i).mPhotoList.get(nImageCount) != null)
					{
						if(mPageListTemplate.get(i).mListImageFrame.get(nImageCount).mIsEdited == true)
						{
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameX = mPageListTemplate.get(i).mListImageFrame.get(nImageCount).x;
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameY = mPageListTemplate.get(i).mListImageFrame.get(nImageCount).y;
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameWidth = mPageListTemplate.get(i).mListImageFrame.get(nImageCount).width;
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameHeight = mPageListTemplate.get(i).mListImageFrame.get(nImageCount).height;
						}
						else
						{
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameX = 0.0f;
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameY = 0.0f;
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameWidth = 0.0f;
							mPageListTemplate.get(i).mPhotoList.get(nImageCount).otherFrameHeight = 0.0f;
						}
					}
					else
						break;
				}
			}
			
			new TaskSaveInstagramBook().execute();
		}
			break;
		case R.id.btnGoNextPage:
		{
			
			if(btnGoEnable == false) break;
			btnGoEnable = false;
			

			// On the last page only an alert is shown, and the flag is still re-armed after 100 ms
			// so the button works again.
			if(mCurPageIndex==mPageListTemplate.size()-1){
				ShowAlertDialog("마지막 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100);
				return;
			}


			if(mCurPageIndex<mPageListTemplate.size()-1){
				viewPager.setCurrentItem(mCurPageIndex + 1);
			}
			goEnable.sendEmptyMessageDelayed(0, 100);
		}
			break;
		case R.id.btnGoPrevPage:
		{
			if(btnGoEnable == false) break;
			btnGoEnable = false;
			

			if(mCurPageIndex==0){
				ShowAlertDialog("첫 페이지 입니다");
				goEnable.sendEmptyMessageDelayed(0, 100);
				return;
			}
			if(mCurPageIndex>0){
				viewPager.setCurrentItem(mCurPageIndex-1);
			}
			goEnable.sendEmptyMessageDelayed(0, 100);
		}
			break;
		}		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful photo pick is handled. The ImageFile extra is copied field by field
		// into a new InstagramBookFile, and the matrix array is shared by reference.
		if(resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_SEL_PHOTO){
			ImageFile imgFile = (ImageFile)data.getSerializableExtra("SelFile");
			InstagramBookFile photoFile = new InstagramBookFile();
			photoFile.m_nThumbId = imgFile.m_nThumbId;
			photoFile.m_strFilePath = imgFile.m_strFilePath;
			photoFile.m_nRotation = imgFile.m_nRotation;
			photoFile.m_Width = imgFile.mWidth;
			photoFile.m_Height = imgFile.mHeight;
			photoFile.uploadFileName = imgFile.uploadFileName;

			photoFile.mIsEdited = imgFile.mIsEdited;
			photoFile.mImageLeft = imgFile.mImageLeft;
			photoFile.mImageRight = imgFile.mImageRight;
			photoFile.mImageTop = imgFile.mImageTop;
			photoFile.mImageBottom = imgFile.mImageBottom;
			photoFile.mCropLeft = imgFile.mCropLeft;
			photoFile.mCropRight = imgFile.mCropRight;
			photoFile.mCropTop = imgFile.mCropTop;
			photoFile.mCropBottom = imgFile.mCropBottom;
			photoFile.mMatrixValues = imgFile.mMatrixValues;

			InstagramBookPageTemplate pageTemplate = mPageListTemplate.get(mCurPageIndex); 
			// A value of -1 means no cell is waiting for a photo. It is reset to -1 after use so a
			// later result is not applied to the same cell.
			if(pageTemplate.mSelImageCell != -1){
				pageTemplate.mPhotoList.set(pageTemplate.mSelImageCell, photoFile);
				
				// Turns the page-local cell into a position in the book's flat photo list by
				// adding the photo counts of all earlier pages. Example: pages holding 1, 4 and 4
				// photos, current page 2 and cell 3 give 1 + 4 + 3 = 8. A position past the end
				// appends the photo instead.
				int absCellIdx = 0;
				for(int i=0;i<mCurPageIndex;i++){
					absCellIdx += mPageListTemplate.get(i).mPhotoList.size();
				}
				absCellIdx += pageTemplate.mSelImageCell;
				if(absCellIdx < instagramBook.m_vtPhotoFiles.size()) {
					instagramBook.m_vtPhotoFiles.set(absCellIdx, photoFile);
				} else {
					instagramBook.m_vtPhotoFiles.add(photoFile);
				}

				pageTemplate.mSelImageCell = -1;
				
				changePhotoBookPage();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Does not call super. The activity leaves only if the dialog closes with mIsDirty set,
		// and then it reopens the cover screen with the current book and both flags.
		final ConfirmDlg dialog = new ConfirmDlg(InstagramBookCurlActivity.this, "편집중이던 내용을 저장하지 않고\n커버 설정으로 이동하시겠습니까?");
		dialog.show();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				ConfirmDlg dlg = (ConfirmDlg)arg0;
				if(dlg.mIsDirty){
					Intent i = new Intent(InstagramBookCurlActivity.this, InstagramBookCoverActivity.class);
					i.putExtra("instagrambook", instagramBook);
					i.putExtra("FromCurl", true);
					i.putExtra("FromCart", m_bFromCart);
					startActivity(i);
					InstagramBookCurlActivity.this.finish();
					InstagramBookCurlActivity.this.overridePendingTransition(0,  0);
				}
			}
		});
	}

	/**
	 * Returning false leaves touch events to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Runs the save behind a non-cancelable wait dialog. Cover rendering and the cart insert run
	 * off the UI thread, and the result dialog then shows on the UI thread.
	 */
	private class TaskSaveInstagramBook extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		Bitmap coverBitmap = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_dlgWait!=null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(InstagramBookCurlActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// The cover is built from the first template only. Any failure while rendering or
				// writing the PNG is printed and swallowed, so the book is still added to the cart
				// without a new cover file.
				Bitmap returnBitmap = GlobalFunction.getInstagramBookCoverBitmap(InstagramBookCurlActivity.this, instagramBook, mPageListTemplate.get(0));

				// File name is the prefix path followed by the book number and ".png".
				File aTempFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(instagramBook.m_nBookNo)));
				FileOutputStream fos = new FileOutputStream(aTempFile);
				try {
					returnBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					// The bitmap is recycled right after compress, so it cannot be drawn again
					// after this point.
					returnBitmap.recycle();
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e){
				e.printStackTrace();
			}

			DbAdapter dbAdapter = new DbAdapter(InstagramBookCurlActivity.this);
			dbAdapter.open();
			dbAdapter.addInstagramBookToCart(instagramBook);
			dbAdapter.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// dismiss can throw IllegalArgumentException if the dialog's window is gone; it is
			// ignored so the result dialog still shows.
			if(m_dlgWait!=null&&m_dlgWait.isShowing()){
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch(IllegalArgumentException iae){
				}
			}

			if(isCancelled()) return;
			CartConfirmDlg dlg = new CartConfirmDlg(InstagramBookCurlActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			// If the dialog closes with mIsDirty set, the cart screen opens and this activity
			// finishes with no transition animation; otherwise the user stays in the editor.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg dlg = (CartConfirmDlg)dialog;
					// 확인눌럿을때
					if(dlg.mIsDirty){
						Intent i = new Intent(InstagramBookCurlActivity.this, CartActivity.class);
						startActivity(i);
						InstagramBookCurlActivity.this.finish();
						InstagramBookCurlActivity.this.overridePendingTransition(0,  0);
					}
				}

			});
		}
	};


}
