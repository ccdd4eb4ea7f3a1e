/*
 * Stand-in for the AnyThink (TopOn) ad SDK (com.anythink), which is not served: what is known of a shown ad. No
 * network bids here, so its eCPM is 0.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final double ecpm;

    public ATAdInfo(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }
}
