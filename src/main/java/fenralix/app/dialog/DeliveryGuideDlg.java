/*
 * Shows a delivery-information dialog with two tabs, built from fixed text plus the prices and
 * duration string the caller puts in the public fields. onCreate fills every text view once from
 * those fields. The tab state in kind decides which of two content layouts is visible. Tapping a
 * tab label sets kind and calls setKindOption, and tapping the detail layout opens WebViewActivity
 * on a server page.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.utils.Utils;

public class DeliveryGuideDlg extends Dialog implements View.OnClickListener {
    Context mContext;
    /**
     * 0 selects the first tab (txtKind1 and layoutKind1) and any other value the second; the
     * dialog starts on the first.
     */
    int kind = 0;
    /**
     * These public values are read only in onCreate, which runs when the dialog is first shown, so
     * they must be assigned before show(); changing them later does not update the text.
     */
    public int epostOrderLimitPrice = 0;
    public int epostDeliveryPrice = 0;
    public int lightningOrderLimitPrice = 0;
    /**
     * When this has text, it fills txtLightning6 and its row is shown; when empty, that row is
     * hidden.
     */
    public String lightningDuration = "";

    public DeliveryGuideDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, since window features cannot
        // be requested after content is set; the transparent background lets the layout's own
        // shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_delivery_guide);

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog itself handles these three clicks in onClick, switching on the view id.
        findViewById(R.id.txtKind1).setOnClickListener(this);
        findViewById(R.id.detailViewLayout).setOnClickListener(this);
        findViewById(R.id.txtKind2).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtParcel)).setText("택배로 배송됩니다.");
        ((TextView) findViewById(R.id.txtParcel1)).setText("실 결제금액 " + String.format("%,d", epostOrderLimitPrice) + "원 이상인 경우 무료배송이 적용됩니다.");

        // Both branches write the same five lines, with the price grouped by "%,d" (30000 shows as
        // "30,000" in a comma locale); only the extra duration row differs.
        if (lightningDuration.equals("")) {
            ((TextView) findViewById(R.id.txtLightning)).setText("번개배송은 예시포토만의 특송 서비스로 별도의 비용을 받지 않고 좀 더 빠르게 배송해 드리고 있습니다.");
            ((TextView) findViewById(R.id.txtLightning1)).setText("일반 사진인화, 꼼꼼한 사진인화, 포토북 상품에 한하여 서울 전체, 수원/부천/인천 일부 & 실 결제금액" + String.format("%,d", lightningOrderLimitPrice) + "원 이상인 경우 무료 번개배송을 선택하실 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning2)).setText("주문 시 \"번개배송\"을 선택한 경우에만 제공됩니다");
            ((TextView) findViewById(R.id.txtLightning3)).setText("1일 배송 가능 물량이 한정되어 있는 관계로 주문량에 따라 번개배송을 선택하지 못할 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning4)).setText("당일 오전 9시 전까지 번개배송 신청 시 당일 수령이 가능하며, 9시 이후 주문은 그 다음날 받으실 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning5)).setText("무통장입금 결제의 경우 입금 확인 시간에 따라 번개배송 발송 일자가 달라질 수 있습니다.");
            ((LinearLayout) findViewById(R.id.layoutLightning6)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtLightning)).setText("번개배송은 예시포토만의 특송 서비스로 별도의 비용을 받지 않고 좀 더 빠르게 배송해 드리고 있습니다.");
            ((TextView) findViewById(R.id.txtLightning1)).setText("일반 사진인화, 꼼꼼한 사진인화, 포토북 상품에 한하여 서울 전체, 수원/부천/인천 일부 & 실 결제금액" + String.format("%,d", lightningOrderLimitPrice) + "원 이상인 경우 무료 번개배송을 선택하실 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning2)).setText("주문 시 \"번개배송\"을 선택한 경우에만 제공됩니다");
            ((TextView) findViewById(R.id.txtLightning3)).setText("1일 배송 가능 물량이 한정되어 있는 관계로 주문량에 따라 번개배송을 선택하지 못할 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning4)).setText("당일 오전 9시 전까지 번개배송 신청 시 당일 수령이 가능하며, 9시 이후 주문은 그 다음날 받으실 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning5)).setText("무통장입금 결제의 경우 입금 확인 시간에 따라 번개배송 발송 일자가 달라질 수 있습니다.");
            ((TextView) findViewById(R.id.txtLightning6)).setText(lightningDuration);
            ((LinearLayout) findViewById(R.id.layoutLightning6)).setVisibility(View.VISIBLE);
        }

        // Applies the initial tab state so labels and layouts match kind before the dialog
        // appears.
        setKindOption();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.txtKind1:
                kind = 0;
                setKindOption();
                break;
            case R.id.detailViewLayout:
                // Builds the page URL from the configured server base and passes it with a title;
                // the dialog is not dismissed, so it remains behind the new activity.
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("TITLE", "번개배송");
                i.putExtra("URL", Utils.getServer(getContext()) + "/event/quick_delivery/quick_delivery.asp");
                getContext().startActivity(i);
                break;
            case R.id.txtKind2:
                kind = 1;
                setKindOption();
                break;
        }
    }

    /**
     * The selected label gets underlined HTML text and the highlight color, the other plain grey
     * text, and exactly one of layoutKind1 or layoutKind2 is visible.
     */
    private void setKindOption() {
        if (kind == 0) {
            ((TextView) findViewById(R.id.txtKind1)).setText(Html.fromHtml("<u>국내 배송</u>"));
            ((TextView) findViewById(R.id.txtKind2)).setText("해외 배송");

            ((TextView) findViewById(R.id.txtKind1)).setTextColor(Color.parseColor("#2DC0F9"));
            ((TextView) findViewById(R.id.txtKind2)).setTextColor(Color.parseColor("#808080"));

            findViewById(R.id.layoutKind1).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutKind2).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtKind1)).setText("국내 배송");
            ((TextView) findViewById(R.id.txtKind2)).setText(Html.fromHtml("<u>해외 배송</u>"));

            ((TextView) findViewById(R.id.txtKind1)).setTextColor(Color.parseColor("#808080"));
            ((TextView) findViewById(R.id.txtKind2)).setTextColor(Color.parseColor("#2DC0F9"));

            findViewById(R.id.layoutKind1).setVisibility(View.GONE);
            findViewById(R.id.layoutKind2).setVisibility(View.VISIBLE);
        }
    }
}
