/*
 * Checks, on a background task, whether the face rectangles in each photo of a cart lie inside
 * that photo's crop rectangle, and shows progress as photos are cleared. onCreate starts the task,
 * which begins at mCompletedCount and advances it, so a caller may set the count to skip photos
 * already checked. The task stops at the first photo with a face outside its crop and sets mResult
 * to 1. If every photo is counted, the result becomes 2 when the task finishes, and the dialog
 * then closes itself. The caller reads mResult and mCompletedCount after dismissal.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PrintPhoto;

public class PhotoPrintCheckDlg extends Dialog{
	Context mContext;
	CartInfo mPrintInfo;
	ProgressBar progressBar;
	TextView txtContent;
	TextView txtPercentValue;
	Button btnCancel;
	/**
	 * Counts the photos cleared so far and is also the index where the check starts; after a stop
	 * with result 1 it holds the index of the photo that failed.
	 */
	public int mCompletedCount;
	public int mResult = 0;
	
	// 0 : 미완료
	// 1 : 얼굴 영역이 인화영역 밖에 있음
	// 2 : pass
	
	public PhotoPrintCheckDlg(Context context, CartInfo iPrintInfo) {
		super(context);
		mContext = context;
		mPrintInfo = iPrintInfo;		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 커스텀 다이얼로그의 배경을 투명으로 만든다.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // 백그라운드 투명
		setCanceledOnTouchOutside(false); // 바깥을 클릭하였을 경우에도 취소 되지 않게 해줌.;
		
		setContentView(R.layout.dlg_photo_print_check);		
		txtContent = (TextView)findViewById(R.id.txtContent);
		txtPercentValue = (TextView)findViewById(R.id.txtPercentValue);	
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		
		
		txtContent.setText("인화영역 확인중입니다...");
		
		btnCancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes only the dialog while the task keeps running, which is why onPostExecute
				// checks isShowing before dismissing.
				dismiss();		
			}});
		
		CheckProcess task = new CheckProcess();
		task.execute();
	}
	
	private class CheckProcess extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try{
				for (int i=mCompletedCount; i<mPrintInfo.photoList.size(); i++) {
					PrintPhoto photoInfo = mPrintInfo.photoList.get(i);
					// Photos with print type 2 count as passed without any face check, and so do
					// photos with no face areas.
					if( photoInfo.m_nPrintType == 2)
					{
						mCompletedCount++;
						publishProgress();
						continue;
					}
					   
					if (photoInfo.mFaceAreaList.size() == 0)
					{
						mCompletedCount++;
						publishProgress();
						continue;
					}
					
					boolean bSetted = false;
					for (int k = 0; k < photoInfo.mFaceAreaList.size(); k++) {
						float left = photoInfo.mFaceAreaList.get(k).left;
						float top = photoInfo.mFaceAreaList.get(k).top;
						float right = photoInfo.mFaceAreaList.get(k).left + photoInfo.mFaceAreaList.get(k).width;
						float bottom = photoInfo.mFaceAreaList.get(k).top + photoInfo.mFaceAreaList.get(k).height;

						// A face fails if any of its edges lies outside the crop on that edge's
						// axis, so even a partial overlap counts as outside. Example: with a crop
						// from 0 to 100 across, a face from 90 to 110 fails because its right
						// edge, 110, is greater than 100.
						if( left < photoInfo.m_cropLeft 
								|| left > photoInfo.m_cropRight 
								|| right < photoInfo.m_cropLeft 
								|| right > photoInfo.m_cropRight
								|| top < photoInfo.m_cropTop 
								|| top > photoInfo.m_cropBottom
								|| bottom < photoInfo.m_cropTop 
								|| bottom > photoInfo.m_cropBottom
								)
						{
							bSetted = true;
						}
					}

					if( bSetted )
					{
						mResult = 1;
						// Returns without counting this photo, so mCompletedCount stays below the
						// list size and onPostExecute does not overwrite the 1.
						return null;
					}
					mCompletedCount++;
					publishProgress();
				}
			}
			catch(Exception ex){
				// An exception ends the loop early with the count short of the list size, so
				// onPostExecute does not set 2.
				ex.printStackTrace();
			}
			return null;
		}
		// 확인 시작하기전 초기화 작업
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setMax(mPrintInfo.photoList.size());
			progressBar.setProgress(mCompletedCount);	
		}
		// 확인이 끝났을 경우
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Only a full pass over the list gives 2; an early stop keeps 1, and an exception
			// keeps the earlier value.
			if( mCompletedCount == mPrintInfo.photoList.size() )
			{
				mResult = 2;
			}
			
			if (isShowing()) {
				PhotoPrintCheckDlg.this.dismiss();
			}
		}
		// 확인중 상황
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(mCompletedCount);
			// publishProgress is only called from inside the loop, so the list is not empty here.
			// Example: 3 of 8 photos done gives 300/8 = 37 by integer division.
			int PercentValue = (mCompletedCount*100)/mPrintInfo.photoList.size();
			txtPercentValue.setText(PercentValue + "%");
		}
	}
}
