/*
 * Lists a product's photo book designs under category tabs and opens the option screen for the
 * chosen one. onResume posts to mhandler, which waits for a nonzero display width and then runs
 * TaskDesignListLoad. That task reads DicaBookDesignServerXML off the UI thread, stores its lists
 * in the activity fields and builds one design list per category; onPostExecute publishes them and
 * builds the tabs. mSelDesignCategory is shared by initCategory and DesignAdapter, which shows
 * mDesignByCategory at that index. A row's select button, or a RESULT_OK from the detail screen,
 * starts DicaBookOptionSelectActivity with the design, cover ranges, leather cover, guide URL and
 * full design list, then finishes this screen.
 */
package fenralix.app.dicabook.simplebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.CoverCrop;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfoList;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignSelectActivity extends BaseActivity implements View.OnClickListener
{	
	/**
	 * Defaults to 22 when no "Product" extra is given; its dica book code filters which designs
	 * each category lists.
	 */
	int m_nProduct;
	String optionCode;

	/**
	 * Index of the shown tab, used both in mDesignCategoryInfos and in mDesignByCategory; starts
	 * at the first tab.
	 */
	int mSelDesignCategory = 0;
	ArrayList<DesignInfo> mDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Passed on with mCoverCropInfos inside a DesignInfoList, while mAllDesignInfos is what gets
	 * split into categories.
	 */
	ArrayList<DesignInfo> mRealAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	/**
	 * Holds one list per category in the same order as mDesignCategoryInfos, so index i of both
	 * refers to the same tab.
	 */
	ArrayList< ArrayList<DesignInfo> > mDesignByCategory = new ArrayList< ArrayList<DesignInfo> >();
	
	ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<CoverCrop>();
 	
	ArrayList<CoverRange> mAllCoverRangeInfos = new ArrayList<CoverRange>();
	LeatherCover mLeatherCoverInfo = new LeatherCover();
	
	String DICABOOK_GUIDE_LINK_URL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The calendar theme layout is reused; the setting, next and information buttons are
		// hidden below.
		setContentView(R.layout.calendar_theme_main);

		((TextView) findViewById(R.id.txtDetailTitle)).setText("디자인선택");
		((Button) findViewById(R.id.btn_setting)).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnNext)).setVisibility(View.GONE);
		findViewById(R.id.btnInformation).setVisibility(View.GONE);

		Intent intent = getIntent();
		m_nProduct = intent.getIntExtra("Product", 22);
		optionCode = intent.getStringExtra("OptionCode");
		
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) findViewById(R.id.btnNext)).setOnClickListener(this);
		findViewById(R.id.btnInformation).setOnClickListener(this);

		layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
		// Opened by the information button and also passed to the option screen as "Category_URL".
		DICABOOK_GUIDE_LINK_URL = Utils.getServer(this) + "/service/menu/detail_dicabook_v2.asp";
		
		listView = (ListView)findViewById(R.id.layoutList);
		designAdapter = new DesignAdapter();
		listView.setAdapter(designAdapter);				
	}

    LinearLayout layoutCategory;
	
	@Override
	public void onResume()
	{
		super.onResume();
		
 		// Loads only while either list is empty, so returning from the detail screen after a
 		// successful load does not fetch again.
 		if(mAllDesignInfos.size() == 0 || mDesignCategoryInfos.size() == 0)
 			mhandler.sendEmptyMessage(0);
	}

    /**
     * Removes and rebuilds every tab on each call; it runs after a load and again on every tab
     * click so the selection styling is redrawn.
     */
    void initCategory()
    {
    	layoutCategory.removeAllViews();

    	for(int i=0; i<mDesignCategoryInfos.size(); i++)
    	{
    		View view = new View(this);
    		
    		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = mInflater.inflate(R.layout.photobook_category_item, null);
    		
    		DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(i);
    		((TextView) view.findViewById(R.id.txtCategory)).setText(categoryInfo.name);
			
    		RelativeLayout layoutItem = (RelativeLayout) view.findViewById(R.id.layoutItem);
    		
    		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layoutItem.getLayoutParams();
        	// Each tab gets an equal share of the screen width, capped at width / 4.5. With a 1080
        	// px screen, 3 categories give 360, which is cut to 240; 6 categories give 180, which
        	// is kept.
        	params.width = Utils.getScreenWidth(this) / mDesignCategoryInfos.size();

        	if(params.width > (int)(Utils.getScreenWidth(this) / 4.5) )
        		params.width = (int)(Utils.getScreenWidth(this) / 4.5);
        	
        	layoutItem.setLayoutParams(params);
        	
        	if(i==mSelDesignCategory)
        	{
        		((TextView) view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
        		((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#222450"));
        		view.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		((TextView) view.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
        		((TextView) view.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#797979"));
        		view.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
        	}
    		
        	final ViewGroup parentLayout = (ViewGroup) layoutCategory;
    		// The tab index is stored as the tag and read back in the click listener to choose the
    		// category.
    		view.setTag(i);
    		view.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				int count = (Integer) v.getTag(); 
  					mSelDesignCategory = count;
  					
  					DesignCategoryInfo info = mDesignCategoryInfos.get(mSelDesignCategory);
					
    				for(int i=0; i<parentLayout.getChildCount(); i++) 
    				{
    					if (count != i) 
    					{
    						View vChild = parentLayout.getChildAt(i);
    						DesignCategoryInfo vInfo = mDesignCategoryInfos.get(i);
    					}
    				}
    				
    				// Rebuilding the tabs moves the highlight, and notifying and re-setting the
    				// adapter makes getCount and getView read the newly selected category's list.
    				initCategory();
    				designAdapter.notifyDataSetChanged();
    				listView.setAdapter(designAdapter);
    			}
    		});
    		
			layoutCategory.addView(view);
    	}
    }	
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnBack)
			onBackPressed();
		else if(v.getId() == R.id.btnInformation)
		{
			Intent intent = null;
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("TITLE", "상품안내");
		  	intent.putExtra("URL", DICABOOK_GUIDE_LINK_URL);
			startActivity(intent);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK from the detail screen carries a design; a cancel leaves this list
        // open.
        if(resultCode == Activity.RESULT_OK)
        {
			if(requestCode == REQUEST_CODE_FOR_DESIGN_DETAIL )
			{
	        	DesignInfo designInfo = (DesignInfo) data.getSerializableExtra("Design");

	        	DesignInfoList designInfoList = new DesignInfoList(mRealAllDesignInfos, mCoverCropInfos);
	        	
				Intent intent = new Intent(this, DicaBookOptionSelectActivity.class);
		      	intent.putExtra("Product", m_nProduct);
		      	intent.putExtra("Design", designInfo);
				intent.putExtra("CoverRange", mAllCoverRangeInfos);
	            intent.putExtra("Leather", mLeatherCoverInfo);
		      	intent.putExtra("Category_URL", DICABOOK_GUIDE_LINK_URL);
		      	intent.putExtra("DesingList", designInfoList);
		      	startActivity(intent);
				// This screen finishes after starting the option screen, so going back from there
				// does not return here.
				finish();
				overridePendingTransition (0, 0);
			}
        }
    }
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition (0, 0);
	}

	
    private class DesignAdapter extends BaseAdapter 
    {
    	private LayoutInflater mInflater;   	
    	private ArrayList<DesignInfo> mDesignList;
    	
        public DesignAdapter()
        {
        	mDesignList = new ArrayList<DesignInfo>();
        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
 
        /**
         * Before a load finishes, mDesignByCategory is empty, so the count comes from the empty
         * list made in the constructor and no rows are shown.
         */
        public int getCount()
        {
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
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.calendar_s8_design_item, null);
 
        	// mDesignList is refreshed here too, so the button listeners below look up positions
        	// in the current category's list.
        	mDesignList = mDesignByCategory.get(mSelDesignCategory);
        	
        	final DesignInfo info = mDesignList.get(position);

        	((TextView) convertView.findViewById(R.id.txtTitle)).setText(info.name);
        	((TextView) convertView.findViewById(R.id.txtImgCnt)).setText(info.need_img);

    		convertView.findViewById(R.id.theme_delete).setVisibility(View.GONE);

    		String strMainImgUrl = info.soft_img;
    		
        	try
        	{
        		// Picasso scales the main image to the list width through transformation; a load
        		// error is only logged and the row keeps its old image.
        		Picasso.get().load(strMainImgUrl).transform(transformation).into((ImageView) convertView.findViewById(R.id.imgTheme));
        	}
			catch(Exception e)
			{
            	Log.d(TAG, "getView: loading Error.");
			}
        	
        	Button nextButton = (Button) convertView.findViewById(R.id.btnTheme);
        	nextButton.setText("선택하기");
        	nextButton.setVisibility(View.VISIBLE);
        	convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    		// The row position is stored on the button and used as the index into mDesignList when
    		// it is clicked.
    		nextButton.setTag(position);
        	nextButton.setOnClickListener(new View.OnClickListener() 
   			{
	   			@Override
	   			public void onClick(View v)
    			{

			    	DesignInfoList designInfoList = new DesignInfoList(mRealAllDesignInfos, mCoverCropInfos);

	   				int count = (Integer) v.getTag(); 
	   				final DesignInfo info = mDesignList.get(count);
	   				
       				Intent intent = new Intent(DicaBookDesignSelectActivity.this, DicaBookOptionSelectActivity.class);
       		      	intent.putExtra("Product", m_nProduct);
       		      	intent.putExtra("CoverRange", mAllCoverRangeInfos);
       		        intent.putExtra("Leather", mLeatherCoverInfo);
       		      	intent.putExtra("Design", info);
       		      	intent.putExtra("Category_URL", DICABOOK_GUIDE_LINK_URL);
       		      	intent.putExtra("DesingList", designInfoList);
       					startActivity(intent);
    				
	   				finish();
    				overridePendingTransition(0, 0);
    			}
    		});
        	
        	convertView.findViewById(R.id.btnThemeDetail).setTag(position);
        	convertView.findViewById(R.id.btnThemeDetail).setOnClickListener(new View.OnClickListener() 
   			{
	   			@Override
	   			public void onClick(View v)
    			{
	   				int count = (Integer) v.getTag(); 
	   				final DesignInfo info = mDesignList.get(count);
	   				
		   		  	Intent intent = new Intent(DicaBookDesignSelectActivity.this, DicaBookDesignDetailViewActivity.class);
		   			intent.putExtra("Product", m_nProduct);
		   			intent.putExtra("Design", info);
		   			// The chosen design comes back through onActivityResult under request code 10.
		   			startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
					overridePendingTransition (0, 0);
    			}
    		});
        	
          	return convertView;
        }
    }
    
	ListView listView;
    DesignAdapter designAdapter;
	
    Transformation transformation = new Transformation() 
    {

	    @Override
	    public Bitmap transform(Bitmap source) {
	    	
	    	// The target width is the display width minus 20 dp, and the height keeps the aspect
	    	// ratio. On a 1080 px display where 20 dp is 60 px, the width is 1020; a 500x750
	    	// source becomes 1020x1530.
	    	int targetWidth = (getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(DicaBookDesignSelectActivity.this, 20));
	    	
	        int height = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
	        
	        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, height, false);
	        // Picasso expects a transformation to recycle the source when it returns a new bitmap.
	        if (result != source) {
	            // Same bitmap is returned if sizes are the same
	            source.recycle();
	        }
	        return result;
	    }

	    @Override
	    public String key() {
	        // The display width is part of the cache key, so images scaled for one width are not
	        // reused at another width.
	        return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
	    }
    };
    
	private Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Wait until the display width is known before loading the design list
   			if(getWindowManager().getDefaultDisplay().getWidth() > 0)
		    {
	    		// Pending retries are dropped so that one message starts only one load.
	    		mhandler.removeMessages(0);
		        new TaskDesignListLoad().execute();
		    }
		    else
		    {
		    	// If the width is still 0, the check runs again after 100 ms until it is nonzero.
		    	mhandler.sendEmptyMessageDelayed(0, 100);
		    }
		    
		}
	};

    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
    {
    	LoadingDialog loadingDlg;
    	ArrayList< ArrayList<DesignInfo> > designByCategory = new ArrayList< ArrayList<DesignInfo> >();
   	  	
	@Override
	    public void onPreExecute()
	    {
	    	loadingDlg = new LoadingDialog(DicaBookDesignSelectActivity.this);
	    	loadingDlg.setCancelable(false);
	    	loadingDlg.show();
	    }
	    
	    @Override
	    public void onPostExecute(Void result) 
	    {
	    	if(isCancelled())
				return;
	    	
	    	loadingDlg.dismiss();
	    	// The finished per-category lists replace the shared field here, on the UI thread,
	    	// rather than in doInBackground.
	    	mDesignByCategory = designByCategory;
	    	
	    	// If either the design list or the category list is empty, a network warning toast is
	    	// shown and no tabs are built.
	    	Boolean bReturn = checkResources();
			if (bReturn == false) 
			{
				Toast.makeText(DicaBookDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();			
			} 
			else 
			{
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						designAdapter.notifyDataSetChanged();
			    		initCategory();
					}
				});
			}	
	    }

		public Boolean checkResources(){
			Boolean bReturn = true;
			if (mAllDesignInfos == null || mAllDesignInfos.size() == 0 || mDesignCategoryInfos == null || mDesignCategoryInfos.size() == 0) {
				bReturn = false;
			}
			return bReturn;
		}
	    
		@Override
	    protected Void doInBackground(Void... params)
	    {
			// The results are read from the fields of the DicaBookDesignServerXML built for
			// m_nProduct; this method runs off the UI thread.
			DicaBookDesignServerXML designServerXML = new DicaBookDesignServerXML(DicaBookDesignSelectActivity.this, m_nProduct);

			mAllDesignInfos = designServerXML.mAllServerDesignInfos;
			mRealAllDesignInfos = designServerXML.mRealAllServerDesignInfos;
			mCoverCropInfos = designServerXML.mCoverCropInfos;

			designByCategory.clear();
			
	    	mDesignCategoryInfos = designServerXML.mDesignCategoryInfos;
	    	for(DesignCategoryInfo categoryInfo : mDesignCategoryInfos)
	    	{
				ArrayList<DesignInfo> mCategoryDesignInfos = new ArrayList<DesignInfo>();
	    		for(DesignInfo designInfo : mAllDesignInfos)
				{
	        		// A design joins a category when its category_code equals the category code
	        		// and its design_select text contains the product's dica book code as a
	        		// substring.
	        		if(categoryInfo.code.equals(designInfo.category_code) && designInfo.design_select.contains(GlobalFunction.getDicaBookCode(m_nProduct)))
	        		{
	        			mCategoryDesignInfos.add(designInfo);
	        		}
				}
	       		// A category with no matching designs still gets an empty list, which keeps tab
	       		// indexes aligned with mDesignByCategory.
	       		designByCategory.add(mCategoryDesignInfos);
	    	}

			mAllCoverRangeInfos = designServerXML.mAllServerRangeInfos;
			mLeatherCoverInfo = designServerXML.mLeatherCoverInfo;
			
	    	return null;
	    }
    }	
	
	/**
	 * Matches the startActivityForResult call for the detail screen with the check in
	 * onActivityResult.
	 */
	final static private int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
}
