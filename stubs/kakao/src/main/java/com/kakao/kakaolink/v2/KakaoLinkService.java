// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; KakaoTalk is not there, so sending a message reports failure.
package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        callback.onFailure(new ErrorResult(-777, "KakaoTalk is not available"));
    }
}
