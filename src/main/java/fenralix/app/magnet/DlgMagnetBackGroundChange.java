/*
 * Shows a dialog of background images that the user can pick for a magnet design. A background
 * task walks mListDesign and downloads each design's thumbnail and layout XML when they are
 * missing. It reads the background filename from each layout and collects distinct backgrounds
 * together with their owning design. When the task finishes, a chain of handler messages waits for
 * layout, builds a grid of thumbnails, then reveals the grid and stops the animated loading image.
 * Tapping a thumbnail stores that design's layout XML in mSelectedXml and dismisses the dialog.
 */
package fenralix.app.magnet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgMagnetBackGroundChange  extends Dialog {
	Context mContext;
	
	DesignInfo mMagnetInfo;
	
	StickerPageTemplate mCurPageTemplate;
	/**
	 * Designs to choose from; the background task reads this list, so it is filled before the
	 * dialog is shown.
	 */
	public ArrayList<DesignInfo> mListDesign = new ArrayList<DesignInfo>();
	Integer pageIndex;

	LinearLayout layoutList;
	/**
	 * Filled in step with mListBack: each distinct background adds its filename there and its
	 * design here at the same moment, so index i in one matches index i in the other.
	 */
	public ArrayList<DesignInfo> mListDesignBack = new ArrayList<DesignInfo>();
	public ArrayList<String> mListBack = new ArrayList<String>();
	
	/**
	 * Layout XML of the tapped design, set just before dismiss; it stays empty if the dialog is
	 * closed any other way.
	 */
	public String mSelectedXml = "";
	
	/**
	 * Thumbnails per row and also the divisor for the column width, so it must be at least 1.
	 */
	private int rowCount = 1;
	public LayoutInfo mBackInfo = new LayoutInfo();

	public DlgMagnetBackGroundChange(Context context, DesignInfo magnetInfo, StickerPageTemplate pageTemplate, int rowCount)
	{
		super(context);
		this.mContext = context;
		this.mMagnetInfo = magnetInfo;
		this.mCurPageTemplate = pageTemplate;
		this.rowCount = rowCount;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_background_change_designid);
		setCanceledOnTouchOutside(true);
		
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		
		ImageView btnClose = (ImageView)findViewById(R.id.btnClose);
		btnClose.setVisibility(View.VISIBLE);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				DlgMagnetBackGroundChange.this.dismiss();
			}
		});
		
		((TextView)findViewById(R.id.txtLoading)).setText("출력 배경을 불러오는 중입니다");
		// Downloads and parsing run off the UI thread; the loading animation starts in
		// onPreExecute and the grid build starts from onPostExecute.
		new getBackgroundList().execute();
		
	}

	private class getBackgroundList extends AsyncTask<Void, Integer, Void>
	{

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

			// Only mListBack is reset here.
			mListBack.clear();

			for(DesignInfo info : mListDesign)
			{
				// Only the first item of each design is used, so items must be non-empty.
				// isInsideDir checks each server-supplied name before it becomes a local path, and
				// files already on disk are not downloaded again.
				if(info.items.get(0).background_thumb != null && isInsideDir(GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR, info.items.get(0).background_thumb))
				{
					if(!( new File(GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+info.items.get(0).background_thumb).exists()) )
						Utils.downloadFile(Utils.getServer(mContext)+"/download/magnet_s1/background/"+info.items.get(0).background_thumb, GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+info.items.get(0).background_thumb);
				}
				if(info.items.get(0).layout_xml != null && isInsideDir(GlobalConst.LOCAL_MAGNET_XML_DIR, info.items.get(0).layout_xml))
				{
					if(!( new File(GlobalConst.LOCAL_MAGNET_XML_DIR+info.items.get(0).layout_xml).exists()) )
						Utils.downloadFile(Utils.getServer(mContext)+"/download/magnet_s1/xml/"+info.items.get(0).layout_xml, GlobalConst.LOCAL_MAGNET_XML_DIR+info.items.get(0).layout_xml);
				
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						FileInputStream is = new FileInputStream(GlobalConst.LOCAL_MAGNET_XML_DIR+info.items.get(0).layout_xml);
						Document d;
						try {
							// The finally block closes the file even when parsing throws.
							d = db.parse(is);
						} finally {
							is.close();
						}
						
						
						NodeList pageElement = d.getDocumentElement().getChildNodes();
						NamedNodeMap imgNodes = null;
						Node page = null;
						
						// only the first page of the first book element is used
						for (int i = 0; i < pageElement.getLength(); i++) {
							if (pageElement.item(i).getNodeType() == Node.ELEMENT_NODE) {
								if (pageElement.item(i).getNodeName().equals("book")) {
									NodeList item = pageElement.item(i).getChildNodes();
									for (int h = 0; h < item.getLength(); h++) {
										if (item.item(h).getNodeType() == Node.ELEMENT_NODE && item.item(h).getNodeName().equals("page"))
										{
											page = item.item(h);
											break;
										}
										
									}
									break;
									
								}
							}
							
						}
						
						// A layout with no page is skipped without adding a background.
						if (page == null)
							continue;
						NodeList list = page.getChildNodes();
						Node image = null;
						// The loop has no break, so if several images have src res:background, the
						// last one wins.
						for(int i = 0; i < list.getLength(); i++)
						{
							if(list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals("image"))
							{
								NamedNodeMap attr = list.item(i).getAttributes();
								String src = attr.getNamedItem("src").getTextContent();
								if(src.equals("res:background"))
									image = list.item(i);
							}
						}

						
						if(image != null)
						{
							imgNodes = image.getAttributes();
							String background = imgNodes.getNamedItem("filename").getTextContent();
							// A background shared by several designs is listed once, under the
							// first design that uses it.
							if(!mListBack.contains(background) && isInsideDir(GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR, background))
							{
								mListBack.add(background);
								
								if(!( new File(GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+background).exists()) )
									Utils.downloadFile(Utils.getServer(mContext)+"/download/magnet_s1/background/"+background, GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+background);
								
								mListDesignBack.add(info);
							}
						
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				}
			}

			return null;
		}

	}
	
	/**
	 * Polls every 50 ms until layoutList reports a positive width, then starts the grid build;
	 * this only delays the build until the dialog has been laid out, because initView sizes cells
	 * from the display metrics.
	 */
	private final Handler mGetWidHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (layoutList.getWidth() <= 0)
				mGetWidHandler.sendEmptyMessageDelayed(0, 50);
			else
				mShowGridView.sendEmptyMessage(0);
			return true;
		}
	});

	/**
	 * Three steps run as separate messages: what 0 hides the list and header, what 1 builds the
	 * grid through initView, and what 2 shows them and stops the loading animation. Because each
	 * step is queued, step 2, requested from inside initView, runs only after initView returns.
	 */
	private final Handler mShowGridView = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				findViewById(R.id.scrollView).setVisibility(View.GONE);
				findViewById(R.id.dlg_header).setVisibility(View.GONE);
				mShowGridView.sendEmptyMessage(1);
			}
			else if(msg.what == 1)
				initView();
			else if(msg.what == 2)
			{
				findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
				findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				// Removing the pending message ends the loading handler's self-reposting loop.
				mloadingImageHandler.removeMessages(0);
			}
			return true;
		}
	});
	
	/**
	 * Resolves both paths canonically so that .. segments are followed, then checks that the
	 * target lies under dir. Example: dir /data/bg/ and name ../x.png resolve to /data/x.png,
	 * which lacks the prefix /data/bg/, so the result is false. Any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String name)
	{
		try {
			String basePath = new File(dir).getCanonicalPath();
			String targetPath = new File(dir + name).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void initView()
	{
		mShowLoadingNumber.sendEmptyMessage(0);
		
		layoutList.removeAllViews();
		float width = 0;
		DisplayMetrics metricsB = new DisplayMetrics();
		WindowManager wmB = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wmB.getDefaultDisplay().getMetrics(metricsB);
		width = metricsB.widthPixels;
		int columnWidth = 0;
		int listWidth = 0;
		// Screen width in dp minus a fixed 80 dp, shared across rowCount columns. Example: 1080 px
		// at density 3 is 360 dp, minus 80 gives 280, and with rowCount 2 each column is 140 dp
		// wide.
		listWidth = Math.round(width/metricsB.density)-80;
		columnWidth = listWidth/rowCount;
		
		// category_code is read as WIDTHxHEIGHT, and both parts must exist. Equal parts give
		// square cells; otherwise the height scales by their ratio, so 60x90 with a 140 dp column
		// gives 140*90/60 = 210 dp.
		String[] items = mMagnetInfo.category_code.split("x");
		int innerHeight = columnWidth;
		if(!items[0].equals(items[1]))
		{
			float item1 = Float.parseFloat(items[0]);
			float item2 = Float.parseFloat(items[1]);
			innerHeight = (int) (columnWidth * (item2/item1));
		}

		LinearLayout layoutIn = null;
		for(int i = 0; i < mListBack.size(); i++)
		{
			// A new horizontal row starts at every multiple of rowCount, starting with i 0, so
			// layoutIn is set before the first cell is added.
			if(i % rowCount == 0)
			{
				layoutIn = new LinearLayout(mContext);
				layoutIn.setOrientation(LinearLayout.HORIZONTAL);
				layoutList.addView(layoutIn);
			}		
			
			final String thumb = mListBack.get(i);
			
			ImageView mImage = new ImageView(mContext);
			mImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// Decoded at twice the cell size in dp; a null result falls back to a placeholder
			// drawable.
			final Bitmap bm = GlobalFunction.loadImageFromFile(GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR+thumb, columnWidth*2, innerHeight*2);
			if(bm != null)
				mImage.setImageBitmap(bm);
			else
				mImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
			
			mImage.setTag(R.string.KEY_PARAM_1, (Integer)0);
			// The second tag holds position i, which the click handler uses to look up the
			// matching design in mListDesignBack.
			mImage.setTag(R.string.KEY_PARAM_2, (Integer)i);

			mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int _type  = (Integer)v.getTag(R.string.KEY_PARAM_1);
					final int index = (Integer)v.getTag(R.string.KEY_PARAM_2);
					
					mSelectedXml = mListDesignBack.get(index).items.get(0).layout_xml;
					
					DlgMagnetBackGroundChange.this.dismiss();
				}
			});	
			
			// Each cell is column by innerHeight dp with a 10 dp top gap; only cells after the
			// first in a row get a 10 dp left gap.
			TableRow.LayoutParams param = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, columnWidth), GlobalFunction.dip2px(mContext, innerHeight));
			param.topMargin = GlobalFunction.dip2px(mContext, 10);
	
			if(i % rowCount != 0)
				param.leftMargin = GlobalFunction.dip2px(mContext, 10);
			
			RelativeLayout imgLayout = new RelativeLayout(mContext);
			// The black parent shows through the 1 px margin around the image as a thin border.
			imgLayout.setBackgroundColor(Color.parseColor("#000000"));
			RelativeLayout.LayoutParams paramImg = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, columnWidth), GlobalFunction.dip2px(mContext, innerHeight));
			paramImg.setMargins(1, 1, 1, 1);
			imgLayout.addView(mImage, paramImg);
	
			layoutIn.addView(imgLayout, param);

		}
	}

	private final Handler mShowLoadingNumber = new Handler(new Handler.Callback()
	{
		String strLoading =  "출력 배경을 불러오는 중입니다 ";
		@Override
		public boolean handleMessage(Message msg)
		{
			// Requests the final reveal step, which is queued behind the rest of initView.
			mShowGridView.sendEmptyMessage(2);
			return false;
		}
	});
	
	/** 로딩 이미지 핸들러 **/
	public Handler mloadingImageHandler = new Handler()
	{
		// Steps through indices 1, 2, 3, 4, 0 and repeats, so the first frame shown is loading_2.
		// It reposts itself every 100 ms until message 0 is removed when the grid is shown.
		int imageIdx = 0;
		@Override
		public void handleMessage(Message msg)
		{
			imageIdx++;
			if (imageIdx == 5)
			{
				imageIdx = 0;
			}
			
			switch(imageIdx)
			{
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
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);			
		}
	};
}
