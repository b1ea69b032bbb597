/*
 * Checks the start screen's two paths. With a network it moves on to the home screen after its
 * five-second wait; with none it shows a start button that only raises a toast.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void onlineOpensHomeAfterFiveSeconds() {
        // Screens.home() asserts each step on its way, so it passing is the whole check.
        Screens.home();
    }

    @Test
    public void offlineShowsTheStartButtonWhichToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the activity sees no connection.
        shadowOf(cm).clearAllNetworks();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling past the same five seconds shows that no screen opens, even after the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View button = start.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());

        button.performClick();
        assertEquals("No internet connetion", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
