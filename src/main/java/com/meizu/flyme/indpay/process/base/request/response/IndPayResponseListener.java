package com.meizu.flyme.indpay.process.base.request.response;

import android.content.Context;

import com.meizu.flyme.indpay.process.base.request.entry.IPayResponseError;
import com.meizu.flyme.indpay.storage.ServerDeviceInfo;
import com.meizu.flyme.indpay.storage.StorageManager;

/**
 * Receives one pay server answer on the main thread. initSecure fetches the key the request is
 * signed with; a request whose listener has no key is not sent (see IndPayHttpRequestFactory).
 */
public abstract class IndPayResponseListener<T> {
    private String secureKey;

    public void initSecure(Context context) {
        // Read once here; a key registered later is not seen until initSecure runs again.
        secureKey = getClientKey(context.getApplicationContext());
    }

    /**
     * By default the client key registered for this device; null before registration.
     */
    protected String getClientKey(Context context) {
        ServerDeviceInfo info = StorageManager.getServerDeviceInfo(context);
        return info == null ? null : info.getClientKey();
    }

    public String getSecureKey() {
        // Null until initSecure runs, so such a request is reported as 20001 without being sent.
        return secureKey;
    }

    public abstract void onResponse(T response);

    public abstract void onError(IPayResponseError error);
}
