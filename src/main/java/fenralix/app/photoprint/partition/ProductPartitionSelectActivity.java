/*
 * Lets the user choose a partition print product from three size tabs, optionally add a frame, and
 * preview it before picking photos. The full product and frame lists are loaded once, and each tab
 * switch filters them by a category code into the lists the gallery adapter and selection dialogs
 * read. Price labels and previews are refreshed whenever the tab, product or frame changes. The
 * Next button downloads and parses the product's layout XML in the background, then opens photo
 * selection with a photo count and minimum size. On a successful result it passes the whole
 * selection on to PhotoSettingActivity and finishes.
 */
package fenralix.app.photoprint.partition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class ProductPartitionSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab types: getCategoryNo maps 0, 1 and 2 to the category codes T4x6, T5x7 and T8x10, and
	 * TaskSetInfo uses them to pick the minimum photo size.
	 */
	public static final int TYPE_MINI = 0;
	public static final int TYPE_ORIGINAL = 1;
	public static final int TYPE_LARGE = 2;

	private OneFlingGallery mGallery;
	private SampleImageAdapter mAdapter;

	private TextView txtFrame;
	private TextView txtProduct;

	/**
	 * Request code for SelectMainDuplicationActivity; onActivityResult continues only on this code
	 * with RESULT_OK.
	 */
	public static int REQ_CODE_SELECT_MAIN = 10;
	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;

	/**
	 * Index 0 is the fixed photo-only entry, so frame names are shifted by one. For any
	 * m_nSelFramePos above 0, the matching frame is arrProductFrameList.get(m_nSelFramePos - 1).
	 */
	private String[] m_lstProductFrameName;
	private String[] m_lstProductName;
	private PrintProductXmlInfo xmlInfo;
	private PrintProductFrameXmlInfo xmlFrameInfo;
	/**
	 * Stored as 1 or 0 flags written back by the print option dialog, and forwarded as key_param6
	 * and key_param7.
	 */
	private int m_nPaperType = 1;
	private int m_nBrightStatus = 1;

	/**
	 * Set from key_param1 and cleared by the first setChangeCategory, so the incoming selection is
	 * restored only once and later tab switches keep the user's picks.
	 */
	private boolean m_bFromSetting = false;

	/**
	 * True when a frame other than index 0 is chosen; it decides whether the price adds the frame
	 * price and whether previews overlay the frame.
	 */
	private boolean isFrame = false;

	/**
	 * The arrAll lists hold everything loaded by setArray; the other two hold copies filtered for
	 * the current tab. The adapter keeps a reference to arrProductList, so that list is cleared
	 * and refilled in place rather than replaced.
	 */
	private ArrayList<PrintProductXmlInfo> arrAllProductList = new ArrayList<PrintProductXmlInfo>();
	private ArrayList<PrintProductXmlInfo> arrProductList = new ArrayList<PrintProductXmlInfo>();
	private ArrayList<PrintProductFrameXmlInfo> arrAllProductFrameList = new ArrayList<PrintProductFrameXmlInfo>();
	private ArrayList<PrintProductFrameXmlInfo> arrProductFrameList = new ArrayList<PrintProductFrameXmlInfo>();

	private int m_nSelProductPos = 0;
	private int m_nSelFramePos = 0;
	private int m_nSelProductType = 0;

	private PrintProductPhotoInfo photoInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.print_partition_product_select);

		// These extras use the same keys this activity sends to PhotoSettingActivity: tab type,
		// product, frame flag and frame.
		m_bFromSetting = getIntent().getBooleanExtra("key_param1", false);
		if (m_bFromSetting) {
			m_nSelProductType = getIntent().getIntExtra("key_param2", TYPE_MINI);
			xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");
			if (getIntent().getBooleanExtra("key_param4", false)) {
				xmlFrameInfo = (PrintProductFrameXmlInfo) getIntent().getSerializableExtra("key_param5");
				// A true frame flag with no frame object falls back to photo only.
				if (xmlFrameInfo == null) {
					isFrame = false;
				} else {
					isFrame = true;
				}
			}
		}

		// initView must run first so the views exist, and setArray before setChangeCategory
		// because filtering reads the full lists.
		initView();
		setArray();
		setChangeCategory();
	}

	private void initView() {

		findViewById(R.id.btnTabMini).setOnClickListener(this);
		findViewById(R.id.btnTabOriginal).setOnClickListener(this);
		findViewById(R.id.btnTabLarge).setOnClickListener(this);

		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);

		txtProduct = (TextView) findViewById(R.id.txtProduct);
		txtProduct.setOnClickListener(this);

		txtFrame = (TextView) findViewById(R.id.txtFrame);
		txtFrame.setOnClickListener(this);

		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);

		findViewById(R.id.ivPaperSetting).setOnClickListener(this);

		// Fires for swipes and for setSelection calls from the arrows and the product dialog, so
		// it keeps m_nSelProductPos and the label in sync. With 5 products, position 0 hides the
		// previous arrow and position 4 hides the next arrow.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				setChangeProduct(pos);
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();

				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

				if (pos == 0) {
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				}
				if (pos == (m_lstProductName.length - 1)) {
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setArray() {
		arrAllProductList.addAll(PrintPartitionServerXML.getProductList(this));
		arrAllProductFrameList.addAll(PrintPartitionServerXML.getProductFrameList(this));
	}

	/**
	 * Returns copies, made with copyInfo, of the products whose category matches; a null or empty
	 * code gives an empty list.
	 */
	private ArrayList<PrintProductXmlInfo> getProductListByCategory(String strCategoryNo) {
		ArrayList<PrintProductXmlInfo> arrList = new ArrayList<PrintProductXmlInfo>();
		if (strCategoryNo == null || strCategoryNo.equals(""))
			return arrList;

		for (int i = 0; i < arrAllProductList.size(); i++) {
			if (strCategoryNo.equals(arrAllProductList.get(i).getCategoryNo())) {
				arrList.add(arrAllProductList.get(i).copyInfo());
			}
		}

		return arrList;
	}

	/**
	 * Same filtering as for products, applied to frames.
	 */
	private ArrayList<PrintProductFrameXmlInfo> getProductFrameListByCategory(String strCategoryNo) {
		ArrayList<PrintProductFrameXmlInfo> arrList = new ArrayList<PrintProductFrameXmlInfo>();
		if (strCategoryNo == null || strCategoryNo.equals(""))
			return arrList;

		for (int i = 0; i < arrAllProductFrameList.size(); ++i) {
			if (strCategoryNo.equals(arrAllProductFrameList.get(i).getCategoryNo())) {
				arrList.add(arrAllProductFrameList.get(i).copyInfo());
			}
		}

		return arrList;
	}

	/**
	 * The adapter is created once over arrProductList; later calls only notify it, because the
	 * list is changed in place.
	 */
	private void setGalleryAdapter() {
		if (mAdapter == null) {
			mAdapter = new SampleImageAdapter(ProductPartitionSelectActivity.this, arrProductList);
			mGallery.setAdapter(mAdapter);
		} else
			mAdapter.notifyDataSetChanged();
	}

	private void setChangeGallery(int position) {
		if (mGallery != null)
			mGallery.setSelection(position);
	}

	/**
	 * Resets all three tabs to the normal look, then highlights the selected one and makes it
	 * unclickable so it cannot be reselected. An unknown type returns before any list is touched.
	 */
	private void setChangeCategory() {
		((RelativeLayout) findViewById(R.id.btnTabMini)).setClickable(true);
		((RelativeLayout) findViewById(R.id.btnTabOriginal)).setClickable(true);
		((RelativeLayout) findViewById(R.id.btnTabLarge)).setClickable(true);

		((TextView) findViewById(R.id.txtTabMini)).setTextColor(Color.parseColor("#313431"));
		((TextView) findViewById(R.id.txtTabOriginal)).setTextColor(Color.parseColor("#313431"));
		((TextView) findViewById(R.id.txtTabLarge)).setTextColor(Color.parseColor("#313431"));

		((RelativeLayout) findViewById(R.id.btnTabMini)).setBackgroundResource(R.drawable.tab_btn_h);
		((RelativeLayout) findViewById(R.id.btnTabOriginal)).setBackgroundResource(R.drawable.tab_btn_h);
		((RelativeLayout) findViewById(R.id.btnTabLarge)).setBackgroundResource(R.drawable.tab_btn_h);

		if (m_nSelProductType == TYPE_MINI) {
			((RelativeLayout) findViewById(R.id.btnTabMini)).setClickable(false);
			((TextView) findViewById(R.id.txtTabMini)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTabMini)).setBackgroundResource(R.drawable.tab_btn);
		} else if (m_nSelProductType == TYPE_ORIGINAL) {
			((RelativeLayout) findViewById(R.id.btnTabOriginal)).setClickable(false);
			((TextView) findViewById(R.id.txtTabOriginal)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTabOriginal)).setBackgroundResource(R.drawable.tab_btn);
		} else if (m_nSelProductType == TYPE_LARGE) {
			((RelativeLayout) findViewById(R.id.btnTabLarge)).setClickable(false);
			((TextView) findViewById(R.id.txtTabLarge)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTabLarge)).setBackgroundResource(R.drawable.tab_btn);
		} else
			return;
		// Rebuilds the product list and the name array the gallery arrows and the product dialog
		// index into.
		arrProductList.clear();
		arrProductList.addAll(getProductListByCategory(getCategoryNo(m_nSelProductType)));
		m_lstProductName = new String[arrProductList.size()];
		for (int i = 0; i < arrProductList.size(); ++i) {
			m_lstProductName[i] = arrProductList.get(i).getName();
		}

		// Restores the incoming product by id. If no id matches, m_nSelProductPos keeps its
		// earlier value.
		if (m_bFromSetting) {
			for (int i = 0; i < arrProductList.size(); ++i) {
				if (arrProductList.get(i).getId().equals(xmlInfo.getId())) {
					m_nSelProductPos = i;
				}
			}
		}

		arrProductFrameList.clear();
		arrProductFrameList.addAll(getProductFrameListByCategory(getCategoryNo(m_nSelProductType)));
		// One extra slot for the photo-only entry: 3 frames give 4 names.
		m_lstProductFrameName = new String[arrProductFrameList.size() + 1];
		m_lstProductFrameName[0] = "사진만";
		for (int i = 0; i < arrProductFrameList.size(); ++i) {
			m_lstProductFrameName[i + 1] = arrProductFrameList.get(i).getName();
		}
		// Switching to a tab with fewer frames resets a stale position. For example, position 3
		// against a new array of length 2 becomes 0.
		if (m_nSelFramePos >= m_lstProductFrameName.length)
			m_nSelFramePos = 0;

		// Restores the incoming frame by id, storing the shifted position (list index + 1), and
		// clears the flag so this happens only once.
		if (m_bFromSetting) {
			m_bFromSetting = false;
			if (isFrame) {
				for (int i = 0; i < arrProductFrameList.size(); ++i) {
					if (arrProductFrameList.get(i).getId().equals(xmlFrameInfo.getId())) {
						m_nSelFramePos = i + 1;
						break;
					}
				}
			}

		}

		// The adapter must exist before setChangeFrame, which calls
		// mAdapter.notifyDataSetChanged(). setSelection fires onItemSelected only when the position
		// changes, so txtProduct takes the new category's name here.
		setGalleryAdapter();
		setChangeGallery(m_nSelProductPos);
		setChangeProduct(m_nSelProductPos);
		setChangeFrame(m_nSelFramePos);
		setPriceByCategoryNo(getCategoryNo(m_nSelProductType));
	}

	/**
	 * Clamps an out-of-range position to 0. For example, a stale 4 with 3 product names shows the
	 * first name.
	 */
	private void setChangeProduct(int pos) {
		m_nSelProductPos = pos;
		if (m_nSelProductPos >= m_lstProductName.length)
			m_nSelProductPos = 0;

		txtProduct.setText(m_lstProductName[m_nSelProductPos]);
	}

	/**
	 * pos indexes the name array, so 0 means photo only. The price is recomputed in both branches,
	 * and notifying the adapter redraws the previews with or without the frame overlay.
	 */
	private void setChangeFrame(int pos) {
		m_nSelFramePos = pos;
		txtFrame.setText(m_lstProductFrameName[m_nSelFramePos]);

		if (pos != 0) {
			isFrame = true;
			setPriceByCategoryNo(getCategoryNo(m_nSelProductType));
		} else {
			isFrame = false;
			setPriceByCategoryNo(getCategoryNo(m_nSelProductType));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The original price is shown struck through, and the selling price is the discount price plus
	 * the chosen frame's price. For example, a discount price of 9000 and a frame price of 3000
	 * show "→12,000원", since "#,##0" groups thousands. A missing price shows a toast and leaves
	 * the screen.
	 */
	private void setPriceByCategoryNo(String strCategoryNo) {
		if (strCategoryNo == null || strCategoryNo.equals(""))
			return;

		DecimalFormat format = new DecimalFormat("#,##0");

		PrintPriceInfo priceInfo = PrintPartitionServerXML.getPriceInfoBySize(ProductPartitionSelectActivity.this, strCategoryNo);
		if (priceInfo == null) {
			Toast.makeText(ProductPartitionSelectActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		TextView textTitle = (TextView) this.findViewById(R.id.txtOriginalPrice);
		textTitle.setText(format.format(priceInfo.getSellingPrice()) + "원");
		textTitle.setPaintFlags(textTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		textTitle = (TextView) this.findViewById(R.id.txtSellingPrice);
		if (isFrame) {
			textTitle.setText("→" + format.format(priceInfo.getDisCountPrice() + arrProductFrameList.get(m_nSelFramePos - 1).getPrice()) + "원");
		} else {
			textTitle.setText("→" + format.format(priceInfo.getDisCountPrice()) + "원");
		}
	}

	/**
	 * After photos are chosen, forwards the tab, product, optional frame and print options, then
	 * finishes so going back does not return here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQ_CODE_SELECT_MAIN) {
			Intent intent = new Intent(ProductPartitionSelectActivity.this, PhotoSettingActivity.class);
			intent.putExtra("key_param2", m_nSelProductType);
			intent.putExtra("key_param3", arrProductList.get(m_nSelProductPos));

			if (m_nSelFramePos == 0) {
				intent.putExtra("key_param4", false);
			} else {
				intent.putExtra("key_param4", true);
				intent.putExtra("key_param5", arrProductFrameList.get(m_nSelFramePos - 1));
			}

			intent.putExtra("key_param6", m_nPaperType);
			intent.putExtra("key_param7", m_nBrightStatus);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Shared by the back key, the back button and a failed price lookup.
	 */
	public void goBack() {
		GoMainHome(5);
	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnBack:
				goBack();
				break;

			case R.id.btnTabMini:
				m_nSelProductType = TYPE_MINI;
				setChangeCategory();
				break;

			case R.id.btnTabOriginal:
				m_nSelProductType = TYPE_ORIGINAL;
				setChangeCategory();
				break;

			case R.id.btnTabLarge:
				m_nSelProductType = TYPE_LARGE;
				setChangeCategory();
				break;

			// The arrows move the stored position and the gallery; onItemSelected then sets the
			// label and arrow visibility.
			case R.id.btnGoPrevPage:
				if (m_nSelProductPos > 0) {
					setChangeGallery(--m_nSelProductPos);
				}
				break;

			case R.id.btnGoNextPage:
				if (m_nSelProductPos < m_lstProductName.length - 1) {
					setChangeGallery(++m_nSelProductPos);
				}
				break;

			// The product dialog only moves the gallery; the label changes through onItemSelected.
			case R.id.txtProduct:
				AlertDialog.Builder builderName = new AlertDialog.Builder(ProductPartitionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builderName.setTitle("분할 디자인 선택");
				builderName.setItems(m_lstProductName, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						setChangeGallery(which);
					}
				});
				builderName.create().show();
				break;

			// Dialog indices pass straight to setChangeFrame, because the name array already
			// includes the photo-only entry at 0.
			case R.id.txtFrame:
				AlertDialog.Builder builderPass = new AlertDialog.Builder(ProductPartitionSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builderPass.setTitle("액자 선택");
				builderPass.setItems(m_lstProductFrameName, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						setChangeFrame(which);
					}
				});
				builderPass.create().show();
				break;

			case R.id.btnNext:
				new TaskSetInfo().execute();
				break;
			// The dialog receives the int flags as booleans (value above 0), and on dismiss they
			// are written back as 1 or 0.
			case R.id.ivPaperSetting:
				final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(this, m_nBrightStatus > 0 ? true : false, m_nPaperType > 0 ? true : false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						if (dlg.mPaperType)
							m_nPaperType = 1;
						else
							m_nPaperType = 0;

						if (dlg.mBrightStatus)
							m_nBrightStatus = 1;
						else
							m_nBrightStatus = 0;
					}
				});
				dlg.show();
				break;
		}
	}

	/**
	 * Builds each preview by compositing the product sample image with the optional frame. It
	 * reads the activity's isFrame, m_nSelFramePos and m_nSelProductType directly, so it must be
	 * notified after any of them changes.
	 */
	public class SampleImageAdapter extends BaseAdapter {

		private Context context;
		private int MARGIN = 0;
		private ArrayList<PrintProductXmlInfo> arrImage;

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public SampleImageAdapter(Context context, ArrayList<PrintProductXmlInfo> arrList) {
			super();

			this.context = context;
			this.arrImage = arrList;

			options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.resetViewBeforeLoading(false)
					.build();

			// Configures the shared ImageLoader singleton with a weak memory cache and a disc
			// cache of 100 * 1024 * 1024 = 104,857,600 bytes.
			imageLoader.init(
					new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
							.defaultDisplayImageOptions(options)
							.memoryCache(new WeakMemoryCache())
							.discCacheSize(100 * 1024 * 1024)
							.build());

			// 18 dp converted to pixels for each preview's left and right padding.
			MARGIN = Utils.convertDipToPixels(context, 18);
		}

		@Override
		public int getCount() {
			return arrImage.size();
		}

		@Override
		public Object getItem(int position) {
			return arrImage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call, and convertView is not reused. Image paths
			// are local files named after the file name in each URL.
			ImageView imgView = new ImageView(context);
			String url = arrImage.get(position).getImg();

			Bitmap bm = null;

			String localPath = PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(url));
			String framePath = "";
			if (isFrame) {
				if (m_nSelFramePos > 0) {
					framePath = PrintPartitionServerXML.getImgLocalPath(
							Utils.getFileNameWithExtFromUrl(
									arrProductFrameList.get(m_nSelFramePos - 1).getImg()));
				}
			}

			// A null or recycled bitmap leaves the ImageView empty.
			bm = GlobalFunction.getPrintPhotoPartitionSampleBitmap(context, localPath, isFrame, framePath, m_nSelProductType);

			if (bm != null && !bm.isRecycled()) {
				imgView.setImageBitmap(bm);
			}

			imgView.setAdjustViewBounds(true);
			imgView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imgView.setPadding(MARGIN, 0, MARGIN, 0);

			return imgView;
		}
	}

	/**
	 * Ensures the selected product's layout XML is stored locally, downloading it if absent, and
	 * parses it into photoInfo off the UI thread.
	 */
	private class TaskSetInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared first so a failed download or parse leaves null, which onPostExecute
			// reports.
			photoInfo = null;
			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Exceptions and OutOfMemoryError are only printed; photoInfo then stays null.
			try {

				String xmlPath = PrintPartitionServerXML.getXmlLocalPath(arrProductList.get(m_nSelProductPos).getXml());
				if (!(new File(xmlPath)).exists()) {
					Utils.downloadFile(arrProductList.get(m_nSelProductPos).getXml(), xmlPath);
				}

				photoInfo = new PrintProductPhotoInfo(xmlPath);

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (waitDlg != null)
				waitDlg.dismiss();

			// A null photoInfo is reported as a network problem, and the selection screen is not
			// opened.
			if (!checkResources()) {
				Toast.makeText(ProductPartitionSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			if (photoInfo == null)
				return;

			float nMaxWidth = 0;
			float nMaxHeight = 0;
			for (PrintProductPhotoInfo.FrameInfo frame : photoInfo.getFrameArray()) {
				if (frame.getWidth() > nMaxWidth)
					nMaxWidth = frame.getWidth();
				if (frame.getHeight() > nMaxHeight)
					nMaxHeight = frame.getHeight();
			}

			// Clears earlier photo picks before a new selection starts.
			PhotoImageContents.selectedThumbIds.clear();

			Intent intent = new Intent(ProductPartitionSelectActivity.this, SelectMainDuplicationActivity.class);
			// Minimum photo size per tab: MINI 400x600, ORIGINAL 500x700, LARGE 800x1000. The
			// defaults match MINI.
			int nMinWidth = 400;
			int nMinHeight = 600;

			if (m_nSelProductType == TYPE_MINI) {
				nMinWidth = 400;
				nMinHeight = 600;
			} else if (m_nSelProductType == TYPE_ORIGINAL) {
				nMinWidth = 500;
				nMinHeight = 700;
			} else if (m_nSelProductType == TYPE_LARGE) {
				nMinWidth = 800;
				nMinHeight = 1000;
			}

			// The number of photos to pick equals the number of frame entries in the parsed
			// layout.
			intent.putExtra("IMG_COUNT", photoInfo.getFrameArray().size());
			intent.putExtra("CHANGE_PHOTO", false);
			intent.putExtra("MIN_WIDTH", nMinWidth);
			intent.putExtra("MIN_HEIGHT", nMinHeight);
			intent.putExtra("TYPE_PRODUCT", 4);
			intent.putExtra("ALLOW_LOW", true);
			startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
		}

		public Boolean checkResources() {
			if(photoInfo == null){
				return false;
			}else{
				return true;
			}
		}
	}

	/**
	 * Any type other than the three tabs falls back to T4x6.
	 */
	private String getCategoryNo(int selProductType) {
		String productCode = "T4x6";

		switch (selProductType) {
			case TYPE_MINI:
				productCode = "T4x6";
				break;
			case TYPE_ORIGINAL:
				productCode = "T5x7";
				break;
			case TYPE_LARGE:
				productCode = "T8x10";
				break;
		}

		return productCode;
	}


}
