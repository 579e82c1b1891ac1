/*
 * Shows the available fonts as a radio list with a preview image for each, and records the font
 * the user picks. The constructor finds the index of the font whose name equals the given name.
 * `onCreate` inflates one row per `FontInfo`, checks the preselected row, and loads each preview
 * either from bundled assets or from the server through Picasso, scaled to a fixed height. Tapping
 * a row's radio or image goes through `clickRadio`, which sets `mCurSelFont` and `mIsDirty` and
 * closes the dialog; confirm sets `mIsDirty` and cancel only closes. Callers read `mIsDirty` and
 * `mCurSelFont` after dismissal.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

/**
 * `mCurSelFont` stays null until `onCreate` runs, so read it only after the dialog has been shown.
 */
public class SelPhotoBookFontDialog extends Dialog {


    Context mContext;
    ArrayList<FontInfo> mFontInfos;


    public boolean mIsDirty = false;
    public FontInfo mCurSelFont = null;
    int mSelId = 0;
    String curName = "";

    ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();

    /**
     * `name` must not be null, because `equals` is called on it. The loop does not break, so with
     * duplicate names the last match wins. If nothing matches, `mSelId` stays 0 and the first font
     * is preselected.
     */
    public SelPhotoBookFontDialog(Context context, ArrayList<FontInfo> fontInfos, String name) {
        super(context);

        this.mContext = context;
        this.mFontInfos = fontInfos;

        for (int i = 0; i < mFontInfos.size(); i++) {
            FontInfo info = mFontInfos.get(i);
            if (name.equals(info.name)) {
                mSelId = i;
            }
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_sel_photobook_font);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDirty = true;
                dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });




        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        RadioGroup groupVew = findViewById(R.id.radioGroup);


        // Each row carries its list index as a tag on both the radio and the image. That lets
        // either click report the same position.
        for (int j = 0; j < mFontInfos.size(); j++) {

            FontInfo info = mFontInfos.get(j);

            View convertView = inflater.inflate(R.layout.dlg_sel_font_item, null);


            RadioButton rdbFont = convertView.findViewById(R.id.radioFont);
            ImageView imgFont = convertView.findViewById(R.id.imgFont);

            rdbFont.setTag(j);
            imgFont.setTag(j);

            rdbFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int select = (int) view.getTag();
                    clickRadio(select);
                }
            });

            imgFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int select = (int) view.getTag();
                    clickRadio(select);
                }
            });

            // The radios sit inside inflated row views rather than directly in the `RadioGroup`,
            // so the group does not uncheck them; `radioList` lets `clickRadio` do that by hand.
            radioList.add(rdbFont);


            // Rows that have an `img_file` are matched by name, so every such row sharing the
            // preselected font's name is checked. Rows without one are matched by index only. In
            // both cases `mCurSelFont` ends as the last row matched.
            if (info.img_file != null && !info.img_file.equals("")) {
                if (info.name.equals(mFontInfos.get(mSelId).name)) {
                    mCurSelFont = info;
                    rdbFont.setChecked(true);
                }
            } else {
                if (j == mSelId) {
                    mCurSelFont = info;
                    rdbFont.setChecked(true);
                }
            }

            // Any failure while loading the preview is swallowed, so that row is still added, just
            // without an image.
            try {
                if (info.islocal == 1) {
                    // Local previews come from the assets folder as `font/<path>.png`.
                    String file = String.format("font/%s.png", info.path);

                    InputStream istr = mContext.getAssets().open(file);

                    Drawable d;
                    try {
                        d = new BitmapDrawable(istr);
                    } finally {
                        istr.close();
                    }
                    BitmapDrawable bd = (BitmapDrawable) d;

                    Bitmap bmp = bd.getBitmap();

                    int width = bmp.getWidth();
                    int height = bmp.getHeight();

                    // The height is fixed at 25dp and the width keeps the aspect ratio. For
                    // example, a 200×50 image at 3x density becomes 75px high and 75/50·200 =
                    // 300px wide.
                    int targetheight = GlobalFunction.dip2px(mContext, 25);
                    int targetwidth = (int) ((float) targetheight / (float) height * width);

                    Log.e("Resize font image", "towidth = " + targetwidth + ", toheight = " + targetheight + ", orgwidth=" + width + ", orgheight=" + height);

                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, targetwidth, targetheight, false);

                    imgFont.setImageBitmap(scaled);

                    // `createScaledBitmap` can return the same bitmap when the size is unchanged,
                    // so the source is recycled only when a new bitmap was made.
                    if (scaled != bmp) {
                        bmp.recycle();
                    }

                } else {

                    // The default URL is the server plus `/download/font/image/<path>.png`. A
                    // non-empty `img_file` replaces it and is appended directly to the server
                    // address.
                    String url = String.format(Utils.getServer(mContext) + "/download/font/image/%s.png", info.path);

                    if (info.img_file != null && !info.img_file.equals("")) {
                        url = Utils.getServer(mContext) + info.img_file;
                    }

                    Picasso.get().load(url).transform(transformation).into(imgFont);
                }
            } catch (Exception e) {
            }


            groupVew.addView(convertView);
        }


    }


    /**
     * Checks only the radio whose tag equals `sel` and unchecks every other one. It then resolves
     * `mCurSelFont` with the same name-or-index rule used in `onCreate`, stopping at the first
     * match. Picking a row commits and closes at once, without needing confirm.
     */
    private void clickRadio(int sel) {
        for (RadioButton rdb : radioList) {
            if ((int) rdb.getTag() == sel) {
                rdb.setChecked(true);
            } else {
                rdb.setChecked(false);
            }
        }

        for (int i = 0; i < mFontInfos.size(); i++) {
            FontInfo info = mFontInfos.get(i);
            if (info.img_file != null && !info.img_file.equals("")) {
                if (info.name.equals(mFontInfos.get(sel).name)) {
                    mCurSelFont = info;
                    break;
                }
            } else {
                if (i == sel) {
                    mCurSelFont = info;
                    break;
                }
            }
        }

        mIsDirty = true;
        dismiss();
    }

    /**
     * Scales remote previews to the same 25dp height as local ones, keeping the aspect ratio. The
     * result depends only on the source bitmap and the screen density.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap bmp) {


            int toLen = 25;
            int targetheight = GlobalFunction.dip2px(mContext, toLen);

            int dstWidth = (int)((float)targetheight / (float)bmp.getHeight() * (float)bmp.getWidth());
            int dstHeight = targetheight;

            Bitmap result = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, false);

            // The input is recycled only when a new bitmap was produced, as Picasso's
            // `Transformation` contract expects.
            if (result != bmp) {
                bmp.recycle();
            }

            return result;
        }

        @Override
        public String key() {
            // Picasso combines this key with the request to identify cached results, so it is a
            // fixed string.
            return "transformation" + " desiredWidth";
        }
    };
}
