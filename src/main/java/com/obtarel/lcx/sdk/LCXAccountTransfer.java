package com.obtarel.lcx.sdk;

/**
 * 账号迁移凭证: the id and password another device signs in with.
 */
public class LCXAccountTransfer {
    private final String id;
    private final String password;

    public LCXAccountTransfer(String id, String password) {
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
