/*
 * Lets the user tick documents to link to a subscription category and submit the choice. On create
 * it loads the documents for mainCategory, counting those the server marks as checked in
 * selectedCount. Row taps here and selections posted over EventBus by ServiceDocSearchActivity
 * both toggle the same models and adjust that count. The add button opens the search screen with
 * the ids ticked so far, and the sure button sends the ticked ids with status "1" and closes the
 * screen on success. EventBus registration made in initViews lasts until onDestroy, so events
 * arrive while the search screen is on top.
 */
package com.valrato.cc.mvp.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.model.ServiceDocModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDocActivity extends BaseActivity implements View.OnClickListener {

    private ListView searchList;
    private ServiceDocAdapter adapter;
    private List<ServiceDocModel> docList;
    // 关联档案按钮
    private TextView sureButton;
    // 查询档案
    private LinearLayout addButton;

    /**
     * mainCategory drives both the list load and the edit request; category is used only by the
     * edit request.
     */
    private String mainCategory;
    private String category;
    /**
     * Running count of ticked docs, kept by the load, by row taps and by selections arriving
     * over EventBus. Only the "sure" button reads it, as a gate.
     */
    private int selectedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_doc);
        initViews();
        bindListeners();
        loadDocList();
    }

    private void initViews() {
        mainCategory = getIntent().getStringExtra("mainCategory");
        category = getIntent().getStringExtra("category");

        TextView title = findViewById(R.id.tv_app_title);
        title.setText("我关注的档案");
        addButton = findViewById(R.id.iv_app_add);
        addButton.setVisibility(View.VISIBLE);
        ImageView rightIcon = findViewById(R.id.iv_app_right_icon);
        rightIcon.setImageResource(R.drawable.score_relation_search);
        sureButton = findViewById(R.id.tv_service_doc_sure);

        searchList = findViewById(R.id.lv_service_doc_search);
        adapter = new ServiceDocAdapter(this);
        searchList.setAdapter(adapter);
        // Paired with the unregister in onDestroy; registering here lets receiveSelectedDoc run
        // while ServiceDocSearchActivity is in front.
        EventBusHelper.register(this);
    }

    private void bindListeners() {
        sureButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchList.setOnItemClickListener((adapterView, view, i, l) -> {
            // No header view is added to this ListView, so the position i indexes docList
            // directly; each tap flips the flag and moves selectedCount by one in the same
            // direction.
            if (docList != null && docList.size() > 0) {
                if (docList.get(i).isSelected()) {
                    selectedCount--;
                    docList.get(i).setSelected(false);
                } else {
                    selectedCount++;
                    docList.get(i).setSelected(true);
                }
            }
            // Runs even when the list is empty and nothing was toggled.
            adapter.notifyDataSetChanged();
        });
    }

    private void loadDocList() {
        // Reuses the same list object on a reload; selectedCount is not reset here, so the count
        // starts from whatever value it held.
        if (docList == null) {
            docList = new ArrayList<>();
        } else {
            docList.clear();
        }
        // 获取档案列表
        ApiClient.getInstance().getSubscribeDocList(mainCategory, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("getSubscribeDocList", "success ----- " + data.toString());

                JSONArray listJson = data.optJSONArray("list");
                if (listJson != null) {
                    for (int i = 0; i < listJson.length(); i++) {
                        JSONObject docJson = listJson.optJSONObject(i);
                        if (docJson != null) {
                            ServiceDocModel docModel = new ServiceDocModel();
                            docModel.setDocId(docJson.optString("itemId"));
                            docModel.setName(docJson.optString("name"));
                            // A non-empty relation code is looked up in RELATION_CODES and the
                            // name at the same index in RELATION_NAMES is used, so the two arrays
                            // must stay aligned; an unmatched code leaves relation unset, and an
                            // empty one shows as 自己.
                            if (!TextUtils.isEmpty(docJson.optString("relation"))) {
                                for (int j = 0; j < AstroUtil.RELATION_CODES.length; j++) {
                                    if (TextUtils.equals(docJson.optString("relation"), AstroUtil.RELATION_CODES[j])) {
                                        docModel.setRelation(AstroUtil.RELATION_NAMES[j]);
                                        break;
                                    }
                                }
                            } else {
                                docModel.setRelation("自己");
                            }
                            // Each server-checked doc adds one, so with 2 of 5 docs checked the
                            // count starts at 2.
                            if (docJson.optBoolean("is_checked")) {
                                selectedCount++;
                            }
                            docModel.setSelected(docJson.optBoolean("is_checked"));
                            docList.add(docModel);
                        }
                    }
                }
                Log.d("getSubscribeDocList", "success: ----- " + selectedCount);
                adapter.setList(docList);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(ServiceDocActivity.this, msg);
            }

            @Override
            public void check(String msg) {
                // check routes the user to login or phone binding, passing the server message
                // along.
                PageRouter.startActivityToLoginOrBindPhone(ServiceDocActivity.this, msg);
            }
        });
    }

    /**
     * Delivered on the main thread, so it may update the models and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveSelectedDoc(ServiceDocModel docModel) {
        EventBusHelper.whichRecive(getClass().toString());
        // Docs are matched by id because the search screen posts its own model objects, not the
        // ones in docList.
        for (ServiceDocModel doc : docList) {
            if (TextUtils.equals(docModel.getDocId(), doc.getDocId())) {
                // The count moves only when the incoming state differs, so repeated posts of the
                // same state cannot drift it; e.g. a doc unticked here and ticked on search gives
                // +1, and unticking it there again gives -1.
                if (docModel.isSelected() != doc.isSelected()) {
                    selectedCount += docModel.isSelected() ? 1 : -1;
                }
                if (docModel.isSelected()) {
                    doc.setSelected(true);
                } else {
                    doc.setSelected(false);
                }
                // Refreshes the adapter once for each matching doc.
                adapter.setList(docList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关联档案
            case R.id.tv_service_doc_sure:
                // Collects the ids of ticked docs in list order.
                List<String> strings = new ArrayList<>();
                for (ServiceDocModel doc : docList) {
                    if (doc.isSelected()) {
                        Log.d("ServiceDoc666", "onClick: ===== " + doc.toString());
                        strings.add(doc.getDocId());
                    }
                }
                // The request is gated on selectedCount, not on the collected ids. The count
                // follows ticks made here and on the search screen.
                if (selectedCount > 0) {
                    // Arrays.toString sends the ids as one bracketed, comma-separated string, e.g.
                    // ids 7 and 9 become "[7, 9]"; "1" is the status value passed with the edit.
                    editSubscribeStatus(mainCategory, category, "1", Arrays.toString(strings.toArray()));
                    Log.d("editSubscribeStatus", "onClick: ===== " + Arrays.toString(strings.toArray()));
                } else {
                    ToastUtil.show(this, "你还没有选择档案哦");
                }
                break;
            // 查询档案
            case R.id.iv_app_add:
                // Passes the currently ticked ids so the search screen can pre-tick matching
                // results.
                ArrayList<String> docIds = new ArrayList<>();
                for (ServiceDocModel doc : docList) {
                    if (doc.isSelected()) {
                        Log.d("ServiceDoc666", "onClick: ----- " + doc.toString());
                        docIds.add(doc.getDocId());
                    }
                }
                Log.d("iv_app_add", "onClick: ----- " + Arrays.toString(docIds.toArray()));
                Intent intent = new Intent(this, ServiceDocSearchActivity.class);
                intent.putStringArrayListExtra("goSearchList", docIds);
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
        }
    }

    /**
     * 编辑订阅状态
     */
    private void editSubscribeStatus(String mainCategory, String category, String status, String docIds) {
        ApiClient.getInstance().subscribeDetailEdit(mainCategory, category, status, docIds, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("subscribeDetailEdit", "success ----- " + data.toString());
                ToastUtil.show(ServiceDocActivity.this, "你的档案已关联成功");
                // The screen closes only on success; on failure it stays open with the selections
                // intact.
                finish();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(ServiceDocActivity.this, msg);
            }

            @Override
            public void check(String msg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the activity would keep receiving posted doc models after it is destroyed.
        EventBusHelper.unregister(this);
    }
}
