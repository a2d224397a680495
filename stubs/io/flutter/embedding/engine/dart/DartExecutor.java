// Stand-in for Flutter's Android embedding (io.flutter): the engine's messenger. Native handlers
// are kept here; what native code sends goes to the Dart side (DartSide), played by the example
// host and the tests.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final DartSide dartSide = new DartSide(this);

    @Override
    public void send(String channel, Object message) {
        dartSide.receive(channel, message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public DartSide getDartSide() {
        return dartSide;
    }

    /** Hands a message from Dart to the native handler of channel; false when none is set. */
    boolean dispatch(String channel, Object message, final BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, new BinaryReply() {
            private boolean done;

            @Override
            public void reply(Object answer) {
                if (done) {
                    throw new IllegalStateException("Reply already submitted");
                }
                done = true;
                reply.reply(answer);
            }
        });
        return true;
    }
}
