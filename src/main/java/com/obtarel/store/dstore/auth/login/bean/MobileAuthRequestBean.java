package com.obtarel.store.dstore.auth.login.bean;

/**
 * The credential of a mobileAuth login: the one-click token, or the phone and its SMS code.
 */
public class MobileAuthRequestBean {
    /** The phone and an SMS code, from the SMS page that replaces the one-click page. */
    public static final int MOBILE_AUTH_MSG = 2;

    private final String token;
    private final String phone;
    private final String code;
    private final int type;

    public MobileAuthRequestBean(String token, String phone, String code, int type) {
        this.token = token;
        this.phone = phone;
        this.code = code;
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }
}
