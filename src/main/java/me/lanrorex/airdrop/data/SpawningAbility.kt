/*
 * On/off flag, integer interval and range, and a mob type and count for a boss's spawning ability.
 */
package me.lanrorex.airdrop.data

import org.bukkit.entity.EntityType

data class SpawningAbility(
    val enabled: Boolean,
    val interval: Int,
    val range: Int,
    val mobType: EntityType,
    val count: Int,
)
