/*
 * Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata), which is not served: the player's
 * account, written to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TDGAAccount {
    private static TDGAAccount account;
    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        account = new TDGAAccount(accountId);
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return account;
    }

    public static TDGAAccount getTDGAccount(Context context) {
        return account;
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setLevel " + level);
    }
}
