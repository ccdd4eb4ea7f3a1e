/*
 * Runs a phone-number entry screen for SMS login: the enter button or the keyboard's done action
 * checks that the number is exactly eleven digits and sends it through accountService.a with a
 * callback object. A successful send pushes LGSmsCodeFragment carrying the number, a retry time
 * and the send timestamp. An error shows either a message under the field or a dialog, and the
 * callback's f method opens captchaManager.a, whose success sends the code again through
 * resendAfterVerify. The error message, the red frame and the phoneErrorShown flag are set
 * together by a failed check and undone together by the next edit.
 */
package com.ss.union.login.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.bdturing.b_2;
import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.f.a.e;
import com.bytedance.sdk.account.f.b.a.b;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Deprecated
public class LGLoginBySmsCodeFragment extends LGBaseSendCodeFragment implements FragmentCallbacks.BackPressListener {
    private ImageView clearButton;
    private LinearLayout codeFrame;
    private TextView enterButton;
    private LinearLayout loginLayout;
    /**
     * Starts at 1 but is replaced in onCreate by getActionCode(); it is the step code attached to
     * the events this screen logs.
     */
    private int loginStep = 1;
    private LGFormattedEditText phoneInput;
    private TextView phoneErrorView;
    /**
     * Set when a number fails the format check; the next text change uses it to restore the normal
     * frame background and hide the message.
     */
    private boolean phoneErrorShown;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Every view is looked up by resource name through ResourceHelper. These fields stay null
        // until this runs, so the listeners are wired in onActivityCreated, which the fragment
        // lifecycle calls afterwards.
        View view = layoutInflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_login_by_sms_captcha"), viewGroup, false);
        this.phoneInput = (LGFormattedEditText) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tt_sms_login_phone_input"));
        this.loginLayout = (LinearLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_login"));
        this.codeFrame = (LinearLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "code_frame"));
        this.clearButton = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_slice_iv"));
        this.enterButton = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tt_sms_login_enter_btn"));
        this.phoneErrorView = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_phone_format_error"));
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logDebug("sms login");
        Bundle arguments = getArguments();
        // A missing "action_type" argument falls back to "action_type_login". With no arguments
        // bundle at all, actionType keeps the value the base class gave it.
        if (arguments != null) {
            this.actionType = arguments.getString("action_type", "action_type_login");
        }
        this.loginStep = getActionCode();
        EventLogger.logEventWithCodeDuration("Light_GAME", "window_show", "phone_login", 0, this.loginStep);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The fragment registers itself as a global layout listener here, and onDestroyView
        // removes it; the two calls must stay paired.
        this.phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Both branches return false, so the editor still runs its default handling after
                // the done action submits.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    LGLoginBySmsCodeFragment.this.submitPhone();
                    return false;
                }
                return false;
            }
        });
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Acts only on transitions. Typing the first character into an empty field, while
                // the clear icon is hidden and enter is disabled, shows the icon and enables
                // enter. Deleting back to empty while the icon shows hides it and disables enter.
                // Other edits leave both alone.
                if (editable.length() > 0 && LGLoginBySmsCodeFragment.this.clearButton.getVisibility() == View.GONE && !LGLoginBySmsCodeFragment.this.enterButton.isEnabled()) {
                    LGLoginBySmsCodeFragment.this.clearButton.setVisibility(View.VISIBLE);
                    LGLoginBySmsCodeFragment.this.enterButton.setEnabled(true);
                } else if (editable.length() == 0 && LGLoginBySmsCodeFragment.this.clearButton.getVisibility() == View.VISIBLE) {
                    LGLoginBySmsCodeFragment.this.clearButton.setVisibility(View.GONE);
                    LGLoginBySmsCodeFragment.this.enterButton.setEnabled(false);
                }
                // Any edit after a failed check, even a single character, removes the red frame
                // and the message. This way the error only describes the text that was actually
                // checked.
                if (LGLoginBySmsCodeFragment.this.phoneErrorShown) {
                    LGLoginBySmsCodeFragment.this.phoneErrorShown = false;
                    if (LGLoginBySmsCodeFragment.this.codeFrame != null) {
                        LGLoginBySmsCodeFragment.this.codeFrame.setBackground(LGLoginBySmsCodeFragment.this.getResources().getDrawable(ResourceHelper.getInstance().getIdentifier("drawable", "login_input_bg")));
                    }
                    LGLoginBySmsCodeFragment.this.clearPhoneError();
                }
            }
        });
        this.enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LGLoginBySmsCodeFragment.this.submitPhone();
            }
        });
        // The watcher fires only on later edits, so the button and icon are matched here to any
        // text the field already holds, such as restored input.
        if (!StringUtils.isEmpty(this.phoneInput.getRealText())) {
            this.enterButton.setEnabled(true);
            this.clearButton.setVisibility(View.VISIBLE);
        } else {
            this.enterButton.setEnabled(false);
            this.clearButton.setVisibility(View.GONE);
        }
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LGLoginBySmsCodeFragment.this.phoneInput != null) {
                    // Clearing the text triggers afterTextChanged, which disables enter while the
                    // icon is still visible. The line below then hides the icon in case the
                    // watcher did not.
                    LGLoginBySmsCodeFragment.this.phoneInput.setText("");
                }
                if (LGLoginBySmsCodeFragment.this.clearButton != null) {
                    LGLoginBySmsCodeFragment.this.clearButton.setVisibility(View.GONE);
                }
            }
        });
        showSoftKeyboard();
    }

    /**
     * Focuses the field and asks for the soft keyboard. Nothing is shown if the input method
     * service is unavailable.
     */
    private void showSoftKeyboard() {
        this.phoneInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.showSoftInput(this.phoneInput, 0);
    }

    /**
     * Undoes showPhoneError: it hides and empties the message and moves the enter button's top
     * margin from 8dp back to 18dp. It does nothing when the message is not visible.
     */
    private void clearPhoneError() {
        if (this.phoneErrorView != null && this.phoneErrorView.getVisibility() == View.VISIBLE) {
            this.phoneErrorView.setVisibility(View.GONE);
            this.phoneErrorView.setText("");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.enterButton.getLayoutParams();
            layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 18.0f), 0, 0);
            this.enterButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // Puts the cursor after the last character once the restored text is back.
        this.phoneInput.setSelection(this.phoneInput.getText().length());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.phoneInput != null) {
            this.phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void submitPhone() {
        // Clears any earlier error first, because showPhoneError only acts when the message view
        // is GONE; without this a second bad number would keep the old state.
        clearPhoneError();
        if (this.phoneInput != null) {
            String realText = this.phoneInput.getRealText();
            // An invalid number sets the flag, switches the frame to the error drawable and shows
            // the format message. A valid one shows loading, drops focus, logs the step and sends.
            if (!isValidPhone(realText)) {
                this.phoneErrorShown = true;
                if (this.codeFrame != null) {
                    this.codeFrame.setBackground(getResources().getDrawable(ResourceHelper.getInstance().getIdentifier("drawable", "lg_login_input_phone_err")));
                }
                showPhoneError("手机号格式错误，重新输入");
            } else {
                showLoading();
                this.phoneInput.clearFocus();
                EventLogger.logEventWithCodeDuration("Light_GAME", "click_button", "phone_next_step", 0, this.loginStep);
                sendSmsCode(realText);
                DebugLog.logPhoneSubmit();
            }
        }
    }

    /**
     * Does nothing when accountService is null. Otherwise the result reaches one of the anonymous
     * callback's methods below, and each of them hides the loading shown by submitPhone.
     */
    void sendSmsCode(final String mobile) {
        if (this.accountService != null) {
            this.accountService.a(mobile, null, 24, new b() {
                @Override
                public void g(com.bytedance.sdk.account.a.a.b response) {
                    e((d) response);
                }

                @Override
                public void e(d<e> response) {
                    Log.e("LoginBySmsCodeFragment", "onSuccess: accountAPI.sendCode==");
                    LGLoginBySmsCodeFragment.this.hideLoading();
                    EventLogger.logEventWithDuration("Light_GAME", "send_message", "success", "phone_page", 0, LGLoginBySmsCodeFragment.this.loginStep);
                    // The retry time defaults to 30 and is replaced by response.h.s only when both
                    // response and response.h exist. It is passed to LGSmsCodeFragment together
                    // with the current time in milliseconds.
                    int retryTime = 30;
                    if (response != null && response.h != null) {
                        retryTime = response.h.s;
                    }
                    LGLoginBySmsCodeFragment.this.pushFragment(FragmentArgsBuilder.of(LGSmsCodeFragment.class).put("mobile", mobile).put("retry_time", retryTime).put("current_time", System.currentTimeMillis()).put("index", MobileActivity.SMS_CODE_LOGIN_FRAGMENT_INDEX).put("action_type", LGLoginBySmsCodeFragment.this.actionType).build());
                    DebugLog.logSendCodeSuccess();
                }

                @Override
                public void a(d<e> response, int i) {
                    Log.e("LoginBySmsCodeFragment", "onError: accountAPI.sendCode error =" + i + " msg =" + response.d);
                    LGLoginBySmsCodeFragment.this.hideLoading();
                    EventLogger.logEventWithLogId("Light_GAME", LGLoginBySmsCodeFragment.this.getFailEvent(), "APP_CLOUD_MOBILE", "manual", i, 3L, LGLoginBySmsCodeFragment.this.buildErrorExtra(response));
                    // When response.h exists, codes accepted by isSecureCaptchaError are shown
                    // inline under the field through mapErrorMessage, and all others open a
                    // dialog. Without response.h, only the log and hideLoading happen.
                    if (response != null && response.h != null) {
                        String errorMessage = response.h.b;
                        int errorCode = response.h.a;
                        if (LGLoginBySmsCodeFragment.this.isSecureCaptchaError(errorCode)) {
                            LGLoginBySmsCodeFragment.this.showPhoneError(LGLoginBySmsCodeFragment.this.mapErrorMessage(errorCode, errorMessage));
                        } else {
                            LGLoginBySmsCodeFragment.this.showErrorDialog(errorCode, errorMessage);
                        }
                    }
                }

                @Override
                public void f(final d<e> response) {
                    Log.e("LoginBySmsCodeFragment", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha==" + response.c);
                    LGLoginBySmsCodeFragment.this.hideLoading();
                    EventLogger.logEventWithLogId("Light_GAME", LGLoginBySmsCodeFragment.this.getFailEvent(), "APP_CLOUD_MOBILE", "manual", 1105, 3L, LGLoginBySmsCodeFragment.this.buildErrorExtra(response));
                    // Read once and captured as final, so both slider callbacks log the same step
                    // code.
                    final int stepInPage = LGLoginBySmsCodeFragment.this.getActionCode();
                    if (LGLoginBySmsCodeFragment.this.captchaManager != null) {
                        // Without a captchaManager, nothing happens after the failure is logged
                        // and loading is hidden.
                        LGLoginBySmsCodeFragment.this.captchaManager.a(LGLoginBySmsCodeFragment.this.getActivity(), 2, new b_2() {
                            @Override
                            public void a(int i) {
                                // A failed slider only logs; nothing is resent, so the user stays
                                // on this screen and can submit again.
                                EventLogger.logEventWithCodeDuration("Light_GAME", "slide_verification_code_result", "slide_verification_code_fail", i, stepInPage);
                                LGLoginBySmsCodeFragment.this.logDebug("showSliderVerification() dialogOnError error:" + i);
                            }

                            @Override
                            public void a(int i, String result, String mobile) {
                                LGLoginBySmsCodeFragment.this.logDebug("showSliderVerification() dialogOnResult suc:" + i + ",mobile:" + mobile);
                                EventLogger.logEventWithCodeDuration("Light_GAME", "slide_verification_code_result", "slide_verification_code_success", 0, stepInPage);
                                // After the slider succeeds, the code is sent again. resendAfterVerify
                                // ignores the passed value and rereads the phone field, so any
                                // edit made in the meantime is what gets sent.
                                LGLoginBySmsCodeFragment.this.resendAfterVerify(null, response.h.k);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Accepts exactly eleven ASCII digits: "12345678901" passes, while "1234567890" (ten digits)
     * and "123 4567 8901" fail. A null string makes matcher throw, and the catch turns that into
     * false.
     */
    private boolean isValidPhone(String str) {
        boolean matches = false;
        try {
            matches = Pattern.compile("^[0-9]{11}$").matcher(str).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matches;
    }

    private void showPhoneError(String message) {
        // Acts only while the message is hidden, so a second call before clearPhoneError keeps the
        // first text. An empty message leaves the view's current text, which clearPhoneError has
        // set to "". The 8dp margin pulls the button up to make room for the message.
        if (this.phoneErrorView != null && this.phoneErrorView.getVisibility() == View.GONE) {
            this.phoneErrorView.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(message)) {
                this.phoneErrorView.setText(message);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.enterButton.getLayoutParams();
            layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 8.0f), 0, 0);
            this.enterButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onExtraCleanup() {
    }

    @Override
    protected void resendAfterVerify(String str, int i) {
        Map<String, String> map = new HashMap<>();
        map.put("launch_click", "resend_sms_verification_code");
        // The click is reported before the send. The send goes through sendSmsCode, so its result,
        // including another slider request, is handled by the same callbacks as the first attempt.
        UserActionReporter.reportClick(map);
        if (this.phoneInput != null) {
            sendSmsCode(this.phoneInput.getRealText());
            DebugLog.logResendCode();
        }
    }

    @Override
    protected ViewGroup getKeyboardContainer() {
        // The base class gets loginLayout as the container for its keyboard handling.
        return this.loginLayout;
    }

    @Override
    protected void onBackClick() {
        // The base back handling runs before the back-button event is logged with this screen's
        // step code.
        super.onBackClick();
        EventLogger.logEventWithCodeDuration("Light_GAME", "click_button", "phone_back_button", 0, this.loginStep);
    }
}
