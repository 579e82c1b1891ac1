/*
 * Edits one two-page spread of a free-layout photo book: it inflates the page view, fits a
 * container and the page to the page template's aspect ratio, draws background, shadow, icons and
 * fixed text into bitmaps, and places image cells with layout weights taken from each ImageFrame.
 * invalidate() is the central rebuild: it recycles the old bitmaps, re-reads the template for
 * pageNum from InstagramBookCurlActivity.mPageListTemplate, and rebuilds everything, retrying
 * through a handler every 100 ms until the views have been measured. Button listeners and the drag
 * callbacks (ImageCellMove, ImageCellResize, moveText) change frame coordinates in template units,
 * keep them inside the half-page the item sits on, and then call invalidate(). The selected cell
 * and its editState decide which control bar and resize border are visible.
 */
package fenralix.app.instagrambook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.drag.InstagramBookDragController;
import fenralix.app.drag.InstagramBookDragLayer;
import fenralix.app.drag.InstagramBookImageCell;
import fenralix.app.photobook.PhotoSelectMainActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.stick.TextEditView;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * 템플릿외 아닌 자유 편집
 */

public class InstagramBookPageFragment extends Fragment {

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates a
     * fragment; it leaves mContext, pageNum, mCurPhotoBook and mPager at their defaults, so only
     * the five-argument constructor sets up an editable page.
     */
    public InstagramBookPageFragment() {
    }

    /**
     * When true the page is read-only: showSelImage ignores taps, empty-text placeholders are
     * skipped, and editable text is drawn straight into iconBitmap instead of being added to
     * m_viewMulti as a movable entity.
     */
    private boolean mPreview = false;
    /**
     * Handed to the drag layer, to every image cell and to m_viewMulti on each rebuild.
     */
    private ViewPager mPager;
    /**
     * Holds the movable text entities; setBackGroundImage clears m_vtImageEntities and re-adds one
     * entity per editable text frame, passing the frame index so that callbacks such as
     * moveText(index) can find the frame again.
     */
    private TextEditView m_viewMulti;
    /**
     * Created once and reused across rebuilds; initDrag links it both ways with whichever drag
     * layer the latest collage inflation produced.
     */
    private InstagramBookDragController mDragController; //Object that sends out drag-drop events while a view is being moved.
    private InstagramBookDragLayer mDragLayer; //ViewGroup that coordinates all scrolling and dragging within the context of the desk


    /**
     * Built by getShadowBitmap during setBackGroundImage, and recycled by recycleView before the
     * next rebuild.
     */
    Bitmap mShadowBitmap = null; // 그림자 비트맵
    /**
     * Resize-border image from the selected cell's dragger, sized to the cell's pixel size; set by
     * viewResizeBorder and recycled in recycleView.
     */
    Bitmap borderBitmap = null;
    /**
     * Also carries a pending state across a rebuild: the shape buttons and ImageCellResize set it
     * to 2 before invalidate(), and invalidate copies it into the newly bound selected cell and
     * then resets it to 0.
     */
    int mEditState = 0; // 0:일반상태 1:포토에딧 2:프레임에딧
    float frameScale = 1.0f;

    //표지 간격 유지
    private float OFFSET_COVERHEADER = 12;
    //최소 width와 height 크기를 결정
    private float OFFSET_IMAGE = 15;

    /**
     * Free space for the page, measured on the first successful layout pass; once nonzero it is
     * kept, so later rebuilds size the page the same way, and setBackGroundImage decodes the
     * background at this size.
     */
    float mOrgWidth = 0;
    float mOrgHeight = 0;
    /**
     * Container geometry in template units, filled by getContainerSize: left and top insets of the
     * page, the page's right and bottom edges, and the container's total width and height;
     * invalidate multiplies them by scale to get pixel sizes and paddings.
     */
    float ctnLeft = 0;
    float ctnTop = 0;
    float ctnRight = 0;
    float ctnBottom = 0;
    float ctnWidth = 0;
    float ctnHeight = 0;

    /**
     * Static, so one value is shared by every page fragment; isEmptyText clears it the first time
     * it meets an empty text frame.
     */
    public static boolean inputFlag = true;
    /**
     * Re-runs viewResizeBorder 100 ms later while the selected cell still has zero width or height
     * because it has not been laid out yet.
     */
    private Handler mhandler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            viewResizeBorder();
        }
    };

    /**
     * Re-runs invalidate after a delay; onCreateView schedules the first build, invalidate reposts
     * itself while the container or parent has not been measured, and onDestroyView removes
     * pending messages so no rebuild touches a destroyed view.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            invalidate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Page 0 keeps OFFSET_COVERHEADER at 12 and every other page sets it to 0, so only page 0
     * keeps a gap to the right of the centre line; with coverWidth 100 on page 0, a right-half
     * cell can be moved no further left than x 112.
     */
    public InstagramBookPageFragment(Context context, int num, InstagramBook curPhotoBook, ViewPager pager, boolean preview) {

        this.mContext = context;
        this.pageNum = num;
        this.mCurPhotoBook = curPhotoBook;
        this.mPager = pager;
        this.mPreview = preview;

        if (pageNum != 0) OFFSET_COVERHEADER = 0;
    }

    /**
     * Binds every view the fragment uses, wires the buttons, and only schedules the first build,
     * because lyContainer and the page parent report 0 size until layout has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = (RelativeLayout)inflater.inflate(R.layout.photobook_edit_page, container, false);
        lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
        imvBg = (ImageView) layout.findViewById(R.id.imvBg);
        imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
        mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);
        lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
        imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);
        capturedLayoutBase = (LinearLayout) layout.findViewById(R.id.captured_layout_base);
        borderContainer = (LinearLayout) layout.findViewById(R.id.borderContainer);
        imvResizeBorder = (ImageView) layout.findViewById(R.id.imvResizeBorder);
        m_viewMulti = (TextEditView) layout.findViewById(R.id.viewMultitouch);
        lyControlBar = (LinearLayout) layout.findViewById(R.id.lyControlBar);
        btnChangePhoto = (LinearLayout) layout.findViewById(R.id.btnChangePhoto);
        btnRotate1 = (LinearLayout) layout.findViewById(R.id.btnRotate1);
        btnRotate2 = (LinearLayout) layout.findViewById(R.id.btnRotate2);
        btnZoomIn = (LinearLayout) layout.findViewById(R.id.btnZoomIn);
        btnZoomOut = (LinearLayout) layout.findViewById(R.id.btnZoomOut);
        btnInit = (LinearLayout) layout.findViewById(R.id.btnInit);
        btnEditFrame = (LinearLayout) layout.findViewById(R.id.btnEditFrame);
        lyFrameBar = (LinearLayout) layout.findViewById(R.id.lyFrameBar);
        btnRect = (LinearLayout) layout.findViewById(R.id.btnRect);
        btnRect2 = (LinearLayout) layout.findViewById(R.id.btnRect2);
        btnRect3 = (RelativeLayout) layout.findViewById(R.id.btnRect3);
        btnRect4 = (LinearLayout) layout.findViewById(R.id.btnRect4);
        btnEllips = (LinearLayout) layout.findViewById(R.id.btnEllips);
        btnEllips2 = (RelativeLayout) layout.findViewById(R.id.btnEllips2);
        btnEllips3 = (LinearLayout) layout.findViewById(R.id.btnEllips3);
        btnEditPhoto = (LinearLayout) layout.findViewById(R.id.btnEditPhoto);

        // The frame-edit button starts hidden; its listener below is still registered.
        btnEditFrame.setVisibility(View.GONE);

        setButtonClickListener();

        // The first build is delayed 100 ms so the layout pass can measure lyContainer before
        // invalidate reads its size.
        mhandler.sendEmptyMessageDelayed(0, 100);

        mRecyclelayout = layout;

        return mRecyclelayout;
    }

    /**
     * Every listener here returns without effect when mSelImageCell is null; the others act on the
     * selected cell or on its frame in mPageTemplate.
     */
    public void setButtonClickListener()
    {
        /**
         * 포토 변경
         */
        btnChangePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (mSelImageCell == null) return;

                if (mPageTemplate.mPageType != 1 && mPageTemplate.mPageType != 2) {
                    int pageType = mPageTemplate.mPageType;
                }

                // The cell's tag is its index, set in initDrag; storing it in the template lets
                // the returned photo be matched to this cell.
                mPageTemplate.mSelImageCell = (Integer) mSelImageCell.getTag();

                // Clears the shared thumbnail selection so the picker starts with nothing chosen.
                PhotoImageContents.selectedThumbIds.clear();

                Intent photoSelActivity = new Intent(mContext, SelectMainActivity.class);
                photoSelActivity.putExtra("IMG_COUNT", true);
                photoSelActivity.putExtra("MIN_WIDTH", 320);
                photoSelActivity.putExtra("MIN_HEIGHT", 320);

                // Started through the host activity, so the result is delivered to
                // InstagramBookCurlActivity with REQ_CODE_SEL_PHOTO rather than to this fragment.
                getActivity().startActivityForResult(photoSelActivity, InstagramBookCurlActivity.REQ_CODE_SEL_PHOTO);
            }
        });

        /**
         * 확대
         */
        btnZoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                    mSelImageCell.doZoomIn();
            }
        });

        /**
         * 축소
         */
        btnZoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                    mSelImageCell.doZoomOut();
            }
        });

        /**
         * 초기화
         */
        btnInit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Rotating by 360 minus the accumulated angle plus the file's EXIF angle turns
                    // the bitmap back to its EXIF orientation, and imgRotate then calls Format;
                    // with mRotate 90 and EXIF 0 the extra turn is 270 degrees, 360 in total. With
                    // mRotate 0 the image is only reformatted.
                    if(mSelImageCell.mRotate != 0)
                    {
                        imgRotate(360 - mSelImageCell.mRotate + Utils.GetExifOrientation(mSelImageCell.photoFrameFile.m_strFilePath));
                    }
                    else
                        mSelImageCell.Format();
                }
            }
        });

        /**
         * 좌회전
         */
        btnRotate1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Matrix.postRotate turns clockwise for positive angles, so 270 degrees is a
                // quarter turn to the left and 90 a quarter turn to the right.
                if(mSelImageCell != null)
                    imgRotate(270);
            }
        });

        /**
         * 우회전
         */
        btnRotate2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                    imgRotate(90);
            }
        });

        /**
         * 프레임 에디트 버튼
         */
        btnEditFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Child 1 of the cell's parent FrameLayout is the selection overlay;
                    // frame-edit mode hides it, swaps the photo control bar for the shape bar, and
                    // shows the resize border.
                    FrameLayout parentFrame = (FrameLayout)mSelImageCell.getParent();
                    parentFrame.getChildAt(1).setVisibility(View.GONE);
                    lyControlBar.setVisibility(View.GONE);
                    lyFrameBar.setVisibility(View.VISIBLE);
                    mSelImageCell.editState = 2;
                    viewResizeBorder();
                }
            }
        });

        /**
         * 사진 에디트 버튼
         */
        btnEditPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Photo-edit mode is the reverse: overlay and control bar visible, shape bar
                    // and resize border hidden.
                    FrameLayout parentFrame = (FrameLayout)mSelImageCell.getParent();
                    parentFrame.getChildAt(1).setVisibility(View.VISIBLE);
                    lyControlBar.setVisibility(View.VISIBLE);
                    lyFrameBar.setVisibility(View.GONE);
                    mSelImageCell.editState = 1;
                    imvResizeBorder.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 사각형 1
         */
        btnRect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Each shape button passes a width-to-height ratio to reSizeAndPos and a mask id
                // (0 for the rectangles, 1 for the ellipses), then sets mEditState 2 so that the
                // rebuild reopens frame-edit mode on the same cell.
                if(mSelImageCell != null)
                {
                    reSizeAndPos(mSelImageCell, 1);
                    mSelImageCell.setMaskId(0);
                    mEditState = 2;
                    invalidate();
                }
            }
        });

        /**
         * 사각형 2
         */
        btnRect2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Ratio 0.67 gives a portrait cell whose width is 0.67 of its height.
                    reSizeAndPos(mSelImageCell, 0.67f);
                    mSelImageCell.setMaskId(0);
                    mEditState = 2;
                    invalidate();
                }
            }
        });

        /**
         * 사각형 3
         */
        btnRect3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Ratio 1.5 gives a landscape cell; reSizeAndPos keeps the longer side as the
                    // width and divides it by 1.5 for the height.
                    reSizeAndPos(mSelImageCell, (float)3/2);
                    mSelImageCell.setMaskId(0);
                    mEditState = 2;
                    invalidate();
                }
            }
        });

        /**
         * 사각형 4
         */
        btnRect4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Ratio 0.56 gives a tall portrait cell.
                    reSizeAndPos(mSelImageCell, 0.56f);
                    mSelImageCell.setMaskId(0);
                    mEditState = 2;
                    invalidate();
                }
            }
        });

        /**
         * 타원 1
         */
        btnEllips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Same square geometry as the first rectangle, but mask 1.
                    reSizeAndPos(mSelImageCell, 1);
                    mSelImageCell.setMaskId(1);
                    mEditState = 2;
                    invalidate();
                }
            }
        });

        /**
         * 타원 2
         */
        btnEllips2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Landscape 3:2 ellipse.
                    reSizeAndPos(mSelImageCell, (float)3/2);
                    mSelImageCell.setMaskId(1);
                    mEditState = 2;
                    invalidate();
                }
            }
        });

        /**
         * 타원 3
         */
        btnEllips3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(mSelImageCell != null)
                {
                    // Portrait ellipse with width 0.67 of its height.
                    reSizeAndPos(mSelImageCell, 0.67f);
                    mSelImageCell.setMaskId(1);
                    mEditState = 2;
                    invalidate();
                }
            }
        });
    }

    /**
     * Places the resize-border bitmap over the selected cell by padding borderContainer with the
     * cell's screen position relative to lyContainer, moved up and left by the dragger's
     * bubbleRadius; with the cell at screen x 300, the container at 100 and bubbleRadius 20, the
     * left padding is 180.
     */
    public void viewResizeBorder()
    {
        if(mSelImageCell == null) return;

        // A cell that has not been laid out reports 0 size, and a border built for that size would
        // be empty, so the call is retried in 100 ms.
        if(mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0)
        {
            mhandler1.sendEmptyMessageDelayed(0, 100);
            return;
        }

        int loc[] = new int[2];
        // getLocationOnScreen reuses the same array for the container below, so the cell
        // coordinates are copied into locals first.
        mSelImageCell.getLocationOnScreen(loc);
        int cellX = loc[0];
        int cellY = loc[1];

        borderBitmap = mSelImageCell.dragger.getResizeBorder(mSelImageCell.getWidth(), mSelImageCell.getHeight());

        lyContainer.getLocationOnScreen(loc);
        int containerX = loc[0];
        int containerY = loc[1];

        borderContainer.setPadding(
                (int)(cellX - containerX - mSelImageCell.dragger.bubbleRadius)
                , (int)(cellY - containerY - mSelImageCell.dragger.bubbleRadius)
                , 0
                , 0);

        imvResizeBorder.setImageBitmap(borderBitmap);
        imvResizeBorder.setVisibility(View.VISIBLE);
    }
    /**
     * 셀의 가로/세로 변경하기
     */
    public void ImageCellResize(InstagramBookImageCell selCell, float marginX, float marginY, int orientation)
    {
        // Drags one edge of a cell; orientation 1 moves the left edge, 2 the top, 3 the right and
        // 4 the bottom. Pixel margins become template units through frame width divided by cell
        // pixel width, and that one factor is used for both axes; a 200-unit frame shown 400 px
        // wide gives 0.5, so 40 px become 20 units. OFFSET_IMAGE is the smallest width or height
        // allowed.
        int tagIdx = (Integer)selCell.getTag();
        InstagramBookPageTemplate.ImageFrame imgFrame = mPageTemplate.mListImageFrame.get(tagIdx);

        float coverWidth = mPageTemplate.getPageWidth() / 2;
        float coverHeight = mPageTemplate.getPageHeight();
        float cellWidth = selCell.getWidth();
        float mmCellWidth = imgFrame.width;
        // 가로 비율을 세로 이동량에도 적용
        float marginAvX = mmCellWidth / cellWidth;
        float mmMarginX = marginX * marginAvX;
        float mmMarginY = marginY * marginAvX;
        // The centre is taken before any change, so the half-page that limits the frame is decided
        // by where the cell was, not where it ends up.
        float cellCenterX = imgFrame.x + imgFrame.width / 2;
        float cellCenterY = imgFrame.y + imgFrame.height / 2;

        if(orientation == 1)
        {
            // Keeps the right edge fixed: with x 10, width 40 and a 30-unit margin the width would
            // drop to 10, so x becomes 35 and width 15, and the right edge stays at 50.
            if(imgFrame.width - mmMarginX < OFFSET_IMAGE)
            {
                imgFrame.x += imgFrame.width - OFFSET_IMAGE;
                imgFrame.width = OFFSET_IMAGE;
            }
            else
            {
                imgFrame.x += mmMarginX;
                imgFrame.width -= mmMarginX;

                // On the left half the left edge stops at 0; on the right half it stops at
                // coverWidth plus OFFSET_COVERHEADER. In both cases the width is reduced by the
                // same amount so the right edge stays where it was.
                if(cellCenterX < coverWidth)
                {
                    if(imgFrame.x < 0)
                    {
                        imgFrame.width += imgFrame.x;
                        imgFrame.x = 0;
                    }
                }
                else
                {
                    if(imgFrame.x < coverWidth + OFFSET_COVERHEADER)
                    {
                        imgFrame.width += imgFrame.x - coverWidth - OFFSET_COVERHEADER;
                        imgFrame.x = coverWidth + OFFSET_COVERHEADER;
                    }
                }
            }
        }
        else if(orientation == 2)
        {
            // The top edge stays at 0 or lower bound and leaves at least OFFSET_IMAGE of height,
            // with the bottom edge fixed; from y 5 a margin of -10 is cut to -5, so y becomes 0
            // and the height grows by 5.
            if(imgFrame.y + mmMarginY < 0)
                mmMarginY = imgFrame.y * -1;
            else if(imgFrame.y + mmMarginY > (imgFrame.y + imgFrame.height) - OFFSET_IMAGE)
                mmMarginY = imgFrame.height - OFFSET_IMAGE;

            imgFrame.y += mmMarginY;
            imgFrame.height -= mmMarginY;
        }
        else if(orientation == 3)
        {
            // The right edge stops at the centre line for left-half cells and at the full page
            // width for right-half cells, and the width never goes below OFFSET_IMAGE.
            if(imgFrame.width + mmMarginX < OFFSET_IMAGE)
            {
                imgFrame.width = OFFSET_IMAGE;
            }
            else
            {
                imgFrame.width += mmMarginX;

                if(cellCenterX < coverWidth)
                {
                    if(imgFrame.x + imgFrame.width > coverWidth)
                    {
                        imgFrame.width = coverWidth - imgFrame.x;
                    }
                }
                else
                {
                    if(imgFrame.x + imgFrame.width > coverWidth * 2)
                    {
                        imgFrame.width = coverWidth * 2 - imgFrame.x;
                    }
                }
            }
        }
        else if(orientation == 4)
        {
            // The bottom edge stops at the page height, and shrinking stops when the height
            // reaches OFFSET_IMAGE.
            if(imgFrame.y + imgFrame.height + mmMarginY > coverHeight)
                mmMarginY = coverHeight - (imgFrame.y + imgFrame.height);
            else if(mmMarginY < 0 && Math.abs(mmMarginY) > imgFrame.height - OFFSET_IMAGE)
                mmMarginY = (imgFrame.height - OFFSET_IMAGE) * -1;

            imgFrame.height += mmMarginY;
        }
        // The frame is flagged as edited and the page is rebuilt in frame-edit mode; the matching
        // photo's mIsEdited flag is cleared only after invalidate() has run.
        imgFrame.mIsEdited = true;
        mEditState = 2;
        invalidate();
        mPageTemplate.mPhotoList.get(tagIdx).mIsEdited = false;
    }

    /**
     * 셀의 이동시키기
     */
    public void ImageCellMove(InstagramBookImageCell selCell, float moveX, float moveY)
    {
        // Shifts a whole cell by a pixel delta converted with the same width-based factor as
        // ImageCellResize, then pushes it back inside its half-page: [0, coverWidth] on the left,
        // [coverWidth + OFFSET_COVERHEADER, 2 * coverWidth] on the right, and [0, coverHeight]
        // vertically. With coverWidth 100, a cell at x 70 and width 20 moved by 30 reaches a right
        // edge of 120 and is pushed back to x 80.
        int tagIdx = (Integer)selCell.getTag();
        InstagramBookPageTemplate.ImageFrame imgFrame = mPageTemplate.mListImageFrame.get(tagIdx);

        float coverWidth = mPageTemplate.getPageWidth() / 2;
        float coverHeight = mPageTemplate.getPageHeight();
        float cellCenterX = imgFrame.x + imgFrame.width / 2;
        float cellCenterY = imgFrame.y + imgFrame.height / 2;
        float cellWidth = selCell.getWidth();
        float mmCellWidth = imgFrame.width;
        // 가로 비율을 세로 이동량에도 적용
        float marginAvX = mmCellWidth / cellWidth;
        float mmMoveX = moveX * marginAvX;
        float mmMoveY = moveY * marginAvX;

        imgFrame.x += mmMoveX;
        imgFrame.y += mmMoveY;

        // The half is chosen from the centre before the move, so a cell cannot be dragged across
        // the centre line.
        if(cellCenterX < coverWidth)
        {
            if(imgFrame.x < 0)
                imgFrame.x = 0;

            if(imgFrame.y < 0)
                imgFrame.y = 0;

            // The right and bottom pushes run after the left and top ones, so they win when a
            // frame is larger than its half.
            if(imgFrame.x + imgFrame.width > coverWidth)
            {
                imgFrame.x -= imgFrame.x + imgFrame.width - coverWidth;
            }

            if(imgFrame.y + imgFrame.height > coverHeight)
            {
                imgFrame.y -= imgFrame.y + imgFrame.height - coverHeight;
            }
        }
        else
        {
            if(imgFrame.x < coverWidth + OFFSET_COVERHEADER)
                imgFrame.x = coverWidth + OFFSET_COVERHEADER;

            if(imgFrame.y < 0)
                imgFrame.y = 0;

            if(imgFrame.x + imgFrame.width > coverWidth * 2)
            {
                imgFrame.x -= imgFrame.x + imgFrame.width - coverWidth * 2;
            }

            if(imgFrame.y + imgFrame.height > coverHeight)
            {
                imgFrame.y -= imgFrame.y + imgFrame.height - coverHeight;
            }
        }
        imgFrame.mIsEdited = true;
        mEditState = 2;
        invalidate();
    }

    /**
     * 셀의 가로세로 비율 변경하기
     */
    public void reSizeAndPos(InstagramBookImageCell selCell, float variance)
    {
        // Changes a cell to a width-to-height ratio around its old centre. The longer side, capped
        // at the half-page width and at the page height, becomes the width when the ratio is above
        // 1 and the height otherwise; the frame is then kept inside its half. The caller sets
        // mask, edit state and triggers the rebuild.
        int tagIdx = (Integer)selCell.getTag();
        InstagramBookPageTemplate.ImageFrame imgFrame = mPageTemplate.mListImageFrame.get(tagIdx);

        float coverWidth = mPageTemplate.getPageWidth() / 2;
        float coverHeight = mPageTemplate.getPageHeight();

        float mmCellWidth = imgFrame.width;
        float mmCellHeight = imgFrame.height;
        float mmCellMaxSize = 0;

        if(mmCellWidth > mmCellHeight)
            mmCellMaxSize = mmCellWidth;
        else
            mmCellMaxSize = mmCellHeight;

        if(mmCellMaxSize > coverWidth)
            mmCellMaxSize = coverWidth;
        if(mmCellMaxSize > coverHeight)
            mmCellMaxSize = coverHeight;

        float newCellMmWidth = 0;
        float newCellMmHeight = 0;

        // A ratio of exactly 1 takes the else branch and gives a square; for an 80x40 frame with
        // ratio 0.67 the height becomes 80 and the width 53.6.
        if(variance > 1)
        {
            newCellMmWidth = mmCellMaxSize;
            newCellMmHeight = mmCellMaxSize / variance;
        }
        else
        {
            newCellMmHeight = mmCellMaxSize;
            newCellMmWidth = mmCellMaxSize * variance;
        }

        float cellCenterX = imgFrame.x + imgFrame.width / 2;
        float cellCenterY = imgFrame.y + imgFrame.height / 2;

        // The origin is recentred around the old centre, and the bounds checks below use the new
        // size before it is written to the frame.
        imgFrame.x = cellCenterX - newCellMmWidth / 2;
        imgFrame.y = cellCenterY - newCellMmHeight / 2;

        if(cellCenterX < coverWidth)
        {
            if(imgFrame.x < 0)
                imgFrame.x = 0;

            if(imgFrame.y < 0)
                imgFrame.y = 0;

            if(imgFrame.x + newCellMmWidth > coverWidth)
            {
                imgFrame.x -= imgFrame.x + newCellMmWidth - coverWidth;
            }

            if(imgFrame.y + newCellMmHeight > coverHeight)
            {
                imgFrame.y -= imgFrame.y + newCellMmHeight - coverHeight;
            }
        }
        else
        {
            // The lower bound on the right half here is coverWidth itself, whereas ImageCellMove
            // and ImageCellResize add OFFSET_COVERHEADER.
            if(imgFrame.x < coverWidth)
                imgFrame.x = coverWidth;

            if(imgFrame.y < 0)
                imgFrame.y = 0;

            if(imgFrame.x + newCellMmWidth > coverWidth * 2)
            {
                imgFrame.x -= imgFrame.x + newCellMmWidth - coverWidth * 2;
            }

            if(imgFrame.y + newCellMmHeight > coverHeight)
            {
                imgFrame.y -= imgFrame.y + newCellMmHeight - coverHeight;
            }
        }
        imgFrame.width = newCellMmWidth;
        imgFrame.height = newCellMmHeight;
        imgFrame.mIsEdited = true;
        // The frame is flagged as edited and the matching photo's mIsEdited flag is cleared, as in
        // ImageCellResize.
        mPageTemplate.mPhotoList.get(tagIdx).mIsEdited = false;
    }

    public void  imgRotate(int tempratio)  {

        // Requires a selected cell whose drawable is a BitmapDrawable; every caller checks
        // mSelImageCell for null first.
        BitmapDrawable reDraw = (BitmapDrawable)mSelImageCell.getDrawable();
        Bitmap tempBitmap = reDraw.getBitmap();

        if(tempBitmap == null)
            return;

        int m_Height = tempBitmap.getHeight();
        int m_Width = tempBitmap.getWidth();
        Matrix mtx = new Matrix(); // 회전을 시키기 위한 변환 매체

        // 회전시킬 각도 입력
        mtx.postRotate(tempratio); // 각도를 변수값으로 대입한다. (시계방향 회전임)

        //원본 비트맵속성과 같은 비트맵 하나 생성
        try {
            // createBitmap with a rotation matrix computes the rotated bounds itself, so 90 and
            // 270 degree turns swap width and height; filtering is on.
            Bitmap bmp = Bitmap.createBitmap(tempBitmap, 0, 0, m_Width, m_Height, mtx, true);

            // 기존 이미지의 메모리를 확보해제.
            if (reDraw instanceof BitmapDrawable) {

                // The old bitmap is recycled only after the rotated copy exists; if createBitmap
                // throws OutOfMemoryError the cell keeps its original bitmap and only a toast is
                // shown.
                reDraw.getBitmap().recycle();
            }

            reDraw.setCallback(null);
            mSelImageCell.updateImageBitmap(bmp);

        }
        catch (OutOfMemoryError e)
        {
            Toast.makeText(mContext, "메모리 부족으로 인해 사진을 회전할수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Format and plusRotate run only after a successful rotation, so the accumulated angle
        // that the reset button reads stays in step with the shown bitmap.
        mSelImageCell.Format();
        mSelImageCell.plusRotate(tempratio);
    }

    /**
     * Detaches each bitmap from its view before recycling it, so no view is left drawing a
     * recycled bitmap. Runs at the start of every invalidate() and in onDestroyView.
     */
    public void recycleView() {

        imvBg.setImageDrawable(null);
        if(bgDrawable != null && ((BitmapDrawable)bgDrawable).getBitmap() != null)
        {
            ((BitmapDrawable)bgDrawable).getBitmap().recycle();

        }
        imvPageEffect.setImageBitmap(null);
        if(mShadowBitmap != null) mShadowBitmap.recycle();
        mShadowBitmap = null;
        imvIcon.setImageBitmap(null);
        if(iconBitmap != null) iconBitmap.recycle();
        iconBitmap = null;
        imvResizeBorder.setImageBitmap(null);
        if(borderBitmap != null) borderBitmap.recycle();
        borderBitmap = null;
        int imgCnt = 0;
        if (mPageTemplate != null && mPageTemplate.mListImageFrame != null)
            imgCnt = mPageTemplate.mListImageFrame.size();

        // Cells are found through IMAGECELL_IDS for the current template's cell count; a missing
        // FrameLayout means the collage has not been inflated yet and is skipped.
        for (int i = 0; i < imgCnt; i++) {
            FrameLayout collage = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);

            if(collage != null) {
                InstagramBookImageCell cell = (InstagramBookImageCell) collage.getChildAt(0);
                if (cell.mainBitmap != null) cell.mainBitmap.recycle();
                if (cell != null) cell.setImageBitmap(null);
            }
        }

        // Only a hint to the runtime to collect the bitmaps released above.
        System.gc();
    }

    @Override
    public void onDestroyView() {

        // Pending delayed invalidate and resize-border messages are removed before the views are
        // released so they cannot run against them.
        mhandler.removeCallbacksAndMessages(null);
        mhandler1.removeCallbacksAndMessages(null);
        recycleView();
        // Container size is reset so a recreated view measures again; mOrgWidth and mOrgHeight are
        // kept, so the first measured page size is reused.
        containerWidth = 0;
        containerHeight = 0;
        super.onDestroyView();
    }

    /**
     * Rebuilds the whole page from the template: recycle, compute container geometry, fit
     * lyContainer and the page parent to their aspect ratios, draw background and overlays,
     * inflate the collage, and restore the selection. When a needed size is still 0 it reposts
     * itself through mhandler instead of drawing.
     */
    public void invalidate()
    {

        recycleView();
        // With no templates nothing is drawn and no retry is scheduled.
        if(InstagramBookCurlActivity.mPageListTemplate == null || InstagramBookCurlActivity.mPageListTemplate.size() < 1) return;

        // The template is read again on every rebuild, so changes made to the shared list
        // elsewhere are shown.
        mPageTemplate = InstagramBookCurlActivity.mPageListTemplate.get(pageNum);

        View parent = (View)layout.findViewById(R.id.captured_layout_parent);

        LinearLayout layoutChangePhoto = (LinearLayout)layout.findViewById(R.id.btnChangePhoto);
        layoutChangePhoto.setVisibility(View.GONE);

        // Fills the ctn* fields in template units before they are used to fit the container below.
        getContainerSize();

        // The container size is captured only while both values are 0, so the resized lyContainer
        // produced by this method never feeds back into later rebuilds.
        if(containerHeight == 0 && containerWidth == 0)
        {
            containerWidth = lyContainer.getWidth();
            containerHeight = lyContainer.getHeight();
        }

        if(containerWidth > 0)
        {
            LinearLayout.LayoutParams lyParams = (LinearLayout.LayoutParams)lyContainer.getLayoutParams();
            // Fits lyContainer to the container aspect ratio and sets scale in pixels per template
            // unit; a 1000x800 area with a 200x100 container has 0.8 >= 0.5, so it becomes
            // 1000x500 with scale 5.
            float ctnRatio = ctnHeight/ctnWidth;

            if(containerHeight / containerWidth >= ctnRatio)
            {
                lyParams.width = (int)containerWidth;
                lyParams.height = (int)(containerWidth * ctnRatio);
                scale = containerWidth / ctnWidth;
            }
            else
            {
                lyParams.height = (int)containerHeight;
                lyParams.width = (int)(containerHeight / ctnRatio);
                scale = containerHeight / ctnHeight;
            }
            lyContainer.setLayoutParams(lyParams);

            // The padding places the page inside the container at the inset distances computed by
            // getContainerSize.
            capturedLayoutBase.setPadding((int)(ctnLeft * scale), (int)(ctnTop * scale),
                    (int)((ctnWidth - ctnRight) * scale), (int)((ctnHeight - ctnBottom) * scale));

            float horPadding = 0;
            float verPadding = 0;

            // Space left for the page in the parent after removing the scaled insets; it is not
            // positive until the parent has been laid out.
            horPadding = parent.getWidth() - ctnLeft*scale - (ctnWidth - ctnRight)*scale;
            verPadding = parent.getHeight() - ctnTop*scale - (ctnHeight - ctnBottom)*scale;

            float horMax = 0;
            float verMax = 0;

            if(horPadding > 0)
            {
                // The first positive measurement is stored and reused on later rebuilds, so the
                // page keeps its size even after the parent's layout params change.
                if(mOrgWidth == 0)
                {
                    mOrgWidth = horPadding;
                    mOrgHeight = verPadding;
                    horMax = mOrgWidth;
                    verMax = mOrgHeight;
                }
                else
                {
                    horMax = mOrgWidth;
                    verMax = mOrgHeight;
                }

                LinearLayout.LayoutParams lyParams2 = (LinearLayout.LayoutParams)parent.getLayoutParams();
                // Fits the parent to the page's height-to-width ratio inside horMax by verMax;
                // with 900x500 free and a page ratio of 0.5, 500/900 >= 0.5, so the parent becomes
                // 900x450.
                float pageRatio = mPageTemplate.getPageHeight() / mPageTemplate.getPageWidth();

                if(verMax / horMax >= pageRatio)
                {
                    lyParams2.width = (int)horMax;
                    lyParams2.height = (int)(horMax * pageRatio);
                }
                else
                {
                    lyParams2.height = (int)verMax;
                    lyParams2.width = (int)(verMax / pageRatio);
                }
                parent.setLayoutParams(lyParams2);

                // A fresh page-sized overlay; setBackGroundImage draws icons and fixed text into
                // it, so it must exist before that call.
                iconBitmap = Bitmap.createBitmap(lyParams2.width, lyParams2.height, Bitmap.Config.ARGB_8888);

                // The overlays are drawn before the collage is rebuilt; changeCollageLayout runs
                // initDrag, which moves mSelImageCell onto the new cell view with the same index.
                setBackGroundImage();
                changeCollageLayout();

                if(mSelImageCell != null && mPreview == false)
                {
                    // The pending state is applied to the rebound cell and then cleared: 1 shows
                    // the photo control bar, 2 the shape bar and resize border, and any other
                    // value hides all editing controls.
                    mSelImageCell.editState = mEditState;
                    mEditState = 0;

                    if(mSelImageCell.editState == 1)
                    {
                        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                        lyControlBar.setVisibility(View.VISIBLE);
                        lyFrameBar.setVisibility(View.GONE);
                        imvResizeBorder.setVisibility(View.GONE);
                    }
                    else if(mSelImageCell.editState == 2)
                    {
                        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
                        lyFrameBar.setVisibility(View.VISIBLE);
                        lyControlBar.setVisibility(View.GONE);
                        viewResizeBorder();
                    }
                    else
                    {
                        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
                        lyFrameBar.setVisibility(View.GONE);
                        lyControlBar.setVisibility(View.GONE);
                        imvResizeBorder.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
        else
        {
            mhandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * Drops the selection and hides the overlay, both bars and the resize border; with no
     * selection it does nothing.
     */
    public void removeSel()
    {
        if(mSelImageCell != null) {
            mSelImageCell.editState = 0;
            mEditState = 0;
            ((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
            lyFrameBar.setVisibility(View.GONE);
            lyControlBar.setVisibility(View.GONE);
            imvResizeBorder.setVisibility(View.GONE);
            mSelImageCell = null;
        }
    }

    /**
     * Removes the previously inflated collage, whose root carries the drag_layer id, from
     * mCapturedImageLayout so that only one collage is attached at a time.
     */
    private void resetLayout() {

        int count = mCapturedImageLayout.getChildCount();
        for (int i = 0; i < count; ++ i) {
            if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
                mCapturedImageLayout.removeViewAt(i);
            }
        }
    }

    /**
     * The view must sit in a LinearLayout, since its params are cast to LinearLayout.LayoutParams.
     */
    private void setViewWeight(View view, float weight) {

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        lParams.weight = weight;
        view.setLayoutParams(lParams);
    }

    /**
     * 셀 개수에 맞는 콜라주 레이아웃을 붙이고 셀 위치/크기를 가중치로 설정
     */
    private void changeCollageLayout() {

        // Layouts instabook_1_1 to instabook_24_1 cover 1 to 24 cells; any other count returns
        // before inflating, so no cells or drag handling are set up.
        resetLayout();

        int cellCnt = mPageTemplate.mListImageFrame.size();
        int layoutId;

        switch (cellCnt) {
            case 1:
                layoutId = R.layout.instabook_1_1;
                break;
            case 2:
                layoutId = R.layout.instabook_2_1;
                break;
            case 3:
                layoutId = R.layout.instabook_3_1;
                break;
            case 4:
                layoutId = R.layout.instabook_4_1;
                break;
            case 5:
                layoutId = R.layout.instabook_5_1;
                break;
            case 6:
                layoutId = R.layout.instabook_6_1;
                break;
            case 7:
                layoutId = R.layout.instabook_7_1;
                break;
            case 8:
                layoutId = R.layout.instabook_8_1;
                break;
            case 9:
                layoutId = R.layout.instabook_9_1;
                break;
            case 10:
                layoutId = R.layout.instabook_10_1;
                break;
            case 11:
                layoutId = R.layout.instabook_11_1;
                break;
            case 12:
                layoutId = R.layout.instabook_12_1;
                break;
            case 13:
                layoutId = R.layout.instabook_13_1;
                break;
            case 14:
                layoutId = R.layout.instabook_14_1;
                break;
            case 15:
                layoutId = R.layout.instabook_15_1;
                break;
            case 16:
                layoutId = R.layout.instabook_16_1;
                break;
            case 17:
                layoutId = R.layout.instabook_17_1;
                break;
            case 18:
                layoutId = R.layout.instabook_18_1;
                break;
            case 19:
                layoutId = R.layout.instabook_19_1;
                break;
            case 20:
                layoutId = R.layout.instabook_20_1;
                break;
            case 21:
                layoutId = R.layout.instabook_21_1;
                break;
            case 22:
                layoutId = R.layout.instabook_22_1;
                break;
            case 23:
                layoutId = R.layout.instabook_23_1;
                break;
            case 24:
                layoutId = R.layout.instabook_24_1;
                break;
            default:
                layoutId = -999;
                break;
        }

        if (layoutId == -999) return;

        // inflate with a root attaches the layout and returns that root, so collageView is
        // mCapturedImageLayout and the lookups below search the whole attached collage.
        View collageView = LayoutInflater.from(mContext).inflate(layoutId, mCapturedImageLayout);
        collageView.setVisibility(View.VISIBLE);

        // Horizontal weights are fractions of 1200 of the page width and vertical ones fractions
        // of 1800 of the page height; with page width 600, x 150 and width 300, the left view gets
        // weight 300 and the right view 600, so the view named right carries the cell width and
        // the top view carries y.
        for (int i = 0; i < cellCnt; i++) {
            View leftView = collageView.findViewById(IMAGECELL_LEFT_IDS[i]);
            View rightView = collageView.findViewById(IMAGECELL_RIGHT_IDS[i]);
            View topView = collageView.findViewById(IMAGECELL_TOP_IDS[i]);
            View cellView = collageView.findViewById(IMAGECELL_IDS[i]);

            setViewWeight(leftView, mPageTemplate.mListImageFrame.get(i).x / mPageTemplate.getPageWidth() * 1200);
            setViewWeight(rightView, mPageTemplate.mListImageFrame.get(i).width / mPageTemplate.getPageWidth() * 1200);
            setViewWeight(topView, mPageTemplate.mListImageFrame.get(i).y / mPageTemplate.getPageHeight() * 1800);
            setViewWeight(cellView, mPageTemplate.mListImageFrame.get(i).height / mPageTemplate.getPageHeight() * 1800);
        }

        // Drag and text handling are rebound on every rebuild because the cell views and drag
        // layer are new objects.
        initDrag();
        initFontDrag();
    }

    /**
     * Index i is cell i in every lookup; child 0 of each of these FrameLayouts is the
     * InstagramBookImageCell and child 1 is the overlay toggled by selection. All four arrays have
     * 24 entries, matching the largest collage layout.
     */
    public static final int[] IMAGECELL_IDS = new int[] {
            R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4, R.id.image_cell5, R.id.image_cell6
            , R.id.image_cell7, R.id.image_cell8, R.id.image_cell9, R.id.image_cell10, R.id.image_cell11, R.id.image_cell12
            , R.id.image_cell13, R.id.image_cell14, R.id.image_cell15, R.id.image_cell16, R.id.image_cell17, R.id.image_cell18
            , R.id.image_cell19, R.id.image_cell20, R.id.image_cell21, R.id.image_cell22, R.id.image_cell23, R.id.image_cell24
    } ;

    /**
     * Views whose weight is the frame's x share of the page width.
     */
    public static final int[] IMAGECELL_LEFT_IDS = new int[] {
            R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4, R.id.imgLeft5, R.id.imgLeft6
            , R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9, R.id.imgLeft10, R.id.imgLeft11, R.id.imgLeft12
            , R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16, R.id.imgLeft17, R.id.imgLeft18
            , R.id.imgLeft19, R.id.imgLeft20, R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23, R.id.imgLeft24
    } ;

    /**
     * Views whose weight is the frame's y share of the page height.
     */
    public static final int[] IMAGECELL_TOP_IDS = new int[] {
            R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4, R.id.imgTop5, R.id.imgTop6
            , R.id.imgTop7, R.id.imgTop8, R.id.imgTop9, R.id.imgTop10, R.id.imgTop11, R.id.imgTop12
            , R.id.imgTop13, R.id.imgTop14, R.id.imgTop15, R.id.imgTop16, R.id.imgTop17, R.id.imgTop18
            , R.id.imgTop19, R.id.imgTop20, R.id.imgTop21, R.id.imgTop22, R.id.imgTop23, R.id.imgTop24
    } ;

    /**
     * Views whose weight is the frame's width share of the page width.
     */
    public static final int[] IMAGECELL_RIGHT_IDS = new int[] {
            R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4, R.id.layoutRight5, R.id.layoutRight6
            , R.id.layoutRight7, R.id.layoutRight8, R.id.layoutRight9, R.id.layoutRight10, R.id.layoutRight11, R.id.layoutRight12
            , R.id.layoutRight13, R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16, R.id.layoutRight17, R.id.layoutRight18
            , R.id.layoutRight19, R.id.layoutRight20, R.id.layoutRight21, R.id.layoutRight22, R.id.layoutRight23, R.id.layoutRight24
    } ;

    /**
     * Set only by the five-argument constructor; used for inflation, intents, resources and
     * toasts.
     */
    Context mContext;
    /**
     * Index of this page's template in InstagramBookCurlActivity.mPageListTemplate.
     */
    private int pageNum;
    private RelativeLayout layout;
    /**
     * Supplies the cover type, which selects the insets and shadow, and the theme name used by the
     * resource downloader.
     */
    InstagramBook mCurPhotoBook;
    /**
     * Replaced on each invalidate(); its frames are in template units and are changed in place by
     * the move and resize methods.
     */
    public InstagramBookPageTemplate mPageTemplate;
    /**
     * The same view as layout, returned from onCreateView.
     */
    public View mRecyclelayout;
    public FrameLayout mCapturedImageLayout;
    private RelativeLayout lyBg, lyContainer;
    LinearLayout btnChangePhoto, btnRotate1,btnRotate2,btnZoomIn,btnZoomOut,btnInit, capturedLayoutBase, btnEditFrame, btnEditPhoto,
            lyControlBar, lyFrameBar, btnRect, btnRect2, btnRect4, btnEllips, btnEllips3, borderContainer;
    RelativeLayout btnRect3, btnEllips2;
    ImageView imvBg, imvIcon, imvPageEffect;
    public ImageView imvResizeBorder;
    /**
     * Draws the page's static parts in order: background, shadow, icons into iconBitmap, then text
     * frames, either painted into iconBitmap or added as movable entities to m_viewMulti. The
     * background and each icon are read from INSTAGRAM_DOWNLOAD_DIR, and when a file is missing
     * the theme resources are downloaded and the file is read again. Requires iconBitmap and scale
     * from invalidate.
     */
    public void setBackGroundImage() {

        try {
            String fname = String.format("background/%s", mPageTemplate.getBackgroundImageName());

            bgDrawable = null;

            try{
                // The stream is opened only to test whether the file exists; a
                // FileNotFoundException is what triggers the download.
                FileInputStream bgStream = new FileInputStream(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + fname);
                bgStream.close();
                Bitmap tmpBitmap = GlobalFunction.loadImageFromFile(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + fname, (int)mOrgWidth, (int)mOrgHeight);
                bgDrawable = new BitmapDrawable(tmpBitmap);
            }catch(FileNotFoundException e)
            {
                InstagramBookPageImageDownload mDownloader = new InstagramBookPageImageDownload(mContext, mCurPhotoBook.m_sThemeName, mPageTemplate.getXmlUrl());
                mDownloader.downloadResource(getActivity());
                Bitmap tmpBitmap = GlobalFunction.loadImageFromFile(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + fname, (int)mOrgWidth, (int)mOrgHeight);
                bgDrawable = new BitmapDrawable(tmpBitmap);
            }

            // If anything in the background step throws, the outer catch leaves the background
            // empty and drawing continues with the shadow.
            if(bgDrawable != null)
            {
                bgDrawable.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
                imvBg.setImageDrawable(bgDrawable);
            }

        } catch (Exception e) {
        }

        mShadowBitmap = getShadowBitmap();

        if(mShadowBitmap != null) imvPageEffect.setImageBitmap(mShadowBitmap);

        Canvas canvasIcon = new Canvas(iconBitmap);
        Drawable iconDrawable = null;

        for (InstagramBookPageTemplate.IconFrame icon : mPageTemplate.mListIconFrame) {

            try {

                // Icon coordinates are in template units and are multiplied by scale to get
                // pixels; an icon at x 10 with width 20 and scale 5 covers 50 to 150.
                int i_x = (int)(icon.x * scale);
                int i_y = (int)(icon.y * scale);
                int i_right = (int)((icon.x + icon.width) * scale);
                int i_bottom = (int)((icon.y + icon.height) * scale);

                try {

                    FileInputStream iconStream = new FileInputStream(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "icon/" + icon.filename);
                    iconDrawable = new BitmapDrawable(iconStream);
                    iconStream.close();
                } catch (FileNotFoundException e) {

                    InstagramBookPageImageDownload mDownloader = new InstagramBookPageImageDownload(mContext, mCurPhotoBook.m_sThemeName, mPageTemplate.getXmlUrl());
                    mDownloader.downloadResource(getActivity());
                    FileInputStream iconStream = new FileInputStream(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + "icon/" + icon.filename);
                    iconDrawable = new BitmapDrawable(iconStream);
                    iconStream.close();
                }
                catch (java.lang.OutOfMemoryError e)
                {
                    e.printStackTrace();
                }

                // Each icon runs inside its own try, so a failing icon is logged by file name and
                // the remaining icons are still drawn.
                iconDrawable.setBounds(i_x, i_y, i_right, i_bottom);
                iconDrawable.draw(canvasIcon);
                // The icon's pixels are now in iconBitmap, so its own bitmap is recycled at once.
                if (((BitmapDrawable) iconDrawable).getBitmap() != null)
                    ((BitmapDrawable) iconDrawable).getBitmap().recycle();
            } catch (Exception e) {
                Log.e("Load icon error", "s_" + icon.filename);
                e.printStackTrace();
            }
        }

        // Text entities are rebuilt from scratch on every rebuild.
        m_viewMulti.m_vtImageEntities.clear();

        for (int t = 0; t < mPageTemplate.mListTextFrame.size(); t++) {
            InstagramBookPageTemplate.TextFrame txtFrame = mPageTemplate.mListTextFrame.get(t);

            // Text frames of kind 10, 3 or 4 are neither drawn nor added here.
            if (txtFrame.mTextKind == 10 || txtFrame.mTextKind == 3
                    || txtFrame.mTextKind == 4)
                continue;

            float frameWidth = txtFrame.width;
            float frameHeight = txtFrame.height;
            float frameX = txtFrame.x;
            float frameY = txtFrame.y;

            String text = txtFrame.text;
            int txtSize = txtFrame.mFontSize;
            int fontR = txtFrame.colorR;
            int fontG = txtFrame.colorG;
            int fontB = txtFrame.colorB;
            String fontStyle = txtFrame.mFontStyle;
            String fontName = txtFrame.mFontName;
            Paint.Align textAlign = txtFrame.mTextAlign;

            // For text types other than 6 and 11 the frame is clamped in place in the template, so
            // the limits persist: width at most half the page minus the first image frame's width
            // minus 40, x between that image width plus 20 and the centre line minus 20 on the
            // left, or between centre plus 20 and page width minus 20 on the right, and y within
            // 20 of the top and bottom. With page width 400 and a first image width of 100, the
            // width is capped at 60. Needs at least one image frame.
            if (txtFrame.mTextType != 6 && txtFrame.mTextType != 11) {

                float txtCenterX = txtFrame.x + frameWidth / 2; // 텍스트 가운데 좌표
                float txtCenterY = txtFrame.y;
                float centerX = mPageTemplate.getPageWidth() / 2;
                float centerY = mPageTemplate.getPageHeight();
                float leftMarginWidth = mPageTemplate.mListImageFrame.get(0).width;
                float cellWidth = centerX - leftMarginWidth - 40;

                if (frameWidth > cellWidth)
                    frameWidth = cellWidth;

                txtFrame.width = frameWidth;

                if (txtCenterX < centerX) // 왼쪽
                {
                    if (txtFrame.x < leftMarginWidth + 20) {
                        txtFrame.x = leftMarginWidth + 20;
                    }

                    if (txtFrame.x + txtFrame.width > centerX - 20) {
                        txtFrame.x = (centerX - 20) - frameWidth;
                    }

                    frameX = txtFrame.x;
                } else {
                    if (txtFrame.x < (centerX + 20)) {
                        txtFrame.x = centerX + 20;
                    }

                    if (txtFrame.x + txtFrame.width > 2 * centerX - 20) {
                        txtFrame.x = (2 * centerX - 20) - frameWidth;
                    }

                    frameX = txtFrame.x;
                }

                if (txtFrame.y < 20) {
                    txtFrame.y = 20;
                }
                if (txtFrame.y > centerY - 20) {
                    txtFrame.y = centerY - 20;
                }

                frameY = txtFrame.y;


            }

            // nanumgothic is the default face; types 5 and 6 and every type other than 7, 8 and 11
            // use the frame's own font name.
            String fontFaceName = "nanumgothic";

            if (txtFrame.mTextType == 6 || txtFrame.mTextType == 5) {
                fontFaceName = fontName;
            } else if (txtFrame.mTextType == 7) {

                Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + txtFrame.text );

            } else if (txtFrame.mTextType == 8) {

                // Type 8 frames get the current date written into their text each time the page is
                // rebuilt.
                text = txtFrame.text = GlobalFunction.getDateString(new Date());

            } else if (txtFrame.mTextType != 11)
                fontFaceName = fontName;

            // An empty text, except for types 6 and 7, is shown as a placeholder image in the
            // editor and left out entirely in preview.
            if (text != null && (text.length() < 1 && txtFrame.mTextType != 7 && txtFrame.mTextType != 6)) {
                if (mPreview)
                    continue;

                Bitmap textImage;
                if (txtFrame.mTextKind == 10)
                    textImage = ((BitmapDrawable) (getResources().getDrawable(R.drawable.date))).getBitmap();
                else
                    textImage = ((BitmapDrawable) (getResources().getDrawable(R.drawable.text))).getBitmap();

                // The placeholder is scaled down to the frame's pixel width with its aspect kept;
                // a 200x100 image in a 30-unit frame at scale 5 becomes 150x75.
                if (textImage.getWidth() > frameWidth * scale) {
                    int targetWidth = (int) (frameWidth * scale);
                    int targetHeight = (int) (textImage.getHeight() * scale * frameWidth / textImage.getWidth());
                    textImage = Utils.getResizedBitmap(mContext, targetWidth, targetHeight, textImage, 0);
                }

                BitmapDrawable textDrawable = new BitmapDrawable(textImage);
                // The placeholder is centred on the frame centre in pixels, and t links the entity
                // to its text frame.
                m_viewMulti.addImage(getActivity(), textDrawable, false, (frameX+frameWidth/2) * scale - textImage.getWidth()/2, (frameY + frameHeight/2) * scale - textImage.getHeight()/2,  textImage.getWidth(), textImage.getHeight(), t);
                continue;
            }

            int confirmFontColor = Color.rgb(fontR, fontG, fontB);

            // The text is rendered at template-unit size and then scaled by scale into pixels.
            Bitmap textBitmap = GlobalFunction.getFontStyleTextBitmap(mContext, text, fontFaceName, fontStyle, confirmFontColor, txtSize, frameWidth, frameHeight, textAlign);
            textBitmap = Utils.getResizedBitmap(mContext, (int)(textBitmap.getWidth() * scale), (int)(textBitmap.getHeight() * scale), textBitmap, 0);

            if(txtFrame.mVerticalAlign.equals("middle"))
            {
            }
            else if(txtFrame.mVerticalAlign.equals("bottom"))
            {
            }
            // Type 6 text is turned 90 degrees clockwise, so its bounds below swap width and
            // height around the frame centre and are shifted left by 4 template units.
            if (txtFrame.mTextType == 6)
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                Bitmap bmp = Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
                textBitmap.recycle();
                textBitmap = bmp;
            }

            Drawable textDrawable = new BitmapDrawable(textBitmap);

            if (txtFrame.mTextType == 6) {

                textDrawable.setBounds(
                        (int)((frameX+frameWidth/2 - (frameHeight/2)-4)*scale),
                        (int)((frameY+frameHeight/2-frameWidth/2)*scale),
                        (int)((frameX+frameWidth/2 + (frameHeight/2)-4)*scale),
                        (int)((frameY+frameHeight/2+frameWidth/2) * scale));
                textDrawable.draw(canvasIcon);

            }else if (txtFrame.mTextType == 11 ){


                // Types 11, 7 and 8 are painted into iconBitmap at the frame origin at the
                // bitmap's own size, so they cannot be dragged.
                textDrawable.setBounds((int)(frameX*scale), (int)((frameY)*scale + 0), (int)(frameX*scale+textBitmap.getWidth()), (int)((frameY)*scale + textBitmap.getHeight() + 0));
                textDrawable.draw(canvasIcon);

            } else if (txtFrame.mTextType == 7 || txtFrame.mTextType == 8)
            {
                textDrawable.setBounds((int)(frameX*scale), (int)((frameY)*scale + 0), (int)(frameX*scale+textBitmap.getWidth()), (int)((frameY)*scale + textBitmap.getHeight() + 0));
                textDrawable.draw(canvasIcon);
            }

            else
            {
                // All other text types become movable entities in the editor and are painted into
                // iconBitmap only in preview.
                if (mPreview)
                {
                    textDrawable.setBounds((int)(frameX*scale), (int)((frameY)*scale + 0), (int)(frameX*scale+textBitmap.getWidth()), (int)((frameY)*scale + textBitmap.getHeight() + 0));
                    textDrawable.draw(canvasIcon);
                }
                else
                {
                    m_viewMulti.addImage(getActivity(), textDrawable, false, frameX*scale, frameY*scale+0, textBitmap.getWidth(), textBitmap.getHeight(), t);
                }
            }
        }

        // The overlay is attached only after everything has been drawn into it.
        imvIcon.setImageBitmap(iconBitmap);
    }

    /**
     * 셀의 드래그 기능을 추가
     */
    private void initDrag() {

        // The controller is created once and kept; the drag layer comes from the collage just
        // inflated, so it is looked up and linked again on each call.
        if (mDragController == null) {
            mDragController = new InstagramBookDragController(mContext);
        }

        mDragLayer = (InstagramBookDragLayer) layout.findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);
        mDragLayer.setPager(mPager);

        mDragController.setDragListener(mDragLayer);

        // The photo list is padded with nulls up to the cell count so that get(i) is valid for
        // every cell.
        int cintCnt = mPageTemplate.mListImageFrame.size();
        int imgCnt = mPageTemplate.mPhotoList.size();

        for (int i = 0; i < cintCnt; i++) {
            FrameLayout collage = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
            InstagramBookImageCell cell = (InstagramBookImageCell)collage.getChildAt(0);

            cell.setDragController(mDragController);
            cell.setViewPager(mPager);

            if (i >= imgCnt) {
                mPageTemplate.mPhotoList.add(null);
            }

            // A cell with a photo loads it with its frame; a cell without one gets the blank
            // drawable on white and is marked isNoImage.
            if (mPageTemplate.mPhotoList.get(i) != null) {
                cell.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));
            } else {
                Drawable bgDrawable = mContext.getResources().getDrawable(R.drawable.blank);

                cell.setBackgroundColor(Color.WHITE);
                cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.setImageDrawable(bgDrawable);
                cell.isNoImage = true;
            }
            // Moves the selection onto the new cell view that has the same index as the old
            // selected view, resetting the old view's editState; the new view's tag is set only
            // afterwards.
            if(mSelImageCell != null && (Integer)mSelImageCell.getTag() == i)
            {
                mSelImageCell.editState = 0;
                mSelImageCell = cell;
            }
            cell.setTag(i);
            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    InstagramBookImageCell mPhotoFrame = (InstagramBookImageCell)view;

                    // Only cells without an image react to a plain click.
                    if(mPhotoFrame.isNoImage == false)
                        return;

                        // The title depends on mPageType: 1, 2 and 3 select cover, prologue and
                        // epilogue photo titles, and any other type keeps the inner-page title.
                        String strSelTitle = "내지 사진 선택";
                        if (mPageTemplate.mPageType == 1) {
                            strSelTitle = "커버 사진 선택";
                        } else if (mPageTemplate.mPageType == 2) {
                            strSelTitle = "프롤로그 사진 선택";
                        }else if (mPageTemplate.mPageType == 3) {
                            strSelTitle = "에필로그 사진 선택";
                        }

                        mPageTemplate.mSelImageCell = (Integer) view.getTag();
                        PhotoImageContents.selectedThumbIds.clear();

                        Intent photoSelector = new Intent(mContext, PhotoSelectMainActivity.class);
                        photoSelector.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);

                        photoSelector.putExtra("PHOTO_BOOK", mCurPhotoBook);
                        photoSelector.putExtra("TITLE", strSelTitle);
                }
            });
        }

    }

    /**
     * Gives the text view the current pager and this fragment on every rebuild.
     */
    private void initFontDrag() {

        m_viewMulti.setPager(mPager, this);
    }

    /**
     * Returns the page shadow, or null when it cannot be loaded. A cover page (mPageType 1) scales
     * a bundled resource to the container size, choosing the resource by mCoverType; other pages
     * load a theme-specific file named after the first template's theme when the book's cover type
     * is 1, and otherwise decode a bundled resource.
     */
    public Bitmap getShadowBitmap() {

        Bitmap shadowBitmap = null;
        if (mPageTemplate.mPageType == 1) {
            if (mPageTemplate.mCoverType == 1)
                shadowBitmap = Utils.zoomBitmapFromResource(getActivity(), R.drawable.photobook_cover_shadow, ctnWidth, ctnHeight);
            else
                shadowBitmap = Utils.zoomBitmapFromResource(getActivity(), R.drawable.photobook_cover_88_shadow, ctnWidth, ctnHeight);

        } else {

            if (mCurPhotoBook.m_nCoverType == 1) {
                String imgpath = String.format("shadow/instabook_paper_86_shadow_app%s.png",  InstagramBookCurlActivity.mPageListTemplate.get(0).mThemeName);
                try
                {
                    FileInputStream shadowStream = new FileInputStream(GlobalConst.INSTAGRAM_DOWNLOAD_DIR + imgpath);
                    shadowBitmap = ((BitmapDrawable)new BitmapDrawable(shadowStream)).getBitmap();
                    shadowStream.close();

                }catch(IOException e)
                {
                    e.printStackTrace();
                }

            } else {

                try {
                    shadowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photobook_paper_shadow);
                }catch(java.lang.OutOfMemoryError e) //사용메모리가 부족하여 예외처리처리 추가
                {
                }

            }
        }

        return shadowBitmap;
    }

    /**
     * The locals shadow the ctnWidth and ctnHeight fields, so the plain names are the page size
     * and the this. fields receive the container size. Insets are proportional to the page size;
     * with cover type 1 on an inner page 844 wide and 427 high, ctnLeft is 23 and ctnTop 14,
     * ctnRight 867 and ctnBottom 441, and the container becomes 890.5 by 455.
     */
    public void getContainerSize() {

        float ctnWidth = mPageTemplate.getPageWidth();
        float ctnHeight = mPageTemplate.getPageHeight();

        // The cover page is checked first by its own mCoverType; inner pages use the book's
        // m_nCoverType, where types 1 and 3 get the same insets and every other type shares the
        // third branch.
        if (mPageTemplate.mPageType == 1) {

            if (mPageTemplate.mCoverType == 1) {
                ctnLeft = 2 * (ctnWidth / 597);
                ctnTop = 2 * (ctnHeight / 417);
                ctnRight = ctnWidth + ctnLeft;
                ctnBottom = ctnHeight + ctnTop;
                this.ctnWidth = ctnRight + 1 * (ctnWidth / 597);
                this.ctnHeight = ctnBottom + 6 * (ctnHeight / 417);
            } else {
                ctnLeft = 2 * (ctnWidth / 597);
                ctnTop = 0;
                ctnRight = ctnWidth + ctnLeft;
                ctnBottom = ctnHeight + ctnTop;
                this.ctnWidth = ctnRight + 1 * (ctnWidth / 804);
                this.ctnHeight = ctnBottom + 3 * (ctnHeight / 458);
            }
        } else if (mCurPhotoBook.m_nCoverType == 1) {

            ctnLeft = 23 * (ctnWidth / 844);
            ctnTop = 14 * (ctnHeight / 427);
            ctnRight = ctnWidth + ctnLeft;
            ctnBottom = ctnHeight + ctnTop;
            this.ctnWidth = ctnRight + 23.5f * (ctnWidth / 844);
            this.ctnHeight = ctnBottom + ctnTop;
        } else if (mCurPhotoBook.m_nCoverType != 3) {
            ctnLeft = 2 * (ctnWidth / 597);
            ctnTop = 2 * (ctnHeight / 417);
            ctnRight = ctnWidth + ctnLeft;
            ctnBottom = ctnHeight + ctnTop;
            this.ctnWidth = ctnRight + 1 * (ctnWidth / 597);
            this.ctnHeight = ctnBottom + 6 * (ctnHeight / 417);
        } else if (mCurPhotoBook.m_nCoverType == 3) {

            ctnLeft = 23 * (ctnWidth / 844);
            ctnTop = 14 * (ctnHeight / 427);
            ctnRight = ctnWidth + ctnLeft;
            ctnBottom = ctnHeight + ctnTop;
            this.ctnWidth = ctnRight + 23.5f * (ctnWidth / 844);
            this.ctnHeight = ctnBottom + ctnTop;
        }
    }

    /**
     * The selected cell view; replaced by initDrag with the matching new view after every rebuild.
     */
    InstagramBookImageCell mSelImageCell = null;
    Drawable bgDrawable; // 배경 이미지
    /**
     * Page-sized overlay for icons and fixed text, recreated by each invalidate() and recycled by
     * recycleView.
     */
    Bitmap iconBitmap;
    /**
     * scale converts template units to pixels; containerWidth and containerHeight hold the first
     * measured size of lyContainer.
     */
    float scale = 1, containerWidth = 0, containerHeight = 0;

    /**
     * Toggles the selection: a tap on the selected cell deselects it and hides all editing
     * controls, and a tap on another cell moves the selection there in photo-edit mode. Ignored in
     * preview and for cells showing the empty image path.
     */
    public void showSelImage(InstagramBookImageCell _selImageCell) {

        if (mPreview) return;
        if(_selImageCell.photoFrameFile.m_strFilePath.equals(GlobalConst.EMPTY_IMAGE_PATH)) return;

        if(mSelImageCell == null)
        {
            mSelImageCell = _selImageCell;
            ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
            ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
            lyControlBar.setVisibility(View.VISIBLE);
            mSelImageCell.editState = 1;
        }
        else
        {
            ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
            lyControlBar.setVisibility(View.GONE);

            if(mSelImageCell.equals(_selImageCell) == true)
            {
                mSelImageCell.editState = 0;
                mSelImageCell = null;
                lyControlBar.setVisibility(View.GONE);
                lyFrameBar.setVisibility(View.GONE);
                imvResizeBorder.setVisibility(View.GONE);
            }
            else
            {
                mSelImageCell.editState = 0;
                mSelImageCell = _selImageCell;
                lyFrameBar.setVisibility(View.GONE);
                imvResizeBorder.setVisibility(View.GONE);
                ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                lyControlBar.setVisibility(View.VISIBLE);
                mSelImageCell.editState = 1;
            }
        }
    }

    /**
     * Selects the given cell in photo-edit mode unconditionally, clearing any previous selection
     * first; unlike showSelImage it checks neither preview nor the empty image path.
     */
    public void selectImageCell(InstagramBookImageCell _selImageCell)
    {
        if(mSelImageCell != null)
        {
            ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
            lyControlBar.setVisibility(View.GONE);
            lyFrameBar.setVisibility(View.GONE);
            imvResizeBorder.setVisibility(View.GONE);
            mSelImageCell.editState = 0;
        }

        mSelImageCell = _selImageCell;
        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        lyControlBar.setVisibility(View.VISIBLE);
        mSelImageCell.editState = 1;
    }

    public void InputTextFont(int index)
    {

    }

    /**
     * A null or zero-length text counts as empty; the first such check clears the shared
     * inputFlag, and nothing here sets it back.
     */
    public boolean isEmptyText(int index)
    {
        if (mPageTemplate.mListTextFrame.get(index).text == null || mPageTemplate.mListTextFrame.get(index).text.length() < 1)
        {
            Log.w("isEmptyText", "" + index);
            if( inputFlag) {
                inputFlag = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Moves a text frame by a pixel delta divided by scale, so 50 px at scale 5 moves it 10 units,
     * then keeps the whole frame inside its half-page, chosen by the centre before the move. Type
     * 6 frames are not moved, only redrawn.
     */
    public void moveText(float deltaX, float deltaY, int index)
    {

        InstagramBookPageTemplate.TextFrame txtFrame = mPageTemplate.mListTextFrame.get(index);
        float pageCenterX = mPageTemplate.getPageWidth() / 2;
        float pageHeight = mPageTemplate.getPageHeight();

        if (txtFrame.mTextType == 6) {
            invalidate();
            return;
        }

        float scale = this.scale;
        float centerX = txtFrame.x + txtFrame.width/2; // 텍스트 가운데 좌표
        float centerY = txtFrame.y + txtFrame.height/2;

        txtFrame.x = txtFrame.x + deltaX/scale;
        txtFrame.y = txtFrame.y + deltaY/scale;

        // For most text types the rebuild below runs setBackGroundImage's tighter clamp with
        // 20-unit margins, so the final position may differ from the bounds applied here.
        if(centerX < pageCenterX) // 왼쪽
        {
            if(txtFrame.x < 0)
                txtFrame.x = 0;

            if(txtFrame.y < 0)
                txtFrame.y = 0;

            if(txtFrame.x + txtFrame.width > pageCenterX)
            {
                txtFrame.x = txtFrame.x - ((txtFrame.x + txtFrame.width) - pageCenterX);
            }

            if(txtFrame.y + txtFrame.height > pageHeight)
            {
                txtFrame.y = txtFrame.y - ((txtFrame.y + txtFrame.height) - pageHeight);
            }
        }
        else  // 오른쪽
        {
            if(txtFrame.x < pageCenterX)
                txtFrame.x = pageCenterX;

            if(txtFrame.y < 0)
                txtFrame.y = 0;

            if(txtFrame.x + txtFrame.width > pageCenterX * 2)
            {
                txtFrame.x = txtFrame.x - ((txtFrame.x + txtFrame.width) - pageCenterX * 2);
            }

            if(txtFrame.y + txtFrame.height > pageHeight)
            {
                txtFrame.y = txtFrame.y - ((txtFrame.y + txtFrame.height) - pageHeight);
            }
        }
        // The text is moved in the template only; invalidate() redraws it at its new place.
        invalidate();
    }

    public void editText(int idx)
    {

    }

    public void inputText(int idx)
    {

    }

}
