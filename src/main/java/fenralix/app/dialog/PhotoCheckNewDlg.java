/*
 * Shows a dialog that steps through picked photos one at a time and explains why each was flagged,
 * using a reason code per photo. The caller fills mSelThumsArray, the matching mSelReasons list
 * and the mode flags before the dialog is shown, because onCreate reads the flags once to lay out
 * the buttons. onCreate wires the buttons and calls ShowCurImage, which loads the photo at mCurIdx
 * through the shared ImageLoader and fills the texts for its reason. Cancel advances mCurIdx or
 * dismisses, and OK sets mIsDirty and dismisses.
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

public class PhotoCheckNewDlg extends Dialog {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public int imageNo, pageNo;
	public DisplayImageOptions options;
	public boolean selectOneMode = false;
	public boolean ALL_Select = false;
	public boolean ALLOW_LOW = true;
	/**
	 * Photos to show, indexed by mCurIdx; mSelReasons must hold a reason at every index used here.
	 */
	public ArrayList<String> mSelThumsArray = new ArrayList<String>();
	public ArrayList<String> mSelReasons = new ArrayList<String>();
	public boolean mFromSNS = false;

	/**
	 * ShowCurImage reads these directly for a "LOW" reason, e.g. 1200, 800, 640 and 480 give a
	 * recommended 1200X800 and a file size of 640X480.
	 */
	public int photo_width, photo_height, recommand_width, recommand_height;
	public boolean mIsDirty = false;

	/**
	 * Index of the photo on screen; it starts at 0 and only the Cancel handler advances it.
	 */
	int mCurIdx = 0;
	Context mContext;

	public PhotoCheckNewDlg(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_photo_check_new);
		setCanceledOnTouchOutside(false);

		// A stub shows while loading and a fallback image shows for an empty URI or a failed load,
		// with memory and disk caching and EXIF orientation applied.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

//		한장 선택 모드는 체크박스 숨김.
		CheckBox checkAll = (CheckBox) this.findViewById(R.id.check_All);
		// selectOneMode and ALLOW_LOW are read only here, so changing them after the dialog is
		// created does not change the layout.
		if (selectOneMode) {
			LinearLayout layoutCheck = (LinearLayout) this.findViewById(R.id.layoutCheck);
			layoutCheck.setVisibility(View.GONE);
		}

		// With ALLOW_LOW the user may accept the photo anyway through OK; otherwise OK is hidden
		// and a bottom help button takes its place.
		if (ALLOW_LOW) {
			findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
			findViewById(R.id.btnHelpBottom).setVisibility(View.GONE);
			TextView txtComment = ((TextView)findViewById(R.id.txtComment));
			txtComment.setText("그래도 선택하시겠습니까?");
		} else {
			findViewById(R.id.btnOK).setVisibility(View.GONE);
			findViewById(R.id.btnHelpBottom).setVisibility(View.VISIBLE);
			TextView txtComment = ((TextView)findViewById(R.id.txtComment));
			txtComment.setText("출력할수 없는 파일입니다.");
		}
		findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("Where", 4);
				mContext.startActivity(intent);
			}
		});

		findViewById(R.id.btnHelpBottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("Where", 4);
				mContext.startActivity(intent);
			}
		});

		// The handler flips ALL_Select and forces the box to match it, so the flag, not the box's
		// own toggle, decides the checked state.
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox sel = (CheckBox) view;
				if (ALL_Select) {
					ALL_Select = false;
				} else {
					ALL_Select = true;
				}
				sel.setChecked(ALL_Select);
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With three photos, Cancel moves from 0 to 1 to 2, and at index 2 (size minus
				// one) it dismisses; with ALL_Select on, the first Cancel dismisses.
				if (mCurIdx == mSelThumsArray.size() - 1) {
					dismiss();
				} else {
					if (ALL_Select) //이미 전체선택되어 있는 상태이면.
					{
						dismiss();
					} else //계속해서 다음 화상이 있으면 다음 화상으로...
					{
						++mCurIdx;
						ShowCurImage();
					}
				}
			}
		});
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mIsDirty is set only here, so a true value after dismissal means OK was pressed.
				mIsDirty = true;
				dismiss();
			}
		});

		ShowCurImage();
	}

	public void ShowCurImage()
	{
		// This throws if mCurIdx is outside the list, so both lists need at least one entry before
		// the dialog is shown.
		String  imagePath = mSelThumsArray.get(mCurIdx);
		try {
			if (mFromSNS)
			{
				if (selectOneMode)
					imageLoader.displayImage(imagePath, (ImageView) this.findViewById(R.id.imgPhoto), options, null);
				else
					imageLoader.displayImage("file://" + imagePath, (ImageView) this.findViewById(R.id.imgPhoto), options, null);
			}
			else
			{
				imageLoader.displayImage("file://" + imagePath, (ImageView) this.findViewById(R.id.imgPhoto), options, null);
			}
		} catch (OutOfMemoryError e) {
			// An out-of-memory failure while loading is only logged, and the reason texts below
			// are still filled in.
			e.printStackTrace();
		}
		// Each branch changes only some views, so anything it leaves alone keeps its layout value
		// or what an earlier photo set; an unmatched reason changes no text.
		if(mSelReasons.get(mCurIdx).equals("PNG"))
		{
			((TextView)this.findViewById(R.id.txtTitle)).setText("출력할수 없는 파일");
			((TextView)this.findViewById(R.id.txtRecommendsize)).setText("jpg, jpeg, png 파일 지원");
			((TextView)this.findViewById(R.id.txtPhotosize)).setVisibility(View.GONE);
			((TextView)this.findViewById(R.id.txtComment)).setText("gif 등 그 외 파일 불가");
			((Button)this.findViewById(R.id.btnOK)).setVisibility(View.GONE);
			((Button)this.findViewById(R.id.btnCancel)).setText("확인");
		}
		else if(mSelReasons.get(mCurIdx).equals("HIGH"))
		{
			((TextView)this.findViewById(R.id.txtTitle)).setText("출력할수 없는 파일");
			((TextView)this.findViewById(R.id.txtRecommendsize)).setText("30MB 또는 해상도");
			((TextView)this.findViewById(R.id.txtPhotosize)).setText("13000pixel 이하 사진 필요");
			((TextView)this.findViewById(R.id.txtComment)).setVisibility(View.GONE);
			((Button)this.findViewById(R.id.btnOK)).setVisibility(View.GONE);
			((Button)this.findViewById(R.id.btnCancel)).setText("확인");
		}
		else if(mSelReasons.get(mCurIdx).equals("SIZE"))
		{
			((TextView)this.findViewById(R.id.txtTitle)).setText("출력할수 없는 파일");
			((TextView)this.findViewById(R.id.txtRecommendsize)).setText("30MB 또는 해상도");
			((TextView)this.findViewById(R.id.txtPhotosize)).setText("13000pixel 이하 사진 필요");
			((TextView)this.findViewById(R.id.txtComment)).setVisibility(View.GONE);
			((Button)this.findViewById(R.id.btnOK)).setVisibility(View.GONE);
			((Button)this.findViewById(R.id.btnCancel)).setText("확인");
		}
		else if(mSelReasons.get(mCurIdx).equals("LOW")) {
			((TextView)this.findViewById(R.id.txtTitle)).setText("권장 해상도 안내");
			((TextView)this.findViewById(R.id.txtRecommendsize)).setText("권장 사이즈 : "+ recommand_width+"X"+recommand_height + " 이상");
			((TextView)this.findViewById(R.id.txtPhotosize)).setText("파일 사이즈 : "+ photo_width+"X"+photo_height);
			((TextView)this.findViewById(R.id.txtComment)).setVisibility(View.VISIBLE);
		}
	}
}
