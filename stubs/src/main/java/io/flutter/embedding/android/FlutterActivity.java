// Stand-in for Flutter's FlutterActivity: no engine and no Dart. onCreate makes the engine and
// registers the app's plug-ins, as Flutter does; onDestroy detaches them.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
