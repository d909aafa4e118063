package me.lanrorex.airdrop

import org.bukkit.Server
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.junit.jupiter.api.io.TempDir
import java.io.File

/**
 * Runs the plug-in in the stand-in server as the host loads it: by plugin.yml, in a fresh server
 * folder holding the sample schematic, with Steve, an op, online at the spawn.
 */
abstract class ServerTest {

    @TempDir
    lateinit var folder: File
    lateinit var server: Server
    lateinit var steve: Player

    val defaultConfig get() = javaClass.getResource("/config.yml")!!.readText()
    val configFile get() = File(folder, "plugins/AirDrop/config.yml")
    val boss get() = server.getEntity(activeAirDrop!!.bossUUID) as LivingEntity

    /** A given config text is written before the plug-in enables, in place of the default one. */
    fun start(config: String? = null) {
        // activeAirDrop is not held by the server that start replaces, so it is reset here.
        activeAirDrop = null
        server = Server(folder)
        // Overwriting lets one test call start more than once.
        File("sample.schem").copyTo(File(folder, "plugins/AirDrop/sample.schem"), true)
        config?.let { configFile.writeText(it) }
        server.load(javaClass.classLoader)
        // Steve joins after enabling, so his join event reaches the plug-in's handlers.
        steve = server.join("Steve").apply { isOp = true }
    }

    fun type(vararg lines: String) = lines.forEach(server::console)

    fun ticks(count: Int) = repeat(count) { server.tick() }

    /** Steve sets the ground drop at the spawn; it stands, with its bar's title, after three ticks. */
    fun setDrop() {
        type("Steve /airdrop set ground")
        ticks(3)
    }

    /**
     * Five hits of 100 take the 500-HP boss to zero.
     */
    fun killBoss() = repeat(5) { type("Steve hit 100") }

    fun count(type: EntityType) = server.world.entities.count { it.type == type }
}
