/*
 * Supplies the cells of the apparel page picker grid. Each cell shows an item's label, an image
 * loaded from the local apparel background directory, and a check mark when it is the selected
 * page. Tapping a cell tells the hosting ApparelEditActivity to switch to that page, moves the
 * selection, and redraws the grid. The context passed in must therefore be an ApparelEditActivity,
 * or the cast in the click handler fails.
 */
package fenralix.app.apparel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.utils.GlobalConst;

public class BottomPageAdapter extends ArrayAdapter<ApparelBottomItem> {

    ArrayList<ApparelBottomItem> mItems;
    Context context;
    private LayoutInflater inflater = null;
    /**
     * Position of the checked cell. It starts from the value passed to the constructor and follows
     * taps.
     */
    int mCurIndex = 0;
    public BottomPageAdapter(Context context, int textViewResourceId, ArrayList<ApparelBottomItem> objects , int curIndex) {
        super(context, textViewResourceId, objects);

        mItems = objects;
        this.context = context;
        mCurIndex = curIndex;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ApparelBottomItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled views are reused, so the check visibility and the click listener are set again
        // for every position below.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.apparel_botom_page_list, null);
        }

        TextView textView = v.findViewById(R.id.bottomPageText);
        ImageView imageView = v.findViewById(R.id.bottomPageImage);
        ImageView checkView = v.findViewById(R.id.bottomPageCheck);

        if(position != mCurIndex){
            checkView.setVisibility(View.INVISIBLE);
        }else{
            checkView.setVisibility(View.VISIBLE);
        }

        textView.setText(mItems.get(position).getText());
        // getImage_id is used as a file name appended to the background directory path.
        // createFromPath returns null when the file cannot be decoded, which leaves the image
        // empty.
        imageView.setImageDrawable(Drawable.createFromPath(GlobalConst.LOCAL_APPAREL_BACKGROUND_DIR+mItems.get(position).getImage_id()));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.d("Tapped item", "!!!");
                ((ApparelEditActivity)context).changePageNumber(position);
                // Updating the index before notifyDataSetChanged makes the rebind move the check
                // mark to the tapped cell.
                mCurIndex = position;
                notifyDataSetChanged();
            }
        });

        return v;
    }

    public class Holder {
        TextView tv;
        ImageView img;
        ImageView imgCheck;
    }
}
