// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; what the app supplies to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();

    public ISessionConfig getSessionConfig() {
        return new ISessionConfig() {
        };
    }
}
