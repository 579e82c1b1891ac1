// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the KakaoStory profile and stories come from Kakao's API host (the stand-in server on this machine) with the session's token.
package com.kakao.kakaostory;

import android.net.Uri;

import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.ProfileResponse;
import com.kakao.kakaostory.response.model.MyStoryImageInfo;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ApiRequest;
import com.kakao.network.ErrorResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class KakaoStoryService {
    private static final KakaoStoryService instance = new KakaoStoryService();

    public static KakaoStoryService getInstance() {
        return instance;
    }

    public void requestProfile(final StoryResponseCallback<ProfileResponse> callback) {
        request("profile", null, callback, json -> new ProfileResponse(((JSONObject) json).optString("nickName")));
    }

    public void requestGetMyStories(final StoryResponseCallback<List<MyStoryInfo>> callback, String lastMyStoryId) {
        request("mystories", lastMyStoryId, callback, json -> {
            List<MyStoryInfo> stories = new ArrayList<MyStoryInfo>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                JSONObject s = ((JSONArray) json).getJSONObject(i);
                List<MyStoryImageInfo> images = new ArrayList<MyStoryImageInfo>();
                JSONArray media = s.optJSONArray("media");
                for (int j = 0; media != null && j < media.length(); j++) {
                    JSONObject m = media.getJSONObject(j);
                    images.add(new MyStoryImageInfo(m.getString("original"), m.optString("medium"), m.optString("small")));
                }
                stories.add(new MyStoryInfo(s.getString("id"), s.getString("media_type"), s.getString("created_at"), images));
            }
            return stories;
        });
    }

    private interface Reader<T> {
        T read(Object json) throws Exception;
    }

    /**
     * Only onSessionClosed, onFailure and onSuccess are ever called here. The Kakao SDK also
     * reports an account that has not signed up to the app through onNotSignedUp, and one with no
     * KakaoStory through onNotKakaoStoryUser. This stub sends any such answer to onFailure
     * instead.
     */
    private static <T> void request(String path, String lastId, final StoryResponseCallback<T> callback, final Reader<T> reader) {
        String token = Session.getCurrentSession().getAccessToken();
        if (token == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
            return;
        }
        String url = "https://kapi.kakao.com/v1/api/story/" + path + "?access_token=" + Uri.encode(token) + (lastId == null ? "" : "&last_id=" + Uri.encode(lastId));
        ApiRequest.send(url, null, (status, body) -> {
            if (status == 401) {
                callback.onSessionClosed(new ErrorResult(-401, body));
                return;
            }
            T result = null;
            try {
                result = status == 200 ? reader.read(ApiRequest.json(body)) : null;
            } catch (Exception e) {
                body = e.toString();
            }
            if (result == null) callback.onFailure(new ErrorResult(status, body));
            else callback.onSuccess(result);
        });
    }
}
