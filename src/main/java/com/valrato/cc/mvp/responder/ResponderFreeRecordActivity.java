/*
 * Lists the people the user has invited. On creation it shows a progress dialog and fetches the
 * invite records once. Each JSON entry becomes a FreeRecord, with the entry's phone as its title
 * and its date as its time. The count line comes from the array length, and the filled list goes
 * to the adapter only after all entries are parsed.
 */
package com.valrato.cc.mvp.responder;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.adapter.FreeRecordAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.FreeRecord;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请记录
 */
public class ResponderFreeRecordActivity extends BaseActivity {

    private FreeRecordAdapter adapter;
    private ListView recordList;
    private List<FreeRecord> records;
    private TextView countText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_free_record);
        initViews();
        loadInviteRecords();
    }

    /**
     * Sets up the title, list adapter and count view; the loading
     * dialog is shown later.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText("邀请记录");
        // The list is only ever appended to. It needs no clearing because the records load just
        // once, from onCreate.
        records = new ArrayList<>();

        adapter = new FreeRecordAdapter(this);
        recordList = (ListView) findViewById(R.id.lv_free_record);
        countText = (TextView) findViewById(R.id.tv_free_count);
        recordList.setAdapter(adapter);
    }

    private void loadInviteRecords() {

        // Each callback dismisses this dialog first, so it closes whether the request succeeds,
        // fails or comes back as a check.
        showDialog();
        ApiClient.getInstance().getInviteRecord(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                dismissDialog();
                LogUtil.d("getInviteRecord", "success: ----- " + jsonObject.toString());
                try {
                    // getJSONArray throws if "records" is missing or not an array. The catch then
                    // only prints the trace, so the count text and the list stay unchanged.
                    JSONArray array = jsonObject.getJSONArray("records");
                    // For example, an array of three entries shows "你已成功邀请3次". An empty array
                    // shows 0 and leaves the list empty.
                    countText.setText("你已成功邀请"+array.length()+"次");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        FreeRecord record = new FreeRecord();
                        record.setTitle(obj.optString("phone"));
                        record.setTime(obj.optString("date"));
                        records.add(record);
                    }
                    // The adapter gets the list once, after the loop, and not once per record.
                    adapter.setData(records);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String errMsg) {
                dismissDialog();
                ToastUtil.show(ResponderFreeRecordActivity.this, errMsg);
            }

            @Override
            public void check(String errMsg) {
                dismissDialog();
            }
        });
    }
}
