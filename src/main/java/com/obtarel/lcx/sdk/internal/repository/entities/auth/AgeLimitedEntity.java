package com.obtarel.lcx.sdk.internal.repository.entities.auth;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * Reply of GET /gov/age-limit/info: the age rating's text and its level, as a number string.
 */
public class AgeLimitedEntity extends TitleContentEntity {

    public String getLevel() {
        return level;
    }

    private String level;
}
