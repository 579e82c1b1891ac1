/*
 * Shows a photo pack selection screen whose cover and size types arrive as intent extras,
 * defaulting to the hard cover and the 3x5 size. These types choose the title, the visible size
 * tab, the piece count and the two prices, and a gallery shows three thumbnails of the selected
 * theme. onCreate reads the extras, then initView finds the views and wires listeners, then
 * setChangeCategory builds the adapter and price text. That order matters because
 * setChangeCategory writes to txtPiece and mGallery, which initView assigns. The shown position is
 * mirrored in m_nSelThumbnail, which the arrow buttons step and the selection listener updates.
 */
package fenralix.app.photopack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class PhotoPackSelectActivity extends BaseActivity implements View.OnClickListener 
{	
	private OneFlingGallery mGallery;
	private boolean m_bFromSetting = false;
	private ConfigXMLInfo m_selConfig = new ConfigXMLInfo();
	private PhotoPackThemeInfo m_selTheme = new PhotoPackThemeInfo();
	/**
	 * Index of the shown thumbnail, kept between 0 and 2 to match the adapter's fixed count of
	 * three.
	 */
	private int m_nSelThumbnail = 0;
	
	public static final String TYPE_SQUARE		= "5x5";
	public static final String TYPE_POLAROID	= "3x5";
	public static final String TYPE_HARD		= "H";
	public static final String TYPE_SOFT		= "S";
	
	/**
	 * Page counts shown in the piece label: 16 for the 5x5 size and 40 for the 3x5 size.
	 */
	public static final int PAGE_Count_SQUARE		= 16;
	public static final int PAGE_Count_POLAROID		= 40;
	
	private TextView txtPiece;
	private TextView txtTheme;
	
	private String m_strSelCoverType = TYPE_HARD;
	private String m_strSelSizeType = TYPE_POLAROID;
	private String m_strTitle = "포토팩 틴케이스";
	
    public static int REQ_CODE_SELECT_IMAGE_FILE = 10;
    public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopack_select);
        
        // A missing extra falls back to the hard cover, and any value other than TYPE_HARD gets
        // the soft-case title.
        m_strSelCoverType = getIntent().getStringExtra("PACK_COVER_TYPE");
        if(m_strSelCoverType == null)
        	m_strSelCoverType = TYPE_HARD;
        
        if(m_strSelCoverType.equals(TYPE_HARD))
        	m_strTitle = "포토팩 틴케이스";
        else
        	m_strTitle = "포토팩 소프트케이스";
        
        
        m_strSelSizeType = getIntent().getStringExtra("PACK_SIZE_TYPE");
        if(m_strSelSizeType == null)
        	m_strSelSizeType = TYPE_POLAROID;
        
        // Only TYPE_POLAROID shows the polaroid tab; any other value, including an unknown one,
        // shows the square tab instead.
        if(m_strSelSizeType.equals(TYPE_POLAROID))
        {
        	((RelativeLayout) findViewById(R.id.btnTabPolaroid)).setVisibility(View.VISIBLE);
        	((RelativeLayout) findViewById(R.id.btnTabSquare)).setVisibility(View.GONE);
        }
        else
        {
        	((RelativeLayout) findViewById(R.id.btnTabSquare)).setVisibility(View.VISIBLE);
        	((RelativeLayout) findViewById(R.id.btnTabPolaroid)).setVisibility(View.GONE);
        }
        
        
        // These replace the field defaults. The theme must be present and hold at least three
        // thumbnail paths, because the adapter reads thumbnail[0] to thumbnail[2] directly.
        m_selConfig = (ConfigXMLInfo) (getIntent().getSerializableExtra("SEL_CONFIG"));
        m_selTheme = (PhotoPackThemeInfo) (getIntent().getSerializableExtra("SEL_THEME"));
        
        // Must run before setChangeCategory, which uses txtPiece and mGallery assigned here.
        initView();
        
        setChangeCategory();
    }

    @Override
	public void onStart() {
		super.onStart();
		
	}
    
    @Override
    public void onResume() {
    	super.onResume();

    }
    
    private void initView()
    {
    	findViewById(R.id.btnTabPolaroid).setOnClickListener(this);
    	findViewById(R.id.btnTabSquare).setOnClickListener(this);
    	
        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        
        txtTheme = (TextView) findViewById(R.id.txtTheme);
        txtTheme.setOnClickListener(this);
        
        txtPiece = (TextView) findViewById(R.id.txtPiece);
        txtPiece.setOnClickListener(this);
        
        ((TextView) findViewById(R.id.txtDetailTitle)).setText(m_strTitle);
        
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPreview).setOnClickListener(this);
        
        // This also fires after setSelection calls, so the arrow buttons and swipes both end up
        // updating m_nSelThumbnail and the arrow visibility.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int nPos, long arg3) 
			{
				setChangeGallery(nPos);
				m_nSelThumbnail = nPos;
				
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();
				
				((View) findViewById(R.id.btnGoPrevPage)).setVisibility(View.VISIBLE);
				((View) findViewById(R.id.btnGoNextPage)).setVisibility(View.VISIBLE);
				
				// Both arrows are made visible first, then the one pointing past an end is hidden:
				// there is no previous arrow at position 0 and no next arrow at position 2, the
				// last of three.
				if(nPos == 0)
					((View) findViewById(R.id.btnGoPrevPage)).setVisibility(View.GONE);
				if(nPos == 2)
					((View) findViewById(R.id.btnGoNextPage)).setVisibility(View.GONE);

				
				return;
				
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
    }
  
    /**
     * Resets both tabs to clickable with the default colour, then makes the active size tab
     * non-clickable and highlighted and sets the piece count, e.g. 40 plus the unit suffix for
     * 3x5. A size matching neither constant leaves both tabs in the default state and the piece
     * text unchanged, but the gallery and prices are still set.
     */
    private void setChangeCategory()
    {
    	((RelativeLayout) findViewById(R.id.btnTabPolaroid)).setClickable(true);
    	((RelativeLayout) findViewById(R.id.btnTabSquare)).setClickable(true);
    	((TextView) findViewById(R.id.txtTabPolaroid)).setTextColor(Color.parseColor("#313431"));
    	((TextView) findViewById(R.id.txtTabSquare)).setTextColor(Color.parseColor("#313431"));
    	
    	if(m_strSelSizeType.equals(TYPE_POLAROID))
    	{
    		((RelativeLayout) findViewById(R.id.btnTabPolaroid)).setClickable(false);
    		((RelativeLayout) findViewById(R.id.btnTabPolaroid)).setBackgroundResource(R.drawable.tab_btn);
    		((RelativeLayout) findViewById(R.id.btnTabSquare)).setBackgroundResource(R.drawable.tab_btn_h);
    		((TextView) findViewById(R.id.txtTabPolaroid)).setTextColor(Color.parseColor("#ff5014"));
    		txtPiece.setText(PAGE_Count_POLAROID + "매");
    	}
    	else
    	if(m_strSelSizeType.equals(TYPE_SQUARE))
    	{
    		((RelativeLayout) findViewById(R.id.btnTabSquare)).setClickable(false);
    		((RelativeLayout) findViewById(R.id.btnTabSquare)).setBackgroundResource(R.drawable.tab_btn);
    		((RelativeLayout) findViewById(R.id.btnTabPolaroid)).setBackgroundResource(R.drawable.tab_btn_h);
    		((TextView) findViewById(R.id.txtTabSquare)).setTextColor(Color.parseColor("#ff5014"));
    		txtPiece.setText(PAGE_Count_SQUARE + "매");
    	}
    	
    	setGalleryAdapter();
    	setChangeGallery(m_nSelThumbnail);
    	
    	setPriceByType(m_strSelCoverType, m_strSelSizeType);
    }
    
	private SampleImageAdapter mAdapter;
    
    /**
     * Creates and attaches the adapter only on the first call; later calls just ask the gallery to
     * refresh from the same theme object.
     */
    private void setGalleryAdapter()
    {
    	if(mAdapter == null)
    	{
			mAdapter = new SampleImageAdapter(this, m_selTheme);
			mGallery.setAdapter(mAdapter);
    	}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
    }
    
    private void setChangeGallery(int nPos)
    {
    	// Guarded because the gallery exists only after initView has run.
    	if(mGallery != null)
    		mGallery.setSelection(nPos);
    }
    
    /**
     * Shows the selling price struck through, followed by the discount price after an arrow. Both
     * prices are grouped by thousands, so 25000 appears as 25,000 followed by the currency suffix.
     */
    private void setPriceByType(String strCoverType, String strSizeType)
    {
    	DecimalFormat formatter = new DecimalFormat("#,##0");
    	
    	TextView txtOriPrice = (TextView) findViewById(R.id.txtOriginalPrice);
    	txtOriPrice.setText(formatter.format(GlobalFunction.getPhotoPackSellingPrice(this, strCoverType, strSizeType)) + "원");
    	txtOriPrice.setPaintFlags(txtOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    	
    	((TextView) findViewById(R.id.txtSellingPrice)).setText("→" + formatter.format(GlobalFunction.getPhotoPackDiscountPrice(this, strCoverType, strSizeType)) + "원");
    }
    
    /**
     * Feeds the gallery a fixed three images taken from the theme's thumbnail paths and loaded
     * through the ImageLoader singleton.
     */
    public class SampleImageAdapter extends BaseAdapter 
    {
        private Context context;
        private PhotoPackThemeInfo themeInfo;
        private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private int MARGIN = 50;

        public SampleImageAdapter(Context context, PhotoPackThemeInfo themeInfo) 
        {
        	this.imageLoader = ImageLoader.getInstance();
        	this.context = context;
        	this.themeInfo = themeInfo;
        	
        	options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.resetViewBeforeLoading(false).build();

			// Configures the process-wide ImageLoader with these options, a weak-reference memory
			// cache and a disc cache of 100 * 1024 * 1024 bytes, which is 100 MB.
			imageLoader.init(new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
					.defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build());
			
            // The initial 50 is replaced by the pixel size of 40 dp, which is used as padding on
            // every side of each image.
            MARGIN = Utils.convertDipToPixels(context, 40.0F);
        }

        @Override
        public int getCount() {
			// Fixed at three regardless of the theme, matching the 0 to 2 bounds used by the arrow
			// buttons and the selection listener.
			return 3;
        }

        @Override
        public Object getItem(int position) {
            return this.themeInfo.thumbnail[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	// A new ImageView is built on every call instead of reusing convertView, and the
        	// loader fills it asynchronously from the path.
        	ImageView imgView = new ImageView(context);
        	
        	String strPath = this.themeInfo.thumbnail[position];
        	imageLoader.displayImage(strPath, imgView, options);
        	
            imgView.setAdjustViewBounds(true);
            imgView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imgView.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
            return imgView;
        }

    }
    

    @Override
    public void onBackPressed()
    {
    	goBack();
    }
    
    public void goBack()
    {
    	GoMainHome(5);
    }
    
    @Override
    public void onClick(View view) 
    {
        switch(view.getId()) 
        {
        case R.id.ivPaperSetting:
            
            AlertDialog.Builder adb = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            adb.setTitle(("용지설정"));
            adb.setItems(new CharSequence[] { "유광", "무광" }, new DialogInterface.OnClickListener() { 
                @Override
                public void onClick(DialogInterface dialog, int which) {
                } });
            adb.create().show();
            break;
        case R.id.btnGoPrevPage:
        	
        	// The index is changed before the call so the stored index and the gallery agree; at 0
        	// the button does nothing.
        	if(m_nSelThumbnail > 0)
        	{
                setChangeGallery(--m_nSelThumbnail);	
        	}

        	break;
        	
        case R.id.btnGoNextPage:

        	// Stops at 2, the last index of the three-item adapter.
        	if(m_nSelThumbnail < 2)
        	{
        		setChangeGallery(++m_nSelThumbnail);	
        	}
        	
        	break;
        	
        case R.id.btnBack:
        	goBack();
            break;
        default:
            break;
       }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Results that are not RESULT_OK are ignored.
    	if(resultCode != Activity.RESULT_OK) return;
    	
    	// Passes cover, size, config and theme to the photo setting screen, then finishes this
    	// activity so it leaves the back stack.
    	if(requestCode == REQ_CODE_SELECT_IMAGE_FILE)
    	{
			Intent intent = new Intent(this, PhotoPackPhotoSettingActivity.class);
			intent.putExtra("SEL_COVER", m_strSelCoverType);
			intent.putExtra("SEL_SIZE", m_strSelSizeType);
			intent.putExtra("SEL_CONFIG", m_selConfig);
			intent.putExtra("SEL_THEME", m_selTheme);
			startActivity(intent);
			
			finish();
    	}
    	
    }
    
	private Handler mhandler = new Handler() 
	{
		
		@Override
		public void handleMessage(Message msg) 
		{
			// Re-posts itself every 100 ms until the display reports a positive width, then drops
			// any pending messages.
			if (getWindowManager().getDefaultDisplay().getWidth() > 0)
				mhandler.removeMessages(0);
			else
				sendEmptyMessageDelayed(0, 100);
		}
		
	}; 
	
}
