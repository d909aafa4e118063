// Stand-in for the Paper API's Block: a view of one place in the stand-in world. Not the real API.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

class Block(private val world: World, val x: Int, val y: Int, val z: Int) {
    val type: Material get() = world.changed[Triple(x, y, z)] ?: world.flatType(y)
    val isEmpty get() = type == Material.AIR
    val isLiquid get() = type == Material.WATER || type == Material.LAVA
    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())

    /**
     * applyPhysics is ignored here; Paper updates neighbouring blocks when it is true.
     */
    fun setType(type: Material, applyPhysics: Boolean) {
        if (type == world.flatType(y)) world.changed.remove(Triple(x, y, z)) else world.changed[Triple(x, y, z)] = type
    }
}
