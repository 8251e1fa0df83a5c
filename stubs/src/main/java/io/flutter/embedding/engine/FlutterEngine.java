// Stand-in for Flutter's FlutterEngine: a Dart executor holding the messenger, and the plug-ins.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins = new PluginRegistry(dartExecutor.getBinaryMessenger());

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches every plug-in, as when the engine goes. */
    public void destroy() {
        plugins.removeAll();
    }
}
