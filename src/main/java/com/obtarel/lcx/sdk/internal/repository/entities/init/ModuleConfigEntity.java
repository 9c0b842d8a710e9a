/*
 * Models the module configuration as a Gson-mapped bean. Ad, auth, payment and share each arrive
 * as lists of ModuleEntity, while agreement, announcement, age limit, update, customer service and
 * web URLs each have their own entity type, alongside several boolean flags and a push string.
 * Gson fills the private fields directly, so by default the JSON keys match the field names except
 * where @SerializedName says otherwise. Keys missing from the JSON leave object fields null and
 * flags false.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.init;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModuleConfigEntity {

    /**
     * @return Ad module list.
     */
    public List<ModuleEntity> getAd() {
        return ad;
    }

    public AgeLimitModuleEntity getAgeLimit() {
        return ageLimit;
    }

    /**
     * @return ${@link AgreementModuleEntity }.
     */
    public AgreementModuleEntity getAgreement() {
        // Reads the field agreements, so by default the JSON key it comes from is the plural
        // agreements, even though the getter and setter use the singular.
        return agreements;
    }

    public AnnouncementModuleEntity getAnnouncement() {
        return announcement;
    }

    /**
     * @return Auth module list.
     */
    public List<ModuleEntity> getAuth() {
        return auth;
    }

    /**
     * @return CS module entity.
     */
    public CSModuleEntity getCs() {
        return cs;
    }

    /**
     * @return Whether would disable real name module check.
     */
    public boolean isDisableRealNameVerify() {
        // False when the key is absent from the JSON.
        return disableRealNameVerify;
    }

    public boolean isGoogleCollection() {
        return googleCollection;
    }

    /**
     * @return See {@link WebUrlEntity }.
     */
    public WebUrlEntity getH5Urls() {
        return h5Urls;
    }

    /**
     * @return List of minority language.
     */
    public List<MinorityTextEntity> getMinorityText() {
        return minorityText;
    }

    /**
     * @return Whether would open customized Gov ui.
     */
    public boolean isNativeGovUI() {
        // Backed by the JSON key customizedUI through the annotation on the field, not by a key
        // named nativeGovUI.
        return nativeGovUI;
    }

    /**
     * @return Payment module list.
     */
    public List<ModuleEntity> getPayment() {
        return payment;
    }

    /**
     * Unlike the other modules, push arrives as a plain string rather than as an entity or a list.
     */
    public String getPush() {
        return push;
    }

    /**
     * @return List of share module.
     */
    public List<ModuleEntity> getShare() {
        return share;
    }

    /**
     * @return Entity of update module.
     */
    public UpdateModuleEntity getUpdate() {
        return update;
    }

    /**
     * @return Whether wallet is enabled.
     */
    public boolean isWalletEnabled() {
        return walletEnabled;
    }

    public void setAd(List<ModuleEntity> ad) {
        this.ad = ad;
    }

    public void setAgeLimit(AgeLimitModuleEntity ageLimit) {
        this.ageLimit = ageLimit;
    }

    public void setAgreement(AgreementModuleEntity agreements) {
        this.agreements = agreements;
    }

    public void setAnnouncement(AnnouncementModuleEntity announcement) {
        this.announcement = announcement;
    }

    public void setAuth(List<ModuleEntity> auth) {
        this.auth = auth;
    }

    public void setCs(CSModuleEntity cs) {
        this.cs = cs;
    }

    public void setDisableRealNameVerify(boolean disableRealNameVerify) {
        this.disableRealNameVerify = disableRealNameVerify;
    }

    public void setGoogleCollection(boolean googleCollection) {
        this.googleCollection = googleCollection;
    }

    public void setH5Urls(WebUrlEntity h5Urls) {
        this.h5Urls = h5Urls;
    }

    public void setMinorityText(List<MinorityTextEntity> minorityText) {
        this.minorityText = minorityText;
    }

    public void setNativeGovUI(boolean nativeGovUI) {
        this.nativeGovUI = nativeGovUI;
    }

    public void setPayment(List<ModuleEntity> payment) {
        this.payment = payment;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public void setShare(List<ModuleEntity> share) {
        this.share = share;
    }

    public void setUpdate(UpdateModuleEntity update) {
        this.update = update;
    }

    public void setWalletEnabled(boolean walletEnabled) {
        this.walletEnabled = walletEnabled;
    }

    /**
     * These lists are null, not empty, when their key is absent, so callers iterating them must
     * check for null first.
     */
    private List<ModuleEntity> ad;
    private List<ModuleEntity> auth;
    private List<ModuleEntity> payment;
    private List<ModuleEntity> share;
    private List<MinorityTextEntity> minorityText;
    private String push;
    private WebUrlEntity h5Urls;
    private CSModuleEntity cs;
    private boolean disableRealNameVerify;
    private boolean walletEnabled;
    private boolean googleCollection;
    /**
     * Maps the JSON key customizedUI onto this field. Renaming the field leaves the key unchanged,
     * but removing the annotation would make Gson look for nativeGovUI instead.
     */
    @SerializedName("customizedUI")
    private boolean nativeGovUI;
    private AgreementModuleEntity agreements;
    private AnnouncementModuleEntity announcement;
    private AgeLimitModuleEntity ageLimit;
    private UpdateModuleEntity update;
}
