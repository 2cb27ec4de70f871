/*
 * Shows the current user's fans with their expiry, reloading on every resume behind a progress
 * dialog. loadMyFans parses the "list" array into MyFans rows and passes them to the adapter. A
 * row tap opens that fan's profile, and the invite button opens the invite-fans screen.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.adapter.MyFansAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.MyFans;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private TextView inventButton;
	private MyFansAdapter adapter;
	/**
	 * Holds the rows last given to the adapter, so list positions index into it; it stays null
	 * until the first successful load.
	 */
	private List<MyFans> fansList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_funs);
		initViews();
		bindListeners();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Because this runs in onResume, the list is fetched again every time the screen comes
		// back into view.
		loadMyFans();
	}

	private void initViews() {
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("我的超粉");

		listView = (ListView) findViewById(R.id.lv_live_funs);
		inventButton = (TextView) findViewById(R.id.tv_invent_funs);
		adapter = new MyFansAdapter(MyFansActivity.this);
		listView.setAdapter(adapter);
	}

	private void loadMyFans() {
		showDialog();
		// The new list is built locally and only replaces the shown one once the response has been
		// parsed.
		final List<MyFans> newList = new ArrayList<MyFans>();
		ApiClient.getInstance().getMyFuns(new ApiCallback() {

			@Override
			public void success(JSONObject resp) {

				LogUtil.d("getMyFans", "success ----- " + resp.toString());
				dismissDialog();
				try {
					JSONArray array = resp.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						MyFans fans = new MyFans();
						fans.setExpire(object.optString("expire"));
						fans.setIconId(object.optString("iconId"));
						fans.setUserName(object.optString("username"));
						// The server's "fansId" becomes the userId that the row tap passes to the
						// profile screen.
						fans.setUserId(object.optString("fansId"));
						newList.add(fans);
					}
					fansList = newList;
					adapter.setData(fansList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void fail(String msg) {
				dismissDialog();
				ToastUtil.show(MyFansActivity.this, msg);
			}

			@Override
			public void check(String msg) {
			}
		});
	}

	private void bindListeners() {
		inventButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Intent intent = new Intent(MyFansActivity.this,
						UserInfoActivity.class);
				// Uses the position as a direct index into fansList, which holds the same rows in
				// the same order as the adapter.
				intent.putExtra("id", fansList.get(position).getUserId());
				ActivityUtil.startActivitySlideInRight(MyFansActivity.this,
						intent);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The activity is the click listener only for the invite button, but the id check keeps
		// any other view from opening the invite screen.
		if (v.getId() == R.id.tv_invent_funs) {
			ActivityUtil.startActivitySlideInRight(MyFansActivity.this,
					MyInventFansActivity.class);
		}

	}

}
