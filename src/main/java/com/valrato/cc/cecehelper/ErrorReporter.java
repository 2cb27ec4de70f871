/*
 * Chained builder setters each store one key in a single JSON object, and build hands that very
 * object to the reporter. sendEvent and send log it and pass it, serialized, to Analytics under
 * the parameter "data". Calls go setters, then build, then sending. A setter called after build
 * still changes the built report, since both hold the same object.
 */
package com.valrato.cc.cecehelper;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report about the live room (a room message sent or failed, a mic hang-up) that goes to the
 * backend's usage statistics. sendEvent records it as an event ("live_event"), send as an error
 * ("live_error").
 */
public class ErrorReporter {

    private final JSONObject data;

    private ErrorReporter(JSONObject data) {
        this.data = data;
    }

    public void sendEvent() {
        post("live_event");
    }

    public void send() {
        post("live_error");
    }

    private void post(String event) {
        LogUtil.d("ErrorReporter", event + " " + data);
        // The whole JSON travels as one string value rather than as separate parameters.
        Analytics.sendEvent(BaseApplication.appContext, event, "data", data.toString());
    }

    public static class ErrorReportBuilder {
        private final JSONObject data = new JSONObject();

        private ErrorReportBuilder put(String key, Object value) {
            // Setting a key twice keeps the last value. A JSONException is only logged, so that
            // key is skipped and the chain still returns the builder.
            try {
                data.put(key, value);
            } catch (JSONException e) {
                LogUtil.e("ErrorReporter", e);
            }
            return this;
        }

        public ErrorReportBuilder setType(String type) {
            return put("type", type);
        }

        public ErrorReportBuilder setEvent(int event) {
            return put("event", event);
        }

        public ErrorReportBuilder setMethod(String method) {
            return put("method", method);
        }

        public ErrorReportBuilder setUserStaff(String userId) {
            return put("userStaff", userId);
        }

        public ErrorReportBuilder setLiveStaff(String liveId) {
            return put("liveStaff", liveId);
        }

        public ErrorReportBuilder setSendSuccess(boolean success) {
            return put("sendSuccess", success);
        }

        public ErrorReportBuilder setRongMessageType(String type) {
            return put("rongMessageType", type);
        }

        public ErrorReportBuilder setErrorCode(int code) {
            return put("errorCode", code);
        }

        public ErrorReportBuilder setErrorMessage(String message) {
            return put("errorMessage", message);
        }

        /**
         * No setter is required; an empty builder yields a report of {}.
         */
        public ErrorReporter build() {
            return new ErrorReporter(data);
        }
    }
}
