/*
 * Lets the user pick sticker designs for a product, filling mCurSticker.m_DesignList until it
 * holds exactly m_nPageCnt entries, then hands the sticker to StickerDesignUpdateActivity.
 * onCreate starts TaskDesignListLoad, which loads designs, categories and page sets in the
 * background. Its onPostExecute calls initCategoryList to build the category tabs and fill
 * mDesignList, which DesignAdapter shows as a grid. The image, minus and plus listeners in each
 * grid cell edit the shared selection list, keep mSelectPageCount equal to its size and rewrite
 * the title counter. A design may be picked more than once, so per-design counts come from
 * matching book_content in the selection list.
 */
package fenralix.app.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.PageSetInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerDesignSelectActivity extends BaseActivity implements View.OnClickListener{
    TextView txtTitle;
    GridView layoutGrid;
    /**
     * Holds the running selection and the required count; it is the object passed on to
     * StickerDesignUpdateActivity, both as an intent extra and through that class's static field.
     */
    StickerProductInfo mCurSticker;
    /**
     * Product code from the launching intent; it picks the preview folder, whether cell borders
     * and the information button show, and it is passed to the server loader.
     */
    int m_nProduct;
    DesignAdapter designAdapter;
    /**
     * Number of designs picked, counting repeats; the handlers keep it equal to
     * mCurSticker.m_DesignList.size() and compare it with m_nPageCnt.
     */
    private int mSelectPageCount = 0;
    /**
     * Code of the highlighted category tab; it stays empty until initCategoryList picks the first
     * category, and the code "all" shows every design.
     */
    private String mSelectedCategory = "";

    /**
     * Full design list as loaded; selection handlers look designs up here by book_content, so the
     * selection list holds these objects rather than the grid's copies.
     */
    ArrayList<DesignInfo> mAllDesignList = new ArrayList<>();
    /**
     * Copies of the designs in the current category; DesignAdapter holds this same list object, so
     * it is cleared and refilled in place and never reassigned.
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<>();
    ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<>();
    /**
     * Page sets from the server; only the first entry is read, for the required design count.
     */
    ArrayList<PageSetInfo> mListPageSet = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_design_main);
        mCurSticker = null;
        // Defaults to product 1 when the extra is missing.
        m_nProduct = getIntent().getIntExtra("Product", 1);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layoutGrid = (GridView)findViewById(R.id.layoutGrid);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        // Product 7 gets the information page instead of a Next button; onPostExecute later sets
        // Next visibility again from the page count, so that later call decides its final state.
        if(m_nProduct == 7) {
            findViewById(R.id.btnInformation).setVisibility(View.VISIBLE);
            findViewById(R.id.btnNext).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnInformation).setVisibility(View.GONE);
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        }

        // The sticker must exist before the task starts, because doInBackground writes m_nPageCnt
        // into it.
        mCurSticker = new StickerProductInfo();
        mCurSticker.m_nProductType = m_nProduct;
        // The adapter is attached while mDesignList is still empty; onPostExecute fills it and
        // calls notifyDataSetChanged.
        designAdapter = new DesignAdapter();
        layoutGrid.setAdapter(designAdapter);
        new TaskDesignListLoad().execute();
    }
    // Scales each preview to half the screen width, keeping its aspect ratio.
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Target width is half of the screen width left after subtracting 20 dp, and height
            // keeps the source ratio. For example, on a 1080-pixel screen where 20 dp is 60
            // pixels, the width is 510, and a 400 by 600 source becomes 510 by 765.
            Point sizePoint = new Point(); getWindowManager().getDefaultDisplay().getSize(sizePoint); int targetWidth = (int)((sizePoint.x - GlobalFunction.dip2px(StickerDesignSelectActivity.this, (float)20))/2.0F); int targetHeight = (int) ((float)targetWidth/source.getWidth()*source.getHeight());
            // Picasso expects a transformation that returns a new bitmap to recycle the source;
            // the identity check matters because createScaledBitmap can return the source itself,
            // which must not be recycled.
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false); if (result != source) { source.recycle(); }
            return result;
        }
        @Override
        public String key() {
            // The key includes the display width the computed width comes from, so Picasso's
            // cache keeps each screen width's results apart.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInformation:
                if(m_nProduct == 7) {
                    Intent i = new Intent(this,WebViewActivity.class);
                    i.putExtra("TITLE", "상품안내");
                    i.putExtra("URL", Utils.getServer(this)+"/service/menu/main/detail/detail_sticker_tattoo.asp");
                    startActivity(i);
                }
                break;
            case  R.id.btnNext:
                // Next works only with exactly m_nPageCnt picks, counting repeats; with any other
                // count a toast names the required total.
                if(mSelectPageCount != mCurSticker.m_nPageCnt) {
                    Toast.makeText(this, "디자인을 총 " + mCurSticker.m_nPageCnt + "매 선택해 주세요.", Toast.LENGTH_LONG).show();
                } else {
                    // Each selected entry, repeats included, adds its book_content in selection
                    // order, so a design picked three times appears three times.
                    for(int i = 0; i<mCurSticker.m_DesignList.size(); i++) {
                        mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(i).book_content);
                    }
                    Intent i = new Intent(this, StickerDesignUpdateActivity.class);

                    i.putExtra("Sticker",mCurSticker);
                    // The target activity also receives the sticker through its static field.
                    StickerDesignUpdateActivity.mCurSticker = mCurSticker;
                    startActivity(i);
                    // The shared PhotoImageContents.selectedThumbIds list is cleared as this
                    // screen closes, here and on the single-design path.
                    finish();
                    PhotoImageContents.selectedThumbIds.clear();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        // Passing zero for both animations closes the screen with no transition.
        overridePendingTransition(0,0);
    }

    /**
     * Grid adapter over designList, which aliases mDesignList; each cell's listeners reach the
     * cell view through a tag, so they can update it without a rebind.
     */
    private class DesignAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public ArrayList<DesignInfo> designList = new ArrayList<>();

        public DesignAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Stores the same list object, not a copy, so later changes to mDesignList show up
            // here.
            designList = mDesignList;
        }

        @Override
        public int getCount() {
            // An adapter left holding an empty list picks up mDesignList again before reporting
            // its size.
            if(designList.size() == 0)
                designList = mDesignList;
            return designList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not returned; getView reads designList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Cells are reused when the grid passes a convertView, so every visibility and text
            // below is set on each call, not only for new cells.
            if(convertView == null) {
                view = mInflater.inflate(R.layout.sticker_design_item, layoutGrid, false);
            } else {
                view = convertView;
            }

            // The preview URL uses the first config item's thumb, so each design needs at least
            // one item.
            DesignInfo designInfo = designList.get(position);
            ((TextView)view.findViewById(R.id.txtTitle)).setText(designInfo.name);

            String thumb = "";
            // Products 5 and 8 share one preview folder, and 6 and 7 each have their own; any
            // other code uses the default folder and hides the border.
            if(m_nProduct == 5) {
                thumb = Utils.getServer(StickerDesignSelectActivity.this) + "/download/"+ "custom_sticker_s1/preview/"+designInfo.items.get(0).thumb;
                view.findViewById(R.id.layoutBorder).setVisibility(View.VISIBLE);
            }
            else if(m_nProduct == 6) {
                thumb = Utils.getServer(StickerDesignSelectActivity.this) + "/download/"+ "sticker_s2/preview/"+designInfo.items.get(0).thumb;
                view.findViewById(R.id.layoutBorder).setVisibility(View.VISIBLE);
            }
            else if(m_nProduct == 7) {
                thumb = Utils.getServer(StickerDesignSelectActivity.this) + "/download/"+ "tattoo_sticker_s1/preview/"+designInfo.items.get(0).thumb;
                view.findViewById(R.id.layoutBorder).setVisibility(View.VISIBLE);
            }
            else if(m_nProduct == 8) {
                thumb = Utils.getServer(StickerDesignSelectActivity.this) + "/download/"+ "custom_sticker_s1/preview/"+designInfo.items.get(0).thumb;
                view.findViewById(R.id.layoutBorder).setVisibility(View.VISIBLE);
            }
            else {
                thumb = Utils.getServer(StickerDesignSelectActivity.this) + "/download/"+ "sticker_s1/preview/"+designInfo.items.get(0).thumb;
                view.findViewById(R.id.layoutBorder).setVisibility(View.GONE);
            }

            // Picasso loads the preview asynchronously and scales it with the shared
            // transformation.
            Picasso.get().load(thumb).transform(transformation).into(((ImageView)view.findViewById(R.id.img_design)));

            // Counts how many times this design is in the selection, since repeats are allowed;
            // for example, a design added once and then plus-tapped twice shows 3.
            int count = 0;
            for(int i=0; i<mCurSticker.m_DesignList.size(); i++) {
                if(mCurSticker.m_DesignList.get(i).book_content.equals(designInfo.book_content)) {
                    count++;
                }
            }

            ((TextView)view.findViewById(R.id.txtCount)).setText(String.valueOf("" + count));
            // The selection overlay and plus/minus controls show only for designs picked at least
            // once.
            if(count > 0) {
                view.findViewById(R.id.layoutSelect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutControl).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.layoutSelect).setVisibility(View.GONE);
                view.findViewById(R.id.layoutControl).setVisibility(View.GONE);
            }

            ImageView img = (ImageView)view.findViewById(R.id.img_design);
            // The plain tag carries book_content and the KEY_PARAM_1 tag carries the cell, so the
            // listener finds both from the clicked view alone; both are set again on each bind, so
            // they follow the cell's current position.
            img.setTag(designInfo.book_content);
            img.setTag(R.string.KEY_PARAM_1, view);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String book_content = (String)view.getTag();
                    View v = (View)view.getTag(R.string.KEY_PARAM_1);
                    DesignInfo design = null;
                    // Looks the design up in the full list; if several share a book_content, the
                    // last match is used.
                    for(int j = 0; j<mAllDesignList.size(); j++) {
                        if(mAllDesignList.get(j).book_content.equals(book_content)) {
                            design = mAllDesignList.get(j);
                        }
                    }

                    int count = 0;
                    for(int i=0; i<mCurSticker.m_DesignList.size(); i++) {
                        if(mCurSticker.m_DesignList.get(i).book_content.equals(book_content)) {
                            count++;
                        }
                    }

                    // Tapping an unpicked design adds it once, unless the total is already
                    // reached; tapping a picked design removes every copy of it.
                    if(count <= 0) {
                        if(mSelectPageCount == mCurSticker.m_nPageCnt)
                            Toast.makeText(StickerDesignSelectActivity.this, "총"+mCurSticker.m_nPageCnt+"매까지만 선택가능합니다.", Toast.LENGTH_LONG).show();
                        else {
                            mCurSticker.m_DesignList.add(design);
                            mSelectPageCount = mCurSticker.m_DesignList.size();
                            // With a one-design product the first pick moves straight on to
                            // StickerDesignUpdateActivity, passing the sticker only through the
                            // static field, with no intent extra.
                            if(mCurSticker.m_nPageCnt==1 && mSelectPageCount == 1) {
                                for (int i = 0; i < mCurSticker.m_DesignList.size(); i++) {
                                    mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(i).book_content);
                                }
                                Intent i = new Intent(StickerDesignSelectActivity.this, StickerDesignUpdateActivity.class);

                                StickerDesignUpdateActivity.mCurSticker = mCurSticker;
                                startActivity(i);
                                StickerDesignSelectActivity.this.finish();
                                PhotoImageContents.selectedThumbIds.clear();
                            } else {
                                // The cell shows 1 because this branch runs only when the design
                                // had no copies.
                                v.findViewById(R.id.layoutSelect).setVisibility(View.VISIBLE);
                                v.findViewById(R.id.layoutControl).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.txtCount)).setText("1");
                            }
                        }
                    } else {
                        // delete
                        for(int i=0; i<count; i++) {
                            // remove(Object) drops one matching element per call, so calling it
                            // count times removes each copy; the entries come from mAllDesignList,
                            // the same list design was taken from. Example: a design held three
                            // times out of a total of three leaves a total of 0 after one tap.
                            mCurSticker.m_DesignList.remove(design);
                        }
                        mSelectPageCount = mCurSticker.m_DesignList.size();
                        v.findViewById(R.id.layoutSelect).setVisibility(View.GONE);
                        v.findViewById(R.id.layoutControl).setVisibility(View.GONE);
                        ((TextView)v.findViewById(R.id.txtCount)).setText("0");
                    }
                    String strTitle = "디자인선택";
                    // Single-design products show a plain title; otherwise the title shows
                    // picked/total with the picked number in red, for example 2/3 when two of
                    // three are chosen.
                    if(mCurSticker.m_nPageCnt == 1)
                        strTitle = "디자인선택";
                    else
                        strTitle = "디자인선택(<font color='#ff0000'>"+mSelectPageCount+"</font><font color='#000000'>/"+mCurSticker.m_nPageCnt+")";
                    txtTitle.setText(Html.fromHtml(strTitle));
                }
            });
            // The title is rewritten on every bind as well, so it matches mSelectPageCount after
            // data changes.
            String strTitle = "디자인선택";
            if(mCurSticker.m_nPageCnt == 1)
                strTitle = "디자인선택";
            else
                strTitle = "디자인선택(<font color='#ff0000'>"+mSelectPageCount+"</font><font color='#000000'>/"+mCurSticker.m_nPageCnt+")";
            txtTitle.setText(Html.fromHtml(strTitle));

            ImageButton btnMinus = (ImageButton)view.findViewById(R.id.btnMinus);
            btnMinus.setTag(designInfo.book_content);
            btnMinus.setTag(R.string.KEY_PARAM_1, view);
            btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There is nothing to remove when no designs are picked.
                    if(mSelectPageCount == 0)
                        return;

                    String book_content = (String)view.getTag();

                    // Finds the last copy of this design and removes only that one, so each tap
                    // lowers its count by one.
                    int lastIndex = -1;
                    int count = 0;
                    for(int i=0; i<mCurSticker.m_DesignList.size(); i++) {
                        if(mCurSticker.m_DesignList.get(i).book_content.equals(book_content)) {
                            count++;
                            lastIndex = i;
                        }
                    }
                    if(lastIndex>=0)
                        mCurSticker.m_DesignList.remove(lastIndex);

                    // When the design had no copies, nothing was removed and the cell is left as
                    // it is.
                    if(count <= 0)
                        return;

                    count--;

                    // Recomputed from the list so it stays equal to the list size.
                    mSelectPageCount = mCurSticker.m_DesignList.size();

                    View v = (View)view.getTag(R.string.KEY_PARAM_1);
                    ((TextView)v.findViewById(R.id.txtCount)).setText(String.valueOf("" + count));
                    if(count > 0) {
                        v.findViewById(R.id.layoutSelect).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.layoutControl).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.layoutSelect).setVisibility(View.GONE);
                        v.findViewById(R.id.layoutControl).setVisibility(View.GONE);
                    }

                    String strTitle = "디자인선택";
                    if(mCurSticker.m_nPageCnt == 1)
                        strTitle = "디자인선택";
                    else
                        strTitle = "디자인선택(<font color='#ff0000'>"+mSelectPageCount+"</font><font color='#000000'>/"+mCurSticker.m_nPageCnt+")";
                    txtTitle.setText(Html.fromHtml(strTitle));
                }
            });

            ImageButton btnPlus = (ImageButton)view.findViewById(R.id.btnPlus);
            btnPlus.setTag(designInfo.book_content);
            btnPlus.setTag(R.string.KEY_PARAM_1, view);
            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plus is refused once the total is reached, as the image tap is.
                    if(mSelectPageCount == mCurSticker.m_nPageCnt) {
                        Toast.makeText(StickerDesignSelectActivity.this, "총"+mCurSticker.m_nPageCnt+"매까지만 선택가능합니다.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String book_content = (String)view.getTag();
                    DesignInfo design = null;
                    for(int j=0; j<mAllDesignList.size(); j++) {
                        if(mAllDesignList.get(j).book_content.equals(book_content)) {
                            design = mAllDesignList.get(j);
                        }
                    }
                    int count = 0;
                    for(int i=0; i<mCurSticker.m_DesignList.size(); i++) {
                        if(mCurSticker.m_DesignList.get(i).book_content.equals(book_content)) {
                            count++;
                        }
                    }

                    // Adds another reference to the same design object; repeats like this are what
                    // make a count go above 1.
                    mCurSticker.m_DesignList.add(design);

                    count++;
                    // Incremented rather than recomputed; it still matches the list size because
                    // exactly one entry was added.
                    mSelectPageCount++;

                    View v = (View)view.getTag(R.string.KEY_PARAM_1);
                    ((TextView)v.findViewById(R.id.txtCount)).setText(String.valueOf("" + count));
                    if(count > 0) {
                        v.findViewById(R.id.layoutSelect).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.layoutSelect).setVisibility(View.GONE);
                    }

                    String strTitle = "디자인선택";
                    if(mCurSticker.m_nPageCnt == 1)
                        strTitle = "디자인선택";
                    else
                        strTitle = "디자인선택(<font color='#ff0000'>"+mSelectPageCount+"</font><font color='#000000'>/"+mCurSticker.m_nPageCnt+")";
                    txtTitle.setText(Html.fromHtml(strTitle));
                }
            });
            return view;
        }
    }

    /**
     * Builds the category tabs and refills mDesignList for the selected category. When no
     * categories came back, it hides the tab strip and copies every design instead. Each copy gets
     * new DesignInfo and ConfigItemInfo objects with the fields copied across, so the grid's list
     * never holds the loaded objects themselves.
     */
    private void initCategoryList() {
        if(mCategoryList.size() == 0) {
            findViewById(R.id.layoutCategory).setVisibility(View.GONE);

            for(int i=0; i<mAllDesignList.size(); i++) {
                DesignInfo info = new DesignInfo();
                info.book_type = mAllDesignList.get(i).book_type;
                info.book_size = mAllDesignList.get(i).book_size;
                info.version = mAllDesignList.get(i).version;
                info.size = mAllDesignList.get(i).size;
                info.name = mAllDesignList.get(i).name;
                info.book_content = mAllDesignList.get(i).book_content;
                info.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
                info.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                info.need_img = mAllDesignList.get(i).need_img;
                info.category_code = mAllDesignList.get(i).category_code;

                for(int j=0; j<mAllDesignList.get(i).items.size(); j++) {
                    DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
                    item.type = mAllDesignList.get(i).items.get(j).type;
                    item.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                    item.thumb = mAllDesignList.get(i).items.get(j).thumb;
                    info.items.add(item);
                }
                // This branch is reached only from onPostExecute, since without categories no tabs
                // exist to click; it appends to mDesignList without clearing it.
                mDesignList.add(info);
            }


        } else {
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout categoryList = (LinearLayout) findViewById(R.id.layoutCategoryList);
                // Tabs are rebuilt from scratch on each call, including after a tab tap, so the
                // highlight follows mSelectedCategory.
                categoryList.removeAllViews();
                for (int i = 0; i < mCategoryList.size(); i++) {
                    // On the first build the first category becomes the selection.
                    if (i == 0 && mSelectedCategory.isEmpty())
                        mSelectedCategory = mCategoryList.get(i).code;

                    View item = inflater.inflate(R.layout.item_category, categoryList, false);
                    if (item == null)
                        continue;
                    ((TextView) item.findViewById(R.id.txtCategory)).setText(mCategoryList.get(i).name);
                    // The selected tab is bold orange with an underline; the others are normal
                    // dark grey with no underline.
                    if (mSelectedCategory.equals(mCategoryList.get(i).code)) {
                        ((TextView) item.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.BOLD);
                        ((TextView) item.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#FF5014"));
                        item.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) item.findViewById(R.id.txtCategory)).setTypeface(null, Typeface.NORMAL);
                        ((TextView) item.findViewById(R.id.txtCategory)).setTextColor(Color.parseColor("#313431"));
                        item.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
                    }
                    item.findViewById(R.id.txtCategory).setTag(mCategoryList.get(i).code);
                    item.findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tab's code is kept in its tag; the rebuild restyles the tabs and
                            // refills mDesignList before the grid is told to redraw.
                            mSelectedCategory = (String) view.getTag();
                            initCategoryList();
                            designAdapter.designList = mDesignList;
                            designAdapter.notifyDataSetChanged();
                        }
                    });

                    categoryList.addView(item);
                }

                // Cleared and refilled in place so the adapter's alias sees the new contents.
                mDesignList.clear();
                // The code "all" shows every design; any other code keeps only designs whose
                // category_code equals it.
                if (mSelectedCategory.equals("all")) {
                    for (int i = 0; i < mAllDesignList.size(); i++) {
                        DesignInfo info = new DesignInfo();
                        info.book_type = mAllDesignList.get(i).book_type;
                        info.book_size = mAllDesignList.get(i).book_size;
                        info.version = mAllDesignList.get(i).version;
                        info.size = mAllDesignList.get(i).size;
                        info.name = mAllDesignList.get(i).name;
                        info.book_content = mAllDesignList.get(i).book_content;
                        info.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
                        info.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                        info.need_img = mAllDesignList.get(i).need_img;
                        info.category_code = mAllDesignList.get(i).category_code;

                        for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                            DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
                            item.type = mAllDesignList.get(i).items.get(j).type;
                            item.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                            item.thumb = mAllDesignList.get(i).items.get(j).thumb;
                            info.items.add(item);
                        }
                        mDesignList.add(info);
                    }
                } else {
                    for (int i = 0; i < mAllDesignList.size(); i++) {
                        if (mAllDesignList.get(i).category_code.equals(mSelectedCategory)) {
                            DesignInfo info = new DesignInfo();
                            info.book_type = mAllDesignList.get(i).book_type;
                            info.book_size = mAllDesignList.get(i).book_size;
                            info.version = mAllDesignList.get(i).version;
                            info.size = mAllDesignList.get(i).size;
                            info.name = mAllDesignList.get(i).name;
                            info.book_content = mAllDesignList.get(i).book_content;
                            info.m_strOriginPrice = mAllDesignList.get(i).m_strOriginPrice;
                            info.m_strSalePrice = mAllDesignList.get(i).m_strSalePrice;
                            info.need_img = mAllDesignList.get(i).need_img;
                            info.category_code = mAllDesignList.get(i).category_code;

                            for (int j = 0; j < mAllDesignList.get(i).items.size(); j++) {
                                DesignInfo.ConfigItemInfo item = new DesignInfo.ConfigItemInfo();
                                item.type = mAllDesignList.get(i).items.get(j).type;
                                item.layout_xml = mAllDesignList.get(i).items.get(j).layout_xml;
                                item.thumb = mAllDesignList.get(i).items.get(j).thumb;
                                info.items.add(item);
                            }
                            mDesignList.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and dropped, so the tabs and mDesignList may be left
                // partly built.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the server data off the UI thread behind a loading dialog, then fills the screen.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        protected void onPreExecute() {
            loadingDlg = new LoadingDialog(StickerDesignSelectActivity.this);
            // The user cannot dismiss the dialog while loading.
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Building StickerServerXML yields the loaded lists; they replace the activity's lists
            // by reference, while mDesignList keeps its identity for the adapter.
            StickerServerXML notice = new StickerServerXML(m_nProduct, StickerDesignSelectActivity.this);
            mAllDesignList = notice.mDesignList;
            mCategoryList = notice.mDesignCategoryInfos;
            mListPageSet = notice.mListPageSet;
            // The first page set's product_count is the exact number of designs the user must
            // pick. It is set only when the server data holds at least one page set.
            if (mListPageSet != null && mListPageSet.size() > 0)
                mCurSticker.m_nPageCnt = mListPageSet.get(0).product_count;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task returns before dismissing the dialog or touching any views.
            if (isCancelled()) {
                return;
            }
            loadingDlg.dismiss();
            // A null or empty design list counts as a network failure: a toast is shown and the
            // grid stays empty.
            if (!checkResources()) {
                Toast.makeText(StickerDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
            StickerDesignSelectActivity.this.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // A one-design product has no Next button, since its first pick moves on by
                    // itself.
                    if (mCurSticker.m_nPageCnt == 1)
                        findViewById(R.id.btnNext).setVisibility(View.GONE);
                    else
                        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);

                    initCategoryList();
                    designAdapter.notifyDataSetChanged();
                }

            });
        }

        public Boolean checkResources() {
            // Returns false only for a null or empty design list; categories and page sets are not
            // checked.
            if(mAllDesignList == null || mAllDesignList.size() == 0)
                return false;
            return true;
        }
    }
}
