/*
 * Lets the user pick a polaroid print design from three size tabs, each tab filtering one product
 * list that is loaded once. The chosen tab's products fill a swipe gallery, the product name label
 * and the original and discounted prices. Next parses the chosen product's layout XML in a
 * background task, downloading it first if there is no local copy, then opens photo selection with
 * a frame count and a minimum photo size. When that screen returns OK, the screen hands off to the
 * setting screen with the type, product, paper and brightness choices. The selected type and
 * position fields are shared by the tab, gallery, arrow, dialog and task code.
 */
package fenralix.app.photoprint.polaroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class ProductPolaroidSelectActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * When the photo selection screen started with this code returns OK, onActivityResult moves on
	 * to the setting screen.
	 */
	public static int REQ_CODE_SELECT_MAIN = 10; // 다음 단계
	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;
	// ==================프린트 타입=========================
	public static final int TYPE_ORIGINAL = 0;
	public static final int TYPE_MEDIUM = 1;
	public static final int TYPE_WIDE = 2;
	// ==========================================================
	private int m_nSelProductType = 0; // 최초 스타트 위치
	/**
	 * Both options go to the options dialog as booleans (value > 0) and are written back only when
	 * that dialog is dismissed; they leave as key_param4 and key_param5.
	 */
	private int m_nPaperType = 1;// 인화지 종류 (1: 광택지 , 0: 무광택지)
	private int m_nBrightStatus = 1;// 0: 고휘도OFF 1: 고휘도ON

	// UI
	// ==================== 공통 ==============================
	private OneFlingGallery mGallery;
	private SampleImageAdapter mAdapter;
	private TextView txtProduct;
	// ==========================================================


	// 리스트
	private String[] m_lstProductName;
	/**
	 * The full list is loaded once; arrProductList holds copies filtered for the current tab, and
	 * the adapter keeps this same list object, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayList<PrintProductXmlInfo> arrAllProductList = new ArrayList<PrintProductXmlInfo>();
	private ArrayList<PrintProductXmlInfo> arrProductList = new ArrayList<PrintProductXmlInfo>();

	private PrintProductPhotoInfo photoInfo; // 주문 정보가 들어가게됨. XML
	/**
	 * Read only once, to find the starting gallery position by product id.
	 */
	private PrintProductXmlInfo xmlInfo; // 그전 설정값이 넘겨질경우 해당값이 들어있음.

	/**
	 * Cleared after the first category load that finds products, so later tab switches do not jump
	 * back to xmlInfo's product.
	 */
	private boolean m_bFromSetting = false;
	/**
	 * Index into both arrProductList and m_lstProductName; it is not reset on a tab switch, and
	 * setChangeProduct folds an out-of-range value back to 0.
	 */
	private int m_nSelProductPos = 0;// 선택 상품 위치

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_polaroid_product_select);

		// 넘겨받은 파라미터가 있을 경우 파라미터로 세팅
		m_bFromSetting = getIntent().getBooleanExtra("key_param1", false);
		if (m_bFromSetting)
		{
			m_nSelProductType = getIntent().getIntExtra("key_param2", TYPE_ORIGINAL);
			xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");

		}

		// Order matters: setChangeCategory needs the views from initView and the full list from
		// setArray.
		initView();
		setArray();
		setChangeCategory();
	}

	private void initView()
	{
		findViewById(R.id.btnTabOriginal).setOnClickListener(this);
		findViewById(R.id.btnTabMedium).setOnClickListener(this);
		findViewById(R.id.btnTabWide).setOnClickListener(this);

		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);

		txtProduct = (TextView) findViewById(R.id.txtProduct);
		txtProduct.setOnClickListener(this);

		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.ivPaperSetting).setOnClickListener(this);

		// Each selection updates the name label, hides the previous arrow at the first item and
		// hides the next arrow at the last one.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int nPos, long id)
			{
				setChangeProduct(nPos);
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();

				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

				if (nPos == 0)
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				// m_lstProductName has one entry per item in arrProductList, so this index is the
				// gallery's last position.
				if (nPos == m_lstProductName.length - 1)
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});


	}

	// 전체 상품 리스트 셋팅
	private void setArray()
	{
		arrAllProductList.addAll(PrintPolaroidServerXML.getProductList(this));
	}

	// 타입별 카테고리 번호를 리턴
	private String getCategoryNo(int type)
	{
		// Returned for any type outside the three constants; these strings must equal the category
		// numbers of the loaded products for any to match.
		String qryValue = "P4x3.5";

		switch (type)
		{
			case TYPE_ORIGINAL:// 0
				qryValue = "P4x3.5";
				break;
			case TYPE_MEDIUM:// 1
				qryValue = "P4x4";
				break;
			case TYPE_WIDE:// 2
				qryValue = "P5.3x4";
				break;
		}
		return qryValue;
	}


	// 프로덕트 리스트 리턴
	private ArrayList<PrintProductXmlInfo> getProductListByCategory(String categoryNo)
	{
		// Returns copies made by copyInfo, in the order of the full list; a null or empty category
		// yields an empty list.
		ArrayList<PrintProductXmlInfo> arrItemList = new ArrayList<PrintProductXmlInfo>();
		if (categoryNo == null || categoryNo.equals(""))
			return arrItemList;

		for (int pos = 0; pos < arrAllProductList.size(); pos++)
		{
			PrintProductXmlInfo item = arrAllProductList.get(pos); // BY CATEGORY_NO
			if (categoryNo.equals(item.getCategoryNo()))
			{
				PrintProductXmlInfo newItem = item.copyInfo();
				arrItemList.add(newItem);
			}
		}
		return arrItemList;
	}


	public class SampleImageAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<PrintProductXmlInfo> arrImage;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public SampleImageAdapter(Context context, ArrayList<PrintProductXmlInfo> arrImage)
		{
			this.context = context;
			this.arrImage = arrImage;

			// Images are cached on disk and in memory and scaled exactly;
			// resetViewBeforeLoading(false) keeps any earlier content visible while a new image
			// loads.
			this.options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).build();

			// Sets up the shared ImageLoader, with a weak-reference memory cache and a 100 MB disk
			// cache, before the gallery asks for any view.
			imageLoader.init(new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
					.defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache())
					.discCacheSize(100 * 1024 * 1024).build());

			// 18 dp of side padding, converted to pixels, is applied to each gallery image.
			MARGIN = Utils.convertDipToPixels(context, 18.0f);
		}

		@Override
		public int getCount()
		{
			return arrImage.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return arrImage.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		private int MARGIN = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new ImageView is made on every call, without reusing convertView; the image loads
			// asynchronously from the product's image URL.
			ImageView imgView = new ImageView(context);
			PrintProductXmlInfo item = arrImage.get(position);
			String strUrl = item.getImg();
			imageLoader.displayImage(strUrl, imgView, options);

			imgView.setAdjustViewBounds(true);
			imgView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imgView.setPadding(MARGIN, 0, MARGIN, 0);
			return imgView;
		}
	}

	private void setGalleryAdapter()
	{
		// The first call creates the adapter over arrProductList; later calls only notify, because
		// the list is refilled in place.
		if (mAdapter == null)
		{
			mAdapter = new SampleImageAdapter(this, arrProductList);
			mGallery.setAdapter(mAdapter);
		} else mAdapter.notifyDataSetChanged();

	}

	private void setChangeGallery(int pos)
	{
		if (mGallery != null) mGallery.setSelection(pos); // 선택값 셋팅
	}

	/************************************************************
	 * 탭 버튼 상태 변경 및 카테고리별 리스트 셋팅
	 ************************************************************/
	private void setChangeCategory()
	{
		(((RelativeLayout) findViewById(R.id.btnTabOriginal))).setClickable(true);
		(((RelativeLayout) findViewById(R.id.btnTabMedium))).setClickable(true);
		(((RelativeLayout) findViewById(R.id.btnTabWide))).setClickable(true);
		(((TextView) findViewById(R.id.txtTabOriginal))).setTextColor(Color.parseColor("#313431"));
		(((TextView) findViewById(R.id.txtTabMedium))).setTextColor(Color.parseColor("#313431"));
		(((TextView) findViewById(R.id.txtTabWide))).setTextColor(Color.parseColor("#313431"));

		// The current tab becomes non-clickable with orange text and one background, and the other
		// two get the alternate background; an unknown type returns before the list is touched.
		switch (m_nSelProductType)
		{
			case TYPE_ORIGINAL:// 0
				(((RelativeLayout) findViewById(R.id.btnTabOriginal))).setClickable(false);
				(((TextView) findViewById(R.id.txtTabOriginal))).setTextColor(Color.parseColor("#ff5014"));
				(((RelativeLayout) findViewById(R.id.btnTabOriginal))).setBackgroundResource(R.drawable.tab_btn);
				(((RelativeLayout) findViewById(R.id.btnTabMedium))).setBackgroundResource(R.drawable.tab_btn_h);
				(((RelativeLayout) findViewById(R.id.btnTabWide))).setBackgroundResource(R.drawable.tab_btn_h);
				break;
			case TYPE_MEDIUM:// 1
				(((RelativeLayout) findViewById(R.id.btnTabMedium))).setClickable(false);
				(((TextView) findViewById(R.id.txtTabMedium))).setTextColor(Color.parseColor("#ff5014"));
				(((RelativeLayout) findViewById(R.id.btnTabOriginal))).setBackgroundResource(R.drawable.tab_btn_h);
				(((RelativeLayout) findViewById(R.id.btnTabMedium))).setBackgroundResource(R.drawable.tab_btn);
				(((RelativeLayout) findViewById(R.id.btnTabWide))).setBackgroundResource(R.drawable.tab_btn_h);
				break;
			case TYPE_WIDE:// 2
				(((RelativeLayout) findViewById(R.id.btnTabWide))).setClickable(false);
				(((TextView) findViewById(R.id.txtTabWide))).setTextColor(Color.parseColor("#ff5014"));
				(((RelativeLayout) findViewById(R.id.btnTabOriginal))).setBackgroundResource(R.drawable.tab_btn_h);
				(((RelativeLayout) findViewById(R.id.btnTabMedium))).setBackgroundResource(R.drawable.tab_btn_h);
				(((RelativeLayout) findViewById(R.id.btnTabWide))).setBackgroundResource(R.drawable.tab_btn);
				break;
			default:
				return;
		}

		// 리스트 셋팅
		arrProductList.clear();
		// With no products in the category, a toast is shown, the gallery is emptied, and the names
		// and price keep their previous state.
		arrProductList.addAll(getProductListByCategory(getCategoryNo(m_nSelProductType)));
		if (arrProductList == null || arrProductList.size() < 1)
		{
			Toast.makeText(this, "상품정보가 잘못되었습니다.", Toast.LENGTH_SHORT).show();
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
			return;
		}

		// 넘어온 값이 있을 경우
		if (m_bFromSetting) // 설정 화면에서 넘어올경우
		{
			// Reset first, so the id search below runs only for the first category shown.
			m_bFromSetting = false; // 다시 false로 돌린다

			// 위치값 설정
			for (int pos = 0; pos < arrProductList.size(); pos++)
			{
				PrintProductXmlInfo item = arrProductList.get(pos);

				// If no id matches, m_nSelProductPos keeps its earlier value, which starts at 0.
				if (xmlInfo.getId().equals(item.getId()))
				{
					m_nSelProductPos = pos;
					break;
				}
			}
		}

		// 이름 배열 셋팅=========================================================
		m_lstProductName = new String[arrProductList.size()];
		for (int pos = 0; pos < arrProductList.size(); pos++)
		{
			PrintProductXmlInfo item = arrProductList.get(pos);
			m_lstProductName[pos] = item.getName();
		}

		// The name is set before the adapter exists; setSelection then fires onItemSelected, which
		// sets the name again and updates the arrows.
		setChangeProduct(m_nSelProductPos);
		setGalleryAdapter();
		setChangeGallery(m_nSelProductPos);

		// 가격 정보 표시
		setPriceByCategoryNo(getCategoryNo(m_nSelProductType));
	}

	// 선택한 상품 이름 표시
	private void setChangeProduct(int position)
	{
		m_nSelProductPos = position;
		// For example, position 5 kept from a tab with six products becomes 0 on a tab with three.
		if (m_nSelProductPos >= m_lstProductName.length) m_nSelProductPos = 0;
		txtProduct.setText(m_lstProductName[m_nSelProductPos]);
	}

	// 카테고리별 가격 표시
	private void setPriceByCategoryNo(String pType)
	{
		if (pType == null || pType.equals("")) return;
		// Groups thousands with no decimals, so 12000 becomes "12,000" before the currency suffix
		// is added.
		DecimalFormat df = new DecimalFormat("#,##0");
		PrintPriceInfo priceInfo = PrintPolaroidServerXML.getPriceInfoBySize(this, pType);
		// Without price data for the category, the screen is left through goBack.
		if (priceInfo == null)
		{
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}
		TextView txtPrice = (TextView) findViewById(R.id.txtOriginalPrice);

		// The cast drops any fractional part of the price.
		int originalPrice = (int) priceInfo.getSellingPrice();
		String strOriPrice = df.format(originalPrice) + "원";
		txtPrice.setText(strOriPrice);
		// The original price is struck through, and the discounted price follows it behind an
		// arrow.
		txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		txtPrice = (TextView) findViewById(R.id.txtSellingPrice);
		originalPrice = (int) priceInfo.getDisCountPrice();
		strOriPrice = "→" + df.format(originalPrice) + "원";
		txtPrice.setText(strOriPrice);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent)
	{
		super.onActivityResult(requestCode, resultCode, dataIntent);

		// Any non-OK result is ignored, whatever the request code.
		if (resultCode != RESULT_OK) return; // 사진 선택완료

		if (requestCode == REQ_CODE_SELECT_MAIN) // 설정 화면으로
		{
			Intent intent = new Intent(this, PhotoSettingActivity.class);
			intent.putExtra("key_param2", m_nSelProductType);
			// The product object at the current position is passed; finish() means the setting
			// screen takes this screen's place.
			intent.putExtra("key_param3", arrProductList.get(m_nSelProductPos));
			intent.putExtra("key_param4", this.m_nPaperType); // 0: 무광 1: 광택
			intent.putExtra("key_param5", this.m_nBrightStatus); // 0 : 고휘도OFF 1: 고휘도ON
			startActivity(intent);
			finish();
		}
	}


	@Override
	public void onBackPressed()
	{
		goBack();
	}

	public void goBack()
	{
		// The back key, the back button and a missing price all end here.
		GoMainHome(5); // 메인으로 보낸다
	}

	/**
	 * Resolves the chosen product's local XML path, downloads the file if it is missing, and
	 * parses it into photoInfo off the UI thread; onPostExecute reads the result.
	 */
	private class TaskSetInfo extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (waitDlg != null)
			{
				waitDlg.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Reset first, so a failed download or parse leaves null and the network message is
			// shown.
			photoInfo = null;
			try
			{
				String path = PrintPolaroidServerXML.getXmlLocalPath(arrProductList.get(m_nSelProductPos).getXml());// XML

				File f = new File(path);
				if (!f.exists())// 파일이 존제하지 않는다면 다운로드한다.
				{
					Utils.downloadFile(arrProductList.get(m_nSelProductPos).getXml(), path);
				}

				photoInfo = new PrintProductPhotoInfo(path); // XML
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (waitDlg != null)
			{
				waitDlg.dismiss();
			}
			if (!checkResources())
			{
				Toast.makeText(ProductPolaroidSelectActivity.this,
						"네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (photoInfo == null) return;

			float maxWidth = 0, maxHeight = 0;
			for (PrintProductPhotoInfo.FrameInfo frameInfo : photoInfo.getFrameArray())
			{
				if (frameInfo.getWidth() > maxWidth) maxWidth = frameInfo.getWidth();
				if (frameInfo.getHeight() > maxHeight) maxHeight = frameInfo.getHeight();
			}

			// Cleared so that photo selection starts with nothing chosen.
			PhotoImageContents.selectedThumbIds.clear();

			Intent intent = new Intent(ProductPolaroidSelectActivity.this, SelectMainActivity.class);

			// Minimum photo size per type, e.g. TYPE_WIDE asks for 500 by 340 and TYPE_MEDIUM for
			// 400 by 400; any other type keeps 400 by 350.
			int min_width = 400;
			int min_height = 350;
			switch (m_nSelProductType)
			{
				case TYPE_ORIGINAL:
					min_width = 400;
					min_height = 350;
					break;
				case TYPE_MEDIUM:
					min_width = 400;
					min_height = 400;
					break;
				case TYPE_WIDE:
					min_width = 500;
					min_height = 340;
					break;
			}

			// The photo count is the number of frames defined in the parsed XML.
			intent.putExtra("IMG_COUNT", photoInfo.getFrameArray().size()); // 이미지 상품주문 갯수
			intent.putExtra("CHANGE_PHOTO", false); // 이미지 변경하기
			intent.putExtra("MIN_WIDTH", min_width);
			intent.putExtra("MIN_HEIGHT", min_height);
			intent.putExtra("TYPE_PRODUCT", 2);
			startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
		}

		public Boolean checkResources()
		{
			if (photoInfo == null)
			{
				return false;
			}
			return true;
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.txtProduct:
				AlertDialog.Builder builder = new AlertDialog.Builder(this,
						AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("폴라로이드 디자인 선택");
				// Picking a name only moves the gallery; the gallery's selection listener then
				// updates the name and arrows.
				builder.setItems(m_lstProductName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos)
					{
						setChangeGallery(pos);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.btnNext:
				TaskSetInfo task = new TaskSetInfo();
				task.execute();
				break;
			case R.id.btnBack:
				goBack();
				break;
			case R.id.btnGoPrevPage:
				// The pre-decrement updates the field before setSelection, and the selection
				// listener then stores the same position again.
				if (m_nSelProductPos > 0) setChangeGallery(--m_nSelProductPos);
				break;
			case R.id.btnGoNextPage:
				// Bounded by the name array length, so the position never passes the last product.
				if (m_nSelProductPos < m_lstProductName.length - 1) setChangeGallery(++m_nSelProductPos);
				break;

			// The active tab is made non-clickable in setChangeCategory, so clicks arrive only
			// from the other two tabs.
			case R.id.btnTabOriginal:
				m_nSelProductType = TYPE_ORIGINAL;
				setChangeCategory();
				break;
			case R.id.btnTabMedium:
				m_nSelProductType = TYPE_MEDIUM;
				setChangeCategory();
				break;
			case R.id.btnTabWide:
				m_nSelProductType = TYPE_WIDE;
				setChangeCategory();
				break;

			case R.id.ivPaperSetting:
				// The int fields are turned into booleans for the dialog, with any value above 0
				// counting as true.
				final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(this, m_nBrightStatus > 0
						? true : false, m_nPaperType
						> 0 ? true : false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// The dialog's choices are copied back on every dismissal, whatever closed
						// it.
						if (dlg.mPaperType) m_nPaperType = 1;
						else m_nPaperType = 0;
						if (dlg.mBrightStatus) m_nBrightStatus = 1;
						else m_nBrightStatus = 0;
					}
				});
				dlg.show();
				break;
		}
	}
}
