package fenralix.app;

import android.view.View;
import fenralix.app.data.CartInfo;
import fenralix.app.data.EventXmlServer;
import fenralix.app.utils.GlobalFunction;

/**
 * Cart screen. getDiscountPrice applies the event price rules from eventXml to the quantities in a
 * CartInfo and builds the settlement strings.
 */
public class CartActivity extends BaseActivity implements View.OnClickListener{
    //장바구니
    private String settlementDiscountPrice, settlementDiscountInfo;//이벤트중 할증할인한 가격, 할인금액 4-11-3(#,+~#,+)(할인 규격이 여러개일 경우)
    /**
     * getDiscountPrice reads this and also writes to its priceEventList entries: tmpLimitCount,
     * extraPrice and originalPrice.
     */
    EventXmlServer eventXml;

    /**
     * When true, prints of a size whose event limit is already 0 are charged at the regular price
     * into that event's extraPrice.
     */
    private boolean allCheck = false;//전체한정, 기본false

    /**
     * Returns the total saving for the cart over all price events. It also consumes each event's
     * tmpLimitCount, adds to its extraPrice, sets its originalPrice and appends to the settlement
     * strings, so a second call for the same cart sees smaller limits and gives a different
     * result. eventXml must be loaded and both settlement strings must be non-null before the
     * call, because isEmpty() is called on them. The result is 0 when the event list is empty or
     * no entry matches.
     */
    public int getDiscountPrice(CartInfo infoCart){//할인된 장바구니 금액 크기확인
        int priceDiscount = 0;//할인된 가격
        // Each entry has one size, so at most one size block below acts on it. Entries with the
        // same size are used in list order. Cart counts are only read, never reduced, so every
        // matching entry is compared with the full quantity of its size.
        for (int j = 0;j<eventXml.mDiscountEvent.priceEventList.size();j++) {
            int nCount = 0;

            // nCount ends as the smaller of the remaining limit and the cart quantity. With limit
            // 5 and 3 prints, nCount is 3 and 2 stay in the limit. With limit 3 and 5 prints,
            // nCount is 3, the limit drops to 0 and the other 2 prints go to extraPrice at the
            // regular price.
            if( infoCart.m_n34Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x4") &&
                eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//3x4사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                // The check is strictly greater, so a limit equal to the quantity takes the else
                // branch: the limit goes to 0 and extraPrice grows by 0.
                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n34Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n34Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    // Only the prints beyond the limit are added, at the regular price for price
                    // index 0.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n34Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 0);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                // The saving per print is the regular price minus the event price. With a regular
                // price of 500, an event price of 300 and nCount 4, the saving is (500 - 300) * 4
                // = 800. If discountPrice is above the regular price (a surcharge), the result is
                // negative and lowers the total.
                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 0) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                // Entries in settlementDiscountPrice and settlementDiscountInfo are joined by "^^"
                // and fields by "^". The isEmpty checks keep a separator off the first entry. Both
                // strings get one entry per applied block, in the same order. The last info field
                // is nCount * discountPrice, the amount at the event price, not the saving: the
                // example above adds "800" to the price string and "G^3x4^S^4^1200" to the info
                // string. An entry is added even when the saving is 0.
                priceDiscount += discountAmount;

                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "3x4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "3x4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 0);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x4") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 && //3x4사이즈가 있고 할증/할인이고 할증/할인 한도가 이미 0으로 차있고
                    allCheck && //전체할인인때
                    infoCart.m_n34Count > 0)//수량이 있을때
            {
                // Here the limit was used up earlier, by a previous call or an earlier entry of
                // this size. With allCheck set, the whole quantity of this size goes to extraPrice
                // at the regular price, and no settlement entry is written. With allCheck false,
                // these prints are not recorded on the event at all.
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 0) * infoCart.m_n34Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps with price index 1. The indexes are 3x4=0, 3x5=1,
            // D4=2, 4x6=3, 5x7=4, 6x8=5, 8x10=6, 10x14=7, 11x14=8, 12x17=9 and A4=10. The same
            // index must appear in all four getPrintPhotoPrice calls of a block.
            if( infoCart.m_n35Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x5") &&
                eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//3x5사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n35Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n35Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n35Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 1);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 1) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "3x5" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "3x5" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 1);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("3x5") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 && //3x5사이즈가 있고 할증/할인이고 할증/할인 한도가 이미 0으로 차있고
                    allCheck && //전체할인인때
                    infoCart.m_n35Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 1) * infoCart.m_n35Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for D4 with price index 2.
            if( infoCart.m_nD4Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("D4") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//D4사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_nD4Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_nD4Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.

                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_nD4Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 2);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 2) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "D4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "D4" + "^" + "S" + "^" + nCount + "^" +
                                                (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 2);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("D4") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_nD4Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 2) * infoCart.m_nD4Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 4x6 with price index 3.
            if( infoCart.m_n46Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("4x6") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//4x6사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n46Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n46Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n46Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 3);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 3) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "4x6" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "4x6" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 3);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("4x6") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n46Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 3) * infoCart.m_n46Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 5x7 with price index 4.
            if( infoCart.m_n57Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("5x7") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//5x7사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n57Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n57Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n57Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 4);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 4) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "5x7" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "5x7" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 4);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("5x7") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n57Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 4) * infoCart.m_n57Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 6x8 with price index 5.
            if( infoCart.m_n68Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("6x8") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//6x8사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n68Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n68Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n68Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 5);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 5) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "6x8" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "6x8" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 5);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("6x8") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n68Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 5) * infoCart.m_n68Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 8x10 with price index 6.
            if( infoCart.m_n810Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("8x10") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//8x10사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n810Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n810Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n810Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 6);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 6) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "8x10" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "8x10" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 6);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("8x10") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n810Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 6) * infoCart.m_n810Count;//추가금액 증가
            }
            // A4 uses price index 10 even though it comes before the 10x14 block, which uses 7, so
            // the index does not follow block order.
            if( infoCart.m_nA4Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("A4") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//A4사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_nA4Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_nA4Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_nA4Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 10);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 10) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "A4" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "A4" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 10);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("A4") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_nA4Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 10) * infoCart.m_nA4Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 10x14 with price index 7.
            if( infoCart.m_n1014Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("10x14") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//10x14사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n1014Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n1014Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n1014Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 7);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 7) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "10x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "10x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 7);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("10x14") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n1014Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 7) * infoCart.m_n1014Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 11x14 with price index 8.
            if( infoCart.m_n1114Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("11x14") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//11x14사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n1114Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n1114Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n1114Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 8);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 8) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "11x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "11x14" + "^" + "S" + "^" + nCount + "^" +
                        (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);

                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 8);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("11x14") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n1114Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 8) * infoCart.m_n1114Count;//추가금액 증가
            }
            // This block repeats the 3x4 steps for 12x17 with price index 9.
            if( infoCart.m_n1217Count > 0 && eventXml.mDiscountEvent.priceEventList.get(j).size.equals("12x17") &&
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount != 0)//12x17사이즈가 있고 할증/할인이고 할증/할인 한도가 0이 아닐때
            {
                nCount = 0;

                if(eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount > infoCart.m_n1217Count){//할증/할인 한도가 수량보다 클경우
                    nCount = infoCart.m_n1217Count;//수량만큼 빼준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount -= nCount;//할증/할인 한도-수량
                }
                else{
                    nCount = eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount;//할증/할인 한도만큼 뺀다
                    eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount = 0;//할증/할인을 0으로 만들어준다.
                    eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += (infoCart.m_n1217Count - nCount) * GlobalFunction.getPrintPhotoPrice(this, 9);//한계를 넘어선 수량에 대해서 추가 가격에 더해준다.(차액)
                }

                int discountAmount = ( GlobalFunction.getPrintPhotoPrice(this, 9) - eventXml.mDiscountEvent.priceEventList.get(j).discountPrice ) * nCount;//실제할인된 금액
                priceDiscount += discountAmount;
                //할증/할인/증정 금액 추가
                if(settlementDiscountPrice.isEmpty())
                    settlementDiscountPrice = discountAmount + "";
                else
                    settlementDiscountPrice += "^^" + discountAmount + "";
                //할증/할인/증정 정산정보 추가
                if(settlementDiscountInfo.isEmpty())
                    settlementDiscountInfo = "G" + "^" + "12x17" + "^" + "S" + "^" + nCount + "^" +
                                            (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                else
                    settlementDiscountInfo += "^^G" + "^" + "12x17" + "^" + "S" + "^" + nCount + "^" +
                                            (nCount * eventXml.mDiscountEvent.priceEventList.get(j).discountPrice);
                //원래가격 변경
                eventXml.mDiscountEvent.priceEventList.get(j).originalPrice = GlobalFunction.getPrintPhotoPrice(this, 9);
            }
            else if(eventXml.mDiscountEvent.priceEventList.get(j).size.equals("12x17") && eventXml.mDiscountEvent.priceEventList.get(j).tmpLimitCount == 0 &&
                    allCheck && //전체할인인때
                    infoCart.m_n1217Count > 0)//수량이 있을때
            {
                eventXml.mDiscountEvent.priceEventList.get(j).extraPrice += GlobalFunction.getPrintPhotoPrice(this, 9) * infoCart.m_n1217Count;//추가금액 증가
            }
        }
        // This is the sum of savings over all entries and sizes. It can be negative when
        // surcharges outweigh discounts.
        return priceDiscount;
    }
    
}
