/*
 * Lets the user change a photobook's cover kind, size and title, shows the resulting price, and
 * returns the edited DicaBookInfo to the calling screen. onCreate builds the size choices from the
 * cover items of the book's design lists and reads the current title from the cover template kept
 * in the static DicaBookEditActivity.mPageListTemplate list. Every dialog or title result goes
 * through setViewOption, which recomputes m_nProduct from the selected cover and size. On apply,
 * that product is compared with the book's stored type: a leather target rebuilds the cover at
 * once, while a hard-cover target first runs downloadXml to fetch its files and then finishes.
 */
package fenralix.app.olddicabook;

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
import java.util.Iterator;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookSettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request code for InputTextLandActivity; onActivityResult only handles results that carry
	 * this code.
	 */
	public static int  REQ_CODE_INPUT_TITLE = 11;
	Button				btnApply;
	Button				btnCancel;
	Button 				btnTitle;
	Button 				btnMaker;
	TextView			txtCover;
	TextView 			txtPaper;
	TextView 			txtSize;
	TextView 			txtComment;
	
	/**
	 * Read from the "DicaBook" extra in onCreate and changed in place on apply, so the same object
	 * is what gets put back into the result intent.
	 */
	DicaBookInfo	mCurDicaBook; // 넘겨받은 앨범정보

	/**
	 * The index into this array is the cover choice: getProduct maps index 0 to type "H" and any
	 * other index to "L".
	 */
	String[]		m_lstCover = {"소프트커버", "레더커버"};
	/**
	 * Display sizes offered for the current product, filled once in onCreate; m_nSelSizeCount
	 * indexes it.
	 */
	String[]		m_lstSizeCount;
	int 				m_nSelCover = 0;
	int 				m_nSelSizeCount = 0; 
	/**
	 * Index of the "book_textbox_seneca" text frame on the cover template; stays 0 when no such
	 * frame is found.
	 */
	int  				m_nTitleIdx = 0;
	String 				m_sTitle;
	/**
	 * Starts as the book's stored product type, then is replaced by getProduct on every
	 * setViewOption call, so after any dialog it holds the product the user has selected rather
	 * than the saved one.
	 */
	int					m_nProduct;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newphotobooksetting);
		
		mCurDicaBook = (DicaBookInfo) getIntent().getSerializableExtra("DicaBook");
		m_nProduct = mCurDicaBook.m_nProductType;
		//현재 제품에 해당한 수직레지나 하드커버의 사이즈갯수만큼만 표현하기 위한 사이즈배렬
		ArrayList<String> mListSize = new ArrayList<>();
		mListSize.clear();
		
		// Hard-cover products take sizes from m_CoverDesign and must match both squareness and
		// type; other products take them from m_Design and only squareness is checked.
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){
			m_nSelCover = 0;
			for (Iterator iterator = mCurDicaBook.m_CoverDesign.items.iterator(); iterator.hasNext();) {
				DesignInfo.ConfigItemInfo item = (DesignInfo.ConfigItemInfo) iterator.next();
				if(item.type.equals("cover")){
					int product = GlobalFunction.getDicaBookProduct(item.size);
					if(GlobalFunction.isDicaBookSquare(m_nProduct) != GlobalFunction.isDicaBookSquare(product)) continue;
					if(GlobalFunction.getDicaBookType(m_nProduct) != GlobalFunction.getDicaBookType(product)) continue;
					mListSize.add(GlobalFunction.getDicaBookSize(product));
				}
			}
		}else{
			m_nSelCover = 1;
			for (Iterator iterator = mCurDicaBook.m_Design.items.iterator(); iterator.hasNext();) {
				DesignInfo.ConfigItemInfo item = (DesignInfo.ConfigItemInfo) iterator.next();
				if(item.type.equals("cover")){
					int product = GlobalFunction.getDicaBookProduct(item.size);
					if(GlobalFunction.isDicaBookSquare(m_nProduct) != GlobalFunction.isDicaBookSquare(product)) continue;
					mListSize.add(GlobalFunction.getDicaBookSize(product));
				}
			}
		}
		// The list is copied to an array because SelStartMonthDlg takes a String[].
		m_lstSizeCount = new String[mListSize.size()];
		for(int i=0; i<mListSize.size(); i++){
			m_lstSizeCount[i] = mListSize.get(i);
		}
		
		// Preselects the entry equal to the product's current size; if none matches, the first
		// entry (index 0) stays selected.
		for(int i=0; i<m_lstSizeCount.length; i++){
			if(GlobalFunction.getDicaBookSize(m_nProduct).equals(m_lstSizeCount[i])){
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
		// A leather book starts with its stored title, but the loop below replaces it with the
		// cover text frame's text whenever a "book_textbox_seneca" frame exists, for either cover
		// type.
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("L")){
			m_sTitle = mCurDicaBook.m_sTitle;
		}
		// Requires DicaBookEditActivity.mPageListTemplate to already hold the cover template at
		// index 0.
		for(int i=0; i<DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++){
			if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")){
				m_nTitleIdx = i;
				m_sTitle = DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text;
				break;
			}
		}
		// Runs last because it needs the size list, the selections and the title set above.
		setViewOption();
	}

	/**
	 * 확장옵션에 현재 contense를 설정한다.
	 */
	void setViewOption() {
		// An empty or null title shows a hint instead of the title.
		if(m_sTitle ==null || m_sTitle.equals(""))
			((TextView)findViewById(R.id.txtTitle)).setText("25자 입력가능,하드커버/장바구니적용");
		else
			((TextView)findViewById(R.id.txtTitle)).setText(m_sTitle);
		
		txtCover.setText(m_lstCover[m_nSelCover]);
		// Needs at least one collected size, since index 0 is read even when nothing matched.
		txtSize.setText(m_lstSizeCount[m_nSelSizeCount]);
		// Updating m_nProduct here makes the price text and the apply logic both follow the
		// current cover and size choice.
		m_nProduct = getProduct(m_nProduct, m_nSelCover);
		
		String sContents = "선택하신 인화포토북은 " + GlobalFunction.getDicaBookSize(m_nProduct) + " Inch ";
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("H"))
			sContents = sContents + "하드커버 ";
		else
			sContents = sContents + "레더커버 ";
		// The price is the base price plus the page price times (page count − 16), halved; for 24
		// pages that is 8 extra pages, so four times the page price is added.
		sContents = sContents + mCurDicaBook.m_nPageCnt + "페이지이며, 가격은 ";
		DecimalFormat df = new DecimalFormat("#,##0");
		sContents = sContents +
					 df.format(GlobalFunction.getDicaBookPrice(this, m_nProduct) +
					 GlobalFunction.getDicaBookPagePrice(this, m_nProduct) * (mCurDicaBook.m_nPageCnt - 16)/2) + "원입니다.";
		txtComment.setText(sContents);
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the cancel button end here with RESULT_CANCELED and no data.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.btnApply:
			// 수정된 제목과 사이즈를 돌려보낸다.
			mCurDicaBook.m_sTitle = m_sTitle;
			
			// A different product code means the size or cover kind changed and the cover page
			// must be rebuilt.
			if(m_nProduct !=mCurDicaBook.m_nProductType){
				if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){
					//xml설정다시해야한다
					//따로설정되여있는 앨범에 이미 하드커버로되여있는 경우 
					//해당한 xml을 다시붙여주는 경우이다.
					if(GlobalFunction.getDicaBookType(m_nProduct).equals(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType))){
						for (Iterator iterator = mCurDicaBook.m_CoverDesign.items.iterator(); iterator.hasNext();) {
							DesignInfo.ConfigItemInfo item = (DesignInfo.ConfigItemInfo) iterator.next();
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								// The activity is finished by the task's onPostExecute, not here;
								// if no item matches the new product code, no task starts and the
								// screen stays open.
								new downloadXml(item).execute();
								break;
							}
						}
				    //다른것으로 변경한 경우(레더커버->하드커버)
					}else{
						for (Iterator iterator = mCurDicaBook.m_Design.items.iterator(); iterator.hasNext();) {
							DesignInfo.ConfigItemInfo item = (DesignInfo.ConfigItemInfo) iterator.next();
							if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
								mCurDicaBook.m_nProductType = m_nProduct;
								new downloadXml(item).execute();
								break;
							}
						}
					}
				}else{
					// Switching to leather resets the leather choice to the first entry of
					// m_LeatherCover.cover_infos.
					mCurDicaBook.m_nLeatherType = 0;
					mCurDicaBook.m_sLeatherCode = mCurDicaBook.m_LeatherCover.cover_infos.get(0).code;
					mCurDicaBook.m_sLeatherName = mCurDicaBook.m_LeatherCover.cover_infos.get(0).name;
					mCurDicaBook.m_sLeatherCompose = mCurDicaBook.m_LeatherCover.cover_infos.get(0).compose;
					
					DicaBookPageTemplate cover = new DicaBookPageTemplate(this, 1, m_nProduct, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, 
							mCurDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose, false, mCurDicaBook.m_nVersion);
					
					// The new cover replaces page 0 both in the shared template list and, as a
					// clone, in the book's page list, and the photos placed on page 0 are cleared.
					DicaBookEditActivity.mPageListTemplate.set(0, cover);//커버
					mCurDicaBook.m_vtPageList.set(0, cover.clonePage());
					mCurDicaBook.m_lstPhotoFiles.get(0).clear();
					
					// Every page template gets the new leather code and compose values, not only
					// the cover.
					for (Iterator iterator = DicaBookEditActivity.mPageListTemplate.iterator(); iterator.hasNext();) {
						DicaBookPageTemplate item = (DicaBookPageTemplate) iterator.next();
						item.mLeatherCode = mCurDicaBook.m_sLeatherCode;
						item.mLeatherCompose = mCurDicaBook.m_sLeatherCompose;
					}
					
					// The cover's background XML comes from the first size entry whose size text
					// contains the product's size; if none matches, it keeps the value built by
					// the constructor.
					for (Iterator iterator = mCurDicaBook.m_LeatherCover.cover_infos.get(0).size_infos.iterator(); iterator.hasNext();) {
						LeatherCover.Size_Info item = (LeatherCover.Size_Info) iterator.next();
						if(item.size.contains(GlobalFunction.getDicaBookSize(m_nProduct))){
							DicaBookEditActivity.mPageListTemplate.get(0).backgroundXml = item.xml;
							break;
						}
					}
					
					// Square products share one leather background image for the 10x10 size, while
					// other products use an image named after their own size.
					if(GlobalFunction.isDicaBookSquare(m_nProduct))
						DicaBookEditActivity.mPageListTemplate.get(0).mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mCurDicaBook.m_sLeatherCode) + "_10x10.jpg";
					else
						DicaBookEditActivity.mPageListTemplate.get(0).mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mCurDicaBook.m_sLeatherCode) + "_" + GlobalFunction.getDicaBookSize(m_nProduct) + ".jpg";
					mCurDicaBook.m_nProductType = m_nProduct;
					
					Intent intent = new Intent();
					intent.putExtra("DicaBook", mCurDicaBook);
					intent.putExtra("SizeChange", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}else{
				// The product is unchanged, so only the title is written; for hard covers it goes
				// straight into the cover's title frame, while leather titles stay on the book
				// object.
				if(GlobalFunction.getDicaBookType(m_nProduct).equals("H"))
					DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle; 
				// 설정된 값을 돌려보낸다.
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
			
		case R.id.btnInputTitle: // 제목을 입력한다.
			Intent intent = new Intent(this, InputTextLandActivity.class);
			
			// Hard covers send the title frame's font, size, alignment and colour so the input
			// screen can show the text styled; other covers send only the text.
			if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
				intent.putExtra("isTitle", true);
				intent.putExtra("idx", m_nTitleIdx);
				intent.putExtra("strText", m_sTitle);
				intent.putExtra("strFont", DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mFontName);
				intent.putExtra("fontSize", DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mFontSize);
				// Alignment is sent as a code: CENTER is 0, LEFT is 1, and any other alignment is
				// 2.
				if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mTextAlign == Paint.Align.CENTER ){
					intent.putExtra("textAlign", 0);
				}else if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mTextAlign == Paint.Align.LEFT ){
					intent.putExtra("textAlign", 1);
				}else{
					intent.putExtra("textAlign", 2);
				}
				intent.putExtra("fontColor", Color.rgb(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorR, DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorG,
										   DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorB));
			}else{
				intent.putExtra("isTitle", true);
				intent.putExtra("strText", m_sTitle);
			}
			startActivityForResult(intent, REQ_CODE_INPUT_TITLE);
			break;
			
		case R.id.txtCover: // 표지를 선택한다.
			SelStartMonthDlg dlgCover = new SelStartMonthDlg(this, m_lstCover, m_nSelCover);
			dlgCover.title = "커버 변경";
			dlgCover.show();
			// The listener is attached after show(); the choice is applied only when the dialog
			// reports mIsDirty, and mSelMonth is used as the chosen index.
			dlgCover.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					SelStartMonthDlg dlg = (SelStartMonthDlg)arg0;
					if(dlg.mIsDirty){
						m_nSelCover = dlg.mSelMonth;
						setViewOption();
					}
				}
			});
			break;
			
		case R.id.txtSize:
			SelStartMonthDlg dlgSize = new SelStartMonthDlg(this, m_lstSizeCount, m_nSelSizeCount);
			dlgSize.title = "사이즈 변경";
			dlgSize.show();
			dlgSize.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					SelStartMonthDlg dlg = (SelStartMonthDlg)arg0;
					if(dlg.mIsDirty){
						// Changing the size only stores the index; the product code is rebuilt by
						// setViewOption through getProduct.
						m_nSelSizeCount = dlg.mSelMonth;
						setViewOption();
					}
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * 새로운 제품코드값을 얻는다.
	 */
	int getProduct(int nProduct, int SelCover) {
		// The result comes only from the fields: the selected size text plus "^" plus "H" for
		// cover index 0 or "L" otherwise, passed to getDicaBookProduct.
		String type = "H";
		if(SelCover == 0 )//하드커버
			type = "H";
		else
			type = "L";
		return  GlobalFunction.getDicaBookProduct(m_lstSizeCount[m_nSelSizeCount] + "^" + type);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == REQ_CODE_INPUT_TITLE){
					// The returned index defaults to 0 if the input screen did not send one.
					m_nTitleIdx = data.getIntExtra("idx", 0);
					m_sTitle = data.getStringExtra("title");
					setViewOption();
			}
		}
	};

	/**
	 * Downloads the files a hard-cover item needs, builds the new cover page from them, installs
	 * it as page 0 and finishes the activity with the selected item in the result.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> {
		LoadingDialog 	m_dlgWait = null;
		DesignInfo.ConfigItemInfo selectItem;
		public downloadXml(DesignInfo.ConfigItemInfo item) {
			selectItem  = item;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			// The non-cancelable loading dialog blocks further taps until onPostExecute dismisses
			// it.
			m_dlgWait = new LoadingDialog(DicaBookSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String localPathBackground = GlobalConst.DICABOOK_BACKGROUND_PATH;
			String localPathLayout = GlobalConst.DICABOOK_LAYOUT_PATH;
			String localPathDeco = GlobalConst.DICABOOK_DECO_PATH;
			// Only the deco folder is created here; the background and layout folders are used as
			// they are.
			GlobalFunction.MakeDirectory(localPathDeco);
			
			String amazonPathBackground = Utils.getServer(DicaBookSettingActivity.this) + "download/dicabook_v2/background/";
			String amazonPathLayout = Utils.getServer(DicaBookSettingActivity.this) + "download/dicabook_v2/layout/";
			String amazonPathDeco = Utils.getServer(DicaBookSettingActivity.this) + "download/dicabook_v2/deco/";
			
			//새로운 사이즈가 선택된 경우에만 xml들을 추가적으로 다운받는다.(9*9 or 1010을 거쳐서 다른 사이즈로 갈 경우가 있기때문에
			//각각의 경우를 다 따진다.)
			
			//면형식페지의 배경레이아웃을 다운한다.
			String xmlName = selectItem.background_xml;
			File xmlFile = new File(localPathBackground + xmlName);
			// Each of the item's file names is downloaded only when it is non-empty and not
			// already on disk, so repeated size changes reuse files already stored.
			if(!xmlName.isEmpty() && !xmlFile.exists())
				Utils.downloadFile(amazonPathBackground + xmlName, localPathBackground + xmlName);
			
			//레이아웃 xml 다운로드
			xmlName = selectItem.layout_xml;
			xmlFile = new File(localPathLayout + xmlName);
			if(!xmlName.isEmpty() && !xmlFile.exists())
				Utils.downloadFile(amazonPathLayout + xmlName, localPathLayout + xmlName);
			
			//장식적요소 xml 다운로드
			xmlName = selectItem.deco_xml;
			xmlFile = new File(localPathLayout + xmlName);
			if(!xmlName.isEmpty() && !xmlFile.exists())
				Utils.downloadFile(amazonPathLayout + xmlName, localPathLayout + xmlName);
			
			//썸네일 다운로드
			xmlName = selectItem.thumb;
			xmlFile = new File(localPathLayout + xmlName);
			if(!xmlName.isEmpty() && !xmlFile.exists())
				Utils.downloadFile(amazonPathLayout + xmlName, localPathLayout + xmlName);
			
			// The cover is built after the XML files are on disk and uses m_nProduct, which holds
			// the newly selected product.
			DicaBookPageTemplate cover = new DicaBookPageTemplate(DicaBookSettingActivity.this, 1, m_nProduct, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, 
					   mCurDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose, false, mCurDicaBook.m_nVersion);
			//배경이미지가 없으면 다운로드
			String strBackgroundImage = cover.getBackgroundImageName();
			File backgroundFile = new File(localPathBackground + strBackgroundImage);
			if (!backgroundFile.exists()) 
				Utils.downloadFile(amazonPathBackground + strBackgroundImage, localPathBackground + strBackgroundImage);
			
			// A cancelled task returns early, so the cover is not replaced and onPostExecute does
			// not run.
			if (isCancelled()) return null; // 도중에 작업취소
			
			/********************** 배경 아이콘 다운 ******************************/
            for (int z = 0; z < cover.mListBackgroundIconFrame.size(); z++) {
				// Every icon named by the new cover's frames is fetched into the deco folder if it
				// is missing, with a cancellation check after each file.
				String filename = cover.mListBackgroundIconFrame.get(z).filename;
				File fDownFile = new File(localPathDeco + filename);
				if (!fDownFile.exists())
					Utils.downloadFile(amazonPathDeco + filename, localPathDeco + filename);

				if (isCancelled())
					return null; // 도중에 작업취소
			}

			/*********************** 레이아웃 아이콘 다운 *********************************/
			for (int z = 0; z < cover.mListLayoutIconFrame.size(); z++) {
				String filename = cover.mListLayoutIconFrame.get(z).filename;
				File fDownFile = new File(localPathDeco + filename);
				if (!fDownFile.exists())
					Utils.downloadFile(amazonPathDeco + filename, localPathDeco + filename);

				if (isCancelled())
					return null; // 도중에 작업취소
			}
			
			/*********************** 장식적요소 다운 *********************************/
			for (int z = 0; z < cover.mListDecoIconFrame.size(); z++) {
				String filename = cover.mListDecoIconFrame.get(z).filename;
				File fDownFile = new File(localPathDeco + filename);
				if (!fDownFile.exists())
					Utils.downloadFile(amazonPathDeco + filename, localPathDeco + filename);

				if (isCancelled())
					return null; // 도중에 작업취소
			}
			
			// Photos from the old cover carry over in order, up to the number of image frames on
			// the new cover; extra photos are dropped.
			for (int i=0; i<cover.mListImageFrame.size(); i++){
				if(i<DicaBookEditActivity.mPageListTemplate.get(0).mPhotoList.size())
					cover.mPhotoList.add(DicaBookEditActivity.mPageListTemplate.get(0).mPhotoList.get(i));
			}
			DicaBookEditActivity.mPageListTemplate.set(0, cover);//커버

			// Page 정보를 보관한다.
			mCurDicaBook.m_vtPageList.set(0, cover.clonePage());
			// The title frame index is looked up again because the new cover's text frames may
			// differ from the old ones; if none is found, the title is not written.
			for(int i=0; i<DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++){
				if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")){
					m_nTitleIdx = i;
					DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle;
					break;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				try {
					// IllegalArgumentException is caught so that dismissing a dialog whose window
					// is no longer attached does not stop the result from being delivered.
					m_dlgWait.dismiss();
					m_dlgWait = null;
				} catch (IllegalArgumentException e) {
				}
			}
			Intent intent = new Intent();
			intent.putExtra("SizeChange", true);
			intent.putExtra("DicaBook", mCurDicaBook);
			// Unlike the leather path, this result also carries the chosen cover item under
			// "Item".
			intent.putExtra("Item", selectItem);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
