/*
 * Holds the usage-stats permission name as a string constant.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

public final class Manifest {
    public static final class permission {
        public static final String PACKAGE_USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS";
    }
}
