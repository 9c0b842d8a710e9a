/*
 * Carries the fields of a purchase verification request. These cover who bought (user and zone),
 * what the store reported (order id, price, currency, receipt and store type), and URL filters for
 * game server notifications. Getters and setters do no validation; unset strings stay null and
 * price stays 0.0.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

public class PurchaseVerifyRequestEntity {
    /**
     * @return IAP currency
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made through it alter this request.
     */
    public String[] getGameServerNotificationUrlFilters() {
        return gameServerNotificationUrlFilters;
    }

    /**
     * @return IAP price
     */
    public double getPrice() {
        return price;
    }

    /**
     * @return Payment voucher.
     */
    public String getReceipt() {
        return receipt;
    }

    /**
     * @return Payment store type.
     */
    public String getStore() {
        return store;
    }

    /**
     * @return IAP order no.
     */
    public String getStoreOrderId() {
        return storeOrderId;
    }

    /**
     * @return ID that business user identifies.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return ID that the user selects the server.
     */
    public String getZoneId() {
        return zoneId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Stores the caller's array by reference; later edits to that array show up here.
     */
    public void setGameServerNotificationUrlFilters(String[] gameServerNotificationUrlFilters) {
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setStoreOrderId(String storeOrderId) {
        this.storeOrderId = storeOrderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    private String userId;
    private String zoneId;
    private String storeOrderId;
    private double price;
    private String currencyCode;
    private String receipt;
    private String store;
    private String[] gameServerNotificationUrlFilters;
}
