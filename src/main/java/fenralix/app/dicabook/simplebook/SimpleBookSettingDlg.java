/*
 * Shows a dialog where the user picks a book size for the book being edited, shows the list and
 * discounted prices for it, and on Apply either saves the title or rebuilds the cover page for the
 * new product. onCreate finds the current size index and the title text frame, then setViewOption
 * turns the index into a product number and prices. The size button opens a picker whose result
 * feeds back into setViewOption. Apply compares the chosen product with the book's current one. A
 * new type "H" or "S" product goes through the downloadXml task, which fetches the cover's files
 * and replaces page 0 before closing the dialog, while any other type builds a leather cover page
 * at once. Page 0 is shared with DicaBookEditActivity.mPageListTemplate and the book's page list,
 * and the outcome is reported through mIsDirty and SizeChange.
 */
package fenralix.app.dicabook.simplebook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookEditActivity;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Handles its own button clicks; the view fields are only set after onCreate has called
 * setContentView.
 */
public class SimpleBookSettingDlg extends Dialog implements View.OnClickListener{

	/***********************************
     * 주요 멤버 변수
     ***********************************/
    public boolean mIsDirty = false;
    Context mContext;
    public DicaBookInfo mCurDicaBook;//dicabook 한개 정보
	/**
	 * Starts as the book's product type, then is replaced by setViewOption with the product for
	 * the chosen size, so Apply compares it against mCurDicaBook.m_nProductType to tell whether
	 * the size changed.
	 */
	public int m_nProduct;
	/**
	 * Cover item the running downloadXml task reads its file names from; written by that task's
	 * constructor.
	 */
	public DesignInfo.ConfigItemInfo selectItem;
	/**
	 * Null until Apply finishes; true when the product was changed, false when only the title was
	 * saved.
	 */
	public Boolean SizeChange;
	/**
	 * Title carried from onCreate to Apply; taken from the book title for type "L" and overridden
	 * by page 0's title text frame when one exists.
	 */
	String m_sTitle;

    /***********************************
     * Layout 멤버변수
     ***********************************/
	Button btnApply, btnCancel;
	RelativeLayout btnSize;

	TextView txtSizeCm, txtSize, txtSellingPrice, txtDiscountPrice;

	/**
	 * m_lstSize, m_lstSizeInch and m_lstSizeCm are parallel, four entries each, and indexed by
	 * m_nSelSizeCount; m_lstSize holds the size codes used to build product numbers.
	 */
	String[] m_lstSize = {
		"4x6",
		"5x7",
		"B5",
		"A4",
	};

    String[] m_lstSizeInch = {
    		"mini (M46 세로형)",
    		"S (L57 세로형)",
    		"M (B5 세로형)",
    		"L (A4 세로형)",
    };

    /**
     * Labels handed to the size picker; filled in onCreate as a copy of m_lstSizeInch.
     */
    String[] m_lstSizeCount;

    String[] m_lstSizeCm = {
    		"10.3x14.7cm",
    		"13.3x19cm",
    		"17x23.4cm",
    		"21x30cm",
    };

    /**
     * Set in onCreate to 0, 1 or 2 for type "H", "S" or any other type.
     */
    int m_nSelCover = 0;
    /**
     * Index into the size arrays; stays 0, the first size, when the book's size matches none of
     * m_lstSize.
     */
    int m_nSelSizeCount = 0;
    /**
     * Position of the title frame in page 0's text frames; stays 0 if no frame has the title id.
     */
    int m_nTitleIdx = 0;

    public SimpleBookSettingDlg()
    {
    	super(null);
    }

	/**
	 * Keeps a reference to the book being edited; Apply writes its changes straight into this
	 * object.
	 */
	public SimpleBookSettingDlg(Context context, DicaBookInfo dicaBookInfo) {
        super(context);
        mContext = context;
        mCurDicaBook = dicaBookInfo;
        m_nProduct = dicaBookInfo.m_nProductType;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_simplebook_setting);

        // Collects the size codes of matching cover items: from m_CoverDesign for types "H" and
        // "S", and from m_Design limited to type "H" items otherwise.
        ArrayList <String>lstSize = new ArrayList<String>();
        lstSize.clear();

        if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){

        	m_nSelCover = 0;

        	for(DesignInfo.ConfigItemInfo item : mCurDicaBook.m_CoverDesign.items){
        		if (item.type.equals("cover")){
        			int nProduct = GlobalFunction.getDicaBookProduct(item.size);
        			if(GlobalFunction.isDicaBookSquare(m_nProduct) == GlobalFunction.isDicaBookSquare(nProduct)
        					&& GlobalFunction.getDicaBookType(m_nProduct) == GlobalFunction.getDicaBookType(nProduct))
        			lstSize.add(GlobalFunction.getDicaBookSize(nProduct));
        		}
        	}
        }else if(GlobalFunction.getDicaBookType(m_nProduct).equals("S")){

        	m_nSelCover = 1;

        	for(DesignInfo.ConfigItemInfo item : mCurDicaBook.m_CoverDesign.items){
        		if (item.type.equals("cover")){
        			int nProduct = GlobalFunction.getDicaBookProduct(item.size);
        			if(GlobalFunction.isDicaBookSquare(m_nProduct) == GlobalFunction.isDicaBookSquare(nProduct)
        					&& GlobalFunction.getDicaBookType(m_nProduct) == GlobalFunction.getDicaBookType(nProduct))
        			lstSize.add(GlobalFunction.getDicaBookSize(nProduct));
        		}
        	}
        }else{

        	m_nSelCover = 2;

        	for(DesignInfo.ConfigItemInfo item : mCurDicaBook.m_Design.items){
        		if (item.type.equals("cover")){
        			int nProduct = GlobalFunction.getDicaBookProduct(item.size);
        			if(GlobalFunction.isDicaBookSquare(m_nProduct) == GlobalFunction.isDicaBookSquare(nProduct)
        					&& GlobalFunction.getDicaBookType(nProduct).equals("H"))
        			lstSize.add(GlobalFunction.getDicaBookSize(nProduct));
        		}
        	}
        }

        // Gives the picker its own array, one label per size code.
        m_lstSizeCount = new String[m_lstSize.length];

        for(int i = 0; i < m_lstSize.length; i ++){
        	m_lstSizeCount[i] = m_lstSizeInch[i];
        }

        // Finds the book's current size in m_lstSize; for example a size code of "B5" gives index
        // 2.
        for(int i = 0; i < m_lstSize.length; i ++){
        	if(GlobalFunction.getDicaBookSize(m_nProduct).equals(m_lstSize[i])){
        		m_nSelSizeCount = i; break;
        	}
        }

        btnApply = (Button)findViewById(R.id.btnApply);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnSize = (RelativeLayout)findViewById(R.id.btnSize);
		txtSize = (TextView)findViewById(R.id.txtSize);
		txtSizeCm = (TextView)findViewById(R.id.txtSizeCm);

		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSize.setOnClickListener(this);

		// For type "L" the title starts as the book's stored title.
		if(GlobalFunction.getDicaBookType(m_nProduct).equals("L")){
			m_sTitle = mCurDicaBook.m_sTitle;
		}
		//제목 인덱스 선택
 		for(int i = 0 ; i< DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i ++){
   			// Looks for the title frame on the cover page, so mPageListTemplate must already hold
   			// a page 0; its text replaces the stored title and its index is where Apply writes the
   			// title back.
   			if(DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")){
    				m_nTitleIdx = i;
    				m_sTitle = DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text;
    			break;
    			}
    		}
       // Fills the size and price views, which also sets m_nProduct from the chosen size.
       setViewOption();

	}

	/**
	 * Refreshes the size labels and prices for m_nSelSizeCount and recomputes m_nProduct; called
	 * from onCreate and after each size pick.
	 */
	void setViewOption(){

		txtSizeCm.setText(m_lstSizeCm[m_nSelSizeCount]);
		txtSize.setText(m_lstSizeInch[m_nSelSizeCount]);

		// Builds the product from the size code joined to "S" with "^"; for example index 3 gives
		// "A4^S".
		m_nProduct = GlobalFunction.getDicaBookProduct(m_lstSize[m_nSelSizeCount] + "^" + "S");

		int sellPrice = GlobalFunction.getDicaBookSellingPrice(mContext, m_nProduct);
		int nPrice = GlobalFunction.getDicaBookPrice(mContext, m_nProduct);
		// Groups thousands, so 12900 is shown as "12,900" before the won sign is appended.
		DecimalFormat formatter = new DecimalFormat("#,##0");

		//정가
		txtSellingPrice = (TextView)findViewById(R.id.txtSellingPrice);
		txtSellingPrice.setText(formatter.format(sellPrice)+ "원");
		// The list price is struck through so it reads as the price before the discount.
		txtSellingPrice.setPaintFlags(txtSellingPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		//할인가
		txtDiscountPrice = (TextView)findViewById(R.id.txtDiscountPrice);
		txtDiscountPrice.setText(formatter.format(nPrice) + "원");
	}

	/**
	 * Dispatches the Apply, Cancel and size buttons; Apply and the finished download task are the
	 * only places that close the dialog with a result.
	 */
	@Override
	public
	void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnApply:{
				//디카북 제목 저장
				mCurDicaBook.m_sTitle = m_sTitle;
				// A different product means the cover page must be rebuilt; otherwise only the
				// title is saved.
				if(m_nProduct != mCurDicaBook.m_nProductType){
					// For a new type "H" or "S" product the cover item is the one whose size
					// equals the new product's code, searched in m_CoverDesign when the book is
					// currently "H" or "S" and in m_Design otherwise; if none matches, nothing
					// changes and the dialog stays open.
					if(GlobalFunction.getDicaBookType(m_nProduct).equals("H")){
						if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
							for(DesignInfo.ConfigItemInfo item :mCurDicaBook.m_CoverDesign.items){
								if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
									mCurDicaBook.m_nProductType = m_nProduct;
				        			// The product type is set before the task starts because the
				        			// task builds its page from the book and m_nProduct, and the
				        			// task dismisses the dialog when it finishes.
				        			new downloadXml(item).execute();
				        			break;
								}
							}
						}else if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("S")){
							for(DesignInfo.ConfigItemInfo item :mCurDicaBook.m_CoverDesign.items){
								if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
									mCurDicaBook.m_nProductType = m_nProduct;
				        			new downloadXml(item).execute();
				        			break;
								}
							}
						}else{
							// The book's title is cleared here; the task still writes m_sTitle
							// into the new page's title frame.
							mCurDicaBook.m_sTitle = "";
							for(DesignInfo.ConfigItemInfo item :mCurDicaBook.m_Design.items){
								if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
									mCurDicaBook.m_nProductType = m_nProduct;
				        			new downloadXml(item).execute();
				        			break;
								}
							}
						}
					}else if(GlobalFunction.getDicaBookType(m_nProduct).equals("S")){
						if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
							for(DesignInfo.ConfigItemInfo item :mCurDicaBook.m_CoverDesign.items){
								if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
									mCurDicaBook.m_nProductType = m_nProduct;
				        			new downloadXml(item).execute();
				        			break;
								}
							}
						}else if(GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("S")){
							for(DesignInfo.ConfigItemInfo item :mCurDicaBook.m_CoverDesign.items){
								if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
									mCurDicaBook.m_nProductType = m_nProduct;
				        			new downloadXml(item).execute();
				        			break;
								}
							}
						}else{
							mCurDicaBook.m_sTitle = "";
							for(DesignInfo.ConfigItemInfo item :mCurDicaBook.m_Design.items){
								if(item.type.equals("cover") && item.size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
									mCurDicaBook.m_nProductType = m_nProduct;
				        			new downloadXml(item).execute();
				        			break;
								}
							}
						}
					}else{//가죽 커버로 변경
						// Any other new type resets the leather choice to the first cover entry
						// and builds page 0 synchronously.
						mCurDicaBook.m_nLeatherType = 0;

						mCurDicaBook.m_sLeatherCode = mCurDicaBook.m_LeatherCover.cover_infos.get(0).code;
						mCurDicaBook.m_sLeatherName = mCurDicaBook.m_LeatherCover.cover_infos.get(0).name;
						mCurDicaBook.m_sLeatherCompose = mCurDicaBook.m_LeatherCover.cover_infos.get(0).compose;

			            DicaBookPageTemplate pageInfo = new DicaBookPageTemplate(mContext, 1, m_nProduct,
			            		mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover,
			            		mCurDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose, false, mCurDicaBook.m_nVersion);
			            DicaBookEditActivity.mPageListTemplate.set(0, pageInfo);
			            // Both the template list and the book's page list are replaced so the
			            // editor and the saved book show the same cover; the book receives a clone
			            // rather than the template itself.
			            mCurDicaBook.m_vtPageList.set(0, pageInfo.clonePage());

			            // Photos attached to the old cover are dropped.
			            mCurDicaBook.m_lstPhotoFiles.get(0).clear();
			            // 템플릿 정보 복사
				        for(DicaBookPageTemplate temp : DicaBookEditActivity.mPageListTemplate){
				        	// Every template page takes the new leather code and composition, not
				        	// only the cover.
				        	temp.mLeatherCode = mCurDicaBook.m_sLeatherCode;
				        	temp.mLeatherCompose = mCurDicaBook.m_sLeatherCompose;
				        }

				        // Uses the xml of the first size entry whose size contains this product's
				        // size code.
				        for(LeatherCover.Size_Info item :mCurDicaBook.m_LeatherCover.cover_infos.get(0).size_infos){
				        	if(item.size.contains(GlobalFunction.getDicaBookSize(m_nProduct)))
				        	{
				        		DicaBookEditActivity.mPageListTemplate.get(0).backgroundXml =  item.xml;
				        		break;
				        	}
				        }

				        // Square products share one "10x10" background image; others use their
				        // size code, for example "leather_cover_" + color + "_A4.jpg".
				        if(GlobalFunction.isDicaBookSquare(m_nProduct))
				        	DicaBookEditActivity.mPageListTemplate.get(0).mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mCurDicaBook.m_sLeatherCode)+ "_" + "10x10" + ".jpg";
				        else
				        	DicaBookEditActivity.mPageListTemplate.get(0).mBackgroundFile = "leather_cover_" + GlobalFunction.getDicaBookLeatherColor(mCurDicaBook.m_sLeatherCode)+ "_" + GlobalFunction.getDicaBookSize(m_nProduct) + ".jpg";

				        mCurDicaBook.m_nProductType = m_nProduct;
				        mIsDirty = true;
				        SizeChange = true;
				        dismiss();
					}
				}else{

					// Unchanged product: for types "H" and "S" the title goes into the frame index
					// found in onCreate.
					if(GlobalFunction.getDicaBookType(m_nProduct).equals("H") || GlobalFunction.getDicaBookType(m_nProduct).equals("S")){
						//디카북 제목 저장
						DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle;
					}
					mIsDirty = true;
					SizeChange = false;
					dismiss();
				}
			}
			break;

			case R.id.btnCancel:
				// Cancel behaves like the back key, so mIsDirty and SizeChange stay untouched.
				onBackPressed();
				break;

			case R.id.btnSize:
				// The picker opens at the current index with the label array.
				SelOptionSizeDlg dlgSize = new SelOptionSizeDlg(mContext, m_lstSizeCount, m_nSelSizeCount);
				dlgSize.title = "사이즈 변경";
				dlgSize.show();
			    // The picker's choice is read from its mSelMonth field only when it marks itself
			    // dirty; otherwise the old selection and prices stay.
			    dlgSize.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						SelOptionSizeDlg dlg = (SelOptionSizeDlg)dialog;

	        			if(dlg.mIsDirty)
	        			{
	        					m_nSelSizeCount = dlg.mSelMonth;
	        					setViewOption();

	        			}
					}
				});

				break;

		}
	}

	/**
	 * Fetches the files the chosen cover needs into local folders, then swaps page 0 for a new
	 * template of m_nProduct while a loading dialog blocks input; each file is fetched only when
	 * it is missing locally.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void>
    {
        LoadingDialog m_dlgWait = null;
        /**
         * Stores the item in the outer selectItem, which doInBackground reads.
         */
        public downloadXml(DesignInfo.ConfigItemInfo item)
        {
        	selectItem = item;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(mContext);
            // Not cancellable, so the user cannot leave before page 0 is replaced.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
        	String sDicaBookBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
        	String sDicaBookLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
        	String sDicaBookDecoPath = GlobalConst.DICABOOK_DECO_PATH;

			GlobalFunction.MakeDirectory(sDicaBookDecoPath);

			// Server folders for background, layout and deco files.
			String sServerRoot = Utils.getServer(mContext)+"download/simplebook_v2/background/";
			String sDicaBookXMLPath = Utils.getServer(mContext)+"download/simplebook_v2/layout/";
            String sDicaBookDecoXMLPath = Utils.getServer(mContext)+"download/simplebook_v2/deco/";

            // 배경 XML을 다운로드한다.
            String strFile = selectItem.background_xml;
            File xmlfile = new File(sDicaBookBackgroundPath + strFile);
            // Empty names are skipped and files already on disk are reused.
            if(!strFile.isEmpty() && !xmlfile.exists()){
            	Utils.downloadFile(sServerRoot + strFile, sDicaBookBackgroundPath + strFile);
            }

            // 레이아웃 xml을 다운로드한다.
            strFile = selectItem.layout_xml;
            xmlfile = new File(sDicaBookLayoutPath + strFile);
            if(!strFile.isEmpty() && !xmlfile.exists()){
            	Utils.downloadFile(sDicaBookXMLPath + strFile, sDicaBookLayoutPath + strFile);
            }

            // 장식 xml을 다운로드한다.
            strFile = selectItem.deco_xml;
            // The deco xml is looked up and saved in the layout folder and fetched from the layout
            // URL.
            xmlfile = new File(sDicaBookLayoutPath + strFile);
            if(!strFile.isEmpty() && !xmlfile.exists()){
            	Utils.downloadFile(sDicaBookXMLPath + strFile, sDicaBookLayoutPath + strFile);
            }

            // Built from the new m_nProduct; its frame lists name the background and icon images
            // fetched below.
            DicaBookPageTemplate pageInfo = new DicaBookPageTemplate(mContext, 1, m_nProduct,
            		mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover,
            		mCurDicaBook.m_sLeatherCode, mCurDicaBook.m_sLeatherCompose, false, mCurDicaBook.m_nVersion);
            //Background image 다운로드
            strFile = pageInfo.getBackgroundImageName();
            xmlfile = new File(sDicaBookBackgroundPath + strFile);
            if(!xmlfile.exists())
            	Utils.downloadFile(sServerRoot + strFile, sDicaBookBackgroundPath + strFile);

            // On cancellation the task ends early and AsyncTask calls onCancelled instead of
            // onPostExecute, so the dialog stays open.
            if(isCancelled()) return null;

            //Background icon image 다운로드
            for(int i=0; i<pageInfo.mListBackgroundIconFrame.size(); i++)
            {
                strFile = pageInfo.mListBackgroundIconFrame.get(i).filename;
                xmlfile = new File(sDicaBookDecoPath + strFile);
                if(!xmlfile.exists())
                	Utils.downloadFile(sDicaBookDecoXMLPath + strFile, sDicaBookDecoPath + strFile);
                if(isCancelled()) return null;
            }

            //Layout icon image 다운로드
            for(int i=0; i<pageInfo.mListLayoutIconFrame.size(); i++)
            {
                strFile = pageInfo.mListLayoutIconFrame.get(i).filename;
                xmlfile = new File(sDicaBookDecoPath + strFile);
                if(!xmlfile.exists())
                	Utils.downloadFile(sDicaBookDecoXMLPath + strFile, sDicaBookDecoPath + strFile);
                if(isCancelled()) return null;
            }

            //Deco icon image 다운로드
            for(int i=0; i<pageInfo.mListDecoIconFrame.size(); i++)
            {
                strFile = pageInfo.mListDecoIconFrame.get(i).filename;
                xmlfile = new File(sDicaBookDecoPath + strFile);
                if(!xmlfile.exists())
                	Utils.downloadFile(sDicaBookDecoXMLPath + strFile, sDicaBookDecoPath + strFile);
                if(isCancelled()) return null;
            }

            // Carries over as many photos from the old cover as the new one has image frames; with
            // 3 frames and 5 old photos the first 3 are kept, with 2 old photos both are kept.
            for(int i=0; i<pageInfo.mListImageFrame.size(); i++)
            {
            	if(i >= DicaBookEditActivity.mPageListTemplate.get(0).mPhotoList.size()) break;
                  pageInfo.mPhotoList.add(DicaBookEditActivity.mPageListTemplate.get(0).mPhotoList.get(i));
            }
            // The new page shares the old page's text frame list object, so existing text edits
            // carry over.
            pageInfo.mListTextFrame = DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame;

            // Replaces page 0 in both lists, the book again receiving a clone.
            DicaBookEditActivity.mPageListTemplate.set(0, pageInfo);
            mCurDicaBook.m_vtPageList.set(0, pageInfo.clonePage());

    		//제목 인덱스 선택
     		for(int i = 0 ; i< DicaBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i ++){
       			// Finds the title frame in the shared list and writes m_sTitle into it.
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
            // The catch covers dismissing a loading dialog whose window is no longer attached, for
            // example after the activity has closed.
            if(m_dlgWait != null && m_dlgWait.isShowing())
            {
                try
                {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;

                } catch (IllegalArgumentException e)
                {
                    // Do nothing.
                }
            }
            // Reports a product change and closes the settings dialog.
            mIsDirty = true;
            SizeChange = true;
            dismiss();
        }
    }

	public static class DlgSimpleBookDesignChange{

	}
}
