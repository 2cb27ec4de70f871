/*
 * Holds the device id, client key and client signing key issued by the server. It can report
 * whether all three are present and check a candidate client key, and its debug print shows only
 * the id.
 */
package com.meizu.flyme.indpay.storage;

import android.text.TextUtils;
import android.util.Log;

public class ServerDeviceInfo {
    private static final String logTag = "ServerDeviceInfo";
    private String did;
    private String clientKey;
    private String clientSignKey;

    public ServerDeviceInfo(final String did, final String clientKey, final String clientSignKey) {
        this.did = did;
        this.clientKey = clientKey;
        this.clientSignKey = clientSignKey;
    }

    public boolean matchClientKey(String checkKey) {
        // A null or empty candidate never matches, even if the stored client key is also empty.
        if (!TextUtils.isEmpty(checkKey)) {
            return checkKey.equals(this.clientKey);
        } else {
            return false;
        }
    }
    /**
     * True only when the id and both keys are all non-empty. StorageManager returns the info only
     * in that case.
     */
    public boolean isDataIntegrity() {
        return !TextUtils.isEmpty(did) && !TextUtils.isEmpty(clientKey) && !TextUtils.isEmpty(clientSignKey);
    }

    public String getDid() {
        return did;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getClientSignKey() {
        return clientSignKey;
    }


    public void print() {
        // keys are not written to the log
        Log.d(logTag, "device:" + did + ",***,***");
    }

}
