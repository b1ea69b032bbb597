/*
 * Drives the data-usage screen under both states of the usage-stats app op. Without access, a
 * dialog either sends the user to the usage-access settings or closes the screen. With access, the
 * screen reads daily totals through NetworkStatsManager, whose queries the nested shadow answers
 * with fixed figures. It then lists them with Wi-Fi and mobile sums and network icons.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melbeno.internet.speedcheck.speedtest.free.DataUsageMwa.Usage;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageTest.ShadowNetworkStatsManager.class)
public class UsageTest {

    /** Every day: 2 KB over Wi-Fi, 512 B over mobile data. */
    @Implements(NetworkStatsManager.class)
    public static class ShadowNetworkStatsManager {
        /**
         * Bucket has no setters, so its private byte counts are set by reflection. For any time
         * range this gives Wi-Fi 1024 + 1024 = 2048 B and mobile 512 + 0 = 512 B.
         */
        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            ReflectionHelpers.setField(bucket, "mRxBytes", networkType == ConnectivityManager.TYPE_WIFI ? 1024L : 512L);
            ReflectionHelpers.setField(bucket, "mTxBytes", networkType == ConnectivityManager.TYPE_WIFI ? 1024L : 0L);
            return bucket;
        }
    }

    /**
     * Sets the usage-stats app op for this app's uid and package, which decides which path the
     * screen takes.
     */
    private static void setUsageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Each call enters from a newly built consent screen, so the usage screen is built anew too.
     */
    private static Usage openUsage() {
        return Screens.tap(Screens.home(), R.id.btn_Usage, Usage.class);
    }

    @Test
    public void withoutUsageAccessTheDialogOpensItsSettingsOrClosesTheScreen() {
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        Usage usage = openUsage();
        Screens.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(usage).getNextStartedActivity().getAction());

        usage = openUsage();
        Screens.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(usage.isFinishing());
    }

    @Test
    public void withUsageAccessItListsDailyUsageWithTotalsAndNetworkIcons() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // A netstats binder whose every method returns null lets the platform build
        // NetworkStatsManager; the byte figures come from the shadow, not from this binder.
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, (INetworkStatsService) Proxy.newProxyInstance(
                INetworkStatsService.class.getClassLoader(), new Class<?>[]{INetworkStatsService.class}, (proxy, method, args) -> null));

        Usage usage = openUsage();
        // The progress bar going away marks the end of loading; up to 30 seconds of looper and
        // real time are allowed.
        Screens.waitFor(() -> usage.findViewById(R.id.progressBar).getVisibility() == View.GONE, 30);
        // 31 days of 2048 B make 63488 B, shown as 62.0KB; likewise 31 × 512 B = 15872 B gives the
        // 15.5KB below.
        assertEquals("62.0KB", Screens.text(usage, R.id.totalDataWifi));
        assertEquals("15.5KB", Screens.text(usage, R.id.tvTotalDataUsageMobile));
        ListView list = usage.findViewById(R.id.dataUsageList);
        // One entry per day, matching the 31 days summed above.
        assertEquals(31, list.getAdapter().getCount());
        Map<?, ?> today = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("2.0KB", today.get("Wifi"));
        assertEquals("512.0B", today.get("ThreeG"));

        // Robolectric's active network is mobile data.
        assertEquals(R.drawable.wifi, shadowOf(((ImageView) usage.findViewById(R.id.wifiImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.mobile_data_fill, shadowOf(((ImageView) usage.findViewById(R.id.mobileImageView)).getDrawable()).getCreatedFromResId());
    }
}
