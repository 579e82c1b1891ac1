// Stand-in for the Kakao SDK (com.kakao), which the registry does not serve: not the real SDK; the login button of the login screen's layout: a tap opens the session (Session.open).
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.kakao.auth.Session;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> Session.getCurrentSession().open());
    }
}
