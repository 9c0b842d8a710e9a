/*
 * Completes a login flow after a real-name check: when allowed, the flow's callback receives the
 * user with no error; otherwise an InitError with REAL_NAME_REQUIRED goes to the flow's
 * errorReporter and the SessionStore is cleared.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.common.LCXLog;

/**
 * User Real-Name Callback
 */
public class UserRealNameCallback implements LifecycleManager.RealNameCheckCallback {

    public final LoginFlowContext flow;
    public final LCXUser user;

    public UserRealNameCallback(LoginFlowContext flow, LCXUser user) {
        this.flow = flow;
        this.user = user;
    }

    @Override
    public void onChecked(boolean allowed) {
        if (allowed) {
            LCXLog.i("User real-name state checked.");
            //callback here
            this.flow.callback.onComplete(null, this.user);
        } else {
            // On the denied path the flow's callback is not called here; the error is reported
            // against the flow's target and then logged before the store is cleared.
            InitError error = new InitError(LCXErrorCode.REAL_NAME_REQUIRED, "Real name required");
            this.flow.errorReporter.report(this.flow.target, error);
            LCXLog.e("Checking real-name state failed: " + error);
            SessionStore.getInstance().clear();
        }
    }
}
