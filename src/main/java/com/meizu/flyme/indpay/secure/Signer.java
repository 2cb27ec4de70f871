package com.meizu.flyme.indpay.secure;

import android.content.Context;

import com.meizu.flyme.indpay.process.base.util.MD5Util;

/**
 * The "md5" sign of a request: MD5 (hex) of the ParamBuilder text followed by "&key=" and the
 * signing key. The pay server recomputes it with the key it holds for the device.
 */
public class Signer {

    public static String sign(Context context, String params, String key) {
        // For example, params "a=1&b=2" and key "k" give the MD5 of "a=1&b=2&key=k".
        return MD5Util.MD5Encode(params + "&key=" + key, "UTF-8");
    }
}
