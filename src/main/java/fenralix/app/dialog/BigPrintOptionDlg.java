/*
 * Lets the user choose a print's size, its paper or canvas medium and a frame or finish option,
 * and shows the resulting list and discounted prices. The caller sets currentBigPrint before
 * show(); initDlg then maps the server option list into cm labels, finds the current size index
 * and draws the view. Each tap changes currentBigPrint directly and calls setViewOption, which
 * rebuilds the option thumbnails from keys in BigPrintServerXML.nameMap and recomputes
 * currentBigPrint.price. Changes remain on currentBigPrint either way; mIsDirty only tells the
 * caller whether Apply or Close ended the dialog.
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

import fenralix.app.R;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.bigprint.BigPrintServerXML;
import fenralix.app.utils.GlobalFunction;

public class BigPrintOptionDlg extends Dialog implements View.OnClickListener
{
    Context mContext;

    /**
     * Edited in place by every control, so the caller sees the changes even after Close.
     */
    public BigPrintInfo currentBigPrint;
    /**
     * Set to true by Apply and to false by Close; an outside-touch cancel leaves it unchanged.
     */
    public boolean mIsDirty = false;

    private LinearLayout layoutOptionContainer;
    /**
     * Three slots, one per arrOptionList entry by index, holding "height x width cm" labels for
     * landscape; verticalSizeCmList holds the reverse order for portrait.
     */
    private String[] horizontalSizeCmList = {"", "", ""};
    private String[] verticalSizeCmList = {"", "", ""};

    /**
     * Option codes available for the current size, medium and direction, rebuilt by
     * initOptionList.
     */
    private ArrayList<String> optionList = new ArrayList<>();
    /**
     * Index into arrOptionList and both cm label arrays; it stays 0 when no entry matches the
     * current size.
     */
    private int selectSize = 0;

    public BigPrintOptionDlg()
    {
        super(null);
    }

    public BigPrintOptionDlg(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_bigprint_option);
        setCanceledOnTouchOutside(true);

        initDlg();
    }

    private void initDlg()
    {
        layoutOptionContainer = (LinearLayout) findViewById(R.id.layoutOptionContainer);

        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnApply).setOnClickListener(this);
        findViewById(R.id.layoutSize).setOnClickListener(this);
        findViewById(R.id.layoutPrintPaper).setOnClickListener(this);
        findViewById(R.id.layoutCanvas).setOnClickListener(this);

        // setViewOption reads selectSize and the cm label arrays, so the size data must be built
        // first.
        initSizeOption();
        setViewOption();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnClose :
                mIsDirty = false;
                dismiss();
                break;

            case R.id.btnApply :
                mIsDirty = true;
                dismiss();
                break;

            // Opens the size picker with the labels for the current direction and applies its
            // choice only if the picker reports a change.
            case R.id.layoutSize :
                BigPrintSizeDlg sizeDlg;

                if (currentBigPrint.direction.equals("width"))
                {
                    sizeDlg = new BigPrintSizeDlg(mContext, horizontalSizeCmList, selectSize);
                }
                else
                {
                    sizeDlg = new BigPrintSizeDlg(mContext, verticalSizeCmList, selectSize);
                }

                sizeDlg.currentSize = selectSize;
                // The picker receives the same option list this dialog used to build its labels.
                sizeDlg.arrOptionList = BigPrintServerXML.arrOptionList;

                sizeDlg.show();

                sizeDlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        BigPrintSizeDlg dlg = (BigPrintSizeDlg) dialogInterface;

                        // Copies the picked index to both selectSize and currentBigPrint.size,
                        // then redraws so the labels, options and prices follow it.
                        if (dlg.mIsDirty)
                        {
                            selectSize = dlg.currentSize;
                            currentBigPrint.size = selectSize;
                            setViewOption();
                        }
                    }
                });

                break;

            case R.id.layoutPrintPaper :
                // Medium switch back to paper: option 10 becomes 0, and options above 10 drop by 9
                // (e.g. 12 becomes 3); options already below 10 are left unchanged.
                if (currentBigPrint.option == 10)
                {
                    currentBigPrint.option = 0;
                }
                else if (currentBigPrint.option > 10)
                {
                    currentBigPrint.option -= 9;
                }

                setViewOption();

                break;

            case R.id.layoutCanvas :
                // Medium switch to canvas: options 0 and 1 become 10, options 2 to 9 rise by 9
                // (e.g. 3 becomes 12), and options of 10 or more are left unchanged.
                if (currentBigPrint.option == 0 || currentBigPrint.option == 1)
                {
                    currentBigPrint.option = 10;
                }
                else if (currentBigPrint.option < 10)
                {
                    currentBigPrint.option += 9;
                }

                setViewOption();

                break;
        }
    }


    /**
     * Turns each entry's sizeInfo into cm labels for both orientations and finds the entry
     * matching the current size.
     */
    private void initSizeOption()
    {
        for (int i = 0; i < BigPrintServerXML.arrOptionList.size(); i++)
        {
            // The last three characters are dropped before splitting on "x"; e.g. "305x455" plus a
            // three-character suffix yields "305" and "455".
            String[] temp = BigPrintServerXML.arrOptionList.get(i).sizeInfo.substring(0, BigPrintServerXML.arrOptionList.get(i).sizeInfo.length() - 3).split("x");
            String width = "";
            String height = "";

            // Values are divided by 10 for the label; multiples of 10 take the integer path so
            // that 300 gives "30" rather than "30.0", while 305 gives "30.5".
            if (Integer.parseInt(temp[0]) % 10 == 0)
            {
                width = String.valueOf(Integer.parseInt(temp[0]) / 10);
            }
            else
            {
                width = String.valueOf(Float.parseFloat(temp[0]) / 10f);
            }

            if (Integer.parseInt(temp[1]) % 10 == 0)
            {
                height = String.valueOf(Integer.parseInt(temp[1]) / 10);
            }
            else
            {
                height = String.valueOf(Float.parseFloat(temp[1]) / 10f);
            }


            if (BigPrintServerXML.arrOptionList.get(i).bookSize.equals(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size)))
            {
                selectSize = i;
            }

            // Example: 305 and 455 give the portrait label "30.5x45.5cm" and the landscape label
            // "45.5x30.5cm".
            verticalSizeCmList[i] = width + "x" + height + "cm";
            horizontalSizeCmList[i] = height + "x" + width + "cm";
        }
    }

    private void initOptionList()
    {
        optionList.clear();

        // The prefix is bookSize, medium and direction joined and ended with "_"; e.g. prefix
        // "A_paper_width_" and key "A_paper_width_form" add "form".
        String subPath = BigPrintServerXML.arrOptionList.get(selectSize).bookSize + "_" + GlobalFunction.getBigPrintPaper(currentBigPrint.option) + "_" + currentBigPrint.direction + "_";

        for (String key : BigPrintServerXML.nameMap.keySet())
        {
            if (key.contains(subPath))
            {
                String option = key.substring(subPath.length());
                optionList.add(option);
            }
        }
    }

    /**
     * Redraws the whole dialog from currentBigPrint and selectSize, and each option tap calls it
     * again after changing the option.
     */
    private void setViewOption()
    {
        initOptionList();

        ((TextView) findViewById(R.id.txtSize)).setText(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size));

        if (currentBigPrint.direction.equals("width"))
        {
            ((TextView) findViewById(R.id.txtCmSize)).setText(horizontalSizeCmList[selectSize]);
        }
        else
        {
            ((TextView) findViewById(R.id.txtCmSize)).setText(verticalSizeCmList[selectSize]);
        }

        // Exactly one of the two medium checkboxes is drawn as checked, with its label dark and
        // the other grey.
        if (GlobalFunction.getBigPrintPaper(currentBigPrint.option).equals("paper"))
        {
            ((ImageView) findViewById(R.id.imagePrintPaper)).setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtPrintPaper)).setTextColor(Color.parseColor("#000000"));

            ((ImageView) findViewById(R.id.imageCanvas)).setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtCanvas)).setTextColor(Color.parseColor("#8C8C8C"));
        }
        else
        {
            ((ImageView) findViewById(R.id.imagePrintPaper)).setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtPrintPaper)).setTextColor(Color.parseColor("#8C8C8C"));

            ((ImageView) findViewById(R.id.imageCanvas)).setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtCanvas)).setTextColor(Color.parseColor("#000000"));
        }

        // Rebuilt from scratch on every redraw, so the thumbnails always match the current
        // optionList.
        LinearLayout optionContainer = (LinearLayout) findViewById(R.id.layoutOptionContainer);
        optionContainer.removeAllViews();

        for (int i = 0; i < optionList.size(); i++)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_bigprint_option, optionContainer, false);

            // A thumbnail is drawn in its "on" state when its code equals the code of
            // currentBigPrint.option.
            boolean check = GlobalFunction.getBigPrintCodeStr(currentBigPrint.option).equals(optionList.get(i));
            int resId = 0;

            // Paper and canvas variants of a frame share one image pair, e.g. "blk" and "cblk";
            // codes not listed here leave resId at 0.
            switch (optionList.get(i))
            {
                case "canvas" :
                case "paper" :
                    resId = check ? R.drawable.blank_on : R.drawable.blank_off;
                    break;

                case "form" :
                    resId = check ? R.drawable.form_on : R.drawable.form_off;
                    break;

                case "blk" :
                case "cblk" :
                    resId = check ? R.drawable.blk_frame_on : R.drawable.blk_frame_off;
                    break;

                case "brn" :
                case "cbrn" :
                    resId = check ? R.drawable.brn_frame_on : R.drawable.brn_frame_off;
                    break;

                case "chy" :
                case "cchy" :
                    resId = check ? R.drawable.chy_frame_on : R.drawable.chy_frame_off;
                    break;

                case "ivy" :
                case "civy" :
                    resId = check ? R.drawable.ivy_frame_on : R.drawable.ivy_frame_off;
                    break;

                case "svr" :
                case "csvr" :
                    resId = check ? R.drawable.svr_frame_on : R.drawable.svr_frame_off;
                    break;

                case "wal" :
                case "cwal" :
                    resId = check ? R.drawable.wal_frame_on : R.drawable.wal_frame_off;
                    break;

                case "whi" :
                case "cwhi" :
                    resId = check ? R.drawable.whi_frame_on : R.drawable.whi_frame_off;
                    break;

                case "woo" :
                case "cwoo" :
                    resId = check ? R.drawable.woo_frame_on : R.drawable.woo_frame_off;
                    break;
            }

            ((ImageView) view.findViewById(R.id.imgPhoto)).setImageResource(resId);

            // The option code is stored on the image so the click handler can turn it back into a
            // numeric option.
            view.findViewById(R.id.imgPhoto).setTag(optionList.get(i));
            view.findViewById(R.id.imgPhoto).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    currentBigPrint.option = GlobalFunction.getBigPrintCode((String) view.getTag());
                    setViewOption();
                }
            });

            optionContainer.addView(view);
        }

        // The discounted price is stored on currentBigPrint, so the caller receives it along with
        // the chosen options.
        currentBigPrint.price = BigPrintServerXML.getDiscountPrice(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size), GlobalFunction.getBigPrintPaper(currentBigPrint.option), currentBigPrint.direction, currentBigPrint.option, mContext);

        // Formats prices with thousands separators, e.g. 12345 becomes "12,345", followed by the
        // currency suffix; the full selling price is struck through beside the discounted one.
        DecimalFormat df = new DecimalFormat("#,##0");
        ((TextView) findViewById(R.id.txtSellingPrice)).setText(df.format(BigPrintServerXML.getSellingPrice(GlobalFunction.getBigPrintSizeStr(currentBigPrint.size), GlobalFunction.getBigPrintPaper(currentBigPrint.option), currentBigPrint.direction, currentBigPrint.option, mContext)) + "원");
        ((TextView) findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView) findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.txtDiscountPrice)).setText(df.format(currentBigPrint.price) + "원");

    }

}
