/*
 * Builds the help screen in code as a centered vertical column holding a text and two buttons.
 * Both buttons end the activity with RESULT_OK, and only the button held in btnNoSee writes the
 * preference first.
 */
package fenralix.app.gallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenralix.app.utils.GlobalConst;

/**
 * 갤러리 도움말 화면. "다시 보지 않기" 는 gallery_help 를 false 로 저장하고 닫는다.
 */
public class GalleryHelpActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as a field so onClick can tell this button apart from the close button, which needs no
	 * field because any other view simply falls through to closing.
	 */
	private Button btnNoSee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The CC alpha over black leaves the screen beneath partly visible.
		layout.setBackgroundColor(Color.parseColor("#CC000000"));

		TextView txtHelp = new TextView(this);
		txtHelp.setTextColor(Color.WHITE);
		txtHelp.setGravity(Gravity.CENTER);
		txtHelp.setPadding(40, 40, 40, 40);
		txtHelp.setText("사진을 눌러 선택하고, 다시 누르면 선택이 취소됩니다.\n날짜를 누르면 그날 찍은 사진을 모두 선택합니다.\n위쪽 메뉴에서 폴더, 정렬, SNS 사진을 고를 수 있습니다.");
		layout.addView(txtHelp);

		btnNoSee = new Button(this);
		btnNoSee.setText("다시 보지 않기");
		btnNoSee.setOnClickListener(this);
		layout.addView(btnNoSee);

		Button btnClose = new Button(this);
		btnClose.setText("닫기");
		btnClose.setOnClickListener(this);
		layout.addView(btnClose);

		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == btnNoSee) {
			SharedPreferences.Editor edit = getSharedPreferences("fenralix_photo", MODE_PRIVATE).edit();
			edit.putBoolean(GlobalConst.PREF_KEY_GALLERY_HELP, false);
			// commit writes synchronously, so the value is already stored when the activity
			// finishes and the caller resumes.
			edit.commit();
		}
		setResult(RESULT_OK);
		finish();
	}
}
