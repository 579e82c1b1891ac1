/*
 * Builds a list of paper choices as rows inside radioGroup and records the user's pick in public
 * fields that the caller reads after dismissal. When mBookConfig is non-null, rows come from its
 * paperInfos, with a label, image and page range for each code. Otherwise rows come from the plain
 * names in list. Each row and its radio button carry the row index as a tag, and every tap goes to
 * clickRadio. clickRadio re-marks all rows in optionList, stores mSelIdx, sets mIsDirty and
 * dismisses. In config mode the tapped PaperInfo is also stored in mSelPaperInfo.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.newphotobook.BookConfig;

public class SelPageTypeDlg extends Dialog {
	Context mContext;

    /**
     * When non-null this takes priority over list; onCreate then ignores list entirely.
     */
    public BookConfig mBookConfig;
	public ArrayList<String> list;
	public boolean showPageDlg = false;
	public int mSelIdx = 0;
	/**
	 * Set only by clickRadio, so closing with the X button leaves it false.
	 */
	public boolean mIsDirty = false;

	/**
	 * Set only in config mode by a row or radio tap; it stays null in list mode or when the dialog
	 * is closed without a pick.
	 */
	public BookConfig.PaperInfo mSelPaperInfo;

	/**
	 * Holds the inflated rows in index order; clickRadio walks it to update every row's check and
	 * colour.
	 */
	ArrayList<View> optionList = new ArrayList<>();

	public SelPageTypeDlg() {
		super(null);
	}
	public SelPageTypeDlg( Context context, ArrayList<String> paperList, int nSel, BookConfig bookConfig) {
		super(context);
		mContext = context;
		list = paperList;
		mSelIdx = nSel;
		mBookConfig = bookConfig;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dialog 배경을 투명 처리 해준다.
		getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		setContentView(R.layout.dlg_new_sel_paper);

		ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// The inflater comes from the constructor's context, so the dialog must be built with a
		// non-null Context.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final RadioGroup radioGroup = (RadioGroup) SelPageTypeDlg.this.findViewById(R.id.radioGroup);

		// Clears any children declared in the layout so that only the generated rows remain in the
		// group.
		radioGroup.removeAllViews();
		if(mBookConfig != null) {
			for (int i = 0; i < mBookConfig.paperInfos.size(); i++) {

				// Inflating with a null parent ignores the item root's layout_* attributes;
				// addView then gives it the RadioGroup's default layout parameters.
				final View mView = inflater.inflate( R.layout.dlg_new_sel_paper_item, null);

				RadioButton radioButton = (RadioButton) mView.findViewById(R.id.radioPaper);
				TextView detail = (TextView) mView.findViewById(R.id.tvInfo);
				TextView sizetext = (TextView) mView.findViewById(R.id.tvSize);
				// This is the default binding label; "LF" replaces it and an unknown code blanks
				// it, which yields a detail text such as " / 22~102p".
				String paperName = "PUR 제본";

				BookConfig.PaperInfo paperInfo = mBookConfig.paperInfos.get(i);
				// Switching on a String throws NullPointerException for a null code; an unknown
				// code keeps the layout's image and size text.
				switch(paperInfo.code) {
					case "PP":
						sizetext.setText("프리미엄 용지");
						((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_premium);
						break;
					case "GP":
						sizetext.setText("유광 용지");
						((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_glossy);
						break;
					case "LF":
						paperName = "레이플랫 제본";
						sizetext.setText("레이플랫 용지");
						((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_rayflate);
						break;
					case "MP":
						sizetext.setText("무광 용지");
						((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_no_glossy);
						break;
					default:
						paperName = "";
						break;
				}
				// min and max are numeric strings, and the range shown adds 2 to both, so "20" and
				// "100" display as "22~102p". A non-numeric value throws NumberFormatException.
				int minPage = Integer.valueOf(paperInfo.min)+2;
				int maxPage = Integer.valueOf(paperInfo.max)+2;
				String detailString = paperName + " / " + String.format("%d~%dp", minPage, maxPage);
				detail.setText(detailString);

				// The tag is the row index; the click handler uses it to index paperInfos and
				// clickRadio uses it to find the matching row.
				radioButton.setTag(i);
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (int) v.getTag();
						mSelPaperInfo = mBookConfig.paperInfos.get(tag);
						clickRadio(tag);
					}
				});

				mView.setTag(i);
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (int) v.getTag();
						// A row click records mSelPaperInfo, as a radio-button click does.
						mSelPaperInfo = mBookConfig.paperInfos.get(tag);
						clickRadio(tag);
					}
				});

				// Inserting at i is the same as appending, because i always equals the list's
				// current size here.
				optionList.add(i, mView);

				// Highlights the initial row: its radio is checked and its size text gets the
				// selected colour, while the others get grey. If mSelIdx is out of range, no row
				// starts checked.
				if (i == mSelIdx) {
					radioButton.setChecked(true);
					sizetext.setTextColor(Color.parseColor("#FF222450"));
				} else {
					radioButton.setChecked(false);
					sizetext.setTextColor(Color.parseColor("#FF9d9d9d"));
				}
				radioGroup.addView(mView);
			}
		} else {
			// In list mode the four known names each pick an image, and any other name keeps the
			// layout's image. The label is the name plus a suffix.
			for (int i = 0; i < list.size(); i++) {

				final View mView = inflater.inflate( R.layout.dlg_new_sel_paper_item, null);

				RadioButton radioButton = (RadioButton) mView.findViewById(R.id.radioPaper);
				TextView detail = (TextView) mView.findViewById(R.id.tvInfo);
				TextView sizetext = (TextView) mView.findViewById(R.id.tvSize);

				if (list.get(i).equals("유광")) {
					((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_glossy);
				} else if (list.get(i).equals("무광")) {
					((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_no_glossy);
				} else if (list.get(i).equals("프리미엄")) {
					((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_premium);
				} else if (list.get(i).equals("레이플랫")) {
					((ImageView) mView.findViewById(R.id.imgPaperType)).setImageResource( R.drawable.img_paper_rayflate);
				}

				sizetext.setText(list.get(i) + " 용지");
				sizetext.setTypeface(Typeface.DEFAULT);

				radioButton.setTag(i);
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (int) v.getTag();
						clickRadio(tag);
					}
				});

				mView.setTag(i);
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (int) v.getTag();
						clickRadio(tag);
					}
				});

				optionList.add(i, mView);

				if (i == mSelIdx) {
					radioButton.setChecked(true);
					sizetext.setTextColor(Color.parseColor("#FF222450"));
				} else {
					radioButton.setChecked(false);
					sizetext.setTextColor(Color.parseColor("#FF9d9d9d"));
				}
				radioGroup.addView(mView);
			}

		}
	}


	/**
	 * Rows are inflated views nested inside the RadioGroup, so the group's built-in exclusivity
	 * does not cover their radios; each row is therefore checked or unchecked here by hand,
	 * matched by tag.
	 */
	void clickRadio(int tag) {


		for (View mView : optionList) {
			int type = (int) mView.getTag();
			if(type == tag) {
				((RadioButton) mView.findViewById(R.id.radioPaper)).setChecked(true);
				((TextView) mView.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FF222450"));
			} else {
				((RadioButton) mView.findViewById(R.id.radioPaper)).setChecked(false);
				((TextView) mView.findViewById(R.id.tvSize)).setTextColor(Color.parseColor("#FF9d9d9d"));
			}
		}

		// The selection is committed after the visuals change, and the dialog closes immediately.
		mSelIdx = tag;
		mIsDirty = true;
		dismiss();

	}
}
