// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; writes to the Android log.
package com.kakao.util.helper.log;

import android.util.Log;

public final class Logger {
    public static void e(String msg) {
        Log.e("KakaoSDK", String.valueOf(msg));
    }
}
