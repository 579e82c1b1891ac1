package fenralix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.igaworks.v2.core.AdBrixRm;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.aluminum.AluminumFrameInfo;
import fenralix.app.bigprint.BigPrintInfo;
import fenralix.app.canvas.CanvasFrameInfo;
import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.CalendarInfo;
import fenralix.app.data.CartInfo;
import fenralix.app.data.DeliveryInfo;
import fenralix.app.data.FrameLibrary;
import fenralix.app.data.MetalFrameCartInfo;
import fenralix.app.data.MugCupInfo;
import fenralix.app.data.OrderInfo;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.data.PrintProductCartInfo;
import fenralix.app.data.TumblerInfo;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.diagonal.DiagonalFrameInfo;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.ShowInfoDlg;
import fenralix.app.dialog.WriteReviewDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.fourcut.FourCutInfo;
import fenralix.app.instagrambook.InstagramBook;
import fenralix.app.kidsgom.KidsBookInfo;
import fenralix.app.longsticker.LongStickerProductInfo;
import fenralix.app.mask.MaskInfo;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.mugcup.MugCupServerXML;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.newphotobook.PhotoBookInfo;
import fenralix.app.newphotoframe.NewPhotoFrameInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.photobtn.PhotoBtnServerXML;
import fenralix.app.photoprint.id.PrintIDServerXML;
import fenralix.app.photoprint.partition.PrintPartitionServerXML;
import fenralix.app.photoprint.polaroid.PrintPolaroidServerXML;
import fenralix.app.photoprint.square.PrintSquareServerXML;
import fenralix.app.photoprint.wallet.PrintWalletServerXML;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.tumbler.TumblerServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.xbanner.XbannerServerXML;

public class PaymentActivity extends BaseActivity {

	/**
	 * Prefixes and markers compared against navigated URLs in the WebView clients and used by
	 * goToPlayStore to build a store link from a link that no installed app could open.
	 */
	public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
	public static final String INTENT_PROTOCOL_END = ";end";
	public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
	public static final String INTENT_PROTOCOL_START = "intent:";
	public static final String KAKAOTALK_CUSTOM_URL = "kakaotalk:";
	public static final String KAKAOTALK_PACKAGE_NAME = "com.kakao.talk";
	public static final String PACKAGE_NAME_START = "package=";
	public static final String SCHEME_NAME = "scheme=";

	private  static final String SCREEN_LABEL = "결제 화면";

	public static OrderInfo orderInfo;
	OrderInfo mOrderInfo;
	DeliveryInfo mDeliveryInfo;

	Callback mCallback;

	private FirebaseAnalytics mFirebaseAnalytics;

	WebView webview;

	/**
	 * Popup state. newWebView is the window built in onCreateWindow. isNewWebView turns true only
	 * once CallbackNew loads a URL into it, and it is cleared together with newWebView whenever a
	 * result page removes the popup.
	 */
	public boolean isNewWebView = false;

	public WebView newWebView = null;

	String currentUrl = null;

	/**
	 * Outcome flags set by the URL handlers. exitActivity reads them to choose between a success
	 * notice, going straight to the cart, or asking before cancelling. mIsFinished marks an
	 * attempt that reached a result page, as opposed to one left midway.
	 */
	boolean mPaymentSuccess = false;
	boolean mPaymentFailed = false;
	boolean mIsFinished = false;
	/**
	 * True when the activity was started with the isFromCart extra. The server's cart payment page
	 * is then loaded directly instead of running ShowWebPageProcess, onResume skips its pay-method
	 * check, and back closes an open popup before asking to cancel.
	 */
	boolean mIsFromCart = false;
	AlertDialog alertIsp;

	RelativeLayout webViewContainer;

	TextView mTextTitle;

	String loadUrl = "";

	/**
	 * Amount after every discount, computed in ShowWebPageProcess. It is sent as
	 * settlement_subtraction_price and logged as the analytics value of the payment.
	 */
	int real_price = 0;

	/**
	 * Orderer's name and phone from the OrderMemberInfo extra. ShowWebPageProcess sends them as
	 * member_name and member_mobile, and an unfinished cancel passes them back to
	 * CartPaymentActivity.
	 */
	DeliveryInfo mOrderMemberInfo;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.payment);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Later code works on mOrderInfo, so the static slot can be reused by the next screen
		// without disturbing this one.
		mOrderInfo = orderInfo;
		mOrderMemberInfo = (DeliveryInfo) getIntent().getSerializableExtra("OrderMemberInfo");
		mDeliveryInfo = (DeliveryInfo) getIntent().getSerializableExtra("DeliveryInfo");
		mTextTitle = (TextView) findViewById(R.id.txtDetailTitle);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitActivity();
			}
		});

		// This button is visible only after a successful payment. Unless the fenralix_review_flag
		// preference is false, a review dialog opens first and the move to the order list waits
		// until it is dismissed. Both paths finish this activity with no transition animation.
		findViewById(R.id.btnConfirmOrder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences pref_pubphoto = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				boolean bShowSurvey = pref_pubphoto.getBoolean("fenralix_review_flag", true);
				if (bShowSurvey) {
					WriteReviewDlg dlg = new WriteReviewDlg(PaymentActivity.this, PaymentActivity.this);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dlg) {
							Intent intent = new Intent(PaymentActivity.this, OrderListActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					dlg.show();
				} else {
					Intent intent = new Intent(PaymentActivity.this, OrderListActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});

		// This button is visible after a failure. Blanking the WebView before the result panel is
		// hidden keeps the failed or emptied page from reappearing while the new request loads.
		findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				webview.loadData("<html><body></body></html>", "text/html", "euc-kr");
				findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutResult).setVisibility(View.GONE);

				// From the cart, the payment URL is rebuilt exactly as in onCreate. Otherwise the
				// whole order-number, pre-check and settlement sequence runs again, which fetches
				// a fresh order number into mOrderInfo.
				if(mIsFromCart) {

					String url = Utils.getServer(PaymentActivity.this) + "/service_s7/payment/order_payment.v1.asp";
					url = url + "?basket_no=";
					// Each basket number is followed by a comma and the substring cuts off the
					// last one, so baskets 11 and 12 give basket_no=11,12.
					for(int i = 0; i <mOrderInfo.cartList.size(); i++) {
						url = url + mOrderInfo.cartList.get(i).basket_no + ",";
					}
					url = url.substring(0, url.length() - 1);

					SharedPreferences pref_pubphoto = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					String ctUserId = pref_pubphoto.getString("autologin_userid", "");
					// Account and social-login values come from the fenralix_photo preferences.
					// Uri.encode keeps characters such as & or spaces from splitting the query,
					// and a missing value goes out as an empty parameter.
					url += "&user_id=" + Uri.encode(ctUserId);

					String ssUserSnsSite = pref_pubphoto.getString("user_sns_site", "");
					url += "&sns_site=" + Uri.encode(ssUserSnsSite);

					String ssUserSnsId = pref_pubphoto.getString("user_sns_id", "");
					url += "&sns_id=" + Uri.encode(ssUserSnsId);

					String ssUserSnsKey = pref_pubphoto.getString("user_sns_key", "");
					url += "&sns_key=" + Uri.encode(ssUserSnsKey);

					webview.loadUrl(url);

					mTextTitle.setText("주문 결제");
				} else {
					new ShowWebPageProcess().execute();
				}
			}
		});

		webview = (WebView) findViewById(R.id.webView);

		webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainer);

		// Returning true consumes long presses, so the payment page shows no selection handles or
		// context menu.
		webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setAllowFileAccess(false);
		// With multiple windows supported, window.open and target=_blank links reach
		// onCreateWindow below instead of replacing the current page.
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setSupportMultipleWindows(true);
		// Scripts on the page reach JavascriptAccessor.getClickData through the global name
		// javascriptAccessor.
		webview.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
		// On API 21 and later, insecure subresources on HTTPS pages are blocked and third-party
		// cookies are accepted for this view. Older versions keep their platform defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			// 21 이상
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webview, true);

		}


		// hide scrollbars
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollbarOverlay(false);
		webview.setHorizontalScrollbarOverlay(false);
		mCallback = new Callback();
		// The client is kept in mCallback so GetOrderProcess can feed result URLs through the same
		// success and failure handling as real navigations.
		webview.setWebViewClient(mCallback);

		webview.setWebChromeClient(new WebChromeClient() {
			// Builds a fresh WebView for each popup request. Any earlier popup is removed first,
			// so at most one is stacked over the main page. The new view gets the same settings
			// and script bridge, but CallbackNew as its client, so its navigations stay inside it.
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				if(newWebView != null) {
					webViewContainer.removeView(newWebView);
				}
				newWebView = new WebView(PaymentActivity.this);

				newWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				newWebView.getSettings().setDefaultTextEncodingName("utf-8");
				newWebView.getSettings().setJavaScriptEnabled(true);
				newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
				newWebView.getSettings().setLoadsImagesAutomatically(true);
				newWebView.getSettings().setDefaultTextEncodingName("utf-8");
				newWebView.getSettings().setAllowFileAccess(false);
				newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				newWebView.getSettings().setSupportMultipleWindows(true);
				newWebView.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					// 21 이상
					newWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setAcceptThirdPartyCookies(newWebView, true);
				}

				// hide scrollbars
				newWebView.setVerticalScrollBarEnabled(false);
				newWebView.setHorizontalScrollBarEnabled(false);
				newWebView.setVerticalScrollbarOverlay(false);
				newWebView.setHorizontalScrollbarOverlay(false);
				newWebView.setWebViewClient(new CallbackNew());

				// Added last, the popup lies on top of the main WebView inside the RelativeLayout
				// and fills it.
				webViewContainer.addView(newWebView);

				// The engine starts loading the popup's content only after the transport carries
				// the new view and the message is sent. Returning true reports that the window was
				// created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();

				return true;
			}

			// Left empty: page titles never change mTextTitle, which is set only by the result and
			// retry handling.
			public void onReceivedTitle(WebView view, String title) {
			}

			// Handle javascript alerts
			public boolean onJsAlert(WebView view,
									 String url,
									 String message,
									 final JsResult result) {
				// Display a simple alert box with the message
				new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									// OK confirms the alert. The cancel listener below covers
									// dismissal with back. Every way of closing the dialog
									// therefore settles the JsResult, which the page's script is
									// blocked on until then.
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						})
						.create()
						.show();

				// Returning true indicates that the alert's JSResult will handle it.
				return true;
			}

			// Handle javascript confirm dialogues
			public boolean onJsConfirm(WebView view,
									   String url,
									   String message,
									   final JsResult result) {
				// Native dialog for JavaScript confirm(). OK makes the script's call return true,
				// while Cancel or dismissing with back make it return false. Returning true means
				// the WebView shows no dialog of its own.
				new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setCancelable(true)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						})
						.create()
						.show();

				return true;
			}
		});

		alertIsp = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.").setPositiveButton("설치", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				webview.loadUrl("https://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(PaymentActivity.this, "결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();

				mPaymentFailed = true;
				mIsFinished = true;

				DbAdapter dba = new DbAdapter(PaymentActivity.this);
				dba.open();
				dba.doPaymentFailed(mOrderInfo);
				dba.close();

				findViewById(R.id.webViewContainer).setVisibility(View.GONE);
				findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
				findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
				findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
				((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
				mTextTitle.setText("결제하기");
			}
		}).create();

		// onResume, exitActivity and the retry button all depend on this flag.
		mIsFromCart = getIntent().getBooleanExtra("isFromCart", false);
		String url = getIntent().getDataString();
		if (url != null && url.contains("fenralix://")) {

			// No retry or confirm choice is offered until GetOrderProcess has settled the result.
			findViewById(R.id.btnRetry).setVisibility(View.GONE);
			findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtPayResult)).setText("");

			getIntent().getStringExtra("");
			getIntent().getExtras();
			getIntent().getStringExtra("");

			// The first 25 characters are dropped and the rest is parsed by getData as &-separated
			// pairs. The code expects a P_OID pair, whose value selects the order row.
			url = url.substring(25);
			HashMap dic = getData(url);
			DbAdapter dba = new DbAdapter(this);
			dba.open();
			// The order and its delivery details now come from the database, replacing whatever
			// the static hand-off held.
			mOrderInfo = dba.getOrderInfo(dic.get("P_OID").toString());
			mDeliveryInfo = mOrderInfo.deliveryInfo;
			dba.close();

			// The server is asked once, five seconds after launch. GetOrderProcess then routes the
			// answer through Callback, which updates the database and the result panel.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Check the order state after 5 seconds
					new GetOrderProcess().execute();
				}
			}, 5000);


		} else {
			// Cart path: only basket numbers and account parameters are sent, in the URL, and the
			// server's page is loaded directly. None of ShowWebPageProcess's order assembly runs.
			if(mIsFromCart) {

				String url1 = Utils.getServer(this) + "/service_s7/payment/order_payment.v1.asp";
				url1 += "?basket_no=";
				for (int i = 0; i < mOrderInfo.cartList.size(); i++) {
					url1 += mOrderInfo.cartList.get(i).basket_no + ",";
				}
				url1 = url1.substring(0, url1.length() - 1);

				SharedPreferences pref_pubphoto = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
				String ctUserId = pref_pubphoto.getString("autologin_userid", "");
				url1 += "&user_id=" + Uri.encode(ctUserId);

				String ssUserSnsSite = pref_pubphoto.getString("user_sns_site", "");
				url1 += "&sns_site=" + Uri.encode(ssUserSnsSite);

				String ssUserSnsId = pref_pubphoto.getString("user_sns_id", "");
				url1 += "&sns_id=" + Uri.encode(ssUserSnsId);

				String ssUserSnsKey = pref_pubphoto.getString("user_sns_key", "");
				url1 += "&sns_key=" + Uri.encode(ssUserSnsKey);

				webview.loadUrl(url1);

			} else {
				new ShowWebPageProcess().execute();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Only for non-cart orders with pay method 10. When the current intent (replaced in
		// onNewIntent) has a data URI, a URI containing "ok" anywhere runs the page's
		// getAuthInfo() script and any other runs closeServerDlp(). mDeliveryInfo must be set on
		// this path.
		if(!mIsFromCart) {
			if(mDeliveryInfo.payMethod == 10) {
				Log.d("dd", "onResume()");
				final Intent intent = getIntent();
				if (intent != null) {
					final Uri uri = intent.getData();
					if (uri != null) {
						if (uri.toString().contains("ok")) {
							//Success case
							webview.loadUrl("javascript:kakaopayDlp.getAuthInfo()");
						} else {
							//Fail or cancel case
							webview.loadUrl("javascript:kakaopayDlp.closeServerDlp()");
						}
					}
				}
			}
		}
		super.onResume();
		// Suppresses the transition animation each time the screen returns to the foreground.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Reached only when the main WebView has no history left, because onKeyDown consumes the
		// back key while it can still go back.
		exitActivity();
	}
	
	/**
	 * Back-navigation policy. From the cart, a popup marked by isNewWebView is closed first;
	 * otherwise the user confirms before going to the cart. Outside the cart, success shows a
	 * notice that leads to the cart, failure goes straight there, and an unfinished payment asks
	 * first.
	 */
	private void exitActivity() {
		if(mIsFromCart) {
			if (isNewWebView) {
				webViewContainer.removeView(newWebView);
				isNewWebView = false;
			} else {
				ConfirmDlg dlg = new ConfirmDlg(this, "결제를 취소 하시겠습니까?");
				dlg.show();
				// The choice is read when the dialog closes. With mIsDirty set the user goes to
				// CartActivity; otherwise the payment screen stays as it was.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						ConfirmDlg dlg1 = (ConfirmDlg) dialog;
						if (dlg1.mIsDirty)
							gotoBasket();
					}
				});
			}
		} else {
			if (mPaymentSuccess) {
				new ShowInfoDlg(this, "결제가 성공적으로 진행되었습니다.\n주문배송에서 배송현황을 조회할수 있습니다.", mExitShowInfoHandler).show();
			} else if (mPaymentFailed) {
				gotoBasket();
			} else {
				ConfirmDlg dlg = new ConfirmDlg(this, "결제를 취소 하시겠습니까?");
				dlg.show();
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						ConfirmDlg dlg1 = (ConfirmDlg) dialog;
						if (dlg1.mIsDirty) {
							// A finished attempt goes to the cart. An attempt still in progress
							// returns to CartPaymentActivity with the same order, through its
							// static field, and the same delivery and member info.
							if (mIsFinished)
								gotoBasket();
							else {
								Intent intent = new Intent(PaymentActivity.this, CartPaymentActivity.class);
								CartPaymentActivity.orderInfo = mOrderInfo;
								intent.putExtra("DeliveryInfo", mDeliveryInfo);
								intent.putExtra("OrderMemberInfo", mOrderMemberInfo);
								startActivity(intent);
								finish();
								overridePendingTransition(0, 0);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Passed to ShowInfoDlg on the success exit. Any message it receives leads to the cart.
	 */
	private Handler mExitShowInfoHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			gotoBasket();
			return true;
		}
	});
	
	/**
	 * Splits a query on & and maps each key=value piece, trimmed. Pieces without = are skipped,
	 * and an empty value is stored as "". A repeated key keeps its last value, and only the first
	 * = splits, so a=b=c maps a to b=c. Example: "P_OID=77&x=&y" gives {P_OID=77, x=}.
	 */
	private HashMap getData(String query) {
		HashMap dic = new HashMap();
		String[] q = query.split("&");
		int idx;
		for (int i = 0; i < q.length; i++) {
			if (q[i] != null && q[i].length() > 0 && (idx = q[i].indexOf("=")) > -1) {
				if (q[i].length() == idx + 1)
					dic.put(q[i].substring(0, idx).trim(), "");
				else
					dic.put(q[i].substring(0, idx).trim(), q[i].substring(idx + 1).trim());
			}
		}
		return dic;
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d("dd", "onNewIntent()");
		super.onNewIntent(intent);
		// Storing the new intent lets onResume, which runs right after, read the data URI it
		// brought instead of the original launch data.
		setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the main WebView's history. Only with none left does it fall through to
		// onBackPressed and exitActivity. The popup's history is not consulted here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Client for the main WebView. shouldOverrideUrlLoading routes each navigation. onPageStarted
	 * repeats the result detection for pages that do start loading, including the and2 host
	 * completion pages that shouldOverrideUrlLoading does not list.
	 */
	class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("Payment url", url);

			Log.e("TEST", url);

			// Links with the KAKAOTALK_CUSTOM_URL scheme open whatever app handles them. If none
			// does, goToPlayStore opens the store page of KAKAOTALK_PACKAGE_NAME.
			if (url.startsWith(KAKAOTALK_CUSTOM_URL)) {
				// Leverage kakaotalk app for KakaoPay payment
				Log.d("TEST", "A");

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					goToPlayStore(url);
				}


			} else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
				Intent intent = null;
				try {
					// URI_INTENT_SCHEME parses intent: URLs, and other schemes come back as a VIEW
					// intent whose data is the URL itself. A malformed URL returns false, leaving
					// the WebView to attempt the load.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					Log.d("<INICIS_TEST>", "intent getDataString : " + intent.getDataString());
				} catch (URISyntaxException ex) {
					Log.e("<INICIS_TEST>", "URI syntax error : " + url + ":" + ex.getMessage());
					return false;
				}

				Uri uri = Uri.parse(intent.getDataString());
				Intent callingIntent = new Intent("android.intent.action.VIEW", uri);
				callingIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					startActivity(callingIntent);
				} catch (ActivityNotFoundException excepIntent) {

					if (url.startsWith("ispmobile://")) {
						return false;
					} else if (url.startsWith(INTENT_PROTOCOL_START)) {
						String packagename = null;
						try {
							packagename = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
							Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + packagename);
							Intent excepIntentMarket = new Intent(Intent.ACTION_VIEW);
							excepIntentMarket.setData(Uri.parse("market://search?q=" + packagename));
							startActivity(excepIntentMarket);
						} catch (URISyntaxException e) {
							Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e);
						}
					}
				}
			} else {
				Log.d("TEST", "C");

				// Completion page on the app or and1 host, under either the service or the
				// service_s7 path. The payment is treated as successful, and returning true keeps
				// the page itself from loading.
				if (url.contains("app.shop.example/service/settlement/complete.asp") ||
						url.contains("and1.shop.example/service/settlement/complete.asp")
						|| url.contains("app.shop.example/service_s7/settlement/complete.asp") ||
						url.contains("and1.shop.example/service_s7/settlement/complete.asp")) {

					mPaymentSuccess = true;
					mIsFinished = true;

					{
						// Purchase value for the attribution event: goods plus delivery, minus
						// each discount, the coupons actually used and eventPrice. Example:
						// totalprice 20000, deliveryprice 3000, vitaminPrice 500, coupons 2000 and
						// 1000, eventPrice 1000 and other discounts 0 give
						// 20000+3000-500-3000-1000 = 18500.
						long coupon_price_total = 0;
						for(int i = 0; i < mOrderInfo.cartList.size(); i++) {
							CartInfo cartInfo = mOrderInfo.cartList.get(i);
							if(cartInfo.mCouponUsedPrice > 0)
								coupon_price_total += cartInfo.mCouponUsedPrice;
						}
						long price_total = mOrderInfo.totalprice + mOrderInfo.deliveryprice
								- mOrderInfo.economicPhotoPrice
								- mOrderInfo.economicBookPrice
								- mOrderInfo.economicCalPrice
								- mOrderInfo.economicOutputPrice
								- mOrderInfo.vitaminPrice - coupon_price_total - mOrderInfo.eventPrice;

						// 구매가치 측정
						// 구매 : "purchase_event"
						// 주문번호 : "order_no"
						// 구매금액 : "price"
						AdBrixRm.event("purchase_event", new AdBrixRm.AttrModel().setAttrs("order_no", mOrderInfo.order_no).setAttrs("price", String.format("%d", price_total)));
					}

					// cart_keep, default 0, is passed to doPaymentSuccess. When it is 0, keepCart
					// also runs with the same order and delivery info. Both calls share the one
					// open adapter, which is closed afterward.
					SharedPreferences pref_pubphoto = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					int nCartKeep = pref_pubphoto.getInt("cart_keep", 0);

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.doPaymentSuccess(mOrderInfo, mDeliveryInfo, nCartKeep);

					if(nCartKeep == 0) {
						dba.keepCart(mOrderInfo, mDeliveryInfo);
					}

					dba.close();

					((TextView)findViewById(R.id.txtPayResult)).setText("주문이 완료되었습니다.");
					mTextTitle.setText("결제완료");
					// The result panel replaces the whole web area. Only the confirm button is
					// offered after success.
					findViewById(R.id.webViewContainer).setVisibility (View.GONE);
					findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
					findViewById(R.id.btnRetry).setVisibility(View.GONE);
					findViewById(R.id.btnConfirmOrder).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment));

					return true;
				}

				// Card failure page, matched only on the app host's service path. The order is
				// marked failed, the main WebView is cleared to about:blank, and the result panel
				// offers a retry.
				if (url.contains("app.shop.example/service/settlement/card_failed.asp")) {
					mPaymentFailed = true;
					mIsFinished = true;

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.doPaymentFailed(mOrderInfo);

					dba.close();


					((TextView)findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
					mTextTitle.setText("결제하기");
					findViewById(R.id.webViewContainer).setVisibility (View.GONE);
					findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
					webview.loadUrl("about:blank");

					findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
					findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
					return true;
				}

				// A navigation to exactly this portal home URL is handled like the card failure
				// page: failed flags, a failed order in the database, and the retry panel.
				if(url.equals("http://m.naver.com/")) {
					mPaymentFailed = true;
					mIsFinished = true;

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.doPaymentFailed(mOrderInfo);

					dba.close();

					((TextView)findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
					mTextTitle.setText("결제하기");
					findViewById(R.id.webViewContainer).setVisibility (View.GONE);
					findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
					webview.loadUrl("about:blank");

					findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
					findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
					return true;
				}

				// Every other web URL is loaded explicitly into the main WebView. Returning true
				// afterwards stops WebView from loading it a second time.
				webview.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records each page start, then checks the same result pages as
			// shouldOverrideUrlLoading plus the and2 hosts. A success detected here uses the
			// two-argument doPaymentSuccess and skips the cart_keep step and the purchase event.
			currentUrl = url;
			Log.e("Payment start url", url);

			if (url.contains("app.shop.example/service/settlement/complete.asp") ||
					url.contains("and1.shop.example/service/settlement/complete.asp") ||
					url.contains("and2.shop.example/service/settlement/complete.asp") ||
					url.contains("app.shop.example/service_s7/settlement/complete.asp") ||
					url.contains("and1.shop.example/service_s7/settlement/complete.asp") ||
					url.contains("and2.shop.example/service_s7/settlement/complete.asp")) {

				mPaymentSuccess = true;
				mIsFinished = true;

				DbAdapter dba = new DbAdapter(PaymentActivity.this);
				dba.open();
				dba.doPaymentSuccess(mOrderInfo, mDeliveryInfo);

				dba.close();
				findViewById(R.id.webViewContainer).setVisibility (View.GONE);
				findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
				findViewById(R.id.btnRetry).setVisibility(View.GONE);
				findViewById(R.id.btnConfirmOrder).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtPayResult)).setText("주문이 완료되었습니다.");
				((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment));
				mTextTitle.setText("결제완료");
			}

			if (url.contains("app.shop.example/service/settlement/card_failed.asp")) {

				mPaymentFailed = true;
				mIsFinished = true;

				DbAdapter dba = new DbAdapter(PaymentActivity.this);
				dba.open();
				dba.doPaymentFailed(mOrderInfo);

				dba.close();

				// The failure is written to the database before this check, so it is recorded even
				// when the layout no longer contains the WebView.
				if(findViewById(R.id.webView) == null)
					return;

				findViewById(R.id.webViewContainer).setVisibility (View.GONE);
				findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
				webview.loadUrl("about:blank");

				findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
				findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
				((TextView)findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
				((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
				mTextTitle.setText("결제하기");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	public void goToPlayStore(String url) {
		Log.d(TAG, "goToPlayStore()");

		String packageName = "";
		Intent intent = null;

		// Find out what app the intent is targeting
		if (url.startsWith(KAKAOTALK_CUSTOM_URL)) {
			// In case of kakaotalk scheme
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + KAKAOTALK_PACKAGE_NAME));
		} else if (url.startsWith(INTENT_PROTOCOL_START)) {
			// In case of intent
			int startIndexPackageName = url.indexOf(PACKAGE_NAME_START) + PACKAGE_NAME_START.length();
			int endIndexPackageName = url.indexOf(INTENT_PROTOCOL_END);
			Log.d(TAG, "packageStartIndex : " + startIndexPackageName + ", packageEndIndex : " + endIndexPackageName);
			packageName = url.substring(startIndexPackageName, endIndexPackageName < 0 ? url.length() : endIndexPackageName);

			Log.d(TAG, "packageName : " + packageName);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
		}
		startActivity(intent);

	}

	/**
	 * Client for the popup WebView. It follows Callback's routing, but removes the popup when a
	 * result page appears. Other web URLs load in the popup itself and set isNewWebView, so
	 * exitActivity's cart path closes the popup on back.
	 */
	class CallbackNew extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("Payment url", url);

			Log.e("TEST", url);

			if (url.startsWith(KAKAOTALK_CUSTOM_URL)) {
				// Leverage kakaotalk app for KakaoPay payment
				Log.d("TEST", "A");

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					goToPlayStore(url);
				}


			} else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
				Intent intent = null;
				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					Log.d("<INICIS_TEST>", "intent getDataString : " + intent.getDataString());
				} catch (URISyntaxException ex) {
					Log.e("<INICIS_TEST>", "URI syntax error : " + url + ":" + ex.getMessage());
					return false;
				}

				Uri uri = Uri.parse(intent.getDataString());
				Intent callingIntent = new Intent("android.intent.action.VIEW", uri);
				callingIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					startActivity(callingIntent);
				} catch (ActivityNotFoundException excepIntent) {

					if (url.startsWith("ispmobile://")) {
						return false;
					} else if (url.startsWith(INTENT_PROTOCOL_START)) {
						String packagename = null;
						try {
							packagename = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
							Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + packagename);
							Intent excepIntentMarket = new Intent(Intent.ACTION_VIEW);
							excepIntentMarket.setData(Uri.parse("market://search?q=" + packagename));
							startActivity(excepIntentMarket);
						} catch (URISyntaxException e) {
							Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e);
						}
					}
				}

			} else {
				Log.d("TEST", "C");

				if (url.contains("app.shop.example/service/settlement/complete.asp") ||
						url.contains("and1.shop.example/service/settlement/complete.asp")
						|| url.contains("app.shop.example/service_s7/settlement/complete.asp") ||
						url.contains("and1.shop.example/service_s7/settlement/complete.asp")) {

					mPaymentSuccess = true;
					mIsFinished = true;

					{
						long coupon_price_total = 0;
						for(int i = 0; i < mOrderInfo.cartList.size(); i++) {
							CartInfo cartInfo = mOrderInfo.cartList.get(i);
							if(cartInfo.mCouponUsedPrice > 0)
								coupon_price_total += cartInfo.mCouponUsedPrice;
						}
						long price_total = mOrderInfo.totalprice + mOrderInfo.deliveryprice
								- mOrderInfo.economicPhotoPrice
								- mOrderInfo.economicBookPrice
								- mOrderInfo.economicCalPrice
								- mOrderInfo.economicOutputPrice
								- mOrderInfo.vitaminPrice - coupon_price_total - mOrderInfo.eventPrice;

						// 구매가치 측정
						// 구매 : "purchase_event"
						// 주문번호 : "order_no"
						// 구매금액 : "price"
						AdBrixRm.event("purchase_event", new AdBrixRm.AttrModel().setAttrs("order_no", mOrderInfo.order_no).setAttrs("price", String.format("%d", price_total)));
					}

					SharedPreferences pref_pubphoto = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
					int nCartKeep = pref_pubphoto.getInt("cart_keep", 0);

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.doPaymentSuccess(mOrderInfo, mDeliveryInfo, nCartKeep);

					if(nCartKeep == 0) {
						dba.keepCart(mOrderInfo, mDeliveryInfo);
					}

					dba.close();

					((TextView)findViewById(R.id.txtPayResult)).setText("주문이 완료되었습니다.");
					mTextTitle.setText("결제완료");
					findViewById(R.id.webViewContainer).setVisibility (View.GONE);
					findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
					findViewById(R.id.btnRetry).setVisibility(View.GONE);
					findViewById(R.id.btnConfirmOrder).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment));

					// The popup is detached after the result panel is set so the panel underneath
					// is visible. isNewWebView and newWebView are reset together so later checks
					// agree that no popup is open.
					if(newWebView != null) {
						webViewContainer.removeView(newWebView);
						isNewWebView = false;
						newWebView = null;
					}

					return true;
				}

				if (url.contains("app.shop.example/service/settlement/card_failed.asp")) {
					mPaymentFailed = true;
					mIsFinished = true;

					// The popup goes away before the database write, so the blanked main WebView
					// and the retry panel are what remain.
					if(newWebView != null) {
						webViewContainer.removeView(newWebView);
						isNewWebView = false;
						newWebView = null;
					}

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.doPaymentFailed(mOrderInfo);

					dba.close();


					((TextView)findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
					mTextTitle.setText("결제하기");
					findViewById(R.id.webViewContainer).setVisibility (View.GONE);
					findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
					webview.loadUrl("about:blank");

					findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
					findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
					return true;
				}

				if(url.equals("http://m.naver.com/")) {
					mPaymentFailed = true;
					mIsFinished = true;

					if(newWebView != null) {
						webViewContainer.removeView(newWebView);
						isNewWebView = false;
						newWebView = null;
					}

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.doPaymentFailed(mOrderInfo);

					dba.close();

					((TextView)findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
					mTextTitle.setText("결제하기");
					findViewById(R.id.webViewContainer).setVisibility (View.GONE);
					findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
					webview.loadUrl("about:blank");

					findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
					findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
					return true;
				}

				// Further navigation stays inside the popup, and the flag tells exitActivity that
				// a popup is open.
				newWebView.loadUrl(url);
				isNewWebView = true;
			}

			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Certificate errors get the default WebViewClient handling.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			currentUrl = url;
			Log.e("Payment start url", url);

			if (url.contains("app.shop.example/service/settlement/complete.asp") ||
					url.contains("and1.shop.example/service/settlement/complete.asp") ||
					url.contains("and2.shop.example/service/settlement/complete.asp") ||
					url.contains("app.shop.example/service_s7/settlement/complete.asp") ||
					url.contains("and1.shop.example/service_s7/settlement/complete.asp")
					|| url.contains("and2.shop.example/service_s7/settlement/complete.asp")) {

				mPaymentSuccess = true;
				mIsFinished = true;

				// A success seen while the popup is loading also removes the popup before the
				// order is recorded and the result panel shown.
				if(newWebView != null) {
					webViewContainer.removeView(newWebView);
					isNewWebView = false;
					newWebView = null;
				}

				DbAdapter dba = new DbAdapter(PaymentActivity.this);
				dba.open();
				dba.doPaymentSuccess(mOrderInfo, mDeliveryInfo);

				dba.close();
				findViewById(R.id.webViewContainer).setVisibility (View.GONE);
				findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
				findViewById(R.id.btnRetry).setVisibility(View.GONE);
				findViewById(R.id.btnConfirmOrder).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtPayResult)).setText("주문이 완료되었습니다.");
				((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment));
				mTextTitle.setText("결제완료");
			}

			if (url.contains("app.shop.example/service/settlement/card_failed.asp")) {

				mPaymentFailed = true;
				mIsFinished = true;

				DbAdapter dba = new DbAdapter(PaymentActivity.this);
				dba.open();
				dba.doPaymentFailed(mOrderInfo);

				dba.close();

				if(findViewById(R.id.webView) == null)
					return;

				findViewById(R.id.webViewContainer).setVisibility (View.GONE);
				findViewById(R.id.layoutResult).setVisibility(View.VISIBLE);
				webview.loadUrl("about:blank");

				findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
				findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
				((TextView)findViewById(R.id.txtPayResult)).setText("결제가 실패하였습니다.");
				((ImageView) findViewById(R.id.imgAiroPayment)).setImageDrawable(getResources().getDrawable(R.drawable.airo_payment_fail));
				mTextTitle.setText("결제하기");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}
	}

	/**
	 * Opens CartActivity and finishes this screen without animation. It is the shared exit of the
	 * cancel dialogs, the success notice, the failure path and the page bridge.
	 */
	public void gotoBasket() {
		Intent intent = new Intent(PaymentActivity.this, CartActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	private class JavascriptAccessor {
		
		public JavascriptAccessor()
		{
		}
		
		@JavascriptInterface
		public void getClickData(String jsonData)
		{
			Log.v(TAG, jsonData);
			
			// Only the exact string go_to_basket triggers an action. Any other value is just
			// logged.
			if(jsonData.equals("go_to_basket")) {
				gotoBasket();
			}
		}
	}
	
	private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			mCallback.shouldOverrideUrlLoading(webview, Utils.getServer(PaymentActivity.this) + "/settlement/card_result.asp");
			return true;
		}
	});
	
	/**
	 * Asks the server whether the order in mOrderInfo was settled, showing a loading dialog
	 * meanwhile. On success it replays the completion URL through Callback, which records the
	 * success. Any other outcome, including network, parse or missing-field errors, replays the
	 * card_result URL, which Callback loads into the WebView.
	 */
	private class GetOrderProcess extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Written on the background thread and read in onPostExecute, after doInBackground has
		 * finished.
		 */
		public boolean	isSuccess = false;
		
		LoadingDialog mLoadingDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog = new LoadingDialog(PaymentActivity.this);
			mLoadingDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mLoadingDialog.dismiss();
			
			if(isSuccess) {
				// This fixed completion URL matches Callback's first success pattern, so success
				// handling runs whichever server getServer returns.
				mCallback.shouldOverrideUrlLoading(webview, "https://app.shop.example/service/settlement/complete.asp");
			} else {
				mCallback.shouldOverrideUrlLoading(webview, Utils.getServer(PaymentActivity.this) + "/settlement/card_result.asp");
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getServer(PaymentActivity.this) + "/api/settlement.class.7.asp";

			url = url + "?mode=app_order_settlement_check";
			url = url + "&order_no=" + mOrderInfo.order_no;

			Log.e("Payment Check Url", url);

			try
			{
				// Any exception leaves isSuccess false. Only a JSON reply with result equal to
				// success counts.
				String page = Utils.getHttp(PaymentActivity.this, url);

				JSONObject jobj = new JSONObject(page);
				String res = jobj.getString("result");
				if(res.equals("success")) {
					isSuccess = true;
				}

			} catch(Exception e) {
			}
			
			return null;
		}
	}	// GetOrderProcess
	
	/**
	 * Prepares the payment page for a non-cart order with three server calls on a background
	 * thread: a new order number, a pre-check of every cart line, then the settlement request. The
	 * first two stop with failed = 1 and a message on error. The settlement reply is kept in
	 * result and shown as the page.
	 */
	private class ShowWebPageProcess extends AsyncTask<Void, Void, Void> {

		LoadingDialog mLoadingDialog;
		String url = "";
		String result = "";
		int failed = 0;
		String failMessage = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Resets all outputs on the UI thread before doInBackground reads or writes them.
			result = "";
			url = "";
			failed = 0;
			failMessage = "";

			mLoadingDialog = new LoadingDialog(PaymentActivity.this);
			mLoadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			mLoadingDialog.dismiss();

			// On failure the message is shown and the user goes back to CartPaymentActivity, with
			// the order passed through its static field and the delivery info as an extra.
			if(failed == 1) {
				Toast.makeText(PaymentActivity.this, failMessage, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(PaymentActivity.this, CartPaymentActivity.class);
				CartPaymentActivity.orderInfo = mOrderInfo;
				intent.putExtra("DeliveryInfo", mDeliveryInfo);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				return;
			}

			Log.e("payment page content", result);
			// The last request URL serves as both base and history URL, so relative links and
			// scripts in the returned HTML resolve against the settlement endpoint.
			webview.loadDataWithBaseURL(url, result, "text/html", "utf8", url);
		}

		@Override
		protected Void doInBackground(Void... params) {
			//주문번호 획득
			{
				// Step 1: reserve an order number. It is written into mOrderInfo and saved through
				// setOderNo before any settlement request uses it. IO or JSON errors, including a
				// missing order_no key, end the task as failed.
				url = Utils.getServer(PaymentActivity.this) + "/api/order.no.class.asp";

				url = url + "?mode=app_order_no";

				Log.e("Payment Progress 1:", url);

				try {
					String page = Utils.getHttp(PaymentActivity.this, url);

					JSONObject jobj = new JSONObject(page);
					mOrderInfo.order_no = jobj.getString("order_no");

					if (mOrderInfo.order_no == null) {
						failed = 1;
						failMessage = "주문이 실패하였습니다. 주문번호가 정확치 않습니다. 다시 시도해 보시고 고객센터에 문의해주세요.";
						return null;
					}

					DbAdapter dba = new DbAdapter(PaymentActivity.this);
					dba.open();
					dba.setOderNo(mOrderInfo);
					dba.close();
				} catch (IOException e) {
					e.printStackTrace();

					failed = 1;
					failMessage = "주문이 실패하였습니다. 주문번호가 정확치 않습니다. 다시 시도해 보시고 고객센터에 문의해주세요.";
					return null;
				} catch (JSONException e) {
					e.printStackTrace();

					failed = 1;
					failMessage = "주문이 실패하였습니다. 주문번호가 정확치 않습니다. 다시 시도해 보시고 고객센터에 문의해주세요.";
					return null;
				}
			}

			SharedPreferences pref_pubphoto = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);

			// Payment Check: send the cart items before the settlement
			{
				// Step 2: pre-check. Account parameters travel in the query string and the cart
				// description in the POST body.
				url = Utils.getServer(PaymentActivity.this) + "/api/settlement.class.7.asp";

				url = url + "?mode=app_order_settlement_start_check";
				url = url + "&sns_site=" + Uri.encode(pref_pubphoto.getString("user_sns_site", ""));
				url = url + "&sns_id=" + Uri.encode(pref_pubphoto.getString("user_sns_id", ""));
				String snsKey = pref_pubphoto.getString("user_sns_key", "");
				url = url + "&sns_key=" + Uri.encode(snsKey);
				url = url + "&frkey=" + Uri.encode(pref_pubphoto.getString("friend_invitation", ""));

				// The logged URL has the sns_key value masked.
				Log.e("Payment Progress 2:", url.replace("&sns_key=" + snsKey, "&sns_key=***"));

				try {
					new DefaultHttpClient();
					new HttpPost(url);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("user_id", mOrderInfo.userid));

					String productInfo = "";
					String bookTypeInfo = "";
					String contentInfo = "";
					String basket_no = "";
					String server_no = "";

					// Builds five parallel strings with one entry per cart line, joined by ^^^:
					// basket numbers, server numbers, book types, product codes and content codes.
					// A separator is added only once basket_no is non-empty, so lines a and b give
					// a^^^b.
					for (int i = 0; i < mOrderInfo.cartList.size(); i++) {
						if(!basket_no.equals("")) {
							basket_no += "^^^";
							server_no += "^^^";
							bookTypeInfo += "^^^";
							productInfo += "^^^";
							contentInfo += "^^^";
						}

						// Product codes are mostly comma-separated records: product code, size,
						// fields fixed per type and, last, the quantity from cartInfo.count.
						// Content codes are usually the design content followed by a comma. Each
						// branch below is keyed by the numeric CartInfo.type.
						CartInfo cartInfo = mOrderInfo.cartList.get(i);
						basket_no += cartInfo.basket_no;
						server_no += cartInfo.server_no;

						// book_type
						if (cartInfo.type == 13) {
							// Photo frames (type 13) take their book type from the frame's product
							// type.
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							NewPhotoFrameInfo item = cartInfo.getNewPhotoFrameInfo(dba);
							dba.close();

							bookTypeInfo = bookTypeInfo + GlobalFunction.getPhotoFrameType(item.m_nProductType);
						} else if (cartInfo.type == 35) {
							// Types 35 and 36 read the fourth ^-separated field of m_caseId and
							// append it to the request URL as a book_type query parameter, not to
							// bookTypeInfo.
							String[] temp = cartInfo.m_caseId.split("\\^");
							url = url + "&book_type=" + temp[3];
						} else if (cartInfo.type == 36) {
							String[] temp = cartInfo.m_caseId.split("\\^");
							url = url + "&book_type=" + temp[3];
						} else {
							// All remaining types ask the cart line for its book type.
							bookTypeInfo = bookTypeInfo + cartInfo.getBookType(PaymentActivity.this);
						}

						// product_info, content_info
						if (cartInfo.type == 0) {
							// count the photos per print size and option combination
							cartInfo.calcuPrintSizeCount();
							// Eleven print sizes by sixteen option combinations, so each photo's
							// m_nPrintSize must be 0 to 10.
							int[][] printCounts = new int[11][16];
							for (int size = 0; size < 11; size++) {
								for (int option = 0; option < 16; option++) {
									printCounts[size][option] = 0;
								}
							}
							// Paper type, border, print type and compen type, each compared with
							// 1, form a 4-bit option number in that order. Paper 1, border 0,
							// print 1, compen 0 gives 1010, which is 10. m_nPageCount values are
							// summed per cell.
							for (PrintPhoto photo : cartInfo.photoList) {
								String bits = "";
								bits += photo.m_nPaperType == 1 ? "1" : "0";
								bits += photo.m_nBorder == 1 ? "1" : "0";
								bits += photo.m_nPrintType == 1 ? "1" : "0";
								bits += photo.m_nCompenType == 1 ? "1" : "0";
								int option = Integer.parseInt(bits, 2);
								printCounts[photo.m_nPrintSize][option] += photo.m_nPageCount;
							}

							// Non-empty cells are emitted in size-then-option order as G,size,four
							// flags,count and joined with |. The option goes back to four digits
							// by reading its binary form as decimal and padding: option 3 gives
							// 11, then 0011, so the record reads G,<size>,0,0,1,1,<count>.
							String strCode = "";
							for (int size = 0; size < 11; size++) {
								for (int option = 0; option < 16; option++) {
									if (printCounts[size][option] == 0)
										continue;
									if (!strCode.equals(""))
										strCode += "|";
									strCode += "G,";
									strCode += GlobalFunction.getPrintSizeString(size) + ",";
									String flags = String.format("%04d", Integer.parseInt(Integer.toBinaryString(option)));
									for (int k = 0; k < flags.length(); k++) {
										if (flags.substring(k, k + 1).equals("1"))
											strCode += "1,";
										else
											strCode += "0,";
									}
									strCode += printCounts[size][option];
								}
							}

							productInfo = productInfo + strCode;
						} else if (cartInfo.type == 13){
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							NewPhotoFrameInfo item = cartInfo.getNewPhotoFrameInfo(dba);
							dba.close();

							// Frames always send H with a page count of 1; the design content goes
							// to content_info.
							String strCode = GlobalFunction.getPhotoFrameType(item.m_nProductType) + "," + item.m_BookSize + ",H,1,0,0,";
							strCode += cartInfo.count;

							productInfo = productInfo + strCode;
							contentInfo = contentInfo + item.m_sDesign_BookContent + ",";
						} else if (cartInfo.type == 8){
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							InstagramBook item = cartInfo.getInstagramBook(dba);
							dba.close();
							String strCode = "HS,";
							// Cover type 1 or 2 picks the H or S record with the photo page count.
							// Any other cover type leaves only HS, before the shared 0,0,count
							// tail.
							if (item.m_nCoverType == 1) {
								strCode = "HS,8x6,H,"+item.m_nPhotoPageCnt+",";
							} else if (item.m_nCoverType == 2) {
								strCode = "HS,8x6,S,"+item.m_nPhotoPageCnt+",";
							}

							strCode += "0,0,"+cartInfo.count;

							productInfo = productInfo + strCode;
						} else if (cartInfo.type == 35){

							// m_caseId is a ^-separated record. In field 4 all items but the last
							// are copied with trailing commas, and field 5 is the content code.
							// Example: field 4 AB,8x8,S,9 with count 2 gives AB,8x8,S,2. If field
							// 4 is missing, the error is printed and only the count is sent.
							String[] temp = cartInfo.m_caseId.split("\\^");

							String strType = "";

							try {

								String[] contents = temp[4].split(",");
								for (int k = 0; k < contents.length - 1; k++) {
									strType = strType + contents[k];
									strType = strType + ",";
								}
							}catch(Exception e) {
								e.printStackTrace();
							}

							productInfo = productInfo + strType + cartInfo.count;

							contentInfo = contentInfo + temp[5];
						} else if (cartInfo.type == 36){

							String[] temp = cartInfo.m_caseId.split("\\^");

							String strType = "";

							try {

								String[] contents = temp[4].split(",");
								for (int k = 0; k < contents.length - 1; k++) {
									strType = strType + contents[k];
									strType = strType + ",";
								}
							}catch(Exception e) {
								e.printStackTrace();
							}

							productInfo = productInfo + strType + cartInfo.count;

							contentInfo = contentInfo + temp[5];
						} else if (cartInfo.type == 18){
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							OutputInfo item = cartInfo.getOutput(dba);
							dba.close();

							// Output product type 22 is sent as a G record carrying paper and
							// brightness. Other output products use NA, with the size from
							// getOutputSize and the page count.
							if(item.m_nProductType == 22) {
								String strCode = "G,";
								strCode += item.m_sBookSize + "," + item.m_nPaper+",0,0,"+item.m_nBrightStatus+",";

								strCode += cartInfo.count;

								String content = "";
								content += item.m_sDesign_BookContent;
								content += ",";

								productInfo = productInfo + strCode;
								contentInfo = contentInfo + content;
							} else {
								String strCode = "NA,";
								strCode += GlobalFunction.getOutputSize(item.m_nProductType);
								strCode += ",S,";
								strCode += item.m_nPageCnt+",";
								strCode += "0,0,";

								strCode += cartInfo.count;

								String content = "";
								content += item.m_sDesign_BookContent;
								content += ",";

								productInfo = productInfo + strCode;
								contentInfo = contentInfo + content;
							}
						} else if (cartInfo.type == 19) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							FourCutInfo fourCutItem = dba.getFourCutCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();

							// Four-cut prints send the design size, paper type, fixed 0 and 1,
							// brightness and quantity. The design content goes to content_info.
							String code = "G,";
							code += fourCutItem.m_Design.book_size + ",";
							code += fourCutItem.m_nPaperType + ",";
							code += "0,";
							code += "1,";
							code += fourCutItem.m_nBrightStatus + ",";
							code += cartInfo.count;

							String content = "";
							content += fourCutItem.m_Design.book_content;
							content += ",";

							productInfo = productInfo + code;
							contentInfo = contentInfo + content;
						}
						else if (cartInfo.type == 16) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							MugCupInfo itemInfo = dba.getMugCupCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();
							// Mugs (16) and tumblers (22) share one layout: design size, S, page
							// count 1, two zeros, quantity.
							String code = "YG,";
							code += itemInfo.m_Design.book_size + ",";
							code += "S,";
							code += "1,";
							code += "0,";
							code += "0,";
							code += cartInfo.count;
							String content = "";
							content += itemInfo.m_Design.book_content;
							content += ",";

							productInfo = productInfo + code;
							contentInfo = contentInfo + content;
						}
						else if (cartInfo.type == 22) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							TumblerInfo itemInfo = dba.getTumblerCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();
							String code =  "NU,";
							code += itemInfo.m_Design.book_size + ",";
							code += "S,";
							code += "1,";
							code += "0,";
							code += "0,";
							code += cartInfo.count;
							String content = "";
							content += itemInfo.m_Design.book_content;
							content += ",";

							productInfo = productInfo + code;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 20) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							CanvasFrameInfo item = cartInfo.getCanvasFrameInfo(dba);
							dba.close();
							String strCode = cartInfo.getBookType(PaymentActivity.this) + "," + item.m_BookSize + ",S,1,0,0,";
							strCode += cartInfo.count;
							String content = item.m_sDesign_BookContent + ",";
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 23) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							BigPrintInfo item = cartInfo.getBigPrintInfo(dba);
							dba.close();
							// Size and option codes come from GlobalFunction's big-print tables.
							// Here the content ends with the option code rather than a comma.
							String strCode = cartInfo.getBookType(PaymentActivity.this) + "," + GlobalFunction.getBigPrintSizeStr(item.size) + ",S,1,0,0,";
							strCode += cartInfo.count;
							String content = item.bookContent + "," + GlobalFunction.getBigPrintCodeStr(item.option);
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 24) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							AluminumFrameInfo item = cartInfo.getAluminumInfo(dba);
							dba.close();
							String strCode = cartInfo.getBookType(PaymentActivity.this) + "," + item.size + ",S,1,0,0,";
							strCode += cartInfo.count;
							String content = item.bookContent + "," + item.type;
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 29) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							MaskInfo item = dba.getMaskCartInfo(cartInfo.idx);
							dba.close();
							String strCode = cartInfo.getBookType(PaymentActivity.this) + "," + item.book_size + ",S,1,0,0,";
							strCode += cartInfo.count;
							// Masks send their content followed by color^direction.
							String content = item.bookContent + "," + item.color + "^" + item.direction;
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 28) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							DiagonalFrameInfo item = cartInfo.getDiagonalInfo(dba);
							dba.close();
							String strCode = cartInfo.getBookType(PaymentActivity.this) + "," + item.size + ",S,1,0,0,";
							strCode += cartInfo.count;
							String content = item.bookContent + "," + item.type;
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 21) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							StickerProductInfo item = cartInfo.getSticker(dba);
							dba.close();

							String strCode = "";
							// The sticker product type picks the code: 5 NQ, 8 NS, 9 to 11 TB, 7
							// NM, 12 TD, 13 NJ, anything else NR. Type 13 sends the first design's
							// category code where the others send getStickerSize. Types 9 to 11
							// also append the first design's type to the content.
							if(item.m_nProductType == 5) {
								strCode = "NQ,";
							} else if(item.m_nProductType == 8) {
								strCode = "NS,";
							} else if(item.m_nProductType == 9 || item.m_nProductType == 10 || item.m_nProductType == 11) {
								strCode = "TB,";
							} else if(item.m_nProductType == 7) {
								strCode = "NM,";
							} else if(item.m_nProductType == 12) {
								strCode = "TD,";
							} else if(item.m_nProductType == 13) {
								strCode = "NJ,";
							} else {
								strCode = "NR,";
							}

							if(item.m_nProductType == 13) {
								strCode += item.m_DesignList.get(0).category_code;
								strCode += ",S,";
								strCode += item.m_nPageCnt+",";
								strCode += "0,0,";
								strCode += cartInfo.count;
							} else {
								strCode += GlobalFunction.getStickerSize(item.m_nProductType);

								strCode += ",S,";
								strCode += item.m_nPageCnt+",";
								strCode += "0,0,";

								strCode += cartInfo.count;
							}

							String content = "";
							content += item.m_sDesign_BookContent.get(0);
							content += ",";

							if(item.m_nProductType == 9 || item.m_nProductType == 10
									|| item.m_nProductType == 11) {
								content += item.m_DesignList.get(0).type;
							}

							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 25) {
							// Types 25, 26 and 27 send fixed size and page records with constant
							// content codes. Only the quantity varies.
							String strCode = "ND,3x5,S,1,0,0,";
							strCode += cartInfo.count;
							productInfo = productInfo + strCode;

							String content = "trans01";
							content += ",";
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 26) {
							String strCode = "NF,3x5,S,17,0,0,";
							strCode += cartInfo.count;
							productInfo = productInfo + strCode;
							String content = "pcard01,";
							contentInfo = contentInfo + content;
						} else if(cartInfo.type == 30) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							LongStickerProductInfo item = cartInfo.getLongSticker(dba);
						 	dba.close();

						 	// Long stickers send a fixed NH record with page count 3; only the
						 	// design content and quantity come from the cart.
						 	String strCode = "NH,55x160,S,3,0,0,";
							strCode += cartInfo.count;

							String content = item.m_sDesign_BookContent;
							content += ",";
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 27) {
							String strCode = "NV,30x10,S,17,0,0,";
							strCode += cartInfo.count;
							productInfo = productInfo + strCode;
							String content = "nstic01,";
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 11) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							KidsBookInfo item = cartInfo.getKidsBook(dba);
							dba.close();

							String strCode = "HK,";
							// Product type 1 or 2 chooses the H or S record with the page count.
							// The design content sits inside the product record, and no content
							// entry is added for this type.
							if(item.m_nProductType == 1) {
								strCode = "HK,8x8,H,"+item.m_nPageCnt+",";
								strCode += item.m_sDesign_BookContent+",0,";
							} else if(item.m_nProductType == 2) {
								strCode = "HK,8x8,S,"+item.m_nPageCnt+",";
								strCode += item.m_sDesign_BookContent+",0,";
							}

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;
						} else if (cartInfo.type == 9) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							NewCalendarInfo item = cartInfo.getNewCalendar(dba);
							dba.close();

							String strCode = "";
							// Product type 33 starts with DD, others with CC. A non-empty
							// m_nBookType replaces that code and switches to the S8 size table.
							// The page count is the number of entries in m_vtPageList.
							if(item.m_nProductType == 33) {
								strCode = "DD,";
							} else {
								strCode = "CC,";
							}

							if(item.m_nBookType != null && !item.m_nBookType.equals("")) {
								// the book type replaces the product code
								strCode = item.m_nBookType+",";
								strCode += GlobalFunction.getNewCalendarS8SizeStr(item.m_nProductType);
								strCode += ",";
							} else {
								strCode += GlobalFunction.getNewCalendarSizeStr(item.m_nProductType);
								strCode += ",";
							}
							strCode += "N,";
							strCode += item.m_vtPageList.size()+",";
							strCode += item.m_sDesign_BookContent+",";
							strCode += "0"+",";

							strCode += cartInfo.count;

							String content = "";
							content += item.m_sDesign_BookContent;
							content += ",";

							//내지 타입 추가
							if(item.m_nProductVersion != null && item.m_nProductVersion.equals("S8") == true) {
								// For S8 calendars the content also carries a start^end date
								// range. Example, assuming getNewCalendarInc returns 2: m_nPageCnt
								// 26 and start month 3 of year Y give nCurMonth = 12 + 2 = 14, nY
								// = 13 / 12 = 1, nM = 13 % 12 + 1 = 2, so Y-03-01^(Y+1)-02-01.
								int mInc = GlobalFunction.getNewCalendarInc(item.m_nProductType);
								int nCurMonth = ((item.m_nPageCnt - 2) / mInc) + (item.m_nStartMonth - 1);
								int nY = (nCurMonth - 1) / 12;
								int nM = (nCurMonth - 1) % 12 + 1;
								nY = item.m_nStartYear + nY;
								String strDate1 = String.format("%d-%02d-01", item.m_nStartYear, item.m_nStartMonth);
								String strDate2 = String.format("%d-%02d-01", nY, nM);
								content += strDate1 + "^" + strDate2;
							}
							else {
								if(GlobalFunction.getNewCalendarType(item.m_nProductType).equals("wood")) {
									content += "wood";
								}
							}
							productInfo = productInfo + strCode;
							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 10) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							DicaBookInfo item = cartInfo.getDicaBook(dba);
							dba.close();

							// Later checks override earlier ones: HB by default, HA for version 1,
							// HC for simple books and SS for pro books. A book that counts as both
							// simple and pro ends as SS.
							String strCode = "HB,";
							if(item.m_nVersion == 1) {
								strCode = "HA,";
							}
							if(GlobalFunction.isSimpleBook(item.m_nProductType)) {
								strCode = "HC,";
							}
							if(GlobalFunction.isProBook(item.m_nProductType)) {
								strCode = "SS,";
							}

							String strCode2 = "";

							// The binding letter H, S or L comes from getDicaBookType. Only the L
							// case puts the leather code into the content entry.
							if(GlobalFunction.getDicaBookType(item.m_nProductType).equals("H")) {
								strCode += GlobalFunction.getDicaBookSize(item.m_nProductType)+",H,";
								strCode += item.m_nPageCnt+",";
								strCode += item.m_sDesign_BookContent+",";
								strCode += "0,";
							} else if(GlobalFunction.getDicaBookType(item.m_nProductType).equals("S")) {
								strCode += GlobalFunction.getDicaBookSize(item.m_nProductType)+",S,";
								strCode += item.m_nPageCnt+",";
								strCode += item.m_sDesign_BookContent+",";
								strCode += "0,";
							} else {
								strCode += GlobalFunction.getDicaBookSize(item.m_nProductType)+",L,";
								strCode += item.m_nPageCnt+",";
								strCode += item.m_sDesign_BookContent+",";
								strCode += "0,";

								strCode2 = item.m_sLeatherCode+",";
							}

							// Pro books replace the content with 00_color_option_position_tooling.
							// Parsing the copper option as an int drops leading zeros, so 03
							// becomes 3.
							if(GlobalFunction.isProBook(item.m_nProductType)) {
								strCode2 = "00_"+item.m_sLeatherCopper_Color;
								strCode2 += "_"+String.format("%d", Integer.parseInt(item.m_sLeatherCopper_Opt));
								strCode2 += "_"+item.m_sLeatherCopper_Pos;
								strCode2 += "_"+item.m_sLeatherTooling_Opt;
							}

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							contentInfo = contentInfo + strCode2;


							// onetouch_info is 1 if any existing photo file in the book was
							// auto-edited. The break leaves only the inner loop, so later pages
							// are still scanned, but the flag stays true. Each book line adds its
							// own pair, so several books add several onetouch_info pairs.
							boolean bAirOption = false;

							for(int k = 0; k < item.m_lstPhotoFiles.size(); k++) {
								for(int j = 0; j < item.m_lstPhotoFiles.get(k).size(); j++) {
									DicaBookFile file = item.m_lstPhotoFiles.get(k).get(j);
									if(file == null) continue;

									if(file.isFileExist()) {
										if(file.mIsAutoEdited) {
											bAirOption = true;
											break;
										}
									}
								}
							}
							if(bAirOption) {
								nameValuePairs.add(new BasicNameValuePair("onetouch_info", "1"));
							} else {
								nameValuePairs.add(new BasicNameValuePair("onetouch_info", "0"));
							}
						} else if (cartInfo.type == 5) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							PrintProductCartInfo printInfo = dba.getPrintProductCartInfo(cartInfo.idx);
							dba.close();

							String strCode = "G,";

							// The print kind picks the size field: kind 0 uses the stored book
							// size, or id_1 when none; kind 1 a fixed wallet size; kinds 2 to 4
							// the category number. Any other kind sends an empty field.
							if(printInfo.m_nProductKind == 0) {
								String type = printInfo.xmlInfo.getBook_size();
								if(type == null)
									type = "id_1";
								strCode += type+",";
							} else if(printInfo.m_nProductKind == 1) {
								String type = "E5x3.5";
								strCode += type+",";
							} else if(printInfo.m_nProductKind == 2) {
								String type = printInfo.xmlInfo.getCategoryNo();
								strCode += type+",";
							} else if(printInfo.m_nProductKind == 3) {
								String type = printInfo.xmlInfo.getCategoryNo();
								strCode += type+",";
							} else if(printInfo.m_nProductKind == 4) {
								String type = printInfo.xmlInfo.getCategoryNo();
								strCode += type+",";
							} else {
								String type = "";
								strCode += type+",";
							}

							strCode += printInfo.m_nPaperType==1?"1,":"0,";
							strCode += "0,";
							strCode += "0,";
							strCode += printInfo.m_nBrightStatus==1?"1,":"0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							String content = "";

							// Partition prints (kind 4) add the frame id only when both frame id
							// and frame image are non-empty. The content is then id,frameId with
							// no trailing comma.
							if(printInfo.m_nProductKind == 4) {
								if(!printInfo.xmlFrameInfo.getId().equals("") && !printInfo.xmlFrameInfo.getImg().equals("")) {
									content += printInfo.xmlInfo.getId()+",";
									content += printInfo.xmlFrameInfo.getId();
								} else {
									content += printInfo.xmlInfo.getId()+",";
								}
							} else {
								content += printInfo.xmlInfo.getId()+",";
							}

							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 6) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							MetalFrameCartInfo item = dba.getMetalFrameCartInfo(cartInfo.idx);
							dba.close();

							String strCode = "YA,";
							strCode += GlobalFunction.getMetalFrameSizeString(item.m_nSizeType) + ",";
							strCode += "1,0,0,0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							String content = "";
							content += item.xmlInfo.path;
							content += ",";

							contentInfo = contentInfo + content;							
						} else if (cartInfo.type == 14) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							XbannerPhotoInfo item = dba.getXbannerCartInfo(cartInfo.idx);
							dba.close();

							String strCode = "HX,";
							strCode += item.m_Design.book_size + ",";
							strCode += "S,";
							strCode += "1,";
							strCode += "0,";
							strCode += "0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							String content = "";
							content += item.m_Design.book_content;
							content += ",";
							// The output option is prt when m_sOutput is the print-only label 출력만
							// and crd otherwise.
							content += item.m_sOutput.equals("출력만") ? "prt" : "crd";

							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 2) {
							PhotoFrameInfo item = cartInfo.getPhotoFrameInfo();
							
							String strCode = "I,";
							strCode += item.size + ",";
							strCode += item.size+"_i"+item.path + ",";
							strCode += "0,0,0,";
							
							strCode += cartInfo.count;
							// Paper type is appended as an extra field after the quantity only
							// when it is positive.
							if(cartInfo.m_nPaperType > 0) {
								strCode += "," + cartInfo.m_nPaperType;
							}
							productInfo = productInfo + strCode;
						} else if (cartInfo.type == 12){
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							PhotoBookInfo item = cartInfo.getNewPhotoBook(dba);
							dba.close();

							String strCode = "H,";
							strCode += GlobalFunction.getPhotoBookSize(item.m_nProductType)+",";

							strCode += GlobalFunction.getPhotoBookType(item.m_nProductType)+",";

							strCode += item.m_nPageCnt + ",";
							strCode += item.m_sDesign_BookContent+",";
							strCode += "0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							boolean bAirOption = false;

							for(int k = 0; k < item.m_lstPhotoFiles.size(); k++) {
								for(int j = 0; j < item.m_lstPhotoFiles.get(k).size(); j++) {
									PhotoBookFile file = item.m_lstPhotoFiles.get(k).get(j);
									if(file == null) continue;

									if(file.isFileExist()) {
										if(file.mIsAutoEdited) {
											bAirOption = true;
											break;
										}
									}
								}
							}
							// Photo books add onetouch_info by the same scan as the book type
							// above.
							if(bAirOption) {
								nameValuePairs.add(new BasicNameValuePair("onetouch_info", "1"));
							} else {
								nameValuePairs.add(new BasicNameValuePair("onetouch_info", "0"));
							}
							// Controlled by AIRO
							if(item.m_bAiro) {
								//없음 : 0, 전체적용 : 1, 부분적용 : 2
								if(item.m_bEdited) {
									// airo_info is added only for books with m_bAiro: 2 when
									// m_bEdited, 1 otherwise, on the 0/1/2 scale noted above.
									nameValuePairs.add(new BasicNameValuePair("airo_info", "2"));
								} else {
									nameValuePairs.add(new BasicNameValuePair("airo_info", "1"));
								}
							}
						} else if (cartInfo.type == 15) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							PhotoBtnPhotoInfo item = dba.getPhotoBtnCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();

							String strCode = "HN,";
							strCode += item.m_Design.book_size + ",";
							strCode += "S,";
							strCode += "1,";
							strCode += "0,";
							strCode += "0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							String content = "";
							content += item.m_Design.book_content;
							content += ",";
							// m_nOption indexes GlobalConst.PHOTOBTN_OPTION_ALIAS, so it must lie
							// within that array.
							content += GlobalConst.PHOTOBTN_OPTION_ALIAS[item.m_nOption];

							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 32) {
							// Card sleeves take the first product in CardSleeveServerXML's list,
							// not anything stored with the cart line.
							DesignInfo item = (DesignInfo) CardSleeveServerXML.getProductList(PaymentActivity.this, false).get(0);

							String strCode = "CE,";
							strCode += item.book_size + ",";
							strCode += "S,";
							strCode += "1,";
							strCode += "0,";
							strCode += "0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							String content = "";
							content += item.book_content;
							content += ",";

							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 7 ||
								cartInfo.type == 17 ) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							PhotoPackCartInfo photoPackCartInfo = dba.getPhotoPackCartInfo(cartInfo.idx);
							dba.close();

							PhotoPackThemeDbAdapter dba2 = new PhotoPackThemeDbAdapter(PaymentActivity.this);
							dba2.open();
							PhotoPackThemeInfo photoPackThemeInfo = dba2.getLocalPackTheme(photoPackCartInfo.theme_idx);
							dba2.close();

							String strCode = "";

							// Type 7 sends UT and type 17 UZ. The page field is twice the theme's
							// page value, so a theme with page 10 sends 20.
							if(cartInfo.type == 7)
								strCode = "UT,";
							if(cartInfo.type == 17)
								strCode = "UZ,";
							strCode += photoPackCartInfo.sizeType+",";
							strCode += photoPackCartInfo.coverType+",";
							strCode += photoPackThemeInfo.page * 2 + ",";
							strCode += "0,";
							strCode += "0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;

							String content = "";
							content += photoPackThemeInfo.code;
							content += ",";

							contentInfo = contentInfo + content;
						} else if (cartInfo.type == 3) {
							PhoneCaseInfo item = cartInfo.getPhoneCaseInfo();

							// Phone cases send size and case id and add no content entry.
							String strCode = "UU,";
							strCode += item.phoneSize+",";
							strCode += item.caseId+",";
							strCode += "1,0,0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;
						} else if (cartInfo.type == 4) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							CalendarInfo item = cartInfo.getCalendar(dba);
							dba.close();
							String strCode = "";
							// Cover type 11 sends CC,8x6,N,32 and 33 sends DD,4x5,N,32. Any other
							// cover type leaves only the theme name, 0 and the quantity.
							if(item.m_nCoverType == 11) {
								strCode += "CC,";
								strCode += "8x6,N,32,";
							} else if(item.m_nCoverType == 33) {
								strCode += "DD,";
								strCode += "4x5,N,32,";
							}

							strCode += item.m_sThemeName+",";
							strCode += "0,";

							strCode += cartInfo.count;

							productInfo = productInfo + strCode;
						}
					}

					// The five strings are posted with user_id and any onetouch_info or airo_info
					// pairs. The reply must be JSON: result fail, or any IO or JSON error, aborts
					// with the cart error message.
					nameValuePairs.add(new BasicNameValuePair("basket_no", basket_no));
					nameValuePairs.add(new BasicNameValuePair("server_no", server_no));
					nameValuePairs.add(new BasicNameValuePair("book_type", bookTypeInfo));
					nameValuePairs.add(new BasicNameValuePair("product_info", productInfo));
					nameValuePairs.add(new BasicNameValuePair("content_info", contentInfo));

					result = Utils.postHttpSSL_euckr(PaymentActivity.this, url, nameValuePairs);

					JSONObject jobj = new JSONObject(result);
					String ret = jobj.getString("result");
					if (ret.equals("fail")) {
						failed = 1;
						failMessage = "장바구니에 담긴 상품 중에 오류가 발생하여 결제에 실패하였습니다.\n고객센터에 문의해 주시기 바랍니다.";
						return null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					failed = 1;
					failMessage = "장바구니에 담긴 상품 중에 오류가 발생하여 결제에 실패하였습니다.\n고객센터에 문의해 주시기 바랍니다.";
					return null;
				} catch (JSONException e) {
					e.printStackTrace();
					failed = 1;
					failMessage = "장바구니에 담긴 상품 중에 오류가 발생하여 결제에 실패하였습니다.\n고객센터에 문의해 주시기 바랍니다.";
					return null;
				}
			}

			// Step 3: the settlement request itself.
			url = Utils.getServer(PaymentActivity.this) + "/api/settlement.class.7.asp?mode=app_order_settlement7";

			// Social-login parameters are filled only when the stored sns site equals the one
			// literal compared here. Otherwise the three parameters go out empty.
			if(pref_pubphoto.getString("user_sns_site", "").equals("naver")) {
				url += "&sns_site=" + Uri.encode(pref_pubphoto.getString("user_sns_site", ""));
				url += "&sns_id=" + Uri.encode(pref_pubphoto.getString("user_sns_id", ""));
				url += "&sns_key=" + Uri.encode(pref_pubphoto.getString("user_sns_key", ""));
			} else {
				url += "&sns_site=";
				url += "&sns_id=";
				url += "&sns_key=";
			}
			url += "&frkey=" + Uri.encode(pref_pubphoto.getString("friend_invitation", ""));

			new DefaultHttpClient();
			new HttpPost(url);
			List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
			nameValuePairs1.add(new BasicNameValuePair("order_no", mOrderInfo.order_no));
			nameValuePairs1.add(new BasicNameValuePair("user_id", mOrderInfo.userid));

			// totalprice is rebuilt from the cart lines, discarding the value the order arrived
			// with.
			mOrderInfo.totalprice = 0;

			String basket_no = "";
			String strCouponInfo = "";
			int coupon_amount = 0;

			// Basket numbers here are joined with |, unlike the ^^^ of step 2. Each coupon entry
			// is uid, basket number and used amount separated by the \4 character (U+0004), with
			// entries joined by |. coupon_amount totals the used amounts.
			for (int i = 0; i < mOrderInfo.cartList.size(); i++) {
				if(!basket_no.equals(""))
				{
					basket_no += "|";
				}

				CartInfo cartInfo = mOrderInfo.cartList.get(i);
				{
					basket_no += cartInfo.basket_no;

					if(cartInfo.mCouponUsedPrice > 0) {
						if(!strCouponInfo.equals(""))
							strCouponInfo += "|";
						strCouponInfo += String.valueOf(cartInfo.mCouponUid) + "\4" + cartInfo.basket_no + "\4" + cartInfo.mCouponUsedPrice;
						coupon_amount += cartInfo.mCouponUsedPrice;
					}

					//최종가격 계산
					if(cartInfo.price == 0 ) {
						// Lines that already carry a price keep it. A zero price is recomputed
						// from the price tables for the types handled below, and other types stay
						// at 0.
						if (cartInfo.type == 0) {
							//인화
							{
								// Print lines are priced as each size count times its unit price
								// from getPrintPhotoPrice. Example: 4 prints at 300 and 2 at 400
								// give 1200 + 800 = 2000.
								cartInfo.calcuPrintSizeCount();
								cartInfo.price = cartInfo.m_n34Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 0);
								cartInfo.price += cartInfo.m_n35Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 1);
								cartInfo.price += cartInfo.m_nD4Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 2);
								cartInfo.price += cartInfo.m_n46Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 3);
								cartInfo.price += cartInfo.m_n57Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 4);
								cartInfo.price += cartInfo.m_n68Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 5);
								cartInfo.price += cartInfo.m_n810Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 6);
								cartInfo.price += cartInfo.m_nA4Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 10);
								cartInfo.price += cartInfo.m_n1014Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 7);
								cartInfo.price += cartInfo.m_n1114Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 8);
								cartInfo.price += cartInfo.m_n1217Count * GlobalFunction.getPrintPhotoPrice(PaymentActivity.this, 9);
							}
						}
						else if (cartInfo.type == 2) {
							//포토액자
							PhotoFrameInfo photoFrameItem = cartInfo.getPhotoFrameInfo();
							cartInfo.price = photoFrameItem.price;

							// A frame-library add-on, when present, adds its price to the frame's
							// own.
							FrameLibrary library = cartInfo.getFrameLibraryInfo();
							if(library != null)
								cartInfo.price += library.price;
						}
						else if (cartInfo.type == 3) {
							cartInfo.price = Integer.parseInt(cartInfo.getPhoneInfo(PaymentActivity.this).dPrice);
						}
						else if (cartInfo.type == 4) {
							//달력
							cartInfo.price = GlobalFunction.getCalendarPrice(PaymentActivity.this, cartInfo.m_nPrintSize, cartInfo.m_nPaperType);
						}
						else if (cartInfo.type == 5) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							PrintProductCartInfo dicaBook = dba.getPrintProductCartInfo(cartInfo.idx);
							dba.close();

							//공유하기에서 선택되지 않아 상품확인이 안되는 경우
							if(dicaBook == null) {
								// A print product missing from the database or with kind -1 is
								// skipped by continue, so nothing is added to totalprice. Its
								// basket number is already in basket_no.
								continue;
							}

							if(dicaBook.m_nProductKind == -1) {
								continue;
							}

							// 온라인 사진인화
							if(dicaBook.m_nProductKind == 0) {
								// Kind 0 takes the event price when the app named by
								// EZPHOTO_APP_NAME is installed and the discount price otherwise.
								boolean bInstalled = GlobalFunction.appInstalledOrNot(PaymentActivity.this, GlobalConst.EZPHOTO_APP_NAME);
								String type = dicaBook.xmlInfo.getBook_size();
								if(bInstalled) {
									cartInfo.price = (int) PrintIDServerXML.getPriceInfoBySize(PaymentActivity.this, type).getEventPrice();
								} else {
									cartInfo.price = (int) PrintIDServerXML.getPriceInfoBySize(PaymentActivity.this, type).getDisCountPrice();
								}
							}
							else if(dicaBook.m_nProductKind == 1) {
								cartInfo.price = (int) PrintWalletServerXML.getPriceInfoBySize(PaymentActivity.this, "E5x3.5").getDisCountPrice();
							}
							else if(dicaBook.m_nProductKind == 2) {
								cartInfo.price = (int) PrintPolaroidServerXML.getPriceInfoBySize(PaymentActivity.this, dicaBook.xmlInfo.getCategoryNo()).getDisCountPrice();
							}
							else if(dicaBook.m_nProductKind == 3) {
								cartInfo.price = (int) PrintSquareServerXML.getPriceInfoBySize(PaymentActivity.this, dicaBook.xmlInfo.getCategoryNo()).getDisCountPrice();
							}
							else if(dicaBook.m_nProductKind == 4) {
								cartInfo.price = (int) PrintPartitionServerXML.getPriceInfoBySize(PaymentActivity.this, dicaBook.xmlInfo.getCategoryNo()).getDisCountPrice();
								if(!dicaBook.xmlFrameInfo.getId().equals("") && !dicaBook.xmlFrameInfo.getImg().equals("")) {
									cartInfo.price += dicaBook.xmlFrameInfo.getPrice();
								}
							}
						}
						else if (cartInfo.type == 6) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							MetalFrameCartInfo metalFrame = dba.getMetalFrameCartInfo(cartInfo.idx);
							dba.close();


							String type = GlobalFunction.getMetalFrameSizeString(metalFrame.m_nSizeType);
							cartInfo.price = (int) MetalFrameServerXML.getPriceInfoBySize(PaymentActivity.this, type).getDisCountPrice();
						}
						else if (cartInfo.type == 14) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							XbannerPhotoInfo photoInfo = dba.getXbannerCartInfo(cartInfo.idx);
							dba.close();

							// X-banners are priced with option 1 for the print-only label and 0
							// otherwise.
							boolean bOnlyPrint = photoInfo.m_sOutput.equals("출력만") ? true : false;
							String size = photoInfo.m_Design.book_size;
							cartInfo.price = XbannerServerXML.getPriceInfoBySize(PaymentActivity.this, size, bOnlyPrint ? 1 : 0);
						}
						else if (cartInfo.type == 16) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							MugCupInfo itemInfo = dba.getMugCupCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();
							String size = itemInfo.m_Design.book_size;
							cartInfo.price = MugCupServerXML.getPriceInfoBySize(PaymentActivity.this, size);
						}
						else if (cartInfo.type == 22) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							TumblerInfo itemInfo = dba.getTumblerCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();
							String size = itemInfo.m_Design.book_size;
							cartInfo.price = TumblerServerXML.getPriceInfoBySize(PaymentActivity.this, size);
						}
						else if (cartInfo.type == 15) {
							DbAdapter dba = new DbAdapter(PaymentActivity.this);
							dba.open();
							PhotoBtnPhotoInfo photoInfo = dba.getPhotoBtnCartInfo(cartInfo.idx, PaymentActivity.this);
							dba.close();
							String size = photoInfo.m_Design.book_size;
							int option = photoInfo.m_nOption;
							cartInfo.price = PhotoBtnServerXML.getPriceInfoBySize(PaymentActivity.this, size, option);
						}
					}

					// Print lines (type 0) already hold the total for all their photos, so they
					// are added once. Other lines are multiplied by count: a line priced 15000
					// with count 2 adds 30000.
					if (cartInfo.type == 0) {
						mOrderInfo.totalprice += cartInfo.price;
					} else {
						mOrderInfo.totalprice += cartInfo.count * cartInfo.price;
					}
				}
			}

			nameValuePairs1.add(new BasicNameValuePair("basket_no", basket_no));

			// The numeric pay method chosen earlier is sent as text.
			nameValuePairs1.add(new BasicNameValuePair("settlement_method", mDeliveryInfo.payMethod + ""));

			String settlement_price = "0";
			String settlement_delivery_price = "0";

			// settlement_price adds a fixed 3000 whenever deliveryprice is positive, whatever its
			// value, and subtracts only eventPrice. Example: totalprice 20000, eventPrice 1000 and
			// a positive deliveryprice give 22000 with delivery_price 3000.
			if(mOrderInfo.deliveryprice > 0) {
				settlement_price = (mOrderInfo.totalprice + 3000 - mOrderInfo.eventPrice) + "";
				settlement_delivery_price = "3000";
			} else {
				settlement_price = (mOrderInfo.totalprice - mOrderInfo.eventPrice) + "";
				settlement_delivery_price = "0";
			}

			// Subtracts each economic discount, vitaminPrice, the coupon total and eventPrice from
			// goods plus the actual deliveryprice. Example: 20000 + 3000 - 2000 coupons - 1000
			// event, with the rest 0, gives 20000.
			real_price = mOrderInfo.totalprice + mOrderInfo.deliveryprice
					- mOrderInfo.economicPhotoPrice
					- mOrderInfo.economicBookPrice
					- mOrderInfo.economicCalPrice
					- mOrderInfo.economicOutputPrice
					- mOrderInfo.vitaminPrice - coupon_amount - mOrderInfo.eventPrice;

			nameValuePairs1.add(new BasicNameValuePair("settlement_subtraction_price", real_price+""));

			nameValuePairs1.add(new BasicNameValuePair("settlement_price", settlement_price));

			nameValuePairs1.add(new BasicNameValuePair("delivery_price", settlement_delivery_price));

			nameValuePairs1.add(new BasicNameValuePair("settlement_economic_photo_price", "" + mOrderInfo.economicPhotoPrice));
			nameValuePairs1.add(new BasicNameValuePair("settlement_economic_book_price", "" + mOrderInfo.economicBookPrice));
			nameValuePairs1.add(new BasicNameValuePair("settlement_economic_calendar_price", "" + mOrderInfo.economicCalPrice));
			nameValuePairs1.add(new BasicNameValuePair("settlement_economic_gift_price", "" + mOrderInfo.economicOutputPrice));
			nameValuePairs1.add(new BasicNameValuePair("settlement_vitamin_price", "" + mOrderInfo.vitaminPrice));

			nameValuePairs1.add(new BasicNameValuePair("settlement_coupon_price", "" + coupon_amount));
			nameValuePairs1.add(new BasicNameValuePair("settlement_coupon_info", strCouponInfo));

			nameValuePairs1.add(new BasicNameValuePair("settlement_tid", ""));

			nameValuePairs1.add(new BasicNameValuePair("name", mDeliveryInfo.name));
			nameValuePairs1.add(new BasicNameValuePair("post", mDeliveryInfo.post1 + "-" + mDeliveryInfo.post2));
			nameValuePairs1.add(new BasicNameValuePair("address1", mDeliveryInfo.address));
			nameValuePairs1.add(new BasicNameValuePair("address2", mDeliveryInfo.addressDetail));
			nameValuePairs1.add(new BasicNameValuePair("mobile", mDeliveryInfo.phone1 + "-" + mDeliveryInfo.phone2 + "-" + mDeliveryInfo.phone3));
			nameValuePairs1.add(new BasicNameValuePair("email", mDeliveryInfo.email));
			nameValuePairs1.add(new BasicNameValuePair("memo", mDeliveryInfo.memo));

			nameValuePairs1.add(new BasicNameValuePair("member_name", mOrderMemberInfo.name));
			nameValuePairs1.add(new BasicNameValuePair("member_mobile", mOrderMemberInfo.phone1 + "-" + mOrderMemberInfo.phone2 + "-" + mOrderMemberInfo.phone3));

			nameValuePairs1.add(new BasicNameValuePair("delivery_method", String.valueOf(mOrderInfo.deliverymethod)));
			// Discount and delivery breakdowns are read from stored preferences by key, so they
			// carry whatever was last written under those keys.
			nameValuePairs1.add(new BasicNameValuePair("settlement_discount_price", Utils.readPref(PaymentActivity.this, "settlement_discount_price")));
			nameValuePairs1.add(new BasicNameValuePair("settlement_discount_info", Utils.readPref(PaymentActivity.this, "settlement_discount_info")));

			nameValuePairs1.add(new BasicNameValuePair("settlement_delivery_price", Utils.readPref(PaymentActivity.this, "settlement_delivery_price")));
			nameValuePairs1.add(new BasicNameValuePair("settlement_delivery_info", Utils.readPref(PaymentActivity.this, "settlement_delivery_info")));

			Log.e("Payment url ", "order_no=" + mOrderInfo.order_no + ", basket_no=" + basket_no + ", total price = " + settlement_price + ", delivery Price = " + settlement_delivery_price + ", strCouponInfo =" + strCouponInfo);

			{
				// Logs add_payment_info to Firebase Analytics with real_price in KRW, the product
				// names joined with commas and the order number.
				String order_no = mOrderInfo.order_no;
				String products = "";

				for(int i = 0; i < mOrderInfo.cartList.size(); i++) {
					CartInfo cartInfo = mOrderInfo.cartList.get(i);
					if(!products.equals(""))
						products += ",";
					products += cartInfo.getProductName1(PaymentActivity.this);
					int count = cartInfo.count;
				}

				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.CURRENCY, "KRW");
				bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(real_price));
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, products);
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mOrderInfo.order_no);
				mFirebaseAnalytics.logEvent("add_payment_info", bundle);
			}

			try {
				// A JSON reply with result fail stops with the server's result_msg as the message.
				// The HTML payment page makes JSONObject throw, which leaves result holding that
				// page for onPostExecute to display.
				result = Utils.postHttpSSL_euckr(PaymentActivity.this, url, nameValuePairs1);

				JSONObject jobj = new JSONObject(result);
				String ret = jobj.getString("result");
				if (ret.equals("fail")) {
					failed = 1;
					failMessage = jobj.getString("result_msg");
				}
				return null;
			} catch(IOException e2) {
				// A network error fails the task with a generic order-failure message.
				e2.printStackTrace();
				failed = 1;
				failMessage = "주문이 실패하였습니다. 다시 시도해 보시고 고객센터에 문의해주세요.";
			}catch(JSONException e2) {
				// not JSON: the answer is the card company's payment page, shown as it is
				e2.printStackTrace();
			}

			return null;
		}
	}
}
