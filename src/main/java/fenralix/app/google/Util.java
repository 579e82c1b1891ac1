package fenralix.app.google;

import android.content.Context;

import fenralix.app.utils.Utils;

public class Util {
    /** 네트워크에 연결되어 있는지 (앱 공용 검사와 같다) */
    public static boolean isDeviceOnline(Context context) {
        return Utils.isAvailableInternet(context);
    }
}
