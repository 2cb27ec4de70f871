/*
 * Defines the payment error codes and their matching user-facing messages as six CODE_/MSG_ pairs,
 * with codes running from -1 to -6 and -6 reserved for undefined errors. The private constructor
 * stops instances, so the values are read only through the companion object.
 */
package com.meizu.mstore.sdk.pay

import android.support.annotation.Keep

/**
 * 此类定义了支付的错误码和错误信息
 */
@Keep
class PayResult private constructor() {

    /**
     * Every value here is a const, so Kotlin callers copy it in at compile time, and changing a
     * code or message means rebuilding those callers.
     */
    @Keep
    companion object {
        /**
         * 未定义的错误码
         */
        const val CODE_ERROR_UNDEFINED = -6

        /**
         * 未定义的错误描述
         */
        const val MSG_ERROR_UNDEFINED = "未知错误"

        /**
         * 网络断开
         */
        const val CODE_ERROR_NETWORK_DISCONNECTED = -1

        /**
         * 网络断开
         */
        const val MSG_ERROR_NETWORK_DISCONNECTED = "无法连接网络，请检查网络设置"

        /**
         * 用户取消支付
         */
        const val CODE_ERROR_USER_CANCEL = -2

        /**
         * 用户取消支付
         */
        const val MSG_ERROR_USER_CANCEL = "用户取消支付"

        /**
         * 获取预支付订单失败
         */
        const val CODE_ERROR_PREPAY_ORDER_ERROR = -3

        /**
         * 获取预支付订单失败
         */
        const val MSG_ERROR_PREPAY_ORDER_ERROR = "获取预支付订单失败"

        /**
         * 检验预支付订单的签名失败
         */
        const val CODE_ERROR_CHECK_SIGN_FAILED = -4

        /**
         * 检验预支付订单的签名失败
         */
        const val MSG_ERROR_CHECK_SIGN_FAILED = "支付SDK检查订单签名失败"

        /**
         * 没有读取手机状态信息的权限
         */
        const val CODE_ERROR_READ_PHONE_STATE_NO_PERMISSION = -5

        /**
         * 没有读取手机状态信息的权限
         */
        const val MSG_ERROR_READ_PHONE_STATE_NO_PERMISSION = "无法读取手机状态信息"
    }

}
