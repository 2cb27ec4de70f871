/*
 * Presents VIP membership packages on a screen without a title bar and starts payment for the
 * tapped package. onCreate keeps the type extra in payType, labels the payment method by device,
 * and requests the vip goods list, whose reply fills vipItems and the adapter. A tap reports the
 * chosen term to MemberService. It then stops for the vip3h package, starts Meizu pay on Meizu
 * devices, or otherwise starts a charge through UserEventTracker. Every exit goes through finish,
 * which plays a fade and top-to-bottom animation.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.VipGoodsAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.model.BuyVip;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.utils.MeizuPayUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipActivity extends BaseActivity implements View.OnClickListener {

    private ListView           vipListView;
    private VipGoodsAdapter vipAdapter;
    private List<BuyVip> vipItems;
    private ImageView          closeButton;
    private TextView           payNameView;
    private ImageView          payIconView;
    /**
     * The type extra from the launching intent; it is used only as the first argument to
     * chooseMemberTerm.
     */
    String    payType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the BaseActivity title bar; this screen relies on its own close button instead.
        setTitleBarVisible(false);
        setContentView(R.layout.activity_buy_vip);
        payType = this.getIntent().getStringExtra("type");
        initViews();
        setListeners();

        loadGoodsList();
    }

    private void initViews() {
        // ---------  dialog Listview
        vipListView = (ListView) this.findViewById(R.id.lv_buy_vip);
        // ---------  dialog  close
        closeButton = (ImageView) this.findViewById(R.id.iv_buy_close);

            payIconView = (ImageView)findViewById(R.id.imageView26);
            payNameView = (TextView) findViewById(R.id.textView5);
        if ("true".equals("true")) {
            // On Meizu devices the label reads 魅族支付 and the payment icon is hidden; elsewhere it
            // reads 支付宝支付 with the icon shown, matching the payment path the tap handler takes.
            if(AppUtils.isDeviceSym("meizu")){
                payNameView.setText("魅族支付");
                payIconView.setVisibility(View.GONE);
            }else{
                payNameView.setText("支付宝支付");
                payIconView.setVisibility(View.VISIBLE);
            }
        }else{
            payNameView.setText("支付宝支付");
            payIconView.setVisibility(View.VISIBLE);
        }

        vipAdapter = new VipGoodsAdapter(this);
        vipListView.setAdapter(vipAdapter);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);

                // Reports the chosen term on every tap, vip3h included, with payType, the item's
                // info and its pay value divided by 1000, turned into a string.
                ServiceFactory.create(MemberService.class).chooseMemberTerm(payType, vipItems.get(position).getInfo(),
                        "" + vipItems.get(position).getPay() / 1000);

                // vip3h items stop after the report above; no payment is started for them.
                if (vipItems.get(position).getItemType().equals("vip3h")) {
                    return;
                }


                if ("true".equals("true")) {
                    if(AppUtils.isDeviceSym("meizu")){
                        // Meizu pay receives price3, parsed from pay, both as its amount string
                        // and as an amount, together with the item's other parsed fields.
                        MeizuPayUtil.startMeizuPay(BuyVipActivity.this, String.valueOf(vipItems.get(position).getPrice3()),
                                vipItems.get(position).getDetail(),
                                vipItems.get(position).getInfo(), vipItems.get(position).getPrice3(),
                                vipItems.get(position).getItemType(),
                                vipItems.get(position).getPrice1(),
                                vipItems.get(position).getIsBuy(),
                                vipItems.get(position).getStar(),
                                vipItems.get(position).getTime(),
                                vipItems.get(position).getCategory(), new MeizuPayUtil.MeizuPayCallback() {
                                    @Override
                                    public void failed(int code, String msg) {
                                        // Only code -2 closes the screen; other failure codes
                                        // leave it open.
                                        switch (code) {
                                            case -2:
                                                finish();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void success() {
                                        // A successful Meizu payment closes the screen through the
                                        // animated finish override.
                                        finish();
                                    }
                                });

                    }else{
                        // This path charges price1, parsed from origin_pay, while the Meizu path
                        // uses price3, parsed from pay.
                        UserEventTracker.getInstance(BuyVipActivity.this).getPingCharge(BuyVipActivity.this, vipItems.get(position).getItemType(), vipItems.get(position).getPrice1());
                    }
                } else {
                    UserEventTracker.getInstance(BuyVipActivity.this).getPingCharge(BuyVipActivity.this, vipItems.get(position).getItemType(), vipItems.get(position).getPrice1());
                }

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // That exact pair of request and result codes closes the screen; every other result goes
        // to UserEventTracker to complete a charge.
        if (requestCode == 9998 && resultCode == 9999) {
            finish();
        } else {
            UserEventTracker.getInstance(BuyVipActivity.this).handlePayResult(BuyVipActivity.this, requestCode, resultCode, data);
        }
    }

    private void loadGoodsList() {
        // Closed in both callbacks, and also after a parse failure, because the catch falls
        // through to dismissDialog.
        showDialog();
        ApiClient.getInstance().getGoodsList("vip", new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("getGoodsList","success ----- " + result.toString());
                // Rebuilt per reply; if goods is absent, JSONException skips setData and the
                // adapter keeps what it had.
                vipItems = new ArrayList<BuyVip>();
                try {
                    JSONArray goodsArr = result.getJSONArray("goods");
                    for (int i = 0; i < goodsArr.length(); i++) {
                        JSONObject goodsJson = goodsArr.getJSONObject(i);

                        BuyVip item = new BuyVip();
                        item.setDetail(goodsJson.optString("detail"));
                        // origin_pay becomes price1, and pay feeds both price3 as a long and pay
                        // as an int; the tap handler charges price1 through UserEventTracker,
                        // charges price3 through Meizu pay and divides pay by 1000 for the term
                        // report.
                        item.setPrice1(goodsJson.optLong("origin_pay"));
                        item.setPrice3(goodsJson.optLong("pay"));
                        item.setStar(goodsJson.optString("star"));
                        item.setTime(goodsJson.optString("createdTime"));
                        // The color value is stored as type, while the type string is stored
                        // separately as itemType, which the tap handler compares to vip3h.
                        item.setType(goodsJson.optInt("color"));
                        item.setIsBuy(goodsJson.optInt("show"));
                        item.setPay(goodsJson.optInt("pay"));
                        item.setInfo(goodsJson.optString("info"));
                        item.setItemType(goodsJson.optString("type"));
                        item.setCategory(goodsJson.optString("category"));
                        vipItems.add(item);

                    }
                    vipAdapter.setData(vipItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void fail(String error) {
                dismissDialog();
                ToastUtil.show(BuyVipActivity.this, error);
            }

            @Override
            public void check(String msg) {

            }
        });

    }


    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the close button, Meizu success and the result-code
        // case, so all exits animate the same way.
        overridePendingTransition(android.R.anim.fade_in, R.anim.top_to_bottom);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        switch (v.getId()) {
            // Only the close button is registered with this listener.
            case R.id.iv_buy_close:
                    finish();
                break;

        }

    }

}
