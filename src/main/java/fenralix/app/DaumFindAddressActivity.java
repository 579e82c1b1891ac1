/*
 * Runs a one-shot address lookup: a JavaScript-enabled WebView loads the search page, and the
 * bridge method ends the activity with the page's answer as its result.
 */
package fenralix.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fenralix.app.utils.Utils;

/**
 * 다음 우편번호 검색 페이지(서버의 /service/address/daum_postcode.asp)를 WebView 로 띄운다.
 * 페이지가 javascriptAccessor.setAddress(우편번호 앞, 뒤, 주소)를 부르면 Post1~Post3 으로 돌려준다.
 */
public class DaumFindAddressActivity extends BaseActivity {
	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daum_find_address);

		webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(Utils.getServer(this) + "/service/address/daum_postcode.asp");
	}

	private class JavascriptAccessor {
		@JavascriptInterface
		public void setAddress(String post1, String post2, String address) {
			Intent intent = new Intent();
			// Null arguments from the page become empty strings, so the caller always finds all
			// three extras.
			intent.putExtra("Post1", post1 == null ? "" : post1);
			intent.putExtra("Post2", post2 == null ? "" : post2);
			intent.putExtra("Post3", address == null ? "" : address);
			// The result must be set before finish so that the caller's onActivityResult receives
			// RESULT_OK with these extras.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
