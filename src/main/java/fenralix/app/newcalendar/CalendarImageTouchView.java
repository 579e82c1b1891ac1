/*
 * Shows one photo inside a page frame scaled to fit the view, lets the user pan and pinch-zoom it
 * behind a crop rectangle, and in mode 0 lets two handles widen or narrow that rectangle.
 * setImageInfo must run first: it stores the page frame and the file record and decodes the
 * bitmap. The next onLayout then calls init, which scales the frame to the view and restores a
 * saved matrix, refits an auto-edited one, or builds a default fit. Drag and pinch moves rebuild
 * the shared matrix from the savedMatrix snapshot, and each touch event ends by passing it through
 * matrixTurning, which clamps scale and position and records the result in savedMatrix2. onDraw
 * dims everything outside the crop and recomputes the handle points that ACTION_DOWN hit-tests,
 * and doSaveChange maps the screen state back into page coordinates on the file record.
 */
package fenralix.app.newcalendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fenralix.app.R;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.utils.Utils;

public class CalendarImageTouchView extends ImageView implements View.OnTouchListener {

    // these matrices will be used to move and zoom image
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a finger or a second finger goes down; each drag or pinch move restarts
     * from it, so offsets and scale ratios are measured from the gesture start rather than added
     * up per event.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Last matrix accepted by matrixTurning; when a new scale falls out of range, matrixTurning
     * takes the scale, and sometimes the translation, back from here. resetInitMatrix seeds it
     * with the default fit.
     */
    private Matrix savedMatrix2 = new Matrix();

    // we can be in one of these 4 states
    private static final int NONE = 0;
    /**
     * ACTION_DOWN enters DRAG or DRAG_FRAME, a second finger more than 10 px away enters ZOOM, and
     * any finger lifting returns to NONE.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int DRAG_FRAME = 3;

    /**
     * Current gesture; DRAG_FRAME also drops back to NONE when a handle move would break the frame
     * or minimum-size limits.
     */
    private int mode = NONE;

    // remember some things for zooming
    private PointF start = new PointF();
    /**
     * Pinch centre, set once when the second finger touches and used as the pivot for every scale
     * of that pinch and for the clamp on release.
     */
    private PointF mid = new PointF();
    /**
     * Finger distance at pinch start; a pinch begins only when it exceeds 10 px, so the move ratio
     * never divides by a tiny gap.
     */
    private float oldDist = 1f;

    private Context mContext = null;
    /**
     * Cleared by setImageInfo so the next layout runs init again with the new frame and image.
     */
    private boolean isInit = false;

    /**
     * Half the handle bitmap's height, subtracted on both axes so each handle bitmap is drawn
     * centred on its handle point.
     */
    int m_nHalfHeight_mark = 0;
    /**
     * Frame rectangle in view coordinates, set by initFrameLayout: the page frame scaled to 90% of
     * the limiting view side and centred.
     */
    float m_fFrameLeft = 0;    //페지프레임의 Left
    float m_fFrameTop = 0;    //페지프레임의 Top
    float m_fFrameRight = 0;
    float m_fFrameBottom = 0;
    int m_nViewWidth = 0;    //뷰영역폭
    int m_nViewHeight = 0;    //뷰영역높이

    /**
     * Crop rectangle in view coordinates. onDraw outlines it and dims around it, and it bounds how
     * far a drag may move the image; in mode 1 it equals the frame, in mode 0 the handles and
     * matrixTurning change it.
     */
    private float mCropLeft = 0;
    private float mCropTop = 0;
    private float mCropRight = 0;
    private float mCropBottom = 0;

    /**
     * Frame rectangle in page coordinates as given to setImageInfo; doSaveChange maps view
     * positions back relative to it.
     */
    private float mOrgFrameLeft = 0;    // 페지프레임의 원래 좌표
    private float mOrgFrameTop = 0;
    private float mOrgFrameRight = 0;
    private float mOrgFrameBottom = 0;

    /**
     * Hold the page-coordinate frame size until initFrameLayout multiplies them in place by
     * m_nFrameScale; after that they hold the on-screen size.
     */
    private float m_nFrameWidth = 0.0f;
    private float m_nFrameHeight = 0.0f;
    /**
     * View pixels per page unit. init multiplies saved matrix values by it and doSaveChange
     * divides by it, so the stored matrix does not depend on the view size.
     */
    private float m_nFrameScale = 1.0f;

    /**
     * Upper bound on the image scale for pinch and the zoom-in button; matrixTurning tolerates up
     * to twice this during a pinch. With its default 0, releasing a pinch shows the cannot-zoom
     * message.
     */
    public float Max_Zoom;
    Bitmap hBmp;

    // 1: 크롭영역이 틀에 고정됨, 0: 크롭영역을 핸들로 조절
    public int mImageMode = 1;

    /**
     * In mode 0, the axis along which the image fits the frame; the two handles then move the crop
     * edges on the other axis.
     */
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    int mTargetMode = HEIGHT;   // 0: 폭에 맞춤, 1: 높이에 맞춤

    /**
     * Size of the decoded bitmap; every fit ratio and the crop values saved in bitmap pixels use
     * it.
     */
    private int mOrgImgWidth;
    private int mOrgImgHeight;

    /**
     * Rotation in degrees passed to the decoder; doRotateImage adds 90 and wraps 360 to 0.
     */
    private int mRoation = 0;    //이미지회전각
    /**
     * Baseline fit scale set by resetImagePosition and resetInitMatrix; matrixTurning rejects any
     * scale below it, so the image cannot shrink past its initial fit.
     */
    float mOrgScaleX;
    float mOrgScaleY;

    /**
     * Handle centres in view coordinates, written by onDraw and hit-tested within 50 px on
     * ACTION_DOWN, so they hold zero until the first draw in mode 0.
     */
    private float mFrameMoveX1, mFrameMoveX2;
    private float mFrameMoveY1, mFrameMoveY2;

    /**
     * Which handle a DRAG_FRAME gesture grabbed: 1 for the top or left handle, 2 for the bottom or
     * right one.
     */
    private float mFrameMovePoint = 0.0f;

    /**
     * pnt draws the white crop outline and border draws the coloured frame one pixel inside it;
     * init creates both.
     */
    Paint pnt;
    Paint border;
    /**
     * Page record read by init and makeBitmap and written by doSaveChange; it must be set through
     * setImageInfo before the first layout, since init dereferences it.
     */
    public NewCalendarFile mPhotoBookFile = null;

    public CalendarImageTouchView(Context context) {
        this(context, null);
    }

    public CalendarImageTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the view listens to its own touches, and the MATRIX scale type
     * makes setImageMatrix the only placement of the drawable.
     */
    public CalendarImageTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOnTouchListener(this);
        this.setScaleType(ImageView.ScaleType.MATRIX);
        mContext = context;
    }

    // 뷰크기가 정해진 뒤 처음 한번만 초기화한다.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // initFrameLayout reads the view's width and height, which are only known after layout, so
        // init waits for the first layout after each setImageInfo.
        if (isInit == false) {
            init();
            isInit = true;
        }
    }

    /**
     * Sets up the view-space frame, then places the image by one of three paths (restore an edited
     * matrix, refit an auto-edited one, or build the default fit), and finally loads the handle
     * bitmap and paints.
     */
    protected void init() {
        initFrameLayout();  //페이지응용프로그람에서 동작하는 틀배치

        if (mPhotoBookFile.mIsEdited == true) {
            float v[] = new float[9];
            // The saved matrix is relative to the frame origin at page scale, so this multiplies
            // it back and adds the current frame origin. Example: stored translate x 10 and scale
            // 0.5, with frame scale 2 and frame left 40, give translate x 60 and scale 1.0.
            for (int i = 0; i < 9; i++) v[i] = mPhotoBookFile.mMatrixValues[i];

            // 편집된것을 새틀레아웃에 맞게 조종
            v[Matrix.MTRANS_X] = m_fFrameLeft + v[Matrix.MTRANS_X] * m_nFrameScale;
            v[Matrix.MTRANS_Y] = m_fFrameTop + v[Matrix.MTRANS_Y] * m_nFrameScale;
            v[Matrix.MSCALE_X] = v[Matrix.MSCALE_X] * m_nFrameScale;
            v[Matrix.MSCALE_Y] = v[Matrix.MSCALE_Y] * m_nFrameScale;

            matrix.setValues(v);
            this.setImageMatrix(matrix);

            // setOrgScale only picks mTargetMode for mode 0; resetInitMatrix then sets the
            // baseline scale and a default crop, so the saved crop must be applied after it or it
            // would be overwritten.
            setOrgScale();

            float w = v[Matrix.MSCALE_X] * mOrgImgWidth;
            float h = v[Matrix.MSCALE_Y] * mOrgImgHeight;

            resetInitMatrix();

            // Saved crop edges are in bitmap pixels and are mapped to the view through the
            // restored matrix; the right edge works out to translate x plus scale times
            // mCropRight.
            if (mImageMode == 0) {
                mCropLeft = v[Matrix.MTRANS_X] + v[Matrix.MSCALE_X] * mPhotoBookFile.mCropLeft;
                mCropTop = v[Matrix.MTRANS_Y] + v[Matrix.MSCALE_Y] * mPhotoBookFile.mCropTop;
                mCropRight = v[Matrix.MTRANS_X] + w - (v[Matrix.MSCALE_X] * (mOrgImgWidth - mPhotoBookFile.mCropRight));
                mCropBottom = v[Matrix.MTRANS_Y] + h - (v[Matrix.MSCALE_Y] * (mOrgImgHeight - mPhotoBookFile.mCropBottom));
            }
        } else if (mPhotoBookFile.mIsAutoEdited == true) {
            float v[] = new float[9];
            for (int i = 0; i < 9; i++) v[i] = mPhotoBookFile.mMatrixValues[i];

            // Kept so the stored translation can be rescaled by the ratio of the new scale to the
            // old one.
            float oldScale = v[Matrix.MSCALE_X];

            float mFrameWidth = this.m_nFrameWidth;
            float mFrameHeight = this.m_nFrameHeight;
            // Mode 1 takes the larger ratio so the image covers the frame; mode 0 takes the
            // smaller so the whole image fits, and records the fitted axis. Example: a 900x600
            // frame and a 300x300 image give ratios 3 and 2; mode 1 uses 3 (900x900), mode 0 uses
            // 2 (600x600) with target HEIGHT.
            if (mFrameWidth / mOrgImgWidth > mFrameHeight / mOrgImgHeight) {
                if (mImageMode == 1) {
                    v[Matrix.MSCALE_X] = mFrameWidth / mOrgImgWidth;
                    v[Matrix.MSCALE_Y] = v[Matrix.MSCALE_X];
                } else {
                    v[Matrix.MSCALE_X] = mFrameHeight / mOrgImgHeight;
                    v[Matrix.MSCALE_Y] = v[Matrix.MSCALE_X];

                    mTargetMode = HEIGHT;
                }
            } else {
                if (mImageMode == 1) {
                    v[Matrix.MSCALE_X] = mFrameHeight / mOrgImgHeight;
                    v[Matrix.MSCALE_Y] = v[Matrix.MSCALE_X];
                } else {
                    v[Matrix.MSCALE_X] = mFrameWidth / mOrgImgWidth;
                    v[Matrix.MSCALE_Y] = v[Matrix.MSCALE_X];

                    mTargetMode = WIDTH;
                }
            }


            // 편집된것을 새틀레아웃에 맞게 조종
            v[Matrix.MTRANS_X] = m_fFrameLeft + v[Matrix.MTRANS_X] * v[Matrix.MSCALE_X] / oldScale;
            // The translation is scaled by the same factor as the scale, then offset to the
            // frame's view position.
            v[Matrix.MTRANS_Y] = m_fFrameTop + v[Matrix.MTRANS_Y] * v[Matrix.MSCALE_Y] / oldScale;

            matrix.setValues(v);
            this.setImageMatrix(matrix);

            setOrgScale();

            float w = v[Matrix.MSCALE_X] * mOrgImgWidth;
            float h = v[Matrix.MSCALE_Y] * mOrgImgHeight;

            resetInitMatrix();

            if (mImageMode == 0) {
                mCropLeft = v[Matrix.MTRANS_X] + v[Matrix.MSCALE_X] * mPhotoBookFile.mCropLeft;
                mCropTop = v[Matrix.MTRANS_Y] + v[Matrix.MSCALE_Y] * mPhotoBookFile.mCropTop;
                mCropRight = v[Matrix.MTRANS_X] + w - (v[Matrix.MSCALE_X] * (mOrgImgWidth - mPhotoBookFile.mCropRight));
                mCropBottom = v[Matrix.MTRANS_Y] + h - (v[Matrix.MSCALE_Y] * (mOrgImgHeight - mPhotoBookFile.mCropBottom));
            }
        } else {
            // No saved edit: centre the default fit in matrix and seed savedMatrix2 with the same
            // fit.
            resetImagePosition();

            resetInitMatrix();
        }

        hBmp = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.white_circle);
        m_nHalfHeight_mark = hBmp.getHeight() / 2;

        pnt = new Paint();
        pnt.setColor(Color.WHITE);
        pnt.setStrokeWidth(3.0f);

        border = new Paint();
        // Index -1 or 100 means no colour: white with stroke width 0, which Android draws as a
        // hairline; any other index picks a colour from the shared table at 5 px.
        if (mPhotoBookFile.m_nBorderColorIdx == -1 || mPhotoBookFile.m_nBorderColorIdx == 100) {
            border.setColor(Color.WHITE);
            border.setStrokeWidth(0.0f);
        } else {
            border.setColor(PhotoBookContents.BORDER_COLORS[mPhotoBookFile.m_nBorderColorIdx]);
            border.setStrokeWidth(5.0f);
        }

        // Half-transparent black used to dim the area outside the crop rectangle.
        backgroundPaint = new Paint();
        backgroundPaint.setARGB(128, 0, 0, 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float curX = 0;
        float curY = 0;
        ImageView view1 = (ImageView) view;

        // Masking drops the pointer-index bits so second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                boolean frameHit = false;

                // 크롭틀의 핸들을 눌렀는지 검사
                if (mImageMode == 0) {
                    // Each handle is hit within a 50 px square around it. Width-fitted images have
                    // top and bottom handles sharing one x, so x is checked once; height-fitted
                    // ones have left and right handles sharing one y. When both handles are in
                    // reach, handle 2 wins because it is tested last.
                    curX = event.getX();
                    curY = event.getY();

                    if (mTargetMode == WIDTH) {
                        if ((curX > mFrameMoveX1 - 50) && (curX < mFrameMoveX1 + 50)) {
                            if ((curY > mFrameMoveY1 - 50) && (curY < mFrameMoveY1 + 50)) {
                                mFrameMovePoint = 1.0f;
                                frameHit = true;
                            }

                            if ((curY > mFrameMoveY2 - 50) && (curY < mFrameMoveY2 + 50)) {
                                mFrameMovePoint = 2.0f;
                                frameHit = true;
                            }
                        }
                    } else if (mTargetMode == HEIGHT) {
                        if ((curY > mFrameMoveY1 - 50) && (curY < mFrameMoveY1 + 50)) {
                            if ((curX > mFrameMoveX1 - 50) && (curX < mFrameMoveX1 + 50)) {
                                mFrameMovePoint = 1.0f;
                                frameHit = true;
                            }
                            if ((curX > mFrameMoveX2 - 50) && (curX < mFrameMoveX2 + 50)) {
                                mFrameMovePoint = 2.0f;
                                frameHit = true;
                            }
                        }
                    }
                }

                // Snapshot for the coming drag; with no handle hit the mode is DRAG, so in mode 1
                // a single finger always moves the image.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = frameHit ? DRAG_FRAME : DRAG;
                Log.e("ImageTouchView-OnTouch", "" + mode);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch starts only when the two fingers are more than 10 px apart; otherwise
                // the mode stays as it was.
                oldDist = spacing(event);

                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // On release of a pinch, a scale above Max_Zoom is pulled back about the pinch
                // centre; the other two cases only show a message.
                if (mode == ZOOM) {
                    float[] values = new float[9];
                    matrix.getValues(values);

                    if (Max_Zoom < 1) {
                        Toast.makeText(mContext, "확대 축소할수 없습니다.", Toast.LENGTH_LONG).show();
                    } else if (values[Matrix.MSCALE_X] > Max_Zoom) {
                        // k brings the scale to exactly Max_Zoom; with scale 3 and Max_Zoom 2, k
                        // is 2/3.
                        float k = Max_Zoom / values[Matrix.MSCALE_X];
                        matrix.postScale(k, k, mid.x, mid.y);
                        Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_LONG).show();
                    } else if (values[Matrix.MSCALE_X] <= mOrgScaleX || values[Matrix.MSCALE_Y] <= mOrgScaleY) {
                        Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                }
                // Lifting any finger ends the gesture, so lifting one finger of a pinch does not
                // switch back to dragging.
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    setVisibility(View.GONE);

                    // Rebuild from the gesture-start snapshot and measure the finger's total
                    // travel since ACTION_DOWN.
                    matrix.set(savedMatrix);

                    float values[] = new float[9];
                    matrix.getValues(values);

                    float cur_x = values[Matrix.MTRANS_X];
                    float cur_y = values[Matrix.MTRANS_Y];

                    float cur_Width = values[Matrix.MSCALE_X] * getDrawable().getIntrinsicWidth();
                    float cur_Height = values[Matrix.MSCALE_Y] * getDrawable().getIntrinsicHeight();

                    float offset_x = event.getX() - start.x;
                    float offset_y = event.getY() - start.y;

                    // Vertical limit. Where the image covers the crop (mode 1, or mode 0 fitted by
                    // height), the offset steps back one pixel at a time until the image top is no
                    // lower than the crop top, or its bottom no higher than the crop bottom.
                    // Example: top 100, crop top 120 and offset 30 step down to offset 20.
                    if (offset_y > 0) {
                        if (mImageMode == 1 || (mImageMode == 0 && mTargetMode == HEIGHT)) {
                            if (cur_y + offset_y > mCropTop) {
                                while ((cur_y + offset_y) > mCropTop) offset_y--;
                            }
                        } else {
                            // On the free axis in mode 0, the offset shrinks only while the image
                            // would pass both crop edges at once, so it stops as soon as its top
                            // is at or above the crop top or its bottom is at or inside the crop
                            // bottom.
                            if (cur_y + offset_y > mCropTop && cur_y + offset_y + cur_Height > mCropBottom) {
                                while (cur_y + offset_y > mCropTop && cur_y + offset_y + cur_Height > mCropBottom) {
                                    offset_y--;
                                }
                            }
                        }
                    } else {
                        if (mImageMode == 1 || (mImageMode == 0 && mTargetMode == HEIGHT)) {
                            if (cur_y + offset_y + cur_Height < mCropBottom) {
                                while (cur_y + offset_y + cur_Height < mCropBottom) offset_y++;
                            }
                        } else {
                            if (cur_y + offset_y < mCropTop && cur_y + offset_y + cur_Height < mCropBottom) {
                                while (cur_y + offset_y < mCropTop && cur_y + offset_y + cur_Height < mCropBottom) {
                                    offset_y++;
                                }
                            }
                        }
                    }

                    // Horizontal limit with the same rules on the left and right edges; here the
                    // covering case in mode 0 is a width-fitted image.
                    if (offset_x > 0) {
                        if (mImageMode == 1 || (mImageMode == 0 && mTargetMode == WIDTH)) {
                            if (cur_x + offset_x > mCropLeft) {
                                while ((cur_x + offset_x) > mCropLeft) offset_x--;
                            }
                        } else {
                            if (cur_x + offset_x > mCropLeft && cur_x + offset_x + cur_Width > mCropRight) {
                                while (cur_x + offset_x > mCropLeft && cur_x + offset_x + cur_Width > mCropRight) {
                                    offset_x--;
                                }
                            }
                        }
                    } else {
                        if (mImageMode == 1 || (mImageMode == 0 && mTargetMode == WIDTH)) {
                            if (cur_x + offset_x + cur_Width < mCropRight) {
                                while (cur_x + offset_x + cur_Width < mCropRight) offset_x++;
                            }
                        } else {
                            if (cur_x + offset_x < mCropLeft && cur_x + offset_x + cur_Width < mCropRight) {
                                while (cur_x + offset_x < mCropLeft && cur_x + offset_x + cur_Width < mCropRight) {
                                    offset_x++;
                                }
                            }
                        }
                    }

                    // Because the loops step whole pixels, an offset with a fraction can leave the
                    // edge up to one pixel short of the crop edge.
                    matrix.postTranslate(offset_x, offset_y);

                    setVisibility(View.VISIBLE);
                } else if (mode == ZOOM) {
                    // Pinch moves do nothing unless Max_Zoom exceeds 1. The scale is the ratio of
                    // finger distance to the starting distance, applied to the snapshot about the
                    // pinch centre; fingers going from 200 px to 300 px apart give 1.5.
                    if (Max_Zoom > 1) {
                        setVisibility(View.GONE);

                        float newDist = spacing(event);

                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                        setVisibility(View.VISIBLE);
                    }
                } else if (mode == DRAG_FRAME) {
                    //여기서 Frame을 늘이던지 줄이던지 한다.
                    curX = event.getX() - start.x;
                    // Delta since the last applied handle step, because start is reset after each
                    // one.
                    curY = event.getY() - start.y;

                    float left = mCropLeft;
                    float top = mCropTop;
                    float right = mCropRight;
                    float bottom = mCropBottom;

                    // Each handle moves both opposite edges by the same amount in opposite
                    // directions, so the crop grows or shrinks about its centre. Example: dragging
                    // the top handle down 10 px raises top by 10 and lowers bottom by 10, making
                    // it 20 px shorter.
                    if (mTargetMode == WIDTH) {
                        if (mFrameMovePoint == 1.0f) {
                            top += curY;
                            bottom -= curY;
                        } else if (mFrameMovePoint == 2.0f) {
                            top -= curY;
                            bottom += curY;
                        }
                    } else if (mTargetMode == HEIGHT) {
                        if (mFrameMovePoint == 1.0f) {
                            left += curX;
                            right -= curX;
                        } else if (mFrameMovePoint == 2.0f) {
                            left -= curX;
                            right += curX;
                        }
                    }

                    // Growing past the frame on the adjusted axis, or shrinking below 250 px on
                    // either side, ends the gesture and leaves the crop rectangle as it was before
                    // this move.
                    if (left < m_fFrameLeft && mTargetMode == HEIGHT) {
                        left = m_fFrameLeft;
                        right = m_fFrameRight;
                        mode = NONE;
                        break;
                    }

                    if (top < m_fFrameTop && mTargetMode == WIDTH) {
                        top = m_fFrameTop;
                        bottom = m_fFrameBottom;
                        mode = NONE;
                        break;
                    }

                    if ((right - left) < 250 || (bottom - top) < 250) {    //최소폭.
                        mode = NONE;
                        break;
                    }

                    if (mode == DRAG_FRAME) {
                        mCropLeft = left;
                        mCropTop = top;
                        mCropBottom = bottom;
                        mCropRight = right;
                        float[] v = new float[9];
                        matrix.getValues(v);

                        // If the new crop is larger than the displayed image on either axis, the
                        // image is scaled up about the view centre to match; the height test runs
                        // second and wins. Example: a crop 600 wide over an image 500 wide gives
                        // 1.2.
                        Drawable d = getDrawable();
                        int intrinsicWidth = d.getIntrinsicWidth();
                        int intrinsicHeight = d.getIntrinsicHeight();
                        int curWidth = (int) (intrinsicWidth * v[Matrix.MSCALE_X]);
                        int curHeight = (int) (intrinsicHeight * v[Matrix.MSCALE_Y]);
                        float tmpScale = 1.0f;
                        if (mCropRight - mCropLeft > curWidth) tmpScale = (mCropRight - mCropLeft) / (float) curWidth;
                        if (mCropBottom - mCropTop > curHeight) tmpScale = (mCropBottom - mCropTop) / (float) curHeight;
                        if (tmpScale != 1.0f) matrix.postScale(tmpScale, tmpScale, m_nViewWidth / 2.0f, m_nViewHeight / 2.0f);
                        invalidate();

                        start.set(event.getX(), event.getY());
                    }
                }
                break;
        }
        // Every action, including ACTION_DOWN, ends with the clamp and publishes the result, which
        // also updates savedMatrix2.
        matrixTurning(matrix);
        view1.setImageMatrix(matrix);

        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of pointers 0 and 1, written into the given point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Checks and corrects a candidate matrix in place. Returns false when its scale is above twice
     * Max_Zoom or below the baseline, after taking back the last accepted scale; either way it
     * then keeps the image covering the frame or crop and records the result in savedMatrix2, so a
     * caller that rejects the result must restore savedMatrix2 itself.
     */
    private boolean matrixTurning(Matrix matrix) {
        float[] v = new float[9];  //현재변환행렬을 얻기 위한 벡토르
        matrix.getValues(v);

        float[] vSaved = new float[9];  //이전변환행렬을 얻기 위한 벡토르
        savedMatrix2.getValues(vSaved);

        Drawable d = getDrawable();
        boolean bRet = false;
        // With no drawable there is no size to clamp against, and the matrix is left unchanged.
        if (d == null)    return false;

        int intrinsicWidth = d.getIntrinsicWidth();    //==Original Size==
        int intrinsicHeight = d.getIntrinsicHeight();

        // Twice Max_Zoom is tolerated here so a pinch can overshoot; the release handler in
        // onTouch then pulls it back to Max_Zoom.
        if ((v[Matrix.MSCALE_X] > Max_Zoom * 2) || (v[Matrix.MSCALE_Y] > Max_Zoom * 2) ||
                (v[Matrix.MSCALE_X] < mOrgScaleX) || (v[Matrix.MSCALE_Y] < mOrgScaleY)) {
            // 허용범위를 벗어나면 이전 변환으로 되돌린다
            v[Matrix.MSCALE_X] = vSaved[Matrix.MSCALE_X];
            v[Matrix.MSCALE_Y] = vSaved[Matrix.MSCALE_Y];
            // The saved translation is restored only when the saved scale differs from the
            // baseline on both axes. At the baseline scale the current translation is kept, and
            // the block below keeps the image covering the frame as for an accepted matrix.
            if (v[Matrix.MSCALE_X] != mOrgScaleX && v[Matrix.MSCALE_Y] != mOrgScaleY) {
                v[Matrix.MTRANS_X] = vSaved[Matrix.MTRANS_X];
                v[Matrix.MTRANS_Y] = vSaved[Matrix.MTRANS_Y];
            }
        } else    //정상전환이면
            bRet = true;

        {
            // Displayed size, truncated to whole pixels.
            int curWidth = (int) (intrinsicWidth * v[Matrix.MSCALE_X]);
            int curHeight = (int) (intrinsicHeight * v[Matrix.MSCALE_Y]);

            // On covering axes the image may leave no gap inside the frame. Example: with frame
            // 100..700 and image width 800, translate 150 becomes 100 and translate -200 becomes
            // -100.
            if (mImageMode == 1 || (mImageMode == 0 && mTargetMode == WIDTH)) {
                if (v[Matrix.MTRANS_X] > m_fFrameLeft)
                    v[Matrix.MTRANS_X] = m_fFrameLeft;

                if ((v[Matrix.MTRANS_X] + curWidth) < m_fFrameRight)
                    v[Matrix.MTRANS_X] = m_fFrameRight - curWidth;
            }

            if (mImageMode == 1 || (mImageMode == 0 && mTargetMode == HEIGHT)) {
                if (v[Matrix.MTRANS_Y] > m_fFrameTop)
                    v[Matrix.MTRANS_Y] = m_fFrameTop;

                if ((v[Matrix.MTRANS_Y] + curHeight) < m_fFrameBottom)
                    v[Matrix.MTRANS_Y] = m_fFrameBottom - curHeight;
            }

            // On the free axis in mode 0, a crop taller than the image is first shrunk evenly to
            // the image height. Then the translation steps one pixel at a time: down while the
            // image starts above the crop and ends short of its bottom, up while it starts below
            // the crop top and runs past its bottom, stopping once either edge lines up.
            if (mImageMode == 0 && mTargetMode == WIDTH) {
                float offset = 0.0f;
                if (curHeight < mCropBottom - mCropTop) {
                    offset = (mCropBottom - mCropTop - curHeight) / 2.0f;

                    mCropBottom -= offset;
                    mCropTop += offset;
                }

                if (v[Matrix.MTRANS_Y] < mCropTop)
                    if ((v[Matrix.MTRANS_Y] + curHeight) < mCropBottom)
                        while (v[Matrix.MTRANS_Y] < mCropTop) {
                            if (v[Matrix.MTRANS_Y] + curHeight >= mCropBottom) break;
                            v[Matrix.MTRANS_Y] += 1.0f;
                        }

                if (v[Matrix.MTRANS_Y] > mCropTop)
                    if ((v[Matrix.MTRANS_Y] + curHeight) > mCropBottom)
                        while (v[Matrix.MTRANS_Y] > mCropTop) {
                            if (v[Matrix.MTRANS_Y] + curHeight <= mCropBottom) break;
                            v[Matrix.MTRANS_Y] -= 1.0f;
                        }
            }

            // The same free-axis rule applied horizontally for height-fitted images.
            if (mImageMode == 0 && mTargetMode == HEIGHT) {
                float offset = 0.0f;
                if (curWidth < mCropRight - mCropLeft) {
                    offset = (mCropRight - mCropLeft - curWidth) / 2.0f;
                    mCropLeft += offset;
                    mCropRight -= offset;
                }
                if (v[Matrix.MTRANS_X] < mCropLeft)
                    if ((v[Matrix.MTRANS_X] + curWidth) < mCropRight)
                        while (v[Matrix.MTRANS_X] < mCropLeft) {
                            if (v[Matrix.MTRANS_X] + curWidth >= mCropRight) break;
                            v[Matrix.MTRANS_X] += 1.0f;
                        }

                if (v[Matrix.MTRANS_X] > mCropLeft)
                    if ((v[Matrix.MTRANS_X] + curWidth) > mCropRight)
                        while (v[Matrix.MTRANS_X] > mCropLeft) {
                            if (v[Matrix.MTRANS_X] + curWidth <= mCropRight) break;
                            v[Matrix.MTRANS_X] -= 1.0f;
                        }
            }
        }

        // Stored even when the scale was rejected, so the corrected matrix becomes the next
        // fallback.
        matrix.setValues(v);
        savedMatrix2.set(matrix);

        return bRet;
    }

    /**
     * Removing the listener disables dragging, pinching and handle moves together.
     */
    public void setTouch(boolean isTouchable) {
        if (isTouchable)
            this.setOnTouchListener(this);
        else
            this.setOnTouchListener(null);
    }

    /**
     * Returns the live transform field, not a copy and not the View's own transformation, so a
     * caller changing it changes what onTouch works from.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Created at the end of init, so drawing relies on init having run.
     */
    Paint backgroundPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.setVisibility(View.INVISIBLE);

        // Four strips dim everything outside the crop: a full-height left strip, then top, bottom
        // and right strips starting at the crop's left edge.
        canvas.drawRect(0, 0, mCropLeft, m_nViewHeight, backgroundPaint);
        canvas.drawRect(mCropLeft, 0, m_nViewWidth, mCropTop, backgroundPaint);
        canvas.drawRect(mCropLeft, mCropBottom, m_nViewWidth, m_nViewHeight, backgroundPaint);
        canvas.drawRect(mCropRight, mCropTop, m_nViewWidth, mCropBottom, backgroundPaint);

        // White outline on the crop edges, then the border colour drawn one pixel inside it.
        canvas.drawLine(mCropLeft, mCropTop, mCropRight, mCropTop, pnt);
        canvas.drawLine(mCropRight, mCropTop, mCropRight, mCropBottom, pnt);
        canvas.drawLine(mCropLeft, mCropTop, mCropLeft, mCropBottom, pnt);
        canvas.drawLine(mCropLeft, mCropBottom, mCropRight, mCropBottom, pnt);

        canvas.drawLine(mCropLeft + 1, mCropTop + 1, mCropRight - 1, mCropTop + 1, border);
        canvas.drawLine(mCropRight - 1, mCropTop + 1, mCropRight - 1, mCropBottom - 1, border);
        canvas.drawLine(mCropLeft + 1, mCropTop + 1, mCropLeft + 1, mCropBottom - 1, border);
        canvas.drawLine(mCropLeft + 1, mCropBottom - 1, mCropRight - 1, mCropBottom - 1, border);

        // 크롭틀을 조절하는 핸들
        if (mImageMode == 0) {
            // Handle positions are recomputed on each draw so the touch hit test follows the
            // current crop; width-fitted images get top and bottom handles, height-fitted ones
            // left and right.
            if (mTargetMode == WIDTH) {
                mFrameMoveX1 = mCropLeft + (mCropRight - mCropLeft) / 2.0f;
                mFrameMoveX2 = mFrameMoveX1;

                mFrameMoveY1 = mCropTop;
                mFrameMoveY2 = mCropBottom;

                canvas.drawBitmap(hBmp, mCropLeft + (mCropRight - mCropLeft) / 2.0f - m_nHalfHeight_mark, mCropTop - m_nHalfHeight_mark, null);
                canvas.drawBitmap(hBmp, mCropLeft + (mCropRight - mCropLeft) / 2.0f - m_nHalfHeight_mark, mCropBottom - m_nHalfHeight_mark, null);
            } else {
                mFrameMoveY1 = mCropTop + (mCropBottom - mCropTop) / 2.0f;
                mFrameMoveY2 = mFrameMoveY1;
                mFrameMoveX1 = mCropLeft;
                mFrameMoveX2 = mCropRight;

                canvas.drawBitmap(hBmp, mCropLeft - m_nHalfHeight_mark, mCropTop + (mCropBottom - mCropTop) / 2.0f - m_nHalfHeight_mark, null);
                canvas.drawBitmap(hBmp, mCropRight - m_nHalfHeight_mark, mCropTop + (mCropBottom - mCropTop) / 2.0f - m_nHalfHeight_mark, null);
            }
        }

        this.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the frame in page coordinates and the page record; it must run before the view is laid
     * out, since init reads the values set here.
     */
    public void setImageInfo(float frameLeft, float frameTop, float frameWidth, float frameHeight, NewCalendarFile page) {

        m_nFrameWidth = frameWidth;
        m_nFrameHeight = frameHeight;

        mOrgFrameLeft = frameLeft;
        mOrgFrameRight = mOrgFrameLeft + frameWidth;
        mOrgFrameTop = frameTop;
        mOrgFrameBottom = mOrgFrameTop + frameHeight;

        // The page's stored rotation is used when decoding.
        mRoation = page.m_nRotation;

        mPhotoBookFile = page;

        makeBitmap();

        // Forces init on the next layout so the new frame is scaled and the image placed afresh.
        isInit = false;
    }

    /**
     * Currently shown bitmap, recycled before each reload.
     */
    Bitmap mCurBitmap = null;

    /**
     * Decodes the page's photo through Utils at the current rotation and records the decoded size,
     * which every fit calculation uses.
     */
    public void makeBitmap() {
        if (mCurBitmap != null) {
            mCurBitmap.recycle();
            mCurBitmap = null;
        }
        mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mRoation);

        Drawable d = new BitmapDrawable(getResources(), mCurBitmap);

        mOrgImgWidth = mCurBitmap.getWidth();
        mOrgImgHeight = mCurBitmap.getHeight();

        this.setImageDrawable(d);
    }

    /**
     * Scales the page frame so its limiting side is 90% of the view and centres it. Example: a
     * 1000x800 view and a 500x500 frame compare 2 with 1.6, so height limits; scale 720/500 = 1.44
     * gives a 720x720 frame at left 140, top 40. Because the size fields are scaled in place, a
     * second call without setImageInfo computes a scale of 1.
     */
    public void initFrameLayout() {
        m_nViewWidth = this.getWidth();    // 뷰영역폭, 높이
        m_nViewHeight = this.getHeight();

        if ((m_nViewWidth / m_nFrameWidth) < (m_nViewHeight / m_nFrameHeight)) {
            // 뷰의 90%에 맞게 틀을 확대
            m_nFrameScale = (m_nViewWidth / 10.0f * 9f) / m_nFrameWidth;
            m_nFrameWidth *= m_nFrameScale;
            m_nFrameHeight *= m_nFrameScale;
        } else {
            m_nFrameScale = (m_nViewHeight / 10.0f * 9f) / m_nFrameHeight;
            m_nFrameWidth *= m_nFrameScale;
            m_nFrameHeight *= m_nFrameScale;
        }

        m_fFrameLeft = (m_nViewWidth - m_nFrameWidth) / 2;
        m_fFrameRight = m_fFrameLeft + m_nFrameWidth;

        m_fFrameTop = (m_nViewHeight - m_nFrameHeight) / 2;
        m_fFrameBottom = m_fFrameTop + m_nFrameHeight;
    }

    /**
     * Only chooses mTargetMode for mode 0, using the same ratio test as the fit code: a relatively
     * wider frame fits by height, otherwise by width; the baseline scale is left to
     * resetInitMatrix.
     */
    public void setOrgScale() {
        if (m_nFrameWidth / mOrgImgWidth > m_nFrameHeight / mOrgImgHeight) {
            if (mImageMode != 1) {
                mTargetMode = HEIGHT;
            }
        } else {
            if (mImageMode != 1) mTargetMode = WIDTH;
        }
    }

    /**
     * Builds the default fit in matrix, centred in the view, sets the baseline scale and the
     * default crop, and snapshots it into savedMatrix; savedMatrix2 is left to the caller.
     */
    public void resetImagePosition() {

        matrix.reset();

        float[] defaultMatrixValue = new float[9];
        matrix.getValues(defaultMatrixValue);

        // Mode 1 covers the frame with the larger ratio; mode 0 fits inside it with the smaller
        // ratio and records the fitted axis.
        if (m_nFrameWidth / mOrgImgWidth > m_nFrameHeight / mOrgImgHeight) {
            if (mImageMode == 1) {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameWidth / mOrgImgWidth;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];
            } else {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameHeight / mOrgImgHeight;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];

                mTargetMode = HEIGHT;
            }
        } else {
            if (mImageMode == 1) {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameHeight / mOrgImgHeight;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];
            } else {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameWidth / mOrgImgWidth;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];

                mTargetMode = WIDTH;
            }
        }

        int initWidth = (int) (defaultMatrixValue[Matrix.MSCALE_X] * mOrgImgWidth);

        int initHeight = (int) (defaultMatrixValue[Matrix.MSCALE_Y] * mOrgImgHeight);

        mOrgScaleX = defaultMatrixValue[Matrix.MSCALE_X];
        mOrgScaleY = defaultMatrixValue[Matrix.MSCALE_Y];


        // Mode 1 crops to the frame itself; mode 0 starts with the crop equal to the centred
        // image, with its edges from integer division.
        if (mImageMode == 1) {
            mCropLeft = m_fFrameLeft;
            mCropRight = m_fFrameRight;
            mCropTop = m_fFrameTop;
            mCropBottom = m_fFrameBottom;
        } else {
            mCropLeft = (m_nViewWidth - initWidth) / 2;
            mCropRight = (m_nViewWidth + initWidth) / 2;
            mCropTop = (m_nViewHeight - initHeight) / 2;
            mCropBottom = (m_nViewHeight + initHeight) / 2;
        }

        // Centring in the view also centres the image on the frame, because initFrameLayout
        // centres the frame in the view.
        defaultMatrixValue[Matrix.MTRANS_X] = (m_nViewWidth - initWidth) * 0.5f;
        defaultMatrixValue[Matrix.MTRANS_Y] = (m_nViewHeight - initHeight) * 0.5f;

        matrix.setValues(defaultMatrixValue);

        this.setImageMatrix(matrix);

        savedMatrix.set(matrix);
    }

    /**
     * Repeats the resetImagePosition computation into savedMatrix2 only, leaving matrix untouched,
     * so init can set the fallback, baseline and default crop after restoring a saved matrix.
     */
    public void resetInitMatrix() {
        savedMatrix2.reset();

        float[] defaultMatrixValue = new float[9];
        savedMatrix2.getValues(defaultMatrixValue);

        if (m_nFrameWidth / mOrgImgWidth > m_nFrameHeight / mOrgImgHeight) {
            if (mImageMode == 1) {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameWidth / mOrgImgWidth;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];
            } else {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameHeight / mOrgImgHeight;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];

                mTargetMode = HEIGHT;
            }
        } else {
            if (mImageMode == 1) {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameHeight / mOrgImgHeight;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];
            } else {
                defaultMatrixValue[Matrix.MSCALE_X] = m_nFrameWidth / mOrgImgWidth;
                defaultMatrixValue[Matrix.MSCALE_Y] = defaultMatrixValue[Matrix.MSCALE_X];

                mTargetMode = WIDTH;
            }
        }

        int initWidth = (int) (defaultMatrixValue[Matrix.MSCALE_X] * mOrgImgWidth);

        int initHeight = (int) (defaultMatrixValue[Matrix.MSCALE_Y] * mOrgImgHeight);

        mOrgScaleX = defaultMatrixValue[Matrix.MSCALE_X];
        mOrgScaleY = defaultMatrixValue[Matrix.MSCALE_Y];


        if (mImageMode == 1) {
            mCropLeft = m_fFrameLeft;
            mCropRight = m_fFrameRight;
            mCropTop = m_fFrameTop;
            mCropBottom = m_fFrameBottom;
        } else {
            mCropLeft = (m_nViewWidth - initWidth) / 2;
            mCropRight = (m_nViewWidth + initWidth) / 2;
            mCropTop = (m_nViewHeight - initHeight) / 2;
            mCropBottom = (m_nViewHeight + initHeight) / 2;
        }

        defaultMatrixValue[Matrix.MTRANS_X] = (m_nViewWidth - initWidth) * 0.5f;
        defaultMatrixValue[Matrix.MTRANS_Y] = (m_nViewHeight - initHeight) * 0.5f;

        savedMatrix2.setValues(defaultMatrixValue);
    }

    /**
     * Same colour rule as in init, then an immediate redraw.
     */
    public void doSetBorder(int borderColorIdx) {
        if (borderColorIdx == -1 || borderColorIdx == 100) {
            border.setColor(Color.WHITE);
            border.setStrokeWidth(0.0f);
        } else {
            border.setColor(PhotoBookContents.BORDER_COLORS[borderColorIdx]);
            border.setStrokeWidth(5.0f);
        }

        invalidate();
    }

    /**
     * Rotates a further 90 degrees by decoding the photo again at the new rotation and reading its
     * size afresh, after which the old matrix is replaced by the default fit.
     */
    public void doRotateImage()    // 이미지회전
    {
        mRoation += 90;
        if (mRoation == 360) mRoation = 0;

        if (mCurBitmap != null) {
            mCurBitmap.recycle();
            mCurBitmap = null;
        }
        mCurBitmap = Utils.getSafeDecodeBitmapAndRotate(mPhotoBookFile.m_strFilePath, 512, mRoation);

        Drawable d = new BitmapDrawable(getResources(), mCurBitmap);

        mOrgImgWidth = mCurBitmap.getWidth();
        mOrgImgHeight = mCurBitmap.getHeight();

        this.setImageDrawable(d);

        postInvalidate();
        // The reset comes after the new size is stored, since every fit ratio reads mOrgImgWidth
        // and mOrgImgHeight.
        resetImagePosition();    // 회전후 정위치에 놓이도록

        // Both snapshots follow the reset so the next gesture and the next rejected scale start
        // from the new default.
        savedMatrix.set(matrix);
        savedMatrix2.set(matrix);
    }

    public void doZoomIn()    // 확대
    {

        float matrixValue[] = new float[9];    // 현재변환행렬을 얻기 위한 벡토르
        matrix.getValues(matrixValue);

        // Refuses the step when 1.25 times the current scale would exceed Max_Zoom; with Max_Zoom
        // 2, a scale of 1.8 is refused because 2.25 exceeds it.
        if (matrixValue[Matrix.MSCALE_X] * 1.25f > Max_Zoom)    //최대확대비률을 초과하였으면
        {
            Toast.makeText(mContext, "더이상 확대할수 없습니다.", Toast.LENGTH_SHORT).show();
        } else //정상전환이면
        {
            this.setVisibility(View.INVISIBLE);
            // Scales about the view centre, then clamps so no gap opens inside the frame.
            matrix.postScale(1.25f, 1.25f, m_nViewWidth / 2, m_nViewHeight / 2);
            matrixTurning(matrix);
            this.setImageMatrix(matrix);
            this.setVisibility(View.VISIBLE);
        }
        // Both snapshots are updated even when the step was refused.
        savedMatrix.set(matrix);
        savedMatrix2.set(matrix);
    }

    public void doZoomOut()    // 축소
    {
        boolean bRet = true;

        {
            // Works on a copy so a rejected step leaves matrix as it was; matrixTurning overwrites
            // savedMatrix2 even on rejection, so its prior value is kept to put back.
            Matrix zoomed = new Matrix(matrix);
            Matrix lastAccepted = new Matrix(savedMatrix2);
            zoomed.postScale(0.8f, 0.8f, m_nViewWidth / 2, m_nViewHeight / 2);

            // Rejection comes when 0.8 times the scale falls below the baseline; with a baseline
            // of 1.0, a scale of 1.1 gives 0.88 and is refused.
            if (matrixTurning(zoomed) == true) {
                matrix.set(zoomed);
                bRet = true;
            } else {
                savedMatrix2.set(lastAccepted);
                Toast.makeText(mContext, "더이상 축소할수 없습니다.", Toast.LENGTH_SHORT).show();
                this.setVisibility(View.VISIBLE);

                bRet = false;
            }
        }

        if (bRet == true) {
            this.setImageMatrix(matrix);

            savedMatrix.set(matrix);
            savedMatrix2.set(matrix);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the image to its file orientation, clears the border and places the default fit.
     */
    public void doFormat()    // 이미지사이즈 복원
    {
        // The rotation is reset from Utils.GetExifOrientation on the photo's path.
        mRoation = Utils.GetExifOrientation(mPhotoBookFile.m_strFilePath);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(0.0f);
        // The cleared border goes into the page record at once, while the matrix is only written
        // by doSaveChange.
        mPhotoBookFile.m_nBorderColorIdx = -1;

        makeBitmap();

        resetImagePosition();

        savedMatrix.set(matrix);
        savedMatrix2.set(matrix);
    }

    /**
     * Writes the current on-screen state back to the page record in three forms: image and frame
     * rectangles in page coordinates, the crop in bitmap pixels, and the matrix relative to the
     * frame at page scale.
     */
    public void doSaveChange() {
        float v[] = new float[9];

        matrix.getValues(v); //현재변환행렬을 얻음

        // Displayed image size in view pixels.
        float w = v[Matrix.MSCALE_X] * mOrgImgWidth;
        float h = v[Matrix.MSCALE_Y] * mOrgImgHeight;


        // Each view position maps to the page as the page frame edge plus its offset from the view
        // frame divided by m_nFrameScale. Example: frame scale 2, view frame left 140, page frame
        // left 30 and translate x 100 give an image left of 30 + (100 - 140) / 2 = 10.
        mPhotoBookFile.mImageLeft = mOrgFrameLeft + (v[Matrix.MTRANS_X] - m_fFrameLeft) / m_nFrameScale;
        mPhotoBookFile.mImageTop = mOrgFrameTop + (v[Matrix.MTRANS_Y] - m_fFrameTop) / m_nFrameScale;
        mPhotoBookFile.mImageBottom = mOrgFrameBottom + (v[Matrix.MTRANS_Y] + h - m_fFrameBottom) / m_nFrameScale;
        mPhotoBookFile.mImageRight = mOrgFrameRight + (v[Matrix.MTRANS_X] + w - m_fFrameRight) / m_nFrameScale;

        // Crop edges in page coordinates, each mapped from the matching side of the frame in the
        // same way.
        mPhotoBookFile.mFrameLeft = mOrgFrameLeft + (mCropLeft - m_fFrameLeft) / m_nFrameScale;
        mPhotoBookFile.mFrameTop = mOrgFrameTop + (mCropTop - m_fFrameTop) / m_nFrameScale;
        mPhotoBookFile.mFrameRight = mOrgFrameRight - (m_fFrameRight - mCropRight) / m_nFrameScale;
        mPhotoBookFile.mFrameBottom = mOrgFrameBottom - (m_fFrameBottom - mCropBottom) / m_nFrameScale;

        // Crop edges in bitmap pixels: left and top are the distance from the image's edge divided
        // by scale, right and bottom are the bitmap size minus the overhang past the crop.
        mPhotoBookFile.mCropLeft = (mCropLeft - v[Matrix.MTRANS_X]) / v[Matrix.MSCALE_X];
        mPhotoBookFile.mCropTop = (mCropTop - v[Matrix.MTRANS_Y]) / v[Matrix.MSCALE_Y];
        mPhotoBookFile.mCropRight = mOrgImgWidth - (w + v[Matrix.MTRANS_X] - mCropRight) / v[Matrix.MSCALE_X];
        mPhotoBookFile.mCropBottom = mOrgImgHeight - (h + v[Matrix.MTRANS_Y] - mCropBottom) / v[Matrix.MSCALE_Y];

        // Diagnostic output of every saved value under one tag.
        Log.e("ImageTouchView", "Image Width =" + mOrgImgWidth);
        Log.e("ImageTouchView", "Image Height =" + mOrgImgHeight);

        Log.e("ImageTouchView", "mCropLeft=" + mPhotoBookFile.mCropLeft);
        Log.e("ImageTouchView", "mCropTop=" + mPhotoBookFile.mCropTop);
        Log.e("ImageTouchView", "mCropRight=" + mPhotoBookFile.mCropRight);
        Log.e("ImageTouchView", "mCropBottom=" + mPhotoBookFile.mCropBottom);

        Log.e("ImageTouchView", "mFrameLeft=" + mPhotoBookFile.mFrameLeft);
        Log.e("ImageTouchView", "mFrameTop=" + mPhotoBookFile.mFrameTop);
        Log.e("ImageTouchView", "mFrameRight=" + mPhotoBookFile.mFrameRight);
        Log.e("ImageTouchView", "mFrameBottom=" + mPhotoBookFile.mFrameBottom);

        Log.e("ImageTouchView", "mImageLeft=" + mPhotoBookFile.mImageLeft);
        Log.e("ImageTouchView", "mImageTop=" + mPhotoBookFile.mImageTop);
        Log.e("ImageTouchView", "mImageRight=" + mPhotoBookFile.mImageRight);
        Log.e("ImageTouchView", "mImageBottom=" + mPhotoBookFile.mImageBottom);

        // Saved so the next setImageInfo decodes at the same rotation.
        mPhotoBookFile.m_nRotation = mRoation;

        // Reverses init's edited branch: translation relative to the frame origin and scale
        // divided by m_nFrameScale, so the matrix can be restored into a frame of any on-screen
        // size.
        v[Matrix.MTRANS_X] = (v[Matrix.MTRANS_X] - m_fFrameLeft) / m_nFrameScale;
        v[Matrix.MTRANS_Y] = (v[Matrix.MTRANS_Y] - m_fFrameTop) / m_nFrameScale;
        v[Matrix.MSCALE_X] = v[Matrix.MSCALE_X] / m_nFrameScale;
        v[Matrix.MSCALE_Y] = v[Matrix.MSCALE_Y] / m_nFrameScale;

        for (int i = 0; i < 9; i++) mPhotoBookFile.mMatrixValues[i] = v[i];

        // Makes the next init take the restore branch.
        mPhotoBookFile.mIsEdited = true;
    }
}
