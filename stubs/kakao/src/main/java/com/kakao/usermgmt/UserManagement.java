// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; with no session, profile requests report a closed session; logout always completes.
package com.kakao.usermgmt;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(MeV2ResponseCallback callback) {
        callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
    }

    public void requestLogout(LogoutResponseCallback callback) {
        callback.onCompleteLogout();
    }
}
