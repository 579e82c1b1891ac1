/*
 * Lets the user pick a kids-book design from a server-provided list and, once a design is chosen,
 * fetches the linked account's child and activity data before moving on to option selection.
 * onResume posts a message to mhandler, which waits until the display reports a width and then
 * runs TaskDesignListLoad. That task swaps its result into mAllDesignInfos, the list DesignAdapter
 * reads on every getCount and getView call. Pressing a row's select button, or returning RESULT_OK
 * from the detail screen, stores the chosen design in mSelectDesignInfo and runs getKidsGomInfo.
 * That task posts a hashed key, fills mKidsInfo through parseKidsInfo, and only on a full parse
 * hands it to mApp and opens KidsBookOptionSelectActivity.
 */
package fenralix.app.kidsgom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class KidsBookDesignSelectActivity extends BaseActivity implements OnClickListener{
	private static final String SCREEN_LABEL = "키즈곰곰북 디자인선택";
	/**
	 * Request code for the detail screen; onActivityResult acts only on this code paired with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_FOR_DESIGN_DETAIL = 10;
	/**
	 * Product code from the launching intent, falling back to 1. It picks soft or hard cover
	 * images in the adapter and is forwarded to both the detail and option screens.
	 */
	int m_nProduct;
	/**
	 * Design chosen either by a row's select button or by the detail screen's result; it is
	 * forwarded as the "Design" extra once the kids data loads.
	 */
	DesignInfo mSelectDesignInfo;
	
	/**
	 * Checked in onResume to decide whether to start loading; the adapter reads mAllDesignInfos
	 * instead.
	 */
	ArrayList<DesignInfo> 		mDesignInfos = new ArrayList<DesignInfo>();
	/**
	 * Replaced wholesale by TaskDesignListLoad.onPostExecute on the UI thread, never mutated in
	 * place, so the adapter sees either the old list or the complete new one.
	 */
	ArrayList<DesignInfo>		mAllDesignInfos = new ArrayList<DesignInfo>();
	
	ListView					listView;
	DesignAdapter				designAdapter;
	
	/**
	 * Filled by parseKidsInfo and handed to mApp only when parsing returns true.
	 */
	KidsInfo					mKidsInfo = new KidsInfo();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.calendar_theme_main);
		
        TextView titleText = (TextView) findViewById(R.id.txtDetailTitle);
        titleText.setText("디자인선택");
        
        Button settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setVisibility(View.GONE);
        
        Button nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setVisibility(View.GONE);
        
		//intent에서 상품정보 가져온다.
		Intent intent = getIntent();
		// Without a "Product" extra this defaults to 1, and the cover choice in getView follows
		// whatever GlobalFunction.getKidsBookType returns for that value.
		m_nProduct       = intent.getIntExtra("Product", 1);
		
		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		
		Button nButton = (Button) findViewById(R.id.btnNext);
		nButton.setOnClickListener(this);
		
		// The shared layout has a category strip this screen does not use, so it is hidden along
		// with the settings and next buttons.
		findViewById(R.id.categoryLayout).setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.layoutList);
		designAdapter = new DesignAdapter();
		listView.setAdapter(designAdapter);
	}
	
	public void onResume() {
		super.onResume();
		
		// Posting message 0 instead of starting the task directly lets mhandler wait for a usable
		// display width first.
		if(mDesignInfos.size() == 0)
			mhandler.sendEmptyMessage(0);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
		        onBackPressed();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Passing 0,0 turns off the exit animation, matching the forward transitions elsewhere in
		// this class.
		overridePendingTransition(0,0);
	}
	
	// Waits until the display width is known before loading the design list
	private Handler mhandler = new Handler()
    {
        public void handleMessage( Message _msg ) {
            // Polls every 100 ms until the default display reports a positive width, then starts
            // the list load once.
            if(getWindowManager().getDefaultDisplay().getWidth() > 0)
            {
            	// Clears any other queued message 0 so a second onResume post cannot start a
            	// duplicate load after this one.
            	mhandler.removeMessages(0);
            	new TaskDesignListLoad().execute();
            }
            else
            {
            	mhandler.sendEmptyMessageDelayed( 0 , 100 );
            }
        }
    };
	
	Transformation transformation = new Transformation() {

	    @Override public Bitmap transform(Bitmap source) {
	        // Fits images to the screen width minus GlobalFunction.dip2px(20). For example, on a
	        // 1080 px wide display where dip2px returns 60, the target width is 1020.
	        int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(KidsBookDesignSelectActivity.this, 20.0F);

	        // Height keeps the source aspect ratio: a 500x750 source at target width 1020 gives
	        // 1020 / 500 * 750 = 1530. The float division avoids truncating the ratio to zero.
	        int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
	        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
	        // createScaledBitmap hands back the source itself when no scaling is needed, so the
	        // source is recycled only when a new bitmap was made.
	        if (result != source) {
	            // Same bitmap is returned if sizes are the same
	            source.recycle();
	        }
	        return result;
	    }

	    @Override public String key() {
	        // The key includes the display width, so results cached for one width are not reused
	        // for another.
	        return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
	    }
	};

	/////////////////////////////////////////////////////////////
	private class DesignAdapter extends BaseAdapter{
		
		/**
		 * Reassigned from mAllDesignInfos in getCount and getView, so the adapter always follows
		 * the list most recently swapped in by the load task.
		 */
		private ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
    	private LayoutInflater		mInflater;
       
    	public DesignAdapter()
    	{
    		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

		@Override
		public int getCount() {
			// A freshly loaded list is picked up here when notifyDataSetChanged makes the ListView
			// ask for the count again.
			mDesignList = mAllDesignInfos;
			return mDesignList.size();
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
			if(convertView == null)
				convertView = mInflater.inflate(R.layout.photobook_theme_main_item, null);
			
			// Reassigned before indexing so that position is checked against the same list
			// getCount just reported.
			mDesignList = mAllDesignInfos;
			DesignInfo info = mDesignList.get(position);
			TextView txtTitle  = (TextView) convertView.findViewById(R.id.txtTitle);
			txtTitle.setText(info.name);
			
			TextView txtImgCnt = (TextView) convertView.findViewById(R.id.txtImgCnt);
			txtImgCnt.setText(info.need_img);
			
			convertView.findViewById(R.id.theme_delete).setVisibility(View.GONE);
			
			String imgUrl = "";
			String hard_img = info.hard_img;
			// A book type of "S" shows the design's soft-cover image, and any other type shows the
			// hard-cover image.
			if(GlobalFunction.getKidsBookType(m_nProduct).equals("S"))
			{
				imgUrl = info.soft_img;
			}
			else
			{
				imgUrl = hard_img;
			}
			imageLoader.displayImage(imgUrl, (ImageView) convertView.findViewById(R.id.imgTheme), options);

			Button btnTheme = (Button) convertView.findViewById(R.id.btnTheme);
			btnTheme.setText("선택하기");
			btnTheme.setVisibility(View.VISIBLE);
			btnTheme.setTextColor(Color.WHITE);
			
			convertView.findViewById(R.id.layoutDownload).setVisibility(View.GONE);
			// Rows are recycled, so the position is stored in the tag on every bind. The click
			// listener reads the current tag rather than a captured position that could point at
			// another row.
			btnTheme.setTag(position);
			btnTheme.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					// Picks the design for this row and starts the kids-data request directly,
					// skipping the detail screen.
					int nSelectIndex = (Integer) v.getTag();
					mSelectDesignInfo = mDesignList.get(nSelectIndex);
					new getKidsGomInfo().execute();
				}
			});
			
			View btnThemeDetail = convertView.findViewById(R.id.btnThemeDetail);
			btnThemeDetail.setTag(position);
			btnThemeDetail.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					int nSelectIndex = (Integer) v.getTag();
					DesignInfo designInfo = mDesignList.get(nSelectIndex);
					Intent	intent = new Intent(KidsBookDesignSelectActivity.this, KidsBookDesignDetailViewActivity.class);
					intent.putExtra("Product", m_nProduct);
					intent.putExtra("Design", designInfo);
					// The detail screen's result comes back through onActivityResult with this
					// request code.
					startActivityForResult(intent, REQUEST_CODE_FOR_DESIGN_DETAIL);
					overridePendingTransition(0, 0);
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled detail screen, or any other result code, leaves the current selection
		// unchanged and starts no request.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case REQUEST_CODE_FOR_DESIGN_DETAIL:
				{
					// The detail screen returns its chosen design under the same "Design" key used
					// to send it, and the kids-data request starts just as it does from the list.
					mSelectDesignInfo = (DesignInfo) data.getSerializableExtra("Design");
					new getKidsGomInfo().execute();
				}
			}
		}
	}
	
	//키즈곰곰정보 가져오기.
	private class getKidsGomInfo extends AsyncTask<Void, Void, Void> {  	
		LoadingDialog loadingDlg;
		boolean isSuccess = false;
		String request;
		String result;
		JSONObject jsonResult;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String msg = "";
				
		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog blocks further taps until onPostExecute dismisses it.
			loadingDlg = new LoadingDialog(KidsBookDesignSelectActivity.this);
			loadingDlg.setCancelable(false);
			loadingDlg.show();
			// The request credential is the GlobalFunction.Encryption_SHA256 digest of a fixed
			// prefix plus the key saved in the private "fenralix_photo" preferences under
			// "kidsgomkey". It is computed on the UI thread before the network call.
			request = GlobalFunction.Encryption_SHA256("KIDSGOMGOM"
					+ getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE).getString("kidsgomkey", ""));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			JSONObject parameter = new JSONObject();
        	try {
        		// The whole request body is one JSON field holding the hashed key.
        		parameter.accumulate("mblSappCtfKeyNm", request);
        		
        		result = Utils.postHttpSSLWithJson(KidsBookDesignSelectActivity.this, "https://kids.example/service/SKGGMB0109S02"
                		, parameter.toString());
        		if(result != null)
        		{
        			jsonResult = new JSONObject(result);
        			// A response counts as success only when it carries the parent nickname field.
        			// The rest of the response is checked later by parseKidsInfo in onPostExecute.
        			if(jsonResult.has("kdnedMbNcknm"))
        			{        				
        				isSuccess = true;
        			}
        			else
        			{
        				isSuccess = false;
        				// When the nickname is absent, a "message" object is read; if that object
        				// or its text is missing, getJSONObject throws and the catch below sets
        				// the generic message.
        				if(jsonResult.getJSONObject("message").getString("msgKrnCn") != null)
        				{
        					msg = jsonResult.getJSONObject("message").getString("msgKrnCn");
        					msg = "키즈곰곰 연결이 종료되었습니다.\n키즈곰곰 앱 > 키즈앨범 메뉴에서\n마음앨범을 실행해주세요.";
        				}
        			}
        		}
        		else
        		{
        			// A null response from Utils.postHttpSSLWithJson is treated as a connection
        			// failure, with a message asking the user to check the network.
        			isSuccess = false;
					msg = "키즈곰곰서버 접속에 실패하였습니다.\n네트워크연결을 확인해주세요.";
        		}
        		
        	} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Kids", e.toString());
				// On either exception isSuccess keeps its initial false, so onPostExecute shows
				// this message as a toast.
				msg = "올바르지 않은 응답을 받았습니다.";
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Kids", e.toString());
				msg = "올바르지 않은 응답을 받았습니다.";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result1) {
			loadingDlg.dismiss();
			if(isSuccess == true)
			{
				// Even a successful response must pass the full structure check; a partial parse
				// shows a toast and stays on this screen.
				if(parseKidsInfo(result) == true)
				{
					// mKidsInfo is published to the application object only after a complete
					// parse, before the next screen starts.
					mApp.setKidsInfo(mKidsInfo);
					Intent intent = new Intent(KidsBookDesignSelectActivity.this, KidsBookOptionSelectActivity.class);
					intent.putExtra("Product", m_nProduct);
					intent.putExtra("Design", mSelectDesignInfo);
					startActivity(intent);
					// This screen finishes after starting option selection, so going back from
					// there does not return here.
					finish();
					overridePendingTransition(0, 0);
				}else {
					Toast.makeText(KidsBookDesignSelectActivity.this, "올바르지 않은 응답을 받았습니다.", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(KidsBookDesignSelectActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Copies the response into mKidsInfo and returns false on the first missing required key or
	 * JSON error. Required keys are the nickname, rgDtm1, rgDtm2, kidsList, thList, thList002
	 * inside every thList entry, and poList. Most strings pass through
	 * GlobalFunction.getDecodeHexXSS. Lists are cleared before refilling, so repeated calls do not
	 * pile up entries. A false return can leave mKidsInfo partly updated, which is why only a true
	 * result is handed to mApp.
	 */
	boolean parseKidsInfo(String result)
	{
		// A null string skips all parsing and falls through to true. onPostExecute only calls this
		// after isSuccess, which needs a non-null response.
		if(result != null)
		{
			try {
                JSONObject jObject = new JSONObject(result);
				
                //닉네임
                if(jObject.has("kdnedMbNcknm"))
                {
                	// Each of the three top-level values is decoded and stored in turn; the first
                	// absent key stops the parse with false.
                	if(jObject.getString("kdnedMbNcknm") != null)
						mKidsInfo.mParentName = GlobalFunction.getDecodeHexXSS(jObject.getString("kdnedMbNcknm"));
					else
						return false;
                }
				else 
					return false;
                
                //신청일자
                if(jObject.has("rgDtm1"))
                {
                	if(jObject.getString("rgDtm1") != null)
                		mKidsInfo.mStartDate = GlobalFunction.getDecodeHexXSS(jObject.getString("rgDtm1"));
					else
						return false;
                }
				else 
					return false;
                
                //만료일자
                if(jObject.has("rgDtm2"))
                {
                	if(jObject.getString("rgDtm2") != null)
                		mKidsInfo.mEndDate = GlobalFunction.getDecodeHexXSS(jObject.getString("rgDtm2"));
					else
						return false;
                }
				else 
					return false;
                
                
                //아이정보
                if(jObject.has("kidsList"))
                {
	                // Each child entry needs a name, a sequence number decoded then parsed as an
	                // int, and a profile image URL. One missing key rejects the whole response,
	                // not just that child.
	                JSONArray jArray = jObject.getJSONArray("kidsList");
					if(jArray != null)
					{
						// Cleared before the loop, so an empty kidsList leaves an empty child list
						// and parsing continues.
						mKidsInfo.mChildList.clear();
						for(int i=0;i<jArray.length();i++) 
						{
							KidsInfo.ChildInfo childInfo = new KidsInfo.ChildInfo();
							
							JSONObject tempObject = jArray.getJSONObject(i);
							if(tempObject.has("kdnedCldNcknm"))
							{
								if(tempObject.getString("kdnedCldNcknm") != null)
									childInfo.mChildName = GlobalFunction.getDecodeHexXSS(tempObject.getString("kdnedCldNcknm"));
								else
									return false;
								
							}else {
								return false;
							}
							if(tempObject.has("kdnedCldSeqn"))
							{
								// Integer.parseInt here runs on the decoded text, unlike the
								// portfolio child key below, which is parsed without decoding.
								if(tempObject.getString("kdnedCldSeqn") != null)
									childInfo.mChileKey = Integer.parseInt(GlobalFunction.getDecodeHexXSS(tempObject.getString("kdnedCldSeqn")));
								else
									return false;
								
							}else {
								return false;
							}
							if(tempObject.has("apnFileUrl"))
							{
								if(tempObject.getString("apnFileUrl") != null)
									childInfo.mChileProfileImage = GlobalFunction.getDecodeHexXSS(tempObject.getString("apnFileUrl"));
								else
									return false;
								
							}else {
								return false;
							}
							mKidsInfo.mChildList.add(childInfo);
						}
					}
	                
	                
					//생각놀이
	                JSONArray jArrayThink = jObject.getJSONArray("thList");
					// getJSONArray throws when "thList" is missing. The outer catch turns that
					// into false, so this list is required even without a has() check.
					if(jArrayThink != null)
					{
						mKidsInfo.mThinkPlayList.clear();
						for(int i=0;i<jArrayThink.length();i++) 
						{
							KidsInfo.ThinkPlay thinkInfo = new KidsInfo.ThinkPlay();
							
							// This inner catch only affects one think-play entry, yet it returns
							// false for the whole parse, the same outcome the outer catch would
							// give.
							try {
								JSONObject tempObject = jArrayThink.getJSONObject(i);
								
								//thketmThemaSeqn
								if(tempObject.has("thketmThemaSeqn"))
								{
									if(tempObject.getString("thketmThemaSeqn") != null)
										thinkInfo.mThinkId = Integer.parseInt(GlobalFunction.getDecodeHexXSS(tempObject.getString("thketmThemaSeqn")));
									else
										return false;
								}else{
									return false;
								}
								
								//thketmThemaTitNm
								if(tempObject.has("thketmThemaTitNm"))
								{
									if(tempObject.getString("thketmThemaTitNm") != null)
										thinkInfo.mThinkTitle = GlobalFunction.getDecodeHexXSS(tempObject.getString("thketmThemaTitNm"));
									else
										return false;
								}else{
									return false;
								}
								
								//apnThmnlUrl
								if(tempObject.has("apnThmnlUrl"))
								{
									if(tempObject.getString("apnThmnlUrl") != null)
										thinkInfo.mThinkThumbUrl = GlobalFunction.getDecodeHexXSS(tempObject.getString("apnThmnlUrl"));
									else
										return false;
								}else{
									return false;
								}
								
								///////////////////////////////////////////////////////////////////////
								if(tempObject.has("thList002")) //생각놀이대답
								{
									// Every think-play entry must carry an answer list under
									// "thList002". An empty array is allowed and leaves that entry
									// with no answers.
									JSONArray jArrayAnswer = tempObject.getJSONArray("thList002");
									{
										thinkInfo.mThinkAnswerList.clear();
										for(int j=0;j<jArrayAnswer.length();j++) 
										{
											KidsInfo.ThinkAnswer answerInfo = new KidsInfo.ThinkAnswer();
											
											JSONObject answerObject = jArrayAnswer.getJSONObject(j);
											//kdnedCldSeqn
											if(answerObject.has("kdnedCldSeqn"))
											{
												if(answerObject.getString("kdnedCldSeqn") != null)
													answerInfo.mChildKey = Integer.valueOf(GlobalFunction.getDecodeHexXSS(answerObject.getString("kdnedCldSeqn")));
												else
													return false;
											}else{
												return false;
											}
											
											//thketmSeqn
											if(answerObject.has("thketmSeqn"))
											{
												if(answerObject.getString("thketmSeqn") != null)
													answerInfo.mAnswerId = GlobalFunction.getDecodeHexXSS(answerObject.getString("thketmSeqn"));
												else
													return false;
											}else{
												return false;
											}
											
											//thketmTitNm
											if(answerObject.has("thketmTitNm"))
											{
												if(answerObject.getString("thketmTitNm") != null)
													answerInfo.mAnswerTitle = GlobalFunction.getDecodeHexXSS(answerObject.getString("thketmTitNm"));
												else
													return false;
											}else{
												return false;
											}
											
											//thketmCn
											if(answerObject.has("thketmCn"))
											{
												if(answerObject.getString("thketmCn") != null)
													answerInfo.mAnswerContent = GlobalFunction.getDecodeHexXSS(answerObject.getString("thketmCn"));
												else
													return false;
											}else{
												return false;
											}
											
											//apnThmnlUrl
											if(answerObject.has("apnThmnlUrl"))
											{
												if(answerObject.getString("apnThmnlUrl") != null)
													answerInfo.mAnswerThumbUrl = GlobalFunction.getDecodeHexXSS(answerObject.getString("apnThmnlUrl"));
												else
													return false;
											}else{
												return false;
											}
											
											//apnOcyImgUrl
											if(answerObject.has("apnOcyImgUrl"))
											{
												if(answerObject.getString("apnOcyImgUrl") != null)
													answerInfo.mAnswerImageUrl = GlobalFunction.getDecodeHexXSS(answerObject.getString("apnOcyImgUrl"));
												else
													return false;
											}else{
												return false;
											}
											
											//apnPhoWidthLnth
											if(answerObject.has("apnPhoWidthLnth"))
											{
												// Width and height are parsed as raw text without
												// hex decoding, and an empty string is rejected as
												// well as an absent key.
												if(answerObject.getString("apnPhoWidthLnth") != null && !answerObject.getString("apnPhoWidthLnth").equals(""))
													answerInfo.mWidth = Integer.parseInt(answerObject.getString("apnPhoWidthLnth"));
												else
													return false;
											}else{
												return false;
											}
											
											//apnPhoVrtclLnth
											if(answerObject.has("apnPhoVrtclLnth"))
											{
												if(answerObject.getString("apnPhoVrtclLnth") != null && !answerObject.getString("apnPhoVrtclLnth").equals(""))
													answerInfo.mHeight = Integer.parseInt(answerObject.getString("apnPhoVrtclLnth"));
												else
													return false;
											}else{
												return false;
											}
											
											//rgDtm
											if(answerObject.has("rgDtm"))
											{
												if(answerObject.getString("rgDtm") != null)
													answerInfo.mAnswerDate = GlobalFunction.getDecodeHexXSS(answerObject.getString("rgDtm"));
												else
													return false;
											}else{
												return false;
											}
											
											// An answer is added only after all nine of its fields
											// are read, so no half-filled answer enters the list.
											thinkInfo.mThinkAnswerList.add(answerInfo);
										}
									}
								}
								else 
									return false;
							} catch (JSONException e) {
								e.printStackTrace();
								return false;
							}
							
							mKidsInfo.mThinkPlayList.add(thinkInfo);
						}
					}
					
					
					//포트폴리오리스트
					if(jObject.has("poList"))
					{
						// Each portfolio item needs eight fields; the child key and both
						// dimensions are parsed directly, and the other text fields are decoded
						// first.
						JSONArray jArrayPortfolio = jObject.getJSONArray("poList");
						if(jArrayPortfolio != null)
						{
							mKidsInfo.mPortfolioPlayList.clear();
							for(int i=0;i<jArrayPortfolio.length();i++) 
							{
								KidsInfo.PortfolioPlay portfolioInfo = new KidsInfo.PortfolioPlay();
								
								JSONObject portfolioObject = jArrayPortfolio.getJSONObject(i);
								//kdnedCldSeqn
								if(portfolioObject.has("kdnedCldSeqn"))
								{
									// Unlike the other sequence fields, this value is parsed
									// without GlobalFunction.getDecodeHexXSS.
									if(portfolioObject.getString("kdnedCldSeqn") != null)
										portfolioInfo.mChildKey = Integer.parseInt((portfolioObject.getString("kdnedCldSeqn")));
									else
										return false;
								}else{
									return false;
								}
								
								//picetmSeqn
								if(portfolioObject.has("picetmSeqn"))
								{
									if(portfolioObject.getString("picetmSeqn") != null)
										portfolioInfo.mPortfolioId = GlobalFunction.getDecodeHexXSS(portfolioObject.getString("picetmSeqn"));
									else
										return false;
								}else{
									return false;
								}
								
								//picetmTitNm
								if(portfolioObject.has("picetmTitNm"))
								{
									if(portfolioObject.getString("picetmTitNm") != null)
										portfolioInfo.mPortfolioTitle = GlobalFunction.getDecodeHexXSS(portfolioObject.getString("picetmTitNm"));
									else
										return false;
								}else{
									return false;
								}
								
								//picetmCn
								if(portfolioObject.has("picetmCn"))
								{
									if(portfolioObject.getString("picetmCn") != null)
										portfolioInfo.mPortfolioContent = GlobalFunction.getDecodeHexXSS(portfolioObject.getString("picetmCn"));
									else
										return false;
								}else{
									return false;
								}
								
								//apnThmnlUrl
								if(portfolioObject.has("apnThmnlUrl"))
								{
									if(portfolioObject.getString("apnThmnlUrl") != null)
										portfolioInfo.mPortfolioThumbUrl = GlobalFunction.getDecodeHexXSS(portfolioObject.getString("apnThmnlUrl"));
									else
										return false;
								}else{
									return false;
								}
								
								//apnOcyImgUrl
								if(portfolioObject.has("apnOcyImgUrl"))
								{
									if(portfolioObject.getString("apnOcyImgUrl") != null)
										portfolioInfo.mPortfolioImageUrl = GlobalFunction.getDecodeHexXSS(portfolioObject.getString("apnOcyImgUrl"));
									else
										return false;
								}else{
									return false;
								}
								
								//apnPhoWidthLnth
								if(portfolioObject.has("apnPhoWidthLnth"))
								{
									if(portfolioObject.getString("apnPhoWidthLnth") != null && !portfolioObject.getString("apnPhoWidthLnth").equals(""))
										portfolioInfo.mWidth = Integer.parseInt(portfolioObject.getString("apnPhoWidthLnth"));
									else
										return false;
								}else{
									return false;
								}
								
								//apnPhoVrtclLnth
								if(portfolioObject.has("apnPhoVrtclLnth"))
								{
									if(portfolioObject.getString("apnPhoVrtclLnth") != null && !portfolioObject.getString("apnPhoVrtclLnth").equals(""))
										portfolioInfo.mHeight = Integer.parseInt(portfolioObject.getString("apnPhoVrtclLnth"));
									else
										return false;
								}else{
									return false;
								}
								
								//rgDtm
								if(portfolioObject.has("rgDtm"))
								{
									if(portfolioObject.getString("rgDtm") != null)
										portfolioInfo.mPortfolioDate = GlobalFunction.getDecodeHexXSS(portfolioObject.getString("rgDtm"));
									else
										return false;
								}else{
									return false;
								}
								
								// Items are appended in response order, matching the order of the
								// poList array.
								mKidsInfo.mPortfolioPlayList.add(portfolioInfo);
							}
						}
					}
					else 
						return false;
                }
				else 
					return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Reached only when every required key was present at every level, or when result was
		// null.
		return true;
	}
	
	/**
	 * Loads the design list off the UI thread behind a non-cancelable dialog and publishes it
	 * through mAllDesignInfos.
	 */
	private class TaskDesignListLoad extends AsyncTask<Void, Void, Void>{
    	LoadingDialog   	loadingDlg;
    	ArrayList<DesignInfo>	mLoadedDesignInfos;
    	
    	@Override
    	public void onPreExecute() {
    		loadingDlg = new LoadingDialog(KidsBookDesignSelectActivity.this);
    		loadingDlg.setCancelable(false);
    		loadingDlg.show();
    	}
    	
    	@Override
	    protected Void doInBackground(Void... params) {
    		// Creating KidsBookDesignServerXML here keeps its construction off the UI thread; only
    		// its mAllServerDesignInfos list is kept.
    		KidsBookDesignServerXML serverDesignXml = new KidsBookDesignServerXML(KidsBookDesignSelectActivity.this);
    		// The loaded list is held here and swapped into the field on the UI thread in
    		// onPostExecute, right before notifyDataSetChanged runs.
    		mLoadedDesignInfos = serverDesignXml.mAllServerDesignInfos;
    		return null;
    	}
    	
    	@Override
    	public void onPostExecute(Void v) {
    		// After cancellation the old list is kept and nothing further runs, including the
    		// dialog dismissal.
    		if (isCancelled())
				return;
    		// The field is swapped before notifyDataSetChanged, because getCount and getView
    		// re-read mAllDesignInfos when the list redraws.
    		mAllDesignInfos = mLoadedDesignInfos;
    		
    		loadingDlg.dismiss();
    		
    		// onPostExecute already runs on the UI thread, so the Runnable runs there as well and
    		// the ListView redraws with the new list.
    		runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	designAdapter.notifyDataSetChanged();
                }
            });
    	}
	}	
}
