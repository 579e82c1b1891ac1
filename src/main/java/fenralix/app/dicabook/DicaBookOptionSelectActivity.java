/*
 * Lets the user pick a size, a cover type (hard, soft or leather), a leather colour and a page
 * count for a chosen photo book design, and shows a swipeable preview and prices for that choice.
 * onCreate reads the design, product code, cover page ranges, leather covers and design list from
 * the intent, builds the leather swatch row, and then calls setViewOption. Each selection handler
 * updates the shared selection fields (m_nSelSize, m_nSelCoverType, m_nSelLeather,
 * m_nSelPageCount, m_nProduct, m_DesignInfo) and calls setViewOption again, which rebuilds the
 * preview and re-derives m_nProduct from the cover type. MakeDicaBook packs the final selection
 * into a DicaBookInfo, starts the design editing screen and finishes this one.
 */
package fenralix.app.dicabook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class DicaBookOptionSelectActivity extends BaseActivity implements
		View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {
	//스크린명 - 인화포토북 디자인선택
	private static final String SCREEN_LABEL = "인화포토북 디자인선택";
	
	String m_strCategoryUrl;
	int m_nProduct;
	/**
	 * Cover letters indexed by m_nSelCoverType, where 0 is hard, 1 is soft and 2 is leather,
	 * matching the branches in setCoverType and addPreviewImage; the default of 1 starts on soft.
	 */
	String[] m_lstCoverType = { "H", "S", "L" };
	int m_nSelCoverType = 1;
	/**
	 * m_lstSize, m_lstSizeInch and m_lstSizeCm are parallel arrays indexed by m_nSelSize, so they
	 * must keep the same length and order.
	 */
	String[] m_lstSize = { "6x6", "8x8", "10x10", "7x5", "10x8" };
	String[] m_lstSizeInch = { "6x6 inch", "8x8 inch", "10x10 inch",
			"7x5 inch", "10x8 inch" };
	String[] m_lstSizeCm = { "15cm x 15cm", "20cm x 20cm", "25cm x 25cm",
			"17.5cm x 12.2cm", "25cm x 20cm" };
	/**
	 * Defaults to 8x8, but onCreate overwrites it with the index of the incoming product's size
	 * when that size is in the list.
	 */
	int m_nSelSize = 1;
	int m_nSelProductType = 0;
	String[] m_lstProductType;
	/**
	 * Labels for the page-count dialog, built once in onCreate from the soft-cover range of the
	 * starting size; changing the size does not rebuild them.
	 */
	String[] m_lstPageCount;
	/**
	 * Each step adds one page price to both prices and two pages to the base of 16 in
	 * MakeDicaBook.
	 */
	int m_nSelPageCount = 0;
	LinearLayout layoutLeather;
	/**
	 * Index into mLeatherCoverInfos.cover_infos, which is also the child position of the swatch in
	 * layoutLeather.
	 */
	int m_nSelLeather = 0;

	ViewFlipper viewFlipper;
	ViewFlipperAction flipperAction;
	ArrayList<CoverRange> mAllCoverRangeInfos;

	ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
	ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<CoverCrop>();

	DesignInfo m_DesignInfo;
	LeatherCover mLeatherCoverInfos;

	/**
	 * Scales each preview image to the display width minus dip2px(10) and keeps its aspect ratio;
	 * for example, with a 1080 px display, dip2px giving 30 and a 700x500 source, the result is
	 * 1050x750.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = getWindowManager().getDefaultDisplay().getWidth()
					- GlobalFunction.dip2px(DicaBookOptionSelectActivity.this,
							10.0F);

			// The float division comes first so the ratio is not truncated to an integer; only the
			// final product is cast down.
			int targetHeight = (int) ((float) targetWidth / source.getWidth()
					* source.getHeight());
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
					targetHeight, false);
			// Picasso expects the source to be recycled when a transformation returns a new
			// bitmap, but not when createScaledBitmap hands the source back unchanged.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso caches transformed images by this key, so it includes the display width
			// and the cache distinguishes target widths.
			return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dicabook_option_select);

		m_DesignInfo = (DesignInfo) getIntent().getSerializableExtra("Design");
		// Falls back to product 1 when the caller passes no "Product" extra.
		m_nProduct = getIntent().getIntExtra("Product", 1);
		// The size list starts at the product's own size (as the pro book screen does), so a cover
		// or page choice keeps it.
		for (int i = 0; i < m_lstSize.length; i++)
			if (m_lstSize[i].equals(GlobalFunction.getDicaBookSize(m_nProduct)))
				m_nSelSize = i;
		// These casts assume the caller put all the extras; a missing one makes the following
		// loops throw a NullPointerException.
		mAllCoverRangeInfos = (ArrayList<CoverRange>) getIntent()
				.getSerializableExtra("CoverRange");
		mLeatherCoverInfos = (LeatherCover) getIntent().getSerializableExtra(
				"Leather");

		m_strCategoryUrl = getIntent().getStringExtra("Category_URL");
		// The extra key has to match the one the sending screen uses, exactly as written.
		DesignInfoList mAllDesignList = (DesignInfoList) getIntent()
				.getSerializableExtra("DesingList");
		mCoverCropInfos = mAllDesignList.mCoverCropInfos;
		mAllDesignInfos = mAllDesignList.mAllDesignInfos;

		// Looks for the range whose id is "<size>^S"; for example, size "8x8" matches "8x8^S", and
		// a range "20" becomes the label "20 P". If no id matches, m_lstPageCount stays null and
		// setViewOption fails when it indexes it.
		for (int i = 0; i < mAllCoverRangeInfos.size(); i++) {
			CoverRange info = mAllCoverRangeInfos.get(i);
			if (info.id.equals(GlobalFunction.getDicaBookSize(m_nProduct) + "^"
					+ "S")) {
				m_lstPageCount = new String[info.rangeInfos.size()];
				for (int j = 0; j < info.rangeInfos.size(); j++) {
					m_lstPageCount[j] = info.rangeInfos.get(j).range + " P";
				}
			}
		}
		m_lstProductType = new String[2];

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		((TextView) findViewById(R.id.txtPage)).setOnClickListener(this);
		((Button) findViewById(R.id.btnMake)).setOnClickListener(this);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) findViewById(R.id.btnInformation)).setOnClickListener(this);
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		findViewById(R.id.layoutSize).setOnClickListener(this);

		findViewById(R.id.layoutCoverHard).setOnClickListener(this);
		findViewById(R.id.layoutCoverSoft).setOnClickListener(this);
		findViewById(R.id.layoutCoverLeather).setOnClickListener(this);

		((TextView) findViewById(R.id.txtDesign)).setText(m_DesignInfo.name);

		layoutLeather = (LinearLayout) findViewById(R.id.layoutLeathers);
		// Clears the container before inflating one swatch per leather cover, in list order.
		layoutLeather.removeAllViews();
		for (int i = 0; i < mLeatherCoverInfos.cover_infos.size(); i++) {
			final LeatherCover.Cover_Info info = mLeatherCoverInfos.cover_infos
					.get(i);
			View view = new View(this);
			LayoutInflater layoutInflaterAsRow = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflaterAsRow.inflate(R.layout.dicabook_leather_items,
					null);

			// Only the initially selected swatch, index 0, gets the "on" image; all the others
			// show "off".
			if (i == m_nSelLeather) {
				ImageView imgLeather = (ImageView) view
						.findViewById(R.id.imgLeather);
				imageLoader.displayImage(info.btn_on, imgLeather, options);
			} else {
				ImageView imgLeather = (ImageView) view
						.findViewById(R.id.imgLeather);
				imageLoader.displayImage(info.btn_off, imgLeather, options);
			}

			final LinearLayout parent = layoutLeather;
			// The tag carries the swatch index, so the shared click handler knows which cover was
			// tapped.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int selIndex = (Integer) view.getTag();
					m_nSelLeather = selIndex;

					LeatherCover.Cover_Info info = mLeatherCoverInfos.cover_infos
							.get(selIndex);

					ImageView imgLeather = (ImageView) view
							.findViewById(R.id.imgLeather);
					imageLoader.displayImage(info.btn_on, imgLeather, options);

					// Relies on child order matching cover_infos order, which holds because the
					// children were added in list order.
					for (int i = 0; i < parent.getChildCount(); i++) {
						if (selIndex != i) {
							View child = parent.getChildAt(i);
							info = mLeatherCoverInfos.cover_infos.get(i);
							imgLeather = (ImageView) child
									.findViewById(R.id.imgLeather);
							imageLoader.displayImage(info.btn_off, imgLeather,
									options);
						}
					}
					// Redraws because the leather preview image in addPreviewImage depends on
					// m_nSelLeather.
					setViewOption();
				}
			});

			layoutLeather.addView(view);
		}

		// Draws the first state once the swatches and fields are ready.
		setViewOption();
	}

	/**
	 * Redraws every option from the current fields and is called after every change.
	 * addPreviewImage must run first because it may rewrite m_nProduct, which the price lines
	 * below read.
	 */
	void setViewOption() {
		((TextView) findViewById(R.id.txtDetailTitle)).setText(m_DesignInfo.name);
		addPreviewImage();

		((TextView) findViewById(R.id.txtInchSize)).setText(m_lstSizeInch[m_nSelSize]);
		((TextView) findViewById(R.id.txtCmSize)).setText(m_lstSizeCm[m_nSelSize]);

		// cover type
		setCoverType();

		((TextView) findViewById(R.id.txtPage)).setText(m_lstPageCount[m_nSelPageCount] + "ages");

		// The price is the base price plus the page step times the per-page price; for example, a
		// base of 30000, step 2 and a page price of 1000 give 32000, shown as "32,000원".
		int nSellingPrice = GlobalFunction.getDicaBookSellingPrice(this, m_nProduct) + 1 * m_nSelPageCount * GlobalFunction.getDicaBookPagePrice(this, m_nProduct);
		int nPrice = GlobalFunction.getDicaBookPrice(this, m_nProduct) + 1 * m_nSelPageCount * GlobalFunction.getDicaBookPagePrice(this, m_nProduct);
		DecimalFormat df = new DecimalFormat("#,##0");

		TextView txtSellingPrice = (TextView) findViewById(R.id.txtSellingPrice);
		txtSellingPrice.setText(df.format(nSellingPrice) + "원");
		// ORing the flag in keeps the view's existing paint flags and adds a strike-through to the
		// list price.
		txtSellingPrice.setPaintFlags(txtSellingPrice.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView) findViewById(R.id.txtDiscountPrice)).setText(df
				.format(nPrice) + "원");

		// Greys the make button when no cover type is selected, matching the check in
		// MakeDicaBook.
		if (m_nSelCoverType == -1)
			((Button) findViewById(R.id.btnMake)).setBackgroundColor(Color
					.parseColor("#9c9c9c"));
		else
			((Button) findViewById(R.id.btnMake)).setBackgroundColor(Color
					.parseColor("#222450"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layoutSize:
			// The dialog is reused as a generic list picker; the chosen index comes back in
			// mSelMonth.
			SelStartMonthDlg dlg = new SelStartMonthDlg(this, m_lstSizeInch,
					m_nSelSize);
			dlg.title = "사이즈 선택";
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
					// Only a changed selection updates state; dismissing without a change leaves
					// everything as it was.
					if (dlg.mIsDirty) {
						m_nSelSize = dlg.mSelMonth;
						// The product code is looked up from "<size>^<cover letter>", for example
						// "10x10^H".
						m_nProduct = GlobalFunction
								.getDicaBookProduct(m_lstSize[m_nSelSize] + "^"
										+ m_lstCoverType[m_nSelCoverType]);

						// Switches to the design in the same category with the same book_content
						// that supports the new size. Leather matches on size alone, the other
						// types on "size^type". If nothing matches, the current design is kept.
						for (DesignInfo info : mAllDesignInfos) {
							if (!m_DesignInfo.category_code
									.equals(info.category_code)) {
								continue;
							}

							if (GlobalFunction.getDicaBookType(m_nProduct)
									.equals("L")) {
								if (info.design_select
										.contains(GlobalFunction
												.getDicaBookSize(m_nProduct))
										&& info.book_content
												.equals(m_DesignInfo.book_content)) {
									m_DesignInfo = info;
									break;
								}
							} else {
								if (info.design_select
										.contains(GlobalFunction
												.getDicaBookSize(m_nProduct)
												+ "^"
												+ GlobalFunction
														.getDicaBookType(m_nProduct))
										&& info.book_content
												.equals(m_DesignInfo.book_content)) {
									m_DesignInfo = info;
									break;
								}
							}
						}

						setViewOption();
					}
				}
			});
			break;
		case R.id.txtPage:
			// Reuses the dlg variable for the page-count picker.
			dlg = new SelStartMonthDlg(this, m_lstPageCount, m_nSelPageCount);
			dlg.title = "페이지수 선택";
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
					if (dlg.mIsDirty) {
						m_nSelPageCount = dlg.mSelMonth;
						setViewOption();
					}
				}
			});
			break;
		case R.id.layoutCoverHard:
		case R.id.layoutCoverSoft:
		case R.id.layoutCoverLeather:
			// Maps the tapped layout to the cover index used across the screen.
			if (view.getId() == R.id.layoutCoverHard)
				m_nSelCoverType = 0;
			else if (view.getId() == R.id.layoutCoverSoft)
				m_nSelCoverType = 1;
			else
				m_nSelCoverType = 2;

			m_nProduct = GlobalFunction.getDicaBookProduct(m_lstSize[m_nSelSize]
					+ "^" + m_lstCoverType[m_nSelCoverType]);

			// Same lookup as after a size change, except that it always matches on "size^type",
			// even for leather.
			for (DesignInfo info : mAllDesignInfos) {
				if (!m_DesignInfo.category_code.equals(info.category_code)) {
					continue;
				}
				if (!info.design_select.contains(GlobalFunction
						.getDicaBookSize(m_nProduct)
						+ "^"
						+ GlobalFunction.getDicaBookType(m_nProduct))) {
					continue;
				}
				if (!info.book_content.equals(m_DesignInfo.book_content)) {
					continue;
				}
				m_DesignInfo = info;
				break;
			}
			setViewOption();
			break;

		case R.id.btnGoPrevPage:
			// flipperAction is created in addPreviewImage, which has already run from onCreate
			// before any button can be tapped.
			flipperAction.prev();
			break;
		case R.id.btnGoNextPage:
			flipperAction.next();
			break;
		case R.id.btnInformation:
			// Opens the product information page for the category URL passed in by the caller.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("TITLE", "상품안내");
			intent.putExtra("URL", m_strCategoryUrl);
			startActivity(intent);
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnMake:
			MakeDicaBook();
			break;
		default:
			break;

		}
	}

	public void MakeDicaBook() {

		if(m_nSelCoverType == -1) {
			Toast.makeText(this, "커버를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		//디카북을 만든다
		DicaBookInfo info = new DicaBookInfo();
		// m_nProduct here is the code that the last setViewOption derived from the size and cover
		// type.
		info.m_nProductType = m_nProduct;

		info.m_Design = m_DesignInfo;
		info.m_LeatherCover = mLeatherCoverInfos;
		info.m_sDesign_BookContent = m_DesignInfo.book_content;

		// The same design serves as both the body design and the cover design.
		info.m_CoverDesign = m_DesignInfo;
		info.m_sCoverDesign_BookContent = m_DesignInfo.book_content;

		info.m_nLeatherType = m_nSelLeather;
		// The leather fields are filled from the swatch selection whatever the cover type is.
		info.m_sLeatherName = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).name;
		info.m_sLeatherCode = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).code;
		info.m_sLeatherCompose = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).compose;

		// For example, step 2 gives 16 + 4 = 20 pages.
		info.m_nPageCnt = 16 + m_nSelPageCount * 2;
		info.mCoverCropInfos = mCoverCropInfos;

		Intent intent = new Intent(this, DicaBookDesignUpdateActivity.class);
		intent.putExtra("DicaBook", info);
		startActivity(intent);

		// Finishing removes this screen from the stack, and passing 0, 0 turns off the transition
		// animation.
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back starts the design selection screen again, then finishes this one without animation.
		Intent intent = new Intent(DicaBookOptionSelectActivity.this,
				DicaBookDesignSelectActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Rebuilds the flipper with the cover image first, then each non-cover page thumbnail taken
	 * from the server's preview folder.
	 */
	private void addPreviewImage() {
		ArrayList<String> lstImgPaths = new ArrayList<String>();

		//커버미리보기 이미지 설정
		if (m_nSelCoverType == 2) {
			// Keeps the current size but forces the type letter to match the selected cover, so
			// m_nProduct stays consistent with m_nSelCoverType.
			m_nProduct = GlobalFunction
					.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct) + "^" + "L");
	
			((RelativeLayout) findViewById(R.id.layoutCoverKind)).setVisibility(View.VISIBLE);
			LeatherCover.Cover_Info info = mLeatherCoverInfos.cover_infos.get(m_nSelLeather);

			// Uses the first size entry whose size text contains the product size; if none does,
			// no cover image is added and the preview starts at the inner pages.
			for (LeatherCover.Size_Info size_info : info.size_infos) {
				if (!size_info.size.contains(GlobalFunction.getDicaBookSize(m_nProduct)))
					continue;
				lstImgPaths.add(size_info.thumb);
				break;
			}
		} else {
			((RelativeLayout) findViewById(R.id.layoutCoverKind)).setVisibility(View.GONE);
			if (m_nSelCoverType == 0) {
				m_nProduct = GlobalFunction
						.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct)	+ "^" + "H");
				lstImgPaths.add(m_DesignInfo.hard_img); 
			}  else {
				m_nProduct = GlobalFunction
						.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct)	+ "^" + "S");
				lstImgPaths.add(m_DesignInfo.soft_img);
			}
		}
		
		// Items of type "cover" are skipped because the cover image is already at position 0.
		for (int i = 0; i < m_DesignInfo.items.size(); i++) {
			if(m_DesignInfo.items.get(i).type.equals("cover"))
				continue;
			
			lstImgPaths.add(Utils.getServer(this) + "download/dicabook_v2/preview/" + m_DesignInfo.items.get(i).thumb);
		}

		// Old pages are removed because this runs on every redraw.
		viewFlipper.removeAllViews();
		for (int i = 0; i < lstImgPaths.size(); i++) {
			View view = new View(this);
			LayoutInflater layoutInflaterAsRow = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflaterAsRow.inflate(R.layout.dicabook_preview_node,
					null);

			ImageView imgPreview = (ImageView) view
					.findViewById(R.id.imgPreview);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imgPreview.setLayoutParams(lp);

			viewFlipper.addView(view);

			Picasso.get().load(lstImgPaths.get(i)).transform(transformation)
					.into(imgPreview);
			
			imgPreview.setAdjustViewBounds(true);
			// Every page except the first, the cover, gets a grey border.
			if (i != 0)
				imgPreview.setBackgroundResource(R.drawable.bg_rect_border_gray);
		}

		// A new flipper action is created for each rebuild and bound to the new children.
		flipperAction = new ViewFlipperAction(this, viewFlipper);
		viewFlipper.setOnTouchListener(flipperAction);
	}

	/**
	 * Highlights exactly one of the three cover options and resets the other two to the unselected
	 * colour.
	 */
	private void setCoverType() {
		if (m_nSelCoverType == 0) {
			findViewById(R.id.imgPhotoHardChecked).setVisibility(View.VISIBLE);
			findViewById(R.id.imgTextHardChecked).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtHardCovertype))
					.setTextColor(Color.parseColor("#5DC2E8"));
		} else {
			findViewById(R.id.imgPhotoHardChecked).setVisibility(View.GONE);
			findViewById(R.id.imgTextHardChecked).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtHardCovertype))
					.setTextColor(Color.parseColor("#262626"));
		}
		if (m_nSelCoverType == 1) {
			findViewById(R.id.imgPhotoSoftChecked).setVisibility(View.VISIBLE);
			findViewById(R.id.imgTextSoftChecked).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtSoftCovertype))
					.setTextColor(Color.parseColor("#5DC2E8"));
		} else {
			findViewById(R.id.imgPhotoSoftChecked).setVisibility(View.GONE);
			findViewById(R.id.imgTextSoftChecked).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtSoftCovertype))
					.setTextColor(Color.parseColor("#262626"));
		}
		if (m_nSelCoverType == 2) {
			findViewById(R.id.imgPhotoLeatherChecked).setVisibility(
					View.VISIBLE);
			findViewById(R.id.imgTextLeatherChecked).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.txtLeatherCovertype))
					.setTextColor(Color.parseColor("#5DC2E8"));
		} else {
			findViewById(R.id.imgPhotoLeatherChecked).setVisibility(View.GONE);
			findViewById(R.id.imgTextLeatherChecked).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtLeatherCovertype))
					.setTextColor(Color.parseColor("#262626"));
		}
	}

	/**
	 * Flip events need no handling on this screen.
	 */
	@Override
	public void onFlipperActionCallback(int nId) {
	}
}
