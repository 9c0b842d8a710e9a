package com.obtarel.store.dstore.auth.facebook;

/**
 * The Facebook profile and token a login gives; accessExpire is epoch milliseconds as text.
 */
class FacebookUserEntity {
    String id;
    String name;
    String email;
    String accessToken;
    String accessExpire;

    @Override
    public String toString() {
        return "FacebookUserEntity{id=" + id + ", name=" + name + ", accessExpire=" + accessExpire + "}";
    }
}
