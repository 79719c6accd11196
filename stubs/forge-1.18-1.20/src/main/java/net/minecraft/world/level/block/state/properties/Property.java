/* Stand-in for Minecraft's block state Property (a host, not rebuilt). */
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    private final Class<T> type;

    public Property(Class<T> type) {
        this.type = type;
    }

    public T cast(Object value) {
        return type.cast(value);
    }
}
