/*
 * Holds a fragment class and a Bundle of arguments filled by chained put calls; build() creates
 * the class reflectively and attaches the bundle.
 */
package com.ss.union.login.sdk.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates a fragment of a given class with its arguments.
 */
public final class FragmentArgsBuilder {
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle args = new Bundle();

    private FragmentArgsBuilder(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public static FragmentArgsBuilder of(Class<? extends Fragment> fragmentClass) {
        return new FragmentArgsBuilder(fragmentClass);
    }

    /**
     * Takes int, long, boolean and String values; any other value is stored as its text.
     */
    public FragmentArgsBuilder put(String key, Object value) {
        // Checked in the order Integer, Long, Boolean. Anything else, for example a Double 1.5, is
        // stored as the String "1.5", and null is stored as a null String.
        if (value instanceof Integer) {
            args.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            args.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            args.putBoolean(key, (Boolean) value);
        } else {
            args.putString(key, value == null ? null : String.valueOf(value));
        }
        return this;
    }

    /**
     * A null bundle adds nothing.
     */
    public FragmentArgsBuilder putAll(Bundle bundle) {
        if (bundle != null) {
            args.putAll(bundle);
        }
        return this;
    }

    public Fragment build() {
        try {
            // newInstance needs a public no-argument constructor; any failure is rethrown as
            // IllegalStateException naming the class.
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + fragmentClass.getName(), e);
        }
    }
}
