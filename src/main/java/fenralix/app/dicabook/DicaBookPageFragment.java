/*
 * Shows one editable photo-book page, rebuilt in layers from
 * DicaBookEditActivity.mPageListTemplate[pageNum]: background, page-effect shadows, low and high
 * icon bitmaps, a collage of photo cells and a text layer. invalidate() drives each rebuild: it
 * recycles the old bitmaps, fits the page into lyTotalContainer, retries through mhandler every
 * 100 ms until the views have a size, then runs setBackGroundImage and changeCollageLayout. Cell
 * and text callbacks change frames in page units, clamp them to their half of the spread and call
 * invalidate again. Selection lives in mSelImageCell and mSelectTextidx. Text edits and empty
 * cells start activities for result on the host DicaBookEditActivity.
 */
package fenralix.app.dicabook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class DicaBookPageFragment extends Fragment {
	/**
	 * Shadow or cover overlay shown in imvPageEffect; loaded by getShadowBitmap during each
	 * rebuild, then recycled and nulled by recycleView.
	 */
	Bitmap mShadowBitmap = null;
	/**
	 * Mirrored copy of the first template's background, shown in imvPageEffect_low only for
	 * hard-cover inside pages; built by getShadow_lowBitmap.
	 */
	Bitmap mShadowBitmap_low = null;
	/**
	 * Resize frame drawn by the selected cell's dragger and shown in imvResizeBorder; replaced on
	 * every viewResizeBorder and recycled by recycleView.
	 */
	Bitmap borderBitmap = null;
	
	private RelativeLayout lyBg, lyContainer, layout;
	private RelativeLayout lyPageEffect;
	private RelativeLayout lyPageEffect_low;
	ImageView imvBg;
	public ImageView imvResizeBorder;
	ImageView imvPageEffect;
	ImageView imvPageEffect_low;
	/**
	 * Two page-sized overlays allocated anew in each invalidate. The low one receives background
	 * icons and "deco_low" items; the high one receives "deco_high" items and the fixed texts of
	 * types 7, 8 and 11. They are shown in imvIcon_low and imvIcon, and the next recycleView frees
	 * them.
	 */
	Bitmap iconBitmap_low, iconBitmap;
	ImageView imvIcon;
	ImageView imvIcon_low;
	public View mRecyclelayout;
	public DicaBookPageTemplate mPageTemplate;
	LinearLayout borderContainer;
	LinearLayout lyTextControlBar;
	RelativeLayout btnTextDel, btnTextEdit;
	private int pageNum;
	public FrameLayout mCapturedImageLayout;
    private DicaBookDragController mDragController;
    private DicaBookDragLayer mDragLayer;
    private ViewPager mPager;
    /**
     * Static, so every page fragment shares it. isEmptyText opens the text editor only while this
     * is true and sets it to false when it does; nothing in this class sets it back to true.
     */
    public static boolean inputFlag = true;
    
    /**
     * Page-unit gap kept between the page width and the left edge of frames on the right half of
     * the spread, used by ImageCellMove and ImageCellResize.
     */
    private float OFFSET_COVERHEADER = 12;
    /**
     * Smallest width or height, in page units, that ImageCellResize lets a frame shrink to.
     */
    private float OFFSET_IMAGE = 15;
	private TextEditView m_viewMulti;
	LinearLayout lyTotalContainer;
    /**
     * Set to 2 by ImageCellMove and ImageCellResize. The end of invalidate hands it to the
     * selected cell's editState and resets it to 0, so it lasts for one rebuild only.
     */
    int mEditState = 0;
    float frameScale = 1.0f;
    Bitmap bgBitmap;
    Drawable bgDrawable;
    
    /**
     * Pixel size of the page area, captured on the first invalidate that reaches a positive
     * parentWidth and kept afterwards; the background, shadow and mirrored bitmaps are decoded at
     * half of it.
     */
    float mOrgWidth = 0, mOrgHeight = 0;
	/**
	 * Container bounds in page units, set by getContainerSize and read for the padding and the
	 * aspect fit in invalidate.
	 */
	float ctnLeft = 0, ctnTop = 0, ctnRight = 0, ctnBottom = 0;
	float ctnWidth = 0, ctnHeight = 0;
	/**
	 * Page-unit offset added to every frame when drawing. It is non-zero only on the first page of
	 * a hard-cover book, where it comes from the matching cover crop entry.
	 */
	float deltaX = 0, deltaY = 0;
	DicaBookInfo mCurDicaBook;
	
	/**
	 * Reruns viewResizeBorder until the selected cell has been measured.
	 */
	private Handler mhandler1 = new Handler() {
		public void handleMessage(Message msg) {
			viewResizeBorder();
		}
		
	};
	
	/**
	 * Posts delayed rebuilds: once after onCreateView, and again whenever invalidate finds a zero
	 * size. The no-argument Handler binds to the looper of the thread that creates the fragment,
	 * so invalidate runs on that thread.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	
	/**
	 * Leaves every field at its default. The context, page index, book and pager that the rest of
	 * the class reads come only from the four-argument constructor.
	 */
	public DicaBookPageFragment() {
	}

	/**
	 * Stores the host context, the index into DicaBookEditActivity.mPageListTemplate, the book
	 * whose cover crop and leather options are read, and the pager used for fake drags and handed
	 * to the cells and the text view.
	 */
	public DicaBookPageFragment(Context context, int pos, DicaBookInfo DicaBookInfo, ViewPager pPager) {
		mContext = context;
		pageNum = pos;
		mCurDicaBook = DicaBookInfo;
		mPager = pPager;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = (RelativeLayout) inflater.inflate(R.layout.dicabook_edit_page, container,
				false);
		
        lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
        imvBg = (ImageView) layout.findViewById(R.id.imvBg);
        imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
        imvPageEffect_low = (ImageView) layout.findViewById(R.id.imvPageEffect_low);
        lyPageEffect_low = (RelativeLayout) layout.findViewById(R.id.lyPageEffect_low);

        mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);
        
        lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
        lyPageEffect = (RelativeLayout) layout.findViewById(R.id.lyPageEffect);
        imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);
        imvIcon_low = (ImageView) layout.findViewById(R.id.imvIcon_low);
        capturedLayoutBase = (LinearLayout) layout.findViewById(R.id.captured_layout_base);
        borderContainer = (LinearLayout) layout.findViewById(R.id.borderContainer);
        imvResizeBorder = (ImageView) layout.findViewById(R.id.imvResizeBorder);
        m_viewMulti = (TextEditView) layout.findViewById(R.id.viewMultitouch);
        lyTotalContainer = (LinearLayout) layout.findViewById(R.id.lyTotalContainer);
        lyTextControlBar = (LinearLayout) layout.findViewById(R.id.lyTextControlBar);
        btnTextEdit = (RelativeLayout) layout.findViewById(R.id.btnTextEdit);
        
        // Opens the text editor for the selected text frame; does nothing when no text is selected
        // (index -1).
        btnTextEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if(mSelectTextidx != -1)
					inputText(mSelectTextidx);
			}
		});
        
        btnTextDel = (RelativeLayout) layout.findViewById(R.id.btnTextDel);
        // Offers deletion only on pages whose type is not 1, and only for an index inside the text
        // list. The frame is removed only when the confirmation dialog reports mIsDirty; the page
        // is then rebuilt, which also clears the selection.
        btnTextDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if(mPageTemplate.mPageType != 1
						&& mSelectTextidx != -1 && mPageTemplate.mListTextFrame.size() > mSelectTextidx) {
					Confirm2Dlg confirmDlg = new Confirm2Dlg(mContext, "글상자를 삭제하시겠습니까?", "삭제", "취소");
					confirmDlg.show();
					confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// mSelectTextidx is read when the dialog closes, not when the button
							// was pressed.
							if(((Confirm2Dlg) dialog).mIsDirty){
								mPageTemplate.mListTextFrame.remove(mSelectTextidx);
								invalidate();
							}
						}
					});
				}
			}
		});
        
        // Views have no size before the first layout pass, so the first rebuild is posted 100 ms
        // later; invalidate keeps rescheduling itself until lyTotalContainer has room.
        mhandler.sendEmptyMessageDelayed(0, 100);
        mRecyclelayout = layout;
		return layout;
	}
	
	/**
	 * Shows the text-input guide only while the host's isFirstInputTextStart is true and the
	 * preference HELP_WRITETEXT1 is true or absent. The guide dialog carries idx in its type field
	 * to the dismiss listener. Every path then starts a fake drag on the pager, clears
	 * isFirstInputTextStart so later edits skip the guide, and calls InputTextFont. The preference
	 * is only read here, never written.
	 */
	public void inputText(final int idx) {
		if(((DicaBookEditActivity)mContext).isFirstInputTextStart) {
			SharedPreferences pref = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			boolean isFirst = pref.getBoolean("HELP_WRITETEXT1", true);
			if(isFirst){
				DlgInputTextGuide dlg = new DlgInputTextGuide(mContext);
				dlg.type = idx;
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mPager.beginFakeDrag();
						((DicaBookEditActivity)mContext).isFirstInputTextStart = false;
						InputTextFont(((DlgInputTextGuide)dialog).type);
					}
				});
			} else {
				mPager.beginFakeDrag();
				((DicaBookEditActivity)mContext).isFirstInputTextStart = false;
				InputTextFont(idx);
			}
		} else {
			mPager.beginFakeDrag();
			((DicaBookEditActivity)mContext).isFirstInputTextStart = false;
			InputTextFont(idx);
		}
	}
	
	/**
	 * Copies one text frame into extras for InputTextLandActivity, which is started through the
	 * host activity with REQ_CODE_INPUT_TEXT; the "idx" extra is how the result finds the frame
	 * again. The spine box "book_textbox_seneca" is sent with isTitle true and enter false; every
	 * other box is sent with enter true.
	 */
	public void InputTextFont(int idx) {
		Intent intent = new Intent(mContext, InputTextLandActivity.class);
		if (mPageTemplate.mListTextFrame.get(idx).id.equals("book_textbox_seneca")) {
			intent.putExtra("isTitle", true);
			intent.putExtra("enter", false);
		} else {
			intent.putExtra("enter", true);
		}
		intent.putExtra("isWidth", true);
		intent.putExtra("width", mPageTemplate.mListTextFrame.get(idx).mTextWidth);
		intent.putExtra("idx", idx);
		intent.putExtra("strText", mPageTemplate.mListTextFrame.get(idx).text);
		intent.putExtra("strFont", mPageTemplate.mListTextFrame.get(idx).mFontName);
		intent.putExtra("fontSize", mPageTemplate.mListTextFrame.get(idx).mFontSize);
		// Alignment is sent as a code: CENTER is 0, LEFT is 1, anything else is 2.
		if (mPageTemplate.mListTextFrame.get(idx).mTextAlign == Paint.Align.CENTER) {
			intent.putExtra("textAlign", 0);
		} else if (mPageTemplate.mListTextFrame.get(idx).mTextAlign == Paint.Align.LEFT) {
			intent.putExtra("textAlign", 1);
		} else {
			intent.putExtra("textAlign", 2);
		}
		intent.putExtra("fontColor", Color.rgb(
				mPageTemplate.mListTextFrame.get(idx).colorR,
				mPageTemplate.mListTextFrame.get(idx).colorG,
				mPageTemplate.mListTextFrame.get(idx).colorB));
		getActivity().startActivityForResult(intent, DicaBookEditActivity.REQ_CODE_INPUT_TEXT);
	}
	
	/**
	 * Lays the dragger's resize frame over the selected cell. Cell and container positions are
	 * both screen coordinates, so their difference is the cell's offset inside lyContainer.
	 * Subtracting bubbleRadius lets the handles reach past the corners. Example: a cell at (300,
	 * 500), a container at (100, 200) and radius 20 give padding (180, 280).
	 */
	public void viewResizeBorder() {
		if(mSelImageCell == null) return;
		
		// An unmeasured cell would give a zero-sized border, so the call retries after 100 ms.
		if(mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0) {
			mhandler1.sendEmptyMessageDelayed(0, 100);
			return;
		}
		
		int[] position = {0, 0};
        mSelImageCell.getLocationOnScreen(position);
        int posLeft = position[0];
        int posTop = position[1];
        borderBitmap = mSelImageCell.dragger.getResizeBorder(mSelImageCell.getWidth(), mSelImageCell.getHeight());
        lyContainer.getLocationOnScreen(position);
        int containerPosLeft = position[0];
        int containerPosTop = position[1];
        borderContainer.setPadding(posLeft - containerPosLeft - mSelImageCell.dragger.bubbleRadius, posTop - containerPosTop - mSelImageCell.dragger.bubbleRadius, 0, 0);
        imvResizeBorder.setImageBitmap(borderBitmap);
        imvResizeBorder.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Turns a drag on one edge into page units, applies it to the cell's frame, then rebuilds.
	 * Pixels become page units through frame width divided by cell width. A 300-unit frame shown
	 * 600 px wide gives ratio 0.5, so a 40 px drag moves the edge 20 units.
	 */
	public void ImageCellResize(DicaBookImageCell cell, float deltaWidth, float deltaHeight, int edge) {
		int curCell = (Integer) cell.getTag();
		DicaBookPageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(curCell);
		float pWidth = mPageTemplate.getPageWidth();
		float pHeight = mPageTemplate.getPageHeight();
		float ratio = imageFrame.width  / cell.getWidth();
		deltaWidth *= ratio;
		deltaHeight *= ratio;
		
		// Centers are taken before any change, so the half of the spread a frame belongs to cannot
		// switch during a resize.
		float centerX = imageFrame.x + imageFrame.width/2.0f;
		
		float centerY = imageFrame.y + imageFrame.height/2.0f;
		// edge: 1 = left, 2 = top, 3 = right, 4 = bottom
		if(edge == 1) {
			// Shrinking below OFFSET_IMAGE pins the width at OFFSET_IMAGE and keeps the right
			// edge. Example: x 100, width 50 and delta 40 give 10 < 15, so x becomes 135 and width
			// 15, and the right edge stays at 150.
			if(imageFrame.width - deltaWidth < OFFSET_IMAGE) {
				imageFrame.x += imageFrame.width - OFFSET_IMAGE;
				imageFrame.width = OFFSET_IMAGE;
			} else {
				imageFrame.x += deltaWidth;
				imageFrame.width -= deltaWidth;
				// A left-half frame stops at 0 and a right-half frame stops at pWidth +
				// OFFSET_COVERHEADER. In both cases the overshoot comes off the width, so the
				// right edge stays put.
				if(centerX < pWidth) {
					if(imageFrame.x < 0) {
						imageFrame.width += imageFrame.x;
						imageFrame.x = 0;
					}
				} else {
					if(imageFrame.x < pWidth + OFFSET_COVERHEADER) {
						imageFrame.width += imageFrame.x - pWidth - OFFSET_COVERHEADER;
						imageFrame.x = pWidth + OFFSET_COVERHEADER;
					}
				}
			}
		} else if(edge == 2) {
			// Moving the top edge changes y and height by the same amount, so the bottom edge
			// stays fixed. The delta is cut so that y stays at or above 0 and height stays at or
			// above OFFSET_IMAGE.
			if(imageFrame.y + deltaHeight < 0) {
				deltaHeight = -1 * imageFrame.y;
			} else if(imageFrame.y + deltaHeight > imageFrame.y + imageFrame.height - OFFSET_IMAGE) {
				deltaHeight = imageFrame.height - OFFSET_IMAGE;
			}
			imageFrame.y += deltaHeight;
			imageFrame.height -= deltaHeight;
		} else if(edge == 3) {
			// The right edge stops at pWidth for left-half frames and at 2 * pWidth for right-half
			// frames; the width never drops below OFFSET_IMAGE.
			if(imageFrame.width + deltaWidth < OFFSET_IMAGE) {
				imageFrame.width = OFFSET_IMAGE;
			} else {
				imageFrame.width += deltaWidth;
				if(centerX < pWidth) {
					if(imageFrame.x + imageFrame.width > pWidth) {
						imageFrame.width = pWidth - imageFrame.x;
					}
				} else {
					if(imageFrame.x + imageFrame.width > pWidth * 2) {
						imageFrame.width = pWidth * 2 - imageFrame.x;
					}
				}
			}
		} else if(edge == 4) {
			// The bottom edge stops at pHeight, and the height never drops below OFFSET_IMAGE.
			if(imageFrame.y + imageFrame.height + deltaHeight > pHeight) {
				deltaHeight = pHeight - (imageFrame.y + imageFrame.height);
			} else if(deltaHeight < 0 && Math.abs(deltaHeight) > imageFrame.height - OFFSET_IMAGE) {
				deltaHeight = -1 * (imageFrame.height - OFFSET_IMAGE);
			}
			imageFrame.height += deltaHeight;
		}
		// invalidate runs before the photo's mIsEdited is cleared. The rebuild therefore sees the
		// photo's earlier flag, while the frame's flag is already true.
		imageFrame.mIsEdited = true;
		mEditState = 2;
		invalidate();
		mPageTemplate.mPhotoList.get(curCell).mIsEdited = false;
	}
	
	/**
	 * Moves a cell's frame by a pixel drag, converted with the same frame-to-cell ratio as
	 * resizing. The frame is kept inside the half of the spread its center was in before the move.
	 * Example: pWidth 500, x 450 and width 100 give center 500, which is not below pWidth, so the
	 * frame is held at x 512 or more on the right half.
	 */
	public void ImageCellMove(DicaBookImageCell cell, float deltaX, float deltaY) {
		int curCell = (Integer) cell.getTag();
		DicaBookPageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(curCell);
		float pWidth = mPageTemplate.getPageWidth();
		float pHeight = mPageTemplate.getPageHeight();

		float ratio = imageFrame.width  / cell.getWidth();
		float centerX = imageFrame.x + imageFrame.width/2.0f;
		float centerY = imageFrame.y + imageFrame.height/2.0f;
		
		imageFrame.x += deltaX * ratio;
		imageFrame.y += deltaY * ratio;
		
		if(centerX < pWidth) {
			if(imageFrame.x < 0) imageFrame.x = 0;
			if(imageFrame.y < 0) imageFrame.y = 0;
			
			// Overshoot past the far edge is subtracted from x, which keeps the width and height
			// unchanged.
			if(imageFrame.x + imageFrame.width > pWidth) {
				imageFrame.x -= (imageFrame.x + imageFrame.width - pWidth);
			}
			
			if(imageFrame.y + imageFrame.height > pHeight) {
				imageFrame.y -= (imageFrame.y + imageFrame.height - pHeight);
			}
		}else {
			if(imageFrame.x < pWidth + OFFSET_COVERHEADER) imageFrame.x = pWidth + OFFSET_COVERHEADER;
			if(imageFrame.y < 0 ) imageFrame.y = 0;

			if(imageFrame.x + imageFrame.width > pWidth*2) {
				imageFrame.x -= (imageFrame.x + imageFrame.width - pWidth*2);
			}
			
			if(imageFrame.y + imageFrame.height > pHeight) {
				imageFrame.y -= (imageFrame.y + imageFrame.height - pHeight);
			}
		}
		
		imageFrame.mIsEdited = true;
		mEditState = 2;
		invalidate();
	}
	
	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable and leaves other drawables alone.
	 * The view still references the bitmap, so callers clear the image afterwards.
	 */
	private static void recycleBitmap(ImageView iv) {
	    Drawable d = iv.getDrawable();
	    if (d instanceof BitmapDrawable) {
	        Bitmap b = ((BitmapDrawable)d).getBitmap();
	        if (b != null) {
	        	b.recycle();
	        }
	    }
	}
	
	private static void recycleBitmap(Drawable d) {
	    if (d instanceof BitmapDrawable) {
	        Bitmap b = ((BitmapDrawable)d).getBitmap();
	        if (b != null) {
	        	b.recycle();
	        }
	    }
	}	
	
	/**
	 * Releases every bitmap the page holds; it runs at the start of each invalidate and in
	 * onDestroyView. Each view's bitmap is recycled and the view's image is then set to null, and
	 * the bitmap fields are nulled after recycling.
	 */
	public void recycleView() {
		RecycleUtils.recursiveRecycle(imvBg);
		recycleBitmap(imvBg);
		if(bgDrawable != null) {
			if(((BitmapDrawable)bgDrawable).getBitmap() != null)
				((BitmapDrawable)bgDrawable).getBitmap().recycle();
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
		
		if(mShadowBitmap_low != null) mShadowBitmap_low.recycle();
		mShadowBitmap_low = null;
		
		RecycleUtils.recursiveRecycle(imvIcon);
		recycleBitmap(imvIcon);
		imvIcon.setImageBitmap(null);
				
		if (iconBitmap != null) iconBitmap.recycle();
		iconBitmap = null;

		RecycleUtils.recursiveRecycle(imvIcon_low);
		recycleBitmap(imvIcon_low);
		imvIcon_low.setImageBitmap(null);
		
		if (iconBitmap_low != null) iconBitmap_low.recycle();
		iconBitmap_low = null;
		
		
		RecycleUtils.recursiveRecycle(imvResizeBorder);
		recycleBitmap(imvResizeBorder);
		imvResizeBorder.setImageBitmap(null);
		
		if (borderBitmap != null) borderBitmap.recycle();
		borderBitmap = null;
		
		// Before the first template is loaded, mPageTemplate is null and no cells are visited.
		// Otherwise the frame count decides how many IMAGECELL_IDS are looked up, and cells absent
		// from the current layout are skipped.
		int nCount;
		if (mPageTemplate == null || mPageTemplate.mListImageFrame == null) nCount = 0;
		else nCount = mPageTemplate.mListImageFrame.size();
		for(int i = 0; i < nCount ; i++) {
			FrameLayout capturedImageLayout = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			if(capturedImageLayout != null) {
				DicaBookImageCell cell = (DicaBookImageCell) capturedImageLayout.getChildAt(0);
				if(cell.mainBitmap != null) cell.mainBitmap.recycle();		
				if(cell != null) {
					cell.setImageBitmap(null);
				}
			}
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Drops pending delayed rebuilds before the views go away, frees the bitmaps and zeroes the
	 * container size.
	 */
	@Override
	public void onDestroyView() {
		mhandler.removeCallbacksAndMessages(null);
		recycleView();
		containerWidth = containerHeight = 0;
		super.onDestroyView();
	}
	
	/**
	 * View ids for up to 24 photo cells, indexed by frame position. The LEFT, TOP and RIGHT arrays
	 * below run in parallel with it and hold the spacer views whose weights place each cell.
	 */
	public static final int[] IMAGECELL_IDS = { R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4,
		R.id.image_cell5, R.id.image_cell6, R.id.image_cell7, R.id.image_cell8, R.id.image_cell9, R.id.image_cell10,
		R.id.image_cell11, R.id.image_cell12, R.id.image_cell13, R.id.image_cell14, R.id.image_cell15, R.id.image_cell16,
		R.id.image_cell17, R.id.image_cell18, R.id.image_cell19, R.id.image_cell20, R.id.image_cell21, R.id.image_cell22,
		R.id.image_cell23, R.id.image_cell24, };
	
	public static final int[] IMAGECELL_LEFT_IDS = { R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4,
		R.id.imgLeft5, R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9, R.id.imgLeft10,
		R.id.imgLeft11, R.id.imgLeft12, R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16,
		R.id.imgLeft17, R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20, R.id.imgLeft21, R.id.imgLeft22,
		R.id.imgLeft23, R.id.imgLeft24, };
	
	public static final int[] IMAGECELL_TOP_IDS = { R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4,
		R.id.imgTop5, R.id.imgTop6, R.id.imgTop7, R.id.imgTop8, R.id.imgTop9, R.id.imgTop10,
		R.id.imgTop11, R.id.imgTop12, R.id.imgTop13, R.id.imgTop14, R.id.imgTop15, R.id.imgTop16,
		R.id.imgTop17, R.id.imgTop18, R.id.imgTop19, R.id.imgTop20, R.id.imgTop21, R.id.imgTop22,
		R.id.imgTop23, R.id.imgTop24, };
	
	public static final int[] IMAGECELL_RIGHT_IDS = { R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4,
		R.id.layoutRight5, R.id.layoutRight6, R.id.layoutRight7, R.id.layoutRight8, R.id.layoutRight9, R.id.layoutRight10,
		R.id.layoutRight11, R.id.layoutRight12, R.id.layoutRight13, R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16,
		R.id.layoutRight17, R.id.layoutRight18, R.id.layoutRight19, R.id.layoutRight20, R.id.layoutRight21, R.id.layoutRight22,
		R.id.layoutRight23, R.id.layoutRight24, };
	
	/**
	 * Rebuilds the whole page from the current template, in this order: selections and bitmaps are
	 * cleared, margins and the page-to-pixel scale are worked out, the page is sized in two aspect
	 * fits, and the icon bitmaps are allocated. Only then does setBackGroundImage draw into them
	 * and changeCollageLayout rebuild the cells. Any zero size ends the call after a retry is
	 * scheduled for 100 ms later.
	 */
	public void invalidate() {
		deselectText();
		recycleView();
		// With no templates, the page stays empty after its bitmaps are freed.
		if(DicaBookEditActivity.mPageListTemplate == null || DicaBookEditActivity.mPageListTemplate.size() < 1) return;
		
		// If the list shrank, the fragment falls back to the last page instead of indexing past
		// the end.
		if(pageNum >= DicaBookEditActivity.mPageListTemplate.size()) pageNum = DicaBookEditActivity.mPageListTemplate.size() - 1;
		mPageTemplate = DicaBookEditActivity.mPageListTemplate.get(pageNum);

		leftMargin = rightMargin = GlobalFunction.dip2px(mContext, 35);
	
		// Hard covers on page 0 take their offset from the cover crop entry whose id matches the
		// product code; for example, a left crop of 10 mm becomes 10 / 25.4 * 72 ≈ 28.35 units. If
		// no entry matches, deltaX and deltaY keep their previous values.
		if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H") && pageNum == 0){
			for(int i = 0; i < mCurDicaBook.mCoverCropInfos.size(); i++){
				CoverCrop info = mCurDicaBook.mCoverCropInfos.get(i);
				if(info.id.equals(GlobalFunction.getDicaBookCode(mPageTemplate.mProductType))){
					// millimetres to points
					deltaX = (float) ((float) info.left / 25.4) * 72;
					deltaY = (float) ((float) info.top / 25.4) * 72;
					break;
				}
			}
			topMargin = GlobalFunction.dip2px(mContext, 26);
			bottomMargin = GlobalFunction.dip2px(mContext, 21); 			
		} else {
			deltaX = 0;
			deltaY = 0;
			topMargin = GlobalFunction.dip2px(mContext, 50);
			bottomMargin = GlobalFunction.dip2px(mContext, 45);
		}
		getContainerSize();
		// Room left for the page: the container size minus the margins and a further 30 dp.
		containerWidth = lyTotalContainer.getWidth() - leftMargin - rightMargin - GlobalFunction.dip2px(mContext, 30);
		containerHeight = lyTotalContainer.getHeight() - topMargin - bottomMargin - GlobalFunction.dip2px(mContext, 30);
		
		// A zero width means the layout has not been measured yet, so the rebuild is retried in
		// 100 ms.
		if(containerWidth <= 0) {
			mhandler.sendEmptyMessageDelayed(0, 100);
			return;
		}
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyContainer.getLayoutParams();
		LinearLayout.LayoutParams pageEffectParam = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();
		LinearLayout.LayoutParams pageEffectParam_low = (LinearLayout.LayoutParams) lyPageEffect_low.getLayoutParams();
		
		// Fits the page into the free area by aspect ratio; if the area is relatively taller,
		// width is the limit. Example: a 1000 x 500 page (ratio 0.5) in an 800 x 600 area (ratio
		// 0.75) gives 800 x 400 and scale 0.8. In an 800 x 300 area it gives 600 x 300 and scale
		// 0.6.
		float orgRatio = ctnHeight / ctnWidth;
		float containerRatio = containerHeight / containerWidth;
		
		if(containerRatio >= orgRatio) {
			params.width = (int) containerWidth;
			pageEffectParam_low.width = params.width;
			pageEffectParam.width = params.width;
			params.height = (int) (containerWidth * orgRatio);
			pageEffectParam_low.height = params.height;
			pageEffectParam.height = params.height;
			scale = containerWidth / ctnWidth;
		} else {
			params.height = (int) containerHeight;
			pageEffectParam_low.height = params.height;
			pageEffectParam.height = params.height;
			params.width = (int)(containerHeight / orgRatio);
			pageEffectParam_low.width = params.width;
			pageEffectParam.width = params.width;
			scale = containerHeight / ctnHeight;
		}

		lyContainer.setLayoutParams(params);
		capturedLayoutBase.invalidate();
		capturedLayoutBase.requestLayout();
		// getContainerSize makes the container the whole page, so this padding is zero on every
		// side.
		capturedLayoutBase.setPadding((int)(ctnLeft * scale), (int)(ctnTop * scale), (int)((ctnWidth - ctnRight) * scale), (int)((ctnHeight - ctnBottom) * scale));
		// density turns the dp extras into pixels. The page-effect frame grows by amounts that
		// depend on cover versus inside page, on cover type and on size, so the shadow image can
		// reach beyond the page box. Soft covers keep the page size, and leather covers (neither H
		// nor S) leave the frame's params untouched.
		float scaleSize = mContext.getResources().getDisplayMetrics().density;
		if (mPageTemplate.mPageType == 1) {
			if (GlobalFunction.getDicaBookType(
					mPageTemplate.mProductType).equals(
					"H")) { //하드
				if (GlobalFunction
						.isDicaBookSquare(mPageTemplate.mProductType)) {
					lyPageEffect.setLayoutParams(pageEffectParam);
				}else{
					if (GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).equals("10x8")){
						pageEffectParam.width += 12 * scaleSize;
						pageEffectParam.height += 8 * scaleSize;
						lyPageEffect.setLayoutParams(pageEffectParam);
					}
					else{
						pageEffectParam.width += 20 * scaleSize;
						pageEffectParam.height += 16 * scaleSize;
						lyPageEffect.setLayoutParams(pageEffectParam);
					}
				}
			}else if (GlobalFunction.getDicaBookType(
					mPageTemplate.mProductType).equals(
					"S")) { //소프트
				if (GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
					lyPageEffect.setLayoutParams(pageEffectParam);
				}else{
					lyPageEffect.setLayoutParams(pageEffectParam);
				}
			}
		}else{
			// On inside pages, hard books also enlarge the low effect frame. Every other type only
			// enlarges the main frame, by 15.5 by 5.5 dp.
			if (GlobalFunction.getDicaBookType(
					mPageTemplate.mProductType).equals(
					"H")) {
				if (GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
					pageEffectParam.width += 16 * scaleSize;
					pageEffectParam.height += 10 * scaleSize;
					lyPageEffect.setLayoutParams(pageEffectParam);
					
					pageEffectParam_low.width += 12 * scaleSize;
					pageEffectParam_low.height += 9 * scaleSize;
					lyPageEffect_low.setLayoutParams(pageEffectParam_low);
				}else{
					if (GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).equals("10x8")){
						pageEffectParam.width += 21 * scaleSize;
						pageEffectParam.height += 8 * scaleSize;
						lyPageEffect.setLayoutParams(pageEffectParam);
						
						pageEffectParam_low.width += 17 * scaleSize;
						pageEffectParam_low.height += 6 * scaleSize;
						lyPageEffect_low.setLayoutParams(pageEffectParam_low);
					}
					else{
						pageEffectParam.width += 22 * scaleSize;
						pageEffectParam.height += 9 * scaleSize;
						lyPageEffect.setLayoutParams(pageEffectParam);
						
						pageEffectParam_low.width += 18 * scaleSize;
						pageEffectParam_low.height += 7 * scaleSize;
						lyPageEffect_low.setLayoutParams(pageEffectParam_low);
					}
				}
			}else{
				pageEffectParam.width += 15.5 * scaleSize;
				pageEffectParam.height += 5.5 * scaleSize;
				lyPageEffect.setLayoutParams(pageEffectParam);
			}
		}

		// The padding is zero, so parentWidth here equals containerWidth.
		View captured_layout_parent = (View) layout.findViewById(R.id.captured_layout_parent);
		float parentWidth = containerWidth - (ctnLeft * scale) - ( (ctnWidth - ctnRight) * scale) ;
		float parentHeight = containerHeight - (ctnTop * scale) - ( (ctnHeight - ctnBottom) * scale) ;

		if(parentWidth <= 0) {
			mhandler.sendEmptyMessageDelayed(0, 100);
			return;
		}
		// The first usable size is kept for good, so backgrounds and shadows keep the size decided
		// on the first rebuild.
		if(mOrgWidth == 0) {
			mOrgWidth = parentWidth;
			mOrgHeight = parentHeight;
		}
		
		LinearLayout.LayoutParams bookParams = (LinearLayout.LayoutParams) captured_layout_parent.getLayoutParams();
		// Second aspect fit, by page height over page width, which sizes captured_layout_parent
		// the same way as the fit above.
		float orgRatio2 = mPageTemplate.getPageHeight() / mPageTemplate.getPageWidth();
		float containerRatio2 = parentHeight / parentWidth;
		if(containerRatio2 >= orgRatio2) {
			bookParams.width = (int) parentWidth;
			bookParams.height = (int) (parentWidth * orgRatio2);
		} else {
			bookParams.height = (int) parentHeight;
			bookParams.width = (int)(parentHeight / orgRatio2);
		}
		captured_layout_parent.invalidate();
		captured_layout_parent.requestLayout();
		captured_layout_parent.setLayoutParams(bookParams);
		
		// Both overlays match the page box in pixels. setBackGroundImage draws into them, and the
		// next recycleView frees them.
		iconBitmap = Bitmap.createBitmap(bookParams.width, bookParams.height, Bitmap.Config.ARGB_8888);
		iconBitmap_low = Bitmap.createBitmap(bookParams.width, bookParams.height, Bitmap.Config.ARGB_8888);
		setBackGroundImage();
		changeCollageLayout();
		// During the rebuild, initDrag may have swapped mSelImageCell for the same-index cell of
		// the new layout; that cell receives the pending edit state.
		if(mSelImageCell != null) {
			mSelImageCell.editState = mEditState;
			mEditState = 0;
		}
	}
	
	/**
	 * Clears the image-cell selection. Child 1 of the cell's parent frame is the view that the
	 * selection methods show while a cell is selected, and it is hidden along with the resize
	 * border.
	 */
	public void removeSel(){
		if(mSelImageCell != null){
			mSelImageCell.editState = 0;
			mEditState = 0;
			FrameLayout capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
			capturedImageLayout.getChildAt(1).setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell = null;
		}
	}
	
    /**
     * Removes the previous collage, whose root has id drag_layer, before a new one is inflated
     * into mCapturedImageLayout.
     */
    private void resetLayout() {
        int childCount = mCapturedImageLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
        	final View child = mCapturedImageLayout.getChildAt(i);
            if (child.getId() == R.id.drag_layer) {
            	mCapturedImageLayout.removeViewAt(i);
            }
        }
    }
    
    /**
     * v must sit in a LinearLayout, because its params are cast to LinearLayout.LayoutParams.
     */
    private void setViewWeight(View v, float weight) {
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
    	params.weight = weight;
    	v.setLayoutParams(params);
    }
    
	/**
	 * Inflates the collage layout for the frame count (1 to 12) and places each cell with layout
	 * weights derived from its frame. Any other count inflates nothing and skips initDrag, but the
	 * text layer is still connected.
	 */
	private void changeCollageLayout() {
		resetLayout();
		
		int size = mPageTemplate.mListImageFrame.size();

		int id = -999;
		
		switch (size) {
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
		}
		
		if (id != -999){
			// Inflating with a root attaches the layout and returns the root. v is therefore
			// mCapturedImageLayout, and the id lookups search the whole new collage.
			final View v = LayoutInflater.from(mContext).inflate(id, mCapturedImageLayout);
			v.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < size; i++) {
				View vLeft = v.findViewById(IMAGECELL_LEFT_IDS[i]);
				View vRight = v.findViewById(IMAGECELL_RIGHT_IDS[i]);
				View vTop = v.findViewById(IMAGECELL_TOP_IDS[i]);
				View vCell = v.findViewById(IMAGECELL_IDS[i]);
				// Weights scale positions to 1200 across and 1800 down. Example: page width 600
				// with frame x 150 and width 300 gives weight 301 for the left view and 600 for
				// the right view; at x 0 the left weight is 1 rather than 0.
				setViewWeight(vLeft, ((mPageTemplate.mListImageFrame.get(i).x + deltaX) / mPageTemplate.getPageWidth()) * 1200.0f + 1);
				setViewWeight(vRight, (mPageTemplate.mListImageFrame.get(i).width / mPageTemplate.getPageWidth()) * 1200.0f);
				setViewWeight(vTop, ((mPageTemplate.mListImageFrame.get(i).y + deltaY) / mPageTemplate.getPageHeight()) * 1800.0f);						
				setViewWeight(vCell, (mPageTemplate.mListImageFrame.get(i).height / mPageTemplate.getPageHeight()) * 1800.0f);
			}			
	        // Runs only after the collage exists, because it looks up the drag layer and the cells
	        // inside it.
	        initDrag();
		}
        initFontDrag();
	}
	
	/**
	 * Loads the background and draws every overlay for the page. The low overlay gets background
	 * icons, then low decorations from the deco and layout lists, and the shadows are set. The
	 * high overlay gets high decorations and fixed texts, and the text view gets one image per
	 * text frame. At the end both overlays go into their ImageViews. scale and deltaX/deltaY from
	 * invalidate turn page units into pixels throughout.
	 */
	public void setBackGroundImage() {
		try {
			String fileName = mPageTemplate.getBackgroundImageName();
			String filePath = "";
			// The first page of a leather book takes its background from the shadow folder; pro
			// books build that name from the book size and leather type.
			if ((mPageTemplate.mPageType == 1) && GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("L")) { //가죽 첫장  
				if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType)) {
					fileName = "leather_cover_" + GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType)+"_" + mCurDicaBook.m_nLeatherType + ".jpg";
					filePath = GlobalConst.DICABOOK_SHADOW_PATH + fileName;
				}else{
					filePath = GlobalConst.DICABOOK_SHADOW_PATH + fileName;
				}
			}else{
				filePath = GlobalConst.DICABOOK_BACKGROUND_PATH + fileName;
			}
			// Decoded at half the page area and stretched to the full bounds. Any exception here
			// leaves imvBg without a background.
			bgBitmap = GlobalFunction.loadImageFromFile(filePath, (int)(mOrgWidth / 2), (int)(mOrgHeight / 2));
			bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
			imvBg.setImageDrawable(bgDrawable);
		} catch (Exception e){
		}
		
		Drawable drawIcon = null;
		
		// Everything drawn through this canvas lands in iconBitmap_low.
		Canvas canvas = new Canvas(iconBitmap_low);
		for(DicaBookPageTemplate.IconFrame icon : mPageTemplate.mListBackgroundIconFrame) {
			try {
				// On a pro book's cover, the copper plate icon is repositioned in the template
				// itself, so the change persists. Null or empty plate sizes default to the icon's
				// own. Position "2" puts the plate in the bottom-right corner of the page.
				// Otherwise it is centred in the right half, and its height follows the stored
				// width-to-height ratio. Example: page width 1000 and icon width 200 give x = 500
				// + (500 - 200) / 2 = 650.
				if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType) && mPageTemplate.mPageType == 1){
					try {
						if (mCurDicaBook.m_sLeatherCopper_Width == null || mCurDicaBook.m_sLeatherCopper_Height == null || mCurDicaBook.m_sLeatherCopper_Width.equals("") || mCurDicaBook.m_sLeatherCopper_Height.equals(""))
						{
							mCurDicaBook.m_sLeatherCopper_Height = String.format("%f", icon.height);
							mCurDicaBook.m_sLeatherCopper_Width = String.format("%f", icon.width);						
						}
						if (mCurDicaBook.m_sLeatherCopper_Pos.equals("2")) { // 오른쪽에 동판, 
							icon.x = (mPageTemplate.getPageWidth() -icon.width);
							icon.y = (mPageTemplate.getPageHeight() -icon.height);
						} else { // 중앙에 동판
							icon.x = (mPageTemplate.getPageWidth() / 2.0f) + ((mPageTemplate.getPageWidth() / 2.0f - icon.width)/2);
							icon.height = (icon.width/Float.parseFloat(mCurDicaBook.m_sLeatherCopper_Width)) * Float.parseFloat(mCurDicaBook.m_sLeatherCopper_Height);
							icon.y = (mPageTemplate.getPageHeight() -icon.height)/2;
						}						
					}catch (Exception e){
						e.printStackTrace();
					}					
				}
			
				
				// Page units plus the cover offset, multiplied by scale, give the pixel bounds on
				// the overlay.
				int left = (int) ((icon.x + deltaX) * scale);
				int top =  (int) ((icon.y + deltaY) * scale);
				int right = (int) ((icon.x + icon.width + deltaX) * scale);
				int bottom = (int) ((icon.y + icon.height + deltaY) * scale);

				try {
					if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType) && mPageTemplate.mPageType == 1){
						// Integer.parseInt followed by %d drops leading zeros, so an option "03"
						// puts 3 in the file name.
						icon.filename = "coverfrom_" + String.format("%d",Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Opt)) + "_" + mCurDicaBook.m_sLeatherTooling_Opt + ".png";
					}
					// This local iconBitmap shadows the field of the same name. It is decoded at
					// half the target size, drawn, and then recycled at once because its pixels
					// now live in the overlay.
					Bitmap iconBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH + icon.filename, (int) ((right - left) / 2), (int) ((bottom - top) / 2));
					drawIcon = new BitmapDrawable(iconBitmap);
					drawIcon.setBounds(left, top, right, bottom);
					drawIcon.draw(canvas);
					if(iconBitmap != null) iconBitmap.recycle();
					recycleBitmap(drawIcon);
					if(((BitmapDrawable)drawIcon).getBitmap() != null) {
						((BitmapDrawable)drawIcon).getBitmap().recycle();
						drawIcon.setCallback(null);
					}
				} catch (OutOfMemoryError ex) {
					recycleView();
					ex.printStackTrace();
					return;
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + icon.filename);
				e.printStackTrace();
			}
		}
		
		drawIcon = null;
		// Only icons with id "deco_low" or "layout_deco_low" belong to the low overlay; these
		// decode at the full target size.
		for(DicaBookPageTemplate.IconFrame icon : mPageTemplate.mListDecoIconFrame) {
			try {
				if (icon.id.equals("deco_low") || icon.id.equals("layout_deco_low")) {
					int left = (int) (((icon.x + deltaX) * scale));
					int top = (int) (((icon.y + deltaY) * scale));
					int right = (int) ((((icon.x) + (icon.width) + deltaX) * scale));
					int bottom = (int) ((((icon.y) + (icon.height) + deltaY) * scale));
					Bitmap iconBitmap = null;
					try {
						iconBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH + icon.filename, right - left, bottom - top);
						drawIcon = new BitmapDrawable(iconBitmap);
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
					}
					drawIcon.setBounds(left, top, right, bottom);
					drawIcon.draw(canvas);
					if(((BitmapDrawable)drawIcon).getBitmap() != null)
						((BitmapDrawable)drawIcon).getBitmap().recycle();
					if(iconBitmap != null) iconBitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + icon.filename);
				e.printStackTrace();
			}
		}
		
		drawIcon = null;
		// Same low-overlay pass, over the layout icon list.
		for(DicaBookPageTemplate.IconFrame icon : mPageTemplate.mListLayoutIconFrame){
			try {
				if (icon.id.equals("layout_deco_low") || icon.id.equals("deco_low")){
					int left = (int) (((icon.x + deltaX) * scale));
					int top = (int) (((icon.y + deltaY) * scale));
					int right = (int) ((((icon.x) + (icon.width) + deltaX) * scale));
					int bottom = (int) ((((icon.y) + (icon.height) + deltaY) * scale));
					Bitmap iconBitmap = null;
					try {
						iconBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH + icon.filename, right - left, bottom - top);
						drawIcon = new BitmapDrawable(iconBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					drawIcon.setBounds(left, top, right, bottom);
					drawIcon.draw(canvas);
					if(((BitmapDrawable)drawIcon).getBitmap() != null)
						((BitmapDrawable)drawIcon).getBitmap().recycle();
					if(iconBitmap != null) iconBitmap.recycle();
				}
			} catch (Exception e){
				Log.e("Load icon error", "s_" + icon.filename);
				e.printStackTrace();
			}	
		}
		
		if(canvas != null) {
			canvas.setBitmap(null);
			canvas = null;
		}
		
		// recycleView nulled this field earlier in the same invalidate, so a failed load leaves
		// imvPageEffect with no image.
		mShadowBitmap = getShadowBitmap();
		if(mShadowBitmap != null) imvPageEffect.setImageBitmap(mShadowBitmap);		
		// Only hard-cover inside pages show the mirrored low effect; on every other page its view
		// is hidden.
		if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H") && mPageTemplate.mPageType != 1) { //하드이고, 페이지가 cover 가 아닌경우.
			imvPageEffect_low.setVisibility(View.VISIBLE);
			mShadowBitmap_low = getShadow_lowBitmap();
			if(mShadowBitmap_low != null) imvPageEffect_low.setImageBitmap(mShadowBitmap_low);
		} else {
			imvPageEffect_low.setVisibility(View.GONE);
		}

		// Built on the field iconBitmap, so high decorations and fixed texts share one overlay.
		Canvas canvas_high = new Canvas(iconBitmap);
		drawIcon = null;
		for(DicaBookPageTemplate.IconFrame icon : mPageTemplate.mListDecoIconFrame) {
			try {
				if (icon.id.equals("deco_high") || icon.id.equals("layout_deco_high")){
					int left = (int) (((icon.x + deltaX) * scale));
					int top = (int) (((icon.y + deltaY) * scale));
					int right = (int) ((((icon.x) + (icon.width) + deltaX) * scale));
					int bottom = (int) ((((icon.y) + (icon.height) + deltaY) * scale));
					Bitmap iconBitmap = null;
					try {
						iconBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH + icon.filename, right - left, bottom - top);
						drawIcon = new BitmapDrawable(iconBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					drawIcon.setBounds(left, top, right, bottom);
					drawIcon.draw(canvas_high);
					if(((BitmapDrawable)drawIcon).getBitmap() != null)
						((BitmapDrawable)drawIcon).getBitmap().recycle();
					if(iconBitmap != null) iconBitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + icon.filename);
				e.printStackTrace();
			}
		}
		drawIcon = null;
		for(DicaBookPageTemplate.IconFrame icon : mPageTemplate.mListLayoutIconFrame){
			try {
				if (icon.id.equals("layout_deco_high") || icon.id.equals("deco_high")){
					int left = (int) (((icon.x + deltaX) * scale));
					int top = (int) (((icon.y + deltaY) * scale));
					int right = (int) ((((icon.x) + (icon.width) + deltaX) * scale));
					int bottom = (int) ((((icon.y) + (icon.height) + deltaY) * scale));
					Bitmap iconBitmap = null;
					try {
						iconBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_DECO_PATH + icon.filename, right - left, bottom - top);
						drawIcon = new BitmapDrawable(iconBitmap);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					drawIcon.setBounds(left, top, right, bottom);
					drawIcon.draw(canvas_high);
					if(((BitmapDrawable)drawIcon).getBitmap() != null)
						((BitmapDrawable)drawIcon).getBitmap().recycle();
					if(iconBitmap != null) iconBitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + icon.filename);
				e.printStackTrace();
			}	
		}
		// Text entities are rebuilt from scratch. Each is added with its frame index i, and that
		// index is what selectText, moveText and isEmptyText take.
		m_viewMulti.invalidate();
		m_viewMulti.m_vtImageEntities.clear();
		for(int i = 0; i < mPageTemplate.mListTextFrame.size(); i++) {
			float width = mPageTemplate.mListTextFrame.get(i).width;
			float height = mPageTemplate.mListTextFrame.get(i).height;
			// Positions stay in page units, including the cover offset, until they are multiplied
			// by scale when added.
			float left = mPageTemplate.mListTextFrame.get(i).x + deltaX;
			float top = mPageTemplate.mListTextFrame.get(i).y + deltaY;
			String text = mPageTemplate.mListTextFrame.get(i).text;
			int size = (int)(mPageTemplate.mListTextFrame.get(i).mFontSize);
			int r = mPageTemplate.mListTextFrame.get(i).colorR;
			int g = mPageTemplate.mListTextFrame.get(i).colorG;
			int b = mPageTemplate.mListTextFrame.get(i).colorB;
			String fontName = mPageTemplate.mListTextFrame.get(i).mFontName;
			Paint.Align textAlign = mPageTemplate.mListTextFrame.get(i).mTextAlign;
			
			if (mPageTemplate.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
				String shortName;
				if (GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType))
					shortName = GlobalFunction.getDicaBookSize(1);
				else
					shortName = GlobalFunction.getDicaBookSize(7);
				
				String[] sShort = shortName.split("x");
				String[] sFull = GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).split("x");
				
				float fullWidth, fullHeight, shortWidth, shortHeight;
				fullWidth = Float.parseFloat(sFull[0]);
				fullHeight = Float.parseFloat(sFull[1]);
				shortWidth = Float.parseFloat(sShort[0]);
				shortHeight = Float.parseFloat(sShort[1]);
			} else {
				// Every frame except the spine box is forced to top alignment here.
				mPageTemplate.mListTextFrame.get(i).mVerticalAlign = "top";
			}
			
			// Types 5 and 6 keep their text. Types 7, 8 and 11 switch to the "nanumgothic" font,
			// and type 8 is overwritten with today's date string on every rebuild.
			if(mPageTemplate.mListTextFrame.get(i).mTextType == 5 ||
					mPageTemplate.mListTextFrame.get(i).mTextType == 6) {
				mPageTemplate.mListTextFrame.get(i).text = text;
			} else if (mPageTemplate.mListTextFrame.get(i).mTextType == 7) {
				fontName = "nanumgothic";
				mPageTemplate.mListTextFrame.get(i).text = text;
				Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + mPageTemplate.mListTextFrame.get(i).text);
			} else if (mPageTemplate.mListTextFrame.get(i).mTextType == 8) {
				fontName = "nanumgothic";
				text = GlobalFunction.getDateString(new Date());
				mPageTemplate.mListTextFrame.get(i).text = text;
			} else if (mPageTemplate.mListTextFrame.get(i).mTextType == 11) {
				fontName = "nanumgothic";
			}
			
			// An empty spine box shows the txt_title2 placeholder centred in the frame. It is
			// shrunk to the frame width when wider, keeping its aspect: a 400 x 100 image with
			// frame width 150 and scale 2 becomes 300 x 75.
			if(text != null && text.length() < 1 && mPageTemplate.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
				Bitmap bm = ((BitmapDrawable)getResources().getDrawable(R.drawable.txt_title2)).getBitmap();
				if(bm.getWidth() > width * scale) {
					bm = Utils.getResizedBitmap(mContext, (int)(width * scale), (int) (bm.getHeight() * scale * width / (float) bm.getWidth()), bm, 0);
				}
				BitmapDrawable bitmap = new BitmapDrawable(bm);
				m_viewMulti.addImage(getActivity(), bitmap, false, ((left + width / 2) * scale - bm.getWidth() / 2), ((top + height / 2) * scale - bm.getHeight() / 2), bm.getWidth(), bm.getHeight(), i);
			} else if(text != null && text.length() < 1 && mPageTemplate.mListTextFrame.get(i).mTextType != 7 && !mPageTemplate.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
				Bitmap bm = null;
				if(mPageTemplate.mListTextFrame.get(i).mTextKind == 10) { //날자일경우
					bm = ((BitmapDrawable)getResources().getDrawable(R.drawable.date)).getBitmap();
				} else {
					bm = ((BitmapDrawable)getResources().getDrawable(R.drawable.text)).getBitmap();
				}				
				if(bm.getWidth() > width * scale) {
					bm = Utils.getResizedBitmap(mContext, (int)(width * scale), (int) (bm.getHeight() * scale * width / (float) bm.getWidth()), bm, 0);
				}
				BitmapDrawable bitmap = new BitmapDrawable(bm);
				if (mPageTemplate.mPageType == 1
						|| mPageTemplate.mPageType == 2
						|| mPageTemplate.mPageType == 3) {
					m_viewMulti.addImage(getActivity(), bitmap, false, ((left + width / 2) * scale - bm.getWidth() / 2), ((top + height / 2) * scale - bm.getHeight() / 2), bm.getWidth(), bm.getHeight(), i);
				}
			} else {
				// The text is rewrapped to the frame, drawn in page units, and then scaled to
				// pixels by scale.
				int textColor = Color.rgb(r, g, b);
				
				text = GlobalFunction.getReLineText(mContext, text, fontName, textColor, size, width, height, textAlign);
					
				Bitmap bitmapText = GlobalFunction.getFontTextBitmap(mContext, text, fontName, textColor, size, width, height, textAlign);
				Bitmap resizedTextImage = Utils.getResizedBitmap(mContext, (int)(bitmapText.getWidth() * scale), (int)(bitmapText.getHeight() * scale), bitmapText, 0);
				if(!mPageTemplate.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
					// A frame shorter than the rendered text grows to fit it; middle and bottom
					// alignment then shift top by the leftover height.
					if(scale * height < resizedTextImage.getHeight()) {
						height = resizedTextImage.getHeight() / scale;
					}
					
					if(mPageTemplate.mListTextFrame.get(i).mVerticalAlign.equals("middle")) {
						top += (height - resizedTextImage.getHeight() / scale) / 2.0f;
					} else if(mPageTemplate.mListTextFrame.get(i).mVerticalAlign.equals("bottom")) {
						top += height - resizedTextImage.getHeight() / scale;
					}
					
					// The clamping below writes width, height, x and y back into the template, so
					// the corrected frame persists into later rebuilds and edits.
					DicaBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(i);
					float pWidth = mPageTemplate.getPageWidth();
					float pHeight = mPageTemplate.getPageHeight();
					float centerX = textFrame.x + deltaX + width / 2.0f;
					float centerY = textFrame.y;
					int type = mPageTemplate.mPageType;
					
						// keep the text box 15pt inside its half of the spread
						if(width > pWidth / 2 - 15 - deltaX) {
							width = pWidth / 2 - 15 - deltaX;
						}
						textFrame.width = width;
						if(height > pHeight - 15 -deltaY*2) {
							height = pHeight - 15 - deltaY*2;
						}
						textFrame.height = height;
						// Example with pWidth 1000 and deltaX 0: width 300 at x 300 has center
						// 450, so the frame is on the left half. Its right edge, 600, passes 485,
						// so x becomes 485 - 300 = 185.
						if(centerX < pWidth / 2) {
							if(textFrame.x + deltaX < 15 + deltaX) {
								textFrame.x = 15;
							}
							if(textFrame.x + textFrame.width + deltaX > pWidth / 2 - 15) {
								textFrame.x = pWidth / 2 - 15 - width - deltaX;
							}
							
							left = textFrame.x + deltaX;
	
							
							if(textFrame.y + height + deltaY > pHeight - 15 - deltaY) {
								textFrame.y = pHeight - 15 - height - deltaY*2;
								top = textFrame.y + deltaY;
							}
							if(textFrame.y + deltaY < 15 + deltaY) {
								textFrame.y = 15;
								top = textFrame.y + deltaY;
							}
						} else {
							// Right-half frames start no earlier than pWidth / 2 + 15 and end no
							// later than pWidth - 15, with the cover offset taken into account.
							if(textFrame.x + deltaX < pWidth / 2 + 15) {
								textFrame.x = pWidth / 2 + 15 - deltaX;
							}
							if(textFrame.x + textFrame.width + deltaX > pWidth - 15 - deltaX) {
								textFrame.x = pWidth- 15 - width - deltaX*2;
							}
	
							left = textFrame.x + deltaX;
							
							if(textFrame.y + height + deltaY > pHeight - 15 - deltaY) {
								textFrame.y = pHeight - 15 - height - deltaY*2;
								top = textFrame.y + deltaY;
							}
							if(textFrame.y + deltaY < 15 + deltaY) {
								textFrame.y = 15;
								top = textFrame.y + deltaY;
							}
						}
					
				} else {
					// The spine box grows only when the rendered text is taller, and the alignment
					// shifts apply only in that case.
					if (scale * height < resizedTextImage.getHeight()) {
						height = resizedTextImage.getHeight() / scale;
						if (mPageTemplate.mListTextFrame.get(i).mVerticalAlign.equals("middle")) {
							top += (height - resizedTextImage.getHeight()
									/ scale) / 2.0f;
						} else if (mPageTemplate.mListTextFrame.get(i).mVerticalAlign
								.equals("bottom")) {
							top += height - resizedTextImage.getHeight()
									/ scale;
						}
					}				
				}
				
				// The spine text is rotated 90 degrees clockwise, and the unrotated image is
				// recycled once the rotated copy exists.
				if(mPageTemplate.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					
					Bitmap rotatedBitmap = Bitmap.createBitmap(resizedTextImage, 0, 0, resizedTextImage.getWidth(), resizedTextImage.getHeight(), matrix, true);
					resizedTextImage.recycle();
					resizedTextImage = rotatedBitmap;
				}
				
				BitmapDrawable bitmap = new BitmapDrawable(resizedTextImage);
				
				// Soft-cover spines in sizes 6x6, 8x8, 10x10 and 7x5 are nudged right by a tenth
				// of the rotated image width; other spines are centred in the frame.
				if(mPageTemplate.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
					float senecaMargin = 0;
					if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("S")) {
						if(GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).equals("6x6"))
							senecaMargin = resizedTextImage.getWidth() * 0.1f ;
						if(GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).equals("8x8"))
							senecaMargin = resizedTextImage.getWidth() * 0.1f ;
						if(GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).equals("10x10"))
							senecaMargin = resizedTextImage.getWidth() * 0.1f ;
						if(GlobalFunction.getDicaBookSize(mPageTemplate.mProductType).equals("7x5"))
							senecaMargin = resizedTextImage.getWidth() * 0.1f ;
					}
					m_viewMulti.addImage(getActivity(), bitmap, false, ((left + width / 2) * scale - resizedTextImage.getWidth() / 2) + senecaMargin, ((top + height / 2) * scale - resizedTextImage.getHeight() / 2), resizedTextImage.getWidth(), resizedTextImage.getHeight(), i);
				}else {
					// Bounds start at the scaled frame corner but keep the image's own pixel size.
					if (mPageTemplate.mListTextFrame.get(i).mTextType == 11
							|| mPageTemplate.mListTextFrame.get(i).mTextType == 8
							|| mPageTemplate.mListTextFrame.get(i).mTextType == 7) {
						// fixed texts are drawn onto the page instead of being editable
						bitmap.setBounds((int) (left * scale), (int) (top * scale), (int) (left * scale + resizedTextImage.getWidth()), (int) (top * scale + resizedTextImage.getHeight()));
						bitmap.draw(canvas_high);
					}else {
						m_viewMulti.addImage(getActivity(), bitmap, false, left * scale, top * scale, resizedTextImage.getWidth(), resizedTextImage.getHeight(), i);
					}
				}					
			}
		}	
		
		imvIcon.setImageBitmap(iconBitmap);
		imvIcon_low.setImageBitmap(iconBitmap_low);
	}
	
	/**
	 * Connects the newly inflated collage to dragging and fills each cell. The drag controller is
	 * created once and reused across rebuilds. The drag layer is looked up again because each
	 * rebuild inflates a new one.
	 */
	private void initDrag() {
        if (mDragController == null) mDragController = new DicaBookDragController(mContext);
        
        mDragLayer = (DicaBookDragLayer) layout.findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);
        mDragLayer.setPager(mPager);
        mDragController.setDragListener(mDragLayer);
        
        int size = mPageTemplate.mListImageFrame.size();
        
        for (int i = 0; i < size; i++) {
            FrameLayout capturedImageLayout = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
            // Child 0 of each cell frame is the image cell; child 2 is shown when the photo is
            // below the size limit.
            DicaBookImageCell cell = (DicaBookImageCell) capturedImageLayout.getChildAt(0);
            cell.setDragController(mDragController);
            cell.setViewPager(mPager);
         
            // Pads mPhotoList with null so that photo i always lines up with frame i.
            if (i >= mPageTemplate.mPhotoList.size()) mPageTemplate.mPhotoList.add(null);
            if(mPageTemplate.mPhotoList.get(i) != null) {
            	cell.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));
            	// Inside pages check resolution against "10x10"; the cover uses the book's own
            	// size.
            	String dicaBookSize = "10x10";
            	if (mPageTemplate.mPageType != 1) dicaBookSize = "10x10";
            	else dicaBookSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
            	// Minimum pixel sizes for the frame, computed with 150 as the first argument
            	// against the preview half-page. A photo narrower or shorter than either limit
            	// shows child 2.
            	int nLimitWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth() / 2.0f, mPageTemplate.getPreviewPageHeight(), dicaBookSize, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
            	int nLimitHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth() / 2.0f, mPageTemplate.getPreviewPageHeight(), dicaBookSize, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
	            int nImageWidth = mPageTemplate.mPhotoList.get(i).m_Width;
	            int nImageHeight = mPageTemplate.mPhotoList.get(i).m_Height;
	            if(nImageWidth < nLimitWidth || nImageHeight < nLimitHeight){
	            	((RelativeLayout)capturedImageLayout.getChildAt(2)).setVisibility(View.VISIBLE);
            	}else{
            		((RelativeLayout)capturedImageLayout.getChildAt(2)).setVisibility(View.GONE);
            	}
            } else {
            	// An empty cell shows the blank1 drawable centred on grey. It is flagged
            	// isNoImage, which makes a tap open the photo picker.
            	Drawable d = (Drawable) mContext.getResources().getDrawable(R.drawable.blank1);
            	cell.setBackgroundColor(0xFFB5B5B5);
            	cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	cell.setImageDrawable(d);
            	cell.isNoImage = true;
            }
            // The previously selected cell belongs to the replaced layout, so the new cell with
            // the same index takes its place. The comparison reads the old cell's tag before this
            // cell receives its own tag below.
            if (mSelImageCell != null && ((Integer)mSelImageCell.getTag()) == i) {
            	mSelImageCell.editState = 0;
            	mSelImageCell = cell;
            }
            cell.setTag(i);
            
            // Every tap records the cell index in the template. Only an empty cell goes on to
            // clear the shared thumb selection and open LandOnePhotoSelectActivity, through the
            // host with REQ_CODE_SEL_PHOTO, passing the minimum size for that frame.
            cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPageTemplate.mSelImageCell = (Integer) v.getTag();
					if(((DicaBookImageCell) v).isNoImage) {
						mPageTemplate.mSelImageCell = (Integer) v.getTag();
						
						String dicaBookSize = "10x10";
						if (mPageTemplate.mPageType != 1) dicaBookSize = "10x10";
						else dicaBookSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);

		            	int nLimitWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth() / 2.0f, mPageTemplate.getPreviewPageHeight(), dicaBookSize, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
		            	int nLimitHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth() / 2.0f, mPageTemplate.getPreviewPageHeight(), dicaBookSize, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
						
		            	PhotoImageContents.selectedThumbIds.clear();
						Intent intent = new Intent(mContext, LandOnePhotoSelectActivity.class) ;
						intent.putExtra("MIN_WIDTH", nLimitWidth);
						intent.putExtra("MIN_HEIGHT", nLimitHeight);
						getActivity().startActivityForResult(intent, DicaBookEditActivity.REQ_CODE_SEL_PHOTO);
					}
				}
			});
        }
    }
	private void initFontDrag() {
			m_viewMulti.setPager(mPager, this);
	}
	
	/**
	 * The selected photo cell, null when none; after each rebuild it is replaced by its
	 * counterpart in the new layout. The selected text index is -1 when no text is selected.
	 */
	public DicaBookImageCell mSelImageCell = null; 
	public int mSelectTextidx = -1;
	
	LinearLayout capturedLayoutBase;
	
	/**
	 * Pixel margins around the page, set on every invalidate; hard covers on page 0 use smaller
	 * top and bottom margins.
	 */
	int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
	Context mContext;
	
	/**
	 * Pixels per page unit from the latest aspect fit in invalidate. It is used for every
	 * frame-to-pixel conversion, and moveText uses it to turn pixel drags back into page units.
	 */
	float scale = 1.0f;
	float containerWidth = 0.0f, containerHeight = 0.0f;
	
	/**
	 * Picks the shadow file for the page. A pro book's cover gets none. Otherwise a cover or page
	 * image is chosen by type (H, S or leather) and size, with square books using the 10x10 file
	 * for inside pages and for leather covers. The bitmap is stored in mShadowBitmap as well as
	 * returned; a load error is printed and the field keeps whatever it held.
	 */
	public Bitmap getShadowBitmap() {
		if(mPageTemplate.mPageType == 1 && GlobalFunction.isProBook(mPageTemplate.mProductType)) return null;
		
		String bitmap = "";
		if(mPageTemplate.mPageType == 1) {
			if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H")) { // 하드
				bitmap = "hard_cover_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
			} else if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("S")) { // 소프트
				bitmap = "soft_cover_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
			} else { // 가죽
				if(GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
					bitmap = "leather_cover_icon_" + mPageTemplate.mLeatherCompose + "_10x10.png";
				} else {
					bitmap = "leather_cover_icon_" + mPageTemplate.mLeatherCompose + "_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
				}
			}
		} else {
			if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H")) {
				if(GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
					bitmap = "hard_page_10x10.png";
				} else {
					bitmap = "hard_page_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
				}
			} else if(GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("S")) {
				if(GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
					bitmap = "soft_page_10x10.png";
				} else {
					bitmap = "soft_page_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
				}
			} else {
				if(GlobalFunction.isDicaBookSquare(mPageTemplate.mProductType)) {
					bitmap = "leather_page_" + GlobalFunction.getDicaBookLeatherColor(mPageTemplate.mLeatherCode) + "_10x10.png";
				} else {
					bitmap = "leather_page_" + GlobalFunction.getDicaBookLeatherColor(mPageTemplate.mLeatherCode) + "_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) + ".png";
				}
				// Pro leather inside pages replace the name with one built from the size and the
				// copper colour number; parseInt drops leading zeros.
				if(GlobalFunction.isProBook(mPageTemplate.mProductType) && mPageTemplate.mPageType != 1){
					bitmap = "" + "page_" + GlobalFunction.getDicaBookSize(mPageTemplate.mProductType) +"_" + Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Color) + ".png"; 
				}
			}
		}		
	
		try {
			mShadowBitmap = GlobalFunction.loadImageFromFile(GlobalConst.DICABOOK_SHADOW_PATH + bitmap, (int)(mOrgWidth / 2), (int)(mOrgHeight/2));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return mShadowBitmap;
	}
	
	/**
	 * Sets the container bounds to the whole page for every page type: left and top are 0, and
	 * right and bottom equal the page width and height.
	 */
	public void getContainerSize() {
		float orgWidth = mPageTemplate.getPageWidth();
		float orgHeight = mPageTemplate.getPageHeight();
		if(mPageTemplate.mPageType == 1) {
			ctnLeft = 0;
			ctnTop = 0;
			ctnWidth = orgWidth;
			ctnHeight = orgHeight;
			ctnRight = orgWidth + ctnLeft;
			ctnBottom = orgHeight + ctnTop;
			
		} else {
			ctnLeft = 0;
			ctnTop = 0;
			ctnWidth = orgWidth;
			ctnHeight = orgHeight;
			ctnRight = orgWidth + ctnLeft;
			ctnBottom = orgHeight + ctnTop;
		}
	}
	
	/**
	 * Toggles selection: tapping the selected cell deselects it, and tapping another cell moves
	 * the selection there. Any change hides the resize border. editState 1 marks the selected cell
	 * and 0 the others.
	 */
	public void showSelImage(DicaBookImageCell cell) {
		if(mSelImageCell == null) {
			mSelImageCell = cell;
			FrameLayout capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
			capturedImageLayout.getChildAt(1).setVisibility(View.VISIBLE);
			 capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
			capturedImageLayout.getChildAt(1).setVisibility(View.VISIBLE);
			mSelImageCell.editState = 1;
		} else {
			FrameLayout capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
			capturedImageLayout.getChildAt(1).setVisibility(View.GONE);
			if(mSelImageCell.equals(cell)) {
				mSelImageCell.editState = 0;
				mSelImageCell = null;
				imvResizeBorder.setVisibility(View.GONE);
			} else {
				mSelImageCell.editState = 0;
				mSelImageCell = cell;
				imvResizeBorder.setVisibility(View.GONE);
				capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
				capturedImageLayout.getChildAt(1).setVisibility(View.VISIBLE);
				capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
				capturedImageLayout.getChildAt(1).setVisibility(View.VISIBLE);
				mSelImageCell.editState = 1;
			}
		}
	}

	/**
	 * Unlike showSelImage, this always ends with cell selected, even when it already was.
	 */
	public void selectImageCell(DicaBookImageCell cell){
		if(mSelImageCell != null){
			FrameLayout capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
			capturedImageLayout.getChildAt(1).setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell.editState = 0;
		}
		mSelImageCell = cell;
		FrameLayout capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
		capturedImageLayout.getChildAt(1).setVisibility(View.VISIBLE);
		capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
		capturedImageLayout.getChildAt(1).setVisibility(View.VISIBLE);
		mSelImageCell.editState = 1;
	}
	
	/**
	 * Reports whether a text frame is empty (null or no characters). The first empty hit also
	 * opens the editor, guarded by the static inputFlag.
	 */
	public boolean isEmptyText(int idx) {
		if((mPageTemplate.mListTextFrame.get(idx).text == null || mPageTemplate.mListTextFrame.get(idx).text.length() < 1)) {
			Log.w("isEmptyText", "" + idx);
			if(inputFlag) {
				inputFlag = false;
				inputText(idx);
			}
			return true;
		} else 
			return false;
	}
	
	/**
	 * Makes idx the selected text, drops any image selection along with its resize border, and
	 * shows the control bar whose buttons edit and delete the selected text.
	 */
	public void selectText(int idx) {
		mSelectTextidx = idx;
		
		DicaBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(mSelectTextidx);
		float width = textFrame.width;
		float height = textFrame.height;
		float pWidth = mPageTemplate.getPageWidth();
		float pHeight = mPageTemplate.getPageHeight();
		
		if(mSelImageCell != null) {
			FrameLayout capturedImageLayout = (FrameLayout) mSelImageCell.getParent();
			capturedImageLayout.getChildAt(1).setVisibility(View.GONE);

			mSelImageCell.editState = 0;
			mSelImageCell = null;
			imvResizeBorder.setVisibility(View.GONE);
		}
		
		lyTextControlBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called at the start of every invalidate, so any rebuild ends text selection.
	 */
	public void deselectText() {
		mSelectTextidx = -1;
		lyTextControlBar.setVisibility(View.GONE);
	}
	
	public void editText(int idx) {
		inputText(idx);
	}
	
	/**
	 * Moves a text frame by a pixel drag divided by scale and keeps it inside its half of the
	 * spread, which here is split at half the page width. Margins are 10% of the half width at the
	 * outer side edges and 9% of the page height at the top and bottom. Example: a 1000 x 800 page
	 * gives midLineX 500, a 50-unit side margin and a 72-unit top margin.
	 */
	public void moveText(float deltaX, float deltaY, int idx) {
		DicaBookPageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(idx);
		float midLineX = mPageTemplate.getPageWidth() / 2.0f;
		float midLineY = (float) (mPageTemplate.getPageHeight());
			// Type 6, frames marked mNoMove and the spine box do not move; the page is only
			// redrawn.
			if(textFrame.mTextType == 6 || textFrame.mNoMove || textFrame.id.equals("book_textbox_seneca")) {
				invalidate();
				return;
			}
			
			textFrame.x += deltaX / scale;
			textFrame.y += deltaY / scale;
			float centerX = textFrame.x + textFrame.width / 2;
			float centerY = textFrame.y + textFrame.height / 2;
			// The center after the move decides the half, so a frame can switch halves by being
			// dragged across the middle.
			if (centerX < midLineX) {
				if (textFrame.x < (midLineX * 0.1)) {
					textFrame.x = 0.1f * midLineX;
				}
				if (textFrame.y < (midLineY * 0.09f)) {
					textFrame.y = midLineY * 0.09f;
				}
				if (textFrame.x + textFrame.width > midLineX) {
					textFrame.x -= (textFrame.x + textFrame.width - midLineX);
				}
				if (textFrame.y + textFrame.height + (midLineY * 0.09f) > midLineY) {
					textFrame.y -= (textFrame.y + textFrame.height - midLineY + (midLineY * 0.09f));
				}
			} else {
				if (textFrame.x < midLineX) {
					textFrame.x = midLineX;
				}
				if (textFrame.y < (midLineY * 0.09f)) {
					textFrame.y = midLineY * 0.09f;
				}
				if (textFrame.x + textFrame.width + (midLineX * 0.1f) > midLineX * 2) {
					textFrame.x -= (textFrame.x + textFrame.width - (midLineX * 2) + (midLineX * 0.1f));
				}
				if (textFrame.y + textFrame.height + (midLineY * 0.09f) > midLineY) {
					textFrame.y -= (textFrame.y + textFrame.height - midLineY + (midLineY * 0.09f));
				}
			}
			// Page type 2 keeps text at least 51 units right of the middle; type 3 keeps its right
			// edge at least 51 units left of it.
			if (mPageTemplate.mPageType == 2 && textFrame.x < midLineX + 51) {
				textFrame.x = midLineX + 51;
			}
			if (mPageTemplate.mPageType == 3 && textFrame.x + textFrame.width + 51 > midLineX) {
				textFrame.x -= (textFrame.x + textFrame.width + 51 - midLineX);
			}
		
		// Ends text selection and redraws with the new position.
		deselectText();
		invalidate();
	}
	
	/**
	 * Only hard-cover inside pages get this bitmap; every other page gets null. The first
	 * template's background is decoded at half the page area, drawn into a temporary bitmap, and
	 * then drawn mirrored left to right into the result.
	 */
	public Bitmap getShadow_lowBitmap() {
		if(mPageTemplate.mPageType == 1 || !GlobalFunction.getDicaBookType(mPageTemplate.mProductType).equals("H")) return null;
		Bitmap bmp = Bitmap.createBitmap((int) mOrgWidth/2,(int) mOrgHeight/2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		String fileName = DicaBookEditActivity.mPageListTemplate.get(0).getBackgroundImageName();
		String filePath = GlobalConst.DICABOOK_BACKGROUND_PATH + fileName;
		Bitmap bitmap_temp = GlobalFunction.loadImageFromFile(filePath, (int)(mOrgWidth / 2), (int)(mOrgHeight / 2));
		Bitmap bitmap = Bitmap.createBitmap((int)mOrgWidth / 2, (int)mOrgHeight / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(bitmap);
		Drawable d = new BitmapDrawable(bitmap_temp);
		d.setBounds(0, 0, (int)mOrgWidth/2, (int)mOrgHeight/2);
		d.draw(canvas2);
		// Centre of the half-size bitmap: mOrgWidth 800 gives a 400-wide bitmap mirrored about x
		// 200.
		float centerX = mOrgWidth / 4;
		float centerY = mOrgHeight / 4;
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f, centerX, centerY);
		canvas.drawBitmap(bitmap, matrix, null);
		return bmp;
	}
}
