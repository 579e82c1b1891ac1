/*
 * Lets the user browse wallet-photo product designs in a swipe gallery, shows their price, and
 * starts photo selection for the chosen design. `arrList` feeds both the gallery adapter and the
 * name array `m_lstProductName`. `m_nCurPagePos` is the shared current index, kept in step by
 * gallery selection, the arrow buttons and the name dialog. Pressing next runs `TaskSetInfo`,
 * which fetches the design's layout XML and opens the photo picker for a result. A `RESULT_OK`
 * return then forwards the product, paper type and brightness setting to `PhotoSettingActivity`
 * and closes this screen.
 */
package fenralix.app.photoprint.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class ProductWalletSelectActivity extends BaseActivity implements View.OnClickListener { 

	/**
	 * Paper and brightness options are kept as 1 or 0 rather than booleans; they are turned into
	 * booleans for the option dialog and back again when it closes.
	 */
	private int m_nPaperType = 1;
	private int m_nBrightStatus = 1;
	private int m_nSelProductType = 0; 
	public static final int TYPE_NORMAL = 0;
	public static int REQ_CODE_SELECT_MAIN = 10;
	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	private OneFlingGallery	mGallery;
    private TextView txtSel;
    private SampleImageAdapter	mAdapter;
	/**
	 * Index into `arrList` and `m_lstProductName` of the design now shown; the selection listener,
	 * the arrow buttons and `TaskSetInfo` all read or write it.
	 */
	private int m_nCurPagePos;
	private boolean m_bFromSetting = false;
	String[] m_lstProductName;
	private PrintProductXmlInfo xmlInfo;
	private PrintProductPhotoInfo photoInfo;
	ArrayList<PrintProductXmlInfo> arrList = new ArrayList<PrintProductXmlInfo>();
	 
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_wallet_product_select); 
		Intent intent = getIntent();

		// When this flag is set, the caller also passes the product type and a previously chosen
		// product, so the gallery can reopen on that design.
		m_bFromSetting = intent.getBooleanExtra("key_param1", false);
		if (m_bFromSetting) {
			m_nSelProductType = getIntent().getIntExtra("key_param2", TYPE_NORMAL);
			xmlInfo =(PrintProductXmlInfo)getIntent().getSerializableExtra("key_param3");
		}

		initView();
		// `setPrice` may call `goBack` when the size has no price info, but `onCreate` still
		// carries on with the lines below.
		setPrice();
		// `setArray` runs before `setGalleryAdapter` because the adapter keeps a reference to
		// `arrList` and takes its count from it.
		setArray();
		setGalleryAdapter();
		
		if (m_bFromSetting) {
			m_bFromSetting = false;
			// Matches on product id, not list position, so the earlier choice is found even if the
			// list order differs; if no id matches, the gallery stays on its default item.
			for(int i=0;i<arrList.size();i++) {
				if (xmlInfo.getId().equals(arrList.get(i).getId())) {
					setChangeGallery(i);
					break;
				}
			}
		}
		
	}

	private void initView() {

        mGallery = (OneFlingGallery)findViewById(R.id.gallery);     
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        txtSel = (TextView)findViewById(R.id.txtSel);
        txtSel.setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.ivPaperSetting).setOnClickListener(this);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Fires both on swipes and after `setSelection` calls, so `setChangeCase` is the
				// single place where `m_nCurPagePos` and the title text follow the gallery.
				setChangeCase(position);
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
				
				// Both arrows are shown first and then hidden at the ends; for a list of 3,
				// position 0 hides only "prev" and position 2 hides only "next".
				if (position  == 0) {
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				}
				if (position  == (m_lstProductName.length-1))
			        findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}        	
        });

	}
	
	/**
	 * Appends to `arrList`, so calling it twice would duplicate entries; the name array is rebuilt
	 * to match the list one-to-one by index.
	 */
	private void setArray() {
		arrList.addAll(PrintWalletServerXML.getProductList(this));
		m_lstProductName = new String[arrList.size()];
		for(int i=0;i<arrList.size();i++) {
			m_lstProductName[i] = arrList.get(i).getName();
		}
	}

	private void setGalleryAdapter() {
	
		if (mAdapter == null) { 
			mAdapter = new SampleImageAdapter(this, arrList);
		    mGallery.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setChangeGallery(int nPos) {
		if (mGallery != null) { 
			mGallery.setSelection(nPos);
		}
	}

	private void setChangeCase(int nIndex) {
		
		m_nCurPagePos = nIndex;
		
		// An index past the end wraps to 0, which keeps the array access below in range.
		if (m_nCurPagePos >= m_lstProductName.length) {
			m_nCurPagePos = 0;
		}
		
		txtSel.setText(m_lstProductName[m_nCurPagePos]);
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything other than `RESULT_OK`, including a cancelled picker, returns without action.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                break;

            default:
                return;
        }

        
        if (requestCode == REQ_CODE_SELECT_MAIN)
        {
        	Intent intent = new Intent(ProductWalletSelectActivity.this, PhotoSettingActivity.class);
        	intent.putExtra("key_param2", m_nSelProductType);
        	// Passes the product at the current index, so `m_nCurPagePos` must still match the
        	// design the frames were loaded for.
        	intent.putExtra("key_param3", arrList.get(m_nCurPagePos));
        	intent.putExtra("key_param4", m_nPaperType);
        	intent.putExtra("key_param5", m_nBrightStatus);
        	startActivity(intent);
        	// Finishing here removes this screen from the back stack after handing over to the
        	// settings screen.
        	finish();
        }

    }

	private void setPrice() {

		// The pattern adds grouping separators and no decimals, e.g. 12345 is shown as "12,345".
		DecimalFormat df = new DecimalFormat("#,##0"); 
		
		PrintPriceInfo priceInfo = PrintWalletServerXML.getPriceInfoBySize(this, "E5x3.5");
		
		if (priceInfo == null) {
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		TextView txtOriginalPrice = (TextView)findViewById(R.id.txtOriginalPrice);
		txtOriginalPrice.setText(df.format(priceInfo.getSellingPrice()) + "원");
		// The selling price is shown struck through, and the discount price follows it with an
		// arrow.
		txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView txtSellingPrice = (TextView)findViewById(R.id.txtSellingPrice);
		txtSellingPrice.setText("→" + df.format(priceInfo.getDisCountPrice()) + "원");
	}

	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
    public void goBack()
    {
        GoMainHome(5);
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btnGoNextPage:
			// The bounds checks stop the index at the ends; `setChangeGallery` then triggers
			// `onItemSelected`, which stores the same index again and updates the title.
			if (m_nCurPagePos < m_lstProductName.length-1) {
				m_nCurPagePos ++;
				setChangeGallery(m_nCurPagePos);
			}
			break;
			
		case R.id.btnGoPrevPage:
			if (m_nCurPagePos > 0) {
				m_nCurPagePos --;
				setChangeGallery(m_nCurPagePos);
			}
			break;
			
		case R.id.btnBack:
			goBack();
			break;  
			
		case R.id.btnNext:
			
			// The XML download runs off the UI thread; the result is handled in `onPostExecute`.
			new TaskSetInfo().execute();
			
			break;
			
		case R.id.txtSel:
			
			AlertDialog.Builder ab = new AlertDialog.Builder(ProductWalletSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			ab.setTitle("지갑사진 디자인 선택");
			// The dialog lists names in the same order as `arrList`, so the tapped index `which`
			// can be used directly as the gallery position.
			ab.setItems(m_lstProductName,
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int which) {
					setChangeGallery(which);
				}
			});

			ab.create().show();
			break;
			
			
		case R.id.ivPaperSetting:
			 
			 // Any value above 0 counts as on, so the dialog opens with the current settings.
			 final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(this, m_nBrightStatus > 0, m_nPaperType > 0 ? true : false);
	         dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
	         {
	             @Override
	             public void onDismiss(DialogInterface dialog)
	             { 
	                 // The ints are written back only when the dialog is dismissed, reading the
	                 // dialog's public boolean fields.
	                 if (dlg.mPaperType)
	                	 m_nPaperType = 1;
	            	 else
	            		 m_nPaperType = 0;
	                 
	                 if (dlg.mBrightStatus)
	                	 m_nBrightStatus = 1;
	                 else
	                	 m_nBrightStatus = 0;
	             }
	         });
	 
	         dlg.show();
			break;
		}
	}
	
	  /**
	   * Adapter over the shared product list; each item shows that product's image URL loaded
	   * through Universal Image Loader.
	   */
	  public class SampleImageAdapter extends BaseAdapter {

			private int MARGIN = 0;

			private Context context;
				
			private ImageLoader imageLoader = ImageLoader.getInstance();
			private DisplayImageOptions options;
			private ArrayList<PrintProductXmlInfo> arrImage;
		
		    public SampleImageAdapter(Context c, ArrayList<PrintProductXmlInfo> arrImage) {
		    	this.context = c;
		    	this.arrImage = arrImage;

				options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false)
				.build();
				
				// Sets up the process-wide `ImageLoader` singleton each time an adapter is built.
				// It uses a weak-reference memory cache and a disk cache of 100 * 1024 * 1024 =
				// 104,857,600 bytes.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
						.defaultDisplayImageOptions(options)
						.memoryCache(new WeakMemoryCache())
						.discCacheSize(100 * 1024 * 1024).build();

				imageLoader.init(config);
				
				// 18 dp converted to pixels for the current screen, used as left and right padding
				// so neighbouring gallery items are spaced apart.
				MARGIN = Utils.convertDipToPixels(context, 18.0F);
		    }
		    
	        public int getCount() {
	            return arrImage.size(); 	
	        }

	        public Object getItem(int position) {
	            return arrImage.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	
				// `convertView` is never reused; every call builds a fresh `ImageView`, and the
				// loader fills it asynchronously.
				ImageView imageView = new ImageView(context);
				final PrintProductXmlInfo info = arrImage.get(position);
		           
				imageLoader.displayImage(info.getImg(), imageView, options);
		           
		           imageView.setAdjustViewBounds(true);

		           imageView.setLayoutParams(new Gallery.LayoutParams(	ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		          
		          
		           imageView.setPadding(MARGIN, 0, MARGIN, 0);
		           return imageView;
		       } 
		}
	
	/**
	 * Loads the frame layout for the current design in the background, then launches photo
	 * selection sized to that layout.
	 */
	private class TaskSetInfo extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
		try {
			// Reset first, so a failure in this run leaves `photoInfo` null rather than holding
			// the previous design's data.
			photoInfo = null;
			String localPath = PrintWalletServerXML.getXmlLocalPath(arrList.get(m_nCurPagePos).getXml());
			File file = new File(localPath);

			// The XML is downloaded only when no local copy exists, so a file already on disk is
			// reused as is.
			if (!(file.exists()))
				Utils.downloadFile(arrList.get(m_nCurPagePos).getXml(), localPath);

			photoInfo = new PrintProductPhotoInfo(localPath); 

		} catch(Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
			
			return null;
		}

		public Boolean checkResources() {
			
			Boolean validStatus = true;
			if (photoInfo == null)
				validStatus = false;

			return validStatus;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The wait dialog from the base activity is shown before the work and dismissed here,
			// whatever the outcome.
			if (waitDlg != null)
				waitDlg.dismiss();

			//네트워크나 기타 문제있으면 멈춰야함
			if (!checkResources()) {
				Toast.makeText(ProductWalletSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (photoInfo == null)
				return;
			
	        float maxWidth = 0.0F;
	        float maxHeight = 0.0F;
                  
	        for(int j=0;j<photoInfo.getFrameArray().size();j++) {
	        	
	        	if (photoInfo.getFrameArray().get(j).getWidth() > maxWidth)
	        		maxWidth = photoInfo.getFrameArray().get(j).getWidth();
	        	
	        	if (photoInfo.getFrameArray().get(j).getHeight() > maxHeight)
	        		maxHeight = photoInfo.getFrameArray().get(j).getHeight();
	        	
	        }
	        
	        // Clears the shared thumbnail selection so the picker starts empty.
	        PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(ProductWalletSelectActivity.this, SelectMainDuplicationActivity.class);
				// The picker is asked for one photo per frame in the layout, with a minimum size
				// of 200 x 300 and low-resolution photos allowed.
				intent.putExtra("IMG_COUNT", photoInfo.getFrameArray().size());
			intent.putExtra("CHANGE_PHOTO", false);
			intent.putExtra("MIN_WIDTH", 200);
			intent.putExtra("MIN_HEIGHT", 300);
				intent.putExtra("TYPE_PRODUCT", 1);
			intent.putExtra("ALLOW_LOW", true);
			// The result comes back to `onActivityResult` under `REQ_CODE_SELECT_MAIN`.
			startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
		}
	}
}
