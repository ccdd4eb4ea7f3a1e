package com.ss.union.vapp.buoy;

/**
 * Told when the screen turns; orientation is a Configuration.ORIENTATION_* value.
 */
public interface OrientationListener {

    /**
     * Compare orientation with the Configuration constants, not with rotation degrees.
     */
    void onOrientationChanged(int orientation);
}
