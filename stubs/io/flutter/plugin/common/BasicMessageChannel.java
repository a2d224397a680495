// Stand-in for Flutter's Android embedding (io.flutter).
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        // The codec is ignored and messages pass unencoded, where Flutter encodes them with it.
        this.name = name;
    }

    /** Sends a message to Dart; no answer is awaited. */
    public void send(T message) {
        messenger.send(name, message);
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(final MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
                handler.onMessage((T) message, new Reply<T>() {
                    @Override
                    public void reply(T answer) {
                        reply.reply(answer);
                    }
                });
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
