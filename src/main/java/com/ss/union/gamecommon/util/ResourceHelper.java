package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.sdk.base.SdkContext;

/**
 * Looks resources up by type and name in the app's own package, so the SDK needs no R class of
 * its own. Styleables are not resources with ids of their own and are read from the app's
 * R.styleable instead.
 */
public class ResourceHelper {
    private static final ResourceHelper INSTANCE = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 when no such resource exists.
     */
    public int getIdentifier(String type, String name) {
        Context context = SdkContext.getContext();
        // The name is looked up in the app's package. An unknown name gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public String getString(String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return SdkContext.getContext().getString(getIdentifier("string", name));
    }

    public int[] getStyleableArray(String type, String name) {
        return (int[]) readStyleable(type, name);
    }

    public int getStyleableIndex(String type, String name) {
        // The field must be an int. Any other type throws ClassCastException.
        return (Integer) readStyleable(type, name);
    }

    private Object readStyleable(String type, String name) {
        try {
            // Reflection names a nested class with $, so type "styleable" reads R$styleable. The
            // class is found only when the R package equals getPackageName.
            String className = SdkContext.getContext().getPackageName() + ".R$" + type;
            return Class.forName(className).getField(name).get(null);
        } catch (Exception e) {
            // Any reflection failure becomes an IllegalArgumentException that names the type and
            // the field.
            throw new IllegalArgumentException("no " + type + " " + name, e);
        }
    }
}
