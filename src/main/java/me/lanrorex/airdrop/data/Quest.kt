/*
 * Pairs a player UUID with a Long price; data class equality compares both fields.
 */
package me.lanrorex.airdrop.data

import java.util.UUID

data class Quest(val player: UUID, val price: Long)
