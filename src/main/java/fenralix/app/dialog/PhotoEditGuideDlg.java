/*
 * Shows a notice whose guide text is chosen by product type and records whether the user confirmed
 * it or just closed it.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class PhotoEditGuideDlg extends Dialog implements View.OnClickListener {
	public  boolean mIsDirty = false;
	public  int productType = 0;
	public  String  guideString = "";

	Context mContext;
	public PhotoEditGuideDlg() {
		super(null);
	}
	public PhotoEditGuideDlg(Context context, int productType) {
		super(context);
		mContext = context;

		// Only types 26 and 18 get a text; any other type leaves guideString empty, so the content
		// view shows nothing.
		if(productType == 26) {
			this.guideString = "포토카드는 편집화면에 보이는 방향 그대로 양면 인쇄로 제작됩니다. (긴쪽으로 넘김)\n\n 만약 가로로 편집을 하시는 경우 뒷면 방향을유의하여 편집해 주세요.";
		}
		else if (productType == 18) {
			this.guideString = "포토엽서는 편집화면에 보이는 방향 그대로 양면 인쇄로 제작됩니다. (긴쪽으로 넘김)\n\n 만약 가로로 편집을 하시는 경우 뒷면 방향을유의하여 편집해 주세요.";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_photoedit_guide);
		((TextView)findViewById(R.id.txtContent)).setText(this.guideString);

		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// btnOk sets mIsDirty before dismissing while btnClose does not, so the flag tells the two
		// apart after dismissal.
		switch (view.getId()) {
			case R.id.btnClose:
				dismiss();
				break;
			case R.id.btnOk:
				mIsDirty = true;
				dismiss();
				break;
		}
	}
}
