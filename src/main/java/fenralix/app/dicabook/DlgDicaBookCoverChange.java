/*
 * Shows a dialog that lets the user pick a leather cover for the current book template. On
 * creation it starts a background task that loads the cover list while a handler cycles a loading
 * image. When the task ends, a handler polls until the list layout has a width, then builds a
 * three-per-row grid of thumbnails sized to the book's aspect ratio. Tapping a thumbnail copies
 * that cover's code, compose and name, plus the matching size's xml and thumbnail names, into the
 * public mSelected fields and dismisses the dialog.
 */
package fenralix.app.dicabook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgDicaBookCoverChange extends Dialog {

	Context mContext;
	LinearLayout layoutList;
	LinearLayout layoutTop;


	/**
	 * Selection results; they keep their initial values if the dialog closes without a thumbnail
	 * tap.
	 */
	public String mSelectedCode = "";
	public String mSelectedCompose = "";
	public String mSelectedName = "";
	public String mSelectedXmlThumb = "";
	public String mSelectedXml = "";
	public int mSelectedType = 0;

	public DicaBookPageTemplate mCurPageTemplate;
	/**
	 * Starts empty and is replaced by the background task before the grid is built.
	 */
	public LeatherCover mLeatherCoverInfo = new LeatherCover();

	public DlgDicaBookCoverChange(Context context,DicaBookPageTemplate curPageTemplate) {
		super(context);
		this.mContext = context;
		this.mCurPageTemplate = curPageTemplate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dlg_layout_change);
		this.setCanceledOnTouchOutside(true);
		TextView txt = (TextView)findViewById(R.id.txtTitle);
		txt.setText("커버변경");
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		layoutList = (LinearLayout)findViewById(R.id.layoutList);
		layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
		layoutTop.setVisibility(View.INVISIBLE);

		// Loads covers off the main thread; onPreExecute starts the loading animation and
		// onPostExecute triggers the grid build.
		new getCoverList().execute();
	}


	private void initView() {

		// Only queues the reveal step, which runs after this method returns, so the whole grid
		// exists before the scroll view reappears and the animation stops.
		mShowLoadingNumber.sendEmptyMessage(0);
		layoutList.removeAllViews();

		// Thumbnail height follows the book's width:height ratio
		int leatherThum_imgH = 95;
		String[] ratio = GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType).split("x");
		// Size strings are split on x as width then height; for 8x10 the ratio is 1.25 and the
		// height becomes (int)118.75 = 118 dp, while equal sides keep 95.
		if (!ratio[0].equals(ratio[1])) {
			float imgRatio = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
			leatherThum_imgH = (int) (leatherThum_imgH * imgRatio);
		}

		LinearLayout tr = null;
		for (int i = 0; i < mLeatherCoverInfo.cover_infos.size(); i++) {
			final LeatherCover.Cover_Info info = mLeatherCoverInfo.cover_infos.get(i);
			// Three covers per row
			if (i % 3 == 0) {
				tr = new LinearLayout(mContext);
				tr.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(tr);
			}

			String thumbnail = "";
			// Takes the first size entry whose size text contains the book's size string; with no
			// match the name stays empty and the placeholder is shown when decoding returns null.
			for (LeatherCover.Size_Info size_Info : info.size_infos) {
				if (size_Info.size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) {
					thumbnail = size_Info.xml_thumb;
					break;
				}
			}

			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap bm = BitmapFactory.decodeFile(GlobalConst.DICABOOK_BACKGROUND_PATH + thumbnail);
			if (bm != null) {
				img.setImageBitmap(bm);
			} else {
				img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
			}

			// The index tag lets the click handler find which cover was tapped.
			img.setTag(R.string.KEY_PARAM_1,i);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = (int) view.getTag(R.string.KEY_PARAM_1);
					// Holds the list index of the tapped cover, not a value read from the cover
					// data.
					mSelectedType = pos;
					mSelectedCode = mLeatherCoverInfo.cover_infos.get(pos).code;
					mSelectedCompose = mLeatherCoverInfo.cover_infos.get(pos).compose;
					mSelectedName = mLeatherCoverInfo.cover_infos.get(pos).name;

					// Same size match as the thumbnail lookup; if nothing matches, both xml fields
					// keep their earlier values.
					for (LeatherCover.Size_Info size_Info:mLeatherCoverInfo.cover_infos.get(pos).size_infos) {
						if (size_Info.size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) {
							mSelectedXmlThumb = size_Info.xml_thumb;
							mSelectedXml = size_Info.xml;
							break;
						}
					}

					dismiss();

				}
			});
			TableRow.LayoutParams lp = null;
			if ( GlobalFunction.isDicaBookSquare(mCurPageTemplate.mProductType) ){
				lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext,190), GlobalFunction.dip2px(mContext,leatherThum_imgH));
			}else if ( mCurPageTemplate.mProductType == 9 || mCurPageTemplate.mProductType == 10 ){
				lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext,190), GlobalFunction.dip2px(mContext,leatherThum_imgH));
			}else if ( mCurPageTemplate.mProductType == 7 || mCurPageTemplate.mProductType == 8 ){
				lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext,190), GlobalFunction.dip2px(mContext,leatherThum_imgH));
			}else{
				lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext,190), GlobalFunction.dip2px(mContext,leatherThum_imgH));
			}

			// The 10 dp right and bottom margins space the grid cells apart.
			lp.bottomMargin = GlobalFunction.dip2px(mContext,10.0f);
			lp.rightMargin = GlobalFunction.dip2px(mContext,10.0f);
			tr.addView(img, lp);
		}
	}


	private class getCoverList extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mloadingImageHandler.sendEmptyMessage(0);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mGetWidHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			DicaBookDesignServerXML gallery = new DicaBookDesignServerXML(mContext,mCurPageTemplate.mProductType);
			// Runs on the worker thread; the loaded info is first used after onPostExecute, on the
			// main thread.
			mLeatherCoverInfo = gallery.mLeatherCoverInfo;
			return null;
		}
	}

	// Waits until the list layout has been measured before building the cover grid
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Rechecks every 50 ms until layoutList has been measured to a non-zero width.
			if (layoutList.getWidth() <= 0) {
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			} else {
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	private final Handler mShowGridView = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Steps 0 and 1 are separate messages, so the views are hidden before initView runs.
			// Step 2 is posted from initView through mShowLoadingNumber. It reveals the grid,
			// hides the loading layout and stops the animation by dropping its pending message.
			if (msg.what == 0) {
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			} else if (msg.what == 1) {
				initView();
			} else if (msg.what == 2) {
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				mloadingImageHandler.removeMessages(0);
			}

			return true;
		}
	});

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
		String strLoading = "인화포토북 레이아웃을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets the Handler's own handleMessage run as well.
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});

	@Override
	public void onBackPressed() {
		// Back closes the dialog the same way as the close button.
		dismiss();
	}

	// Cycles through the five loading frames every 100 ms
	public Handler mloadingImageHandler =  new Handler() {
    	int imageIdx = 0;

    	@Override
    	public void handleMessage(Message msg) {
    		// The index is bumped before drawing, so the first message shows loading_2 and later
    		// ones wrap through indexes 1, 2, 3, 4, 0.
    		imageIdx++;

    		if(imageIdx == 5) {
    			imageIdx = 0;
    		}


    		switch(imageIdx) {
    		case 0:
    			((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
    			break;
    		case 1:
    			((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
    			break;
    		case 2:
    			((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
    			break;
    		case 3:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
				break;
    		case 4:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
				break;
    		}
    		Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
    		// Reschedules itself with no end of its own; only the removeMessages(0) call in
    		// mShowGridView step 2 stops the loop.
    		mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
    	}
	};

}
