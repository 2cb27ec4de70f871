package com.meizu.pay_base_channel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the activities a channel opens between the app and a pay SDK; they have no title and
 * no content of their own.
 */
public class BaseThirdPartyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
