/*
 * Shows the detail of one subscription category: a header with an icon and text above a list of
 * items, all filled from a server reply. onCreate reads the category and a provisional title from
 * the launching Intent and builds the views, and onResume fetches again each time the screen
 * returns to the front. The success callback writes the header fields, rebuilds the shared items
 * list from the reply's "list" array, then hands it to the adapter together with the reply's tip,
 * title and category.
 */
package com.valrato.cc.mvp.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ServiceDetailItemModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDetailActivity extends BaseActivity {

    private TextView titleView;
    private ImageView headerIcon;
    private TextView headerContent;
    private ServiceDetailAdapter adapter;
    private List<ServiceDetailItemModel> items;
    private String category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        initViews();
    }

    private void initViews() {
        // Read once here and reused by every onResume fetch; if the extra is absent, null is
        // passed on to the request as is.
        category = getIntent().getStringExtra("serviceDetailCategory");
        titleView = findViewById(R.id.tv_app_title);
        // This Intent title shows only until a reply arrives and replaces it with the server's
        // "title".
        titleView.setText(getIntent().getStringExtra("serviceDetailTitle"));
        ListView listView = findViewById(R.id.lv_service_detail);
        //添加头部
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_service_detail_header, null);
        headerIcon = headView.findViewById(R.id.iv_service_detail_icon);
        headerContent = headView.findViewById(R.id.tv_service_detail_content);
        // The header is added before setAdapter, an order older Android versions require for
        // header views.
        listView.addHeaderView(headView);

        // Created once and reused across reloads; the adapter receives it only in the success
        // callback.
        items = new ArrayList<>();
        adapter = new ServiceDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getServiceDetailInfo(category);
    }

    /**
     * 获取订阅项详情信息
     */
    public void getServiceDetailInfo(String category) {
        // Cleared before the request is sent, so a reload after onResume does not append to the
        // rows of the previous fetch.
        if (items.size() != 0) {
            items.clear();
        }
        ApiClient.getInstance().getSubscribeDetailInfo(category, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("getSubscribeDetailInfo", "success ----- " + data.toString());
                titleView.setText(data.optString("title"));
                headerContent.setText(data.optString("text"));
                ImageLoader.showRoundImageNoStroke(headerIcon, data.optString("icon"));

                // A missing or non-array "list" gives null and leaves items empty; entries that
                // are not JSON objects are skipped.
                JSONArray listJson = data.optJSONArray("list");
                if (listJson != null) {
                    for (int i = 0; i < listJson.length(); i++) {
                        JSONObject listItemJson = listJson.optJSONObject(i);
                        if (listItemJson != null) {
                            ServiceDetailItemModel itemModel = new ServiceDetailItemModel();
                            itemModel.setTitle(listItemJson.optString("title"));
                            itemModel.setCategory(listItemJson.optString("category"));
                            itemModel.setStatus(listItemJson.optString("status"));
                            itemModel.setType(listItemJson.optInt("type"));
                            // optInt yields 0 when "turn_off" is missing or not a number, so such
                            // items get a can-click value of 0.
                            itemModel.setCanClick(listItemJson.optInt("turn_off"));
                            items.add(itemModel);
                        }
                    }
                }
                adapter.setList(items, data.optString("tip"), data.optString("title"), data.optString("category"));
            }

            @Override
            public void fail(String msg) {
                // On failure only a toast is shown; items has already been cleared, and the header
                // keeps its previous text.
                ToastUtil.show(ServiceDetailActivity.this, msg);
            }

            @Override
            public void check(String msg) {
            }
        });
    }

}
