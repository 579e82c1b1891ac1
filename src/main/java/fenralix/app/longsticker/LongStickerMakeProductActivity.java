/*
 * Prepares a long-sticker product before editing. A background task downloads the design
 * configuration XML from the server, picks the design item whose book_content matches the incoming
 * sticker, and fetches its layout and preview files. For a new order it also builds the pages,
 * places the selected photos, fetches backgrounds and icons, and renders page previews; for an
 * order reopened from the cart it only rebuilds the page templates from the passed sticker. It
 * then opens LongStickerEditActivity. A Handler-driven watchdog compares the stage and count last
 * reported by the task every 50 seconds and, if nothing moved, offers to restart the task or
 * leave; checkType and checkProcVal are the state the task and the watchdog share.
 */
package fenralix.app.longsticker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * mCurSticker arrives in the intent; for a new order the task replaces it with a freshly built
 * sticker, and whichever object it holds at the end is what the task passes to the editor.
 */
public class LongStickerMakeProductActivity extends BaseActivity implements View.OnClickListener {

    private LongStickerProductInfo mCurSticker;
    private boolean fromCart = false;
    private ProgressBar progressBar;
    private TextView txtUpdateName;
    private TextView txtPercent;
    private TextView txtCount;
    /**
     * The retry path replaces this with a new instance each time, because an AsyncTask instance
     * can be executed only once.
     */
    private DesignUpdate designUpdate;
    private int paperType;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_make_product);
        initView();
    }


    /**
     * Reads the extras, binds the progress views, starts the download task and then the watchdog.
     */
    private void initView()
    {
        // The assignment inside the condition stores the cart flag. Only a new order reads
        // ImageCount, the number of photos per page; otherwise imageCount stays at 1.
        if ( (fromCart = getIntent().getBooleanExtra("fromcart",false)) == true)
        {
            mCurSticker = (LongStickerProductInfo)getIntent().getSerializableExtra("LongSticker");
        }
        else {
            mCurSticker = (LongStickerProductInfo)getIntent().getSerializableExtra("LongSticker");
            imageCount = getIntent().getIntExtra("ImageCount",1);
        }
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        txtUpdateName = (TextView)findViewById(R.id.txtUpdateName);
        txtPercent = (TextView)findViewById(R.id.txtPercent);
        txtCount = (TextView)findViewById(R.id.txtCount);
        designUpdate = new DesignUpdate();
        designUpdate.execute();

        // 서버 재시도 체크 관련
        oldCheckType = -1;
        // Reported stages and counts are never negative, so the -1 sentinels guarantee that the
        // watchdog's first run never sees a match; that run then records the current values as its
        // baseline.
        oldCheckVal = -1;
        checkStartFlag = true;

        mHandler = new Handler();
        // The first check runs synchronously here, and the next one is scheduled 50 seconds later.
        startRepeatingTask();
    }

    /**
     * Stage code and current count from the latest onProgressUpdate; the watchdog compares them
     * with the previous snapshot.
     */
    int checkType;
    int checkProcVal;
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the pending check so the Handler does not run the watchdog after the activity is
        // gone.
        stopRepeatingTask();
    }
    /**
     * Snapshot of checkType and checkProcVal taken by the previous watchdog run.
     */
    int oldCheckType;
    int oldCheckVal;
    /**
     * While this is true, each watchdog run reposts itself from its finally block.
     */
    Boolean checkStartFlag = false;
    /**
     * Photos per sticker page; the task divides by it to size the page list and to place each
     * photo.
     */
    int imageCount=1;

    private Handler mHandler;
    private int mInterval = 50000; // 50 seconds

    /**
     * A stage and count that are unchanged across two consecutive runs count as a stalled network.
     * Example: stage 0 with count 3 both now and 50 seconds ago opens the dialog.
     * stopRepeatingTask clears checkStartFlag inside the try, so the finally block does not repost
     * while the dialog is open.
     */
    Runnable mStatusChecker = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (oldCheckType == checkType && checkProcVal == oldCheckVal)
                {

                    final Confirm2Dlg dlg = new Confirm2Dlg(LongStickerMakeProductActivity.this,"네트워크 연결 상태가 원활하지 않습니다." + "\n재시도 하시겠습니까?", "예", "아니오" );
                    dlg.show();
                    stopRepeatingTask();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // When the dialog reports mIsDirty, the task is restarted. An
                            // unfinished task is cancelled, a new one runs, and the snapshot is
                            // reset to -1 so the restarted watchdog starts from a fresh baseline.
                            if(dlg.mIsDirty) {

                                LongStickerMakeProductActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (designUpdate != null && designUpdate.getStatus() != AsyncTask.Status.FINISHED)
                                            designUpdate.cancel(true);
                                        designUpdate = new DesignUpdate();
                                        designUpdate.execute();
                                        oldCheckType = -1;
                                        oldCheckVal = -1;
                                        startRepeatingTask();
                                    }
                                });

                            }
                            else    // NO
                            {
                                // Declining leaves the screen. A cart-launched screen opens
                                // CartActivity and returns at once. Otherwise the screen closes,
                                // the task is cancelled and the shared photo selection is cleared.
                                if(fromCart)
                                {
                                    Intent intent = new Intent(LongStickerMakeProductActivity.this, CartActivity.class);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                finish();
                                overridePendingTransition(0, 0);
                                designUpdate.cancel(true);
                                PhotoImageContents.selectedThumbIds.clear();
                            }

                        }
                    });
                }
                // The baseline is taken after every run, including one that opened the dialog.
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally
            {
                if (checkStartFlag)
                    mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    void startRepeatingTask()
    {
        checkStartFlag = true;
        mStatusChecker.run();
    }

    /**
     * Accepts a file name only if it resolves to a location below baseDir once ".." and links are
     * resolved. The name is appended directly to baseDir. Null or empty names, and paths that
     * cannot be resolved, are rejected. Example: base /a/xml/ with name ../x resolves to /a/x,
     * which lacks the /a/xml/ prefix, so the result is false.
     */
    private static boolean isInsideDir(String baseDir, String fileName)
    {
        if (fileName == null || fileName.length() == 0)
            return false;
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + fileName).getCanonicalPath();
            // Appending the separator stops a sibling such as /a/xml2 from matching the base
            // /a/xml.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Clearing the flag also stops a run already in progress from reposting itself.
     */
    void stopRepeatingTask()
    {
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag = false;
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() )
        {
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        final Confirm2Dlg dlg = new Confirm2Dlg(this,"업데이트를 취소하고\n메인 페이지로 이동하시겠습니까?", "예", "아니오" );
        dlg.show();

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg)dialog;
                if(dlg.mIsDirty)
                {
                    finish();
                    LongStickerMakeProductActivity.this.overridePendingTransition(0, 0);
                    designUpdate.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Runs the whole preparation off the UI thread. Each progress report is a triple of stage
     * code, current count and total. isSuccessed becomes true only when doInBackground reaches its
     * end, and onPostExecute uses it to choose between opening the editor and reporting failure.
     */
    private class DesignUpdate extends AsyncTask<Void, Integer, Void> {

        private boolean isSuccessed = false;

        @Override
        protected void onPreExecute() {
            // Only the initial state; each progress update resets the maximum to the reported
            // total.
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            String xmlUrl = Utils.getServer(LongStickerMakeProductActivity.this) + "/download/longsticker_s1/config.asp";
            Log.i("url_xml", xmlUrl);

            // The configuration is saved to a fixed local path and then parsed from that file.
            Utils.downloadFile(xmlUrl, GlobalConst.LOCAL_LONGSTICKER_DIR + "config.asp");

            // designInfo collects fields and is reused across product elements, so a product that
            // omits a field keeps the value from an earlier one. out_designInfo stays a fresh
            // empty DesignInfo unless a matching item is found.
            DesignInfo out_designInfo = new DesignInfo();
            DesignInfo designInfo = new DesignInfo();

            try
            {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                FileInputStream stream = new FileInputStream(GlobalConst.LOCAL_LONGSTICKER_DIR + "config.asp");
                Document document;
                try
                {
                    document = documentBuilder.parse(stream);
                }
                finally
                {
                    // Closing in finally releases the file even when parsing throws.
                    stream.close();
                }

                Element element = document.getDocumentElement();
                NodeList nodeList = element.getChildNodes();

                // If a fenralix_product_list element exists, the search narrows to its children;
                // otherwise the root's children are scanned.
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        if (nodeList.item(i).getNodeName().equals("fenralix_product_list"))
                        {
                            nodeList = nodeList.item(i).getChildNodes();
                            break;
                        }
                    }
                }

                // choice product
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        // Each product element's child elements fill designInfo by tag name; size
                        // is skipped. version and both prices are parsed as integers.
                        if (nodeList.item(i).getNodeName().equals("product"))
                        {
                            NodeList nodeList2 = nodeList.item(i).getChildNodes();
                            for (int j = 0; j < nodeList2.getLength(); j++) {
                                Node node2 = nodeList2.item(j);
                                if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("book_type"))
                                    designInfo.book_type = node2.getTextContent();
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("book_size"))
                                    designInfo.book_size = node2.getTextContent();
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("name"))
                                    designInfo.name = node2.getTextContent();
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("size"))
                                    continue;
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("version"))
                                    designInfo.version = Integer.parseInt(node2.getTextContent());
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("origin_price"))
                                    designInfo.origin_price = Integer.parseInt(node2.getTextContent());
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("book_content"))
                                    designInfo.book_content = node2.getTextContent();
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("sale_price"))
                                    designInfo.sale_price = Integer.parseInt(node2.getTextContent());
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("need_img"))
                                    designInfo.need_img = node2.getTextContent();
                                else if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getNodeName().equals("item"))
                                {
                                    Element elementItem = (Element) nodeList2.item(j);
                                    final DesignInfo.ConfigItemInfo ciInfo = new DesignInfo.ConfigItemInfo();
                                    ciInfo.layout_xml = elementItem.getAttribute("xml");
                                    ciInfo.thumb = elementItem.getAttribute("thumb");

                                    // The match uses the book_content read so far, so it only hits
                                    // when book_content comes before item inside a product. The
                                    // copy receives just this one item. The break leaves only the
                                    // child loop, so a later matching product replaces the result.
                                    if (designInfo.book_content.equals(mCurSticker.m_sDesign_BookContent))
                                    {
                                        DesignInfo newDesignInfo = designInfo.copy(designInfo);
                                        newDesignInfo.items.add(ciInfo);

                                        out_designInfo = newDesignInfo;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            catch(IOException e)
            {
                e.printStackTrace();
                // A read or parse failure ends the task without success only for a new order. A
                // cart order continues with whatever out_designInfo holds and later rebuilds its
                // pages from the passed sticker.
                if (fromCart == false)
                    return null;
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
                if (fromCart == false)
                    return null;
            }
            catch (SAXException e)
            {
                e.printStackTrace();
                if (fromCart == false)
                    return null;
            }

            String layoutUrl = GlobalConst.LOCAL_LONGSTICKER_XML_DIR;
            String previewUrl = GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR;
            String bgUrl = GlobalConst.LOCAL_LONGSTICKER_BACKGROUND_DIR;
            String iconUrl = GlobalConst.LOCAL_LONGSTICKER_ICON_DIR;
            GlobalFunction.MakeDirectory(layoutUrl);
            GlobalFunction.MakeDirectory(previewUrl);
            GlobalFunction.MakeDirectory(bgUrl);
            GlobalFunction.MakeDirectory(iconUrl);

            // Each item costs two steps, one for its layout and one for its preview; with 3 items
            // the bar runs from 1/6 to 6/6.
            int nMaxCount = out_designInfo.items.size() * 2;
            int nProgCount = 0;
            // 레이아웃
            for (DesignInfo.ConfigItemInfo ciInfo : out_designInfo.items) {
                String layoutFileName = ciInfo.layout_xml;
                // A file is downloaded only when its name stays inside the directory and it is not
                // already cached; existing files are reused.
                if (isInsideDir(layoutUrl, layoutFileName) && !new File(layoutUrl + layoutFileName).exists())
                {
                    String xmlUrl2 = Utils.getServer(LongStickerMakeProductActivity.this)+ "/download/longsticker_s1/xml/" + layoutFileName;
                    Utils.downloadFile(xmlUrl2, layoutUrl + layoutFileName);
                }
                publishProgress(0, ++nProgCount, nMaxCount);
                // Cancellation is checked after each file, so a restart or back press stops the
                // work between downloads.
                if (isCancelled()) return null;

                String previewFileName = ciInfo.thumb;
                if (isInsideDir(previewUrl, previewFileName) && !new File(previewUrl + previewFileName).exists())
                {
                    String previewUrl2 = Utils.getServer(LongStickerMakeProductActivity.this) + "/download/longsticker_s1/preview/" + previewFileName;
                    Utils.downloadFile(previewUrl2, previewUrl + previewFileName);
                }
                publishProgress(0, ++nProgCount, nMaxCount);
                if (isCancelled()) return null;
            }

            /* 신규 초기화 */
            if (fromCart == false)
            {
                // New order: build the sticker from scratch, keeping only the chosen design
                // content.
                String strBookContent = mCurSticker.m_sDesign_BookContent;

                mCurSticker = new LongStickerProductInfo();
                mCurSticker.m_sDesign_BookContent = strBookContent;
                // The book number comes from the current time cast to int, so it keeps only the
                // low 32 bits.
                mCurSticker.m_nBookNo = (int)System.currentTimeMillis();
                int imageCnt = PhotoImageContents.selectedThumbIds.size();
                // One page per full group of imageCount photos, plus one page for any remainder.
                // Example: 7 photos with imageCount 3 give 2 pages, then 1 more for the leftover
                // photo, so 3 pages. All pages share the same out_designInfo object.
                for(int i = 0; i<imageCnt / imageCount; i++){   // Long Sticker Page Add
                    mCurSticker.m_DesignList.add(out_designInfo);
                }
                if(imageCnt %imageCount > 0 ){
                    mCurSticker.m_DesignList.add(out_designInfo);
                }
                mCurSticker.m_nPrice = out_designInfo.sale_price;
                // The templates are built from the pages here so that the photo loop below has a
                // page at each index.
                LongStickerEditActivity.mPageListTemplate = mCurSticker.initLongSticker(LongStickerMakeProductActivity.this);


                // 페이지 add
                for(int i = 0; i <PhotoImageContents.selectedThumbIds.size(); i++){
                    DicaBookFile file = null;
                    file = new DicaBookFile();
                    PhotoImageContents.SelThumb li = PhotoImageContents.selectedThumbIds.get(i);
                    // Type 0 is a device gallery photo. Any other type indexes the SNS collections
                    // and points the file path at that type's local SNS folder.
                    if (li.Type == 0) {
                        GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(li.ThumbIds);
                        file.m_nThumbId = gf.m_lThumbnailId;
                        file.m_strFilePath = gf.m_strFullPath;
                        file.m_nRotation = Utils.GetExifOrientation(gf.m_strFullPath);

                        // The stored dimensions are zero until the image size has been read, so
                        // they are filled in from the file only when needed, along with the photo
                        // date.
                        if (gf.m_nWidth == 0 || gf.m_nHeight == 0) {
                            gf.setImageSizeFromFile();
                            gf.m_strPhotoDate = GlobalFunction.getPhotoDate(gf.m_strFullPath);
                        }
                        file.m_Width = gf.m_nWidth;
                        file.m_Height = gf.m_nHeight;
                    } else {

                        SNSContents.SNSImageFile si = PhotoImageContents.SNS.elementAt(li.Type).SNSFiles.get(li.ThumbIds.intValue());
                        file.m_nThumbId = si.m_lThumbnailId;
                        file.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[li.Type] + si.m_strName;
                        file.m_nRotation = Utils.GetExifOrientation(si.m_strOriginalUrl);
                        file.m_Width = si.m_nWidth;
                        file.m_Height = si.m_nHeight;

                    }
                    ArrayList<DicaBookFile> files = new ArrayList<>();
                    files.add(file);

                    // Integer division places photos in order. With imageCount 3, photos 0 to 2 go
                    // to page 0, 3 to 5 to page 1, and 6 to page 2.
                    int pageIndex=i/imageCount;
                    LongStickerEditActivity.mPageListTemplate.get(pageIndex).mPhotoList.add(file);
                }

                // The templates are built again from the sticker, and the background, icon and
                // preview steps below use this new list.
                LongStickerEditActivity.mPageListTemplate = mCurSticker.initLongSticker(LongStickerMakeProductActivity.this);
                int bgMaxCount = LongStickerEditActivity.mPageListTemplate.size();
                int bgCount = 0;
                // 배경
                for (int i = 0; i < LongStickerEditActivity.mPageListTemplate.size(); i++)
                {
                    LongStickerPageTemplate template = LongStickerEditActivity.mPageListTemplate.get(i);
                    String bgFileName = template.mBackgroundFile;

                    // The same cached-download rule used for layouts applies to each page's
                    // background and to every icon frame on the page.
                    if (isInsideDir(bgUrl, bgFileName) && !new File(bgUrl + bgFileName).exists()) {
                        String bgUrl2 = Utils.getServer(LongStickerMakeProductActivity.this) + "/download/longsticker_s1/background/" + bgFileName;
                        Utils.downloadFile(bgUrl2, bgUrl + bgFileName);
                    }

                    for(int j =0 ;j<template.mListIconFrame.size(); j++){
                        String imgIconName = template.mListIconFrame.get(j).filename;
                        if(isInsideDir(iconUrl, imgIconName) && !new File(iconUrl + imgIconName).exists()){
                            String imgIconUrl = Utils.getServer(LongStickerMakeProductActivity.this) + "/download/longsticker_s1/icon/" +imgIconName;
                            Utils.downloadFile(imgIconUrl, iconUrl+imgIconName);

                        }
                    }
                    // 프리뷰 생성
                    try {

                        Bitmap previewMap = null;
                        // Each page is rendered at scale 2.0 and saved as a PNG in the preview
                        // directory. If the template's preview name already exists, the template
                        // is given a new timestamp-based name so the existing file is not
                        // overwritten.
                        previewMap = GlobalFunction.getLongStickerPage(LongStickerMakeProductActivity.this, template, 2.0f,false);

                        File file = new File(String.format("%s%s", GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR, template.mPreviewFileName));

                        if (file.exists()) {
                            template.mPreviewFileName = System.currentTimeMillis() + ".png";
                            file = new File(String.format("%s%s", GlobalConst.LOCAL_LONGSTICKER_PREVIEW_DIR, template.mPreviewFileName));
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        previewMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        previewMap.recycle();
                        fos.flush();
                        fos.close();

                        if (previewMap != null) {
                            previewMap.recycle();
                            previewMap = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stage 1 reports one step per page; the total is the page count.
                    publishProgress(1, ++bgCount, bgMaxCount);

                    if (isCancelled()) return null;
                }

            }
            else        // 카트에서 넘어오는 경우일때
            {
                // Cart order: no downloads of backgrounds or icons and no previews. The page
                // templates come straight from the sticker passed in the intent.
                LongStickerEditActivity.mPageListTemplate = mCurSticker.initLongSticker(LongStickerMakeProductActivity.this);

            }

            isSuccessed = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Skips the hand-off when the task was cancelled by a restart or by leaving the
            // screen.
            if (isCancelled())
                return;

            // Success passes the prepared sticker and the cart flag to the editor and closes this
            // screen without a transition animation.
            if (isSuccessed)
            {
                txtUpdateName.setText("업데이트 완료");
                txtPercent.setText("100%");

                Intent intent = new Intent(LongStickerMakeProductActivity.this, LongStickerEditActivity.class);
                intent.putExtra("LongSticker", mCurSticker);
                intent.putExtra("fromcart", fromCart);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                // Failure shows a message and closes the screen. A cart-launched screen also
                // returns RESULT_CANCELED to its caller.
                Toast.makeText(LongStickerMakeProductActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();

                if(fromCart == true)
                    setResult(RESULT_CANCELED);

                finish();
                return;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // values holds stage, current count and total.
            progressBar.setMax(values[2]);
            progressBar.setProgress(values[1]);

            switch (values[0])
            {
                case 0:
                    txtUpdateName.setText("레이아웃 업데이트중");
                    break;
                case 1:
                    txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
                    break;
                case 2:
                    txtUpdateName.setText("업데이트 완료");
                    break;
            }

            // Integer percentage; for example, 3 of 4 steps shows 75%.
            int percent =  values[1] * 100 / values[2];
            txtPercent.setText(String.valueOf(percent + "%"));
            txtCount.setText(String.valueOf(values[1] + "/" + values[2]));

            // These two values are what the watchdog compares; a stage or count that stops
            // changing for 50 seconds triggers its dialog.
            checkType = values[0];
            checkProcVal = values[1];

        }
    }

}
