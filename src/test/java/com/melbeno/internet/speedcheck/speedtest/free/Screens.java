package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: walks the app from its launcher activity as a user does, and follows the screens it
 * opens.
 */
final class Screens {

    /** From the consent screen, ticked, through the start screen to the home screen. */
    static FirstActivity home() {
        UserConsentActivity consent = Robolectric.buildActivity(UserConsentActivity.class).setup().get();
        ((CheckBox) consent.findViewById(R.id.checkBox)).setChecked(true);
        consent.findViewById(R.id.button).performClick();
        StartActivity start = open(consent, StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return open(start, FirstActivity.class);
    }

    /** Clicks the view and opens the screen that it starts. */
    static <T extends Activity> T tap(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        return open(from, screen);
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view that shows this text, such as a button bound through android:onClick. */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Presses a button of the dialog shown last. */
    static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Runs the speed-test stand-in from stubs/ around a test class and points the app at it. */
    static ExternalResource speedTestServer() {
        return new ExternalResource() {
            Process server;

            @Override
            protected void before() throws Throwable {
                server = new ProcessBuilder("java", "stubs/server/speedtest/SpeedTestServer.java")
                        .redirectErrorStream(true).redirectOutput(new File("target/speedtest-server.log")).start();
                System.setProperty("speedtest.url", "http://localhost:8080/");
                for (int i = 0; i < 300; i++) {
                    try (Socket socket = new Socket("localhost", 8080)) {
                        return;
                    } catch (IOException e) {
                        Thread.sleep(100);
                    }
                }
                throw new IOException("the speed-test stand-in did not start");
            }

            @Override
            protected void after() {
                server.destroy();
                try {
                    server.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    /** Runs the main looper, its clock kept up with the real one, until done or the time is up. */
    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
