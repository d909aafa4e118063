/*
 * Mutable runtime state of one placed air drop: its static AirDropData plus its boss, boss bar,
 * seconds left to open, location, structure, hologram and open and boss-killed flags.
 */
package me.lanrorex.airdrop.data

import me.lanrorex.Cuboid
import org.bukkit.Location
import org.bukkit.boss.BossBar
import java.util.UUID

data class ActiveAirDrop(
    val airData: AirDropData,
    var bossUUID: UUID,
    var secondsToOpen: Int,
    var bossBar: BossBar,
    val location: Location,
    val structure: Cuboid,
    val hologramId: String,
    var isOpen: Boolean = false,
    var isBossKilled: Boolean = false
)
