/*
 * Shows the checkout step that confirms an order. It lists each cart item of the order, prices the
 * items with the user's coupons and any price or delivery events, lets the user pick parcel or
 * lightning delivery, and then passes the order to the payment screen. Loading is a chain of
 * AsyncTasks, and each one starts the next from onPostExecute: an optional order-history check,
 * then the event XML, then the coupon list, then the delivery policy, after which the item rows
 * are drawn. calcCouponPrice writes each item's coupon amount and its uncovered print counts into
 * the shared CartInfo objects, and setTotalPrice reads those counts to apply price events and to
 * decide the delivery charge. Coupon choices come back from CouponApplyActivity through
 * onActivityResult, which reruns the pricing and the delivery lookup, while the OrderInfo itself
 * moves between screens through static fields rather than intent extras.
 */
package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.aluminum.AluminumFrameServerXML;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.bigprint.BigPrintServerXML;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CartInfo;
import fenralix.app.data.CaseInfo;
import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.EventXmlServer;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhoneInfo;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dialog.DeliveryDlg;
import fenralix.app.dialog.DeliveryGuideDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.longsticker.LongStickerProductInfo;
import fenralix.app.mask.MaskInfo;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.namesticker.NameStickerTemplate;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.designid.DesignIdServerXML;
import fenralix.app.photocard.PhotoCard;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.transparentphotocard.TransPhotoCard;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * The activity is the click listener for its own header, delivery and navigation views through
 * onClick. Each item row's coupon button gets its own anonymous listener, created in
 * showOrderData.
 */
public class CartPaymentActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code passed when opening CouponApplyActivity. onActivityResult only handles results
     * that carry this code, and a result with any other code is ignored.
     */
    public static int REQ_CODE_COUPON_APPLY = 1;

    public final int DIALOG_REALLY_EXIT_ID = 5;

    /**
     * Set by the screen that starts this one. onCreate takes this same object, not a copy, so any
     * change made here to the order or its cart items is also visible through this static field.
     * When it is null, an empty OrderInfo is used instead.
     */
    public static OrderInfo orderInfo = null;
    DbAdapter dbAdapter;

    /**
     * The order being confirmed. Its cartList drives the item rows, the coupon pricing, the basket
     * numbers sent to the delivery check and the list handed to the coupon screen. Its
     * deliverymethod holds the chosen delivery option.
     */
    OrderInfo mOrderInfo;

    // 회원정보
    DeliveryInfo mOrderMemberInfo;
    // 배송정보.
    DeliveryInfo mDeliveryInfo;

    /**
     * Container that showOrderData fills with one inflated row per displayable cart item. It is
     * cleared at the start of every redraw, so rows never pile up across reloads.
     */
    LinearLayout mLayoutOrderList;

    TextView txtProductPrice, txtDiscountPrice, txtTotalPrice;

    /**
     * The four price fields below are reset to zero and rebuilt by each setTotalPrice call. None
     * of them is kept between runs, so they only reflect the latest coupon and event state.
     */
    int mProductPrice = 0;
    /**
     * After setTotalPrice this holds the coupon discounts plus the price-event discount, which is
     * the amount shown as the discount. mOrderInfo.couponPrice keeps the coupon part on its own.
     */
    int mDiscountPrice = 0;
    /**
     * Ends as either 0 or 3,000 after setTotalPrice. It is added to mTotalPrice only when delivery
     * is charged.
     */
    int mDeliveryPrice = 0;
    /**
     * Product price minus all discounts, plus delivery when delivery is charged.
     * TaskLoadDeliveryInfo also sends it to the server as settlement_price.
     */
    int mTotalPrice = 0;
    /**
     * setTotalPrice adds this back before comparing against the 30,000 free-delivery threshold.
     * Discounts from type 4 coupons therefore cannot drop an order below that threshold, while
     * other coupon discounts can.
     */
    int mRealDiscount = 0; // 쿠폰 타입 4에 의한 할인가격

    /**
     * Rebuilt in calcCouponPrice. It becomes true when any coupon that is tied to a cart item has
     * deliverytype 1.
     */
    boolean isDeliveryCoupon = false;    // 배송비 무료 쿠폰
    /**
     * Rebuilt in setTotalPrice from checkDeliveryEvent. When it is false, moving to payment clears
     * the two stored settlement delivery preferences.
     */
    boolean isDeliveryEvent = false;    // 배송 이벤트

    /**
     * Coupons from the coupon query, kept in server order. CouponApplyActivity receives this list,
     * and its CouponNo and OldCouponNo results are indexes into it.
     */
    private ArrayList<Coupon> mCouponList = new ArrayList<>();

    /**
     * Starts with the coupon result passed in by the previous screen. TaskLoadData replaces it
     * with any non-null response text, before it checks whether that response reports success.
     */
    String mVitaminCouponResult = "";

    boolean mFirst = true;

    //Epost
    int deliveryStatus = 0;
    /**
     * The e-post limit and fee come from attributes of delivery_info. This class only hands them
     * to DeliveryGuideDlg for display and never uses them in its own price calculation.
     */
    int epostOrderLimitPrice = 0;
    int epostDeliveryPrice = 0;

    //번개
    int lightningOrderLimitPrice = 0;
    /**
     * Text content of delivery_info. TaskLoadDeliveryInfo flattens its line breaks to spaces and
     * shows it as the lightning notice. setDeliveryType shows the notice only while this text is
     * non-empty.
     */
    String lightningDuration = "";
    /**
     * Message shown in DeliveryDlg. It starts from lightning_delivery_msg, a non-empty check_msg
     * from lightning_policy overrides it, and its br tags and carriage returns become newlines
     * before it is shown.
     */
    String lightningMsg = "";
    /**
     * Becomes true when the lightning dialog closes while lightning is still allowed, and false
     * whenever parcel is chosen. TaskLoadDeliveryInfo checks it to warn again when a later check
     * blocks lightning.
     */
    Boolean isCheckLightning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_payment);

        // The shared order becomes the working order here, so every edit below writes through to
        // the object the previous screen supplied.
        if (orderInfo == null)
            mOrderInfo = new OrderInfo();
        else
            mOrderInfo = orderInfo;

        // Member and delivery details are read from the intent only so they can be passed on when
        // moving back or forward. The delivery address and postcode are also used in the delivery
        // check query. A missing extra becomes an empty DeliveryInfo, so later field reads have an
        // object to read from.
        mOrderMemberInfo = (DeliveryInfo) getIntent().getSerializableExtra("OrderMemberInfo");
        if (mOrderMemberInfo == null)
            mOrderMemberInfo = new DeliveryInfo();

        mDeliveryInfo = (DeliveryInfo)getIntent().getSerializableExtra("DeliveryInfo");
        if(mDeliveryInfo == null)
            mDeliveryInfo = new DeliveryInfo();

        //쿠폰 조회 결과를 다음 액티비티로 넘겨야 함.
        mVitaminCouponResult = getIntent().getStringExtra("Result");

        // The order count is wrapped in a font tag and rendered through Html.fromHtml so that only
        // the number is colored. Both headings take the count from cartList.size().
        mLayoutOrderList = (LinearLayout)findViewById(R.id.layoutList);
        ((TextView)findViewById(R.id.txtOrderCount)).setText(Html.fromHtml("주문상품 " + "<font color='#f04124'>" + mOrderInfo.cartList.size() + "</font>건"));
        ((TextView)findViewById(R.id.txtPayView)).setText(Html.fromHtml("결제 예정금액 " + "(<font color='#f04124'>" + mOrderInfo.cartList.size() + "</font>건)"));
        // The three price views are kept as fields because setTotalPrice rewrites them after every
        // repricing.
        txtProductPrice = (TextView)findViewById(R.id.txtProductPrice);
        txtDiscountPrice = (TextView)findViewById(R.id.txtDiscountPrice);
        txtTotalPrice = (TextView)findViewById(R.id.txtTotalPrice);

        // Back, next and delivery-input all go through onClick. Next and delivery-input share one
        // case that validates the order and moves to payment.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnInputDelivery).setOnClickListener(this);

        //배송선택 방법 및 번개 관련
        findViewById(R.id.imageDeliveryHelp).setOnClickListener(this);
        findViewById(R.id.imageParcel).setOnClickListener(this);
        findViewById(R.id.imageLightning).setOnClickListener(this);
        findViewById(R.id.txtParcel).setOnClickListener(this);
        findViewById(R.id.txtLightning).setOnClickListener(this);

        // One adapter serves the whole screen. showOrderData opens and closes it around each
        // redraw, and checkDeliveryEvent passes it to CartInfo for size and cover lookups.
        dbAdapter = new DbAdapter(this);
        // The saved notice flag decides how the load chain begins. When it is false, the
        // order-history check runs first and then starts TaskInitEvent. When it is true,
        // TaskInitEvent starts straight away. Once the flag is saved as true, later visits skip
        // the history check.
        isShowed = Utils.readBoolPref(CartPaymentActivity.this, "settlement_isdelivery_notice");
        if(!isShowed)
            new GetOrderListProcess().execute();
        else
            new TaskInitEvent().execute();
    }

    /**
     * Asks the server for the user's recent orders so it can decide whether the delivery notice
     * still needs to be shown. It hides the notice view when the response parses. It saves the
     * notice flag only when orders exist or the response has result_no 1705. It then starts
     * TaskInitEvent whatever the outcome.
     */
    private class GetOrderListProcess extends AsyncTask<Void, Void, Void>
    {
        LoadingDialog mLoadingDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Starting the event load from here means it runs only after this check has finished,
            // whether the check succeeded, was skipped or failed.
            new TaskInitEvent().execute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

            // 로그인 되어있는상태여야 함.
            if(Utils.getUserInfo(CartPaymentActivity.this) != null)
            {
                // Every value taken from preferences is URI-encoded, and a missing key is sent as
                // an empty string. page_cnt=5 keeps the response small, since the code below only
                // checks whether the order list is empty.
                String strQuery = Utils.getServer(CartPaymentActivity.this) + "/api/order.class.asp?mode=app_order_list_s2";
                strQuery += "&user_id=" + Uri.encode(pref.getString("autologin_userid", ""));
                strQuery += "&page_cnt=5";
                strQuery += "&sns_site=" + Uri.encode(pref.getString("user_sns_site", ""));
                strQuery += "&sns_id=" + Uri.encode(pref.getString("user_sns_id", ""));
                strQuery += "&sns_key=" + Uri.encode(pref.getString("user_sns_key", ""));
                strQuery += "&frkey=" + Uri.encode(pref.getString("friend_invitation", ""));

                try
                {
                    String mStrResult = Utils.getHttp(CartPaymentActivity.this, strQuery);
                    final JSONObject jsonResult = new JSONObject(mStrResult);
                    Boolean storeNoticeFlag = false;
                    // getString and getJSONArray throw when a key is missing. In that case the
                    // catch below swallows the error and the notice view is left untouched.
                    if (jsonResult.getString("result").equals("success") && jsonResult.getJSONArray("order_list").length() > 0) {
                        storeNoticeFlag = true;
                    }
                    if (jsonResult.getString("result_no").equals("1705")) {
                        storeNoticeFlag = true;
                    }
                    // View changes are posted with runOnUiThread because doInBackground runs on a
                    // worker thread. Only this branch saves the flag, so a user without orders
                    // gets the check again on the next visit.
                    if (storeNoticeFlag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.uvDeliveryNotice).setVisibility(View.GONE);
                                Utils.saveBoolPref(CartPaymentActivity.this, "settlement_isdelivery_notice", true);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.uvDeliveryNotice).setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) { }
            }

            return null;
        }
    }

    /**
     * Loads the event data behind a non-cancelable LoadingDialog, then starts TaskLoadData.
     * eventXml is assigned only when Utils reports an available internet connection.
     */
    private class TaskInitEvent extends AsyncTask<Void, Void, Void> {
        LoadingDialog progressDlg;

        @Override
        protected void onPreExecute() {
            progressDlg = new LoadingDialog(CartPaymentActivity.this);
            progressDlg.setCancelable(false);
            progressDlg.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDlg != null)
                progressDlg.dismiss();

            // Coupon pricing reaches eventXml through setTotalPrice, getDiscountPrice and
            // checkDeliveryEvent. Starting TaskLoadData only here keeps that pricing after the
            // event load.
            new TaskLoadData().execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Building EventXmlServer happens in doInBackground, so any network or parsing work it
            // does stays off the UI thread.
            if (Utils.isAvailableInternet(CartPaymentActivity.this))
                eventXml = new EventXmlServer(CartPaymentActivity.this);

            return null;
        }
    }

    /**
     * One coupon parsed from the coupon query. It is Parcelable, and it is also Serializable
     * because the coupon list goes into the CouponApplyActivity intent as an ArrayList, which
     * matches putExtra's Serializable overload. selCartId ties the coupon to a cart item by
     * CartInfo.idx: 0 means never tied, onActivityResult sets -1 when the coupon is released, and
     * only values above 0 are priced.
     */
    public static class Coupon implements Parcelable, Serializable
    {
        /**
         * Parcel-based creator. It rebuilds a Coupon through the private Parcel constructor and
         * sizes arrays for bulk unparceling.
         */
        public static final Creator<Coupon> CREATOR = new Creator<Coupon>()
        {
            @Override
            public Coupon createFromParcel(Parcel in)
            {
                return new Coupon(in);
            }

            @Override
            public Coupon[] newArray(int size)
            {
                return new Coupon[size];
            }
        };

        int uid;
        /**
         * In calcCouponPrice, 11 is a percentage coupon and 1 to 4 are amount coupons, and 4 also
         * adds to mRealDiscount. Any other type sets no amount but can still grant free delivery
         * through deliverytype.
         */
        int coupontype;
        /**
         * A value of 1 makes calcCouponPrice set isDeliveryCoupon, which waives the delivery fee
         * in setTotalPrice.
         */
        int deliverytype;
        String name;
        String start_date;
        String end_date;
        /**
         * An underscore-separated descriptor. calcCouponPrice reads part 1 as the print size or
         * ALL, part 2 as the unit, where p or P means per sheet, and part 3 as the sheet count or
         * ALL. Part 0 is not read.
         */
        String couponsize;
        /**
         * For type 11 this is a percentage. For per-sheet print coupons it is the amount per
         * sheet, and for other amount coupons it is the total amount before capping.
         */
        int price;

        /**
         * Links the coupon to the cart item whose idx matches. TaskLoadData fills it from existing
         * cart selections, and onActivityResult changes it when the user picks or releases a
         * coupon.
         */
        long selCartId = 0;

        public Coupon()
        {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. Any mismatch puts
         * values into the wrong fields, because a Parcel carries no field names.
         */
        private Coupon(Parcel in)
        {
            uid = in.readInt();
            coupontype = in.readInt();
            deliverytype = in.readInt();
            name = in.readString();

            start_date = in.readString();
            end_date = in.readString();
            couponsize = in.readString();
            price = in.readInt();
            selCartId = in.readLong();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeInt(uid);
            parcel.writeInt(coupontype);
            parcel.writeInt(deliverytype);
            parcel.writeString(name);
            parcel.writeString(start_date);
            parcel.writeString(end_date);
            parcel.writeString(couponsize);
            parcel.writeInt(price);
            parcel.writeLong(selCartId);
        }
    }

    /**
     * Fetches the user's coupons, ties each one to the cart item that already holds its uid,
     * prices them, and then starts TaskLoadDeliveryInfo. A null response or one without success
     * only lists the items, and on that path coupon pricing and the delivery lookup are skipped.
     */
    private class TaskLoadData extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        String mStrResult;

        @Override
        protected void onPreExecute() {
            loadingDlg = new LoadingDialog(CartPaymentActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task still draws the item rows so the screen is not left empty.
            if (isCancelled()) {
                showOrderData();
                return;
            }
            // The dialog is closed before parsing, so every path after this point runs without the
            // loading overlay.
            loadingDlg.dismiss();

            try {
                // mStrResult stays null when getHttp threw an IOException in doInBackground.
                if (mStrResult == null) {
                    showOrderData();
                    return;
                }

                // Stored before the success check, so the payment screen receives the latest raw
                // response even if it reports failure.
                mVitaminCouponResult = mStrResult;

                JSONObject jsonResult = new JSONObject(mStrResult);
                if (!jsonResult.getString("result").equals("success")) {
                    showOrderData();
                    return;
                }

                // The coupon field is the string no when there are no coupons, and otherwise an
                // array. Every numeric field arrives as a string and is parsed with
                // Integer.parseInt.
                if (!jsonResult.getString("coupon").equals("no")) {
                    JSONArray couponList = jsonResult.getJSONArray("coupon");

                    for (int i = 0; i < couponList.length(); i++) {
                        JSONObject obj = couponList.getJSONObject(i);
                        Coupon coupon = new Coupon();

                        coupon.uid = Integer.parseInt(obj.getString("coupon_uid"));
                        coupon.coupontype = Integer.parseInt(obj.getString("coupon_type"));
                        coupon.deliverytype = Integer.parseInt(obj.getString("delivery_type"));
                        coupon.name = obj.getString("coupon_name");
                        coupon.start_date = obj.getString("coupon_start_date");
                        coupon.end_date = obj.getString("coupon_end_date");
                        coupon.couponsize = obj.getString("coupon_size");
                        coupon.price = Integer.parseInt(obj.getString("coupon_price"));

                        // Restores earlier choices. A coupon whose uid is already set on a cart
                        // item is tied to that item's idx. When several items carry the same uid,
                        // the last item in cart order wins.
                        for (CartInfo info : mOrderInfo.cartList) {
                            if (info.mCouponUid == coupon.uid) {
                                coupon.selCartId = info.idx;
                            }
                        }

                        mCouponList.add(coupon);
                    }
                }

                // Runs only after the whole list has been built. If a JSONException is thrown
                // partway through, the list keeps the coupons parsed so far, pricing is skipped,
                // and control still reaches the delivery lookup below.
                calcCouponPrice();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The delivery lookup runs after pricing, so the settlement_price it sends reflects
            // the coupon discounts.
            new TaskLoadDeliveryInfo().execute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

            // The coupon query carries the same identity parameters as the other requests in this
            // class, all read from the same preferences file.
            String strQuery = Utils.getServer(CartPaymentActivity.this) + "/api/coupon.class.asp?mode=app_economic_coupon";
            strQuery += "&user_id=" + Uri.encode(pref.getString("autologin_userid", ""));
            strQuery += "&sns_site=" + Uri.encode(pref.getString("user_sns_site", ""));
            strQuery += "&sns_id=" + Uri.encode(pref.getString("user_sns_id", ""));
            strQuery += "&sns_key=" + Uri.encode(pref.getString("user_sns_key", ""));
            strQuery += "&frkey=" + Uri.encode(pref.getString("friend_invitation", ""));

            try {
                // Only IOException is caught, and mStrResult then stays null, which onPostExecute
                // treats as no coupons.
                mStrResult = Utils.getHttp(CartPaymentActivity.this, strQuery);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Recomputes every cart item's coupon discount from scratch using mCouponList, then calls
     * setTotalPrice. For each item, mCouponUsedPrice receives the coupon amount, and each
     * m_n..ExtraCount receives the number of prints of that size that a coupon does not cover.
     * getDiscountPrice later applies price events only to those extra prints. isDeliveryCoupon and
     * mRealDiscount are rebuilt in the same pass.
     */
    private void calcCouponPrice() {
        // Reset pass. With no coupon applied yet, every print of every size counts as extra, and
        // each item's coupon amount is zero.
        for (CartInfo info : mOrderInfo.cartList) {
            info.mCouponUsedPrice = 0;
            info.m_n34ExtraCount = info.m_n34Count;
            info.m_n35ExtraCount = info.m_n35Count;
            info.m_nD4ExtraCount = info.m_nD4Count;
            info.m_n46ExtraCount = info.m_n46Count;
            info.m_n57ExtraCount = info.m_n57Count;
            info.m_n68ExtraCount = info.m_n68Count;
            info.m_n810ExtraCount = info.m_n810Count;
            info.m_nA4ExtraCount = info.m_nA4Count;
            info.m_n1014ExtraCount = info.m_n1014Count;
            info.m_n1114ExtraCount = info.m_n1114Count;
            info.m_n1217ExtraCount = info.m_n1217Count;
        }

        // Both flags are rebuilt from the coupons below, so removing a coupon also removes its
        // free delivery and its type 4 amount.
        isDeliveryCoupon = false;
        mRealDiscount = 0;

        // Coupons are applied in list order, and each one writes its results onto its own linked
        // item.
        for (Coupon coupon : mCouponList) {
            CartInfo cartInfo = null;

            // Only coupons tied to an item are priced. Values of 0 and -1 skip everything below,
            // including the free-delivery flag.
            if (coupon.selCartId > 0) {
                for (CartInfo info : mOrderInfo.cartList) {
                    if (info.idx == coupon.selCartId) {
                        cartInfo = info;
                        break;
                    }
                }

                // The linked idx may not match any item in this order's cart, and the coupon is
                // then ignored.
                if (cartInfo == null)
                    continue;

                // 11: 비율 할인 쿠폰
                if (coupon.coupontype == 11) {
                    // Ratio coupon (type 11). A price above 100 makes the whole item price the
                    // coupon amount. Otherwise the amount is price × coupon.price / 100,
                    // truncated to int. Example: item 10,000 with coupon.price 30 gives
                    // mCouponUsedPrice 3,000.
                    if (coupon.price > 100)
                        cartInfo.mCouponUsedPrice = cartInfo.price;
                    else
                        cartInfo.mCouponUsedPrice = (int) (cartInfo.price * coupon.price / 100.0f);

                    // The item records which coupon priced it. TaskLoadData uses this uid to tie
                    // coupons back to items on the next load.
                    cartInfo.mCouponUid = coupon.uid;
                } else if (coupon.coupontype == 1 ||
                        coupon.coupontype == 2 ||
                        coupon.coupontype == 3 ||
                        coupon.coupontype == 4) {
                    // 0: 사진인화
                    if (cartInfo.type == 0) {
                        // For example, a couponsize of X_4x6_p_10 gives size 4x6, _type p and num
                        // 10. A value with only two parts sets size but leaves _type and num
                        // empty, so the amount branch below handles it.
                        String[] strSize = coupon.couponsize.split("_");
                        String size = "";
                        String _type = "";
                        String num = "";

                        if (strSize.length >= 2) {
                            size = strSize[1];

                        }

                        if (strSize.length >= 4) {
                            _type = strSize[2];
                            num = strSize[3];
                        }

                        // "p": 장수 단위 쿠폰
                        if (_type.equals("p") || _type.equals("P")) {
                            // Per-sheet branch. Each size that size names, or every size when size
                            // is ALL, gets its own covered-sheet count, and the amounts for all
                            // matched sizes are summed into mCouponUsedPrice.
                            int cnt = 0;
                            int mCouponCnt = 0;

                            // Starts at zero so the sizes below can add their amounts. The 3x4
                            // block assigns directly, which gives the same result because the
                            // total is still zero at that point.
                            cartInfo.mCouponUsedPrice = 0;
                            // Sizes are matched with contains. Size 3x4 uses print price index 0,
                            // and the blocks below use 3x5=1, D4=2, 4x6=3, 5x7=4, 6x8=5, 8x10=6,
                            // A4=10, 10x14=7, 11x14=8 and 12x17=9, which is the same mapping
                            // getDiscountPrice and the row text use.
                            if (size.contains("3x4") || size.equals("ALL")) {
                                if (cartInfo.m_n34Count > 0) {
                                    cnt = cartInfo.m_n34Count;
                                    mCouponCnt = cartInfo.m_n34Count;
                                    // A num of ALL covers every sheet, a number is capped at the
                                    // sheets ordered, and an unparsable num falls back to all
                                    // sheets. For example, 15 sheets with num 10 gives mCouponCnt
                                    // 10, and num 20 also gives 15.
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    // Both sides are multiplied by mCouponCnt, so this takes the
                                    // smaller of the coupon price and the unit print price, per
                                    // sheet. For example, 10 sheets with coupon.price 100 and a
                                    // unit price of 150 give 1,000, while a unit price of 80 gives
                                    // 800.
                                    if (coupon.price * mCouponCnt < mCouponCnt * GlobalFunction.getPrintPhotoPrice(this, 0))
                                        cartInfo.mCouponUsedPrice = coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = GlobalFunction.getPrintPhotoPrice(this, 0) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    // Sheets the coupon does not cover stay extra for event
                                    // pricing. Fifteen ordered and ten covered leave 5.
                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n34ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n34ExtraCount = 0;
                                }
                            }

                            // 3x5 prints use price index 1. From this block on, each matched size
                            // adds to the amount already set by earlier sizes.
                            if (size.contains("3x5") || size.equals("ALL")) {
                                if (cartInfo.m_n35Count > 0) {
                                    cnt = cartInfo.m_n35Count;
                                    mCouponCnt = cartInfo.m_n35Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    // The same per-sheet minimum as the 3x4 block, added to the
                                    // running total for this item.
                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 1) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 1) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n35ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n35ExtraCount = 0;
                                }
                            }

                            // D4 prints use price index 2. Their covered count follows the same
                            // ALL, number or fallback rules.
                            if (size.contains("D4") || size.equals("ALL")) {
                                if (cartInfo.m_nD4Count > 0) {
                                    cnt = cartInfo.m_nD4Count;
                                    mCouponCnt = cartInfo.m_nD4Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 2) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 2) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_nD4ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_nD4ExtraCount = 0;
                                }
                            }

                            // 4x6 prints use price index 3.
                            if (size.contains("4x6") || size.equals("ALL")) {
                                if (cartInfo.m_n46Count > 0) {
                                    cnt = cartInfo.m_n46Count;
                                    mCouponCnt = cartInfo.m_n46Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 3) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 3) * mCouponCnt;

                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n46ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n46ExtraCount = 0;
                                }
                            }

                            // 5x7 prints use price index 4.
                            if (size.contains("5x7") || size.equals("ALL")) {
                                if (cartInfo.m_n57Count > 0) {
                                    cnt = cartInfo.m_n57Count;
                                    mCouponCnt = cartInfo.m_n57Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 4) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 4) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n57ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n57ExtraCount = 0;
                                }
                            }

                            // 6x8 prints use price index 5.
                            if (size.contains("6x8") || size.equals("ALL")) {
                                if (cartInfo.m_n68Count > 0) {
                                    cnt = cartInfo.m_n68Count;
                                    mCouponCnt = cartInfo.m_n68Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 5) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 5) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n68ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n68ExtraCount = 0;
                                }
                            }

                            // 8x10 prints use price index 6.
                            if (size.contains("8x10") || size.equals("ALL")) {
                                if (cartInfo.m_n810Count > 0) {
                                    cnt = cartInfo.m_n810Count;
                                    mCouponCnt = cartInfo.m_n810Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 6) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 6) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n810ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n810ExtraCount = 0;
                                }
                            }

                            // A4 prints use price index 10. That index is out of order relative to
                            // the size order, and getDiscountPrice and the row labels use the same
                            // value.
                            if (size.contains("A4") || size.equals("ALL")) {
                                if (cartInfo.m_nA4Count > 0) {
                                    cnt = cartInfo.m_nA4Count;
                                    mCouponCnt = cartInfo.m_nA4Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 10) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 10) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_nA4ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_nA4ExtraCount = 0;
                                }
                            }

                            // 10x14 prints use price index 7, which continues the sequence that A4
                            // skipped.
                            if (size.contains("10x14") || size.equals("ALL")) {
                                if (cartInfo.m_n1014Count > 0) {
                                    cnt = cartInfo.m_n1014Count;
                                    mCouponCnt = cartInfo.m_n1014Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 7) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 7) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n1014ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n1014ExtraCount = 0;
                                }
                            }

                            // 11x14 prints use price index 8.
                            if (size.contains("11x14") || size.equals("ALL")) {
                                if (cartInfo.m_n1114Count > 0) {
                                    cnt = cartInfo.m_n1114Count;
                                    mCouponCnt = cartInfo.m_n1114Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 8) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 8) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n1114ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n1114ExtraCount = 0;
                                }
                            }

                            // 12x17 prints use price index 9, the last size handled.
                            if (size.contains("12x17") || size.equals("ALL")) {
                                if (cartInfo.m_n1217Count > 0) {
                                    cnt = cartInfo.m_n1217Count;
                                    mCouponCnt = cartInfo.m_n1217Count;
                                    if (!num.equals("ALL")) {
                                        try {
                                            mCouponCnt = Integer.parseInt(num);
                                            if (mCouponCnt > cnt)
                                                mCouponCnt = cnt;
                                        } catch (Exception e) {
                                            mCouponCnt = cnt;
                                        }
                                    }

                                    if (coupon.price * mCouponCnt < GlobalFunction.getPrintPhotoPrice(this, 9) * mCouponCnt)
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + coupon.price * mCouponCnt;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.mCouponUsedPrice + GlobalFunction.getPrintPhotoPrice(this, 9) * mCouponCnt;
                                    cartInfo.mCouponUid = coupon.uid;

                                    if (cnt  >= mCouponCnt)
                                        cartInfo.m_n1217ExtraCount = cnt - mCouponCnt;
                                    else
                                        cartInfo.m_n1217ExtraCount = 0;
                                }
                            }
                        } else {
                            // Amount branch for print items. An empty size, meaning couponsize had
                            // fewer than two parts, matches every size. The coupon amount is
                            // capped at the full price of that size, and the extra count drops by
                            // the number of whole sheets the amount pays for. For example, 20
                            // sheets at a unit price of 200 with coupon.price 1,000 give an amount
                            // of 1,000 and an extra count of 20 - 1,000/200 = 15.
                            if (size.contains("3x4") || size.equals("")) {
                                if (cartInfo.m_n34Count > 0) {
                                    if (coupon.price < cartInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice(this, 0);
                                    cartInfo.mCouponUid = coupon.uid;

                                    // Integer division means only whole sheets leave the extra
                                    // count. An amount of 1,000 at a unit price of 300 removes 3
                                    // sheets.
                                    cartInfo.m_n34ExtraCount = cartInfo.m_n34Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 0);
                                }
                            }

                            // 3x5 under the amount rule, price index 1.
                            if (size.contains("3x5") || size.equals("")) {
                                if (cartInfo.m_n35Count > 0) {
                                    if (coupon.price < cartInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice(this, 1);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n35ExtraCount = cartInfo.m_n35Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 1);
                                }
                            }

                            // D4 under the amount rule, price index 2.
                            if (size.contains("D4") || size.equals("")) {
                                if (cartInfo.m_nD4Count > 0) {
                                    if (coupon.price < cartInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice(this, 2);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_nD4ExtraCount = cartInfo.m_nD4Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 2);
                                }
                            }

                            // 4x6 under the amount rule, price index 3.
                            if (size.contains("4x6") || size.equals("")) {
                                if (cartInfo.m_n46Count > 0) {
                                    if (coupon.price < cartInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice(this, 3);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n46ExtraCount = cartInfo.m_n46Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 3);
                                }
                            }

                            if (size.contains("5x7") || size.equals("")) {
                                if (cartInfo.m_n57Count > 0) {
                                    if (coupon.price < cartInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice(this, 4);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n57ExtraCount = cartInfo.m_n57Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 4);
                                }
                            }

                            if (size.contains("6x8") || size.equals("")) {
                                if (cartInfo.m_n68Count > 0) {
                                    if (coupon.price < cartInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice(this, 5);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n68ExtraCount = cartInfo.m_n68Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 5);
                                }
                            }

                            if (size.contains("8x10") || size.equals("")) {
                                if (cartInfo.m_n810Count > 0) {
                                    if (coupon.price < cartInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice(this, 6);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n810ExtraCount = cartInfo.m_n810Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 6);
                                }
                            }

                            // A4 under the amount rule, with the out-of-order price index 10.
                            if (size.contains("A4") || size.equals("")) {
                                if (cartInfo.m_nA4Count > 0) {
                                    if (coupon.price < cartInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice(this, 10);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_nA4ExtraCount = cartInfo.m_nA4Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 10);
                                }
                            }

                            if (size.contains("10x14") || size.equals("")) {
                                if (cartInfo.m_n1014Count > 0) {
                                    if (coupon.price < cartInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice(this, 7);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n1014ExtraCount = cartInfo.m_n1014Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 7);
                                }
                            }

                            if (size.contains("11x14") || size.equals("")) {
                                if (cartInfo.m_n1114Count > 0) {
                                    if (coupon.price < cartInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice(this, 8);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n1114ExtraCount = cartInfo.m_n1114Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 8);
                                }
                            }

                            if (size.contains("12x17") || size.equals("")) {
                                if (cartInfo.m_n1217Count > 0) {
                                    if (coupon.price < cartInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9))
                                        cartInfo.mCouponUsedPrice = coupon.price;
                                    else
                                        cartInfo.mCouponUsedPrice = cartInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice(this, 9);
                                    cartInfo.mCouponUid = coupon.uid;

                                    cartInfo.m_n1217ExtraCount = cartInfo.m_n1217Count - cartInfo.mCouponUsedPrice / GlobalFunction.getPrintPhotoPrice(this, 9);
                                }
                            }
                        }
                    } else {
                        // Non-print items take the coupon amount capped at cartInfo.price.
                        // setTotalPrice multiplies that price by count for these items, so the cap
                        // is a single unit's price.
                        if (cartInfo.price > coupon.price)
                            cartInfo.mCouponUsedPrice = coupon.price;
                        else
                            cartInfo.mCouponUsedPrice = cartInfo.price;
                        cartInfo.mCouponUid = coupon.uid;
                    }
                }

                // Only type 4 adds here, and it adds whatever amount the branches above set for
                // this coupon's item.
                if(coupon.coupontype == 4) {
                    mRealDiscount += cartInfo.mCouponUsedPrice;
                }

                // Free delivery follows from the coupon being tied to an item, even when its
                // computed amount is zero.
                if (coupon.deliverytype == 1)
                    isDeliveryCoupon = true;
            }
        }

        // Totals are recomputed last so that they read the coupon amounts and extra counts just
        // set.
        setTotalPrice();
    }

    /**
     * Rebuilds the product, discount, delivery and total amounts from the cart and shows them.
     * Print items (type 0) add their whole price plus any price-event discount, and other items
     * add count times unit price. Delivery costs 3,000 unless a delivery coupon applies, the
     * amount after non-type-4 discounts reaches 30,000, the product total is zero, or an item
     * matches a delivery event.
     */
    private void setTotalPrice() {

        // Each price event's remaining quota is restored before the pass because getDiscountPrice
        // uses up tmpLimitCount item by item. Without this reset, a rerun after a coupon change
        // would start from a quota that is already spent.
        for (int i = 0; i < eventXml.mDiscountEvent.priceEventList.size(); i ++) {
            eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).limitCount;
        }

        isDeliveryEvent = false;
        mProductPrice = 0;
        mDiscountPrice = 0;
        mDeliveryPrice = 0;
        mTotalPrice = 0;
        // eventPrice is rebuilt alongside the totals, so the order carries only the event discount
        // of the latest pass.
        mOrderInfo.eventPrice = 0;

        for (CartInfo info : mOrderInfo.cartList) {
            if (info.type == 0) {
                mProductPrice += info.price;

                // The event discount depends on the extra counts that calcCouponPrice sets, so
                // calcCouponPrice must run before this method.
                mOrderInfo.eventPrice += getDiscountPrice(info);
            } else
                mProductPrice += info.count * info.price;

            // The coupon amounts are summed for every item type, including the zero amounts of
            // items without a coupon.
            mDiscountPrice += info.mCouponUsedPrice;

            // Once one item matches a delivery event, the remaining items are not checked.
            if (!isDeliveryEvent)
                isDeliveryEvent = checkDeliveryEvent(info);
        }

        // couponPrice keeps only the coupon part, and the shown discount then adds the event part
        // on top.
        mOrderInfo.couponPrice = mDiscountPrice;
        mDiscountPrice += mOrderInfo.eventPrice;
        mTotalPrice = mProductPrice - mDiscountPrice;

        // The fee is set first and then cleared in either free branch, so only the charged branch
        // keeps 3,000.
        mDeliveryPrice = 3000;

        // For example, products of 31,000 with a 2,000 type 1 coupon compare 29,000 and are
        // charged, for a total of 32,000. The same coupon as type 4 compares 31,000, so delivery
        // is free and the total is 29,000.
        if (isDeliveryCoupon ||
                mProductPrice - mDiscountPrice + mRealDiscount >= 30000 ||
                mProductPrice == 0) {

            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
            findViewById(R.id.txtDeliveryEvent).setVisibility(View.GONE);
            mDeliveryPrice = 0;
        } else if (!isDeliveryCoupon &&
                mProductPrice - mDiscountPrice + mRealDiscount < 30000 &&
                mProductPrice != 0 &&
                isDeliveryEvent) {


            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FFff0000"));
            // Delivery made free by an event is shown in red with the event note visible. The
            // conditions checked before isDeliveryEvent restate the negation of the first branch.
            findViewById(R.id.txtDeliveryEvent).setVisibility(View.VISIBLE);
            mDeliveryPrice = 0;
        } else {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("3,000원");
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
            findViewById(R.id.txtDeliveryEvent).setVisibility(View.GONE);
            // Only the charged case adds delivery to the total. The two free branches set
            // mDeliveryPrice to 0 and leave mTotalPrice as it was.
            mTotalPrice += mDeliveryPrice;
        }

        // %,d groups thousands, so 32000 is shown as 32,000 followed by the currency suffix.
        txtTotalPrice.setText(String.format("%,d원", mTotalPrice));
        txtProductPrice.setText(String.format("%,d원", mProductPrice));
        txtDiscountPrice.setText(String.format("%,d원", mDiscountPrice));
    }


    /**
     * Event data loaded by TaskInitEvent. setTotalPrice, getDiscountPrice and checkDeliveryEvent
     * read its discount event lists.
     */
    EventXmlServer eventXml;
    /**
     * Boxed flag read from the settlement_isdelivery_notice preference in onCreate to pick where
     * the load chain starts.
     */
    Boolean isShowed;

    /**
     * Rebuilds the item list from scratch. For each cart item it looks up the product's stored
     * details by type, inflates a row with a thumbnail, title, description and price, wires the
     * coupon button and adds the row. A type with no branch here, or an item whose details are
     * missing, produces no row. Several branches write a stored price back into cartInfo.price,
     * which changes the shared CartInfo that later pricing reads.
     */
    private void showOrderData()
    {
        // The adapter stays open for the whole loop because most branches read from it, and it is
        // closed after the last row.
        dbAdapter.open();

        // Clearing first lets repeated calls, such as after a coupon change, redraw without
        // duplicate rows.
        mLayoutOrderList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        // i is the position in cartList. It becomes the coupon button's CartNo even when earlier
        // items produced no row, so it always refers back to the cart list and not to the row
        // list.
        for(int i=0; i<mOrderInfo.cartList.size(); i++)
        {
            CartInfo cartInfo = mOrderInfo.cartList.get(i);
            View orderItem = null;
            //////////////// 사진
            if(cartInfo.type == 0)
            {
                orderItem = inflater.inflate(R.layout.cart_payment_item, null);
                // A paper type of 1 is labelled glossy, and any other value is labelled matte.
                String strType = cartInfo.m_nPaperType == 1 ? "사진인화 " + " (유광)" : "사진인화 " + " (무광)";

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strType);

                // 개별 사이즈별 수량 지정...
                String strCount = "";
                // Builds one line per size with prints, separated by newlines and in display
                // order. Size labels use the same index mapping as the print prices, with A4 at
                // 10.
                if(cartInfo.m_n34Count > 0) strCount = GlobalFunction.getPrintSizeString(0) + "   - " + cartInfo.m_n34Count + "장";
                if(cartInfo.m_n35Count > 0){

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(1) + "   - " + cartInfo.m_n35Count + "장";
                }

                if(cartInfo.m_nD4Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(2) + "    - " + cartInfo.m_nD4Count + "장";
                }

                if(cartInfo.m_n46Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(3) + "   - " + cartInfo.m_n46Count + "장";
                }

                if(cartInfo.m_n57Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(4) + "   - " + cartInfo.m_n57Count + "장";
                }

                if(cartInfo.m_n68Count > 0){

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(5) + "   - " + cartInfo.m_n68Count + "장";
                }

                if(cartInfo.m_n810Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(6) + "  - " + cartInfo.m_n810Count + "장";
                }

                if(cartInfo.m_nA4Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(10) + "  - " + cartInfo.m_nA4Count + "장";
                }

                if(cartInfo.m_n1014Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(7) + " - " + cartInfo.m_n1014Count + "장";
                }

                if(cartInfo.m_n1114Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(8) + " - " + cartInfo.m_n1114Count + "장";
                }

                if(cartInfo.m_n1217Count > 0) {

                    if(!strCount.equals("")) strCount += "\n";
                    strCount += GlobalFunction.getPrintSizeString(9) + " - " + cartInfo.m_n1217Count + "장";
                }

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(strCount);
                ((TextView)orderItem.findViewById(R.id.txtTotalPrice)).setText(String.format("%,d원", cartInfo.price));


                // The first photo is the thumbnail. When it is the only photo, the background is
                // removed and right padding is added.
                if(cartInfo.photoList.size() > 0)
                {
                    Bitmap bmp = Utils.getSafeDecodeBitmap(cartInfo.photoList.get(0).m_strFullPath, 1000);
                    ((ImageView) orderItem.findViewById(R.id.imgPhoto)).setImageBitmap(bmp);

                    if (cartInfo.photoList.size() == 1) {
                        ((ImageView) orderItem.findViewById(R.id.imgPhoto)).setBackgroundDrawable(null);
                        ((ImageView) orderItem.findViewById(R.id.imgPhoto)).setPadding(0, 0, 10, 0);
                    }
                }
            }
            /////////////// 포토북
            else if(cartInfo.type == 12)
            {
                // Photo books (type 12) are looked up by photobookidx rather than idx. A missing
                // record skips the item.
                PhotoBookInfo info = dbAdapter.getNewPhotoBookInfo(cartInfo.photobookidx);
                if(info == null)
                    continue;

                GlobalFunction.getPhotoBookPrice(this, info.m_nProductType);
                GlobalFunction.getPhotoBookPaperPrice(this, info.m_nProductType, info.m_nPaper);
                GlobalFunction.getPhotoBookPagePrice(this, info.m_nProductType, info.m_nPaper);

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                // Book-style thumbnails are PNG files named by book number under the album collage
                // path prefix, decoded down to 512.
                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                if(bitmap != null)
                {
                    // Hard covers (type H) get a cover shadow, with a separate helper for square
                    // books. Other books get right padding only.
                    if(GlobalFunction.getPhotoBookType(info.m_nProductType).equals("H"))
                    {
                        if(GlobalFunction.isPhotoBookSquare(info.m_nProductType))
                            ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(GlobalFunction.Add88CoverShadow(this, bitmap, ""));
                        else
                            ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(GlobalFunction.AddCoverShadow(this, bitmap, ""));
                    }
                    else
                    {
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0,0,10,0);
                    }
                }

                String strTitle;
                // The title has literal /n separators removed and is cut to 8 characters. For
                // example, Our/nFamily Album becomes OurFamily Album and then OurFamil... An empty
                // title falls back to the design name.
                if(info.m_sTitle != null && !info.m_sTitle.equals(""))
                {
                    strTitle = "";
                    for(String str : info.m_sTitle.split("/n"))
                        strTitle += str;

                    if(strTitle.length() > 8)
                        strTitle = strTitle.substring(0, 8) + "...";
                }
                else
                    strTitle = info.m_sDesignName;

                String strPaper = "";
                // A paper type code takes priority. Otherwise m_nPaper values 0 and 1 swap their
                // PAPER_NAMES entries and larger values index it directly. An unknown code leaves
                // strPaper empty.
                if(info.m_nPaperType != null && !info.m_nPaperType.equals(""))
                {
                    switch (info.m_nPaperType)
                    {
                        case "GP":
                            strPaper = "유광 ";
                            break;
                        case "LF":
                            strPaper = "레이플랫 ";
                            break;
                        case "MP":
                            strPaper = "무광 ";
                            break;
                        case "PP":
                            strPaper = "프리미엄 ";
                            break;
                        default:
                            break;
                    }
                }
                else if(info.m_nPaper == 0)
                    strPaper = GlobalConst.PAPER_NAMES[1] + " ";
                else if(info.m_nPaper == 1)
                    strPaper = GlobalConst.PAPER_NAMES[0] + " ";
                else
                    strPaper = GlobalConst.PAPER_NAMES[info.m_nPaper] + " ";

                // The extra badge image is shown only for books with m_bAiro set.
                if(info.m_bAiro)
                    ((ImageView) orderItem.findViewById(R.id.imgAiro)).setVisibility(View.VISIBLE);
                else
                    ((ImageView) orderItem.findViewById(R.id.imgAiro)).setVisibility(View.GONE);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strTitle);

                // The description combines size, hard or soft cover, paper and page count. The
                // price shown is unit price times count.
                if(GlobalFunction.getPhotoBookType(info.m_nProductType).equals("H"))
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getPhotoBookSize(info.m_nProductType) + "하드커버 포토북 (" + strPaper + info.m_nPageCnt + "P)");
                else
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getPhotoBookSize(info.m_nProductType) + "소프트커버 포토북 (" + strPaper + info.m_nPageCnt + "P)");

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  새 달력
            else if(cartInfo.type == 9)
            {
                // New calendars (type 9) are looked up by photobookidx and skipped when no record
                // exists.
                NewCalendarInfo info = dbAdapter.getNewCalendarInfo(cartInfo.photobookidx);
                if(info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                // Product type 21 sets the thumbnail only when it decodes and then adds padding.
                // Other types set whatever the decode returned.
                if(info.m_nProductType == 21)
                {
                    if(bitmap != null) {
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0,0,10,0);
                    }
                }
                else
                    ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                String strTitle = "";
                for(String str : info.m_sCalendarTitle.split("/n"))
                    strTitle += str;

                if(info.m_sCalendarTitle.length() > 8)
                    strTitle = info.m_sCalendarTitle.substring(0, 8) + "...";

                String strPaper = " (" + GlobalConst.PAPER_NAMES[info.m_nPaper] + ")";
                String strPeriod = "";

                // S8 calendars show a start-to-end period, and the opening bracket of the paper
                // text is closed by strPeriod.
                if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8"))
                {
                    strPaper = " (" + GlobalConst.PAPER_NAMES[info.m_nPaper] + " / ";

                    // 시작월부터 마지막 월까지의 기간
                    int calendarInc = GlobalFunction.getNewCalendarInc(info.m_nProductType);
                    // The month count is the pages minus 2, divided by the pages per month. endIdx
                    // is the zero-based index of the last month. For example, start month 11 with
                    // 26 pages and 2 pages per month gives 12 months, endIdx 21, end month 10 and
                    // end year one more than the start year.
                    int monthCnt = (info.m_nPageCnt - 2) / calendarInc;
                    int endIdx = info.m_nStartMonth + monthCnt - 1 - 1;
                    int endMonth = endIdx % 12 + 1;
                    int endYear = info.m_nStartYear + endIdx / 12;

                    strPeriod = String.format("%d년 %d월 ~ %d년 %d월)", info.m_nStartYear, info.m_nStartMonth, endYear, endMonth);
                }

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strTitle);
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getCalendarName(info.m_nProductType) + strPaper + strPeriod);

                TextView txtPriceValue = (TextView)orderItem.findViewById(R.id.txtPriceValue);

                // S8 calendars take their stored discount price as the cart price, and that price
                // is written back to the shared CartInfo.
                if(info.m_nProductVersion != null && info.m_nProductVersion.equals("S8"))
                    cartInfo.price = info.m_nDiscountPrice;

                txtPriceValue.setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  디카북
            else if(cartInfo.type == 10)
            {
                // Photo-print books (type 10) follow the same lookup, thumbnail and title steps as
                // the other books.
                DicaBookInfo info = dbAdapter.getDicaBookInfo(cartInfo.photobookidx);
                if(info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                // Non-square books get padding when the thumbnail decodes. Square books set
                // whatever the decode returned.
                if(!GlobalFunction.isDicaBookSquare(info.m_nProductType))
                {
                    if(bitmap != null) {
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0,0,10,0);
                    }
                }
                else
                    ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                String strTitle = "";
                for(String str : info.m_sTitle.split("/n"))
                    strTitle += str;

                if(info.m_sTitle.length() > 8)
                    strTitle = info.m_sTitle.substring(0, 8) + "...";

                // Simple books and pro books replace the title with a fixed product name.
                if(GlobalFunction.isSimpleBook(info.m_nProductType))
                    strTitle = "심플북";

                if(GlobalFunction.isProBook(info.m_nProductType))
                    strTitle = "프로포토북";

                String strPaper = GlobalConst.PAPER_NAMES[info.m_nPaper];

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strTitle);

                // Type H books with m_nVersion 1 use the soft cover label and other versions use
                // the hard one. Type S books split into simple books with a stand and soft covers.
                // Any other type gets the leather or fabric label.
                if(GlobalFunction.getDicaBookType(info.m_nProductType).equals("H"))
                {
                    if(info.m_nVersion == 1)
                        ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getDicaBookSize(info.m_nProductType) + " 소프트커버 인화포토북 (" + info.m_nPageCnt + "P)");
                    else
                        ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getDicaBookSize(info.m_nProductType) + " 하드커버 인화포토북 (" + info.m_nPageCnt + "P)");
                }
                else if(GlobalFunction.getDicaBookType(info.m_nProductType).equals("S"))
                {
                    if(GlobalFunction.isSimpleBook(info.m_nProductType))
                        ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getSimpleBookSizeForDisplay(info.m_nProductType) + " / 거치대");
                    else
                        ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getDicaBookSize(info.m_nProductType) + " 소프트커버 인화포토북 (" + info.m_nPageCnt + "P)");
                }
                else
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getDicaBookSize(info.m_nProductType) + " 레더/패브릭 인화포토북 (" + info.m_nPageCnt + "P)");

                // Pro books replace the description with their leather details. A copper position
                // of 2 is labelled bottom right, and any other value is labelled center.
                if(GlobalFunction.isProBook(info.m_nProductType))
                {
                    String strPos = info.m_sLeatherCopper_Pos.equals("2") ? "우측하단" : "중앙";
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(GlobalFunction.getDicaBookSize(info.m_nProductType) + " / 레더 / " + info.m_sLeatherName + " / " + info.m_sLeatherCopper_Name + " / " + strPos + "/ " + info.m_sLeatherTooling_Name + " / " + info.m_nPageCnt + "p");
                }

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            /////////////////////////액자
            else if(cartInfo.type == 13)
            {
                // Acrylic-style frames (type 13) are looked up by cart idx, and the stored price
                // replaces cartInfo.price.
                NewPhotoFrameInfo photoframeinfo = dbAdapter.getPhotoFrameCartInfo(cartInfo.idx);
                cartInfo.price = photoframeinfo.m_nPrice;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoFrameSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);


                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(GlobalFunction.getPhotoFrameName(photoframeinfo.m_nProductType) + "액자");

                String strDeliveryMethod = photoframeinfo.m_sSize;
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ///////캔버스(폼프레임)
            else if(cartInfo.type == 20)
            {
                // Canvas frames (type 20) take their price from the stored canvas record and show
                // size and design name.
                CanvasFrameInfo canvasframeinfo = dbAdapter.getCanvasFrameCartInfo(cartInfo.idx);
                cartInfo.price = canvasframeinfo.m_nPrice;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getCanvasFrameSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);


                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("캔버스 액자");

                String strDeliveryMethod = canvasframeinfo.m_BookSize + " / "+canvasframeinfo.m_Design.name;
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////대형인화
            else if(cartInfo.type == 23)
            {
                // Large prints (type 23) take their price from storage. The description joins
                // size, paper name and the name that BigPrintServerXML resolves from size, paper,
                // direction and option.
                BigPrintInfo bigframeinfo = dbAdapter.getBigPrintCartInfo(cartInfo.idx);
                cartInfo.price = bigframeinfo.price;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getBigPrintSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("대형출력" + " - "+bigframeinfo.m_Design.name);

                String strDeliveryMethod = GlobalFunction.getBigPrintSizeStr(bigframeinfo.size)+ " / "+GlobalFunction.getBigPrintPaperName(bigframeinfo.option)+" / "+ BigPrintServerXML.getName(GlobalFunction.getBigPrintSizeStr(bigframeinfo.size), GlobalFunction.getBigPrintPaper(bigframeinfo.option), bigframeinfo.direction,bigframeinfo.option, this);
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////알루미늄
            else if(cartInfo.type == 24)
            {
                // Aluminum frames (type 24) take their price from storage. A type other than frame
                // gets a mat suffix.
                AluminumFrameInfo aluminumframeinfo = dbAdapter.getAluminumCartInfo(cartInfo.idx);
                cartInfo.price = aluminumframeinfo.price;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getAluminumSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("알루미늄액자");

                if(aluminumframeinfo.type.equals("frame")) {
                    String strDeliveryMethod = aluminumframeinfo.size+ " / "+AluminumFrameServerXML.getName(aluminumframeinfo.size, aluminumframeinfo.type, aluminumframeinfo.direction,aluminumframeinfo.option, this);
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                } else {
                    String strDeliveryMethod = aluminumframeinfo.size+ " / "+AluminumFrameServerXML.getName(aluminumframeinfo.size, aluminumframeinfo.type, aluminumframeinfo.direction,aluminumframeinfo.option, this)+" / 매트";
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);

                }
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////마스크
            else if(cartInfo.type == 29)
            {
                // Mask items (type 29) keep their cart price and show the display, direction,
                // color and size names from storage.
                MaskInfo statueframeinfo = dbAdapter.getMaskCartInfo(cartInfo.idx);

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMaskSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(statueframeinfo.display_info);

                String strDeliveryMethod = statueframeinfo.direction_name+ " / "+statueframeinfo.color_name+ " / "+statueframeinfo.book_size_name;
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////원목사선액자
            else if(cartInfo.type == 28)
            {
                // Wood diagonal frames (type 28) take their price from storage. A type other than
                // frame gets a mat suffix.
                DiagonalFrameInfo statueframeinfo = dbAdapter.getDiagonalCartInfo(cartInfo.idx);
                cartInfo.price = statueframeinfo.price;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getDiagonalSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("원목사선액자");

                if(statueframeinfo.type.equals("frame")) {
                    String strDeliveryMethod = statueframeinfo.size;
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                } else {
                    String strDeliveryMethod = statueframeinfo.size+" / "+"매트";
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                }
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////인화 액자
            else if(cartInfo.type == 2)
            {
                // Print frames (type 2) read their frame details from the CartInfo itself. A frame
                // type of 0 is a plain frame and anything else is a mat frame.
                PhotoFrameInfo frameInfo = cartInfo.getPhotoFrameInfo();
                if(frameInfo == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "printframe_" + String.valueOf(cartInfo.idx)), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(frameInfo.size + " inch");

                String strDeliveryMethod = (cartInfo.m_nFrameType == 0 ? "일반" : "매트") + "액자 > " + frameInfo.name;
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////폰케이스(ProductInfo)
            else if(cartInfo.type == 3)
            {
                // 폰케이스정보.
                PhoneCaseInfo phoneCaseInfo = cartInfo.getPhoneCaseInfo();
                // 휴대폰 정보.
                PhoneInfo phoneInfo = cartInfo.getPhoneInfo(this);
                // 케이스 종류 정보.
                CaseInfo caseInfo= cartInfo.getCaseInfo(this);

                // The case, the phone and the case kind must all resolve, or the item is skipped.
                if(phoneCaseInfo == null || phoneInfo == null || caseInfo == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, "phonecase_" + String.valueOf(cartInfo.idx)), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("폰케이스");

                // Only the part of the phone name before the first bracket is shown. A phone type
                // of 1 is a hard case and anything else is a tough case.
                String[] strSize = phoneInfo.name.split("\\[");
                String strType = phoneInfo.type == 1 ? "하드케이스" : "터프케이스";
                String strDeliveryMethod = strSize[0] +" / "+strType;

                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strDeliveryMethod);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////카렌다
            else if(cartInfo.type == 4)
            {
                // Older calendars (type 4) use cover type 11 for the standard desk calendar with
                // right padding and 33 for the mini calendar with dp padding on all sides.
                CalendarInfo info = dbAdapter.getCalendarInfo(cartInfo.photobookidx);
                if(info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                // 11: 스탠다드 달력, 33: 미니 달력
                if(info.m_nCoverType == 11)
                {
                    if (bitmap != null){
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0,0,10,0);
                    }
                }
                else if(info.m_nCoverType == 33)
                {
                    if(bitmap != null)
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                }
                else
                    ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);


                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(info.m_sPhotoBookTitle);

                if(info.m_nCoverType == 11)
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("탁상용 스탠다드 달력");
                else if(info.m_nCoverType == 33) {
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("탁상용 미니 달력");
                    ((ImageView)orderItem.findViewById(R.id.imgBookPhoto)).setPadding(GlobalFunction.dip2px(this, 15), GlobalFunction.dip2px(this, 15), GlobalFunction.dip2px(this, 25), GlobalFunction.dip2px(this, 15));
                }

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////분할 사진인화, 증명사진인화, 지갑사진인화
            else if(cartInfo.type == 5)
            {
                // Split, ID and wallet prints (type 5). A missing record or a kind of -1 skips the
                // item, kinds 0 to 4 are described below, and any other kind is skipped at the
                // final else.
                PrintProductCartInfo info = dbAdapter.getPrintProductCartInfo(cartInfo.idx);
                if (info == null || info.m_nProductKind == -1)
                    continue;

                String strType = "분할사진인화";
                String strPrice = "";
                String strDeliveryMethod = "";

                if(info.m_nProductKind == 0){
                    strType = "증명사진인화";
                    strPrice = info.xmlInfo.getName()+"";
                }else if(info.m_nProductKind == 1){
                    strType = "지갑사진인화";
                    strPrice = info.xmlInfo.getName()+"";
                }else if(info.m_nProductKind == 2){
                    // Kinds 2 and 3 put a size or style name before the XML name, and unknown
                    // product types leave that part empty.
                    strType = "폴라로이드사진인화";
                    if(info.m_nProductType ==0)
                        strDeliveryMethod += ""+"오리지널";
                    else if(info.m_nProductType ==1)
                        strDeliveryMethod += ""+"미디엄";
                    else if(info.m_nProductType ==2)
                        strDeliveryMethod += ""+"와이드";
                    strPrice = strDeliveryMethod + "/"+info.xmlInfo.getName();
                }else if(info.m_nProductKind == 3){
                    strType = "정사각형사진인화";
                    if(info.m_nProductType ==0)
                        strDeliveryMethod += ""+"4x4";
                    else if(info.m_nProductType ==1)
                        strDeliveryMethod += ""+"5x5";
                    else if(info.m_nProductType ==2)
                        strDeliveryMethod += ""+"6x6";
                    else if(info.m_nProductType ==3)
                        strDeliveryMethod += ""+"11x11";
                    else if(info.m_nProductType ==4)
                        strDeliveryMethod += ""+"12x12";
                    strPrice = strDeliveryMethod + "/"+info.xmlInfo.getName();
                }
                else if(info.m_nProductKind ==4){
                    if(info.m_nProductType ==0)
                        strDeliveryMethod += ""+"미니";
                    else if(info.m_nProductType ==1)
                        strDeliveryMethod += ""+"오리지널";
                    else if(info.m_nProductType ==2)
                        strDeliveryMethod += ""+"라지";

                    strPrice = strDeliveryMethod + "/"+info.xmlInfo.getName();

                    // Kind 4 adds the frame name only when the frame has both an id and an image.
                    if(!info.xmlFrameInfo.getId().equals("") && !info.xmlFrameInfo.getImg().equals("")){
                        strPrice = strPrice + "/"+info.xmlFrameInfo.getName()+"액자";
                    }
                }
                else
                    continue;


                // Every handled kind ends with glossy or matte, plus a correction tag when
                // m_nBrightStatus is above 0.
                strPrice = strPrice + String.format("%s%s", "/", info.m_nPaperType == 1 ? "유광" : "무광");
                strPrice = strPrice + (info.m_nBrightStatus > 0 ? "/보정" : "");

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPrintProductSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strType);
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strPrice);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////메탈프레임
            else if(cartInfo.type == 6)
            {
                // Metal frames (type 6) show the size from m_nSizeType and the XML design name.
                MetalFrameCartInfo info = dbAdapter.getMetalFrameCartInfo(cartInfo.idx);
                if (info == null)
                    continue;

                int size = info.m_nSizeType;

                String sizeStr = GlobalFunction.getMetalFrameSizeString(size);
                String strType = "메탈액자 " + sizeStr;
                String strName = info.xmlInfo.name;

                MetalFrameServerXML.getPriceInfoBySize(this, sizeStr);

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMetalFrameSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strType);
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strName);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////미니배너
            else if(cartInfo.type == 14)
            {
                XbannerPhotoInfo info = dbAdapter.getXbannerCartInfo(cartInfo.idx);
                if (info == null)
                    continue;

                // Mini banners with a design size of 6x13 or 6x12 are labelled small, and every
                // other size is labelled medium.
                String sType = "중형/";
                if(info.m_Design.book_size.equals("6x13") || info.m_Design.book_size.equals("6x12"))
                {
                    sType = "소형/";
                }

                String strName = sType + info.m_nPaperType + "/" + info.m_sOutput;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getXbannerSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("미니배너");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strName);

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            //////////////////인생컷
            else if(cartInfo.type == 19)
            {
                // Four-cut prints (type 19) get a 1-pixel black border on the thumbnail and show
                // design, paper and correction.
                FourCutInfo fourCutInfo = dbAdapter.getFourCutCartInfo(cartInfo.idx, this);
                if (fourCutInfo == null)
                    continue;

                String strType = fourCutInfo.m_Design.name + (fourCutInfo.m_nPaperType ==1 ? "/유광" : "/무광") + (fourCutInfo.m_nBrightStatus == 1 ? "/보정" : "");

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getFourCutSkinByCartIdx(cartInfo.idx), 512);
                bitmap = Utils.setColorBorderBitmap(bitmap, 1, Color.BLACK);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("인생컷");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strType);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////머그컵
            else if(cartInfo.type == 16)
            {
                // Mugs (type 16) and tumblers (type 22) show only the stored design name beside a
                // fixed title.
                MugCupInfo info = dbAdapter.getMugCupCartInfo(cartInfo.idx, this);
                if (info == null)
                    continue;

                String strName = info.m_Design.name;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getMugCupSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("포토머그컵");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strName);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////텀블러
            else if(cartInfo.type == 22)
            {
                TumblerInfo info = dbAdapter.getTumblerCartInfo(cartInfo.idx, this);
                if (info == null)
                    continue;

                String strName = info.m_Design.name;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getTumblerSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("텀블러");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strName);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////포토버튼
            else if(cartInfo.type == 15)
            {
                // Photo buttons show the first two characters of the design category code and the
                // option name from PHOTOBTN_OPTION_NAMES.
                PhotoBtnPhotoInfo info = dbAdapter.getPhotoBtnCartInfo(cartInfo.idx, this);
                if (info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoBtnSkinByCartIdx(cartInfo.idx), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("포토버튼");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(info.m_Design.category_code.substring(0, 2) + "/" + GlobalConst.PHOTOBTN_OPTION_NAMES[info.m_nOption]);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }

            ///////////////// 포토팩
            else if(cartInfo.type == 7 ||
                    cartInfo.type == 17)
            {
                // Photo packs (types 7 and 17) share this branch, and type 17 only changes the
                // title.
                PhotoPackCartInfo info = dbAdapter.getPhotoPackCartInfo(cartInfo.idx);
                if (info == null)
                    continue;
                // This local adapter shares the field's name, so inside this block dbAdapter
                // refers to the theme adapter. It is opened and closed just for the theme lookup,
                // and the field stays open for the rest of the loop.
                PhotoPackThemeDbAdapter dbAdapter = new PhotoPackThemeDbAdapter(this);
                dbAdapter.open();
                PhotoPackThemeInfo themeInfo = dbAdapter.getLocalPackTheme(info.theme_idx);
                dbAdapter.close();

                if (info == null)
                    continue;

                String datetime = info.sizeType;

                String coverType = info.coverType;

                String datetime_fin = "";

                String cart_type = "포토팩";

                if(cartInfo.type == 17)
                    cart_type = "아이첼린지 포토팩";

                // The size type is split on x. Equal halves, such as 5x5, are labelled square, and
                // unequal halves are labelled polaroid. A value without x adds no label.
                String[] datatime_split = datetime.split("x");

                if(datatime_split.length > 1) {
                    if(datatime_split[0].equals(datatime_split[1]))
                        datetime_fin += "스퀘어 ";
                    else
                        datetime_fin = "폴라로이드 ";
                }

                datetime_fin += " ("+themeInfo.name+")";

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0, 0, Utils.convertDipToPixels(this, 8), 0);


                Bitmap bitmap = Utils.getSafeDecodeBitmap(GlobalFunction.getPhotoPackSkinByCartIdx(cartInfo.idx), 512);
                bitmap = GlobalFunction.AddBorder(this, bitmap);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                ((TextView) orderItem.findViewById(R.id.txtTitle)).setText(cart_type);
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(datetime_fin);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  인스타그램북
            else if(cartInfo.type == 8)
            {
                // Instagram books (type 8) are looked up by photobookidx. Cover type 1 gets a
                // themed shadow and the hard cover description.
                InstagramBook info = dbAdapter.getInstagramBookInfo(cartInfo.photobookidx);
                if(info == null)
                    continue;

                if(info.m_nPhotoPageCnt - 24 > 0)
                {
                    int addPageCnt = (info.m_nPhotoPageCnt - 24) / 2;
                    GlobalFunction.getInstagramBookPagePrice(this, info.m_nCoverType);
                }

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                if(info.m_nCoverType == 1)
                {
                    if(bitmap != null) {
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(GlobalFunction.AddCoverShadow(this, bitmap, info.m_sThemeName));
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setPadding(0,0,10,0);
                    }
                }
                else
                    ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(info.m_sPhotoBookTitle);

                String strPaper = GlobalConst.PAPER_NAMES[info.m_nPrintPaperIdx];

                if(info.m_nCoverType == 1)
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("8×6 하드커버 (" + strPaper + "/" + info.m_nPhotoPageCnt + "p)");

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  출력상품
            else if(cartInfo.type == 18)
            {
                // Output products (type 18) use the output delegate path for their thumbnail.
                OutputInfo info = dbAdapter.getOutputInfo(cartInfo.photobookidx);
                if (info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png",
                        GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                // Pages are shown as sheets, which is half the page count. Items with m_bPet show
                // the full count and a waterproof prefix.
                int pageCnt = info.m_nPageCnt / 2;
                String auto = "";

                if (info.m_bPet) {

                    pageCnt = info.m_nPageCnt;
                    auto = "방수";
                }

                String bookType = GlobalFunction.getOutputProductText(info.m_nProductType);

                // The product code picks the title and description: slogan and postcard show the
                // sheet count, and poster does not. Product type 22 is a design ID photo, and
                // every other product gets the generic output title.
                if (GlobalFunction.getOutputProductCode(info.m_nProductType).equals("slogan")) {
                    auto += "종이슬로건";
                    ((TextView) orderItem.findViewById(R.id.txtBookType)).setText(bookType + "(" + pageCnt + "장)/" + info.m_Design.name);
                }
                else if (GlobalFunction.getOutputProductCode(info.m_nProductType).equals("poster")) {
                    auto += "포스터";
                    ((TextView) orderItem.findViewById(R.id.txtBookType)).setText(bookType + "/" +info.m_Design.name);
                }
                else if (GlobalFunction.getOutputProductCode(info.m_nProductType).equals("postcard")) {
                    auto += "포토엽서";
                    ((TextView) orderItem.findViewById(R.id.txtBookType)).setText(bookType + "(" + pageCnt + "장)/"  + info.m_Design.name);
                }
                else if (info.m_nProductType == 22) {

                    // For design ID photos, did is removed from the size text. The price is
                    // replaced with the discount price for that size, and any exception leaves the
                    // row as far as it was filled.
                    try {
                        String bookTitle = info.m_nPaper == 1 ? "유광" : "무광";
                        auto = "디자인 증명사진";
                        String q = info.m_nBrightStatus == 1 ? info.m_sBookSize.replaceAll("did", "")+" / "+bookTitle+" / 보정" : info.m_sBookSize.replaceAll("did", "")+" / "+bookTitle;

                        ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(q);

                        if (info.m_sBookSize != null && !info.m_sBookSize.equals(""))
                            cartInfo.price = (int)DesignIdServerXML.getPriceInfoBySize(this, info.m_sBookSize).getDisCountPrice();
                    } catch (Exception e) {
                    }
                }
                else {
                    auto += "출력";
                }

                ((TextView) orderItem.findViewById(R.id.txtTitle)).setText(auto);
                ((TextView) orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  스티커
            else if(cartInfo.type == 21)
            {
                // Stickers (type 21) of product types 9, 10, 11 and 13 load their thumbnail from
                // the newer delegate path.
                StickerProductInfo info = dbAdapter.getStickerInfo(cartInfo.photobookidx);
                if (info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap;
                if(info.m_nProductType != 9 && info.m_nProductType != 10 && info.m_nProductType != 13 && info.m_nProductType != 11)
                    bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.STICKER_DELEGATE_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);
                else
                    bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(GlobalFunction.getStickerName(info.m_nProductType));
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(info.m_nPageCnt + "매");

                // The page count text is the default. Type 12 shows its first design name and type
                // 13 shows its first category code in cm. Types 9, 10 and 11 show the tin case
                // size with silver for svr designs and white otherwise.
                if(info.m_nProductType != 9 && info.m_nProductType != 10 && info.m_nProductType != 11)
                {
                    if(info.m_nProductType == 12)
                    {
                        if(info.m_DesignList.size() > 0)
                            ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(info.m_DesignList.get(0).name);
                    }
                    else if(info.m_nProductType == 13 && info.m_DesignList.size() > 0)
                        ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(info.m_DesignList.get(0).category_code + "cm");
                }
                else
                {
                    String strSize = GlobalFunction.getStickerTincaseSizeName(info.m_nProductType) + " / ";
                    String strColor = info.m_DesignList.get(0).type.equals("svr") ? strSize + "실버" : strSize + "화이트";
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(strColor);
                }

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  네임스티커
            else if(cartInfo.type == 27)
            {
                // Name stickers show small for size 0 and medium otherwise, followed by the count
                // per page.
                NameStickerTemplate info = dbAdapter.getNameSticker(cartInfo.photobookidx);
                if (info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png",
                        GlobalConst.NAMESTICKER_DELEGATE_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("네임스티커");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText((info.m_nSize == 0 ? "소형 / " : "중형 / ") + info.getMaxCountPerPage() + "개");
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////  카드슬리브
            else if (cartInfo.type == 32)
            {
                // The name and pattern come from the first entry of the card sleeve product list,
                // not from this cart item. Only the thumbnail uses the item's photobookidx.
                DesignInfo cardSleeveInfo = CardSleeveServerXML.getProductList(this, false).get(0);
                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);
                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.CARDSLEEVE_DELEGATE_PATH_PREFIX, String.valueOf(cartInfo.photobookidx)), 512);
                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(cardSleeveInfo.name);
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(cardSleeveInfo.pattern);
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price  * (cartInfo.count)) + "원");
            }
            ////////////////   투명카드
            else if(cartInfo.type == 25)
            {
                // Transparent photo cards and photo cards show a fixed sheet count. Photo cards
                // add matte for paper 0 and glossy otherwise.
                TransPhotoCard photocardInfo = dbAdapter.getTransPhotoCard(cartInfo.photobookidx);
                if (photocardInfo == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png",
                        GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(photocardInfo.m_nBookNo)), 512);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("투명포토카드");

                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("17장");
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            ////////////////   포토카드
            else if(cartInfo.type == 26)
            {
                PhotoCard photocardInfo = dbAdapter.getPhotoCard(cartInfo.photobookidx);
                if (photocardInfo == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png",
                        GlobalConst.PHOTOCARD_DELEGATE_PATH_PREFIX, String.valueOf(photocardInfo.m_nBookNo)), 512);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("포토카드");
                if(photocardInfo.m_nPaper == 0)
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("17장 / 무광");
                else
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("17장 / 유광");


                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            //////////////// 롱포토 스티커
            else if(cartInfo.type == 30)
            {
                // Long photo stickers show their page count as sheets.
                LongStickerProductInfo productInfo = dbAdapter.getLongSticker(cartInfo.photobookidx);

                if (productInfo == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png",
                        GlobalConst.LONGSTICKER_DELEGATE_PATH_PREFIX, String.valueOf(productInfo.m_nBookNo)), 512);

                ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText("롱포토 스티커");
                ((TextView)orderItem.findViewById(R.id.txtBookType)).setText(productInfo.m_nPageCnt + "장");
                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }
            //////////////////////키즈곰곰북
            else if(cartInfo.type == 11){
                // Kids books use product type 1 for the hard cover with a square shadow and 2 for
                // the soft cover. Any other type gets no thumbnail and no description.
                KidsBookInfo info = dbAdapter.getKidsBookInfo(cartInfo.photobookidx);
                if(info == null)
                    continue;

                orderItem = inflater.inflate(R.layout.cart_payment_bookitem, null);

                Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(info.m_nBookNo)), 512);

                // 1: 하드커버, 2: 소프트커버
                if(info.m_nProductType == 1)
                {
                    if (bitmap != null){
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(GlobalFunction.Add88CoverShadow(this, bitmap, ""));
                    }
                }
                else if(info.m_nProductType == 2)
                {
                    if(bitmap != null)
                        ((ImageView) orderItem.findViewById(R.id.imgBookPhoto)).setImageBitmap(bitmap);
                }

                String strTitle = "";
                for(String str : info.m_sTitle.split("/n"))
                    strTitle += str;

                if(info.m_sTitle.length() > 8)
                    strTitle = info.m_sTitle.substring(0, 8) + "...";

                String strPaper = GlobalConst.PAPER_NAMES[info.m_nPaper];

                ((TextView)orderItem.findViewById(R.id.txtTitle)).setText(strTitle);

                if(info.m_nProductType == 1)
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("8x8하드커버 키즈곰곰북 ("+info.m_nPageCnt+"P)");
                else if(info.m_nProductType == 2)
                    ((TextView)orderItem.findViewById(R.id.txtBookType)).setText("8x8소프트커버 키즈곰곰북 ("+info.m_nPageCnt+"P)");

                ((TextView)orderItem.findViewById(R.id.txtPriceValue)).setText(String.format("%,d", cartInfo.price * (cartInfo.count)) + "원");
            }

            // 표시할 항목이 없는 상품 유형은 건너뜀
            if (orderItem == null)
                continue;

            // 쿠폰 적용 버튼
            ((TextView)orderItem.findViewById(R.id.txtApplyCoupon)).setTag(R.string.KEY_PARAM_1, i);
            ((TextView)orderItem.findViewById(R.id.txtApplyCoupon)).setTag(cartInfo);
            ((TextView)orderItem.findViewById(R.id.txtApplyCoupon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads the CartInfo and the position from the view's tags rather
                    // than capturing loop variables.
                    CartInfo _cartInfo = (CartInfo)view.getTag();

                    int cartNo = (Integer)view.getTag(R.string.KEY_PARAM_1);

                    Intent couponIntent = new Intent(CartPaymentActivity.this, CouponApplyActivity.class);
                    // The cart list goes through a static field, while the position and the coupon
                    // list go as extras, the list through the Serializable overload.
                    CouponApplyActivity.cartInfosrtList = mOrderInfo.cartList;
                    couponIntent.putExtra("CartNo", cartNo);
                    couponIntent.putExtra("CouponList", mCouponList);
                    startActivityForResult(couponIntent, REQ_CODE_COUPON_APPLY);
                }
            });

            // Only items that reached this point are added, so the row order follows cart order
            // with skipped items left out.
            mLayoutOrderList.addView(orderItem);
        }

        // Closing here pairs with the open at the start. Each branch ends by continuing or falling
        // through to the loop's end, so the close is reached once the loop finishes.
        dbAdapter.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the coupon screen's choice. CartNo is the cart position taken from the button
        // tag, a negative CouponNo removes the item's coupon, and a non-negative OldCouponNo
        // releases that coupon by setting its selCartId to -1, which calcCouponPrice skips.
        if (requestCode == REQ_CODE_COUPON_APPLY) {
            if (resultCode == RESULT_OK) {
                int cartNo = data.getIntExtra("CartNo", 0);
                int couponNo = data.getIntExtra("CouponNo", 0);
                int oldcouponNo = data.getIntExtra("OldCouponNo", 0);

                if(oldcouponNo >= 0)mCouponList.get(oldcouponNo).selCartId = -1;

                if(couponNo < 0)
                    mOrderInfo.cartList.get(cartNo).mCouponUid = 0;
                else {
                    // The item and the coupon are linked both ways. The item stores the coupon
                    // uid, and the coupon stores the item's idx, which is what calcCouponPrice
                    // follows.
                    mOrderInfo.cartList.get(cartNo).mCouponUid = mCouponList.get(couponNo).uid;
                    mCouponList.get(couponNo).selCartId = mOrderInfo.cartList.get(cartNo).idx;
                }

                // Reprices everything and then reruns the delivery lookup. That lookup sends the
                // new total as settlement_price and redraws the rows.
                calcCouponPrice();

                new TaskLoadDeliveryInfo().execute();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Going back starts the delivery input screen with the same order and details and finishes
        // this screen without a transition animation.
        Intent intent = new Intent(this, DeliveryInfoInputActivity.class);
        DeliveryInfoInputActivity.orderInfo = mOrderInfo;
        intent.putExtra("OrderMemberInfo", mOrderMemberInfo);
        intent.putExtra("DeliveryInfo", mDeliveryInfo);
        startActivity(intent);

        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            // The guide dialog only displays the limits and fees read from the delivery policy.
            case R.id.imageDeliveryHelp:    // 물음표 버튼
                DeliveryGuideDlg dlg = new DeliveryGuideDlg(this);
                dlg.epostOrderLimitPrice = epostOrderLimitPrice;
                dlg.epostDeliveryPrice = epostDeliveryPrice;
                dlg.lightningOrderLimitPrice = lightningOrderLimitPrice;
                dlg.lightningDuration = lightningDuration;
                dlg.show();
                break;
            case R.id.imageParcel:
            case R.id.txtParcel:
                // Parcel delivery is method 1, and choosing it clears the lightning confirmation.
                mOrderInfo.deliverymethod = 1;
                isCheckLightning = false;
                setDeliveryType();
                break;
            case R.id.imageLightning:
            case R.id.txtLightning:
                // Lightning (method 11) is selected at once and then reconsidered when the dialog
                // closes. A status of 2 reverts to parcel, and any other status keeps lightning
                // and marks it confirmed.
                mOrderInfo.deliverymethod = 11;

                DeliveryDlg deliveryDlg = new DeliveryDlg(this, lightningMsg);
                deliveryDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(deliveryStatus == 2){

                            //UI에서 번개 막기
                            mOrderInfo.deliverymethod = 1;
                            isCheckLightning = false;
                        } else {
                            mOrderInfo.deliverymethod = 11;
                            isCheckLightning = true;
                        }

                        setDeliveryType();
                    }
                });
                deliveryDlg.show();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInputDelivery:
            case R.id.btnNext: {
                // A value of -1 means no delivery method has been chosen yet, and the user stays
                // on this screen.
                if (mOrderInfo.deliverymethod == -1) {
                    Toast.makeText(this, "배송방법을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                for (CartInfo info : mOrderInfo.cartList) {
                    // Phone cases whose size is Note9s must have a coupon before the order can
                    // continue.
                    if (info.type == 3 && info.getPhoneCaseInfo().phoneSize.equals("Note9s") && info.mCouponUid == 0) {
                        Toast.makeText(this, "갤럭시노트9 폰케이스에 쿠폰을 적용해 주십시오.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Without a matching delivery event, the stored event delivery price and info are
                // cleared so they are not carried into payment.
                if (!isDeliveryEvent) {
                    Utils.savePref(this, "settlement_delivery_price", "");
                    Utils.savePref(this, "settlement_delivery_info", "");
                }

                // The order goes on through PayMethodActivity's static field, along with the
                // member and delivery details and the latest coupon response.
                Intent intent = new Intent(this, PayMethodActivity.class);
                PayMethodActivity.orderInfo = mOrderInfo;
                intent.putExtra("OrderMemberInfo", mOrderMemberInfo);
                intent.putExtra("DeliveryInfo", mDeliveryInfo);
                intent.putExtra("Result", mVitaminCouponResult); // 쿠폰 조회 결과를 넘겨야 함.
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0);
                break;
            }
        }
    }

    /**
     * Sums the price-event discount for one print item and uses up each event's remaining quota,
     * tmpLimitCount. For a matching size it discounts the smaller of the quota and the extra
     * count, at unit price minus the event's discountPrice. Quotas are shared, so items earlier in
     * cartList use them first. For example, a quota of 50 against two items with 30 extra each
     * discounts 30 sheets and then 20.
     */
    public int getDiscountPrice(CartInfo info) {
        int price = 0;
        int cnt = 0;

        for (int i = 0; i < eventXml.mDiscountEvent.priceEventList.size(); i ++) {
            // An entry with a quota of 0 is used up and skipped, and the size must match exactly.
            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("3x4") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {

                // When the quota exceeds the extra prints, all the extra prints are discounted and
                // the quota shrinks. Otherwise only the quota's worth is discounted and the quota
                // drops to 0.
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n34ExtraCount) {
                    cnt = info.m_n34ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                // The per-sheet discount is the unit print price minus discountPrice. For example,
                // a unit price of 200 with discountPrice 100 over 30 sheets adds 3,000.
                price += (GlobalFunction.getPrintPhotoPrice(this, 0) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            // 3x5 follows the same quota rule with price index 1.
            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("3x5") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n35ExtraCount) {
                    cnt = info.m_n35ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 1) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("D4") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_nD4ExtraCount) {
                    cnt = info.m_nD4ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 2) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("4x6") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n46ExtraCount) {
                    cnt = info.m_n46ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 3) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("5x7") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n57ExtraCount) {
                    cnt = info.m_n57ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 4) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("6x8") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n68ExtraCount) {
                    cnt = info.m_n68ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 5) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("8x10") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n810ExtraCount) {
                    cnt = info.m_n810ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 6) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            // A4 uses price index 10, matching calcCouponPrice.
            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("A4") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_nA4ExtraCount) {
                    cnt = info.m_nA4ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 10) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            // The sizes after A4 use indexes 7, 8 and 9, in the same order as calcCouponPrice.
            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("10x14") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n1014ExtraCount) {
                    cnt = info.m_n1014ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 7) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("11x14") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n1114ExtraCount) {
                    cnt = info.m_n1114ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 8) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }

            if (eventXml.mDiscountEvent.priceEventList.get(i).size.equals("12x17") &&
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount != 0) {
                if (eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount > info.m_n1217ExtraCount) {
                    cnt = info.m_n1217ExtraCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount - cnt;
                } else {
                    cnt = eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount;
                    eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = 0;
                }

                price += (GlobalFunction.getPrintPhotoPrice(this, 9) - eventXml.mDiscountEvent.priceEventList.get(i).discountPrice) * cnt;
            }
        }

        return price;
    }

    /**
     * Returns true when any delivery event fully matches the item. An event must pass four checks:
     * product type, size, cover and coupon use. A failed type, size or cover check moves on to the
     * next event. A failed coupon check leaves checkNum at 3, so that event does not match.
     */
    public boolean checkDeliveryEvent(CartInfo info) {
        int checkNum = 0;

        for (int i = 0; i < eventXml.mDiscountEvent.deliveryEventList.size(); i ++) {
            checkNum = 0;

            // An empty productType matches every item. A value containing ^ is a list of types,
            // and any other value must equal the item's book type.
            if (!eventXml.mDiscountEvent.deliveryEventList.get(i).productType.isEmpty()) {
                if (eventXml.mDiscountEvent.deliveryEventList.get(i).productType.contains("^")) {
                    boolean mChecked = false;

                    for (String str : eventXml.mDiscountEvent.deliveryEventList.get(i).productType.split("\\^")) {
                        if (str.equals(info.getBookType(this))) {
                            checkNum ++;
                            mChecked = true;
                            break;
                        }
                    }

                    if (!mChecked)
                        continue;
                } else {
                    if (eventXml.mDiscountEvent.deliveryEventList.get(i).productType.equals(info.getBookType(this)))
                        checkNum ++;
                    else
                        continue;
                }
            } else
                checkNum ++;

            // An empty size or cover on the event matches anything. Otherwise it must equal what
            // CartInfo resolves through dbAdapter.
            if (eventXml.mDiscountEvent.deliveryEventList.get(i).size.isEmpty() ||
                    eventXml.mDiscountEvent.deliveryEventList.get(i).size.equals(info.getSizeOfProduct(dbAdapter, this))) {
                checkNum ++;
            } else
                continue;


            if (eventXml.mDiscountEvent.deliveryEventList.get(i).cover.isEmpty() ||
                    eventXml.mDiscountEvent.deliveryEventList.get(i).cover.equals(info.getCoverOfProduct(dbAdapter))) {
                checkNum ++;
            } else
                continue;

            // A non-zero couponUse allows items that have coupons, while 0 requires the item to
            // have no coupon. For example, an event with couponUse 0 does not match an item with
            // coupon uid 5.
            if (eventXml.mDiscountEvent.deliveryEventList.get(i).couponUse != 0 ||
                    info.mCouponUid == 0) {
                checkNum ++;
            }

            if (checkNum == 4)
                return true;
        }

        return false;
    }

    /**
     * Asks the server for the delivery policy for this cart, total and address. It reads lightning
     * availability, limits and messages, then sets up the delivery choice and redraws the rows. If
     * the user had chosen lightning and the new check blocks it, the lightning dialog is shown
     * again.
     */
    private class TaskLoadDeliveryInfo extends AsyncTask<Void, Void, Void>
    {
        LoadingDialog loadingDlg;
        String mStrResult;

        @Override
        protected void onPreExecute()
        {
            loadingDlg = new LoadingDialog(CartPaymentActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // A cancelled task still draws the rows, but it skips the delivery setup.
            if(isCancelled()) {
                showOrderData();
                return;
            }

            loadingDlg.dismiss();

            // Both real newlines and literal backslash-n sequences become spaces, so the notice
            // fits on one line.
            if(!lightningDuration.isEmpty()) {
                lightningDuration = lightningDuration.replace("\n", " ");
                lightningDuration = lightningDuration.replace("\\n", " ");
                ((TextView)findViewById(R.id.txtLightningNotice)).setText(lightningDuration);
            }
            // br tags and carriage returns become newlines for the dialog text.
            if(lightningMsg != null && !lightningMsg.isEmpty()) {
                // <br>, \r 을 줄바꿈으로 변환
                lightningMsg = lightningMsg.replaceAll("<br>", "\n");
                lightningMsg = lightningMsg.replaceAll("\r", "\n");
            }

            // The delivery option is set up before the rows are drawn, so the radio state reflects
            // the newly read status.
            initDeliveryMethod();

            showOrderData();

            // This runs only when lightning had been confirmed and the new status is 2. Closing
            // the dialog then reverts to parcel through the same dismiss logic as onClick.
            if(isCheckLightning && deliveryStatus == 2)
            {
                DeliveryDlg deliveryDlg = new DeliveryDlg(CartPaymentActivity.this, lightningMsg);
                deliveryDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(deliveryStatus == 2)
                        {
                            mOrderInfo.deliverymethod = 1;
                            isCheckLightning = false;
                        }
                        else
                        {
                            mOrderInfo.deliverymethod = 11;
                            isCheckLightning = true;
                        }
                        setDeliveryType();
                    }
                });
                deliveryDlg.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

            // The settlement, region and postcode parameters below are added to the same identity
            // parameters that the other requests use.
            String strQuery = Utils.getServer(CartPaymentActivity.this) + "/api/delivery.class.s5.asp?mode=delivery_check";
            strQuery += "&user_id=" + Uri.encode(pref.getString("autologin_userid", ""));
            strQuery += "&sns_site=" + Uri.encode(pref.getString("user_sns_site", ""));
            strQuery += "&sns_id=" + Uri.encode(pref.getString("user_sns_id", ""));
            strQuery += "&sns_key=" + Uri.encode(pref.getString("user_sns_key", ""));
            strQuery += "&frkey=" + Uri.encode(pref.getString("friend_invitation", ""));

            String strBasketNo = "";

            // Basket numbers are joined with dashes in cart order. For example, three items give
            // 101-102-103.
            for(int i = 0; i < mOrderInfo.cartList.size(); i ++)
            {
                CartInfo cartInfo = mOrderInfo.cartList.get(i);
                if(strBasketNo.isEmpty())
                    strBasketNo = cartInfo.basket_no;
                else
                    strBasketNo += "-" + cartInfo.basket_no;
            }

            // The region flag is 1 only when the address starts with the two characters for Seoul.
            String strIsSeoul = "0";
            if(mDeliveryInfo != null) {
                if (mDeliveryInfo.address != null && mDeliveryInfo.address.substring(0,2).equals("서울"))
                    strIsSeoul = "1";
            }

            strQuery +="&basket_no=" + strBasketNo;
            // mTotalPrice here is the value from the most recent setTotalPrice, which includes
            // coupons, events and any delivery fee.
            strQuery += "&settlement_price=" + mTotalPrice;
            strQuery += "&seoul=" + strIsSeoul;   //true일 경우 1
            // The two postcode parts are sent joined without a separator.
            strQuery += "&post=" + mDeliveryInfo.post1 + mDeliveryInfo.post2;

            InputStream inputStream = null;
            try
            {
                inputStream = Utils.OpenHttpConnection(strQuery);
                if (inputStream != null) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // 외부 엔티티 처리 차단 (지원하지 않는 파서는 무시)
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    factory.setExpandEntityReferences(false);

                    DocumentBuilder db = factory.newDocumentBuilder();
                    Document doc = db.parse(inputStream);
                    // Only direct children of the root are scanned, and inside them only the named
                    // child elements. Whitespace text nodes are skipped by the ELEMENT_NODE
                    // checks.
                    NodeList rootList = doc.getDocumentElement().getChildNodes();

                    for (int i = 0; i < rootList.getLength(); i++) {
                        Node node = rootList.item(i);
                        Element e;
                        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("delivery_policy")) {
                            NodeList childList = rootList.item(i).getChildNodes();     //delivery_policy의 list

                            for (int j = 0; j < childList.getLength(); j++) {
                                Node childNode = childList.item(j);
                                if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("lightning_delivery_view")) {    //번개택배 노출 여부
                                    e = (Element) childNode;
                                    // A status of 0 hides the lightning option and 1 offers it. A
                                    // status of 2 is set only below, when lightning_policy blocks
                                    // lightning for this order.
                                    deliveryStatus = Integer.parseInt(e.getTextContent());

                                } else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("delivery_info")) {
                                    e = (Element) childNode;
                                    // The attributes are parsed with Integer.parseInt, and the
                                    // element's text becomes lightningDuration.
                                    epostOrderLimitPrice = Integer.parseInt(e.getAttribute("epost_order_limit_price"));
                                    epostDeliveryPrice = Integer.parseInt(e.getAttribute("epost_delivery_price"));
                                    lightningOrderLimitPrice = Integer.parseInt(e.getAttribute("lightning_order_limit_price"));
                                    lightningDuration = e.getTextContent();

                                } else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("lightning_delivery_msg")) {  //배송안내 메시지
                                    e = (Element) childNode;
                                    lightningMsg = e.getTextContent();

                                }
                            }

                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("lightning_policy")) {
                            NodeList childList = rootList.item(i).getChildNodes();     //lightning_policy의 list

                            for (int j = 0; j < childList.getLength(); j++) {
                                Node childNode = childList.item(j);
                                if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("check_info")) {
                                    e = (Element) childNode;
                                    // The downgrade compares against deliveryStatus, so it happens
                                    // only when delivery_policy came earlier in the document and
                                    // set status 1. setDeliveryType can be called from this worker
                                    // thread because it posts its view work with runOnUiThread.
                                    if(deliveryStatus == 1 && Integer.parseInt(e.getTextContent()) == 0)
                                    {
                                        deliveryStatus = 2;
                                        mOrderInfo.deliverymethod = 1;    //일반 택배로 지정
                                        setDeliveryType();
                                    }

                                } else if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals("check_msg")) {  //배송안내 메시지
                                    e = (Element) childNode;
                                    // An empty check_msg keeps the message read from
                                    // delivery_policy.
                                    if(!e.getTextContent().isEmpty())
                                        lightningMsg = e.getTextContent();
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether parsing succeeded or not, and any error from
                // closing it is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return null;
        }
    }

    /**
     * Status 0 hides the lightning choice and forces parcel delivery. Any other status shows it
     * and keeps the current method. The radio state is redrawn in both cases.
     */
    private void initDeliveryMethod()
    {
        if(deliveryStatus == 0)
        {
            findViewById(R.id.layoutLightning).setVisibility(View.GONE);
            mOrderInfo.deliverymethod = 1;
        }
        else
        {
            findViewById(R.id.layoutLightning).setVisibility(View.VISIBLE);
        }

        setDeliveryType();
    }

    /**
     * Redraws the two delivery radio buttons from mOrderInfo.deliverymethod on the UI thread, so
     * background code can call it. Method 1 selects parcel, 11 selects lightning, and any other
     * value clears both.
     */
    private void setDeliveryType(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1: 일반 택배, 11: 번개 배송
                if(mOrderInfo.deliverymethod == 1){

                    ((ImageView)findViewById(R.id.imageParcel)).setImageResource(R.drawable.radio_blue_btn_on);
                    ((ImageView)findViewById(R.id.imageLightning)).setImageResource(R.drawable.radio_blue_btn_off);
                    ((TextView)findViewById(R.id.txtParcel)).setTextColor(Color.parseColor("#000000"));
                    ((TextView)findViewById(R.id.txtLightning)).setTextColor(Color.parseColor("#999999"));
                }
                else if(mOrderInfo.deliverymethod == 11)
                {
                    ((ImageView)findViewById(R.id.imageParcel)).setImageResource(R.drawable.radio_blue_btn_off);
                    ((ImageView)findViewById(R.id.imageLightning)).setImageResource(R.drawable.radio_blue_btn_on);
                    ((TextView)findViewById(R.id.txtParcel)).setTextColor(Color.parseColor("#999999"));
                    ((TextView)findViewById(R.id.txtLightning)).setTextColor(Color.parseColor("#000000"));

                } else{
                    ((ImageView)findViewById(R.id.imageParcel)).setImageResource(R.drawable.radio_blue_btn_off);
                    ((TextView)findViewById(R.id.txtParcel)).setTextColor(Color.parseColor("#999999"));
                    ((ImageView)findViewById(R.id.imageLightning)).setImageResource(R.drawable.radio_blue_btn_off);
                    ((TextView)findViewById(R.id.txtLightning)).setTextColor(Color.parseColor("#999999"));
                    findViewById(R.id.txtLightningNotice).setVisibility(View.GONE);
                }

                // The notice visibility set in the branches above is overridden here. The notice
                // shows whenever duration text exists and some method has been chosen.
                if(!lightningDuration.isEmpty() && mOrderInfo.deliverymethod != -1)
                    findViewById(R.id.txtLightningNotice).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.txtLightningNotice).setVisibility(View.GONE);
            }
        });
    }
}
