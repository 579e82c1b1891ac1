// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the application the SDK works for.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
