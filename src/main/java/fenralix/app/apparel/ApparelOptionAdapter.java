/*
 * Binds apparel option rows showing type, quantity, original price and discounted price, with
 * buttons that change each item's quantity in place. The list passed to the ArrayAdapter
 * superclass is also kept in mItems and used for the count, the items and the binding. Each button
 * click writes the new count back to its item and calls notifyDataSetChanged, so the row is
 * rebound with the new value.
 */
package fenralix.app.apparel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;

public class ApparelOptionAdapter extends ArrayAdapter<ApparelOptionItem> {
	public ArrayList<ApparelOptionItem> mItems;
	Context context = null;
	private LayoutInflater inflater = null;
	int    mCurIndex = 0;
	
	/**
	 * Reads mItems, the same list given to the superclass, so changes made to it elsewhere appear
	 * after notifyDataSetChanged.
	 */
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ApparelOptionItem getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id does not follow its item when the list changes.
		return position;
	}

	public ApparelOptionAdapter(Context context, int textViewResourceId, ArrayList<ApparelOptionItem> items, int curIndex) {
		super(context, textViewResourceId, items);

		mItems = items;
		this.context = context;
		mCurIndex = curIndex;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and fully rebound below, including new listeners, so each
		// listener acts on the position it was last bound for.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.apparel_option_list_item,
					null);
		}
		
		TextView txtType = (TextView) convertView.findViewById(R.id.txtType);
		TextView txtOriginPrice = (TextView) convertView.findViewById(R.id.originPrice);
		TextView txtDiscountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
		TextView txtCount = (TextView) convertView.findViewById(R.id.txtCount);
		
		txtType.setText(mItems.get(position).getmType());
		txtCount.setText(String.format("%d", mItems.get(position).getmCount()));
		// Prices are cast to int before formatting, which drops any fractional part.
		txtDiscountPrice.setText(GlobalFunction.formatPrice((int)mItems.get(position).getmDiscountPrice()));
		txtOriginPrice.setText(GlobalFunction.formatPrice((int)mItems.get(position).getmOriginPrice()));
		
		Button btnCountDown = (Button) convertView.findViewById(R.id.btnCountDown);
		Button btnCountUp = (Button) convertView.findViewById(R.id.btnCountUp);
		btnCountDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int curCount = mItems.get(position).getmCount();
				// Quantity never drops below 1; at 1 the count is written back unchanged.
				if(curCount > 1)
				{
					curCount--;
				}
				mItems.get(position).setmCount(curCount);
				notifyDataSetChanged();
			}
		});
		btnCountUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int curCount = mItems.get(position).getmCount();
				// No upper limit is applied to the quantity.
				curCount++;
				mItems.get(position).setmCount(curCount);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
