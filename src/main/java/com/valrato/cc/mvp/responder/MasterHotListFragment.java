/*
 * Presents a pull-to-refresh list of MasterModel entries whose selection the user toggles by
 * tapping. On creation and on each swipe, the presenter from createPresenter is asked for page 0
 * with the filter type and value given to getInstance, and it replies through setList or
 * refreshFail. setList takes over the returned list, flags entries matching the preselected
 * masters by uid, and shows either the list or the empty view. Taps post the changed model on the
 * event bus, and uid strings received from the bus unselect the matching entry. The fragment is
 * registered with the bus from initView until onDestroy.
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

public class MasterHotListFragment extends BasePresenterFragment implements ResponderContract.MasterListView {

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
     * Assigns the presenter field as it builds the presenter, so it has to run before initView or
     * a refresh uses that field; the cast is valid because the field was just set.
     */
    protected MasterListPresenterImpl createMasterListPresenter() {
        presenter = new MasterListPresenterImpl(this);
        return (MasterListPresenterImpl) presenter;
    }

    /**
     * The selected list is held by reference and consulted in every setList call; null or empty
     * disables pre-marking.
     */
    public static MasterHotListFragment getInstance(String filterType, String filterValue, List<MasterModel> selectedMasters) {
        MasterHotListFragment instance = new MasterHotListFragment();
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
        // Subscribes receiveSelectedMaster to String uid events until onDestroy unregisters the
        // fragment.
        EventBusHelper.register(this);
        listView = (ListView) view.findViewById(R.id.lv_list_master);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.ptrf_layout);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_master_empty);
        adapter = new MasterListAdapter(activity);
        listView.setAdapter(adapter);
        // Every load requests page 0; results come back through setList or refreshFail.
        pageIndex = 0;
        presenter.setList(pageIndex, filterType, filterValue);
    }

    public void dataRefresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Delivered on the main thread since it updates the adapter. Unselects each entry with the
     * posted uid and rebinds; it does nothing before masterList exists.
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
                // Toggles the tapped entry, then posts that model, refreshes the host activity and
                // redraws this list. Position indexes masterList, which must be the adapter's
                // list, and the host must be a MasterListActivity for the cast to succeed.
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

        // A swipe repeats the page-0 request with the unchanged filter; setList replaces the list.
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
        // Makes masterList non-null from the first call onward, so bus events can be handled even
        // after an empty first result.
        if (masterList == null) {
            masterList = new ArrayList<>();
        }
        // Null or empty hides the list and shows the empty view, leaving masterList unchanged;
        // VdsAgent is told of each visibility change.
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

            // The returned list itself becomes masterList, so later taps and bus events change
            // these same model objects.
            masterList = list;
            refreshLayout.setRefershingSuccess(list.size());
            if (selectedMasters == null || selectedMasters.size() == 0) {
                adapter.setDatas(list);
            } else {
                // Sets the flag on each entry whose uid equals any preselected uid. With entries
                // x, y and preselected y, only y is flagged. Existing flags are never cleared
                // here.
                for (int i = 0; i < masterList.size(); i++) {
                    for (int j = 0; j < selectedMasters.size(); j++) {
                        if (TextUtils.equals(selectedMasters.get(j).getUid(), masterList.get(i).getUid())) {
                            masterList.get(i).setSelected(true);
                        }
                    }
                }
                // Binds once after every entry has been checked.
                adapter.setDatas(masterList);
            }
        }
    }

    @Override
    public void refreshFail() {
        // Only the refresh layout learns of the failure; the current content is kept.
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
        // Forwards the click to VdsAgent and does nothing else.
        VdsAgent.onClick(this, v);
    }

}
