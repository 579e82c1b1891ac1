/*
 * Lets the user change a photobook's size, paper, title and maker name while a summary line shows
 * the resulting price, then returns the choice through setResult. It reads the book under edit
 * from the static mCurPhotoBook, which must be set before launch, and the product configurations
 * from the "Bookconfiges" intent extra. It also reads and writes the text frames of the first and
 * last pages in PhotoBookEditActivity.mPageListTemplate directly. onCreate builds the size list
 * and loads title and maker, and every later change from the size dialog, the paper dialog or the
 * text input screen ends in setViewOption, which recomputes product, paper, discount event and
 * summary. Apply either finishes at once with SizeChange false, or swaps in a new cover item and
 * lets downloadXml fetch its files before finishing with SizeChange true.
 */
package fenralix.app.newphotobook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelPageTypeDlg;
import fenralix.app.dialog.SelPhotobookPageCountDlg;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBookSettingActivity extends BaseActivity implements View.OnClickListener {
    Button btnApply;
    Button btnInputTitle, btnInputMaker, btnCancel;

	/**
	 * Title and maker text as edited here; they reach mCurPhotoBook and the page templates only
	 * when Apply is pressed.
	 */
	String m_sTitle, m_sMaker;
    /**
     * Always the first paper entry of the current BookConfig, set in setViewOption.
     */
    BookConfig.PaperInfo mPaperInfo;
	BookConfig mBookconfig;
    ArrayList<BookConfig> mAllBookConfigInfos = new ArrayList<>();
    /**
     * Paper entry whose code matches the selected label; its max bounds the page count and it is
     * handed to the page count dialog.
     */
    BookConfig.PaperInfo mSelPaperInfo;

	/**
	 * m_nSelPaper indexes m_lstPaper and m_nSelSizeCount indexes m_lstSizeCount; both start from
	 * the book's stored values in onCreate.
	 */
	int m_nSelPaper = 0, m_nSelSizeCount = 0;
	/**
	 * Shared with PhotoBookEditActivity: the caller fills it before starting this activity and the
	 * Apply paths hand it back.
	 */
	public static PhotoBookInfo mCurPhotoBook;
	int m_nProduct;
	/**
	 * Indexes of the title frame on the first page and the maker frame on the last page; they stay
	 * 0 when no frame id matches.
	 */
	int m_nTitleIdx = 0, m_nMakerIdx = 0, m_nPageCnt = 0;
	/**
	 * oldCode follows the paper code last applied on screen and is used to detect switches into or
	 * out of LF; originCode keeps the code the book had on entry and is compared on Apply.
	 */
	String oldCode = "", originCode= "";
    /**
     * Set by the size dialog so the next setViewOption looks for the previous paper in the new
     * size's paper list.
     */
    Boolean isSizeChange = false;
	ArrayList<String> listPaper1;
	ArrayList<String> listPaper2;
	ArrayList<String> m_lstPaper;
	/**
	 * Distinct sizes offered by the size dialog, sorted largest first.
	 */
	String[] m_lstSizeCount;
	TextView txtPaper, txtSize, txtComment;
    /**
     * Request codes for InputTextLandActivity, telling onActivityResult whether the returned text
     * is the title or the maker.
     */
    public static int REQ_CODE_INPUT_TITLE = 11, REQ_CODE_INPUT_MAKER = 12;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newphotobooksetting);
		// mAllBookConfigInfos is replaced by the extra, so the empty list it was initialised with
		// is not what setViewOption sees.
		mAllBookConfigInfos = (ArrayList<BookConfig>)getIntent().getSerializableExtra("Bookconfiges");
		m_nProduct = mCurPhotoBook.m_nProductType;
		m_nSelPaper = mCurPhotoBook.m_nPaper;
		m_nPageCnt = mCurPhotoBook.m_nPageCnt;
		oldCode = mCurPhotoBook.m_nPaperType;
		originCode = mCurPhotoBook.m_nPaperType;
		ArrayList<String> temp = new ArrayList<>();
		temp.clear();
		// Collects the sizes of cover items that share the current product's square or non-square
		// shape and cover type; each size is added once.
		for (DesignInfo.ConfigItemInfo item : mCurPhotoBook.m_CoverDesign.items) {
			if (item.type.equals("cover")) {
				String sizeTemp = item.size;

				// The regex escapes the caret, so only a literal "^LF" suffix is removed before
				// the size is looked up as a product.
				if (sizeTemp.contains("LF")) sizeTemp = sizeTemp.replaceAll("\\^LF", "");

				int nProduct_t = GlobalFunction.getPhotoBookProduct(sizeTemp);
				boolean isSqure = GlobalFunction.isPhotoBookSquare(m_nProduct);

				if (isSqure == GlobalFunction.isPhotoBookSquare(nProduct_t) && GlobalFunction.getPhotoBookType(m_nProduct) == GlobalFunction.getPhotoBookType(nProduct_t)) {
					if (!temp.contains(GlobalFunction.getPhotoBookSize(nProduct_t)))
						temp.add(GlobalFunction.getPhotoBookSize(nProduct_t));

				}
			}
		}
		m_lstSizeCount = new String[temp.size()];
		for (int i = 0; i < temp.size(); i++){
			m_lstSizeCount[i] = temp.get(i);
		}

		// Sorts by the number before the first "x" in descending order, so "10x10" comes before
		// "8x8".
		Arrays.sort(m_lstSizeCount, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				Integer is1 = Integer.parseInt(o1.split("x")[0]);
				Integer is2 = Integer.parseInt(o2.split("x")[0]);

				return is2.compareTo(is1);
			}
		});

		// Selects the current product's size; if it is not in the list, m_nSelSizeCount stays 0
		// and the first size is shown.
		for (int i = 0; i < m_lstSizeCount.length; i++){
			if (GlobalFunction.getPhotoBookSize(m_nProduct).equals(m_lstSizeCount[i])){
				m_nSelSizeCount = i;
				break;
			}
		}

		btnApply = (Button) findViewById(R.id.btnApply);
		btnCancel = (Button) findViewById(R.id.btnCancel);
        btnInputTitle = (Button) findViewById(R.id.btnInputTitle);
        btnInputMaker = (Button) findViewById(R.id.btnInputMaker);
		txtPaper = (TextView) findViewById(R.id.txtPaper);
		txtSize = (TextView) findViewById(R.id.txtSize);
		txtComment = (TextView) findViewById(R.id.txtComment);

        btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
        btnInputTitle.setOnClickListener(this);
        btnInputMaker.setOnClickListener(this);
		txtPaper.setOnClickListener(this);
		txtSize.setOnClickListener(this);
		txtComment.setOnClickListener(this);

		if (GlobalFunction.getPhotoBookType(m_nProduct).equals("S")){
			m_sTitle = mCurPhotoBook.m_sTitle;
		}
		// Finds the "book_textbox_seneca" frame on the first page to get m_nTitleIdx, which the
		// title input screen and Apply use.
		for (int i=0; i<PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++) {
			if (PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
				m_nTitleIdx = i;
				m_sTitle = PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text;
				break;
			}
		}
		// The title shown always comes from mCurPhotoBook, replacing any text read from the frame
		// above.
		m_sTitle = mCurPhotoBook.m_sTitle;
		// The maker text is read from the "book_textbox_writer" frame on the last page, and its
		// index is kept for Apply and for the maker input screen.
		for (int i=0; i<PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.size(); i++) {
			if (PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(i).id.equals("book_textbox_writer")) {
				m_nMakerIdx = i;
				m_sMaker = PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).text;
				break;
			}
		}

		setViewOption();
    }

    void setViewOption() {
		// Rebuilds the product from the selected size and the current cover type through
		// getProduct, so a size change takes effect here.
		m_nProduct = getProduct(m_nProduct);

		// Has no break, so if several configs have the same size and cover, the last one is used.
		for (int i =0 ; i < mAllBookConfigInfos.size(); i++){
			BookConfig bookConfig = mAllBookConfigInfos.get(i);
			if (bookConfig.size.equals(GlobalFunction.getPhotoBookSize(m_nProduct)) && bookConfig.cover.equals(GlobalFunction.getPhotoBookType(m_nProduct))){
				mBookconfig = bookConfig;
			}
		}


		if (mBookconfig != null) {
			m_lstPaper = new ArrayList<>();
			for (int i = 0; i < mBookconfig.paperInfos.size(); i++) {
				if (i == 0)
					mPaperInfo = mBookconfig.paperInfos.get(0);

				// Codes other than these four add no label, so m_lstPaper can be shorter than
				// paperInfos.
				String code = mBookconfig.paperInfos.get(i).code;
				switch (code) {
					case "PP": m_lstPaper.add("프리미엄"); break;
					case "GP": m_lstPaper.add("유광"); break;
					case "MP": m_lstPaper.add("무광"); break;
					case "LF": m_lstPaper.add("레이플랫"); break;
				}
			}
		}



        // After a size change the paper selection falls back to 0, unless a label in the new list
        // maps to oldCode; with no break, the last match wins.
        if (isSizeChange){
            m_nSelPaper = 0;
            for (int i = 0; i < m_lstPaper.size(); i++){
                if (oldCode.equals(GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(i)))){
                    m_nSelPaper = i;
                }
            }

            isSizeChange = false;
        }

		// Finds the paper entry whose code is the one getPhotoBookPaperType returns for the
		// selected label; the last match wins.
		for (int i=0; i<mBookconfig.paperInfos.size(); i++)
		{
			BookConfig.PaperInfo paperInfo = mBookconfig.paperInfos.get(i);
			if (paperInfo.code.equals(GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)))){
				mSelPaperInfo = paperInfo;
			}
		}

		// Empty or null title and maker show hint text with the input length limits instead.
		if (m_sTitle != null && !m_sTitle.equals(""))
			((TextView)findViewById(R.id.txtTitle)).setText(m_sTitle);
		else
			((TextView)findViewById(R.id.txtTitle)).setText("20자 입력가능,장바구니 표기용");

		if (m_sMaker != null && !m_sMaker.equals(""))
			((TextView)findViewById(R.id.txtMaker)).setText(m_sMaker);
		else
			((TextView)findViewById(R.id.txtMaker)).setText("10자 입력가능, 에필로그 적용");

		txtPaper.setText(m_lstPaper.get(m_nSelPaper));
		txtSize.setText(m_lstSizeCount[m_nSelSizeCount]);
		// The first matching entry decides. A matching entry in discountEventList below
		// overrides whatever this loop set.
		boolean bCategoryMatch = false;
		for(int i=0; i < mCurPhotoBook.m_Design.categoryDiscountEventList.size();i++)
		{
			PhotoBookDiscountEventInfo ev = mCurPhotoBook.m_Design.categoryDiscountEventList.get(i);
			if(isMatch(ev))
			{
				mCurPhotoBook.m_Design.discountEvent = ev;
				mCurPhotoBook.m_Design.discountEventFlag = true;
				bCategoryMatch = true;
				break;
			}
			else
			{
				mCurPhotoBook.m_Design.discountEvent = null;
				mCurPhotoBook.m_Design.discountEventFlag = false;
			}
		}
		for(int i=0; i < mCurPhotoBook.m_Design.discountEventList.size();i++)
		{
			PhotoBookDiscountEventInfo ev = mCurPhotoBook.m_Design.discountEventList.get(i);
			if(isMatch(ev))
			{
				mCurPhotoBook.m_Design.discountEvent = ev;
				mCurPhotoBook.m_Design.discountEventFlag = true;
				break;
			}
			else if (!bCategoryMatch)
			{
				mCurPhotoBook.m_Design.discountEvent = null;
				mCurPhotoBook.m_Design.discountEventFlag = false;
			}
		}
		String sComment = "선택하신 포토북은 "+ GlobalFunction.getPhotoBookSize(m_nProduct) + " Inch ";
		if (GlobalFunction.getPhotoBookType(m_nProduct).equals("H")) {
			sComment += "하드커버 ";
		}else{
			sComment += "소프트커버 ";
		}

		// Caps the page count at the paper's max plus 2; with max "100", a count of 110 becomes
		// 102.
		if(m_nPageCnt > Integer.valueOf(mSelPaperInfo.max) + 2)
			m_nPageCnt = Integer.valueOf(mSelPaperInfo.max) + 2;

		sComment += m_nPageCnt + "페이지 " + m_lstPaper.get(m_nSelPaper) + "이며, 가격은 ";
		DecimalFormat formatter = new DecimalFormat("#,##0");
		// Finds the config for the current size and cover again, the same way as at the top of
		// this method.
		if (mAllBookConfigInfos != null){
			for (int i =0 ; i < mAllBookConfigInfos.size(); i++){
				BookConfig bookConfig = mAllBookConfigInfos.get(i);
				if (bookConfig.size.equals(GlobalFunction.getPhotoBookSize(m_nProduct)) && bookConfig.cover.equals(GlobalFunction.getPhotoBookType(m_nProduct))){
					mBookconfig = bookConfig;
				}
			}
		}
		// Price is the base price plus one page price for every two pages over 24, using integer
		// division: 30 pages add 3 page prices and 31 pages also add 3.
		sComment += formatter.format((GlobalFunction.getPhotoBookRayPlatePrice(m_nProduct, mBookconfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)))+((m_nPageCnt-24)/2*GlobalFunction.getPhotoBookRayPlatePagePrice(m_nProduct, mBookconfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)))))) + "원입니다.";

		txtComment.setText(sComment);
		return;
    }
	/**
	 * Back and Cancel both return RESULT_CANCELED without writing anything to mCurPhotoBook.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

    @Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnApply:
            {
                // The maker text is written to the last page's frame before branching, so both
                // Apply paths keep it.
                PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).text = m_sMaker;

                // These writes go to the shared static book, so they stand even on the download
                // path before it finishes.
                mCurPhotoBook.m_nPaper = m_nSelPaper;
                mCurPhotoBook.m_nPaperType = GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper));
                mCurPhotoBook.m_sTitle = m_sTitle;
                mCurPhotoBook.m_sMaker = m_sMaker;
                mCurPhotoBook.m_nPageCnt = m_nPageCnt;

				// same product and lay-flat setting unchanged: no new cover design is needed
				if(m_nProduct == mCurPhotoBook.m_nProductType &&
				(	(!mCurPhotoBook.m_nPaperType.equals("LF") || originCode.equals("LF")) &&
				(mCurPhotoBook.m_nPaperType.equals("LF") || !originCode.equals("LF")) )    )
				{
					// The two lay-flat clauses above hold together only when the new and original
					// codes are both LF or both non-LF.
					Intent intentResult = new Intent();
					PhotoBookEditActivity.mCurPhotoBook = mCurPhotoBook;
					intentResult.putExtra("SizeChange", false);
					setResult(RESULT_OK, intentResult);
					// Looks up the title frame again; only hardcover books copy the title into it.
					for (int i=0; i<PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++) {
						if (PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
							m_nTitleIdx = i;
							break;
						}
					}
					if (GlobalFunction.getPhotoBookType(m_nProduct).equals("H")){
						PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle;
					}
					finish();
				}else{
                    // Builds the cover size key from the product code, adding "^LF" when lay-flat
                    // paper is chosen, to match item sizes.
                    String size = "";
					size = GlobalFunction.getPhotoBookCode(m_nProduct);
					if (GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)).equals("LF"))
						size += "^LF";

					// Puts the matching entry from coverItems into slot 0 of items; with no break,
					// the last match wins.
					for (int i = 0; i < mCurPhotoBook.m_CoverDesign.coverItems.size(); i++){
						if (size.equals(mCurPhotoBook.m_CoverDesign.coverItems.get(i).size)){
							DesignInfo.ConfigItemInfo item = mCurPhotoBook.m_CoverDesign.coverItems.get(i);
							mCurPhotoBook.m_CoverDesign.items.set(0, item);
						}
					}

					// Only the first cover item with the new key updates the product type and
					// starts the download; the activity finishes in onPostExecute.
					for (DesignInfo.ConfigItemInfo item : mCurPhotoBook.m_CoverDesign.items){
						if (item.type.equals("cover") && item.size.equals(size)) {
							mCurPhotoBook.m_nProductType = m_nProduct;

							new downloadXml(item).execute();
							break;
						}
					}

				}
			}
            break;
			case R.id.btnCancel:
				onBackPressed();
				break;
			case R.id.btnInputMaker:
				// Passes the maker frame's text, font, size, alignment and colour so the input
				// screen can render it the same way.
				Intent mintentInputMaker = new Intent(this, InputTextLandActivity.class);
				mintentInputMaker.putExtra("isMaker", true);
				mintentInputMaker.putExtra("idx", m_nMakerIdx);
				mintentInputMaker.putExtra("strText", m_sMaker);
				mintentInputMaker.putExtra("strFont", PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).mFontName);
				mintentInputMaker.putExtra("fontSize", PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).mFontSize);

				// Alignment is sent as an integer: CENTER is 0, LEFT is 1, and any other value is
				// 2.
				if (PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).mTextAlign == Paint.Align.CENTER)
					mintentInputMaker.putExtra("textAlign", 0);
				else if (PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).mTextAlign == Paint.Align.LEFT)
					mintentInputMaker.putExtra("textAlign", 1);
				else
					mintentInputMaker.putExtra("textAlign", 2);

				// The frame's separate R, G and B components are packed into one colour int.
				mintentInputMaker.putExtra("fontColor", Color.rgb (PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).colorR,
						PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).colorG,
						PhotoBookEditActivity.mPageListTemplate.get(PhotoBookEditActivity.mPageListTemplate.size()-1).mListTextFrame.get(m_nMakerIdx).colorB));

				startActivityForResult(mintentInputMaker, REQ_CODE_INPUT_MAKER);
				break;
			case R.id.btnInputTitle:
				Intent mintentInputTitle = new Intent(this, InputTextLandActivity.class);
				mintentInputTitle.putExtra("isTitle", true);
				mintentInputTitle.putExtra("idx", m_nTitleIdx);
				mintentInputTitle.putExtra("strText", m_sTitle);
				mintentInputTitle.putExtra("strFont", PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mFontName);
				mintentInputTitle.putExtra("fontSize", PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mFontSize);

				if (PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mTextAlign == Paint.Align.CENTER)
					mintentInputTitle.putExtra("textAlign", 0);
				else if (PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).mTextAlign == Paint.Align.LEFT)
					mintentInputTitle.putExtra("textAlign", 1);
				else
					mintentInputTitle.putExtra("textAlign", 2);

				mintentInputTitle.putExtra("fontColor", Color.rgb (PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorR,
						PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorG,
						PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).colorB));

				startActivityForResult(mintentInputTitle, REQ_CODE_INPUT_TITLE);
				break;
			case R.id.txtPaper :{

				// The dialog reports its result through mIsDirty, mSelPaperInfo and mSelIdx, which
				// are read once it closes.
				SelPageTypeDlg dlg = new SelPageTypeDlg(this, m_lstPaper, m_nSelPaper, mBookconfig);
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						SelPageTypeDlg dlg = (SelPageTypeDlg) dialog;
						if (dlg.mIsDirty) {
							if (dlg.mSelPaperInfo != null) {
								mSelPaperInfo = dlg.mSelPaperInfo;
								m_nSelPaper = dlg.mSelIdx;
								// Switching into or out of LF first shows the page count dialog
								// full screen and refreshes only after that dialog closes.
								if(( oldCode.equals("LF") && !mSelPaperInfo.code.equals("LF") )||
										( !oldCode.equals("LF") && mSelPaperInfo.code.equals("LF")) )
								{
									SelPhotobookPageCountDlg dlg1= new SelPhotobookPageCountDlg(PhotoBookSettingActivity.this , mSelPaperInfo);
									dlg1.show();
									dlg1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
									dlg1.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											// oldCode is updated after the refresh, so
											// setViewOption still sees the previous code.
											setViewOption();
											oldCode = mSelPaperInfo.code;
										}
									});
								}
								else
								{
									setViewOption();
									oldCode = mSelPaperInfo.code;
								}
							}
						}
					}
				});
			}
			break;
			case R.id.txtSize :
				// The month picker dialog is reused as a size picker; mSelMonth carries the chosen
				// size index.
				SelStartMonthDlg dlg = new SelStartMonthDlg(this, m_lstSizeCount, m_nSelSizeCount);
				dlg.title = "사이즈 변경";
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

								SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
								if (dlg.mIsDirty) {
										// A dirty close sets the new size index and isSizeChange,
										// then refreshes, so the paper is matched again for the
										// new size.
										m_nSelSizeCount = dlg.mSelMonth;
										isSizeChange = true;
										setViewOption();
								}
						}
				});
				dlg.show();
				break;
		}
	}

	/**
	 * Builds the product key from the selected size and the type of nProduct, for example "10x10"
	 * and "H" give "10x10^H".
	 */
	int getProduct(int nProduct){
		return GlobalFunction.getPhotoBookProduct(m_lstSizeCount[m_nSelSizeCount] +"^"+ GlobalFunction.getPhotoBookType(nProduct));
	}

	/**
	 * Both input screens return the frame index in "idx" and the text in "title"; cancelled
	 * results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			if (requestCode == REQ_CODE_INPUT_TITLE){
                m_nTitleIdx = data.getIntExtra("idx", 0);
                m_sTitle = data.getStringExtra("title");

                setViewOption();
            }

			if (requestCode == REQ_CODE_INPUT_MAKER){
                m_nMakerIdx = data.getIntExtra("idx", 0);
                m_sMaker = data.getStringExtra("title");

                setViewOption();
            }
		}
	}

	/**
	 * An empty cover or size on the event matches anything; both fields must pass for the event to
	 * apply to the current product.
	 */
	public boolean isMatch(PhotoBookDiscountEventInfo ev)
	{
		String cover = GlobalFunction.getPhotoBookType(m_nProduct);
		String size = GlobalFunction.getPhotoBookSize(m_nProduct);
		int i=0;

		if(ev.cover.isEmpty() || ev.cover.equals(cover))
			++i;
		if(ev.size.isEmpty() || ev.size.equals(size))
			++i;

		if(i == 2)
			return true;

		return false;
	}
	/**
	 * Makes sure the new cover item's files exist locally while a non-cancelable loading dialog is
	 * shown, then returns the result and finishes.
	 */
	private class downloadXml extends AsyncTask<Void, Void, Void> {
		DesignInfo.ConfigItemInfo mselectItem = null;
		LoadingDialog m_dlgWait = null;

		public downloadXml(DesignInfo.ConfigItemInfo selectItem) {
			mselectItem = selectItem;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new LoadingDialog(PhotoBookSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Background files go under the background path, while layout, deco and thumbnail
			// files all go under the layout path.
			String photobookPath = GlobalConst.PHOTOBOOK_BACKGROUND_PATH;
			String fileUrl = "";
			String localFile = "";

			String photobook_deco_path = GlobalConst.PHOTOBOOK_DECO_PATH;
			String photobook_layout_path = GlobalConst.PHOTOBOOK_LAYOUT_PATH;

			GlobalFunction.MakeDirectory(photobook_deco_path);
			String file = mselectItem.background_xml;
			localFile = photobookPath + file;
			File fBack = new File(localFile);
			// A file is downloaded only when its name is non-empty and it is not already on disk,
			// so files already stored are reused.
			if ( ( !file.isEmpty() && !fBack.exists() )) {
				fileUrl = "/download/photobook_s8/background/" + file;
				Utils.downloadFile(Utils.getServer(PhotoBookSettingActivity.this) + fileUrl, localFile);
			}

			file = mselectItem.layout_xml;
			localFile = photobook_layout_path + file;
			File f = new File(localFile);
			if ( ( !file.isEmpty() && !f.exists() )) {
				fileUrl = "/download/photobook_s8/layout/" + file;
				Utils.downloadFile(Utils.getServer(PhotoBookSettingActivity.this) + fileUrl, localFile);
			}

			file = mselectItem.deco_xml;
			localFile = photobook_layout_path  + file;
			f = new File(localFile);
			if ( ( !file.isEmpty() && !f.exists() )) {
				fileUrl = "/download/photobook_s8/layout/" + file;
				Utils.downloadFile(Utils.getServer(PhotoBookSettingActivity.this) + fileUrl, localFile);
			}

			file = mselectItem.thumb;
			localFile = photobook_layout_path + file;
			f = new File(localFile);
			if ( ( !file.isEmpty() && !f.exists()) ) {
				fileUrl = "/download/photobook_s8/layout/" + file;
				Utils.downloadFile(Utils.getServer(PhotoBookSettingActivity.this) + fileUrl, localFile);
			}

			return null;
		}

		/**
		 * The IllegalArgumentException that dismiss can throw is swallowed, so setting the result
		 * and finishing still happen.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			try {
				if (m_dlgWait != null && m_dlgWait.isShowing()) {
					m_dlgWait.dismiss();
					m_dlgWait = null;
				}

			} catch (IllegalArgumentException ex) {

			}
			// Signals a size or cover change and passes the chosen cover item for the caller to
			// rebuild with.
			Intent intentResult = new Intent();
			intentResult.putExtra("SizeChange", true);
			PhotoBookEditActivity.mCurPhotoBook = PhotoBookSettingActivity.mCurPhotoBook;
			intentResult.putExtra("Item", mselectItem);
			setResult(RESULT_OK, intentResult);
			// Same as the no-change path: the title frame is looked up and only hardcover books
			// get the title written into it.
			for (int i=0; i<PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.size(); i++) {
				if (PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
					m_nTitleIdx = i;
					break;
				}
			}
			if (GlobalFunction.getPhotoBookType(m_nProduct).equals("H")){
				PhotoBookEditActivity.mPageListTemplate.get(0).mListTextFrame.get(m_nTitleIdx).text = m_sTitle;
			}
			finish();
		}
	}
}
