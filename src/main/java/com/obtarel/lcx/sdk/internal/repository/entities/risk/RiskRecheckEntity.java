package com.obtarel.lcx.sdk.internal.repository.entities.risk;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

import java.util.List;

/**
 * The anti-fraud recheck's decision (0 allow, 1 warn, 2 deny) and the dialog to show for it.
 */
public class RiskRecheckEntity extends TitleContentEntity {

    public List<RiskButtonEntity> getButton() {
        return button;
    }

    public int getDecisionStatus() {
        return decisionStatus;
    }

    private int decisionStatus;
    private List<RiskButtonEntity> button;
}
