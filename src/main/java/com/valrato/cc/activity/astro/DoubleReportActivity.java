/*
 * Requests a report for one or two items from the server and lists its sections, with a
 * tap-to-retry layout shown when the request fails. The "doubleFrom" extra decides where the ids
 * come from: string extras for one caller and serialized Item3 objects for the other two. onResume
 * resolves the ids and requests the report each time the screen comes to the foreground. onClick
 * repeats the same choice from the fields that onResume filled. The callback of loadDoubleReport
 * switches visibility between the list and the retry layout.
 */
package com.valrato.cc.activity.astro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.adapter.AstroReportAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.AstroDetail;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleReportActivity extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    private AstroReportAdapter adapter;
    private RelativeLayout noNetLayout;
    /**
     * Caller tag from the "doubleFrom" extra that selects which extras hold the ids. A switch on
     * it throws NullPointerException when the extra is absent.
     */
    private String fromActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_double_report);

        initViews();
    }

    /**
     * Filled in onResume and reused by the retry click, so a retry does not read the intent again.
     */
    private Item3 itemFirst,itemSecond;
    private String itemId1,itemId2;

    private void initViews(){

        TextView titleTv = (TextView) findViewById(R.id.tv_app_title);
        titleTv.setText("合盘报告");

        listView = (ListView) findViewById(R.id.lv_double_report);
        noNetLayout = (RelativeLayout) findViewById(R.id.rl_report_no_net);
        // The no-network layout acts as the retry button and is handled in onClick.
        noNetLayout.setOnClickListener(this);

        adapter = new AstroReportAdapter(this);
        listView.setAdapter(adapter);

        fromActivity = getIntent().getStringExtra("doubleFrom");

    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so the report is fetched again after returning from another
        // screen. A caller tag that matches none of the cases sends no request.
        switch (fromActivity){
            case "AstroCompareActivity":
                itemId1 = getIntent().getStringExtra("itemForListId");
                itemId2 = getIntent().getStringExtra("itemForListId2");
                // Both ids must be non-empty; otherwise nothing is requested and the list keeps
                // what it showed.
                if(!TextUtils.isEmpty(itemId1) && !TextUtils.isEmpty(itemId2)){
                    loadDoubleReport(itemId1, itemId2);
                }
                break;
            case "AstroTagDetail2Fragment":
                itemFirst = (Item3)getIntent().getSerializableExtra("itemForList");
                if(itemFirst != null){
                    // This caller supplies a single item, so the second id is sent as an empty
                    // string.
                    loadDoubleReport(itemFirst.itemId, "");
                }
                break;
            case "ScoreDetailReadingActivity":

                itemFirst = (Item3)getIntent().getSerializableExtra("itemForList");
                itemSecond = (Item3)getIntent().getSerializableExtra("itemForList2");
                if(itemFirst != null && itemSecond != null){
                    loadDoubleReport(itemFirst.itemId, itemSecond.itemId);
                }
                break;
        }

    }

    private void loadDoubleReport(String itemId1, String itemId2){

        ApiClient.getInstance().getDoubleReport(itemId1, itemId2, new ApiCallback() {
            @Override
            public void check(String result) {

            }

            @Override
            public void success(JSONObject data) {

                // On success the list is shown and the retry layout hidden, even when the response
                // has no "list" array.
                listView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(noNetLayout, View.GONE);

                LogUtil.d("getDoubleReport", "success ----- " + data.toString());

                List<AstroDetail> list = new ArrayList<>();
                JSONArray dataArr = data.optJSONArray("list");
                // Without a "list" array the adapter keeps its previous rows. With one, the new
                // list replaces them: three entries give three AstroDetail rows.
                if(dataArr != null){
                    for(int i=0; i<dataArr.length(); i++){

                        AstroDetail detail ;

                        JSONObject obj = dataArr.optJSONObject(i);
                        detail = new AstroDetail();

                        detail.setTitle(obj.optString("title"));
                        detail.setImageUrl(obj.optString("icon"));
                        detail.setUrl(obj.optString("url"));
                        detail.setDetail(obj.optString("text"));
                        detail.setColor(obj.optString("color"));
                        detail.setCat(obj.optString("cat"));
                        detail.setDoubleicon(obj.optString("doubleicon"));

                        // optString returns the value as text whatever its JSON type.
                        detail.setLocked(obj.optString("locked"));

                        list.add(detail);
                    }
                    adapter.setData(list);
                }


            }

            @Override
            public void fail(String result) {
                // Shows the failure text, then hides the list and shows the retry layout.
                ToastUtil.show(DoubleReportActivity.this, result);

                listView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(listView, View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(noNetLayout, View.VISIBLE);
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        switch (v.getId()){
            case R.id.rl_report_no_net:
                // The try block also catches the NullPointerException that a null caller tag
                // causes in the switch, so a retry tap then does nothing.
                try{
                    switch (fromActivity){
                        case "AstroCompareActivity":
                            if(!TextUtils.isEmpty(itemId1) && !TextUtils.isEmpty(itemId2)){
                                loadDoubleReport(itemId1, itemId2);
                            }
                            break;
                        case "AstroTagDetail2Fragment":
                            if(itemFirst != null){
                                loadDoubleReport(itemFirst.itemId, "");
                            }
                            break;
                        case "ScoreDetailReadingActivity":
                            if(itemFirst != null && itemSecond != null){
                                loadDoubleReport(itemFirst.itemId, itemSecond.itemId);
                            }
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
}
