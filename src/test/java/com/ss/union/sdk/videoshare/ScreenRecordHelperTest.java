/*
 * Exercises LGSDK.screenRecordOperate under Robolectric and stands in for the parts of Android
 * that a test host lacks: the consent screen, the media projection token, the recording service
 * and the encoder's output file. Each test calls start, then answerConsent to answer the captured
 * consent intent and run the recording service by hand. It then pauses, stops or changes the
 * device's state, and reads every callback from results in arrival order. recorded fakes the file
 * a stop finds, including its reported duration, and ShadowStatFs sets how much storage the
 * recorder sees.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Environment;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;
import com.ss.union.sdk.videoshare.service.ScreenRecordController;

import androidx.test.platform.app.InstrumentationRegistry;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(AppProcessRunner.class)
public class ScreenRecordHelperTest {
    private final AppHost host = AppHost.start().capture();
    /**
     * onSuc and onFail both append here, so a test tells them apart only by errNo; index order is
     * callback order.
     */
    private final List<LGScreenRecordResult> results = new ArrayList<>();
    private final LGScreenRecordCallback callback = new LGScreenRecordCallback() {
        @Override
        public void onSuc(LGScreenRecordResult result) {
            results.add(result);
        }

        @Override
        public void onFail(LGScreenRecordResult result) {
            results.add(result);
        }
    };

    @After
    public void release() {
        host.release();
    }

    @Before
    public void freeStorage() {
        // 4 GB free on the device's storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    private void await(BooleanSupplier condition) {
        // Fails the test if the condition does not hold within 30 s of real time.
        assertTrue(host.settleUntil(condition, 30000));
    }

    /** Starts a recording: the capture consent screen comes up, or the operation fails. */
    private void start() {
        // Both counts are taken before the call so the wait ends on either outcome: a new intent
        // sent outside the app (the consent request) or a new callback, as when the SDK is not
        // initialised.
        int asked = host.startedElsewhere().size();
        int heard = results.size();
        LGSDK.screenRecordOperate(host.activity(), LGScreenRecordOperate.START, callback);
        await(() -> host.startedElsewhere().size() > asked || results.size() > heard);
    }

    /** A pause, resume or stop, given time to reach the recorder's thread. */
    private void operate(LGScreenRecordOperate operate) {
        LGSDK.screenRecordOperate(host.activity(), operate, callback);
        // Pause and resume add no result, as the first test's count of two shows, so there is
        // nothing to wait on and a fixed half second is given instead.
        host.settle(500);
    }

    /** The system's capture consent screen (no system UI runs here) answers as the user chose. */
    private void answerConsent(boolean allow) {
        Intent consent = host.startedElsewhere().get(host.startedElsewhere().size() - 1);
        assertTrue(consent.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity"));
        Intent data = null;
        if (allow) {
            Binder binder = new Binder();
            // The proxy answers asBinder with the binder, true for boolean methods, 0 for int
            // methods and null for everything else. That is enough for it to pass as a projection
            // with nothing real behind it.
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                            method.getName().equals("asBinder") ? binder
                                    : method.getReturnType() == boolean.class ? Boolean.TRUE
                                    : method.getReturnType() == int.class ? (Object) 0 : null);
            // Attaching the proxy makes a local-interface lookup on this binder return the proxy
            // itself, with no remote call.
            binder.attachInterface(projection, IMediaProjection.class.getName());
            data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        }
        // The result goes to the current top activity, which must be the one that asked for
        // consent; a refusal sends RESULT_CANCELED with no data.
        shadowOf(host.top()).receiveResult(consent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            // Robolectric does not run started services, so a service the SDK asked for is built
            // from its intent and given create and a start command by hand (flags 0, start id 1).
            Robolectric.buildService(RecordMediaProjectService.class, service).create().startCommand(0, 1);
        }
        host.settle(500);
    }

    /** What the encoder would have written by the stop: a file of the given length in ms. */
    private static File recorded(long durationMs) throws Exception {
        File file = new File(ScreenRecordController.getRecordPath());
        // Opening and closing a stream creates the file empty, or truncates it if an earlier
        // recording left one.
        new FileOutputStream(file).close();
        // The shadow retriever then reports this duration for the path, e.g. 5000 ms for a kept
        // recording and 2000 ms for one under the 3 s limit.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    @Test
    public void recordingStartsAndStopsWithTheRecordedFile() throws Exception {
        // Before initSdk both the support check and a start report -204, and the start's failure
        // becomes results.get(0).
        assertEquals(-204, LGSDK.checkSupScreenRecord().getErrNo());
        start();
        assertEquals(-204, results.get(0).getErrNo());

        host.initSdk();
        assertEquals(0, LGSDK.checkSupScreenRecord().getErrNo());
        start();
        answerConsent(true);
        operate(LGScreenRecordOperate.PAUSE);
        operate(LGScreenRecordOperate.RESUME);
        File file = recorded(5000);
        LGSDK.screenRecordOperate(host.activity(), LGScreenRecordOperate.STOP, callback);
        // The successful start, pause and resume add nothing, so the stop's result is the second
        // entry.
        await(() -> results.size() == 2);

        assertEquals(2, results.size());
        assertEquals(0, results.get(1).getErrNo());
        assertEquals(file.getPath(), results.get(1).recordFilePath);
        assertTrue(file.exists());
    }

    @Test
    public void aRecordingThatCannotBeKeptFails() throws Exception {
        host.initSdk();
        // the user refuses the capture
        start();
        answerConsent(false);
        await(() -> results.size() == 1);
        // the game leaves the foreground: the recording is dropped
        start();
        answerConsent(true);
        File left = recorded(5000);
        // Stopping the activity stands for the game leaving the foreground. The activity is
        // started again so that the later starts run against a visible activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(host.activity());
        await(() -> results.size() == 2);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(host.activity());
        assertFalse(left.exists());
        // under 3 s is too short to keep
        start();
        answerConsent(true);
        File shortOne = recorded(2000);
        LGSDK.screenRecordOperate(host.activity(), LGScreenRecordOperate.STOP, callback);
        await(() -> results.size() == 3);
        assertFalse(shortOne.exists());
        // no room left on the device
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        start();
        answerConsent(true);
        await(() -> results.size() == 4);

        assertEquals(4, results.size());
        assertEquals(-2003, results.get(0).getErrNo());
        assertEquals(-2009, results.get(1).getErrNo());
        assertEquals(-2008, results.get(2).getErrNo());
        assertEquals(-2006, results.get(3).getErrNo());
    }

    /** A recording session, once over, leaves no listener of its own on the app. */
    @Test
    public void aSessionOverLeavesNoListenerOnTheApp() {
        host.initSdk();
        // The reflected field is the application's own live list, so reading its size after the
        // session shows any listener still registered.
        List<?> listeners = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        int before = listeners.size();
        start();
        answerConsent(false);
        await(() -> results.size() == 1);

        assertEquals(before, listeners.size());
    }
}
