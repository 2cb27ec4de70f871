// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (not served by any registry): a
// list row that tells which item layout type it uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
