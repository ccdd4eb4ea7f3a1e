/*
 * Shows a warning screen before a guest account is switched, logging a show event when created and
 * a click event for each of its three buttons. The switch button pushes a OneKeySwitchFragment
 * into the same container, while the close and cancel buttons both end the host activity with the
 * CANCEL_SWITCH result. The host activity is stored in onActivityCreated, and finishWithCancel
 * reads that field, so any cancel click relies on that lifecycle step having already run.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;

public class SwitchUserWarningFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {

    private ImageView closeButton;
    private TextView switchButton;
    private TextView unswitchButton;

    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logEvent("Light_GAME", "window_show", "show_guest_switch_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name at runtime through ResourceHelper, so
        // these strings must match the resource names exactly.
        View root = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_switch_visitor_warning"), container, false);
        closeButton = (ImageView) root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_close"));
        switchButton = (TextView) root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_switch"));
        unswitchButton = (TextView) root.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_un_switch"));
        // Listeners are bound only after all three views are found, because bindClickListeners
        // calls a method on each of them.
        bindClickListeners();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (null == activity) {
            return;
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "close_guest_switch_window");
                finishWithCancel();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "click_guest_confirm_switch");
                pushFragment(OneKeySwitchFragment.newInstance());
            }
        });

        unswitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "click_guest_cancel_switch");
                finishWithCancel();
            }
        });
    }

    /**
     * Nothing happens if the activity is already finishing, so a second click does not set the
     * result twice. The outcome goes out as RESULT_OK with the cancel code, the cancel message and
     * the switch_account tag in the extras, so the receiver must read the extras to see that the
     * switch was cancelled.
     */
    private void finishWithCancel() {
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("error_code", LGAccountSwitchResult.CANCEL_SWITCH.getError_code());
            intent.putExtra("error_msg", LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
            intent.putExtra("result_code", "switch_account");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


    /**
     * Returns true for every back press, whatever the caller of this listener does with that flag.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
