/*
 * Builds a process-wide registry of created components. discoverAndInitialize picks Initializer
 * classes out of a metadata bundle, and doInitialize creates each one depth first after its
 * declared dependencies. Results are cached in initialized, keyed by class, so a class already
 * created is skipped. A per-run set of classes under construction catches dependency cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.jalvoto.kmemo.R;

import errors.InitializationException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Discovers components listed in a metadata bundle and initializes them
 * together with their dependencies.
 */
public final class AppInitializer {

  public final HashMap initialized;
  public final HashSet discovered;
  public final Context appContext;
  public static volatile AppInitializer instance;
  public static final Object lock = new Object();

  public AppInitializer(Context context) {
    // Keeps the application context rather than the caller's, so an activity passed in is not held
    // by the singleton.
    appContext = context.getApplicationContext();
    discovered = new HashSet();
    initialized = new HashMap();
  }

  /**
   * Uses double-checked locking on the volatile field. Only the first call's context is used, and
   * later calls get the same instance whatever context they pass.
   */
  public static AppInitializer getInstance(Context context) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new AppInitializer(context);
        }
      }
    }
    return instance;
  }

  public final void discoverAndInitialize(Bundle metadata) {
    // Initialize components specified by the app resources
    String startup = appContext.getString(R.string.androidx_startup);
    if (metadata != null) {
      try {
        Set keys = metadata.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String key = (String) it.next();
          // Only entries whose string value equals the startup marker resource are candidates, and
          // the key itself is taken as the class name.
          if (startup.equals(metadata.getString(key, null))) {
            Class clazz = Class.forName(key);
            if (Initializer.class.isAssignableFrom(clazz)) {
              discovered.add(clazz);
            }
          }
        }
      } catch (ClassNotFoundException exception) {
        // One class that cannot be loaded aborts the whole call before any component is
        // initialized.
        throw new InitializationException(exception);
      }

      // Initialize every discovered component
      HashSet initializing = new HashSet();
      for (Object clazz : discovered) {
        doInitialize((Class) clazz, initializing);
      }
    }
  }

  public final void doInitialize(
      Class component,
      HashSet initializing) {

    HashMap components = initialized;
    boolean tracing = androidx.tracing.Trace.isEnabled();
    try {
      if (tracing) {
        Trace.beginSection(androidx.tracing.Trace.truncatedTraceSectionLabel(component.getSimpleName()));
      }
      // Example: A depends on B and B depends on A. initializing holds A, then B, and the nested
      // call for A lands here.
      if (initializing.contains(component)) {
        String message = "Cannot initialize " + component.getName() + ". Cycle detected.";
        throw new IllegalStateException(message);
      }
      if (!components.containsKey(component)) {
        initializing.add(component);
        try {
          Class _class = component;
          Constructor constructor = _class.getDeclaredConstructor();
          Initializer instance = (Initializer) constructor.newInstance();
          List dependencies = instance.dependencies();
          if (!dependencies.isEmpty()) {
            Iterator it = dependencies.iterator();
            while (it.hasNext()) {
              Class clazz = (Class) it.next();
              if (components.containsKey(clazz)) {
                continue;
              }
              doInitialize(clazz, initializing);
            }
          }
          Object result = instance.create(appContext);
          initializing.remove(component);
          components.put(component, result);
        } catch (Throwable exception) {
          // Also catches a cycle error or failure thrown from a nested dependency call, so each
          // enclosing level wraps it once more.
          throw new InitializationException(exception);
        }
        return;
      }
      components.get(component);
    }
    finally {
      Trace.endSection();
    }
  }

}
