/*
 * Consent screen shown before StartActivity. It reads a "firstTimeInside" flag from private
 * preferences and forwards straight to StartActivity once that flag is false. Otherwise the user
 * must tick the policy checkbox and press the button, which starts NotiicationService, stores the
 * flag as false and moves on. The policy link and the policy text both open the same policy page
 * through an ACTION_VIEW intent.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class UserConsentActivity extends Activity {
    CheckBox checkBox;
    /**
     * Holds the "SpeakCallerName" preferences file; the button handler later writes the flag
     * through it.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore preferences
        sharedPref = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // Defaults to true, so an install with no stored flag counts as a first start.
        boolean firstStart = sharedPref.getBoolean("firstTimeInside", true);

        // consent already given: skip to the start screen
        if (!firstStart) {

            //Intent to another activity
            startActivity(new Intent(UserConsentActivity.this, StartActivity.class));

            //To remove from stack
            UserConsentActivity.this.finish();
        }


        setContentView(R.layout.activity_user_consent);
        final Button button = findViewById(R.id.button);
        checkBox = findViewById(R.id.checkBox);

        // Only restyles the button, filled when checked and outlined when not. The button stays
        // clickable either way, and its own handler checks the box before going on.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    button.setBackground(getResources().getDrawable(R.drawable.custom_backgound_button_filled));
                    button.setTextColor(getResources().getColor(R.color.colorWhite));
                } else {
                    button.setBackground(getResources().getDrawable(R.drawable.custom_backgound_button_simple));
                    button.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });


        final RelativeLayout link = findViewById(R.id.link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "http://privacy.example/apps/privacy_policy.html";
                // ACTION_VIEW with an http URI is handed to an app on the device that can open web
                // pages.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView policyText = findViewById( R.id.text2);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://privacy.example/apps/privacy_policy.html";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unchecked, only a toast shows; the flag stays true, so this screen
                // appears again on the next launch.
                if (!checkBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Privacy policy should be checked !", Toast.LENGTH_SHORT).show();
                } else {
                    // start notification service
                    startService(new Intent(getApplicationContext(), NotiicationService.class));
                    // store status in sharedPref
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    prefEditor.putBoolean("firstTimeInside", false);
                    // apply() writes to disk in the background without blocking the UI thread;
                    // later reads in this process see the new value at once.
                    prefEditor.apply();

                    //Intent to another activity
                    startActivity(new Intent(UserConsentActivity.this, StartActivity.class));

                    //To remove from stack
                    UserConsentActivity.this.finish();
                }
            }
        });
    }
}
