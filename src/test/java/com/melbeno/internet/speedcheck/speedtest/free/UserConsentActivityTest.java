/*
 * Checks the consent screen. The button refuses until the privacy box is ticked, and its look
 * follows the box. Consenting starts the notification service, records that consent is done and
 * opens the start screen, so a later launch goes straight on. Both privacy links open the same
 * page.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserConsentActivityTest {

    @Test
    public void consentIsAskedOnceAndOpensTheStartScreen() {
        UserConsentActivity consent = Robolectric.buildActivity(UserConsentActivity.class).setup().get();
        Button button = consent.findViewById(R.id.button);
        CheckBox checkBox = consent.findViewById(R.id.checkBox);

        // Unticked, a click only shows the toast and starts nothing.
        button.performClick();
        assertEquals("Privacy policy should be checked !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(consent).getNextStartedActivity());

        checkBox.setChecked(true);
        // Ticking fills the button and turns its text white; unticking restores the plain
        // background with primary-coloured text.
        assertEquals(R.drawable.custom_backgound_button_filled, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        checkBox.setChecked(false);
        assertEquals(R.drawable.custom_backgound_button_simple, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(consent.getColor(R.color.colorPrimary), button.getCurrentTextColor());

        checkBox.setChecked(true);
        button.performClick();
        assertEquals(NotiicationService.class.getName(), shadowOf(consent).getNextStartedService().getComponent().getClassName());
        // Consent clears firstTimeInside in the SpeakCallerName preferences, which reads as true
        // while the key is absent.
        assertFalse(consent.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).getBoolean("firstTimeInside", true));
        Screens.open(consent, StartActivity.class);
        assertTrue(consent.isFinishing());

        // A second launch in the same test shares those preferences and is expected to finish at
        // once and start StartActivity without asking again.
        UserConsentActivity later = Robolectric.buildActivity(UserConsentActivity.class).setup().get();
        assertTrue(later.isFinishing());
        Screens.open(later, StartActivity.class);
    }

    @Test
    public void bothLinksOpenThePrivacyPolicy() {
        UserConsentActivity consent = Robolectric.buildActivity(UserConsentActivity.class).setup().get();
        // Each link must fire an ACTION_VIEW intent for the same policy address.
        for (int link : new int[]{R.id.link, R.id.text2}) {
            consent.findViewById(link).performClick();
            Intent intent = shadowOf(consent).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://privacy.example/apps/privacy_policy.html", intent.getDataString());
        }
    }
}
