/*
 * Wraps the API 31 RemoteCollectionItems builder calls so a widget can carry its list items in
 * memory. The order is: make a builder, turn on stable ids, set the view-type count, add one
 * RemoteViews per item id, then hand the built items to the list view.
 */
package app.compat;

import android.widget.RemoteViews;

import com.jalvoto.kmemo.R;

/**
 * API 31 calls for embedded collection items, kept apart from callers that also run on older
 * versions.
 */
public final class RemoteCollections {
    public static RemoteViews.RemoteCollectionItems.Builder newBuilder() {
        return new RemoteViews.RemoteCollectionItems.Builder();
    }

    public static RemoteViews.RemoteCollectionItems.Builder enableStableIds(RemoteViews.RemoteCollectionItems.Builder builder) {
        return builder.setHasStableIds(true);
    }

    /** One view type per line-count layout, as NoteWidgetFactory.getViewTypeCount. */
    public static RemoteViews.RemoteCollectionItems.Builder configureBuilder(RemoteViews.RemoteCollectionItems.Builder builder) {
        return builder.setViewTypeCount(8);
    }

    public static void addItem(RemoteViews.RemoteCollectionItems.Builder builder, long id, RemoteViews views) {
        builder.addItem(id, views);
    }

    public static void setCollection(RemoteViews views, RemoteViews.RemoteCollectionItems items) {
        // The target is always the widget_list id, so the views passed in must come from a layout
        // that holds that list.
        views.setRemoteAdapter(R.id.widget_list, items);
    }
}
