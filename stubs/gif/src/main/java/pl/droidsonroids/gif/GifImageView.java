/*
 * Stand-in for android-gif-drawable, whose decoder is native Android code that does not load on the JVM:
 * not the real library. A plain ImageView that shows a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
