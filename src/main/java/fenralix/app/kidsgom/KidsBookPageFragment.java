/*
 * Shows and edits one page of a kids book. It rebuilds the whole page from the shared template
 * list `KidsBookEditActivity.mPageListTemplate` at index `pageNum`. Each `invalidate` pass
 * releases the previous bitmaps and fits the page to the measured container. It then paints the
 * background, decoration icons and fixed text into two full-page layer bitmaps, adds movable text
 * to the `TextEditView`, and inflates weighted layouts that place the photo cells. Drag callbacks
 * (`ImageCellMove`, `ImageCellResize`, `moveText`) change the template's frame coordinates in
 * place and then call `invalidate`. `mSelImageCell` and `mEditState` carry the current selection
 * across each rebuild. The first build is posted 100 ms after the view is created, and it repeats
 * itself until the layout has a size.
 */
package fenralix.app.kidsgom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.drag.KidsBookDragController;
import fenralix.app.drag.KidsBookDragLayer;
import fenralix.app.drag.KidsBookImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.photobook.DlgInputTextGuide;
import fenralix.app.stick.TextEditView;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

public class KidsBookPageFragment extends Fragment {
    /**
     * Image frame i uses index i in all four id arrays. `recycleView` and `initDrag` look cells up
     * through these arrays by frame index, so a page can hold at most 24 image frames.
     */
    public static final int[] IMAGECELL_IDS = new int[]{R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4, R.id.image_cell5, R.id.image_cell6, R.id.image_cell7, R.id.image_cell8, R.id.image_cell9, R.id.image_cell10, R.id.image_cell11, R.id.image_cell12, R.id.image_cell13, R.id.image_cell14, R.id.image_cell15, R.id.image_cell16, R.id.image_cell17, R.id.image_cell18, R.id.image_cell19, R.id.image_cell20, R.id.image_cell21, R.id.image_cell22, R.id.image_cell23, R.id.image_cell24};
    /**
     * Spacer views whose layout weight sets each cell's horizontal offset; see
     * `changeCollageLayout`.
     */
    public static final int[] IMAGECELL_LEFT_IDS = new int[]{R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4, R.id.imgLeft5, R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9, R.id.imgLeft10, R.id.imgLeft11, R.id.imgLeft12, R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16, R.id.imgLeft17, R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20, R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23, R.id.imgLeft24};
    /**
     * Spacer views whose layout weight sets each cell's vertical offset.
     */
    public static final int[] IMAGECELL_TOP_IDS = new int[]{R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4, R.id.imgTop5, R.id.imgTop6, R.id.imgTop7, R.id.imgTop8, R.id.imgTop9, R.id.imgTop10, R.id.imgTop11, R.id.imgTop12, R.id.imgTop13, R.id.imgTop14, R.id.imgTop15, R.id.imgTop16, R.id.imgTop17, R.id.imgTop18, R.id.imgTop19, R.id.imgTop20, R.id.imgTop21, R.id.imgTop22, R.id.imgTop23, R.id.imgTop24};
    /**
     * Despite the name, `changeCollageLayout` gives these views the frame's width as their weight,
     * so they size the cell horizontally.
     */
    public static final int[] IMAGECELL_RIGHT_IDS = new int[]{R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4, R.id.layoutRight5, R.id.layoutRight6, R.id.layoutRight7, R.id.layoutRight8, R.id.layoutRight9, R.id.layoutRight10, R.id.layoutRight11, R.id.layoutRight12, R.id.layoutRight13, R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16, R.id.layoutRight17, R.id.layoutRight18, R.id.layoutRight19, R.id.layoutRight20, R.id.layoutRight21, R.id.layoutRight22, R.id.layoutRight23, R.id.layoutRight24};
    /**
     * Static, so every page fragment shares it. `isEmptyText` opens the text input only while this
     * is true and clears it when it does, which stops a second prompt until something sets it back
     * to true.
     */
    public static boolean inputFlag = true;
    /**
     * The background bitmap loaded in `setBackGroundImage`; `bgDrawable` may instead wrap a
     * cropped copy of it. `recycleView` releases both.
     */
    Bitmap bgBitmap;
    Drawable bgDrawable;
    LinearLayout borderContainer;
    LinearLayout btnChangePhoto;
    LinearLayout btnInit;
    LinearLayout btnRotate1;
    LinearLayout btnRotate2;
    LinearLayout btnZoomIn;
    LinearLayout btnZoomOut;
    LinearLayout capturedLayoutBase;
    /**
     * Full-page layer bitmaps, allocated in `invalidate` at the captured area's size. The high
     * layer gets "high" icons and fixed text; the low layer gets background icons and "low" icons.
     */
    Bitmap iconBitmap;
    Bitmap iconBitmap_low;
    ImageView imvBg;
    ImageView imvIcon;
    ImageView imvIcon_low;
    ImageView imvPageEffect;
    ImageView imvPageEffect_low;
    public ImageView imvResizeBorder;
    private RelativeLayout layout;
    private RelativeLayout lyBg;
    private RelativeLayout lyContainer;
    LinearLayout lyControlBar;
    private RelativeLayout lyPageEffect;
    private RelativeLayout lyPageEffect_low;
    public FrameLayout mCapturedImageLayout;
    private KidsBookDragController mDragController;
    private KidsBookDragLayer mDragLayer;
    public KidsBookPageTemplate mPageTemplate;
    public View mRecyclelayout;
    private TextEditView m_viewMulti;
    /**
     * Shadow overlays for the two page-effect views. Each pass creates them again and
     * `recycleView` frees them.
     */
    Bitmap mShadowBitmap = null;
    Bitmap mShadowBitmap_low = null;
    /**
     * Bitmap for the resize handles around the selected cell, built by the cell's dragger in
     * `viewResizeBorder`.
     */
    Bitmap borderBitmap = null;
    /**
     * Edit state handed to the selected cell on the next rebuild. `ImageCellMove` and
     * `ImageCellResize` set it to 2 so the rebuilt page shows the resize border; `invalidate`
     * copies it into the cell and resets it to 0.
     */
    int mEditState = 0;
    float frameScale = 1.0f;
    /**
     * Gap in template units that right-half image frames must keep from the page's center line.
     */
    private float OFFSET_COVERHEADER = 12.0f;
    /**
     * Smallest width or height, in template units, that a resize may leave an image frame.
     */
    private float OFFSET_IMAGE = 15.0f;
    /**
     * Drawable width and height of the captured area, taken from the first pass that measured a
     * positive width and reused afterwards. Background, shadows and icons are all loaded at a
     * quarter of this size.
     */
    float mOrgWidth = 0.0f;
    float mOrgHeight = 0.0f;
    /**
     * Editable rectangle in template units, filled by `getContainerSize`. Left and top are always
     * 0, and right and bottom equal width and height, so the padding `invalidate` derives from
     * them is zero.
     */
    float ctnLeft = 0.0f;
    float ctnTop = 0.0f;
    float ctnRight = 0.0f;
    float ctnBottom = 0.0f;
    float ctnWidth = 0.0f;
    float ctnHeight = 0.0f;
    /**
     * Calls `viewResizeBorder` again when the selected cell had no size yet on the earlier try.
     */
    private Handler mhandler1 = new Handler() {

        public void handleMessage(Message msg) {
            viewResizeBorder();
        }
    };
    /**
     * Drives full page rebuilds. It fires once after `onCreateView`, and again whenever
     * `invalidate` finds the container not laid out yet.
     */
    private Handler mhandler = new Handler() {

        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    /**
     * Screen pixels per template unit. `invalidate` sets it each pass, and all icon and text
     * placement multiplies by it.
     */
    float scale = 1.0f;
    /**
     * The `lyContainer` size cached on the first pass that reads a non-zero value. `onDestroyView`
     * resets it to zero so a new view is measured again.
     */
    float containerWidth = 0.0f;
    float containerHeight = 0.0f;

    /**
     * The currently selected photo cell, or null. Its tag is its frame index, which `initDrag`
     * uses to re-find it after each rebuild.
     */
    public KidsBookImageCell mSelImageCell = null;
    Context mContext;
    private int pageNum;
    
    KidsBookInfo mCurKidsBook;
    private ViewPager mPager;

    /**
     * The no-argument form is what the platform uses to recreate fragments. With it `mContext`,
     * `mCurKidsBook` and `mPager` stay null, and `pageNum` stays 0.
     */
    public KidsBookPageFragment(){
        
    }
    
    /**
     * `context` must be a `KidsBookEditActivity`, since later calls cast it to one. `pageNum`
     * indexes the static template list, and the pager is handed to the drag layer, the cells and
     * the text view.
     */
    public KidsBookPageFragment(Context context, int pageNum, KidsBookInfo curKidsBook, ViewPager viewPager) {
        mContext = context;
        this.pageNum = pageNum;
        mCurKidsBook = curKidsBook;
        mPager = viewPager;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(R.layout.calendar_edit_page, container, false);
        
        lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
        imvBg = (ImageView) layout.findViewById(R.id.imvBg);
        imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
        imvPageEffect_low = (ImageView) layout.findViewById(R.id.imvPageEffect_low);
        lyControlBar = (LinearLayout) layout.findViewById(R.id.lyControlBar);
        btnChangePhoto = (LinearLayout) layout.findViewById(R.id.btnChangePhoto);
        btnRotate1 = (LinearLayout) layout.findViewById(R.id.btnRotate1);
        btnRotate2 = (LinearLayout) layout.findViewById(R.id.btnRotate2);
        btnZoomIn = (LinearLayout) layout.findViewById(R.id.btnZoomIn);
        btnZoomOut = (LinearLayout) layout.findViewById(R.id.btnZoomOut);
        btnInit = (LinearLayout) layout.findViewById(R.id.btnInit);
        ((LinearLayout) layout.findViewById(R.id.btnEditFrame)).setVisibility(View.GONE);
        mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);
        lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
        lyPageEffect = (RelativeLayout) layout.findViewById(R.id.lyPageEffect);
        lyPageEffect_low = (RelativeLayout) layout.findViewById(R.id.lyPageEffect_low);
        imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);
        imvIcon_low = (ImageView) layout.findViewById(R.id.imvIcon_low);
        capturedLayoutBase = (LinearLayout) layout.findViewById(R.id.captured_layout_base);
        borderContainer = (LinearLayout) layout.findViewById(R.id.borderContainer);
        imvResizeBorder = (ImageView) layout.findViewById(R.id.imvResizeBorder);
        m_viewMulti = (TextEditView) layout.findViewById(R.id.viewMultitouch);
        setButtonClickListener();
        // A short delay lets the layout be measured before the first build. `invalidate` keeps
        // rescheduling itself through this handler until sizes are positive.
        mhandler.sendEmptyMessageDelayed(0, 100);
        // Exposes the root view so other code can release it.
        mRecyclelayout=layout;
        return layout;
    }

    /**
     * Wires the control-bar buttons. Each handler does nothing when no cell is selected.
     */
    public void setButtonClickListener() {
        btnChangePhoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mSelImageCell != null) {
                    int pageType = mPageTemplate.mPageType;
                    String sz;
                    // Size label passed to the limit calculation: the product's book size for page
                    // type 1, and "8x8" for every other page type.
                    if (mPageTemplate.mPageType == 1) {
                        sz = GlobalFunction.getKidsBookSize(mPageTemplate.mProductType);
                    } else {
                        sz = "8x8";
                    }
                    // Stores the selected cell's frame index on the template before the picker is
                    // launched.
                    mPageTemplate.mSelImageCell = (Integer) mSelImageCell.getTag();
                    // The minimum photo width and height come from `GlobalFunction` using half the
                    // page width, the page height and the target frame's size. The picker receives
                    // them as `MIN_WIDTH` and `MIN_HEIGHT`.
                    int minImageWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth() / 2.0f, mPageTemplate.getPageHeight(), sz, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getKidsBookSize(mPageTemplate.mProductType));
                    int minImageHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth() / 2.0f, mPageTemplate.getPageHeight(), sz, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getKidsBookSize(mPageTemplate.mProductType));
                    // Clears the shared thumbnail selection so the picker starts empty.
                    PhotoImageContents.selectedThumbIds.clear();
                    Intent intent = new Intent(mContext, LandOnePhotoSelectActivity.class);
                    intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
                    intent.putExtra("MIN_WIDTH", minImageWidth);
                    intent.putExtra("MIN_HEIGHT", minImageHeight);
                    // Started through the host activity, so the activity's `onActivityResult`
                    // receives the chosen photo under `REQ_CODE_SEL_PHOTO`.
                    getActivity().startActivityForResult(intent, KidsBookEditActivity.REQ_CODE_SEL_PHOTO);
                }
            }
        });
        btnZoomIn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mSelImageCell != null) {
                    mSelImageCell.doZoomIn();
                }
            }
        });
        btnZoomOut.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mSelImageCell != null) {
                    mSelImageCell.doZoomOut();
                }
            }
        });
        // Reset button. When the cell is rotated it turns by (360 - mRotate) plus whatever
        // `Utils.GetExifOrientation` returns for the file; with mRotate 90 and a result of 0 that
        // is a 270 turn, bringing the total to 360. `imgRotate` then calls `Format` itself. An
        // unrotated cell only calls `Format`.
        btnInit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mSelImageCell != null) {
                    if (mSelImageCell.mRotate != 0) {
                        imgRotate((360 - mSelImageCell.mRotate) + Utils.GetExifOrientation(mSelImageCell.photoFrameFile.m_strFilePath));
                    } else {
                        mSelImageCell.Format();
                    }
                }
            }
        });
        // A postRotate of 270 on Android's y-down canvas is a quarter turn counterclockwise; 90 on
        // the next button is a quarter turn clockwise.
        btnRotate1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mSelImageCell != null) {
                    imgRotate(270);
                }
            }
        });
        btnRotate2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mSelImageCell != null) {
                    imgRotate(90);
                }
            }
        });
    }

    /**
     * Rotates the selected cell's bitmap by `rotate` degrees. It requires a non-null
     * `mSelImageCell` whose drawable is a `BitmapDrawable`. A 400x300 bitmap turned by 90 becomes
     * 300x400. On `OutOfMemoryError` it shows a toast and returns before `Format` and
     * `plusRotate`, so the cell keeps its old bitmap and angle.
     */
    public void imgRotate(int rotate) {
        BitmapDrawable drawable = (BitmapDrawable) mSelImageCell.getDrawable();
        Bitmap bmp = drawable.getBitmap();
        if(bmp == null){
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate((float) rotate);
        try {
            // The rotated copy is built from the old bitmap with filtering, so the old one may
            // only be recycled after this line.
            Bitmap imageBitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
            if (drawable instanceof BitmapDrawable) {
                drawable.getBitmap().recycle();
            }
            // Detaches the old drawable before the cell receives the new bitmap.
            drawable.setCallback(null);
            mSelImageCell.updateImageBitmap(imageBitmap);
        } catch (OutOfMemoryError e) {
            Toast.makeText(mContext, "메모리 부족으로 인해 사진을 회전할수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs after the bitmap swap, then records the added angle on the cell.
        mSelImageCell.Format();
        mSelImageCell.plusRotate(rotate);
    }

    /**
     * Opens text input for text frame `idx`. On the first input of the session, and while the
     * `HELP_WRITETEXT1` preference is unset or true, a guide dialog appears first. Its dismiss
     * listener clears the first-start flag and opens input for the dialog's `type`, which holds
     * `idx`. Otherwise the flag is cleared and input opens at once.
     */
    public void inputText(final int idx) {
        if (((KidsBookEditActivity) mContext).isFirstInputTextStart && mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE).getBoolean("HELP_WRITETEXT1", true)) {
            DlgInputTextGuide guide = new DlgInputTextGuide(mContext);
            guide.type = idx;
            guide.show();
            guide.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    ((KidsBookEditActivity) mContext).isFirstInputTextStart = false;
                    InputTextFont(((DlgInputTextGuide) dialog).type);
                }
            });
            return;
        }
        ((fenralix.app.kidsgom.KidsBookEditActivity) mContext).isFirstInputTextStart = false;
        InputTextFont(idx);
    }

    /**
     * Launches the text input screen, pre-filled with frame `idx`'s text, font, size and color;
     * `Color.rgb` packs the color. Alignment goes over as a code: CENTER 0, LEFT 1, any other 2.
     * The "book_textbox_seneca" frame is sent as a title with `enter` false; every other frame
     * sends `enter` true. The result goes to the host activity under `REQ_CODE_INPUT_TEXT`, with
     * `idx` included.
     */
    public void InputTextFont(int idx) {
        Intent intent = new Intent(mContext, InputTextLandActivity.class);
        if ("book_textbox_seneca".equals(mPageTemplate.mListTextFrame.get(idx).id)) {
            intent.putExtra("isTitle", true);
            intent.putExtra("enter", false);
        } else {
            intent.putExtra("enter", true);
        }
        intent.putExtra("idx", idx);
        intent.putExtra("strText", mPageTemplate.mListTextFrame.get(idx).text);
        intent.putExtra("strFont", mPageTemplate.mListTextFrame.get(idx).mFontName);
        intent.putExtra("fontSize", mPageTemplate.mListTextFrame.get(idx).mFontSize);
        if (mPageTemplate.mListTextFrame.get(idx).mTextAlign == Paint.Align.CENTER) {
            intent.putExtra("textAlign", 0);
        } else if (mPageTemplate.mListTextFrame.get(idx).mTextAlign == Paint.Align.LEFT) {
            intent.putExtra("textAlign", 1);
        } else {
            intent.putExtra("textAlign", 2);
        }
        intent.putExtra("fontColor", Color.rgb(mPageTemplate.mListTextFrame.get(idx).colorR, mPageTemplate.mListTextFrame.get(idx).colorG, mPageTemplate.mListTextFrame.get(idx).colorB));
        KidsBookEditActivity editActivity = (KidsBookEditActivity) mContext;
        getActivity().startActivityForResult(intent, KidsBookEditActivity.REQ_CODE_INPUT_TEXT);
    }

    /**
     * Lays the resize-handle bitmap over the selected cell. If the cell has no size yet it tries
     * again 100 ms later through `mhandler1`. The overlay's top-left padding is the cell's screen
     * position minus the container's, minus the handle radius. With the cell at x 300, the
     * container at x 100 and a radius of 20, the left padding is 180.
     */
    public void viewResizeBorder() {
        if (mSelImageCell == null) {
            return;
        }
        int[] locAImg = new int[2];
        if (mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0) {
            mhandler1.sendEmptyMessageDelayed(0, 100);
            return;
        }
        // The cell's coordinates are copied out before `locAImg` is reused for the container's
        // position.
        mSelImageCell.getLocationOnScreen(locAImg);
        int x_img = locAImg[0];
        int y_img = locAImg[1];
        borderBitmap = mSelImageCell.dragger.getResizeBorder(mSelImageCell.getWidth(), mSelImageCell.getHeight());
        lyContainer.getLocationOnScreen(locAImg);
        borderContainer.setPadding((x_img - locAImg[0]) - mSelImageCell.dragger.bubbleRadius, (y_img - locAImg[1]) - mSelImageCell.dragger.bubbleRadius, 0, 0);
        imvResizeBorder.setImageBitmap(borderBitmap);
        imvResizeBorder.setVisibility(View.VISIBLE);
    }

    /**
     * Moves one edge of an image frame: pos 1 is the left edge, 2 the top, 3 the right and 4 the
     * bottom. dx and dy are screen pixels of the cell and are converted to template units by frame
     * width over cell width. A 600-unit frame shown 300 px wide gives a ratio of 2, so a 10 px
     * drag moves the edge 20 units. The frame's center before the change decides whether it stays
     * within the left half or the right half of the spread.
     */
    public void ImageCellResize(KidsBookImageCell imageCell, float dx, float dy, int pos) {
        int curIdx = (Integer) imageCell.getTag();
        KidsBookPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame.get(curIdx);
        float CPw = ctnWidth / 2.0f;
        float CPh = ctnHeight;
        float ratio = frame.width / imageCell.getWidth();
        dx *= ratio;
        dy *= ratio;
        float imageCX = frame.x + (frame.width / 2.0f);
        float imageCY = frame.y;
        float imageCenterY = frame.y + (frame.height / 2.0f);
        // Left edge: width may not drop below `OFFSET_IMAGE`, and the right edge stays fixed. With
        // x 100, width 50 and dx 45, the width would be 5, so x becomes 135 and the width 15. A
        // left-half frame then stops at 0; a right-half frame stops at the center plus
        // `OFFSET_COVERHEADER`, losing the overlap from its width.
        if (pos == 1) {
            if (frame.width - dx < OFFSET_IMAGE) {
                frame.x = (frame.x + frame.width) - OFFSET_IMAGE;
                frame.width = OFFSET_IMAGE;
            } else {
                frame.x += dx;
                frame.width -= dx;
                if (imageCX < CPw) {
                    if (frame.x < 0.0f) {
                        frame.width += frame.x;
                        frame.x = 0.0f;
                    }
                } else if (frame.x < (OFFSET_COVERHEADER + CPw)) {
                    frame.width += (frame.x - CPw) - OFFSET_COVERHEADER;
                    frame.x = CPw + OFFSET_COVERHEADER;
                }
            }
        } else if (pos == 2) {
            if (frame.y + dy < 0.0f) {
                dy = frame.y * -1.0f;
            } else if (frame.y + dy > (frame.y + frame.height) - OFFSET_IMAGE) {
                dy = frame.height - OFFSET_IMAGE;
            }
            frame.y += dy;
            frame.height -= dy;
        } else if (pos == 3) {
            if (frame.width + dx < OFFSET_IMAGE) {
                frame.width = OFFSET_IMAGE;
            } else {
                frame.width += dx;
                if (imageCX < CPw) {
                    if (frame.x + frame.width > CPw) {
                        frame.width = CPw - frame.x;
                    }
                } else if (frame.x + frame.width > CPw * 2.0f) {
                    frame.width = (CPw * 2.0f) - frame.x;
                }
            }
        } else if (pos == 4) {
            if (frame.y + frame.height + dy > CPh) {
                dy = CPh - (frame.y + frame.height);
            } else if (dy < 0.0f && Math.abs(dy) > frame.height - OFFSET_IMAGE) {
                dy = (frame.height - OFFSET_IMAGE) * -1.0f;
            }
            frame.height += dy;
        }
        frame.mIsEdited = true;
        // State 2 makes the rebuilt page show the resize border instead of the control bar.
        mEditState = 2;
        invalidate();
        // This runs after the full rebuild and clears the photo's edited flag for this frame
        // index.
        mPageTemplate.mPhotoList.get(curIdx).mIsEdited = false;
    }

    /**
     * Moves an image frame by a screen-pixel delta, converted to template units by the same width
     * ratio as a resize, and keeps its size. It is clamped inside the half page that held its
     * center before the move; a right-half frame also keeps `OFFSET_COVERHEADER` from the center.
     * With CPw 1000, x 900, width 80 and a 40-unit move, x becomes 940 and the right edge 1020, so
     * x is pulled back to 920. Left and top are clamped before right and bottom, so for a frame
     * wider than its half the right and bottom clamps win.
     */
    public void ImageCellMove(KidsBookImageCell imageCell, float dx, float dy) {
        int curIdx = (Integer) imageCell.getTag();
        KidsBookPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame.get(curIdx);
        float CPw = ctnWidth / 2.0f;
        float CPh = ctnHeight;
        float ratio = frame.width / imageCell.getWidth();
        float imageCX = frame.x + (frame.width / 2.0f);
        float imageCY = frame.y;
        float imageCenterY = frame.y + (frame.height / 2.0f);
        frame.x += dx * ratio;
        frame.y += dy * ratio;
        if (imageCX < CPw) {
            if (frame.x < 0.0f) {
                frame.x = 0.0f;
            }
            if (frame.y < 0.0f) {
                frame.y = 0.0f;
            }
            if (frame.x + frame.width > CPw) {
                frame.x -= (frame.x + frame.width) - CPw;
            }
            if (frame.y + frame.height > CPh) {
                frame.y -= (frame.y + frame.height) - CPh;
            }
        } else {
            if (frame.x < (OFFSET_COVERHEADER + CPw)) {
                frame.x = CPw + OFFSET_COVERHEADER;
            }
            if (frame.y < 0.0f) {
                frame.y = 0.0f;
            }
            if (frame.x + frame.width > CPw * 2.0f) {
                frame.x -= (frame.x + frame.width) - (CPw * 2.0f);
            }
            if (frame.y + frame.height > CPh) {
                frame.y -= (frame.y + frame.height) - CPh;
            }
        }
        frame.mIsEdited = true;
        mEditState = 2;
        invalidate();
    }

    /**
     * Recycles the bitmap behind an `ImageView`'s drawable. Non-bitmap drawables and a null
     * drawable are skipped, because `instanceof` is false for null.
     */
    private static void recycleBitmap(ImageView iv) {
        Drawable d = iv.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                b.recycle();
            }
        }
    }

    /**
     * The same release for a drawable already in hand.
     */
    private static void recycleBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                b.recycle();
            }
        }
    }

    /**
     * Frees every bitmap the page built: background, shadows, both icon layers, the resize border
     * and the photo cells. It also clears the image views so none of them draws a recycled bitmap.
     * `invalidate` calls it at the start of every pass and `onDestroyView` calls it at teardown.
     * Before any template is assigned it finds no frames and clears only the fixed views.
     */
    public void recycleView() {
        RecycleUtils.recursiveRecycle(imvBg);
        recycleBitmap(imvBg);
        // The drawable's bitmap and `bgBitmap` are recycled separately, because
        // `setBackGroundImage` may have wrapped a cropped copy rather than `bgBitmap` itself.
        if (bgDrawable != null) {
            if (((BitmapDrawable) bgDrawable).getBitmap() != null) {
                ((BitmapDrawable) bgDrawable).getBitmap().recycle();
            }
            bgDrawable.setCallback(null);
            if (bgBitmap != null) {
                bgBitmap.recycle();
                bgBitmap = null;
            }
        }
        imvBg.setImageBitmap(null);
        RecycleUtils.recursiveRecycle(imvPageEffect);
        recycleBitmap(imvPageEffect);
        imvPageEffect.setImageBitmap(null);
        RecycleUtils.recursiveRecycle(imvPageEffect_low);
        recycleBitmap(imvPageEffect_low);
        imvPageEffect_low.setImageBitmap(null);
        if (mShadowBitmap != null) {
            mShadowBitmap.recycle();
        }
        mShadowBitmap = null;
        if (mShadowBitmap_low != null) {
            mShadowBitmap_low.recycle();
        }
        mShadowBitmap_low = null;
        RecycleUtils.recursiveRecycle(imvIcon);
        recycleBitmap(imvIcon);
        imvIcon.setImageBitmap(null);
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
        iconBitmap = null;
        RecycleUtils.recursiveRecycle(imvIcon_low);
        recycleBitmap(imvIcon_low);
        imvIcon_low.setImageBitmap(null);
        if (iconBitmap_low != null) {
            iconBitmap_low.recycle();
        }
        iconBitmap_low = null;
        RecycleUtils.recursiveRecycle(imvResizeBorder);
        recycleBitmap(imvResizeBorder);
        imvResizeBorder.setImageBitmap(null);
        if (borderBitmap != null) {
            borderBitmap.recycle();
        }
        borderBitmap = null;
        // Stays 0 when the template or its frame list is null, so the cell loop is skipped.
        int frameCount = 0;
        if (!(mPageTemplate == null || mPageTemplate.mListImageFrame == null)) {
            frameCount = mPageTemplate.mListImageFrame.size();
        }
        for (int i = 0; i < frameCount; i++) {
            FrameLayout frameLayout = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
            if (frameLayout != null) {
                // In each cell layout, child 0 is the `KidsBookImageCell`. `initDrag` relies on
                // the same layout, with child 1 as the low-resolution warning and child 2 as the
                // selection overlay.
                KidsBookImageCell imageCell = (KidsBookImageCell) frameLayout.getChildAt(0);
                if (imageCell.mainBitmap != null) {
                    imageCell.mainBitmap.recycle();
                }
                if (imageCell != null) {
                    imageCell.setImageBitmap(null);
                }
            }
        }
        // Asks the runtime to collect the freed bitmaps now.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Pending messages are cancelled first, so neither a delayed rebuild nor a border refresh runs
     * against the torn-down view. The cached container size is reset, while `mOrgWidth` and
     * `mOrgHeight` keep their values.
     */
    public void onDestroyView() {
        mhandler.removeCallbacksAndMessages(null);
        mhandler1.removeCallbacksAndMessages(null);
        recycleView();
        containerWidth = 0.0f;
        containerHeight = 0.0f;
        super.onDestroyView();
    }

    /**
     * Rebuilds the whole page from the template. It fits the container to the page's aspect ratio
     * and sizes the captured area and layer bitmaps. It then paints background, icons and text,
     * re-inflates the photo cells, and restores the selection. With no template list it stops
     * after recycling. With no measured size it retries in 100 ms.
     */
    public void invalidate() {
        recycleView();
        if (KidsBookEditActivity.mPageListTemplate == null || KidsBookEditActivity.mPageListTemplate.size() < 1) {
            return;
        }
        mPageTemplate = KidsBookEditActivity.mPageListTemplate.get(pageNum);
        View captureLayoutParent = layout.findViewById(R.id.captured_layout_parent);
        getContainerSize();
        // Reads the container size only while both cached values are zero. A zero width falls
        // through to the retry at the end of the method.
        if (containerHeight == 0.0f && containerWidth == 0.0f) {
            containerWidth = (float) lyContainer.getWidth();
            containerHeight = (float) lyContainer.getHeight();
        }
        if (containerWidth > 0.0f) {
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) lyContainer.getLayoutParams();
            LinearLayout.LayoutParams pageEffectParams = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();
            LinearLayout.LayoutParams pageEffectParams_low = (LinearLayout.LayoutParams) lyPageEffect_low.getLayoutParams();
            float PH_PW_RATIO = ctnHeight / ctnWidth;
            // Chooses the limiting side. For a 1000x600 px container and a 2400x1200 page (ratio
            // 0.5), 0.6 >= 0.5, so the width is kept: the page becomes 1000x500 and scale is
            // 1000/2400, about 0.417. A taller page would keep the height instead.
            if (containerHeight / containerWidth >= PH_PW_RATIO) {
                containerParams.width = (int) containerWidth;
                pageEffectParams.width = (int) containerWidth;
                pageEffectParams_low.width = (int) containerWidth;
                containerParams.height = (int) (containerWidth * PH_PW_RATIO);
                pageEffectParams.height = (int) (containerWidth * PH_PW_RATIO);
                pageEffectParams_low.height = (int) (containerWidth * PH_PW_RATIO);
                scale = containerWidth / ctnWidth;
            } else {
                containerParams.width = (int) (containerHeight / PH_PW_RATIO);
                pageEffectParams.width = (int) (containerHeight / PH_PW_RATIO);
                pageEffectParams_low.width = (int) (containerHeight / PH_PW_RATIO);
                containerParams.height = (int) containerHeight;
                pageEffectParams.height = (int) containerHeight;
                pageEffectParams_low.height = (int) containerHeight;
                scale = containerHeight / ctnHeight;
            }
            lyContainer.setLayoutParams(containerParams);
            
            // The padding is the area outside the editable rectangle, in pixels.
            capturedLayoutBase.setPadding((int) (ctnLeft * scale), (int) (ctnTop * scale), (int) ((ctnWidth - ctnRight) * scale), (int) ((ctnHeight - ctnBottom) * scale));
            float density = mContext.getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams flipParams;
            // Enlarges the page-effect frames by density-scaled amounts. Page type 1 with product
            // 2 gets +8 by +6 on the upper layer. Other page types with product 1 get +19.5 by +7
            // on both layers, and any other product gets that only on the upper layer.
            if (mPageTemplate.mPageType == 1) {
                if (mCurKidsBook.m_nProductType == 2) {
                    pageEffectParams.width = (int) (((float) pageEffectParams.width) + (8.0f * density));
                    pageEffectParams.height = (int) (((float) pageEffectParams.height) + (density * 6.0f));
                    lyPageEffect.setLayoutParams(pageEffectParams);
                    flipParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
                }
            } else if (mCurKidsBook.m_nProductType == 1) {
                pageEffectParams.width = (int) (((float) pageEffectParams.width) + (19.5d * ((double) density)));
                pageEffectParams.height = (int) (((float) pageEffectParams.height) + (7.0f * density));
                lyPageEffect.setLayoutParams(pageEffectParams);
                flipParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
                pageEffectParams_low.width = (int) (((float) pageEffectParams_low.width) + (19.5d * ((double) density)));
                pageEffectParams_low.height = (int) (((float) pageEffectParams_low.height) + (7.0f * density));
                lyPageEffect_low.setLayoutParams(pageEffectParams_low);
                flipParams = (RelativeLayout.LayoutParams) imvPageEffect_low.getLayoutParams();
            } else {
                pageEffectParams.width = (int) (((float) pageEffectParams.width) + (19.5d * ((double) density)));
                pageEffectParams.height = (int) (((float) pageEffectParams.height) + (7.0f * density));
                lyPageEffect.setLayoutParams(pageEffectParams);
                flipParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
            }
            // Space left in the capture parent after the padding. It is zero or negative until
            // that parent has been laid out.
            float w = (((float) captureLayoutParent.getWidth()) - (ctnLeft * scale)) - ((ctnWidth - ctnRight) * scale);
            float h = (((float) captureLayoutParent.getHeight()) - (ctnTop * scale)) - ((ctnHeight - ctnBottom) * scale);
            if (w > 0.0f) {
                // Only the first positive measurement is kept. The parent is resized below, so a
                // later measurement would read back the size this pass set.
                if (mOrgWidth == 0.0f) {
                    mOrgWidth = w;
                    mOrgHeight = h;
                } else {
                    w = mOrgWidth;
                    h = mOrgHeight;
                }
                LinearLayout.LayoutParams img_params = (LinearLayout.LayoutParams) captureLayoutParent.getLayoutParams();
                PH_PW_RATIO = ctnHeight / ctnWidth;
                // The same aspect fit as above, applied to the drawing area that holds cells,
                // icons and text.
                if (h / w >= PH_PW_RATIO) {
                    img_params.width = (int) w;
                    img_params.height = (int) (w * PH_PW_RATIO);
                } else {
                    img_params.height = (int) h;
                    img_params.width = (int) (h / PH_PW_RATIO);
                }
                captureLayoutParent.setLayoutParams(img_params);
                // Both layers must exist before `setBackGroundImage`, which draws into them
                // through canvases.
                iconBitmap = Bitmap.createBitmap(img_params.width, img_params.height, Bitmap.Config.ARGB_8888);
                iconBitmap_low = Bitmap.createBitmap(img_params.width, img_params.height, Bitmap.Config.ARGB_8888);
                // Background, icons and text come first; then the cell layout is inflated and
                // `initDrag` re-points `mSelImageCell` at the new cell object.
                setBackGroundImage();
                changeCollageLayout();
                // Hands the pending edit state to the selected cell. 1 shows the overlay and the
                // control bar. 2, set after a move or resize, hides the overlay and the bar and
                // shows the resize border. Any other value hides all three.
                if (mSelImageCell != null) {
                    mSelImageCell.editState = mEditState;
                    mEditState = 0;
                    if (mSelImageCell.editState == 1) {
                        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                        showControlBar();
                        imvResizeBorder.setVisibility(View.GONE);
                    } else if (mSelImageCell.editState == 2) {
                        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.GONE);
                        lyControlBar.setVisibility(View.GONE);
                        viewResizeBorder();
                    } else {
                        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.GONE);
                        lyControlBar.setVisibility(View.GONE);
                        imvResizeBorder.setVisibility(View.GONE);
                    }
                }
                return;
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
                return;
            }
        }
        mhandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Clears the selection and its overlay, control bar and resize border. It does nothing when no
     * cell is selected.
     */
    public void removeSel() {
        if (mSelImageCell != null) {
            mSelImageCell.editState = 0;
            mEditState = 0;
            ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.GONE);
            lyControlBar.setVisibility(View.GONE);
            imvResizeBorder.setVisibility(View.GONE);
            mSelImageCell = null;
        }
    }

    /**
     * Drops the previously inflated cell layout, found by its `drag_layer` id, so that
     * re-inflating does not stack a second one.
     */
    private void resetLayout() {
        int count = mCapturedImageLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
                mCapturedImageLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Changes only the weight and reapplies the params so the parent lays out again.
     */
    private void setViewWeight(View v, float weight) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
        param.weight = weight;
        v.setLayoutParams(param);
    }

    /**
     * Positions the photo cells. For page type 1 of book type "H", the page is centered on the
     * edit area, so half the page-to-edit difference is cut from each side. A layout exists only
     * for 1, 2 or 3 frames; any other count inflates nothing and skips `initDrag`. Text dragging
     * is still set up.
     */
    private void changeCollageLayout() {
        float cutW = 0.0f;
        float cutH = 0.0f;
        if (mPageTemplate.mPageType == 1) {
            if (GlobalFunction.getKidsBookType(mCurKidsBook.m_nProductType).equals("H")) {
                cutW = (mPageTemplate.getPageWidth() - mCurKidsBook.mEditWidth) / 2.0f;
                cutH = (mPageTemplate.getPageHeight() - mCurKidsBook.mEditHeight) / 2.0f;
            }
        }
        resetLayout();
        int layout_id = -999;
        int num = mPageTemplate.mListImageFrame.size();
        switch (num) {
            case 1:
                layout_id = R.layout.kidsbook_1_1;
                break;
            case 2:
                layout_id = R.layout.kidsbook_2_1;
                break;
            case 3:
                layout_id = R.layout.kidsbook_3_1;
                break;
        }
        if (layout_id != -999) {
            // `inflate` with a root attaches the layout and returns that root, so `v` is
            // `mCapturedImageLayout`.
            View v = LayoutInflater.from(mContext).inflate(layout_id, mCapturedImageLayout);
            v.setVisibility(View.VISIBLE);
            int i = 0;
            while (i < num) {
                View lf = v.findViewById(IMAGECELL_LEFT_IDS[i]);
                View rt = v.findViewById(IMAGECELL_RIGHT_IDS[i]);
                View tp = v.findViewById(IMAGECELL_TOP_IDS[i]);
                View vf = v.findViewById(IMAGECELL_IDS[i]);
                // Horizontal weights use 1200 per container width and vertical weights 1800 per
                // container height. With ctnWidth 2400, x 600, width 600 and no cut, the left
                // spacer weighs 301 (including the +1) and the width view 300.
                setViewWeight(lf, ((((mPageTemplate.mListImageFrame.get(i).x) - cutW) / ctnWidth) * 1200.0f) + 1.0f);
                setViewWeight(rt, (mPageTemplate.mListImageFrame.get(i).width / ctnWidth) * 1200.0f);
                setViewWeight(tp, (((mPageTemplate.mListImageFrame.get(i).y) - cutH) / ctnHeight) * 1800.0f);
                setViewWeight(vf, (mPageTemplate.mListImageFrame.get(i).height / ctnHeight) * 1800.0f);
                i++;
            }
            initDrag();
        }
        initFontDrag();
    }

    /**
     * Paints the page's static content. It sets the background image and draws background and
     * "low" icons into the low layer, then loads both shadows. It then draws "high" icons and
     * fixed text into the high layer and adds the remaining text to `m_viewMulti`. Template
     * coordinates become pixels as (value minus cut) times `scale`.
     */
    public void setBackGroundImage() {
        float bg_cutW = 0.0f;
        float bg_cutH = 0.0f;
        if (mPageTemplate.mPageType == 1 && GlobalFunction.getKidsBookType(mCurKidsBook.m_nProductType).equals("H")) {
            bg_cutW = (mPageTemplate.getPageWidth() - mCurKidsBook.mEditWidth) / 2.0f;
            bg_cutH = (mPageTemplate.getPageHeight() - mCurKidsBook.mEditHeight) / 2.0f;
        }
        try {
            String bgFile = mPageTemplate.getBackgroundImageName();
            bgDrawable = null;
            // Loaded at a quarter of the drawing area's size, then stretched by the bounds below.
            bgBitmap = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_BACKGROUND_PATH + bgFile, ((int) mOrgWidth) / 4, ((int) mOrgHeight) / 4);
            bgDrawable = new BitmapDrawable(bgBitmap);
            // For a cropped "H" page, bgScale is the larger of the page-to-bitmap ratios on each
            // axis, and the crop is converted from template units into bitmap pixels. A 2400x1200
            // page on a 600x300 bitmap gives 4, so a 100-unit cut becomes 25 px.
            if (bg_cutW != 0.0f) {
                float bgScale = mPageTemplate.getPageWidth() / bgBitmap.getWidth() > mPageTemplate.getPageHeight() / bgBitmap.getHeight() ? mPageTemplate.getPageWidth() / ((float) bgBitmap.getWidth()) : mPageTemplate.getPageHeight() / ((float) bgBitmap.getHeight());
                int cutWidth = (int) (mCurKidsBook.mEditWidth / bgScale);
                int cutHeight = (int) (mCurKidsBook.mEditHeight / bgScale);
                int cutW = (int) (bg_cutW / bgScale);
                int cutH = (int) (bg_cutH / bgScale);
                Bitmap deletedBitmap = Bitmap.createBitmap(bgBitmap, cutW, cutH, cutWidth, cutHeight);
                bgDrawable = new BitmapDrawable(deletedBitmap);
            }
            if (bgDrawable != null) {
                bgDrawable.setBounds(0, 0, (int) mOrgWidth, (int) mOrgHeight);
                imvBg.setImageDrawable(bgDrawable);
            }
        } catch (Exception e) {
        }
        Canvas canvasIcon = new Canvas(iconBitmap_low);

        // Background icons are loaded at a quarter of their target pixel size and stretched to
        // fit.
        for (KidsBookPageTemplate.IconFrame frame : mPageTemplate.mListBackgroundIconFrame) {
            try {
                int mx = (int) (((frame.x - bg_cutW) * scale));
                int my = (int) (((frame.y - bg_cutH) * scale));
                int nx = (int) (((frame.x - bg_cutW) + frame.width) * scale);
                int ny = (int) (((frame.y - bg_cutH) + frame.height) * scale);
                Bitmap iconBitmap = null;
                Drawable icon = null;
                try {
                    iconBitmap = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename, (nx - mx) / 4, (ny - my) / 4);
                    icon = new BitmapDrawable(iconBitmap);
                    icon.setBounds(mx, my, nx, ny);
                    icon.draw(canvasIcon);
                    if (iconBitmap != null) {
                        iconBitmap.recycle();
                    }
                    recycleBitmap(icon);
                    if (((BitmapDrawable) icon).getBitmap() != null) {
                        ((BitmapDrawable) icon).getBitmap().recycle();
                        icon.setCallback(null);
                    }
                } catch (OutOfMemoryError e) {
                    recycleView();
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                Log.e("Load icon error", "s_" + frame.filename);
                e2.printStackTrace();
            }
        }

        Drawable icon = null;
        for (KidsBookPageTemplate.IconFrame frame : mPageTemplate.mListDecoIconFrame) {
            try {
                // Only frames whose id contains "low" go to the low layer here; the "high" ones
                // are drawn after the shadows.
                if(frame.id.contains("low")){
                    int ico_x1 = (int) ((frame.x - bg_cutW) * scale);
                    int ico_y1 = (int) ((frame.y - bg_cutH) * scale);
                    int ico_x2 = (int) ((frame.x - bg_cutW + frame.width) * scale);
                    int ico_y2 = (int) ((frame.y - bg_cutH + frame.height) * scale);
                    Bitmap mpp = null;
                    try {
                        mpp = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename, ico_x2 - ico_x1, ico_y2 - ico_y1);
                        icon = new BitmapDrawable(mpp);
                    } catch (OutOfMemoryError e54) {
                        e54.printStackTrace();
                    }
                    icon.setBounds(ico_x1, ico_y1, ico_x2, ico_y2);
                    icon.draw(canvasIcon);
                    if (((BitmapDrawable)icon).getBitmap() != null) {
                        ((BitmapDrawable) icon).getBitmap().recycle();
                    }
                    if (mpp != null) {
                        mpp.recycle();
                    }
                }
            } catch (Exception e3) {
                Log.e("Load icon error", "s_" + frame.filename);
                e3.printStackTrace();
            }
        }
        
        icon = null;
        for (KidsBookPageTemplate.IconFrame frame : mPageTemplate.mListLayoutIconFrame) {
            try {
                if(frame.id.contains("low")){
                    int ico_x1 = (int) ((frame.x - bg_cutW) * scale);
                    int ico_y1 = (int) ((frame.y - bg_cutH) * scale);
                    int ico_x2 = (int) ((frame.x - bg_cutW + frame.width) * scale);
                    int ico_y2 = (int) ((frame.y - bg_cutH + frame.height) * scale);
                    Bitmap mpp = null;
                    try {
                        mpp = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename, ico_x2 - ico_x1, ico_y2 - ico_y1);
                        icon = new BitmapDrawable(mpp);
                    } catch (OutOfMemoryError e55) {
                        e55.printStackTrace();
                    }
                    icon.setBounds(ico_x1, ico_y1, ico_x2, ico_y2);
                    icon.draw(canvasIcon);
                    if (((BitmapDrawable)icon).getBitmap() != null) {
                        ((BitmapDrawable) icon).getBitmap().recycle();
                    }
                    if (mpp != null) {
                        mpp.recycle();
                    }
                }
            } catch (Exception e3) {
                Log.e("Load icon error", "s_" + frame.filename);
                e3.printStackTrace();
            }
        }
        
        // Detaches the canvas from the low layer before it is handed to its view.
        if (canvasIcon != null) {
            canvasIcon.setBitmap(null);
            canvasIcon = null;
        }
        // The shadows are loaded before the high layer is drawn.
        mShadowBitmap = getShadowBitmap();
        if (mShadowBitmap != null) {
            imvPageEffect.setImageBitmap(mShadowBitmap);
        }
        mShadowBitmap_low = getShadow_lowBitmap();
        if (mShadowBitmap_low != null) {
            imvPageEffect_low.setImageBitmap(mShadowBitmap_low);
        }

        Canvas canviconBitmap = new Canvas(iconBitmap);
        icon = null;
        for (KidsBookPageTemplate.IconFrame frame : mPageTemplate.mListDecoIconFrame) {
            try {
                if (frame.id.contains("high")) {
                    int ico_x1 = (int) ((frame.x - bg_cutW) * scale);
                    int ico_y1 = (int) ((frame.y - bg_cutH) * scale);
                    int ico_x2 = (int) ((frame.x - bg_cutW + frame.width) * scale);
                    int ico_y2 = (int) ((frame.y - bg_cutH + frame.height) * scale);
                    Bitmap mp = null;
                    try {
                        mp = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename, ico_x2 - ico_x1, ico_y2 - ico_y1);
                        icon = new BitmapDrawable(mp);
                    } catch (OutOfMemoryError e5) {
                        e5.printStackTrace();
                    }
                    icon.setBounds(ico_x1, ico_y1, ico_x2, ico_y2);
                    icon.draw(canviconBitmap);
                    if (((BitmapDrawable) icon).getBitmap() != null) {
                        ((BitmapDrawable) icon).getBitmap().recycle();
                    }
                    if (mp != null) {
                        mp.recycle();
                    }
                }
            } catch (Exception e4) {
                Log.e("Load icon error", "s_" + frame.filename);
                e4.printStackTrace();
            }
        }
        
        icon = null;
        for (KidsBookPageTemplate.IconFrame frame : mPageTemplate.mListLayoutIconFrame) {
            try {
                if (frame.id.contains("high")) {
                    int ico_x1 = (int) ((frame.x - bg_cutW) * scale);
                    int ico_y1 = (int) ((frame.y - bg_cutH) * scale);
                    int ico_x2 = (int) ((frame.x - bg_cutW + frame.width) * scale);
                    int ico_y2 = (int) ((frame.y - bg_cutH + frame.height) * scale);
                    Bitmap mp = null;
                    try {
                        mp = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_DECO_PATH + frame.filename, ico_x2 - ico_x1, ico_y2 - ico_y1);
                        icon = new BitmapDrawable(mp);
                    } catch (OutOfMemoryError e5) {
                        e5.printStackTrace();
                    }
                    icon.setBounds(ico_x1, ico_y1, ico_x2, ico_y2);
                    icon.draw(canviconBitmap);
                    if (((BitmapDrawable) icon).getBitmap() != null) {
                        ((BitmapDrawable) icon).getBitmap().recycle();
                    }
                    if (mp != null) {
                        mp.recycle();
                    }
                }
            } catch (Exception e4) {
                Log.e("Load icon error", "s_" + frame.filename);
                e4.printStackTrace();
            }
        }
        
        m_viewMulti.invalidate();
        m_viewMulti.m_vtImageEntities.clear();
        // Every pass clears the text entities and rebuilds them from the frames. Type 7 forces the
        // font to nanumgothic. Type 8 replaces the text with today's date string and stores it.
        // Type 11 only forces the font.
        for (int i = 0; i < mPageTemplate.mListTextFrame.size(); i++) {
            KidsBookPageTemplate.TextFrame frame = mPageTemplate.mListTextFrame.get(i);
            float w = frame.width;
            float h = frame.height;
            float x = frame.x;
            float y = frame.y;
            String text = frame.text;
            int fontSize = frame.mFontSize;
            int red = frame.colorR;
            int green = frame.colorG;
            int blue = frame.colorB;
            String textFont = frame.mFontName;
            Paint.Align textAlign = frame.mTextAlign;
            boolean fontY = "book_textbox_seneca".equals(frame.id) ? true : false;
            if (frame.mTextType == 5 || frame.mTextType == 6) {
                frame.text = text;
            }else if (frame.mTextType == 7) {
                frame.text = text;
                Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + frame.text);
                textFont = "nanumgothic";
            } else if (frame.mTextType == 8) {
                text = GlobalFunction.getDateString(new Date());
                frame.text = text;
                textFont = "nanumgothic";
            } else if (frame.mTextType == 11) {
                textFont = "nanumgothic";
            }
            Drawable textDrawable;
            // An empty title frame shows the `txt_title2` placeholder, scaled down to the frame's
            // pixel width with its aspect kept: 400x100 into 200 px becomes 200x50. It is centered
            // on the frame.
            if (text != null && text.length() < 1 && "book_textbox_seneca".equals(frame.id)) {
                textDrawable = getResources().getDrawable(R.drawable.txt_title2);
                Bitmap bit = ((BitmapDrawable) textDrawable).getBitmap();
                if (((float) bit.getWidth()) > scale * w) {
                    bit = Utils.getResizedBitmap(mContext, (int) (scale * w), (int) (((scale * ((float) bit.getHeight())) * w) / ((float) bit.getWidth())), bit, 0);
                }
                textDrawable = new BitmapDrawable(bit);
                m_viewMulti.addImage(getActivity(), textDrawable, false, (((x - bg_cutW) + (w / 2.0f)) * scale) - ((float) (bit.getWidth() / 2)), (((y - bg_cutH) + (h / 2.0f)) * scale) - ((float) (bit.getHeight() / 2)), bit.getWidth(), bit.getHeight(), i);
            } else {
                // empty text frames show a placeholder image instead of rendered text
                if(text != null && text.length() <1 && frame.mTextType != 7&&!"book_textbox_seneca".equals(frame.id)){
                    // Date-kind frames get a date placeholder and others a generic one. Type 7 is
                    // excluded so it renders as text, and `continue` skips the text rendering
                    // below.
                    if (frame.mTextKind == 10) {//날짜
                        textDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.date);
                    }else{
                        textDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.text);
                    }
                    Bitmap bit = ((BitmapDrawable) textDrawable).getBitmap();
                    if (((float) bit.getWidth()) > scale * w) {
                        bit = Utils.getResizedBitmap(mContext, (int) (scale * w), (int) (((scale * ((float) bit.getHeight())) * w) / ((float) bit.getWidth())), bit, 0);
                    }
                    textDrawable = new BitmapDrawable(bit);
                    m_viewMulti.addImage(getActivity(), textDrawable, false, (((x - bg_cutW) + (w / 2.0f)) * scale) - ((float) (bit.getWidth() / 2)), (((y - bg_cutH) + (h / 2.0f)) * scale) - ((float) (bit.getHeight() / 2)), bit.getWidth(), bit.getHeight(), i);
                    continue;
                }

                Bitmap bit;
                int textColor = Color.rgb(red, green, blue);
                // Wraps the text to the frame. A portrait title is cut to three lines, with the
                // last three characters of the third line replaced by "...". For the lines "a",
                // "b", "abcdefg" and "h" the result is "a\nb\nabcd...", which is also stored back
                // on the frame.
                String curText = GlobalFunction.getReLineText(mContext, text, textFont, textColor, fontSize, w, h, textAlign);
                if (frame.mPortTitle) {
                    String[] text_list = curText.split("\n");
                    if (text_list.length > 3) {
                        curText = "";
                        for (int j = 0; j < 3; j++) {
                            if (j == 2) {
                                curText = curText + text_list[j].substring(0, Math.max(0, text_list[j].length() - 3)) + "...";
                            } else {
                                curText = curText + text_list[j] + "\n";
                            }
                        }
                    }
                    frame.text = curText;
                }
                String mVerticalAlign;
                int mExtraT;
                String xTextFont = textFont;
                int xFontSize = fontSize;
                float scaledW = w;
                float scaledH = h;
                int color = textColor;
                // Rendered at template size and then scaled to screen pixels. `bitHeight` is taken
                // before scaling, in template units, with 40 added when the frame has round edges.
                bit = GlobalFunction.getFontTextBitmap(mContext, curText, xTextFont, color, xFontSize, scaledW, scaledH, frame.mLineHeight, textAlign);
                if (frame.mRoundEdge) {
                    mExtraT = 40;
                } else {
                    mExtraT = 0;
                }
                int bitHeight = bit.getHeight() + mExtraT;
                bit = Utils.getResizedBitmap(mContext, (int) (((float) bit.getWidth()) * scale), (int) (((float) bit.getHeight()) * scale), bit, 0);
                // Draws the text centered on the rounded backing and moves the frame down so its
                // bottom edge stays put. With h 200, a rendered height of 100 and scale 0.5, the
                // text is 50 px and the backing 70 px, so h becomes 140 and y moves down by 60.
                if (frame.mRoundEdge) {
                    Drawable bmpTxt = new BitmapDrawable(bit);
                    Bitmap roundBit = Bitmap.createBitmap(bit.getWidth(), (int) (((float) bitHeight) * scale), Bitmap.Config.ARGB_8888);
                    Drawable round_bg = getResources().getDrawable(R.drawable.kids_text_round);
                    Canvas canvas = new Canvas(roundBit);
                    round_bg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    round_bg.draw(canvas);
                    bmpTxt.setBounds(0, (roundBit.getHeight() - bit.getHeight()) / 2, roundBit.getWidth(), (roundBit.getHeight() / 2) + (bit.getHeight() / 2));
                    bmpTxt.draw(canvas);
                    y += h - (((float) roundBit.getHeight()) / scale);
                    frame.y = y;
                    h = ((float) roundBit.getHeight()) / scale;
                    frame.height = h;
                    bit = roundBit;
                }
                // For non-title frames, middle or bottom alignment shifts y and shrinks the height
                // to the rendered text. The width is capped at half the page minus 102.
                if (!"book_textbox_seneca".equals(frame.id)) {
                    mVerticalAlign = frame.mVerticalAlign;
                    if (mVerticalAlign.equals("middle")) {
                        y += (h - (((float) bit.getHeight()) / scale)) / 2.0f;
                        frame.y = y;
                        h = ((float) bit.getHeight()) / scale;
                        frame.height = h;
                    } else if (mVerticalAlign.equals("bottom")) {
                        y += h - (((float) bit.getHeight()) / scale);
                        frame.y = y;
                        h = ((float) bit.getHeight()) / scale;
                        frame.height = h;
                    }
                    float W = ctnWidth;
                    float H = ctnHeight;
                    float CX = frame.x + (w / 2.0f);
                    if (w > (W / 2.0f) - 102.0f) {
                        w = (W / 2.0f) - 102.0f;
                    }
                    frame.width = w;
                    frame.height = h;
                    // keep the text frame inside its half page with a margin
                    if (CX < W / 2.0f) {
                        if (frame.x - bg_cutW < 51.0f) {
                            frame.x = bg_cutW + 51.0f;
                        }
                        if ((frame.x - bg_cutW) + frame.width > (W / 2.0f) - 51.0f) {
                            frame.x = (((W / 2.0f) - 51.0f) - w) + bg_cutW;
                        }
                        x = frame.x;
                    } else {
                        if (frame.x - bg_cutW < (W / 2.0f) + 51.0f) {
                            frame.x = (W / 2.0f) + 51.0f + bg_cutW;
                        }
                        if ((frame.x - bg_cutW) + frame.width > W - 51.0f) {
                            frame.x = ((W - 51.0f) - w) + bg_cutW;
                        }
                        x = frame.x;
                    }
                    if ((frame.y - bg_cutH) + h > H - 25.5f) {
                        frame.y = ((H - 25.5f) - h) + bg_cutH;
                        y = frame.y;
                    }
                    if (frame.y - bg_cutH < 51.0f) {
                        frame.y = 51.0f + bg_cutH;
                        y = frame.y;
                    }
                } else if (h < ((float) bit.getHeight()) / scale) {
                    h = ((float) bit.getHeight()) / scale;
                    mVerticalAlign = frame.mVerticalAlign;
                    if (mVerticalAlign.equals("middle")) {
                        y += (h - (((float) bit.getHeight()) / scale)) / 2.0f;
                    } else if (mVerticalAlign.equals("bottom")) {
                        y += h - (((float) bit.getHeight()) / scale);
                    }
                    frame.y = y;
                }
                // The title is turned 90 degrees clockwise so it runs vertically; its pixel width
                // and height swap.
                if ("book_textbox_seneca".equals(frame.id)) {
                    Matrix m = new Matrix();
                    m.postRotate(90.0f);
                    Bitmap bmp2 = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
                    bit.recycle();
                    bit = bmp2;
                }
                textDrawable = new BitmapDrawable(bit);
                if ("book_textbox_seneca".equals(frame.id)) {
                    m_viewMulti.addImage(getActivity(), textDrawable, false, (((x - bg_cutW) + (w / 2.0f)) * scale) - (h / 2.0f), ((((y - bg_cutH) - (w / 2.0f)) - 4.0f) * scale) + (h / 2.0f), bit.getWidth(), bit.getHeight(), i);
                } else if (frame.mTextType == 11 || frame.mTextType == 8 || frame.mTextType == 7 || mPageTemplate.mPageType == 2 || mPageTemplate.mPageType == 3) {
                    textDrawable.setBounds((int) ((x - bg_cutW) * scale), (int) ((y - bg_cutH) * scale), (int) (((x - bg_cutW) * scale) + ((float) bit.getWidth())), (int) (((y - bg_cutH) * scale) + ((float) bit.getHeight())));
                    textDrawable.draw(canviconBitmap);
                } else {
                    m_viewMulti.addImage(getActivity(), textDrawable, false, (x - bg_cutW) * scale, (y - bg_cutH) * scale, bit.getWidth(), bit.getHeight(), i);
                }
            }
        }
        // Both layers are shown only after all drawing into them is done.
        imvIcon.setImageBitmap(iconBitmap);
        imvIcon_low.setImageBitmap(iconBitmap_low);
    }   

    /**
     * Connects the freshly inflated cells to dragging and loads their photos. The controller is
     * created once and reused; the drag layer is looked up each time because the layout was
     * re-inflated. `mPhotoList` is padded with nulls up to each frame index. When `m_nPageOrder`
     * is 1, every cell reads photo index 1.
     */
    private void initDrag() {
        if (mDragController == null) {
            mDragController = new KidsBookDragController(mContext);
        }
        this.mDragLayer = (KidsBookDragLayer) this.layout.findViewById(R.id.drag_layer);
        this.mDragLayer.setDragController(this.mDragController);
        this.mDragLayer.setPager(mPager);
        this.mDragController.setDragListener(this.mDragLayer);
        int count = mPageTemplate.mListImageFrame.size();
        int imgCount = mPageTemplate.mPhotoList.size();
        for (int i = 0; i < count; i++) {
            FrameLayout frameLayout = (FrameLayout) this.layout.findViewById(IMAGECELL_IDS[i]);
            KidsBookImageCell iv = (KidsBookImageCell) frameLayout.getChildAt(0);
            iv.setDragController(this.mDragController);
            iv.setViewPager(mPager);
            if (i >= mPageTemplate.mPhotoList.size()) {
                mPageTemplate.mPhotoList.add(null);
            }
            int idx = i;
            if (mPageTemplate.m_nPageOrder == 1) {
                idx = 1;
            }
            if (mPageTemplate.mPhotoList.get(idx) != null) {
                String sz;
                iv.setImageFile(mPageTemplate.mPhotoList.get(idx), this, mPageTemplate.mListImageFrame.get(i));
                
                if (mPageTemplate.mPageType == 1) {
                    sz = GlobalFunction.getKidsBookSize(mCurKidsBook.m_nProductType);
                } else {
                    sz = "8x8";
                }
                int width;
                int height;
                // Required photo pixels for the low-resolution warning. Page type 1 uses
                // `GlobalFunction`'s limit; page order 1 with index 0, order 2 with index 1, and
                // order 4 require 960x960; everything else requires 784x662.
                if (mPageTemplate.mPageType == 1) {
                    width = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth() / 2.0f, mPageTemplate.getPageHeight(), sz, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getKidsBookSize(mCurKidsBook.m_nProductType));
                    height = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth() / 2.0f, mPageTemplate.getPageHeight(), sz, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getKidsBookSize(mCurKidsBook.m_nProductType));
                } else if (mPageTemplate.m_nPageOrder == 1 && idx == 0 || (mPageTemplate.m_nPageOrder == 2 && idx == 1) || mPageTemplate.m_nPageOrder == 4) {
                    width = 960;
                    height = 960;
                } else {
                    width = 784;
                    height = 662;
                }
                    int selW = mPageTemplate.mPhotoList.get(idx).m_Width;
                    int selH = mPageTemplate.mPhotoList.get(idx).m_Height;
                    
                    // The warning (child 1) is hidden only when both dimensions meet the limit.
                    // Page type 2 never shows it.
                    if (selW >= width && selH >= height) {
                        ((RelativeLayout) frameLayout.getChildAt(1)).setVisibility(View.GONE);
                    } else {
                        RelativeLayout warningFrame = (RelativeLayout) frameLayout.getChildAt(1);
                        if (mPageTemplate.mPageType == 2) {
                            warningFrame.setVisibility(View.GONE);
                        } else {
                            warningFrame.setVisibility(View.VISIBLE);
                        }
                    }
            } else {
                Drawable d;
                // An empty cell gets a placeholder image, transparent on page type 2 and gray
                // elsewhere. It is marked `isNoImage` so a tap opens the picker.
                if (mPageTemplate.mPageType == 2) {
                    d = mContext.getResources().getDrawable(R.drawable.empty_image);
                    iv.setBackgroundColor(0x00FFFFFF);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setImageDrawable(d);
                    iv.isNoImage = true;
                } else {
                    d = mContext.getResources().getDrawable(R.drawable.blank1);
                    iv.setBackgroundColor(Color.rgb(181, 181, 181));
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setImageDrawable(d);
                    iv.isNoImage = true;
                }
            }
            // The old selected object belongs to the discarded layout. The new cell with the same
            // frame index replaces it, and the old one's state is cleared.
            if(mSelImageCell!=null&&(Integer)mSelImageCell.getTag()==i){
                mSelImageCell.editState=0;
                mSelImageCell=iv;
            }
            iv.setTag(Integer.valueOf(i));
            // A tap records the frame index. Page type 2 ignores it, and a filled cell does
            // nothing here. An empty cell opens the picker with minimum sizes, without the
            // `CHANGE_PHOTOBOOK_PHOTO` flag the change button sends.
            iv.setOnClickListener(new View.OnClickListener() {

                @Override//선택한 이미지셀
                public void onClick(View v) {
                    mPageTemplate.mSelImageCell = (Integer) v.getTag();
                    if (mPageTemplate.mPageType == 2) {
                        return;
                    }
                    KidsBookImageCell imgBtn=(KidsBookImageCell)v;
                    if (imgBtn.isNoImage) {
                        String sz;
                        mPageTemplate.mSelImageCell = (Integer) v.getTag();
                        if (mPageTemplate.mPageType == 1) {
                            sz = GlobalFunction.getKidsBookSize(mCurKidsBook.m_nProductType);
                        } else {
                            sz = "8x8";
                        }
                        int minWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth() / 2.0f, mPageTemplate.getPageHeight(), sz, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getKidsBookSize(mCurKidsBook.m_nProductType));
                        int minHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth() / 2.0f, mPageTemplate.getPageHeight(), sz, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getKidsBookSize(mCurKidsBook.m_nProductType));
                        PhotoImageContents.selectedThumbIds.clear();
                        Intent intent = new Intent(mContext, LandOnePhotoSelectActivity.class);
                        intent.putExtra("MIN_WIDTH", minWidth);
                        intent.putExtra("MIN_HEIGHT", minHeight);
                        getActivity().startActivityForResult(intent, KidsBookEditActivity.REQ_CODE_SEL_PHOTO);
                    }
                }
            });
        }
    }

    /**
     * Gives the text view the pager and this fragment.
     */
    private void initFontDrag() {
        m_viewMulti.setPager(mPager, this);
    }

    /**
     * Picks the shadow file. The default is hard_page. Page type 1 uses hard_cover for product 1
     * and soft_cover for product 2, and other page types use soft_page for product 2. It loads at
     * a quarter size. Because `recycleView` nulls `mShadowBitmap` first, a failed load returns
     * null and the view is left unset.
     */
    public Bitmap getShadowBitmap() {
        String shadow = "hard_page.png";
        if (mPageTemplate.mPageType == 1) {
            if (mPageTemplate.mProductType == 1) {
                shadow = "hard_cover.png";
            } else if (mPageTemplate.mProductType == 2) {
                shadow = "soft_cover.png";
            }
        } else {
            if (mPageTemplate.mProductType == 2) {
                shadow = "soft_page.png";
            }
        }
        try {
            mShadowBitmap = GlobalFunction.loadImageFromFile(GlobalConst.SHADOW_IMAGE_PATH + shadow, ((int) mOrgWidth) / 4, ((int) mOrgHeight) / 4);
        } catch (Exception e) {
        }
        return mShadowBitmap;
    }

    /**
     * Builds the lower shadow only for pages other than type 1 in book type "H": a horizontally
     * mirrored copy of the first page's background, cropped to the edit area, at quarter size. The
     * mirror pivots on the center; with `mOrgWidth` 1600 the bitmap is 400 wide, the pivot is 200,
     * and pixel 0 maps to 400.
     */
    public Bitmap getShadow_lowBitmap() {
        if (mPageTemplate.mPageType == 1 || !GlobalFunction.getKidsBookType(mCurKidsBook.m_nProductType).equals("H")) {
            return null;
        }
        Bitmap pageLeft = Bitmap.createBitmap(((int) mOrgWidth) / 4, ((int) mOrgHeight) / 4, Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas(pageLeft);
        Bitmap bmp = GlobalFunction.loadImageFromFile(GlobalConst.KIDSBOOK_BACKGROUND_PATH + KidsBookEditActivity.mPageListTemplate.get(0).getBackgroundImageName(), ((int) mOrgWidth) / 4, ((int) mOrgHeight) / 4);
        float cutW = 0.0f;
        float cutH = 0.0f;
        if (GlobalFunction.getKidsBookType(mCurKidsBook.m_nProductType).equals("H")) {
            cutW = (KidsBookEditActivity.mPageListTemplate.get(0).getPageWidth() - mCurKidsBook.mEditWidth) / 2.0f;
            cutH = (KidsBookEditActivity.mPageListTemplate.get(0).getPageHeight() - mCurKidsBook.mEditHeight) / 2.0f;
        }
        if (cutW != 0.0f) {
            float bgScale;
            if (KidsBookEditActivity.mPageListTemplate.get(0).getPageWidth() / bmp.getWidth() > KidsBookEditActivity.mPageListTemplate.get(0).getPageHeight() / bmp.getHeight()) {
                bgScale = KidsBookEditActivity.mPageListTemplate.get(0).getPageWidth() / ((float) bmp.getWidth());
            } else {
                bgScale = KidsBookEditActivity.mPageListTemplate.get(0).getPageHeight() / ((float) bmp.getHeight());
            }
            bmp = Bitmap.createBitmap(bmp, (int) (cutW / bgScale), (int) (cutH / bgScale), (int) (mCurKidsBook.mEditWidth / bgScale), (int) (mCurKidsBook.mEditHeight / bgScale));
        }
        Bitmap deletedBitmap = Bitmap.createBitmap(((int) mOrgWidth) / 4, ((int) mOrgHeight) / 4, Bitmap.Config.ARGB_8888);
        Canvas canvasIcon = new Canvas(deletedBitmap);
        Drawable icon = new BitmapDrawable(bmp);
        icon.setBounds(0, 0, ((int) mOrgWidth) / 4, ((int) mOrgHeight) / 4);
        icon.draw(canvasIcon);
        Matrix flipHorizontalMatrix = new Matrix();
        flipHorizontalMatrix.preScale(-1.0f, 1.0f, mOrgWidth / 8.0f, mOrgHeight / 8.0f);
        canv.drawBitmap(deletedBitmap, flipHorizontalMatrix, null);
        return pageLeft;
    }

    /**
     * Sets the editable rectangle in template units. A type 1 page of book type "H" uses the
     * book's edit size, and any other page uses the full page size. The origin is 0 in every case.
     */
    public void getContainerSize() {
        float pw = mPageTemplate.getPageWidth();
        float ph = mPageTemplate.getPageHeight();
        if (mPageTemplate.mPageType == 1) {
            if (GlobalFunction.getKidsBookType(mPageTemplate.mProductType).equals("H")) {
                ctnLeft = 0.0f;
                ctnTop = 0.0f;
                ctnWidth = mCurKidsBook.mEditWidth;
                ctnHeight = mCurKidsBook.mEditHeight;
                ctnRight = ctnLeft + ctnWidth;
                ctnBottom = ctnTop + ctnHeight;
                return;
            }
            ctnLeft = 0.0f;
            ctnTop = 0.0f;
            ctnWidth = pw;
            ctnHeight = ph;
            ctnRight = ctnLeft + pw;
            ctnBottom = ctnTop + ph;
            return;
        }
        ctnLeft = 0.0f;
        ctnTop = 0.0f;
        ctnWidth = pw;
        ctnHeight = ph;
        ctnRight = ctnLeft + pw;
        ctnBottom = ctnTop + ph;
    }

    /**
     * Toggles selection on a tap. Page types 2 and 3 ignore it. With nothing selected the cell
     * becomes selected. Tapping the selected cell again deselects it, and another cell moves the
     * selection to that cell with the border hidden.
     */
    public void showSelImage(KidsBookImageCell frame) {
        if (mPageTemplate.mPageType == 2 || mPageTemplate.mPageType == 3) {
            return;
        }
        if (mSelImageCell == null) {
            mSelImageCell = frame;
            ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
            ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
            showControlBar();
            mSelImageCell.editState = 1;
            return;
        }
        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.GONE);
        if (mSelImageCell.equals(frame)) {
            mSelImageCell.editState = 0;
            mSelImageCell = null;
            lyControlBar.setVisibility(View.GONE);
            imvResizeBorder.setVisibility(View.GONE);
            return;
        }
        mSelImageCell.editState = 0;
        mSelImageCell = frame;
        imvResizeBorder.setVisibility(View.GONE);
        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
        showControlBar();
        mSelImageCell.editState = 1;
    }

    /**
     * Selects `imageCell` unconditionally, even on page types that `showSelImage` ignores. It
     * first clears the previous selection's overlay, bar and border.
     */
    public void selectImageCell(KidsBookImageCell imageCell) {
        if (mSelImageCell != null) {
            ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.GONE);
            lyControlBar.setVisibility(View.GONE);
            imvResizeBorder.setVisibility(View.GONE);
            mSelImageCell.editState = 0;
        }
        mSelImageCell = imageCell;
        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
        ((FrameLayout) mSelImageCell.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
        showControlBar();
        mSelImageCell.editState = 1;
    }

    /**
     * Page type 1 shows the change-photo button. Types 2 and 3 hide the whole bar, and type 7
     * keeps the bar without that button. Other types leave the button as it was.
     */
    private void showControlBar() {
        lyControlBar.setVisibility(View.VISIBLE);
        if (mPageTemplate.mPageType == 1) {
            btnChangePhoto.setVisibility(View.VISIBLE);
        } else if (mPageTemplate.mPageType == 2 || mPageTemplate.mPageType == 3) {
            lyControlBar.setVisibility(View.GONE);
            return;
        } else if (mPageTemplate.mPageType == 7) {
            btnChangePhoto.setVisibility(View.GONE);
        }
    }

    /**
     * A frame with text returns false. An empty or null one returns true, and opens text input
     * only while `inputFlag` allows it.
     */
    public boolean isEmptyText(int idx) {
        if (!(mPageTemplate.mListTextFrame.get(idx).text == null || mPageTemplate.mListTextFrame.get(idx).text.length() < 1)) {
            return false;
        }
        Log.w("isEmptyText", "" + idx);
        if (inputFlag) {
            inputFlag = false;
            inputText(idx);
        }
        return true;
    }

    public void editText(int idx) {
        inputText(idx);
    }

    /**
     * Moves a text frame by screen pixels divided by `scale`; at scale 0.5 a 20 px drag is 40
     * units. Type 6, `mNoMove` and title frames are not moved, but the page is still rebuilt so
     * the dragged entity snaps back. A frame whose center lies within the container width is
     * clamped inside [0, W] by [0, H], offset by the cut.
     */
    public void moveText(float dx, float dy, int idx) {
        KidsBookPageTemplate.TextFrame frame = mPageTemplate.mListTextFrame.get(idx);
        float W = ctnWidth;
        float H = ctnHeight;
        float bg_cutW = 0.0f;
        float bg_cutH = 0.0f;
        if (mPageTemplate.mPageType == 1 && GlobalFunction.getKidsBookType(mCurKidsBook.m_nProductType).equals("H")) {
            bg_cutW = (mPageTemplate.getPageWidth() - mCurKidsBook.mEditWidth) / 2.0f;
            bg_cutH = (mPageTemplate.getPageHeight() - mCurKidsBook.mEditHeight) / 2.0f;
        }
        if (frame.mTextType == 6 || frame.mNoMove || "book_textbox_seneca".equals(frame.id)) {
            invalidate();
            return;
        }
        float s = scale;
        float CX = (frame.x - bg_cutW) + (frame.width / 2.0f);
        float CY = frame.y + (frame.height / 2.0f);
        frame.x += dx / s;
        frame.y += dy / s;
        if (CX < W) {
            if (frame.x - bg_cutW < 0.0f) {
                frame.x = bg_cutW + 0.0f;
            }
            if (frame.y - bg_cutH < 0.0f) {
                frame.y = bg_cutH + 0.0f;
            }
            if ((frame.x - bg_cutW) + frame.width > W) {
                frame.x -= ((frame.x - bg_cutW) + frame.width) - W;
            }
            if ((frame.y - bg_cutH) + frame.height > H) {
                frame.y -= ((frame.y - bg_cutH) + frame.height) - H;
            }
        } else {
            if (frame.x - bg_cutW < W) {
                frame.x = W + bg_cutW;
            }
            if (frame.y - bg_cutH < 0.0f) {
                frame.y = bg_cutH + 0.0f;
            }
            if ((frame.x - bg_cutW) + frame.width > W * 2.0f) {
                frame.x -= ((frame.x - bg_cutW) + frame.width) - (W * 2.0f);
            }
            if ((frame.y - bg_cutH) + frame.height > H) {
                frame.y -= ((frame.y - bg_cutH) + frame.height) - H;
            }
        }
        invalidate();
    }
}
