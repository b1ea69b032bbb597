/*
 * Application class that extends MultiDexApplication and adds nothing.
 */
package com.melbeno.internet.speedcheck.speedtest.free.test;

import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

}
