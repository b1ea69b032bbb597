/*
 * Works on three saved results, which get ids 1, 2 and 3 in the order they were saved, as the
 * expected orders show. One test sorts the list by each column header and then deletes everything.
 * The other opens a result's details, deletes that result and returns to a rebuilt list.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private FirstActivity home;

    @Before
    public void saveThreeResults() {
        home = Screens.home();
        SQLiteHandler db = new SQLiteHandler(home);
        db.saveResults("wifi", "9.8", "3.5", "30", "Seine Net (Paris)", "2026/12/01 09:15 PM");
        db.saveResults("wifi", "20", "1.2", "8", "Thames Net (London)", "2026/12/02 08:00 AM");
        db.saveResults("mobile", "10.5", "7.4", "12", "Spree Net (Berlin)", "2026/12/01 10:30 AM");
    }

    /** The ids of the listed results, in their order. */
    private static String ids(Results results) {
        // The adapter items are maps keyed by column name; their ID values are joined, so "321"
        // means ids 3, 2 and 1.
        ListAdapter adapter = ((ListView) results.findViewById(R.id.listViewResults)).getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(((Map<?, ?>) adapter.getItem(i)).get("ID"));
        }
        return ids.toString();
    }

    private static void sortBy(Results results, int header, int underline, String order) {
        results.findViewById(header).performClick();
        assertEquals(order, ids(results));
        for (int line : new int[]{R.id.lineViewType, R.id.lineViewTime, R.id.lineViewDownload, R.id.lineViewUpload, R.id.lineViewPing}) {
            // Only the tapped column's underline is visible; the other four are invisible, not
            // gone.
            assertEquals(line == underline ? View.VISIBLE : View.INVISIBLE, results.findViewById(line).getVisibility());
        }
    }

    @Test
    public void resultsAreListedNewestFirstSortedByEachColumnAndAllDeleted() {
        Results results = Screens.tap(home, R.id.btn_Results, Results.class);
        assertEquals("3 RESULTS", Screens.text(results, R.id.resultsCount));
        // Newest first by id, with the type column underlined by default.
        assertEquals("321", ids(results));
        assertEquals(View.VISIBLE, results.findViewById(R.id.lineViewType).getVisibility());

        // Numeric and ascending: 9.8, 10.5 and 20 give 1, 3, 2, whereas text order would give 3,
        // 2, 1.
        sortBy(results, R.id.download_speed, R.id.lineViewDownload, "132");
        // "mobile" sorts before the two "wifi" rows, which keep their id order.
        sortBy(results, R.id.network_type, R.id.lineViewType, "312");
        sortBy(results, R.id.upload_speed, R.id.lineViewUpload, "213");
        // Ping values 8, 12 and 30 give 2, 3, 1; as text, "12" and "30" would come before "8".
        sortBy(results, R.id.ping_speed, R.id.lineViewPing, "231");
        // Sorted by clock time: result 3's morning time comes before result 1's evening time on
        // the same day, though the evening text starts with "09".
        sortBy(results, R.id.time, R.id.lineViewTime, "312");

        Screens.click(results, "Delete all");
        Screens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ids(results));
        assertEquals(0, new SQLiteHandler(results).getResultsCount());
    }

    @Test
    public void aTappedResultShowsItsDetailsAndIsDeleted() {
        Results results = Screens.tap(home, R.id.btn_Results, Results.class);
        ListView list = results.findViewById(R.id.listViewResults);
        shadowOf(list).populateItems();
        // Position 1 in the newest-first list is id 2, the second saved result.
        shadowOf(list).performItemClick(1);
        ResultDetails details = Screens.open(results, ResultDetails.class);
        assertEquals("wifi", Screens.text(details, R.id.networkType));
        assertEquals("2026/12/02 08:00 AM", Screens.text(details, R.id.date));
        assertEquals("20 Mbps", Screens.text(details, R.id.download));
        assertEquals("1.2 Mbps", Screens.text(details, R.id.upload));
        assertEquals("8 ms", Screens.text(details, R.id.ping));
        assertEquals("Thames Net (London)", Screens.text(details, R.id.server));

        Screens.click(details, "Delete");
        // Only the CLEAR_TOP bit is compared; other flags on the intent are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(details).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Results after = Screens.open(details, Results.class);
        assertEquals("2 RESULTS", Screens.text(after, R.id.resultsCount));
        assertEquals("31", ids(after));
    }
}
