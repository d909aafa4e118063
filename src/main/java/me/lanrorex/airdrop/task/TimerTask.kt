/*
 * Starts a drop when none is active. It picks a random configured drop, asks
 * LocationSearchProcessor for a location in world, and loads the drop's schematic. Then, on the
 * main thread, it pastes the schematic, creates the hologram, boss bar and boss, and stores
 * everything in activeAirDrop. The location search answers through a callback, so activeAirDrop is
 * checked again before pasting. Setting activeAirDrop is what makes the other tasks and
 * PlayerHandler act on the drop.
 */
package me.lanrorex.airdrop.task

import com.sk89q.worldedit.WorldEdit
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats
import com.sk89q.worldedit.function.operation.Operations
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.session.ClipboardHolder
import eu.decentsoftware.holograms.api.DHAPI
import me.lanrorex.Cuboid
import me.lanrorex.airdrop.activeAirDrop
import me.lanrorex.airdrop.airDrops
import me.lanrorex.airdrop.app
import me.lanrorex.airdrop.bossProcessor
import me.lanrorex.airdrop.command.sendAirDropSpawnMessage
import me.lanrorex.airdrop.hologramOffsetX
import me.lanrorex.airdrop.hologramOffsetY
import me.lanrorex.airdrop.hologramOffsetZ
import me.lanrorex.airdrop.data.ActiveAirDrop
import me.lanrorex.airdrop.general.LocationSearchProcessor
import me.lanrorex.airdrop.world
import org.bukkit.Bukkit
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.scheduler.BukkitRunnable
import java.io.File
import java.io.FileInputStream
import java.util.UUID

class TimerTask : BukkitRunnable() {

    override fun run() {
        if (activeAirDrop != null) return
        // An empty airDrops map skips this run.
        val airDrop = airDrops.entries.randomOrNull()?.value ?: return
        LocationSearchProcessor.getSafeLocation(world) { location ->
            val file = File(app.dataFolder.absolutePath + "/${airDrop.schematic}.schem")
            // If the format is not recognised, the callback returns with no drop.
            val format = ClipboardFormats.findByFile(file) ?: return@getSafeLocation
            val reader = format.getReader(FileInputStream(file))
            // use closes the reader once the clipboard is read.
            val clipboard = reader.use { it.read() }
            // Only errors raised while setting up the session and scheduling are caught here.
            // Errors inside the scheduled task happen later, outside this try.
            try {
                val bukkitWorld = BukkitAdapter.adapt(location.world)
                // A limit of -1 means the edit session has no block change limit.
                val editSession = WorldEdit.getInstance().editSessionFactory.getEditSession(bukkitWorld, -1)
                // The origin is raised one block, and this shifted location is the one stored as
                // the drop location.
                location.y = location.y + 1
                app.server.scheduler.runTask(app) {
                    // A drop set or spawned during the search stays.
                    if (activeAirDrop != null) return@runTask
                    // Touch the chunk so it is loaded before pasting
                    location.chunk.chunkKey
                    val operation = ClipboardHolder(clipboard)
                        .createPaste(editSession)
                        .to(BlockVector3.at(location.x, location.y, location.z))
                        .ignoreAirBlocks(true)
                        .build()
                    Operations.complete(operation)
                    editSession.flushSession()
                    // The cuboid bounds are derived from the paste location and the clipboard.
                    val min = LocationSearchProcessor.getMinimumPoint(location, clipboard)
                    val max = LocationSearchProcessor.getMaximumPoint(location, clipboard)
                    // A random UUID names the hologram, and holo.id is what the drop keeps.
                    val hologramId = UUID.randomUUID().toString()
                    val holo = DHAPI.createHologram(
                        hologramId,
                        location.clone().add(hologramOffsetX, hologramOffsetY, hologramOffsetZ),
                        false,
                        listOf("Загрузка...", "Загрузка...")
                    )
                    holo.showAll()
                    val openingTime = airDrop.openingTime
                    // The bar and hologram start with placeholder text until BossBarUpdateTask
                    // writes stage text.
                    val bossBar = Bukkit.createBossBar("Загрузка...", BarColor.GREEN, BarStyle.SOLID)
                    val cuboid = Cuboid(location.world, min.x.toInt(), min.y.toInt(), min.z.toInt(), max.x.toInt(), max.y.toInt(), max.z.toInt())
                    // The boss spawns 2 blocks back on x and z from the drop, and only its UUID is
                    // kept.
                    activeAirDrop = ActiveAirDrop(
                        airDrop,
                        bossProcessor.spawnBoss(location.clone().subtract(2.0, 0.0, 2.0), airDrop.boss).uniqueId,
                        openingTime,
                        bossBar,
                        location,
                        cuboid,
                        holo.id
                    )
                    // Players already online are added here, while PlayerHandler adds those who
                    // join later.
                    app.server.onlinePlayers.forEach {
                        activeAirDrop!!.bossBar.addPlayer(it)
                    }
                    sendAirDropSpawnMessage(airDrop, location)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

}
