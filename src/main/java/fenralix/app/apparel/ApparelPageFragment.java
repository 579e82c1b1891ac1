/*
 * Shows and edits one page of an apparel design inside a ViewPager. Each redraw reads the page's
 * template from the activity's shared page list, fits the background image and the printable area
 * into the measured container, and turns every template element (icon, text or photo) into an
 * entity in the multitouch view. Gestures come back through moveTextNew, moveIcon and movePhoto,
 * which turn pixel deltas into page units with the shared scale field and then call invalidate.
 * invalidate recycles the page bitmaps and rebuilds everything from the template. It needs
 * measured views, so it re-posts itself every 100 ms through mhandler until the container has a
 * size.
 */
package fenralix.app.apparel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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
import fenralix.app.apparel.ApparelPageTemplate.IconFrame;
import fenralix.app.apparel.ApparelPageTemplate.ImageFrame;
import fenralix.app.apparel.ApparelPageTemplate.PageElement;
import fenralix.app.apparel.ApparelPageTemplate.TextFrame;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.drag.StickerDragController;
import fenralix.app.drag.StickerDragLayer;
import fenralix.app.drag.StickerImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.stick.MultiTouchEntity;
import fenralix.app.stick.PhotoSortrView;
import fenralix.app.stick.TextNewEditEntity;
import fenralix.app.stick.TextNewEditView;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.RecycleUtils;
import fenralix.app.utils.Utils;

/**
 * The host context must be an ApparelEditActivity, because selection, deletion and bottom-bar
 * changes all cast mContext to it and call its show/hide methods.
 */
public class ApparelPageFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; invalidate looks up captured_layout_parent from it on
	 * every pass.
	 */
	private RelativeLayout layout;
	
    /**
     * Supplied by the constructors and used for dialogs, intents, resources and the activity
     * casts.
     */
    Context mContext;
    private int pageNum;
    /**
     * Reassigned on every invalidate from the activity's static page list, so edits made through
     * it change the activity's shared data. It stays null until the first invalidate runs.
     */
    public ApparelPageTemplate mPageTemplate;
    /**
     * Same object as layout, exposed after onCreateView returns it.
     */
    public View mRecyclelayout;
    public FrameLayout mCapturedImageLayout;
    
    /**
     * Product whose size table gives the print and background geometry for this page; the type
     * code picks picker orientation and overlay images.
     */
    ApparelProductInfo mCurApparel;
    
    private ViewPager mPager;
    
    private RelativeLayout lyContainer;
    public ImageView imvResizeBorder;
    private RelativeLayout lyPageEffect;
    LinearLayout borderContainer;
    LinearLayout capturedLayoutBase;
    
    /**
     * Icon layers show iconBitmap and iconBitmap_low, which invalidate recreates at the
     * captured-area size; recycleView recycles them before each rebuild.
     */
    ImageView imvBg,imvIcon,imvIcon_low;
    Bitmap bgBitmap,iconBitmap,iconBitmap_low;
    Drawable bgDrawable;
    
    ImageView imvPageEffect;
    ImageView imvTrans;
    Bitmap mShadowBitmap = null;
    
    private StickerDragController mDragController;
    
    /**
     * Edit state kept across a rebuild: invalidate copies it into the selected cell and resets it
     * to 0.
     */
    int mEditState = 0; 
    /**
     * Currently selected sticker cell. The second child of its parent FrameLayout is its selection
     * overlay, shown or hidden together with editState 1 or 0.
     */
    public StickerImageCell mSelImageCell = null;

    private float OFFSET_COVERHEADER = 12.0f;
    
    /**
     * Each of these four public tables holds fifty resource ids, numbered 1 to 50 in the same
     * order.
     */
    public static final int[] IMAGECELL_IDS = {
        R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4, R.id.image_cell5,
        R.id.image_cell6, R.id.image_cell7, R.id.image_cell8, R.id.image_cell9, R.id.image_cell10,
        R.id.image_cell11, R.id.image_cell12, R.id.image_cell13, R.id.image_cell14, R.id.image_cell15,
        R.id.image_cell16, R.id.image_cell17, R.id.image_cell18, R.id.image_cell19, R.id.image_cell20,
        R.id.image_cell21, R.id.image_cell22, R.id.image_cell23, R.id.image_cell24, R.id.image_cell25,
        R.id.image_cell26, R.id.image_cell27, R.id.image_cell28, R.id.image_cell29, R.id.image_cell30,
        R.id.image_cell31, R.id.image_cell32, R.id.image_cell33, R.id.image_cell34, R.id.image_cell35,
        R.id.image_cell36, R.id.image_cell37, R.id.image_cell38, R.id.image_cell39, R.id.image_cell40,
        R.id.image_cell41, R.id.image_cell42, R.id.image_cell43, R.id.image_cell44, R.id.image_cell45,
        R.id.image_cell46, R.id.image_cell47, R.id.image_cell48, R.id.image_cell49, R.id.image_cell50
    };
	
    public static final int[] IMAGECELL_LEFT_IDS = {
        R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4, R.id.imgLeft5,
        R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8, R.id.imgLeft9, R.id.imgLeft10,
        R.id.imgLeft11, R.id.imgLeft12, R.id.imgLeft13, R.id.imgLeft14, R.id.imgLeft15,
        R.id.imgLeft16, R.id.imgLeft17, R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20,
        R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23, R.id.imgLeft24, R.id.imgLeft25,
        R.id.imgLeft26, R.id.imgLeft27, R.id.imgLeft28, R.id.imgLeft29, R.id.imgLeft30,
        R.id.imgLeft31, R.id.imgLeft32, R.id.imgLeft33, R.id.imgLeft34, R.id.imgLeft35,
        R.id.imgLeft36, R.id.imgLeft37, R.id.imgLeft38, R.id.imgLeft39, R.id.imgLeft40,
        R.id.imgLeft41, R.id.imgLeft42, R.id.imgLeft43, R.id.imgLeft44, R.id.imgLeft45,
        R.id.imgLeft46, R.id.imgLeft47, R.id.imgLeft48, R.id.imgLeft49, R.id.imgLeft50
    };
	
    public static final int[] IMAGECELL_TOP_IDS = {
        R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4, R.id.imgTop5,
        R.id.imgTop6, R.id.imgTop7, R.id.imgTop8, R.id.imgTop9, R.id.imgTop10,
        R.id.imgTop11, R.id.imgTop12, R.id.imgTop13, R.id.imgTop14, R.id.imgTop15,
        R.id.imgTop16, R.id.imgTop17, R.id.imgTop18, R.id.imgTop19, R.id.imgTop20,
        R.id.imgTop21, R.id.imgTop22, R.id.imgTop23, R.id.imgTop24, R.id.imgTop25,
        R.id.imgTop26, R.id.imgTop27, R.id.imgTop28, R.id.imgTop29, R.id.imgTop30,
        R.id.imgTop31, R.id.imgTop32, R.id.imgTop33, R.id.imgTop34, R.id.imgTop35,
        R.id.imgTop36, R.id.imgTop37, R.id.imgTop38, R.id.imgTop39, R.id.imgTop40,
        R.id.imgTop41, R.id.imgTop42, R.id.imgTop43, R.id.imgTop44, R.id.imgTop45,
        R.id.imgTop46, R.id.imgTop47, R.id.imgTop48, R.id.imgTop49, R.id.imgTop50
    };
	
    public static final int[] IMAGECELL_RIGHT_IDS = {
        R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4, R.id.layoutRight5,
        R.id.layoutRight6, R.id.layoutRight7, R.id.layoutRight8, R.id.layoutRight9, R.id.layoutRight10,
        R.id.layoutRight11, R.id.layoutRight12, R.id.layoutRight13, R.id.layoutRight14, R.id.layoutRight15,
        R.id.layoutRight16, R.id.layoutRight17, R.id.layoutRight18, R.id.layoutRight19, R.id.layoutRight20,
        R.id.layoutRight21, R.id.layoutRight22, R.id.layoutRight23, R.id.layoutRight24, R.id.layoutRight25,
        R.id.layoutRight26, R.id.layoutRight27, R.id.layoutRight28, R.id.layoutRight29, R.id.layoutRight30,
        R.id.layoutRight31, R.id.layoutRight32, R.id.layoutRight33, R.id.layoutRight34, R.id.layoutRight35,
        R.id.layoutRight36, R.id.layoutRight37, R.id.layoutRight38, R.id.layoutRight39, R.id.layoutRight40,
        R.id.layoutRight41, R.id.layoutRight42, R.id.layoutRight43, R.id.layoutRight44, R.id.layoutRight45,
        R.id.layoutRight46, R.id.layoutRight47, R.id.layoutRight48, R.id.layoutRight49, R.id.layoutRight50
    };

    /**
     * Multitouch view holding one entity per drawn element. setBackGroundImageNew clears and
     * refills its entity list, passing a running idx that selection and move callbacks then hand
     * back.
     */
    private TextNewEditView m_viewMulti;
    
    private PhotoSortrView m_viewIcons;

    RelativeLayout btnTextEdit;
    RelativeLayout btnTextDel;
    LinearLayout lyTextControlBar;
    
    /**
     * The framework re-creates fragments through this constructor, which sets none of context,
     * page number, product or pager.
     */
    public ApparelPageFragment(){
    	
    }
    
    /**
     * pageNum picks both the template from the activity's page list and the position entry of the
     * current size.
     */
    public ApparelPageFragment(Context context,int num,ApparelProductInfo curApparel,ViewPager viewpager){
        mContext = context;
        pageNum = num;
        mCurApparel = curApparel;
        mPager = viewpager;
    }
    
    /**
     * Stores the same four fields as the four-argument constructor.
     */
    public ApparelPageFragment(Context context, int num, ApparelProductInfo curApparel, ViewPager viewpager, SmarttokPreviewInfo effectWriteInfo) {
        super();

        mContext = context;
        pageNum = num;
        mCurApparel = curApparel;
        mPager = viewpager;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    LinearLayout captured_layout_base;
    
	/**
	 * Only inflates and binds views here; drawing waits for the delayed message below, because
	 * sizes are still zero before layout.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		layout = (RelativeLayout)inflater.inflate(R.layout.apparel_edit_page, container,false);
    	
    	imvBg = (ImageView)layout.findViewById(R.id.imvBg);
    	imvTrans = (ImageView)layout.findViewById(R.id.imvTrans);
    	imvPageEffect = (ImageView)layout.findViewById(R.id.imvPageEffect);
    	mCapturedImageLayout = (FrameLayout)layout.findViewById(R.id.captured_layout);
    	lyContainer = (RelativeLayout)layout.findViewById(R.id.lyContainer);
    	lyPageEffect = (RelativeLayout)layout.findViewById(R.id.lyPageEffect);
    	
    	imvIcon = (ImageView)layout.findViewById(R.id.imvIcon);
    	imvIcon_low = (ImageView)layout.findViewById(R.id.imvIcon_low);
    	
    	capturedLayoutBase = (LinearLayout)layout.findViewById(R.id.captured_layout_base);
    	m_viewMulti = (TextNewEditView)layout.findViewById(R.id.viewMultitouch);
    	lyTextControlBar = (LinearLayout)layout.findViewById(R.id.lyTextControlBar);
    	
    	borderContainer = (LinearLayout)layout.findViewById(R.id.borderContainer);
        captured_layout_base = (LinearLayout) layout.findViewById(R.id.captured_layout_base);
        imvResizeBorder = (ImageView)layout.findViewById(R.id.imvResizeBorder);
        
        btnTextEdit = (RelativeLayout)layout.findViewById(R.id.btnTextEdit);
        // Reopens the text editor for the currently selected element; does nothing while no
        // element is selected (-1).
        btnTextEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectTextidx != -1)
				{
					ApparelPageFragment.this.inputText(mSelectTextidx);
				}
			}
		});
        
        // First redraw is delayed 100 ms; mhandler keeps re-posting until lyPageEffect has been
        // measured.
        mhandler.sendEmptyMessageDelayed(0, 100);
        
        mRecyclelayout = layout;
        
		return layout;
    }
    
    /**
     * Asks for confirmation before removing the element at idx; the actual removal runs in the
     * dialog's dismiss listener, and only when the dialog's mIsDirty flag is set. A text or icon
     * frame is removed from the frame list alone; a photo frame also drops its entry from the
     * template's photo list and from the product's photo files for this page.
     */
    public void deleteText(int idx)
    {  
    	int sel = idx;
    	if(sel != -1)
    	{
			// idx is a position in mListPageFrame, the same index the entities carry.
			PageElement f = mPageTemplate.mListPageFrame.get(sel);
			if (f.pageType == PageElement.TYPE_TEXT_FRAME) {
				Confirm2Dlg dlg = new Confirm2Dlg(mContext, "글상자를 삭제하시겠습니까?", "삭제",
						"취소");
				dlg.show();
				// The listener is attached after show(); it fires whenever the dialog closes,
				// whichever button was used.
				dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (((Confirm2Dlg) dialog).mIsDirty) {
							// Bounds are checked again, since the list can change while the dialog
							// is open.
							if (mPageTemplate.mListPageFrame.size() > idx
									&& idx >= 0) {
								mPageTemplate.mListPageFrame.remove(idx);
								ApparelPageFragment.this.invalidate();
								
								((ApparelEditActivity)mContext).hideTextEditBottomView();
							}
						}
					}
				});
			}
			else if(f.pageType == PageElement.TYPE_ICON_FRAME)
	    	{
	    		final int finalId = sel;
	    		if(finalId >= 0)
	    		{
			        Confirm2Dlg dlg = new Confirm2Dlg(mContext, "아이콘 삭제하시겠습니까?",
							"삭제", "취소");
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (((Confirm2Dlg) dialog).mIsDirty) {
								if (mPageTemplate.mListPageFrame.size() > finalId
										&& finalId >= 0) {
									mPageTemplate.mListPageFrame.remove(finalId);
									ApparelPageFragment.this.invalidate();
									
									((ApparelEditActivity)mContext).hideTextEditBottomView();
								}
							}
						}
					});
	    		}
	    	}
			else if(f.pageType == PageElement.TYPE_PHOTO_FRAME)
	    	{
	    		// Photos are matched to photo-list entries by ordinal: the n-th photo frame in the
	    		// frame list owns mPhotoList entry n.
	    		ImageFrame imageFrame = (ImageFrame) f;
	    		int photoSel = -1;
	    		int nFrameIdx = -1; //mPageTemplate.mListPageFrame배열에서의 인덱스
	            for (int i = 0; i < mPageTemplate.mListPageFrame.size(); i++) {
	            	PageElement element = mPageTemplate.mListPageFrame.get(i);
	            	// nFrameIdx counts every element, so at the break it equals the matching
	            	// frame's list index. For example, with [text, photoA, icon, photoB] and
	            	// photoB chosen, the loop ends with nFrameIdx 3 and photoSel 1.
	            	nFrameIdx ++;
	            	if (element.pageType == PageElement.TYPE_PHOTO_FRAME) 
	            	{
	            		photoSel++;
	            		// Frames are matched with equals against the frame fetched at idx.
	            		if(element.equals(imageFrame))
	            		{
	            			mPageTemplate.mSelImageCell = photoSel;
	            			break;
	            		}
	            	}
	            }
	    		// photoSel stays -1 only when the page has no photo frame.
	    		if(photoSel >= 0)
	    		{
			    	Confirm2Dlg dlg = new Confirm2Dlg(mContext, "사진을 삭제하시겠습니까?",
							"삭제", "취소");
			    	dlg.show();
			    	// Both indices are captured as finals so the listener removes the exact frame
			    	// and photo that were chosen when the dialog opened.
			    	final int finalId = nFrameIdx;
			    	final int photoFid = photoSel;
			    	dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (((Confirm2Dlg) dialog).mIsDirty) {
								if (mPageTemplate.mListPageFrame.size() > finalId
										&& finalId >= 0) {
									mPageTemplate.mListPageFrame.remove(finalId);
									ApparelPageFragment.this.invalidate();
									
									// The photo entry is dropped only when the frame removal above
									// happened, keeping the frame ordinal and photo ordinal
									// aligned.
									if (mPageTemplate.mPhotoList.size() > photoFid
											&& photoFid >= 0) {
										mPageTemplate.mPhotoList.remove(photoFid);
										
										// The product keeps one photo-file list per page, indexed
										// by pageNum, in the same ordinal order as mPhotoList.
										if (mCurApparel.m_lstPhotoFiles.get(pageNum).size() > photoFid && photoFid >= 0)
										{
											mCurApparel.m_lstPhotoFiles.get(pageNum).remove(photoFid);
										}
									}
								}
							}
						}
					});
	    		}
	    	}
    	}
    }
    
    /**
     * Same path as inputText, for callers that name the action as editing.
     */
    public void editText(int idx)
    {  
    	inputText(idx);
    }
    
    /**
     * Returns true when the element at idx is a text frame with null or zero-length text, and
     * false for non-text elements. On the first empty result since inputFlag was last true, it
     * also opens the text editor for that frame.
     */
    public boolean isEmptyText(int idx)
    {
    	int sel = idx;
    	// idx must already be a valid list index here, because get runs before the size check
    	// below.
    	if (mPageTemplate.mListPageFrame.get(idx).pageType != PageElement.TYPE_TEXT_FRAME)
        	return false;

        if (sel >= mPageTemplate.mListPageFrame.size())     return false;
        
        if(   ((TextFrame) mPageTemplate.mListPageFrame.get(sel)).text != null 
        	&& ((TextFrame) mPageTemplate.mListPageFrame.get(sel)).text.length() >= 1)
        {
			return false;
		}
		else
		{
			Log.w("isEmptyText", "" + idx);
			// inputFlag is static, so once one fragment has opened the editor automatically, no
			// fragment does so again until something sets the flag back to true.
			if(inputFlag)
			{
				inputFlag = false;
				inputText(sel);
			}
			
			return true;
		}
    }

    /**
     * Shared by every instance of this fragment; it lets isEmptyText open the editor automatically
     * at most once per reset.
     */
    public static boolean inputFlag = true;
    
	/**
	 * Starts a fake drag on the pager before launching the editor.
	 */
	public void inputText(int idx){
		mPager.beginFakeDrag();
		InputTextFont(idx);
    }
    
    
    /**
     * Opens the text input activity for the text frame at idx, passing its current text, font,
     * size, alignment, colour and width as extras. idx goes along too, so the result can be
     * matched back to the frame.
     */
    public void InputTextFont(int idx) {
    	int textKind = ((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mTextKind;
    	// Text frames of kind 12 are never edited.
    	if(textKind == 12) return;
    	
        Intent intent = new Intent(mContext, InputTextLandActivity.class);
        
        // Frame id and text type choose the editor mode: the seneca box is a title with Enter
        // disabled, the writer box is a maker field, type 14 sends isPhone and type 13 sends
        // isAddress; every other case allows Enter.
        if ("book_textbox_seneca".equals(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).id)) {
            intent.putExtra("isTitle", true);
            intent.putExtra("enter", false);
        } else if ("book_textbox_writer".equals(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).id)){
            intent.putExtra("isMaker", true);
            intent.putExtra("enter", true);
        }
        else if(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mTextType == 14) {
            intent.putExtra("isPhone", true);
            intent.putExtra("enter", true);
        }
        else if(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mTextType == 13) {
            intent.putExtra("isAddress", true);
            intent.putExtra("enter", true);
        }else {
            intent.putExtra("enter", true);
        }
        
        intent.putExtra("isWidth", true);
        intent.putExtra("width", ((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mTextWidth);
        
        intent.putExtra("idx", idx);
        
        String strText = ((TextFrame) mPageTemplate.mListPageFrame.get(idx)).text;
        // Carriage returns become newlines so the editor sees line breaks; a null text is sent as
        // an empty string.
        intent.putExtra("strText", strText == null ? "" : strText.replaceAll("\\r","\n"));
        
        intent.putExtra("strFont", ((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mFontName);
        intent.putExtra("fontSize", ((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mFontSize);
        
        // Alignment is encoded as 0 for CENTER, 1 for LEFT, and 2 for anything else.
        if(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mTextAlign == Align.CENTER)
        {
        	intent.putExtra("textAlign", 0);
        }
        else if(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).mTextAlign == Align.LEFT)
        {
        	intent.putExtra("textAlign", 1);
        }
        else
        {
        	intent.putExtra("textAlign", 2);
        }
        
        // The three stored colour channels are packed into one opaque ARGB int.
        intent.putExtra("fontColor", Color.rgb(((TextFrame) mPageTemplate.mListPageFrame.get(idx)).colorR, 
        		((TextFrame) mPageTemplate.mListPageFrame.get(idx)).colorG, 
        		((TextFrame) mPageTemplate.mListPageFrame.get(idx)).colorB));
        
        // Started from the host activity, so the result arrives in the activity's onActivityResult
        // under REQ_CODE_INPUT_TEXT, not in this fragment.
        getActivity().startActivityForResult(intent, ApparelEditActivity.REQ_CODE_INPUT_TEXT);
    }
    
    /**
     * The dotted background on the captured-layout base marks that an element is selected;
     * hideEditBorder swaps it for a transparent one.
     */
    public void showEditBorder()
    {
    	captured_layout_base.setBackgroundResource(R.drawable.dotted_border);
    }
    public void hideEditBorder()
    {
    	captured_layout_base.setBackgroundResource(R.drawable.transparent_back);
    }
    
    /**
     * Index in mListPageFrame (and of its entity) of the selected element, or -1 when nothing is
     * selected.
     */
    public int mSelectTextidx = -1;
     
    /**
     * Selects the element at idx and shows the bottom bar for its type. Choosing an empty photo
     * slot also opens a one-photo picker whose minimum pixel size is derived from the print size
     * and the frame size.
     */
    public void selectObject(int idx)
    {
        mSelectTextidx = idx;

        // Clears the template's photo selection first; only the photo branch below sets it again.
        mPageTemplate.mSelImageCell = -1;
        showEditBorder();
        
		// An idx at or past the list end still records the index and shows the border, but changes
		// no bottom bar.
		if (mSelectTextidx < mPageTemplate.mListPageFrame.size())
    	{
			PageElement f = mPageTemplate.mListPageFrame.get(mSelectTextidx);
	        if (f.pageType == PageElement.TYPE_TEXT_FRAME) 
	        {
	        	// Text kind 12 skips the sticker-cell deselection below but still shows the text
	        	// bottom bar.
	        	if(((TextFrame)f).mTextKind != 12)
				{
		            mPageTemplate.getPageWidth();
		            mPageTemplate.getPageHeight();
		            
		            // Selecting a text frame drops any sticker-cell selection, hiding its overlay
		            // and the resize border.
		            if(mSelImageCell != null){
		                ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
		                mSelImageCell.editState = 0;
		                mSelImageCell = null;
		                if(imvResizeBorder != null){
		                    imvResizeBorder.setVisibility(View.GONE);
		                }
		            }
				}
	            ((ApparelEditActivity)mContext).showTextEditBottomView();
	            
	        } 
	        else if(f.pageType == PageElement.TYPE_ICON_FRAME) 
	        {
	        	((ApparelEditActivity)mContext).showIconEditBottomView();
	        } 
	        else if (f.pageType == PageElement.TYPE_PHOTO_FRAME) //이미지 선택
	        {
	        	// sel becomes this frame's ordinal among photo frames, which is its index into
	        	// mPhotoList.
	        	ImageFrame imageFrame = (ImageFrame)f;
	        	int sel = -1; //이미지 배열에서의 인덱스
	            for (int i = 0; i < mPageTemplate.mListPageFrame.size(); i++) {
	            	f = mPageTemplate.mListPageFrame.get(i);
	                if (f.pageType == PageElement.TYPE_PHOTO_FRAME) 
	                {
	                	sel++;
	                	if(f.equals(imageFrame))
	                	{
	                		mPageTemplate.mSelImageCell = sel;
	                		break;
	                	}
	                }
	            }

	        	try
	        	{
	        		// The picker opens only for a slot whose mPhotoList entry is null; a filled
	        		// slot is only selected.
	        		if(sel != -1 && mPageTemplate.mPhotoList.get(sel) == null)
	        		{
						ApparelInfo.ApparelPosInfo currentPos = getCurrentPosInfo(pageNum);
						float mWidth = currentPos.printWidth;
						float mHeight = currentPos.printHeight;
						// The print width and height are multiplied by 0.03937008 and formatted as
						// a "WxH" string, which the two limit helpers take as both size arguments.
						float w2 = mWidth * 0.03937008f;
						float h2 = mHeight * 0.03937008f;
						String szSelType2 = String.format("%fx%f", w2, h2);

						// The limit helpers get 150, the page size, the size string and the frame
						// size, and return the smallest photo width and height the picker will
						// accept.
						int nMinWidth = GlobalFunction.getLimitWidthPX(150,
								mPageTemplate.getPageWidth(),
								mPageTemplate.getPageHeight(),
								szSelType2, 
								imageFrame.width,
								imageFrame.height,
								szSelType2);
						int nMinHeight = GlobalFunction.getLimitHeightPX(150,
								mPageTemplate.getPageWidth(),
								mPageTemplate.getPageHeight(),
								szSelType2, 
								imageFrame.width,
								imageFrame.height,
								szSelType2);

						// Clears the shared thumbnail selection so the picker starts with nothing
						// chosen.
						PhotoImageContents.selectedThumbIds.clear();

						Intent intent = new Intent(mContext, PortOnePhotoSelectActivity.class);
						// Product type 13 uses the landscape picker; every other type uses the
						// portrait one.
						if (mCurApparel.m_nProductType == 13)
							intent = new Intent(mContext, LandOnePhotoSelectActivity.class);
						intent.putExtra("ALLOW", true);
						intent.putExtra("MIN_WIDTH", nMinWidth);
						intent.putExtra("MIN_HEIGHT", nMinHeight);
	                    
	                    // The result goes to the host activity under REQ_CODE_SEL_PHOTO.
	                    getActivity().startActivityForResult(intent, ApparelEditActivity.REQ_CODE_SEL_PHOTO);
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	                                   
                ((ApparelEditActivity)mContext).hideTextEditBottomView();
	        } 
    	}	    
	}
    
    /**
     * Applies a drag to the text frame at entity_idx: the pixel deltas and the new pixel height
     * are divided by scale into page units, and the frame is then clamped to stay 8 page units
     * inside the page. captedWidth is not used.
     */
    public void moveTextNew(float deltaX, float deltaY, float captedWidth, float captedHeight, float angle, int entity_idx)
    {
        TextFrame frame = (TextFrame)mPageTemplate.mListPageFrame.get(entity_idx);
        if(frame == null)  {
            return;
        }

        float pageWidth = ctnWidth;
        float pageHeight = ctnHeight;
        
        frame.mTextAngle = angle;
    	// Only the height follows the gesture; the width is left to setBackGroundImageNew, which
    	// sizes it from the rendered text.
    	frame.height = captedHeight / scale;

        frame.x += deltaX / scale;
        frame.y += deltaY / scale;
        
        // Clamps left and top first, then right and bottom. With page width 800, frame width 200
        // and x 650, 650 + 200 > 792, so x becomes 592.
        if(frame.x < 8.0f){
        	frame.x = 8.0f;
        }
        
        if(frame.y < 8.0f)
        {
        	frame.y = 8.0f;
        }
        
        if(frame.x + frame.width > pageWidth - 8.0f)
        {
        	frame.x = pageWidth - 8.0f - frame.width;
        }

        if(frame.y + frame.height > pageHeight - 8.0f)
        {
        	frame.y = pageHeight - 8.0f - frame.height;
        }
        
        invalidate();
	}
    
    /**
     * Moves the element at idx to the end of the frame list and its entity to the end of the
     * entity list. It then renumbers every entity's idx to its new position, selects the moved
     * entity, and redraws.
     */
    public void toFrontIcon(int idx)
    {
    	if(idx < mPageTemplate.mListPageFrame.size())
    	{
	    	PageElement f = mPageTemplate.mListPageFrame.get(idx);
	    	mPageTemplate.mListPageFrame.remove(idx);
	    	mPageTemplate.mListPageFrame.add(f);

	    	MultiTouchEntity mEntity = m_viewMulti.m_vtImageEntities.get(idx);
	    	m_viewMulti.m_vtImageEntities.remove(idx);
			m_viewMulti.m_vtImageEntities.add(mEntity);
			
			// Entity idx values must equal their positions, because selection and move callbacks
			// use them as frame-list indices.
			for(int i = 0; i < m_viewMulti.m_vtImageEntities.size(); i++)
			{
				TextNewEditEntity entity = (TextNewEditEntity) m_viewMulti.m_vtImageEntities.get(i);
				entity.idx = i;
			}
			m_viewMulti.m_entitySelected = (TextNewEditEntity) mEntity;
			m_viewMulti.m_entitySelected.idx = m_viewMulti.m_vtImageEntities.size() -1;
			selectObject(m_viewMulti.m_entitySelected.idx);
    	}
		
		invalidate();
    }
    
    /**
     * Moves the element at idx to the front of the frame list and selects index 0. The entity list
     * is left alone here; the invalidate that follows rebuilds it in the new order.
     */
    public void toBackIcon(int idx)
    {
    	if(idx < mPageTemplate.mListPageFrame.size())
    	{
	    	PageElement f = mPageTemplate.mListPageFrame.get(idx);
	    	mPageTemplate.mListPageFrame.remove(idx);
	    	mPageTemplate.mListPageFrame.add(0,f);
	    	selectObject(0);
    	}
		
		invalidate();
    }
    
    /**
     * Toggles horizontal flipping in the icon's flip string while keeping any rotate180 part. ""
     * becomes "flipx", "rotate180" becomes "rotate180flipx", and removing "flipx" turns
     * "rotate180flipx" into "rotate180". The frame must be an IconFrame with a non-null flip.
     */
    public void flipXIcon(int entity_idx)
    {
        entity_idx += 0;
    	
    	IconFrame frame = (IconFrame)mPageTemplate.mListPageFrame.get(entity_idx);
    	
        if (frame.flip.contains("flipx")) {
            frame.flip = frame.flip.replaceAll("flipx", "");
        } 
        else 
        {
            if (frame.flip.contains("rotate180")) {
                frame.flip = "rotate180flipx";
            } else {
                frame.flip = "flipx";
            }
        }

        // Removing and re-inserting at the same index leaves the order unchanged; invalidate then
        // redraws the icon from the new flip string.
        mPageTemplate.mListPageFrame.remove(entity_idx);
        mPageTemplate.mListPageFrame.add(entity_idx, frame);
        invalidate(); 
        
        selectObject(entity_idx - 0);
    }
    
    /**
     * Mirror of flipXIcon for rotate180: "" becomes "rotate180", "flipx" becomes "rotate180flipx",
     * and removing "rotate180" from "rotate180flipx" leaves "flipx".
     */
    public void rotate180Icon(int entity_idx)
    {
        entity_idx += 0;
    	
    	IconFrame frame = (IconFrame)mPageTemplate.mListPageFrame.get(entity_idx);
    	
        if (frame.flip.contains("rotate180")) {
            frame.flip = frame.flip.replaceAll("rotate180", "");
        } 
        else 
        {
            if (frame.flip.contains("flipx")) {
                frame.flip = "rotate180flipx";
            } else {
                frame.flip = "rotate180";
            }
        }

        mPageTemplate.mListPageFrame.remove(entity_idx);
        mPageTemplate.mListPageFrame.add(entity_idx,frame);
        invalidate(); 
        
        selectObject(entity_idx - 0);
    }
    
    /**
     * Applies a move, resize and rotate gesture to an icon frame; pixel values are divided by
     * scale into page units.
     */
    public void moveIcon(float deltaX, float deltaY, float captedWidth, float captedHeight, float angle, int entity_idx)
    {
        IconFrame frame = (IconFrame)mPageTemplate.mListPageFrame.get(entity_idx + 0);
        if(frame == null)  {
            return;
        }
        // The position is shifted by half the size change so the resize keeps the centre fixed.
        // With scale 2, width 100 at x 50 and a gesture width of 240, the new width is 120, dx is
        // 20 and x becomes 40, so the centre stays at 100 before deltaX is added.
        float dx = captedWidth / scale - frame.width;
        float dy = captedHeight / scale - frame.height;

        frame.x = frame.x - dx / 2.0f;
        frame.y = frame.y - dy / 2.0f;
        
        frame.width = captedWidth / scale;
        frame.height = captedHeight / scale;

        frame.x += deltaX / scale;
        frame.y += deltaY / scale;
        
        frame.angle = angle;
        invalidate();
    }
    
    /**
     * Same centre-preserving move, resize and rotate as moveIcon, applied to a photo frame.
     */
    public void movePhoto(float deltaX, float deltaY, float captedWidth, float captedHeight, float angle, int entity_idx)
    {
        ImageFrame frame = (ImageFrame)mPageTemplate.mListPageFrame.get(entity_idx);
        if(frame == null)  {
            return;
        }
        float dx = captedWidth / scale - frame.width;
        float dy = captedHeight / scale - frame.height;

        frame.x = frame.x - dx / 2.0f;
        frame.y = frame.y - dy / 2.0f;
        
        frame.width = captedWidth / scale;
        frame.height = captedHeight / scale;
        
        frame.x += deltaX / scale;
        frame.y += deltaY / scale;

        frame.angle = angle;
        invalidate();
    }

    /**
     * Pixels per page unit: page coordinates multiplied by scale give view pixels. invalidate
     * recomputes it, and every move method divides by it.
     */
    float scale = 1.0f;
    
    /**
     * Clears both the element selection and the template's photo selection, then hides the text
     * bar.
     */
    public void deselectText() {
        mSelectTextidx = -1;
        mPageTemplate.mSelImageCell = -1;
    	((ApparelEditActivity)mContext).hideTextEditBottomView();
    }
    
    /**
     * Records idx as the selection without the deselect and photo handling of selectObject.
     */
    public void selectIcon(int idx)  {
        mSelectTextidx = idx;
    	((ApparelEditActivity)mContext).showIconEditBottomView();
    }
    
    /**
     * Size in pixels of the printable page area, computed in invalidate from the page size and
     * scale; it bounds the captured layout and sizes the background bitmap.
     */
    float mOrgWidth = 0;
    float mOrgHeight = 0;
    
    /**
     * Page-area rectangle in page units, set by getContainerSize to (0, 0) and the template's page
     * width and height.
     */
    float ctnLeft = 0;
    float ctnTop = 0;
    float ctnRight = 0;
    float ctnBottom = 0;
    float ctnWidth = 0;
    float ctnHeight = 0;
    
    /**
     * Offsets in page units added to every text frame's position when it is drawn.
     */
    float deltaX = 0;
    float deltaY = 0;

    /**
     * Recycles the bitmap behind an ImageView's drawable when that drawable is a BitmapDrawable;
     * the view must be cleared afterwards so it never draws a recycled bitmap.
     */
    private static void recycleBitmap(ImageView iv) {
        Drawable d = iv.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            if(b != null) b.recycle();
        }
    }
    
    /**
     * Frees every bitmap the page owns: background, page effect, the shadow bitmap and both icon
     * layers. invalidate calls it before each rebuild, so the bitmaps from the previous pass are
     * released before new ones are made.
     */
    public void recycleView() {
        RecycleUtils.recursiveRecycle(imvBg);
        recycleBitmap(imvBg);
        if(bgDrawable != null){
            if(((BitmapDrawable)bgDrawable).getBitmap() != null) 
            {
                ((BitmapDrawable)bgDrawable).getBitmap().recycle();
            }
            bgDrawable.setCallback(null);
            if(bgBitmap != null) {
                bgBitmap.recycle();
                bgBitmap = null;
            }
        }
        // Each view is detached from its image after recycling, so a later draw does not touch
        // freed memory.
        imvBg.setImageBitmap(null);
        RecycleUtils.recursiveRecycle(imvPageEffect);
        recycleBitmap(imvPageEffect);
        imvPageEffect.setImageBitmap(null);
        if(mShadowBitmap != null)
        {
        	mShadowBitmap.recycle();
        }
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
        
        // Asks for collection right after the large bitmaps are released.
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    /**
     * Resets the cached container size so the next view measures lyPageEffect again instead of
     * reusing the old size.
     */
    @Override
    public void onDestroyView()
    {
    	recycleView();

        containerWidth = 0.0f;
        containerHeight = 0.0f;

    	super.onDestroyView();
    }
    
    /**
     * Every message redraws the page; invalidate re-posts message 0 whenever the views are still
     * unmeasured, so this retries every 100 ms until layout is done.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    
    /**
     * Measured size of the page-effect container, cached once both are non-zero. The fitted
     * branches in invalidate overwrite one side with the fitted value.
     */
    float containerWidth = 0.0f, containerHeight = 0.0f;

    /**
     * Rebuilds the page. It recycles the old bitmaps, takes this page's template, fits the
     * background and print area into the container, sizes the captured layout to the page aspect,
     * then draws the background, the entities and the cut-line images.
     */
    public void invalidate(){
        recycleView();

        // Nothing is drawn until the activity's page list exists and has at least one page.
        if(ApparelEditActivity.mPageListTemplate == null) return;
        else if(ApparelEditActivity.mPageListTemplate.size() < 1) return;
        
        // A page number past the end is clamped to the last page, for example after pages were
        // removed.
        if (pageNum >= ApparelEditActivity.mPageListTemplate.size()) {
			pageNum = ApparelEditActivity.mPageListTemplate.size() - 1;
		}
        mPageTemplate = ApparelEditActivity.mPageListTemplate.get(pageNum);
        
        View captured_layout_parent = (View) layout.findViewById(R.id.captured_layout_parent);
        
        // Sets ctnWidth and ctnHeight to the page size in page units.
        getContainerSize();

        // The container is measured only when no size is cached yet; after onDestroyView both are
        // 0 again.
        if(containerHeight == 0.0f && containerWidth == 0.0f) {
            containerWidth = lyPageEffect.getWidth();
            containerHeight = lyPageEffect.getHeight();
        }

        if(containerWidth > 0)
        {
            RelativeLayout.LayoutParams lyContainerParam = (RelativeLayout.LayoutParams)lyContainer.getLayoutParams();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lyPageEffect.getLayoutParams();

            ApparelInfo.ApparelPosInfo currentPos = getCurrentPosInfo(pageNum);

            // Aspect of the background image versus the container decides which side fills.
            // Container 1000x1500 with background 2000x2500 gives 1.5 >= 1.25, so the width fills:
            // 1000x1250 with scale 0.5.
            float ratio = (float) currentPos.backHeight / currentPos.backWidth;
            float ratio2 = containerHeight / containerWidth;
            // Width-bound fit: the print-area margins and size use background pixels times scale,
            // and containerHeight is replaced by the fitted height, so later passes take the same
            // branch.
            if(ratio2 >= ratio){
                float imageW = containerWidth;
                float imageH = containerWidth * ratio;
                params.width = (int)imageW;
                params.height = (int)imageH;
                containerHeight = params.height;

                float ratio3 = currentPos.printWidth / currentPos.backWidth;
                scale = containerWidth / (float)(currentPos.backWidth);
                lyContainerParam.width = (int)(currentPos.printWidth * scale);
                lyContainerParam.height = (int)(currentPos.printHeight * scale);
                lyContainerParam.leftMargin = (int)((currentPos.printXPos + currentPos.editXPos) * scale);
                lyContainerParam.topMargin = (int)((currentPos.printYPos + currentPos.editYPos) * scale);

                // scale is then switched from background units to page units. With printWidth
                // 1000, backWidth 2000 and a page width of 800, ratio3 is 0.5 and scale becomes
                // 1000 x 0.5 / 800 = 0.625, so the page maps onto the 500-pixel print area.
                scale = containerWidth * ratio3 / ctnWidth;
            }
            else {
                // Height-bound fit, the mirror of the branch above: containerWidth becomes the
                // fitted width, and scale maps page height onto the print height.
                float imageW = containerHeight / ratio;
                float imageH = containerHeight;
                params.width = (int)imageW;
                params.height = (int)imageH;
                containerWidth = params.width;

                float ratio4 = currentPos.printHeight / currentPos.backHeight;
                scale = containerHeight / (float)(currentPos.backHeight);
                lyContainerParam.width = (int)(currentPos.printWidth * scale);
                lyContainerParam.height = (int)(currentPos.printHeight * scale);
                lyContainerParam.leftMargin = (int)((currentPos.printXPos + currentPos.editXPos) * scale);
                lyContainerParam.topMargin = (int)((currentPos.printYPos + currentPos.editYPos) * scale);

                scale = containerHeight * ratio4 / ctnHeight;
            }

            
            lyContainer.setLayoutParams(lyContainerParam);
            lyPageEffect.setLayoutParams(params);

            // Page size in pixels; it is zero until the template reports a size, and then the
            // redraw is retried.
            mOrgWidth = ctnWidth * scale;
            mOrgHeight = ctnHeight * scale;
            
            if(mOrgWidth > 0)
            {
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) captured_layout_parent.getLayoutParams();

                currentPos = getCurrentPosInfo(pageNum);
                // The captured layout takes the page's own aspect inside mOrgWidth x mOrgHeight.
                // For a 500x625 area and an 800x1000 page, both ratios are 1.25, giving 500x625.
                float ratio5 = (float)mPageTemplate.getPageHeight() / (float)mPageTemplate.getPageWidth();
                float ratio6 = mOrgHeight / mOrgWidth;

                if(ratio6 >= ratio5){
                    params2.width = (int) mOrgWidth;
                    params2.height = (int) (mOrgWidth * ratio5);
                }
                else {
                    params2.height = (int) mOrgHeight;
                    params2.width = (int) (mOrgHeight / ratio5);
                }
                
                captured_layout_parent.setLayoutParams(params2);
                
                // Both icon layers are recreated at the captured-layout size on every pass;
                // recycleView frees the previous pair.
                iconBitmap = Bitmap.createBitmap(params2.width, params2.height, Bitmap.Config.ARGB_8888);
                iconBitmap_low = Bitmap.createBitmap(params2.width, params2.height, Bitmap.Config.ARGB_8888);
                
                // Order matters: the background and entities need scale and the new bitmaps, and
                // the cut-line images need the fitted container size.
                setBackGroundImageNew();
                
                initFontDrag();
                
                setCutLineImage();
                
                // Carries a pending edit state over to the selected sticker cell, then clears it.
                if(mSelImageCell != null) {
                	mSelImageCell.editState = mEditState;
					mEditState = 0;
                }
            }
            else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
        else {
            mhandler.sendEmptyMessageDelayed(0, 100);
        }

    }
    
    /**
     * Redraws with a new product object. Unlike invalidate(), it fits by the container's own
     * aspect, takes the page size from the measured captured_layout_parent, leaves scale relative
     * to the background image, does not re-attach the pager to the text view, and skips cut lines
     * for product type 13.
     */
    public void invalidate(ApparelProductInfo curApparel){
    	
    	mCurApparel = curApparel;
        recycleView();
        
        if(ApparelEditActivity.mPageListTemplate == null) return;
        else if(ApparelEditActivity.mPageListTemplate.size() < 1) return;
        
        if (pageNum >= ApparelEditActivity.mPageListTemplate.size()) {
			pageNum = ApparelEditActivity.mPageListTemplate.size() - 1;
		}
        mPageTemplate = ApparelEditActivity.mPageListTemplate.get(pageNum);
        
        View captured_layout_parent = (View) layout.findViewById(R.id.captured_layout_parent);
        
        getContainerSize();

        if(containerHeight == 0.0f && containerWidth == 0.0f) {
            containerWidth = lyPageEffect.getWidth();
            containerHeight = lyPageEffect.getHeight();
        }

        if(containerWidth > 0)
        {
            RelativeLayout.LayoutParams lyContainerParam = (RelativeLayout.LayoutParams)lyContainer.getLayoutParams();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lyPageEffect.getLayoutParams();

            ApparelInfo.ApparelPosInfo currentPos = getCurrentPosInfo(pageNum);

            float ratio2 = containerHeight / containerWidth;
            // ratio2 is the container's own aspect, so in either branch the effect layout gets the
            // container size itself; only the scale basis (background width or height) differs.
            if(ratio2 >= 1.0f){
                float imageW = containerWidth;
                float imageH = containerWidth * ratio2;
                params.width = (int)imageW;
                params.height = (int)imageH;

                scale = containerWidth / (float)(currentPos.backWidth);
                lyContainerParam.width = (int)(currentPos.printWidth * scale);
                lyContainerParam.height = (int)(currentPos.printHeight * scale);
                lyContainerParam.leftMargin = (int)((currentPos.printXPos + currentPos.editXPos) * scale);
                lyContainerParam.topMargin = (int)((currentPos.printYPos + currentPos.editYPos) * scale);
            }
            else {
                float imageW = containerHeight / ratio2;
                float imageH = containerHeight;
                params.width = (int)imageW;
                params.height = (int)imageH;
                scale = containerHeight / (float)(currentPos.backHeight);
                lyContainerParam.width = (int)(currentPos.printWidth * scale);
                lyContainerParam.height = (int)(currentPos.printHeight * scale);
                lyContainerParam.leftMargin = (int)((currentPos.printXPos + currentPos.editXPos) * scale);
                lyContainerParam.topMargin = (int)((currentPos.printYPos + currentPos.editYPos) * scale);
            }

            lyContainer.setLayoutParams(lyContainerParam);
            lyPageEffect.setLayoutParams(params);

            // ctnLeft is 0 and ctnRight equals ctnWidth, so both margin terms are zero and the
            // measured width and height are used unchanged.
            mOrgWidth = captured_layout_parent.getWidth() - ctnLeft * scale - (ctnWidth - ctnRight) * scale;
            mOrgHeight = captured_layout_parent.getHeight() - ctnTop * scale - (ctnHeight - ctnBottom) * scale;
            
            if(mOrgWidth > 0)
            {
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) captured_layout_parent.getLayoutParams();

                float ratio5 = (float)mPageTemplate.getPageHeight() / (float)mPageTemplate.getPageWidth();
                float ratio6 = mOrgHeight / mOrgWidth;

                // With ratio6 on both sides, params2 keeps the measured aspect rather than the
                // page aspect.
                if(ratio6 >= ratio5){
                    params2.width = (int) mOrgWidth;
                    params2.height = (int) (mOrgWidth * ratio6);
                }
                else {
                    params2.height = (int) mOrgHeight;
                    params2.width = (int) (mOrgHeight / ratio6);
                }
                
                captured_layout_parent.setLayoutParams(params2);

                iconBitmap = Bitmap.createBitmap(params2.width, params2.height, Bitmap.Config.ARGB_8888);
                iconBitmap_low = Bitmap.createBitmap(params2.width, params2.height, Bitmap.Config.ARGB_8888);
                
                setBackGroundImageNew();
                
                if(mCurApparel.m_nProductType != 13)
                	setCutLineImage();
                
                if(mSelImageCell != null) {
                    mSelImageCell.editState = mEditState;
					mEditState = 0;
                }
            }
            else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
        else {
            mhandler.sendEmptyMessageDelayed(0, 100);
        }
    }
    
    /**
     * Returns the position entry at index num for the size whose code equals the product's
     * book_size, or null when no size matches. num must be within that size's entries.
     */
    public ApparelInfo.ApparelPosInfo getCurrentPosInfo(int num) {
        for (ApparelInfo.ApparelSizeInfo info : mCurApparel.apparelInfo.sizeInfos) {
            if (info.sizeCode.equals(mCurApparel.apparelInfo.book_size)) {
                return info.infos.get(num);
            }
        }
        return null;
    }
    
    /**
     * Sets the page-area rectangle to the template's full page, from (0, 0) to (width, height) in
     * page units.
     */
    public void getContainerSize() {
        float w = mPageTemplate.getPageWidth();
        float h = mPageTemplate.getPageHeight();

        getCurrentPosInfo(pageNum);

        ctnLeft = 0;
        ctnTop = 0;
        ctnWidth = w;
        ctnHeight = h;

        ctnRight = ctnLeft + ctnWidth;
        ctnBottom = ctnTop + ctnHeight;
    }
    
    /**
     * Removes children of the captured layout whose id is drag_layer.
     */
    private void resetLayout() {
        int cnt = mCapturedImageLayout.getChildCount();
        for (int i=0; i<cnt; i++) {
            if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
                mCapturedImageLayout.removeViewAt(i);
            }
        }
    }
    
    /**
     * Drops the sticker-cell selection, hiding its overlay and clearing both its edit state and
     * the pending one.
     */
    public void removeSel(){
        if(mSelImageCell != null){
            mSelImageCell.editState = 0;
            mEditState = 0;
            ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
            mSelImageCell = null;
        }
    }
    
    /**
     * The view must sit inside a LinearLayout, because of the layout-params cast.
     */
    private void setViewWeight(View view, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }
    
    /**
     * Gives the multitouch view the pager and this fragment so its gestures can call back into the
     * move and select methods.
     */
    private void initFontDrag(){
    	m_viewMulti.setPager(mPager, ApparelPageFragment.this);
    }

    /**
     * Draws the overlay image for product types 5, 8, 7 and 9 to 11 into iconBitmap, stretched to
     * its full size, and shows the layers. iconBitmap and iconBitmap_low must already exist, as
     * invalidate creates them.
     */
    public void setBackGroundImage()
    {
    	if(mCurApparel.m_nProductType == 7)
    	{
    		imvTrans.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		imvTrans.setVisibility(View.GONE);
    	}
    	
    	new Canvas(iconBitmap_low);

    	int selentityIdx = -1;
    	
    	// For product type 13, the selected index is captured before the entity list is cleared.
    	if (mCurApparel.m_nProductType == 13 &&
    			m_viewMulti.m_entitySelected != null && mSelectTextidx != -1)
    	{
    		selentityIdx = mSelectTextidx;
    	}
    	
    	m_viewMulti.invalidate();
    	m_viewMulti.m_vtImageEntities.clear();

    	Canvas canvas = new Canvas(iconBitmap);
    	
    	// Each product group reads its own fixed file path; nothing is drawn when the file is
    	// missing, and decode or out-of-memory errors are printed and ignored.
    	if(mCurApparel.m_nProductType == 5)
    	{
    		String szRes = GlobalConst.CUSTOM_STICKER_INDEX;
			if (new File(szRes).exists())
			{
				Bitmap freebit = null;
				try {
					int freeWidth = iconBitmap.getWidth();
					int freeHeight = iconBitmap.getHeight();
					// The file is decoded at the layer's size and drawn with bounds covering the
					// whole canvas.
					freebit = GlobalFunction.loadImageFromFile(szRes, freeWidth, freeHeight);
					
					Drawable sdCardWallpaper = new BitmapDrawable(freebit);
					sdCardWallpaper.setBounds(0, 0, freeWidth, freeHeight);
					sdCardWallpaper.draw(canvas);
					
					if (sdCardWallpaper instanceof BitmapDrawable) {
	                    if (((BitmapDrawable) sdCardWallpaper).getBitmap() != null) {
	                        ((BitmapDrawable) sdCardWallpaper).getBitmap().recycle();
	                    }
	                }
					
					// The decoded bitmap is recycled once drawn, since the canvas has copied its
					// pixels.
					if(freebit != null) {
						freebit.recycle();
						freebit = null;
					}
					
				} catch (Exception e) {
	                e.printStackTrace();
				} catch (OutOfMemoryError e){
				    e.printStackTrace();
				}
			}
    	}
    	else if(mCurApparel.m_nProductType == 8)
    	{
    		String szRes = GlobalConst.CARD_STICKER_INDEX;
			if (new File(szRes).exists())
			{
				Bitmap freebit = null;
				try {
					int freeWidth = iconBitmap.getWidth();
					int freeHeight = iconBitmap.getHeight();
					freebit = GlobalFunction.loadImageFromFile(szRes, freeWidth, freeHeight);
					
					Drawable sdCardWallpaper = new BitmapDrawable(freebit);
					sdCardWallpaper.setBounds(0, 0, freeWidth, freeHeight);
					sdCardWallpaper.draw(canvas);
					
					if (sdCardWallpaper instanceof BitmapDrawable) {
	                    if (((BitmapDrawable) sdCardWallpaper).getBitmap() != null) {
	                        ((BitmapDrawable) sdCardWallpaper).getBitmap().recycle();
	                    }
	                }
					
					if(freebit != null) {
						freebit.recycle();
						freebit = null;
					}
					
				} catch (Exception e) {
	                e.printStackTrace();
				} catch (OutOfMemoryError e){
				    e.printStackTrace();
				}
			}
    	}
    	else if(mCurApparel.m_nProductType == 7)
    	{
    		String szRes = GlobalConst.TATTOO_STICKER_INDEX;
			if (new File(szRes).exists())
			{
				Bitmap freebit = null;
				try {
					int freeWidth = iconBitmap.getWidth();
					int freeHeight = iconBitmap.getHeight();
					freebit = GlobalFunction.loadImageFromFile(szRes, freeWidth, freeHeight);
					
					Drawable sdCardWallpaper = new BitmapDrawable(freebit);
					sdCardWallpaper.setBounds(0, 0, freeWidth, freeHeight);
					sdCardWallpaper.draw(canvas);
					
					if (sdCardWallpaper instanceof BitmapDrawable) {
	                    if (((BitmapDrawable) sdCardWallpaper).getBitmap() != null) {
	                        ((BitmapDrawable) sdCardWallpaper).getBitmap().recycle();
	                    }
	                }
					
					if(freebit != null) {
						freebit.recycle();
						freebit = null;
					}
					
				} catch (Exception e) {
	                e.printStackTrace();
				} catch (OutOfMemoryError e){
				    e.printStackTrace();
				}
			}
    	}
    	else if(mCurApparel.m_nProductType == 10
    			|| mCurApparel.m_nProductType == 9
    			|| mCurApparel.m_nProductType == 11)
    	{
    		String szRes = GlobalConst.TINCASE_STICKER_INDEX;
			if (new File(szRes).exists())
			{
				Bitmap freebit = null;
				try {
					int freeWidth = iconBitmap.getWidth();
					int freeHeight = iconBitmap.getHeight();
					freebit = GlobalFunction.loadImageFromFile(szRes, freeWidth, freeHeight);
					
					Drawable sdCardWallpaper = new BitmapDrawable(freebit);
					sdCardWallpaper.setBounds(0, 0, freeWidth, freeHeight);
					sdCardWallpaper.draw(canvas);
					
					if (sdCardWallpaper instanceof BitmapDrawable) {
	                    if (((BitmapDrawable) sdCardWallpaper).getBitmap() != null) {
	                        ((BitmapDrawable) sdCardWallpaper).getBitmap().recycle();
	                    }
	                }
					
					if(freebit != null) {
						freebit.recycle();
						freebit = null;
					}
					
				} catch (Exception e) {
	                e.printStackTrace();
				} catch (OutOfMemoryError e){
				    e.printStackTrace();
				}
			}
    	}

        try
        {
            // Points the selection back at the entity whose idx equals the saved index.
            if (mCurApparel.m_nProductType == 13 && selentityIdx != -1)
            {
                for (int i = 0; i < m_viewMulti.m_vtImageEntities.size(); i++)
                {
                    TextNewEditEntity entity = (TextNewEditEntity) m_viewMulti.m_vtImageEntities.get(i);
                    if (selentityIdx == entity.idx)
                    {
                        m_viewMulti.m_entitySelected = entity;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Both layer views display the bitmaps the next recycleView will free.
        imvIcon.setImageBitmap(iconBitmap);
        imvIcon_low.setImageBitmap(iconBitmap_low);
    }
    
    /**
     * Rebuilds every entity from the template in list order, numbering them with a running idx
     * that callbacks use as the frame-list index. Photo frames also consume mPhotoList entries in
     * ordinal order. At the end, any previous text selection is restored by index.
     */
    public void setBackGroundImageNew()
    {
        imvTrans.setVisibility(View.GONE);

        try {
            String backgroundImageName = mPageTemplate.getBackgroundImageName();
            // The background is decoded at a quarter of the page pixel size and stretched back to
            // full size by its bounds; a failed load is ignored and leaves the previous image.
            bgBitmap = GlobalFunction.loadImageFromFile(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + backgroundImageName, (int) mOrgWidth / 4, (int) mOrgHeight / 4);
            bgDrawable = new BitmapDrawable(bgBitmap);
            bgDrawable.setBounds(0, 0, (int) mOrgWidth, (int) mOrgHeight);
            imvBg.setImageDrawable(bgDrawable);
        }
        catch(Exception e){

        }
		new Canvas(iconBitmap_low);

    	int selentityIdx = -1;

    	// The selected index is saved before the entities are cleared, so it can be reselected
    	// after the rebuild.
    	if (m_viewMulti.m_entitySelected != null && mSelectTextidx != -1)
    	{
    		selentityIdx = mSelectTextidx;
    	}

    	m_viewMulti.invalidate();
    	m_viewMulti.m_vtImageEntities.clear();

    	float pageWidth = mPageTemplate.getPageWidth();
        float pageHeight = mPageTemplate.getPageHeight();

        // idx: 엔티티 인덱스, photoIdx: mPhotoList에서의 인덱스
        int photoIdx = 0;
        int idx = 0;
    	// photoIdx advances only for photo frames and idx for each element that gets an entity, so
    	// the n-th photo frame pairs with mPhotoList entry n.
    	for (PageElement f : mPageTemplate.mListPageFrame) {

            // Frame coordinates in page units are converted to integer view pixels.
            int x = (int)(f.x * this.scale);
            int y = (int)(f.y * this.scale);
            int x2 = (int)((f.x + f.width) * this.scale);
            int y2 = (int)((f.y + f.height) * this.scale);
            Bitmap bitmap = null;
            if (f.pageType == PageElement.TYPE_ICON_FRAME) {
                IconFrame iconFrame = (IconFrame) f;
                // Icons are decoded at their pixel size, and a non-empty flip string is applied
                // before the entity is added.
                bitmap = GlobalFunction.loadImageFromFile(GlobalConst.LOCAL_APPAREL_ICON_DIR + iconFrame.filename,(x2-x), (y2-y));
                if (iconFrame.flip != null && !iconFrame.flip.equals(""))
                    bitmap = GlobalFunction.createFlippedBitmap(bitmap, iconFrame.flip.contains("flipx"), iconFrame.flip.contains("rotate180"));
                Drawable iconDrawable = new BitmapDrawable(bitmap);
                m_viewMulti.addImageNew(getActivity(), iconDrawable, true, false,
                        x, y,
                        iconFrame.width * this.scale, iconFrame.height * this.scale, iconFrame.angle, idx);
                idx ++;
            }
            else if (f.pageType == PageElement.TYPE_TEXT_FRAME)
            {
                TextFrame  frame = (TextFrame) f;
                // A text frame with no width gets no entity and does not advance idx.
                if(frame.width <= 0) continue;

                float w = frame.width;
                float h = frame.height;
                float f_x = frame.x + deltaX;
                float f_y = frame.y + deltaY;

                String text = frame.text;
                int mFontSize = frame.mFontSize;
                int colorR = frame.colorR;
                int colorG = frame.colorG;
                int colorB = frame.colorB;
                String mFontName = frame.mFontName;
                Align align = frame.mTextAlign;

                // Every text box except the seneca one is forced to top alignment, so the middle
                // and bottom cases below apply only to that box.
                if(!"book_textbox_seneca".equals(frame.id)) frame.mVerticalAlign = "top";

                // Text type 8 is replaced by the current date and saved back into the frame; types
                // 7, 8 and 11 are drawn in the nanumgothic font whatever font is stored.
                if (frame.mTextType == 5 || frame.mTextType == 6)
                {
                    frame.text = text;
                }
                else if (frame.mTextType == 7)
                {
                    frame.text = text;
                    mFontName = "nanumgothic";
                    Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + frame.text);
                }
                else if (frame.mTextType == 8)
                {
                    text = GlobalFunction.getDateString(new Date());
                    frame.text = text;
                    mFontName = "nanumgothic";
                }
                else if (frame.mTextType == 11)
                {
                    mFontName = "nanumgothic";
                }

                int realColor = Color.rgb(colorR, colorG, colorB);

                // The text is re-wrapped to the frame's width and height before rendering.
                text = GlobalFunction.getReLineText(mContext, text, mFontName, realColor, mFontSize, w, h, align);

                Bitmap bitmapFont;
                // The text is rendered at four times size and then scaled to one quarter times
                // scale. A 800x200 render at scale 0.5 becomes 100x25 pixels.
                bitmapFont = GlobalFunction.getFontTextBitmapWithScale(mContext,
                        text, mFontName, realColor, mFontSize, w, h, align, 4);

                bitmapFont = Utils
                        .getResizedBitmap(
                                mContext,
                                (int) ((bitmapFont.getWidth() / 4.0f) * scale),
                                (int) ((bitmapFont.getHeight() / 4.0f) * scale),
                                bitmapFont, 0);

                {
                    // The frame grows to the rendered height when the text is taller. For a middle
                    // box with h 60, a 20-pixel bitmap and scale 0.5, realHeight is 40, so f_y
                    // moves down 10; a bottom box would move 20.
                    float refHeight = h * scale;
                    if(refHeight < bitmapFont.getHeight())
                    {
                        h = bitmapFont.getHeight() / scale;
                    }

                    if(frame.mVerticalAlign.equals("middle"))
                    {
                        float realHeight = bitmapFont.getHeight() / scale;
                        float diffHeight = h - realHeight;
                        float yAdext = diffHeight / 2.0f;
                        f_y += yAdext;
                    }
                    else if(frame.mVerticalAlign.equals("bottom"))
                    {
                        float realHeight = bitmapFont.getHeight() / scale;
                        float yAdext = h - realHeight;
                        f_y += yAdext;
                    }
                }

                // Width is capped at 90% and height at 95% of the page, and both are written back
                // into the frame.
                if(w > pageWidth * 0.9) w = pageWidth * 0.9f;
                frame.width = w;

                if(h > pageHeight * 0.95) h = pageHeight * 0.95f;
                frame.height = h;

                Drawable textDrawable = new BitmapDrawable(bitmapFont);
                // The entity takes the rendered bitmap's pixel size, so its box matches the drawn
                // text.
                m_viewMulti.addImageNew(getActivity(), textDrawable, false, true,
                        f_x * this.scale, f_y * this.scale,
                        bitmapFont.getWidth(), bitmapFont.getHeight(), frame.mTextAngle, idx);
                idx ++;
            }
            else if(f.pageType == PageElement.TYPE_PHOTO_FRAME){
                ImageFrame f2 = (ImageFrame)f;
                float x2_f = 0, y2_f = 0, w_f = 0, h_f = 0;
                float matrix_f = 0.0f;
                if (f2 != null) {
                    x2_f = f2.x * this.scale;
                    y2_f = f2.y * this.scale;
                    w_f = f2.width * this.scale;
                    h_f = f2.height * this.scale;
                    matrix_f = f2.angle;
                }

                // photoPath stays empty when the list is shorter or the entry is null.
                String photoPath = "";
                if(mPageTemplate.mPhotoList.size() > photoIdx)
                {
                    if(mPageTemplate.mPhotoList.get(photoIdx) != null)
                    {
                        photoPath = mPageTemplate.mPhotoList.get(photoIdx).m_strFilePath;
                    }
                }

                DicaBookFile photofile = mPageTemplate.mPhotoList.get(photoIdx);

                if(f2 == null) continue;

                // An empty slot shows the blank placeholder at the frame's rectangle, still
                // advancing both counters so later photos stay paired.
                if(photofile == null)
                {
                    Resources resources = mContext.getResources();
                    Drawable drawable = resources.getDrawable(R.drawable.blank1);

                    m_viewMulti.addImageNew(getActivity(), drawable, true, false,
                            x2_f, y2_f,
                            w_f, h_f,
                            0.0f, idx);
                    idx ++;
                    photoIdx ++;
                    continue;
                }


                Bitmap tmpBmp = null;
                // An unedited photo is decoded with its rotation and cropped to the frame's aspect
                // h_f / w_f. An edited one is cut from the rotated source using the stored image
                // bounds.
                if(photofile.mIsEdited == false)
                {
                    Resources resources = mContext.getResources();
                    BitmapDrawable drawable = new BitmapDrawable(resources, Utils.getSafeDecodeBitmapAndRotateAndCrop(photoPath, 1024,
                            photofile.m_nRotation, 1.0f, h_f / w_f));
                    tmpBmp = drawable.getBitmap();
                }
                else
                {
                    Bitmap tmpSrcBmp = Utils.getSafeDecodeBitmapAndRotate(photoPath, 1024,
                            photofile.m_nRotation);
                    // originW1 is source pixels per page unit. A 1000-pixel-wide source whose
                    // image spans page x 100 to 600 gives 2, so a frame at x 200 starts at pixel
                    // 200.
                    float originW1 = tmpSrcBmp.getWidth() / (photofile.mImageRight - photofile.mImageLeft);
                    int nPhotoX = (int) (originW1 * (f2.x - photofile.mImageLeft));
                    int nPhotoY = (int) (originW1 * (f2.y - photofile.mImageTop));
                    int nPhotoW = (int) (originW1 * (f2.width));
                    int nPhotoH = (int) (originW1 * (f2.height));

                    // The crop is clamped inside the source bitmap.
                    if(nPhotoX < 0) nPhotoX = 0;
                    if(nPhotoY < 0) nPhotoY = 0;
                    if(nPhotoX + nPhotoW > tmpSrcBmp.getWidth()) nPhotoW = tmpSrcBmp.getWidth() - nPhotoX;
                    if(nPhotoY + nPhotoH > tmpSrcBmp.getHeight()) nPhotoH = tmpSrcBmp.getHeight() - nPhotoY;

                    Bitmap photoBitmap = Bitmap.createBitmap(tmpSrcBmp, nPhotoX, nPhotoY, nPhotoW, nPhotoH);
                    tmpBmp = photoBitmap;
                }

                Paint paint_2 = new Paint();
                Paint shadowPaint = new Paint();
                paint_2.setAntiAlias(true);
                paint_2.setFilterBitmap(true);
                paint_2.setDither(true);
                paint_2.setSubpixelText(true);
                // DST_IN keeps the photo's pixels only where the mask is opaque, so the shape
                // comes from the mask.
                paint_2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                shadowPaint.setAntiAlias(true);
                shadowPaint.setFilterBitmap(true);
                shadowPaint.setDither(true);
                shadowPaint.setSubpixelText(true);

                // maskType 0 to 5 choose rectangle, ellipse, star, triangle and two further
                // rectangle masks; any other value keeps the plain rectangle.
                int maskID = R.drawable.mask_rect;
                if(photofile.maskType == 0)
                {
                    maskID = R.drawable.mask_rect;
                }
                else if(photofile.maskType == 1)
                {
                    maskID = R.drawable.mask_ellips;
                }
                else if(photofile.maskType == 2)
                {
                    maskID = R.drawable.mask_star;
                }
                else if(photofile.maskType == 3)
                {
                    maskID = R.drawable.mask_trangle;
                }
                else if(photofile.maskType == 4)
                {
                    maskID = R.drawable.mask_rect2;
                }
                else if(photofile.maskType == 5)
                {
                    maskID = R.drawable.mask_rect3;
                }

                Drawable sdCardWallpaper = mContext.getResources().getDrawable(maskID);
                Bitmap img_mask = ((BitmapDrawable)sdCardWallpaper).getBitmap();
                Rect dst_mask = new Rect(0, 0, img_mask.getWidth(), img_mask.getHeight());

                Rect dst_shadow = new Rect(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());

                Bitmap drawBit = Bitmap.createBitmap(tmpBmp.getWidth(), tmpBmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas_2 = new Canvas(drawBit);

                canvas_2.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
                canvas_2.drawBitmap(tmpBmp, 0, 0, null);
                // The mask is stretched over the whole photo bitmap.
                canvas_2.drawBitmap(img_mask, dst_mask, dst_shadow, paint_2);

                ApparelInfo.ApparelPosInfo currentPos = getCurrentPosInfo(pageNum);

                // 저조도 이미지
                float mWidth = currentPos.printWidth;
                float mHeight = currentPos.printHeight;
                // The same print-size string and limit helpers as in selectObject give the minimum
                // pixel size for this frame.
                float w2 = mWidth * 0.03937008f;
                float h2 = mHeight * 0.03937008f;
                String szSelType2 = String.format("%fx%f", w2, h2);

                int nMinWidth = GlobalFunction.getLimitWidthPX(150,
                        mPageTemplate.getPageWidth(),
                        mPageTemplate.getPageHeight(),
                        szSelType2,
                        f2.width,
                        f2.height,
                        szSelType2);
                int nMinHeight = GlobalFunction.getLimitHeightPX(150,
                        mPageTemplate.getPageWidth(),
                        mPageTemplate.getPageHeight(),
                        szSelType2,
                        f2.width,
                        f2.height,
                        szSelType2);

                int nRealWidth = photofile.m_Width;
                int nRealHeight = photofile.m_Height;
                // A photo smaller than the limit in either dimension gets the asset alert icon
                // drawn over its centre.
                if (nRealWidth < nMinWidth || nRealHeight < nMinHeight)
                {
                    try {
                        AssetManager am = mContext.getAssets();
                        InputStream is = am.open("utils/low_dimension_alert.png");
                        BufferedInputStream bi = new BufferedInputStream(is);
                        Drawable drawbl = new BitmapDrawable(bi);
                        bi.close();

                        is = am.open("utils/low_dimension_alert.png");
                        Bitmap smartImage = BitmapFactory.decodeStream(is);
                        is.close();

                        // The icon is a square a quarter of the shorter side. For a 400x300
                        // bitmap, size is 75 and the icon sits at (162, 112).
                        int size = 0;
                        if(drawBit.getWidth() > drawBit.getHeight())
                        {
                            size = (drawBit.getHeight()) / 4;
                        }
                        else
                        {
                            size = (drawBit.getWidth()) / 4;
                        }

                        if(smartImage != null) {
                            int left = (int) (drawBit.getWidth() / 2 - size / 2.0f);
                            int top = (int) (drawBit.getHeight() / 2 - size / 2.0f);

                            drawbl.setBounds(left, top, (int)(left + size), (int)(top + size));
                            drawbl.draw(canvas_2);
                            smartImage.recycle();
                            smartImage = null;
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The photo entity is added with the extra flag set that icon and text entities do
                // not pass.
                Drawable textDrawable = new BitmapDrawable(drawBit);
                textDrawable.setBounds((int) x2_f, (int) y2_f, (int) (w_f + x2_f), (int) (h_f + y2_f));

                m_viewMulti.addImageNew(getActivity(), textDrawable, false, false, true,
                        x2_f, y2_f,
                        w_f, h_f,
                        matrix_f, idx);
                idx ++;
                photoIdx ++;

                // The cropped source is recycled because drawBit holds its own copy of the pixels.
                if(tmpBmp != null) {
                    tmpBmp.recycle();
                }
            }
        }

        // If the saved index no longer maps to an entity, the catch clears the selection.
        if(selentityIdx != -1)
		{
			try{
				m_viewMulti.m_entitySelected = (TextNewEditEntity) m_viewMulti.m_vtImageEntities.get(selentityIdx);
				selectObject(selentityIdx);
			}
			catch(Exception e)
			{
				m_viewMulti.m_entitySelected = null;
				mSelectTextidx = -1;
			}
		}
    }

    /**
     * Loads the current size's background and front images for this page into the effect view and
     * the resize border, sized to the container. Any failure, including a missing size, is
     * ignored.
     */
    public void setCutLineImage() {
        try {
            String text_tmp = "";
            String[] cellArr;
            Drawable selDrawable = null;
            Drawable selDrawableFront = null;
            ApparelInfo.ApparelSizeInfo sizeinfo = null;
            for (ApparelInfo.ApparelSizeInfo size : mCurApparel.apparelInfo.sizeInfos) {
                if(size.sizeCode.equals(mCurApparel.apparelInfo.book_size)) {
                    sizeinfo = size;
                    break;
                }
            }

            {
                // The print size is formatted as a "WxH" string and split on "x"; the images are
                // loaded only when both parts are present.
                float currentPagew = (float) sizeinfo.infos.get(pageNum).printWidth * 0.03937008f;
                float currentPageh = (float) sizeinfo.infos.get(pageNum).printHeight * 0.03937008f;
                text_tmp = String.format("%fx%f", currentPagew, currentPageh);

                cellArr = text_tmp.split("x");

                if (cellArr.length > 1) {
                    String temp = sizeinfo.back_image.get(pageNum);
                    selDrawable = Drawable.createFromPath(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + temp);

                    // The front image is optional: a missing or empty name leaves selDrawableFront
                    // null.
                    if (sizeinfo.front_image.size() > pageNum) {
                        String temp2 = sizeinfo.front_image.get(pageNum);

                        if (!temp2.equals(""))
                            selDrawableFront = Drawable.createFromPath(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR + temp2);
                    }
                }
            }

            // Bounds use containerWidth and containerHeight, so invalidate must have fitted the
            // container first.
            if (selDrawable != null) {                
                selDrawable.setBounds(0, 0, (int) containerWidth, (int) containerHeight);
                imvPageEffect.setImageDrawable(selDrawable);
            }

            // The border container is shown only when a front image exists.
            if (selDrawableFront != null)
            {
                selDrawableFront.setBounds(0, 0, (int) containerWidth, (int) containerHeight);
                imvResizeBorder.setImageDrawable(selDrawableFront);

                borderContainer.setVisibility(View.VISIBLE);
            }
            else
            {
            	borderContainer.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e){
        }
    }
    
    /**
     * Creates the drag controller once and connects it to the drag layer both ways, and gives the
     * layer the pager.
     */
    private void initDrag() {
        if (mDragController == null) {
            mDragController = new StickerDragController(mContext);
        }

        StickerDragLayer layer = (StickerDragLayer)layout.findViewById(R.id.drag_layer);

        ((StickerDragLayer)layer).setDragController(mDragController);
        ((StickerDragLayer)layer).setPager(mPager);
        mDragController.setDragListener(layer);
    }
   
     /**
      * Moves the selection to imgCell: the previous cell's overlay is hidden with edit state 0,
      * and the new one is shown with state 1.
      */
     public void selectImageCell(StickerImageCell imgCell) {
        if(mSelImageCell != null){
            ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
            mSelImageCell.editState = 0;
        }
        mSelImageCell = imgCell;
        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        
        ((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        mSelImageCell.editState = 1;
    }

     /**
      * Toggle: with no selection, imgCell becomes selected; tapping the selected cell again
      * deselects it; any other cell takes over the selection.
      */
     public void showSelImage(StickerImageCell imgCell){
    	 if(mSelImageCell == null){
         	mSelImageCell = imgCell;
        	((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        	
         	((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
         	mSelImageCell.editState = 1;
         }
    	 else{
        	((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
      	 	// The current overlay is hidden before this check, so a same-cell tap ends with
      	 	// nothing shown.
      	 	if(mSelImageCell.equals(imgCell)){
      		 	mSelImageCell.editState = 0;
      		 	mSelImageCell = null;
      	 	}
      	 	else{
      		 	mSelImageCell.editState = 0;
      		 	mSelImageCell = imgCell;
      		 	((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
      		 	
      		 	((FrameLayout)mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
      		 	mSelImageCell.editState = 1;
      	 	}
    	 }
     }
}
