// Stand-in for Flutter's FlutterActivity: no engine and no Dart. onCreate makes the delegate and its
// engine and registers the app's plug-ins, as Flutter does; onDestroy detaches them.
package f1;

import android.app.Activity;
import android.os.Bundle;

import g1.c_2;

import io.flutter.plugins.GeneratedPluginRegistrant;

public class d_2 extends Activity {
    public FlutterActivityDelegate g;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g = new FlutterActivityDelegate();
        g.b = new c_2();
        GeneratedPluginRegistrant.registerWith(g.b);
    }

    @Override
    protected void onDestroy() {
        g.b.destroy();
        super.onDestroy();
    }
}
