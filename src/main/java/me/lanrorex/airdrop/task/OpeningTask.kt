/*
 * Counts the active drop down by one per run. When secondsToOpen reaches zero, it marks the drop
 * open and throws out its loot. It then schedules a cleanup that explodes the site, clears the
 * structure, bar and hologram, and sets activeAirDrop to null. The task cancels itself once it
 * opens the drop or finds none, so the opening happens only once.
 */
package me.lanrorex.airdrop.task

import eu.decentsoftware.holograms.api.DHAPI
import me.lanrorex.airdrop.activeAirDrop
import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.blastPower
import me.lanrorex.airdrop.dropItemGlowing
import me.lanrorex.airdrop.dropVector
import me.lanrorex.airdrop.itemIds
import org.bukkit.Material
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.Vector
import kotlin.random.Random

class OpeningTask : BukkitRunnable() {

    override fun run() {
        if (activeAirDrop == null) {
            cancel()
            return
        }
        if (activeAirDrop!!.secondsToOpen <= 0) {
            activeAirDrop!!.isOpen = true
            activeAirDrop!!.airData.dropsId.forEach { loot ->
                val item = itemIds[loot] ?: return@forEach
                val drop = activeAirDrop!!.location.world.dropItem(activeAirDrop!!.location.clone().add(0.0, 5.0, 0.0), item)
                drop.isGlowing = dropItemGlowing
                // Sideways speed is random: a dropVector x of 0.3 gives between -0.3 and 0.3. The
                // upward speed is fixed at y.
                drop.velocity = Vector(
                    Random.nextDouble(-dropVector.x, dropVector.x),
                    dropVector.y,
                    Random.nextDouble(-dropVector.z, dropVector.z)
                )
            }
            // blastAfterOpen is the delay in server ticks.
            app.server.scheduler.runTaskLater(app, {
                activeAirDrop?.let { airDrop ->
                    airDrop.location.createExplosion(blastPower.toFloat(), false, false)
                    // Passing false skips physics updates to neighbouring blocks.
                    airDrop.structure.blocks.forEach { block ->
                        block.setType(Material.AIR, false)
                    }
                    airDrop.bossBar.removeAll()
                    DHAPI.removeHologram(airDrop.hologramId)
                }
                activeAirDrop = null
            }, activeAirDrop!!.airData.blastAfterOpen.toLong())
            cancel()
            return
        }
        activeAirDrop!!.secondsToOpen -= 1
    }

}
