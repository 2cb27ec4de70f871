// Stand-in for Flutter's embedding MethodCall (io.flutter.plugin.common; Flutter's embedding is not served by any registry): a method's name and its arguments from the Flutter side.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument when the arguments are a map, else null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Arguments that are not a map give null here; Flutter returns null only for null
        // arguments and otherwise also reads a JSONObject, else throws ClassCastException.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
