/*
 * Completes a pending share call on the Flutter method channel when the share activity returns,
 * using the result stored in SharePlusPendingIntent.
 */
package app.share;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SharePlusResultListener implements PluginRegistry.ActivityResultListener {
    public MethodChannel.Result callback;
    public AtomicBoolean handled;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns false for other request codes so that other registered listeners can handle
        // them.
        if (requestCode != 22643) {
            return false;
        }
        String result = SharePlusPendingIntent.result;
        AtomicBoolean atomicBoolean = this.handled;
        // Report the result only once per share request
        if (atomicBoolean.compareAndSet(false, true)) {
            MethodChannel.Result shareCallback = this.callback;
            if (shareCallback != null) {
                shareCallback.success(result);
                // The callback is cleared after use. handled stays true, so later results for this
                // request code are consumed without being reported.
                this.callback = null;
            }
        }
        return true;
    }
}
