// Stand-in for Flutter's PluginRegistry.ActivityResultListener.
package p1;

import android.content.Intent;

public interface p_2 {
    boolean a(int requestCode, int resultCode, Intent data);
}
