package com.ss.union.vapp.buoy;

/**
 * Where a buoy first appears, in window pixels; a value outside the screen keeps the default place.
 */
public class BuoyConfig {

    /**
     * Both fields start at 0, the window's top-left corner, until set.
     */
    public int initialX;
    public int initialY;
}
