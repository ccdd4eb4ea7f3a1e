package com.ss.union.sdk.customer_system;

import android.app.Activity;

/**
 * 客服服务（LGSDK.getCustomerSystemService）
 */
public interface ICustomerSystemService {
    /**
     * 打开客服页面
     */
    void showCustomerSystem(Activity activity);
}
