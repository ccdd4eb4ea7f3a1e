/*
 * Checks that a reward video load through the mediation service before SDK init ends in one
 * onError with code -204 and its message. Neither the loaded nor the cached callback may fire.
 */
package com.ss.union.sdk.ad_mediation.impl;

import static org.junit.Assert.assertEquals;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad_mediation.LGMediationAdService;
import com.ss.union.sdk.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.sdk.ad_mediation.type.LGMediationAdRewardVideoAd;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class MediationManagerTest {

    @Test
    public void aLoadBeforeInitIsRefused() {
        AppHost host = AppHost.start();
        final List<String> events = new ArrayList<>();
        LGMediationAdRewardVideoAdDTO dto = new LGMediationAdRewardVideoAdDTO();
        dto.codeID = "945000001";
        // The listener records every callback. The expected list has exactly one entry, so any
        // extra callback fails the test.
        LGSDK.getMediationAdService().loadRewardVideoAd(host.activity(), dto, new LGMediationAdService.MediationRewardVideoAdListener() {
            public void onError(int code, String message) { events.add(code + " " + message); }
            public void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad) { events.add("loaded"); }
            public void onRewardVideoCached(LGMediationAdRewardVideoAd ad) { events.add("cached"); }
        });
        // Settling 200 ms lets any posted callback run before the check.
        host.settle(200);
        assertEquals("[-204 SDK还未初始化完成]", events.toString());
    }
}
