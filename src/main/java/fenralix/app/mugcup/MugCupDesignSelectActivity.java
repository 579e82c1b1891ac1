/*
 * Loads the mug cup designs on a background task, saves a size-to-price list from them and shows
 * each as a row with name, formatted price and the first item's thumbnail. Tapping a row's button
 * stores that design and starts a second task. That task fetches the first item's layout XML when
 * it is not cached and parses it into a MugCupInfo. On success the shared thumbnail selection is
 * cleared and the image picker opens with the info attached. Both tasks show waitDlg while working
 * and report failure with the same network toast.
 */
package fenralix.app.mugcup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.SinglePageSelectImageActivity;
import fenralix.app.utils.Utils;

/**
 * Lists the mug cup designs of MugCupServerXML.getProductList and stores their prices (size,
 * discount_price) for MugCupServerXML.getPriceInfoBySize. Choosing a design downloads its layout
 * and opens the image picker (product_name "mugCup").
 */
public class MugCupDesignSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty at first, so the list shows no rows until the load task replaces it.
     */
    private ArrayList<DesignInfo> mDesignInfos = new ArrayList<>();
    /**
     * Set by a row click right before TaskSetInfo starts; that task reads it in both
     * doInBackground and onPostExecute.
     */
    private DesignInfo mSelDesignInfo;
    /**
     * Reset to null at each TaskSetInfo start so a previous design's result is never reused.
     */
    private MugCupInfo photoInfo;
    private DesignAdapter designAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mugcup_design_select);

        designAdapter = new DesignAdapter();
        ((ListView) findViewById(R.id.layoutList)).setAdapter(designAdapter);
        findViewById(R.id.btnBack).setOnClickListener(this);

        new TaskDesignListLoad().execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack)
            onBackPressed();
    }

    private class TaskDesignListLoad extends AsyncTask<Void, Void, ArrayList<DesignInfo>> {
        @Override
        protected void onPreExecute() {
            // waitDlg is inherited and may be null, hence the checks in both tasks.
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected ArrayList<DesignInfo> doInBackground(Void... params) {
            ArrayList<DesignInfo> list = MugCupServerXML.getProductList(MugCupDesignSelectActivity.this);
            // 사이즈별 가격 저장 (편집, 결제 화면에서 getPriceInfoBySize 로 읽음)
            try {
                JSONArray prices = new JSONArray();
                for (DesignInfo info : list) {
                    // One entry per design, with the price stored as a string: a design with
                    // sale_price 12000 becomes {"size": its book_size, "discount_price": "12000"};
                    // two designs of the same size give two entries.
                    prices.put(new JSONObject().put("size", info.book_size).put("discount_price", String.valueOf(info.sale_price)));
                }
                MugCupServerXML.savePriceInfo(MugCupDesignSelectActivity.this, prices);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DesignInfo> result) {
            if (waitDlg != null)
                waitDlg.dismiss();
            // An empty result keeps the old list and only shows the toast; nothing retries.
            if (result.size() == 0) {
                Toast.makeText(MugCupDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is swapped and the adapter notified on the UI thread, so getView never sees
            // a half-filled list.
            mDesignInfos = result;
            designAdapter.notifyDataSetChanged();
        }
    }

    private class DesignAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDesignInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mDesignInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            // Reuses a recycled row; every view below is set again, so no value from another row
            // remains.
            if (v == null)
                v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mugcup_design_item, viewGroup, false);

            DesignInfo di = mDesignInfos.get(i);
            ((TextView) v.findViewById(R.id.txtTitle)).setText(di.name);
            ((TextView) v.findViewById(R.id.txtPrice)).setText(new DecimalFormat("#,##0").format(di.sale_price) + "원");
            // 썸네일은 첫번째 item 의 thumb
            ImageView imgTheme = (ImageView) v.findViewById(R.id.imgTheme);
            // A design with no items gets its image cleared and any pending Picasso load on this
            // recycled view cancelled, so another row's thumbnail cannot show up here.
            if (di.items.size() > 0)
                Picasso.get().load(di.items.get(0).thumb).into(imgTheme);
            else {
                Picasso.get().cancelRequest(imgTheme);
                imgTheme.setImageDrawable(null);
            }

            // The row position travels in the button's tag and is read back from the clicked view
            // in the listener.
            v.findViewById(R.id.btnTheme).setTag(Integer.valueOf(i));
            v.findViewById(R.id.btnTheme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelDesignInfo = mDesignInfos.get((Integer) v.getTag());
                    new TaskSetInfo().execute();
                }
            });
            return v;
        }
    }

    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            photoInfo = null;
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // 첫번째 item 의 레이아웃만 사용, 로컬에 없을 때만 다운로드
                String url = mSelDesignInfo.items.get(0).layout_xml;
                // The local path comes from the URL, so each layout URL is downloaded once and
                // reused on later picks.
                String localXmlPath = MugCupServerXML.getXmlLocalPath(url);
                if (!new File(localXmlPath).exists())
                    Utils.downloadFile(url, localXmlPath);

                photoInfo = new MugCupInfo(localXmlPath, MugCupDesignSelectActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (waitDlg != null)
                waitDlg.dismiss();
            // A layout that failed to download leaves photoInfo with no frames, as its error is only
            // printed.
            if (photoInfo == null || photoInfo.getFrameArray().size() == 0) {
                Toast.makeText(MugCupDesignSelectActivity.this, "네트워크가 불안정합니다. \n 네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shared static selection; it is cleared so the picker opens with nothing selected.
            PhotoImageContents.selectedThumbIds.clear();
            photoInfo.m_Design = mSelDesignInfo;
            Intent intent = new Intent(MugCupDesignSelectActivity.this, SinglePageSelectImageActivity.class);
            intent.putExtra("product_name", "mugCup");
            intent.putExtra("mugCup", photoInfo);
            startActivity(intent);
            // This screen leaves the back stack, so back from the picker does not return here.
            finish();
        }
    }
}
