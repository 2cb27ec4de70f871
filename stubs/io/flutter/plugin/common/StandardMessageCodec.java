// Stand-in for Flutter's embedding StandardMessageCodec (io.flutter.plugin.common; Flutter's embedding is not served by any registry): the standard encoding, which the messages here need not apply (see MessageCodec).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
