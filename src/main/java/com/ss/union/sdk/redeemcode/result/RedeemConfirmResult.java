/*
 * Result of a confirm call, adding nothing to ApiResult.
 */
package com.ss.union.sdk.redeemcode.result;

import com.ss.union.gamecommon.api.model.ApiResult;

public class RedeemConfirmResult extends ApiResult {
}
