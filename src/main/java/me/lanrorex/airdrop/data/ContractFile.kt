/*
 * Holds two mutable UUID-keyed maps, one to UUIDs and one to Ints, changeable in place.
 */
package me.lanrorex.airdrop.data

import java.util.UUID

data class ContractFile(
    val contracts: MutableMap<UUID, UUID>,
    val quests: MutableMap<UUID, Int>,
)
