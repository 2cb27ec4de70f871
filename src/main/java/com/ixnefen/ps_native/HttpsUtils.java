/*
 * Runs HTTPS calls for native code off the caller's thread. httpsRequest checks the request and
 * queues a task; that task submits okHttpRequest as a second task and waits up to the timeout. The
 * result, or an error result, then goes to PI_HttpsCallback with the caller's opaque value.
 * okHttpRequest addresses the server by IP, sends the domain as Host and checks the certificate
 * against it. Timeouts reach it through one interceptor owned by this instance.
 */
package com.ixnefen.ps_native;

import android.text.TextUtils;

import com.ixnefen.transcoder.PSLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpsUtils {
    public static final String TAG = "HttpsUtils";

    public static final String HTTPS_PREFIX = "https://";
    public static final String COLON = ":";
    public static final String USER_AGENT = "user-agent";
    public static final String HOST = "Host";
    public static final String ENCODING_DEFAULT = "deflate";
    public static final String ENCODING_KEY = "Content-Encoding";

    /**
     * A cached pool adds threads on demand, so the outer task blocking on the inner future does
     * not keep the inner task from starting.
     */
    private static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    /**
     * Every client derived from mOkHttpClient keeps this same interceptor object, so its timeout
     * setters affect all of them.
     */
    private DynamicTimeoutInterceptor mDynamicTimeoutInterceptor = new DynamicTimeoutInterceptor();
    private OkHttpClient mOkHttpClient =
            new OkHttpClient
                    .Builder()
                    .addInterceptor(mDynamicTimeoutInterceptor)
                    .build();

    // Requests are sent to the server IP, so the certificate is checked against the domain
    private OkHttpClient clientForDomain(final String domain) {
        // newBuilder keeps the base client's interceptors, so the timeouts still apply; verify
        // ignores the hostname it is given and checks the captured domain with the platform's
        // default verifier.
        return mOkHttpClient
                .newBuilder()
                .hostnameVerifier(
                        new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return HttpsURLConnection.getDefaultHostnameVerifier()
                                        .verify(domain, session);
                            }
                        })
                .build();
    }

    /**
     * Values are milliseconds and start at 0, which OkHttp reads as no timeout.
     */
    public static class DynamicTimeoutInterceptor implements Interceptor {
        private int mConnectTimeout;
        private int mReadTimeout;
        private int mWriteTimeout;

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            return chain.withConnectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(mReadTimeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(mWriteTimeout, TimeUnit.MILLISECONDS)
                    .proceed(request);
        }

        public void setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
        }

        public void setReadTimeout(int timeout) {
            mReadTimeout = timeout;
        }

        public void setWriteTimeout(int timeout) {
            mWriteTimeout = timeout;
        }

        /**
         * Each phase gets the full value: with 5000, connect, write and read may each run up to
         * 5000 ms, while request caps the whole call at 5000 ms.
         */
        public void setAllTypeTimeout(int timeout) {
            mConnectTimeout = timeout;
            mReadTimeout = timeout;
            mWriteTimeout = timeout;
        }
    }

    private HttpsResult okHttpRequest(int timeout, HttpsRequest httpsRequest) {
        mDynamicTimeoutInterceptor.setAllTypeTimeout(timeout);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(HTTPS_PREFIX).append(httpsRequest.server_ip);
        if (httpsRequest.port != 0) {
            urlBuilder.append(COLON).append(httpsRequest.port);
        }
        urlBuilder.append(httpsRequest.uri);

        // OkHttp rejects null header values, so a null UserAgent throws here; through the failed
        // future in request, this ends as an error callback.
        Headers.Builder headersBuilder =
                new Headers.Builder().add(USER_AGENT, httpsRequest.UserAgent).add(HOST, httpsRequest.domain);
        PSLog.e(TAG, "okHttpRequest userheader value=" + httpsRequest.UserHeader);
        Map<String, String> headerMap = parse(httpsRequest.UserHeader);
        PSLog.e(TAG, "okHttpRequest userheader parse result=" + headerMap.toString());

        for (String key : headerMap.keySet()) {
            PSLog.e(TAG, "okHttpRequest add key " + key + " : " + headerMap.get(key));
            headersBuilder.add(key, headerMap.get(key));
        }
        PSLog.e(TAG, "okHttpRequest headers input=" + headersBuilder.build().toString());

        RequestBody requestBody = null;
        // A body goes out only with a parseable content type and at least one byte; otherwise the
        // call is a GET and the body is dropped.
        if (httpsRequest.contentType != null
                && MediaType.parse(httpsRequest.contentType) != null
                && httpsRequest.body != null
                && httpsRequest.body.length > 0) {
            requestBody =
                    RequestBody.create(
                            MediaType.parse(httpsRequest.contentType), httpsRequest.body);
        }

        Request.Builder requestBuiler =
                new Request.Builder()
                        .url(urlBuilder.toString())
                        .headers(headersBuilder.build())
                        .header("Accept-Encoding", ENCODING_DEFAULT);
        if (requestBody != null) {
            requestBuiler.post(requestBody);
        }

        Request request = requestBuiler.build();
        PSLog.e(TAG, "okHttpRequest request: " + request.toString());

        try {
            Response response = clientForDomain(httpsRequest.domain).newCall(request).execute();
            String encodingHeader = response.header(ENCODING_KEY);
            PSLog.e(TAG, "okHttpRequest header value=" + encodingHeader);
            // The match is exact and case-sensitive. contentLength is -1 when the response gives
            // no length, and returnCode is 0 for any HTTP status, which goes in httpCode.
            if (TextUtils.equals(encodingHeader, ENCODING_DEFAULT)) {
                // 表示 response 被压缩返回
                return new HttpsResult(
                        0,
                        response.code(),
                        null,
                        response.body().bytes(),
                        response.body().contentLength(),
                        HttpsResult.DEFAULT_ENCODING_VALUE);
            }
            // Other responses are decoded to text, with contentLength and compressType left at 0.
            return new HttpsResult(
                    0, response.code(), response.body().string(), null, 0, 0);
        } catch (IOException e) {
            // Only IOException, timeouts included, is caught here; other exceptions fail the
            // future and are handled in request.
            PSLog.e(TAG, "okHttpRequest timeout " + e.toString());
            return new HttpsResult(HttpsResult.RETURN_ERROR, 0, null, null, 0, 0);
        }
    }

    private Map<String, String> parse(String userHeader) {
        Map<String, String> result = new HashMap<>();
        if (userHeader == null) {
            return result;
        }
        String[] items = userHeader.split("\r\n");
        for (String item : items) {
            String[] kvGroup = item.split(COLON);
            if (kvGroup.length == 2
                    && kvGroup[0] != null
                    && kvGroup[1] != null) {
                result.put(kvGroup[0], kvGroup[1]);
            }
        }
        return result;
    }

    private void request(int timeout, HttpsRequest httpsRequest, long opaque) {
        Callable<HttpsResult> httpsResultCallable =
                new Callable<HttpsResult>() {
                    @Override
                    public HttpsResult call() throws Exception {
                        return okHttpRequest(timeout, httpsRequest);
                    }
                };
        Future<HttpsResult> httpsResultFuture = sExecutorService.submit(httpsResultCallable);
        try {
            // A timeout, an interruption or an exception from okHttpRequest lands in the catch.
            HttpsResult httpsResult = httpsResultFuture.get(timeout, TimeUnit.MILLISECONDS);
            PSLog.s(TAG, "httpsRequest finish " + httpsResult + ", opaque " + opaque);
            PIiLiveBaseJNI.PI_HttpsCallback(httpsResult, opaque);
        } catch (Exception e) {
            PSLog.e(TAG, "HttpsRequest timeout " + e.toString());
            // cancel(true) interrupts the thread still running okHttpRequest, and any later result
            // it produces is discarded.
            httpsResultFuture.cancel(true);
            PIiLiveBaseJNI.PI_HttpsCallback(
                    new HttpsResult(HttpsResult.RETURN_ERROR, 0, null, null, 0, 0), opaque);
        }
    }

    /**
     * Returns 0 once the task is queued and -1 for an empty domain; the outcome arrives later, on
     * a pool thread, through PI_HttpsCallback with the same opaque value.
     */
    public int httpsRequest(int timeout, HttpsRequest httpsRequest, long opaque) {
        PSLog.s(
                TAG,
                "httpsRequest timeout "
                        + timeout
                        + ", httpsRequest "
                        + httpsRequest
                        + ", opaque "
                        + opaque);
        if (HttpsRequest.isValid(httpsRequest)) {
            sExecutorService.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            request(timeout, httpsRequest, opaque);
                        }
                    });
            return 0;
        } else {
            PSLog.e(TAG, "httpsRequest is not valid");
            return -1;
        }
    }
}
