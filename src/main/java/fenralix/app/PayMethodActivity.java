/*
 * Runs the payment-method step of checkout: it shows the order total, lets the user apply a points
 * balance (mTotalVitaminCount) and four kinds of economic coupons, and picks one of nine payment
 * entries. onCreate takes the order from the static orderInfo slot and the raw JSON result from
 * the intent. It parses coupons and balances with getEconomic, computes per-category caps with
 * calcEconomicPrice, and attaches text watchers that validate each typed amount and call
 * setTotalPrice. TaskInitEvent then loads EventXmlServer in the background and restores the saved
 * payment index. The pay button writes the chosen amounts into mOrderInfo, saves cart coupon and
 * delivery data through DbAdapter, and passes the order to PaymentActivity through its static
 * orderInfo field; back hands the same data to CartPaymentActivity.
 */
package fenralix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryEvent;
import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.EventXmlServer;
import fenralix.app.data.OrderInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.output.OutputInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * All the amount fields below form one shared state. The five text watchers, setTotalPrice and
 * onClick all read and write it, so changing one amount in one place can trigger recalculation in
 * the others.
 */
public class PayMethodActivity extends Activity implements View.OnClickListener {
	
	/**
	 * onActivityResult accepts a result only when it carries this request code and RESULT_OK; the
	 * result supplies four selected coupon uids.
	 */
	public final int REQUEST_CODE_FOR_ECONOMIC = 1;

	/**
	 * onCreate copies this static slot into mOrderInfo. When it is null, the screen starts from an
	 * empty OrderInfo with all used amounts at zero.
	 */
	public static OrderInfo orderInfo = null;		//주문 정보
	OrderInfo mOrderInfo;							//주문 정보
	DeliveryInfo mDeliveryInfo;						//배송 정보
	DeliveryInfo mOrderMemberInfo;					//주문 회원 정보
	/**
	 * Kept unchanged so that onBackPressed can send the same JSON back to CartPaymentActivity
	 * under the "Result" extra.
	 */
	String mVitaminCouponResult;					//적립금 및 쿠폰 조회 정보
	CheckBox chkAgree;
	DbAdapter dbAdapter;
	
	/* 적립금 */
	int mTotalVitaminCount;
	/**
	 * Holds the points amount currently typed in editVitaminUsed. It is parsed on every text
	 * change and checked against mTotalVitaminCount and the remaining order total.
	 */
	int mVitaminUsedCount;

	/* 이벤트 클래스 */
	EventXmlServer eventXml;
	
	/* 실제 쿠폰 사용 가격 */
	int mRealCouponUsedPrice;

	/* 결제 방식 관련 */
	public static final int[] RADIOPAYMETHOD = { 
		R.id.layoutCreditCard, 
		R.id.layoutSimple, 
		R.id.layoutPhone, 
		R.id.layoutNaver, 
		R.id.layoutKakao, 
		R.id.layoutSamsung, 
		R.id.layoutPayco, 
		R.id.layoutToss, 
		R.id.layoutGift 
	};
	/**
	 * Like RADIOPAYMETHOD, this and the arrays below are indexed by the same payment index, 0 to
	 * 8, so an entry added to one array must be added at the same position in all of them.
	 */
	public static final int[] RADIOIMAGE = { 
		R.id.imageCreditCard, 
		R.id.imageSimplePay, 
		R.id.imageMobilePay, 
		R.id.imageNaverPay,
		R.id.imageKakaoPay,
		R.id.imageSamsungPay,
		R.id.imagePaycoPay,
		R.id.imageTossPay,
		R.id.imageGiftPay
	};
	public static final int[] mOnImageList = {
		R.drawable.icon_credit_card,
		R.drawable.icon_simple_pay,
		R.drawable.icon_mobile_pay,
		R.drawable.icon_naver_pay,
		R.drawable.icon_kakao_pay,
		R.drawable.icon_samsung_pay,
		R.drawable.icon_payco_pay,
		R.drawable.icon_toss_pay,
		R.drawable.icon_gift_pay
	};
	public static final int[] mOffImageList = {
		R.drawable.icon_credit_pay_off,
		R.drawable.icon_simple_pay_off,
		R.drawable.icon_mobile_pay_off,
		R.drawable.icon_naver_pay_off,
		R.drawable.icon_kakao_pay_off,
		R.drawable.icon_samsung_pay_off,
		R.drawable.icon_payco_pay_off,
		R.drawable.icon_toss_pay_off,
		R.drawable.icon_gift_pay_off
	};
	/**
	 * setRadioView copies the entry at the selected index into txtSelectedPayMethod. Index 8 is
	 * the entry that setTotalPrice selects automatically when nothing is left to pay.
	 */
	public static final String[] mPaymentMethodList = {
		"신용카드",
		"무통장",
		"휴대폰",
		"네이버페이",
		"카카오페이",
		"삼성페이",
		"페이코",
		"토스",
		"적립금/상품권"
	};
	/**
	 * A value of -1 means nothing is selected; btnPay rejects any negative value. TaskInitEvent
	 * replaces it with the saved preference, or with 0 when no preference is saved.
	 */
	int mSelPayMethod = -1;

	/* 쿠폰 장바구니 리스트 */
	private ArrayList<CartPaymentActivity.Coupon> mCouponList = new ArrayList<CartPaymentActivity.Coupon>();

	/* 실제 쿠폰 적용 가격 */
	int mTotalCouponUsedPrice = 0;					/* 전체 쿠폰 적용 금액 */
	/**
	 * Seeded from the passed order, but setTotalPrice recomputes it from getDiscountPrice whenever
	 * eventXml is loaded, and sets it to 0 when it is not.
	 */
	int mTotalEventUsedPrice = 0;					/* 전체 이벤트 적용 금액 */
	
	/* 배송비 무료 쿠폰 */
	boolean isDeliveryCoupon = false;
	
	/* 배송비 무료 이벤트 */
	boolean isDeliveryEvent = false;

	/* 합계 관련 */
	int mProductPrice = 0;			//상품 전체 가격
	int mDiscountPrice = 0;			//할인 금액 합계 (쿠폰 사용 금액 합계 + 적립금 사용 금액 합계)
	int mTotalPrice = 0;			//최종 합계 (상품 전체 가격 - 할인 금액 합계 + 배송비)
	int mDeliveryPrice = 0;

	/* 경제문서 */
	public static class EconomicCoupon implements Parcelable {
		/**
		 * writeToParcel and the Parcel constructor must handle the fields in the same order (uid,
		 * book_type, start_date, end_date, remain_money), or a read will assign values to the
		 * wrong fields.
		 */
		int uid;				//시리얼
		/**
		 * getEconomic sorts coupons into categories by exact matches and substring matches on this
		 * string, so a value such as "H^HB" can satisfy more than one check.
		 */
		String book_type;		//쿠폰 종류 (구분자 ^)
		String start_date;		//시작일
		String end_date;		//만료일
		int remain_money;		//사용가능 금액

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(uid);
			dest.writeString(book_type);
			dest.writeString(start_date);
			dest.writeString(end_date);
			dest.writeInt(remain_money);
		}

		public static final Creator<EconomicCoupon> CREATOR = new Creator<EconomicCoupon>() {
			@Override
			public EconomicCoupon createFromParcel(Parcel in) {
				return new EconomicCoupon(in);
			}

			@Override
			public EconomicCoupon[] newArray(int size) {
				return new EconomicCoupon[size];
			}
		};

		private EconomicCoupon(Parcel in) {
			uid = in.readInt();
			book_type = in.readString();
			start_date = in.readString();
			end_date = in.readString();
			remain_money = in.readInt();
		}

		public EconomicCoupon() {

		}
	}
	/**
	 * Filled by getEconomic. calcEconomicPrice scans it for the four selected uids to read each
	 * coupon's remain_money.
	 */
	private ArrayList<EconomicCoupon> mEconomicList = new ArrayList<EconomicCoupon>();
	
	/* 선택 경제문서 시리얼 */
	//사진인화
	int mSelPrintEconomicUid = 0;
	//포토북 및 책자
	int mSelBookEconomicUid = 0;
	//달력
	int mSelCalEconomicUid = 0;
	//출력
	int mSelOutputEconomicUid = 0;

	/* 경제문서 총 가격 */
	//사진인화
	int mTotalPrintEconomicPrice = 0;
	//포토북 및 책자
	int mTotalBookEconomicPrice = 0;
	//달력
	int mTotalCalEconomicPrice = 0;
	//출력
	int mTotalOutputEconomicPrice = 0;

	/* 경제문서 사용 가능 가격 */
	//사진인화
	int mUsablePrintEconomicPrice = 0;
	//포토북 및 책자
	int mUsableBookEconomicPrice = 0;
	//달력
	int mUsableCalEconomicPrice = 0;
	//출력
	int mUsableOutputEconomicPrice = 0;

	/* 경제문서 사용 중인 가격 */
	//사진인화
	int mPrintEconomicUsedPrice = 0;
	//포토북 및 책자
	int mBookEconomicUsedPrice = 0;
	//달력
	int mCalEconomicUsedPrice = 0;
	//출력
	int mOutputEconomicUsedPrice = 0;

	/* 경제문서 edit */
	//적립금
	private EditText editVitaminUsed;
	//사진인화
	private EditText editPrintEconimic;
	//포토북 및 책자
	private EditText editBookEconomic;
	//달력
	private EditText editCalEconomic;
	//출력
	private EditText editOutputEconomic;

	//쿠폰 할인 영역 펼침 여부
	private boolean mCouponArrowStatus;

	//결제 수단 영역 펼침 여부
	private boolean mPaymentMethodArrowStatus = true;
	
	//결제 금액 상세 영역 펼침 여부
	private boolean mPriceArrowStatus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated here, before any findViewById call below, because those
		// calls return null without it.
		setContentView(R.layout.pay_method);
		
		dbAdapter = new DbAdapter(this);
		
		//경제문서
		editVitaminUsed     		= (EditText)findViewById(R.id.editVitaminUsed);
		editPrintEconimic   		= (EditText)findViewById(R.id.editPrintEconomic);
		editBookEconomic    		= (EditText)findViewById(R.id.editBookEconomic);
		editCalEconomic     		= (EditText)findViewById(R.id.editCalEconomic);
		editOutputEconomic  		= (EditText)findViewById(R.id.editOutputEconomic);

		//취소/환불규정 동의
		chkAgree = (CheckBox)findViewById(R.id.chkAgree);
		// This listener only recolours the pay button. The real check that the box is ticked
		// happens in onClick for btnPay, which shows txtRequired and stops.
		chkAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				
				if (checked) {
					((Button) findViewById(R.id.btnPay)).setBackgroundColor(Color.parseColor("#222450"));
				}
				else {
					((Button) findViewById(R.id.btnPay)).setBackgroundColor(Color.parseColor("#b3b3b3"));
				}
			}
		});
		
		/*
		 * 장바구니 아이템 리스트
		 */
		//전달 받은 정보가 없으면 생성
		mOrderInfo = orderInfo;
		// Restoring the earlier amounts into the edit fields happens before the text watchers are
		// attached, so these setText calls update the fields without running any validation.
		if (mOrderInfo == null)
			mOrderInfo = new OrderInfo();
		else {
			mVitaminUsedCount		= mOrderInfo.vitaminPrice;
			mTotalCouponUsedPrice	= mOrderInfo.couponPrice;
			mPrintEconomicUsedPrice	= mOrderInfo.economicPhotoPrice;
			mBookEconomicUsedPrice	= mOrderInfo.economicBookPrice;
			mCalEconomicUsedPrice	= mOrderInfo.economicCalPrice;
			mOutputEconomicUsedPrice = mOrderInfo.economicOutputPrice;
			mTotalEventUsedPrice    = mOrderInfo.eventPrice;
			
			// Only positive amounts are written, so a zero amount leaves its field empty instead
			// of showing "0".
			if (mVitaminUsedCount > 0)
				editVitaminUsed.setText("" + mVitaminUsedCount);

			if (mPrintEconomicUsedPrice > 0)
				editPrintEconimic.setText("" + mPrintEconomicUsedPrice);

			if (mBookEconomicUsedPrice > 0)
				editBookEconomic.setText("" + mBookEconomicUsedPrice);

			if (mCalEconomicUsedPrice > 0)
				editCalEconomic.setText("" + mCalEconomicUsedPrice);

			if (mOutputEconomicUsedPrice > 0)
				editOutputEconomic.setText("" + mOutputEconomicUsedPrice);
		}

		//전달된 주문자 정보
		mOrderMemberInfo = (DeliveryInfo)getIntent().getSerializableExtra("OrderMemberInfo");

		//전달된 배송 정보
		mDeliveryInfo = (DeliveryInfo)getIntent().getSerializableExtra("DeliveryInfo");

		//적립금 및 쿠폰 조회 정보
		mVitaminCouponResult = getIntent().getStringExtra("Result");

		//쿠폰 정보 파싱
		getEconomic();

		// getEconomic has already filled mTotalVitaminCount, mEconomicList and the selected uids
		// by this point; calcEconomicPrice and setEconomic below depend on them.
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnPay).setOnClickListener(this);
		findViewById(R.id.btnVitaminSet).setOnClickListener(this);
		findViewById(R.id.btnPrintEconomicSet).setOnClickListener(this);
		findViewById(R.id.btnBookEconomicSet).setOnClickListener(this);
		findViewById(R.id.btnCalEconomicSet).setOnClickListener(this);
		findViewById(R.id.btnOutputEconomicSet).setOnClickListener(this);
		findViewById(R.id.imageCouponArrow).setOnClickListener(this);
		findViewById(R.id.imagePaymentMethodArrow).setOnClickListener(this);
		findViewById(R.id.imagePriceArrow).setOnClickListener(this);

		//라디오 버튼 클릭 리스너
		for (int i = 0; i < RADIOPAYMETHOD.length; i++) {
			// Index 8 gets no tag and no click listener, so the user can never pick it directly;
			// only setTotalPrice or this handler selects it, when the remaining amount is zero.
			if (i == 8)
				continue;
			
			findViewById(RADIOPAYMETHOD[i]).setTag(i);
			findViewById(RADIOPAYMETHOD[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The remaining amount is product plus delivery minus coupons, events, points
					// and the four coupon amounts. Example: 20000 + 3000 − 3000 coupon − 20000
					// points gives 0, so any tap selects index 8 instead of the tapped entry.
					if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice == 0)
						setRadioView(8);
					else {
						// Reads back the index stored with setTag in the loop above.
						int select = (Integer)v.getTag();
						setRadioView(select);
					}
				}
			});
		}

		//사용가능한 경제문서금액
		calcEconomicPrice();

		//파싱한 경제문서 데이터 설정
		setEconomic(true);
		
		// From this point on, every setText on these five fields, whether from the set buttons,
		// TaskInitEvent, setTotalPrice or another watcher, runs the matching watcher again.
		editVitaminUsed.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strips minus signs. The setText call runs this watcher again on the cleaned text
				// before the outer call continues, so the parse below reads the text without the
				// sign.
				if (!editVitaminUsed.getText().toString().equals(editVitaminUsed.getText().toString().replaceAll("-", "")))
					editVitaminUsed.setText(editVitaminUsed.getText().toString().replaceAll("-", ""));

				try {
					// Empty text, non-digit text or a number too large for an int all throw, and
					// each of these counts as 0 points.
					mVitaminUsedCount = Integer.parseInt(editVitaminUsed.getText().toString());
				} catch (Exception ex) {
					mVitaminUsedCount = 0;
				}

				//남은 결제 금액이 있으면 카드 결제로 변경
				if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice != 0) {
					if (mSelPayMethod == 8)
						setRadioView(0);
				}

				if (mVitaminUsedCount < 0)
					mVitaminUsedCount = -mVitaminUsedCount;
				
				// Example: with a balance of 5000 and 6000 typed, the user sees a toast, the
				// amount resets to 0, and the field is cleared. The cleared text runs this watcher
				// again and parses as 0.
				if (mVitaminUsedCount > mTotalVitaminCount) {
					if (mVitaminUsedCount == 0)
						return;
					
					Toast.makeText(PayMethodActivity.this, String.format("사용가능한 적립금(%,d) 보다 많은 적립금을 입력 했습니다.", mTotalVitaminCount), Toast.LENGTH_SHORT).show();
					
					mVitaminUsedCount = 0;
					editVitaminUsed.setText("");
				}

				// Points are refused when all deductions together exceed product plus delivery.
				// Example: product 10000, delivery 3000, coupon 5000 and 9000 points give 14000 >
				// 13000, so the points reset to 0.
				if (mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice > mProductPrice + mDeliveryPrice) {
					if (mVitaminUsedCount == 0)
						return;
					
					Toast.makeText(PayMethodActivity.this, String.format("최종결제금액 보다 적립금비용을 많이 입력 했습니다."), Toast.LENGTH_SHORT).show();
					
					mVitaminUsedCount = 0;
					editVitaminUsed.setText("");
				}
				
				// setTotalPrice runs after every accepted or reset value, so the displayed totals
				// and the automatic index-8 choice always reflect the latest amounts.
				setTotalPrice();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Works like the points watcher, with one difference: when the total is overspent, the
		// typed points are reduced first, before this coupon amount is rejected.
		editPrintEconimic.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!editPrintEconimic.getText().toString().equals(editPrintEconimic.getText().toString().replaceAll("-", "")))
					editPrintEconimic.setText(editPrintEconimic.getText().toString().replaceAll("-", ""));
				
				try {
					mPrintEconomicUsedPrice = Integer.parseInt(editPrintEconimic.getText().toString());
				} catch (Exception ex) {
					mPrintEconomicUsedPrice = 0;
				}

				//남은 결제 금액이 있으면 카드 결제로 변경
				if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice != 0) {
					if (mSelPayMethod == 8)
						setRadioView(0);
				}

				// The cap is mUsablePrintEconomicPrice from calcEconomicPrice, the smaller of the
				// cart amount this category may cover and the selected coupon's remaining balance.
				if (mPrintEconomicUsedPrice > mUsablePrintEconomicPrice) {
					if (mPrintEconomicUsedPrice == 0)
						return;
					
					Toast.makeText(PayMethodActivity.this, String.format("사용가능한 사진인화 알뜰상품권 비용(%,d원) 보다 많은 금액을 입력 했습니다.", mUsablePrintEconomicPrice), Toast.LENGTH_SHORT).show();
					
					mPrintEconomicUsedPrice = 0;
					editPrintEconimic.setText("");
				}

				if (mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice > mProductPrice + mDeliveryPrice) {
					boolean ret = false;
					if (mVitaminUsedCount > 0) {
						// diff is the overspend. Example: product 20000, delivery 0, points 5000,
						// print 18000 give 23000, so diff is 3000. Since 5000 ≥ 3000, points drop
						// to 2000 and the print amount stays as typed.
						int diff = mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice - mProductPrice - mDeliveryPrice;
						if (mVitaminUsedCount >= diff) {
							mVitaminUsedCount -= diff;

							// This setText runs the points watcher, which recomputes totals with
							// the reduced points before this watcher continues.
							editVitaminUsed.setText("" + mVitaminUsedCount);

							ret = true;
						}
					}
					
					// The points could not cover the overspend (none were typed, or fewer than
					// diff), so this coupon amount itself is cleared.
					if (!ret) {
						if (mPrintEconomicUsedPrice == 0)
							return;
						
						Toast.makeText(PayMethodActivity.this, String.format("최종결제금액 보다 알뜰상품권 비용을 많이 입력 했습니다."), Toast.LENGTH_SHORT).show();
						
						mPrintEconomicUsedPrice = 0;
						editPrintEconimic.setText("");
					}
				}
				
				setTotalPrice();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same flow as the print watcher, with the photobook cap mUsableBookEconomicPrice.
		editBookEconomic.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!editBookEconomic.getText().toString().equals(editBookEconomic.getText().toString().replaceAll("-", "")))
					editBookEconomic.setText(editBookEconomic.getText().toString().replaceAll("-", ""));
				
				try {
					mBookEconomicUsedPrice = Integer.parseInt(editBookEconomic.getText().toString());
				} catch (Exception ex) {
					mBookEconomicUsedPrice = 0;
				}
				
				// Stops a negative value from reducing the deduction sums below; with the minus
				// sign already stripped, this applies only to unusual parse results.
				if (mBookEconomicUsedPrice < 0)
					mBookEconomicUsedPrice = 0;
				
				//남은 결제 금액이 있으면 카드 결제로 변경
				if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice != 0) {
					if (mSelPayMethod == 8)
						setRadioView(0);
				}

				if (mBookEconomicUsedPrice > mUsableBookEconomicPrice) {
					if (mBookEconomicUsedPrice == 0)
						return;
					
					Toast.makeText(PayMethodActivity.this, String.format("사용가능한 포토북 알뜰상품권 비용(%,d원) 보다 많은 금액을 입력 했습니다.", mUsableBookEconomicPrice), Toast.LENGTH_SHORT).show();
					
					mBookEconomicUsedPrice = 0;
					editBookEconomic.setText("");
				}

				// On overspend, the typed points absorb the excess first, exactly as in the print
				// watcher; only if they cannot is this amount cleared.
				if (mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice > mProductPrice + mDeliveryPrice) {
					boolean ret = false;
					if (mVitaminUsedCount > 0) {
						int diff = mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice - mProductPrice - mDeliveryPrice;
						if (mVitaminUsedCount >= diff) {
							mVitaminUsedCount -= diff;

							editVitaminUsed.setText("" + mVitaminUsedCount);

							ret = true;
						}
					}
					
					if (!ret) {
						if (mBookEconomicUsedPrice == 0)
							return;
						
						Toast.makeText(PayMethodActivity.this, String.format("최종결제금액 보다 알뜰상품권 비용을 많이 입력 했습니다."), Toast.LENGTH_SHORT).show();
						
						mBookEconomicUsedPrice = 0;
						editBookEconomic.setText("");
					}
				}
				
				setTotalPrice();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same flow as the print watcher, with the calendar cap mUsableCalEconomicPrice.
		editCalEconomic.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!editCalEconomic.getText().toString().equals(editCalEconomic.getText().toString().replaceAll("-", "")))
					editCalEconomic.setText(editCalEconomic.getText().toString().replaceAll("-", ""));
				
				try {
					mCalEconomicUsedPrice = Integer.parseInt(editCalEconomic.getText().toString());
				} catch (Exception ex) {
					mCalEconomicUsedPrice = 0;
				}
				
				if (mCalEconomicUsedPrice < 0)
					mCalEconomicUsedPrice = 0;
				
				//남은 결제 금액이 있으면 카드 결제로 변경
				if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice != 0) {
					if (mSelPayMethod == 8)
						setRadioView(0);
				}

				// Example: usable 4000 and 5000 typed give a toast showing 4,000원 and a reset to
				// an empty field.
				if (mCalEconomicUsedPrice > mUsableCalEconomicPrice) {
					if (mCalEconomicUsedPrice == 0)
						return;
					
					Toast.makeText(PayMethodActivity.this, String.format("사용가능한 달력 알뜰상품권 비용(%,d원) 보다 많은 금액을 입력 했습니다.", mUsableCalEconomicPrice), Toast.LENGTH_SHORT).show();
					
					mCalEconomicUsedPrice = 0;
					editCalEconomic.setText("");
				}

				if (mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice > mProductPrice + mDeliveryPrice) {
					boolean ret = false;
					if (mVitaminUsedCount > 0) {
						int diff = mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice - mProductPrice - mDeliveryPrice;
						if (mVitaminUsedCount >= diff) {
							mVitaminUsedCount -= diff;

							editVitaminUsed.setText("" + mVitaminUsedCount);

							ret = true;
						}
					}
					
					if (!ret) {
						if (mCalEconomicUsedPrice == 0)
							return;
						
						Toast.makeText(PayMethodActivity.this, String.format("최종결제금액 보다 알뜰상품권 비용을 많이 입력 했습니다."), Toast.LENGTH_SHORT).show();
						
						mCalEconomicUsedPrice = 0;
						editCalEconomic.setText("");
					}
				}
				
				setTotalPrice();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same flow as the print watcher, with the output cap mUsableOutputEconomicPrice.
		editOutputEconomic.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!editOutputEconomic.getText().toString().equals(editOutputEconomic.getText().toString().replaceAll("-", "")))
					editOutputEconomic.setText(editOutputEconomic.getText().toString().replaceAll("-", ""));
				
				try {
					mOutputEconomicUsedPrice = Integer.parseInt(editOutputEconomic.getText().toString());
				} catch (Exception ex) {
					mOutputEconomicUsedPrice = 0;
				}
				
				if (mCalEconomicUsedPrice < 0)
					mCalEconomicUsedPrice = 0;
				
				//남은 결제 금액이 있으면 카드 결제로 변경
				if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice != 0) {
					if (mSelPayMethod == 8)
						setRadioView(0);
				}

				// Rejects amounts above mUsableOutputEconomicPrice; a cap of 0 (no coupon
				// selected, or no matching cart items) rejects any positive amount.
				if (mOutputEconomicUsedPrice > mUsableOutputEconomicPrice) {
					if (mOutputEconomicUsedPrice == 0)
						return;
					
					Toast.makeText(PayMethodActivity.this, String.format("사용가능한 출력 알뜰상품권 비용(%,d원) 보다 많은 금액을 입력 했습니다.", mUsableOutputEconomicPrice), Toast.LENGTH_SHORT).show();
					
					mOutputEconomicUsedPrice = 0;
					editOutputEconomic.setText("");
				}

				// On overspend, the typed points absorb the excess first; the output amount is
				// cleared only when they cannot.
				if (mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice > mProductPrice + mDeliveryPrice) {
					boolean ret = false;
					if (mVitaminUsedCount > 0) {
						int diff = mVitaminUsedCount + mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice - mProductPrice - mDeliveryPrice;
						if (mVitaminUsedCount >= diff) {
							mVitaminUsedCount -= diff;

							editVitaminUsed.setText("" + mVitaminUsedCount);

							ret = true;
						}
					}
					
					if (!ret) {
						if (mOutputEconomicUsedPrice == 0)
							return;
						
						Toast.makeText(PayMethodActivity.this, String.format("최종결제금액 보다 알뜰상품권 비용을 많이 입력 했습니다."), Toast.LENGTH_SHORT).show();
						
						mOutputEconomicUsedPrice = 0;
						editOutputEconomic.setText("");
					}
				}

				setTotalPrice();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		((CheckBox)findViewById(R.id.chkSavePayMethod)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// btnPay reads this flag to decide whether to save the selected index or -1 under
				// "Payment_Method".
				mSavePayMethod = isChecked;
			}
		});
		
		//이벤트 관련 작업
		new TaskInitEvent().execute();
	}
	
	/**
	 * Shows a loading dialog that cannot be cancelled while EventXmlServer loads. Until
	 * onPostExecute runs, eventXml is null, so event discounts and delivery events are left out of
	 * any totals computed in the meantime.
	 */
	private class TaskInitEvent extends AsyncTask<Void, Void, Void> {
		LoadingDialog progressDlg;
		
		@Override
		public void onPreExecute() {
			progressDlg = new LoadingDialog(PayMethodActivity.this);
			progressDlg.setCancelable(false);
			progressDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {
			if (progressDlg != null)
				progressDlg.dismiss();

			// A stored -1 means no saved choice. The screen then defaults to index 0, expands the
			// method list and unticks the save box; a saved choice collapses the list and ticks
			// the box.
			mSelPayMethod = Utils.readIntPref2(PayMethodActivity.this, "Payment_Method");
			if (mSelPayMethod == -1) {
				mSavePayMethod = false;
				mSelPayMethod = 0;
				mPaymentMethodArrowStatus = true;
			}
			else {
				mSavePayMethod = true;
				mPaymentMethodArrowStatus = false;
			}

			// The order matters. setPaymentMethod applies the saved index first, then
			// setTotalPrice may override it with index 8 when nothing remains, and setPrice sets
			// the detail section's state.
			setPaymentMethod();
			setTotalPrice();
			setPrice();
			
			//적립금/상품권 결제가 선택된 경우
			if (mSelPayMethod == 8) {
				// This covers a saved index of 8. Example: product 30000, no delivery, coupon
				// 2000, no event gives 28000. If points plus the four usable coupon amounts total
				// less than 28000, the index falls back to 0; otherwise the fields are filled as
				// below.
				int realTotalPrice = mProductPrice + mDeliveryPrice - (mTotalCouponUsedPrice + mTotalEventUsedPrice);
				if (realTotalPrice > mTotalVitaminCount + mUsablePrintEconomicPrice + mUsableBookEconomicPrice + mUsableCalEconomicPrice + mUsableOutputEconomicPrice) {
					//결제 방법 카드로 변경
					mSelPayMethod = 0;
				}
				else {
					// Points fill the smaller of the remainder and the balance. Each coupon field
					// then gets its full cap, and each watcher trims any overspend by lowering
					// points or clearing its own amount.
					if (realTotalPrice > 0) {
						if (realTotalPrice < mTotalVitaminCount)
							editVitaminUsed.setText("" + realTotalPrice);
						else
							editVitaminUsed.setText("" + mTotalVitaminCount);
					}
					editPrintEconimic.setText("" + mUsablePrintEconomicPrice);
					editBookEconomic.setText("" + mUsableBookEconomicPrice);
					editCalEconomic.setText("" + mUsableCalEconomicPrice);
					editOutputEconomic.setText("" + mUsableOutputEconomicPrice);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The event data is built off the main thread, and only when a network connection is
			// available; otherwise eventXml stays null for the rest of the screen's life.
			if (Utils.isAvailableInternet(PayMethodActivity.this)) {
				eventXml = new EventXmlServer(PayMethodActivity.this);
			}
			
			return null;
		}
	}

	/**
	 * Highlights the layout at index num and resets the others. A num of -1 highlights nothing and
	 * leaves the label unchanged. Index 3 also shows the extra description block, and every other
	 * index hides it.
	 */
	void setRadioView(int num) {
		for (int i = 0; i < RADIOPAYMETHOD.length; i++) {
			if (num == i)
				((RelativeLayout) findViewById(RADIOPAYMETHOD[i])).setBackgroundResource(R.drawable.bg_rect_border_gray_sel_9);
			else
				((RelativeLayout) findViewById(RADIOPAYMETHOD[i])).setBackgroundResource(R.drawable.bg_rect_border_gray_9);
		}

		// Stored before the label update, so callers that only need the index change can rely on
		// this method alone.
		mSelPayMethod = num;
		
		if (mSelPayMethod >= 0) {
			((TextView)findViewById(R.id.txtSelectedPayMethod)).setText(mPaymentMethodList[mSelPayMethod]);
		}

		if (num == 3) {
			findViewById(R.id.layoutNaverDescription).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutNaverDescription).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Returns to the cart screen with the current mOrderInfo through CartPaymentActivity's
		// static field, plus the same three extras this screen received, then finishes without a
		// transition animation.
		Intent intent = new Intent(this, CartPaymentActivity.class);
		CartPaymentActivity.orderInfo = mOrderInfo;
		intent.putExtra("DeliveryInfo", mDeliveryInfo);
		intent.putExtra("OrderMemberInfo", mOrderMemberInfo);
		intent.putExtra("Result", mVitaminCouponResult);
		startActivity(intent);

		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnPay:
				// Checks run in a fixed order: the agreement box, then a selected payment index,
				// then the points balance. Each failure stops before anything is saved.
				if (!chkAgree.isChecked()) {
					((TextView) findViewById(R.id.txtRequired)).setVisibility(View.VISIBLE);
					return;
				}

				if (mSelPayMethod < 0) {
					Toast.makeText(this, "결제수단을 선택하십시오.", Toast.LENGTH_SHORT).show();
					return;
				}

				// An empty points field skips the balance check, and the amount already in
				// mVitaminUsedCount is used as it is.
				if (!editVitaminUsed.getText().toString().equals("")) {
					try {
						mVitaminUsedCount = Integer.parseInt(editVitaminUsed.getText().toString());
					} catch (NumberFormatException ex) {
						mVitaminUsedCount = 0;
					}

					if (mVitaminUsedCount > mTotalVitaminCount) {
						Toast.makeText(this, "사용하시려는 적립금 개수가 보유량을 초과하였습니다.", Toast.LENGTH_SHORT).show();
						editVitaminUsed.setText("" + mVitaminUsedCount);
						return;
					}
				}
				
				//결제 수단 저장
				if (mSavePayMethod)
					Utils.saveIntPref(this, "Payment_Method", mSelPayMethod);
				else
					Utils.saveIntPref(this, "Payment_Method", -1);

				//결제 방법
				if (mSelPayMethod == 0) {
					// Converts each payment index into the payMethod code stored on mDeliveryInfo.
					// Index 8 has no entry here; the zero-remainder check below covers it.
					mDeliveryInfo.payMethod = 1;
				} else if (mSelPayMethod == 2) {
					mDeliveryInfo.payMethod = 2;
				} else if (mSelPayMethod == 1) {
					mDeliveryInfo.payMethod = 4;
				} else if (mSelPayMethod == 4) {
					mDeliveryInfo.payMethod = 12;
				} else if (mSelPayMethod == 3) {
					mDeliveryInfo.payMethod = 7;
				} else if (mSelPayMethod == 5) {
					mDeliveryInfo.payMethod = 14;
				} else if (mSelPayMethod == 6) {
					mDeliveryInfo.payMethod = 15;
				} else if (mSelPayMethod == 7) {
					mDeliveryInfo.payMethod = 13;
				}

				//남은 결제 금액이 없는 경우
				if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice == 0) {
					// When deductions cover the whole amount, this code replaces whichever method
					// was mapped above.
					mDeliveryInfo.payMethod = 9;
				}

				// Copies the final amounts onto the order before it is saved and handed on, so the
				// next screen and a later return to this one see the same values.
				mOrderInfo.deliveryprice    = mDeliveryPrice;
				mOrderInfo.vitaminPrice		= mVitaminUsedCount;
				mOrderInfo.economicBookPrice = mBookEconomicUsedPrice;
				mOrderInfo.economicCalPrice = mCalEconomicUsedPrice;
				mOrderInfo.economicOutputPrice = mOutputEconomicUsedPrice;
				mOrderInfo.economicPhotoPrice = mPrintEconomicUsedPrice;

				// The adapter stays open only for the cart coupon writes and
				// saveOrderDeliveryInfo, and is closed before the activity changes.
				dbAdapter.open();
				//쿠폰 시리얼코드 업데이트
				for (CartInfo cartInfo : mOrderInfo.cartList) {
					dbAdapter.setCartCouponInfo(cartInfo);
				}

				dbAdapter.saveOrderDeliveryInfo(mOrderInfo, mDeliveryInfo);
				dbAdapter.close();

				// The order travels through PaymentActivity's static field, and the two
				// DeliveryInfo objects travel as intent extras.
				Intent intent = new Intent(this, PaymentActivity.class);
				PaymentActivity.orderInfo = mOrderInfo;
				intent.putExtra("OrderMemberInfo", mOrderMemberInfo);
				intent.putExtra("DeliveryInfo", mDeliveryInfo);
				startActivity(intent);

				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.imageCouponArrow:
				// Flips only the expanded state. setEconomic(false) then shows or hides the coupon
				// block from that flag, without the "no balance at all" check done at creation.
				mCouponArrowStatus = !mCouponArrowStatus;

				setEconomic(false);
				break;
			case R.id.btnVitaminSet:
				// Fills points with min(remainder, balance). Example: a remainder of 12000 and a
				// balance of 20000 fill 12000. A remainder of 0 or less leaves the field
				// untouched.
				int realTotalPrice = mProductPrice + mDeliveryPrice - (mTotalCouponUsedPrice + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice);
				if (realTotalPrice > 0) {
					if (realTotalPrice < mTotalVitaminCount)
						editVitaminUsed.setText("" + realTotalPrice);
					else
						editVitaminUsed.setText("" + mTotalVitaminCount);
				}
				break;
			case R.id.btnPrintEconomicSet:
				// Writes the full cap into the field, and its watcher then trims any overspend by
				// reducing points or clearing the amount.
				editPrintEconimic.setText("" + mUsablePrintEconomicPrice);
				break;
			case R.id.btnBookEconomicSet:
				editBookEconomic.setText("" + mUsableBookEconomicPrice);
				break;
			case R.id.btnCalEconomicSet:
				editCalEconomic.setText("" + mUsableCalEconomicPrice);
				break;
			case R.id.btnOutputEconomicSet:
				editOutputEconomic.setText("" + mUsableOutputEconomicPrice);
				break;
			case R.id.imagePaymentMethodArrow:
				// Toggles and redraws the method section. setPaymentMethod also re-applies the
				// current index through setRadioView.
				mPaymentMethodArrowStatus = !mPaymentMethodArrowStatus;
				setPaymentMethod();
				break;
			case R.id.imagePriceArrow:
				// Toggles the price detail section, and setPrice redraws it from the new flag.
				mPriceArrowStatus = !mPriceArrowStatus;
				setPrice();
				break;
		}
	}

	/* 조회 결과 파싱 - 사용가능한 경제문서 및 쿠폰 */
	void getEconomic() {
		// When "result" is not "success", the method returns at once and every balance stays 0. A
		// JSONException is printed and stops parsing at that point, keeping whatever was read
		// before it.
		try {
			JSONObject reader = new JSONObject(mVitaminCouponResult);
			if (!reader.getString("result").equals("success"))
				return;
			
			mTotalVitaminCount = Integer.parseInt(reader.getString("vitamin"));
			// A zero points balance disables the points field, so its watcher never runs from user
			// input.
			if (mTotalVitaminCount == 0) {
				editVitaminUsed.setEnabled(false);
			}

			// Clears the list and the selected uids so that each parse starts fresh; uid 0 stands
			// for no coupon selected in each category.
			mEconomicList.clear();
			mSelPrintEconomicUid = 0;
			mSelBookEconomicUid = 0;
			mSelCalEconomicUid = 0;
			mSelOutputEconomicUid = 0;
			
			// The literal "no" marks an empty list; any other value is read as a JSON array.
			if (!reader.getString("economic_coupon").equals("no")) {
				JSONArray economicList = reader.getJSONArray("economic_coupon");
				for (int i = 0; i < economicList.length(); i++) {
					JSONObject obj = economicList.getJSONObject(i);

					EconomicCoupon economic = new EconomicCoupon();
					economic.uid			= Integer.parseInt(obj.getString("economic_uid"));
					economic.book_type		= obj.getString("economic_book_type");
					economic.start_date		= obj.getString("economic_start_date");
					economic.end_date		= obj.getString("economic_end_date");
					economic.remain_money	= Integer.parseInt(obj.getString("economic_remain_money"));

					/* 경제문서 리스트에 추가 */
					mEconomicList.add(economic);

					// Each category keeps the first coupon that matches, because every check
					// requires the category uid to still be 0. Example: coupons "G" uid 11, then
					// "P" uid 12 select 11 for print.
					if ((economic.book_type.equals("G") || economic.book_type.equals("P") || economic.book_type.equals("G^P")) && mSelPrintEconomicUid == 0) {
						mSelPrintEconomicUid = economic.uid;
					}
					if (economic.book_type.equals("H") && mSelBookEconomicUid == 0) {
						mSelBookEconomicUid = economic.uid;
					}
					if (economic.book_type.equals("H^HB") && mSelBookEconomicUid == 0) {
						mSelBookEconomicUid = economic.uid;
					}
					if (economic.book_type.equals("H^HB^HC") && mSelBookEconomicUid == 0) {
						mSelBookEconomicUid = economic.uid;
					}
					// These substring checks come after the exact ones, but since each needs the
					// uid still at 0, the coupon's position in the list decides the choice more
					// than the check order does.
					if (economic.book_type.contains("HB") && mSelBookEconomicUid == 0) {
						mSelBookEconomicUid = economic.uid;
					}
					if (economic.book_type.contains("HC") && mSelBookEconomicUid == 0) {
						mSelBookEconomicUid = economic.uid;
					}
					if (economic.book_type.equals("CC^DD") && mSelCalEconomicUid == 0) {
						mSelCalEconomicUid = economic.uid;
					}
					if (economic.book_type.equals("CC^DD^C2") && mSelCalEconomicUid == 0) {
						mSelCalEconomicUid = economic.uid;
					}
					// The output category takes the first coupon whose type contains any one of
					// these codes.
					if ((economic.book_type.contains("NU") || economic.book_type.contains("NR") || economic.book_type.contains("HN")
							|| economic.book_type.contains("YG") || economic.book_type.contains("UT") || economic.book_type.contains("HX")
							|| economic.book_type.contains("NW") || economic.book_type.contains("TM2") || economic.book_type.contains("NH")
							|| economic.book_type.contains("ND")) && mSelOutputEconomicUid == 0) {
						mSelOutputEconomicUid = economic.uid;
					}
				}
			}

			//쿠폰 정보 확인
			if (!reader.getString("coupon").equals("no")) {
				// These coupons are kept for setTotalPrice, which matches them to each cart item's
				// mCouponUid to read the coupon type and delivery type.
				JSONArray couponList = reader.getJSONArray("coupon");
				for (int i = 0; i < couponList.length(); i++) {
					JSONObject obj = couponList.getJSONObject(i);

					CartPaymentActivity.Coupon m = new CartPaymentActivity.Coupon();

					m.uid = Integer.parseInt(obj.getString("coupon_uid"));
					m.coupontype = Integer.parseInt(obj.getString("coupon_type"));
					m.deliverytype = Integer.parseInt(obj.getString("delivery_type"));
					m.name = obj.getString("coupon_name");
					m.start_date = obj.getString("coupon_start_date");
					m.end_date = obj.getString("coupon_end_date");
					m.couponsize = obj.getString("coupon_size");
					m.price = Integer.parseInt(obj.getString("coupon_price"));

					/* 쿠폰 리스트에 추가 */
					mCouponList.add(m);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 사용 가능한 경제문서 금액 계산 */
	private void calcEconomicPrice() {
		//경제문서 가격 데이터 계산
		for (EconomicCoupon coupon : mEconomicList) {
			// If a selected uid is not in the list, that category's total keeps its previous
			// value, which is 0 on the first call.
			if (coupon.uid == mSelPrintEconomicUid)
				mTotalPrintEconomicPrice = coupon.remain_money;

			if (coupon.uid == mSelBookEconomicUid)
				mTotalBookEconomicPrice = coupon.remain_money;

			if (coupon.uid == mSelCalEconomicUid)
				mTotalCalEconomicPrice = coupon.remain_money;

			if (coupon.uid == mSelOutputEconomicUid)
				mTotalOutputEconomicPrice = coupon.remain_money;
		}

		//사용가능한 경제문서 금액 초기화
		mUsablePrintEconomicPrice = 0;
		// The usable amounts are rebuilt from zero on every call, so repeated calls from
		// onActivityResult do not add up.
		mUsableBookEconomicPrice = 0;
		mUsableCalEconomicPrice = 0;
		mUsableOutputEconomicPrice = 0;

		//사진, 포토북, 책자, 달력, 출력물 비용 확인
		for (CartInfo cartInfo : mOrderInfo.cartList) {
			// Type 0 items count their price once, without multiplying by count, which matches how
			// setTotalPrice adds type 0 into mProductPrice.
			if (cartInfo.type == 0) {
				mUsablePrintEconomicPrice += cartInfo.price - cartInfo.mCouponUsedPrice;
			}
			else if (cartInfo.type == 5 || cartInfo.type == 19) {
				mUsablePrintEconomicPrice += cartInfo.price * cartInfo.count - cartInfo.mCouponUsedPrice;
			}
			else if (cartInfo.type == 18) {
				// Type 18 items need their OutputInfo from the database: product type 22 counts
				// toward the print cap, and any other product type counts toward the output cap.
				dbAdapter.open();
				OutputInfo outputInfo = dbAdapter.getOutputInfo(cartInfo.photobookidx);
				dbAdapter.close();

				if (outputInfo.m_nProductType == 22)	//알뜰상품권 알뜰포토 추가
					mUsablePrintEconomicPrice += cartInfo.price * cartInfo.count - cartInfo.mCouponUsedPrice;
				else
					mUsableOutputEconomicPrice += cartInfo.price * cartInfo.count - cartInfo.mCouponUsedPrice;
			}
			else if (cartInfo.type == 1 || cartInfo.type == 12 || cartInfo.type == 10) {
				mUsableBookEconomicPrice += cartInfo.price * cartInfo.count - cartInfo.mCouponUsedPrice;
			}
			else if (cartInfo.type == 9) {
				mUsableCalEconomicPrice += cartInfo.price * cartInfo.count - cartInfo.mCouponUsedPrice;
			}
			else if (cartInfo.type == 22 || cartInfo.type == 21 || cartInfo.type == 15 || cartInfo.type == 16 || cartInfo.type == 7
					|| cartInfo.type == 14 || cartInfo.type == 26 || cartInfo.type == 27 || cartInfo.type == 29
					|| cartInfo.type == 30 || cartInfo.type == 25) {
				mUsableOutputEconomicPrice += cartInfo.price * cartInfo.count - cartInfo.mCouponUsedPrice;
			}
		}

		// Only the print cap has the event discount removed, then each cap is limited to its
		// coupon's balance. Example: print items 15000, event 2000 gives 13000; a coupon remaining
		// 10000 makes the cap 10000.
		mUsablePrintEconomicPrice -= mTotalEventUsedPrice;
		if (mUsablePrintEconomicPrice > mTotalPrintEconomicPrice)
			mUsablePrintEconomicPrice = mTotalPrintEconomicPrice;

		if (mUsableBookEconomicPrice > mTotalBookEconomicPrice)
			mUsableBookEconomicPrice = mTotalBookEconomicPrice;

		if (mUsableCalEconomicPrice > mTotalCalEconomicPrice)
			mUsableCalEconomicPrice = mTotalCalEconomicPrice;

		if (mUsableOutputEconomicPrice > mTotalOutputEconomicPrice)
			mUsableOutputEconomicPrice = mTotalOutputEconomicPrice;
	}

	/* 합계 계산 */
	private void setTotalPrice() {
		// Each event's tmpLimitCount is reset to its limitCount on every recalculation, so
		// getDiscountPrice always uses up a full limit across the cart items in this pass.
		if (eventXml != null)
		for (int i = 0; i < eventXml.mDiscountEvent.priceEventList.size(); i++) {
			eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).limitCount;
		}

		//할인 정책이 적용된 상품, 쿠폰 및 상품별 사용 금액 계산
		//CartList 목록 참조 (전역 Variable에 저장됨)
		isDeliveryEvent = false;
		isDeliveryCoupon = false;
		mRealCouponUsedPrice = 0;
		// This first pass reads only the coupons the cart uses. It records each coupon's cart
		// item, adds coupon type 4 amounts into mRealCouponUsedPrice, and notes any delivery type
		// 1 coupon.
		for (CartInfo cartInfo : mOrderInfo.cartList) {
			//조건 미충족 (선택한 쿠폰이 없는 상태)
			if (cartInfo.mCouponUid < 0)
				continue;

			for (CartPaymentActivity.Coupon m : mCouponList) {
				if (cartInfo.mCouponUid == m.uid) {
					m.selCartId = cartInfo.idx;
					
					if (m.coupontype == 4)
						mRealCouponUsedPrice += cartInfo.mCouponUsedPrice;

					if (m.deliverytype == 1)
						isDeliveryCoupon = true;

					break;
				}
			}
		}

		//전체 금액 확인
		mProductPrice = 0;
		mDiscountPrice = 0;
		mDeliveryPrice = 0;
		mTotalPrice = 0;

		mTotalCouponUsedPrice = 0;
		mTotalEventUsedPrice = 0;

		// Type 0 items add their price once, and every other item adds count × price. Event
		// discounts apply only to type 0 items, and only when events are loaded.
		for (CartInfo cartInfo : mOrderInfo.cartList) {
			if (cartInfo.type == 0) {
				mProductPrice += cartInfo.price;
				if (eventXml != null)
					mTotalEventUsedPrice += getDiscountPrice(cartInfo);
			} else {
				mProductPrice += cartInfo.count * cartInfo.price;
			}

			mTotalCouponUsedPrice += cartInfo.mCouponUsedPrice;

			// Once any item matches a delivery event, later items are not checked.
			if (!isDeliveryEvent && eventXml != null)
				isDeliveryEvent = checkDeliveryEvent(cartInfo);
		}

		//사용금액 별도 계산
		mTotalPrice = mProductPrice - mTotalCouponUsedPrice - mTotalEventUsedPrice;

		//30000원 이상 결제 시 배송비 무료
		if (!isDeliveryCoupon && ((mProductPrice - mTotalCouponUsedPrice - mTotalEventUsedPrice) + mRealCouponUsedPrice < 30000) && mProductPrice != 0 && !isDeliveryEvent) {
			// The 3000 fee applies with no delivery coupon, no delivery event, a non-empty cart
			// and a net total below 30000, where coupon type 4 amounts are added back. Example:
			// 32000 − 4000 coupons (3000 of type 4) + 3000 = 31000, so delivery is free.
			mTotalPrice += 3000;
			mDeliveryPrice = 3000;

			((TextView)findViewById(R.id.txtDeliveryPrice)).setText(String.format("3,000원"));
		}
		else {
			mDeliveryPrice = 0;
			
			if (isDeliveryEvent) {
				((TextView) findViewById(R.id.txtDeliveryPrice)).setText("무료혜택적용");
				((TextView) findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FFf04124"));
			}
			else {
				((TextView) findViewById(R.id.txtDeliveryPrice)).setText("무료배송");
				((TextView) findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
			}
		}

		//사용금액 초과 시 사용 금액 모두 초기화
		if (mTotalCouponUsedPrice + mVitaminUsedCount + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice > mProductPrice + mDeliveryPrice) {
			// After recomputing, if all deductions exceed product plus delivery (for example
			// because delivery became free), every typed amount is cleared. Each setText runs its
			// watcher again with an empty field, which parses as 0.
			mVitaminUsedCount = 0;
			mPrintEconomicUsedPrice = 0;
			mBookEconomicUsedPrice = 0;
			mCalEconomicUsedPrice = 0;
			mOutputEconomicUsedPrice = 0;

			editVitaminUsed.setText("");
			editPrintEconimic.setText("");
			editBookEconomic.setText("");
			editCalEconomic.setText("");
			editOutputEconomic.setText("");
		}

		//합계 설정
		mDiscountPrice = mTotalCouponUsedPrice + mVitaminUsedCount + mPrintEconomicUsedPrice + mBookEconomicUsedPrice + mCalEconomicUsedPrice + mOutputEconomicUsedPrice + mTotalEventUsedPrice;
		// mDiscountPrice covers coupons, events, points and all four coupon amounts, so the total
		// shown is exactly what is still left to pay.
		mTotalPrice = mProductPrice + mDeliveryPrice - mDiscountPrice;

		((TextView) findViewById(R.id.txtTotalPrice)).setText(String.format("%,d원", mTotalPrice));
		((TextView) findViewById(R.id.txtProductPrice)).setText(String.format("%,d원", mProductPrice));
		((TextView) findViewById(R.id.txtDiscountPrice)).setText(String.format("%,d원", mDiscountPrice));
		
		//남은 결제 금액이 없으면 적립금/상품권 결제로 표시
		if (mProductPrice + mDeliveryPrice - mTotalCouponUsedPrice - mBookEconomicUsedPrice - mCalEconomicUsedPrice - mOutputEconomicUsedPrice - mPrintEconomicUsedPrice - mVitaminUsedCount - mTotalEventUsedPrice == 0) {
			// This uses the same zero-remainder test as btnPay, so a fully covered order shows
			// index 8 and carries payMethod 9 even before the user presses pay.
			mDeliveryInfo.payMethod = 9;
			
			setRadioView(8);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//경제문서 선택 완료 후
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOR_ECONOMIC) {
			// Each missing extra defaults to 0, which leaves that category with no selected
			// coupon.
			mSelPrintEconomicUid = data.getIntExtra("SelPrintUid", 0);
			mSelBookEconomicUid = data.getIntExtra("SelBookUid", 0);
			mSelCalEconomicUid = data.getIntExtra("SelCalUid", 0);
			mSelOutputEconomicUid = data.getIntExtra("SelOutputUid", 0);

			// Only the caps are rebuilt here, using the current mTotalEventUsedPrice; the text
			// fields and totals keep their values.
			calcEconomicPrice();
		}
	}
	/*
	 * 할인정책 적용한 금액 계산
	 */
	public int getDiscountPrice(CartInfo cartInfoItem) {
		// Returns the event discount for one cart item. For each event entry whose size string
		// matches and whose shared tmpLimitCount is non-zero, it uses up min(limit, the item's
		// extra count for that size) and adds that many times (the getPrintPhotoPrice value for
		// the size − discountPrice).
		int price = 0;

		for (int i = 0; i < eventXml.mDiscountEvent.priceEventList.size(); i++) {
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("3x4") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				// Example: limit 10 and an item with 4 extra prints use 4 and leave 6. The next
				// item with 8 gets 6, and the limit drops to 0. When the two are equal, the else
				// branch gives the same count.
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n34ExtraCount) {
					extraCount = cartInfoItem.m_n34ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n34ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				// The second argument to getPrintPhotoPrice is the index this method passes for
				// each size string, for example 0 for "3x4" and 10 for "A4". Keep these pairs in
				// step when adding a size.
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 0) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("3x5") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n35ExtraCount) {
					extraCount = cartInfoItem.m_n35ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n35ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 1) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("D4") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_nD4ExtraCount) {
					extraCount = cartInfoItem.m_nD4ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_nD4ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 2) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("4x6") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n46ExtraCount) {
					extraCount = cartInfoItem.m_n46ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n46ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 3) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("5x7") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n57ExtraCount) {
					extraCount = cartInfoItem.m_n57ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n57ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 4) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("6x8") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n68ExtraCount) {
					extraCount = cartInfoItem.m_n68ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n68ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 5) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("8x10") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n810ExtraCount) {
					extraCount = cartInfoItem.m_n810ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n810ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 6) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("A4") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_nA4ExtraCount) {
					extraCount = cartInfoItem.m_nA4ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_nA4ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 10) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("10x14") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n1014ExtraCount) {
					extraCount = cartInfoItem.m_n1014ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n1014ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 7) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("11x14") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n1114ExtraCount) {
					extraCount = cartInfoItem.m_n1114ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n1114ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 8) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
			if(eventXml.mDiscountEvent.priceEventList.get(i).size.equals("12x17") && eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
				int extraCount;
				if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > cartInfoItem.m_n1217ExtraCount) {
					extraCount = cartInfoItem.m_n1217ExtraCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount -= cartInfoItem.m_n1217ExtraCount;
				}
				else {
					extraCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
					eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
				}
				
				price += extraCount * (GlobalFunction.getPrintPhotoPrice(this, 9) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice);
			}
		}

		// Sizes that no event entry lists, or entries whose limit is used up, add nothing, so an
		// item with no matching event returns 0.
		return price;
	}
	
	/*
	 * 배송비 무료 이벤트 체크
     */
	public boolean checkDeliveryEvent(CartInfo cartInfoItem) {
		// An event matches when all four criteria hold, with matchCount reaching 4: product type
		// (empty means any), size (empty means any), cover (empty means any), and the coupon rule.
		// Example: couponUse 0 with an item using coupon uid 5 gives only 3, so no match.
		for (int i = 0; i < eventXml.mDiscountEvent.deliveryEventList.size(); i++) {
			int matchCount = 0;
			
			DeliveryEvent deliveryEvent = eventXml.mDiscountEvent.deliveryEventList.get(i);

			if (!deliveryEvent.productType.isEmpty()) {
				/* 구분자가 포함된 경우 slice 값이 때에 따라 구분자가 들어갈 수도 있으니 '^'가 있으면 무조건 Array로 비교 */
				if (deliveryEvent.productType.contains("^")) {
					// The caret is escaped because split takes a regular expression, in which an
					// unescaped ^ is an anchor.
					String[] productTypeArr = deliveryEvent.productType.split("\\^");

					for (int j = 0; j < productTypeArr.length; j++) {
						if (productTypeArr[j].equals(cartInfoItem.getBookType(this))) {
							matchCount++;
							break;
						}
					}
				}
				/* 구분자가 포함되지 않으면 String compare */
				else {
					if (deliveryEvent.productType.equals(cartInfoItem.getBookType(this))) {
						matchCount++;
					}
				}
			} else {
				matchCount++;
			}

			//상품 종류가 맞지 않으면 다음 이벤트 확인
			if (matchCount == 0)
				continue;

			// A size mismatch skips straight to the next event, so matchCount never reaches 4 for
			// this one.
			if (!deliveryEvent.size.isEmpty()) {
				if (!deliveryEvent.size.equals(cartInfoItem.getSizeOfProduct(dbAdapter, this))) {
					continue;
				}
				matchCount++;
			} else {
				matchCount++;
			}

			if (!deliveryEvent.cover.isEmpty()) {
				if (!deliveryEvent.cover.equals(cartInfoItem.getCoverOfProduct(dbAdapter))) {
					continue;
				}
				matchCount++;
			} else {
				matchCount++;
			}

			// The coupon rule passes when the event allows coupons (couponUse non-zero) or the
			// item has no coupon (mCouponUid 0).
			if (deliveryEvent.couponUse != 0 || cartInfoItem.mCouponUid == 0)
				matchCount++;

			if (matchCount == 4) {
				return true;
			}
		}

		return false;
	}
	
	/* 화면에 경제문서 리스트 보여주기 */
	private void setEconomic(boolean fullRefresh) {
		// The full refresh decides the expanded state itself: it collapses the section only when
		// the points balance and all four coupon totals are 0. The toggle path instead uses
		// mCouponArrowStatus as it is.
		if (fullRefresh) {
			//Coupon이 1개도 없는 경우
			if (mTotalVitaminCount == 0 && mTotalPrintEconomicPrice == 0 && mTotalBookEconomicPrice == 0 && mTotalCalEconomicPrice == 0
					&& mTotalOutputEconomicPrice == 0) {
				findViewById(R.id.layoutCouponDetail).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageCouponArrow)).setImageResource(R.drawable.black_down_arrow);

				mCouponArrowStatus = false;
			} else {
				findViewById(R.id.layoutCouponDetail).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imageCouponArrow)).setImageResource(R.drawable.black_up_arrow);

				mCouponArrowStatus = true;

				((TextView)findViewById(R.id.txtVitaminCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalVitaminCount) + "</font>원"));

				// A category row is shown only when its coupon total is non-zero, so with no
				// coupon selected in that category the row stays hidden.
				if (mTotalPrintEconomicPrice == 0)
					findViewById(R.id.layoutPrintEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutPrintEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtPrintEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalPrintEconomicPrice) + "</font>원"));
				}

				if (mTotalBookEconomicPrice == 0)
					findViewById(R.id.layoutPhotobookEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutPhotobookEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtBookEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalBookEconomicPrice) + "</font>원"));
				}

				if (mTotalCalEconomicPrice == 0)
					findViewById(R.id.layoutCalEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutCalEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtCalEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalCalEconomicPrice) + "</font>원"));
				}
				
				if (mTotalOutputEconomicPrice == 0)
					findViewById(R.id.layoutOutputEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutOutputEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtOutputEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalOutputEconomicPrice) + "</font>원"));
				}
			}
		}
		else {
			// Collapsing only hides the block; the typed amounts and totals keep their values.
			if (!mCouponArrowStatus) {
				findViewById(R.id.layoutCouponDetail).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.imageCouponArrow)).setImageResource(R.drawable.black_down_arrow);
			} else {
				findViewById(R.id.layoutCouponDetail).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.imageCouponArrow)).setImageResource(R.drawable.black_up_arrow);

				((TextView)findViewById(R.id.txtVitaminCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalVitaminCount) + "</font>원"));

				if (mTotalPrintEconomicPrice == 0)
					findViewById(R.id.layoutPrintEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutPrintEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtPrintEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalPrintEconomicPrice) + "</font>원"));
				}

				if (mTotalBookEconomicPrice == 0)
					findViewById(R.id.layoutPhotobookEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutPhotobookEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtBookEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalBookEconomicPrice) + "</font>원"));
				}

				if (mTotalCalEconomicPrice == 0)
					findViewById(R.id.layoutCalEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutCalEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtCalEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalCalEconomicPrice) + "</font>원"));
				}

				if (mTotalOutputEconomicPrice == 0)
					findViewById(R.id.layoutOutputEconomic).setVisibility(View.GONE);
				else {
					findViewById(R.id.layoutOutputEconomic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.txtOutputEconomicCount)).setText(Html.fromHtml("<font color='#FF0000'>" + String.format("%,d ", mTotalOutputEconomicPrice) + "</font>원"));
				}
			}
		}
	}
	
	/* 결제 수단 저장 여부 */
	private boolean mSavePayMethod = false;
	/**
	 * Also re-applies the current index through setRadioView and syncs the save checkbox. A real
	 * state change fires the checkbox listener, which writes back the same mSavePayMethod value.
	 */
	private void setPaymentMethod() {
		if (mPaymentMethodArrowStatus) {
			((ImageView) findViewById(R.id.imagePaymentMethodArrow)).setImageResource(R.drawable.black_up_arrow);
			findViewById(R.id.layoutPayMethodDetail).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.imagePaymentMethodArrow)).setImageResource(R.drawable.black_down_arrow);
			findViewById(R.id.layoutPayMethodDetail).setVisibility(View.GONE);
		}
		
		setRadioView(mSelPayMethod);
		
		((CheckBox)findViewById(R.id.chkSavePayMethod)).setChecked(mSavePayMethod);
	}
	
	/* 결제 금액 상세 버튼 */
	private void setPrice() {
		// Only the arrow image and the visibility of the detail layout follow mPriceArrowStatus;
		// the price texts are set by setTotalPrice.
		if (mPriceArrowStatus) {
			((ImageView) findViewById(R.id.imagePriceArrow)).setImageResource(R.drawable.black_up_arrow);
			findViewById(R.id.layoutPriceDetail).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.imagePriceArrow)).setImageResource(R.drawable.black_down_arrow);
			findViewById(R.id.layoutPriceDetail).setVisibility(View.GONE);
		}
	}
}
