/*
 * Runs the cover-setup screen for the InstagramBook passed in the intent. onCreate may show a
 * price introduction dialog, then starts TaskCheckThemeUpdate. That task compares the local theme
 * database with the server theme list and may offer a download. Once no update is pending,
 * mhandler waits for the cover view to be measured and starts TaskShuffleCover. TaskShuffleCover
 * fills the static InstagramBookCurlActivity.mPageListTemplate and renders page 0 as the cover.
 * Title, creator, cover photo and print paper changes update the shared instagramBook, and Next
 * hands the book on to InstagramBookCurlActivity.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.MainHomeActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.InstagramBookThemeDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.SNSBookIntroduceDlg;
import fenralix.app.download.PhotoBookLayoutXML;
import fenralix.app.photobook.DlgLayoutUpdate;
import fenralix.app.photobook.DlgPhotoBookUpdateConfirm;
import fenralix.app.photobook.PhotoBookPrintPaperMainActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalFunction;

public class InstagramBookCoverActivity extends BaseActivity implements View.OnClickListener {

	private static final String SCREEN_LABEL = "포토북 커버설정";
	
	/**
	 * Deserialized from the "instagrambook" extra and changed in place by every edit on this
	 * screen; the same object is forwarded to the next activity.
	 */
	public InstagramBook instagramBook;
	
	LinearLayout mLayoutList;
	ImageView mCoverImage;
	EditText mEditTitle;
	EditText mEditContent;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private int RESULT_CODE_FOR_CHANGE_COVER = 3;
	private int RESULT_CODE_FOR_PRINT_PAPER = 4;
	public boolean m_bFromCart = false;
	/**
	 * Read from the "FromCurl" extra and passed to initPhotoBook on the first rebuild only,
	 * because doInBackground resets it to false afterwards.
	 */
	boolean isDesignChanged = false;

	/**
	 * Text shown in the loading overlay by TaskShuffleCover.onPreExecute; callers change it before
	 * starting each render.
	 */
	String mStrLoading = "포토북 로딩중입니다";
	// Waits until the cover image has been laid out, fixes its height and then renders the cover
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			
			// getHeight() stays 0 until the first layout pass, so the handler polls every 100 ms
			// until the view has a real size.
			int nImgHeight = mCoverImage.getHeight();
			if(nImgHeight > 0)
			{
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mCoverImage.getLayoutParams();
				// Pins the measured height as a fixed layout height, so the view keeps that height
				// when the cover bitmap is set.
				param.height = nImgHeight;
				mCoverImage.setLayoutParams(param);
				// Clears any further queued poll so this message starts only one render.
				mhandler.removeMessages(0);
				TaskShuffleCover task = new TaskShuffleCover(true);
				task.execute();
			}
			else
			{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.snsbookcover );
		
		instagramBook = (InstagramBook)getIntent().getSerializableExtra("instagrambook");
		m_bFromCart = getIntent().getBooleanExtra("FromCart", false);
		isDesignChanged = getIntent().getBooleanExtra("FromCurl", false);
		
		int nAddPrice = 0;
		// Pages beyond 24 are charged in pairs, and integer division drops an odd page. For
		// example, 30 pages gives (30-24)/2 = 3 page prices, and 25 pages gives 0.
		if(instagramBook.m_nPhotoPageCnt-24 > 0)
		{
			nAddPrice = (instagramBook.m_nPhotoPageCnt-24)/2 * GlobalFunction.getInstagramBookPagePrice(InstagramBookCoverActivity.this, instagramBook.m_nCoverType);
		}
		// The introduction dialog appears only on a fresh start, not when returning from the cart
		// or the curl screen.
		if(m_bFromCart == false && isDesignChanged == false)
		{
			SNSBookIntroduceDlg introducedlg = new SNSBookIntroduceDlg(InstagramBookCoverActivity.this, instagramBook.m_sUserID, instagramBook.m_sUserPicture,
				4, instagramBook.m_sStartDate+" ~ "+instagramBook.m_sEndDate, "하드커버", instagramBook.m_nPhotoPageCnt, 
			GlobalFunction.getInstagramBookSellingPrice(InstagramBookCoverActivity.this, instagramBook.m_nCoverType)+nAddPrice, 
			GlobalFunction.getInstagramBookPrice(InstagramBookCoverActivity.this, instagramBook.m_nCoverType)+nAddPrice);
			introducedlg.show();
			introducedlg.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, introducedlg.getWindow().getAttributes().height);
			introducedlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		// A negative book number is replaced by the current time in milliseconds, truncated to
		// int.
		if(instagramBook.m_nBookNo < 0)
			instagramBook.m_nBookNo = (int)System.currentTimeMillis();
		
		mLayoutList = (LinearLayout)findViewById(R.id.layoutList);
		mCoverImage = (ImageView)findViewById(R.id.imgRightCoverBack);
		
		mEditTitle = (EditText)findViewById(R.id.editTitle);
		mEditContent = (EditText)findViewById(R.id.editContent);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnChangeImage).setOnClickListener(this);
		findViewById(R.id.btnChangeTitle).setOnClickListener(this);
		findViewById(R.id.btnChangePaper).setOnClickListener(this);
		
		mEditTitle.setText(instagramBook.m_sPhotoBookTitle);
		mEditContent.setText(instagramBook.m_sPhotoBookContent);
		mEditTitle.setSelected(false);
		
		mEditTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					mEditTitle.setHint("");
				else
					mEditTitle.setHint("제목을 입력하세요");
			}
		});
		mEditContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					mEditContent.setHint("");
				else
					mEditContent.setHint("만든이를 입력하세요");
			}
		});

		// setFilters replaces the whole filter array, so filterInputCheck is the only filter on
		// each field.
		mEditTitle.setFilters(new InputFilter[]{filterInputCheck});
		mEditContent.setFilters(new InputFilter[]{filterInputCheck});

		// While a layout update is pending, the theme check waits for the update dialog. It runs
		// only if that dialog reports mIsDirty and the update flag has been cleared. Otherwise a
		// session not from the cart goes back to MainHomeActivity, and a cart session simply stays
		// here.
		if(PhotoBookLayoutXML.isUpdate == true)
		{
			final DlgLayoutUpdate updateDlg = new DlgLayoutUpdate(InstagramBookCoverActivity.this);
			updateDlg.show();
			
			updateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DlgLayoutUpdate dlg = (DlgLayoutUpdate)dialog;
					if(dlg.mIsDirty == true && PhotoBookLayoutXML.isUpdate == false)
					{
						TaskCheckThemeUpdate task = new TaskCheckThemeUpdate();
						task.execute();
					}
					else if(m_bFromCart == false)
					{
						Intent nextintent = new Intent(InstagramBookCoverActivity.this, MainHomeActivity.class);
						startActivity(nextintent);
						finish();
						overridePendingTransition(0,0);
					}
				}
			});
		}
		else
		{
			TaskCheckThemeUpdate task = new TaskCheckThemeUpdate();
			task.execute();
		}
	}

	/**
	 * Both branches ask for confirmation and leave only when the dialog reports mIsDirty. A cart
	 * session returns to CartActivity; otherwise the screen returns to the theme list, passing the
	 * cover type.
	 */
	public void onBackPressed()
	{
		if(m_bFromCart == true)
		{
			Confirm2Dlg dlg = new Confirm2Dlg(InstagramBookCoverActivity.this, "편집을 취소하고\n장바구니로 이동하시겠습니까?", "예", "아니오");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Confirm2Dlg dlg = (Confirm2Dlg)dialog;
					if(dlg.mIsDirty == true)
					{
						Intent nextintent = new Intent(InstagramBookCoverActivity.this, CartActivity.class);
						startActivity(nextintent);
						finish();
						overridePendingTransition(0,0);
					}
				}
			});
		}
		else
		{
			Confirm2Dlg dlg = new Confirm2Dlg(InstagramBookCoverActivity.this, "편집을 취소하고\n메뉴로 이동하시겠습니까?", "예", "아니오");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Confirm2Dlg dlg = (Confirm2Dlg)dialog;
					if(dlg.mIsDirty == true)
					{
						Intent nextintent = new Intent(InstagramBookCoverActivity.this, InstagramBookThemeMainActivity.class);
						nextintent.putExtra("Cover", instagramBook.m_nCoverType);
						startActivity(nextintent);
						finish();
						overridePendingTransition(0,0);
					}
				}
			});
		}
	}
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnBack)
		{
			onBackPressed();
		}
		else if(v.getId() == R.id.btnNext)
		{
			// Checks the title stored in instagramBook, not the text field, so a typed title
			// counts only after Change Title has applied it.
			if(instagramBook.m_sPhotoBookTitle.equals(""))
			{
				AlertDlg dlg = new AlertDlg(InstagramBookCoverActivity.this, "포토북 제목을 입력해 주십시오.");
				dlg.show();
			}
			else
			{
				Intent nextintent = new Intent(InstagramBookCoverActivity.this, InstagramBookCurlActivity.class);
				nextintent.putExtra("instagrambook", instagramBook);
				nextintent.putExtra("FromCart", m_bFromCart);
				startActivity(nextintent);
				finish();
				overridePendingTransition(0,0);
			}
		}
		else if(v.getId() == R.id.btnChangeTitle)
		{
			// Hides the keyboard for both fields before any alert or loading overlay is shown.
			InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTitle.getWindowToken(),0);
			imm.hideSoftInputFromWindow(mEditContent.getWindowToken(),0);
			
			// The title must be 1 to 25 characters and the creator at most 10; the first failing
			// rule shows its alert and nothing is stored.
			if(mEditTitle.getText().toString().length() == 0)
				ShowAlertDialog("제목을 입력해 주세요.");
			else if(mEditTitle.getText().toString().length() > 25)
				ShowAlertDialog("제목을 25자 이내로 입력해 주세요.");
			else if(mEditContent.getText().toString().length() > 10)
				ShowAlertDialog("만든이를 10자 이내로 입력해 주세요.");
			else
			{
				instagramBook.m_sPhotoBookTitle = mEditTitle.getText().toString();
				// An empty creator is stored as a single space rather than an empty string.
				if(mEditContent.getText().toString().length() == 0)
					instagramBook.m_sPhotoBookContent = " ";
				else
					instagramBook.m_sPhotoBookContent = mEditContent.getText().toString();

				mStrLoading = "제목을 적용중입니다.";
				// Passes true, so the whole template list is rebuilt through initPhotoBook before
				// the cover is redrawn.
				TaskShuffleCover task = new TaskShuffleCover(true);
				task.execute();
			}
		}
		else if(v.getId() == R.id.btnChangeImage)
		{
			// Clears the shared thumbnail selection so the picker starts empty; the picker is
			// asked for images of at least 320 by 320.
			PhotoImageContents.selectedThumbIds.clear();
			Intent nextintent = new Intent(InstagramBookCoverActivity.this, SelectMainActivity.class);
			nextintent.putExtra("IMG_COUNT", true);
			nextintent.putExtra("MIN_WIDTH", 320);
			nextintent.putExtra("MIN_HEIGHT", 320);
			startActivityForResult(nextintent, RESULT_CODE_FOR_CHANGE_COVER);		
		}
		else if(v.getId() == R.id.btnChangePaper)
		{
			Intent nextintent = new Intent(InstagramBookCoverActivity.this, PhotoBookPrintPaperMainActivity.class);
			nextintent.putExtra("CoverSize", instagramBook.m_nCoverType);
			// The paper index goes out as a string and is parsed back with Integer.valueOf in
			// onActivityResult.
			nextintent.putExtra("PrintPaper", String.valueOf(instagramBook.m_nPrintPaperIdx));
			startActivityForResult(nextintent, RESULT_CODE_FOR_PRINT_PAPER);			
		}
	}
	/**
	 * Returns true without any checks; doInBackground ignores the result.
	 */
	public boolean CheckThemeFiles()
	{
		return true;
	}
	/**
	 * Written by CheckVersionUpdate on the background thread and read in onPostExecute;
	 * onPreExecute resets it to null so an earlier result is never reused.
	 */
	public InstagramBookThemeInfo newThemeInfo = null;
	/**
	 * Looks up the local entry whose path equals m_sThemeName and takes its version. If that
	 * entry's status is not 0 or islocal is not 1, it returns true without setting newThemeInfo,
	 * so the caller goes straight to rendering. Otherwise any server entry with the same path and
	 * a higher version is stored in newThemeInfo. For example, local 3 and server 4 sets it; a
	 * theme missing locally keeps version 0, so any positive server version sets it. The caller
	 * ignores the boolean and tests newThemeInfo only.
	 */
	public boolean CheckVersionUpdate()
	{
		InstagramBookThemeDbAdapter mThemeDbAdapter = new InstagramBookThemeDbAdapter(this);
		mThemeDbAdapter.open();
		ArrayList<InstagramBookThemeInfo> infos = mThemeDbAdapter.getLocalInstagramThemeList(GlobalFunction.getInstagramBookCoverSizeString(instagramBook.m_nCoverType));
		mThemeDbAdapter.close();
		int nLocalThemeVersion = 0;
		for(InstagramBookThemeInfo info : infos)
		{
			if(info.path.equals(instagramBook.m_sThemeName) == true)
			{
				nLocalThemeVersion = info.version;
				
				if(info.status != 0 || info.islocal != 1)
				{
					return true;
				}
				break;
			}
		}
		// Built inside doInBackground, so reading the server theme list stays off the UI thread.
		InstagramBookThemeServerXML mThemeInfoXML = new InstagramBookThemeServerXML(InstagramBookCoverActivity.this, instagramBook.m_nCoverType);

		for(InstagramBookThemeInfo theme : mThemeInfoXML.mServerThemeInfos)
		{
			if(theme.path.equals(instagramBook.m_sThemeName) == true)
			{
				if(theme.version > nLocalThemeVersion)
				{
					newThemeInfo = theme;
					return true;
				}
			}
		}
		return false;
	}
	private class TaskCheckThemeUpdate extends AsyncTask<Void, Void, Void>
	{
		@Override
		public void onPreExecute()
		{
			TextView txtLoading = (TextView)findViewById(R.id.txtLoading);
			txtLoading.setText("포토북 테마버젼을 확인하는 중입니다.");
			
			findViewById(R.id.layoutMain).setVisibility(View.GONE);
			findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
		
			// Message 0 on mloadingImageHandler is removed again in onPostExecute.
			mloadingImageHandler.sendEmptyMessage(0);
			
			newThemeInfo = null;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			CheckThemeFiles();
			CheckVersionUpdate();
			return null;
		}
		
		@Override
		public void onPostExecute(Void result)
		{
			// Null checks let the task finish quietly if the layout no longer has these views.
			if(findViewById(R.id.layoutMain) != null)
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
		
			mloadingImageHandler.removeMessages(0);
			
			if(isCancelled() == true)
				return;
			// With no newer theme, rendering starts through the same measure-then-render poll used
			// elsewhere.
			if(newThemeInfo == null)
			{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
			else
			{
				DlgPhotoBookUpdateConfirm dlg = new DlgPhotoBookUpdateConfirm(InstagramBookCoverActivity.this, newThemeInfo);
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DlgPhotoBookUpdateConfirm dlg = (DlgPhotoBookUpdateConfirm)dialog;
						// On confirmation the theme is downloaded. A successful download marks the
						// book local and starts rendering. A declined update or failed download
						// sends a cart session back to CartActivity; otherwise the screen stays
						// without a rendered cover.
						if(dlg.mIsDirty == true)
						{
							String mThemeDownTitle = newThemeInfo.name + " 테마를 다운로드 합니다.";
							DlgInstagramBookDownload downloadDlg = new DlgInstagramBookDownload(InstagramBookCoverActivity.this, instagramBook.m_nCoverType, newThemeInfo, mThemeDownTitle);
							downloadDlg.show();
							downloadDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									DlgInstagramBookDownload dlg = (DlgInstagramBookDownload)dialog;
									if(dlg.mIsDirty == true)
									{
										instagramBook.m_isLocal = 1;
										mhandler.sendEmptyMessageDelayed(0, 100);
									}
									else
									{
										if(m_bFromCart == true)
										{
											Intent nextintent = new Intent(InstagramBookCoverActivity.this, CartActivity.class);
											startActivity(nextintent);
											finish();
											overridePendingTransition(0,0);
										}
									}
								}
							});
						}
						else
						{
							if(m_bFromCart == true)
							{
								Intent nextintent = new Intent(InstagramBookCoverActivity.this, CartActivity.class);
								startActivity(nextintent);
								finish();
								overridePendingTransition(0,0);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Builds the cover bitmap off the UI thread and swaps the loading overlay in and out around
	 * it.
	 */
	private class TaskShuffleCover extends AsyncTask<Void, Void, Void>
	{
		Bitmap coverBitmap = null;
		/**
		 * True rebuilds the whole template list first; false reuses the list already in
		 * mPageListTemplate.
		 */
		boolean isInit = true;

		public TaskShuffleCover(boolean isInit){
			this.isInit = isInit;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(findViewById(R.id.txtLoading) != null)
			{
				TextView txtLoading = (TextView)findViewById(R.id.txtLoading);
				txtLoading.setText(mStrLoading);
			}
			if(findViewById(R.id.layoutMain) != null)
				findViewById(R.id.layoutMain).setVisibility(View.GONE);
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
			mloadingImageHandler.sendEmptyMessage(0);

			if(coverBitmap != null)
			{
				if(coverBitmap.isRecycled() == false)
					coverBitmap.recycle();
				coverBitmap = null;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			if(isInit){
				// Fills the static list that onActivityResult and InstagramBookCurlActivity read,
				// so a render with isInit true must run before either uses it.
				InstagramBookCurlActivity.mPageListTemplate = instagramBook.initPhotoBook(InstagramBookCoverActivity.this, instagramBook.m_isLocal, false,
						isDesignChanged);
				isDesignChanged = false;
			}
			// The template at index 0 is the one rendered as the cover.
			coverBitmap = GlobalFunction.getInstagramBookCoverBitmap(InstagramBookCoverActivity.this, instagramBook, InstagramBookCurlActivity.mPageListTemplate.get(0));
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(isCancelled())
				return;
			if(coverBitmap != null)
			{
				// Cover type 1 gets a theme-based shadow added before display; other types show
				// the bitmap as built.
				if(instagramBook.m_nCoverType == 1)
				{
					mCoverImage.setImageBitmap(GlobalFunction.AddCoverShadow(InstagramBookCoverActivity.this, coverBitmap, instagramBook.m_sThemeName));
				}
				else
					mCoverImage.setImageBitmap(coverBitmap);
			}

			if(findViewById(R.id.layoutMain) != null)
				findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);
		}
		
	}

	/**
	 * Checked against each UTF-16 char of new input in filterInputCheck.
	 */
	int emoticonCodes[] = {8265, 8596, 8597, 8598, 8599, 8600, 8601, 8617, 8986, 8987, 9193, 9194, 9195, 9196, 9200, 9203, 9643, 9654, 9664, 9786, 9827, 9830, 9824, 9978, 10006, 10035, 10036,
		10069, 10133, 10134, 10135, 10145, 10160, 10548, 10549, 11013, 11014, 11015, 11035, 12336, 12951, 55356, 55357};
	// Rejects input containing zodiac symbols or any of the emoticon codes above
	public InputFilter filterInputCheck = new InputFilter() 
	{
        @Override 
        public CharSequence filter(CharSequence s, int start, int end, Spanned rstart, int rend, int dstart) 
        {
        	// An empty String source, such as a deletion, is accepted unchanged by returning null.
        	if(s.equals(""))
        	{
        		   return null;
        	}
        	
        	boolean bValidInput = true;
        	char invalid_char = 0;
        	// Scans all of s rather than only start to end, and stops at the first rejected char
        	// so invalid_char holds that char.
        	for(int nPos = 0;nPos < s.length();nPos++)
        	{
        		char checkchar = s.charAt(nPos);
        		if(checkchar >= '\u2648' && checkchar <= '\u2653')
        			bValidInput = false;
        		for(int i = 0;i < emoticonCodes.length;i++)
        		{
        			if(checkchar == emoticonCodes[i])
        			{
        				bValidInput = false;
        			}
        		}
        		if(bValidInput == false)
        		{
        			invalid_char = checkchar;
        			break;
        		}
        	}
        	if (bValidInput == false)
            {
        		ShowAlertDialog("이모티콘 문자는 사용하실수 없습니다.");
            	Log.e("PhotoBookCover Activity", "invalid character ascii = " + (int)invalid_char);
            	// Returning an empty string drops the whole inserted text, not only the rejected
            	// char; returning null at the end keeps the input as typed.
            	return "";
            }
            return null;
        }
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled or failed results are ignored, so the book stays unchanged.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == RESULT_CODE_FOR_CHANGE_COVER)
			{
				ImageFile selfile = (ImageFile)data.getSerializableExtra("SelFile");
				// Copies the picked image's path, size, rotation, edit flags, crop bounds and
				// matrix into an InstagramBookFile.
				InstagramBookFile file = new InstagramBookFile();
				file.m_nThumbId = selfile.m_nThumbId;
				file.m_strFilePath = selfile.m_strFilePath;
				file.m_nRotation = selfile.m_nRotation;
				file.m_Width = selfile.mWidth;
				file.m_Height = selfile.mHeight;
				file.uploadFileName = selfile.uploadFileName;
				file.mIsEdited = selfile.mIsEdited;
				file.mImageLeft = selfile.mImageLeft;
				file.mImageRight = selfile.mImageRight;
				file.mImageTop = selfile.mImageTop;
				file.mImageBottom = selfile.mImageBottom;
				file.mCropLeft = selfile.mCropLeft;
				file.mCropRight = selfile.mCropRight;
				file.mCropTop = selfile.mCropTop;
				file.mCropBottom = selfile.mCropBottom;
				file.mMatrixValues = selfile.mMatrixValues;
				// Replaces the first photo of the cover template, or inserts one if the list is
				// empty. The same file also replaces the first entry of m_vtPhotoFiles, which
				// needs at least one entry because Vector.remove(0) throws on an empty vector.
				InstagramBookPageTemplate template = InstagramBookCurlActivity.mPageListTemplate.get(0);
				if(template.mPhotoList.size() > 0)
					template.mPhotoList.remove(0);
				template.mPhotoList.add(0, file);
				
				instagramBook.m_vtPhotoFiles.remove(0);
				instagramBook.m_vtPhotoFiles.insertElementAt(file, 0);
				
				mStrLoading = "커버사진 변경중입니다";
				// Passes false, so only the cover is redrawn from the changed template and
				// isDesignChanged is left as it is.
				TaskShuffleCover task = new TaskShuffleCover(false);
				task.execute();
			}
			else if(requestCode == RESULT_CODE_FOR_PRINT_PAPER)
			{
				String strPrintPaper = data.getStringExtra("PrintPaper");
				// Integer.valueOf throws NumberFormatException if the returned extra is not a
				// number.
				instagramBook.m_nPrintPaperIdx = Integer.valueOf(strPrintPaper);
			}
		}
	}
}
