/*
 * Keeps a list of movable page items (text, sticker or photo entities) on one canvas, draws them
 * in list order, and turns touches into selection, edit, move, rotate and scale events.
 * onTouchEvent first runs a two-tap timing window, waitDouble, so a second down within
 * DOUBLE_CLICK_TIME opens the item's editor through doubleClick. It then hands the event to
 * MultiTouchNewController, which calls back getDraggableObjectAtPoint, selectObject,
 * getPositionAndScale, setPositionAndScale and the pointInObject checks. Results go to every page
 * fragment attached through setPager; with none of the checked fragments attached, touches are
 * ignored. m_entitySelected, isFirst and startPoint carry state from one callback to the next.
 */
package fenralix.app.stick;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import java.util.Vector;

import fenralix.app.R;
import fenralix.app.apparel.ApparelPageFragment;
import fenralix.app.dicabook.DicaBookPageFragment;
import fenralix.app.instagrambook.InstagramBookPageFragment;
import fenralix.app.kidsgom.KidsBookPageFragment;
import fenralix.app.newcalendar.CalendarPageFragment;
import fenralix.app.newphotobook.PhotoBookPageFragmentNew;
import fenralix.app.photobook.PhotoBookPageFragment;
import fenralix.app.photoedit.CollageActivity;
import fenralix.app.sticker.StickerPageFragment;

public class TextNewEditView extends View implements MultiTouchNewController.MultiTouchObjectCanvas<MultiTouchEntity> {
    /**
     * Margins for random placement in loadImages and addImage(Context, int): with displayWidth
     * 1080, startX falls in [100, 980), so no item starts within 100 px of a side edge or 160 px
     * of the top or bottom.
     */
    private static final float SCREEN_MARGIN_W = 100;
    private static final float SCREEN_MARGIN_H = 160;

    /**
     * Index order is paint order: later items are drawn on top. Every hit test walks from the end
     * so the topmost item wins.
     */
    public Vector<MultiTouchEntity> m_vtImageEntities = new Vector<MultiTouchEntity>();
    /**
     * Set only by getDraggableObjectAtPoint. It is cleared by removeSelectedImage, by
     * clearSelection, or when a touch misses every item. onDraw tells each entity whether it
     * equals this one.
     */
    public TextNewEditEntity m_entitySelected = null;
    /**
     * Built with this view as its canvas, so the controller's gesture handling calls the
     * MultiTouchObjectCanvas overrides below.
     */
    private MultiTouchNewController<MultiTouchEntity> MultiTouchNewController = new MultiTouchNewController<MultiTouchEntity>(
            (MultiTouchNewController.MultiTouchObjectCanvas<MultiTouchEntity>) this);
    /**
     * Copy of the last touch point passed to setPositionAndScale; only the debug marks read it.
     */
    private MultiTouchNewController.PointInfo currTouchPoint = new MultiTouchNewController.PointInfo();

    /**
     * When true, onDraw adds touch-point circles after the items.
     */
    private boolean mShowDebugInfo = false;
    /**
     * Bit flags read in getPositionAndScale: bit value 1 allows rotation, bit value 2 switches to
     * separate x and y scaling.
     */
    private int mUIMode = UI_MODE_ROTATE;

    /**
     * The two modes occupy different bits, so the mask tests in getPositionAndScale see them
     * separately.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    /**
     * Yellow stroke paint used only for the debug circles and the line joining two touches.
     */
    private Paint mLinePaintTouchPointCircle = new Paint();

    private Context m_context;
    /**
     * Screen size in pixels, oriented to match the orientation at construction time; it is not
     * recomputed later.
     */
    private int displayWidth, displayHeight;
    /**
     * A secondary pointer going down sets ZOOM, and onTouchEvent then returns false after the
     * controller has seen the event. A plain down that opens a new two-tap window and hits no
     * selection sets DRAG.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int mode = NONE;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;

    /**
     * Created on the constructing thread, normally the UI thread, so callbacks that write
     * waitDouble and the long-press flag run there too.
     */
    private Handler mHandler = new Handler();
    /**
     * One runnable is reused, so removeLongPressCallback can cancel whatever is pending.
     */
    private CheckForLongPress mPendingCheckForLongPress;
    private int mTouchSlop;
    private boolean mHasPerformedLongPress;
    /**
     * Set by every setPager overload. dispatchTouchEvent calls it whenever a touch lands on an
     * item, so it must be set before such a touch.
     */
    private ViewPager mPager;
    /**
     * The page fragments that receive events. More than one may be set, and each non-null one gets
     * its own call for the same event.
     */
    public DicaBookPageFragment dicabookpageFragment = null;
    public fenralix.app.olddicabook.DicaBookPageFragment olddicabookpageFragment = null;
    public CalendarPageFragment calendarpageFragment = null;
    public KidsBookPageFragment kidsbookpageFragment = null;
    public PhotoBookPageFragment pageFragment = null;
    public PhotoBookPageFragmentNew photobookpageFragment = null;
    public InstagramBookPageFragment instapageFragment = null;
    public StickerPageFragment stikcerpageFragment = null;
    public ApparelPageFragment apparelpageFragment = null;

    /**
     * The other two constructors end here. The context is stored before init because init reads it
     * for the touch slop.
     */
    public TextNewEditView(Context context, AttributeSet attrs, int defStyle)    {
        super(context, attrs, defStyle);
        m_context = context;
        init(context);
    }

    public TextNewEditView(Context context, AttributeSet attrs)    {
        this(context, attrs, 0);
    }

    public TextNewEditView(Context context) {
        this(context, null);
    }


    /**
     * Sets up the debug paint and works out the screen size for the current orientation.
     */
    private void init(Context context)    {
        Resources resources = context.getResources();

        mLinePaintTouchPointCircle.setColor(Color.YELLOW);
        mLinePaintTouchPointCircle.setStrokeWidth(5);
        mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        mLinePaintTouchPointCircle.setAntiAlias(true);

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Landscape takes the larger metric as width, portrait the smaller. A 1080x2340 display
        // gives width 1080 and height 2340 in portrait, and 2340 and 1080 in landscape.
        @SuppressWarnings("deprecation")
        int displaywidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(
                metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);

        @SuppressWarnings("deprecation")
        int displayheight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);

        displayWidth = displaywidth;
        displayHeight = displayheight;
        mTouchSlop = ViewConfiguration.get(m_context).getScaledTouchSlop();
    }

    /**
     * Gives each stored entity a fresh random start point inside the margins and reloads it there.
     * startX = random * (width - 200) + 100.
     */
    public void loadImages(Context context)
    {
        int count = m_vtImageEntities.size();
        for (int i = 0; i < count; i++) {
            float startX = (float) (Math.random() * ((float) displayWidth - 2.0f * SCREEN_MARGIN_W)) + SCREEN_MARGIN_W;
            float startY = (float) (Math.random() * ((float) displayHeight - 2.0f * SCREEN_MARGIN_H)) + SCREEN_MARGIN_H;

            MultiTouchEntity entity = m_vtImageEntities.elementAt(i);
            entity.load(context, startX , startY );
        }
    }
    /**
     * Adds an ImageEntity with a close-button drawable and the given idx, at a random point inside
     * the margins, then redraws.
     */
    public void addImage(Context context , int idx)    {

        Bitmap closeimgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close_button); //close 아이콘
        BitmapDrawable closeimgbtnDrawable = new BitmapDrawable(getResources(), closeimgBitmap);

        ImageEntity entity = new ImageEntity(idx ,context.getResources(), closeimgbtnDrawable);
        m_vtImageEntities.add(entity);

        float startX = (float) (Math.random() * ((float) displayWidth - 2.0f * SCREEN_MARGIN_W)) + SCREEN_MARGIN_W;
        float startY = (float) (Math.random() * ((float) displayHeight - 2.0f * SCREEN_MARGIN_H)) + SCREEN_MARGIN_H;

        float x = startX;
        float y = startY;

        entity.load(context, x, y);

        invalidate();
    }
    /**
     * Adds a text entity without control icons at the given center and x/y scale. The scale
     * argument is not passed to load.
     */
    public void addImageNew(Context context, Drawable d, float cx, float cy, float sx, float sy, float scale , int idx)    {

        TextNewEditEntity entity = new TextNewEditEntity(d,context.getResources(), false);
        entity.idx = idx;
        m_vtImageEntities.add(entity);

        entity.load(context, cx, cy, sx, sy);

        invalidate();
    }
    /**
     * Starts the item at half the width and a quarter of the height. The integer division happens
     * before the conversion, so a width of 1081 gives x = 540.
     */
    public void addImage(Context context, Drawable d, boolean mIsTouchable) {
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close_button);
        BitmapDrawable imgbtnDrawable = new BitmapDrawable(getResources(), imgBitmap);
        ImageEntity entity = new ImageEntity(d,context.getResources(),imgbtnDrawable, mIsTouchable);
        m_vtImageEntities.add(entity);

        float x = displayWidth/2;
        float y = displayHeight/4;

        entity.load(context, x, y);

        invalidate();
    }
    /**
     * Entity with rotate and close icons, placed at the given center and scale. idx links it to
     * the fragment's own record of the item.
     */
    public void addImage(Context context, Drawable d, boolean mIsTouchable,         float cx, float cy, float sx, float sy, int idx) {

        Bitmap imgBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_rotate);
        BitmapDrawable imgbtnDrawable2 = new BitmapDrawable(getResources(), imgBitmap2);
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_close);
        BitmapDrawable imgbtnDrawable = new BitmapDrawable(getResources(), imgBitmap);
        TextNewEditEntity entity = new TextNewEditEntity(d, context.getResources(), imgbtnDrawable2,
                imgbtnDrawable, mIsTouchable);
        entity.idx = idx;
        m_vtImageEntities.add(entity);

        entity.load(context, cx, cy, sx, sy);

        invalidate();
    }
    /**
     * Non-text items get a third, scale-handle drawable through a different constructor. Text
     * items get only rotate and close. The flags and angle are set before load, so load sees them.
     */
    public void addImageNew(Context context, Drawable d, boolean mIsTouchable, boolean mIsText,     float cx, float cy, float sx, float sy, float mAngle, int idx) {

        Bitmap imgBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_rotate);
        BitmapDrawable imgbtnDrawable2 = new BitmapDrawable(getResources(), imgBitmap2);
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_close);
        BitmapDrawable imgbtnDrawable = new BitmapDrawable(getResources(), imgBitmap);

        TextNewEditEntity entity = null;
        if (!mIsText) {
            Bitmap sheet = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_scale);
            BitmapDrawable scalectr = new BitmapDrawable(getResources(), sheet);
            entity = new TextNewEditEntity(d, context.getResources(), imgbtnDrawable2, imgbtnDrawable, scalectr, mIsTouchable, mIsText);
        }
        else
            entity = new TextNewEditEntity(d, context.getResources(), imgbtnDrawable2, imgbtnDrawable, mIsTouchable, mIsText);
        entity.idx = idx;
        entity.mIsText = mIsText;
        entity.mAngle = mAngle;

        m_vtImageEntities.add(entity);
        entity.load(context, cx, cy, sx, sy);
        invalidate();
    }
    /**
     * Same as the overload above, but it also records the photo and sticker flags. These choose
     * which move callback selectObject and selectObjectNoOffset use.
     */
    public void addImageNew(Context context, Drawable d, boolean mIsSticker, boolean mIsText, boolean mIsPhoto,     float cx, float cy, float sx, float sy, float mAngle, int idx) {

        Bitmap imgBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_rotate);
        BitmapDrawable imgbtnDrawable2 = new BitmapDrawable(getResources(), imgBitmap2);
        Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_close);
        BitmapDrawable imgbtnDrawable = new BitmapDrawable(getResources(), imgBitmap);

        TextNewEditEntity entity = null;
        if (!mIsText) {
            Bitmap sheet = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_edit_scale);
            BitmapDrawable scalectr = new BitmapDrawable(getResources(), sheet);
            entity = new TextNewEditEntity(d, context.getResources(), imgbtnDrawable2, imgbtnDrawable, scalectr, mIsSticker, mIsText, mIsPhoto);
        }
        else
            entity = new TextNewEditEntity(d, context.getResources(), imgbtnDrawable2, imgbtnDrawable, mIsSticker, mIsText);
        entity.idx = idx;
        entity.mIsText = mIsText;
        entity.mIsPhoto = mIsPhoto;
        entity.mIsSticker = mIsSticker;
        entity.mAngle = mAngle;

        m_vtImageEntities.add(entity);
        entity.load(context, cx, cy, sx, sy);
        invalidate();
    }

    /**
     * Swaps the drawable of the selected item and redraws; with nothing selected it does nothing.
     */
    public void replaceImage(Context context, Drawable d, String path){
        if(m_entitySelected != null){
            m_entitySelected.UpdateImage(d);
            invalidate();
        }
    }

    /**
     * Unloads every entity but leaves each in the list.
     */
    public void unloadImages()
    {
        int count = m_vtImageEntities.size();
        for (int i = 0; i < count; i++) {
            MultiTouchEntity entity = m_vtImageEntities.elementAt(i);
            entity.unload();
        }
    }

    /**
     * Drops the selected item from the list and clears the selection. With no selection nothing
     * changes and nothing is redrawn.
     */
    public void removeSelectedImage(){
        if(m_entitySelected == null)
            return;
        m_vtImageEntities.removeElement(m_entitySelected);
        m_entitySelected = null;
        invalidate();
    }

    public void clearSelection(){
        m_entitySelected = null;
        invalidate();
    }

    /**
     * Draws items in list order. Each draw runs in its own try, so an exception from one item is
     * printed and the rest are still drawn.
     */
    @Override
    protected void onDraw(Canvas canvas)    {
        super.onDraw(canvas);
        int count = m_vtImageEntities.size();
        for (int i = 0; i < count; i++)        {
            try {
                TextNewEditEntity entity = (TextNewEditEntity) m_vtImageEntities.elementAt(i);
                entity.draw(canvas, entity.equals(m_entitySelected));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mShowDebugInfo)
            drawMultitouchDebugMarks(canvas);
    }

    /**
     * Cycles mUIMode through 1, 2, 0, 1 by taking it modulo 3. In mode 0 neither the rotate bit
     * nor the separate-scale bit is set.
     */
    public void trackballClicked() {
        mUIMode = (mUIMode + 1) % (UI_MODE_ANISOTROPIC_SCALE + 1);
        invalidate();
    }

    /**
     * Draws at most two touch points, each as a circle of radius 50 + pressure * 80, so pressure
     * 0.5 gives 90 px. When there are two points it joins them with a line.
     */
    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++)
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
            if (numPoints == 2)
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
        }
    }

    /**
     * Handles the two-tap window and the control-icon hits on the selected item, then passes the
     * event to the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // instapageFragment is not part of this test, so that fragment alone does not enable
        // touches.
        if(pageFragment == null  &&  calendarpageFragment == null   &&  dicabookpageFragment == null   &&   kidsbookpageFragment == null   &&   photobookpageFragment == null  &&  stikcerpageFragment == null  && apparelpageFragment==null  && olddicabookpageFragment == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        // Only ACTION_DOWN and ACTION_POINTER_DOWN are examined here. Move and up events go
        // straight to the controller.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_DOWN: {
                // waitDouble is false only while a window opened by an earlier down is still open,
                // so this down is the second tap. doubleClick sets waitDouble back to true, and
                // the next down starts a new window.
                if(waitDouble == false) {
                    doubleClick(x,y);
                }
                else {
                    waitDouble = false;
                    // A posted callback waits DOUBLE_CLICK_TIME and then reopens the window, unless
                    // doubleClick has already done so. It writes waitDouble on the UI thread, and
                    // only the callback of the latest window stays pending.
                    mHandler.removeCallbacks(mReopenDoubleWindow);
                    mHandler.postDelayed(mReopenDoubleWindow, DOUBLE_CLICK_TIME);

                    // With a selection, the down is consumed here and never reaches the
                    // controller. Text pages are told to deselect; sticker and apparel pages get
                    // the result of the icon hit tests below.
                    if (m_entitySelected != null) {
                        if (dicabookpageFragment != null)
                            dicabookpageFragment.deselectText();
                        if (olddicabookpageFragment != null)
                            olddicabookpageFragment.deselectText();
                        if (photobookpageFragment != null)
                            photobookpageFragment.deselectText();
                        if (calendarpageFragment != null)
                            calendarpageFragment.deselectText();
                        // Checks run in order: rotate icon, close icon, scale handle, then body.
                        // Where two areas overlap, the earlier one wins. A body hit reselects the
                        // item, and a miss deselects it.
                        if (stikcerpageFragment != null) {

                            if (m_entitySelected != null
                                    && m_entitySelected.isClickRotate(x, y)) {
                                isClickRotate = true;
                                isClickClose = false;
                                isClickScale = false;
                                stikcerpageFragment.selectObject(m_entitySelected.idx);
                                return true;
                            } else if (m_entitySelected != null && m_entitySelected.isClickClose(x, y)) {
                                isClickRotate = false;
                                isClickClose = true;
                                isClickScale = false;
                                stikcerpageFragment.deleteText(m_entitySelected.idx);
                                stikcerpageFragment.deselectText();
                                return true;
                            } else if (m_entitySelected != null && m_entitySelected.isClickScale(x, y)) {
                                isClickRotate = false;
                                isClickClose = false;
                                isClickScale = true;
                                stikcerpageFragment.selectObject(m_entitySelected.idx);
                                return true;
                            } else if (m_entitySelected.containsPoint(x, y)) {
                                isClickRotate = false;
                                isClickClose = false;
                                isClickScale = false;

                                stikcerpageFragment.selectObject(m_entitySelected.idx);

                            } else {
                                stikcerpageFragment.deselectText();
                                isClickRotate = false;
                                isClickClose = false;
                                isClickScale = false;
                            }
                        }
                        // Same order of icon and body tests as the sticker page, reported to the
                        // apparel fragment.
                        if (apparelpageFragment != null) {

                            if (m_entitySelected != null
                                    && m_entitySelected.isClickRotate(x, y)) {
                                isClickRotate = true;
                                isClickClose = false;
                                isClickScale = false;
                                apparelpageFragment.selectObject(m_entitySelected.idx);
                                return true;
                            } else if (m_entitySelected != null && m_entitySelected.isClickClose(x, y)) {
                                isClickRotate = false;
                                isClickClose = true;
                                isClickScale = false;
                                apparelpageFragment.deleteText(m_entitySelected.idx);
                                apparelpageFragment.deselectText();
                                return true;
                            } else if (m_entitySelected != null && m_entitySelected.isClickScale(x, y)) {
                                isClickRotate = false;
                                isClickClose = false;
                                isClickScale = true;
                                apparelpageFragment.selectObject(m_entitySelected.idx);
                                return true;
                            } else if (m_entitySelected.containsPoint(x, y)) {
                                isClickRotate = false;
                                isClickClose = false;
                                isClickScale = false;
                                apparelpageFragment.selectObject(m_entitySelected.idx);

                            } else {
                                apparelpageFragment.deselectText();
                                isClickRotate = false;
                                isClickClose = false;
                                isClickScale = false;
                            }
                        }
                        return true;
                    }
                    // No selection, so this down reaches the controller as a drag start.
                    // getDraggableObjectAtPoint may pick an item then.
                    mode = DRAG;
                }
                break;
            }
        }
        // The controller's result is only returned while an item is selected and no second pointer
        // has gone down. Otherwise false is returned so parent views can take the gesture.
        boolean result= MultiTouchNewController.onTouchEvent(event);
        if(m_entitySelected == null || mode == ZOOM) {
            return false;
        }
        return result;

    }

    /**
     * Opens the editor for the topmost item under the point. Only the first hit is used, and
     * waitDouble is reset even when nothing is hit.
     */
    public void doubleClick(float x,float y){
        if(pageFragment == null  &&  calendarpageFragment == null   &&  dicabookpageFragment == null   &&   kidsbookpageFragment == null   &&   photobookpageFragment == null  &&  stikcerpageFragment == null  && apparelpageFragment==null  && olddicabookpageFragment == null) {
            return ;
        }
        waitDouble = true;
        int count = m_vtImageEntities.size();
        for (int i = count - 1; i >= 0; i--)    {
            TextNewEditEntity entity = (TextNewEditEntity) m_vtImageEntities.elementAt(i);
            if (entity.containsPoint(x, y)) {
                Log.w("double click", i + ":wwwwwwwwwwwwwwwwwwwww");
                if (calendarpageFragment != null) {
                    calendarpageFragment.editText(entity.idx);
                }
                if (dicabookpageFragment != null) {
                    dicabookpageFragment.editText(entity.idx);
                }
                if (olddicabookpageFragment != null) {
                    olddicabookpageFragment.editText(entity.idx);
                }
                if (kidsbookpageFragment != null) {
                    kidsbookpageFragment.editText(entity.idx);
                }
                if (photobookpageFragment != null) {
                    photobookpageFragment.editText(entity.idx);
                }
                // Plain photo-book pages whose template type is 1 do not open the editor. The
                // sticker and apparel fragments are never asked to edit here.
                if (pageFragment != null && pageFragment.mPageTemplate.mPageType != 1) {
                    pageFragment.editText(entity.idx);
                }
                break;
            }
        }
    }
    /**
     * Clears the performed flag and schedules the shared runnable after the system long-press
     * timeout minus delayOffset, so a larger offset fires sooner.
     */
    private void postCheckForLongClick(int delayOffset) {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null)
            mPendingCheckForLongPress = new CheckForLongPress();
        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
    }

    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null)     mHandler.removeCallbacks(mPendingCheckForLongPress);
    }

    /**
     * Records that a long press happened once performLongClick returns true.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (performLongClick())                    mHasPerformedLongPress = true;
        }
    }

    // perform long click on the selected image.
    @Override
    public boolean performLongClick() {
        if (m_entitySelected == null) return true;
        CollageActivity activity = (CollageActivity) m_context;
        return true;
    }

    /**
     * Length in milliseconds of the two-tap window opened in onTouchEvent.
     */
    private static final int DOUBLE_CLICK_TIME = 300;
    /**
     * Which part of the selected sticker or apparel item the last down hit. Each icon hit sets its
     * own flag and clears the other two, and a body hit or a miss clears all three.
     */
    boolean isClickRotate = false;
    boolean isClickScale =  false;
    boolean isClickClose = false;
    /**
     * True means the next down opens a new window. False means a window is open and the next down
     * counts as a double tap.
     */
    boolean waitDouble = true;
    /**
     * Held in a field so removeCallbacks can cancel the pending instance before a new one is
     * posted.
     */
    private final Runnable mReopenDoubleWindow = new Runnable() {
        @Override
        public void run() {
            waitDouble = true;
        }
    };
    /**
     * Two-step move report used by both selectObject methods. The first call records startPoint,
     * and the next call measures the distance from it and then sets isFirst back to true.
     */
    boolean isFirst = true;
    PointF startPoint = new PointF();

    /**
     * The current selection is tried first, so it stays grabbable even under an item drawn above
     * it. After that the topmost hit wins.
     */
    @Override
    public MultiTouchEntity getDraggableObjectAtPoint(MultiTouchNewController.PointInfo touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        int count = m_vtImageEntities.size();
        if (m_entitySelected != null) {
            if (m_entitySelected.containsPoint(x, y)) {
                return m_entitySelected;
            }
        }

        for (int i = count - 1; i >= 0; i--) {
            TextNewEditEntity entity = (TextNewEditEntity) m_vtImageEntities.elementAt(i);

            // If an attached text page says the item's text is empty, the item cannot be grabbed.
            // waitDouble is also reset, so the next down opens a new window instead of counting as
            // a second tap.
            if (entity.containsPoint(x, y)) {
                if (pageFragment != null && pageFragment.isEmptyText(entity.idx)) {
                    waitDouble = true;
                    return null;
                }
                if (calendarpageFragment != null && calendarpageFragment.isEmptyText(entity.idx)) {
                    waitDouble = true;
                    return null;
                }
                if (dicabookpageFragment != null && dicabookpageFragment.isEmptyText(entity.idx)) {
                    waitDouble = true;
                    return null;
                }
                if (olddicabookpageFragment != null && olddicabookpageFragment.isEmptyText(entity.idx)) {
                    waitDouble = true;
                    return null;
                }
                if (kidsbookpageFragment != null && kidsbookpageFragment.isEmptyText(entity.idx)) {
                    waitDouble = true;
                    return null;
                }
                if (photobookpageFragment != null && photobookpageFragment.isEmptyText(entity.idx)) {
                    waitDouble = true;
                    return null;
                }

                if (stikcerpageFragment != null) {
                    stikcerpageFragment.isEmptyText(entity.idx);
                }
                m_entitySelected = entity;
                return entity;
            }
        }

        // A touch that misses everything clears the selection and redraws, but only if something
        // was selected.
        if (m_entitySelected != null) {
            m_entitySelected = null;
            invalidate();
        }
        return null;
    }
    @Override
    public void selectObject(MultiTouchEntity obj, MultiTouchNewController.PointInfo touchPoint) {

        // Only the touchable check uses obj; every call below uses the field m_entitySelected, set
        // during the hit test.
        TextNewEditEntity entity = (TextNewEditEntity) obj;

        // An item that is not touchable forces isFirst, so every call takes the first branch and
        // no move is ever reported for it.
        if(entity != null && !entity.mIsTouchable){
            isFirst = true;
        }

        // On the first call the start point is recorded and every attached fragment is told which
        // idx is now selected.
        if(isFirst) {
            isFirst = false;
            startPoint.set(touchPoint.getX(),touchPoint.getY());

            if (dicabookpageFragment != null)
                dicabookpageFragment.selectText(this.m_entitySelected.idx);
            if (olddicabookpageFragment != null)
                olddicabookpageFragment.selectText(this.m_entitySelected.idx);
            if (photobookpageFragment != null)
                photobookpageFragment.selectText(this.m_entitySelected.idx);
            if (stikcerpageFragment != null) {
                stikcerpageFragment.selectObject(this.m_entitySelected.idx);
                if(!this.m_entitySelected.mIsTouchable) {
                    isFirst = true;
                }
            }
            if (apparelpageFragment != null) {
                apparelpageFragment.selectObject(this.m_entitySelected.idx);
                if(!this.m_entitySelected.mIsTouchable) {
                    isFirst = true;
                }
            }
            if (calendarpageFragment != null)
                calendarpageFragment.selectText(this.m_entitySelected.idx);
        }
        else {
            // Moves under 10 px on both axes are ignored. Start (200, 300) and now (205, 304)
            // report nothing, while now (230, 305) calls moveText(30, 5, idx) on each text page.
            if ((Math.abs(touchPoint.getX() - startPoint.x) < 10)
                    && (Math.abs(touchPoint.getY() - startPoint.y) < 10)) {

            }
            else{
                if(pageFragment != null){
                    pageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(calendarpageFragment != null){
                    calendarpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(dicabookpageFragment != null){
                    dicabookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(olddicabookpageFragment != null){
                    olddicabookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(kidsbookpageFragment != null){
                    kidsbookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(photobookpageFragment != null){
                    photobookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                // Sticker and apparel pages also get the item's width and height (mMaxX - mMinX,
                // mMaxY - mMinY) and its angle. On the sticker page, photo items get no move call
                // here; the apparel page also handles photos.
                if(stikcerpageFragment != null){
                    if(this.m_entitySelected.mIsText)
                        stikcerpageFragment.moveTextNew(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                    else  if(this.m_entitySelected.mIsSticker)
                        stikcerpageFragment.moveIcon(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                }
                if(apparelpageFragment != null){
                    if(this.m_entitySelected.mIsText)
                        apparelpageFragment.moveTextNew(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                    else  if(this.m_entitySelected.mIsSticker)
                        apparelpageFragment.moveIcon(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                    else  if(this.m_entitySelected.mIsPhoto)
                        apparelpageFragment.movePhoto(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                }
            }
            // Resets so the next call records a new start point; each pair of calls reports one
            // offset.
            isFirst = true;
        }
        invalidate();
    }
    /**
     * Same two steps as selectObject, except that sticker and apparel pages receive a zero offset
     * along with the current size and angle.
     */
    @Override
    public void selectObjectNoOffset(MultiTouchEntity obj, MultiTouchNewController.PointInfo touchPoint) {
        TextNewEditEntity entity = (TextNewEditEntity) obj;
        if (entity != null && !entity.mIsTouchable) {
            isFirst = true;
        }

        if(isFirst){
            isFirst = false;
            startPoint.set(touchPoint.getX(),touchPoint.getY());
            if (dicabookpageFragment != null)
                dicabookpageFragment.selectText(this.m_entitySelected.idx);
            if (olddicabookpageFragment != null)
                olddicabookpageFragment.selectText(this.m_entitySelected.idx);
            if (photobookpageFragment != null)
                photobookpageFragment.selectText(this.m_entitySelected.idx);
            if (stikcerpageFragment != null){
                // Here the touchable test reads the obj argument, not m_entitySelected, so it
                // needs a non-null obj on sticker and apparel pages.
                if(!entity.mIsTouchable) {
                    isFirst = true;
                }
                stikcerpageFragment.selectObject(this.m_entitySelected.idx);
            }
            if (apparelpageFragment != null){
                if(!entity.mIsTouchable) {
                    isFirst = true;
                }
                apparelpageFragment.selectObject(this.m_entitySelected.idx);
            }
            if (calendarpageFragment != null)
                calendarpageFragment.selectText(this.m_entitySelected.idx);
        }
        else {

            if ((Math.abs(touchPoint.getX() - startPoint.x) < 10)
                    && (Math.abs(touchPoint.getY() - startPoint.y) < 10)) {

            }
            else{
                if(pageFragment != null){
                    pageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(calendarpageFragment != null){
                    calendarpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(dicabookpageFragment != null){
                    dicabookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(olddicabookpageFragment != null){
                    olddicabookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(kidsbookpageFragment != null){
                    kidsbookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                if(photobookpageFragment != null){
                    photobookpageFragment.moveText(touchPoint.getX() - startPoint.x,touchPoint.getY() - startPoint.y,this.m_entitySelected.idx);
                }
                // Text items go to moveTextNew. Every other item on the sticker page goes to
                // moveIcon, whatever its flags.
                if(stikcerpageFragment != null){
                    if(this.m_entitySelected.mIsText)
                        stikcerpageFragment.moveTextNew(0,0, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                    else
                        stikcerpageFragment.moveIcon(0,0, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                }
                if(apparelpageFragment != null){
                    if(this.m_entitySelected.mIsText)
                        apparelpageFragment.moveTextNew(0,0, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                    else  if(this.m_entitySelected.mIsSticker)
                        apparelpageFragment.moveIcon(0,0, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                    else  if(this.m_entitySelected.mIsPhoto)
                        apparelpageFragment.movePhoto(0,0, this.m_entitySelected.mMaxX - this.m_entitySelected.mMinX,this.m_entitySelected.mMaxY - this.m_entitySelected.mMinY,this.m_entitySelected.mAngle,this.m_entitySelected.idx);
                }
            }
            isFirst = true;
        }
        invalidate();
    }

    /**
     * Passes the item's center and its mean scale to the controller, with sx 1.2 and sy 0.8 giving
     * 1.0. In mode 1 the flags allow uniform scaling and rotation, in mode 2 only separate
     * scaling, and in mode 0 only uniform scaling.
     */
    @Override
    public void getPositionAndScale(MultiTouchEntity obj, MultiTouchNewController.PositionAndScale objPosAndScaleOut) {

        objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (obj.getScaleX() + obj.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                obj.getScaleX(), obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
    }
    /**
     * Stores the touch point for the debug marks and lets the entity accept or refuse the new
     * values. It redraws only when the entity accepts, and the result goes back to the controller.
     */
    @Override
    public boolean setPositionAndScale(MultiTouchEntity obj, MultiTouchNewController.PositionAndScale newObjPosAndScale, MultiTouchNewController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        TextNewEditEntity entity = (TextNewEditEntity) obj;
        boolean ok = entity.setPos(newObjPosAndScale);
        if (ok) invalidate();
        return ok;
    }


    /**
     * Ignores the touch point and answers with the entity's touchable flag alone.
     */
    @Override
    public  boolean pointInObjectTouchable(MultiTouchNewController.PointInfo touchPoint, MultiTouchEntity obj) {
        TextNewEditEntity entity = (TextNewEditEntity) obj;
        return entity.mIsTouchable;
    }

    /**
     * Only sticker and apparel pages with a selection report a scale-handle grab. On a hit the
     * entity's own mUIMode is set to rotate mode (1) and the view redraws.
     */
    @Override
    public boolean pointInObjectGrabArea(MultiTouchNewController.PointInfo touchPoint, MultiTouchEntity obj) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        if (stikcerpageFragment != null && m_entitySelected != null && obj.isClickScale(x, y)) {
            obj.mUIMode = UI_MODE_ROTATE;
            invalidate();
            return true;
        }
        if (apparelpageFragment != null && m_entitySelected != null && obj.isClickScale(x, y)) {
            obj.mUIMode = UI_MODE_ROTATE;
            invalidate();
            return true;
        }
        return false;
    }
    /**
     * A body hit counts only on sticker and apparel pages with a selection; every other page gets
     * false.
     */
    @Override
    public boolean pointInObjectArea(MultiTouchNewController.PointInfo touchPoint, MultiTouchEntity obj) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        if (stikcerpageFragment != null && m_entitySelected != null && obj.containsPoint(x, y)) {
            return true;
        }
        if (apparelpageFragment != null && m_entitySelected != null && obj.containsPoint(x, y)) {
            return true;
        }
        return false;
    }
    /**
     * Same conditions as the grab test, but for the rotate icon. A hit also sets the entity's
     * mUIMode to rotate mode and redraws.
     */
    @Override
    public boolean pointInObjectRotateArea(MultiTouchNewController.PointInfo touchPoint, MultiTouchEntity obj) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        if (stikcerpageFragment != null && m_entitySelected != null && obj.isClickRotate(x, y)) {
            obj.mUIMode = UI_MODE_ROTATE;
            invalidate();
            return true;
        }
        if (apparelpageFragment != null && m_entitySelected != null && obj.isClickRotate(x, y)) {
            obj.mUIMode = UI_MODE_ROTATE;
            invalidate();
            return true;
        }
        return false;
    }


    public TextNewEditEntity getSelectedEntity() {
        return m_entitySelected;
    }
    /**
     * Each overload stores the pager and one fragment, chosen by the argument's static type.
     * Fragments stored by earlier calls are not cleared.
     */
    public void setPager(ViewPager mPager, KidsBookPageFragment kidsbookpageFragment) {
        this.mPager = mPager;
        this.kidsbookpageFragment = kidsbookpageFragment;
    }
    public void setPager(ViewPager mPager, DicaBookPageFragment dicabookpageFragment) {
        this.mPager = mPager;
        this.dicabookpageFragment = dicabookpageFragment;
    }
    public void setPager(ViewPager mPager, fenralix.app.olddicabook.DicaBookPageFragment dicabookpageFragment) {
        this.mPager = mPager;
        this.olddicabookpageFragment = dicabookpageFragment;
    }
    public void setPager(ViewPager mPager, CalendarPageFragment calendarpageFragment) {
        this.mPager = mPager;
        this.calendarpageFragment = calendarpageFragment;
    }
    public void setPager(ViewPager mPager, PhotoBookPageFragment pageFragment) {
        this.mPager = mPager;
        this.pageFragment = pageFragment;
    }
    public void setPager(ViewPager mPager, PhotoBookPageFragmentNew pageFragment) {
        this.mPager = mPager;
        this.photobookpageFragment = pageFragment;
    }
    public void setPager(ViewPager mPager, InstagramBookPageFragment instapageFragment) {
        this.mPager = mPager;
        this.instapageFragment = instapageFragment;
    }
    public void setPager(ViewPager mPager, StickerPageFragment stikcerpageFragment) {
        this.mPager = mPager;
        this.stikcerpageFragment = stikcerpageFragment;
    }
    public void setPager(ViewPager mPager, ApparelPageFragment apparelpageFragment) {
        this.mPager = mPager;
        this.apparelpageFragment = apparelpageFragment;
    }

    /**
     * Runs before onTouchEvent for every event, not only downs. If any item contains the point,
     * the pager is told not to intercept, so dragging an item does not swipe the page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();
        boolean intercept = false;
        int count = m_vtImageEntities.size();
        for (int i = count - 1; i >= 0; i--) {
            TextNewEditEntity entity = (TextNewEditEntity) m_vtImageEntities.elementAt(i);
            if (entity.containsPoint(x, y)) {
                intercept = true;
                break;
            }
        }
        if (intercept)
            mPager.requestDisallowInterceptTouchEvent(true);

        // The event is always passed on, so onTouchEvent runs whether or not an item was hit.
        return super.dispatchTouchEvent(ev);
    }
}
