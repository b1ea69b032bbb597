package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Settings screen. Its one switch is "saveResults", which Loku_MainActivity reads before it saves a
 * finished test; each change is stored at once.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final SharedPreferences sharedPref = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        Switch saveResults = findViewById(R.id.saveResults);
        // true by default, as Loku_MainActivity reads it
        saveResults.setChecked(sharedPref.getBoolean("saveResults", true));
        saveResults.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean("saveResults", isChecked).apply();
            }
        });
    }
}
