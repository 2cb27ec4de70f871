/*
 * Shows the empty-room layout and nothing else. It has no data or view setup, and its click
 * handler only reports clicks to the analytics agent.
 */
package com.valrato.cc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc5.R;

public class RoomEmptyFragment extends BaseFragment  {
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle s) {
        return inflater.inflate(R.layout.fragment_empty_room, container, false);
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    protected void initData() {

    }


    /**
     * The only work done on a click is passing it to the analytics agent.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

}
