// Stand-in for Flutter's EventChannel: its messenger, name and codec, the stream request handler
// that holds the active sink, and the sink, which knows whether it has ended.
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class EventChannel {
    public final BinaryMessenger messenger;
    public final String name;
    /**
     * Always JSON here; Flutter's two-argument EventChannel uses the standard method codec
     * instead.
     */
    public final JSONMethodCodec codec = new JSONMethodCodec();

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public static final class IncomingStreamRequestHandler {
        public final AtomicReference<EventSinkImplementation> activeSink = new AtomicReference<>();
        public final EventChannel channel;

        public IncomingStreamRequestHandler(EventChannel channel) {
            this.channel = channel;
        }

        public static final class EventSinkImplementation {
            public final AtomicBoolean hasEnded = new AtomicBoolean(false);
            public final IncomingStreamRequestHandler handler;

            public EventSinkImplementation(IncomingStreamRequestHandler handler) {
                this.handler = handler;
            }
        }
    }
}
