/*
 * Shows a looping frame animation on a transparent window that does not close when touched
 * outside.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import fenralix.app.R;

public class LoadingDialog extends Dialog {

    Context mContext = null;

    public LoadingDialog(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);
        setContentView(R.layout.dlg_new_loading);
        setCanceledOnTouchOutside(false);

       final ImageView imageLoading = (ImageView) findViewById(R.id.imageLoading);
        // The animation is set as the background rather than the image, so getBackground below
        // returns it.
        imageLoading.setBackgroundResource(R.drawable.loading_animation);
        // Starting is posted so it runs after the view is attached to the window, because an
        // AnimationDrawable started during onCreate may not run.
        imageLoading.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) imageLoading
                        .getBackground();
                // Not one-shot, so the frames keep repeating while the dialog is shown.
                frameAnimation.setOneShot(false);
                frameAnimation.start();
            }
        });
    }

}
