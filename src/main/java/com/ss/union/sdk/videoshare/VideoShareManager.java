/*
 * Process-wide singleton holding at most one screen recording helper and one share helper, each
 * created lazily and sent every call. operateScreenRecord builds a ScreenRecordHelper on first use
 * and forwards each operation with no resume delay; the helper clears this reference through
 * clearScreenRecord when it releases.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

public class VideoShareManager implements MessageHandler.Callback {
    public static final String TAG = "c";
    private ScreenRecordHelper screenRecord;
    private DouYinShare douYinHelper;

    private MessageHandler mainHandler = new MessageHandler(Looper.getMainLooper(), this);

    private VideoShareManager() {
    }
    private static VideoShareManager instance;

    /**
     * Created on first call; the second check inside the lock keeps two racing first calls from
     * making two instances.
     */
    public static VideoShareManager getInstance() {
        if (instance == null) {
            synchronized (VideoShareManager.class) {
                if (instance == null) {
                    instance = new VideoShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null whenever no recording session exists.
     */
    public MessageHandler getHandler() {
        return screenRecord !=null? screenRecord.getMainHandler():null;
    }

    /**
     * 判断录屏是否支持
     */
    public static  LGScreenRecordResult checkRecordCondition(){
        return ScreenRecordHelper.checkRecordCondition();
    }

    /**
     * 轻联运-录屏操作，提供开始录制、停止录制、暂停录制、恢复录制
     * @param operate 录屏操作方式
     * @param screenRecordCallback 录屏回调
     *
     **/
    public synchronized  void operateScreenRecord(Activity activity, LGScreenRecordOperate operate,LGScreenRecordCallback screenRecordCallback) {
        // Any null argument throws before a session can be created.
        if (activity==null||screenRecordCallback==null||operate==null) {
            throw new IllegalStateException("param activity or screenRecordCallback or operate can't be null, please init it");
        }
        // An existing helper keeps the activity and callback it was built with; later arguments
        // for the same session are ignored until it releases.
        if (screenRecord==null){
            screenRecord =new ScreenRecordHelper(activity,screenRecordCallback);
        }

        screenRecord.dispatchOperate(operate,0);
    }

    /**
     * Requires an active session, since screenRecord is null before the first operation and after
     * release.
     */
    public void onProjectionReady(MediaProjection projection) {
        screenRecord.onProjectionReady(projection);
    }

    /**
     * Called from ScreenRecordHelper.release().
     */
    void clearScreenRecord() {
        screenRecord=null;
    }

    //抖音分享

    /**
     * 判断抖音分享是否支持，
     */
    public static boolean isSupported(Context context) {
        return DouYinShare.isDouYinAppSupported(context);
    }

    /**
     * 抖音分享
     */
    public synchronized void startDouYinShare(LGDouYinShareCallback douYinShareCallback, LGDouYinShareDTO douYinShareDTO) {
        // The helper is built from the first DTO's activity and reused for later shares until
        // stopDouYinShare.
        if (douYinHelper==null){
            douYinHelper =new DouYinShare(douYinShareDTO.activity);
        }
        douYinHelper.share(douYinShareCallback, douYinShareDTO);
    }

    public LGDouYinShareCallback getDouYinCallback(){
       if ( douYinHelper==null){
           return null;
       }
       return  douYinHelper.getCallback();
    }

    public LGDouYinShareDTO getDouYinDto(){
        if ( douYinHelper==null){
            return null;
        }
        return  douYinHelper.getShareDto();
    }

    /**
     * Releases and forgets the share helper, so the next share builds a new one.
     */
    public void stopDouYinShare(){
        if (douYinHelper!=null){
            douYinHelper.release();
            douYinHelper =null;
        }
    }



    /**
     * No message codes are handled; every message is ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what){
        }
    }


}
