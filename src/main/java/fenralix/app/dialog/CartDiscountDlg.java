/*
 * Lists discount events applied to the cart in a read-only popup. Each `PriceEvent` adds a row
 * with struck-through original and discounted totals. An event with a nonzero `tmpLimitCount` also
 * adds a row to the unapplied section and reveals it. An optional `DeliveryEvent` adds a fixed
 * shipping row whose label comes from `type2name`. The only action is OK, which closes the dialog.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.DeliveryEvent;
import fenralix.app.data.PriceEvent;

public class CartDiscountDlg extends Dialog {

    Context mContext;
    private ArrayList<PriceEvent> eventList;
    private DeliveryEvent deliveryEvent = null;

    public CartDiscountDlg() {
        super(null);
    }

    /**
     * `eventList` must not be null, since `onCreate` iterates it. `deliveryEvent` may be null to
     * omit the shipping row.
     */
    public CartDiscountDlg(Context context, ArrayList<PriceEvent> eventList, DeliveryEvent deliveryEvent) {
        super(context);
        mContext = context;
        this.eventList = eventList;
        this.deliveryEvent = deliveryEvent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_cart_discount);

        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Groups thousands with commas, for example 12000 becomes "12,000".
        DecimalFormat df = new DecimalFormat("#,##0");
        // The unapplied section starts in whatever visibility the layout gives it, and is only
        // ever made visible here.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutUnapplied);
        LinearLayout appliedList = (LinearLayout) findViewById(R.id.layoutAppliedList);
        LinearLayout unappliedList = (LinearLayout) findViewById(R.id.layoutUnappliedList);

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        for(int i=0; i<eventList.size(); ++i) {
            view = vi.inflate(R.layout.cart_discount_item, null);
            PriceEvent priceEvent = eventList.get(i);
            ((TextView)view.findViewById(R.id.txtType)).setText("사진인화");
            ((TextView)view.findViewById(R.id.txtSize)).setText(priceEvent.size);
            ((TextView)view.findViewById(R.id.txtOriginalPrice)).setText(df.format(priceEvent.originalPrice * (priceEvent.limitCount - priceEvent.tmpLimitCount) + priceEvent.extraPrice) + "원");
            ((TextView)view.findViewById(R.id.txtOriginalPrice)).setPaintFlags(((TextView)view.findViewById(R.id.txtOriginalPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView)view.findViewById(R.id.txtDiscountPrice)).setText(df.format(priceEvent.discountPrice * (priceEvent.limitCount - priceEvent.tmpLimitCount) + priceEvent.extraPrice) + "원");
            appliedList.addView(view);

            // 할인 초과
            if(priceEvent.tmpLimitCount != 0) {
                layout.setVisibility(View.VISIBLE);

                view = vi.inflate(R.layout.cart_discount_item, null);
                ((TextView)view.findViewById(R.id.txtType)).setText("사진인화");
                ((TextView)view.findViewById(R.id.txtSize)).setText(priceEvent.size);
                ((TextView)view.findViewById(R.id.txtOriginalPrice)).setText(df.format(priceEvent.limitCount) + "장까지");
                view.findViewById(R.id.txtDiscountPrice).setVisibility(View.GONE);
                unappliedList.addView(view);
            }
        }

        // 배송비 할인 정책
        if(deliveryEvent != null) {
            view = vi.inflate(R.layout.cart_discount_item, null);
            ((TextView)view.findViewById(R.id.txtType)).setText(type2name(deliveryEvent.productType));
            ((TextView)view.findViewById(R.id.txtSize)).setText("배송비");
            ((TextView)view.findViewById(R.id.txtOriginalPrice)).setText("3,000원");
            ((TextView)view.findViewById(R.id.txtOriginalPrice)).setPaintFlags(((TextView)view.findViewById(R.id.txtOriginalPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView)view.findViewById(R.id.txtDiscountPrice)).setText("0원");
            appliedList.addView(view);
        }

    }

    /**
     * Maps a product type code to its display name, with several codes sharing one name. An
     * unknown code returns an empty label. A null code throws `NullPointerException`, because a
     * `switch` on a `String` dereferences it.
     */
    private String type2name(String type) {
        switch (type) {
            case "G":
                return "사진인화";
            case "H":
                return "포토북";
            case "I":
                return "포토액자";
            case "C2":
            case "CC":
            case "DD":
                return "포토달력";
            case "HA":
            case "HB":
                return "인화포토북";
            case "HC":
                return "심플북";
            case "HK":
                return "키즈북";
            case "HN":
                return "포토버튼";
            case "HS":
                return "인스타그램 포토북";
            case "HX":
                return "미니배너";
            case "LL":
                return "대형출력";
            case "NA":
                return "출력";
            case "NQ":
                return "판스티커";
            case "NR":
                return "스티커";
            case "NU":
                return "텀블러";
            case "TB":
                return "틴케이스";
            case "UT":
                return "포토팩";
            case "UU":
                return "폰케이스";
            case "UZ":
                return "아이챌린지 포토팩";
            case "WD":
                return "캔버스액자";
            case "YA":
                return "메탈액자";
            case "YG":
                return "머그컵";
        }

        return "";
    }
}
