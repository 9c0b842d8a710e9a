package com.obtarel.lcx.sdk;

/**
 * 账号绑定信息: an account bound to the store account, as the store plug-in reports it (JSON keys
 * are the field names).
 */
public class LCXAccountBindInfo {
    /**
     * The type bindAccount takes, for example "FACEBOOK".
     */
    private String accountType;
    private String accountId;
}
