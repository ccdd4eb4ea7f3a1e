package com.ss.union.vapp.buoy;

/**
 * The place where the user last let go of a buoy, kept for the next buoy of this process; -1 until
 * a buoy was released.
 */
public class BuoyPositionStore {

    private static int lastX = -1;
    private static int lastY = -1;

    public static int getLastX() {
        return lastX;
    }

    public static int getLastY() {
        return lastY;
    }

    /**
     * Package-private, so only this package records a release; static, so it lasts only as long as
     * the process.
     */
    static void save(int x, int y) {
        lastX = x;
        lastY = y;
    }
}
