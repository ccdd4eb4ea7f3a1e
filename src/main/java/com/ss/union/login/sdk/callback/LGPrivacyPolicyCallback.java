package com.ss.union.login.sdk.callback;

import java.util.List;

/**
 * Called when the user agrees to the privacy policy; returns the permissions the game wants asked.
 */
public interface LGPrivacyPolicyCallback {
    List<String> onUserAgree();
}
