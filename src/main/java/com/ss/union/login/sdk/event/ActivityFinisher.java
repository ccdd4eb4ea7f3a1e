package com.ss.union.login.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.activityresult.ActivityResultHelper;
import com.ss.union.gamecommon.activityresult.SdkActivityResult;
import com.ss.union.gamecommon.activityresult.callback.ActivityResultCallback;

import java.util.ArrayList;

/**
 * Starts and finishes the SDK's activities.
 */
public final class ActivityFinisher {

    private ActivityFinisher() {
    }

    public static void finishActivity(Activity activity, boolean hideKeyboard, boolean animate) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (hideKeyboard && focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        activity.finish();
        if (!animate) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds the intent of an activity start. A result comes back only when the start is made
     * from an Activity with a request code, and goes to SdkManager.onActivityResult; from any
     * other context the activity opens in a new task.
     */
    public static class ActivityStarter {
        private final Context context;
        private final Bundle extras = new Bundle();
        private Class<?> targetClass;
        private int requestCode = -1;

        private ActivityStarter(Context context) {
            this.context = context;
        }

        public static ActivityStarter fromActivity(Activity activity) {
            return new ActivityStarter(activity);
        }

        public static ActivityStarter fromContext(Context context) {
            return new ActivityStarter(context);
        }

        public ActivityStarter setTargetClass(Class<?> targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        public ActivityStarter setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ActivityStarter putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public ActivityStarter putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public ActivityStarter putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public ActivityStarter putParcelable(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public ActivityStarter putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
            extras.putParcelableArrayList(key, value);
            return this;
        }

        /**
         * A null bundle adds nothing.
         */
        public ActivityStarter putAll(Bundle bundle) {
            if (bundle != null) {
                extras.putAll(bundle);
            }
            return this;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void start() {
            Intent intent = new Intent(context, targetClass);
            intent.putExtras(extras);
            if (context instanceof Activity && requestCode >= 0) {
                final int code = requestCode;
                ActivityResultHelper.startForResult((Activity) context, intent, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(SdkActivityResult result) {
                        SdkManager.getInstance().onActivityResult(code, result.getData());
                    }

                    @Override
                    public void onFailure(SdkActivityResult result) {
                        SdkManager.getInstance().onActivityResult(code, result.getData());
                    }
                });
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }
}
