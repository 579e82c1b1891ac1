/*
 * Shows one selectable row per entry of arrDesignList and records the entry the user taps. The
 * caller sets arrDesignList and currentSize before the dialog is shown, because onCreate builds
 * the rows from them and checks the row whose book_size equals currentSize. A tap on a row or on
 * its radio button goes to clickRadio. clickRadio repaints every row, copies that entry's
 * book_size into currentSize, sets mIsDirty and closes. Closing with the close button leaves both
 * fields untouched.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;

public class StickerTincaseSizeDlg extends Dialog {
	Context mContext;
	public boolean mIsDirty = false;
	public String currentSize = "";
	public String direction = "";
	public ArrayList<DesignInfo> arrDesignList;

	/**
	 * Row views in list order. Each row carries its index as a tag, which clickRadio compares
	 * against the tapped position.
	 */
	ArrayList<View> optionList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dlg_sel_start_month);

		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("사이즈 선택");
		((RelativeLayout) findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup);
		// Each RadioButton sits inside an inflated row rather than directly in the RadioGroup, so
		// the group does not uncheck siblings on its own; clickRadio does that by hand.
		for (int i = 0; i < arrDesignList.size(); i++) {
			View view = inflater.inflate(R.layout.dlg_sel_font_size_item, null);
			RadioButton rb = (RadioButton)view.findViewById(R.id.radioFont);
			TextView tv = (TextView)view.findViewById(R.id.tvSize);
			tv.setText(arrDesignList.get(i).name + " ("+arrDesignList.get(i).book_mm+")");
			tv.setTypeface(Typeface.DEFAULT);

			rb.setTag(i);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (int)v.getTag();
					clickRadio(i);
				}
			});

			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (int)v.getTag();
					clickRadio(i);
				}
			});
			optionList.add(i, view);
			// If no book_size matches currentSize, for example while it is still empty, every row
			// starts unchecked and grey.
			if (arrDesignList.get(i).book_size.equals(currentSize)) {
				rb.setChecked(true);
				tv.setTextColor(Color.parseColor("#FFf04124"));
			} else {
				rb.setChecked(false);
				tv.setTextColor(Color.parseColor("#FF9d9d9d"));
			}

			rg.addView(view);
		}
	}

	/**
	 * Only the row whose tag equals position ends up checked with the selected text color; every
	 * other row is reset to the unselected color.
	 */
	void clickRadio(int position) {
		for (View view : optionList) {
			View llFont = view;
			if ((int) llFont.getTag() == position) {
				RadioButton rb = (RadioButton) llFont.findViewById(R.id.radioFont);
				rb.setChecked(true);
				TextView tv = (TextView) llFont.findViewById(R.id.tvSize);
				tv.setTextColor(Color.parseColor("#FFf04124"));
			} else {
				RadioButton rb = (RadioButton) llFont.findViewById(R.id.radioFont);
				rb.setChecked(false);
				TextView tv = (TextView) llFont.findViewById(R.id.tvSize);
				tv.setTextColor(Color.parseColor("#FF9d9d9d"));
			}
		}

		currentSize = arrDesignList.get(position).book_size;
		mIsDirty = true;
		dismiss();
	}

	public StickerTincaseSizeDlg(Context context) {
		super(context);
		mContext = context;
	}
}
