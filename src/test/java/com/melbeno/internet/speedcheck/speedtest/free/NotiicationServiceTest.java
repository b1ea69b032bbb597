/*
 * Drives the traffic notification service under Robolectric. The shadow's traffic totals are
 * raised, the main looper's clock is moved on by a second so the service's periodic update runs,
 * and the notification with id 11 is inflated so its texts and icons can be read. Switching the
 * active network and broadcasting a connectivity change moves the rates to the other row and swaps
 * which icon is filled.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotiicationServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Running totals: each aSecondOf adds to them, so the service sees only the difference as one
     * second's traffic.
     */
    private int rx = 100000;
    private int tx = 50000;

    /** Counts traffic, lets a second pass and returns the notification's view. */
    private View aSecondOf(int received, int sent) {
        ShadowTrafficStats.setTotalRxBytes(rx += received);
        ShadowTrafficStats.setTotalTxBytes(tx += sent);
        // Advances the main looper's clock by one second and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        // apply inflates the RemoteViews into real views so that their texts and drawables can be
        // read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theActiveNetworksRowShowsTheLastSecondsRates() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        Intent start = new Intent(app, NotiicationService.class);
        NotiicationService service = Robolectric.buildService(NotiicationService.class, start).create().get();
        assertEquals("my_notification_channel", shadowOf(service).getLastForegroundNotification().getChannelId());

        View view = aSecondOf(2500, 800);
        // 800 bytes stay in B/s while 2500 bytes show as 2 KB/s; later, 999 stays in bytes and
        // 4000 shows as 4 KB/s.
        assertEquals("800 B/s", text(view, R.id.uploadSpeedWifi));
        assertEquals("2 KB/s", text(view, R.id.downloadSpeedWifi));

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Sent so that the service picks up the new active network before the next second.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        view = aSecondOf(999, 4000);
        assertEquals(R.drawable.wifi, icon(view, R.id.wifi));
        assertEquals(R.drawable.mobile_data_fill, icon(view, R.id.mobileData));
        assertEquals("4 KB/s", text(view, R.id.uploadSpeedMobile));
        assertEquals("999 B/s", text(view, R.id.downloadSpeedMobile));
        // The idle Wi-Fi row now reads 0, with the unit written as Kb/s.
        assertEquals("0 Kb/s", text(view, R.id.downloadSpeedWifi));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        view = aSecondOf(0, 0);
        // With Wi-Fi active again, its icon is filled and the mobile one is plain, the reverse of
        // the check above.
        assertEquals(R.drawable.wifi_fill, icon(view, R.id.wifi));
        assertEquals(R.drawable.mobile_data, icon(view, R.id.mobileData));
    }
}
