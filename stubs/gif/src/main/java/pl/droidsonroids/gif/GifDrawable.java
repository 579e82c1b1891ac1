/*
 * Stand-in for android-gif-drawable, whose decoder is native Android code that does not load on the JVM:
 * not the real library. It shows the GIF's first frame and, instead of animating, tells its listeners that
 * the loops are done once the frames' delays (read from the file) have passed.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    private final long mDurationMs;
    private int mLoopCount = 1;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(read(assets.open(assetName)));
    }

    private GifDrawable(byte[] data) throws IOException {
        super(null, BitmapFactory.decodeByteArray(data, 0, data.length));
        if (getBitmap() == null) {
            throw new IOException("not a GIF image");
        }
        long delay = 0;
        // Graphic Control Extension blocks: 0x21 0xF9 0x04 flags delay(2 bytes, 1/100 s)
        for (int i = 0; i + 5 < data.length; i++) {
            if ((data[i] & 0xff) == 0x21 && (data[i + 1] & 0xff) == 0xF9 && data[i + 2] == 4) {
                delay += ((data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8) * 10L;
            }
        }
        mDurationMs = delay;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public void setLoopCount(int loopCount) {
        mLoopCount = Math.max(loopCount, 1);
    }

    public void addAnimationListener(final AnimationListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationCompleted(mLoopCount - 1);
            }
        }, mDurationMs * mLoopCount);
    }
}
