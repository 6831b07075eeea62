package com.lorvaria.wifi.callback;

/**
 * 网络请求回调。
 */
public interface RequestCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
