/*
 * Lists the server path fragments the SDK requests, one constant per operation, each holding a
 * path string rather than a full URL. Several values end with '/' or begin with '?' or '&', so
 * they form a complete request path only once joined with other text. fromEndpoint maps a string
 * back to its constant.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

public enum LCXEndpointType {
    GET_PRE_SIGN_IN_INFO_ENDPOINT("/identity/pre-sign-in"),
    VERIFICATION_TOKEN_ENDPOINT("/identity/sign-in"),
    MOCK_VERIFICATION_TOKEN_ENDPOINT("/identity/mock-sign-in"),
    /**
     * Differs from the entry above only by its trailing slash, so fromEndpoint and any string
     * comparison treat the two as distinct.
     */
    MOCK_SPECIFY_VERIFICATION_TOKEN_ENDPOINT("/identity/mock-sign-in/"),
    GET_ACCESS_TOKEN_ENDPOINT("/auth/user-access-token"),
    SIGN_OUT_ENDPOINT("/identity/sign-out"),
    LINK_ENDPOINT("/identity/link"),
    MOCK_LINK_ENDPOINT("/identity/mock-link/"),
    GET_USER_ID_TOKEN_ENDPOINT("/identity/user-id-token/"),
    DEACTIVATE_USER("/identity/deactivate-user"),
    FORCE_SIGN_IN_VERIFICATION_TOKEN_ENDPOINT("/gcp/identity/force-sign-in"),
    GET_ACTIVE_PUBLISH_STORE_ENDPOINT("/gcp/identity/active-published-store"),
    GET_LINK_STATE_ENDPOINT("/identity/link-state/"),
    ACCOUNT_TRANSFER_ENDPOINT("/identity/transfer"),
    GET_ACCOUNT_TRANSFER_CREDENTIAL_SUGGESTION_ENDPOINT("/identity/transfer/suggest"),
    GET_ENVIRONMENT("/environment"),
    GET_MODULE_CONFIG("/module/init"),
    GET_BALANCE_ENDPOINT("/currency-exchange/user-balance"),
    GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT("/currency-exchange/user-balance/ts"),
    GET_WALLET_BALANCE("/currency-exchange/wallet/user-balance"),
    GET_PRODUCT_LIST("/iap/product"),
    CREATE_PURCHASE_TRANSACTION("/iap/purchase"),
    /**
     * This is CREATE_PURCHASE_TRANSACTION's string plus a trailing slash; PURCHASE_VERIFY_RETRY
     * extends this same text with 'verify/'.
     */
    PURCHASE_VERIFY("/iap/purchase/"),
    PURCHASE_VERIFY_RETRY("/iap/purchase/verify/"),
    PURCHASE_RETRY("/iap/purchase/retry-incomplete-purchases"),
    IAP_PURCHASE_SUMMARY("/iap/purchase-summary/"),
    /**
     * These two hold query-string pieces rather than paths: '?from=' opens the query and '&to='
     * adds a second parameter, so FROM has to come before TO.
     */
    IAP_PURCHASE_SUMMARY_FROM("?from="),
    IAP_PURCHASE_SUMMARY_TO("&to="),
    GET_SUBSCRIPTION_PRODUCT_LIST("/subs/product"),
    SUBSCRIBE_VERIFY("/subs/subscribe"),
    /**
     * HEAD and TAIL are the text on either side of one path segment: '/subs/' before it and
     * '/record' after it.
     */
    GET_SUBSCRIPTION_RECORD_HEAD("/subs/"),
    GET_SUBSCRIPTION_RECORD_TAIL("/record"),
    SUBSCRIBE_RETRY("/subs/retry-incomplete-subscribes"),
    SUBSCRIBE_RECOVER("/subs/recover"),
    NOTIFICATION_SEND_DEVICE_TOKEN_ENDPOINT("/push/user-token/"),
    IN_GAME_USER_INFO("/in-game-user-info"),
    APPLY_ACCOUNT_CANCELLATION("/alibaba/identity/deactivate/"),
    /**
     * Holds the same string as APPLY_ACCOUNT_CANCELLATION. Because fromEndpoint returns the first
     * match in declaration order, it never returns this constant.
     */
    GET_ACCOUNT_CANCELLATION_STATUS("/alibaba/identity/deactivate/"),
    REVOKE_ACCOUNT_CANCELLATION_REQUEST("/alibaba/identity/deactivate/relocate/"),
    SEND_USER_EVENT("/analytics/event"),
    SEND_SDK_LOGS("/sdk-log"),
    ANALYTICS_PERMISSION("/analytics/permission"),
    GET_PRE_ANNOUNCEMENT("/announcement/pre"),
    GET_POST_ANNOUNCEMENT("/announcement/post"),
    GET_FORCE_UPDATE("/package"),
    POST_HEART_BEAT("/heartbeat"),
    GET_GOV_POLICY("/gov/policy"),
    GET_AGE_LIMIT_INFO("/gov/age-limit/info"),
    GET_GOV_REAL_NAME_INFO("/gov/real-name/info"),
    GOV_REAL_NAME_RATING_VERIFY("/gov/age-limit/verify"),
    GOV_REAL_NAME_SECOND_VERIFY("/gov/real-name/verify"),
    GOV_REAL_NAME("/gov/real-name/encryption"),
    JP_MINORITY_BIND("/identity/minority/bind/"),
    GET_OAID_CONFIG("/getOAID"),
    GET_CS_UPDATE("/ct/notice/poll"),
    ANTI_FRAUD_RECHECK("/limbo/anti-fraud/recheck");

    private final String endpoint;

    LCXEndpointType(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getString() {
        return endpoint;
    }

    /**
     * Scans values() in order with exact, case-sensitive equals and returns null for an unknown
     * string; a null argument also yields null, since equals(null) is false.
     */
    public static LCXEndpointType fromEndpoint(String endpoint) {
        for (LCXEndpointType e : values()) {
            if (e.getString().equals(endpoint)) {
                return e;
            }
        }

        return null;
    }
}
