/*
 * Runs a keyword search for MasterModel entries in the group named by the "groupId" extra and
 * lists the results. The editor action triggers searchMaster, whose success callback replaces
 * searchResults and feeds the adapter. A row tap copies the ListView's checked state for that row
 * into the matching model's selected flag, then redisplays the list.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.MasterModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private TextView searchFinish;
    private ListView resultList;

    private MasterListAdapter adapter;

    /**
     * Re-read from the ListView on every tap. getCheckedItemPositions returns null when the list
     * has no choice mode, and the null and size checks then skip the update.
     */
    private SparseBooleanArray checkedPositions;

    /**
     * The group key here is "groupId", unlike the "gid" extra read by MasterListActivity.
     */
    private String groupId, extraText;
    private List<MasterModel> searchResults;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_search);
        initViews();
        bindListeners();
    }

    private void initViews() {

        searchEdit = findViewById(R.id.et_master_search);
        searchFinish = findViewById(R.id.tv_master_search_finish);
        resultList = findViewById(R.id.lv_search_result);

        adapter = new MasterListAdapter(this);
        resultList.setAdapter(adapter);

        groupId = getIntent().getStringExtra("groupId");
    }

    private void bindListeners() {

        searchFinish.setOnClickListener(this);

        resultList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);

                        checkedPositions = resultList.getCheckedItemPositions();
                        if (checkedPositions != null && checkedPositions.size() != 0) {
                            // The ListView has already toggled its checked state before this
                            // listener runs, so the model simply mirrors that state for the tapped
                            // position.
                            if (checkedPositions.get(position)) {
                                searchResults.get(position).setSelected(true);
                            } else {
                                searchResults.get(position).setSelected(false);
                            }
                            adapter.setDatas(searchResults);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
        );

        searchEdit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only editor action id 3 hides the keyboard and searches with the trimmed
                        // text; other actions return false and keep their default handling.
                        if (actionId == 3) {
                            InputMethodManager inputMethodManager = (InputMethodManager) searchEdit
                                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    MasterSearchActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS
                            );
                            searchMaster(groupId, searchEdit.getText().toString().trim());
                            return true;
                        }
                        return false;
                    }
                }
        );
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        v.getId();
    }

    private void searchMaster(String gid, String kw) {

        ApiClient.getInstance().getSearchMaster(gid, kw, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("getSearchMaster", "success -------" + data.toString());
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                searchResults = parseMasterList(data);
                // An empty result shows a toast, and unlike MasterListActivity it leaves the
                // adapter showing the previous results.
                if (searchResults.size() == 0) {
                    ToastUtil.show(MasterSearchActivity.this, "没有找到此用户哦!");
                } else {
                    adapter.setDatas(searchResults);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(MasterSearchActivity.this, msg);
            }

            @Override
            public void check(String checkStr) {

            }
        });
    }

    /**
     * Same parsing as in MasterListActivity: a missing "info" array gives an empty list, entries
     * that are not objects are skipped, and missing fields default to empty strings or 0.
     */
    private ArrayList<MasterModel> parseMasterList(JSONObject data) {
        ArrayList<MasterModel> masterList = new ArrayList<>();
        JSONArray jsonArray = data.optJSONArray("info");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    MasterModel masterModel = new MasterModel();
                    masterModel.setIcon(jsonObject.optString("icon"));
                    masterModel.setLname(jsonObject.optString("lname"));
                    masterModel.setMoney(jsonObject.optInt("money"));
                    masterModel.setUid(jsonObject.optString("uid"));
                    masterModel.setUname(jsonObject.optString("uname"));
                    masterList.add(masterModel);
                }
            }
        }
        return masterList;
    }
}
