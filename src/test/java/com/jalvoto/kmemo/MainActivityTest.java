/*
 * Robolectric tests of MainActivity. Each test launches the activity or sends it a new intent,
 * then reads three things: what reached the Dart side through the shared channel's messenger, the
 * FlutterSharedPreferences file, and the activity's pending fields. The helpers decode sent
 * messages, play the Dart side by calling channel handlers directly, and build share intents.
 */
package com.jalvoto.kmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.jalretec.JalreTec;
import app.widget.NoteChannelHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Any note id would do; the tests only check that it passes through unchanged.
     */
    static final String UUID = "0b6f3c9e-2f4a-4c1d-9a8e-5d7b1e2c3f40";
    /**
     * The channel on which the activity sends openNote, createNewNote and onSharedTextReceived,
     * and answers the pending-value queries.
     */
    static final String WIDGET = "com.example.kmemo/widget";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0);
    }

    /** The engine that the activity made; Flutter keeps it from other classes. */
    static FlutterEngine engine(MainActivity activity) throws Exception {
        // Looked up on FlutterActivity, where the getter is declared, not on MainActivity.
        Method getter = FlutterActivity.class.getDeclaredMethod("getFlutterEngine");
        getter.setAccessible(true);
        return (FlutterEngine) getter.invoke(activity);
    }

    /** What the Dart side received, one "channel method args" line each. */
    static List<String> received(MainActivity activity) throws Exception {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> message : activity.sharedChannel.messenger.sent) {
            JSONObject call = new JSONObject(message.getValue());
            // Each sent message is a JSON object with method and args; absent arguments print as
            // null.
            lines.add(message.getKey() + " " + call.getString("method") + " " + call.get("args"));
        }
        return lines;
    }

    /** Plays the Dart side: calls a method on a channel's handler and returns what it answered. */
    static String call(MainActivity activity, String channel, String method) {
        StringBuilder answer = new StringBuilder();
        // Sends null arguments. The handler is found by channel name, so setup must already have
        // registered that channel.
        activity.sharedChannel.messenger.handlers.get(channel).onMethodCall(new MethodCall(method, null), new MethodChannel.Result() {
            @Override public void success(Object result) { answer.append("success ").append(result); }
            @Override public void notImplemented() { answer.append("not implemented"); }
            @Override public void error(String code, String message, Object details) { answer.append("error ").append(message); }
        });
        return answer.toString();
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        // setup runs create, start and resume, so both the intent handling and the later lifecycle
        // steps have happened.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static Intent send(String type, String text, String subject) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    @Test
    public void widgetUriOpensNote() throws Exception {
        // The id after note/ is sent to Dart with openNote, saved in preferences, and held as
        // pendingNoteUuid.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("kmemo://note/" + UUID))).get();

        assertEquals(List.of(WIDGET + " openNote " + UUID), received(activity));
        assertEquals(UUID, prefs().getString("flutter.clicked_note_uuid", null));
        assertEquals(UUID, activity.pendingNoteUuid);
    }

    @Test
    public void noteUuidExtraLaterIntentAndRecreation() throws Exception {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of(), received(controller.get()));
        assertFalse(prefs().contains("flutter.clicked_note_uuid"));

        // A later intent carrying the note_uuid extra opens the note just as the URI does.
        controller.newIntent(new Intent("ACTION_OPEN_NOTE").putExtra("note_uuid", UUID));
        assertEquals(List.of(WIDGET + " openNote " + UUID), received(controller.get()));
        assertEquals(UUID, prefs().getString("flutter.clicked_note_uuid", null));

        // After recreate, the new activity's messenger is empty: the earlier intent is not
        // replayed.
        controller.recreate();
        assertEquals(List.of(), received(controller.get()));
    }

    @Test
    public void footerStartsNewNote() throws Exception {
        MainActivity activity = launch(new Intent("ACTION_CREATE_NOTE")).get();

        // createNewNote goes out without arguments, and the flag is both saved and held on the
        // activity.
        assertEquals(List.of(WIDGET + " createNewNote null"), received(activity));
        assertTrue(prefs().getBoolean("flutter.create_new_note", false));
        assertTrue(activity.createNoteRequested);
    }

    @Test
    public void sharedTextIsSavedAndAnnounced() throws Exception {
        // A plain-text share stores EXTRA_TEXT; the subject is ignored while text is present.
        ActivityController<MainActivity> controller = launch(send("text/plain", "hello", "ignored"));
        assertEquals("hello", prefs().getString("flutter.kmemo.shared_text", null));
        assertEquals(List.of(WIDGET + " onSharedTextReceived null"), received(controller.get()));

        // Empty text falls back to the subject.
        controller.newIntent(send("text/plain", "", "the subject"));
        assertEquals("the subject", prefs().getString("flutter.kmemo.shared_text", null));

        // Empty text with no subject, and any type other than plain text, change nothing and send
        // nothing, so there are only two calls in all.
        controller.newIntent(send("text/plain", "", null));
        controller.newIntent(send("text/html", "<b>x</b>", null));
        assertEquals("the subject", prefs().getString("flutter.kmemo.shared_text", null));
        assertEquals(2, received(controller.get()).size());
    }

    @Test
    public void pendingValuesAreHandedOutOnce() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("kmemo://note/" + UUID)));
        MainActivity activity = controller.get();
        // Each get returns the pending value and then clears it, so a second call gets null.
        assertEquals("success " + UUID, call(activity, WIDGET, "getPendingNoteUuid"));
        assertEquals("success null", call(activity, WIDGET, "getPendingNoteUuid"));

        // With nothing held in memory, the value saved in preferences is handed out and then
        // cleared as well.
        prefs().edit().putString("flutter.clicked_note_uuid", "saved").apply();
        assertEquals("success saved", call(activity, WIDGET, "getPendingNoteUuid"));
        assertEquals("success null", call(activity, WIDGET, "getPendingNoteUuid"));

        controller.newIntent(new Intent("ACTION_CREATE_NOTE"));
        // The create flag follows the same rule: first from memory, then from preferences, and
        // false once it has been taken.
        assertEquals("success true", call(activity, WIDGET, "getCreateNoteFlag"));
        assertEquals("success false", call(activity, WIDGET, "getCreateNoteFlag"));
        prefs().edit().putBoolean("flutter.create_new_note", true).apply();
        assertEquals("success true", call(activity, WIDGET, "getCreateNoteFlag"));
        assertEquals("success false", call(activity, WIDGET, "getCreateNoteFlag"));

        // onSharedTextReceived answers null; a method the handler does not know answers not
        // implemented.
        assertEquals("success null", call(activity, WIDGET, "onSharedTextReceived"));
        assertEquals("not implemented", call(activity, WIDGET, "deleteNote"));

        // An intent with no action but with the extra. After stop, the in-memory id is gone and
        // the saved one has become an empty string.
        controller.newIntent(new Intent().putExtra("note_uuid", UUID));
        controller.pause().stop();
        assertNull(activity.pendingNoteUuid);
        assertEquals("", prefs().getString("flutter.clicked_note_uuid", null));
    }

    @Test
    public void keyEventReplyReportsHandled() throws Exception {
        List<Boolean> reported = new ArrayList<>();
        NoteChannelHandler reply = new NoteChannelHandler(new NoteChannelHandler((KeyEventChannel.EventResponseHandler) reported::add));

        // Only a boolean handled equal to true reports true; a null reply, a non-boolean value and
        // a missing field all report false.
        reply.reply(new JSONObject().put("handled", true));
        reply.reply(null);
        reply.reply(new JSONObject().put("handled", "yes"));
        reply.reply(new JSONObject());

        assertEquals(List.of(true, false, false, false), reported);
    }

    @Test
    public void sqlitePluginLoadsLibraryUntilEngineGoes() throws Exception {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        assertEquals("success null", call(activity, "sqlite3_flutter_libs", "load"));

        // The activity's engine holds JalreTec as its first plug-in.
        JalreTec plugin = (JalreTec) engine(activity).getPlugins().plugins.get(0);
        BinaryMessenger messenger = activity.sharedChannel.messenger;
        // Destroying the activity detaches the plug-in, which removes its channel handler.
        controller.pause().stop().destroy();
        assertFalse(messenger.handlers.containsKey("sqlite3_flutter_libs"));
        // Detaching again, and detaching a plug-in that was never attached, must not throw; the
        // channel stays null.
        plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        new JalreTec().onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        assertNull(plugin.channel);
    }
}
