/*
 * Runs a dialog-style screen where the user picks one coupon for one cart entry, sees which
 * coupons fit that entry, and previews the product, discount, delivery and total prices. onCreate
 * takes the coupon list from the intent and the cart list from the static cartInfosrtList, then
 * detaches the entry's current coupon. onResume starts TaskInitEvent, which loads event data off
 * the UI thread and then calls setViewCoupon to build the rows. Each selection runs clickRadio,
 * then calcTotalPrice, then setTotalPrice, which write coupon amounts and leftover print counts
 * straight into the shared CartInfo objects. Apply returns the entry index together with the old
 * and new coupon indices.
 */
package fenralix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryEvent;
import fenralix.app.data.EventXmlServer;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.mask.MaskInfo;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Handles clicks from the five dialog buttons through onClick; coupon rows get their own anonymous
 * listeners in setViewCoupon.
 */
public class CouponApplyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Created once in onCreate. Every lookup opens it and closes it again, and checkDeliveryEvent
	 * passes it to the cart getters.
	 */
	DbAdapter dbAdapter;
	/**
	 * Index into mCartList of the entry being edited. It falls back to 0 when the intent has no
	 * CartNo.
	 */
	int cartNo;
	/**
	 * Positions in this list are the coupon indices stored in mOldCoupon, mSelCoupon, the row tags
	 * and the result extras.
	 */
	private ArrayList<CartPaymentActivity.Coupon> mCouponList = new ArrayList<CartPaymentActivity.Coupon>();
	/**
	 * Holds the same list object as cartInfosrtList, so every field written here is seen by
	 * anything else that holds that list.
	 */
	public ArrayList<CartInfo> mCartList = new ArrayList<CartInfo>();
	RadioGroup radioGroup;
	Button btnUsableCoupon;
	Button btnAllCoupon;

	/**
	 * 0 lists only coupons that fit the entry, with selectable radios; 1 lists every free coupon
	 * as read-only rows.
	 */
	int mSelUsable = 0;
	/**
	 * Index of the coupon bound to the entry when the screen opened, or -1 if none. It is returned
	 * as OldCouponNo.
	 */
	int mOldCoupon = -1;
	/**
	 * Current pick, where -1 means no coupon. calcTotalPrice applies this coupon to the edited
	 * entry.
	 */
	int mSelCoupon = -1;

	/**
	 * Rows that take part in selection. Only mode 0 fills it; the no-coupon row is inserted at
	 * position 0.
	 */
	ArrayList<View> radioList = new ArrayList<View>();

	/**
	 * Totals rebuilt from zero on every setTotalPrice call and shown in the price TextViews.
	 */
	int mProductPrice = 0;
	int mDiscountPrice = 0;
	int mDeliveryPrice = 0;
	int mTotalPrice = 0;
	/**
	 * Sum of amounts from coupons of type 4. setTotalPrice adds it back when it tests the delivery
	 * threshold.
	 */
	int mRealDiscount = 0;
	/**
	 * Set when any applied coupon has deliverytype 1, which makes delivery free.
	 */
	boolean isDeliveryCoupon = false;
	/**
	 * Set when some cart entry matches a delivery event in checkDeliveryEvent.
	 */
	boolean isDeliveryEvent = false;
	
	/**
	 * Null until TaskInitEvent has built it, and it stays null while there is no connection. Every
	 * event-related step checks it first.
	 */
	EventXmlServer eventXml;
	/**
	 * Static handoff for the cart list. It must be filled before this activity starts, because
	 * onCreate reads it directly.
	 */
	public static ArrayList<CartInfo> cartInfosrtList = new ArrayList<CartInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature request has to come before setContentView, otherwise Android rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog window do not close it, so only the buttons and back end the
		// screen.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.coupon_apply);
		// A transparent window background lets the layout's own shape show as a floating dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.CENTER);

		// data
		mCouponList = (ArrayList<CartPaymentActivity.Coupon>) getIntent().getSerializableExtra("CouponList");
		// The reference is shared, not copied; all later writes to entries land in
		// cartInfosrtList.
		mCartList = cartInfosrtList;
		// Default 0 means a missing extra edits the first entry.
		cartNo = getIntent().getIntExtra("CartNo", 0);

		// Looks for the coupon whose uid equals the entry's bound coupon. If several coupons share
		// that uid, the last index wins. CouponList must be present in the intent, because the
		// loop reads its size.
		for (int i = 0; i < mCouponList.size(); i++) {
			if (mCartList.get(cartNo).mCouponUid == mCouponList.get(i).uid)
				mOldCoupon = i;
		}
		// The old coupon becomes the first pick, and it is unbound from both the entry and the
		// coupon. Without this, the loop in calcTotalPrice would still apply it to this entry
		// through selCartId, alongside any newly picked coupon.
		if ((mSelCoupon = mOldCoupon) >= 0) {
			// 이전 쿠폰 삭제
			mCartList.get(cartNo).mCouponUid = 0;
			mCouponList.get(mOldCoupon).selCartId = 0;
		}

		// All coupon rows are added to this group and are cleared again on each rebuild.
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);

		// Close, the two tab buttons, cancel and apply all share onClick.
		findViewById(R.id.btnClose).setOnClickListener(this);
		(btnUsableCoupon = (Button)findViewById(R.id.btnUsableCoupon)).setOnClickListener(this);
		(btnAllCoupon = (Button)findViewById(R.id.btnAllCoupon)).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnCouponApply).setOnClickListener(this);

		// No database connection is opened yet; each query opens and closes it.
		dbAdapter = new DbAdapter(this);
	}
	
	/**
	 * Event data is reloaded every time the screen resumes, and the rows and prices are rebuilt
	 * when that load finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		new TaskInitEvent().execute();
	}



	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(0,0);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnClose:
			// The close button behaves the same as back.
			onBackPressed();
			break;
		case R.id.btnUsableCoupon:
			// Switches to the filtered list and rebuilds all rows.
			mSelUsable = 0;

			setViewCoupon();
			break;
		case R.id.btnAllCoupon:
			// Switches to the full read-only list; radioList ends up empty in this mode.
			mSelUsable = 1;

			setViewCoupon();
			break;
		case R.id.btnCancel:
			// Selects the no-coupon row (tag -1) and recomputes prices without closing the dialog.
			clickRadio(-1);
			break;
		case R.id.btnCouponApply:
			// CouponNo is -1 when no coupon is picked. Both coupon numbers are positions in the
			// CouponList that came in.
			intent = new Intent();
			intent.putExtra("CartNo", cartNo);
			intent.putExtra("OldCouponNo", mOldCoupon);
			intent.putExtra("CouponNo", mSelCoupon);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Shows a loading dialog the user cannot dismiss, builds EventXmlServer on a worker thread,
	 * then builds the list and prices on the main thread.
	 */
	private class TaskInitEvent extends AsyncTask<Void, Void, Void>{
		LoadingDialog progressDlg;

		@Override
		public void onPreExecute() {
			progressDlg = new LoadingDialog(CouponApplyActivity.this);
			progressDlg.setCancelable(false);
			progressDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {
			if (progressDlg != null)
				progressDlg.dismiss();
			// setViewCoupon already ends in clickRadio and calcTotalPrice. calcTotalPrice resets
			// every entry first, so calling it again gives the same figures.
			setViewCoupon();
			calcTotalPrice();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Without a connection the field keeps its previous value, which is null on the first
			// run, so prices are shown without events.
			if (Utils.isAvailableInternet(CouponApplyActivity.this))
				eventXml = new EventXmlServer(CouponApplyActivity.this);

			return null;
		}
	}
	/**
	 * For each coupon that is free or bound to this entry, splits couponsize and checks it against
	 * the edited entry's type and product details. It then adds a row according to mSelUsable. The
	 * method ends with the no-coupon row and restores the current pick.
	 */
	void setViewCoupon() {
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Clears the previous rows so that switching tabs does not stack duplicates.
		radioGroup.removeAllViews();
		radioList.clear();

		for (int i = 0; i < mCouponList.size(); i++) {
			CartPaymentActivity.Coupon coupon = mCouponList.get(i);

			// A coupon bound to another entry (selCartId > 0) is hidden unless its uid is the one
			// bound to this entry.
			if (coupon.selCartId <= 0 || 
					mCartList.get(cartNo).mCouponUid == mCouponList.get(i).uid) {

				// Every coupon that passes the test above gets a view, but the view is attached
				// only in the branches below.
				View v = mInflater.inflate(R.layout.coupon_apply_item, null);

				((TextView)v.findViewById(R.id.txtCouponName)).setText(coupon.name);
				((TextView)v.findViewById(R.id.txtCouponExt)).setText("~" + coupon.end_date.replaceAll("-", "."));
				((TextView)v.findViewById(R.id.txtCouponPrice)).setText(String.format("%,d원", coupon.price));

				// couponsize: 상품코드(^구분)_사이즈_인쇄타입_매수
				String[] tmps = coupon.couponsize.split("_");
				// Example: "G^X_4x6_p_2" gives typeList ["G","X"], size "4x6", printType "p" and
				// printCopy "2". Parts that are missing stay as empty strings, so "G" alone leaves
				// size, print type and copy count empty.
				String[] typeList = new String[0];
				String size = "";
				String printType = "";
				String printCopy = "";

				if (tmps.length >= 1)
					typeList = tmps[0].split("\\^");
				if (tmps.length >= 2)
					size = tmps[1];
				if (tmps.length >= 3)
					printType = tmps[2];
				if (tmps.length >= 4)
					printCopy = tmps[3];

				// Each branch below can only set this to true. Entry types without a branch leave
				// it false.
				boolean isAvailableCoupon = false;

				// Needs a "G" code. When printType is not p or P, size must be empty or exactly
				// one size for which the entry has a copy count above 0.
				if (mCartList.get(cartNo).type == 0) {	// 인화
					for (String item : typeList) {
						if (item.equals("G")) {
							// The exact-size rule applies outside p or P; empty size accepts any
							// print entry here.
							if (!printType.equals("p") && !printType.equals("P")) {
								if (size.equals("")
										|| (size.equals("3x4") && mCartList.get(cartNo).m_n34Count > 0)
										|| (size.equals("3x5") && mCartList.get(cartNo).m_n35Count > 0)
										|| (size.equals("4x6") && mCartList.get(cartNo).m_n46Count > 0)
										|| (size.equals("D4") && mCartList.get(cartNo).m_nD4Count > 0)
										|| (size.equals("5x7") && mCartList.get(cartNo).m_n57Count > 0)
										|| (size.equals("6x8") && mCartList.get(cartNo).m_n68Count > 0)
										|| (size.equals("8x10") && mCartList.get(cartNo).m_n810Count > 0)
										|| (size.equals("10x14") && mCartList.get(cartNo).m_n1014Count > 0)
										|| (size.equals("11x14") && mCartList.get(cartNo).m_n1114Count > 0)
										|| (size.equals("12x17") && mCartList.get(cartNo).m_n1217Count > 0))
									isAvailableCoupon = true;
							}
							else {
								// For p or P, size is matched with contains, so one size field can
								// name several sizes; "ALL" matches even with zero counts. An
								// empty size never matches in this branch.
								if ((size.contains("3x4") && mCartList.get(cartNo).m_n34Count > 0)
										|| (size.contains("3x5") && mCartList.get(cartNo).m_n35Count > 0)
										|| (size.contains("4x6") && mCartList.get(cartNo).m_n46Count > 0)
										|| (size.contains("D4") && mCartList.get(cartNo).m_nD4Count > 0)
										|| (size.contains("5x7") && mCartList.get(cartNo).m_n57Count > 0)
										|| (size.contains("6x8") && mCartList.get(cartNo).m_n68Count > 0)
										|| (size.contains("8x10") && mCartList.get(cartNo).m_n810Count > 0)
										|| (size.contains("10x14") && mCartList.get(cartNo).m_n1014Count > 0)
										|| (size.contains("11x14") && mCartList.get(cartNo).m_n1114Count > 0)
										|| (size.contains("12x17") && mCartList.get(cartNo).m_n1217Count > 0)
										|| size.equals("ALL"))
									isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 5) { // add print product
					// Looks up the print product by the entry's idx.
					dbAdapter.open();
					PrintProductCartInfo product = dbAdapter.getPrintProductCartInfo(mCartList.get(cartNo).idx);
					dbAdapter.close();

					// Here continue skips the whole row, so a coupon tested against a missing
					// product, or one with kind -1, is not listed in either mode.
					if (product == null || product.m_nProductKind == -1) {
						continue;
					}

					for (String item : typeList) {
						// Uses contains, so any code with a G in it qualifies. Kind 0 compares
						// size with the book size from xmlInfo; kinds 1 to 4 compare it with fixed
						// strings chosen by m_nProductType.
						if (item.contains("G")) {
							if (product.m_nProductKind == 0) {
								if (size.equals("") || size.equals(product.xmlInfo.getBook_size()))
									isAvailableCoupon = true;
							}
							else if (product.m_nProductKind == 1) {
								if (size.equals("") || size.equals("E5x3.5"))
									isAvailableCoupon = true;
							}
							else if (product.m_nProductKind == 2) {
								// An empty size accepts only the product types 0 to 2 listed for
								// this kind; any other type stays unavailable.
								if ((size.equals("P4x3.5") || size.equals("")) && product.m_nProductType == 0)
									isAvailableCoupon = true;
								else if ((size.equals("P4x4") || size.equals("")) && product.m_nProductType == 1)
									isAvailableCoupon = true;
								else if ((size.equals("P5.3x4") || size.equals("")) && product.m_nProductType == 2)
									isAvailableCoupon = true;
							}
							else if (product.m_nProductKind == 3) {
								if ((size.equals("S4x4") || size.equals("")) && product.m_nProductType == 0)
									isAvailableCoupon = true;
								else if ((size.equals("S5x5") || size.equals("")) && product.m_nProductType == 1)
									isAvailableCoupon = true;
								else if ((size.equals("S6x6") || size.equals("")) && product.m_nProductType == 2)
									isAvailableCoupon = true;
								else if ((size.equals("S11x11") || size.equals("")) && product.m_nProductType == 3)
									isAvailableCoupon = true;
								else if ((size.equals("S12x12") || size.equals("")) && product.m_nProductType == 4)
									isAvailableCoupon = true;
							}
							else if (product.m_nProductKind == 4) {
								if ((size.equals("T4x6") || size.equals("")) && product.m_nProductType == 0) 
									isAvailableCoupon = true;
								else if ((size.equals("T5x7") || size.equals("")) && product.m_nProductType == 1)
									isAvailableCoupon = true;
								else if ((size.equals("T8x10") || size.equals("")) && product.m_nProductType == 2)
									isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 12) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the entry's PhotoBookInfo by photobookidx, for use in the size, print
					// type and paper checks.
					PhotoBookInfo photoBookInfo = adapter.getNewPhotoBookInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					// The paper match found in the inner loop is used only if no earlier rule
					// accepted the coupon.
					boolean isPaperMatched = false;
					for (int j = 0; j < typeList.length; j++) {
						// An "H" code with an empty size accepts at once, and so does a matching
						// size with an empty printType.
						if (typeList[j].equals("H")) {
							if (size.equals("")) {
								isAvailableCoupon = true;
								break;
							}
							// The coupon size must equal the size string derived from the book's
							// product type before print type or paper are checked.
							if (size.equals(GlobalFunction.getPhotoBookSize(photoBookInfo.m_nProductType))) {
								if (printType.equals("")) {
									isAvailableCoupon = true;
									break;
								}
								// When printType equals the book's type, the coupon is accepted
								// unless the paper type is "LF". Either way the scan stops at this
								// code.
								if (printType.equals(GlobalFunction.getPhotoBookType(photoBookInfo.m_nProductType))) {
									if (!GlobalFunction.getPhotoBookPaperTypeWithIdx(photoBookInfo.m_nProductType, photoBookInfo.m_nPaper).equals("LF"))
										isAvailableCoupon = true;
									break;
								}
								// Otherwise the parts after the first "^" are paper types.
								// Example: with printType "T^M^N", a book with paper "M" or "N"
								// sets isPaperMatched.
								String[] tmps2 = printType.split("\\^");
								for (int k = 1; k < tmps2.length; k++) {
									if (GlobalFunction.getPhotoBookPaperTypeWithIdx(photoBookInfo.m_nProductType, photoBookInfo.m_nPaper).equals(tmps2[k])) {
										isPaperMatched = true;
										break;
									}
								}
							}
						}
					}
					// 용지타입 일치 여부로 결정
					if (!isAvailableCoupon)
						isAvailableCoupon = isPaperMatched;
				}
				else if (mCartList.get(cartNo).type == 9) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the entry's calendar info by photobookidx.
					NewCalendarInfo photoBookInfo = adapter.getNewCalendarInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					String[] titles = photoBookInfo.m_sCalendarTitle.split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (photoBookInfo.m_sCalendarTitle.length() > 8)
						photoBookInfo.m_sCalendarTitle.substring(0, 8);

					// The required code is "CC", or "DD" for product type 33. Version "S8"
					// replaces it with m_nBookType.
					String boardcut = "CC";
					if(photoBookInfo.m_nProductType == 33)
						boardcut = "DD";

					// The null check comes first, so a missing version keeps the code chosen
					// above.
					if(photoBookInfo.m_nProductVersion != null && photoBookInfo.m_nProductVersion.equals("S8")) {
						boardcut = photoBookInfo.m_nBookType;
					}

					// The code must match exactly, and size must be empty or equal the S8 size
					// string for the product type.
					for (int j = 0; j < typeList.length; j++) {
						if (typeList[j].equals(boardcut) && (size.equals("") 
								|| size.equals(GlobalFunction.getNewCalendarS8SizeStr(photoBookInfo.m_nProductType)))) {
							isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 4) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					adapter.getCalendarInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					// For this type any "DD" code is accepted, whatever the size or print type.
					for (String item : typeList) {
						if (item.equals("DD")) {
							isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 10) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the entry's DicaBookInfo by photobookidx.
					DicaBookInfo dicabookInfo = adapter.getDicaBookInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					String[] titles = dicabookInfo.m_sTitle.split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						dicabookInfo.m_sTitle.substring(0, 8);

					// The code starts as "HA" for version 1 and "HB" otherwise. A simple book
					// changes it to "HC", and a pro book to "SS"; the pro check runs last, so it
					// wins if both apply.
					String boardcut = "";
					if(dicabookInfo.m_nVersion == 1)
						boardcut = "HA";
					else
						boardcut = "HB";

					if(GlobalFunction.isSimpleBook(dicabookInfo.m_nProductType))
						boardcut = "HC";
					if (GlobalFunction.isProBook(dicabookInfo.m_nProductType))
						boardcut = "SS";

					// Accepts when the code matches and size is empty, or when size matches the
					// book size and printType is empty or the book's type.
					for(String item : typeList){
						if(item.equals(boardcut) && (size.equals("")
								|| (size.equals(GlobalFunction.getDicaBookSize(dicabookInfo.m_nProductType))
								&& (printType.equals("") || printType.equals(GlobalFunction.getDicaBookType(dicabookInfo.m_nProductType))))))
							isAvailableCoupon = true;
					}
				}
				else if (mCartList.get(cartNo).type == 18) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the OutputInfo row by photobookidx.
					OutputInfo outputInfo = adapter.getOutputInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					for (String item : typeList) {
						// Product type 22 needs a "G" code, and its size is checked by substring;
						// the upper-case retry lets "A4" match a stored "a4". Other product types
						// need "NA" with an empty size or an exact size.
						if (outputInfo.m_nProductType == 22) {
							if (item.equals("G")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.contains(outputInfo.m_sBookSize))
									isAvailableCoupon = true;
								else {
									if (size.toUpperCase().contains(outputInfo.m_sBookSize.toUpperCase()))
										isAvailableCoupon = true;
								}
							}
						}
						else {
							if (item.equals("NA")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(GlobalFunction.getOutputSize(outputInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 32) {
					// Compares against the first product in the card sleeve list, so that list
					// must not be empty.
					DesignInfo info = (DesignInfo) CardSleeveServerXML.getProductList(this, false).get(0);
					for (int j = 0; j < typeList.length; j++) {
						if (typeList[j].equals("CE") || typeList[j].equals("CD^CE") || typeList[j].equals("CE^CD")) {
							if (size.equals("") || size.equals(info.book_size))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 21) { // sticker
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the sticker info by photobookidx; its m_nProductType picks the code
					// that is required.
					StickerProductInfo stickerInfo = adapter.getStickerInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					// The code is chosen by product type: 5 needs NQ, 8 NS, 9 to 11 TB, 12 TD, 7
					// NM, 13 NJ, and any other type NR. With the right code, an empty size is
					// always accepted.
					if (stickerInfo.m_nProductType == 5) {
						for (String item : typeList) {
							if (item.equals("NQ") || item.equals("NP^NQ") || item.equals("NQ^NP")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(GlobalFunction.getStickerSize(stickerInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
					else if (stickerInfo.m_nProductType == 8) {
						for (String item : typeList) {
							if (item.equals("NS") || item.equals("NS^NO") || item.equals("NO^NS") || typeList.equals("NS_5x8") || typeList.equals("NS_5x8_S")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(GlobalFunction.getStickerSize(stickerInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
					else if (stickerInfo.m_nProductType == 9 || stickerInfo.m_nProductType == 10
							|| stickerInfo.m_nProductType == 11) {
						for (String item : typeList) {
							if (item.equals("TB") || item.equals("TB^TA") || item.equals("TA^TB")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(GlobalFunction.getStickerSize(stickerInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
					else if (stickerInfo.m_nProductType == 12) {
						for (String item : typeList) {
							if (item.equals("TD") || item.equals("TD^TC") || item.equals("TC^TD")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(GlobalFunction.getStickerSize(stickerInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
					else if (stickerInfo.m_nProductType == 7) {
						for (String item : typeList) {
							if (item.equals("NM") || item.equals("NM^NL") || item.equals("NL^NM")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(GlobalFunction.getStickerSize(stickerInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
					else if (stickerInfo.m_nProductType == 13) {
						// For product type 13, size is compared with the category code of the
						// first design, so m_DesignList must have at least one entry.
						for (String item : typeList) {
							if (item.equals("NJ") || item.equals("NI^NJ") || item.equals("NJ^NI")) {
								if (size.equals(""))
									isAvailableCoupon = true;
								else if (size.equals(stickerInfo.m_DesignList.get(0).category_code))
									isAvailableCoupon = true;
							}
						}
					}
					else {
						for(String item : typeList){
							if(item.equals("NR")||item.equals("NR^NK")||item.equals("NK^NR")){
								if(size.equals(""))
									isAvailableCoupon = true;
								else if(size.equals(GlobalFunction.getStickerSize(stickerInfo.m_nProductType)))
									isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 25) {
					// Accepts an "ND" code when size is empty or "3x5"; no database lookup is
					// needed.
					for (String item : typeList) {
						if (item.equals("ND") || item.equals("NC^ND") || item.equals("ND^NC")) {
							if (size.equals("") || size.equals("3x5"))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 26) {
					// Same rule as above, with the code "NF".
					for (String item : typeList) {
						if (item.equals("NF") || item.equals("NE^NF") || item.equals("NF^NE")) {
							if (size.equals("") || size.equals("3x5"))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 30) {
					// An "NH" code accepts when size is empty or exactly "55x160".
					for (String item : typeList) {
						if (item.equals("NH")) {
							if (size.equals(""))
								isAvailableCoupon = true;
							else {
								if (size.equals("55x160"))
									isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 27) { // 이름표스티커
					// The name sticker is loaded only when a matching code comes with a size. The
					// loop stops at the first accepted code.
					for (String item : typeList) {
						if (item.equals("NV") || item.equals("NN^NV") || item.equals("NV^NN")) {
							if (size.equals("")) {
								isAvailableCoupon = true;
								break;
							}
							DbAdapter adapter = new DbAdapter(this);
							adapter.open();
							NameStickerTemplate nameSticker = adapter.getNameSticker(mCartList.get(cartNo).photobookidx);
							adapter.close();
							if (size.equals(nameSticker.getSizeString())) {
								isAvailableCoupon = true;
								break;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 11) { // 키즈북
					// Loads the KidsBookInfo row by photobookidx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					KidsBookInfo kidsbookInfo = adapter.getKidsBookInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					String[] titles = kidsbookInfo.m_sTitle.split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						kidsbookInfo.m_sTitle.substring(0, 8);

					// Needs "HK", plus either an empty size or the matching book size together
					// with an empty or matching print type.
					for (int j = 0; j < typeList.length; j++) {
						if (typeList[j].equals("HK") && (size.equals("")
								|| (size.equals(GlobalFunction.getKidsBookSize(kidsbookInfo.m_nProductType))
								&& (printType.equals("") || printType.equals(GlobalFunction.getKidsBookType(kidsbookInfo.m_nProductType))))))
							isAvailableCoupon = true;
					}
				}
				else if (mCartList.get(cartNo).type == 13) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Unlike the book types, this lookup uses the entry's idx.
					NewPhotoFrameInfo photoFrameInfo = adapter.getPhotoFrameCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					String[] titles = (GlobalFunction.getPhotoFrameName(photoFrameInfo.m_nProductType)
									+ photoFrameInfo.m_sSize).split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						productName.substring(0, 8);

					// The code must equal the frame type for the product type. A non-empty size
					// must equal m_sSize, and printType must then be empty.
					for (String item : typeList) {
						if (item.equals(GlobalFunction.getPhotoFrameType(photoFrameInfo.m_nProductType))) {
							if (size.equals(""))
								isAvailableCoupon = true;
							else if (size.equals(photoFrameInfo.m_sSize) && printType.equals(""))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 20) {
					// Loads the canvas frame by idx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					CanvasFrameInfo modelInfo = adapter.getCanvasFrameCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					String[] titles = ("캔버스 액자 " + modelInfo.m_sSize).split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						productName.substring(0, 8);

					// Needs "WD", plus an empty size, or the same m_BookSize with printType empty
					// or "S".
					for (String item : typeList) {
						if (item.equals("WD")) {
							if (size.equals("") || (size.equals(modelInfo.m_BookSize) && ((printType.equals("") || printType.equals("S")))))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 23) {
					// Loads the large print info by idx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					BigPrintInfo modelInfo = adapter.getBigPrintCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					String[] titles = ("대형출력 " + modelInfo.m_Design.name).split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						productName.substring(0, 8);

					// Needs "LL"; the coupon size is compared with the size string derived from
					// modelInfo.size.
					for (String item : typeList) {
						if (item.equals("LL")) {
							if (size.equals("") || (size.equals(GlobalFunction.getBigPrintSizeStr(modelInfo.size))
									&& (printType.equals("") || printType.equals("S")))) // S: 사진용지
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 24) {
					// Loads the aluminum frame info by idx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					AluminumFrameInfo modelInfo = adapter.getAluminumCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					String[] titles = ("알루미늄액자 " + modelInfo.m_Design.name).split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						productName.substring(0, 8);

					// Uses contains, so any code with "LB" in it qualifies; the size and print
					// type rule matches the canvas case.
					for (String item : typeList) {
						if (item.contains("LB")) {
							if (size.equals("") || (size.equals(modelInfo.size) && ((printType.equals("") || printType.equals("S")))))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 29) {
					// Loads the mask info by idx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					MaskInfo maskInfo = adapter.getMaskCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					String[] titles = "마스크".split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						productName.substring(0, 8);

					// Any code containing "TM2" qualifies, with book_size and print type empty or
					// "S".
					for (String item : typeList) {
						if (item.contains("TM2")) {
							if (size.equals("") 
									|| (size.equals(maskInfo.book_size) && ((printType.equals("") || printType.equals("S")))))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 28) {
					// Loads the diagonal frame info by idx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					DiagonalFrameInfo diagonalInfo = adapter.getDiagonalCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					String[] titles = ("원목사선액자 " + diagonalInfo.m_Design.name).split("/n");
					String productName = "";
					for (int j = 0; j < titles.length; j++) {
						productName += titles[j];
					}
					if (productName.length() > 8)
						productName.substring(0, 8);

					// Any code containing "LD" qualifies, with the same size and print type rule.
					for (String item : typeList) {
						if (item.contains("LD")) {
							if (size.equals("") || (size.equals(diagonalInfo.size) && ((printType.equals("") || printType.equals("S"))))) {
								isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 7) {
					// Loads the photo pack by idx.
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					new PhotoPackCartInfo();
					PhotoPackCartInfo photoPackCartInfo = adapter.getPhotoPackCartInfo(mCartList.get(cartNo).idx);
					adapter.close();

					// Needs "UT". A non-empty size must equal sizeType, and printType, if given,
					// must equal coverType.
					for (String item : typeList) {
						if (item.equals("UT")) {
							if (size.equals("") || (size.equals(photoPackCartInfo.sizeType)
									&& (printType.equals("") || printType.equals(photoPackCartInfo.coverType))))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 17) {
					// Any "UZ" code accepts, whatever the size.
					for (String item : typeList) {
						if (item.equals("UZ"))
							isAvailableCoupon = true;
					}
				}
				else if (mCartList.get(cartNo).type == 3) { // phonecase
					// The phone case details come from the cart entry itself, not from the
					// database.
					PhoneCaseInfo phoneCaseInfo = mCartList.get(cartNo).getPhoneCaseInfo();

					// For a "Note9s" phone, a plain "UU" code needs the size "note9s"; for other
					// phones, a "UU" code accepts with any size.
					if(phoneCaseInfo.phoneSize.equals("Note9s")){
						for(String item : typeList){
							if(item.equals("UU_note9s") || item.equals("UU^U_note9s") || item.equals("U^UU_note9s") ||
									item.equals("UU_note9s_H") || item.equals("UU^U_note9s_H") || item.equals("U^UU_note9s_H")) {
								isAvailableCoupon = true;
							}
							else if (item.equals("UU") || item.equals("UU^U") || item.equals("U^UU")) {
								if(size.equals("note9s"))
									isAvailableCoupon = true;
							}
						}
					}
					else{
						for(String item : typeList){
							if(item.equals("UU") || item.equals("UU^U") || item.equals("U^UU")) {
								isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 6) { // metal frame
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the metal frame by idx.
					MetalFrameCartInfo metalFrameInfo = adapter.getMetalFrameCartInfo(mCartList.get(cartNo).idx);
					adapter.close();
					
					for (String item : typeList) {
						// Any code containing "YA" qualifies. A non-empty size must equal the
						// frame's size string, with printType empty or "H".
						if (item.contains("YA")) {
							if (size.equals("")) {
								isAvailableCoupon = true;
							} else if (size.equals(GlobalFunction.getMetalFrameSizeString(metalFrameInfo.m_nSizeType)) && (printType.equals("") || printType.equals("H"))) {
								isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 14) { 
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the X-banner by idx.
					XbannerPhotoInfo xbannerInfo = adapter.getXbannerCartInfo(mCartList.get(cartNo).idx);
					adapter.close();
					
					// Needs "HX", with size empty or equal to the design's book_size.
					for (String item : typeList) {
						if (item.equals("HX")) {
							if (size.equals("") || size.equals(xbannerInfo.m_Design.book_size))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 16) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the mug info by idx.
					MugCupInfo mugCupInfo = adapter.getMugCupCartInfo(mCartList.get(cartNo).idx, this);
					adapter.close();

					for (String item : typeList) {
						// Needs "YG". A size match also needs printType "H" or "S"; an empty
						// printType does not count here.
						if (item.equals("YG")) {
							if (size.equals("") || (size.equals(mugCupInfo.m_Design.book_size)
									&& (printType.equals("H") || printType.equals("S")))) {
								isAvailableCoupon = true;
							}
						}
					}
				}
				else if( mCartList.get(cartNo).type == 22 ){ // tumbler
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the tumbler info by idx.
					TumblerInfo tumblerInfo = adapter.getTumblerCartInfo(mCartList.get(cartNo).idx, this);
					adapter.close();
					for(String item : typeList){
						// Uses the same rule as the mug, with the code "NU".
						if(item.equals("NU")||item.equals("NU^NT")||item.equals("NT^NU")){
							if(size.equals("") || (size.equals(tumblerInfo.m_Design.book_size)
									&& (printType.equals("H") || printType.equals("S")))){
								isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 15) { // 포토버튼
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the photo button info by idx.
					PhotoBtnPhotoInfo photoBtnInfo = adapter.getPhotoBtnCartInfo(mCartList.get(cartNo).idx, this);
					adapter.close();
					for(String item : typeList){
						// Needs "HN", under the same size and print type rule as the mug.
						if(item.equals("HN")){
							if(size.equals("") || (size.equals(photoBtnInfo.m_Design.book_size)
									&& (printType.equals("H") || printType.equals("S")))){
								isAvailableCoupon = true;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 2) {
					// The frame is resolved only when an "I" code is present, and the loop stops
					// at the first accepted code.
					for (String item : typeList) {
						if (item.equals("I")) {
							DbAdapter adapter = new DbAdapter(this);
							adapter.open();
							// Looks up the frame by the entry's m_nPrintSize through
							// getPhotoFrameInfo, which reads the XML lists and does not use the
							// adapter.
							PhotoFrameInfo photoFrameInfo = getPhotoFrameInfo(mCartList.get(cartNo).m_nPrintSize);
							adapter.close();
							// Size is matched by substring, so one coupon size can cover several
							// frame sizes.
							if (size.equals("") || size.contains(photoFrameInfo.size)) {
								isAvailableCoupon = true;
								break;
							}
						}
					}
				}
				else if (mCartList.get(cartNo).type == 19) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					// Loads the four-cut info by idx.
					FourCutInfo fourcutInfo = adapter.getFourCutCartInfo(mCartList.get(cartNo).idx, this);
					adapter.close();

					// Needs "G", plus either an empty size or a matching book_size with printType
					// "H" or "S".
					for (String item : typeList) {
						if (item.equals("G")) {
							if (size.equals("") || 
									(size.equals(fourcutInfo.m_Design.book_size) 
											&& ((printType.equals("H") || printType.equals("S")))))
								isAvailableCoupon = true;
						}
					}
				}
				else if (mCartList.get(cartNo).type == 8) {
					DbAdapter adapter = new DbAdapter(this);
					adapter.open();
					adapter.getInstagramBookInfo(mCartList.get(cartNo).photobookidx);
					adapter.close();

					// Any "HS" code accepts, whatever the size or print type.
					for (int j = 0; j < typeList.length; j++) {
						if (typeList[j].equals("HS")) {
							isAvailableCoupon = true;
						}
					}
				}

				if (mSelUsable == 0) {
					btnUsableCoupon.setBackgroundResource(R.drawable.under_bar2);
					btnUsableCoupon.setTextColor(Color.parseColor("#000000"));
					btnAllCoupon.setBackgroundResource(0);
					btnAllCoupon.setTextColor(Color.parseColor("#999999"));

					// In filtered mode only fitting coupons get a row. Coupons that do not fit are
					// left out entirely.
					if (isAvailableCoupon) {
						// The tag stores the coupon index, which clickRadio compares with its
						// argument.
						v.setTag(i);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								clickRadio(index);
							}
						});
						((RadioButton)v.findViewById(R.id.radioCoupon)).setTag(i);
						((RadioButton)v.findViewById(R.id.radioCoupon)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								clickRadio(index);
							}
						});

						// Rows go into both the visible group and radioList, so clickRadio can
						// check or clear them.
						radioGroup.addView(v);
						radioList.add(v);
					}
				}
				else {
					// The full list shows every free coupon, fitting or not. The radio is hidden
					// and nothing is clickable.
					btnUsableCoupon.setBackgroundResource(0);
					btnUsableCoupon.setTextColor(Color.parseColor("#999999"));
					btnAllCoupon.setBackgroundResource(R.drawable.under_bar2);
					btnAllCoupon.setTextColor(Color.parseColor("#000000"));
					// These rows are not added to radioList, so clickRadio never changes them.
					v.findViewById(R.id.radioCoupon).setVisibility(View.INVISIBLE);
					((Button)v.findViewById(R.id.radioCoupon)).setBackgroundResource(0);
					radioGroup.addView(v);
				}
			}
		}

		// 빈쿠폰 추가
		if (mSelUsable == 0) {
			// The no-coupon row exists only in filtered mode; it is tagged -1 so picking it sets
			// mSelCoupon to -1.
			View v = mInflater.inflate(R.layout.coupon_apply_item, null);

			((TextView)v.findViewById(R.id.txtCouponName)).setText("적용안함");
			((TextView)v.findViewById(R.id.txtCouponExt)).setText("");
			((TextView)v.findViewById(R.id.txtCouponPrice)).setText(String.format(""));

			v.setTag(-1);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					clickRadio(index);
				}
			});
			((RadioButton)v.findViewById(R.id.radioCoupon)).setTag(-1);
			((RadioButton)v.findViewById(R.id.radioCoupon)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					clickRadio(index);
				}
			});

			radioGroup.addView(v);
			// It is placed at the front of radioList even though it appears last in the group.
			radioList.add(0, v);
		}

		// Restores the check mark for the current pick and recomputes prices. In mode 1 radioList
		// is empty, so nothing is checked but the pick is kept.
		clickRadio(mSelCoupon);
	}

	/**
	 * Reloads the local frame XML, searches the frame list and then the mat list for the id, and
	 * returns the first match or null.
	 */
	public PhotoFrameInfo getPhotoFrameInfo(int uid) {
		PhotoFrameServerXML.initLocalDocument();
		PhotoFrameInfo sInfo = null;
		for (PhotoFrameInfo item : PhotoFrameServerXML.mFrameList) {
			if (item.id == uid) {
				sInfo = item;
				break;
			}
		}
		if (sInfo == null) {
			for (PhotoFrameInfo item : PhotoFrameServerXML.mMatList) {
				if (item.id == uid) {
					sInfo = item;
					break;
				}
			}
		}
		return sInfo;
	}
	/**
	 * Checks the row whose tag equals index and greys out the others. Any index is stored even
	 * without a matching row, and prices are then recomputed.
	 */
	void clickRadio(int index) {
		for (View v : radioList) {
			if ((Integer)v.getTag() == index) {
				((RadioButton)v.findViewById(R.id.radioCoupon)).setChecked(true);
				((TextView)v.findViewById(R.id.txtCouponName)).setTextColor(Color.parseColor("#FF222450"));
				((TextView)v.findViewById(R.id.txtCouponExt)).setTextColor(Color.parseColor("#FF222450"));
				((TextView)v.findViewById(R.id.txtCouponPrice)).setTextColor(Color.parseColor("#FF222450"));
			}
			else {
				((RadioButton)v.findViewById(R.id.radioCoupon)).setChecked(false);
				((TextView)v.findViewById(R.id.txtCouponName)).setTextColor(Color.parseColor("#FF000000"));
				((TextView)v.findViewById(R.id.txtCouponExt)).setTextColor(Color.parseColor("#FF9d9d9d"));
				((TextView)v.findViewById(R.id.txtCouponPrice)).setTextColor(Color.parseColor("#FF9d9d9d"));
			}
		}

		// This must be stored before calcTotalPrice runs, because that method decides which coupon
		// to apply from mSelCoupon.
		mSelCoupon = index;

		calcTotalPrice();
	}

	/**
	 * Resets every entry's coupon amount and sets each extra count to its full count. It then
	 * applies the picked coupon and every coupon bound to an entry. The extra counts left
	 * afterwards are what getDiscountPrice may give event prices to.
	 */
	void calcTotalPrice() {
		for (CartInfo cart : mCartList) {
			cart.mCouponUsedPrice = 0;
			cart.m_n34ExtraCount	= cart.m_n34Count;
			cart.m_n35ExtraCount	= cart.m_n35Count;
			cart.m_nD4ExtraCount	= cart.m_nD4Count;
			cart.m_n46ExtraCount	= cart.m_n46Count;
			cart.m_n57ExtraCount	= cart.m_n57Count;
			cart.m_n68ExtraCount	= cart.m_n68Count;
			cart.m_n810ExtraCount	= cart.m_n810Count;
			cart.m_nA4ExtraCount	= cart.m_nA4Count;
			cart.m_n1014ExtraCount	= cart.m_n1014Count;
			cart.m_n1114ExtraCount	= cart.m_n1114Count;
			cart.m_n1217ExtraCount	= cart.m_n1217Count;
		}

		// Both delivery-related totals are rebuilt from zero on each pass.
		isDeliveryCoupon = false;
		mRealDiscount = 0;
		for (int i = 0; i < mCouponList.size(); i++) {
			CartPaymentActivity.Coupon coupon = mCouponList.get(i);
			CartInfo cart = null;

			// Skips coupons that are neither bound to an entry nor picked here.
			if (coupon.selCartId <= 0 && i != mSelCoupon)
				continue;

			// The picked coupon goes to the edited entry, and bound coupons go to the entry whose
			// idx equals selCartId. A coupon whose entry is missing is skipped.
			if (i == mSelCoupon)
				cart = mCartList.get(cartNo);
			else {
				for (CartInfo item : mCartList) {
					if (item.idx == coupon.selCartId) {
						cart = item;
						break;
					}
				}
			}
			if (cart == null)
				continue;

			// coupon.price is a percentage here. With cart.price 20000 and coupon.price 10 this
			// stores 2000. Above 100 the whole cart price is stored.
			if (coupon.coupontype == 11) {		// 11:비율할인
				if (coupon.price > 100) {
					cart.mCouponUsedPrice = cart.price;
				}
				else {
					cart.mCouponUsedPrice = (int)(cart.price * coupon.price / 100.f);
				}
				// Only the entry's mCouponUid is written; the coupon's selCartId is left as it
				// was.
				cart.mCouponUid = coupon.uid;
			}
			else if (coupon.coupontype == 1 || coupon.coupontype == 2 || coupon.coupontype == 3 || coupon.coupontype == 4) {
				// Coupon types 1 to 4 on print entries are priced per size; on other entries the
				// amount is capped at the entry's price. Coupon types outside 1 to 4 and 11 add no
				// amount but can still make delivery free.
				if (cart.type == 0) {
					// printType and printCopy are read only when there are at least four parts.
					// For example "G_4x6_p" leaves printType empty here, while setViewCoupon reads
					// "p".
					String[] tmps = coupon.couponsize.split("_");
					String size = "";
					String printType = "";
					String printCopy = "";

					if (tmps.length >= 2)
						size = tmps[1];
					if (tmps.length >= 4) {
						printType = tmps[2];
						printCopy = tmps[3];
					}

					// In per-copy mode each named size, or every size for "ALL", adds min(coupon
					// price, unit price) times the covered copies. Unit price indices: 3x4 is 0,
					// 3x5 1, D4 2, 4x6 3, 5x7 4, 6x8 5, 8x10 6, 10x14 7, 11x14 8, 12x17 9, A4 10.
					if (printType.equals("p") || printType.equals("P")) {
						cart.mCouponUsedPrice = 0;
						if (size.contains("3x4") || size.equals("ALL")) {
							if (cart.m_n34Count > 0) {
								int printCnt = cart.m_n34Count;
								int saveCnt = cart.m_n34Count;
								if (!printCopy.equals("ALL")) {
									// For 3x4 an unparseable printCopy leaves 0 copies. The sizes
									// below keep the full count when parsing fails.
									printCnt = 0;
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								// Example: 5 copies, printCopy "2", coupon price 100, unit price
								// 200. printCnt is 2, the amount is 200 and the extra count
								// becomes 3.
								if (coupon.price * printCnt < printCnt * GlobalFunction.getPrintPhotoPrice(this, 0))
									cart.mCouponUsedPrice = coupon.price * printCnt;
								else
									cart.mCouponUsedPrice = GlobalFunction.getPrintPhotoPrice(this, 0) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n34ExtraCount = saveCnt - printCnt;
								else
									cart.m_n34ExtraCount = 0;
							}
						}
						if (size.contains("3x5") || size.equals("ALL")) {  
							if (cart.m_n35Count > 0) {
								int printCnt = cart.m_n35Count;
								int saveCnt = cart.m_n35Count;
								if (!printCopy.equals("ALL")) {
									// Here the full count stays in printCnt when printCopy cannot
									// be parsed, so every copy of this size is covered.
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 1) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 1) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n35ExtraCount = saveCnt - printCnt;
								else
									cart.m_n35ExtraCount = 0;
							}
						}
						if (size.contains("D4") || size.equals("ALL")) {
							if (cart.m_nD4Count > 0) {
								int printCnt = cart.m_nD4Count;
								int saveCnt = cart.m_nD4Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 2) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 2) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_nD4ExtraCount = saveCnt - printCnt;
								else
									cart.m_nD4ExtraCount = 0;
							}
						}
						if (size.contains("4x6") || size.equals("ALL")) {
							if (cart.m_n46Count > 0) {
								int printCnt = cart.m_n46Count;
								int saveCnt = cart.m_n46Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 3) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 3) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n46ExtraCount = saveCnt - printCnt;
								else
									cart.m_n46ExtraCount = 0;
							}
						}
						if (size.contains("5x7") || size.equals("ALL")) {
							if (cart.m_n57Count > 0) {
								int printCnt = cart.m_n57Count;
								int saveCnt = cart.m_n57Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 4) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 4) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n57ExtraCount = saveCnt - printCnt;
								else
									cart.m_n57ExtraCount = 0;
							}
						}
						if (size.contains("6x8") || size.equals("ALL")) {
							if (cart.m_n68Count > 0) {
								int printCnt = cart.m_n68Count;
								int saveCnt = cart.m_n68Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 5) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 5) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n68ExtraCount = saveCnt - printCnt;
								else
									cart.m_n68ExtraCount = 0;
							}
						}
						if (size.contains("8x10") || size.equals("ALL")) {
							if (cart.m_n810Count > 0) {
								int printCnt = cart.m_n810Count;
								int saveCnt = cart.m_n810Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 6) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 6) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n810ExtraCount = saveCnt - printCnt;
								else
									cart.m_n810ExtraCount = 0;
							}
						}
						if (size.contains("A4") || size.equals("ALL")) {
							if (cart.m_nA4Count > 0) {
								int printCnt = cart.m_nA4Count;
								int saveCnt = cart.m_nA4Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 10) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 10) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_nA4ExtraCount = saveCnt - printCnt;
								else
									cart.m_nA4ExtraCount = 0;
							}
						}
						if (size.contains("10x14") || size.equals("ALL")) {
							if (cart.m_n1014Count > 0) {
								int printCnt = cart.m_n1014Count;
								int saveCnt = cart.m_n1014Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 7) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 7) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n1014ExtraCount = saveCnt - printCnt;
								else
									cart.m_n1014ExtraCount = 0;
							}
						}
						if (size.contains("11x14") || size.equals("ALL")) {
							if (cart.m_n1114Count > 0) {
								int printCnt = cart.m_n1114Count;
								int saveCnt = cart.m_n1114Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 8) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 8) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n1114ExtraCount = saveCnt - printCnt;
								else
									cart.m_n1114ExtraCount = 0;
							}
						}
						if (size.contains("12x17") || size.equals("ALL")) {
							if (cart.m_n1217Count > 0) {
								int printCnt = cart.m_n1217Count;
								int saveCnt = cart.m_n1217Count;
								if (!printCopy.equals("ALL")) {
									try {
										printCnt = Integer.parseInt(printCopy);
										if (printCnt > saveCnt)
											printCnt = saveCnt;
									} catch (Exception e) { }
								}

								if (coupon.price * printCnt < GlobalFunction.getPrintPhotoPrice(this, 9) * printCnt)
									cart.mCouponUsedPrice += coupon.price * printCnt;
								else
									cart.mCouponUsedPrice += GlobalFunction.getPrintPhotoPrice(this, 9) * printCnt;
								cart.mCouponUid = coupon.uid;
								if (saveCnt >= printCnt)
									cart.m_n1217ExtraCount = saveCnt - printCnt;
								else
									cart.m_n1217ExtraCount = 0;
							}
						}
					}
					else {
						// With an empty size the coupon is a fixed amount, capped at count times
						// unit price. Each size overwrites the amount, so the last size with
						// copies in the order checked decides it. The extra count drops by amount
						// divided by unit price, rounded down.
						if (size.equals("")) {
							if (cart.m_n34Count > 0) {
								// Example: coupon 1000, 10 copies at 200. The amount is 1000 and
								// the extra count is 10 - 5 = 5. A coupon of 5000 would be capped
								// at 2000, leaving 0 extra.
								if (coupon.price < cart.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0);
								cart.mCouponUid = coupon.uid;
								cart.m_n34ExtraCount = cart.m_n34Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 0);
							}
							if (cart.m_n35Count > 0) {
								if (coupon.price < cart.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1);
								cart.mCouponUid = coupon.uid;
								cart.m_n35ExtraCount = cart.m_n35Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 1);
							}
							if (cart.m_nD4Count > 0) {
								if (coupon.price < cart.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2);
								cart.mCouponUid = coupon.uid;
								cart.m_nD4ExtraCount = cart.m_nD4Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 2);
							}
							if (cart.m_n46Count > 0) {
								if (coupon.price < cart.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3);
								cart.mCouponUid = coupon.uid;
								cart.m_n46ExtraCount = cart.m_n46Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 3);
							}
							if (cart.m_n57Count > 0) {
								if (coupon.price < cart.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4);
								cart.mCouponUid = coupon.uid;
								cart.m_n57ExtraCount = cart.m_n57Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 4);
							}
							if (cart.m_n68Count > 0) {
								if (coupon.price < cart.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5);
								cart.mCouponUid = coupon.uid;
								cart.m_n68ExtraCount = cart.m_n68Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 5);
							}
							if (cart.m_n810Count > 0) {
								if (coupon.price < cart.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6);
								cart.mCouponUid = coupon.uid;
								cart.m_n810ExtraCount = cart.m_n810Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 6);
							}
							if (cart.m_nA4Count > 0) {
								if (coupon.price < cart.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10);
								cart.mCouponUid = coupon.uid;
								cart.m_nA4ExtraCount = cart.m_nA4Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 10);
							}
							if (cart.m_n1014Count > 0) {
								if (coupon.price < cart.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7);
								cart.mCouponUid = coupon.uid;
								cart.m_n1014ExtraCount = cart.m_n1014Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 7);
							}
							if (cart.m_n1114Count > 0) {
								if (coupon.price < cart.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8);
								cart.mCouponUid = coupon.uid;
								cart.m_n1114ExtraCount = cart.m_n1114Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 8);
							}
							if (cart.m_n1217Count > 0) {
								if (coupon.price < cart.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9);
								cart.mCouponUid = coupon.uid;
								cart.m_n1217ExtraCount = cart.m_n1217Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 9);
							}
						}
						else {
							// A named size is matched by substring, and as above, each matching
							// size overwrites the amount.
							if (size.contains("3x4") && cart.m_n34Count > 0) {
								if (coupon.price < cart.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0);
								cart.mCouponUid = coupon.uid;
								cart.m_n34ExtraCount = cart.m_n34Count - cart.mCouponUsedPrice  / GlobalFunction.getPrintPhotoPrice(this, 0);
							}
							if (size.contains("3x5") && cart.m_n35Count > 0) {
								if (coupon.price < cart.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1);
								cart.mCouponUid = coupon.uid;
								cart.m_n35ExtraCount = cart.m_n35Count - cart.mCouponUsedPrice  / GlobalFunction.getPrintPhotoPrice(this, 1);
							}
							if (size.contains("D4") && cart.m_nD4Count > 0) {
								if (coupon.price < cart.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2);
								cart.mCouponUid = coupon.uid;
								cart.m_nD4ExtraCount = cart.m_nD4Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 2);
							}
							if (size.contains("4x6") && cart.m_n46Count > 0) {
								if (coupon.price < cart.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3);
								cart.mCouponUid = coupon.uid;
								cart.m_n46ExtraCount = cart.m_n46Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 3);
							}
							if (size.contains("5x7") && cart.m_n57Count > 0) {
								if (coupon.price < cart.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4);
								cart.mCouponUid = coupon.uid;
								cart.m_n57ExtraCount = cart.m_n57Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 4);
							}
							if (size.contains("6x8") && cart.m_n68Count > 0) {
								if (coupon.price < cart.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5);
								cart.mCouponUid = coupon.uid;
								cart.m_n68ExtraCount = cart.m_n68Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 5);
							}
							if (size.contains("8x10") && cart.m_n810Count > 0) {
								if (coupon.price < cart.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6);
								cart.mCouponUid = coupon.uid;
								cart.m_n810ExtraCount = cart.m_n810Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 6);
							}
							if (size.contains("A4") && cart.m_nA4Count > 0) {
								if (coupon.price < cart.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10);
								cart.mCouponUid = coupon.uid;
								cart.m_nA4ExtraCount = cart.m_nA4Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 10);
							}
							if (size.contains("10x14") && cart.m_n1014Count > 0) {
								if (coupon.price < cart.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7);
								cart.mCouponUid = coupon.uid;
								cart.m_n1014ExtraCount = cart.m_n1014Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 7);
							}
							if (size.contains("11x14") && cart.m_n1114Count > 0) {
								if (coupon.price < cart.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8);
								cart.mCouponUid = coupon.uid;
								cart.m_n1114ExtraCount = cart.m_n1114Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 8);
							}
							if (size.contains("12x17") && cart.m_n1217Count > 0) {
								if (coupon.price < cart.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9))
									cart.mCouponUsedPrice = coupon.price;
								else
									cart.mCouponUsedPrice = cart.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9);
								cart.mCouponUid = coupon.uid;
								cart.m_n1217ExtraCount = cart.m_n1217Count - cart.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 9);
							}
						}
					}
				}
				else {
					// Other entries get the smaller of the coupon price and the entry's price.
					// Example: price 8000 with a 10000 coupon gives 8000.
					if (cart.price > coupon.price)
						cart.mCouponUsedPrice = coupon.price;
					else
						cart.mCouponUsedPrice = cart.price;
					cart.mCouponUid = coupon.uid;
				}
			}

			// Type 4 amounts are also collected here so that setTotalPrice can add them back
			// before the free-delivery check.
			if (coupon.coupontype == 4) {
				mRealDiscount += cart.mCouponUsedPrice;
			}
			if (coupon.deliverytype == 1) {
				isDeliveryCoupon = true;
			}
		}

		// Totals and labels are refreshed right after the coupon amounts change.
		setTotalPrice();
	}

	/**
	 * Sums product prices, event savings and coupon amounts, decides the delivery charge and
	 * writes all four amounts to the screen.
	 */
	private void setTotalPrice() {
		// Each price event's remaining limit is reset to its full limit. The limit is then used up
		// across entries within this pass and starts again on the next recompute.
		for (int i = 0; eventXml != null && i < eventXml.mDiscountEvent.priceEventList.size(); i++) {
			eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).limitCount;
		}

		isDeliveryEvent = false;

		mProductPrice = 0;
		mDiscountPrice = 0;
		mDeliveryPrice = 0;
		mTotalPrice = 0;
		for (CartInfo item : mCartList) {
			// Print entries add their price as stored, plus event savings on copies not covered by
			// coupons. Other entries add price times count.
			if (item.type == 0) {
				mProductPrice += item.price;
				mDiscountPrice += eventXml != null ? getDiscountPrice(item) : 0;
			}
			else
				mProductPrice += item.count * item.price;
			// Coupon amounts count toward the discount for every entry type.
			mDiscountPrice += item.mCouponUsedPrice;

			// Once one entry matches a delivery event, the remaining entries are not checked.
			if (! isDeliveryEvent && eventXml != null)
				isDeliveryEvent = checkDeliveryEvent(item);
		}

		// Example: products 25000 and discount 2000 give 23000. That is below 30000, so 3000
		// delivery makes 26000. With an extra 8000 from type 4 coupons the test sees 31000, and
		// delivery is free.
		mTotalPrice = mProductPrice - mDiscountPrice;
		if ( !isDeliveryCoupon &&
			 mRealDiscount + mTotalPrice < 30000 && 
			 mProductPrice != 0 && !isDeliveryEvent) {
			mTotalPrice = mTotalPrice + 3000;
			mDeliveryPrice = 3000;

			((TextView)findViewById(R.id.txtDeliveryPrice)).setText(String.format("%,d원", mDeliveryPrice));
			((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
			findViewById(R.id.txtDeliveryEvent).setVisibility(View.GONE);
		}
		else {
			// Delivery is free here. The highlighted text and event notice appear only when an
			// event, not a coupon, made it free.
			if ( !isDeliveryCoupon && isDeliveryEvent) {

				((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
				((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FFf04124"));
				findViewById(R.id.txtDeliveryEvent).setVisibility(View.VISIBLE);

			}
			else {
				((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
				((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
				findViewById(R.id.txtDeliveryEvent).setVisibility(View.GONE);

			}
			mDeliveryPrice = 0;
		}

		((TextView)findViewById(R.id.txtProductPrice)).setText(String.format("%,d원", mProductPrice));
		((TextView)findViewById(R.id.txtDiscountPrice)).setText(String.format("%,d원", mDiscountPrice));
		((TextView)findViewById(R.id.txtTotalPrice)).setText(String.format("%,d원", mTotalPrice));
	}

	/**
	 * For each price event with a remaining limit, takes the smaller of that limit and the entry's
	 * extra count for the event's size. It lowers the limit and adds count times (unit price minus
	 * event price). Example: unit 200, event 100, limit 3, extra 5 gives 300 and limit 0.
	 */
	public int getDiscountPrice(CartInfo cart){
		int ret = 0;
		int count = 0;
		for (int i = 0; i < eventXml.mDiscountEvent.priceEventList.size(); i++) {
			if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("3x4") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				// Using the extra count means copies already covered by a coupon do not also get
				// the event price.
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n34ExtraCount) {
					count = cart.m_n34ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 0) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("3x5") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n35ExtraCount) {
					count = cart.m_n35ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 1) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("D4") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_nD4ExtraCount) {
					count = cart.m_nD4ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 2) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("4x6") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n46ExtraCount) {
					count = cart.m_n46ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 3) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("5x7") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n57ExtraCount) {
					count = cart.m_n57ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 4) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("6x8") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n68ExtraCount) {
					count = cart.m_n68ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 5) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("8x10") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n810ExtraCount) {
					count = cart.m_n810ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 6) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("A4") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_nA4ExtraCount) {
					count = cart.m_nA4ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 10) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("10x14") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n1014ExtraCount) {
					count = cart.m_n1014ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 7) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("11x14") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n1114ExtraCount) {
					count = cart.m_n1114ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 8) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}

			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("12x17") &&
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cart.m_n1217ExtraCount) {
					count = cart.m_n1217ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= count;
				}
				else {
					count = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				ret += count * (GlobalFunction.getPrintPhotoPrice(this, 9) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
		}
		return ret;
	}

	/**
	 * Returns true when some delivery event matches the entry on product type, size and cover,
	 * with empty event fields acting as wildcards, and also passes the coupon condition. validCnt
	 * counts the passed conditions, and the first full match ends the search.
	 */
	public boolean checkDeliveryEvent(CartInfo cart) {
		boolean ret = false;

		for (int i = 0; i < eventXml.mDiscountEvent.deliveryEventList.size(); i++) {
			DeliveryEvent delEvent = eventXml.mDiscountEvent.deliveryEventList.get(i);
			int validCnt = 0;
			// 제품타입
			if (!delEvent.productType.isEmpty()) {
				// A product type such as "A^B" accepts either code; without "^" the code must
				// match exactly.
				if (delEvent.productType.contains("^")) {
					String[] tmps = delEvent.productType.split("\\^");
					boolean isFind = false;
					for (String item : tmps) {
						if (item.equals(cart.getBookType(this))) {
							isFind = true;
							break;
						}
					}
					if (!isFind)
						continue;
				}
				else {
					if (!delEvent.productType.equals(cart.getBookType(this)))
						continue;
				}
			}
			validCnt++;

			// 사이즈
			if (!delEvent.size.isEmpty() && !delEvent.size.equals(cart.getSizeOfProduct(dbAdapter, this))) {
				continue;
			}
			validCnt++;

			// 표지타입
			if (!delEvent.cover.isEmpty() && !delEvent.cover.equals(cart.getCoverOfProduct(dbAdapter))) {
					continue;
			}
			// The coupon condition passes when couponUse is non-zero, or when the entry carries no
			// coupon. For other entries that means mCouponUid is 0; for the edited entry it means
			// no pick (-1).
			validCnt++;
			
			// 쿠폰사용
			if (delEvent.couponUse != 0 ||
					(cart.idx != mCartList.get(cartNo).idx && cart.mCouponUid == 0) ||
					(cart.idx == mCartList.get(cartNo).idx && mSelCoupon == -1)) {
				validCnt++;
			}

			// All four checks must pass, so a failed coupon condition leaves validCnt at 3 and the
			// next event is tried.
			if (validCnt == 4) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
