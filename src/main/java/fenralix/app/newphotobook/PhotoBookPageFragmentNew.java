/*
 * Shows and edits one photo-book page inside a ViewPager. Its page template comes from
 * PhotoBookEditActivity's static page list, and all of its geometry is in template units.
 * invalidate() rebuilds the page each time. It releases the old bitmaps, sizes the layouts to fit
 * the page, draws the background, icon layers, shadows and text in setBackGroundImage, and then
 * inflates and places the photo cells in changeCollageLayout and initDrag. The drag, resize and
 * text-move callbacks change the template's frames in place, keep them inside the page and call
 * invalidate again to redraw. Two Handlers retry the layout and the border drawing every 100 ms
 * until the views have been measured. The fields mSelImageCell, mEditState and mSelectTextidx hold
 * the current selection across these rebuilds.
 */
package fenralix.app.newphotobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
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

import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.drag.NewPhotoBookDragController;
import fenralix.app.drag.NewPhotoBookDragLayer;
import fenralix.app.drag.NewPhotoBookImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.phonecase.MyPaint;
import fenralix.app.photobook.DlgInputTextGuide;
import fenralix.app.stick.TextEditView;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

public class PhotoBookPageFragmentNew extends Fragment {

	/**
	 * Container ids of the photo cells, indexed by image-frame index, which allows up to 30 frames
	 * per page. Each container is a FrameLayout. Its child 0 is the NewPhotoBookImageCell, child 1
	 * is the edit overlay shown while the cell is selected, and child 2 is the low-resolution
	 * warning.
	 */
	public static final int[] IMAGECELL_IDS = new int[] { R.id.image_cell1,
		R.id.image_cell2, R.id.image_cell3, R.id.image_cell4,
		R.id.image_cell5, R.id.image_cell6, R.id.image_cell7,
		R.id.image_cell8, R.id.image_cell9, R.id.image_cell10,
		R.id.image_cell11, R.id.image_cell12, R.id.image_cell13,
		R.id.image_cell14, R.id.image_cell15, R.id.image_cell16,
		R.id.image_cell17, R.id.image_cell18, R.id.image_cell19,
		R.id.image_cell20, R.id.image_cell21, R.id.image_cell22,
		R.id.image_cell23, R.id.image_cell24, R.id.image_cell25,
		R.id.image_cell26, R.id.image_cell27, R.id.image_cell28,
		R.id.image_cell29, R.id.image_cell30};
	

	/**
	 * Spacer views whose layout weight sets how far cell i sits from the left edge of the page.
	 */
	public static final int[] IMAGECELL_LEFT_IDS = new int[] {
		R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4,
		R.id.imgLeft5, R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8,
		R.id.imgLeft9, R.id.imgLeft10, R.id.imgLeft11, R.id.imgLeft12,
		R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16,
		R.id.imgLeft17, R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20,
		R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23, R.id.imgLeft24,
		R.id.imgLeft25, R.id.imgLeft26, R.id.imgLeft27, R.id.imgLeft28,
		R.id.imgLeft29, R.id.imgLeft30};

	/**
	 * Spacer views whose layout weight sets how far cell i sits from the top edge of the page.
	 */
	public static final int[] IMAGECELL_TOP_IDS = new int[] {
		R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4,
		R.id.imgTop5, R.id.imgTop6, R.id.imgTop7, R.id.imgTop8,
		R.id.imgTop9, R.id.imgTop10, R.id.imgTop11, R.id.imgTop12,
		R.id.imgTop13, R.id.imgTop14, R.id.imgTop15, R.id.imgTop16,
		R.id.imgTop17, R.id.imgTop18, R.id.imgTop19, R.id.imgTop20,
		R.id.imgTop21, R.id.imgTop22, R.id.imgTop23, R.id.imgTop24,
		R.id.imgTop25, R.id.imgTop26, R.id.imgTop27, R.id.imgTop28,
		R.id.imgTop29, R.id.imgTop30};

	/**
	 * Views whose layout weight is set from the frame width, so this weight sets the cell's
	 * horizontal share, while the weight on IMAGECELL_IDS sets its height share.
	 */
	public static final int[] IMAGECELL_RIGHT_IDS = new int[] {
		R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4,
		R.id.layoutRight5, R.id.layoutRight6, R.id.layoutRight7, R.id.layoutRight8,
		R.id.layoutRight9, R.id.layoutRight10, R.id.layoutRight11, R.id.layoutRight12,
		R.id.layoutRight13, R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16,
		R.id.layoutRight17, R.id.layoutRight18, R.id.layoutRight19, R.id.layoutRight20,
		R.id.layoutRight21, R.id.layoutRight22, R.id.layoutRight23, R.id.layoutRight24,
		R.id.layoutRight25, R.id.layoutRight26, R.id.layoutRight27, R.id.layoutRight28,
		R.id.layoutRight29, R.id.layoutRight30};
	
	/**
	 * Background decoded by setBackGroundImage at a quarter of mOrgWidth by mOrgHeight and
	 * stretched over the page; recycleView releases it.
	 */
	Bitmap bgBitmap;
	Drawable bgDrawable;
	
	/**
	 * Index into PhotoBookEditActivity.mPageListTemplate; invalidate clamps it to the last index
	 * when the list has become shorter.
	 */
	private int pageNum;
	/**
	 * Book whose product type, paper type and edit size steer the layout; invalidate replaces it
	 * with the activity's current book whenever the two differ.
	 */
	PhotoBookInfo mCurPhotoBook;

	private RelativeLayout layout;
	private NewPhotoBookDragController mDragController; // Object that sends out
	// drag-drop events
	// while a view is being
	// moved.
	private NewPhotoBookDragLayer mDragLayer;

	Context mContext;

	/**
	 * Page shadow images for the high and low effect views, built during each redraw and recycled
	 * by recycleView.
	 */
	Bitmap mShadowBitmap = null;
	Bitmap mShadowBitmap_low = null;
	Bitmap borderBitmap = null;

	/**
	 * Template of the page now shown, re-read from the activity list on every invalidate; all of
	 * its frame positions are in template units, and the scale field converts them to pixels.
	 */
	public NewPhotoBookPageTemplate mPageTemplate;

	/**
	 * Set to 2 by ImageCellMove and ImageCellResize before they redraw. invalidate copies it into
	 * the selected cell's editState and then resets it to 0, so a cell that was just moved or
	 * resized keeps that state across the rebuild; showSelImage uses 1 for a plain selection.
	 */
	int mEditState = 0;
	/**
	 * Overlay layers the size of the dummy layout. The high layer holds the deco and layout icons
	 * whose id contains "high", plus text of types 7, 8 and 11. The low layer holds the background
	 * icons and the icons whose id contains "low". invalidate allocates both again on each pass.
	 */
	Bitmap iconBitmap;
	Bitmap iconBitmap_low;
	ImageView imvIcon;
	ImageView imvIcon_low;

	float frameScale = 1;

	/**
	 * OFFSET_COVERHEADER is the gap in template units kept between ctnWidth and the left edge of a
	 * frame on the right-hand side. OFFSET_IMAGE is the smallest width or height a resize may
	 * leave.
	 */
	private float OFFSET_COVERHEADER = 12f;
	private float OFFSET_IMAGE = 15f;

	ImageView imvBg;
	ImageView imvPageEffect;
	ImageView imvPageEffect_low;
	public FrameLayout mCapturedImageLayout;

	/**
	 * Free space inside the dummy layout, taken from the first pass that measures it positive and
	 * reused on every later pass, so the page does not shrink as the layouts are resized; it also
	 * sets the quarter-size decode dimensions.
	 */
	float mOrgWidth = 0;
	float mOrgHeight = 0;
	private ViewPager mPager;

	/**
	 * Content rectangle in template units, filled by getContainerSize. That method sets left and
	 * top to 0 and right and bottom to the width and height, so the right and bottom paddings
	 * derived from them come out as 0.
	 */
	float ctnLeft = 0;
	float ctnTop = 0;
	float ctnRight = 0;
	float ctnBottom = 0;
	float ctnWidth = 0;
	float ctnHeight = 0;

	/**
	 * Runs viewResizeBorder again after a delay; viewResizeBorder posts to it while the selected
	 * cell has not been laid out yet.
	 */
	private Handler mhandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewResizeBorder();
		}
	};

	/**
	 * Runs a full invalidate after a delay; it is posted once from onCreateView and again whenever
	 * a container or the dummy layout has no size yet.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	/**
	 * Opens the text editor for frame index type. While the activity flag isFirstInputTextStart is
	 * set and the "HELP_WRITETEXT1" preference is missing or true, the guide dialog is shown
	 * first, and the editor opens from its dismiss listener with the type stored on the dialog. In
	 * both paths the pager starts a fake drag and the activity flag is cleared before
	 * InputTextFont runs.
	 */
	public void inputText(final int type){
		if(((PhotoBookEditActivity)mContext).isFirstInputTextStart){
		   SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
		   if(pref.getBoolean("HELP_WRITETEXT1", true)){
		   
		   DlgInputTextGuide dlg = new DlgInputTextGuide(mContext);
		   dlg.type = type;
		   dlg.show();
			   dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mPager.beginFakeDrag();
					((PhotoBookEditActivity)mContext).isFirstInputTextStart = false;
					
					InputTextFont(((DlgInputTextGuide)dialog).type);
					
				}
			});
			   
			   // Returns so that the editor is opened only once the guide has been dismissed, not
			   // straight away as well.
			   return;
		   }
			   
		}
		
		mPager.beginFakeDrag();
		((PhotoBookEditActivity)mContext).isFirstInputTextStart = false;
		
		InputTextFont(type);
		
	}
	
	/**
	 * Packs the frame's text, font, size, width, alignment and colour into an intent for
	 * InputTextLandActivity. The "idx" extra lets the result be matched back to frame inputCount.
	 * Frames of text kind 12 are never edited, which is the same rule selectText applies. The
	 * title id sends isTitle with enter false; the writer id, text type 14 and text type 13 send
	 * isMaker, isPhone and isAddress with enter true.
	 */
	public void InputTextFont(int inputCount) {

		if (mPageTemplate.mListTextFrame.get(inputCount).mTextKind == 12)
			return;

		Intent intent = new Intent(mContext, InputTextLandActivity.class);
		if (mPageTemplate.mListTextFrame.get(inputCount).id
				.equals("book_textbox_seneca")) {
			intent.putExtra("isTitle", true);
			intent.putExtra("enter", false);
		} else if (mPageTemplate.mListTextFrame.get(inputCount).id
				.equals("book_textbox_writer")) {
			intent.putExtra("isMaker", true);
			intent.putExtra("enter", true);
		} else if (mPageTemplate.mListTextFrame.get(inputCount).mTextType == 14) {
			intent.putExtra("isPhone", true);
			intent.putExtra("enter", true);
		} else if (mPageTemplate.mListTextFrame.get(inputCount).mTextType == 13) {
			intent.putExtra("isAddress", true);
			intent.putExtra("enter", true);
		} else
			intent.putExtra("enter", true);
		intent.putExtra("isWidth", true);

		intent.putExtra("width",
				mPageTemplate.mListTextFrame.get(inputCount).mTextWidth);
		intent.putExtra("idx", inputCount);
		intent.putExtra("strText", mPageTemplate.mListTextFrame.get(inputCount).text);
		intent.putExtra("strFont", mPageTemplate.mListTextFrame.get(inputCount).mFontName);
		intent.putExtra("fontSize", mPageTemplate.mListTextFrame.get(inputCount).mFontSize);
		// Alignment is encoded as 0 for CENTER, 1 for LEFT and 2 for anything else.
		if (mPageTemplate.mListTextFrame.get(inputCount).mTextAlign == Paint.Align.CENTER)
			intent.putExtra("textAlign", 0);
		else if (mPageTemplate.mListTextFrame.get(inputCount).mTextAlign == Paint.Align.LEFT)
			intent.putExtra("textAlign", 1);
		else
			intent.putExtra("textAlign", 2);

		intent.putExtra("fontColor", Color.rgb(mPageTemplate.mListTextFrame.get(inputCount).colorR, mPageTemplate.mListTextFrame.get(inputCount).colorG, mPageTemplate.mListTextFrame.get(inputCount).colorB));

		// Started on the host activity, so the result comes back to PhotoBookEditActivity under
		// REQ_CODE_INPUT_TEXT rather than to this fragment.
		getActivity().startActivityForResult(intent, PhotoBookEditActivity.REQ_CODE_INPUT_TEXT);
	}

	/**
	 * Draws the selected cell's resize border and places it by padding borderContainer. The
	 * padding is the cell's screen position minus lyContainer's screen position, less the
	 * dragger's bubbleRadius, so the handles straddle the cell edges. For example, a cell at (300,
	 * 500), a container at (100, 200) and a radius of 20 give a padding of (180, 280).
	 */
	public void viewResizeBorder() {
		if (mSelImageCell == null)
			return;

		// A width or height of zero means the cell has not been measured yet, so the border is
		// retried 100 ms later instead of being drawn at size zero.
		if (mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0) {
			mhandler1.sendEmptyMessageDelayed(0, 100);
			return;
		}

		int location[] = new int[2];
		this.mSelImageCell.getLocationOnScreen(location);
		int x1 = location[0];
		int y1 = location[1];

		borderBitmap = mSelImageCell.dragger.getResizeBorder(
				mSelImageCell.getWidth(), mSelImageCell.getHeight());

		lyContainer.getLocationOnScreen(location);
		int x2 = location[0];
		int y2 = location[1];
		
		this.borderContainer.setPadding(x1 - x2
				- mSelImageCell.dragger.bubbleRadius, y1 - y2
				- mSelImageCell.dragger.bubbleRadius, 0, 0);
		imvResizeBorder.setImageBitmap(borderBitmap);
		imvResizeBorder.setVisibility(View.VISIBLE);

	}

	/**
	 * Resizes one edge of frame faceIdx, where type 1 is the left edge, 2 the top, 3 the right and
	 * 4 the bottom. x and y are pixel deltas converted to template units by the ratio of frame
	 * width to cell width. For example, a 600-unit frame shown 300 px wide gives a ratio of 2, so
	 * a 10 px drag changes the frame by 20 units. The side of the page is chosen from the centre
	 * before the change.
	 */
	public void ImageCellResize(NewPhotoBookImageCell imgCell, float x, float y,
			int type) {
		int faceIdx = (Integer) imgCell.getTag();
		NewPhotoBookPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame
				.get(faceIdx);

		float w = ctnWidth;
		float h = ctnHeight;

		float scale = frame.width / imgCell.getWidth();

		x = x * scale;
		y = y * scale;
		
		float centerX = frame.x + frame.width / 2f;
		float centerY = frame.y;
		centerY = frame.y + frame.height / 2f;

		if (type == 1) {
			// Left edge: if less than OFFSET_IMAGE would remain, the edge is pinned 15 units left
			// of the unchanged right edge. Otherwise the edge moves, and if it crosses 0 (left
			// side) or ctnWidth + 12 (right side), the width is cut by the overshoot so the right
			// edge stays put. For example, x = -5 with width 100 becomes x = 0 with width 95.
			if (frame.width - x < OFFSET_IMAGE) {
				frame.x += frame.width - OFFSET_IMAGE;
				frame.width = OFFSET_IMAGE;
			} else {
				frame.x += x;
				frame.width -= x;

				if (centerX < w) {
					if (frame.x < 0) {
						frame.width += frame.x;
						frame.x = 0;
					}
				} else {
					if (frame.x < w + OFFSET_COVERHEADER) {
						frame.width += frame.x - w - OFFSET_COVERHEADER;
						frame.x = w + OFFSET_COVERHEADER;
					}
				}
			}
		} else if (type == 2) {
			// Top edge: the delta is limited so the top stays at or below 0 and the height stays
			// at least OFFSET_IMAGE; the height changes by the opposite amount so the bottom edge
			// does not move.
			if (frame.y + y < 0f) {
				y = -1f * frame.y;
			} else if (frame.y + y > frame.y + frame.height - OFFSET_IMAGE) {
				y = frame.height - OFFSET_IMAGE;
			}

			frame.y += y;
			frame.height -= y;
		} else if (type == 3) {
			// Right edge: the width stays at least OFFSET_IMAGE and the frame ends no further
			// right than ctnWidth for frames centred on the left, or 2 × ctnWidth for frames
			// centred on the right.
			if (frame.width + x < OFFSET_IMAGE) {
				frame.width = OFFSET_IMAGE;
			} else {
				frame.width += x;

				if (centerX < w) {
					if (frame.x + frame.width > w)
						frame.width = w - frame.x;
				} else {
					if (frame.x + frame.width > 2 * w)
						frame.width = 2 * w - frame.x;
				}
			}

		} else if (type == 4) {
			// Bottom edge: the frame ends no lower than ctnHeight, and a shrink may leave no less
			// than OFFSET_IMAGE of height.
			if (frame.y + frame.height + y > h) {
				y = h - (frame.y + frame.height);
			} else if(y < 0f && (Math.abs(y) > frame.height - OFFSET_IMAGE)) {
				y = -1 * (frame.height - OFFSET_IMAGE);
			}
			frame.height += y;
		}

		frame.mIsEdited = true;

		mEditState = 2;
		invalidate();
		// The photo's mIsEdited flag is cleared only after invalidate has rebuilt the cells, so
		// that rebuild still sees the earlier value.
		mPageTemplate.mPhotoList.get(faceIdx).mIsEdited = false;
	}

	/**
	 * Moves frame faceIdx by a pixel delta converted with the same frame-width-to-cell-width ratio
	 * as the resize, keeping its size. It then pushes the frame back inside its side of the page.
	 * The left side spans 0 to ctnWidth, and the right side spans ctnWidth + 12 to 2 × ctnWidth;
	 * both run from 0 to ctnHeight vertically. The side is decided by the centre before the move,
	 * so a frame cannot be dragged across to the other side.
	 */
	public void ImageCellMove(NewPhotoBookImageCell imgCell, float x, float y) {
		int faceIdx = (Integer) imgCell.getTag();
		NewPhotoBookPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame
				.get(faceIdx);

		float w = ctnWidth;
		float h = ctnHeight;

		float scale = frame.width / imgCell.getWidth();

		float centerX = frame.x + frame.width / 2f;
		float centerY = frame.y;
		centerY = frame.y + frame.height / 2f;

		frame.x += x * scale;
		frame.y += y * scale;

		if (centerX < w) {
			if (frame.x < 0) {
				frame.x = 0;
			}
			if (frame.y < 0) {
				frame.y = 0;
			}

			if (frame.x + frame.width > w) {
				frame.x -= (frame.x + frame.width - w);
			}

			if (frame.y + frame.height > h) {
				frame.y -= (frame.y + frame.height - h);
			}
		} else {
			if (frame.x < w + OFFSET_COVERHEADER) {
				frame.x = w + OFFSET_COVERHEADER;
			}
			if (frame.y < 0) {
				frame.y = 0;
			}

			if (frame.x + frame.width > 2 * w) {
				frame.x -= (frame.x + frame.width - 2 * w);
			}

			if (frame.y + frame.height > h) {
				frame.y -= (frame.y + frame.height - h);
			}
		}

		frame.mIsEdited = true;
		mEditState = 2;
		invalidate();
	}

	/**
	 * Recycles the bitmap behind an ImageView when its drawable is a BitmapDrawable; any other
	 * drawable is left alone.
	 */
	private static void recycleBitmap(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null)
				b.recycle();
		}
	}

	private static void recycleBitmap(Drawable d){
	   if (d instanceof BitmapDrawable) {
           Bitmap b = ((BitmapDrawable) d).getBitmap();
           if (b != null)
                   b.recycle();
    }
	}
	
	
	/**
	 * Releases every bitmap this page owns: the background, both shadows, both icon layers, the
	 * resize border and each cell's main bitmap. It nulls the fields so the next invalidate
	 * allocates them again. It runs at the start of each invalidate and from onDestroyView.
	 */
	public void recycleView() {
		// Background.
		RecycleUtils.recursiveRecycle(imvBg);
		recycleBitmap(imvBg);
		// The cast relies on bgDrawable having been created as a BitmapDrawable, which is the only
		// kind setBackGroundImage assigns.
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

		// Shadow.
		RecycleUtils.recursiveRecycle(imvPageEffect);
		recycleBitmap(imvPageEffect);
		imvPageEffect.setImageBitmap(null);
		if (mShadowBitmap != null) {
			mShadowBitmap.recycle();
		}
		mShadowBitmap = null;
		
		// Shadow_low.
		if (mShadowBitmap_low != null) {
			mShadowBitmap_low.recycle();
		}
		mShadowBitmap_low = null;
		
		// Icon High.
		RecycleUtils.recursiveRecycle(imvIcon);
		recycleBitmap(imvIcon);
		imvIcon.setImageBitmap(null);
		if (iconBitmap != null) {
			iconBitmap.recycle();
		}

		
		iconBitmap = null;

		// Icon Low.
		RecycleUtils.recursiveRecycle(imvIcon_low);
		recycleBitmap(imvIcon_low);
		imvIcon_low.setImageBitmap(null);
		if (iconBitmap_low != null) {
			iconBitmap_low.recycle();
		}
		iconBitmap_low = null;

		// Border.
		RecycleUtils.recursiveRecycle(imvResizeBorder);
		recycleBitmap(imvResizeBorder);
		imvResizeBorder.setImageBitmap(null);
		if (borderBitmap != null) {
			borderBitmap.recycle();
		}
		borderBitmap = null;

		// Image Cell.
		int faceCount = 0;

		// Before the first template has been assigned there are no frames, so the cell loop is
		// skipped.
		if (mPageTemplate != null && mPageTemplate.mListImageFrame != null) {
			faceCount = mPageTemplate.mListImageFrame.size();
		}

		for (int i = 0; i < faceCount; i++) {
			FrameLayout imgCellParent = (FrameLayout) layout
					.findViewById(IMAGECELL_IDS[i]);

			if (imgCellParent != null) {
				NewPhotoBookImageCell imgCell = (NewPhotoBookImageCell) imgCellParent
						.getChildAt(0);

				if (imgCell != null && imgCell.mainBitmap != null) {
					imgCell.mainBitmap.recycle();
				}
				if (imgCell != null) {
					imgCell.setImageBitmap(null);
				}
			}
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Pending messages are removed before recycling, so that a delayed invalidate or border draw
	 * cannot run against views that are being torn down. The container size is reset so the next
	 * created view measures itself again.
	 */
	@Override
	public void onDestroyView() {

		mhandler.removeCallbacksAndMessages(null);
		mhandler1.removeCallbacksAndMessages(null);
		recycleView();
		containerWidth = 0;
		containerHeight = 0;
		super.onDestroyView();
	}

	LinearLayout borderContainer;
	LinearLayout capturedLayoutBase;
	private RelativeLayout lyBg;
	private RelativeLayout lyPageEffect;
	private RelativeLayout lyPageEffect_low;
	private RelativeLayout lyContainer;
	public View mRecyclelayout;

	public ImageView imvResizeBorder;

	/**
	 * This constructor leaves mContext, mPager and mCurPhotoBook null, yet most methods here
	 * dereference them; only the four-argument constructor sets them.
	 */
	public PhotoBookPageFragmentNew() {
	}

	public PhotoBookPageFragmentNew(Context context, int pageNum, PhotoBookInfo photoBook, ViewPager pager) {
		mContext = context;
		this.pageNum = pageNum;
		this.mCurPhotoBook = photoBook;
		this.mPager = pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private TextEditView m_viewMulti;
	LinearLayout lyTextControlBar;

	RelativeLayout btnTextEdit;
	RelativeLayout btnTextDel;

	/**
	 * Inflates the page layout, looks up the views used by invalidate and wires the text edit and
	 * delete buttons. The first invalidate is posted with a delay rather than called directly
	 * because the containers have no size while the view is being created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		layout = (RelativeLayout) inflater.inflate(R.layout.calendar_edit_page,
				container, false);

		lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
		imvBg = (ImageView) layout.findViewById(R.id.imvBg);

		imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
		imvPageEffect_low = (ImageView) layout.findViewById(R.id.imvPageEffect_low);
		mCapturedImageLayout = (FrameLayout) layout
				.findViewById(R.id.captured_layout);

		lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
		lyPageEffect = (RelativeLayout) layout.findViewById(R.id.lyPageEffect);
		lyPageEffect_low = (RelativeLayout) layout.findViewById(R.id.lyPageEffect_low);

		imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);
		imvIcon_low = (ImageView) layout.findViewById(R.id.imvIcon_low);
		capturedLayoutBase = (LinearLayout) layout
				.findViewById(R.id.captured_layout_base);

		borderContainer = (LinearLayout) layout
				.findViewById(R.id.borderContainer);
		imvResizeBorder = (ImageView) layout.findViewById(R.id.imvResizeBorder);

		m_viewMulti = (TextEditView) layout.findViewById(R.id.viewMultitouch);

		lyTextControlBar = (LinearLayout) layout.findViewById(R.id.lyTextControlBar);
		
		btnTextEdit = (RelativeLayout) layout.findViewById(R.id.btnTextEdit);
		btnTextEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 means that no text frame is selected.
				if(mSelectTextidx != -1){
					inputText(mSelectTextidx);
				}
				
			}
		});
		
		btnTextDel = (RelativeLayout) layout.findViewById(R.id.btnTextDel);
		
		btnTextDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text boxes on page types 1, 2 and 3 cannot be deleted.
				if (mPageTemplate.mPageType == 1 || mPageTemplate.mPageType == 2
						|| mPageTemplate.mPageType == 3) {

				} else {
					// The index is checked against the list size before asking. Confirm2Dlg
					// reports the choice through mIsDirty. On confirmation the frame is removed by
					// the index selected at dismiss time, and invalidate redraws the page and
					// clears the text selection.
					if (mSelectTextidx != -1) {
							if (mPageTemplate.mListTextFrame.size() <= mSelectTextidx) {

							} else {
								Confirm2Dlg dlg = new Confirm2Dlg(mContext, "글상자를 삭제하시겠습니까?", "삭제", "취소");
								dlg.show();
								dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										if(((Confirm2Dlg) dialog).mIsDirty) {
											mPageTemplate.mListTextFrame.remove(mSelectTextidx);
											invalidate();
										}
									}
								});


							}
					}

				}
			}
		});

		// Delayed first draw; invalidate keeps rescheduling itself until lyContainer and the dummy
		// layout have been measured.
		mhandler.sendEmptyMessageDelayed(0, 100);

		mRecyclelayout = layout;

		return mRecyclelayout;
	}

	
	/**
	 * scale converts template units to screen pixels and is set on each invalidate. containerWidth
	 * and containerHeight keep lyContainer's first measured size, so later passes do not read back
	 * a size this class has already changed.
	 */
	float scale = 1;
	float containerWidth = 0;
	float containerHeight = 0;

	/**
	 * Rebuilds the whole page. It returns early when the activity has no templates, and it
	 * re-posts itself after 100 ms when a needed view is not yet measured. Otherwise it fits
	 * lyContainer and the shadow layouts to the page's aspect, sizes the dummy layout, allocates
	 * the icon layers, draws the background and text, and inflates the cells. The order matters,
	 * because setBackGroundImage needs the icon layers and mOrgWidth, and initDrag needs the
	 * inflated cell layout.
	 */
	public void invalidate() {

		deselectText();
		
		recycleView();

		if (PhotoBookEditActivity.mPageListTemplate == null || PhotoBookEditActivity.mPageListTemplate.size() < 1) {
			return;
		}
		if (mCurPhotoBook != PhotoBookEditActivity.mCurPhotoBook) {
			mCurPhotoBook = PhotoBookEditActivity.mCurPhotoBook;
		}

		if(pageNum >= PhotoBookEditActivity.mPageListTemplate.size()){
			pageNum = PhotoBookEditActivity.mPageListTemplate.size() - 1;
		}
		
		// Set Page Template.
		mPageTemplate = PhotoBookEditActivity.mPageListTemplate.get(pageNum);

		// Resize Dummy Layout.
		View lyDummy = layout.findViewById(R.id.captured_layout_parent);

		getContainerSize();
		
		
		// The container is measured only when both stored values are zero, which happens on the
		// first pass after the view is created.
		if (containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}

		if (containerWidth > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyContainer
					.getLayoutParams();
			LinearLayout.LayoutParams params_hightshot = (LinearLayout.LayoutParams) lyPageEffect
					.getLayoutParams();
			LinearLayout.LayoutParams params_lowshot = (LinearLayout.LayoutParams) lyPageEffect_low
					.getLayoutParams();

			float container1 = containerHeight / containerWidth;
			float container2 = ctnHeight / ctnWidth;

			// Aspect fit. For example, a container of 1000 × 800 (ratio 0.8) and a page of 2400 ×
			// 1200 (ratio 0.5) take the width branch, giving 1000 × 500 with scale 1000/2400 ≈
			// 0.417. A container flatter than the page is fitted by height instead.
			if (containerHeight / containerWidth >= (ctnHeight / ctnWidth)) {
				params.width = (int) containerWidth;
				params_hightshot.width = (int) containerWidth;
				params_lowshot.width = (int) containerWidth;

				params.height = (int) (containerWidth * container2);
				params_hightshot.height = (int) (containerWidth * container2);
				params_lowshot.height = (int) (containerWidth * container2);

				scale = containerWidth / ctnWidth;
			} else {
				params.width = (int) (containerHeight / container2);
				params_hightshot.width = (int) (containerHeight / container2);
				params_lowshot.width = (int) (containerHeight / container2);

				params.height = (int) containerHeight;
				params_hightshot.height = (int) containerHeight;
				params_lowshot.height = (int) containerHeight;

				scale = containerHeight / ctnHeight;
			}
			lyContainer.setLayoutParams(params);

			// Insets the captured layout by the content rectangle scaled to pixels; with the
			// values from getContainerSize all four insets are 0.
			capturedLayoutBase.setPadding((int) (ctnLeft * scale),
					(int) (ctnTop * scale),
					(int) ((ctnWidth - ctnRight) * scale),
					(int) ((ctnHeight - ctnBottom) * scale));

			// The shadow layouts are enlarged by a density-scaled margin so the shadow can extend
			// past the page. Soft covers get +8 dp by +6 dp. Inner pages of type "H" books get
			// +16.5 dp by +7 dp on both the high and low layouts. Other inner pages get +19.5 dp
			// by +7 dp on the high layout only. Hard covers are left at the page size.
			float resolution = mContext.getResources().getDisplayMetrics().density;

			if (mPageTemplate.mPageType == 1) {
				if (!GlobalFunction.getPhotoBookType(mPageTemplate.mProductType).equals("H")) {
					params_hightshot.width += resolution * 8;
					params_hightshot.height += resolution * 6;
					lyPageEffect.setLayoutParams(params_hightshot);
					RelativeLayout.LayoutParams shotparams = (RelativeLayout.LayoutParams) imvPageEffect
							.getLayoutParams();
				}
			} else {
				if (GlobalFunction.getPhotoBookType(mPageTemplate.mProductType).equals("H")) {
					params_hightshot.width += resolution * 16.5;
					params_hightshot.height += resolution * 7f;
					lyPageEffect.setLayoutParams(params_hightshot);
					RelativeLayout.LayoutParams shotparams = (RelativeLayout.LayoutParams) imvPageEffect
							.getLayoutParams();
					params_lowshot.width += resolution * 16.5;
					params_lowshot.height += resolution * 7f;
					lyPageEffect_low.setLayoutParams(params_lowshot);
					RelativeLayout.LayoutParams shotparams_low = (RelativeLayout.LayoutParams) imvPageEffect_low
							.getLayoutParams();
				} else {
					params_hightshot.width += resolution * 19.5;
					params_hightshot.height += resolution * 7f;
					lyPageEffect.setLayoutParams(params_hightshot);
					RelativeLayout.LayoutParams shotparams = (RelativeLayout.LayoutParams) imvPageEffect
							.getLayoutParams();
				}
			}

			// Space left in the dummy layout after the content insets. It is fitted to the page
			// aspect in the same way as the container. For example, 1000 × 600 space with a page
			// ratio of 0.5 gives 1000 × 500.
			float offsetX = lyDummy.getWidth() - ctnLeft * scale - (ctnWidth - ctnRight) * scale;
			float offsetY = lyDummy.getHeight() - ctnTop * scale - (ctnHeight - ctnBottom) * scale;

			if (offsetX > 0) {
				if (mOrgWidth == 0) {
					mOrgWidth = offsetX;
					mOrgHeight = offsetY;
				} else {
					offsetX = mOrgWidth;
					offsetY = mOrgHeight;
				}

				params = (LinearLayout.LayoutParams) lyDummy.getLayoutParams();
				container1 = ctnHeight / ctnWidth;

				if (offsetY / offsetX >= container1) {

					params.width = (int) (offsetX);
					params.height = (int) (offsetX * container1);
				} else {
					params.height = (int) offsetY;
					params.width = (int) (offsetY / container1);
				}

				lyDummy.setLayoutParams(params);

				// Both layers match the dummy layout's pixel size, so icons and text placed with
				// the scale field line up with the cells.
				iconBitmap = Bitmap.createBitmap(params.width, params.height,
						Bitmap.Config.ARGB_8888);
				iconBitmap_low = Bitmap.createBitmap(params.width, params.height,
						Bitmap.Config.ARGB_8888);
			} else {
				// A dummy layout with no width yet means layout has not run, so the pass stops
				// before drawing and retries.
				mhandler.sendEmptyMessageDelayed(0, 100);
				return;
			}

			setBackGroundImage();
			changeCollageLayout();
			
			// Carries the move or resize state into the current selection once the cells have been
			// rebuilt, then clears it.
			if(mSelImageCell != null){
				mSelImageCell.editState = mEditState;
				mEditState = 0;	
			}
		} else {
			mhandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	public NewPhotoBookImageCell mSelImageCell = null;
	public int mSelectTextidx = -1;

	/**
	 * Clears the image-cell selection, hiding the cell's edit overlay (child 1) and the resize
	 * border.
	 */
	public void removeSel() {
		if (this.mSelImageCell != null) {
			this.mSelImageCell.editState = 0;
			mEditState = 0;	
			FrameLayout flayout = (FrameLayout) this.mSelImageCell.getParent();
			View imvPadEdit = flayout.getChildAt(1);
			imvPadEdit.setVisibility(View.GONE);
			this.imvResizeBorder.setVisibility(View.GONE);
			this.mSelImageCell = null;
		}
	}

	/**
	 * Removes the cell layout inflated by the previous pass, identified by its drag_layer id, so
	 * that a new inflate does not stack on top of it.
	 */
	private void resetLayout() {
		int cntView = mCapturedImageLayout.getChildCount();

		for (int i = 0; i < cntView; i++) {
			if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
				mCapturedImageLayout.removeViewAt(i);
			}
		}
	}

	private void setViewWeight(View view, float weight) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		param.weight = weight;
		view.setLayoutParams(param);
	}

	/**
	 * Inflates the cell layout that matches the number of image frames and positions each cell
	 * with layout weights. For a type "H" cover the template page is larger than the editable
	 * area, so frame positions are shifted by half the difference. For example, a page 2600 wide
	 * with an edit width of 2400 gives offsetX = 100.
	 */
	private void changeCollageLayout() {
		int layoutRes = -999;

		float offsetX = 0;
		float offsetY = 0;
		
		if (mPageTemplate.mPageType == 1 && GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")) {
			offsetX = (mPageTemplate.getPageWidth() - mCurPhotoBook.mEditWidth) / 2f;
			offsetY = (mPageTemplate.getPageHeight() - mCurPhotoBook.mEditHeight) / 2f;
		}
		
		resetLayout();

		int layout = mPageTemplate.mListImageFrame.size();

		// Only counts from 1 to 30 have a layout. Any other count leaves layoutRes at -999, so no
		// cells are built and only the text view is re-attached.
		switch (layout) {
		case 1:
			layoutRes = R.layout.newphotobook_1_1;
			break;

		case 2:
			layoutRes = R.layout.newphotobook_2_1;
			break;

		case 3:
			layoutRes = R.layout.newphotobook_3_1;
			break;
			
		case 4:
			layoutRes = R.layout.newphotobook_4_1;
			break;
		
		case 5:
			layoutRes = R.layout.newphotobook_5_1;
			break;
			
		case 6:
			layoutRes = R.layout.newphotobook_6_1;
			break;
			
		case 7:
			layoutRes = R.layout.newphotobook_7_1;
			break;
			
		case 8:
			layoutRes = R.layout.newphotobook_8_1;
			break;
			
		case 9:
			layoutRes = R.layout.newphotobook_9_1;
			break;
			
		case 10:
			layoutRes = R.layout.newphotobook_10_1;
			break;
			
		case 11:
			layoutRes = R.layout.newphotobook_11_1;
			break;
			
		case 12:
			layoutRes = R.layout.newphotobook_12_1;
			break;
			
		case 13:
			layoutRes = R.layout.newphotobook_13_1;
			break;
			
		case 14:
			layoutRes = R.layout.newphotobook_14_1;
			break;
			
		case 15:
			layoutRes = R.layout.newphotobook_15_1;
			break;
			
		case 16:
			layoutRes = R.layout.newphotobook_16_1;
			break;
			
		case 17:
			layoutRes = R.layout.newphotobook_17_1;
			break;
			
		case 18:
			layoutRes = R.layout.newphotobook_18_1;
			break;
			
		case 19:
			layoutRes = R.layout.newphotobook_19_1;
			break;
			
		case 20:
			layoutRes = R.layout.newphotobook_20_1;
			break;
			
		case 21:
			layoutRes = R.layout.newphotobook_21_1;
			break;
			
		case 22:
			layoutRes = R.layout.newphotobook_22_1;
			break;
			
		case 23:
			layoutRes = R.layout.newphotobook_23_1;
			break;
			
		case 24:
			layoutRes = R.layout.newphotobook_24_1;
			break;
			
		case 25:
			layoutRes = R.layout.newphotobook_25_1;
			break;
			
		case 26:
			layoutRes = R.layout.newphotobook_26_1;
			break;
			
		case 27:
			layoutRes = R.layout.newphotobook_27_1;
			break;
			
		case 28:
			layoutRes = R.layout.newphotobook_28_1;
			break;
			
		case 29:
			layoutRes = R.layout.newphotobook_29_1;
			break;
			
		case 30:
			layoutRes = R.layout.newphotobook_30_1;
			break;
			
		}

		if (layoutRes != -999) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// inflate with a root attaches the layout and returns that root, so the lookups below
			// search mCapturedImageLayout.
			View view = inflater.inflate(layoutRes, mCapturedImageLayout);
			view.setVisibility(View.VISIBLE);

			for (int i = 0; i < layout; i++) {
				View viewLeft = (View) view
						.findViewById(IMAGECELL_LEFT_IDS[i]);
				View viewRight = (View) view
						.findViewById(IMAGECELL_RIGHT_IDS[i]);
				View viewTop = (View) view.findViewById(IMAGECELL_TOP_IDS[i]);
				View viewFrame = (View) view.findViewById(IMAGECELL_IDS[i]);

				// Cell position and size are set through layout weights (1200 wide, 1800 high).
				setViewWeight(
						viewLeft,
						((mPageTemplate.mListImageFrame.get(i).x - offsetX) / ctnWidth) * 1200f + 1f);

				setViewWeight(
						viewRight,
						(mPageTemplate.mListImageFrame.get(i).width / ctnWidth) * 1200f);

				setViewWeight(
						viewTop,
						((mPageTemplate.mListImageFrame.get(i).y - offsetY) / ctnHeight) * 1800f);

				setViewWeight(
						viewFrame,
						(mPageTemplate.mListImageFrame.get(i).height / ctnHeight) * 1800f);
			}

			// Needs the cells just inflated, since it looks them up by IMAGECELL_IDS and binds the
			// drag layer from this layout.
			initDrag();

		}

		initFontDrag();

	}

	
	/**
	 * Draws the page in stages. The background goes into imvBg. Background, low deco and low
	 * layout icons go into iconBitmap_low. The two shadows go into their effect views. High deco
	 * and high layout icons, plus text of types 7, 8 and 11, go into iconBitmap. Other text
	 * becomes touchable entries in m_viewMulti. It requires the icon layers and mOrgWidth set by
	 * invalidate, and it returns at once when detached from an activity.
	 */
	public void setBackGroundImage() {

		// 1. 배경 그려넣기.
		// 2. 아이콘 그려넣기.
		// 3. 텍스트 그려넣기.

		if (getActivity() == null)
			return;

		float offsetX = 0;
		float offsetY = 0;

		if (mPageTemplate.mPageType == 1 && GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")) {
			offsetX = (mPageTemplate.getPageWidth() - mCurPhotoBook.mEditWidth) / 2f;
			offsetY = (mPageTemplate.getPageHeight() - mCurPhotoBook.mEditHeight) / 2f;
		}

		// 1. 배경 그려넣기.
		try {

			String iconFilename = mPageTemplate.getBackgroundImageName();

			bgDrawable = null;

			// Decoded at a quarter of the page's pixel size and stretched to the full bounds
			// below.
			bgBitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + iconFilename,
					(int) mOrgWidth / 4, (int) mOrgHeight / 4);
			bgDrawable = new BitmapDrawable(bgBitmap);
			
			// Hard covers crop the background to the editable area. ratio is the larger of the
			// page-to-bitmap quotients for width and height. For example, a 2600 × 1300 page over
			// a 650 × 325 bitmap gives ratio 4, so offsetX 100 and edit width 2400 crop from x 25
			// with a width of 600.
			if (offsetX != 0) {
				float ratio = mPageTemplate.getPageWidth() / bgBitmap.getWidth() > mPageTemplate.getPageHeight() / bgBitmap.getHeight() ? 
						mPageTemplate.getPageWidth() / bgBitmap.getWidth() : mPageTemplate.getPageHeight() / bgBitmap.getHeight();
						
				int x2 = (int) (mCurPhotoBook.mEditWidth / ratio);
				int y2 = (int) (mCurPhotoBook.mEditHeight / ratio);

				Bitmap cropBitmap = Bitmap.createBitmap(bgBitmap, (int)(offsetX / ratio), (int)(offsetY / ratio), x2, y2);
				bgDrawable = new BitmapDrawable(cropBitmap);
			} 

			if (bgDrawable != null) {
				bgDrawable.setBounds(0, 0, (int) mOrgWidth, (int) mOrgHeight);
				imvBg.setImageDrawable(bgDrawable);
			}
		} catch (Exception e) {
		}

		// 2. 아이콘 그려넣기.
		Canvas canvasLow = new Canvas(iconBitmap_low);
		
		// Background icons are mapped from template units to pixels with (position − offset) ×
		// scale and decoded at a quarter of that size. For example, x 500 and width 200 at scale
		// 0.5 give the span 250 to 350.
		for (int i = 0; i < mPageTemplate.mListBackgroundIconFrame.size(); i++) {
			NewPhotoBookPageTemplate.IconFrame iconFrame = mPageTemplate.mListBackgroundIconFrame.get(i);
			try {
				int x1 = (int) ((iconFrame.x - offsetX) * scale);
				int y1 = (int) ((iconFrame.y - offsetY) * scale);
				int x2 = (int) ((iconFrame.x - offsetX + iconFrame.width) * scale);
				int y2 = (int) ((iconFrame.y - offsetY + iconFrame.height) * scale);

				try {
					Bitmap bitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename, (x2 - x1) / 4, (y2 - y1) / 4);

					BitmapDrawable dr = new BitmapDrawable(bitmap);
					dr.setBounds(x1, y1, x2, y2);
					dr.draw(canvasLow);

					if(bitmap != null) {
						bitmap.recycle();
					}
					recycleBitmap(dr);

					if (dr.getBitmap() != null) {
						dr.getBitmap().recycle();
						dr.setCallback(null);
					}
					} catch (OutOfMemoryError e) {
						// Running out of memory here releases every page bitmap and abandons the
						// rest of the drawing, so the shadows and text are not drawn on this pass.
						recycleView();
						e.printStackTrace();
						return;
					}

				
					
				} catch (Exception e) {
					Log.e("Load icon error", "s_" + iconFrame.filename);
					e.printStackTrace();
				}
			
		}
		
		Drawable dr = null;
		// Deco and layout icons are split by id: those containing "low" go to the low layer here,
		// and those containing "high" go to the high layer later. An id with neither is drawn
		// nowhere.
		for (int i = 0; i < mPageTemplate.mListDecoIconFrame.size(); i++) {
			NewPhotoBookPageTemplate.IconFrame iconFrame = mPageTemplate.mListDecoIconFrame.get(i);
			try {
				if(!iconFrame.id.contains("low")) continue;
				
				int x1 = (int) ((iconFrame.x - offsetX) * scale);
				int y1 = (int) ((iconFrame.y - offsetY) * scale);
				int x2 = (int) ((iconFrame.x - offsetX + iconFrame.width) * scale);
				int y2 = (int) ((iconFrame.y - offsetY + iconFrame.height) * scale);

				Bitmap bitmap = null;
				
				try {
					bitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename, x2 - x1, y2 - y1);
					dr = new BitmapDrawable(bitmap);
				}catch(OutOfMemoryError e) {
					e.printStackTrace();
				}

				dr.setBounds(x1, y1, x2, y2);
				dr.draw(canvasLow);

				if (((BitmapDrawable) dr).getBitmap() != null)
					((BitmapDrawable) dr).getBitmap().recycle();
				if(bitmap != null) bitmap.recycle();
				
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
		dr = null;
		
		for (int i = 0; i < mPageTemplate.mListLayoutIconFrame.size(); i++) {
			NewPhotoBookPageTemplate.IconFrame iconFrame = mPageTemplate.mListLayoutIconFrame.get(i);
			try {
				if(!iconFrame.id.contains("low")) continue;
				
				int x1 = (int) ((iconFrame.x - offsetX) * scale);
				int y1 = (int) ((iconFrame.y - offsetY) * scale);
				int x2 = (int) ((iconFrame.x - offsetX + iconFrame.width) * scale);
				int y2 = (int) ((iconFrame.y - offsetY + iconFrame.height) * scale);

				Bitmap bitmap = null;
				
				try {
					bitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename, x2 - x1, y2 - y1);
					dr = new BitmapDrawable(bitmap);
				}catch(OutOfMemoryError e) {
					e.printStackTrace();
				}

				dr.setBounds(x1, y1, x2, y2);
				dr.draw(canvasLow);

				if (((BitmapDrawable) dr).getBitmap() != null)
					((BitmapDrawable) dr).getBitmap().recycle();
				if(bitmap != null) bitmap.recycle();
				
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
		dr = null;
		// Detaches the canvas from iconBitmap_low now that the low layer is finished.
		if(canvasLow != null) {
			canvasLow.setBitmap(null);
			canvasLow = null;
		}

		// Shadow.
		mShadowBitmap = getShadowBitmap();

		if (mShadowBitmap != null) {
			imvPageEffect.setImageBitmap(mShadowBitmap);
		}

		// Shadow_low.
		mShadowBitmap_low = getShadow_lowBitmap();

		if (mShadowBitmap_low != null) {
			imvPageEffect_low.setImageBitmap(mShadowBitmap_low);
		}
		
		// Canvas for the high layer, used for the high icons and for the static text types below.
		Canvas canvas = new Canvas(iconBitmap);

		// Icon High.
		for (int i = 0; i < mPageTemplate.mListDecoIconFrame.size(); i++) {
			NewPhotoBookPageTemplate.IconFrame iconFrame = mPageTemplate.mListDecoIconFrame.get(i);
			try {
				if(!iconFrame.id.contains("high")) continue;
				
				int x1 = (int) ((iconFrame.x - offsetX) * scale);
				int y1 = (int) ((iconFrame.y - offsetY) * scale);
				int x2 = (int) ((iconFrame.x - offsetX + iconFrame.width) * scale);
				int y2 = (int) ((iconFrame.y - offsetY + iconFrame.height) * scale);

				Bitmap bitmap = null;
				
				try {
				bitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename, x2 - x1, y2 - y1);
				dr = new BitmapDrawable(bitmap);
				}catch(OutOfMemoryError e) {
					e.printStackTrace();
				}

				dr.setBounds(x1, y1, x2, y2);
				dr.draw(canvas);

				if (((BitmapDrawable) dr).getBitmap() != null)
					((BitmapDrawable) dr).getBitmap().recycle();
				if(bitmap != null) bitmap.recycle();	
				
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
		dr = null;
		
		for (int i = 0; i < mPageTemplate.mListLayoutIconFrame.size(); i++) {
			NewPhotoBookPageTemplate.IconFrame iconFrame = mPageTemplate.mListLayoutIconFrame.get(i);
			try {
				if(!iconFrame.id.contains("high")) continue;
				
				int x1 = (int) ((iconFrame.x - offsetX) * scale);
				int y1 = (int) ((iconFrame.y - offsetY) * scale);
				int x2 = (int) ((iconFrame.x - offsetX + iconFrame.width) * scale);
				int y2 = (int) ((iconFrame.y - offsetY + iconFrame.height) * scale);

				Bitmap bitmap = null;
				
				try {
					bitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_DECO_PATH + iconFrame.filename, x2 - x1, y2 - y1);
					dr = new BitmapDrawable(bitmap);
				}catch(OutOfMemoryError e) {
					e.printStackTrace();
				}

				dr.setBounds(x1, y1, x2, y2);
				dr.draw(canvas);

				if (((BitmapDrawable) dr).getBitmap() != null)
					((BitmapDrawable) dr).getBitmap().recycle();
				if(bitmap != null) bitmap.recycle();
				
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
		dr = null;
		
		// 3. 텍스트 그려넣기.
		m_viewMulti.invalidate();
		// Entries are rebuilt from scratch on each pass; each addImage call receives frame index
		// i, so a touched text entry can be matched back to its frame.
		m_viewMulti.m_vtImageEntities.clear();

		for (int i = 0; i < mPageTemplate.mListTextFrame.size(); i++) {
			NewPhotoBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(i);

			float textWidth = textFrame.width;
			float textHeight = textFrame.height;
			float txtX = textFrame.x;
			float txtY = textFrame.y;
			String strText = textFrame.text;
			int fontSize = textFrame.mFontSize;
			int fontR = textFrame.colorR;
			int fontG = textFrame.colorG;
			int fontB = textFrame.colorB;
			String strFontName = textFrame.mFontName;
			Paint.Align textGravity = textFrame.mTextAlign;

			if (textFrame.id.equals("book_textbox_seneca")) {
				String bookSize = GlobalFunction.getPhotoBookSize(mPageTemplate.mProductType);
				
				String bookSize1 = null;
				if(GlobalFunction.isPhotoBookSquare(mPageTemplate.mProductType)){
					bookSize1 = GlobalFunction.getPhotoBookSize(3);
				}else{
					bookSize1 = GlobalFunction.getPhotoBookSize(2);
				}
					
				String [] frameRate = bookSize1.split("x");
				String [] bookRate = bookSize.split("x");
				
				// The size strings are parsed, but the values are not used.
				Float.parseFloat(bookRate[0]);
				Float.parseFloat(bookRate[1]);
				Float.parseFloat(frameRate[0]);
				Float.parseFloat(frameRate[1]);
			} else {
				// Every frame other than the title is set to "top" here, before the
				// vertical-offset step below reads the alignment.
				textFrame.mVerticalAlign = "top";
			}
			
			// Type 8 text is replaced by the current date from getDateString, and types 7, 8 and
			// 11 are drawn with the "nanumgothic" font whatever the template names.
			if (textFrame.mTextType == 5 || textFrame.mTextType == 6) {
				textFrame.text = strText;
			} else if (textFrame.mTextType == 7) {
				textFrame.text = strText;

				Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + textFrame.text);
				strFontName = "nanumgothic";
			} else if (textFrame.mTextType == 8) {
				textFrame.text = GlobalFunction.getDateString(new Date());

				strText = textFrame.text;
				strFontName = "nanumgothic";
			} else if (textFrame.mTextType == 11) {
				strFontName = "nanumgothic";
			}

			if (strText == null) {
				strText = "";
			}

			// An empty title shows the txt_title2 placeholder centred in its frame, shrunk to the
			// frame's pixel width when it is wider. For example, a 400 × 100 placeholder in a
			// 600-unit frame at scale 0.5 becomes 300 × 75.
			if (strText.length() < 1 && textFrame.id.equals("book_textbox_seneca")) {

				Bitmap oBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.txt_title2)).getBitmap();

				// 너비 계산
				float w = (float) oBitmap.getWidth();
				float h = (float) oBitmap.getHeight();
				
				if (w > textWidth * scale) {
					oBitmap = Utils.getResizedBitmap(mContext, (int) (textWidth * scale), (int) (h * scale * textWidth / w), oBitmap, 0);
				}

				BitmapDrawable textDrawable = new BitmapDrawable(oBitmap);
				
				m_viewMulti.addImage(getActivity(), textDrawable, false,
						((txtX - offsetX + textWidth / 2f) * scale) - oBitmap.getWidth() / 2,
						((txtY - offsetY + textHeight / 2f) * scale) - oBitmap.getHeight() / 2, oBitmap.getWidth(),
								oBitmap.getHeight(), i);
			} 
			else if (strText.length() < 1 && textFrame.mTextType != 7 
					&& textFrame.id.equals("book_textbox_seneca") == false 
					&& textFrame.id.equals("book_textbox_writer") == false) {
				
				Bitmap oBitmap = null;
				
				if(textFrame.mTextKind == 10) {
					BitmapDrawable bit = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.date);
					oBitmap = bit.getBitmap();
				} else {
					BitmapDrawable bit = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.text);
					oBitmap = bit.getBitmap();
				}

				// 너비 계산
				float w = (float) oBitmap.getWidth();
				float h = (float) oBitmap.getHeight();

				if (w > textWidth * scale) {
					oBitmap = Utils.getResizedBitmap(mContext, (int) (textWidth * scale),
							(int) (h * scale * textWidth / w), oBitmap, 0);
				}

				BitmapDrawable textDrawable = new BitmapDrawable(oBitmap);
				if (mPageTemplate.mPageType == 1 || 
						mPageTemplate.mPageType == 2 || 
						mPageTemplate.mPageType == 3) {
					m_viewMulti.addImage(getActivity(), textDrawable, false,
							((txtX - offsetX + textWidth / 2f) * scale) - oBitmap.getWidth() / 2,
							((txtY - offsetY + textHeight / 2f) * scale) - oBitmap.getHeight() / 2, oBitmap.getWidth(),
									oBitmap.getHeight(), i);
				}

			} else {
				int textColor = Color.rgb(fontR, fontG, fontB);

				// Wraps the text to the frame width, renders it at template size, then scales the
				// bitmap by the page scale to get pixels.
				String realLineText = GlobalFunction.getReLineText(mContext, strText, strFontName, textColor, fontSize, 
						textWidth, textHeight, textGravity);

				Bitmap textBitmap = GlobalFunction.getFontTextBitmap(mContext, realLineText, strFontName, textColor, 
						fontSize, textWidth, textHeight, textGravity);

				Bitmap oBitmap = Utils.getResizedBitmap(mContext, 
						(int) (textBitmap.getWidth() * scale), (int) (textBitmap.getHeight() * scale), textBitmap, 0);

				if (textFrame.id.equals("book_textbox_seneca") == false) {
					// A frame whose rendered text is taller than its stored height is grown to
					// that height before being clamped.
					if (textHeight < oBitmap.getHeight()) {
						textHeight = oBitmap.getHeight();
					}
					
					if (textFrame.mVerticalAlign.equals("middle")) {
						float v_offset = (textHeight - oBitmap.getHeight()) / 2f;
						txtY += v_offset;
					} else if (textFrame.mVerticalAlign.equals("bottom")) {
						float v_offset = textHeight - oBitmap.getHeight();
						txtY += v_offset;
					}

					float w = ctnWidth;
					float h = ctnHeight;

					float centerX = textFrame.x + textWidth / 2f;

					// Keep the text box inside its half of the spread.
					float halfW = w / 2f;
					// Writes clamped values back into the template. Width is capped at half of
					// ctnWidth minus 102, and height at ctnHeight minus 51. The frame is kept 51
					// units inside its half horizontally and between 51 and ctnHeight − 25.5
					// vertically. For example, with ctnWidth 2400 a left-half frame starting at 20
					// is moved to 51 and may end no later than 1149.
					float maxWidth = halfW - 102f;
					if (textWidth > maxWidth) {
						textWidth = maxWidth;
					}
					textFrame.width = textWidth;

					float maxHeight = h - 51f;
					if (textHeight > maxHeight) {
						textHeight = maxHeight;
					}
					textFrame.height = textHeight;

					if (centerX < halfW) {
						if (textFrame.x - offsetX < 51f) {
							textFrame.x = offsetX + 51f;
						}

						if (textFrame.x - offsetX + textFrame.width > halfW - 51f) {
							textFrame.x = halfW - 51f - textWidth + offsetX;
						}
						txtX = textFrame.x;
					} else {
						if (textFrame.x - offsetX < halfW + 51f) {
							textFrame.x = halfW + 51f + offsetX;
						}

						if (textFrame.x - offsetX + textFrame.width > w - 51f) {
							textFrame.x = w - 51f - textWidth + offsetX;
						}
						txtX = textFrame.x;
					}

					if (textFrame.y - offsetY + textHeight > h - 25.5f) {
						textFrame.y = h - 25.5f - textHeight + offsetY;
						txtY = textFrame.y;
					}

					if (textFrame.y - offsetY < 51f) {
						textFrame.y = 51f + offsetY;
						txtY = textFrame.y;
					}

					// On page type 3 the bottom is kept above ctnHeight − limitOffset, where inch
					// is the second number of the book size string. For example, h = 1200 and inch
					// 8 on a square book give 120 + 114 × (1/3) = 158, so the frame must end by
					// 1042; non-square books allow 15 more.
					if (mPageTemplate.mPageType == 3) {
						Double limitOffset = (double) 0;
						float inch = Float.parseFloat(GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType).split("x")[1]);

						if (GlobalFunction.isPhotoBookSquare(mCurPhotoBook.m_nProductType)) {
							limitOffset = (h / 10f) + (h * 0.095) * (1f - (inch / 12f));
						} else {
							limitOffset = (h / 10f) + (h * 0.095) * (1f - (inch / 12f)) - 15.0;
						}

						if ((double) (textFrame.y - offsetY + textFrame.height) > (double) h - limitOffset) {
							textFrame.y = (float) (textFrame.y - (textFrame.y - offsetY + textFrame.height - ((double) h - limitOffset)));
						}

						txtX = textFrame.x;
						txtY = textFrame.y;
					}

				} else if (textHeight < oBitmap.getHeight()) {
					textHeight = oBitmap.getHeight();

					if (textFrame.mVerticalAlign.equals("middle")) {
						float v_offset = (textHeight - oBitmap.getHeight()) / 2f;
						txtY += v_offset;
					} else if (textFrame.mVerticalAlign.equals("bottom")) {
						float v_offset = textHeight - oBitmap.getHeight();
						txtY += v_offset;
					}
				}
				
				// The title is rotated 90 degrees. Its placement below swaps the frame's width and
				// height so that the rotated text stays centred in the frame.
				if (textFrame.id.equals("book_textbox_seneca")) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap bitmap_rotated = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(),
							oBitmap.getHeight(), matrix, true);
					oBitmap.recycle();
					oBitmap = bitmap_rotated;
				}

				BitmapDrawable textDrawable = new BitmapDrawable(oBitmap);

				if (textFrame.id.equals("book_textbox_seneca")) {

					m_viewMulti.addImage(getActivity(), textDrawable, false,
							((txtX - offsetX + textWidth / 2f) * scale) - textHeight / 2f,
							((txtY - offsetY - textWidth / 2f - 4f) * scale) + textHeight / 2f,
							oBitmap.getWidth(), oBitmap.getHeight(), i);

				} else if (textFrame.mTextType == 11 || textFrame.mTextType == 8
						|| textFrame.mTextType == 7) {
					textDrawable.setBounds((int) ((txtX - offsetX) * scale),
							(int) ((txtY - offsetY) * scale),
							(int) ((txtX - offsetX) * scale + oBitmap.getWidth()),
							(int) ((txtY - offsetY) * scale + oBitmap.getHeight()));
					textDrawable.draw(canvas);

				} else {

					// On page type 3, writer frames and frames with an empty id are not shown as
					// touchable text.
					if (mPageTemplate.mPageType != 3
							|| (!textFrame.id.equals("book_textbox_writer") && !textFrame.id.equals(""))) {
						m_viewMulti.addImage(getActivity(), textDrawable, false,
								(txtX - offsetX) * scale,
								(txtY - offsetY) * scale,
								oBitmap.getWidth(), oBitmap.getHeight(), i);
					}
				}
			}
		}

		imvIcon.setImageBitmap(iconBitmap);
		imvIcon_low.setImageBitmap(iconBitmap_low);
		
	}

	/**
	 * Connects the drag controller, drag layer and pager to each cell and loads the cell images.
	 * mPhotoList is padded with null so it has an entry for every frame. Cells with a photo get a
	 * low-resolution warning when the photo is smaller than the computed minimum. Empty cells show
	 * a grey blank placeholder and open the photo picker when tapped.
	 */
	private void initDrag() {
		if (mDragController == null) {
			mDragController = new NewPhotoBookDragController(mContext);
		}

		mDragLayer = (NewPhotoBookDragLayer) layout
				.findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);
		mDragLayer.setPager(mPager);

		mDragController.setDragListener(mDragLayer);

		int faceCount = mPageTemplate.mListImageFrame.size();
		int imageCount = mPageTemplate.mPhotoList.size();

		for (int i = 0; i < faceCount; i++) {
			FrameLayout imgCellParent = (FrameLayout) layout
					.findViewById(IMAGECELL_IDS[i]);
			NewPhotoBookImageCell imgCell = (NewPhotoBookImageCell) imgCellParent
					.getChildAt(0);
			
			imgCell.setDragController(mDragController);
			imgCell.setViewPager(mPager);

			// The loop visits indexes in order, so adding one null makes index i exist.
			if(i >= mPageTemplate.mPhotoList.size()) {
				mPageTemplate.mPhotoList.add(null);
			}
			
			if (mPageTemplate.mPhotoList.get(i) != null) {
				imgCell.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));

				String photoBookSize = null;

				if (mPageTemplate.mPageType == 1) {
					photoBookSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
				} else {
					photoBookSize = "10x10";
				}
	
				// The minimum is worked out from half the preview page width. Covers pass the
				// book's own size string, and inner pages pass "10x10".
				float viewWidth = ((mPageTemplate.getPreviewPageWidth()) / 2f);
				float viewHeight = (float) ((mPageTemplate.getPreviewPageHeight()));

				int limitWidth = GlobalFunction.getLimitWidthPX(150, 
						viewWidth, viewHeight, photoBookSize, 
						mPageTemplate.mListImageFrame.get(i).width,
						mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));

				int limitHeight = GlobalFunction.getLimitHeightPX(150, 
						viewWidth, viewHeight, photoBookSize, 
						mPageTemplate.mListImageFrame.get(i).width,
						mPageTemplate.mListImageFrame.get(i).height, 
						GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));

				int w = mPageTemplate.mPhotoList.get(i).m_Width;
				int h = mPageTemplate.mPhotoList.get(i).m_Height;

				// Show the low-resolution warning when the photo is too small.
				if (w < limitWidth
						|| h < limitHeight) {
					RelativeLayout dummyView = (RelativeLayout) imgCellParent.getChildAt(2);
					dummyView.setVisibility(View.VISIBLE);
					
				} else {
					RelativeLayout dummyView = (RelativeLayout) imgCellParent.getChildAt(2);
					dummyView.setVisibility(View.GONE);
				}

			} else {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.blank1);
				imgCell.setBackgroundColor(0xffb5b5b5);
				imgCell.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgCell.setImageDrawable(drawable);
				imgCell.isNoImage = true;
			}

			// The rebuild replaced the cell views, so a selection that pointed at the old cell for
			// this index is moved to the new one. The check reads the old cell's tag before the
			// new cell is tagged.
			if(this.mSelImageCell != null && (Integer) this.mSelImageCell.getTag() == i){
				this.mSelImageCell.editState = 0;
				this.mSelImageCell = imgCell;
			}
			
			
			imgCell.setTag(i);
			imgCell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The index is stored on the template so the activity can tell which cell the
					// picked photo belongs to. Only cells without an image start the picker; the
					// minimum size lets the picker reject photos that are too small, and the
					// shared thumbnail selection is cleared first.
					mPageTemplate.mSelImageCell = (Integer) v.getTag();

					if(((NewPhotoBookImageCell)v).isNoImage){
					
						mPageTemplate.mSelImageCell = (Integer) v.getTag();

						String photoBookSize = null;

						if (mPageTemplate.mPageType == 1) {
							photoBookSize = GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType);
						} else {
							photoBookSize = "10x10";
						}
						
						float viewWidth = ((mPageTemplate.getPreviewPageWidth()) / 2f);
						float viewHeight = (float) ((mPageTemplate.getPreviewPageHeight()));

						int limitWidth = GlobalFunction.getLimitWidthPX(150,
								viewWidth, viewHeight, photoBookSize,
								mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width,
								mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, 
								GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));

						int limitHeight = GlobalFunction.getLimitHeightPX(150,
								viewWidth, viewHeight, photoBookSize,
								mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width,
								mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, 
								GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType));


						PhotoImageContents.selectedThumbIds.clear();

						Intent intent = new Intent(mContext,
								LandOnePhotoSelectActivity.class);
						
						intent.putExtra("MIN_WIDTH", limitWidth);
		 				intent.putExtra("MIN_HEIGHT", limitHeight);
		 				
						getActivity().startActivityForResult(intent,
								PhotoBookEditActivity.REQ_CODE_SEL_PHOTO);
					}

				}
			});

		}

	}

	private void initFontDrag() {
		m_viewMulti.setPager(mPager, this);
	}

	/**
	 * Chooses one of eight shadow files by cover or inner page, type "H" or not, and square or
	 * not, and decodes it at quarter size. For inner pages on "LF" paper it instead returns a new
	 * bitmap of that size holding the rayplate drawable, stretched to fill it. A failed load or
	 * draw yields null.
	 */
	public Bitmap getShadowBitmap() {

		String fileName = null;

		if (mPageTemplate.mPageType == 1) { // 표지용 쉐도
			if (GlobalFunction.getPhotoBookType(mPageTemplate.mProductType).equals("H")) {
				if (GlobalFunction.isPhotoBookSquare(mPageTemplate.mProductType)) {
					fileName = "hard_cover.png";
				} else {
					fileName = "hard_cover_h.png";
				}
			} else {
				if (GlobalFunction.isPhotoBookSquare(mPageTemplate.mProductType)) {
					fileName = "soft_cover.png";
				} else {
					fileName = "soft_cover_h.png";
				}
			}
		} else { // 내지용 쉐도
			if (GlobalFunction.getPhotoBookType(mPageTemplate.mProductType).equals("H")) {
				if (GlobalFunction.isPhotoBookSquare(mPageTemplate.mProductType)) {
					fileName = "hard_page.png";
				} else {
					fileName = "hard_page_h.png";
				}
			} else {
				if (GlobalFunction.isPhotoBookSquare(mPageTemplate.mProductType)) {
					fileName = "soft_page.png";
				} else {
					fileName = "soft_page_h.png";
				}
			}
		}

		try {
			mShadowBitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_SHADOW_PATH + fileName, (int) mOrgWidth
					/ 4, (int) mOrgHeight / 4);
		} catch (Exception e) {
		}
		
		

		if (mCurPhotoBook.m_nPaperType.equals("LF")
				&& mPageTemplate.mPageType != 1) {
			Bitmap resultBitmap = null;

			try {
				resultBitmap = Bitmap.createBitmap(mShadowBitmap.getWidth(),
						mShadowBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(resultBitmap);
				MyPaint paint = new MyPaint();

				Rect dst = new Rect(0, 0, mShadowBitmap.getWidth(),
						mShadowBitmap.getHeight());

				int resID = (GlobalFunction.isPhotoBookSquare(mPageTemplate.mProductType)) ? R.drawable.hard_page_rayplate
						: R.drawable.hard_page_rayplate_h;

				Bitmap leftBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), resID);
				Rect src = new Rect(0, 0, leftBitmap.getWidth(),
						leftBitmap.getHeight());
				canvas.drawBitmap(leftBitmap, src, dst, paint);

				leftBitmap.recycle();

			} catch (Exception e) {
			}
			return resultBitmap;
		}

		return mShadowBitmap;
	}

	/**
	 * Only inner pages of type "H" books get a low shadow; every other page returns null, and
	 * setBackGroundImage then leaves the low effect view unchanged. The shadow is the first
	 * template's background, cropped to the editable area as in setBackGroundImage, drawn at
	 * quarter size and mirrored left to right.
	 */
	public Bitmap getShadow_lowBitmap() {

		if(mPageTemplate.mPageType != 1
				&& GlobalFunction.getPhotoBookType(mPageTemplate.mProductType).equals("H")) {
			
			Bitmap resultBitmap = Bitmap.createBitmap((int) mOrgWidth / 4, (int) mOrgHeight / 4, Bitmap.Config.ARGB_8888);
			
			Canvas resultCanvas = new Canvas(resultBitmap);
		
			Bitmap bgBitmap = null;
			
			bgBitmap = GlobalFunction.loadImageFromFile(GlobalConst.PHOTOBOOK_BACKGROUND_PATH + 
						PhotoBookEditActivity.mPageListTemplate.get(0).getBackgroundImageName(),
						(int) mOrgWidth / 4, (int) mOrgHeight / 4);
			
			float offsetX = 0;
			float offsetY = 0;
			
			if (GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")) {
				offsetX = (PhotoBookEditActivity.mPageListTemplate.get(0).getPageWidth() - mCurPhotoBook.mEditWidth) / 2f;
				offsetY = (PhotoBookEditActivity.mPageListTemplate.get(0).getPageHeight() - mCurPhotoBook.mEditHeight) / 2f;
			} 
					
			if (offsetX != 0) {
				float ratio = PhotoBookEditActivity.mPageListTemplate.get(0).getPageWidth() / bgBitmap.getWidth() > 
							PhotoBookEditActivity.mPageListTemplate.get(0).getPageHeight() / bgBitmap.getHeight() ? 
								PhotoBookEditActivity.mPageListTemplate.get(0).getPageWidth() / bgBitmap.getWidth() : 
									PhotoBookEditActivity.mPageListTemplate.get(0).getPageHeight() / bgBitmap.getHeight();
						
				int x2 = (int) (mCurPhotoBook.mEditWidth / ratio);
				int y2 = (int) (mCurPhotoBook.mEditHeight / ratio);

				bgBitmap = Bitmap.createBitmap(bgBitmap, (int)(offsetX / ratio), (int)(offsetY / ratio), x2, y2);
			} 
			
			Bitmap bitmap = Bitmap.createBitmap((int) mOrgWidth / 4, (int) mOrgHeight / 4, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
		
			Drawable bgDrawable = new BitmapDrawable(bgBitmap);

			bgDrawable.setBounds(0,
					0, (int) mOrgWidth / 4, (int) mOrgHeight / 4);
			bgDrawable.draw(canvas);
			
			// Mirror the background horizontally.
			Matrix matrix = new Matrix();
			// The pivot is the centre of the quarter-size bitmap. For example, with mOrgWidth 1000
			// the bitmap is 250 wide, the pivot is 125 and column 0 maps to 250.
			matrix.preScale(-1, 1, mOrgWidth / 8f, mOrgHeight / 8f);
			
			resultCanvas.drawBitmap(bitmap, matrix, null);
			
			return resultBitmap;
		}
		
	    return null;
	    
	}

	/**
	 * Sets the content rectangle. A type "H" cover uses the book's editable size, and every other
	 * page uses the full template page size.
	 */
	public void getContainerSize() {
		float lastX = mPageTemplate.getPageWidth();
		float lastY = mPageTemplate.getPageHeight();
		
		
		if (mPageTemplate.mPageType == 1) {
			if (GlobalFunction.getPhotoBookType(mPageTemplate.mProductType).equals("H")) {
				ctnLeft = 0;
				ctnTop = 0;
				ctnWidth = mCurPhotoBook.mEditWidth;
				ctnHeight = mCurPhotoBook.mEditHeight;
				ctnRight = ctnLeft + ctnWidth;
				ctnBottom = ctnTop + ctnHeight;
			} else {
				ctnLeft = 0;
				ctnTop = 0;
				ctnWidth = lastX;
				ctnHeight = lastY;
				ctnRight = ctnLeft + lastX;
				ctnBottom = ctnTop + lastY;
			}

		} else {
			ctnLeft = 0;
			ctnTop = 0;
			ctnWidth = lastX;
			ctnHeight = lastY;
			ctnRight = ctnLeft + lastX;
			ctnBottom = ctnTop + lastY;
		}

	}

	/**
	 * Toggles selection. With nothing selected it selects imgCell. Tapping the selected cell again
	 * clears the selection and hides the border. Tapping a different cell moves the selection. The
	 * selected cell gets editState 1 and its overlay (child 1) is shown.
	 */
	public void showSelImage(NewPhotoBookImageCell imgCell) {

		if (mSelImageCell == null) {
			mSelImageCell = imgCell;
			FrameLayout flayout = (FrameLayout) imgCell.getParent();
			View imvPadEdit = flayout.getChildAt(1);
			imvPadEdit.setVisibility(View.VISIBLE);

			FrameLayout parent = (FrameLayout) mSelImageCell.getParent();
			parent.getChildAt(1).setVisibility(View.VISIBLE);
			mSelImageCell.editState = 1;
		} else {

			FrameLayout flayout = (FrameLayout) mSelImageCell.getParent();
			View imvPadEdit = flayout.getChildAt(1);
			imvPadEdit.setVisibility(View.GONE);

			if (mSelImageCell.equals(imgCell)) {
				mSelImageCell.editState = 0;
				mSelImageCell = null;

				imvResizeBorder.setVisibility(View.GONE);
			} else {
				mSelImageCell.editState = 0;
				mSelImageCell = imgCell;
				
				imvResizeBorder.setVisibility(View.GONE);

				FrameLayout parent = (FrameLayout) mSelImageCell.getParent();
				parent.getChildAt(1).setVisibility(View.VISIBLE);

				mSelImageCell.editState = 1;
			}
		}
	}

	/**
	 * Unlike showSelImage this never toggles: the previous selection is cleared and imgCell
	 * becomes the selected cell.
	 */
	public void selectImageCell(NewPhotoBookImageCell imgCell) {

		if (mSelImageCell != null) {

			FrameLayout flayout = (FrameLayout) mSelImageCell.getParent();
			View imvPadEdit = flayout.getChildAt(1);
			imvPadEdit.setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell.editState = 0;
		}

		mSelImageCell = imgCell;
		FrameLayout parent = (FrameLayout) mSelImageCell.getParent();
		parent.getChildAt(1).setVisibility(View.VISIBLE);

		mSelImageCell.editState = 1;

	}
	
   
	public boolean isEmptyText(int idx) {
		if (mPageTemplate.mListTextFrame.get(idx).text == null
				|| mPageTemplate.mListTextFrame.get(idx).text.length() < 1) {
			Log.w("isEmptyText", "" + idx);

			// inputFlag is static, so the first empty frame found on any page opens the editor
			// once, and nothing in this class sets the flag back to true.
			if(inputFlag){
				
				inputFlag = false;
				inputText(idx);
			}

			return true;
		}
		return false;
	}
	
	public static boolean inputFlag = true;
	/**
	 * Records the index first, so a kind-12 frame stays recorded without showing the control bar.
	 * Otherwise any image-cell selection is cleared so that text and image are not selected at the
	 * same time.
	 */
	public void selectText(int idx) {

		mSelectTextidx = idx;
		if(mPageTemplate.mListTextFrame.get(mSelectTextidx).mTextKind == 12) return;
		
		float imvWidth = mPageTemplate.getPageWidth();
		float imvHeight = mPageTemplate.getPageHeight();
		
		if (mSelImageCell != null) {
			FrameLayout flayout = (FrameLayout) mSelImageCell.getParent();
			View imvPadEdit = flayout.getChildAt(1);
			imvPadEdit.setVisibility(View.GONE);
			mSelImageCell.editState = 0;
			mSelImageCell = null;

			imvResizeBorder.setVisibility(View.GONE);
		}

		lyTextControlBar.setVisibility(View.VISIBLE);

	}

	public void deselectText() {
		mSelectTextidx = -1;
		lyTextControlBar.setVisibility(View.GONE);
	}
	
	public void editText(int idx){
		inputText(idx);
	}

	/**
	 * Moves a text frame by a pixel delta divided by the page scale. For example, a 10 px drag at
	 * scale 0.5 moves it 20 units. Frames of type 6, frames marked mNoMove and the title do not
	 * move, and neither does a page-type-2 frame whose centre would cross to the left of
	 * ctnWidth/2 or a page-type-3 frame whose centre would cross to the right. In those cases the
	 * page is only redrawn. Otherwise the frame is clamped to its side using the edit-area offset,
	 * and then redrawn.
	 */
	public void moveText(float relX, float relY, int idx) {

		NewPhotoBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(idx);
		float w = ctnWidth;
		float h = ctnHeight;

		float offsetX = 0;
		float offsetY = 0;
		
		if (mPageTemplate.mPageType == 1 && GlobalFunction.getPhotoBookType(mCurPhotoBook.m_nProductType).equals("H")) {
			offsetX = (mPageTemplate.getPageWidth() - mCurPhotoBook.mEditWidth) / 2f;
			offsetY = (mPageTemplate.getPageHeight() - mCurPhotoBook.mEditHeight) / 2f;
		}
		// These text frames cannot be moved.
		if (textFrame.mTextType == 6 || textFrame.mNoMove || textFrame.id.equals("book_textbox_seneca")) {
			invalidate();
			return;
		}

		relX = relX / scale;
		relY = relY / scale;

		float centerX = textFrame.x - offsetX +  textFrame.width / 2f;
		float centerY = textFrame.y;
		centerY = textFrame.y +  textFrame.height / 2f;
		
		if ((mPageTemplate.mPageType == 2) && (centerX + relX < w / 2f)) {
			invalidate();
			return;
		} else if ((mPageTemplate.mPageType == 3) && (centerX + relX > w / 2f)) {
			invalidate();
			return;
		}

		
		textFrame.x = textFrame.x + relX;
		textFrame.y = textFrame.y + relY;
		
		if (centerX < w) {
			
			if (textFrame.x - offsetX < 0) {
				textFrame.x = 0 + offsetX;
			}
			if (textFrame.y - offsetY < 0) {
				textFrame.y = 0 + offsetY;
			}

			if (textFrame.x  - offsetX+ textFrame.width > w) {
				textFrame.x -= (textFrame.x - offsetX + textFrame.width - w);
			}

			if (textFrame.y - offsetY + textFrame.height > h) {
				textFrame.y -= (textFrame.y - offsetY + textFrame.height - h);
			}
		} else {
			
			// Unlike ImageCellMove there is no OFFSET_COVERHEADER gap: right-side text may start
			// exactly at ctnWidth.
			if (textFrame.x - offsetX < w) {
				textFrame.x = w + offsetX;
			}
			if (textFrame.y - offsetY < 0) {
				textFrame.y = 0 + offsetY;
			}

			if (textFrame.x - offsetX + textFrame.width > 2 * w) {
				textFrame.x -= (textFrame.x - offsetX + textFrame.width - 2 * w);
			}

			if (textFrame.y - offsetY + textFrame.height > h) {
				textFrame.y -= (textFrame.y - offsetY + textFrame.height - h);
			}
		}

		// Same page-type-3 bottom limit as in setBackGroundImage, computed from ctnHeight, so a
		// dragged frame ends where the redraw would clamp it anyway.
		if (mPageTemplate.mPageType == 3) {
			Double limitOffset = (double) 0;
			float inch = Float.parseFloat(GlobalFunction.getPhotoBookSize(mCurPhotoBook.m_nProductType).split("x")[1]);
			
			if(GlobalFunction.isPhotoBookSquare(mCurPhotoBook.m_nProductType)) {
				limitOffset = (ctnHeight / 10f) + (ctnHeight * 0.095) * (1 - (inch / 12));
			} else {
				limitOffset = (ctnHeight / 10f) + (ctnHeight * 0.095) * (1 - (inch / 12)) - 15.0;
			}
			
			if ((double) (textFrame.y - offsetY + textFrame.height) > (double) ctnHeight - limitOffset) {
				textFrame.y -= (double) ((double) (textFrame.y - offsetY + textFrame.height) 
						- ((double) ctnHeight - limitOffset));
			}

		}

		invalidate();
	}

}
