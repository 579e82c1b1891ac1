// Stand-in for the Kakao ad tracker (com.kakao.ad.tracker), which the registry does not serve: not the real SDK; remembers that it was set up and sends nothing.
package com.kakao.ad.tracker;

import android.content.Context;

public class KakaoAdTracker {
    private static final KakaoAdTracker instance = new KakaoAdTracker();
    private static boolean initialized;

    public static KakaoAdTracker getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, String trackId) {
        initialized = true;
    }
}
