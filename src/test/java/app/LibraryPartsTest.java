/*
 * Robolectric tests for shared pieces, all run against the Robolectric application. They cover a
 * broadcast receiver whose first constructor argument picks its role (0 forwards the launch action
 * to an event sink, 1 closes a web view, 2 feeds a constraint tracker), a share-result listener,
 * the SQLite open helper and statement adapter, and AppInitializer's dependency order.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;

import app.receiver.MultiplexReceiver;
import app.share.SharePlusResultListener;
import app.sqlite.DatabaseOpenHelper;
import app.sqlite.SqlDatabaseAdapter;
import app.sqlite.SqlStatementAdapter;
import app.startup.AppInitializer;
import app.startup.Initializer;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import errors.InitializationException;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.IncomingStreamRequestHandler;
import io.flutter.plugin.common.EventChannel.IncomingStreamRequestHandler.EventSinkImplementation;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so that initializer classes, which AppInitializer builds by name, can record the
     * order of their create calls. The test that reads it clears it first.
     */
    static final List<String> created = new ArrayList<>();

    @Test
    public void launchBroadcastGoesToTheActiveSink() {
        // messenger.sent collects each channel and encoded-message pair, so the assertion can
        // check exactly what reached the Dart side.
        BinaryMessenger messenger = new BinaryMessenger();
        IncomingStreamRequestHandler stream = new IncomingStreamRequestHandler(new EventChannel(messenger, "home_widget/updates"));
        EventSinkImplementation sink = new EventSinkImplementation(stream);
        stream.activeSink.set(sink);
        // Type 0 binds the receiver to this sink; it forwards only while this sink is the stream's
        // active sink and has not ended.
        MultiplexReceiver receiver = new MultiplexReceiver(0, sink);
        String launch = "es.antonborri.home_widget.action.LAUNCH";

        // A launch with data sends the URI string, a launch without data sends true, and any other
        // action sends nothing.
        receiver.onReceive(app, new Intent(launch, Uri.parse("kmemo://note/x")));
        receiver.onReceive(app, new Intent(launch));
        receiver.onReceive(app, new Intent("other"));
        // Another sink is now active, so this launch is dropped.
        stream.activeSink.set(new EventSinkImplementation(stream));
        receiver.onReceive(app, new Intent(launch));
        stream.activeSink.set(sink);
        // The sink is active again but ended, so this launch is dropped too, leaving only the two
        // messages asserted below.
        sink.hasEnded.set(true);
        receiver.onReceive(app, new Intent(launch));

        // Each value arrives as a one-element JSON array; the URI's slashes are written escaped.
        assertEquals(List.of(Map.entry("home_widget/updates", "[\"kmemo:\\/\\/note\\/x\"]"), Map.entry("home_widget/updates", "[true]")),
                messenger.sent);
    }

    @Test
    public void closeActionFinishesWebView() {
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Type 1 ties the receiver to the web view: only the close action finishes it, and other
        // actions leave it running.
        MultiplexReceiver receiver = new MultiplexReceiver(1, webView);
        receiver.onReceive(app, new Intent("open action"));
        assertFalse(webView.isFinishing());
        receiver.onReceive(app, new Intent("close action"));
        assertTrue(webView.isFinishing());
    }

    @Test
    public void constraintTrackersFollowTheirBroadcasts() {
        // Each row holds the tracker kind, the broadcast action and the expected state as text.
        // "null" means the action does not apply to that kind, so the state stays unset. Kind 0
        // follows power and charging, kind 1 battery low or okay, kind 2 storage low or ok.
        String[][] cases = {
            {"0", "android.intent.action.ACTION_POWER_CONNECTED", "true"},
            {"0", "android.intent.action.ACTION_POWER_DISCONNECTED", "false"},
            {"0", "android.os.action.CHARGING", "true"},
            {"0", "android.os.action.DISCHARGING", "false"},
            {"0", "android.intent.action.BATTERY_LOW", "null"},
            {"1", "android.intent.action.BATTERY_LOW", "false"},
            {"1", "android.intent.action.BATTERY_OKAY", "true"},
            {"1", "android.intent.action.DEVICE_STORAGE_OK", "null"},
            {"2", "android.intent.action.DEVICE_STORAGE_LOW", "false"},
            {"2", "android.intent.action.DEVICE_STORAGE_OK", "true"},
            {"2", "android.os.action.CHARGING", "null"},
        };
        for (String[] c : cases) {
            // A fresh tracker for each row, so a null state shows that this one broadcast was
            // ignored and not carried over from an earlier row.
            BroadcastReceiverConstraintTracker tracker = new BroadcastReceiverConstraintTracker(Integer.parseInt(c[0]));
            new MultiplexReceiver(2, tracker).onReceive(app, new Intent(c[1]));
            assertEquals(c[0] + " " + c[1], c[2], String.valueOf(tracker.state));
        }
    }

    @Test
    public void shareResultIsReportedOnce() {
        List<Object> reported = new ArrayList<>();
        SharePlusResultListener listener = new SharePlusResultListener();
        // handled starts false, so the first matching result is free to report.
        listener.handled = new AtomicBoolean(false);
        listener.callback = new MethodChannel.Result() {
            @Override public void success(Object result) { reported.add(result); }
            @Override public void notImplemented() { reported.add("not implemented"); }
            @Override public void error(String code, String message, Object details) { reported.add(code); }
        };
        // The listener reports this static value as the share result.
        SharePlusPendingIntent.result = "com.example/.Target";

        // Request code 1 is not the listener's, so it returns false and reports nothing. 22643 is
        // claimed both times, yet only the first call reports, leaving one entry.
        assertFalse(listener.onActivityResult(1, 0, null));
        assertTrue(listener.onActivityResult(22643, 0, null));
        assertTrue(listener.onActivityResult(22643, 0, null));
        assertEquals(List.of("com.example/.Target"), reported);
    }

    /**
     * A callback that logs each create and upgrade with its versions. Create also makes a notes
     * table with one column per bindable type: integer, text, real, blob, and a text column left
     * null.
     */
    static class Schema extends SupportSQLiteOpenHelper.Callback {
        final List<String> steps = new ArrayList<>();

        Schema(int version) {
            super(version);
        }

        @Override public void onCreate(SupportSQLiteDatabase db) {
            steps.add("create");
            db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, title TEXT, weight REAL, body BLOB, tag TEXT)");
        }

        @Override public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            steps.add("upgrade " + oldVersion + " " + newVersion);
        }
    }

    @Test
    public void openHelperMakesAndUpgradesTheDatabase() {
        Schema v1 = new Schema(1);
        // The fourth and fifth arguments turn on the no-backup location and recreation on failure,
        // as the kept.db and remade.db cases below show; both are off here.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(app, "notes.db", v1, false, false);
        helper.close();
        // WAL is set after close and before any open, and the later open still honours it; no file
        // exists until that first open.
        helper.setWriteAheadLoggingEnabled(true);
        assertFalse(app.getDatabasePath("notes.db").exists());
        assertEquals("notes.db", helper.getDatabaseName());

        // getWritableDatabase returns the adapter; its delegate is the platform database, which is
        // needed to check WAL.
        SQLiteDatabase db = ((SqlDatabaseAdapter) helper.getWritableDatabase()).delegate;
        assertEquals(List.of("create"), v1.steps);
        assertTrue(db.isWriteAheadLoggingEnabled());
        assertTrue(app.getDatabasePath("notes.db").exists());
        helper.close();

        Schema v2 = new Schema(2);
        // Same file with callback version 2: the stored version is 1, so only "upgrade 1 2" runs
        // and create does not.
        DatabaseOpenHelper upgraded = new DatabaseOpenHelper(app, "notes.db", v2, false, false);
        upgraded.getWritableDatabase();
        upgraded.close();
        assertEquals(List.of("upgrade 1 2"), v2.steps);

        // With noBackup the file is made in the no-backup directory and never in the usual
        // databases directory.
        DatabaseOpenHelper kept = new DatabaseOpenHelper(app, "kept.db", new Schema(1), true, false);
        kept.getWritableDatabase();
        kept.close();
        assertTrue(new File(app.getNoBackupFilesDir(), "kept.db").exists());
        assertFalse(app.getDatabasePath("kept.db").exists());
    }

    @Test
    public void forceRecreateRetriesAFailedOpenOnAFreshFile() {
        // Its first onCreate runs invalid SQL after making the table, so the first open fails;
        // later calls succeed.
        Schema flaky = new Schema(1) {
            @Override public void onCreate(SupportSQLiteDatabase db) {
                super.onCreate(db);
                if (steps.size() == 1) {
                    db.execSQL("NOT SQL");
                }
            }
        };
        assertThrows(SQLiteException.class, () -> new DatabaseOpenHelper(app, "lost.db", flaky, false, false).getWritableDatabase());

        // Clearing steps makes the next create fail again, this time on a new file.
        flaky.steps.clear();
        DatabaseOpenHelper helper = new DatabaseOpenHelper(app, "remade.db", flaky, false, true);
        helper.getWritableDatabase();
        helper.close();
        // Two creates: the failed first open, then the retry after the file was deleted.
        assertEquals(List.of("create", "create"), flaky.steps);
    }

    @Test
    public void adaptersBindAtTheirIndices() {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(app, "bind.db", new Schema(1), false, false);
        SQLiteDatabase db = ((SqlDatabaseAdapter) helper.getWritableDatabase()).delegate;
        // The adapter wraps a compiled statement. Indices start at 1 and follow the column order
        // of the insert.
        SqlStatementAdapter insert = new SqlStatementAdapter(db.compileStatement("INSERT INTO notes VALUES (?, ?, ?, ?, ?)"));
        insert.bindLong(1, 7L);
        insert.bindString(2, "title");
        insert.bindDouble(3, 1.5);
        insert.bindBlob(4, new byte[] {1, 2});
        insert.bindNull(5);
        // Executed through the raw statement field, so only the adapter's bind methods are under
        // test.
        insert.statement.executeInsert();
        insert.close();

        try (Cursor row = db.rawQuery("SELECT id, title, weight, body, tag FROM notes", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(7L, row.getLong(0));
            assertEquals("title", row.getString(1));
            assertEquals(1.5, row.getDouble(2), 0);
            assertArrayEquals(new byte[] {1, 2}, row.getBlob(3));
            assertTrue(row.isNull(4));
        }
        helper.close();
    }

    /**
     * Test initializers record their creation in created. Top depends on Base, Loop depends on
     * itself, and Failing throws from create.
     */
    public static class Base implements Initializer<String> {
        @Override public String create(Context context) { created.add("Base"); return "base"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(); }
    }

    public static class Top implements Initializer<String> {
        @Override public String create(Context context) { created.add("Top"); return "top"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Base.class); }
    }

    public static class Loop implements Initializer<String> {
        @Override public String create(Context context) { return "loop"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Loop.class); }
    }

    public static class Failing implements Initializer<String> {
        @Override public String create(Context context) { throw new IllegalStateException("no"); }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return List.of(); }
    }

    /**
     * Builds manifest-style metadata in which each class name maps to the marker value that
     * AppInitializer treats as a component to start.
     */
    static Bundle components(Class<?>... classes) {
        Bundle metadata = new Bundle();
        for (Class<?> component : classes) {
            metadata.putString(component.getName(), "androidx.startup");
        }
        return metadata;
    }

    @Test
    public void initializerCreatesComponentsAfterTheirDependencies() {
        created.clear();
        AppInitializer initializer = new AppInitializer(app);
        Bundle metadata = components(Top.class, Base.class);
        // An entry with any other value is not a component, so Failing is never created and
        // discovery succeeds.
        metadata.putString(Failing.class.getName(), "something else");
        // Top is listed first, yet Base is created first because Top depends on it.
        initializer.discoverAndInitialize(metadata);
        assertEquals(List.of("Base", "Top"), created);
        assertEquals("top", initializer.initialized.get(Top.class));

        // A self-dependency, a throwing create and a class name that does not load all surface as
        // InitializationException.
        assertThrows(InitializationException.class, () -> new AppInitializer(app).discoverAndInitialize(components(Loop.class)));
        assertThrows(InitializationException.class, () -> new AppInitializer(app).discoverAndInitialize(components(Failing.class)));
        Bundle unknown = new Bundle();
        unknown.putString("app.NoSuchComponent", "androidx.startup");
        assertThrows(InitializationException.class, () -> new AppInitializer(app).discoverAndInitialize(unknown));
    }
}
