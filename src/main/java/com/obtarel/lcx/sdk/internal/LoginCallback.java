/*
 * Routes a login result to AccountManager. With no error it calls onLoginSuccess with the user and
 * false; any error goes to handleLoginError with the stored user id and the LoginContext callback,
 * and the user is ignored.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;

public class LoginCallback implements FunctionalCallback2<LCXError, LCXUser> {

    public final LoginContext loginContext;
    public final String userId;

    public LoginCallback(LoginContext loginContext, String userId) {
        this.loginContext = loginContext;
        this.userId = userId;
    }

    @Override
    public void onComplete(LCXError error, LCXUser user) {
        if (error == null) {
            loginContext.accountManager.onLoginSuccess(loginContext.activity, user, false);
        } else {
            AccountManager.handleLoginError(loginContext.accountManager, loginContext.activity, userId, loginContext.callback);
        }
    }

}
