/*
 * Wraps a single TTNativeAd as an LGNativeAd so callers never handle TTAdSdk types directly. Every
 * getter checks the wrapped ad for null and falls back to a fixed default (null, an empty string,
 * 0, UNKNOWN or an empty list); otherwise it returns the SDK value or wraps it in LGImage,
 * LGFilterWord or LGAdDislike. Interaction and download listeners are registered on the SDK ad
 * through adapters that turn each SDK callback back into LG callback types. The constructor is
 * package-private; TTAdManagerAdapter.loadNativeAd and InteractionCallbackAdapter create
 * instances.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TTNativeAdAdapter implements LGNativeAd {

    /**
     * The wrapped SDK ad. It may be null, and every method below then treats the ad as absent
     * instead of failing.
     */
    private TTNativeAd nativeAd;

    TTNativeAdAdapter(TTNativeAd ad) {
        nativeAd = ad;
    }

    /**
     * 获取视频封面图
     */
    @Nullable
    @Override
    public LGImage getVideoCoverImage() {
        if (nativeAd == null) {
            return null;
        }
        // Wraps whatever the SDK returns, so while nativeAd exists the result is a non-null
        // LGImage even if the SDK gave no cover image. getIcon follows the same rule.
        return new LGImage(nativeAd.getVideoCoverImage());
    }

    /**
     * 获取广告logo
     */
    @Override
    public Bitmap getAdLogo() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdLogo();
    }

    /**
     * 获取广告标题
     */
    @Override
    public String getTitle() {
        // With no ad, string getters like this one return an empty string rather than null, and
        // the numeric getters below return 0.
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getTitle();
    }

    /**
     * 获取广告描述
     */
    @Override
    public String getDescription() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getDescription();
    }

    /**
     * 获取按钮文案   CTA: Call To Action
     */
    @Override
    public String getButtonText() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getButtonText();
    }

    /**
     * 获取广告评分
     */
    @Override
    public int getAppScore() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppScore();
    }

    @Override
    public int getAppCommentNum() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppCommentNum();
    }

    /**
     * 获取安装包大小
     */
    @Override
    public int getAppSize() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppSize();
    }

    /**
     * 获取广告来源
     */
    @Override
    public String getSource() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getSource();
    }

    @Override
    public LGImage getIcon() {
        if (nativeAd == null) {
            return null;
        }
        return new LGImage(nativeAd.getIcon());
    }

    /**
     * 获取广告图片
     */
    @Override
    public List<LGImage> getImageList() {
        // Always returns a new list. It is empty when there is no ad or the SDK list is null;
        // otherwise it holds one LGImage per TTImage, in the SDK's order.
        List<LGImage> images = new ArrayList<>();
        if (nativeAd != null) {
            List<TTImage> tt_images = nativeAd.getImageList();
            if (tt_images != null) {
                for (TTImage image : tt_images) {
                    images.add(new LGImage(image));
                }
            }
        }

        return images;
    }

    /**
     * 获取动作类型
     *
     * @return 交互类型
     */
    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (nativeAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        // The SDK's raw interaction type is mapped by LGBaseAd.InteractionType.getType. UNKNOWN is
        // returned directly only when no ad is wrapped.
        return LGBaseAd.InteractionType.getType(nativeAd.getInteractionType());
    }

    @Override
    public int getImageMode() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getImageMode();
    }

    /**
     * 获取过滤词
     *
     * @return 过滤词
     */
    @Override
    public List<LGFilterWord> getFilterWords() {
        // Same pattern as getImageList: a fresh list, empty for a missing ad or a null SDK list,
        // otherwise one LGFilterWord per FilterWord.
        List<LGFilterWord> filterWords = new ArrayList<>();

        if (nativeAd != null) {
            List<FilterWord> tt_filterWords = nativeAd.getFilterWords();
            if (tt_filterWords != null) {
                for (FilterWord filterWord : tt_filterWords) {
                    filterWords.add(new LGFilterWord(filterWord));
                }
            }
        }

        return filterWords;
    }

    /**
     * 获取不喜欢弹窗
     *
     * @param activity 当前展示广告的Activity
     * @return 不喜欢弹窗
     */
    @Override
    public LGAdDislike getDislikeDialog(Activity activity) {
        if (nativeAd == null) {
            return null;
        }
        // Returns null only when no ad is wrapped; otherwise the SDK's dialog is wrapped in a new
        // LGAdDislike.
        return new LGAdDislike(nativeAd.getDislikeDialog(activity));
    }

    /**
     * 用法同上
     *
     * @param dialog 自定义的弹窗
     * @return 不喜欢弹窗
     */
    @Override
    public LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
        if (nativeAd == null) {
            return null;
        }
        return new LGAdDislike(nativeAd.getDislikeDialog(dialog));
    }

    /**
     * 获取下载状态控制器
     */
    @Override
    public IDownloadStatusController getDownloadStatusController() {
        // A new controller is built on each call. At every action it re-reads nativeAd and the
        // SDK's controller and does nothing if either is null, so callers can hold it without
        // checking first.
        return new IDownloadStatusController() {
            /**
             * 切换下载状态
             */
            @Override
            public void changeDownloadStatus() {
                if (nativeAd != null &&
                    nativeAd.getDownloadStatusController() != null) {
                    nativeAd.getDownloadStatusController().changeDownloadStatus();
                }
            }

            /**
             * 取消下载
             */
            @Override
            public void cancelDownload() {
                if (nativeAd != null &&
                    nativeAd.getDownloadStatusController() != null) {
                    nativeAd.getDownloadStatusController().cancelDownload();
                }
            }
        };
    }

    /**
     * Translates TTNativeAd interaction events into AdInteractionCallback calls. Each event wraps
     * the SDK-supplied ad in a fresh TTNativeAdAdapter, so the LGNativeAd the callback receives is
     * a different object from the one whose register method was called.
     */
    private class InteractionCallbackAdapter implements
        TTNativeAd.AdInteractionListener {

        private AdInteractionCallback callback;

        public InteractionCallbackAdapter(AdInteractionCallback c) {
            callback = c;
        }

        /**
         * 广告被点击
         *
         * @param view 被点击的view
         * @param ad   广告
         */
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            TTNativeAdAdapter ttNativeAdAdapter = new TTNativeAdAdapter(ad);
            callback.onAdClicked(view, ttNativeAdAdapter);
        }

        /**
         * 广告被创意点击
         *
         * @param view 被点击的view
         * @param ad   广告
         */
        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            TTNativeAdAdapter ttNativeAdAdapter = new TTNativeAdAdapter(ad);
            callback.onAdCreativeClick(view, ttNativeAdAdapter);
        }

        /**
         * 广告显示
         *
         * @param ad 广告
         */
        @Override
        public void onAdShow(TTNativeAd ad) {
            TTNativeAdAdapter ttNativeAdAdapter = new TTNativeAdAdapter(ad);
            callback.onAdShow(ttNativeAdAdapter);
        }
    }

    /**
     * 为广告注册交互监听
     *
     * @param container 广告容器
     * @param clickAbleView 可点击的view
     * @param callback 交互监听
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View clickAbleView,
                                           AdInteractionCallback callback) {
        // In this method and the two overloads below, a missing ad means nothing is registered and
        // the callback never fires. Otherwise each registration creates its own
        // InteractionCallbackAdapter around the given callback.
        if (nativeAd == null) {
            return;
        }
        this.nativeAd.registerViewForInteraction(container, clickAbleView,
                                                 new InteractionCallbackAdapter(callback));
    }

    /**
     * 为广告注册交互监听
     *
     * @param container    广告容器
     * @param clickAbleViews 可点击的view
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container,
                                           @NonNull List<View> clickAbleViews,
                                           @Nullable List<View> creativeViews,
                                           AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }
        this.nativeAd.registerViewForInteraction(container, clickAbleViews, creativeViews,
                                                 new InteractionCallbackAdapter(callback));
    }

    /**
     * 为广告注册交互监听
     *
     * @param container    广告容器
     * @param clickAbleViews 可点击的view
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container,
                                           @NonNull List<View> clickAbleViews,
                                           @Nullable List<View> creativeViews, @Nullable View logoView,
                                           AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }
        this.nativeAd.registerViewForInteraction(container, clickAbleViews, creativeViews, logoView,
                                                 new InteractionCallbackAdapter(callback));
    }

    /**
     * 设置下载状态回调
     */
    @Override
    public void setDownloadCallback(final LGAppDownloadCallback callback) {
        // A null callback returns early without calling setDownloadListener, so the SDK ad's
        // listener is left as it was.
        if (nativeAd == null || callback == null) {
            return;
        }
        // Each TTAppDownloadListener event is forwarded one to one, with byte counts, file name
        // and app name passed through unchanged.
        nativeAd.setDownloadListener(new TTAppDownloadListener() {

            /**
             * 点击下载
             */
            @Override
            public void onIdle() {
                callback.onIdle();
            }

            /**
             * 下载中
             */
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                callback.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                callback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            /**
             * 下载失败
             */
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                callback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            /**
             * 下载完成
             */
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                callback.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                callback.onInstalled(fileName, appName);
            }
        });
    }

    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (nativeAd == null) {
            return;
        }
        // The activity is handed to the SDK for its app download flow. The call is skipped when no
        // ad is wrapped.
        nativeAd.setActivityForDownloadApp(activity);
    }

    /**
     * 获取广告view
     */
    @Override
    public View getAdView() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdView();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Returns null, not an empty map, when no ad is wrapped.
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getMediaExtraInfo();
    }
}
