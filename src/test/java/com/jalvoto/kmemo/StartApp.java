/*
 * Runs the app in Robolectric from system properties and prints what happens. "intents" gives the
 * launch intent and any later intents as intent: URIs. "calls" names channel methods to invoke as
 * the Dart side would. "widgetData" names a JSON file that is copied into place before the
 * home-screen widget is made. The output lists the messages Dart received, the call answers, the
 * widget's look and items, and the preferences before and after the activity stops.
 */
package com.jalvoto.kmemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would, with the inputs given as system properties (see README, Start),
 * and prints what the Dart side and the home screen get. Not a test: plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Splitting an empty property yields one empty string, which selects the default launcher
        // intent.
        String[] intents = System.getProperty("intents", "").trim().split("\\s+");
        Intent launch = intents[0].isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : Intent.parseUri(intents[0], Intent.URI_INTENT_SCHEME);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Later intents reach the running activity through newIntent, in the order given.
        for (int i = 1; i < intents.length; i++) {
            controller.newIntent(Intent.parseUri(intents[i], Intent.URI_INTENT_SCHEME));
        }
        BinaryMessenger messenger = controller.get().sharedChannel.messenger;
        for (Map.Entry<String, String> message : messenger.sent) {
            JSONObject call = new JSONObject(message.getValue());
            print("Dart received on " + message.getKey() + ": " + call.getString("method") + " " + JSONObject.wrap(call.get("args")));
        }
        if (messenger.sent.isEmpty()) {
            print("Dart received nothing");
        }

        // A call without a colon goes to the widget channel; otherwise the text before the last
        // colon names the channel.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (!call.isEmpty()) {
                call(messenger, call.contains(":") ? call : "com.example.kmemo/widget:" + call);
            }
        }

        String widgetData = System.getProperty("widgetData", "");
        if (!widgetData.isEmpty()) {
            // widget_data.json goes into app_flutter, beside the files directory, and is in place
            // before the widget is created and drawn.
            File dir = new File(app.getFilesDir().getParentFile(), "app_flutter");
            dir.mkdirs();
            Files.copy(Path.of(widgetData), new File(dir, "widget_data.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
            showWidget();
        }

        // Printed sorted by key, both before and after stop, so any changes that stopping makes
        // are visible.
        print("FlutterSharedPreferences: " + new TreeMap<>(app.getSharedPreferences("FlutterSharedPreferences", 0).getAll()));
        controller.pause().stop();
        print("Activity stopped");
        print("FlutterSharedPreferences: " + new TreeMap<>(app.getSharedPreferences("FlutterSharedPreferences", 0).getAll()));
    }

    void call(BinaryMessenger messenger, String call) {
        // lastIndexOf, so "a:b:m" gives channel "a:b" and method "m".
        String channel = call.substring(0, call.lastIndexOf(':'));
        String method = call.substring(call.lastIndexOf(':') + 1);
        MethodChannel.MethodCallHandler handler = messenger.handlers.get(channel);
        if (handler == null) {
            print("Call " + call + ": no handler on " + channel);
            return;
        }
        handler.onMethodCall(new MethodCall(method, null), new MethodChannel.Result() {
            @Override public void success(Object result) { print("Call " + call + ": success " + JSONObject.wrap(result)); }
            @Override public void notImplemented() { print("Call " + call + ": not implemented"); }
            @Override public void error(String code, String message, Object details) { print("Call " + call + ": error " + message); }
        });
    }

    void showWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider. Robolectric's shadow keeps the RemoteViews the
        // provider set in widgetInfos, which is read here by reflection.
        int id = shadowOf(manager).createWidget(KMemoWidgetProvider.class, R.layout.widget_layout);
        Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        AppWidgetHostView host = new AppWidgetHostView(app);
        // Applying the views into a host view inflates the layout, so the texts, colours and list
        // can be read.
        View root = views.apply(app, host);
        host.addView(root);
        TextView label = root.findViewById(R.id.widget_label);
        // Label text with luminance above 0.5 counts as light text and is reported as the dark
        // look; white text has luminance 1 and prints "dark".
        print("Widget " + id + ": " + (Color.luminance(label.getCurrentTextColor()) > 0.5 ? "dark" : "light")
                + ", background alpha " + root.findViewById(R.id.widget_card).getAlpha());
        ListView list = root.findViewById(R.id.widget_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            View card = item.findViewById(R.id.widget_item_background);
            // Each item's background is an ImageView tinted by a PorterDuff filter. Its ARGB
            // colour prints as hex, so opaque white prints "ffffffff".
            print("Widget item " + i + ": " + texts(item, R.id.widget_item_title, R.id.widget_item_preview)
                    + ", colour #" + Integer.toHexString(((PorterDuffColorFilter) ((android.widget.ImageView) card).getColorFilter()).getColor())
                    + ", card alpha " + card.getAlpha());
        }
        print("Widget footer: " + label.getText());

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(KMemoWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // onDataSetChanged is called before getCount, as a widget host would do, so the factory
        // has loaded its notes before they are counted.
        factory.onDataSetChanged();
        print("List service: " + factory.getCount() + " notes");
        for (int i = 0; i < factory.getCount(); i++) {
            View row = factory.getViewAt(i).apply(app, host);
            print("List service note " + i + ": " + texts(row, R.id.widget_note_title, R.id.widget_note_preview));
        }
    }

    static String texts(View view, int titleId, int previewId) {
        // JSON quoting makes empty texts and line breaks visible in the output.
        return JSONObject.quote(((TextView) view.findViewById(titleId)).getText().toString()) + " / "
                + JSONObject.quote(((TextView) view.findViewById(previewId)).getText().toString());
    }

    static void print(String line) {
        System.out.println(line);
    }
}
