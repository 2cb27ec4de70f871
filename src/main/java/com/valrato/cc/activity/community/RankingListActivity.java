/*
 * Loads a praise leaderboard for one area, identified by the "id" extra, and shows it in a list.
 * onCreate binds the views, then requests the data with a progress dialog showing. On success the
 * area's short name fills both titles and each entry of "users" becomes a RankModel passed to the
 * adapter. On failure the empty view is shown with an error title and a toast.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.adapter.RankListAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.RankModel;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ListViewInScroll;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好评榜
 */
public class RankingListActivity extends BaseActivity {

    private String rankId;
    private TextView titleView;
    private TextView rankSubtitle;
    private RankListAdapter adapter;
    /**
     * Created empty in onCreate and filled by fillRankList; the adapter receives this same list.
     */
    private List<RankModel> rankList;
    private View emptyView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        Intent intent = getIntent();
        rankId = intent.getStringExtra("id");
        rankList = new ArrayList<>();
        initViews();
        loadRankList();
    }

    private void initViews() {
        ListViewInScroll rankListView = (ListViewInScroll) findViewById(R.id.list_view_rank);
        adapter = new RankListAdapter(this);
        rankListView.setAdapter(adapter);
        rankListView.setDividerHeight(0);
        titleView = (TextView) findViewById(R.id.tv_app_title);
        emptyView = findViewById(R.id.ll_no_net);
        rankSubtitle = (TextView) findViewById(R.id.tv_rank_title);
    }

    private void loadRankList() {
        // dismissDialog is called in both success and fail; check has an empty body, so that
        // outcome leaves the dialog showing.
        showDialog();
        ApiClient.getInstance().getRankList(rankId, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getRankList", "success ----- " + jsonObject.toString());
                // optString does not throw when "shortName" is missing, so both titles are still
                // set.
                String title = jsonObject.optString("shortName");
                titleView.setText(title+"区达人排行榜");
                rankSubtitle.setText("最近七天"+title+"区达人获赞排行榜");
                // Parsing runs before the dialog closes; parse errors are caught inside
                // fillRankList, so dismissDialog and hiding the empty view still run.
                fillRankList(jsonObject);
                dismissDialog();
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
                emptyView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                titleView.setText("获取失败");
                ToastUtil.show(RankingListActivity.this, msg);
            }

            @Override
            public void check(String checkCode) {

            }
        });
    }

    private void fillRankList(JSONObject jsonObject) {
        JSONArray usersJsonArray;
        try {
            usersJsonArray = jsonObject.getJSONArray("users");
            // follow, icon, id and username use throwing getters, so one entry missing any of them
            // ends the loop; earlier entries stay in rankList but setData is skipped. praise falls
            // back to 0, and sex and sun use optString.
            for (int i = 0; i < usersJsonArray.length(); i++) {
                JSONObject obj = usersJsonArray.getJSONObject(i);
                RankModel model = new RankModel();
                model.setFollow(obj.getInt("follow"));
                model.setIcon(obj.getString("icon"));
                model.setId(obj.getString("id"));
                model.setUsername(obj.getString("username"));
                model.setPraise(obj.optInt("praise", 0));
                model.setSex(obj.optString("sex"));
                model.setSun(obj.optString("sun"));
                rankList.add(model);
            }
            // The accumulated list is handed over once, after every entry has parsed.
            adapter.setData(rankList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
