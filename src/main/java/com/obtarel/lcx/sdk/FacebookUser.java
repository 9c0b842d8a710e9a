package com.obtarel.lcx.sdk;

/**
 * A Facebook user, as the store plug-in reports it: {"id": ..., "name": ...}.
 */
public class FacebookUser {
    private String id;
    private String name;
}
