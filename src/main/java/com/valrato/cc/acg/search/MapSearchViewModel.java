/*
 * Keeps the state behind the map search screen across configuration changes: the list the adapter
 * displays, the search history, and LiveData for suggestions, POI results and footer visibility.
 * History is loaded from PoiRepository on creation and published at once. An empty keyword shows
 * history and any other keyword requests tips; searches go to PoiRepository and land on
 * poiResultLiveData. getAdapter must be called before any method that touches adapter, and history
 * is written back as JSON when the ViewModel is cleared.
 */
package com.valrato.cc.acg.search;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amap.api.services.poisearch.PoiResult;
import com.valrato.cc.acg.model.SearchItem;
import com.valrato.cc.utils.JsonUtils;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 地图搜索ViewModel
 */

public class MapSearchViewModel extends ViewModel {

    /**
     * History holds at most this many entries, newest first.
     */
    private static final int MAX_HISTORY_SIZE = 30;

    MutableLiveData<List<SearchItem>> suggestionsLiveData = new MutableLiveData<>();
    MutableLiveData<PoiResult> poiResultLiveData = new MutableLiveData<>();
    MutableLiveData<Boolean> historyVisibleLiveData = new MutableLiveData<>();

    private List<SearchItem> suggestions = new ArrayList<>();

    /**
     * This empty city is passed to every tips and POI search.
     */
    private String city = "";
    private String regionCode;
    /**
     * Latest text from onKeywordChanged, also used to highlight matches in the adapter.
     */
    private String keyword;
    private SearchAdapter adapter;

    private LinkedList<SearchItem> searchHistory;

    private MapSearchViewModel(String regionCode) {
        this.regionCode = regionCode;
        searchHistory = PoiRepository.loadHistory();
        if (searchHistory == null) {
            searchHistory = new LinkedList<>();
        }

        // The LiveData holds this value and delivers it when the activity starts observing.
        postSuggestions(searchHistory, true);
    }

    void onKeywordChanged(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            postSuggestions(searchHistory, true);
        } else {
            PoiRepository.searchTips(keyword, city, this::onSuggestionsLoaded);
        }
    }

    private void onSuggestionsLoaded(List<SearchItem> searchItems) {
        //关键字已清空时不再显示联想结果
        if (!TextUtils.isEmpty(keyword)) {
            adapter.setLightText(keyword);
            postSuggestions(searchItems, false);
        }
    }

    void search(String query) {
        PoiRepository.searchPoi(query, regionCode, city, this::onPoiResult);
    }

    private void onPoiResult(PoiResult result) {
        poiResultLiveData.setValue(result);
    }

    void setSuggestions(List<SearchItem> searchItems) {
        // Refilled in place because the adapter was built over this same list instance.
        suggestions.clear();
        suggestions.addAll(searchItems);
        adapter.notifyDataSetChanged();
    }

    private void postSuggestions(List<SearchItem> searchItems, boolean showHistory) {
        suggestionsLiveData.setValue(searchItems);
        // True only for a non-empty history, which shows the clear-history footer; tips never show
        // it.
        historyVisibleLiveData.setValue(showHistory && searchItems != null && searchItems.size() > 0);
    }

    public SearchAdapter getAdapter() {
        adapter = new SearchAdapter(R.layout.acg_search_item, suggestions);
        return adapter;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        PoiRepository.saveHistory(JsonUtils.toJson(searchHistory));
    }

    void addHistory(SearchItem searchItem) {
        if (searchItem == null || searchItem.getTip() == null || TextUtils.isEmpty(searchItem.getTip().getName())) {
            return;
        }
        // Eviction comes before the duplicate check. With 30 entries, re-adding a stored entry
        // that is not the oldest drops the oldest (29 left), removes the duplicate (28) and adds
        // the entry at the front (29).
        if (searchHistory.size() >= MAX_HISTORY_SIZE) {
            searchHistory.remove(searchHistory.size() - 1);
        }
        // Matching uses SearchItem.equals, so an equal item moves to the front instead of
        // appearing twice.
        int index = searchHistory.indexOf(searchItem);
        if (index != -1) {
            searchHistory.remove(index);
        }
        searchHistory.addFirst(searchItem);
    }

    void removeHistory(int position) {
        // position must be a valid history index, or LinkedList.remove throws
        // IndexOutOfBoundsException.
        searchHistory.remove(position);
    }

    void clearHistory() {
        // Clears the stored, in-memory and displayed history and removes the footer directly,
        // without posting to the LiveData.
        PoiRepository.clearHistory();
        suggestions.clear();
        searchHistory.clear();
        adapter.notifyDataSetChanged();
        adapter.removeAllFooterView();
    }

    static class SearchFactory extends ViewModelProvider.NewInstanceFactory {
        private String regionCode;

        SearchFactory(String regionCode) {
            this.regionCode = regionCode;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new MapSearchViewModel(regionCode);
        }
    }
}
