/*
 * Shows one picture of a post being written and reports taps on its delete button by position. The
 * "add" entry shows the add image instead and has no delete button.
 */
package com.valrato.cc.commuity.adapter_item;

import android.view.View;
import android.widget.ImageView;

import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc5.R;

/** A picture of a post being written, with a delete button; the "add" entry shows the add sign. */
public class PicItemHolder extends BaseViewHolderItme<String> implements View.OnClickListener {

    public interface PicDeleteListener {
        void onDeleteClick(int pos);
    }

    /**
     * Path value marking the add entry rather than a real picture.
     */
    private static final String ADD_PLACEHOLDER = "add";

    private ImageView picView;
    private ImageView deleteView;
    private PicDeleteListener listener;
    /**
     * The position from the last bind, reported on delete.
     */
    private int position;

    @Override
    public int getContentViewId() {
        return R.layout.item_publish_pic;
    }

    @Override
    public void initItemView() {
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        picView = root.findViewById(R.id.iv_publish_pic);
        deleteView = root.findViewById(R.id.iv_publish_pic_delete);
        deleteView.setOnClickListener(this);
    }

    public void setOnDeleteClickListener(PicDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleData(String path, int position, int type) {
        this.position = position;
        // The add entry is matched by value; every other string is loaded as an image path.
        if (ADD_PLACEHOLDER.equals(path)) {
            picView.setImageResource(R.drawable.app_pic);
            deleteView.setVisibility(View.GONE);
        } else {
            ImageLoader.showImage(picView, path);
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete view has this listener, so any tap here is a delete; with no listener
        // set it is ignored.
        if (listener != null) {
            listener.onDeleteClick(position);
        }
    }
}
