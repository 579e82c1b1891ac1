/*
 * Displays and edits one calendar page: each rebuild takes the page template at pageNum from the
 * hosting edit activity's static list and fits the container to the page ratio. It draws the
 * background, grid, icons and fixed texts into one bitmap, inflates draggable photo cells from a
 * layout chosen by frame count, and passes editable texts to a multitouch view. The move and
 * resize methods rewrite frame coordinates in page units, then call invalidate, which recycles
 * every bitmap and rebuilds the page. Selection lives in mSelImageCell and mSelectTextidx. Steps
 * that need measured views retry through handlers every 100 ms.
 */
package fenralix.app.newcalendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.drag.CalendarDragController;
import fenralix.app.drag.CalendarDragLayer;
import fenralix.app.drag.CalendarImageCell;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.InputTextPortraitActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.newcalendar.NewCalPageTemplate.IconFrame;
import fenralix.app.newcalendar.NewCalPageTemplate.ImageFrame;
import fenralix.app.newcalendar.NewCalPageTemplate.TextFrame;
import fenralix.app.newphotobook.DlgInputTextGuide;
import fenralix.app.stick.TextEditView;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarPageFragment extends Fragment {
	
	/**
	 * Static, so shared by every page fragment. isEmptyText clears it just before launching text
	 * input, and later empty-text hits skip the launch for as long as it stays false.
	 */
	public static boolean inputFlag = true;
	
	/**
	 * The fragment framework needs a public no-argument constructor to re-create fragments. This
	 * one sets none of the context, page number, calendar or pager fields that the other
	 * constructor fills.
	 */
	public CalendarPageFragment() {
		
	}
	
	/**
	 * The context must be a CalendarEditActivity for portrait products or a
	 * CalendarEditLandscapeActivity otherwise, because inputText casts it to one of them. num is
	 * the index into that activity's static page template list.
	 */
	public CalendarPageFragment(Context context, int num, NewCalendarInfo _cur, ViewPager pager) {
		mContext = context;
		pageNum = num;
		mCurCalendar = _cur;
		mPager = pager;
	}
	
	Context mContext;
	NewCalendarInfo mCurCalendar;
	
	private RelativeLayout layout;
	
	/**
	 * Reassigned from the activity's static list on every invalidate. The move, resize and text
	 * methods write straight into this object, so their edits remain in the activity's list.
	 */
	public NewCalPageTemplate mPageTemplate;
	
	ImageView imvPageEffect;
	Drawable bgDrawable;
	/**
	 * Shadow image for the page effect view, decoded from assets by getShadowBitmap and recycled
	 * in recycleView.
	 */
	Bitmap mShadowBitmap = null;
	
	ImageView imvIcon;
	/**
	 * Canvas target recreated on each rebuild at the parent's fitted pixel size. The grid, icons,
	 * barcode and fixed texts are all drawn into it before it is shown in imvIcon.
	 */
	Bitmap iconBitmap;
	
	/**
	 * Outline bitmap from the selected cell's dragger, shown in imvResizeBorder and recycled in
	 * recycleView.
	 */
	Bitmap borderBitmap = null;
	/**
	 * Pending edit state for the selected cell. ImageCellMove and ImageCellResize set it to 2, and
	 * invalidate copies it onto the re-bound selected cell after the rebuild, then resets it to 0.
	 */
	int mEditState = 0;
	
	LinearLayout capturedLayoutBase; 
	public FrameLayout mCapturedImageLayout;
	private RelativeLayout lyBg;
	private RelativeLayout lyContainer;
	LinearLayout borderContainer;
	public ImageView imvResizeBorder;
	
	private RelativeLayout lyPageEffect;
	ImageView imvBg;
	
	private CalendarDragController mDragController;
	private CalendarDragLayer mDragLayer;
	
	float frameScale = 1.0f;
	
	private int pageNum;
	
	/**
	 * OFFSET_COVERHEADER is the gap in page units between the first page width and a frame on the
	 * right half (centre x at or beyond pageWidth). OFFSET_IMAGE is the smallest width or height,
	 * in page units, that resizing allows.
	 */
	private float OFFSET_COVERHEADER = 12f;
	private float OFFSET_IMAGE = 15f;
	
	/**
	 * The first measured drawable area of the parent, latched here. Later rebuilds then reuse it
	 * instead of measuring the parent after it has already been shrunk to the page ratio.
	 */
	float mOrgWidth = 0;
	float mOrgHeight = 0;
	
	/**
	 * Container bounds in page units set by getContainerSize. Every branch there sets left and top
	 * to 0 and right and bottom to the page size, so the padding derived from them comes out as
	 * zero.
	 */
	float ctnLeft = 0;
	float ctnTop = 0;
	float ctnRight = 0;
	float ctnBottom = 0;
	float ctnWidth = 0;
	float ctnHeight = 0;
	
	private ViewPager mPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Inflates the page, binds its views, wires the text edit and delete buttons, and applies
	 * extra bottom margins for two product types. It defers the first render by 100 ms because the
	 * container has no size yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.calendar_edit_page
				, container, false);
		
		lyBg = (RelativeLayout) layout.findViewById(R.id.ly_bg);
		imvBg = (ImageView) layout.findViewById(R.id.imvBg);
		imvPageEffect = (ImageView) layout.findViewById(R.id.imvPageEffect);
		mCapturedImageLayout = (FrameLayout) layout.findViewById(R.id.captured_layout);
		lyContainer = (RelativeLayout) layout.findViewById(R.id.lyContainer);
		lyPageEffect = (RelativeLayout) layout.findViewById(R.id.lyPageEffect);
		imvIcon = (ImageView) layout.findViewById(R.id.imvIcon);
		capturedLayoutBase = (LinearLayout) layout.findViewById(R.id.captured_layout_base);
		borderContainer = (LinearLayout) layout.findViewById(R.id.borderContainer);
		imvResizeBorder = (ImageView)layout.findViewById(R.id.imvResizeBorder);
		
		m_viewMulti = (TextEditView) layout.findViewById(R.id.viewMultitouch);
		lyTextControlBar = (LinearLayout) layout.findViewById(R.id.lyTextControlBar);
		btnTextEdit = (RelativeLayout) layout.findViewById(R.id.btnTextEdit);
		btnTextEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 means no text frame is selected, so the button does nothing then.
				if (mSelectTextidx != -1) {
					inputText(mSelectTextidx);
				}				
			}
		});
		btnTextDel = (RelativeLayout) layout.findViewById(R.id.btnTextDel);
		btnTextDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mSelectTextidx != -1 ) {
					// Checks the index against the current size because the list can shrink
					// through earlier deletions.
					if (mPageTemplate.mListTextFrame.size() > mSelectTextidx) {
						Confirm2Dlg dlg = new Confirm2Dlg(mContext, "글상자를 삭제하시겠습니까?", "삭제", "취소");
						dlg.show();
						dlg.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// mIsDirty is true only when the user confirmed the deletion.
								if (((Confirm2Dlg) dialog).mIsDirty == true) {

									// Type 5 frames are emptied but kept in the template. Other
									// types are removed, which shifts the indices of all later
									// text frames. invalidate then redraws and clears the text
									// selection.
									if (mPageTemplate.mListTextFrame.get(mSelectTextidx).mTextType == 5) {
										mPageTemplate.mListTextFrame.get(mSelectTextidx).text = "";
									} else {
										mPageTemplate.mListTextFrame.remove(mSelectTextidx);
									}
									invalidate();
								}
							}
						});
					}
				}
			}
		});
		
		// Products 28 and 26 push the total container up with bottom margins of 30 and 50 pixels.
		if (mCurCalendar.m_nProductType == 28) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) 
					layout.findViewById(R.id.lyTotalContainer).getLayoutParams();
			params.bottomMargin = 30;
			((LinearLayout) layout.findViewById(R.id.lyTotalContainer)).
				setLayoutParams(params);
		} else if (mCurCalendar.m_nProductType == 26) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) 
					layout.findViewById(R.id.lyTotalContainer).getLayoutParams();
			params.bottomMargin = 50;
			((LinearLayout) layout.findViewById(R.id.lyTotalContainer)).
			setLayoutParams(params);
		}
		
		// The first render goes through mhandler, and invalidate keeps reposting it until the
		// container and parent report a size.
		mhandler.sendEmptyMessageDelayed(0, 100);
		
		return layout;
	}
	
	/**
	 * On the first text input while the activity flag is set, this reads the HELP_WRITETEXT1
	 * preference (default true). If it is set, a guide dialog is shown and InputTextFont runs only
	 * when that dialog is dismissed. In every other case it clears the flag and opens input
	 * directly. The portrait and landscape branches differ only in which activity class the
	 * context is cast to.
	 */
	public void inputText(int i) {
		if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
			if (((CalendarEditActivity) mContext).isFirstInputTextStart == true){
				SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				Boolean isFirstInputText = prefs.getBoolean("HELP_WRITETEXT1", true);
			
				if(isFirstInputText == true) {
					DlgInputTextGuide dlg = new DlgInputTextGuide(mContext);
					// The frame index travels through the dialog's type field, so the dismiss
					// listener opens input for the right frame.
					dlg.type = i;
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						((CalendarEditActivity) mContext).isFirstInputTextStart = false;
						InputTextFont(((DlgInputTextGuide)dialog).type);
					}
					});
					
					return;
				}
				else {
					((CalendarEditActivity) mContext).isFirstInputTextStart = false;
				}
			}
		}
		else {
			if (((CalendarEditLandscapeActivity) mContext).isFirstInputTextStart == true){
				SharedPreferences prefs = mContext.getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				Boolean isFirstInputText = prefs.getBoolean("HELP_WRITETEXT1", true);
			
				if(isFirstInputText == true) {
					DlgInputTextGuide dlg = new DlgInputTextGuide(mContext);
					dlg.type = i;
					dlg.show();
					dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						((CalendarEditLandscapeActivity) mContext).isFirstInputTextStart = false;
						InputTextFont(((DlgInputTextGuide)dialog).type);
					}
					});
					return;
				}
				else {
					((CalendarEditLandscapeActivity) mContext).isFirstInputTextStart = false;
				}
			}
		}
		
		InputTextFont(i);
	}
	
	/**
	 * Packs the frame's text, font, size, width, alignment and colour into an intent for the
	 * portrait or landscape input screen. It starts that screen through the activity, so the
	 * result arrives at the activity under REQ_CODE_INPUT_TEXT, and idx identifies the frame
	 * there.
	 */
	public void InputTextFont(int i) {
		TextFrame tFrame = mPageTemplate.mListTextFrame.get(i);
		Intent intent;
		if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
			intent = new Intent(mContext, InputTextPortraitActivity.class);
		}
		
		else {
			intent = new Intent(mContext, InputTextLandActivity.class);
		}
		
		intent.putExtra("idx", i);
		intent.putExtra("isWidth", true);
		intent.putExtra("width", tFrame.mTextWidth);
		intent.putExtra("enter", true);
		intent.putExtra("strText", tFrame.text);
		intent.putExtra("strFont", tFrame.mFontName);
		intent.putExtra("fontSize", tFrame.mFontSize);
		// Alignment codes: CENTER becomes 0, LEFT becomes 1, and every other value becomes 2.
		if (tFrame.mTextAlign == Align.CENTER) {
			intent.putExtra("textAlign", 0);
		} else if (tFrame.mTextAlign == Align.LEFT) {
			intent.putExtra("textAlign", 1);
		} else {
			intent.putExtra("textAlign", 2);
		}
		// Rebuilds an opaque colour from the frame's stored 0 to 255 components.
		intent.putExtra("fontColor", Color.rgb(tFrame.colorR, tFrame.colorG, tFrame.colorB));
		// Type 6 frames, which are drawn rotated, are passed isEnable false.
		if (tFrame.mTextType == 6) {
			intent.putExtra("isEnable", false);
		}
		if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
			getActivity().startActivityForResult(intent, CalendarEditActivity.REQ_CODE_INPUT_TEXT);
		} else {
			getActivity().startActivityForResult(intent, CalendarEditLandscapeActivity.REQ_CODE_INPUT_TEXT);
		}
	}
	
	/**
	 * Places the resize outline over the selected cell by padding borderContainer with the cell's
	 * screen offset from lyContainer, less the dragger's bubble radius, so the handles sit around
	 * the cell edges. Example: cell at screen (300, 500), container at (100, 200), radius 20 gives
	 * padding (180, 280).
	 */
	public void viewResizeBorder() {
		if (mSelImageCell == null) return;
		// Cell not laid out yet: retry shortly.
		if (mSelImageCell.getWidth() == 0 || mSelImageCell.getHeight() == 0) {
			// mhandler1 calls this method again, so it polls until the cell has been laid out.
			mhandler1.sendEmptyMessageDelayed(0, 100);
			return;
		}
		int screenX;
		int screenY;
		
		int[] posView = new int[2];
		// getLocationOnScreen fills posView with x then y. The same array is reused below for the
		// container.
		mSelImageCell.getLocationOnScreen(posView);
		screenX = posView[0];
		screenY = posView[1];
		
		
		borderBitmap = mSelImageCell.dragger.getResizeBorder(
				mSelImageCell.getWidth(),
				mSelImageCell.getHeight());
		
		int parentX = 0;
		int parentY = 0;
		
		lyContainer.getLocationOnScreen(posView);
		parentX = posView[0];
		parentY = posView[1];
		
		// Only the left and top padding are set, which shifts the border image to the cell's
		// position inside the container.
		borderContainer.setPadding(screenX - parentX - mSelImageCell.dragger.bubbleRadius,
				screenY - parentY - mSelImageCell.dragger.bubbleRadius, 0, 0);
		
		imvResizeBorder.setImageBitmap(borderBitmap);
		imvResizeBorder.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Any message triggers a full rebuild. It is used for the deferred first render and for
	 * retries while views are unmeasured.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage (Message msg) {
			invalidate();
		}
	};
	
	/**
	 * Any message re-runs viewResizeBorder, used while the selected cell still has zero size.
	 */
	private Handler mhandler1 = new Handler() {
		public void handleMessage (Message msg) {
			viewResizeBorder();
		}
	};
	
	/**
	 * Reposts itself every 100 ms while imvPageEffect has zero width and stops once it is
	 * measured. It takes no other action.
	 */
	private Handler mSizeHandler = new Handler(){
		public void handleMessage ( Message msg ) {
			if ( imvPageEffect.getWidth() == 0 ) {
				mSizeHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	/**
	 * scale is pixels per page unit, set in invalidate. Template coordinates are multiplied by it
	 * for drawing, and moveText divides drag deltas by it. containerWidth and containerHeight
	 * latch the first measured lyContainer size until onDestroyView resets them.
	 */
	float scale = 1.0f;
	float containerWidth = 0;
	float containerHeight = 0;
	
	/**
	 * Full rebuild, in this order: clear the text selection, recycle bitmaps, fetch the template,
	 * compute container bounds, fit the container and effect layouts to the page ratio, fit the
	 * parent, create iconBitmap, draw static content, then re-inflate the photo cells. It returns
	 * silently when the template list is null or empty, and reposts itself after 100 ms while the
	 * container or parent is unmeasured.
	 */
	public void invalidate() {
		
		deselectText();
		recycleView();
		
		
		if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
			if (CalendarEditActivity.mPageListTemplate == null) {
				return;
			}
			if (CalendarEditActivity.mPageListTemplate.size() < 1) {
				return;
			}
			// Only emptiness is checked, so pageNum must already be a valid index into the list.
			mPageTemplate = CalendarEditActivity.mPageListTemplate.get(pageNum);
		}
		
		else {
			if (CalendarEditLandscapeActivity.mPageListTemplate == null) {
				return;
			}
			if (CalendarEditLandscapeActivity.mPageListTemplate.size() < 1) {
				return;
			}
			mPageTemplate = CalendarEditLandscapeActivity.mPageListTemplate.get(pageNum);
		}
		
		View parent = (View) layout.findViewById(R.id.captured_layout_parent);
		getContainerSize();

		// The size is read only while both values are 0, so later rebuilds keep the first
		// measurement even after lyContainer's layout params change below.
		if ( containerHeight == 0 && containerWidth == 0) {
			containerWidth = lyContainer.getWidth();
			containerHeight = lyContainer.getHeight();
		}
	
		if ( containerWidth > 0 ) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
			LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) lyContainer.getLayoutParams();
			LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams) lyPageEffect.getLayoutParams();
			
			// The container is fitted to the page ratio. Example: container 1000 x 1200 px, page
			// 600 x 900 units, ratio 1.5. Since 1.2 < 1.5 the height stays 1200, the width becomes
			// 800 and scale = 1200 / 900 ≈ 1.333.
			float pageRatio = ctnHeight / ctnWidth;
			
			if (containerHeight / containerWidth >= pageRatio) {
				effectParams.width = containerParams.width = (int)(containerWidth);
				effectParams.height = containerParams.height = (int)(containerWidth * pageRatio);
				scale = containerWidth / ctnWidth;
			} else {
				effectParams.height = containerParams.height = (int)(containerHeight);
				effectParams.width = containerParams.width = (int)(containerHeight / pageRatio);
				scale = containerHeight / ctnHeight;
			}
			
			lyContainer.setLayoutParams(containerParams);

			// Insets the photo area by the container bounds converted to pixels. With the bounds
			// getContainerSize sets, all four paddings are 0.
			capturedLayoutBase.setPadding((int)(ctnLeft * scale), (int)(ctnTop * scale), (int)((ctnWidth - ctnRight) * scale), (int)((ctnHeight - ctnBottom) * scale));
			
			// Each listed product type enlarges lyPageEffect by fixed pixel amounts and sets
			// margins on imvPageEffect so the shadow image frames the page. Product types not
			// listed keep the page-sized effect layout.
			if (mCurCalendar.m_nProductType == 21 ||
					mCurCalendar.m_nProductType == 22) {
				effectParams.height += 80;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 23;
			} else if (mCurCalendar.m_nProductType == 26) {
				effectParams.height += 130;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 12;
				iParams.bottomMargin = 33;
			} else if (mCurCalendar.m_nProductType == 25) {
				effectParams.height += 135;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 35;
			} else if (mCurCalendar.m_nProductType == 27) {
				effectParams.height += 90;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 0;
			} else if (mCurCalendar.m_nProductType == 28) {
				effectParams.height += 145;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 0;
			} else if (mCurCalendar.m_nProductType == 29) {
				effectParams.height += 90;
				effectParams.width += 30;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 0;
			} else if (mCurCalendar.m_nProductType == 23 ||
					mCurCalendar.m_nProductType == 24) {
				// For products 23 and 24 the margins depend on page type: 8 or 3 use top 28 and
				// bottom 11, while 1 or 9 swap them. Other page types change nothing here.
				if (mPageTemplate.mPageType == 8 || 
						mPageTemplate.mPageType == 3) {
					effectParams.height += 56;
					RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
					iParams.topMargin = 28;
					iParams.bottomMargin = 11;
				} else if (mPageTemplate.mPageType == 1 || 
						mPageTemplate.mPageType == 9) {
					effectParams.height += 56;
					RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
					iParams.topMargin = 11;
					iParams.bottomMargin = 28;
				}
			} else if (mCurCalendar.m_nProductType == 33) {
				effectParams.height += 120;
				effectParams.width += 12;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 35;
			} else if (
					mCurCalendar.m_nProductType == 30 || 
					mCurCalendar.m_nProductType == 31 ||
					mCurCalendar.m_nProductType == 34 ) {
				effectParams.height += 38;
				lyPageEffect.setLayoutParams(effectParams);
				RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) imvPageEffect.getLayoutParams();
				iParams.topMargin = 0;
			}
			
			// Space left inside the parent after the container padding, in pixels.
			float orgWidth = parent.getWidth() - ctnLeft * scale - (ctnWidth - ctnRight) * scale;
			float orgHeight = parent.getHeight() - ctnTop * scale - (ctnHeight - ctnBottom) * scale;
			
			// A zero width means the parent is not laid out yet, so the else branch retries in 100
			// ms.
			if (orgWidth > 0) {
				if (mOrgWidth == 0) {
					mOrgWidth = orgWidth;
					mOrgHeight = orgHeight;
				} else {
					orgWidth = mOrgWidth;
					orgHeight = mOrgHeight;
				}
				
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) parent.getLayoutParams();
				// The parent is fitted to the template's ratio. Example: area 800 x 1000, page 600
				// x 900, ratio 1.5. Since 1.25 < 1.5 the height is 1000 and the width is 1000 /
				// 1.5 = 666.
				float pageRate = mPageTemplate.getPageHeight() / mPageTemplate.getPageWidth();
				if (orgHeight / orgWidth >= pageRate) {
					p.width = (int)orgWidth;
					p.height = (int)(orgWidth * pageRate);
				} else {
					p.height = (int)orgHeight;
					p.width = (int)(orgHeight / pageRate);
				}
				parent.setLayoutParams(p);
				// One ARGB bitmap the size of the fitted parent receives all non-interactive page
				// content in setBackGroundImage.
				iconBitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
				
				setBackGroundImage();
				
				// changeCollageLayout re-points mSelImageCell to the newly inflated cell with the
				// same tag, so the edit state restored below lands on the cell now on screen.
				changeCollageLayout();
				if (mSelImageCell != null) {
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
	
	/**
	 * Detaches each bitmap from its view before recycling it, so no view is left drawing a
	 * recycled bitmap. invalidate calls this before reassigning mPageTemplate, so the cell count
	 * comes from the template whose cells are currently inflated.
	 */
	public void recycleView() {
		if (bgDrawable != null) {
			imvBg.setImageDrawable(null);
			if (((BitmapDrawable) bgDrawable).getBitmap() != null) {
				((BitmapDrawable) bgDrawable).getBitmap().recycle();				
			}
		}
		imvPageEffect.setImageBitmap(null);
		if (mShadowBitmap != null) mShadowBitmap.recycle();
		mShadowBitmap = null;
		
		imvIcon.setImageBitmap(null);
		if (iconBitmap != null) iconBitmap.recycle();
		iconBitmap = null;
		
		imvResizeBorder.setImageBitmap(null);
		if (borderBitmap != null) borderBitmap.recycle();
		borderBitmap = null;
		
		int total = 0;
		
		if (mPageTemplate == null || mPageTemplate.mListImageFrame == null) {
			total = 0;
		} else {
			total = mPageTemplate.mListImageFrame.size();
		}
		
		for (int i=0; i<total; i++) {
			// The cell ids are looked up by frame index, matching the order initDrag bound them.
			FrameLayout f = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			if (f != null) {
				CalendarImageCell iv = (CalendarImageCell) f.getChildAt(0);
				if (iv.mainBitmap != null) {
					iv.mainBitmap.recycle();
				}
				if (iv != null) iv.setImageBitmap(null);
			}
		}
		
		// Requests a collection after the large bitmaps have been released. It is only a hint to
		// the runtime.
		System.gc();
	}
	
	@Override
	public void onDestroyView() {
		// Drops pending rebuild and border retries so none of them touches views after they are
		// destroyed.
		mhandler.removeCallbacksAndMessages(null);
		mhandler1.removeCallbacksAndMessages(null);
		mSizeHandler.removeCallbacksAndMessages(null);
		recycleView();
		
		// Resets the latched container size so a re-created view is measured again. mOrgWidth and
		// mOrgHeight keep their values.
		containerWidth = 0f;
		containerHeight = 0f;
		
		super.onDestroyView();
	}
	
	/**
	 * Clears the image selection: it resets the edit states, hides the cell's selection marker
	 * (child 1 of its frame) and hides the resize outline.
	 */
	public void removeSel() {
		if (mSelImageCell != null) {
			mSelImageCell.editState = 0;
			mEditState = 0;
			((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell = null;
		}
	}

	
	/***********************************************
	 * Drag&Drop
	 ***********************************************/
	public static final int [] IMAGECELL_LEFT_IDS = {
		 R.id.imgLeft1,  R.id.imgLeft2, 
		 R.id.imgLeft3,  R.id.imgLeft4,  R.id.imgLeft5,
		 R.id.imgLeft6,  R.id.imgLeft7,  R.id.imgLeft8,
		 R.id.imgLeft9,  R.id.imgLeft10, R.id.imgLeft11,
		 R.id.imgLeft12, R.id.imgLeft13, R.id.imgLeft14,
		 R.id.imgLeft15, R.id.imgLeft16, R.id.imgLeft17,
		 R.id.imgLeft18, R.id.imgLeft19, R.id.imgLeft20,
		 R.id.imgLeft21, R.id.imgLeft22, R.id.imgLeft23,
		 R.id.imgLeft24
	};
	/**
	 * The four id tables are indexed by frame index and hold 24 entries each. changeCollageLayout
	 * only inflates layouts for 1 to 9 frames.
	 */
	public static final int [] IMAGECELL_TOP_IDS = {
		 R.id.imgTop1,  R.id.imgTop2, 
		 R.id.imgTop3,  R.id.imgTop4,  R.id.imgTop5,
		 R.id.imgTop6,  R.id.imgTop7,  R.id.imgTop8,
		 R.id.imgTop9,  R.id.imgTop10, R.id.imgTop11,
		 R.id.imgTop12, R.id.imgTop13, R.id.imgTop14,
		 R.id.imgTop15, R.id.imgTop16, R.id.imgTop17,
		 R.id.imgTop18, R.id.imgTop19, R.id.imgTop20,
		 R.id.imgTop21, R.id.imgTop22, R.id.imgTop23,
		 R.id.imgTop24
	};
	public static final int [] IMAGECELL_RIGHT_IDS = {
		 R.id.layoutRight1,  R.id.layoutRight2, 
		 R.id.layoutRight3,  R.id.layoutRight4,  R.id.layoutRight5,
		 R.id.layoutRight6,  R.id.layoutRight7,  R.id.layoutRight8,
		 R.id.layoutRight9,  R.id.layoutRight10, R.id.layoutRight11,
		 R.id.layoutRight12, R.id.layoutRight13, R.id.layoutRight14,
		 R.id.layoutRight15, R.id.layoutRight16, R.id.layoutRight17,
		 R.id.layoutRight18, R.id.layoutRight19, R.id.layoutRight20,
		 R.id.layoutRight21, R.id.layoutRight22, R.id.layoutRight23,
		 R.id.layoutRight24
	};
	/**
	 * Cell frame ids. In each frame, child 0 is the CalendarImageCell, child 1 is the marker shown
	 * while selected, and child 2 is the layout shown when the photo is below the minimum size.
	 */
	public static final int [] IMAGECELL_IDS = {
		 R.id.image_cell1,  R.id.image_cell2, 
		 R.id.image_cell3,  R.id.image_cell4,  R.id.image_cell5,
		 R.id.image_cell6,  R.id.image_cell7,  R.id.image_cell8,
		 R.id.image_cell9,  R.id.image_cell10, R.id.image_cell11,
		 R.id.image_cell12, R.id.image_cell13, R.id.image_cell14,
		 R.id.image_cell15, R.id.image_cell16, R.id.image_cell17,
		 R.id.image_cell18, R.id.image_cell19, R.id.image_cell20,
		 R.id.image_cell21, R.id.image_cell22, R.id.image_cell23,
		 R.id.image_cell24
	};
	
	
	
	/**
	 * Removes the previously inflated collage, found by the drag_layer id of its root, before a
	 * new one is inflated into mCapturedImageLayout.
	 */
	private void resetLayout() {
		int childCount = mCapturedImageLayout.getChildCount();
		for (int i=0; i<childCount; i++) {
			if (mCapturedImageLayout.getChildAt(i).getId() == R.id.drag_layer) {
				mCapturedImageLayout.removeViewAt(i);
			}
		}
	}
	
	/**
	 * The view's params must be LinearLayout params, so every view passed here must sit directly
	 * in a LinearLayout.
	 */
	private void setViewWeight(View view, float weight) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.weight = weight;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Chooses the collage layout by frame count (1 to 9). Other counts inflate no cells but still
	 * rewire text dragging. Each frame's x, width, y and height become weights of its left spacer,
	 * right part, top spacer and cell. Example: page width 600, frame x 150 and width 300 give
	 * left weight 301 and right weight 600.
	 */
	private void changeCollageLayout() {
		
		// 이전레이아웃 삭제.
		resetLayout();
		
		int layoutId;
		int imageCount = mPageTemplate.mListImageFrame.size();
		
		switch(imageCount) {
		case 1:
			layoutId = R.layout.calendar_1_1;
			break;
		case 2:
			layoutId = R.layout.calendar_2_1;
			break;
		case 3:
			layoutId = R.layout.calendar_3_1;
			break;
		case 4:
			layoutId = R.layout.calendar_4_1;
			break;
		case 5:
			layoutId = R.layout.calendar_5_1;
			break;
		case 6:
			layoutId = R.layout.calendar_6_1;
			break;
		case 7:
			layoutId = R.layout.calendar_7_1;
			break;
		case 8:
			layoutId = R.layout.calendar_8_1;
			break;
		case 9:
			layoutId = R.layout.calendar_9_1;
			break;
		default:
			layoutId = -999;
			break;
		}
		
		if (layoutId != -999) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// With a root and no attach flag, inflate attaches the layout to mCapturedImageLayout
			// and returns that root, so the lookups below search the whole captured layout.
			View parent = inflater.inflate(layoutId, mCapturedImageLayout);
			parent.setVisibility(View.VISIBLE);
			
			for (int i=0; i<imageCount; i++) {
				View left = parent.findViewById(IMAGECELL_LEFT_IDS[i]);
				View right = parent.findViewById(IMAGECELL_RIGHT_IDS[i]);
				View top = parent.findViewById(IMAGECELL_TOP_IDS[i]);
				View cell = parent.findViewById(IMAGECELL_IDS[i]);

				// Frame position and size as layout weights on a 1200 x 1800 grid.
				float x = mPageTemplate.mListImageFrame.get(i).x / mPageTemplate.getPageWidth() * 1200f + 1;
				float width = mPageTemplate.mListImageFrame.get(i).width / mPageTemplate.getPageWidth() * 1200f;
				float y = mPageTemplate.mListImageFrame.get(i).y / mPageTemplate.getPageHeight() * 1800f;
				float height = mPageTemplate.mListImageFrame.get(i).height / mPageTemplate.getPageHeight() * 1800f;

				setViewWeight(left, x);
				setViewWeight(right, width);
				setViewWeight(top, y);
				setViewWeight(cell, height);
			}
			 
			// Only runs when cells were inflated, because initDrag looks up drag_layer and the
			// cell frames.
			initDrag();
		}
		
		initFontDrag();
	}
	
	/**
	 * Draws all static page content. The background goes to imvBg when its file exists; the shadow
	 * goes to imvPageEffect. Grid frames, icons, an optional barcode and fixed texts are drawn
	 * into iconBitmap at template coordinates times scale, and editable texts are added to the
	 * multitouch view. A missing background file leaves bgDrawable null and imvBg empty.
	 */
	public void setBackGroundImage() {
		
		try {
			
			// 달력 배경.
			String fileName = mPageTemplate.getBackgroundImageName();
			bgDrawable = null;
			FileInputStream stream;
			try {
				// The stream is opened and closed at once only to test that the file exists. A
				// missing file jumps to the empty FileNotFoundException handler.
				stream = new FileInputStream(GlobalConst.CALENDAR_BACKGROUND_PATH + fileName);
				stream.close();
				// Decoded at a quarter of the latched area to limit memory, then stretched to the
				// full size by setBounds below.
				Bitmap bitmap = GlobalFunction.loadImageFromFile(GlobalConst.CALENDAR_BACKGROUND_PATH + fileName, (int)mOrgWidth/4, (int)mOrgHeight/4);
				
				bgDrawable = new BitmapDrawable(bitmap);
			} catch (FileNotFoundException e) {
			} 
			
			if (bgDrawable != null) {
				bgDrawable.setBounds(0, 0, (int)mOrgWidth, (int)mOrgHeight);
				imvBg.setImageDrawable(bgDrawable);
			}
		} catch (Exception e) {
		}
		
		mShadowBitmap = getShadowBitmap();
		if (mShadowBitmap != null) imvPageEffect.setImageBitmap(mShadowBitmap);
		
		// 그리드.
		Canvas canvas = new Canvas(iconBitmap);
		Drawable dd = null;

		// Each grid frame maps page units to pixels. Example: x 100, y 50, width 200, height 40 at
		// scale 1.333 gives bounds (133, 66, 400, 120).
		for (IconFrame gFrame : mPageTemplate.mListGridFrame) {
			
			try {
				// For product version S8, frames with id calendar_gridicon are skipped unless the
				// template is a form.
				if (mCurCalendar.m_nProductVersion != null) {
					if (mCurCalendar.m_nProductVersion.equals("S8") && 
							!mPageTemplate.isForm && 
							gFrame.id.equals("calendar_gridicon")) continue;
				}
			} catch(Exception e) {
			}
			
			
			try {
				int l = (int) (gFrame.x * scale);
				int t = (int) (gFrame.y * scale);
				int r = (int) ((gFrame.x + gFrame.width) * scale);
				int b = (int) ((gFrame.y + gFrame.height) * scale);
				FileInputStream str;
				
				try {
					str = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + gFrame.filename);
					try {
						dd = new BitmapDrawable(str);
					} finally {
						str.close();
					}
				} catch (FileNotFoundException e) {
				} catch (OutOfMemoryError e) {
          e.printStackTrace();
        }
				
				
				dd.setBounds(l, t, r, b );
				dd.draw(canvas);
				
				// The decoded bitmap is recycled right after drawing because its pixels are now
				// copied into iconBitmap.
				if (((BitmapDrawable) dd).getBitmap() != null) {
					((BitmapDrawable) dd).getBitmap().recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + gFrame.filename);
				e.printStackTrace();
			}
		}
		
		dd = null;
		
		// 아이콘, 그리드 아이콘.
		for (IconFrame item : mPageTemplate.mListIconFrame) {
			
			// Icon frames follow the same S8 skip rule and scaling as the grid, but read from the
			// icon folder.
			try {
				if (mCurCalendar.m_nProductVersion != null) {
					if (mCurCalendar.m_nProductVersion.equals("S8") && 
							!mPageTemplate.isForm && 
							item.id.equals("calendar_gridicon")) continue;
				}
				
				int l = (int) (item.x * scale);
				int t = (int) (item.y * scale);
				int r = (int) ((item.x + item.width) * scale);
				int b = (int) ((item.y + item.height) * scale);

				FileInputStream str;
				try {
					str = new FileInputStream(GlobalConst.CALENDAR_ICON_PATH + item.filename);
					try {
						dd = new BitmapDrawable(str);
					} finally {
						str.close();
					}
				} catch (FileNotFoundException e) {
					// A missing icon file skips only that icon and continues the loop.
					Log.d("PJSLOG", "file not found");
					continue;
				} catch (OutOfMemoryError e) {
          e.printStackTrace();
        }
				
				dd.setBounds(l, t, r, b );
				dd.draw(canvas);
				if (((BitmapDrawable) dd).getBitmap() != null) {
					((BitmapDrawable) dd).getBitmap().recycle();
				}
			} catch (Exception e) {
				Log.e("Load icon error", "s_" + item.filename);
				e.printStackTrace();
			}
		}
		
		try {
			// On page type 3 of version S8, the image named by m_nBarcode is scaled to the full
			// page width and anchored at the bottom. Example: image 1200 x 100 on a 600-wide page
			// gives no = 2, so the top sits at pageHeight − 50 units.
			if (mPageTemplate.mPageType == 3 &&
					mCurCalendar.m_nProductVersion != null) {
				if (mCurCalendar.m_nProductVersion.equals("S8")) {
					FileInputStream str;
					Drawable qrCodeDrawable = null;
					
					try {
						str = new FileInputStream(GlobalConst.CALENDAR_GRID_PATH + mCurCalendar.m_nBarcode);
						try {
							qrCodeDrawable = new BitmapDrawable(str);
						} finally {
							str.close();
						}
						float no = qrCodeDrawable.getIntrinsicWidth() / mPageTemplate.getPageWidth();
						float x = 0f;
						float y = mPageTemplate.getPageHeight() - qrCodeDrawable.getIntrinsicHeight() / no ;
						float width = mPageTemplate.getPageWidth();
						float height = qrCodeDrawable.getIntrinsicHeight();
						int l = (int) (x * scale);
						int t = (int) (y * scale);
						int r = (int) ((width) * scale);
						int b = (int) ((mPageTemplate.getPageHeight()) * scale);
						
						qrCodeDrawable.setBounds(l, t, r, b);
						qrCodeDrawable.draw(canvas);
					} catch (FileNotFoundException e) {
						Log.d("PJSLOG", "file not found");
					} catch (OutOfMemoryError e) {
            e.printStackTrace();
          }
					
					if (((BitmapDrawable) qrCodeDrawable).getBitmap() != null) {
						((BitmapDrawable) qrCodeDrawable).getBitmap().recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 글자.
		m_viewMulti.invalidate();
		m_viewMulti.m_vtImageEntities.clear();
		
		for (int i=0; i<mPageTemplate.mListTextFrame.size(); i++) {
			TextFrame text = mPageTemplate.mListTextFrame.get(i);
			float width = text.width;
			float height = text.height;
			float x = text.x;
			float y = text.y;
			String font = text.text;
			int fontSize = text.mFontSize;
			int r = text.colorR;
			int g = text.colorG;
			int b = text.colorB;
			String fontName = text.mFontName;
			Align align = text.mTextAlign;
			
			// Every frame is forced to top alignment here, so the vertical alignment step below
			// leaves y unchanged.
			text.mVerticalAlign = "top";
			// Types 7, 8 and 11 keep this default font. Every other type uses the frame's own font
			// name.
			String fontString = "nanumgothic";
			
			// 이름에 맞게 값을 변경.
			if (text.mTextType == 5 || 
					text.mTextType == 6) {
				text.text = font;
				fontString = fontName;
			} else if (text.mTextType == 7) {
				text.text = font;
				Log.w("PB_PageFrag", "GlobalConst.TEXT_TYPE_AUTHOR" + text.text);
			} else if (text.mTextType == 8) {
				// Type 8 text is replaced with today's date on each rebuild and written back to
				// the frame.
				font = GlobalFunction.getDateString(new Date());
				text.text = font;
			} else if (text.mTextType != 11) {
				fontString = fontName;
			}
			
			
			// An empty (non-null, zero-length) text of any type except 7, 6 or -1 shows a
			// placeholder image instead. Kind 10 uses the date image, others the text image,
			// centred in the frame, but only on page types 1 and 3. A null text goes to the
			// rendering branch.
			if (font != null && font.length() < 1 && text.mTextType != 7 
					&& text.mTextType != 6 && text.mTextType != -1) {
				
				Bitmap b1;
				if (text.mTextKind == 10) {
					b1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.date)).getBitmap();
				} else {
					b1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.text)).getBitmap();
				}
				
				// Shrinks the placeholder to the frame's pixel width and keeps its aspect.
				// Example: image 200 px wide, frame width 100 at scale 1.5 gives 150 px, and the
				// height becomes h × 150 / 200.
				if (b1.getWidth() > width * scale) {
					b1 = Utils.getResizedBitmap(mContext, (int) (width * scale),  (int) (b1.getHeight() * scale * width / b1.getWidth()) ,b1 , 0);
				}
				
				BitmapDrawable bd1 = new BitmapDrawable(b1);
				
				if (mPageTemplate.mPageType == 1 || 
						mPageTemplate.mPageType == 3) {
					// Centre of the frame in pixels, minus half of the placeholder size.
					m_viewMulti.addImage(getActivity(), bd1, false, x * scale + width / 2 * scale - b1.getWidth() / 2 , 
							y * scale + height / 2 * scale - b1.getHeight() / 2, b1.getWidth(), b1.getHeight(), i);
				}
			} else {
			
				int color = Color.rgb(r, g, b);
				// The text is first re-broken into lines for the frame width, then rendered to a
				// bitmap in page units.
				String tFont = GlobalFunction.getReLineText(mContext , font , fontString , color , fontSize , width , height , align);
				Bitmap tBitmap = GlobalFunction.getFontTextBitmap(mContext , tFont , fontString , color , fontSize , width , height , align);
				
				// The frame height grows to the rendered height so the margin clamp below sees the
				// real extent.
				if (height < tBitmap.getHeight()) {
					height = tBitmap.getHeight();
				}
				
				if (text.mVerticalAlign.equals("middle")) {
					y = y + ((height) - tBitmap.getHeight()) / 2;
				} else if (text.mVerticalAlign.equals("bottom")) {
					y = y + ((height) - tBitmap.getHeight());
				}
				
				// Product-specific margins in page units added to the base margins below. The
				// final else zeroes top, bottom and left, and right is already 0 there. Products
				// 30 and 29 keep the initial left value of 7.1.
				float topAddY = 15f;
				float bottomAddY = 0;
				float leftAddX = 7.1f;
				float rightAddX = 0;
				
				if (mCurCalendar.m_nProductType == 24) {
					topAddY = 0f;
					leftAddX = 0f;
				} else if (mCurCalendar.m_nProductType == 23) {
					bottomAddY = 15f;
					leftAddX = 6.6f;
					rightAddX = 6.6f;
				} else if (mCurCalendar.m_nProductType == 22) {
					bottomAddY = -21.8f;
					leftAddX = 6.6f;
					rightAddX = 6.6f;
				} else if (mCurCalendar.m_nProductType == 21) {
					topAddY = 41.4f;
					bottomAddY = -9.9f;
					leftAddX = 18.5f;
					rightAddX = 18.5f;
				} else if (mCurCalendar.m_nProductType == 27) {
					topAddY = -9.9f;
					bottomAddY = 41.4f;
					leftAddX = 18.5f;
					rightAddX = 18.5f;
				} else if (mCurCalendar.m_nProductType == 26) {
					topAddY = 0f;
					bottomAddY = -28.4f;
					leftAddX = 0f;
				} else if (mCurCalendar.m_nProductType == 28) {
					topAddY = -28.4f;
					bottomAddY = 0f;
					leftAddX = 0f;
				} else if (mCurCalendar.m_nProductType == 31 || mCurCalendar.m_nProductType == 34) {
					topAddY = 28.3f;
					bottomAddY = -28.4f;
					leftAddX = 0f;
				} else if (mCurCalendar.m_nProductType == 30) {
					topAddY = 53.6f;
					bottomAddY = -21.3f;
					rightAddX = 7.1f;
				} else if (mCurCalendar.m_nProductType == 25) {
					topAddY = 83f;
					bottomAddY = 8.5f;
					leftAddX = 36.9f;
					rightAddX = 36.9f;
				} else if (mCurCalendar.m_nProductType == 29) {
					topAddY = 53.6f;
					bottomAddY = -21.3f;
					rightAddX = 7.1f;
				} else if (mCurCalendar.m_nProductType == 33) {
					topAddY = 30f;
					bottomAddY = 0.4f;
					leftAddX = -10f;
					rightAddX = -10f;
				} else {
					topAddY = 0f;
					bottomAddY = 0f;
					leftAddX = 0f;
				}
				
				// roastLine is the total horizontal margin, half on each side. yRoast is the
				// vertical margin on each side, 11 for product 33 and 51 otherwise.
				float roastLine = 45.2f;
				float yRoast = 51f;
				if (mCurCalendar.m_nProductType == 33) {
					yRoast = 11;
				}
				// Clamps the frame inside the margins and writes the result back to the template.
				// Example: page width 600, left 7.1, right 0 gives maximum width 600 − 52.3 =
				// 547.7, minimum x 29.7 and right edge at most 577.4.
				if (text.mTextType != 6) {
					
					// 글상자가 달력의 margin을 넘어가는 경우 조정.
					float pageWidth = mPageTemplate.getPageWidth();
					float pageHeight = mPageTemplate.getPageHeight();
					
					float wLimit = pageWidth - (roastLine + leftAddX + rightAddX);
						width = width > wLimit ? wLimit : width;
						text.width = width;
					
					float hLimit = pageHeight - (yRoast * 2 + topAddY + bottomAddY);
						height = height > hLimit ? hLimit : height;
						text.height = height;
					
					if (text.x < leftAddX + roastLine / 2) {
						text.x = leftAddX + roastLine / 2;
					}
					
					if (text.x + width > pageWidth - (rightAddX + roastLine / 2)) {
						text.x = pageWidth - (rightAddX + roastLine / 2) - width;
					}
					x = text.x;
					
					// The bottom clamp runs before the top clamp, so the top limit wins when a
					// frame is taller than the space between them.
					if (text.y + height > pageHeight - (bottomAddY + yRoast)) {
						text.y = pageHeight - (bottomAddY + yRoast) - height;
						y = text.y;
					}
					
					if (text.y < topAddY + yRoast) {
						text.y = topAddY + yRoast;
						y = text.y;
					}
				}
				
				// Scales the page-unit text bitmap to screen pixels.
				Bitmap resizedBitmap = Utils.getResizedBitmap(mContext, (int) (tBitmap.getWidth() * scale), (int) (tBitmap.getHeight() * scale), tBitmap, 0);
				
				// Type 6 text is rotated 90 degrees. Its bounds swap width and height around the
				// frame centre and are shifted 4 page units left.
				if (text.mTextType == 6) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
							resizedBitmap.getWidth() , resizedBitmap.getHeight(),
                matrix, true);
					resizedBitmap.recycle();
					resizedBitmap = rotatedBitmap;
				}
				
				BitmapDrawable bd1 = new BitmapDrawable(resizedBitmap);
				
				if (text.mTextType == 6) {
					bd1.setBounds((int)((x + (width / 2) - (height / 2) - 4) * scale), (int)((y + (height / 2) - (width / 2)) * scale),(int)((x + (width / 2) + (height / 2) - 4) * scale),(int)((y + (height / 2) + (width / 2)) * scale));
					bd1.draw(canvas);
				} else if (text.mTextType == 7 ||
							text.mTextType == 8 ||
							text.mTextType == 11) {
					// Types 7, 8 and 11 are painted onto the canvas at the frame's pixel position
					// and are not draggable.
					bd1.setBounds((int)((x) * scale), (int)((y) * scale), (int)((x) * scale + resizedBitmap.getWidth()), (int)((y) * scale + resizedBitmap.getHeight()));
					bd1.draw(canvas);
				} else {
					// Other texts become movable entities. The index i is the frame index that
					// selectText and moveText later receive.
					m_viewMulti.addImage(getActivity(), bd1, false, x * scale, y * scale, resizedBitmap.getWidth(), resizedBitmap.getHeight(), i);	
				}
			}	
		}
		
		// Assigned only after every draw, so the view shows the finished composite.
		imvIcon.setImageBitmap(iconBitmap);
	}
	
	/**
	 * The drag controller is created once and reused across rebuilds, while the drag layer comes
	 * from each new collage. Each frame's cell is bound to the controller and pager. It then gets
	 * its photo or a grey placeholder, the low-resolution warning, its index tag and a click
	 * handler that opens a photo picker when the cell is empty.
	 */
	private void initDrag() {
		if (mDragController == null) {
			mDragController = new CalendarDragController(mContext);
		}
		
		mDragLayer = (CalendarDragLayer) layout.findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);
		mDragLayer.setPager(mPager);
		mDragController.setDragListener(mDragLayer);
		
		// 사진들 붙여주기.
		int total = mPageTemplate.mListImageFrame.size();

		int photoCount = mPageTemplate.mPhotoList.size();
		
		for (int i=0; i<total; i++) {
			FrameLayout f = (FrameLayout) layout.findViewById(IMAGECELL_IDS[i]);
			CalendarImageCell iv = (CalendarImageCell) f.getChildAt(0);
			iv.setDragController(mDragController);
			iv.setViewPager(mPager);
			
			// Pads mPhotoList with nulls up to the frame count so get(i) is valid. The padding
			// stays in the template.
			if (i >= photoCount) {
				mPageTemplate.mPhotoList.add(null);
			}
			
			if (mPageTemplate.mPhotoList.get(i) != null) {
				iv.setImageFile(mPageTemplate.mPhotoList.get(i), this, mPageTemplate.mListImageFrame.get(i));
				// Minimum photo size in pixels for this frame. The warning layout (child 2) is
				// shown when the photo falls below either limit.
				int minWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth(), 
						mPageTemplate.getPreviewPageHeight(), "15x10", mPageTemplate.mListImageFrame.get(i).width, 
						mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
				int minHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth(), 
						mPageTemplate.getPreviewPageHeight(), "15x10", mPageTemplate.mListImageFrame.get(i).width, 
						mPageTemplate.mListImageFrame.get(i).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
				
				int selPhotoWidth = mPageTemplate.mPhotoList.get(i).m_Width;
				int selPhotoHeight = mPageTemplate.mPhotoList.get(i).m_Height;
				
				if (selPhotoWidth < minWidth || selPhotoHeight < minHeight) {
					((RelativeLayout) f.getChildAt(2)).setVisibility(View.VISIBLE);
				} else {
					((RelativeLayout) f.getChildAt(2)).setVisibility(View.GONE);
				}
				
			} else {
				Drawable drawble = mContext.getResources().getDrawable(R.drawable.blank1);
				iv.setBackgroundColor(Color.parseColor("#B5B5B5"));
				
				iv.setScaleType(ScaleType.FIT_CENTER);
				iv.setImageDrawable(drawble);
				iv.isNoImage = true;
			}
			// Restores the selection after a rebuild. The old cell's tag still holds its frame
			// index, so the new cell with the same index takes over as the selected one.
			if (mSelImageCell != null) {
				if ((Integer)mSelImageCell.getTag() == i) {
					mSelImageCell.editState = 0;
					mSelImageCell = iv;
				}
			}
			// The tag is the frame index that the click handler, ImageCellMove and ImageCellResize
			// use to find the frame.
			iv.setTag(i);
			
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int minWidth;
					int minHeight;
					// Records the clicked frame index in the template before the picker opens.
					// Cells that already show a photo do nothing else here.
					mPageTemplate.mSelImageCell = (Integer)v.getTag();
					if (((CalendarImageCell) v).isNoImage == true) {
						mPageTemplate.mSelImageCell = (Integer)v.getTag();
						minWidth = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPreviewPageWidth(), 
								mPageTemplate.getPreviewPageHeight(), "15x10", mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, 
								mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
						minHeight = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPreviewPageWidth(), 
								mPageTemplate.getPreviewPageHeight(), "15x10", mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).width, 
								mPageTemplate.mListImageFrame.get(mPageTemplate.mSelImageCell).height, GlobalFunction.getNewCalendarSize(mCurCalendar.m_nProductType));
						
						// Clears the shared static thumbnail selection before starting the picker.
						PhotoImageContents.selectedThumbIds.clear();

						// The picker class follows the template's product direction, and the
						// request code follows the calendar's. Only the portrait picker receives
						// CHANGE_PHOTOBOOK_PHOTO.
						if (GlobalFunction.getNewCalendarDirection(mPageTemplate.mProductType).equals("portrait")) {
							Intent intent = new Intent(mContext, PortOnePhotoSelectActivity.class);
							intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
							intent.putExtra("MIN_WIDTH", minWidth);
							intent.putExtra("MIN_HEIGHT", minHeight);
							if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
								getActivity().startActivityForResult(intent, CalendarEditActivity.REQ_CODE_SEL_PHOTO);
							}
							else {
								getActivity().startActivityForResult(intent, CalendarEditLandscapeActivity.REQ_CODE_SEL_PHOTO);
							}
						} 
						else {
							Intent intent = new Intent(mContext, LandOnePhotoSelectActivity.class);
							intent.putExtra("MIN_WIDTH", minWidth);
							intent.putExtra("MIN_HEIGHT", minHeight);
							if (GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("portrait")) {
								getActivity().startActivityForResult(intent, CalendarEditActivity.REQ_CODE_SEL_PHOTO);
							}
							else {
								getActivity().startActivityForResult(intent, CalendarEditLandscapeActivity.REQ_CODE_SEL_PHOTO);
							}
						}
					}
				}
			});
		}
	}
	
	private void initFontDrag() {
		
		// Gives the multitouch view the pager and this fragment so its callbacks can reach
		// selectText, moveText and the other text methods.
		m_viewMulti.setPager(mPager, this);
	}
	
	
	/**
	 * Chooses a shadow asset by product type and decodes it at full size. Page type 1 and other
	 * page types pick the same assets, except that products 23 and 24 use the b variant unless the
	 * page type is 1 or 9. Unlisted product types return null, so no shadow is set.
	 */
	public Bitmap getShadowBitmap() {
		BufferedInputStream buf = null;
		Bitmap shadowBitmap = null;
		
		if (mPageTemplate.mPageType == 1) {
			if (mPageTemplate.mProductType == 21) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_86_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 22) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_86_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 23 ||
					mPageTemplate.mProductType == 24) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wall_landscape_a_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 30 || 
					mPageTemplate.mProductType == 31 ||
					mPageTemplate.mProductType == 34 ) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wall_portrait_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 26) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_84_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 25) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_68_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 27) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wood_86_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 28) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wood_84_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 29) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wood_wall_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 33) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_mini_45_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (mPageTemplate.mProductType == 21) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_86_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 22) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_86_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 23 ||
					mPageTemplate.mProductType == 24) {
				if (mPageTemplate.mPageType == 9) {
					AssetManager assetManager = mContext.getAssets();
					try {
						buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wall_landscape_a_shadow.png"));
						Drawable shadow = new BitmapDrawable(buf);
						shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					AssetManager assetManager = mContext.getAssets();
					try {
						buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wall_landscape_b_shadow.png"));
						Drawable shadow = new BitmapDrawable(buf);
						shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (mPageTemplate.mProductType == 30 || 
					mPageTemplate.mProductType == 31 ||
					mPageTemplate.mProductType == 34) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wall_portrait_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 26) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_84_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 25) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_desk_68_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 27) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wood_86_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 28) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wood_84_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 29) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_wood_wall_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mPageTemplate.mProductType == 33) {
				AssetManager assetManager = mContext.getAssets();
				try {
					buf = new BufferedInputStream(assetManager.open("calendar/shadow/calendar_mini_45_shadow.png"));
					Drawable shadow = new BitmapDrawable(buf);
					shadowBitmap = ((BitmapDrawable) shadow).getBitmap();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// At most one asset stream is opened per call, so closing buf releases it.
		if (buf != null) {
			try {
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return shadowBitmap;
	}
	
	
	/**
	 * Fills the ctn bounds from the template's page size. Every branch makes them the whole page,
	 * so the container padding is zero and the fit ratio equals the page ratio. Product types that
	 * match no branch keep the values of the previous call, which start at 0.
	 */
	public void getContainerSize() {
		float width = mPageTemplate.getPageWidth();
		float height = mPageTemplate.getPageHeight();
		
		if (mPageTemplate.mPageType == 1) {
			if (mPageTemplate.mProductType == 21 || mPageTemplate.mProductType == 22 || mPageTemplate.mProductType == 32) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 23 || mPageTemplate.mProductType == 24) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 30 || mPageTemplate.mProductType == 31
					|| mPageTemplate.mProductType == 34) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 26) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 25) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 27) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 28) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 29) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 33) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			}
		} else {
			if (mCurCalendar.m_nProductType == 21 || mCurCalendar.m_nProductType == 22 || mCurCalendar.m_nProductType == 32) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mCurCalendar.m_nProductType == 23 || mCurCalendar.m_nProductType == 24) {
				if (mPageTemplate.mPageType == 8) {
					ctnLeft = 0f;
					ctnTop = 0f;
					ctnWidth = width;
					ctnHeight = height;
					ctnRight = width + 0f;
					ctnBottom = height + 0f;
				} else {
					ctnLeft = 0f;
					ctnTop = 0f;
					ctnWidth = width;
					ctnHeight = height;
					ctnRight = width + 0f;
					ctnBottom = height + 0f;
				}
			} else if (mPageTemplate.mProductType == 30 || mPageTemplate.mProductType == 31
					|| mPageTemplate.mProductType == 34) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 26) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 25) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 27) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 28) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 29) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			} else if (mPageTemplate.mProductType == 33) {
				ctnLeft = 0f;
				ctnTop = 0f;
				ctnWidth = width;
				ctnHeight = height;
				ctnRight = width + 0f;
				ctnBottom = height + 0f;
				
			}
		}
	}
	
	
	/**
	 * The selected photo cell, or null. While a cell is selected its editState is 1 and the marker
	 * in child 1 of its frame is visible.
	 */
	public CalendarImageCell mSelImageCell = null;
	/**
	 * Toggles selection. With nothing selected, img becomes selected. Tapping the selected cell
	 * again deselects it, and tapping another cell moves the selection there. The resize outline
	 * is hidden whenever a selection is dropped or moved.
	 */
	public void showSelImage(CalendarImageCell img) {
		
		if (mSelImageCell == null) {
			mSelImageCell = img;
			
			((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
			((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
			mSelImageCell.editState = 1;
		} else {
			((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			if (mSelImageCell.equals(img)) {
				mSelImageCell.editState = 0;
				mSelImageCell = null;
				imvResizeBorder.setVisibility(View.GONE);
			} else {
				mSelImageCell.editState = 0;
				mSelImageCell = img;
				imvResizeBorder.setVisibility(View.GONE);
				((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
				((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
				mSelImageCell.editState = 1;
			}
		}
	}
	
	/**
	 * Unlike showSelImage, this never toggles: img always ends up selected, and any previous cell
	 * is cleared first.
	 */
	public void selectImageCell(CalendarImageCell img) {
		if (mSelImageCell != null) {
			((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			imvResizeBorder.setVisibility(View.GONE);
			mSelImageCell.editState = 0;
		}
		mSelImageCell = img;
		((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
		((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
		mSelImageCell.editState = 1;
	}
	
	
	/**
	 * Pixel deltas become page units through frame width / cell pixel width. Edges: 1 is left, 2
	 * top, 3 right, 4 bottom. Example: frame x 100, width 200 on a 400 px cell gives ratio 0.5.
	 * Dragging the left edge −40 px gives cx −20, so x becomes 80 and width 220.
	 */
	public void ImageCellResize( CalendarImageCell img, float lastX, float lastY, int edge) {
		
		int index = (Integer)img.getTag();
		ImageFrame iFrame = mPageTemplate.mListImageFrame.get(index);
		
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();
		
		float scale = iFrame.width / img.getWidth();
		float cx = (lastX * scale);
		float cy = (lastY * scale);
		
		// 페이지 중심 좌표.
		float pageCenterX = iFrame.x + iFrame.width / 2f;
		float pageCenter_oy = iFrame.y;
		float pageCenter_height = iFrame.height;
		
		if (edge == 1) {
			// LEFT
			if (iFrame.width - cx < OFFSET_IMAGE) {
				iFrame.x = iFrame.x + (iFrame.width - OFFSET_IMAGE); 
				iFrame.width = OFFSET_IMAGE;
			} else {
				iFrame.x = iFrame.x + cx; 
				iFrame.width = iFrame.width - cx;
				
				if (pageCenterX < pageWidth) {
					if (iFrame.x < 0) {
						iFrame.width = iFrame.width + iFrame.x;
						iFrame.x = 0;
					}
				} else {
					if (iFrame.x < pageWidth + OFFSET_COVERHEADER) {
						iFrame.width = iFrame.width + (iFrame.x - pageWidth - OFFSET_COVERHEADER);
						iFrame.x = pageWidth + OFFSET_COVERHEADER;
					}
				}
			}
			
		} else if (edge == 2) {
			// TOP
			if (iFrame.y + cy < 0) {
				// The top edge stays at or below 0 and leaves at least OFFSET_IMAGE of height.
				cy = -1 * iFrame.y;
			} else if (iFrame.y + cy > (iFrame.y + iFrame.height - OFFSET_IMAGE)) {
				cy = iFrame.height - OFFSET_IMAGE;
			}
			
			iFrame.y = iFrame.y + cy;
			iFrame.height = iFrame.height - cy;
			
		} else if (edge == 3) {
			// RIGHT
			if (iFrame.width + cx < OFFSET_IMAGE) {  // 이미지 최소 크기.
				// The right edge stops at pageWidth on the first half or at twice pageWidth on the
				// second. Example: x 500, width 80, cx 50 on the first half of a 600 page gives a
				// width of 100.
				iFrame.width = OFFSET_IMAGE;
			} else {
				
				iFrame.width = iFrame.width + cx;
				
				if (pageCenterX < pageWidth) {
					if (iFrame.x + iFrame.width > pageWidth) {
						iFrame.width = pageWidth - iFrame.x;
					}
				} else {
					if (iFrame.x + iFrame.width > pageWidth*2) {
						iFrame.width = pageWidth*2 - iFrame.x;
					}
				}
			}
		} else if (edge == 4) {
			// BOTTOM
			if (iFrame.y + iFrame.height + cy > pageHeight) {
				// The bottom edge cannot pass pageHeight or shrink the frame below OFFSET_IMAGE.
				cy = pageHeight - (iFrame.y + iFrame.height);
			} else if (cy < 0 && Math.abs(cy) > ( iFrame.height - OFFSET_IMAGE )) {
				cy = -1 * ( iFrame.height - OFFSET_IMAGE );
			}
			iFrame.height = iFrame.height + cy;
		}
		
		// Marks the frame as edited, queues edit state 2 for the selected cell, and rebuilds the
		// whole page so the cell layout weights follow the new frame.
		iFrame.mIsEdited = true;
		mEditState = 2;
		invalidate();
		
		mPageTemplate.mPhotoList.get(index).mIsEdited = false;
	
	}
	
	/**
	 * Moves the frame by pixel deltas converted to page units, then shifts it back inside the half
	 * it was on before the move. The second half spans pageWidth + OFFSET_COVERHEADER to twice
	 * pageWidth. Example: page width 600, frame x 500 after the move, width 200: its right edge at
	 * 700 exceeds 600, so x becomes 400.
	 */
	public void ImageCellMove( CalendarImageCell img, float lastX, float lastY ) {
		
		int index = (Integer)img.getTag();
		ImageFrame iFrame = mPageTemplate.mListImageFrame.get(index);
		
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();
		
		float scale = iFrame.width / img.getWidth();
		
		// 페이지 중심 좌표.
		float pageCenterX = iFrame.x + iFrame.width / 2f;
		float pageCenter_oy = iFrame.y;
		float pageCenter_height = iFrame.height;
		
		iFrame.x = iFrame.x + (lastX * scale);
		iFrame.y = iFrame.y + (lastY * scale);
		
		if (pageCenterX < pageWidth) {
			if (iFrame.x < 0) {
				iFrame.x = 0;
			}
			
			if (iFrame.y < 0) {
				iFrame.y = 0;
			}
			
			if (iFrame.x + iFrame.width > pageWidth) {
				iFrame.x = iFrame.x - (iFrame.x + iFrame.width - pageWidth);
			}
			
			if (iFrame.y + iFrame.height > pageHeight) {
				iFrame.y = iFrame.y - (iFrame.y + iFrame.height - pageHeight);
			}
		} else {
			if (iFrame.x < pageWidth + OFFSET_COVERHEADER) {
				iFrame.x = pageWidth + OFFSET_COVERHEADER;
			}
			
			if (iFrame.y < 0) {
				iFrame.y = 0;
			}
			
			if (iFrame.x + iFrame.width > pageWidth * 2) {
				iFrame.x = iFrame.x - (iFrame.x + iFrame.width - pageWidth * 2);
			}
			
			if (iFrame.y + iFrame.height > pageHeight) {
				iFrame.y = iFrame.y - (iFrame.y + iFrame.height - pageHeight);
			}
		}
		
		iFrame.mIsEdited = true;
		mEditState = 2;
		invalidate();
	
	}
	
	
	/**
	 * Index of the selected text frame, or -1 for none. deselectText resets it on every rebuild.
	 */
	public int mSelectTextidx = -1;
	RelativeLayout btnTextDel;
	RelativeLayout btnTextEdit;
	LinearLayout lyTextControlBar;
	private TextEditView m_viewMulti;
	
	/**
	 * Returns false for non-empty text. For null or empty text it returns true and, while
	 * inputFlag is still set, clears the flag and opens text input for that frame.
	 */
	public boolean isEmptyText(int index) {
		if (mPageTemplate.mListTextFrame.get(index).text != null) {
			if (mPageTemplate.mListTextFrame.get(index).text.length() >= 1) {
				return false;
			}
		}
		
		Log.w("isEmptyText", "" + index);
		if (inputFlag) {
			inputFlag = false;
			inputText(index);
		}
		
		return true;
	}
	
	/**
	 * Selects a text frame, drops any image selection so only one kind is selected at a time, and
	 * shows the text control bar.
	 */
	public void selectText(int index) {
		mSelectTextidx = index;
		
		TextFrame tFrame = mPageTemplate.mListTextFrame.get(mSelectTextidx);
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();

		if (mSelImageCell != null) {
			((FrameLayout) mSelImageCell.getParent()).getChildAt(1).setVisibility(View.GONE);
			mSelImageCell.editState = 0;
			mSelImageCell = null;
			imvResizeBorder.setVisibility(View.GONE);
		}
		
		lyTextControlBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * invalidate calls this first, so every rebuild hides the text control bar and forgets the
	 * selection.
	 */
	public void deselectText() {
		mSelectTextidx = -1;
		lyTextControlBar.setVisibility(View.GONE);
	}
	
	public void editText(int index) {
		inputText(index);
	}
	
	/**
	 * Converts pixel deltas to page units by dividing by scale, then clamps the frame to its half
	 * of the spread. Type 6 frames do not move, but the page is still rebuilt.
	 */
	public void moveText(float lastX, float lastY, int index) {
		TextFrame iFrame = mPageTemplate.mListTextFrame.get(index);
		
		float pageWidth = mPageTemplate.getPageWidth();
		float pageHeight = mPageTemplate.getPageHeight();
		
		if (iFrame.mTextType == 6) {
			invalidate();
			return;
		}
		
		float scale = this.scale;
		
		float pageCenterX = iFrame.x + iFrame.width / 2f;
		float pageCenter_oy = iFrame.y;
		float pageCenter_height = iFrame.height;
		
		iFrame.x = iFrame.x + (lastX / scale);
		iFrame.y = iFrame.y + (lastY / scale);
		
		// Page type 3 keeps insets: at least 10% of the width on the left and 9% of the height on
		// top. A bottom overflow pulls the frame up to a 12% (portrait) or 14% (landscape) bottom
		// margin. Example: height 1000, y 800, frame height 150, portrait gives 1040 > 1000, so y
		// = 730.
		if (mPageTemplate.mPageType == 3) {
			float ctnHeightcoefficient = 0;
			if ( GlobalFunction.getNewCalendarDirection(mCurCalendar.m_nProductType).equals("landscape")) {
				ctnHeightcoefficient = 0.14f;
			} else {
				ctnHeightcoefficient = 0.12f;
			}
			if (pageCenterX < pageWidth) {
				if (iFrame.x < pageWidth * 0.1) {
					iFrame.x = pageWidth * 0.1f;
				}
				
				if (iFrame.y < pageHeight * 0.09f) {
					iFrame.y = pageHeight * 0.09f;
				}
				
				if (iFrame.x + iFrame.width > pageWidth) {
					iFrame.x = iFrame.x - (iFrame.x + iFrame.width - pageWidth);
				}
				
				if (iFrame.y + iFrame.height + pageHeight * 0.09f > pageHeight) {
					iFrame.y = iFrame.y - (iFrame.y + iFrame.height - pageHeight + pageHeight * ctnHeightcoefficient);
				}
			} else {
				// On the second half the left limit is pageWidth itself, and the right edge keeps
				// 10% of pageWidth clear of twice pageWidth.
				if (iFrame.x < pageWidth) {
					iFrame.x = pageWidth;
				}
				
				if (iFrame.y < pageHeight * 0.09f) {
					iFrame.y = pageHeight * 0.09f;
				}
				
				if (iFrame.x + iFrame.width + pageWidth * 0.1f > pageWidth * 2) {
					iFrame.x = iFrame.x - (iFrame.x + iFrame.width - pageWidth * 2 + pageWidth * 0.1f);
				}
				
				if (iFrame.y + iFrame.height + pageHeight * 0.09f > pageHeight) {
					iFrame.y = iFrame.y - (iFrame.y + iFrame.height - pageHeight + pageHeight * ctnHeightcoefficient);
				}
			}
		} else {
			// Other page types only keep the frame inside its half, with its right edge at most
			// pageWidth on the first half and twice pageWidth on the second.
			if (pageCenterX < pageWidth) {
				if (iFrame.x < 0) {
					iFrame.x = 0;
				}
				
				if (iFrame.y < 0) {
					iFrame.y = 0;
				}
				
				
				if (iFrame.x + iFrame.width > pageWidth) {
					iFrame.x = iFrame.x - (iFrame.x + iFrame.width - pageWidth);
				}
				
				if (iFrame.y + iFrame.height > pageHeight) {
					iFrame.y = iFrame.y - (iFrame.y + iFrame.height - pageHeight);
				}
			} else {
				if (iFrame.x < pageWidth) {
					iFrame.x = pageWidth;
				}
				
				if (iFrame.y < 0) {
					iFrame.y = 0;
				}
				
				if (iFrame.x + iFrame.width > pageWidth * 2) {
					iFrame.x = iFrame.x - (iFrame.x + iFrame.width - pageWidth * 2);
				}
				
				if (iFrame.y + iFrame.height > pageHeight) {
					iFrame.y = iFrame.y - (iFrame.y + iFrame.height - pageHeight);
				}
			}
		}
		
		// The rebuild redraws the text at its new place. setBackGroundImage may clamp the position
		// again to the product margins.
		invalidate();
	}
}
