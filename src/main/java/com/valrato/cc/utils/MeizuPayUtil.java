package com.valrato.cc.utils;

import android.app.Activity;

import com.meizu.flyme.indpay.process.base.request.http.IndPayHttpRequestFactory;
import com.meizu.flyme.indpay.process.pay.IInitPayListener;
import com.meizu.flyme.indpay.process.pay.IPayListener;
import com.meizu.flyme.indpay.process.pay.sdk.BaseIndPayController;
import com.meizu.flyme.indpay.process.pay.sdk.PayParam;
import com.meizu.mstore.sdk.pay.PayResult;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;

import org.json.JSONObject;

/**
 * Pays goods with the Meizu pay SDK: the app's server makes an unpaid order for the goods, the pay
 * SDK pays it, and the purchase counts only when the app's server then holds the order as paid
 * (the pay server tells it so; the SDK's own word is not enough).
 * Failure codes are the store SDK's PayResult ones: the user canceled, no order, and undefined for
 * not paid; other codes come from the pay SDK.
 */
public class MeizuPayUtil {

    /**
     * The app's code acts on success; a failed call tells why, with a code and a message.
     */
    public interface MeizuPayCallback {
        void success();

        void failed(int code, String message);
    }

    /** Pays an amount (cents) for the goods type, e.g. a recharge ("recharge_andr"). */
    public static void startMeizuPay(Activity activity, String amount, String goodsType, String subject,
                                     MeizuPayCallback callback) {
        createOrder(activity, goodsType, amount, subject, callback);
    }

    /** Pays a VIP term: its goods type (itemType) at the price charged (price3, cents). */
    public static void startMeizuPay(Activity activity, String amount, String detail, String info, long price3,
                                     String itemType, long price1, int isBuy, String star, String time,
                                     String category, MeizuPayCallback callback) {
        // Only itemType, price3 and info reach the order. price3 is sent as a decimal string of
        // cents.
        createOrder(activity, itemType, String.valueOf(price3), info, callback);
    }

    private static void createOrder(final Activity activity, String goodsType, String amount, String subject,
                                    final MeizuPayCallback callback) {
        ApiClient.getInstance().createMeizuOrder(goodsType, amount, subject, new ApiCallback() {
            @Override
            public void success(JSONObject reply) {
                // orderId is kept for the server check after paying; order is what the pay SDK
                // gets.
                pay(activity, reply.optString("orderId"), reply.optString("order"), callback);
            }

            @Override
            public void fail(String message) {
                ToastUtil.show(activity, message);
                // An order that was not made is reported with the store's prepay-order error code;
                // only fail shows the message.
                callback.failed(PayResult.CODE_ERROR_PREPAY_ORDER_ERROR, message);
            }

            @Override
            public void check(String message) {
                callback.failed(PayResult.CODE_ERROR_PREPAY_ORDER_ERROR, message);
            }
        });
    }

    private static void pay(final Activity activity, final String orderId, final String order,
                            final MeizuPayCallback callback) {
        // A new controller each time. Paying starts only once its environment has finished
        // initializing.
        final BaseIndPayController controller = new BaseIndPayController(activity, new IndPayHttpRequestFactory());
        final IPayListener payListener = new IPayListener() {
            @Override
            public void onSuccess() {
                // The SDK reporting success is not enough: the order must then show as paid on the
                // app's server.
                checkPaid(activity, orderId, callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                LogUtil.d("MeizuPayUtil", "pay error " + errorCode + " " + error);
                ToastUtil.show(activity, error);
                callback.failed(errorCode, error);
            }

            @Override
            public void onCancel(boolean depression) {
                callback.failed(PayResult.CODE_ERROR_USER_CANCEL, PayResult.MSG_ERROR_USER_CANCEL);
            }
        };
        controller.initPayEnvironment(new IInitPayListener() {
            @Override
            public void onInit() {
                controller.pay(PayParam.build(activity).order(order).response(payListener));
            }

            @Override
            public void onError(int errorCode, String error) {
                // Init failures and cancels go through the same listener, so the callback hears of
                // them as if from the payment itself.
                payListener.onError(errorCode, error);
            }

            @Override
            public void onCancel() {
                payListener.onCancel(false);
            }
        });
    }

    private static void checkPaid(final Activity activity, String orderId, final MeizuPayCallback callback) {
        ApiClient.getInstance().getMeizuOrder(orderId, new ApiCallback() {
            @Override
            public void success(JSONObject reply) {
                // Any status other than "paid", including a missing one, counts as not paid.
                if ("paid".equals(reply.optString("status"))) {
                    callback.success();
                } else {
                    ToastUtil.show(activity, "支付未完成");
                    callback.failed(PayResult.CODE_ERROR_UNDEFINED, "支付未完成");
                }
            }

            @Override
            public void fail(String message) {
                // A failed check reports not paid, even when the payment itself may have gone
                // through.
                callback.failed(PayResult.CODE_ERROR_UNDEFINED, message);
            }

            @Override
            public void check(String message) {
                callback.failed(PayResult.CODE_ERROR_UNDEFINED, message);
            }
        });
    }
}
