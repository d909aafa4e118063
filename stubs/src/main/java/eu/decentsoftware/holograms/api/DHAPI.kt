// Stand-in for DecentHolograms' API: holograms as named lists of lines that the stand-in server's
// `look` prints. Not the real plug-in.
package eu.decentsoftware.holograms.api

import org.bukkit.Location

object DHAPI {
    val holograms = linkedMapOf<String, Hologram>()

    @JvmStatic
    fun createHologram(name: String, location: Location, saveToFile: Boolean, lines: List<String>) =
        Hologram(name, location, HologramPage(lines.toMutableList())).also { holograms[name] = it }

    @JvmStatic
    fun getHologram(name: String) = holograms[name]

    @JvmStatic
    fun removeHologram(name: String) { holograms.remove(name) }
}

class Hologram(val id: String, val location: Location, private val page: HologramPage) {
    var shown = false
        private set

    fun showAll() { shown = true }
    /**
     * Any index returns the single page here; DecentHolograms gives null for a page that does not
     * exist.
     */
    fun getPage(index: Int) = page

    override fun toString() = "at ${location.x} ${location.y} ${location.z}${if (shown) "" else " hidden"}: ${page.lines}"
}

class HologramPage(val lines: MutableList<String>) {
    fun setLine(index: Int, content: String): Boolean {
        if (index !in lines.indices) return false
        lines[index] = content
        return true
    }
}
