/*
 * Supplies a Flutter platform view whose on-screen content is the view held by the shared live
 * client, not this layout itself.
 */
package com.almefen.cece_live_plugin.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import android.support.annotation.NonNull;

import com.almefen.cece_live_plugin.live.qldd.QlddLiveClient;

import io.flutter.plugin.platform.PlatformView;

public class LiveView extends FrameLayout implements PlatformView {
    private final String mUid;

    public LiveView(@NonNull Context context, String uid) {
        super(context);
        mUid = uid;
    }

    @Override
    public View getView() {
       // Flutter embeds whatever this returns, so the shown content comes from the client
       // singleton rather than from this FrameLayout or its children.
       return QlddLiveClient.getInstance().getLiveView();
    }

    @Override
    public void dispose() {

    }
}
