/*
 * Shows how much wifi and mobile data the device used on each recent day, read from
 * NetworkStatsManager, with overall totals and a list of per-day rows. onCreate sets the network
 * icons and, on Android M and later, either starts BackWorkerAsync when usage access is granted or
 * shows a dialog that sends the user to the usage access settings; onResume starts the load once
 * the user comes back with access granted. The background task calls getNetworkUsageForDate once
 * per one-day window, and each call adds one row map to usageArray and adds its bytes to totalWifi
 * and totalMobile. onPostExecute then writes the totals and binds Datadapter, which draws each row
 * map.
 */
package com.melbeno.internet.speedcheck.speedtest.free.DataUsageMwa;

import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melbeno.internet.speedcheck.speedtest.free.R;
import com.melbeno.internet.speedcheck.speedtest.free.utils.SQLiteHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Usage extends AppCompatActivity {
    long mStartRX;
    long mStartTX;
    TextView totalDataWifi, tvTotalDataUsageMobile, tvSupported;
    /**
     * Holds one HashMap per queried day with the keys "Wifi", "ThreeG", "Day", "Month" and "Year",
     * newest day first; it is filled on the background thread and read on the UI thread only after
     * the task ends.
     */
    ArrayList usageArray;
    ListView listView;
    Datadapter datadapter;
    private ImageView mobileImageView, wifiImageView;
    Handler handler;
    /**
     * Running byte sums over every window the task has queried; only getNetworkUsageForDate adds
     * to them, and they are shown once the task finishes.
     */
    long totalWifi, totalMobile;
    long rxBytes;
    private long dataUsageTotalLast = 0;
    long txBytes;
    String dataUnit = "MB";
    boolean isWifi = true;
    /**
     * Set to true when a load task is started, so onResume does not start a second one; it stays
     * false while the user is sent to grant usage access.
     */
    boolean called = false;

    SQLiteHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);

         // The SQLite helper is created here, but nothing else in this class reads or writes it.
         db = new SQLiteHandler(getBaseContext());

        tvTotalDataUsageMobile = findViewById(R.id.tvTotalDataUsageMobile);
        totalDataWifi = findViewById(R.id.totalDataWifi);
        mobileImageView = findViewById(R.id.mobileImageView);
        wifiImageView = findViewById(R.id.wifiImageView);


        AdView mAdView = findViewById(R.id.adViewMain3);




          AdRequest adRequest = new AdRequest.Builder()
                  .build();

          mAdView.loadAd(adRequest);


        /**
         * check is wifi on or on mobile data. check by connctivity manager.
         */
        checkIsWifi();


        listView = findViewById(R.id.dataUsageList);

        usageArray = new ArrayList();


        // Below Android M nothing is loaded, because NetworkStatsManager queries need API 23, so
        // the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (havePermission()) {
                called = true;
                new BackWorkerAsync().execute();
            } else {
                called = false;
                requestPermission();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the load after the user returns from the usage access settings. It only runs if
        // permission is now granted, nothing is loaded yet and no task was started before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && usageArray.isEmpty() && havePermission() && !called) {
            called = true;
            new BackWorkerAsync().execute();
        }

    }

    /**
     * Picks the unit from powers of 1024 and keeps one decimal, or two for GB: 1536 gives "1.5KB"
     * and 3221225472 gives "3.00GB". String.format uses the default locale, so the decimal mark
     * may be a comma.
     */
    private String getHumanReadableSizeSecond(long bytes) {

        Log.i("getHumanSeond", "getHumanSeond: " + bytes);
        String value;

        if (bytes < 1024) {
            value = String.format("%.1f", (double) bytes);
            return value + "B";
        }

        if (bytes < Math.pow(1024, 2)) {
            value = String.format("%.1f", (double) bytes / 1024);
            return value + "KB";
        }

        if (bytes < Math.pow(1024, 3)) {
            value = String.format("%.1f",(double)  bytes / Math.pow(1024, 2));
            return value + "MB";
        }


        value = String.format("%.2f",(double)  bytes / Math.pow(1024, 3));
        return value + "GB";

    }


    /**
     * Other network types and no active network fall into the last branch, which leaves isWifi at
     * its previous value.
     */
    private void checkIsWifi() {

        ConnectivityManager managerNetwork = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = managerNetwork.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
            //if wifi is on
            wifiImageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi_fill));
            mobileImageView.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data));

        } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            //if mobile data is on
            isWifi = false;
            wifiImageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi));
            mobileImageView.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data_fill));

        } else {
            //if nothing is on

            wifiImageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi));
            mobileImageView.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data));
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("ResourceType")
    private boolean havePermission() {
        // Reads the usage-stats app op for this app's own uid; any mode other than MODE_ALLOWED
        // counts as not granted.
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        if (mode != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("ResourceType")
    private void requestPermission() {


        // Enabling it opens the usage access settings, and onResume starts the load when the user
        // returns with access granted. Declining closes the activity. Cancelling with the back key
        // only dismisses the dialog and leaves the list empty.
        new AlertDialog.Builder(this)
                .setTitle("permission needed")
                .setMessage("Please enable the usage access permission in settings ! it is necessary to display the required result")
                .setPositiveButton("Enable it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finish();
                    }
                })
                .show();

    }


    /**
     * Collects mobile data and wifi usage day by day for the last 30 days
     * and shows it in the list.
     */
    private class BackWorkerAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner shows while the queries
            // run.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // get usage of last 30 days:
            int size = 30;

            // get today
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // The first window ends now, so each window is a rolling 24 hours and not a calendar
            // day: at 10:00 the first window runs from 10:00 the day before to 10:00 today.
            long windowEnd = today.getTimeInMillis();

            // i runs from 0 to size, so 31 windows are queried, newest first. Each window covers
            // [windowEnd - 1 day, windowEnd), and then windowEnd steps back one day.
            for (int i = 0; i <= size; i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getNetworkUsageForDate(windowEnd - TimeUnit.DAYS.toMillis(1), windowEnd);
                windowEnd -= TimeUnit.DAYS.toMillis(1);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // When no row was added (every query failed, or the device is below M), the totals and
            // the list stay as they were, but the spinner is still hidden.
            if (usageArray != null && !usageArray.isEmpty()) {

                totalDataWifi.setText(getHumanReadableSizeSecond(totalWifi));
                tvTotalDataUsageMobile.setText(getHumanReadableSizeSecond(totalMobile));

                datadapter = new Datadapter(Usage.this, usageArray);
                listView.setAdapter(datadapter);
            }

            findViewById(R.id.progressBar).setVisibility(View.GONE);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getNetworkUsageForDate(long startDate, long endDate) {
        // A null subscriber id with querySummaryForDevice gives device-wide traffic for the
        // window, with received and sent bytes in one bucket.
        NetworkStatsManager nsm = getSystemService(NetworkStatsManager.class);
        try {
            NetworkStats.Bucket wifiBucket, mobileBucket;
            HashMap item = new HashMap<>();
            // Both buckets are queried before any total is changed, so a RemoteException from
            // either one skips the whole day: no row is added and the totals stay as they were.
            mobileBucket = nsm.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, null, startDate, endDate);
            wifiBucket = nsm.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, null, startDate, endDate);

            totalWifi = wifiBucket.getRxBytes() + wifiBucket.getTxBytes() + totalWifi;
            totalMobile = mobileBucket.getRxBytes() + mobileBucket.getTxBytes() + totalMobile;

            Log.i("getNetworkUsageFroDate", "getNetworkUsageFroDate: " + totalMobile);
            item.put("Wifi", getHumanReadableSizeSecond(wifiBucket.getRxBytes() + wifiBucket.getTxBytes()));
            item.put("ThreeG", getHumanReadableSizeSecond(mobileBucket.getRxBytes() + mobileBucket.getTxBytes()));


            // Formats in the default time zone and locale, so month abbreviations depend on the
            // device language.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy");

            // Stepping one second back from the exclusive window end labels the row with the last
            // date inside the window: a window ending at 00:00 on 5 Mar is labelled 4 Mar.
            // Splitting on "/" gives day, month and year in that order.
            String dateParts[] = formatter.format(new Date(endDate - 1000)).split("/");
            item.put("Day", dateParts[0]);
            item.put("Month", dateParts[1]);
            item.put("Year", dateParts[2]);


            // Rows are added in loop order, so index 0 is the most recent window.
            usageArray.add(item);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        private TextView wifi, year, data, day, month;
        private ImageView mobileImageView, wifiImageView;
        private LinearLayout sideline;


    }

    /**
     * Adapter over usageArray's row maps; getItem returns the map at the position, and every row
     * reports id 0.
     */
    private class Datadapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        Context mContext;
        ArrayList arrayList;
        Calendar calander;

        public Datadapter(Context mContext, ArrayList arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
            calander = Calendar.getInstance();
            layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) throws IllegalArgumentException {

            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            final HashMap item = (HashMap) arrayList.get(i);

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (view == null) {


                holder = new ViewHolder();

                view = layoutInflater.inflate(R.layout.usage_adapter, viewGroup, false);
                holder.year = view.findViewById(R.id.year);
                holder.wifi = view.findViewById(R.id.wifi);
                holder.data = view.findViewById(R.id.data);
                holder.day = view.findViewById(R.id.day);
                holder.month = view.findViewById(R.id.month);
                holder.mobileImageView = view.findViewById(R.id.mobileImageView);
                holder.wifiImageView = view.findViewById(R.id.wifiImageView);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // These keys must match the ones put in getNetworkUsageForDate; a missing key would
            // make toString throw a NullPointerException.
            holder.wifi.setText(item.get("Wifi").toString());
            holder.data.setText(item.get("ThreeG").toString());
            holder.day.setText(item.get("Day").toString());
            holder.month.setText(item.get("Month").toString());
            holder.year.setText(item.get("Year").toString());


            // The icon fills when the formatted string is longer than four characters. "5.0B"
            // stays plain, while "10.0B" and any KB, MB or GB value such as "1.0KB" are filled, so
            // only amounts under 10 bytes show the plain icon.
            if (item.get("Wifi").toString().length() > 4)
                holder.wifiImageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi_fill));
            else
                holder.wifiImageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi));

            if (item.get("ThreeG").toString().length() > 4)
                holder.mobileImageView.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data_fill));
            else
                holder.mobileImageView.setImageDrawable(getResources().getDrawable(R.drawable.mobile_data));


            return view;
        }
    }
}
