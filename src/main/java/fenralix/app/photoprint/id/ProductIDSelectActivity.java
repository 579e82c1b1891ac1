/*
 * Shows a swipeable gallery of ID-photo designs and the price of the one currently selected. On
 * Next it downloads and parses the chosen design's XML, then opens photo selection. When that
 * selection returns OK, it hands the design and the paper and brightness options to
 * PhotoSettingActivity. The background load in TaskInit fills arrList and m_lstProductName before
 * the gallery adapter is attached. After that, gallery swipes, the arrow buttons and the name
 * dialog all move one shared index, m_nCurPagePos, which the price display and both tasks read.
 */
package fenralix.app.photoprint.id;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class ProductIDSelectActivity extends BaseActivity implements View.OnClickListener{

    //main page
    private OneFlingGallery mGallery;
    /**
     * Design names in the same order as arrList, so index i names arrList.get(i). The array stays
     * null until TaskInit's background step runs, and the gallery has no adapter before then.
     */
    private String[] m_lstProductName;
    private TextView txtSel;

    public static final int TYPE_NORMAL = 0;
    public static int REQ_CODE_SELECT_MAIN = 10;
    public static int REQ_CODE_CHANGE_IMAGE_FILE = 11;

    /**
     * Passed to the photo picker as IMG_COUNT, so exactly one photo is requested per ID print.
     */
    private final int IMAGE_COUNT = 1;
    private SampleImageAdapter mAdapter;
    private int m_nSelProductType = TYPE_NORMAL;
    private boolean m_bFromSetting = false;
    /**
     * Stored as 1 or 0 and written back from the print option dialog's boolean. The default of 1
     * means that option starts switched on.
     */
    private int m_nPaperType = 1;
    private int m_nBrightStatus = 0;

    /**
     * When key_param1 is true, the screen was reopened from the settings step. The previous
     * product type and design are restored, and the design is reselected once loading finishes.
     */
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setContentView(R.layout.print_id_select);

        m_bFromSetting = getIntent().getBooleanExtra("key_param1", false);
        if(m_bFromSetting == true) {
            m_nSelProductType = getIntent().getIntExtra("key_param2", TYPE_NORMAL);
            xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");
        }

        initView();
        // This runs before TaskInit has filled arrList, so the size check in setPrice fails and
        // the "id_1" price is shown until a gallery selection arrives.
        setPrice();
        new TaskInit().execute();
    }

    private void initView() {

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);
        txtSel = (TextView) findViewById(R.id.txtSel);
        txtSel.setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.ivPaperSetting).setOnClickListener(this);
        // Every selection goes through setChangeProduct, which updates the shared index, the name
        // label and the price. An arrow is hidden at each end, so with three designs position 0
        // hides Prev and position 2 hides Next.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                setChangeProduct(pos);
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();
                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if(pos == 0)
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                if(pos == m_lstProductName.length - 1)
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
    }


    /**
     * Runs on TaskInit's background thread. It appends the server list to arrList and then builds
     * the name array to the same length and order.
     */
    private void setArray(){
        arrList.addAll(PrintIDServerXML.getIDPrintInfoList(ProductIDSelectActivity.this));
        m_lstProductName = new String[arrList.size()];
        for(int i=0; i<arrList.size(); i++){
            m_lstProductName[i] = arrList.get(i).getName();
        }
    }

    /**
     * The adapter keeps a reference to arrList itself, so a later call only needs to notify it of
     * changed contents.
     */
    private void setGalleryAdapter(){
        if(mAdapter == null){
            mAdapter = new SampleImageAdapter(ProductIDSelectActivity.this, arrList);
            mGallery.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Moving the selection makes the gallery fire its item-selected listener, which in turn
     * updates the index and price through setChangeProduct.
     */
    private void setChangeGallery(int pos){
        if(mGallery != null){
            mGallery.setSelection(pos);
        }
    }

    private int m_nCurPagePos = 0;
    /**
     * A position at or beyond the end of the list falls back to the first design, so the name
     * lookup below stays in range.
     */
    private void setChangeProduct(int pos){
        m_nCurPagePos = pos;
        if(pos >= m_lstProductName.length){
            m_nCurPagePos = 0;
        }
        txtSel.setText(m_lstProductName[m_nCurPagePos]);

        setPrice();
    }
    /**
     * Looks up the price by the design's book size with all spaces removed, so "a b" becomes "ab".
     * If no design is loaded at the current index, it uses "id_1" instead. A missing price shows a
     * toast and leaves the screen through goBack.
     */
    private void setPrice(){
        PrintPriceInfo pinfo;
        DecimalFormat df = new DecimalFormat("#,##0");

        if(arrList.size() > m_nCurPagePos){
            pinfo = PrintIDServerXML.getPriceInfoBySize(ProductIDSelectActivity.this, arrList.get(m_nCurPagePos).getBook_size().replaceAll(" ", ""));
        }else{
            pinfo = PrintIDServerXML.getPriceInfoBySize(ProductIDSelectActivity.this, "id_1");
        }

        if(pinfo == null){
            Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }

        TextView txtCoinPrice = (TextView) findViewById(R.id.txtOriginalPrice);
        txtCoinPrice.setText(df.format(pinfo.getSellingPrice())+"원");
        // The selling price is shown struck through as the original price, next to the reduced
        // price below.
        txtCoinPrice.setPaintFlags(txtCoinPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The event price applies only when the app named by EZPHOTO_APP_NAME is installed;
        // otherwise the discount price is shown.
        double lfCash = (GlobalFunction.appInstalledOrNot(this, GlobalConst.EZPHOTO_APP_NAME) == true)
                ? (double)pinfo.getEventPrice() : (double)pinfo.getDisCountPrice();

        TextView txtCashPrice = (TextView) findViewById(R.id.txtSellingPrice);
        txtCashPrice.setText("→"+df.format(lfCash)+"원");
    }

    /**
     * 서버 상품 정보
     */
    private ArrayList<PrintProductXmlInfo> arrList =  new ArrayList<PrintProductXmlInfo>();


    /**
     * Only a successful return from photo selection continues. The chosen design at the current
     * index plus both print options are forwarded, and this screen finishes so Back does not
     * return to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK)
            return;

        if(requestCode == REQ_CODE_SELECT_MAIN){
            Intent intent = new Intent(ProductIDSelectActivity.this, PhotoSettingActivity.class);
            intent.putExtra("key_param2", m_nSelProductType);
            intent.putExtra("key_param3", arrList.get(m_nCurPagePos));
            intent.putExtra("key_param4", m_nPaperType);
            intent.putExtra("key_param5", m_nBrightStatus);
            startActivity(intent);
            finish();
        }
    }

    public void onBackPressed() {
        goBack();
    }
    /**
     * Both the hardware back key and the on-screen back button leave through GoMainHome.
     */
    public void goBack() {
        GoMainHome(5);
    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.txtSel:
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(ProductIDSelectActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alt_bld.setTitle("증명사진 디자인 선택");
                alt_bld.setItems(m_lstProductName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setChangeGallery(which);
                    }
                });
                AlertDialog alert = alt_bld.create();
                alert.show();
                break;
            case R.id.btnGoPrevPage:
                // The index is stepped here and the gallery is moved. The gallery's listener then
                // writes the same index again and refreshes the price.
                if(m_nCurPagePos > 0){
                    m_nCurPagePos--;
                    setChangeGallery(m_nCurPagePos);
                }
                break;
            case R.id.btnGoNextPage:
                // The upper bound uses the name array, so Next stops at the last loaded design.
                if(m_nCurPagePos < m_lstProductName.length - 1){
                    m_nCurPagePos++;
                    setChangeGallery(m_nCurPagePos);
                }
                break;
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnNext:
                new TaskSetInfo().execute();
                break;
            case R.id.ivPaperSetting:
                // The dialog starts from the current 1/0 flags converted to booleans. Its values
                // are copied back on every dismiss, however it was closed.
                final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(this, m_nBrightStatus > 0 ? true : false, m_nPaperType > 0 ? true : false);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if(dlg.mPaperType == true)
                            m_nPaperType = 1;
                        else m_nPaperType = 0;

                        if(dlg.mBrightStatus == true)
                            m_nBrightStatus = 1;
                        else m_nBrightStatus = 0;
                    }
                });
                dlg.show();
                break;
        }
    }

    /**
     * Loads the design list off the UI thread, with the inherited wait dialog shown while it runs.
     */
    private class TaskInit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null) {
                waitDlg.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            setArray();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (waitDlg != null) waitDlg.dismiss();

            setGalleryAdapter();
            // The flag is cleared so the restore happens only once. If no loaded design has the
            // saved id, the gallery stays on its default selection.
            if(m_bFromSetting == true) {
                m_bFromSetting = false;
                for(int i=0; i<arrList.size(); i++){
                    // xmlInfo is only set when the screen was opened from settings, which is the
                    // only case this loop runs.
                    if(xmlInfo.getId().equals(arrList.get(i).getId())){
                        setChangeGallery(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * download product infomation
     */
    private PrintProductXmlInfo xmlInfo;
    /**
     * Downloads the current design's XML to a local path and parses it into PrintProductPhotoInfo.
     * Any exception or OutOfMemoryError is caught and printed, which leaves photoInfo null.
     */
    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {
        private PrintProductPhotoInfo photoInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null) {
                waitDlg.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String xmlLocalPath = PrintIDServerXML.getXmlLocalPath(arrList.get(m_nCurPagePos).getXml());
                Utils.downloadFile(arrList.get(m_nCurPagePos).getXml(), xmlLocalPath);
                photoInfo = new PrintProductPhotoInfo(xmlLocalPath);
            }catch(Exception e){
                e.printStackTrace();
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (waitDlg != null) waitDlg.dismiss();

            // A null photoInfo, meaning the download or parse failed, shows a network warning
            // toast and keeps the user on this screen.
            if(!checkResources()){
                Toast.makeText(ProductIDSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            if(photoInfo == null)
                return;

            ArrayList<Long> lstImages = new ArrayList<Long>();

            // select main page
            PhotoImageContents.selectedThumbIds.clear();

            // The shared selected-thumbnail list is cleared before the picker opens, so it starts
            // with no selection. The picker asks for one photo of at least 200 by 300 pixels, and
            // its result arrives in onActivityResult.
            Intent intent = new Intent(ProductIDSelectActivity.this, SelectMainActivity.class);
            intent.putExtra("IMG_COUNT", IMAGE_COUNT);
            intent.putExtra("CHANGE_PHOTO", false);
            intent.putExtra("MIN_WIDTH", 200); //template 최소 width 200
            intent.putExtra("MIN_HEIGHT", 300); //template 최소 height 300
            startActivityForResult(intent, REQ_CODE_SELECT_MAIN);
        }

        public Boolean checkResources() {
            if(photoInfo == null)
                return false;
            return true;
        }
    }

    /**
     * Supplies one image view per design, with each image loaded from the design's image address.
     */
    public class SampleImageAdapter extends BaseAdapter {

        private ArrayList<PrintProductXmlInfo> arrImage;
        private Context context;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private int MARGIN = 0;

        public SampleImageAdapter(Context context, ArrayList<PrintProductXmlInfo> arrImage) {
            imageLoader = ImageLoader.getInstance();
            this.context = context;
            this.arrImage = arrImage;
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .build();

            // The global image loader is configured each time an adapter is built. It uses a
            // weak-reference memory cache and a 100 MB disc cache (100 × 1024 × 1024 bytes).
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build();
            imageLoader.init(config);

            // 18 dp, converted to pixels, is used as left and right padding around each gallery
            // image.
            MARGIN = Utils.convertDipToPixels(context, 18.0f);
        }

        @Override
        public int getCount() {
            return arrImage.size();
        }

        @Override
        public Object getItem(int pos) {
            return arrImage.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new view is created on every call rather than reusing convertView. The image fills
            // in asynchronously through the loader's caches.
            ImageView imageView = new ImageView(context);
            PrintProductXmlInfo info = arrImage.get(pos);
            imageLoader.displayImage(info.getImg(), imageView, options);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
            imageView.setPadding(MARGIN, 0, MARGIN, 0);

            return imageView;
        }

    }
}
