/*
 * Shows long sticker designs in a grid after loading them in the background through
 * LongStickerServerXML, and opens LongStickerDesignUpdateActivity for the design the user taps.
 * onCreate hides the next and information buttons, attaches an empty adapter and starts
 * TaskDesignListLoad. That task replaces mAllDesignList and mDesignList, takes the page count from
 * the first page set, then refreshes the grid or shows a toast when nothing loaded. A tap fills
 * mCurSticker with the chosen design once per page, passes it in the intent and finishes this
 * activity.
 */
package fenralix.app.longsticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.PageSetInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.Utils;

public class LongStickerDesignSelectActivity extends BaseActivity implements View.OnClickListener {

	int m_nProduct;

	/**
	 * Product state sent as the LongSticker extra; its page count and design list are filled
	 * before the update screen is launched.
	 */
	LongStickerProductInfo mCurSticker;

	TextView txtTitle;
	GridView layoutGrid;

	private int mSelectPageCount = 0;

	DesignAdapter designAdapter;

	ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();
	/**
	 * Starts empty; the load task later points it at the same list object as mAllDesignList.
	 */
	ArrayList<DesignInfo> mDesignList = new ArrayList<>();
	ArrayList<PageSetInfo> mListPageSet = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_design_main);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		layoutGrid = (GridView) findViewById(R.id.layoutGrid);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnInformation).setOnClickListener(this);

		findViewById(R.id.btnInformation).setVisibility(View.GONE);
		findViewById(R.id.btnNext).setVisibility(View.GONE);
		findViewById(R.id.layoutCategory).setVisibility(View.GONE);

		mCurSticker = new LongStickerProductInfo();
		mCurSticker.m_nProductType = m_nProduct;

		designAdapter = new DesignAdapter();
		layoutGrid.setAdapter(designAdapter);

		TaskDesignListLoad taskDesignListLoad = new TaskDesignListLoad();
		taskDesignListLoad.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			onBackPressed();
		} else if (id == R.id.btnInformation) {
			// Only product 7 opens a web page; the button is hidden in onCreate.
			if (m_nProduct == 7) {
				Intent toWebActivity = new Intent(LongStickerDesignSelectActivity.this, WebViewActivity.class);
				toWebActivity.putExtra("TITLE", "상품안내");
				toWebActivity.putExtra("URL", Utils.getServer(LongStickerDesignSelectActivity.this) + "/service/menu/main/detail/detail_sticker_tattoo.asp");
				LongStickerDesignSelectActivity.this.startActivity(toWebActivity);
			}
		} else if (id == R.id.btnNext) {
			// 디자인 업데이트 화면
			if (mSelectPageCount != mCurSticker.m_nPageCnt) {
				// mSelectPageCount is compared with the page count taken from the first page set;
				// on a mismatch a toast asks for that many designs and nothing is launched.
				String strMsg = "디자인을 총 " + mCurSticker.m_nPageCnt + "매 선택해 주세요.";
				Toast.makeText(LongStickerDesignSelectActivity.this, strMsg, Toast.LENGTH_LONG).show();
				return;
			}
			Intent toUpdateIntent = new Intent(LongStickerDesignSelectActivity.this, LongStickerDesignUpdateActivity.class);
			toUpdateIntent.putExtra("LongSticker", mCurSticker);
			startActivity(toUpdateIntent);
			finish();

			// Clears the selected thumbnail ids kept in PhotoImageContents once the next screen
			// has been started.
			PhotoImageContents.selectedThumbIds.clear();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Zero resources turn off the exit animation.
		overridePendingTransition(0, 0);
	}

	private class DesignAdapter extends BaseAdapter{

		public ArrayList<DesignInfo> designList = new ArrayList<>();
		private LayoutInflater mInflater;

		public DesignAdapter() {
			mInflater = (LayoutInflater)LongStickerDesignSelectActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Copies the reference to the list that is empty at construction time, not its
			// contents.
			designList = mDesignList;
		}

		@Override
		public int getCount() {
			// The load task replaces mDesignList with another object, so while designList is still
			// empty it is re-pointed to pick up the loaded list.
			if(designList.size() == 0) {
				designList = mDesignList;
			}
			return designList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				// Recycled rows are reused as they are; every view set below is overwritten for
				// each position.
				rowView = mInflater.inflate(R.layout.sticker_design_item, layoutGrid, false);
			}

			final DesignInfo design = designList.get(position);

			((TextView)rowView.findViewById(R.id.txtTitle)).setText(design.name);
			rowView.findViewById(R.id.layoutControl).setVisibility(View.GONE);

			String url = Utils.getServer(LongStickerDesignSelectActivity.this) + "/download/longsticker_s1/preview/" + design.items.get(0).thumb;
			rowView.findViewById(R.id.layoutBorder).setVisibility(View.VISIBLE);
			// Uses the shared Picasso singleton, resized by this activity's transformation.
			Picasso.get().load(url).transform(transformation).into(((ImageView)rowView.findViewById(R.id.img_design)));

			ImageView imgDesign = (ImageView)rowView.findViewById(R.id.img_design);
			// The plain tag carries book_content for the lookup on click; the KEY_PARAM_1 tag
			// carries the row view.
			imgDesign.setTag(design.book_content);
			imgDesign.setTag(R.string.KEY_PARAM_1, rowView);
			imgDesign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strBookContent = (String)v.getTag();
					View selectedView = (View)v.getTag(R.string.KEY_PARAM_1);
					DesignInfo designInfo = null;
					// Searches the full list by book_content; when several entries match, the last
					// one wins.
					for(int i = 0; i < mAllDesignList.size(); i++) {
						if(mAllDesignList.get(i).book_content.equals(strBookContent)){
							designInfo = mAllDesignList.get(i);
						}
					}
					
					mCurSticker.m_DesignList.clear();
					// The same design fills every page: with m_nPageCnt 3 the list holds it three
					// times.
					for (int i = 0; i < mCurSticker.m_nPageCnt; i++) {
						mCurSticker.m_DesignList.add(designInfo);
					}
					mCurSticker.m_sDesign_BookContent = strBookContent;
					
					Intent toUpdateIntent = new Intent(LongStickerDesignSelectActivity.this, LongStickerDesignUpdateActivity.class);
					toUpdateIntent.putExtra("LongSticker", mCurSticker);
					startActivity(toUpdateIntent);
					finish();
					
					PhotoImageContents.selectedThumbIds.clear();
				}
			});
			
			txtTitle.setText("디자인 선택");

			return rowView;
		}
	}
	
	/**
	 * @brief 다자인 리스트 정보를 불러온다.
	 */
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog loadingDlg;

		@Override
		public void onPreExecute()
		{
		    loadingDlg = new LoadingDialog(LongStickerDesignSelectActivity.this);
		    // Not cancelable, so the user waits until onPostExecute dismisses it.
		    loadingDlg.setCancelable(false);
		    loadingDlg.show();
		}
		
		public Boolean checkResources()
		{
			// False when nothing was loaded, which triggers the network toast.
			if (mAllDesignList == null || 
				mAllDesignList.size() == 0) {
				return false;
			} else {
				return true;
			}
		}
		
		@Override
		public void onPostExecute(Void result)
		{
			if (isCancelled()) return;

			loadingDlg.dismiss();
			
			if (!checkResources())
			{
				Toast.makeText(LongStickerDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.",
					Toast.LENGTH_SHORT).show();
				return;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// notifyDataSetChanged makes the grid call getCount again, which picks up the
					// loaded list.
					designAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Built here on the background thread; its lists are read right after
				// construction.
				LongStickerServerXML svrXML = new LongStickerServerXML(LongStickerDesignSelectActivity.this);

				mAllDesignList = svrXML.mDesignList;
				mDesignList = mAllDesignList;
				mListPageSet = svrXML.mListPageSet;

				// The page count comes from the first page set; an empty page set list throws
				// here, and the catch leaves the count unchanged.
				mCurSticker.m_nPageCnt = mListPageSet.get(0).product_count;
			}
			catch (Exception e)
			{
				// Any failure is only printed; if it happened before mAllDesignList was replaced,
				// onPostExecute shows the network toast.
				e.printStackTrace();
			}

			return null;
		}
	}

	Transformation transformation = new Transformation() {
		@Override
		public Bitmap transform(Bitmap source) {
			Point point = new Point();
			getWindowManager().getDefaultDisplay().getSize(point);
			// The target size is derived from 75% of the current display width; for example, 1080
			// pixels gives 810.
			int targetWidth = (int)(point.x * 0.75);

			int targetHeight = (int) (((float)targetWidth / (float)source.getHeight()) * source.getWidth());
			Bitmap result = Bitmap.createScaledBitmap(source, targetHeight, targetWidth, false);
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Including the display width keeps results computed for different widths apart in
			// Picasso's cache.
			return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
}
