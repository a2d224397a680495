// Stand-in for Flutter's Android embedding (io.flutter). Messages pass in-process as the Java
// objects Flutter's StandardMessageCodec gives, so nothing is encoded to bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to the other side of the channel; no answer is awaited. */
    void send(String channel, Object message);

    /** Sets (or, with null, clears) the handler for messages arriving on channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
