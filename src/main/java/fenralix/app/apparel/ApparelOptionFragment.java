/*
 * Shows a bottom sheet for choosing the size options of one apparel product. The constructor
 * stores the context, the product and a selected index. onCreateView fills the title and color
 * labels from the product, builds one option item per size entry and hands them, with that index,
 * to ApparelOptionAdapter in a grid. setupDialog keeps the sheet open by forcing it back to
 * expanded whenever a drag starts, and the OK button asks the hosting ApparelEditActivity to close
 * it.
 */
package fenralix.app.apparel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import fenralix.app.R;

public class ApparelOptionFragment extends BottomSheetDialogFragment {
    Context mContext;
    ApparelProductInfo mCurApparel;
    int mCurIndex = 0;
    /**
     * The values are kept only in fields; onCreateView reads mCurApparel and passes mCurIndex on
     * to the adapter.
     */
    public ApparelOptionFragment(Context context, ApparelProductInfo apparel, int index) {
        mContext = context;
        mCurApparel = apparel;
        mCurIndex = index;
    }

    /**
     * Returns a separate fragment built from the given values and leaves this instance's fields
     * unchanged.
     */
    public ApparelOptionFragment newInstance(final Context context, final ApparelProductInfo apparel, final int index){
        return new ApparelOptionFragment(context, apparel, index );
    }

    @Override
    public void setupDialog(Dialog dialog, int style){
        BottomSheetDialog dig = (BottomSheetDialog)dialog;
        dig.setContentView(R.layout.apparel_option_count);
        Field behaviorField;
        try {
            // BottomSheetDialog keeps its behavior in a declared field named behavior, which is
            // read here by reflection. If the field is absent or not readable, the exception is
            // printed and the sheet keeps its default drag handling.
            behaviorField = dig.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);

            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dig);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                       @Override
                       public void onStateChanged(@NonNull View bottomSheet, int newState) {
                           // Every drag start is turned back into STATE_EXPANDED, so the user
                           // cannot pull the sheet down to collapse or hide it.
                           if(newState == BottomSheetBehavior.STATE_DRAGGING){
                               behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                           }
                       }

                       @Override
                       public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                       }
                   });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.apparel_option_count, container, false);
        ImageView imgBrand = v.findViewById(R.id.imgBrand);
        ImageView imgColor = v.findViewById(R.id.imgColor);
        TextView txtTitle = v.findViewById(R.id.txtTitle);
        txtTitle.setText(mCurApparel.apparelInfo.product_name);
        TextView txtColor = v.findViewById(R.id.txtColor);
        txtColor.setText( mCurApparel.apparelInfo.color_name);
        GridView gridView = v.findViewById(R.id.gridView);
        Button btnOk = v.findViewById(R.id.btnOk);
        // The context given to the constructor must be an ApparelEditActivity, or this cast throws
        // when OK is tapped.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ApparelEditActivity)mContext).closeOptionMenu() ;
            }
        });

        ArrayList<String> backImage = new ArrayList<>();
        for(ApparelInfo.ApparelSizeInfo sizeInfo : mCurApparel.apparelInfo.sizeInfos){
            if(sizeInfo.sizeCode.equals(mCurApparel.apparelInfo.book_size)){
                for( int k = 0; k < sizeInfo.back_image.size(); k++){
                    backImage.add(sizeInfo.back_image.get(k));
                }
            }
        }

        String option_name = mCurApparel.apparelInfo.goods_option_name;
        String [] optionList = option_name.split("\\|");
        ArrayList<ApparelOptionItem> apparelOptionItems = new ArrayList<>();
        // Creates one item per size entry, in list order, each with the product's discount price
        // as both prices and a count of 1. With sizes S and M and discount_price "15000", the grid
        // gets two items of 15000/15000. A non-numeric price makes Integer.parseInt throw
        // NumberFormatException before the view is returned.
        for( int c = 0; c < mCurApparel.apparelInfo.sizeInfos.size(); c++){
            ApparelInfo.ApparelSizeInfo sizeInfo = mCurApparel.apparelInfo.sizeInfos.get(c);
            apparelOptionItems.add(new ApparelOptionItem(sizeInfo.sizeCode,(int)Integer.parseInt(mCurApparel.apparelInfo.discount_price),(int)Integer.parseInt(mCurApparel.apparelInfo.discount_price),1));
        }
        gridView.setAdapter(new ApparelOptionAdapter(mContext, R.layout.apparel_botom_page_list, apparelOptionItems, mCurIndex));
        return v;
    }
}
