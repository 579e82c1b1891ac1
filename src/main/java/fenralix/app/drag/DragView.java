package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The image that follows the finger during a drag, shown in its own window above the activity.
 * It draws a copy of the given region of the bitmap, so the caller may recycle the bitmap.
 */
public class DragView extends View {
    private Bitmap mBitmap;
    private Paint mPaint = new Paint();
    private int mRegistrationX;
    private int mRegistrationY;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;

    /**
     * @param registrationX x of the touch point inside the bitmap; the view is kept so that this
     *        point stays under the finger.
     * @param registrationY y of the touch point inside the bitmap.
     */
    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY,
                    int left, int top, int width, int height) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(mBitmap).drawBitmap(bitmap, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, width, height), null);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        // 드래그 중인 이미지는 반투명하게 보인다.
        mPaint.setAlpha(180);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBitmap.recycle();
    }

    /**
     * Adds the view to the window manager at the touch point (screen coordinates). A null token
     * lets the activity's window manager use the activity window.
     */
    public void show(IBinder windowToken, int touchX, int touchY) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                touchX - mRegistrationX, touchY - mRegistrationY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.token = windowToken;
        mLayoutParams = lp;
        mWindowManager.addView(this, lp);
    }

    /**
     * Moves the view so the registration point sits at the touch point (screen coordinates).
     */
    public void move(int touchX, int touchY) {
        if (mLayoutParams == null) return;
        mLayoutParams.x = touchX - mRegistrationX;
        mLayoutParams.y = touchY - mRegistrationY;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    public void remove() {
        if (mLayoutParams != null && getParent() != null) mWindowManager.removeView(this);
    }
}
