package com.ss.union.vapp.buoy;

/**
 * Follows a drag of a buoy: pressed, moved, released.
 */
public interface BuoyTouchListener<T> {

    /**
     * T is the buoy type handed back, so listeners need no cast.
     */
    void onBuoyDown(T buoy);

    void onBuoyMove(T buoy);

    void onBuoyUp(T buoy);
}
