/*
 * Sorts two corners, given in any order, into per-axis minimum and maximum bounds and lists every
 * block of the box between them in one world.
 */
package me.lanrorex

import kotlin.math.max
import kotlin.math.min

import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block

/**
 * A box of blocks between two corners in one world; both corners are inside it.
 */
class Cuboid(private val world: World, x1: Int, y1: Int, z1: Int, x2: Int, y2: Int, z2: Int) {

    private val minX = min(x1, x2)
    private val minY = min(y1, y2)
    private val minZ = min(z1, z2)
    private val maxX = max(x1, x2)
    private val maxY = max(y1, y2)
    private val maxZ = max(z1, z2)

    constructor(first: Location, second: Location) :
            this(first.world, first.blockX, first.blockY, first.blockZ, second.blockX, second.blockY, second.blockZ)

    /**
     * Builds a new list on each read, x outermost, then y, then z; corners 0,0,0 and 1,2,1 give
     * 2·3·2 = 12 blocks.
     */
    val blocks: List<Block>
        get() = (minX..maxX).flatMap { x ->
            (minY..maxY).flatMap { y -> (minZ..maxZ).map { z -> world.getBlockAt(x, y, z) } }
        }
}
