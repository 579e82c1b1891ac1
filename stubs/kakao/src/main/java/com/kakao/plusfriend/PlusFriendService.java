// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; KakaoTalk is not there, so opening a channel fails with KakaoException.
package com.kakao.plusfriend;

import android.content.Context;

import com.kakao.util.exception.KakaoException;

public class PlusFriendService {
    private static final PlusFriendService instance = new PlusFriendService();

    public static PlusFriendService getInstance() {
        return instance;
    }

    public void addFriend(Context context, String plusFriendId) throws KakaoException {
        throw new KakaoException("KakaoTalk is not available");
    }

    public void chat(Context context, String plusFriendId) throws KakaoException {
        throw new KakaoException("KakaoTalk is not available");
    }
}
