// Stand-in for the Paper API's player events. Not the real API.
package org.bukkit.event.player

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class PlayerCommandPreprocessEvent(val player: Player, val message: String) : Event(), Cancellable {
    override var isCancelled = false
}

class PlayerInteractEvent(val player: Player, val clickedBlock: Block?) : Event(), Cancellable {
    override var isCancelled = false
}

class PlayerJoinEvent(val player: Player) : Event()
