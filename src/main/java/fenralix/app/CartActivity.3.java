package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryEvent;
import fenralix.app.data.EventXmlServer;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PriceEvent;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartDiscountDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.UploadDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * 장바구니 액티비티 클래스
 */
public class CartActivity extends BaseActivity implements View.OnClickListener{

    ArrayList<CartInfo> cartList;
    private static int MAX_ORDER_COUNT = 80;

    EventXmlServer eventXml;

    private int m_OrderType = 0; // 1: 선택 여부와 상관없이 업로드 가능한 모든 상품을 주문

    private String settlementDiscountInfo;
    private String settlementDiscountPrice;

    private String settlementDeliveryInfo;
    private String settlementDeliveryPrice;

    private DeliveryEvent appliedDeliveryEvent;

    private boolean isDeliveryEvent;

    private boolean isUpload = false;

    @Override
    public void onBackPressed() {

        GoMainHome();
    }

    /**
     * @brief 아래에 내용 표시해주는 함수
     */
    public void setTotalPrice() {
        /** 금액 단위 스트링 */
        String strUnit = "원";

        if (isFinishing()) return;

        String oldDiscountInfo = settlementDiscountInfo;

        // The settlement strings are cleared so this pass rebuilds them; the old discount info is
        // kept above for comparison.
        settlementDiscountInfo = settlementDiscountPrice = settlementDeliveryInfo = settlementDeliveryPrice ="";
        isDeliveryEvent = false;

        for (int i=0; i<eventXml.mDiscountEvent.priceEventList.size(); i++) {
            // Restore each event's working limit and clear its extra price so every recalculation
            // starts from the configured limits.
            eventXml.mDiscountEvent.priceEventList.get(i).tmpLimitCount = eventXml.mDiscountEvent.priceEventList.get(i).limitCount;
            eventXml.mDiscountEvent.priceEventList.get(i).extraPrice = 0;
        }

        /** 최종금액 */
        int nTotalPrice = 0;

        int totalDiscount = 0;
        int arithmeticLimit = 30000;
        int deliveryPrice = 3000;

        for (CartInfo cartInfo : cartList) {
            if (cartInfo.m_nCantUpload == 0 && (cartInfo.selected || m_OrderType==1)) {
                // Items of type 0 count their price once whatever their count; other types use
                // count × price, e.g. count 3 at 2,000 gives 6,000.
                nTotalPrice += (cartInfo.type==0) ? cartInfo.price : cartInfo.count * cartInfo.price;
                if (cartInfo.type==0) {
                    totalDiscount += getDiscountPrice(cartInfo);
                }
                if(isDeliveryEvent == false) {
                    isDeliveryEvent = checkDeliveryEvent(cartInfo);
                }
            }
        }

        // Stop here if the layout has no price view; no totals are shown and no pending upload
        // starts.
        if (findViewById(R.id.txtOrderPrice) == null) return;

        ((TextView)findViewById(R.id.txtOrderPrice)).setText(String.format("%,d",nTotalPrice)+strUnit);

        // A 3,000 fee is added only when the pre-discount total is positive, below 30,000, and no
        // item triggered a delivery event, e.g. 25,000 becomes 28,000.
        if (nTotalPrice < arithmeticLimit && nTotalPrice !=0 && !isDeliveryEvent) {
            nTotalPrice += deliveryPrice;
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("3,000원");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
        } else if(nTotalPrice >= arithmeticLimit) {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
        } else if(isDeliveryEvent) {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FFff0000"));
        }else {
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setText("무료");
            ((TextView)findViewById(R.id.txtDeliveryEvent)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtDeliveryPrice)).setTextColor(Color.parseColor("#FF2b2b2b"));
        }

        if (totalDiscount > 0) {
            ((TextView)findViewById(R.id.txtDiscountPrice)).setText(String.format("%,d",(totalDiscount * -1) )+strUnit);
            findViewById(R.id.layout_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_discount).setVisibility(View.GONE);
        }

        // The discount is subtracted after the free-delivery check, so 32,000 with a 5,000
        // discount shows 27,000 and still ships free.
        nTotalPrice -= totalDiscount;
        ((TextView)findViewById(R.id.txtTotalPrice)).setText(String.format("%,d",nTotalPrice)+strUnit);

        if (!settlementDiscountInfo.isEmpty()) {
            // The discount dialog shows only when this pass produced a longer discount info string
            // than the previous pass; otherwise a pending upload goes straight on.
            if (settlementDiscountInfo.length() > oldDiscountInfo.length()) {

                showDiscountDlg();
            } else if (isUpload) {
                DoUpload();
            }
        }else if (isUpload) {
            DoUpload();
        }

    }

    private void showDiscountDlg() {
        ArrayList<PriceEvent> priceEvents = new ArrayList<>();
        for (int i=0; i<eventXml.mDiscountEvent.priceEventList.size(); i++) {
            PriceEvent event =eventXml.mDiscountEvent.priceEventList.get(i);
            // Working limits were reset at the start of setTotalPrice, so a changed count marks an
            // event used in the latest calculation.
            if (event.tmpLimitCount != event.limitCount)
                priceEvents.add(event);
        }

        CartDiscountDlg cartDiscountDlg = new CartDiscountDlg(this, priceEvents, appliedDeliveryEvent);
        cartDiscountDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A pending upload resumes only after the discount dialog closes.
                if (isUpload) {
                    DoUpload();
                }
            }
        });
        cartDiscountDlg.show();
    }

    private void DoUpload() {
        // Clear the flag first, because the cancel path calls setTotalPrice, which would start the
        // upload again while the flag is set.
        isUpload = false;

        // Upload goes on only when isUSBMounted reports true; otherwise the user is alerted and
        // nothing is sent.
        if(!GlobalFunction.isUSBMounted(this))
        {
            ShowAlertDialog("내장메모리 연결을 해제하신후\n 사용해 주십시오.");
            return;
        }

        ConfirmDlg confirmDlg = new ConfirmDlg
                (this,"파일을 전송합니다. \n사용하시는 요금 종류에 따라 데이터 요금이 발생할수도 있습니다.");
        confirmDlg.show();
        confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                ConfirmDlg confirmDlg = (ConfirmDlg) dialogInterface;
                if(confirmDlg.mIsDirty) {
                    SharedPreferences fenralixPhoto = getSharedPreferences("fenralix_photo", 0);
                    final OrderInfo orderInfo = new OrderInfo();

                    DbAdapter dbAdapter = new DbAdapter(CartActivity.this);
                    dbAdapter.open();
                    dbAdapter.createOrderInfo(orderInfo, fenralixPhoto.getString("autologin_userid", ""));

                    for (CartInfo cartInfo : cartList) {
                        // This filter must match the one in setTotalPrice so the ordered items
                        // equal the items that were priced.
                        if (cartInfo.m_nCantUpload == 0 && (cartInfo.selected || m_OrderType == 1)) {
                            if (cartInfo.type == 0)
                                orderInfo.totalprice += cartInfo.price;
                            else
                                orderInfo.totalprice += cartInfo.count * cartInfo.price;
                            orderInfo.cartList.add(cartInfo);

                            dbAdapter.addCartToOrder(cartInfo, orderInfo, fenralixPhoto.getString("autologin_userid", ""));
                        }
                    }
                    dbAdapter.close();

                    UploadDlg uploadDlg = new UploadDlg(CartActivity.this);
                    uploadDlg.mOrderInfo = orderInfo;
                    uploadDlg.mUserId = fenralixPhoto.getString("autologin_userid", "");
                    uploadDlg.show();
                    uploadDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            UploadDlg uploadDlg = (UploadDlg) dialogInterface;
                            if(uploadDlg.mIsDirty) {
                                Utils.savePref(CartActivity.this, "settlement_discount_price", settlementDiscountPrice);
                                Utils.savePref(CartActivity.this, "settlement_discount_info", settlementDiscountInfo);

                                Utils.savePref(CartActivity.this, "settlement_delivery_price", settlementDeliveryPrice);
                                Utils.savePref(CartActivity.this, "settlement_delivery_info", settlementDeliveryInfo);
                                Intent intent = new Intent(CartActivity.this, PaymentActivity.class);
                                String url = Utils.getServer(CartActivity.this) + "/service_s7/payment/order_payment.v1.asp";
                                url += "?basket_no=";

                                for (int i=0; i<uploadDlg.mOrderInfo.cartList.size(); i++) {
                                    url += uploadDlg.mOrderInfo.cartList.get(i).basket_no +",";
                                }
                                // Drop the trailing comma, e.g. "11,12," becomes "11,12".
                                url = url.substring(0, url.length() - 1);

                                SharedPreferences fenralixPhoto = getSharedPreferences("fenralix_photo", 0);

                                url += "&user_id="+fenralixPhoto.getString("autologin_userid","");
                                url += "&sns_site="+fenralixPhoto.getString("user_sns_site","");
                                url += "&sns_id="+fenralixPhoto.getString("user_sns_id","");
                                url += "&sns_key="+fenralixPhoto.getString("user_sns_key","");

                                intent.putExtra("loadUrl", url);
                                intent.putExtra("isFromCart", true);

                                startActivity(intent);
                                // The order is handed to PaymentActivity through a static field
                                // rather than the intent.
                                PaymentActivity.orderInfo = orderInfo;
                                overridePendingTransition(0, 0);
                                finish();
                            }else if(uploadDlg.mIsEdit) {
                                final CartInfo cartInfo = uploadDlg.currentCartInfo;
                                Handler handler = new Handler();
                                // Editing opens 500 ms after the upload dialog closes, not
                                // immediately.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gotoEdit(cartInfo);
                                    }
                                },500);
                            }
                            // The cart is reloaded after every close of the upload dialog, on all
                            // branches.
                            ShowCartData();
                        }
                    });
                } else {
                    // On cancel, go back to ordering selected items only and refresh the totals.
                    m_OrderType = 0;
                    setTotalPrice();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 3:
                    boolean isSelected = false;
                    int totalSelected = 0;
                    for (CartInfo cartInfo : cartList) {
                        if (cartInfo.m_nCantUpload == 0 && (cartInfo.selected || m_OrderType == 1)) {
                            totalSelected ++;
                            isSelected = true;
                        }
                    }
                    if (!isSelected) {
                        AlertDlg alertDlg = new AlertDlg(CartActivity.this,"주문하실 상품을 선택해 주십시오.");
                        alertDlg.show();
                        return;
                    }

                    // Up to 80 eligible items may be ordered; 81 or more shows the limit dialog.
                    if (totalSelected > MAX_ORDER_COUNT) {
                        showCountExceedDlg();
                        return;
                    }

                    // When the extra_event preference is set, events are reloaded first instead of
                    // uploading directly.
                    if (Utils.readBoolPref(this,"extra_event")) {
                        TaskInitEvent taskInitEvent = new TaskInitEvent();
                        taskInitEvent.fromLogin = true;
                        taskInitEvent.execute();
                    }
                    else
                        DoUpload();
                    break;
            }
        }
    }

}
