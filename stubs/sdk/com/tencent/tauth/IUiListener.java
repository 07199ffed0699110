package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK's result listener (the SDK is not served by any registry).
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
