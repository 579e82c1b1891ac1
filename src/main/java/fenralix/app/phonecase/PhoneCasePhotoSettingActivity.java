/*
 * Shows a preview and price for one phone case and saves it to the cart. onCreate reads the phone
 * size, case id, case type and cart index from the intent. TaskSetArray then loads the phone and
 * case lists off the UI thread, and initDataAfterSetArray runs afterwards on the UI thread. That
 * step picks the matching entries and fills arrPhoneCaseFileList, either from the cart database or
 * from the shared PhotoImageContents.selectedThumbIds selection. It then renders the preview. The
 * edit screen and the photo picker return through onActivityResult, which replaces the file list
 * and redraws. TaskSaveToCart writes the row and a PNG and keeps the returned index in m_lCartidx.
 */
package fenralix.app.phonecase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.PhoneCaseFile;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.download.PhoneCase9ServerXML;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhoneCasePhotoSettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Case type read from the "caseType" extra, defaulting to 1. It is passed to the XML loaders
	 * and stored with the cart row.
	 */
	private int m_nType;
	private String m_strPhoneSize;
	private String m_strCaseId;

	private ImageView ivPhoto;
	
	/**
	 * 0 means the case is not in the cart yet, and a value above 0 means a cart row is being
	 * edited. TaskSaveToCart overwrites it with the index the database returns, so later saves
	 * pass that index back in.
	 */
	private long m_lCartidx = 0;
	
	private ArrayList<PhoneInfo> arrPhoneList = new ArrayList<PhoneInfo>();
	private ArrayList<CaseInfo> arrCaseList = new ArrayList<CaseInfo>();
	/**
	 * One entry per chosen image. saveToCart only writes when its size equals
	 * phoneCaseInfo.imgList.size().
	 */
	private ArrayList<PhoneCaseFile> arrPhoneCaseFileList = new ArrayList<PhoneCaseFile>();
	
	private PhoneInfo phoneInfo = null;
	private CaseInfo caseInfo = null;
	private PhoneCaseInfo phoneCaseInfo = null;
	
	/**
	 * Whole-number price from setInfoAndPrice, stored with the cart row.
	 */
	private int mPrice = 0;
	
	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	public static int REQ_CODE_CHANGE_IMAGE_POSITION = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecase_photo_settng);
		
		// A missing "cartidx" extra gives 0, which takes the new-case path in
		// initDataAfterSetArray.
		m_lCartidx = getIntent().getLongExtra("cartidx", 0);
		m_strPhoneSize = getIntent().getStringExtra("phoneSize");
		m_strCaseId = getIntent().getStringExtra("caseId");
		m_nType = (int)getIntent().getLongExtra("caseType", 1);
		
		initView();
		// Message 0 stays on the loading handler until TaskSetArray.onPostExecute removes it.
		mloadingImageHandler.sendEmptyMessage(0);
		// Everything that needs phoneInfo or caseInfo waits for this task's onPostExecute.
		new TaskSetArray().execute();
	}
	
	@Override
	public void onTrimMemory(int level) {
		// Auto-save to the cart when the UI goes to the background
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			// Auto-save is on unless the preference was stored as false.
			Boolean m_bAutoSave = pref.getBoolean("edit_auto_save_check", true);
			
			// saveToCart returns early while phoneCaseInfo is null, so going to the background
			// before loading finishes saves nothing.
			if(m_bAutoSave)
				saveToCart();
		}
	}

	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		
		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
	}
	
	/**
	 * Runs off the UI thread. TaskSetArray logs any exception here, which leaves the lists
	 * empty, and initDataAfterSetArray then rejects the case.
	 */
	private void setArray() {
		// "Note9s" selects the second XML source. gotoCaseSelectActivity makes the same check to
		// pick the matching select screen.
		if(m_strPhoneSize.equals("Note9s")) {
			arrPhoneList.addAll(PhoneCase9ServerXML.getPhoneInfoList(PhoneCasePhotoSettingActivity.this, m_nType));
			arrCaseList.addAll(PhoneCase9ServerXML.getCaseInfoList(PhoneCasePhotoSettingActivity.this, m_nType));
		} else {
			arrPhoneList.addAll(PhoneCaseServerXML.getPhoneInfoList(PhoneCasePhotoSettingActivity.this, m_nType));
			arrCaseList.addAll(PhoneCaseServerXML.getCaseInfoList(PhoneCasePhotoSettingActivity.this, m_nType));
		}
	}
	
	private void initDataAfterSetArray() {
		setCurPhoneAndCaseInfo();
		
		// No entry matched the intent's phone size or case id, for example because setArray failed
		// and left a list empty.
		if(phoneInfo == null || caseInfo == null) {
			Toast.makeText(this, "잘못된 폰케이스입니다.", Toast.LENGTH_SHORT).show();
			gotoCaseSelectActivity();
			return;
		}
		
		// Built from the phone size and case id. Its imgList gives the number of image slots used
		// throughout this class.
		phoneCaseInfo = new PhoneCaseInfo(phoneInfo.size, caseInfo.id);
		
		if(m_strPhoneSize == null || m_strCaseId == null || arrPhoneList.size() < 1
				|| arrCaseList.size() < 1 || phoneInfo == null || caseInfo == null) {
			Toast.makeText(this, "잘못된 폰케이스입니다.", Toast.LENGTH_SHORT).show();
			gotoCaseSelectActivity();
			return;
		}
		
		// Cart-edit path: the files come from the database row. selectedThumbIds is rebuilt from
		// them so that the shared selection matches the row.
		if(m_lCartidx > 0) {
			DbAdapter db = new DbAdapter(PhoneCasePhotoSettingActivity.this);
			db.open();
			arrPhoneCaseFileList.clear();
			arrPhoneCaseFileList = db.getPhoneCaseFileList(m_lCartidx);
			db.close();
			
			PhotoImageContents.selectedThumbIds.clear();
			for(int i=0; i < arrPhoneCaseFileList.size(); i++) {
				// The first missing file stops the load. The dialog sends the user to the cart
				// when it closes, and the rest of the setup is skipped.
				if(!arrPhoneCaseFileList.get(i).isFileExist()) {
					AlertDlg dlg = new AlertDlg(PhoneCasePhotoSettingActivity.this, "폰케이스에 사용할 이미지가 삭제되었거나 이동되어 폰케이스를 사용하실수 없습니다.\n장바구니에 있는 폰케이스를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(PhoneCasePhotoSettingActivity.this, CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					dlg.show();
					return;
				}
				
				arrPhoneCaseFileList.get(i).setImageSize();
				
				PhotoImageContents.SelThumb temp = new PhotoImageContents.SelThumb();
				temp.ThumbIds = arrPhoneCaseFileList.get(i).m_nThumbId;
				// Type 0 marks a gallery image, the same meaning setImageList uses.
				temp.Type = 0;
				PhotoImageContents.selectedThumbIds.add(temp);
			}
		}
		else {
			// New-case path: the files are built from the current shared selection.
			setImageList();
		}
		
		setInfoAndPrice();
		setPhoto();
	}
	
	private void setImageList() {
		arrPhoneCaseFileList.clear();
		// Builds the gallery index only when it is empty, because getGalleryFileByThumbId below
		// searches it.
		if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
			GalleryContents.initGalleryList(this);
		}				
		
		for(int i=0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			PhotoImageContents.SelThumb temp = PhotoImageContents.selectedThumbIds.get(i);
			PhoneCaseFile caseFile = new PhoneCaseFile();
			
			// Type 0 looks the thumbnail id up in the gallery. Any other Type indexes both the SNS
			// source list and PHOTO_FROM_SNS_DIR, and ThumbIds then serves as the position in that
			// source's file list.
			if(temp.Type == 0) {
				GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(temp.ThumbIds);
				caseFile.m_strFilePath = file.m_strFullPath;
				caseFile.m_nThumbId = file.m_lThumbnailId;
			}
			else {
				SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(temp.Type).SNSFiles.elementAt(temp.ThumbIds.intValue());
				caseFile.m_strFilePath =  GlobalConst.PHOTO_FROM_SNS_DIR[temp.Type] + file.m_strName;
				caseFile.m_nThumbId = file.m_lThumbnailId;
			}
			
			// Stores the EXIF orientation of each file with the entry.
			caseFile.m_nRotation = Utils.GetExifOrientation(caseFile.m_strFilePath);
			caseFile.setImageSize();			
			arrPhoneCaseFileList.add(caseFile);
		}
	}
	
	private void setPhoto() { 				
		Bitmap bmp = null;		
		try	{
			// Any Exception or OutOfMemoryError while building the bitmap is swallowed, so the
			// view keeps the bitmap it already showed.
			bmp = GlobalFunction.getPhoneCaseBitmap(PhoneCasePhotoSettingActivity.this, phoneCaseInfo, arrPhoneCaseFileList);
			ivPhoto.setImageBitmap(bmp);

		} catch (Exception e) {
		} catch (OutOfMemoryError e)
        {
        }
	}
	
	private void setCurPhoneAndCaseInfo() {
		// The loop does not break, so the last entry with a matching size wins. Its fields are
		// copied into a new object.
		for(PhoneInfo info : arrPhoneList) {
			if(info.size.equals(m_strPhoneSize)) {
				phoneInfo = new PhoneInfo();
				phoneInfo.cover = info.cover;
				phoneInfo.dPrice = info.dPrice;
				phoneInfo.name = info.name;
				phoneInfo.pPrice = info.pPrice;
				phoneInfo.size = info.size;
				phoneInfo.sPrice = info.sPrice;
				phoneInfo.type = info.type;
			}
		}
		
		// Same rule as the phone loop: the last matching id wins, and its fields are copied into a
		// new object.
		for(CaseInfo info : arrCaseList) {
			if(info.id.equals(m_strCaseId)) {
				caseInfo = new CaseInfo();
				caseInfo.desc = info.desc;
				caseInfo.hot = info.hot;
				caseInfo.id = info.id;
				caseInfo.name = info.name;
				caseInfo.path = info.path;
				caseInfo.size = info.size;
				caseInfo.type = info.type;
				caseInfo.version = info.version;
			}
		}
	}

	private void setInfoAndPrice() {
		String strInfo = "";
		try	{
			String strCase = caseInfo.name.substring(0, Math.max(0, caseInfo.name.indexOf("(")));
			// The display name is the text before the first "[". For example, "Galaxy S8[SM-G950]"
			// gives "Galaxy S8". Type 1 selects the hard-case label and any other type the
			// tough-case label, and any exception leaves the text empty.
			String[] strPhone = phoneInfo.name.split("\\[");			
			String strCaseType = phoneInfo.type == 1 ? "하드케이스" : "터프케이스";
			
			strInfo = strPhone[0] + " / " + strCaseType;
		} catch (Exception e) {
		}
		
		((TextView)findViewById(R.id.tvPhoneCaseInfo)).setText(strInfo);
		// Groups thousands and drops decimals, so 25000 becomes "25,000".
		DecimalFormat twoPlaces = new DecimalFormat("#,##0");
		
		double nPrice = 0;
		try	{
			// A blank, unparsable or null dPrice leaves nPrice at 0, which sends control to the
			// else branch below.
			nPrice = Double.parseDouble(phoneInfo.dPrice.trim());
		} catch (Exception e) {
		}
		
		// For example, a dPrice of " 25000 " shows "25,000원" and sets mPrice to 25000. Otherwise
		// the raw text is shown, and mPrice falls back to Integer.parseInt, or 0 when that fails.
		if(nPrice != 0) {			
			((TextView)findViewById(R.id.tvPrice)).setText(twoPlaces.format(nPrice) + "원");				
			// The cast truncates, so 19900.5 gives 19900.
			mPrice = (int)nPrice;
		} else {
			((TextView)findViewById(R.id.tvPrice)).setText(phoneInfo.dPrice + "원");	
			try	{
				mPrice = Integer.parseInt(phoneInfo.dPrice);
			} catch (Exception e) {
				mPrice = 0;
			}
		}
	}
	
	private void gotoCaseSelectActivity() {
		Intent intent = null;
		// Returns to the select screen that matches the source used in setArray. It passes back
		// the current size, case id and type, with fromType 1.
		if(m_strPhoneSize.equals("Note9s")) {
			intent = new Intent(PhoneCasePhotoSettingActivity.this, PhoneCase9SelectActivity.class);
		} else {
			intent = new Intent(PhoneCasePhotoSettingActivity.this, PhoneCaseSelectActivity.class);
		}
		intent.putExtra("phoneSize", m_strPhoneSize);
		intent.putExtra("caseId", m_strCaseId);
		intent.putExtra("caseType", m_nType);
		intent.putExtra("fromType", 1);
		
		startActivity(intent);
		finish();
	}

private void gotoPhotoChange() {
		
		Intent intent = new Intent(PhoneCasePhotoSettingActivity.this, SelectMainActivity.class);
		// IMG_COUNT is the case's slot count. onActivityResult only accepts a new selection of
		// exactly that size.
		intent.putExtra("IMG_COUNT", phoneCaseInfo.imgList.size());
		intent.putExtra("CHANGE_PHOTO", true);
		intent.putExtra("MIN_WIDTH", 370);
		intent.putExtra("MIN_HEIGHT", 760);
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE_FILE);
	}
	
	private void saveToCart() {
		if(phoneCaseInfo == null) return;
		
		// A mismatch between selected images and slots opens ChangeImageCountDlg. When the dialog
		// closes with mIsDirty false, the photo picker opens.
		if(phoneCaseInfo.imgList.size() == arrPhoneCaseFileList.size())
			new TaskSaveToCart().execute();
		else {
			ChangeImageCountDlg dlg = new ChangeImageCountDlg(PhoneCasePhotoSettingActivity.this);			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChangeImageCountDlg mDialog = (ChangeImageCountDlg)dialog;
					
					if(!mDialog.mIsDirty) {																	
						gotoPhotoChange();
					}
				}
			});
			dlg.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled result leaves the current list and preview unchanged.
		if(resultCode != RESULT_OK) return;
		
		if(requestCode == REQ_CODE_CHANGE_IMAGE_POSITION) {
			// The edit screen returns the list under the same key it was sent with in onClick.
			ArrayList<PhoneCaseFile> temp = (ArrayList<PhoneCaseFile>) data.getSerializableExtra("key_param_array");
			if(temp != null) {
				arrPhoneCaseFileList.clear();
				arrPhoneCaseFileList.addAll(temp);
				setPhoto();
			}			
		} else if(requestCode == REQ_CODE_CHANGE_IMAGE_FILE){
			// A selection whose size differs from the slot count is ignored, and the previous
			// files remain.
			if(PhotoImageContents.selectedThumbIds == null || PhotoImageContents.selectedThumbIds.size() != phoneCaseInfo.imgList.size())
				return;
			
			setImageList();
			setPhoto();
		}
	}
	
	private void goBack() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// While a cart row is being edited, back returns to the cart; otherwise it returns to the
		// case select screen.
		if(m_lCartidx > 0) {
			Intent intent = new Intent(PhoneCasePhotoSettingActivity.this, CartActivity.class);		
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
		else
			gotoCaseSelectActivity();		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext:
		case R.id.btnBottomNext:
		{
			saveToCart();			
			break;
		}
		case R.id.btnBottomPreview:
		{
			gotoPhotoChange();
			break;
		}
		case R.id.btnBottomEdit:
		{
			// Editing needs the loaded phoneCaseInfo, so the click does nothing before
			// initDataAfterSetArray has set it.
			if(phoneCaseInfo == null) return;
			
			Intent intent = new Intent(PhoneCasePhotoSettingActivity.this, PhoneCaseEditActivity.class);
			intent.putExtra("PHONE_CASE_INFO", phoneCaseInfo);
			intent.putExtra("key_param_array", arrPhoneCaseFileList);
			startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE_POSITION);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Writes the cart row on a background thread, then renders and stores a PNG preview named
	 * after the returned index. A loading dialog is shown for the whole run.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		
		protected void onPreExecute() {
			super.onPreExecute();				
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(PhoneCasePhotoSettingActivity.this);
			m_dlgWait.show();
		}
		
		protected Void doInBackground(Void... params) {
			DbAdapter db = new DbAdapter(PhoneCasePhotoSettingActivity.this);
			db.open();
			// The returned index replaces m_lCartidx and names the PNG below.
			m_lCartidx = db.addPhoneCaseToCart(m_lCartidx, m_nType, phoneCaseInfo, arrPhoneCaseFileList, mPrice);
			db.close();
			
			Bitmap bmp = null;		
			try	{
				bmp = GlobalFunction.getPhoneCaseBitmap(PhoneCasePhotoSettingActivity.this, phoneCaseInfo, arrPhoneCaseFileList);
				
				// Index 42, for example, gives "phonecase_42.png" under
				// ALBUM_COLLAGE_FULL_PATH_PREFIX.
				String strName = String.format("%s.png", "phonecase_"+String.valueOf(m_lCartidx));
				File file = new File(GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + strName);
				
				// The finally block closes the stream even if compress throws. A failure here is
				// only printed, and the cart row written above remains.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (isCancelled())
				return;
			
			CartConfirmDlg dlg = new CartConfirmDlg(PhoneCasePhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg mDialog = (CartConfirmDlg)dialog;
					
					// Only a dialog that reports mIsDirty leads to the cart; otherwise the user
					// stays on this screen.
					if(mDialog.mIsDirty) {
						Intent intent = new Intent(PhoneCasePhotoSettingActivity.this, CartActivity.class);		
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
	    			}
				}
			});
		}
	}
	
	/**
	 * Fills the phone and case lists in the background, then finishes setup and hides the loading
	 * overlay on the UI thread.
	 */
	private class TaskSetArray extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() {
			super.onPreExecute();				
		}
		
		protected Void doInBackground(Void... params) {
			try {
				setArray();
			} catch (Exception ex) {
				Log.e("TaskSetArray", "setArray failed", ex);
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// This runs on the UI thread after the lists are filled, because it shows toasts and
			// dialogs and updates views.
			initDataAfterSetArray();

			if (findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			
			mloadingImageHandler.removeMessages(0);
		}
	}
}
