/*
 * Drives SqliteUtils through the single instance it hands out, then through the batch insert,
 * single insert, update, both delete forms and raw select, checking the value each one returns.
 * Rows go into the pedometer, follow and user tables. The helper reads the one integer an
 * aggregate query gives. The last count shows that neither the failed user insert nor the follow
 * deletes touched the three pedometer rows.
 */
package com.fenvofen.Utils;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The calls the DAOs make, on DbHelper's schema. The database is process-wide and outlives a test,
 * so rows are told apart by a user_id of this test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteUtilsTest {
    /**
     * Put into every row's user_id, so the sums, counts and deletes below only see rows this test
     * wrote.
     */
    private static final String USER = "sqlite-utils-test";

    /**
     * Reads column 0 of the first row and closes the cursor. A query with no rows would make
     * getInt throw, so it is only used on aggregates, which always return one row.
     */
    private static int first(Cursor c) {
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void daoCallsOnTheSchema() {
        SqliteUtils db = SqliteUtils.getInstance(RuntimeEnvironment.getApplication());
        assertSame(db, SqliteUtils.getInstance(RuntimeEnvironment.getApplication()));

        // insertList, as the sync DAOs call it: the caller clears and reuses its list afterwards.
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", USER);
            // Hours 00, 01 and 02 of one day fall inside the whole-day range queried below, and
            // steps 0, 100 and 200 sum to 300.
            cv.put("pedo_start_time", "2024-05-17 0" + i + ":00:00");
            cv.put("pedo_steps", 100 * i);
            rows.add(cv);
        }
        db.insertList("pedometer", rows);
        rows.clear();
        assertEquals(300, first(db.select("select sum(pedo_steps) from pedometer where user_id=? and pedo_start_time>=? and pedo_start_time<=?",
                new String[]{USER, "2024-05-17 00:00:00", "2024-05-17 23:59:59"})));

        // insert returns the row id; update and the two delete forms return affected rows.
        ContentValues cv = new ContentValues();
        cv.put("user_id", USER);
        cv.put("follow_type", 0);
        long id = db.insert("follow", cv);
        assertTrue(id > 0);
        // A second type-0 row with the same values, so after the update exactly one row of each
        // type remains.
        db.insert("follow", cv);
        ContentValues type = new ContentValues();
        type.put("follow_type", 1);
        assertEquals(1, db.update("follow", type, "follow_id=?", new String[]{String.valueOf(id)}));
        assertEquals(1, first(db.select("select count(*) from follow where user_id=? and follow_type=1", new String[]{USER})));
        // The int argument compares as a number: "follow_id > ?" with 0 matches every row.
        assertEquals(1, db.delete("follow", "follow_id > ? and follow_type=0 and user_id='" + USER + "'", 0));
        // Removes the row updated to type 1 by its id. The delete before it already took the
        // type-0 row, so the array form below finds nothing left.
        assertEquals(1, db.delete("follow", "follow_id=?", (int) id));
        assertEquals(0, db.delete("follow", "user_id=?", new String[]{USER}));

        // A row that breaks a constraint (user.user_id is not null) gives -1 and no exception.
        assertEquals(-1, db.insert("user", new ContentValues()));
        // Three rows, as inserted: only the follow rows were deleted.
        assertEquals(3, first(db.select("select count(*) from pedometer where user_id='" + USER + "'")));
    }
}
