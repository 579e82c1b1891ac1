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

/**
 * Help for the page manage screens. mType is "PhotoBook" or "DicaBook" and names the product in
 * the text; mIsDirty is set by "다시 보지 않기", so the caller stops showing the guide.
 */
public class DlgPhotoManageGuide extends Dialog {
	Context mContext;
	String mType;
	public boolean mIsDirty = false;

	public DlgPhotoManageGuide(Context context, String type) {
		super(context);
		mContext = context;
		mType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_photo_manage_guide);

		String product = mContext.getString("DicaBook".equals(mType) ? R.string.book_name_dicabook : R.string.book_name_photobook);
		((TextView) findViewById(R.id.txtContent)).setText(mContext.getString(R.string.photo_manage_guide, product));

		findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDirty = true;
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
