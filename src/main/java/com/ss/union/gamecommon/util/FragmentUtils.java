/*
 * Wraps fragment transactions so that arguments can be attached in a chained call, a fragment
 * added to a container, or an added fragment hidden or shown. Each commit allows state loss, so it
 * can run after the activity has saved its state.
 */
package com.ss.union.gamecommon.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {

    public static <T extends Fragment> T withArguments(T fragment, Bundle args) {
        fragment.setArguments(args);
        return fragment;
    }

    public static void add(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Hide and show use the fragment's own manager, so the fragment must already be attached.
     */
    public static void hide(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public static void show(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }
}
