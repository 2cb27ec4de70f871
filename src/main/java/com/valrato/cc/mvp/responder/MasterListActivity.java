/*
 * Lets the user build a list of selected MasterModel entries from two pager fragments and a
 * keyword search panel, then confirm it. One selectedMasters list is shown by selectedAdapter and
 * handed to both fragment factories. It is kept in step through EventBus: taps post a uid, and
 * receiveSelectedMaster accepts MasterModel events on the main thread. Confirming sends the joined
 * uids to checkMasterIsban; a non-error reply posts the list on EventBus and closes the screen.
 * Registration in onCreate must stay paired with unregistration in onDestroy.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.model.MasterModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MasterListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LinearLayout backLayout;
    private LinearLayout addLayout;
    private TextView hotTab;
    private TextView focusTab;
    private ViewPager viewPager;

    private LinearLayout bottomLayout;
    private RecyclerView selectedRecycler;
    private TextView sureView;

    private LinearLayout searchLayout;
    private EditText searchEdit;
    private TextView searchFinish;
    private ListView searchList;

    /**
     * Backs FragmentAdapter by index. Index 0 is the hot fragment and index 1 the follow fragment,
     * matching the tab positions handled in onPageSelected and onClick.
     */
    private final List<Fragment> fragments = new ArrayList<>();


    private MasterHotListFragment hotFragment;
    private MasterFollowListFragment followFragment;

    private SelectedMasterAdapter selectedAdapter;
    private MasterListAdapter searchAdapter;

    /**
     * initialSelected is the raw "selectedList" extra. selectedMasters keeps only those entries
     * whose isSelected is true, using the same object instances rather than copies made here.
     */
    private List<MasterModel> selectedMasters, initialSelected;

    /**
     * Stays null until the first successful search; after that each search replaces it with a
     * fresh list from parseMasterList, and the search list's click listener indexes into it by row
     * position.
     */
    private List<MasterModel> searchResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_list);
        initViews();
        bindListeners();
        // Registration lets receiveSelectedMaster receive events; onDestroy removes it again.
        EventBusHelper.register(MasterListActivity.this);
    }

    @SuppressWarnings("unchecked")
    private void initViews() {

        // Unchecked cast of the Serializable extra; null when the extra is absent, which the check
        // below treats like an empty list.
        initialSelected = (List<MasterModel>) getIntent().getSerializableExtra("selectedList");
        selectedMasters = new ArrayList<>();
        backLayout = findViewById(R.id.ll_app_back);
        addLayout = findViewById(R.id.ll_app_add);

        hotTab = findViewById(R.id.tv_master_hot);
        focusTab = findViewById(R.id.tv_master_focus);

        viewPager = findViewById(R.id.vp_master_list);

        bottomLayout = findViewById(R.id.ll_master_list_bottom);
        selectedRecycler = findViewById(R.id.rv_master_select);
        sureView = findViewById(R.id.tv_select_sure);

        searchEdit = findViewById(R.id.et_master_search);
        searchFinish = findViewById(R.id.tv_master_search_finish);
        searchList = findViewById(R.id.lv_search_result);
        searchLayout = findViewById(R.id.ll_search);

        selectedAdapter = new SelectedMasterAdapter(this);
        searchAdapter = new MasterListAdapter(this);

        selectedRecycler.setAdapter(selectedAdapter);
        searchList.setAdapter(searchAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        selectedRecycler.setLayoutManager(linearLayoutManager);
        selectedRecycler.setHasFixedSize(true);

        // The recycler is shown whenever the incoming list is non-empty, even if none of its
        // entries pass the isSelected filter, in which case it shows an empty list.
        if (initialSelected != null && initialSelected.size() != 0) {
            selectedRecycler.setVisibility(View.VISIBLE);
            // Each setVisibility call in this class is paired with a matching VdsAgent call
            // carrying the same view and visibility.
            VdsAgent.onSetViewVisibility(selectedRecycler, View.VISIBLE);
            for (MasterModel master : initialSelected) {
                if (master.isSelected()) {
                    selectedMasters.add(master);
                }
            }
            selectedAdapter.setData(selectedMasters);
        } else {
            selectedRecycler.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedRecycler, View.GONE);
        }

        // Both fragments get the same "gid" extra used by the search, and the same selectedMasters
        // instance that this activity edits.
        hotFragment = MasterHotListFragment.getInstance("hot", getIntent().getStringExtra("gid"), selectedMasters);
        followFragment = MasterFollowListFragment.getInstance("follow", getIntent().getStringExtra("gid"), selectedMasters);

        fragments.add(hotFragment);
        fragments.add(followFragment);

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // With only two pages, an offscreen limit of 2 keeps both fragments attached, so the
        // dataRefresh calls made on either fragment reach a fragment that has not been torn down.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        focusTab.setOnClickListener(this);
        sureView.setOnClickListener(this);
        searchFinish.setOnClickListener(this);

        selectedAdapter.setOnItemClickListener(
                new SelectedMasterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Removing a selection: the entry is marked unselected, its uid is posted,
                        // and only then is it removed, because both earlier steps still need
                        // get(position) to resolve. Both fragments are refreshed afterwards so
                        // their rows reflect the change.
                        if (selectedMasters.size() != 0) {
                            selectedRecycler.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(selectedRecycler, View.VISIBLE);
                            selectedMasters.get(position).setSelected(false);
                            EventBusHelper.eventBusPost(selectedMasters.get(position).getUid());
                            selectedMasters.remove(position);
                        } else {
                            selectedRecycler.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(selectedRecycler, View.GONE);
                        }

                        selectedAdapter.setData(selectedMasters);
                        hotFragment.dataRefresh();
                        followFragment.dataRefresh();
                    }
                }
        );

        searchEdit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only editor action id 3 hides the keyboard and runs the search;
                        // returning true consumes it, while other actions return false and keep
                        // their default handling.
                        if (actionId == 3) {
                            InputMethodManager inputMethodManager = (InputMethodManager) searchEdit
                                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    MasterListActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS
                            );
                            // The keyword is trimmed, and the group comes from the same "gid"
                            // extra given to the fragments.
                            searchMaster(getIntent().getStringExtra("gid"), searchEdit.getText().toString().trim());
                            return true;
                        }
                        return false;
                    }
                }
        );


        searchList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);

                        // The uid is posted on every tap, whether the row is being selected or
                        // deselected.
                        EventBusHelper.eventBusPost(searchResults.get(position).getUid());
                        if (searchResults.get(position).isSelected()) {
                            searchResults.get(position).setSelected(false);
                            // Deselection matches by uid rather than by identity, because search
                            // results are new objects from parseMasterList, not the instances held
                            // in selectedMasters. The break after removal stops the for-each loop
                            // from iterating a list it just changed.
                            for (MasterModel masterModel : selectedMasters) {
                                if (TextUtils.equals(masterModel.getUid(), searchResults.get(position).getUid())) {
                                    selectedMasters.remove(masterModel);
                                    Log.d("kkkkkkkkkkkkkkkk", "onItemClick: -------" + searchResults.get(position).getUid());
                                    break;
                                }
                            }
                        } else {
                            searchResults.get(position).setSelected(true);
                            // Selecting adds the search-result object itself, so later toggles of
                            // this row change the same instance the selected list shows.
                            selectedMasters.add(searchResults.get(position));
                        }

                        if (selectedMasters.size() != 0) {
                            selectedRecycler.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(selectedRecycler, View.VISIBLE);
                        } else {
                            selectedRecycler.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(selectedRecycler, View.GONE);
                        }

                        selectedAdapter.setData(selectedMasters);
                        searchAdapter.setDatas(searchResults);
                    }
                }
        );
    }

    /**
     * Only tells the selected-list adapter to redraw; it does not touch the fragments or the data.
     */
    public void dataRefresh() {
        selectedAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveSelectedMaster(MasterModel model) {
        EventBusHelper.whichRecive(getClass().toString());
        for (Iterator<MasterModel> iterator = selectedMasters.iterator(); iterator.hasNext(); ) {
            MasterModel selectedModel = iterator.next();
            if (TextUtils.equals(model.getUid(), selectedModel.getUid())) {
                iterator.remove();
            }
        }
        if (model.isSelected() && !selectedMasters.contains(model)) {
            selectedMasters.add(model);
        } else {
            selectedMasters.remove(model);
        }
        // When the list ends up empty, only the recycler is hidden; the adapter's data is not
        // reset in that branch.
        if (selectedMasters.size() != 0) {
            selectedRecycler.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedRecycler, View.VISIBLE);
            selectedAdapter.setData(selectedMasters);
            selectedAdapter.notifyDataSetChanged();
        } else {
            selectedRecycler.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedRecycler, View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(MasterListActivity.this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps tab styling in step with swipes. The styling is the same as in the tab branches of
     * onClick, and positions other than 0 and 1 leave the tabs unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            hotTab.setBackgroundResource(R.drawable.add_doc_select_1);
            focusTab.setBackgroundColor(Color.TRANSPARENT);
            hotTab.setTextColor(Color.WHITE);
            focusTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        } else if (position == 1) {
            focusTab.setBackgroundResource(R.drawable.add_doc_select_2);
            hotTab.setBackgroundColor(Color.TRANSPARENT);
            focusTab.setTextColor(Color.WHITE);
            hotTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves pages straight from the outer fragments list, so page order and count follow the
     * order of fragments.add in initViews.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        private FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_app_back:
                finish();
                break;
            case R.id.ll_app_add:
                // Only reveals the search panel; the search itself starts from the editor action
                // listener.
                searchLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(searchLayout, View.VISIBLE);
                break;
            case R.id.tv_master_hot:
                viewPager.setCurrentItem(0);
                hotTab.setBackgroundResource(R.drawable.add_doc_select_1);
                focusTab.setBackgroundColor(Color.TRANSPARENT);
                hotTab.setTextColor(Color.WHITE);
                focusTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                break;
            case R.id.tv_master_focus:
                viewPager.setCurrentItem(1);
                focusTab.setBackgroundResource(R.drawable.add_doc_select_2);
                hotTab.setBackgroundColor(Color.TRANSPARENT);
                focusTab.setTextColor(Color.WHITE);
                hotTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                break;
            case R.id.tv_select_sure:

                // Joins uids with a comma before each one, then drops the first character.
                // Example: uids "12" and "34" give ",12,34", then "12,34". The list size check
                // guarantees the builder is non-empty, so deleteCharAt(0) has a character to
                // remove.
                if (selectedMasters != null && selectedMasters.size() > 0) {
                    StringBuilder uids = new StringBuilder();
                    for (MasterModel masterModel : selectedMasters) {
                        uids.append(",");
                        uids.append(masterModel.getUid());
                    }
                    uids.deleteCharAt(0);
                    // If the only selected uid is an empty string, the joined text is empty, no
                    // request is sent and the screen stays open.
                    if (!TextUtils.isEmpty(uids.toString())) {
                        showDialog();
                        // The progress dialog is closed on every callback path. An "error" of 1
                        // shows the server message, or a string resource when the message is
                        // empty, and keeps the screen open. Any other reply posts the selection
                        // and finishes. A null reply only closes the dialog.
                        ApiClient.getInstance().checkMasterIsban(uids.toString(), new ApiCallback() {
                            @Override
                            public void success(JSONObject data) {
                                dismissDialog();
                                if (data != null) {
                                    if (data.optInt("error") == 1) {
                                        String msg = data.optString("message");
                                        ToastUtil.show(currentActivity, TextUtils.isEmpty(msg) ? ResourceHelper.getString(R.string.net_work_error) : msg);
                                    } else {
                                        EventBusHelper.eventBusPost(selectedMasters);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.show(MasterListActivity.this, msg);
                                dismissDialog();
                            }

                            @Override
                            public void check(String checkStr) {
                                dismissDialog();
                            }
                        });
                    }
                } else {
                    // An empty selection skips the server check and posts the empty list straight
                    // away.
                    EventBusHelper.eventBusPost(selectedMasters);
                    finish();
                }

                break;

            case R.id.tv_master_search_finish:

                // Closing the search clears the text, the result rows and the panel. Any
                // selections made from search results remain in selectedMasters.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setText("");
                }
                searchAdapter.setDatas(null);

                searchLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(searchLayout, View.GONE);

                break;
        }
    }

    private void searchMaster(String gid, String kw) {

        ApiClient.getInstance().getSearchMaster(gid, kw, new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("ppppppppppppppppp", "success: ----- " + data.toString());
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                // parseMasterList always returns a list, possibly empty, so the size check below
                // cannot meet null.
                searchResults = parseMasterList(data);

                // An empty result shows a toast and clears the previous results from the
                // adapter.
                if (searchResults.size() == 0) {
                    ToastUtil.show(MasterListActivity.this, "没有找到此用户哦!");
                    searchAdapter.setDatas(null);
                } else {

                    // Marks results whose uid is already selected so the search list shows them as
                    // chosen. Example: selected uids {7} and result uids {5, 7} mark only the
                    // second result.
                    if (selectedMasters != null && selectedMasters.size() != 0) {
                        for (int i = 0; i < selectedMasters.size(); i++) {
                            for (int j = 0; j < searchResults.size(); j++) {
                                if (TextUtils.equals(searchResults.get(j).getUid(), selectedMasters.get(i).getUid())) {
                                    searchResults.get(j).setSelected(true);
                                }
                            }
                        }
                    }

                    searchAdapter.setDatas(searchResults);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(MasterListActivity.this, msg);
            }

            @Override
            public void check(String checkStr) {

            }
        });
    }

    /**
     * Builds models from the "info" array. A missing array gives an empty list, and entries that
     * are not objects are skipped. Missing fields become empty strings, or 0 for money, and the
     * selected flag is left as the new model sets it.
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
