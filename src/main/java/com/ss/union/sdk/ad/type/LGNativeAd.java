/*
 * Native ad as the game sees it. The game reads the creative's texts, images, app details and
 * interaction kind, and registers the views that should react to taps. It can also follow and
 * control an app download. Images, filter words and dislike dialogs come back as the LG wrapper
 * types. The logo is a plain Bitmap, and one dislike overload takes the ad SDK's own dialog class.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.List;
import java.util.Map;

/**
 * 原生广告
 */
public interface LGNativeAd extends LGBaseAd {

    LGImage getVideoCoverImage();

    Bitmap getAdLogo();

    String getTitle();

    String getDescription();

    String getButtonText();

    int getAppScore();

    int getAppCommentNum();

    int getAppSize();

    String getSource();

    LGImage getIcon();

    List<LGImage> getImageList();

    InteractionType getInteractionType();

    int getImageMode();

    List<LGFilterWord> getFilterWords();

    LGAdDislike getDislikeDialog(Activity activity);

    LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog);

    IDownloadStatusController getDownloadStatusController();

    /**
     * Three overloads: one clickable view; lists of clickable and creative views; or those lists
     * plus a logo view. Each overload reports through AdInteractionCallback.
     */
    void registerViewForInteraction(ViewGroup container, View clickAbleView, AdInteractionCallback callback);

    void registerViewForInteraction(ViewGroup container, List<View> clickAbleViews, List<View> creativeViews,
                                    AdInteractionCallback callback);

    void registerViewForInteraction(ViewGroup container, List<View> clickAbleViews, List<View> creativeViews,
                                    View logoView, AdInteractionCallback callback);

    void setDownloadCallback(LGAppDownloadCallback callback);

    void setActivityForDownloadApp(Activity activity);

    View getAdView();

    Map<String, Object> getMediaExtraInfo();

    /**
     * 广告交互回调
     */
    interface AdInteractionCallback {
        /**
         * Each callback hands back this ad, and the view where one applies, so one callback object
         * can serve several ads.
         */
        void onAdClicked(View view, LGNativeAd ad);

        void onAdCreativeClick(View view, LGNativeAd ad);

        void onAdShow(LGNativeAd ad);
    }

    /**
     * 下载状态控制
     */
    interface IDownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }
}
