package com.obtarel.lcx.sdk.common.cloud;

import com.obtarel.lcx.sdk.common.utils.JsonUtil;

/**
 * A message to the cloud-gaming client: which value is asked for ("AndroidId", "OAId").
 */
public class CloudMessage {
    private String type;
    private boolean fromCloud;

    public void setType(String type) {
        this.type = type;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    public String toJson() {
        return JsonUtil.toJSONString(this);
    }
}
