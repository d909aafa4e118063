// Stand-in for the Paper API's ChunkUnloadEvent. Not the real API.
package org.bukkit.event.world

import org.bukkit.Chunk
import org.bukkit.event.Event

class ChunkUnloadEvent(val chunk: Chunk) : Event()
