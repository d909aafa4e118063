/*
 * Guards the area around the active air drop while one exists. Block clicks within protectRadius
 * of the drop are cancelled, listed commands are cancelled for players within
 * disabledCommandRadius, and joining players get the drop's boss bar. Each handler reads the
 * shared activeAirDrop first and does nothing while it is null.
 */
package me.lanrorex.airdrop.handler

import me.lanrorex.airdrop.activeAirDrop
import me.lanrorex.airdrop.disabledCommandRadius
import me.lanrorex.airdrop.disabledCommands
import me.lanrorex.airdrop.protectRadius
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent

class PlayerHandler : Listener {

    @EventHandler
    fun handle(event: PlayerInteractEvent) {
        if (activeAirDrop == null) return
        if (event.clickedBlock == null) return
        // Location.distance throws across worlds, so world names are compared first; the clicked
        // block is in the player's world.
        if (event.player.location.world.name != activeAirDrop!!.location.world.name) return
        if (event.clickedBlock!!.location.distance(activeAirDrop!!.location) <= protectRadius) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun handle(event: PlayerJoinEvent) {
        // A player who joins while no drop is active is not added to any bar.
        if (activeAirDrop != null) activeAirDrop!!.bossBar.addPlayer(event.player)
    }

    @EventHandler
    fun handle(event: PlayerCommandPreprocessEvent) {
        if (activeAirDrop == null) return
        if (event.player.location.world.name != activeAirDrop!!.location.world.name) return
        if (event.player.location.distance(activeAirDrop!!.location) <= disabledCommandRadius) {
            // Every slash is stripped and the command word before any arguments is matched.
            if (disabledCommands.contains(event.message.replace("/", "").substringBefore(" "))) event.isCancelled = true
        }
    }

}
