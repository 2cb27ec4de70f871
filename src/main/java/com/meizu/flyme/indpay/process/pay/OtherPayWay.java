package com.meizu.flyme.indpay.process.pay;

/**
 * A pay way of the business app's own, listed with the SDK's channels; choosing it hands the
 * payment back to the app through chooseListener.
 */
public class OtherPayWay {

    public interface OnChooseListener {
        void onChoose();
    }

    public boolean enabled;
    public int payWayId;
    public String label;
    public String description;
    public OnChooseListener chooseListener;

    /**
     * Stored as given; nothing is checked.
     */
    public OtherPayWay(boolean enabled, int payWayId, String label, String description, OnChooseListener chooseListener) {
        this.enabled = enabled;
        this.payWayId = payWayId;
        this.label = label;
        this.description = description;
        this.chooseListener = chooseListener;
    }
}
