/*
 * Adds one new JalreTec plug-in instance to the given engine's plug-in registry each time it is
 * called.
 */
package io.flutter.plugins;

import app.jalretec.JalreTec;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new JalreTec());
    }
}
