/*
 * Plain holder for a user's LCX id, sign-in session id and registration time, with a toString
 * suited to logging.
 */
package com.obtarel.lcx.sdk;

/**
 * 应用内标识用户的实体类
 */
public final class LCXUser {
    /**
     * LCX用户ID
     */
    private String lcxUserId;
    /**
     * 签入会话ID
     */
    private String signInSessionId;
    /**
     * 用户注册时间
     */
    private long registeredAt;

    /**
     * 获取LCX用户ID
     */
    public String getLcxUserId() {
        return lcxUserId;
    }

    /**
     * 获取用户注册时间
     */
    public long getRegisteredAt() {
        return registeredAt;
    }

    /**
     * 获取签入会话ID
     */
    public String getSignInSessionId() {
        return signInSessionId;
    }

    /**
     * 设置LCX用户ID
     */
    public void setLcxUserId(String lcxUserId) {
        this.lcxUserId = lcxUserId;
    }

    /**
     * registeredAt stays 0 until this setter is called.
     */
    public void setRegisteredAt(long registeredAt) {
        this.registeredAt = registeredAt;
    }

    public void setSignInSessionId(String signInSessionId) {
        this.signInSessionId = signInSessionId;
    }

    /**
     * For example, id "u1", session "s1" and registeredAt 5 produce LCXUser{lcxUserId='u1',
     * signInSessionId='s1', registeredAt=5}.
     */
    @Override
    public String toString() {
        // Null ids appear in the text as "null".
        return new StringBuilder("LCXUser{lcxUserId='")
                .append(lcxUserId)
                .append('\'')
                .append(", signInSessionId='")
                .append(signInSessionId)
                .append('\'')
                .append(", registeredAt=")
                .append(registeredAt)
                .append('}')
                .toString();
    }
}
