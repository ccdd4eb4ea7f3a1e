/*
 * View/presenter contract for the one-key phone screen: the view receives its presenter, which
 * requests the device's phone info within a timeout, runs the carrier login, and has a release
 * call.
 */
package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;

import com.ss.union.login.sdk.login.onekey.callback.AuthListener;
import com.ss.union.login.sdk.login.onekey.callback.OneKeyLoginListener;

public interface OneKeyContract {

    interface View {
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void requestPhoneInfo(AuthListener listener, int timeout);

        void oneKeyLogin(Activity activity, OneKeyLoginListener listener);

        void release();
    }
}
