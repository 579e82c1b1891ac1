/*
 * Bottom sheet that lets the user pick one of the current apparel's back-side pages for the
 * selected size. It collects the back_image entries of the size whose sizeCode equals book_size,
 * labels each with a part of goods_option_name split on the bar character, and shows them through
 * BottomPageAdapter. The OK button asks ApparelEditActivity to close the menu, so the context
 * passed in must be that activity.
 */
package fenralix.app.apparel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import fenralix.app.R;

public class BottomPageFragment extends BottomSheetDialogFragment {

    Context mContext;
    ApparelProductInfo mCurApparel;
    int mCurIndex = 0;

    public BottomPageFragment(Context context, ApparelProductInfo apparel , int currentIndex) {
        mContext = context;
        mCurApparel = apparel;
        mCurIndex = currentIndex;
    }

    public BottomPageFragment newInstance(Context context, ApparelProductInfo info , int currentIndex) {
        return new BottomPageFragment(context,info,currentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.chooser_bottom_page_sheet, container, false);

        final GridView gridView = view.findViewById(R.id.gridBottomPageView);
        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ApparelEditActivity)mContext).closeBottomPageMenu();
            }
        });

        ArrayList<String> curSide = new ArrayList<>();
        // If several size entries match, their images are appended in order. If none match, the
        // grid is empty.
        for(ApparelInfo.ApparelSizeInfo sizeInfo : mCurApparel.apparelInfo.sizeInfos){
            if(sizeInfo.sizeCode.equals(mCurApparel.apparelInfo.book_size)){
                for(int i = 0; i < sizeInfo.back_image.size(); i++){
                    curSide.add(sizeInfo.back_image.get(i));
                }
            }
        }
        // Labels are paired with images by position. For example, "Front|Back" labels the first
        // two images. pageInfo needs at least as many parts as curSide has images, or the indexing
        // below throws ArrayIndexOutOfBoundsException.
        String [] pageInfo = mCurApparel.apparelInfo.goods_option_name.split("\\|");

        ArrayList<ApparelBottomItem> items = new ArrayList<>();
        for(int i = 0 ; i < curSide.size() ; i++){
            ApparelBottomItem bottomItem = new ApparelBottomItem(curSide.get(i),pageInfo[i]);
            items.add(bottomItem);
        }

        gridView.setAdapter(new BottomPageAdapter(mContext,R.layout.apparel_botom_page_list,items,mCurIndex));

        return view;
    }

}
