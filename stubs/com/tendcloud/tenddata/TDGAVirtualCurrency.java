/*
 * Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata), which is not served: the player's
 * purchases, written to the log.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        Log.i(TalkingDataGA.TAG, "onChargeRequest orderId:" + orderId + " iapId:" + iapId + " amount:" + currencyAmount
                + " " + currencyType + " virtualCurrency:" + virtualCurrencyAmount + " paymentType:" + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "onChargeSuccess orderId:" + orderId);
    }
}
