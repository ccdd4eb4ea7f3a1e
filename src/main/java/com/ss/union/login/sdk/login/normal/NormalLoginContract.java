package com.ss.union.login.sdk.login.normal;

import android.support.v4.app.Fragment;

/**
 * The phone screen and its presenter, which sends the SMS code.
 */
public interface NormalLoginContract {

    interface LoginView {
        void setPresenter(Presenter presenter);

        void onSendCodeStart();

        void onSendCodeEnd();

        void pushFragment(Fragment fragment);

        void onSendCodeError(int code, String message);

        /**
         * Takes the same verify and captcha values as LGBaseSendCodeFragment.resendAfterVerify.
         */
        void onResendCode(String verify, int captcha);
    }

    interface Presenter {
        void sendCode(String mobile);
    }
}
