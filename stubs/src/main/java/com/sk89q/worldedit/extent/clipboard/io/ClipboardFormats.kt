// Stand-in for WorldEdit's schematic reading: Sponge schematics of version 2 (gzip NBT) read through
// adventure-nbt. Not the real plug-in.
package com.sk89q.worldedit.extent.clipboard.io

import com.sk89q.worldedit.extent.clipboard.Clipboard
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.regions.Region
import net.kyori.adventure.nbt.BinaryTagIO
import org.bukkit.Material
import java.io.Closeable
import java.io.File
import java.io.InputStream

object ClipboardFormats {
    /** The format that reads the file, or null for a missing file or one of another format. */
    @JvmStatic
    fun findByFile(file: File): ClipboardFormat? =
        ClipboardFormat.takeIf { runCatching { file.inputStream().use { ClipboardReader(it).read() } }.isSuccess }
}

object ClipboardFormat {
    fun getReader(input: InputStream) = ClipboardReader(input)
}

class ClipboardReader(private val input: InputStream) : Closeable {
    override fun close() = input.close()

    /**
     * Palette names become materials; BlockData holds a varint palette index per block, x fastest,
     * then z, then y. The origin is 0,0,0 and Offset is the region's minimum from it.
     */
    fun read(): Clipboard {
        val root = BinaryTagIO.unlimitedReader().read(input, BinaryTagIO.Compression.GZIP)
        require(root.getInt("Version") == 2) { "Not a Sponge schematic of version 2" }
        val width = root.getShort("Width").toInt()
        val height = root.getShort("Height").toInt()
        val length = root.getShort("Length").toInt()
        val offset = root.getIntArray("Offset").takeIf { it.size == 3 } ?: IntArray(3)
        val min = BlockVector3(offset[0], offset[1], offset[2])
        val palette = root.getCompound("Palette")
        // Block states in brackets are dropped, so unlike WorldEdit only the material survives.
        val types = palette.keySet().associate { palette.getInt(it) to Material.valueOf(it.substringAfter(':').substringBefore('[').uppercase()) }
        val data = root.getByteArray("BlockData")
        val blocks = linkedMapOf<BlockVector3, Material>()
        var at = 0
        for (index in 0 until width * height * length) {
            var value = 0
            var shift = 0
            do {
                val byte = data[at++].toInt()
                value = value or ((byte and 0x7f) shl shift)
                shift += 7
            } while (byte and 0x80 != 0)
            blocks[min.add(BlockVector3(index % width, index / (width * length), index / width % length))] = types.getValue(value)
        }
        return Clipboard(Region(min, min.add(BlockVector3(width - 1, height - 1, length - 1))), BlockVector3(0, 0, 0), blocks)
    }
}
