/*
 * Shows a privacy-policy dialog whose text holds two tappable links, plus agree and deny buttons.
 * Agreeing hides the body, marks exitRequested and finishes the activity; onDestroy then saves the
 * agreement and notifies GameSdkManager. The first deny tap only shows a warning toast. The second
 * sends a tracking event and, when it completes or fails, sends the task to the back and kills the
 * process. If the fragment is destroyed with neither outcome, onDestroy asks GameSdkManager to
 * show the policy again.
 */
package com.ss.union.sdk.init.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.app.AppManager;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.SpanBuilder;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.tracker.InitTracker;

/**
 * 展示隐私政策的 fragment
 */
public class PrivacyPolicyFragment extends Fragment implements FragmentCallbacks.BackPressListener {

    /**
     * Static and read once per exit attempt, then reset to true, so setting it to false skips
     * moving the task to the back for only one exit.
     */
    public static boolean backgroundOnExit = true;
    private View contentView;

    private TextView policyTextView;
    private View bodyView;

    ///同意
    private View agreeButton;
    ///拒绝
    private View denyButton;

    private Activity activity;

    /**
     * Once set, the exit is underway. onDestroy then skips showing the policy again, and repeated
     * taps cannot start a second exit.
     */
    private boolean secondDenyDone = false;

    /**
     * True until the first deny tap, which only warns; the next tap starts the exit.
     */
    private boolean showFirstDeny = true;

    /**
     * Set only by finishActivity, which is reached from the agree path; onDestroy treats it as
     * agreement.
     */
    private boolean exitRequested = false;

    ///屏幕旋转
    private int lastOrientation = -1;

    public PrivacyPolicyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        int id = ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_privacy_policy");

        View root = inflater.inflate(id, container, false);

        bodyView = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_privacy_policy_body"));
        contentView = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_privacy_policy_content"));
        policyTextView = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_privacy_policy_webView"));

        agreeButton = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_privacy_policy_agree"));
        denyButton = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_privacy_policy_deny"));

        return root;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no host activity, buttons are not bound and the show event is not tracked.
        activity = getActivity();
        if (activity == null) {
            return;
        }

        bindButtons();

        InitTracker.getInstance().track("Light_GAME", "privacy_show", "privacy_window_show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Agreement is saved before onPrivacyAgreed is called. The process-exit path sets
        // secondDenyDone and skips both branches; any other destruction re-shows the policy.
        if (exitRequested) {
            GameSdkManager.getInstance().savePrivacyAgreed();
            GameSdkManager.getInstance().onPrivacyAgreed();
        } else if (!secondDenyDone) {
            GameSdkManager.getInstance().showPrivacyPolicy();
        }
    }

    /**
     * 读取服务协议和隐私条例需要点击的内容, 并设置点击事件
     */
    private void bindButtons() {

        bindPolicyText();

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDenyClicked();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InitTracker.getInstance().track("Light_GAME", "privacy_show", "click_agree");

                onAgreeClicked();
            }
        });
    }

    private void bindPolicyText() {
        String templateText = ResourceHelper.getInstance().getString("lg_privacy_policy_desc");
        String agreementText = ResourceHelper.getInstance().getString("lg_privacy_policy_desc_user_agreement");
        String policyText = ResourceHelper.getInstance().getString("lg_privacy_policy_desc_privacy_policy");

        int hilightColor = Color.parseColor("#FF8A00");

        // Each link's range is found by the first occurrence of its text in the template. For
        // example, template "Read A and B" with agreement text "A" gives start 5 and end 6. A link
        // text missing from the template gives start -1.
        int agreementStart = templateText.indexOf(agreementText);
        int agreementEnd = agreementStart + agreementText.length();

        int policyStart = templateText.indexOf(policyText);
        int policyEnd = policyStart + policyText.length();

        policyTextView.setText(SpanBuilder.from(templateText)
                .setColor(hilightColor, agreementStart, agreementEnd).setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openUserAgreement();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // 不调用 super，保留自定义颜色且不加下划线
                    }
                }, agreementStart, agreementEnd)

                .setColor(hilightColor, policyStart, policyEnd).setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openPrivacyPolicy();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // 不调用 super，保留自定义颜色且不加下划线
                    }
                }, policyStart, policyEnd)
                .build());

        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // stops a tinted box appearing over a tapped link.
        policyTextView.setHighlightColor(Color.TRANSPARENT);
        policyTextView.setMovementMethod(new LinkMovementMethod());

    }

    private void openPrivacyPolicy() {
        InitActivity.openWebPage(activity, LoginAgreementUrls.userServiceUrl());
    }

    private void openUserAgreement() {
        InitActivity.openWebPage(activity, LoginAgreementUrls.userAgreementUrl());
    }

    /**
     * secondDenyDone is set before tracking starts, so further taps during the event upload do
     * nothing. The exit waits for the tracking callback, on success or failure, so the event is
     * attempted before the process ends.
     */
    private void onDenyClicked() {
        if (showFirstDeny) {
            InitTracker.getInstance().track("Light_GAME", "privacy_show", "click_disagree");

            InitTracker.getInstance().track("Light_GAME", "confirm_show", "toast_show");

            showFirstDeny = false;

            MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_privacy_policy_waring_toast"));

        } else {
            if (!secondDenyDone) {
                secondDenyDone = true;

                InitTracker.getInstance().trackWithCallback("Light_GAME", "privacy_show", "click_disagree_second", new InitTracker.TrackCallback() {
                    @Override
                    public void onSuccess() {
                        exitProcess();
                    }

                    @Override
                    public void onFailure() {
                        exitProcess();
                    }
                });
            }
        }
    }

    /**
     * 拒绝后退出的流程:
     * 1. 将任务退到后台
     * 2. 移除注册的 Activity
     * 3. 退出进程
     */
    private void exitProcess() {
        // Order: move the task back, finish registered activities, then kill the process.
        // System.exit runs only if killProcess returns, and any Throwable is swallowed.
        try {
            if (backgroundOnExit) {
                activity.moveTaskToBack(true);
            }
            backgroundOnExit = true;

            AppManager.getInstance().finishAllActivities();

            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reads the activity again rather than using the cached field. A tap while it is already
     * finishing is ignored.
     */
    private void onAgreeClicked() {

        Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        bodyView.setVisibility(View.GONE);

        finishActivity();
    }

    private void finishActivity() {

        Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Set before finish so that onDestroy, which follows, sees it.
        exitRequested = true;

        activity.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (lastOrientation == newConfig.orientation) {
            return;
        }
        lastOrientation = newConfig.orientation;

        // The casts require policyTextView to carry margin params and contentView to sit inside a
        // LinearLayout; otherwise a ClassCastException is thrown.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) policyTextView.getLayoutParams();

        layoutParams.height = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_privacy_policy_web_height"));

        policyTextView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();

        // Height and width are both re-read from dimensions so the values for the current
        // orientation replace the inflated ones.
        containerLayoutParams.height = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_privacy_policy_container_height"));
        containerLayoutParams.width = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_privacy_policy_container_width"));

        contentView.setLayoutParams(containerLayoutParams);

    }


}
