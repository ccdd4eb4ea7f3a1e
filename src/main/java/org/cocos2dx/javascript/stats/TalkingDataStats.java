/*
 * Bridges game analytics calls to the TalkingData game SDK. initStats starts the SDK on the cocos
 * activity and then makes the device id the account. sendStatics sends each JSON event by its
 * type, and for level events it also sets the account level. onChargeRequest and onChargeSuccess
 * are linked by a shared orderId, and setUserInfo replaces the account.
 */
package org.cocos2dx.javascript.stats;

import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.MIUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: TalkingData数据分析
 */
public class TalkingDataStats {
    public static void initStats(String TDAppId, String channel) {
        //获取cocos的AppActivity
        AppActivity delegate = AppActivity.Get();
        Log.v(MIConst.compositeTag, "TalkingDataStats initStats appId:" + TDAppId + " channel:" + channel);
        // Init and account setup share one catch, so if init throws, setTDAccount is skipped and
        // the failure is only written to disk.
        try {
            TalkingDataGA.init(delegate, TDAppId, channel);
            setTDAccount();
        } catch (Exception e) {
            MIUtils.writeToDisk("init TalkingDataStats Exception:" + e.getMessage());
        }
    }

    public static void sendStatics(String eventValue) {
        try {
            Log.v(MIConst.compositeTag, "TalkingDataStats eventValue:" + eventValue);

            //处理json数据
            Map<String, String> params = new HashMap<String, String>();
            // A parse failure leaves params empty, so the next line throws on the missing type and
            // the outer catch logs it.
            try {
                JSONObject jsonObj = new JSONObject(eventValue);
                Iterator it = jsonObj.keys();
                // 遍历jsonObject数据，添加到Map对象
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    String value = jsonObj.optString(key);
                    params.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The event name is the type value, and the whole map, type included, is sent as
            // parameters; e.g. {"type":"level","level":"12"} sends event "level" with both pairs.
            TalkingDataGA.onEvent(params.get("type").toString(), params);

            if ("level".equals(params.get("type"))) {
                // parseInt throws on a missing or non-numeric level, and the outer catch logs it
                // after the event was already sent.
                int level = Integer.parseInt(params.get("level").toString());
                // 根据角色的级别 level 设置角色的等级，等级限制在 0 到 1000 之间
                if (level <= 0) {
                    level = 0;
                } else if (level > 1000) {
                    level = 1000;
                }
                TDGAAccount.getTDGAccount(TalkingDataGA.getContext()).setLevel(level);
            }

        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats customStats Ecception:" + e.getMessage());
        }
    }

    /**
     * 1、当客户端请求服务器下订单的时候，调用 onChargeRequest 方法。这里的参数建议使用服务器统一生成的参数，保证唯一性和统一性。
     *
     * @param orderId：订单Id，必须唯一。
     * @param iapId：充值包的名称或ID。
     * @param currencyAmount：以人民币计算的对应金额。
     */
    public static void onChargeRequest(String orderId, String iapId, int currencyAmount) {
        Log.i("TalkingDataStats", "onChargeRequest orderId:" + orderId + ",iapId:" + iapId + ",currencyAmount:" + currencyAmount);
        // The amount arrives in fen and is sent in yuan; multiplying by 1.0 first avoids integer
        // division, so 150 gives 1.5, not 1.
        TDGAVirtualCurrency.onChargeRequest(orderId, iapId, 1.0 * currencyAmount / 100, "CNY", -1, "default");
    }

    /**
     * 2、当客户端充值成功时，调用 onChargeSuccess，告知服务器充值成功，仅传入该订单的订单Id。
     * 若充值失败，App 端应该自行处理。
     *
     * @param orderId：订单Id
     */
    public static void onChargeSuccess(String orderId) {
        Log.i("TalkingDataStats", "onChargeSuccess orderId:" + orderId);
        // Only the orderId ties this to the earlier onChargeRequest, so it must match the id sent
        // there.
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    /**
     * 使用设备id作为账户标识
     */
    public static void setTDAccount() {
        try {
            String userAccout = TalkingDataGA.getDeviceId(TalkingDataGA.getContext());
            TDGAAccount.setAccount(userAccout);
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats setUserInfo exception:" + e.getMessage());
        }
    }


    /**
     * 游戏开发者应该使用角色的id，名称，或者其他唯一标识信息作为账户标识,
     * @param userInfo 用户账户标识
     */
    public static void setUserInfo(String userInfo) {
        try {
            TDGAAccount.setAccount(userInfo);
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats setUserInfo exception:" + e.getMessage());
        }
    }

    public static String getUserAccout() {
        // Returned only when reading the device id throws; otherwise the SDK result is returned as
        // it is.
        String userAccout = "123456Android";
        try {
            userAccout = TalkingDataGA.getDeviceId(TalkingDataGA.getContext());
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats getUserAccout exception:" + e.getMessage());
        }
        return userAccout;
    }
}
