/*
 * Shows one init fragment chosen from the launch intent: the permission page when the page extra
 * is PAGE_PERMISSION, otherwise the privacy policy. The static launchers put the page and its
 * arguments in the intent, and onCreate hands all extras to the fragment. openWebPage stacks a
 * browser fragment over the current screen. Back presses go to FragmentCallbacks before the
 * default handling.
 */
package com.ss.union.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.sdk.init.fragment.InitBrowserFragment;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.fragment.PrivacyPolicyFragment;

/**
 * Hosts the screens of the SDK's init: the privacy policy, the permission requests and the
 * agreement pages opened from the policy.
 */
public class InitActivity extends FragmentActivity {
    /**
     * This extra holds the page onCreate builds; a missing or unknown value means the privacy
     * policy.
     */
    private static final String EXTRA_PAGE = "init_page";
    private static final int PAGE_PRIVACY_POLICY = 1;
    private static final int PAGE_PERMISSION = 2;

    public static void showPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, InitActivity.class);
        intent.putExtra(EXTRA_PAGE, PAGE_PRIVACY_POLICY);
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param skipTimeSpace {@code true} asks for every permission not granted yet, {@code false}
     *                      keeps the interval between two requests of one permission
     */
    public static void launchPermissionRequest(Context context, boolean skipTimeSpace, String[] permissions) {
        Intent intent = new Intent(context, InitActivity.class);
        intent.putExtra(EXTRA_PAGE, PAGE_PERMISSION);
        intent.putExtra("key_skip_time_space", skipTimeSpace);
        intent.putExtra("key_target_permission", permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the page over the current screen; going back returns to it.
     */
    public static void openWebPage(Activity activity, String url) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_url", url);
        Fragment fragment = new InitBrowserFragment();
        // The transaction below casts to FragmentActivity, so the activity must be one.
        // addToBackStack lets back remove the page, and commitAllowingStateLoss lets the commit
        // run even after state is saved, though the page may then not be restored.
        fragment.setArguments(arguments);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself; adding another
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (getIntent().getIntExtra(EXTRA_PAGE, PAGE_PRIVACY_POLICY) == PAGE_PERMISSION) {
            fragment = new PermissionFragment();
        } else {
            fragment = new PrivacyPolicyFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when FragmentCallbacks reports it did not handle the
        // press.
        if (!FragmentCallbacks.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
