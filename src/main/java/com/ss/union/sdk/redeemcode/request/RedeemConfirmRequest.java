/*
 * Confirm call built on BaseGameApi: createResult supplies an empty RedeemConfirmResult and none
 * of the hooks reads the reply, so the outcome is only what the base class records in the
 * ApiResult fields.
 */
package com.ss.union.sdk.redeemcode.request;

import android.content.Context;

import com.ss.union.gamecommon.api.BaseGameApi;
import com.ss.union.gamecommon.api.callback.DataListener;
import com.ss.union.gamecommon.api.model.ApiRequest;
import com.ss.union.sdk.redeemcode.result.RedeemConfirmResult;

import org.json.JSONObject;

/**
 * 确认兑换：成功即兑换完成，结果只有成败与错误信息
 */
public class RedeemConfirmRequest extends BaseGameApi<RedeemConfirmResult> {

    public RedeemConfirmRequest(Context context, ApiRequest request, DataListener<RedeemConfirmResult> listener) {
        super(context, request, listener);
    }

    @Override
    protected RedeemConfirmResult createResult() {
        return new RedeemConfirmResult();
    }

    /**
     * Nothing to read, since a confirmation carries no payload beyond success or an error.
     */
    @Override
    protected void parseData(JSONObject json, JSONObject dataJson) throws Exception {
    }

    @Override
    protected void onParsed(JSONObject json, JSONObject dataJson) {
    }

    @Override
    public void onData(RedeemConfirmResult data) {
    }
}
