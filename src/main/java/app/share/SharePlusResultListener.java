package app.share;

import W0.k;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

import p1.p_2;

public final class SharePlusResultListener implements p_2 {
    public k callback;
    public AtomicBoolean handled;

    @Override
    public final boolean a(int requestCode, int resultCode, Intent intent) {
        // Returning false leaves other request codes to other listeners.
        if (requestCode != 22643) {
            return false;
        }
        // The reported value is fixed; resultCode and the intent are not read.
        String result = SharePlusPendingIntent.a;
        AtomicBoolean atomicBoolean = this.handled;
        // Report the result only once per share request
        if (atomicBoolean.compareAndSet(false, true)) {
            k shareCallback = this.callback;
            if (shareCallback != null) {
                shareCallback.d(result);
                // Dropping the callback after one delivery lets it be released.
                this.callback = null;
            }
        }
        return true;
    }
}
