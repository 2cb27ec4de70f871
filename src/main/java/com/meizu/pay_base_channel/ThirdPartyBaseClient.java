package com.meizu.pay_base_channel;

import android.app.Activity;
import android.os.Handler;

/**
 * One payment through a third-party channel. pay() stores the pay info and calls startPay; the
 * channel reports its outcome with notifySuccess, notifyError or notifyCanceled, and the listener
 * hears it once, on the handler's thread.
 */
public abstract class ThirdPartyBaseClient {

    public interface IPayResultListener {
        void onSuccess(String bizOrderId, ChannelPayInfo channelPayInfo);

        void onError(String bizOrderId, ChannelPayInfo channelPayInfo, String errorContent);

        void onCanceled(String bizOrderId, ChannelPayInfo channelPayInfo);
    }

    protected Activity activity;
    protected Handler handler;
    protected ChannelPayInfo payInfo;
    protected String channel;
    private IPayResultListener listener;

    public ThirdPartyBaseClient(Activity activity, Handler handler, IPayResultListener listener, String channel) {
        this.activity = activity;
        this.handler = handler;
        this.listener = listener;
        this.channel = channel;
    }

    public void pay(ChannelPayInfo payInfo) {
        // Stored before startPay, which reads it.
        this.payInfo = payInfo;
        startPay();
    }

    protected abstract void startPay();

    /**
     * After release no outcome reaches the listener.
     */
    public void release() {
        // Clearing it also drops outcomes that were posted but have not yet run.
        listener = null;
    }

    protected void notifySuccess() {
        // Posted, so the listener runs later on the handler's thread, even when this is called
        // from inside startPay.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // take runs inside the posted task, so a release before the task runs drops an
                // outcome already posted.
                IPayResultListener l = take();
                if (l != null) {
                    l.onSuccess(bizOrderId(), payInfo);
                }
            }
        });
    }

    protected void notifyError(final String errorContent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IPayResultListener l = take();
                if (l != null) {
                    l.onError(bizOrderId(), payInfo, errorContent);
                }
            }
        });
    }

    protected void notifyCanceled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IPayResultListener l = take();
                if (l != null) {
                    l.onCanceled(bizOrderId(), payInfo);
                }
            }
        });
    }

    /**
     * The listener is handed out once, so a second outcome for the same payment is dropped.
     */
    private IPayResultListener take() {
        IPayResultListener l = listener;
        listener = null;
        return l;
    }

    private String bizOrderId() {
        // Null when an outcome comes before pay has stored any info.
        return payInfo == null ? null : payInfo.bizOrderId;
    }
}
