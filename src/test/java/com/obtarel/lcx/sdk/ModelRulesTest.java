/*
 * Checks two model rules with plain JUnit. InGameUserInfo classifies an event by its name and by
 * whether it carries role info, and it hands back its payload as JSON text. Each LCXDayType holds
 * a day number that works as a java.util.Calendar DAY_OF_WEEK value, and the US long name for that
 * day matches the constant's name.
 */
package com.obtarel.lcx.sdk;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModelRulesTest {

    private static InGameUserInfo.RoleInfo role() {
        return new InGameUserInfo.RoleInfo("12345", "name", 1, 1700000000L, "1", "zone 1", "party", 1, 0);
    }

    @Test
    public void roleEventsAreThoseWithRoleInfo() throws Exception {
        // A null payload is accepted here; the create-role check below shows that such a payload
        // comes back as text that parses to an empty JSON object.
        InGameUserInfo startPlay = new InGameUserInfo("StartPlay", role(), null);
        assertTrue(startPlay.isRoleInfoEvent());
        assertTrue(startPlay.isStartPlayEvent());
        assertFalse(startPlay.isCreateRoleEvent());

        InGameUserInfo createRole = new InGameUserInfo("CreateRole", role(), null);
        assertTrue(createRole.isCreateRoleEvent());
        assertFalse(createRole.isStartPlayEvent());
        // The create-role event goes to the ad trackers with its payload parsed as JSON.
        assertEquals(0, new JSONObject(createRole.getPayload()).length());

        // This event has no role info, so it is neither a role event nor a start-play event, and
        // its payload text is returned as given.
        InGameUserInfo adEvent = new InGameUserInfo("complete_tutorial", null, "{\"step\":3}");
        assertFalse(adEvent.isRoleInfoEvent());
        assertFalse(adEvent.isStartPlayEvent());
        assertEquals(3, new JSONObject(adEvent.getPayload()).getInt("step"));
    }

    @Test
    public void dayTypeDaysAreCalendarDaysOfWeek() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        for (LCXDayType type : LCXDayType.values()) {
            // Setting DAY_OF_WEEK to getDay() lands on the matching name only if getDay uses
            // Calendar's numbering, where Sunday is 1 and Saturday is 7.
            calendar.set(Calendar.DAY_OF_WEEK, type.getDay());
            assertEquals(type.name(), calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
                    .toUpperCase(Locale.US));
            // 0 stands for a daily trigger in stored notifications.
            assertTrue(type.getDay() >= 1 && type.getDay() <= 7);
        }
    }
}
