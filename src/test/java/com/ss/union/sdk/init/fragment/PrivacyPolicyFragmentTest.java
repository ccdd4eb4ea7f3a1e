package com.ss.union.sdk.init.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Process;
import android.widget.TextView;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppProcessRunner.class)
@Config(shadows = PrivacyPolicyFragmentTest.ShadowKilledProcess.class)
public class PrivacyPolicyFragmentTest {
    private final AppHost host = AppHost.start().capture();

    @After
    public void release() {
        host.release();
    }

    /** Keeps the app's exit from ending the tests: the kill is noted, and its failure stops the exit before System.exit. */
    @Implements(Process.class)
    public static class ShadowKilledProcess {
        static int killed;

        @Implementation
        protected static void killProcess(int pid) {
            killed = pid;
            throw new IllegalStateException("killed");
        }
    }

    @Test
    public void denyWarnsOnceThenExits() {
        host.call(AppHost.INIT_SDK);
        host.settleUntil(() -> host.findView("lg_privacy_policy_deny") != null, 30000);
        host.call("tap lg_privacy_policy_deny");
        String warning = RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("lg_privacy_policy_waring_toast", "string", RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(warning, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNotNull(host.findView("lg_privacy_policy_agree"));
        assertEquals(0, ShadowKilledProcess.killed);

        host.call("tap lg_privacy_policy_deny");
        assertEquals(Process.myPid(), ShadowKilledProcess.killed);
        assertNull(host.findView("lg_privacy_policy_agree"));
        assertFalse(host.output(), host.output().contains("InitSDK"));
    }
}
