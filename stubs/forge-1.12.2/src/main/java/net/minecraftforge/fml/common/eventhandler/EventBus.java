/* Stand-in for Forge 1.12.2's EventBus (a host, not rebuilt): post calls every registered object's @SubscribeEvent method that takes the event. */
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    public void register(Object target) { if (!listeners.contains(target)) listeners.add(target); }
    public boolean post(Event event) {
        for (Object target : listeners) for (Method m : target.getClass().getMethods())
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)) {
                try { m.invoke(target, event); } catch (InvocationTargetException e) { throw new RuntimeException(e.getCause()); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            }
        return false;
    }
}
