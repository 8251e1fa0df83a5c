/*
 * Serves two Flutter channel roles from one class, chosen by the runtime type of target. As a
 * method-call handler with a MainActivity target it answers getPendingNoteUuid, getCreateNoteFlag
 * and onSharedTextReceived. As a message reply it unpacks the handled flag from a JSON reply and
 * passes it to the key-event response handler held by another instance. Pending values are looked
 * up first on activity fields, then in the FlutterSharedPreferences store, and the matching slot
 * is cleared before replying.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalvoto.kmemo.MainActivity;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoteChannelHandler implements MethodChannel.MethodCallHandler, BasicMessageChannel.Reply<Object> {
    /**
     * Typed as Object; a target of the wrong type fails with ClassCastException only when a call
     * reaches its cast.
     */
    public final Object target;

    public NoteChannelHandler(Object arg) {
        this.target = arg;
    }

    @Override
    public void reply(Object message) {
        // Here target must itself be a NoteChannelHandler wrapping an EventResponseHandler.
        // onMethodCall casts target to MainActivity, so each instance can serve only one of the two
        // roles.
        NoteChannelHandler noteChannelHandler = (NoteChannelHandler) this.target;
        // Stays false when the message is null or when getBoolean throws because the key is
        // missing or not a boolean, so the framework then hears the event was not handled.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventChannel.EventResponseHandler) noteChannelHandler.target).onFrameworkResponse(handled);
    }

    @Override public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The cast comes before the switch, so even unknown methods need a MainActivity target.
        MainActivity activity = (MainActivity) this.target;
        String method = call.method;
        if (method != null) {
            switch (method) {
                // Each pending value is handed out once. The in-memory field wins, then the shared
                // preference, and both are cleared once a value is returned.
                case "getPendingNoteUuid":
                    String uuid = activity.pendingNoteUuid;
                    // An empty string counts as absent, matching the prefs slot being overwritten
                    // with an empty string instead of removed.
                    if (uuid != null && uuid.length() > 0) {
                        activity.clearPendingNoteUuid();
                        Log.d("WIDGET_DEBUG", "getPendingNoteUuid: returning " + uuid);
                        result.success(uuid);
                    } else {
                        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                        String prefsUuid = prefs.getString("flutter.clicked_note_uuid", null);
                        if (prefsUuid != null && prefsUuid.length() > 0) {
                            // apply queues the write asynchronously; the reply below does not wait
                            // for it.
                            prefs.edit().putString("flutter.clicked_note_uuid", "").apply();
                            Log.d("WIDGET_DEBUG", "getPendingNoteUuid: returning from prefs " + prefsUuid);
                            result.success(prefsUuid);
                        } else {
                            Log.d("WIDGET_DEBUG", "getPendingNoteUuid: no pending UUID");
                            // A null success means nothing is pending, not an error.
                            result.success(null);
                        }
                    }
                    return;
                case "getCreateNoteFlag":
                    // The field wins. When it is true, both it and the stored flag are cleared, so
                    // with both set the first call returns true and the next returns false.
                    if (activity.createNoteRequested) {
                        activity.createNoteRequested = false;
                        activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("flutter.create_new_note", false).apply();
                        Log.d("WIDGET_DEBUG", "getCreateNoteFlag: returning true");
                        result.success(Boolean.TRUE);
                    } else {
                        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                        boolean shouldCreate = prefs.getBoolean("flutter.create_new_note", false);
                        if (shouldCreate) {
                            prefs.edit().putBoolean("flutter.create_new_note", false).apply();
                            Log.d("WIDGET_DEBUG", "getCreateNoteFlag: returning from prefs true");
                            result.success(Boolean.TRUE);
                        } else {
                            Log.d("WIDGET_DEBUG", "getCreateNoteFlag: no pending create note flag");
                            result.success(Boolean.FALSE);
                        }
                    }
                    return;
                case "onSharedTextReceived":
                    // Acknowledged with null and no other action.
                    result.success(null);
                    return;
            }
        }
        // Reached for a null method name or any name not matched above.
        result.notImplemented();
    }
}
