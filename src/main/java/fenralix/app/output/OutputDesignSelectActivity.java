/*
 * Loads the design catalogue for an output product off the UI thread and shows it as a row of
 * category image buttons above a list of designs. The load starts once the window reports a usable
 * width. It then copies the parsed design, category and page-set lists into the activity's fields,
 * refreshes the adapter and builds the category row. Tapping a category changes m_nProduct, and
 * that product's size picks each row's thumbnail and the page count. Choosing a design packs it
 * into an OutputInfo, opens the update screen and closes this one.
 */
package fenralix.app.output;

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
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;

public class OutputDesignSelectActivity extends BaseActivity implements OnClickListener{
	
	
    DesignAdapter designAdapter;
    LinearLayout layoutCategory;
    ListView listView;
    /**
     * Product code taken from the launch intent and replaced when a category is tapped. Thumbnail
     * choice, the default category and the page-set lookup all use
     * GlobalFunction.getOutputSize(m_nProduct), so they follow it.
     */
    int m_nProduct;
    boolean m_bPet;
	/**
	 * Index of the highlighted category, starting at 0. The background load may move it to the
	 * category whose size matches the current product.
	 */
	int mSelDesignCategory = 0;
	private DesignInfo mSelDesignInfo;
	
	ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<OutputPageSetInfo> mListPageSet = new ArrayList<OutputPageSetInfo>();
    
    /**
     * Polls the display width every 100 ms until it is positive, then starts the load.
     * removeMessages drops any retries still queued, so the queue does not start a second task.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	int width = getWindowManager().getDefaultDisplay().getWidth();
        	if( width>0 ){
        		mhandler.removeMessages(0);  
        		new TaskDesignListLoad().execute();
        	}
        	else{
        		mhandler.sendEmptyMessageDelayed(0, 100);
        	}
        }
    };
    
    /**
     * Scales each thumbnail to two thirds of the display width and keeps its aspect ratio. For
     * example, width 1080 gives size 720, so a 500x750 source becomes 720x(720/500*750) =
     * 720x1080. The source is recycled only when a different bitmap was returned.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
        	int width = getWindowManager().getDefaultDisplay().getWidth();
            int size =(int) (width*2.0f/3.0f);
            Bitmap result = Bitmap.createScaledBitmap(source, size, (int)(size*1.0f/source.getWidth()*source.getHeight()), false);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key carries the display width, so results scaled for one width are cached apart
            // from those for another.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.calendar_theme_main);
		
		((TextView)findViewById(R.id.txtDetailTitle)).setText("디자인선택");
		
		((Button)findViewById(R.id.btn_setting)).setVisibility(View.GONE);
		((Button)findViewById(R.id.btnNext)).setVisibility(View.GONE);
		
		// With no extras the screen opens as product 1 and not pet.
		m_nProduct = getIntent().getIntExtra("Product",1);
		m_bPet = getIntent().getBooleanExtra("Pet",false);

		((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)findViewById(R.id.btnNext)).setOnClickListener(this);

		layoutCategory = (LinearLayout)findViewById(R.id.layoutCategory);
		listView = (ListView)findViewById(R.id.layoutList);
		
		designAdapter = new DesignAdapter();
		listView.setAdapter(designAdapter);
		
	}
	
	@Override
    public void onResume()
    {
        super.onResume();

        // Reloads only while either list is still empty, so coming back to a loaded screen does
        // not fetch again.
        if( mDesignList.size()==0 || mDesignCategoryInfos.size()==0 ){
        	mhandler.sendEmptyMessage(0);
        }
    }

	/**
	 * Rebuilds the category row from scratch on each call and hides the whole category area when
	 * no categories were parsed.
	 */
	void initCategory(){
		
		layoutCategory.removeAllViews();
		
		if( mDesignCategoryInfos.size()==0 ){
			findViewById(R.id.categoryLayout).setVisibility(View.GONE);
			return;
		}
		
		for( int i=0; i<mDesignCategoryInfos.size(); i++ )
		{
			View v = new View(this);
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.output_theme_category_item, null);
			
			DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(i);
			// The selected category shows its btn_on image and every other one shows btn_out.
			if( i == mSelDesignCategory ){
				imageLoader.displayImage(categoryInfo.btn_on, (ImageView)v.findViewById(R.id.txtImg), options);
			}
			else{
				imageLoader.displayImage(categoryInfo.btn_out, (ImageView)v.findViewById(R.id.txtImg), options);
			}
			
			final ViewGroup parent = layoutCategory;
			
			// The tag holds the category index that the click handler reads back. The index also
			// matches the child's position in layoutCategory.
			v.setTag(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int index = (Integer)v.getTag();
					mSelDesignCategory = index;
					DesignCategoryInfo categoryInfo = mDesignCategoryInfos.get(index);
					// Switching category switches the product, so rows redrawn afterwards pick
					// thumbnails and page counts for the new size.
					m_nProduct = GlobalFunction.getOutputProduct(categoryInfo.size);
					
					imageLoader.displayImage(categoryInfo.btn_on, (ImageView)v.findViewById(R.id.txtImg), options);
					
					// Resets every other button to btn_out. This relies on children being added in
					// the same order as mDesignCategoryInfos.
					for( int i=0; i<parent.getChildCount(); i ++ ){
						if( index == i )
							continue;
						
						View v2 = parent.getChildAt(i);
						DesignCategoryInfo categoryInfo2 = mDesignCategoryInfos.get(i);
						imageLoader.displayImage(categoryInfo2.btn_out, (ImageView)v2.findViewById(R.id.txtImg), options);
					}

					designAdapter.notifyDataSetChanged();
					// Setting the adapter again after the notify makes the list redraw its rows
					// with the new product size.
					listView.setAdapter(designAdapter);
					
				}
			});
			layoutCategory.addView(v);
		}
		
	}
	
    /**
     * Shows a dialog the user cannot cancel, builds OutputServerXML for the current product in the
     * background, then publishes its lists on the UI thread.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>
	{	
    	LoadingDialog loadingDlg;
    	OutputServerXML mServerXml;
    	
		@Override
		public void onPreExecute()
		{
        	loadingDlg = new LoadingDialog(OutputDesignSelectActivity.this);
        	loadingDlg.setCancelable(false);
        	loadingDlg.show();
		}

		
		@Override
		public void onPostExecute(Void result)
		{
			if (isCancelled())
				return;
			
			loadingDlg.dismiss();
			
			// These assignments replace the activity's list objects, so the adapter has to pick up
			// the new mDesignList itself (see getCount).
			mDesignList = mServerXml.mDesignList;
			mDesignCategoryInfos = mServerXml.mDesignCategoryInfos;
			mListPageSet = mServerXml.mListPageSet;
			
			// If no designs came back, only the network toast is shown. The category row is not
			// built, and the empty lists let the next onResume try again.
			if( !checkResources() ){
				Toast.makeText(OutputDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					designAdapter.notifyDataSetChanged();
					initCategory();
				}
			});
			
		}
		
		public Boolean checkResources() {
			
			if( mDesignList==null || mDesignList.size()==0 )
				return false;
			
			return true;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{			
			OutputServerXML serverXml = new OutputServerXML(OutputDesignSelectActivity.this, m_nProduct);
			mServerXml = serverXml;
			
			// Chooses the first category whose size equals the product's output size. If none
			// matches, mSelDesignCategory keeps its previous value.
			for( int i=0; i<serverXml.mDesignCategoryInfos.size(); i++ ){
				DesignCategoryInfo categoryInfo = serverXml.mDesignCategoryInfos.get(i);
				if( categoryInfo.size.equals(GlobalFunction.getOutputSize(m_nProduct)) ){
					mSelDesignCategory = i;
					break;
				}
			}
			
			return null;
		}
	}
    
   /**
    * Keeps its own reference to the design list, which starts as the empty list the activity held
    * when the adapter was created.
    */
   private class DesignAdapter extends BaseAdapter
   {
	   private ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
	   private LayoutInflater mInflater;

	   public DesignAdapter()
	   {
		   mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   
		   designList = mDesignList;
	   }

	   @Override
	   public int getCount()
	   {
		   // re-binds to the list loaded after this adapter was created
		   if( designList.size() == 0 ){
			   designList = mDesignList;
		   }
		   return designList.size();
	   }

	   @Override
	   public Object getItem(int position)
	   {
		   return null;
	   }

	   @Override
	   public long getItemId(int position)
	   {
		   return position;
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent)
	   {
		   View view = convertView;
		   if (view == null)
		   {
			   view = mInflater.inflate(R.layout.xbanner_theme_main_item, null);
		   }
		   
		   // position indexes the adapter's own list, which getCount has already swapped to the
		   // loaded one.
		   DesignInfo design = designList.get(position);
		   
		   ((TextView)view.findViewById(R.id.txtTitle)).setText(design.name);
		   ((TextView)view.findViewById(R.id.txtImgCnt)).setText(design.need_img);

		   view.findViewById(R.id.theme_delete).setVisibility(View.GONE);
		   
		   // Uses the last image whose book_size matches the current product size. It stays null
		   // when no image matches.
		   String strThumb = null;
		   for( int i=0; i<design.imgs.size(); i++ ){
			   if( !design.imgs.get(i).book_size.equals(GlobalFunction.getOutputSize(m_nProduct)) )
				   continue;
			   strThumb = design.imgs.get(i).url;
		   }
		   
    	   Picasso.get().load(strThumb).transform(transformation)
    	    	.into(((ImageView)view.findViewById(R.id.imgTheme)));		   
		   
		   Button btnTheme = ((Button)view.findViewById(R.id.btnTheme));
		   btnTheme.setText("선택하기");
		   btnTheme.setVisibility(View.VISIBLE);
		   btnTheme.setTextColor(Color.WHITE);
		   view.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
		   // The tag carries the row position, because recycled views reuse this button for other
		   // rows.
		   btnTheme.setTag(position);
		   btnTheme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int nIndex = (Integer)v.getTag();
					
					mSelDesignInfo = designList.get(nIndex);
					
					OutputInfo outputInfo = new OutputInfo();
					outputInfo.m_nProductType = m_nProduct;
					outputInfo.m_bPet = m_bPet;
					outputInfo.m_Design = mSelDesignInfo;
					outputInfo.m_sDesign_BookContent = mSelDesignInfo.book_content;
					
					// Page count comes from the page set whose size matches the product. Pet
					// designs use mSetCount as is, and others double it, so 10 sets give 20 pages.
					// If several sets match, the last one wins. If none match, m_nPageCnt is left
					// at its OutputInfo default.
					for( int i=0; i<mListPageSet.size(); i++ ){
						if( mListPageSet.get(i).mStrBookSize.equals(GlobalFunction.getOutputSize(m_nProduct))){
							if( m_bPet ){
								outputInfo.m_nPageCnt = mListPageSet.get(i).mSetCount;
							}else{
								outputInfo.m_nPageCnt = mListPageSet.get(i).mSetCount*2;
							}
						}
					}
					
					Intent intent = new Intent(OutputDesignSelectActivity.this, OutputDesignUpdateActivity.class);
					intent.putExtra("Output",outputInfo);
					startActivity(intent);
					// This screen closes and the global thumbnail selection is cleared, so the
					// update screen starts with no photos selected.
					finish();
					PhotoImageContents.selectedThumbIds.clear();
				}
			});
		   
		   view.findViewById(R.id.btnThemeDetail).setTag(position);
		   view.findViewById(R.id.btnThemeDetail).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nIndex = (Integer)v.getTag();
					
					// The detail button reads from the activity's mDesignList, not the adapter's
					// copy.
					DesignInfo design = mDesignList.get(nIndex);
					
					Intent intent = new Intent(OutputDesignSelectActivity.this, OutputDesignDetailViewActivity.class);
					intent.putExtra("Product",m_nProduct);
					intent.putExtra("Pet",m_bPet);
					intent.putExtra("Design",design);
					intent.putExtra("PageSet",mListPageSet);					
					// The detail screen is opened for a result, but onActivityResult ignores every
					// result.
					startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
					overridePendingTransition(0, 0);					
				}
			});
		   
		   return view;
	   }
	}
	   
   
	
	/**
	 * Only the back button is handled here. btnNext is hidden in onCreate.
	 */
	@Override
	public void onClick(View view)
	{
		switch(view.getId()){
		case R.id.btnBack:
			onBackPressed();
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		
	}
	
	/**
	 * Closes with no exit animation, matching the zero transition used when opening the detail
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(0, 0);

	}
	
}
