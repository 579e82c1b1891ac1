/*
 * Steps the user through selected photos that failed a check, one at a time, and shows each image
 * with a message chosen by its reason code. mSelThumsArray and mSelReasons are parallel lists
 * indexed by mCurIdx. The public fields must be set before the dialog is first shown, since
 * onCreate reads selectOneMode and ALLOW_LOW and then calls ShowCurImage. Cancel moves to the next
 * entry or dismisses; OK sets mIsDirty to true and dismisses, and it is the only handler here that
 * sets mIsDirty.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import fenralix.app.LoginActivity;
import fenralix.app.R;
import fenralix.app.photoprint.GalleryContents;

public class PhotoCheckDlg extends Dialog {
	Context mContext;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * When true, the select-all row is hidden, and SNS photos are passed to the loader without a
	 * scheme prefix.
	 */
	public boolean selectOneMode = false;
	public boolean ALL_Select = false;
	/**
	 * Decides whether OK can accept the photo anyway; when false, OK is hidden and a bottom help
	 * button takes its place.
	 */
	public boolean ALLOW_LOW = true;
	public int recommand_height;
	public int recommand_width;
	public int photo_width;
	public int photo_height;
	public int imageNo;
	public int pageNo;
	
	/**
	 * Must hold an entry at mCurIdx, with mSelReasons holding that entry's reason code at the same
	 * index.
	 */
	public ArrayList<String> mSelThumsArray = new ArrayList<String>();
	public ArrayList<String> mSelReasons = new ArrayList<String>();
	
	public GalleryContents.GalleryFile galleryFile;
	
	public boolean mFromSNS = false;
	
	public boolean mIsDirty = false;
	
	public int mCurIdx = 0;
	
	public PhotoCheckDlg(Context context)
	{
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_photo_check);
		setCanceledOnTouchOutside(false);

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.stub)
		.showImageForEmptyUri(R.drawable.no_image_camera)
		.showImageOnFail(R.drawable.no_image_camera)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
		CheckBox checkbox = (CheckBox)findViewById(R.id.check_All);
		
		if(selectOneMode){
			((LinearLayout)findViewById(R.id.layoutCheck)).setVisibility(View.GONE);
		}
		
		if(ALLOW_LOW){
			findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
			findViewById(R.id.btnHelpBottom).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtComment)).setText("그래도 선택하시겠습니까?");
		}else{
			findViewById(R.id.btnOK).setVisibility(View.GONE);
			findViewById(R.id.btnHelpBottom).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtComment)).setText("출력할수 없는 파일입니다.");
		}
		
		findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both help buttons open LoginActivity with the same Where extra of 4.
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("Where", 4);
				mContext.startActivity(intent);
			}
		});
		
		findViewById(R.id.btnHelpBottom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("Where", 4);
				mContext.startActivity(intent);
			}
		});
		
		// Flips ALL_Select and syncs the box to it; while it is set, Cancel dismisses at once
		// instead of moving to the next photo.
		checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox check = (CheckBox) v;
				if(ALL_Select){
					ALL_Select = false;
				}else{
					ALL_Select = true;
				}
				check.setChecked(ALL_Select);
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three entries, Cancel moves mCurIdx from 0 to 1 to 2, and the third press
				// dismisses because 2 equals size-1; with ALL_Select set, the first press
				// dismisses. mIsDirty is left as it was.
				if(mCurIdx == mSelThumsArray.size()-1)
					dismiss();
				else{
					if(ALL_Select){
						dismiss();
					}else{
						mCurIdx++;
						ShowCurImage();
					}
				}
			}
		});

		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = true;
				dismiss();
			}
		});
		
		ShowCurImage();
	}
	
	public void ShowCurImage(){
		// mCurIdx must be in range for both lists, so an empty mSelThumsArray throws
		// IndexOutOfBoundsException here.
		String imgPath = mSelThumsArray.get(mCurIdx);
		
		try {
			if(mFromSNS){
				if(selectOneMode){
					imageLoader.displayImage(imgPath, (ImageView) findViewById(R.id.imgPhoto), options, null);
				}else{
					imageLoader.displayImage("file://" + imgPath, (ImageView) findViewById(R.id.imgPhoto), options, null);
				}
			}else{
				imageLoader.displayImage("file://" + imgPath, (ImageView) findViewById(R.id.imgPhoto), options, null);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		// PNG, HIGH and SIZE hide OK and turn Cancel into the only remaining button, and HIGH and
		// SIZE show the same text. LOW fills in the recommended and actual dimensions from the
		// public size fields and shows the comment line. Any other code leaves the texts set in
		// onCreate.
		if(mSelReasons.get(mCurIdx).equals("PNG")){
			((TextView)findViewById(R.id.txtTitle)).setText("출력할수 없는 파일");
			((TextView)findViewById(R.id.txtRecommendsize)).setText("jpg, jpeg, png 파일 지원");
			((TextView)findViewById(R.id.txtPhotosize)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtComment)).setText("gif 등 그 외 파일 불가");
			((Button)findViewById(R.id.btnOK)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnCancel)).setBackgroundColor(Color.parseColor("#222450"));
			((Button)findViewById(R.id.btnCancel)).setText("확인");
		}else if(mSelReasons.get(mCurIdx).equals("HIGH")){
			((TextView)findViewById(R.id.txtTitle)).setText("출력할수 없는 파일");
			((TextView)findViewById(R.id.txtRecommendsize)).setText("30MB 또는 해상도");
			((TextView)findViewById(R.id.txtPhotosize)).setText("13000pixel 이하 사진 필요");
			((TextView)findViewById(R.id.txtComment)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnOK)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnCancel)).setBackgroundColor(Color.parseColor("#222450"));
			((Button)findViewById(R.id.btnCancel)).setText("확인");
		}else if(mSelReasons.get(mCurIdx).equals("SIZE")){
			((TextView)findViewById(R.id.txtTitle)).setText("출력할수 없는 파일");
			((TextView)findViewById(R.id.txtRecommendsize)).setText("30MB 또는 해상도");
			((TextView)findViewById(R.id.txtPhotosize)).setText("13000pixel 이하 사진 필요");
			((TextView)findViewById(R.id.txtComment)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnOK)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btnCancel)).setBackgroundColor(Color.parseColor("#222450"));
			((Button)findViewById(R.id.btnCancel)).setText("확인");
		}else if(mSelReasons.get(mCurIdx).equals("LOW")){
			((TextView)findViewById(R.id.txtTitle)).setText("권장 해상도 안내");
			((TextView)findViewById(R.id.txtRecommendsize)).setText("권장 사이즈 : " + recommand_width + "X" + recommand_height + " 이상");
			((TextView)findViewById(R.id.txtPhotosize)).setText("파일 사이즈 : " + photo_width + "X" + photo_height);
			((TextView)findViewById(R.id.txtComment)).setVisibility(View.VISIBLE);
		}
	}
}
