/*
 * Renders one page of an output product inside a ViewPager: a background image, decorative icons
 * drawn into two overlay bitmaps (a low layer and a high layer), a cut-line frame, and a set of
 * draggable photo cells placed from the page template's image frames. onCreateView inflates the
 * page and posts a delayed message, and the handler calls invalidate. invalidate releases the
 * previous bitmaps, reads the template for pageNum from OutputEditActivity.mPageListTemplate and
 * sizes the containers, retrying every 100 ms until they are measured. It then runs
 * setBackGroundImage, changeCollageLayout (which ends in initDrag) and setCutLineImage, in that
 * order. Drag callbacks (ImageCellMove, ImageCellResize) edit the frames in page units and call
 * invalidate to rebuild the whole page, and the selection carries across rebuilds through
 * mSelImageCell and mEditState.
 */
package fenralix.app.output;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.drag.OutputDragController;
import fenralix.app.drag.OutputDragLayer;
import fenralix.app.drag.OutputImageCell;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;

public class OutputPageFragment extends Fragment {
	public OutputPageTemplate	mPageTemplate;	

	/**
	 * Cell container ids, where index i matches image frame i and photo i. There are 50 entries,
	 * matching the largest layout count changeCollageLayout handles, so a larger index would go
	 * past the array.
	 */
	public static final int IMAGECELL_IDS[] = { R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4,
			R.id.image_cell5, R.id.image_cell6, R.id.image_cell7, R.id.image_cell8, R.id.image_cell9, R.id.image_cell10,
			R.id.image_cell11, R.id.image_cell12, R.id.image_cell13, R.id.image_cell14, R.id.image_cell15,
			R.id.image_cell16, R.id.image_cell17, R.id.image_cell18, R.id.image_cell19, R.id.image_cell20,
			R.id.image_cell21, R.id.image_cell22, R.id.image_cell23, R.id.image_cell24, R.id.image_cell25,
			R.id.image_cell26, R.id.image_cell27, R.id.image_cell28, R.id.image_cell29, R.id.image_cell30,
			R.id.image_cell31, R.id.image_cell32, R.id.image_cell33, R.id.image_cell34, R.id.image_cell35,
			R.id.image_cell36, R.id.image_cell37, R.id.image_cell38, R.id.image_cell39, R.id.image_cell40,
			R.id.image_cell41, R.id.image_cell42, R.id.image_cell43, R.id.image_cell44, R.id.image_cell45,
			R.id.image_cell46, R.id.image_cell47, R.id.image_cell48, R.id.image_cell49, R.id.image_cell50};

	/**
	 * Spacer ids whose layout weight changeCollageLayout derives from frame i's x position.
	 */
	public static final int IMAGECELL_LEFT_IDS[] = { R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4,
			R.id.imgLeft5, R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9, R.id.imgLeft10, R.id.imgLeft11,
			R.id.imgLeft12, R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16, R.id.imgLeft17,
			R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20, R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23,
			R.id.imgLeft24, R.id.imgLeft25, R.id.imgLeft26, R.id.imgLeft27, R.id.imgLeft28, R.id.imgLeft29,
			R.id.imgLeft30, R.id.imgLeft31, R.id.imgLeft32, R.id.imgLeft33, R.id.imgLeft34, R.id.imgLeft35,
			R.id.imgLeft36, R.id.imgLeft37, R.id.imgLeft38, R.id.imgLeft39, R.id.imgLeft40, R.id.imgLeft41,
			R.id.imgLeft42, R.id.imgLeft43, R.id.imgLeft44, R.id.imgLeft45, R.id.imgLeft46, R.id.imgLeft47,
			R.id.imgLeft48, R.id.imgLeft49, R.id.imgLeft50};

	/**
	 * Ids whose layout weight changeCollageLayout sets from frame i's width share of the page.
	 */
	public static final int IMAGECELL_RIGHT_IDS[] = { R.id.layoutRight1, R.id.layoutRight2,
			R.id.layoutRight3, R.id.layoutRight4, R.id.layoutRight5,
			R.id.layoutRight6, R.id.layoutRight7, R.id.layoutRight8, R.id.layoutRight9,
			R.id.layoutRight10, R.id.layoutRight11, R.id.layoutRight12, R.id.layoutRight13,
			R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16, R.id.layoutRight17,
			R.id.layoutRight18, R.id.layoutRight19, R.id.layoutRight20, R.id.layoutRight21,
			R.id.layoutRight22, R.id.layoutRight23, R.id.layoutRight24, R.id.layoutRight25,
			R.id.layoutRight26, R.id.layoutRight27, R.id.layoutRight28, R.id.layoutRight29,
			R.id.layoutRight30, R.id.layoutRight31, R.id.layoutRight32, R.id.layoutRight33,
			R.id.layoutRight34, R.id.layoutRight35, R.id.layoutRight36, R.id.layoutRight37,
			R.id.layoutRight38, R.id.layoutRight39, R.id.layoutRight40, R.id.layoutRight41,
			R.id.layoutRight42, R.id.layoutRight43, R.id.layoutRight44, R.id.layoutRight45,
			R.id.layoutRight46, R.id.layoutRight47, R.id.layoutRight48, R.id.layoutRight49,
			R.id.layoutRight50};

	/**
	 * Spacer ids whose layout weight changeCollageLayout derives from frame i's y position.
	 */
	public static final int IMAGECELL_TOP_IDS[] = { R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4,
			R.id.imgTop5, R.id.imgTop6, R.id.imgTop7, R.id.imgTop8, R.id.imgTop9, R.id.imgTop10, R.id.imgTop11,
			R.id.imgTop12, R.id.imgTop13, R.id.imgTop14, R.id.imgTop15, R.id.imgTop16, R.id.imgTop17, R.id.imgTop18,
			R.id.imgTop19, R.id.imgTop20, R.id.imgTop21, R.id.imgTop22, R.id.imgTop23, R.id.imgTop24, R.id.imgTop25,
			R.id.imgTop26, R.id.imgTop27, R.id.imgTop28, R.id.imgTop29, R.id.imgTop30, R.id.imgTop31, R.id.imgTop32,
			R.id.imgTop33, R.id.imgTop34, R.id.imgTop35, R.id.imgTop36, R.id.imgTop37, R.id.imgTop38, R.id.imgTop39,
			R.id.imgTop40, R.id.imgTop41, R.id.imgTop42, R.id.imgTop43, R.id.imgTop44, R.id.imgTop45, R.id.imgTop46,
			R.id.imgTop47, R.id.imgTop48, R.id.imgTop49, R.id.imgTop50};

	/**
	 * Root of the inflated page; every cell, drag layer and container lookup goes through it.
	 */
	private RelativeLayout		layout;

	private RelativeLayout		lyContainer;
	private RelativeLayout		lyPageEffect;
	private RelativeLayout		lyBg;

	// 添加cutline内框
	LinearLayout capturedLayoutBase;
	// 添加背景图
	ImageView					imvBg;
	// 添加边界图
	ImageView					imvPageEffect;

	Bitmap						mShadowBitmap		= null;

	/**
	 * bgDrawable wraps bgBitmap, so recycleView reaches the same background pixels through both
	 * fields.
	 */
	Drawable					bgDrawable;
	Bitmap						bgBitmap;

	Bitmap	borderBitmap			= null;
	

	/**
	 * iconBitmap receives the high decorations and iconBitmap_low the background icons and low
	 * decorations. Both are sized to the photo area's layout params in invalidate and shown by
	 * imvIcon and imvIcon_low.
	 */
	Bitmap						iconBitmap;
	Bitmap						iconBitmap_low;
	ImageView					imvIcon;
	ImageView					imvIcon_low;

	// 资源图片绘制区控件
	LinearLayout			borderContainer;
	// 显示区控件
	public FrameLayout			mCapturedImageLayout;

	/**
	 * Pending edit state: move and resize set it to 2, and the end of invalidate hands it to the
	 * selected cell and resets it to 0. Cells themselves use 0 for idle and 1 for selected.
	 */
	int							mEditState			= 0;
	float						frameScale			= 1;

	public ImageView			imvResizeBorder;
	/**
	 * Page-unit gap that a frame in the right half must keep after the first page width pw.
	 */
	private float OFFSET_COVERHEADER = 12;
	/**
	 * Smallest width or height, in page units, that a resize may leave a frame with.
	 */
	private float	OFFSET_IMAGE			= 15;

	/**
	 * Set only by the four-argument constructor, and used for inflating layouts, reading resources
	 * and building intents.
	 */
	Context						mContext;
	/**
	 * Index into OutputEditActivity.mPageListTemplate; invalidate clamps it when the list has
	 * become shorter.
	 */
	private int pageNum;
	OutputInfo mCurOutput;
	// PAGER 控件
	private	ViewPager			mPager;

	/**
	 * Leaves the context, page number, output info and pager at their defaults.
	 */
	public OutputPageFragment() {}

	/**
	 * Clears any selection and keeps the context, page index, product description and the pager
	 * that cells and the drag layer need for gesture handling.
	 */
	public OutputPageFragment(Context c, int _pageNum, OutputInfo curOutput, ViewPager pager) {
		mSelImageCell = null;
		mContext = c;
		pageNum = _pageNum;
		mCurOutput = curOutput;
		mPager = pager;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Public reference to the same root view as layout.
	 */
	public View mRecyclelayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.output_edit_page, container, false);

		lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
		imvBg = (ImageView) layout.findViewById(R.id.imvBg);
		imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
		mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);

		lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
		lyPageEffect = (RelativeLayout) layout.findViewById(R.id.lyPageEffect);
		imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);
		imvIcon_low = (ImageView) layout.findViewById(R.id.imvIcon_low);
		capturedLayoutBase = (LinearLayout) layout.findViewById(R.id.captured_layout_base);

		// The views have no size until the first layout pass, so the first invalidate is delayed,
		// and invalidate keeps re-posting itself until the sizes are known.
		mhandler.sendEmptyMessageDelayed(0, 100);
		mRecyclelayout = layout;
		return layout;
	}

	/**
	 * Resizes one frame by a drag on one of its edges: resizeMode 1 is the left edge, 2 the top, 3
	 * the right and 4 the bottom. The screen delta is converted to page units by the frame's width
	 * divided by the cell's pixel width, and both dx and dy use that same ratio. For example, a
	 * frame 300 units wide in a cell 150 px wide gives a ratio of 2, so a 10 px drag becomes 20
	 * units. The frame's center before the edit decides whether it is clamped to the left half [0,
	 * pw] or the right half [pw + OFFSET_COVERHEADER, 2 pw].
	 */
	public void ImageCellResize(OutputImageCell imgc, float dx, float dy, int resizeMode) {
		int imageIndex = 0;
		imageIndex = (Integer) (imgc.getTag());
		OutputPageTemplate.ImageFrame curImageFrame = mPageTemplate.mListImageFrame.get(imageIndex);
		float pw = mPageTemplate.getPageWidth();
		float ph = mPageTemplate.getPageHeight();
		// 比率を合わせる
		float cvtRate = curImageFrame.width / imgc.getWidth();

		dx = cvtRate * dx;
		dy = cvtRate * dy;

		// lx is the frame's horizontal center before the change; a center below pw puts the frame
		// in the left half.
		float lx = curImageFrame.x + curImageFrame.width / 2;
		float cy = curImageFrame.y;
		float ch = curImageFrame.height;

		// Left edge: the right edge stays fixed. For example, x 100, width 50 and dx 40 would
		// leave a width of 10, below the minimum of 15, so x becomes 135 and the width 15, keeping
		// the right edge at 150.
		if (resizeMode == 1) {
			if (curImageFrame.width - dx < OFFSET_IMAGE) {
				curImageFrame.x += curImageFrame.width - OFFSET_IMAGE;
				curImageFrame.width = OFFSET_IMAGE;
			} else {
				curImageFrame.x = curImageFrame.x + dx;
				curImageFrame.width = curImageFrame.width - dx;
				// Pulling past the half's left bound shrinks the width by the overshoot and pins x
				// to the bound, so the right edge does not move.
				if (lx < pw) {
					if (curImageFrame.x < 0) {
						curImageFrame.width += curImageFrame.x;
						curImageFrame.x = 0;
					}
				} else {
					if (curImageFrame.x < pw + OFFSET_COVERHEADER) {
						curImageFrame.width += curImageFrame.x - pw - OFFSET_COVERHEADER;
						curImageFrame.x = pw + OFFSET_COVERHEADER;
					}
				}
			}
		}

		else if (resizeMode == 2) {

			// Top edge: dy is limited so y stays at 0 or more and the height stays at OFFSET_IMAGE
			// or more. For example, y 5 and dy -10 become dy -5, giving y 0 and a height 5 units
			// larger.
			if ((curImageFrame.y + dy) < 0) {
				dy = curImageFrame.y * -1;
			} else if ((curImageFrame.y + dy) > (curImageFrame.y + curImageFrame.height - OFFSET_IMAGE)) {
				dy = curImageFrame.height - OFFSET_IMAGE;
			}
			curImageFrame.y = curImageFrame.y + dy;
			curImageFrame.height = curImageFrame.height - dy;

		} else if (resizeMode == 3) {

			// Right edge: the width is kept at 15 or more, and the right edge is cut back to pw or
			// 2 pw depending on the half.
			if ((curImageFrame.width + dx) < OFFSET_IMAGE) {
				curImageFrame.width = OFFSET_IMAGE;
			} else {
				curImageFrame.width += dx;

				if (lx < pw) {
					if ((curImageFrame.x + curImageFrame.width) > pw) {
						curImageFrame.width = pw - curImageFrame.x;
					}
				} else {
					// 奇数ページの場合
					if ((curImageFrame.x + curImageFrame.width) > (pw * 2)) {
						curImageFrame.width = (pw * 2) - curImageFrame.x;
					}
				}
			}

		} else if (resizeMode == 4) {
			// Bottom edge: the bottom is capped at the page height ph, and shrinking stops at the
			// minimum. For example, a height of 40 with dy -30 becomes dy -25, leaving a height of
			// 15.
			if (curImageFrame.y + curImageFrame.height + dy > ph) {
				dy = ph - (curImageFrame.y + curImageFrame.height);
			} else if (dy < 0) {
				if (Math.abs(dy) > curImageFrame.height - OFFSET_IMAGE) {
					dy = (curImageFrame.height - OFFSET_IMAGE) * -1;
				}
			}

			curImageFrame.height += dy;
		}

		// Marks the frame as edited, queues edit state 2 for the selected cell, and rebuilds the
		// page from the changed frames.
		mPageTemplate.mListImageFrame.get(imageIndex).mIsEdited = true;
		mEditState = 2;
		invalidate();
		// This runs after invalidate, so the rebuild still sees the photo entry's previous
		// mIsEdited value.
		mPageTemplate.mPhotoList.get(imageIndex).mIsEdited = false;
	}

	/**
	 * Moves a frame by a screen delta scaled by frame width divided by cell width, then pushes it
	 * back inside the half it started in. For example, with pw 500, a frame at x 420 and width 100
	 * has center 470 and so stays in the left half. A 20 px drag at ratio 1 gives x 440 and a
	 * right edge of 540, so x is pulled back by 40 to 400.
	 */
	public void ImageCellMove(OutputImageCell imgc, float dx, float dy) {

		int imageIndex = 0;
		imageIndex = (Integer) (imgc.getTag());
		OutputPageTemplate.ImageFrame curImageFrame = mPageTemplate.mListImageFrame.get(imageIndex);
		float pw = mPageTemplate.getPageWidth();
		float ph = mPageTemplate.getPageHeight();

		// 比率を合わせる
		float cvtRate = curImageFrame.width / imgc.getWidth();
		// 中点
		float lx = curImageFrame.x + curImageFrame.width / 2;
		float cy = curImageFrame.y;
		float ch = curImageFrame.height;

		// The vertical delta is scaled by the same width-based ratio as the horizontal one.
		curImageFrame.x = curImageFrame.x + dx * cvtRate;
		curImageFrame.y = curImageFrame.y + dy * cvtRate;

		// The far-edge checks run after the zero clamps, so they take precedence when a frame is
		// larger than the area it is clamped to.
		if (lx < pw) {
			if (curImageFrame.x < 0) {
				curImageFrame.x = 0;
			}

			if (curImageFrame.y < 0) {
				curImageFrame.y = 0;
			}

			if ((curImageFrame.x + curImageFrame.width) > pw) {
				curImageFrame.x -= ((curImageFrame.x + curImageFrame.width) - pw);
			}

			if ((curImageFrame.y + curImageFrame.height) > ph) {
				curImageFrame.y -= ((curImageFrame.y + curImageFrame.height) - ph);
			}
		}
		
		else {

			// 位置が全部右ページに入るようにする
			if (curImageFrame.x < (pw + OFFSET_COVERHEADER)) {
				curImageFrame.x = (pw + OFFSET_COVERHEADER);
			}

			// 上
			if (curImageFrame.y < 0) {
				curImageFrame.y = 0;
			}

			// 右
			if ((curImageFrame.x + curImageFrame.width) > (pw * 2)) {
				curImageFrame.x -= ((curImageFrame.x + curImageFrame.width) - pw * 2);
			}

			// 下
			if ((curImageFrame.y + curImageFrame.height) > ph) {
				curImageFrame.y -= ((curImageFrame.y + curImageFrame.height) - ph);
			}

		}

		// Marks the frame as edited and rebuilds the page, with edit state 2 queued for the
		// selected cell.
		mPageTemplate.mListImageFrame.get(imageIndex).mIsEdited = true;
		mEditState = 2;
		invalidate();
	}

	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable. Afterwards the caller must clear
	 * the view's image, because Android cannot draw a recycled bitmap.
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
	 * Same as the ImageView overload, but for a drawable held directly.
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
	 * Releases every bitmap this page created: the background, the cut-line view, both icon
	 * overlays and each cell's main bitmap, then asks the runtime to collect garbage. It runs at
	 * the start of each invalidate, from onDestroyView and after an OutOfMemoryError while drawing
	 * icons.
	 */
	public void recycleView() {
		RecycleUtils.recursiveRecycle(imvBg);
		recycleBitmap(imvBg);
		if (bgDrawable != null) {
			// The cast relies on setBackGroundImage being the only place that assigns bgDrawable,
			// always as a BitmapDrawable.
			if (((BitmapDrawable) bgDrawable).getBitmap() != null) {
				((BitmapDrawable) bgDrawable).getBitmap().recycle();
			}
			bgDrawable.setCallback(null);

			if (bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
		}
		// Clears the view so it does not try to draw the recycled background on its next draw.
		imvBg.setImageBitmap(null);

		RecycleUtils.recursiveRecycle(imvPageEffect);
		recycleBitmap(imvPageEffect);
		imvPageEffect.setImageBitmap(null);
		if (mShadowBitmap != null) {
			mShadowBitmap.recycle();
		}
		mShadowBitmap = null;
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

		// Before the first successful invalidate mPageTemplate is null, so the count stays 0 and
		// the cell loop is skipped.
		int imageCount = 0;
		if (mPageTemplate != null) {
			if (mPageTemplate.mListImageFrame != null) {
				imageCount = mPageTemplate.mListImageFrame.size();
			}
		}
		for (int i = 0; i < imageCount; i++) {
			FrameLayout cellLayout = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			if (cellLayout == null) {
				continue;
			}
			// In each cell container, child 0 is the OutputImageCell, child 1 the selection marker
			// and child 2 the low-resolution warning.
			OutputImageCell icell = (OutputImageCell) cellLayout.getChildAt(0);
			if (icell.mainBitmap != null) {
				icell.mainBitmap.recycle();
			}
			if (icell != null) {
				icell.setImageBitmap(null);
			}
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onDestroyView() {
		recycleView();
		// Zeroing the measured size makes the next view measure lyContainer again. mOrgWidth and
		// mOrgHeight are not reset, so a recreated view reuses the first photo-area size.
		containerWidth = 0;
		containerHeight = 0;
		super.onDestroyView();
	}

	/**
	 * Every message, whatever its content, triggers a full rebuild; it is used as the 100 ms retry
	 * while layout sizes are still 0. A Handler built without a Looper uses the looper of the
	 * thread that creates the fragment.
	 */
	private Handler				mhandler			= new Handler() {
														@Override
														public void handleMessage(Message msg) {
															invalidate();
														}
													};

	/**
	 * Screen pixels per page unit, set in invalidate and used to place icons on the overlay
	 * bitmaps.
	 */
	float						scale				= 1;
	float						containerWidth		= 0;
	float						containerHeight		= 0;

	/**
	 * Rebuilds the whole page from its template in this order: release old bitmaps, choose the
	 * template, fit the containers, create the overlays, draw the background and icons, inflate
	 * the cells and wire dragging, and set the cut line. It returns early (and re-posts a retry
	 * when sizes are 0) before any new bitmap is created.
	 */
	public void invalidate() {
		recycleView();
		// recycleView has already run, so with no templates the page is simply left empty.
		if(OutputEditActivity.mPageListTemplate == null || OutputEditActivity.mPageListTemplate.size() < 1){
			return;
		}
		// Keeps the index in range when pages have been removed; for example, 5 templates and
		// pageNum 6 gives pageNum 4.
		if(pageNum >=  OutputEditActivity.mPageListTemplate.size()){
			pageNum =  OutputEditActivity.mPageListTemplate.size() - 1 ;
		}
		mPageTemplate = OutputEditActivity.mPageListTemplate.get(pageNum);
		LinearLayout.LayoutParams lp;

		View parentContainer = layout.findViewById(R.id.captured_layout_parent);

		getContainerSize();

		// The container size is captured once and kept until onDestroyView, so later size changes
		// made here do not feed back into it.
		if (containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}
		if (containerWidth > 0) {
			lp = (LinearLayout.LayoutParams) lyContainer.getLayoutParams();
		} else {
			mhandler.sendEmptyMessageDelayed(0, 100);
			return;
		}

		LinearLayout.LayoutParams lpPageEffect = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();

		// Fits the page's aspect ratio into the container. For example, a 1000x1200 container and
		// a 500x400 page give mRatio 0.8; since 1.2 ≥ 0.8, the result is 1000x800 with scale 2.
		float mRatio = ctnHeight / ctnWidth;

		if (containerHeight / containerWidth >= mRatio) {

			lpPageEffect.width = lp.width = (int) (containerWidth);
			lpPageEffect.height = lp.height = (int) (containerWidth * mRatio);

			scale = containerWidth / ctnWidth;
		} else {
			lpPageEffect.height = lp.height = (int) (containerHeight);

			lpPageEffect.width = lp.width = (int) (containerHeight / mRatio);
			scale = containerHeight / ctnHeight;
		}

		lyContainer.setLayoutParams(lp);

		float density = mContext.getResources().getDisplayMetrics().density;

		lyPageEffect.setLayoutParams(lpPageEffect);

		// getContainerSize sets ctnLeft to 0 and ctnRight to ctnWidth, so the scaled terms cancel
		// and marginLeft and marginTop equal the photo area's current width and height.
		float marginLeft = parentContainer.getWidth() - ctnLeft * scale - (ctnWidth - ctnRight) * scale;

		float marginTop = parentContainer.getHeight() - ctnTop * scale - (ctnHeight - ctnBottom) * scale;

		if (marginLeft > 0) {

			// The first positive measurement is stored and reused on every later call, so the
			// later layout-param changes do not alter the size used for fitting.
			if (mOrgWidth == 0) {
				mOrgWidth = marginLeft;
				mOrgHeight = marginTop;
			} else {
				marginLeft = mOrgWidth;
				marginTop = mOrgHeight;
			}
			LinearLayout.LayoutParams pclp = (LinearLayout.LayoutParams) parentContainer.getLayoutParams();

			float bookRatio = 0;
			bookRatio = mPageTemplate.getPageHeight() / mPageTemplate.getPageWidth();

			// Fits the page ratio into the stored size. For example, 800x700 with bookRatio 0.8
			// gives 700/800 = 0.875 ≥ 0.8, so the area becomes 800x640.
			if (marginTop / marginLeft >= bookRatio) {
				pclp.width = (int) (marginLeft);
				pclp.height = (int) (marginLeft * bookRatio);
			} else {
				pclp.height = (int) (marginTop);
				pclp.width = (int) (marginTop / bookRatio);
			}
			parentContainer.setLayoutParams(pclp);

		} else {
			mhandler.sendEmptyMessageDelayed(0, 100);
			return;
		}

		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		LinearLayout.LayoutParams lpShadow = (LinearLayout.LayoutParams) parentContainer.getLayoutParams();

		// The overlays take the integer layout size just assigned to the photo area, so icon
		// coordinates times scale land in the same pixel space.
		iconBitmap = Bitmap.createBitmap(lpShadow.width, lpShadow.height, config);
		iconBitmap_low = Bitmap.createBitmap(lpShadow.width,
				lpShadow.height, config);
				// The overlays must exist before setBackGroundImage draws into them, and the cells
				// must be inflated before initDrag wires them, which is why this order is kept.
				setBackGroundImage();
				changeCollageLayout();
				setCutLineImage();
		
				// initDrag has already swapped mSelImageCell for the newly inflated cell with the
				// same index, so the pending edit state goes to the live cell.
				if (mSelImageCell != null) {
					mSelImageCell.editState = mEditState;
					mEditState = 0;
				}
	}

	/**
	 * Currently selected cell, or null. It is replaced after each rebuild by the new cell with the
	 * same tag index.
	 */
	public OutputImageCell mSelImageCell	= null;

	/**
	 * Clears the selection: hides the marker in child 1 of the cell's container and drops any
	 * pending edit state.
	 */
	public void removeSel() {
		if (mSelImageCell != null) {
			mSelImageCell.editState = 0;
			mEditState = 0;
			FrameLayout cellLayoutTemp = (FrameLayout) mSelImageCell.getParent();
			cellLayoutTemp.getChildAt(1).setVisibility(View.GONE);
			mSelImageCell = null;
		}

	}

	/**
	 * Removes the drag layer left by the previous inflation, so that re-inflating does not add a
	 * second one.
	 */
	private void resetLayout() {
		int childCount = mCapturedImageLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
				mCapturedImageLayout.removeViewAt(i);
			}
		}
	}

	/**
	 * Requires the view to sit in a LinearLayout, since it casts its layout params.
	 */
	private void setViewWeight(View view, float weight) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.weight = weight;
		view.setLayoutParams(lp);
	}

	// 彩線のレイアウトを探す、あれば初期化
	private void changeCollageLayout() {
		// -999 marks a frame count outside 1 to 50; in that case no cells are inflated and
		// initDrag is not called.
		int layoutId = -999;
		
		resetLayout();
		int nCount = mPageTemplate.mListImageFrame.size();
		
		switch (nCount) {
			case 1:
				layoutId = R.layout.output_1_1;
				break;
			case 2:
				layoutId = R.layout.output_2_1;
				break;
			case 3:
				layoutId = R.layout.output_3_1;
				break;
			case 4:
				layoutId = R.layout.output_4_1;
				break;
			case 5:
				layoutId = R.layout.output_5_1;
				break;
			case 6:
				layoutId = R.layout.output_6_1;
				break;
			case 7:
				layoutId = R.layout.output_7_1;
				break;
			case 8:
				layoutId = R.layout.output_8_1;
				break;
			case 9:
				layoutId = R.layout.output_9_1;
				break;
			case 10:
				layoutId = R.layout.output_10_1;
				break;
			case 11:
				layoutId = R.layout.output_11_1;
				break;
			case 12:
				layoutId = R.layout.output_12_1;
				break;
			case 13:
				layoutId = R.layout.output_13_1;
				break;
			case 14:
				layoutId = R.layout.output_14_1;
				break;
			case 15:
				layoutId = R.layout.output_15_1;
				break;
			case 16:
				layoutId = R.layout.output_16_1;
				break;
			case 17:
				layoutId = R.layout.output_17_1;
				break;
			case 18:
				layoutId = R.layout.output_18_1;
				break;
			case 19:
				layoutId = R.layout.output_19_1;
				break;
			case 20:
				layoutId = R.layout.output_20_1;
				break;
			case 21:
				layoutId = R.layout.output_21_1;
				break;
			case 22:
				layoutId = R.layout.output_22_1;
				break;
			case 23:
				layoutId = R.layout.output_23_1;
				break;
			case 24:
				layoutId = R.layout.output_24_1;
				break;
			case 25:
				layoutId = R.layout.output_25_1;
				break;
			case 26:
				layoutId = R.layout.output_26_1;
				break;
			case 27:
				layoutId = R.layout.output_27_1;
				break;
			case 28:
				layoutId = R.layout.output_28_1;
				break;
			case 29:
				layoutId = R.layout.output_29_1;
				break;
			case 30:
				layoutId = R.layout.output_30_1;
				break;
			case 31:
				layoutId = R.layout.output_31_1;
				break;
			case 32:
				layoutId = R.layout.output_32_1;
				break;
			case 33:
				layoutId = R.layout.output_33_1;
				break;
			case 34:
				layoutId = R.layout.output_34_1;
				break;
			case 35:
				layoutId = R.layout.output_35_1;
				break;
			case 36:
				layoutId = R.layout.output_36_1;
				break;
			case 37:
				layoutId = R.layout.output_37_1;
				break;
			case 38:
				layoutId = R.layout.output_38_1;
				break;
			case 39:
				layoutId = R.layout.output_39_1;
				break;
			case 40:
				layoutId = R.layout.output_40_1;
				break;
			case 41:
				layoutId = R.layout.output_41_1;
				break;
			case 42:
				layoutId = R.layout.output_42_1;
				break;
			case 43:
				layoutId = R.layout.output_43_1;
				break;
			case 44:
				layoutId = R.layout.output_44_1;
				break;
			case 45:
				layoutId = R.layout.output_45_1;
				break;
			case 46:
				layoutId = R.layout.output_46_1;
				break;
			case 47:
				layoutId = R.layout.output_47_1;
				break;
			case 48:
				layoutId = R.layout.output_48_1;
				break;
			case 49:
				layoutId = R.layout.output_49_1;
				break;
			case 50:
				layoutId = R.layout.output_50_1;
				break;
		}
		
		// Inflating with a root attaches the layout to mCapturedImageLayout and returns that root,
		// so the id lookups below search the whole photo area.
		if (layoutId != -999) {
			View mainLayout = LayoutInflater.from(mContext).inflate(layoutId, mCapturedImageLayout);
			
			mainLayout.setVisibility(View.VISIBLE);
			// Turns page-unit frames into layout weights on a 1200-wide and 1800-tall scale. For
			// example, with pw 500, x 100 and width 200, the left weight is 1 + 240 = 241 and the
			// other is 480. With ph 600, y 150 and height 300, the top weight is 450 and the cell
			// weight 900.
			for (int i = 0; i < nCount; i++) {
				View imgLeftCell = mainLayout.findViewById(IMAGECELL_LEFT_IDS[i]);
				View ImgRightCell = mainLayout.findViewById(IMAGECELL_RIGHT_IDS[i]);
				View ImgTopCell = mainLayout.findViewById(IMAGECELL_TOP_IDS[i]);
				View ImgCell = mainLayout.findViewById(IMAGECELL_IDS[i]);
				setViewWeight(imgLeftCell, 1 + (mPageTemplate.mListImageFrame.get(i).x / mPageTemplate.getPageWidth()) * 1200);
				setViewWeight(ImgRightCell, (mPageTemplate.mListImageFrame.get(i).width / mPageTemplate.getPageWidth()) * 1200);
				setViewWeight(ImgTopCell, (mPageTemplate.mListImageFrame.get(i).y / mPageTemplate.getPageHeight()) * 1800);
				setViewWeight(ImgCell, (mPageTemplate.mListImageFrame.get(i).height / mPageTemplate.getPageHeight()) * 1800);
			}
			// Drag wiring needs the drag layer and cells that the inflation above has just
			// created.
			initDrag();
		}
	}

	/**
	 * Draws the page decorations. The background is decoded at a quarter of the stored photo-area
	 * size and stretched to full bounds, and product type 22 reads from the design folders instead
	 * of the output folders. A failure to load the background is swallowed, which leaves imvBg
	 * empty, since recycleView cleared it.
	 */
	public void setBackGroundImage() {
		try{
			String bgImageName = mPageTemplate.getBackgroundImageName();
			if(mCurOutput.m_nProductType == 22){
				bgBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_BACKGROUND_PATH + bgImageName, (int)mOrgWidth/4, (int)mOrgHeight/4);
			} else {
				bgBitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_BACKGROUND_PATH + bgImageName, (int)mOrgWidth/4, (int)mOrgHeight/4);
			}
			bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setBounds(0, 0, (int) mOrgWidth, (int) mOrgHeight);
			imvBg.setImageDrawable(bgDrawable);
		}catch(Exception ex){
		}
		// cvs draws into the low overlay, which receives background icons and "deco_low" and
		// "layout_deco_low" items; cvs2 draws into the high overlay, which receives "deco_high"
		// and "layout_deco_high" items.
		Canvas cvs = new Canvas(iconBitmap_low);
		Canvas cvs2 = new Canvas(iconBitmap);
		for (final OutputPageTemplate.IconFrame iconFrame : mPageTemplate.mListBackgroundIconFrame) {
			try {
				// Example: x 10, width 50, scale 2 gives bounds 20 to 120 and a 100 px decode, or
				// a quarter of that for background icons.
				int x = (int) (iconFrame.x * scale);
				int y = (int) (iconFrame.y * scale);
				int png_right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int png_bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				try {
					Bitmap bitmap = null;
					if(mCurOutput.m_nProductType == 22){
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename, (png_right - x)/4, (png_bottom - y)/4);
					} else {
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename, (png_right - x)/4, (png_bottom - y)/4);
					}

					// Drawing copies the pixels onto the overlay, so the decoded bitmap can be
					// recycled right after the draw.
					Drawable iconDrawable = new BitmapDrawable(bitmap);
					iconDrawable.setBounds(x, y, png_right, png_bottom);
					iconDrawable.draw(cvs);

					if (bitmap != null) {
						bitmap.recycle();
					}
					recycleBitmap(iconDrawable);
					if (((BitmapDrawable) iconDrawable).getBitmap() != null) {
						((BitmapDrawable) iconDrawable).getBitmap().recycle();
						iconDrawable.setCallback(null);
					}
				} catch (OutOfMemoryError e) {
					recycleView();
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}

		Drawable iconDrawable2 = null;
		// Low decorations from the deco list are decoded at their full on-screen size, not the
		// quarter size used for background icons.
		for (final OutputPageTemplate.IconFrame iconFrame : mPageTemplate.mListDecoIconFrame) {
			try {
				if (!(iconFrame.id.equals("deco_low") || iconFrame.id.equals("layout_deco_low"))) {
					continue;
				}
				Bitmap bitmap = null;
				int x = (int) (iconFrame.x * scale);
				int y = (int) (iconFrame.y * scale);
				int png_right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int png_bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				try {
					if(mCurOutput.m_nProductType == 22){
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					} else {
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					}
					iconDrawable2 = new BitmapDrawable(bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				iconDrawable2.setBounds(x, y, png_right, png_bottom);
				iconDrawable2.draw(cvs);
				if (((BitmapDrawable) iconDrawable2).getBitmap() != null) {
					((BitmapDrawable) iconDrawable2).getBitmap().recycle();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}

		iconDrawable2 = null;

		// The layout icon list is filtered by the same two low ids and drawn into the same low
		// overlay.
		for (final OutputPageTemplate.IconFrame iconFrame : mPageTemplate.mListLayoutIconFrame) {
			try {
				if (!(iconFrame.id.equals("layout_deco_low") || iconFrame.id.equals("deco_low"))) {
					continue;
				}
				Bitmap bitmap = null;
				int x = (int) (iconFrame.x * scale);
				int y = (int) (iconFrame.y * scale);
				int png_right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int png_bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				try {
					if(mCurOutput.m_nProductType == 22){
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					} else {
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					}
					iconDrawable2 = new BitmapDrawable(bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				iconDrawable2.setBounds(x, y, png_right, png_bottom);
				iconDrawable2.draw(cvs);
				if (((BitmapDrawable) iconDrawable2).getBitmap() != null) {
					((BitmapDrawable) iconDrawable2).getBitmap().recycle();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}

		iconDrawable2 = null;

		// High decorations go to cvs2, so imvIcon shows them on its own layer.
		for (final OutputPageTemplate.IconFrame iconFrame : mPageTemplate.mListDecoIconFrame) {
			try {
				if (!(iconFrame.id.equals("deco_high") || iconFrame.id.equals("layout_deco_high"))) {
					continue;
				}
				Bitmap bitmap = null;
				int x = (int) (iconFrame.x * scale);
				int y = (int) (iconFrame.y * scale);
				int png_right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int png_bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				try {
					if(mCurOutput.m_nProductType == 22){
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					} else {
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					}
					iconDrawable2 = new BitmapDrawable(bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				iconDrawable2.setBounds(x, y, png_right, png_bottom);
				iconDrawable2.draw(cvs2);
				if (((BitmapDrawable) iconDrawable2).getBitmap() != null) {
					((BitmapDrawable) iconDrawable2).getBitmap().recycle();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}

		iconDrawable2 = null;

		for (final OutputPageTemplate.IconFrame iconFrame : mPageTemplate.mListLayoutIconFrame) {
			try {
				if (!(iconFrame.id.equals("layout_deco_high") || iconFrame.id.equals("deco_high"))) {
					continue;
				}
				Bitmap bitmap = null;
				int x = (int) (iconFrame.x * scale);
				int y = (int) (iconFrame.y * scale);
				int png_right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int png_bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				try {
					if(mCurOutput.m_nProductType == 22){
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.DESIGNID_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					} else {
						bitmap = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_DECO_PATH + iconFrame.filename, (png_right - x), (png_bottom - y));
					}
					iconDrawable2 = new BitmapDrawable(bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				iconDrawable2.setBounds(x, y, png_right, png_bottom);
				iconDrawable2.draw(cvs2);
				if (((BitmapDrawable) iconDrawable2).getBitmap() != null) {
					((BitmapDrawable) iconDrawable2).getBitmap().recycle();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
		// Detaches the low overlay from its canvas before the bitmap is handed to the view.
		if (cvs != null) {
			cvs.setBitmap(null);
			cvs = null;
		}
		imvIcon.setImageBitmap(iconBitmap);
		imvIcon_low.setImageBitmap(iconBitmap_low);
	}

	/**
	 * Chooses the cut-line frame from the product code: slogan, poster and postcard each have
	 * their own drawable, product type 22 has a design frame, and anything else uses the slogan
	 * frame. Any exception leaves the previous cut line cleared by recycleView.
	 */
	public void setCutLineImage() {
		Drawable drCutLine = null;
		try{
			String temp = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType);
			if(temp.equals("slogan")){
				drCutLine = getResources().getDrawable(R.drawable.cutline_slogan);
			} else if(temp.equals("poster")){
				// Posters alternate by page: page 0 uses the plain frame, page 1 the barcode
				// frame, page 2 the plain one again, and so on.
				if (pageNum % 2 == 0) {
					drCutLine = getResources().getDrawable(R.drawable.cutline_poster);
				} else {
					drCutLine = getResources().getDrawable(R.drawable.cutline_poster_barcode);
				}
			} else if(temp.equals("postcard")){
				drCutLine = getResources().getDrawable(R.drawable.cutline_postcard);
			} else {
				if(mCurOutput.m_nProductType == 22){
					drCutLine = getResources().getDrawable(R.drawable.cutline_designid);
				} else {
					drCutLine = getResources().getDrawable(R.drawable.cutline_slogan);
				}
			}
			
			if (drCutLine != null) {
				drCutLine.setBounds(0, 0, (int) mOrgWidth, (int) mOrgHeight);
				imvPageEffect.setImageDrawable(drCutLine);
			}
		}catch(Exception ex){
		}
	}

	/**
	 * Connects the fresh cells to dragging and fills them. A single drag controller is kept per
	 * fragment and pointed at each newly inflated drag layer. Each cell gets its photo and a
	 * low-resolution warning, or a placeholder if it has no photo. Each cell is tagged with its
	 * index, and a tap on an empty cell opens the single-photo picker.
	 */
	private void initDrag() {
		if (mDragController == null) {
			mDragController = new OutputDragController(mContext);
		}

		mDragLayer = (OutputDragLayer) layout.findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);
		mDragLayer.setPager(mPager);
		mDragController.setDragListener(mDragLayer);
		int imageCount = mPageTemplate.mListImageFrame.size();
		int photoCount = mPageTemplate.mPhotoList.size();
		for (int i = 0; i < imageCount; i++) {
			FrameLayout cellLayout = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			OutputImageCell icell = (OutputImageCell) cellLayout.getChildAt(0);

			icell.setDragController(mDragController);
			icell.setViewPager(mPager);
			// Add により、Pageが増えてCellも増えた
			if (i >= mPageTemplate.mPhotoList.size()) {
				// Appends one null for each missing index, so photo i always lines up with frame
				// i. For example, 3 photos and 5 frames append nulls at indices 3 and 4.
				mPageTemplate.mPhotoList.add(null);
			}
			if (mPageTemplate.mPhotoList.get(i) != null) {
				icell.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));
				// The print size limit depends on the product code; for type 22 it is the design's
				// book size with "did" removed, and it also stands in for the product's own real
				// size.
				String limitPrint = "";
				boolean IsSlogen = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan");
				boolean IsPoster = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster");
				boolean IsPostcard = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard");
				
				if (IsSlogen) {
					limitPrint = GlobalFunction.getOutputRealSize(3);
				} else if (IsPoster) {
					limitPrint = GlobalFunction.getOutputRealSize(12);
				} else if (IsPostcard) {
					limitPrint = GlobalFunction.getOutputRealSize(21);
				} else if(mCurOutput.m_nProductType == 22){
					limitPrint = mCurOutput.m_Design.book_size.replaceAll("did", "");
				}

				String temp = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);
				if(mCurOutput.m_nProductType == 22){
					temp = limitPrint;
				}
				int minWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth(), mPageTemplate.getPreviewPageHeight(),
						limitPrint, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, temp);

				int minHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth(), mPageTemplate.getPreviewPageHeight(),
						limitPrint, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, temp);

				int imageWidth = mPageTemplate.mPhotoList.get(i).m_Width;
				int imageHeight = mPageTemplate.mPhotoList.get(i).m_Height;

				// 条件を満たさない場合：×印を表示する
				if (imageWidth < minWidth
						|| imageHeight < minHeight) {
					// Child 2 of the cell container is shown when the photo is below the minimum
					// pixel size in either dimension, and hidden otherwise.
					RelativeLayout specialView = (RelativeLayout) cellLayout.getChildAt(2);
					specialView.setVisibility(View.VISIBLE);
				} else {
					RelativeLayout specialView = (RelativeLayout) cellLayout.getChildAt(2);
					specialView.setVisibility(View.GONE);
				}

			} else {
				// An empty cell gets a gray background, a blank image and isNoImage, which the
				// click handler checks before opening the picker.
				Drawable bg = mContext.getResources().getDrawable(R.drawable.blank1);
				icell.setBackgroundColor(0xffb5b5b5);
				icell.setScaleType(ImageView.ScaleType.FIT_CENTER);
				icell.setImageDrawable(bg);
				icell.isNoImage = true;
			}

			// The old selected cell belongs to the previous inflation; its tag is compared with i
			// so that the new cell at that index takes over the selection.
			if (mSelImageCell != null) {
				if ((Integer) (mSelImageCell.getTag()) == i) {
					mSelImageCell.editState = 0;
					mSelImageCell = icell;
				}
			}

			icell.setTag(Integer.valueOf(i));
			icell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every tap records the cell index in the template, but only empty cells go on
					// to launch the picker.
					mPageTemplate.mSelImageCell = (Integer) view.getTag();

					if (((OutputImageCell) view).isNoImage) {
						mPageTemplate.mSelImageCell = (Integer) view.getTag();

						String limitPrint = "";
						boolean IsSlogen = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan");
						boolean IsPoster = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster");
						boolean IsPostcard = GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard");
						
						if (IsSlogen) {
							limitPrint = GlobalFunction.getOutputRealSize(3);
						} else if (IsPoster) {
							limitPrint = GlobalFunction.getOutputRealSize(12);
						} else if (IsPostcard) {
							limitPrint = GlobalFunction.getOutputRealSize(21);
						} else if(mCurOutput.m_nProductType == 22){
							limitPrint = mCurOutput.m_Design.book_size.replaceAll("did", "");
						}

						String temp = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);
						if(mCurOutput.m_nProductType == 22){
							temp = limitPrint;
						}
						int minWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth(), mPageTemplate.getPreviewPageHeight(),
								limitPrint, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height,
								temp);

						int minHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth(), mPageTemplate.getPreviewPageHeight(),
								limitPrint, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height,
								temp);

						// Clears the shared thumbnail selection before opening the picker for a
						// single photo.
						PhotoImageContents.selectedThumbIds.clear();
						Intent intentOnePhoto = new Intent(mContext, PortOnePhotoSelectActivity.class);
						// Postcards, posters and type 22 pass ALLOW true, while other products
						// pass false, along with the minimum pixel size computed for this frame.
						if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") ||
								GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") ||
								mCurOutput.m_nProductType == 22) {
							intentOnePhoto.putExtra("ALLOW", true);
						} else {
							intentOnePhoto.putExtra("ALLOW", false);
						}
						intentOnePhoto.putExtra("MIN_WIDTH", minWidth);
						intentOnePhoto.putExtra("MIN_HEIGHT", minHeight);

						// Started through the hosting activity, so OutputEditActivity receives the
						// result under REQ_CODE_SEL_PHOTO.
						getActivity().startActivityForResult(intentOnePhoto, OutputEditActivity.REQ_CODE_SEL_PHOTO);
					}
				}
			});
		}
	}

	/**
	 * Sets the container box to the page size at origin 0,0, so ctnRight equals ctnWidth and
	 * ctnBottom equals ctnHeight.
	 */
	public void getContainerSize() {
		float Pwidth = mPageTemplate.getPageWidth();
		float Pheight = mPageTemplate.getPageHeight();
		ctnLeft = 0;
		ctnTop = 0;
		ctnWidth = Pwidth;
		ctnHeight = Pheight;
		ctnRight = Pwidth + ctnLeft;
		ctnBottom = Pheight + ctnTop;
	}

	float						ctnLeft		= 0;
	float						ctnTop		= 0;
	float						ctnRight		= 0;
	float						ctnBottom		= 0;
	float						ctnWidth		= 0;
	float						ctnHeight		= 0;

	/**
	 * First positive photo-area size measured by invalidate, kept across onDestroyView. It sets
	 * the background and cut-line bounds, and a quarter of it is the background decode size.
	 */
	float						mOrgWidth	= 0;
	float						mOrgHeight	= 0;
	private OutputDragLayer		mDragLayer;
	private OutputDragController	mDragController;

	/**
	 * Toggles selection. With nothing selected, the tapped cell is selected; tapping the selected
	 * cell clears the selection; tapping another cell moves the selection to it. The marker in
	 * child 1 of the cell container follows the selection, and editState 1 marks the selected
	 * cell.
	 */
	public void showSelImage(OutputImageCell imgCell) {

		if (mSelImageCell == null) {
			mSelImageCell = imgCell;
			FrameLayout cellLayout = (FrameLayout) mSelImageCell.getParent();
			cellLayout.getChildAt(1).setVisibility(View.VISIBLE);

			cellLayout = (FrameLayout) mSelImageCell.getParent();
			cellLayout.getChildAt(1).setVisibility(View.VISIBLE);

			mSelImageCell.editState = 1;
		} else {
			FrameLayout cellLayoutTemp = (FrameLayout) mSelImageCell.getParent();
			cellLayoutTemp.getChildAt(1).setVisibility(View.GONE);

			if (mSelImageCell.equals(imgCell)) {
				mSelImageCell.editState = 0;
				mSelImageCell = null;
			} else {
				mSelImageCell.editState = 0;
				mSelImageCell = imgCell;

				// mSelImageCellをセットする
				cellLayoutTemp = (FrameLayout) mSelImageCell.getParent();
				cellLayoutTemp.getChildAt(1).setVisibility(View.VISIBLE);

				cellLayoutTemp = (FrameLayout) mSelImageCell.getParent();
				cellLayoutTemp.getChildAt(1).setVisibility(View.VISIBLE);

				mSelImageCell.editState = 1;
			}
		}
	}

	/**
	 * Always selects the given cell, hiding the previous cell's marker first, with no toggling.
	 */
	public void selectImageCell(OutputImageCell imgCell) {

		if (mSelImageCell != null) {
			FrameLayout cellLayoutTemp = (FrameLayout) mSelImageCell.getParent();
			cellLayoutTemp.getChildAt(1).setVisibility(View.GONE);

			mSelImageCell.editState = 0;
		}

		mSelImageCell = imgCell;
		FrameLayout cellLayout = (FrameLayout) mSelImageCell.getParent();
		cellLayout.getChildAt(1).setVisibility(View.VISIBLE);

		cellLayout = (FrameLayout) mSelImageCell.getParent();
		cellLayout.getChildAt(1).setVisibility(View.VISIBLE);

		mSelImageCell.editState = 1;
	}
}
