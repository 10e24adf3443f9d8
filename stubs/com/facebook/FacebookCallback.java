package com.facebook;

/**
 * Stand-in for Facebook's FacebookCallback (no Facebook sign-in here).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
