/*
 * Foreground service that keeps an ongoing notification with a custom layout showing bytes sent
 * and received per second and which network is active. showNotification builds the notification
 * and starts a main-looper Handler loop; every second that loop diffs the TrafficStats totals
 * against the previous sample and writes the result into the RemoteViews. A connectivity receiver
 * swaps the wifi and mobile icons and updates isWifi, which decides which text fields the rates go
 * to. Both paths repost the same Notification under id 11, and onDestroy cancels it, clears the
 * handler and unregisters the receiver.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melbeno.internet.speedcheck.speedtest.free.utils.NetworkUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotiicationService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
    RemoteViews contentView;
    Notification notification;
    NotificationCompat.Builder builder;
    Handler handler;
    /**
     * TrafficStats totals at the previous sample; each tick subtracts them to get the bytes moved
     * since then, then reloads them.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;
    private long rxBytes;
    private long txBytes;
    /**
     * Chooses whether updateNotification writes the wifi or the mobile text fields; set in
     * onCreate and on every connectivity broadcast.
     */
    private AtomicBoolean isWifi = new AtomicBoolean(false);
    String unitUpload = "Kb/s";
    String unitDownload = "Kb/s";
    NotificationManager manager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {


        // Must run before registering the receiver, because onReceive uses contentView,
        // notification and manager, which are created here.
        showNotification();

        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Same id 11 as every notify call, so all updates replace this one foreground
        // notification.
        startForeground(11, notification);
        NetworkUtil networkUtil = new NetworkUtil();
        isWifi.set(networkUtil.isConnectedOnWifi(getApplicationContext(), false));

        super.onCreate();
    }


    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager managerNetwork = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = managerNetwork.getActiveNetworkInfo();
            // isWifi also requires the network to be available and connected or connecting, while
            // the icon branches below check only the network type.
            isWifi.set(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting());
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi connected
                contentView.setImageViewResource(R.id.wifi, R.drawable.wifi_fill);
                contentView.setImageViewResource(R.id.mobileData, R.drawable.mobile_data);


            } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                contentView.setImageViewResource(R.id.wifi, R.drawable.wifi);
                contentView.setImageViewResource(R.id.mobileData, R.drawable.mobile_data_fill);
                contentView.setTextViewText(R.id.uploadSpeedWifi, "0 Kb/s");
                contentView.setTextViewText(R.id.downloadSpeedWifi, "0 Kb/s");


                // Mobileconnected


            } else {


                contentView.setImageViewResource(R.id.wifi, R.drawable.wifi);

                contentView.setImageViewResource(R.id.mobileData, R.drawable.mobile_data);
                contentView.setTextViewText(R.id.uploadSpeedWifi, "0 Kb/s");

                contentView.setTextViewText(R.id.downloadSpeedWifi, "0 kb/s");

                // not connected

            }
            manager.notify(11, notification);
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        manager.cancel(11);
        // Dropping the pending tick stops the once-per-second loop, which otherwise reschedules
        // itself forever.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(null);
        handler = null;
        unregisterReceiver(networkStateReceiver);
        stopForeground(true);
        stopSelf();


        super.onDestroy();

    }

    /**
     * Called once per second, so the counts read as bytes per second. Values under 1000 show as
     * raw bytes; otherwise integer division gives KB, e.g. 999 → "999 B/s" and 2500 → "2 KB/s".
     */
    private void updateNotification(Long upload, Long download) {
        if (contentView != null) {
            if (upload < 1000) {
                unitUpload = " B/s";
            } else {
                upload /= 1000;
                unitUpload = " KB/s";
            }
            if (download < 1000) {
                unitDownload = " B/s";
            } else {
                download /= 1000;
                unitDownload = " KB/s";
            }
            if (isWifi.get()) {
                contentView.setTextViewText(R.id.uploadSpeedWifi, upload + unitUpload);
                contentView.setTextViewText(R.id.downloadSpeedWifi, download + unitDownload);
            } else {
                contentView.setTextViewText(R.id.uploadSpeedMobile, upload + unitUpload);
                contentView.setTextViewText(R.id.downloadSpeedMobile, download + unitDownload);

            }


            manager.notify(11, notification);

        }

    }


    private void showNotification() {

        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // notification channels are needed from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My_Notifications", importance);
            notificationChannel.setDescription("internet speed test channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            manager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle("Notification");
        contentView = new RemoteViews(getPackageName(), R.layout.notification_layout_main);
        builder.setCustomContentView(contentView);
        notification = builder.build();

        manager.notify(11, notification);

        //to get value first time.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();

        // TrafficStats returns -1 when byte counting is unsupported on the device; the service
        // then asks to stop itself.
        if (mStartRX == -1 || mStartTX == -1) {
            Log.i(TAG, "onCreate: not supported");
            stopSelf();
        }

        // refresh the traffic figures once a second
        handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {

                //received bytes (download)
                rxBytes = TrafficStats.getTotalRxBytes() - mStartRX;
                //sent bytes (upload)
                txBytes = TrafficStats.getTotalTxBytes() - mStartTX;
                Log.i(TAG, "run: updated");
                updateNotification(txBytes, rxBytes);

                mStartRX = TrafficStats.getTotalRxBytes();
                mStartTX = TrafficStats.getTotalTxBytes();
                handler.removeCallbacks(null);
                // Reschedules itself one second later, so updates continue until onDestroy removes
                // the callbacks.
                handler.postDelayed(this, 1000);
            }

        }, 1000);


    }

}
