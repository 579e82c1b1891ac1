/*
 * Shows the four-cut designs from FourCutServerXML.getProductList as a swipeable gallery, together
 * with a name label, a chooser dialog and prices for the selected design. Every way of moving
 * through the designs (swipe, the arrow buttons, the chooser dialog) calls setSelection on the
 * gallery, and its onItemSelected handler then updates m_nSelProductPos and the labels. Next
 * builds a FourCutInfo from the selected design and the paper and brightness settings, then opens
 * SelectMainDuplicationActivity for a result. On RESULT_OK, that FourCutInfo is handed to
 * FourCutPhotoSettingActivity and this screen finishes. onCreate must fill arrDesignList before
 * setChangeCategory builds the name array that the selection handler indexes.
 */
package fenralix.app.fourcut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.id.SelectMainDuplicationActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

/** 인생네컷 상품 선택 **/
public class FourCutSelectActivity extends BaseActivity implements View.OnClickListener {

    /** SelectMainDuplicationActivity 화면 요청코드 */
    public static int REQ_CODE_SELECT_MAIN = 10;

    /**
     * Holds 1 or 0 and is set only when the options dialog is dismissed. The dialog gets it as a
     * boolean through "> 0", so the default of 1 starts with the option checked.
     */
    private int m_nPaperType = 1; // 용지 종류 (1 또는 0)
    private int m_nBrightStatus = 1; //밝기 보정 효과, 1:밝기 보정 효과 On, 0:밝기 보정 효과 Off

    private FourCutServerXML mFourCutServerXML;
    /**
     * Built fresh by each Next click and read back only when the selection screen returns
     * RESULT_OK.
     */
    private FourCutInfo mCurFourCut; //현재 선택된 인생네컷

    private OneFlingGallery mGallery;
    private SampleImageAdapter mAdapter;
    private TextView txtProduct; //현재 선택된 상품명
    private ArrayList<DesignInfo> arrDesignList = new ArrayList<DesignInfo>(); //상품 리스트
    /**
     * Shared index into arrDesignList and m_lstProductName. The gallery handler and the arrow
     * buttons write it, and the adapter reads it to fill the price labels.
     */
    private int m_nSelProductPos = 0; //선택된 상품 포지션

    /**
     * Built in setChangeCategory with the same order and length as arrDesignList, so one index
     * serves both.
     */
    private String[] m_lstProductName; //상품명 배열

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_partition_product_select);
        // This order matters because initView registers the listener, setArray loads the designs,
        // and only then can setChangeCategory size the name array and attach the adapter.
        initView();
        setArray();
        setChangeCategory();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtDetailTitle)).setText("인생컷 선택");

        findViewById(R.id.layoutTopMenu).setVisibility(View.GONE);
        findViewById(R.id.txtFrame).setVisibility(View.GONE);

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        txtProduct = (TextView) findViewById(R.id.txtProduct);
        txtProduct.setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.ivPaperSetting).setOnClickListener(this);

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setChangeProduct runs before the arrow visibility is recomputed, so the labels
                // always follow the gallery's current position.
                setChangeProduct(position);
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();
                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);

                // At the ends one arrow is hidden. With a single design both checks match and both
                // arrows disappear.
                if (position == 0)
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);

                if (position == m_lstProductName.length - 1)
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //상품 리스트 저장용 Array
    private void setArray() {
        // addAll appends to whatever the list already holds, so a second call would list each
        // design twice.
        arrDesignList.addAll(FourCutServerXML.getProductList(this, false));
    }

    //Gallery Adapter 설정 및 셋팅
    private void setGalleryAdapter() {
        // The adapter reads arrDesignList directly, so later calls only need to notify it rather
        // than replace it.
        if (mAdapter == null) {
            mAdapter = new SampleImageAdapter(this);
            mGallery.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    //선택된 이미지 포지션으로 변경
    private void setChangeGallery(int nPos) {
        if (mGallery != null) {
            // Moving the gallery's selection leads to onItemSelected, which then stores the
            // position and refreshes the labels.
            mGallery.setSelection(nPos);
        }
    }

    //상품 리스트와 Gallery 자동 변경
    private void setChangeCategory() {
        m_lstProductName = new String[arrDesignList.size()];
        for (int i = 0; i < arrDesignList.size(); i++) {
            m_lstProductName[i] = arrDesignList.get(i).name;
        }

        setGalleryAdapter();
        setChangeGallery(m_nSelProductPos);
    }

    //상품 변경시 상품에 맞는 이름으로 변경
    private void setChangeProduct(int nPos) {
        m_nSelProductPos = nPos;

        // Clamps an out-of-range position back to the first design. For example, with 3 names a
        // position of 3 becomes 0.
        if (m_nSelProductPos >= m_lstProductName.length)
            m_nSelProductPos = 0;

        txtProduct.setText(m_lstProductName[m_nSelProductPos]);

        DesignInfo selDesign = arrDesignList.get(m_nSelProductPos);
        // Formats with thousands grouping and no decimals, so 12000 becomes 12,000 in a locale
        // that groups with commas.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
        TextView txtPrice = (TextView) findViewById(R.id.txtOriginalPrice);
        txtPrice.setText(decimalFormat.format(selDesign.origin_price) + "원");
        // The OR adds strike-through and keeps the label's other paint flags.
        txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txtPrice = (TextView) findViewById(R.id.txtSellingPrice);
        txtPrice.setText("→" + decimalFormat.format(selDesign.sale_price) + "원");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled selection leaves this screen open with its current choice.
        if (resultCode != RESULT_OK)
            return;


        if(requestCode == REQ_CODE_SELECT_MAIN)
        {
            Intent frag = new Intent(FourCutSelectActivity.this,FourCutPhotoSettingActivity.class);
            // Carries the design, paper type, brightness flag and price set in the Next handler.
            frag.putExtra("FourCut",mCurFourCut);
            startActivity(frag);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        // The back key and the on-screen back button both end here.
        GoMainHome(5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoPrevPage: { //Prev 버튼 클릭시
                // The guard stops at the first design. The gallery callback then reassigns the
                // same index.
                if (m_nSelProductPos > 0) {
                    m_nSelProductPos--;
                    setChangeGallery(m_nSelProductPos);
                }
                break;
            }
            case R.id.btnGoNextPage: { //Next 버튼 클릭시
                // The upper bound is the last index of the name array. For example, with 4 names
                // the position stops at 3.
                if (m_nSelProductPos < m_lstProductName.length - 1) {
                    m_nSelProductPos++;
                    setChangeGallery(m_nSelProductPos);
                }
                break;
            }
            case R.id.txtProduct: { //상품명 클릭시 : 팝업 메뉴 출력
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                alt_bld.setTitle("인생컷 디자인 선택");
                alt_bld.setItems(m_lstProductName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // The dialog lists m_lstProductName, so the tapped row index is also the
                        // gallery position.
                        setChangeGallery(position);
                    }
                });
                AlertDialog alert = alt_bld.create();
                alert.show();
                break;
            }
            case R.id.btnBack: {
                goBack();
                break;
            }
            case R.id.btnNext: {//다음버튼 눌렀을 때
                DesignInfo design = arrDesignList.get(m_nSelProductPos);
                // The layout is taken from the design's first item only.
                mCurFourCut = new FourCutInfo(design.items.get(0).layout_xml, this);
                mCurFourCut.m_Design =design;
                mCurFourCut.m_nPaperType = m_nPaperType;
                mCurFourCut.m_nBrightStatus = m_nBrightStatus;
                mCurFourCut.m_nPrice = design.sale_price;

                //이전 선택한 이미지 삭제
                PhotoImageContents.selectedThumbIds.clear();

                Intent intent = new Intent(FourCutSelectActivity.this, SelectMainDuplicationActivity.class);
                // The minimum pixel size is derived from the whole four-cut's size and the size of
                // its first frame. Both calls need at least one frame.
                int minwidth = GlobalFunction.getLimitWidthPX(150,mCurFourCut.getWidth(),mCurFourCut.getHeight(),"5x7", mCurFourCut.getFrameArray().get(0).getWidth(),mCurFourCut.getFrameArray().get(0).getHeight(),"5x7");
                int minheight = GlobalFunction.getLimitHeightPX(150,mCurFourCut.getWidth(),mCurFourCut.getHeight(),"5x7", mCurFourCut.getFrameArray().get(0).getWidth(),mCurFourCut.getFrameArray().get(0).getHeight(),"5x7");
                // Asks for one photo per frame of the layout.
                intent.putExtra("IMG_COUNT", mCurFourCut.getFrameArray().size());
                intent.putExtra("CHANGE_PHOTO", false);
                intent.putExtra("MIN_WIDTH", minwidth);             //이미지의 최소 가로사이즈
                intent.putExtra("MIN_HEIGHT", minheight);           //이미지의 최소 세로사이즈
                intent.putExtra("TYPE_PRODUCT", 4);
                intent.putExtra("ALLOW_LOW", true);                 //저해상도 사용허용
                startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
                break;
            }
            case R.id.ivPaperSetting: { //용지 및 밝기 보정 옵션 설정

                // The ints become booleans for the dialog. The dismiss listener below turns the
                // dialog's final choices back into 1 or 0.
                PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(this, m_nBrightStatus > 0, m_nPaperType > 0);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.mPaperType)
                            m_nPaperType = 1;
                        else
                            m_nPaperType = 0;

                        if (dlg.mBrightStatus)
                            m_nBrightStatus = 1;
                        else
                            m_nBrightStatus = 0;
                    }
                });

                dlg.show();

                break;
            }
        }
    }

    /**
     * Reads the outer activity's arrDesignList, so its count tracks that list after
     * notifyDataSetChanged.
     */
    public class SampleImageAdapter extends BaseAdapter {
        private Context context;
        private int MARGIN = 0;

        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public SampleImageAdapter(Context context) {

            this.context = context;

            options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false).build();

            // The ImageLoader singleton is configured here, and it is constructed only once per
            // activity through setGalleryAdapter.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    this.context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build();

            imageLoader.init(config);

            // Converts 30 dp to pixels for the padding on all four sides of each preview.
            MARGIN = Utils.convertDipToPixels(context, 30);
        }

        @Override
        public int getCount() {
            return arrDesignList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrDesignList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built for every call and convertView is never reused.
            ImageView imageView = new ImageView(context);

            DecimalFormat decimalFormat = new DecimalFormat("#,##0");

            DesignInfo design =  arrDesignList.get(position);
            // These views belong to the activity layout, not the item, so they always show the
            // selected product's price.
            DesignInfo selDesign = arrDesignList.get(m_nSelProductPos);
            TextView txtPrice = (TextView) findViewById(R.id.txtOriginalPrice);
            txtPrice.setText(decimalFormat.format(selDesign.origin_price) + "원");
            txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtPrice = (TextView) findViewById(R.id.txtSellingPrice);
            txtPrice.setText("→" + decimalFormat.format(selDesign.sale_price) + "원");

            // Previews use the thumb of the design's first item, the same item whose layout Next
            // uses.
            String fileName = design.items.get(0).thumb;

            // Looks first for a local copy under the preview directory. A null result sends the
            // code to the server download below.
            Bitmap realImage = Utils.getSafeDecodeBitmap(GlobalConst.FOURCUT_PREVIEW_DIR + fileName, 2048);

            if (realImage == null) {
                StringBuilder sb = new StringBuilder();
                // The URL is the server address plus the preview path plus the same file name used
                // locally.
                sb.append(Utils.getServer(FourCutSelectActivity.this)).append("/download/4cut_fancy/preview/").append(fileName);

                imageLoader.displayImage(sb.toString(), imageView, options);
            } else {
                // After the null branch, realImage is known to be non-null here, so only the
                // recycled check filters anything out.
                if (realImage != null && realImage.isRecycled() == false) {
                    imageView.setImageBitmap(realImage);
                }
            }
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT));
            // The padding shrinks the visible image inside the full-size gallery cell.
            imageView.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

            return imageView;
        }
    }
}
