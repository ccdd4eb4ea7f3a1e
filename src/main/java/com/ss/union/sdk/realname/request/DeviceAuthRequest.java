package com.ss.union.sdk.realname.request;

/**
 * Real-name authentication of this device, when the game uses no login.
 */
public class DeviceAuthRequest extends BaseAuthRequest {
}
