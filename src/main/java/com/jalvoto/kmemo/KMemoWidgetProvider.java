/*
 * Renders the note widget from widget_data.json, which the Flutter side writes into app_flutter.
 * onUpdate reads the payload's theme, opacity and version settings. For each widget it then
 * compares the configured flag, payload version and layout version stored in the kmemo_widget
 * preferences to choose a full rebuild through buildRemoteViews, a lighter payload reload, or no
 * update. On API 31 and above, buildRemoteViews parses the notes itself and embeds them as
 * collection items; below 31 it points the list at KMemoWidgetService and the adapter is notified
 * instead. onDeleted drops the stored keys of removed widgets.
 */
package com.jalvoto.kmemo;

import app.compat.RemoteCollections;

import app.util.KeyUtils;

import app.widget.DebugLogger;
import app.widget.WidgetNote;
import app.widget.WidgetPayloadInfo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class KMemoWidgetProvider extends AppWidgetProvider {

    /**
     * Switches the footer background drawable and the label text color between dark and light
     * variants. It is called on every full build and on the partial payload reload, so both keep
     * the theme in step.
     */
    public static final void applyTheme(RemoteViews views, boolean isDark) {
        views.setInt(R.id.widget_footer_container, "setBackgroundResource", isDark ? R.drawable.widget_background_dark : R.drawable.widget_background_light);
        views.setTextColor(R.id.widget_label, isDark ? -1275068417 : -570425344);
    }

    /**
     * Builds the complete widget view: card alpha, note list, empty view, open-note template and
     * the create-note click on the footer. bgOpacity goes to the whole card. cardOpacity goes to
     * each note item, and only on API 31 and above.
     */
    public static final RemoteViews buildRemoteViews(Context context, int appWidgetId, boolean isDark, float bgOpacity, float cardOpacity) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        remoteViews.setFloat(R.id.widget_card, "setAlpha", bgOpacity);
        if (Build.VERSION.SDK_INT >= 31) {
            File filesDir = context.getFilesDir();
            // app_flutter is a sibling of filesDir under the app data directory, so the path
            // starts from the parent of filesDir.
            File flutterDir = new File(filesDir.getParentFile(), "app_flutter");
            File file = new File(flutterDir, "widget_data.json");

            // Stays empty when the file is missing or unparsable, or when it lacks the ids or
            // titles array.
            List<WidgetNote> items = CollectionsKt.emptyList();

            if (file.exists()) {
                String untitledText;
                try {
                    String text = FilesKt.readText(file, Charsets.UTF_8);
                    JSONObject root = new JSONObject(text);
                    // Labels come from the payload's labels object. A missing object or key falls
                    // back to the built-in default strings.
                    JSONObject labels = root.optJSONObject("labels");
                    if (labels != null) {
                        untitledText = labels.optString("untitled", "Untitled");
                        if (untitledText == null) {
                            untitledText = "Untitled";
                        }
                    } else {
                        untitledText = "Untitled";
                    }

                    String emptyText;
                    if (labels != null) {
                        emptyText = labels.optString("empty", "Empty note");
                        if (emptyText == null) {
                            emptyText = "Empty note";
                        }
                    } else {
                        emptyText = "Empty note";
                    }

                    JSONArray idsArray = root.optJSONArray("ids");
                    if (idsArray != null) {
                        JSONArray titlesArray = root.optJSONArray("titles");
                        JSONArray previewsArray = root.optJSONArray("previews");
                        JSONArray colorsArray = root.optJSONArray("colors");
                        if (titlesArray != null) {
                            // The titles array sets the item count. ids, previews and colors are
                            // read at the same index and fall back to an empty string, an empty
                            // string and -1 where they are shorter or absent.
                            int count = titlesArray.length();
                            List<WidgetNote> parsed = new ArrayList<>(count);
                            for (int index = 0; index < count; index++) {
                                String elementId = idsArray.optString(index, "");

                                String title = titlesArray.optString(index, "");

                                // Blank titles and titles that are only a UUID fall back to the untitled label
                                if (StringsKt.trim(title).toString().length() == 0 || title.equals(untitledText)) {  title = untitledText;
                                } else {  if (Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(title).matches()) {
                                        title = untitledText;
                                    }
                                }

                                String preview = previewsArray != null ? previewsArray.optString(index, "") : "";
                                if (preview == null) {
                                    preview = "";
                                }

                                String previewValue;
                                // A blank preview, or one that is only a UUID, shows the
                                // empty-note label; for example, "   " trims to length 0 and
                                // becomes emptyText.
                                if (StringsKt.trim(preview).toString().length() == 0) {  previewValue = emptyText;
                                } else {  if (Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(preview).matches()) {
                                        previewValue = emptyText;
                                    } else {  previewValue = preview;
                                    }
                                }

                                // A missing color gives -1, whose channel bytes are all 255. The
                                // luminance below is then 1.0, so the item gets the text colors
                                // for a light background.
                                int color = colorsArray != null ? colorsArray.optInt(index, -1) : -1;
                                String uuid = elementId;
                                parsed.add(new WidgetNote(uuid, title, previewValue, color));
                            }
                            items = parsed;
                        }
                    }
                } catch (Exception exc) {
                    // Unreadable widget data leaves the list empty
                }
            }


            // The builder is created, marked for stable ids and configured through
            // RemoteCollections before any item is added.
            RemoteViews.RemoteCollectionItems.Builder builder = RemoteCollections.configureBuilder(RemoteCollections.enableStableIds(RemoteCollections.newBuilder()));
            Iterator<WidgetNote> iterator = items.iterator();
            while (iterator.hasNext()) {
                WidgetNote note = iterator.next();
                // The item id is the uuid's String hashCode widened to long, so a note keeps the
                // same id across rebuilds while its uuid is unchanged.
                long uuidHash = note.uuid.hashCode();
                String noteUuid = note.uuid;
                int color = note.color;
                String preview = note.preview;
                String previewText = preview;
                int newlineCount = 0;
                // Counts newlines to size the preview. For example, "a\nb\nc" has 2 newlines,
                // which gives 3 lines and widget_note_item_3; 12 newlines give 13, which is
                // clamped to 8.
                for (int charIndex = 0; charIndex < previewText.length(); charIndex++) {
                    if (previewText.charAt(charIndex) == '\n') {
                        newlineCount++;
                    }
                }
                int previewLines = RangesKt.coerceIn(newlineCount + 1, 1, 8);

                RemoteViews itemView = new RemoteViews(context.getPackageName(), previewLinesLayout(previewLines));

                itemView.setTextViewText(R.id.widget_item_title, note.title);
                itemView.setTextViewText(R.id.widget_item_preview, previewText);


                // Titles are limited to one line. The preview's line limit matches the layout
                // chosen from the same count.
                itemView.setInt(R.id.widget_item_title, "setMaxLines", 1);
                itemView.setInt(R.id.widget_item_preview, "setMaxLines", previewLines);
                // Relative luminance of the note color decides between light and dark text
                boolean itemDark = ((((double) (color & 255)) * 0.0722d + ((((double) ((color >> 8) & 255)) * 0.7152d) + (((double) ((color >> 16) & 255)) * 0.2126d))) / 255.0d) < 0.5d;

                int titleColor = itemDark ? -1 : -14737633;
                int previewColor = itemDark ? -2039584 : -12303292;


                itemView.setTextColor(R.id.widget_item_title, titleColor);

                itemView.setTextColor(R.id.widget_item_preview, previewColor);


                // The note color tints the item background through setColorFilter, and cardOpacity
                // sets that background's alpha.
                itemView.setInt(R.id.widget_item_background, "setColorFilter", color);

                itemView.setFloat(R.id.widget_item_background, "setAlpha", cardOpacity);
                // The same fill-in intent goes on the background, title and preview, so a tap
                // anywhere on the item reaches that note. It is merged into the list's
                // pending-intent template, whose action is already set.
                Intent fillInIntent = new Intent("android.intent.action.VIEW");
                fillInIntent.setData(Uri.parse("kmemo://note/" + noteUuid));

                fillInIntent.putExtra("note_uuid", noteUuid);
                itemView.setOnClickFillInIntent(R.id.widget_item_background, fillInIntent);

                itemView.setOnClickFillInIntent(R.id.widget_item_title, fillInIntent);

                itemView.setOnClickFillInIntent(R.id.widget_item_preview, fillInIntent);
                RemoteCollections.addItem(builder, uuidHash, itemView);
            }
            // The finished collection replaces the list contents in one call, and the item count
            // is then logged.
            RemoteCollections.setCollection(remoteViews, builder.build());
            DebugLogger.instance.writeLog(context, "collection adapter items=" + items.size());
        } else {
            // Below API 31 the list rows come from KMemoWidgetService, and the appWidgetId extra
            // ties them to this widget.
            Intent serviceIntent = new Intent(context, KMemoWidgetService.class);
            serviceIntent.putExtra("appWidgetId", appWidgetId);

            // Intent.filterEquals ignores extras, so putting the intent's own URI form into its
            // data makes the adapter intent differ for each widget id instead of being shared.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.widget_list, serviceIntent);
        }
        // The platform empty view is shown whenever the list has no items, on both API paths.
        remoteViews.setEmptyView(R.id.widget_list, android.R.id.empty);

        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setAction("ACTION_OPEN_NOTE");
        // Mutability lets item fill-in intents be merged into this template.
        remoteViews.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        Intent createIntent = new Intent(context, MainActivity.class);
        createIntent.setAction("ACTION_CREATE_NOTE");
        // appWidgetId + 1000 keeps this request code apart from the template's appWidgetId, so
        // FLAG_UPDATE_CURRENT does not fold a widget's two PendingIntents together.
        remoteViews.setOnClickPendingIntent(R.id.widget_footer_container, PendingIntent.getActivity(context, appWidgetId + 1000, createIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        applyTheme(remoteViews, isDark);
        return remoteViews;
    }

    /**
     * Maps a line count from 1 to 8 to one of eight item layouts. Any value other than 1 to 7 uses
     * the eight-line layout.
     */
    private static int previewLinesLayout(int lines) {
        switch (lines) {
            case 1:
                return R.layout.widget_note_item_1;
            case 2:
                return R.layout.widget_note_item_2;
            case 3:
                return R.layout.widget_note_item_3;
            case 4:
                return R.layout.widget_note_item_4;
            case 5:
                return R.layout.widget_note_item_5;
            case 6:
                return R.layout.widget_note_item_6;
            case 7:
                return R.layout.widget_note_item_7;
            default:
                return R.layout.widget_note_item_8;
        }
    }

    /**
     * Removes the three per-widget keys of every deleted id in a single editor, so any later
     * onUpdate for such an id treats it as unconfigured and does a full update.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences preferences = context.getSharedPreferences("kmemo_widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("configured_" + appWidgetId);
            editor.remove("payload_version_" + appWidgetId);
            editor.remove("layout_version_" + appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }


    /**
     * Resolves the theme and opacities once for all ids, then decides for each widget how much to
     * rebuild and records what was applied.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isDark;
        List<Integer> boxed;
        long appliedPayloadVersion;
        Log.d("KMemoWidget", "onUpdate called with " + appWidgetIds.length + " widgets");
        // Masks the night-mode bits of uiMode and tests for night mode. This system value is used
        // only when the payload has no dark setting.
        isDark = (context.getResources().getConfiguration().uiMode & 48) == 32;
        File file = new File(new File(context.getFilesDir().getParentFile(), "app_flutter"), "widget_data.json");
        WidgetPayloadInfo info;

        if (!file.exists()) {
            info = new WidgetPayloadInfo();
        } else {
            try {
                String jsonText = FilesKt.readText(file, Charsets.UTF_8);
                JSONObject root = new JSONObject(jsonText);
                JSONObject settings = root.optJSONObject("settings");
                // dark stays null unless the settings object has the key, which lets the system
                // theme win when the value is resolved below.
                Boolean isDarkFromPayload = settings != null && settings.has("dark") ? Boolean.valueOf(settings.optBoolean("dark")) : null;

                Long version = root.has("version") ? Long.valueOf(root.optLong("version")) : null;


                float widgetBgOpacity;
                if (settings != null) {
                    widgetBgOpacity = (float) settings.optDouble("widgetBgOpacity", 1.0d);
                } else {
                    widgetBgOpacity = 1.0f;
                }
                // Both opacities default to 1.0 and are clamped into [0, 1]; for example, 1.7
                // becomes 1.0 and -0.2 becomes 0.0.
                float bgOpacity = RangesKt.coerceIn(widgetBgOpacity, 0.0f, 1.0f);

                float widgetCardOpacity;
                if (settings != null) {
                    widgetCardOpacity = (float) settings.optDouble("widgetCardOpacity", 1.0d);
                } else {
                    widgetCardOpacity = 1.0f;
                }
                float cardOpacity = RangesKt.coerceIn(widgetCardOpacity, 0.0f, 1.0f);
                info = new WidgetPayloadInfo(isDarkFromPayload, version, bgOpacity, cardOpacity);
            } catch (Exception e) {

                // Any read or parse failure falls back to a default WidgetPayloadInfo, the same as
                // a missing file.
                info = new WidgetPayloadInfo();
            }
        }
        Boolean isDarkValue = info.isDark;
        boolean resolvedDark = isDarkValue != null ? isDarkValue : isDark;

        boolean useCollectionItems = Build.VERSION.SDK_INT >= 31;
        SharedPreferences prefs = context.getSharedPreferences("kmemo_widget", Context.MODE_PRIVATE);
        // Collects the ids whose service-backed list must re-read its data. Only the branches that
        // run below API 31 add to it.
        ArrayList updatedWidgetIds = new ArrayList();
        // boxed only feeds the log line below.
        if (appWidgetIds.length != 0) {
            if (appWidgetIds.length != 1) {
                ArrayList<Integer> tmp = new ArrayList<>(appWidgetIds.length);

                for (int appWidgetId : appWidgetIds) {
                    tmp.add(Integer.valueOf(appWidgetId));
                }
                boxed = tmp;
            } else {
                Integer singleId = Integer.valueOf(appWidgetIds[0]);
                boxed = CollectionsKt.listOf(singleId);
            }
        } else {
            boxed = CollectionsKt.emptyList();
        }
        String idsForLog = boxed.toString();
        Long payloadVersion = info.version;
        DebugLogger logger = DebugLogger.instance;
        logger.writeLog(context, "onUpdate ids=" + idsForLog + " payloadVersion=" + payloadVersion + " collection=" + useCollectionItems);

        for (int appWidgetId : appWidgetIds) {
            String configuredKey = KeyUtils.key("configured_", appWidgetId);
            String payloadVersionKey = KeyUtils.key("payload_version_", appWidgetId);
            String layoutVersionKey = KeyUtils.key("layout_version_", appWidgetId);

            boolean isConfigured = prefs.getBoolean(configuredKey, false);

            // Long.MIN_VALUE stands for no applied payload version and -1 for no applied layout
            // version when the keys are absent.
            appliedPayloadVersion = prefs.getLong(payloadVersionKey, Long.MIN_VALUE);
            long appliedLayoutVersion = prefs.getLong(layoutVersionKey, -1L);
            // Widgets built with another layout version need a full rebuild
            boolean needsFullUpdate = appliedLayoutVersion != 7;

            float bgOpacity = info.bgOpacity;
            float cardOpacity = info.cardOpacity;

            // A full rebuild is forced when the widget was never configured or its stored layout
            // version is not 7. Otherwise only the payload version decides.
            boolean shouldReload = !isConfigured || needsFullUpdate;
            if (!shouldReload) {
                // A null payload version counts as changed every time, because it is stored as
                // Long.MIN_VALUE and never equals the applied value.
                boolean payloadChanged = payloadVersion == null || payloadVersion != appliedPayloadVersion;
                if (payloadChanged) {
                    logger.writeLog(context, "widget " + appWidgetId + " payload reload old=" + appliedPayloadVersion + " new=" + payloadVersion);
                    // Below 31 only the theme and card alpha are pushed. partiallyUpdateAppWidget
                    // on API 26 and above keeps the existing list adapter, and the id is queued so
                    // the adapter reloads its rows; below 26 the widget is rebuilt in full.
                    if (!useCollectionItems) {
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                        applyTheme(remoteViews, resolvedDark);
                        remoteViews.setFloat(R.id.widget_card, "setAlpha", bgOpacity);
                        if (Build.VERSION.SDK_INT >= 26) {
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
                        } else {
                             appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId, resolvedDark, bgOpacity, cardOpacity));
                        }
                        updatedWidgetIds.add(Integer.valueOf(appWidgetId));

                    } else {
                        // On 31 and above the items are embedded in the views, so a payload change
                        // needs a full rebuild.
                        appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId, resolvedDark, bgOpacity, cardOpacity));
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    String key = payloadVersionKey;
                    SharedPreferences.Editor put = editor.putLong(key,
                            payloadVersion != null ? payloadVersion : Long.MIN_VALUE);

                    put.apply();
                } else {
                    // Skipping the update leaves the views, and with them the list's scroll
                    // position, untouched.
                    Log.d("KMemoWidget", "Widget " + appWidgetId + " payload unchanged; keeping scroll position");
                    logger.writeLog(context, "widget " + appWidgetId + " unchanged (layout=" + appliedLayoutVersion + " payload=" + appliedPayloadVersion + ")");

                }
            } else {


                logger.writeLog(context, "widget " + appWidgetId + " full update configured=" + isConfigured + " layoutChanged=" + needsFullUpdate + " appliedLayout=" + appliedLayoutVersion);
                appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId, resolvedDark, bgOpacity, cardOpacity));

                // Records the configured flag, the applied payload version and layout version 7,
                // so the next onUpdate can take the lighter paths.
                prefs.edit().putBoolean(configuredKey, true).putLong(payloadVersionKey, payloadVersion != null ? payloadVersion : Long.MIN_VALUE).putLong(layoutVersionKey, 7L).apply();
                if (!useCollectionItems) {
                    updatedWidgetIds.add(Integer.valueOf(appWidgetId));
                }
            }
        }
        // A single notify call covers every queued id and asks each list adapter to fetch its data
        // again.
        if (!updatedWidgetIds.isEmpty()) {
            logger.writeLog(context, "notify adapter ids=" + updatedWidgetIds);
            int[] idsArray = CollectionsKt.toIntArray(updatedWidgetIds);
            appWidgetManager.notifyAppWidgetViewDataChanged(idsArray, R.id.widget_list);
        }
    }
}
