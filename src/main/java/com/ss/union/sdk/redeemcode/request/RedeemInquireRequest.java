/*
 * Inquiry call built on BaseGameApi: createResult supplies the result object, and parseData fills
 * its goods from the reply's data object; the other hooks add nothing.
 */
package com.ss.union.sdk.redeemcode.request;

import android.content.Context;

import com.ss.union.gamecommon.api.BaseGameApi;
import com.ss.union.gamecommon.api.callback.DataListener;
import com.ss.union.gamecommon.api.model.ApiRequest;
import com.ss.union.sdk.redeemcode.result.RedeemInquireResult;

import org.json.JSONObject;

/**
 * 查询兑换码：成功时 data.goods 为兑换码对应的物品
 */
public class RedeemInquireRequest extends BaseGameApi<RedeemInquireResult> {

    public RedeemInquireRequest(Context context, ApiRequest request, DataListener<RedeemInquireResult> listener) {
        super(context, request, listener);
    }

    @Override
    protected RedeemInquireResult createResult() {
        return new RedeemInquireResult();
    }

    @Override
    protected void parseData(JSONObject json, JSONObject dataJson) throws Exception {
        // optString gives an empty string, not null, when goods is absent.
        result.goods = dataJson.optString("goods");
    }

    @Override
    protected void onParsed(JSONObject json, JSONObject dataJson) {
    }

    @Override
    public void onData(RedeemInquireResult data) {
    }
}
