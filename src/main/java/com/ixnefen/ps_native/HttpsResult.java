/*
 * Holds one HTTPS call's outcome, built by HttpsUtils and passed to native code through
 * PI_HttpsCallback: a return code of 0 or -1, the HTTP status, and the body as either text or raw
 * deflate bytes.
 */
package com.ixnefen.ps_native;

import java.util.Arrays;

public class HttpsResult {

    int returnCode;
    int httpCode;
    /**
     * Set only for responses that are not deflate-encoded.
     */
    String returnString;
    /**
     * Set only for deflate-encoded responses, together with contentLength and a compressType of 1.
     */
    byte[] returnData;

    long contentLength;
    int compressType;

    public static final int RETURN_SUCESS = 0;
    public static final int RETURN_ERROR = -1;
    public static final int DEFAULT_ENCODING_VALUE = 1;

    @Override
    public String toString() {
        // Arrays.toString prints every byte of returnData, or null.
        return "HttpsResult{"
                +"returnCode="
                +returnCode
                +", httpCode="
                +httpCode
                +", returnString='"
                +returnString
                +'\''
                +", returnData="
                +Arrays.toString(returnData)
                +", contentLength="
                +contentLength
                +", compressType="
                +compressType
                +'}';
    }

    public HttpsResult(
            int returnCode,
            int httpCode,
            String returnString,
            byte[] returnData,
            long contentLength,
            int compressType) {
        this.returnCode = returnCode;
        this.httpCode = httpCode;
        this.returnString = returnString;
        this.returnData = returnData;
        this.contentLength = contentLength;
        this.compressType = compressType;
    }

    public HttpsResult() {}
}
