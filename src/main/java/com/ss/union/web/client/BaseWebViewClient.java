package com.ss.union.web.client;

import android.webkit.WebViewClient;

/**
 * The base of the SDK pages' WebView clients.
 */
public class BaseWebViewClient extends WebViewClient {
}
