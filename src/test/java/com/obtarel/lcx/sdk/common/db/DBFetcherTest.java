/*
 * Exercises DBFetcher's store. Objects are inserted, read and deleted by their class and an
 * integer key. The same key under two classes names two separate entries, and inserting an
 * existing key replaces that entry.
 */
package com.obtarel.lcx.sdk.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtarel.lcx.sdk.common.CommonApplication;
import com.obtarel.lcx.sdk.common.CommonCapabilitiesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class DBFetcherTest {

    /** Keyed by "id", like the local notifications. */
    static class Reminder {
        int id;
        int iconResId;
        String title;

        Reminder(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /** Keyed by "notificationId", like the stored push messages. */
    static class Push {
        int notificationId;
        String message;

        Push(int notificationId, String message) {
            this.notificationId = notificationId;
            this.message = message;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Installs a configuration before each test, as the SDK has one at start.
        CommonCapabilitiesTest.inject(RuntimeEnvironment.getApplication(), "{\"lcxServerDomain\":\"http://127.0.0.1:1\"}");
    }

    @Test
    public void storesQueriesAndDeletesEntitiesByClassAndId() {
        assertTrue(DBFetcher.queryAll(Reminder.class).isEmpty());
        assertTrue(DBFetcher.insert(new Reminder(7, "first")));
        // A negative key works, and text with a quote and a semicolon comes back character for
        // character.
        assertTrue(DBFetcher.insert(new Reminder(-3, "o'clock; DROP TABLE entity")));
        assertTrue(DBFetcher.insert(new Reminder(7, "replaced")));
        assertTrue(DBFetcher.insert(new Push(7, "push")));

        assertEquals("replaced", DBFetcher.query(Reminder.class, 7).title);
        assertNull(DBFetcher.query(Reminder.class, 8));
        List<Reminder> all = DBFetcher.queryAll(Reminder.class);
        assertEquals(2, all.size());
        // After the replace, the entry keyed -3 comes first in queryAll.
        assertEquals("o'clock; DROP TABLE entity", all.get(0).title);
        assertEquals("push", DBFetcher.query(Push.class, 7).message);

        assertTrue(DBFetcher.delete(Reminder.class, 7));
        // delete returns true only when an entry was removed, so the second call, which finds
        // none, returns false.
        assertFalse(DBFetcher.delete(Reminder.class, 7));
        assertNull(DBFetcher.query(Reminder.class, 7));
        assertEquals("push", DBFetcher.query(Push.class, 7).message);

        assertTrue(DBFetcher.deleteAll(Reminder.class));
        assertTrue(DBFetcher.queryAll(Reminder.class).isEmpty());
        // deleteAll clears one class only, so the Push entry stays.
        assertEquals(1, DBFetcher.queryAll(Push.class).size());
    }
}
