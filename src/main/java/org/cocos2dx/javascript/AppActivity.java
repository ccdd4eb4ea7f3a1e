/*
 * The game's activity, kept in a static field so other code can reach it through Get(), which
 * returns null until the first onCreate runs. On creation it also sets up WeChat pay with the
 * application. The add methods put empty containers with a caller-given id into the engine's frame
 * layout, for ad code to find by that id later. Each one first looks the id up and returns if a
 * view already has it, so calling it again for every load never stacks duplicate containers.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2dx.javascript.wx.pay.WxPay;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine's view, and the containers that the ad managers fill by id.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity app;

    public static AppActivity Get() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate has finished; a newer activity replaces an older one here.
        app = this;
        WxPay.initWxPay(getApplication());
    }

    // 横幅广告容器，贴在屏幕底部
    public void addBannerAdContainer(int id) {
        // The id is the only check: any view with this id, of any type, counts as the container
        // being present.
        if (findViewById(id) != null) {
            return;
        }
        RelativeLayout container = new RelativeLayout(this);
        container.setId(id);
        // Full width but only as tall as its content, and pinned to the bottom edge by the gravity
        // below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mFrameLayout.addView(container, params);
    }

    // 开屏广告容器，每次加载开屏都会调用
    public void addSplashAdContainer(int id) {
        if (findViewById(id) != null) {
            return;
        }
        RelativeLayout container = new RelativeLayout(this);
        container.setId(id);
        mFrameLayout.addView(container, matchParent());
    }

    public void addTopOnSplashAdContainer(int id) {
        if (findViewById(id) != null) {
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(id);
        mFrameLayout.addView(container, matchParent());
    }

    // 跳过按钮（倒计时）放在右上角
    // 关闭开屏时会清空跳过按钮的容器，再次加载时连容器一起重建
    public void addSplashSkipView(int skipViewId, int skipContainerId) {
        // The check is on the skip view, not on its container: an emptied container left behind by
        // closing the splash does not stop a rebuild.
        if (findViewById(skipViewId) != null) {
            return;
        }
        // The old container is removed first, so the rebuilt one does not sit beside it under the
        // same id.
        mFrameLayout.removeView(findViewById(skipContainerId));
        RelativeLayout container = new RelativeLayout(this);
        container.setId(skipContainerId);
        TextView skipView = new TextView(this);
        skipView.setId(skipViewId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(skipView, params);
        mFrameLayout.addView(container, matchParent());
    }

    /**
     * A fresh params object on each call, since one object should not be shared by several views.
     */
    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
