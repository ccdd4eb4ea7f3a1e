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
 * 防沉迷提示页，type 为 201 到 206。未实名的类型（203 到 206）可以去实名认证，确定按钮关闭页面。
 */
public class AntiAddiFragment extends AbsMobileFragment {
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
                getActivity().finish();
            }
        });
        final int realNameType = getRealNameType(type);
        realNameButton.setVisibility(realNameType > 0 ? View.VISIBLE : View.GONE);
        realNameButton.setText("去实名认证");
        realNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileActivity.startRealName(getActivity(), 17, AppData.getInstance().getUser(), false, null, false, realNameType);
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
                return "根据防沉迷规定，未成年人今日的游戏时间已用完";
            case 203:
                return "根据防沉迷规定，需完成身份证实名认证后才能继续游戏";
            case 204:
                return "根据防沉迷规定，需完成实名认证后才能继续游戏";
            case 205:
                return "游客账号创建受限，请完成实名认证后再登录";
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
