/*
 * Lets the user write a one-to-one support inquiry and post it to the server with up to three
 * attached images. On creation a background task fetches the inquiry categories, and initView
 * fills the spinner from them; each selection sets the inquiry mode, the default subject and a
 * prefilled body. Images come back from a picker activity through the shared static selection list
 * in PhotoImageContents, which this screen clears on start and keeps aligned index for index with
 * arrImageFileList. Saving checks consent and the required text, then a second task sends a
 * multipart POST and closes the screen only when the reply reports success.
 */
package fenralix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class QuestionAddActivity extends BaseActivity{
	private static final String SCREEN_LABEL = "1:1 문의 작성";
	LinearLayout layoutImageList;
	Button btnFileSelect;
	Spinner spinnerTitle;
	EditText editTitle;
	EditText editContent;
	/**
	 * Set from the selected category's inquiry_mode and stays 0 until a spinner item is chosen;
	 * the value 99 shows layoutTitle, makes editTitle required and sends its text as the subject.
	 */
	int mQuestionType;
	/**
	 * Holds the inquiry_type of the last selected category whose mode is not 99; it is sent as the
	 * subject for those modes, or an empty string while it is still null.
	 */
	String mStrTitle;
	/**
	 * Filled in server order and used as the spinner's backing data, so a spinner position indexes
	 * this list directly.
	 */
	ArrayList<QuestionInquiryItem> items;
	int[] questionTypeList = {1, 4, 7, 99};
	String[] questionTypeStrList = {"배송문의 드려요", "주문방법을 알려주세요", "앱 이용이 불편해요"};
	/**
	 * Request code that onActivityResult matches to tell the image picker's result apart.
	 */
	int PICK_IMAGE = 1;
	/**
	 * Entry i is shown in slot i of imgList, imgCloseList and imgLayoutList, which have three
	 * slots each, so this list must not grow past three entries.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	private int[] imgList = {
		R.id.imgFile1, R.id.imgFile2, R.id.imgFile3
	};
	private int[] imgCloseList = {
		R.id.imgFileClose1, R.id.imgFileClose2, R.id.imgFileClose3	
	};
	private int[] imgLayoutList = {
		R.id.layoutFile1, R.id.layoutFile2, R.id.layoutFile3	
	};
	/**
	 * Built as versionName/model/release, so version 2.0 on model X running release 10 gives
	 * "2.0/X/10"; it stays empty if the package lookup fails.
	 */
	private String deviceInfo;
	private CheckBox checkAgree;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.question_add);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		this.items = new ArrayList<QuestionInquiryItem>();
		this.editTitle = (EditText) findViewById(R.id.editTitle);
		this.editContent = (EditText) findViewById(R.id.editContent);
		this.spinnerTitle = (Spinner) findViewById(R.id.spinnerTitle);
		this.layoutImageList = (LinearLayout) findViewById(R.id.layoutImageList);
		this.btnFileSelect = (Button) findViewById(R.id.btnFileSelect);
		this.checkAgree = (CheckBox) findViewById(R.id.privacyAgreeCheckbox);
		
		// Opens the picker for at most three images with no minimum size; the chosen images are
		// read back in onActivityResult under PICK_IMAGE.
		this.btnFileSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(QuestionAddActivity.this, SelectMainActivity.class);
				intent.putExtra("IMG_COUNT", 3);
				intent.putExtra("MIN_WIDTH", 0);
				intent.putExtra("MIN_HEIGHT", 0);
				intent.putExtra("FROM_QUESTION", true);
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		
		this.deviceInfo = "";
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			this.deviceInfo = pi.versionName + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Only the field is made visible here; whether the title row shows depends on layoutTitle,
		// which the spinner listener toggles.
		findViewById(R.id.editTitle).setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: consent, then a title only for mode 99, then the content;
				// the first failure shows a toast and nothing is sent.
				if(!QuestionAddActivity.this.checkAgree.isChecked()) {
					Toast.makeText(QuestionAddActivity.this, "개인정보 수집에 동의해주세요.", Toast.LENGTH_SHORT).show();
				} else if(QuestionAddActivity.this.mQuestionType == 99 && QuestionAddActivity.this.editTitle.getText().toString().length() == 0) {
					Toast.makeText(QuestionAddActivity.this, "문의 제목을 입력해 주십시오.", Toast.LENGTH_SHORT).show();
				} else if(QuestionAddActivity.this.editContent.getText().toString().length() == 0) {
					Toast.makeText(QuestionAddActivity.this, "문의 내용을 입력해 주십시오.", Toast.LENGTH_SHORT).show();
				} else {
					// The keyboard is closed for both fields before the upload starts and its
					// loading dialog appears.
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(QuestionAddActivity.this.editTitle.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(QuestionAddActivity.this.editContent.getWindowToken(), 0);
					
					new TaskQuestionAddProcess().execute(new Void[0]);
				}
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling returns RESULT_OK, the same result code a successful submission sets.
				QuestionAddActivity.this.setResult(RESULT_OK);
				finish();
			}
		});
		
		// Runs with an empty image list, so the image strip starts hidden.
		setHeightOfImageList();
		
		// Each close button is bound to a fixed slot index captured in index, because the loop
		// variable cannot be used inside the listener.
		for (int i = 0; i < imgCloseList.length; i ++) {
			final int index = i;
			findViewById(imgCloseList[i]).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Tapping the close button of an empty slot does nothing. Otherwise the same
					// index is removed from both lists to keep them aligned, and the remaining
					// ImageNo values are renumbered; removing the middle of three images leaves
					// numbers 1 and 2.
					if (arrImageFileList.size() > index) {
						arrImageFileList.remove(index);
						PhotoImageContents.selectedThumbIds.remove(index);
						// renumber the remaining selections starting at 1
						for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i ++) {
							PhotoImageContents.SelThumb sItem = PhotoImageContents.selectedThumbIds.get(i);
							sItem.ImageNo = i + 1;
						}
						QuestionAddActivity.this.setSelectedImage();
						QuestionAddActivity.this.setHeightOfImageList();
					}
				}
			});
		}
		
		// The picker's selection list is static and shared, so it is emptied here to keep
		// selections from earlier screens from appearing in this one.
		PhotoImageContents.selectedThumbIds.clear();

		new TaskQuestionLoadingProcess().execute(new Void[0]);
	}
	
	/**
	 * Builds the spinner from items and returns without setting an adapter when no categories were
	 * loaded.
	 */
	public void initView() {
		ArrayAdapter adapter = ArrayAdapter.createFromResource(
				this, R.array.question_titles, android.R.layout.simple_spinner_item);
		
		if (this.items.size() == 0) return;
		
		ArrayList<String> list = new ArrayList<String>();
		String[] arrList = new String[this.items.size()];
	    // The labels are each item's inquiry_type in list order, which keeps spinner positions and
	    // items indexes matched.
	    for (int i = 0; i < this.items.size(); i ++) {
	    	list.add(this.items.get(i).inquiry_type);
	    }
	    list.toArray(arrList);
	    
	    ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrList);
		
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerTitle.setAdapter(spinnerAdapter);
		// A Spinner also reports its initial selection of position 0, so the first category's
		// mode, title row and body are applied without a user tap.
		this.spinnerTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				QuestionAddActivity.this.mQuestionType = QuestionAddActivity.this.items.get(position).inquiry_mode;
				// For mode 99 mStrTitle keeps its previous value, because the subject is then
				// taken from editTitle.
				if (QuestionAddActivity.this.mQuestionType != 99) {
					QuestionAddActivity.this.mStrTitle = QuestionAddActivity.this.items.get(position).inquiry_type;
				}
				if (QuestionAddActivity.this.mQuestionType == 99) {
					findViewById(R.id.layoutTitle).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layoutTitle).setVisibility(View.GONE);
				}
				
				// Every selection replaces the body with that category's template, discarding any
				// text already typed; the HTML markup becomes styled text.
				editContent.setText(Html.fromHtml(QuestionAddActivity.this.items.get(position).content));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	/**
	 * Fetches the category list on a background thread and shows a loading dialog while it runs;
	 * onPostExecute parses the reply on the UI thread.
	 */
	private class TaskQuestionLoadingProcess extends AsyncTask<Void, Void, Void> {
		String result = null;
		LoadingDialog loadingDlg;

		public void onPreExecute() {
			this.loadingDlg = new LoadingDialog(QuestionAddActivity.this);
			this.loadingDlg.show();
		}
		public void onPostExecute(Void unused) {
			// A null result means the request threw an IOException or returned nothing, so the
			// dialog is closed and a retry message is shown.
			if (this.result == null) {
				this.loadingDlg.dismiss();
				Toast.makeText(QuestionAddActivity.this, "문의목록 로딩에 실패하였습니다.\n잠시후 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				JSONObject
	            		jobp = new JSONObject(result);

				// The server's message is shown whether or not the result is success.
				Toast.makeText(QuestionAddActivity.this, jobp.getString("result_msg"), Toast.LENGTH_SHORT).show();
				if (jobp.getString("result").equals("success")) {
					JSONArray jArr = jobp.getJSONArray("inquiry");
					// Cleared before refilling, so a reload never duplicates categories.
					QuestionAddActivity.this.items.clear();
					for (int i = 0; i < jArr.length(); i ++) {
						JSONObject obj = jArr.getJSONObject(i);
						
						QuestionInquiryItem item = new QuestionInquiryItem();
						// A missing key throws JSONException, which stops parsing part way and
						// skips initView; the dialog is still dismissed below.
						item.inquiry_mode = obj.getInt("inquiry_mode");
						item.inquiry_type = obj.getString("inquiry_type");
						item.subject = obj.getString("subject");
						item.content = obj.getString("content");
						QuestionAddActivity.this.items.add(item);
					}
					
					QuestionAddActivity.this.initView();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			getSharedPreferences("fenralix_photo", MODE_PRIVATE);
	        
	        String strUrl = Utils.getServer(QuestionAddActivity.this) + "/api/board.class.asp?mode=app_inquiry_type";
	        
	        try {
	        	result = Utils.getHttp(QuestionAddActivity.this, strUrl);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        return null;
		}
	}
	
	/**
	 * One category entry whose fields mirror the keys of each element in the reply's inquiry
	 * array.
	 */
	public class QuestionInquiryItem {
		int inquiry_mode;
		String inquiry_type;
		String subject;
		String content;
	}
	
	/**
	 * Uploads the inquiry as a multipart POST and shows a loading dialog while it runs; the
	 * activity closes only on a success reply.
	 */
	private class TaskQuestionAddProcess extends AsyncTask<Void, Void, Void> {
		String result = null;
		LoadingDialog loadingDlg;

		public void onPreExecute() {
			this.loadingDlg = new LoadingDialog(QuestionAddActivity.this);
			this.loadingDlg.show();
		}
		public void onPostExecute(Void unused) {
			if (this.result == null) {
				this.loadingDlg.dismiss();
				Toast.makeText(QuestionAddActivity.this, "문의등록에 실패하였습니다.\n잠시후 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				JSONObject
	            		jobp = new JSONObject(result);

				Toast.makeText(QuestionAddActivity.this, jobp.getString("result_msg"), Toast.LENGTH_SHORT).show();
				// On any other reply the screen stays open with its input intact, so the user can
				// try again.
				if (jobp.getString("result").equals("success")) {
					QuestionAddActivity.this.setResult(RESULT_OK);
					finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The login and social-account identifiers saved in this preference file become query
			// parameters and form fields, each defaulting to an empty string.
			SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

	        String strUrl = Utils.getServer(QuestionAddActivity.this) + "/api/board.class.asp?mode=app_inquiry_write_s2";
	        // Each query value is URL-encoded as EUC-KR through encodeParam before it is appended.
	        strUrl += "&sns_site=" + encodeParam(settings.getString("user_sns_site", ""));
	        strUrl += "&sns_id=" + encodeParam(settings.getString("user_sns_id", ""));
	        strUrl += "&sns_key=" + encodeParam(settings.getString("user_sns_key", ""));
	        strUrl += "&frkey=" + encodeParam(settings.getString("friend_invitation", ""));
	        
	    	HttpClient httpclient = new DefaultHttpClient();
	        try {
			    HttpPost httppost = new HttpPost(strUrl);
				// The custom entity wraps the output stream during writing so the bytes sent can
				// be counted.
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Every text part uses EUC-KR, the same charset used to decode the reply.
				multipartContent.addPart("user_id", new StringBody(settings.getString("autologin_userid", ""), Charset.forName("euc-kr")));
				multipartContent.addPart("inquiry_mode", new StringBody(String.valueOf(QuestionAddActivity.this.mQuestionType), Charset.forName("euc-kr")));
				// Mode 99 sends the typed title as the subject; other modes send the category name
				// saved by the spinner listener.
				if (QuestionAddActivity.this.mQuestionType == 99)
					multipartContent.addPart("subject", new StringBody(QuestionAddActivity.this.editTitle.getText().toString(), Charset.forName("euc-kr")));
				else
					multipartContent.addPart("subject", new StringBody(QuestionAddActivity.this.mStrTitle != null ? QuestionAddActivity.this.mStrTitle : "", Charset.forName("euc-kr")));
				multipartContent.addPart("content", new StringBody(QuestionAddActivity.this.editContent.getText().toString(), Charset.forName("euc-kr")));
				multipartContent.addPart("device_info", new StringBody(QuestionAddActivity.this.deviceInfo, Charset.forName("euc-kr")));
				// Every image goes into a part named "ufiles" with a numbered file name, so a
				// second image with extension png is sent as "ufiles2.png", while the declared
				// type is image/jpeg for all of them.
				for (int i = 0; i < QuestionAddActivity.this.arrImageFileList.size(); i ++) {
					File singleImageFile = new File(QuestionAddActivity.this.arrImageFileList.get(i).m_strFilePath);
					multipartContent.addPart("ufiles", new FileBody(singleImageFile, ContentType.create("image/jpeg"), "ufiles" + (i + 1) + "." + QuestionAddActivity.this.arrImageFileList.get(i).getFileExtension()));
				}
				
				httppost.setEntity(multipartContent);
				// The call blocks, which is acceptable here only because doInBackground runs off
				// the UI thread.
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				
				if(resEntity != null) {
		            // result stays null when the reply has no entity, and onPostExecute treats
		            // that as a failure.
		            this.result = Utils.convertStreamToString(resEntity.getContent(), "euc-kr");
		        }   
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// The connection manager is shut down in finally, so connections are released
				// whether or not the upload succeeded.
				httpclient.getConnectionManager().shutdown();
			}
	        return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
			arrImageFileList.clear();
			// The gallery index is built if it is still empty so that thumbnail ids can be
			// resolved to files.
			if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
				GalleryContents.initGalleryList(QuestionAddActivity.this);
			}
			for (int index = 0; index < PhotoImageContents.selectedThumbIds.size(); index ++) {
				PhotoImageContents.SelThumb sItem = PhotoImageContents.selectedThumbIds.get(index);
				ImageFile imageFile = new ImageFile();
				// Type 0 means the device gallery; any other Type indexes both the SNS source list
				// and PHOTO_FROM_SNS_DIR, and the path is that directory plus the file name.
				if(sItem.Type == 0 ) {
					GalleryContents.GalleryFile gItem = GalleryContents.getGalleryFileByThumbId(sItem.ThumbIds);
					imageFile.setLocalPath(gItem.m_strFullPath);
					imageFile.m_nThumbId = gItem.m_lThumbnailId;
				} else {
					SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(sItem.Type).SNSFiles.elementAt(sItem.ThumbIds.intValue());
					imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[sItem.Type] + snsFile.m_strName);
					imageFile.m_nThumbId = snsFile.m_lThumbnailId;
				}
				arrImageFileList.add(imageFile);
			}
			
			setSelectedImage();
			setHeightOfImageList();
		}
	}
	
	/**
	 * Hides the strip when no images are attached. Otherwise it sizes the strip from the screen
	 * width: at 1080 px and density 3, 132 dp is 396 px, so the width is 684, the height 228, and
	 * the select button becomes 228 * 2 + 30 = 486 px wide.
	 */
	private void setHeightOfImageList() {
		if (arrImageFileList.size() == 0) {
			this.layoutImageList.setVisibility(View.GONE);
			return;
		} else {
			this.layoutImageList.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < this.arrImageFileList.size(); i ++) {
			findViewById(imgLayoutList[i]).setVisibility(View.VISIBLE);
		}
		
		// Unused slots are made INVISIBLE rather than GONE, so they keep their space and the
		// filled slots do not shift.
		for (int i = this.arrImageFileList.size(); i < 3; i ++) {
			findViewById(imgLayoutList[i]).setVisibility(View.INVISIBLE);
		}
		
		DisplayMetrics dmDevice = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dmDevice);
        int width = dmDevice.widthPixels - Utils.convertDipToPixels(this, 132);
        int height = width / 3;
        
        android.widget.LinearLayout.LayoutParams clp = (android.widget.LinearLayout.LayoutParams) this.layoutImageList.getLayoutParams();
        clp.height = height;
        this.layoutImageList.setLayoutParams(clp);
        
        clp = (android.widget.LinearLayout.LayoutParams) this.btnFileSelect.getLayoutParams();
        clp.width = height * 2 + Utils.convertDipToPixels(this, 10);
        this.btnFileSelect.setLayoutParams(clp);
	}
	
	/**
	 * Loads each attached image's thumbnail into its slot; slots past the list size keep their old
	 * image but are hidden by setHeightOfImageList.
	 */
	private void setSelectedImage() {
		for (int i = 0; i < this.arrImageFileList.size(); i ++) {
			ImageFile imageFile = this.arrImageFileList.get(i);
			imageLoader.displayImage("file://" + imageFile.m_strFilePath, (ImageView)findViewById(imgList[i]), options, null);
		}
	}
	
	/**
	 * Falls back to the raw value if the EUC-KR charset is not supported.
	 */
	private String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * A multipart entity that behaves like its parent except that writeTo routes the output
	 * through a byte counter.
	 */
	public class CustomMultipartEntity extends MultipartEntity {
		public CustomMultipartEntity() {
            super();
        }

        public CustomMultipartEntity(final HttpMultipartMode mode) {
            super(mode);
        }

        public CustomMultipartEntity(HttpMultipartMode mode,
                final String boundary, final Charset charset) {
            super(mode, boundary, charset);
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            // A new counter is created on each call, so every write of the entity starts counting
            // from zero.
            super.writeTo(new CountingOutputStream(outstream));
        }

        // logs the running count of bytes written during upload
        public class CountingOutputStream extends FilterOutputStream {

            /**
             * Running total for this stream only, summed over every array write.
             */
            private long transferred = 0;

            public CountingOutputStream(final OutputStream out) {
                super(out);
            }

            /**
             * Array writes go straight to the wrapped stream in one call and are added to the
             * total; single-byte writes are inherited from FilterOutputStream and are not counted.
             */
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                this.transferred += len;
                Log.d("PJSLOG", "transferred = " + this.transferred);
            }
        }
	}
}
