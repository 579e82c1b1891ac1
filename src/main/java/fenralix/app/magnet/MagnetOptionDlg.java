/*
 * Lets the user switch the size of a magnet sticker's current design and see that size's list and
 * sale price, then commits the choice to the sticker. Callers must assign mCurSticker,
 * mAllDesignList and mCategoryList before the dialog is shown, because onCreate reads them.
 * Picking a size swaps designInfo for a design that offers that size and has the same
 * book_content. Apply runs a background task that fetches the design's layout XML if it is not
 * already stored locally. It then rewrites the sticker's design lists, sets mIsDirty and dismisses
 * the dialog.
 */
package fenralix.app.magnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.simplebook.SelOptionSizeDlg;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MagnetOptionDlg extends Dialog implements View.OnClickListener {

	/**
	 * Must be set before show(); onCreate takes its first design as the starting selection, and
	 * apply replaces its design list.
	 */
	public StickerProductInfo mCurSticker = null;
	/**
	 * Becomes true only after apply finishes; close sets it false, so callers can read it after
	 * dismissal.
	 */
	public boolean mIsDirty = false;
	public ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();
	public ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<DesignCategoryInfo>();
	public DesignInfo designInfo;
	Context mContext;
	String[] mListSize;
	/**
	 * Index into mListSize and mCategoryList; it stays 0 when no category code matches the
	 * starting design.
	 */
	int m_nSelSize = 0;

	public MagnetOptionDlg(){
		super((Context)null);
	}

	public MagnetOptionDlg(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.dlg_magnet_option);

		// Precondition: the sticker's design list is not empty.
		designInfo = mCurSticker.m_DesignList.get(0);
		// One label per category, e.g. a code of 7 gives "7cm"; if several codes match, the last
		// one sets m_nSelSize.
		mListSize = new String[mCategoryList.size()];
		for(int i = 0; i < mCategoryList.size(); i++){
			mListSize[i] = mCategoryList.get(i).code + "cm";
			if(designInfo.category_code.equals(mCategoryList.get(i).code))
				m_nSelSize = i;
		}

		setCanceledOnTouchOutside(true);

		// Runs after setContentView because initDlg and setViewOption look up views in the
		// inflated layout.
		initDlg();
	}

	private void initDlg(){
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnApply).setOnClickListener(this);
		findViewById(R.id.btnSize).setOnClickListener(this);
		setViewOption();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnClose:
				mIsDirty = false;
				this.dismiss();
				break;
			case R.id.btnApply:
				// A new task is created on each tap, since an AsyncTask can execute only once; the
				// sticker changes only when the task finishes.
				downloadXml xml = new downloadXml();
				xml.execute();
				break;
			case R.id.btnSize: {
				SelOptionSizeDlg dlg = new SelOptionSizeDlg(mContext, mListSize, m_nSelSize);
				dlg.title = "사이즈 선택";
				dlg.show();
				// Runs after the picker closes; only a confirmed, different index changes the
				// selection.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						SelOptionSizeDlg dlg = (SelOptionSizeDlg) dialog;
						if (dlg.mIsDirty){
							if(m_nSelSize == dlg.mSelMonth)
								return;
							m_nSelSize = dlg.mSelMonth;
							DesignCategoryInfo selCategoryInfo = mCategoryList.get(m_nSelSize);
							// Takes the first design whose caret-separated book_size holds the
							// chosen code and whose content matches, e.g. "5^7^10" matches code
							// "7"; with no match designInfo is left as it was.
							for (DesignInfo design : mAllDesignList){
								String[] sizelist = design.book_size.split("\\^");
								Boolean matchSize = false;		// 같은 size가 있는지 확인
								for(String size : sizelist){
									if(size.equals(selCategoryInfo.code))
										matchSize = true;
								}

								if(matchSize && design.book_content.equals(designInfo.book_content)){
									designInfo = design;
									// Writes the code into the shared DesignInfo object from
									// mAllDesignList, so setViewOption finds the price for that
									// size.
									designInfo.category_code = selCategoryInfo.code;
									break;
								}
							}

							setViewOption();
						}
					}
				});
			}
	}
	}

	private class downloadXml extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(mContext);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String path = GlobalConst.LOCAL_MAGNET_XML_DIR;
			GlobalFunction.MakeDirectory(path);
			// Assumes the design has at least one item; only the first item's layout XML is
			// fetched.
			String filename = designInfo.items.get(0).layout_xml;
			String xmlpath = path + filename;
			String xmlPath = Utils.getServer(mContext) + "/download/magnet_s1/xml/" + filename;

			File f = new File(xmlpath);

			// Downloads only when the name is non-empty, the resolved file stays under the XML
			// directory, and no copy exists yet; an existing file is reused.
			if(filename != null && isInsideDir(path, f) && (!filename.isEmpty() && !f.exists())){
				Utils.downloadFile(xmlPath, xmlpath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissal is guarded, and an IllegalArgumentException from a detached window is
			// ignored so the commit below still runs.
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				};
			}
			// The commit runs whether or not the download succeeded, and reduces the sticker to
			// one page with this single design.
			mIsDirty = true;
			mCurSticker.m_nPageCnt = 1;
			mCurSticker.m_DesignList.clear();
			mCurSticker.m_DesignList.add(designInfo);

			// Keeps the content list matched one-to-one with the single remaining design.
			mCurSticker.m_sDesign_BookContent.clear();
			mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(0).book_content);
			MagnetOptionDlg.this.dismiss();
		}
	}

	/**
	 * Canonical paths resolve ".." and links; the trailing separator stops a sibling like
	 * "/x/xml2/f" passing for base "/x/xml"; any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Refreshes the size label and, when a category matches designInfo's code, both prices; the
	 * last matching category wins because the loop never breaks.
	 */
	private void setViewOption(){
		((TextView) findViewById(R.id.txtSize)).setText(designInfo.category_code + "cm");

		// Groups thousands, e.g. "12000" is shown as "12,000"; a price that is not an integer
		// makes Integer.valueOf throw.
		DecimalFormat numberFormat = new DecimalFormat("#,##0");
		DesignCategoryInfo designCategoryInfo = null;
		for(DesignCategoryInfo info : mCategoryList) {
			if (info.code.equals(designInfo.category_code)) {
				designCategoryInfo = info;
			}
		}

		if(designCategoryInfo != null) {
			((TextView) findViewById(R.id.txtSellingPrice)).setText(numberFormat.format(Integer.valueOf(designCategoryInfo.product_origin_price)) + "원");
			((TextView) findViewById(R.id.txtDiscountPrice)).setText(numberFormat.format(Integer.valueOf(designCategoryInfo.product_sale_price)) + "원");
		}

		TextView SellingPrice = (TextView) findViewById(R.id.txtSellingPrice);
		// OR-ing keeps the view's other paint flags, so calling this again on each size change has
		// no added effect.
		SellingPrice.setPaintFlags(SellingPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
