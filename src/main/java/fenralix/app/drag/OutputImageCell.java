/*
 * Shows one photo inside a page-template frame, positioned by a Matrix, cut to a mask shape and
 * optionally outlined with a border. setImageFile loads the bitmap and the frame geometry. Because
 * the view size is only known after layout, the first onLayout after any image change runs init,
 * which either restores the stored matrix and crop or fits the image with setImagePit. Zoom, reset
 * and rotate update matrix and savedMatrix, then doSaveChange turns the matrix back into
 * template-space image and crop bounds on photoFrameFile. onDraw composites the photo through the
 * mask on every frame, and a quick tap toggles the cell's selection in the page fragment.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.output.OutputPageFragment;
import fenralix.app.output.OutputPageTemplate;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class OutputImageCell extends ImageView implements
        OutputDragSource, OutputDropTarget, View.OnTouchListener, View.OnLongClickListener {

    /**
     * Used by onLongClick to start a move drag, so setDragController must run before a long click
     * can arrive.
     */
    public OutputDragController dragger = null;

    // The three states (events) which the user is trying to perform
    private static final int NONE = 0;
    /**
     * mode becomes DRAG on ACTION_DOWN and NONE on ACTION_UP; endDrag compares its type argument
     * against DRAG and ZOOM.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    // these matrices will be used to move and zoom image
    public Matrix matrix = new Matrix();
    /**
     * Snapshot of the last committed matrix. doZoomIn and doZoomOut scale from this copy, so each
     * step is 1.2x or 0.8x of the previous committed state.
     */
    public Matrix savedMatrix = new Matrix();
    /**
     * Holds the last output of matrixTurning.
     */
    public Matrix savedMatrix2 = new Matrix();
    /**
     * Rotation in degrees, kept within (-360, 360) by plusRotate and copied to
     * photoFrameFile.m_nRotation on save.
     */
    public int mRotate = 0;

    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;

    /**
     * Cleared by every setImage* override and set after init runs in onLayout. Later layouts keep
     * the user's matrix, but a new image is fitted or restored again.
     */
    private boolean isInit = false;
    /**
     * When true, touches are ignored, doSaveChange returns null and onDraw falls back to plain
     * ImageView drawing.
     */
    public boolean isNoImage = false;
    public int editState = 0;
    public OutputPageFragment pageFragment = null;
    /**
     * Recomputed from photoFrameFile.maskType at the start of each onDraw.
     */
    int maskId = R.drawable.mask_rect;

    // for HW - Canvas
    // crop dest position
    private float m_fFrameLeft, m_fFrameRight, m_fFrameTop, m_fFrameBottom;
    // crop postion in org-image (if org-image size === org-frame size)
    private float mOrgFrameLeft, mOrgFrameRight, mOrgFrameTop, mOrgFrameBottom;
    // crop src position
    private float mCropLeft, mCropRight, mCropTop, mCropBottom;

    /**
     * View width divided by template frame width, used to convert template units to view pixels.
     * For example, a frame 400 wide in a view 800 wide gives 2.
     */
    private float m_nFrameScale;
    /**
     * Dimensions of the decoded bitmap, not of the source file, so saved crop values are in
     * decoded-bitmap pixels.
     */
    public int mOrgImgWidth, mOrgImgHeight;

    private OutputPageTemplate.ImageFrame imgInfo;
    private ViewPager mPager;
    public Bitmap maskBitmap = null;
    public Bitmap mainBitmap = null;
    public Paint maskPaint = new Paint();
    public Paint defPaint = new Paint();

    /**
     * Both stroke defaults are replaced by setImageFile with 3dp and half of that.
     */
    private int fStrokeWidth = 2;
    private int fStrokeWidthHalf = 1;

    public OutputImageCell(Context context) {
        this(context, null);
    }

    public OutputImageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    Context mContext;

    public OutputImageCell(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setDragController(OutputDragController dragger) {
        this.dragger = dragger;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onDragEnter(OutputDragSource source, int x, int y, int xOffset,
                            int yOffset, OutputDragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(OutputDragSource source, int x, int y, int xOffset,
                           int yOffset, OutputDragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(OutputDragSource source, int x, int y, int xOffset,
                           int yOffset, OutputDragView dragView, Object dragInfo) {
        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean acceptDrop(OutputDragSource source, int x, int y,
                              int xOffset, int yOffset, OutputDragView dragView, Object dragInfo) {
        return true;
    }

    @Override
    public Rect estimateDropLocation(OutputDragSource source, int x, int y,
                                     int xOffset, int yOffset, OutputDragView dragView, Object dragInfo,
                                     Rect recycle) {
        return null;
    }

    @Override
    public void onDrop(OutputDragSource source, int x, int y, int xOffset,
                       int yOffset, OutputDragView dragView, Object dragInfo) {
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
    }

    @Override
    public boolean allowDrag() {
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    @Override
    protected void onLayout(boolean wasChanged, int l, int t, int r, int b) {
        // init depends on getWidth and getHeight, which are only valid once layout has run, so it
        // is deferred until here.
        super.onLayout(wasChanged, l, t, r, b);
        if (!isInit) {
            init();
            isInit = true;
        }
    }

    /**
     * Reads the image matrix before swapping the bitmap and applies it again afterwards. Because
     * setImageBitmap clears isInit, the next layout still runs init.
     */
    public void updateImageBitmap(Bitmap bmpOrg) {

        Matrix matrix = getImageMatrix();
        setImageBitmap(bmpOrg);

        setImageMatrix(matrix);

        mOrgImgWidth = bmpOrg.getWidth();
        mOrgImgHeight = bmpOrg.getHeight();
    }

    /**
     * Converts the current matrix into template coordinates. Requires photoFrameFile to be set and
     * non-zero scale values, and treats the matrix as scale plus translation only.
     */
    public DicaBookFile doSaveChange() {

        if (isNoImage)
            return null;

        float[] m_nMatrixValues = new float[9];
        matrix.getValues(m_nMatrixValues);

        float bw = mOrgImgWidth * m_nMatrixValues[Matrix.MSCALE_X];
        float bh = mOrgImgHeight * m_nMatrixValues[Matrix.MSCALE_Y];

        // Offset of the image edge from the frame edge, in view pixels, divided by the frame scale
        // and added to the frame edge in template units. With frame left 100, scale 2 (so
        // m_fFrameLeft is 200) and translate-x 150, mImageLeft = 100 + (150 - 200) / 2 = 75.
        photoFrameFile.mImageLeft = mOrgFrameLeft
                + (m_nMatrixValues[Matrix.MTRANS_X] - m_fFrameLeft)
                / m_nFrameScale;
        photoFrameFile.mImageTop = mOrgFrameTop
                + (m_nMatrixValues[Matrix.MTRANS_Y] - m_fFrameTop)
                / m_nFrameScale;
        photoFrameFile.mImageBottom = mOrgFrameBottom
                + (m_nMatrixValues[Matrix.MTRANS_Y] + bh - m_fFrameBottom)
                / m_nFrameScale;
        photoFrameFile.mImageRight = mOrgFrameRight
                + (m_nMatrixValues[Matrix.MTRANS_X] + bw - m_fFrameRight)
                / m_nFrameScale;

        // Maps the view-space crop edges back into bitmap pixels as (edge - translate) / scale.
        // With translate-x 150, scale 0.5 and mCropLeft 200, the crop left is 100. Right and
        // bottom are stored as bitmap size minus the overhang past the crop edge.
        photoFrameFile.mCropLeft = (mCropLeft - m_nMatrixValues[Matrix.MTRANS_X])
                / m_nMatrixValues[Matrix.MSCALE_X];
        photoFrameFile.mCropTop = (mCropTop - m_nMatrixValues[Matrix.MTRANS_Y])
                / m_nMatrixValues[Matrix.MSCALE_Y];
        photoFrameFile.mCropRight = mOrgImgWidth
                - (m_nMatrixValues[Matrix.MTRANS_X] + bw - mCropRight)
                / m_nMatrixValues[Matrix.MSCALE_X];
        photoFrameFile.mCropBottom = mOrgImgHeight
                - (m_nMatrixValues[Matrix.MTRANS_Y] + bh - mCropBottom)
                / m_nMatrixValues[Matrix.MSCALE_Y];

        // The raw matrix values are stored with the rotation; init reads them back and post-scales
        // them by m_nFrameScale.
        photoFrameFile.m_nRotation = mRotate;
        for (int i = 0; i < 9; i++)
            photoFrameFile.mMatrixValues[i] = m_nMatrixValues[i];
        // A true mIsEdited makes init restore this matrix instead of fitting the image again.
        photoFrameFile.mIsEdited = true;

        return photoFrameFile;

    }

    public DicaBookFile photoFrameFile;

    public void setImageFile(DicaBookFile colFrameFile,
                             OutputPageFragment fragment, OutputPageTemplate.ImageFrame imgInfo) {

        // Example: if dip2px returns 7, the half width is (int) 3.5 = 3, the inset used for the
        // border stroke's centre line.
        fStrokeWidth = GlobalFunction.dip2px(mContext, 3);
        fStrokeWidthHalf = (int) (fStrokeWidth / 2.0f);
        photoFrameFile = colFrameFile;

        mRotate = photoFrameFile.m_nRotation;
        // Decodes the photo with the bound 512 and the saved rotation. mOrgImgWidth and
        // mOrgImgHeight below come from this decoded bitmap.
        mainBitmap = Utils.getSafeDecodeBitmapAndRotate(photoFrameFile.m_strFilePath,
                512, photoFrameFile.m_nRotation);

        // Goes through the override below, which also assigns mainBitmap and clears isInit.
        setImageBitmap(mainBitmap);
        pageFragment = fragment;

        mOrgImgWidth = mainBitmap.getWidth();
        mOrgImgHeight = mainBitmap.getHeight();

        this.imgInfo = imgInfo;
        // Must run before the first onDraw, because maskPaint needs its DST_IN mode for the mask
        // to cut the photo.
        setPaint();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Keeps mainBitmap pointing at the displayed bitmap, which onDraw draws directly, and
        // forces init on the next layout.
        super.setImageBitmap(bitmap);

        isInit = false;
        mainBitmap = bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        isInit = false;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        isInit = false;
    }

    /**
     * Ends with savedMatrix equal to matrix on both paths, so the first zoom step starts from the
     * restored or fitted state.
     */
    protected void init() {

        // Runs first so that m_nFrameScale and the default crop edges exist; the restore branch
        // overwrites the crop edges.
        initFrameLayout();

        /*
         * try set prev matrix too if edited.
		 */
        if (photoFrameFile != null && photoFrameFile.mIsEdited) {

            float[] values = new float[9];
            for (int i = 0; i < 9; i++)
                values[i] = photoFrameFile.mMatrixValues[i];

            matrix.setValues(values);

            // Post-scaling multiplies the stored values by the frame scale after the matrix is
            // loaded. The crop and size lines below still use the values read before this scale.
            matrix.postScale(m_nFrameScale, m_nFrameScale);
            setImageMatrix(matrix);

            float bw = mOrgImgWidth * values[Matrix.MSCALE_X];
            float bh = mOrgImgHeight * values[Matrix.MSCALE_Y];

            // The inverse of the crop formulas in doSaveChange: view edge = translate + bitmap
            // edge * scale. For example, 150 + 100 * 0.5 = 200.
            mCropLeft = values[Matrix.MTRANS_X] + photoFrameFile.mCropLeft
                    * values[Matrix.MSCALE_X];
            mCropTop = values[Matrix.MTRANS_Y] + photoFrameFile.mCropTop
                    * values[Matrix.MSCALE_Y];
            mCropRight = values[Matrix.MTRANS_X] + bw
                    - (mOrgImgWidth - photoFrameFile.mCropRight)
                    * values[Matrix.MSCALE_X];
            mCropBottom = values[Matrix.MTRANS_Y] + bh
                    - (mOrgImgHeight - photoFrameFile.mCropBottom)
                    * values[Matrix.MSCALE_Y];

            savedMatrix.set(matrix);

        } else {
            setImageMatrix(matrix);
            // No saved edit exists, so the image is scaled to cover the view and centred.
            setImagePit();
            savedMatrix.set(matrix);

        }
    }

    /**
     * Takes the scale from the widths only. For example, frame x 50, width 400 and view width 800
     * give scale 2, m_fFrameLeft 100 and m_fFrameRight 900. With imgInfo null it returns early and
     * leaves the previous values in place.
     */
    public void initFrameLayout() {

        if (imgInfo == null)
            return;

        mOrgFrameLeft = imgInfo.x;
        mOrgFrameRight = imgInfo.x + imgInfo.width;

        mOrgFrameTop = imgInfo.y;
        mOrgFrameBottom = imgInfo.y + imgInfo.height;

        float sc = getWidth() / (float) imgInfo.width;
        m_nFrameScale = sc;

        // init Crop region
        m_fFrameLeft = mOrgFrameLeft * sc;
        m_fFrameRight = mOrgFrameRight * sc;

        m_fFrameTop = mOrgFrameTop * sc;
        m_fFrameBottom = mOrgFrameBottom * sc;

        // use drawradio for crop
        mCropLeft = m_fFrameLeft;
        mCropRight = m_fFrameRight;
        mCropTop = m_fFrameTop;
        mCropBottom = m_fFrameBottom;

    }

    /**
     * Scales the image to cover the view and centres the overflowing axis. Only translation and
     * scale are replaced; other matrix entries are kept. Returns without changes when no drawable
     * is set.
     */
    public void setImagePit() {

        float[] m_nMatrixValues = new float[9];
        matrix.getValues(m_nMatrixValues);

        int vWidth = getWidth();
        int vHeight = getHeight();

        Drawable d = getDrawable();
        if (d == null)
            return;

        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();

        m_nMatrixValues[Matrix.MTRANS_X] = 0;
        m_nMatrixValues[Matrix.MTRANS_Y] = 0;

        // True when the image is relatively taller than the view, so width decides the scale and
        // height overflows. For a 400x300 view and a 1000x1000 image, 0.75 < 1.0 gives scale 0.4,
        // height 400, and translate-y 150 - 200 = -50.
        if ((vHeight * 1.0f / vWidth) < (intrinsicHeight * 1.0f / intrinsicWidth)) {
            m_nMatrixValues[Matrix.MSCALE_X] = 1.0f * vWidth / intrinsicWidth;
            m_nMatrixValues[Matrix.MSCALE_Y] = m_nMatrixValues[Matrix.MSCALE_X];
        } else {
            m_nMatrixValues[Matrix.MSCALE_Y] = 1.0f * vHeight / intrinsicHeight;
            m_nMatrixValues[Matrix.MSCALE_X] = m_nMatrixValues[Matrix.MSCALE_Y];
        }

        int swidth = (int) (intrinsicWidth * m_nMatrixValues[Matrix.MSCALE_X]);
        int sheight = (int) (intrinsicHeight * m_nMatrixValues[Matrix.MSCALE_Y]);
        if ((vHeight * 1.0f / vWidth) < (intrinsicHeight * 1.0f / intrinsicWidth)) {
            m_nMatrixValues[Matrix.MTRANS_Y] = vHeight / 2.0f - sheight / 2.0f;
        } else {
            m_nMatrixValues[Matrix.MTRANS_X] = vWidth / 2.0f - swidth / 2.0f;
        }

        matrix.setValues(m_nMatrixValues);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the event to other handlers.
        if (isNoImage)
            return false;

        ImageView view = (ImageView) v;

        // Masking the action lets pointer actions carrying an index fall through the switch
        // unhandled.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                Log.e("", "ACTION_DOWN: x=" + event.getX() + ",y="
                        + event.getY());

                start.set(event.getX(), event.getY());
                mode = DRAG;
                // Recorded so ACTION_UP can tell a tap from a press.
                prevtimes = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:

                Log.e("", "OutputImageCell onTouch ACTION_UP: x=" + event.getX()
                        + ",y=" + event.getY());
                setOnLongClickListener(null);
                mode = NONE;

                // A tap must last under 500 ms and move under 20 px on each axis.
                if ((System.currentTimeMillis() - prevtimes < 500)
                        && Math.abs(event.getX() - start.x) < 20
                        && Math.abs(event.getY() - start.y) < 20) {

                    if (pageFragment != null) {

                        // The view's tag must hold this cell's Integer index, or the cast fails.
                        int nImgCellIdx = (Integer) view.getTag();

                        // No current selection selects this cell; tapping the already selected
                        // cell clears the selection to -1; any other case moves the selection
                        // here.
                        if (pageFragment.mSelImageCell == null)
                            pageFragment.mPageTemplate.mSelImageCell = nImgCellIdx;

                        else if (pageFragment.mSelImageCell.equals(this)) {

                            pageFragment.mPageTemplate.mSelImageCell = -1;
                        } else {

                            pageFragment.mPageTemplate.mSelImageCell = nImgCellIdx;
                        }

                        pageFragment.showSelImage(this);

                        Log.e("", "OutputImageCell onTouch mSelImageCell:"
                                + pageFragment.mPageTemplate.mSelImageCell);

                    }

                }

                // ACTION_UP is consumed; DOWN and MOVE return false below.
                return true;

            case MotionEvent.ACTION_MOVE:

                Log.e("", "OutputImageCell onTouch ACTION_MOVE: x=" + event.getX()
                        + ",y=" + event.getY());
                setOnLongClickListener(null);
                break;
        }

        return false;

    }

    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP.
     */
    long prevtimes = 0;

    /**
     * Hit-tests the four resize handles at the edge midpoints: 2 top, 3 right, 4 bottom, 1 left, 0
     * none. Checks run in that order, so overlapping circles resolve to the earlier one. For a
     * 200x100 view with radius 20, a touch at (100, 5) is 5 from the top midpoint and returns 2.
     */
    public int isResize(float x, float y) {

        int rc = 0;

        float radius = (int) mContext.getResources().getDimension(
                R.dimen.resizeRadius);
        float maxX = (float) (getWidth() / 2.0);
        float maxY = (float) (getHeight() / 2.0);

        if (Math.sqrt((x - maxX) * (x - maxX) + (y - 0) * (y - 0)) < radius)
            rc = 2;
        else if (Math.sqrt((x - 2 * maxX) * (x - 2 * maxX) + (y - maxY)
                * (y - maxY)) < radius)
            rc = 3;
        else if (Math.sqrt((x - maxX) * (x - maxX) + (y - 2 * maxY)
                * (y - 2 * maxY)) < radius)
            rc = 4;
        else if (Math.sqrt((x - 0) * (x - 0) + (y - maxY) * (y - maxY)) < radius)
            rc = 1;

        return rc;
    }

    public void doZoomIn() {
        matrix.set(savedMatrix);
        // Zooms around the view centre; the integer division truncates odd sizes.
        matrix.postScale(1.2f, 1.2f, getWidth() / 2, getHeight() / 2); // zoom
        // in
        matrixTurning(matrix);
        setImageMatrix(matrix);

        savedMatrix.set(matrix);

        doSaveChange();

    }

    /**
     * Shrinks only when the scaled bitmap exceeds the view on both axes. For a 400x300 view and a
     * 1000x1000 bitmap at scale 0.4, bw is 400 <= 400, so nothing changes.
     */
    public void doZoomOut() {

        float[] values = new float[9];

        matrix.getValues(values);
        int bw = (int) (mOrgImgWidth * values[Matrix.MSCALE_X]);
        int bh = (int) (mOrgImgHeight * values[Matrix.MSCALE_Y]);

        if (bw <= getWidth() || bh <= getHeight()) {

        } else {
            matrix.set(savedMatrix);
            matrix.postScale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2); // zoom
            // out
            matrixTurning(matrix);
            setImageMatrix(matrix);

            savedMatrix.set(matrix);

            doSaveChange();

        }

    }

    /**
     * Resets the image to the cover-and-centre fit, commits it as the zoom base and persists it.
     */
    public void Format() {
        setImageMatrix(matrix);
        setImagePit();
        savedMatrix.set(matrix);

        doSaveChange();
    }

    /**
     * Changes only the stored angle and saves it; the matrix is untouched. For example, 270 + 90
     * gives 0, while -90 stays -90 because Java's % keeps the sign.
     */
    public void plusRotate(int plus) {

        mRotate += plus;
        mRotate = mRotate % 360;

        doSaveChange();
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {

        // Requires at least two pointers, since pointer index 1 must exist.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {

        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Pointer coordinates are averaged to get the midpoint.
        point.set(x / 2, y / 2);
    }

    /**
     * Keeps the image covering the view. Translation is limited to the range from -(scaled size -
     * view size) to 0, and if the scaled image is still smaller than the view on either axis, the
     * scale is raised until it covers both. The result is copied to savedMatrix2.
     */
    public void matrixTurning(Matrix matrixAhora) {

        float[] values = new float[9];
        matrixAhora.getValues(values);

        float[] savedvalues = new float[9];
        savedMatrix2.getValues(savedvalues);

        int vWidth = getWidth();
        int vHeight = getHeight();

        Drawable d = getDrawable();
        if (d == null)
            return;
        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();

        int sWidth = (int) (values[Matrix.MSCALE_X] * intrinsicWidth);
        int sHeight = (int) (values[Matrix.MSCALE_Y] * intrinsicHeight);

        // When the image is narrower than the view, this bound is positive. For example, with
        // sWidth 300 and vWidth 400 the translation is first raised to 100 and then cut back to 0
        // by the next check.
        if (values[Matrix.MTRANS_X] < -(sWidth - vWidth))
            values[Matrix.MTRANS_X] = -(sWidth - vWidth);
        if (values[Matrix.MTRANS_Y] < -(sHeight - vHeight))
            values[Matrix.MTRANS_Y] = -(sHeight - vHeight);

        if (values[Matrix.MTRANS_X] > 0)
            values[Matrix.MTRANS_X] = 0;
        if (values[Matrix.MTRANS_Y] > 0)
            values[Matrix.MTRANS_Y] = 0;

        // Matrix zoom for image dest-rect filled
        if (sWidth < vWidth || sHeight < vHeight) {

            // A landscape view tries fitting width first and a portrait view height first; each
            // falls back to the other axis if the first fit still leaves a gap.
            if (vWidth > vHeight) {

                values[Matrix.MSCALE_X] = 1.0f * vWidth / intrinsicWidth;
                values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
                if ((int) (values[Matrix.MSCALE_Y] * intrinsicHeight) < vHeight) {
                    values[Matrix.MSCALE_Y] = 1.0f * vHeight / intrinsicHeight;
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
                }

            } else {

                values[Matrix.MSCALE_Y] = 1.0f * vHeight / intrinsicHeight;
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
                if ((int) (values[Matrix.MSCALE_X] * intrinsicWidth) < vWidth) {

                    values[Matrix.MSCALE_X] = 1.0f * vWidth / intrinsicWidth;
                    values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
                }
            }
        }

        matrixAhora.setValues(values);

        savedMatrix2.set(matrixAhora);
    }

    @Override
    public boolean onLongClick(View v) {

        // The long-pressed view must implement OutputDragSource; it is passed as both the source
        // and the drag info of a move drag.
        OutputDragSource ims = (OutputDragSource) v;

        dragger.startDrag(v, ims, ims, DragController.DRAG_ACTION_MOVE);

        return true;
    }

    /**
     * Always reports a filled cell.
     */
    public boolean isEmpty() {
        return false;
    }

    public void setPageFragment(OutputPageFragment pageFragment) {
        this.pageFragment = pageFragment;
    }

    /**
     * Stored on photoFrameFile and read by the next onDraw; requires setImageFile to have run.
     */
    public void setMaskId(int maskId) {
        photoFrameFile.maskType = maskId;
    }

    /**
     * Each frame builds two full-size offscreen bitmaps: the mask stretched to the view, and the
     * photo drawn through its matrix and then cut by that mask. The result goes onto the view
     * canvas, and a border is added when a colour index is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (isNoImage) {
            super.onDraw(canvas);

        } else {

            // maskType 0 to 5 selects a shape; any other value falls back to the plain rectangle.
            if (photoFrameFile.maskType == 0)
                maskId = R.drawable.mask_rect;
            else if (photoFrameFile.maskType == 1)
                maskId = R.drawable.mask_ellips;
            else if (photoFrameFile.maskType == 2)
                maskId = R.drawable.mask_star;
            else if (photoFrameFile.maskType == 3)
                maskId = R.drawable.mask_trangle;
            else if (photoFrameFile.maskType == 4)
                maskId = R.drawable.mask_rect2;
            else if (photoFrameFile.maskType == 5)
                maskId = R.drawable.mask_rect3;
            else
                maskId = R.drawable.mask_rect;

            maskBitmap = ((BitmapDrawable) getResources().getDrawable(maskId)).getBitmap();

            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(bitmap);
            Rect maskSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            Rect maskDestRect = new Rect(0, 0, getWidth(), getHeight());

            // Stretches the mask drawable to exactly the view size so it lines up with the photo
            // layer.
            maskCanvas.drawBitmap(maskBitmap, maskSrcRect, maskDestRect, null);

            maskBitmap = bitmap;

            Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);

            // Clearing first leaves the area outside the photo transparent, so the mask pass also
            // leaves it empty.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.drawBitmap(mainBitmap, matrix, null);

            // With DST_IN, the photo keeps only the pixels where the mask is opaque, scaled by the
            // mask's alpha.
            mCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            defPaint.setAlpha(255);

            if (bitmap != null)
                bitmap.recycle();

            // A negative colour index means no border; otherwise the index selects from
            // PhotoBookContents.BORDER_COLORS.
            if (photoFrameFile.m_nBorderColorIdx > -1) {

                Rect dstRect = new Rect(0, 0, result.getWidth(), result.getHeight());
                // The picture is inset by the full stroke width and the outline is centred at half
                // the stroke. With a stroke of 6 and a 200x200 view, the picture covers 6..194 and
                // the line covers 0..6 on each side.
                Rect rectF = new Rect(fStrokeWidth, fStrokeWidth, getWidth() - fStrokeWidth, getHeight() - fStrokeWidth);
                canvas.drawBitmap(result, dstRect, rectF, defPaint);

                Paint boxPaint = new Paint();
                Rect boxRect = new Rect(fStrokeWidthHalf, fStrokeWidthHalf, getWidth() - fStrokeWidthHalf, getHeight() - fStrokeWidthHalf);
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setAntiAlias(true);
                boxPaint.setStrokeWidth(fStrokeWidth);
                boxPaint.setColor(PhotoBookContents.BORDER_COLORS[photoFrameFile.m_nBorderColorIdx]);

                // Only the rectangle and ellipse masks get an outline.
                if (maskId == R.drawable.mask_rect) {
                    canvas.drawRect(boxRect, boxPaint);
                } else if (maskId == R.drawable.mask_ellips) {
                    canvas.drawOval(new RectF(boxRect), boxPaint);
                }

            } else {
                canvas.drawBitmap(result, 0, 0, defPaint);
            }

            // Freed right after drawing because the result bitmap is rebuilt on every draw.
            if (result != null)
                result.recycle();
        }

    }


    public void setPaint() {

        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        maskPaint.setSubpixelText(true);

        // DST_IN is what turns the mask draw in onDraw into a cut-out of the photo.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        defPaint.setAntiAlias(true);
        defPaint.setFilterBitmap(true);
        defPaint.setDither(true);
        defPaint.setSubpixelText(true);
    }

    /**
     * Forwards a finished gesture to the page fragment, as a move for DRAG or a resize for ZOOM;
     * nAction is passed only for the resize. pageFragment must be set.
     */
    public void endDrag(float distX, float distY, int type, int nAction) {

        if (type == DRAG)
            pageFragment.ImageCellMove(this, distX, distY);

        if (type == ZOOM)
            pageFragment.ImageCellResize(this, distX, distY, nAction);

    }

    /**
     * Also recycles and clears both bitmaps; mainBitmap must be set again before the cell can draw
     * its photo.
     */
    @Override
    public void destroyDrawingCache() {

        super.destroyDrawingCache();

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
        }

    }

}
