package com.obtarel.lcx.sdk.internal.repository.entities.auth;

public class GetLinkStateEntity {

    /**
     * @return Whether the user is linked to any store account.
     */
    public boolean isHasAnyLink() {
        return hasAnyLink;
    }

    private boolean hasAnyLink;
}
