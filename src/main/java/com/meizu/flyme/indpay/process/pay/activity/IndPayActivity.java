/*
 * Hosts the payment flow. It reads a controller index and an orientation from the launching intent
 * and looks up the cached controller. It then builds the presenter, optionally locks the
 * orientation and picks a portrait or landscape layout before calling presenter.init and startPay.
 * When the presenter calls showOrder, the main view is shown and the pay fragment is added. If the
 * activity is stopped at that moment, onStart finishes the job using the hasOrder and
 * payFragmentAdded flags. The back key and the fragment's cancel button both lead to an abandon
 * dialog, and usage actions are reported against the presenter's current page.
 */
package com.meizu.flyme.indpay.process.pay.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.component.activity.PayAlertActivity;
import com.meizu.flyme.indpay.process.base.util.MessageDialogBuilder;
import com.meizu.flyme.indpay.process.base.util.PayProgressDialogWrapper;
import com.meizu.flyme.indpay.process.base.util.ScreenHelper;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.fragment.IndPayMainFragment;
import com.meizu.flyme.indpay.process.pay.mvp.IIndPayMainPresenter;
import com.meizu.flyme.indpay.process.pay.mvp.IIndPayMainView;
import com.meizu.flyme.indpay.process.pay.mvp.presenter.IndPayMainPresenter;
import com.meizu.flyme.indpay.process.pay.sdk.BaseIndPayController;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;
import com.meizu.pay.base.util.ScreenUtil;
import com.meizu.pay.channel.thirdparty.IPayProcess;

import java.util.List;

public class IndPayActivity extends PayAlertActivity implements IIndPayMainView {
    public static final String EXTRA_CONTROLLER_INDEX = "extra_controller_index";
    public static final String EXTRA_ORIENTATION = "extra_orientation";

    protected View mainView;
    protected PayProgressDialogWrapper progressDialog;

    protected boolean mainViewVisible;
    protected IIndPayMainPresenter presenter;

    protected boolean hasOrder = false;
    protected boolean payFragmentAdded = false;
    protected boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the window being
        // created.
        setTheme(R.style.IndPayTheme_MyTranslucent);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing extra falls back to controller slot 0.
        int controllerIndex = intent.getIntExtra(EXTRA_CONTROLLER_INDEX, 0);
        // -1 means no orientation lock; the check below skips locking for that value.
        int orientaion = intent.getIntExtra(EXTRA_ORIENTATION, -1);

        BaseIndPayController payController = BaseIndPayController.IndPayControllerCacheHelper.getIndPayController(controllerIndex);
        // Without a cached controller the activity closes before any presenter exists, which is
        // why onDestroy checks the presenter for null.
        if (payController == null) {
            finish();
            return;
        }
        presenter = new IndPayMainPresenter(this, payController, orientaion);
        if (presenter.getOrientation() != -1) {
            ScreenUtil.lockOrientation(this, presenter.getOrientation());
            ScreenHelper.setScreenRotation(presenter.getOrientation());
        }
        if (ScreenHelper.isLandscape()) {
            setContentView(R.layout.ind_pay_activity_pay_main_land);
        } else {
            setContentView(R.layout.ind_pay_activity_pay_main);
        }
        // Views must exist before startPay, because showOrder dereferences mainView as soon as the
        // presenter reports an order.
        initViews();
        presenter.init(this);
        presenter.startPay();
    }

    @Override
    public void showOrder(IndPayDisplayOrderInfo orderInfo) {
        // The flag is set even while stopped so that onStart can show the order later.
        hasOrder = true;
        if (!stopped) {
            showMainView();
            showPayFragment();
        }
    }

    private CharSequence[] getPayWayLabels(List<IndPayDisplayOrderInfo.IndPayOrderPayType> payTypes) {
        String[] labels = new String[payTypes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = payTypes.get(i).label;
        }
        return labels;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasOrder) {
            showMainView();
            // The flag keeps a second start from adding the pay fragment again.
            if (!payFragmentAdded) {
                showPayFragment();
            }
        }
        stopped = false;
        if (mainView != null) {
            // Two delayed redraws of the container are queued, at 200 ms and 1000 ms after each
            // start.
            mainView.postInvalidateDelayed(200);
            mainView.postInvalidateDelayed(1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the main view is hidden.
        if (!mainViewVisible) return;
        // While a payment is in progress, back only cancels it if the dialog allows cancelling;
        // otherwise the key is swallowed.
        if (progressDialog != null && progressDialog.isWaiting()) {
            if (progressDialog.isCancelable())
                progressDialog.cancelPayProcess();
            return;
        }
        // Popped fragments take priority, so the abandon dialog appears only when the back stack
        // is empty.
        if (getFragmentManager().popBackStackImmediate()) {
            return;
        }
        showAbandonDialog();
    }

    public void showMainView() {
        if (mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }
        mainViewVisible = true;
    }

    public void hideMainView() {
        mainView.setVisibility(View.INVISIBLE);
        mainViewVisible = false;
    }

    @Override
    public IPayProcess getProcess() {
        // The progress dialog wrapper serves as the pay process; it is null until initViews runs.
        return progressDialog;
    }

    private void initViews(){
        // The main view is the fragment container, so hiding it hides the whole payment page.
        mainView = findViewById(getFragmentContainerId());
        mainViewVisible = true;
        progressDialog = new PayProgressDialogWrapper(this);
    }

    private void showPayFragment() {
        payFragmentAdded = true;
        showFragment(true, IndPayMainFragment.class.getName(), null);
    }


    /**
     * Grows the container by up to height pixels from its current height, capped at sourceHeight.
     * Example: a start of 600, a height of 300 and a cap of 800 animate from 600 to 800, then hold
     * at 800 for the rest of the run.
     */
    public void updateHeight(final int height, final int sourceHeight) {
        int startHeight = mainView.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height).setDuration(getResources().getInteger(R.integer.config_activityShortDur));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mainView != null) {
                    int currentHeight = mainView.getHeight();
                    ViewGroup.LayoutParams lp = mainView.getLayoutParams();
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Each frame adds the animated offset to the height captured before the
                    // animation, not to the live height.
                    lp.height = startHeight + value <= sourceHeight ? startHeight + value : sourceHeight;
                    mainView.setLayoutParams(lp);
                }
            }
        });
        valueAnimator.start();
    }

    public int getFragmentContainerId() {
        return R.id.fragment_content;
    }

    /**
     * The cancel click is logged before the dialog appears. Confirming logs again and cancels
     * through the presenter; dismissing only logs.
     */
    public void showAbandonDialog() {
        onUsageAction(ChargeUsageCollector.UsageAction.CLICK_PAY_CANCEL);
        MessageDialogBuilder
                .from(this)
                .setOkButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUsageAction(ChargeUsageCollector.UsageAction.CLICK_PAY_ABANDON_OK);
                        presenter.cancelPay();
                    }
                })
                .setCancelButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUsageAction(ChargeUsageCollector.UsageAction.CLICK_PAY_ABANDON_CANCEL);
                    }
                })
                .setTitle(getString(R.string.abandon_pay))
                .show();
    }

    /**
     * The fragment reads the presenter here in its onCreate, which relies on onCreate having built
     * it first.
     */
    public IIndPayMainPresenter getPayMainContainer(){
        return presenter;
    }
    
    protected ChargeUsageCollector getUsageCollector() {
        return ChargeUsageCollector.getInstance();
    }

    public void onUsageAction(ChargeUsageCollector.UsageAction action, ChargeUsageCollector.PropertyBase ...properties) {
        getUsageCollector().onAction(action, presenter.getPage(), properties);
    }
}
