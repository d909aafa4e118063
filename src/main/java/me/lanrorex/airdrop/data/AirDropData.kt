/*
 * Immutable settings for one kind of air drop: its schematic, boss, timings, radius, blast value,
 * boss bar colour and lists of drop ids and names.
 */
package me.lanrorex.airdrop.data

import org.bukkit.boss.BarColor

data class AirDropData(
    val id: String,
    val named: String,
    val schematic: String,
    val boss: String,
    val openingTime: Int,
    val itemDropInRadius: Int,
    val blastAfterOpen: Int,
    val barColor: BarColor,
    val dropsId: List<String>,
    val dropsNamed: List<String>
)
