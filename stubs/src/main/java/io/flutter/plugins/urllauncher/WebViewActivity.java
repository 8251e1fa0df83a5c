// Stand-in for url_launcher's in-app web view activity: a plain Activity.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
