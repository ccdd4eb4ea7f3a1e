package com.ss.union.sdk.mail.api;

/**
 * 邮件服务（LGSDK.getMailManager）
 */
public interface MailApi {
}
