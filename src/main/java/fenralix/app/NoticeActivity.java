/*
 * Shows the notice board as a list that loads page by page. A scroll message from the scroll view,
 * or the initial message sent in onCreate, goes to mScrollReceiveHandler. That handler starts
 * TaskLoadData, which downloads one page in the background into mStrResult and then signals
 * mAddViewHandler. mAddViewHandler parses the JSON on the main thread and appends one collapsible
 * row per notice. The isMore and isLoading flags gate new requests, and mPageNo is rolled back
 * when a download fails.
 */
package fenralix.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.Utils;
import fenralix.app.utils.gsScrollView;

/**
 * 공지사항 보여주는 Activity
 */
public class NoticeActivity extends BaseActivity {

	// 공지사항 리스트의 컨테이너
	LinearLayout layoutList;

	Hashtable<Integer, String> m_htNotice;

	// 스크롤 뷰
	gsScrollView scrollView;

	// 공지사항의 내용별 페이지를 결정하기 위한 변수
	Integer mPageNo = 0;

	View m_layoutFocus;

	// 다음 페이지 존재여부
	boolean isMore = true;
	/**
	 * Set by the scroll handler and cleared only in onPostExecute, so scroll messages arriving
	 * during a download start no second request.
	 */
	boolean isLoading = false;

	// 서버로부터 받은 결과를 문자열로 저장
	String mStrResult;

	// 스크린 이름
	private static final String SCREEN_LABEL = "공지사항";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);

		layoutList = (LinearLayout) findViewById(R.id.layoutList);

		scrollView = (gsScrollView) findViewById(R.id.scrollView);
		// Every message from the scroll view is treated as a request for the next page.
		scrollView.setHandler(mScrollReceiveHandler);

		m_htNotice = new Hashtable<Integer, String>();
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loads the first page without a scroll: mPageNo goes from 0 to 1 in the handler.
		mScrollReceiveHandler.sendEmptyMessage(0);
	}

	// 스크롤 리스너 핸들러
	private final Handler mScrollReceiveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
			if (isMore && !isLoading) {
				isLoading = true;
				// The page number is advanced before the request is sent, so a load from page 2
				// asks the server for page 3.
				mPageNo++;
				// 다음 페이지의 공지사항을 불러옴
				new TaskLoadData().execute();
			}
			return true;
		}
	});

	// 뷰 추가 핸들러
	private final Handler mAddViewHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
			try {
				JSONObject jsonObj = new JSONObject(mStrResult);
				// Any result other than success marks the list as finished, so later scrolls send
				// no more requests.
				if (jsonObj.getString("result").equals("success")) { // 정상적으로 수신이 되었다면
					JSONArray jsonArray = new JSONArray(jsonObj.getString("notice"));

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item_json = jsonArray.getJSONObject(i);

						// 등록하기 위해 필요한 데이터들을 임시 저장
						LayoutInflater layoutInflater = LayoutInflater.from(NoticeActivity.this);
						final int noticeSerial = Integer.parseInt(item_json.getString("no"));
						final String txtNoticeTitle = item_json.getString("mode") + " " + item_json.getString("subject");

						// 넣을 뷰를 생성
						final View view = layoutInflater.inflate(R.layout.notice_item, null);

						// Rows start collapsed, and tapping the title toggles the content and the
						// icon.
						view.findViewById(R.id.layoutNoticeContent).setVisibility(View.GONE);
						((ImageView) view.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.minus_icon);

						((TextView) view.findViewById(R.id.txtNoticeTitle)).setText(txtNoticeTitle);
						((TextView) view.findViewById(R.id.txtNoticeDetail)).setText(item_json.getString("reg_date"));
						((TextView) view.findViewById(R.id.txtNoticeContent)).setText(Html.fromHtml(item_json.getString("content")));

						view.findViewById(R.id.layoutNoticeTitle).setTag(noticeSerial);
						// The whole row is kept as a tag on the title, so the listener toggles the
						// views of its own row.
						view.findViewById(R.id.layoutNoticeTitle).setTag(R.string.KEY_PARENT_VIEW, view);
						view.findViewById(R.id.layoutNoticeTitle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								View view = (View) v.getTag(R.string.KEY_PARENT_VIEW);

								if (view.findViewById(R.id.layoutNoticeContent).getVisibility() == View.VISIBLE) {
									view.findViewById(R.id.layoutNoticeContent).setVisibility(View.GONE);
									((ImageView) view.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.minus_icon);
								} else {
									view.findViewById(R.id.layoutNoticeContent).setVisibility(View.VISIBLE);
									((ImageView) view.findViewById(R.id.imgNoticeOpen)).setImageResource(R.drawable.plust_icon);
								}
							}
						});

						layoutList.addView(view);
					}
					// A page of 10 or more items means more may follow. A page of 7 ends paging.
					if (jsonArray.length() >= 10)
						isMore = true;
					else
						isMore = false;
				} else {
					isMore = false;
					return false;
				}
			} catch (JSONException e) {
				// A parse error leaves isMore unchanged, so the next scroll requests the following
				// page.
				e.printStackTrace();
			}
			return true;
		}
	});

	@Override
	public void onStart() {
		super.onStart();
	}

	private class TaskLoadData extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;

		boolean loadFailed = false;

		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(NoticeActivity.this);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {
			loadingDlg.dismiss();
			// Rolls back the page advanced in the scroll handler, so the same page is asked for
			// again. If page 3 fails, mPageNo returns to 2 and the next scroll requests 3.
			if (loadFailed) {
				// 실패한 페이지를 다음 스크롤에서 다시 요청
				mPageNo--;
				Toast.makeText(NoticeActivity.this, "공지사항을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
			}
			isLoading = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String strData;

			// The server address comes from Utils, and the page parameter is the already advanced
			// mPageNo.
			strData = Utils.getServer(NoticeActivity.this) + "/api/board.class.asp?mode=app_notice_list&page=" + mPageNo;
			try {
				// The response is stored in the shared field that mAddViewHandler reads on the
				// main thread after this message.
				mStrResult = Utils.getHttp(NoticeActivity.this, strData);
				mAddViewHandler.sendEmptyMessage(0);
			} catch (IOException e) {
				e.printStackTrace();
				loadFailed = true;
			}
			return null;
		}
	}

}
