/*
 * dependencies names the initializer classes whose create must finish before this one's create
 * receives the context.
 */
package app.startup;

import android.content.Context;

import java.util.List;

/**
 * A component that AppInitializer creates once its dependencies are created.
 */
public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
