package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.aluminum.AluminumFrameServerXML;
import fenralix.app.apparel.ApparelServerXML;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.bigprint.BigPrintMakeProductActivity;
import fenralix.app.bigprint.BigPrintServerXML;
import fenralix.app.calendar.CalendarCoverActivity;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.canvas.CanvasFrameMakeProductActivity;
import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CartInfo;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.FrameLibrary;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.data.PhotoBookDiscountEventInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dialog.Alert1Dlg;
import fenralix.app.dialog.CartCopyCountDlg;
import fenralix.app.dialog.CartCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.simplebook.DicaBookMakeProductActivity;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.fourcut.FourCutPhotoSettingActivity;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.instagrambook.InstagramBookCoverActivity;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.kidsgom.KidsBookMakeProductActivity;
import fenralix.app.longsticker.LongStickerProductInfo;
import fenralix.app.longsticker.LongStickerServerXML;
import fenralix.app.magnet.MagnetMakeProductActivity;
import fenralix.app.magnet.MagnetServerXML;
import fenralix.app.mask.MaskInfo;
import fenralix.app.mask.MaskServerXML;
import fenralix.app.metalframe.MetalFramePhotoSettingActivity;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.mugcup.MugCupEditActivity;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.newcalendar.CalendarDesignUpdateActivity;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newcalendar.newcalendar_s8.CalendarS8_DesignUpdateActivity;
import fenralix.app.newphotobook.BookConfig;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotobook.PhotoBookMakeProductActivity;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.newphotoframe.PhotoFrameMakeProductActivity;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputMakeProductActivity;
import fenralix.app.output.designid.DesignIdMakeProductActivity;
import fenralix.app.output.designid.DesignIdServerXML;
import fenralix.app.phonecase.PhoneCasePhotoSettingActivity;
import fenralix.app.photobtn.PhotoBtnEditActivity;
import fenralix.app.photocard.PhotoCard;
import fenralix.app.photocard.PhotoCardServerXML;
import fenralix.app.photoframe.PhotoFrameSelectActivity;
import fenralix.app.photopack.PhotoPackPhotoSettingActivity;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.PrintSettingActivity;
import fenralix.app.photoprint.id.PhotoSettingActivity;
import fenralix.app.photoprint.id.PrintIDServerXML;
import fenralix.app.photoprint.partition.PrintPartitionServerXML;
import fenralix.app.photoprint.polaroid.PrintPolaroidServerXML;
import fenralix.app.photoprint.square.PrintSquareServerXML;
import fenralix.app.photoprint.wallet.PrintWalletServerXML;
import fenralix.app.sticker.StickerMakeProductActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.smattok.SmarttokServerXML;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.tumbler.TumblerEditActivity;
import fenralix.app.utils.FileManager;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;
import fenralix.app.xbanner.XbannerEditActivity;

/**
 * Cart screen. It lists every cart entry from DbAdapter, recomputes each unit price for its
 * product type, and handles count changes, copying, selection and opening the product editor.
 */
public class CartActivity extends BaseActivity implements OnClickListener {
	
	LinearLayout mLayoutCartList;
	
	DbAdapter dbAdapter;
	/**
	 * Holds the entries of the last non-empty load. The select-all logic reads it, so it must be
	 * the list the current rows were built from.
	 */
	ArrayList<CartInfo> cartList;
	gsScrollView mScrollView;
	LoadingDialog mLoadingDialog;
	/**
	 * Reset to 0 whenever a row's selection changes.
	 */
	private int m_OrderType = 0;
	/**
	 * Read for every type 12 entry while pricing. It must be loaded before ShowCartData runs on a
	 * cart holding such entries.
	 */
	public ArrayList<BookConfig> mPhotoBookConfigInfos;
	/**
	 * The copy count last chosen in the copy dialog.
	 */
	private int mCopyCount = 1;
	/**
	 * Set while select-all is being applied. It tells the row checkbox listener to wait for the
	 * last row.
	 */
	private boolean allCheck = false;
	/**
	 * Set just before this class changes chkAllSelect from a row's checkbox.
	 */
	private boolean selectCheck = false;
	
	/**
	 * Rebuilds the whole cart list from the database. It recomputes each entry's unit price into
	 * cartInfo.price, builds one row per supported type, and then refreshes the total. It can be
	 * called again; the list container is cleared first, so rows are not duplicated.
	 */
	private void ShowCartData()
	{
		// The adapter is opened here and not closed in this method. Later calls from the row
		// listeners rely on it staying usable.
		dbAdapter.open();		
		
		int cCount = dbAdapter.getCartCount();
		showCartCountOnIcon(cCount);
		// The rows are cleared before the empty check, so an empty cart leaves no stale rows
		// behind the "no record" text.
		mLayoutCartList.removeAllViews();
 	 	
		// An empty cart returns before cartList is reloaded and before setTotalPrice. cartList
		// keeps whatever it held before.
		if ( cCount == 0 )
		{
			mScrollView.setVisibility(View.GONE);
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
			TextView txtNoRecord = (TextView)findViewById(R.id.txtNoRecord);
			txtNoRecord.setVisibility(View.VISIBLE);
			return;
		}
		else
		{
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
			// cartList is replaced as a whole. Listeners built on an earlier call still hold their
			// own CartInfo objects, not these ones.
			cartList = dbAdapter.getCartList();
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// cartInfo is final so the count dialog and the edit listeners can capture it. Each row's
		// listeners keep the entry they were built for.
		for (final CartInfo cartInfo : cartList) {
						
			View convertView = null;
			// For a type 0 print order, the price is the sum over every print size of (count ×
			// unit price). For example, 3 prints at 200 and 2 at 300 give 1,000.
			// calcuPrintSizeCount must run first to fill the per-size counts.
			if ( cartInfo.type == 0)
			{
				cartInfo.calcuPrintSizeCount();
				// The A4 count is priced with index 10 but listed between indexes 6 and 7. The
				// index passed to getPrintPhotoPrice must stay paired with the matching count
				// field.
				cartInfo.price = cartInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0) 
						+ cartInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1)
						+ cartInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2)
						+ cartInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3)
						+ cartInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4) 
						+ cartInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5) 
						+ cartInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6) 
						+ cartInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10)
						+ cartInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7) 
						+ cartInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8) 
						+ cartInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9);
				convertView = inflater.inflate(R.layout.cart_item, null);
				String strTitle = "사진인화 ";
				if ( cartInfo.m_nPaperType == 1 )
				{
					strTitle += " (유광)";
				}
				else
				{
					strTitle += " (무광)";
				}
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				String strPrintSize = "";
				// Each size with a count above zero adds one "size - N장" line, with "\n" only
				// between lines. If every count is 0, the label is empty.
				if ( cartInfo.m_n34Count > 0 )
				{
					strPrintSize = GlobalFunction.getPrintSizeString(0) + "   - " + cartInfo.m_n34Count + "장";
				}
				if ( cartInfo.m_n35Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(1) + "   - " + cartInfo.m_n35Count + "장";
				}
				if ( cartInfo.m_nD4Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(2) + "    - " + cartInfo.m_nD4Count + "장";
				}
				if ( cartInfo.m_n46Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(3) + "   - " + cartInfo.m_n46Count + "장";
				}
				if ( cartInfo.m_n57Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(4) + "   - " + cartInfo.m_n57Count + "장";
				}
				if ( cartInfo.m_n68Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(5) + "   - " + cartInfo.m_n68Count + "장";
				}
				if ( cartInfo.m_n810Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(6) + "  - " + cartInfo.m_n810Count + "장";
				}
				if(cartInfo.m_nA4Count > 0){
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					// The A4 line uses getPrintSizeString(10), so it shows in the same position it
					// holds in the price sum.
					strPrintSize += GlobalFunction.getPrintSizeString(10) + "  - " + cartInfo.m_nA4Count + "장";
				}
				if ( cartInfo.m_n1014Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(7) + " - " + cartInfo.m_n1014Count + "장";
				}
				if ( cartInfo.m_n1114Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(8) + " - " + cartInfo.m_n1114Count + "장";
				}
				if ( cartInfo.m_n1217Count > 0 )
				{
					if ( !strPrintSize.equals("") )
					{
						strPrintSize += "\n";
					}
					strPrintSize += GlobalFunction.getPrintSizeString(9) + " - " + cartInfo.m_n1217Count + "장";
				}
				TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				txtPriceValue.setText(strPrintSize);

				TextView txtCount = (TextView)convertView.findViewById(R.id.txtTotalPrice);
				txtCount.setText(String.format("%,d원", cartInfo.price));

				// With no photos, the image view keeps the layout's default content.
				if ( cartInfo.photoList.size() > 0 )
				{
					// Only the first photo's preview is shown. With idx 57 the path is the preview
					// directory followed by "57/01_preview.jpg".
					String strImgFullPath = String.format("%s%d/%02d_preview.jpg", GlobalConst.PRINTPHOTO_PREVIEW_DIR, cartInfo.idx, 1);					
					Bitmap bitmap = Utils.getSafeDecodeBitmap(strImgFullPath, 1000);
					ImageView imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
					imgPhoto.setImageBitmap(bitmap);
					// The background drawable is cleared only when exactly one photo is in the
					// order.
					if ( cartInfo.photoList.size() == 1 )
					{
						ImageView imgPhotoLayer = (ImageView)convertView.findViewById(R.id.imgPhoto);
						imgPhotoLayer.setBackgroundDrawable(null);							
					}
				}	
				View btnEditPrintInfo = convertView.findViewById(R.id.btnEditPrintInfo);
				btnEditPrintInfo.setTag(cartInfo);
				btnEditPrintInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfo = (CartInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, PrintSettingActivity.class);
						// The cart entry is handed over through a static field, not through the
						// intent. It must be set before startActivity.
						PrintSettingActivity.cartInfo = cartInfo;
						intent.putExtra("fromcart", true);
						// The shared gallery selection is cleared and rebuilt from this order.
						// Photos whose file no longer exists are left out of the selection, so the
						// print settings screen only sees files it can open.
						GalleryContents.selectedThumbIds.clear();
						for (PrintPhoto photo : cartInfo.photoList)
						{
							File file = new File(photo.m_strFullPath);
							if ( FileManager.isFileExist(file))
							{
								GalleryContents.selectedThumbIds.add(photo.m_lThumbnailId);
							}
						}
						
						startActivity(intent);
						// The cart screen is finished so returning from print settings does not
						// land on a stale list.
						finish();
						overridePendingTransition(0, 0);
					}
				});				
			} else if(cartInfo.type == 12) {
				// Photo book rows read the book by photobookidx. If the book is gone, the row is
				// skipped.
				PhotoBookInfo bookInfo = dbAdapter.getNewPhotoBookInfo(cartInfo.photobookidx);
				if ( bookInfo == null ){
					continue;
				}
				// When no paper type is stored, m_nPaper is flipped: 0 becomes 1 and any other
				// value becomes 0. The flipped index is used for every price and label below.
				if (bookInfo.m_nPaperType == null){
					if (bookInfo.m_nPaper == 0) bookInfo.m_nPaper = 1;
					else bookInfo.m_nPaper = 0;
				}
				BookConfig config = new BookConfig();
				// The last config whose size and cover both match wins. If none match, the empty
				// default BookConfig is priced against.
				for (int i = 0; i < mPhotoBookConfigInfos.size(); i++){
					BookConfig pConfig = mPhotoBookConfigInfos.get(i);
					if (pConfig.size.equals(GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType)) && 
							pConfig.cover.equals(GlobalFunction.getPhotoBookType(bookInfo.m_nProductType))) {
						config = pConfig;
					}
				}
				cartInfo.m_nCantUpload = 0; 
				PhotoBookDiscountEventInfo eventInfo = getPhotoBookDiscountEventInfo(bookInfo);
				int nPrice = 0;
				// An event value of -1 means "no event price", so the normal price is looked up
				// instead. The same sentinel is used for gp, mp, pp, pagePrice and
				// premiumPagePrice.
				if (eventInfo.discountPrice != -1) {
					nPrice = eventInfo.discountPrice;
				} else{ 
					nPrice = GlobalFunction.getPhotoBookRayPlatePrice(bookInfo.m_nProductType, config, GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper));
				}
				// paper price
				int pagePrice = 0;
				// With a stored paper type, pagePrice is computed but the price on 367 does not
				// add it. Without one, it is chosen by paper code: "gp", "mp", or anything else,
				// which takes the pp event value.
				if(bookInfo.m_nPaperType != null)pagePrice = GlobalFunction.getPhotoBookRayPlatePrice(bookInfo.m_nProductType, config, GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper));
				else {   
					if(GlobalConst.PAPER_PARAMETERS[bookInfo.m_nPaper].equals("gp")){
						if (eventInfo.gp != -1) {
							pagePrice = eventInfo.gp;
						} else pagePrice = GlobalFunction.getPhotoBookPaperPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
					}
					else if(GlobalConst.PAPER_PARAMETERS[bookInfo.m_nPaper].equals("mp")){
						if (eventInfo.mp != -1) {
							pagePrice = eventInfo.mp;
						} else pagePrice = GlobalFunction.getPhotoBookPaperPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
					}
					else{
						if (eventInfo.pp != -1) {
							pagePrice = eventInfo.pp;
						} else pagePrice = GlobalFunction.getPhotoBookPaperPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
					}
				}
				// price per two extra pages
				int nPageUnitPrice = 0;
				// The extra-page unit price comes from the plate table when a paper type is
				// stored. Otherwise, "pp" paper takes premiumPagePrice and every other paper takes
				// pagePrice, each falling back to getPhotoBookPagePrice.
				if(bookInfo.m_nPaperType != null) nPageUnitPrice = GlobalFunction.getPhotoBookRayPlatePagePrice(bookInfo.m_nProductType, config, GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper));
				else if(!GlobalConst.PAPER_PARAMETERS[bookInfo.m_nPaper].equals("pp")){
					if (eventInfo.pagePrice != -1) nPageUnitPrice = eventInfo.pagePrice;
					else nPageUnitPrice = GlobalFunction.getPhotoBookPagePrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
				}
				else if (eventInfo.premiumPagePrice != -1) nPageUnitPrice = eventInfo.premiumPagePrice;
				else nPageUnitPrice = GlobalFunction.getPhotoBookPagePrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
				
				// Pages beyond 24 are charged per pair, with integer division. For example, 30
				// pages add (30-24)/2 = 3 units and 25 pages add 0. A count below 24 makes this
				// term negative.
				if(bookInfo.m_nPaperType != null) cartInfo.price = nPrice + ((bookInfo.m_nPageCnt - 24) / 2) * nPageUnitPrice;
				else cartInfo.price = nPrice + pagePrice + ((bookInfo.m_nPageCnt - 24) / 2) * nPageUnitPrice;
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				// The cover preview file is named by book number. If decoding fails the bitmap is
				// null and no image is set.
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				if (bitmap != null)
				{
					// Hard covers ("H") get a cover shadow, with a separate version for square
					// books. Other covers show the bitmap as is.
					if (GlobalFunction.getPhotoBookType(bookInfo.m_nProductType).equals("H"))
					{
						if(GlobalFunction.isPhotoBookSquare(bookInfo.m_nProductType)){
							ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
							imgBookPhoto.setImageBitmap(GlobalFunction.Add88CoverShadow(this, bitmap, ""));
						}
						else{
							ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
							imgBookPhoto.setImageBitmap(GlobalFunction.AddCoverShadow(this, bitmap, ""));
						}
					}
					else
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}					
				}
				String strTitle = bookInfo.m_sTitle;
				if (strTitle != null && !strTitle.equals(""))
				{
					// "/n" is matched literally (a slash then n, not a newline), and the pieces
					// are rejoined, which removes every "/n" from the title.
					String[] arrStrTitle = strTitle.split("/n");
					strTitle = "";
					for (int i = 0; i < arrStrTitle.length; i++)
					{
						strTitle += arrStrTitle[i];
					}
					// The length test uses the stored title, not the rejoined one. A title longer
					// than 8 characters is cut to its first 8 plus "...".
					if (bookInfo.m_sTitle.length() > 8)
					{
						strTitle = strTitle.substring(0, 8) + "...";
					}
				}
				else
				{
					// With no title, the design name is shown instead.
					strTitle = bookInfo.m_sDesignName;
				}
				if(bookInfo.m_bAiro){
					convertView.findViewById(R.id.imgAiro).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.imgAiro).setVisibility(View.GONE);
				}
				// The trailing space separates the paper name from the page count in the labels
				// below.
				String strPaperType = GlobalFunction.getPhotoBookPaperTypeName(GlobalFunction.getPhotoBookPaperTypeWithIdx(bookInfo.m_nProductType, bookInfo.m_nPaper)) + " ";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				if ( GlobalFunction.getPhotoBookType(bookInfo.m_nProductType).equals("H") )
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType)+ "하드커버 포토북 (" + strPaperType + bookInfo.m_nPageCnt + "P)");
				}
				else
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getPhotoBookSize(bookInfo.m_nProductType) + "소프트커버 포토북 (" + strPaperType + bookInfo.m_nPageCnt + "P)");
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				// The row shows the line total (unit price × count), not the unit price.
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				// The tags carry the entry and its two sibling text views, so a listener can
				// update the right row from the clicked view alone. KEY_PARAM_1 is the price view
				// and KEY_PARAM_2 is the count view.
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						// The dialog starts from the entry's current count. Nothing changes unless
						// the dialog reports itself dirty on dismiss.
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									// The dialog's count is taken as is. The 1..9999 limits below
									// apply only to the +/- buttons.
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						// The count is capped at 9999. At the cap, the + button rewrites the same
						// value and refreshes the labels.
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						// The count never goes below 1. At 1 the - button returns before touching
						// the labels or the total.
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});		
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
 				btnEditBookInfo.setTag(bookInfo);
 				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						PhotoBookInfo bookInfo = (PhotoBookInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, PhotoBookMakeProductActivity.class);
						// The book is passed to the editor through a static field, not an intent
						// extra, so it must be set before startActivity.
						PhotoBookMakeProductActivity.mCurPhotoBook = bookInfo;
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						// Here overridePendingTransition runs before finish. The print branch
						// above calls it after.
						finish();
					}
				}); 
			} else if(cartInfo.type == 9) {
				// Calendar rows read the calendar by photobookidx and are skipped if it is gone.
				NewCalendarInfo bookInfo = dbAdapter.getNewCalendarInfo(cartInfo.photobookidx);
				if ( bookInfo == null  )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// "S8" calendars use the stored discount price. Other calendars look the price up
				// by product type and paper.
				if(bookInfo.m_nProductVersion != null && bookInfo.m_nProductVersion.equals("S8")){
					cartInfo.price = bookInfo.m_nDiscountPrice;
				}
				else{
					cartInfo.price = GlobalFunction.getCalendarPrice(this, bookInfo.m_nProductType, bookInfo.m_nPaper);
				}
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
					
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// For product type 21, the image is set only when the bitmap decoded. For other
				// types, a null bitmap clears the view.
				if(bookInfo.m_nProductType == 21){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}
				}else{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				String strTitle = bookInfo.m_sCalendarTitle;
				// Type 33 replaces the title text with a fixed label, but the length test and the
				// cut below still use m_sCalendarTitle.
				if(bookInfo.m_nProductType == 33){
					strTitle = "포토달력";
				}
				
				String[] arrStrTitle = strTitle.split("/n");
				strTitle = "";
				for (int i = 0; i < arrStrTitle.length; i++)
				{
					strTitle += arrStrTitle[i];
				}
				if (bookInfo.m_sCalendarTitle.length() > 8)
				{
					strTitle = bookInfo.m_sCalendarTitle.substring(0, 8) + "...";
				}
			
				String strPaperType = "";
				if(bookInfo.m_nProductVersion != null && bookInfo.m_nProductVersion.equals("S8")){
					strPaperType = " (" + GlobalConst.PAPER_NAMES[bookInfo.m_nPaper] + " / ";
					int inc = GlobalFunction.getNewCalendarInc(bookInfo.m_nProductType);
					// The two pages not counted are excluded before dividing by the
					// months-per-page step. For example, start 2024/3, 14 pages, inc 1: size 12,
					// zero-based end month 3+12-2 = 13, so the year becomes 2025 and the month
					// 13%12+1 = 2, shown as 2024년 3월 ~ 2025년 2월.
					int pagesize = bookInfo.m_nPageCnt - 2;
					int size = pagesize/inc;
					// zero-based month index of the last month
					int endMonth = bookInfo.m_nStartMonth + size - 1 - 1;
					int endYear = bookInfo.m_nStartYear + endMonth/12;
					endMonth = endMonth%12+1;
					
					String datestr = String.format("%d년 %d월 ~ %d년 %d월)", bookInfo.m_nStartYear,bookInfo.m_nStartMonth, endYear, endMonth);
					
					strPaperType += datestr;
					
				}else{
					strPaperType = " (" + GlobalConst.PAPER_NAMES[bookInfo.m_nPaper] +")";
				}
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
					
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(GlobalFunction.getCalendarName(bookInfo.m_nProductType) + " 달력" + strPaperType);

				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});		
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						NewCalendarInfo bookInfo = (NewCalendarInfo)v.getTag();
						Intent intent = null;
						// The "S8" check must match the one used for pricing, so a calendar opens
						// in the editor matching how it was priced.
						if(bookInfo.m_nProductVersion != null && bookInfo.m_nProductVersion.equals("S8")){
							 intent = new Intent(CartActivity.this, CalendarS8_DesignUpdateActivity.class);
						}
						else{
							 intent = new Intent(CartActivity.this, CalendarDesignUpdateActivity.class);
						}
						intent.putExtra("Calendar", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if(cartInfo.type == 10) {
				// Dica book rows are skipped when the book is gone.
				DicaBookInfo bookInfo = dbAdapter.getDicaBookInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				if ( bookInfo.m_nVersion == 1 )
				{
					// Pages beyond 16 are charged at half the page price each. The multiplication
					// happens before the division, so odd extras keep half a unit. For example, 21
					// pages with a page price of 1,000 add 5×1,000/2 = 2,500. Version 1 books use
					// the old price tables.
					cartInfo.price = GlobalFunction.getDicaBookPriceOld(this, bookInfo.m_nProductType) + (bookInfo.m_nPageCnt - 16)*GlobalFunction.getDicaBookPagePriceOld(this, bookInfo.m_nProductType)/2;
				}
				else
				{
					cartInfo.price = GlobalFunction.getDicaBookPrice(this, bookInfo.m_nProductType) + (bookInfo.m_nPageCnt - 16)*GlobalFunction.getDicaBookPagePrice(this, bookInfo.m_nProductType)/2;
				}
				// Pro books replace the price from the lines above with a base of 30 pages, using
				// the current tables whatever the version.
				if ( GlobalFunction.isProBook(bookInfo.m_nProductType) )
				{
					cartInfo.price = GlobalFunction.getDicaBookPrice(this, bookInfo.m_nProductType) + (bookInfo.m_nPageCnt - 30)*GlobalFunction.getDicaBookPagePrice(this, bookInfo.m_nProductType)/2;					
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// Square books set the image even when decoding failed, which clears the view.
				// Other shapes keep the default image.
				if ( GlobalFunction.isDicaBookSquare(bookInfo.m_nProductType) )
				{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				else
				{
					if ( bitmap != null )
					{						
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);						
					}
				}
				String strTitle = bookInfo.m_sTitle;
				// Simple and pro books show a fixed name in place of their title, but the length
				// test and the cut below still use m_sTitle.
				if ( GlobalFunction.isSimpleBook(bookInfo.m_nProductType))
				{
					strTitle = "심플북";
				}
				else if ( GlobalFunction.isProBook(bookInfo.m_nProductType))
				{
					strTitle = "프로포토북";
				}
				String[] arrStrTitle = strTitle.split("/n");
				strTitle = "";
				for (int i = 0; i < arrStrTitle.length; i++)
				{
					strTitle += arrStrTitle[i];
				}
				if (bookInfo.m_sTitle.length() > 8)
				{
					strTitle = bookInfo.m_sTitle.substring(0, 8) + "...";
				}
				String strPaperType = GlobalConst.PAPER_NAMES[bookInfo.m_nPaper];
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				if ( GlobalFunction.isSimpleBook(bookInfo.m_nProductType))
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getSimpleBookSizeForDisplay(bookInfo.m_nProductType)+ " / 거치대");
				}
				else if ( GlobalFunction.isProBook(bookInfo.m_nProductType))
				{
					String strCopperPos = "중앙";
					// Copper position "2" is labelled bottom-right. Any other value is labelled
					// centre.
					if(bookInfo.m_sLeatherCopper_Pos.equals("2")) strCopperPos = "우측하단";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " / 레더 / " + bookInfo.m_sLeatherName +
							" / " + bookInfo.m_sLeatherCopper_Name + " / " + strCopperPos + "/ " + bookInfo.m_sLeatherTooling_Name + " / " + bookInfo.m_nPageCnt+"p");
				}
				else
				{
					if ( GlobalFunction.getDicaBookType(bookInfo.m_nProductType).equals("H"))
					{
						// For "H" books, version 1 is labelled as soft cover. Only later versions
						// are labelled hard cover.
						if ( bookInfo.m_nVersion == 1 )
						{
							TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
							txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " 소프트커버 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
						}
						else
						{						
							TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
							txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " 하드커버 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
						}
					}
					else if ( GlobalFunction.getDicaBookType(bookInfo.m_nProductType).equals("S"))
					{
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType)+ " 소프트커버 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
					}
					else
					{
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(GlobalFunction.getDicaBookSize(bookInfo.m_nProductType) + " 레더/패브릭 인화포토북 (" + bookInfo.m_nPageCnt + "P)");
					}
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						DicaBookInfo bookInfo = (DicaBookInfo)v.getTag();
						Intent intent = null;
						// The editor is chosen by book kind: simple, pro, otherwise the current
						// editor, or the old one for version 1. The same checks order is used for
						// the label above.
						if(GlobalFunction.isSimpleBook(bookInfo.m_nProductType))
							intent = new Intent(CartActivity.this, DicaBookMakeProductActivity.class);
						else if(GlobalFunction.isProBook(bookInfo.m_nProductType))
							intent = new Intent(CartActivity.this, fenralix.app.dicabook.probook.DicaBookMakeProductActivity.class);
						else{
							intent = new Intent(CartActivity.this, fenralix.app.dicabook.DicaBookMakeProductActivity.class);
							if(bookInfo.m_nVersion == 1)
								intent = new Intent(CartActivity.this, fenralix.app.olddicabook.DicaBookMakeProductActivity.class);
						}						
						intent.putExtra("DicaBook", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if(cartInfo.type == 11) {
				KidsBookInfo bookInfo = dbAdapter.getKidsBookInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// Kids books are priced from product type and page count together.
				cartInfo.price = GlobalFunction.getKidsBookPrice(this, bookInfo.m_nProductType, bookInfo.m_nPageCnt);
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// Product type 1 gets a cover shadow, type 2 a plain image. Any other type keeps
				// the default image and gets no type label.
				if(bookInfo.m_nProductType == 1){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);	
						imgBookPhoto.setImageBitmap(GlobalFunction.Add88CoverShadow(this, bitmap, ""));
					}
				} else if(bookInfo.m_nProductType == 2 && bitmap != null) {
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				
				String strTitle = bookInfo.m_sTitle;
				
				String[] arrStrTitle = strTitle.split("/n");
				strTitle = "";
				for (int i = 0; i < arrStrTitle.length; i++)
				{
					strTitle += arrStrTitle[i];
				}
				if (bookInfo.m_sTitle.length() > 8)
				{
					strTitle = bookInfo.m_sTitle.substring(0, 8) + "...";
				}
				String strPaperType = GlobalConst.PAPER_NAMES[bookInfo.m_nPaper];
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);				
				if ( bookInfo.m_nProductType == 1 )
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("8x8하드커버 키즈곰곰북 (" + bookInfo.m_nPageCnt + "P)");
				}
				else if ( bookInfo.m_nProductType == 2 )
				{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("8x8소프트커버 키즈곰곰북 (" + bookInfo.m_nPageCnt + "P)");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						KidsBookInfo bookInfo = (KidsBookInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, KidsBookMakeProductActivity.class);
						intent.putExtra("KIDSBOOK", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if(cartInfo.type == 13){
				cartInfo.m_nCantUpload = 0;
				// Frame rows are read by cart idx, not photobookidx. The price is the value stored
				// with the frame.
				NewPhotoFrameInfo photoframeInfo = dbAdapter.getPhotoFrameCartInfo(cartInfo.idx);				
				cartInfo.price = photoframeInfo.m_nPrice;
				
				// This layout is replaced below for external frames, which use the
				// separate-delivery layout with its notice icon.
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				if(GlobalFunction.isExternalPhotoFrame(photoframeInfo.m_nProductType)){
					convertView = inflater.inflate(R.layout.cart_newphotoframe, null);
					convertView.findViewById(R.id.imgPersonalDelivery).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.imgPersonalDelivery).setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							new Alert1Dlg(CartActivity.this, "알림", "5~7일이내(휴일제외) 제작발송상품입니다\n제작 공장의 위치가 상이하여 별도 배송되며,\n국내배송만 가능합니다.").show();						
						}
					});
				}	
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoFrameSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = GlobalFunction.getPhotoFrameName(photoframeInfo.m_nProductType) + "액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = photoframeInfo.m_BookSize;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				if(GlobalFunction.isExternalPhotoFrame(photoframeInfo.m_nProductType)){
					// For external frames, paper type 0 is labelled 유광 and any other value 무광. The
					// print branch above uses 1 for 유광.
					if(photoframeInfo.m_nPaperType == 0){
						txtBookType.setText(photoframeInfo.m_BookSize +" "+GlobalFunction.getPhotoFrameName(photoframeInfo.m_nProductType) + photoframeInfo.m_sSize + " | 유광");
					}else{
						txtBookType.setText(photoframeInfo.m_BookSize +" "+GlobalFunction.getPhotoFrameName(photoframeInfo.m_nProductType) + photoframeInfo.m_sSize + " | 무광");
					}
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(photoframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						NewPhotoFrameInfo bookInfo = (NewPhotoFrameInfo)v.getTag();					
						Intent intent = new Intent(CartActivity.this, PhotoFrameMakeProductActivity.class);
						intent.putExtra("PhotoFrame", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			}else if(cartInfo.type == 20){
				cartInfo.m_nCantUpload = 0;
				// Canvas frames always use the separate-delivery layout and show the same delivery
				// notice as external photo frames.
				CanvasFrameInfo photoframeInfo = dbAdapter.getCanvasFrameCartInfo(cartInfo.idx);				
				cartInfo.price = photoframeInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_newphotoframe, null);
				convertView.findViewById(R.id.imgPersonalDelivery).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.imgPersonalDelivery).setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						new Alert1Dlg(CartActivity.this, "알림", "5~7일이내(휴일제외) 제작발송상품입니다\n제작 공장의 위치가 상이하여 별도 배송되며,\n국내배송만 가능합니다.").show();						
					}
				});
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getCanvasFrameSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "캔버스 액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The label joins the stored size and the design name, so the design must be set
				// for every stored canvas frame.
				String strBookType = photoframeInfo.m_BookSize +" | "+photoframeInfo.m_Design.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(photoframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CanvasFrameInfo bookInfo = (CanvasFrameInfo)v.getTag();					
						Intent intent = new Intent(CartActivity.this, CanvasFrameMakeProductActivity.class);
						intent.putExtra("CanvasFrame", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			}
			else if (cartInfo.type == 2 )
			{
				cartInfo.m_nCantUpload = 0;
				// Type 2 rows need the frame info. When it is missing, the method returns at this
				// point: no further rows are added, and setTotalPrice at the end is not reached.
				PhotoFrameInfo frameInfo = cartInfo.getPhotoFrameInfo();
				if ( frameInfo == null )
				{
					return;
				}
				// The price is the frame price plus the frame library price, when a library entry
				// exists.
				cartInfo.price = frameInfo.price;
				FrameLibrary frameLibrary = cartInfo.getFrameLibraryInfo();
				if ( frameLibrary != null )
				{
					cartInfo.price += frameLibrary.price;
				}
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				// The preview file name is "printframe_" followed by the cart idx.
				String strImgPath = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "printframe_"+String.valueOf(cartInfo.idx));
				Bitmap bitmap = Utils.getSafeDecodeBitmap(strImgPath, 512);	
				
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = frameInfo.size + " inch";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				String strFrameName = "일반";
				// Frame type 0 is labelled 일반. Any other value is labelled 매트.
				if ( cartInfo.m_nFrameType == 0 )
				{
					strFrameName = "일반";
				}		
				else
				{
					strFrameName = "매트";
				}
				strFrameName+="액자 > "+frameInfo.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strFrameName);	
	
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				// The listener unboxes this tag with (Long) and the next two with (Integer), so
				// cartInfo.idx must be a long and these fields must be ints.
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, cartInfo.m_nPrintSize);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_2, cartInfo.m_nPaperType);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						int nFrameId = (Integer)v.getTag(R.string.KEY_PARAM_1);
						int nFrameLibraryId = (Integer)v.getTag(R.string.KEY_PARAM_2);
						Intent intent = new Intent(CartActivity.this, PhotoFrameSelectActivity.class);
						intent.putExtra("cartidx", cartIdx);
						intent.putExtra("flid", nFrameLibraryId);
						intent.putExtra("frameid", nFrameId);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if ( cartInfo.type == 3 )
			{
				cartInfo.m_nCantUpload = 0;
				PhoneCaseInfo phoneCaseInfo = cartInfo.getPhoneCaseInfo();
				PhoneInfo phoneInfo = cartInfo.getPhoneInfo(this);
				CaseInfo caseInfo = cartInfo.getCaseInfo(this);
				// A phone case row needs all three lookups. If any is missing, the row is skipped.
				if ( phoneCaseInfo == null || phoneInfo == null || caseInfo == null )
				{
					continue;
				}
				// dPrice is a string. A value that is not a whole number throws here and stops the
				// build.
				cartInfo.price = Integer.parseInt(phoneInfo.dPrice);
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				String strImgPath = String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "phonecase_"+String.valueOf(cartInfo.idx));
				Bitmap bitmap = Utils.getSafeDecodeBitmap(strImgPath, 512);		
				
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);										
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "폰케이스";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Only the part of the phone name before the first "[" is shown. A name without
				// "[" is shown whole.
				String[] arrName = phoneInfo.name.split("\\[");				
				String strCaseType = "터프케이스";
				// Phone type 1 is labelled 하드케이스. Any other value is labelled 터프케이스.
				if ( phoneInfo.type == 1 )
				{
					strCaseType = "하드케이스";
				}
 				strTitle = arrName[0] + " | " + strCaseType;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strTitle);	
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						// "Note9s" cases reject count changes from the +/- buttons and show a
						// toast instead.
						if (cartInfoSub.getPhoneCaseInfo().phoneSize.equals("Note9s")){
							Toast.makeText(CartActivity.this, "이 상품은 수량을 변경할수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						if (cartInfoSub.getPhoneCaseInfo().phoneSize.equals("Note9s")){
							Toast.makeText(CartActivity.this, "이 상품은 수량을 변경할수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, cartInfo.m_phoneSize);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_2, cartInfo.m_caseId);
				// The case type is boxed as Long because the listener unboxes it with (Long).
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_3, Long.valueOf(cartInfo.m_caseType));
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						String strPhoneSize = (String)v.getTag(R.string.KEY_PARAM_1);
						String strCaseId = (String)v.getTag(R.string.KEY_PARAM_2);
						long nCaseType = (Long)v.getTag(R.string.KEY_PARAM_3);
						Intent intent = new Intent(CartActivity.this, PhoneCasePhotoSettingActivity.class);
						intent.putExtra("cartidx", cartIdx);
						intent.putExtra("phoneSize", strPhoneSize);
						intent.putExtra("caseId", strCaseId);
						intent.putExtra("caseType", nCaseType);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			}
			else if ( cartInfo.type == 4)
			{
				// Legacy calendar rows are skipped when the calendar is gone.
				CalendarInfo bookInfo = dbAdapter.getCalendarInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// The paper argument is fixed at 1, so only the cover type changes the price.
				cartInfo.price = GlobalFunction.getCalendarPrice(this, bookInfo.m_nCoverType, 1);
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				// Cover types 11 and 33 set the image only when it decoded. Any other cover sets
				// it even when null.
				if(bookInfo.m_nCoverType == 11){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}
				}
				else if(bookInfo.m_nCoverType == 33){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(bitmap);
					}
				}
				else{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
				
				String strTitle = bookInfo.m_sPhotoBookTitle;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				// Only cover types 11 and 33 get a type label. Others keep the layout's default
				// text.
				if(bookInfo.m_nCoverType == 11){
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("탁상용 스탠다드 달력");
				}
				else if(bookInfo.m_nCoverType == 33){
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("탁상용 미니 달력");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CalendarInfo bookInfo = (CalendarInfo)v.getTag();
						
						Intent intent = new Intent(CartActivity.this, CalendarCoverActivity.class);							
						intent.putExtra("CALENDAR", bookInfo);
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if ( cartInfo.type == 5)
			{
				cartInfo.m_nCantUpload = 0;
				PrintProductCartInfo bookInfo = dbAdapter.getPrintProductCartInfo(cartInfo.idx);
				// A kind of -1 marks a print product that is not shown. Such rows, and kinds above
				// 4, are skipped.
				if ( bookInfo == null || bookInfo.m_nProductKind ==  -1)
				{
					continue;
				} 
				
				String strTitle = "분할사진인화";				
				String strName;
				if ( bookInfo.m_nProductKind == 0 )
				{
					// ID prints take the event price when the app named by EZPHOTO_APP_NAME is
					// installed, and the discount price otherwise.
					boolean APPINSTALLED = GlobalFunction.appInstalledOrNot(this, GlobalConst.EZPHOTO_APP_NAME);
					String size = bookInfo.xmlInfo.getBook_size();
					// An empty size is treated as "id_1".
					if("".equals(size)) size = "id_1";
					try {
						if(APPINSTALLED) cartInfo.price = (int)PrintIDServerXML.getPriceInfoBySize(this, size).getEventPrice();
						else cartInfo.price = (int)PrintIDServerXML.getPriceInfoBySize(this, size).getDisCountPrice();
					} catch (Exception e) {
						cartInfo.price = (int)PrintIDServerXML.getPriceInfoBySize(this, "id_1").getDisCountPrice();
					}

					strName = bookInfo.xmlInfo.getName();
					strTitle = "증명사진인화";
				}					
				else if ( bookInfo.m_nProductKind == 1 )
				{			
					// Wallet prints are always priced at the "E5x3.5" size.
					cartInfo.price = (int)PrintWalletServerXML.getPriceInfoBySize(this, "E5x3.5").getDisCountPrice();

					strName = bookInfo.xmlInfo.getName();				
					strTitle = "지갑사진인화";				
				}
				else if ( bookInfo.m_nProductKind == 2 )
				{
					cartInfo.price = (int)PrintPolaroidServerXML.getPriceInfoBySize(this, bookInfo.xmlInfo.getCategoryNo()).getDisCountPrice();

					strName = "";
					// Product type 0 to 2 picks the size label. Any other value leaves only the
					// name after " | ".
					if ( bookInfo.m_nProductType == 0 )
					{
						strName += "오리지널";
					}
					else if ( bookInfo.m_nProductType == 1 )
					{
						strName += "미디엄";
					}
					else if ( bookInfo.m_nProductType == 2 )
					{
						strName += "와이드";
					}
					strName += " | "  + bookInfo.xmlInfo.getName();				
					strTitle = "폴라로이드사진인화";
				}
				else if ( bookInfo.m_nProductKind == 3 )
				{
					cartInfo.price = (int)PrintSquareServerXML.getPriceInfoBySize(this, bookInfo.xmlInfo.getCategoryNo()).getDisCountPrice();

					strName = "";
					if ( bookInfo.m_nProductType == 0 )
					{
						strName += "4x4";
					}
					else if ( bookInfo.m_nProductType == 1 )
					{
						strName += "5x5";
					}
					else if ( bookInfo.m_nProductType == 2 )
					{
						strName += "6x6";
					}
					else if ( bookInfo.m_nProductType == 3 )
					{
						strName += "11x11";
					}
					else if ( bookInfo.m_nProductType == 4 )
					{
						strName += "12x12";
					}
					strName += " | " + bookInfo.xmlInfo.getName();
					strTitle = "정사각형사진인화";
				}					
				else if(bookInfo.m_nProductKind == 4)
				{
					cartInfo.price = (int)PrintPartitionServerXML.getPriceInfoBySize(this, bookInfo.xmlInfo.getCategoryNo()).getDisCountPrice();

					strName = "";
					if ( bookInfo.m_nProductType == 0 )
					{
						strName += "미니";
					}
					else if ( bookInfo.m_nProductType == 1 )
					{
						strName += "오리지널";
					}
					else if ( bookInfo.m_nProductType == 2 )
					{
						strName += "라지";
					}
					strName += " | " + bookInfo.xmlInfo.getName();

					// The frame price is added only when the frame has both an id and an image.
					// The edit listener uses the same test to decide whether to pass the frame on.
					if(!bookInfo.xmlFrameInfo.getId().equals("") && !bookInfo.xmlFrameInfo.getImg().equals("")){
						cartInfo.price += bookInfo.xmlFrameInfo.getPrice();
						strName += " | " + bookInfo.xmlFrameInfo.getName() + "액자";
					}
				}
				else
				{
					continue;
				}				
				
				// Paper type 1 is 유광 and anything else 무광. A bright status above 0 adds 보정.
				String strBookType = strName + String.format("%s%s", " | ", bookInfo.m_nPaperType == 1 ? "유광" : "무광");
				strBookType += bookInfo.m_nBrightStatus > 0 ? " | 보정" : "";
			
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPrintProductSkinByCartIdx(cartInfo.idx), 512);							
				// Every kind that reaches here (0 to 4) gets a border, since other kinds were
				// skipped above.
				if(bookInfo.m_nProductKind == 3 || bookInfo.m_nProductKind == 2 || bookInfo.m_nProductKind == 4 || bookInfo.m_nProductKind == 1 || bookInfo.m_nProductKind == 0){
					bitmap = GlobalFunction.AddBorder(this, bitmap);
				}
				
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						PrintProductCartInfo bookInfo = (PrintProductCartInfo)v.getTag(R.string.KEY_PARAM_1);
						// The XML and frame info are copied into new objects before being put on
						// the intent.
						PrintProductXmlInfo xmlInfo = new PrintProductXmlInfo();
						
						xmlInfo.setCategoryNo(bookInfo.xmlInfo.getCategoryNo());
						xmlInfo.setId(bookInfo.xmlInfo.getId());
						xmlInfo.setName(bookInfo.xmlInfo.getName());
						xmlInfo.setXml(bookInfo.xmlInfo.getXml());
						xmlInfo.setPath(bookInfo.xmlInfo.getPath());
						xmlInfo.setBook_size(bookInfo.xmlInfo.getBook_size());
						xmlInfo.setBook_type(bookInfo.xmlInfo.getBook_type());
						
						PrintProductFrameXmlInfo xmlFrameInfo = new PrintProductFrameXmlInfo();

						xmlFrameInfo.setId(bookInfo.xmlFrameInfo.getId());
						xmlFrameInfo.setName(bookInfo.xmlFrameInfo.getName());
						xmlFrameInfo.setImg(bookInfo.xmlFrameInfo.getImg());
						xmlFrameInfo.setPrice(bookInfo.xmlFrameInfo.getPrice());
						
						Intent intent = null;
						// Kinds 0 to 3 send the paper type and bright status as key_param4 and
						// key_param5. Kind 4 uses key_param4 as a has-frame flag, key_param5 for
						// the frame, and moves paper and bright status to key_param6 and
						// key_param7.
						if ( bookInfo.m_nProductKind == 0 )
						{
							intent = new Intent(CartActivity.this, PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 1 )
						{							
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.wallet.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 2 )
						{							
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.polaroid.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 3 )
						{						
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.square.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);						
							intent.putExtra("key_param3", xmlInfo);
							intent.putExtra("key_param4", bookInfo.m_nPaperType);
							intent.putExtra("key_param5", bookInfo.m_nBrightStatus);
						}
						else if ( bookInfo.m_nProductKind == 4 )
						{
							intent = new Intent(CartActivity.this, fenralix.app.photoprint.partition.PhotoSettingActivity.class);
							intent.putExtra("key_param1", cartIdx);
							intent.putExtra("key_param2", bookInfo.m_nProductType);
							intent.putExtra("key_param3", xmlInfo);
							if(bookInfo.xmlFrameInfo.getId().equals("") || bookInfo.xmlFrameInfo.getImg().equals("")) {
								intent.putExtra("key_param4", false);
							} else {
								intent.putExtra("key_param4", true);
								intent.putExtra("key_param5", xmlFrameInfo);
							}
							intent.putExtra("key_param6", bookInfo.m_nPaperType);
							intent.putExtra("key_param7", bookInfo.m_nBrightStatus);
						}
						else
						{
							return;
						}
						
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if (cartInfo.type == 6 ) {
				cartInfo.m_nCantUpload = 0;
				MetalFrameCartInfo bookInfo = dbAdapter.getMetalFrameCartInfo(cartInfo.idx);
				if ( bookInfo == null )
				{
					continue;
				}
				// The size string is used both in the title and as the price lookup key.
				String strSize = GlobalFunction.getMetalFrameSizeString(bookInfo.m_nSizeType);
				String strTitle = "메탈액자";				
				strTitle += " " + strSize;
				String strBookType = bookInfo.xmlInfo.name;
				cartInfo.price = (int)MetalFrameServerXML.getPriceInfoBySize(this, strSize).getDisCountPrice();
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMetalFrameSkinByCartIdx(cartInfo.idx), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						MetalFrameCartInfo bookInfo = (MetalFrameCartInfo)v.getTag(R.string.KEY_PARAM_1);
						MetalFrameXmlInfo xmlInfo = new MetalFrameXmlInfo();
						
						xmlInfo.id = bookInfo.xmlInfo.id;
						xmlInfo.name = bookInfo.xmlInfo.name;
						xmlInfo.xml = bookInfo.xmlInfo.xml;
						xmlInfo.path = bookInfo.xmlInfo.path;
						xmlInfo.type = bookInfo.xmlInfo.type;

						Intent intent = new Intent(CartActivity.this, MetalFramePhotoSettingActivity.class);
						// This branch marks the source as "From_Cart". Extras are matched by exact
						// key, so the spelling must match what the target activity reads.
						intent.putExtra("From_Cart", true);
						intent.putExtra("key_param1", cartIdx);
						intent.putExtra("SEL_SIZE", xmlInfo.type);
						intent.putExtra("SEL_DESIGN", xmlInfo);
	
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if (cartInfo.type == 7
					|| cartInfo.type == 17) {			
				cartInfo.m_nCantUpload = 0;
				PhotoPackCartInfo bookInfo = dbAdapter.getPhotoPackCartInfo(cartInfo.idx);
				// Type 7 and 17 rows share this branch. Only the title differs for 17.
				if(bookInfo == null) continue;
				PhotoPackThemeDbAdapter photoPackThemeDBAdapter = new PhotoPackThemeDbAdapter(this);
				
				// The theme adapter is opened and closed around a single lookup. The theme must
				// exist, because its name is read below.
				photoPackThemeDBAdapter.open();
				PhotoPackThemeInfo themeInfo = photoPackThemeDBAdapter.getLocalPackTheme(bookInfo.theme_idx);
				photoPackThemeDBAdapter.close();
									
				String photopackSize = bookInfo.sizeType;
				String photopackCover = bookInfo.coverType; 
				String strTitle = "포토팩";
				if(cartInfo.type == 17){
					strTitle = "아이체린지 포토팩";
				}
				// A size of "AxB" is labelled square when both parts are equal and polaroid
				// otherwise. A size without "x" gets no label.
				String[] sizeTmp = photopackSize.split("x");
				String strBookType = "";
				if(sizeTmp.length > 1){
					if(sizeTmp[0].equals(sizeTmp[1])) strBookType += "스퀘어 ";
					else strBookType += "폴라로이드 ";				
				}
				
				strBookType += " (" + themeInfo.name + ")";
				
				// The price comes from the cover and size codes, not from the theme.
				cartInfo.price = GlobalFunction.getPhotoPackDiscountPrice(this, photopackCover, photopackSize);
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
					
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoPackSkinByCartIdx(cartInfo.idx), 512);			
				bitmap = GlobalFunction.AddBorder(this, bitmap);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(cartInfo.idx);
				convertView.findViewById(R.id.btnEditBook).setTag(R.string.KEY_PARAM_1, bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						long cartIdx = (Long)v.getTag();
						PhotoPackCartInfo bookInfo = (PhotoPackCartInfo)v.getTag(R.string.KEY_PARAM_1);
						
						Intent intent = new Intent(CartActivity.this, PhotoPackPhotoSettingActivity.class);
						intent.putExtra("From_Cart", true);
						intent.putExtra("key_param1", cartIdx);
						intent.putExtra("SEL_COVER", bookInfo.coverType);
						intent.putExtra("SEL_SIZE", bookInfo.sizeType);
	
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});		
			} else if (cartInfo.type == 30 ) {
				
				cartInfo.m_nCantUpload = 0;
				LongStickerProductInfo bookInfo = dbAdapter.getLongSticker(cartInfo.photobookidx);
				
				// The price is the first entry of the server list. An empty list leaves the price
				// from the cart row unchanged, and any exception uses the sticker's stored price.
				try {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp = LongStickerServerXML.getProductPrice(this, false);
					if (tmp.size() > 0) {
						cartInfo.price = Integer.parseInt(tmp.get(0));
					}
				} catch (Exception e) {
					cartInfo.price = bookInfo.m_nPrice;
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				Bitmap bitmap = null;
				// The preview is read from the long sticker path prefix, keyed by book number.
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.LONGSTICKER_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "롱포토 스티커";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = bookInfo.m_nPageCnt+"장";
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});
			} else if ( cartInfo.type == 14)
			{
				cartInfo.m_nCantUpload = 0;
				XbannerPhotoInfo bookInfo = dbAdapter.getXbannerCartInfo(cartInfo.idx);				
				// Banner prices come from the design's sale price.
				cartInfo.price = bookInfo.m_Design.sale_price;				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getXbannerSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "미니배너";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String bookSize = "중형";
				// Sizes "6x13" and "6x12" are labelled 소형. Every other size is labelled 중형.
				if(bookInfo.m_Design.book_size.equals("6x13") || bookInfo.m_Design.book_size.equals("6x12"))
					bookSize = "소형";
								
				String strBookType = bookSize+" | "+ bookInfo.m_nPaperType +" | "+ bookInfo.m_sOutput;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						XbannerPhotoInfo bookInfo = (XbannerPhotoInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, XbannerEditActivity.class);
						intent.putExtra("Xbanner", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			}else if(cartInfo.type == 19){

				cartInfo.m_nCantUpload = 0;
				// Four-cut rows are priced from the design's sale price.
				FourCutInfo bookInfo = dbAdapter.getFourCutCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
						
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;

				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getFourCutSkinByCartIdx(cartInfo.idx), 512);			
				// A 1 px black border is drawn around the preview.
				bitmap = Utils.setColorBorderBitmap(bitmap, 1, Color.BLACK);

				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "인생컷";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Paper type 1 is 유광 and anything else 무광. 보정 is added only when bright status is
				// exactly 1.
				String strBookType = bookInfo.m_Design.name + (bookInfo.m_nPaperType == 1 ?  " | 유광" : " | 무광" ) + (bookInfo.m_nBrightStatus == 1 ?  " | 보정" : "" );
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						FourCutInfo bookInfo = (FourCutInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, FourCutPhotoSettingActivity.class);
						intent.putExtra("FourCut", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			}else if(cartInfo.type == 16){

				cartInfo.m_nCantUpload = 0;
				MugCupInfo bookInfo = dbAdapter.getMugCupCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMugCupSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "포토머그컵";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = bookInfo.m_Design.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						MugCupInfo bookInfo = (MugCupInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, MugCupEditActivity.class);
						intent.putExtra("MugCup", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			}else if(cartInfo.type == 15){

				cartInfo.m_nCantUpload = 0;
				PhotoBtnPhotoInfo bookInfo = dbAdapter.getPhotoBtnCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoBtnSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "포토버튼";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The first two characters of the category code are shown, so the code must have
				// at least two characters.
				String strBookType = bookInfo.m_Design.category_code.substring(0,2) +" | "+GlobalConst.PHOTOBTN_OPTION_NAMES[bookInfo.m_nOption];
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();					
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						PhotoBtnPhotoInfo bookInfo = (PhotoBtnPhotoInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, PhotoBtnEditActivity.class);
						intent.putExtra("photoBtn", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
			}else if (cartInfo.type == 18) {
				OutputInfo bookInfo = dbAdapter.getOutputInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				cartInfo.price = bookInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);							
		
				// Postcards, posters and slogans get a border.
				if ( GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("postcard") || GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("poster") || GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("slogan")){
					bitmap = GlobalFunction.AddBorder(this, bitmap);
				}
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("slogan");
								
				String strTitle = "";
				String strBookType = GlobalFunction.getOutputProductText(bookInfo.m_nProductType);
				// Output products show half the page count as the sheet count. Waterproof ones
				// show the full count and get the 방수 prefix.
				int nPageCount = bookInfo.m_nPageCnt/2;
				if(bookInfo.m_bPet) {
					nPageCount = bookInfo.m_nPageCnt;
					strTitle = "방수";
				}
				if(GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("slogan")){
					strTitle+="종이슬로건";
					strBookType  = strBookType + "(" +nPageCount+ "장)"+ " | "+  bookInfo.m_Design.name;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
				}
				else if(GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("poster")){
					strTitle+="포스터";
					strBookType  = strBookType + " | " + bookInfo.m_Design.name;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
				}
				else if(GlobalFunction.getOutputProductCode(bookInfo.m_nProductType).equals("postcard")){
					strTitle+="포토엽서";
					strBookType  = strBookType + "(" +nPageCount+ "장)"+ " | " + bookInfo.m_Design.name;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
				}
				else if(bookInfo.m_nProductType == 22){
					// For type 22, "did" is removed from the size for display. Any exception
					// leaves the label and price as they were at that point.
					try {
						String Paper = "무광";
						if(bookInfo.m_nPaper == 1) Paper = "유광";
						strTitle = "디자인 증명사진";
						if(bookInfo.m_nBrightStatus == 1) {
							strBookType = bookInfo.m_sBookSize.replaceAll("did", "") + " / "+Paper + " / 보정";
						} else strBookType = bookInfo.m_sBookSize.replaceAll("did", "") + " / "+Paper;
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(strBookType);	
						
						// The server price is used only when a size is stored.
						if(bookInfo.m_sBookSize != null && !bookInfo.m_sBookSize.equals(""))
						{
							cartInfo.price = (int)DesignIdServerXML.getPriceInfoBySize(this, bookInfo.m_sBookSize).getDisCountPrice();
						}
					} catch (Exception e) {
					}					
				}
				else
				{					
					strTitle+="출력";
				}
		
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
							
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						OutputInfo bookInfo = (OutputInfo)v.getTag();
						Intent intent = null;						
						// Type 22 opens the design ID editor. Every other output type opens the
						// general output editor.
						if(bookInfo.m_nProductType == 22){
							intent = new Intent(CartActivity.this, DesignIdMakeProductActivity.class);
							intent.putExtra("Output", bookInfo);
							intent.putExtra("fromcart", true);
							startActivity(intent);
						}
						else {
							intent = new Intent(CartActivity.this, OutputMakeProductActivity.class);
							intent.putExtra("Output", bookInfo);
							intent.putExtra("fromcart", true);
							startActivity(intent);
						}
						
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if ( cartInfo.type == 21)
			{
				StickerProductInfo bookInfo = dbAdapter.getStickerInfo(cartInfo.photobookidx);
				if ( bookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;
				// Type 14 stickers use the apparel layout. Their design name is split at "^", and
				// the two parts are passed to the apparel lookup in reverse order. A name without
				// "^" keeps the price from the cart row.
				if(bookInfo.m_nProductType == 14){
					String[] sizeTmp = bookInfo.m_DesignList.get(0).name.split("\\^");
					if(sizeTmp.length > 1){
						cartInfo.price = Integer.parseInt(ApparelServerXML.getApparelInfo(this, sizeTmp[1], sizeTmp[0], false).total_discount_price);
					}
					convertView = inflater.inflate(R.layout.cart_apparelitem, null);	
				}
				else{
					cartInfo.price = bookInfo.m_nPrice;					
					convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				}
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.STICKER_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);			
				
				// Types 9, 10, 11 and 13 read the preview from the newer path prefix, replacing
				// the first decode.
				if(bookInfo.m_nProductType == 9 || bookInfo.m_nProductType == 10 || bookInfo.m_nProductType == 13 || bookInfo.m_nProductType == 11){
					 bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX, String.valueOf(bookInfo.m_nBookNo)), 512);
				}	
				// The listed sticker types get a border. Other types show the preview as is.
				if(bookInfo.m_nProductType == 5 || 
						bookInfo.m_nProductType == 2 || 
						bookInfo.m_nProductType == 3 || 
						bookInfo.m_nProductType == 4 || 
						bookInfo.m_nProductType == 1 ||
						bookInfo.m_nProductType == 6 ||
						bookInfo.m_nProductType == 14
				)
				{
					bitmap = GlobalFunction.AddBorder(this, bitmap);
				}
					
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = GlobalFunction.getStickerName(bookInfo.m_nProductType);				
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				if(bookInfo.m_nProductType == 5 || bookInfo.m_nProductType == 7 || bookInfo.m_nProductType == 8 ||
						bookInfo.m_nProductType == 12){					

					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(bookInfo.m_DesignList.get(0).name);
					
					if(bookInfo.m_nProductType == 12){
						try {
							ArrayList<String> tmp = new ArrayList<String>();
							tmp = SmarttokServerXML.getProductPrice(this, false);
							
							// Each "code_price" entry overwrites the price, so the last entry
							// containing "_" wins. Any exception leaves the stored price.
							for(int i = 0 ; i<tmp.size() ; i++){
								String strPriceInfo = tmp.get(i);
								String[] size = strPriceInfo.split("_");
								if(size.length >1){
									cartInfo.price = Integer.parseInt(size[1]);
								}
							}						
						} catch (Exception e) {
						}
					}				
				} else if(bookInfo.m_nProductType == 9 ||
						bookInfo.m_nProductType == 10 ||
						bookInfo.m_nProductType == 11) {
					
					String strBookType = GlobalFunction.getStickerTincaseSizeName(bookInfo.m_nProductType)+" / ";
					// The design type "svr" is labelled 실버. Any other value is labelled 화이트.
					if(bookInfo.m_DesignList.get(0).type.equals("svr")){
						strBookType +="실버";
					} else {
						strBookType +="화이트";
					}
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);
					
				} else if(bookInfo.m_nProductType == 13){
					
					try {
						ArrayList<String> tmp = new ArrayList<String>();
						tmp = MagnetServerXML.getProductPrice(this, false);
						// Only entries whose code matches the design's category code set the
						// price. The last match wins.
						for(int i = 0 ; i<tmp.size() ; i++){
							String strPriceInfo = tmp.get(i);
							String[] size = strPriceInfo.split("_");
							if(size.length > 1 && size[0].equals(bookInfo.m_DesignList.get(0).category_code)){
								cartInfo.price = Integer.parseInt(size[1]);
							}
						}
						TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
						txtBookType.setText(bookInfo.m_DesignList.get(0).category_code + "cm");
					} catch (Exception e) {
					}
					
				}
				else{
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(bookInfo.m_nPageCnt+"매");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(bookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						StickerProductInfo bookInfo = (StickerProductInfo)v.getTag();
						Intent intent = null; 
						if(bookInfo.m_nProductType == 13){
							intent = new Intent(CartActivity.this, MagnetMakeProductActivity.class);							
							// Magnet edits set the static sticker field on both editors. The
							// intent extra is set as well.
							MagnetMakeProductActivity.mCurSticker = bookInfo;
						} else {
							intent = new Intent(CartActivity.this, StickerMakeProductActivity.class);							
						}
						
						intent.putExtra("Sticker", bookInfo);				
						StickerMakeProductActivity.mCurSticker = bookInfo;
						intent.putExtra("fromcart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			} else if ( cartInfo.type == 22)
			{
				cartInfo.m_nCantUpload = 0;
				TumblerInfo bookInfo = dbAdapter.getTumblerCartInfo(cartInfo.idx,this);				
				cartInfo.price = bookInfo.m_Design.sale_price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getTumblerSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				String strSubTitle = "";
				// Sizes and names are parallel arrays matched by index. If no size matches, the
				// subtitle stays empty.
				for(int i=0;i<GlobalConst.TUMBLER_SIZE_STR.length;i++){
					if(GlobalConst.TUMBLER_SIZE_STR[i].equals(bookInfo.m_Design.book_size)){
						strSubTitle = GlobalConst.TUMBLER_NAME_STR[i];
						break;
					}
				}
				String strTitle = "텀블러";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = strSubTitle+" | " + bookInfo.m_Design.name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				((TextView)convertView.findViewById(R.id.btnEditBook)).setText("수정");
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						TumblerInfo bookInfo = (TumblerInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, TumblerEditActivity.class);
						intent.putExtra("tumbler", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("From_Cart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
				
			} else if ( cartInfo.type == 23)
			{
				cartInfo.m_nCantUpload = 0;
				// Large prints are priced with the price stored in the cart row.
				BigPrintInfo bookInfo = dbAdapter.getBigPrintCartInfo(cartInfo.idx);				
				cartInfo.price = bookInfo.price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getBigPrintSkinByCartIdx(cartInfo.idx), 512);			
				bitmap = GlobalFunction.AddBorder(this, bitmap);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				HashMap<String,String> bigPrintTitleMap=new HashMap<String, String>();
				bigPrintTitleMap.put("paper", "인화지");
				bigPrintTitleMap.put("canvas", "캔버스");
				
				// The title includes the design name after "대형출력 - ".
				String strTitle = "대형출력" + " - "+ bookInfo.m_Design.name;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = GlobalFunction.getBigPrintSizeStr(bookInfo.size) + " | " + GlobalFunction.getBigPrintPaperName(bookInfo.option) + " | " + BigPrintServerXML.getName(GlobalFunction.getBigPrintSizeStr(bookInfo.size), GlobalFunction.getBigPrintPaper(bookInfo.option), bookInfo.direction, bookInfo.option, this);
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				convertView.findViewById(R.id.btnEditBook).setTag(bookInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						BigPrintInfo bookInfo = (BigPrintInfo)v.getTag();
						Intent intent = new Intent(CartActivity.this, BigPrintMakeProductActivity.class);
						intent.putExtra("BigPrint", bookInfo);
						intent.putExtra("key_param1", cartInfo.idx);
						intent.putExtra("FromCart", true);
						startActivity(intent);
						overridePendingTransition(0, 0);						
						finish();						
					}
				});	
			} else if(cartInfo.type == 24){
				cartInfo.m_nCantUpload = 0;
				AluminumFrameInfo aluminumframeInfo = dbAdapter.getAluminumCartInfo(cartInfo.idx);				
				cartInfo.price = aluminumframeInfo.price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getAluminumSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
								
				String strTitle = "알루미늄액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// The "frame" type gets no extra label. Any other type is labelled 매트.
				if(aluminumframeInfo.type.equals("frame")){
					String strBookType =  aluminumframeInfo.size+" | "+AluminumFrameServerXML.getName(aluminumframeInfo.size, aluminumframeInfo.type, aluminumframeInfo.direction, aluminumframeInfo.option, this);
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}else{
					String strBookType =  aluminumframeInfo.size+" | "+AluminumFrameServerXML.getName(aluminumframeInfo.size, aluminumframeInfo.type, aluminumframeInfo.direction, aluminumframeInfo.option, this)+" | 매트";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});		
				
				convertView.findViewById(R.id.btnEditBook).setTag(aluminumframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 28){
				cartInfo.m_nCantUpload = 0;
				DiagonalFrameInfo diagonalframeInfo = dbAdapter.getDiagonalCartInfo(cartInfo.idx);				
				cartInfo.price = diagonalframeInfo.price;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getDiagonalSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
								
				String strTitle = "원목사선액자";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// As with the aluminium frame, only a type other than "frame" adds 매트.
				if(diagonalframeInfo.type.equals("frame")){
					String strBookType =  diagonalframeInfo.size;
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}else{
					String strBookType =  diagonalframeInfo.size+" | 매트";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});						
				convertView.findViewById(R.id.btnEditBook).setTag(diagonalframeInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 25){
				cartInfo.m_nCantUpload = 0;
				TransPhotoCard transphotocardInfo = dbAdapter.getTransPhotoCard(cartInfo.photobookidx);
				// Transparent photo cards use their stored price and always show 17 sheets.
				cartInfo.price = transphotocardInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(transphotocardInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "투명포토카드";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = "17장";
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 27){
				cartInfo.m_nCantUpload = 0;
				NameStickerTemplate transphotocardInfo = dbAdapter.getNameSticker(cartInfo.photobookidx);
				cartInfo.price = transphotocardInfo.m_nPrice;
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.NAMESTICKER_DELEGATE_PATH_PREFIX, String.valueOf(transphotocardInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "네임스티커";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Size 1 is labelled medium with 33 pieces. Any other size is labelled small with
				// 56.
				String strBookType = transphotocardInfo.m_nSize == 1 ? "중형 | 33개" : "소형 | 56개";
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 26){
				cartInfo.m_nCantUpload = 0;
				PhotoCard transphotocardInfo = dbAdapter.getPhotoCard(cartInfo.photobookidx);
				// A missing photo card returns from the method: no further rows are added and the
				// total is not refreshed.
				if(transphotocardInfo == null){
					return;
				}
				// The price comes from the first entry of the server list. If the lookup or the
				// parse fails, the card's stored price is used.
				try {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp = PhotoCardServerXML.getProductPrice(this, false);
					
					for(int i = 0 ; i<tmp.size() ; i++){
						String strPrice = tmp.get(0);
						cartInfo.price = Integer.parseInt(strPrice);
					}
				} catch (Exception e) {
					cartInfo.price = transphotocardInfo.m_nPrice;
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.PHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(transphotocardInfo.m_nBookNo)), 512);							
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				String strTitle = "포토카드";
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				// Paper 0 is labelled 무광 and any other value 유광.
				if(transphotocardInfo.m_nPaper == 0){
					String strBookType = "17장 | 무광";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}else{
					String strBookType = "17장 | 유광";
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText(strBookType);	
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
			} else if(cartInfo.type == 29){
				cartInfo.m_nCantUpload = 0;
				MaskInfo transphotocardInfo = dbAdapter.getMaskCartInfo(cartInfo.idx);
				// The price comes from the first entry of the server price list. On any failure it
				// falls back to parsing the stored sale_price, which is not caught.
				try {
					ArrayList<String> tmp = new ArrayList<String>();
					tmp = MaskServerXML.getPriceList(this, false);
					
					for(int i = 0 ; i<tmp.size() ; i++){
						String strPrice = tmp.get(0);
						cartInfo.price = Integer.parseInt(strPrice);
					}
				} catch (Exception e) {
					cartInfo.price = Integer.parseInt(transphotocardInfo.sale_price);
				}
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
	
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMaskSkinByCartIdx(cartInfo.idx), 512);			
				ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
				imgBookPhoto.setImageBitmap(bitmap);
				
				// The title comes from the stored display text, not from a fixed label.
				String strTitle = transphotocardInfo.display_info;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = transphotocardInfo.direction_name + " | "+ transphotocardInfo.color_name+ " | "+  transphotocardInfo.book_size_name;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				

				convertView.findViewById(R.id.btnEditBook).setTag(transphotocardInfo);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		

			} else if(cartInfo.type == 35 ) { 

				cartInfo.m_nCantUpload = 0;
				// Type 35 rows need a case id. Entries without one get no row.
				if(cartInfo.m_caseId == null) continue;
				
				// The case id holds "^"-separated fields. Field 3 is the product key and field 5
				// holds the option as "label, value". More than 8 fields are needed before
				// anything is read.
				String[] sizeTmp = cartInfo.m_caseId.split("\\^");
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				
				try {
					Bitmap bitmap = null;
					bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ACCESSARY_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);			
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				} catch (Exception e) {
				}
				try {
					if(sizeTmp.length > 7){
						
						String[] optionTmp = sizeTmp[5].split(",");
						String optionValue = "";
						if(optionTmp.length > 1){
							// The option value is the text after the first comma, with all spaces
							// removed. Without a comma it stays empty.
							optionValue = optionTmp[1].replaceAll(" ", "");
						}
						
						JSONObject jsonBookByPage;
						try {
							jsonBookByPage = GlobalFunction.getAccessaryObject(this, sizeTmp[3],optionValue);
							String size_arr[] = jsonBookByPage.getString("option_uid").split("\\^");
							int cnt = 0;
							// The option's position in option_uid selects the price and name at
							// the same position. If no option matches, position 0 is used.
							for(int j = 0; j < size_arr.length; j++){
								if(optionValue.equals(size_arr[j])){
									cnt = j;
									break;
								}
							}					
							String discount_price_arr[] = jsonBookByPage.getString("discount_price").split("\\^");						
							// A failure anywhere in here leaves the price and labels as they were.
							// The row is still added.
							cartInfo.price = Integer.parseInt(discount_price_arr[cnt]);
							
							String name = jsonBookByPage.getString("name");
							if(name != null ){
								TextView txtBookType = (TextView)convertView.findViewById(R.id.txtTitle);
								txtBookType.setText(name);
							}
							
							String option_name_arr[] = jsonBookByPage.getString("option_name").split("\\^");
							if(option_name_arr[cnt] != null){
								TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
								txtBookType.setText(option_name_arr[cnt]);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				// These rows cannot be edited or copied, so both buttons are hidden, but a click
				// listener is still set.
				convertView.findViewById(R.id.btnEditBook).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
				
				convertView.findViewById(R.id.btnCopy).setVisibility(View.INVISIBLE);
				
			} else if(cartInfo.type == 36 ) { 

				cartInfo.m_nCantUpload = 0;
				// Type 36 rows also need a case id. Entries without one get no row.
				if(cartInfo.m_caseId == null) continue;
				
				String[] sizeTmp = cartInfo.m_caseId.split("\\^");
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);
				
				// More than 10 "^" fields are needed. Field 9 is the price and field 10 the option
				// label. Otherwise the price stays as loaded.
				if(sizeTmp.length > 10) {
					try {
						cartInfo.price = Integer.parseInt(sizeTmp[9]);
						TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
						txtTitle.setText("아크릴 키링");
						
						String option_name_arr = sizeTmp[10];
						if(option_name_arr != null){
							TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
							txtBookType.setText(option_name_arr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Bitmap bitmap = null;
					bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.KEYRING_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);			
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				// Unlike type 35, key rings show both the copy and the edit buttons.
				convertView.findViewById(R.id.btnCopy).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.btnEditBook).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
				
			}else if(cartInfo.type == 32){

				cartInfo.m_nCantUpload = 0;
				
				// Card sleeves take the name, pattern and price of the first product in the server
				// list, whatever the row holds.
				DesignInfo cardsleeveInfo = (DesignInfo) CardSleeveServerXML.getProductList(this, false).get(0);
				cartInfo.price = Integer.parseInt(cardsleeveInfo.m_strSalePrice);
				
				convertView = inflater.inflate(R.layout.cart_bookitem, null);	
				try{
					Bitmap bitmap = null;
					bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.CARDSLEEVE_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);			
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}catch(Exception e)
				{
				}
								
				String strTitle = cardsleeveInfo.name;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strBookType = cardsleeveInfo.pattern;
				TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
				txtBookType.setText(strBookType);	
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();						
					}
				});
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});				
				
				// Card sleeve rows hide both the edit and the copy buttons.
				convertView.findViewById(R.id.btnEditBook).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.btnEditBook).setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoEdit(cartInfo);
					}
				});		
				
				convertView.findViewById(R.id.btnCopy).setVisibility(View.INVISIBLE);
			} else if(cartInfo.type == 8){
				// Instagram book rows are skipped when the book is gone.
				InstagramBook instagrambookInfo = dbAdapter.getInstagramBookInfo(cartInfo.photobookidx);
				if ( instagrambookInfo == null )
				{
					continue;
				}
				cartInfo.m_nCantUpload = 0;				
				int nPageCostpage = 0;
				// Pages beyond 24 are charged per pair, and only when there are more than 24. For
				// example, 28 pages add (28-24)/2 = 2 units, and 24 or fewer add nothing.
				if(instagrambookInfo.m_nPhotoPageCnt - 24 > 0){
					nPageCostpage = (instagrambookInfo.m_nPhotoPageCnt - 24) / 2 * GlobalFunction.getInstagramBookPagePrice(this, instagrambookInfo.m_nCoverType);
				}
				cartInfo.price = GlobalFunction.getInstagramBookPrice(this, instagrambookInfo.m_nCoverType) + nPageCostpage;
	
				convertView = inflater.inflate(R.layout.cart_bookitem, null);				
				
				Bitmap bitmap = null;
				bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(instagrambookInfo.m_nBookNo)), 512);							
				
				// Cover type 1 gets a shadow using the theme name, and only when the bitmap
				// decoded. Other covers set the bitmap even when null.
				if(instagrambookInfo.m_nCoverType == 1){
					if ( bitmap != null )
					{
						ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
						imgBookPhoto.setImageBitmap(GlobalFunction.AddCoverShadow(this, bitmap, instagrambookInfo.m_sThemeName));
					}
				}
				else
				{
					ImageView imgBookPhoto = (ImageView)convertView.findViewById(R.id.imgBookPhoto);						
					imgBookPhoto.setImageBitmap(bitmap);
				}
					
				String strTitle = instagrambookInfo.m_sPhotoBookTitle;
				TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				txtTitle.setText(strTitle);
				
				String strPaperType = GlobalConst.PAPER_NAMES[instagrambookInfo.m_nPrintPaperIdx];
	
				// Only cover type 1 gets a type label.
				if(instagrambookInfo.m_nCoverType == 1){
					TextView txtBookType = (TextView)convertView.findViewById(R.id.txtBookType);
					txtBookType.setText("8×6 하드커버 ("+strPaperType + " | "+instagrambookInfo.m_nPhotoPageCnt+ "p)");
				}
				
				Button btnCountUp = (Button)convertView.findViewById(R.id.btnCountUp);
				Button btnCountDown = (Button)convertView.findViewById(R.id.btnCountDown);
				final TextView txtPriceValue = (TextView)convertView.findViewById(R.id.txtPriceValue);
				final TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
				txtPriceValue.setText(String.format("%,d", cartInfo.price*cartInfo.count) + "원");
				txtCount.setText(cartInfo.count+"");
				
				txtCount.setTag(cartInfo);
				txtCount.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				txtCount.setTag(R.string.KEY_PARAM_2, txtCount);
				txtCount.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final View viewParam = v;
						CartCountDlg dlg = new CartCountDlg(CartActivity.this, cartInfo.count);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCountDlg cDialog = (CartCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									CartInfo cartInfoSub = (CartInfo)viewParam.getTag();
									TextView txtPriceValueSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_1);
									TextView txtCountSub = (TextView)viewParam.getTag(R.string.KEY_PARAM_2);
									cartInfoSub.count = cDialog.mCount;
									txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
									txtCountSub.setText(" "+cartInfoSub.count);
									setTotalPrice();
								}
							}
						});
						dlg.show();
					}
				});
				
				btnCountUp.setTag(cartInfo);
				btnCountUp.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountUp.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountDown.setTag(cartInfo);
				btnCountDown.setTag(R.string.KEY_PARAM_1, txtPriceValue);
				btnCountDown.setTag(R.string.KEY_PARAM_2, txtCount);
				
				btnCountUp.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count < 9999 )
						{
							cartInfoSub.count++;
						}
						else
						{
							cartInfoSub.count = 9999;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(" "+cartInfoSub.count);
						setTotalPrice();
					}
				});
				btnCountDown.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						CartInfo cartInfoSub = (CartInfo)v.getTag();
						TextView txtPriceValueSub = (TextView)v.getTag(R.string.KEY_PARAM_1);
						TextView txtCountSub = (TextView)v.getTag(R.string.KEY_PARAM_2);
						if ( cartInfoSub.count > 1 )
						{
							cartInfoSub.count--;
						}
						else
						{
							return;
						}
						txtPriceValueSub.setText(String.format("%,d", cartInfoSub.price*cartInfoSub.count) + "원");
						txtCountSub.setText(cartInfoSub.count+"");
						setTotalPrice();
					}
				});
				
				View btnEditBookInfo = convertView.findViewById(R.id.btnEditBook);
				btnEditBookInfo.setTag(instagrambookInfo);
				btnEditBookInfo.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						InstagramBook book_info = (InstagramBook)v.getTag();						
						
						Intent intent = new Intent(CartActivity.this, InstagramBookCoverActivity.class);							
						intent.putExtra("instagrambook", book_info);
						// This branch uses the "FromCart" key. Extras are matched by exact key, so
						// it must match what the target activity reads.
						intent.putExtra("FromCart", true);
						
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				});
			}
			else
			{
				// Entries with a type not handled above get no row. They stay in cartList and
				// still take part in select-all and the total.
				convertView = null;
			}
			if ( convertView != null )
			{	
				// The copy button and the checkbox are wired for every rendered row, whatever its
				// type. Types 35 and 32 hide btnCopy, but its listener is still set.
				convertView.findViewById(R.id.btnCopy).setTag(cartInfo);
				convertView.findViewById(R.id.btnCopy).setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View viewParam) {
					final CartInfo cart = (CartInfo)viewParam.getTag();
					// Both branches build the same copy dialog. The "NH" book type is only checked
					// here.
					if(cart.getBookType(CartActivity.this).equals("NH")){
						CartCopyCountDlg dlg = new CartCopyCountDlg(CartActivity.this, 1);
						// The dismiss listener is attached after show(). This still works because
						// the dialog is only dismissed later, by user action.
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCopyCountDlg cDialog = (CartCopyCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									mCopyCount = cDialog.mCount;
									mLoadingDialog = new LoadingDialog(CartActivity.this);
									// The loading dialog cannot be cancelled, so it stays up until
									// the copy tasks dismiss it.
									mLoadingDialog.setCancelable(false);
									mLoadingDialog.show();
									// One CopyCartTask is started per requested copy, all for the
									// same cart entry, so a count of 3 starts three tasks.
									// mCopyCount keeps the requested number for the tasks to use.
									for(int i=0;i<cDialog.mCount;i++)
									{
										new CartActivity.CopyCartTask().execute(cart);										
									}									
								}
							}
						});						
					}
					else{
						CartCopyCountDlg dlg = new CartCopyCountDlg(CartActivity.this, 1);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								CartCopyCountDlg cDialog = (CartCopyCountDlg)dialog;
								if ( cDialog.mIsDirty == true )
								{
									mCopyCount = cDialog.mCount;
									mLoadingDialog = new LoadingDialog(CartActivity.this);
									mLoadingDialog.setCancelable(false);
									mLoadingDialog.show();
									for(int i=0;i<cDialog.mCount;i++)
									{
										new CartActivity.CopyCartTask().execute(cart);										
									}									
								}
							}
						});				
					}
				}			
			});
				
				CheckBox chkSelect = (CheckBox)convertView.findViewById(R.id.chkSelected);
				chkSelect.setTag(cartInfo);
				
				chkSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {							
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						CartInfo sCartInfo = (CartInfo)buttonView.getTag();
						// The row's CartInfo is the same object held in cartList, so this write
						// changes what setTotalPrice sees. No database row is touched here.
						sCartInfo.selected = isChecked;
						// Any change to the selection puts the order type back to 0.
						m_OrderType = 0;
						if(allCheck){
							// select-all in progress: apply it once the last item has been toggled
							int index = cartList.size() - 1;
							CartInfo lastCartInfo = cartList.get(index);
							// Select-all is in progress, so the whole list is set at once, but
							// only when the last row's callback arrives. Rows are matched by idx,
							// so two entries sharing the last idx would apply the selection early.
							if(sCartInfo.idx == lastCartInfo.idx){
								for (CartInfo item : cartList) {
									item.selected = isChecked;
								}
								setTotalPrice();
								// Cleared only after the last row has been handled. Until then,
								// every row toggled by select-all takes this branch and changes
								// only its own flag.
								allCheck = false;
							}
						} else {
							// checked: sync the select-all box when every item is selected;
							// unchecked: sync it when any item is unselected
							boolean CheckFlag = false;
							// When a row is checked, the select-all box is checked only if no row
							// is left unselected. When a row is unchecked, any unselected row
							// (always true here, since this row is one) makes the select-all box
							// follow to unchecked.
							if(isChecked){
								CheckFlag = true;
								for (CartInfo item : cartList) {
									if ( item.selected == false )
									{
										CheckFlag = false;
										break;
									}
								}
							} else {						
								for (CartInfo item : cartList) {
									if ( item.selected == false )
									{
										CheckFlag = true;
										break;
									}
								}
							}
							
							if(CheckFlag){
								// Raised before setChecked, because CompoundButton runs
								// chkAllSelect's listener synchronously inside setChecked. If
								// chkAllSelect already shows isChecked, no callback fires and the
								// flag stays raised.
								selectCheck = true;
								CheckBox chkAllSelect = (CheckBox)findViewById(R.id.chkAllSelect);
								chkAllSelect.setChecked(isChecked);
							}
						}
						
						// Runs on every toggle, including the select-all pass above, which has
						// already called setTotalPrice once.
						setTotalPrice();
					}
				});
				
				// Rows are appended in cartList order, which is the order getCartList returned.
				mLayoutCartList.addView(convertView);
			}
		}		
		// Prices are recomputed into cartInfo.price while the rows are built, so the total has to
		// come after the loop to see the current values.
		setTotalPrice();
	}
}
