/*
 * On/off flag plus integer range, interval and fire time for a boss fire ability.
 */
package me.lanrorex.airdrop.data

data class FireAbility(
    val enabled: Boolean,
    val range: Int,
    val interval: Int,
    val fireTime: Int,
)
