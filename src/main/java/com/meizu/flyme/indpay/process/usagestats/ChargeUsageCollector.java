/*
 * Builds analytics events for the payment flow and passes them to a UsageCollectHelper. Each
 * property subclass pairs a fixed key with a string value. Pages and actions are enums that carry
 * their reported names. onAction merges the given properties with the current payment UUID into
 * one map and forwards the action name, page name and map. The single collector is created lazily
 * under a class lock. Its helper only delivers events after UsageCollectHelper.init has installed
 * a proxy; until then each call is logged and dropped.
 */
package com.meizu.flyme.indpay.process.usagestats;

import android.text.TextUtils;
import android.util.Pair;

import com.meizu.pay.base.util.UUIDUtil;
import com.meizu.pay.channel.thirdparty.ThirdPartyChargeType;

import java.util.HashMap;
import java.util.Map;

public class ChargeUsageCollector {

    /**
     * Created on the first getInstance call; the synchronized getter ensures only one instance is
     * built even when threads race.
     */
    private static ChargeUsageCollector instance;
    private UsageCollectHelper helper;

    private ChargeUsageCollector() {
        helper = new UsageCollectHelper();
    }

    public static final synchronized ChargeUsageCollector getInstance() {
        if (instance == null) {
            instance = new ChargeUsageCollector();
        }
        return instance;
    }


    private static final String chargeTypeKey = "charge_type";
    private static final String amountKey = "amount";
    private static final String thirdPartyTypeKey = "third_party_type";
    private static final String targetPackageKey = "target_package";
    private static final String outOrderIdKey = "out_order_id";
    private static final String chargeOrderIdKey = "charge_order_id";

    private static final String payUuidKey = "pay_uuid";

    /**
     * The constructor is private, so only the nested subclasses below can build properties, and
     * each subclass fixes its own key.
     */
    public static class PropertyBase extends Pair<String, String> {
        private PropertyBase(String first, String second) {
            super(first, second);
        }
    }


    public static class PropertyChargeWay extends PropertyBase {
        public PropertyChargeWay(ThirdPartyChargeType type) {
            // A null or unmapped charge type still yields a property, with the value "unknown".
            super(chargeTypeKey, UsageChargeWay.fromChargeType(type).wayName);
        }
    }

    public static class PropertyAmount extends PropertyBase {

        public PropertyAmount(double amount) {
            // String.valueOf keeps Java's double text form, so 12.5 becomes "12.5" and 10 becomes
            // "10.0".
            super(amountKey, String.valueOf(amount));
        }

        public PropertyAmount(String amount) {
            super(amountKey, amount);
        }
    }

    public static class PropertyThirdParty extends PropertyBase {

        public PropertyThirdParty(UsageThirdPartyType first) {
            super(thirdPartyTypeKey, first.typeName);
        }
    }

    public static class PropertyTargetPackage extends PropertyBase {

        public PropertyTargetPackage(String first) {
            super(targetPackageKey, first);
        }
    }

    public static class PropertyOutOrderId extends PropertyBase {

        public PropertyOutOrderId(String first) {
            super(outOrderIdKey, first);
        }
    }

    public static class PropertyChargeOrderId extends PropertyBase {

        public PropertyChargeOrderId(String first) {
            super(chargeOrderIdKey, first);
        }
    }

    public enum UsageThirdPartyType {
        ALIPAY("alipay"),
        UNIONPAY("unionpay"),
        WX_NOWPAY("wx_nowpay"),
        WX_TENCENT("wx_tencent"),
        WX_H5("wx_h5");

        private String typeName;

        UsageThirdPartyType(String typeName) {
            this.typeName = typeName;
        }
    }

    public enum UsageChargeWay {
        ALIPAY("alipay"),
        WEIXIN("weixin"),
        UNIONPAY("unionpay"),
        UNKNOWN("unknown");

        private String wayName;

        UsageChargeWay(String wayName) {
            this.wayName = wayName;
        }

        /**
         * Maps the third-party charge type onto the reported way. Null, and any type other than
         * the three listed, fall back to UNKNOWN.
         */
        public static final UsageChargeWay fromChargeType(ThirdPartyChargeType type) {
            if (type == null) {
                return UNKNOWN;
            }
            switch (type) {
                case ALIPAY:
                    return ALIPAY;
                case WEIXIN:
                    return WEIXIN;
                case UNIONPAY:
                    return UNIONPAY;
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum UsagePage {
        PAGE_PAY_IND_MAIN("page_pay_ind_main");

        private String pageName;

        UsagePage(String name) {
            pageName = name;
        }
    }

    public enum UsageAction {
        CLICK_PAY_OK("click_pay_ok"),
        CLICK_PAY_CANCEL("click_pay_cancel"),
        CLICK_PAY_ABANDON_OK("click_pay_abandon_ok"),
        CLICK_PAY_ABANDON_CANCEL("click_pay_abandon_cancel"),

        ACTION_THIRD_PAY_START("action_third_pay_start"),
        ACTION_THIRD_PAY_SUCCESS("action_third_pay_success"),
        ACTION_THIRD_PAY_FAILED("action_third_pay_failed"),
        ACTION_THIRD_PAY_CANCEL("action_third_pay_cancel"),

        ACTION_PAY_REQUEST_START("action_pay_request_start"),

        ACTION_PAY_SUCCESS("action_pay_success"),
        ACTION_PAY_CANCEL("action_pay_cancel"),
        ACTION_PAY_FAILED("action_pay_failed");

        private String eventName;

        UsageAction(String name) {
            eventName = name;
        }
    }

    public void onPageStart(UsagePage page) {
        helper.onPageStart(page.pageName);
    }

    public void onPageStop(UsagePage page) {
        helper.onPageStop(page.pageName);
    }

    /**
     * action and page must be non-null, because their names are read directly. If no properties
     * are given and no UUID is available, the map stays null and is forwarded as null.
     */
    public void onAction(UsageAction action, UsagePage page, PropertyBase... properties) {
        Map<String, String> propertiesMap = null;
        if (properties != null && properties.length > 0) {
            propertiesMap = new HashMap<>(properties.length);
            for (PropertyBase property : properties) {
                // A pair with a null key or value is dropped instead of stored. If two properties
                // share a key, the later one wins.
                if (property.first != null && property.second != null) {
                    propertiesMap.put(property.first, property.second);
                }
            }
        }

        // The payment UUID is attached to every event whenever it is non-empty, creating the map
        // if no properties produced one.
        String uuid = UUIDUtil.getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            if (propertiesMap == null) {
                propertiesMap = new HashMap<>();
            }
            propertiesMap.put(payUuidKey, uuid);
        }

        helper.onEvent(action.eventName, page.pageName, propertiesMap);
    }
}
