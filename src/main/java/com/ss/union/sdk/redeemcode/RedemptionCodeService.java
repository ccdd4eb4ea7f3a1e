/*
 * Two-step redemption: inquire what a code yields, then confirm it, each answering through its own
 * callback.
 */
package com.ss.union.sdk.redeemcode;

/**
 * 兑换码服务：查询兑换码对应的物品，确认兑换
 */
public interface RedemptionCodeService {
    void inquireRedeemCode(String code, LGRedemptionCodeInquireCallback callback);

    void confirmRedeemCode(String code, LGRedemptionCodeConfirmCallback callback);
}
