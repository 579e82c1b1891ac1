/*
 * Walks the user through a list of photo files one at a time. Each step shows a downscaled preview
 * with the recommended and actual pixel sizes, and the user accepts the photo or passes over it.
 * The caller fills the public path list and the four size lists with matching indexes, and sets
 * ALLOW_LOW, before the dialog is first shown, because onCreate reads them once to choose buttons
 * and text. mCurIdx is the shared cursor: the OK and Cancel handlers advance it and ShowCurImage
 * reads it. After dismissal the caller can read mIsDirty, which only OK sets when it ends the
 * walk.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.LoginActivity;
import fenralix.app.R;

public class PhotoLayoutCheckLandscapeDlg extends Dialog{
	
	/**
	 * Toggled by the check-all box; when true, the next OK press closes the dialog instead of
	 * stepping through the remaining photos.
	 */
	public boolean ALL_Select = false;
	/**
	 * Read once in onCreate: true shows OK and hides the bottom help button, false does the
	 * reverse, so with false OK is hidden and mIsDirty cannot become true.
	 */
	public boolean ALLOW_LOW = true;
	public ArrayList<String> mSelThumsArray  = new ArrayList<String>(); 
	/**
	 * Becomes true only when OK closes the dialog, either through check-all or on the last photo;
	 * Cancel never sets it.
	 */
	public boolean mIsDirty = false;
	Context mContext;
	/**
	 * Index into mSelThumsArray and the four size lists; it starts at the first photo and only
	 * moves forward.
	 */
	int mCurIdx					= 0;	
	/**
	 * Parallel to mSelThumsArray: this list and the three below need an entry for every path
	 * index, since ShowCurImage reads all four at mCurIdx.
	 */
	public ArrayList<Integer> recommand_width;
	public ArrayList<Integer> recommand_height;
	public ArrayList<Integer> photo_width;
	public ArrayList<Integer> photo_height;
	
	public PhotoLayoutCheckLandscapeDlg(Context context) {
		super(context);
		mContext = context;
		recommand_width		= new ArrayList<Integer>();
		recommand_height	= new ArrayList<Integer>();
		photo_width		= new ArrayList<Integer>();
		photo_height	= new ArrayList<Integer>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_photo_check_landscape);		
		setCanceledOnTouchOutside(false);
		
		CheckBox checkAll= (CheckBox)findViewById(R.id.check_All);
		
		// With a single photo there is nothing to apply to all, so the check-all row is hidden.
		if( mSelThumsArray.size() == 1)
		{
			LinearLayout layout = (LinearLayout)findViewById(R.id.layoutCheck);
			layout.setVisibility(View.GONE);
		}
		
		if( ALLOW_LOW)
		{
			findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
			findViewById(R.id.btnHelpBottom).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtComment)).setText("\uadf8\ub798\ub3c4 \uc120\ud0dd\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
		}
		else
		{
			findViewById(R.id.btnOK).setVisibility(View.GONE);
			findViewById(R.id.btnHelpBottom).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtComment)).setText("\ucd9c\ub825\ud560\uc218 \uc5c6\ub294 \ud30c\uc77c\uc785\ub2c8\ub2e4.");
		}
		
		// Both help buttons open LoginActivity with the same "Where" extra value.
		findViewById(R.id.btnHelp).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intentLogin = new Intent(mContext, LoginActivity.class);
				intentLogin.putExtra("Where", 4);
				mContext.startActivity(intentLogin);
			}});
		
		findViewById(R.id.btnHelpBottom).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intentLogin = new Intent(mContext, LoginActivity.class);
				intentLogin.putExtra("Where", 4);
				mContext.startActivity(intentLogin);
			}});
		checkAll.setOnClickListener(new CheckBox.OnClickListener(){
			@Override
			public void onClick(View v) {
				CheckBox tmpCheck = (CheckBox) v;
				// The flag, not the box's own toggle, decides the checked state, so after each
				// click the box mirrors ALL_Select.
				if( ALL_Select == true ) ALL_Select = false;
				else ALL_Select = true;
				tmpCheck.setChecked(ALL_Select);
			}});
		findViewById(R.id.btnCancel).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel passes over the current photo: on the last one it closes without marking
				// the dialog dirty, otherwise it moves to the next photo.
				if( mCurIdx == mSelThumsArray.size() - 1 )
				{
					dismiss();
					return;
				}
				mCurIdx++;
				ShowCurImage();
			}});
		findViewById(R.id.btnOK).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With check-all on, a single OK accepts every remaining photo at once.
				if( ALL_Select == true )
				{
					mIsDirty = true;
					dismiss();		
					return;
				}
				
				if( mCurIdx == mSelThumsArray.size() - 1 )
				{
					mIsDirty = true;
					dismiss();								
					return;
				}
				
				mCurIdx++;
				ShowCurImage();			
			}});
		// Shows the first photo; the path list needs at least one entry here because ShowCurImage
		// indexes it directly.
		ShowCurImage();
	}
	
	public void ShowCurImage()
	{	
		String strPath = mSelThumsArray.get(mCurIdx);
		ImageView imgView = (ImageView)findViewById(R.id.imgPhoto);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, opts);
		int maxSide = Math.max(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide) opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(strPath, opts);
		imgView.setImageBitmap(bmp);
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("\uad8c\uc7a5 \ud574\uc0c1\ub3c4 \uc548\ub0b4");
		TextView txtRecommend = (TextView)findViewById(R.id.txtRecommendsize);
		// The size labels come from the caller's lists, not from the decoded bitmap, so they show
		// whatever was supplied for this index.
		txtRecommend.setText("\uad8c\uc7a5 \uc0ac\uc774\uc988 : " + String.valueOf(recommand_width.get(mCurIdx))+ "X" + String.valueOf(recommand_height.get(mCurIdx)) + " \uc774\uc0c1");
		TextView txtPhoto = (TextView)findViewById(R.id.txtPhotosize);
		txtPhoto.setText("\ud30c\uc77c \uc0ac\uc774\uc988 : " + String.valueOf(photo_width.get(mCurIdx))+ "X" + String.valueOf(photo_height.get(mCurIdx)));
		TextView txtComment = (TextView)findViewById(R.id.txtComment);
		txtComment.setVisibility(View.VISIBLE);
	}
}
