package com.brirelio.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the open workspaces that shared business data (profiles, mappings) changed. */
public final class BusinessDataChanges {

    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private BusinessDataChanges() {
    }

    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    public static void fire() {
        LISTENERS.forEach(Runnable::run);
    }
}
