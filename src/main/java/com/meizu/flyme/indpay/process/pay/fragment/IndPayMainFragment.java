/*
 * Shows the order title, the amount and a single-choice list of payment ways, with pay and cancel
 * buttons. On creation it takes the presenter from the hosting IndPayActivity and copies the
 * order's payment ways into an adapter that shows at most displayLimit rows. It also saves the
 * initially selected way to the presenter. A "more" footer reveals the hidden rows and asks the
 * activity to grow its container. Row clicks change the selection and save it again, and the pay
 * button sends the selected way's code to presenter.confirm.
 */
package com.meizu.flyme.indpay.process.pay.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.LabelTextView;
import com.meizu.flyme.indpay.log.Loger;
import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.component.fragment.BaseFragment;
import com.meizu.flyme.indpay.process.base.util.ScreenHelper;
import com.meizu.flyme.indpay.process.pay.IndPayDisplayOrderInfo;
import com.meizu.flyme.indpay.process.pay.activity.IndPayActivity;
import com.meizu.flyme.indpay.process.pay.mvp.IIndPayMainPresenter;
import com.meizu.flyme.indpay.process.pay.widget.list.CheckableListItemView;
import com.meizu.flyme.indpay.process.pay.widget.list.ChooseChargeTypeAdapter;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;
import com.meizu.pay.base.util.FormatUtil;
import com.meizu.pay.base.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

public class IndPayMainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    // data
    private IIndPayMainPresenter presenter;
    private IndPayActivity payActivity;
    private List<IndPayDisplayOrderInfo.IndPayOrderPayType> payWayList;

    // views
    private View leftSpace;
    private TextView titleView;
    private RelativeLayout amountLayout;
    private TextView amountSrcView;
    private TextView amountCashView;
    private LabelTextView couponAmountLabel;
    private TextView couponAmountView;
    private View couponView;
    private ImageView couponArrow;
    private ListView listView;
    private View moreFooter;
    private ChargeTypeAdapter adapter;
    private View payButtonLayout;
    private Button payButton;
    private boolean clickLocked = false;
    private boolean firstLayout = true;
    private Typeface typeface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be IndPayActivity. Its presenter already exists, because
        // the activity adds this fragment only after building it.
        payActivity = (IndPayActivity) getActivity();
        presenter = payActivity.getPayMainContainer();

        initPayData();
    }

    @Override
    protected ChargeUsageCollector.UsagePage getUsagePage() {
        return presenter.getPage();
    }

    private void initPayData(){
        IndPayDisplayOrderInfo orderInfo = presenter.getPayDisplayInfo();
        payWayList = orderInfo.payWayList;
        //检查支付方式
        if (payWayList == null || payWayList.size() <= 0) {
            Loger.e("charge way list is empty!!!");
        }else {
            // The adapter gets fresh entries, so selection changes never touch the presenter's
            // list objects; operationInfo is still shared by reference.
            adapter = new ChargeTypeAdapter(activity, copyPayWays(payWayList), orderInfo.displayLimit, orderInfo.selectedIndex);
            // The starting selection is saved right away, so confirm has a way even if the user
            // never taps a row.
            presenter.savePayType(adapter.getSelectedPayWayInfo());
        }
    }
    
    private List<IndPayDisplayOrderInfo.IndPayOrderPayType> copyPayWays(List<IndPayDisplayOrderInfo.IndPayOrderPayType> payWays){
        List<IndPayDisplayOrderInfo.IndPayOrderPayType> newList = new ArrayList<>();
        if (payWays != null) {
            for (IndPayDisplayOrderInfo.IndPayOrderPayType way : payWays) {
                // payWayCode is parsed back to an int for the constructor, which turns it into a
                // string again. A non-numeric code would throw NumberFormatException here.
                newList.add(new IndPayDisplayOrderInfo.IndPayOrderPayType(way.enabled, way.payWayId, way.label, way.description, Integer.valueOf(way.payWayCode), way.operationInfo));
            }
        }
        return newList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view ;
        if (ScreenHelper.isLandscape()) {
            view = inflater.inflate(R.layout.ind_pay_fragment_pay_main_land, container, false);
        } else {
            view = inflater.inflate(R.layout.ind_pay_fragment_pay_main, container, false);
        }
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The adapter refreshes its item state on every resume once it exists.
            adapter.updateWxState();
        }
    }

    private void initViews(View view){
        amountLayout = (RelativeLayout) view.findViewById(R.id.rl_amount_layout);
        leftSpace = view.findViewById(R.id.pay_main_land_left_space);
        amountSrcView = (TextView) view.findViewById(R.id.tv_amount_src);
        // The strike-through marks the original amount as replaced.
        amountSrcView.getPaint().setFlags(amountSrcView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        amountCashView = (TextView) view.findViewById(R.id.tv_amount_cash);
        couponAmountLabel = (LabelTextView) view.findViewById(R.id.ltv_coupon_amount_label);
        couponAmountView = (TextView) view.findViewById(R.id.tv_amount_coupon);
        couponView = view.findViewById(R.id.oi_coupon);
        couponView.setOnClickListener(this);
        couponArrow = (ImageView) view.findViewById(R.id.iv_coupon_arrow);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The footer is added only when rows are hidden. Example: 5 ways with a limit of 3 gives a
        // real count of 5 and a shown count of 3, so the footer appears. It is added as
        // non-selectable.
        if (adapter != null && !adapter.allItemsShown && adapter.getRealCount() > adapter.getCount()) {
            moreFooter = LayoutInflater.from(activity).inflate(R.layout.ind_pay_footer_charge_type_more, null);
            moreFooter.findViewById(R.id.v_charge_type_more).setOnClickListener(this);
            listView.addFooterView(moreFooter, null, false);
        }
        payButtonLayout = view.findViewById(R.id.layout_pay_btn);
        // The background is applied only to the first view this instance inflates; later
        // inflations keep the layout's own background.
        if (firstLayout) {
            payButtonLayout.setBackground(getResources().getDrawable(ScreenHelper.isLandscape() ? R.drawable.ind_pay_rounded_bottom_corner_page_bg : R.color.white));
            firstLayout = false;
        }
        payButton = (Button) view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        View cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        updateViews();
    }

    private void updateViews() {
        titleView.setText(presenter.getOrderTitle());
        updateCouponLayout();
        syncListSelection();
        updateAmountViews();
    }

    private void updateCouponLayout() {
        // The coupon row is always hidden, and the amount block's padding grows by the
        // layout-specific dimensions instead. The padding is added to the current padding, so each
        // call widens it again.
        couponView.setVisibility(View.GONE);
        int leftPaddingResId = ScreenHelper.isLandscape()
                ? R.dimen.pay_main_amount_padding_left_add_width_land
                : R.dimen.pay_main_amount_padding_left_add_width;
        int topPaddingResId = ScreenHelper.isLandscape()
                ? R.dimen.pay_main_amount_padding_top_add_height_land
                : R.dimen.pay_main_amount_padding_top_add_height;

        amountLayout.setPadding(amountLayout.getPaddingLeft() + getResources().getDimensionPixelSize(leftPaddingResId),
                amountLayout.getPaddingTop() + getResources().getDimensionPixelSize(topPaddingResId),
                amountLayout.getPaddingRight(),amountLayout.getPaddingBottom());
        if (leftSpace != null) {
            leftSpace.setVisibility(View.VISIBLE);
        }
    }

    private void syncListSelection() {
        // The check is applied 100 ms later. getSelectedIndex falls back to row 0, and the row is
        // marked checked only if that index is enabled.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null && adapter != null) {
                    listView.setItemChecked(adapter.getSelectedIndex(), adapter.isEnabled(adapter.getSelectedIndex()));
                }
            }
        }, 100);
    }

    private  void updateAmountViews(){
        amountSrcView.setText(formatSourceAmount());
        // The typeface is loaded once and reused across view recreations.
        if (typeface == null) {
            typeface = TypefaceUtil.getSFDINMediumTypeface();
        }
        amountCashView.setTypeface(typeface);
        amountCashView.setText(formatCashAmount());
    }

    private String formatSourceAmount() {
        final double cash = getAmount();
        // Returns an empty string when the displayed amount almost equals the order amount.
        // Otherwise it returns the order amount with the currency suffix.
        return  !FormatUtil.almostEqual(presenter.getOrderAmount(), cash)
                ? FormatUtil.formatAmount(presenter.getOrderAmount()) + getStringSafe(R.string.rmb_yuan) : "";
    }

    private String formatCashAmount() {
        return FormatUtil.formatAmount(getAmount());
    }

    private double getAmount(){
        return presenter.getOrderAmount();
    }

    @Override
    public void onClick(View view) {
        // Debounce: any click within 100 ms of an accepted click is ignored.
        if (clickLocked) return;
        clickLocked = true;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 100);
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            payActivity.showAbandonDialog();
        } else if (view.getId() == R.id.v_charge_type_more) {
            expandPayWays();
        } else if (id == R.id.btn_pay && adapter != null) {
            presenter.confirm(payActivity, adapter.getSelectedPayWayInfo().payWayCode);
        }
    }

    private void expandPayWays() {
        int listHeight = listView.getHeight();
        int footerHeight = moreFooter == null ? 0 : moreFooter.getHeight();
        // Row height is estimated from the current list. Example: a 330 px list with a 30 px
        // footer and 3 visible rows gives 100 px per row.
        int itemHeight = adapter.getCount() > 0 ? (listHeight - footerHeight) / adapter.getCount() : 0;
        // This must run before calcExpandedHeight so that getCount returns the full count.
        // Continuing the example with 5 ways: 5 × 100 − 330 = 170 px of extra height.
        adapter.showAllItems();
        if (moreFooter != null) {
            listView.removeFooterView(moreFooter);
            int resId = ScreenHelper.isLandscape() ? R.dimen.pay_type_layout_limit_height_land : R.dimen.pay_type_layout_limit_height;
            // The activity caps the grown height at the layout's limit dimension.
            payActivity.updateHeight(calcExpandedHeight(listHeight, itemHeight), getResources().getDimensionPixelSize(resId));
        }
    }

    private int calcExpandedHeight( int listHeight, int itemHeight) {
        return itemHeight * adapter.getCount() - listHeight;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored unless the adapter reports every item as enabled.
        if (!adapter.areAllItemsEnabled()) return;
        adapter.setSelectedIndex(position);
        presenter.savePayType(adapter.getSelectedPayWayInfo());
    }

    /**
     * Limits the base adapter to displayLimit rows until expanded, and tracks the selected way.
     */
    private class ChargeTypeAdapter extends ChooseChargeTypeAdapter {

        private int displayLimit, selectedIndex;
        private IndPayDisplayOrderInfo.IndPayOrderPayType selectedPayWay;
        private boolean allItemsShown = false;

        public ChargeTypeAdapter(Context ctx, List<IndPayDisplayOrderInfo.IndPayOrderPayType> payWays, int displayLimit, int selectedIndex) {
            super(ctx, payWays);
            this.displayLimit = displayLimit;
            this.selectedIndex = selectedIndex;
            this.selectedPayWay = getSelectedPayWayInfo();
        }

        @Override
        public int getCount() {
            // Returns the full count when expanded or when there are fewer ways than the limit;
            // otherwise the limit. Example: 5 ways with a limit of 3 gives 3. A limit of 0 shows
            // no rows until expanded.
            return allItemsShown || super.getCount() < displayLimit ? super.getCount() : displayLimit;
        }

        public int getRealCount() {
            return super.getCount();
        }

        public IndPayDisplayOrderInfo.IndPayOrderPayType getSelectedPayWayInfo() {
            // Uses the raw index with no fallback, so the selectedIndex from the order must be
            // inside the list or items.get throws. The constructor already calls this.
            return getPayWayInfo(selectedIndex);
        }

        public IndPayDisplayOrderInfo.IndPayOrderPayType getPayWayInfo(int position) {
            return items.get(position);
        }

        @Override
        protected void bindItem(int position, CheckableListItemView view) {
            super.bindItem(position, view);
            // Uses the visible count, so after expanding the divider moves to the new last row.
            if (position == getCount() - 1) {
                view.hideDivider();
            } else {
                view.showDivider();
            }
        }

        @Override
        protected int getDividerPaddingLeft() {
            return context.getResources().getDimensionPixelSize(R.dimen.pay_list_image_divider_padding_left);
        }

        public void showAllItems() {
            allItemsShown = true;
            notifyDataSetChanged();
        }

        public List<IndPayDisplayOrderInfo.IndPayOrderPayType> getCurPayWayList()
        {
            return items;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.selectedPayWay = this.getSelectedPayWayInfo();
        }

        public int getSelectedIndex() {
            // Falls back to 0 when the selected row is disabled or hidden past the visible count.
            // Example: selection 4 with 3 rows shown checks row 0 in the list, while
            // getSelectedPayWayInfo still returns way 4.
            return isEnabled(selectedIndex) && selectedIndex < getCount() ? selectedIndex : 0;
        }
    }
}
