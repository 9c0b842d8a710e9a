package com.obtarel.lcx.sdk.internal.repository.entities.risk;

import com.google.gson.JsonElement;

/**
 * The message of a RISK_CONTROLLER_REVIEW error: the risk event as JSON text, and the data the
 * request would have answered, handed on when the recheck allows it.
 */
public class RiskReviewEntity {

    public JsonElement getData() {
        return data;
    }

    public String getRiskEvent() {
        return riskEvent;
    }

    private String riskEvent;
    private JsonElement data;
}
