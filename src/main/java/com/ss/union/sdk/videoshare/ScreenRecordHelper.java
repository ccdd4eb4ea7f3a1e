/*
 * Runs one screen recording session: it checks whether recording can run, secures storage
 * permission, asks for a screen capture grant through an SDK activity, then drives a
 * ScreenRecordController from a dedicated background thread. Operations from dispatchOperate and
 * lifecycle events become message codes 101 to 106 on that thread's handler, while callbacks,
 * toasts and the activity launch are posted back to the main-looper handler. After start, if free
 * storage is under 500, storage is polled every two seconds and the recording ends with -2006 once
 * it drops to 10 or less. Both onSuccess and onFailure finish by calling release(), which tears
 * the session down and makes VideoShareManager drop this instance, so each session gets a new
 * helper.
 */
package com.ss.union.sdk.videoshare;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.videoshare.cache.VideoCache;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;
import com.ss.union.sdk.videoshare.service.ScreenRecordController;

import java.util.HashMap;
import java.util.List;

/**
 * 录屏
 * 流程：开始录制后，系统权限弹框提示
 * 确定-开始录制
 * 取消-回调错误信息
 *
 * 退出应用，或停止录制->保存已录好的视频-> 回调视频已录制
 *
 */
public class ScreenRecordHelper implements MessageHandler.Callback{
    public enum ScreenRecordType{
        LIGHT, // 轻联运使用的录屏
        UNION
    }
    public final static ScreenRecordType sdkType=ScreenRecordType.LIGHT;

    /**
     * Created in initController; its state (END, RECORDING, PUASED) decides which operations
     * dispatchOperate and case 101 act on.
     */
    private ScreenRecordController recordController;
    /**
     * Background handler on the HandlerThread started in initRecorder; message codes 101 to 106
     * are processed on it in the order they come due.
     */
    private Handler handler;
    /**
     * Main-looper handler used for user-facing callbacks, toasts and the capture activity launch;
     * handleMsg receives its messages, and getMainHandler exposes it so other code can post code
     * 1001 failures.
     */
    private MessageHandler mainHandler= new MessageHandler(Looper.getMainLooper(), this);

    private Activity activity;
    private LGScreenRecordCallback callback;
    /**
     * Shared result for the session: startRecord replaces it with checkRecordCondition's result,
     * and later error codes are written into this same object before it reaches the callback.
     */
    private LGScreenRecordResult recordResult;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;


    /**
     * Registers the lifecycle listener and starts the background thread right away, so every
     * helper built here must reach release() to undo both.
     */
    ScreenRecordHelper(Activity activity, LGScreenRecordCallback callback){
        this.activity = activity;
        this.callback=callback;
        initRecorder();
    }

    /**
     * Order matters: the listener and handler exist before initController, and the controller
     * exists before any message can be sent, since dispatchOperate reads its state.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initRecorder() {
        //注册activity生命周期监听
        Application application=(Application) activity.getApplicationContext();
        // The lifecycle listener is registered on the Application until release() unregisters it.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                logDebug("onActivityStarted record resume");
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            // When a non-SDK activity stops during RECORDING, the session stops with -2009, which
            // handleRecordResult treats as a discard: the file is deleted and failure is reported.
            // Stops of SDK activities are ignored.
            @Override
            public void onActivityStopped(Activity activity) {
                if (DensityUtils.isSdkActivity(activity)){
                    //进入本SDK的该事件不处理
                }else
                if (recordController!=null){
                    if (recordController.getState()== ScreenRecordController.RecordState.RECORDING){
                        logDebug("onActivityStopped record pause");
                        stopRecord(-2009);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            // Ends the session with 0, keeping the file if it is long enough, only when the
            // destroyed activity is the one this helper was built with and recording is active or
            // paused.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (DensityUtils.isSdkActivity(activity)){
                    //进入本SDK的该事件不处理
                }else
                if (recordController!=null){
                    if (recordController.getState()== ScreenRecordController.RecordState.RECORDING
                            ||recordController.getState()== ScreenRecordController.RecordState.PUASED){
                        if (ScreenRecordHelper.this.activity==activity){
                            logDebug("onActivityDestroyed record stop");
                            stopRecord(0);
                        }
                    }
                }
            }
        });
        // The thread is stopped in release() through quitSafely on its looper.
        HandlerThread thread = new HandlerThread("tt_game_handler_thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                logDebug("handleMessage"+msg.what);
                switch (msg.what) {
                    // Only from END: launches MobileActivity on the main thread for the capture
                    // grant; the MediaProjection later handed to onProjectionReady is what case
                    // 102 consumes. In any other state the message is dropped.
                    case 101:
                        if (recordController.getState()== ScreenRecordController.RecordState.END){
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MobileActivity.startScreenRecord(activity,
                                            MobileActivity.FLOW_SCREEN_RECORD);//录屏过程中获取投屏等服务
                                }
                            });

                        }else {
                            return;
                        }
                        break;
                    // Starts capture with the granted projection, then arms storage polling only
                    // if space is already low.
                    case 102:
                        MediaProjection projection=(MediaProjection)msg.obj;
                        recordController.setMediaProjection(projection);
                        recordController.start();

                        scheduleStorageCheck();
                        break;
                    case 103:
                        recordController.pause();
                        break;
                    case 104:
                        recordController.resume();
                        break;
                    // Stop request posted by stopRecord, carrying the shared result object.
                    case 105:
                        LGScreenRecordResult result=( LGScreenRecordResult)msg.obj;
                        handleRecordResult(result);
                        break;
                    // One storage poll; checkExternalStorage re-posts this code until space runs
                    // out or the queue is cleared.
                    case 106:
                        checkExternalStorage();
                        break;
                    default:
                        break;
                }
            }
        };

        initController();
    }


    /**
     * A new result object is made here. onFail reports -202 straight to onFailure without stopping
     * the controller, while onError goes through handleRecordResult so the controller stops and
     * the file is checked. Both run on whichever thread the controller calls them from.
     */
    private void initController() {
        recordResult=new LGScreenRecordResult();
        //初始化录制器 控制类
        recordController=new ScreenRecordController(activity, new ScreenRecordController.ControllerCallback() {
            @Override
            public void onFail() {
                logDebug("onFail");
                recordResult.setErrno(-202);
                onFailure(recordResult);
            }

            @Override
            public void onError(int error) {
                recordResult.setErrno(error);
                handleRecordResult(recordResult);
            }


        });

    }

    /**
     * 根据轻联运录屏录制操作方式,分发录屏录制操作
     */
    void dispatchOperate(LGScreenRecordOperate operate, int delayTime){
        // Each operation acts only in the state it applies to and is otherwise ignored, e.g. START
        // while RECORDING or STOP while END does nothing. delayTime is used only for RESUME.
        switch (operate){
            case START://开始录制
                if (recordController.getState()== ScreenRecordController.RecordState.END){
                    startRecord();
                }else {
                    return;
                }
                break;
            case STOP://结束录制
                if (recordController.getState()== ScreenRecordController.RecordState.END){
                    return;
                }else {
                    stopRecord(0);
                }
                break;
            case PAUSE://暂停录制
                if (recordController.getState()== ScreenRecordController.RecordState.RECORDING){
                    pauseRecord();
                }else {
                    return;
                }
                break;
            case RESUME://恢复录制
                if (recordController.getState()== ScreenRecordController.RecordState.PUASED){
                    resumeRecord(delayTime);
                }else {
                    return;
                }
                break;
        }
    }

    /**
     * The permission check covers storage only, so RECORD_AUDIO is requested only when storage
     * permission is also missing; the 200 ms delay on code 101 applies on every path that
     * proceeds.
     */
    private void startRecord() {
        EventLogger.logEvent("Light_GAME","screen_record","screen_record_start");
        //录制条件判断
        recordResult =checkRecordCondition();
        // A nonzero code ends the session here, since onFailure releases the helper.
        if (recordResult.getErrNo()!=0) {
            onFailure(recordResult);
            return;
        }
        //录制权限检查
        boolean hasStoragePer= PermissionChecker.grantChecker.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasStoragePer){
            handler.sendEmptyMessageDelayed(101,200);//显示权限申请弹框
        }else{
            String[]  requestPers=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
            SdkManager.getInstance().requestPermissions(requestPers, new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> sucPermission, List<String> failPermission) {
                    // A null or empty denial list means every requested permission was granted.
                    if (failPermission == null || failPermission.size() <= 0) {
                        //权限检查成功
                        handler.sendEmptyMessageDelayed(101,200);//显示权限申请弹框
                    } else {
                        //权限检查失败提示
                        if (!failPermission.contains( Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                &&!failPermission.contains( Manifest.permission.READ_EXTERNAL_STORAGE)){
                            // Reached when only RECORD_AUDIO was denied, so recording still
                            // proceeds; a denied storage permission fails with -2010 instead.
                            handler.sendEmptyMessageDelayed(101,200);//显示权限申请弹框
                        }else {
                            recordResult.setErrno(-2010);
                            onFailure(recordResult);
                        }
                    }
                }
            });
        }
        EventLogger.logDebugEvent("record","permission",null);
    }

    /**
     * With too little storage the granted projection and its service are stopped and the session
     * fails with -2006; otherwise the projection goes to case 102 after 100 ms.
     */
    void onProjectionReady(MediaProjection projection){
        EventLogger.logDebugEvent("record","start",null);
        // The 10 threshold matches the cutoff in checkExternalStorage, in whatever unit
        // getAvailableStorageSize returns.
        if (DensityUtils.getAvailableStorageSize()<=10){
            projection.stop();
            stopProjectService();
            recordResult.setErrno(-2006);
            onFailure(recordResult);
            return;
        }
        Message message=handler.obtainMessage(102);
        message.obj=projection;
        handler.sendMessageDelayed(message,100);
    }


    private void pauseRecord() {
        EventLogger.logDebugEvent("record","pause",null);
        sendPauseMessage(0);
    }

    /**
     * errCode only feeds the pause event; pauseRecord passes 0.
     */
    private void sendPauseMessage(int errCode){
        handler.sendEmptyMessage(103);
        EventLogger.logEventWithCode("Light_GAME","screen_record","screen_record_pause",errCode);
    }

    /**
     * The RESUME delay from dispatchOperate becomes the delay of message 104; VideoShareManager
     * passes 0, so the resume is queued without delay.
     */
    private void resumeRecord(int delayTime) {
        Message message=handler.obtainMessage(104);
        handler.sendMessageDelayed(message,delayTime);
        EventLogger.logDebugEvent("record","continue",null);
        EventLogger.logEvent("Light_GAME","screen_record","screen_record_resume");
    }

    /**
     * The stop runs on the background thread, queued behind messages that are already due there,
     * using the shared result object with errCode written into it.
     */
    private void stopRecord(int errCode) {
        recordResult.setErrno(errCode);
        Message message=handler.obtainMessage(105);
        message.obj=recordResult;
        handler.sendMessage(message);

        EventLogger.logDebugEvent("record","stop",null);
    }

    /**
     * Stops the controller and the capture service, then picks one of three outcomes: -2009
     * deletes the file and fails; a file under three seconds is deleted and fails with -2008;
     * anything else succeeds. On success record_time is whole seconds, e.g. 7450 ms logs 7.
     */
    private void handleRecordResult(LGScreenRecordResult result) {
        recordController.stop();
        stopProjectService();
        if (result.getErrNo()==-2009){
            //清除录制的视频文件
            FileUtils.deleteFile(recordController.getOutputPath());
            //上报录制结束
            EventLogger.logEventWithCode("Light_GAME","screen_record","screen_record_end",result.getErrNo());
            //返回录制结果：错误信息
            onFailure(result);
        }else if (isRecordTooShort(recordController.getOutputPath())){
            FileUtils.deleteFile(recordController.getOutputPath());
            EventLogger.logEventWithCode("Light_GAME","screen_record","screen_record_end",result.getErrNo());
            // The end event above still carries the code from before this overwrite, e.g. 0 for a
            // normal stop.
            result.setErrno(-2008);
            onFailure(result);
        }else{
            //返回录制结果：视频路径
            VideoCache.VideoInfo videoInfo=VideoCache.getVideoInfo(recordController.getOutputPath());
            //上报录制结束
            HashMap<String,Object> params=new HashMap<>();
            params.put("record_time",videoInfo.durationMs/1000);
            EventLogger.logEventWithCodeMap("Light_GAME","screen_record","screen_record_end",result.getErrNo(),0,params);
            onSuccess(result);
        }
    }

    /**
     * Does nothing unless both the device and the app's target SDK are Android Q or later.
     */
    private void stopProjectService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(activity, RecordMediaProjectService.class);
                activity.stopService(intent);
            }
        }
    }

    /**
     * With 500 or more available at start, no poll is scheduled, so storage is not rechecked
     * during that session.
     */
    private void scheduleStorageCheck() {
        long availableSize = DensityUtils.getAvailableStorageSize();
        if (availableSize < 500) {
            handler.sendEmptyMessageDelayed(106,2000);
        }
    }

    /**
     * Space of 10 or less ends the session with -2006; since that is not -2009, a file of three
     * seconds or more is kept and reported through onSuccess.
     */
    private void checkExternalStorage() {
        long availableSize = DensityUtils.getAvailableStorageSize();
        logDebug("checkExternalStorage() size:" + availableSize);
        if (availableSize <= 10) {
            recordResult.setErrno(-2006);
            handleRecordResult(recordResult);
        } else {
            //长时间录屏的情况，长时间循环检查外部存储大小
            handler.sendEmptyMessageDelayed(106, 2000);
        }
    }

    /**
     * Plain string equality with the controller's static record path.
     */
    public static boolean matchesRecordPath(String outputPath) {
        String recordPath=ScreenRecordController.getRecordPath();
        if (!recordPath.equals(outputPath)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Exactly 3000 ms counts as long enough; 2999 ms is too short.
     */
    private boolean isRecordTooShort(String path){
        VideoCache.VideoInfo videoInfo=VideoCache.getVideoInfo(path);
        if (videoInfo.durationMs<1000*3){
            return true;
        }
        return false;
    }

    public MessageHandler getMainHandler(){
        return mainHandler;
    }

    /**
     * Only code 1001 is handled, with msg.obj taken as the result to report; other codes are
     * ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what==1001){
            onFailure((LGScreenRecordResult) msg.obj);
        }
    }

    /**
     * Static, so it can be used before any helper exists. Below Lollipop it yields -2002, an
     * unsupported config copies the holder's code and message, and otherwise the code is 0.
     */
    static LGScreenRecordResult checkRecordCondition() {
        EventLogger.logDebugEvent("record","judge",null);
        LGScreenRecordResult result=new LGScreenRecordResult();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //Android 5.0 {@link android.media.projection.MediaProjection}
            result.setErrno(-2002);
        } else if (!SdkConfigHolder.getInstance().isSupported()){
            result.setErrno(SdkConfigHolder.getInstance().getErrorCode());
            result.setErrMsg(SdkConfigHolder.getInstance().getErrorMsg());
        }else{
            result.setErrno(0);
        }
        return result;
    }

    private void reportError(int errno){
        EventLogger.logEventWithCode("Light_GAME","screen_record","screen_record_error",errno);
    }


    /**
     * The output path is set on the main thread just before the callback, and release() runs only
     * after the callback and events.
     */
    private void onSuccess(final LGScreenRecordResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.recordFilePath = recordController.getOutputPath();
                callback.onSuc(result);
                logDebug("onSuc(),errNo:"+result.getErrNo()+",errMsg:"+result.getErrMsg()
                        +",recordFilePath:"+result.recordFilePath);
                EventLogger.logDebugEvent("record","success",null);
                EventLogger.logEvent("Light_GAME","screen_record","screen_record_save");
                release();
            }
        });
    }

    /**
     * Logs at once on the calling thread, then on the main thread calls back, shows a toast of
     * errMsg, reports the code and releases.
     */
    private void onFailure(final LGScreenRecordResult result) {
        logDebug("onFail()," +
                "errNo:"+result.getErrNo()+",errMsg:"+result.getErrMsg() );
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(result);
                ToastUtils.show(activity,result.getErrMsg());
                reportError(result.getErrNo());
                release();
            }
        });
    }

    private void logDebug(String msg){
        DebugLog.log( "LightGameLog", "fun_screen_record 屏幕录制",msg);
    }

    /**
     * This clears both queues, which cancels pending storage polls and delayed starts, and quits
     * the HandlerThread.
     */
    public void release() {
        logDebug("release");
        ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Dropping the activity and callback here means no posted work may run after release; the
        // queue clears that follow ensure none is left.
        activity=null;
        callback=null;
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // quitSafely lets the thread finish messages already due before it stops.
        handler.getLooper().quitSafely();
        // VideoShareManager drops its reference, so the next operateScreenRecord call builds a
        // fresh helper with its new activity and callback.
        VideoShareManager.getInstance().clearScreenRecord();
    }
}
