package com.dalnevan.ads.sdk.CallBack;

/**
 * Result of TSAdProxy.init: onSuccess once the ADT network is ready, onError with its message.
 */
public interface TSProxyCallBack {
    void onSuccess();

    void onError(String message);
}
