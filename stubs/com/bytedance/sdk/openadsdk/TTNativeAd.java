/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: a native (self-rendered) ad. Its
 * text comes from the request, and its description tells whether it is personalized (not while the ad manager blocks
 * personalized ads); it has no images, video or app to download. Views registered for interaction report their clicks,
 * and the container its show once it reaches a window.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTNativeAd {
    static final int IMAGE_MODE_UNKNOWN = 0;

    private final AdSlot adSlot;
    private final int index;
    private final boolean personalizedAdsBlocked;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTNativeAd(AdSlot adSlot, int index, boolean personalizedAdsBlocked) {
        this.adSlot = adSlot;
        this.index = index;
        this.personalizedAdsBlocked = personalizedAdsBlocked;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public String getTitle() {
        return "Ad " + adSlot.codeId + " #" + index;
    }

    public String getDescription() {
        return personalizedAdsBlocked ? "Not personalized" : "Personalized";
    }

    public String getButtonText() {
        return "Open";
    }

    public String getSource() {
        return "";
    }

    public int getAppScore() {
        return 0;
    }

    public int getAppCommentNum() {
        return 0;
    }

    public int getAppSize() {
        return 0;
    }

    public TTImage getIcon() {
        return null;
    }

    public TTImage getVideoCoverImage() {
        return null;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public int getImageMode() {
        return IMAGE_MODE_UNKNOWN;
    }

    public int getInteractionType() {
        return TTNativeExpressAd.INTERACTION_TYPE_BROWSER;
    }

    // The "AD" mark that goes beside the ad.
    public Bitmap getAdLogo() {
        // A plain gray 32 by 16 bitmap here, unlike the SDK's drawn logo.
        Bitmap logo = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord(TTNativeExpressAd.DISLIKE_REASON));
        return words;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike();
    }

    public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
        return new TTAdDislike();
    }

    // Only a download ad has a download to control.
    public DownloadStatusController getDownloadStatusController() {
        return null;
    }

    // Only a video ad has a view of its own.
    public View getAdView() {
        return null;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("media_extra", adSlot.mediaExtra);
        return info;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // The ads made here promote no app, so there is no download to report.
    }

    public void setActivityForDownloadApp(Activity activity) {
        // The ads made here promote no app, so no download needs an activity.
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(clickView), null, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View logoView, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the listener hears the click here; the SDK also opens the ad's landing
                    // page.
                    listener.onAdClicked(v, TTNativeAd.this);
                }
            });
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        };
        if (container.isAttachedToWindow()) {
            handler.post(show);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    handler.post(show);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
