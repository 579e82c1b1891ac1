/*
 * Lists Google Drive image files one page of up to 100 at a time through a shared singleton.
 * setAPIToken must be called before getPhotos, which sends the token as a Bearer header, parses
 * the JSON into GDModel rows and keeps the returned nextPageToken. That token is the only state
 * carried between calls: isMoreAvailable reports it, and the next getPhotos call with a page above
 * 1 sends it.
 */
package fenralix.app.google;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import fenralix.app.utils.Utils;

/**
 * Google Drive 사진 목록(Drive API v3 files.list)을 페이지 단위로 읽는다. 토큰은 setAPIToken 으로 받는다.
 */
public class GDController {
    private static final String TAG = "GDController";
    /**
     * Created lazily by the synchronized getInstance, so every caller shares one token and one
     * page cursor.
     */
    private static GDController instance;

    private String mAPIToken;
    /**
     * Null means there is no further page; it is set only from a successful response.
     */
    private String mNextPageToken;
    private ArrayList<GDModel> mImageFeed = new ArrayList<GDModel>();

    public static class GDModel {
        public String title;
        public String thumbnailLink;
        public String fullImageLink;
        public String FileExtension;
        public String FileDate;
        public int width;
        public int height;
        public long FileSize;
    }

    public static synchronized GDController getInstance() {
        if (instance == null)
            instance = new GDController();
        return instance;
    }

    public void setAPIToken(String token) {
        mAPIToken = token;
    }

    public ArrayList<GDModel> getImageFeed() {
        return mImageFeed;
    }

    public boolean isMoreAvailable() {
        return mNextPageToken != null;
    }

    /** page 1 은 처음부터, 그 뒤는 앞 페이지가 돌려준 nextPageToken 으로 읽는다. 실패하면 빈 목록. */
    public ArrayList<GDModel> getPhotos(int page) {
        ArrayList<GDModel> list = new ArrayList<GDModel>();
        HttpURLConnection conn = null;
        try {
            // The query keeps only files that are not trashed and whose MIME type contains image/,
            // and the fields parameter trims the response to what the loop below reads.
            String url = "https://www.googleapis.com/drive/v3/files?pageSize=100&q=" + URLEncoder.encode("mimeType contains 'image/' and trashed=false", "UTF-8")
                    + "&fields=" + URLEncoder.encode("nextPageToken,files(id,name,thumbnailLink,fileExtension,size,createdTime,imageMediaMetadata(width,height))", "UTF-8");
            // With no stored token the request reads the first page whatever page says, so callers
            // check isMoreAvailable before asking for page 2 or later.
            if (page > 1 && mNextPageToken != null)
                url += "&pageToken=" + URLEncoder.encode(mNextPageToken, "UTF-8");
            // Cleared before the request, so a non-OK response leaves isMoreAvailable false.
            mNextPageToken = null;

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Authorization", "Bearer " + mAPIToken);
            // Any status other than 200 returns the still-empty list after closing the error
            // stream.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                InputStream err = conn.getErrorStream();
                if (err != null)
                    err.close();
                return list;
            }
            JSONObject json = new JSONObject(Utils.convertStreamToString(conn.getInputStream(), "UTF-8"));
            // The key is absent on the last page, which turns isMoreAvailable false.
            mNextPageToken = json.has("nextPageToken") ? json.getString("nextPageToken") : null;

            JSONArray files = json.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                // 썸네일이 없는 파일은 건너뛴다 (호출부가 thumbnailLink 를 잘라 쓴다)
                if (!file.has("thumbnailLink"))
                    continue;
                GDModel model = new GDModel();
                model.title = file.optString("name");
                model.thumbnailLink = file.getString("thumbnailLink");
                // Points at the file content by id through the same API, so downloading it needs
                // the same Bearer token.
                model.fullImageLink = "https://www.googleapis.com/drive/v3/files/" + file.getString("id") + "?alt=media";
                model.FileExtension = file.optString("fileExtension");
                model.FileDate = file.optString("createdTime");
                model.FileSize = file.optLong("size");
                // Without image metadata, width and height stay 0; likewise optLong leaves
                // FileSize at 0 when size is missing.
                JSONObject meta = file.optJSONObject("imageMediaMetadata");
                if (meta != null) {
                    model.width = meta.optInt("width");
                    model.height = meta.optInt("height");
                }
                list.add(model);
            }
        } catch (IOException e) {
            Log.e(TAG, "getPhotos: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a non-OK status.
            if (conn != null)
                conn.disconnect();
        }
        return list;
    }
}
