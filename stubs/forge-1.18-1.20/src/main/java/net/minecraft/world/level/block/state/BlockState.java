/* Stand-in for Minecraft 1.18.2's BlockState (a host, not rebuilt): a block and its property values. */
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values = new HashMap<>();

    public BlockState(Block block) {
        this.block = block;
    }

    public <T extends Comparable<T>> BlockState with(Property<T> property, T value) {
        values.put(property, value);
        return this;
    }

    /** getBlock() */
    public Block m_60734_() {
        return block;
    }

    /** getValue(property) */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return property.cast(values.get(property));
    }
}
