/*
 * Registers a method channel named "sqlite3_flutter_libs" when the plugin attaches to a Flutter
 * engine, and sends its calls to a SqliteCallHandler. On detach it unhooks the handler and drops
 * the channel.
 */
package app.jalretec;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class JalreTec implements FlutterPlugin {

    public MethodChannel channel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {

        channel = new MethodChannel(binding.getBinaryMessenger(), "sqlite3_flutter_libs");

        channel.setMethodCallHandler(new SqliteCallHandler(0));

    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {

        if (channel != null) {

            channel.setMethodCallHandler(null);
            channel = null;

        }

    }
}
