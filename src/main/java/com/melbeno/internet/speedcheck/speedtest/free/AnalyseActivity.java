/*
 * Shows details of the current connection once, in onCreate: a banner ad, the network class from
 * ConnectivityManager, and BSSID, DHCP address and, on Wi-Fi only, signal, link speed, SSID and
 * frequency from WifiManager. The result of getNetworkClass picks which branch fills the labels,
 * and setConnectionQuality turns the Wi-Fi RSSI into a quality word.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AnalyseActivity extends AppCompatActivity {

    //Declaration
    WifiManager mWifiManager;
    /**
     * Kept as a field because setConnectionQuality writes to it; it must be looked up in onCreate
     * before that method runs.
     */
    TextView connectionQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyse);

        //initialize wifiManager
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        //AdBAner
        AdView mAdView = findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        //Initialize controls
        TextView netwoktype = findViewById(R.id.netwoktype);
        TextView textSignalStrength=findViewById(R.id.textSignalStrength);
        TextView netwokSSID=findViewById(R.id.netwokSSID);
        TextView netwokBSSID =findViewById(R.id.netwokBSSID);
        TextView linkSpeed=findViewById(R.id.linkSpeed);
        TextView linkFrequency=findViewById(R.id.linkFrequency);
        TextView curretnIp=findViewById(R.id.curretnIp);
        connectionQuality=findViewById(R.id.connectionQuality);


        //start woroking on controls
        netwoktype.setText(getNetworkClass(this));
        netwokBSSID.setText(mWifiManager.getConnectionInfo().getBSSID());

        // DHCP address is little-endian, lowest byte first
        int myIp = mWifiManager.getDhcpInfo().ipAddress;
        // Worked example: ipAddress 0x0101A8C0 yields bytes 0xC0, 0xA8, 0x01, 0x01 in that order,
        // so the label reads 192.168.1.1.
        String curretnIpVal = String.format("%d.%d.%d.%d", (myIp & 0xff), (myIp >> 8 & 0xff), (myIp >> 16 & 0xff), (myIp >> 24 & 0xff));

        curretnIp.setText(curretnIpVal);
        // Only the "Wifi" result takes this branch; mobile subtype names, "Unknown" and "Not
        // connected!" all fall to the else branch, which shows "Mobile data" as the SSID even when
        // nothing is connected.
        if (netwoktype.getText().toString().contains("Wifi")){

            textSignalStrength.setText(mWifiManager.getConnectionInfo().getRssi()+" dBm");
            setConnectionQuality(mWifiManager.getConnectionInfo().getRssi());
            linkSpeed.setText(String.valueOf(mWifiManager.getConnectionInfo().getLinkSpeed()));
             netwokSSID.setText(mWifiManager.getConnectionInfo().getSSID());

            // WifiInfo.getFrequency exists only from API 21, so older devices get fixed text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                linkFrequency.setText(String.valueOf(mWifiManager.getConnectionInfo().getFrequency())+"  MHz");
            }else {
                linkFrequency.setText("Not Found");
            }


        }else{
            textSignalStrength.setText("Applicable to wifi only");
            netwokSSID.setText("Mobile data");
            linkSpeed.setText("Applicabe to wifi only");
            linkFrequency.setText("Applicabe to wifi only");

        }




    }


    /**
     * Returns "Wifi", the mobile radio subtype name such as "LTE", "Unknown" for other connected
     * types, or "Not connected!" when there is no active network.
     */
    public  String getNetworkClass(Context context) {

        //initialize connectivity manager
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return "Wifi";


            else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                return  info.getSubtypeName();

            } else
                return "Unknown";
        } else {
            return "Not connected!";
        }
    }



    /**
     * Thresholds fall in order, so -70 gives Great, -80 Good, -90 Normal and -98 Poor; below -100
     * no branch matches and the label is left unchanged.
     */
    private void setConnectionQuality(int rssi) {
        if(rssi >= -75){
                connectionQuality.setText("Great");
        }
        else if(rssi>= -85){
                connectionQuality.setText("Good");
        }
        else if(rssi>= -95){
            connectionQuality.setText("Normal");

        }
        else if(rssi>= -100){
            connectionQuality.setText("Poor");
        }
    }




}
