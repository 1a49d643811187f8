/*
 * A process-wide singleton event bus. Subscribers live in a list, and post delivers on the main
 * thread: synchronously when already there, otherwise through a Handler on the main looper.
 * Delivery works on a snapshot of the list, skips subscribers removed meanwhile and finds each
 * handler by reflection. A handler matches only when its parameter class equals the event's class
 * exactly, so handlers for a superclass or interface are not called. An exception thrown by a
 * handler propagates out of delivery, and later subscribers do not get that event.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: post(event) calls, on the main thread, each registered object's public
 * onEventMainThread(E) whose parameter type is the posted event's class.
 */
public class AppEventBus {
    private static final AppEventBus INSTANCE = new AppEventBus();
    /**
     * contains uses equals, so registering the same object twice keeps one entry.
     */
    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(final Object event) {
        // On the main thread, the handlers run before post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            // The snapshot lets handlers register or unregister during delivery without breaking
            // the loop.
            targets = new ArrayList<Object>(subscribers);
        }
        for (Object subscriber : targets) {
            // Skips a subscriber that an earlier handler unregistered during this same delivery.
            if (!isRegistered(subscriber)) {
                continue;
            }
            // The lookup runs on every delivery; nothing is cached.
            Method method = findHandler(subscriber.getClass(), event.getClass());
            if (method == null) {
                continue;
            }
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the handler's own RuntimeException or Error
                // propagates unchanged.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
        }
    }

    private static Method findHandler(Class<?> type, Class<?> eventType) {
        // getMethods lists only public methods, including inherited ones. The first match wins,
        // and bridge methods are skipped.
        for (Method method : type.getMethods()) {
            if (method.getName().equals("onEventMainThread") && !method.isBridge()
                    && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == eventType) {
                // Without this, invoking a public method declared in a non-public class, such as
                // an anonymous or private subscriber, throws IllegalAccessException.
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
