/*
 * Finds airdrop positions and maps schematic bounds onto the world. getSafeLocation runs on the
 * main thread, samples random columns through getRandomLocation, finds each column's surface with
 * getGround, and hands the first suitable ground block to the callback. A spot fits when the 3x3
 * layer above the ground block is all empty and the 3x3 floor has no empty or liquid block.
 * getMinimumPoint and getMaximumPoint shift a clipboard's region corners by their offset from its
 * origin onto a target location. BossProcessor also uses getGround.
 */
package me.lanrorex.airdrop.general

import com.sk89q.worldedit.extent.clipboard.Clipboard

import java.util.concurrent.ThreadLocalRandom
import java.util.function.Consumer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import me.lanrorex.Cuboid
import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.areaRadius

import org.bukkit.Location
import org.bukkit.Material

object LocationSearchProcessor {

    const val worldBorder = 5000.0

    /**
     * Picks random columns within plus or minus areaRadius until one fits; there is no attempt
     * limit.
     */
    fun getSafeLocation(world: String, onComplete: Consumer<Location>) {
        app.logger.info("[LocationSearchProcessor] Starting new task...")
        app.server.scheduler.runTask(app, Runnable {
            var found = false
            var attempt = 0
            while(!found) {
                attempt += 1
                // The y of 0 has no effect, because getGround sets its own heights.
                val l = getRandomLocation(Location(app.server.getWorld(world), -areaRadius, 0.0, -areaRadius), Location(app.server.getWorld(world), areaRadius, 0.0, areaRadius))
                app.logger.info("[LocationSearchProcessor] Check location... (#$attempt)")
                val groundLoc = getGround(l) ?: continue

                // A 3x3 layer one block above the ground, centred on the ground column.
                val layerAbove = Cuboid(groundLoc.world, groundLoc.blockX-1, groundLoc.blockY+1, groundLoc.blockZ-1, groundLoc.blockX+1, groundLoc.blockY+1, groundLoc.blockZ+1)
                val floor = Cuboid(groundLoc.world, groundLoc.blockX-1, groundLoc.blockY, groundLoc.blockZ-1, groundLoc.blockX+1, groundLoc.blockY, groundLoc.blockZ+1)
                // All 9 blocks above must be empty.
                if(layerAbove.blocks.filter { it.isEmpty }.size == 9) {
                    // The floor fails if any of its 9 blocks is empty or liquid.
                    if(!floor.blocks.any { it.isEmpty || it.isLiquid || it.type == Material.WATER || it.type == Material.LAVA }) {
                        found = true
                        app.logger.info("[LocationSearchProcessor] All good! Ending task... (x: ${groundLoc.x} y: ${groundLoc.y} z: ${groundLoc.z}")
                        onComplete.accept(groundLoc)
                    }
                }
            }
        })
    }

    /**
     * Example: region minimum x 7 and origin x 10 give an offset of -3, so a target blockX of 100
     * yields 97; getMaximumPoint works the same way.
     */
    fun getMinimumPoint(loc: Location, clipboard: Clipboard): Location {
        return Location(
            loc.world,
            (loc.blockX + (clipboard.region.minimumPoint.x - clipboard.origin.blockX)).toDouble(),
            (loc.blockY + (clipboard.region.minimumPoint.y - clipboard.origin.blockY)).toDouble(),
            (loc.blockZ + (clipboard.region.minimumPoint.z - clipboard.origin.blockZ)).toDouble())
    }

    fun getMaximumPoint(loc: Location, clipboard: Clipboard): Location {
        return Location(
            loc.world,
            (loc.blockX + (clipboard.region.maximumPoint.x - clipboard.origin.blockX)).toDouble(),
            (loc.blockY + (clipboard.region.maximumPoint.y - clipboard.origin.blockY)).toDouble(),
            (loc.blockZ + (clipboard.region.maximumPoint.z - clipboard.origin.blockZ)).toDouble())
    }

    fun getRandomLocation(loc1: Location, loc2: Location, delta: Boolean = false): Location {
        val minX = min(loc1.x, loc2.x)
        val minZ = min(loc1.z, loc2.z)

        val maxX = max(loc1.x, loc2.x)
        val maxZ = max(loc1.z, loc2.z)
        // With delta, the random coordinate itself is halved, so a range of -100 to 100 yields
        // values around -50 to 50.
        return Location(loc1.world, (if(delta) randomDouble(minX, maxX) / 2 else randomDouble(minX, maxX)), 0.0,  (if(delta) randomDouble(minZ, maxZ) / 2 else randomDouble(minZ, maxZ)))
    }

    private fun randomDouble(min: Double, max: Double): Double {
        // nextDouble(bound) returns a value in [0, bound), so the result lies in [min, max + 1),
        // e.g. min -10 and max 10 give [-10, 11).
        return min + ThreadLocalRandom.current().nextDouble(abs(max - min + 1))
    }

    // Scans down from y=120 to y=50 for the first solid or liquid block
    fun getGround(loc: Location): Location? {
        for(y in 120 downTo 50) {
            // The clone leaves the caller's location unchanged.
            val l = loc.clone()
            l.y = y.toDouble()
            if (!l.block.isEmpty || l.block.isLiquid) {
                // The result keeps the given x and z and takes the found block's y.
                return l
            }
        }

        // Null when every block from 120 down to 50 is empty.
        return null
    }
}
