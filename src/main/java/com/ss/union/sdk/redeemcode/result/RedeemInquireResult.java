/*
 * Result of an inquiry call, adding the goods string to ApiResult.
 */
package com.ss.union.sdk.redeemcode.result;

import com.ss.union.gamecommon.api.model.ApiResult;

public class RedeemInquireResult extends ApiResult {
    /**
     * 兑换码对应的物品
     */
    public String goods;
}
