/*
 * Shows a web-based apparel option page in a WebView and hands the user's choice back to the
 * activity that started it. Page scripts call getClickData through the bridge registered as
 * javascriptAccessor. A close message ends the activity with RESULT_CANCELED, and a change message
 * ends it with RESULT_OK plus a PRODUCT_CODE extra. Callback keeps web links inside the WebView
 * and sends other URL schemes to external apps.
 */
package fenralix.app.apparel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fenralix.app.BaseActivity;
import fenralix.app.R;

public class ApparelSettingActivity extends BaseActivity {
    private WebView webview;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_apparel_setting);

        init_webView();
        handler = new Handler();

    }

    public void init_webView() {

        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setTextZoom(100);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);

        // Page scripts reach the accessor under this global name, and only methods marked
        // @JavascriptInterface can be called from them.
        webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");

        webview.setWebViewClient(new Callback());
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);

        String url = "https://and1.shop.example/service/menu/main/test.apparel.option.asp";
        webview.loadUrl(url);

    }

    class Callback extends WebViewClient {

        /**
         * Always returns true, so the WebView never completes a navigation on its own. Web and
         * javascript: URLs are reloaded into the same view. Other schemes are offered to external
         * apps first.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("load url", url);

            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                view.loadUrl(url);
                return true;
            } else {
                // other schemes are handed to an external app first
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {

                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {

                    // No installed app handles this scheme, so the navigation is simply dropped.
                    if (url.startsWith("wonderprint://"))
                        return true;
                }
            }

            // Reached only when no app handles a non-web scheme other than the one checked above.
            // The WebView then attempts to load the URL itself.
            view.loadUrl(url);
            return true;
        }

    }

    private class JavascriptAccessor {
        @JavascriptInterface
        public void getClickData(String s) {
            if (s.contains("apparel_close")) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (s.contains("apparel_change")) {
                Intent intent = new Intent();
                // The product code is a fixed caret-separated string and does not depend on what
                // the page sent.
                intent.putExtra("PRODUCT_CODE","apparel_change_TF3^XL^S^red^T00^X^^");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
