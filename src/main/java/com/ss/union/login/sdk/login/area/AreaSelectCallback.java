package com.ss.union.login.sdk.login.area;

import com.ss.union.login.sdk.model.AreaCode;

/**
 * From AreaSelectFragment, at most one of clickBack and clickClose is true. Neither being true
 * means an area was tapped.
 */
public interface AreaSelectCallback {
    /**
     * area is null when the back or close button left the list.
     */
    void onAreaSelected(AreaCode area, boolean clickBack, boolean clickClose);
}
