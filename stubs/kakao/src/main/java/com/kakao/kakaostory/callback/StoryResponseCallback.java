// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; result of a KakaoStory request.
package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class StoryResponseCallback<T> extends ResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onNotKakaoStoryUser();
}
