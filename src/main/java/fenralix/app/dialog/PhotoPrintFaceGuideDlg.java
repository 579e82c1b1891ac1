/*
 * Shows a three-page swipeable guide as a modal dialog and records how the user left it. Yes sets
 * isConfirm, while No and both close controls clear it, and the close controls also set isUnShow.
 * Each control then dismisses, so the fields hold the choice once the dialog is gone. onCreate
 * fills the ViewFlipper with the three guide images and hands touches to ViewFlipperAction, and
 * onFlipperActionCallback highlights the indicator for a page index.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import fenralix.app.R;
import fenralix.app.utils.ViewFlipperAction;

public class PhotoPrintFaceGuideDlg extends Dialog {
    Context mContext;

    public boolean isConfirm = false;
    public boolean isUnShow = false;

    /**
     * Page indicator views in the same order as the flipper pages, so index i marks page i.
     */
    int imageList[] = { R.id.imagePage1, R.id.imagePage2, R.id.imagePage3 };

    public PhotoPrintFaceGuideDlg(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Touches outside the dialog do not close it; the buttons and close controls do.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_photo_print_guide);

        findViewById(R.id.txtNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm = false;
                dismiss();
            }
        });

        findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm = true;
                dismiss();
            }
        });

        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm = false;
                isUnShow = true;
                dismiss();
            }
        });

        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConfirm = false;
                isUnShow = true;
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Clears whatever the layout placed in the flipper, so it holds exactly the three pages
        // added below and page indexes match imageList.
        flipper.removeAllViews();

        // Inflated with no parent, so addView gives the page the flipper's default layout
        // parameters.
        View pageView1 = inflater.inflate(R.layout.item_image, null);
        ImageView photoPrintDetailView1 = (ImageView) pageView1.findViewById(R.id.image);
        photoPrintDetailView1.setImageResource(R.drawable.photoprint_guide_one);
        flipper.addView(pageView1);

        View pageView2 = inflater.inflate(R.layout.item_image, null);
        ImageView photoPrintDetailView2 = (ImageView) pageView2.findViewById(R.id.image);
        photoPrintDetailView2.setImageResource(R.drawable.photoprint_guide_two);
        flipper.addView(pageView2);

        View pageView3 = inflater.inflate(R.layout.item_image, null);
        ImageView photoPrintDetailView3 = (ImageView) pageView3.findViewById(R.id.image);
        photoPrintDetailView3.setImageResource(R.drawable.photoprint_guide_three);
        flipper.addView(pageView3);

        flipper.setOnTouchListener(new ViewFlipperAction(mContext, flipper));
    }

    /**
     * Fills the indicator at currentPage and outlines the others; a currentPage outside 0..2
     * leaves all three outlined.
     */
    public void onFlipperActionCallback(int currentPage) {
        for(int i = 0; i < imageList.length; i++) {
            if(i == currentPage)
                ((ImageView) findViewById(imageList[i])).setImageResource(R.drawable.icon_purple1_circle);
            else
                ((ImageView) findViewById(imageList[i])).setImageResource(R.drawable.icon_purple1_border_circle);
        }
    }
}
