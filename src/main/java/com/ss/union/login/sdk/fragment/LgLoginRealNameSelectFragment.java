/*
 * Shows the real-name choice dialog, where the user either goes on to real-name authentication or
 * logs in to another account. onCreate reads real_name_type from the arguments and derives the
 * active or passive mode. onViewCreated uses that mode to pick the texts and show or hide the
 * close icon. onClick uses it to set the close-button flags passed to the next page and to choose
 * each report tag. The weak-auth path hands this fragment's own arguments bundle onward. The login
 * path builds a fresh bundle and picks the one-key switch or bind page by whether an open id is
 * stored.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;

public class LgLoginRealNameSelectFragment extends AbsMobileFragment implements View.OnClickListener, FragmentCallbacks.BackPressListener{
    //返回键
    private ImageView backIcon;
    //X 按钮
    private ImageView closeIcon;
    //标题
    private TextView titleText;
    //描述信息
    private TextView contentText;
    //弱认证按钮
    private Button weaknessButton;
    //去登陆按钮
    private Button enhanceButton;

    //默认调用方式是：被动调用
    private boolean isActiveInvoke = false;

    /**
     * Value of real_name_type from the arguments, or 0 when the key is absent. 108 switches the
     * dialog to active mode, and 103 and 104 select their own passive descriptions.
     */
    private int realNameType;

    /**
     * A null bundle is attached as an empty one: the weak-auth click later writes into
     * getArguments(), so that path needs a bundle here.
     */
    public static LgLoginRealNameSelectFragment newInstance(Bundle args) {
        LgLoginRealNameSelectFragment fragment = new LgLoginRealNameSelectFragment();
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, so the dialog shows as a passive call
        // with the inner-invoke description.
        if (getArguments() != null) {
            realNameType = getArguments().getInt("real_name_type");
            // Example: real_name_type 108 gives active mode. 103, or a missing key read as 0,
            // gives passive mode.
            isActiveInvoke = realNameType == 108;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and view ids are looked up by name through ResourceHelper rather than
        // generated constants, so every name here must match a packaged resource.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_sdk_common_dialog"), container, false);
        backIcon = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_iv_back"));
        closeIcon = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_iv_close"));
        titleText = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_tv_title"));
        contentText = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_tv_content"));
        weaknessButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_weakness_btn"));
        enhanceButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_enhance_btn"));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //UI文案设置
        titleText.setText(ResourceHelper.getInstance().getString("lg_real_name_title"));
        enhanceButton.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_to_login"));

        // The back icon is hidden in both modes. It still gets a click listener below, but onClick
        // has no branch for it.
        backIcon.setVisibility(View.GONE);
        // Only an active invocation can be dismissed with X. A passive one leaves the user just
        // the two buttons, or back press because onBackPressed leaves it to the activity.
        if (isActiveInvoke) {
            closeIcon.setVisibility(View.VISIBLE);
            contentText.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_description_outer_invoke"));
            weaknessButton.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_continue_auth"));
        } else {
            closeIcon.setVisibility(View.GONE);
            // Passive mode: 103 and 104 each pick their own description. Any other type, including
            // 0 from a missing key, falls to the inner-invoke text.
            switch (realNameType) {
                case 103:
                    contentText.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_description_guest_create_fail"));
                    break;
                case 104:
                    contentText.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_description_guest_time_limit"));
                    break;
                default:
                    contentText.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_description_inner_invoke"));
                    break;
            }
            weaknessButton.setText(ResourceHelper.getInstance().getString("lg_login_and_real_name_dialog_to_auth"));
        }

        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        enhanceButton.setOnClickListener(this);
        weaknessButton.setOnClickListener(this);
        // Sent each time onViewCreated runs, with the tag chosen by the mode.
        reportChoseEvent();
    }

    @Override
    public void onClick(View v) {
        if (v == closeIcon) {
            closeActivity();
        } else if (v == weaknessButton) {
            // Writes into this fragment's own arguments and passes that bundle to the auth page,
            // so real_name_type goes along with the added keys. newInstance always attaches a
            // bundle, which this path relies on.
            Bundle args = getArguments();
            // show_back_btn is set true in both modes. In active mode key_real_name_show_close_btn
            // is left as the caller set it, if at all.
            args.putBoolean("show_back_btn", true);
            args.putString("key_page_from", "page_from_login_real_name_select");
            //被动调用时，弱认证不显示关闭按钮
            if(!isActiveInvoke){
                args.putBoolean("key_real_name_show_close_btn", false);
            }
            pushFragment(LGRealNameAuthFragment.newInstance(args));
            AntiAddictionReporter.report(isActiveInvoke ? "realname_window_zhudong" : "realname_window_beidong");
        } else if (v == enhanceButton) {
            // Without an attached activity this click does nothing, not even the report.
            if (getActivity() != null) {
                Bundle args = new Bundle();
                args.putInt("flow_type", MobileActivity.FLOW_LOGIN_SWITCH_ACCOUNT);
                args.putBoolean("key_from_login_or_real_name", true);
                //被动调用时，一键登录页面不显示关闭按钮
                args.putBoolean("key_is_show_close_btn", isActiveInvoke);
                // With no stored open id, the user goes to the switch page with
                // key_from_visitor_limit set. Otherwise the user goes to the bind page. Both pages
                // get the same flow_type and close-button flag.
                if (TextUtils.isEmpty(AppData.getInstance().getOpenId())) {
                    args.putBoolean("key_from_visitor_limit", true);
                    pushFragment(FragmentUtils.withArguments(OneKeySwitchFragment.newInstance(), args));
                } else {
                    pushFragment(FragmentUtils.withArguments(OneKeyBindFragment.newInstance(), args));
                }
                AntiAddictionReporter.report(isActiveInvoke ? "realname_login_zhudong" : "realname_login_beidong");
            }
        }
    }

    /**
     * 关闭当前 activity
     */
    private void closeActivity() {
        // Only the X icon reaches this, and that icon is visible only in active mode.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 选择弹窗展示上报
     */
    private void reportChoseEvent() {
        AntiAddictionReporter.report(isActiveInvoke ? "realname_chose_zhudong" : "realname_chose_beidong");
    }

    /**
     * Same result in both modes, so this dialog never takes the back key itself.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
