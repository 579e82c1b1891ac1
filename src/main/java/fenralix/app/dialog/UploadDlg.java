/*
 * Uploads an order's products one at a time from a background AsyncTask. For each CartInfo it
 * collects the files, checks that they exist, builds an euc-kr multipart form, posts it, and
 * writes the reply back into that CartInfo. mOrderInfo has to be assigned before show(), because
 * onCreate sizes the progress bar from it and starts the task straight away. The user cannot close
 * the dialog except with the cancel button; otherwise the task's result closes it and leaves the
 * outcome in the public fields.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.db.DbAdapter;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * 주문 업로드: mOrderInfo 의 상품마다 파일과 주문 정보를 서버(/api/basket.class.asp?mode=app_basket_upload)에 올리고
 * 답(JSON result, basket_no, server_no, url_path)을 CartInfo 에 넣는다.
 * 모두 올라가면 mIsDirty, 파일이 없는 상품을 고치기로 하면 mIsEdit 과 currentCartInfo 가 설정된 채로 닫힌다.
 */
public class UploadDlg extends Dialog {
    Context mContext;
    /**
     * onCreate and the task use this without a null check.
     */
    public OrderInfo mOrderInfo;
    public String mUserId = "";
    public boolean mIsDirty = false;
    public boolean mIsEdit = false;
    /**
     * Points at the product whose file was missing; onPostExecute reads it to name the product.
     */
    public CartInfo currentCartInfo = null;

    UploadTask mTask;
    ProgressBar progressUpload;
    TextView txtUploadInfo;

    public UploadDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.dlg_upload);

        progressUpload = (ProgressBar) findViewById(R.id.progressUpload);
        txtUploadInfo = (TextView) findViewById(R.id.txtUploadInfo);
        // The bar counts products, not bytes: with 3 products the maximum is 3, and the bar moves
        // one step as each product starts.
        progressUpload.setMax(mOrderInfo.cartList.size());
        findViewById(R.id.btnUploadCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel(true) interrupts the worker. AsyncTask does not call onPostExecute for a
                // cancelled task, so mIsDirty and mIsEdit stay false and only this dismiss()
                // closes the dialog.
                mTask.cancel(true);
                dismiss();
            }
        });

        mTask = new UploadTask();
        mTask.execute();
    }

    // 상품별로 올릴 파일: 일반인화는 원본 사진들, 그 외 상품은 장바구니에 보이는 완성 이미지
    ArrayList<String> getUploadFiles(CartInfo cartInfo, DbAdapter db) {
        ArrayList<String> files = new ArrayList<String>();
        String path = null;
        switch (cartInfo.type) {
            // Sends each photo's full path in photoList order, the same order doInBackground uses
            // for the photo_info entries.
            case 0:
                for (PrintPhoto photo : cartInfo.photoList)
                    files.add(photo.m_strFullPath);
                return files;
            // These types take one image named by the prefix plus the book number from a database
            // lookup; doInBackground calls this method while db is open.
            case 12: path = GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + cartInfo.getNewPhotoBook(db).m_nBookNo; break;
            case 9: path = GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + cartInfo.getNewCalendar(db).m_nBookNo; break;
            case 10: path = GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + cartInfo.getDicaBook(db).m_nBookNo; break;
            case 11: path = GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + cartInfo.getKidsBook(db).m_nBookNo; break;
            case 4: path = GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + cartInfo.getCalendar(db).m_nBookNo; break;
            case 8: path = GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX + cartInfo.getInstagramBook(db).m_nBookNo; break;
            case 18: path = GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX + cartInfo.getOutput(db).m_nBookNo; break;
            case 21:
                StickerProductInfo sticker = cartInfo.getSticker(db);
                int productType = sticker.m_nProductType;
                // Sticker product types 9, 10, 11 and 13 use the new prefix and every other type
                // the older one; for example, type 10 with book 57 gives
                // STICKER_NEW_DELEGATE_PATH_PREFIX + "57.png".
                path = (productType == 9 || productType == 10 || productType == 11 || productType == 13
                        ? GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX : GlobalConst.STICKER_DELEGATE_PATH_PREFIX) + sticker.m_nBookNo;
                break;
            case 30: path = GlobalConst.LONGSTICKER_DELEGATE_PATH_PREFIX + cartInfo.getLongSticker(db).m_nBookNo; break;
            case 25: path = GlobalConst.TRANSPHOTOCARD_DELEGATE_PATH_PREFIX + cartInfo.getTransPhotoCard(db).m_nBookNo; break;
            case 27: path = GlobalConst.NAMESTICKER_DELEGATE_PATH_PREFIX + cartInfo.getNameSticker(db).m_nBookNo; break;
            case 26: path = GlobalConst.PHOTOCARD_DELEGATE_PATH_PREFIX + cartInfo.getPhotoCard(db).m_nBookNo; break;
            case 35: path = GlobalConst.ACCESSARY_DELEGATE_PATH_PREFIX + cartInfo.photobookidx; break;
            case 36: path = GlobalConst.KEYRING_DELEGATE_PATH_PREFIX + cartInfo.photobookidx; break;
            case 32: path = GlobalConst.CARDSLEEVE_DELEGATE_PATH_PREFIX + cartInfo.photobookidx; break;
            default:
                // When no skin is found, the list stays empty, and the product passes the
                // existence check and is posted with no ufiles part.
                String skin = GlobalFunction.getSkinByCartIdx(cartInfo.type, cartInfo.idx);
                if (skin != null)
                    files.add(skin);
                return files;
        }
        // Every case that leaves the switch through break gets the .png suffix, so prefix + 123
        // becomes prefix + "123.png".
        if (path != null)
            files.add(path + ".png");
        return files;
    }

    /** 결과: 0 전송 완료, 1 파일 없음(currentCartInfo), 2 서버/네트워크 오류 또는 취소 */
    class UploadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Used when a failure carries no server message; replaced by result_msg when the server
         * rejects a product.
         */
        String mErrMsg = "주문 상품 전송에 실패하였습니다.\n잠시 후 다시 시도해 주십시오.";

        @Override
        protected Integer doInBackground(Void... params) {
            Charset euckr = Charset.forName("euc-kr");
            try {
                // isCancelled() is checked before each product, so a cancel is noticed between
                // products.
                for (int i = 0; i < mOrderInfo.cartList.size() && !isCancelled(); i++) {
                    // Publishes the zero-based index before sending, so the label reads "1 / 3"
                    // while the first of three products uploads.
                    publishProgress(i);
                    CartInfo cartInfo = mOrderInfo.cartList.get(i);
                    String bookType = cartInfo.getBookType(mContext);
                    String productName = cartInfo.getProductName1(mContext);

                    // A connection is opened per product and closed before any network work, so it
                    // is not held during the upload.
                    DbAdapter db = new DbAdapter(mContext);
                    db.open();
                    String productSize = cartInfo.getSizeOfProduct(db, mContext);
                    String coverType = cartInfo.getCoverOfProduct(db);
                    ArrayList<String> files = getUploadFiles(cartInfo, db);
                    db.close();

                    for (String path : files) {
                        // One missing file stops the whole order at this product, and the products
                        // before it have already been sent with their basket_no filled in.
                        if (!new File(path).exists()) {
                            currentCartInfo = cartInfo;
                            return 1;
                        }
                    }

                    // 일반인화는 사진마다 "사이즈,장수,용지,테두리,보정" 을 파일 순서대로 '|' 로 잇는다
                    String photoInfo = "";
                    // Two photos give, for example, "4,1,0,0,1|5,2,1,0,0"; an empty photoList
                    // sends an empty string.
                    for (PrintPhoto photo : cartInfo.photoList) {
                        if (!photoInfo.equals(""))
                            photoInfo += "|";
                        photoInfo += photo.m_nPrintSize + "," + photo.m_nPageCount + "," + photo.m_nPaperType + "," + photo.m_nBorder + "," + photo.m_nCompenType;
                    }

                    MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    multipartContent.addPart("user_id", new StringBody(mUserId, euckr));
                    multipartContent.addPart("order_idx", new StringBody(String.valueOf(mOrderInfo.idx), euckr));
                    multipartContent.addPart("cart_idx", new StringBody(String.valueOf(cartInfo.idx), euckr));
                    multipartContent.addPart("cart_type", new StringBody(String.valueOf(cartInfo.type), euckr));
                    multipartContent.addPart("book_type", new StringBody(bookType, euckr));
                    multipartContent.addPart("product_name", new StringBody(productName, euckr));
                    multipartContent.addPart("product_size", new StringBody(productSize, euckr));
                    multipartContent.addPart("cover_type", new StringBody(coverType, euckr));
                    multipartContent.addPart("count", new StringBody(String.valueOf(cartInfo.count), euckr));
                    multipartContent.addPart("price", new StringBody(String.valueOf(cartInfo.price), euckr));
                    multipartContent.addPart("photo_info", new StringBody(photoInfo, euckr));
                    // Every file goes under the same part name, ufiles, in the order
                    // getUploadFiles returned.
                    for (String path : files)
                        multipartContent.addPart("ufiles", new FileBody(new File(path)));

                    HttpURLConnection conn = (HttpURLConnection) new URL(Utils.getServer(mContext) + "/api/basket.class.asp?mode=app_basket_upload").openConnection();
                    JSONObject jobj;
                    try {
                        conn.setDoOutput(true);
                        // This content type carries the multipart boundary the server needs to
                        // split the parts.
                        conn.setRequestProperty("Content-Type", multipartContent.getContentType().getValue());
                        OutputStream out = conn.getOutputStream();
                        try {
                            multipartContent.writeTo(out);
                        } finally {
                            out.close();
                        }
                        // Reading the input stream sends the request and waits for the reply; an
                        // error status of 400 or above makes getInputStream throw, and the outer
                        // catch turns that into 2.
                        jobj = new JSONObject(Utils.convertStreamToString(conn.getInputStream(), "euc-kr"));
                    } finally {
                        conn.disconnect();
                    }
                    // getString throws if result is missing, which also ends in 2; any value other
                    // than "success" returns 2 with the server's message when one was sent.
                    if (!jobj.getString("result").equals("success")) {
                        mErrMsg = jobj.optString("result_msg", mErrMsg);
                        return 2;
                    }
                    // basket_no is required, while optString gives "" for a missing server_no or
                    // url_path.
                    cartInfo.basket_no = jobj.getString("basket_no");
                    cartInfo.server_no = jobj.optString("server_no");
                    cartInfo.url_path = jobj.optString("url_path");
                }
            } catch (Exception e) {
                // Any exception, from the database, file, network or JSON step, ends the whole
                // upload with 2 and the default message.
                e.printStackTrace();
                return 2;
            }
            return isCancelled() ? 2 : 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is zero-based, so the bar shows the products finished before this one and
            // the label shows the one in progress.
            progressUpload.setProgress(values[0]);
            txtUploadInfo.setText((values[0] + 1) + " / " + mOrderInfo.cartList.size());
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // Fills the bar, because the last progress update only reached size - 1.
                progressUpload.setProgress(mOrderInfo.cartList.size());
                mIsDirty = true;
                dismiss();
            } else if (result == 1) {
                // 파일이 지워진 상품: "수정하기" 를 누르면 그 상품을 다시 편집한다
                UploadErrorDlg errorDlg = new UploadErrorDlg(mContext, currentCartInfo.getProductName1(mContext)
                        + " 상품의 사진 파일을 찾을 수 없습니다.\n상품을 수정한 후 다시 주문해 주십시오.", Utils.getScreenWidth(mContext));
                errorDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Copies the edit choice before this dialog closes, so mIsEdit is already
                        // set when UploadDlg's own dismiss listener runs.
                        mIsEdit = ((UploadErrorDlg) dialog).mIsDirty;
                        dismiss();
                    }
                });
                errorDlg.show();
            } else {
                new AlertDlg(mContext, mErrMsg).show();
                dismiss();
            }
        }
    }
}
