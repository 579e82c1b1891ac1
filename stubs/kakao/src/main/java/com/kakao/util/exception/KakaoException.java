// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; error thrown by the SDK's calls.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
