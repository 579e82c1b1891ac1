/*
 * Lets the user lay out a multi-photo partition print, preview it and put it in the cart. onCreate
 * reads the product size, paper, correction and optional frame from the intent. A background task
 * then fetches the layout XML, background, icon and frame files, and the UI steps run in a fixed
 * order: price, preview sizing, one tappable overlay per frame, the image list, and a background
 * render of the composed bitmap. arrImageFileList holds one ImageFile per layout frame, and
 * m_nSelImgIdx tells the edit and replace results which entry to swap. Saving writes the cart row
 * and a thumbnail PNG, then offers the cart, a new copy or another product.
 */
package fenralix.app.photoprint.partition;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.IconXmlInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmAdvancedDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes chain from 10, so edit, replace and add-same results arrive as 10, 11 and 12
     * and stay distinct in onActivityResult.
     */
    public static int REQ_CODE_EDIT_IMAGE = 10;
    public static int REQ_CODE_CHANGE_IMAGE = REQ_CODE_EDIT_IMAGE + 1;
    public static int REQ_CODE_ADD_SAME_PRODUCT = REQ_CODE_CHANGE_IMAGE + 1;

    private ImageView ivPhoto;
    private RelativeLayout reImageFrame;

    /**
     * Parsed layout of the chosen product (frames, backgrounds, icons, overall size); stays null
     * until TaskSetInfoAndDown has run, which is why the click and trim handlers check it.
     */
    private PrintProductPhotoInfo photoInfo;

    private int m_nPaperType = 1; //    1:유광, 0:무광
    private int m_nBrightStatus = 1;  //    1:보정,0:보정안함

    /**
     * One ImageFile per layout frame, where index i belongs to frame i; saveToCart only proceeds
     * when the two counts match.
     */
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();

    /**
     * Zero means a new print; a positive value is an existing cart entry, loaded from the database
     * and passed back when saving.
     */
    private long m_lCartidx = 0;
    private int m_nSelProductType = 0;
    private PrintProductXmlInfo xmlInfo;

    /**
     * True only when key_param4 was set and a frame info object came with it, so xmlFrameInfo is
     * non-null whenever this is true.
     */
    private boolean isFrame = false;

    private PrintProductFrameXmlInfo xmlFrameInfo;
    private String strFrameLocalPath = "";

    /**
     * Scale from photoInfo layout units to pixels of reImageFrame, set by setLayoutSize and read
     * by setArrangeImageLayout, so the sizing must run first.
     */
    private float m_nWRate = 1;
    private float m_nHRate = 1;

    /**
     * Index of the selected frame overlay, or -1 for none; the edit and replace results write into
     * arrImageFileList at this index.
     */
    private int m_nSelImgIdx = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_wallet_photo_settng);
        // Missing extras fall back to a new print (cart index 0), the mini size, glossy paper and
        // correction on.
        m_lCartidx = getIntent().getLongExtra("key_param1", 0);
        m_nSelProductType = getIntent().getIntExtra("key_param2", ProductPartitionSelectActivity.TYPE_MINI);
        xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");
        m_nPaperType = getIntent().getIntExtra("key_param6", 1);
        m_nBrightStatus = getIntent().getIntExtra("key_param7", 1);

        if (getIntent().getBooleanExtra("key_param4", false)) {
            xmlFrameInfo = (PrintProductFrameXmlInfo) getIntent().getSerializableExtra("key_param5");
            if (xmlFrameInfo == null) {
                isFrame = false;
            } else {
                isFrame = true;
            }
        }
        // Without a product layout nothing can be drawn, so the screen closes before any view or
        // task is set up.
        if (xmlInfo == null) {
            Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }

        initView();
        // The download task's onPostExecute builds the rest of the screen, so no frame data is
        // available until it completes.
        new TaskSetInfoAndDown().execute();
    }

    @Override
    public void onTrimMemory(int level) {
        // Fires when the screen leaves the foreground; with the auto-save preference on (default
        // true) and a loaded layout, the print is saved to the cart.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
            Boolean m_bAutoSave = pref.getBoolean("edit_auto_save_check", true);
            if (m_bAutoSave && photoInfo != null) {
                saveToCart();
            }
        }
    }

    private void initView() {
        // Any size type other than original or large keeps the mini label.
        String strSizeName = "미니";
        if (m_nSelProductType == ProductPartitionSelectActivity.TYPE_MINI) {
        } else if (m_nSelProductType == ProductPartitionSelectActivity.TYPE_ORIGINAL) {
            strSizeName = "오리지널";
        } else if (m_nSelProductType == ProductPartitionSelectActivity.TYPE_LARGE) {
            strSizeName = "라지";
        }

        TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtDetailTitle.setText("분할사진 " + strSizeName);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);

        findViewById(R.id.btnBottomPreview).setOnClickListener(this);
        findViewById(R.id.btnBottomEdit).setOnClickListener(this);
        findViewById(R.id.btnBottomNext).setOnClickListener(this);
        findViewById(R.id.imgChangeSetting).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgChangeSetting)).setVisibility(View.VISIBLE);
    }

    /**
     * Downloads missing files to local paths and parses the layout; every exception and
     * OutOfMemoryError is caught, so a failure only shows up as photoInfo still being null or as
     * files that were not fetched.
     */
    private class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each file is downloaded only when its local copy is missing, so once cached the
                // task runs offline.
                String strXMLPath = PrintPartitionServerXML.getXmlLocalPath(xmlInfo.getXml());
                if (!(new File(strXMLPath).exists())) {
                    Utils.downloadFile(xmlInfo.getXml(), strXMLPath);
                }

                // If parsing throws, photoInfo stays null and onPostExecute closes the screen; a
                // failure after this line leaves photoInfo set and the screen continues.
                photoInfo = new PrintProductPhotoInfo(strXMLPath);
                for (int i = 0; i < photoInfo.getBgArray().size(); i++) {
                    PrintProductPhotoInfo.BgInfo info = photoInfo.getBgArray().get(i);
                    // Background images come from the server's partition folder, under the
                    // product's path and its background subfolder, keyed by file name.
                    if (!Utils.isFileExist(info.getBgPath(4))) {
                        Utils.downloadFile(String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this) + "/download/partition/", xmlInfo.getPath(), "/background/", info.getFileName()), info.getBgPath(4));
                    }
                }
                strXMLPath = PrintPartitionServerXML.getXmlLocalPath(Utils.getServer(PhotoSettingActivity.this) + "/download/partition/icon/icon.xml");
                if (!(new File(strXMLPath).exists())) {
                    Utils.downloadFile(Utils.getServer(PhotoSettingActivity.this) + "/download/partition/icon/icon.xml", strXMLPath);
                }
                // Each layout icon is matched by file name against the server icon list to copy
                // its update value; an icon missing from that list gets an empty update string.
                ArrayList<IconXmlInfo> arrFromSvr = PrintPartitionServerXML.getIconList(PhotoSettingActivity.this);
                for (int i = 0; i < photoInfo.getIconArray().size(); i++) {
                    PrintProductPhotoInfo.IconInfo info = photoInfo.getIconArray().get(i);
                    IconXmlInfo iconInfo = null;
                    boolean bExist = false;
                    for (int a = 0; a < arrFromSvr.size(); a++) {
                        if (info.getFileName().equals(arrFromSvr.get(a).getFileName())) {
                            bExist = true;
                            iconInfo = arrFromSvr.get(a);
                            break;
                        }
                    }
                    if (!bExist) {
                        System.out.println("등록되지 않은 아이콘이 있습니다.");
                        info.setUpdate("");
                    } else {
                        info.setUpdate(iconInfo.getUpdate());
                    }

                    if (!Utils.isFileExist(info.getIconPath(4))) {
                        Utils.downloadFile(String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this) + "/download/partition/", xmlInfo.getPath(), "/background/", info.getFileName()), info.getIconPath(4));
                    }
                }

                // The frame image is stored under a name taken from its URL, and that local path
                // is later handed to the bitmap composer.
                if (isFrame) {
                    strFrameLocalPath = PrintPartitionServerXML.getImgLocalPath(Utils.getFileNameWithExtFromUrl(xmlFrameInfo.getImg()));
                    if (!Utils.isFileExist(strFrameLocalPath)) {
                        Utils.downloadFile(xmlFrameInfo.getImg(), strFrameLocalPath);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null layout means the XML could not be fetched or parsed, so the wait dialog is
            // dismissed here; on success TaskSetBitmap dismisses it instead.
            if (photoInfo == null) {
                if (waitDlg != null)
                    waitDlg.dismiss();
                Toast.makeText(PhotoSettingActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
                goBack();
                return;
            }

            // Order matters: setLayoutSize sets the scale rates that setArrangeImageLayout uses,
            // and setImageList needs the frame sizes to set crop rects before the render.
            setProductNameAndPrice();
            setLayoutSize();
            setArrangeImageLayout();
            setImageList();

            new TaskSetBitmap().execute();
        }
    }

    /**
     * Maps a category code to a size index: null or empty gives -1, T4x6 gives 0, T5x7 gives 1,
     * T8x10 gives 2, and any other code also gives 0.
     */
    private int getProductTypeByCategoryNo(String strCategoryNo) {
        if (strCategoryNo == null || strCategoryNo.equals("")) {
            return -1;
        }
        int ProductType = 0;
        if (strCategoryNo.equals("T4x6")) {
            ProductType = 0;
        } else if (strCategoryNo.equals("T5x7")) {
            ProductType = 1;
        } else if (strCategoryNo.equals("T8x10")) {
            ProductType = 2;
        }
        return ProductType;
    }

    /**
     * When editing a cart entry, the file list comes from the database and the shared selection is
     * rebuilt as gallery thumbs; otherwise it is built from the current selection.
     */
    private void setImageList() {
        if (m_lCartidx > 0) {
            DbAdapter dba = new DbAdapter(this);
            dba.open();
            arrImageFileList.clear();
            arrImageFileList = dba.getPrintProductFileList(m_lCartidx);
            dba.close();

            PhotoImageContents.selectedThumbIds.clear();
            for (ImageFile file : arrImageFileList) {
                // A single missing file stops the loop and shows a notice that leads back to the
                // cart, so a partly loaded list is never rendered.
                if (!file.isFileExist()) {
                    final AlertDlg dlg = new AlertDlg(PhotoSettingActivity.this, "분할사진인화에 사용할 이미지가 삭제되었거나 이동되어 분할사진을 사용하실수 없습니다.\n장바구니에 있는 분할사진인화를 삭제하시고 새롭게 편집해 주십시오.");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                 @Override
                                                 public void onDismiss(DialogInterface dialog) {
                                                     Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
                                                     startActivity(intent);
                                                     finish();
                                                     overridePendingTransition(0, 0);
                                                 }
                                             }
                    );
                    dlg.show();
                    return;
                } else {
                    PhotoImageContents.SelThumb thum = new PhotoImageContents.SelThumb();
                    thum.ThumbIds = file.m_nThumbId;
                    thum.Type = 0;
                    PhotoImageContents.selectedThumbIds.add(thum);
                }
            }
        } else
            setRectSelectedImage();
    }


    /**
     * Builds one ImageFile per selected thumb, in order, taking the crop rect from the frame at
     * the same index, so there must be no more selections than frames.
     */
    private void setRectSelectedImage() {
        arrImageFileList.clear();
        // Loads the gallery index if it is empty, because gallery thumbs are looked up by
        // thumbnail id.
        if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
            GalleryContents.initGalleryList(PhotoSettingActivity.this);

        }
        for (int j = 0; j < PhotoImageContents.selectedThumbIds.size(); j++) {
            PhotoImageContents.SelThumb thm = PhotoImageContents.selectedThumbIds.get(j);
            ImageFile file = new ImageFile();
            // Type 0 is a gallery photo; any other type selects an SNS source, and ThumbIds is
            // then an index into that source's file list.
            if (thm.Type == 0) {
                GalleryContents.GalleryFile galleryFile = GalleryContents.getGalleryFileByThumbId(thm.ThumbIds);
                file.setLocalPath(galleryFile.m_strFullPath);
                file.m_nThumbId = galleryFile.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile snsImgf = PhotoImageContents.SNS.elementAt(thm.Type).SNSFiles.elementAt(thm.ThumbIds.intValue());

                file.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[thm.Type] + snsImgf.m_strName);

                file.m_nThumbId = snsImgf.m_lThumbnailId;
            }
            // Rotation and image size are read before setCropRect, which fits the crop to the
            // frame's width and height.
            file.setInitRotationAndImageSize();
            file.setCropRect(photoInfo.getFrameArray().get(j).getWidth(), photoInfo.getFrameArray().get(j).getHeight());

            arrImageFileList.add(file);
        }

    }

    /**
     * Renders the composed preview off the UI thread; if rendering fails the old preview stays and
     * only the wait dialog closes.
     */
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                bitmap = GlobalFunction.getPrintProductPartitionBitmap(PhotoSettingActivity.this, photoInfo, arrImageFileList, isFrame, strFrameLocalPath, m_nSelProductType);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null)
                waitDlg.dismiss();

            if (bitmap != null && !bitmap.isRecycled()) {

                ivPhoto.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds the option label from the paper and correction flags, for example glossy with
     * correction shows "유광 / 보정".
     */
    private void setProductNameAndPrice() {
        String strProductName = "";
        if (m_nPaperType == 1) {
            strProductName += "유광";
        } else {
            strProductName += "무광";
        }
        if (m_nBrightStatus == 1) {
            strProductName += " / 보정";
        } else {
            strProductName += " / 보정안함";
        }
        ((TextView) findViewById(R.id.tvProductName)).setText(strProductName);


        // Groups thousands with no decimals, so a price of 12500 shows as "12,500원".
        DecimalFormat myFormatter = new DecimalFormat("#,##0");

        // Without price data for the category the activity finishes and mPrice keeps its old
        // value.
        PrintPriceInfo printPriceInfo = PrintPartitionServerXML.getPriceInfoBySize(this, xmlInfo.getCategoryNo());
        if (printPriceInfo == null) {
            finish();
            return;
        }
        if (isFrame) {
            // mPrice is the discounted print price plus the frame price when framed, truncated to
            // int, and is the amount stored in the cart.
            mPrice = (int) (printPriceInfo.getDisCountPrice() + xmlFrameInfo.getPrice());
            ((TextView) findViewById(R.id.tvPrice)).setText(myFormatter.format(printPriceInfo.getDisCountPrice() + xmlFrameInfo.getPrice()) + "원");
        } else {
            mPrice = (int) printPriceInfo.getDisCountPrice();
            ((TextView) findViewById(R.id.tvPrice)).setText(myFormatter.format(printPriceInfo.getDisCountPrice()) + "원");
        }
    }

    private void setLayoutSize() {
        // Space left for the preview: screen width minus 38dp, and screen height minus status bar,
        // 175dp and 38dp.
        float nWidth = Utils.getScreenWidth(this) - Utils.convertDipToPixels(PhotoSettingActivity.this, 38);
        float nHeight = Utils.getScreenHeight(PhotoSettingActivity.this) - Utils.getStatusBarHeight(PhotoSettingActivity.this) - Utils.convertDipToPixels(PhotoSettingActivity.this, 175) - Utils.convertDipToPixels(PhotoSettingActivity.this, 38);

        // These are edges of the photo area in the 360 x 300 preview space, not widths; right and
        // bottom are coordinates from the left and top, and a type outside the three leaves all
        // four at 0.
        float nLeftMarginMm = 0f;
        float nRightMarginMm = 0f;
        float nTopMarginMm = 0f;
        float nBottomMarginMm = 0f;
        if (m_nSelProductType == ProductPartitionSelectActivity.TYPE_MINI) {
            nLeftMarginMm = 36f;
            nRightMarginMm = 324f;
            nTopMarginMm = 52f;
            nBottomMarginMm = 250f;
        } else if (m_nSelProductType == ProductPartitionSelectActivity.TYPE_ORIGINAL) {
            nLeftMarginMm = 32f;
            nRightMarginMm = 329f;
            nTopMarginMm = 46f;
            nBottomMarginMm = 255f;
        } else if (m_nSelProductType == ProductPartitionSelectActivity.TYPE_LARGE) {
            nLeftMarginMm = 34f;
            nRightMarginMm = 328f;
            nTopMarginMm = 33f;
            nBottomMarginMm = 268f;
        }

        // fit the 360 x 300 preview area into the available space
        float availableRatio = nHeight / nWidth;
        // 50 / 60 is the 300 / 360 height-to-width ratio; the taller side is cut so the area keeps
        // that shape, for example 720 x 900 becomes 720 x 600.
        float previewRatio = (float) (10 * 5) / (float) (10 * 6);

        if (availableRatio > previewRatio) {
            nHeight = nWidth * previewRatio;
        } else {
            nWidth = nHeight / previewRatio;
        }

        // After the fit both ratios are equal; with a 720px width both are 2.
        float nWidthRatio = nWidth / 360f;
        float nHeightRatio = nHeight / 300f;

        // Worked for mini at 720 x 600: left 72, top 104, right 648, bottom 500, so the photo area
        // is 576 x 396 pixels.
        float nMarginLeft = nWidthRatio * nLeftMarginMm;
        float nMarginTop = nHeightRatio * nTopMarginMm;
        float nMarginRight = nWidthRatio * nRightMarginMm;
        float nMarginBottom = nHeightRatio * nBottomMarginMm;

        float nFrameWidth = nMarginRight - nMarginLeft;
        float nFrameHeight = nMarginBottom - nMarginTop;

        float frameRatio = nFrameHeight / nFrameWidth;
        // The image frame grows past the photo area by 24% of the left margin on each side, and
        // vertically by the same amount scaled by the area's aspect: 72 gives 17.28 wide and 11.88
        // high, a 610 x 419 frame at 54, 92.
        float subOffsetX = nMarginLeft * 0.24f;
        float subOffsetY = subOffsetX * frameRatio;

        float fImageFrameWidth = nFrameWidth + subOffsetX * 2f;
        float fImageFrameHeight = nFrameHeight + subOffsetY * 2f;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) reImageFrame.getLayoutParams();
        lp.width = (int) fImageFrameWidth;
        lp.height = (int) fImageFrameHeight;
        lp.leftMargin = (int) (nMarginLeft - subOffsetX);
        lp.topMargin = (int) (nMarginTop - subOffsetY);
        reImageFrame.setLayoutParams(lp);
        // Rates convert layout units of photoInfo into pixels of the grown image frame, so overlay
        // positions line up with the rendered bitmap.
        m_nWRate = fImageFrameWidth / (float) photoInfo.getWidth();
        m_nHRate = fImageFrameHeight / (float) photoInfo.getHeight();
        RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
        lp = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();
        lp.width = (int) nWidth;
        lp.height = (int) nHeight;
        reFrame.setLayoutParams(lp);
    }

    private void setArrangeImageLayout() {
        // A single-frame layout gets no overlays; preview and edit then force index 0 instead of
        // needing a tap.
        if (photoInfo.getFrameArray().size() == 1) {
            return;
        } else {
            for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
                PrintProductPhotoInfo.FrameInfo info = photoInfo.getFrameArray().get(i);

                float nWidth = info.getWidth() * m_nWRate;
                float nHeight = info.getHeight() * m_nHRate;
                float x = info.getX() * m_nWRate;
                float y = info.getY() * m_nHRate;

                ImageView imageView = new ImageView(this);
                // The view is added before its params are read so the parent supplies
                // RelativeLayout params; child order follows frame order, which
                // setImageSelectState relies on.
                reImageFrame.addView(imageView);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                params.width = (int) nWidth;
                params.height = (int) nHeight;
                params.leftMargin = (int) (x);
                params.topMargin = (int) (y);
                imageView.setLayoutParams(params);

                // The tag carries the frame index as text, parsed back by onImageLisntener.
                imageView.setTag(String.valueOf(i));
                imageView.setOnClickListener(onImageLisntener);
            }
        }
    }


    View.OnClickListener onImageLisntener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strTag = (String) v.getTag();
            int id = Integer.parseInt(strTag);
            setImageSelectState(id);
        }
    };

    private void gotoProductSelectActivity() {
        Intent intent = new Intent(PhotoSettingActivity.this, ProductPartitionSelectActivity.class);
        // key_param1 true, with the current size, layout and frame, lets the product screen reopen
        // with this choice; this screen then finishes.
        intent.putExtra("key_param1", true);
        intent.putExtra("key_param2", m_nSelProductType);
        intent.putExtra("key_param3", xmlInfo);
        intent.putExtra("key_param4", isFrame);
        if (isFrame)
            intent.putExtra("key_param5", xmlFrameInfo);
        startActivity(intent);
        goBack();
    }

    private void gotoPhotoChange() {
        // The selection is cleared so that SelectMainActivity returns exactly one new image for
        // the REQ_CODE_CHANGE_IMAGE result.
        PhotoImageContents.selectedThumbIds.clear();
        Intent intent = new Intent(this, SelectMainActivity.class);
        intent.putExtra("IMG_COUNT", 1);
        intent.putExtra("CHANGE_PHOTO", true);
        intent.putExtra("TYPE_PRODUCT", 4);
        startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
    }

    private void saveToCart() {
        // Only a full set of images can be saved; otherwise the dialog shows, and dismissing it
        // with mIsDirty false opens the image picker.
        if (arrImageFileList.size() == photoInfo.getFrameArray().size()) {
            new TaskSaveToCart().execute();
        } else {
            ChangeImageCountDlg dlg = new ChangeImageCountDlg(PhotoSettingActivity.this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ChangeImageCountDlg d = (ChangeImageCountDlg) dialog;
                    if (!d.mIsDirty)
                        gotoPhotoChange();
                }
            });
            dlg.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQ_CODE_EDIT_IMAGE) {
            ImageFile file = (ImageFile) data.getSerializableExtra("key_param1");
            if (file == null) {
            } else {
                // The edited file replaces the one at the selected index as is, keeping the edits
                // it carries.
                arrImageFileList.set(m_nSelImgIdx, file);
                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
            final ImageFile file = (ImageFile) data.getSerializableExtra("SelFile");
            if (file != null) {
                // A newly picked image has its rotation, size and crop reset to the selected
                // frame's size before it replaces the old entry.
                file.setInitRotationAndImageSize();
                file.setCropRect(photoInfo.getFrameArray().get(m_nSelImgIdx).getWidth(), photoInfo.getFrameArray().get(m_nSelImgIdx).getHeight());
                arrImageFileList.set(m_nSelImgIdx, file);
                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
            // The new copy is built only when at least one image per frame came back; otherwise
            // the list stays as it was.
            if (PhotoImageContents.selectedThumbIds == null || PhotoImageContents.selectedThumbIds.size() < photoInfo.getFrameArray().size())
                return;

            setRectSelectedImage();
            new TaskSetBitmap().execute();
        }
    }

    /**
     * Saves the print to the cart and writes a preview PNG for it; the wait dialog cannot be
     * cancelled, so the user cannot act while the row is written.
     */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(PhotoSettingActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DbAdapter dba = new DbAdapter(PhotoSettingActivity.this);
            dba.open();

            // Without a frame an empty frame info is passed, so the cart call always gets a
            // non-null frame argument; 4 is the same product code sent as TYPE_PRODUCT to
            // SelectMainActivity.
            if (isFrame && xmlFrameInfo != null) {
                // The returned cart index is kept, so later saves from this screen pass it instead
                // of 0.
                m_lCartidx = dba.addPrintProductToCart(m_lCartidx, 4, m_nSelProductType, m_nPaperType, m_nBrightStatus, xmlInfo, xmlFrameInfo, arrImageFileList, mPrice);

            } else {
                PrintProductFrameXmlInfo xml = new PrintProductFrameXmlInfo();
                m_lCartidx = dba.addPrintProductToCart(m_lCartidx, 4, m_nSelProductType, m_nPaperType, m_nBrightStatus, xmlInfo, xml, arrImageFileList, mPrice);
            }
            dba.close();
            try {
                // The preview is rendered again and, when its longer side is over 800px, scaled so
                // that side is at most 800 before PNG encoding; a failure here is only logged and
                // the cart row stays.
                Bitmap bitmap = GlobalFunction.getPrintProductPartitionBitmap(PhotoSettingActivity.this, photoInfo, arrImageFileList, isFrame, strFrameLocalPath, m_nSelProductType);
                if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 800) {
                    bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
                }
                // The PNG path comes from the cart index, so it must be written after the database
                // call has set m_lCartidx.
                File f = new File(GlobalFunction.getPrintProductSkinByCartIdx(m_lCartidx));
                FileOutputStream fos = new FileOutputStream(f);

                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    fos.flush();
                } finally {
                    fos.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            m_dlgWait.dismiss();
            m_dlgWait = null;
            if (isCancelled())
                return;
            CartConfirmAdvancedDlg dlg = new CartConfirmAdvancedDlg(PhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CartConfirmAdvancedDlg dlg = (CartConfirmAdvancedDlg) dialog;
                    // 0 opens the cart, 1 starts another copy of the same product, and 2 returns
                    // to product selection; other values leave the screen as it is.
                    switch (dlg.mIsDirty) {
                        case 0:
                            Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                            break;
                        case 1://장바구니 동일상품 추가
                            // Resetting the cart index makes the next save pass 0 instead of the
                            // entry just written; IMG_COUNT asks for one image per frame.
                            m_lCartidx = 0;
                            PhotoImageContents.selectedThumbIds.clear();
                            Intent intent_one = new Intent(PhotoSettingActivity.this, SelectMainActivity.class);
                            intent_one.putExtra("IMG_COUNT", photoInfo.getFrameArray().size());
                            intent_one.putExtra("CHANGE_PHOTO", true);
                            intent_one.putExtra("TYPE_PRODUCT", 4);
                            startActivityForResult(intent_one, REQ_CODE_ADD_SAME_PRODUCT);
                            break;
                        case 2:
                            PhotoImageContents.selectedThumbIds.clear();
                            Intent intent_two = new Intent(PhotoSettingActivity.this, ProductPartitionSelectActivity.class);
                            startActivity(intent_two);
                            finish();
                            break;
                    }
                }
            });
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Editing a cart entry returns to the cart; a new print returns to product selection with
        // the current choice.
        if (m_lCartidx > 0) {
            Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            gotoProductSelectActivity();
        }
    }

    /**
     * Tapping a new frame highlights it; tapping the selected frame again clears the highlight and
     * sets the index to -1. For example, tapping frame 2 twice marks child 2 and then restores its
     * plain border.
     */
    private void setImageSelectState(int idx) {
        if (idx != m_nSelImgIdx) {
            // The flag is reset so the loop below highlights the newly chosen child instead of
            // toggling it off.
            m_bImageSelect = false;
            m_nSelImgIdx = idx;
        }

        for (int i = 0; i < reImageFrame.getChildCount(); i++) {
            if (i == m_nSelImgIdx) {
                if (!m_bImageSelect) {
                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
                    m_bImageSelect = true;
                } else {
                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
                    m_bImageSelect = false;
                    // Clearing the index mid-loop is harmless, because the remaining children get
                    // the plain border either way.
                    m_nSelImgIdx = -1;
                }
            } else {
                reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
            }
        }
    }

    /**
     * Whether the child at m_nSelImgIdx currently shows the highlighted border.
     */
    private boolean m_bImageSelect = false;
    /**
     * Price in won saved with the cart entry, set by setProductNameAndPrice.
     */
    private int mPrice = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                saveToCart();
                break;
            // Despite its id, this button opens the image picker to replace the selected frame's
            // photo, asking for a minimum resolution.
            case R.id.btnBottomPreview:
                if (photoInfo == null) {
                    return;
                }
                if (photoInfo.getFrameArray().size() != 1) {
                    if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
                        Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    m_nSelImgIdx = 0;
                }


                // The minimum image size is based on the largest frame width and height across the
                // layout, not on the selected frame.
                float nMaxW = 0f;
                float nMaxH = 0f;
                for (PrintProductPhotoInfo.FrameInfo info : photoInfo.getFrameArray()) {
                    if (info.getWidth() > nMaxW) {
                        nMaxW = info.getWidth();
                    }
                    if (info.getHeight() > nMaxH) {
                        nMaxH = info.getHeight();
                    }
                }
                PhotoImageContents.selectedThumbIds.clear();
                Intent select = new Intent(this, SelectMainActivity.class);
                select.putExtra("IMG_COUNT", 1);
                select.putExtra("CHANGE_PHOTO", true);

                // The minimum is 2.1 times the largest frame side, for example 500 becomes 1050,
                // then passed through Utils.convertToTenUnite.
                int nMinW = (int) (nMaxW * 2.1);
                int nMinH = (int) (nMaxH * 2.1);
                select.putExtra("MIN_WIDTH", Utils.convertToTenUnite(nMinW));
                select.putExtra("MIN_HEIGHT", Utils.convertToTenUnite(nMinH));

                select.putExtra("TYPE_PRODUCT", 4);
                startActivityForResult(select, REQ_CODE_CHANGE_IMAGE);

                break;
            case R.id.btnBottomEdit:
                if (photoInfo == null) {
                    return;
                }
                if (photoInfo.getFrameArray().size() != 1) {
                    if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
                        Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    m_nSelImgIdx = 0;
                }
                Intent intent = new Intent(this, PhotoEditActivity.class);
                // The current ImageFile goes to the editor, and REQ_CODE_EDIT_IMAGE writes the
                // returned copy back at the same index.
                intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
                startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
                break;
            case R.id.btnBottomNext:
                saveToCart();
                break;
            case R.id.imgChangeSetting:
                // The dialog opens with the current flags as booleans; when it closes they are
                // mapped back to 1 or 0 and the label and price are rebuilt.
                PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(PhotoSettingActivity.this, m_nBrightStatus > 0, m_nPaperType > 0);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dlg.mPaperType)
                            m_nPaperType = 1;
                        else
                            m_nPaperType = 0;

                        if (dlg.mBrightStatus)
                            m_nBrightStatus = 1;
                        else
                            m_nBrightStatus = 0;

                        setProductNameAndPrice();
                    }
                });
                dlg.show();

                break;

        }
    }

}
