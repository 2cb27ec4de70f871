/*
 * Binds SearchItem rows for a quick-adapter list. Each row shows the tip name with the first
 * occurrence of the current keyword coloured and the address, which is hidden when empty. A clear
 * icon appears only on history rows, and its clicks reach the adapter's child-click listener.
 */
package com.valrato.cc.acg.search;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valrato.cc.acg.model.SearchItem;
import com.valrato.cc5.R;

import java.util.List;

/**
 * 地点搜索列表：提示的名称(输入的关键字高亮)和地址；历史项显示删除按钮。
 */
public class SearchAdapter extends BaseQuickAdapter<SearchItem, BaseViewHolder> {

    private static final int LIGHT_COLOR = 0xFFE8475F;

    /**
     * The keyword to colour in names. Set it before notifying the adapter, because convert reads
     * it each time a row is bound.
     */
    private String lightText;

    public SearchAdapter(int layoutResId, List<SearchItem> data) {
        super(layoutResId, data);
    }

    public void setLightText(String lightText) {
        this.lightText = lightText;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchItem item) {
        String name = item.getTip() == null || item.getTip().getName() == null ? "" : item.getTip().getName();
        SpannableString text = new SpannableString(name);
        // History rows are never highlighted, only the first match is coloured, and matching is
        // case-sensitive. For example, keyword "park" in "park by park" colours characters 0 to 4.
        if (!item.isHistory() && !TextUtils.isEmpty(lightText)) {
            int start = name.indexOf(lightText);
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(LIGHT_COLOR), start, start + lightText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        helper.setText(R.id.tv_search_name, text);
        String address = item.getTip() == null ? null : item.getTip().getAddress();
        helper.setText(R.id.tv_search_address, address == null ? "" : address);
        helper.getView(R.id.tv_search_address).setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        helper.getView(R.id.iv_clear).setVisibility(item.isHistory() ? View.VISIBLE : View.GONE);
        helper.addOnClickListener(R.id.iv_clear);
    }
}
