/*
 * Shows an anti-addiction notice in the shared dialog layout, with its text chosen by the type
 * argument. The confirm button reports the type and closes the activity. The second button appears
 * only when getRealNameType maps the type to a real-name page; it opens the real-name flow for the
 * current user with that page type and also closes this activity. The back and close icons are
 * hidden, so the two buttons are the only way out.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;

/**
 * 防沉迷提示页，type 为 201 到 206：201/202 夜间（已/未实名），203/204 当日时间用完，205 游客创建受限，206 游客时间用完。
 * 203 到 206 可以去实名认证，确定按钮关闭页面。
 */
public class AntiAddiFragment extends AbsMobileFragment {
    /**
     * Stays 0 without arguments, which gives the default message and hides the real-name button.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_sdk_common_dialog"), container, false);
        // Both header icons are hidden for every type.
        view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_iv_back")).setVisibility(View.GONE);
        view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_iv_close")).setVisibility(View.GONE);
        ((TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_tv_title"))).setText("防沉迷提示");
        ((TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_dialog_tv_content"))).setText(getMessage(type));
        Button confirmButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_weakness_btn"));
        Button realNameButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sdk_common_enhance_btn"));
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiAddictionReporter.reportClickConfirmAntiAddiction(type);
                // Finishing the host activity, rather than popping the fragment, is what ends the
                // notice.
                getActivity().finish();
            }
        });
        final int realNameType = getRealNameType(type);
        // Example: type 204 maps to 105, so the button shows and the flow opens with page type
        // 105; types 201 and 202 map to 0, which hides it.
        realNameButton.setVisibility(realNameType > 0 ? View.VISIBLE : View.GONE);
        realNameButton.setText("去实名认证");
        realNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user from AppData is passed along with realNameType; the other
                // arguments are fixed.
                MobileActivity.startRealName(getActivity(), MobileActivity.FLOW_REAL_NAME, AppData.getInstance().getUser(), false, null, false, realNameType);
                getActivity().finish();
            }
        });
        return view;
    }

    private static String getMessage(int type) {
        switch (type) {
            case 201:
                return "当前时段无法继续游戏，请合理安排游戏时间";
            case 202:
                return "根据防沉迷规定，未实名用户22:00至次日8:00无法进行游戏";
            case 203:
            case 204:
                return "根据防沉迷规定，今日的游戏时间已用完，请合理安排游戏时间";
            case 205:
                return "游客账号创建受限，请完成实名认证后再登录";
            // 206 and any type outside 201 to 205 fall here, including 0.
            default:
                return "游客体验时间已用完，请完成实名认证后继续游戏";
        }
    }

    /**
     * The real-name page type whose cancel led here (see LGRealNameAuthFragment); 0 where the user
     * is verified already.
     */
    private static int getRealNameType(int type) {
        switch (type) {
            case 203:
            case 204:
                return 105;
            case 205:
                return 103;
            case 206:
                return 104;
            default:
                return 0;
        }
    }
}
