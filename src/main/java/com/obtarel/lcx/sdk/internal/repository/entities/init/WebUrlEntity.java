package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * The web page URLs of the module config. No page is read from it yet.
 */
public class WebUrlEntity {
}
