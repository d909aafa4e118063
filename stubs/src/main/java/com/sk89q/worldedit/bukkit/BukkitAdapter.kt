// Stand-in for WorldEdit's BukkitAdapter. Not the real plug-in.
package com.sk89q.worldedit.bukkit

import com.sk89q.worldedit.world.World

object BukkitAdapter {
    @JvmStatic
    fun adapt(world: org.bukkit.World) = World(world)
}
