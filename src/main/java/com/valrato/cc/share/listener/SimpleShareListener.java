package com.valrato.cc.share.listener;

import com.valrato.cc.share.callback.ShareCallback;

/** A share listener with empty steps under the name some screens use; same as {@link ShareCallback}. */
public class SimpleShareListener extends ShareCallback {
}
