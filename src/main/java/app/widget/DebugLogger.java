/*
 * Appends timestamped lines to a log file in the app_flutter directory, doing nothing unless the
 * app's ApplicationInfo carries the debuggable flag. The one shared instance serializes writers
 * through its synchronized method, and every I/O error is swallowed.
 */
package app.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Escreve linhas de debug em app_flutter/widget_debug.log, apenas em builds depuráveis.
 */
public final class DebugLogger {
    /**
     * Calls made through this instance share one monitor, so lines from different threads never
     * interleave.
     */
    public static final DebugLogger instance = new DebugLogger();

    public synchronized void writeLog(Context context, String message) {
        boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!isDebug) return;

        try {
            File filesDir = context.getFilesDir();
            File appFlutterDir = new File(filesDir.getParentFile(), "app_flutter");
            if (!appFlutterDir.exists()) {
                appFlutterDir.mkdirs();
            }
            File logFile = new File(appFlutterDir, "widget_debug.log");
            // Limita tamanho a ~512KB
            if (logFile.exists() && logFile.length() > 512 * 1024) {
                // The whole file is dropped rather than trimmed: a 600 KB log is deleted and the
                // next line starts a fresh file.
                logFile.delete();
            }
            // Locale.US keeps the timestamp digits ASCII whatever the device locale is.
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String msg = ts + " [android] " + message + "\n";
            FilesKt.appendText(logFile, msg, Charsets.UTF_8);
        } catch (Exception e) {
            // best-effort: nunca propaga exceção em código de debug
        }
    }
}
