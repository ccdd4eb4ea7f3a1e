/*
 * Runs a runtime-permission request inside its host activity and shows a prompt when permissions
 * stay denied. Once the fragment is destroyed, it passes the final granted and denied lists to a
 * static callback. onActivityCreated reads the arguments and schedules startPermissionRequest.
 * That method picks which targets to ask for, either every ungranted one or only those outside a
 * 48-hour per-permission interval, then calls requestPermissions. Its result flows into
 * onPermissionChecked, which either ends the flow or shows the denied or never-ask prompt; the
 * never-ask prompt leads to system settings and back to the same check. finishPermissionFlow
 * stores the lists that onDestroy later dispatches, and onDestroy relaunches the request if no
 * lists were stored.
 */
package com.ss.union.sdk.init.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.common.permission.settings.PermissionSettingsNavigator;
import com.ss.union.sdk.init.InitActivity;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 基于不同模式处理权限申请和提示的 fragment
 */
public class PermissionFragment extends Fragment implements FragmentCallbacks.BackPressListener {

    /**
     * Shared by all instances and cleared after the first dispatch, so a callback hears at most
     * one result; it must be set again for the next request.
     */
    public static LGRequestPermissionCallback permissionCallback;

    /**
     * Does nothing when no callback is set; the lists are handed over as they are, without copying
     * here.
     */
    public static void dispatchPermissionResult(List<String> granted, List<String> denied) {
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionResult(granted, denied);
            permissionCallback = null;
        }
    }

    ///拒绝服务权限提示视图
    private View contentView;
    ///提示文案
    private TextView titleView;
    ///警告
    private TextView warningView;
    ///同意
    private TextView allowButton;
    ///拒绝
    private TextView denyButton;
    /**
     * Cached in onActivityCreated and used by the filters and by finishPermissionFlow, which calls
     * finish on it; it stays null if the fragment had no host at that point.
     */
    private Activity activity;
    ///已授权和未授权的权限，在 fragment 销毁时回调
    private List<String> pendingGranted;
    /**
     * Set together with pendingGranted in finishPermissionFlow; onDestroy only tests
     * pendingGranted to choose between dispatching and relaunching.
     */
    private List<String> pendingDenied;
    ///屏幕旋转
    private int lastOrientation = -1;

    ///直接忽略时间间隔
    private boolean skipTimeSpace = false;
    ///请求权限列表
    private String[] targetPermissions;

    /**
     * Inputs arrive through the arguments bundle under "key_skip_time_space" and
     * "key_target_permission", not through this constructor.
     */
    public PermissionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and view ids are looked up by resource name at runtime; contentView must
        // resolve, because onActivityCreated posts through it and onConfigurationChanged reads its
        // layout params.
        int id = ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_permission");

        View root = inflater.inflate(id, container, false);

        contentView = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_request_permission_content"));

        titleView = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_request_permission_title"));

        warningView = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_request_permission_waring"));

        allowButton = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_request_permission_allow"));

        denyButton = root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_request_permission_deny"));

        return root;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no host activity the method returns before scheduling anything, so no request
        // starts and nothing is finished or dispatched.
        activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without arguments, skipTimeSpace stays false and targetPermissions stays null, so the
        // flow later ends at once with two empty lists.
        if (getArguments() != null) {
            skipTimeSpace = getArguments().getBoolean("key_skip_time_space", false);

            targetPermissions = getArguments().getStringArray("key_target_permission");
        }

        // Runs the request on the UI thread 100 ms later through contentView's handler rather than
        // inside this lifecycle callback.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPermissionRequest();
            }
        }, 100L);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // pendingGranted is only non-null after finishPermissionFlow ran. The result is posted
        // through TaskDispatcher and then cleared, so a second pass cannot resend it.
        if (pendingGranted != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dispatchPermissionResult(pendingGranted, pendingDenied);

                    pendingGranted = null;
                    pendingDenied = null;
                }
            });
        } else {
            // Reached when the fragment is destroyed before the flow stored its lists. The request
            // is started again with the same skip flag and permissions.
            InitActivity.launchPermissionRequest(SdkContext.getContext(), skipTimeSpace, targetPermissions);
        }
    }

    /**
     * Also called from the allow button of the denied prompt; each run hides the prompt first,
     * then filters the targets again against the current grant state.
     */
    private void startPermissionRequest() {
        Logger.error("PermissionFragment", "start request permission");
        hideContent();

        if (hasTargetPermissions()) {
            if (skipTimeSpace) {
                // In skip mode the stored timestamps are ignored and every ungranted target is
                // asked for.
                List<String> ungranted = filterUngranted(activity, targetPermissions);
                requestUngranted(ungranted);
            } else {
                List<String> requestable = filterRequestable(activity, targetPermissions);
                requestUngranted(requestable);
            }
        } else {
            finishPermissionFlow();
        }
    }

    /**
     * 为未授权列表添加请求记录，然后请求未授权列表
     */
    private void requestUngranted(List<String> ungranted) {
        // All permissions in one batch get the same timestamp, saved before the system dialog, so
        // the interval counts from when they were asked, whatever the answer. An empty list skips
        // the dialog and ends the flow with the current grant state.
        if (ungranted.size() > 0) {
            long timestamp = System.currentTimeMillis();
            for (String permission : ungranted) {
                GameSdkManager.getInstance().saveTimestamp(permission, timestamp);
            }

            String[] requestList = ungranted.toArray(new String[ungranted.size()]);
            // Request code 10086 is the one onRequestPermissionsResult matches.
            requestPermissions(requestList, 10086);
        } else {
            finishPermissionFlow();
        }
    }

    ///过滤未授权请求
    private static List<String> filterUngranted(Activity activity, String[] permissions) {
        // Keeps input order; already granted permissions are dropped.
        List<String> list = new ArrayList<>(permissions.length);

        for (String permission : permissions) {

            if (!PermissionChecker.grantChecker.hasPermissions(activity, permission)) {
                list.add(permission);
            }

        }
        return list;
    }

    /**
     * 过滤在允许时间间隔内的请求，最终需要系统请求的权限列表
     */
    private static List<String> filterRequestable(Activity activity, String[] permissions) {
        // Example with the 48-hour interval (172800000 ms): last asked 10 h ago, so skipped; last
        // asked 50 h ago, so added only if shouldShowRationale is true; getTimestamp returned -1,
        // so added at once. READ_PHONE_STATE, when not granted, is added every time. Timestamps
        // are only read here, never saved.
        List<String> list = new ArrayList<>(permissions.length);

        for (String permission : permissions) {

            if (PermissionChecker.grantChecker.hasPermissions(activity, permission)) {
                continue;
            }

            if (READ_PHONE_STATE.equals(permission)) {
                //电话权限特殊，不受时间间隔约束每次请求
                list.add(permission);
                continue;
            }

            ///我们默认所有权限申请间隔周期相同
            long lastTime = GameSdkManager.getInstance().getTimestamp(permission);

            //是否请求过权限
            boolean isRequested = lastTime != -1;

            //是否在时间间隔外
            boolean isTimeout = System.currentTimeMillis() - lastTime >= 172800000L;

            //权限组中只要获取到还未被请求过的，即发起权限请求
            if (!isRequested) {
                // When lastTime is -1, isTimeout is also true, but this branch decides first.
                list.add(permission);
            } else {
                // Past the interval, a permission whose rationale flag is false is left out, so
                // the system dialog is not shown for it.
                if (isTimeout) {
                    //只有未被授权、在时间间隔外且仍可再次询问的才请求权限
                    if (shouldShowRationale(activity, permission)) {
                        list.add(permission);
                    }
                }
            }

        }
        return list;
    }

    /**
     * Classifies every target by its grant state at this moment, not by what the user answered. No
     * targets gives two empty lists. Finishing the activity leads to onDestroy, which delivers
     * these lists.
     */
    private void finishPermissionFlow() {
        Logger.error("PermissionFragment", "end request permission");
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();

        if (hasTargetPermissions()) {
            for (String permission : targetPermissions) {
                if (PermissionChecker.grantChecker.hasPermissions(activity, permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
        }

        pendingGranted = granted;
        pendingDenied = denied;
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10010 is the request code showNeverAskView passes when opening settings.
        if (requestCode == 10010) {
            Logger.error("PermissionFragment", "permission setting result: " + requestCode + " : " + resultCode);

            //从设置页返回后重新检查权限授权状况
            onPermissionChecked();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permissions and grantResults arrays are not read; onPermissionChecked queries the
        // checker again instead.
        if (requestCode == 10086) {
            ///授权流程结束
            onPermissionChecked();
        }
    }

    /**
     * Reports one event per group: "1" held, "2" not held but shouldShowRationale
     * true, "3" otherwise. Storage counts as "1" only when both read and write are held.
     */
    private void reportPermissionStatus() {
        if (PermissionChecker.grantChecker.hasPermissions(activity, ACCESS_FINE_LOCATION)) {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "location_authorize", "1");

        } else if (shouldShowRationale(activity, ACCESS_FINE_LOCATION)) {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "location_authorize", "2");

        } else {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "location_authorize", "3");
        }

        // Storage reports "2" only when the rationale flag is true for both read and write; if
        // only one has it, "3" is reported.
        if (PermissionChecker.grantChecker.hasPermissions(activity, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)) {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "file_authorize", "1");

        } else if (shouldShowRationale(activity, READ_EXTERNAL_STORAGE) && shouldShowRationale(activity, WRITE_EXTERNAL_STORAGE)) {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "file_authorize", "2");

        } else {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "file_authorize", "3");
        }

        if (PermissionChecker.grantChecker.hasPermissions(activity, READ_PHONE_STATE)) {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "device_authorize", "1");

        } else if (shouldShowRationale(activity, READ_PHONE_STATE)) {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "device_authorize", "2");

        } else {
            EventLogger.logEventWithValue("Light_GAME", "system_authority", "device_authorize", "3");
        }
    }

    /**
     * 处理权限请求结果
     */
    private void onPermissionChecked() {
        // In skip mode the first ungranted target in array order decides. For example, with
        // targets [A, B], A granted and B denied with rationale false, the never-ask prompt is
        // shown. In the other mode only READ_PHONE_STATE is checked, whether or not it is among
        // the targets; other denials still end the flow.
        if (hasTargetPermissions()) {
            if (skipTimeSpace) {

                boolean denied = false;
                boolean neverAsk = false;

                for (String permission : targetPermissions) {

                    if (PermissionChecker.grantChecker.hasPermissions(activity, permission)) {
                        continue;
                    }

                    if (shouldShowRationale(activity, permission)) {
                        ///拒绝职权
                        denied = true;
                        break;
                    } else {
                        ///未被授权
                        neverAsk = true;
                        break;
                    }
                }

                if (denied) {
                    showDeniedView();
                } else if (neverAsk) {
                    showNeverAskView();
                } else {
                    finishPermissionFlow();
                }
            } else {
                // The status events are sent on every check in this mode, including rechecks after
                // settings or the allow button.
                reportPermissionStatus();

                if (!PermissionChecker.grantChecker.hasPermissions(activity, READ_PHONE_STATE)) {
                    if (shouldShowRationale(activity, READ_PHONE_STATE)) {
                        showDeniedView();
                    } else {
                        showNeverAskView();
                    }
                } else {
                    finishPermissionFlow();
                }
            }
        } else {
            finishPermissionFlow();
        }
    }

    /**
     * 被拒绝显示的文案
     */
    private void showDeniedView() {
        // Does nothing when contentView is missing, so the flow waits without a prompt. Listeners
        // are replaced each time the prompt is shown, so repeated calls do not stack them.
        if (contentView != null) {
            EventLogger.logEvent("Light_GAME", "device_authority", "forbid_show");

            contentView.setVisibility(View.VISIBLE);

            warningView.setText(ResourceHelper.getInstance().getString("lg_request_permission_waring1"));

            allowButton.setText(ResourceHelper.getInstance().getString("lg_request_permission_allow"));
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("Light_GAME", "device_authority", "click_allow");

                    // Runs the filtering and system request again. In the non-skip mode an
                    // ungranted READ_PHONE_STATE always passes filterRequestable.
                    startPermissionRequest();
                }
            });

            denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("Light_GAME", "device_authority", "click_forbid_one");

                    finishPermissionFlow();
                }
            });
        }
    }

    /**
     * 拒绝并且不再询问的文案内容
     */
    private void showNeverAskView() {
        // Same null guard as the denied prompt. Its allow button opens settings instead of
        // re-requesting, because the system dialog would not be offered for these permissions.
        if (contentView != null) {
            EventLogger.logEvent("Light_GAME", "device_authority", "forbid_never_show");

            contentView.setVisibility(View.VISIBLE);

            warningView.setText(ResourceHelper.getInstance().getString("lg_request_permission_waring2"));

            allowButton.setText(ResourceHelper.getInstance().getString("lg_request_permission_go_setting"));
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("Light_GAME", "device_authority", "click_to_setup");

                    // The result comes back through onActivityResult with code 10010, which
                    // re-runs onPermissionChecked.
                    PermissionSettingsNavigator.openSettings(PermissionFragment.this, 10010);
                }
            });

            denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("Light_GAME", "device_authority", "click_forbid_two");

                    finishPermissionFlow();
                }
            });
        }
    }

    private void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // lastOrientation starts at -1, which matches no orientation value, so the first change
        // always applies.
        if (lastOrientation == newConfig.orientation) {
            return;
        }

        lastOrientation = newConfig.orientation;

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();

        // The width dimension is re-read so the value for the current configuration replaces the
        // one set at inflation.
        layoutParams.width = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_request_permission_container_width"));

        contentView.setLayoutParams(layoutParams);

    }

    /**
     * A null array and an empty array both count as no targets.
     */
    private boolean hasTargetPermissions() {
        return targetPermissions != null && targetPermissions.length > 0;
    }

    private static boolean shouldShowRationale(@NonNull final Activity activity, @NonNull final String permission) {
        return PermissionChecker.shouldShowRationale(activity, permission);
    }

    /**
     * 判断是否需要请求权限
     *
     * @param ignoreRequestInterval {@code false} 使用时间间隔过滤，否则直接比较权限是否被授予
     */
    public static boolean needsRequest(Activity activity, String[] permissions, boolean ignoreRequestInterval) {
        // Uses the same filters as the request itself but saves no timestamps, so callers can ask
        // before launching. It returns false for a null activity or for null or empty permissions.
        if (permissions == null || permissions.length <= 0 || activity == null) {
            return false;
        }

        List<String> requestList;


        if (ignoreRequestInterval) {
            requestList = filterUngranted(activity, permissions);
        } else {
            requestList = filterRequestable(activity, permissions);
        }
        return requestList != null && requestList.size() > 0;
    }
}
