/*
 * Entry activity the share app returns to: it reads the launching intent first as an authorization
 * reply and otherwise as a share reply, delivers the result, and finishes without setting any
 * content view.
 */
package com.ss.union.sdk.videoshare.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

/**
 * 抖音分享或授权完成后回到本页（callerLocalEntry）：授权结果交给 LoginManager，分享结果交给分享回调，随后关闭
 */
public class TikTokShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Authorization.Response authResponse = Authorization.Response.fromIntent(getIntent());
        // An authorization reply goes to LoginManager and skips both the share handling and
        // stopDouYinShare.
        if (authResponse != null) {
            LoginManager.getInstance().onAuthResponse(authResponse);
            finish();
            return;
        }
        Share.Response response = Share.Response.fromIntent(getIntent());
        LGDouYinShareCallback callback = VideoShareManager.getInstance().getDouYinCallback();
        LGDouYinShareDTO shareDto = VideoShareManager.getInstance().getDouYinDto();
        // With no share reply or no registered callback nothing is reported, but the share state
        // is still cleared below.
        if (response != null && callback != null) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.setErrno(response.errorCode);
            result.setErrMsg(response.errorMsg);
            // errorCode 0 means success; any other code goes to onFail with the same code and
            // message.
            if (response.errorCode == 0) {
                callback.onSuc(result);
                // Logs the image event only when the stored DTO says IMAGE; a missing DTO is
                // logged as a video share.
                EventLogger.logEvent("Light_GAME", "share_douyin", shareDto != null && shareDto.type == LGDouYinShareDTO.Type.IMAGE ?
                        "douyin_share_type_image_success" : "douyin_share_type_video_success");
            } else {
                callback.onFail(result);
            }
        }
        // Clears VideoShareManager's share state for every non-authorization reply, whether or not
        // a callback was run.
        VideoShareManager.getInstance().stopDouYinShare();
        finish();
    }
}
