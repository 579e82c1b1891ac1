package fenralix.app.photobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import fenralix.app.R;

/**
 * Theme list settings: isHot sorts by popularity (else newest first), isLocal shows only the
 * downloaded themes. The caller sets both before show() and reads them on dismiss; they change
 * only through the OK button.
 */
public class DlgThemeSetting extends Dialog {
	Context mContext;
	public boolean isHot = true;
	public boolean isLocal = false;

	public DlgThemeSetting(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_theme_setting);
		setCanceledOnTouchOutside(true);

		final RadioButton radioHot = (RadioButton) findViewById(R.id.radioSortHot);
		final RadioButton radioLocal = (RadioButton) findViewById(R.id.radioThemeLocal);
		radioHot.setChecked(isHot);
		((RadioButton) findViewById(R.id.radioSortNew)).setChecked(!isHot);
		radioLocal.setChecked(isLocal);
		((RadioButton) findViewById(R.id.radioThemeAll)).setChecked(!isLocal);

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHot = radioHot.isChecked();
				isLocal = radioLocal.isChecked();
				dismiss();
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
