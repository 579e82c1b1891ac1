/*
 * Loads the design list and the category list from the server, groups designs under each category
 * by matching size, then shows a strip of category buttons above a list of the selected category's
 * designs. onCreate builds the views with an empty adapter, and onResume starts loading through
 * the handler only while no categories are held. The background task builds fresh lists, and
 * onPostExecute swaps them into the activity fields on the main thread before refreshing the
 * adapter and the strip. The strip and the adapter share mSelDesignCategory. Tapping a design's
 * button opens the option screen with that design and closes this one.
 */
package fenralix.app.xbanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;

public class XbannerDesignSelectActivity extends BaseActivity implements OnClickListener 
{
	//외부에서 입력받는 변수
	private int mSelDesignCategory = 0;
	
	private LinearLayout layoutCategory;
	
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Runs parallel to mDesignCategoryInfos: entry i holds the designs whose book_size equals the
	 * size of category i.
	 */
	ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	
	private ListView listView;
	DesignAdapter designAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xbanner_design_select);

        mSelDesignCategory = getIntent().getIntExtra("selected_category", 0);

        findViewById(R.id.btnBack).setOnClickListener(this);
        TextView txtDetailTitle = (TextView)findViewById(R.id.txtDetailTitle);
    	txtDetailTitle.setText("디자인 선택");
        
        //텝버튼 옵션 설정
        findViewById(R.id.btn_setting).setVisibility(View.GONE);
    	findViewById(R.id.btnNext).setVisibility(View.GONE);
        
        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);

        listView = (ListView)findViewById(R.id.layoutList);
        designAdapter = new DesignAdapter();
        listView.setAdapter(designAdapter);
    }
	
    public void onClick(View v) 
    {
		int id = v.getId();
		if(id == R.id.btnBack)
		{
			onBackPressed();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Loading happens only while no categories are held, so coming back from another screen
		// does not reload. A load that left the list empty is retried on the next resume.
		if(mDesignCategoryInfos.size() == 0)
			mhandler.sendEmptyMessage(0);
	
	}

	// 화면 너비를 알 수 있을 때까지 기다린 뒤 목록을 불러옴
	private Handler mhandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Polls every 100 ms until the display reports a width above 0, because the image
			// transformation scales each picture to that width.
			if (XbannerDesignSelectActivity.this.getWindowManager().getDefaultDisplay().getWidth() > 0) 
			{
				// Drops any other pending poll so that one delivery starts only one load task.
				mhandler.removeMessages(0);
				
				new TaskDesignListLoad().execute(new Void[0]);
			}
			else 
			{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	
	Transformation transformation = new Transformation() 
	{
		@Override public Bitmap transform(Bitmap source) 
		{
			// Example: with a 1080 px display and 60 returned by dip2px for 20, the target is
			// 1020; a 500x250 source then gets 1020 / 500 * 250 = 510 as its height.
			int targetWidth = XbannerDesignSelectActivity.this.getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(XbannerDesignSelectActivity.this, 20);
			
	        // Float division keeps the source's aspect ratio, and the int cast truncates any
	        // fraction.
	        int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
	        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
	        // Picasso expects the transform to recycle the source whenever it returns a different
	        // bitmap, and not to recycle it when the same bitmap comes back.
	        if (result != source) 
	        {
	            //Same bitmap is returned if size is the same
	            source.recycle();
	        }
	        return result;
		}
		
		@Override public String key() 
		{
			// Putting the screen width in the key gives Picasso separate cache entries for each
			// width, for example after a rotation.
			return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
	
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> 
	{
		LoadingDialog loadingDlg;
		ArrayList<DesignInfo> loadedAllDesignInfos;
		ArrayList<DesignCategoryInfo> loadedCategoryInfos;
		/**
		 * The task fills its own lists off the main thread, so the adapter never reads lists that
		 * are half built.
		 */
		ArrayList<ArrayList<DesignInfo>> loadedByCategory = new ArrayList<ArrayList<DesignInfo>>();
		
		@Override
		public void onPreExecute() 
		{
			loadingDlg = new LoadingDialog(XbannerDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
		}

		public Boolean checkResources()
		{
			// Success depends on the product list alone; an empty category list still counts as
			// loaded.
			if(mAllDesignInfos == null || mAllDesignInfos.size() == 0)
				return false;
			else
				return true;
		}
		
		@Override
		public void onPostExecute(Void unused) 
		{
			if (isCancelled())	return;
			
			// The activity lists are replaced before the check, so a failed load also leaves the
			// fields holding the new, possibly empty, lists.
			mAllDesignInfos = loadedAllDesignInfos;
			mDesignCategoryInfos = loadedCategoryInfos;
			mDesignByCategory = loadedByCategory;
			
			loadingDlg.dismiss();
			
			if(checkResources() == false)
			{
				Toast.makeText(XbannerDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				// onPostExecute already runs on the main thread, so this runnable runs at once.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						designAdapter.notifyDataSetChanged();
						initCategory();
					}
				});
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			//상품 정보 가져오기
			loadedAllDesignInfos = XbannerServerXML.getProductList(XbannerDesignSelectActivity.this);
			
			loadedByCategory.clear();
			
			//카테고리별 리스트 
			loadedCategoryInfos = XbannerServerXML.getCategoryList(XbannerDesignSelectActivity.this);
	        
			//카테고리별 상품 정보 
			for(DesignCategoryInfo info : loadedCategoryInfos)
			{
				//사이즈가 같으면 추가
				ArrayList<DesignInfo> tmp = new ArrayList<DesignInfo>();
				for(DesignInfo add_info : loadedAllDesignInfos)
				{
					// A design whose size matches several categories is added to each of their
					// lists as the same object, and its category_code ends up as the name of the
					// last matching category.
					if(info.size.equals(add_info.book_size) == true)
					{
						add_info.category_code = info.name;
						tmp.add(add_info);
					}
				}
				loadedByCategory.add(tmp);
			}
			
			return null;
		}
	}
	
	/**
	 * Rebuilds the category strip. It inflates one item per category in list order and stores the
	 * index in the view's tag.
	 */
	void initCategory()
	{
		layoutCategory.removeAllViews();

		for(int i=0; i<mDesignCategoryInfos.size(); i++)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.xbanner_theme_category_item, null);
	        
	        DesignCategoryInfo info = mDesignCategoryInfos.get(i);
	        if(i == mSelDesignCategory)
	            imageLoader.displayImage(info.btn_on, (ImageView)view.findViewById(R.id.txtImg), options);
	        else
	            imageLoader.displayImage(info.btn_out, (ImageView)view.findViewById(R.id.txtImg), options);
	        
	        // Final alias so the click listener can reach the strip's other children.
	        final ViewGroup categoryParent = layoutCategory;
	        
	        view.setTag(i);
			view.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					int pos = (Integer) v.getTag();
					mSelDesignCategory = pos;
					
					DesignCategoryInfo info = mDesignCategoryInfos.get(pos);
					imageLoader.displayImage(info.btn_on, (ImageView)v.findViewById(R.id.txtImg), options);
					
					// Resets every other button to its btn_out image. This relies on child i
					// showing category i, which holds because the views are added in index order.
					for(int i=0; i<categoryParent.getChildCount(); i++)
					{
						if(pos == i)
							continue;
						
						View subView = categoryParent.getChildAt(i);
						
						info = mDesignCategoryInfos.get(i);
						imageLoader.displayImage(info.btn_out, (ImageView)subView.findViewById(R.id.txtImg), options);
					}

					designAdapter.notifyDataSetChanged();
					// Attaching the adapter again rebinds the list from its first row for the new
					// category.
					listView.setAdapter(designAdapter);
				}
			});
	    	
			layoutCategory.addView(view);
		}
	}

	private class DesignAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		/**
		 * Cached list for the current category, refreshed in getCount and getView from
		 * mDesignByCategory.
		 */
		private ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
		
		public DesignAdapter() 
		{
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * With no categories loaded, the list keeps its previous value, initially empty, so the
		 * count is 0 and no index is read.
		 */
		public int getCount() 
		{
			//만약 상품 정보를 한개도 못가져와도 리스트가 보이도록 함
			if(mDesignByCategory.size() != 0)
				mDesignList = mDesignByCategory.get(mSelDesignCategory);
			
			return mDesignList.size();
		}
		
		public Object getItem(int position) 
		{
			return null;
		}
		
		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if(v == null)
				v = mInflater.inflate(R.layout.xbanner_theme_main_item, null);

			//카테고리 별 추출된 디자인
			mDesignList = mDesignByCategory.get(mSelDesignCategory);
			
			// The list is read again here so that a row always matches the category selected now.
			final DesignInfo info = mDesignList.get(position);
			((TextView)v.findViewById(R.id.txtTitle)).setText(info.name);
			
			//이미지 개수 표시를 숨김
			v.findViewById(R.id.txtImgCnt).setVisibility(View.GONE);

			//삭제 버튼을 숨김
			v.findViewById(R.id.theme_delete).setVisibility(View.GONE);

			//이미지 로드
			String url = info.items.get(0).thumb;
			// Uses the first item's thumbnail, so each design needs at least one item. Picasso
			// loads the picture in the background and applies the width-scaling transformation.
			Picasso.get().load(url).transform(transformation).into(((ImageView)v.findViewById(R.id.imgTheme)));

			
			Button btnTheme = ((Button)v.findViewById(R.id.btnTheme));
			btnTheme.setText("선택하기");
			btnTheme.setVisibility(View.VISIBLE);
			btnTheme.setTextColor(Color.WHITE);

			v.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
						
			// The position is kept in the tag because rows are reused, and the click handler reads
			// it back at click time.
			btnTheme.setTag(position);
			btnTheme.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					int pos = (Integer) v.getTag();
					
					// mDesignList is, at click time, the list of the currently selected category.
					final DesignInfo info = mDesignList.get(pos);
					
					Intent intent = new Intent(XbannerDesignSelectActivity.this, XbannerOptionSelectActivity.class);
					intent.putExtra("designInfo", info);
					startActivity(intent);
					// Finishing this screen means going back from the option screen skips it.
					finish();
				}
			});
			
			v.findViewById(R.id.btnThemeDetail).setVisibility(View.GONE);

			return v;
		}
	}

}
