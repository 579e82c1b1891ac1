/*
 * Dialog for choosing an aluminum frame product's size, frame-or-mat type and colour option,
 * showing the cm size and the list and discounted prices. The caller sets the public fields (size,
 * direction, type, option, arrOptionList, images, image frames, page size) before showing it.
 * Every change of these fields is followed by setViewOption, which rebuilds the whole view from
 * them. A new size comes from AluminumSizeDlg and is kept only if checkSize finds each framed
 * photo has enough pixels; otherwise a PhotoLayoutCheckDlg is shown. After dismissal the caller
 * reads mIsDirty and the updated fields.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import fenralix.app.R;
import fenralix.app.aluminum.AluminumFrameServerXML;
import fenralix.app.aluminum.AluminumOptionInfo;
import fenralix.app.aluminum.AluminumPageTemplate;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalFunction;

////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// 알루미늄 액자 옵션 선택 및 해상도 확인
//
public class AluminumOptionDlgWithCheck extends Dialog implements View.OnClickListener {

    Context mContext;
    /**
     * Set true only by the Apply button; Close sets it false, and a touch outside dismisses
     * without changing it.
     */
    public boolean mIsDirty = false;
    /**
     * All four must be non-null before onCreate, since setViewOption calls equals on them;
     * direction is compared to "width" (anything else counts as height) and type to "frame"
     * (anything else counts as mat).
     */
    public String size,direction,type,option;
    public int price;
    /**
     * Rewritten whenever a colour swatch is picked, as "w_" or "h_" followed by the option code.
     */
    public String bookContent;
    public ArrayList<AluminumOptionInfo> arrOptionList;

    /**
     * Paired by index with mListImageFrame in checkSize; images past the end of the frame list are
     * not checked.
     */
    public ArrayList<ImageFile> aryImageFiles = new ArrayList<ImageFile>();
    public ArrayList<AluminumPageTemplate.ImageFrame> mListImageFrame = new ArrayList<AluminumPageTemplate.ImageFrame>();
    public float pageWidth = 0, pageHeight = 0;
    /**
     * Option codes, the part after "size_type_direction_" of each matching codeMap key, rebuilt by
     * setFrameList.
     */
    private ArrayList<String> frameList = new ArrayList<>();

    public AluminumOptionDlgWithCheck() {
        super(null);
    }

    public AluminumOptionDlgWithCheck(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_aluminum_option);
        setCanceledOnTouchOutside(true);

        // Runs after setContentView because initDlg and setViewOption look up views in the
        // inflated layout.
        initDlg();
    }

    private void initDlg(){

        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnApply).setOnClickListener(this);
        findViewById(R.id.layoutSize).setOnClickListener(this);
        findViewById(R.id.layoutFrame).setOnClickListener(this);
        findViewById(R.id.layoutMat).setOnClickListener(this);

        setViewOption();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnClose:
                mIsDirty = false;
                dismiss();
                break;

            case R.id.btnApply:
                mIsDirty = true;
                dismiss();
                break;

            case R.id.layoutSize:

                // The size dialog gets the same option list, current size and direction so it can
                // label sizes in cm and preselect the current one.
                final AluminumSizeDlg sizeDlg = new AluminumSizeDlg(mContext);
                sizeDlg.arrOptionList = arrOptionList;
                sizeDlg.currentSize = size;
                sizeDlg.direction = direction;
                sizeDlg.show();
                sizeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AluminumSizeDlg dlg = (AluminumSizeDlg) dialog;
                        // Only a size actually picked in the size dialog is checked; if checkSize
                        // rejects it, size keeps its old value and the view is not rebuilt.
                        if(dlg.mIsDirty) {
                            if (!checkSize(dlg.currentSize))
                                return;

                            size = dlg.currentSize;
                            setViewOption();
                        }
                    }
                });

                break;

            case R.id.layoutFrame:
                // Switching type keeps the current option and rebuilds the swatches and prices for
                // the new type.
                type = "frame";
                setViewOption();
                break;
            case R.id.layoutMat:
                type = "mat";
                setViewOption();
                break;
        }
    }

    /**
     * Returns true only when every photo that has a matching image frame meets the pixel minimum
     * for currentSize; reloads the option list rather than using arrOptionList.
     */
    public boolean checkSize(String currentSize){
        //사이즈 비교, 이미지 해상도 비교해서 살지 말지 결정 해야 함

        ArrayList<AluminumOptionInfo> arrOptionList = AluminumFrameServerXML.getOptionList(mContext, false);
        String strOptionCmStr = "";
        for(int i = 0; i < arrOptionList.size(); i++) {
            // No break, so the last entry with this bookSize wins; sizeInfo keeps its value from
            // that entry.
            if (arrOptionList.get(i).bookSize.equals(currentSize)) {
                strOptionCmStr = arrOptionList.get(i).sizeInfo;
            }
        }

        // Drops the last three characters and splits on "x", e.g. "300x200" plus a three-character
        // suffix gives 300 and 200.
        String[] optSize = strOptionCmStr.substring(0, strOptionCmStr.length() - 3).split("x");
        float widthAluminum = Float.parseFloat(optSize[0]);
        float heightAluminum = Float.parseFloat(optSize[1]);

        // Forces landscape for "width" (width > height) and portrait otherwise; e.g. 300x200 with
        // a height direction becomes 200x300.
        if(direction.equals("width")?(widthAluminum<=heightAluminum):(widthAluminum>heightAluminum)){
            float tmp = widthAluminum;
            widthAluminum = heightAluminum;
            heightAluminum = tmp;
        }

        // Divides by 25.4 (millimetres to inches): 200x300 becomes about "7.874x11.811".
        String strOptionSize = widthAluminum/25.4 + "x" + heightAluminum/25.4;

        // Each frame's minimum pixel width and height are computed at 150 from the page size and
        // the inch size, then compared with the photo.
        for(int i = 0; i < aryImageFiles.size(); i++) {
            if(i >= mListImageFrame.size() || i >= aryImageFiles.size()) continue;
            // 사진의 프레임 크기에 따라 옵션과 사진 해상도 비교
            int checkWidth = GlobalFunction.getLimitWidthPX(150, pageWidth, pageHeight, strOptionSize,
                    mListImageFrame.get(i).width, mListImageFrame.get(i).height, strOptionSize);
            int checkHeight = GlobalFunction.getLimitHeightPX(150, pageWidth, pageHeight, strOptionSize,
                    mListImageFrame.get(i).width, mListImageFrame.get(i).height, strOptionSize);

            // Null images are skipped, after their limits have already been computed.
            if(aryImageFiles.get(i) == null) continue;
            int photoWidth = aryImageFiles.get(i).mWidth;
            int photoHeight = aryImageFiles.get(i).mHeight;

            // 손님사진 해상도 체크
            if( (photoWidth < checkWidth) ||  (photoHeight < checkHeight) //Resolution is too small to print.
                    ){
                // Stops at the first photo that is too small, showing only that photo with its
                // actual and recommended sizes; ALLOW_LOW false blocks accepting low resolution.
                PhotoLayoutCheckDlg checkDlg = new PhotoLayoutCheckDlg(getContext());
                checkDlg.mSelThumsArray.add(aryImageFiles.get(i).m_strFilePath);
                checkDlg.photo_width.add(photoWidth);
                checkDlg.photo_height.add(photoHeight);
                checkDlg.recommand_width.add(checkWidth);
                checkDlg.recommand_height.add(checkHeight);

                checkDlg.ALLOW_LOW = false;
                checkDlg.show();

                return false;
            }
        }

        return true;
    }

    private void setFrameList(){
        frameList.clear();
        // Keys look like size_type_direction_option; e.g. with size "A", "A_frame_width_blk"
        // yields "blk". contains matches the prefix anywhere in the key, and list order follows
        // the key set's iteration order.
        String match = size + "_" + type + "_" + direction + "_";
        Set set = AluminumFrameServerXML.codeMap.keySet();

        Iterator iter = set.iterator();

        while(iter.hasNext()){
            String id = (String)iter.next();
            if(id.contains(match)){
                frameList.add(id.substring(match.length()));
            }
        }
    }

    /**
     * Rebuilds the size text, cm size, type checkmarks, colour swatches and prices from the
     * current fields; safe to call repeatedly since the swatch container is cleared first.
     */
    private void setViewOption(){

        setFrameList();

        ((TextView)findViewById(R.id.txtSize)).setText(size);

        // The cm label comes from the first entry whose bookSize equals size; if none matches, the
        // label keeps its previous text.
        for(int i=0; i < arrOptionList.size(); i++){
            if(size.equals(arrOptionList.get(i).bookSize)){

                if(direction.equals("width")) {
                    ((TextView) findViewById(R.id.txtCmSize)).setText(arrOptionList.get(i).widthCmStr);
                }else{
                    ((TextView) findViewById(R.id.txtCmSize)).setText(arrOptionList.get(i).heightCmStr);
                }
                break;
            }
        }

        if(type.equals("frame")) {
            ((ImageView)findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#000000"));

            ((ImageView)findViewById(R.id.imageMat)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#8C8C8C"));
        }else{
            ((ImageView)findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#8C8C8C"));

            ((ImageView)findViewById(R.id.imageMat)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#000000"));
        }

        // 옵션 리셋
        LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.layoutOptionContainer);
        // Clearing first keeps repeated rebuilds from stacking duplicate swatches.
        layoutContainer.removeAllViews();

        for(int i=0; i < frameList.size(); i++) {

            View item = LayoutInflater.from(mContext).inflate(R.layout.item_aluminum_option, layoutContainer, false);

            boolean isSelected = option.equals(frameList.get(i));
            // A code outside the four known ones keeps resource 0, so its swatch shows no image.
            int resIdx = 0;
            switch (frameList.get(i)){
                case "whi":
                    resIdx = isSelected?R.drawable.option_white_on:R.drawable.option_white_off;
                    break;
                case "blk":
                    resIdx = isSelected?R.drawable.option_black_on:R.drawable.option_black_off;
                    break;
                case "gol":
                    resIdx = isSelected?R.drawable.option_gold_on:R.drawable.option_gold_off;
                    break;
                case "svr":
                    resIdx = isSelected?R.drawable.option_silver_on:R.drawable.option_silver_off;
                    break;
            }
            ((ImageView)item.findViewById(R.id.imgPhoto)).setImageResource(resIdx);
            // The tag carries the option code to the click listener below.
            item.findViewById(R.id.imgPhoto).setTag(frameList.get(i));
            item.findViewById(R.id.imgPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String opt = (String)view.getTag();
                    // Tapping the already selected swatch does nothing.
                    if(opt.equals(option)) return;

                    option = (String)view.getTag();
                    if(direction.equals("width")){
                        bookContent = "w_" + option;
                    }else{
                        bookContent = "h_" + option;
                    }

                    // Rebuilding redraws the highlighted swatch and reprices for the new option.
                    setViewOption();
                }
            });

            layoutContainer.addView(item);
        }

        // price keeps the discounted amount for the caller; the selling price is shown struck
        // through, both formatted like 12500 to "12,500원".
        price = AluminumFrameServerXML.getDiscountPrice(size, type, direction, option, mContext);
        DecimalFormat formatter = new DecimalFormat("#,##0");
        ((TextView)findViewById(R.id.txtSellingPrice)).setText(formatter.format(AluminumFrameServerXML.getSellingPrice(size, type, direction, option, mContext)) + "원");
        ((TextView)findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView)findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewById(R.id.txtDiscountPrice)).setText(formatter.format(price) + "원");
    }
}
