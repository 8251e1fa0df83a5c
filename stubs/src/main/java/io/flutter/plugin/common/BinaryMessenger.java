// Stand-in for Flutter's BinaryMessenger. No Dart runs here: what is sent to Dart is kept in sent
// (channel, message text), and the handler set for each channel in handlers, so that a test or the
// start runner can play the Dart side.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public final List<Map.Entry<String, String>> sent = new ArrayList<>();
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void send(String channel, ByteBuffer message) {
        sent.add(new AbstractMap.SimpleEntry<>(channel, StandardCharsets.UTF_8.decode(message).toString()));
    }
}
