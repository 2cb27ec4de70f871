/*
 * Lists the current user's fans page by page in a pull-to-refresh list with a header row. The page
 * field is shared by the refresh and load-more listeners and the response handler. Refresh resets
 * it to 0, load-more increments it before requesting, and the failure callback steps it back.
 * handleFansResponse clears the list only when page is 0, so later pages are appended. Tapping the
 * header opens the search-by-id screen with type "fans", and tapping a fan row opens that user's
 * profile.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.adapter.FansListAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.FollowOrFans;
import com.valrato.cc.mvp.find.FindPeopleWithIdActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInventFansActivity extends BaseActivity {
    private ListView listView;
    private List<FollowOrFans> fansList;
    /**
     * Zero-based index of the last page requested. handleFansResponse reads it when a reply
     * arrives; the value is not captured per request.
     */
    private int page;
    private SwipeRefreshWithLoadMoreLayout swipeRefreshLayout;
    private FansListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow_and_funs);
        // initViews runs before loadData because the request callbacks reach adapter and
        // swipeRefreshLayout, which initViews creates.
        initViews();
        loadData();
        initListeners();
    }

    private void initViews() {
        fansList = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.rtrl_follow_layout);
        listView = (ListView) findViewById(R.id.lv_follow_list);
        Drawable drawable = getResources().getDrawable(R.drawable.fengexian);
        listView.setDivider(drawable);
        adapter = new FansListAdapter(this);
        View view = LayoutInflater.from(this).inflate(R.layout.fans_head_view, null);
        // The header occupies list position 0, which shifts every fan row down by one; the item
        // click listener compensates for this.
        listView.addHeaderView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(MyInventFansActivity.this, FindPeopleWithIdActivity.class);
                intent.putExtra("type", "fans");
                ActivityUtil.startActivitySlideInRight(MyInventFansActivity.this, intent);
            }
        });
        listView.setAdapter(adapter);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("我的粉丝");
    }

    private void loadData() {
        // Used by both the first load and pull-to-refresh. The dialog is dismissed in both the
        // success and the failure callback.
        showDialog();
        page = 0;
        loadFans(page);

    }

    private void handleFansResponse(JSONObject response) {
        try {
            // A reply without a "users" array throws here, and the catch only prints the trace.
            // The list then stays as it was and setRefershingSuccess is not called.
            JSONArray jsonArray = response.getJSONArray("users");
            // the first page replaces what was shown before
            if (page == 0) {
                fansList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject JO = jsonArray.getJSONObject(i);
                FollowOrFans followOrFans = new FollowOrFans();
                // optString turns a missing field into an empty string instead of failing the
                // whole page.
                followOrFans.setIcon(JO.optString("iconId"));
                followOrFans.setId(JO.optString("id"));
                followOrFans.setUserName(JO.optString("username"));
                fansList.add(followOrFans);
            }
            // The same fansList instance is handed to the adapter each time, after the clear on
            // page 0 or the append on later pages.
            adapter.setList(fansList);
            // Receives the number of items in this page, not the running total.
            swipeRefreshLayout.setRefershingSuccess(jsonArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 is the header, which has its own click listener. Example: the third
                // row has position 3 and maps to fansList.get(2).
                if (position > 0) {
                    Intent intent = new Intent(MyInventFansActivity.this, UserInfoActivity.class);
                    intent.putExtra("id", fansList.get(position - 1).getId());
                    ActivityUtil.startActivitySlideInRight(MyInventFansActivity.this, intent);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        swipeRefreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page number is advanced before the request and is rolled back if the
                // request fails.
                page++;
                loadFans(page);

            }
        });
    }

    private void loadFans(int i) {
        ApiClient.getInstance().getMyFuns(i, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                dismissDialog();
                handleFansResponse(response);
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
                // Example: a load-more from page 2 sets page to 3 first. If that request fails,
                // page returns to 2, so the next load-more asks for page 3 again. A failed refresh
                // leaves page at 0.
                if (page > 0) {
                    page--;
                }
                swipeRefreshLayout.setRefershingFail();
            }

            @Override
            public void check(String msg) {

            }
        });
    }

}
