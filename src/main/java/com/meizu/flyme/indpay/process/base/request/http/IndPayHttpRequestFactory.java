/*
 * Each create() returns a fresh Builder that collects the URL, headers, form params, result type
 * and listener. build() wraps the builder in an HttpPayRequest and queues it on the shared
 * executor. run() checks cancellation and the listener's key, sends synchronously, unwraps the
 * JSON envelope and posts either the typed value or a PayResponseError to the main looper.
 * Cancellation is a volatile flag checked before sending and again on the main thread just before
 * the listener is called, so a canceled request may still reach the network but never calls back.
 */
package com.meizu.flyme.indpay.process.base.request.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.request.entry.IPayRequest;
import com.meizu.flyme.indpay.process.base.request.entry.IPayRequestBuilder;
import com.meizu.flyme.indpay.process.base.request.entry.IPayResponseError;
import com.meizu.flyme.indpay.process.base.request.entry.IRequestBuilderFactory;
import com.meizu.flyme.indpay.process.base.request.response.IndPayResponseListener;
import com.meizu.pay.base.http.Request;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the pay server requests over HTTP with com.meizu.pay.base.http.Request, one at a time on a
 * worker thread, and answers on the main thread. The pay server answers
 * {"code":200,"value":{...}} on success, else {"code":N,"message":"..."}; N goes to the listener as
 * the business code, and -1 stands for "not reachable".
 * The server is a setting: setServer("http://127.0.0.1:PORT") sends every request that names
 * https://pay.example there instead.
 */
public class IndPayHttpRequestFactory implements IRequestBuilderFactory {
    /**
     * Prefix that resolve matches, and also the starting server, so until setServer runs every URL
     * is returned unchanged.
     */
    private static final String DEFAULT_SERVER = "https://pay.example";
    /**
     * Business code of "device not registered": the SDK then registers the device and retries.
     */
    private static final int CODE_NO_DEVICE_KEY = 20001;

    /**
     * volatile because setServer may run on a different thread from the executor thread that reads
     * the value in resolve.
     */
    private static volatile String server = DEFAULT_SERVER;
    /**
     * With a single worker, requests go out in build order and a slow request holds back every
     * later one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Gson gson = new Gson();

    public static void setServer(String base) {
        server = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    static String resolve(String url) {
        return url.startsWith(DEFAULT_SERVER) ? server + url.substring(DEFAULT_SERVER.length()) : url;
    }

    @Override
    public IPayRequestBuilder create() {
        return new Builder();
    }

    private static class Builder implements IPayRequestBuilder {
        private String url;
        private TypeToken<?> typeToken;
        private IndPayResponseListener<?> listener;
        /**
         * LinkedHashMap keeps insertion order, so headers and params go out in the order they were
         * set; setting a name again replaces its value but keeps its first position.
         */
        private Map<String, String> headers = new LinkedHashMap<String, String>();
        private Map<String, String> params = new LinkedHashMap<String, String>();

        @Override
        public IPayRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public IPayRequestBuilder setTypeToken(TypeToken<?> typeToken) {
            this.typeToken = typeToken;
            return this;
        }

        @Override
        public IPayRequestBuilder setListener(IndPayResponseListener<?> listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public IPayRequestBuilder setHeader(String name, String value) {
            // As with params, a null value becomes the text "null".
            headers.put(name, String.valueOf(value));
            return this;
        }

        /**
         * A null value is sent as the text "null", just as ParamBuilder signs it.
         */
        @Override
        public IPayRequestBuilder addParam(String name, String value) {
            params.put(name, String.valueOf(value));
            return this;
        }

        @Override
        public IPayRequest build() {
            // The request keeps the builder itself, so run() reads whatever the builder holds when
            // the request reaches the front of the queue.
            HttpPayRequest request = new HttpPayRequest(this);
            executor.execute(request);
            return request;
        }
    }

    private static class HttpPayRequest implements IPayRequest, Runnable {
        private final Builder builder;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * volatile because cancel() is called from the main thread while run() reads the flag on
         * the worker.
         */
        private volatile boolean canceled;

        HttpPayRequest(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void run() {
            // Canceled while still queued: nothing is sent and nothing is delivered.
            if (canceled) {
                return;
            }
            // The listener must have had initSecure called with a registered key; without one the
            // server is not contacted and the listener gets CODE_NO_DEVICE_KEY, as if the server
            // had reported the device unregistered.
            if (TextUtils.isEmpty(builder.listener.getSecureKey())) {
                deliverError(CODE_NO_DEVICE_KEY, null);
                return;
            }
            Request request = Request.create(resolve(builder.url)).headers(builder.headers);
            // Params are attached only when there are some, which is what makes the request a
            // POST; with none it stays a GET.
            if (!builder.params.isEmpty()) {
                request.params(builder.params);
            }
            String body = request.sync();
            // A failed transport, a non-200 HTTP status or an empty body all become code -1 with
            // no message, which getShowMessage turns into the generic server error text.
            if (request.responseCode() != 200 || TextUtils.isEmpty(body)) {
                deliverError(-1, null);
                return;
            }
            try {
                JsonObject root = gson.fromJson(body, JsonObject.class);
                // A missing "code" counts as -1. For example, {"code":20001,"message":"x"} reaches
                // onError with business code 20001 and text "x".
                int code = root.has("code") ? root.get("code").getAsInt() : -1;
                if (code == 200) {
                    JsonElement value = root.get("value");
                    // Only the "value" member is parsed, into the builder's TypeToken type; if it
                    // is absent, Gson gives null and onResponse receives null.
                    deliverResponse(gson.fromJson(value, builder.typeToken.getType()));
                } else {
                    deliverError(code, root.has("message") ? root.get("message").getAsString() : null);
                }
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                // Malformed JSON or a member of the wrong kind, such as a non-numeric code, is
                // reported as -1.
                deliverError(-1, null);
            }
        }

        @SuppressWarnings("unchecked")
        private void deliverResponse(final Object value) {
            // The cancel flag is read again on the main thread, so a cancel made there before this
            // post runs suppresses the callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        ((IndPayResponseListener<Object>) builder.listener).onResponse(value);
                    }
                }
            });
        }

        private void deliverError(final int code, final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        builder.listener.onError(new PayResponseError(code, message));
                    }
                }
            });
        }
    }

    private static class PayResponseError implements IPayResponseError {
        private final int code;
        private final String message;

        PayResponseError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getBusinessCode() {
            return code;
        }

        @Override
        public String getShowMessage(Context context) {
            // A null or empty message falls back to the generic error string, so -1 errors and the
            // local no-key error always show that text.
            return TextUtils.isEmpty(message) ? context.getString(R.string.ind_pay_unknown_server_error) : message;
        }
    }
}
