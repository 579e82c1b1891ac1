/*
 * Lets the user pick a square print product and then the photos for it. Category tabs filter a
 * product list from PrintSquareServerXML into a swipeable gallery, with the category price shown
 * below it. onCreate reads the optional extras, binds the views, loads every product and calls
 * setChangeCategory, which rebuilds arrProductList, the name array, the gallery and the price
 * together. Next runs TaskSetInfo, which loads the product's layout XML and opens
 * SelectMainActivity; an OK result forwards product, paper and color settings to
 * PhotoSettingActivity. m_nSelProductPos is shared by the gallery callback, arrows, list dialog
 * and task, so it must index the current list.
 */
package fenralix.app.photoprint.square;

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

public class ProductSquareSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the SelectMainActivity launch in TaskSetInfo; onActivityResult matches it
	 * to go on to PhotoSettingActivity.
	 */
	public static int REQ_CODE_SELECT_MAIN = 10;

	public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;

    /**
     * Tab types; getCategoryNo maps each to a category string, and TaskSetInfo maps each to a
     * minimum photo size.
     */
    public static final int TYPE_4 = 0;
    public static final int TYPE_5 = 1;
    public static final int TYPE_6 = 2;
    public static final int TYPE_11 = 3;
    public static final int TYPE_12 = 4;

	/**
	 * Written only by TaskSetInfo; null after a failed download or parse, which onPostExecute
	 * reports with a toast.
	 */
	private PrintProductPhotoInfo photoInfo;		//선택한 상품의 xml정보

    private int m_nSelProductType = TYPE_4;			//선택한 상품 카테고리
	/**
	 * Kept as 1 or 0; the option dialog gets it as a boolean (value > 0) and its dismiss listener
	 * writes 1 or 0 back.
	 */
	private int m_nPaperType = 1;					//선택한 용지 타입
	private int m_nBrightStatus = 1;				//선택한 색상 상태

	/**
	 * When true, the first setChangeCategory preselects the product whose id matches xmlInfo, then
	 * clears this flag so later tab changes keep the plain position.
	 */
	private boolean m_bFromSetting = false;			//설정 화면에서 진입 시

	private ArrayList<PrintProductXmlInfo> arrAllProductList = new ArrayList<PrintProductXmlInfo>();	//모든 상품 정보
	/**
	 * SampleImageAdapter holds this same list object, so it is cleared and refilled in place;
	 * assigning a new list here would leave the gallery showing the old one.
	 */
	private ArrayList<PrintProductXmlInfo> arrProductList = new ArrayList<PrintProductXmlInfo>();		//선택된 카테고리에 해당하는 상품 정보
	private PrintProductXmlInfo xmlInfo;			//현재 상품

	private OneFlingGallery mGallery;
    /**
     * Parallel to arrProductList, rebuilt with it; the product label, the list dialog and the
     * arrow bounds all use its length.
     */
    private String[] m_lstProductName;
    private SampleImageAdapter mAdapter;

	private TextView txtProduct;

    /**
     * Index into the current category's list; it is not reset on tab change, only clamped by
     * setChangeProduct.
     */
    private int m_nSelProductPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.print_square_product_select);

		// Extras from the settings screen: key_param2 is the tab type and key_param3 the product
		// to preselect.
		m_bFromSetting = getIntent().getBooleanExtra("key_param1", false);
		if(m_bFromSetting) {
			m_nSelProductType = getIntent().getIntExtra("key_param2", TYPE_4);
			xmlInfo = (PrintProductXmlInfo)getIntent().getSerializableExtra("key_param3");
		}

        // initView must bind the views, and setArray must fill the full list, before
        // setChangeCategory filters it.
        initView();

		setArray();

		setChangeCategory();
    }

	private void initView() {
		findViewById(R.id.btnTab4).setOnClickListener(this);
		findViewById(R.id.btnTab5).setOnClickListener(this);
		findViewById(R.id.btnTab6).setOnClickListener(this);
		findViewById(R.id.btnTab11).setOnClickListener(this);
		findViewById(R.id.btnTab12).setOnClickListener(this);

		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);

		txtProduct = (TextView) findViewById(R.id.txtProduct);
		txtProduct.setOnClickListener(this);

		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.ivPaperSetting).setOnClickListener(this);

		//갤러리 아이템 선택 시
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				setChangeProduct(position);
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();

				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
				if(position == 0) {
					findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				}
				if(position == (m_lstProductName.length - 1)) {
					findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	//전체상품 정보 설정
	private void setArray() {
		// Master list; each tab change filters it again rather than reloading.
		arrAllProductList.addAll(PrintSquareServerXML.getProductList(ProductSquareSelectActivity.this));
	}

	//카테고리별 상품 리스트
	private ArrayList<PrintProductXmlInfo> getProductListByCategory(String sCategory) {
		ArrayList<PrintProductXmlInfo> arrProductList = new ArrayList<PrintProductXmlInfo>();

		if(sCategory == null || sCategory.equals("")) return arrProductList;

		for(int i = 0; i < arrAllProductList.size(); i ++) {
			if(sCategory.equals(arrAllProductList.get(i).getCategoryNo())) {
				PrintProductXmlInfo info = arrAllProductList.get(i);
					arrProductList.add(info.copyInfo());
			}
		}
        return arrProductList;
	}

	/**
	 * The first call creates the adapter on arrProductList and attaches it; later calls only
	 * notify, because the list was refilled in place.
	 */
	private void setGalleryAdapter() {
		if(mAdapter == null) {
			mAdapter = new SampleImageAdapter(ProductSquareSelectActivity.this, arrProductList);
			mGallery.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When the position changes, Gallery reports it through onItemSelected, which stores it via
	 * setChangeProduct.
	 */
	private void setChangeGallery(int nPos) {
		if(mGallery != null) {
			mGallery.setSelection(nPos);
		}
	}

    //제품 카테고리 변경
    private void setChangeCategory() {
		((RelativeLayout) findViewById(R.id.btnTab4)).setClickable(true);
		((RelativeLayout) findViewById(R.id.btnTab5)).setClickable(true);
		((RelativeLayout) findViewById(R.id.btnTab6)).setClickable(true);
		((RelativeLayout) findViewById(R.id.btnTab11)).setClickable(true);
		((RelativeLayout) findViewById(R.id.btnTab12)).setClickable(true);
		((TextView) findViewById(R.id.txtTab4)).setTextColor(Color.parseColor("#313431"));
		((TextView) findViewById(R.id.txtTab5)).setTextColor(Color.parseColor("#313431"));
		((TextView) findViewById(R.id.txtTab6)).setTextColor(Color.parseColor("#313431"));
		((TextView) findViewById(R.id.txtTab11)).setTextColor(Color.parseColor("#313431"));
		((TextView) findViewById(R.id.txtTab12)).setTextColor(Color.parseColor("#313431"));

		((RelativeLayout) findViewById(R.id.btnTab4)).setBackgroundResource(R.drawable.tab_btn_h);
		((RelativeLayout) findViewById(R.id.btnTab5)).setBackgroundResource(R.drawable.tab_btn_h);
		((RelativeLayout) findViewById(R.id.btnTab6)).setBackgroundResource(R.drawable.tab_btn_h);
		((RelativeLayout) findViewById(R.id.btnTab11)).setBackgroundResource(R.drawable.tab_btn_h);
		((RelativeLayout) findViewById(R.id.btnTab12)).setBackgroundResource(R.drawable.tab_btn_h);

        if (m_nSelProductType == TYPE_4) {
			((RelativeLayout) findViewById(R.id.btnTab4)).setClickable(false);
			((TextView) findViewById(R.id.txtTab4)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTab4)).setBackgroundResource(R.drawable.tab_btn);
        }
        else if (m_nSelProductType == TYPE_5) {
			((RelativeLayout) findViewById(R.id.btnTab5)).setClickable(false);
			((TextView) findViewById(R.id.txtTab5)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTab5)).setBackgroundResource(R.drawable.tab_btn);
        }
        else if (m_nSelProductType == TYPE_6) {
			((RelativeLayout) findViewById(R.id.btnTab6)).setClickable(false);
			((TextView) findViewById(R.id.txtTab6)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTab6)).setBackgroundResource(R.drawable.tab_btn);
        }
		else if (m_nSelProductType == TYPE_11) {
			((RelativeLayout) findViewById(R.id.btnTab11)).setClickable(false);
			((TextView) findViewById(R.id.txtTab11)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTab11)).setBackgroundResource(R.drawable.tab_btn);
		}
		else if (m_nSelProductType == TYPE_12) {
			((RelativeLayout) findViewById(R.id.btnTab12)).setClickable(false);
			((TextView) findViewById(R.id.txtTab12)).setTextColor(Color.parseColor("#ff5014"));
			((RelativeLayout) findViewById(R.id.btnTab12)).setBackgroundResource(R.drawable.tab_btn);
		}
		else {
			return;
		}

		// Refilled in place because the adapter shares this list.
		arrProductList.clear();
		arrProductList.addAll(getProductListByCategory(getCategoryNo(m_nSelProductType)));

		// An empty category empties the gallery and returns before names and price are refreshed,
		// so those still show the previous category.
		if(arrProductList == null || arrProductList.size() < 1) {
			Toast.makeText(ProductSquareSelectActivity.this, "상품정보가 잘못되었습니다.", Toast.LENGTH_SHORT).show();
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
			return;
		}

		// If no product in the category has xmlInfo's id, the position keeps its previous value (0
		// on entry).
		if(m_bFromSetting) {
			m_bFromSetting = false;

			for(int i = 0; i < arrProductList.size(); i ++) {
				if(xmlInfo.getId().equals(arrProductList.get(i).getId())) {
					m_nSelProductPos = i;
					break;
				}
			}
		}

        // Name array is rebuilt before setChangeProduct, which reads it.
        m_lstProductName = new String[arrProductList.size()];
        for (int i = 0; i < arrProductList.size(); i++) {
            m_lstProductName[i] = arrProductList.get(i).getName();
        }

        // A stale index is clamped: position 3 left from a five-item tab becomes 0 in a two-item
        // tab, and the clamped value is what the gallery is then moved to.
        setChangeProduct(m_nSelProductPos);

		setGalleryAdapter();

		setChangeGallery(m_nSelProductPos);

		// Price depends only on the category string, not on the chosen product.
		setPriceByCategoryNo(getCategoryNo(m_nSelProductType));
    }

	/**
	 * An index past the end falls back to 0; the label shows the product name.
	 */
	private void setChangeProduct(int nPos) {
		m_nSelProductPos = nPos;
		if(m_nSelProductPos >= m_lstProductName.length) {
			m_nSelProductPos = 0;
		}
		txtProduct.setText(m_lstProductName[m_nSelProductPos]);
	}

	//가격
	private void setPriceByCategoryNo(String sNo) {
		// "#,##0" groups thousands, e.g. 12000 prints as "12,000원". Missing price info shows a
		// toast and leaves through goBack.
		if(sNo == null || sNo.equals("")) return;

		DecimalFormat df = new DecimalFormat("#,##0");

		PrintPriceInfo printPriceInfo = PrintSquareServerXML.getPriceInfoBySize(ProductSquareSelectActivity.this, sNo);

		if (printPriceInfo == null) {
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		TextView textView = (TextView) findViewById(R.id.txtOriginalPrice);
		textView.setText(df.format(printPriceInfo.getSellingPrice()) + "원");
		// The selling price is struck through as the old price, and the discount price follows the
		// arrow.
		textView.setPaintFlags(textView.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) findViewById(R.id.txtSellingPrice)).setText("→" + df.format(printPriceInfo.getDisCountPrice()) + "원");
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results leave the user on this screen.
		if (resultCode != RESULT_OK)
			return;

		// select images page
		if (requestCode == REQ_CODE_SELECT_MAIN) {
			Intent intent = new Intent(ProductSquareSelectActivity.this, PhotoSettingActivity.class);
			intent.putExtra("key_param2", m_nSelProductType);
			// The product goes as a Serializable extra; finish follows so Back from the next
			// screen does not return here.
			intent.putExtra("key_param3", arrProductList.get(m_nSelProductPos));
			intent.putExtra("key_param4", m_nPaperType);
			intent.putExtra("key_param5", m_nBrightStatus);
			startActivity(intent);
			finish();

			return;
		}
	}

    @Override
	public void onBackPressed() {
		goBack();
    }

	//돌아가기
	public void goBack() {
		// Both the Back button and the system back key route here.
		GoMainHome(5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:

				goBack();
				break;

			case R.id.btnGoNextPage:

				// Bounds check keeps the index inside the name array; the gallery move then
				// refreshes label and arrows.
				if (m_nSelProductPos < m_lstProductName.length - 1) {
					m_nSelProductPos++;
					setChangeGallery(m_nSelProductPos);
				}
				break;

			case R.id.btnGoPrevPage:

				if (m_nSelProductPos > 0) {
					m_nSelProductPos--;
					setChangeGallery(m_nSelProductPos);
				}
				break;

			case R.id.btnNext:

				// A new task per tap, since an AsyncTask instance runs only once.
				new TaskSetInfo().execute();

				break;


			case R.id.ivPaperSetting: // 색상, 용지 설정
				// Current settings are passed as booleans; the listener below copies the dialog's
				// final choices back on dismiss.
				final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(ProductSquareSelectActivity.this, m_nBrightStatus>0, m_nPaperType>0);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg1) {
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

			case R.id.txtProduct:

				// Items are listed in gallery order, so the tapped index is used directly as the
				// gallery position.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("폴라로이드 디자인 선택");
				builder.setItems(m_lstProductName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setChangeGallery(which);
					}
				});
				final AlertDialog dlg2 = builder.create();
				dlg2.show();

				break;

            case R.id.btnTab4:
				// Each tab sets the type first, because setChangeCategory reads it to choose the
				// highlight and the list.
				m_nSelProductType = TYPE_4;
                setChangeCategory();
                break;
            case R.id.btnTab5:
				m_nSelProductType = TYPE_5;
                setChangeCategory();
                break;
            case R.id.btnTab6:
				m_nSelProductType = TYPE_6;
                setChangeCategory();
                break;
            case R.id.btnTab11:
				m_nSelProductType = TYPE_11;
                setChangeCategory();
                break;
            case R.id.btnTab12:
				m_nSelProductType = TYPE_12;
                setChangeCategory();
                break;

			default:
				break;
		}
	}

	/**
	 * onPreExecute clears photoInfo and shows the wait dialog, doInBackground loads the layout,
	 * and onPostExecute checks the result before launching photo selection.
	 */
	private class TaskSetInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cleared so a result left from an earlier tap cannot pass the check after this load
			// fails.
			photoInfo = null;

			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// The downloaded layout XML is cached locally; it is downloaded only when that
				// file is missing.
				String sLocalPath = PrintSquareServerXML.getXmlLocalPath(arrProductList.get(m_nSelProductPos).getXml());
				if (!new File(sLocalPath).exists()) {
					Utils.downloadFile(arrProductList.get(m_nSelProductPos).getXml(), sLocalPath);
				}

				PrintProductPhotoInfo temp = null;
				temp = new PrintProductPhotoInfo(sLocalPath);
				photoInfo = temp;

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (waitDlg != null)
				waitDlg.dismiss();

			if (!checkResources()) {
				Toast.makeText(ProductSquareSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			if(photoInfo == null) return;

			float nMaxWidth = 0.0f;
			float nMaxHeight = 0.0f;

			ArrayList<PrintProductPhotoInfo.FrameInfo> f = photoInfo.getFrameArray();

			for (PrintProductPhotoInfo.FrameInfo info : f) {
				if(info.getWidth() > nMaxWidth) nMaxWidth = info.getWidth();
				if(info.getHeight() > nMaxHeight) nMaxHeight = info.getHeight();
			}

            if (m_nSelProductType == TYPE_4 || m_nSelProductType == TYPE_5 || m_nSelProductType == TYPE_6 || m_nSelProductType == TYPE_11) {}
			else if (m_nSelProductType == TYPE_12) {
			}

			// Clears earlier picks so photo selection starts empty.
			PhotoImageContents.selectedThumbIds.clear();

			//SelectMainActivity로 이동
			Intent intent = new Intent(ProductSquareSelectActivity.this, SelectMainActivity.class);
			// The minimum side is 100 times the number in the tab's category string, e.g. TYPE_11
			// ("S11x11") needs 1100 by 1100; 400 is the default.
			int min_width = 400;
			int min_height = 400;

            if (m_nSelProductType == TYPE_4) {
                min_width = 400;
                min_height = 400;
            }
            else if (m_nSelProductType == TYPE_5) {
                min_width = 500;
                min_height = 500;
            }
            else if (m_nSelProductType == TYPE_6) {
                min_width = 600;
                min_height = 600;
            }
            else if (m_nSelProductType == TYPE_11) {
                min_width = 1100;
                min_height = 1100;
            }
            else if (m_nSelProductType == TYPE_12) {
                min_width = 1200;
                min_height = 1200;
            }

			// One photo is requested per frame in the layout, e.g. a three-frame layout asks for
			// three images.
			intent.putExtra("IMG_COUNT", photoInfo.getFrameArray().size());
			intent.putExtra("CHANGE_PHOTO", false);
			intent.putExtra("MIN_WIDTH", min_width);
			intent.putExtra("MIN_HEIGHT", min_height);
			intent.putExtra("TYPE_PRODUCT", 3);

			startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
		}

		/**
		 * Reports whether the layout was loaded.
		 */
		public Boolean checkResources() {
			boolean bRet = true;
			if(photoInfo == null) bRet = false;

			return bRet;
		}

	}

	//카테고리별 번호 (Value)
	private String getCategoryNo(int nType) {
		String sNo = "S4x4";

        if (nType == TYPE_4) {
            sNo = "S4x4";
        }
        else if (nType == TYPE_5) {
            sNo = "S5x5";
        }
        else if (nType == TYPE_6) {
            sNo = "S6x6";
        }
		else if (nType == TYPE_11) {
			sNo = "S11x11";
		}
        else if (nType == TYPE_12) {
            sNo = "S12x12";
        }

        return sNo;
	}

	//이미지 Gallery Adapter
	public class SampleImageAdapter extends BaseAdapter {

		private ArrayList<PrintProductXmlInfo> arrImage;

		private Context context;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		private int MARGIN = 0;

		public SampleImageAdapter(Context context, ArrayList<PrintProductXmlInfo> arrImage) {
			this.context = context;
			this.arrImage = arrImage;

			options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.resetViewBeforeLoading(false).build();

			// Configures the shared ImageLoader with disc and memory caching, a weak-reference
			// memory cache and a 100 MB disc cache; setGalleryAdapter builds this adapter once per
			// activity.
			imageLoader.init(new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
					.defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache())
					.discCacheSize(100 * 1024 * 1024).build());

			// 18dp of horizontal padding on each side, converted to pixels once.
			MARGIN = Utils.convertDipToPixels(context, 18.0f);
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
			// Builds a new ImageView on each call and loads the product image into it; it fills
			// the gallery cell, with side padding spacing the neighbours.
			ImageView imageView = new ImageView(context);
			PrintProductXmlInfo info = arrImage.get(position);
			imageLoader.displayImage(info.getImg(), imageView, options);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setPadding(MARGIN, 0, MARGIN, 0);
			return imageView;
		}

	}

}
