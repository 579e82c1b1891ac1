// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; with no session, story requests report a closed session.
package com.kakao.kakaostory;

import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.ProfileResponse;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;

import java.util.List;

public class KakaoStoryService {
    private static final KakaoStoryService instance = new KakaoStoryService();

    public static KakaoStoryService getInstance() {
        return instance;
    }

    public void requestProfile(StoryResponseCallback<ProfileResponse> callback) {
        callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
    }

    public void requestGetMyStories(StoryResponseCallback<List<MyStoryInfo>> callback, String lastMyStoryId) {
        callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
    }
}
