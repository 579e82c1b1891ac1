/*
 * Shows a two-page image guide in a ViewFlipper, with a first image that depends on bookSize.
 * Swipes are handled by ViewFlipperAction, and onFlipperActionCallback stores the page index in
 * mPosition and redraws the page dots and buttons. The OK button moves forward from page 0 and
 * dismisses on any other page. The close button stores fenralix_id_guide as false in the
 * fenralix_photo preferences and dismisses. Touches outside the window do not close it.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import fenralix.app.R;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class IdGuideDlg extends Dialog{

    Context mContext;
    private ViewFlipperAction viewFlipperAction;
    /**
     * Index of the page on screen; only onFlipperActionCallback changes it, and the OK button
     * reads it.
     */
    private int mPosition = 0;
    /**
     * Must be non-null; only the value id3 changes the first image.
     */
    String bookSize;
    
    public IdGuideDlg(Context context, String _bookSize) {
        super(context);
        
        mContext = context;
        bookSize = _bookSize;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        
        setContentView(R.layout.dlg_id_guide);
        
        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mPosition starts at 0, so OK keeps moving forward until the callback reports
                // another page.
                if(mPosition == 0)
                    viewFlipperAction.next();
                else
                    dismiss();
            }
        });
        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SharedPreferences sp = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // Stores fenralix_id_guide = false in "fenralix_photo" before closing.
                edit.putBoolean("fenralix_id_guide", false);
                edit.commit();
                dismiss();
            }
        });
        
        viewFlipper =  (ViewFlipper)findViewById(R.id.flipper);
        // Cleared so that only the two pages built below are shown.
        viewFlipper.removeAllViews();
        int layouts[] = { R.layout.item_image, R.layout.item_image};
        
        
        ImageView image;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageView;
        
        pageView = inflater.inflate(layouts[0], null);
        image = (ImageView)pageView.findViewById(R.id.image);
        // The cast requires the image's parent in item_image to be a LinearLayout; the height is
        // fixed at 220 dp, converted to pixels.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) image.getLayoutParams();
        p.height = Utils.convertDipToPixels(mContext, 220);
        image.setLayoutParams(p);
        if(bookSize.equals("id3"))
            image.setImageResource(R.drawable.id_guide_1_1);
        else
            image.setImageResource(R.drawable.id_guide_1);
        viewFlipper.addView(pageView);
        
        pageView = inflater.inflate(layouts[1], null);
        image = (ImageView)pageView.findViewById(R.id.image);
        p = (LinearLayout.LayoutParams) image.getLayoutParams();
        p.height = Utils.convertDipToPixels(mContext, 220);
        image.setLayoutParams(p);
        image.setImageResource(R.drawable.id_guide_2);
        viewFlipper.addView(pageView);
        
        
        // Created after both pages are added, then set as the flipper's touch listener so swipes
        // turn the pages.
        viewFlipperAction = new ViewFlipperAction(mContext, viewFlipper);
        viewFlipper.setOnTouchListener(viewFlipperAction);
        
        
    }
    
    /**
     * Assigned in onCreate and null before then.
     */
    private ViewFlipper viewFlipper;
    
    /**
     * Page 0 hides the close button and removes OK's left margin so OK stands alone. Any other
     * index shows the close button and puts a 3 dp gap on each side between the two buttons.
     */
    public void onFlipperActionCallback(int _position) {
        
        mPosition = _position;
        if(_position == 0) {
            ((ImageView)findViewById(R.id.imagePage1)).setImageResource(R.drawable.icon_purple1_circle);
            ((ImageView)findViewById(R.id.imagePage2)).setImageResource(R.drawable.icon_purple1_border_circle);
            
            TextView text = (TextView)findViewById(R.id.txtClose);
            text.setVisibility(View.GONE);
            text = (TextView)findViewById(R.id.txtOk);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)text.getLayoutParams();
            p.leftMargin = 0;
            text.setLayoutParams(p);
            text.setText("\ub2e4\uc74c");
        }
        else {
            ((ImageView)findViewById(R.id.imagePage1)).setImageResource(R.drawable.icon_purple1_border_circle);
            ((ImageView)findViewById(R.id.imagePage2)).setImageResource(R.drawable.icon_purple1_circle);
            
            TextView text = (TextView)findViewById(R.id.txtClose);
            text.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)text.getLayoutParams();
            p.rightMargin = Utils.convertDipToPixels(mContext, 3);
            text.setLayoutParams(p);
            
            text = (TextView)findViewById(R.id.txtOk);
            p = (LinearLayout.LayoutParams)text.getLayoutParams();
            p.leftMargin = Utils.convertDipToPixels(mContext, 3);
            text.setLayoutParams(p);
            text.setText("\ub2eb\uae30");
        }
        
    }
}
