/*
 * Shows a dialog for choosing the size, the frame or mat type and the width or height direction of
 * a diagonal print, and redraws the size label, check marks and prices after every change. The
 * caller fills the public fields before show(). onCreate builds the view, initDlg wires the click
 * handlers, and each handler updates one field and calls setViewOption to redraw from the fields.
 * Choosing a size opens DiagonalSizeDlg, and the new size is kept only if checkSize finds every
 * framed image large enough; otherwise a PhotoLayoutCheckDlg is shown. Apply and Close both
 * dismiss, leaving mIsDirty true or false respectively.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.diagonal.DiagonalFrameServerXML;
import fenralix.app.diagonal.DiagonalOptionInfo;
import fenralix.app.diagonal.DiagonalPageTemplate;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalFunction;

public class DiagonalOptionDlg extends Dialog implements View.OnClickListener {

    Context mContext;
    /**
     * Set true only by the Apply button and false by Close; dismissing by touching outside leaves
     * whatever value it already had.
     */
    public boolean mIsDirty = false;

    public String bookContent;

    /**
     * Rows are searched by bookSize for the centimetre label, and the same list is handed to
     * DiagonalSizeDlg. size, type, direction and arrOptionList must be non-null before show(),
     * because onCreate reads them through setViewOption.
     */
    public ArrayList<DiagonalOptionInfo> arrOptionList;
    public String size;
    public String type; // frame, mat
    public String direction; // width, height
    /**
     * Passed unchanged to both price lookups; nothing in this class assigns it.
     */
    public String option;
    /**
     * Discount price computed by the most recent setViewOption call.
     */
    public int price;

    /**
     * Matched by index with mListImageFrame in checkSize; images past the end of the frame list
     * are not checked.
     */
    public ArrayList<ImageFile> aryImageFiles = new ArrayList<ImageFile>();
    public ArrayList<DiagonalPageTemplate.ImageFrame> mListImageFrame = new ArrayList<DiagonalPageTemplate.ImageFrame>();
    /**
     * Forwarded to the GlobalFunction limit calculations in checkSize.
     */
    public float pageWidth = 0, pageHeight = 0;

    /**
     * Option suffixes rebuilt by setFrameList on every redraw.
     */
    private ArrayList<String> frameList = new ArrayList<String>();

    public DiagonalOptionDlg() {
        super(null);
    }

    public DiagonalOptionDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title removal has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable backColor = new ColorDrawable(
                Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(backColor);

        setContentView(R.layout.dlg_diagonal_option);
        setCanceledOnTouchOutside(true);

        // Wires the listeners and draws the first state, so the public fields must already be
        // filled by this point.
        initDlg();

    }

    private void initDlg() {
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnApply).setOnClickListener(this);

        findViewById(R.id.layoutSize).setOnClickListener(this);

        findViewById(R.id.layoutFrame).setOnClickListener(this);
        findViewById(R.id.layoutMat).setOnClickListener(this);
        findViewById(R.id.layoutWidth).setOnClickListener(this);
        findViewById(R.id.layoutHeight).setOnClickListener(this);

        setViewOption();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnClose:
            mIsDirty = false;
            dismiss();
            break;
        case R.id.btnApply:
            mIsDirty = true;
            dismiss();
            break;

        case R.id.layoutSize:
            // The size list, current size and direction are shared so the child dialog can mark
            // the current choice and show the matching centimetre label.
            DiagonalSizeDlg sizeDlg = new DiagonalSizeDlg(mContext);
            sizeDlg.arrOptionList = arrOptionList;
            sizeDlg.currentSize = size;
            sizeDlg.direction = direction;
            sizeDlg.show();
            sizeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    DiagonalSizeDlg sizeDlg = (DiagonalSizeDlg) dialog;
                    // Closing the size list without a pick leaves mIsDirty false, so size is kept.
                    // A picked size is adopted only when checkSize passes; on failure checkSize
                    // has already shown its warning and the old size stays.
                    if (sizeDlg.mIsDirty) {

                        boolean ret = checkSize(sizeDlg.currentSize);
                        if (ret) {

                            size = sizeDlg.currentSize;
                            setViewOption();
                        }
                    }
                }
            });
            break;

        case R.id.layoutFrame:
            // Switching type or direction only changes the field and redraws; the size is not
            // checked again here.
            type = "frame";
            setViewOption();
            break;

        case R.id.layoutMat:
            type = "mat";
            setViewOption();
            break;

        case R.id.layoutWidth:
            direction = "width";
            setViewOption();
            break;

        case R.id.layoutHeight:
            direction = "height";
            setViewOption();
            break;

        default:
            break;
        }
    }

    /*
     * Checks whether the selected images still meet the required resolution for the given size.
     */
    public boolean checkSize(String _size) {
        // look up the size info
        ArrayList<DiagonalOptionInfo> options = DiagonalFrameServerXML
                .getOptionList(mContext, false);
        String sizeInfo = "";
        for (int i = 0; i < options.size(); i++) {
            // The loop does not stop at a match, so if several entries share the bookSize, the
            // last one's sizeInfo wins.
            if (options.get(i).bookSize.equals(_size)) {
                sizeInfo = options.get(i).sizeInfo;
            }
        }
        // strip the unit suffix and split into width and height
        String opt = sizeInfo.substring(0, sizeInfo.length() - 3);
        String[] mat = opt.split("x");

        // For opt 200x300 this gives width 200 and height 300.
        float width = Float.parseFloat(mat[0]);
        float height = Float.parseFloat(mat[1]);

        // Orders the sides by direction. With width, 200x300 becomes width 300 and height 200;
        // with height, it stays 200x300.
        if (direction.equals("width") == true) {
            if (width <= height) { // for "width" the longer side goes first
                float temp = width;
                width = height;
                height = temp;
            }
        } else { // for "height" the shorter side goes first
            if (width > height) {
                float temp = width;
                width = height;
                height = temp;
            }
        }

        double cally = 0;

        // Each side is divided by 25.4, the number of millimetres in an inch, and turned into
        // text. Width 300 gives 11.811023622047244 and height 200 gives 7.874015748031496, so
        // m_strBookSize becomes 11.811023622047244x7.874015748031496.
        cally = width / 25.4;
        String strWidth = "";
        strWidth = String.valueOf(cally);
        cally = height / 25.4;
        String strHeight = "";
        strHeight = String.valueOf(cally);
        float W = 0, H = 0;

        String m_strBookSize = "";
        m_strBookSize = strWidth + "x" + strHeight;

        for (int i = 0; i < aryImageFiles.size(); i++) {
            // Images with no matching frame entry are skipped, and frame sizes are truncated to
            // whole numbers before use.
            if (i < mListImageFrame.size()) {
                if (direction.equals("width")) {
                    H = (int) mListImageFrame.get(i).height;
                    W = (int) mListImageFrame.get(i).width;
                } else {
                    W = (int) mListImageFrame.get(i).width;
                    H = (int) mListImageFrame.get(i).height;
                }

                // The minimum pixel width and height this frame needs at this size come from
                // GlobalFunction.
                int img_width = GlobalFunction
                        .getLimitWidthPX(150, pageWidth, pageHeight,
                                m_strBookSize, W, H, m_strBookSize);
                int img_height = GlobalFunction
                        .getLimitHeightPX(150, pageWidth, pageHeight,
                                m_strBookSize, W, H, m_strBookSize);

                int dest_width = aryImageFiles.get(i).mWidth;
                int dest_height = aryImageFiles.get(i).mHeight;

                // Fails on the first image that is narrower or shorter than required. It shows a
                // PhotoLayoutCheckDlg listing only that image with its actual and required sizes,
                // then returns false, so later images are not checked. An empty image list returns
                // true.
                if (dest_width < img_width || dest_height < img_height) {
                    PhotoLayoutCheckDlg dlg = new PhotoLayoutCheckDlg(
                            getContext());
                    dlg.mSelThumsArray.add(aryImageFiles.get(i).m_strFilePath);
                    dlg.photo_width.add(dest_width);
                    dlg.photo_height.add(dest_height);
                    dlg.recommand_width.add(img_width);
                    dlg.recommand_height.add(img_height);
                    dlg.ALLOW_LOW = false;
                    dlg.show();
                    return false;
                }
            }
        }
        return true;

    }

    private void setFrameList() {
        // Keys are matched with contains, and the first find.length() characters are then dropped.
        // For example, find A_frame_width_ turns the key A_frame_width_oak into oak.
        String find = size + "_" + type + "_" + direction + "_";
        // Cleared first so each redraw replaces the list rather than appending to it.
        frameList.clear();
        for (String key : DiagonalFrameServerXML.codeMap.keySet()) {
            if (key.contains(find)) {
                frameList.add(key.substring(find.length()));
            }
        }
    }

    private void setViewOption() {

        setFrameList();

        ((TextView) findViewById(R.id.txtSize)).setText(size);
        // Takes the centimetre label from the first row whose bookSize equals size; if no row
        // matches, the label keeps its old text.
        for (int i = 0; i < arrOptionList.size(); i++) {
            if (size.equals(arrOptionList.get(i).bookSize) == false)
                continue;

            if (direction.equals("width"))
                ((TextView) findViewById(R.id.txtCmSize))
                        .setText(arrOptionList.get(i).widthCmStr);
            else
                ((TextView) findViewById(R.id.txtCmSize))
                        .setText(arrOptionList.get(i).heightCmStr);
            break;

        }

        // The check marks and colours follow type and direction; any other value leaves those
        // views unchanged.
        if (type.equals("frame")) {
            ((ImageView) findViewById(R.id.imageFrame))
                    .setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtFrame)).setTextColor(Color
                    .parseColor("#222450"));

            ((ImageView) findViewById(R.id.imageMat))
                    .setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtMat)).setTextColor(Color
                    .parseColor("#8C8C8C"));
        } else if (type.equals("mat")) {

            ((ImageView) findViewById(R.id.imageFrame))
                    .setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtFrame)).setTextColor(Color
                    .parseColor("#8C8C8C"));

            ((ImageView) findViewById(R.id.imageMat))
                    .setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtMat)).setTextColor(Color
                    .parseColor("#222450"));
        }

        if (direction.equals("width")) {
            ((ImageView) findViewById(R.id.imageHeight))
                    .setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtHeight)).setTextColor(Color
                    .parseColor("#8C8C8C"));

            ((ImageView) findViewById(R.id.imageWidth))
                    .setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtWidth)).setTextColor(Color
                    .parseColor("#222450"));

        } else if (direction.equals("height")) {
            ((ImageView) findViewById(R.id.imageWidth))
                    .setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtWidth)).setTextColor(Color
                    .parseColor("#8C8C8C"));

            ((ImageView) findViewById(R.id.imageHeight))
                    .setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtHeight)).setTextColor(Color
                    .parseColor("#222450"));
        }

        // The discount price is kept in price and shown plainly, while the selling price is shown
        // with a strike-through line.
        price = DiagonalFrameServerXML.getDiscountPrice(size, type, direction,
                option, mContext);

        // Groups thousands with commas and no decimals, so 12500 becomes 12,500, before the suffix
        // is appended.
        DecimalFormat df = new DecimalFormat("#,##0");

        ((TextView) findViewById(R.id.txtSellingPrice)).setText(df
                .format(DiagonalFrameServerXML.getSellingPrice(size, type,
                        direction, option, mContext)) + "\uc6d0");
        ((TextView) findViewById(R.id.txtSellingPrice))
                .setPaintFlags(((TextView) findViewById(R.id.txtSellingPrice))
                        .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ((TextView) findViewById(R.id.txtDiscountPrice)).setText(df
                .format(price) + "\uc6d0");

    }
}
