/*
 * Receives the result of one sign-in: the parsed reply, or a message.
 */
package com.valrato.cc.home;

import com.valrato.cc.model.LuckSignModel;

/**
 * Result of LuckManager.userSign.
 */
public interface SignCallback {

    void onSuccess(LuckSignModel model);

    void onFailed(String msg);
}
