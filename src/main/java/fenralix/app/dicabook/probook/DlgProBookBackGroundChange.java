/*
 * Shows a dialog of background thumbnails grouped into category tabs. On a tap it downloads the
 * chosen background XML and its thumbnail, then closes. Display is staged through main-thread
 * handlers: onCreate polls until the list container has a width, hides the content, builds the
 * tabs and grid in initView, then reveals the content and stops the loading animation. InsertTable
 * fills the grid for one category from mDesignByCategory, filtering by page type and book size and
 * skipping repeated background files. InsertItem sizes each cell from the screen width and the
 * book's aspect ratio. The chosen file name is left in mSelectedXml.
 */
package fenralix.app.dicabook.probook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgProBookBackGroundChange extends Dialog
{
	// 레이아웃 카테고리
	public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
	// 레이아웃 카테고리별 배열
	public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
	
	Context mContext;
	public DicaBookPageTemplate mPageTemplate;
	
	LinearLayout layoutList;
	LinearLayout layoutTop;
	
	/**
	 * Set to the tapped cell's background_xml just before downloading. It stays empty if the
	 * dialog is closed without a choice.
	 */
	public String mSelectedXml = "";
	
    DicaBookInfo mCurDicaBook;
    /**
     * row item count
     */
    private int rowCount = 3;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in the constructor. It shows a stub image while loading and a fallback image for empty
	 * or failed URIs, caches in memory and on disk, and clears the view before each load.
	 */
	DisplayImageOptions options;
	
	/**
	 * GridView set width Handler
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() 
	{
        @Override
        public boolean handleMessage(Message msg) 
        {
        	// A width of zero means the container has not been laid out yet, so this handler
        	// re-posts itself every 50 ms until it has a width. Only then does the grid build
        	// start.
        	if ( layoutList.getWidth() <= 0 )
        	{
        		mGetWidHandler.sendEmptyMessageDelayed( 0, 50 );
        	}
        	else
        	{
        		mShowGridView.sendEmptyMessage( 0 );
        	}
            return true;
        }
    });
    
    /**
     * GridView show Handler
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(Message msg) 
        {
            // Each step is a separate message on the same queue. Step 0 hides the list and header,
            // step 1 builds the views, and step 2 shows them again, hides the loading layout and
            // cancels pending animation frames.
            if ( msg.what == 0)
            {
                findViewById( R.id.scrollView ).setVisibility( View.GONE );
                
                findViewById(R.id.dlg_header).setVisibility( View.GONE );
                mShowGridView.sendEmptyMessage( 1 );
            }
            else if ( msg.what == 1)
            {
                DlgProBookBackGroundChange.this.initView();
            }
            else if ( msg.what == 2)
            {
                findViewById( R.id.scrollView ).setVisibility( View.VISIBLE );
                
                findViewById(R.id.dlg_header).setVisibility( View.VISIBLE );
                findViewById( R.id.layoutLoading ).setVisibility( View.GONE );
                mloadingImageHandler.removeMessages( 0 );
            }
            return true;
        }
    });
    
    /**
     * Loading 끝나면 목록 표시
     */
    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() 
    {
        String strLoading = "포토북 배경을 불러오는 중입니다 ";
        @Override
        public boolean handleMessage(Message msg) 
        {
            // Posts step 2 as a new message instead of running it directly. Since initView posts
            // to this handler before building anything, the reveal happens only after the tabs and
            // cells exist.
            mShowGridView.sendEmptyMessage( 2 );
            return false;
        }
    });
	
    /**
     * Loading 이미지 handler
     */
    public Handler mloadingImageHandler = new Handler()
    {
        int imageIdx = 0;
        
        @Override
        public void handleMessage( android.os.Message msg )
        {
            // Advances before drawing, so frames cycle 1, 2, 3, 4, 0 through the five images and
            // wrap at 5. The handler re-posts itself every 100 ms until step 2 removes message 0.
            ++imageIdx;
            
            if ( imageIdx == 5 )
            {
                imageIdx = 0;
            }
            
            switch ( imageIdx )
            {
                case 0: ( (ImageView) findViewById( R.id.imgLoading ) ).setImageResource( R.drawable.loading_1 ); break;
                case 1: ( (ImageView) findViewById( R.id.imgLoading ) ).setImageResource( R.drawable.loading_2 ); break;
                case 2: ( (ImageView) findViewById( R.id.imgLoading ) ).setImageResource( R.drawable.loading_3 ); break;
                case 3: ( (ImageView) findViewById( R.id.imgLoading ) ).setImageResource( R.drawable.loading_4 ); break;
                case 4: ( (ImageView) findViewById( R.id.imgLoading ) ).setImageResource( R.drawable.loading_5 ); break;
            }
            
            Log.e( "LoadingImageHandler", "Cur Image index = " + imageIdx );
            mloadingImageHandler.sendEmptyMessageDelayed( 0, 100 );
        };
    };
    
	public DlgProBookBackGroundChange(Context context, DicaBookInfo m_curdicabook, DicaBookPageTemplate Page) 
	{
		super(context);
		mContext = context;
		mPageTemplate = Page;
		mCurDicaBook = m_curdicabook;
		
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.stub) // Display Stub Image
		.showImageForEmptyUri(R.drawable.no_image_camera) // If empty URI
		.showImageOnFail(R.drawable.no_image_camera) // If fail
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.resetViewBeforeLoading(true)
		.build(); // Create
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_background_change);
		setCanceledOnTouchOutside(true);
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
		
		( (ImageView) findViewById( R.id.btnClose ) ).setVisibility( View.VISIBLE );
		findViewById( R.id.btnClose ).setOnClickListener( new View.OnClickListener()
		{
            @Override
            public void onClick( View v )
            {
                dismiss();
            }
        } );
		((TextView) findViewById(R.id.txtLoading)).setText( "포토북 배경을 불러오는 중입니다" );
		
		mGetWidHandler.sendEmptyMessage( 0 ); 
	}
	
	private void initView()
	{
	    // Handled only after this method returns, so the reveal sees the finished tabs and grid.
	    mShowLoadingNumber.sendEmptyMessage( 0 );
	    
		layoutTop.removeAllViews();
		layoutList.removeAllViews();

		// Tab i is tagged with i, and that index goes straight into mDesignByCategory, so both
		// lists must match in length and order.
		for (int i = 0; i < mDesignCategoryInfos.size(); i++)
		{
			View childView = new View(mContext);

			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			childView = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);

			((TextView) childView.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);

			if(i == 0)
			{
				((TextView) childView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
				((RelativeLayout) childView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
				InsertTable(i);
			}
			else
			{
				((TextView) childView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
				((RelativeLayout) childView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
			}
			layoutTop.addView(childView);
			childView.setTag(i);
			childView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// Highlights the tapped tab, while InsertTable resets every other tab, so
					// exactly one stays selected. Scrolling to the top brings the new grid's first
					// row into view.
					int category = (Integer) v.getTag();

					((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
					((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
					
					ScrollView mainScroll = (ScrollView) findViewById(R.id.scrollView);
					mainScroll.fullScroll(ScrollView.FOCUS_UP);
					
					InsertTable(category);
				}
			});
		}
	}
	void InsertTable(int a_nCategory)
	{
		LinearLayout layout = null;
		ArrayList<String> xmllist = new ArrayList<String>();
		xmllist.clear();

		for (int i = 0; i < layoutTop.getChildCount(); i++)
		{
			if (i == a_nCategory)
				continue;
			View childView = layoutTop.getChildAt(i);
			((TextView) childView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
			((RelativeLayout) childView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
		}
		layoutList.removeAllViews();
		int totalCount = 0;
		for (int i = 0; i < mDesignByCategory.get(a_nCategory).size(); i++)
		{
			for (int k = 0; k < mDesignByCategory.get(a_nCategory).get(i).items.size(); k++)
			{
				// A new horizontal row is started whenever the inserted-cell count is a multiple
				// of rowCount at the start of an iteration. Items that are filtered out do not
				// advance the count.
				if (totalCount % rowCount == 0) 
				{
					layout = new LinearLayout(mContext);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layoutList.addView(layout);
				}
				boolean bExist = false;
				// page type 1 shows nothing; otherwise the item type must match the page type
				if( mPageTemplate.mPageType != 1 &&
					((mDesignByCategory.get(a_nCategory).get(i).items.get(k).type.equals("page") && mPageTemplate.mPageType == 7) ||
					(mDesignByCategory.get(a_nCategory).get(i).items.get(k).type.equals("prolog") && mPageTemplate.mPageType == 2) ||			
					(mDesignByCategory.get(a_nCategory).get(i).items.get(k).type.equals("epilog") && mPageTemplate.mPageType == 3))			
						 	)
				{	
					// Designs made for a different book size are skipped without a cell.
					if(mDesignByCategory.get(a_nCategory).get(i).book_size.equals(GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType)) == false)
						continue;
					String strItem = mDesignByCategory.get(a_nCategory).get(i).items.get(k).background_xml;
					if(strItem != null && strItem.equals("") == false)
					{
						// De-duplicates by background file within this category. Two items sharing
						// a background show a single cell, at the position of the first one.
						for(String item : xmllist)
						{
							if(item.equals(strItem))
							{
								bExist = true;
								break;
							}
						}
						if(bExist == false)
						{
							xmllist.add(strItem);
							// The cell shows a JPEG with the same base name, e.g. bg01.xml becomes
							// bg01.jpg. The click handler later reads background_xml through the
							// stored indices, not this name.
							strItem = strItem.replace(".xml", ".jpg");
							
							InsertItem(a_nCategory, i, k, strItem, layout, totalCount);
							totalCount++;
						}
					}
		
				}
			}
		}
	}
	private void parseXml( String sPath )
	{
		try
		{
			FileInputStream is = null;
			is = new FileInputStream( "download/probook_v2/background/filiename" );
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			
			Document document = builder.parse( is );
			Element root = document.getDocumentElement();
			NodeList nodes = root.getChildNodes(); 
			
			for ( int i = 0; i < nodes.getLength(); i++ ) 
			{
				if ( nodes.item( i ).getNodeType() == Node.ELEMENT_NODE 
						&& nodes.item( i ).getNodeName().equals( "fenralix_product_list" ) ) 
				{
					nodes = nodes.item( i ).getChildNodes();
					break;
				}
			}
			for ( int i = 0; i < nodes.getLength(); i++ ) 
			{
				if ( nodes.item( i ).getNodeType() == Node.ELEMENT_NODE 
						&& nodes.item( i ).getNodeName().equals( "product" ) ) 
				{
					NodeList childNodes = nodes.item( i ).getChildNodes();
					
					for ( int k = 0; k < childNodes.getLength(); k++ ) 
					{
						Node nItem = childNodes.item( k );
						if ( nItem.getNodeType() == Node.ELEMENT_NODE 
								&& nItem.getNodeName().equals( "item" ) ) 
						{
							Element childElements = (Element) childNodes.item( k );
							
							DesignInfo.ConfigItemInfo currItem = new DesignInfo.ConfigItemInfo();
							currItem.layout_xml = childElements.getAttribute( "xml" );
							currItem.thumb = childElements.getAttribute( "thumb" );
						}
					}
				}
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( ParserConfigurationException e )
		{
			e.printStackTrace();
		}
		catch ( SAXException e )
		{
			e.printStackTrace();
		}
	}
	void InsertItem(int a_nCategory, int a_nType, int a_nMainValues, String xmlName, LinearLayout layout, int itemCount)
	{
		String filename = GlobalConst.DICABOOK_BACKGROUND_PATH+xmlName;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		
		
		// Cell width is computed in dp: screen pixels divided by density, minus 60, split across
		// rowCount. For example, 1080 px at density 3 gives 360 dp, so (360 - 60) / 3 = 100 dp
		// wide and 50 dp high before the aspect step.
		int widthPixels = Math.round(displaymetrics.widthPixels / displaymetrics.density);
		int width = (widthPixels-60) / rowCount;
		int height = width / 2;

		String strSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
		if(strSize.equals("B5"))
			strSize = "6.9x9.8";
		else if(strSize.equals("A4"))
			strSize = "8.3x11.7";
		// B5 and A4 are mapped to width-x-height strings. Any other size string must already
		// contain an x; otherwise sizes[1] does not exist and this line throws.
		String[] sizes = strSize.split("x");
		// For non-square sizes the height is multiplied by height over width and truncated back to
		// int. For B5, 50 dp becomes 50 * 9.8 / 6.9, about 71 dp.
		if(sizes[0].equals(sizes[1]) == false) //사각이 아니다. 
			height *= (Float.parseFloat(sizes[1])/Float.parseFloat(sizes[0]));
		
		/**
		 * @description 만일 download/probook_v2/background 아래에 파일이 없다면 다운로드
		 */
		String urlThumb = xmlName;
		{	
			File file = new File(filename);
			if(file.exists() == false)
			{
				urlThumb = Utils.getServer(mContext)+"download/probook_v2/background/"+xmlName;
			}
			else
			{
				urlThumb = "file://"+filename;
			}
		}
		
		ImageView img = new ImageView(mContext);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		
		imageLoader.displayImage(urlThumb, img, options);
		
		img.setAdjustViewBounds(true);
		Gallery.LayoutParams lp = new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(mContext, height));
		img.setLayoutParams(lp);
		
		// Stores the three indices as tags so the shared click handler can find the design item
		// behind this cell.
		img.setTag(R.string.KEY_PARAM_1, a_nCategory);
		img.setTag(R.string.KEY_PARAM_2, a_nType);
		img.setTag(R.string.KEY_PARAM_3, a_nMainValues);
		img.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				int category = (Integer) v.getTag(R.string.KEY_PARAM_1);
				int nType = (Integer) v.getTag(R.string.KEY_PARAM_2);
				int values = (Integer) v.getTag(R.string.KEY_PARAM_3);
				// Starts the download; the dialog dismisses itself when that task finishes.
				mSelectedXml = mDesignByCategory.get(category).get(nType).items.get(values).background_xml;
				
				new downloadXml().execute();
			}
		});
		
		TableRow.LayoutParams plp = new TableRow.LayoutParams(
				GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(mContext, height));
		// Every cell except the last in its row gets a 10 dp right gap. With rowCount 3, cells
		// with counts 2, 5 and 8 end their rows.
		if (itemCount % rowCount != rowCount - 1)
			plp.rightMargin = GlobalFunction.dip2px(mContext, 10);
		
		plp.bottomMargin = GlobalFunction.dip2px(mContext, 10);

		RelativeLayout layoutTemp = new RelativeLayout(mContext);
		layoutTemp.setBackgroundColor(Color.parseColor("#dddddd"));
		
		// The image is 4 dp smaller than its gray frame and inset 2 dp on each side, so a 2 dp
		// border shows around it.
		width -= 4;
		height -= 4;
		
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(mContext, height));
		prams.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
		
		
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		layoutTemp.addView(img, prams);

		// layout is the row that InsertTable created, and it is never null here, because
		// InsertTable's first iteration always creates a row at count zero.
		layout.addView(layoutTemp, plp);
	}
	
	private class downloadXml extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;
		@Override
        protected void onPreExecute() 
        {
        
            super.onPreExecute();
            
            if( m_dlgWait != null )
            {
                m_dlgWait.dismiss();
            }
            
            // A fresh task runs for each tap. Its wait dialog cannot be cancelled, so input is
            // blocked until onPostExecute closes it.
            m_dlgWait = new LoadingDialog( DlgProBookBackGroundChange.this.mContext );
            m_dlgWait.setCancelable( false );
            m_dlgWait.show();            
        }

		@Override
		protected Void doInBackground(Void... params)
		{
			String path = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String filename = mSelectedXml;
			
			File file = new File(path+filename);
			// Each of the two files is fetched only when its name is non-empty, it is missing
			// locally and the combined path stays inside the background folder. Files that already
			// exist are not fetched again.
			if((filename.isEmpty() == false && file.exists() == false) && isInsideFolder(path, filename))
				Utils.downloadFile(Utils.getServer(mContext)+"download/probook_v2/background/"+filename, path+filename);
			
			// Derives the thumbnail name, e.g. bg01.xml becomes bg01_thumb.jpg.
			filename = filename.replace(".xml", "_thumb.jpg");
			file = new File(path+filename);
			if((filename.isEmpty() == false && file.exists() == false) && isInsideFolder(path, filename))
				Utils.downloadFile(Utils.getServer(mContext)+"download/probook_v2/background/"+filename, path+filename);
				
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) 
        {
            super.onPostExecute(result);
            
            // An IllegalArgumentException from dismissing the wait dialog is ignored, and the
            // background dialog is closed afterwards in every case.
            if ( m_dlgWait != null && m_dlgWait.isShowing() )
            {
                try
                {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                }
                catch (IllegalArgumentException e)
                {
                    // ignore
                }
            }
            
            dismiss();
        }
	}

	
	private static boolean isInsideFolder(String base, String name)
	{
		try
		{
			// Both paths are made canonical, which resolves .. segments and symbolic links, and
			// the target must start with the base plus a separator. For example, base /data/bg/
			// with name ../x.xml resolves to /data/x.xml and fails the check. An IOException also
			// yields false.
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(base + name).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the dialog directly and leaves mSelectedXml unchanged.
		dismiss();
	}
}
