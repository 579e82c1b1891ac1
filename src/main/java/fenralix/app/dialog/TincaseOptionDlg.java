/*
 * Lets the user confirm a tin case sticker product and choose between two finishes, tracked in
 * type as "svr" or "whi". The caller sets mCurSticker, with at least one design, and mOptionList
 * before showing the dialog. onCreate takes the first design, initDlg seeds type from it, and
 * setViewOption repaints the size, the finish checkmarks and the prices whenever type changes.
 * Apply builds a fresh StickerProductInfo in mCurSticker from the design and the chosen finish,
 * then sets mIsDirty. Close clears mIsDirty.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalFunction;

public class TincaseOptionDlg extends Dialog implements View.OnClickListener {
	public StickerProductInfo mCurSticker;
	public boolean mIsDirty = false;
	Context mContext;
	/**
	 * Defaults to "svr", and initDlg also falls back to it when the design's type is empty.
	 */
	private String type = "svr";
	public DesignInfo designInfo;
	public ArrayList<DesignInfo> mAllDesignList = new ArrayList<>();
	public ArrayList<StickerTincaseOptionInfo> mOptionList = new ArrayList<>();

	public TincaseOptionDlg() {
		super(null);
	}

	public TincaseOptionDlg(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_tincase_option_edit);
		// mCurSticker and a first design must already be present here, or onCreate fails before
		// any view is wired.
		designInfo = mCurSticker.m_DesignList.get(0);
		setCanceledOnTouchOutside(true);

		initDlg();
	}

	private void initDlg() {
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnApply).setOnClickListener(this);
		findViewById(R.id.layoutSilver).setOnClickListener(this);
		findViewById(R.id.layoutWhite).setOnClickListener(this);
		type = designInfo.type;
		if(type.equals("")){
			type = "svr";
		}
		setViewOption();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnApply:
				mIsDirty = true;

				// mCurSticker now points to a new object and the one passed in is left as it was,
				// so results must be read from this field after dismissal.
				mCurSticker = new StickerProductInfo();
				// product type code by tin case size
				switch (designInfo.category_code) {
					case "middle":
						mCurSticker.m_nProductType = 10;
						break;
					case "large":
						mCurSticker.m_nProductType = 11;
						break;
					case "small":
					default:
						mCurSticker.m_nProductType = 9;
						break;
				}

				// m_nPageCnt comes from the first option whose book_size matches the design. With
				// no match it keeps whatever a new StickerProductInfo starts with.
				if ( mOptionList != null) {
					for (int i = 0; i < mOptionList.size(); i++) {
						if (mOptionList.get(i).book_size.equals(designInfo.book_size)) {
							mCurSticker.m_nPageCnt = mOptionList.get(i).product_count;
							break;
						}
					}
				}
				// The chosen finish is written onto designInfo, which is the same object as the
				// first design of the sticker passed in.
				designInfo.type = type;
				mCurSticker.m_DesignList.clear();
				mCurSticker.m_DesignList.add(designInfo);
				mCurSticker.m_sDesign_BookContent.clear();
				mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(0).book_content);
				dismiss();
				break;
			case R.id.btnClose:
				mIsDirty = false;
				dismiss();
				break;
			case R.id.layoutSilver:
				// Tapping the finish that is already selected returns early and skips the repaint.
				if(type.equals("svr")){
					return;
				}
				type = "svr";
				setViewOption();
				break;
			case R.id.layoutWhite:
				if(type.equals("whi")){
					return;
				}
				type = "whi";
				setViewOption();
				break;
		}
	}
	private void setViewOption() {

		((TextView) findViewById(R.id.txtSize)).setText(GlobalFunction.getStickerTincaseSizeName(mCurSticker.m_nProductType));
		if ( mOptionList != null) {
			for (int i = 0; i < mOptionList.size(); i++) {
				if (mOptionList.get(i).book_size.equals(designInfo.book_size)) {
					((TextView) findViewById(R.id.txtCmSize)).setText(designInfo.book_mm);
					((TextView) findViewById(R.id.txtSize)).setText(GlobalFunction.getStickerTincaseSizeName(mCurSticker.m_nProductType));
					// A "large" design allows only "svr". The finish is forced back on both the
					// design and the dialog, and the white choice is hidden; an invisible view
					// receives no taps, so it cannot be picked.
					if(designInfo.category_code.equals("large")) {
						designInfo.type = "svr";
						type = "svr";
						findViewById(R.id.layoutWhite).setVisibility(View.INVISIBLE);
					}
					else {
						findViewById(R.id.layoutWhite).setVisibility(View.VISIBLE);
					}
				}
			}
		}
		if(type.equals("svr")) {
			((ImageView) findViewById(R.id.imageSilver)).setImageResource(R.drawable.check_on);
			((TextView) findViewById(R.id.txtSilver)).setTextColor(Color.parseColor("#222450"));
			((ImageView) findViewById(R.id.imageWhite)).setImageResource(R.drawable.check_off);
			((TextView) findViewById(R.id.txtWhite)).setTextColor(Color.parseColor("#8C8C8C"));
		}
		else if(type.equals("whi")) {
			((ImageView) findViewById(R.id.imageSilver)).setImageResource(R.drawable.check_off);
			((TextView) findViewById(R.id.txtSilver)).setTextColor(Color.parseColor("#8C8C8C"));
			((ImageView) findViewById(R.id.imageWhite)).setImageResource(R.drawable.check_on);
			((TextView) findViewById(R.id.txtWhite)).setTextColor(Color.parseColor("#222450"));
		}
		else if(type.equals("")) {
			((ImageView) findViewById(R.id.imageSilver)).setImageResource(R.drawable.check_on);
			((TextView) findViewById(R.id.txtSilver)).setTextColor(Color.parseColor("#222450"));
			((ImageView) findViewById(R.id.imageWhite)).setImageResource(R.drawable.check_off);
			((TextView) findViewById(R.id.txtWhite)).setTextColor(Color.parseColor("#8C8C8C"));
			type = "svr";
		}
		// Prices must be integer strings, or Integer.valueOf throws NumberFormatException. For
		// example, "12500" is shown as "12,500" followed by the currency suffix.
		DecimalFormat df = new DecimalFormat("#,##0");
		((TextView) findViewById(R.id.txtSellingPrice)).setText(df.format(Integer.valueOf(designInfo.m_strOriginPrice))+"원");
		((TextView) findViewById(R.id.txtDiscountPrice)).setText(df.format(Integer.valueOf(designInfo.m_strSalePrice))+"원");
		TextView txt = findViewById(R.id.txtSellingPrice);
		// Adds strike-through to the original price while keeping the view's other paint flags.
		txt.setPaintFlags(txt.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
