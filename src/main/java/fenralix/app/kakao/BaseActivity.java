/*
 * Abstract Activity base with four protected hooks for a waiting dialog and for login or signup
 * redirects; each hook does nothing unless a subclass overrides it.
 */
package fenralix.app.kakao;

import android.app.Activity;

abstract public class BaseActivity extends Activity {

    protected void showWaitingDialog() {

    }

    protected void cancelWaitingDialog() {

    }

    protected void redirectLoginActivity() {

    }

    protected void redirectSignupActivity() {

    }

}
