// Stand-in for WorldEdit's ClipboardHolder and paste builder: the paste queues the clipboard's blocks
// in the edit session, each moved as the origin is moved to the target. Not the real plug-in.
package com.sk89q.worldedit.session

import com.sk89q.worldedit.EditSession
import com.sk89q.worldedit.extent.clipboard.Clipboard
import com.sk89q.worldedit.function.operation.Operation
import com.sk89q.worldedit.math.BlockVector3
import org.bukkit.Material

class ClipboardHolder(private val clipboard: Clipboard) {
    fun createPaste(session: EditSession) = PasteBuilder(clipboard, session)
}

class PasteBuilder(private val clipboard: Clipboard, private val session: EditSession) {
    private var to = clipboard.origin
    private var ignoreAir = false

    fun to(position: BlockVector3) = apply { to = position }
    fun ignoreAirBlocks(ignore: Boolean) = apply { ignoreAir = ignore }

    fun build() = Operation {
        clipboard.blocks.filter { !ignoreAir || it.value != Material.AIR }
            .forEach { (at, type) -> session.changes[at.subtract(clipboard.origin).add(to)] = type }
        null
    }
}
