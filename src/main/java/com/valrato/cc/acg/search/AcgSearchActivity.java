/*
 * Lets the user search for a place and returns the chosen POI to the caller through setResult with
 * RESULT_CODE and the extra map_poi_result. Text edits go to MapSearchViewModel.onKeywordChanged,
 * which answers with search history or suggestion tips through suggestionsLiveData. Submitting or
 * tapping tv_search runs a POI search whose result arrives on poiResultLiveData. Tapping a list
 * item either returns it directly or searches by its name, and adds it to history;
 * historyVisibleLiveData decides whether the clear-history footer is shown.
 */
package com.valrato.cc.acg.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.services.poisearch.PoiResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.acg.model.SearchItem;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.LoadingDialog;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MySearchView;
import com.valrato.cc5.R;

import java.util.List;

/**
 * 地图搜索界面
 */

public class AcgSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Result code used whenever a POI is returned to the caller.
     */
    public static final int RESULT_CODE = 8888;
    /**
     * Delay in milliseconds passed to LoadingDialog.showDelayed whenever a search starts.
     */
    public static final int DELAY_MS = 500;

    private MapSearchViewModel viewModel;
    @BindView(R.id.view_search)
    MySearchView viewSearch;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private SearchAdapter adapter;
    private View emptyView;
    private View footerView;

    /**
     * Passed to the ViewModel as its region code for POI searches unless the launching Intent
     * carries a non-empty map_search_type_code.
     */
    private String typeCode = "190000";

    public static void open(Activity activity, int request, String typeCode) {
        Intent i = new Intent(activity, AcgSearchActivity.class);
        i.putExtra("map_search_type_code", typeCode);
        activity.startActivityForResult(i, request);
    }

    public static void open(Activity activity, int request) {
        activity.startActivityForResult(new Intent(activity, AcgSearchActivity.class), request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Must come before the observe calls, which read viewModel; the observers then receive the
        // history the ViewModel posted on creation.
        initViewModel();
        observeSuggestions();
        observePoiResult();
        observeHistoryVisibility();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        viewSearch.setIconified(false);
        viewSearch.onActionViewExpanded();

        viewSearch.setIconifiedByDefault(false);
        viewSearch.setSubmitButtonEnabled(false);
        viewSearch.setOnQueryTextListener(this);

        viewSearch.getSearchIconView().setImageResource(R.drawable.acg_icon_search);
        viewSearch.getUnderlineView().setBackgroundColor(ResourceHelper.getColor(R.color.cece_f5f5f5));
        viewSearch.getSearchEditText().setHintTextColor(ResourceHelper.getColor(R.color.cece_999999));
        viewSearch.getSearchEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflated with no parent; updateFooter attaches it to the adapter later.
        footerView = LayoutInflater.from(this).inflate(R.layout.acg_footer_clear_history, null);
        footerView.findViewById(R.id.tv_clear_history).setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            viewModel.clearHistory();
        });

        emptyView = LayoutInflater.from(this).inflate(R.layout.acg_search_empty_view, null);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acg_search;
    }

    private void initViewModel() {
        Intent intent = getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("map_search_type_code"))) {
                typeCode = intent.getStringExtra("map_search_type_code");
            }
        }

        // The factory is used only when this activity has no MapSearchViewModel yet, so an
        // existing one keeps its first region code and its history.
        viewModel = ViewModelProviders.of(this, new MapSearchViewModel.SearchFactory(typeCode)).get(MapSearchViewModel.class);
        // The adapter is backed by the ViewModel's suggestions list, so setSuggestions there
        // changes what this RecyclerView shows.
        adapter = viewModel.getAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
    }

    private void observeSuggestions() {
        viewModel.suggestionsLiveData.observe(this, this::showSuggestions);
    }

    private void showSuggestions(List<SearchItem> searchItems) {
        viewModel.setSuggestions(searchItems);
        // An empty list, whether history or tips, switches the adapter to emptyView.
        if (searchItems == null || searchItems.size() == 0) {
            adapter.setEmptyView(emptyView);
        }
    }

    private void observePoiResult() {
        viewModel.poiResultLiveData.observe(this, this::onPoiResult);
    }

    private void onPoiResult(PoiResult result) {
        LoadingDialog.getInstance().dismiss();
        // A result with at least one POI is converted and returned, closing the screen; a null or
        // empty result leaves the screen open with a toast.
        if (result != null && result.getPois() != null && result.getPois().size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("map_poi_result", PoiRepository.poisToResult(result.getPois()));
            setResult(RESULT_CODE, intent);
            finish();
        } else {
            ToastUtil.showCenter(currentActivity, ResourceHelper.getString(R.string.no_search_result));
        }
    }

    private void observeHistoryVisibility() {
        viewModel.historyVisibleLiveData.observe(this, this::updateFooter);
    }

    private void updateFooter(Boolean b) {
        // A null value counts as false and removes every footer.
        if (b != null && b) {
            adapter.addFooterView(footerView);
        } else {
            adapter.removeAllFooterView();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        viewModel.search(query);
        LoadingDialog.getInstance().showDelayed(currentActivity, DELAY_MS);
        // Returning false leaves SearchView to run its own default submit handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        viewModel.onKeywordChanged(newText);
        return false;
    }

    @OnClick({R.id.iv_back, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                LoadingDialog.getInstance().showDelayed(currentActivity, DELAY_MS);
                viewModel.search(viewSearch.getQuery().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        SearchItem searchItem = (SearchItem) quickAdapter.getItem(position);
        // Ignores null items and items without a tip, which carry nothing to return or search for.
        if (searchItem == null || searchItem.getTip() == null) {
            return;
        }
        searchItem.setHistory(true);
        // A tip that lacks a POI id or a point cannot be returned as a place, so its name is
        // searched instead and the result comes back through onPoiResult.
        if (TextUtils.isEmpty(searchItem.getTip().getPoiID()) || searchItem.getTip().getPoint() == null) {
            viewModel.search(searchItem.getTip().getName());
        } else {
            Intent intent = new Intent();
            intent.putExtra("map_poi_result", PoiRepository.itemToResult(searchItem));
            setResult(RESULT_CODE, intent);
            finish();
        }
        // Runs in both branches; finish() only schedules closing, so the item is still recorded.
        viewModel.addHistory(searchItem);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
        if (view.getId() == R.id.iv_clear) {
            // The same position is removed from the adapter data and from history; the two stay
            // aligned only while the list shows history, whose entries setSuggestions copied in
            // order.
            quickAdapter.remove(position);
            viewModel.removeHistory(position);
            // Footers are counted in getItemCount, so equal counts mean no data rows are left: one
            // footer and no entries gives 1 == 1, and the empty view is shown.
            if (quickAdapter.getFooterLayoutCount() == quickAdapter.getItemCount()) {
                quickAdapter.setEmptyView(emptyView);
            }
        }
    }
}
