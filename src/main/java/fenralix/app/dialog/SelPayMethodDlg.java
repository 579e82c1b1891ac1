/*
 * Lets the user pick a payment method and reports it as a numeric code in mPayMethod, with
 * mIsDirty set only by Confirm. The caller must set mPaymentPrice before the first show, because
 * onCreate reads it to decide which radios appear. A zero price leaves only radioPayMethod4 (code
 * 9) visible; otherwise radioPayMethod4 is hidden and radioPayMethod1 (code 2) is preselected.
 * Each radio writes its code when tapped.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import fenralix.app.R;

public class SelPayMethodDlg extends Dialog {
	Context		mContext;
	/**
	 * Defaults to 2, matching the radioPayMethod1 preselected for a nonzero price.
	 */
	public int	mPayMethod = 2;
	public boolean	mIsDirty = false;
	public int	mPaymentPrice = 0;
	
	public SelPayMethodDlg( Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dialog 배경을 투명 처리 해준다.
		getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		setContentView(R.layout.dlg_sel_paymethod);

		if(mPaymentPrice == 0) {			
			RadioButton		payNo = (RadioButton) findViewById(R.id.radioPayMethod4);
			findViewById(R.id.radioPayMethod1).setVisibility(View.GONE);			
			findViewById(R.id.radioPayMethod2).setVisibility(View.GONE);			
			findViewById(R.id.radioPayMethod3).setVisibility(View.GONE);							
			findViewById(R.id.radioPayMethod5).setVisibility(View.GONE);
			payNo.setChecked(true);
			// Set here so a zero-price order reports code 9 even if the user never taps.
			mPayMethod = 9;
		} else {
			findViewById(R.id.radioPayMethod4).setVisibility(View.GONE);
			RadioButton		payNo = (RadioButton) findViewById(R.id.radioPayMethod1);
			payNo.setChecked(true);
		}
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm is the only path that sets mIsDirty. Closing another way leaves it
				// false, though earlier taps may already have changed mPayMethod.
				mIsDirty = true;
				dismiss();
			}
		});
		
		findViewById(R.id.radioPayMethod1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPayMethod = 2;
			}
		});

		findViewById(R.id.radioPayMethod2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Below 1000 the choice is refused: the tapped radio is unchecked and
				// checkPayMethodRadio re-checks the radio for the unchanged mPayMethod. For
				// example, a price of 500 with mPayMethod 2 re-checks radioPayMethod1.
				if( mPaymentPrice < 1000) {
					Toast.makeText(mContext, "1000원 이상인 경우에만 신용카드 결제를 사용할수 있습니다.", Toast.LENGTH_SHORT).show();							
					((RadioButton) v).setChecked(false);
					checkPayMethodRadio();
				} else {
					mPayMethod = 1;
				}
			}
		});

		findViewById(R.id.radioPayMethod3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPayMethod = 4;
			}
		});
		
		findViewById(R.id.radioPayMethod4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPayMethod = 9;
			}
		});

		findViewById(R.id.radioPayMethod5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPayMethod = 10;
			}
		});

	}

	/**
	 * Maps the current code back to its radio. Code 2 and any other unlisted code fall to
	 * radioPayMethod1.
	 */
	private void checkPayMethodRadio() {
		int id;
		switch (mPayMethod) {
		case 1: id = R.id.radioPayMethod2; break;
		case 4: id = R.id.radioPayMethod3; break;
		case 9: id = R.id.radioPayMethod4; break;
		case 10: id = R.id.radioPayMethod5; break;
		default: id = R.id.radioPayMethod1; break;
		}
		((RadioButton) findViewById(id)).setChecked(true);
	}

}
