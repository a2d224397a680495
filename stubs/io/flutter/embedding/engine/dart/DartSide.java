// Stand-in for Flutter's Android embedding (io.flutter): the Dart side of the messenger, played
// by the example host and the tests. It calls methods, sends basic messages and listens to event
// channels the way Dart code would, and records everything native code sends to Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.Envelope;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

public final class DartSide {
    /** One thing native code sent to Dart: a method call, a basic message or an event. */
    public static final class Received {
        public final String channel;
        /** "method", "message", "event", "error" or "endOfStream". */
        public final String kind;
        /** The method's name, for a method call. */
        public final String method;
        public final Object value;

        Received(String channel, String kind, String method, Object value) {
            this.channel = channel;
            this.kind = kind;
            this.method = method;
            this.value = value;
        }

        @Override
        public String toString() {
            return channel + " " + kind + (method == null ? "" : " " + method) + ": " + value;
        }
    }

    public interface Listener {
        void onReceived(Received received);
    }

    public final List<Received> received = new ArrayList<>();
    private final DartExecutor executor;
    private Listener listener;

    DartSide(DartExecutor executor) {
        this.executor = executor;
    }

    /** Also tells listener about everything received from now on. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Calls method on channel; the answer fills the returned envelope when native code gives it. */
    public Envelope invokeMethod(String channel, String method, Object arguments) {
        final Envelope answer = new Envelope();
        boolean handled = executor.dispatch(channel, new MethodCall(method, arguments), new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object reply) {
                Envelope envelope = reply == null ? new Envelope("notImplemented", null, null, null, null) : (Envelope) reply;
                answer.kind = envelope.kind;
                answer.value = envelope.value;
                answer.code = envelope.code;
                answer.message = envelope.message;
                answer.details = envelope.details;
            }
        });
        if (!handled) {
            // No plugin listens on that channel: Dart gets a MissingPluginException.
            answer.kind = "notImplemented";
        }
        return answer;
    }

    /** Sends message on a basic message channel; the reply fills the returned envelope's value. */
    public Envelope send(String channel, Object message) {
        final Envelope answer = new Envelope();
        executor.dispatch(channel, message, new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(Object reply) {
                answer.kind = "success";
                answer.value = reply;
            }
        });
        return answer;
    }

    /** Starts listening to an event channel, as a Dart stream subscription does. */
    public Envelope listen(String channel, Object arguments) {
        return invokeMethod(channel, "listen", arguments);
    }

    void receive(String channel, Object message) {
        Received r;
        if (message instanceof MethodCall) {
            MethodCall call = (MethodCall) message;
            r = new Received(channel, "method", call.method, call.arguments);
        } else if (message instanceof Envelope) {
            Envelope e = (Envelope) message;
            r = new Received(channel, e.kind, null, "error".equals(e.kind) ? e.code + ": " + e.message : e.value);
        } else {
            r = new Received(channel, "message", null, message);
        }
        received.add(r);
        if (listener != null) {
            listener.onReceived(r);
        }
    }
}
