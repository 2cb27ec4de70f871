/*
 * Runs the card payment flow in its own Activity. startUnionPayActivity packs the transaction
 * number and the Parcelable response callback into an Intent, and onCreate unpacks them, locks the
 * orientation and starts payment through a UnionPayComponentHelper. The payment result arrives in
 * onActivityResult, which hands it to the helper, and the helper's overridden hooks report to the
 * response and finish. Each path nulls mResponse after reporting, so the response hears at most
 * once, and onDestroy reports only if nothing was reported yet.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.meizu.pay_base_channel.BaseThirdPartyActivity;

public class UnionPayBridgeActivity extends BaseThirdPartyActivity {
    private static final String EXTRA_TN = "tn";
    private static final String EXTRA_RESPONSE = "response";

    private String mTn;
    private MzThirdPartyPayResponse mResponse;
    private UnionPayComponentHelper mPayHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.lockCurrentOrientation(this);
        initFromIntent();
        // These overrides replace the helper's defaults, so success reports through onResult
        // instead of setting RESULT_OK.
        mPayHelper = new UnionPayComponentHelper(this) {
            @Override
            protected void onPaySuccess(String resultDescription) {
                if (mResponse != null) {
                    mResponse.onResult(null);
                    mResponse = null;
                }
                finish();
            }

            @Override
            protected void onPayFailure(String resultDescription) {
                if (mResponse != null) {
                    // The error code is 0 on every path. Failure passes the description, while
                    // cancel passes a null message, which UnionpayClient treats as a cancel.
                    mResponse.onError(0, resultDescription);
                    mResponse = null;
                }
                finish();
            }

            @Override
            protected void onPayCancel() {
                if (mResponse != null) {
                    mResponse.onError(0, null);
                    mResponse = null;
                }
                finish();
            }
        };
        // If mTn is null or empty, the helper calls onPayFailure at once, which reports and
        // finishes without launching payment.
        mPayHelper.startPay(mTn);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mTn = intent.getStringExtra(EXTRA_TN);
            mResponse = intent.getParcelableExtra(EXTRA_RESPONSE);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the Activity being destroyed before any result, reported as an error with no
        // message and therefore seen as a cancel.
        if (mResponse != null) {
            mResponse.onError(0, null);
            mResponse = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper's boolean return is ignored. When data is null nothing is reported here, and
        // onDestroy reports later.
        mPayHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    public static final void startUnionPayActivity(Activity mzActivity, Context context, String tn,
            MzThirdPartyPayResponse response) {
        try {
            Intent intent = new Intent(context, UnionPayBridgeActivity.class);
            intent.putExtra(EXTRA_TN, tn);
            // The cast selects the Parcelable overload of putExtra, so the callback's binder
            // travels inside the Intent.
            intent.putExtra(EXTRA_RESPONSE, (Parcelable)response);
            mzActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
