/*
 * Displays and edits one page of a photo book inside a ViewPager: image frames, decoration icons,
 * a background, a page shadow and text boxes, all held in a DicaBookPageTemplate taken from
 * DicaBookEditActivity.mPageListTemplate by pageNum. invalidate is the central redraw: it frees
 * every bitmap, fits the container to the page's aspect ratio, paints background, icons and text
 * through setBackGroundImage, then inflates a weighted collage layout through changeCollageLayout
 * and wires dragging in initDrag. ImageCellMove, ImageCellResize and moveText turn drag deltas in
 * screen pixels into template units, clamp the edited frame in place and call invalidate again.
 * While views are still unmeasured, two handlers retry drawing and the resize border after 100 ms.
 * Selection lives in mSelImageCell, mSelectTextidx and mEditState.
 */
package fenralix.app.olddicabook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.drag.DicaBookDragController;
import fenralix.app.drag.DicaBookDragLayer;
import fenralix.app.drag.DicaBookImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.newphotobook.DlgInputTextGuide;
import fenralix.app.stick.TextEditView;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

/**
 * Lint's ValidFragment check objects to the extra constructor taking arguments; the no-argument
 * constructor, plus the host-activity lookup in onCreateView, covers recreation by the framework.
 */
@SuppressLint("ValidFragment") 
public class DicaBookPageFragment extends Fragment {
	
	/**
	 * View ids of the image-cell frames: entry i belongs to mListImageFrame entry i. The four id
	 * arrays are read in parallel with the same index, so they must keep the same order and
	 * length.
	 */
	public static final int[] IMAGECELL_IDS = {R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4,
			R.id.image_cell5, R.id.image_cell6, R.id.image_cell7, R.id.image_cell8, R.id.image_cell9, R.id.image_cell10,
			R.id.image_cell11, R.id.image_cell12, R.id.image_cell13, R.id.image_cell14, R.id.image_cell15,
			R.id.image_cell16, R.id.image_cell17, R.id.image_cell18, R.id.image_cell19, R.id.image_cell20,
			R.id.image_cell21, R.id.image_cell22, R.id.image_cell23, R.id.image_cell24};
	/**
	 * Spacer views whose layout weight sets the horizontal offset of cell i in
	 * changeCollageLayout.
	 */
	public static final int[] IMAGECELL_LEFT_IDS = {R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4,
			R.id.imgLeft5, R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9, R.id.imgLeft10, R.id.imgLeft11,
			R.id.imgLeft12, R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16, R.id.imgLeft17,
			R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20, R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23,
			R.id.imgLeft24};
	/**
	 * Spacer views whose layout weight sets the vertical offset of cell i in changeCollageLayout.
	 */
	public static final int[] IMAGECELL_TOP_IDS = {R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4, R.id.imgTop5,
			R.id.imgTop6, R.id.imgTop7, R.id.imgTop8, R.id.imgTop9, R.id.imgTop10, R.id.imgTop11, R.id.imgTop12,
			R.id.imgTop13, R.id.imgTop14, R.id.imgTop15, R.id.imgTop16, R.id.imgTop17, R.id.imgTop18, R.id.imgTop19,
			R.id.imgTop20, R.id.imgTop21, R.id.imgTop22, R.id.imgTop23, R.id.imgTop24};
	/**
	 * changeCollageLayout gives the view in this group a weight taken from the frame's width, so
	 * it sets how wide cell i is.
	 */
	public static final int[] IMAGECELL_RIGHT_IDS = {R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3,
			R.id.layoutRight4, R.id.layoutRight5, R.id.layoutRight6, R.id.layoutRight7, R.id.layoutRight8,
			R.id.layoutRight9, R.id.layoutRight10, R.id.layoutRight11, R.id.layoutRight12, R.id.layoutRight13,
			R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16, R.id.layoutRight17, R.id.layoutRight18,
			R.id.layoutRight19, R.id.layoutRight20, R.id.layoutRight21, R.id.layoutRight22, R.id.layoutRight23,
			R.id.layoutRight24};
	
	/**
	 * Reassigned from the activity's template list on every invalidate. Move and resize write into
	 * its frames in place, so the edits land in that shared list.
	 */
	public DicaBookPageTemplate mPageTemplate;
    /**
     * Root view inflated in onCreateView; every findViewById in this class searches under it.
     */
    private RelativeLayout layout;
	/**
	 * Comes from the constructor or, after recreation, from getActivity(). It is cast to
	 * DicaBookEditActivity in several places, so the host must be that activity.
	 */
	Context mContext;
	
	/**
	 * Passed to the drag layer, every image cell and the text view, and fake-dragged before text
	 * input is opened.
	 */
	private ViewPager mPager;
	
	/**
	 * Refers to the same view as layout and is returned from onCreateView.
	 */
	public View mRecyclelayout;
	
	/**
	 * FrameLayout that the collage layout is inflated into; resetLayout removes earlier drag_layer
	 * children first.
	 */
	public FrameLayout mCapturedImageLayout;
	
	/**
	 * Sized to the page's aspect ratio in invalidate. Its screen position is the origin for
	 * placing the resize border.
	 */
	private RelativeLayout lyContainer;
	/**
	 * Gets the same size as lyContainer, then grows by a few dp depending on page type.
	 */
	private RelativeLayout lyPageEffect;
	private RelativeLayout lyBg;
	/**
	 * Supplies the product type and leather copper colour read by initDrag and getShadowBitmap.
	 */
	DicaBookInfo mCurDicaBook;
	
	/**
	 * Shows the background bitmap loaded in setBackGroundImage.
	 */
	ImageView imvBg;
	/**
	 * Shows the page shadow bitmap from getShadowBitmap.
	 */
	ImageView imvPageEffect;
	/**
	 * Shows iconBitmap: high decorations and the text types drawn straight onto the canvas.
	 */
	ImageView imvIcon;
	/**
	 * Shows iconBitmap_low: background icons and low decorations.
	 */
	ImageView imvIcon_low;
	Bitmap mShadowBitmap = null;
	
	Drawable bgDrawable;
	/**
	 * Same bitmap that bgDrawable wraps; recycleView recycles both references.
	 */
	Bitmap bgBitmap;
	/**
	 * Canvas bitmaps created anew by invalidate at the fitted page size, filled by
	 * setBackGroundImage and recycled by the next recycleView.
	 */
	Bitmap iconBitmap;
	Bitmap iconBitmap_low;
	
	/**
	 * Shows the border bitmap around the selected cell. Its position comes from borderContainer
	 * padding set in viewResizeBorder.
	 */
	public ImageView imvResizeBorder;
	Bitmap borderBitmap = null;
	LinearLayout borderContainer;
	LinearLayout capturedLayoutBase;
	
	/**
	 * Move and resize set this to 2; after the next redraw, invalidate hands it to the reselected
	 * cell and resets it to 0.
	 */
	int mEditState = 0; //0:Normal 1:Select 2:Edit
	
	float frameScale = 1.0f;
	
	/**
	 * Created once and reused across redraws; the drag layer is looked up again after each collage
	 * inflation.
	 */
	private DicaBookDragController mDragController;
	private DicaBookDragLayer mDragLayer;
	
	/**
	 * Frames on the right half can't start left of pageWidth plus this value: ImageCellMove and
	 * left-edge resizing clamp x to it.
	 */
	private float OFFSET_COVERHEADER = 12;  //헤드부 겹침면 -> 헤드부 크기만큼 길어지게 된다.
	/**
	 * Compared with frame sizes after drag deltas are scaled, so it is in template units, the same
	 * units as imageFrame.width.
	 */
	private float OFFSET_IMAGE = 15; 		//사진틀의 최소크기는 15Pixel이다.
	
	/**
	 * Static, so it is shared by every page fragment. isEmptyText opens the input screen only
	 * while it is true, and this class only ever sets it to false.
	 */
	public static boolean inputFlag = true;
	
	/**
	 * Inner page size measured on the first successful redraw. Later redraws reuse it so the page
	 * keeps one size, and the background and shadow are decoded at a quarter of it.
	 */
	float mOrgWidth = 0, mOrgHeight = 0;
	/**
	 * Container rectangle in template units, filled by getContainerSize and turned into padding of
	 * capturedLayoutBase in invalidate.
	 */
	float ctnLeft=0, ctnTop=0, ctnRight=0, ctnBottom=0;
	float ctnWidth=0, ctnHeight =0;
	
	/**To recycle DicaBookImageCell **/
	@Override
	public void onDestroyView() {
		// Pending retries are dropped first, so no queued message calls invalidate or
		// viewResizeBorder on views that are being torn down. The container size is cleared so the
		// next onCreateView measures again.
		mhandler.removeCallbacksAndMessages(null);
		mhandler1.removeCallbacksAndMessages(null);
		recycleView();
		containerWidth = 0;
		containerHeight = 0;
		super.onDestroyView();
	}

	/**
	 * Used when the framework recreates the fragment. The fields set by the other constructor stay
	 * null or 0 here; onCreate takes the page back from the saved state, and onCreateView the
	 * context, book and pager from the hosting activity.
	 */
	public DicaBookPageFragment() {
	
	}
	
	/**
	 * Only pageNum survives recreation, through onSaveInstanceState; the other arguments are
	 * looked up from the host activity when they are missing.
	 */
	public DicaBookPageFragment(Context context, int page, DicaBookInfo dicabook, ViewPager pager) {
		mContext = context;
		
		pageNum = page;
		mCurDicaBook = dicabook;
		
		mPager = pager;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the page index written at onSaveInstanceState; context, book and pager are
		// filled later in onCreateView.
		if(savedInstanceState != null) pageNum = savedInstanceState.getInt("pageNum");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageNum", pageNum);
	}
	
	/**
	 * 뷰 크기가 정해질 때까지 지연 재시도용 handler들
	 */
	private Handler mhandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// viewResizeBorder posts to this handler again for as long as the selected cell has
			// zero size.
			viewResizeBorder();		
	 	}
      };
      
    private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Posted from onCreateView and from invalidate whenever the container or the inner
			// area still measures zero.
			invalidate();		
	 	}
       };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null mContext means the no-argument constructor was used, so context, book and pager
		// are taken from the hosting DicaBookEditActivity.
		if(mContext == null) {
			mContext = getActivity();
			mCurDicaBook = ((DicaBookEditActivity)mContext).mCurDicaBook;
			mPager = ((DicaBookEditActivity)mContext).viewPager;
		}
		// attachToRoot is false; the returned view is attached by whoever called onCreateView.
		layout = (RelativeLayout)inflater.inflate(R.layout.calendar_edit_page, container, false);
	
		lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
		imvBg = (ImageView)layout.findViewById(R.id.imvBg);
		imvPageEffect = (ImageView)layout.findViewById(R.id.imvPageEffect);
		
		mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);
	
		lyContainer = (RelativeLayout)layout.findViewById(R.id.lyContainer);
		lyPageEffect = (RelativeLayout)layout.findViewById(R.id.lyPageEffect);
		imvIcon = (ImageView)layout.findViewById(R.id.imvIcon);
		imvIcon_low = (ImageView)layout.findViewById(R.id.imvIcon_low);
		
		capturedLayoutBase = (LinearLayout) layout.findViewById(R.id.captured_layout_base);
		borderContainer = (LinearLayout)layout.findViewById(R.id.borderContainer);
		
		imvResizeBorder = (ImageView)layout.findViewById(R.id.imvResizeBorder);
		
		// Text view that holds one movable image per text box; setBackGroundImage refills it on
		// every redraw.
		m_viewMulti = (TextEditView) layout.findViewById(R.id.viewMultitouch);
		
		lyTextControlBar =  (LinearLayout)layout.findViewById(R.id.lyTextControlBar);
		btnTextEdit = (RelativeLayout)layout.findViewById(R.id.btnTextEdit);
		// The edit button does something only while a text box is selected; mSelectTextidx is -1
		// otherwise.
		btnTextEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelectTextidx != -1) {
					/* 글상자 편집 버튼을 클릭 했을 시 */
					inputText(mSelectTextidx);
				}
			}
		});
		btnTextDel =  (RelativeLayout)layout.findViewById(R.id.btnTextDel); 
		btnTextDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPageTemplate.mPageType != 1)	// 표지라면 글상자를 삭제할 수 없게
				{
					// The size check guards against the list having changed since the text box was
					// selected.
					if(mSelectTextidx != -1 && mPageTemplate.mListTextFrame.size() > mSelectTextidx) 
					{
						// The frame is removed only when the dialog reports mIsDirty after
						// dismissal; otherwise nothing changes.
						final Confirm2Dlg dlg = new Confirm2Dlg(mContext,"글상자를 삭제하시겠습니까?","삭제","취소");
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(((Confirm2Dlg) dialog).mIsDirty) {
									// Reads mSelectTextidx when the dialog is dismissed;
									// invalidate then redraws the page and clears the selection.
									mPageTemplate.mListTextFrame.remove(mSelectTextidx);
									invalidate();
								}
							}
						});
					}
				}
			}
		});
		
		// The first draw is delayed 100 ms so the new views can be measured; invalidate posts
		// again if they still report zero size.
		mhandler.sendEmptyMessageDelayed(0, 100);
		
    	mRecyclelayout = layout;
		return layout;
	}
	
	/**
	 * -1 means no text box is selected; selectText sets it and deselectText clears it, and every
	 * invalidate calls deselectText.
	 */
	public int mSelectTextidx = -1;
	
	LinearLayout lyTextControlBar; 
	RelativeLayout btnTextEdit;
	RelativeLayout btnTextDel;
	
	private TextEditView m_viewMulti;

	/**
	 * On the book's first text edit, and while the HELP_WRITETEXT1 preference is not false, a
	 * guide dialog is shown first and input continues when it is dismissed, using the index stored
	 * in dlg.type. Both paths start a fake drag on the pager, clear the activity's isFirstText and
	 * open the input screen.
	 */
	public void inputText(int idx) {
		if(((DicaBookEditActivity)mContext).isFirstText)
		{
			// The preference defaults to true, so the guide keeps appearing until something stores
			// false.
			SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			boolean helpVisible = pref.getBoolean("HELP_WRITETEXT1", true);
			if(helpVisible)
			{
				final DlgInputTextGuide dlg = new DlgInputTextGuide(mContext);
				dlg.type = idx;
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mPager.beginFakeDrag();
						((DicaBookEditActivity)mContext).isFirstText = false;
						InputTextFont(((DlgInputTextGuide) dialog).type);
					}
				});
				// Returning here keeps the input screen from opening twice; the dismiss listener
				// opens it instead.
				return;
			}
		}
		
		mPager.beginFakeDrag();
		((DicaBookEditActivity)mContext).isFirstText = false;
		InputTextFont(idx);
	}
	
	/**
	 * Copies the frame's text, font, size, width, alignment and colour into extras for
	 * InputTextLandActivity. The host activity starts it with REQ_CODE_INPUT_TEXT, so the result
	 * goes to the activity, not to this fragment.
	 */
	public void InputTextFont(int idx) {
		Intent intent = new Intent(this.mContext,InputTextLandActivity.class);
		
		// Only the frame with id book_textbox_seneca gets isTitle; setBackGroundImage renders that
		// same frame rotated.
		if (mPageTemplate.mListTextFrame.get(idx).id.equals("book_textbox_seneca")) {
			intent.putExtra("isTitle", true);
		}
		intent.putExtra("isWidth", true);
		intent.putExtra("width", mPageTemplate.mListTextFrame.get(idx).mTextWidth);
		intent.putExtra("enter", true);
		intent.putExtra("idx", idx);
		intent.putExtra("strText", mPageTemplate.mListTextFrame.get(idx).text);
		intent.putExtra("strFont", mPageTemplate.mListTextFrame.get(idx).mFontName);
		intent.putExtra("fontSize", mPageTemplate.mListTextFrame.get(idx).mFontSize);
		// Alignment is sent as a code: CENTER becomes 0, LEFT becomes 1 and any other value
		// becomes 2.
		if(mPageTemplate.mListTextFrame.get(idx).mTextAlign == Paint.Align.CENTER)
			intent.putExtra("textAlign", 0);
		else if(mPageTemplate.mListTextFrame.get(idx).mTextAlign == Paint.Align.LEFT)
			intent.putExtra("textAlign", 1);
		else 
			intent.putExtra("textAlign", 2);	// right
		
		// Builds an opaque colour from the frame's channels; for example 255, 0, 0 gives
		// 0xFFFF0000.
		intent.putExtra("fontColor", Color.rgb(mPageTemplate.mListTextFrame.get(idx).colorR, mPageTemplate.mListTextFrame.get(idx).colorG,
	    		mPageTemplate.mListTextFrame.get(idx).colorB));
		getActivity().startActivityForResult(intent, ((DicaBookEditActivity)mContext).REQ_CODE_INPUT_TEXT);
	}
	
	/**
	 * Does nothing without a selected cell, and retries in 100 ms until the cell is laid out. The
	 * border is offset from the container by the cell's screen position minus bubbleRadius, so it
	 * reaches past the cell's edges. Example: cell at screen (300, 500), container at (100, 200),
	 * bubbleRadius 20 gives left padding 180 and top padding 280.
	 */
	public void viewResizeBorder(){
		if(mSelImageCell == null) return;
		if(mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0) {
			mhandler1.sendEmptyMessageDelayed(0, 100);
		} else {
			int[] loc = new int[2];
			mSelImageCell.getLocationOnScreen(loc);
			int imvLeft = loc[0];
			int imvTop = loc[1];
			
			borderBitmap = mSelImageCell.dragger.getResizeBorder(mSelImageCell.getWidth(), mSelImageCell.getHeight());
			
			lyContainer.getLocationOnScreen(loc);
			int fontimageleft = loc[0];
			int fontimagetop = loc[1];
			
			borderContainer.setPadding(imvLeft - fontimageleft - (mSelImageCell.dragger.bubbleRadius) - 0, imvTop - fontimagetop - (mSelImageCell.dragger.bubbleRadius) - 0, 0, 0);
		    
			imvResizeBorder.setImageBitmap(borderBitmap);
			imvResizeBorder.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Index into DicaBookEditActivity.mPageListTemplate; invalidate pulls it down to the last
	 * index when the list is shorter.
	 */
	private int pageNum;
	
	/**
	 * dx and dy arrive in screen pixels. tempScale turns them into template units: a frame 300
	 * wide shown in a 150 px cell gives 2, so a 10 px drag moves an edge 20 units, and the same
	 * factor is used for dy. dragDirection 1 to 4 picks the left, top, right or bottom edge. The
	 * frame centre before the change decides the horizontal bounds: below pageWidth the frame
	 * stays in [0, pageWidth]; otherwise in [pageWidth + OFFSET_COVERHEADER, 2 * pageWidth].
	 * Height stays within [0, pageHeight], and no side goes below OFFSET_IMAGE.
	 */
	public void ImageCellResize(DicaBookImageCell cell, float dx, float dy, int dragDirection) {
		int idx = (Integer) cell.getTag();
		DicaBookPageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(idx);
		
    	float pageWidth = mPageTemplate.getPageWidth();
    	float tempScale = imageFrame.width / (float)cell.getWidth();
    	float pageHeight = mPageTemplate.getPageHeight();
    	dx *= tempScale;
    	dy *= tempScale;
    	float imageFrameCenter = imageFrame.x + imageFrame.width / 2f;
    	float frameY = imageFrame.y;
        float frameHeight = imageFrame.height;
        
		switch (dragDirection) {
		case 1:
			/* left direction */
			if (imageFrame.width - dx < OFFSET_IMAGE) {
				/**최소크기 미만이면 */
				imageFrame.x += imageFrame.width - OFFSET_IMAGE;
				imageFrame.width = OFFSET_IMAGE;
			} else {
				imageFrame.x += dx;
				imageFrame.width -= dx;
				if (imageFrameCenter < pageWidth) {
					// Pulling the left edge past 0 cuts the overshoot from the width, so the right
					// edge stays: x 10, width 200, dx -30 gives x -20, width 230, then x 0, width
					// 210.
					if (imageFrame.x < 0) {
						imageFrame.width += imageFrame.x;
						imageFrame.x = 0;						
					}
				} else {
					// On the right half the left edge stops at pageWidth plus the header offset,
					// again keeping the right edge fixed.
					if (imageFrame.x < pageWidth + OFFSET_COVERHEADER) {
						imageFrame.width += imageFrame.x - pageWidth - OFFSET_COVERHEADER;
						imageFrame.x = pageWidth + OFFSET_COVERHEADER;
					}					
				}
			}
			break;
		case 2:
			/* top direction */
			if (imageFrame.y + dy < 0) {
				dy = imageFrame.y * -1;
            } else if (imageFrame.y + dy > imageFrame.y + imageFrame.height - OFFSET_IMAGE) {
                dy = imageFrame.height - OFFSET_IMAGE;
            }
			imageFrame.y += dy;
			imageFrame.height -= dy;
			break;
		case 3:
			/* right direction */
			if (imageFrame.width + dx < OFFSET_IMAGE) {
				/**최소크기 미만이면 */
				imageFrame.width = OFFSET_IMAGE;
			} else {
				imageFrame.width += dx;
				if (imageFrameCenter < pageWidth) {
					// The right edge is held at pageWidth on the left half and at 2 * pageWidth on
					// the right half.
					if (imageFrame.x + imageFrame.width > pageWidth) {
						imageFrame.width = pageWidth - imageFrame.x;
					}					
				} else {
					if (imageFrame.x + imageFrame.width > 2F * pageWidth) {
						imageFrame.width = 2F * pageWidth - imageFrame.x;
					}										
				}
			}
			break;
		case 4:
			/* bottom direction */
			if (imageFrame.y + imageFrame.height + dy > pageHeight) {
				dy = pageHeight - (imageFrame.y + imageFrame.height);
            } else if (dy < 0 && Math.abs(dy) > imageFrame.height - OFFSET_IMAGE) {
            	dy = (imageFrame.height - OFFSET_IMAGE) * -1;
            }
			imageFrame.height += dy;
			break;
		}
		// Marks the frame as edited and sets edit state 2; invalidate rebuilds the cells and
		// passes that state to the reselected cell.
		imageFrame.mIsEdited = true;
		mEditState = 2;
		invalidate();	

		/* 사진 사용자편집 상태 해제 */
		mPageTemplate.mPhotoList.get(idx).mIsEdited = false;
	}
	
	/**
	 * Uses the same pixel-to-template scaling as ImageCellResize and then clamps the frame into
	 * the half chosen by its centre before the move, so a drag can't carry a frame onto the other
	 * page. Right and bottom clamps run last, so they win if a frame is larger than its page.
	 * Example: pageWidth 500, x 400, width 80, dx 60 gives x 460; 540 overshoots by 40, so x
	 * becomes 420.
	 */
	public void ImageCellMove(DicaBookImageCell cell, float dx, float dy) {
		int idx = (Integer) cell.getTag();
		DicaBookPageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(idx);
		
    	float pageWidth = mPageTemplate.getPageWidth();
    	float pageHeight = mPageTemplate.getPageHeight();
    		
    	float tempScale = imageFrame.width / (float)cell.getWidth();
    	dx *= tempScale;
    	dy *= tempScale;
    	
    	/* check for imageFrame center location */
    	float imageFrameCenter_x = imageFrame.x + imageFrame.width / 2;
    	float imageFrameCenter_y = imageFrame.y + imageFrame.height / 2;
    	
    	imageFrame.x += dx;
        imageFrame.y += dy;
        
        if (imageFrameCenter_x < pageWidth) {
        	/* left page dragging */
        	if (imageFrame.x < 0) {
        		imageFrame.x = 0;
        	}
        	
        	if (imageFrame.y < 0) {
            	imageFrame.y = 0;
            }
        	
        	if (imageFrame.x + imageFrame.width > pageWidth) {
        		imageFrame.x -= imageFrame.x + imageFrame.width - pageWidth;
        	}

            if (imageFrame.y + imageFrame.height > pageHeight) {
            	imageFrame.y -= imageFrame.y + imageFrame.height - pageHeight;
            }                        
        } else {
        	/* right page dragging */
        	if (imageFrame.x < pageWidth + OFFSET_COVERHEADER) {
        		imageFrame.x = pageWidth + OFFSET_COVERHEADER;
        	}

        	if (imageFrame.y < 0) {
        		imageFrame.y = 0;
            }
        	
        	if (imageFrame.x + imageFrame.width > 2F * pageWidth) {
        		imageFrame.x -= imageFrame.x + imageFrame.width - 2F * pageWidth;
        	}

            if (imageFrame.y + imageFrame.height > pageHeight) {
            	imageFrame.y -= imageFrame.y + imageFrame.height - pageHeight;
            }                        
        }  
        // Same state hand-off as in ImageCellResize: the frame is marked edited and the next
        // redraw keeps the selected cell in edit mode.
        imageFrame.mIsEdited = true;
        mEditState = 2;
        invalidate();        
	}
	
	/**
	 * Drawables other than BitmapDrawable are ignored. A recycled bitmap can't be drawn again, so
	 * callers clear the ImageView straight after.
	 */
	private static void recycleBitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) bitmap.recycle();
		}
	}
	
	private static void recycleBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) bitmap.recycle();
		}
	}
	
	/**
	 * Frees every bitmap this fragment holds: background, shadow, both icon canvases, the resize
	 * border and each image cell's main bitmap, then asks for garbage collection. It runs at the
	 * start of each invalidate, from onDestroyView and when drawing icons runs out of memory. Each
	 * view's bitmap is cleared after recycling so it is not drawn again.
	 */
	public void recycleView() {
		RecycleUtils.recursiveRecycle(imvBg);
		recycleBitmap(imvBg);
		// The cast relies on setBackGroundImage having wrapped bgBitmap in a BitmapDrawable.
		if(bgDrawable != null) {
			if(((BitmapDrawable)bgDrawable).getBitmap() != null) {
				((BitmapDrawable)bgDrawable).getBitmap().recycle();
			}
			bgDrawable.setCallback(null);
			if(bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
		}
		imvBg.setImageBitmap(null);
		RecycleUtils.recursiveRecycle(imvPageEffect);
		recycleBitmap(imvPageEffect);
		imvPageEffect.setImageBitmap(null);
		if(mShadowBitmap != null) mShadowBitmap.recycle();
		mShadowBitmap = null;
		RecycleUtils.recursiveRecycle(imvIcon);
		recycleBitmap(imvIcon);
		imvIcon.setImageBitmap(null);
		if(iconBitmap != null) iconBitmap.recycle();
		iconBitmap = null;
		RecycleUtils.recursiveRecycle(imvIcon_low);
		recycleBitmap(imvIcon_low);
		imvIcon_low.setImageBitmap(null);
		if(iconBitmap_low != null) iconBitmap_low.recycle();
		iconBitmap_low = null;
		
		RecycleUtils.recursiveRecycle(imvResizeBorder);
		recycleBitmap(imvResizeBorder);
		imvResizeBorder.setImageBitmap(null);
		if(borderBitmap != null) borderBitmap.recycle();
		borderBitmap = null;

		// Inside invalidate this runs before mPageTemplate is reassigned, so the count comes from
		// the template drawn last time, which matches the cells currently inflated.
		int maxCount = 0;
		if(mPageTemplate != null && mPageTemplate.mListImageFrame != null) 
			maxCount = mPageTemplate.mListImageFrame.size();
		for(int i = 0; i < maxCount; i++)
		{
			FrameLayout frame = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
	    	if(frame != null)
	    	{
	    		DicaBookImageCell cell = (DicaBookImageCell) frame.getChildAt(0); 
	    		if(cell.mainBitmap != null) cell.mainBitmap.recycle();
	    		if(cell != null) cell.setImageBitmap(null);
	    	}
		}
		
		// Both calls only request a collection; the runtime decides whether to run one.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Full rebuild of the page. It clears the text selection, recycles all bitmaps and returns
	 * early if the activity has no templates, leaving the views empty. pageNum is pulled into
	 * range, so with 5 templates and pageNum 7 page 4 is shown. Once the container and inner area
	 * have a measured size, it draws the background and icons and then rebuilds the collage;
	 * otherwise it retries in 100 ms.
	 */
	public void invalidate() {
		deselectText();
		recycleView();
		if(DicaBookEditActivity.mPageListTemplate == null || 
				DicaBookEditActivity.mPageListTemplate.size() < 1) return;
		if(pageNum >= DicaBookEditActivity.mPageListTemplate.size()) pageNum = DicaBookEditActivity.mPageListTemplate.size() - 1;
		
		mPageTemplate = DicaBookEditActivity.mPageListTemplate.get(pageNum);
		
		View captured_layout_parent = layout.findViewById(R.id.captured_layout_parent);
		// Fills the ctn fields before they are read below.
		getContainerSize();
		
		// The container size is captured only once per view, while both values are zero;
		// onDestroyView clears them.
		if(containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}

		// Zero width means layout has not happened yet, so the else branch retries.
		if(containerWidth > 0) {
			LinearLayout.LayoutParams layoutParamsContainer = (LinearLayout.LayoutParams) lyContainer.getLayoutParams();
			LinearLayout.LayoutParams layoutParamsEffect = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();
		
			float pageHeight = ctnHeight;
			float pageWidth = ctnWidth;
			// wh is height over width. If the container is relatively taller than the page, the
			// width fills it, otherwise the height does. Example: container 1000x600 and page
			// 800x400 give wh 0.5; 0.6 is at least 0.5, so the size is 1000x500 and scale is 1.25.
			float wh = pageHeight / pageWidth;
			
			if(containerHeight / containerWidth >= wh) {
				layoutParamsContainer.width = layoutParamsEffect.width = (int)(containerWidth);
				layoutParamsContainer.height = layoutParamsEffect.height = (int)(containerWidth * wh);
				scale = containerWidth / pageWidth;
			} else {
				layoutParamsContainer.height = layoutParamsEffect.height = (int)(containerHeight);
				layoutParamsContainer.width = layoutParamsEffect.width = (int)(containerHeight / wh);
				scale = containerHeight / pageHeight;
			}
			lyContainer.setLayoutParams(layoutParamsContainer);
			
			//////////////////Set container Padding/////////
			capturedLayoutBase.setPadding((int)(ctnLeft * scale), (int)(ctnTop * scale), 
					(int)((ctnWidth - ctnRight) * scale), (int)((ctnHeight - ctnBottom) * scale));

			// density turns dp into pixels. Square hard covers (type "H") grow by 3 dp on each
			// side, and inner pages grow by 15.5 dp in width and 5.5 dp in height. No other cover
			// case calls setLayoutParams on the effect layout.
			float density = mContext.getResources().getDisplayMetrics().density;
			if(mPageTemplate.mPageType == 1) {		/* 커버 */
				if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H")) {
					if(GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
						layoutParamsEffect.width += 3f * density * 2;
						layoutParamsEffect.height += 3f * density * 2;
						lyPageEffect.setLayoutParams(layoutParamsEffect);
						
						RelativeLayout.LayoutParams layoutParamsEffect2 = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
					}
				}
			} else {			/* 내지 */
				layoutParamsEffect.width += 15.5 * density;
				layoutParamsEffect.height += 5.5 * density;
				lyPageEffect.setLayoutParams(layoutParamsEffect);
	    		
				RelativeLayout.LayoutParams layoutParamsEffect2 = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
			}
			
			// Uses the size captured_layout_parent had in the last layout pass, minus the
			// container padding.
			float tnWidth = captured_layout_parent.getWidth() - (ctnLeft * scale) - ((ctnWidth - ctnRight) * scale);
			float tnHeight = captured_layout_parent.getHeight() - (ctnTop * scale) - ((ctnHeight - ctnBottom) * scale);
			
			/** 처음 측정한 크기를 기준으로 유지 */
			if(tnWidth > 0) {
				// Zero or less means the inner area is not laid out yet, and the else branch
				// retries.
				if(mOrgWidth == 0) {
					mOrgWidth = tnWidth;
					mOrgHeight = tnHeight;
				} else {
					tnWidth = mOrgWidth;
					tnHeight = mOrgHeight;
				}
				
				LinearLayout.LayoutParams vlayoutParams = (LinearLayout.LayoutParams)captured_layout_parent.getLayoutParams();
				float h = mPageTemplate.getPageHeight();
				float w = mPageTemplate.getPageWidth();
				float wh2 = h / w;
				
				// Fits the inner area to the template's page ratio the same way as the container
				// fit above.
				if(tnHeight / tnWidth >= wh2) {
					vlayoutParams.width = (int)tnWidth;
					vlayoutParams.height = (int)(tnWidth * wh2);
				} else {
					vlayoutParams.height = (int)tnHeight;
					vlayoutParams.width = (int)(tnHeight / wh2);
				}
				captured_layout_parent.setLayoutParams(vlayoutParams);
				
				// Fresh canvases sized to the fitted area; setBackGroundImage draws into both, and
				// the next recycleView frees them.
				iconBitmap = Bitmap.createBitmap(vlayoutParams.width, vlayoutParams.height, Bitmap.Config.ARGB_8888);
				iconBitmap_low = Bitmap.createBitmap(vlayoutParams.width, vlayoutParams.height, Bitmap.Config.ARGB_8888);
				
				// Background and icons are drawn first. Then the collage is inflated and initDrag
				// maps mSelImageCell onto the new cell with the same tag, so the edit state set
				// next reaches the new cell.
				setBackGroundImage();
				changeCollageLayout();

				if(this.mSelImageCell != null)  {
					this.mSelImageCell.editState = mEditState;
					mEditState = 0;
                }
			} else {		/**페이지 교체 후 컨테이너 길이설정이 되지 않을때 */
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		} else {		/**페이지 교체 후 컨테이너 길이설정이 되지 않을때 */
			mhandler.sendEmptyMessageDelayed(0, 100);
		}
	}
	
	/**
	 * The selected cell, or null. While a cell is selected, the child at index 1 of its parent
	 * frame is visible.
	 */
	public DicaBookImageCell mSelImageCell = null;
	
	/**
	 * Clears the image selection and hides the resize border; does nothing when no cell is
	 * selected.
	 */
	public void removeSel() {
		if(mSelImageCell != null)  {
			mSelImageCell.editState = 0;
			mEditState = 0;
			((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell = null;
		}
	}
	
	/**
	 * Removes children whose id is drag_layer so that a fresh collage layout can be inflated into
	 * the same FrameLayout.
	 */
	private void resetLayout() {
		int cnt = mCapturedImageLayout.getChildCount();
		for(int i = 0; i < cnt; i++)
		{
			View view = mCapturedImageLayout.getChildAt(i);
			if(view.getId() == R.id.drag_layer)
				mCapturedImageLayout.removeViewAt(i);
		}
	}
	
	/**
	 * Picks a collage layout by how many image frames the page has, from 1 to 12. Other counts
	 * inflate nothing and skip initDrag, but text dragging is still set up. inflate with a root
	 * attaches the layout and returns that root, so the lookups below search all of
	 * mCapturedImageLayout.
	 */
	private void changeCollageLayout() {
		resetLayout();
		
		int nCollageKind = mPageTemplate.mListImageFrame.size();
		
		int id = -999;
		switch(nCollageKind)
		{
		case 1:	
			id = R.layout.dicabook_1_1;
			break;
		case 2:	
			id = R.layout.dicabook_2_1;
			break;
		case 3:	
			id = R.layout.dicabook_3_1;
			break;
		case 4:	
			id = R.layout.dicabook_4_1;
			break;
		case 5:	
			id = R.layout.dicabook_5_1;
			break;
		case 6:	
			id = R.layout.dicabook_6_1;
			break;
		case 7:	
			id = R.layout.dicabook_7_1;
			break;
		case 8:	
			id = R.layout.dicabook_8_1;
			break;
		case 9:	
			id = R.layout.dicabook_9_1;
			break;
		case 10:	
			id = R.layout.dicabook_10_1;
			break;
		case 11:	
			id = R.layout.dicabook_11_1;
			break;
		case 12:	
			id = R.layout.dicabook_12_1;
			break;
		default:
			break;
		}
		
		if(id != -999) {
			LayoutInflater inflater= LayoutInflater.from(mContext);
			View container_view = inflater.inflate(id, mCapturedImageLayout);
			container_view.setVisibility(View.VISIBLE);
			
			for(int i = 0; i < nCollageKind; i++)
			{
				View layoutLeft = container_view.findViewById(IMAGECELL_LEFT_IDS[i]);
				View layoutRight = container_view.findViewById(IMAGECELL_RIGHT_IDS[i]);
				View layoutTop = container_view.findViewById(IMAGECELL_TOP_IDS[i]);
				View layoutImage = container_view.findViewById(IMAGECELL_IDS[i]);

				// Weights come from frame geometry: page width maps to 1200 and page height to
				// 1800, and the left spacer gets one extra unit. Example: pageWidth 1000, x 250,
				// width 500 gives weights 301 and 600; pageHeight 1200, y 300, height 600 gives
				// 450 and 900.
				setViewWeight(layoutLeft, 1f + mPageTemplate.mListImageFrame.get(i).x / mPageTemplate.getPageWidth() * 1200f);
				setViewWeight(layoutRight, mPageTemplate.mListImageFrame.get(i).width / mPageTemplate.getPageWidth() * 1200f);
				setViewWeight(layoutTop, mPageTemplate.mListImageFrame.get(i).y / mPageTemplate.getPageHeight() * 1800f);
				setViewWeight(layoutImage, mPageTemplate.mListImageFrame.get(i).height / mPageTemplate.getPageHeight() * 1800f);
			}
			
			// initDrag looks up the cells, so it has to run after the layout is inflated.
			initDrag();
		}
		
		initFontDrag(); 
	}
	
	/**
	 * Throws ClassCastException unless the view's parent is a LinearLayout.
	 */
	private void setViewWeight(View view, float weight)	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		layoutParams.weight = weight;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Ratio of screen pixels to template units, set by invalidate; icons and text are placed with
	 * it, and moveText divides by it.
	 */
	float scale = 1;
	
	/**
	 * Loads the background into imvBg. It then draws onto iconBitmap_low the background icons,
	 * then low decorations from the deco and layout lists, and sets the shadow into imvPageEffect.
	 * High decorations and text go onto iconBitmap, with most text boxes added as movable images
	 * in m_viewMulti. Both canvases must already exist, which invalidate ensures.
	 */
	public void setBackGroundImage() {
		try {
			String filename = mPageTemplate.getBackgroundImageName();
			// Leather ("L") covers take their background from the shadow folder; everything else
			// uses the background folder. The requested size is a quarter of the first measured
			// size, and any failure leaves the background empty.
			bgBitmap = GlobalFunction.loadImageFromFile( (mPageTemplate.mPageType == 1 && GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("L")) ? GlobalConst.DICABOOK_SHADOW_PATH_OLD + filename:
				GlobalConst.DICABOOK_BACKGROUND_PATH_OLD + filename, (int)(mOrgWidth / 4), (int)(mOrgHeight / 4) );
			bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
			imvBg.setImageDrawable(bgDrawable);
		} catch (Exception e) {
		}
		
		Canvas canvas = new Canvas(iconBitmap_low);
		
		/*****************************background_icon******************************/
		for(DicaBookPageTemplate.IconFrame iconFrame : mPageTemplate.mListBackgroundIconFrame) {
			try{	
				// Template coordinates become pixels through scale: x 100, width 50 at scale 1.25
				// give left 125 and right 187.
				int left = (int) (iconFrame.x * scale);
				int top = (int) (iconFrame.y * scale);
				int right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				try {
					Bitmap bmp = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename, 
							(right - left) / 4, (bottom - top) / 4);
					BitmapDrawable drawable = new BitmapDrawable(bmp);
					drawable.setBounds(left, top, right, bottom);
					
					drawable.draw(canvas);
					
					if(bmp != null) bmp.recycle();
					
					// The pixels are already copied into the canvas, so the source bitmap can be
					// freed at once.
					recycleBitmap(drawable);
					if(drawable.getBitmap() != null) {
						drawable.getBitmap().recycle();
						drawable.setCallback(null);
					}
				} catch(OutOfMemoryError e) {
					recycleView();
					e.printStackTrace();
					return;
				}
			} catch(Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
					e.printStackTrace();
			}
		}
		
		/*****************************deco_low******************************/
		Drawable decoLowDrawable = null;
		for(DicaBookPageTemplate.IconFrame iconFrame : mPageTemplate.mListDecoIconFrame) {
			/************************deco**************************/
			try{	
				// Only ids deco_low and layout_deco_low are drawn here; the layout loop below
				// accepts the same two ids, so an icon is drawn from whichever list holds it.
				// Later icons cover earlier ones.
				if(iconFrame.id.equals("deco_low") == false && iconFrame.id.equals("layout_deco_low") == false)
					continue;
				int left = (int) (iconFrame.x * scale);
				int top = (int) (iconFrame.y * scale);
				int right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				Bitmap bmp = null;
				try {
					bmp = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename, right - left, bottom - top);
					decoLowDrawable = new BitmapDrawable(bmp);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				decoLowDrawable.setBounds(left, top, right, bottom);
				
				decoLowDrawable.draw(canvas);

				if(((BitmapDrawable) decoLowDrawable).getBitmap() != null) ((BitmapDrawable) decoLowDrawable).getBitmap().recycle();
				if(bmp != null) bmp.recycle();
			} catch(Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
			
		/*****************************layout_deco_low******************************/
		Drawable layoutLowDrawable = null;
		for(DicaBookPageTemplate.IconFrame iconFrame : mPageTemplate.mListLayoutIconFrame) {
			/************************layout_deco*****************************/
			try{	
				if(iconFrame.id.equals("layout_deco_low") == false && iconFrame.id.equals("deco_low") == false)
					continue;
				int left = (int) (iconFrame.x * scale);
				int top = (int) (iconFrame.y * scale);
				int right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				Bitmap bmp = null;
				try {
					bmp = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename, right - left, bottom - top);
					layoutLowDrawable = new BitmapDrawable(bmp);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				layoutLowDrawable.setBounds(left, top, right, bottom);
				layoutLowDrawable.draw(canvas);
				
				if(((BitmapDrawable) layoutLowDrawable).getBitmap() != null) ((BitmapDrawable) layoutLowDrawable).getBitmap().recycle();	
				if(bmp != null) bmp.recycle();
			} catch(Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
			
		// The shadow is set only when a bitmap loaded.
		mShadowBitmap = getShadowBitmap();
		if(mShadowBitmap != null) {
			imvPageEffect.setImageBitmap(mShadowBitmap);
		}
		
		// From here on, drawing goes to iconBitmap, which imvIcon shows.
		canvas = new Canvas(iconBitmap);
		
		/*****************************deco_high******************************/
		Drawable decoHighDrawable = null;
		for(DicaBookPageTemplate.IconFrame iconFrame : mPageTemplate.mListDecoIconFrame) {
			/************************deco**************************/
			try{
				// Only ids deco_high and layout_deco_high are drawn onto this canvas.
				if(iconFrame.id.equals("deco_high") == false && iconFrame.id.equals("layout_deco_high") == false)
					continue;
				int left = (int) (iconFrame.x * scale);
				int top = (int) (iconFrame.y * scale);
				int right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				Bitmap bmp = null;
				try {
					bmp = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename, right - left, bottom - top);
					decoHighDrawable = new BitmapDrawable(bmp);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				decoHighDrawable.setBounds(left, top, right, bottom);
				
				decoHighDrawable.draw(canvas);
				
				if(((BitmapDrawable) decoHighDrawable).getBitmap() != null) ((BitmapDrawable) decoHighDrawable).getBitmap().recycle();
				if(bmp != null) bmp.recycle();
			} catch(Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
			
		/*****************************layout_deco_high******************************/
		Drawable layoutHighDrawable = null;
		for(DicaBookPageTemplate.IconFrame iconFrame : mPageTemplate.mListLayoutIconFrame) {
			/************************layout_deco*****************************/
			try{
				if(iconFrame.id.equals("layout_deco_high") == false && iconFrame.id.equals("deco_high") == false)
					continue;
				int left = (int) (iconFrame.x * scale);
				int top = (int) (iconFrame.y * scale);
				int right = (int) ((iconFrame.x + iconFrame.width) * scale);
				int bottom = (int) ((iconFrame.y + iconFrame.height) * scale);
				Bitmap bmp = null;
				try {
					bmp = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH_OLD + iconFrame.filename, right - left, bottom - top);
					layoutHighDrawable = new BitmapDrawable(bmp);
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
				layoutHighDrawable.setBounds(left, top, right, bottom);
				layoutHighDrawable.draw(canvas);
				
				if(((BitmapDrawable) layoutHighDrawable).getBitmap() != null) ((BitmapDrawable) layoutHighDrawable).getBitmap().recycle();
				if(bmp != null) bmp.recycle();
			} catch(Exception e) {
				Log.e("Load icon error", "s_" + iconFrame.filename);
				e.printStackTrace();
			}
		}
		
		//글상자 추가
		m_viewMulti.invalidate();
		// The text entities are cleared first so each redraw doesn't add the text boxes again.
		m_viewMulti.m_vtImageEntities.clear();
		
		for(int i = 0; i < mPageTemplate.mListTextFrame.size(); i++) {
			DicaBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(i);
			
			float realSizeX = textFrame.width;
			float realSizeY = textFrame.height;
			float realPosX = textFrame.x;
			float realPosY = textFrame.y;
			
			String text = textFrame.text;
			int size = textFrame.mFontSize;
			int r = textFrame.colorR;
			int g = textFrame.colorG;
			int b = textFrame.colorB;
			String font = textFrame.mFontName;
			Paint.Align align = textFrame.mTextAlign;
			
			  // Every frame other than the title is set to top vertical alignment here.
			  if (textFrame.id.equals("book_textbox_seneca") == false)
		          textFrame.mVerticalAlign = "top";
		        else 
		        {
		          String size2 = GlobalFunction.getDicaBookSize(mPageTemplate.mProductType);
		          
		          String productSize;
		          
		          if (GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) 
		          {
	        		  productSize = GlobalFunction.getDicaBookSize(1);	  
	        	  } 
	        	  else 
	        	  {
	                 productSize = GlobalFunction.getDicaBookSize(7);
	              }
		          
		          String[] aryProductSize = productSize.split("x");
		          String[] arySize = size2.split("x");
		          
		          float template_cx = Float.parseFloat(arySize[0]);
		          float template_cy = Float.parseFloat(arySize[1]);
		          float product_width = Float.parseFloat(aryProductSize[0]);
		          float product_height = Float.parseFloat(aryProductSize[1]);
	          }
			
			// Font choice by mTextType: 5, 6 and any type other than 7, 8 and 11 use the frame's
			// font; 7, 8 and 11 keep nanumgothic. Type 8 also replaces its text with today's date
			// on every redraw.
			String mFontName = "nanumgothic";
	    	if(textFrame.mTextType == 5 || textFrame.mTextType == 6) {
	    		textFrame.text = text;
		        mFontName = font;
	        } else if(textFrame.mTextType == 7) {
	        	textFrame.text = text;
	        	Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + textFrame.text);
	        } else if(textFrame.mTextType == 8) {
	        	Date date = new Date();
	        	
	        	text = GlobalFunction.getDateString(date);
	        	textFrame.text = text;
	        } else if(textFrame.mTextType != 11) {
	        	mFontName = font;
	        }
	        
	        Bitmap textBitmap = null;
			// An empty title shows the txt_title2 placeholder centred in the frame, shrunk to the
			// frame's pixel width with its aspect kept: a 400x100 image in a 200 px frame becomes
			// 200x50.
			if(text != null && text.length() < 1 && textFrame.id.equals("book_textbox_seneca") == true)
			{	
				textBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.txt_title2)).getBitmap();
				if(textBitmap.getWidth() > realSizeX * scale) {
					int height = (int)(textBitmap.getHeight() * scale * realSizeX / textBitmap.getWidth());
					textBitmap = Utils.getResizedBitmap(mContext, (int)(realSizeX * scale), height, textBitmap, 0);
				}
				Drawable drawable = new BitmapDrawable(textBitmap);
				m_viewMulti.addImage(getActivity(), drawable, false, 
						(realPosX + realSizeX/2f) * scale - textBitmap.getWidth() / 2 ,
						(realPosY + realSizeY/2f) * scale - textBitmap.getHeight() / 2, textBitmap.getWidth(), textBitmap.getHeight(), i);
			}
			else if(text != null && text.length() < 1 && textFrame.mTextType != 7 && textFrame.id.equals("book_textbox_seneca") == false) {
				// Other empty frames, except type 7, use the date placeholder for kind 10 and the
				// text placeholder otherwise. These placeholders are added only on cover pages, so
				// empty frames on inner pages show nothing.
				if(textFrame.mTextKind == 10)
				{
					textBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.date)).getBitmap();
				}
				else
					textBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.text)).getBitmap();
				if(textBitmap.getWidth() > realSizeX * scale) {
					int height = (int)(textBitmap.getHeight() * scale * realSizeX / textBitmap.getWidth());
					textBitmap = Utils.getResizedBitmap(mContext, (int)(realSizeX * scale), height, textBitmap, 0);
				}
				
				Drawable drawable = new BitmapDrawable(textBitmap);
				if(mPageTemplate.mPageType == 1) {
					m_viewMulti.addImage(getActivity(), drawable, false, 
							(realPosX + realSizeX/2f) * scale - textBitmap.getWidth() / 2 ,
							(realPosY + realSizeY/2f) * scale - textBitmap.getHeight() / 2, textBitmap.getWidth(), textBitmap.getHeight(), i);
				}
			}

			else {
		        int color = Color.rgb(r, g, b);
		        // The text is wrapped to fit the frame, rendered into a bitmap at template size
		        // and then scaled to screen pixels.
		        String content = GlobalFunction.getReLineText(mContext, text, mFontName, color, size, realSizeX, realSizeY, align);
		        
		        Bitmap fontBitmap = GlobalFunction.getFontTextBitmap(mContext, content, mFontName, color, size, realSizeX, realSizeY, align);
		        Bitmap scaleBitmap = Utils.getResizedBitmap(mContext, (int)(fontBitmap.getWidth() * scale) , (int)(fontBitmap.getHeight() * scale), fontBitmap, 0);
		        
		        
		        if(textFrame.id.equals("book_textbox_seneca") == false) {	
		        	
					// The frame height is raised to at least the rendered bitmap height before
					// alignment and clamping.
					if(realSizeY < scaleBitmap.getHeight()){
						realSizeY = scaleBitmap.getHeight();
					}
		        	
					if(textFrame.mVerticalAlign.equals("middle")) {
						float dy = (realSizeY - scaleBitmap.getHeight()) / 2;
						realPosY += dy;
					} else if(textFrame.mVerticalAlign.equals("bottom")) {
						float dy = realSizeY - scaleBitmap.getHeight();
						realPosY += dy;
					}
				
			
					float pageWidth = mPageTemplate.getPageWidth();
					float pageHeight = mPageTemplate.getPageHeight();
					float templateCenterX = textFrame.x + realSizeX / 2f;
					float templateCenterY = textFrame.y;
					
					// Non-title frames are clamped and written back into the template. Width is at
					// most pageWidth / 2 - 102 and height at most pageHeight - 51. x is kept 51
					// inside its half, and y is kept between 51 and pageHeight - 25.5 - height,
					// with the top rule applied last. Example: pageWidth 2000 caps width at 898,
					// and a left frame at x 20 moves to 51.
					float allotedCx = realSizeX > (pageWidth / 2f - 102f) ? (pageWidth / 2f - 102f) : realSizeX;
					textFrame.width = allotedCx;
					
					float allotedCy = realSizeY > (pageHeight - 51f) ? (pageHeight - 51f) : realSizeY;
					textFrame.height = allotedCy;
					
					if (templateCenterX < pageWidth / 2f) { /* 좌측페이지 */
			            if (textFrame.x < 51f) {
			            	textFrame.x = 51f;
			            }            
			            if (textFrame.x + textFrame.width > pageWidth / 2f - 51f) {
			                textFrame.x = pageWidth / 2f - 51f - allotedCx;
			            } 
			            realPosX = textFrame.x;
			        } else { /* 우측페이지 */
			            if (textFrame.x < pageWidth / 2f + 51f) {
			            	textFrame.x = pageWidth / 2f + 51f;
			            }            
			            if (textFrame.x + textFrame.width > pageWidth - 51f) {
			                textFrame.x = pageWidth - 51f - allotedCx;
			            } 
			            realPosX = textFrame.x;
			        }
					if (textFrame.y + allotedCy > pageHeight - 25.5f) {
						textFrame.y = pageHeight - 25.5f - allotedCy;
						realPosY = textFrame.y;
					}
					if (textFrame.y < 51f) {
						textFrame.y = 51f;
						realPosY = textFrame.y;
					}
					
		        } else if(realSizeY < scaleBitmap.getHeight()) {
					realSizeY = scaleBitmap.getHeight();
		        	if(textFrame.mVerticalAlign.equals("middle")) {
						float dy = (realSizeY - scaleBitmap.getHeight()) / 2;
						realPosY += dy;
					} else if(textFrame.mVerticalAlign.equals("bottom")) {
						float dy = realSizeY - scaleBitmap.getHeight();
						realPosY += dy;
					}
		        }
				
				if (textFrame.id.equals("book_textbox_seneca")) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90.0f);
					// The title bitmap is rotated 90 degrees into a new bitmap, so the unrotated
					// one is freed.
					Bitmap ftb = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix, true);
					scaleBitmap.recycle();
					scaleBitmap = ftb;
				}
				
				Drawable drawable = new BitmapDrawable(scaleBitmap);
				if(textFrame.id.equals("book_textbox_seneca")) {
					// Because the title is rotated, its vertical placement uses the frame width.
					// It is shifted left by a tenth of its rotated width.
					float pad = scaleBitmap.getWidth() * 0.1f;
					m_viewMulti.addImage(getActivity(), drawable, false,
							(realPosX + realSizeX / 2f) * scale - scaleBitmap.getWidth() / 2 - pad,
							(realPosY - realSizeX / 2f) * scale + scaleBitmap.getWidth() / 2,
							scaleBitmap.getWidth(), scaleBitmap.getHeight(), i);
				} else if(textFrame.mTextType == 11 || textFrame.mTextType == 8
						|| textFrame.mTextType == 7) {
					// Types 11, 8 and 7 are painted onto iconBitmap, so they can't be selected or
					// dragged. The other text boxes go into m_viewMulti with their frame index.
					drawable.setBounds((int)(realPosX * scale), (int)(realPosY * scale), 
							(int)(realPosX * scale + scaleBitmap.getWidth()), (int)(realPosY * scale + scaleBitmap.getHeight()));
					drawable.draw(canvas);
				} else {
					m_viewMulti.addImage(getActivity(), drawable, false, realPosX * scale, realPosY * scale, scaleBitmap.getWidth(), scaleBitmap.getHeight(), i);
				}
			}
	    }

		// The bitmaps are handed to the views only after all drawing is done.
		imvIcon.setImageBitmap(iconBitmap);
		imvIcon_low.setImageBitmap(iconBitmap_low);
	}
	
	/**
	 * Wires the reused drag controller to the newly inflated drag layer and every cell. mPhotoList
	 * is padded with nulls so that photo i matches frame i. Empty slots show the blank image on
	 * grey and set isNoImage. Filled slots load their photo and show the warning child at index 2
	 * of the frame when the photo's pixel size is below the minimum. Cover pages pass the book's
	 * product size to the minimum calculation, and inner pages pass "10x10".
	 */
	private void initDrag(){
		if (mDragController == null) {
			mDragController = new DicaBookDragController(mContext);
		}
		mDragLayer = (DicaBookDragLayer) layout.findViewById(R.id.drag_layer);
		
		mDragLayer.setDragController(mDragController);
		mDragLayer.setPager(mPager);

		mDragController.setDragListener(mDragLayer);
	
		int nCollageKind = mPageTemplate.mListImageFrame.size();
		int photoSize = mPageTemplate.mPhotoList.size();

		for (int i = 0; i < nCollageKind; i++) {
			FrameLayout frame = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			DicaBookImageCell cell = (DicaBookImageCell) frame.getChildAt(0);
			cell.setDragController(mDragController);
			cell.setViewPager(mPager);
			if (i >= mPageTemplate.mPhotoList.size()) {
        		mPageTemplate.mPhotoList.add(null);
        	}
			if (mPageTemplate.mPhotoList.get(i) == null) {
				Resources res = mContext.getResources();
				Drawable drawable = res.getDrawable(R.drawable.blank1);
				cell.setBackgroundColor(0xFFB5B5B5);
				cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
				cell.setImageDrawable(drawable);
				cell.isNoImage = true;
			}
			else {
				cell.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));
				
				int minWidthPX = 0, minHeightPX = 0;
				String ProductSize = "10x10";
				if(mPageTemplate.mPageType == 1)
					ProductSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
			
				minWidthPX = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth() / 2f, mPageTemplate.getPreviewPageHeight(), 
						ProductSize, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height,  GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
				minHeightPX = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth() / 2f, mPageTemplate.getPreviewPageHeight(), 
						ProductSize, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height,  GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
				
				int imageWidth = mPageTemplate.mPhotoList.get(i).m_Width;
				int imageHeight = mPageTemplate.mPhotoList.get(i).m_Height;
				
				if (imageWidth < minWidthPX || imageHeight < minHeightPX){
					RelativeLayout lcellWarn = ((RelativeLayout)frame.getChildAt(2));
					lcellWarn.setVisibility(View.VISIBLE);
				} else {
					RelativeLayout lcellWarn = ((RelativeLayout)frame.getChildAt(2));
					lcellWarn.setVisibility(View.GONE);
				}
			}
			
			// The old selected cell is swapped for the new cell with the same index, so the
			// selection survives the rebuild.
			if(mSelImageCell != null && ((Integer)mSelImageCell.getTag()).intValue() == i) {
				mSelImageCell.editState = 0;
				mSelImageCell = cell;
			}
				
			cell.setTag(i);
			cell.setOnClickListener(new View.OnClickListener() {
				
                @Override
                public void onClick(View arg0) {
                    // Each click records the cell index in the template. Only empty cells open the
                    // single-photo picker, with the minimum size; the result goes to the host
                    // activity under REQ_CODE_SEL_PHOTO.
                    mPageTemplate.mSelImageCell = (Integer)(arg0.getTag());
					DicaBookImageCell imvClickedImage = (DicaBookImageCell)arg0;
					if(imvClickedImage.isNoImage) {
						mPageTemplate.mSelImageCell = (Integer)(arg0.getTag());
						
						int minWidthPX = 0, minHeightPX = 0;
						String ProductSize = "10x10";
						if(mPageTemplate.mPageType == 1)
							ProductSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
							
						minWidthPX = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth() / 2f, mPageTemplate.getPreviewPageHeight(), 
								ProductSize, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height,  GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
						minHeightPX = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth() / 2f, mPageTemplate.getPreviewPageHeight(), 
								ProductSize, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height,  GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
						
						// The shared selectedThumbIds set is cleared before the picker opens.
						PhotoImageContents.selectedThumbIds.clear();
						Intent photoIntent = new Intent(mContext,LandOnePhotoSelectActivity.class);
						photoIntent.putExtra("MIN_WIDTH", minWidthPX);
						photoIntent.putExtra("MIN_HEIGHT", minHeightPX);
						getActivity().startActivityForResult(photoIntent, DicaBookEditActivity.REQ_CODE_SEL_PHOTO);
					}
                }
            });
		}
	}
	
	private void initFontDrag() {
		// Hands the pager and this fragment to the text view.
		m_viewMulti.setPager(mPager, this);
	}
	
	/**
	 * Builds the shadow file name from page kind (cover or inner), hard ("H") or other binding,
	 * square or sized product, and for leather the compose value or colour code. Pro-book inner
	 * pages use the size plus the copper colour parsed as an integer; that parseInt sits outside
	 * the try, so a non-numeric value throws out of this method. A failed load returns whatever
	 * mShadowBitmap already holds, which is null after recycleView.
	 */
	public Bitmap getShadowBitmap() {
		String shadow;
		if(mPageTemplate.mPageType == 1) {
			if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H")) {
				shadow = GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType) ? "hard_cover_10x10.png" : "hard_cover_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
			} else {
				shadow = GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType) ? "leather_cover_icon_" + mPageTemplate.mLeatherCompose + "_10x10.png"
					: "leather_cover_icon_" + mPageTemplate.mLeatherCompose + "_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
			}
		} else {
			if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H")) {
				shadow = GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType) ? "hard_page_10x10.png" : "hard_page_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
			} else {
				shadow = GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType) ? "leather_page_" + GlobalFunction.getDicaBookLeatherColor(mPageTemplate.mLeatherCode) + "_10x10.png"
					: "leather_page_" + GlobalFunction.getDicaBookLeatherColor(mPageTemplate.mLeatherCode) + "_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
				if(GlobalFunction.isProBook(mPageTemplate.mProductType) && mPageTemplate.mPageType != 1)
					shadow = "page_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + "_" + Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Color) + ".png";
			}
		}
		try{
			mShadowBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_SHADOW_PATH_OLD + shadow, (int)(mOrgWidth / 4), (int)(mOrgHeight / 4));
		} catch(Exception e) {
		}
		return mShadowBitmap;
	}
	
	/**
	 * Container size measured on the first redraw and reused until onDestroyView clears it.
	 */
	float containerWidth = 0, containerHeight = 0;
	
	/**
	 * Both page kinds set the container to the whole page: left and top 0, right at pageWidth and
	 * bottom at pageHeight.
	 */
	public void getContainerSize() {
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();
		if(mPageTemplate.mPageType == 1) {
			ctnLeft = 0;
			ctnTop = 0;
			ctnWidth = pageWidth;
			ctnHeight = pageHeight;
			ctnRight = ctnLeft + pageWidth;
			ctnBottom = ctnTop + pageHeight;
  	  	} else {
			ctnLeft = 0;
  			ctnTop = 0;
			ctnWidth = pageWidth;
			ctnHeight = pageHeight;
			ctnRight = ctnLeft + pageWidth;
			ctnBottom = ctnTop + pageHeight;
		}
	}
	
	/**
	 * Toggles selection. With no selection, the cell is selected. Tapping the selected cell clears
	 * it, and tapping another cell moves the selection there. In both of those cases the previous
	 * highlight and the resize border are hidden, and editState is 1 for a selected cell.
	 */
	public void showSelImage(DicaBookImageCell cell) {
		if(mSelImageCell == null) {
			mSelImageCell = cell;
			((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
			((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
			mSelImageCell.editState = 1;
		} else {
			((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			 	
			if(mSelImageCell.equals(cell) == true) {
				mSelImageCell.editState = 0;
				mSelImageCell = null;
				imvResizeBorder.setVisibility(View.GONE);
			}
			else
			{
				mSelImageCell.editState = 0;
				mSelImageCell = cell;
				imvResizeBorder.setVisibility(View.GONE);
				((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
				((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
				mSelImageCell.editState = 1;
			}
		}
	}

  /* 사진 선택 */
	public void selectImageCell(DicaBookImageCell cell) {
    // Unlike showSelImage, this doesn't toggle: the given cell ends up selected even if it already
    // was.
    if(mSelImageCell != null) {
      ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
      imvResizeBorder.setVisibility(View.GONE);
      mSelImageCell.editState = 0;
    }
    
    mSelImageCell = cell;
    ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
    ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
    mSelImageCell.editState = 1;
  }
	
	/**
	 * Null or empty text counts as empty. The first empty frame found while inputFlag is still
	 * true also opens the input screen, and that shared flag is then cleared.
	 */
	public boolean isEmptyText(int idx) {
		 if(mPageTemplate.mListTextFrame.get(idx).text == null || mPageTemplate.mListTextFrame.get(idx).text.length() < 1) {
	      Log.w("isEmptyText",""+idx);
	      if(inputFlag) {
	          inputFlag = false;
	          inputText(idx);
	      }
	      return true;
	    }
	    return false;
 	}
	
	/**
	 * Selecting a text box clears any image selection and its resize border, then shows the text
	 * control bar.
	 */
	public void selectText(int idx) {
		mSelectTextidx = idx;
		DicaBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(mSelectTextidx);
		
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();
		
		if(mSelImageCell != null)  {
			((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			mSelImageCell.editState = 0;
			mSelImageCell = null;
			imvResizeBorder.setVisibility(View.GONE);
		}
		
		/* 글상자 편집 버튼바 */
		lyTextControlBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * invalidate calls this at its start, so any redraw hides the control bar and drops the
	 * selection.
	 */
	public void deselectText() {
		mSelectTextidx = -1;
		lyTextControlBar.setVisibility(View.GONE);
	}
	
	public void editText(int idx) {
	    inputText(idx);
	}
	
	/**
	 * Type 6 frames, frames marked mNoMove and the title only redraw. Otherwise pixel deltas are
	 * divided by scale, so at scale 1.25 a 25 px drag moves 20 units. The frame is then clamped
	 * into its half, decided by its centre before the move: [0, pageWidth] on the left, or
	 * [pageWidth, 2 * pageWidth] on the right, with no cover-header offset.
	 */
	public void moveText(float dx, float dy, int idx) {
		DicaBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(idx);
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();

		if(textFrame.mTextType == 6 || 
				textFrame.mNoMove || textFrame.id.equals("book_textbox_seneca")) {
			invalidate();
			return ;
		}
		
		float tempScale = scale;
    	dx /= tempScale;
    	dy /= tempScale;
    	float textFrameCenter_x = textFrame.x + textFrame.width / 2;
    	float textFrameCenter_y = textFrame.y + textFrame.height / 2;
    	textFrame.x += dx;
        textFrame.y += dy;     
        
        if (textFrameCenter_x < pageWidth) {
        	/* left page dragging */
        	if (textFrame.x < 0) {
        		textFrame.x = 0;
        	}
        	
        	if (textFrame.y < 0) {
        		textFrame.y = 0;
            }
        	
        	if (textFrame.x + textFrame.width > pageWidth) {
        		textFrame.x -= textFrame.x + textFrame.width - pageWidth;
        	}

            if (textFrame.y + textFrame.height > pageHeight) {
            	textFrame.y -= textFrame.y + textFrame.height - pageHeight;
            }                        
        } else {
        	/* right page dragging */
        	if (textFrame.x < pageWidth) {
        		textFrame.x = pageWidth;
        	}

        	if (textFrame.y < 0) {
        		textFrame.y = 0;
            }
        	
        	if (textFrame.x + textFrame.width > 2F * pageWidth) {
        		textFrame.x -= textFrame.x + textFrame.width - 2F * pageWidth;
        	}

            if (textFrame.y + textFrame.height > pageHeight) {
            	textFrame.y -= textFrame.y + textFrame.height - pageHeight;
            }                        
        }        
        // Clears the text selection; invalidate then rebuilds the page with the moved frame.
        deselectText();
        invalidate();
	}
}
