/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: an express (template) ad. It renders
 * into a plain view of the size the request asked for, reports a show each time that view reaches a window and a click
 * when it is tapped; its close button closes the interaction dialog or, elsewhere, picks the dislike reason.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    static final int INTERACTION_TYPE_BROWSER = 2;
    static final int ERROR_NO_EXPRESS_SIZE = -2;
    static final String DISLIKE_REASON = "Not interested";

    private final Context context;
    private final AdSlot adSlot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View expressView;
    private Dialog dialog;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // The ads made here promote no app, so there is no download to report.
    }

    public void setSlideIntervalTime(int intervalMillis) {
        // Each ad made here has one creative, so there is nothing to rotate.
    }

    public int getInteractionType() {
        // This stub always returns 2, the browser type. The real SDK returns the type that the
        // served ad carries, which can also be a landing page, a download or a dial.
        return INTERACTION_TYPE_BROWSER;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adSlot.expressViewAcceptedWidth <= 0 || adSlot.expressViewAcceptedHeight <= 0) {
                    listener.onRenderFail(null, "AdSlot has no express view size", ERROR_NO_EXPRESS_SIZE);
                    return;
                }
                listener.onRenderSuccess(getExpressView(), adSlot.expressViewAcceptedWidth, adSlot.expressViewAcceptedHeight);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        View view = getExpressView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    private View getExpressView() {
        if (expressView != null) {
            return expressView;
        }
        float density = context.getResources().getDisplayMetrics().density;
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams((int) (adSlot.expressViewAcceptedWidth * density),
                (int) (adSlot.expressViewAcceptedHeight * density)));
        layout.setBackgroundColor(Color.rgb(255, 224, 178));

        TextView content = new TextView(context);
        content.setText("Ad " + adSlot.codeId);
        content.setTextColor(Color.rgb(33, 33, 33));
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(layout, getInteractionType());
                }
            }
        });
        layout.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.rgb(97, 97, 97));
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                } else if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, DISLIKE_REASON);
                }
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(layout, getInteractionType());
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        expressView = layout;
        return layout;
    }
}
