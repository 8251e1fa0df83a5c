/*
 * Drives the home-screen widget under Robolectric. Each test writes the JSON payload into
 * app_flutter/widget_data.json and calls KMemoWidgetProvider.onUpdate against a recording
 * AppWidgetManager. It then inflates the RemoteViews the manager was handed and checks titles,
 * previews, colours, alphas, click intents and the per-widget keys in the kmemo_widget
 * preferences. At the default SDK level of 35 the rows are carried inside the RemoteViews. At
 * level 30 the test takes the service intent out of the views and drives KMemoWidgetService's
 * factory by hand. SDK_INT is a static field shared by all tests, so restoreSdk sets it back to 35
 * after each one.
 */
package com.jalvoto.kmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.widget.DebugLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * UUID-shaped text: used as a title or a preview, the widget shows it as if the text were
     * missing (see assertNote), just as it does the blank title of the second note.
     */
    static final String UUID = "0b6f3c9e-2f4a-4c1d-9a8e-5d7b1e2c3f40";
    /**
     * Three notes as a JSON fragment without braces, so tests can put version, labels or settings
     * in front of it; -16776961 is 0xFF0000FF (blue) and -256 is 0xFFFFFF00 (yellow), and the
     * third note has no colour entry.
     */
    static final String NOTES = "\"ids\":[\"u1\",\"u2\",\"u3\"],"
            + "\"titles\":[\"Shopping\",\"  \",\"" + UUID + "\"],"
            + "\"previews\":[\"milk\\neggs\\nbread\",\"" + UUID + "\",\"1\\n2\\n3\\n4\\n5\\n6\\n7\\n8\\n9\\n10\"],"
            + "\"colors\":[-16776961,-256]";

    final Application app = RuntimeEnvironment.getApplication();
    final Host host = new Host();

    /** The home screen's side of AppWidgetManager: it keeps what each call was given. */
    class Host extends AppWidgetManager {
        /**
         * One entry per call, in order, such as "update 5"; tests compare the whole list to learn
         * which kind of update happened and how often.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Last views per widget id; partial updates are stored under the negated id, so a full and
         * a partial update of one widget never overwrite each other.
         */
        final Map<Integer, RemoteViews> shown = new HashMap<>();

        Host() {
            // No manager service is passed; only the three overrides below record anything.
            super(app, null);
        }

        @Override public void updateAppWidget(int id, RemoteViews views) {
            calls.add("update " + id);
            shown.put(id, views);
        }

        @Override public void partiallyUpdateAppWidget(int id, RemoteViews views) {
            calls.add("partial " + id);
            shown.put(-id, views);
        }

        @Override public void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            // Appends " list" only when the target is the widget's ListView, so ids {5, 6} on
            // widget_list are recorded as "notify [5, 6] list".
            calls.add("notify " + java.util.Arrays.toString(ids) + (viewId == R.id.widget_list ? " list" : ""));
        }
    }

    @After
    public void restoreSdk() {
        // beforeApi31TheServiceServesTheList lowers SDK_INT to 30; resetting it here keeps later
        // tests in the same JVM at 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    void writeData(String json) throws Exception {
        // app_flutter under the app's data directory, beside files, is where the widget code is
        // expected to find widget_data.json.
        File dir = new File(app.getFilesDir().getParentFile(), "app_flutter");
        dir.mkdirs();
        Files.writeString(new File(dir, "widget_data.json").toPath(), json);
    }

    void update(int... ids) {
        // A new provider on every call, so whatever carries over between updates must live in
        // preferences or files, not in the provider object.
        new KMemoWidgetProvider().onUpdate(app, host, ids);
    }

    /**
     * The views are applied inside a real AppWidgetHostView and laid out at 1000 x 3000 px;
     * without measure and layout the ListView creates no children, and list.getChildAt(0) in the
     * click check would be null.
     */
    View show(RemoteViews views) {
        AppWidgetHostView parent = new AppWidgetHostView(app);
        View root = views.apply(app, parent);
        parent.addView(root);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 3000);
        return root;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    /** Note i of NOTES, with the labels "Sem nome" and "Vazia". */
    static void assertNote(int i, View view, int titleId, int previewId) {
        // Expected output by note: note 1 keeps its title, the blank title of note 2 and the
        // UUID-shaped title of note 3 both become "Sem nome", and the UUID-shaped preview of note
        // 2 becomes "Vazia".
        String[] titles = {"Shopping", "Sem nome", "Sem nome"};
        String[] previews = {"milk\neggs\nbread", "Vazia", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10"};
        // Max lines follow the preview: 3 for the three-line text, 1 for the empty label and 8 as
        // the cap for the ten-line text.
        int[] lines = {3, 1, 8};
        // The blue card of note 1 gets white title and light grey preview; notes 2 and 3 get dark
        // text on their lighter cards.
        int[] titleColors = {0xFFFFFFFF, 0xFF1F1F1F, 0xFF1F1F1F};
        int[] previewColors = {0xFFE0E0E0, 0xFF444444, 0xFF444444};
        assertEquals(titles[i], text(view, titleId));
        assertEquals(previews[i], text(view, previewId));
        assertEquals(lines[i], ((TextView) view.findViewById(previewId)).getMaxLines());
        assertEquals(titleColors[i], color(view, titleId));
        assertEquals(previewColors[i], color(view, previewId));
    }

    /**
     * All per-widget state is kept in this preferences file under keys ending in _<widget id>.
     */
    SharedPreferences widgetPrefs() {
        return app.getSharedPreferences("kmemo_widget", 0);
    }

    @Test
    public void updateEmbedsNotesFromPayload() throws Exception {
        // Version 3, custom labels, dark theme, 0.5 background opacity and 0.8 card opacity.
        writeData("{\"version\":3,\"labels\":{\"untitled\":\"Sem nome\",\"empty\":\"Vazia\"},"
                + "\"settings\":{\"dark\":true,\"widgetBgOpacity\":0.5,\"widgetCardOpacity\":0.8}," + NOTES + "}");
        update(5);

        // A single full update and no list notification: at SDK 35 the rows travel inside the
        // RemoteViews.
        assertEquals(List.of("update 5"), host.calls);
        View root = show(host.shown.get(5));
        ListView list = root.findViewById(R.id.widget_list);
        Adapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        // The item layout matches the preview's line count, the same 3, 1 and 8 that assertNote
        // checks as max lines.
        int[] layouts = {R.layout.widget_note_item_3, R.layout.widget_note_item_1, R.layout.widget_note_item_8};
        // Card tints come from colors; the third note, which colors doesn't reach, gets white.
        int[] noteColors = {0xFF0000FF, 0xFFFFFF00, 0xFFFFFFFF};
        for (int i = 0; i < 3; i++) {
            View item = adapter.getView(i, null, list);
            assertNote(i, item, R.id.widget_item_title, R.id.widget_item_preview);
            assertEquals(layouts[i], ((RemoteViews) adapter.getItem(i)).getLayoutId());
            ImageView card = item.findViewById(R.id.widget_item_background);
            assertEquals(noteColors[i], ((PorterDuffColorFilter) card.getColorFilter()).getColor());
            assertEquals(0.8f, card.getAlpha(), 0.001f);
            // Item ids are the String.hashCode of the note id, e.g. "u1".hashCode() for the first
            // row.
            assertEquals(("u" + (i + 1)).hashCode(), adapter.getItemId(i));
        }

        list.getChildAt(0).findViewById(R.id.widget_item_title).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("kmemo://note/u1", opened.getDataString());
        assertEquals("u1", opened.getStringExtra("note_uuid"));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        root.findViewById(R.id.widget_footer_container).performClick();
        assertEquals("ACTION_CREATE_NOTE", shadowOf(app).getNextStartedActivity().getAction());

        // The dark theme gives the label 0xB3FFFFFF, white at alpha 0xB3 (about 70%); the card
        // takes the background opacity 0.5.
        assertEquals(0xB3FFFFFF, color(root, R.id.widget_label));
        assertEquals(0.5f, root.findViewById(R.id.widget_card).getAlpha(), 0.001f);
        // After a full build the widget is marked configured, with payload version 3 and layout
        // version 7 stored; these keys decide whether a later update can skip the rebuild.
        assertTrue(widgetPrefs().getBoolean("configured_5", false));
        assertEquals(3L, widgetPrefs().getLong("payload_version_5", 0));
        assertEquals(7L, widgetPrefs().getLong("layout_version_5", 0));
    }

    @Test
    public void themeFollowsSystemUnlessSetAndOpacitiesAreClamped() throws Exception {
        // Out-of-range opacities are clamped: -0.2 becomes 0 on the card and 1.4 becomes 1 on each
        // row background.
        writeData("{\"settings\":{\"widgetBgOpacity\":-0.2,\"widgetCardOpacity\":1.4}," + NOTES + "}");
        // With no dark key the theme follows the system, so night mode gives the dark label
        // colour.
        RuntimeEnvironment.setQualifiers("+night");
        // Each step uses a new widget id, so the version check never skips a rebuild here.
        update(1);
        View root = show(host.shown.get(1));
        assertEquals(0xB3FFFFFF, color(root, R.id.widget_label));
        assertEquals(0f, root.findViewById(R.id.widget_card).getAlpha(), 0.001f);
        ListView list = root.findViewById(R.id.widget_list);
        assertEquals(1f, list.getAdapter().getView(0, null, list).findViewById(R.id.widget_item_background).getAlpha(), 0.001f);

        // An explicit dark:false wins over system night mode.
        writeData("{\"settings\":{\"dark\":false}," + NOTES + "}");
        update(2);
        assertEquals(0xDE000000, color(show(host.shown.get(2)), R.id.widget_label));

        RuntimeEnvironment.setQualifiers("notnight");
        writeData("{" + NOTES + "}");
        update(3);
        assertEquals(0xDE000000, color(show(host.shown.get(3)), R.id.widget_label));
    }

    @Test
    public void payloadVersionDecidesRebuild() throws Exception {
        // Version 1 twice: the second update is skipped, so only one call is recorded and the
        // widget still shows "Old".
        writeData("{\"version\":1,\"ids\":[\"a\"],\"titles\":[\"Old\"]}");
        update(5);
        writeData("{\"version\":1,\"ids\":[\"a\"],\"titles\":[\"New\"]}");
        update(5);
        assertEquals(List.of("update 5"), host.calls);

        // A higher version forces a full rebuild, and the stored version becomes 2.
        writeData("{\"version\":2,\"ids\":[\"a\"],\"titles\":[\"New\"]}");
        update(5);
        assertEquals(List.of("update 5", "update 5"), host.calls);
        ListView list = show(host.shown.get(5)).findViewById(R.id.widget_list);
        assertEquals("New", text(list.getAdapter().getView(0, null, list), R.id.widget_item_title));
        assertEquals(2L, widgetPrefs().getLong("payload_version_5", 0));

        // Without a version every update rebuilds, so two more calls bring the total to 4.
        writeData("{\"ids\":[\"a\"],\"titles\":[\"New\"]}");
        update(5);
        update(5);
        assertEquals(4, host.calls.size());
    }

    @Test
    public void missingOrUnreadableFileGivesEmptyList() throws Exception {
        // Widget 1 sees no file at all and widget 2 unparsable JSON; both must still get an update
        // with no rows and the empty view visible.
        update(1);
        writeData("{not json");
        update(2);
        for (int id = 1; id <= 2; id++) {
            View root = show(host.shown.get(id));
            assertEquals(0, ((ListView) root.findViewById(R.id.widget_list)).getAdapter().getCount());
            assertEquals(View.VISIBLE, root.findViewById(android.R.id.empty).getVisibility());
        }
    }

    @Test
    public void beforeApi31TheServiceServesTheList() throws Exception {
        // At SDK 30 the rows come from KMemoWidgetService instead of from views inside the
        // RemoteViews.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        writeData("{\"version\":1,\"labels\":{\"untitled\":\"Sem nome\",\"empty\":\"Vazia\"},"
                + "\"settings\":{\"dark\":true,\"widgetBgOpacity\":0.3,\"widgetCardOpacity\":0.6}," + NOTES + "}");
        update(5, 6);
        // Each widget gets a full update, then a single notify covers both ids on the list.
        assertEquals(List.of("update 5", "update 6", "notify [5, 6] list"), host.calls);
        Intent serviceIntent = serviceIntent(host.shown.get(5));
        // Besides carrying the widget id, the intents of the two widgets must differ under
        // filterEquals, which ignores extras; RemoteViewsService keys its factories on that
        // comparison, so equal intents would share one factory.
        assertEquals(5, serviceIntent.getIntExtra("appWidgetId", 0));
        assertFalse(serviceIntent.filterEquals(serviceIntent(host.shown.get(6))));

        // The service is created with the intent taken from widget 5's views and asked for its
        // factory, as the system does when it binds.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(KMemoWidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        // getCount is only meaningful after onDataSetChanged, which is where the factory reads the
        // file.
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        for (int i = 0; i < 3; i++) {
            View row = show(factory.getViewAt(i));
            assertNote(i, row, R.id.widget_note_title, R.id.widget_note_preview);
            // Row backgrounds take the card opacity 0.6.
            assertEquals(0.6f, row.findViewById(R.id.widget_note_bg).getAlpha(), 0.001f);
            assertEquals(("u" + (i + 1)).hashCode(), factory.getItemId(i));
        }

        // Version 2 on a configured widget gives a partial update plus a list notify instead of a
        // full rebuild, changing the label colour and the 0.9 background in place.
        writeData("{\"version\":2,\"settings\":{\"dark\":false,\"widgetBgOpacity\":0.9}," + NOTES + "}");
        update(5);
        assertEquals(List.of("partial 5", "notify [5] list"), host.calls.subList(3, 5));
        View partial = show(host.shown.get(-5));
        assertEquals(0xDE000000, color(partial, R.id.widget_label));
        assertEquals(0.9f, partial.findViewById(R.id.widget_card).getAlpha(), 0.001f);
    }

    static Intent serviceIntent(RemoteViews views) {
        // Digs the adapter intent out of RemoteViews' private mActions list by the action's class
        // name; this relies on those internal names and throws AssertionError when no such action
        // is found.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                return ReflectionHelpers.getField(action, "mIntent");
            }
        }
        throw new AssertionError("no service intent");
    }

    @Test
    public void factoryKeepsLabelsClampsOpacityAndPadsRows() throws Exception {
        // Built with no widget id and before any file exists, the factory has no rows.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(KMemoWidgetService.class)
                .create().get().onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());

        // The labels of an earlier load are kept: the next payload has none, yet row 2 still shows
        // "Sem nome", while the empty label, never given, falls back to "Nota vazia".
        writeData("{\"labels\":{\"untitled\":\"Sem nome\"},\"settings\":{\"widgetCardOpacity\":-3}," + NOTES + "}");
        factory.onDataSetChanged();
        // Card opacity 7 is clamped to 1; the -3 of the previous load would have given 0.
        writeData("{\"settings\":{\"widgetCardOpacity\":7}," + NOTES + "}");
        factory.onDataSetChanged();
        View row = show(factory.getViewAt(1));
        assertEquals("Sem nome", text(row, R.id.widget_note_title));
        assertEquals("Nota vazia", text(row, R.id.widget_note_preview));
        assertEquals(1f, row.findViewById(R.id.widget_note_bg).getAlpha(), 0.001f);

        // Position 3 is past the three notes, yet it returns the collapsed filler layout with the
        // position itself, 3, as its id.
        assertEquals(R.layout.widget_notes_collapsed, factory.getViewAt(3).getLayoutId());
        assertEquals(3L, factory.getItemId(3));
        // The loading view is a row layout with an empty title.
        assertEquals("", text(show(factory.getLoadingView()), R.id.widget_note_title));

        // A payload with ids but no titles loads as no rows, replacing the three earlier ones.
        writeData("{\"ids\":[\"a\"]}");
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());
    }

    @Test
    public void deletedWidgetIsRebuiltInFull() throws Exception {
        writeData("{\"version\":1," + NOTES + "}");
        update(5);
        // onDeleted removes the three per-widget keys, so the same id with the same version 1 is
        // built in full again instead of skipped.
        new KMemoWidgetProvider().onDeleted(app, new int[] {5});
        assertFalse(widgetPrefs().contains("configured_5"));
        assertFalse(widgetPrefs().contains("payload_version_5"));
        assertFalse(widgetPrefs().contains("layout_version_5"));
        update(5);
        assertEquals(List.of("update 5", "update 5"), host.calls);
    }

    @Test
    public void debugLogAppendsOnlyWhenDebuggableAndRestartsWhenLarge() throws Exception {
        // The log file sits beside widget_data.json.
        File log = new File(new File(app.getFilesDir().getParentFile(), "app_flutter"), "widget_debug.log");
        // The app is not debuggable yet, so writeLog must not even create the file.
        DebugLogger.instance.writeLog(app, "hidden");
        assertFalse(log.exists());

        // With FLAG_DEBUGGABLE set, each call appends one line ending in " [android] <message>".
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugLogger.instance.writeLog(app, "one");
        DebugLogger.instance.writeLog(app, "two");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith(" [android] one"));

        // 512 KiB plus one byte is over the size limit, so the next write starts the log afresh
        // and leaves a single line.
        Files.write(log.toPath(), new byte[512 * 1024 + 1]);
        DebugLogger.instance.writeLog(app, "three");
        assertEquals(1, Files.readAllLines(log.toPath()).size());
    }

    @Test
    public void everyLayoutApplies() throws Exception {
        // Applies every layout in R.layout after making the calls the widget code makes on it, so
        // a view RemoteViews can't inflate or a setter a view lacks fails here; widget_note_item
        // layouts are embedded rows, widget_notes ones are service rows, and the rest are treated
        // as the widget frame.
        for (Field field : R.layout.class.getFields()) {
            RemoteViews views = new RemoteViews(app.getPackageName(), field.getInt(null));
            boolean item = field.getName().startsWith("widget_note_item");
            boolean row = field.getName().startsWith("widget_notes");
            if (item || row) {
                views.setTextViewText(item ? R.id.widget_item_title : R.id.widget_note_title, "t");
                views.setTextViewText(item ? R.id.widget_item_preview : R.id.widget_note_preview, "p");
                views.setFloat(item ? R.id.widget_item_background : R.id.widget_note_bg, "setAlpha", 0.5f);
            } else {
                views.setFloat(R.id.widget_card, "setAlpha", 0.5f);
                views.setTextColor(R.id.widget_label, 0xFF000000);
                views.setInt(R.id.widget_footer_container, "setBackgroundResource", R.drawable.widget_background_dark);
            }
            // The layout's field name is the failure message, naming the layout that didn't apply.
            assertNotEquals(field.getName(), null, show(views));
        }
    }
}
