/*
 * Stand-in for the ad service's listener. No ad loads here, so it is never called.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
