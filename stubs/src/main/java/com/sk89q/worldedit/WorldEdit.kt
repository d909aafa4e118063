// Stand-in for WorldEdit's edit sessions: block changes are queued, then set in the stand-in world
// when the session is flushed. Not the real plug-in.
package com.sk89q.worldedit

import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.world.World
import org.bukkit.Material

class WorldEdit private constructor() {
    val editSessionFactory = EditSessionFactory()

    companion object {
        private val instance = WorldEdit()

        @JvmStatic
        fun getInstance() = instance
    }
}

class EditSessionFactory {
    /**
     * maxBlocks is ignored here; WorldEdit caps the changes.
     */
    fun getEditSession(world: World, maxBlocks: Int) = EditSession(world)
}

class EditSession(private val world: World) {
    val changes = linkedMapOf<BlockVector3, Material>()

    fun flushSession() {
        changes.forEach { (at, type) -> world.bukkit.getBlockAt(at.x, at.y, at.z).setType(type, false) }
        changes.clear()
    }
}
