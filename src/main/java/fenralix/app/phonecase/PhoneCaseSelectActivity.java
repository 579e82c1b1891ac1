/*
 * Lets the user pick a phone model and a case design for either a hard case (type 1) or a bumper
 * case (type 2) before choosing photos. onCreate starts a loading animation and a background task
 * that fills the phone, case and sample-image lists from PhoneCaseServerXML. When that task
 * finishes, initDataAfterSetArray picks the starting type and positions on the UI thread. The
 * type, the phone position and the case position are shared state that setChangePhone,
 * setChangeCase and changeCaseType keep in step with the name arrays, price labels and gallery.
 * Next opens photo selection, and a successful result hands the chosen size, id and type to the
 * photo setting screen.
 */
package fenralix.app.phonecase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;
import fenralix.app.utils.OneFlingGallery;

public class PhoneCaseSelectActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Created on the first setGalleryAdapter call and reused after that, so later phone changes
	 * only notify it.
	 */
	PhoneCaseSampleImageAdapter mAdapter;
	private OneFlingGallery mGallery;
	/**
	 * Read by almost every method to choose between the hard lists and the bumper lists; onClick
	 * sets it before calling changeCaseType.
	 */
	private int m_nCasetype = 1; // 1 : Hard, 2 : Bumper
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Index into the phone list of the current type; setChangePhone resets it to 0 when it is past
	 * the end of the name array.
	 */
	int	m_nCurPhonePos = 0;
	/**
	 * Index into the case list of the current type, kept in step with the gallery selection
	 * through onItemSelected.
	 */
	int	m_nCurCasePos = 0;
	
    /**
     * Parallel to arrHardPhoneList, filled once by setArray and shown in the phone dialog.
     */
    String[] m_lstStrHardPhoneNameList;
	/**
	 * Rebuilt by setCaseNameList on every phone change because case names are looked up per phone
	 * size; stays null until the hard type is first shown.
	 */
	String[] m_lstStrHardCaseNameList;
    /**
     * Same as the hard names, but with the bracketed tag removed from each bumper phone name.
     */
    String[] m_lstStrBumperPhoneNameList;
	String[] m_lstStrBumperCaseNameList;

	public static int REQ_CODE_SELECT_MAIN = 10;
	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	
	/**
	 * Filled once on the background thread by setArray and only read afterwards on the UI thread.
	 */
	ArrayList<PhoneInfo> arrHardPhoneList = new ArrayList<PhoneInfo>();
	ArrayList<CaseInfo> arrHardCaseList = new ArrayList<CaseInfo>();
	ArrayList<PhoneInfo> arrBumperPhoneList = new ArrayList<PhoneInfo>();
	ArrayList<CaseInfo> arrBumperCaseList = new ArrayList<CaseInfo>();
	/**
	 * Holds every sample image entry; it is searched by size and case id when the gallery items
	 * are built.
	 */
	ArrayList<SampleImageInfo> arrSampleImageList = new ArrayList<SampleImageInfo>();
	
	/**
	 * One entry per case of the current type for the selected phone, in case-list order, so a
	 * gallery position equals a case position.
	 */
	ArrayList<SampleImageInfo> arrImageList = new ArrayList<SampleImageInfo>();
	
	TextView tvSelPhone;
	TextView tvSelCase;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecase_select);
		
        // Both caches of the shared ImageLoader instance are emptied, so sample images are loaded
        // again rather than taken from earlier runs.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
		
		// Views must be bound before the task starts, since onPostExecute writes to tvSelPhone and
		// tvSelCase.
		initView();
		
		// Starts the frame animation, which reschedules itself until onPostExecute removes its
		// message.
		mloadingImageHandler.sendEmptyMessage(0);
		new TaskSetArray().execute();
	}
	
	private void initView()
	{
		findViewById(R.id.btnTabHard).setOnClickListener(this);
		findViewById(R.id.btnTabBumper).setOnClickListener(this);

		mGallery = (OneFlingGallery)findViewById(R.id.gallery);
		
		mGallery.setAlwaysDrawnWithCacheEnabled(true);
		
		tvSelPhone = (TextView)findViewById(R.id.txtSelPhone);
		tvSelCase = (TextView)findViewById(R.id.txtSelCase);
		
		tvSelPhone.setOnClickListener(this);
		tvSelCase.setOnClickListener(this);
		
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, final int position, long id)
			{
				
				 // Selection by swipe, by the dialog or by the page buttons all arrives here, so
				 // this is where m_nCurCasePos follows the gallery.
				 setChangeCase(position);
				 
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();

				// Both arrows are shown first and then hidden at an end; with 5 cases, for
				// example, position 0 hides the previous arrow and position 4 hides the next
				// arrow.
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
				if(position == 0) findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				if(m_nCasetype == 1 && position == m_lstStrHardCaseNameList.length-1) findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				else if(m_nCasetype != 1 && position == m_lstStrBumperCaseNameList.length-1) findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});
	}
	 
	private void initDataAfterSetArray()
	{
		// A positive fromType with both phoneSize and caseId restores that phone and case;
		// otherwise the default phone and case are chosen for the type from caseType, which is 1
		// when absent.
		int fromType = getIntent().getIntExtra("fromType", 0);
		
		if(fromType > 0)
		{
			String phoneSize = getIntent().getStringExtra("phoneSize");
			String caseId = getIntent().getStringExtra("caseId");
			m_nCasetype = getIntent().getIntExtra("caseType", 1);
			
			if(phoneSize != null && caseId != null)
			{
				m_nCurPhonePos = getBasicPhonePos(phoneSize, m_nCasetype);
				m_nCurCasePos = getBasicCasePos(caseId, m_nCasetype);
			}
			else
			{
				m_nCurPhonePos = getInitBasicPhonePos();
				m_nCurCasePos = getInitBasicCasePos();
			}
		}
		else
		{
			m_nCasetype = getIntent().getIntExtra("caseType", 1);
			m_nCurPhonePos = getInitBasicPhonePos();
			m_nCurCasePos = getInitBasicCasePos();
		}
		
		// The hard lists, the sample images and, when bumper is the starting type, the bumper
		// lists are checked here. Any of them being empty sends the user back.
		if(arrHardPhoneList.size() < 1 || arrHardCaseList.size() < 1 || arrSampleImageList == null || arrSampleImageList.size() < 1
				|| (m_nCasetype == 2 && (arrBumperPhoneList.size() < 1 || arrBumperCaseList.size() < 1)))
		{
			Toast.makeText(this, "폰케이스 정보가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			goBack();
		}
		else 
		{
			// With isFrist true this call only styles the tabs, so the phone and case are applied
			// by the two calls after it.
			changeCaseType(m_nCasetype, true);
			// setChangePhone must come before setChangeCase, since it builds the case name arrays
			// that setChangeCase reads.
			setChangePhone(m_nCurPhonePos);
			setChangeCase(m_nCurCasePos);
		}
	}
	
	private void setGalleryAdapter() {
		// The adapter gets arrImageList, which setChangeImageList clears and refills in place
		// rather than replacing.
		if(mAdapter == null)
		{
			mAdapter = new PhoneCaseSampleImageAdapter(this, arrImageList);
			mGallery.setAdapter(mAdapter);
		}
		else mAdapter.notifyDataSetChanged();
		
	}
	
	// 최초 초기값
	private int getInitBasicPhonePos()
	{
		// Returns the first phone of the current type whose name contains the fixed text, or 0
		// when none does.
		int pos = 0;
		if(m_nCasetype == 1)
		{
			for(int i=0; i<arrHardPhoneList.size(); i++)
			{
				if(arrHardPhoneList.get(i).name.contains("갤럭시S5"))
				{
					pos = i;
					break;
				}
			}
		}
		else
		{
			for(int i=0; i<arrBumperPhoneList.size(); i++)
			{
				if(arrBumperPhoneList.get(i).name.contains("갤럭시S5"))
				{
					pos = i;
					break;
				}
			}
		}
		
		return pos;
	}
	
	
	private int getInitBasicCasePos()
	{
		// Returns the first case whose name contains the fixed text, or 0 when none does.
		int pos = 0;
		if(m_nCasetype == 1)
		{
			for(int i=0; i<arrHardCaseList.size(); i++)
			{
				if(arrHardCaseList.get(i).name.contains("1매"))
				{
					pos = i;
					break;
				}
			}
		}
		else
		{
			for(int i=0; i<arrBumperCaseList.size(); i++)
			{
				if(arrBumperCaseList.get(i).name.contains("1매"))
				{
					pos = i;
					break;
				}
			}
		}
		
		return pos;
	}
	

	
	private int getBasicPhonePos(String phoneSize, int caseType)
	{
		// Phone sizes are matched exactly and the first match wins; 0 is returned when no size
		// matches.
		int pos = 0;
		if(caseType == 1)
		{
			for(int i=0; i<arrHardPhoneList.size(); i++)
			{
				if(arrHardPhoneList.get(i).size.equals(phoneSize))
				{
					pos = i;
					break;
				}
			}
		}
		else
		{
			for(int i=0; i<arrBumperPhoneList.size(); i++)
			{
				if(arrBumperPhoneList.get(i).size.equals(phoneSize))
				{
					pos = i;
					break;
				}
			}
		}
		
		return pos;
	}
	
	private int getBasicCasePos(String caseId, int caseType)
	{
		// Unlike the phone lookup, this is a substring match on the id, so the first id containing
		// caseId wins; 0 when none does.
		int pos = 0;
		if(caseType == 1)
		{
			for(int i=0; i<arrHardCaseList.size(); i++)
			{
				if(arrHardCaseList.get(i).id.contains(caseId))
				{
					pos = i;
					break;
				}
			}
		}
		else
		{
			for(int i=0; i<arrBumperCaseList.size(); i++)
			{
				if(arrBumperCaseList.get(i).id.contains(caseId))
				{
					pos = i;
					break;
				}
			}
		}

		return pos;
	}
	
	
	private int getCasePosFromOldType(ArrayList<CaseInfo> arrCaseList, String caseId)
	{
		// Used by changeCaseType to find the matching case in the other type's list; 0 when no id
		// contains caseId.
		int pos = 0;
		for(int i=0; i<arrCaseList.size(); i++)
		{
			if(arrCaseList.get(i).id.contains(caseId)) 
				{
					pos = i;
					break;
				}
		}
		return pos;
	}
	
	private int getPhonePosFromOldType(ArrayList<PhoneInfo> arrPhoneList, String phoneSize)
	{
		// Substring match on size where the first hit wins, and 0 when none does; changeCaseType
		// strips the bumper suffix before calling, so a bumper size can find its hard size.
		int pos = 0;
		for(int i=0; i<arrPhoneList.size(); i++)
		{
			if(arrPhoneList.get(i).size.contains(phoneSize)) 
				{
					pos = i;
					break;
				}
		}
		return pos;
	}
	
	private void setArray()
	{
		// Runs on the background thread; each list is appended to, so calling it twice would
		// duplicate entries.
		arrSampleImageList.addAll(PhoneCaseServerXML.getSampleImageList(this));
		
		arrHardPhoneList.addAll(PhoneCaseServerXML.getPhoneInfoList(this, 1));
		arrHardCaseList.addAll(PhoneCaseServerXML.getCaseInfoList(this, 1));
		m_lstStrHardPhoneNameList = new String[arrHardPhoneList.size()];
		// The name array is built right after its list, so the indexes of both line up.
		for(int i=0; i<arrHardPhoneList.size(); i++) m_lstStrHardPhoneNameList[i] = arrHardPhoneList.get(i).name;
		
        /* Bumper */
		arrBumperPhoneList.addAll(PhoneCaseServerXML.getPhoneInfoList(this, 2));
		arrBumperCaseList.addAll(PhoneCaseServerXML.getCaseInfoList(this, 2));
		m_lstStrBumperPhoneNameList = new String[arrBumperPhoneList.size()];
		// The bracketed tag is stripped only from the displayed names; the PhoneInfo entries keep
		// their full names.
		for(int i=0; i<arrBumperPhoneList.size(); i++) m_lstStrBumperPhoneNameList[i] = arrBumperPhoneList.get(i).name.replace("[터프]", "");
	}
	
	private void setCaseNameList()
	{
		if(m_nCasetype == 1)
		{
			// Case names depend on the selected phone's size, so m_nCurPhonePos must already be in
			// range; setChangePhone clamps it before calling here.
			m_lstStrHardCaseNameList = new String[arrHardCaseList.size()];
			for(int i=0; i<arrHardCaseList.size(); i++)
			{
				m_lstStrHardCaseNameList[i] = PhoneCaseServerXML.getCaseName(this, 1, arrHardCaseList.get(i).id, arrHardPhoneList.get(m_nCurPhonePos).size);
			}
		}
		else if(m_nCasetype == 2)
		{
			m_lstStrBumperCaseNameList = new String[arrBumperCaseList.size()];
			for(int i=0; i<arrBumperCaseList.size(); i++) 
				{
					m_lstStrBumperCaseNameList[i] = PhoneCaseServerXML.getCaseName(this, 2, arrBumperCaseList.get(i).id, arrBumperPhoneList.get(m_nCurPhonePos).size);
				}
		}
	}
	
	private void setChangePhone(int pos)
	{
		// setPrice reads the list at pos before the clamp below, so pos is expected to be a valid
		// index into the current type's phone list.
		m_nCurPhonePos = pos;
		
		setPrice();
		
		if(m_nCasetype == 1)
		{
			if(m_nCurPhonePos >= m_lstStrHardPhoneNameList.length) m_nCurPhonePos = 0;
			tvSelPhone.setText(m_lstStrHardPhoneNameList[m_nCurPhonePos]);
			// Case names and gallery images both depend on the phone size, so both are rebuilt on
			// every phone change.
			setCaseNameList();
			setChangeImageList();
		}
		else if(m_nCasetype == 2)
		{
			if(m_nCurPhonePos >= m_lstStrBumperPhoneNameList.length) m_nCurPhonePos = 0;
			tvSelPhone.setText(m_lstStrBumperPhoneNameList[m_nCurPhonePos]);
			setCaseNameList();
			setChangeImageList();
		}
	}
	
	private void setChangeCase(int pos)
	{
		m_nCurCasePos = pos;
		if(m_nCasetype == 1)
		{
			// An out-of-range position falls back to the first case rather than throwing.
			if(m_nCurCasePos >= m_lstStrHardCaseNameList.length) m_nCurCasePos = 0;
			tvSelCase.setText(m_lstStrHardCaseNameList[m_nCurCasePos]);
		}
		else if(m_nCasetype == 2)
		{
			if(m_nCurCasePos >= m_lstStrBumperCaseNameList.length) m_nCurCasePos = 0;
			tvSelCase.setText(m_lstStrBumperCaseNameList[m_nCurCasePos]);
		}
	}
	
	private void setChangeImageList()
	{
		// The sample image and local path for each case are looked up by phone size and case id;
		// with 3 cases and phone size S, entries are built for (S, case 0), (S, case 1) and (S,
		// case 2).
		arrImageList.clear();
		if(m_nCasetype == 1)
		{
			PhoneInfo phoneInfo = arrHardPhoneList.get(m_nCurPhonePos);
			for(CaseInfo caseinfo : arrHardCaseList)
			{
				SampleImageInfo simge = new SampleImageInfo();
				simge.addItem(getSampleImageInfo(phoneInfo.size, caseinfo.id), getSampleImageLocalPath(phoneInfo.size, caseinfo.id));
				arrImageList.add(simge);
			}
		}
		else
		{
			PhoneInfo phoneInfo = arrBumperPhoneList.get(m_nCurPhonePos);
			for(CaseInfo caseinfo : arrBumperCaseList)
			{
				SampleImageInfo simge = new SampleImageInfo();
				simge.addItem(getSampleImageInfo(phoneInfo.size, caseinfo.id), getSampleImageLocalPath(phoneInfo.size, caseinfo.id));
				arrImageList.add(simge);
			}
		}
		
		setGalleryAdapter();

		// Reapplying the saved case position keeps the same design in view after the phone
		// changes.
		setChangeGallery(m_nCurCasePos);
	}
	
	/** 매핑 되는 케이스 타입으로 변경 */
	public void changeCaseType(int caseType, boolean isFrist)
	{
		// 처음 실행이 아닌경우
		if(!isFrist)
		{
			// onClick has already set m_nCasetype to the new type, so type 1 here means the
			// previous positions index the bumper lists. They are turned into hard positions by
			// stripping "_t" from the size and "t" from the id before matching.
			if(m_nCasetype == 1)
			{
				if(arrBumperPhoneList.size() <= m_nCurPhonePos) return;
				if(arrBumperCaseList.size() <= m_nCurCasePos) return;
				
				PhoneInfo currentPhoneInfo = arrBumperPhoneList.get(m_nCurPhonePos);
				CaseInfo currentCaseInfo = arrBumperCaseList.get(m_nCurCasePos);
				m_nCurPhonePos = getPhonePosFromOldType(arrHardPhoneList, currentPhoneInfo.size.replace("_t", ""));
				m_nCurCasePos = getCasePosFromOldType(arrHardCaseList, currentCaseInfo.id.replace("t", ""));
				
			}
			else if(m_nCasetype == 2)
			{
				// Switching to bumper with no bumper data sets the type back to hard and leaves
				// everything else as it was.
				if(arrBumperPhoneList.size() < 1 || arrBumperCaseList.size() < 1)
				{
					m_nCasetype = 1;
					Toast.makeText(this, "터프케이스 정보가 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				if(arrHardPhoneList.size() <= m_nCurPhonePos) return;
				if(arrHardCaseList.size() <= m_nCurCasePos) return;
				
				PhoneInfo currentPhoneInfo = arrHardPhoneList.get(m_nCurPhonePos);
				CaseInfo currentCaseInfo = arrHardCaseList.get(m_nCurCasePos);
				// Hard sizes and ids are matched as substrings of bumper sizes and ids, so a hard
				// size X can find a bumper size such as X_t.
				m_nCurPhonePos = getPhonePosFromOldType(arrBumperPhoneList, currentPhoneInfo.size);
				m_nCurCasePos = getCasePosFromOldType(arrBumperCaseList, currentCaseInfo.id);
			}
			else return;
		}

		if(m_nCasetype == 1 && (arrHardPhoneList.size() < 1 || arrHardCaseList.size() < 1))
		{
			Toast.makeText(this, "하드케이스 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(m_nCasetype == 2 && (arrBumperPhoneList.size() < 1 || arrBumperCaseList.size() < 1))
		{
			Toast.makeText(this, "터프케이스 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Tab styling: the active tab is not clickable and gets the highlight colour, while the
		// other tab stays clickable.
		m_nCasetype = caseType;
		if(m_nCasetype == 1)
		{
			((TextView)findViewById(R.id.btnTabHard)).setClickable(false);
			((TextView)findViewById(R.id.btnTabBumper)).setClickable(true);
			((TextView)findViewById(R.id.btnTabHard)).setTextColor(Color.parseColor("#ff5014"));
			((TextView)findViewById(R.id.btnTabHard)).setBackgroundResource(R.drawable.tab_btn);
			((TextView)findViewById(R.id.btnTabBumper)).setBackgroundResource(R.drawable.tab_btn_h);
			((TextView)findViewById(R.id.btnTabBumper)).setTextColor(Color.parseColor("#313431"));
		}
		else
		{
			((TextView)findViewById(R.id.btnTabHard)).setClickable(true);
			((TextView)findViewById(R.id.btnTabBumper)).setClickable(false);
			((TextView)findViewById(R.id.btnTabHard)).setTextColor(Color.parseColor("#313431"));
			((TextView)findViewById(R.id.btnTabHard)).setBackgroundResource(R.drawable.tab_btn_h);
			((TextView)findViewById(R.id.btnTabBumper)).setBackgroundResource(R.drawable.tab_btn);
			((TextView)findViewById(R.id.btnTabBumper)).setTextColor(Color.parseColor("#ff5014"));
		}
		
		// Reapplying the translated positions rebuilds names, price, images and the gallery
		// selection for the new type.
		if(!isFrist) 
		{
			setChangePhone(m_nCurPhonePos);
			setChangeCase(m_nCurCasePos);
		}
		
	}
	
	private void setPrice()
	{
		// Both prices come from the selected phone as strings; for example, "12000" and "9900"
		// show as "12,000원" and "→9,900원".
		String priceS = "", priceD = "";
		if(m_nCasetype == 1)
		{
			priceS = arrHardPhoneList.get(m_nCurPhonePos).sPrice;
			priceD = arrHardPhoneList.get(m_nCurPhonePos).dPrice;
		}
		else 
		{
			priceS = arrBumperPhoneList.get(m_nCurPhonePos).sPrice;
			priceD = arrBumperPhoneList.get(m_nCurPhonePos).dPrice;
		}
		
		DecimalFormat df = new DecimalFormat("#,##0");
		double orgPrice = 0, discPrice = 0;
		try
		{
			orgPrice = Double.parseDouble(priceS.trim());
			discPrice = Double.parseDouble(priceD.trim());
		}
		catch(Exception e)
		{
			// When parsing fails, orgPrice keeps a value only if the first parse succeeded, and a
			// zero price is shown as the raw string instead of a formatted number.
			discPrice = 0;
		}
		
		TextView txtOriginalPrice = (TextView)findViewById(R.id.txtOriginalPrice);

		if(orgPrice != 0) txtOriginalPrice.setText(df.format(orgPrice)+"원");
		else txtOriginalPrice.setText(priceS+"원");
		// The original price is always drawn struck through, next to the selling price.
		txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView txtSellingPrice = (TextView)findViewById(R.id.txtSellingPrice);
		
		if(discPrice != 0) txtSellingPrice.setText("→" + df.format(discPrice)+"원");
		else txtSellingPrice.setText("→" +priceD+"원");
	}
	
	private void setChangeGallery(final int pos)
	{
		// Only moves the gallery; the resulting onItemSelected callback updates m_nCurCasePos and
		// the case label.
		if(mGallery != null) mGallery.setSelection(pos);
	}
	
	
	private int getImageCount()
	{
		int imgCnt = 0;
		if(m_nCasetype == 1)
		{
			PhoneInfo phoneInfo = arrHardPhoneList.get(m_nCurPhonePos);
			CaseInfo caseInfo = arrHardCaseList.get(m_nCurCasePos);
			// The number of photos the current phone and case combination takes, passed on as
			// IMG_COUNT; 0 when the type is neither 1 nor 2.
			imgCnt = PhoneCaseServerXML.getPhoneCaseImgCnt(phoneInfo.size, caseInfo.id);
		}
		else if(m_nCasetype == 2)
		{
			PhoneInfo phoneInfo = arrBumperPhoneList.get(m_nCurPhonePos);
			CaseInfo caseInfo = arrBumperCaseList.get(m_nCurCasePos);
			imgCnt = PhoneCaseServerXML.getPhoneCaseImgCnt(phoneInfo.size, caseInfo.id);
		}
		return imgCnt;
	}
	
	private String getSampleImageLocalPath(String phoneSize, String caseId)
	{
		String path = "";
		// The first entry with a matching size and case id wins; an empty string is returned when
		// none matches.
		for(SampleImageInfo info : arrSampleImageList)
		{
			if(info.size.equals(phoneSize) && info.content.equals(caseId)) 
			{
				path = PhoneCaseServerXML.getSampleImageLocalPath(info.img);
				break;
			}
		}
		return path;
	}
	
	private SampleImageInfo getSampleImageInfo(String phoneSize, String caseId)
	{
		// Returns a fresh empty SampleImageInfo rather than null when nothing matches.
		SampleImageInfo simgeInfo = new SampleImageInfo();
		for(SampleImageInfo info : arrSampleImageList)
		{
			if(info.size.equals(phoneSize) && info.content.equals(caseId)) 
			{
				simgeInfo = info;
				break;
			}
		}
		return simgeInfo;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		
		// 하드/터프 선택 탭
		case R.id.btnTabHard:
			// The type is set before changeCaseType so that it translates positions from the old
			// type's lists.
			if(m_nCasetype != 1)
			{
				m_nCasetype = 1;
				changeCaseType(m_nCasetype, false);
			}
			break;

		case R.id.btnTabBumper:
			if(m_nCasetype != 2)
			{
				m_nCasetype = 2;
				changeCaseType(m_nCasetype, false);
			}
			break;
			
		case R.id.btnBack:
			goBack();
			break;
			
		case R.id.btnNext:			
			// Earlier photo picks held in the shared static list are cleared before a new
			// selection starts.
			PhotoImageContents.selectedThumbIds.clear();
			Intent intent = new Intent(PhoneCaseSelectActivity.this, SelectMainDuplicationActivity.class); 
			intent.putExtra("IMG_COUNT", getImageCount());
			intent.putExtra("CHANGE_PHOTO", false);
			// The minimum photo size and the low-resolution flag are passed to the selection
			// screen as fixed values.
			intent.putExtra("MIN_WIDTH", 370);
			intent.putExtra("MIN_HEIGHT", 760);
			intent.putExtra("ALLOW_LOW", false);
			startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
			break;
			
		case R.id.txtSelPhone:
			AlertDialog.Builder ADBSelPhone = new AlertDialog.Builder(PhoneCaseSelectActivity.this);
			ADBSelPhone.setTitle("스마트폰 케이스 기종 선택");
			ADBSelPhone.setItems((m_nCasetype==1)?m_lstStrHardPhoneNameList:m_lstStrBumperPhoneNameList, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// which indexes the displayed name array, and that array lines up with the
					// current type's phone list.
					setChangePhone(which);
				}
			});
			ADBSelPhone.create().show();
			break;
			
		case R.id.txtSelCase:
			AlertDialog.Builder ADBSelCase = new AlertDialog.Builder(PhoneCaseSelectActivity.this);
			ADBSelCase.setTitle("스마트폰 케이스 디자인 선택");
			ADBSelCase.setItems((m_nCasetype==1)?m_lstStrHardCaseNameList:m_lstStrBumperCaseNameList, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the gallery is moved; its selection callback updates the case state.
					setChangeGallery(which);
				}
			});
			ADBSelCase.create().show();
			break;
			
		case R.id.btnGoPrevPage:
			// The position is changed before the gallery moves, and onItemSelected then sets the
			// same value again.
			if(m_nCurCasePos > 0) setChangeGallery(--m_nCurCasePos);
			break;
			
		case R.id.btnGoNextPage:
			String[] caseNameList = (m_nCasetype==1)?m_lstStrHardCaseNameList:m_lstStrBumperCaseNameList;
			if(m_nCurCasePos < caseNameList.length-1) setChangeGallery(++m_nCurCasePos);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful result from the photo selection screen goes on.
		if(resultCode != RESULT_OK) return;
		
		if(requestCode == REQ_CODE_SELECT_MAIN)
		{
			String phoneSize = null;
			String caseId = null;
			
			if(m_nCasetype == 1)
			{
				phoneSize = arrHardPhoneList.get(m_nCurPhonePos).size; 
				caseId = arrHardCaseList.get(m_nCurCasePos).id;
			}
			else if(m_nCasetype == 2)
			{
				phoneSize = arrBumperPhoneList.get(m_nCurPhonePos).size;
				caseId = arrBumperCaseList.get(m_nCurCasePos).id;
			}
			
			// The setting screen opens only when both size and id are non-empty, and this screen
			// finishes behind it.
			if(phoneSize != null && !phoneSize.equals("") && caseId != null && !caseId.equals(""))
			{	
				Intent useIntent = new Intent(this, PhoneCasePhotoSettingActivity.class);
				useIntent.putExtra("phoneSize", phoneSize);
				useIntent.putExtra("caseId", caseId);
				// caseType is put as a long, so the receiver must read it as a long extra.
				useIntent.putExtra("caseType", (long) m_nCasetype);
				startActivity(useIntent);
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		goBack();
	}
	
	public void goBack()
	{
		GoMainHome(5);
	}
	
	private Handler mloadingImageHandler = new Handler()
	{
		// Frame counter kept across messages; it is incremented before use, so the frames cycle 1,
		// 2, 3, 4, 0 and the first frame shown is loading_2.
		int imageIdx = 0;
		
		@Override
		public void handleMessage(Message msg) {
			// Stops rescheduling when the loading image is absent from the layout.
			if(findViewById(R.id.imgLoading) == null) return;

			imageIdx++;
			if( imageIdx == 5) imageIdx = 0;
			switch (imageIdx) {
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

			default:
				break;
			}
			
			Log.e("LoadingImageHandler", "Cur Image index = "+imageIdx);
			// Schedules the next frame after 100 ms; the loop ends only when onPostExecute removes
			// message 0.
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	private class TaskSetArray extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// A failure is logged, and the lists may be empty or partly filled.
				// onPostExecute's check then sends the user back.
				setArray();
			}
			catch (Exception e)
			{
				Log.e("TaskSetArray", "setArray failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// Runs on the UI thread after the lists are filled, so view updates are allowed here.
			initDataAfterSetArray();
			if(findViewById(R.id.layoutLoading) != null) findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			// Removing pending message 0 stops the frame loop.
			mloadingImageHandler.removeMessages(0);
		}
	}
}
