// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; told when logout is done.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
