/* Stand-in for Forge's IEventBus (a host, not rebuilt): listeners added, events posted to them. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** Delivers the event to the listeners; the stand-in's mod bus carries one kind of event, client setup. */
    void post(Event event);
}
