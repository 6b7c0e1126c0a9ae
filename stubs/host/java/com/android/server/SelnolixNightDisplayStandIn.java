/*
 * Stand-in for the ROM's night display service, which cannot be had here: a plain record of
 * on/off, of how it went off, and of the colour last set.
 */
package com.android.server;

import android.app.ISelnolixNightDisplay;

public class SelnolixNightDisplayStandIn extends ISelnolixNightDisplay.Stub {

    public boolean on;
    /** Off until the next day's reset. */
    public boolean temporarilyOff;
    /** Off until the settings are checked again. */
    public boolean poweredOff;
    /** 0 when no custom transform is set. */
    public int color;

    @Override
    public void turnOn() {
        on = true;
        temporarilyOff = false;
    }

    @Override
    public void turnOff(boolean powerOff) {
        on = false;
        if (powerOff) {
            poweredOff = true;
        } else {
            temporarilyOff = true;
        }
    }

    /** Power back on: the settings turn it on again unless it is off for the day. */
    @Override
    public void checkNightDisplaySettings() {
        poweredOff = false;
        on = !temporarilyOff;
    }

    @Override
    public void setColorTransform(int color) {
        this.color = color;
    }

    /** The next day: the custom transform goes and the night display matrix is used again. */
    @Override
    public void reset() {
        color = 0;
        temporarilyOff = false;
        on = !poweredOff;
    }
}
