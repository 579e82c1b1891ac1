/*
 * Tallies the pages in a CartInfo by print size, prices them, saves the cart entry to the database
 * and then renders one preview JPEG per photo. Callers use DoSave, which first asks the user to
 * confirm a summary of the per-size counts and the total, or DoAutoSave, which skips that prompt.
 * Either path runs TaskSaveToCartInfo, whose onPostExecute starts TaskSavePreviewBitmap. That task
 * splits the photos among three PreviewThread workers and polls a shared completion array until
 * every photo is counted. All these steps share the single loadingDlg field, and the last step
 * offers to open the cart screen.
 */
package fenralix.app.photoprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Meant to be extended; its only lifecycle work is dismissing the loading dialog in onDestroy.
 */
public class PhotoPrintBaseActivity extends BaseActivity {

	/**
	 * The progress dialog currently in use; showLoadingDlg and TaskSavePreviewBitmap dismiss the
	 * old one before replacing it, and onDestroy dismisses it.
	 */
	public LoadingDialog loadingDlg;
	/**
	 * Set back to -1 each time the confirmation dialog in runDosave closes.
	 */
	int 		  mCheckedCount = -1;
	/**
	 * Kept in a field rather than a local so the loading dialog's dismiss listener can cancel the
	 * running preview task.
	 */
	TaskSavePreviewBitmap 	mTaskSavePreviewBitmap;
	
	public PhotoPrintBaseActivity() {
	}
	
	/**
	 * Runs on the UI thread through DoSave; it recomputes the counts and price from scratch,
	 * builds a summary and writes to the cart only after the user confirms.
	 */
	public void runDosave(final CartInfo mPrintInfo) {
		// Counts are accumulated with += below, so they are zeroed first; otherwise totals from an
		// earlier call on the same CartInfo would be added again.
		mPrintInfo.m_n34Count		  = 0;
		mPrintInfo.m_n35Count		  = 0;
		mPrintInfo.m_nD4Count		  = 0;
		mPrintInfo.m_n46Count		  = 0;
		mPrintInfo.m_n57Count		  = 0;
		mPrintInfo.m_n68Count	      = 0;
		mPrintInfo.m_n810Count		  = 0;
		mPrintInfo.m_nA4Count		  = 0;
		mPrintInfo.m_n1014Count		  = 0;
		mPrintInfo.m_n1114Count       = 0;
		mPrintInfo.m_n1217Count       = 0;
		
		for (PrintPhoto photo : mPrintInfo.photoList) {
			// Size index 10 feeds m_nA4Count, while 7, 8 and 9 feed the last three counters; an
			// index outside 0 to 10 matches no branch and is left out of every count and the
			// price. Example: a size-0 photo with 3 pages, a size-0 photo with 1 page and a size-1
			// photo with 2 pages give m_n34Count 4 and m_n35Count 2.
			if (photo.m_nPrintSize == 0)
				mPrintInfo.m_n34Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 1)
				mPrintInfo.m_n35Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 2)
				mPrintInfo.m_nD4Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 3)
				mPrintInfo.m_n46Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 4)
				mPrintInfo.m_n57Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 5)
				mPrintInfo.m_n68Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 6)
				mPrintInfo.m_n810Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 10)
				mPrintInfo.m_nA4Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 7)
				mPrintInfo.m_n1014Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 8)
				mPrintInfo.m_n1114Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 9)
				mPrintInfo.m_n1217Count += photo.m_nPageCount;
		}
		
		// The price is the sum of each count times that size's unit price from getPrintPhotoPrice,
		// using the same index mapping as the loop. With the counts above, it is 4 times the
		// index-0 price plus 2 times the index-1 price.
		mPrintInfo.price = mPrintInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice (this, 0);
		mPrintInfo.price += mPrintInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice (this, 1);
		mPrintInfo.price += mPrintInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice (this, 2);
		mPrintInfo.price += mPrintInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice (this, 3);
		mPrintInfo.price += mPrintInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice (this, 4);
		mPrintInfo.price += mPrintInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice (this, 5);
		mPrintInfo.price += mPrintInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice (this, 6);
		mPrintInfo.price += mPrintInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice (this, 10);
		mPrintInfo.price += mPrintInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice (this, 7);
		mPrintInfo.price += mPrintInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice (this, 8);
		mPrintInfo.price += mPrintInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice (this, 9);
		
		String priceString = "";
		// Each size with a nonzero count adds one line with its size name, its count and a unit
		// suffix; sizes with zero pages add nothing.
		if (mPrintInfo.m_n34Count > 0)
			priceString += GlobalFunction.getPrintSizeString(0) + " " + mPrintInfo.m_n34Count + "장";

		if (mPrintInfo.m_n35Count > 0) {
			// A newline is added only when text is already present, so the summary never starts
			// with a blank line.
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(1) + " " + mPrintInfo.m_n35Count + "장";
		}
			
		if (mPrintInfo.m_nD4Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(2) + " " + mPrintInfo.m_nD4Count + "장";
		}
			
		if (mPrintInfo.m_n46Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(3) + " " + mPrintInfo.m_n46Count + "장";
		}
			
		if (mPrintInfo.m_n57Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(4) + " " + mPrintInfo.m_n57Count + "장";
		}
			
		if (mPrintInfo.m_n68Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(5) + " " + mPrintInfo.m_n68Count + "장";
		}
			
		if (mPrintInfo.m_n810Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(6) + " " + mPrintInfo.m_n810Count + "장";
		}
		
		if (mPrintInfo.m_nA4Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(10) + " " + mPrintInfo.m_nA4Count + "장";
		}
		
		if (mPrintInfo.m_n1014Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(7) + " " + mPrintInfo.m_n1014Count + "장";
		}
		
		if (mPrintInfo.m_n1114Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(8) + " " + mPrintInfo.m_n1114Count + "장";
		}
			
		if (mPrintInfo.m_n1217Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(9) + " " + mPrintInfo.m_n1217Count + "장";
		}
		
		// %,d adds grouping separators for the current locale, so 12500 becomes 12,500 where
		// commas are used.
		priceString += "\n\n인화가격 " + String.format("%,d", mPrintInfo.price) + "원";				
		String message = "다음 사진을 장바구니에 \n저장하시겠습니까?\n\n" + priceString;
		
		// The loading dialog that DoSave showed is closed before the confirmation appears, so the
		// two are not stacked.
		if (loadingDlg != null)
			loadingDlg.dismiss();
		
		ConfirmDlg dlg = new ConfirmDlg(this, message);
		dlg.show();
		// Saving is deferred to the dismiss callback; when the dialog's mIsDirty flag is false,
		// the counts and price stay on mPrintInfo but nothing is written.
		dlg.setOnDismissListener (new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {							
				mCheckedCount = -1;
				if (((ConfirmDlg)dialog).mIsDirty) {
					TaskSaveToCartInfo task = new TaskSaveToCartInfo(mPrintInfo);
					task.execute();
				}
			}
		});
	}
	
	/**
	 * Uses the same counting and pricing as runDosave, but starts the cart save at once without
	 * asking the user.
	 */
	public void runDoAutosave(CartInfo mPrintInfo) {
		mPrintInfo.m_n34Count		  = 0;
		mPrintInfo.m_n35Count		  = 0;
		mPrintInfo.m_nD4Count		  = 0;
		mPrintInfo.m_n46Count		  = 0;
		mPrintInfo.m_n57Count		  = 0;
		mPrintInfo.m_n68Count	      = 0;
		mPrintInfo.m_n810Count		  = 0;
		mPrintInfo.m_nA4Count		  = 0;
		mPrintInfo.m_n1014Count		  = 0;
		mPrintInfo.m_n1114Count       = 0;
		mPrintInfo.m_n1217Count       = 0;
		
		for (PrintPhoto photo : mPrintInfo.photoList) {
			if (photo.m_nPrintSize == 0)
				mPrintInfo.m_n34Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 1)
				mPrintInfo.m_n35Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 2)
				mPrintInfo.m_nD4Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 3)
				mPrintInfo.m_n46Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 4)
				mPrintInfo.m_n57Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 5)
				mPrintInfo.m_n68Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 6)
				mPrintInfo.m_n810Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 10)
				mPrintInfo.m_nA4Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 7)
				mPrintInfo.m_n1014Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 8)
				mPrintInfo.m_n1114Count += photo.m_nPageCount;
			else if (photo.m_nPrintSize == 9)
				mPrintInfo.m_n1217Count += photo.m_nPageCount;
		}
		
		mPrintInfo.price = mPrintInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice (this, 0);
		mPrintInfo.price += mPrintInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice (this, 1);
		mPrintInfo.price += mPrintInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice (this, 2);
		mPrintInfo.price += mPrintInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice (this, 3);
		mPrintInfo.price += mPrintInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice (this, 4);
		mPrintInfo.price += mPrintInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice (this, 5);
		mPrintInfo.price += mPrintInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice (this, 6);
		mPrintInfo.price += mPrintInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice (this, 10);
		mPrintInfo.price += mPrintInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice (this, 7);
		mPrintInfo.price += mPrintInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice (this, 8);
		mPrintInfo.price += mPrintInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice (this, 9);
		
		String priceString = "";
		if (mPrintInfo.m_n34Count > 0)
			priceString += GlobalFunction.getPrintSizeString(0) + " " + mPrintInfo.m_n34Count + "장";

		if (mPrintInfo.m_n35Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(1) + " " + mPrintInfo.m_n35Count + "장";
		}
			
		if (mPrintInfo.m_nD4Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(2) + " " + mPrintInfo.m_nD4Count + "장";
		}
			
		if (mPrintInfo.m_n46Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(3) + " " + mPrintInfo.m_n46Count + "장";
		}
			
		if (mPrintInfo.m_n57Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(4) + " " + mPrintInfo.m_n57Count + "장";
		}
			
		if (mPrintInfo.m_n68Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(5) + " " + mPrintInfo.m_n68Count + "장";
		}
			
		if (mPrintInfo.m_n810Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(6) + " " + mPrintInfo.m_n810Count + "장";
		}
		
		if (mPrintInfo.m_nA4Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(10) + " " + mPrintInfo.m_nA4Count + "장";
		}
		
		if (mPrintInfo.m_n1014Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(7) + " " + mPrintInfo.m_n1014Count + "장";
		}
		
		if (mPrintInfo.m_n1114Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(8) + " " + mPrintInfo.m_n1114Count + "장";
		}
			
		if (mPrintInfo.m_n1217Count > 0) {
			if (priceString.equals("") == false) priceString += "\n";
			priceString += GlobalFunction.getPrintSizeString(9) + " " + mPrintInfo.m_n1217Count + "장";
		}
		
		priceString += "\n\n인화가격 " + String.format("%,d", mPrintInfo.price) + "원";
		
		// It is dismissed here even though TaskSaveToCartInfo.onPreExecute shows a new one
		// straight after.
		if (loadingDlg != null)
			loadingDlg.dismiss();
		
		TaskSaveToCartInfo task = new TaskSaveToCartInfo(mPrintInfo);
		task.execute();
	}
	
	/**
	 * Dismissing any current dialog first keeps loadingDlg pointing at the one on screen; the new
	 * dialog cannot be closed by tapping outside it.
	 */
	public void showLoadingDlg() {
		if (loadingDlg != null)
			loadingDlg.dismiss();
		
		loadingDlg = new LoadingDialog(this);
		loadingDlg.setCanceledOnTouchOutside(false);
		loadingDlg.show();
	}
	
	/**
	 * Shows the loading dialog, then hands runDosave to runOnUiThread. The runnable runs
	 * immediately if the caller is already on the UI thread, and is otherwise posted to the main
	 * thread.
	 */
	public void DoSave(final CartInfo mPrintInfo) {
		showLoadingDlg();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runDosave(mPrintInfo);
			}
		});
	}
	
	public void DoAutoSave(final CartInfo mPrintInfo) {
		showLoadingDlg();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				runDoAutosave(mPrintInfo);
			}
		});
		
	}

	/**
	 * Writes the cart entry on a background thread and reads back the cart count for the icon. On
	 * completion it chains to the preview task, so previews are made only after the database save
	 * has returned.
	 */
	private class TaskSaveToCartInfo extends AsyncTask<Void, Void, Void> {
		CartInfo cartInfo;
		
		public TaskSaveToCartInfo (CartInfo info) {
			cartInfo = info;
		}
		
		@Override
		public void onPreExecute() {
			showLoadingDlg();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// A fresh adapter is opened and closed within this call; close comes after
			// getCartCount because the count is read through the same open adapter.
			DbAdapter dbAdapter = new DbAdapter(PhotoPrintBaseActivity.this);
			dbAdapter.open();
			dbAdapter.savePrintInfo(cartInfo);
			
			int nCount = dbAdapter.getCartCount();
			showCartCountOnIcon(nCount);
			dbAdapter.close();
			
			return null;
		}
		
		/**
		 * Runs on the UI thread after the save. The preview task is stored in
		 * mTaskSavePreviewBitmap before execute, so the dismiss listener set in its onPreExecute
		 * can reach it.
		 */
		@Override
		public void onPostExecute(Void result) {
			if (loadingDlg != null) loadingDlg.dismiss();
			
			mTaskSavePreviewBitmap = new TaskSavePreviewBitmap(cartInfo);
			mTaskSavePreviewBitmap.execute();
		}
	}
	
	/**
	 * Renders the preview files with three worker threads while its own background thread polls
	 * until the workers have reported every photo.
	 */
	private class TaskSavePreviewBitmap extends AsyncTask<Void, Void, Void> {

		CartInfo cartInfo;
		
		/**
		 * Fixed number of PreviewThread workers; the photo at position n goes to worker n %
		 * mThreadCount.
		 */
		int mThreadCount = 3;
		int mCompletedCount = 0;
		int mCompletedCount0 = 0;
		int mCompletedCount1 = 0;
		int mCompletedCount2 = 0;
		/**
		 * One completion counter per worker, guarded by synchronizing on the array itself; each
		 * worker writes the slot at its index, so the array's length must match mThreadCount.
		 */
		int mCompletedList[] = {0, 0, 0};
		
		public TaskSavePreviewBitmap (CartInfo info) {
			cartInfo = info;
		}
		
		@Override
		public void onPreExecute() {
			if (loadingDlg != null) loadingDlg.dismiss();
			
			loadingDlg = new LoadingDialog(PhotoPrintBaseActivity.this);
			loadingDlg.setCanceledOnTouchOutside(false);
			// Dismissing this dialog cancels the task; cancel(true) interrupts the background
			// thread, so the Thread.sleep in the polling loop throws and doInBackground returns
			// early.
			loadingDlg.setOnDismissListener (new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mTaskSavePreviewBitmap.cancel(true);
				}
			});
			loadingDlg.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// A cart entry's previews go in a directory named after its idx under
			// PRINTPHOTO_PREVIEW_DIR; mkdir creates only that last level, so the parent directory
			// must already exist.
			String workingPath = String.format("%s%d/", GlobalConst.PRINTPHOTO_PREVIEW_DIR, cartInfo.idx);
			
			File workingDir = new File(workingPath);
			if (workingDir.isDirectory() == false) workingDir.mkdir();
			
			try {
				// The threads are started but never joined; completion is detected only through
				// mCompletedList.
				for (int i = 0; i < mThreadCount; i++) {
					PreviewThread thread = new PreviewThread();
					thread.index = i;
					thread.start();
				}
				
				// Poll until every worker thread has handled its share of the photos
				while (true) {
					Thread.sleep(500);
					
					// The total is rebuilt from zero on each pass. With 7 photos, worker 0 handles
					// n = 0, 3 and 6, worker 1 handles 1 and 4, and worker 2 handles 2 and 5, so
					// the sum reaches 3 + 2 + 2 = 7 and the loop ends. With an empty list the sum
					// is 0 at the first check, so the loop ends after one sleep.
					mCompletedCount = 0;
					synchronized (mCompletedList) {
						for (int i = 0; i < mCompletedList.length; i++) {
							mCompletedCount += mCompletedList[i];
						}
					}
					
					if (mCompletedCount == cartInfo.photoList.size()) {
						break;
					}
				}
			} catch (Exception e) {
				// The InterruptedException raised by a cancel also lands here, which ends the wait
				// early.
				System.out.println("PhotoPrintPreviewMaking: Exception.");
				e.printStackTrace();	
			}
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// hide is used rather than dismiss, because dismiss would fire the listener set in
			// onPreExecute and cancel this task.
			if (loadingDlg != null && loadingDlg.isShowing()) loadingDlg.hide();
			
			if (isCancelled()) {
				return;
			}
			
			showSaveToCartFinish();
		}
		
		/**
		 * A worker that renders and saves the photos whose list position modulo mThreadCount
		 * equals its index.
		 */
		private class PreviewThread extends Thread {
			public int index;
			/**
			 * Holds the photo currently being rendered and is overwritten at each matching
			 * position.
			 */
			public PrintPhoto mPrintPhoto;
			
			@Override
			public void run () {
				for (int n = 0; n < cartInfo.photoList.size(); n++) {
					if (n % mThreadCount == index) {
						mPrintPhoto = cartInfo.photoList.get(n);
						
						try {
							// Names use the 1-based position padded to two digits, so n = 0 gives
							// 01_preview.jpg and n = 11 gives 12_preview.jpg.
							String filePrinting = String.format("%s%d/%02d_preview.jpg", GlobalConst.PRINTPHOTO_PREVIEW_DIR, cartInfo.idx, n+1);
							
							File fileTemp = new File (filePrinting);
							// A preview left at this path by an earlier run is removed first, so a
							// failed render leaves no old file behind.
							if (fileTemp.exists()) fileTemp.delete();
							
							Bitmap bitmap = null;
							
							bitmap =  PrintOptionImageUtils.makePrintPreviewUploadBitmap (PhotoPrintBaseActivity.this, cartInfo.photoList.get(n), false);
							
							// A null bitmap writes nothing; the bitmap is recycled after saving so
							// its pixel memory is freed at once.
							if (bitmap != null) Utils.saveBitmap2File(bitmap, filePrinting, Bitmap.CompressFormat.JPEG);
							if (bitmap != null) bitmap.recycle();							
						} catch (OutOfMemoryError e) {
							System.out.println("PhotoPrintPreviewMaking: outofMemoryError.");
							e.printStackTrace();
						} catch (Exception e) {
							System.out.println("PhotoPrintPreviewMaking: Exception.");
							e.printStackTrace();
						}
						
						// The counter is bumped after the try, so a photo counts as done even if
						// rendering threw; otherwise the polling loop would never reach
						// photoList.size().
						synchronized (mCompletedList) {
							mCompletedList[index]++;
						}
					}
				}
			}
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a loading dialog that is still open from outliving the activity's
        // window.
        if (loadingDlg != null) loadingDlg.dismiss();
    }
	
	/**
	 * Shown once the previews finish. If the dialog's mIsDirty flag is set when it is dismissed,
	 * this opens CartActivity and finishes this screen.
	 */
	private void showSaveToCartFinish() {
		String message = "장바구니에 저장이 완료되었습니다";
		CartConfirmDlg dlg = new CartConfirmDlg(this, message);
		dlg.show();
		dlg.setOnDismissListener (new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((CartConfirmDlg)dialog).mIsDirty) {
					Intent intent = new Intent(PhotoPrintBaseActivity.this, CartActivity.class);
	            	startActivity(intent);
	            	PhotoPrintBaseActivity.this.finish();
	            	// Passing 0 for both animations switches to the cart screen with no
	            	// transition.
	            	overridePendingTransition(0, 0);
				}
			}
		});
	}
}
