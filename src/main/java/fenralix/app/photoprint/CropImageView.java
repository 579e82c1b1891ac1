/*
 * Shows a photo scaled to fit the view and lets the user drag a crop rectangle held to the print
 * aspect ratio X_ASPECT:Y_ASPECT, with an optional white border and a taken-date caption. init
 * decodes and rotates the image, fits it into the view, and then either centers the largest crop
 * that fits or maps a saved crop from original-image pixels into view coordinates. init reads
 * getWidth and getHeight, so it does its setup only once the view has a size. The crop is kept as
 * a center plus half sizes: onTouchEvent moves it within the image bounds, and onDraw turns it
 * back into edges on each frame. Print type 1 dims everything outside the crop, print type 2 shows
 * the whole image on a padded preview, and the print setters re-run init, which resets the crop to
 * its default.
 */
package fenralix.app.photoprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * Crop and image rectangles are in view pixels; m_fScaleRateX and m_fScaleRateY convert them to
 * pixels of the original image.
 */
public class CropImageView extends ImageView {

    int rotate = 0;
    boolean bsx;
    boolean bex;
    boolean bsy;
    boolean bey;
    boolean bMove;
    float oldx;
    float oldy;
    public static int _LEFT_ = 2;
    public static int _RIGHT_ = 1;
    /**
     * Touch radius in view pixels around each crop edge, also used by init as the minimum crop
     * half width.
     */
    static int DEP = 30;
    Bitmap bitmap = null;
    Bitmap wBmp;
    Bitmap hBmp;
    Context mContext;
    float m_nViewWidth = 0;
    float m_nViewHeight = 0;

    /**
     * Edges in view pixels; onDraw recomputes them from the center and half sizes, so setting only
     * these lasts until the next draw. When init runs without a default crop it reads them as
     * original-image pixels.
     */
    float m_fCropLeft;
    float m_fCropRight;
    float m_fCropTop;
    float m_fCropBottom;

    /**
     * Center and half sizes are what touch handling changes and what onDraw draws from.
     */
    float m_fCropCenterX;
    float m_fCropCenterY;

    float m_fCropWidthHalf;
    float m_fCropHeightHalf;

    float m_fMinCropWidthHalf;
    float m_fMinCropHeightHalf;

    /**
     * Where the scaled bitmap sits in the view; the crop is clamped to this rectangle while
     * dragging.
     */
    float m_fImageLeft = 0f;
    float m_fImageTop = 0f;
    float m_fImageRight = 0f;
    float m_fImageBottom = 0f;

    float m_fBorderStroke = 0f;

    boolean m_bBorder = false;

    Paint pnt;
    Paint border;
    Paint backgroundPaint;

    float m_fScaleWidth = 0f;
    float m_fScaleHeight = 0f;
    /**
     * Original-image pixels per view pixel on each axis.
     */
    float m_fScaleRateX = 0f;
    float m_fScaleRateY = 0f;

    /**
     * Print aspect ratio; a default crop keeps width:height at X_ASPECT:Y_ASPECT, so 3.5 by 5
     * gives a portrait crop.
     */
    public float X_ASPECT = 3.5f;
    public float Y_ASPECT = 5f;

    private String m_strInFilePath;

    int m_nTBHalfWidth_mark = 0;
    int m_nTBHalfHeight_mark = 0;
    int m_nLRHalfHeight_mark = 0;
    int m_nLRHalfWidth_mark = 0;

    /**
     * Target size, swapped by init so origWidth is never greater than origheight.
     */
    int origWidth;
    int origheight;

    /**
     * 1 draws the image with the area outside the crop dimmed; 2 draws the whole image on a padded
     * preview.
     */
    int m_PrintType = 1;
    /**
     * Rotated bitmap size before padding, used in print type 2 to keep the date inside the picture
     * area.
     */
    int m_nOrgWidth = 0;
    int m_nOrgHeight = 0;

    /**
     * Gets an empty message 0 at the end of each draw of a sized view.
     */
    public Handler m_hdSizeChanged = null;

    boolean isRotated = false;
    String m_strTakenDate = "";

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorder(boolean value){
        m_bBorder = value;
        invalidate();
    }

    /**
     * Reloads from the stored path and size with a default crop, so the current crop is discarded;
     * mContext and the path are only set once init has run.
     */
    public void setPrintType(int type){
        m_PrintType = type;
        init(mContext, m_strInFilePath, origWidth, origheight, true, m_strTakenDate);
        invalidate();
    }

    /**
     * Changing the ratio also reloads and recenters the crop, because the saved crop would not
     * match the new ratio.
     */
    public void setPrintSize(float x, float y) {
        X_ASPECT = x;
        Y_ASPECT = y;

        init(mContext, m_strInFilePath, origWidth, origheight, true, m_strTakenDate);
        invalidate();
    }

    /**
     * Redraws only when the date text actually changes.
     */
    public void SetTakenDate(String strDate) {
        if(m_strTakenDate.equals(strDate) == false) {
            m_strTakenDate = strDate;
            invalidate();
        }
    }

    public void init(Context context, String path, int cropWidth, int cropHeight, boolean isDefaultCrop, String strTakenDate) {

        m_strTakenDate = strTakenDate;

        m_strInFilePath = path;
        origWidth = cropWidth;
        origheight = cropHeight;
        // isImageRotated tells getRotatedBitmap the target is landscape; isRotated set here is
        // reassigned below once a bitmap decodes.
        boolean isImageRotated = false;
        if(cropWidth > cropHeight) { // 가로가 세로보다 길면 가로/세로 길이를 바꾼다.
            int temp = cropWidth;
            origWidth = cropHeight;
            origheight = temp;

            isRotated = true;
            isImageRotated = true;
        }

        // Frees the previous decode before loading a new one.
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Before layout both are 0, so the guard below skips all setup and the fitted sizes and
        // crop from an earlier call stay as they were.
        m_nViewWidth = getWidth();
        m_nViewHeight = getHeight();
        mContext = context;

        bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 1024);

        if(bitmap != null && m_nViewWidth > 0 && m_nViewHeight > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            if (bitmap != null)
            {
                Bitmap tmpBitmap = PrintOptionImageUtils.getRotatedBitmap(bitmap, isImageRotated);

                // A new object back from getRotatedBitmap means the image was turned; onDraw then
                // rotates the date text by 90 degrees.
                if (tmpBitmap.equals(bitmap) == false) {
                    isRotated = true;
                } else {
                    isRotated = false;
                }

                // The size is recorded before padding, because the padded preview no longer shows
                // the picture's own proportions.
                if(m_PrintType == 2) {
                    m_nOrgWidth = tmpBitmap.getWidth();
                    m_nOrgHeight = tmpBitmap.getHeight();
                    tmpBitmap = PrintOptionImageUtils.makePreviewBitmap_withImageFull(tmpBitmap, X_ASPECT, Y_ASPECT);
                }
                Log.e("Cur bitmap size", "width=" + tmpBitmap.getWidth() + ", height=" + tmpBitmap.getHeight());

                m_fCropCenterX = m_nViewWidth / 2;
                m_fCropCenterY = m_nViewHeight / 2;
                m_fMinCropWidthHalf = DEP;
                // The minimum half height keeps the print ratio; with DEP 30 and 3.5:5 it is about
                // 42.9.
                m_fMinCropHeightHalf = m_fMinCropWidthHalf * Y_ASPECT / X_ASPECT;

                // Fits the bitmap inside the view keeping its ratio. Example: view 1000x1000 and
                // bitmap 500x1000 give 1.0 > 0.5, so the height fills at 1000, the width is 500,
                // and the image spans x 250 to 750.
                if (m_nViewWidth / m_nViewHeight > (float)tmpBitmap.getWidth() / (float)tmpBitmap.getHeight()) { //ViewPort 가 이미지보다 옆으로 길다.
                    m_fScaleHeight = m_nViewHeight;
                    m_fScaleWidth = (float)tmpBitmap.getWidth() / (float)tmpBitmap.getHeight() * m_fScaleHeight;
                    m_fImageLeft = (m_nViewWidth - m_fScaleWidth)/2;
                    m_fImageTop = 0f;
                    m_fImageRight = (m_nViewWidth + m_fScaleWidth)/2;
                    m_fImageBottom = m_nViewHeight;

                } else {
                    m_fScaleWidth = m_nViewWidth;
                    m_fScaleHeight = (float)tmpBitmap.getHeight() / (float)tmpBitmap.getWidth() * m_fScaleWidth;
                    m_fImageLeft = 0f;
                    m_fImageTop = (m_nViewHeight - m_fScaleHeight)/2;
                    m_fImageRight = m_nViewWidth;
                    m_fImageBottom = (m_nViewHeight + m_fScaleHeight)/2;

                }

                // The stored bitmap is now exactly the fitted size, so onDraw can draw it unscaled
                // at m_fImageLeft, m_fImageTop.
                bitmap = Bitmap.createScaledBitmap(tmpBitmap, (int)m_fScaleWidth, (int)m_fScaleHeight, true);

                // Example: origWidth 1400 over a fitted width of 500 gives 2.8 original pixels per
                // view pixel.
                m_fScaleRateX = origWidth / (float)bitmap.getWidth();
                m_fScaleRateY = origheight / (float)bitmap.getHeight();

                // In print type 2 the preview is padded, so the padded axis is rescaled to the
                // padded length of the original. Example: 1400x1600 at 3.5:5 gives 400 > 320, so
                // the padded height is 1400 * 5 / 3.5 = 2000 and the Y rate is 2000 over the
                // bitmap height.
                if(m_PrintType == 2) {
                    if(origWidth / X_ASPECT > origheight / Y_ASPECT) {
                        m_fScaleRateY = origWidth * Y_ASPECT / X_ASPECT / bitmap.getHeight();
                    } else {
                        m_fScaleRateX = origheight * X_ASPECT / Y_ASPECT / bitmap.getWidth();
                    }
                }

                // createScaledBitmap can return its input when the size already matches, so
                // tmpBitmap is freed only when a new bitmap came back.
                if(bitmap.equals(tmpBitmap) == false)
                    tmpBitmap.recycle();

                if(m_fCropLeft == -1 || isDefaultCrop){ // 디폴트 크롭일 경우 무조건 디폴트 크롭 설정한다.
                    // Largest crop of the print ratio inside the fitted image. Example: 500x1000
                    // at 3.5:5 gives 142.9 < 200, so the width half is 250 and the height half is
                    // 250 * 5 / 3.5 = 357.1.
                    if(m_fScaleWidth  / X_ASPECT > m_fScaleHeight / Y_ASPECT){
                        m_fCropHeightHalf = m_fScaleHeight / 2;
                        m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT / Y_ASPECT;
                    } else {
                        m_fCropWidthHalf = m_fScaleWidth / 2;
                        m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT;
                    }

                    m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
                    m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
                    m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
                    m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;
                } else {
                    // Maps a saved crop in original pixels into the view. Example: rate 2.8 and
                    // image left 250 turn a saved left of 280 into 250 + 100 = 350.
                    m_fCropLeft = m_fImageLeft + (m_fCropLeft / m_fScaleRateX);
                    m_fCropRight = m_fImageLeft + (m_fCropRight / m_fScaleRateX);
                    m_fCropBottom = m_fImageTop + (m_fCropBottom / m_fScaleRateY);
                    m_fCropTop = m_fImageTop + (m_fCropTop / m_fScaleRateY);

                    // Center and half sizes are rebuilt because onDraw and the touch code work
                    // from them, not from the edges.
                    m_fCropCenterX = m_fCropLeft + (m_fCropRight - m_fCropLeft) / 2;
                    m_fCropCenterY = m_fCropTop + (m_fCropBottom - m_fCropTop) / 2;
                    m_fCropWidthHalf = m_fCropCenterX - m_fCropLeft;
                    m_fCropHeightHalf = m_fCropCenterY - m_fCropTop;
                }

                hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.updown_resize_icon);
                wBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sideresize_icon);

                // Half sizes let the resize icons be centered on the crop edges.
                m_nTBHalfHeight_mark = hBmp.getHeight()/2;
                m_nTBHalfWidth_mark = hBmp.getWidth()/2;

                m_nLRHalfHeight_mark= wBmp.getHeight()/2;
                m_nLRHalfWidth_mark = wBmp.getWidth()/2;

                pnt = new Paint();
                pnt.setColor(Color.WHITE);
                pnt.setStrokeWidth(1f);
                backgroundPaint = new Paint();
                // Half-transparent black used to dim the image outside the crop.
                backgroundPaint.setARGB(128, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        border = new Paint();
        border.setColor(Color.WHITE);

        // Wider prints get a thicker border: 12, 15 or 21 pixels after the factor of 3.
        if(X_ASPECT < 5)
            m_fBorderStroke = 4f;
        else if(X_ASPECT < 8)
            m_fBorderStroke = 5f;
        else
            m_fBorderStroke = 7f;

        m_fBorderStroke *= 3;
        border.setStrokeWidth(m_fBorderStroke);

        if(m_nViewWidth > 0 && m_nViewHeight > 0){
            try {

                // Edges are derived here from the center and half sizes that touch handling
                // changed.
                m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
                m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
                m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
                m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

                if(m_PrintType == 1) {

                    canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);

                    // The four strips cover the image outside the crop without overlap: the left
                    // strip spans the full height, top and bottom start at the crop's left edge,
                    // and the right strip spans only the crop height.
                    canvas.drawRect(m_fImageLeft, m_fImageTop, m_fCropLeft, m_fImageBottom, backgroundPaint); //left
                    canvas.drawRect(m_fCropLeft, m_fImageTop, m_fImageRight, m_fCropTop, backgroundPaint); //top
                    canvas.drawRect(m_fCropLeft, m_fCropBottom, m_fImageRight, m_fImageBottom, backgroundPaint); //bottom
                    canvas.drawRect(m_fCropRight, m_fCropTop, m_fImageRight, m_fCropBottom, backgroundPaint); //right

                    // One-pixel outline; the bottom is drawn at Bottom - 1 to stay inside the
                    // crop.
                    canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropRight, m_fCropTop, pnt);
                    canvas.drawLine(m_fCropRight, m_fCropTop, m_fCropRight, m_fCropBottom - 1, pnt);
                    canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropLeft ,m_fCropBottom - 1, pnt);
                    canvas.drawLine(m_fCropLeft,m_fCropBottom - 1,m_fCropRight,m_fCropBottom - 1, pnt);

                    if(m_bBorder){
                        // Each thick line is shifted by half its stroke so the whole border falls
                        // inside the crop.
                        canvas.drawLine(m_fCropLeft, m_fCropTop + m_fBorderStroke / 2, m_fCropRight, m_fCropTop + m_fBorderStroke / 2, border);
                        canvas.drawLine(m_fCropRight - m_fBorderStroke / 2, m_fCropTop, m_fCropRight - m_fBorderStroke / 2, m_fCropBottom - 1, border);
                        canvas.drawLine(m_fCropLeft + m_fBorderStroke / 2, m_fCropTop ,m_fCropLeft + m_fBorderStroke / 2, m_fCropBottom - 1, border);
                        canvas.drawLine(m_fCropLeft,m_fCropBottom - 1 - m_fBorderStroke / 2,m_fCropRight,m_fCropBottom - 1 - m_fBorderStroke / 2, border);
                    }

                    // Resize marks appear only on an axis where the image reaches more than 2
                    // pixels past the crop.
                    if(m_fImageLeft < m_fCropLeft - 2 || m_fImageRight > m_fCropRight +2) {
                        canvas.drawBitmap(wBmp, m_fCropLeft - m_nLRHalfWidth_mark, ((m_fCropBottom + m_fCropTop) / 2) - m_nLRHalfHeight_mark, null);
                        canvas.drawBitmap(wBmp, m_fCropRight - m_nLRHalfWidth_mark, ((m_fCropBottom + m_fCropTop)/2) - m_nLRHalfHeight_mark, null);
                    }
                    if(m_fImageTop < m_fCropTop - 2 || m_fImageBottom > m_fCropBottom + 2) {
                        canvas.drawBitmap(hBmp, ((m_fCropRight + m_fCropLeft) / 2) - m_nTBHalfWidth_mark, m_fCropTop - m_nTBHalfHeight_mark, null);
                        canvas.drawBitmap(hBmp, ((m_fCropRight + m_fCropLeft) / 2) - m_nTBHalfWidth_mark, m_fCropBottom - m_nTBHalfHeight_mark, null);
                    }
                }
                else {
                    if(m_bBorder){
                        // A copy shrunk by the stroke on every side is drawn inset so the border
                        // frames the whole preview. Example: width 500 with stroke 12 gives
                        // (int)476 + 1 = 477. The copy is made and freed on every draw.
                        Bitmap scale = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() - m_fBorderStroke * 2) + 1, (int)(bitmap.getHeight() - m_fBorderStroke * 2) + 1, true);
                        canvas.drawBitmap(scale, m_fImageLeft + m_fBorderStroke, m_fImageTop + m_fBorderStroke, null);
                        if(scale != null) {
                            scale.recycle();
                        }

                        canvas.drawLine(m_fCropLeft, m_fCropTop + m_fBorderStroke / 2, m_fCropRight, m_fCropTop + m_fBorderStroke / 2, border);
                        canvas.drawLine(m_fCropRight - m_fBorderStroke / 2, m_fCropTop, m_fCropRight - m_fBorderStroke / 2, m_fCropBottom - 1, border);
                        canvas.drawLine(m_fCropLeft + m_fBorderStroke / 2, m_fCropTop ,m_fCropLeft + m_fBorderStroke / 2, m_fCropBottom - 1, border);
                        canvas.drawLine(m_fCropLeft,m_fCropBottom - 1 - m_fBorderStroke / 2,m_fCropRight,m_fCropBottom - 1 - m_fBorderStroke / 2, border);

                    } else {
                        canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);
                    }
                }

                if(!m_strTakenDate.equals("")) {

                    Paint textPaint = new Paint();

                    Typeface typeFaceForDateText = GlobalFunction.createFontTypeFace("arial.ttf", mContext);
                    textPaint.setTypeface(typeFaceForDateText);
                    textPaint.setStrokeWidth(7f);
                    textPaint.setTextAlign(Paint.Align.RIGHT);

                    textPaint.setColor(Color.rgb(255, 255, 255));
                    textPaint.setShadowLayer(1f, 2f, 2f, Color.rgb(95, 95, 95));

                    // Text size and margins come from the crop size, so the caption scales with
                    // the crop.
                    float cropWidth = m_fCropRight - m_fCropLeft;
                    float cropHeight = m_fCropBottom - m_fCropTop;
                    float realCropWidth = (float)(cropWidth * 0.96);
                    float realCropHeight = (float)(cropHeight * 0.96);

                    float additionalMarginX = (float)(cropWidth * 0.04);
                    float additionalMarginY = (float)(cropHeight * 0.04);

                    // 이미지 전체 출력일 때는 이미지 바깥 여백만큼 날짜 위치를 안쪽으로 옮긴다.
                    if(m_PrintType == 2) {
                        float offsetX;
                        float offsetY;

                        // A taller original than the crop means padding at left and right.
                        // Example: crop 500x700 and original 1000x2000 give 2.0 > 1.4, so offsetX
                        // = (500 - 1000 * 0.35) / 2 = 75.
                        if((float)m_nOrgHeight / (float)m_nOrgWidth > cropHeight / cropWidth) {
                            offsetX = (cropWidth - m_nOrgWidth * (cropHeight / m_nOrgHeight)) / 2f;
                            offsetY = 0f;
                        } else {
                            offsetY = (cropHeight - m_nOrgHeight * (cropWidth / m_nOrgWidth)) / 2f;
                            offsetX = 0f;
                        }

                        // Negative offsets are ignored, so the date never moves past the 4%
                        // margin.
                        additionalMarginX += offsetX < 0 ? 0f : offsetX;
                        additionalMarginY += offsetY < 0 ? 0f : offsetY;
                    }

                    // Example: crop 500x714 gives min(480, 685.4) / 25 = 19.2, rounded to 19.
                    textPaint.setTextSize(Math.round(Math.min(realCropWidth, realCropHeight) / 25f));
                    Rect stringActualBound = new Rect();
                    textPaint.getTextBounds(m_strTakenDate, 0, m_strTakenDate.length(), stringActualBound);
                    // Distance from the baseline to the middle of the text bounds, used to shift
                    // the baseline so the text sits inside the margin.
                    int idx = Math.abs((int)stringActualBound.exactCenterY());

                    // After rotate(90) a point (u, v) lands at screen (-v, u), so the
                    // right-aligned text runs downward and ends at x = cropLeft + marginX + idx, y
                    // = cropBottom - marginY. save and restore keep later drawing unrotated.
                    if(isRotated) {
                        canvas.save();
                        canvas.rotate(90f);
                        canvas.drawText(m_strTakenDate, m_fCropBottom - additionalMarginY, (m_fCropLeft + additionalMarginX + idx) * -1, textPaint);
                        canvas.restore();
                    } else {
                        // Unrotated, the text ends at the crop's bottom-right corner, inset by the
                        // margins.
                        canvas.drawText(m_strTakenDate, m_fCropRight - additionalMarginX, m_fCropBottom - additionalMarginY - idx, textPaint);
                    }
                }

                m_hdSizeChanged.sendEmptyMessage(0);
            }
            catch (OutOfMemoryError e) {
                // A failed bitmap allocation ends this frame with a short toast instead of a
                // crash.
                Toast.makeText(mContext, "메모리가 부족하여 정상동작할수 없습니다.", Toast.LENGTH_SHORT).show();
            }
            catch (NullPointerException e) {

            }
        }
    }

    /**
     * Finger movement since the previous event, positive when it moves left or up.
     */
    float dx = 0f;
    float dy = 0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            oldx = x;
            oldy = y;

            // Left is checked before right and top before bottom, so on a small crop the
            // nearer-first edge wins.
            if (x > m_fCropLeft - DEP && x < m_fCropLeft + DEP)
                bsx = true;
            else if (x > m_fCropRight - DEP && x < m_fCropRight + DEP)
                bex = true;

            if (y > m_fCropTop - DEP && y < m_fCropTop + DEP)
                bsy = true;
            else if (y > m_fCropBottom - DEP && y < m_fCropBottom + DEP)
                bey = true;

            // Dragging the body needs a touch more than DEP inside every edge; a touch near an
            // edge or outside the crop leaves bMove false.
            if (bsx || bex || bsy || bey)
                bMove = false;
            else if (x > m_fCropLeft + DEP && x < m_fCropRight - DEP && y > m_fCropTop + DEP	&& y < m_fCropBottom - DEP) {
                bMove = true;
            }

            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (bMove) {
                dx = oldx - x;
                dy = oldy - y;

                // 크롭 영역이 이미지 밖으로 나가지 않도록 이동량을 제한한다.
                if(dx > 0) {
                    // Example: center 500, half width 250, image left 200 and dx 80 would put the
                    // left edge at 170, so dx becomes 50 and the edge stops at 200.
                    if(m_fCropCenterX - m_fCropWidthHalf - dx < m_fImageLeft)
                        dx = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
                } else {
                    if(m_fCropCenterX + m_fCropWidthHalf - dx > m_fImageRight)
                        dx = m_fCropCenterX + m_fCropWidthHalf - m_fImageRight;
                }
                if(dy > 0) {
                    if(m_fCropCenterY - m_fCropHeightHalf - dy < m_fImageTop)
                        dy = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
                } else {
                    if(m_fCropCenterY + m_fCropHeightHalf - dy > m_fImageBottom)
                        dy = m_fCropCenterY + m_fCropHeightHalf - m_fImageBottom;
                }

                // Subtracting follows the finger, since dx is old minus new.
                m_fCropCenterX = m_fCropCenterX - dx;
                m_fCropCenterY = m_fCropCenterY - dy;
            }
            // The last position is updated even when not dragging, so the next step is measured
            // from here.
            invalidate();
            oldx = x;
            oldy = y;
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Releasing the finger clears every drag flag so the next touch starts fresh.
            bMove = bey = bsy = bex = bsx = false;
            return true;
        }

        // Other actions return false and leave the drag state unchanged.
        return false;
    }

    public byte[] bitmapToByteArray(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * Points exactly on the image edge count as inside.
     */
    private boolean IsOutOfImage(float left, float top) {
        if(left < m_fImageLeft) return true;
        if(left > m_fImageLeft + m_fScaleWidth) return true;
        if(top < m_fImageTop) return true;
        if(top > m_fImageTop + m_fScaleHeight) return true;

        return false;
    }
}
