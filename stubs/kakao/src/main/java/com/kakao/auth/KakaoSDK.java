// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; keeps the app's adapter (the application the session and its token belong to).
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
