package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK's listener base class: every callback does nothing unless
 * overridden.
 */
public class DefaultUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
