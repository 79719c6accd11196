/* Stand-in for Minecraft's DirectionProperty (a host, not rebuilt). */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty() {
        super(Direction.class);
    }
}
