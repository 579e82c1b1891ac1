/*
 * Shows a swipeable gallery of ID-photo designs split into size categories, with a price for the
 * current design, and hands the chosen design to the image-selection screen. onCreate reads the
 * launch extras and starts getData. That task fetches categories, designs and prices off the UI
 * thread, then binds the views, fills the gallery and builds the category tabs. The fields
 * selSize, arrList, m_lstProductName and m_nCurPagePos are kept in step: selSize filters arrList,
 * the names array mirrors arrList, and the position indexes both. Tapping Next runs TaskSetInfo,
 * which builds an OutputInfo and starts OutputSelectDuplicationImageActivity.
 */
package fenralix.app.output.designid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputPageSetInfo;
import fenralix.app.output.OutputSelectDuplicationImageActivity;
import fenralix.app.photoprint.id.PhotoSettingActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class DesignIDSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Product XML passed under key_param3, read only when the activity is launched from the
     * settings flow.
     */
    private PrintProductXmlInfo xmlInfo;
    private TextView txtSel;
    /**
     * The only request code that onActivityResult acts on.
     */
    public static int REQ_CODE_SELECT_MAIN = 10;		// 메인이미지 변경
    public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;	// 이미지파일 변경
    private OneFlingGallery mGallery;
    private SampleImageAdapter mAdapter;

    public static final int TYPE_NORMAL = 0;  //유아독등본
    /**
     * Forwarded unchanged to PhotoSettingActivity as key_param2.
     */
    private int m_nSelProductType = TYPE_NORMAL;
    /**
     * Parallel to arrList and rebuilt with it in setArray. It supplies the title text, the upper
     * bound for the next-page button and the items of the picker dialog.
     */
    private String[] m_lstProductName;

    private boolean m_bFromSetting = false;
    private final int IMAGE_COUNT = 1;

    /**
     * Set from the option dialog's paper choice and copied into OutputInfo.m_nPaper.
     */
    private int m_nPaperType = 0; //0-유광(기본), 1-무광
    private int m_nBrightStatus = 0;//0-밝기낮음(기본), 1-밝기중간

    RelativeLayout layoutBorder;
    /**
     * The designs whose book_size equals selSize. The adapter holds this same list instance, so it
     * is only cleared and refilled, never reassigned; otherwise the gallery would keep showing the
     * old list.
     */
    private ArrayList<DesignInfo> arrList = new ArrayList<>();
    /**
     * Full design list from the server, filtered into arrList by setArray.
     */
    private ArrayList<DesignInfo> aryDesign = new ArrayList<>();
    private ArrayList<DesignInfo> arrShowList = new ArrayList<>();
    /**
     * Index of the shown design in arrList and m_lstProductName. It is reset to 0 whenever the
     * category changes.
     */
    private int m_nCurPagePos = 0;
    LinearLayout layoutCategory;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    int mSelDesignCategory = 0;
    /**
     * Size key linking a category to its designs: a design belongs to the category when its
     * book_size equals this string.
     */
    String selSize = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_id_select);

        //xml 받음.
        m_bFromSetting = getIntent().getBooleanExtra("key_param1", false);
        if(m_bFromSetting) {
            m_nSelProductType = getIntent().getIntExtra("key_param2", TYPE_NORMAL);
            xmlInfo = (PrintProductXmlInfo)getIntent().getSerializableExtra("key_param3");
        }
        // A missing "Size" extra becomes "", which makes getCategory fall back to the category the
        // server marks as selected.
        selSize = getIntent().getStringExtra("Size");
        if(selSize == null)
            selSize = "";

        // Views are looked up and listeners attached only in onPostExecute, so no click handler
        // exists until loading finishes.
        new getData().execute();

    }

    /**
     * Shows a non-cancellable loading dialog while categories and designs load, then binds the
     * screen.
     */
    private class getData extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(DesignIDSelectActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // getCategory must run before setArray because it may set selSize, the key that
            // setArray filters on.
            getCategory();
            aryDesign = DesignIdServerXML.getDesignIdList(DesignIDSelectActivity.this);
            setArray();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismissing a dialog whose window is no longer attached, for example after the
            // activity has gone, throws IllegalArgumentException, which is caught here.
            if(m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                }
                catch (IllegalArgumentException ex) {
                    //TODO: 이 예외에 대한 방지 방법을 구현해야 함 using flag.
                }
            }

            // initView has to run first, because it looks up txtSel, mGallery and layoutCategory,
            // which the following calls use.
            initView();
            setPrice();
            setGalleryAdapter();

            initCategory();
        }
    }

    /**
     * Rebuilds every category tab from scratch on each call, including after a tab click. Tabs
     * share the screen width evenly up to seven. For example, a 1080px screen with 4 categories
     * gives 270px tabs, and 10 categories give 1080/7 = 154px tabs.
     */
    void initCategory() {
        layoutCategory.removeAllViews();
        for(int i=0; i<mDesignCategoryInfos.size(); i++) {
            View v = new View(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.photobook_category_item, null);

            DesignCategoryInfo category = mDesignCategoryInfos.get(i);
            TextView txtCategory = (TextView) v.findViewById(R.id.txtCategory);
            txtCategory.setText(category.name);
            RelativeLayout layoutItem = (RelativeLayout) v.findViewById(R.id.layoutItem);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutItem.getLayoutParams();
            if(mDesignCategoryInfos.size() <= 7)
                lp.width = Utils.getScreenWidth(this) / mDesignCategoryInfos.size();
            else
                lp.width = Utils.getScreenWidth(this) / 7;
            layoutItem.setLayoutParams(lp);
            // The selected tab gets the dark text colour and a visible underline; the others get
            // grey text and no underline.
            if(i == mSelDesignCategory) {
                TextView txtCat = (TextView) v.findViewById(R.id.txtCategory);
                txtCat.setTypeface(null, Typeface.NORMAL);
                txtCat.setTextColor(Color.parseColor("#222450"));
                v.findViewById(R.id.layoutUnder).setVisibility(View.VISIBLE);
            }
            else {
                TextView txtCat = (TextView) v.findViewById(R.id.txtCategory);
                txtCat.setTypeface(null, Typeface.NORMAL);
                txtCat.setTextColor(Color.parseColor("#797979"));
                v.findViewById(R.id.layoutUnder).setVisibility(View.GONE);
            }
            View parent = layoutCategory;
            // The tag carries the tab index for the shared click handler.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int)view.getTag();
                    if(mSelDesignCategory == pos)
                        return;
                    mSelDesignCategory = pos;
                    DesignCategoryInfo category = mDesignCategoryInfos.get(pos);
                    for (int i=0; i<((LinearLayout) parent).getChildCount(); i++) {
                        if(pos != i) {
                            View child = ((LinearLayout) parent).getChildAt(i);
                            DesignCategoryInfo _category = mDesignCategoryInfos.get(i);
                        }
                    }
                    // The order matters here. selSize must change before setArray refilters, and
                    // the position must return to 0 before setPrice so the price matches the first
                    // design. notifyDataSetChanged then shows the new list, and selecting item 0
                    // updates the title.
                    selSize = category.size;

                    initCategory();
                    setArray();
                    m_nCurPagePos = 0;
                    setPrice();

                    mAdapter.notifyDataSetChanged();
                    setChangeGallery(0);

                }
            });
            layoutCategory.addView(v);
        }
    }

    /**
     * Runs on the background thread. With no size given, the first category flagged selected == 1
     * wins and supplies selSize; later flagged ones fail the empty check. With a size given, the
     * last category of that size wins. If nothing matches, the index stays 0 and selSize is
     * unchanged.
     */
    public void getCategory() {
        mDesignCategoryInfos = DesignIdServerXML.getCategories(DesignIDSelectActivity.this);
        for(int i=0; i<mDesignCategoryInfos.size(); i++) {
            DesignCategoryInfo category = mDesignCategoryInfos.get(i);
            if(selSize.equals("") && category.selected == 1) {
                mSelDesignCategory = i;
                selSize = category.size;
            }
            else if(selSize.equals(category.size))
                mSelDesignCategory = i;
        }
    }

    private void initView() {

        layoutBorder = (RelativeLayout)findViewById(R.id.layoutBorder);

        mGallery = (OneFlingGallery)findViewById(R.id.gallery);
        // Keeps child drawing caches while the gallery scrolls.
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        txtSel = (TextView)findViewById(R.id.txtSel);
        txtSel.setOnClickListener(this);


        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);		// [◀] 이전페이지로
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);		// [▶] 다음페이지로
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.ivPaperSetting).setOnClickListener(this);

        // Each selection, whether by swipe, button or picker, goes through here, so the title and
        // price always follow the gallery. The previous button is hidden on the first item and the
        // next button on the last; with a single design both are hidden.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setChangeProduct(position);
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if (position == 0){findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);}
                if (position == m_lstProductName.length -1){findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
    }

    /**
     * Exact string match on book_size, so a category shows no designs when the sizes differ in
     * spacing or case. An empty result leaves a zero-length name array.
     */
    private void setArray() {
        arrList.clear();
        for(int i=0; i<aryDesign.size(); i++) {
            DesignInfo design = aryDesign.get(i);
            if(selSize.equals(design.book_size))
                arrList.add(design);
        }
        m_lstProductName = new String[arrList.size()];
        for(int i=0; i<arrList.size(); i++) {
            m_lstProductName[i] = arrList.get(i).name;
        }
    }

    /**
     * The adapter is created once; later calls only notify it, which works because it shares
     * arrList.
     */
    private void setGalleryAdapter(){
        if(mAdapter == null){
            mAdapter = new SampleImageAdapter(this, arrList);
            mGallery.setAdapter(mAdapter);
        }
        else{
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setChangeGallery(int gallerypos) {
        if(mGallery!=null){
            mGallery.setSelection(gallerypos);
        }
    }

    /**
     * A position past the end of the names array falls back to 0 instead of throwing.
     */
    private void setChangeProduct(int nPos) {
        m_nCurPagePos = nPos;
        if(m_nCurPagePos >= m_lstProductName.length) m_nCurPagePos = 0;
        txtSel.setText(m_lstProductName[m_nCurPagePos]);
        setPrice();
    }

    /**
     * Formats with grouping, so 12500 becomes "12,500원". The list price is struck through. The
     * shown price is the event price when the app named by EZPHOTO_APP_NAME is installed, and the
     * discount price otherwise.
     */
    private void setPrice() {
        DecimalFormat df = new DecimalFormat("#,##0");
        PrintPriceInfo pinfo = null;
        if (arrList.size() > m_nCurPagePos) {
            // Spaces are stripped from the size before the lookup, so "3 x 4" is looked up as
            // "3x4".
            pinfo = DesignIdServerXML.getPriceInfoBySize(DesignIDSelectActivity.this, arrList.get(m_nCurPagePos).book_size.replaceAll(" ", ""));
        }
        // pinfo stays null when arrList is empty or no price matches. The method then shows a
        // toast and leaves via goBack before touching any view.
        if(pinfo == null) {
            Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }
        TextView txtOriginalPrice = (TextView) findViewById(R.id.txtOriginalPrice);
        txtOriginalPrice.setText(df.format(pinfo.getSellingPrice()) + "원");
        txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        double price = 0;
        if (GlobalFunction.appInstalledOrNot(this, GlobalConst.EZPHOTO_APP_NAME)) {
            price = pinfo.getEventPrice();
        }
        else {
            price = pinfo.getDisCountPrice();
        }
        TextView txtSellingPrice = (TextView) findViewById(R.id.txtSellingPrice);
        txtSellingPrice.setText(df.format(price) + "원");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if(resultCode != Activity.RESULT_OK)
            return;

        // Passes the current design plus the paper and brightness options on, then closes this
        // screen.
        if(requestCode == REQ_CODE_SELECT_MAIN){//메인화면 선택시(VIew에서의 호출)
            Intent intent = new Intent(DesignIDSelectActivity.this, PhotoSettingActivity.class);
            intent.putExtra("key_param2", m_nSelProductType);
            intent.putExtra("key_param3", arrList.get(m_nCurPagePos));
            intent.putExtra("key_param4", m_nPaperType);
            intent.putExtra("key_param5", m_nBrightStatus);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        GoMainHome(5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnGoPrevPage:
                // Only moves the gallery selection. onItemSelected then sets the position again
                // and refreshes the title and price.
                if(m_nCurPagePos > 0) { m_nCurPagePos--;
                    setChangeGallery(m_nCurPagePos);
                }
                break;
            case R.id.btnGoNextPage:
                // The bound is the name count, so the position never passes the last design.
                if(m_nCurPagePos < m_lstProductName.length - 1)	{ m_nCurPagePos++;
                    setChangeGallery(m_nCurPagePos);
                }
                break;
            case R.id.txtSel:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                alertBuilder.setTitle("증명사진 디자인 선택");
                // Picking a name selects that index in the gallery, and onItemSelected does the
                // rest.
                alertBuilder.setItems(m_lstProductName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setChangeGallery(which);
                    }
                });
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
                break;
            case R.id.btnNext:
                new TaskSetInfo().execute();
                break;

            case R.id.ivPaperSetting:
                // The stored ints are passed to the dialog as booleans (greater than 0 means on).
                // They are written back on any dismissal as 1 or 0.
                PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(DesignIDSelectActivity.this, m_nBrightStatus > 0, m_nPaperType > 0);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(dlg.mPaperType) m_nPaperType = 1;
                        else m_nPaperType = 0;
                        if(dlg.mBrightStatus) m_nBrightStatus = 1;
                        else m_nBrightStatus = 0;
                    }
                });
                dlg.show();
                break;
        }

    }

    /**
     * Builds the OutputInfo for the chosen design in the background, then opens the
     * image-selection screen.
     */
    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {
        OutputInfo mCurOutput;
        private PrintProductPhotoInfo photoInfo;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the waitDlg inherited from the base activity when there is one.
            if (waitDlg != null) waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                String xmlPath = GlobalConst.DESIGNID_XML_DIR;
                String xmlName = arrList.get(m_nCurPagePos).items.get(0).layout_xml;
                mCurOutput = new OutputInfo();
                mCurOutput.m_nProductType = 22;
                mCurOutput.m_nPaper = m_nPaperType;//제지 유광, 무광
                mCurOutput.m_nBrightStatus = m_nBrightStatus;//밝기
                // The design and its book_content are taken from the same position the price was
                // shown for.
                mCurOutput.m_Design = arrList.get(m_nCurPagePos);
                mCurOutput.m_sDesign_BookContent = arrList.get(m_nCurPagePos).book_content;

                ArrayList<OutputPageSetInfo> pageList = DesignIdServerXML.getDesignIdPageList(DesignIDSelectActivity.this);
                // Takes the set count of the page set whose size matches the design. The last
                // match wins, and with no match the count keeps OutputInfo's default.
                for(int i=0; i<pageList.size(); i++) {
                    if(pageList.get(i).mStrBookSize.equals(arrList.get(m_nCurPagePos).book_size)) {
                        mCurOutput.m_nPageCnt = pageList.get(i).mSetCount;
                    }
                }

                // Stores the template in a static field of the next activity, so it must be set
                // before that activity starts.
                OutputSelectDuplicationImageActivity.mPageListTemplate = mCurOutput.initOutput(DesignIDSelectActivity.this, true);

            }catch (Exception e){
                e.printStackTrace();
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null) waitDlg.dismiss();

            // Clears the shared selection of thumbnails so the next screen starts with no images
            // picked.
            PhotoImageContents.selectedThumbIds.clear();
            Intent SelectImage = new Intent(DesignIDSelectActivity.this, OutputSelectDuplicationImageActivity.class);
            SelectImage.putExtra("Output", mCurOutput);
            SelectImage.putExtra("Size", selSize);
            // The layout info is looked up by selSize, the current category's size.
            SelectImage.putExtra("Layout", DesignIdSubXmlServer.getLayoutInfo(DesignIDSelectActivity.this, selSize, false));
            startActivity(SelectImage);
            finish();
            // A zero transition replaces the default animation.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Supplies one image per design in arrList. The list is the activity's own instance, so
     * refilling it and notifying changes the gallery.
     */
    public class SampleImageAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<DesignInfo> arrImage;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
        private int MARGIN = 0;

        public SampleImageAdapter(Context c, ArrayList<DesignInfo> arrImage) {
            this.context = c;
            this.arrImage = arrImage;
            options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .build();

            // Configures the shared ImageLoader singleton each time an adapter is built; the
            // images themselves are loaded with Picasso.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build());

            // Margin of 18dp, applied as left and right padding on each image.
            MARGIN = Utils.convertDipToPixels(context, 18);
        }

        public int getCount() {
            return arrImage.size();
        }

        public Object getItem(int pos) {
            return arrImage.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // A new view is made on every call; convertView is not reused. Each item shows the
            // first image of its design.
            final ImageView imageView = new ImageView(context);
            String path = arrImage.get(pos).imgs.get(0).url;

            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            imageView.setPadding(MARGIN, 0, MARGIN, 0);
            Picasso.get().
                    load(path).
                    into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // 이미지 비율에 맞춰 테두리 영역 크기를 조정
                            int h = imageView.getDrawable().getIntrinsicHeight();
                            int w = imageView.getDrawable().getIntrinsicWidth();

                            ViewGroup.LayoutParams layoutParams = layoutBorder.getLayoutParams();
                            Display display = getWindowManager().getDefaultDisplay();
                            display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x - GlobalFunction.dip2px(DesignIDSelectActivity.this, 96);
                            int height = (int) (((float) ((float)width / w)) * h);
                            layoutParams.width = width;
                            layoutParams.height = height;
                            layoutBorder.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

            return imageView;
        }
    }
}
