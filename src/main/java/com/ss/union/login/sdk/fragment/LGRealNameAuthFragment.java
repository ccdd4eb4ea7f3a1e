/*
 * Collects a person's name and ID card number, checks the ID's format locally, submits it for
 * device or account real-name verification, and then closes the page, redirects it or reopens it
 * from the result. Text watchers keep nameEmpty and cardInvalid current and enable submit only
 * when both inputs pass. Submit posts message 3 to the fragment's handler; handleMsg sends the
 * request, and the requester's replies return to handleMsg as what 10 or 11. A verified result may
 * trigger a reload of anti-addiction info, which checkAntiInfo uses to decide the final page. The
 * userDismissed flag records a deliberate exit so that onDestroy reopens the flow only when the
 * page goes away some other way.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.callback.NickNameResultListener;
import com.ss.union.login.sdk.module.user.util.NickNameDialogChecker;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.realname.BaseAntiAddiction;
import com.ss.union.sdk.realname.RealNameManager;
import com.ss.union.sdk.realname.request.AntiAddictionRequester;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameInfo;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.realname.request.AccountAuthRequest;
import com.ss.union.sdk.realname.entity.AntiAddiInfoResponse;
import com.ss.union.sdk.realname.request.BaseAuthRequest;
import com.ss.union.sdk.realname.request.DeviceAuthRequest;
import com.ss.union.sdk.views.LGFormattedEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs in device mode when the user field is null and in account mode otherwise; that choice is
 * made once in initData and decides the request type, the result routing and where anti-addiction
 * flags are read.
 */
public class LGRealNameAuthFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    LinearLayout rootLayout;
    /**
     * Comes from the "real_name_type" argument, which defaults to 100; with no arguments at all it
     * stays 0. It picks the message text, the failure routing and the reports, and 108 is the only
     * value that answers the external auth callback.
     */
    private int realNameType;
    /**
     * When true, the result intent is filled from the arguments and set on the activity before the
     * page closes.
     */
    private boolean fromLogin;
    /**
     * Set before every deliberate exit (close, submit, back, finishActivity) so that onDestroy
     * does not relaunch the flow; onDestroy resets it afterwards.
     */
    private boolean userDismissed;
    /**
     * Null in device mode; account-mode paths dereference it without checking.
     */
    private User user;
    ImageView closeButton;
    ImageView backButton;
    ImageView nameDeleteIcon;
    ImageView cardDeleteIcon;
    EditText nameEditText;
    LGFormattedEditText cardEditText;
    TextView cardErrorText;
    TextView nameErrorText;
    TextView nextButton;
    ProgressBar loadingBar;
    FrameLayout submitLayout;
    TextView messageText;
    private MessageHandler handler;
    private Bundle arguments;
    /**
     * Set only in device mode or by saveDeviceRealNameInfo; the device branch of checkAntiInfo
     * reads its isRealName and isAdult flags.
     */
    private RealNameInfo deviceInfo;
    /**
     * Both flags start true, so submit stays disabled until the watchers have seen a non-empty
     * name and a correctly formatted ID.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;
    private boolean showBackButton;


    /**
     * A null bundle leaves the fragment without arguments, so initData keeps the defaults:
     * fromLogin false, realNameType 0, no back button.
     */
    public static LGRealNameAuthFragment newInstance(Bundle arg) {
        LGRealNameAuthFragment fragment = new LGRealNameAuthFragment();
        if (arg != null) {
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // A failure while reading arguments is only printed; the fields keep whatever values they
        // had already reached.
        try {
            arguments = getArguments();
            if (arguments != null) {
                this.fromLogin = arguments.getBoolean("from_login");
                this.realNameType = arguments.getInt("real_name_type", 100);
                this.showBackButton = arguments.getBoolean("show_back_btn", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In device mode the locally stored result is loaded and user stays null, which is what
        // isDeviceMode tests. Otherwise user comes from AppData and deviceInfo stays unset until a
        // guest result is saved.
        if (AppData.getInstance().isModeNone()) {
            this.deviceInfo = RealNameManager.getInstance().getLocalRealNameInfo();
        } else {
            this.user = AppData.getInstance().getUser();
        }

        // Messages sent to this handler, including the requester's replies, are processed in
        // handleMsg.
        handler = new MessageHandler(this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is found by resource name through ResourceHelper, so a renamed layout id
        // shows up as a null field and a later crash.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_real_name_authentication"), container, false);
        rootLayout = (LinearLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_ll"));
        closeButton = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_close"));
        nameDeleteIcon = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_name_del_iv"));
        cardDeleteIcon = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_card_del_iv"));
        nameEditText = (EditText) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_name_et"));
        cardEditText = (LGFormattedEditText) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_card_et"));
        cardErrorText = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_card_error_tv"));
        nameErrorText = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_name_error_tv"));
        nextButton = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_next"));
        loadingBar = (ProgressBar) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_loading"));
        submitLayout = (FrameLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_submit_fl"));
        messageText = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "real_name_msg_tv"));
        backButton = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_real_name_iv_back"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing the text fires the name watcher, which hides this icon and disables submit.
        nameDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEditText != null) {
                    nameEditText.setText("");
                }
            }
        });

        cardDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardEditText != null) {
                    cardEditText.setText("");
                }

            }
        });

        // Runs before the watchers are attached, so the page opens with submit disabled because
        // both flags start true.
        updateSubmitState();
        cardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the card field clears any error shown; cardInvalid stays as the text
                // left it.
                if (hasFocus) {
                    boolean invalid = cardInvalid;
                    showCardError(2, null);
                    cardInvalid = invalid;
                }
            }
        });
        cardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // getRealText is the card number without formatting. Lengths 1 to 14 and 16 to 17
            // mark the card invalid without showing an error.
            @Override
            public void afterTextChanged(Editable s) {
                Log.e("RealNameAuthFragment", "afterTextChanged: ");
                String text = cardEditText.getRealText();
                if (text != null) {
                    int count = text.length();
                    if (count > 0) {
                        // Any non-empty text is marked invalid first, and only the correctly
                        // formatted 15 or 18 character case below clears the flag, via
                        // showCardError(2). For example, 18 characters "12345678901234567x" is
                        // upper-cased and matches, so the error is cleared; 19 characters shows
                        // the length error.
                        cardInvalid = true;
                        if (count >= 15) {
                            if (count == 15 || count == 18) {
                                if (!isValidIdCard(text)) {
                                    showCardError(1, "填写格式不正确");
                                } else {
                                    showCardError(2, null);
                                }
                            } else if (count > 18) {
                                showCardError(1, "身份证长度不能超过18位！");
                            }
                        }
                        //显示删除icon
                        if (cardDeleteIcon != null && cardDeleteIcon.getVisibility() == View.GONE) {
                            cardDeleteIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty field clears the error, which sets cardInvalid false; the
                        // text-emptiness checks in updateSubmitState are what keep submit disabled
                        // when the field's text is empty.
                        showCardError(2, null);
                        if (cardDeleteIcon != null && cardDeleteIcon.getVisibility() == View.VISIBLE) {
                            cardDeleteIcon.setVisibility(View.GONE);
                        }
                    }
                }
                updateSubmitState();
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty name, spaces included, counts as filled; the name format is never
                // checked here.
                if (s != null && s.length() > 0) {
                    if (nameDeleteIcon != null && nameDeleteIcon.getVisibility() == View.GONE) {
                        nameDeleteIcon.setVisibility(View.VISIBLE);
                    }
                    nameEmpty = false;
                } else {
                    if (nameDeleteIcon != null && nameDeleteIcon.getVisibility() == View.VISIBLE) {
                        nameDeleteIcon.setVisibility(View.GONE);
                    }
                    nameEmpty = true;
                }
                updateSubmitState();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1004 is the cancel code that getErrorMessage maps to the cancellation text
                // given to the failure listeners.
                userDismissed = true;
                cancelAuth(-1004);
                AntiAddictionReporter.reportClose(realNameType);
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap only shows a toast and leaves userDismissed as it was,
                // so the page can still be reopened on destroy.
                if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                    MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_common_net_work_unavailable"));
                    return;
                }
                userDismissed = true;
                // The submit goes through handler message 3, so the loading state and the request
                // both start in handleMsg.
                handler.sendEmptyMessage(3);
            }
        });
        boolean shouldShowClose = shouldShowClose();
        if (shouldShowClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        updateMessageText();
        // Shown-window events are reported only for logged-in users; for guests, type 108 selects
        // the proactive event name and any other type selects the passive one.
        if (AppData.getInstance().isLoggedIn()) {
            boolean isDeviceVerify = realNameType == 108;
            if (AppData.getInstance().isGuest()) {
                AntiAddictionReporter.report(isDeviceVerify ? "realname_window_login_zhudong" : "realname_window_login_beidong");
            } else {
                AntiAddictionReporter.report("realname_window_login_nontourist");
            }
        }

        backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userDismissed = true;
                // This page is replaced by a fresh instance built from the same arguments;
                // userDismissed is set first so the replaced page does not relaunch the flow on
                // destroy.
                showFragment(LGRealNameAuthFragment.newInstance(getArguments()));
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Types 100 and 101 share the after-login text, and 105 to 107 share the teenager text. Any
     * value not listed, such as 0 when there were no arguments, keeps the layout's own message.
     */
    private void updateMessageText() {
        if (this.realNameType == 102) {
            messageText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_visitor"));
        } else if (this.realNameType != 100 && this.realNameType != 101) {
            if (this.realNameType == 103) {
                messageText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_create_visitor_fail"));
            } else if (this.realNameType == 104) {
                messageText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_visitor_anti_addi"));
            } else if (this.realNameType == 105 || this.realNameType == 106 || this.realNameType == 107) {
                messageText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_teenager_anti_add"));
            } else if (this.realNameType == 108) {
                messageText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_msg_outer"));
            }
        } else {
            messageText.setText(ResourceHelper.getInstance().getIdentifier("string", "lg_tt_ss_real_name_after_login"));
        }

    }

    /**
     * The base answer is the configured closability for the current mode. A true
     * "key_real_name_show_close_btn" argument always shows the button. Coming from the login
     * select page with that flag false always hides it. For example: select page, flag false,
     * config true gives false; any other page, flag false, config true gives true.
     */
    private boolean shouldShowClose() {
        boolean showClose;
        if (AppData.getInstance().isModeNone()) {
            showClose = SdkConfigHolder.getInstance().isDeviceRealNameClosable();
        } else {
            showClose = SdkConfigHolder.getInstance().isAccountRealNameClosable();
        }

        if (arguments == null) {
            return showClose;
        }

        boolean fromRealNameSelect = "page_from_login_real_name_select".equals(arguments.getString("key_page_from", ""));

        if (fromRealNameSelect && !arguments.getBoolean("key_real_name_show_close_btn")) {
            return false;
        }
        return arguments.getBoolean("key_real_name_show_close_btn") || showClose;
    }

    /**
     * Returns before logging anything if the fragment is detached. When fromLogin is set and a
     * nickname is still needed, setting the result and finishWithCode are deferred until the
     * nickname page reports back, and this page's content is hidden meanwhile.
     */
    private void cancelAuth(final int code) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("realname_status", "unnamed");
        EventLogger.logEventMap("ohayoo_sdk_realname", map);
        final Intent intent = new Intent();
        if (this.fromLogin) {
            if (arguments != null) {
                intent.putExtra("result_code", arguments.getString("result_code", "login"));
                intent.putExtra("error_code", arguments.getInt("error_code", 0));
                intent.putExtra("user", (Parcelable) arguments.getParcelable("user"));
            }
            // Read back from the intent, so it is null when there were no arguments; this local
            // shadows the user field only inside this method.
            User user = intent.getParcelableExtra("user");
            if (NickNameDialogChecker.needShowNickNameDialog(user)) {
                PageNavigator.showNickNamePage(activity, NickNameDialogChecker.toNickNamePageType(arguments != null ? arguments.getString("result_code", "login") : ""), new NickNameResultListener() {
                    @Override
                    public void onResult() {
                        activity.setResult(Activity.RESULT_OK, intent);
                        finishWithCode(code, activity, intent);
                    }
                });
                hideContent();
                return;
            } else {
                activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        finishWithCode(code, activity, intent);
    }

    /**
     * The failure is always reported to RealNameManager first, and the branches then decide
     * whether this activity closes. Type 103 and several account-mode types open an anti-addiction
     * page and return without calling finishActivity.
     */
    private void finishWithCode(int code, FragmentActivity activity, Intent intent) {
        RealNameManager.getInstance().notifyRealNameFail(code, getErrorMessage(code));
        // The external callback is answered once and then cleared, so it cannot be called a second
        // time.
        if (this.realNameType == 108) {
            LGRealNameAuthCallback authCallback = RealNameManager.getInstance().getRealNameAuthCallback();
            if (authCallback != null) {
                authCallback.onFail(new LGException(code, getErrorMessage(code)));
            }
            //停止回调
            RealNameManager.getInstance().setRealNameAuthCallbackInternal(null);
            finishActivity(activity);
            return;
        } else if (this.realNameType == 103) {
            // Type 103 overrides the result with error code 50000 and opens anti-addiction page
            // 205 in place of closing.
            intent.putExtra("error_code", 50000);
            activity.setResult(Activity.RESULT_OK, intent);
            MobileActivity.startAntiAddi(getActivity(), 205);
            return;
        } else if (this.user == null) {
            //设备认证模式
            Logger.debug("RealNameAuthFragment", "realname fragment -> handleDeviceAntiAddi()");
            // A closable device check is reported as neither verified nor adult, and the page then
            // closes below.
            if (SdkConfigHolder.getInstance().isDeviceRealNameClosable()) {
                Logger.debug("RealNameAuthFragment", "handleDeviceAntiAddi()");
                RealNameManager.getInstance().onDeviceCheckResult(false, false);
            } else if (this.realNameType == 105 || this.realNameType == 107) {
                //未成年人防沉迷
                RealNameManager.getInstance().getDeviceCheck().showTill22PointDialog(getActivity(),
                        this.realNameType == 107, false);
                return;
            }
        } else {
            //账户认证模式
            Logger.debug("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
            // With closable account verification, activity monitoring is restarted and the page
            // closes; otherwise types 104 to 107 each go to their own anti-addiction page. For
            // example, 105 goes to 203 when rangeAntiAddiction is set and to 204 when it is not.
            if (SdkConfigHolder.getInstance().isAccountRealNameClosable()) {
                RealNameManager.getInstance().startActivityMonitor();
            } else if (this.realNameType == 104) {
                MobileActivity.startAntiAddi(this.getActivity(), 206);
                return;
            } else if (this.realNameType == 105) {
                final AntiAddiInfo info = RealNameManager.getInstance().getRealNameAntiAddiInfo();
                MobileActivity.startAntiAddi(getActivity(), info.rangeAntiAddiction ? 203 : 204);
                return;
            } else if (this.realNameType == 107) {
                MobileActivity.startAntiAddi(getActivity(), 202);
                return;
            } else if (this.realNameType == 106) {
                MobileActivity.startAntiAddi(this.getActivity(), 201);
                return;
            }
        }
        finishActivity(activity);
    }

    /**
     * Success is reported, and the age group is added only for a validated identity, before the
     * activity check, so they are sent even when the fragment is detached. In device mode user is
     * null and no user is put in the intent.
     */
    private void finishWithResult(final boolean is_identify_validated, final boolean is_adult) {
        RealNameManager.getInstance().notifyRealNameSuccess(is_identify_validated, is_adult);
        AntiAddictionReporter.reportResult(true, realNameType, 0);
        if (is_identify_validated) {
            AntiAddictionReporter.reportAgeGroup(is_adult ? "adult" : "minor");
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        final Intent intent = new Intent();
        if (fromLogin) {
            if (arguments != null) {
                intent.putExtra("result_code", arguments.getString("result_code", "login"));
                intent.putExtra("error_code", arguments.getInt("error_code", 0));
                intent.putExtra("error_msg", arguments.getString("error_msg", "成功"));
            }
            if (user != null) {
                // The verification flags are written onto the user object that goes into the
                // result intent.
                user.is_identify_validated = is_identify_validated;
                user.is_adult = is_adult;
                intent.putExtra("user", user);
            }
            // As in cancelAuth, a pending nickname defers both setResult and completeAuth until
            // the nickname page calls onResult.
            if (NickNameDialogChecker.needShowNickNameDialog(user)) {
                PageNavigator.showNickNamePage(activity, NickNameDialogChecker.toNickNamePageType(arguments != null ? arguments.getString("result_code", "login") : ""), new NickNameResultListener() {
                    @Override
                    public void onResult() {
                        activity.setResult(Activity.RESULT_OK, intent);
                        completeAuth(is_identify_validated, is_adult, activity);
                    }
                });
                hideContent();
                return;
            } else {
                activity.setResult(Activity.RESULT_OK, intent);
            }
        }
        completeAuth(is_identify_validated, is_adult, activity);
    }

    /**
     * Validated adults stop every check and close the page. Type 108 answers the external
     * callback and closes. Any other result reloads the anti-addiction info, and the page closes
     * or redirects once that reply arrives in handleMsg.
     */
    private void completeAuth(boolean is_identify_validated, boolean is_adult, FragmentActivity activity) {
        if (is_identify_validated && is_adult) {
            RealNameManager.getInstance().stopAllChecks();
        }
        if (realNameType == 108) {
            LGRealNameAuthCallback authCallback = RealNameManager.getInstance().getRealNameAuthCallback();
            if (authCallback != null) {
                authCallback.onSuccess(is_identify_validated, is_adult);
            }
            //停止回调
            RealNameManager.getInstance().setRealNameAuthCallbackInternal(null);
            finishActivity(activity);
        } else if (is_identify_validated && is_adult) {
            finishActivity(activity);
        } else if (this.user != null) {
            // A guest account also saves its result as the device record, so deviceInfo and the
            // stored device state match the account.
            user.is_identify_validated = is_identify_validated;
            user.is_adult = is_adult;
            AppData.getInstance().updateUser(user, true);
            if (LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                saveDeviceRealNameInfo(is_identify_validated, is_adult);
            }
            Logger.debug("RealNameAuthFragment", "realname fragment -> handleAccountAntiAddi()");
            getAntiAddictionInfo();
        } else {
            getAntiAddictionInfo();
        }
    }

    private void handleAntiInfo(AntiAddiInfoResponse response) {
        // Account replies take all four values from the response.
        checkAntiInfo(response.isAntiEnable(), response.timestamp, response.remainingTime, response.rangeAntiAddiction);
    }

    /**
     * Device replies use only the timestamp from the response; the enable flag, remaining time and
     * range flag come from the info cached in RealNameManager.
     */
    private void handleDeviceAntiInfo(AntiAddiInfoResponse response) {
        final AntiAddiInfo info = RealNameManager.getInstance().getRealNameAntiAddiInfo();
        checkAntiInfo(info.isAntiEnable(), response.timestamp, info.remainingTime, info.rangeAntiAddiction);
    }

    /**
     * If anti-addiction is off, all checks stop and the page closes. Otherwise the page blocks
     * when minorCounter is 0 or no time is left before the cutoff. Account mode reads the flags
     * from user and device mode reads them from deviceInfo. In every other case monitoring is
     * resumed and the page closes.
     */
    private void checkAntiInfo(boolean antiEnable, long timestamp, long minorCounter, boolean isRangeAntiAddiction) {
        final boolean preAntiEnable = antiEnable;
        if (!preAntiEnable) {
            Logger.debug("RealNameAuthFragment", "handleAntiAddiInfo() antiEnable：" + preAntiEnable);
            RealNameManager.getInstance().stopAllChecks();
            finishActivity(this.getActivity());
        } else {
            //再判断 是否需要重启检测
            long remainTime = BaseAntiAddiction.remainTimeTill22Point(timestamp * 1000);
            if (minorCounter == 0 || remainTime == 0) {
                if (this.user != null) {
                    // A reached cutoff is checked before age: a validated identity goes to page
                    // 201 and an unvalidated one to 202, whether or not the person is an adult.
                    if (remainTime == 0) {
                        MobileActivity.startAntiAddi(this.getActivity(), user.is_identify_validated ? 201 : 202);
                        return;
                    }
                    //未成年阻断
                    if (!user.is_adult) {
                        MobileActivity.startAntiAddi(this.getActivity(), isRangeAntiAddiction ? 203 : 204);
                        return;
                    }
                } else {
                    if (remainTime == 0) {
                        MobileActivity.startAntiAddi(this.getActivity(), deviceInfo.isRealName ? 201 : 202);
                        return;
                    }
                    //游客非成年阻断
                    if (!deviceInfo.isAdult) {
                        MobileActivity.startAntiAddi(this.getActivity(), isRangeAntiAddiction ? 203 : 204);
                        return;
                    }
                }
            } else {
                if (this.user != null) {
                    // Time remains and the counter is non-zero, so monitoring resumes: account
                    // mode restarts the activity monitor, and device mode reports the stored
                    // device flags.
                    RealNameManager.getInstance().startActivityMonitor();
                } else {
                    RealNameManager.getInstance().onDeviceCheckResult(this.deviceInfo.isRealName, this.deviceInfo.isAdult);
                }
            }
            finishActivity(this.getActivity());
        }
    }

    /**
     * userDismissed is set even when the activity is null or already finishing, so onDestroy never
     * relaunches after this call.
     */
    private void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        userDismissed = true;
    }

    private void saveDeviceRealNameInfo(boolean is_identify_validated, boolean is_adult) {
        RealNameInfo info = new RealNameInfo();
        // The record is keyed by the AppLog device id. deviceInfo is replaced before saving, so a
        // later checkAntiInfo in device mode reads the new flags.
        info.did = AppLog.getDid();
        info.isRealName = is_identify_validated;
        info.isAdult = is_adult;
        deviceInfo = info;
        Logger.debug("RealNameAuthFragment", "updateDeviceRealNameInfo() " + info.toJson().toString());
        RealNameManager.getInstance().saveRealNameInfo(info);
    }

    private void updateSubmitState() {
        // Both the raw field texts and the watcher flags must pass. nextButton is updated only
        // when submitLayout was found, since the two share the null check.
        if (TextUtils.isEmpty(nameEditText.getText().toString())
                || TextUtils.isEmpty(cardEditText.getText().toString())
                || nameEmpty || cardInvalid) {
            if (submitLayout != null) {
                submitLayout.setEnabled(false);
                nextButton.setEnabled(false);
            }
        } else {
            if (submitLayout != null) {
                submitLayout.setEnabled(true);
                nextButton.setEnabled(true);
            }
        }

    }

    /**
     * Type 1 marks the field invalid and sets the error background even when msg is empty, but
     * shows the message only if it is non-empty. Type 2 hides the message and marks the field
     * valid. Other types and missing views change nothing, cardInvalid included.
     */
    private void showCardError(int type, String msg) {
        if (cardEditText == null || cardErrorText == null) return;
        switch (type) {
            case 1:
                if (!StringUtils.isEmpty(msg)) {
                    cardErrorText.setVisibility(View.VISIBLE);
                    cardErrorText.setText(msg);
                }
                cardEditText.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_rl_input_error"));
                cardInvalid = true;
                break;
            case 2:
                if (cardErrorText.getVisibility() == View.VISIBLE) {
                    cardErrorText.setVisibility(View.GONE);
                }
                cardEditText.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "selector_real_name_input"));
                cardInvalid = false;
                break;
        }
    }

    /**
     * Only the shape is checked: 15 digits, or 17 digits followed by a digit or X, with a
     * lowercase x accepted after upper-casing. No checksum or date test is applied.
     */
    public static boolean isValidIdCard(String idCard) {
        String regex = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
        idCard = idCard.toUpperCase();
        return idCard.matches(regex);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies that arrive after the fragment is detached are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 10:
                //实名通知
                if (msg.obj instanceof BaseAuthRequest) {
                    // Restores the submit button hidden by case 3 before the result is routed.
                    loadingBar.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    BaseAuthRequest request = (BaseAuthRequest) msg.obj;
                    //保存用户信息
                    if (msg.obj instanceof DeviceAuthRequest) {
                        saveDeviceRealNameInfo(request.identifyValidated, request.adult);
                    } else if (msg.obj instanceof AccountAuthRequest) {
                        user.is_identify_validated = request.identifyValidated;
                        user.is_adult = request.adult;
                        AppData.getInstance().updateUser(user, true);
                    }
                    finishWithResult(request.identifyValidated, request.adult);
                } else if (msg.obj instanceof AntiAddiInfoResponse) {
                    handleAntiInfo((AntiAddiInfoResponse) msg.obj);
                }
                break;
            case 11:
                // Failed auth requests go to showSubmitError, while an anti-addiction reply
                // arriving as what 11 takes the device path, which relies on cached info.
                if (msg.obj instanceof DeviceAuthRequest || msg.obj instanceof AccountAuthRequest) {
                    showSubmitError(((BaseAuthRequest) msg.obj).errorCode, ((BaseAuthRequest) msg.obj).errorMsg);
                } else if (msg.obj instanceof AntiAddiInfoResponse) {
                    handleDeviceAntiInfo((AntiAddiInfoResponse) msg.obj);
                }

                break;
            case 3:
                loadingBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                hideSoftInput(getActivity());
                // The card number is sent without its display formatting, and the name is sent
                // exactly as typed.
                String name = nameEditText.getText().toString();
                String card = cardEditText.getRealText();

                if (isDeviceMode()) {
                    requestDeviceAuth(card, name);
                } else {
                    requestAccountAuth(card, name);
                }

                Map<String, String> map = new HashMap<>();
                map.put("realname_click", "realname_submit");
                EventLogger.logEventMap("ohayoo_sdk_realname", map);

                break;
        }
    }

    private boolean isDeviceMode() {
        return this.user == null;
    }

    /**
     * Any network or -18 text is written first, so for codes 40002, 40003, 41000 and 6 the server
     * message replaces it. Code 40001 exits through cancelAuth, and its failure text becomes the
     * already-verified message. Other codes leave the error view showing whatever text it last
     * had.
     */
    private void showSubmitError(int code, String message) {
        AntiAddictionReporter.reportResult(false, realNameType, code);
        AntiAddictionReporter.reportErrorCode("" + code);
        loadingBar.setVisibility(View.GONE);
        cardErrorText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            cardErrorText.setText(ResourceHelper.getInstance().getString("game_sdk_network_error_tips"));

        } else if (code == -18) {
            cardErrorText.setText(ResourceHelper.getInstance().getString("lg_common_net_work_unavailable"));
            MessageDispatcher.getInstance().showByKey("lg_common_net_work_unavailable");
        }

        if (code == 40001) {
            cancelAuth(code);
        } else if (code == 40002 || code == 40003 || code == 41000 || code == 6) {
            cardErrorText.setText(message);
        }
        Log.d("RealNameAuthFragment", "submit fail: error_code =" + code + "--errorMsg = " + message);
    }

    /**
     * Reached only in account mode, where user is non-null; the reply comes back to handleMsg
     * through the shared handler.
     */
    private void requestAccountAuth(String idNumber, String realName) {
        Logger.debug("RealNameAuthFragment", "accountRealNameAuth()");
        AccountAuthRequest request = new AccountAuthRequest();
        request.openId = user.open_id;
        request.token = user.token;
        request.idNumber = idNumber;
        request.realName = realName;
        AntiAddictionRequester requester = new AntiAddictionRequester(getContext());
        requester.send(handler, request);
    }

    /**
     * Device requests carry no token or open id, only the entered name and number.
     */
    private void requestDeviceAuth(String idNumber, String realName) {
        Logger.debug("RealNameAuthFragment", "deviceRealNameAuth()");
        DeviceAuthRequest request = new DeviceAuthRequest();
        request.idNumber = idNumber;
        request.realName = realName;
        AntiAddictionRequester requester = new AntiAddictionRequester(getContext());
        requester.send(handler, request);
    }

    /**
     * Uses the current AppData user, not the field, so account sourcing depends on that user being
     * logged in at call time; otherwise the device source is requested.
     */
    protected void getAntiAddictionInfo() {
        Logger.debug("RealNameAuthFragment", "getAntiAddictionInfo()");
        final AntiAddiInfoResponse request = new AntiAddiInfoResponse();
        User user = AppData.getInstance().getUser();
        if (user != null && user.mIsLogin) {
            request.token = user.token;
            request.openId = user.open_id;
            request.sourceType = AntiAddiInfoResponse.SourceType.ACCOUNT;
        } else {
            request.sourceType = AntiAddiInfoResponse.SourceType.DEVICE;
        }
        final AntiAddictionRequester requester = new AntiAddictionRequester(this.getActivity());
        requester.send(this.handler, request);
    }

    @Override
    protected void onHandleError(String message, int code) {
    }


    @Override
    protected ViewGroup getContentLayout() {
        return rootLayout;
    }

    /**
     * The window token always comes from this fragment's activity; the context argument is used
     * only to get the input service.
     */
    public void hideSoftInput(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onRetry() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reaching destroy without a deliberate exit restarts the real-name flow with the same
        // user, arguments, close setting and type. Any exception from the restart is swallowed,
        // and the flag is reset afterwards.
        if (!userDismissed && getActivity() != null) {
            try {
                MobileActivity.startRealName(getActivity().getApplication(), MobileActivity.FLOW_REAL_NAME, user, fromLogin, arguments, shouldShowClose(), realNameType);
            } catch (Exception e) {
            }
        }
        userDismissed = false;
    }

    public static boolean isAntiAddictionCode(int code) {
        // True only for 103 through 107; 100 to 102 and 108 return false.
        return 105 == code || 106 == code || 107 == code || 104 == code || 103 == code;
    }


    /**
     * Used for both the failure notification and the 108 callback; any code not listed falls back
     * to the generic server-error text.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case -1004:
                return "取消实名认证";
            case 4:
                return "参数错误";
            case 10002:
                return "自动登录token不合法";
            case 40000:
                return "不能对游客帐号进行实名";
            case 40001:
                return "该帐号已经完成实名认证";
            case 40002:
                return "身份证号不合法";
            case 40003:
                return "实名认证失败";
            default:
                return "服务器出错,请稍后重试";
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
