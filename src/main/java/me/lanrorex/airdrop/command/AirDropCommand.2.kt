package me.lanrorex.airdrop.command

import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.data.AirDropData
import me.lanrorex.airdrop.toChat
import org.bukkit.ChatColor
import org.bukkit.Location

/**
 * Each config line with %reward% takes the next reward name; with lines A (%reward%), B
 * (%reward%), C (%rewardCounts%) and 5 rewards, A and B show rewards 0 and 1, C shows 3 left.
 */
fun sendAirDropSpawnMessage(type: AirDropData, location: Location) {
    val message = ArrayList<String>()
    // Starts at -1 so the first %reward% line reads index 0; lines before any reward line clamp
    // the remaining count to at most the list size.
    var rewardId = -1
    for (it in app.config.getStringList("messages.airdropSpawn")) {
        if (it.contains("%reward%")) rewardId++
        message.add(
            it.replace("%named%", type.named)
                .replace("%reward%", type.dropsNamed.getOrElse(rewardId) { "Награда не найдена" })
                .replace(
                    "%rewardCounts%",
                    "${if (type.dropsNamed.size - (rewardId + 1) < 0) 0 else type.dropsNamed.size - (rewardId + 1) }"
                )
                .replace("%coordinates%", location.toChat())
        )
    }

    // Color codes are translated per player send.
    app.server.onlinePlayers.forEach { player ->
        message.forEach { text -> player.sendMessage(ChatColor.translateAlternateColorCodes('&', text)) }
    }
}
