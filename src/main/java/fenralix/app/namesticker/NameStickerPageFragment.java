/*
 * Shows and renders one sticker page in the edit pager. On each resume it reloads the sticker from
 * its arguments, sizes the body from the shared template, applies font and text sizes, then draws
 * the body offscreen and saves that image as the sticker's preview. The input field's highlight is
 * cleared before the capture and restored afterwards only when the sticker has no text, so the
 * highlight never ends up in the saved PNG. The hosting activity must be a
 * NameStickerEditActivity, as the casts require.
 */
package fenralix.app.namesticker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import fenralix.app.R;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class NameStickerPageFragment extends Fragment {
    private NameSticker nameSticker;
    private LinearLayout llBody;
    private LinearLayout llCuttingLine;
    private LinearLayout llInputField;
    private TextView tvName;
    private TextView tvClass;
    private int position;

    public static NameStickerPageFragment getInstance() {
        return new NameStickerPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from the page adapter; without them getArguments returns null and this
        // line throws.
        nameSticker = (NameSticker) getArguments().getSerializable("namesticker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_namesticker, container, false);

        llBody = (LinearLayout) myView.findViewById(R.id.namesticker_body);
        llCuttingLine = (LinearLayout)myView.findViewById(R.id.namesticker_cuttingline);
        llInputField = (LinearLayout)myView.findViewById(R.id.ll_inputField);
        tvName = (TextView) myView.findViewById(R.id.tv_name);
        tvClass = (TextView) myView.findViewById(R.id.tv_class);

        myView.findViewById(R.id.ll_inputField).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameStickerEditActivity nse = (NameStickerEditActivity)getActivity();
                nse.imageWrite.callOnClick();
            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume redraws the page and rewrites the preview file.
        initFragment();
    }

    private void initFragment() {
        nameSticker = (NameSticker) getArguments().getSerializable("namesticker");
        position = getArguments().getInt("position");

        String backName = GlobalConst.NAMESTICKER_BACK_DIR + nameSticker.m_strBackground;
        Drawable d = Drawable.createFromPath(backName);
        llBody.setBackgroundDrawable(d);
        llCuttingLine.setBackgroundResource(R.drawable.namesticker_cuttingline);

        // The template size is scaled by 20/9 before conversion to pixels, the same factor the
        // text sizes get below, so text keeps its proportion to the sticker; a width of 90 becomes
        // 200 dp.
        int width = GlobalFunction.dip2px(getContext(), NameStickerEditActivity.m_nameStickerTemplate.getImageWidth()*20/9f);
        int height = GlobalFunction.dip2px(getContext(), NameStickerEditActivity.m_nameStickerTemplate.getImageHeight()*20/9f);
        ViewGroup.LayoutParams params = llBody.getLayoutParams();
        params.width = width;
        params.height = height;
        llBody.setLayoutParams(params);

        // An unknown font code matches no case and leaves the current typeface.
        switch (nameSticker.m_nFont) {
            case NameSticker.FONT_NANUMGOTHIC: {
                nameSticker.m_nFont = NameSticker.FONT_NANUMGOTHIC;
                tvClass.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nanumgothic));
                tvName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nanumgothic));
            }
            break;
            case NameSticker.FONT_NANUMPEN: {
                nameSticker.m_nFont = NameSticker.FONT_NANUMPEN;
                tvClass.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nanumpen));
                tvName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nanumpen));
            }
            break;
            case NameSticker.FONT_SEOULNAMSAN: {
                nameSticker.m_nFont = NameSticker.FONT_SEOULNAMSAN;
                tvClass.setTypeface(ResourcesCompat.getFont(getContext(), R.font.seoulnamsan));
                tvName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.seoulnamsan));
            }
            break;
            case NameSticker.FONT_JEJUHALLASAN: {
                nameSticker.m_nFont = NameSticker.FONT_JEJUHALLASAN;
                tvClass.setTypeface(ResourcesCompat.getFont(getContext(), R.font.jejuhallasan));
                tvName.setTypeface(ResourcesCompat.getFont(getContext(), R.font.jejuhallasan));
            }
            break;
        }

        // Table value times 20/9, e.g. size 0, Gothic, type 0 and a 3-character name give 18 and
        // so 40 sp. The class line passes length 0 because only bClass decides its size.
        tvName.setTextSize(NameSticker.getFontSize(NameStickerEditActivity.m_nameStickerTemplate.m_nSize, nameSticker.m_nType, nameSticker.m_nFont, nameSticker.m_strName.length(), false) * 20/9f);
        tvName.setText(nameSticker.m_strName);
        if (nameSticker.m_nType == 0) {
            tvClass.setVisibility(View.GONE);
        } else {
            tvClass.setVisibility(View.VISIBLE);

            tvClass.setTextSize(NameSticker.getFontSize(NameStickerEditActivity.m_nameStickerTemplate.m_nSize, nameSticker.m_nType, nameSticker.m_nFont, 0, true) * 20/9f);
            tvClass.setText(nameSticker.m_strClass);
        }

        // Cleared before the capture so the edit-area highlight is not drawn into the preview
        // image.
        llInputField.setBackgroundResource(0);

        // Switching the cache off and on drops the bitmap from an earlier resume, so
        // buildDrawingCache renders the current content.
        llBody.setDrawingCacheEnabled(false);
        llBody.setDrawingCacheEnabled(true);
        int measuredWidth = GlobalFunction.dip2px(getContext(), NameStickerEditActivity.m_nameStickerTemplate.getImageWidth()*20/9f);
        int measuredHeight = GlobalFunction.dip2px(getContext(), NameStickerEditActivity.m_nameStickerTemplate.getImageHeight()*20/9f);
        // EXACTLY specs give the body its final size even before it has been laid out on screen,
        // so the captured bitmap has the sticker's dimensions.
        llBody.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
        llBody.layout(0, 0, llBody.getMeasuredWidth() , llBody.getMeasuredHeight());
        llBody.buildDrawingCache();

        if(llBody.getDrawingCache()!=null) {
            // Saves through the list entry, so the preview name is set on the object the template
            // holds.
            NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position).saveImage(llBody.getDrawingCache());
        }

        // Empty means type 0 with no name, or type 1 with neither name nor class; type 1 with only
        // a class counts as filled.
        if((NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position).m_nType == 0 && NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position).m_strName.equals(""))
                || ((NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position).m_strClass.equals("")
                && NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position).m_strName.equals("")
                && NameStickerEditActivity.m_nameStickerTemplate.m_listNameSticker.get(position).m_nType == 1))) {
            llInputField.setBackgroundResource(R.drawable.edit_area);
        }

        ((NameStickerEditActivity)getActivity()).notifyDataSetChanged();
        ((NameStickerEditActivity)getActivity()).changePage(false);
    }
}
