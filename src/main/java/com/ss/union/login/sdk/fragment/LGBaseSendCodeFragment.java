package com.ss.union.login.sdk.fragment;

import android.app.AlertDialog;
import android.os.Bundle;

import com.ss.union.gamecommon.util.FragmentCallbacks;

/**
 * Base of the screens that send an SMS code through the account SDK, with the slider captcha
 * the SDK may ask for first.
 */
public abstract class LGBaseSendCodeFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    protected com.bytedance.sdk.account.a.e accountService;
    protected com.bytedance.bdturing.a_2 captchaManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are fetched while attached. getActivity() is non-null at this point.
        accountService = com.bytedance.sdk.account.d.d.b(getActivity().getApplicationContext());
        captchaManager = com.bytedance.bdturing.a_2.a();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onExtraCleanup runs after the base class teardown.
        onExtraCleanup();
    }

    /**
     * Sends the code again once the slider captcha was passed.
     */
    protected abstract void resendAfterVerify(String verify, int captcha);

    protected abstract void onExtraCleanup();

    /**
     * The failure event of the current action.
     */
    protected String getFailEvent() {
        // A null or unknown actionType counts as a login.
        if ("action_type_switch".equals(actionType)) {
            return "switch_fail";
        } else if ("action_type_bind".equals(actionType)) {
            return "bind_fail";
        }
        return "login_fail";
    }

    protected String buildErrorExtra(com.bytedance.sdk.account.a.a.d response) {
        // A null response gives an empty string.
        return response == null ? "" : response.d;
    }

    /**
     * 1105 is the account SDK's request for the slider captcha.
     */
    protected boolean isSecureCaptchaError(int errorCode) {
        return errorCode == 1105;
    }

    protected void showErrorDialog(int errorCode, String errorMsg) {
        // No dialog is shown once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(mapErrorMessage(errorCode, errorMsg))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
