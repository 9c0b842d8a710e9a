/*
 * Holds the agreement module settings and a list of agreement entries. Both getMainUrl and
 * Agreement.getUrl pass the stored raw URL through handleUrl, so those getters return it with the
 * shared query parameters added. The fields keep the raw URL, so the decoration is redone on every
 * read and reflects the product, store and country code current at that moment.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.init;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreementModuleEntity {

    /**
     * @return Agreement list.
     */
    public List<Agreement> getAgreement() {
        return agreement;
    }

    public String getContent() {
        return content;
    }

    /**
     * @return Language of the agreement .
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @return Url of the agreement page with the common query parameters appended.
     */
    public String getMainUrl() {
        // Builds a new URL on each call instead of caching it, so a country code saved to
        // LocalDataStore after this entity was filled still appears in the result.
        return handleUrl(mainUrl);
    }

    /**
     * @return Title of the agreement.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return Agreement version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return Whether the agreement module is closed.
     */
    public boolean isDisable() {
        return disable;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setAgreement(List<Agreement> agreement) {
        this.agreement = agreement;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private String version;
    private String content;
    private List<Agreement> agreement;
    private String title;
    private String language;
    private boolean disable;
    private boolean isNative;
    private String mainUrl;

    /**
     * One agreement entry, built either as a link with title, url and type or as a lead-in text
     * only; fields the chosen constructor does not set stay null, or 0 for type.
     */
    public static class Agreement {
        public Agreement(String title, String url, int type) {
            this.title = title;
            this.url = url;
            this.type = type;
        }

        /**
         * Text-only entry: title, url and language are left null and type is 0.
         */
        public Agreement(String preText) {
            this.preText = preText;
        }

        public String getLanguage() {
            return language;
        }

        public String getPreText() {
            return preText;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            // Decorated the same way as the module's main URL, through the shared static
            // handleUrl.
            return handleUrl(url);
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setPreText(String preText) {
            this.preText = preText;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        private String title;
        private String preText;
        private String language;
        private int type;
        private String url;
    }

    /**
     * Collects six query parameters into a fresh map and hands them with the raw URL to
     * URLUtils.buildUrl. Product, package and store type come from CommonCapabilities, the country
     * code from LocalDataStore and the stamp from AppUtil, each read anew on every call.
     */
    private static String handleUrl(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("productId", CommonCapabilities.getInstance().getProductId());
        map.put("packageName", CommonCapabilities.getInstance().getPackageName());
        map.put("storeType", CommonCapabilities.getInstance().getStoreType());
        // The SDK version is sent with an LCX prefix, so a version of 2.1.0 becomes LCX2.1.0.
        map.put("sdkVersion", "LCX" + SDKVersion.getSDKVersion());
        map.put("countryCode", LocalDataStore.getInstance().getCountryCode());
        map.put("requeststamp", AppUtil.getRequestStamp());
        return URLUtils.buildUrl(url, map, true);
    }
}
