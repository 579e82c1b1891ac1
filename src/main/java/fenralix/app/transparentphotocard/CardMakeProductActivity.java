/*
 * Builds a transparent photo card product before editing. A background task downloads a product
 * config XML, parses it into a DesignInfo, and fetches each listed layout XML and preview
 * thumbnail. It then either creates a new card from the globally selected photos or reuses a card
 * handed in from the cart. Next it downloads page backgrounds and icons and renders a PNG preview
 * per page before opening CardEditActivity. The task shares state through static fields
 * (transPhotoCard, CardEditActivity.pageListTemplate, PhotoImageContents.selectedThumbIds). A
 * repeating watchdog compares the task's last reported progress between ticks and offers a retry
 * when it has stalled.
 */
package fenralix.app.transparentphotocard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class CardMakeProductActivity extends BaseActivity implements View.OnClickListener
{
    //transparency photo card product
    public static TransPhotoCard transPhotoCard;
    /**
     * Set from the "fromcart" intent extra; it selects between building a new card and reusing the
     * passed card, and decides where a declined retry returns to.
     */
    private boolean fromCart = false;

    private ProgressBar progressBar;
    private TextView txtUpdateName;
    private TextView txtPercent;
    private TextView txtCount;

    /**
     * The single running download task; retry and back-press cancel it through this reference, so
     * it must be reassigned whenever a new task is started.
     */
    private DesignUpdate designUpdate;

    /**
     * While true the watchdog reposts itself; stopRepeatingTask clears it before the finally block
     * in mStatusChecker runs, so no further tick is queued.
     */
    Boolean checkStartFlag = false;
    /**
     * checkType/checkProcVal are written by onProgressUpdate; oldCheckType/oldCheckVal hold the
     * values seen at the previous watchdog tick.
     */
    int checkType;
    int checkProcVal;
    int oldCheckType;
    int oldCheckVal;

    private Handler mHandler;
    /**
     * Watchdog period in milliseconds (50 seconds) between progress comparisons.
     */
    private int mInterval = 50000;

    /**
     * Runs once immediately from startRepeatingTask and then on the main thread every mInterval; a
     * stall is a tick where both stage and counter equal the previous tick's.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (oldCheckType == checkType)
                {
                    // Example: the first tick stores 0/0 (fields still at their defaults); if no
                    // progress is published within 50 s, the next tick sees 0/0 again and shows
                    // the retry dialog.
                    if (checkProcVal == oldCheckVal)
                    {
                        final Confirm2Dlg Dlg = new Confirm2Dlg(CardMakeProductActivity.this, "네트워크 연결 상태가 원활하지 않습니다.\n재시도 하시겠습니까?", "예", "아니오");
                        Dlg.show();
                        // Stops ticking while the dialog is open so the same stall is not reported
                        // twice.
                        stopRepeatingTask();
                        Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (Dlg.mIsDirty) {
                                    CardMakeProductActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The old task is cancelled only if it has not already
                                            // finished, so two tasks do not write the same shared
                                            // card state at once.
                                            if (designUpdate != null && designUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                                                designUpdate.cancel(true);
                                            }

                                            designUpdate = new DesignUpdate();
                                            designUpdate.execute();

                                            // Reset to -1 because checkType/checkProcVal still
                                            // hold the stalled values; without this the first tick
                                            // of the new run would match them and report a stall
                                            // immediately.
                                            oldCheckType = -1;
                                            oldCheckVal = -1;

                                            startRepeatingTask();
                                        }
                                    });
                                } else {
                                    // Declining the retry leaves the flow: a cart launch goes back
                                    // to CartActivity, otherwise the activity closes without a
                                    // transition animation; in both cases the photo selection is
                                    // cleared.
                                    if (fromCart) {
                                        Intent intent = new Intent(CardMakeProductActivity.this, CartActivity.class);
                                        startActivity(intent);
                                        finish();
                                        designUpdate.cancel(true);
                                        PhotoImageContents.selectedThumbIds.clear();
                                    } else {
                                        finish();
                                        overridePendingTransition(0, 0);
                                        designUpdate.cancel(true);
                                        PhotoImageContents.selectedThumbIds.clear();
                                    }
                                }
                            }
                        });
                    }
                }

                // Recorded after the comparison so the next tick compares against this tick's
                // values.
                oldCheckType = checkType;
                oldCheckVal = checkProcVal;
            } finally {
                if (checkStartFlag)
                    mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_make_product);

        initView();
    }

    private void initView() {
        // A card passed from the cart is taken from the intent only when no card is already held
        // in the static field.
        fromCart = getIntent().getBooleanExtra("fromcart", false);
        if (fromCart) {
            if (transPhotoCard == null)
                transPhotoCard = (TransPhotoCard) getIntent().getSerializableExtra("card");
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtUpdateName = (TextView) findViewById(R.id.txtUpdateName);
        txtPercent = (TextView) findViewById(R.id.txtPercent);
        txtCount = (TextView) findViewById(R.id.txtCount);

        // The task is started before the watchdog so that progress updates can begin arriving
        // before the first comparison.
        designUpdate = new CardMakeProductActivity.DesignUpdate();
        designUpdate.execute();

        // -1 never matches a real stage or counter, so the first tick cannot report a stall.
        oldCheckType = -1;
        oldCheckVal = -1;

        checkStartFlag = true;

        mHandler = new Handler();
        startRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    /**
     * run() is called directly, so the first check happens synchronously on the caller's thread;
     * later checks are posted to mHandler.
     */
    void startRepeatingTask() {
        checkStartFlag = true;
        mStatusChecker.run();
    }

    /**
     * Both steps are needed: removeCallbacks drops a tick already queued, and clearing the flag
     * stops the tick that is currently running from reposting itself.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
        checkStartFlag = false;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test; returns false if either path cannot be resolved.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A separator is appended to the base so that a sibling directory does not pass as a
            // child. Example: base "/d/xml" becomes "/d/xml/"; "/d/xml2/a.xml" fails the test,
            // while "/d/xml/a.xml" passes.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackPressed()
    {
        final Confirm2Dlg Dlg = new Confirm2Dlg(CardMakeProductActivity.this, "업데이트를 취소하고\n메인 페이지로 이동하시겠습니까?", "예", "아니오");
        Dlg.show();
        Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a confirmed dialog leaves; it cancels the task, clears the photo selection
                // and drops the static card so a later launch does not reuse it.
                if (((Confirm2Dlg)dialog).mIsDirty) {
                    finish();
                    overridePendingTransition(0, 0);
                    designUpdate.cancel(true);
                    PhotoImageContents.selectedThumbIds.clear();
                    transPhotoCard = null;
                }
            }
        });
    }

    /**
     * Reports progress as three integers: stage (0 = layout files, 1 = page building), current
     * count, and total count.
     */
    private class DesignUpdate extends AsyncTask<Void, Integer, Void> {
        /**
         * Set true only when doInBackground runs to its end; any early return leaves it false.
         */
        private boolean isSuccessed = false;

        @Override
        protected void onPreExecute() {
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String downloadUrl = null;              // server download URL
            String destPath = null;                 // client file save path

            // All config, layout, preview, background and icon URLs are built from this server
            // base plus a subfolder.
            String transphotocard_base = Utils.getServer(CardMakeProductActivity.this) + "/download/transparency_card_s1/";

            // 투명 포토카드 컨피그 파일을 다운 받음
            downloadUrl = transphotocard_base + "config.asp";
            // The config is saved to disk and then parsed from that saved file rather than from
            // the response.
            destPath = GlobalConst.TRANSPHOTOCARD_DOWNLOAD_DIR + "config.asp";
            Utils.downloadFile(downloadUrl, destPath);

            // 컨피그파일을 파싱하여 투명 포토카드 상품 정보를 가져옴
            String config_file = GlobalConst.TRANSPHOTOCARD_DOWNLOAD_DIR + "config.asp";
            InputStream inputSteam = null;
            Document document = null;
            DesignInfo di = new DesignInfo();

            try {
                inputSteam = new FileInputStream(config_file);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                document = builder.parse(inputSteam);

                Element rootElement = document.getDocumentElement();

                NodeList items = rootElement.getChildNodes();
                // Moves items down to the children of fenralix_product_list. If that element is
                // missing, products are looked for directly under the root.
                for (int j = 0; j < items.getLength(); j++) {
                    Node item = items.item(j);
                    // If a fenralix_product_list element exists, the search continues among its
                    // children; otherwise product elements are taken directly from the root's
                    // children.
                    if ((item.getNodeType() == Node.ELEMENT_NODE) && (item.getNodeName().equals("fenralix_product_list"))) {
                        items = item.getChildNodes();
                        break;
                    }
                }

                for (int j = 0; j < items.getLength(); j++) {
                    Node item = items.item(j);
                    if ((item.getNodeType() == Node.ELEMENT_NODE) && (item.getNodeName().equals("product"))) {
                        NodeList node = item.getChildNodes();

                        // Scalar fields are overwritten by each product element, so with several
                        // products the last one's values remain, while item entries from all
                        // products are appended to di.items.
                        for (int k = 0; k < node.getLength(); k++) {
                            Node n = node.item(k);
                            if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("book_type"))) {
                                di.book_type = n.getTextContent();
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("book_size"))) {
                                di.book_size = n.getTextContent();
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("name"))) {
                                di.name = n.getTextContent();
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("size"))) {
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("version"))) {
                                // version, origin_price and sale_price are parsed as integers; the
                                // size element is matched but its text is not stored.
                                di.version = Integer.parseInt(n.getTextContent());
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("origin_price"))) {
                                di.origin_price = Integer.parseInt(n.getTextContent());
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("book_content"))) {
                                di.book_content = n.getTextContent();
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("sale_price"))) {
                                di.sale_price = Integer.parseInt(n.getTextContent());
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("need_img"))) {
                                di.need_img = n.getTextContent();
                            } else if ((n.getNodeType() == Node.ELEMENT_NODE) && (n.getNodeName().equals("item"))) {
                                // Each item element adds one layout entry, made from its "xml" and
                                // "thumb" attributes.
                                Element element = (Element) node.item(k);
                                DesignInfo.ConfigItemInfo configItemInfo = new DesignInfo.ConfigItemInfo();
                                configItemInfo.layout_xml = element.getAttribute("xml");
                                configItemInfo.thumb = element.getAttribute("thumb");

                                di.items.add(configItemInfo);
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } finally {
                if (inputSteam != null) {
                    try {
                        inputSteam.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // xml파일 및 preview썸네일 다운로드
            String xmlDir = GlobalConst.TRANSPHOTOCARD_XML_DIR;
            String thumbDir = GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR;
            String backDir = GlobalConst.TRANSPHOTOCARD_BACK_DIR;
            String iconDir = GlobalConst.TRANSPHOTOCARD_ICON_DIR;

            // Two steps per item (layout XML plus preview). Example: 3 items give a total of 6,
            // and progress runs 1/6 to 6/6.
            int count = di.items.size() * 2;
            int curPos = 0;

            for (DesignInfo.ConfigItemInfo ii : di.items) {
                downloadUrl = transphotocard_base + "xml/" + ii.layout_xml;
                destPath = xmlDir + ii.layout_xml;

                File f = new File(destPath);
                // An existing file is kept as a cache and not downloaded again; names that resolve
                // outside the target directory are never written.
                if (f.exists() == false && isInsideDir(xmlDir, destPath)) {
                    Utils.downloadFile(downloadUrl, destPath);
                }

                publishProgress(0, ++curPos, count);

                // Cancellation is checked after each file, so a cancel takes effect within one
                // download.
                if (isCancelled())
                    return null;

                downloadUrl = transphotocard_base + "preview/" + ii.thumb;

                destPath = thumbDir + ii.thumb;

                f = new File(destPath);
                if (f.exists() == false && isInsideDir(thumbDir, destPath)) {
                    Utils.downloadFile(downloadUrl, destPath);
                }

                publishProgress(0, ++curPos, count);

                if (isCancelled())
                    return null;
            }

            // A new card is built only for a fresh order; a cart order reuses the card it was
            // given and skips photo assignment.
            if (fromCart == false) {
                // 디자인 정보를 받지 못했으면 실패로 처리한다.
                if (di.items.isEmpty() && PhotoImageContents.selectedThumbIds.size() > 0)
                    return null;
                // 투명포토카드 생성
                transPhotoCard = new TransPhotoCard();
                // Each selected photo gets one page design, always the first layout listed in the
                // config.
                for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); ++i) {
                    transPhotoCard.m_DesignList.add(di.items.get(0).layout_xml);
                }

                // The card price comes from the config's sale_price, which is 0 if the config
                // lacked it.
                transPhotoCard.m_nPrice = di.sale_price;
                transPhotoCard.m_vtPageList.clear();

                // 투명 포토카드 초기화
                CardEditActivity.pageListTemplate = transPhotoCard.initTransPhotoCard(CardMakeProductActivity.this);

                // Assumes the template list has at least as many pages as there are selected
                // photos, since page i receives photo i.
                for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); ++i) {
                    DicaBookFile f = new DicaBookFile();
                    PhotoImageContents.SelThumb sel_thumb = PhotoImageContents.selectedThumbIds.get(i);
                    // Type 0 is a local gallery photo looked up by thumbnail id; any other type
                    // indexes PhotoImageContents.SNS, and ThumbIds is used as a list position.
                    if (sel_thumb.Type == 0) {
                        final GalleryContents.GalleryFile info = GalleryContents.getGalleryFileByThumbId(sel_thumb.ThumbIds);
                        f.m_nThumbId = info.m_lThumbnailId;
                        f.m_strFilePath = info.m_strFullPath;
                        f.m_nRotation = Utils.GetExifOrientation(info.m_strFullPath);

                        // Missing dimensions are read from the image file, and the photo date is
                        // filled in at the same time.
                        if ((info.m_nWidth == 0) || (info.m_nHeight == 0)) {
                            info.setImageSizeFromFile();
                            info.m_strPhotoDate = GlobalFunction.getPhotoDate(info.m_strFullPath);
                        }

                        f.m_Width = info.m_nWidth;
                        f.m_Height = info.m_nHeight;
                    } else {
                        SNSContents.SNSImageFile info = PhotoImageContents.SNS.elementAt(sel_thumb.Type).SNSFiles.get(sel_thumb.ThumbIds.intValue());
                        f.m_nThumbId = info.m_lThumbnailId;
                        // SNS photos are read from the per-source local folder selected by Type,
                        // while the rotation comes from the original URL.
                        f.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[sel_thumb.Type] + info.m_strName;
                        f.m_nRotation = Utils.GetExifOrientation(info.m_strOriginalUrl);
                        f.m_Width = info.m_nWidth;
                        f.m_Height = info.m_nHeight;
                    }

                    ArrayList<DicaBookFile> pagePhotoList = new ArrayList<>();
                    pagePhotoList.add(f);
                    CardEditActivity.pageListTemplate.get(i).mPhotoList.add(f);
                }

                // 투명 포토카드 초기화
                CardEditActivity.pageListTemplate = transPhotoCard.initTransPhotoCard(CardMakeProductActivity.this);

                // 배경이미지 및 아이콘이미지 다운로드
                int count2 = CardEditActivity.pageListTemplate.size();
                int curPage2 = 0;

                for (int i = 0; i < CardEditActivity.pageListTemplate.size(); ++i) {
                    TransPhotoCardPageTemplate template = CardEditActivity.pageListTemplate.get(i);

                    downloadUrl = transphotocard_base + "background/" + template.mBackgroundFile;
                    destPath = backDir + template.mBackgroundFile;
                    File f = new File(destPath);
                    // Backgrounds and icons use the same rule as layouts: download only when the
                    // file is missing and the path stays inside its directory.
                    if (f.exists() == false && isInsideDir(backDir, destPath)) {
                        Utils.downloadFile(downloadUrl, destPath);
                    }

                    for (int m = 0; m < template.mListIconFrame.size(); ++m) {
                        downloadUrl = transphotocard_base + "icon/" + template.mListIconFrame.get(m).filename;
                        destPath = iconDir + template.mListIconFrame.get(m).filename;
                        f = new File(destPath);
                        if (f.exists() == false && isInsideDir(iconDir, destPath)) {
                            Utils.downloadFile(downloadUrl, destPath);
                        }
                    }

                    try {
                        // Renders the page at 4x scale; any failure while rendering or saving is
                        // caught, so one bad page does not stop the others.
                        Bitmap bmp = GlobalFunction.getTransPhotoCardPage(CardMakeProductActivity.this, template, 4.0f);
                        String filename = String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR, template.mPreviewFileName);
                        File file = new File(filename);
                        // The template's preview name is replaced with a millisecond timestamp, so
                        // later readers of the template see the name actually written.
                        if (file.exists()) {
                            // 똑같은 파일명이 있을때, 적당하게 중복 안되는 이름을 지정해준다.
                            template.mPreviewFileName = System.currentTimeMillis() + ".png";
                            filename = String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR, template.mPreviewFileName);
                            file = new File(filename);
                        }
                        FileOutputStream out = new FileOutputStream(file);

                        try {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            bmp.recycle();
                            out.flush();
                        } finally {
                            out.close();
                        }

                        if (bmp != null) {
                            bmp.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stage 1 counts pages. Example: 4 pages report 1/4 to 4/4.
                    publishProgress(1, ++curPage2, count2);

                    if (isCancelled())
                        return null;
                }
            } else {
                // 투명 포토카드 초기화
                CardEditActivity.pageListTemplate = transPhotoCard.initTransPhotoCard(CardMakeProductActivity.this);

                // 배경이미지 및 아이콘이미지 다운로드
                for (int i = 0; i < CardEditActivity.pageListTemplate.size(); ++i) {
                    TransPhotoCardPageTemplate template = CardEditActivity.pageListTemplate.get(i);

                    downloadUrl = transphotocard_base + "background/" + template.mBackgroundFile;
                    destPath = backDir + template.mBackgroundFile;
                    File f = new File(destPath);
                    if (f.exists() == false && isInsideDir(backDir, destPath)) {
                        Utils.downloadFile(downloadUrl, destPath);
                    }

                    for (int m = 0; m < template.mListIconFrame.size(); ++m) {
                        downloadUrl = transphotocard_base + "icon/" + template.mListIconFrame.get(m).filename;
                        destPath = iconDir + template.mListIconFrame.get(m).filename;
                        f = new File(destPath);
                        if (f.exists() == false && isInsideDir(iconDir, destPath)) {
                            Utils.downloadFile(downloadUrl, destPath);
                        }
                    }

                    // Same render-and-save step as the fresh-order branch, applied to the card's
                    // existing pages.
                    try {
                        Bitmap bmp = GlobalFunction.getTransPhotoCardPage(CardMakeProductActivity.this, template, 4.0f);

                        String filename = String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR, template.mPreviewFileName);
                        File file = new File(filename);
                        if (file.exists()) {
                            // 똑같은 파일명이 있을때, 적당하게 중복 안되는 이름을 지정해준다.
                            template.mPreviewFileName = System.currentTimeMillis() + ".png";
                            filename = String.format("%s%s", GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR, template.mPreviewFileName);
                            file = new File(filename);
                        }
                        FileOutputStream out = new FileOutputStream(file);

                        try {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            bmp.recycle();
                            out.flush();
                        } finally {
                            out.close();
                        }

                        if (bmp != null) {
                            bmp.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Progress uses i + 1 over the template count, matching the counting in the
                    // fresh-order branch.
                    publishProgress(1, i + 1, CardEditActivity.pageListTemplate.size());
                }
            }

            // Reaching this line counts as success even if individual downloads or renders failed;
            // failure is reported only through the early return for missing design info.
            isSuccessed = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled())
                return;

            // On success the card is passed both as a serialized extra and through
            // CardEditActivity's static field, along with the fromcart flag.
            if (isSuccessed) {
                txtUpdateName.setText("업데이트 완료");
                txtPercent.setText("100%");

                Intent intent = new Intent(CardMakeProductActivity.this, CardEditActivity.class);
                intent.putExtra("card", transPhotoCard);
                CardEditActivity.transPhotoCard = transPhotoCard;
                intent.putExtra("fromcart", fromCart);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                Toast.makeText(CardMakeProductActivity.this, "디자인 업데이트에 실패하였습니다.\n인테넷연결상태와 폰의 여유용량을 확인해주세요.", Toast.LENGTH_LONG).show();
                // For a cart launch, RESULT_CANCELED is set so the caller can see that the build
                // failed.
                if (fromCart)
                    setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The maximum is reset on every update because the two stages have different totals.
            progressBar.setMax(values[2]);
            progressBar.setProgress(values[1]);

            switch (values[0])  {
                case 0 :
                    txtUpdateName.setText("레이아웃 업데이트중");
                    break;
                case 1 :
                    txtUpdateName.setText("회원님만의 상품을 만들고 있습니다.");
                    break;
                case 2 :
                    txtUpdateName.setText("업데이트 완료");
                    break;
            }

            // Integer division rounds down. Example: 2 of 6 gives 33%. The total is at least 1
            // because each call comes from a loop that ran at least once.
            int percent = values[1] * 100 / values[2];
            txtPercent.setText(String.valueOf(percent + "%"));
            txtCount.setText(String.valueOf(values[1] + "/" + values[2]));
            // Read by the watchdog; these values must change between ticks or the retry dialog
            // appears.
            checkType = values[0];
            checkProcVal = values[1];
        }
    }
}
