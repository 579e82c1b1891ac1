/*
 * Shows the available fonts as preview images with radio buttons and lets the user pick one.
 * onCreate builds one row per FontInfo and tags the radio and the image with the font id. It
 * preselects the font whose id matches the one passed in. clickRadio then leaves only buttons with
 * the chosen id checked and points mCurSelFont at that font. Previews come from bundled assets or
 * from the server through Picasso, both scaled to the same height. mCurSelFont changes on every
 * tap, so only mIsDirty, set by confirm, tells the caller to apply it.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.InputStream;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.FontInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class SelFontDialog extends Dialog {

    Context mContext = null;

    public boolean mIsDirty = false;
    /**
     * Stays null when no font id matches the id passed in and the user taps nothing.
     */
    public FontInfo mCurSelFont = null;
    ArrayList<FontInfo> mFontInfos = null;
    int mSelId = 0;

    ArrayList<RadioButton> radioList = new ArrayList<>();

    public SelFontDialog(Context context, ArrayList<FontInfo> fontInfos, int nSelid) {
        super(context);
        mContext = context;

        mFontInfos = fontInfos;
        mSelId = nSelid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dlg_sel_font);

        View wrapBtnDecide = findViewById(R.id.btnConfirm);
        View wrapBtnCancel = findViewById(R.id.btnCancel);
        wrapBtnDecide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDirty = true;
                dismiss();
            }
        });

        wrapBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RadioGroup wrapFontList = (RadioGroup) findViewById(R.id.radioGroup);

        // Each radio button sits inside its own inflated row, not directly in the RadioGroup. The
        // group therefore does not uncheck the others, so clickRadio does it by hand through
        // radioList.
        for (FontInfo info : mFontInfos) {
            View wrapItem = inflater.inflate(R.layout.dlg_sel_font_item, null);
            RadioButton radioFont = wrapItem.findViewById(R.id.radioFont);
            ImageView imgFont = wrapItem.findViewById(R.id.imgFont);
            // The id travels in the tag, and the listeners recover it with a cast.
            radioFont.setTag(info.id);
            imgFont.setTag(info.id);
            radioFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nSelId = (int)v.getTag();
                    clickRadio(nSelId);
                }
            });
            imgFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nSelId = (int)v.getTag();
                    clickRadio(nSelId);
                }
            });

            radioList.add(radioFont);

            // If ids are duplicated, the last matching font becomes mCurSelFont and every matching
            // button starts checked.
            if (info.id == mSelId) {
                mCurSelFont = info;
                radioFont.setChecked(true);
            }

            // Any failure to open or scale a preview is swallowed and leaves the row's image
            // empty. The row is still added below.
            try {
                if (info.islocal == 1) {
                    String fileName = String.format("font/%s.png", info.path);
                    InputStream ims = mContext.getAssets().open(fileName);
                    BitmapDrawable fontBit = new BitmapDrawable(ims);
                    ims.close();
                    Bitmap orgBitmap = fontBit.getBitmap();
                    int orgwidth = orgBitmap.getWidth();
                    int orgheight = orgBitmap.getHeight();
                    int toheight = GlobalFunction.dip2px(mContext, 25);
                    // Keeps the aspect ratio at the target height. If dip2px returns 75, a 400x100
                    // image becomes 300x75. The float cast matters: integer division would give
                    // 75/100 = 0 and so a zero width.
                    int towidth = (int) ((float) toheight / orgheight * orgwidth);
                    Log.e("Resize font image", "towidth = " + towidth + ", toheight = " + toheight + ", orgwidth=" + orgwidth + ", orgheight=" + orgheight);

                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(orgBitmap, towidth, toheight, false);
                    imgFont.setImageBitmap(resizeBitmap);

                    // createScaledBitmap can return the same bitmap when no resize is needed. The
                    // original is recycled only when a new bitmap was made, so the one being shown
                    // is never recycled.
                    if (resizeBitmap != orgBitmap)
                        orgBitmap.recycle();
                } else {
                    String fileName = String.format(Utils.getServer(mContext) + "/download/font/image/%s.png", info.path);
                    Picasso.get()
                            .load(fileName)
                            .transform(transformation)
                            .into(imgFont);
                }
            } catch (Exception e) {

            }

            wrapFontList.addView(wrapItem);
        }
    }

    private void clickRadio(int nSelId) {
        for (RadioButton radioBtn : radioList) {
            int id = (int) radioBtn.getTag();
            if (id == nSelId) {
                radioBtn.setChecked(true);
            } else {
                radioBtn.setChecked(false);
            }
        }

        // Stops at the first match, so with duplicate ids the earliest font in the list wins here.
        for (FontInfo info : mFontInfos) {
            if (info.id == nSelId) {
                mCurSelFont = info;
                break;
            }
        }
    }

    /**
     * Picasso applies this to server previews, so they get the same target height and ratio as the
     * asset path in onCreate.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            int towidth;
            int toheight = GlobalFunction.dip2px(mContext, 25);

            float ratio = (float)toheight / (float)source.getHeight();
            towidth = (int)((float)source.getWidth() * ratio);

            Bitmap result = Bitmap.createScaledBitmap(source, towidth, toheight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override public String key() {
            // Picasso uses this key when caching transformed results. Because it is constant, it
            // does not vary with the target height.
            return "transformation" + " desiredWidth";
        }
    };
}
