// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the profile comes from Kakao's API host (the stand-in server on this machine) with the session's token; logout forgets the token.
package com.kakao.usermgmt;

import android.net.Uri;

import com.kakao.auth.Session;
import com.kakao.network.ApiRequest;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import org.json.JSONObject;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(final MeV2ResponseCallback callback) {
        String token = Session.getCurrentSession().getAccessToken();
        if (token == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
            return;
        }
        ApiRequest.send("https://kapi.kakao.com/v2/user/me?access_token=" + Uri.encode(token), null, (status, body) -> {
            Object json = ApiRequest.json(body);
            if (status == 401) callback.onSessionClosed(new ErrorResult(-401, body));
            else if (status != 200 || !(json instanceof JSONObject)) callback.onFailure(new ErrorResult(status, body));
            else callback.onSuccess(new MeV2Response((JSONObject) json));
        });
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
