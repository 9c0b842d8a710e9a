package com.obtarel.store.dstore.auth.login.bean;

/**
 * A login method the store offers: pwd, inherit, mobile, mobileAuth, facebook, google.
 */
public class LoginTypeBean {
    private final String loginMethod;

    public LoginTypeBean(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getLoginMethod() {
        return loginMethod;
    }
}
