/*
 * Backs the phone-number entry screen that the login, bind and switch flows share, with the flow
 * chosen by actionType. bindViews finds the widgets, adjusts spacing and wires the phone input.
 * Each edit re-checks the number against the selected area to enable the next button. submitPhone
 * either jumps straight to LGSmsCodeFragment or asks the presenter to send a code, and the
 * presenter reports back through the LoginView callbacks: loading, errors and resend. Choosing an
 * area hides this fragment behind an AreaSelectFragment until onAreaSelected shows it again. A
 * global layout listener, registered in initPhoneInput and removed in onDestroyView, scrolls the
 * layout in landscape while the keyboard is up. Messages with what 10 or 11 are turned into
 * launch-result reports.
 */
package com.ss.union.login.sdk.login.normal;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.PhoneUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.AccountLoginResultData;
import com.ss.union.login.sdk.data.AutoLoginEvent;
import com.ss.union.login.sdk.data.BindResult;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.model.LoginFailEvent;
import com.ss.union.login.sdk.event.FragmentArgsBuilder;
import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.fragment.LGSmsCodeFragment;
import com.ss.union.login.sdk.login.area.AreaSelectCallback;
import com.ss.union.login.sdk.login.area.AreaSelectFragment;
import com.ss.union.login.sdk.model.AreaCode;
import com.ss.union.login.sdk.module.user.report.UserActionReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.virtual.PhoneNumberValidator;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply only the guest action, the dyLoginView action and the title. Everything else
 * is shared across the three action types.
 */
public abstract class NormalBaseFragment extends AbsMobileContainerFragment implements AreaSelectCallback, NormalLoginContract.LoginView {

    protected View
            thirdTitleContainer,
            thirdLoginContainer;
    protected TextView
            phoneAreaText,
            nextButton;
    protected RelativeLayout phoneContainer;
    protected View
            selectPhoneButton,
            clearPhoneButton;
    protected View
            visitorLoginView,
            dyLoginView;
    protected LGFormattedEditText phoneInput;
    protected NormalLoginContract.Presenter presenter;
    /**
     * Stays null until onAreaSelected runs, and is passed as it is to the PhoneUtils checks and
     * formatting.
     */
    private AreaCode selectedArea;
    /**
     * Set when the area selector opens and cleared in onHiddenChanged once the keyboard has been
     * reopened.
     */
    private boolean keyboardWasShown;
    private int pendingAction = 0;
    private boolean showSoftKeyboard = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built with the current actionType, so code sending follows the same
        // mode as the event reports. setPresenter can replace it later.
        presenter = new NormalLoginPresenter(getContext(), this, actionType);
    }

    protected abstract void onGuestLoginClick();

    protected abstract void onDouyinLoginClick();

    @Override
    protected void onBeforeClose() {
        reportCloseClick();
    }

    /**
     * Maps the three known action types to a page name. Any other action type logs the close click
     * with an empty page.
     */
    private void reportCloseClick() {
        String page = "";
        if(TextUtils.equals(actionType, "action_type_login")) {
            page = "login_box_close_window";
        }else if (TextUtils.equals(actionType,"action_type_bind")) {
            page = "guest_binding_close_window";
        }else if (TextUtils.equals(actionType,"action_type_switch")) {
            page = "scene_switch_account_close_window";
        }
        logEvent("click_close_button", page);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        phoneAreaText = (TextView) findView("lg_tv_phone_area");
        // Each view registered with withClickListener(this) is told apart by reference in
        // handleClick, so these fields must hold the exact views that were registered.
        selectPhoneButton = findWidget("lg_btn_input_phone_select").withClickListener(this).getView();
        visitorLoginView = findWidget("lg_login_visitor_view").withClickListener(this).getView();
        dyLoginView = findWidget("lg_login_dy_view").withClickListener(this).getView();
        nextButton = (TextView) findWidget("lg_btn_next").withClickListener(this).getView();
        phoneInput = (LGFormattedEditText) findWidget("lg_et_input_phone").withClickListener(this).getView();
        clearPhoneButton = findWidget("lg_slice_iv").withClickListener(this).getView();
        phoneContainer = (RelativeLayout) findView("lg_tt_ss_login_phone_container");
        thirdTitleContainer = findView("lg_tt_ss_login_third_title_container");
        thirdLoginContainer = findView("lg_tt_ss_login_third_container");
        if (titleView != null) {
            titleView.setText(getActionTitle());
        }

        // 调整手机号区、第三方登录区与隐私协议区的间距
        if (!AppData.getInstance().isShowDefaultLogo()) {
            // The casts assume the phone container sits in a LinearLayout and the other containers
            // in parents whose params carry margins. Sizes are given in dp and converted to pixels
            // for the device density.
            LinearLayout.LayoutParams phoneContainerParams
                    = (LinearLayout.LayoutParams) phoneContainer.getLayoutParams();
            phoneContainerParams.topMargin = DensityUtils.dp2px(getContext(), 1.0F);
            phoneContainer.setLayoutParams(phoneContainerParams);

            ViewGroup.MarginLayoutParams thirdContainerTitleParams
                = (ViewGroup.MarginLayoutParams) thirdTitleContainer.getLayoutParams();
            thirdContainerTitleParams.topMargin = DensityUtils.dp2px(getContext(), 23.0F);
            thirdTitleContainer.setLayoutParams(thirdContainerTitleParams);

            ViewGroup.MarginLayoutParams thirdContainerParams
                    = (ViewGroup.MarginLayoutParams) thirdLoginContainer.getLayoutParams();
            thirdContainerParams.topMargin = DensityUtils.dp2px(getContext(), 11.0F);
            thirdLoginContainer.setLayoutParams(thirdContainerParams);

            // 底部隐私协议区样式调整
            View privacyContainer = findView("lg_tt_ss_login_phone_privacy_container");
            ViewGroup.MarginLayoutParams privacyContainerParams
                    = (ViewGroup.MarginLayoutParams) privacyContainer.getLayoutParams();
            privacyContainerParams.topMargin = DensityUtils.dp2px(getContext(), 11.0F);
            privacyContainerParams.bottomMargin = DensityUtils.dp2px(getContext(), 26.0F);
            privacyContainer.setLayoutParams(privacyContainerParams);
        }

        // Must come after the views above are bound, because it uses phoneInput, clearPhoneButton
        // and nextButton.
        initPhoneInput();
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        if (view == selectPhoneButton) {
            // Keyboard visibility is recorded before the keyboard is hidden, so onHiddenChanged
            // can reopen it when the selector closes and this fragment is shown again.
            keyboardWasShown = KeyboardUtils.isSoftShowing(getActivity());
            KeyboardUtils.hideKeyboard(view.getContext());
            showAreaSelector();
        } else if (view == visitorLoginView) {
            reportLoginWithAccount();
            onGuestLoginClick();
        } else if (view == dyLoginView) {
            reportLoginWithDouyin();
            onDouyinLoginClick();
        } else if (view == nextButton) {
            submitPhone();
        }
    }

    /**
     * Spaces are stripped first, so "138 0000 0000" becomes "13800000000". Numbers that
     * PhoneNumberValidator flags skip the area check and the presenter, and go straight to
     * LGSmsCodeFragment with a retry_time of 30 and the current time. All other numbers must pass
     * PhoneUtils.isPhoneAllowed, may be normalized for the area, and are sent as the area label
     * plus "-" plus the number, for example "+86-13800000000" when the label reads +86.
     */
    protected void submitPhone() {
        String phone = phoneInput.getText().toString().replace(" ", "");
        if (PhoneNumberValidator.isVirtualPhone(phone)) {
            phoneInput.clearFocus();
            pushFragment(FragmentArgsBuilder
                    .of(LGSmsCodeFragment.class)
                    .put("mobile", phone)
                    .put("retry_time", 30)
                    .put("current_time", System.currentTimeMillis())
                    .put("index", MobileActivity.SMS_CODE_LOGIN_FRAGMENT_INDEX)
                    .put("action_type", actionType)
                    .build()
            );
        } else {
            // A rejected number only writes a debug log and returns, so the user sees no message
            // and no code is requested.
            if (!PhoneUtils.isPhoneAllowed(selectedArea, phone)) {
                Logger.debug("NormalBaseFragment", "disallow send sms phone : " + phone);
                return;
            }
            if (PhoneUtils.shouldNormalize(selectedArea)) {
                phone = PhoneUtils.normalize(phone);
            }
            reportPhoneNextClick();
            presenter.sendCode(phoneAreaText.getText() + "-" + phone);
        }
    }

    private void reportPhoneNextClick() {
        Map<String, String> params = new HashMap<>();
        params.put("launch_click", "phone_next_step");
        UserActionReporter.reportClick(params);
    }

    protected void initPhoneInput() {
        // Makes this fragment receive onGlobalLayout for every layout pass; onDestroyView removes
        // the listener again.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The done action triggers the same flow as the next button.
                // Returning false lets the editor also handle the action by default.
                if (i == EditorInfo.IME_ACTION_DONE)
                    submitPhone();
                // The done action runs the same submitPhone flow as the next button, and returning
                // false still leaves the action to the editor's default handling.
                return false;
            }
        });
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is made INVISIBLE rather than GONE, so the input row keeps its
                // width as text comes and goes.
                boolean show = editable.length() > 0;
                if (show) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
                updateNextButtonState(editable.toString());
            }
        });
        Spannable span = new SpannableString(getStringRes("lg_error_mobile_empty"));
        // The true flag makes 16 a dip size, so the hint scales with screen density instead of
        // using raw pixels.
        AbsoluteSizeSpan abs = new AbsoluteSizeSpan(16, true);
        span.setSpan(new TypefaceSpan("default"), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(abs, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setHint(new SpannedString(span));
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneInput != null) {
                    phoneInput.setText("");
                }
                if (clearPhoneButton != null) {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Sets up the starting state for text already present, such as restored text. The enabled
        // flag set here is then recomputed by updateNextButtonState, which decides the final state
        // and the colour.
        if (!TextUtils.isEmpty(phoneInput.getRealText())) {
            clearPhoneButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        } else {
            clearPhoneButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        }
        updateNextButtonState(phoneInput.getRealText());
    }

    /**
     * The button is enabled only when PhoneUtils accepts the number for selectedArea. The colour
     * is refreshed afterwards because it is read back from the enabled flag.
     */
    private void updateNextButtonState(String phone) {
        if(PhoneUtils.isPhoneAllowed(selectedArea, phone)){
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
        updateNextButtonColor();
    }

    /**
     * Black text marks the enabled state and white the disabled one. Run this after every
     * setEnabled so the colour and the state stay in step.
     */
    private void updateNextButtonColor() {
        if (nextButton.isEnabled()) {
            nextButton.setTextColor(Color.BLACK);
        } else {
            nextButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * A fixed list of four areas in display order. The names come from string resources and the
     * dialling codes are literals.
     */
    private ArrayList<AreaCode> buildAreaCodeList() {
        ArrayList<AreaCode> areas = new ArrayList<>();
        areas.add(new AreaCode(getStringRes("lg_login_area_china"), "+86"));
        areas.add(new AreaCode(getStringRes("lg_login_area_taiwan"), "+886"));
        areas.add(new AreaCode(getStringRes("lg_login_area_hongkong"), "+852"));
        areas.add(new AreaCode(getStringRes("lg_login_area_aomen"), "+853"));
        return areas;
    }

    /**
     * Hides this fragment instead of removing it, so the typed number, selectedArea and
     * keyboardWasShown survive while the selector covers the container.
     */
    private void showAreaSelector() {
        FragmentUtils.hide(this);
        AreaSelectFragment areaFragment = AreaSelectFragment.newInstance(getActionTitle(), this.buildAreaCodeList(), showBackButton);
        FragmentUtils.add(this.getFragmentManager(), areaFragment, ResourceHelper.getInstance().getIdentifier("id", "fragment_container"));
        areaFragment.setCallback(this);
    }

    @Override
    public void onAreaSelected(AreaCode item, boolean clickBackButton, boolean clickCloseButton) {
        // The input is cleared before the new format is applied, so digits typed for one area are
        // not reformatted for another. A null item still resets selectedArea to null but keeps the
        // old area label.
        selectedArea = item;
        phoneInput.setText("");
        PhoneUtils.applyFormat(phoneInput, item);
        if (item != null) {
            phoneAreaText.setText(item.code);
        }
        FragmentUtils.show(this);
        // Back and close presses made inside the selector are replayed on this fragment's own
        // buttons after it is shown again, so they act as if pressed here.
        if (clickBackButton) {
            onClick(backButton);
        } else if (clickCloseButton) {
            onClick(closeButton);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is cleared before reopening, so the keyboard comes back at most once for each
        // time the selector was opened.
        if (!hidden && keyboardWasShown) {
            keyboardWasShown = false;
            KeyboardUtils.showKeyboard(phoneInput);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Puts the cursor after any text restored into the input.
        phoneInput.setSelection(phoneInput.getText().length());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput != null) {
            // Matches the registration in initPhoneInput, so the layout callback does not outlive
            // this fragment's view.
            phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void setPresenter(NormalLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSendCodeStart() {
        showLoading();
    }

    @Override
    public void onSendCodeEnd() {
        hideLoading();
    }

    @Override
    public void pushFragment(Fragment fragment) {
        super.pushFragment(fragment);
    }

    /**
     * Both arguments are ignored; a resend simply runs submitPhone again with whatever the input
     * holds now.
     */
    @Override
    public void onResendCode(String responseString, int errorCode) {
        if (this.phoneInput != null) {
            submitPhone();
            DebugLog.onResend();
        }
    }

    @Override
    public void onSendCodeError(int code, String message) {
        MessageDispatcher.getInstance().show(mapErrorMessage(code, message));
    }

    @Override
    public void handleMsg(Message message) {
        super.handleMsg(message);
        handleLaunchResult(message);
    }

    /**
     * A what of 10 reports a client success and 11 a client failure; a null obj or any other code
     * reports nothing. On success the status is the event's login type in lower case, and stays
     * empty for an account result that has no user or no login type. On failure the status is a
     * fixed type for each event class, except AutoLoginEvent, which passes its own type.
     */
    protected void handleLaunchResult(Message message) {
        if (message.obj == null) {
            return;
        }
        switch (message.what) {
            case 10: {
                String status = "";
                if (message.obj instanceof LoginFailEvent) {
                    status = ((LoginFailEvent) message.obj).loginType.getValue().toLowerCase();
                } else if (message.obj instanceof BindResult) {
                    status = ((BindResult) message.obj).loginType.getValue().toLowerCase();
                } else if (message.obj instanceof AccountLoginResultData) {
                    AccountLoginResultData result = (AccountLoginResultData) message.obj;
                    if(result.user != null && result.user.login_type != null){
                        status = result.user.login_type.toLowerCase();
                    }
                } else if (message.obj instanceof AutoLoginEvent) {
                    status = ((AutoLoginEvent) message.obj).loginType.toLowerCase();
                }
                Map<String, String> params = new HashMap<>();
                params.put("launch_result", "client_success");
                params.put("launch_status", UserActionReporter.getLaunchStatus(status));
                UserActionReporter.reportResult(params);
                break;
            }
            case 11: {
                String error = "";
                String status = "";
                if (message.obj instanceof LoginFailEvent) {
                    // Error codes are turned into strings by concatenation. An obj of an unmatched
                    // class leaves both the error and the status empty.
                    error = "" + ((LoginFailEvent) message.obj).errorCode;
                    status = LoginConfig.LoginType.LOGIN_TYPE_DY.getValue();
                } else if (message.obj instanceof BindResult) {
                    error = "" + ((BindResult) message.obj).errorCode;
                    status = LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue();
                } else if (message.obj instanceof AccountLoginResultData) {
                    error = "" + ((AccountLoginResultData) message.obj).errorCode;
                    status = LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue();
                } else if (message.obj instanceof AutoLoginEvent) {
                    error = "" + ((AutoLoginEvent) message.obj).errorCode;
                    status = ((AutoLoginEvent) message.obj).loginType;
                }
                Map<String, String> params = new HashMap<>();
                params.put("launch_result", "client_fail");
                params.put("launch_status", UserActionReporter.getLaunchStatus(status));
                params.put("launch_error", error);
                UserActionReporter.reportResult(params);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void goBack() {
        super.goBack();
        reportBackClick();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onGlobalLayout() {
        // Only a landscape layout that is visible and attached to an activity gets shifted; each
        // early return skips the scrolling entirely.
        if (getActivity() == null) return;
        if (isPortrait()) return;
        if (isHidden()) return;
        Rect outRect = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(outRect);
        boolean softShowing = KeyboardUtils.isSoftShowing(getActivity());
        // 软键盘弹出时上移布局，收起时复位
        if (softShowing) {
            // Checking against half the offset keeps the shift from repeating on every layout
            // pass. At density 2, 85dp is 170px: from scrollY 0 the root scrolls to 170, and later
            // passes see 170, which is not below 85, so they leave it alone.
            if (rootLayout.getScrollY() < (DensityUtils.dp2px(getActivity(), 85.0F)) / 2) {
                rootLayout.scrollBy(0, DensityUtils.dp2px(this.getActivity(), 85.0F));
            }
        } else {
            // Whenever the keyboard is not showing, the layout returns to its unscrolled position.
            rootLayout.scrollTo(0,0);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only the bind and switch modes replace the other-way label; the login mode keeps the
        // text from the layout.
        if (TextUtils.equals(actionType, "action_type_bind")) {
            findWidget("lg_tv_login_other_way").setTextByName("lg_bind_otherway");
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            findWidget("lg_tv_login_other_way").setTextByName("lg_switch_otherway");
        }
    }

    private void reportBackClick() {
        Map<String, String> params = new HashMap<>();
        params.put("launch_click", "phone_back_button");
        UserActionReporter.reportClick(params);
    }

    /**
     * Uses the same page mapping as reportCloseClick and logs the value guest.
     */
    private void reportLoginWithAccount() {
        String page = "";
        if(TextUtils.equals(actionType, "action_type_login")) {
            page = "login_box_login";
        }else if (TextUtils.equals(actionType,"action_type_bind")) {
            page = "guest_binding_login";
        }else if (TextUtils.equals(actionType,"action_type_switch")) {
            page = "scene_switch_account_login";
        }

        String loginType = "guest";
        logEventWithValue("login_other_account", page, loginType);
    }
    
    /**
     * Uses the same page mapping and logs the value douyin for the dyLoginView click.
     */
    private void reportLoginWithDouyin() {
        String page = "";
        if(TextUtils.equals(actionType, "action_type_login")) {
            page = "login_box_login";
        }else if (TextUtils.equals(actionType,"action_type_bind")) {
            page = "guest_binding_login";
        }else if (TextUtils.equals(actionType,"action_type_switch")) {
            page = "scene_switch_account_login";
        }
        String logintype = "douyin";
        logEventWithValue("login_other_account", page, logintype);
    }

    @Override
    protected String createContentLayout() {
        return "lg_tt_ss_login_otherway";
    }

    /**
     * The title is set on titleView in bindViews and also passed to the area selector, so both
     * screens show the same heading.
     */
    protected abstract String getActionTitle();
}
