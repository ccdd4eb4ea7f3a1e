/*
 * Runs startActivityForResult through a Fragment without a view that is added to the caller's
 * activity, so the result comes back to that fragment and not to the activity's own
 * onActivityResult. deliver removes the fragment, drops its callback and sends the result to
 * onSuccess or onFailure.
 */
package com.ss.union.gamecommon.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.ss.union.gamecommon.activityresult.callback.ActivityResultCallback;

/**
 * Starts an activity for its result from any activity, through a page without a view that it
 * adds for the call and removes when the result is in.
 */
public class ActivityResultHelper {
    private static final int REQUEST_CODE = 0x5d5;

    public static void startForResult(Activity activity, Intent intent, ActivityResultCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        // The fragment is committed immediately so it is attached before it starts the intent. The
        // nanoTime tag gives each call its own tag.
        manager.beginTransaction().add(fragment, "sdk_activity_result_" + System.nanoTime()).commitNowAllowingStateLoss();
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            // A launch failure, for example no activity matching the intent, comes back as
            // RESULT_CANCELED with the exception, so onFailure runs.
            fragment.deliver(new SdkActivityResult(Activity.RESULT_CANCELED, null, e));
        }
    }

    public static class ResultFragment extends Fragment {
        ActivityResultCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                deliver(new SdkActivityResult(resultCode, data, null));
            }
        }

        void deliver(SdkActivityResult result) {
            ActivityResultCallback target = callback;
            // Cleared before use, so any later deliver on this fragment reaches no callback.
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (target == null) {
                return;
            }
            if (result.getResultCode() == Activity.RESULT_OK && result.getError() == null) {
                target.onSuccess(result);
            } else {
                target.onFailure(result);
            }
        }
    }
}
