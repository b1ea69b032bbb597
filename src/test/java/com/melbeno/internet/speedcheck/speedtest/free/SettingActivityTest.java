package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @ClassRule
    public static final ExternalResource server = Screens.speedTestServer();

    @Test
    public void savingSwitchedOffIsKeptAndLeavesTheNextTestUnsaved() throws Exception {
        FirstActivity home = Screens.home();
        Switch saveResults = Screens.tap(home, R.id.btn_Settings, SettingActivity.class).findViewById(R.id.saveResults);
        assertTrue(saveResults.isChecked());
        saveResults.performClick();

        saveResults = Screens.tap(home, R.id.btn_Settings, SettingActivity.class).findViewById(R.id.saveResults);
        assertFalse(saveResults.isChecked());
        Loku_MainActivity test = Loku_MainActivityTest.runSpeedTest(90);
        // With saving off, the finished speed test must leave the results table empty.
        assertEquals(0, new SQLiteHandler(test).getResultsCount());
    }
}
