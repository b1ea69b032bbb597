/*
 * Runs whole speed tests against the server that the class rule provides, waiting in real time
 * until the test-again button reappears. It then checks the shown server, ping, rates, saved row
 * and menu screens. The static lastPosition and the system property speedtest.url outlive a single
 * test, so the tests reset them.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Loku_MainActivityTest {
    @ClassRule
    public static final ExternalResource server = Screens.speedTestServer();

    /**
     * The test-again button turning visible is taken as the end of a run, whether the run measured
     * or gave up.
     */
    static Loku_MainActivity runSpeedTest(int seconds) throws InterruptedException {
        Loku_MainActivity test = Screens.tap(Screens.home(), R.id.btn_testSpeed, Loku_MainActivity.class);
        Screens.waitFor(() -> test.findViewById(R.id.test_again).getVisibility() == View.VISIBLE, seconds);
        return test;
    }

    private static double number(Loku_MainActivity test, int viewId, String unit) {
        String text = Screens.text(test, viewId);
        assertTrue(text, text.endsWith(" " + unit));
        // Strips the space and the unit: for "12.5 Mbps" the length 9 minus 4 minus 1 leaves
        // "12.5".
        return Double.parseDouble(text.substring(0, text.length() - unit.length() - 1));
    }

    @Test
    public void speedTestMeasuresTheNearestServerAndSavesTheResult() throws Exception {
        // lastPosition is static, so a value left by an earlier test could make the later check
        // pass without this run moving the gauge.
        Loku_MainActivity.lastPosition = 0;
        Loku_MainActivity test = runSpeedTest(90);

        assertEquals("Seine Net (Paris)", Screens.text(test, R.id.serverName));
        assertTrue(number(test, R.id.pingTextView, "ms") > 0);
        double download = number(test, R.id.downloadTextView, "Mbps");
        double upload = number(test, R.id.uploadTextView, "Mbps");
        assertTrue(download > 0 && upload > 0);
        assertTrue(Loku_MainActivity.lastPosition > 0);

        List<HashMap<String, String>> results = new SQLiteHandler(test).GetResults();
        assertEquals(1, results.size());
        assertEquals("Seine Net (Paris)", results.get(0).get("Location"));
        // The saved download and upload must equal the shown texts exactly, with a delta of 0.
        assertEquals(download, Double.parseDouble(results.get(0).get("Download")), 0);
        assertEquals(upload, Double.parseDouble(results.get(0).get("Upload")), 0);

        Screens.click(test, "Results");
        assertEquals("1 RESULTS", Screens.text(Screens.open(test, Results.class), R.id.resultsCount));
        Screens.click(test, "Usage");
        assertEquals("com.melbeno.internet.speedcheck.speedtest.free.DataUsageMwa.Usage",
                shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        Screens.click(test, "Settings");
        Screens.open(test, SettingActivity.class);

        // The button hides as soon as a new run starts, and the second run adds a second saved
        // row.
        test.findViewById(R.id.test_again).performClick();
        assertEquals(View.GONE, test.findViewById(R.id.test_again).getVisibility());
        Screens.waitFor(() -> test.findViewById(R.id.test_again).getVisibility() == View.VISIBLE, 90);
        assertEquals(2, new SQLiteHandler(test).getResultsCount());
    }

    @Test
    public void theNearestServerIsPickedPastTheBlacklist() throws Exception {
        Loku_MainActivity test = runSpeedTest(90);
        // Clearing info and uploadAddr and blacklisting the first pick's sponsor makes the next
        // run choose a server again; the next nearest server is expected.
        test.info = null;
        test.uploadAddr = null;
        test.tempBlackList.add("Seine Net");
        test.findViewById(R.id.test_again).performClick();
        Screens.waitFor(() -> test.findViewById(R.id.test_again).getVisibility() == View.VISIBLE, 90);
        assertEquals("Thames Net (London)", Screens.text(test, R.id.serverName));
    }

    @Test
    public void withoutAServerListTheCountdownEndsInNoConnection() throws Exception {
        // GetSpeedTestHostsHandler reads this property when it runs, so the host lists are fetched
        // from an address that this test expects to fail, and the handler never sets finished.
        System.setProperty("speedtest.url", "http://localhost:9/");
        try {
            // The countdown is 1000 polls of 100 ms.
            Loku_MainActivity test = runSpeedTest(150);
            assertEquals("No Connection...", ShadowToast.getTextOfLatestToast());
            assertEquals("0 ms", Screens.text(test, R.id.pingTextView));

            ConnectivityManager cm = (ConnectivityManager) test.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).clearAllNetworks();
            test.findViewById(R.id.test_again).performClick();
            assertEquals("No internet connection ...! ", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, test.findViewById(R.id.test_again).getVisibility());
        } finally {
            // Put back in finally, since the property is JVM-wide and would otherwise send later
            // runs to the failing address.
            System.setProperty("speedtest.url", "http://localhost:8080/");
        }
    }

    @Test
    public void gaugePositionFollowsItsPieces() {
        Loku_MainActivity test = new Loku_MainActivity();
        // Pairs with the rates below: 0.5 gives 15, 1 gives 30, 5 gives 60, and so on up to 50,
        // which gives 180; 100 and 150 both give 240, so the position stops there.
        int[] expected = {15, 30, 60, 90, 120, 150, 165, 180, 240, 240};
        double[] rates = {0.5, 1, 5, 10, 20, 30, 40, 50, 100, 150};
        for (int i = 0; i < rates.length; i++) {
            assertEquals("rate " + rates[i], expected[i], test.getPositionByRate(rates[i]));
        }
        // A rate between the listed points, 99, must still map to a nonzero position.
        assertNotEquals(0, test.getPositionByRate(99));
    }
}
