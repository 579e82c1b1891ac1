/*
 * Sends requests to the Instagram Graph API through Apache HttpClient and returns the response
 * body as text. createRequest copies the caller's parameters, appends the access token given to
 * the constructor and picks GET or POST. get puts the parameters in the URL query, post sends them
 * as a UTF-8 form body, and both end in execute, where any status other than 200 becomes an empty
 * string while network and I/O errors still throw.
 */
package fenralix.app.instagram;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import fenralix.app.instagram.util.Debug;
import fenralix.app.instagram.util.StringUtil;

/**
 * 인스타그램 API 요청. 응답 본문을 돌려주고, 200 이 아니면 "" 를 돌려준다.
 */
public class InstagramRequest {
	private static final String API_URL = "https://graph.instagram.com";
	private String mAccessToken;

	public InstagramRequest() {
	}

	public InstagramRequest(String accessToken) {
		mAccessToken = accessToken;
	}

	/** Graph API endPoint(예: "/me/media") 요청. access_token 을 덧붙인다. */
	public String createRequest(String method, String endPoint, List<NameValuePair> params) throws Exception {
		List<NameValuePair> list = new ArrayList<NameValuePair>(params);
		list.add(new BasicNameValuePair("access_token", mAccessToken));
		// Only the exact, case-sensitive string "POST" selects post; "post", "GET" or anything
		// else goes out as GET.
		return method.equals("POST") ? post(API_URL + endPoint, list) : get(API_URL + endPoint, list);
	}

	public String get(String url, List<NameValuePair> params) throws Exception {
		return execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
	}

	public String post(String url, List<NameValuePair> params) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(httpPost);
	}

	private String execute(HttpUriRequest request) throws Exception {
		// A new client is made for every call, so no connection or cookie carries over between
		// requests.
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = StringUtil.streamToString(response.getEntity().getContent());
		if (response.getStatusLine().getStatusCode() != 200) {
			Debug.e("Request " + request.getURI().getPath() + " failed: " + response.getStatusLine().getStatusCode());
			return "";
		}
		return body;
	}
}
