/*
 * Boss definition pairing entity type, health and damage with spawning, fire and effects ability
 * settings plus kill commands.
 */
package me.lanrorex.airdrop.data

import org.bukkit.entity.EntityType

data class BossData(
    val named: String,
    val type: EntityType,
    val health: Double,
    val damage: Double,
    val spawningAbility: SpawningAbility,
    val fireAbility: FireAbility,
    val effectsAbility: EffectsAbility,
    val commandsOnKill: List<String>,
)
