package com.meizu.pay_base_channel;

/**
 * A loading dialog shown by a channel while it works.
 */
public interface IPayChannelLoading {
    /**
     * Instances come from the builder set with PayChannelManager.setPayLoadingBuilder.
     */
    void show();

    boolean isShowing();

    void setMessage(String msg);

    void dismiss();

    void setCancelable(boolean cancelable);
}
