/*
 * Shows, one photo at a time, why selected photos were rejected. Each step has a preview loaded
 * through Universal Image Loader and a reason text chosen from a parallel list of codes. The
 * caller fills mSelThumsArray and mSelReasons with matching indexes, and sets selectOneMode,
 * mFromSNS and the minimum sizes, before the dialog is first shown. ShowCurImage displays the
 * entry at mCurIdx and then advances the cursor, so the skip-one handler compares it with the list
 * size to tell whether any photo is left. After dismissal the caller reads mIsDirty, mAllSkip and
 * mOneSkip to learn which buttons were pressed.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import fenralix.app.LoginActivity;
import fenralix.app.R;

public class PhotoLowDimensionDlg extends Dialog{
	
	Context mContext;
	/**
	 * When true, both skip buttons are hidden and the help button is shown.
	 */
	public boolean selectOneMode		= false;
	public ArrayList<String> mSelThumsArray  = new ArrayList<String>(); 
	public ArrayList<String> mSelReasons  = new ArrayList<String>(); 
	public boolean mFromSNS				= false;
	public boolean mIsDirty				= false;
	public boolean mAllSkip				= false;
	public boolean mOneSkip				= false;
	public int Height = 0;
	public int Width = 0;
	/**
	 * Points at the next photo to show, because ShowCurImage increments it after each display.
	 */
	int mCurIdx					= 0;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	/**
	 * Inserted into the reason text for the LOW code only.
	 */
	public int MIN_WIDTH = 0;
	public int MIN_HEIGHT = 0;
	
	public PhotoLowDimensionDlg(Context context) {
		super(context);
		mContext = context;		
	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 커스텀 다이얼로그의 배경을 투명으로 만든다.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // 백그라운드 투명
		setContentView(R.layout.dlg_alert_resolution);
		
		setCanceledOnTouchOutside(false); // 바깥을 클릭하였을 경우에도 취소 되지 않게 해줌.;
		// The options are built here, so ShowCurImage can only run after onCreate; they set
		// placeholders for loading, empty URI and failure, turn on memory and disk caching, and
		// apply EXIF orientation.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.stub)
		.showImageForEmptyUri(R.drawable.no_image_camera)
		.showImageOnFail(R.drawable.no_image_camera)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();		
		
		if( selectOneMode )
		{
			findViewById(R.id.btnSkipAll).setVisibility(View.GONE);
			findViewById(R.id.btnSkipOne).setVisibility(View.GONE);
			findViewById(R.id.btnHelp).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.btnHelp).setVisibility(View.GONE);
		}
		
		findViewById(R.id.btnHelp).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentLogin = new Intent(mContext, LoginActivity.class);
				intentLogin.putExtra("Where", 4);			
				mContext.startActivity(intentLogin);				
			}});
		findViewById(R.id.btnCancel).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIsDirty = true;
				dismiss();
			}});
		findViewById(R.id.btnSkipAll).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				mAllSkip = true;
				dismiss();				
			}});
		findViewById(R.id.btnSkipOne).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				mOneSkip = true;
				// mCurIdx already points past the photo on screen, so when it equals the size the
				// last photo has been shown and the dialog closes.
				if( mCurIdx == mSelThumsArray.size())
				{
					dismiss();
					return;
				}
				
				ShowCurImage();
			}});
		ShowCurImage();
	}
	
	public void ShowCurImage()
	{	
		String strPath = mSelThumsArray.get(mCurIdx);
		// An OutOfMemoryError while starting the load is only logged, and the reason text below is
		// still updated.
		try
        {
			if( mFromSNS == true )
				imageLoader.displayImage(strPath, (ImageView)findViewById(R.id.imgPhoto), options, null);
			else
				imageLoader.displayImage("file://" + strPath, (ImageView)findViewById(R.id.imgPhoto), options, null);
	    }
        catch (OutOfMemoryError e) 
        {
            e.printStackTrace();
        }
		TextView txtReason = (TextView)findViewById(R.id.txtReason);
		String strReason = mSelReasons.get(mCurIdx);
		// Unknown codes fall to the default case and leave the previous reason text in place.
		switch (strReason) {
		case "HIGH":
			txtReason.setText("(해상도 13000x13000 초과)");
			break;
		case "LOW":
			txtReason.setText("(해상도 " + MIN_WIDTH + "x" + MIN_HEIGHT + " 기준 이하)");
			break;
		case "PNG":
			txtReason.setText("(gif 등 그 외 파일 불가)");
			break;
		case "SIZE":
			txtReason.setText("(용량 30MB 초과)");
			break;
		default:
			break;
		}
		
		// Moves the cursor after display, so it names the next photo rather than the one on
		// screen.
		mCurIdx++;
	}

}
