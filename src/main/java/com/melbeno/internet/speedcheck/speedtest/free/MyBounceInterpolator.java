/*
 * Interpolator giving a damped oscillation, 1 − e^(−t/amplitude)·cos(frequency·t): 0 at t = 0,
 * overshooting then settling toward 1.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    double mAmplitude = 1;
    double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        // Zero amplitude falls back to linear and avoids dividing by zero.
        if(mAmplitude == 0)
            return time;
        return (float)(-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
