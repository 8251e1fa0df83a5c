package app.widget;

import S.y_2;

import W0.k;

import android.content.SharedPreferences;
import android.util.Log;

import com.jalvoto.kmemo.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import p1.n_2;

public final class NoteChannelHandler implements n_2, p1.d_2 {
    public final Object target;

    public NoteChannelHandler(Object arg) {
        this.target = arg;
    }

    @Override
    public void q(Object message) {
        // Here target must itself be a NoteChannelHandler wrapping a y_2. l casts target to
        // MainActivity, so each instance can serve only one of the two roles.
        NoteChannelHandler noteChannelHandler = (NoteChannelHandler) this.target;
        boolean handled = false;
        // A null message, or one whose "handled" key is missing or not boolean, reports false.
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((y_2) noteChannelHandler.target).a(handled);
    }

    @Override public void l(p1.a_2 call, k result) {
        MainActivity activity = (MainActivity) this.target;
        String method = (String) call.g;
        if (method != null) {
            switch (method) {
                // Each pending value is handed out once. The in-memory field wins, then the shared
                // preference, and both are cleared once a value is returned.
                case "getPendingNoteUuid":
                    String uuid = activity.pendingNoteUuid;
                    if (uuid != null && uuid.length() > 0) {
                        activity.clearPendingNoteUuid();
                        Log.d("WIDGET_DEBUG", "getPendingNoteUuid: returning " + uuid);
                        result.d(uuid);
                    } else {
                        // The "flutter." key prefix and the FlutterSharedPreferences file are
                        // where the shared_preferences plugin keeps its Dart-side values.
                        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", 0);
                        String prefsUuid = prefs.getString("flutter.clicked_note_uuid", null);
                        if (prefsUuid != null && prefsUuid.length() > 0) {
                            // The key is overwritten with "" rather than removed; the length check
                            // above treats "" as no pending UUID.
                            prefs.edit().putString("flutter.clicked_note_uuid", "").apply();
                            Log.d("WIDGET_DEBUG", "getPendingNoteUuid: returning from prefs " + prefsUuid);
                            result.d(prefsUuid);
                        } else {
                            Log.d("WIDGET_DEBUG", "getPendingNoteUuid: no pending UUID");
                            result.d(null);
                        }
                    }
                    return;
                case "getCreateNoteFlag":
                    if (activity.createNoteRequested) {
                        activity.createNoteRequested = false;
                        activity.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("flutter.create_new_note", false).apply();
                        Log.d("WIDGET_DEBUG", "getCreateNoteFlag: returning true");
                        result.d(Boolean.TRUE);
                    } else {
                        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", 0);
                        boolean shouldCreate = prefs.getBoolean("flutter.create_new_note", false);
                        if (shouldCreate) {
                            // apply writes asynchronously, but the in-memory value already reads
                            // false on the next call.
                            prefs.edit().putBoolean("flutter.create_new_note", false).apply();
                            Log.d("WIDGET_DEBUG", "getCreateNoteFlag: returning from prefs true");
                            result.d(Boolean.TRUE);
                        } else {
                            Log.d("WIDGET_DEBUG", "getCreateNoteFlag: no pending create note flag");
                            result.d(Boolean.FALSE);
                        }
                    }
                    return;
                // This is acknowledged with null and otherwise ignored.
                case "onSharedTextReceived":
                    result.d(null);
                    return;
            }
        }
        // A null or unrecognised method name falls through to here.
        result.b();
    }
}
