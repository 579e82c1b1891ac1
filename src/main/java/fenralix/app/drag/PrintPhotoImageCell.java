/*
 * A zoomable, pannable photo view that keeps a decoded photo filling its bounds under an image
 * matrix and turns the final matrix into crop bounds on a copy of an ImageFile. setImageFile or
 * any new image content clears isInit, and the next onLayout runs init, which either restores the
 * nine stored matrix values once or fits the photo with a centre crop. Touch, doZoomIn and
 * doZoomOut all change the shared matrix, pass it through matrixTurning to clamp scale and offset,
 * then apply it. doSaveChange reads that matrix back into crop edges, rotation and stored values.
 */
package fenralix.app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.Utils;

public class PrintPhotoImageCell extends ImageView implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Private copy made by setImageFile; doSaveChange writes crop, rotation and matrix into this
     * copy and returns it, so the caller's object is untouched until then.
     */
    public ImageFile imageFile;
    /**
     * Pixel size of the bitmap as decoded and shown, not of the file; setInitMatrix, doZoomOut and
     * doSaveChange all measure against it.
     */
    public int mOrgImgWidth;
    public int mOrgImgHeight;

    Context mContext;

    /**
     * matrix is the live transform; savedMatrix is its snapshot at gesture start, which moves and
     * pinches are applied to; savedMatrix2 is written only by matrixTurning with the last clamped
     * result.
     */
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public Matrix savedMatrix2 = new Matrix();
    /**
     * Degrees, reduced modulo 360 by plusRotate and stored into imageFile by doSaveChange.
     */
    public int mRotate = 0;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger distance when the second pointer went down; each pinch move scales by newDist /
     * oldDist.
     */
    private float oldDist = 1f;

    /**
     * Cleared whenever new image content is set, so the matrix is rebuilt on the next layout, when
     * the view has a real width and height.
     */
    private boolean isInit = false;
    /**
     * Upper limit on MSCALE_X; below 1 pinch zoom is refused with a message, and pinch moves only
     * scale when it is above 1.
     */
    public float Max_Zoom;

    /**
     * Fit scale from setInitMatrix or from the restored matrix; a pinch ending at or below it
     * shows the cannot-shrink message.
     */
    float mOrgScaleX;
    float mOrgScaleY;

    public PrintPhotoImageCell(Context context) {
        this(context, null);
    }

    public PrintPhotoImageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrintPhotoImageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext=context;
        this.setOnTouchListener(this);
        // MATRIX scale type makes the drawn image follow setImageMatrix exactly.
        this.setScaleType(ScaleType.MATRIX);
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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // init runs here rather than in setImageFile because setInitMatrix divides by getWidth and
        // getHeight, which are only known after layout.
        if(!isInit) {
            init();
            isInit = true;
        }
    }

    public boolean isEmpty()
    {
        return false;
    }

    /**
     * Replaces the bitmap while reapplying the current image matrix, and records the new size;
     * setImageBitmap still clears isInit, so a later layout pass runs init again.
     */
    public void updateImageBitmap(Bitmap bitmap){
        Matrix matrix1 = this.getImageMatrix();
        setImageBitmap(bitmap);

        this.setImageMatrix(matrix1);
        mOrgImgWidth = bitmap.getWidth();
        mOrgImgHeight = bitmap.getHeight();
    }

    /**
     * Crop edges come from the view window in displayed pixels times ww. Example: bitmap width
     * 1000 at scale 0.5 gives x 500; getRWidth 2000 gives ww 4; offset -100 and view width 300
     * give startX 100, valueX 400, so crop left 400 and right 1600. Y uses the same ww.
     */
    public ImageFile doSaveChange()
    {
        float[] matrixArray=new float[9];
        matrix.getValues(matrixArray);
        imageFile.setRotation(mRotate);
        float x = (int)(mOrgImgWidth * matrixArray[Matrix.MSCALE_X]);
        float y = matrixArray[Matrix.MSCALE_Y];

        // matrixTurning keeps offsets at or below zero, so the absolute value is the distance
        // scrolled into the image.
        int startX=(int)Math.abs(matrixArray[Matrix.MTRANS_X]);
        int valueX=startX + this.getWidth();
        int startY=(int)Math.abs(matrixArray[Matrix.MTRANS_Y]);
        int valueY=startY + this.getHeight();

        float ww = (float)((float)imageFile.getRWidth()/(float)x);

        imageFile.mCropLeft = (float)(startX*ww);
        imageFile.mCropRight = (float)(valueX*ww);
        imageFile.mCropTop = (float)(startY*ww);
        imageFile.mCropBottom = (float)(valueY*ww);

        // These nine values are what init restores when mIsEdited is set.
        for (int i=0;i<9;i++)
        {
            imageFile.mMatrixValues[i] = matrixArray[i];
        }

        imageFile.mIsEdited = true;
        return imageFile;
    }

    public int getRotationValue(){
        return mRotate;
    }

    public void setImageFile(ImageFile imageFile) {
        // Copies the argument, then decodes the file with a 1024 limit and the stored rotation;
        // all sizes here refer to that decoded bitmap.
        this.imageFile = new ImageFile(imageFile);
        mRotate = this.imageFile.getRotation();
        Bitmap orgBit = Utils.getSafeDecodeBitmapAndRotate(this.imageFile.m_strFilePath, 1024, this.imageFile.getRotation());
        setImageBitmap(orgBit);

        mOrgImgWidth = orgBit.getWidth();
        mOrgImgHeight = orgBit.getHeight();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        isInit = false;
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

    protected void init(){
        // The restore path applies the saved matrix once; clearing mIsEdited means a later init,
        // for example from Format, refits instead.
        if(imageFile != null && imageFile.mIsEdited)
        {
            float[] values = new float[9];
            for (int i=0;i<9;i++)
            {
                values[i] = imageFile.mMatrixValues[i];
            }
            matrix.setValues(values);

            this.setImageMatrix(matrix);

            savedMatrix.set(matrix);

            imageFile.mIsEdited = false;

            // The file's EXIF orientation replaces the rotation held in the copy.
            int rotation = Utils.GetExifOrientation(imageFile.m_strFilePath);

            imageFile.setRotation(rotation);

            mOrgScaleX = values[Matrix.MSCALE_X];
            mOrgScaleY = values[Matrix.MSCALE_Y];


        }
        else {
            this.setImageMatrix(matrix);
            setInitMatrix();
            // The snapshot starts equal to the fitted matrix so the first gesture builds on it.
            savedMatrix.set(matrix);
        }
    }

    /**
     * Centre-crop fit: scales by the side that makes the photo cover the view and centres the
     * overflow. Example: image 1000x2000 in a 500x500 view; ratio 2 exceeds 1, so scale 0.5 from
     * width, height 1000, Y offset -(1000-500)/2 = -250. Other matrix entries are kept from the
     * current matrix.
     */
    public void setInitMatrix()
    {

        float[] f = new float[9];
        matrix.getValues(f);
        float scale;

        float vWidth = this.getWidth();
        float vHeight = this.getHeight();

        if((float)mOrgImgHeight/(float)mOrgImgWidth>vHeight/vWidth) {
            scale = vWidth / mOrgImgWidth;
            f[Matrix.MSCALE_X] = scale;
            f[Matrix.MSCALE_Y] = scale;

            f[Matrix.MTRANS_X] = 0;
            f[Matrix.MTRANS_Y] = (((f[Matrix.MSCALE_Y] * mOrgImgHeight) - vHeight) / 2) * -1;
        }
        else
        {
            scale = vHeight / mOrgImgHeight;
            f[Matrix.MSCALE_X] = scale;
            f[Matrix.MSCALE_Y] = scale;

            f[Matrix.MTRANS_X] = (((f[Matrix.MSCALE_X] * mOrgImgWidth) - vWidth) / 2) * -1;
            f[Matrix.MTRANS_Y] = 0;
        }

        mOrgScaleX = f[Matrix.MSCALE_X];
        mOrgScaleY = f[Matrix.MSCALE_Y];

        matrix.setValues(f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImageView view = (ImageView) v;
        // Returning false on ACTION_DOWN leaves the press to the view's own touch handling, which
        // drives the long-click listener set there.
        boolean result=false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                setOnLongClickListener(this);
                prevtimes = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                result = true;
                oldDist = spacing(event);
                // Under 10 pixels apart the distance ratio is unstable, so the second finger then
                // does not start a zoom.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                prevtimes = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                result = true;
                setOnLongClickListener(null);

                // On release after a pinch the scale is checked. Example: Max_Zoom 3 and scale 4
                // give postScale 0.75 about the pinch midpoint, back to 3.
                if(mode == ZOOM) {
                    float[] nv = new float[9];
                    matrix.getValues(nv);

                    if(Max_Zoom < 1.0f) {
                        Toast.makeText(mContext, "확대 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                    else if(nv[Matrix.MSCALE_X] > Max_Zoom) { // 최대량보다 클때
                        float scale = Max_Zoom/ nv[Matrix.MSCALE_X];// 스케일 적용하여 최대치로 만든다.

                        matrix.postScale(scale, scale, mid.x, mid.y);
                        Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                    else if(nv[Matrix.MSCALE_X] <= mOrgScaleX || nv[Matrix.MSCALE_Y] <= mOrgScaleY)
                    {
                        Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                result = true;
                setOnLongClickListener(null);
                if (mode == DRAG) {
                    final int imageWidth = view.getWidth();
                    final int imageHeight = view.getHeight();

                    // A finger leaving the view ends the drag; the image stays where it was until
                    // the next ACTION_DOWN.
                    if (event.getX() < 0)   //터치가 이미지의 너비안으로 들어오지않으면.
                    {
                        mode = NONE;
                        break;
                    }

                    if (event.getX() > imageWidth) {
                        mode = NONE;
                        break;
                    }

                    if (event.getY() < 0) {
                        mode = NONE;
                        break;
                    }

                    if (event.getY() > imageHeight) {
                        mode = NONE;
                        break;
                    }

                    // Restarting from the snapshot and translating by the total offset from start
                    // keeps moves from piling up.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);
                } else if (mode == ZOOM) {
                    if(Max_Zoom > 1.0f)  {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Example: oldDist 100 and newDist 150 scale the snapshot 1.5 times
                            // about the midpoint.
                            float tScale = newDist / oldDist;
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                    }
                }
                break;
        }
        // Every event, including ACTION_DOWN, is clamped before being shown.
        matrixTurning(matrix);
        view.setImageMatrix(matrix);

        return result;

    }

    /**
     * Steps of 1.2, refused if the result would pass Max_Zoom. Example: scale 2.6 with Max_Zoom 3
     * gives 3.12, so nothing changes.
     */
    public void doZoomIn(){
        float scale = 1.2f;
        //확대 축소할수있는 이미지
        float[] nv = new float[9];
        matrix.getValues(nv);
        float rx = nv[Matrix.MSCALE_X] * scale;

        if(rx > Max_Zoom) {
            Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_SHORT).show();
        }else {
            // Scales the current matrix about the view centre. It stores the result back so
            // the next step builds on it.
            matrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);
            matrixTurning(matrix);
            this.setImageMatrix(matrix);
            savedMatrix.set(matrix);
        }
    }

    /**
     * Refused once the displayed width or height is at or below the view's. Example: width 1000 at
     * 0.6 shows 600 in a 500 view, so it shrinks to 0.48, 480 wide, and matrixTurning then scales
     * it back up to fill.
     */
    public void doZoomOut(){

        float scale = 0.8f;

        float[] f = new float[9];
        matrix.getValues(f);

        int mx = (int)(mOrgImgWidth * f[Matrix.MSCALE_X]);
        int my = (int)(mOrgImgHeight * f[Matrix.MSCALE_Y]);
        if(mx <= this.getWidth() || my <= this.getHeight())
            Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
        else {
            matrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);
            matrixTurning(matrix);
            this.setImageMatrix(matrix);
            savedMatrix.set(matrix);
    }

    }

    private float spacing(MotionEvent event) {
        // Uses only the first two pointers of the event.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    long prevtimes=0;
    /**
     * Consumes the long click and does nothing else.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Offsets are clamped to [view - scaled, 0], lower bound first, so an image smaller than the
     * view ends at offset 0. If either side is still short, scale is reset to fill. Example: view
     * 600x400, image 1000x500 at 0.5; both sides short, view is wider, so 0.6 gives height 300,
     * still short, so 0.8 gives 800x400. Offsets are not recomputed after that rescale.
     */
    public void matrixTurning(Matrix matrixArrow) {
        float[] matrixValue = new float[9];
        matrixArrow.getValues(matrixValue);
        float[] matrixValue2 = new float[9];
        savedMatrix2.getValues(matrixValue2);

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        Drawable d = this.getDrawable();
        if(d == null)
            return;
        // Measures the drawable's intrinsic size, not mOrgImgWidth and mOrgImgHeight.
        int imageWidth = d.getIntrinsicWidth();
        int imageHeight = d.getIntrinsicHeight();

        int scaleWidth = (int) (imageWidth * matrixValue[Matrix.MSCALE_X]);
        int scaleHeight = (int) (imageHeight * matrixValue[Matrix.MSCALE_Y]);


        if(matrixValue[Matrix.MTRANS_X] < (viewWidth - scaleWidth)) {
            matrixValue[Matrix.MTRANS_X] = (viewWidth - scaleWidth);
        }
        if(matrixValue[Matrix.MTRANS_Y] < (viewHeight - scaleHeight)) {
            matrixValue[Matrix.MTRANS_Y] = (viewHeight - scaleHeight);
        }
        if(matrixValue[Matrix.MTRANS_X] > 0 ) {
            matrixValue[Matrix.MTRANS_X] = 0;
        }
        if(matrixValue[Matrix.MTRANS_Y] > 0 ) {
            matrixValue[Matrix.MTRANS_Y] = 0;
        }

        if(scaleWidth < viewWidth || scaleHeight < viewHeight) {
            if(viewWidth>viewHeight) {
                matrixValue[Matrix.MSCALE_X] = viewWidth*1f/imageWidth;
                matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];

                if((int) (imageHeight * matrixValue[Matrix.MSCALE_X]) < viewHeight)
                {
                    matrixValue[Matrix.MSCALE_Y] = viewHeight*1f/imageHeight;
                    matrixValue[Matrix.MSCALE_X] = matrixValue[Matrix.MSCALE_Y] ;
                }
            }
            else {
                matrixValue[Matrix.MSCALE_X] = viewHeight*1f/imageHeight;
                matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X];

                if((int) (imageWidth * matrixValue[Matrix.MSCALE_X]) < viewWidth)
                {
                    matrixValue[Matrix.MSCALE_X] = viewWidth*1f/imageWidth;
                    matrixValue[Matrix.MSCALE_Y] = matrixValue[Matrix.MSCALE_X] ;
                }
            }

        }
        matrixArrow.setValues(matrixValue);
        savedMatrix2.set(matrixArrow);
    }

    /**
     * Reruns init; once mIsEdited has been cleared this resets the view to the centre-crop fit.
     */
    public void Format(){
        init();
    }

    /**
     * Changes only the stored angle; the shown bitmap is not rotated here.
     */
    public void plusRotate(int i){
        mRotate+=i;
        mRotate = mRotate % 360;
    }
}
