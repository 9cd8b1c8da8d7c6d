package com.brirelio.view.main;

import java.awt.Desktop;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Routes the operating system's native Quit action to the application's exit
 * logic instead of letting it terminate the JVM directly.
 *
 * <p>Installed reflectively: the {@code java.awt.desktop} API does not exist
 * before Java 9. The handler is only installed when the platform supports
 * {@code APP_QUIT_HANDLER}.
 *
 * <p>Every failure is logged and swallowed.
 */
final class NativeQuit {

    private static final Logger LOG = Logger.getLogger(NativeQuit.class.getName());

    private NativeQuit() {}

    /**
     * Tries to install the native quit handler.
     *
     * @param exitApplication the application's exit logic
     * @return true if a handler was installed
     */
    static boolean install(Runnable exitApplication) {
        try {
            // Headless or unsupported desktops get no handler.
            if (!Desktop.isDesktopSupported()) {
                return false;
            }
            Desktop desktop = Desktop.getDesktop();
            // Capability probe (APP_QUIT_HANDLER, API 9+): only install when
            // the platform can actually fire the callback.
            Desktop.Action quitAction = desktopAction("APP_QUIT_HANDLER");
            // The lookup is null on Java 8, where the constant does not exist; an unsupported
            // action would never fire.
            if (quitAction == null || !desktop.isSupported(quitAction)) {
                return false;
            }
            // Loaded by name so this class still loads where the interface is absent.
            Class<?> handlerType = Class.forName("java.awt.desktop.QuitHandler");
            Method setter = Desktop.class.getMethod("setQuitHandler", handlerType);
            setter.invoke(desktop, handler(handlerType, exitApplication));
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Missing on Java 8, or java.desktop is not available.
            LOG.log(Level.FINE, "Native Quit is not routed to the application exit", e);
            return false;
        }
    }

    /**
     * A {@code QuitHandler} proxy that runs the exit logic on the EDT for a
     * quit request; the {@code Object} methods get identity semantics and
     * any other method returns null.
     */
    static Object handler(Class<?> handlerType, Runnable exitApplication) {
        return Proxy.newProxyInstance(
                handlerType.getClassLoader(),
                new Class<?>[] { handlerType },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "handleQuitRequestWith":
                            // The callback may arrive off the EDT; the exit logic is queued onto
                            // the EDT and the QuitResponse argument is not touched.
                            SwingUtilities.invokeLater(exitApplication);
                            return null;
                        case "equals":
                            // Object methods on a proxy also reach this handler; returning null
                            // for hashCode's int would throw NullPointerException on unboxing.
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "SEPA Generator Pro quit handler";
                        default:
                            // Null only fits void methods; a primitive-returning method would
                            // throw here.
                            return null;
                    }
                });
    }

    /** Looks up a {@link Desktop.Action} constant by name (API 9+). */
    private static Desktop.Action desktopAction(String name) {
        // Scanning values() instead of valueOf avoids IllegalArgumentException when the constant
        // is absent.
        for (Desktop.Action action : Desktop.Action.values()) {
            if (action.name().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
