package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Stand-in for Forge's event bus: registers the static {@code @SubscribeEvent} methods of a class and posts each
 * event to the listeners of its type or a supertype, by priority, then in order of registration.
 */
public class EventBus {
    private record Listener(Method method, Class<?> eventType, EventPriority priority) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Class<?> subscriber) {
        // Scans declared methods of any visibility and skips inherited ones, whereas Forge's bus
        // reads public methods through getMethods, inherited ones included.
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but is not a static method taking one Event");
            }
            method.setAccessible(true);
            listeners.add(new Listener(method, method.getParameterTypes()[0], annotation.priority()));
        }
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    public void post(Event event) {
        // Every matching listener runs, with none of the cancellation or receiveCanceled handling
        // of Forge's bus.
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.eventType().isInstance(event)) {
                continue;
            }
            try {
                listener.method().invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
