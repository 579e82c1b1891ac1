/*
 * Lets the user change a photo book's cover kind (hard, soft, leather/fabric), its size and its
 * title, then returns the edited DicaBookInfo to the caller. onCreate builds the size choices from
 * the book's design items, and setViewOption redraws the labels and recomputes the pending product
 * code each time a choice changes. On Apply the pending product code is compared with the book's
 * own product type: an unchanged product returns at once, a leather target rebuilds the cover page
 * in place, and a hard or soft target runs downloadXml, which fetches the cover files and returns
 * when it finishes. Page 0 of the static DicaBookEditActivity.mPageListTemplate is read and
 * replaced here, so that list must already hold the cover page.
 */
package fenralix.app.dicabook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the title input screen, checked again in onActivityResult.
	 */
	public static int REQ_CODE_INPUT_TITLE = 11;
	
	/**
	 * Index order matters: getProduct maps cover index 0, 1 and 2 to the type codes "H", "S" and
	 * "L", and onCreate picks the index from the current type in the same order.
	 */
	String[] m_lstCover = {"하드커버","소프트 커버","레더/패브릭 커버"};
	/**
	 * Size labels offered for the current cover kind, in design-item order; m_nSelSizeCount
	 * indexes into it.
	 */
	String[] m_lstSizeCount;
	/**
	 * Starts as the book's product type and is overwritten by setViewOption with the product for
	 * the pending cover and size, so it differs from mCurDicaBook.m_nProductType only once the
	 * user has picked something new.
	 */
	int m_nProduct;
	int m_nSelCover = 0;
	int m_nSelSizeCount = 0;
	/**
	 * Position of the title text frame inside the cover page template; it is 0 until a frame with
	 * the title id is found.
	 */
	int m_nTitleIdx = 0;
	String m_sTitle;
	DicaBookInfo	mCurDicaBook;
	Button btnApply, btnCancel, btnTitle, btnMaker;
	TextView txtCover, txtPaper, txtSize, txtComment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newphotobooksetting);

		Intent intent = getIntent();
		// The caller must supply the book under the "DicaBook" extra; a null here fails on the
		// next line.
		mCurDicaBook = (DicaBookInfo)intent.getSerializableExtra("DicaBook");
		
		m_nProduct = mCurDicaBook.m_nProductType;
		
		//선택 가능한 사이즈 목록
		ArrayList<String> arrSizeCount = new ArrayList<String>();
		arrSizeCount.clear();
		
		// Hard and soft books take their size choices from m_CoverDesign cover items whose product
		// has the same squareness and type as the current one, while leather books take them from
		// m_Design items of hard type.
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){
			m_nSelCover = 0;
				for (int i = 0; i < mCurDicaBook.m_CoverDesign.items.size(); i++) {
					DesignInfo.ConfigItemInfo item = mCurDicaBook.m_CoverDesign.items.get(i);
					if(item.type.equals("cover")){
						int product = GlobalFunction.getDicaBookProduct(item.size);
						if(GlobalFunction.isDicaBookSquare(m_nProduct) == GlobalFunction.isDicaBookSquare(product) && GlobalFunction.getDicaBookType(m_nProduct) == GlobalFunction.getDicaBookType(product)){
							arrSizeCount.add(GlobalFunction.getDicaBookSize(product));
						}
					}
				}
		}else if(GlobalFunction.getDicaBookType(m_nProduct).equals("S")){
			m_nSelCover = 1;
			
			for (int i = 0; i < mCurDicaBook.m_CoverDesign.items.size(); i++) {
				DesignInfo.ConfigItemInfo item = mCurDicaBook.m_CoverDesign.items.get(i);
				if(item.type.equals("cover")){
					int product = GlobalFunction.getDicaBookProduct(item.size);
					if(GlobalFunction.isDicaBookSquare(m_nProduct) == GlobalFunction.isDicaBookSquare(product) && GlobalFunction.getDicaBookType(m_nProduct) == GlobalFunction.getDicaBookType(product)){
						arrSizeCount.add(GlobalFunction.getDicaBookSize(product));
					}
				}
			}
		}else{
			m_nSelCover = 2;
			
			for (int i = 0; i < mCurDicaBook.m_Design.items.size(); i++) {
				DesignInfo.ConfigItemInfo item = mCurDicaBook.m_Design.items.get(i);
				if(item.type.equals("cover")){
					int product = GlobalFunction.getDicaBookProduct(item.size);
					if(GlobalFunction.isDicaBookSquare(m_nProduct) == GlobalFunction.isDicaBookSquare(product) && GlobalFunction.getDicaBookType(product).equals("H")){
						arrSizeCount.add(GlobalFunction.getDicaBookSize(product));
					}
				}
			}
		}
		// Copies the list into an array so the selection dialog and getProduct can index it
		// directly.
		m_lstSizeCount = new String[arrSizeCount.size()];
		for (int i = 0; i < arrSizeCount.size(); i++) {
			m_lstSizeCount[i] = arrSizeCount.get(i);
		}
		
		// Preselects the current product's size; if no entry matches, the selection stays at index
		// 0.
		for (int i = 0; i < m_lstSizeCount.length; i++) {
			String Count = GlobalFunction.getDicaBookSize(m_nProduct);
			if(Count.equals(m_lstSizeCount[i])){
				m_nSelSizeCount = i;
				break;
			}
		}
		
		btnApply = (Button)findViewById(R.id.btnApply);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnTitle = (Button)findViewById(R.id.btnInputTitle);
		btnMaker = (Button)findViewById(R.id.btnInputMaker);
		txtCover = (TextView)findViewById(R.id.txtCover);
		txtPaper = (TextView)findViewById(R.id.txtPaper);
		txtSize = (TextView)findViewById(R.id.txtSize);
		txtComment = (TextView)findViewById(R.id.txtComment);
		
		((RelativeLayout)findViewById(R.id.layoutCover)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.layoutMaker)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.layoutPaper)).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.txtDetailTitle)).setText("인화포토북설정");
		
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnTitle.setOnClickListener(this);
		btnMaker.setOnClickListener(this);
		txtCover.setOnClickListener(this);
		txtPaper.setOnClickListener(this);
		txtSize.setOnClickListener(this);
		txtComment.setOnClickListener(this);
		
		// Only leather books seed the title from the book itself; for other types it is taken from
		// the cover template below.
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("L")){
			m_sTitle = mCurDicaBook.m_sTitle;
		}
		
		// A text frame with id "book_textbox_seneca" on the cover page overrides the title, and
		// its index is kept for writing the title back on Apply.
		for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++) {
			if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")){
				m_nTitleIdx = i;
				m_sTitle = DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text;
				break;
			}
		}

		// Must run after the size array and the views exist, since it indexes m_lstSizeCount and
		// sets the text views.
		setViewOption();
	}

	void setViewOption(){
		// An empty or null title shows a hint in place of the title.
		if(m_sTitle == null || m_sTitle.equals("")){
			((TextView)findViewById(R.id.txtTitle)).setText("25자 입력가능,하드커버/장바구니적용");
		}else{
			((TextView)findViewById(R.id.txtTitle)).setText(m_sTitle);
		}
		txtCover.setText(m_lstCover[m_nSelCover]);
		txtSize.setText(m_lstSizeCount[m_nSelSizeCount]);
		
		// Recomputed on every redraw, so m_nProduct always reflects the current cover and size
		// selections.
		m_nProduct = getProduct(m_nProduct, m_nSelCover);
		
		String comment = "선택하신 인화포토북은 ";
		comment += GlobalFunction.getDicaBookSize(m_nProduct);
		comment += " Inch ";
		
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){
			comment += "하드커버 ";
		}else if(GlobalFunction.getDicaBookType(m_nProduct).equals("S")){
			comment += "소프트커버 ";
		}else{
			comment += "레더/패브릭커버 ";
		}
		comment += mCurDicaBook.m_nPageCnt+"페이지이며, 가격은 ";
		// Price is the base price plus the page price for every two pages beyond 16; for example a
		// 24-page book adds page price times 8 / 2, that is four page prices.
		comment += new DecimalFormat("#,##0").format(GlobalFunction.getDicaBookPrice(this, m_nProduct) + GlobalFunction.getDicaBookPagePrice(this, m_nProduct)*(mCurDicaBook.m_nPageCnt-16)/2);
		comment += "원입니다.";
		
		txtComment.setText(comment);
	}
	
	@Override
	public void onBackPressed()
	{   
		// Cancel and the back key both return without a result book.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnApply:
			// The title is written to the book before any branch, so it is saved even when only
			// the title changed.
			mCurDicaBook.m_sTitle = m_sTitle;
			// A different product means the cover kind or size changed and the cover page must be
			// rebuilt.
			if(m_nProduct != mCurDicaBook.m_nProductType){
				// For a hard or soft target, the matching cover item is the one whose size equals
				// the new product's code; if none matches, nothing starts and the screen stays
				// open.
				if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){
					if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
						for (DesignInfo.ConfigItemInfo item : mCurDicaBook.m_CoverDesign.items) {
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}else if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("S")){
						for (DesignInfo.ConfigItemInfo item : mCurDicaBook.m_CoverDesign.items) {
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}else{
						// Leaving a leather cover clears the stored title before the new cover is
						// loaded.
						mCurDicaBook.m_sTitle = "";
						for (DesignInfo.ConfigItemInfo item : mCurDicaBook.m_Design.items) {
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}
				}else if(GlobalFunction.getDicaBookType(m_nProduct).equals("S")){
					if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
						for (DesignInfo.ConfigItemInfo item : mCurDicaBook.m_CoverDesign.items) {
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}else if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("S")){
						for (DesignInfo.ConfigItemInfo item : mCurDicaBook.m_CoverDesign.items) {
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}else{
						mCurDicaBook.m_sTitle = "";
						for (DesignInfo.ConfigItemInfo item : mCurDicaBook.m_Design.items) {
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}
				}else{
					// For a leather target the first cover entry of m_LeatherCover becomes the
					// selection, so that list must not be empty.
					mCurDicaBook.m_nLeatherType = 0;
					mCurDicaBook.m_sLeatherCode = mCurDicaBook.m_LeatherCover.cover_infos.get(0).code;
					mCurDicaBook.m_sLeatherName = mCurDicaBook.m_LeatherCover.cover_infos.get(0).name;
					mCurDicaBook.m_sLeatherCompose = mCurDicaBook.m_LeatherCover.cover_infos.get(0).compose;
					
					// Builds a fresh cover template for the new product and stores it both in the
					// shared editor list and, as a copy, in the book's page list.
					DicaBookPageTemplate _temp = new DicaBookPageTemplate(this, 1, m_nProduct, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, mCurDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose, false, mCurDicaBook.m_nVersion);
					DicaBookEditActivity.mPageListTemplate.set(0, _temp);
					mCurDicaBook.m_vtPageList.set(0, _temp.clonePage());
					
					// Photos placed on the old cover page are dropped because the new cover
					// template has different frames.
					mCurDicaBook.m_lstPhotoFiles.get(0).clear();

					// Every page template gets the new leather code and compose value, not only
					// the cover.
					for (DicaBookPageTemplate item : DicaBookEditActivity.mPageListTemplate) {
						item.mLeatherCode = mCurDicaBook.m_sLeatherCode;
						item.mLeatherCompose = mCurDicaBook.m_sLeatherCompose;
					}
					
					// Takes the background XML of the first size entry whose size text contains
					// the new size label.
					for (int j = 0; j < mCurDicaBook.m_LeatherCover.cover_infos.get(0).size_infos.size(); j++) {
						LeatherCover.Size_Info t = mCurDicaBook.m_LeatherCover.cover_infos.get(0).size_infos.get(j);
						if(t.size.contains(GlobalFunction.getDicaBookSize(m_nProduct))){
							DicaBookEditActivity.mPageListTemplate.get(0).backgroundXml = t.xml;
							break;
						}
					}
					
					// Square books use the fixed "_10x10" image name; others use the size label,
					// giving "leather_cover_<color>_<size>.jpg".
					if(GlobalFunction.isDicaBookSquare(m_nProduct)){
						DicaBookEditActivity.mPageListTemplate.get(0).mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mCurDicaBook.m_sLeatherCode) + "_10x10.jpg";
					}else{
						DicaBookEditActivity.mPageListTemplate.get(0).mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mCurDicaBook.m_sLeatherCode) + "_" + GlobalFunction.getDicaBookSize(m_nProduct) + ".jpg";
					}
					mCurDicaBook.m_nProductType = m_nProduct;
					
					Intent intent = new Intent();
					intent.putExtra("DicaBook", mCurDicaBook);
					intent.putExtra("SizeChange", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}else{
				// With no product change, the title is written into the cover's title frame for
				// hard and soft books; leather books keep it only in m_sTitle.
				if(GlobalFunction.getDicaBookType(m_nProduct).equals("H") || GlobalFunction.getDicaBookType(m_nProduct).equals("S")){
					DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle;
				}
				
				Intent intent = new Intent();
				intent.putExtra("DicaBook", mCurDicaBook);
				intent.putExtra("SizeChange", false);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		case R.id.btnCancel:
			onBackPressed();
			break;
		case R.id.btnInputTitle:
			{
				Intent intent = new Intent(this, InputTextLandActivity.class);

				// Hard covers also pass the title frame's font, size, alignment and color, so
				// m_nTitleIdx must point at a valid frame on page 0.
				if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
				
					intent.putExtra("isTitle", true);
					intent.putExtra("idx", m_nTitleIdx);
					intent.putExtra("strText", m_sTitle);
					intent.putExtra("strFont", DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mFontName);
					intent.putExtra("fontSize", DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mFontSize);
					// Alignment is sent as a code: CENTER is 0, LEFT is 1, anything else is 2.
					if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mTextAlign == Paint.Align.CENTER)
						intent.putExtra("textAlign", 0);
					else if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mTextAlign == Paint.Align.LEFT)
						intent.putExtra("textAlign", 1);
					else
						intent.putExtra("textAlign", 2);
					intent.putExtra("fontColor", Color.rgb(
							DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorR, 
							DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorG, 
							DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorB
						));
					
				}else{
					intent.putExtra("isTitle", true);
					intent.putExtra("strText", m_sTitle);
				}

				startActivityForResult(intent, REQ_CODE_INPUT_TITLE);
			}
			break;
		case R.id.txtCover:
			
			{
				// SelStartMonthDlg serves here as a generic list picker, given the labels and the
				// current index.
				SelStartMonthDlg _dlg = new SelStartMonthDlg(DicaBookSettingActivity.this, m_lstCover, m_nSelCover);
				_dlg.title = "커버 변경";
				_dlg.show();
				_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						SelStartMonthDlg _dlg = (SelStartMonthDlg)dialog;
						// Only a changed choice updates the index and redraws; a plain dismissal
						// keeps the old selection.
						if (_dlg.mIsDirty) {
							m_nSelCover = _dlg.mSelMonth;
							setViewOption();
						}
					}
				});
			}
			
			break;
		case R.id.txtSize:
			{
				SelStartMonthDlg _dlg = new SelStartMonthDlg(DicaBookSettingActivity.this, m_lstSizeCount, m_nSelSizeCount);
				_dlg.title = "사이즈 변경";
				_dlg.show();
				_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						SelStartMonthDlg _dlg = (SelStartMonthDlg)dialog;
						if (_dlg.mIsDirty) {
							m_nSelSizeCount = _dlg.mSelMonth;
							setViewOption();
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * The result depends only on the cover index and the selected size label, not on srcProduct;
	 * for example cover index 1 turns the selected label into the key "<label>^S".
	 */
	int getProduct(int srcProduct, int cover){
		int product = 0;
		String type;
		if(cover == 0){
			type = "H";
		}else if(cover == 1){
			type = "S";
		}else{
			type = "L";
		}
	
		product = GlobalFunction.getDicaBookProduct(m_lstSizeCount[m_nSelSizeCount]+"^"+type);
		
		return product;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results without OK or from other requests are ignored, so a cancelled title input keeps
		// the old title.
		if(resultCode == RESULT_OK && requestCode == DicaBookSettingActivity.REQ_CODE_INPUT_TITLE){
			m_nTitleIdx = intent.getIntExtra("idx", 0);
			m_sTitle = intent.getStringExtra("title");
			setViewOption();
		}
	}
	
	/**
	 * Fetches the files a new hard or soft cover needs, then rebuilds the cover page and returns
	 * the book to the caller.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;
		DesignInfo.ConfigItemInfo selectItem;
		
		public downloadXml(DesignInfo.ConfigItemInfo item){
			selectItem = item;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(DicaBookSettingActivity.this);
			// The wait dialog cannot be dismissed by the user, which blocks further taps until
			// onPostExecute closes it.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// Each file is downloaded only when its name is not empty and no local copy exists, so
			// repeated runs reuse cached files.
			String backgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String layoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
			String decoPath = GlobalConst.DICABOOK_DECO_PATH;
			
			GlobalFunction.MakeDirectory(decoPath);
			
			String backgroundURL = Utils.getServer(DicaBookSettingActivity.this) + "download/dicabook_v2/background/";
			String layoutURL = Utils.getServer(DicaBookSettingActivity.this) + "download/dicabook_v2/layout/";
			String decoURL = Utils.getServer(DicaBookSettingActivity.this) + "download/dicabook_v2/deco/";
			
			String background_xml = selectItem.background_xml;
			
			File background = new File(backgroundPath+background_xml);
			
			if(!background_xml.isEmpty() && !background.exists()){
				Utils.downloadFile(backgroundURL+background_xml, backgroundPath + background_xml);
			}
			
			String layout_xml = selectItem.layout_xml;
			
			File layout = new File(layoutPath+layout_xml);
			
			if(!layout_xml.isEmpty() && !layout.exists()){
				Utils.downloadFile(layoutURL+layout_xml, layoutPath + layout_xml);
			}
			
			String deco_xml = selectItem.deco_xml;
			
			File deco = new File(layoutPath+deco_xml);
			
			if(!deco_xml.isEmpty() && !deco.exists()){
				Utils.downloadFile(layoutURL+deco_xml, layoutPath + deco_xml);
			}
			
			String thumb = selectItem.thumb;
			
			File thumbf = new File(layoutPath+thumb);
			
			if(!thumb.isEmpty() && !thumbf.exists()){
				Utils.downloadFile(layoutURL+thumb, layoutPath + thumb);
			}
			
			// The new template can only be built after its layout and background XML files are in
			// place, which is why the downloads above come first.
			DicaBookPageTemplate pageTemp = new DicaBookPageTemplate(DicaBookSettingActivity.this, 1, m_nProduct, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, mCurDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose, false, mCurDicaBook.m_nVersion);
			
			String file = pageTemp.getBackgroundImageName();
			
			if(!new File(backgroundPath+file).exists()){
				Utils.downloadFile(backgroundURL+file, backgroundPath+file);
			}
			
			// After a cancel the task returns before replacing page 0, and AsyncTask then calls
			// onCancelled in place of onPostExecute, so no result is set.
			if(isCancelled())
				return null;
			
			// Icon images for background, layout and deco frames all go into the deco directory
			// from the deco URL.
			for (int j = 0; j < pageTemp.mListBackgroundIconFrame.size(); j++) {
				String filename = pageTemp.mListBackgroundIconFrame.get(j).filename;
				if(!new File(decoPath + filename).exists())
					Utils.downloadFile(decoURL + filename, decoPath + filename);
				if(isCancelled())
					return null;
			}
			
			for (int j = 0; j < pageTemp.mListLayoutIconFrame.size(); j++) {
				String filename = pageTemp.mListLayoutIconFrame.get(j).filename;
				if(!new File(decoPath + filename).exists())
					Utils.downloadFile(decoURL + filename, decoPath + filename);
				if(isCancelled())
					return null;
			}
			
			for (int j = 0; j < pageTemp.mListDecoIconFrame.size(); j++) {
				String filename = pageTemp.mListDecoIconFrame.get(j).filename;
				if(!new File(decoPath + filename).exists())
					Utils.downloadFile(decoURL + filename, decoPath + filename);
				if(isCancelled())
					return null;
			}
			// Photos from the old cover are carried over in order, up to the number of image
			// frames both pages can hold.
			for (int i = 0; i < pageTemp.mListImageFrame.size(); i++) {
				if(i < DicaBookEditActivity.mPageListTemplate.get(0).mPhotoList.size()){
					pageTemp.mPhotoList.add(DicaBookEditActivity.mPageListTemplate.get(0).mPhotoList.get(i));
				}
			}
			
			// Text frames at the same positions are copied from the old cover, except index 0,
			// which keeps the new template's own frame.
			for (int i = 0; i < pageTemp.mListTextFrame.size(); i++) {
				if(i < DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size() && i != 0){
					pageTemp.mListTextFrame.set(i, DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i));
				}
			}

			// Replaces the cover in the shared editor list and puts a copy into the book, matching
			// what the leather branch does.
			DicaBookEditActivity.mPageListTemplate.set(0, pageTemp);
			mCurDicaBook.m_vtPageList.set(0, pageTemp.clonePage());
	
			// The title frame may sit at a different index in the new template, so the index is
			// found again before the title is written.
			for (int i = 0; i < DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++) {
				if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")){
					m_nTitleIdx = i;
					DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle;
					break;
				}
			}
			
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// An IllegalArgumentException from dismissing the dialog is ignored, so the result is
			// still returned.
			if(m_dlgWait!=null && m_dlgWait.isShowing()) {
				try {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch(IllegalArgumentException e) {
				}
			}
			
			// Unlike the leather branch, this result also carries the chosen cover item under
			// "Item".
			Intent intent = new Intent();
			intent.putExtra("SizeChange", true);
			intent.putExtra("DicaBook", mCurDicaBook);
			intent.putExtra("Item", selectItem);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
