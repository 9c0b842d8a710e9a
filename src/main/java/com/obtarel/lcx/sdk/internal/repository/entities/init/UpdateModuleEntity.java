package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * Update module: where the new version is (urlType 0 store page, 1 download, 2 web page), the md5
 * of a download, the text, and whether the user may skip it.
 */
public class UpdateModuleEntity {

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public int getUrlType() {
        return urlType;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    private String downloadUrl;
    private int urlType;
    private String md5;
    private String description;
    private boolean canSkip;
}
