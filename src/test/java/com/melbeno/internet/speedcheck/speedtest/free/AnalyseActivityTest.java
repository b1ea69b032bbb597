/*
 * Checks the link details screen under Robolectric for a Wi-Fi and a mobile connection. Before
 * each test, setUpTheLink gives the shadow WifiManager a DHCP address and a connection info. open
 * then sets the active network's type and reaches the screen by tapping the home screen's link
 * speed button, so the screen reads whatever the shadows hold at that moment. Each test sets the
 * signal strength on the shared wifiInfo before it calls open.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AnalyseActivityTest {
    private WifiInfo wifiInfo;

    @Before
    public void setUpTheLink() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0403020A;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        // Tests change the RSSI on this same object later, before they open a screen.
        wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf(wifiInfo).setLinkSpeed(54);
        shadowOf(wifiInfo).setFrequency(2412);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    private static AnalyseActivity open(int networkType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, true));
        return Screens.tap(Screens.home(), R.id.btn_LinkSpeed, AnalyseActivity.class);
    }

    @Test
    public void wifiShowsTheLinksSignalSpeedNameAndFrequency() {
        shadowOf(wifiInfo).setRssi(-80);
        AnalyseActivity analyse = open(ConnectivityManager.TYPE_WIFI);
        assertEquals("Wifi", Screens.text(analyse, R.id.netwoktype));
        assertEquals("02:00:00:00:00:01", Screens.text(analyse, R.id.netwokBSSID));
        assertEquals("10.2.3.4", Screens.text(analyse, R.id.curretnIp));
        assertEquals("-80 dBm", Screens.text(analyse, R.id.textSignalStrength));
        assertEquals("Good", Screens.text(analyse, R.id.connectionQuality));
        assertEquals("54", Screens.text(analyse, R.id.linkSpeed));
        // The expected SSID keeps its surrounding quotes, and the frequency below has two spaces
        // before MHz; both are compared exactly.
        assertEquals("\"HomeNet\"", Screens.text(analyse, R.id.netwokSSID));
        assertEquals("2412  MHz", Screens.text(analyse, R.id.linkFrequency));
    }

    @Test
    public void mobileDataShowsTheWifiOnlyTexts() {
        AnalyseActivity analyse = open(ConnectivityManager.TYPE_MOBILE);
        assertEquals("Applicable to wifi only", Screens.text(analyse, R.id.textSignalStrength));
        assertEquals("Mobile data", Screens.text(analyse, R.id.netwokSSID));
        assertEquals("Applicabe to wifi only", Screens.text(analyse, R.id.linkSpeed));
        assertEquals("Applicabe to wifi only", Screens.text(analyse, R.id.linkFrequency));
        // The address still comes from DhcpInfo while the active network is mobile.
        assertEquals("10.2.3.4", Screens.text(analyse, R.id.curretnIp));
    }

    @Test
    public void signalQualityBandsAreInclusiveLowerBounds() {
        // Each pair straddles a band edge: -75 is still Great and -76 is Good, -85 is Good and -86
        // is Normal, -95 is Normal and -96 is Poor, and -100 is Poor while -101 gives an empty
        // text.
        int[] rssi = {-75, -76, -85, -86, -95, -96, -100, -101};
        String[] quality = {"Great", "Good", "Good", "Normal", "Normal", "Poor", "Poor", ""};
        for (int i = 0; i < rssi.length; i++) {
            shadowOf(wifiInfo).setRssi(rssi[i]);
            // open builds a new home screen and analysis screen for every value, so each check
            // sees the RSSI that was just set.
            assertEquals("rssi " + rssi[i], quality[i], Screens.text(open(ConnectivityManager.TYPE_WIFI), R.id.connectionQuality));
        }
    }
}
