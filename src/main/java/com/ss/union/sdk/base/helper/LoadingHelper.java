package com.ss.union.sdk.base.helper;

/**
 * A page's loading helper; the page releases it when its view goes away. It holds nothing of its
 * own, so releasing it has nothing to free.
 */
public class LoadingHelper {

    public void release() {
    }
}
