/*
 * Resolves the activity that the package manager lists as the launch target and builds it through
 * Robolectric's full setup. It prints the activity's simple name and then every visible text in
 * the window's view tree, parents before their children.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, under Robolectric, with the speed-test stand-in running,
 * and prints the texts of the screen it shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * JUnit starts this rule once before the test and stops it afterwards.
     */
    @ClassRule
    public static final ExternalResource server = Screens.speedTestServer();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails with ClassCastException if the launch target is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also requires every ancestor to be visible, so texts inside hidden groups are
        // skipped, while the walk still descends into those groups.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
