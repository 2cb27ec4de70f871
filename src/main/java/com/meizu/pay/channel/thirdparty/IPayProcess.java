package com.meizu.pay.channel.thirdparty;

/**
 * The waiting state of a pay step: onStart when a request or channel is working (with the handle
 * that cancels it), onFinish when it is done.
 */
public interface IPayProcess {
    void onStart(IPayProcessControl control, boolean cancelable);

    /**
     * Ends the waiting state started by the matching onStart.
     */
    void onFinish();
}
