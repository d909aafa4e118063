// Stand-in for WorldEdit's BlockVector3. Not the real plug-in.
package com.sk89q.worldedit.math

import kotlin.math.floor

data class BlockVector3(val x: Int, val y: Int, val z: Int) {
    val blockX get() = x
    val blockY get() = y
    val blockZ get() = z

    fun add(o: BlockVector3) = BlockVector3(x + o.x, y + o.y, z + o.z)
    fun subtract(o: BlockVector3) = BlockVector3(x - o.x, y - o.y, z - o.z)

    companion object {
        @JvmStatic
        fun at(x: Double, y: Double, z: Double) = BlockVector3(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())
    }
}
