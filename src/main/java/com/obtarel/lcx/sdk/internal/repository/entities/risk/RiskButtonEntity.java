package com.obtarel.lcx.sdk.internal.repository.entities.risk;

/**
 * A button of the risk dialog: its text and its action ("close", "go_cs" or "go_face").
 */
public class RiskButtonEntity {

    public RiskButtonEntity(String text, String action) {
        this.text = text;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    private final String text;
    private final String action;
}
