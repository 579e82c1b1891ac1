/*
 * Shows the phone case designs for one fixed phone size in a swipe gallery, lets the user pick
 * one, then sends them to photo selection and on to photo setting. On create it clears the image
 * loader caches, starts a looping loading animation and fills the case and sample image lists in a
 * background task. When that task ends it builds the case names and per-case gallery entries,
 * selects a starting case and stops the animation. The prev/next buttons and the name dialog move
 * the gallery with setSelection, and the gallery's selection listener then updates m_nCurCasePos
 * and the title text.
 */
package fenralix.app.phonecase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.download.PhoneCase9ServerXML;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;
import fenralix.app.utils.OneFlingGallery;

public class PhoneCase9SelectActivity extends BaseActivity implements View.OnClickListener {
	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	public static int REQ_CODE_SELECT_MAIN = 10;



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoPrevPage: {
                // Decrements the position, then setSelection fires the gallery listener, which
                // sets the position again through setChangeCase.
                if (m_nCurCasePos > 0) {
                    m_nCurCasePos--;
                    setChangeGallery(m_nCurCasePos);
                }
                break;
            }
            case R.id.btnGoNextPage: {
                // The upper bound is the last index of the names array, which has one entry per
                // case.
                if (m_nCurCasePos < m_lstStrHardCaseNameList.length - 1) {
                    m_nCurCasePos++;
                    setChangeGallery(m_nCurCasePos);
                }
                break;
            }

            case R.id.txtSelCase: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("스마트폰 케이스 디자인 선택");
                // Dialog item indexes match case indexes, because the names array is built in the
                // order of arrHardCaseList.
                builder.setItems(m_lstStrHardCaseNameList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setChangeGallery(which);
                    }
                });
                builder.create().show();
                break;
            }
            case R.id.btnNext:
                // Empties the shared static list of picked thumbnail ids before the selection
                // screen opens, then passes the current case's image count and fixed size limits.
                PhotoImageContents.selectedThumbIds.clear();
                Intent intent = new Intent(PhoneCase9SelectActivity.this, SelectMainDuplicationActivity.class);
                intent.putExtra("IMG_COUNT", getImageCount());
				intent.putExtra("CHANGE_PHOTO", false);
				intent.putExtra("MIN_WIDTH", 370);
				intent.putExtra("MIN_HEIGHT", 760);
				intent.putExtra("ALLOW_LOW", false);
                startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
                break;

			case R.id.btnBack:
                goBack();
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves the user on this screen.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == REQ_CODE_SELECT_MAIN){
			String size = PHONE_SIZE;
			String content = arrHardCaseList.get(m_nCurCasePos).id;
			// Opens the setting screen only when both the size and the case id are non-empty, then
			// finishes this activity.
			if(size != null && !size.equals("") && content != null && !content.equals("")){
				Intent newIntent = new Intent(PhoneCase9SelectActivity.this, PhoneCasePhotoSettingActivity.class);
				newIntent.putExtra("phoneSize", size);
				newIntent.putExtra("caseId", content);
				newIntent.putExtra("caseType", (long)1);
				startActivity(newIntent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * The back button, the back key and invalid case data all leave through this call.
	 */
	public void goBack(){
		GoMainHome(5);
	}


	// Define
	private OneFlingGallery mGallery;
	PhoneCaseSampleImageAdapter mAdapter;
	TextView tvSelCase;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	// Variable
	int m_nCurCasePos = 0;
	/**
	 * Filled by the background task, and later indexed by m_nCurCasePos.
	 */
	ArrayList<CaseInfo> arrHardCaseList = new ArrayList<CaseInfo>();
	ArrayList<SampleImageInfo> arrSampleImageList = new ArrayList<SampleImageInfo>();
	/**
	 * Holds one entry per case, in the same order as arrHardCaseList, and backs the gallery
	 * adapter.
	 */
	ArrayList<SampleImageInfo> arrImageList = new ArrayList<SampleImageInfo>();
	/**
	 * Stays null until initDataAfterSetArray builds it from arrHardCaseList.
	 */
	String[] m_lstStrHardCaseNameList;
	/**
	 * The fixed size key used in every sample image, name and image count lookup.
	 */
	String PHONE_SIZE = "Note9s";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecase9_select);

		//////////////////////////////
		// File Cache Clear
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		//////////////////////////////

		initView();
		// The handler reposts itself every 100 ms until onPostExecute removes the pending message.
		mloadingImageHandler.sendEmptyMessage(0);
		new TaskSetArray().execute();
	}

	private Handler mloadingImageHandler = new Handler() {
		int imageIdx = 0;

		@Override
		public void handleMessage(Message msg) {
			// Returning here skips the repost, so the loop stops once the image view is gone.
			if(findViewById(R.id.imgLoading) == null)
				return;

			// The index is bumped before drawing, so frames go 1, 2, 3, 4, 0, and so on; after 4
			// it becomes 5, is reset to 0, and loading_1 is shown.
			imageIdx++;

			if(imageIdx == 5)
				imageIdx = 0;

			switch(imageIdx){
				case 0:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
					break;
				case 1:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
					break;
				case 2:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
					break;
				case 3:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
					break;
				case 4:
					((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
					break;
			}
			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);

			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	private void initView() {
		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);
		tvSelCase = (TextView) findViewById(R.id.txtSelCase);
		tvSelCase.setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);



		// Runs after setSelection or a fling. It hides prev at position 0 and next at the last
		// position; with 3 cases, position 2 hides next.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setChangeCase(position);

				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

				if(position == 0){
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				}
				if(position == m_lstStrHardCaseNameList.length - 1){
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void initDataAfterSetArray() {
		Intent intent = getIntent();
		int fromType = intent.getIntExtra("fromType", 0);

		// With a positive fromType and a caseId, the matching case is chosen; otherwise it is the
		// first case whose name contains "1매".
		if( fromType > 0){
			String caseId = getIntent().getStringExtra("caseId");
			if(caseId != null)
				m_nCurCasePos = getBasicCasePos(caseId);
			else
				m_nCurCasePos = getInitBasicCasePos();
		}
		else
			m_nCurCasePos = getInitBasicCasePos();

		// Both lookups above return 0 on an empty list, so the position is chosen before this
		// check runs.
		if(arrHardCaseList.size() < 1 || arrSampleImageList == null || arrSampleImageList.size() < 1){
			Toast.makeText(this, "폰케이스 정보가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		m_lstStrHardCaseNameList = new String[arrHardCaseList.size()];
		for(int i=0; i<arrHardCaseList.size(); i++) {
			m_lstStrHardCaseNameList[i] = PhoneCase9ServerXML.getCaseName(this, 1, arrHardCaseList.get(i).id, PHONE_SIZE);
		}

		for(CaseInfo info: arrHardCaseList) {
			SampleImageInfo info2 = new SampleImageInfo();
			// When no sample matches, this gets an empty SampleImageInfo and an empty path.
			info2.addItem(getSampleImageInfo(PHONE_SIZE, info.id), getSampleImageLocalPath(PHONE_SIZE, info.id));
			arrImageList.add(info2);
		}

		// The adapter is set before the selection, so setSelection has items. setChangeCase is
		// also called directly, so the title is set without waiting for the listener.
		setGalleryAdapter();
		setChangeGallery(m_nCurCasePos);
		setChangeCase(m_nCurCasePos);
	}

	private void setGalleryAdapter() {
		if(mAdapter == null) {
			mAdapter = new PhoneCaseSampleImageAdapter(this, arrImageList);
			mGallery.setAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns 0 when no case name matches.
	 */
	private int getInitBasicCasePos() {
		int nPos = 0;
		for(int i=0; i<arrHardCaseList.size(); i++) {
			if( arrHardCaseList.get(i).name.contains("1매") == true) {
				nPos = i;
				break;
			}
		}
		return nPos;
	}

	private int getBasicCasePos(String caseId) {
		int nPos = 0;
		for(int i=0; i<arrHardCaseList.size(); i++) {
			// This uses a substring match, so the first id containing caseId wins; for example,
			// "1" matches an earlier "12".
			if( arrHardCaseList.get(i).id.contains(caseId) == true) {
				nPos = i;
				break;
			}
		}
		return nPos;
	}

	private void setArray() {
		arrSampleImageList.addAll(PhoneCase9ServerXML.getSampleImageList(this));	// 전체 샘플 이미지를 한 번만 받아와야한다.
		// Type 1 here matches the type passed to getCaseName and the caseType put into the setting
		// intent.
		arrHardCaseList.addAll(PhoneCase9ServerXML.getCaseInfoList(this, 1));
	}

	private void setChangeCase(int nCasePos) {
		m_nCurCasePos = nCasePos;
        // An out-of-range position wraps to 0 before it indexes the names array.
        if(m_nCurCasePos >= m_lstStrHardCaseNameList.length)
            m_nCurCasePos = 0;
		tvSelCase.setText(m_lstStrHardCaseNameList[m_nCurCasePos]);
	}

	private void setChangeGallery(int nPos) {
		// Ignored if the view has not been bound yet.
		if(mGallery != null)
			mGallery.setSelection(nPos);
	}

	private int getImageCount() {
		CaseInfo info = arrHardCaseList.get(m_nCurCasePos);
		// The count depends on both the fixed size and the current case id.
		return PhoneCase9ServerXML.getPhoneCaseImgCnt(PHONE_SIZE, info.id);
	}

	private class TaskSetArray extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// Any exception is caught and logged here. The lists stay empty or partly filled, and
				// initDataAfterSetArray then goes back if either list is empty.
				setArray();
			} catch (Exception e) {
				Log.e("TaskSetArray", "setArray failed", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			initDataAfterSetArray();
			// The loading layout is hidden first, then the pending frame message is removed, which
			// ends the animation loop.
			if(findViewById(R.id.layoutLoading) != null)
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			mloadingImageHandler.removeMessages(0);
		}
	}



	private String getSampleImageLocalPath(String size, String content) {
		for(SampleImageInfo info: arrSampleImageList) {
			// Returns the path of the first sample matching both size and case id, or an empty
			// string.
			if(info.size.equals(size) && info.content.equals(content)) {
				return PhoneCase9ServerXML.getSampleImageLocalPath(info.img);
			}
		}
		return "";
	}

	/**
	 * Same match as above, but it returns the sample itself, or a new empty one when nothing
	 * matches.
	 */
	private SampleImageInfo getSampleImageInfo(String size, String content) {
		for(SampleImageInfo info: arrSampleImageList) {
			if(info.size.equals(size) && info.content.equals(content)) {
				return info;
			}
		}
		return new SampleImageInfo();
	}

}
