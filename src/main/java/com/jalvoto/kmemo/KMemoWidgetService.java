/*
 * Supplies list rows for widgets below API 31. Each request gets a new NoteWidgetFactory built on
 * the application context.
 */
package com.jalvoto.kmemo;

import app.widget.NoteWidgetFactory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

public final class KMemoWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context context = getApplicationContext();
        return new NoteWidgetFactory(context);
    }
}
