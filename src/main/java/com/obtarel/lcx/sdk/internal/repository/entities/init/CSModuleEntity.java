package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * Customer service module: the pages of customer service and of account cancellation.
 */
public class CSModuleEntity {

    public String getAccountCancellationUrl() {
        return accountCancellationUrl;
    }

    public String getCsUrl() {
        return csUrl;
    }

    private String csUrl;
    private String accountCancellationUrl;
}
