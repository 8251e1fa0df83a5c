// Stand-in for Flutter's BasicMessageChannel: only its reply callback.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
