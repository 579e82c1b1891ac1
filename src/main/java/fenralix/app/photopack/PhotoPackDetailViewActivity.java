/*
 * Shows the detail screen for one photo pack theme received through the intent, and lets the user
 * either download it or hand it back to the calling screen. onCreate starts two background tasks:
 * TaskLoadData fetches product information as JSON and fills the text fields and preview images,
 * while TaskThemeListLoad builds arrConfigXMLList, the configs that the theme button searches. A
 * tap on the theme button either returns the theme and config through setResult, or matches a
 * config and runs TaskThemeDownload. That task fetches cover, page, background and icon files,
 * then records the theme in the database. All of them read themeInfo, and a finished download
 * changes that object in place.
 */
package fenralix.app.photopack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoPackDetailViewActivity extends BaseActivity implements OnClickListener{

	/**
	 * The theme on screen; its status picks the button label and what a tap does, and
	 * TaskThemeDownload edits this same object.
	 */
	PhotoPackThemeInfo themeInfo;
	int themeIdx;
	/**
	 * Config returned to the caller with the theme; it starts as the intent extra, and onClick
	 * replaces it with the match from arrConfigXMLList before a download.
	 */
	ConfigXMLInfo m_selConfig;
	private PhotoPackThemeServerXML PackThemeServerXML;
	private ArrayList<PhotoPackThemeInfo> arrServerPackThemeList = new ArrayList<PhotoPackThemeInfo>();
	/**
	 * Filled by TaskThemeListLoad; until that finishes the list is empty, so a download tap finds
	 * no match and the theme button comes back.
	 */
	private ArrayList<ConfigXMLInfo> arrConfigXMLList = new ArrayList<ConfigXMLInfo>();
	
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.photopack_packdetail);

    	// This listener finishes without setting a result, so the caller sees the activity's
    	// default cancelled result, and the zero transition suppresses the exit animation.
    	findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();    	
		    	overridePendingTransition(0, 0);
			}
		});
    	
    	themeInfo = (PhotoPackThemeInfo)getIntent().getSerializableExtra("themeInfo");
    	m_selConfig = (ConfigXMLInfo)getIntent().getSerializableExtra("configInfo");
    	// themeIdx falls back to -1 when the extra is absent.
    	themeIdx = getIntent().getIntExtra("themeIdx", -1);
    	// Every later step reads themeInfo, so without it the screen closes, and the return stops
    	// onCreate before the status checks would dereference null.
    	if(themeInfo == null)
    	{
    		finish();    	
	    	overridePendingTransition(0, 0);
	    	return;
    	}
    	findViewById(R.id.btnTheme).setOnClickListener(this);
    	findViewById(R.id.layoutDownload).setOnClickListener(this);
    	
		// The label depends on status 2, 1, 0 or 5; any other value keeps the text set in the
		// layout.
		if (this.themeInfo.status == 2) {
			((Button)this.findViewById(R.id.btnTheme)).setText("선택하기");
			((Button)this.findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		} else if (this.themeInfo.status == 1) {
			((Button)this.findViewById(R.id.btnTheme)).setText("업데이트");
			((Button)this.findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		} else if (this.themeInfo.status == 0) {
			((Button)this.findViewById(R.id.btnTheme)).setText("다운로드");
			((Button)this.findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		} else if (this.themeInfo.status == 5) {
			((Button)this.findViewById(R.id.btnTheme)).setText("다운로드중");
			((Button)this.findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
		}
		((TextView)findViewById(R.id.txtDetailTitle)).setText("포토팩상세보기");
    	// AsyncTask.execute runs tasks one at a time on the default serial executor, so the config
    	// list starts loading only after the product request's background work ends.
    	new TaskLoadData().execute();
		new TaskThemeListLoad().execute();
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack)
		{
			onBackPressed();
		}
    	else if(v.getId() == R.id.btnTheme)
    	{
    		// Status 2 needs no download: the theme and current config go back to the caller and
    		// the screen closes.
    		if(this.themeInfo.status == 2)
    		{
    			Intent intent = new Intent();
    			intent.putExtra("theme", this.themeInfo);
    			intent.putExtra("config", m_selConfig);
				setResult(RESULT_OK, intent);
				finish();
    		}
    		else if(this.themeInfo.status != 2 && this.themeInfo.status < 5)
    		{
    			// The progress layout replaces the button before the config search, and is swapped
    			// back if no config matches.
    			findViewById(R.id.btnTheme).setVisibility(View.GONE);
    			findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

    			TaskThemeDownload taskLoad = new TaskThemeDownload();
				m_selConfig = null;
				// Config ids take the form type^cover^path, so a theme with type A, cover B and
				// path C needs a config whose id equals "A^B^C" exactly.
				String cover = this.themeInfo.type+"^"+this.themeInfo.cover+"^"+this.themeInfo.path;
				for(int i = 0; i < arrConfigXMLList.size(); i++)
				{
					if(cover.equals(arrConfigXMLList.get(i).id))
					{
						m_selConfig = arrConfigXMLList.get(i);
						break;
					}
				}
				if(m_selConfig == null)
				{
					findViewById(R.id.btnTheme).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutDownload).setVisibility(View.GONE);
					return;
				}
				// The task receives themeInfo itself rather than a copy, so the status it sets on
				// success is what the next tap reads.
				taskLoad.progressBar = (ProgressBar)findViewById(R.id.progressBar);
				taskLoad.themeIdx = this.themeIdx;
				taskLoad.m_packThemeInfo = this.themeInfo;
				taskLoad.PackConfigXML = m_selConfig;
        		taskLoad.execute();
    		}
    	}
	}
	
	
	@Override
	public void onBackPressed() {
		// Unlike the back button's listener, this path sets RESULT_CANCELED explicitly before
		// closing.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	// Clears the transition animation each time the screen comes to the front.
    	overridePendingTransition(0, 0);
	}
	
    /**
     * Scales every preview image to half the screen width less a 10dp margin, keeping its aspect
     * ratio.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
        	// If the screen is 1080px wide and dip2px returns 30, the width is 540 - 30 = 510; a
        	// 1000x1500 source then gets height 510 / 1000 * 1500 = 765.
        	int targetWidth = getWindowManager().getDefaultDisplay().getWidth()/2-GlobalFunction.dip2px(PhotoPackDetailViewActivity.this, 10.0F);

			int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// createScaledBitmap can return the source itself when no scaling is needed, so the
			// source is recycled only when a new bitmap was made.
			if (result != source) {
				source.recycle();
			}
			return result;
        }

        // The key includes the screen width, so Picasso caches each width's results apart.
        @Override public String key() {
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };
	
	/**
	 * Requests product details for the theme and fills the text fields and up to eighteen preview
	 * images.
	 */
	private class TaskLoadData extends AsyncTask<Void, Void, Void>
    {
    	LoadingDialog loadingDlg;
    	
    	/**
    	 * Stays empty when the HTTP call throws, which onPostExecute treats as a network failure.
    	 */
    	String result;
    	
    	public TaskLoadData()
    	{
    		result = "";
    	}
    	
		@Override
		public void onPreExecute()
		{
			loadingDlg = new LoadingDialog(PhotoPackDetailViewActivity.this);
			loadingDlg.show();
		}
		
		@Override
		public void onPostExecute(Void param)
		{
			// An empty result means no response, so no fields are filled and the user is told.
			if(result.equals(""))
			{
				loadingDlg.dismiss();
				Toast.makeText(PhotoPackDetailViewActivity.this, "상품정보를 불러오지 못했습니다. 네트워크 연결을 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Only a "success" result fills the screen; any other value closes it.
				if(jsonObj.getString("result").equals("success"))
				{	
					((TextView)findViewById(R.id.txtTitle)).setText(jsonObj.getString("product_name"));
					
					TextView tmpText = (TextView)findViewById(R.id.txtOriginalPrice);
					tmpText.setText(jsonObj.getString("product_price"));
					// The list price is struck through, and the discounted price follows with an
					// arrow.
					tmpText.setPaintFlags(tmpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					
					((TextView)findViewById(R.id.txtSellingPrice)).setText("→ "+jsonObj.getString("product_discount_price"));
					
					// For "20x20cm" the cm is removed, leaving "20x20", which splits into "20" and
					// "20"; equal sides choose the first prefix label, unequal sides the second. A
					// size without an x sets no text.
					String bookSize = jsonObj.getString("book_size");
					bookSize = bookSize.replaceAll("cm", "");
					String sizeArr[] = bookSize.split("x");
					if(sizeArr.length>1)
					{
						if(sizeArr[0].equals(sizeArr[1]))
							((TextView)findViewById(R.id.txtProductSize)).setText("스퀘어 "+jsonObj.getString("book_size")); 
						else
							((TextView)findViewById(R.id.txtProductSize)).setText("폴라로이드 "+jsonObj.getString("book_size"));
					}
					
					((TextView)findViewById(R.id.txtProductMakeDay)).setText(jsonObj.getString("product_make_day")); 
					((TextView)findViewById(R.id.txtDeliveryPrice)).setText(jsonObj.getString("delivery_price")); 

					// A missing cover or first three previews is set GONE, freeing its space,
					// while a missing preview 4 to 16 is set INVISIBLE and keeps its place in the
					// layout.
					if (jsonObj.has("preview_img_cover_back")) {
						Picasso.get().load(jsonObj.getString("preview_img_cover_back")).transform(transformation).into((ImageView) findViewById(R.id.imgDetailBack));
					} else {
						findViewById(R.id.imgDetailBack).setVisibility(View.GONE);
					}
					if (jsonObj.has("preview_img_cover_front")) {
						Picasso.get().load(jsonObj.getString("preview_img_cover_front")).transform(transformation).into((ImageView) findViewById(R.id.imgDetailFront));
					} else {
						findViewById(R.id.imgDetailFront).setVisibility(View.GONE);
					}
					if (jsonObj.has("preview_img_1")) {
						Picasso.get().load(jsonObj.getString("preview_img_1")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail1));
					} else {
						findViewById(R.id.imgDetail1).setVisibility(View.GONE);
					}
					if (jsonObj.has("preview_img_2")) {
						Picasso.get().load(jsonObj.getString("preview_img_2")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail2));
					} else {
						findViewById(R.id.imgDetail2).setVisibility(View.GONE);
					}
					if (jsonObj.has("preview_img_3")) {
						Picasso.get().load(jsonObj.getString("preview_img_3")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail3));
					} else {
						findViewById(R.id.imgDetail3).setVisibility(View.GONE);
					}
					if (jsonObj.has("preview_img_4")) {
						Picasso.get().load(jsonObj.getString("preview_img_4")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail4));
					} else {
						findViewById(R.id.imgDetail4).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_5")) {
						Picasso.get().load(jsonObj.getString("preview_img_5")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail5));
					} else {
						findViewById(R.id.imgDetail5).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_6")) {
						Picasso.get().load(jsonObj.getString("preview_img_6")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail6));
					} else {
						findViewById(R.id.imgDetail6).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_7")) {
						Picasso.get().load(jsonObj.getString("preview_img_7")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail7));
					} else {
						findViewById(R.id.imgDetail7).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_8")) {
						Picasso.get().load(jsonObj.getString("preview_img_8")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail8));
					} else {
						findViewById(R.id.imgDetail8).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_9")) {
						Picasso.get().load(jsonObj.getString("preview_img_9")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail9));
					} else {
						findViewById(R.id.imgDetail9).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_10")) {
						Picasso.get().load(jsonObj.getString("preview_img_10")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail10));
					} else {
						findViewById(R.id.imgDetail10).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_11")) {
						Picasso.get().load(jsonObj.getString("preview_img_11")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail11));
					} else {
						findViewById(R.id.imgDetail11).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_12")) {
						Picasso.get().load(jsonObj.getString("preview_img_12")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail12));
					} else {
						findViewById(R.id.imgDetail12).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_13")) {
						Picasso.get().load(jsonObj.getString("preview_img_13")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail13));
					} else {
						findViewById(R.id.imgDetail13).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_14")) {
						Picasso.get().load(jsonObj.getString("preview_img_14")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail14));
					} else {
						findViewById(R.id.imgDetail14).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_15")) {
						Picasso.get().load(jsonObj.getString("preview_img_15")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail15));
					} else {
						findViewById(R.id.imgDetail15).setVisibility(View.INVISIBLE);
					}
					if (jsonObj.has("preview_img_16")) {
						Picasso.get().load(jsonObj.getString("preview_img_16")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail16));
					} else {
						findViewById(R.id.imgDetail16).setVisibility(View.INVISIBLE);
					}
					
					// Returning here skips the dismiss at the end, which only the parse-failure
					// path still needs.
					loadingDlg.dismiss();
					return;
				} else {
					Toast.makeText(PhotoPackDetailViewActivity.this, "포토팩 상품정보가 등록되어 있지 않습니다.", Toast.LENGTH_SHORT).show();	
					loadingDlg.dismiss();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The request asks for the theme's type, cover and code; ic_type 1 switches book_type
			// from UT to UZ, and every other value keeps UT.
			String url = Utils.getServer(PhotoPackDetailViewActivity.this)+"/api/preview.class.asp?mode=photopack_information&book_type=UT&book_size="+themeInfo.type+"&book_cover="+themeInfo.cover+"&book_content="+themeInfo.code;
			if(themeInfo.ic_type== 1)
				url = Utils.getServer(PhotoPackDetailViewActivity.this)+"/api/preview.class.asp?mode=photopack_information&book_type=UZ&book_size="+themeInfo.type+"&book_cover="+themeInfo.cover+"&book_content="+themeInfo.code;	
    		
			Log.e("PhotoPackDetailUrl", url);

			try {
				result = Utils.getHttp(PhotoPackDetailViewActivity.this, url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	    	return null;
		}

    }
    
    /**
     * Downloads all files of the selected config, then marks the theme usable. The activity sets
     * the public fields before execute, and onPreExecute reads PackConfigXML and progressBar.
     */
    private class TaskThemeDownload extends AsyncTask<Void, Integer, Void>
    {
    	public PhotoPackThemeInfo m_packThemeInfo;
    	public int themeIdx;
    	public ProgressBar progressBar;
    	public int curProgress;
    	public ConfigXMLInfo PackConfigXML;
    	/**
    	 * Set only at the end of doInBackground, so any early return leaves the database untouched
    	 * and the download layout still showing.
    	 */
    	private boolean downloadsuccess = false;
    	
		public TaskThemeDownload()
		{
			themeIdx = 0;
			curProgress = 0;
		}

		/**
		 * Resolves both paths to canonical form and requires the target to lie under the XML
		 * folder chosen by ic_type. For example, base /d/xml with name "../a.xml" resolves to
		 * /d/a.xml, which lacks the "/d/xml/" prefix and fails. An IOException also counts as
		 * outside.
		 */
		private boolean isInsideThemeXmlDir(String path)
		{
			String dir = (m_packThemeInfo.ic_type == 0) ? GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR : GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR;
			try {
				String base = new File(dir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public void onPreExecute()
		{
			progressBar.setProgress(0);
			int maxProgress = 0;
			// Each file adds two steps. With three pages and a back cover the max is (3+2)*2 = 10,
			// matching front, back and three pages at two steps each; without a back cover it is
			// (3+1)*2 = 8.
			if(PackConfigXML.cover_back.xml.equals("")) {
				maxProgress += (PackConfigXML.page.size()+1)*2;	//pages xml item count.
			} else {
				maxProgress += (PackConfigXML.page.size()+2)*2;	//pages xml item count.
			}
			progressBar.setMax(maxProgress);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			// Creates the base and XML folders for both ic_type variants before any file is
			// written into them.
			GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_DOWNLOAD_DIR);
			GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_DOWNLOAD_DIR);
			GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR);
			GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR);

			String tmpUrl = "";
			String tmpFileName = "";
			
			// Front cover XML, fetched from the URL folder and saved to the XML folder for the
			// theme's ic_type.
			if(!PackConfigXML.cover_front.xml.equals(""))
			{
				if (m_packThemeInfo.ic_type == 0) {
					tmpUrl = PhotoPackThemeMainActivity.URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_front.xml;
					tmpFileName = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_front.xml;
				} else {
					tmpUrl = PhotoPackThemeMainActivity.IC_URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_front.xml;
					tmpFileName = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_front.xml;
				}
				// A name that resolves outside the XML folder ends the task without downloading it
				// or setting success.
				if (!isInsideThemeXmlDir(tmpFileName)) {
					return null;
				}
				Utils.downloadFile(tmpUrl, tmpFileName);
				this.publishProgress(++curProgress);
				this.publishProgress(++curProgress);
			}
			if(!PackConfigXML.cover_back.xml.equals(""))
			{
				if (m_packThemeInfo.ic_type == 0) {
					tmpUrl = PhotoPackThemeMainActivity.URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_back.xml;
					tmpFileName = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_back.xml;
				} else {
					tmpUrl = PhotoPackThemeMainActivity.IC_URL_FOLDER + m_packThemeInfo.path + "/xml/" + PackConfigXML.cover_back.xml;
					tmpFileName = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + PackConfigXML.cover_back.xml;
				}
				if (!isInsideThemeXmlDir(tmpFileName)) {
					return null;
				}
				Utils.downloadFile(tmpUrl, tmpFileName);
				this.publishProgress(++curProgress);
				this.publishProgress(++curProgress);
			}
			
			// Page XMLs; cancellation is checked only after each page, so the cover steps always
			// run once started.
			for(skin skin : PackConfigXML.page)
			{
				if (m_packThemeInfo.ic_type == 0) {
					tmpUrl = PhotoPackThemeMainActivity.URL_FOLDER + m_packThemeInfo.path + "/xml/" + skin.xml;
					tmpFileName = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + skin.xml;
				} else {
					tmpUrl = PhotoPackThemeMainActivity.IC_URL_FOLDER + m_packThemeInfo.path + "/xml/" + skin.xml;
					tmpFileName = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + skin.xml;
				}
				if (!isInsideThemeXmlDir(tmpFileName)) {
					return null;
				}
				
				Utils.downloadFile(tmpUrl, tmpFileName);
				this.publishProgress(++curProgress);
				this.publishProgress(++curProgress);

				if (isCancelled()) {
					return null;
				}
			}
			
			// Second pass over pages: this loop reads the activity's m_selConfig, which onClick
			// set to the same object as PackConfigXML. It parses each page XML to fetch the images
			// that page refers to.
			for(skin skin : m_selConfig.page)
			{
				String tmpBasicUrl = "";
				if (m_packThemeInfo.ic_type == 0) {
					tmpBasicUrl = Utils.getServer(PhotoPackDetailViewActivity.this) + "/download/photopack/";
				} else {
					tmpBasicUrl = Utils.getServer(PhotoPackDetailViewActivity.this) + "/download/photopack_ic/";
				}

				{
					String configFile = "";
					if (m_packThemeInfo.ic_type == 0) {
						configFile = GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR + skin.xml;
					} else {
						configFile = GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR + skin.xml;
					}
					if (!isInsideThemeXmlDir(configFile)) {
						return null;
					}
					
					if (configFile != null) {
						File configFileObj = new File(configFile);
						// The first pass normally wrote this file, so the server download folder
						// is queried only when it is missing.
						if (!configFileObj.exists()) {
							Utils.downloadFile(tmpBasicUrl + m_packThemeInfo.path + "/xml/" + skin.xml , configFile);
						}
					}
					
					// Parsed from the local XML; its background and icon lists decide which image
					// files are needed.
					PhotoPackPhotoInfo photoInfo = new PhotoPackPhotoInfo(configFile);
					
					for (PhotoPackPhotoInfo.BgInfo bgInfo : photoInfo.getBgArray()) {
						if (!Utils.isFileExist(bgInfo.getBgPath())) {
							// Background URL is server base, theme path, "/background/" and file
							// name, and the fetch is skipped when the file already exists.
							tmpUrl = String.format("%s%s%s%s", tmpBasicUrl, m_packThemeInfo.path, "/background/", bgInfo.getFileName());
							Utils.downloadFile(tmpUrl, bgInfo.getBgPath());
						}						
					}

					for (PhotoPackPhotoInfo.IconInfo iconInfo : photoInfo.getIconArray()) {
						if (!Utils.isFileExist(iconInfo.getIconPath())) {
							// Icon URLs omit the theme path, so every theme fetches icons from the
							// same icon folder under the base.
							tmpUrl = String.format("%s%s%s", tmpBasicUrl, "/icon/", iconInfo.getFileName());
							Utils.downloadFile(tmpUrl, iconInfo.getIconPath());
						}
					}
				}
			}
			
			downloadsuccess = true;
	    	return null;
		}

		@Override
    	public void onPostExecute(Void ret)
		{		
			// On success the shared theme gets status 2 and is written to the database, so the
			// next button tap returns it to the caller.
			if(downloadsuccess==true)
			{
				m_packThemeInfo.status = 2;
				m_packThemeInfo.islocal = 1;
				// Copies ic_type from the activity's themeInfo, which is the same object, so the
				// value does not change.
				m_packThemeInfo.ic_type = themeInfo.ic_type;
				
				PhotoPackThemeDbAdapter dbAdapter = new PhotoPackThemeDbAdapter(PhotoPackDetailViewActivity.this);
				// The adapter is opened, updated and closed in turn; the update needs the open
				// connection.
				dbAdapter.open();
				dbAdapter.UpdateThemeInfo(m_packThemeInfo);
				dbAdapter.close();
				((Button)PhotoPackDetailViewActivity.this.findViewById(R.id.btnTheme)).setText("선택하기");
				PhotoPackDetailViewActivity.this.findViewById(R.id.btnTheme).setVisibility(View.VISIBLE);
				PhotoPackDetailViewActivity.this.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
				((Button)PhotoPackDetailViewActivity.this.findViewById(R.id.btnTheme)).setTextColor(Color.WHITE);
			}
		}
	}
    
    /**
     * Loads the server theme list and the configs for this theme's cover, behind its own loading
     * dialog.
     */
    private class TaskThemeListLoad extends AsyncTask<Void, Void, Void>
    {
    	LoadingDialog loadingDlg;
    	public TaskThemeListLoad()
    	{
    	}
    	
		@Override
		public void onPreExecute()
		{
    		loadingDlg = new LoadingDialog(PhotoPackDetailViewActivity.this);
    		loadingDlg.show();
		}
		
		@Override
		public void onPostExecute(Void result)
		{
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Builds the server XML reader for the theme's cover; the list stored depends on
			// ic_type 1 versus any other value.
			PackThemeServerXML = new PhotoPackThemeServerXML(PhotoPackDetailViewActivity.this, themeInfo.cover);
			if(themeInfo.ic_type == 1)
				arrServerPackThemeList = PackThemeServerXML.mServerThemeInfos_IC;
			else
				arrServerPackThemeList = PackThemeServerXML.mServerThemeInfos;
			// Replaces the empty initial list with the configs whose ids onClick compares against
			// type^cover^path.
			arrConfigXMLList = PackThemeServerXML.getConfigXMLListByCover(themeInfo.ic_type, themeInfo.cover, PhotoPackDetailViewActivity.this);
	    	return null;
		}

    }
    
}
