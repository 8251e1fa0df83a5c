// Stand-in for Flutter's plug-in registry of an engine: adding a plug-in attaches it to the
// engine's messenger, and removeAll detaches them all.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;

public final class PluginRegistry {
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    private final BinaryMessenger messenger;

    public PluginRegistry(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        // A repeated add attaches the plug-in again here; Flutter skips a plug-in class it already
        // holds.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        }
        plugins.clear();
    }
}
