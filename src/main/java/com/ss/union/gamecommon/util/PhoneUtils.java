package com.ss.union.gamecommon.util;

import com.ss.union.login.sdk.model.AreaCode;
import com.ss.union.sdk.views.LGFormattedEditText;

/**
 * Phone number rules of the login areas: mainland China (+86, also when no area is chosen),
 * Taiwan (+886), Hong Kong (+852) and Macau (+853).
 */
public class PhoneUtils {

    private static String codeOf(AreaCode area) {
        // Any code other than the three listed also falls to the mainland rule in isPhoneAllowed.
        return area == null || StringUtils.isEmpty(area.code) ? "+86" : area.code;
    }

    public static boolean isPhoneAllowed(AreaCode area, String phone) {
        if (StringUtils.isEmpty(phone)) {
            return false;
        }
        switch (codeOf(area)) {
            case "+886":
                // matches tests the whole string, so separators must be gone first. Both
                // "912345678" and "0912345678" pass.
                return phone.matches("0?9\\d{8}");
            case "+852":
            case "+853":
                // Exactly 8 digits, for example "51234567".
                return phone.matches("\\d{8}");
            default:
                // 11 digits starting with 1, for example "13812345678".
                return phone.matches("1\\d{10}");
        }
    }

    /**
     * Taiwan numbers may be typed with the trunk prefix 0, which the international form drops.
     */
    public static boolean shouldNormalize(AreaCode area) {
        return "+886".equals(codeOf(area));
    }

    public static String normalize(String phone) {
        // Removes one leading 0 only, so "0912345678" becomes "912345678". A null phone throws.
        return phone.startsWith("0") ? phone.substring(1) : phone;
    }

    /**
     * Groups the digits as the area writes them: 3-4-4 for the mainland, 4-4 elsewhere.
     */
    public static void applyFormat(LGFormattedEditText input, AreaCode area) {
        // Any area whose code resolves to +86, including none, gets 344. Every other code, not
        // only the three listed, gets 44.
        input.setFormatStyle("+86".equals(codeOf(area)) ? "344" : "44");
    }
}
