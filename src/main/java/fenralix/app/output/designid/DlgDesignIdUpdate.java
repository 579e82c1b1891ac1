/*
 * Updates the local layout and background resource sets of a dialog-driven feature. It compares
 * stored version numbers with those in the server-side info and offers a download sized to the
 * out-of-date sets. On confirm, TaskDownload fetches each group's item files and advances the
 * progress bar once per group. Its onPostExecute starts TaskResourceCheck, which re-fetches
 * missing or empty files from both sets, saves the new versions and closes the dialog. The two
 * tasks share downloadsuccess and the info objects, and they run strictly one after the other.
 */
package fenralix.app.output.designid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.Utils;

public class DlgDesignIdUpdate extends Dialog {

    /**
     * Shared by both tasks. TaskResourceCheck resets it before its pass and reads it afterwards to
     * decide whether to save versions.
     */
    boolean downloadsuccess = false;
    Context mContext;
    /**
     * Set true only after both new version numbers have been saved.
     */
    public boolean mIsDirty = false;
    int mSelId = 0;

    private ProgressBar progressBar;
    public int maxPercent;
    /**
     * Counts finished groups across both sets. It is never reset, so one dialog runs one download.
     */
    public int curProgress = 0;

    public String title = "디자인증명사진 서비스를\n업데이트 합니다.";

    boolean isLayoutDown = false;
    boolean isBackgroundDown = false;
    ArrayList<DesignInfo> arrDesignList = new ArrayList<DesignInfo>();

    LayoutInfo layoutInfo = new LayoutInfo();
    LayoutInfo backgrondInfo = new LayoutInfo();

    String layoutversion;
    String backversion;

    TaskDownload downloadTask;

    /**
     * Parses each stored and update version as an int and reports true if either the layout or the
     * background value is lower locally; for example stored "3" with update "5" gives true. Equal
     * values give false, and a null or non-numeric string throws inside the try and also gives
     * false.
     */
    public static Boolean isUpdateAvailable(Context context){
        String currentL = DesignIdSubXmlServer.getLayoutVersionInfo(context);
        String updateL = DesignIdSubXmlServer.getUpateLayoutVersionInfo(context);
        String currentB = DesignIdSubXmlServer.getBackgroundVersionInfo(context);
        String updateB = DesignIdSubXmlServer.getUpdateBackgroundVersionInfo(context);
        try{
            if(Integer.parseInt(currentL) < Integer.parseInt(updateL))
                return true;
            if(Integer.parseInt(currentB) < Integer.parseInt(updateB))
            return true;
        }catch(Exception e){
//버전 확인 실패 -> 업데이트가 없는걸로 해준다.
        }
        return false;
    }

    /**
     * Downloads the config file to a fixed local path and then parses that file. It returns the
     * text of the first direct child of the root element named update_version. Nested elements are
     * not searched. If no such child exists or the read or parse fails, it returns "0".
     */
    public static String getDesignIDInfoConfigVersion(Context context){
        String URL_config = Utils.getServer(context) + "/download/designid/config.asp";
        String fullpath_config = GlobalConst.DESIGNID_DOWNLOAD_DIR + "config.asp";
        Utils.downloadFile(URL_config, fullpath_config);

        FileInputStream fileIS = null;
        try {
            fileIS = new FileInputStream(fullpath_config);
            DocumentBuilderFactory documentBuilderFactroy = DocumentBuilderFactory.newInstance();
            // 외부 엔티티를 해석하지 않는다.
            documentBuilderFactroy.setExpandEntityReferences(false);
            // Parsers that reject these features throw here, and the exception is swallowed so
            // parsing still goes ahead with the parser's own settings.
            try {
                documentBuilderFactroy.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactroy.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            org.w3c.dom.Document document =
                    documentBuilderFactroy.newDocumentBuilder().parse(fileIS);

            Element xmlElement = document.getDocumentElement();
            NodeList childNodes = xmlElement.getChildNodes();
            int nLength = childNodes.getLength();

            for(int j = 0; j < nLength; j++){
                if(childNodes.item(j).getNodeName().equals("update_version")){
                    return childNodes.item(j).getTextContent();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (fileIS != null) {
                try {
                    fileIS.close();
                } catch (IOException ignored) {
                }
            }
        }

        return "0";
    }

    /**
     * Canonicalises both paths and requires the target to start with the base plus a trailing
     * separator. For example, base "/d/x/" with name "../y" resolves to "/d/y", which does not
     * start with "/d/x/", so the result is false. An empty base is treated as the current
     * directory, and any IOException also gives false.
     */
    private static boolean isInsideFolder(String base, String name) {
        try {
            String basePath = new File(base.isEmpty() ? "." : base).getCanonicalPath();
            String target = new File(base + name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Linear search using equals; it returns true on the first match and false for an empty list.
     */
    boolean checkDownloaded(ArrayList<String> arr, String check){
        for(int i =0; i < arr.size(); i++){
            if(arr.get(i).equals(check))
                return true;
        }
        return false;
    }

    public DlgDesignIdUpdate(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside the dialog cannot cancel it; only the buttons close it.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_print_product_download);
        // The version and size of this server-side info decide which sets need downloading.
        layoutInfo = DesignIdSubXmlServer.getLayoutInfo(mContext, true);
        backgrondInfo = DesignIdSubXmlServer.getBackgroundInfos(mContext, true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layoutversion = DesignIdSubXmlServer.getLayoutVersionInfo(mContext);
        backversion = DesignIdSubXmlServer.getBackgroundVersionInfo(mContext);

        // A set is marked for download only when its info version is strictly greater than the
        // stored one; stored "3" with info version 4 marks it.
        if(layoutInfo.version > Integer.parseInt(layoutversion))
            isLayoutDown = true;

        if(backgrondInfo.version > Integer.parseInt(backversion))
            isBackgroundDown = true;

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the button panel for the progress panel, so confirm cannot be pressed a
                // second time.
                findViewById(R.id.layoutButtons).setVisibility(View.GONE);
                findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);

                initPercent();

                // From Honeycomb on, plain execute() runs tasks serially, so the thread pool
                // executor is requested explicitly.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask = new TaskDownload();
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    (new TaskDownload()).execute();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView)findViewById(R.id.txtTitle)).setText(title);

        // Sizes are shown in MB with at most one decimal and grouping; 1234.56 displays as
        // "1,234.6".
        DecimalFormat format = new DecimalFormat("#,###.#");
        ((TextView) findViewById(R.id.txtDownLoadSize)).setText("다운로드 사이즈 - " + format.format(this.getUploadSize()) + "MB");
        // The progress panel stays hidden until confirm is pressed.
        findViewById(R.id.layoutDownload).setVisibility(View.GONE);
    }

    /**
     * Adds only the sizes of sets marked for download, so it is 0 when nothing is newer.
     */
    private double getUploadSize(){
        double size = 0;
        if(isLayoutDown == true)
            size += layoutInfo.size;

        if(isBackgroundDown == true)
            size += backgrondInfo.size;

        return size;
    }

    /**
     * The bar's maximum is the number of groups that will be downloaded, matching the
     * once-per-group increments in TaskDownload. For example, 3 layout groups and 2 background
     * groups give 5.
     */
    private void initPercent(){
        progressBar.setProgress(0);
        maxPercent = 0;

        if(isLayoutDown == true)
            maxPercent += layoutInfo.group.size();
        if(isBackgroundDown == true)
            maxPercent += backgrondInfo.group.size();

        progressBar.setMax(maxPercent);
    }

    private void setPercent(int percent){this.progressBar.setProgress(percent);}

    private class TaskDownload extends AsyncTask<Void, Integer, Void> {

        /**
         * The task is built inside onClick on the main thread, so this Handler posts to the main
         * looper.
         */
        Handler handler = new Handler();
        public float mCurPercent;

        public void onPreExecute() {}

        protected Void doInBackground(Void... params) {

            // Each item contributes its xml and thumb files, saved under the same name beneath the
            // layout folder.
            if(isLayoutDown == true){
                for(LayoutInfo.Group group : layoutInfo.group){
                    for(LayoutInfo.item item : group.items){

                        // A name that resolves outside the target folder is skipped without any
                        // progress or error.
                        if (isInsideFolder(GlobalConst.DESIGNID_LAYOUT_PATH, item.xml))
                            Utils.downloadFile(Utils.getServer(mContext) + "/download/designid/layout/" + item.xml,
                                    GlobalConst.DESIGNID_LAYOUT_PATH + item.xml);
                        if (isInsideFolder(GlobalConst.DESIGNID_LAYOUT_PATH, item.thumb))
                            Utils.downloadFile(Utils.getServer(mContext) + "/download/designid/layout/" + item.thumb,
                                    GlobalConst.DESIGNID_LAYOUT_PATH + item.thumb);
                    }

                    // Progress advances once per group, and cancellation is checked only after a
                    // whole group is finished.
                    curProgress++;
                    publishProgress(curProgress);

                    if (isCancelled()) {
                        return null;
                    }
                }
            }

            // Background items use edit_thumb rather than thumb as their second file.
            if(isBackgroundDown == true){
                for(LayoutInfo.Group group : backgrondInfo.group){
                    for(LayoutInfo.item item : group.items){

                        if (isInsideFolder(GlobalConst.DESIGNID_BACKGROUND_PATH, item.xml))
                            Utils.downloadFile(Utils.getServer(mContext) + "/download/designid/background/" + item.xml,
                                    GlobalConst.DESIGNID_BACKGROUND_PATH + item.xml);
                        if (isInsideFolder(GlobalConst.DESIGNID_BACKGROUND_PATH, item.edit_thumb))
                            Utils.downloadFile(Utils.getServer(mContext) + "/download/designid/background/" +item.edit_thumb,
                                    GlobalConst.DESIGNID_BACKGROUND_PATH + item.edit_thumb);
                    }
                    curProgress++;
                    publishProgress(curProgress);

                    if (isCancelled()) {
                        return null;
                    }
                }
            }

            // Reached only when neither loop returned early on cancellation.
            downloadsuccess = true;

            return null;
        }

        /**
         * With a max of 5 and progress 2, the bar shows 2 and the label shows (int)40.0 = "40%".
         * Progress is only published after a counted group, so maxPercent is at least 1 here.
         */
        protected void onProgressUpdate(Integer... progress) {

            setPercent(progress[0]);

            mCurPercent = progress[0] * 100.0F / maxPercent;

            // The label text is set on the main thread through the handler, after a hop through a
            // new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.txtPercentValue)).setText((int)mCurPercent + "%");
                        }
                    });
                }
            }).start();
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so the check pass follows only a
         * full download pass.
         */
        public void onPostExecute(Void result) {
            (new TaskResourceCheck()).execute();
        }
    }

    /**
     * Walks every group of both sets, whether or not the set was marked for download. It fetches
     * any file that is missing or empty, so files lost from an earlier update are restored too.
     */
    private class TaskResourceCheck extends AsyncTask<Void, Integer, Void> {

        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so onPostExecute cannot see the true
            // value left from TaskDownload.
            downloadsuccess = false;
        }

        protected Void doInBackground(Void... params) {
            for(LayoutInfo.Group group : layoutInfo.group){
                for(LayoutInfo.item item : group.items){

                    String remote = Utils.getServer(mContext) + "/download/designid/layout/" + item.xml;
                    String local = GlobalConst.DESIGNID_LAYOUT_PATH + item.xml;

                    File file = new File(local);

                    // The folder check comes first, so a name outside the folder is never fetched
                    // even when no local file exists.
                    if (isInsideFolder(GlobalConst.DESIGNID_LAYOUT_PATH, item.xml) && (!file.exists() || file.length() == 0)) {
                        Utils.downloadFile(remote, local);
                    }

                    remote = Utils.getServer(mContext) + "/download/designid/layout/" + item.thumb;
                    local = GlobalConst.DESIGNID_LAYOUT_PATH + item.thumb;

                    file = new File(local);

                    if (isInsideFolder(GlobalConst.DESIGNID_LAYOUT_PATH, item.thumb) && (!file.exists() || file.length() == 0)) {
                        Utils.downloadFile(remote, local);
                    }
                }
            }

            for(LayoutInfo.Group group : backgrondInfo.group){
                for(LayoutInfo.item item : group.items){

                    String remote = Utils.getServer(mContext) + "/download/designid/background/" + item.xml;
                    String local = GlobalConst.DESIGNID_BACKGROUND_PATH + item.xml;

                    File file = new File(local);

                    if (isInsideFolder(GlobalConst.DESIGNID_BACKGROUND_PATH, item.xml) && (!file.exists() || file.length() == 0)) {
                        Utils.downloadFile(remote, local);
                    }

                    remote = Utils.getServer(mContext) + "/download/designid/background/" + item.edit_thumb;
                    local = GlobalConst.DESIGNID_BACKGROUND_PATH + item.edit_thumb;

                    file = new File(local);

                    if (isInsideFolder(GlobalConst.DESIGNID_BACKGROUND_PATH, item.edit_thumb) && (!file.exists() || file.length() == 0)) {
                        Utils.downloadFile(remote, local);
                    }
                }
            }

            // Set only once both loops complete. The download results themselves are not
            // inspected, so an empty file after a retry still counts as done.
            downloadsuccess = true;

            return null;
        }

        public void onPostExecute(Void result) {
            if(downloadsuccess == true){
                // Both versions are written from the server info even if only one set was
                // downloaded; version 7 is stored as "7".
                DesignIdSubXmlServer.saveLayouotVersionInfo(mContext, String.format("%d", layoutInfo.version));
                DesignIdSubXmlServer.saveBackgroundVersionInfo(mContext, String.format("%d", backgrondInfo.version));
                mIsDirty = true;
            }
            // The dialog closes whether or not the versions were saved.
            dismiss();
        }
    }

};
