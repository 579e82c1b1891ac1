/*
 * Downloads a calendar theme's XML pages and their resources inside a confirmation dialog, then
 * records the new theme version locally. Confirming starts TaskDownload: onPreExecute computes the
 * step count and sets the progress bar maximum, and doInBackground fetches epilog and cover pages
 * for each listed year and then the right, left and optional off page for each month in a range.
 * The month range is read from static fields of CalendarServerXML and is derived the same way in
 * both methods, so the bar's maximum matches the increments. After success the theme row is
 * updated in the database, the static update flag is cleared, and the dialog closes with mIsDirty
 * set.
 */
package fenralix.app.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import fenralix.app.R;
import fenralix.app.data.CalThemeInfo;
import fenralix.app.data.CalendarProductInfo;
import fenralix.app.data.PageImageDownload;
import fenralix.app.db.CalenarThemeDbAdapter;
import fenralix.app.download.CalendarServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class DlgCalendarUpdate extends Dialog {

	/**
	 * Set to true only after a successful download and database update, and never reset in this
	 * class.
	 */
	public boolean mIsDirty = false;
	
	CalendarProductInfo info;
	
	int mSelId = 0;
	
	/**
	 * The constructor always overwrites this default with its title argument.
	 */
	public String title = "달력 서비스를\n업데이트 합니다.";
	
	public DlgCalendarUpdate(Context context, CalendarProductInfo info_, String title_) {
		super(context);
		
		// Kept because the download task needs a Context on both threads for PageImageDownload,
		// preferences and the database adapter.
		mContext = context; 
		info = info_;
		title = title_;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent background, so only the layout's own drawing shows around the dialog
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));						
		
		// Touching outside the dialog does not close it, so a running download is not cut off that
		// way.
		setCanceledOnTouchOutside(false);	
		
		setContentView(R.layout.dlg_photoframe_download);
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				// XML다운로드  
				findViewById(R.id.layoutButtons).setVisibility(View.GONE);
				findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
				
				// The progress bar must be assigned before execute(), because onPreExecute runs at
				// once on this thread and sets its progress and maximum.
				downloadTask = new TaskDownload();
				downloadTask.progressBar = (ProgressBar)findViewById(R.id.progressBar);
				downloadTask.execute();
			}});
		
		txtPercentValue = (TextView)findViewById(R.id.txtPercentValue);
		txtPercentValue.setVisibility(View.GONE);
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				dismiss();
			}});
		
		((TextView)findViewById(R.id.txtFontName)).setText(title );  
		((TextView)findViewById(R.id.txtFontSize)).setText("다운로드 사이즈 - " + info.size + "MB");  
		
		// The download area stays hidden until the confirm button swaps it in for the buttons.
		findViewById(R.id.layoutDownload).setVisibility(View.GONE);
	}

	
	TextView txtPercentValue;
	TaskDownload downloadTask;
	
	private class TaskDownload extends AsyncTask<Void, Integer, Void>
	{
		public ProgressBar progressBar;
		public int curProgress = 0;
		
		
		// 테스크 전체 갯수
		int totalCount;

		@Override
		protected Void doInBackground(Void... arg0) 
		{
				
			// The local XML directory is created first so every downloadFile call below has a
			// place to write.
			File theme_path = new File(info.getLocalXmlDirectory() );
			if(!theme_path.isDirectory())
			{
				theme_path.mkdirs();
			}			
				
			
			// Epilog(첫페이지), Cover  
			for(Integer _year : CalendarServerXML.mEpilogYearList)
			{
				int year = (int)_year;	
				// Each epilog page is saved locally and then parsed by PageImageDownload to fetch
				// the resources it refers to; one progress step per year.
				String path = info.getLocalXmlDirectory() + "epliog_"+year+".xml";;				
				Utils.downloadFile(info.xml_url + "epliog_"+year+".xml", path);
				
				PageImageDownload downloader = new PageImageDownload(mContext, info, path);
				downloader.downloadCalendarResource();	
				
				curProgress++;
				publishProgress(curProgress);
			}
			for(Integer _year : CalendarServerXML.mCoverYearList)
			{
				int year = (int)_year;	
				String path = info.getLocalXmlDirectory() + "cover_"+year+".xml";;				
				Utils.downloadFile(info.xml_url + "cover_"+year+".xml", path);
				
				PageImageDownload downloader = new PageImageDownload(mContext, info, path);
				downloader.downloadCalendarResource();
				
				curProgress++;
				publishProgress(curProgress);
			}
			
			int serverYear = CalendarServerXML.start_year_first;
			int serverMonth = CalendarServerXML.start_month_first;
			
			// The end month is 14 months past start_month_last, wrapped into a year. Example: last
			// month 11 of year Y gives 25, then 13, then 1, so the loop ends at month 1 of Y+2.
			int removeLastMonth = CalendarServerXML.start_month_last + 14;
			int lastYear = CalendarServerXML.start_year_last;
			while(removeLastMonth > 12)
			{
				++lastYear;
				removeLastMonth -= 12;
			}
			
			// Walks month by month from the first start month and stops only after handling the
			// exact end month computed above.
			while(true)
			{
				// 오른쪽 ---------------------------------------------------------------------------------------------------------------------
				String rightFileName = "page_"+serverYear+String.format("%02d", serverMonth)+"A.xml";
				String path = info.getLocalXmlDirectory() + rightFileName;				
				Utils.downloadFile(info.xml_url+ rightFileName, path);
				
				PageImageDownload rightDownload = new PageImageDownload(mContext, info, path);				
				rightDownload.downloadCalendarResource();	
				++curProgress;
				publishProgress(curProgress);
				// 오른쪽 -------------------------------------------------------
				
				// 왼쪽 ---------------------------------------------------------------------------------------------------------------------
				String leftFileName = "page_"+serverYear+String.format("%02d", serverMonth)+"B.xml";
				path = info.getLocalXmlDirectory() + leftFileName;				
				Utils.downloadFile(info.xml_url+ leftFileName, path);
				
				PageImageDownload leftDownload = new PageImageDownload(mContext, info, path);				
				leftDownload.downloadCalendarResource();	
				++curProgress;
				publishProgress(curProgress);
				// 왼쪽 -------------------------------------------------------
				
				if(info.isDefaultTheme() )
				{
					// 오른쪽 ---------------------------------------------------------------------------------------------------------------------
					String offRightName = "page_off_"+serverYear+String.format("%02d", serverMonth)+"A.xml";
					path = info.getLocalXmlDirectory() + offRightName;				
					// Off pages come from the default-theme server directory, not from
					// info.xml_url.
					Utils.downloadFile(info.getDefaultServerXmlDirectory(mContext) + offRightName, path);
					
					PageImageDownload offRightDownload = new PageImageDownload(mContext, info, path);				
					offRightDownload.downloadCalendarResource();	
					// 오른쪽 -------------------------------------------------------			
				}
				// This step is counted even when no off page is fetched, keeping three steps per
				// month to match totalCount.
				++curProgress;
				publishProgress(curProgress);
				
				if(serverYear == lastYear && serverMonth == removeLastMonth)
       		    {			            		
					break;
       		    }
       		    // Advances one month, rolling 13 over to January of the next year.
       		    serverMonth++;
       		    if(serverMonth == 13)
       		    {
       		    	++serverYear;
       		    	serverMonth = 1;        		    	
       		    }	
			}
			
			// Reached only when the whole loop finishes; onPostExecute does nothing unless this is
			// true.
			downloadsuccess = true;  // 다운로드 성공
			return null;
		}
	
		// 메인스레드
		@Override
		public void onPostExecute(Void result) 
		{ 
			if(downloadsuccess)
			{							
				SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				Editor editor = pref.edit();						
				editor.commit();
				
				// 업데이트 완료되었으니까.. 업데이트가 불필요함...
				CalendarServerXML.isUpdate = false;
				
				// Stores the downloaded theme's name, path, category and version so the local
				// record reflects the new version.
				CalThemeInfo themeInfo = new CalThemeInfo();
				themeInfo.name = info.name;
				themeInfo.path = info.book_content;
				themeInfo.type = info.book_category;
				themeInfo.version = info.version;								
				CalenarThemeDbAdapter calTheme = new CalenarThemeDbAdapter(mContext);
				calTheme.open();									
				calTheme.UpdateThemeInfo(themeInfo);
				calTheme.close();		
				
				// Marks the product as updated in the shared info object.
				info.status = 0;					
				mIsDirty = true;
			
				dismiss();
			}								
		}
	
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// publishProgress함수에서 보내준 값을 ProgressBar에 적용
			progressBar.setProgress(progress[0]);
		}
		
		@Override
		public void onPreExecute() {
			progressBar.setProgress(0);
			
			// Creates the calendar download root before the background work starts.
			File photoframePath = new File(GlobalConst.CALENDAR_DOWNLOAD_DIR);
			if(!photoframePath.isDirectory())
			{
				photoframePath.mkdir();
			}	
			
			int serverYear = CalendarServerXML.start_year_first;
			int serverMonth = CalendarServerXML.start_month_first;
			
			int removeLastMonth = CalendarServerXML.start_month_last + 14;
			int lastYear = CalendarServerXML.start_year_last;
			while(removeLastMonth > 12)
			{
				++lastYear;
				removeLastMonth -= 12;
			}
			
			// Counts the months from start to end inclusive, starting at 1 for the first month.
			// Example: start and last both at month 11 of Y give an end at month 1 of Y+2, so 15
			// months, or 45 steps.
			int serverPageCount = 1;
			while(serverYear != lastYear || serverMonth != removeLastMonth)
			{
       		    serverMonth++;
       		    if(serverMonth == 13)
       		    {
       		    	++serverYear;
       		    	serverMonth = 1;        		    	
       		    }	
				++serverPageCount;
			}
						
			// One step per epilog year and per cover year, plus three for each month visited,
			// matching the three increments made per month.
			totalCount = CalendarServerXML.mEpilogYearList.size() + CalendarServerXML.mCoverYearList.size() + (serverPageCount * 3);  // Default테마도 횟수에 포함시켜야 한다.....
			
			progressBar.setMax( totalCount );
		}
	}
	
	boolean downloadsuccess = false;
	Context mContext;

}
