package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * The OAID certificate to use: its file name, where to download it and its md5.
 */
public class OAIDConfigEntity {

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    private String fileName;
    private String url;
    private String md5;
}
