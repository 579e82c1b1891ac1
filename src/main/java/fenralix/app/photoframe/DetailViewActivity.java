/*
 * Shows a page passed in by intent in a WebView, with two header buttons that reload the same page
 * at either its "#main" or its "#price" anchor. onCreate reads the title, URL and tab-index
 * extras, wires the buttons and both WebView clients, then calls showManual once to pick the
 * starting anchor; showManual shares mFirstUrl and mPageUrl with it. The Callback client watches
 * for the server's frame-making page: when an update is pending it first runs DlgPhotoFrameUpdate
 * and moves on to PhotoFrameMainActivity only after that dialog reports a finished update,
 * otherwise it switches straight away. Back navigation returns to the main home at the tab index
 * received.
 */
package fenralix.app.photoframe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.download.PhotoFrameServerXML;
import fenralix.app.utils.Utils;

public class DetailViewActivity extends BaseActivity {

    WebView webview;
    /**
     * URL of the page the WebView last began loading, set from Callback.onPageStarted.
     */
    String currentUrl = null;
    /**
     * URL plus the anchor currently shown; showManual rebuilds it on each tab switch.
     */
    public String mPageUrl = "";
    /**
     * Base page URL with no anchor; both tabs append their anchor to it, so "#price" must be
     * stripped from it before showManual runs.
     */
    public String mFirstUrl = "";
    TextView btnViewMain;
    TextView btnViewPrice;
    /**
     * Tab index handed back to GoMainHome by the back button and by onBackPressed.
     */
    public int mMainTabIndex = 0;
    public String mPageTitle = "퍼블로그";

    @Override
    public void onCreate(Bundle seedInstanceState) {
        super.onCreate(seedInstanceState);
        setContentView(R.layout.photoframe_detailview);

        mPageTitle = getIntent().getStringExtra("TITLE");
        // Both URL fields start from the same extra; mPageUrl is replaced by showManual before
        // anything is loaded.
        mFirstUrl = mPageUrl = getIntent().getStringExtra("URL");
        mMainTabIndex = getIntent().getIntExtra("MAIN_TAB", 0);

        btnViewMain = (TextView) findViewById(R.id.btnViewMain);
        btnViewPrice = (TextView) findViewById(R.id.btnViewPrice);

        // Tab buttons: 0 selects the main anchor and 1 the price anchor; showManual makes the
        // active one unclickable.
        btnViewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManual(0);
            }
        });

        btnViewPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManual(1);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoMainHome(mMainTabIndex);
            }
        });

        webview = (WebView) findViewById(R.id.webView);
        // JavaScript and multiple-window support let the page script open windows and raise the
        // alert and confirm dialogs handled below, while file access stays off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);
        // Callback decides where each link goes, including the frame-making page.
        webview.setWebViewClient(new Callback());

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            // Returning true tells the WebView that this code shows the alert; the page's script
            // waits until result is confirmed or cancelled, so both the OK button and a back-key
            // cancel resolve it.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        view.getContext());
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }

            // Same pattern as onJsAlert with an added Cancel button: OK makes the page's confirm()
            // return true, while Cancel or dismissing the dialog makes it return false.
            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        view.getContext());
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create().show();

                return true;
            }
        });

        // strip the trailing "#price" anchor before reloading with a tab anchor
        if (mFirstUrl.contains("#price")) {
            // "#price" is six characters long, so for example "item.asp#price" becomes "item.asp"
            // and the price tab opens first; a URL without that anchor opens on the main tab.
            mFirstUrl = mFirstUrl.substring(0, mFirstUrl.length() - 6);
            showManual(1);
        } else {
            showManual(0);
        }
    }

    /**
     * Any type other than 0 is treated as the price tab. The selected button gets the highlight
     * colour and stops taking clicks so it cannot reload itself, while the other button takes
     * clicks again and gets back its normal colour state list.
     */
    public void showManual(int type) {
        if (type == 0) {
            mPageUrl = mFirstUrl + "#main";
            webview.loadUrl(mPageUrl);
            btnViewMain.setClickable(false);
            btnViewPrice.setClickable(true);
            btnViewMain.setTextColor(Color.parseColor("#fef30e"));
            btnViewPrice.setTextColor(getResources().getColorStateList(R.color.btn_subtop));
        } else {
            mPageUrl = mFirstUrl + "#price";
            webview.loadUrl(mPageUrl);
            btnViewMain.setClickable(true);
            btnViewPrice.setClickable(false);
            btnViewPrice.setTextColor(Color.parseColor("#fef30e"));
            btnViewMain.setTextColor(getResources().getColorStateList(R.color.btn_subtop));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing zero for both animations suppresses the transition when the activity returns to
        // the front.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        GoMainHome(mMainTabIndex);
        super.onBackPressed();
    }

    /**
     * Keeps every link inside this WebView and intercepts the frame-making page, whose URL must
     * exactly equal the server base from Utils.getServer plus the fixed path, with no query or
     * anchor.
     */
    class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.equals(Utils.getServer(DetailViewActivity.this) + "/service/main/frame_make.asp")) {
                // A pending update must be installed before the frame screen opens, so the dialog
                // is shown and this page stays put; the switch happens later in the dismiss
                // listener.
                if (PhotoFrameServerXML.isUpdate) {
                    DlgPhotoFrameUpdate pFrameDown = new DlgPhotoFrameUpdate(DetailViewActivity.this);

                    pFrameDown.show();
                    pFrameDown.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DlgPhotoFrameUpdate down = (DlgPhotoFrameUpdate) dialog;
                            // mIsDirty is set only after every resource is present and the version
                            // is saved, and isUpdate is false by then; closing the dialog with its
                            // close button therefore leaves the user on this screen.
                            if (down.mIsDirty && PhotoFrameServerXML.isUpdate == false) {
                                Intent intent = new Intent(DetailViewActivity.this, PhotoFrameMainActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }
                    });
                    return true;
                } else {
                    // With no update pending, this screen is replaced by the frame main screen
                    // without animation.
                    Intent intent = new Intent(DetailViewActivity.this, PhotoFrameMainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                }
            } else {
                // Every other URL loads in this same WebView, and returning true keeps any other
                // app from handling the link.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
        }
    }
}
