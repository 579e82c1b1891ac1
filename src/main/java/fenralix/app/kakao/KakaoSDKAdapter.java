/*
 * Gives the Kakao SDK the application context, fetched from the MainApplication instance each time
 * the SDK asks for it.
 */
package fenralix.app.kakao;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;

import fenralix.app.MainApplication;

/**
 * 카카오 SDK 에 어플리케이션 정보를 넘겨주는 어댑터
 */
public class KakaoSDKAdapter extends KakaoAdapter {

    @Override
    public IApplicationConfig getApplicationConfig() {
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return MainApplication.getFenralixApplication().getApplicationContext();
            }
        };
    }
}
