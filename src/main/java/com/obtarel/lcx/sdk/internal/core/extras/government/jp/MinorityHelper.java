/*
 * Keeps the minority text entities from the latest list in static fields, and picks out the input,
 * confirm and limit entries by their type string so the dialogs can read them. The state is shared
 * by every caller in the process. Each getter returns null until setMinorityEntityList has stored
 * a matching entity.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.jp;

import android.text.TextUtils;

import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;

import java.util.List;

public class MinorityHelper {
    private static final String MINORITY_TYPE_INPUT = "MINORITY_ENTER";
    private static final String MINORITY_TYPE_CONFIRM = "MINORITY_IDENTIFY";
    private static final String MINORITY_TYPE_LIMIT = "MINORITY_LIMIT";

    public static void setMinorityEntityList(List<MinorityTextEntity> list) {
        // A null list leaves every earlier value in place.
        if (list == null) return;

        MinorityHelper.minorityEntityList = list;

        // A later entry with the same type overwrites an earlier one. A type absent from the new
        // list keeps the entity stored by a previous call.
        for (MinorityTextEntity entity : list) {
            if (entity == null) continue;

            final String type = entity.getType();
            if (TextUtils.isEmpty(type)) continue;

            // Types other than the three constants are skipped.
            switch (type) {
                case MINORITY_TYPE_INPUT: minorityInputEntity = entity; break;
                case MINORITY_TYPE_LIMIT: minorityLimitEntity = entity; break;
                case MINORITY_TYPE_CONFIRM: minorityConfirmEntity = entity; break;
            }
        }
    }

    /**
     * Holds the list passed in by reference, including entries that were skipped.
     */
    private static List<MinorityTextEntity> minorityEntityList;
    private static MinorityTextEntity minorityInputEntity;
    private static MinorityTextEntity minorityConfirmEntity;
    private static MinorityTextEntity minorityLimitEntity;

    public static List<MinorityTextEntity> getMinorityEntityList() {
        return minorityEntityList;
    }

    public static MinorityTextEntity getMinorityConfirmEntity() {
        return minorityConfirmEntity;
    }

    public static MinorityTextEntity getMinorityInputEntity() {
        return minorityInputEntity;
    }

    public static MinorityTextEntity getMinorityLimitEntity() {
        return minorityLimitEntity;
    }
}
