package com.meizu.pay.channel.thirdparty;

/**
 * Handed out through IPayProcess.onStart for the step that is running.
 */
public interface IPayProcessControl {
    /**
     * Cancels the running step; true when it was handled.
     */
    boolean cancelProcess();
}
