/*
 * Searches documents by the name typed in the input and shows the results with tick marks. The ids
 * already ticked on ServiceDocActivity arrive as "goSearchList" and pre-tick any matching result.
 * Each tap on a result toggles it and posts that model over EventBus, where ServiceDocActivity
 * matches it by id and updates its own list and count. The finish button clears the input and the
 * adapter and closes the screen; resultDocs is one list reused across searches.
 */
package com.valrato.cc.mvp.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.model.ServiceDocModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceDocSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchInput;
    private TextView finishButton;
    private ListView resultList;
    private ServiceDocAdapter adapter;
    private ArrayList<ServiceDocModel> resultDocs;
    private ArrayList<String> preselectedIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_doc_search);
        initViews();
        bindListeners();
    }

    private void initViews() {
        // ServiceDocActivity always puts this extra, possibly as an empty list; it is dereferenced
        // right away and in every search, so it must be present.
        preselectedIds = getIntent().getStringArrayListExtra("goSearchList");
        Log.d("iv_app_add", "onClick: - - - " + Arrays.toString(preselectedIds.toArray()));

        searchInput = findViewById(R.id.et_service_doc_search);
        finishButton = findViewById(R.id.tv_service_doc_search_finish);
        resultList = findViewById(R.id.lv_service_doc_result);
        adapter = new ServiceDocAdapter(this);
        resultList.setAdapter(adapter);
    }

    private void bindListeners() {
        finishButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key of the soft keyboard triggers a query; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the window token of the focused view before the
                    // request is sent.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is trimmed, and an empty string is still sent as a search.
                    searchDocs(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // The model is toggled first and then posted, so the receiver sees the new state and
        // changes its count only if that state differs from its own.
        resultList.setOnItemClickListener((parent, view, position, id) -> {
            if (resultDocs.get(position).isSelected()) {
                resultDocs.get(position).setSelected(false);
            } else {
                resultDocs.get(position).setSelected(true);
            }
            adapter.notifyDataSetChanged();
            EventBusHelper.eventBusPost(resultDocs.get(position));
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_service_doc_search_finish) {
            if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                searchInput.setText("");
            }
            // Passing null empties the adapter before the screen closes.
            adapter.setList(null);
            finish();
        }
    }

    /**
     * 发起档案搜索
     */
    private void searchDocs(String nickName) {
        // On later searches the old results are cleared and the empty list is pushed to the
        // adapter, so stale rows vanish while the request runs; on the first search the adapter
        // gets the list only on success.
        if (resultDocs == null) {
            resultDocs = new ArrayList<>();
        } else {
            resultDocs.clear();
            adapter.setList(resultDocs);
        }
        ApiClient.getInstance().searchDoc(nickName, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("searchDoc", "success ----- " + data.toString());
                // When isItem is false only a toast is shown and the results stay empty.
                if (data.optBoolean("isItem")) {
                    JSONArray itemsJson = data.optJSONArray("item");
                    if (itemsJson != null) {
                        for (int i = 0; i < itemsJson.length(); i++) {
                            JSONObject itemJson = itemsJson.optJSONObject(i);
                            if (itemJson != null) {
                                ServiceDocModel docModel = new ServiceDocModel();
                                docModel.setDocId(itemJson.optString("itemId"));
                                docModel.setName(itemJson.optString("name"));
                                if (!TextUtils.isEmpty(itemJson.optString("relation"))) {
                                    for (int j = 0; j < AstroUtil.RELATION_CODES.length; j++) {
                                        if (TextUtils.equals(itemJson.optString("relation"), AstroUtil.RELATION_CODES[j])) {
                                            docModel.setRelation(AstroUtil.RELATION_NAMES[j]);
                                            break;
                                        }
                                    }
                                } else {
                                    docModel.setRelation("自己");
                                }
                                // Every result starts unticked, and the loop below ticks those
                                // already chosen on the launching screen.
                                docModel.setSelected(false);
                                resultDocs.add(docModel);
                            }
                        }
                    }
                    // Each result is compared with every preselected id; e.g. preselected ["3"]
                    // with results 1 and 3 ticks only the second. These ticks post no events
                    // because they match the launcher's own state.
                    if (resultDocs.size() != 0) {
                        for (int i = 0; i < resultDocs.size(); i++) {
                            for (int j = 0; j < preselectedIds.size(); j++) {
                                if (TextUtils.equals(preselectedIds.get(j), resultDocs.get(i).getDocId())) {
                                    resultDocs.get(i).setSelected(true);
                                }
                            }
                        }
                    }
                    Log.d("iv_app_add", "onClick: = = = " + Arrays.toString(resultDocs.toArray()));
                    adapter.setList(resultDocs);
                } else {
                    ToastUtil.showCenter(ServiceDocSearchActivity.this, "没有搜索到相关档案");
                }

            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(ServiceDocSearchActivity.this, msg);
            }

            @Override
            public void check(String msg) {
            }
        });
    }
}
