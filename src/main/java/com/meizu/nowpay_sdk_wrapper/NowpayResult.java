/*
 * Maps the pay plugin's response fields to one of three outcomes, each with a user-facing message.
 * parseResult picks success, cancel or error from respCode and calls exactly one Result method.
 * For the failure codes, parseErrorMessage takes the text out of a bracketed number-and-text part
 * of respMsg, and errorCode can switch it to a fixed amount-limit message.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.indpay.process.R;
import com.meizu.pay_base_channel.PayChannelLoger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NowpayResult {

    private String respCode;
    private String respMsg;
    private String errorCode;

    private static final String TAG = "NowpayResult";


    public interface Result {
        void onNowPaySuccess(String message);

        void onNowPayCanceled();

        void onNowPayError(String respCode, String message);
    }

    public NowpayResult(String respCode, String respMsg, String errorCode) {
        this.respCode = respCode;
        this.respMsg = respMsg;
        this.errorCode = errorCode;

        PayChannelLoger.w(TAG, "respCode:" + this.respCode
                + ", respMsg:" + this.respMsg
                + ", errorCode:" + this.errorCode);
    }


    public void parseResult(Context context, Result result) {
        Context applicationContext = context.getApplicationContext();
        if ("00".equals(respCode)) {//支付成功
            result.onNowPaySuccess(applicationContext.getString(R.string.pay_base_channel_pay_success));
        } else if ("02".equals(respCode)) {//支付取消
            result.onNowPayCanceled();
        } else if ("01".equals(respCode) || "03".equals(respCode)) {//支付失败,或 支付处理中
            result.onNowPayError(respCode,
                    TextUtils.isEmpty(respMsg) ? applicationContext.getString(R.string.pay_base_channel_pay_fail) :
                            parseErrorMessage(respMsg, applicationContext.getString(R.string.pay_base_channel_pay_unknown_error)));
        } else {
            // Any other code, including null, is reported as an error with the generic
            // unknown-error text.
            result.onNowPayError(respCode, applicationContext.getString(R.string.pay_base_channel_pay_unknown_error));
        }

        PayChannelLoger.e(TAG, "respCode:" + respCode
                + ", respMsg:" + respMsg
                + ", errorCode:" + errorCode);

    }

    /**
     * Example: "[12, card declined]" yields code "12" and text "card declined", because the
     * separators after the digits are dropped. A respMsg with no bracketed numbered part returns
     * defaultMsg.
     */
    private String parseErrorMessage(String errMsg, String defaultMsg) {
        final String regex = "\\[([0-9]+)[\\.,，．\\s]*(.+)\\]";
        ArrayList<String> list = regexGroups(errMsg, regex);
        // A match always gives three entries (the whole match plus both groups), so a size above 2
        // means the pattern was found.
        if (list.size() > 2) {
            String code = list.get(1);
            String message = list.get(2);
            if ("E004".equals(errorCode) && "7".equals(code)) {
                // This pattern has no groups, so the list holds at most the first run of digits,
                // and that run becomes the amount in the fixed message.
                ArrayList<String> moneyList = regexGroups(message, "[0-9]+");
                if (moneyList.size() > 0) {
                    return "当前支付不允许超过" + moneyList.get(0) + "元，请使用其他支付方式";
                }
            }
            return message;
        }
        return defaultMsg;
    }

    /**
     * Returns the whole match and every group of the first match only, or an empty list when
     * nothing matches.
     */
    private ArrayList<String> regexGroups(String str, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        ArrayList<String> list = new ArrayList<>();
        if (matcher.find()) {
            for (int i = 0; i <= matcher.groupCount(); i++) {
                list.add(matcher.group(i));
            }
        }
        return list;
    }

}
