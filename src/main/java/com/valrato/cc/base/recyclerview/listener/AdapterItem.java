package com.valrato.cc.base.recyclerview.listener;

import android.support.annotation.LayoutRes;
import android.view.View;

import java.util.List;

/**
 * Describe:JavaBean代理接口 所有需要加入到通用列表中的JavaBean都需要实现此接口
 */

public interface AdapterItem<T> {
    /**
     * 获取Item布局文件ID
     *
     * @return 布局文件的ID
     */
    @LayoutRes
    int getContentViewId();

    /**
     * 初始化Item中的View
     */
    void initItemView();

    /**
     * 绑定视图
     */
    void bindViews(View root);

    /**
     * 处理数据
     *
     * @param t        代理对象
     * @param position 位置
     * @param type     类别
     */
    void handleData(T t, int position, int type);

    /**
     * 局部刷新条目
     *
     * @param item     对象
     * @param position 位置
     * @param payloads 局部刷新数据
     */
    void changePartOfItem(T item, int position, List<Object> payloads);
}
