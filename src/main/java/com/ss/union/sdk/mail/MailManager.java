/*
 * Lazily creates one shared MailManager; getInstance is synchronized, so concurrent first calls
 * still make only one, returned as MailApi.
 */
package com.ss.union.sdk.mail;

import com.ss.union.sdk.mail.api.MailApi;

public class MailManager implements MailApi {
    private static MailManager instance;

    private MailManager() {
    }

    public static synchronized MailApi getInstance() {
        if (instance == null) {
            instance = new MailManager();
        }
        return instance;
    }
}
