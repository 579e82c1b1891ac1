/*
 * Shows a dialog where the user picks a leather cover for the current photobook product, and
 * records the chosen cover's code, compose, name and XML files in public fields before closing.
 * onCreate starts getCoverList, whose pre-step starts a looping loading animation while the cover
 * list is fetched on a worker thread. After that, mGetWidHandler waits until layoutList has a
 * measured width, then mShowGridView hides the list, and initView builds rows of thumbnails.
 * mShowLoadingNumber then tells mShowGridView to reveal the list, hide the loading view and stop
 * the animation loop by removing its pending messages.
 */
package fenralix.app.dicabook.simplebook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import java.util.Iterator;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgSimpleBookCoverChange extends Dialog
{

	Context mContext;

	/**
	 * These stay empty until a thumbnail is tapped. The two XML fields also stay empty when no
	 * size entry of the chosen cover matches the product size.
	 */
	public String mSelectedCode = "";
	public String mSelectedCompose = "";
	public String mSelectedName = "";
	public String mSelectedXmlThumb = "";
	public String mSelectedXml = "";

	/**
	 * Index into mLeatherCoverInfo.cover_infos of the tapped cover.
	 */
	public int mSelectedType;
	
	public DicaBookPageTemplate mCurPageTemplate;
	
	
	LinearLayout layoutList;
	LinearLayout layoutTop;

	public DlgSimpleBookCoverChange(Context context, DicaBookPageTemplate curPageTemplate)
	{
		super(context);
		mContext = context;
		mCurPageTemplate = curPageTemplate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_layout_change);
		setCanceledOnTouchOutside(true);

		((TextView) findViewById(R.id.txtTitle)).setText("커버변경");

		// Closing here dismisses without touching the selection fields, so they keep their earlier
		// values.
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});

		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
		layoutTop.setVisibility(View.INVISIBLE);

		new getCoverList().execute();
	}

	/**
	 * Replaced on the worker thread in doInBackground and read on the main thread only after
	 * onPostExecute.
	 */
	public LeatherCover mLeatherCoverInfo = new LeatherCover();

	private class getCoverList extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Sends the first frame message; the animation handler then reschedules itself every
			// 100 ms until the list is shown.
			mloadingImageHandler.sendEmptyMessage(0);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The fetch can finish before layoutList has been laid out, so drawing waits on a
			// measured width.
			mGetWidHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			DicaBookDesignServerXML dicaBookDesignServerXML = new DicaBookDesignServerXML(mContext,  mCurPageTemplate.mProductType);
			mLeatherCoverInfo = dicaBookDesignServerXML.mLeatherCoverInfo;
			return null;
		}
	}

	private final Handler mGetWidHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			int curWidth = layoutList.getWidth();
			if (curWidth <= 0)
			{
				// Polls again in 50 ms while the width is still zero, with no retry limit.
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			}
			else
			{
				mShowGridView.sendEmptyMessage(0);
			}
			return true;
		}
	});

	private final Handler mShowGridView = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				// Message 0 hides the list and header while rows are rebuilt, then queues message
				// 1 to build them.
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if (msg.what == 1)
			{
				initView();
			}
			else if (msg.what == 2)
			{
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing pending message 0 breaks the self-rescheduling loop of the loading
				// animation.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});

	private void initView()
	{
		// Handled only after initView returns on the same looper, so the list is revealed once all
		// rows exist.
		mShowLoadingNumber.sendEmptyMessage(0);

		layoutList.removeAllViews();

		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is the cover index set on each thumbnail while building rows.
				int type = (Integer) v.getTag(R.string.KEY_PARAM_1);
				mSelectedType = type;
				mSelectedCode = mLeatherCoverInfo.cover_infos.get(type).code;
				mSelectedCompose = mLeatherCoverInfo.cover_infos.get(type).compose;
				mSelectedName = mLeatherCoverInfo.cover_infos.get(type).name;
				Iterator<LeatherCover.Size_Info> itr = mLeatherCoverInfo.cover_infos.get(type).size_infos.iterator();
				while (itr.hasNext())
				{
					LeatherCover.Size_Info item = itr.next();
					// Takes the first size entry whose size text contains the product's size
					// string.
					if (item.size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType)))
					{
						mSelectedXmlThumb = item.xml_thumb;
						mSelectedXml = item.xml;
						break;
					}
				}

				dismiss();
			}
		};

		// Base tile height in dip, scaled by the page's height-to-width ratio. For example, A4
		// maps to "8.3x11.7", and 95 × 11.7 / 8.3 ≈ 133.9 gives 133. Equal sides such as "8x8"
		// keep 95.
		int defHeight = 95;
		int dicaBookProductType = mCurPageTemplate.mProductType;

		// dicabook size별로 높이를 달리한다.
		String dicabookSize = GlobalFunction.getDicaBookSize(dicaBookProductType);
		if (dicabookSize.equals("B5")) dicabookSize = "6.9x9.8";
		else if (dicabookSize.equals("A4")) dicabookSize = "8.3x11.7";
		// Expects a "WxH" string once B5 and A4 are mapped to their dimensions.
		String[] arrSize = dicabookSize.split("x");
		if (!arrSize[0].equals(arrSize[1]))
		{
			float fratio = Float.parseFloat(arrSize[1]) / Float.parseFloat(arrSize[0]);
			defHeight = (int) (defHeight * fratio);
		}

		int index = 0;
		LinearLayout line = null;
		// A new horizontal row is started at indexes 0, 3, 6…, so each row holds at most three
		// covers.
		while (index < mLeatherCoverInfo.cover_infos.size())
		{
			LeatherCover.Cover_Info item = mLeatherCoverInfo.cover_infos.get(index);

			// three covers per row
			if (index % 3 == 0)
			{
				line = new LinearLayout(mContext);
				line.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(line);
			}
			
			// If no size matches, this stays empty. The decode then uses just the base path, and
			// when it yields no bitmap the placeholder image is shown.
			String strXml = "";
			Iterator<LeatherCover.Size_Info> itr = item.size_infos.iterator();
			while(itr.hasNext())
			{
				LeatherCover.Size_Info tt = itr.next();
				
				if(tt.size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType)))
				{
					strXml = tt.xml_thumb;
					break;
				}
			}

			ImageView vw = new ImageView(mContext);
			vw.setScaleType(ImageView.ScaleType.FIT_XY);

			Bitmap thmbImg = BitmapFactory.decodeFile(GlobalConst.DICABOOK_BACKGROUND_PATH + strXml);
			if(thmbImg != null)
			{
				vw.setImageBitmap(thmbImg);
			}
			else
			{
				vw.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
			}

			vw.setTag(R.string.KEY_PARAM_1, index);
			vw.setOnClickListener(listener);

			TableRow.LayoutParams linepar;

			// Every branch currently gives the same 190 dip width and scaled height.
			if (GlobalFunction.isDicaBookSquare(mCurPageTemplate.mProductType))
			{
				linepar = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, defHeight));
			}
			else if (mCurPageTemplate.mProductType == 9 || mCurPageTemplate.mProductType == 10)
			{
				linepar = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, defHeight));
			}
			else if (mCurPageTemplate.mProductType == 7 || mCurPageTemplate.mProductType == 8)
			{
				linepar = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, defHeight));
			}
			else
			{
				linepar = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, defHeight));
			}

			// 10 dip gaps to the right of and below each tile.
			linepar.bottomMargin = GlobalFunction.dip2px(mContext, 10.0F);
			linepar.rightMargin = GlobalFunction.dip2px(mContext, 10.0F);
			line.addView(vw, linepar);
			index++;
		}
	}

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback()
	{
		String strLoading = "포토북 레이아웃을 불러오는 중입니다 ";

		@Override
		public boolean handleMessage(Message msg)
		{

			mShowGridView.sendEmptyMessage(2);

			return false;
		}
	});

	/**
	 * Cycles five loading frames. The index is raised before use, so starting from 0 the first
	 * message shows loading_2. It wraps from 4 back to 0.
	 */
	public Handler mloadingImageHandler = new Handler()
	{
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg)
		{
			imageIdx++;
			if (imageIdx == 5)
			{
				imageIdx = 0;
			}

			switch (imageIdx)
			{
			case 0:
				((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
				break;

			case 1:
				((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
				break;

			case 2:
				((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
				break;

			case 3:
				((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
				break;

			case 4:
				((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
				break;
			}
			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			// Reschedules itself. Only the removeMessages call in the reveal step ends the loop.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	@Override
	public void onBackPressed()
	{
		// Back closes like the close button, leaving the selection fields unchanged.
		dismiss();
	}
}
