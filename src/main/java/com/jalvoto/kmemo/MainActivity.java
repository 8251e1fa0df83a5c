package com.jalvoto.kmemo;

import app.widget.NoteChannelHandler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Created in onCreate and used to push events to Dart; the widget handler checks it for null
     * before calling.
     */
    public MethodChannel sharedChannel;
    /**
     * Most recent note UUID taken from an intent, reset to null in onStop through
     * clearPendingNoteUuid.
     */
    public String pendingNoteUuid;
    public boolean createNoteRequested = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 채널 초기화
        FlutterEngine flutterEngine = getFlutterEngine();
        Intrinsics.checkNotNull(flutterEngine);
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        sharedChannel = new MethodChannel(binaryMessenger, "com.example.kmemo/widget");

        // Flutter에서 네이티브 메서드를 호출할 때 처리할 핸들러 설정
        sharedChannel.setMethodCallHandler(new NoteChannelHandler(this));

        // 디버깅 로그: Intent 확인
        Log.d("WIDGET_DEBUG", "=== MainActivity.onCreate ===");
        Log.d("WIDGET_DEBUG", "Intent action: " + getIntent().getAction());
        Log.d("WIDGET_DEBUG", "Intent data: " + getIntent().getData());
        Log.d("WIDGET_DEBUG", "Intent note_uuid: " + getIntent().getStringExtra("note_uuid"));

        // Handle widget launch only on fresh launch (savedInstanceState == null)
        if (savedInstanceState == null) {
            handleWidgetIntent(getIntent());
            handleSharedTextIntent(getIntent());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the
        // original launch intent.
        setIntent(intent);
        // 디버깅 로그
        Log.d("WIDGET_DEBUG", "=== MainActivity.onNewIntent ===");
        Log.d("WIDGET_DEBUG", "Intent action: " + intent.getAction());
        Log.d("WIDGET_DEBUG", "Intent data: " + intent.getData());
        Log.d("WIDGET_DEBUG", "Intent note_uuid: " + intent.getStringExtra("note_uuid"));
        handleWidgetIntent(intent);
        handleSharedTextIntent(intent);
    }

    @Override
    public final void onStop() {
        // Clearing here keeps a UUID stored in preferences from outliving the visit that stored
        // it.
        super.onStop();
        // 동기적으로 UUID 초기화
        clearPendingNoteUuid();
    }

    public final void clearPendingNoteUuid() {
        pendingNoteUuid = null;

        // SharedPreferences도 초기화
        SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        String key = "flutter.clicked_note_uuid";
        String currentValue = prefs.getString(key, null);

        // Writes an empty string rather than removing the key, and only when a non-empty value is
        // stored, so repeated stops cause no extra writes.
        if (currentValue != null && !currentValue.isEmpty()) {
            prefs.edit().putString(key, "").apply();
            Log.d("WIDGET_DEBUG", "clearPendingNoteUuid: cleared " + currentValue);
        }
    }

    public final void handleSharedTextIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        String type = intent.getType();
        Log.d("SHARE_DEBUG", "handleSharedTextIntent: action=" + action + ", type=" + type);
        // Only ACTION_SEND with the type exactly text/plain is handled; other shared types are
        // ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                // 제목(EXTRA_SUBJECT) 등 추가 데이터 확인
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                Log.d("SHARE_DEBUG", "Shared text: " + sharedText + ", subject: " + subject);

                // Text is preferred and the subject is the fallback. Example: null text and
                // subject "Meeting" stores "Meeting"; if both are empty, nothing is stored and no
                // event is sent.
                if ((sharedText != null && !sharedText.isEmpty()) || (subject != null && !subject.isEmpty())) {
                    String targetText;
                    if (sharedText != null && !sharedText.isEmpty()) {
                        targetText = sharedText;
                    } else {
                        targetText = subject;
                    }

                    SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                    prefs.edit().putString("flutter.kmemo.shared_text", targetText).apply();
                    Log.d("SHARE_DEBUG", "Shared text saved to SharedPreferences: " + targetText);
                    // The event carries no arguments, so the Dart side must take the text from the
                    // preference just written.
                    sharedChannel.invokeMethod("onSharedTextReceived", null, null);
                }
            }
        }
    }

    public final void handleWidgetIntent(Intent intent) {
        if (intent == null) return;

        String noteUuid = intent.getStringExtra("note_uuid");
        Uri data = intent.getData();
        String action = intent.getAction();

        Log.d("WIDGET_DEBUG", "handleWidgetIntent: action=" + action + ", data=" + data + ", uuid=" + noteUuid);

        // Create note 액션 처리
        if (Intrinsics.areEqual(action, "ACTION_CREATE_NOTE")) {
            Log.d("WIDGET_DEBUG", "Create note action detected");
            createNoteRequested = true;

            // SharedPreferences에도 플래그 저장
            SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("flutter.create_new_note", true).apply();

            try {
                if (sharedChannel != null) {
                    sharedChannel.invokeMethod("createNewNote", null, null);
                }
            } catch (Exception e) {
                Log.d("WIDGET_DEBUG", "Failed to invoke createNewNote: " + e.getMessage());
            }
            return;
        }

        // extra가 없으면 kmemo://note/... URI의 path에서 UUID 추출
        if (noteUuid == null || noteUuid.isEmpty()) {
            if (data != null && Intrinsics.areEqual(data.getScheme(), "kmemo") && Intrinsics.areEqual(data.getHost(), "note")) {
                // path에서 UUID만 추출
                List<String> pathSegments = data.getPathSegments();
                Log.d("WIDGET_DEBUG", "pathSegments: " + pathSegments);
                if (pathSegments.size() >= 2 && Intrinsics.areEqual(pathSegments.get(0), "")) {
                    noteUuid = pathSegments.get(1);

                    Log.d("WIDGET_DEBUG", "Extracted UUID from path[1]: " + noteUuid);
                } else {
                    // kmemo://note/{uuid} (host 다음이 바로 uuid) case
                    if (pathSegments.size() >= 1) {
                        noteUuid = pathSegments.get(0);
                        Log.d("WIDGET_DEBUG", "Extracted UUID from path[0]: " + noteUuid);
                    }
                }
            }
        }

        if (noteUuid != null && !noteUuid.isEmpty()) {
            Log.d("WIDGET_DEBUG", "Saving UUID to instance variable: " + noteUuid);

            // 동기적으로 UUID 저장
            this.pendingNoteUuid = noteUuid;

            // SharedPreferences에 즉시 저장
            SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a read in this process sees the UUID immediately.
            prefs.edit().putString("flutter.clicked_note_uuid", noteUuid).apply();

            Log.d("WIDGET_DEBUG", "UUID saved successfully: " + noteUuid);

            // 동시에 채널을 통해 Flutter 측에 알림 시도 (채널이 초기화된 경우에만)
            try {
                if (sharedChannel != null) {
                    // Passes the UUID as the argument with no result callback, so whether Dart
                    // handled it is not checked. An exception thrown here is only logged.
                    sharedChannel.invokeMethod("openNote", noteUuid, null);
                } else {
                    Log.d("WIDGET_DEBUG", "sharedChannel not initialized yet - UUID saved to prefs for later retrieval");
                }
            } catch (Exception e) {
                Log.d("WIDGET_DEBUG", "Failed to invoke openNote: " + e.getMessage());
            }
        } else {
            Log.d("WIDGET_DEBUG", "No UUID found in intent");
        }
    }
}
