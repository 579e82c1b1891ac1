// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; told when a session opens or fails to open.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
