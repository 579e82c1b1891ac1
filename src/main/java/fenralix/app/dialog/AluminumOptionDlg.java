/*
 * Edits a frame order's size, frame-or-mat type and colour option, and shows the matching list and
 * discount prices. Before show, the caller sets arrOptionList, size, type, direction and option.
 * Each change writes the public fields at once and rebuilds the whole view through setViewOption.
 * So after dismiss the caller must check mIsDirty, which only Apply sets to true, before trusting
 * those fields.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import fenralix.app.R;
import fenralix.app.aluminum.AluminumFrameServerXML;
import fenralix.app.aluminum.AluminumOptionInfo;

public class AluminumOptionDlg extends Dialog implements View.OnClickListener{

	Context mContext;

	public ArrayList<AluminumOptionInfo> arrOptionList;

	public String size;
	public String type;
	public String direction;
	public String option;
	public String bookContent;
	/**
	 * Discount price for the current selection, refreshed on every setViewOption call.
	 */
	public int price;

	public boolean mIsDirty = false;

	/**
	 * Colour codes available for the current size, type and direction, rebuilt by setFrameList.
	 */
	private ArrayList<String> frameList = new ArrayList<>();

	public AluminumOptionDlg() {
		super(null);
	}

	public AluminumOptionDlg(Context context) {
		super(context);
		mContext = context;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dlg_aluminum_option);
		this.setCanceledOnTouchOutside(true);

		initDlg();
	}

	private void initDlg(){
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnApply).setOnClickListener(this);
		findViewById(R.id.layoutSize).setOnClickListener(this);
		findViewById(R.id.layoutFrame).setOnClickListener(this);
		findViewById(R.id.layoutMat).setOnClickListener(this);

		setViewOption();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btnClose:
				mIsDirty = false;
				dismiss();
				break;
			case R.id.btnApply:
				mIsDirty = true;
				dismiss();
				break;
			case R.id.layoutSize:
				// Opens the size picker, and this dialog takes the new size only if the picker
				// reports a confirmed change.
				AluminumSizeDlg dlg = new AluminumSizeDlg(mContext);
				dlg.arrOptionList = arrOptionList;
				dlg.currentSize = size;
				dlg.direction = direction;
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						AluminumSizeDlg d = (AluminumSizeDlg)dialogInterface;
						if (d.mIsDirty){
							size = d.currentSize;
							setViewOption();
						}
					}
				});
				break;
			case R.id.layoutFrame:
				type = "frame";
				setViewOption();
				break;
			case R.id.layoutMat:
				type = "mat";
				setViewOption();
				break;
		}
	}

	/**
	 * Collects the codes that follow the size_type_direction_ prefix in the price table's keys,
	 * e.g. prefix S_frame_width_ and key S_frame_width_blk give blk.
	 */
	private void setFrameList(){
		frameList.clear();

		String prefix = size + "_" + type + "_" + direction + "_";
		Iterator<String> it = AluminumFrameServerXML.codeMap.keySet().iterator();
		while (it.hasNext()){
			String key = it.next();
			if (key.contains(prefix)){
				frameList.add(key.substring(prefix.length()));
			}
		}
	}

	/**
	 * Rebuilds every part of the dialog from the current fields, so any change only needs to
	 * update a field and then call this.
	 */
	private void setViewOption(){
		setFrameList();

		((TextView)findViewById(R.id.txtSize)).setText(size);
		// Shows the size in centimetres from the first option entry whose bookSize matches, using
		// its width or height text according to direction.
		for (int i = 0; i < arrOptionList.size(); i++){
			if (size.equals(arrOptionList.get(i).bookSize)){
				if (direction.equals("width")){
					((TextView)findViewById(R.id.txtCmSize)).setText(arrOptionList.get(i).widthCmStr);
				}
				else{
					((TextView)findViewById(R.id.txtCmSize)).setText(arrOptionList.get(i).heightCmStr);
				}
				break;
			}
		}

		if (type.equals("frame")){
			((ImageView)findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_on);
			((TextView)findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#000000"));
			((ImageView)findViewById(R.id.imageMat)).setImageResource(R.drawable.check_off);
			((TextView)findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#8C8C8C"));
		}
		else{
			((ImageView)findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_off);
			((TextView)findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#8C8C8C"));
			((ImageView)findViewById(R.id.imageMat)).setImageResource(R.drawable.check_on);
			((TextView)findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#000000"));
		}

		LinearLayout layoutOptionContainer = (LinearLayout)findViewById(R.id.layoutOptionContainer);
		layoutOptionContainer.removeAllViews();
		// One tile per available colour, drawn in its on or off image according to whether it
		// matches option.
		for (int i = 0; i < frameList.size(); i++){
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_aluminum_option, layoutOptionContainer, false);
			boolean isON = false;
			if (option.equals(frameList.get(i))){
				isON = true;
			}

			// The four known codes have images; any other code leaves resId at 0.
			int resId = 0;
			switch (frameList.get(i)){
				case "whi":
					if (isON){
						resId = R.drawable.option_white_on;
					}else{
						resId = R.drawable.option_white_off;
					}
					break;
				case "svr":
					if (isON){
						resId = R.drawable.option_silver_on;
					}else{
						resId = R.drawable.option_silver_off;
					}
					break;
				case "blk":
					if (isON){
						resId = R.drawable.option_black_on;
					}else{
						resId = R.drawable.option_black_off;
					}
					break;
				case "gol":
					if (isON){
						resId = R.drawable.option_gold_on;
					}else{
						resId = R.drawable.option_gold_off;
					}
					break;
			}

			((ImageView)v.findViewById(R.id.imgPhoto)).setImageResource(resId);
			v.findViewById(R.id.imgPhoto).setTag(frameList.get(i));
			v.findViewById(R.id.imgPhoto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String optionOld = (String)view.getTag();
					// Tapping the selected colour again does nothing; otherwise bookContent is
					// rebuilt as w_ or h_ plus the code according to direction.
					if (optionOld.equals(option)){
						return;
					}
					option = (String)view.getTag();
					if (direction.equals("width")){
						bookContent = "w_" + option;
					}
					else{
						bookContent = "h_" + option;
					}
					setViewOption();
				}
			});

			layoutOptionContainer.addView(v);
		}

		price = AluminumFrameServerXML.getDiscountPrice(size, type, direction, option, mContext);
		// Groups thousands with commas, e.g. 125000 → "125,000".
		DecimalFormat decFormat = new DecimalFormat("#,##0");

		((TextView)findViewById(R.id.txtSellingPrice)).setText(decFormat.format(AluminumFrameServerXML.getSellingPrice(size, type, direction, option, mContext)) + "원");
		((TextView)findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView)findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		((TextView)findViewById(R.id.txtDiscountPrice)).setText(decFormat.format(price) + "원");
	}
}
