/*
 * Immutable row value for the widget list: note uuid, display title, preview text and a packed
 * ARGB color. Equality compares all four fields with null-safe string checks, while hashCode calls
 * hashCode on each string and so needs them non-null.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/**
 * Nota lida do ficheiro de dados do widget.
 */
public final class NoteData {
    public final String uuid;
    public final String title;
    public final String preview;
    /**
     * Packed ARGB; NoteWidgetFactory fills it with opaque white, 0xFFFFFFFF, when the colors array
     * lacks an entry.
     */
    public final int colorInt;

    public NoteData(String uuid, String title, String preview, int colorInt) {
        this.uuid = uuid;
        this.title = title;
        this.preview = preview;
        this.colorInt = colorInt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteData)) {
            return false;
        }
        NoteData other = (NoteData) o;
        if (!Intrinsics.areEqual(uuid, other.uuid)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(preview, other.preview)) {
            return false;
        }
        return colorInt == other.colorInt;
    }

    @Override
    public int hashCode() {
        // Folds the fields as ((uuid*31 + title)*31 + preview)*31 + colorInt, covering the same
        // fields equals compares.
        int result = uuid.hashCode() * 31;
        result = (title.hashCode() + result) * 31;
        result = (preview.hashCode() + result) * 31;
        return Integer.hashCode(colorInt) + result;
    }

    @Override
    public String toString() {
        return "NoteData(uuid=" + uuid + ", title=" + title + ", preview=" + preview + ", colorInt=" + colorInt + ")";
    }
}
