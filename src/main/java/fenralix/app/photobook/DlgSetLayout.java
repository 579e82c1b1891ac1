/*
 * Shows a grid of layout thumbnails for the current page template and records the one the user
 * taps. The constructor builds the name from the frame count plus the 분할 suffix, maps the passed
 * pageType to a size code and filters the layout list with resetBookLayoutList. onCreate then
 * builds the window, and initView draws bookLayoutList. Choosing another name in the picker
 * filters the list again and redraws it. After dismissal, callers read mSelectedIndex and
 * mLayoutInfo, which stay -1 and null if no thumbnail was tapped, and chkApplyAll.
 */
package fenralix.app.photobook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.PageTemplate;
import fenralix.app.data.PhotoBookLayoutInfo;
import fenralix.app.download.PhotoBookLayoutXML;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgSetLayout extends Dialog  {
	
	/**
	 * Set only by a thumbnail tap; a cancel or an outside touch leaves it at -1 and mLayoutInfo at
	 * null.
	 */
	public int mSelectedIndex = -1;
	
	LinearLayout layoutList;
	public String mStrThemeName = "";
	public int mImgCount=1;
	public int mPageType = 0;
	public String mBookType = "88";
	public boolean chkApplyAll = false;
	public PageTemplate mCurPageTemplate;
	public PhotoBookLayoutInfo mLayoutInfo = null;
	Bitmap mBmpPageShadow;
	Bitmap mBmpCoverShadow;
	int mIntCoverType = 1;
	
	ArrayList<PhotoBookLayoutInfo> bookLayoutList = new ArrayList<PhotoBookLayoutInfo>();

	/**
	 * Entries offered by the name picker; the constructor cuts this to two entries for page types
	 * 2 and 3.
	 */
	String[] themeNameList = {"1분할", "2분할", "3분할", "4분할", "5분할", "6분할"};
	
	Context mContext;
	
	public DlgSetLayout( Context context, PageTemplate curPageTemplate, int pageType) {
		super(context);
	
		mContext = context;
		mCurPageTemplate = curPageTemplate;
		
		mIntCoverType = curPageTemplate.mCoverType;
		
		// The name must equal a layout entry's name field to match; e.g. a template with 4 frames
		// gives "4분할".
		mStrThemeName = mCurPageTemplate.mListImageFrame.size() + "분할";
		mImgCount = mCurPageTemplate.mListImageFrame.size();
		mPageType = mCurPageTemplate.mPageType;
		
		if( mPageType == 2 || mPageType == 3 )
			themeNameList = new String[] {"1분할", "2분할"};
		
		// Uses the pageType argument, not the template's mPageType, to pick the code matched
		// against each entry's type; e.g. 5 gives "1010", and values not listed keep the default
		// "88".
		if(pageType == 3) mBookType = "88";
		else if(pageType == 9) mBookType = "88";
		else if(pageType == 2) mBookType = "68";
		else if(pageType == 7) mBookType = "68";
		else if(pageType == 1) mBookType = "57";
		else if(pageType == 5) mBookType = "1010";
		else if(pageType == 8) mBookType = "1212";
		else if(pageType == 6) mBookType = "66";
		else if(pageType == 4) mBookType = "66";
		
		// Must run before onCreate, because initView draws whatever bookLayoutList holds.
		resetBookLayoutList();
	}
		
	/**
	 * Rebuilds bookLayoutList from the layout list for mPageType, keeping entries whose name and
	 * type both match; when nothing matches, the grid is left empty.
	 */
	public void resetBookLayoutList()
	{

		bookLayoutList.clear();
		
		ArrayList<PhotoBookLayoutInfo> layoutList = new ArrayList<PhotoBookLayoutInfo>();
		layoutList = PhotoBookLayoutXML.getLayoutList(mPageType, getContext());
		
		for(PhotoBookLayoutInfo info : layoutList)
		{
			if(info.name.equals(mStrThemeName) && info.type.equals(mBookType)) {
				bookLayoutList.add(info);
			}
		}
	}
	
	public void setBookLayoutList()
	{

	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_set_layout);
		
		setCanceledOnTouchOutside(true);
 	
		final TextView txtThemeName = (TextView)findViewById(R.id.txtThemeName);
		txtThemeName.setText(mStrThemeName);
		
		findViewById(R.id.txtThemeName).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 
			{
			    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    builder.setTitle("레이아웃 선택");
			    
			    builder.setItems(themeNameList,
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	// Picking the current name again returns without filtering or
			                	// redrawing.
			                	if(mStrThemeName.equals(themeNameList[which]))
			                	{
			                		return;
			                	}
				            	mStrThemeName = themeNameList[which];
								((TextView)findViewById(R.id.txtThemeName)).setText(mStrThemeName);
								// Filtering must come before initView, since initView only reads
								// bookLayoutList.
								resetBookLayoutList();
								initView();
			                }
			            });
			    builder.create().show();
			}
		});
		
        // The apply-all box can be used only for page type 0; for other types chkApplyAll keeps
        // its false default.
        if(mCurPageTemplate.mPageType != 0)
        {
        	((CheckBox)findViewById(R.id.chkApplyAll)).setEnabled(false);
        }
        findViewById(R.id.chkApplyAll).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				// Reads the state after the click has toggled the box.
				chkApplyAll = ((CheckBox)findViewById(R.id.chkApplyAll)).isChecked();
			}
		});
        
        // The container field must be assigned before initView, which clears it and adds rows to
        // it.
        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        
		initView();
    }
    
    /**
     * Clears the grid and adds one thumbnail per filtered entry, tagging each thumbnail with its
     * list index so that the click handler can look up the entry.
     */
    private void initView()
    {
		layoutList.removeAllViews();
		
		mContext.getAssets();
		
		LinearLayout lastLayout=null;
		for(int arrIdx = 0;  arrIdx < bookLayoutList.size() ; arrIdx++)
		{
			// three thumbnails per row
			if(arrIdx%3 == 0)
			{
				// A new row starts at indexes 0, 3, 6 and so on, so 7 entries give rows of 3, 3
				// and 1.
				lastLayout = new LinearLayout(mContext);
				lastLayout.setOrientation(LinearLayout.HORIZONTAL);

				layoutList.addView(lastLayout);
			}
		
			ImageView imgView = new ImageView(mContext);
			
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundColor(Color.GRAY);
			imgView.setPadding(1, 1, 1, 1);
			
			Bitmap canvasBitmap = Utils.getSafeDecodeBitmap(bookLayoutList.get(arrIdx).getImagePath(), 300);
			
			imgView.setImageBitmap(canvasBitmap);	
			
			imgView.setTag(arrIdx);
			imgView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) 
				{
					// The tag set on each view holds its index into bookLayoutList.
					mSelectedIndex = (Integer)arg0.getTag();
					mLayoutInfo = bookLayoutList.get(mSelectedIndex);
					dismiss();
				}
			});

			TableRow.LayoutParams pa;
			// These cover types get cells 142dp wide and all other types get cells 111dp wide;
			// both are 71dp high.
			if(mCurPageTemplate.mCoverType == 3
				|| mCurPageTemplate.mCoverType == 9
				|| mCurPageTemplate.mCoverType == 5
				|| mCurPageTemplate.mCoverType == 8
				|| mCurPageTemplate.mCoverType == 6
				|| mCurPageTemplate.mCoverType == 4)
			{
				pa = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 142f),GlobalFunction.dip2px(mContext, 71f));
			}
			else
			{
				pa = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 111f),GlobalFunction.dip2px(mContext, 71f));
			}
			
			// Leaves 1dp gaps below and to the right of each thumbnail.
			pa.bottomMargin = GlobalFunction.dip2px(mContext, 1f);
			pa.rightMargin = GlobalFunction.dip2px(mContext, 1f);
			
			lastLayout.addView(imgView, pa);
		}
    }
    
}
