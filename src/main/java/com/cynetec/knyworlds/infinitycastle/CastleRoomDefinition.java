/*
 * Describes a room type by its template ids, selection weight and rotation flag. It also holds
 * optional definitions for the adjacent +X and +Z cells.
 */
package com.cynetec.knyworlds.infinitycastle;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record CastleRoomDefinition(
        ResourceLocation id,
        ResourceLocation bottomTemplate,
        @Nullable ResourceLocation topTemplate,
    int weight,
    boolean allowRotation,
    @Nullable CastleRoomDefinition positiveXNeighbor,
    @Nullable CastleRoomDefinition positiveZNeighbor
) {
    /**
     * Double height depends only on whether topTemplate is set.
     */
    public boolean isDoubleHeight() {
        return this.topTemplate != null;
    }

    public boolean hasPositiveXNeighbor() {
        return this.positiveXNeighbor != null;
    }

    public boolean hasPositiveZNeighbor() {
        return this.positiveZNeighbor != null;
    }

    /**
     * True if either the +X or the +Z neighbour is set.
     */
    public boolean hasHorizontalNeighbor() {
        return hasPositiveXNeighbor() || hasPositiveZNeighbor();
    }
}
