/*
 * Lets the user pick a metal-frame design by category, then opens photo selection for it. On
 * resume with no categories held yet, mhandler waits until the window has a width and then starts
 * TaskDesignListLoad. That task fetches products and categories and groups the products into one
 * list per category, matching category size to product type. Its post-execute swaps in the grouped
 * lists, refreshes DesignAdapter and builds the category bar; mSelDesignCategory indexes both the
 * bar and mDesignByCategory. Choosing a design runs TaskSetInfo, which records mSelDesignInfo,
 * makes sure its xml is stored locally and parses it. If the parse yields frames, it opens
 * MetalFrameSelectImageActivity and finishes.
 */
package fenralix.app.metalframe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.MetalFramePhotoInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MetalFrameDesignSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult answers by opening MetalFramePhotoSettingActivity for
     * mSelDesignInfo.
     */
    public static int REQ_CODE_SELECT_IMAGE_FILE = 10;

    LinearLayout layoutCategory;
    ListView listView;

    DesignAdapter designAdapter;

    /**
     * Index of the chosen category, shared by the category bar and DesignAdapter; starts at the
     * first category.
     */
    int         mSelDesignCategory = 0;

    ArrayList< MetalFrameXmlInfo > mAllDesignInfos = new ArrayList< MetalFrameXmlInfo >();

    ArrayList< DesignCategoryInfo > mDesignCategoryInfos = new ArrayList< DesignCategoryInfo >();
    /**
     * Parallel to mDesignCategoryInfos: entry i holds the designs for category i. The whole list
     * is replaced on the UI thread when loading ends.
     */
    ArrayList<ArrayList<MetalFrameXmlInfo>> mDesignByCategory = new ArrayList<>();

    /**
     * Set from the launching intent when coming from settings, and overwritten each time a
     * TaskSetInfo is constructed.
     */
    private MetalFrameXmlInfo mSelDesignInfo;
    private MetalFramePhotoInfo photoInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_theme_main);

        TextView title = findViewById(R.id.txtDetailTitle);
        title.setText("메탈액자디자인 선택");

        findViewById(R.id.btn_setting).setVisibility(View.GONE);
        findViewById(R.id.btnNext).setVisibility(View.GONE);

        // A design is preselected from the key_param3 extra only when launched with From_Setting;
        // otherwise this stays null until a design is tapped.
        if(getIntent().getBooleanExtra("From_Setting", false)){
            mSelDesignInfo = (MetalFrameXmlInfo)getIntent().getSerializableExtra("key_param3");
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        layoutCategory = (LinearLayout)findViewById(R.id.layoutCategory);

        listView = (ListView)findViewById(R.id.layoutList);
        listView.setAdapter( designAdapter = new DesignAdapter() );
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        // Loads only while no categories are held, so an empty category result is retried on the
        // next resume and a good load is not repeated.
        if( mDesignCategoryInfos.size() == 0 )
            mhandler.sendEmptyMessage( 0 );
    }

    void initCategory()
    {
        layoutCategory.removeAllViews();
        // Rebuilds every category button from mDesignCategoryInfos, so child j of layoutCategory
        // matches category j.
        for( int i = 0; i < mDesignCategoryInfos.size(); i++ )
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.photobook_theme_category_item, null);

            DesignCategoryInfo info = mDesignCategoryInfos.get(i);
            // The selected category shows its btn_on image and every other one shows btn_out.
            if( i == mSelDesignCategory )
                imageLoader.displayImage( info.btn_on, (ImageView)convertView.findViewById( R.id.txtImg ),options );
            else
                imageLoader.displayImage( info.btn_out, (ImageView)convertView.findViewById( R.id.txtImg ), options );

            ViewGroup parent = layoutCategory;
            // The tag carries the category index, which onClick reads back.
            convertView.setTag( i );
            convertView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sel = (Integer) v.getTag();
                    mSelDesignCategory = sel;

                    DesignCategoryInfo info = mDesignCategoryInfos.get(sel);
                    imageLoader.displayImage( info.btn_on, (ImageView)v.findViewById( R.id.txtImg ), options );
                    // Resets every other child to its btn_out image, relying on children and
                    // categories sharing indexes.
                    for( int j = 0; j < parent.getChildCount(); j++ )
                    {
                        if( sel != j )
                        {
                            v = parent.getChildAt(j);
                            info = mDesignCategoryInfos.get(j);
                            imageLoader.displayImage( info.btn_out, (ImageView)v.findViewById( R.id.txtImg ), options );
                        }
                    }

                    // Setting the adapter again rebuilds the list for the new category from the
                    // top; getCount and getView both read mSelDesignCategory.
                    designAdapter.notifyDataSetChanged();

                    listView.setAdapter( designAdapter );
                }
            });


            layoutCategory.addView( convertView );
        }
    }

    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs mSelDesignInfo to be set, either from the From_Setting extra or by a TaskSetInfo,
        // because its type and the design itself are passed on.
        if( resultCode == RESULT_OK )
        {
            if( requestCode == REQ_CODE_SELECT_IMAGE_FILE )
            {

                Intent intent = new Intent(this, MetalFramePhotoSettingActivity.class);
                intent.putExtra("SEL_SIZE", mSelDesignInfo.type );
                intent.putExtra("SEL_DESIGN", mSelDesignInfo );

                startActivity( intent );

                finish();
            }
        }
    }

    /**
     * Created on the main thread, so messages are handled there. It polls every 100 ms until the
     * display reports a width above zero, then removes any queued message 0 so the load starts
     * only once.
     */
    private Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            if( width > 0 )
            {
                mhandler.removeMessages( 0 );
                new TaskDesignListLoad().execute();

            }
            else
            {
                mhandler.sendEmptyMessageDelayed( 0, 100 );
            }

        }
    };

    /**
     * Reads the current category's list from mDesignByCategory on each call instead of keeping its
     * own copy.
     */
    private class DesignAdapter extends BaseAdapter
    {
        private ArrayList< MetalFrameXmlInfo > mDesignList = new ArrayList< MetalFrameXmlInfo >();
        private LayoutInflater mInflater;

        public DesignAdapter()
        {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Until loading ends the grouped list is empty, so the adapter shows zero rows.
            if(mDesignByCategory.size() != 0)
                mDesignList = mDesignByCategory.get(mSelDesignCategory);
            return mDesignList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.metalframe_theme_main_item, null);
            }
            // Fetched again here, so rows always come from the category selected now.
            mDesignList = mDesignByCategory.get(mSelDesignCategory);

            final MetalFrameXmlInfo info = mDesignList.get(position);
            TextView txtTitle = (TextView)convertView.findViewById( R.id.txtTitle );
            txtTitle.setText( info.name );

            convertView.findViewById( R.id.txtImgCnt ).setVisibility( View.GONE );
            convertView.findViewById( R.id.theme_delete ).setVisibility( View.GONE );
            String img = info.img;

            // Picasso loads the sample image asynchronously and scales it with transformation to
            // fit the screen width.
            Picasso.get().load(img).transform(transformation).into((ImageView)convertView.findViewById( R.id.imgTheme )    );

            ((Button)convertView.findViewById( R.id.btnTheme )).setText( "선택하기" );
            ((Button)convertView.findViewById( R.id.btnTheme )).setVisibility( View.VISIBLE );
            ((Button)convertView.findViewById( R.id.btnTheme )).setTextColor(0xFFFFFFFF);
            convertView.findViewById( R.id.layoutDownload ).setVisibility( View.GONE );

            // The row position travels in the tag because convertView and its button are reused
            // for other positions.
            convertView.findViewById( R.id.btnTheme).setTag( position );
            convertView.findViewById( R.id.btnTheme).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int sel = (Integer) v.getTag();

                    // Looks up the position in the list of the category that is selected at tap
                    // time.
                    MetalFrameXmlInfo info = mDesignList.get( sel );

                    TaskSetInfo task = new TaskSetInfo( info );
                    task.execute();
                }
            });

            convertView.findViewById(R.id.btnThemeDetail).setVisibility(View.GONE);

            return convertView;
        }

    }

    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {

        private boolean loaded = false;

        /**
         * Assigns the activity's mSelDesignInfo when the task is constructed, before it runs, so
         * onActivityResult and onPostExecute see this design.
         */
        public TaskSetInfo(MetalFrameXmlInfo info ){
            mSelDesignInfo = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(waitDlg != null) {
                waitDlg.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String xmlPath = MetalFrameServerXML.getXmlLocalPath(mSelDesignInfo.xml);

                File file = new File(xmlPath);
                // Downloads the design xml only when no local copy exists; an existing file is
                // reused as it is.
                if(!file.exists()){
                    // XML 다운로드
                    Utils.downloadFile(mSelDesignInfo.xml, xmlPath);
                }

                MetalFramePhotoInfo photoInfo = new MetalFramePhotoInfo(xmlPath);
                // A failed download or parse leaves no frames (or throws), and onPostExecute then
                // stays on this screen.
                MetalFrameDesignSelectActivity.this.photoInfo = photoInfo;
                loaded = photoInfo.getFrameArray().size() > 0;


            } catch (Exception | OutOfMemoryError e) {
                // Errors, including OutOfMemoryError, are only logged here; loaded stays false, so
                // the user sees the network toast.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(waitDlg != null){
                waitDlg.dismiss();
            }
            if(!loaded) {
                Toast.makeText( MetalFrameDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT ).show();
                return;
            }
            // Clears the shared selected-thumbnail collection before photo selection opens.
            PhotoImageContents.selectedThumbIds.clear();
            Intent intent = new Intent(MetalFrameDesignSelectActivity.this, MetalFrameSelectImageActivity.class );
            intent.putExtra("PhotoInfo", photoInfo);
            intent.putExtra("DesignInfo", mSelDesignInfo);
            startActivity(intent);
            // Finishing takes this screen off the back stack, so going back from photo selection
            // does not return here.
            finish();
        }
    }

    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap bitmap) {
            // Scales to the display width less 20 dp, keeping the aspect ratio. For example, a
            // target of 1000 px and a 500 x 300 bitmap give a scale of 2.0 and a height of 600.
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(MetalFrameDesignSelectActivity.this, 20);

            float scale = (float) targetWidth / bitmap.getWidth();
            int height = (int) (scale * bitmap.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(bitmap, targetWidth, height, false);
            // Picasso requires the source to be recycled when a different bitmap is returned;
            // createScaledBitmap can return the same bitmap when no scaling is needed.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The cache key includes the display width, so it changes with it.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    /**
     * The grouped lists are built in a local list and published to the activity only in
     * onPostExecute, on the UI thread.
     */
    private class TaskDesignListLoad extends AsyncTask< Void, Void, Void >
    {
        LoadingDialog   loadingDlg;
        ArrayList<ArrayList<MetalFrameXmlInfo>> designByCategory = new ArrayList<>();

        @Override
        public void onPreExecute()
        {
            loadingDlg = new LoadingDialog( MetalFrameDesignSelectActivity.this );
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute( Void result )
        {
            if( isCancelled() )
                return;
            loadingDlg.dismiss();
            // Swapped in before the resource check, so even a failed load replaces the adapter's
            // data.
            mDesignByCategory = designByCategory;

            // With no products or no categories, only a toast is shown; if the categories are
            // empty, onResume tries the load again.
            if( !checkResources() )
            {
                Toast.makeText( MetalFrameDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT ).show();
                return;
            }

            // onPostExecute already runs on the UI thread, so this block runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    designAdapter.notifyDataSetChanged();
                    initCategory();
                }
            });


        }

        /**
         * False when either list is null or empty.
         */
        public Boolean checkResources(){
            Boolean result = true;
            if(mAllDesignInfos == null || mAllDesignInfos.size() == 0)
                result = false;
            if(mDesignCategoryInfos == null || mDesignCategoryInfos.size() == 0)
                result = false;

            return result;
        }

        @Override
        protected Void doInBackground(Void... params) {


            // Both activity fields are assigned here, off the UI thread, before the grouping below
            // reads them.
            mAllDesignInfos = MetalFrameServerXML.getProductList(MetalFrameDesignSelectActivity.this);

            mDesignCategoryInfos = MetalFrameServerXML.getCategoryList(MetalFrameDesignSelectActivity.this);

            // 카테고리별로 분류
            for( DesignCategoryInfo catInfo : mDesignCategoryInfos )
            {
                ArrayList<MetalFrameXmlInfo> arrCa = new ArrayList< MetalFrameXmlInfo >();

                for( MetalFrameXmlInfo info : mAllDesignInfos )
                {
                    // A product joins every category whose size equals its type, and products that
                    // match none are left out. For example, categories sized A and B with products
                    // typed A, A and C give lists of two and zero.
                    if( catInfo.size.equals( info.type )){
                        arrCa.add( info );
                    }
                }

                // Added even when empty, so index i stays aligned with category i.
                designByCategory.add(arrCa);
            }

            return null;
        }
    };
}
