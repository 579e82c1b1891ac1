/*
 * Shows and edits one photobook page inside a pager: it sizes the page from its template and cover
 * type, then draws the background, shadow, icons and text. It also lays out one image cell per
 * template frame and tracks which cell is selected. invalidate() is the single rebuild path: it
 * frees the old bitmaps, reads the page's template from PhotoBookCurlActivity.mPageListTemplate,
 * computes the container box (getContainerSize) and the pixel scale, and redraws everything. Until
 * the layouts have been measured it re-posts itself every 100 ms. Frame and text edits write
 * page-unit coordinates straight into the shared template and then call invalidate().
 * mSelImageCell and mEditState carry the selection and the edit mode across each rebuild.
 */
package fenralix.app.photobook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PageImageDownload;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBook;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.drag.PhotoBookDragController;
import fenralix.app.drag.PhotoBookDragLayer;
import fenralix.app.drag.PhotoBookImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.newphotobook.PhotoBookEditActivity;
import fenralix.app.stick.TextEditView;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

@SuppressLint("HandlerLeak")
public class PhotoBookPageFragment extends Fragment{
	/**
	 * Index into PhotoBookCurlActivity.mPageListTemplate, read again on every invalidate(); page 0
	 * is the only page that keeps the centre gap OFFSET_COVERHEADER.
	 */
	private int pageNum;	
	/**
	 * Replaced by the shared list entry on each invalidate(), so every frame and text edit below
	 * changes the shared template itself.
	 */
	public PageTemplate mPageTemplate;
	PhotoBook mCurPhotoBook;
	/**
	 * In preview, selection is ignored, empty-text placeholders are skipped and all text is
	 * painted into iconBitmap instead of the editable multitouch view.
	 */
	private boolean mPreview = false;
	Context mContext;
	/**
	 * Background drawable and the three bitmaps below belong to this fragment; recycleView()
	 * recycles them before each rebuild and on view destruction.
	 */
	Drawable bgDrawable;
	Bitmap mShadowBitmap = null;
	Bitmap iconBitmap;	
	Bitmap borderBitmap = null;
	private ViewPager mPager;
	
	/**
	 * One id per image frame index, eight entries; changeCollageLayout inflates layouts only for 1
	 * to 8 frames, which keeps frame indexes inside these arrays.
	 */
	public static final int IMAGECELL_IDS[] 	   = { R.id.image_cell1, R.id.image_cell2,
    R.id.image_cell3, R.id.image_cell4, R.id.image_cell5, R.id.image_cell6,
    R.id.image_cell7, R.id.image_cell8};
	
	/**
	 * Spacer before each cell; its layout weight is the frame's x as a share of page width.
	 */
	public static final int IMAGECELL_LEFT_IDS[]   = { R.id.imgLeft1, R.id.imgLeft2,
															R.id.imgLeft3, R.id.imgLeft4, R.id.imgLeft5, R.id.imgLeft6,
															R.id.imgLeft7, R.id.imgLeft8};
	/**
	 * Spacer above each cell; its weight is the frame's y as a share of page height.
	 */
	public static final int IMAGECELL_TOP_IDS[]    = { R.id.imgTop1, R.id.imgTop2,
															R.id.imgTop3, R.id.imgTop4, R.id.imgTop5, R.id.imgTop6,
															R.id.imgTop7, R.id.imgTop8};
	/**
	 * Per-cell horizontal holder; its weight is the frame width as a share of page width.
	 */
	public static final int IMAGECELL_RIGHT_IDS[]  = { R.id.layoutRight1, R.id.layoutRight2,
															R.id.layoutRight3, R.id.layoutRight4, R.id.layoutRight5, R.id.layoutRight6,
															R.id.layoutRight7, R.id.layoutRight8};
	
	public FrameLayout mCapturedImageLayout;	
	public ImageView imvResizeBorder;
	LinearLayout lyControlBar;	
	LinearLayout borderContainer;
	LinearLayout capturedLayoutBase;
	RelativeLayout btnEllips2;
	LinearLayout btnRect, btnRect2, btnRect4, btnRotate1, btnRotate2, btnZoomIn, btnZoomOut,
					btnInit, btnChangePhoto, btnEditFrame, btnEditPhoto, lyFrameBar, btnEllips, btnEllips3;
	RelativeLayout btnRect3;
	private RelativeLayout layout, lyContainer, lyBg;
	private PhotoBookDragController mDragController;
	private PhotoBookDragLayer mDragLayer;
	
	private TextEditView m_viewMulti;
	
	ImageView imvBg, imvIcon, imvPageEffect;	
	/**
	 * Pending edit mode for the selected cell (0 none, 0x01 photo tools, 0x02 frame tools);
	 * invalidate() hands it to the cell and resets it to 0.
	 */
	int mEditState = 0;
	
	float 	frameScale = 1;	
	/**
	 * Static, so it is shared by all pages: isEmptyText opens the text input only while this is
	 * true and clears it on that first use.
	 */
	public static boolean inputFlag = true;
	/**
	 * Gap in page units kept to the right of the centre fold when a frame sits on the right half;
	 * the constructor sets it to 0 for every page but page 0.
	 */
	private float OFFSET_COVERHEADER = 12;//쿠버가운데에 여백:12
	/**
	 * Smallest width or height, in page units, that a resize leaves a frame.
	 */
	private float OFFSET_IMAGE = 15;//이미지 최소 크기: 15
	
	/**
	 * Drawing area size measured on the first successful invalidate() and reused afterwards, so
	 * the page keeps one size across rebuilds; it is also the decode size for the background.
	 */
	float mOrgWidth = 0, mOrgHeight = 0;
	/**
	 * Set by getContainerSize in page units: the page rectangle spans ctnLeft..ctnRight and
	 * ctnTop..ctnBottom inside a ctnWidth by ctnHeight box that also holds the shadow margins.
	 */
	float ctnLeft = 0, ctnTop = 0, ctnRight = 0, ctnBottom = 0, ctnWidth = 0, ctnHeight = 0;
	
	/**
	 * Selected cell; initDrag swaps it for the newly inflated cell with the same tag, so the
	 * selection survives a rebuild.
	 */
	PhotoBookImageCell mSelImageCell = null;
	
	/**
	 * Retries viewResizeBorder until the selected cell has a non-zero size.
	 */
	private Handler mhandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewResizeBorder();
		}
	};	
	
	/**
	 * Retries invalidate() while the container or drawing area still measures 0.
	 */
	private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	invalidate();
        }
    };    
	
	/**
	 * Framework constructor; it leaves mContext, mCurPhotoBook and mPager null, and these are
	 * dereferenced on the first rebuild.
	 */
	public PhotoBookPageFragment() {
		super();
	}
	public PhotoBookPageFragment(Context context, int pageNum, PhotoBook photobook,
			ViewPager pager, boolean bPreview) {
		super();
		mContext= context;
		this.pageNum = pageNum;
		mCurPhotoBook = photobook;
		mPager = pager;		
		mPreview = bPreview;
		// Pages other than 0 lose the centre gap, so their right-half frames may start right at
		// the fold.
		if (pageNum != 0) OFFSET_COVERHEADER = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {		
		// Every view field read by the listeners and by invalidate() is looked up here, so this
		// must run before either of them.
		layout = (RelativeLayout) inflater.inflate(R.layout.photobook_edit_page, container, false);
		lyBg = (RelativeLayout)layout.findViewById(R.id.ly_bg);
		imvBg = (ImageView)layout.findViewById(R.id.imvBg);
		imvPageEffect = (ImageView)layout.findViewById(R.id.imvPageEffect);
		mCapturedImageLayout = (FrameLayout)layout.findViewById(R.id.captured_layout);
		lyContainer = (RelativeLayout)layout.findViewById(R.id.lyContainer);
		imvIcon = (ImageView)layout.findViewById(R.id.imvIcon);
		capturedLayoutBase = (LinearLayout)layout.findViewById(R.id.captured_layout_base);
		borderContainer = (LinearLayout)layout.findViewById(R.id.borderContainer);
		imvResizeBorder = (ImageView)layout.findViewById(R.id.imvResizeBorder);
		m_viewMulti = (TextEditView)layout.findViewById(R.id.viewMultitouch);
		
		lyControlBar = (LinearLayout)layout.findViewById(R.id.lyControlBar);
		btnChangePhoto = (LinearLayout)layout.findViewById(R.id.btnChangePhoto);		
		btnRotate1 = (LinearLayout)layout.findViewById(R.id.btnRotate1);
		btnRotate2 = (LinearLayout)layout.findViewById(R.id.btnRotate2);
		btnZoomIn = (LinearLayout)layout.findViewById(R.id.btnZoomIn);
		btnZoomOut = (LinearLayout)layout.findViewById(R.id.btnZoomOut);
		btnInit = (LinearLayout)layout.findViewById(R.id.btnInit);
		
		btnEditFrame = (LinearLayout)layout.findViewById(R.id.btnEditFrame);
		
		lyFrameBar = (LinearLayout)layout.findViewById(R.id.lyFrameBar);		
		btnRect = (LinearLayout)layout.findViewById(R.id.btnRect);
		btnRect2 = (LinearLayout)layout.findViewById(R.id.btnRect2);
		btnRect3 = (RelativeLayout)layout.findViewById(R.id.btnRect3);
		btnRect4 = (LinearLayout)layout.findViewById(R.id.btnRect4);
		btnEllips = (LinearLayout)layout.findViewById(R.id.btnEllips);
		btnEllips2 = (RelativeLayout)layout.findViewById(R.id.btnEllips2);
		btnEllips3 = (LinearLayout)layout.findViewById(R.id.btnEllips3);		
		
		btnEditPhoto = (LinearLayout)layout.findViewById(R.id.btnEditPhoto);
		
		setButtonClickListener();
		// Sizes are still 0 right after inflation, so the first rebuild is posted 100 ms later and
		// keeps retrying through mhandler until layout is done.
		mhandler.sendEmptyMessageDelayed(0, 100);
	    return layout;
	}
	
	/**
	 * Wires the photo control bar (change, zoom, rotate, reset) and the frame bar (shape presets);
	 * every handler does nothing when no cell is selected.
	 */
	@SuppressLint("RtlHardcoded")
	public void setButtonClickListener() {
		
		// Stores the selected cell's frame index in the template so the photo-pick result knows
		// which frame to replace; the picker is started through the activity, so the result
		// reaches the activity with REQ_CODE_SEL_PHOTO.
		btnChangePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell == null) return;
				// Picker title is chosen by page type 1, 2 or 3, with a fourth title for every
				// other type.
				String title = mPageTemplate.mPageType == 1
						? "커버 사진 선택" : mPageTemplate.mPageType == 2
						? "프롤로그 사진 선택" : mPageTemplate.mPageType == 3
						? "에필로그 사진 선택" : "내지 사진 선택";
				
				mPageTemplate.mSelImageCell = (Integer)mSelImageCell.getTag(); 	
	            PhotoImageContents.selectedThumbIds.clear();           				
		        Intent intent = new Intent(mContext, PhotoSelectMainActivity.class);
		        intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
				intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
				intent.putExtra("TITLE", title);			
				getActivity().startActivityForResult(intent, PhotoBookCurlActivity.REQ_CODE_SEL_PHOTO);	
			}
		});
		
		btnZoomIn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null)
					mSelImageCell.doZoomIn();
			}
		});
		
		btnZoomOut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null)
					mSelImageCell.doZoomOut();
			}
		});
		
		// A rotated cell is turned back by the rest of a full turn plus the file's EXIF angle; for
		// example mRotate 90 with EXIF 0 calls imgRotate(270). An unrotated cell only has its
		// placement reset with Format().
		btnInit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					if (mSelImageCell.mRotate != 0) {
						imgRotate(360 - mSelImageCell.mRotate
								+ Utils.GetExifOrientation(mSelImageCell.photoFrameFile.m_strFilePath));
					}
					else
						mSelImageCell.Format();
				}
			}
		});
		
		// A 270 degree Matrix turn, which is a quarter turn counter-clockwise on screen; the next
		// button turns 90 degrees clockwise.
		btnRotate1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null)
					imgRotate(270);
			}
		});
		
		btnRotate2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null)
					imgRotate(90);
			}
		});
		
		// Switches to frame mode: hides the sibling at index 1 of the cell's parent, swaps the
		// control bar for the frame bar and draws the resize handles.
		btnEditFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null){
					FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.GONE);
					lyControlBar.setVisibility(View.GONE);
					lyFrameBar.setVisibility(View.VISIBLE);
					mSelImageCell.editState = 0x02;
					viewResizeBorder();
				}
			}
		});
		
		// Switches back to photo mode: shows the index-1 sibling and the control bar again and
		// hides the resize handles.
		btnEditPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null){
					FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.VISIBLE);
					lyControlBar.setVisibility(View.VISIBLE);
					lyFrameBar.setVisibility(View.GONE);
					mSelImageCell.editState = 0x01;
					imvResizeBorder.setVisibility(View.GONE);
				}
			}
		});
		
		// Shape presets pass a width-to-height ratio to reSizeAndPos (1 square, 0.67 and 0.56
		// portrait, 1.5 landscape) and mask 0. mEditState 0x02 makes the rebuild reopen frame mode
		// on the same cell.
		btnRect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null){
					reSizeAndPos(mSelImageCell, 1);
					mSelImageCell.setMaskId(0);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
		
		btnRect2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					reSizeAndPos(mSelImageCell, 0.67f);
					mSelImageCell.setMaskId(0);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
		
		btnRect3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					reSizeAndPos(mSelImageCell, 1.5f);
					mSelImageCell.setMaskId(0);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
		
		btnRect4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					reSizeAndPos(mSelImageCell, 0.56f);
					mSelImageCell.setMaskId(0);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
		
		// Same presets with mask 1 and ratios 1, 1.5 and 0.67; each one reshapes the frame and
		// then rebuilds the page.
		btnEllips.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					reSizeAndPos(mSelImageCell, 1);
					mSelImageCell.setMaskId(1);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
		
		btnEllips2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					reSizeAndPos(mSelImageCell, 1.5f);
					mSelImageCell.setMaskId(1);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
		
		btnEllips3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSelImageCell != null) {
					reSizeAndPos(mSelImageCell, 0.67f);
					mSelImageCell.setMaskId(1);
					mEditState = 0x02;
					invalidate();
				}
			}
		});
	}
	
	/**
	 * The first text edit in the activity shows a guide dialog while the HELP_WRITETEXT1
	 * preference is true or unset. The dialog keeps the frame index in its type field, and its
	 * dismiss handler continues to InputTextFont. mContext must be a PhotoBookCurlActivity for
	 * these casts.
	 */
	public void inputText(final int index) {
		if (((PhotoBookCurlActivity)mContext).isFirstText) {
			SharedPreferences helpPrefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			if (helpPrefs.getBoolean("HELP_WRITETEXT1", true)) {
				DlgInputTextGuide dlg = new DlgInputTextGuide(mContext);
				dlg.type = index;
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						((PhotoBookCurlActivity)mContext).isFirstText = false;
						DlgInputTextGuide dlg = (DlgInputTextGuide)dialog;
						InputTextFont(dlg.type);
					}
				});
				// Returning here means the input screen opens only after the guide is dismissed.
				return;
			}
		}
		
		((PhotoBookCurlActivity)mContext).isFirstText = false;
		InputTextFont(index);
	}
	
	/**
	 * Packs the text frame at index into extras for the input screen: alignment CENTER becomes 0,
	 * LEFT 1 and anything else 2; the colour is packed with Color.rgb; text type 6 adds isEnable
	 * false.
	 */
	public void InputTextFont(int index) {
		
		Intent intent = new Intent(mContext, InputTextLandActivity.class);
		intent.putExtra("idx", index);		
		intent.putExtra("strText", mPageTemplate.mListTextFrame.get(index).text);
		intent.putExtra("strFont", mPageTemplate.mListTextFrame.get(index).mFontName);
		intent.putExtra("fontSize", mPageTemplate.mListTextFrame.get(index).mFontSize);	
		
		if (mPageTemplate.mListTextFrame.get(index).mTextAlign == Paint.Align.CENTER)
			intent.putExtra("textAlign", 0);
		else if (mPageTemplate.mListTextFrame.get(index).mTextAlign == Paint.Align.LEFT)
			intent.putExtra("textAlign", 1);
		else intent.putExtra("textAlign", 2);
		
		intent.putExtra("fontColor", Color.rgb(
										mPageTemplate.mListTextFrame.get(index).colorR, 
										mPageTemplate.mListTextFrame.get(index).colorG, 
										mPageTemplate.mListTextFrame.get(index).colorB));
		if (mPageTemplate.mListTextFrame.get(index).mTextType == 6) 
			intent.putExtra("isEnable", false);
		
		// The request code comes from casting mContext to PhotoBookEditActivity, so the host
		// context must also be of that type.
		getActivity().startActivityForResult(intent, ((PhotoBookEditActivity)mContext).REQ_CODE_INPUT_TEXT);
	}
	
	/**
	 * Draws the resize handles over the selected cell. The overlay container is padded by the
	 * cell's screen position minus lyContainer's screen position minus the handle radius, so the
	 * handles sit on the cell edges. Example: cell at x 300, container at 100, radius 20 gives
	 * left padding 180.
	 */
	public void viewResizeBorder() {
		if (mSelImageCell == null) return;
		// A cell that is not laid out yet reports 0, so the call is retried in 100 ms instead of
		// building a 0-sized border.
		if (mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0) {
			mhandler1.sendEmptyMessageDelayed(0, 100);
			return;
		}
		
		int [] loc = new int[2];
		mSelImageCell.getLocationOnScreen(loc);
		int srcX = loc[0];
		int srcY = loc[1];
		
		borderBitmap = mSelImageCell.dragger.getResizeBorder(mSelImageCell.getWidth(), mSelImageCell.getHeight());
		lyContainer.getLocationOnScreen(loc);
		int dstX = loc[0];
		int dstY = loc[1];
		
		borderContainer.setPadding(
				srcX - dstX - mSelImageCell.dragger.bubbleRadius, 
				srcY - dstY - mSelImageCell.dragger.bubbleRadius, 0, 0);
		imvResizeBorder.setImageBitmap(borderBitmap);
		imvResizeBorder.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resizes the frame from one dragged edge (1 left, 2 top, 3 right, 4 bottom). The screen delta
	 * is turned into page units by frame width over cell width and used for both axes. Example:
	 * frame 400 units shown 200 px wide gives ratio 2, so a 10 px drag moves the edge 20 units.
	 * The half page is chosen from the centre before the change.
	 */
	public void ImageCellResize(PhotoBookImageCell pbImageCell, float moveX, float moveY, int border) {
		
		int index = (Integer)pbImageCell.getTag(); 		
		PageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(index);
		float pageWidth = (float)mPageTemplate.getPageWidth();
		float pageHeight = (float)mPageTemplate.getPageHeight();
		float halfPageWidth = pageWidth / 2;
		
		float ratio = imageFrame.width/pbImageCell.getWidth();		
		moveX *= ratio;
		moveY *= ratio;
		
		float centerX = imageFrame.x + (float)imageFrame.width/2;
		float centerY = imageFrame.y + (float)imageFrame.height/2;		
		
		// border: 1 = left, 2 = top, 3 = right, 4 = bottom
		if (border == 1) {
			// Shrinking the frame below OFFSET_IMAGE pins the width at that minimum and keeps the
			// right edge fixed; x 100, width 50, moveX 40 gives 10, so x becomes 135 and width 15.
			if(imageFrame.width - moveX < OFFSET_IMAGE) {
				imageFrame.x += imageFrame.width - OFFSET_IMAGE;
				imageFrame.width = OFFSET_IMAGE;			
			}
			else {
				imageFrame.x += moveX;
				imageFrame.width -= moveX;
				
				if ( centerX < halfPageWidth ) {
					if (imageFrame.x < 0) {
						imageFrame.width += imageFrame.x;
						imageFrame.x = 0;					
					}
				}
				else {
					// On the right half the left edge may not cross the fold plus
					// OFFSET_COVERHEADER; the width gives up whatever the edge overshot.
					if (imageFrame.x < halfPageWidth + OFFSET_COVERHEADER) {
						imageFrame.width += imageFrame.x - halfPageWidth - OFFSET_COVERHEADER;
						imageFrame.x = halfPageWidth + OFFSET_COVERHEADER;
					}
				}
			}
		}
		else if (border == 2){
			// Keeps the top edge at or below 0 and at least OFFSET_IMAGE above the bottom edge;
			// the second test reduces to moveY > height - OFFSET_IMAGE.
			if (imageFrame.y + moveY < 0) {
				moveY = imageFrame.y * -1;				
			}
			else if (imageFrame.y + moveY > imageFrame.y + imageFrame.height - OFFSET_IMAGE) {
				moveY = imageFrame.height - OFFSET_IMAGE; 
			}
			imageFrame.y += moveY;
			imageFrame.height -= moveY;
		}
		else if (border == 3){
			// The right edge stops at the fold for left-half frames and at the page edge for
			// right-half frames.
			if (imageFrame.width + moveX < OFFSET_IMAGE) imageFrame.width = OFFSET_IMAGE;
			else {
				imageFrame.width += moveX;
				
				if (centerX < halfPageWidth) {
					if (imageFrame.x + imageFrame.width > halfPageWidth) {
						imageFrame.width = halfPageWidth - imageFrame.x;
					}
				}
				else {
					if (imageFrame.x + imageFrame.width > halfPageWidth * 2) {
						imageFrame.width = halfPageWidth * 2 - imageFrame.x;
					}
				}
			}
		}
		else if (border == 4) {			
			// Keeps the bottom edge within pageHeight and the height at no less than OFFSET_IMAGE.
			if (imageFrame.y + imageFrame.height + moveY > pageHeight) {
				moveY = pageHeight - (imageFrame.y + imageFrame.height);				
			}
			else if (moveY < 0 && Math.abs(moveY) > imageFrame.height - OFFSET_IMAGE) {
				moveY = (imageFrame.height - OFFSET_IMAGE) * -1; 
			}
			imageFrame.height += moveY;
		}
		
		// Marks the frame edited, asks the rebuild to reopen frame mode and redraws; the photo's
		// edited flag is cleared only after the rebuild has run.
		imageFrame.mIsEdited = true;
		mEditState = 0x02;
		invalidate();
		mPageTemplate.mPhotoList.get(index).mIsEdited = false;
	}
	/**
	 * Moves the frame by a screen delta converted to page units with the same width ratio as
	 * ImageCellResize, then pushes it back inside the half page its old centre was on. Example:
	 * half width 500, x 400, width 80, move +50 gives right edge 530, so x is pulled back to 420.
	 */
	public void ImageCellMove(PhotoBookImageCell pbImageCell, float moveX, float moveY) {
		
		int index = (Integer)pbImageCell.getTag(); 		
		PageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(index);
		float pageWidth = (float)mPageTemplate.getPageWidth();
		float pageHeight = (float)mPageTemplate.getPageHeight();
		float halfPageWidth = pageWidth / 2;
		
		float ratio = imageFrame.width/pbImageCell.getWidth();
		
		moveX *= ratio;
		moveY *= ratio;
		
		float centerX = imageFrame.x + (float)imageFrame.width/2;
		float centerY = imageFrame.y + (float)imageFrame.height/2;
		
		imageFrame.x += moveX;
		imageFrame.y += moveY;
		
		if ( centerX < halfPageWidth ) {
			if (imageFrame.x < 0) {
				imageFrame.x = 0;
			}
			if (imageFrame.y < 0) {
				imageFrame.y = 0;
			}
			if (imageFrame.x + imageFrame.width > halfPageWidth) {						
				imageFrame.x -= (imageFrame.x + imageFrame.width) - halfPageWidth;
			}
			if (imageFrame.y + imageFrame.height > pageHeight) {
				imageFrame.y -= (imageFrame.y + imageFrame.height) - pageHeight;
			}
		}
		else {
			// Right-half frames also stay clear of the centre gap.
			if (imageFrame.x < halfPageWidth + OFFSET_COVERHEADER) {
				imageFrame.x = halfPageWidth + OFFSET_COVERHEADER;
			}
			if (imageFrame.y < 0) {
				imageFrame.y = 0;
			}
			if (imageFrame.x + imageFrame.width > halfPageWidth * 2) {						
				imageFrame.x -= (imageFrame.x + imageFrame.width) - pageWidth;
			}
			if (imageFrame.y + imageFrame.height > pageHeight) {
				imageFrame.y -= (imageFrame.y + imageFrame.height) - pageHeight;
			}
		}
		
		imageFrame.mIsEdited = true;
		mEditState = 0x02;		
		invalidate();
	}
	
	/**
	 * Reshapes the frame to the given width-to-height ratio around its old centre. The longer side
	 * is kept, capped at the half page width and the page height, and drawn along the ratio's long
	 * axis. Example: frame 300x200 with ratio 0.67 gives height 300 and width 201. The caller has
	 * to rebuild the page afterwards.
	 */
	public void reSizeAndPos(PhotoBookImageCell pbImageCell, float ratio) {
		
		int index = (Integer)pbImageCell.getTag(); 		
		PageTemplate.ImageFrame imageFrame = mPageTemplate.mListImageFrame.get(index);
		float pageWidth = (float)mPageTemplate.getPageWidth();
		float pageHeight = (float)mPageTemplate.getPageHeight();
		float halfPageWidth = pageWidth / 2;
		float longLength = imageFrame.width > imageFrame.height? imageFrame.width : imageFrame.height;
		if (longLength > halfPageWidth) longLength = halfPageWidth;
		if (longLength > pageHeight) longLength = pageHeight;
		float width, height;
		if (ratio > 1) {
			width = longLength;
			height = width / ratio;
		}
		else {
			height = longLength;
			width = height * ratio;
		}
		
		float centerX = imageFrame.x + (float)imageFrame.width/2;
		float centerY = imageFrame.y + (float)imageFrame.height/2;
		
		imageFrame.x = centerX - width / 2;
		imageFrame.y = centerY - height / 2;
		
		if ( centerX < halfPageWidth ) {
			if (imageFrame.x < 0) {
				imageFrame.x = 0;
			}
			if (imageFrame.y < 0) {
				imageFrame.y = 0;
			}
			if (imageFrame.x + width > halfPageWidth) {						
				imageFrame.x -= (imageFrame.x + width) - halfPageWidth;
			}
			if (imageFrame.y + height > pageHeight) {
				imageFrame.y -= (imageFrame.y + height) - pageHeight;
			}
		}
		else {
			// Unlike ImageCellMove, the right-half clamp here ignores OFFSET_COVERHEADER and only
			// keeps the frame right of the fold.
			if (imageFrame.x < halfPageWidth) {
				imageFrame.x = halfPageWidth;
			}
			if (imageFrame.y < 0) {
				imageFrame.y = 0;
			}
			if (imageFrame.x + width > halfPageWidth * 2) {						
				imageFrame.x -= (imageFrame.x + width) - pageWidth;
			}
			if (imageFrame.y + height > pageHeight) {
				imageFrame.y -= (imageFrame.y + height) - pageHeight;
			}
		}
		
		imageFrame.width = width;
		imageFrame.height = height;
		imageFrame.mIsEdited = true;
		mPageTemplate.mPhotoList.get(index).mIsEdited = false;
	}
	
	/**
	 * Rotates the selected cell's bitmap into a new bitmap, recycles the old one, then resets
	 * placement and adds degree to the cell's rotation. The cell must be selected and must hold a
	 * BitmapDrawable.
	 */
	public void imgRotate(int degree) {
		BitmapDrawable drawable = (BitmapDrawable)mSelImageCell.getDrawable();			
		
		Bitmap srcBitmap = drawable.getBitmap();
		if (srcBitmap == null) return;
		int width =  srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		
		Matrix m = new Matrix();        
        m.postRotate(degree);

        try {
	        Bitmap bmp = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, m, true);
	        if (drawable instanceof BitmapDrawable) {
	            //꺼내온 drawable 을 recycle 합니다.
	            ((BitmapDrawable)drawable).getBitmap().recycle();
	        }
	        drawable.setCallback(null);
	        mSelImageCell.updateImageBitmap(bmp);
        }
        catch (OutOfMemoryError oe) {
        	Toast.makeText(mContext, "메모리 부족으로 인해 사진을 회전할수 없습니다.", Toast.LENGTH_SHORT).show();
        	return;
        }
        mSelImageCell.Format();
        mSelImageCell.plusRotate(degree);
	}
	
	/**
	 * Frees the bitmaps drawn by the last rebuild: background, shadow, icon layer, resize border
	 * and each image cell's main bitmap. The view's reference is cleared beside each recycle so no
	 * view keeps drawing a recycled bitmap.
	 */
	@SuppressWarnings("deprecation")
	public void recycleView() {	
		if (bgDrawable != null && ((BitmapDrawable)bgDrawable).getBitmap() != null) {
            //꺼내온 drawable 을 recycle 합니다.
            ((BitmapDrawable)bgDrawable).getBitmap().recycle();
		}
		imvPageEffect.setImageBitmap(null);
		if(mShadowBitmap != null) {			
			mShadowBitmap.recycle();
		}
		mShadowBitmap = null;		
		
		imvIcon.setImageBitmap(null);
		if (iconBitmap != null) 			
			iconBitmap.recycle();
		iconBitmap = null;		
		
		imvResizeBorder.setImageBitmap(null);
		if (borderBitmap != null)
			borderBitmap.recycle();
		borderBitmap = null;		
		
		int imageCellSize = 0;
		// The loop is sized by the current template's frame count, because changeCollageLayout
		// inflated one cell per frame.
		if (mPageTemplate != null && mPageTemplate.mListImageFrame != null)
			imageCellSize = mPageTemplate.mListImageFrame.size(); 
		for(int i = 0; i < imageCellSize; i++) {
			FrameLayout fl = (FrameLayout)layout.findViewById(IMAGECELL_IDS[i]);
			if (fl == null) continue;
			PhotoBookImageCell imageCell = (PhotoBookImageCell)fl.getChildAt(0);
			if (imageCell.mainBitmap != null)
				imageCell.mainBitmap.recycle();
			if (imageCell != null)
				imageCell.setImageBitmap(null);
		}
		System.gc();
	}
	@Override
	public void onDestroyView() {
		// Pending retries are removed before the views go away, so no rebuild runs on a destroyed
		// view; the zeroed container size makes the next view measure afresh.
		mhandler.removeCallbacksAndMessages(null);
		mhandler1.removeCallbacksAndMessages(null);
		recycleView();
		containerWidth = 0;
		containerHeight = 0;
		super.onDestroyView();
	}
	
	/**
	 * Pixels per page unit for the current container, set by invalidate(); icons, text and
	 * moveText use it.
	 */
	float scale = 1;
	/**
	 * Measured lyContainer size; it is read once and kept until onDestroyView zeroes it.
	 */
	float containerWidth = 0, containerHeight= 0;
	/**
	 * Full rebuild of the page; it does nothing when the shared template list is empty and
	 * re-posts itself while sizes are still 0.
	 */
	public void invalidate() {
		recycleView();
		if (PhotoBookCurlActivity.mPageListTemplate == null ||
				PhotoBookCurlActivity.mPageListTemplate.size() < 1) return;
		
		mPageTemplate = PhotoBookCurlActivity.mPageListTemplate.get(pageNum);
		View capturedLayoutParent = layout.findViewById(R.id.captured_layout_parent);			
		
		getContainerSize();
		// The container is measured only once, since lyContainer is resized below and measuring it
		// again would shrink the page on each pass.
		if (containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}
		// layout not measured yet: retry later
		if (containerWidth <= 0) {
			mhandler.sendEmptyMessageDelayed(0, 100);
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)lyContainer.getLayoutParams();
		// Fits the shadow box into the container. Example: container 1000x600 and box 1220x620
		// give ratio 0.508; 600/1000 is at least that, so the box becomes 1000x508 px and scale
		// 0.8197.
		float ratio = ctnHeight / ctnWidth;
		if (containerHeight / containerWidth >= ratio) {
			lp.width = (int)containerWidth;
			lp.height = (int)(containerWidth * ratio);
			scale = containerWidth / ctnWidth;
		} else {
			lp.height = (int)containerHeight;
			lp.width = (int)(containerHeight / ratio);
			scale = containerHeight / ctnHeight;
		}
		lyContainer.setLayoutParams(lp);
		// The padding places the page rectangle inside the shadow box, in pixels.
		capturedLayoutBase.setPadding(
				(int)(ctnLeft * scale),
				(int)(ctnTop * scale), 
				(int)((ctnWidth - ctnRight) * scale), 
				(int)((ctnHeight - ctnBottom) * scale));
		
		// Drawing area is the parent size minus the scaled page insets; it is 0 or less until the
		// parent has been laid out.
		float orgWidth = capturedLayoutParent.getWidth() - ctnLeft * scale - (ctnWidth - ctnRight) * scale;
		float orgHeight = capturedLayoutParent.getHeight() - ctnTop * scale - (ctnHeight - ctnBottom) * scale;		
		
		if (orgWidth <= 0) {
			mhandler.sendEmptyMessageDelayed(0, 100);
			return;
		}
		
		if (mOrgWidth == 0) {
			mOrgWidth = orgWidth;
			mOrgHeight = orgHeight;
		}
		else {
			orgWidth = mOrgWidth;
			orgHeight = mOrgHeight;
		}
		
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) capturedLayoutParent.getLayoutParams();
		// Fits the page's own aspect ratio into the cached drawing area.
		ratio = mPageTemplate.getPageHeight() / (float)mPageTemplate.getPageWidth();
		if (orgHeight/orgWidth >= ratio) {
			lp1.width = (int)orgWidth;
			lp1.height = (int)(orgWidth * ratio);
		} else {
			lp1.height = (int)orgHeight;
			lp1.width = (int)(orgHeight / ratio);
		}
		capturedLayoutParent.setLayoutParams(lp1);
		// Fresh icon layer at the page's pixel size; setBackGroundImage paints the icons and the
		// non-editable text into it.
		iconBitmap = Bitmap.createBitmap(lp1.width, lp1.height, Bitmap.Config.ARGB_8888);
		setBackGroundImage();
		// The collage must be inflated after the background, and it runs initDrag, which replaces
		// mSelImageCell with its new instance before the state below is applied.
		changeCollageLayout();
		// Outside preview, the pending mEditState is moved onto the new selected cell and its bars
		// and border are shown to match: 0x01 photo tools, 0x02 frame tools with handles, anything
		// else nothing.
		if (mSelImageCell != null) {
			if (!mPreview) {
				mSelImageCell.editState = mEditState;
				mEditState = 0;
				if (mSelImageCell.editState == 0x01) {
					FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.VISIBLE);
					fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.VISIBLE);
					lyControlBar.setVisibility(View.VISIBLE);
					lyFrameBar.setVisibility(View.GONE);
					imvResizeBorder.setVisibility(View.GONE);
				}
				else if (mSelImageCell.editState == 0x02) {
					FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.VISIBLE);
					fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.GONE);
					lyFrameBar.setVisibility(View.VISIBLE);
					lyControlBar.setVisibility(View.GONE);
					viewResizeBorder();		
				}
				else {
					FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
					fl.getChildAt(1).setVisibility(View.GONE);
					lyFrameBar.setVisibility(View.GONE);
					lyControlBar.setVisibility(View.GONE);
					imvResizeBorder.setVisibility(View.GONE);				
				}
			}
		}
	}
	
	/**
	 * Clears the selection together with any pending edit mode and hides every tool view.
	 */
	public void removeSel() {
		if (mSelImageCell != null) {
			mSelImageCell.editState = 0;
			mEditState = 0;
			FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.GONE);
			lyFrameBar.setVisibility(View.GONE);
			lyControlBar.setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell = null;
		}
	}
	
	/**
	 * Removes a collage inflated by an earlier rebuild, found by the drag_layer id of its root
	 * view.
	 */
	private void resetLayout() {
		int n = mCapturedImageLayout.getChildCount();
		for (int i = 0; i < n; i++) {
			if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
				mCapturedImageLayout.removeViewAt(i);
			}
		}
	}
	
	private void setViewWeight(View v, float weight) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
			lp.weight = weight;
			v.setLayoutParams(lp);
	}
	/**
	 * Inflates the collage for 1 to 8 frames; any other count returns before the drag and text
	 * views are set up. Spacer and cell weights are the frame's share of page width times 1200 and
	 * of page height times 1800. Example: page width 1200, frame x 600 and width 300 give left
	 * weight 600 and cell weight 300.
	 */
	private void changeCollageLayout() {
		resetLayout();
		int layoutID = -999;
		int imageCellCount = mPageTemplate.mListImageFrame.size();
		switch (imageCellCount) {
		case 1:
			layoutID = R.layout.photobook_1_1; break;
		case 2:
			layoutID = R.layout.photobook_2_1; break;
		case 3:
			layoutID = R.layout.photobook_3_1; break;
		case 4:
			layoutID = R.layout.photobook_4_1; break;
		case 5:
			layoutID = R.layout.photobook_5_1; break;
		case 6:
			layoutID = R.layout.photobook_6_1; break;
		case 7:
			layoutID = R.layout.photobook_7_1; break;
		case 8:
			layoutID = R.layout.photobook_8_1; break;
		}
		
		if (layoutID == -999) return;
		
		// With a parent given, inflate attaches the layout and returns the parent, so the lookups
		// below search the whole captured layout.
		View view = LayoutInflater.from(mContext).inflate(layoutID, mCapturedImageLayout);
		view.setVisibility(View.VISIBLE);
		for( int i = 0; i < imageCellCount ; i++) {			
			
			View left = view.findViewById(IMAGECELL_LEFT_IDS[i]);
			View right = view.findViewById(IMAGECELL_RIGHT_IDS[i]);
			View top = view.findViewById(IMAGECELL_TOP_IDS[i]);
			View center = view.findViewById(IMAGECELL_IDS[i]);		
			
			float weightLeft = mPageTemplate.mListImageFrame.get(i).x / (float)mPageTemplate.getPageWidth() 
					* 1200.0f;
			setViewWeight(left, weightLeft);
			float weightRight = mPageTemplate.mListImageFrame.get(i).width / (float)mPageTemplate.getPageWidth() 
					* 1200.0f;
			setViewWeight(right, weightRight);
			float weightTop = mPageTemplate.mListImageFrame.get(i).y / (float)mPageTemplate.getPageHeight()
					* 1800.0f;
			setViewWeight(top, weightTop);
			float weightCenter = mPageTemplate.mListImageFrame.get(i).height / (float)mPageTemplate.getPageHeight()
					* 1800.0f;
			setViewWeight(center, weightCenter);
		}
		initDrag();
        initFontDrag();
	}	
	
	/**
	 * Loads the background from assets for local templates and for borderless pages of type 0 or
	 * 2, otherwise from the theme download folder at the cached drawing size. Any exception is
	 * logged and drawing goes on without a background.
	 */
	public void setBackGroundImage() {
		try	{
			String bgImageName = String.format("background/%s", mPageTemplate.getBackgroundImageName());
			//불러올 이미지
			InputStream is = null;
			//이미지 파일
			bgDrawable =  null;
			try {
				if (mPageTemplate.mIsLocal == 1 ||
						(!mPageTemplate.mHasBorder &&
						(mPageTemplate.mPageType == 0 ||
						mPageTemplate.mPageType == 2))) 
				{
					AssetManager am = mContext.getAssets();
					Log.e("load page background", bgImageName);
					is = new BufferedInputStream(am.open(bgImageName));	    			
		    		bgDrawable = new BitmapDrawable(is);								
				} else {
	    			Bitmap backgroundBitmap = GlobalFunction.loadImageFromFile(GlobalConst.THEME_DOWNLOAD_DIR + bgImageName, (int)mOrgWidth, (int)mOrgHeight);					
		    		bgDrawable = new BitmapDrawable(backgroundBitmap);
				}							
			} catch(FileNotFoundException e) {
				PageImageDownload fileDownLoader = new PageImageDownload(mContext, mCurPhotoBook.m_sThemeName, mPageTemplate.getXmlUrl());	
		    	fileDownLoader.downloadResource();
		    	
		    	Bitmap backgroundBitmap = GlobalFunction.loadImageFromFile(GlobalConst.THEME_DOWNLOAD_DIR + bgImageName, (int)mOrgWidth, (int)mOrgHeight);					
	    		bgDrawable = new BitmapDrawable(backgroundBitmap);			    		
			} finally {
				if(is != null) is.close();
			}
			
			if(bgDrawable != null) {
				bgDrawable.setBounds(0,0, (int)mOrgWidth, (int)mOrgHeight);
				imvBg.setImageDrawable(bgDrawable);
			}			
			} catch(Exception e){ e.printStackTrace(); }
		
		// A null shadow leaves the shadow view empty; recycleView already cleared it.
		mShadowBitmap = getShadowBitmap(); 
		if (mShadowBitmap != null) {
			imvPageEffect.setImageBitmap(mShadowBitmap);
		}
		
		// Icons are drawn into iconBitmap at their template rectangles times scale; a single named
		// icon and every icon of a local template come from assets, the rest from the theme
		// folder, which is downloaded when missing.
		Canvas canvas = new Canvas(iconBitmap);			
		 Drawable iconDrawable = null;	 
		 for (PageTemplate.IconFrame icon: mPageTemplate.mListIconFrame) {
			try {
				int x0 = (int)(icon.x * scale);
				int y0 = (int)(icon.y * scale);
				int x1 = (int)((icon.x + icon.width) * scale);
				int y1 = (int)((icon.y + icon.height) * scale);
				
				if (icon.filename.equals(("ico_01_107.png")) || mPageTemplate.mIsLocal == 1) {
					AssetManager am = mContext.getAssets();
					InputStream in = new BufferedInputStream(am.open("background/" + icon.filename ));
					iconDrawable = new BitmapDrawable(in);
					in.close();
				}
				else {
					try {
						FileInputStream fis = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + "background/" + icon.filename);
						iconDrawable = new BitmapDrawable(fis);
						fis.close();
					}
					catch (FileNotFoundException e) {
						PageImageDownload fileDownLoader = 
								new PageImageDownload(mContext, mCurPhotoBook.m_sThemeName, mPageTemplate.getXmlUrl());	
				    	fileDownLoader.downloadResource();
				    	FileInputStream fis = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR + "background/" + icon.filename);
						iconDrawable = new BitmapDrawable(fis);
						fis.close();
					}
					catch (OutOfMemoryError oe) {
						oe.printStackTrace();
					}
				}
				iconDrawable.setBounds(x0, y0, x1, y1);
				iconDrawable.draw(canvas);
				
				// Once painted into the canvas, each icon's bitmap is no longer needed and is
				// recycled right away.
				if (((BitmapDrawable)iconDrawable).getBitmap() != null) {
		            //꺼내온 drawable 을 recycle 합니다.
		            ((BitmapDrawable)iconDrawable).getBitmap().recycle();
		        }	
				
				
			}
			catch (Exception e) {
				Log.e("Load icon error", "s_" + icon.filename);
				e.printStackTrace();
			}				
		}
		// The editable text entries are rebuilt from scratch on every pass.
		m_viewMulti.m_vtImageEntities.clear();	
		
		for (int i  = 0; i < mPageTemplate.mListTextFrame.size(); i++) {
			PageTemplate.TextFrame textFrame = mPageTemplate.mListTextFrame.get(i);
			// Text kinds 10, 3 and 4 are skipped on pages whose viewDate is 0.
			if (textFrame.mTextKind == 10 || textFrame.mTextKind == 3 || textFrame.mTextKind == 4) {
				if (mPageTemplate.viewDate == 0)
					continue;
			}
			
			float width = textFrame.width; 
			float height = textFrame.height;
			float centerX = 0, centerY = 0;
			
			float x = textFrame.x;			
			float y = textFrame.y;
			
			String text = textFrame.text;
			int fontSize = textFrame.mFontSize;
			int fontColorR = textFrame.colorR;
			int fontColorG = textFrame.colorG;
			int fontColorB = textFrame.colorB;
			String fontName = textFrame.mFontName;
			Paint.Align textAlign = textFrame.mTextAlign;
			// Except for type 6, the frame is held 51 page units inside its half page and the
			// changes are written back to the template. The width is capped at half width minus
			// 102; with half width 600 a width of 550 becomes 498, and x 20 becomes 51. Only the
			// top edge y is clamped vertically.
			if (textFrame.mTextType != 6) {
				// keep the text frame inside its half page with a 51 margin
				centerX = textFrame.x + width / 2;
				centerY = textFrame.y;
				float halfPageWidth = mPageTemplate.getPageWidth() / 2;
				float pageHeight = mPageTemplate.getPageHeight();
				float realPageWidth = halfPageWidth - 102.0f;
				
				if (width > realPageWidth)
					width = realPageWidth;
				textFrame.width = width;
				if ( centerX < halfPageWidth ) {
					if (textFrame.x < 51.0f) {
						 textFrame.x = 51.0f;
					}
					if (textFrame.x + textFrame.width > halfPageWidth - 51.0f) {
						textFrame.x = halfPageWidth - 51.0f - width;
					}						
				}
				else {
					if (textFrame.x < halfPageWidth + 51.0f) {
						textFrame.x = halfPageWidth + 51.0f;
					}
					if (textFrame.x + textFrame.width > halfPageWidth * 2 - 51.0f) {
						textFrame.x = halfPageWidth * 2 - 51.0f - width;
					}					
				}
				if(textFrame.y < 51.0f) textFrame.y = 51.0f;
				if(textFrame.y > pageHeight - 51.0f) textFrame.y = pageHeight - 51.0f;
				x = textFrame.x;
				y = textFrame.y;
			}
			
			// Types 5 and 6 show the book title, 7 the book content, 8 today's date; 7, 8 and 11
			// also switch to a fixed font.
			if (textFrame.mTextType == 5 ||
					textFrame.mTextType == 6) {
				text = textFrame.text = mCurPhotoBook.m_sPhotoBookTitle;
			}
			else if (textFrame.mTextType == 7) {
				text = textFrame.text = mCurPhotoBook.m_sPhotoBookContent;
				Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + textFrame.text);
				fontName = "nanumgothic";
			}
			else if (textFrame.mTextType == 8) {
				text = textFrame.text =
						GlobalFunction.getDateString(new Date());
				fontName = "nanumgothic";
			}
			else if (textFrame.mTextType == 11) {
				fontName = "nanumgothic";	
			}		
			
			// An empty frame gets a date or text placeholder icon in edit mode only, centred on
			// the frame and registered with index i so taps lead back to that frame.
			if (text != null && text.length() < 1  
					&& textFrame.mTextType != 7
					&& textFrame.mTextType != 6) {
				// empty text: show a placeholder icon while editing
				if (!mPreview) {
					Bitmap bitmap = null;
					if (textFrame.mTextKind == 10) {
						bitmap  =( (BitmapDrawable) getResources().getDrawable(R.drawable.date)).getBitmap();
					}
					else {
						bitmap =( (BitmapDrawable) getResources().getDrawable(R.drawable.text)).getBitmap();						
					}
					
					// Icons wider than the frame in pixels are scaled down keeping aspect; scale
					// 0.5 and width 300 allow 150 px, so a 200 px icon is resized to 150.
					if (bitmap.getWidth() > width * scale) {
						Bitmap resizedBitmap = Utils.getResizedBitmap(mContext, (int)(scale * width), (int)(bitmap.getHeight() * scale * width / bitmap.getWidth()), bitmap, 0);
						bitmap = resizedBitmap;
					}
					Drawable textDrawable = new BitmapDrawable(bitmap);
					
					m_viewMulti.addImage(getActivity(), textDrawable, false, (x + width / 2) * scale - bitmap.getWidth() / 2, 
							(y + height / 2) * scale - bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight(), i);    						
				}				
			}
			else {
				// The text is line-wrapped to the frame, rendered at page-unit size and then
				// resized by scale to screen pixels.
				int fontColor = Color.rgb(fontColorR, fontColorG, fontColorB);			
				text = GlobalFunction.getReLineText(mContext, text, fontName,
						fontColor, fontSize, width, height, textAlign);
				Bitmap bitmap = GlobalFunction.getFontTextBitmap(mContext, text, fontName,
						fontColor, fontSize, width, height, textAlign);
				
				bitmap = Utils.getResizedBitmap(mContext, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), bitmap, 0);
				
				float addHeight = 0;
				// Middle alignment adds a fixed 18 px downward shift after scaling; other
				// alignments add none.
				if (textFrame.mVerticalAlign.equals("middle")) {
					addHeight = 18.0f;//세로 정가운데
				}
				else if (textFrame.mVerticalAlign.equals("bottom")) {
					// bottom alignment needs no offset
				}
				
				// Type 6 is rendered rotated 90 degrees and painted into the static layer with
				// width and height swapped around the frame centre, shifted 4 units left.
				if (textFrame.mTextType == 6) {
					Matrix rotMatrix = new Matrix();
					rotMatrix.postRotate(90);
					Bitmap rotBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotMatrix, true);
					bitmap.recycle();
					bitmap = rotBitmap;
				}					
				
				Drawable textDrawable = new BitmapDrawable(bitmap);
				if (textFrame.mTextType == 6) {
					float halfWidth = width / 2;
					float cx = x + halfWidth;
					float halfHeight = height / 2;
					float cy = y + halfHeight;
					textDrawable.setBounds((int)((cx - halfHeight - 4.0f) * scale), 
							(int)((cy - halfWidth) * scale), 
							(int)((cx + halfHeight - 4.0f) * scale), 
							(int)((cy + halfWidth) * scale));
					textDrawable.draw(canvas);
				}    					
				else if (textFrame.mTextType == 8
						|| textFrame.mTextType == 7
						|| textFrame.mTextType == 11) {
					textDrawable.setBounds((int)(x * scale), 
							(int)(y * scale + addHeight), 
							(int)(x * scale + bitmap.getWidth()), 
							(int)(y * scale + bitmap.getHeight() + addHeight));
					textDrawable.draw(canvas);
				}
				else if (mPreview) {
					textDrawable.setBounds((int)(x * scale), 
							(int)(y * scale + addHeight), 
							(int)(x * scale + bitmap.getWidth()), 
							(int)(y * scale + bitmap.getHeight() + addHeight));
					textDrawable.draw(canvas);
				}
				else {
					m_viewMulti.addImage(getActivity(), textDrawable, 
							false, x * scale, y * scale + addHeight, 
							bitmap.getWidth(), bitmap.getHeight(), i);   
				}
			}
		}
		imvIcon.setImageBitmap(iconBitmap);
	}
	/**
	 * Connects the drag layer of the newly inflated collage to a drag controller that is created
	 * once and then reused, and fills each cell with its photo or a blank placeholder.
	 */
	private void initDrag() {
        if (mDragController == null) {
            mDragController = new PhotoBookDragController(mContext);
        }
        mDragLayer = (PhotoBookDragLayer) layout.findViewById(R.id.drag_layer);        
        mDragLayer.setDragController(mDragController);
        mDragLayer.setPager(mPager);
        mDragController.setDragListener(mDragLayer);
        		
        int imageCellSize = mPageTemplate.mListImageFrame.size();
        int photoListSize = mPageTemplate.mPhotoList.size();
        for (int i = 0; i < imageCellSize; i++) {
			FrameLayout fl = (FrameLayout)layout.findViewById(IMAGECELL_IDS[i]);
			PhotoBookImageCell imageCell = (PhotoBookImageCell)fl.getChildAt(0);
			imageCell.setDragController(mDragController);
			imageCell.setViewPager(mPager);
			// The photo list is padded with null so every frame index has an entry; 3 frames and 1
			// photo leave the list with 3 entries, the last two null.
			if (i >= mPageTemplate.mPhotoList.size()) mPageTemplate.mPhotoList.add(null); 
			if (mPageTemplate.mPhotoList.get(i) != null) {
				imageCell.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));
			}
			else {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.blank);
				imageCell.setBackgroundColor(0xffffffff);
				imageCell.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageCell.setImageDrawable(drawable);	
				imageCell.isNoImage = true;
			}		
			// The old selection is matched by its tag before the new cell gets its tag, then
			// replaced by the new cell instance for the same frame.
			if (mSelImageCell != null && (Integer)mSelImageCell.getTag() == i) {
				mSelImageCell.editState = 0;
				mSelImageCell = imageCell;
			}	
			imageCell.setTag(i);						
			// Only a cell without a photo reacts here: it opens the picker for its frame like the
			// change-photo button; cells with a photo ignore this click.
			imageCell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoBookImageCell cell = (PhotoBookImageCell)v;
					if (cell.isNoImage) {
						String title = mPageTemplate.mPageType == 1
								? "커버 사진 선택" : mPageTemplate.mPageType == 2
								? "프롤로그 사진 선택" : mPageTemplate.mPageType == 3
								? "에필로그 사진 선택" : "내지 사진 선택";
						mPageTemplate.mSelImageCell = (Integer)v.getTag(); 	
			            PhotoImageContents.selectedThumbIds.clear(); 
						
				        Intent intent = new Intent(mContext, PhotoSelectMainActivity.class);
				        intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
						intent.putExtra("PHOTO_BOOK", mCurPhotoBook);
						intent.putExtra("TITLE", title);								
						getActivity().startActivityForResult(intent, PhotoBookCurlActivity.REQ_CODE_SEL_PHOTO);	
					}
				}
			});
        }
	}
    
    /**
     * Gives the text multitouch view the pager and this fragment.
     */
    private void initFontDrag() {
    	m_viewMulti.setPager(mPager, this);
    }
	
	/**
	 * Picks the page shadow. Cover pages (type 1) zoom a cover shadow resource to the shadow box
	 * size, with a second resource for cover types 3, 5, 8 and 6. Inner pages with cover kind 2,
	 * 3, 5, 8 or 6 load a theme-named shadow chosen through the first page's template; other kinds
	 * decode a built-in resource. A read failure or out-of-memory gives null.
	 */
	public Bitmap getShadowBitmap() {
		Bitmap b = null;
		
		BitmapDrawable shadowDrawable = null;
		if (mPageTemplate.mPageType == 1) {
			if (mPageTemplate.mCoverType == 3 ||
					mPageTemplate.mCoverType == 5 ||
					mPageTemplate.mCoverType == 8 ||
					mPageTemplate.mCoverType == 6) {
				b = Utils.zoomBitmapFromResource(getActivity(), R.drawable.photobook_cover_88_shadow, ctnWidth, ctnHeight);
			}
			else {
				b = Utils.zoomBitmapFromResource(getActivity(), R.drawable.photobook_cover_shadow, ctnWidth, ctnHeight);
			}
		}
		else {
			int coverKind = mCurPhotoBook.m_nCoverType;
			if (coverKind == 2 ||
					coverKind == 3 ||
					coverKind == 5 ||
					coverKind == 8 ||
					coverKind == 6) {
				String shadowPath = "";
				if (coverKind  ==  2) {
					shadowPath = String.format("shadow/photobook_paper_shadow_app%s.png",
							PhotoBookCurlActivity.mPageListTemplate.get(0).mThemeName);
				}
				else {
					shadowPath = String.format("shadow/photobook_paper_88_shadow_app%s.png",
							PhotoBookCurlActivity.mPageListTemplate.get(0).mThemeName);
				}
					
				try {
					// The first page's template decides whether the shadow comes from assets or
					// from the theme download folder.
					if (PhotoBookCurlActivity.mPageListTemplate.get(0).mIsLocal == 1) {					
						AssetManager am = mContext.getAssets();
						InputStream in = new BufferedInputStream(am.open("photobook/" + shadowPath));
						shadowDrawable = new BitmapDrawable(in);
						in.close();
					}
					else {
						FileInputStream fis = new FileInputStream(GlobalConst.THEME_DOWNLOAD_DIR  + shadowPath);
						shadowDrawable = new BitmapDrawable(fis);
						fis.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				if (shadowDrawable != null) b = shadowDrawable.getBitmap();
			}
			else {
				try {
					b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photobook_paper_shadow);
				}
				catch(OutOfMemoryError oe) {}
			}
		}
		return b;
	}	
	
	/**
	 * Sets the ctn box in page units: the page is shifted by capLeft/capTop offsets and padded by
	 * extra right and bottom margins, each scaled from reference art sizes. Example for the
	 * default cover: page 1194x834 gives offsets 4 and 4, margins 2 and 12, so ctnRight 1198,
	 * ctnBottom 838, ctnWidth 1200, ctnHeight 850.
	 */
	public void getContainerSize () {
		float width = mPageTemplate.getPageWidth();		
		float height = mPageTemplate.getPageHeight();
		
		//백드랍
		if (mPageTemplate.mPageType == 1) {
			//커버
			if (mPageTemplate.mCoverType != 3 &&
   				 mPageTemplate.mCoverType != 9 &&
   				 mPageTemplate.mCoverType != 5 &&
   				 mPageTemplate.mCoverType != 8 &&
   				 mPageTemplate.mCoverType != 6 &&
   				 mPageTemplate.mCoverType != 4) {
				float imvWidthOffset = 2.0f;
				float imvHeightOffset = 2.0f;
				
				float capLeftOffset = width/597 * imvWidthOffset;//시작지점 보정
				float capTopOffset = height/417 * imvHeightOffset;							
				float widthOffset = width/597 * 1.0f;
				float heightOffset = height/417 * 6.0f;
				ctnLeft = capLeftOffset;
							
				ctnTop = capTopOffset;
				ctnRight = width + capLeftOffset;
				ctnBottom = height + capTopOffset;
				ctnWidth = width + capLeftOffset + widthOffset;
				ctnHeight = height + capTopOffset + heightOffset;
			}
			else {
				// Cover types 3, 9, 5, 8, 6 and 4 have no top offset and take their margins from
				// different reference sizes.
				float imvLeftOffset = 2.0f;				
				float capLeftOffset = width/597 * imvLeftOffset;//시작지점 보정
				float capTopOffset = 0.0f;							
				float widthOffset = width/804 * 1.0f;
				float heightOffset = height/458 * 3.0f;
				ctnLeft = capLeftOffset;							
				ctnTop = capTopOffset;
				ctnRight = width + capLeftOffset;
				ctnBottom = height + capTopOffset;
				ctnWidth = width + capLeftOffset + widthOffset;
				ctnHeight = height + capTopOffset + heightOffset;
			}					
		}
		else {
			//내지 및 커버헤드
			int coverKind = mCurPhotoBook.m_nCoverType;
			// Inner pages of cover kind 2 use wider margins, 25 and 14 on a 637x437 reference; any
			// kind not handled below leaves the ctn fields as they were.
			if (coverKind == 2) {
				float capLeftOffset = width/637 * 25.0f;//시작지점 보정
				float capTopOffset = height/437 * 14.0f;							
				float widthOffset = width/637 * 26.0f;
				float heightOffset = height/437 * 19.0f;
				ctnLeft = capLeftOffset;
							
				ctnTop = capTopOffset;
				ctnRight = width + capLeftOffset;
				ctnBottom = height + capTopOffset;
				ctnWidth = width + capLeftOffset + widthOffset;
				ctnHeight = height + capTopOffset + heightOffset;
			}							
			else if (coverKind == 1 || coverKind == 4
					|| coverKind == 7 || coverKind == 9) {
				float imvWidthOffset = 2.0f;
				float imvHeightOffset = 2.0f;
				
				float capLeftOffset = width/597 * imvWidthOffset;//시작지점 보정
				float capTopOffset = height/417 * imvHeightOffset;							
				float widthOffset = width/597 * 1.0f;
				float heightOffset = height/417 * 6.0f;
				ctnLeft = capLeftOffset;
							
				ctnTop = capTopOffset;
				ctnRight = width + capLeftOffset;
				ctnBottom = height + capTopOffset;
				ctnWidth = width + capLeftOffset + widthOffset;
				ctnHeight = height + capTopOffset + heightOffset;
			}							
			else if (coverKind == 3 || coverKind == 5
					|| coverKind == 8 || coverKind == 6) {
				// Cover kinds 3, 5, 8 and 6 take offsets from an 844x427 reference, with equal top
				// offset and bottom margin.
				float imvWidthOffset = 23.0f;
				float imvHeightOffset = 14.0f;
				
				float capLeftOffset = width/844.0f * imvWidthOffset;//시작지점 보정
				float capTopOffset = height/427.0f * imvHeightOffset;							
				float widthOffset = width/844.0f * 23.5f;
				float heightOffset = height/427.0f * imvHeightOffset;
				
				ctnLeft = capLeftOffset;
							
				ctnTop = capTopOffset;
				ctnRight = width + capLeftOffset;
				ctnBottom = height + capTopOffset;
				ctnWidth = width + capLeftOffset + widthOffset;
				ctnHeight = height + capTopOffset + heightOffset;
			}							
		}
	}
	
	/**
	 * Toggles selection: with nothing selected the cell is selected in photo mode, tapping the
	 * selected cell clears the selection, and another cell takes the selection over; preview
	 * ignores taps.
	 */
	public void showSelImage(PhotoBookImageCell newSelImageCell) {
		if(mPreview) return;
		
		if (mSelImageCell == null) {
			mSelImageCell = newSelImageCell;
			FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.VISIBLE);
			fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.VISIBLE);
			lyControlBar.setVisibility(View.VISIBLE);
			mSelImageCell.editState = 0x01;
		} else {
			FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.GONE);
			lyControlBar.setVisibility(View.GONE);
			if (mSelImageCell.equals(newSelImageCell)) {
				mSelImageCell.editState = 0;
				mSelImageCell = null;
				lyControlBar.setVisibility(View.GONE);
				lyFrameBar.setVisibility(View.GONE);
				imvResizeBorder.setVisibility(View.GONE);
			}
			else {
				mSelImageCell.editState = 0;
				mSelImageCell = newSelImageCell;
				lyFrameBar.setVisibility(View.GONE);
				imvResizeBorder.setVisibility(View.GONE);
				fl = (FrameLayout) mSelImageCell.getParent();
				fl.getChildAt(1).setVisibility(View.VISIBLE);
				fl = (FrameLayout) mSelImageCell.getParent();
				fl.getChildAt(1).setVisibility(View.VISIBLE);
				lyControlBar.setVisibility(View.VISIBLE);
				mSelImageCell.editState = 0x01;
			}
		}
	}
	
	/**
	 * Unlike showSelImage this always selects the given cell, after clearing the previous one.
	 */
	public void selectImageCell(PhotoBookImageCell imageCell) {
		if (mSelImageCell != null) {
			FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
			fl.getChildAt(1).setVisibility(View.GONE);
			lyControlBar.setVisibility(View.GONE);			
			lyFrameBar.setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell.editState = 0;
		}
		mSelImageCell = imageCell;
		FrameLayout fl = (FrameLayout) mSelImageCell.getParent();
		fl.getChildAt(1).setVisibility(View.VISIBLE);
		fl = (FrameLayout) mSelImageCell.getParent();
		fl.getChildAt(1).setVisibility(View.VISIBLE);
		lyControlBar.setVisibility(View.VISIBLE);
		mSelImageCell.editState = 0x01;
	}
	
	/**
	 * Reports a null or empty text frame; the first such call while inputFlag is set also opens
	 * the text input for that frame.
	 */
	public boolean isEmptyText(int index) {
		if (mPageTemplate.mListTextFrame.get(index).text == null ||
			mPageTemplate.mListTextFrame.get(index).text.length() < 1) {
			Log.w("isEmptyText", "" + index);
			if (inputFlag) {
				inputFlag = false;
				inputText(index);
			}
			return true;
		}
		return false;
	}
	
	public void editText(int index) {
		inputText(index);
	}
	
	/**
	 * Moves a text frame by a pixel delta divided by scale into page units (scale 0.5 turns 20 px
	 * into 40 units) and keeps it inside its half page, then rebuilds. The rebuild pulls it in
	 * again to the 51-unit margin. Type 6 text does not move.
	 */
	public void moveText(float moveX, float moveY, int index) {
		PageTemplate.TextFrame tf = mPageTemplate.mListTextFrame.get(index);
		float pageWidth = (float)mPageTemplate.getPageWidth();
		float pageHeight = (float)mPageTemplate.getPageHeight();
		float halfPageWidth = pageWidth / 2;
		
		if (tf.mTextType == 6) {
			invalidate();
			return;
		}
		float ratio = scale;
		
		moveX /= ratio;
		moveY /= ratio;
		
		float centerX = tf.x + (float)tf.width/2;
		float centerY = tf.y + (float)tf.height/2;
		
		tf.x += moveX;
		tf.y += moveY;
		
		if ( centerX < halfPageWidth ) {
			if (tf.x < 0) {
				tf.x = 0;
			}
			if (tf.y < 0) {
				tf.y = 0;
			}
			if (tf.x + tf.width > halfPageWidth) {						
				tf.x -= (tf.x + tf.width) - halfPageWidth;
			}
			if (tf.y + tf.height > pageHeight) {
				tf.y -= (tf.y + tf.height) - pageHeight;
			}
		}
		else {
			if (tf.x < halfPageWidth) {
				tf.x = halfPageWidth;
			}
			if (tf.y < 0) {
				tf.y = 0;
			}
			if (tf.x + tf.width > halfPageWidth * 2) {						
				tf.x -= (tf.x + tf.width) - pageWidth;
			}
			if (tf.y + tf.height > pageHeight) {
				tf.y -= (tf.y + tf.height) - pageHeight;
			}
		}		
		invalidate();
	}
}
