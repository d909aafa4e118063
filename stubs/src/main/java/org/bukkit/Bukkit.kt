// Stand-in for the Paper API (org.bukkit): only the members the plug-in calls, over the stand-in
// server of Server.kt. Not the real API.
package org.bukkit

import org.bukkit.block.Block
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Item
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import kotlin.math.floor
import kotlin.math.sqrt

object Bukkit {
    lateinit var server: Server

    @JvmStatic
    fun createBossBar(title: String, color: BarColor, style: BarStyle): BossBar =
        BossBar(title, color, style).also { server.bossBars += it }
}

object ChatColor {
    /**
     * The code letter keeps its case here, so &C gives §C, whereas Bukkit lower-cases it to §c.
     */
    @JvmStatic
    fun translateAlternateColorCodes(altColorChar: Char, textToTranslate: String): String =
        textToTranslate.replace(Regex(Regex.escape("$altColorChar") + "(?=[0-9A-FK-ORXa-fk-orx])"), "§")
}

enum class Material { AIR, STONE, WATER, LAVA, OAK_PLANKS, CHEST, GLASS, DIAMOND, GOLDEN_APPLE, IRON_INGOT }

class Location(private val w: World?, var x: Double, var y: Double, var z: Double) {
    /**
     * A Location made with a null world throws here when its world is read, whereas Bukkit's
     * getWorld returns null.
     */
    val world: World get() = w!!
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    val block: Block get() = world.getBlockAt(blockX, blockY, blockZ)
    val chunk: Chunk get() = world.getChunkAt(blockX shr 4, blockZ shr 4)

    fun clone() = Location(w, x, y, z)
    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }
    fun subtract(x: Double, y: Double, z: Double) = add(-x, -y, -z)
    fun distance(o: Location): Double {
        require(o.world === world) { "Cannot measure distance between worlds" }
        return sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z))
    }

    fun getNearbyPlayers(radius: Double): Collection<Player> =
        world.entities.filterIsInstance<Player>().filter { it.location.distance(this) <= radius }

    /** Breaks nothing here: the stand-in only reports the blast. */
    fun createExplosion(power: Float, setFire: Boolean, breakBlocks: Boolean): Boolean {
        Bukkit.server.log("[explosion] power $power at ${"%.1f %.1f %.1f".format(x, y, z)}")
        return true
    }
}

/** A flat world: solid stone below y=64, air above, with the blocks changed since kept aside. */
class World(val name: String) {
    val entities = mutableListOf<Entity>()
    val changed = linkedMapOf<Triple<Int, Int, Int>, Material>()
    private val chunks = mutableMapOf<Pair<Int, Int>, Chunk>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z).also { checkMainThread() }
    fun getChunkAt(x: Int, z: Int) = chunks.getOrPut(x to z) { Chunk(this, x, z) }.also { checkMainThread() }
    private fun checkMainThread() = check(!Bukkit.server.scheduler.runningAsync) { "Asynchronous world access" }
    fun flatType(y: Int) = if (y < 64) Material.STONE else Material.AIR

    /**
     * Every type spawns a LivingEntity here, while Paper creates an entity of the requested type.
     */
    fun spawnEntity(location: Location, type: EntityType): Entity = LivingEntity(type, location).also { entities += it }
    fun dropItem(location: Location, item: ItemStack): Item = Item(location, item).also { entities += it }
}

class Chunk(val world: World, val x: Int, val z: Int) {
    var isLoaded = true
    val chunkKey: Long get() = (x.toLong() and 0xffffffffL) or ((z.toLong() and 0xffffffffL) shl 32)
    val entities: Array<Entity> get() = world.entities.filter { it.location.chunk === this }.toTypedArray()
    fun load(): Boolean { isLoaded = true; return true }
}
