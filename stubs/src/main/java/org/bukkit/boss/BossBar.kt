// Stand-in for the Paper API's boss bars: a title, a colour and its viewers. Not the real API.
package org.bukkit.boss

import org.bukkit.Bukkit
import org.bukkit.entity.Player

enum class BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

enum class BarStyle { SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20 }

class BossBar(title: String, val color: BarColor, val style: BarStyle) {
    var title = title
        private set
    val players = mutableListOf<Player>()

    /** Viewers see a new title as it changes; the console prints it once. */
    fun setTitle(title: String) {
        if (title == this.title) return
        this.title = title
        if (players.isNotEmpty()) Bukkit.server.log("[bar ${players.joinToString { it.name }}] $title")
    }

    fun addPlayer(player: Player) { if (player !in players) players += player }
    fun removeAll() = players.clear()
}
