/*
 * Drives the independent pay screen: init binds the view and its pay process, and startPay starts
 * the controller's pay flow. Through the listener, startPay appends the controller's extra pay
 * ways, ranks all ways and hands them to the view. confirm either runs an extra way's own choose
 * handler or passes the channel code to the controller, first prompting a WeChat download when
 * that channel needs the missing app. Extra pay ways share the numeric code space with real
 * channels by storing index - 10000 as their code, which confirm reverses.
 */
package com.meizu.flyme.indpay.process.pay.mvp.presenter;

import android.app.Activity;

import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.util.AppDownloader;
import com.meizu.flyme.indpay.process.base.util.IndPayHistoryRestorer;
import com.meizu.flyme.indpay.process.pay.IConfirmListener;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.OtherPayWay;
import com.meizu.flyme.indpay.process.pay.mvp.IIndPayMainPresenter;
import com.meizu.flyme.indpay.process.pay.mvp.IIndPayMainView;
import com.meizu.flyme.indpay.process.pay.sdk.BaseIndPayController;
import com.meizu.flyme.indpay.process.pay.sdk.IDoIndPayListener;
import com.meizu.flyme.indpay.process.pay.sdk.PayWayComparator;
import com.meizu.flyme.indpay.process.pay.type.PayChannelId;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;
import com.meizu.flyme.indpay.process.usagestats.UsageCollectHelper;
import com.meizu.pay.base.util.InvokeTooFastHelper;
import com.meizu.pay.base.util.PackageHelper;
import com.meizu.pay.channel.thirdparty.IPayProcess;
import com.meizu.pay.channel.thirdparty.ThirdPartyChargeType;
import com.meizu.weixin_sdk_wrapper.LocalTencentWXComponent;

import java.util.Collections;

public class IndPayMainPresenter implements IIndPayMainPresenter {
    private Activity activity;
    private IIndPayMainView view;
    private BaseIndPayController controller;
    private IndPayDisplayOrderInfo displayOrderInfo;
    /**
     * Screen orientation given to the constructor and only reported back through getOrientation.
     */
    private int orientation;
    /**
     * Taken from the view in init; both startPay and confirm hand it to the controller, so init
     * must run before either.
     */
    private IPayProcess payProcess;
    /**
     * Holds the last chosen pay way code, read by sortPayWays and written by savePayType.
     */
    private IndPayHistoryRestorer historyRestorer;
    /**
     * Rate limiter consulted in confirm just before the controller is called.
     */
    private InvokeTooFastHelper invokeTooFastHelper;

    public IndPayMainPresenter(Activity activity, BaseIndPayController controller, int orientation) {
        this.activity = activity;
        this.controller = controller;
        this.orientation = orientation;
        this.historyRestorer = new IndPayHistoryRestorer(activity);
        invokeTooFastHelper = new InvokeTooFastHelper();
    }

    @Override
    public void init(IIndPayMainView view) {
        // update usage stats task id at first
        UsageCollectHelper.updateTaskId(activity);
        UsageCollectHelper.initUUID();
        this.view = view;
        this.payProcess = this.view.getProcess();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void startPay() {
        // Each of onSuccess, onCancel and onError ends the screen; only onShow keeps it open and
        // fills the view.
        controller.doIndPay(activity, new IDoIndPayListener() {
            @Override
            public void onSuccess() {
                trackAction(ChargeUsageCollector.UsageAction.ACTION_PAY_SUCCESS);
                finishActivity();
            }

            @Override
            public void onShow(IndPayDisplayOrderInfo info) {
                // Example: with two extra pay ways they get codes -10000 and -9999 and are
                // appended after the ways already in info, before sorting.
                if (info != null && controller.getOtherPayWays() != null) {
                    for (int i = 0; i < controller.getOtherPayWays().size(); i++) {
                        OtherPayWay otherPayWay = controller.getOtherPayWays().get(i);
                        // other pay ways get their list index offset by -10000 as code
                        IndPayDisplayOrderInfo.IndPayOrderPayType otherPayType = new IndPayDisplayOrderInfo.IndPayOrderPayType(
                                otherPayWay.enabled, otherPayWay.payWayId,
                                otherPayWay.label, otherPayWay.description, i - 10000, null);
                        info.payWayList.add(otherPayType);
                    }
                }
                // The sorted info is kept in displayOrderInfo so the getters and getPayDisplayInfo
                // can read it later.
                displayOrderInfo = sortPayWays(info);
                view.showOrder(displayOrderInfo);
            }

            @Override
            public void onCancel() {
                if (controller == null || controller.getOrderInfo() == null) {
                } else {
                    // 没创建订单的操作不需要上传统计
                    trackAction(ChargeUsageCollector.UsageAction.ACTION_PAY_CANCEL);
                }
                finishActivity();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (controller == null || controller.getOrderInfo() == null) {
                } else {
                    // 没创建订单的操作不需要上传统计
                    trackAction(ChargeUsageCollector.UsageAction.ACTION_PAY_FAILED);
                }
                finishActivity();
            }

            private IndPayDisplayOrderInfo sortPayWays(final IndPayDisplayOrderInfo info) {
                // Installation state and the last pay way are read again each time an order is
                // shown, so the ranking follows the device at that moment.
                boolean weixinInstalled = new LocalTencentWXComponent(activity).isWeixinInstalled();
                boolean aliPayInstalled = PackageHelper.hasAliPayInstalled(activity);
                int lastPayType = historyRestorer.getLastPayType();
                Collections.sort(info.payWayList, new PayWayComparator(aliPayInstalled, weixinInstalled, lastPayType));
                // Only the top two ranked ways are marked for display; with one way the limit is
                // 1, with none it is 0.
                info.displayLimit = Math.min(2, info.payWayList.size());
                // Pre-selects the second entry when it is the last used way, which happens when a
                // higher-ranked way outscores it, e.g. an installed Alipay (0x610) ahead of a
                // last-used installed WeChat (0x544); otherwise the first entry is selected.
                if (info.payWayList.size() > 1 && lastPayType == Integer.valueOf(info.payWayList.get(1).payWayCode)) {
                    info.selectedIndex = 1;
                } else {
                    info.selectedIndex = 0;
                }
                return info;
            }
        }, payProcess);
    }

    @Override
    public void confirm(Activity activity, String payChannel) {
        // The channel string must be numeric; Integer.valueOf throws NumberFormatException
        // otherwise.
        int channelCode = Integer.valueOf(payChannel);
        if (channelCode < 0 && controller.getOtherPayWays() != null) {
            // Reverses the -10000 offset given in onShow: code -9999 maps back to index 1.
            int otherPayWayIndex = channelCode + 10000;
            if (otherPayWayIndex < controller.getOtherPayWays().size() && controller.getOtherPayWays().get(otherPayWayIndex) != null) {
                // An extra way without a chooseListener is not handled here and continues down the
                // normal confirm path with its negative code.
                if (controller.getOtherPayWays().get(otherPayWayIndex).chooseListener != null) {
                    controller.getOtherPayWays().get(otherPayWayIndex).chooseListener.onChoose();
                    // Choosing an extra way ends this pay flow for the controller as a cancel,
                    // recorded as a cancel action, before the screen closes.
                    trackAction(ChargeUsageCollector.UsageAction.ACTION_PAY_CANCEL);
                    controller.returnCancel(true);
                    finishActivity();
                    return;
                }
            }
        }

        // The click is recorded before the WeChat and rate checks, so it is logged even when those
        // checks stop the payment; codes outside toChargeType's cases give a null charge way.
        trackAction(ChargeUsageCollector.UsageAction.CLICK_PAY_OK,
                new ChargeUsageCollector.PropertyChargeWay(toChargeType(payChannel)));

        // When a WeChat channel is chosen but WeChat is absent, the user is sent to download it
        // and no payment starts; they must confirm again afterwards.
        if (isWeixinInstallNeeded(channelCode, activity)) {
            AppDownloader.downloadFromMStore(activity, activity.getString(R.string.downloadWeixinTitle),
                    activity.getString(R.string.weixinNeeded), "com.tencent.mm");
            return;
        }

        // 判断调用耗时，防止重复调用
        if (invokeTooFastHelper.isInvokeTooFast()) {
            return;
        }

        // On success the controller reports success and the screen closes; the cancel and error
        // callbacks here leave the screen open.
        controller.chooseConfirm(activity, payChannel, new IConfirmListener() {
            @Override
            public void onSuccess() {
                controller.returnSuccess();
                finishActivity();
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(int errorCode, String message) {
            }
        }, payProcess);
    }

    /**
     * @return true：未安装微信，需要弹窗提示下载微信
     */
    private boolean isWeixinInstallNeeded(int payChannel, Activity activity) {
        // Only the three WeChat channel ids need the app; any other channel returns false without
        // checking installation.
        return (PayChannelId.NOWPAY_WX_CHANNEL_ID == payChannel ||
                PayChannelId.TENCENT_WX_CHANNEL_ID == payChannel ||
                PayChannelId.H5_WX_CHANNEL_ID == payChannel)
                && !new LocalTencentWXComponent(activity).isWeixinInstalled();
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * getOrderTitle, getOrderAmount and getPayDisplayInfo read displayOrderInfo, which stays null
     * until onShow has run.
     */
    @Override
    public String getOrderTitle() {
        return displayOrderInfo.orderId;
    }

    @Override
    public double getOrderAmount() {
        return Double.valueOf(displayOrderInfo.orderTitle);
    }

    @Override
    public IndPayDisplayOrderInfo getPayDisplayInfo() {
        return this.displayOrderInfo;
    }

    @Override
    public void savePayType(IndPayDisplayOrderInfo.IndPayOrderPayType payType) {
        // The stored code becomes the lastPayType used by the next sortPayWays and by
        // PayWayComparator's last-used flag.
        historyRestorer.saveLastPayType(Integer.valueOf(payType.payWayCode));
    }

    @Override
    public void cancelPay() {
        // Cancelling here goes through the controller and records no usage action, unlike the
        // listener's onCancel.
        controller.cancelProcess();
        finishActivity();
    }

    @Override
    public ChargeUsageCollector.UsagePage getPage() {
        return ChargeUsageCollector.UsagePage.PAGE_PAY_IND_MAIN;
    }

    /**
     * Maps a numeric channel string to the usage charge type; unknown codes, including the
     * negative codes of extra pay ways, return null.
     */
    private ThirdPartyChargeType toChargeType(String channel) {
        switch (Integer.valueOf(channel)) {
            case PayChannelId.ALIPAY_CHANNEL_ID :
            case PayChannelId.ALIPAY_WAP_CHANNEL_ID :
                return ThirdPartyChargeType.ALIPAY;
            case PayChannelId.TENCENT_WX_CHANNEL_ID :
            case PayChannelId.NOWPAY_WX_CHANNEL_ID :
            case PayChannelId.H5_WX_CHANNEL_ID :
                return ThirdPartyChargeType.WEIXIN;
            case PayChannelId.UNIONPAY_CHANNEL_ID :
                return ThirdPartyChargeType.UNIONPAY;
            default :
                return null;
        }
    }

    private void finishActivity() {
        activity.finish();
    }

    /**
     * Every event is tagged with getPage(), so a subclass overriding getPage changes the page for
     * all events; properties may be empty.
     */
    protected void trackAction(ChargeUsageCollector.UsageAction action, ChargeUsageCollector.PropertyBase... properties) {
        ChargeUsageCollector.getInstance().onAction(action, getPage(), properties);
    }
}
