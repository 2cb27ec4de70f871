/*
 * Shows a list of users that another user follows, or that follow them, with swipe-to-refresh and
 * load-more paging. The "type" and "otherUserId" extras choose the endpoint and whose list is
 * fetched. requestList calls the API and parseUsers appends each page to fansList, which is handed
 * whole to the adapter. Each page's server time becomes the cursor for the next load-more, and the
 * cursor "0" starts a fresh list. Tapping a row opens that user's profile.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.adapter.FollowListAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.FollowOrFans;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowAndFansActivity extends BaseActivity {

	private SwipeRefreshWithLoadMoreLayout refreshLayout;
	private ListView listView;
	private FollowListAdapter adapter;
	/**
	 * Either "follow" or "funs"; it picks both the title and the endpoint, and any other value
	 * sets no title and sends no request.
	 */
	private String type;
	private String otherUserId;
	/**
	 * Paging cursor, the string form of the "time" value from the last parsed page; load-more
	 * sends it back to get the next page.
	 */
	private String lastTime;
	/**
	 * Rows shown so far, in the same order as the list rows, so a row position indexes straight
	 * into it; requestList replaces it on refresh and parseUsers appends to it.
	 */
	private List<FollowOrFans> fansList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_follow_and_funs);
		initViews();
		bindListeners();
	}

	private void initViews() {

		refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.rtrl_follow_layout);

		listView = (ListView) findViewById(R.id.lv_follow_list);

		Drawable cutLine = getResources().getDrawable(
				R.drawable.fengexian);
		listView.setDivider(cutLine);
		adapter = new FollowListAdapter(UserFollowAndFansActivity.this);
		listView.addFooterView( new View(UserFollowAndFansActivity.this));
		listView.setAdapter(adapter);

		type = getIntent().getStringExtra("type");
		otherUserId = getIntent().getStringExtra("otherUserId");
		textView = (TextView) findViewById(R.id.tv_app_title);
		if (TextUtils.equals("funs", type)) {
			textView.setText("粉丝");
		} else if (TextUtils.equals("follow", type)) {
			textView.setText("关注");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the return from a profile, reloads from the first page and
		// discards rows loaded by earlier load-more calls.
		requestList("0");
	}

	/**
	 * Reads "users" and "time" with getJSONArray and getLong, which throw when missing, so a
	 * JSONException leaves fansList, lastTime and the adapter as they were; the per-item fields
	 * use opt getters and fall back to 0 or "" instead.
	 */
	private void parseUsers(JSONObject users) {
		try {
			JSONArray array = users.getJSONArray("users");
			// For example, "time": 1500 stores "1500", and the next load-more calls
			// requestList("1500").
			lastTime = users.getLong("time") + "";
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				FollowOrFans user = new FollowOrFans();
				user.setFollow(item.optInt("follow"));
				user.setIcon(item.optString("icon"));
				user.setId(item.optString("id"));
				user.setUserName(item.optString("username"));
				fansList.add(user);

			}
			// The adapter always receives the whole accumulated list, not just the new page.
			adapter.setList(fansList);
			// Passes the number of rows in this page only, not the total shown.
			refreshLayout.setRefershingSuccess(array.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The size check skips taps past the last row, such as the empty footer view added
				// in initViews.
				if (fansList != null && fansList.size() > position) {
					Intent i = new Intent(UserFollowAndFansActivity.this,
							UserInfoActivity.class);
					i.putExtra("id", fansList.get(position).getId());
					ActivityUtil.startActivitySlideInRight(
							UserFollowAndFansActivity.this, i);
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestList("0");
			}
		});

		refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				requestList(lastTime);
			}
		});
	}

	/**
	 * This parameter shadows the field of the same name; "0" means refresh, and any other value
	 * appends to the current fansList.
	 */
	private void requestList(String lastTime) {
		if (TextUtils.equals("0", lastTime)) {
			// 刷新
			fansList = new ArrayList<FollowOrFans>();
		}

		// The list is already reset above, so a refresh with an unknown type still empties
		// fansList without fetching anything.
		if (TextUtils.equals("follow", type)) {
			ApiClient.getInstance().getFollow(otherUserId, lastTime,
					new ApiCallback() {

						@Override
						public void success(JSONObject resp) {
							Log.d("getFollow", "success ----- " + resp.toString());
							parseUsers(resp);
							dismissDialog();
						}

						@Override
						public void fail(String msg) {
							Log.d("getFollow", "fail ----- " + msg);
							dismissDialog();
							ToastUtil.show(UserFollowAndFansActivity.this, msg);
							refreshLayout.setRefershingFail();
						}

						@Override
						public void check(String msg) {
						}
					});

		} else if (TextUtils.equals("funs", type)) {
			ApiClient.getInstance().getFuns(otherUserId, lastTime,
					new ApiCallback() {

						@Override
						public void success(JSONObject resp) {
							Log.d("getFollow", "success ===== " + resp.toString());
							dismissDialog();
							parseUsers(resp);
						}

						@Override
						public void fail(String msg) {
							Log.d("getFollow", "fail ===== " + msg);
							dismissDialog();
							refreshLayout.setRefershingFail();
						}

						@Override
						public void check(String msg) {
						}
					});
		}
	}
}
