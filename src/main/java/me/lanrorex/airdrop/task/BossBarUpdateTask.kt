/*
 * Each run rewrites the boss bar title and the first hologram page to match the drop's stage:
 * opened, boss still alive, or boss killed and counting down. Each stage has its own message key
 * and hologram config list, with %named%, %location%, %time% and %health% filled in. While the
 * boss lives, the task also pulls it back if it has strayed more than bossMoveRadius from the
 * drop. Nothing happens while activeAirDrop is null.
 */
package me.lanrorex.airdrop.task

import eu.decentsoftware.holograms.api.DHAPI
import me.lanrorex.airdrop.activeAirDrop
import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.bossMoveRadius
import me.lanrorex.airdrop.bossProcessor
import me.lanrorex.airdrop.bosses
import me.lanrorex.airdrop.message
import me.lanrorex.airdrop.toChat
import org.bukkit.ChatColor
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.scheduler.BukkitRunnable

class BossBarUpdateTask : BukkitRunnable() {

    override fun run() {
        if (activeAirDrop == null) return
        // The open check comes first, so an opened drop shows the opened text whatever
        // isBossKilled holds.
        if (activeAirDrop!!.isOpen) {
            activeAirDrop!!.bossBar.setTitle(
                ChatColor.translateAlternateColorCodes(
                    '&',
                    message("messages.bossbarBossOpened").replace("%location%", activeAirDrop!!.location.toChat())
                        .replace("%named%", activeAirDrop!!.airData.named)
                )
            )
            val hologram = DHAPI.getHologram(activeAirDrop!!.hologramId)
            hologram?.let {
                val page = hologram.getPage(0)
                // Config line i is written to hologram line i in list order.
                app.config.getStringList("hologram.opened").forEachIndexed { index, line ->
                    page.setLine(index, line.replace("%named%", activeAirDrop!!.airData.named).replace("%time%", "${activeAirDrop!!.secondsToOpen}"))
                }
            }
            return
        }
        if (!activeAirDrop!!.isBossKilled) {
            // Only the first bossesData entry is read, in the map's iteration order. It is null
            // when no boss is tracked, and getEntity gives null when no loaded entity has that
            // UUID.
            val first = bossProcessor.bossesData.entries.toList().getOrNull(0)
            val entity: Entity? = first?.let { app.server.getEntity(it.key) }
            // Health falls back from the live entity to the configured boss health, then to
            // 2000.0, and is truncated, so 153.7 shows as 153.
            activeAirDrop!!.bossBar.setTitle(
                ChatColor.translateAlternateColorCodes(
                    '&',
                    message("messages.bossbarBossNotKilled").replace("%named%", activeAirDrop!!.airData.named)
                        .replace("%health%", "${((entity as LivingEntity?)?.health ?: bosses[activeAirDrop!!.airData.boss]?.health ?: 2000.0).toLong()}")
                        .replace("%location%", activeAirDrop!!.location.toChat())
                )
            )
            val hologram = DHAPI.getHologram(activeAirDrop!!.hologramId)
            hologram?.let {
                val page = hologram.getPage(0)
                app.config.getStringList("hologram.notKilled").forEachIndexed { index, line ->
                    page.setLine(index, line.replace("%named%", activeAirDrop!!.airData.named).replace("%time%", "${activeAirDrop!!.secondsToOpen}"))
                }
            }
            // With no live entity there is nothing to pull back.
            if (entity == null) {
                return
            }
            if (entity.location.distance(activeAirDrop!!.location) > bossMoveRadius) {
                // The drop is captured in a local so the scheduled teleport does not read the
                // shared field later.
                val airDrop = activeAirDrop!!
                // runTask performs the teleport on the main server thread, to 4 blocks above the
                // drop.
                app.server.scheduler.runTask(app) {
                    entity.teleport(airDrop.location.clone().add(0.0, 4.0, 0.0))
                }
            }
        } else {
            // This is the boss-killed stage, showing the secondsToOpen countdown that OpeningTask
            // decrements.
            activeAirDrop!!.bossBar.setTitle(
                ChatColor.translateAlternateColorCodes(
                    '&',
                    message("messages.bossbarBossOpening").replace("%location%", activeAirDrop!!.location.toChat())
                        .replace("%named%", activeAirDrop!!.airData.named)
                        .replace("%time%", "${activeAirDrop!!.secondsToOpen}")
                )
            )
            val hologram = DHAPI.getHologram(activeAirDrop!!.hologramId)
            hologram?.let {
                val page = hologram.getPage(0)
                app.config.getStringList("hologram.opening").forEachIndexed { index, line ->
                    page.setLine(index, line.replace("%named%", activeAirDrop!!.airData.named).replace("%time%", "${activeAirDrop!!.secondsToOpen}"))
                }
            }
        }
    }

}
