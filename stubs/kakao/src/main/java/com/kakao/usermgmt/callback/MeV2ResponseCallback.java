// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; result of a profile request.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback extends ResponseCallback<MeV2Response> {
    public abstract void onSessionClosed(ErrorResult errorResult);
}
