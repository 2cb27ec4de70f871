/*
 * Lets the user search for a place by name and hands the chosen place back to the calling screen.
 * Typing only toggles the clear icon, and the search button sends the query through
 * ApiClient.searchPlace. A successful response fills two lists that are kept index-aligned:
 * searchResults, read when a row is tapped, and placeJsonList, whose "name" fields become the
 * ListView rows. Whether a place is picked from the list or created in AddCustomPalceActivity, the
 * activity finishes with result code 2002.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.SearchResult;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSearchPlaceActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private ListView resultList;
    /**
     * Raw JSON of the rows on screen. It is null before the first search and after the clear
     * button, and updateAdapter treats null and empty alike by removing the adapter.
     */
    private List<JSONObject> placeJsonList;
    private EditText searchInput;
    /**
     * Parsed results from the latest non-empty search, indexed by the same row positions as
     * placeJsonList. A new list replaces it on each search that returns results; the clear button
     * leaves it untouched.
     */
    private List<SearchResult> searchResults;
    private ImageView clearButton;
    private TextView searchButton;

    private TextView addCustomPlaceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        // initViews must run before bindListeners, because the latter attaches listeners to the
        // views the former looks up.
        initViews();
        bindListeners();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every edit, including setText("") from the clear button, so clearing the
        // text also hides the clear icon. INVISIBLE keeps the icon's layout space, so the input
        // does not shift.
        if (!TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.tv_app_title);
        titleBar.setText("搜索地点");
        TextView appAdd = (TextView) findViewById(R.id.tv_app_share);
        appAdd.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(appAdd, View.INVISIBLE);
        resultList = (ListView) findViewById(R.id.place_search_result);
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        searchButton = (TextView) findViewById(R.id.tv_search);
        addCustomPlaceView = (TextView) findViewById(R.id.tv_add_custom_place);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addCustomPlaceView.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Taps do nothing until a search has filled searchResults; after that, the row
                // position indexes it directly.
                if (searchResults != null && searchResults.size() > 0) {
                    SearchResult sr = searchResults.get(position);
                    Intent intent = new Intent();
                    // The caller reads these extra keys back, and each value comes straight from
                    // the picked SearchResult, so key names and getters must stay paired as they
                    // are.
                    intent.putExtra("province", sr.getTz());
                    intent.putExtra("city", sr.getName());
                    intent.putExtra("locx", sr.getX());
                    intent.putExtra("locy", sr.getY());
                    intent.putExtra("timezone", sr.getTimezone());
                    // 2002 is also the code onActivityResult forwards for a custom place, so the
                    // caller sees both paths as the same result.
                    setResult(2002, intent);
                    finish();
                    // Passing 0 and 0 turns off the exit animation for this finish.
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_clear:
                // Nulling the list before updateAdapter removes the adapter, which empties the
                // rows. The later setText("") then fires onTextChanged, which hides the clear
                // icon.
                placeJsonList = null;
                updateAdapter();
                searchInput.setText("");
                break;
            case R.id.tv_search:
                hideSoftKeyboard(v);
                // Resetting here guarantees placeJsonList is non-null and empty even when the
                // query turns out empty and only the toast is shown.
                resetPlaceList();
                String placeName = searchInput.getText().toString();
                if (TextUtils.isEmpty(placeName)) {
                    ToastUtil.show(this, "请输入搜索内容");
                } else {
                    ApiClient.getInstance().searchPlace(placeName, new ApiCallback() {
                        @Override
                        public void success(JSONObject json) {
                            LogUtil.d("searchPlace", "success ----- "+json.toString());
                            // optInt yields 0 when "listCount" is missing, so a response without
                            // it takes the no-results toast branch.
                            int listCount = json.optInt("listCount");
                            if (listCount > 0) {
                                searchResults = new ArrayList<SearchResult>();
                                List<JSONObject> parsedList = new ArrayList<JSONObject>();
                                JSONArray list = json.optJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject data = null;
                                    try {
                                        // An entry that throws is added to neither list, which
                                        // keeps row positions in parsedList and searchResults
                                        // aligned. For example, if entry 1 of 3 fails, rows 0 and
                                        // 1 map to entries 0 and 2 in both lists.
                                        data = list.getJSONObject(i);
                                        SearchResult result = SearchResult.paresJson(data.toString());
                                        searchResults.add(result);
                                        parsedList.add(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The response arrives asynchronously, and the clear button may
                                // have nulled placeJsonList in the meantime. Resetting again
                                // recreates the list before the add loop.
                                resetPlaceList();
                                for (int i = 0; i < parsedList.size(); i++) {
                                    JSONObject object = parsedList.get(i);
                                    placeJsonList.add(object);
                                }
                                updateAdapter();
                            } else {
                                ToastUtil.show(AddSearchPlaceActivity.this, "没有搜索到相关地点");
                            }
                        }

                        @Override
                        public void fail(String message) {
                            ToastUtil.show(AddSearchPlaceActivity.this, message);
                        }

                        @Override
                        public void check(String message) {
                            // The check callback hands the message to PageRouter, which routes the
                            // user to login or phone binding.
                            PageRouter.startActivityToLoginOrBindPhone(AddSearchPlaceActivity.this,message);
                        }
                    });
                }
                break;
            case R.id.tv_add_custom_place:
                // 添加出生地
                Intent intent = new Intent(currentActivity, AddCustomPalceActivity.class);
                // Request code 3003 is the one onActivityResult matches to forward the custom
                // place.
                ActivityUtil.startActivityForResultSlideInRight(currentActivity, intent, 3003);
                break;
        }
    }

    /**
     * Reuses the existing list when there is one and only creates a new empty list when it is
     * null; afterwards placeJsonList is always non-null.
     */
    private void resetPlaceList() {
        if (placeJsonList == null) {
            placeJsonList = new ArrayList<JSONObject>();
        } else {
            placeJsonList.clear();
        }
    }

    /**
     * Rebuilds a fresh ArrayAdapter of names on each call. For example, entries named A and B
     * produce two rows, A then B, and an entry without "name" shows an empty row because optString
     * returns "".
     */
    private void updateAdapter() {
        if (placeJsonList == null || placeJsonList.size() == 0) {
            resultList.setAdapter(null);
        } else {
            List<String> placeNameList = new ArrayList<>();
            for (JSONObject object : placeJsonList) {
                placeNameList.add(object.optString("name"));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, placeNameList);
            resultList.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the custom-place screen's result code 3002 is accepted. Its data intent is passed
        // on unchanged under 2002, so this activity adds no extras of its own.
        if (requestCode == 3003 && resultCode == 3002) {
            setResult(2002, data);
            finish();
        }
    }
}
