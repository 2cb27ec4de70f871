/*
 * Shows one page of MasterModel entries in a pull-to-refresh list and lets the user toggle each
 * entry's selection by tapping it. The presenter built in createPresenter is asked for page 0 with
 * the filter pair passed to getInstance, once in initView and again on every swipe refresh, and it
 * answers through setList or refreshFail. setList adopts the returned list, pre-marks entries
 * whose uid matches a preselected master, and switches between the list and the empty view.
 * Selection changes go out as an event-bus post of the tapped model, and a posted uid string
 * coming back clears that entry's flag. Event-bus registration lasts from initView to onDestroy.
 */
package com.valrato.cc.mvp.responder;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.model.MasterModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterFragment;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MasterFollowListFragment extends BasePresenterFragment implements ResponderContract.MasterListView {

    private ListView listView;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private String filterType;//填充类型
    private String filterValue;//填充数据
    private ResponderContract.MasterListPresenter presenter;
    private MasterListAdapter adapter;

    private List<MasterModel> masterList;
    private List<MasterModel> selectedMasters;
    private LinearLayout emptyView;
    private int pageIndex;
    private SparseBooleanArray checkedStates;

    @Override
    protected BasePresenter createPresenter() {
        return createMasterListPresenter();
    }

    /**
     * Stores the new presenter in the field as a side effect, so this must run before initView and
     * the refresh listener call through that field; the cast back is valid because the field was
     * just assigned a MasterListPresenterImpl.
     */
    protected MasterListPresenterImpl createMasterListPresenter() {
        presenter = new MasterListPresenterImpl(this);
        return (MasterListPresenterImpl) presenter;
    }

    /**
     * The preselected list is kept by reference and read on every setList call to pre-mark
     * matching entries; a null or empty list means nothing is pre-marked.
     */
    public static MasterFollowListFragment getInstance(String filterType, String filterValue, List<MasterModel> selectedMasters) {
        MasterFollowListFragment instance = new MasterFollowListFragment();
        instance.filterType = filterType;
        instance.filterValue = filterValue;
        instance.selectedMasters = selectedMasters;
        return instance;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master_list, container, false);
    }

    @Override
    protected void initView(View view) {
        // Registers for the String uid events handled in receiveSelectedMaster; onDestroy undoes
        // this.
        EventBusHelper.register(this);
        listView = (ListView) view.findViewById(R.id.lv_list_master);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.ptrf_layout);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_master_empty);
        adapter = new MasterListAdapter(activity);
        listView.setAdapter(adapter);

        // Loads always start at page 0; the presenter's reply arrives in setList or refreshFail.
        pageIndex = 0;
        presenter.setList(pageIndex, filterType, filterValue);
    }

    public void dataRefresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread because it touches the adapter. Clears the flag on each entry whose
     * uid equals the posted one and rebinds the adapter. It returns early until the first setList
     * call has created masterList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveSelectedMaster(String uid) {
        if (masterList == null) {
            return;
        }
        for (MasterModel masterModel : masterList) {
            if (TextUtils.equals(masterModel.getUid(), uid)) {
                masterModel.setSelected(false);
                adapter.setDatas(masterList);
            }
        }
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Flips the tapped entry's flag, so selected becomes unselected and the reverse.
                // Position indexes masterList directly, so the adapter must hold that same list.
                // The host must be a MasterListActivity or the cast on the refresh call fails.
                if (masterList.get(position).isSelected()) {
                    masterList.get(position).setSelected(false);
                } else {
                    masterList.get(position).setSelected(true);
                }
                EventBusHelper.eventBusPost(masterList.get(position));

                ((MasterListActivity) getActivity()).dataRefresh();
                adapter.notifyDataSetChanged();
            }
        });

        // A swipe reloads page 0 with the same filter, and setList then replaces the whole list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                presenter.setList(pageIndex, filterType, filterValue);
            }
        });
    }

    @Override
    public void setList(List<MasterModel> list, int total) {
        // Guarantees masterList is non-null after the first call, so receiveSelectedMaster can
        // iterate even if the first result is empty.
        if (masterList == null) {
            masterList = new ArrayList<>();
        }
        // A null or empty result hides the list and shows the empty view; masterList keeps its
        // earlier contents. Each visibility change is also reported to VdsAgent.
        if (list == null || list.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) refreshLayout, View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) emptyView, View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) refreshLayout, View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) emptyView, View.GONE);

            // The presenter's list object is adopted directly, so flags set here and by taps live
            // on those model objects.
            masterList = list;
            refreshLayout.setRefershingSuccess(list.size());
            if (selectedMasters == null || selectedMasters.size() == 0) {
                adapter.setDatas(list);
            } else {
                // Marks every entry whose uid equals any preselected uid; with list uids a, b, c
                // and preselected b, only b becomes selected. Flags are only set here, never
                // cleared, so entries that were already selected stay selected.
                for (int i = 0; i < masterList.size(); i++) {
                    for (int j = 0; j < selectedMasters.size(); j++) {
                        if (TextUtils.equals(selectedMasters.get(j).getUid(), masterList.get(i).getUid())) {
                            masterList.get(i).setSelected(true);
                        }
                        adapter.setDatas(masterList);
                    }
                }
            }
        }
    }

    @Override
    public void refreshFail() {
        // Only the refresh layout is told of the failure; the shown list and empty view stay as
        // they were.
        refreshLayout.setRefershingFail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only reports the click to VdsAgent; no view is handled here.
        VdsAgent.onClick(this, v);
    }
}
