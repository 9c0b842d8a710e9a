package com.obtarel.lcx.sdk.internal.repository.entities.auth;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * Reply of POST /identity/pre-sign-in. The announcement is there only when the sign-in needs an
 * activation code.
 */
public class PreSignInEntity {

    public TitleContentEntity getActivationCodeAnnouncement() {
        return activationCodeAnnouncement;
    }

    private TitleContentEntity activationCodeAnnouncement;
}
