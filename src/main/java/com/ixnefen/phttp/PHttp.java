/*
 * Runs HTTP requests through native calls on a cached thread pool. newRequest only records a path
 * and body. enqueue hands execute to the pool, which starts the native task on baseUrl plus path
 * and reads the status. A 200 passes the body to onSuccess; any other status wraps the returned
 * reason in an Exception for onFailure. The response handle is released in a finally block.
 */
package com.ixnefen.phttp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PHttp {
    private final String baseUrl;
    private Executor executor;

    public PHttp(String baseUrl) {
        // Ensures a slash between base and path: base "x" becomes "x/", so path "y" is requested
        // as "x/y".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.executor = Executors.newCachedThreadPool();
        // Native global setup runs on every construction, not once per process.
        PHttpGlobalConfig.init();
    }

    public PHttpRequest newRequest(String path, String body) {
        return new HttpRequest(path, body);
    }

    static native int phttpUrlTask(String url, String body);

    static native int getPHttpRespCode(int respHandle);

    /**
     * @return Response body if the {@link #getPHttpRespCode(int) status code} is 200. Reason otherwise.
     */
    static native String getPHttpRespBodyOrReason(int respHandle);

    /**
     * Frees a response handle; execute calls it once it has read the response.
     */
    static native void phttpUrlTaskRelease(int respHandle);

    private class HttpRequest implements PHttpRequest {
        private final String path;
        private final String body;

        HttpRequest(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public void enqueue(PHttpCallback response) {
            // Callbacks therefore run on a pool thread, not on the caller's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    execute(response);
                }
            });
        }

        private void execute(PHttpCallback response) {
            int handle = phttpUrlTask(baseUrl + path, body);
            try {
                if (200 == getPHttpRespCode(handle)) {
                    response.onSuccess(getPHttpRespBodyOrReason(handle));
                } else {
                    response.onFailure(new Exception(getPHttpRespBodyOrReason(handle)));
                }
            } finally {
                // Being in finally, the release also happens when onSuccess or onFailure throws.
                phttpUrlTaskRelease(handle);
            }
        }
    }
}
