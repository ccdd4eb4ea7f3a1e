/*
 * Wraps a masked phone number with its carrier and derives the carrier's display title, terms
 * label and terms URL. parse is the only way to build one, so carrier always holds "unicom",
 * "telecom" or "mobile".
 */
package com.ss.union.login.sdk.model;

import com.ss.union.gamecommon.network.HttpClient;

/**
 * The masked phone number a carrier returned, with that carrier's name and service terms.
 */
public class LGCarrierQueryResult {
    private final String phone;
    private final String carrier;
    private final String carrierName;

    private LGCarrierQueryResult(String phone, String carrier, String carrierName) {
        this.phone = phone;
        this.carrier = carrier;
        this.carrierName = carrierName;
    }

    /**
     * netType is "mobile", "unicom" or "telecom"; anything else is taken as "mobile".
     */
    public static LGCarrierQueryResult parse(String maskedPhone, String netType) {
        // The comparisons call equals on the constants, so a null netType falls through to mobile
        // without a NullPointerException.
        if ("unicom".equals(netType)) {
            return new LGCarrierQueryResult(maskedPhone, netType, "中国联通");
        } else if ("telecom".equals(netType)) {
            return new LGCarrierQueryResult(maskedPhone, netType, "中国电信");
        }
        return new LGCarrierQueryResult(maskedPhone, "mobile", "中国移动");
    }

    public String getCarrier() {
        return carrier;
    }

    public String getPhone() {
        return phone;
    }

    public String getCarrierTitle() {
        return carrierName + "提供认证服务";
    }

    public String getCarrierProtocol() {
        return "《" + carrierName + "认证服务条款》";
    }

    public String getCarrierProtocolUrl() {
        // The URL ends with the normalized code. For example, netType "wifi" gives
        // HttpClient.baseUrl + "/agreement/carrier/mobile".
        return HttpClient.baseUrl + "/agreement/carrier/" + carrier;
    }
}
