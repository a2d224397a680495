// Stand-in for Flutter's Android embedding (io.flutter): Dart's "listen" / "cancel" calls reach the
// StreamHandler; every event the sink gets is sent to Dart as an Envelope.
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        new MethodChannel(messenger, name).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            private boolean listening;

            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if ("listen".equals(call.method)) {
                    if (listening) {
                        // As Flutter does: a repeated listen (a hot restart) is cancelled first.
                        handler.onCancel(null);
                    }
                    listening = true;
                    handler.onListen(call.arguments, new EventSink() {
                        // Unlike Flutter, which drops events sent after a cancel or endOfStream,
                        // this sink keeps sending.
                        @Override
                        public void success(Object event) {
                            messenger.send(name, new Envelope("event", event, null, null, null));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            messenger.send(name, new Envelope("error", null, errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void endOfStream() {
                            // Flutter ends a stream with a null message, not an envelope.
                            messenger.send(name, new Envelope("endOfStream", null, null, null, null));
                        }
                    });
                    result.success(null);
                } else if ("cancel".equals(call.method)) {
                    listening = false;
                    // Flutter answers an error here when nothing is listening; this stub always
                    // succeeds.
                    handler.onCancel(call.arguments);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
