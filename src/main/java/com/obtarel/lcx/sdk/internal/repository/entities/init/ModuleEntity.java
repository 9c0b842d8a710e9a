package com.obtarel.lcx.sdk.internal.repository.entities.init;

import java.util.Map;

/**
 * One plug-in of a module (ad, auth, payment, share): its type and the params it is set up with.
 */
public class ModuleEntity {

    public Map<String, Object> getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    private String type;
    /**
     * A JSON object on the wire.
     */
    private Map<String, Object> params;
}
