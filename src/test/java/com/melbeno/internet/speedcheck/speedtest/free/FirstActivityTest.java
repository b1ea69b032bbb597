/*
 * Checks the home screen: its toolbar, its settings menu item and the screen that each of its
 * buttons starts. It also checks that the more-apps button falls back to a web page when only a
 * browser can handle the link. Started activities are read back from the shadow activity rather
 * than actually launched.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.melbeno.internet.speedcheck.speedtest.free.DataUsageMwa.Usage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** Clicks the button and names the screen that it starts. */
    private static String opens(FirstActivity home, int button) {
        home.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reads the start
        // caused by the click just before it.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeHasItsToolbarMenuAndOpensEveryScreen() {
        FirstActivity home = Screens.home();
        assertNotNull(home.getSupportActionBar());
        // Runs queued main-thread work before the toolbar's menu is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(home.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings)));

        assertEquals(Loku_MainActivity.class.getName(), opens(home, R.id.btn_testSpeed));
        assertEquals(Results.class.getName(), opens(home, R.id.btn_Results));
        assertEquals(Usage.class.getName(), opens(home, R.id.btn_Usage));
        assertEquals(SettingActivity.class.getName(), opens(home, R.id.btn_Settings));
        assertEquals(AnalyseActivity.class.getName(), opens(home, R.id.btn_LinkSpeed));
    }

    @Test
    public void moreAppsOpensTheWebPageWhenNoStoreAppAnswers() {
        // With checkActivities on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException instead of being recorded, as on a device without a handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        ComponentName component = new ComponentName("browser", "browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        // The browser entry accepts only https VIEW intents in the default category, so the only
        // start that can succeed is the web link checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, browser);
        FirstActivity home = Screens.home();

        home.findViewById(R.id.btn_MoreApps).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"), intent.getData());
    }
}
