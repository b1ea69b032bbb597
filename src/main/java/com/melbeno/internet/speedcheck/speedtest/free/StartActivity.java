/*
 * Splash screen that waits five seconds, then goes on to FirstActivity if the device is online, or
 * otherwise reveals a start button that repeats the same connectivity check. A Handler carries the
 * delayed task, and onDestroy clears it so the task cannot start an activity after this screen is
 * gone.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;

import com.melbeno.internet.speedcheck.speedtest.free.utils.NetworkUtil;

public class StartActivity extends AppCompatActivity {
    /**
     * Created along with the activity on the main thread, so posted tasks run on the main looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // After 5 s on the UI thread, an online device goes straight to FirstActivity. Otherwise
        // the start button fades in. Closing the screen first cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // this method will be running on UI thread
                if (new NetworkUtil().isOnline(getApplicationContext())) {
                    startActivity(new Intent(StartActivity.this, FirstActivity.class));
                    finish();
                }else {


                        // Fades the button from transparent to opaque over 4000 ms. With a repeat
                        // count of 0 it plays once, so the REVERSE mode has no effect.
                        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                        animation1.setDuration(4000);
                        animation1.setRepeatCount(0);
                        animation1.setRepeatMode(Animation.REVERSE);
                        Button startButton = findViewById(R.id.startButton);
                        startButton.setVisibility(View.VISIBLE);

                        startButton.setAnimation(animation1);
                }
            }
        }
                , 5000);


    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed start
        // task.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Moves on only while online and finishes this screen so Back does not return to it; offline,
     * it shows a toast and stays.
     */
    public void TestSpeed(View view) {
        if (new NetworkUtil().isOnline(getApplicationContext())) {
            startActivity(new Intent(StartActivity.this, FirstActivity.class));
            finish();
        }else {
            Toast.makeText(getApplicationContext(),"No internet connetion",Toast.LENGTH_SHORT).show();
        }
    }
}
