/*
 * Runs the Instagram OAuth login inside a dialog. A WebView with JavaScript enabled loads the
 * authorization URL, and its WebViewClient checks each navigation against the redirect URI. The
 * outcome reaches the listener as onSuccess with the code, onError with a message or a page-load
 * error, or onCancel when the user cancels the dialog.
 */
package fenralix.app.instagram;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 인스타그램 OAuth 인증 페이지를 WebView 로 보여주고, redirect URI 로 돌아온 code 나 error 를 리스너에 넘긴다.
 */
public class InstagramDialog extends Dialog {
	private String mUrl;
	private String mRedirectUri;
	private InstagramDialogListener mListener;

	public InstagramDialog(Context context, String url, String redirectUri, InstagramDialogListener listener) {
		super(context);
		mUrl = url;
		mRedirectUri = redirectUri;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new OAuthWebViewClient());
		setContentView(webView);
		webView.loadUrl(mUrl);

		// dismiss does not fire this listener, so the success and error paths, which dismiss
		// first, do not also report a cancel.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onCancel();
			}
		});
	}

	/** 로그인 쿠키를 지워 다음 인증 때 다시 로그인하게 한다. */
	public void clearCache() {
		CookieManager.getInstance().removeAllCookies(null);
	}

	private class OAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Prefix match: a load of the redirect URI with ?code=abc gives onSuccess("abc"),
			// while one carrying only error_description passes that text to onError, and one with
			// neither passes "Authorization failed".
			if (url.startsWith(mRedirectUri)) {
				Uri uri = Uri.parse(url);
				dismiss();
				if (uri.getQueryParameter("code") != null)
					mListener.onSuccess(uri.getQueryParameter("code"));
				else
					mListener.onError(uri.getQueryParameter("error_description") != null ? uri.getQueryParameter("error_description") : "Authorization failed");
				// Returning true keeps the WebView from loading the redirect URI itself.
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismiss();
			mListener.onError(description);
		}
	}

	public interface InstagramDialogListener {
		public void onSuccess(String code);

		public void onError(String error);

		public void onCancel();
	}
}
