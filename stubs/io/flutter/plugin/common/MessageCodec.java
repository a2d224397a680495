// Stand-in for Flutter's Android embedding (io.flutter): messages stay Java objects in-process,
// so a codec only names the message type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
