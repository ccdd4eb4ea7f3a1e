package com.ss.union.sdk.article.base;

import static org.junit.Assert.assertEquals;

import com.ss.union.game.sdk.LGSDK;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppProcessRunner.class)
public class SensitiveWordFilterTest {
    private final AppHost host = AppHost.start();

    @Test
    public void aSensitiveWordIsFound() {
        // before init the SDK cannot read its words, and keeps none, so that it reads them later
        assertEquals(0, LGSDK.verifySensitiveWords("这里有赌博"));
        host.initSdk();
        assertEquals(1, LGSDK.verifySensitiveWords("这里有赌博"));
        // Latin words are matched as well as Chinese ones.
        assertEquals(1, LGSDK.verifySensitiveWords("WHAT THE FUCK"));
        assertEquals(0, LGSDK.verifySensitiveWords("今天天气很好"));
        // An empty text finds nothing rather than failing.
        assertEquals(0, LGSDK.verifySensitiveWords(""));
    }
}
