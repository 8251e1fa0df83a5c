package io.flutter.plugins;

import app.jalretec.JalreTec;

import g1.c_2;

/**
 * Registers the app's plug-ins with an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(c_2 flutterEngine) {
        flutterEngine.add(new JalreTec());
    }
}
