package com.ss.union.sdk.debug.virtual;

import android.text.TextUtils;

/**
 * Virtual phone numbers for trying the SMS login without a real phone: eleven digits starting
 * with "10", which no real mobile number does. They log in with a four-digit virtual code at the
 * virtual SMS login.
 */
public class PhoneNumberValidator {

    public static boolean isVirtualPhone(String phone) {
        // matches needs the whole string: "10" plus nine digits, e.g. "10012345678"; a longer
        // string fails.
        return !TextUtils.isEmpty(phone) && phone.matches("10\\d{9}");
    }

    public static boolean isVirtualCode(String code) {
        return !TextUtils.isEmpty(code) && code.matches("\\d{4}");
    }
}
