/*
 * Shows the details of one order, whose number arrives as the "order_no" intent extra, and lets
 * the user preview items, track delivery and cancel the order. onCreate wires the views and an
 * embedded WebView overlay, then starts GetOrderProcess. That task fetches the order JSON off the
 * main thread, retries every 500 ms on failure, and builds one row per item in layoutList. Each
 * item also rewrites the activity-wide recipient, price and notice views, so the last item's
 * values stay on screen. Cancelling goes through ConfirmDlg and TaskOderCancelProcess, which
 * reloads through a new GetOrderProcess on success; isCanceled, set in onDestroy, stops late loads
 * from touching the views.
 */
package fenralix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;

/**
 * Holds the state shared with the two AsyncTask inner classes. They read mOrderNo and the
 * preferences in the background and write jsonOrderDetailList there, but touch views only in
 * onPreExecute and onPostExecute, which run on the main thread.
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Order items from the last successful response. It starts as an empty array, so a render that
     * happens before any success, such as when Utils.getUserInfo returns null, adds no rows. It is
     * written in doInBackground and read in onPostExecute; AsyncTask guarantees the write is
     * visible to that read.
     */
    JSONArray jsonOrderDetailList = new JSONArray();

    /**
     * Order number read once from the launching intent. The detail request, the cancel request and
     * txtDeliveryNo all use this same value.
     */
    String mOrderNo;
    /**
     * layoutList receives the inflated item rows and their dividers and is emptied before every
     * render. layoutDetail4 is a section whose visibility the render changes according to the
     * cancel state and the notice text.
     */
    LinearLayout layoutDetail4, layoutList;

    /**
     * Universal Image Loader display settings. Only the photo-print row (book_type G with
     * book_size app_prt) uses them; every other row type loads its image with Picasso.
     */
    DisplayImageOptions options ;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set in onDestroy. onPostExecute and the delayed retry both check it, so a load that finishes
     * after the activity is gone neither touches views nor schedules another request.
     */
    boolean isCanceled = false;

    /**
     * One loading dialog shared by every GetOrderProcess run, retries included. onPreExecute shows
     * it only if it is hidden, and it is dismissed only after a successful load, so it stays up
     * across failed attempts.
     */
    LoadingDialog mLoadingDialog;
    gsScrollView scrollView;
    TextView txtDetailTitle;
    /**
     * Overlay that holds the in-app WebView. While it is VISIBLE, both the header back button and
     * the system back key hide it instead of closing the activity.
     */
    RelativeLayout webViewContainer;
    WebView webview;

    /**
     * The most recent popup WebView created by onCreateWindow. It is kept so that the next popup
     * request can first detach it from its parent.
     */
    public WebView newWebView = null;
    /**
     * Picasso Transformation whose transform step returns the result of GlobalFunction.AddBorder
     * for the source bitmap.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            return GlobalFunction.AddBorder(OrderDetailActivity.this, source);
        }

        @Override
        public String key() {
            return null;
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing.
        mOrderNo = intent.getStringExtra("order_no");

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        scrollView = (gsScrollView)findViewById(R.id.scrollView);

        txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
        // The same title text is written back every time the WebView overlay closes, because
        // opening the overlay replaces it with the preview or delivery-tracking title.
        txtDetailTitle.setText("주문배송 상세내역");

        layoutDetail4 = (LinearLayout)findViewById(R.id.layoutDetail4);

        // The header back button behaves like onBackPressed. It first closes the WebView overlay
        // if it is open; only a press while the overlay is hidden finishes the activity.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webViewContainer.getVisibility() == View.VISIBLE) {
                    webViewContainer.setVisibility(View.GONE);
                    txtDetailTitle.setText("주문배송 상세내역");
                } else {
                    finish();
                }
            }
        });

        // Image loader options: the stub drawable shows while loading, and no_image_camera
        // replaces an empty URI or a failed load. Results are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.no_image_camera)
                .showImageOnFail(R.drawable.no_image_camera)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Created once here so that every load and retry reuses this one dialog instead of
        // stacking new dialogs.
        mLoadingDialog = new LoadingDialog(OrderDetailActivity.this);

        // First load of the order. An AsyncTask instance can be executed only once, so every later
        // reload and retry creates a new GetOrderProcess.
        GetOrderProcess mOrderProcessTask = new GetOrderProcess();
        mOrderProcessTask.execute();

        // Cancelling needs confirmation. ConfirmDlg reports the choice through its mIsDirty flag,
        // which is read when the dialog is dismissed. Only a true value starts
        // TaskOderCancelProcess; a dismissal with the flag false sends no request.
        findViewById(R.id.btnOrderCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDlg confirmDlg = new ConfirmDlg(OrderDetailActivity.this, "정말로 취소하시겠습니까? \n\n취소 후에는 재 주문을 위해\n새롭게 편집/장바구니에 저장하는\n 번거로운 과정을 거치셔야 합니다.");
                confirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // The dismissed dialog is cast back to ConfirmDlg to read its flag. This
                        // local shadows the confirmDlg of the enclosing click handler.
                        ConfirmDlg confirmDlg = (ConfirmDlg) dialog;

                        if (confirmDlg.mIsDirty) {
                            TaskOderCancelProcess mTaskOderCancelProcess = new TaskOderCancelProcess();
                            mTaskOderCancelProcess.execute();
                        }
                    }
                });
                confirmDlg.show();
            }
        });
        // The view looked up here is txtOrderPrice. Its text size is fixed at 16 dip; the order
        // total is written into it once the detail has loaded.
        TextView txtSizeType = (TextView) findViewById(R.id.txtOrderPrice);
        txtSizeType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        Log.e("Current Order No", mOrderNo);
        TextView txtDeliveryNo = (TextView) findViewById(R.id.txtDeliveryNo);
        // The order number appears right away, before the detail request returns.
        txtDeliveryNo.setText(mOrderNo);

        webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainer);

        // Configures the WebView used for previews and delivery tracking. JavaScript is enabled,
        // and multiple windows and automatic window opening are allowed, so a page script that
        // opens a window reaches onCreateWindow below rather than being ignored.
        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setLoadsImagesAutomatically(true);
        // File URLs cannot be loaded in this WebView.
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // Wide viewport together with overview mode makes pages lay out at their own width and
        // then fit the screen width.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // The mixed content mode and third-party cookie setters exist only from API 21, hence the
        // guard. MIXED_CONTENT_NEVER_ALLOW keeps HTTP resources from loading inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Lollipop
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Cookies are accepted, including third-party cookies for this WebView, so pages
            // loaded here can set and send them.
            CookieManager _cookieManager = CookieManager.getInstance();
            _cookieManager.setAcceptCookie(true);
            _cookieManager.setAcceptThirdPartyCookies(webview, true);

        }

        // Scrollbars are hidden in both directions, and the overlay style is turned off for both.
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);

        // An empty WebViewClient is enough to keep link navigation inside this WebView instead of
        // handing each URL to another app.
        webview.setWebViewClient(new WebViewClient() {
        });
        // Handles pop-up windows from the page. Each request gets a new WebView in newWebView
        // (a popup needs one that has not loaded a page); the previous one is taken off first.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only the latest popup is tracked. The previous one is detached before a new one
                // is added, so at most one popup WebView created here is attached at a time.
                if (newWebView != null && newWebView.getParent() != null) {
                    ((ViewGroup) newWebView.getParent()).removeView(newWebView);
                }
                // A fresh WebView sized to fill the container. Only its text encoding is set, so
                // it keeps WebView defaults rather than the settings given to webview above.
                newWebView = new WebView(OrderDetailActivity.this);
                newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                newWebView.getSettings().setDefaultTextEncodingName("utf-8");
                newWebView.setWebViewClient(new WebViewClient() {
                    // Links followed inside the popup are loaded into the popup itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }

                    // Delegates to the base implementation, which cancels the load, so a page with
                    // a certificate error does not open in the popup.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                    }
                });
                // The popup is stacked over webview in the same container, so hiding the container
                // hides both. The popup stays a child of the container until the next popup
                // replaces it.
                webViewContainer.addView(newWebView);
                // Passes the new WebView back to the engine through the transport carried in
                // resultMsg. Sending the message completes the window creation, and returning true
                // tells WebView that a window was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy so that a GetOrderProcess still in flight sees it
        // when its onPostExecute or delayed retry runs.
        isCanceled = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same two steps as the header back button: close the overlay and restore the detail title
        // first, and finish only when the overlay is already hidden.
        if (webViewContainer.getVisibility() == View.VISIBLE) {
            webViewContainer.setVisibility(View.GONE);
            txtDetailTitle.setText("주문배송 상세내역");
        } else {
            finish();
        }
    }

    /**
     * Loads the order detail and renders it. onPreExecute hides the detail sections and shows the
     * loading dialog, and doInBackground performs the HTTP request and stores the item array.
     * onPostExecute then either schedules a retry or rebuilds layoutList and the activity-wide
     * summary views.
     */
    private class GetOrderProcess extends AsyncTask<Void, Void, Void> {

        /**
         * Starts true and is cleared when the server answers with a result other than
         * "success" or the request fails. Those cases trigger the retry.
         */
        boolean mResult = true;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            String user_id = pref.getString("autologin_userid", "");
            // An empty stored user id calls GoMainHome. This method does not return at that point:
            // the sections are still hidden, the dialog is still shown, and doInBackground runs
            // afterwards.
            if (user_id.equals("")) {
                GoMainHome();
            }

            // Every detail section is hidden while loading. After a success, onPostExecute shows
            // layoutDetail1, layoutDetail2, layoutDetail4 and the price section again;
            // layoutDetail3 stays hidden.
            findViewById(R.id.layoutDetail1).setVisibility(View.GONE);
            findViewById(R.id.layoutDetail2).setVisibility(View.GONE);
            findViewById(R.id.layoutDetail3).setVisibility(View.GONE);
            findViewById(R.id.layoutDetail4).setVisibility(View.GONE);
            findViewById(R.id.layoutDetailPrice).setVisibility(View.GONE);

            // The isShowing check keeps a retry from calling show on a dialog that is already up.
            if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

            // With no user info the request is skipped but mResult stays true. onPostExecute then
            // renders the current jsonOrderDetailList, which is empty on the first load, instead
            // of retrying.
            if (Utils.getUserInfo(OrderDetailActivity.this) == null) {
                return null;
            }

            // The query carries the user id, the order number and the SNS values from the
            // preferences, each empty when not stored. Values are URL-encoded before appending.
            String strUrl = Utils.getServer(OrderDetailActivity.this) + "/api/order.class.asp?mode=app_order_detail";
            strUrl += "&user_id=" + Uri.encode(pref.getString("autologin_userid", ""));
            strUrl += "&order_no=" + Uri.encode(mOrderNo);
            strUrl += "&sns_site=" + Uri.encode(pref.getString("user_sns_site", ""));
            strUrl += "&sns_id=" + Uri.encode(pref.getString("user_sns_id", ""));
            strUrl += "&sns_key=" + Uri.encode(pref.getString("user_sns_key", ""));
            strUrl += "&frkey=" + Uri.encode(pref.getString("friend_invitation", ""));

            try {
                // Utils.getHttp performs the request; the raw body is logged before it is parsed.
                String strResult = Utils.getHttp(OrderDetailActivity.this, strUrl);
                Log.e("Order detail result", strResult);

                // Every failure lands in the catch below and clears mResult, which triggers a
                // retry. That includes a network exception, a body that is not JSON, and a missing
                // "result" or "order_detail" key. A well-formed answer whose result is anything
                // other than success retries too, and there is no limit on attempts.
                JSONObject result = new JSONObject(strResult);
                String strApiResult = result.getString("result");
                if (strApiResult.equals("success")) {
                    // The array is replaced only on success, so a failed attempt keeps whatever
                    // the previous successful load stored.
                    jsonOrderDetailList = result.getJSONArray("order_detail");
                } else {
                    mResult = false;
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
                mResult = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. If the activity was destroyed in the meantime, nothing is
            // touched and no retry is scheduled.
            super.onPostExecute(result);

            if (isCanceled) return;

            // On failure the load is repeated after 500 ms. The loading dialog stays up and the
            // sections stay hidden until an attempt succeeds or the activity is destroyed.
            if (!mResult) {

                // retry after a short delay
                Handler handle = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Checked again when the message arrives, because the activity may have
                        // been destroyed during the 500 ms wait.
                        if (isCanceled) return true;
                        // A new task is needed because the current AsyncTask instance cannot be
                        // executed a second time.
                        GetOrderProcess mProcessTask = new GetOrderProcess();
                        mProcessTask.execute();
                        return true;
                    }
                });

                // The message carries no data and only acts as a delayed trigger.
                handle.sendEmptyMessageDelayed(0, 500);

                return;
            }

            // Removes the rows and dividers of an earlier render, so a reload after cancelling
            // does not duplicate items.
            layoutList.removeAllViews();

            findViewById(R.id.layoutDetail1).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetail2).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetail4).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetailPrice).setVisibility(View.VISIBLE);

            // The dialog closes before the rows are built; image downloads started below finish
            // asynchronously afterwards.
            if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

            // Builds one row per item. Each iteration has its own try, so a JSONException, such as
            // a missing key, skips that item's remaining steps and the loop moves on to the next
            // item.
            for (int i = 0; i < jsonOrderDetailList.length(); i++) {
                try {
                    final JSONObject jsonOrder = jsonOrderDetailList.getJSONObject(i);

                    View convertView = null;
                    TextView txtSizeType;
                    TextView txtPhotoCount;
                    final LayoutInflater inflater = LayoutInflater.from(OrderDetailActivity.this);
                    // The branch is chosen by book_type, and for some types by book_size or
                    // book_cover. Tests run top to bottom and the first match wins. Each branch
                    // inflates row_orderdetail, sets the title and image, sizes imgUserPhoto, and
                    // makes both the image and btnPrev open preview_url. This first case, photo
                    // prints, shows the count with 장 and a fixed title, and keeps the layout's own
                    // image size and background.
                    if (jsonOrder.getString("book_type").equals("G") && jsonOrder.getString("book_size").equals("app_prt")) {
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("product_count") + "장");

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText("사진인화");

                        boolean isNoImage = false;
                        // When the item has no image, the server sends this literal marker text
                        // instead of a URL, and no image load is started.
                        if (jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            isNoImage = true;
                        }

                        if (!isNoImage) {
                            // An OutOfMemoryError raised by this call is caught and only logged;
                            // the row is still built without the image.
                            try {
                                imageLoader.displayImage(jsonOrder.getString("delegate_img"), (ImageView) convertView.findViewById(R.id.imgUserPhoto), options, null);
                            } catch (OutOfMemoryError ex) {
                                ex.printStackTrace();
                            }
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        // preview_url is a path relative to the server returned by
                        // Utils.getServer. A tap on the image or on btnPrev loads server + "/" +
                        // path into the overlay WebView, shows the overlay and switches the title.
                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                    }
                    else if (jsonOrder.getString("book_type").equals("H")) {
                        // Type H keeps the layout's image height. Square sizes 6x6, 8x8, 10x10 and
                        // 12x12 set the width equal to the height; other sizes keep the layout
                        // width. imgLayout is then given the image height.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            // Picasso loads the representative image asynchronously into
                            // imgUserPhoto; the row is added without waiting for it.
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        // The image view's layout background is cleared and its padding zeroed
                        // below, so only the loaded image and the computed box remain.
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        params.height = params.height;

                        if (jsonOrder.getString("book_size").equals("8x8") || jsonOrder.getString("book_size").equals("6x6") || jsonOrder.getString("book_size").equals("10x10") || jsonOrder.getString("book_size").equals("12x12")) {
                            // For example, a 6x6 book with a layout height of 100 px gets a 100 x
                            // 100 box.
                            params.width = params.height;
                        }
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        // Both cover values show the quantity with 권. Only a cover other than H in
                        // size 5x7 gets an inset of 3 dp left and right and 4 dp top and bottom,
                        // converted to pixels by dip2px.
                        if (jsonOrder.getString("book_cover").equals("H")) {
                            txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                            txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");
                        } else {
                            txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                            txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");
                            if (jsonOrder.getString("book_size").equals("5x7")) {
                                ((ImageView) convertView.findViewById(R.id.imgUserPhoto)).setPadding(GlobalFunction.dip2px(OrderDetailActivity.this, 3), GlobalFunction.dip2px(OrderDetailActivity.this, 4), GlobalFunction.dip2px(OrderDetailActivity.this, 3), GlobalFunction.dip2px(OrderDetailActivity.this, 4));
                            }
                        }

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        // imgLayout, the container around the image, takes the same height so the
                        // row matches the image box.
                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }

                    else if (jsonOrder.getString("book_type").equals("HS")) {
                        // Type HS enlarges the box height and shows the size in front of the
                        // quantity, for example "8x8 2권".
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        // The height grows by 30% using whole tenths. A height of 100 becomes 100
                        // + 10*3 = 130, and 95 becomes 95 + 9*3 = 122 because 95/10 truncates to
                        // 9.
                        params.height = params.height + (params.height / 10) * 3;

                        if (jsonOrder.getString("book_size").equals("8x8") || jsonOrder.getString("book_size").equals("6x6") || jsonOrder.getString("book_size").equals("10x10") || jsonOrder.getString("book_size").equals("12x12")) {
                            // Square sizes replace the enlarged height with the layout width,
                            // giving a square box.
                            params.height = params.width;
                        }
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        if (jsonOrder.getString("book_cover").equals("H")) {
                            txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                            txtPhotoCount.setText(jsonOrder.getString("book_size") + " " + jsonOrder.getString("product_count") + "권");
                        } else {
                            txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                            txtPhotoCount.setText(jsonOrder.getString("book_size") + " " + jsonOrder.getString("product_count") + "권");
                            // A 5x7 book without an H cover gets the same 3 dp and 4 dp inset as
                            // in the H branch.
                            if (jsonOrder.getString("book_size").equals("5x7")) {
                                imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                                imgUserPhoto.setPadding(GlobalFunction.dip2px(OrderDetailActivity.this, 3), GlobalFunction.dip2px(OrderDetailActivity.this, 4), GlobalFunction.dip2px(OrderDetailActivity.this, 3), GlobalFunction.dip2px(OrderDetailActivity.this, 4));
                            }
                        }

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        // imgLayout follows the final image height, enlarged or squared.
                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }

                    else if (jsonOrder.getString("book_type").equals("IS") || jsonOrder.getString("book_type").equals("IJ") || jsonOrder.getString("book_type").equals("IM") || jsonOrder.getString("book_type").equals("WA")) {
                        // Types IS, IJ, IM and WA keep the layout's image size; only the
                        // background and padding are cleared. The count line joins book_option and
                        // product_count with the unit 개.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        // Same preview wiring as the other branches: the path is appended to
                        // Utils.getServer and shown in the overlay.
                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        // imgLayout's existing parameters are applied again unchanged, so its
                        // layout height stays in effect.
                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);

                    }
                    else if (jsonOrder.getString("book_type").equals("WD")) {
                        // Type WD is sized like the IS group, but its two taps differ. The image
                        // opens preview_url under a fixed external address through an ACTION_VIEW
                        // intent, which another app handles. btnPrev loads it from Utils.getServer
                        // into the overlay like the other rows.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With ACTION_VIEW the system chooses which installed app opens
                                // the address, and this screen stays underneath it.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.photoprint.example/" + preview_url));
                                startActivity(intent);
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }
                    else if (jsonOrder.getString("book_type").equals("LL")) {
                        // Type LL is laid out like the IS group: the layout's image size and an
                        // option-and-quantity line with 개.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }


                    else if (jsonOrder.getString("book_type").equals("I")) {
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }
                    else if (jsonOrder.getString("book_type").equals("UU")) {
                        // Type UU is sized exactly like type I, with the same 30% height increase
                        // and an option-and-quantity line with 개.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_cover").equals("N")) {
                        // Reached for any item whose book_cover is N and whose type matched none
                        // of the branches above. This test comes before the HA/HB/HC/SS, HK, G, Y
                        // and later type checks, so an item of those types with cover N is drawn
                        // here. CC and C2 follow the paper ratio; every other type gets a 4:5 box.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        // a trailing D/W/S/L marks the product type, the rest is the size
                        String strProductType = (jsonOrder.getString("book_size")).substring(jsonOrder.getString("book_size").length()-1);
                        String strProductSize = "";

                        if (strProductType.equals("D") || strProductType.equals("W") || strProductType.equals("S") || strProductType.equals("L")) {
                            // For example, 8x10D gives the product size 8x10. A size that does not
                            // end in one of these letters, such as 8x10, is used whole.
                            strProductSize = (jsonOrder.getString("book_size")).substring(0, jsonOrder.getString("book_size").length()-1);
                        } else {
                            strProductSize = jsonOrder.getString("book_size");
                        }

                        // sizeParts holds the width and the height as strings, for example ["8",
                        // "10"].
                        String sizeParts[] = strProductSize.split("x");

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        // CC and C2 fit the book's ratio inside the layout box. If the book is
                        // relatively wider than the box, the width is kept and the height shrinks;
                        // otherwise the height is kept and the width shrinks. With a 120x100 box
                        // and size 8x10 (0.8 < 1.2), the width becomes 8*100/10 = 80. With 11x8.5
                        // (about 1.29 > 1.2), the height becomes 8.5*120/11, truncated to 92.
                        if (jsonOrder.getString("book_type").equals("CC") || jsonOrder.getString("book_type").equals("C2")) {
                            float product_rate = Float.parseFloat(sizeParts[0]) / Float.parseFloat(sizeParts[1]);
                            if (product_rate > (((float)params.width) / params.height)) {
                                params.height = (int)(Float.parseFloat(sizeParts[1]) * params.width / Float.parseFloat(sizeParts[0]));
                            } else {
                                params.width = (int)(Float.parseFloat(sizeParts[0]) * params.height / Float.parseFloat(sizeParts[1]));
                            }
                        } else {
                            // Every other type with this cover gets a 4:5 portrait box from the
                            // layout height; a height of 100 gives a width of 80.
                            params.width = (int)(params.height / 5f * 4f);
                        }
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        // imgLayout follows the computed height, so a CC or C2 item whose height
                        // shrank also gets a shorter row.
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("HA") || jsonOrder.getString("book_type").equals("HB") || jsonOrder.getString("book_type").equals("HC") || jsonOrder.getString("book_type").equals("SS")) {
                        // Types HA, HB, HC and SS start from a square box of the layout height.
                        // The side that is shorter on paper then shrinks by the size ratio, while
                        // imgLayout keeps the original square height.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        params.width = params.height;
                        // Saved before the ratio adjustment, so imgLayout keeps the full square
                        // height even when the image box becomes shorter.
                        int imgLayoutHeight = params.height;

                        // paper formats are given as width x height
                        String strProductSize = jsonOrder.getString("book_size");
                        // B5 and A4 are replaced by their width x height so the same split works.
                        // A4 in a 100 px box has 8.3 < 11.7, so the width becomes 100 * 8.3/11.7,
                        // truncated to 70, and the height stays 100.
                        if (strProductSize.equals("B5")) {
                            strProductSize = "6.9x9.8";
                        } else if (strProductSize.equals("A4")) {
                            strProductSize = "8.3x11.7";
                        }

                        String sizeParts[] = strProductSize.split("x");
                        // Equal parts such as 8x8 keep the square. A landscape size like 12x8
                        // keeps the width and sets the height to 100 * 8/12 = 66 for a 100 px box.
                        if (!sizeParts[0].equals(sizeParts[1])) {
                            float x = Float.parseFloat(sizeParts[0]);
                            float y = Float.parseFloat(sizeParts[1]);
                            if (x > y) {
                                params.height = (int)(params.height * (y / x));
                            } else {
                                params.width = (int)(params.width * (x / y));
                            }
                        }

                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = imgLayoutHeight;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("HK")) {
                        // Type HK: sizes 6x6 and 8x8 are square, and every other size gets a 4:5
                        // box, so a height of 100 gives a width of 80. imgLayout takes the image
                        // height.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        if (jsonOrder.getString("book_size").equals("8x8") || jsonOrder.getString("book_size").equals("6x6")) {
                            params.width = params.height;
                        } else {
                            params.width = (int)(params.height / 5f * 4f);
                        }

                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }
                    else if (jsonOrder.getString("book_type").equals("G") && !jsonOrder.getString("book_size").equals("app_prt")) {
                        // G items other than app_prt. The title that stays in the view is
                        // book_subject, which the code after the branches splits at slashes like
                        // every row. The height grows by 30% in whole tenths, and the count line
                        // uses book_option and 개.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("사진인화 상품");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        // Besides the no-image marker, an empty delegate_img also skips the
                        // Picasso load in this and the following branches that repeat the check.
                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        // adjustViewBounds lets the ImageView change its bounds to keep the
                        // drawable's aspect ratio inside the enlarged box.
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("Y")) {
                        // Type Y is sized like the other G items: 30% taller in whole tenths, with
                        // adjustViewBounds, and an option-and-quantity line with 개.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("사진인화 상품");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("YA")) {
                        // Type YA has the same sizing and count line as type Y; only the fallback
                        // title text differs.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("메탈액자");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("HX")) {
                        // Type HX uses the layout height with half of it as width.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("미니배너");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        // Integer division: a height of 100 gives a width of 50, and 101 also
                        // gives 50.
                        params.width = params.height / 2;   // 1 : 2 ratio
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("YG")) {
                        // Type YG gets a square box of the layout height, with adjustViewBounds
                        // and the option-and-quantity line.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("포토머그컵");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.width = params.height;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("NU")) {
                        // Type NU is laid out like YG, as a square box of the layout height.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("텀블러");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.width = params.height;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("HN")) {
                        // Type HN is 30% taller in whole tenths; for example 110 becomes 110 +
                        // 11*3 = 143.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("포토버튼");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("UT")) {
                        // Type UT uses the same 30% height increase and option-and-quantity line
                        // as HN.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("포토 팩");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                            RelativeLayout layoutBorder = (RelativeLayout) convertView.findViewById(R.id.layoutBorder);

                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        // Sizing works on the image view looked up here; imgLayout later takes its
                        // enlarged height.
                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);

                    } else if (jsonOrder.getString("book_type").equals("UZ")) {
                        // Type UZ is sized like UT, with a 30% taller box and the
                        // option-and-quantity line.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("포토 팩");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("ND")) {
                        // Type ND uses the 30% taller box in whole tenths, with adjustViewBounds.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("투명포토카드");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("NF")) {
                        // Type NF is sized like ND.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("포토카드");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();
                        params.height = params.height + (params.height / 10) * 3;
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "개");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("NV")) {
                        // Type NV uses a 7:10 portrait box and shows the quantity with 권.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        if (!jsonOrder.isNull("book_name")) {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText(jsonOrder.getString("book_name"));
                        } else {
                            txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                            txtSizeType.setText("네임스티커");
                        }

                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음") && !jsonOrder.getString("delegate_img").equals("")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        // The multiplication comes before the integer division: a height of 95
                        // gives 665/10 = 66, and 100 gives 70.
                        params.width = params.height * 7 / 10;

                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);
                        imgUserPhoto.setAdjustViewBounds(true);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("book_option") + " " + jsonOrder.getString("product_count") + "권");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = params.height;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else if (jsonOrder.getString("book_type").equals("LD")) {
                        // Type LD is a square box of the layout height. imgLayout keeps that
                        // height, and the count uses 권.
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));

                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);

                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        params.width = params.height;
                        int imgLayoutHeight = params.height;

                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = imgLayoutHeight;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    } else {
                        // Fallback for every other type. A 9x8 NR item first has book_subject
                        // replaced inside jsonOrder by GlobalFunction.getStickerName(6). Both the
                        // title below and the subject split after the branches then use that
                        // replacement.
                        if (jsonOrder.getString("book_type").equals("NR") && jsonOrder.getString("book_size").equals("9x8")) {
                            jsonOrder.put("book_subject", GlobalFunction.getStickerName(6));
                        }
                        convertView = inflater.inflate(R.layout.row_orderdetail, null);

                        txtSizeType = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType.setText(jsonOrder.getString("book_subject"));
                        if (!jsonOrder.getString("delegate_img").equals("이미지없음")) {
                            Picasso.get()
                                    .load(jsonOrder.getString("delegate_img"))
                                    .into((ImageView) convertView.findViewById(R.id.imgUserPhoto));
                        }

                        ImageView imgUserPhoto = (ImageView) convertView.findViewById(R.id.imgUserPhoto);
                        imgUserPhoto.setBackgroundDrawable(null);
                        ViewGroup.LayoutParams params = imgUserPhoto.getLayoutParams();

                        params.width = params.height;
                        // The original layout height, kept for imgLayout before the ratio
                        // adjustment shrinks one side.
                        int imgLayoutHeight = params.height;

                        String strProductSize = jsonOrder.getString("book_size");
                        // The text "did" is removed from the size, so 4x6did becomes 4x6.
                        if (strProductSize.contains("did")) {
                            strProductSize = strProductSize.replaceAll("did", "");
                        }

                        // With dimensions, the longer side keeps the full box and the other side
                        // shrinks: 4x6 in a 100 px box gives a width of 100 * 4/6 = 66. A size
                        // with no x gets a width of 100 * 0.70303035, truncated to 70.
                        if (strProductSize.contains("x")) {
                            String sizeParts[] = strProductSize.split("x");
                            if (!sizeParts[0].equals(sizeParts[1])) {
                                float x = Float.parseFloat(sizeParts[0]);
                                float y = Float.parseFloat(sizeParts[1]);
                                if (x > y) {
                                    params.height = (int)(params.height * (y / x));
                                } else {
                                    params.width = (int)(params.width * (x / y));
                                }
                            }
                        } else {
                            // sizes without dimensions get a fixed portrait ratio
                            params.width = (int)(params.width * 0.70303035f);
                        }
                        imgUserPhoto.setLayoutParams(params);
                        imgUserPhoto.setPadding(0, 0, 0, 0);

                        txtPhotoCount = (TextView) convertView.findViewById(R.id.txtPhotoCount);
                        txtPhotoCount.setText(jsonOrder.getString("product_count") + "권");

                        final String preview_url = jsonOrder.getString("preview_url");
                        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });
                        convertView.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Utils.getServer(OrderDetailActivity.this) + "/" + preview_url;
                                webview.loadUrl(url);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("미리보기");
                            }
                        });

                        ViewGroup.LayoutParams imgParams = convertView.findViewById(R.id.imgLayout).getLayoutParams();
                        imgParams.height = imgLayoutHeight;
                        convertView.findViewById(R.id.imgLayout).setLayoutParams(imgParams);
                    }

                    if (convertView == null) continue;

                    // A row layout without txtPublishProcess ends the whole onPostExecute at this
                    // point, so later items are not added.
                    if (convertView.findViewById(R.id.txtPublishProcess) == null) return;

                    TextView txtPublishProcess = (TextView)convertView.findViewById(R.id.txtPublishProcess);
                    // Set to the raw publish_process first; below, the text is replaced by the
                    // delivery method, the process and the invoice date.
                    txtPublishProcess.setText(jsonOrder.getString("publish_process"));
                    // For a cancelled item, layoutDetail4 ends up visible.
                    if (jsonOrder.getString("publish_process").equals("주문취소")) {
                        layoutDetail4.setVisibility(View.GONE);
                        layoutDetail4.setVisibility(View.VISIBLE);
                    }

                    jsonOrder.getString("invoice_no");
                    String invoiceDate = jsonOrder.getString("invoice_date");

                    // An empty delivery_url keeps btnDelivery hidden. Otherwise the button opens
                    // the tracking page in the overlay WebView with its own title. This URL is
                    // used exactly as sent, without the server prefix that preview paths get.
                    String url = jsonOrder.getString("delivery_url");
                    final String finalUrl = url;

                    convertView.findViewById(R.id.btnDelivery).setVisibility(View.GONE);
                    if (!url.equals("")) {
                        convertView.findViewById(R.id.btnDelivery).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.btnDelivery).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webview.loadUrl(finalUrl);
                                webViewContainer.setVisibility(View.VISIBLE);
                                txtDetailTitle.setText("배송조회");
                            }
                        });
                    }

                    // Both 우체국택배 and 택배 display as 택배; any other method name is shown as sent.
                    String deliverMethodName = jsonOrder.getString("delivery_method_name");
                    if (jsonOrder.getString("delivery_method_name").equals("우체국택배") || jsonOrder.getString("delivery_method_name").equals("택배")) {
                        deliverMethodName = "택배";
                    }

                    String strPublishPorcess = jsonOrder.getString("publish_process");

                    String strTemp = "";
                    // The invoice date is appended in parentheses only when it is not empty,
                    // giving "method | process (date)" or just "method | process".
                    if (invoiceDate.length() > 0) {
                        strTemp = deliverMethodName + " | " + strPublishPorcess + " (" + invoiceDate + ")";
                    } else {
                        strTemp = deliverMethodName + " | " + strPublishPorcess;
                    }
                    txtPublishProcess.setText(strTemp);

                    // book_subject is split at slashes. The first part becomes the title, and the
                    // remaining parts, each followed by " | ", come before the quantity. For
                    // "A/B/C" with count 2 the title is A and the second line reads "B | C | 수량
                    // 2". A subject without a slash is shown whole, with just "수량 2".
                    String bookSubjectTemp = jsonOrder.getString("book_subject");
                    String[] strArrayList = bookSubjectTemp.split("/");
                    if (strArrayList.length > 1) {
                        TextView txtSizeType1 = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType1.setText(strArrayList[0]);

                        String strBookName = "";
                        for (int ii = 1; ii < strArrayList.length; ii++) {
                            strBookName += strArrayList[ii] + " | ";
                        }
                        strBookName += "수량 " + jsonOrder.getString("product_count");
                        ((TextView) convertView.findViewById(R.id.txtInvoiceNo)).setText(strBookName);
                    } else {
                        TextView txtSizeType1 = (TextView) convertView.findViewById(R.id.txtSizeType);
                        txtSizeType1.setText(bookSubjectTemp);
                        ((TextView) convertView.findViewById(R.id.txtInvoiceNo)).setText("수량 " + jsonOrder.getString("product_count"));
                    }

                    // individual_price arrives as a string and is parsed to an int. %,d inserts
                    // the default locale's grouping separators, so 12000 shows as 12,000원 in
                    // locales that group with commas.
                    int nIndividualPrice = Integer.parseInt(jsonOrder.getString("individual_price"));

                    TextView txtInvoiceDate = (TextView) convertView.findViewById(R.id.txtInvoiceDate);
                    txtInvoiceDate.setText(String.format("%,d", nIndividualPrice) + "원");

                    ((TextView) findViewById(R.id.txtName)).setText(jsonOrder.getString("delivery_name"));
                    ((TextView) findViewById(R.id.txtPhone)).setText(jsonOrder.getString("delivery_mobile"));
                    ((TextView) findViewById(R.id.txtEmail)).setText(jsonOrder.getString("delivery_email"));
                    ((TextView) findViewById(R.id.txtAddress)).setText(jsonOrder.getString("delivery_address1") + "\n" + jsonOrder.getString("delivery_address2"));
                    ((TextView) findViewById(R.id.txtMemo)).setText(jsonOrder.getString("delivery_memo"));

                    // The recipient views above and the price views below belong to the activity,
                    // not the row. Each item writes them again, so with several items the last
                    // item's values remain.
                    int nSettlementPrice = Integer.parseInt(jsonOrder.getString("settlement_price"));
                    int nDeliveryPrice = Integer.parseInt(jsonOrder.getString("delivery_price"));
                    int nDiscountPrice = Integer.parseInt(jsonOrder.getString("discount_price"));
                    int nVitaminPrice = Integer.parseInt(jsonOrder.getString("vitamin_price"));
                    int nCouponPrice = Integer.parseInt(jsonOrder.getString("coupon_price"));
                    int nEconomicPrice = Integer.parseInt(jsonOrder.getString("economic_price"));
                    String accountBank = jsonOrder.getString("account_bank");
                    String accountName = jsonOrder.getString("account_name");

                    // The order price shown is settlement plus discount minus delivery. With
                    // settlement 25,000, discount 2,000 and delivery 3,000, it reads 24,000원.
                    if (findViewById(R.id.txtOrderPrice) == null) return;
                    ((TextView) findViewById(R.id.txtOrderPrice)).setText(String.format("%,d", (nSettlementPrice + nDiscountPrice - nDeliveryPrice)) + "원");

                    // Only zero versus nonzero matters here: any nonzero delivery price shows the
                    // fixed text 3,000원, and zero shows 무료.
                    if (nDeliveryPrice != 0) {
                        ((TextView) findViewById(R.id.txtDeliveryPrice)).setText("3,000원");
                    } else {
                        ((TextView) findViewById(R.id.txtDeliveryPrice)).setText("무료");
                    }

                    ((TextView) findViewById(R.id.txtTotalPrice)).setText(String.format("%,d", nSettlementPrice) + "원");
                    ((TextView) findViewById(R.id.txtDiscountPrice)).setText(String.format("%,d", nDiscountPrice));
                    ((TextView) findViewById(R.id.txtVitaminPrice)).setText(String.format("%,d", nVitaminPrice) + "원");
                    ((TextView) findViewById(R.id.txtCouponPrice)).setText(String.format("%,d", nCouponPrice) + "원");
                    ((TextView) findViewById(R.id.txtEconomicPrice)).setText(String.format("%,d", nEconomicPrice) + "원");
                    // Here only 우체국택배 is mapped to 택배; every other name is shown as sent.
                    String strDeliveryMethodName = jsonOrder.getString("delivery_method_name");
                    if (strDeliveryMethodName.equals("우체국택배")) {
                        strDeliveryMethodName = "택배";
                    }
                    ((TextView) findViewById(R.id.txtDeliveryMethod)).setText(strDeliveryMethodName);
                    // The bank account line appears only when account_bank is not empty, with the
                    // depositor name on a second line.
                    if (!accountBank.equals("")) {
                        findViewById(R.id.txtBankAccount).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtBankAccount)).setText(accountBank + "\n입금자명 : " + accountName);
                    } else {
                        findViewById(R.id.txtBankAccount).setVisibility(View.GONE);
                    }

                    // The row is added before its divider, so dividers sit between rows.
                    layoutList.addView(convertView);

                    // divider between rows
                    if (i < jsonOrderDetailList.length()-1) {
                        // Added only while i < length - 1, so three items get two dividers. The
                        // line is 0.5 dp high, converted by dip2px, with side margins of 20 raw
                        // pixels.
                        View line = new View(OrderDetailActivity.this);
                        line.setBackgroundColor(Color.rgb(235, 235, 235));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunction.dip2px(OrderDetailActivity.this, 0.5f));
                        params.setMargins(20, 0, 20, 0);
                        line.setLayoutParams(params);
                        layoutList.addView(line);
                    }

                    // cancel_btn_view equal to "1" shows the cancel button and anything else hides
                    // it; with several items the last item decides.
                    if (jsonOrder.getString("cancel_btn_view").equals("1")) {
                        findViewById(R.id.btnOrderCancel).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btnOrderCancel).setVisibility(View.GONE);
                    }

                    // dev_msg is flattened to one line: both real newlines and the two-character
                    // sequence backslash-n become spaces.
                    String strDevmsg = jsonOrder.getString("dev_msg");
                    if (!strDevmsg.equals("")) {
                        strDevmsg = strDevmsg.replace("\n", " ");
                        strDevmsg = strDevmsg.replace("\\n", " ");
                    }

                    // A non-empty notice shows txtLightningNotice and hides layoutDetail4. An
                    // empty one only hides the notice, so layoutDetail4 stays as an earlier item
                    // left it.
                    if (strDevmsg != null && !strDevmsg.isEmpty()) {
                        ((TextView) findViewById(R.id.txtLightningNotice)).setText(strDevmsg);
                        findViewById(R.id.txtLightningNotice).setVisibility(View.VISIBLE);
                        findViewById(R.id.layoutDetail4).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.txtLightningNotice).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Only the rest of this item is skipped; the loop continues with the next one.
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Sends the cancel request for mOrderNo and shows the server's result_msg as a toast. On
     * success it hides the cancel button and reloads the order. It uses its own dialog, separate
     * from mLoadingDialog.
     */
    private class TaskOderCancelProcess extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response body; it stays null when the request throws IOException.
         */
        String result;
        LoadingDialog loadingDlg;
        @Override
        protected void onPreExecute() {
            loadingDlg = new LoadingDialog(OrderDetailActivity.this);
            // Not cancelable, so back and outside touches cannot close it; only onPostExecute
            // dismisses it.
            loadingDlg.setCancelable(false);
            loadingDlg.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

            // Same query parameters as the detail request, with the mode set to app_order_cancel.
            String strUrl = Utils.getServer(OrderDetailActivity.this) + "/api/order.class.asp?mode=app_order_cancel";
            strUrl += "&user_id=" + Uri.encode(pref.getString("autologin_userid", ""));
            strUrl += "&order_no=" + Uri.encode(mOrderNo);
            strUrl += "&sns_site=" + Uri.encode(pref.getString("user_sns_site", ""));
            strUrl += "&sns_id=" + Uri.encode(pref.getString("user_sns_id", ""));
            strUrl += "&sns_key=" + Uri.encode(pref.getString("user_sns_key", ""));
            strUrl += "&frkey=" + Uri.encode(pref.getString("friend_invitation", ""));

            try {
                // An IOException is only logged. result then stays null and onPostExecute handles
                // it.
                result = Utils.getHttp(OrderDetailActivity.this, strUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            try {
                // A null result is parsed as an empty string, which makes JSONObject throw. The
                // catch then skips the toast and the reload, and the dialog is still dismissed
                // below.
                JSONObject json = new JSONObject(result == null ? "" : result);

                // result_msg is shown whether the cancel succeeded or not.
                String msg = json.getString("result_msg");

                Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();

                // On success the button is hidden at once, and a new GetOrderProcess reloads the
                // order, which evaluates cancel_btn_view again.
                if (json.getString("result").equals("success")) {
                    findViewById(R.id.btnOrderCancel).setVisibility(View.GONE);
                    GetOrderProcess mOrderProcessTask = new GetOrderProcess();
                    mOrderProcessTask.execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed after the try, so the dialog closes after either a parsed answer or a
            // JSONException.
            loadingDlg.dismiss();
        }
    }
}
