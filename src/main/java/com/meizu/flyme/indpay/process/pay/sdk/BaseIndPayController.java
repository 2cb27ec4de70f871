/*
 * Drives an independent payment from the caller's request to a third-party channel result.
 * initPayEnvironment checks IMEI access and prepares keys on a background task. pay stores the
 * order, listener and pay-way hints in fields, caches the controller in a static list and opens
 * IndPayActivity with its index. The activity then calls doIndPay, which fetches signing info when
 * needed, checks the order and stores orderInfo. confirm or chooseConfirm must follow, since
 * ConfirmProcess refuses to run without orderInfo; it asks the server for channel credentials and
 * hands them to the matching channel client. Results flow back through payListener and the
 * activity's listener, with usage events recorded along the way.
 */
package com.meizu.flyme.indpay.process.pay.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meizu.alipay_sdk_wrapper.AlipayFactory;
import com.meizu.flyme.indpay.log.Loger;
import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.request.IndPayRequestManager;
import com.meizu.flyme.indpay.process.base.request.SecureRequestManager;
import com.meizu.flyme.indpay.process.base.request.data.ChargeOrderStatus;
import com.meizu.flyme.indpay.process.base.request.data.IndPayInfo;
import com.meizu.flyme.indpay.process.base.request.data.OrderInfo;
import com.meizu.flyme.indpay.process.base.request.data.SecureInfo;
import com.meizu.flyme.indpay.process.base.request.entry.IPayRequest;
import com.meizu.flyme.indpay.process.base.request.entry.IPayResponseError;
import com.meizu.flyme.indpay.process.base.request.entry.IRequestBuilderFactory;
import com.meizu.flyme.indpay.process.base.request.response.IndPayResponseListener;
import com.meizu.flyme.indpay.process.base.util.DeviceInfo;
import com.meizu.flyme.indpay.process.base.util.DeviceInfoHelper;
import com.meizu.flyme.indpay.process.pay.IConfirmListener;
import com.meizu.flyme.indpay.process.pay.IIndPayController;
import com.meizu.flyme.indpay.process.pay.IInitPayListener;
import com.meizu.flyme.indpay.process.pay.IPayListener;
import com.meizu.flyme.indpay.process.pay.IProcessController;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.OtherPayWay;
import com.meizu.flyme.indpay.process.pay.activity.IndPayActivity;
import com.meizu.flyme.indpay.process.pay.type.IndPayType;
import com.meizu.flyme.indpay.process.pay.type.PayChannelId;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;
import com.meizu.flyme.indpay.secure.KeyManager;
import com.meizu.flyme.indpay.storage.ServerDeviceInfo;
import com.meizu.flyme.indpay.storage.StorageManager;
import com.meizu.nowpay_sdk_wrapper.NowpayFactory;
import com.meizu.pay.channel.thirdparty.IPayProcess;
import com.meizu.pay.channel.thirdparty.IPayProcessControl;
import com.meizu.pay.wxh5_sdk_wrapper.WxH5Factory;
import com.meizu.pay_base_channel.ChannelPayInfo;
import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;
import com.meizu.unionpay_sdk_wrapper.UnionpayFactory;
import com.meizu.weixin_sdk_wrapper.LocalTencentWXComponent;
import com.meizu.weixin_sdk_wrapper.TencentWxFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the public entry point and as the handle that pay returns. doIndPay, confirmPay and
 * the result callbacks read the fields that pay sets, so pay must run before the activity uses the
 * controller.
 */
public class BaseIndPayController implements IIndPayController, IProcessController {

    /**
     * Caller's result listener, set only by pay. It is null until then, which is why
     * cancelProcess, returnSuccess and returnCancel check it.
     */
    private IPayListener payListener;
    /**
     * Sent by IndPayProcess to checkOrder; packageName below is used only to tag usage events.
     */
    private String prepaidOrder;
    private String packageName;
    /**
     * Server order set by doIndPay's onResult; ConfirmProcess.confirm reports error 2 while it is
     * still null.
     */
    OrderInfo orderInfo;
    Context appContext;
    IRequestBuilderFactory requestBuilderFactory;
    private List<OtherPayWay> otherPayWays;
    /**
     * Pay-way name such as "alipay", "weixin" or "unionpay" that lets doIndPay skip the chooser;
     * an empty value shows the list.
     */
    private String preSelectedPayWay;

    static {
        // 初始化支付宝组件
        AlipayFactory.init();
        // Each channel wrapper is initialised once when the class loads, before any controller
        // asks PayChannelManager.getFactory for a channel client.
        TencentWxFactory.init();
        NowpayFactory.init();

        UnionpayFactory.init();

        WxH5Factory.init();
    }

    /**
     * The application context is kept instead of the given one, so a controller held in the static
     * cache keeps no Activity alive. A null context leaves appContext null.
     */
    public BaseIndPayController(Context context, IRequestBuilderFactory requestBuilderFactory) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        this.requestBuilderFactory = requestBuilderFactory;

        // Installs this SDK's loading builder on the shared PayChannelManager each time a
        // controller is built.
        PayChannelManager.setPayLoadingBuilder(new IndPayLoadingBuilder());
    }

    @Override
    public String getTicket() {
        return StorageManager.getTicket(appContext);
    }

    @Override
    public IProcessController initPayEnvironment(IInitPayListener listener) {
        // A null listener is only logged, since there is nobody to tell, and the caller gets null
        // back.
        if (listener == null) {
            Loger.e("IIndPayController.initPayEnvironment()： ！！！业务传递的参数包含空内容！！！");
            return null;
        }
        // The permission and default IMEI checks run only when the Meizu IMEI is empty. A missing
        // READ_PHONE_STATE grant reports 9 and an empty default IMEI reports 8; both return null
        // without starting key setup.
        if (TextUtils.isEmpty(DeviceInfo.getMeizuImei())) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                listener.onError(9, "没有权限获取IMEI");
                return null;
            }

            if (TextUtils.isEmpty(DeviceInfo.getDefaultImei(appContext))) {
                listener.onError(8, "IMEI为空");
                return null;
            }
        }

        // Key setup runs on an AsyncTask and reports through the listener later. The returned task
        // is the handle the caller uses to cancel it.
        InitPayProcess initPayProcess = new InitPayProcess(listener);
        initPayProcess.init();
        return initPayProcess;
    }

    @Override
    public IProcessController pay(PayParam param) {
        // Bad input is logged and null is returned without any callback, because the listener
        // itself may be the missing part.
        if (TextUtils.isEmpty(param.getPrepaidOrder()) || param.getPayResponse() == null) {
            Loger.e("IIndPayController.doIndPay()： ！！！业务传递的参数包含空内容！！！");
            return null;
        }

        prepaidOrder = param.getPrepaidOrder();
        // An empty package name falls back to the host app's own package, which is then used in
        // usage records.
        packageName = TextUtils.isEmpty(param.getPackageName()) ? appContext.getPackageName() : param.getPackageName();
        payListener = param.getPayResponse();
        otherPayWays = param.getOtherPayWays();
        preSelectedPayWay = param.getPreSelectedPayWay();

        // Device info must exist before the activity starts; otherwise error 1 goes to the
        // listener just stored and null is returned.
        if (DeviceInfoHelper.getDeviceInfoData(appContext) == null) {
            payListener.onError(1, appContext.getString(R.string.ind_pay_get_device_info_error_tip));
            return null;
        }

        // The controller cannot travel in an Intent, so its index in the static cache is passed
        // instead, and IndPayActivity looks it up with getIndPayController.
        int controllerId = IndPayControllerCacheHelper.cacheIndPayController(this);
        Intent intent = new Intent(param.getActivity(), IndPayActivity.class);
        intent.putExtra("extra_controller_index", controllerId);
        intent.putExtra("extra_orientation", param.getOrientation());
        param.getActivity().startActivity(intent);
        // Returning this lets the caller cancel through cancelProcess, which only sends
        // onCancel(false) to the listener.
        return this;
    }

    @Override
    public void cancelProcess() {
        if (payListener != null) {
            payListener.onCancel(false);
        }
    }

    @Override
    public boolean isProcessCanceled() {
        // Cancelling the controller sets no flag, so this reports false in every case.
        return false;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public List<OtherPayWay> getOtherPayWays() {
        return otherPayWays;
    }

    /**
     * Called from the activity after pay. The order check starts first, then payProcess.onStart
     * gets a hook that cancels the IndPayProcess. The listener callbacks arrive later, when the
     * server answers.
     */
    public void doIndPay(final Activity activity, final IDoIndPayListener listener, final IPayProcess payProcess) {
        final IndPayProcess indPayProcess = new IndPayProcess(prepaidOrder, new IIndPayListener() {
            @Override
            public void onResult(OrderInfo orderInfo) {
                recordUsage(ChargeUsageCollector.UsageAction.ACTION_PAY_REQUEST_START,
                        new ChargeUsageCollector.PropertyTargetPackage(packageName),
                        new ChargeUsageCollector.PropertyAmount(orderInfo.total_fee),
                        new ChargeUsageCollector.PropertyOutOrderId(orderInfo.trade_no));
                // Stored before any confirm can run, since ConfirmProcess.confirm needs it.
                BaseIndPayController.this.orderInfo = orderInfo;
                final IndPayDisplayOrderInfo indPayDisplayOrder = orderInfo.toDisplayOrder(appContext);
                // With a preselected way, the first listed channel whose id maps to the same name
                // is confirmed directly and onShow is skipped. For example, with preSelectedPayWay
                // "weixin" and a list holding an Alipay channel code before a Tencent WeChat code,
                // the Alipay entry maps to "alipay" and is passed over, and the Tencent one is
                // confirmed.
                if (!TextUtils.isEmpty(preSelectedPayWay)) {
                    // 渠道 ID 对应的预选支付方式
                    SparseArray<String> payWayMap = new SparseArray<>();
                    payWayMap.put(PayChannelId.ALIPAY_CHANNEL_ID, "alipay");
                    payWayMap.put(PayChannelId.ALIPAY_WAP_CHANNEL_ID, "alipay");
                    payWayMap.put(PayChannelId.NOWPAY_WX_CHANNEL_ID, "weixin");
                    payWayMap.put(PayChannelId.TENCENT_WX_CHANNEL_ID, "weixin");
                    payWayMap.put(PayChannelId.H5_WX_CHANNEL_ID, "weixin");
                    payWayMap.put(PayChannelId.UNIONPAY_CHANNEL_ID, "unionpay"); // 银联支付
                    if (indPayDisplayOrder != null && indPayDisplayOrder.payWayList != null && indPayDisplayOrder.payWayList.size() > 0) {
                        for (IndPayDisplayOrderInfo.IndPayOrderPayType payType :indPayDisplayOrder.payWayList) {
                            // Integer.valueOf throws NumberFormatException for a code that is not
                            // a decimal number. Codes not in the map give null and never match.
                            if (preSelectedPayWay.equals(payWayMap.get(Integer.valueOf(payType.payWayCode)))) {
                                confirmPay(activity, payType.payWayCode, listener, payProcess);
                                return;
                            }
                        }
                    }
                }
                // Reached when there is no preselection or no match: the loading step ends and the
                // chooser is shown.
                payProcess.onFinish();
                listener.onShow(indPayDisplayOrder);
            }

            @Override
            public void onCancel() {
                // Cancel is sent to both the caller and the activity.
                payListener.onCancel(false);
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String error) {
                // The loading step ends first, then the error goes to both the caller and the
                // activity with the code given by IndPayProcess.
                payProcess.onFinish();
                payListener.onError(errorCode, error);
                listener.onError(errorCode, error);
            }
        });
        // The request starts before onStart is called. The cancel hook checks isProcessCanceled,
        // so a second cancel does not report onCancel twice.
        indPayProcess.doIndPay();
        payProcess.onStart(new IPayProcessControl() {
            @Override
            public boolean cancelProcess() {
                if (indPayProcess != null && !indPayProcess.isProcessCanceled()) {
                    indPayProcess.cancelProcess();
                }
                return true;
            }
        }, true);
    }

    /**
     * Used by the preselection path; every result of the confirm is sent to both the caller's
     * payListener and the activity's listener.
     */
    private void confirmPay(final Activity activity, String payType, final IDoIndPayListener listener, IPayProcess payProcess){
        confirm(activity, payType, new IConfirmListener() {
            @Override
            public void onSuccess() {
                payListener.onSuccess();
                listener.onSuccess();
            }

            @Override
            public void onError(int errorCode, String error) {
                payListener.onError(errorCode, error);
                listener.onError(errorCode, error);
            }

            @Override
            public void onCancel() {
                payListener.onCancel(false);
                listener.onCancel();
            }
        }, payProcess);
    }

    /**
     * Unlike confirmPay, results go only to the given confirmListener, and payListener is not told
     * here.
     */
    public void chooseConfirm(Activity activity, String payType, IConfirmListener confirmListener, IPayProcess payProcess) {
        confirm(activity, payType, confirmListener, payProcess);
    }

    public void confirm(Activity activity, String payType, IConfirmListener confirmListener, IPayProcess payProcess) {
        // Missing arguments are logged and dropped with no callback at all.
        if (activity == null || TextUtils.isEmpty(payType) || confirmListener == null) {
            Loger.e("IIndPayController.confirm()： ！！！业务传递的参数包含空内容！！！");
            return;
        }
        // The pay type is passed into the ConfirmProcess slot named packageName and is sent to the
        // server as the second pay argument.
        ConfirmProcess confirmProcess = new ConfirmProcess(activity, payType, confirmListener);
        confirmProcess.confirm(payProcess);
    }

    /**
     * Lets the activity report a final result to the caller; this does nothing before pay has set
     * payListener.
     */
    public void returnSuccess() {
        if (payListener != null) {
            payListener.onSuccess();
        }
    }

    public void returnCancel(boolean depression) {
        if (payListener != null) {
            payListener.onCancel(depression);
        }
    }

    /**
     * One confirm attempt: it asks the server for channel credentials for orderInfo, then runs the
     * channel client and maps its result to confirmListener. A new instance is made per confirm
     * call, so canceled and thirdPartyClient belong to that attempt.
     */
    class ConfirmProcess implements IProcessController {

        private Activity activity;
        private String packageName;
        IConfirmListener confirmListener;
        private IPayRequest payRequest;
        private boolean canceled = false;
        ThirdPartyBaseClient thirdPartyClient;

        public ConfirmProcess(Activity activity, String packageName, IConfirmListener confirmListener) {
            this.activity = activity;
            this.packageName = packageName;
            this.confirmListener = confirmListener;
        }

        public void confirm(final IPayProcess payProcess) {
            // Precondition: doIndPay must have delivered an order first; otherwise error 2 is
            // reported and nothing starts.
            if (orderInfo == null) {
                confirmListener.onError(2, "订单信息为空，IIndPayController.doIndPay()调用成功后才可调用IIndPayController.confirm()");
                return;
            }
            // The cancel hook is registered before the request so the loading step can stop it.
            // The canceled flag keeps a repeated cancel from calling onCancel twice.
            payProcess.onStart(new IPayProcessControl() {
                @Override
                public boolean cancelProcess() {
                    if (!ConfirmProcess.this.isProcessCanceled()) {
                        ConfirmProcess.this.cancelProcess();
                    }
                    return true;
                }
            }, true);
            payRequest = new IndPayRequestManager(appContext, requestBuilderFactory).pay(orderInfo.trade_no,
                    packageName, StorageManager.getTicket(appContext), new IndPayResponseListener<IndPayInfo>() {

                        @Override
                        public void onResponse(IndPayInfo response) {
                            payProcess.onFinish();
                            Loger.trace("order confirm success, start invoke third party doIndPay!");
                            startThirdPartyPay(response, payProcess);
                        }

                        @Override
                        public void onError(IPayResponseError error) {
                            payProcess.onFinish();
                            // Any server error maps to 100 except business code 21001, which maps
                            // to 4 and clears the stored server device info that doIndPay checks
                            // before deciding to fetch it again.
                            int errorCode = 100;
                            if (error.getBusinessCode() == 21001) {
                                errorCode = 4;
                                StorageManager.clearServerDeviceInfo(appContext);
                            }
                            confirmListener.onError(errorCode, error.getShowMessage(appContext));
                        }
                    });
        }

        /**
         * Picks the IndPayType whose channel id, written as a decimal string, equals the server's
         * pay_channel; no match reports 100 and stops.
         */
        private void startThirdPartyPay(final IndPayInfo indPayInfo, final IPayProcess payProcess){
            final Handler handler = new Handler(Looper.getMainLooper());
            IndPayType type = null;
            for (IndPayType t : IndPayType.values()) {
                if (String.valueOf(t.getChannelId()).equals(indPayInfo.pay_channel)) {
                    type = t;
                    break;
                }
            }
            if (type == null) {
                confirmListener.onError(100, activity.getString(R.string.ind_pay_unknown_server_error));
                return;
            }
            final IndPayType confirmType = type;

            LocalTencentWXComponent mWxComponent = new LocalTencentWXComponent(activity);
            // The three WeChat-based types, compared without case, need WeChat installed.
            // Otherwise error 6 is reported before any usage event is recorded or any client is
            // created.
            if ((type.getThirdPartyType().equalsIgnoreCase("NOWPAY") || type.getThirdPartyType().equalsIgnoreCase("WEIXIN") || type.getThirdPartyType().equalsIgnoreCase("WX_H5"))
                    && !mWxComponent.isWeixinInstalled()) {
                confirmListener.onError(6,
                        activity.getString(R.string.ind_pay_wx_uninstall_error_tip));
                return;
            }
            recordUsage(ChargeUsageCollector.UsageAction.ACTION_THIRD_PAY_START,
                    new ChargeUsageCollector.PropertyThirdParty(toUsageThirdPartyType(indPayInfo.pay_channel)),
                    new ChargeUsageCollector.PropertyAmount(orderInfo.total_fee),
                    new ChargeUsageCollector.PropertyChargeOrderId(orderInfo.trade_no));
            // A client left from an earlier attempt is released before a new one replaces it.
            if (thirdPartyClient != null) {
                thirdPartyClient.release();
            }
            // The factory is chosen by third-party type name and given a Handler bound to the main
            // looper.
            this.thirdPartyClient = PayChannelManager.getFactory(type.getThirdPartyType()).getInstance(activity, handler,
                    type.getThirdPartyType(), new ThirdPartyBaseClient.IPayResultListener() {
                        @Override
                        public void onSuccess(String bizOrderId, ChannelPayInfo channelPayInfo) {
                            // 微信H5渠道需查询订单状态确认支付结果
                            if (confirmType.equals(IndPayType.EXT_H5_WX)) {
                                queryOrderStatus(orderInfo.trade_no);
                            } else {
                                notifySuccess();
                            }
                        }

                        @Override
                        public void onError(String bizOrderId, ChannelPayInfo channelPayInfo, String errorContent) {
                            notifyFailure(errorContent);
                        }

                        @Override
                        public void onCanceled(String bizOrderId, ChannelPayInfo channelPayInfo) {
                            notifyCancel();
                        }

                        // Each notify method records its usage event, tells confirmListener, then
                        // releases the client.
                        void notifySuccess() {
                            recordUsage(ChargeUsageCollector.UsageAction.ACTION_THIRD_PAY_SUCCESS,
                                    new ChargeUsageCollector.PropertyThirdParty(toUsageThirdPartyType(indPayInfo.pay_channel)),
                                    new ChargeUsageCollector.PropertyAmount(orderInfo.total_fee));
                            confirmListener.onSuccess();
                            if (thirdPartyClient != null) {
                                thirdPartyClient.release();
                            }
                        }

                        void notifyCancel() {
                            recordUsage(ChargeUsageCollector.UsageAction.ACTION_THIRD_PAY_CANCEL,
                                    new ChargeUsageCollector.PropertyThirdParty(toUsageThirdPartyType(indPayInfo.pay_channel)),
                                    new ChargeUsageCollector.PropertyAmount(orderInfo.total_fee));
                            confirmListener.onCancel();
                            if (thirdPartyClient != null) {
                                thirdPartyClient.release();
                            }
                        }

                        void notifyFailure(String errorMsg) {
                            recordUsage(ChargeUsageCollector.UsageAction.ACTION_THIRD_PAY_FAILED,
                                    new ChargeUsageCollector.PropertyThirdParty(toUsageThirdPartyType(indPayInfo.pay_channel)),
                                    new ChargeUsageCollector.PropertyAmount(orderInfo.total_fee));
                            confirmListener.onError(100, errorMsg);
                            if (thirdPartyClient != null) {
                                thirdPartyClient.release();
                            }
                        }

                        // Only TRADE_SUCCESS, in any letter case, counts as success; any other
                        // status is reported as cancel, and a query error as failure with the
                        // server message. While the query runs, payProcess.onStart gets a hook
                        // that cancels it and reports cancel, and onFinish ends that step when an
                        // answer arrives.
                        void queryOrderStatus(String tradeNo) {
                            final IPayRequest queryOrderStatusRequest = new IndPayRequestManager(appContext, requestBuilderFactory)
                                    .checkOrderStatus(tradeNo, StorageManager.getTicket(appContext),
                                            new IndPayResponseListener<ChargeOrderStatus>() {

                                                @Override
                                                public void onResponse(ChargeOrderStatus response) {
                                                    payProcess.onFinish();
                                                    if ("TRADE_SUCCESS".equalsIgnoreCase(response.trade_status)) {
                                                        notifySuccess();
                                                    } else {
                                                        notifyCancel();
                                                    }
                                                }

                                                @Override
                                                public void onError(IPayResponseError error) {
                                                    payProcess.onFinish();
                                                    String errorMsg = error.getShowMessage(appContext);
                                                    Loger.e("check order status error !!! msg : " + errorMsg);
                                                    notifyFailure(errorMsg);
                                                }
                                            });
                            payProcess.onStart(new IPayProcessControl() {
                                @Override
                                public boolean cancelProcess() {
                                    // The isCanceled check means a request already cancelled is
                                    // not cancelled or reported again.
                                    if (queryOrderStatusRequest != null && !queryOrderStatusRequest.isCanceled()) {
                                        queryOrderStatusRequest.cancel();
                                        notifyCancel();
                                    }
                                    return true;
                                }
                            }, true);
                        }
                    });
            ChannelPayInfo payInfo = new ChannelPayInfo("", indPayInfo.third_pay_credentials, type.getThirdPartyType());
            // Payment starts only after the client is stored in thirdPartyClient, so the notify
            // methods can release it.
            this.thirdPartyClient.pay(payInfo);
        }


        @Override
        public void cancelProcess() {
            // Cancels the server request if it is still running, then reports cancel and sets the
            // flag; a client already started is not touched here.
            if (payRequest != null && !payRequest.isCanceled()) {
                payRequest.cancel();
            }
            confirmListener.onCancel();
            canceled = true;
        }

        @Override
        public boolean isProcessCanceled() {
            return canceled;
        }
    }

    /**
     * Gets a checked order for prepaidOrder, first fetching signing info when none is stored. It
     * fetches that info again and retries once on business code 21001 or 20001.
     */
    private class IndPayProcess implements IProcessController {

        private String prepaidOrder;
        private IIndPayListener listener;
        private IPayRequest signKeyRequest;
        private IPayRequest checkOrderRequest;
        private boolean canceled = false;

        public IndPayProcess(String prepaidOrder, IIndPayListener listener) {
            this.prepaidOrder = prepaidOrder;
            this.listener = listener;
        }

        /**
         * Example: with stored device info, checkOrder(1) runs. A 21001 error then calls
         * initServerDeviceInfo(1), which saves new info and calls checkOrder(0), whose errors go
         * straight to the listener. With no stored info the first call is initServerDeviceInfo(1),
         * so the check gets no retry.
         */
        public void doIndPay() {
            if (StorageManager.getServerDeviceInfo(appContext) == null) {
                initServerDeviceInfo(1);
            } else {
                checkOrder(1);
            }
        }

        private void initServerDeviceInfo(final int tryCount) {
            signKeyRequest = new SecureRequestManager(appContext, requestBuilderFactory).initSignKey(new IndPayResponseListener<SecureInfo>() {
                @Override
                public void onResponse(SecureInfo response) {
                    // Saving happens before checkOrder, which reads the stored device info.
                    StorageManager.saveServerDeviceInfo(appContext,
                            new ServerDeviceInfo(response.device_id, KeyManager.clientKey(appContext), response.device_key));
                    checkOrder(tryCount - 1);
                    Loger.trace("init server device info success!");
                }

                @Override
                public void onError(IPayResponseError error) {
                    // Key setup errors keep the server's business code, unlike checkOrder errors,
                    // which map to 100.
                    listener.onError(error.getBusinessCode(), error.getShowMessage(appContext));
                }

                @Override
                protected String getClientKey(Context context) {
                    return KeyManager.clientKey(context);
                }
            });
        }

        private void checkOrder(final int tryCount) {
            ServerDeviceInfo deviceInfo = StorageManager.getServerDeviceInfo(appContext);
            IndPayRequestManager manager = new IndPayRequestManager(appContext, requestBuilderFactory);
            // A check still in flight is cancelled so that only the latest request can answer.
            if (checkOrderRequest != null && !checkOrderRequest.isCanceled()) {
                checkOrderRequest.cancel();
            }
            // The listener captures tryCount, the number of re-fetches still allowed when an error
            // arrives.
            checkOrderRequest = manager.checkOrder(prepaidOrder, deviceInfo, StorageManager.getTicket(appContext), IndPayServerConstants.payChannels,
                    new IndPayResponseListener<OrderInfo>() {
                        @Override
                        public void onResponse(OrderInfo response) {
                            listener.onResult(response);
                        }

                        @Override
                        public void onError(IPayResponseError error) {
                            if (tryCount > 0 && error.getBusinessCode() == 21001) {
                                initServerDeviceInfo(tryCount);
                            } else if (tryCount > 0 && error.getBusinessCode() == 20001) {
                                initServerDeviceInfo(tryCount);
                            } else {
                                listener.onError(100, error.getShowMessage(appContext));
                            }
                        }
                    });
        }

        @Override
        public void cancelProcess() {
            // Both requests are cancelled if still running, then cancel is reported through the
            // listener and the flag is set.
            if (signKeyRequest != null && !signKeyRequest.isCanceled()) {
                signKeyRequest.cancel();
            }
            if (checkOrderRequest != null && !checkOrderRequest.isCanceled()) {
                checkOrderRequest.cancel();
            }
            listener.onCancel();
            canceled = true;
        }

        @Override
        public boolean isProcessCanceled() {
            return canceled;
        }
    }

    /**
     * Runs KeyManager.init off the main thread. AsyncTask calls onPostExecute or onCancelled on
     * the main thread, so the listener is called there. An AsyncTask can execute only once, so
     * init must not be called twice on one instance.
     */
    private class InitPayProcess extends AsyncTask<Void, Void, Boolean> implements IProcessController {

        private IInitPayListener initListener;

        public InitPayProcess(IInitPayListener initListener) {
            this.initListener = initListener;
        }

        public void init() {
            this.execute();
        }

        @Override
        public void cancelProcess() {
            // cancel(false) does not interrupt doInBackground; once it is requested, AsyncTask
            // calls onCancelled instead of onPostExecute.
            super.cancel(false);
        }

        @Override
        public boolean isProcessCanceled() {
            return super.isCancelled();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return KeyManager.init(appContext);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onInitResult(result);
        }

        protected void onInitResult(Boolean result) {
            // True reports onInit; false reports error 7 with the unknown-server-error text.
            if (result) {
                initListener.onInit();
            } else {
                initListener.onError(7, appContext.getString(R.string.ind_pay_unknown_server_error));
            }
        }

        @Override
        protected void onCancelled() {
            initListener.onCancel();
        }
    }

    /**
     * Maps a numeric channel id string to a usage channel. An unknown id gives null, and a
     * non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    private ChargeUsageCollector.UsageThirdPartyType toUsageThirdPartyType(String thirdPartyType){
        int channelId = Integer.valueOf(thirdPartyType);
        switch (channelId) {
            case PayChannelId.ALIPAY_CHANNEL_ID:
            case PayChannelId.ALIPAY_WAP_CHANNEL_ID:
                return ChargeUsageCollector.UsageThirdPartyType.ALIPAY;
            case PayChannelId.TENCENT_WX_CHANNEL_ID:
                return ChargeUsageCollector.UsageThirdPartyType.WX_TENCENT;
            case PayChannelId.NOWPAY_WX_CHANNEL_ID:
                return ChargeUsageCollector.UsageThirdPartyType.WX_NOWPAY;
            case PayChannelId.H5_WX_CHANNEL_ID:
                return ChargeUsageCollector.UsageThirdPartyType.WX_H5;
            case PayChannelId.UNIONPAY_CHANNEL_ID:
                return ChargeUsageCollector.UsageThirdPartyType.UNIONPAY;
            default:
                return null;
        }
    }

    /**
     * Every event recorded here is tagged with PAGE_PAY_IND_MAIN.
     */
    private void recordUsage(ChargeUsageCollector.UsageAction action, ChargeUsageCollector.PropertyBase... properties) {
        getUsageCollector().onAction(action, ChargeUsageCollector.UsagePage.PAGE_PAY_IND_MAIN, properties);
    }

    private ChargeUsageCollector getUsageCollector() {
        return ChargeUsageCollector.getInstance();
    }

    /**
     * Static list that lets IndPayActivity find its controller from an int extra. Ids are list
     * positions, and entries are only ever added here.
     */
    public static class IndPayControllerCacheHelper {

        private static final ArrayList<BaseIndPayController> controllers = new ArrayList<>();

        public static int cacheIndPayController(BaseIndPayController controller) {
            controllers.add(controller);
            // The new entry is last, so its index is the size minus one: the first cached
            // controller gets 0 and the next gets 1.
            return controllers.size() - 1;
        }

        public static BaseIndPayController getIndPayController(int controllerId) {
            // An id past the end gives null; a negative id reaches ArrayList.get and throws
            // IndexOutOfBoundsException.
            if (controllerId < controllers.size()) {
                return controllers.get(controllerId);
            }
            return null;
        }
    }
}
