package com.obtarel.lcx.sdk.internal.repository.entities.risk;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * The message of a RISK_CONTROLLER_REJECT error: the text of the reject dialog.
 */
public class RiskRejectEntity {

    public TitleContentEntity getMessage() {
        return message;
    }

    private TitleContentEntity message;
}
