/*
 * This Android screen shows a user's Instagram photos from a chosen date range in a grid and lets
 * the user tap photos to leave them out of a book. The first list comes from the shared SNS store
 * at index 4, filtered by date and by image extension. Scrolling to the end of the grid starts
 * InstagramDownloadTask, which pages through the account's media on a background thread and fills
 * several index-aligned lists. Its completion step rebuilds the grid's list from those lists. Next
 * checks that 20 to 96 photos remain and hands them, with the theme, config, cover and comment
 * settings, to the make-process screen.
 */
package fenralix.app.instagrambook;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import fenralix.app.BaseActivity;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.instagram.InstagramRequest;
import fenralix.app.utils.Utils;

/**
 * Holds the grid state shared by the adapter, the scroll listener and the download task; all of
 * them run their list updates on the UI thread, except doInBackground, which appends to the
 * parallel lists.
 */
public class InstagramBookPhotoSelectActivity extends BaseActivity implements View.OnClickListener {
	GridView ImageGrid;
	int m_nItemWidth;
	int m_nCover;
	PhotoAdapter m_photoAdapter;
	InstagramBookThemeInfo themeInfo;
	InstagramConfigXMLInfo configInfo;
	/**
	 * Upper bound on photoList size during a download; readMoreInstagramImages raises it to the
	 * current grid count plus 100.
	 */
	int limitCnt = 96;
	public ImageLoader imageLoader= ImageLoader.getInstance();
	String m_sStartDate = "";
	String m_sEndDate = "";
	ArrayList<SNSContents.SNSImageFile> selected_Photo = new ArrayList<SNSContents.SNSImageFile>();
	/**
	 * Ids of photos the user has tapped to exclude; they stay in selected_Photo until Next removes
	 * them, so toggling can be undone.
	 */
	ArrayList<String> except_Selected = new ArrayList<String>();
	boolean m_bSelComment = false;
	boolean loadingFlag = false;
	
	String m_InstagramSession = "";
	/**
	 * idList, photoList, photothumb_List, photoDateList, heightList and widthList are parallel:
	 * index i of each describes the same photo, so every append must add to all six.
	 */
	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<String> photoList = new ArrayList<String>();
	ArrayList<String> photothumb_List = new ArrayList<String>();
	ArrayList<String> photoDateList = new ArrayList<String>();
	ArrayList<Integer> heightList = new ArrayList<Integer>();
	ArrayList<Integer> widthList = new ArrayList<Integer>();
	ArrayList<SNSContents.SNSImageFile> snsImageFileVector = new ArrayList<SNSContents.SNSImageFile>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_photo_select_main);
		except_Selected.clear();
		m_sStartDate = getIntent().getStringExtra("StartDate");
		m_sEndDate = getIntent().getStringExtra("EndDate");
		themeInfo = (InstagramBookThemeInfo) getIntent().getSerializableExtra("themeInfo");
		configInfo = (InstagramConfigXMLInfo) getIntent().getSerializableExtra("configInfo");
		m_bSelComment = getIntent().getBooleanExtra("comment", false);
		m_nCover = getIntent().getIntExtra("Cover", 1);
		ImageGrid = (GridView)findViewById(R.id.ImageGrid);
		ImageGrid.setOnScrollListener( new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			} 
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible cell reaches the end of the adapter and the grid
				// holds more than 23 items; with 20 first visible, 10 visible and 30 total, 20 +
				// 10 >= 30, so readMoreInstagramImages(30) runs.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount) &&(totalItemCount > 23)) {  
				    readMoreInstagramImages(totalItemCount);
				} 
			}
		});
		m_InstagramSession = getIntent().getStringExtra("session");
		initInstagram();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		// Square cell size in pixels: screen width minus one spacing per column gap and both
		// edges, divided by the column count; a 1080 px screen, 10 px spacing and 3 columns give
		// (1080 - 10 * 4) / 3 = 346.
		m_nItemWidth = (getWindowManager().getDefaultDisplay().getWidth() - (getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)) * (getResources().getInteger(R.integer.grid_col_count) + 1)) / getResources().getInteger(R.integer.grid_col_count);
		
		showGridView();

		// Half a second after creation, an empty Instagram entry in the shared store resets its
		// count to zero and shows a toast saying the photos could not be fetched.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(PhotoImageContents.SNS.elementAt(4).SNSFiles.size() == 0){
					PhotoImageContents.SNS.elementAt(4).Image_count = 0;
					Toast.makeText(InstagramBookPhotoSelectActivity.this, "인스타그램에서 사진을 가져오지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();					
				} 
				return true;
			}
		});
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	private void readMoreInstagramImages(int cnt)
	{
		// onScroll fires many times at the same position, so an unchanged count returns here
		// without starting another task; a count of 30 sets limitCnt to 130, and a second call
		// with 30 stops at this check.
		if(limitCnt == cnt + 100) return;
		limitCnt = cnt + 100;
		// While a task is running, only the limit is raised; the running task reads limitCnt in
		// its loop conditions, so a new task is not needed.
		if(loadingFlag == false) {
			new InstagramDownloadTask().execute();
		}
	}
	private void showGridView()
	{
		if(m_photoAdapter == null) {
			m_photoAdapter = new PhotoAdapter();
			ImageGrid.setAdapter(m_photoAdapter);
		} else {
			m_photoAdapter.notifyDataSetChanged();
		}
	}
	
	private void initInstagram()
	{
		selected_Photo.clear();
		photoList.clear();
		idList.clear();
		photothumb_List.clear();
		widthList.clear();
		heightList.clear();
		photoDateList.clear();
		for(SNSContents.SNSImageFile imgInfo : PhotoImageContents.SNS.elementAt(4).SNSFiles)
		{
			// Dates are compared as strings, so the range check is inclusive at both ends and only
			// correct while stored dates and the range use the same zero-padded "yyyy.MM.dd" form
			// that the download task writes.
			if((imgInfo.m_strTakenDate.compareTo(m_sStartDate) >= 0) && (imgInfo.m_strTakenDate.compareTo(m_sEndDate) <= 0))
			{
				if(imgInfo.m_strFileExtension.equals("jpg") || imgInfo.m_strFileExtension.equals("jpeg") || imgInfo.m_strFileExtension.equals("png"))
				{
					selected_Photo.add(imgInfo);
					photoList.add(imgInfo.m_strOriginalUrl);
					idList.add(imgInfo.m_sId);
					photothumb_List.add(imgInfo.m_strOriginalUrl);
					widthList.add(imgInfo.m_nWidth);
					heightList.add(imgInfo.m_nHeight);
					photoDateList.add(imgInfo.m_strTakenDate);
				}
			}
		}
		// The count stored is the size of the whole store entry, not the number of photos that
		// passed the filters.
		PhotoImageContents.SNS.elementAt(4).Image_count = PhotoImageContents.SNS.elementAt(4).SNSFiles.size();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext:
			// The count that matters is selected minus excluded; 25 selected with 6 excluded gives
			// 19, which is under 20, so a dialog is shown and nothing is sent.
			if(selected_Photo.size() - except_Selected.size() < 20)
			{
				AlertDlg personDialog = new AlertDlg(this, "사진 개수가 부족합니다.\n\n최소 20장의 사진이 필요합니다.\n기간 설정을 변경하거나 추가사진을\n등록하신후 제작해 주세요.");
				personDialog.show();				
				return;
			}
			if(selected_Photo.size() - except_Selected.size() > 96)
			{
				AlertDlg personDialog = new AlertDlg(this, "사진 개수가 너무 많습니다.\n\n최대 96장을 초과할 수 없습니다.\n기간 설정을 변경하거나 제외할 포스트\n를 선택하신 후에 제작해 주세요.");
				personDialog.show();				
				return;
			}
			// Each excluded id removes its first match only; the break leaves the for-each right
			// after the removal, so the iterator never advances over a list it has just changed.
			for (String delSel : except_Selected) {
				for(SNSContents.SNSImageFile imgInfo : selected_Photo)
				{
					if(delSel.equals(imgInfo.m_sId))
					{
						selected_Photo.remove(imgInfo);
						break;
					}
				}
			}
	        Intent intent = new Intent(this, InstagramBookMakeProcessActivity.class);
	        intent.putExtra("photo_List", selected_Photo);
	        intent.putExtra("StartDate", m_sStartDate);
	        intent.putExtra("EndDate", m_sEndDate);
	        intent.putExtra("themeInfo", themeInfo);
	        intent.putExtra("configInfo", configInfo);
	        intent.putExtra("comment", m_bSelComment);
	        intent.putExtra("Cover", m_nCover);
	        startActivity(intent);
			// The screen finishes after starting the next one, so Back from there does not return
			// to this grid.
			finish();
			overridePendingTransition(0, 0);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves this screen and opens the option-select screen again, carrying only the
		// cover, theme and config, not the dates or exclusions.
		super.onBackPressed();
		Intent intent = new Intent(this, InstagramBookOptionSelectActivity.class);
		intent.putExtra("Cover", m_nCover);
		intent.putExtra("themeInfo", themeInfo);
		intent.putExtra("configInfo", configInfo);
		startActivity(intent);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		@SuppressWarnings("static-access")
		public PhotoAdapter() {
			mInflater = (LayoutInflater) InstagramBookPhotoSelectActivity.this.getSystemService(InstagramBookPhotoSelectActivity.this.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The grid always mirrors selected_Photo, including photos marked as excluded; getItem
			// is not used for lookups.
			return selected_Photo.size();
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
			View v = convertView;
			ImageView picture;

			if(v == null) {
				v = mInflater.inflate(R.layout.selphoto_item, null);
				// Cells are sized only when first inflated; recycled cells keep the square size
				// set here.
				v.setLayoutParams(new GridView.LayoutParams(m_nItemWidth, m_nItemWidth));
				
				picture = (ImageView)v.findViewById(R.id.thumbImage);

			} else { 
				picture = (ImageView)v.findViewById(R.id.thumbImage);
			}

			final SNSContents.SNSImageFile imgInfo = selected_Photo.get(position);
			final String m_sId = imgInfo.m_sId;
			// The overlay state has to be set on every bind because a recycled cell may still show
			// the overlay of the photo it held before.
			if(except_Selected.contains(m_sId)) {
				v.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.disImage).setVisibility(View.GONE);
			}
			try{
				// If decoding runs out of memory, the error is logged and the cell keeps whatever
				// image it showed before.
				imageLoader.displayImage(imgInfo.m_strMediumUrl, picture, options, null);
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The tag carries the photo id so the click handler toggles the photo this cell
			// currently shows, even after the view has been recycled for another position.
			v.setTag(m_sId);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String idx = (String)view.getTag();
					if(except_Selected.contains(idx)) {
						view.findViewById(R.id.disImage).setVisibility(View.GONE);
						except_Selected.remove(idx);
					} else {
						view.findViewById(R.id.disImage).setVisibility(View.VISIBLE);
						except_Selected.add(idx);
					}
				}
			});
			return v;
		}
	}
	
	public class InstagramDownloadTask extends AsyncTask<URL, Integer, Long> {
	    public boolean instagramStatus = true;
	    public LoadingDialog m_dlgWait = null;
	    
        @Override
        protected void onPreExecute() {
        	// loadingFlag stops readMoreInstagramImages from starting a second task until
        	// onPostExecute clears it on the success path.
        	loadingFlag = true;
            try {
            	m_dlgWait = new LoadingDialog(InstagramBookPhotoSelectActivity.this);
            	m_dlgWait.show();
            } catch (Exception e) {
            	
        	}
        }
	    protected Long doInBackground(URL... urls) {
	    	int count = 0;
	    	int mediaCount = 0;
			try {
				InstagramRequest meRequest = new InstagramRequest(m_InstagramSession);
				String responseString = "";
				Boolean hasPage = false;
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
				JSONObject json_data = null;
			    nameValuePairs.add(new BasicNameValuePair("fields", "account_type,id,media_count,username"));
				// The /me call is made only to learn media_count, which later caps the page loop;
				// if the body is empty or lacks the field, mediaCount stays 0 and the loop runs a
				// single pass.
				responseString = meRequest.createRequest("GET", "/me", nameValuePairs);
				if(!responseString.equals("")) {
					Object jsonObj = new JSONTokener(responseString).nextValue();
					json_data = (JSONObject) jsonObj;
					if(json_data.has("id")) {
						json_data.getString("id");
					}
					if(json_data.has("media_count")) {
						mediaCount = json_data.getInt("media_count");
					}
				}
			    nameValuePairs.clear();
			    nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(100)));
				// The date range is stored with dots, but since and until are sent with dashes, so
				// "yyyy.MM.dd" becomes "yyyy-MM-dd".
				String m_sSDate = m_sStartDate.replace(".", "-");
				String m_sEDate = m_sEndDate.replace(".", "-");
			    nameValuePairs.add(new BasicNameValuePair("fields", "id,media_type,thumbnail_url,media_url,username,timestamp,children{id,media_url,media_type}"));
			    nameValuePairs.add(new BasicNameValuePair("since", m_sSDate));
			    nameValuePairs.add(new BasicNameValuePair("until", m_sEDate));
			    meRequest = new InstagramRequest(m_InstagramSession);
				responseString = meRequest.createRequest("GET", "/me/media", nameValuePairs);
				responseString = responseString.replace("\n", "").replace("\r", "");
			    do {
					if(!responseString.equals("")) {
						responseString = responseString.replace("\n", "").replace("\r", "");
						Object jsonObj = null;
						json_data = null;
						try {
					        jsonObj = new JSONTokener(responseString).nextValue();
					        json_data = (JSONObject) jsonObj;
						} catch(Exception e) {
							
						}
						JSONObject paging = null;
						// If the body does not parse as a JSON object or has no paging object,
						// paging stays null, hasPage is false and the loop ends after this pass.
						if(json_data != null) paging = json_data.optJSONObject("paging");
						hasPage = false;
						if(paging != null) {
							if(paging.has("next")) {
								hasPage = true;
								// The next page is fetched before this page's data is read;
								// json_data still holds the current page, and responseString
								// already holds the next one for the following pass.
								responseString =  paging.getString("next");
								responseString = Utils.getHttp(InstagramBookPhotoSelectActivity.this, responseString);
							}
						}

						if(json_data != null) {
							// A page without a "data" array throws, ends the whole download and
							// marks the task as failed.
							count = json_data.getJSONArray("data").length();
						}
						if((photoList.size() < limitCnt) && (json_data != null)) {
							JSONArray photosAll = json_data.getJSONArray("data");
							JSONArray images;
							for (int i = 0; (i < count) && (photoList.size() < limitCnt); i ++) {
								String id = photosAll.getJSONObject(i).getString("id");
								// stop at media that was already loaded
								if(idList.contains(id)) {
									break;
								}
								JSONObject json_obj = photosAll.getJSONObject(i);
								if(json_obj.getString("media_type").equals("IMAGE")) {
									String url = json_obj.getString("media_url");
									if(photoList.contains(url)) {
										break;
									}
									photoList.add(url);
									// Only each image's header is read, just to learn its size.
									// An image that does not decode gets size -1.
									int[] imageSize = GalleryBaseActivity.readImageSize(url);
									
									int w = imageSize[0];
									widthList.add(w);
									int h = imageSize[1];
									heightList.add(h);
									photothumb_List.add(url);

									String date = json_obj.getString("timestamp");
									// Timestamps are parsed with a numeric zone offset such as
									// "+0000" and reformatted to "yyyy.MM.dd", the same form as
									// the date range, so the string comparisons in the filters
									// line up.
									Date tt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
									String viewDate = new SimpleDateFormat("yyyy.MM.dd").format(tt);
									photoDateList.add(viewDate);
									viewDate = json_obj.getString("id");
									idList.add(viewDate);
								} else if(json_obj.getString("media_type").equals("CAROUSEL_ALBUM")) {
									String date = json_obj.getString("timestamp");
									Date tt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
									String viewDate = new SimpleDateFormat("yyyy.MM.dd").format(tt);
									String albumId = json_obj.getString("id");
									if(json_obj.has("children")) {
										images = json_obj.getJSONObject("children").getJSONArray("data");
										for (int j = 0; (j < images.length()) && (photoList.size() < limitCnt); j ++) {
											JSONObject data = images.getJSONObject(j);
											data.getString("id");
											if(data.getString("media_type").equals("IMAGE")) {
												String url = data.getString("media_url");
												if(photoList.contains(url)) {
													break;
												}
												photoList.add(url);
												int[] imageSize = GalleryBaseActivity.readImageSize(url);
												
												int w = imageSize[0];
												widthList.add(w);
												int h = imageSize[1];
												heightList.add(h);

												photothumb_List.add(url);
												photoDateList.add(viewDate);
												// albumId is reassigned, so the suffixes build up:
												// for album "A", the first image gets "A_0" and the
												// next image "A_0_1". Ids stay distinct within the
												// album, and non-image children are skipped while j
												// still advances.
												albumId = albumId+"_"+j;
												idList.add(albumId);
											}
										}
									}
								}
							}
						}
					} else {
						hasPage = false;
					}
				} while((photoList.size() < limitCnt) && (photoList.size() < mediaCount) && (hasPage == true));
	        } catch (Exception e) {
	        	// Any failure, whether network, JSON, missing key or date parse, lands here, and
	        	// onPostExecute then shows the login-problem toast and closes the screen.
	        	instagramStatus = false;
	        	e.printStackTrace();
	        }
	             
	        return 0L;
	    }
	 
	    protected void onProgressUpdate(Integer... progress) {
	    	
	    }
	 
	    protected void onPostExecute(Long result) {
	    	try {
	    		if(m_dlgWait != null) m_dlgWait.dismiss();
	    		if(instagramStatus == false) {
	    			Toast.makeText(InstagramBookPhotoSelectActivity.this, "인스타그램 로그인에 문제가 있습니다. 인스타그램에서  로그인 정보를 확인해주시기 바랍니다", Toast.LENGTH_SHORT).show();
	    			finish();
	    		}else {   
	    			if(photoList == null){
	    				Log.d("Instagram", "No Photos Available");
	    			}else{
	    				snsImageFileVector.clear();
	    				for (int i = 0; i < photoList.size(); i ++){
	    					Log.d("Instagram", "URL:" + photoList.get(i));
	    					SNSContents.SNSImageFile img = new SNSContents.SNSImageFile();
	    					// The thumbnail id is the index in the parallel lists, so it changes
	    					// whenever the lists are rebuilt.
	    					img.m_lThumbnailId = i;
	    					img.m_sId = idList.get(i);
	    					img.m_strOriginalUrl = photoList.get(i);
	    					img.m_strMediumUrl = photothumb_List.get(i);
	    					img.m_strSmallUrl = photothumb_List.get(i);
	    					String[] imgArr = img.m_strOriginalUrl.split("\\?");
	    					// The name is the URL part before "?", minus its first seven
	    					// characters, with every "/" turned into "_"; the extension is
	    					// whatever follows the last dot of that same part, so a path ending in
	    					// "x.jpg" gives "jpg".
	    					img.m_strName = imgArr[0].substring(7).replace("/", "_");
	    					imgArr = img.m_strOriginalUrl.split("\\?");
	    					img.m_strFileExtension = imgArr[0].substring(imgArr[0].lastIndexOf(".")+1);
	    					img.m_nWidth = widthList.get(i);
	    					img.m_nHeight = heightList.get(i);
			            	img.m_strTakenDate = photoDateList.get(i);
	    					snsImageFileVector.add(img);
	    				}
    					// selected_Photo is rebuilt from the downloaded lists with the same date
    					// and extension filters used in initInstagram, replacing the list that
    					// came from the shared store; exclusions survive because except_Selected
    					// holds ids.
    					selected_Photo.clear();
	    				for(SNSContents.SNSImageFile imgInfo : snsImageFileVector)
	    				{
	    					if((imgInfo.m_strTakenDate.compareTo(m_sStartDate) >= 0) && (imgInfo.m_strTakenDate.compareTo(m_sEndDate) <= 0))
	    					{
								if(imgInfo.m_strFileExtension.equals("jpg") || imgInfo.m_strFileExtension.equals("jpeg") || imgInfo.m_strFileExtension.equals("png"))
								{
									selected_Photo.add(imgInfo);
								}
	    					}
	    				}
	    				
	    				showGridView();
		    			// loadingFlag is cleared only here, after the grid is refreshed, so a
		    			// scroll during the refresh cannot start another download.
		    			loadingFlag = false;
	    			}
	    		}
	    	} catch(Exception e) {
	    		
	    	}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
