/*
 * Presenter side of the SDK's main pay screen. It gets its view through init. It answers the
 * screen's questions about the order, orientation and usage page, and takes the screen's actions:
 * start, confirm with a channel, save a pay type and cancel.
 */
package com.meizu.flyme.indpay.process.pay.mvp;

import android.app.Activity;

import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;

public interface IIndPayMainPresenter {
    void init(IIndPayMainView view);

    void destroy();

    void startPay();

    void confirm(Activity activity, String payChannel);

    int getOrientation();

    String getOrderTitle();

    double getOrderAmount();

    IndPayDisplayOrderInfo getPayDisplayInfo();

    void savePayType(IndPayDisplayOrderInfo.IndPayOrderPayType payType);

    void cancelPay();

    ChargeUsageCollector.UsagePage getPage();
}
