/*
 * Lets the user pick a letter-paper background from a grid and hands the choice back to the
 * caller. On creation it sends two independent requests: one sets isVip, the other fills letterBgs
 * and the grid adapter. A grid tap selects an item when the user is VIP or the item is not
 * VIP-only. The confirm button then returns the chosen item's view_type and view_type_url with
 * result code 8812 and finishes.
 */
package com.valrato.cc.mvp.wish;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.WishLetterBgModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信纸背景页
 */
public class LetterBgActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "LetterBgActivity";
    private GridView gridView;
    private List<WishLetterBgModel> letterBgs;
    private LetterBgAdapter adapter;
    private TextView sureButton;
    private LinearLayout emptyLayout;

    // 是否是vip  0 否 1 是
    private int isVip = 0;
    /**
     * Index into letterBgs of the last accepted tap; it is read only while selected is true.
     */
    private int selectedIndex;
    /**
     * A refused tap sets this false even if an earlier item was accepted, so confirm then asks for
     * a choice again.
     */
    private boolean selected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_bg);

        initViews();
        loadData();
        bindListeners();
    }


    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("选 择 信 纸");

        gridView = (GridView) findViewById(R.id.gv_letter_bg);
        sureButton = (TextView) findViewById(R.id.tv_letter_bg_sure);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_my_wish_bg_empty);

        letterBgs = new ArrayList<>();
        adapter = new LetterBgAdapter(this);
        gridView.setAdapter(adapter);
    }

    private void loadData() {

        // The reply only sets isVip, and until it arrives isVip stays 0, so earlier taps are
        // judged as for a non-VIP user. The two requests are not ordered against each other.
        ApiClient.getInstance().judgeIfVIP(new ApiCallback() {
            @Override
            public void check(String msg) {

            }

            @Override
            public void success(JSONObject obj) {
                Log.d("judgeIfVIP", "success: -----" + obj.toString());
                if (obj.optInt("status") == 1) {
                    // optInt yields 0 when is_vip is absent, which counts as non-VIP.
                    isVip = obj.optInt("is_vip");
                }else {
                    isVip = 0;
                }
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(LetterBgActivity.this, error);
            }
        });


        ApiClient.getInstance().chooseEnvelope(new ApiCallback() {
            @Override
            public void check(String msg) {

            }

            @Override
            public void success(JSONObject obj) {
                Log.d("initData", "success: -----" + obj.toString());
                if (obj.optInt("status") == 1) {
                    JSONArray array = obj.optJSONArray("views");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                WishLetterBgModel model = new WishLetterBgModel();
                                // A missing is_vip reads as 0 through optInt, which makes the item
                                // free to pick.
                                model.setIs_vip(object.optInt("is_vip"));
                                model.setView_type(object.optInt("view_type"));
                                model.setView_type_url(object.optString("view_type_url"));
                                model.setView_typebig_url(object.optString("view_typebig_url"));
                                letterBgs.add(model);
                            }
                        }
                        // The adapter gets the same list that selectedIndex indexes into, so grid
                        // positions match list entries.
                        adapter.setDatas(letterBgs);
                    }
                }

                // Also reached when the status is not 1 or views is missing. Any reply that yields
                // no items shows the empty layout and hides the grid and the confirm button.
                if (letterBgs.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    sureButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(LetterBgActivity.this, error);
            }
        });
    }

    private void bindListeners() {
        sureButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A VIP may pick any item; other users may pick only items whose is_vip is 0.
                if (isVip == 1) {

                    selected = true;
                    adapter.setSelectedPosition(position);
                    selectedIndex = position;

                }else {

                    if (letterBgs.get(position).getIs_vip() == 0) {
                        selected = true;
                        adapter.setSelectedPosition(position);
                        selectedIndex = position;
                    }else {
                        selected = false;
                        ToastUtil.show(LetterBgActivity.this, "升级为Vip才可以使用哟~");
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_letter_bg_sure:
                if (selected) {

                    Intent intent = new Intent(LetterBgActivity.this, MakeWishActivity.class);
                    intent.putExtra("viewType", letterBgs.get(selectedIndex).getView_type());
                    intent.putExtra("viewUrl", letterBgs.get(selectedIndex).getView_type_url());
                    // 8812 is the result code MakeWishActivity checks, together with its request
                    // code 8802, before reading viewType and viewUrl.
                    setResult(8812, intent);
                    finish();

                }else {
                    ToastUtil.show(LetterBgActivity.this, "请选择一张信纸");
                }
                break;
        }
    }
}
