/*
 * Shows one editable page of a sticker or magnet product inside a pager; product type 13 takes the
 * magnet path and every other type takes the sticker path. invalidate() is the central redraw. It
 * frees the old bitmaps and fetches this page's template from the static page list of
 * MagnetEditActivity or StickerEditActivity. It then fits the views to the page's aspect ratio,
 * allocates two overlay bitmaps and rebuilds the background, icons, text and photo cells. Text,
 * icons and magnet photos become entities of the TextNewEditView, whose idx points back into the
 * template lists. Touch callbacks such as moveTextNew, moveIcon, ImageCellMove and ImageCellResize
 * divide view pixels by scale to update frame coordinates in page units, then redraw. Until the
 * views have a measured size, invalidate reschedules itself every 100 ms through the handler, and
 * the selection and editor paths cast mContext to MagnetEditActivity.
 */
package fenralix.app.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.drag.StickerDragController;
import fenralix.app.drag.StickerDragLayer;
import fenralix.app.drag.StickerImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.magnet.MagnetEditActivity;
import fenralix.app.stick.MultiTouchEntity;
import fenralix.app.stick.PhotoSortrView;
import fenralix.app.stick.TextNewEditEntity;
import fenralix.app.stick.TextNewEditView;
import fenralix.app.sticker.StickerPageTemplate.IconFrame;
import fenralix.app.sticker.StickerPageTemplate.ImageFrame;
import fenralix.app.sticker.StickerPageTemplate.PageElement;
import fenralix.app.sticker.StickerPageTemplate.TextFrame;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

public class StickerPageFragment extends Fragment {
	
	/**
	 * Static, so it is shared by every page. isEmptyText clears it the first time it opens the
	 * editor for an empty text box, and later calls then only report emptiness; nothing in this
	 * class sets it back to true.
	 */
	public static boolean inputFlag = true;
	public StickerPageTemplate mPageTemplate;	
	private RelativeLayout layout;
	private RelativeLayout lyContainer;
	private RelativeLayout lyPageEffect;
	/**
	 * Any message triggers a full redraw. It is used to retry invalidate 100 ms later while the
	 * views are still unmeasured, and onDestroyView drops pending messages so no retry runs on a
	 * torn-down view.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	ImageView imvBg;
	ImageView imvTrans;
	ImageView imvPageEffect;
	public FrameLayout mCapturedImageLayout;
	/**
	 * Set to the inflated root in onCreateView.
	 */
	public View mRecyclelayout;
	
	private StickerDragController mDragController; // Object that sends out drag-drop events while a view is being moved.
	/**
	 * Background bitmap, loaded at a quarter of the page view size and freed in recycleView before
	 * each redraw.
	 */
	Bitmap bgBitmap;
	
	ImageView imvIcon;
	ImageView imvIcon_low;
	/**
	 * Overlay layers sized to the page view and re-created on every redraw: iconBitmap (high
	 * layer, shown in imvIcon) gets "deco_high" icons and the product index image, and
	 * iconBitmap_low (shown in imvIcon_low) gets "deco_low" icons.
	 */
	Bitmap iconBitmap;
	Bitmap iconBitmap_low;
	Drawable bgDrawable;
	private TextNewEditView m_viewMulti;
	private PhotoSortrView m_viewIcons;
	Bitmap mShadowBitmap;

	LinearLayout lyTextControlBar;
	RelativeLayout btnTextEdit;
	RelativeLayout btnTextDel;
	
    /**
     * Public no-argument constructor, which Android uses when it re-instantiates a fragment; it
     * does not set the context, product or pager that the other constructors set.
     */
    public StickerPageFragment() {
    	super();
    	mShadowBitmap = null;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Caches the page's views and wires the text edit and delete buttons. Drawing is not done
		// here because the views have no size until the first layout pass.
		layout = (RelativeLayout) inflater.inflate(R.layout.sticker_edit_page, container, false);
		imvBg = (ImageView) layout.findViewById(R.id.imvBg);	//bg image
		imvTrans = (ImageView) layout.findViewById(R.id.imvTrans);
		imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
		mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);
	    lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
	    lyPageEffect = (RelativeLayout) layout.findViewById(R.id.lyPageEffect);
		imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);	//icons
		imvIcon_low = (ImageView) layout.findViewById(R.id.imvIcon_low);	//icons

		capturedLayoutBase = (LinearLayout)layout.findViewById(R.id.captured_layout_base);

		m_viewMulti = (TextNewEditView)layout.findViewById(R.id.viewMultitouch);
		
		lyTextControlBar =  (LinearLayout) layout.findViewById(R.id.lyTextControlBar);
		
		btnTextEdit = (RelativeLayout) layout.findViewById(R.id.btnTextEdit);

		// Only opens the editor when a text box is selected; mSelectTextidx is -1 when nothing is
		// selected.
		btnTextEdit.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				if(mSelectTextidx != -1){
					inputText(mSelectTextidx);
				}
			}
		});
		
		
		btnTextDel = (RelativeLayout) layout.findViewById(R.id.btnTextDel);
		btnTextDel.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				deleteText();
			}
		});

		// The first redraw is delayed so the layout can measure lyContainer; if it is still
		// unmeasured, invalidate keeps rescheduling itself.
		mhandler.sendEmptyMessageDelayed(0, 100);
		mRecyclelayout = layout;
		return layout;
	}
	
	/**
	 * Deletes the selected entry of mListTextFrame after a confirmation dialog. Removal happens in
	 * the dismiss callback, and only when the dialog reports mIsDirty.
	 */
	public void deleteText(){
		if(mSelectTextidx != -1) {
			if(mPageTemplate.mListTextFrame.size() > mSelectTextidx) {

				Confirm2Dlg dlg = new Confirm2Dlg(mContext,  "글상자를 삭제하시겠습니까?","삭제","취소");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {           
					   @Override
					   public void onDismiss(DialogInterface dialog) {
						   if(((Confirm2Dlg)dialog).mIsDirty){
							   // The index is checked again because the selection or the list may
							   // change while the dialog is open.
							   if(mPageTemplate.mListTextFrame.size() > mSelectTextidx && mSelectTextidx >= 0) {
								   mPageTemplate.mListTextFrame.remove(mSelectTextidx);
								   mSelectTextidx = -1;
								   
								   m_viewMulti.m_entitySelected = null;
								   invalidate();
							   }
						   }
					   }
				});
			}
		}
	}
	
	/**
	 * Set to 2 by ImageCellMove and ImageCellResize. The next invalidate copies it into
	 * mSelImageCell.editState and resets it to 0.
	 */
	int mEditState = 0; 	// 한댬시 0 클릭시 1 동작시 2
	/**
	 * Which list this indexes depends on the caller: selectObject, selectIcon, deleteText(int) and
	 * InputTextFont use mListPageFrame, while selectText, moveText and deleteText() use
	 * mListTextFrame.
	 */
	public int mSelectTextidx = -1; // text선택 Index
	/**
	 * Gap in page units between the left and right halves. Image-cell move and resize use it when
	 * a cell's centre lies past pageWidth.
	 */
	private float OFFSET_COVERHEADER = 12; // margin
	
	/**
	 * First positive available size of the page view. Later redraws reuse it so the page keeps the
	 * size measured on first draw.
	 */
	float mOrgWidth = 0;
	float mOrgHeight = 0;

	/**
	 * Container bounds in page units, filled by getContainerSize. The insets are zero, so left/top
	 * are 0 and right/bottom equal the page size.
	 */
	float ctnLeft =0;
	float ctnTop =0;
	float ctnRight =0;
	float ctnBottom=0;
	float ctnWidth =0;
	float ctnHeight =0;
	
	/**
	 * idx indexes mListPageFrame. Text frames (pageType 3) and icons (pageType 2) are removed
	 * after confirmation, then the bottom bar is hidden; other page types are ignored.
	 */
	public void deleteText(final int idx){
		if(idx != -1) {
			final PageElement pe = mPageTemplate.mListPageFrame.get(idx);
				
			if(pe.pageType == 3) {
				Confirm2Dlg dlg = new Confirm2Dlg(mContext,  "글상자를 삭제하시겠습니까?","삭제","취소");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {           
					   @Override
					   public void onDismiss(DialogInterface dialog) {
						   if(((Confirm2Dlg)dialog).mIsDirty){
							   if(mPageTemplate.mListPageFrame.size() > idx && idx >= 0) {
								   mPageTemplate.mListPageFrame.remove(idx);
								   invalidate();
								   ((MagnetEditActivity)mContext).hideTextEditBottomView();
							   }
						   }
					   }
				});
			}else if(pe.pageType == 2) {
				// Holds the same value as idx for use inside the listener.
				final int finalId = idx + 0;
				if(finalId >= 0) {
					final IconFrame iconFrame = (IconFrame) mPageTemplate.mListPageFrame.get(finalId);
										
					Confirm2Dlg dlg = new Confirm2Dlg(mContext,  "아이콘 삭제하시겠습니까?","삭제","취소");
					dlg.show();
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {           
						   @Override
						   public void onDismiss(DialogInterface dialog) {
							   if(((Confirm2Dlg)dialog).mIsDirty){
								   if(mPageTemplate.mListPageFrame.size() > finalId && finalId >= 0) {
									   mPageTemplate.mListPageFrame.remove(finalId);								   
									   invalidate();
									   ((MagnetEditActivity)mContext).hideTextEditBottomView();
								   }
							   }
						   }
					});					
				}
			}
		}		
	}
	
	/**
	 * Asks for confirmation, then removes entry idx from mListTextFrame and clears the text
	 * selection. The outer size check compares against mSelectTextidx, not idx.
	 */
	public void deleteIcon(final int idx){
		if(mPageTemplate.mListTextFrame.size() > mSelectTextidx) {
			Confirm2Dlg dlg = new Confirm2Dlg(mContext,  "글상자를 삭제하시겠습니까?","삭제","취소");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {           
				   @Override
				   public void onDismiss(DialogInterface dialog) {
					   if(((Confirm2Dlg)dialog).mIsDirty){
						   if(mPageTemplate.mListTextFrame.size() > idx && idx >= 0) {
							   mPageTemplate.mListTextFrame.remove(idx);
							   
							   mSelectTextidx = -1;

							   m_viewMulti.m_entitySelected = null;
							   invalidate();
						   }
					   }
				   }
			});
		}
	}

	public void editText(int idx) {
		inputText(idx);
	}

	/**
	 * Starts a ViewPager fake drag before opening the editor. idx is an index into mListPageFrame.
	 */
	public void inputText(int idx) {
		mPager.beginFakeDrag();
		InputTextFont(idx);
	}
	
	public ImageView imvResizeBorder;
	
	LinearLayout capturedLayoutBase;
	
	/**
	 * Photo cell currently selected in the sticker collage. editState is 1 while it is selected
	 * and 0 otherwise, and child 1 of its parent FrameLayout is the selection overlay that is
	 * shown or hidden.
	 */
	public StickerImageCell mSelImageCell =null;
	
	StickerProductInfo mCurSticker;
	SmarttokPreviewInfo mPreviewInfo;
	Context mContext;
	private int pageNum;
	private ViewPager mPager;
	
	public StickerPageFragment(Context context, int pageNum, StickerProductInfo curSticker,  ViewPager pager) {
		// mContext is cast to MagnetEditActivity in the selection, deletion and editor paths, so
		// those paths throw ClassCastException unless it is that activity.
		this.mContext = context;
		this.pageNum = pageNum;		
		this.mCurSticker = curSticker;
		this.mPager = pager;
	}
	
	public StickerPageFragment(Context context, int pageNum, StickerProductInfo curSticker,  ViewPager pager, SmarttokPreviewInfo previewInfo) {
		// Same as the constructor above, but also keeps the preview info.
		this.mContext = context;
		this.pageNum = pageNum;		
		this.mCurSticker = curSticker;
		this.mPager = pager;
		this.mPreviewInfo = previewInfo;
	}
	
	public void InputTextFont(int i) {
		// Element i of mListPageFrame must be a TextFrame or the cast throws. Frames of text kind
		// 12 are not editable and return without opening the editor.
		if(((TextFrame)mPageTemplate.mListPageFrame.get(i)).mTextKind == 12) {
			return;
		}
		
		Intent intent = new Intent(mContext, InputTextLandActivity.class);
		
		// Title boxes get "enter" false and every other kind gets true. The title and writer boxes
		// are recognised by id, and phone (type 14) and address (type 13) boxes by mTextType.
		if(((TextFrame)mPageTemplate.mListPageFrame.get(i)).id.equals("book_textbox_seneca")) {
			intent.putExtra("isTitle", true);
			intent.putExtra("enter", false);
		} else if(((TextFrame)mPageTemplate.mListPageFrame.get(i)).id.equals("book_textbox_writer")) {
			intent.putExtra("isMaker", true);
			intent.putExtra("enter", true);
		} else if (((TextFrame)mPageTemplate.mListPageFrame.get(i)).mTextType == 14) {
			intent.putExtra("isPhone", true);
			intent.putExtra("enter", true);
		} else if (((TextFrame)mPageTemplate.mListPageFrame.get(i)).mTextType == 13) {
			intent.putExtra("isAddress", true);
			intent.putExtra("enter", true);
		} else {
			intent.putExtra("enter", true);
		}
		
		// Sends the frame width so the editor can wrap text to the box; the result comes back to
		// the hosting activity under REQ_CODE_INPUT_TEXT.
		intent.putExtra("isWidth", true); //글영역이 존재하는경우의 글입력 모드
		intent.putExtra("width", ((TextFrame)mPageTemplate.mListPageFrame.get(i)).mTextWidth );
		
		intent.putExtra("idx", i);
		// Carriage returns become newlines only in the copy sent to the editor; the stored text is
		// unchanged.
		intent.putExtra("strText", ((TextFrame)mPageTemplate.mListPageFrame.get(i)).text.replaceAll("\\r", "\n"));
		intent.putExtra("strFont", ((TextFrame)mPageTemplate.mListPageFrame.get(i)).mFontName);
		intent.putExtra("fontSize", ((TextFrame)mPageTemplate.mListPageFrame.get(i)).mFontSize);
		
		// Alignment is encoded as CENTER → 0, LEFT → 1, anything else (RIGHT) → 2.
		if(((TextFrame)mPageTemplate.mListPageFrame.get(i)).mTextAlign == Paint.Align.CENTER)
			intent.putExtra("textAlign", 0);
		else if(((TextFrame)mPageTemplate.mListPageFrame.get(i)).mTextAlign == Paint.Align.LEFT)
			intent.putExtra("textAlign", 1);
		else intent.putExtra("textAlign", 2);
		
		// Color.rgb yields an opaque colour; for example (255, 0, 0) becomes 0xFFFF0000.
		int color = Color.rgb(	((TextFrame)mPageTemplate.mListPageFrame.get(i)).colorR, 
								((TextFrame)mPageTemplate.mListPageFrame.get(i)).colorG,
								((TextFrame)mPageTemplate.mListPageFrame.get(i)).colorB );
		intent.putExtra("fontColor", color);
		
		getActivity().startActivityForResult(intent, ((MagnetEditActivity)mContext).REQ_CODE_INPUT_TEXT);
	}
	
	public boolean isEmptyText(int idx) {
		
		// Returns true only for a text frame whose text is null or empty. Non-text elements return
		// false.
		if(mPageTemplate.mListPageFrame.get(idx).pageType != 3){
			return false;
		}
		if(idx >= mPageTemplate.mListPageFrame.size()) {
			return false;
		}
		if(((TextFrame)mPageTemplate.mListPageFrame.get(idx)).text == null || 
				((TextFrame)mPageTemplate.mListPageFrame.get(idx)).text.length() < 1) {

			Log.w("isEmptyText", "" + idx);
			// Only the first empty box found while inputFlag is still true opens the editor; the
			// return value does not depend on the flag.
			if(inputFlag == true) {
				inputFlag = false;
				inputText(idx);				
			}
			return true;
		}
		return false;
	}
	
	public void selectObject(int idx) {
		// idx indexes mListPageFrame. The template's photo selection is cleared first, then the
		// bottom bar and any follow-up action are chosen by page type: 3 is text, 2 is icon and 1
		// is photo.
		mSelectTextidx = idx;
		mPageTemplate.mSelImageCell = -1;
		if(mSelectTextidx < mPageTemplate.mListPageFrame.size()) {
			PageElement pe = mPageTemplate.mListPageFrame.get(mSelectTextidx);
			
			if(pe.pageType == 3) {
				TextFrame txf = (TextFrame)pe;
				// For editable text, any selected collage photo cell is deselected and its overlay
				// and resize border are hidden.
				if(txf.mTextKind != 12) {
					mPageTemplate.getPageWidth();
					mPageTemplate.getPageHeight();
					
					if(mSelImageCell != null) {
						FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
						fl.getChildAt(1).setVisibility(View.GONE);
	
						mSelImageCell.editState = 0;
						mSelImageCell = null;

						if(imvResizeBorder != null)
							imvResizeBorder.setVisibility(View.GONE);
					}
				}
				
				((MagnetEditActivity)mContext).showTextEditBottomView();
				
			} else if(pe.pageType == 2) {
				((MagnetEditActivity)mContext).showIconEditBottomView();
			} else if(pe.pageType == 1) {
				ImageFrame imgf = (ImageFrame)pe;
				// Converts the page-list index into the photo's ordinal among pageType 1 elements,
				// which is its index in mPhotoList. Example: for [text, image, icon, image],
				// selecting index 3 gives imgIdx 1.
				int imgIdx = -1;
				for(int cnt = 0; cnt < mPageTemplate.mListPageFrame.size(); cnt++) {
					PageElement ppe = mPageTemplate.mListPageFrame.get(cnt);
					
					if(ppe.pageType == 1) {
						imgIdx++;
						if(ppe.equals(imgf)) {
							mPageTemplate.mSelImageCell = imgIdx;
							break;
						}
					}
						
				}
				
				try {
					// Only an empty photo slot opens the picker. If imgIdx is past the end of
					// mPhotoList, get throws and the catch below only prints the trace.
					if(imgIdx != -1 && mPageTemplate.mPhotoList.get(imgIdx) == null) {
						String categoryCode;
						
						// Magnets take the category code from their first design, and other
						// products map their type through getStickerSize. The code then feeds the
						// 150 dpi minimum-size calculation.
						if(mCurSticker.m_nProductType == 13) {
							categoryCode = mCurSticker.m_DesignList.get(0).category_code;
						} else {
							categoryCode = GlobalFunction.getStickerSize(mCurSticker.m_nProductType);
						}
						
						int width = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), categoryCode, imgf.width, imgf.height, categoryCode);
						int height = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), categoryCode, imgf.width, imgf.height, categoryCode);
						
						// Clears the static thumbnail selection so the picker starts empty.
						PhotoImageContents.selectedThumbIds.clear();
						
						Intent intent = new Intent(mContext, PortOnePhotoSelectActivity.class);
						// Magnets use the landscape picker and MagnetEditActivity's request code,
						// and stickers use the portrait picker and StickerEditActivity's code.
						if(mCurSticker.m_nProductType == 13) {
							intent = new Intent(mContext, LandOnePhotoSelectActivity.class);
						}
						
						intent.putExtra("ALLOW", true);
						intent.putExtra("MIN_WIDTH", width);
						intent.putExtra("MIN_HEIGHT", height);
						if(mCurSticker.m_nProductType == 13) {
							getActivity().startActivityForResult(intent, MagnetEditActivity.REQ_CODE_SEL_PHOTO);
						} else {
							getActivity().startActivityForResult(intent, StickerEditActivity.REQ_CODE_SEL_PHOTO);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				((MagnetEditActivity)mContext).hideTextEditBottomView();
			}
		}
	}
	
	public void selectText(int idx) {
		// idx indexes mListTextFrame. The text bar is shown even when idx is out of range.
		mSelectTextidx = idx;
		if(mSelectTextidx < mPageTemplate.mListTextFrame.size()) {
			TextFrame txf = mPageTemplate.mListTextFrame.get(mSelectTextidx);			
			if(txf.mTextKind != 12) {
				mPageTemplate.getPageWidth();
				mPageTemplate.getPageHeight();
				
				if(mSelImageCell != null) {
					FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.GONE);

					mSelImageCell.editState = 0;
					mSelImageCell = null;

					if(imvResizeBorder != null)
						imvResizeBorder.setVisibility(View.GONE);
				}
			}
		}
		((MagnetEditActivity)mContext).showTextEditBottomView();
	}

	public void moveText(float x, float y, int idx) {
		// x and y are drag deltas in view pixels, converted to page units by dividing by scale.
		// Example: with scale 2, x = 20 moves the frame 10 units.
		TextFrame txf = mPageTemplate.mListTextFrame.get(idx);
		
		float pageWidth = ctnWidth;
		float pageHeight = ctnHeight;
		float dpRatio = scale;
		
		txf.x = txf.x + (x / dpRatio);
		txf.y = txf.y + (y / dpRatio);

		// The frame is kept at least 8 units inside the container on every side. The left and top
		// clamps run first, so a frame wider than the page minus 16 ends up pinned by the right
		// clamp.
		if(txf.x < 8) {
			txf.x = 8;
		}
		if(txf.y < 8) {
			txf.y = 8;
		}
		
		// Example: ctnWidth 300 and width 100 give a maximum x of 192, so an x of 195 becomes 192.
		if(txf.x + txf.width > pageWidth - 8) {
			txf.x = pageWidth - 8 - txf.width;
		}
		
		if(txf.y + txf.height > pageHeight - 8) {
			txf.y = pageHeight - 8 - txf.height;
		}
		
		// Moving a text clears the selection and then redraws.
		deselectText();
		invalidate();
	}
	
	public void moveTextNew(float x, float y, float w, float h, float a, int idx) {	
		// idx indexes mListPageFrame and the element must be a TextFrame. Angle and height are
		// taken from the gesture (h / scale), the width is kept, and the position is shifted and
		// clamped with the same 8-unit margin as moveText.
		TextFrame txf = (TextFrame) mPageTemplate.mListPageFrame.get(idx);
		if(txf == null){
			return;
		}
		float pageWidth = ctnWidth;
		float pageHeight = ctnHeight;

		txf.mTextAngle = a;
		
		txf.height = h / scale;
		
		txf.x = txf.x + (x / scale);
		txf.y = txf.y + (y / scale);

		if(txf.x < 8) {
			txf.x = 8;
		}

		if(txf.y < 8) {
			txf.y = 8;
		}
		
		if(txf.x + txf.width > pageWidth - 8) {
			txf.x = pageWidth - 8 - txf.width;
		}
		
		if(txf.y + txf.height > pageHeight - 8) {
			txf.y = pageHeight - 8 - txf.height;
		}		
		invalidate();

	}
	
	// 아이콘 맨앞으로...
	public void toFrontIcon(int index) {	
		// Moves the element to the end of mListPageFrame and its entity to the end of
		// m_vtImageEntities. Both lists are reordered together because entity idx values are
		// positions in mListPageFrame.
		if(index < (mPageTemplate.mListPageFrame.size())){
			PageElement pe = mPageTemplate.mListPageFrame.get(index);
			
			mPageTemplate.mListPageFrame.remove(index);
			mPageTemplate.mListPageFrame.add(pe);
			
			MultiTouchEntity entity = m_viewMulti.m_vtImageEntities.get(index);
			
			m_viewMulti.m_vtImageEntities.remove(index);
			m_viewMulti.m_vtImageEntities.add(entity);
			
			// Renumbers every entity so idx matches its new list position; every entity is cast to
			// TextNewEditEntity.
			for(int i = 0 ; i < m_viewMulti.m_vtImageEntities.size() ; i++ ) {
				TextNewEditEntity e = (TextNewEditEntity) m_viewMulti.m_vtImageEntities.get(i);
				e.idx = i;
			}
			
			// entity selected
			m_viewMulti.m_entitySelected = (TextNewEditEntity) entity;
			// The moved entity is now last, so it is selected at size - 1.
			m_viewMulti.m_entitySelected.idx = m_viewMulti.m_vtImageEntities.size() - 1;
			selectObject(m_viewMulti.m_entitySelected.idx);
		}
		
		invalidate();
	}
	
	// 아이콘 맨 뒤로...
	public void toBackIcon(int index) {
		
		// Moves the element to position 0 of mListPageFrame and selects index 0. Only the template
		// list is reordered here; the entities are rebuilt in that order on the next redraw.
		if(index < (mPageTemplate.mListPageFrame.size())){
			PageElement pe = mPageTemplate.mListPageFrame.get(index);
			
			mPageTemplate.mListPageFrame.remove(index);
			mPageTemplate.mListPageFrame.add(0, pe);
			
			selectObject(0);
		}
		
		invalidate();
	}
	
	// flip X
	public void flipXIcon(int index) {

		index = index + 0;
		// The flip string may contain "flipx", "rotate180" or both. Toggling flip: "flipx" → "",
		// "rotate180flipx" → "rotate180", "rotate180" → "rotate180flipx", anything else → "flipx".
		IconFrame iconFrame = (IconFrame) mPageTemplate.mListPageFrame.get(index);
		
		if(iconFrame.flip.contains("flipx")) {
			iconFrame.flip = iconFrame.flip.replaceAll("flipx", "");
		} else if(iconFrame.flip.contains("rotate180")){
			iconFrame.flip = "rotate180flipx";
		} else {
			iconFrame.flip = "flipx";
		}
		
		// Putting the same object back at the same index leaves the order unchanged.
		mPageTemplate.mListPageFrame.remove(index);
		mPageTemplate.mListPageFrame.add(index, iconFrame);
		
		invalidate();
		
		selectObject(index - 0);
	}
	
	// 180도
	public void rotate180Icon(int index) {

		index = index + 0;
		// Toggles rotation in the same string: "rotate180" → "", "rotate180flipx" → "flipx",
		// "flipx" → "rotate180flipx", anything else → "rotate180".
		IconFrame iconFrame = (IconFrame) mPageTemplate.mListPageFrame.get(index);
		
		if(iconFrame.flip.contains("rotate180")) {
			iconFrame.flip = iconFrame.flip.replaceAll("rotate180", "");
		} else if(iconFrame.flip.contains("flipx")) {
			iconFrame.flip = "rotate180flipx";
		} else {
			iconFrame.flip = "rotate180";
		}
		
		mPageTemplate.mListPageFrame.remove(index);
		mPageTemplate.mListPageFrame.add(index, iconFrame);
		
		invalidate();
		
		selectObject(index - 0);
	}
	
	// move icon
	public void moveIcon(float x, float y, float w, float h, float a, int idx) {
		// idx indexes mListPageFrame and the element must be an IconFrame. w and h are the new
		// size in view pixels, and x and y are drag deltas.
		IconFrame iconFrame = (IconFrame) mPageTemplate.mListPageFrame.get(idx + 0);

		if(iconFrame == null) {
			return;
		}

		// Shifts the origin by half the size change so a resize keeps the centre fixed. Example:
		// with scale 2, width 50 and w 120, the new width is 60 and x moves left by 5.
		iconFrame.x = iconFrame.x - (w/scale - iconFrame.width)/2;
		iconFrame.y = iconFrame.y - (h/scale - iconFrame.height)/2;
		
		iconFrame.width = w/scale;
		iconFrame.height = h/scale;

		// The drag translation is applied after the resize shift.
		iconFrame.x = iconFrame.x + (x / scale);
		iconFrame.y = iconFrame.y + (y / scale);
		
		iconFrame.angle = a;
		
		invalidate();
	}

	public void ImageCellResize(StickerImageCell cell, float x, float y, int mode) {
		// The cell tag is the index into mListImageFrame and mPhotoList that initDrag assigned.
		// Modes: 1 moves the left edge, 2 the top, 3 the right and 4 the bottom. Each keeps at
		// least 15 units and stays inside its half of the spread.
		int index = (Integer)cell.getTag();
		ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(index);
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();

		// ratio converts cell pixels to page units. Example: a 300-unit frame in a 150 px cell
		// gives ratio 2, so a 10 px drag moves 20 units.
		float ratio = imageFrame.width/cell.getWidth();
		
		x = x * ratio;
		y = y * ratio;
		
		// The centre decides the half. A centre below pageWidth keeps the cell in [0, pageWidth],
		// and any other centre keeps it in [pageWidth + OFFSET_COVERHEADER, 2 * pageWidth].
		float cellCenterX = imageFrame.x + imageFrame.width/2;
		if(mode == 1) { // Left
			// If the width would drop under 15, the right edge stays put and the width is pinned
			// to 15. Example: x 100, width 40 and a drag of 30 give x 125 and width 15.
			if(imageFrame.width - x < 15)	{
				imageFrame.x = imageFrame.x + (imageFrame.width - 15);
				imageFrame.width = 15;
			} else {
				imageFrame.x = imageFrame.x + x;
				
				imageFrame.width = imageFrame.width - x;

				if(cellCenterX < pageWidth) {
					if(imageFrame.x < 0) {
						imageFrame.width = imageFrame.width + imageFrame.x;
						imageFrame.x = 0;
					}					
				} else {
					if(imageFrame.x < OFFSET_COVERHEADER + pageWidth) {
						imageFrame.width = imageFrame.width + (imageFrame.x - pageWidth- OFFSET_COVERHEADER);
						imageFrame.x = pageWidth + OFFSET_COVERHEADER;
					}
				}

			}
		} else if(mode == 2) { // Top
			// Limits the delta so the top stays at or below 0 and the height stays at least 15.
			if(imageFrame.y + y < 0) {
				y = -1 * imageFrame.y;
			} else if(imageFrame.y + y > imageFrame.y + imageFrame.height - 15) {
				y = imageFrame.height - 15;
			}
				
			imageFrame.y = imageFrame.y + y;
			imageFrame.height = imageFrame.height - y;
		} else	if(mode == 3) { // Right
			// The right edge is clamped to the boundary of the half that holds the cell centre.
			if(imageFrame.width + x < 15) {
				imageFrame.width = 15;
			} else {
				imageFrame.width =  imageFrame.width + x;

				if(cellCenterX < pageWidth) {
					if(imageFrame.x + imageFrame.width > pageWidth) {
						imageFrame.width = pageWidth - imageFrame.x;
					}	
				} else {
					if(imageFrame.x + imageFrame.width > pageWidth*2) {
						imageFrame.width =  pageWidth*2 - imageFrame.x;
					}	
				}

			}
		}  else if(mode==4) { //Bottom
			// The bottom is clamped to pageHeight, and shrinking is limited so the height stays at
			// least 15.
			if(imageFrame.y + imageFrame.height + y > pageHeight) {
				y = pageHeight - (imageFrame.y + imageFrame.height);				
			} else if(y < 0 && Math.abs(y) > imageFrame.height - 15) {
				y = -1 * (imageFrame.height - 15);
			}

			imageFrame.height = imageFrame.height + y;
		}
		
		imageFrame.mIsEdited = true; // 사진편집중으로 표시
		mEditState = 2; // 수정중으로 상태변경
		invalidate();
		// Cleared after the redraw above, so that redraw still sees the photo's previous flag. The
		// entry of mPhotoList at index must be non-null.
		mPageTemplate.mPhotoList.get(index).mIsEdited = false; // 사진편집모드 취소
	}
	
	public void deselectText() {
		// Clears both the text and photo selection indexes and hides the bottom bar; the
		// multitouch view's selected entity is left as it is.
		mSelectTextidx = -1;
		mPageTemplate.mSelImageCell = -1;
		((MagnetEditActivity)mContext).hideTextEditBottomView();
	}
	
	public void selectIcon(int idx) {
		// Stores the icon's mListPageFrame index in the shared selection field.
		mSelectTextidx = idx;
		((MagnetEditActivity)mContext).showIconEditBottomView();
	}
		
	public void ImageCellMove(StickerImageCell cell, float x, float y) {
		// Same pixel-to-unit conversion as ImageCellResize. The centre is taken before the move,
		// so the half is chosen by where the cell started. Example: pageWidth 100 and a frame at x
		// 20 with width 30 give a centre of 35, so it stays in the left half; moving it to x 80
		// puts the right edge at 110, and x is pulled back to 70.
		int index = (Integer)cell.getTag();
		ImageFrame iamgeFrame = mPageTemplate.mListImageFrame.get(index);
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();

		float ratio = iamgeFrame.width/cell.getWidth();
		
		float cellCenterX = iamgeFrame.x + iamgeFrame.width/2;

		iamgeFrame.x = iamgeFrame.x + x * ratio;
		iamgeFrame.y = iamgeFrame.y + y * ratio;

		if(cellCenterX < pageWidth) {
			// left, top
			if(iamgeFrame.x < 0) {
				iamgeFrame.x = 0;
			}
			if(iamgeFrame.y < 0) {
				iamgeFrame.y = 0;
			}
	
			if(iamgeFrame.x + iamgeFrame.width > pageWidth) {
				iamgeFrame.x = iamgeFrame.x - (iamgeFrame.x + iamgeFrame.width - pageWidth);
			}
			if(iamgeFrame.y + iamgeFrame.height > pageHeight) {
				iamgeFrame.y = iamgeFrame.y - (iamgeFrame.y + iamgeFrame.height - pageHeight);
			}
		} else {
			// left, top
			if(iamgeFrame.x < pageWidth + OFFSET_COVERHEADER) {
				iamgeFrame.x = pageWidth + OFFSET_COVERHEADER;
			}
			if(iamgeFrame.y < 0) {
				iamgeFrame.y = 0;
			}
	
			if(iamgeFrame.x + iamgeFrame.width > pageWidth*2) {
				iamgeFrame.x = iamgeFrame.x - (iamgeFrame.x + iamgeFrame.width - pageWidth*2);
			}
			if(iamgeFrame.y + iamgeFrame.height > pageHeight) {
				iamgeFrame.y = iamgeFrame.y - (iamgeFrame.y + iamgeFrame.height - pageHeight);
			}
		}
		
		iamgeFrame.mIsEdited = true; // 사진편집중으로 표시
		mEditState = 2; // 수정중으로 상태변경
		invalidate();
	}
	
	private static void recycleBitmap(ImageView iv) {
		// Recycles the bitmap behind the view's drawable when it is a BitmapDrawable. The caller
		// then clears the view so it never draws a recycled bitmap.
		Drawable d = iv.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable)d).getBitmap();
			if(b != null)
				b.recycle();
		}
	}
	
	public void recycleView() {
		// Releases every bitmap the page drew, both before each redraw and on destroy. iconBitmap
		// and iconBitmap_low are nulled, so they must be re-created before drawing again, which
		// invalidate does.
		RecycleUtils.recursiveRecycle(imvBg);
		recycleBitmap(imvBg);
		
		// bgDrawable is only ever built as a BitmapDrawable in this class, so the cast holds.
		if(bgDrawable != null) {
			if(((BitmapDrawable) bgDrawable).getBitmap() != null)
				((BitmapDrawable) bgDrawable).getBitmap().recycle();
			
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
		
		if(mShadowBitmap != null) {
			mShadowBitmap.recycle();
		}
		mShadowBitmap = null;
		
		RecycleUtils.recursiveRecycle(imvIcon);
		recycleBitmap(imvIcon);
		imvIcon.setImageBitmap(null);
		
		if(iconBitmap != null) {
			iconBitmap.recycle();
		}
		iconBitmap = null;
		
		RecycleUtils.recursiveRecycle(imvIcon_low);
		recycleBitmap(imvIcon_low);
		imvIcon_low.setImageBitmap(null);
		
		if(iconBitmap_low != null) {
			iconBitmap_low.recycle();
		}
		iconBitmap_low = null;
		
		int cnt = 0;

		// Photo cells are found through IMAGECELL_IDS for as many image frames as the template
		// has.
		if(mPageTemplate != null && mPageTemplate.mListImageFrame != null) {
			cnt = mPageTemplate.mListImageFrame.size();
		}			
		for(int i = 0; i < cnt; i++) {
			FrameLayout fl = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			
			if(fl != null) {
				
				StickerImageCell sc = (StickerImageCell) fl.getChildAt(0);
				
				if(sc.mainBitmap != null) {
					sc.mainBitmap.recycle();
				}

				if(sc != null) {
					sc.setImageBitmap(null);
				}
			}
		}
		
		// Both calls only ask the runtime to collect garbage.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	@Override
	public void onDestroyView() {
		// Pending redraw retries are removed before the views are released. The container size is
		// reset so a new view is measured again.
		mhandler.removeCallbacksAndMessages(null);
		recycleView();
		containerWidth = 0;
		containerHeight = 0;	
		
		super.onDestroyView();	
	}
	
	
	/**
	 * scale is view pixels per page unit and is set by invalidate. deltaX and deltaY are added to
	 * text positions and stay 0 in this class.
	 */
	float scale = 1;
	float deltaX = 0;
	float deltaY = 0;
	/**
	 * Measured size of lyContainer, read once and reused until onDestroyView resets it to 0.
	 */
	float containerWidth = 0;
	float containerHeight = 0;

	public void invalidate() { // view redraw..
		// 페이지 redraw
		recycleView();
		
		//스티커와 매그넷을 별도의 템플릿 페이지로 관리하도록
		if(mCurSticker.m_nProductType == 13) {
			// With no templates loaded, it returns without retrying, after recycleView has already
			// cleared the page.
			if(MagnetEditActivity.mPageListTemplate == null || MagnetEditActivity.mPageListTemplate.size() < 1 ) {
				return;
			}

			// Clamps pageNum to the last page and keeps the clamped value. Example: with 3 pages,
			// pageNum 5 becomes 2.
			if(pageNum >= MagnetEditActivity.mPageListTemplate.size()) {
				pageNum = MagnetEditActivity.mPageListTemplate.size() - 1;
			}

			mPageTemplate = MagnetEditActivity.mPageListTemplate.get(pageNum);
		} else {
			if(StickerEditActivity.mPageListTemplate == null || StickerEditActivity.mPageListTemplate.size() < 1 ) {
				return;
			}
			
			if(pageNum >= StickerEditActivity.mPageListTemplate.size()) {
				pageNum = StickerEditActivity.mPageListTemplate.size() - 1;
			}

			mPageTemplate = StickerEditActivity.mPageListTemplate.get(pageNum);
		}
		
		final View lv = layout.findViewById(R.id.captured_layout_parent);
		
		getContainerSize();
		
		// Read only while the cached size is 0. If lyContainer is still unmeasured, containerWidth
		// stays 0 and the branch at the end schedules a retry.
		if(containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}
		
		if(containerWidth > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyContainer	.getLayoutParams();
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();

			//페이지 컨테이너 사이즈 조정
			float myRatio = ctnHeight / ctnWidth;
			
			
			// Fits the container to the page's aspect ratio. Example: a 1000x1200 container and a
			// 500x400 page give myRatio 0.8; since 1.2 ≥ 0.8 the width fills, giving 1000x800 and
			// scale 2.
			if((containerHeight / containerWidth) >= (myRatio)) {
				params2.width = params.width = (int) containerWidth;
				params2.height = params.height = (int) (containerWidth * myRatio);
				scale = containerWidth / ctnWidth;
			} else {
				params2.height = params.height = (int) containerHeight;
				params2.width = params.width = (int) (containerHeight / myRatio);
				scale = containerHeight / ctnHeight;
			}

			lyContainer.setLayoutParams(params);
			lyPageEffect.setLayoutParams(params2);
			
			// The insets are zero (see getContainerSize), so the available area equals the size lv
			// had at its last layout.
			float availableWidth = lv.getWidth()
					- ctnLeft * scale - (ctnWidth - ctnRight) * scale;

			float availableHeight = lv.getHeight() - ctnTop * scale
					- (ctnHeight - ctnBottom) * scale;

			// Only the first positive measurement is kept; later redraws reuse mOrgWidth and
			// mOrgHeight even if lv has since changed size.
			if(availableWidth > 0) {
				if(mOrgWidth == 0) {
					mOrgWidth = availableWidth;
					mOrgHeight = availableHeight;
				} else {
					availableWidth = mOrgWidth;
					availableHeight = mOrgHeight;
				}
	
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) lv.getLayoutParams();
				// Fits lv inside the available area with the same rule, this time using the
				// template's page ratio.
				myRatio = mPageTemplate.getPageHeight()/mPageTemplate.getPageWidth();
	
				if(availableHeight/availableWidth >= myRatio) {
					params3.width = (int) availableWidth;
					params3.height = (int) (availableWidth * myRatio);
				} else {
					params3.height = (int) availableHeight;
					params3.width = (int) (availableHeight / myRatio);
				}
	
				lv.setLayoutParams(params3);
	
				// Fresh layer bitmaps sized to lv; the previous ones were recycled in recycleView.
				iconBitmap = Bitmap.createBitmap(params3.width, params3.height, Bitmap.Config.ARGB_8888);
				iconBitmap_low = Bitmap.createBitmap(params3.width, params3.height, Bitmap.Config.ARGB_8888);
				
				// 배경이미지 출력
				if(mCurSticker.m_nProductType != 13) {
					this.setBackGroundImage();
				} else {
					this.setBackGroundImageForMagnet();
				}
				
				// Only sticker products get the collage layout of photo cells. Magnets only attach
				// the pager to the multitouch view.
				if(mCurSticker.m_nProductType != 13) {
					changeCollageLayout();
				} else {
					initFontDrag(); // 글상자 drag관리
				}
				
				setCutLineImage();
	
				// Passes the pending edit state to the selected photo cell, then resets it.
				if(mSelImageCell != null) {
					mSelImageCell.editState = mEditState;
					mEditState = 0;
				}
			} else {
				// lv is not laid out yet, so the whole redraw is retried in 100 ms.
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		} else {
			mhandler.sendEmptyMessageDelayed(0, 100);
		}
	}
	
	
	public void invalidate(StickerProductInfo curSticker) { // view redraw..
		// 페이지 redraw
		this.mCurSticker = curSticker;
		
		recycleView();
		//스티커와 매그넷을 별도의 템플릿 페이지로 관리하도록
		if(mCurSticker.m_nProductType == 13) {
			if(MagnetEditActivity.mPageListTemplate == null || MagnetEditActivity.mPageListTemplate.size() < 1 ) {
				return;
			}

			if(pageNum >= MagnetEditActivity.mPageListTemplate.size()) {
				pageNum = MagnetEditActivity.mPageListTemplate.size() - 1;
			}

			mPageTemplate = MagnetEditActivity.mPageListTemplate.get(pageNum);
		} else {
			if(StickerEditActivity.mPageListTemplate == null || StickerEditActivity.mPageListTemplate.size() < 1 ) {
				return;
			}
			
			if(pageNum >= StickerEditActivity.mPageListTemplate.size()) {
				pageNum = StickerEditActivity.mPageListTemplate.size() - 1;
			}

			mPageTemplate = StickerEditActivity.mPageListTemplate.get(pageNum);
		}
		
		final View lv = layout.findViewById(R.id.captured_layout_parent);
		
		getContainerSize();

		if(containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}
		
		if(containerWidth > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyContainer	.getLayoutParams();
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();

			//페이지 컨테이너 사이즈 조정
			float myRatio = ctnHeight / ctnWidth;
			
			
			if((containerHeight / containerWidth) >= (myRatio)) {
				params2.width = params.width = (int) containerWidth;
				params2.height = params.height = (int) (containerWidth * myRatio);
				scale = containerWidth / ctnWidth;
			} else {
				params2.height = params.height = (int) containerHeight;
				params2.width = params.width = (int) (containerHeight / myRatio);
				scale = containerHeight / ctnHeight;
			}

			lyContainer.setLayoutParams(params);
			lyPageEffect.setLayoutParams(params2);
			
			float availableWidth = lv.getWidth()
					- ctnLeft * scale - (ctnWidth - ctnRight) * scale;

			float availableHeight = lv.getHeight() - ctnTop * scale
					- (ctnHeight - ctnBottom) * scale;

			if(availableWidth > 0) {
				if(mOrgWidth == 0) {
					mOrgWidth = availableWidth;
					mOrgHeight = availableHeight;
				} else {
					availableWidth = mOrgWidth;
					availableHeight = mOrgHeight;
				}
	
				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) lv.getLayoutParams();
				myRatio = mPageTemplate.getPageHeight()/mPageTemplate.getPageWidth();
	
				if(availableHeight/availableWidth >= myRatio) {
					params3.width = (int) availableWidth;
					params3.height = (int) (availableWidth * myRatio);
				} else {
					params3.height = (int) availableHeight;
					params3.width = (int) (availableHeight / myRatio);
				}
	
				lv.setLayoutParams(params3);
	
				iconBitmap = Bitmap.createBitmap(params3.width, params3.height, Bitmap.Config.ARGB_8888);
				iconBitmap_low = Bitmap.createBitmap(params3.width, params3.height, Bitmap.Config.ARGB_8888);
				
				// 배경이미지 출력
				if(mCurSticker.m_nProductType != 13) {
					this.setBackGroundImage();
				} else {
					this.setBackGroundImageForMagnet();
				}
				
				if(mCurSticker.m_nProductType != 13) {
					changeCollageLayout();
				}
				
				setCutLineImage();
	
				if(mSelImageCell != null) {
					mSelImageCell.editState = mEditState;
					mEditState = 0;
				}
			} else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		} else {
			mhandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	public void removeSel(){
		// Deselects the photo cell, hides its overlay and resets the edit state.
		if(mSelImageCell != null) {
			mSelImageCell.editState = 0;
			mEditState = 0;
			FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.GONE);
			mSelImageCell = null;
		}
	}
	
	// remove drag Layer over all template
	private void resetLayout() {
		// Removes the drag layer inflated by a previous collage layout, so the next inflate does
		// not add a second one.
		int count = mCapturedImageLayout.getChildCount();
		for(int i = 0; i < count; i++) {
			int childId = mCapturedImageLayout.getChildAt(i).getId();
			if(childId == R.id.drag_layer) {
				mCapturedImageLayout.removeViewAt(i);
			}
		}
	}
	
	private void setViewWeight(View view, float weight) {
		// The view must sit in a LinearLayout for this cast; weights set the cell geometry in the
		// collage layouts.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		params.weight = weight;
		view.setLayoutParams(params);
	}

	/**
	 * The four tables are parallel. Entry i of each names the views for image frame i in the
	 * sticker_N_1 layouts, which hold up to 50 cells.
	 */
	public static final int[] IMAGECELL_IDS = { R.id.image_cell1,
			R.id.image_cell2, R.id.image_cell3, R.id.image_cell4,
			R.id.image_cell5, R.id.image_cell6, R.id.image_cell7,
			R.id.image_cell8, R.id.image_cell9, R.id.image_cell10,
			R.id.image_cell11, R.id.image_cell12, R.id.image_cell13,
			R.id.image_cell14, R.id.image_cell15, R.id.image_cell16,
			R.id.image_cell17, R.id.image_cell18, R.id.image_cell19,
			R.id.image_cell20, R.id.image_cell21, R.id.image_cell22,
			R.id.image_cell23, R.id.image_cell24, R.id.image_cell25,
			R.id.image_cell26, R.id.image_cell27, R.id.image_cell28,
			R.id.image_cell29, R.id.image_cell30, R.id.image_cell31,
			R.id.image_cell32, R.id.image_cell33, R.id.image_cell34,
			R.id.image_cell35, R.id.image_cell36, R.id.image_cell37,
			R.id.image_cell38, R.id.image_cell39, R.id.image_cell40,
			R.id.image_cell41, R.id.image_cell42, R.id.image_cell43,
			R.id.image_cell44, R.id.image_cell45, R.id.image_cell46,
			R.id.image_cell47, R.id.image_cell48, R.id.image_cell49, R.id.image_cell50};

	/**
	 * Left spacer of each cell; its weight encodes the frame's x.
	 */
	public static final int[] IMAGECELL_LEFT_IDS = { R.id.imgLeft1,
			R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4, R.id.imgLeft5,
			R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9,
			R.id.imgLeft10, R.id.imgLeft11, R.id.imgLeft12, R.id.imgLeft13,
			R.id.imgLeft14, R.id.imgLeft15, R.id.imgLeft16, R.id.imgLeft17,
			R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20, R.id.imgLeft21,
			R.id.imgLeft22, R.id.imgLeft23, R.id.imgLeft24, R.id.imgLeft25,
			R.id.imgLeft26, R.id.imgLeft27, R.id.imgLeft28, R.id.imgLeft29,
			R.id.imgLeft30, R.id.imgLeft31, R.id.imgLeft32, R.id.imgLeft33,
			R.id.imgLeft34, R.id.imgLeft35, R.id.imgLeft36, R.id.imgLeft37,
			R.id.imgLeft38, R.id.imgLeft39, R.id.imgLeft40, R.id.imgLeft41,
			R.id.imgLeft42, R.id.imgLeft43, R.id.imgLeft44, R.id.imgLeft45,
			R.id.imgLeft46, R.id.imgLeft47, R.id.imgLeft48, R.id.imgLeft49, R.id.imgLeft50 };

	/**
	 * Top spacer of each cell; its weight encodes the frame's y.
	 */
	public static final int[] IMAGECELL_TOP_IDS = { R.id.imgTop1,
			R.id.imgTop2, R.id.imgTop3, R.id.imgTop4, R.id.imgTop5,
			R.id.imgTop6, R.id.imgTop7, R.id.imgTop8, R.id.imgTop9,
			R.id.imgTop10, R.id.imgTop11, R.id.imgTop12, R.id.imgTop13,
			R.id.imgTop14, R.id.imgTop15, R.id.imgTop16, R.id.imgTop17,
			R.id.imgTop18, R.id.imgTop19, R.id.imgTop20, R.id.imgTop21,
			R.id.imgTop22, R.id.imgTop23, R.id.imgTop24, R.id.imgTop25,
			R.id.imgTop26, R.id.imgTop27, R.id.imgTop28, R.id.imgTop29,
			R.id.imgTop30, R.id.imgTop31, R.id.imgTop32, R.id.imgTop33,
			R.id.imgTop34, R.id.imgTop35, R.id.imgTop36, R.id.imgTop37,
			R.id.imgTop38, R.id.imgTop39, R.id.imgTop40, R.id.imgTop41,
			R.id.imgTop42, R.id.imgTop43, R.id.imgTop44, R.id.imgTop45,
			R.id.imgTop46, R.id.imgTop47, R.id.imgTop48, R.id.imgTop49, R.id.imgTop50 };

	/**
	 * Container whose weight encodes the frame's width.
	 */
	public static final int[] IMAGECELL_RIGHT_IDS = { R.id.layoutRight1,
			R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4,
			R.id.layoutRight5, R.id.layoutRight6, R.id.layoutRight7,
			R.id.layoutRight8, R.id.layoutRight9, R.id.layoutRight10,
			R.id.layoutRight11, R.id.layoutRight12, R.id.layoutRight13,
			R.id.layoutRight14, R.id.layoutRight15, R.id.layoutRight16,
			R.id.layoutRight17, R.id.layoutRight18, R.id.layoutRight19,
			R.id.layoutRight20, R.id.layoutRight21, R.id.layoutRight22,
			R.id.layoutRight23, R.id.layoutRight24, R.id.layoutRight25,
			R.id.layoutRight26, R.id.layoutRight27, R.id.layoutRight28,
			R.id.layoutRight29, R.id.layoutRight30, R.id.layoutRight31,
			R.id.layoutRight32, R.id.layoutRight33, R.id.layoutRight34,
			R.id.layoutRight35, R.id.layoutRight36, R.id.layoutRight37,
			R.id.layoutRight38, R.id.layoutRight39, R.id.layoutRight40,
			R.id.layoutRight41, R.id.layoutRight42, R.id.layoutRight43,
			R.id.layoutRight44, R.id.layoutRight45, R.id.layoutRight46,
			R.id.layoutRight47, R.id.layoutRight48, R.id.layoutRight49, R.id.layoutRight50 };
	
	private void changeCollageLayout() {
		// Picks the layout sticker_N_1, where N is the number of image frames. With 0 or more than
		// 50 frames no collage is inflated and initDrag is skipped, but initFontDrag still runs.
		resetLayout();
		
		int count = mPageTemplate.mListImageFrame.size();
		int viewId = -999;
		
		switch(count) {
			case 1:
				viewId = R.layout.sticker_1_1;
				break;
			case 2:
				viewId = R.layout.sticker_2_1;
				break;
			case 3:
				viewId = R.layout.sticker_3_1;
				break;
			case 4:
				viewId = R.layout.sticker_4_1;
				break;
			case 5:
				viewId = R.layout.sticker_5_1;
				break;
			case 6:
				viewId = R.layout.sticker_6_1;
				break;
			case 7:
				viewId = R.layout.sticker_7_1;
				break;
			case 8:
				viewId = R.layout.sticker_8_1;
				break;
			case 9:
				viewId = R.layout.sticker_9_1;
				break;
			case 10: 
				viewId = R.layout.sticker_10_1;
				break;
			case 11:
				viewId = R.layout.sticker_11_1;
				break;
			case 12: 
				viewId = R.layout.sticker_12_1;
				break;
			case 13: 
				viewId = R.layout.sticker_13_1;
				break;
			case 14: 
				viewId = R.layout.sticker_14_1;
				break;
			case 15: 
				viewId = R.layout.sticker_15_1;
				break;
			case 16: 
				viewId = R.layout.sticker_16_1;
				break;
			case 17: 
				viewId = R.layout.sticker_17_1;
				break;
			case 18: 
				viewId = R.layout.sticker_18_1;
				break;
			case 19: 
				viewId = R.layout.sticker_19_1;
				break;
			case 20: 
				viewId = R.layout.sticker_20_1;
				break;
			case 21:
				viewId = R.layout.sticker_21_1;
				break;
			case 22: 
				viewId = R.layout.sticker_22_1;
				break;
			case 23: 
				viewId = R.layout.sticker_23_1;
				break;
			case 24: 
				viewId = R.layout.sticker_24_1;
				break;
			case 25: 
				viewId = R.layout.sticker_25_1;
				break;
			case 26:
				viewId = R.layout.sticker_26_1;
				break;
			case 27: 
				viewId = R.layout.sticker_27_1;
				break;
			case 28: 
				viewId = R.layout.sticker_28_1;
				break;
			case 29: 
				viewId = R.layout.sticker_29_1;
				break;
			case 30: 
				viewId = R.layout.sticker_30_1;
				break;
			case 31:
				viewId = R.layout.sticker_31_1;
				break;
			case 32: 
				viewId = R.layout.sticker_32_1;
				break;
			case 33: 
				viewId = R.layout.sticker_33_1;
				break;
			case 34: 
				viewId = R.layout.sticker_34_1;
				break;
			case 35: 
				viewId = R.layout.sticker_35_1;
				break;
			case 36:
				viewId = R.layout.sticker_36_1;
				break;
			case 37: 
				viewId = R.layout.sticker_37_1;
				break;
			case 38: 
				viewId = R.layout.sticker_38_1;
				break;
			case 39: 
				viewId = R.layout.sticker_39_1;
				break;
			case 40: 
				viewId = R.layout.sticker_40_1;
				break;
			case 41:
				viewId = R.layout.sticker_41_1;
				break;
			case 42: 
				viewId = R.layout.sticker_42_1;
				break;
			case 43: 
				viewId = R.layout.sticker_43_1;
				break;
			case 44: 
				viewId = R.layout.sticker_44_1;
				break;
			case 45: 
				viewId = R.layout.sticker_45_1;
				break;
			case 46:
				viewId = R.layout.sticker_46_1;
				break;
			case 47: 
				viewId = R.layout.sticker_47_1;
				break;
			case 48: 
				viewId = R.layout.sticker_48_1;
				break;
			case 49: 
				viewId = R.layout.sticker_49_1;
				break;
			case 50: 
				viewId = R.layout.sticker_50_1;
				break;
		}
			
		if(viewId != -999) {
			View iconView = null;
			// inflate with a root attaches the layout and returns the root, so iconView is
			// mCapturedImageLayout and the lookups below search the whole container.
			iconView = LayoutInflater.from(mContext).inflate(viewId, mCapturedImageLayout);
			iconView.setVisibility(View.VISIBLE);
			
			View leftView = null;
			View rightView = null;
			View topView = null;
			View imageCellView = null;
			
			for(int i = 0 ; i < count ; i++ ) {
				leftView = iconView.findViewById(IMAGECELL_LEFT_IDS[i]);
				rightView = iconView.findViewById(IMAGECELL_RIGHT_IDS[i]);
				topView = iconView.findViewById(IMAGECELL_TOP_IDS[i]);
				imageCellView = iconView.findViewById(IMAGECELL_IDS[i]);
				
				// Weights are page fractions scaled by 1200 horizontally and 1800 vertically.
				// Example: pageWidth 600 and a frame with x 150 and width 300 give a left weight
				// of 301 and a width weight of 600.
				setViewWeight(leftView, (mPageTemplate.mListImageFrame.get(i).x/mPageTemplate.getPageWidth()) * (1200f) + 1);
				setViewWeight(rightView, (mPageTemplate.mListImageFrame.get(i).width/mPageTemplate.getPageWidth()) * (1200f));
				setViewWeight(topView, (mPageTemplate.mListImageFrame.get(i).y/mPageTemplate.getPageHeight()) * (1800f));
				setViewWeight(imageCellView, (mPageTemplate.mListImageFrame.get(i).height/mPageTemplate.getPageHeight()) * (1800f));
			}

			initDrag();
		}
		
		
		initFontDrag();// 글상자 drag관리
	}
	
	private void initFontDrag() {
		// Hands the pager and this fragment to the multitouch view so its gestures can call back
		// into the move and select methods.
		m_viewMulti.setPager(mPager,this);
	}
	
	public void setBackGroundImage() {
		// Sticker rendering path, chosen when the product is not type 13. The transparent overlay
		// is shown only for type 7.
		if(mCurSticker.m_nProductType == 7) {
			
			imvTrans.setVisibility(View.VISIBLE);
		} else {
			imvTrans.setVisibility(View.GONE);
		}	
		try {
			String backgroundFileName = mPageTemplate.getBackgroundImageName();
			String path = GlobalConst.STICKER_BACKGROUND_DIR + backgroundFileName;
			
			//메그넷은 경로가 다름
			if(mCurSticker.m_nProductType == 13){
				backgroundFileName = mCurSticker.mBackgroundFileName;
				path = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR + backgroundFileName;
			}
			
			// The background is decoded at a quarter of the page view size and stretched by the
			// bounds. Any exception is swallowed and the page is left without a background.
			bgBitmap = GlobalFunction.loadImageFromFile(path, (int)mOrgWidth / 4, (int)mOrgHeight / 4);
			bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
			imvBg.setImageDrawable(bgDrawable);
		} catch (Exception e) {
		}
		
		// canvas
		// icon
		Canvas canv = new Canvas(iconBitmap_low);
		
		// update multitouch view if editing
		int selectindex = -1;
		// Remembers the selected text so it can be selected again after the entity list is
		// rebuilt.
		if(mCurSticker.m_nProductType == 13) {
			if(m_viewMulti.m_entitySelected != null) {
				if(mSelectTextidx != -1) {
					selectindex = mSelectTextidx;
				}
			}
		}
		m_viewMulti.invalidate();
		// Entities are rebuilt from scratch. Text entities get indexes 0..n-1 from mListTextFrame,
		// and icon entities start after them.
		m_viewMulti.m_vtImageEntities.clear();
		
		int iconIndex= 0;
		Drawable d = null;
		for(IconFrame item : mPageTemplate.mListIconFrame) {
			try {
				// Page coordinates times scale give pixel bounds inside the layer bitmap.
				if(item.id.equals("deco_low") || item.id.equals("layout_deco_low")) {
					int left = (int)(item.x * scale);
					int top = (int)(item.y * scale);
					int right = (int)((item.x + item.width) * scale);
					int bottom = (int)((item.y + item.height) * scale);
					
					Bitmap bb = null;
					if(mCurSticker.m_nProductType == 13) {
						try{
							bb = GlobalFunction.loadImageFromFile(GlobalConst.LOCAL_MAGNET_ICON_DIR + item.filename, right - left, bottom - top);
						
							if(mCurSticker.m_nProductType == 13) {
								
								if(item.flip != null && !item.flip.equals("")) {
									bb = GlobalFunction.createFlippedBitmap(bb, item.flip.contains("flipx"), item.flip.contains("rotate180"));
								}
								
								Drawable magnetIcon = new BitmapDrawable(bb); 
								// The icon entity idx is the text count plus a running icon
								// counter, so it never collides with a text index.
								m_viewMulti.addImageNew(getActivity(), magnetIcon, true, false, left, top, item.width*scale, item.height*scale, item.angle ,mPageTemplate.mListTextFrame.size() + iconIndex++);
								
							}
							// magnet icons are shown by the multitouch view, not drawn on the canvas
							continue;
						} catch (OutOfMemoryError o) {
							o.printStackTrace();
						}
					} else {
						try{
							bb = GlobalFunction.loadImageFromFile(GlobalConst.STICKER_ICON_DIR + item.filename, right - left, bottom - top);
							d = new BitmapDrawable(bb);
						} catch (OutOfMemoryError o) {
							o.printStackTrace();
						}
					}
					
					// Draws the icon into the low layer and frees the decoded bitmap; the canvas
					// keeps the pixels already drawn.
					d.setBounds(new Rect(left, top, right, bottom));
					d.draw(canv);
					
					BitmapDrawable bd = (BitmapDrawable) d;
					if(bd.getBitmap() != null)
						bd.getBitmap().recycle();
					
					if(bb != null) {
						bb.recycle();
					}
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + item.filename);
				e.printStackTrace();
			}
		}

		// canvas
		// icon
		canv = new Canvas(iconBitmap);
		
		// update multitouch view when editing
		d = null;
		for(IconFrame item : mPageTemplate.mListIconFrame) {
			try {
				// Same loop for the high layer. It shares iconIndex with the low loop, so magnet
				// icon entities keep counting upward.
				if(item.id.equals("deco_high") || item.id.equals("layout_deco_high")) {
					int left = (int)(item.x * scale);
					int top = (int)(item.y * scale);
					int right = (int)((item.x + item.width) * scale);
					int bottom = (int)((item.y + item.height) * scale);
					
					Bitmap cc = null;
					String str = "";
					try{
						if(mCurSticker.m_nProductType == 13) {
							str = GlobalConst.LOCAL_MAGNET_ICON_DIR + item.filename;
							cc = GlobalFunction.loadImageFromFile(str, right - left, bottom - top);
						} else {
							str = GlobalConst.STICKER_ICON_DIR + item.filename;
							cc = GlobalFunction.loadImageFromFile(str, right - left, bottom - top);
						}
												
						if(mCurSticker.m_nProductType == 13) {
							if(item.flip != null && !item.flip.equals("")) {
								cc = GlobalFunction.createFlippedBitmap(cc, item.flip.contains("flipx"), item.flip.contains("rotate180"));
							}
							
							Drawable magnetIcon = new BitmapDrawable(cc);
							m_viewMulti.addImageNew(getActivity(), magnetIcon, true, false, left, top, item.width*scale, item.height*scale, item.angle ,mPageTemplate.mListTextFrame.size() + iconIndex++);
							continue;
						} else {
							d = new BitmapDrawable(cc);
						}
					} catch(OutOfMemoryError o){
						o.printStackTrace();
					}
					
					d.setBounds(new Rect(left, top, right, bottom));
					d.draw(canv);
					
					BitmapDrawable bd = (BitmapDrawable) d;
					if(bd.getBitmap() != null)
						bd.getBitmap().recycle();
					
					if(cc != null) {
						cc.recycle();
					}
				}				
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + item.filename);
				e.printStackTrace();
			}
		}
		
		// Product types 5, 8, 7 and 9–11 each draw their own full-page index image over the high
		// layer when the file exists.
		if(mCurSticker.m_nProductType == 5) {
			if(new File(GlobalConst.CUSTOM_STICKER_INDEX).exists()) {
				try{
					int width = iconBitmap.getWidth();
					int height = iconBitmap.getHeight();

					width += 0;
					height += 0;
					
					Bitmap icon = GlobalFunction.loadImageFromFile(GlobalConst.CUSTOM_STICKER_INDEX, width, height);
					d = new BitmapDrawable(icon);
					d.setBounds(0, 0, width, height);
					d.draw(canv);
					
					BitmapDrawable dr = (BitmapDrawable) d;
					if(dr.getBitmap() != null)
						dr.getBitmap().recycle();
					
					if(icon != null) {
						icon.recycle();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				catch(OutOfMemoryError o) {
					o.printStackTrace();
				}
			}
		} else if(mCurSticker.m_nProductType == 8) {
			if(new File(GlobalConst.CARD_STICKER_INDEX).exists()) {
				try{
					int width = iconBitmap.getWidth();
					int height = iconBitmap.getHeight();

					width += 0;
					height += 0;
					
					Bitmap icon = GlobalFunction.loadImageFromFile(GlobalConst.CARD_STICKER_INDEX, width, height);
					d = new BitmapDrawable(icon);
					d.setBounds(0, 0, width, height);
					d.draw(canv);
					
					BitmapDrawable dr = (BitmapDrawable) d;
					if(dr.getBitmap() != null)
						dr.getBitmap().recycle();
					
					if(icon != null) {
						icon.recycle();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				catch(OutOfMemoryError o) {
					o.printStackTrace();
				}
			}
		} else if(mCurSticker.m_nProductType == 7) {
			if(new File(GlobalConst.TATTOO_STICKER_INDEX).exists()) {
				try{
					int width = iconBitmap.getWidth();
					int height = iconBitmap.getHeight();

					width += 0;
					height += 0;
					
					Bitmap icon = GlobalFunction.loadImageFromFile(GlobalConst.TATTOO_STICKER_INDEX, width, height);
					d = new BitmapDrawable(icon);
					d.setBounds(0, 0, width, height);
					d.draw(canv);
					
					BitmapDrawable dr = (BitmapDrawable) d;
					if(dr.getBitmap() != null)
						dr.getBitmap().recycle();
					
					if(icon != null) {
						icon.recycle();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				catch(OutOfMemoryError o) {
					o.printStackTrace();
				}
			}
		} else if(mCurSticker.m_nProductType == 10 || mCurSticker.m_nProductType == 9 || mCurSticker.m_nProductType == 11) {
			if(new File(GlobalConst.TINCASE_STICKER_INDEX).exists()) {
				try{
					int width = iconBitmap.getWidth();
					int height = iconBitmap.getHeight();

					width += 0;
					height += 0;
					
					Bitmap icon = GlobalFunction.loadImageFromFile(GlobalConst.TINCASE_STICKER_INDEX, width, height);
					d = new BitmapDrawable(icon);
					d.setBounds(0, 0, width, height);
					d.draw(canv);
					
					BitmapDrawable dr = (BitmapDrawable) d;
					if(dr.getBitmap() != null)
						dr.getBitmap().recycle();
					
					if(icon != null) {
						icon.recycle();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				catch(OutOfMemoryError o) {
					o.printStackTrace();
				}
			}
		}
		
		//글 쓰기
		try {
			// Text frames with width ≤ 0 are skipped. Each text is laid out at 4× and then resized
			// to 1/4 × scale. Example: with scale 2, an 800x200 render becomes 400x100 px.
			for(int index = 0; index < mPageTemplate.mListTextFrame.size(); index++) {
				TextFrame txFrm = mPageTemplate.mListTextFrame.get(index);

				if(txFrm.width <= 0)
					continue;
			
				float txWidth = txFrm.width;
				float txHeight = txFrm.height;
				
				float txX = txFrm.x + deltaX;
				float txY = txFrm.y + deltaY;

				String text = txFrm.text;
				int fontSize = txFrm.mFontSize;
				int color1 = txFrm.colorR;
				int color2 = txFrm.colorG;
				int color3 = txFrm.colorB;
				String fontname = txFrm.mFontName;
				Paint.Align align = txFrm.mTextAlign;

				// Only the box with id book_textbox_seneca keeps its vertical alignment; every
				// other box is forced to "top".
				if(!txFrm.id.equals("book_textbox_seneca")) {
					txFrm.mVerticalAlign = "top";
				}
				
				// Type 8 replaces the text with today's date on every redraw and stores it. Types
				// 7, 8 and 11 force the nanumgothic font.
				if(txFrm.mTextType == 5 || txFrm.mTextType == 6) {
					txFrm.text = text;
				} else if(txFrm.mTextType == 7) {
					txFrm.text = text;
					Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + txFrm.text );
					fontname = "nanumgothic";
				} else if(txFrm.mTextType == 8) {
					text = GlobalFunction.getDateString(new Date());
					txFrm.text = text; // 날짜를 삽입했으므로 글상자내용수정
					fontname = "nanumgothic";
				} else if(txFrm.mTextType == 11) {
					fontname = "nanumgothic";
				}

				int nFontColor = Color.rgb(color1, color2, color3);
				String relineText = GlobalFunction.getReLineText(mContext, text, fontname, nFontColor, fontSize, txWidth, txHeight, align);
				Bitmap cc = GlobalFunction.getFontTextBitmapWithScale(mContext, relineText, fontname, nFontColor, fontSize, txWidth, txHeight, align, 4.0f);
				Bitmap mMemeDestBitmap = Utils.getResizedBitmap(mContext, (int)(cc.getWidth() / 4.0f * scale), (int)(cc.getHeight() / 4.0f * scale), cc, 0);
				
				// If the rendered text is taller than the box, the box grows to fit, in page
				// units.
				if(txHeight*scale < mMemeDestBitmap.getHeight()) {
					txHeight = mMemeDestBitmap.getHeight()/scale;						
				}
				
				// "middle" and "bottom" shift the text down inside the box; "top" adds no shift.
				if(txFrm.mVerticalAlign.equals("middle")) {
					txY = txY + ((txHeight - mMemeDestBitmap.getHeight()/scale)/2);
				} else if(txFrm.mVerticalAlign.equals("bottom")) {
					txY = txY + (txHeight - mMemeDestBitmap.getHeight()/scale);
				} // else if(top) default는 이동이 없다
				
				float pageWidth = mPageTemplate.getPageWidth();
				float pageHeight = mPageTemplate.getPageHeight();
				
				// Width is capped at 90% of the page and height at 95%, and both are written back
				// to the frame. The render above already used the old values, so the caps take
				// effect on the next redraw.
				if(txWidth > pageWidth*0.9) txWidth = pageWidth*0.9f;
				txFrm.width = txWidth;
				
				if(txHeight >  pageHeight*0.95) txHeight =  pageHeight*0.95f;
				txFrm.height = txHeight;
				
				Drawable tv = new BitmapDrawable(mMemeDestBitmap);
				m_viewMulti.addImageNew(getActivity(), tv, false, true, txX*scale, txY*scale, mMemeDestBitmap.getWidth(), mMemeDestBitmap.getHeight(), txFrm.mTextAngle ,index);
			} // end for
			
			// Selects again the entity whose idx matches the remembered text index.
			if(mCurSticker.m_nProductType == 13) {
				if(selectindex != -1) {
					for(int counttext = 0 ; counttext < m_viewMulti.m_vtImageEntities.size() ; counttext++ ) {
						TextNewEditEntity entity = (TextNewEditEntity) m_viewMulti.m_vtImageEntities.get(counttext);
						if(selectindex == entity.idx) {
							m_viewMulti.m_entitySelected = entity;
						}
					}
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		//showIcons
		imvIcon.setImageBitmap(iconBitmap);
		imvIcon_low.setImageBitmap(iconBitmap_low);
		
	}
	
	public void setBackGroundImageForMagnet() {

		if(mCurSticker.m_nProductType == 7) {
			imvTrans.setVisibility(View.VISIBLE);
		} else {
			imvTrans.setVisibility(View.GONE);
		}		
		
		try {
			String backgroundFileName = mPageTemplate.getBackgroundImageName();
			String path = GlobalConst.STICKER_BACKGROUND_DIR + backgroundFileName;
			
			//메그넷은 경로가 다름
			if(mCurSticker.m_nProductType == 13){
				backgroundFileName = mCurSticker.mBackgroundFileName;
				path = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR + backgroundFileName;
			}
			
			bgBitmap = GlobalFunction.loadImageFromFile(path, (int)mOrgWidth / 4, (int)mOrgHeight / 4);
			bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
			imvBg.setImageDrawable(bgDrawable);
		} catch (Exception e) {
		}

		new Canvas(iconBitmap_low);
		
		// update multitouch view if editing
		int selectindex = -1;
		if(mCurSticker.m_nProductType == 13) {
			if(m_viewMulti.m_entitySelected != null) {
				if(mSelectTextidx != -1) {
					selectindex = mSelectTextidx;
				}
			}
		}

		// The entity list is cleared and rebuilt from the page list.
		m_viewMulti.invalidate();
		m_viewMulti.m_vtImageEntities.clear();
		
		// index of the next entity added to the multitouch view
		int entityIndex = 0;
		// Ordinal of the current photo frame, used as its index in mPhotoList.
		int itemIndex = 0;

		for(int idx = 0; idx < mPageTemplate.mListPageFrame.size(); idx++) {
			PageElement pe = mPageTemplate.mListPageFrame.get(idx);
			
			// Every element's page rectangle is converted to view pixels with scale.
			int left = (int)(pe.x * scale);
			int top = (int)(pe.y * scale);
			int right = (int)((pe.x + pe.width) * scale);
			int bottom = (int)((pe.y + pe.height) * scale);
			
			if(pe.pageType == 2) {
				IconFrame item = (IconFrame) pe;
				// Icons are decoded at their pixel size and flipped or rotated per the flip string
				// before being added.
				Bitmap bb = GlobalFunction.loadImageFromFile(GlobalConst.LOCAL_MAGNET_ICON_DIR + item.filename, right - left, bottom - top);

				if(item.flip != null && !item.flip.equals("")) {
					bb = GlobalFunction.createFlippedBitmap(bb, item.flip.contains("flipx"), item.flip.contains("rotate180"));
				}
				
				Drawable d = new BitmapDrawable(bb); 
				m_viewMulti.addImageNew(getActivity(), d, true, false, left, top, item.width*scale, item.height*scale, item.angle ,entityIndex);
			} else if(pe.pageType == 3) {
				TextFrame txFrm = (TextFrame) pe;
				if(txFrm.width <= 0)
					continue;
			
				float txWidth = txFrm.width;
				float txHeight = txFrm.height;
				
				float txX = txFrm.x + deltaX;
				float txY = txFrm.y + deltaY;

				String text = txFrm.text;
				int fontSize = txFrm.mFontSize;
				int color1 = txFrm.colorR;
				int color2 = txFrm.colorG;
				int color3 = txFrm.colorB;
				String fontname = txFrm.mFontName;
				Paint.Align align = txFrm.mTextAlign;

				if(!txFrm.id.equals("book_textbox_seneca")) {
					txFrm.mVerticalAlign = "top";
				}
				
				// Same text rules as the sticker path: forced top alignment except for
				// book_textbox_seneca, a date for type 8, and the nanumgothic font for types 7, 8
				// and 11.
				if(txFrm.mTextType == 5 || txFrm.mTextType == 6) {
					txFrm.text = text;
				} else if(txFrm.mTextType == 7) {
					txFrm.text = text;
					Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + txFrm.text );
					fontname = "nanumgothic";
				} else if(txFrm.mTextType == 8) {
					text = GlobalFunction.getDateString(new Date());
					txFrm.text = text; // 날짜를 삽입했으므로 글상자내용수정
					fontname = "nanumgothic";
				} else if(txFrm.mTextType == 11) {
					fontname = "nanumgothic";
				}

				int nFontColor = Color.rgb(color1, color2, color3);
				
				String relineText = GlobalFunction.getReLineText(mContext, text, fontname, nFontColor, fontSize, txWidth, txHeight, align);
				Bitmap cc = GlobalFunction.getFontTextBitmapWithScale(mContext, relineText, fontname, nFontColor, fontSize, txWidth, txHeight, align, 4.0f);
				Bitmap mMemeDestBitmap = Utils.getResizedBitmap(mContext, (int)(cc.getWidth() / 4.0f * scale), (int)(cc.getHeight() / 4.0f * scale), cc, 0);
				
				// Grows the box to fit the render, then caps width at 90% and height at 95% of the
				// page.
				if(txHeight*scale < mMemeDestBitmap.getHeight()) {
					txHeight = mMemeDestBitmap.getHeight()/scale;						
				}
				
				if(txFrm.mVerticalAlign.equals("middle")) {
					txY = txY + ((txHeight - mMemeDestBitmap.getHeight()/scale)/2);
				} else if(txFrm.mVerticalAlign.equals("bottom")) {
					txY = txY + (txHeight - mMemeDestBitmap.getHeight()/scale);
				} // else if(top) default는 이동이 없다
				
				float pageWidth = mPageTemplate.getPageWidth();
				float pageHeight = mPageTemplate.getPageHeight();
				
				if(txWidth > pageWidth*0.9) txWidth = pageWidth*0.9f;
				txFrm.width = txWidth;
				
				if(txHeight >  pageHeight*0.95) txHeight =  pageHeight*0.95f;
				txFrm.height = txHeight;
				
				Drawable tv = new BitmapDrawable(mMemeDestBitmap);				
				m_viewMulti.addImageNew(getActivity(), tv, false, true, txX*scale, txY*scale, mMemeDestBitmap.getWidth(), mMemeDestBitmap.getHeight(), txFrm.mTextAngle ,entityIndex);
			} else {
				if(pe.pageType == 1) {
					ImageFrame imgFrm = (ImageFrame) pe;
					
					float left2 = 0; 
					float top2 = 0;
					float width2 = 0;
					float height2 = 0;
					
					if(imgFrm != null) {
						left2 = imgFrm.x * scale;
						top2 = imgFrm.y * scale;
						width2 = imgFrm.width * scale;
						height2 = imgFrm.height * scale;
					}
					
					Bitmap tmp = null;
					
					String imgPath = "";
					
					// The file path is read only when the slot exists and holds a photo.
					if(mPageTemplate.mPhotoList.size() > itemIndex && mPageTemplate.mPhotoList.get(itemIndex) != null) {
						imgPath = mPageTemplate.mPhotoList.get(itemIndex).m_strFilePath;
					}
					
					// PHOTO CONTENTS
					int reqWidth = 1024;
					DicaBookFile mPhoto = mPageTemplate.mPhotoList.get(itemIndex);
					
					if(imgFrm != null) {

						// An empty slot shows the blank1 placeholder and still advances both
						// counters.
						if(mPhoto == null) {
							Drawable temp = mContext.getResources().getDrawable(R.drawable.blank1);
							m_viewMulti.addImageNew(getActivity(), temp, left2, top2, width2, height2, 0.0f, entityIndex);
							entityIndex++;
							itemIndex++;
							continue;
						}
						
						String categoryCode = "";
						
						// An unedited photo is decoded, rotated and cropped to the frame's aspect
						// (height2 / width2). An edited photo is cut from the stored image extent
						// instead.
						if(mPhoto.mIsEdited == false) {
							tmp = Utils.getSafeDecodeBitmapAndRotateAndCrop(imgPath, reqWidth, mPhoto.m_nRotation, 1.0f, height2 / width2);
						} else {
							Bitmap decoded = Utils.getSafeDecodeBitmapAndRotate(imgPath, reqWidth, mPhoto.m_nRotation);
							
							// ratio2 is decoded pixels per page unit. Example: a 1000 px decode
							// spanning 100..600 (500 units) gives 2, so a frame at x 200 starts
							// 200 px into the bitmap; the crop is then clamped to the bitmap.
							float ratio2 = decoded.getWidth() / (mPhoto.mImageRight - mPhoto.mImageLeft);
							
							int x = (int)((imgFrm.x - mPhoto.mImageLeft) * ratio2);
							int y = (int)((imgFrm.y - mPhoto.mImageTop) * ratio2);
							int w = (int)(imgFrm.width * ratio2);
							int h = (int)(imgFrm.height * ratio2);
							
							if(x < 0) x = 0;
							if(y < 0) y = 0;
							if(x + w > decoded.getWidth()) w = decoded.getWidth() - x;
							if(y + h > decoded.getHeight()) h = decoded.getHeight() - y;
							
							tmp = Bitmap.createBitmap(decoded, x, y, w, h);
						}
						
						Paint paint = new Paint(); //Paint Anti-alias 
						Paint paint2 = new Paint(); //Paint Anti-alias 
						paint.setAntiAlias(true); 
						paint.setFilterBitmap(true); 
						paint.setDither(true); 
						paint.setSubpixelText(true);
						// DST_IN keeps photo pixels only where the mask is opaque; the mask is
						// stretched over the whole photo.
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
						
						paint2.setAntiAlias(true); 
						paint2.setFilterBitmap(true); 
						paint2.setDither(true); 
						paint2.setSubpixelText(true);
						
						int maskResId = R.drawable.mask_rect;
						// maskType 0–5 each pick a mask drawable; any other value keeps the
						// rectangle mask.
						if(mPhoto.maskType == 0) {
							maskResId = R.drawable.mask_rect;
						} else if(mPhoto.maskType == 1) {
							maskResId = R.drawable.mask_ellips;
						} else if(mPhoto.maskType == 2) {
							maskResId = R.drawable.mask_star;
						} else if(mPhoto.maskType == 3) {
							maskResId = R.drawable.mask_trangle;
						} else if(mPhoto.maskType == 4) {
							maskResId = R.drawable.mask_rect2;
						} else if(mPhoto.maskType == 5) {
							maskResId = R.drawable.mask_rect3;
						}
						
						Bitmap oo = ((BitmapDrawable)mContext.getResources().getDrawable(maskResId)).getBitmap();
						
						int wid = oo.getWidth();
						int hei = oo.getHeight();
						Rect maskRect = new Rect(0, 0, wid, hei);
						
						int imgWidth = tmp.getWidth();
						int imgHeight = tmp.getHeight();
						Rect imgRect = new Rect(0, 0, imgWidth, imgHeight);

						Bitmap output = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(output); 
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						
						canvas.drawBitmap(tmp, 0, 0, null);
						canvas.drawBitmap(oo, maskRect, imgRect, paint);
						
						if(mCurSticker.m_nProductType == 13) {
							categoryCode = mCurSticker.m_DesignList.get(0).category_code;
						}
						
						float pageWidth = mPageTemplate.getPageWidth();
						float pageHeight = mPageTemplate.getPageHeight();
						
						float imgWidth2 = imgFrm.width;
						float imgHeight2 = imgFrm.height;
						
						int dpi = 150;
						// Minimum source pixels at 150 dpi for the frame's size. categoryCode is
						// empty unless the product is type 13.
						int LIMIT_REQUEST_IMAGE_WIDTH = GlobalFunction.getLimitWidthPX(dpi, pageWidth, pageHeight, categoryCode, imgWidth2, imgHeight2, categoryCode);
						int LIMIT_REQUEST_IMAGE_HEIGHT = GlobalFunction.getLimitHeightPX(dpi, pageWidth, pageHeight, categoryCode, imgWidth2, imgHeight2, categoryCode);
						
						int nOriginWidth = mPhoto.m_Width;
						int nOriginHeight = mPhoto.m_Height;

						// low resolution photo: draw a warning mark in the middle
						if(nOriginWidth < LIMIT_REQUEST_IMAGE_WIDTH || nOriginHeight < LIMIT_REQUEST_IMAGE_HEIGHT) {
							try {
								AssetManager assets = mContext.getAssets();
								
								InputStream is = assets.open("utils/low_dimension_alert.png");
								
								BufferedInputStream bis = new BufferedInputStream(is);
								Drawable bm = new BitmapDrawable(bis);
								bis.close();
																
								is = assets.open("utils/low_dimension_alert.png");
								// The asset is decoded a second time only to check that it loads
								// before drawing the drawable copy.
								Bitmap bm2 = BitmapFactory.decodeStream(is);
								is.close();
								
								int alertSize = 0;
								if(output.getWidth() > output.getHeight()) {
									alertSize = output.getHeight() / 4;
								} else {
									alertSize = output.getWidth() / 4;
								}									
								
								if(bm2 != null) {
									int dx = output.getWidth()/2;
									int dy = output.getHeight()/2;
									
									int tleft = (int) (dx - alertSize/2.0f);
									int ttop = (int) (dy - alertSize/2.0f);
									bm.setBounds(tleft, ttop, (int)(tleft + alertSize), (int)(ttop + alertSize));
										
									bm.draw(canvas);
									bm2.recycle();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}								
						}
						
						Drawable outputD = new BitmapDrawable(output); 
						outputD.setBounds((int)left2, (int)top2, (int)(width2 + left2), (int)(height2 + top2));
						
						m_viewMulti.addImageNew(getActivity(), outputD, left2, top2, width2, height2, 0.0f, entityIndex);
						entityIndex++;
						itemIndex++;
						
						// The cropped source is freed after being copied into output, which has
						// its own pixels.
						if(tmp != null) {
							tmp.recycle();
						}
					}
				}
				// Photo elements advance entityIndex themselves, and elements of other types are
				// skipped without advancing it.
				continue;
			}
			// Icon and text entities advance the index here.
			entityIndex++;
		}
		
		// Restores the selection by position in the entity list. If that fails, the selection is
		// cleared.
		if(mCurSticker.m_nProductType == 13) {
			if(selectindex != -1) {
				try {
					TextNewEditEntity rr = (TextNewEditEntity) m_viewMulti.m_vtImageEntities.get(selectindex);
					m_viewMulti.m_entitySelected = rr;
					selectObject(selectindex);
				} catch (Exception e) {
					m_viewMulti.m_entitySelected = null;
		    		mSelectTextidx = -1;
				}
			}
		}
	}
	
	public void setCutLineImage() {
	    // Loads the page-effect overlay, using a drawable for type 12 and a downloaded form file
	    // for type 13. Any failure is swallowed and leaves the overlay unchanged.
	    try {
	    	Drawable d = null;
	    	
	    	if(mCurSticker.m_nProductType == 12) {
	    		try {
					d = getResources().getDrawable(R.drawable.smarttok_preview);
				} catch (Exception e) {
					d = getResources().getDrawable(R.drawable.smarttok_preview);
				}
	    	} else if(mCurSticker.m_nProductType == 13) {
	    		
	    		String categoryCode = mCurSticker.m_DesignList.get(0).category_code;
	    		
	    		// The category code is split on "x" and each side is multiplied by 10 for the file
	    		// name. Example: "5.5x8.5" becomes "55x85_magnet_form.png".
	    		String[] mSize = categoryCode.split("x");
	    		if(mSize.length > 1) {
	    			float wid = (Float.parseFloat(mSize[0]) * 10);
	    			float hi = (Float.parseFloat(mSize[1]) * 10);
	    			
	    			String fileName = String.format("%dx%d_magnet_form.png", (int)wid, (int)hi);	    			
	    			String path = GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR + fileName;
	    			d = Drawable.createFromPath(path);
	    		}
	    	}
			
	    	if(d != null) {
	    		d.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
	    		imvPageEffect.setImageDrawable(d);
	    	}
	    } catch(Exception e){
			
	    }
	}
	
	private void initDrag() {
		// The controller is created once and reused on every redraw. The drag layer comes from the
		// collage just inflated.
		if (mDragController == null) {
		    mDragController = new StickerDragController(mContext); // Create a new DragController.
		}

		StickerDragLayer mDragLayer = (StickerDragLayer) layout.findViewById(R.id.drag_layer);

		// Set the drag controller for mDragLayer so it can recognize dragged objects.
		mDragLayer.setDragController(mDragController);
		mDragLayer.setPager(mPager);
		
		mDragController.setDragListener(mDragLayer);
		int count = mPageTemplate.mListImageFrame.size();
		
		for(int i = 0; i < count; i++) {
			// Cell i is the first child of the FrameLayout with IMAGECELL_IDS[i]. Child 1 is the
			// selection overlay and child 2 is the low-resolution warning.
			FrameLayout fl = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			final StickerImageCell v = (StickerImageCell) fl.getChildAt(0);
			
			v.setDragController(mDragController);
			v.setViewPager(mPager);

			// Pads mPhotoList with null so index i exists. Earlier iterations leave the size at
			// least i, so one add per step is enough.
			if(i >= mPageTemplate.mPhotoList.size()) {
				mPageTemplate.mPhotoList.add(null);
			}
			
			if(mPageTemplate.mPhotoList.get(i) != null) {
				// Product type 12 always uses the rectangle mask.
				if(mCurSticker.m_nProductType == 12) {
					mPageTemplate.mPhotoList.get(i).maskType = 0;
				}
				v.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i)); // 사진표시
				
				String categoryCode = "";
				
				if(mCurSticker.m_nProductType == 13) {
					categoryCode = mCurSticker.m_DesignList.get(0).category_code;
				} else {
					categoryCode = GlobalFunction.getStickerSize(mCurSticker.m_nProductType);
				}
				
				int dpi = 150;
				int LIMIT_REQUEST_IMAGE_WIDTH = GlobalFunction.getLimitWidthPX(dpi, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), categoryCode, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, categoryCode);
				int LIMIT_REQUEST_IMAGE_HEIGHT = GlobalFunction.getLimitHeightPX(dpi, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), categoryCode, mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height, categoryCode);
								
				int nOriginWidth = mPageTemplate.mPhotoList.get(i).m_Width;
				int nOriginHeight = mPageTemplate.mPhotoList.get(i).m_Height;
				
				// Shows the low-resolution warning when the photo is smaller than the 150 dpi
				// limit in either dimension.
				if(nOriginWidth < LIMIT_REQUEST_IMAGE_WIDTH || nOriginHeight < LIMIT_REQUEST_IMAGE_HEIGHT) {
					RelativeLayout ry2 = (RelativeLayout) fl.getChildAt(2);
					ry2.setVisibility(View.VISIBLE);					
				} else {
					RelativeLayout ry2 = (RelativeLayout) fl.getChildAt(2);
					ry2.setVisibility(View.GONE);					
				}
			} else {
				// An empty cell gets a grey background, the blank1 placeholder and isNoImage,
				// which the click handler checks.
				Drawable d = mContext.getResources().getDrawable(R.drawable.blank1);
				v.setBackgroundColor(0xffb5b5b5);
				v.setScaleType(ImageView.ScaleType.FIT_CENTER);
				v.setImageDrawable(d);
				
				v.isNoImage = true;
			}
			
			// Carries the selection over to the re-created cell with the same tag. This runs
			// before v.setTag(i), so the old cell's tag is compared.
			if(mSelImageCell != null) {
				if((Integer)mSelImageCell.getTag() == i) {
					mSelImageCell.editState = 0;
					mSelImageCell = v;
				}
			}
			
			// The tag is the index into mListImageFrame and mPhotoList that move and resize read
			// back.
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Every click records the selected cell, but only an empty cell opens the
					// photo picker with minimum pixel sizes.
					mPageTemplate.mSelImageCell = (Integer)v.getTag();
					
					if(((StickerImageCell)v).isNoImage) {
						mPageTemplate.mSelImageCell = (Integer)v.getTag();

						String categoryCode = "";
						
						if(mCurSticker.m_nProductType == 13) {
							categoryCode = mCurSticker.m_DesignList.get(0).category_code;
						} else {
							categoryCode = GlobalFunction.getStickerSize(mCurSticker.m_nProductType);
						}
						
						int dpi = 150;
						int LIMIT_REQUEST_IMAGE_WIDTH = GlobalFunction.getLimitWidthPX(dpi, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), categoryCode, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, categoryCode);
						int LIMIT_REQUEST_IMAGE_HEIGHT = GlobalFunction.getLimitHeightPX(dpi, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), categoryCode, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, categoryCode);
						
						PhotoImageContents.selectedThumbIds.clear();
						
						Intent i = new Intent(mContext, PortOnePhotoSelectActivity.class);
						if(mCurSticker.m_nProductType == 13) {
							i = new Intent(mContext, LandOnePhotoSelectActivity.class);
						}

						i.putExtra("ALLOW", true);
						i.putExtra("MIN_WIDTH", LIMIT_REQUEST_IMAGE_WIDTH);
						i.putExtra("MIN_HEIGHT", LIMIT_REQUEST_IMAGE_HEIGHT);

						if(mCurSticker.m_nProductType == 13) {
							getActivity().startActivityForResult(i, MagnetEditActivity.REQ_CODE_SEL_PHOTO);
						} else {
							getActivity().startActivityForResult(i, StickerEditActivity.REQ_CODE_SEL_PHOTO);
						}						
					}
				}
			});
		}
	}
	
	public void getContainerSize() {
		// The container is the whole page with zero insets, so ctnRight and ctnBottom equal the
		// page width and height.
		float mWidth = mPageTemplate.getPageWidth();
		float mHeight = mPageTemplate.getPageHeight();

		ctnLeft = 0 ;
		ctnTop = 0;
		ctnWidth = mWidth;
		ctnHeight = mHeight;
		ctnRight = mWidth + 0;
		ctnBottom = mHeight + 0;
	}

	public void showSelImage(StickerImageCell cell) {
		
		// Toggles the selection: with no selection the cell is selected, tapping the selected cell
		// deselects it, and tapping another cell moves the selection. Child 1 of the cell's parent
		// is the overlay that is shown or hidden.
		if(mSelImageCell == null) {
			mSelImageCell = cell;

			FrameLayout fl = (FrameLayout) cell.getParent();
			fl.getChildAt(1).setVisibility(View.VISIBLE);
			fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.VISIBLE);
			mSelImageCell.editState = 1;
		} else {
			FrameLayout fl2 = (FrameLayout) mSelImageCell.getParent();
			fl2.getChildAt(1).setVisibility(View.GONE);
			
			if(mSelImageCell.equals(cell)) {				
				mSelImageCell.editState = 0;
				mSelImageCell = null;
			} else {
				// reset old cell				
				mSelImageCell.editState = 0;
				
				// set new cell
				mSelImageCell = cell;
				fl2 = (FrameLayout) cell.getParent();
				fl2.getChildAt(1).setVisibility(View.VISIBLE);
				
				fl2 = (FrameLayout) mSelImageCell.getParent();
				fl2.getChildAt(1).setVisibility(View.VISIBLE);
				
				mSelImageCell.editState = 1;
			}
		}
	}

	public void selectImageCell(StickerImageCell cell) {
		// Unlike showSelImage, this always ends with the cell selected and editState 1, after
		// deselecting any previous cell.
		if(mSelImageCell != null) {
			FrameLayout fl2 = (FrameLayout) mSelImageCell.getParent();
			fl2.getChildAt(1).setVisibility(View.GONE);
			mSelImageCell.editState = 0;
		}
		
		mSelImageCell = cell;

		FrameLayout fl2 = (FrameLayout) mSelImageCell.getParent();
		fl2.getChildAt(1).setVisibility(View.VISIBLE);
		
		fl2 = (FrameLayout) mSelImageCell.getParent();
		fl2.getChildAt(1).setVisibility(View.VISIBLE);
		
		mSelImageCell.editState = 1;		
	}

}
