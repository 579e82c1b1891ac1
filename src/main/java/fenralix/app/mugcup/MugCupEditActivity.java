/*
 * Runs the mug editing screen. It reads a MugCupInfo from the launching Intent, sizes a preview
 * area to the product's aspect ratio, lays a tappable view over each frame when the design has
 * several, and draws the composed mug preview in a background task. The frame photos live in
 * arrImageFileList. They are used as stored when a cart index is given, and otherwise are cropped
 * again to fit each frame. The selected frame in m_nSelImgIdx decides which photo the editor or
 * the picker works on. Their results replace or add list entries and then redraw the preview.
 * Saving writes the cart record first, then a thumbnail and a full preview whose file paths are
 * built from the returned cart index.
 */
package fenralix.app.mugcup;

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
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MugCupEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell apart results from the photo editor, the
     * photo picker and the add-same-product flow.
     */
    public static int REQ_CODE_EDIT_IMAGE = 10;
    public static int REQ_CODE_CHANGE_IMAGE = 11;
    public static int REQ_CODE_ADD_SAME_PRODUCT = 12;

    private RelativeLayout reImageFrame;
    private ImageView ivPhoto;
    private MugCupInfo photoInfo;
    private String[] m_lstOption;
    private int m_nSelOption;
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<>();
    /**
     * Zero means a new mug. A value above zero means an existing cart entry is being edited, and
     * it is also the id passed back to the database on each save.
     */
    private long m_lCartidx = 0;
    /**
     * Pixels of the on-screen frame per unit of product size, set by setLayoutSize and used to
     * place the frame overlays.
     */
    private float m_nWRate = 1, m_nHRate = 1;
    /**
     * Index of the selected frame, or -1 when none is selected.
     */
    private int m_nSelImgIdx = -1;
    /**
     * Whether the frame at m_nSelImgIdx is currently drawn with the highlighted border, so a
     * second tap on it can clear the selection.
     */
    private boolean m_bImageSelect = false;
    private boolean m_FromCart = false;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_mugcup_edit);

        Intent intent = getIntent();
        // From_Cart only decides where onBackPressed goes. key_param1 picks between the cart-edit
        // and new-mug paths in setImageList.
        m_FromCart = intent.getBooleanExtra("From_Cart", false);
        m_lCartidx = intent.getLongExtra("key_param1", 0);
        photoInfo = (MugCupInfo) intent.getSerializableExtra("MugCup");

        // Without product info nothing can be laid out, so the screen closes before any view
        // setup.
        if (photoInfo == null) {
            Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }
        // Order matters: setLayoutSize must set m_nWRate and m_nHRate before setArrangeImageLayout
        // scales the frame overlays with them, and the preview task needs the list built by
        // setImageList.
        initView();
        setProductNameAndPrice();
        setLayoutSize();
        setArrangeImageLayout();
        setImageList();

        new TaskSetBitmap().execute();
    }

    /**
     * UI가 숨겨지면 설정에 따라 장바구니에 자동 저장
     */
    @Override
    public void onTrimMemory(int level) {
        // Auto-save runs only when the whole UI goes into the background. The preference defaults
        // to true, so the mug is saved when it has never been set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {

            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            boolean bCheck = pref.getBoolean("edit_auto_save_check", true);

            if (bCheck)
                saveToCart();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtDetailTitle)).setText("머그컵 편집");

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        findViewById(R.id.ivSetting).setVisibility(View.GONE);

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);

        findViewById(R.id.btnBottomPreview).setOnClickListener(this);
        findViewById(R.id.btnBottomEdit).setOnClickListener(this);
        findViewById(R.id.btnBottomNext).setOnClickListener(this);
    }

    private void setImageList() {

        // Cart edits keep the crop rectangles saved with the entry. If any image file has gone, a
        // single alert is shown and its dismissal returns to the cart. The return stops the loop
        // so only one alert appears.
        if (m_lCartidx > 0) { // 장바구니 수정인경우 저장된 사진 사용.

            arrImageFileList = photoInfo.m_vtPhotoFiles;
            for (ImageFile itrFile : arrImageFileList) {
                if (!itrFile.isFileExist()) {

                    AlertDlg dlg = new AlertDlg(this, "편집에 사용된 이미지가 삭제 또는 이동되었습니다.\n해당 머그컵은 삭제하시고, 새롭게 편집해 주세요.");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Intent intent = new Intent(MugCupEditActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    dlg.show();
                    return;
                }
            }

        } else {
            setRectSelectedImage();
        }

    }

    /**
     * Rebuilds the list from the info's photos, giving photo i a crop rectangle sized to frame i.
     * The frame array must therefore hold at least as many entries as there are photos.
     */
    private void setRectSelectedImage() {
        arrImageFileList.clear();
        // Loads the gallery list only when it is absent or empty, so an already loaded list is
        // reused.
        if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)
            GalleryContents.initGalleryList(this);

        for (int i = 0; i < photoInfo.m_vtPhotoFiles.size(); i++) {
            ImageFile item = photoInfo.m_vtPhotoFiles.get(i);

            // 프레임 크기에 맞춰 crop 영역 설정
            item.setInitRotationAndImageSize();
            item.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());
            arrImageFileList.add(item);
        }
    }

    private void setProductNameAndPrice() {

        // 제품명
        String productName = photoInfo.m_Design.name;
        ((TextView) findViewById(R.id.tvProductName)).setText(productName);
        ((TextView) findViewById(R.id.tvProductName)).setTextColor(getResources().getColor(R.color.black));

        // The pattern adds thousands separators with no decimals, so a sale price of 12500 is
        // shown as 12,500 before the currency suffix.
        DecimalFormat formatter = new DecimalFormat("#,##0");
        String sFormattedNumber = formatter.format(photoInfo.m_Design.sale_price);
        ((TextView) findViewById(R.id.tvPrice)).setText(sFormattedNumber + "원");
    }

    /**
     * Fits the product's aspect ratio inside the screen after removing the status bar and fixed dp
     * margins. For example, a 1000x1500 px area with a 200x100 product gives a ratio of 0.5. Since
     * 1.5 > 0.5, the height shrinks to 500 and both rates become 5.
     */
    private void setLayoutSize() {

        float nScreenWidth = Utils.getScreenWidth(this);
        float nScreenHeight = Utils.getScreenHeight(this);
        nScreenWidth -= Utils.convertDipToPixels(this, 38);

        nScreenHeight = nScreenHeight - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 171);
        nScreenHeight -= Utils.convertDipToPixels(this, 38);

        float nWidth = photoInfo.getWidth();
        float nHeight = photoInfo.getHeight();

        float nRatio = nHeight / nWidth;
        // If the free area is taller than the product, its height is cut to match the width.
        // Otherwise its width is cut to match the height. Either way the preview keeps the
        // product's proportions.
        if (nScreenHeight / nScreenWidth > nRatio) {
            nScreenHeight = nScreenWidth * nRatio;
        } else {
            nScreenWidth = nScreenHeight / nRatio;
        }

        float nWRate = nScreenWidth / nWidth;
        float nHRate = nScreenHeight / nHeight;

        // With nLeft and nTop at zero, nSpace and nVVRate are also zero, so the frame is exactly
        // the scaled image size with no margins.
        float nLeft = 0;
        float nTop = 0;
        float nImageWidth = nWidth * nWRate - nLeft;
        float nImageHeight = nHeight * nHRate - nTop;
        float nSpace = nLeft * 0.24f;

        float nHHRate = nImageHeight / nImageWidth;
        float nVVRate = nSpace * nHHRate;

        RelativeLayout.LayoutParams frameParam = (RelativeLayout.LayoutParams) reImageFrame.getLayoutParams();
        float nFrameWidth = nImageWidth + nSpace * 2;
        frameParam.width = (int) nFrameWidth;
        float nFrameHeight = nImageHeight + nVVRate * 2;
        frameParam.height = (int) nFrameHeight;
        frameParam.leftMargin = (int) (nLeft - nSpace);
        frameParam.topMargin = (int) (nTop - nVVRate);

        // These rates turn product units into pixels of the frame view. setArrangeImageLayout
        // multiplies every frame's position and size by them.
        m_nWRate = nFrameWidth / photoInfo.getWidth();
        m_nHRate = nFrameHeight / photoInfo.getHeight();

        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.reFrame);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        layoutParam.width = (int) nScreenWidth;
        layoutParam.height = (int) nScreenHeight;
        editLayout.setLayoutParams(layoutParam);
    }

    /**
     * A single-frame design gets no overlay views, and its frame is chosen automatically
     * elsewhere. With several frames, one ImageView per frame is placed at the scaled frame
     * rectangle, and its index is stored as a string tag.
     */
    private void setArrangeImageLayout() {

        if (photoInfo.getFrameArray().size() == 1) {

        } else {
            for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {

                MugCupInfo.FrameInfo frameInfo = photoInfo.getFrameArray().get(i);
                float width = frameInfo.getWidth() * m_nWRate;
                float height = frameInfo.getHeight() * m_nHRate;
                float x = frameInfo.getX() * m_nWRate;
                float y = frameInfo.getY() * m_nHRate;

                ImageView image = new ImageView(this);
                reImageFrame.addView(image);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
                lp.width = (int) width;
                lp.height = (int) height;
                lp.leftMargin = (int) x;
                lp.topMargin = (int) y;
                image.setLayoutParams(lp);

                // onImageLisntener parses this tag back into the frame index, so the tag must stay
                // a decimal string.
                image.setTag(String.valueOf(i));
                image.setOnClickListener(onImageLisntener);

            }
        }
    }

    /**
     * 사진 변경 모드로 전환
     */
    private void gotoPhotoChange() {
        if (photoInfo == null)
            return;

        // A single frame needs no tap to select, so index 0 is used directly.
        if (photoInfo.getFrameArray().size() == 1) {
            m_nSelImgIdx = 0;
        }
        else {
            if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
                Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The largest frame width and height, each times 2.1, are passed as the picker's minimum
        // size. For example, a largest frame width of 300 gives (int) 630 before
        // Utils.convertToTenUnite.
        float maxWidth = 0, maxHeight = 0;
        for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
            if (photoInfo.getFrameArray().get(i).getWidth() > maxWidth) {
                maxWidth = photoInfo.getFrameArray().get(i).getWidth();
            }
            if (photoInfo.getFrameArray().get(i).getHeight() > maxHeight) {
                maxHeight = photoInfo.getFrameArray().get(i).getHeight();
            }
        }

        // The shared thumbnail selection is cleared so the picker starts empty. It is asked for
        // one photo, which comes back as SelFile under REQ_CODE_CHANGE_IMAGE.
        PhotoImageContents.selectedThumbIds.clear();
        Intent intent = new Intent(this, SelectMainActivity.class);
        intent.putExtra("IMG_COUNT", 1);
        intent.putExtra("CHANGE_PHOTO", true);
        intent.putExtra("MIN_WIDTH", Utils.convertToTenUnite((int) (maxWidth * 2.1)));
        intent.putExtra("MIN_HEIGHT", Utils.convertToTenUnite((int) (maxHeight * 2.1)));
        startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
    }

    /**
     * 장바구니에 추가
     */
    private void saveToCart() {

        // The cart is written only when every frame has a photo. Otherwise ChangeImageCountDlg is
        // shown, and its dismissal with mIsDirty false opens the photo picker to fill the missing
        // frame.
        if (arrImageFileList.size() == photoInfo.getFrameArray().size())
            new TaskSaveToCart().execute();
        else {

            ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!((ChangeImageCountDlg) dialogInterface).mIsDirty)
                        gotoPhotoChange();
                }
            });
            dlg.show();
        }
    }

    /**
     * 사진 수정한 후 복귀
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled editor or picker screens leave the list and the preview as they were.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQ_CODE_EDIT_IMAGE) {
            ImageFile imageFile = (ImageFile) data.getSerializableExtra("key_param1");
            if (imageFile != null) {

                // This relies on m_nSelImgIdx still holding the index checked by the edit button
                // before the editor was launched.
                arrImageFileList.set(m_nSelImgIdx, imageFile);

                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
            ImageFile selFile = (ImageFile) data.getSerializableExtra("SelFile");
            if (selFile != null) {

                // 프레임 크기에 맞춰 crop 영역 설정
                selFile.setInitRotationAndImageSize();
                // Photos fill the frames in order, so one picked for a frame past the list goes to the
                // first empty frame.
                int nIdx = Math.min(m_nSelImgIdx, arrImageFileList.size());
                selFile.setCropRect(photoInfo.getFrameArray().get(nIdx).getWidth(), photoInfo.getFrameArray().get(nIdx).getHeight());

                if (nIdx < arrImageFileList.size())
                    arrImageFileList.set(nIdx, selFile);
                else
                    arrImageFileList.add(selFile);

                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
            // The list is rebuilt only when the shared selection covers every frame. With fewer
            // photos, the current list and preview stay unchanged.
            if (PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= photoInfo.getFrameArray().size()) {

                setRectSelectedImage();
                new TaskSetBitmap().execute();
            }
        }

    }

    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // A session started from the cart goes back to the cart with no transition animation.
        // Otherwise it returns to design selection. Both paths finish this screen.
        if (m_FromCart) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(this, MugCupDesignSelectActivity.class);
            startActivity(intent);
            finish();
        }
    }

    View.OnClickListener onImageLisntener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nTag = Integer.parseInt((String) v.getTag());
            setImageSelectState(nTag);
        }
    };

    /**
     * Toggles selection. Tapping a new frame highlights it. Tapping the same frame again clears
     * the highlight and resets the index to -1. For example, starting at -1, tapping 2 highlights
     * child 2, and tapping 2 again sets every border back to normal. Child position i is compared
     * with the frame index, so the overlays are expected in frame order.
     */
    private void setImageSelectState(int nSelectIdx) {

        if (nSelectIdx != m_nSelImgIdx) {
            m_bImageSelect = false;
            m_nSelImgIdx = nSelectIdx;
        }
        // Every child is visited so that a previous highlight is always removed. Once the index
        // becomes -1, the remaining children just get the normal border.
        for (int i = 0; i < reImageFrame.getChildCount(); i++) {
            if (i == m_nSelImgIdx) {
                if (!m_bImageSelect) {

                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
                    m_bImageSelect = true;
                } else {
                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
                    m_bImageSelect = false;
                    m_nSelImgIdx = -1;
                }
            } else {
                reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            // The top Next button and the bottom Next button both lead to the same save path.
            case R.id.btnNext:
                saveToCart();
                break;
            case R.id.btnBottomPreview:
                gotoPhotoChange();
                break;
            case R.id.btnBottomEdit:

                if (photoInfo == null)
                    return;

                // As in gotoPhotoChange, a single-frame design selects frame 0 without a tap.
                if (photoInfo.getFrameArray().size() == 1) {
                    m_nSelImgIdx = 0;
                }
                // No frame chosen, or a frame with no photo yet: nothing to edit.
                if (m_nSelImgIdx < 0 || m_nSelImgIdx >= arrImageFileList.size()) {
                    Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(this, PhotoEditActivity.class);
                intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
                startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
                break;
            case R.id.btnBottomNext:
                saveToCart();
                break;
            case R.id.ivSetting:

                // 옵션 설정
                SelStartMonthDlg dlg = new SelStartMonthDlg(this, m_lstOption, m_nSelOption);
                dlg.title = "옵션 선택";
                dlg.show();

                // The listener is attached after show(), which still works because dismissal only
                // happens later through the user.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        // The design's price is recomputed from its book size only when the dialog
                        // reports a change. The labels are then refreshed from the updated info.
                        SelStartMonthDlg itrDlg = (SelStartMonthDlg) dialogInterface;
                        if (itrDlg.mIsDirty) {

                            m_nSelOption = itrDlg.mSelMonth;

                            photoInfo.m_sOutput = m_lstOption[m_nSelOption];
                            photoInfo.m_Design.sale_price = MugCupServerXML.getPriceInfoBySize(MugCupEditActivity.this, photoInfo.m_Design.book_size);

                            setProductNameAndPrice();
                        }
                    }
                });
                break;
        }
    }

    // 머그컵 미리보기 이미지 생성
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Both exceptions and OutOfMemoryError are caught, so a failed render leaves bitmap
            // null and the old preview stays on screen.
            try {
                bitmap = GlobalFunction.getMugCupBitmap(MugCupEditActivity.this, photoInfo, arrImageFileList);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (waitDlg != null)
                waitDlg.dismiss();

            // A null or recycled bitmap is skipped so the ImageView keeps its current image.
            if (bitmap != null && !bitmap.isRecycled()) {
                ivPhoto.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 머그컵 편집해서 장바구니에 추가
     */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {

        LoadingDialog m_dlgWait = null;
        boolean m_bSaved = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
                m_dlgWait = null;
            }
            m_dlgWait = new LoadingDialog(MugCupEditActivity.this);
            // Non-cancelable so the user cannot leave or trigger another save while the record and
            // files are being written.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            DbAdapter dbHelper = new DbAdapter(MugCupEditActivity.this);
            dbHelper.open();

            // The database write comes first because the thumbnail and preview paths below are
            // built from the returned cart index. That index is kept so the next save passes it
            // back in.
            m_lCartidx = dbHelper.addMugCupToCart(m_lCartidx, photoInfo, arrImageFileList);
            dbHelper.close();

            // 장바구니에 미리보기 등록.
            try {

                Bitmap bitmap = GlobalFunction.getMugCupThumbBitmap(MugCupEditActivity.this,
                        GlobalFunction.getMugCupBitmap(MugCupEditActivity.this, photoInfo, arrImageFileList));

                // Thumbnails with a side over 800 px go through Utils.zoomBitmapLimitWH with 800
                // before being written.
                if (bitmap.getWidth() > 800 || bitmap.getHeight() > 800) {
                    bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
                }

                File thumb = new File(GlobalFunction.getMugCupSkinByCartIdx(m_lCartidx));
                FileOutputStream out = new FileOutputStream(thumb);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                // The full-size composite is rendered again, separately from the thumbnail, and
                // written into a per-cart folder under the upload temp directory.
                bitmap = GlobalFunction.getMugCupBitmap(MugCupEditActivity.this, photoInfo, arrImageFileList);

                String path = GlobalConst.UPLOAD_TEMP_DIR + String.valueOf(m_lCartidx);
                GlobalFunction.MakeDirectory(path);

                File output = new File(path + "/01_preview.jpg");
                out = new FileOutputStream(output);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // Set only after both files are written. Any exception after the database write
                // leaves it false, so the user sees the error toast even though the cart record
                // exists.
                m_bSaved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The wait dialog is dismissed before the cancel check so it never stays on screen.
            m_dlgWait.dismiss();
            m_dlgWait = null;

            if (isCancelled())
                return;

            if (!m_bSaved) {
                Toast.makeText(MugCupEditActivity.this, "장바구니 저장 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            CartConfirmDlg dlg = new CartConfirmDlg(MugCupEditActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Only a dismissal with mIsDirty set moves on to the cart. Otherwise the user
                    // stays on this screen and can keep editing.
                    if (((CartConfirmDlg) dialogInterface).mIsDirty) {
                        Intent intent = new Intent(MugCupEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

}
