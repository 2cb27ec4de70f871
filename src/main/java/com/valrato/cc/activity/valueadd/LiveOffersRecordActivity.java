/*
 * Loads the withdrawal history once, in onCreate, through getRedEnvelope and shows it in a list
 * whose header holds the total. The total arrives in cents and is shown with two decimals after a
 * ¥ sign. Each record's amount and updatedTime strings are stored unconverted in OffersRecord
 * objects and passed to OffersRecordAdapter in one setData call.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.adapter.OffersRecordAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.OffersRecord;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class LiveOffersRecordActivity extends BaseActivity {

	private TextView tv_offers_total;
	private OffersRecordAdapter adapter;
	private List<OffersRecord> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers_record);
		initViews();
		initData();
	}

	private void initViews() {
		textView = (TextView) findViewById(R.id.tv_app_title);
		textView.setText("提现记录");
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated without a parent, so the ListView it is added to decides its
		// layout.
		View header = inflater.inflate(R.layout.header_offers_record, null);

		tv_offers_total = (TextView) header
				.findViewById(R.id.tv_header_offers_total);
		ListView listView = (ListView) findViewById(R.id.lv_offers_record);
		adapter = new OffersRecordAdapter(this);

		// The header is added before setAdapter, the order older Android versions require for
		// header views.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		list = new ArrayList<OffersRecord>();
	}

	private void initData() {
		ApiClient.getInstance().getRedEnvelope(new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				LogUtil.d("getRedEnvelope",
						"success: ----- " + json.toString());
				try {
					JSONArray jsonArray = json.getJSONArray("list");
					String total = json.getString("total");
					DecimalFormat df = new DecimalFormat("0.00");
					// For example, a total of "1234" becomes 12.34 and is shown as "¥12.34".
					double number = Double.parseDouble(total) / 100;
					total = df.format(number);
					tv_offers_total.setText("¥" + total);
					// A JSONException part-way through stops the loop before setData, so no
					// records appear even though the total may already be shown.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String moneys = object.getString("amount");
						String time = object.getString("updatedTime");
						OffersRecord record = new OffersRecord();
						record.setAmount(moneys);
						record.setTime(time);
						list.add(record);
					}
					adapter.setData(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String message) {
				ToastUtil.show(LiveOffersRecordActivity.this, message);
			}

			@Override
			public void check(String message) {

			}
		});
	}

}
