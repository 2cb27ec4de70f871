package com.valrato.cc.api;

import org.json.JSONObject;

/**
 * Result of one ApiClient request, delivered on the main thread. The reply is one JSON object
 * whose "error" field decides the branch: 1 → fail(message), 2 → check(check) (the user has to
 * log in or bind a phone first; "check" says which), anything else (0, or a code the screen
 * handles itself) → success(whole reply). A request that got no JSON reply ends in fail.
 */
public abstract class ApiCallback {

    /**
     * Also receives replies whose "error" is neither 1 nor 2. Screens that give such codes a
     * meaning read "error" from the reply themselves.
     */
    public abstract void success(JSONObject response);

    public abstract void fail(String message);

    /**
     * Gets "" when the reply has no "check" field.
     */
    public abstract void check(String message);
}
