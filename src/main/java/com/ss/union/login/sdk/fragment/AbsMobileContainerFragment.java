package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;

/**
 * Base of the login screens whose content layout is named by the subclass. The layout holds the
 * title ("title"), a back button ("lg_btn_back", shown with the "show_back_btn" argument) and a
 * close button ("lg_btn_close", hidden with a false "key_is_show_close_btn" argument).
 */
public abstract class AbsMobileContainerFragment extends AbsMobileFragment implements View.OnClickListener {
    protected ViewGroup rootLayout;
    protected View backButton;
    protected View closeButton;
    protected boolean showBackButton;
    private boolean shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, actionType keeps its prior value and the back
        // button stays hidden.
        Bundle args = getArguments();
        if (args != null) {
            actionType = args.getString("action_type");
            showBackButton = args.getBoolean("show_back_btn", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name at run time. bindViews must run before initViews, which uses
        // the bound buttons.
        rootLayout = (ViewGroup) inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", createContentLayout()), container, false);
        bindViews();
        initViews();
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is set on teardown, not on the first show. So hasShown() is false during the first
        // onCreateView and true on every later one.
        shown = true;
    }

    protected abstract String createContentLayout();

    protected void bindViews() {
        titleView = (TextView) findView("title");
        // The layout must contain these ids, because the views are used without a null check.
        backButton = findWidget("lg_btn_back").withClickListener(this).getView();
        closeButton = findWidget("lg_btn_close").withClickListener(this).getView();
    }

    protected void initViews() {
        Bundle args = getArguments();
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        // With no arguments, or no such key, the close button shows.
        boolean showClose = args == null || args.getBoolean("key_is_show_close_btn", true);
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the view was shown before, so that a screen coming back from the back stack does
     * not report its first show again.
     */
    protected boolean hasShown() {
        return shown;
    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    public void handleClick(View view) {
        // Compared by identity with the bound views. Any other view reaching here is ignored.
        if (view == backButton) {
            goBack();
        } else if (view == closeButton) {
            // The hook runs before the close handling, while the screen is still open.
            onBeforeClose();
            onCloseClick();
        }
    }

    protected void onBeforeClose() {
    }

    protected abstract void onCloseClick();

    /**
     * Returns to the previous screen; on the first screen this closes like the close button.
     */
    protected void goBack() {
        FragmentManager manager = getFragmentManager();
        // A null manager also falls back to closing.
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            onCloseClick();
        }
    }

    /**
     * Ends the screen with a failed result of the given kind ("login", "switch_account" or
     * "visitor_bind").
     */
    protected void onLoginFail(int errorCode, String errorMsg, String resultCode) {
        Activity activity = getActivity();
        // Once the activity is finishing, a later call sets no new result.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_code", resultCode);
        data.putExtra("error_code", errorCode);
        data.putExtra("error_msg", errorMsg);
        // A failure also travels as RESULT_OK. The receiver must read result_code and error_code
        // from the data, not the activity result code.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * A closed login screen is reported with -1004, the code of a cancelled real-name check.
     */
    protected void finishWithLoginCancel(String errorMsg) {
        onLoginFail(-1004, errorMsg, "login");
    }

    protected void finishWithSwitchCancel(String errorMsg) {
        onLoginFail(LGAccountSwitchResult.CANCEL_SWITCH.getError_code(), errorMsg, "switch_account");
    }

    protected View findView(String idName) {
        return rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", idName));
    }

    protected Widget findWidget(String idName) {
        return new Widget(findView(idName));
    }

    protected String getStringRes(String name) {
        return ResourceHelper.getInstance().getString(name);
    }

    protected void logEvent(String tag, String label) {
        EventLogger.logEvent("Light_GAME", tag, label);
    }

    protected void logEventWithValue(String tag, String label, String value) {
        EventLogger.logEventWithValue("Light_GAME", tag, label, value);
    }

    /**
     * A view of the content layout, set up in a chain of calls.
     */
    protected class Widget {
        private final View view;

        Widget(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public Widget withClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }

        /**
         * setText and underline need the view to be a TextView. Any other view throws
         * ClassCastException.
         */
        public Widget setText(CharSequence text) {
            ((TextView) view).setText(text);
            return this;
        }

        public Widget setTextByName(String name) {
            return setText(getStringRes(name));
        }

        public Widget underline() {
            TextView textView = (TextView) view;
            // Adds the underline flag and keeps the paint's other flags.
            textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            return this;
        }
    }
}
