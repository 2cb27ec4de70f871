/*
 * View side of the main pay screen: it shows an order and supplies the IPayProcess that presents
 * waiting states.
 */
package com.meizu.flyme.indpay.process.pay.mvp;

import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.pay.channel.thirdparty.IPayProcess;

public interface IIndPayMainView {
    void showOrder(IndPayDisplayOrderInfo orderInfo);

    IPayProcess getProcess();
}
