/*
 * Feeds rows to an Android collection widget from a JSON file in the app_flutter directory.
 * onDataSetChanged fills the notes list that getCount, getViewAt and getItemId read; until it
 * runs, the list is empty. Each row gets one of eight layouts by preview line count, text colors
 * picked from the card color's luminance, a rounded card bitmap and a fill-in intent carrying the
 * note's uuid. A missing file or any parse error leaves an empty list rather than throwing.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalvoto.kmemo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class NoteWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Used for the files directory, the package name of every RemoteViews and the display metrics
     * for the card bitmap.
     */
    public final Context context;
    /**
     * notes starts empty, and every failure path in onDataSetChanged resets it to an empty list.
     */
    public List<NoteData> notes = CollectionsKt.emptyList();
    /**
     * Defaults until the file supplies labels; values read once carry over to later reloads whose
     * file omits them.
     */
    public String untitledLabel = "Sem título";
    public String emptyLabel    = "Nota vazia";
    public boolean autoWrap          = true;
    public boolean strikethroughChecked = true;
    /**
     * Kept in 0..1 by onDataSetChanged and applied as the alpha of each card image.
     */
    public float   cardOpacity       = 1.0f;

    public NoteWidgetFactory(Context context) { this.context = context; }

    @Override public void onCreate() {}

    /**
     * Rebuilds notes from the data file. Labels and settings are applied before the ids and titles
     * arrays are fetched, so a file lacking ids still updates them even though the list ends up
     * empty.
     */
    @Override
    public void onDataSetChanged() {
        Log.d("KMemoWidget", "onDataSetChanged called");

        File filesDir = context.getFilesDir();
        File appDir = filesDir.getParentFile();
        File flutterDir = new File(appDir, "app_flutter");
        File dataFile = new File(flutterDir, "widget_data.json");

        if (!dataFile.exists()) {
            Log.w("KMemoWidget", "Widget data file not found: " + dataFile.getAbsolutePath());
            notes = CollectionsKt.emptyList();
        } else {
            Log.d("KMemoWidget", "Reading widget data from: " + dataFile.getAbsolutePath());

            try {
                String json = FilesKt.readText(dataFile, Charsets.UTF_8);
                JSONObject root = new JSONObject(json);

                // The opt readers take the current value as fallback, so absent keys leave earlier
                // settings untouched.
                JSONObject labels = root.optJSONObject("labels");
                if (labels != null) {
                    untitledLabel = labels.optString("untitled", untitledLabel);
                    emptyLabel    = labels.optString("empty",    emptyLabel);
                }

                JSONObject settings = root.optJSONObject("settings");
                if (settings != null) {
                    autoWrap             = settings.optBoolean("autoWrap", autoWrap);
                    strikethroughChecked = settings.optBoolean("strikethroughChecked", strikethroughChecked);
                    float opacity = (float) settings.optDouble("widgetCardOpacity", cardOpacity);
                    // Clamps into 0..1: 1.7 becomes 1.0 and -0.2 becomes 0.0.
                    cardOpacity = Math.max(0f, Math.min(1f, opacity));
                }

                // ids and titles are required, so a missing one makes getJSONArray throw into the
                // catch; previews and colors may be absent.
                JSONArray ids = root.getJSONArray("ids");
                JSONArray titles = root.getJSONArray("titles");
                JSONArray previews = root.optJSONArray("previews");
                JSONArray colors = root.optJSONArray("colors");

                List<NoteData> newNotes = new ArrayList<>();

                // titles drives the count: a shorter ids array yields empty uuids, and missing
                // preview or color entries fall back to an empty preview and opaque white.
                for (int i = 0; i < titles.length(); i++) {
                    String uuid = ids.optString(i, "");
                    String title = titles.optString(i, "");
                    String preview = (previews != null) ? previews.optString(i, "") : "";
                    int color = (colors != null) ? colors.optInt(i, 0xFFFFFFFF) : 0xFFFFFFFF;

                    preview = StringsKt.trim(preview).toString();
                    String cleanTitle = StringsKt.trim(title).toString();

                    // Títulos e previews vazios ou que são apenas um UUID usam os textos por omissão
                    if (cleanTitle.isEmpty() || cleanTitle.equals(untitledLabel)
                            || Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(cleanTitle).matches()) {
                        cleanTitle = untitledLabel;
                    }
                    if (preview.isEmpty()
                            || Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(preview).matches()) {
                        preview = emptyLabel;
                    }

                    newNotes.add(new NoteData(uuid, cleanTitle, preview, color));
                }

                // Swapped in only after every entry is built, so a failure midway never exposes a
                // partial list.
                notes = newNotes;

            } catch (Exception e) {
                Log.e("KMemoWidget", "Erro ao ler ficheiro de dados do widget", e);
                notes = CollectionsKt.emptyList();
            }
        }

        Log.d("KMemoWidget", "Loaded " + notes.size() + " notes");

        DebugLogger.instance.writeLog(context, "onDataSetChanged notes=" + notes.size());
    }

    @Override public void onDestroy() {}

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getItemId, which hashes the uuid, so a note keeps its id across reloads.
        return true;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions past the end get a blank collapsed row.
        if (position >= notes.size()) return new RemoteViews(context.getPackageName(), R.layout.widget_notes_collapsed);

        NoteData note = notes.get(position);
        String preview = note.preview;
        int color = note.colorInt;
        String uuid = note.uuid;

        // Lines are newlines plus one, clamped to 1..8: a preview "a\nb\nc" gives 3 and
        // widget_notes_l3, while eleven lines give 8 and widget_notes_l8.
        int lineCount = 1;
        for (int i = 0; i < preview.length(); i++) {
            if (preview.charAt(i) == '\n') lineCount++;
        }
        lineCount = Math.max(1, Math.min(8, lineCount));

        int layoutId;
        // One layout per line count; the eight cases match getViewTypeCount.
        switch (lineCount) {
            case 1: layoutId = R.layout.widget_notes_collapsed; break;
            case 2: layoutId = R.layout.widget_notes_l2; break;
            case 3: layoutId = R.layout.widget_notes_l3; break;
            case 4: layoutId = R.layout.widget_notes_l4; break;
            case 5: layoutId = R.layout.widget_notes_l5; break;
            case 6: layoutId = R.layout.widget_notes_l6; break;
            case 7: layoutId = R.layout.widget_notes_l7; break;
            default: layoutId = R.layout.widget_notes_l8; break;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        try {
            view.setTextViewText(R.id.widget_note_title, note.title);
            view.setTextViewText(R.id.widget_note_preview, note.preview);
            view.setInt(R.id.widget_note_title, "setMaxLines", 1);
            view.setInt(R.id.widget_note_preview, "setMaxLines", lineCount);

            // Alpha is ignored. Rec. 709 weights give a luminance in 0..1, and under 0.5 counts as
            // dark and gets light text. White 0xFFFFFFFF gives 1.0 and dark grey text; navy
            // 0xFF000080 gives about 0.036 and white text.
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            double luminance = (0.2126 * r + 0.7152 * g + 0.0722 * b) / 255.0;
            boolean dark = luminance < 0.5;
            int titleColor = dark ? 0xFFFFFFFF : 0xFF1F1F1F;
            int previewColor = dark ? 0xFFE0E0E0 : 0xFF444444;

            view.setTextColor(R.id.widget_note_title, titleColor);
            view.setTextColor(R.id.widget_note_preview, previewColor);

            int dpPerLine = 18;
            // 46 dp plus 18 dp per line: three lines make a 100 dp card.
            int cardHeightDp = 46 + (lineCount * dpPerLine);
            Bitmap cardBitmap = createCardBitmap(context, color, cardHeightDp);
            view.setImageViewBitmap(R.id.widget_note_bg, cardBitmap);
            // Applied to the background view only, not to the title or preview views.
            view.setFloat(R.id.widget_note_bg, "setAlpha", cardOpacity);

            android.content.Intent fillInIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            // The uuid goes into both the data URI and the note_uuid extra; an empty uuid leaves
            // the URI ending in note/.
            fillInIntent.setData(android.net.Uri.parse("kmemo://note/" + uuid));
            fillInIntent.putExtra("note_uuid", uuid);
            Log.d("WIDGET_DEBUG", "Widget item " + position + ": fillInIntent data=kmemo://note/" + uuid);
            // Set on the card, title and preview so a tap on any of them carries the same note.
            view.setOnClickFillInIntent(R.id.widget_note_bg, fillInIntent);
            view.setOnClickFillInIntent(R.id.widget_note_title, fillInIntent);
            view.setOnClickFillInIntent(R.id.widget_note_preview, fillInIntent);

            return view;
        } catch (Exception e) {
            Log.e("KMemoWidget", "Erro ao criar view da posição " + position, e);
            DebugLogger.instance.writeLog(context, "getViewAt(" + position + ") error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return view;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Shown while a row loads: the collapsed layout with both texts blanked.
        RemoteViews loading = new RemoteViews(context.getPackageName(), R.layout.widget_notes_collapsed);
        loading.setTextViewText(R.id.widget_note_title, "");
        loading.setTextViewText(R.id.widget_note_preview, "");
        return loading;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public long getItemId(int position) {
        NoteData note = (position >= 0 && position < notes.size()) ? notes.get(position) : null;
        // Widens the uuid's String hash to long; out-of-range positions fall back to the position
        // itself.
        return (note != null) ? note.uuid.hashCode() : (long) position;
    }

    /** Gera um bitmap arredondado com cor sólida. */
    public static Bitmap createCardBitmap(Context context, int color, int heightDp) {
        // Width is the screen width less 24 dp, and height is heightDp in pixels: at density 2.625
        // on a 1080 px screen, 100 dp gives a 1017 by 262 px bitmap.
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float cornerPx = 24 * density;
        int widthPx = screenWidth - (int) cornerPx;
        int heightPx = (int) (heightDp * density);

        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The corner radius reuses the same 24 dp value that was subtracted from the width.
        drawable.setCornerRadius(cornerPx);
        // Full ARGB color, so the note color's own alpha also shows on the card.
        drawable.setColor(color);
        drawable.setBounds(0, 0, widthPx, heightPx);
        drawable.draw(canvas);

        return bitmap;
    }
}
