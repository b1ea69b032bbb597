/*
 * Checks SQLiteHandler's usage table end to end on a Robolectric application context. Rows are
 * saved under a dd-MM-yyyy date and updated only where that date already has a row. They are read
 * back with the date split into Day, Month and Year, then removed one by one or all at once.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;

import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest {

    @Test
    public void usageRowsAreSavedUpdatedByDateSplitCountedAndDeleted() {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        db.saveUsage("10", "5", "15", "01-12-2026");
        db.saveUsage("20", "7", "27", "02-12-2026");
        db.updateUsage("11", "6", "17", "01-12-2026");
        // No row holds 03-12-2026, so this update is expected to add nothing, as the count of zero
        // below confirms.
        db.updateUsage("1", "1", "2", "03-12-2026");
        assertEquals(1, db.getRowCount("01-12-2026"));
        assertEquals(0, db.getRowCount("03-12-2026"));

        List<HashMap<String, String>> usage = db.GetData();
        assertEquals(2, usage.size());
        // The 02-12-2026 row is expected first, and the 01-12-2026 row, carrying the values from
        // its update, second.
        assertEquals("02", usage.get(0).get("Day"));
        assertEquals("12", usage.get(0).get("Month"));
        assertEquals("2026", usage.get(0).get("Year"));
        assertEquals("11", usage.get(1).get("Wifi"));
        assertEquals("6", usage.get(1).get("ThreeG"));
        assertEquals("17", usage.get(1).get("Total"));

        db.deleteSingleRow(Integer.parseInt(usage.get(0).get("ID")));
        assertEquals(0, db.getRowCount("02-12-2026"));
        assertEquals(1, db.GetData().size());
        db.deleteUsage();
        assertEquals(0, db.GetData().size());
    }
}
