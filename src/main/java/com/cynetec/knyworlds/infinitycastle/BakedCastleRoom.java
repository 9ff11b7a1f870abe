/*
 * Holds a room definition with its data already loaded, split into bottom and top halves. Each
 * half has its size and structure template, its room-relative blocks and entities, its bridge
 * connectors, and its occupied positions as long keys.
 */
package com.cynetec.knyworlds.infinitycastle;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public record BakedCastleRoom(
    CastleRoomDefinition definition,
    Vec3i bottomSize,
    Vec3i topSize,
    StructureTemplate bottomTemplate,
    StructureTemplate topTemplate,
    List<BakedRoomBlock> bottomBlocks,
    List<BakedRoomBlock> topBlocks,
    List<BakedRoomEntity> bottomEntities,
    List<BakedRoomEntity> topEntities,
    List<CastleConnector> bottomConnectors,
    List<CastleConnector> topConnectors,
    Set<Long> bottomOccupiedBlocks,
    Set<Long> topOccupiedBlocks
) {
    public boolean isDoubleHeight() {
        return this.definition.isDoubleHeight();
    }
}
