/*
 * Immutable value holding a note's uuid, title, preview and packed color, with the same field
 * layout, equality and hash scheme as NoteData under a color field name. equals tolerates null
 * strings through Intrinsics.areEqual, but hashCode dereferences each string and needs all three
 * non-null.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/**
 * Nota do widget: UUID, título, preview e cor.
 */
public final class WidgetNote {
    public final String uuid;
    public final String title;
    public final String preview;
    public final int color;

    public WidgetNote(String uuid, String title, String preview, int color) {
        this.uuid = uuid;
        this.title = title;
        this.preview = preview;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetNote)) {
            return false;
        }
        WidgetNote other = (WidgetNote) o;
        if (!Intrinsics.areEqual(uuid, other.uuid)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(preview, other.preview)) {
            return false;
        }
        return color == other.color;
    }

    @Override
    public int hashCode() {
        int result = uuid.hashCode() * 31;
        result = (title.hashCode() + result) * 31;
        result = (preview.hashCode() + result) * 31;
        // Integer.hashCode returns color unchanged, so the result is ((uuid*31 + title)*31 +
        // preview)*31 + color.
        return Integer.hashCode(color) + result;
    }

    @Override
    public String toString() {
        return "WidgetNote(uuid=" + uuid + ", title=" + title + ", preview=" + preview + ", color=" + color + ")";
    }
}
