package com.meizu.flyme.indpay.process.base.request.data;

/**
 * The pay server's answer to a device registration: the device id and the key that signs this
 * device's requests.
 */
public class SecureInfo {
    public String device_id;
    /**
     * Both stay null if the answer lacks them.
     */
    public String device_key;
}
