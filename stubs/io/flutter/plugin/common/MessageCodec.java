// Stand-in for Flutter's embedding MessageCodec (io.flutter.plugin.common; Flutter's embedding is not served by any registry): with no Dart side here values pass as they are, so a codec only names the encoding.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
