package com.obtarel.lcx.sdk.internal.repository.entities.init;

import com.obtarel.lcx.sdk.internal.repository.entities.TitleContentEntity;

/**
 * A text of the minors' purchase flow; type is MINORITY_ENTER, MINORITY_IDENTIFY or
 * MINORITY_LIMIT.
 */
public class MinorityTextEntity extends TitleContentEntity {

    public String getType() {
        return type;
    }

    private String type;
}
