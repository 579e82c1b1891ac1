/*
 * Asks the user to confirm updating a design they are editing to its latest version, and shows the
 * design's name and size. Each constructor takes a different info type and fills in the name and
 * size; all except the ThemeInfo one also replace the title. onCreate writes these into the
 * layout. The confirm button sets mIsDirty before dismissing; the close button or any other way of
 * dismissing leaves it false.
 */
package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.data.CalendarProductInfo;
import fenralix.app.data.ThemeInfo;
import fenralix.app.instagrambook.InstagramBookThemeInfo;

public class DlgPhotoBookUpdateConfirm extends Dialog {
	Context mContext;
	public boolean mIsDirty = false;
	/**
	 * Read only in onCreate, which Dialog runs on the first show, so it must be set before the
	 * dialog is shown for the extra text to appear.
	 */
	public boolean mIsCartConfirm = false;
	int mSelId = 0;	
			
	/**
	 * The photobook wording is the default; the ThemeInfo constructor keeps it, and the other two
	 * constructors replace it.
	 */
	public String title = "편집 중인 포토북 디자인을\n최신 버전으로\n업데이트 합니다.";
	String themeName = "";
	String themeSize = "";
	
	public DlgPhotoBookUpdateConfirm(Context context, CalendarProductInfo info) {
		super(context);
		mContext = context;
		
		themeName = info.name;
		themeSize = info.size + "MB";
		
		title = "편집 중인 포토달력 디자인을\n최신 버전으로\n업데이트 합니다.";
		
	}
	
	public DlgPhotoBookUpdateConfirm(Context context, ThemeInfo info) {
		super(context);
		mContext = context;
		
		themeName = info.name;
		// Rounded to one decimal in the default locale, so 12.34 becomes "12.3MB"; the other
		// constructors append the size unformatted.
		themeSize = String.format("%.1f", info.size) + "MB" ;
	}
	
	public DlgPhotoBookUpdateConfirm(Context context, InstagramBookThemeInfo info) {
		super(context);
		mContext = context;
		
		themeName = info.name;
		themeSize = info.size + "MB";
		
		title = "편집 중인 인스타그램포토북 디자인을\n최신 버전으로\n업데이트 합니다.";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	  	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_font_download_confirm);
		
		View btnConfim = findViewById(R.id.btnConfirm);
		btnConfim.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mIsDirty = true;
				dismiss();
			}
		});
		View btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		TextView txtFont = (TextView) findViewById(R.id.txtFontName);
		txtFont.setText(title);	
		
		TextView txtDesc = (TextView) findViewById(R.id.txtFontSize);
		txtDesc.setText("디자인 - " + themeName + "\n사이즈 - " + themeSize);		
		
		// The extra text is only made visible here, never hidden, so the layout's default
		// visibility applies when the flag is false.
		if(mIsCartConfirm)
		{
			View txtCartConfirm = findViewById(R.id.txtFontContent);
			txtCartConfirm.setVisibility(View.VISIBLE);
		}			
	}
	
	
}
