/*
 * Settings for a boss ability that applies the listed potion effects, with interval, range,
 * duration and level as integers.
 */
package me.lanrorex.airdrop.data

import org.bukkit.potion.PotionEffectType

data class EffectsAbility(
    val enabled: Boolean,
    val interval: Int,
    val range: Int,
    val effectTime: Int,
    val effectLevel: Int,
    val effects: List<PotionEffectType>,
)
