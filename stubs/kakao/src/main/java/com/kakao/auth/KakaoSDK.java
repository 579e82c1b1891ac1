// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; keeps the app's adapter; no Kakao service is reached.
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
