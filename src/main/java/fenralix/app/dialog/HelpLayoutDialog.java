/*
 * Shows a full-screen guide image over a transparent window. Tapping the image only closes it,
 * while the other button also stores HELP_LAYOUT1 as false in the fenralix_photo preferences
 * before closing.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import fenralix.app.R;

public class HelpLayoutDialog extends Dialog{
    
    Context mContext;

    public boolean mIsDirty = false;
    
    public HelpLayoutDialog(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dlg_input_text_guide);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Applied after setContentView so the window fills the whole screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
       
        ((ImageView)findViewById(R.id.helpBackground)).setImageResource(R.drawable.guide04);

        
        findViewById(R.id.btn_noSee).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Stores HELP_LAYOUT1 = false in "fenralix_photo". The file and key must match
                // wherever the flag is read. commit writes synchronously.
                SharedPreferences sp = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("HELP_LAYOUT1", false);
                edit.commit();
                dismiss();
            }
        });
        
        // Closes without touching the stored flag.
        findViewById(R.id.helpBackground).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
       
        
    }
}
