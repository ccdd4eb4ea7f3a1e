package com.ss.union.vapp.buoy;

import android.app.Activity;

/**
 * Makes the helper buoys of the float ball: the hide area, already on screen.
 */
public class BuoyFactory {

    private static final BuoyFactory INSTANCE = new BuoyFactory();

    public static BuoyFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Each call adds and shows another hide area; show gets no BuoyConfig here.
     */
    public BaseBuoy create(Activity activity) {
        HideAreaBuoy buoy = new HideAreaBuoy();
        buoy.show(activity, null);
        return buoy;
    }
}
