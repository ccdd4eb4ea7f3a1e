/*
 * Lazily creates one customer-service service. Its showCustomerSystem opens the customer-service
 * fragment, created with a null argument, inside the SDK's MainDialog on the given activity.
 */
package com.ss.union.sdk.customer_system;

import android.app.Activity;

import com.ss.union.sdk.base.dialog.MainDialog;

public class CustomerSystemManager implements ICustomerSystemService {
    private static CustomerSystemManager instance;

    private CustomerSystemManager() {
    }

    public static synchronized ICustomerSystemService getInstance() {
        if (instance == null) {
            instance = new CustomerSystemManager();
        }
        return instance;
    }

    @Override
    public void showCustomerSystem(Activity activity) {
        MainDialog.show(activity, CustomerSystemFragment.newInstance(null));
    }
}
